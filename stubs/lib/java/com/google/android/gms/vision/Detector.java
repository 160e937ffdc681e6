// Stand-in for com.google.android.gms:play-services-vision (not served here); not that library.
// Own code written from its callers (wallettab.VoucherRedeemScannerActivity).
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

/** Finds items in camera frames and hands each frame's findings to its processor. */
public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The items found in one frame, keyed by their id. */
    public abstract SparseArray<T> detect(Bitmap frame);

    /** Called by CameraSource for each frame. */
    void receiveFrame(Bitmap frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}

// Stand-in for com.google.android.gms:play-services-vision (not served here); not that library.
// Own code written from its callers (wallettab.VoucherRedeemScannerActivity).
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The camera is a device, so this camera "sees" the picture file named by the system property
 * camera.stub.image: from start() until stop() it reads the picture every FRAME_INTERVAL_MS,
 * shows it on the surface and runs the detector on it (on the main thread).
 */
public class CameraSource {

    public static final String IMAGE_PROPERTY = "camera.stub.image";

    private static final long FRAME_INTERVAL_MS = 500;

    private final Detector<?> detector;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextFrame = this::nextFrame;

    private SurfaceHolder surfaceHolder;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Delivers the first frame at once; throws when there is no picture to see. */
    public void start(SurfaceHolder surfaceHolder) throws IOException {
        handler.removeCallbacks(nextFrame);
        this.surfaceHolder = surfaceHolder;
        deliver(readPicture());
    }

    public void stop() {
        handler.removeCallbacks(nextFrame);
    }

    public void release() {
        stop();
        surfaceHolder = null;
    }

    private void nextFrame() {
        try {
            deliver(readPicture());
        } catch (IOException e) {
            stop();
        }
    }

    private void deliver(Bitmap frame) {
        // Posted first, so that a stop() from the processor cancels it.
        handler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        detector.receiveFrame(frame);
    }

    private static Bitmap readPicture() throws IOException {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            throw new IOException("No camera: the system property " + IMAGE_PROPERTY + " names no picture");
        }
        try (InputStream in = new FileInputStream(path)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                throw new IOException("Not a picture: " + path);
            }
            return picture;
        }
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** The picture's own size is the frame size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /** A picture is always in focus. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}

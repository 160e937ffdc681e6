// Stand-in for com.google.android.gms:play-services-vision (not served here); not that library.
// Own code written from its callers (wallettab.VoucherRedeemScannerActivity).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Decodes barcodes in frames with zxing. */
public class BarcodeDetector extends Detector<Barcode> {

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if ((formats & Barcode.QR_CODE) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        reader.setHints(hints);
    }

    /** The zxing decoder is part of the app, so the detector can always run. */
    public boolean isOperational() {
        // Always true in this stub, unlike Mobile Vision, whose isOperational can be false until
        // its native detector is ready on the device.
        return true;
    }

    @Override
    public SparseArray<Barcode> detect(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Barcode barcode = new Barcode();
            barcode.rawValue = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            // In this stub a frame yields at most one barcode, under key 0, while the library's
            // detector can return several.
            barcodes.put(0, barcode);
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return barcodes;
    }

    public static class Builder {

        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}

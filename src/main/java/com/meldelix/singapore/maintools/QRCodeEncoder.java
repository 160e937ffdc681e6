/*
 * Turns text into a barcode bitmap with zxing. MultiFormatWriter encodes the text into a
 * BitMatrix. Each set module is painted in the chosen colour and each clear one white, and the
 * pixel array is copied into an ARGB_8888 bitmap. The instance form only keeps an intent's
 * ENCODE_DATA extra for getContents, while the static methods work on their own.
 */
package com.meldelix.singapore.maintools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the wallet QR codes with zxing. The payload comes in a ZXing ENCODE intent
 * (ENCODE_TYPE "TEXT_TYPE", ENCODE_DATA the text, ENCODE_FORMAT the barcode format).
 */
public class QRCodeEncoder {

    private String contents;

    public QRCodeEncoder(Context context, Intent intent) {
        // The context is not read, and contents is null when the intent has no ENCODE_DATA extra.
        contents = intent.getStringExtra("ENCODE_DATA");
    }

    public String getContents() {
        return contents;
    }

    // Black code on white.
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return CreateQRImageBitmap(contents, format, width, height, Color.BLACK);
    }

    // Code modules in the given colour on white.
    public static Bitmap CreateQRImageBitmap(String contents, BarcodeFormat format, int width, int height, int color) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Non-ASCII text is encoded as UTF-8 bytes rather than the writer's default character set.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        // The bitmap takes the matrix's own size, which can differ from the width and height asked
        // for.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Rows are stored one after another, so with a matrix 200 wide the module at x=5,
                // y=2 lands at index 2*200+5=405.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}

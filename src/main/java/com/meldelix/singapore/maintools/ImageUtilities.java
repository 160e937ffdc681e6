package com.meldelix.singapore.maintools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Bitmap and colour helpers for the card screens.
 */
public class ImageUtilities {

    /**
     * Reads a card text colour kept as "R:xG:yB:z" (as WalletProgramRecycleAdapter reads it), so
     * "R:255G:128B:0" gives [255, 128, 0]: the numbers after "R:", "G:" and "B:".
     */
    public static ArrayList<Integer> getRGBValues(String rgbText) {
        ArrayList<Integer> rgbValues = new ArrayList<>();
        for (String part : rgbText.trim().split("[RGB]:")) {
            if (!part.trim().isEmpty()) {
                rgbValues.add(Integer.parseInt(part.trim()));
            }
        }
        return rgbValues;
    }

    /**
     * Returns a copy of the bitmap with rounded corners of cornerRadius pixels, framed by a light
     * grey border of borderWidth pixels drawn around it.
     */
    public static Bitmap getRoundedCornerBitmapwithborder(Bitmap bitmap, int cornerRadius, int borderWidth) {
        int width = bitmap.getWidth() + 2 * borderWidth;
        int height = bitmap.getHeight() + 2 * borderWidth;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The border: a filled rounded rectangle the size of the whole output.
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius + borderWidth, cornerRadius + borderWidth, paint);

        // The picture, clipped to a rounded rectangle inside the border.
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas roundedCanvas = new Canvas(rounded);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundedCanvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cornerRadius, cornerRadius, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundedCanvas.drawBitmap(bitmap, 0, 0, maskPaint);

        canvas.drawBitmap(rounded, borderWidth, borderWidth, null);
        return output;
    }
}

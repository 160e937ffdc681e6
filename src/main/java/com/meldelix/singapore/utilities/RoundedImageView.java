/*
 * Image view that, on each draw, clips the canvas to a rounded rectangle covering its full current
 * size and then lets ImageView draw, which gives the picture rounded corners.
 */
package com.meldelix.singapore.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that clips its content to rounded corners.
 *
 */

@SuppressLint("AppCompatCustomView")
public class RoundedImageView extends ImageView {

    //implement private property
    private Path path;
    private RectF rect;
    /**
     * Corner radius in canvas pixels, used for both the x and y radius, so corners are circular
     * arcs.
     */
    private float radius = 18.0f;

    //constructor
    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    //constructor
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    //constructor
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //initialization of path
        path = new Path();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rect and path are rebuilt from the current size on every draw, so a resized view is
        // clipped to its new bounds; the clip must come before super.onDraw to affect the image.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}

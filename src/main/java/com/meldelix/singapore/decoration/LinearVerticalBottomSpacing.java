package com.meldelix.singapore.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given dimension resource as space below every row of a vertical list.
 */
public class LinearVerticalBottomSpacing extends RecyclerView.ItemDecoration {

    private final int spacing;

    public LinearVerticalBottomSpacing(Context context, @DimenRes int spacingId) {
        this.spacing = context.getResources().getDimensionPixelSize(spacingId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}

package com.meldelix.singapore.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given dimension resource as space above every row of a vertical list and below the
 * last one, so rows are evenly spaced from each other and from both ends.
 */
public class LinearVerticalSpacing extends RecyclerView.ItemDecoration {

    private final int spacing;

    public LinearVerticalSpacing(Context context, @DimenRes int spacingId) {
        this.spacing = context.getResources().getDimensionPixelSize(spacingId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}

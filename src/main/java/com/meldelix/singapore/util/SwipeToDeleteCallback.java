/*
 * Draws a red background and a delete icon behind a RecyclerView row while the row is swiped left.
 * Only left swipes are enabled and drags do nothing. A swipe counts only after the row has moved
 * 70% of its width. The concrete subclass decides what happens once the swipe completes. Each
 * frame, onChildDraw paints the background across the revealed strip and places the icon at a
 * fixed spot near the right edge. When the swipe is cancelled, onChildDraw erases the strip
 * through a CLEAR paint.
 */
package com.meldelix.singapore.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.meldelix.singapore.R;

public abstract class  SwipeToDeleteCallback extends ItemTouchHelper.Callback {
    /**
     * The CLEAR transfer mode erases pixels to transparent rather than painting a colour over
     * them.
     */
    private Paint mClearPaint;
    private ColorDrawable mBackground;
    private int backgroundColor;
    private Drawable deleteDrawable;
    /**
     * The icon is drawn at a fixed 60 by 60 pixels, not at the drawable's own size.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;
    Context mContext;

    public SwipeToDeleteCallback(Context context) {
        mContext = context;
        mBackground = new ColorDrawable();
        backgroundColor = Color.parseColor("#b80f0a");
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_walletdelete_over);
        intrinsicWidth = 60;
        intrinsicHeight = 60;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag flags are set and only the LEFT swipe flag is set.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }


    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper reads this as a fraction of the row's width, so a 1000 px row must move
        // 700 px to count as swiped.
        return 0.7f;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

       super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        //isCanceled == true when the value is translated to 0 at the end of the animation
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        // On cancel the strip is erased instead of painted, and the row is drawn back in place.
        if (isCanceled) {
            clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // Draw the red delete background
        mBackground.setColor(backgroundColor);
        // dX is negative on a left swipe, so the background runs from right + dX to the right
        // edge; with right 1080 and dX -300 it covers 780 to 1080.
        mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mBackground.draw(c);

        // Calculate position of delete icon
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        // The icon's right margin equals its vertical gap, so the icon sits in a square inset. For
        // a row 200 px high, the gap is (200-60)/2 = 70, the icon top is row top + 70, and its
        // horizontal span runs from right-130 to right-70.
        int deleteIconMargin = (itemHeight - intrinsicHeight) / 2;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        // Draw the delete icon
        deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        // The icon's position does not depend on dX, so it appears once the background has grown
        // wide enough to show it.
        deleteDrawable.draw(c);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * The boxed Float arguments are unboxed when passed to drawRect.
     */
    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }
}

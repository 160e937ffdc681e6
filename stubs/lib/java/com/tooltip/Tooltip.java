// Stand-in for com.tooltip:tooltip (not served here); not that library. Own code written from its callers.
package com.tooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DimenRes;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A popup with a short text shown just below its anchor view. */
public class Tooltip {

    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        Context context = builder.anchor.getContext();
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.textSize);
        textView.setBackground(background);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A cancelable tooltip goes away on a touch on it or outside it.
        popupWindow.setOutsideTouchable(builder.cancelable);
        if (builder.cancelable) {
            textView.setOnClickListener(v -> dismiss());
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {

        private final View anchor;

        private CharSequence text;

        private int textColor;

        private float textSize;

        private int backgroundColor;

        private boolean cancelable;

        private float cornerRadius;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setTextSize(@DimenRes int resId) {
            textSize = anchor.getResources().getDimension(resId);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCornerRadius(@DimenRes int resId) {
            cornerRadius = anchor.getResources().getDimension(resId);
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.popupWindow.showAsDropDown(anchor);
            return tooltip;
        }
    }
}

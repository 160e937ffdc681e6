/*
 * Uses one drawable for both the selected and unselected states, and recolors it on each state
 * change: a state set containing state_selected gets the tint via SRC_ATOP, and any other set
 * clears the filter before StateListDrawable picks its entry.
 */
package ui.tint;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class TintedStateDrawable extends StateListDrawable {
    public final int tintColor;

    public TintedStateDrawable(Drawable drawable, int tintColor) {
        this.tintColor = tintColor;
        addState(new int[]{android.R.attr.state_selected}, drawable);
        // The empty state set matches every state, so it must come after the selected entry,
        // because the first matching entry wins.
        addState(new int[0], drawable);
    }

    @Override
    public final boolean isStateful() {
        // Reporting stateful makes the host view forward state changes, including unselected ones.
        return true;
    }

    // Tints the drawable while it is selected and clears the tint otherwise.
    @Override
    public final boolean onStateChange(int[] stateSet) {
        boolean selected;
        int length = stateSet.length;
        boolean found = false;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (stateSet[i] == android.R.attr.state_selected) {
                found = true;
                break;
            } else {
                i++;
            }
        }
        selected = found;
        if (selected) {
            setColorFilter(this.tintColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }
}

// Stand-in for com.github.ittianyu:BottomNavigationViewEx (not served here); not that library.
// Own code written from its callers: the members the app calls, done with the design library's
// BottomNavigationView API.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.R;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Without animation the checked label keeps the size of the unchecked one, so neither the
     * label grows nor the icon moves when an item is selected.
     */
    public void enableAnimation(boolean enable) {
        float activeSize = getResources().getDimension(R.dimen.design_bottom_navigation_active_text_size);
        BottomNavigationMenuView menuView = getMenuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = getBottomNavigationItemView(i);
            TextView small = item.findViewById(R.id.smallLabel);
            TextView large = item.findViewById(R.id.largeLabel);
            large.setTextSize(TypedValue.COMPLEX_UNIT_PX, enable ? activeSize : small.getTextSize());
            // Setting the appearance makes the item work out its label scale and icon shift again.
            item.setTextAppearanceActive(getItemTextAppearanceActive());
            item.setChecked(item.getItemData().isChecked());
        }
    }

    /** Shifting mode shows the label of the selected item only; otherwise every label shows. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting widens the selected item and moves the others aside. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuView().getChildAt(position);
    }

    /** Selects the item at the menu index, as a tap on it would (the selected listener is called). */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    private BottomNavigationMenuView getMenuView() {
        // BottomNavigationView adds its menu view as its first child.
        return (BottomNavigationMenuView) getChildAt(0);
    }
}

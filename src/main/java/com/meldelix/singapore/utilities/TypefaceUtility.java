/*
 * Applies one typeface to a view and to every TextView inside it. SetTypefaceOfView sets the
 * typeface on a TextView and passes any ViewGroup to SetTypefaceOfViewGroup. That method calls
 * back into SetTypefaceOfView for each direct child, so together the two walk the whole subtree
 * depth first. A null typeface or null view ends the walk at that point without error.
 */
package com.meldelix.singapore.utilities;

import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TypefaceUtility {

    /**
     * Only direct children are visited here. Deeper levels are reached because SetTypefaceOfView
     * recurses into any child that is itself a group. A group with no children does nothing.
     */
    public static void SetTypefaceOfViewGroup(ViewGroup parent, Typeface aTypeface) {
        if (aTypeface == null || parent == null)
            return;
        for (int i = 0; i < parent.getChildCount(); i++)
            SetTypefaceOfView(parent.getChildAt(i), aTypeface);
    }

    public static void SetTypefaceOfView(View view, Typeface aTypeface) {

        if (aTypeface == null || view == null)
            return;
        try {
            // The first matching branch wins, so the order matters. The TextView test comes first
            // and covers its subclasses such as Button and EditText. Any container reaches the
            // ViewGroup branch and is recursed into. Views that are neither, such as an ImageView,
            // are left unchanged.
            if (view instanceof TextView)
                ((TextView) view).setTypeface(aTypeface);
            else if (view instanceof Button)
                ((Button) view).setTypeface(aTypeface);
            else if (view instanceof EditText)
                ((EditText) view).setTypeface(aTypeface);
            else if (view instanceof ViewGroup)
                SetTypefaceOfViewGroup((ViewGroup) view, aTypeface);
            else if (view instanceof LinearLayout)
                SetTypefaceOfViewGroup((LinearLayout) view, aTypeface);
            else if (view instanceof RelativeLayout)
                SetTypefaceOfViewGroup((RelativeLayout) view, aTypeface);
            else if (view instanceof FrameLayout)
                SetTypefaceOfViewGroup((FrameLayout) view, aTypeface);
            else if (view instanceof ConstraintLayout)
                SetTypefaceOfViewGroup((ConstraintLayout) view, aTypeface);
            else if (view instanceof CoordinatorLayout)
                SetTypefaceOfViewGroup((CoordinatorLayout) view, aTypeface);
            else if (view instanceof Toolbar)
                SetTypefaceOfViewGroup((Toolbar) view, aTypeface);
        } catch (final Exception e) {

            // An exception from setTypeface or the recursion reaches the caller unchanged.
            throw e;
        }
    }

}

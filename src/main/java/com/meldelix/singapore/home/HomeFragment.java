/*
 * Shows the home screen by inflating its layout and loading fonts from the app's assets: the
 * regular font goes to the whole root layout and the semibold font to the header.
 */
package com.meldelix.singapore.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

public class HomeFragment extends Fragment {

    private ConstraintLayout mainLayout;

    TextView txtHeader;


    /**
     * Factory that takes no arguments, since the fragment needs no bundle state.
     */
    public static HomeFragment newInstance(){
        return new HomeFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mainLayout = rootView.findViewById(R.id.linearLayout);
        txtHeader = rootView.findViewById(R.id.textView);
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));
        // The header is styled after the layout-wide call, so it ends with the semibold font
        // whatever the first call set on it.
        TypefaceUtility.SetTypefaceOfView(txtHeader, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));

        return rootView;
    }


}

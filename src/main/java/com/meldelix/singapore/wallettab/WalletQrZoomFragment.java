/*
 * Inflates the fragment_qr_zoom layout and nothing more: it holds no state, takes no arguments and
 * fills none of the layout's views.
 */
package com.meldelix.singapore.wallettab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.singapore.R;

public class WalletQrZoomFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_zoom, container, false);
    }
}

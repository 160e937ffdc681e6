/*
 * Shows the wallet's expired vouchers as a vertical list. onCreateView inflates the voucher
 * layout, gives the recycler view a linear layout manager, hides the progress bar and then calls
 * setupRecyclerView. setupRecyclerView fills a list held in a field with blank Program entries and
 * binds it through a WalletExpiredRecycleAdapter.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.adapter.WalletExpiredRecycleAdapter;
import com.meldelix.singapore.utilities.object.Program;

import java.util.ArrayList;

/**
 * WalletExpiredFragment LAYOUT in WALLET TAB
 */
public class WalletExpiredVoucherFragment extends Fragment {

    private String TAG;
    private int EnableThisLog;

    public WalletExpiredVoucherFragment(){
        TAG = WalletExpiredVoucherFragment.class.getSimpleName();
        EnableThisLog = 0;
    }

    /**
     * Creates the fragment with the no-argument constructor and no arguments bundle.
     */
    public static WalletExpiredVoucherFragment newInstance() {
        return new WalletExpiredVoucherFragment();
    }

    private View rootView;
    private Context context;
    private WalletExpiredRecycleAdapter adapterVoucher;
    private LinearLayout mLayoutContent;
    private ProgressBar mProgressBarVoucher;
    private RecyclerView mRecyclerViewVoucher;
    private ArrayList<Program> programVoucherList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_walletexpiredvoucher,
                container, false);

        context = rootView.getContext();

        mRecyclerViewVoucher = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutWalletVoucher);
        // The layout manager is set before setupRecyclerView attaches the adapter, because the
        // recycler view lays out no rows without one.
        mRecyclerViewVoucher.setLayoutManager(new LinearLayoutManager(getActivity()));

        mProgressBarVoucher = (ProgressBar) rootView.findViewById(R.id.progressbarWalletVoucher);
        // Hidden straight away since the entries are added synchronously in setupRecyclerView.
        mProgressBarVoucher.setVisibility(View.GONE);

        setupRecyclerView();

        return rootView;
    }

    /**
     * Clearing the field-held list first means a recreated view again shows exactly four entries
     * instead of eight.
     */
    private void setupRecyclerView(){
        // Placeholder entries until real expired vouchers are loaded
        programVoucherList.clear();
        programVoucherList.add(new Program());
        programVoucherList.add(new Program());
        programVoucherList.add(new Program());
        programVoucherList.add(new Program());
        // The adapter holds this same list, so the four blank Program entries give four rows.
        adapterVoucher = new WalletExpiredRecycleAdapter(context, programVoucherList);
        mRecyclerViewVoucher.setAdapter(adapterVoucher);
    }
}

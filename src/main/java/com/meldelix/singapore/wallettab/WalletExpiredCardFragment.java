/*
 * Shows the wallet's expired cards as a vertical list. onCreateView inflates the layout, puts a
 * linear layout manager on the recycler view, hides the progress bar and then calls
 * setupRecyclerView. setupRecyclerView fills a list held in a field with blank Program entries and
 * hands that list to a WalletExpiredRecycleAdapter.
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
public class WalletExpiredCardFragment extends Fragment {

    private String TAG;
    private int EnableThisLog;

    public WalletExpiredCardFragment(){
        TAG = WalletExpiredCardFragment.class.getSimpleName();
        EnableThisLog = 0;
    }

    /**
     * Builds the fragment through the no-argument constructor and attaches no arguments bundle.
     */
    public static WalletExpiredCardFragment newInstance() {
        return new WalletExpiredCardFragment();
    }

    private View rootView;
    private Context context;
    private WalletExpiredRecycleAdapter adapterCard;
    private LinearLayout mLayoutContent;
    private ProgressBar mProgressBarCard;
    private RecyclerView mRecyclerViewCard;
    private ArrayList<Program> programCardList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_walletexpiredcard,
                container, false);

        context = rootView.getContext();

        mRecyclerViewCard = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutWalletCard);
        // A RecyclerView draws nothing until a layout manager is set, so this must be in place
        // before the adapter is attached in setupRecyclerView.
        mRecyclerViewCard.setLayoutManager(new LinearLayoutManager(getActivity()));

        mProgressBarCard = (ProgressBar) rootView.findViewById(R.id.progressbarWalletCard);
        // Hidden at once because the list below is filled synchronously and nothing loads in the
        // background.
        mProgressBarCard.setVisibility(View.GONE);

        setupRecyclerView();

        return rootView;
    }

    /**
     * The list is cleared first because programCardList is a field that outlives the view. When
     * onCreateView runs again for a recreated view, the ten entries are replaced rather than
     * appended, so the count stays at ten instead of growing to twenty.
     */
    private void setupRecyclerView(){
        // Placeholder entries until real expired cards are loaded
        programCardList.clear();
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        // The adapter gets the same list object, so each of the ten blank Program entries becomes
        // one row.
        adapterCard = new WalletExpiredRecycleAdapter(context, programCardList);
        mRecyclerViewCard.setAdapter(adapterCard);
    }
}

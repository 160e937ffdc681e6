/*
 * Hosts two tabs, cards and vouchers, in a ViewPager linked to a TabLayout, plus overlays for "no
 * internet" and "no location". onCreateView inflates the layout and initializeLayout wires the
 * pager, the overlays and their buttons. The no-internet layout and the activity are kept in
 * static fields, so the static showNoInternetConnection works without an instance, but only after
 * some instance has run onCreateView. The Retry button sets the shared refresh flags in
 * CommonUtil, hides its overlay and calls refreshProgramList after 500 ms.
 */
package com.meldelix.singapore.browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.search.BrowseCardFragment;
import com.meldelix.singapore.add.search.BrowseVoucherFragment;
import com.meldelix.singapore.utilities.adapter.SmartFragmentStatePagerAdapter;

import java.util.ArrayList;

public class BrowseFragment extends Fragment{

    private View rootView;
    private Context context;
    /**
     * Static, so it is shared by all instances and overwritten by whichever instance last ran
     * onCreateView.
     */
    private static Activity activity;

    // tab
    private BrowseTabPagerAdapter mBrowseTabPagerAdapter;
    private ViewPager mViewPager;
    private BrowseCardFragment browseCardFragment;
    private BrowseVoucherFragment browseVoucherFragment;

    /**
     * Static so showNoInternetConnection can reach them; they point at the views of the most
     * recently created instance.
     */
    private static LinearLayout mLayoutNoInternet,mLayoutNoLocation;
    private TextView mLabelNoInternetDesc,mLabelNoLocation,mLabelNoLocationDesc;
    private Button mButtonInternetRetry,mButtonLocationOK;


    public static BrowseFragment newInstance() {
        return new BrowseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        context = rootView.getContext();
        activity = this.getActivity();
        initializeLayout();
        return rootView;
    }

    private void initializeLayout(){
        // The adapter uses this fragment's child manager.
        mBrowseTabPagerAdapter = new BrowseTabPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.container_browse);
        mViewPager.setAdapter(mBrowseTabPagerAdapter);
        mViewPager.setCurrentItem(0);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_browse);
        tabLayout.setupWithViewPager(mViewPager);

        mLayoutNoInternet = (LinearLayout)rootView.findViewById(R.id.layoutNoInternet);
        mLabelNoInternetDesc = (TextView)rootView.findViewById(R.id.labelNoInternetDesc);
        mButtonInternetRetry = (Button)rootView.findViewById(R.id.buttonInternetRetry);

        mButtonInternetRetry.setOnClickListener((view)-> {
            CommonUtil.REFRESHBROWSECARDPAGE = true;
            CommonUtil.REFRESHBROWSEVOUCHERPAGE = true;
            // Posted through the button's view so the refresh runs 500 ms later on the UI thread,
            // after the overlay has been hidden.
            mButtonInternetRetry.postDelayed(() -> BrowseFragment.this.refreshProgramList(), 500);
            mLayoutNoInternet.setVisibility(View.GONE);
        });
        mLayoutNoInternet.setVisibility(View.GONE);

        mLayoutNoLocation = (LinearLayout)rootView.findViewById(R.id.layoutNoLocation);
        mLabelNoLocation = (TextView)rootView.findViewById(R.id.labelNoLocation);
        mLabelNoLocationDesc = (TextView)rootView.findViewById(R.id.labelNoLocationDesc);
        mButtonLocationOK = (Button)rootView.findViewById(R.id.buttonLocationOK);

        mButtonLocationOK.setOnClickListener((view)-> {
            mLayoutNoLocation.setVisibility(View.GONE);
            // Calls onResume directly to rerun the resume logic once the user dismisses the
            // location notice.
            BrowseFragment.this.onResume();
        });

        mLayoutNoLocation.setVisibility(View.GONE);
    }

     /**
      * Throws if called before any instance has run onCreateView, because the static layouts are
      * still null.
      */
     public static void showNoInternetConnection(){
        mLayoutNoInternet.setVisibility(View.VISIBLE);
        mLayoutNoLocation.setVisibility(View.GONE);
     }

    public void showNoLocationConnection(){
        mLayoutNoInternet.setVisibility(View.GONE);
        mLayoutNoLocation.setVisibility(View.VISIBLE);
    }

    public void refreshProgramList() {
    }

    /**
     * Keeps two parallel lists filled once in the constructor: position 0 is cards and position 1
     * is vouchers. getCount uses the title list, so the two lists must stay the same length.
     */
    public class BrowseTabPagerAdapter extends SmartFragmentStatePagerAdapter {

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> tabtitleList = new ArrayList<>();

        /**
         * Uses the outer fragment's getString, so it must be built while the fragment is attached,
         * as it is during onCreateView.
         */
        BrowseTabPagerAdapter(FragmentManager fm) {
            super(fm);

            browseCardFragment = BrowseCardFragment.newInstance("");

            browseVoucherFragment = BrowseVoucherFragment.newInstance("");

            fragmentList.add(browseCardFragment);
            tabtitleList.add(getString(R.string.cards_caps));

            fragmentList.add(browseVoucherFragment);
            tabtitleList.add(getString(R.string.vouchers_caps));
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return tabtitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitleList.get(position);
        }
    }

}

/*
 * Lets the user choose a sort order, or on the browse page a filter, in one screen that serves
 * both the browse page and the wallet page. onCreate reads the "filtercomefrom" extra to set
 * filtertype and filterpage, the page title and which option block is shown. Apply writes the
 * wallet sort choice to CommonUtil, saves it to shared preferences, raises the wallet refresh
 * flags, calls CommonUtil.getDataFromDB and closes. initializeLayout must run first because every
 * show method and the click handlers use the views it looks up.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

public class WalletFilterActivity extends BaseActivity {

    private Context context;

    private String pageFrom;
    private String previouspage;

    private int filtertype; // 1 = sort by, 2 = filter by
    private int filterpage; // 1 = Browse Page, 2 = Wallet Page

    private LinearLayout mLayoutContent;

    private ImageView mImgSort, mImgFilter;

    private LinearLayout mLayoutSortBy;
    private TextView mLabelSortBy;
    private RadioGroup mTxtSortBy;
    private RadioButton mRadioSortByNearest, mRadioSortByNewest, mRadioSortByExpiring, mRadioSortByPriceLowestHighest, mRadioSortByPriceHighestLowest, mRadioSortByBrandAZ, mRadioSortByBrandZA;
    private View mViewSortByNearest, mViewSortByNewest, mViewSortByExpiring, mViewSortByPriceLowestHighest, mViewSortByPriceHighestLowest, mViewSortByBrandAZ, mViewSortByBrandZA;
    private ImageView mImgArrow1, mImgArrow2;

    private LinearLayout mLayoutFilterBy;
    private TextView mLabelFilterBy;
    private RadioGroup mTxtFilterBy;
    private RadioButton mRadioFilterByAll;

    private Button mButtonCancel, mButtonApply;

    private TextView mTxtActivityTitle;
    private ImageView mImgback;

    private LinearLayout mainLayout;

    /*
    Browse Page:
    1. Sort By
    2. Filter By

    Wallet Pages:
    3. Sort By

    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_filter);

        // The application context is kept because getSelectedSortFromRadioGroup uses it later to
        // open shared preferences.
        context = getApplicationContext();

        // All views are looked up here before any branch below touches mTxtActivityTitle or the
        // radio buttons.
        initializeLayout();
        Intent i = getIntent();
        // If the intent has no extras, none of the branches runs, so filtertype and filterpage
        // stay 0, both option blocks stay GONE from initializeLayout, and Apply does nothing.
        if (i != null && this.getIntent().getExtras() != null) {
            if (i.hasExtra("pageFrom")) {
                pageFrom = i.getStringExtra("pageFrom");

                // Only "1" sets both wallet-tab flags. Any other value resets SHOWWALLETTAB to 0
                // and leaves SHOWWALLETTABFROMFILTER as it was.
                if (pageFrom.equalsIgnoreCase("1")) {
                    CommonUtil.SHOWWALLETTAB = 1;
                    CommonUtil.SHOWWALLETTABFROMFILTER = 1;
                } else {
                    CommonUtil.SHOWWALLETTAB = 0;
                }
            }
            previouspage = i.getStringExtra("filtercomefrom");
            if (previouspage != null) {
                if (previouspage.equalsIgnoreCase("BrowseFragmentSort")) {
                    filtertype = 1;
                    filterpage = 1;
                    mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_browse));
                    showAsSortBy();

                } else if (previouspage.equalsIgnoreCase("BrowseFragmentFilter")) {
                    filtertype = 2;
                    filterpage = 1;
                    showAsFilterBy();
                    mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_browse));
                } else if (previouspage.equalsIgnoreCase("WalletFragmentSort")) {
                    filtertype = 1;
                    filterpage = 2;
                    // The saved sort is checked before the wallet layout is shown, so the user
                    // sees the choice currently stored in CommonUtil.
                    setSelectedSortForRadioGroup();
                    showAsSortByWallet();
                    mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_wallet));
                } else {
                    // An unrecognised source is treated as a wallet sort, but it gets the
                    // browse-style sort layout and no title change.
                    filtertype = 1;
                    filterpage = 2;
                    setSelectedSortForRadioGroup();
                    showAsSortBy();
                }
            } else {
                // With no "filtercomefrom" extra at all, the screen defaults to a wallet sort, the
                // same way as an unrecognised value.
                filtertype = 1;
                filterpage = 2;
                setSelectedSortForRadioGroup();
                showAsSortBy();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeLayout(){
        mImgSort = (ImageView) findViewById(R.id.imgSort);
        mImgFilter = (ImageView) findViewById(R.id.imgFilter);

        // SORT BY
        mLayoutSortBy = (LinearLayout)findViewById(R.id.layoutSortBy);
        mLabelSortBy = (TextView)findViewById(R.id.labelSortBy);
        mTxtSortBy = (RadioGroup) findViewById(R.id.txtSortBy);
        mImgArrow1 = (ImageView)findViewById(R.id.imgArrow1);
        mImgArrow2 = (ImageView)findViewById(R.id.imgArrow2);
        mRadioSortByNearest = (RadioButton)findViewById(R.id.radioSortByNearest);
        mRadioSortByNewest = (RadioButton)findViewById(R.id.radioSortByNewest);
        mRadioSortByExpiring = (RadioButton)findViewById(R.id.radioSortByExpiring);
        mRadioSortByPriceLowestHighest = (RadioButton)findViewById(R.id.radioSortByPriceLowestHighest);
        mRadioSortByPriceHighestLowest = (RadioButton)findViewById(R.id.radioSortByPriceHighestLowest);
        mRadioSortByBrandAZ = (RadioButton)findViewById(R.id.radioSortByBrandAZ);
        mRadioSortByBrandZA = (RadioButton)findViewById(R.id.radioSortByBrandZA);
        mViewSortByNearest = (View)findViewById(R.id.viewSortByNearest);
        mViewSortByNewest = (View)findViewById(R.id.viewSortByNewest);
        mViewSortByExpiring = (View)findViewById(R.id.viewSortByExpiring);
        mViewSortByPriceLowestHighest = (View)findViewById(R.id.viewSortByPriceLowestHighest);
        mViewSortByPriceHighestLowest = (View)findViewById(R.id.viewSortByPriceHighestLowest);
        mViewSortByBrandAZ = (View)findViewById(R.id.viewSortByBrandAZ);
        mViewSortByBrandZA = (View)findViewById(R.id.viewSortByBrandZA);

        // Both option blocks start hidden, and only the show methods called from onCreate or from
        // the icons make one visible.
        mLayoutSortBy.setVisibility(View.GONE);

        // FILTER BY
        mLayoutFilterBy = (LinearLayout)findViewById(R.id.layoutFilterBy);
        mLabelFilterBy = (TextView)findViewById(R.id.labelFilterBy);
        mTxtFilterBy = (RadioGroup) findViewById(R.id.txtFilterBy);
        mRadioFilterByAll = (RadioButton)findViewById(R.id.radioFilterByAll);

        mLayoutFilterBy.setVisibility(View.GONE);

        // CANCEL APPLY
        mButtonCancel = (Button) findViewById(R.id.buttonCancel);
        mButtonApply = (Button) findViewById(R.id.buttonApply);

        // ACTIVITY TITLE
        mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        mImgback = (ImageView) findViewById(R.id.backImg);

        mainLayout = (LinearLayout) findViewById(R.id.layoutFilterOptions);

        mImgback.setOnClickListener(view -> finish());

        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtActivityTitle, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonApply, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonCancel, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mLabelSortBy, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        mButtonCancel.setOnClickListener(view -> finish());
        mButtonApply.setOnClickListener(view -> applyFilter());

        // The sort and filter icons switch blocks only on the browse page (filterpage 1). On the
        // wallet page, tapping them does nothing.
        mImgSort.setOnClickListener(view -> {
            if (filterpage == 1) {
                showAsSortBy();
            }
        });

        mImgFilter.setOnClickListener(view -> {
            if (filterpage == 1) {
                showAsFilterBy();
            }
        });
    }

    private void applyFilter() {

        // Only a wallet sort (filtertype 1, filterpage 2) is acted on here. For the browse page,
        // Apply leaves everything as it is and the screen stays open.
        if (filtertype == 1 && filterpage == 2) {
            getSelectedSortFromRadioGroup();
        }
    }

    private void getSelectedSortFromRadioGroup() {
        // Returns -1 when no radio button is checked, which falls through to the default below.
        int selectedradiobuttonid = mTxtSortBy.getCheckedRadioButtonId();

        // Maps the checked button to its label string. No check, or either price button, has no
        // branch here and ends as the newest label. For example, choosing the lowest-to-highest
        // price button stores the newest label.
        CommonUtil.SelectedWallet_SortBy =
                selectedradiobuttonid == R.id.radioSortByNearest ?
                        getString(R.string.filter_sortbynearest) :
                selectedradiobuttonid == R.id.radioSortByNewest ?
                        getString(R.string.filter_sortbynewest) :
                selectedradiobuttonid == R.id.radioSortByExpiring ?
                        getString(R.string.filter_sortbyexpiring) :
                selectedradiobuttonid == R.id.radioSortByBrandAZ ?
                        getString(R.string.filter_sortbybrandaz) :
                selectedradiobuttonid == R.id.radioSortByBrandZA ?
                        getString(R.string.filter_sortbybrandza) :
                getString(R.string.filter_sortbynewest); // default

        // The choice is saved under the key "SelectedWallet_SortBy" so it outlives the process,
        // and apply writes it asynchronously.
        SharedPreferences sharedPref = context.getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SelectedWallet_SortBy", CommonUtil.SelectedWallet_SortBy);
        editor.apply();

        // Both wallet refresh flags are raised before CommonUtil.getDataFromDB is called, and the
        // screen then closes.
        CommonUtil.REFRESHWALLETCARD = true;
        CommonUtil.REFRESHWALLETVOUCHER = true;
        CommonUtil.getDataFromDB();
        finish();
    }

    private void setSelectedSortForRadioGroup() {
        // Sets the radio button that matches the stored label, ignoring case. A label that matches
        // none of these leaves the group as the layout defines it.
        if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase(getString(R.string.filter_sortbynearest))) {
            mRadioSortByNearest.setChecked(true);
        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase(getString(R.string.filter_sortbynewest))) {
            mRadioSortByNewest.setChecked(true);
        }

        // This second chain is separate from the first, so its checks run even when the first
        // chain has already matched.
        if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase(getString(R.string.filter_sortbyexpiring))) {
            mRadioSortByExpiring.setChecked(true);
        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase(getString(R.string.filter_sortbybrandaz))) {
            mRadioSortByBrandAZ.setChecked(true);
        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase(getString(R.string.filter_sortbybrandza))) {
            mRadioSortByBrandZA.setChecked(true);
        }
    }

    /**
     * Browse-style sort view: the sort icon is activated, the filter block is hidden, and the
     * expiring option and its view are removed.
     */
    private void showAsSortBy() {
        mImgSort.setActivated(true);
        mImgFilter.setActivated(false);
        mLayoutSortBy.setVisibility(View.VISIBLE);
        mLayoutFilterBy.setVisibility(View.GONE);
        mRadioSortByExpiring.setVisibility(View.GONE);
        mViewSortByExpiring.setVisibility(View.GONE);
    }

    /**
     * The wallet sort view shows only newest, brand A–Z and brand Z–A. It also hides the filter
     * icon, the second arrow and the filter block. The expiring option is not changed here, so it
     * keeps the visibility the layout gives it, unlike showAsSortBy, which hides it.
     */
    private void showAsSortByWallet() {
        mImgSort.setActivated(true);
        mLayoutSortBy.setVisibility(View.VISIBLE);

        mRadioSortByNearest.setVisibility(View.GONE);
        mRadioSortByNewest.setVisibility(View.VISIBLE);
        mRadioSortByPriceLowestHighest.setVisibility(View.GONE);
        mRadioSortByPriceHighestLowest.setVisibility(View.GONE);
        mRadioSortByBrandAZ.setVisibility(View.VISIBLE);
        mRadioSortByBrandZA.setVisibility(View.VISIBLE);

        mViewSortByNearest.setVisibility(View.GONE);
        mViewSortByNewest.setVisibility(View.VISIBLE);
        mViewSortByPriceLowestHighest.setVisibility(View.GONE);
        mViewSortByPriceHighestLowest.setVisibility(View.GONE);
        mViewSortByBrandAZ.setVisibility(View.VISIBLE);
        mViewSortByBrandZA.setVisibility(View.VISIBLE);

        mImgFilter.setVisibility(View.GONE);
        mImgArrow2.setVisibility(View.GONE);
        mLayoutFilterBy.setVisibility(View.GONE);
    }

    /**
     * The opposite of showAsSortBy for the icons and blocks: the filter block shows, the sort
     * block hides, and expiring stays removed.
     */
    private void showAsFilterBy() {
        mImgSort.setActivated(false);
        mImgFilter.setActivated(true);
        mLayoutSortBy.setVisibility(View.GONE);
        mLayoutFilterBy.setVisibility(View.VISIBLE);
        mRadioSortByExpiring.setVisibility(View.GONE);
        mViewSortByExpiring.setVisibility(View.GONE);
    }
}

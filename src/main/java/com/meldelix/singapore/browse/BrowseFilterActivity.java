/*
 * Shows sort and filter options for the browse or wallet screens, with the mode chosen by the
 * "filtercomefrom" extra. onCreate sets filterpage and filtertype from that extra and calls one of
 * the show methods, which switch the visibility of the sort and filter panels and their options.
 * With filterpage 1, tapping the sort or filter icon switches panels; with any other value, the
 * icons do nothing. Apply and Cancel both only call finish(), so no selection is passed back to
 * the caller.
 */
package com.meldelix.singapore.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.R;

public class BrowseFilterActivity extends BaseActivity {

    private LinearLayout mLayoutSortBy, mLayoutFilterBy;
    private ImageView mImgSort,mImgFilter,mImgArrow1,mImgArrow2;
    private TextView mTxtActivityTitle,mLabelSortBy,mLabelFilterBy;
    private RadioButton mRadioSortByNearest,mRadioSortByNewest,mRadioSortByExpiring,mRadioSortByPriceLowestHighest,mRadioSortByPriceHighestLowest,mRadioSortByBrandAZ,mRadioSortByBrandZA;
    private RadioButton mRadioFilterByAll;
    private View mViewSortByNearest,mViewSortByNewest,mViewSortByExpiring,mViewSortByPriceLowestHighest,mViewSortByPriceHighestLowest,mViewSortByBrandAZ,mViewSortByBrandZA;
    private Button mButtonCancel,mButtonApply;
    /**
     * 1 when opened from browse (both panels can be switched), 2 for wallet or an unrecognised
     * source (sort only); it stays 0 when the Intent has no extras.
     */
    private int filterpage;
    private int filtertype; // 1 Sort 2 Filter
    private RadioGroup mTxtSortBy,mTxtFilterBy;


    private String previouspage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_filter);
        setupToolbar();
        initializeLayout();
        Intent intent = getIntent();
        // Without extras no show method runs, so both panels stay hidden as initializeLayout left
        // them.
        if (intent != null ) {
            if(getIntent().getExtras()!=null){
                previouspage = intent.getStringExtra("filtercomefrom");
                // Sources are matched case-insensitively; a null source falls back to the browse
                // sort panel with filterpage 2.
                if(previouspage!=null) {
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
                        showAsSortByWallet();
                        mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_wallet));
                    } else {
                        filtertype = 1;
                        filterpage = 2;
                        showAsSortBy();
                    }
                } else{
                    filtertype = 1;
                    filterpage = 2;
                    showAsSortBy();
                }
            }
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // Cleared here; onCreate sets the real title once it knows the source.
        mTxtActivityTitle = (TextView)findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((v)->onBackPressed());
    }

    private void initializeLayout(){
        mImgSort = (ImageView) findViewById(R.id.imgSort);
        mImgFilter = (ImageView) findViewById(R.id.imgFilter);
        mLayoutSortBy = (LinearLayout) findViewById(R.id.layoutSortBy);
        mLabelSortBy = (TextView) findViewById(R.id.labelSortBy);
        mTxtSortBy = (RadioGroup) findViewById(R.id.txtSortBy);

        mImgArrow1 = (ImageView)findViewById(R.id.imgArrow1);
        mImgArrow2 = (ImageView)findViewById(R.id.imgArrow2);

        mRadioSortByNearest= (RadioButton) findViewById(R.id.radioSortByNearest);
        mRadioSortByNewest= (RadioButton) findViewById(R.id.radioSortByNewest);
        mRadioSortByExpiring= (RadioButton) findViewById(R.id.radioSortByExpiring);
        mRadioSortByPriceLowestHighest= (RadioButton) findViewById(R.id.radioSortByPriceLowestHighest);
        mRadioSortByPriceHighestLowest= (RadioButton) findViewById(R.id.radioSortByPriceHighestLowest);
        mRadioSortByBrandAZ= (RadioButton) findViewById(R.id.radioSortByBrandAZ);
        mRadioSortByBrandZA= (RadioButton) findViewById(R.id.radioSortByBrandZA);

        mViewSortByNearest = (View)findViewById(R.id.viewSortByNearest);
        mViewSortByNewest = (View)findViewById(R.id.viewSortByNewest);
        mViewSortByExpiring = (View)findViewById(R.id.viewSortByExpiring);
        mViewSortByPriceLowestHighest = (View)findViewById(R.id.viewSortByPriceLowestHighest);
        mViewSortByPriceHighestLowest = (View)findViewById(R.id.viewSortByPriceHighestLowest);
        mViewSortByBrandAZ = (View)findViewById(R.id.viewSortByBrandAZ);
        mViewSortByBrandZA = (View)findViewById(R.id.viewSortByBrandZA);

        // Both panels start hidden until onCreate picks one.
        mLayoutSortBy.setVisibility(View.GONE);

        mLayoutFilterBy = (LinearLayout) findViewById(R.id.layoutFilterBy);
        mLabelFilterBy = (TextView) findViewById(R.id.labelFilterBy);
        mTxtFilterBy = (RadioGroup) findViewById(R.id.txtFilterBy);

        mRadioFilterByAll= (RadioButton) findViewById(R.id.radioFilterByAll);
        mLayoutFilterBy.setVisibility(View.GONE);

        mButtonCancel = (Button)findViewById(R.id.buttonCancel);
        mButtonApply = (Button)findViewById(R.id.buttonApply);

        mButtonCancel.setOnClickListener((v)->finish());

        mButtonApply.setOnClickListener((v)->{

            finish();
        });

        // Switching panels is allowed only in browse mode (filterpage 1).
        mImgSort.setOnClickListener((v)->{
            if(filterpage==1)
                showAsSortBy();
        });
        mImgFilter.setOnClickListener((v)->{
            if(filterpage==1)
                showAsFilterBy();
        });
    }



    /**
     * Browse sorting never offers the expiring option, so it and its divider are hidden each time.
     */
    private void showAsSortBy(){
        mImgSort.setActivated(true);
        mImgFilter.setActivated(false);

        mLayoutSortBy.setVisibility(View.VISIBLE);
        mLayoutFilterBy.setVisibility(View.GONE);

        mRadioSortByExpiring.setVisibility(View.GONE);
        mViewSortByExpiring.setVisibility(View.GONE);
    }

    /**
     * Wallet sorting hides the price options and removes the filter icon and second arrow
     * entirely, so there is no way to switch to filtering. The expiring option is not touched and
     * keeps its layout visibility.
     */
    private void showAsSortByWallet(){

        mImgSort.setActivated(true);

        mLayoutSortBy.setVisibility(View.VISIBLE);

        mRadioSortByNearest.setVisibility(View.VISIBLE);
        mRadioSortByNewest.setVisibility(View.VISIBLE);
        mRadioSortByPriceLowestHighest.setVisibility(View.GONE);
        mRadioSortByPriceHighestLowest.setVisibility(View.GONE);
        mRadioSortByBrandAZ.setVisibility(View.VISIBLE);
        mRadioSortByBrandZA.setVisibility(View.VISIBLE);

        mViewSortByNearest.setVisibility(View.VISIBLE);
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
     * The expiring option is hidden here too, so switching panels never brings it back.
     */
    private void showAsFilterBy(){
        mImgSort.setActivated(false);
        mImgFilter.setActivated(true);

        mLayoutSortBy.setVisibility(View.GONE);
        mLayoutFilterBy.setVisibility(View.VISIBLE);
        mRadioSortByExpiring.setVisibility(View.GONE);
        mViewSortByExpiring.setVisibility(View.GONE);
    }


}

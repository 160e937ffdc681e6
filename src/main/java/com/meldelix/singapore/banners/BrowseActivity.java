/*
 * Shows a paged, pull-to-refresh list of voucher programs for the category passed in the launching
 * intent, and lets the user open a program's details or redeem it. onCreate sets up the
 * RecyclerView, adapter and scroll listener, and then fetchAsyncDataVoucher requests one page at a
 * time and adds the results to the list. PAGE_NOVoucher, mVoucherIsLoading and mVoucherIsLastPage
 * are shared by the scroll listener, the refresh paths and the fetch callback. Together they
 * decide which page comes next and whether another request may start. Redeeming reports its
 * outcome to the caller through setResult and then closes the activity.
 */
package com.meldelix.singapore.banners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.banners.browse.BrowseAdapter;
import com.meldelix.singapore.banners.browse.BrowseDetailActivity;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.rewards.BrowseMerchantAsyncTask;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BrowseActivity extends AppCompatActivity {
    private String TAG = BrowseActivity.class.getSimpleName();
    private int EnableThisLog = 1;

    /**
     * Application context, set in onCreate; used for the redeem action and for the adapter rebuilt
     * in the offline branch.
     */
    private Context context;
    private SwipeRefreshLayout mSwipeContainerBrowseVoucher;
    private RecyclerView mRecyclerViewVoucher;
    private LinearLayoutManager mLayoutManagerVoucher;
    private BrowseAdapter adapterVoucher;
    /**
     * Kept so the same listener can be reattached when fetchAsyncDataVoucher replaces the adapter
     * while offline.
     */
    private BrowseAdapter.ClickListener voucherClickListener;
    private LinearLayout mLayoutComingSoonVoucher;
    /**
     * Result extra keys written onto the launching intent by poketIt's callbacks;
     * EXTRA_MESSAGE_TYPE tells the caller which message extra is set: true for success, false for
     * error.
     */
    public static final String EXTRA_SUCCESS_MESSAGE = "extra_success_message";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_MESSAGE_TYPE = "extra_message_type";

    //Private arraylist of vouchers
    private ArrayList<BrowseProgram> browseProgramsListVoucher;

    //Value of recyclerview scroll handling
    private int visibleItemCountVoucher, totalItemCountVoucher, firstVisibleItemPositionVoucher;
    private ImageView mImgback;
    private TextView mTxtHeader;
    /**
     * Filled from the "categoryId" and "categoryName" extras; the id is sent with every page
     * request and the name becomes the header text.
     */
    private String categoryIdString = "";
    private String categoryNameString = "";

    //Booleans for pagination and refresh
    private boolean mVoucherIsLoading = false;
    /**
     * Set once a page comes back empty, which stops the scroll listener from requesting more until
     * a refresh clears it.
     */
    private boolean mVoucherIsLastPage = false;

    //Paging of PAGE_SIZE per scroll
    private int PAGE_SIZEVoucher = 10;
    /**
     * Next page to request: starts at 1, is reset to 1 by every refresh path, and goes up only
     * after a page returns at least one item.
     */
    private int PAGE_NOVoucher = 1;
    private int lastxVoucher = 0, lastyVoucher = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        context = getApplicationContext();
        Intent intent = getIntent();
        if(intent!=null){
            if (getIntent().getExtras() != null) {
                // If the extras bundle exists but lacks a key, getStringExtra returns null and
                // replaces the empty-string default.
                categoryIdString = intent.getStringExtra("categoryId");
                categoryNameString = intent.getStringExtra("categoryName");
            }
        }
        // Must run after the extras are read above, because it sets the header from
        // categoryNameString.
        generateActionToolbar();
        mSwipeContainerBrowseVoucher = (SwipeRefreshLayout) findViewById(R.id.swipeContainerBrowseVoucher);
        mRecyclerViewVoucher = (RecyclerView) findViewById(R.id.recyclerLayoutBrowseVoucher);
        mLayoutComingSoonVoucher = (LinearLayout) findViewById(R.id.layoutComingSoonVoucher);

        mSwipeContainerBrowseVoucher.setColorSchemeColors( getResources().getColor(R.color.poketred), getResources().getColor(R.color.poketblue), getResources().getColor(R.color.poketpurple) );
        mLayoutManagerVoucher = new LinearLayoutManager(BrowseActivity.this);
        mRecyclerViewVoucher.setLayoutManager(mLayoutManagerVoucher);
        mRecyclerViewVoucher.addItemDecoration(new LinearVerticalSpacing(BrowseActivity.this, R.dimen.browse_card_spacing));
        mRecyclerViewVoucher.addOnScrollListener(mRecyclerViewVoucherOnScrollListener);

        // The adapter gets this list in its constructor; the refresh paths clear it and notify the
        // adapter before fetching again.
        browseProgramsListVoucher = new ArrayList<>();
        adapterVoucher = new BrowseAdapter(BrowseActivity.this, browseProgramsListVoucher);
        mRecyclerViewVoucher.setAdapter(adapterVoucher);
        // The first page is requested half a second later through the RecyclerView's message
        // queue, by way of refreshVoucher.
        mRecyclerViewVoucher.postDelayed(() -> refreshVoucher(), 500);
        // Pull-to-refresh resets paging, empties the visible list and reloads page 1, the same
        // steps as refreshvoucherPage.
        mSwipeContainerBrowseVoucher.setOnRefreshListener(() -> {
            PAGE_NOVoucher = 1;
            browseProgramsListVoucher.clear();
            adapterVoucher.notifyDataSetChanged();
            mVoucherIsLastPage = false;
            lastxVoucher = 0;
            lastyVoucher = 0;
            refreshVoucher();
        });
        adapterVoucher.setClickListener(voucherClickListener = new BrowseAdapter.ClickListener() {
            @Override
            public void onRedeemClick(View clickedView, BrowseProgram program) {
                if (program != null) {
                    // Stays disabled until PoketItAction calls back; both callbacks enable it
                    // again, so repeat taps are blocked while a redeem is pending.
                    clickedView.setEnabled(false);
                    poketIt(clickedView, context, CommonUtil.COUNTRY_INDEX, program.getProgramID(), program.getProgramType(), program.getOutletID());
                }
            }

            @Override
            public void onItemClick(View clickedView, BrowseProgram program) {
                if (program != null) {
                    navigateToMerchantDetails(program.getProgramID(), program.getMerchantID(), program.getProgramRewardsID(),
                            program.getProgramType(), program.getProgramName(), program.getOriginalPrice(),
                            program.getCurrentPrice(), program.getOutletID(), program.getCurrency(),
                            program.getProgramImageURL(),program.getMerchantName(),program.getProgramPoints());
                }
            }
        });

    }

    /**
     * Sets the header text and semibold font, and makes the back image close the activity.
     */
    private void generateActionToolbar() {
        mTxtHeader = (TextView)findViewById(R.id.headerTxt);
        mImgback = (ImageView)findViewById(R.id.backImg);
        mImgback.setOnClickListener((v) -> {
            finish();
        });
        mTxtHeader.setText(categoryNameString);
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
    }

    //Tracks recyclerview scroll position for pagination
    private RecyclerView.OnScrollListener mRecyclerViewVoucherOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        // Runs on every scroll event and asks for the next page when the end of the list is on
        // screen, no load is running and the last page has not been reached.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCountVoucher = mLayoutManagerVoucher.getChildCount();
            totalItemCountVoucher = mLayoutManagerVoucher.getItemCount();
            firstVisibleItemPositionVoucher = mLayoutManagerVoucher.findFirstVisibleItemPosition();

            if (!mVoucherIsLoading && !mVoucherIsLastPage) {
                // Example: 5 visible children, first visible position 6 and 10 items in total give
                // 5 + 6 = 11 ≥ 10, so page PAGE_NOVoucher is fetched. A first position of -1
                // (RecyclerView.NO_POSITION, when nothing is laid out) is excluded by the second
                // test.
                if ((visibleItemCountVoucher + firstVisibleItemPositionVoucher) >= totalItemCountVoucher
                        && firstVisibleItemPositionVoucher >= 0
                        && totalItemCountVoucher >= browseProgramsListVoucher.size()) {
                    lastxVoucher = mRecyclerViewVoucher.getScrollX();
                    lastyVoucher = mRecyclerViewVoucher.getScrollY();
                    fetchAsyncDataVoucher(PAGE_NOVoucher);
                }
            }
        }
    };

    //Function to refresh the page on initial loading or swipedown
    private void refreshVoucher() {
        // Leaves the list as it is; callers that need an empty list clear it first, as the swipe
        // listener and refreshvoucherPage do.
        PAGE_NOVoucher = 1;
        mVoucherIsLastPage = false;
        fetchAsyncDataVoucher(PAGE_NOVoucher);
    }

    //Function to navigate to merchant details page
    private void navigateToMerchantDetails(String programID, String merchantId, String programRewardsID, int programType,
                                           String programName, String originalPrice, String currentPrice, String outletID, String currency, String programImageURL,String merchantName, String pointsDescriptions) {

        // Passes each field of the tapped program as an extra; programRewardsID travels under the
        // key "welcome_birthday_ids".
        Intent dest = new Intent(BrowseActivity.this, BrowseDetailActivity.class);
        dest.putExtra("programID", programID);
        dest.putExtra("merchantID", merchantId);
        dest.putExtra("welcome_birthday_ids", programRewardsID);
        dest.putExtra("programType", programType);
        dest.putExtra("programName", programName);
        dest.putExtra("originalPrice", originalPrice);
        dest.putExtra("currentPrice", currentPrice);
        dest.putExtra("currency", currency);
        dest.putExtra("outletID", outletID);
        dest.putExtra("merchantName", merchantName);
        dest.putExtra("programImageURL",programImageURL);
        dest.putExtra("pointsDescriptions",pointsDescriptions);
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to
        // BrowseDetailActivity, so any result it sets reaches the activity that started this one;
        // finish() then takes this screen off the back stack.
        dest.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(dest);
        finish();
    }

    //Function for buying the vouchers
    private void poketIt(View clickedView, Context context, int countryIndex, String ID, int id, String outletID) {

        PoketItAction pokeAction = new PoketItAction(context, 1, countryIndex, 1, ID, id, outletID, 16, "0",false);
        // Both callbacks write onto the launching intent and return RESULT_OK, so the caller tells
        // success from failure only by EXTRA_MESSAGE_TYPE and the message extra.
        pokeAction.setCallbackListenerNew(new PoketItAction.CallbackNew() {
            @Override
            public void onSuccess(String result) {
                clickedView.setEnabled(true);
                Intent intent = BrowseActivity.this.getIntent();
                intent.putExtra(EXTRA_SUCCESS_MESSAGE, result);
                intent.putExtra(EXTRA_MESSAGE_TYPE, true);
                BrowseActivity.this.setResult(RESULT_OK, intent);
                BrowseActivity.this.finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                clickedView.setEnabled(true);
                Intent intent = BrowseActivity.this.getIntent();
                intent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
                intent.putExtra(EXTRA_MESSAGE_TYPE, false);
                BrowseActivity.this.setResult(RESULT_OK, intent);
                BrowseActivity.this.finish();
            }
        });
    }

    /**
     * Full reset: the page goes back to 1, the list is emptied and the adapter notified, the
     * last-page flag and saved scroll offsets are cleared, and then page 1 is fetched.
     */
    public void refreshvoucherPage() {
        PAGE_NOVoucher = 1;
        browseProgramsListVoucher.clear();
        adapterVoucher.notifyDataSetChanged();
        mVoucherIsLastPage = false;
        lastxVoucher = 0;
        lastyVoucher = 0;
        refreshVoucher();
    }

    //Function for calling the API for list of vouchers
    private void fetchAsyncDataVoucher(final int page) {
        // Hidden at the start of each request; it is shown again only when page 1 comes back empty
        // or null.
        mLayoutComingSoonVoucher.setVisibility(View.GONE);
        // When offline, shows a dialog, rebuilds the adapter over the same list with the saved
        // click listener and stops the spinner. PAGE_NOVoucher and mVoucherIsLoading are left as
        // they are, so a later scroll or refresh retries the same page.
        if (!ConnectionUtil.isInternetConnected(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrowseActivity.this);
            alertDialogBuilder
                    .setMessage("No internet connection. Please turn on internet connection")
                    .setPositiveButton("OK", (dialog, id) -> {
                        dialog.dismiss();
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            adapterVoucher = new BrowseAdapter(context, browseProgramsListVoucher);
            adapterVoucher.setClickListener(voucherClickListener);
            mRecyclerViewVoucher.setAdapter(adapterVoucher);
            mSwipeContainerBrowseVoucher.setRefreshing(false);
        } else {
            double latitude = CommonUtil.locallatitude;
            double longitude = CommonUtil.locallongitude;

            // Set before the task starts and cleared on every path of the completion callback, so
            // the scroll listener starts no second request in the meantime.
            mVoucherIsLoading = true;
            // The page number and category id go to the task together with the stored device
            // location.
            BrowseMerchantAsyncTask backgroundtasknearbylist = new BrowseMerchantAsyncTask(CommonUtil.COUNTRY_INDEX, latitude, longitude, 2, 0, 0, 1, page, "", categoryIdString);
            backgroundtasknearbylist.execute("https://app.example/shop/newapi//ShopRewardCatalogVouchersCmd");
            ConnectionUtil.whenDone(backgroundtasknearbylist, () -> {
                try {
                    // Runs once the task has finished, so get() does not wait; the adapter and the
                    // flags are updated when the response arrives.
                    String get_result_nearby = backgroundtasknearbylist.get();
                    if (get_result_nearby != null) {
                        //Parsing json object
                        ArrayList<BrowseProgram> browseProgramList = backgroundtasknearbylist.getBrowseProgramList(get_result_nearby);
                        if (browseProgramList.size() > 0) {
                            //Add array list to adapter
                            if (page > 1) {
                                // For page 2 and later, the items already held go in front of the
                                // new ones, so the list handed to the adapter is the whole result
                                // so far. Example: 10 held items plus a 10-item page 2 give 20,
                                // with page 1's items first.
                                browseProgramList.addAll(0, browseProgramsListVoucher);
                            }
                            adapterVoucher.addAll(browseProgramList);
                            mSwipeContainerBrowseVoucher.setRefreshing(false);
                            // Goes up only after a non-empty page, so the next scroll asks for the
                            // following page.
                            PAGE_NOVoucher++;
                        } else {
                            mSwipeContainerBrowseVoucher.setRefreshing(false);
                            // An empty page ends paging; on page 1 it also means there are no
                            // vouchers, so the coming-soon layout is shown.
                            mVoucherIsLastPage = true;
                            if (page == 1) {
                                mLayoutComingSoonVoucher.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A null result does not set the last-page flag, so a later scroll or
                        // refresh asks for the same page again.
                        mSwipeContainerBrowseVoucher.setRefreshing(false);
                        if (page == 1) {
                            mLayoutComingSoonVoucher.setVisibility(View.VISIBLE);
                        }
                    }
                    mVoucherIsLoading = false;
                } catch (InterruptedException e) {
                    // On either exception the loading flag and spinner are reset so fetching can
                    // resume; the page number stays the same.
                    mVoucherIsLoading = false;
                    mSwipeContainerBrowseVoucher.setRefreshing(false);
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    mVoucherIsLoading = false;
                    mSwipeContainerBrowseVoucher.setRefreshing(false);
                    e.printStackTrace();
                }
            });
        }
    }

    //Function for showing alert dialog
    private void showAlert(String title, String message) {
        // Builds a titled dialog whose OK button only dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.text_ok, (dialog_obj, which) -> {
            dialog_obj.dismiss();
        });
        dialog.create().show();
    }


}

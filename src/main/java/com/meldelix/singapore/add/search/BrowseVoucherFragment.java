/*
 * Lists voucher programs that match a search keyword in a paged, swipe-to-refresh list, and lets
 * the user open, pocket or buy one. The pagination load-more callback calls getVouchers with the
 * current pageNo. getVouchers first refreshes the coordinates shared through CommonUtil, then runs
 * a BrowseTask and appends each non-empty page to the adapter before advancing pageNo. An empty
 * first page shows the coming-soon layout, and any empty page stops further loading until a swipe
 * refresh resets pageNo, the no-more flag and the list. Successful pocketing, or an OK result from
 * the detail screen, is reported to the host activity through BrowseVoucherListener.
 */
package com.meldelix.singapore.add.search;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.CustomLoading;
import com.meldelix.singapore.browse.BrowseCartActivity;
import com.meldelix.singapore.browse.BrowseProgramAdapter;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.task.BrowseTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

/**
 * Must be attached to a host that implements BrowseVoucherListener to report success, and built
 * through newInstance so its arguments exist.
 */
public class BrowseVoucherFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the query and onCreate reads it back.
     */
    private static final String BUNDLE_QUERY = "bundle_query";
    private Context context;
    private LinearLayout mLayoutComingSoon;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;
    private BrowseProgramAdapter adapter;

    /**
     * The same list handed to the adapter in onCreateView, which is why refreshVoucher can clear
     * it and then notify the adapter.
     */
    private ArrayList<BrowseProgram> browsePrograms;

    private TextView headrTxtEmpty, descTxtEmpty;
    private RelativeLayout mainLayout;

    /**
     * Next page to request. It starts at 1, is incremented only after a non-empty page and is
     * reset to 1 by a refresh; after pages 1 and 2 both return items it holds 3.
     */
    private int pageNo = 1;
    // search keyword passed in through the arguments
    private String keyword = "";
    /**
     * Built in setupPagination and unbound in onDestroy.
     */
    private Paginate paginate;
    /**
     * Replaced by each showProgressDialog call and dismissed by cancelProgressDialog in every
     * PoketItAction callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Tags the detail-screen launch so onActivityResult reacts only to that screen's result.
     */
    private static final int REQUEST_CODE_VOUCHER = 2;
    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach, so it
     * can be null.
     */
    private BrowseVoucherListener browseVoucherListener;
    /**
     * Created lazily in getLocation and unregistered in onDestroy.
     */
    private LocationListener locationListener;

    /**
     * A null query is stored as given; onCreate then keeps keyword at its empty default.
     */
    public static BrowseVoucherFragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_QUERY, query);
        BrowseVoucherFragment fragment = new BrowseVoucherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null, and poketIt then
        // skips the success notice.
        if (context instanceof BrowseVoucherListener) {
            browseVoucherListener = (BrowseVoucherListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment came from newInstance, which always sets
        // the bundle.
        if (getArguments().getString(BUNDLE_QUERY) != null)
            keyword = getArguments().getString(BUNDLE_QUERY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_voucher, container, false);
        // Kept for getLocation and onDestroy, which need a Context for the location service and
        // permission checks.
        context = view.getContext();

        mLayoutComingSoon = (LinearLayout) view.findViewById(R.id.layoutComingSoonVoucher);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerLayoutBrowseVoucher);
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerBrowseVoucher);

        headrTxtEmpty = (TextView) view.findViewById(R.id.headrTxtEmpty);
        descTxtEmpty = (TextView) view.findViewById(R.id.descTxtEmpty);
        mainLayout = (RelativeLayout) view.findViewById(R.id.layoutContentScrollView);
        headrTxtEmpty.setTypeface(CommonUtil.FONTSEMIBOLD);
        descTxtEmpty.setTypeface(CommonUtil.FONTREGULAR);
        // Applies the semibold asset font across the content layout; the empty-state texts get
        // their own fonts just above.
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getActivity().
                getAssets(), CommonUtil.SEMIBOLD_FONT));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(),
                R.dimen.grid_spacing));

        // A fresh list for every view creation, so earlier pages are not kept when the view is
        // rebuilt.
        browsePrograms = new ArrayList<>();
        adapter = new BrowseProgramAdapter(context, browsePrograms);

        mRecyclerView.setAdapter(adapter);

        // Stays hidden until a first page comes back empty.
        mLayoutComingSoon.setVisibility(View.GONE);

        // Runs once the recycler view has its layout manager and adapter; from then on, its
        // load-more callback is what calls getVouchers while scrolling.
        setupPagination();

        // A swipe only resets state and clears the list; it issues no request itself.
        mSwipeContainer.setOnRefreshListener(() -> {
            refreshVoucher();
        });
        // Routes row taps to the detail screen, pocket taps to a confirmation that pockets, and
        // purchase taps to a confirmation that opens the cart.
        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgramItem) {
                gotoDetail(browseProgramItem.getProgramID(),
                        browseProgramItem.getMerchantID(),
                        browseProgramItem.getProgramRewardsID(),
                        browseProgramItem.getProgramType(),
                        browseProgramItem.getProgramName(),
                        browseProgramItem.getOriginalPrice(),
                        browseProgramItem.getCurrentPrice(),
                        browseProgramItem.getOutletID(),
                        browseProgramItem.getCurrency(),
                        browseProgramItem.getProgramImageURL(),
                        browseProgramItem.getMerchantName(),
                        browseProgramItem.getCountryIndex());
            }

            @Override
            public void onPoketButtonClick(int position, BrowseProgram browseProgramItem,
                                           BrowseProgramAdapter.ViewHolder holder) {
                showAlert(browseProgramItem, holder);
            }

            @Override
            public void onPurchaseButtonClick(int position, BrowseProgram browseProgramItem) {
                showPurchaseAlert(browseProgramItem);
            }

            // Taps on an already pocketed item do nothing.
            @Override
            public void onPoketedtButtonClick(int position, BrowseProgram browseProgramItem,
                                              BrowseProgramAdapter.ViewHolder holder) {

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is no longer reachable after detach, so later callbacks must not use it.
        browseVoucherListener = null;
    }

    @Override
    public void onDestroy() {
        // Detaches the pagination helper from the recycler view before the fragment goes away.
        if (paginate != null) {
            paginate.unbind();
        }
        // Unregisters the listener getLocation registered; context is null when no view was ever
        // created, and then there is nothing to remove.
        if (locationListener != null && context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the detail screen closing with RESULT_OK; the cart screen is started
        // without a result and never arrives here.
        if (requestCode == REQUEST_CODE_VOUCHER && resultCode == Activity.RESULT_OK)
            browseVoucherListener.onSuccess();
    }

    private void setupPagination() {
        // The lambda reads the pageNo field each time it fires, so every load asks for the page
        // after the last non-empty one.
        paginate = new PaginateBuilder()
                .with(mRecyclerView)
                .setOnLoadMoreListener(() -> getVouchers(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    /**
     * setNoMoreItems(false) re-enables loading that an earlier empty page switched off; clearing
     * the list then leaves it empty for the next load.
     */
    private void refreshVoucher() {
        pageNo = 1;
        paginate.setNoMoreItems(false);
        browsePrograms.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The pageNo parameter shadows the field: the request uses the parameter, while onSuccess
     * advances the field through BrowseVoucherFragment.this.
     */
    private void getVouchers(int pageNo) {
        mLayoutComingSoon.setVisibility(View.GONE);
        // check internet connectivity
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            // Offline: stops the spinner and the loading row without sending a request, so pageNo
            // stays as it was and the same page is asked for next time.
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
        } else {
            // getLocation may overwrite CommonUtil's coordinates from the last known fix before
            // they are read here; otherwise the previously stored values are sent.
            getLocation();
            double locallatitude = CommonUtil.locallatitude;
            double locallongitude = CommonUtil.locallongitude;

            // Sends the shared country index, the coordinates, the requested page and the keyword
            // along with fixed type arguments.
            BrowseTask browseTask = new BrowseTask(CommonUtil.COUNTRY_INDEX,
                    locallatitude,
                    locallongitude,
                    2,
                    0, // programOfferType
                    0, // programRewardType
                    1,
                    pageNo, // page no
                    keyword,
                    new BrowseTask.Callback() {
                        @Override
                        public void onSuccess(List<BrowseProgram> response) {
                            mSwipeContainer.setRefreshing(false);
                            paginate.showLoading(false);
                            // Example: page 1 returns 10 items, so they are appended and pageNo
                            // becomes 2. Page 2 then returns none, so loading stops and the
                            // coming-soon layout stays hidden because pageNo is not 1.
                            if (response.size() > 0) {
                                adapter.addAll(response);
                                mLayoutComingSoon.setVisibility(View.GONE);
                                BrowseVoucherFragment.this.pageNo++;
                            } else {
                                if (BrowseVoucherFragment.this.pageNo == 1)
                                    mLayoutComingSoon.setVisibility(View.VISIBLE);
                                paginate.setNoMoreItems(true);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            Timber.d("on error: %s", message);
                            mSwipeContainer.setRefreshing(false);
                            paginate.showLoading(false);
                        }
                    });
            browseTask.execute("https://rewards.example/app/newapi/CMAlistOutletProgramsCmd");
        }
    }

    /**
     * Reads the device position from the network provider into CommonUtil.locallatitude and
     * locallongitude; callers read those fields straight after this returns.
     */
    private void getLocation() {
        // Get the location manager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A location is read only when the network provider is enabled. Otherwise the stored
        // coordinates stay as they are.
        if (isNetworkEnabled) {

            // One listener is reused across loads, so later calls do not register extra listeners
            // and onDestroy has a single one to remove.
            if (locationListener == null)
                locationListener = new MyLocationListener();

            // Without fine or coarse location permission it returns before reading, and the stored
            // coordinates stay as they were.
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Asks for updates at most every 60000 ms (1000 * 60) or 1000 m. The listener ignores
            // them, so the coordinates change only through getLastKnownLocation below.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 1000, locationListener);

            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // With no last known fix the previous coordinates are kept.
                if (location != null) {
                    CommonUtil.locallatitude = location.getLatitude();
                    CommonUtil.locallongitude = location.getLongitude();
                }
            }
        }
    }

    /**
     * Every callback is empty; the listener only gives requestLocationUpdates and removeUpdates an
     * object to hold.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * The given text is only logged. The request uses the keyword read from the arguments and the
     * current pageNo, and its results are appended to whatever the list already shows.
     */
    public void setFilter(String text) {
        Timber.d("Search text: %s", text);
        getVouchers(pageNo);
    }

    /**
     * Opens the detail screen for a result, so its OK outcome reaches onActivityResult.
     * programRewardsID travels under the "welcome_birthday_ids" key, and pageFrom marks this
     * screen as the caller.
     */
    private void gotoDetail(String programID, String merchantID, String programRewardsID,
                            int programType, String programName, String originalPrice,
                            String currentPrice, String outletID, String currency,
                            String programImageURL, String merchantName, String countryIndex) {
        Intent intent = new Intent(getActivity(), BrowseProgramDetailsActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", programRewardsID);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", currentPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletID);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("programImageURL", programImageURL);
        intent.putExtra("countryIndex", countryIndex);
        intent.putExtra("pageFrom", "BrowseVoucher");
        startActivityForResult(intent, REQUEST_CODE_VOUCHER);
    }

    // Buy Now
    private void gotoPurchase(String programID, String merchantID, String programRewardsID,
                              int programType, String programName, String originalPrice,
                              String currentPrice, String outletID, String merchantName,
                              String currency, String programImageURL) {
        // Started with plain startActivity, so the cart screen's outcome never comes back to this
        // fragment.
        Intent intent = new Intent(getActivity(), BrowseCartActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", programRewardsID);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", currentPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletID);
        intent.putExtra("programImageURL", programImageURL);
        startActivity(intent);
    }

    /**
     * Asks the user to confirm pocketing the item and, on accept, picks the wallet tab to show and
     * calls poketIt.
     */
    private void showAlert(BrowseProgram browseProgramItem,
                           BrowseProgramAdapter.ViewHolder holder) {
        Timber.d("Program Voucher details -> country index: %d, program id: %s, type: %s, outlet id: %s",
                CommonUtil.COUNTRY_INDEX, browseProgramItem.getProgramID(),
                browseProgramItem.getProgramType(),
                browseProgramItem.getOutletID());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.accept_message, browseProgramItem.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    // program type 3 opens wallet tab 2, every other type opens tab 1
                    if (browseProgramItem.getProgramType() == 3)
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    else
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    // Pocketing happens only when the item's country index is non-empty. The tab
                    // choice above is still stored when it is skipped, and a non-numeric index
                    // makes Integer.parseInt throw NumberFormatException.
                    if (!StringUtil.checkEmptyNullNone(browseProgramItem.getCountryIndex()))
                        poketIt(Integer.parseInt(browseProgramItem.getCountryIndex()),
                                browseProgramItem.getProgramID(), browseProgramItem.getProgramType(),
                                browseProgramItem.getOutletID());
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDailog = builder.create();
        alertDailog.show();
        // The message and button views exist only after show(), so they are looked up afterwards
        // to set the font.
        TextView messageText = (TextView) alertDailog.findViewById(android.R.id.message);
        Button text1 = (Button) alertDailog.findViewById(android.R.id.button1);
        Button text2 = (Button) alertDailog.findViewById(android.R.id.button2);

        messageText.setTypeface(CommonUtil.FONTREGULAR);
        text1.setTypeface(CommonUtil.FONTREGULAR);
        text2.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Uses the same accept message as the pocket alert, but accepting opens the cart screen
     * instead of calling the server.
     */
    private void showPurchaseAlert(BrowseProgram browseProgramItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.accept_message, browseProgramItem.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    gotoPurchase(browseProgramItem.getProgramID(), browseProgramItem.getMerchantID(),
                    browseProgramItem.getProgramRewardsID(), browseProgramItem.getProgramType(),
                    browseProgramItem.getProgramName(), browseProgramItem.getOriginalPrice(),
                    browseProgramItem.getCurrentPrice(), browseProgramItem.getOutletID(),
                    browseProgramItem.getMerchantName(), browseProgramItem.getCurrency(),
                    browseProgramItem.getProgramImageURL());
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDailog = builder.create();
        alertDailog.show();
        TextView messageText = (TextView) alertDailog.findViewById(android.R.id.message);
        Button text1 = (Button) alertDailog.findViewById(android.R.id.button1);
        Button text2 = (Button) alertDailog.findViewById(android.R.id.button2);

        messageText.setTypeface(CommonUtil.FONTREGULAR);
        text1.setTypeface(CommonUtil.FONTREGULAR);
        text2.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Offline, only a toast is shown. Online, a non-cancellable progress dialog is shown while
     * PoketItAction runs with the item's country index, program ID, type and outlet ID plus fixed
     * values.
     */
    private void poketIt(int countryIndex, String offerID, int programType,
                         String outletID) {
        // check internet connectivity
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();
            new PoketItAction(
                    1, countryIndex, 1, offerID,
                    programType, outletID, 16, "0", false,
                    new PoketItAction.Callback() {
                        @Override
                        public void onSuccess() {
                            Timber.d("Program download successfully");
                            // Each of the three callbacks dismisses the progress dialog first, so
                            // it never outlives the request.
                            cancelProgressDialog();
                            if (browseVoucherListener != null)
                                browseVoucherListener.onSuccess();
                        }

                        @Override
                        public void onShowMessage(String message) {
                            Timber.d("Message: %s", message);
                            cancelProgressDialog();
                            // A server message is shown in an OK-only dialog, not reported to the
                            // host as a success.
                            showAlertWithOk(message);
                        }

                        @Override
                        public void onError(String message) {
                            cancelProgressDialog();
                            showShortToast(message);
                        }
                    });
        } else
            // internet connection doesn't exist
            showShortToast(getString(R.string.no_internet_connection));
    }

    /**
     * Used for pocketing errors and the offline notice.
     */
    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the font after show() for the same reason as in showAlert.
     */
    private void showAlertWithOk(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDailog = builder.create();
        alertDailog.show();
        TextView messageText = (TextView) alertDailog.findViewById(android.R.id.message);
        Button ok = (Button) alertDailog.findViewById(android.R.id.button1);

        messageText.setTypeface(CommonUtil.FONTREGULAR);
        ok.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * setCancelable(false) keeps the dialog up until a PoketItAction callback dismisses it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // Skips dismissal when the fragment has lost its activity or no dialog was ever shown.
        if (getActivity() != null && progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Implemented by the host activity to learn that pocketing succeeded or that the detail screen
     * returned OK.
     */
    public interface BrowseVoucherListener {
        void onSuccess();
    }
}

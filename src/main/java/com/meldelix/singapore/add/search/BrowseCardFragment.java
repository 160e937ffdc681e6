/*
 * Shows a searchable, page-by-page list of programs loaded from a remote endpoint, using the
 * keyword and the location stored in CommonUtil. The pagination library's load-more listener calls
 * getBrowsePrograms with the current pageNo. A non-empty page is appended and advances pageNo,
 * while refreshCard and setFilter reset the page and the list. A poket tap saves the chosen
 * program and row, asks for confirmation, then runs an OTP verification request. Its reply leads
 * to an age-limit alert, the OTP screen, or a direct poket request. Location fixes are written to
 * static CommonUtil fields that the next fetch reads.
 */
package com.meldelix.singapore.add.search;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import com.meldelix.singapore.add.OtpVerficationActivity;
import com.meldelix.singapore.browse.BrowseCartActivity;
import com.meldelix.singapore.browse.BrowseProgramAdapter;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.task.BrowseTask;
import com.meldelix.singapore.utilities.task.OtpVerificationTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

/**
 * Implements LocationListener so the same instance can be registered in getLocation and
 * unregistered in onDestroy.
 */
public class BrowseCardFragment extends Fragment implements LocationListener {

    /**
     * Argument key for the search keyword passed through newInstance.
     */
    private static final String BUNDLE_QUERY = "bundle_query";
    /**
     * Keyword sent with every fetch; it stays empty when the argument is absent and is replaced by
     * setFilter.
     */
    private String keyword = "";
    /**
     * Next page to request: it starts at 1, grows by one only after a non-empty page, and goes
     * back to 1 in refreshCard.
     */
    private int pageNo = 1;

    private Context context;
    private LinearLayout mLayoutComingSoon;
    private RecyclerView mRecyclerView;
    private BrowseProgramAdapter adapter;
    private SwipeRefreshLayout mSwipeContainer;

    private TextView headrTxtEmpty, descTxtEmpty;
    private RelativeLayout mainLayout;
    private BrowseCardListener browseCardListener;
    private Paginate paginate;
    private ProgressDialog progressDialog;

    /**
     * Set by the poket button handlers before the confirm dialog opens; getOtp later reads
     * selectedProgram, so it must be set before the OTP screen starts.
     */
    private BrowseProgramAdapter.ViewHolder selectedViewHolder;
    private BrowseProgram selectedProgram;
    /**
     * Both request codes are handled the same way in onActivityResult: an OK result calls the
     * listener's onSuccess.
     */
    private static final int REQUEST_CODE_CARD_OTP = 2;
    private static final int REQUEST_CODE_CARD = 1;
    private static final int REQUEST_CODE_LOCATION = 2000;

    private ArrayList<BrowseProgram> browsePrograms;
    /**
     * These three are filled from entries 3 to 5 of the OTP verification reply just before getOtp
     * puts them into the intent.
     */
    private String OtpVerificationCode = "";
    private String transactionId = "";
    private String consumerMblNo = "";

    /**
     * Implemented by the host activity: onSuccess runs after a poket succeeds or a child screen
     * returns OK, and setMerchantName receives the first program's merchant of each non-empty
     * page.
     */
    public interface BrowseCardListener {
        void onSuccess();

        void setMerchantName(String merchantName);
    }

    /**
     * Stores the query in the arguments bundle, where onCreate reads it back.
     */
    public static BrowseCardFragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_QUERY, query);
        BrowseCardFragment fragment = new BrowseCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is set only when the host implements the interface; otherwise it stays
        // null.
        if (context instanceof BrowseCardListener) {
            browseCardListener = (BrowseCardListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // A missing query leaves keyword at its empty default.
        if (getArguments().getString(BUNDLE_QUERY) != null) {
            keyword = getArguments().getString(BUNDLE_QUERY);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_card, container, false);

        // Saved for the location lookups in getLocation and onDestroy.
        context = view.getContext();
        mLayoutComingSoon = (LinearLayout) view.findViewById(R.id.layoutComingSoonCard);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerLayoutBrowseCard);
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerBrowseCard);


        headrTxtEmpty = (TextView) view.findViewById(R.id.headrTxtEmpty);
        descTxtEmpty = (TextView) view.findViewById(R.id.descTxtEmpty);
        mainLayout = (RelativeLayout) view.findViewById(R.id.contentlayout);


        headrTxtEmpty.setTypeface(CommonUtil.FONTSEMIBOLD);
        descTxtEmpty.setTypeface(CommonUtil.FONTREGULAR);

        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT);
        TypefaceUtility.SetTypefaceOfView(mainLayout, medium);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));

        // The adapter starts on this empty list; refreshCard clears the same list and notifies the
        // adapter.
        browsePrograms = new ArrayList<>();
        adapter = new BrowseProgramAdapter(context, browsePrograms);
        mRecyclerView.setAdapter(adapter);

        mLayoutComingSoon.setVisibility(View.GONE);

        // No fetch is started directly here; pages are requested through the load-more listener
        // that this sets up.
        setupPagination();

        // Pull-to-refresh clears the list and re-enables pagination, which then reloads from page
        // 1.
        mSwipeContainer.setOnRefreshListener(() -> refreshCard());

        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                gotoDetail(browseProgram.getProgramID(), browseProgram.getMerchantID(),
                        browseProgram.getProgramRewardsID(), browseProgram.getProgramType(),
                        browseProgram.getProgramName(), browseProgram.getOriginalPrice(),
                        browseProgram.getCurrentPrice(), browseProgram.getOutletID(),
                        browseProgram.getCurrency(), browseProgram.getProgramImageURL(), browseProgram.getMerchantName(), browseProgram.getCountryIndex());
            }

            @Override
            public void onPoketButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {
                selectedProgram = browseProgram;
                selectedViewHolder = holder;
                showAlert(selectedProgram, selectedViewHolder);

            }

            @Override
            public void onPoketedtButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {
                selectedProgram = browseProgram;
                selectedViewHolder = holder;
                showAlert(selectedProgram, selectedViewHolder);
            }

            @Override
            public void onPurchaseButtonClick(int position, BrowseProgram browseProgram) {
                showPurchaseAlert(browseProgram);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        browseCardListener = null;

    }

    @Override
    public void onDestroy() {
        // Unbinds the pagination and removes location updates so that neither calls back into this
        // fragment after it is destroyed.
        if (paginate != null){
            paginate.unbind();
        }
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request is handled: if the user denied it and a rationale may still be
        // shown, an indefinite snackbar offers to ask again. A permanent denial does nothing.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Snackbar.make(mRecyclerView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.text_ok, view -> requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION))
                                .show();
                    }
                }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CARD && resultCode == Activity.RESULT_OK) {
            browseCardListener.onSuccess();

        } else if (requestCode == REQUEST_CODE_CARD_OTP && resultCode == Activity.RESULT_OK) {
            browseCardListener.onSuccess();
        }
    }

    /**
     * Resets the paging state without fetching itself; setNoMoreItems(false) lets the pagination
     * fire its load-more listener again, and that fetch uses pageNo 1.
     */
    private void refreshCard() {
        pageNo = 1;
        browsePrograms.clear();
        adapter.notifyDataSetChanged();
        paginate.setNoMoreItems(false);
    }

    private void setupPagination() {
        // The lambda reads the pageNo field at the moment of each load, so it always asks for the
        // page after the last non-empty one.
        paginate = new PaginateBuilder().with(mRecyclerView)
                .setOnLoadMoreListener(() -> getBrowsePrograms(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The dialog is dismissed only while the fragment is still attached to an activity.
     */
    private void cancelProgressDialog() {
        if (getActivity() != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The pageNo parameter hides the field, so the callbacks below reach the field through
     * BrowseCardFragment.this.
     */
    private void getBrowsePrograms(int pageNo) {
        mLayoutComingSoon.setVisibility(View.GONE);
        // With no network, the spinners stop and pageNo stays the same, so the next load-more asks
        // for the same page again.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
            return;
        }

        // getLocation may refresh the CommonUtil coordinates from the last known network fix; if
        // permission is missing or the provider is off, the previously stored values are sent.
        getLocation();
        double latitude = CommonUtil.locallatitude;
        double longitude = CommonUtil.locallongitude;

        BrowseTask browseTask = new BrowseTask(CommonUtil.COUNTRY_INDEX, latitude, longitude, 1,
                0, 0, 1, pageNo, keyword, new BrowseTask.Callback() {
            @Override
            public void onSuccess(List<BrowseProgram> programs) {
                mSwipeContainer.setRefreshing(false);
                paginate.showLoading(false);
                // For example, page 1 returns 10 programs: they are appended and pageNo becomes 2.
                // If page 2 then returns none, no more items are loaded, and the coming-soon
                // layout stays hidden because pageNo is not 1.
                if (programs.size() > 0) {
                    if (browseCardListener != null) {
                        browseCardListener.setMerchantName(programs.get(0).getMerchantName());
                    }
                    adapter.addAll(programs);

                    mLayoutComingSoon.setVisibility(View.GONE);
                    BrowseCardFragment.this.pageNo++;
                } else {
                    // The coming-soon layout is shown only when the very first page is empty,
                    // meaning nothing matched at all.
                    if (BrowseCardFragment.this.pageNo == 1)
                        mLayoutComingSoon.setVisibility(View.VISIBLE);
                    paginate.setNoMoreItems(true);
                }

            }

            @Override
            public void onError(String error) {
                // Errors only stop the spinners; pageNo is unchanged and no message is shown.
                Timber.d("on error: %s", error);
                mSwipeContainer.setRefreshing(false);
                paginate.showLoading(false);
            }
        });

        browseTask.execute("https://loyalty.example/app/newapi/CMAlistOutletProgramsCmd");
    }

    /**
     * Uses only the network provider, and only when that provider is enabled; otherwise nothing
     * happens and the stored coordinates stay as they are.
     */
    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = false;
        if (locationManager != null) {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (isNetworkEnabled) {
            // Without fine-location permission, the code asks for it (through a rationale snackbar
            // when needed) and skips the location update for this call.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Snackbar.make(mRecyclerView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.text_ok, view -> requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION))
                            .show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
                }
            } else {

                // Registers for updates at most every 60000 ms or 1000 m, then reads the last
                // known fix right away so this fetch can use it.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1000, this);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    CommonUtil.locallatitude = location.getLatitude();
                    CommonUtil.locallongitude = location.getLongitude();
                }
            }
        }
    }

    /**
     * Later fixes overwrite the shared static coordinates, which the next getBrowsePrograms call
     * reads.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            CommonUtil.locallatitude = location.getLatitude();
            CommonUtil.locallongitude = location.getLongitude();
        }
    }

    /**
     * Required by LocationListener; provider status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Public entry point for a new search: it stores the keyword and resets the list, so the next
     * load starts at page 1 with this keyword.
     */
    public void setFilter(String keyword) {
        Timber.d("Search text: %s", keyword);
        this.keyword = keyword;
        refreshCard();
    }

    /**
     * Started for a result under REQUEST_CODE_CARD, so an OK result from the details screen
     * reaches the listener's onSuccess. The rewards ID goes in under the welcome_birthday_ids key.
     */
    private void gotoDetail(String programID, String merchantID, String welcome_birthdayIDs, int programType,
                            String programName, String originalPrice, String currentPrice, String outletID, String currency, String programImageURL, String merchantName, String countryIndex) {

        Intent intent = new Intent(getActivity(), BrowseProgramDetailsActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", welcome_birthdayIDs);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", currentPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletID);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("programImageURL", programImageURL);

        intent.putExtra("countryIndex", countryIndex);
        // Tells the details screen which list opened it.
        intent.putExtra("pageFrom", "BrowseCard");

        startActivityForResult(intent, REQUEST_CODE_CARD);
    }

    /**
     * Started without a result code, and unlike gotoDetail it sends no countryIndex or pageFrom.
     */
    private void gotoPurchase(String programID, String merchantID, String welcome_birthdayIDs, int programType,
                              String programName, String originalPrice, String currentPrice, String outletID, String merchantName, String currency, String programImageURL) {

        Intent intent = new Intent(getActivity(), BrowseCartActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", welcome_birthdayIDs);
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
     * Accepting sets the wallet tab to 2 for program type 3 and to 1 for any other type, then
     * starts OTP verification for this program and row.
     */
    private void showAlert(BrowseProgram program, BrowseProgramAdapter.ViewHolder browseProgramViewHolder) {

        Timber.d("Program Card details -> country index: %d, program id: %s, type: %s, outlet id: %s",
                CommonUtil.COUNTRY_INDEX, program.getProgramID(), program.getProgramType(), program.getOutletID());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.accept_message, program.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    if (program.getProgramType() == 3) {
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    } else {
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }
                    verfiyOTP(program.getProgramID(), program, browseProgramViewHolder);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The message and button views are looked up only after show(), once the dialog has built
        // them, so that the typefaces can be applied.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button b1 = (Button) dialog.findViewById(android.R.id.button1);
        Button b2 = (Button) dialog.findViewById(android.R.id.button2);

        textView.setTypeface(CommonUtil.FONTREGULAR);
        b1.setTypeface(CommonUtil.FONTREGULAR);
        b2.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Uses the same confirmation text as the poket dialog; accepting opens the cart screen with
     * the program's details.
     */
    private void showPurchaseAlert(BrowseProgram program) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.accept_message, program.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    gotoPurchase(program.getProgramID(), program.getMerchantID(), program.getProgramRewardsID(), program.getProgramType(),
                            program.getProgramName(), program.getOriginalPrice(), program.getCurrentPrice(), program.getOutletID(), program.getMerchantName(), program.getCurrency(), program.getProgramImageURL());

                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button b1 = (Button) dialog.findViewById(android.R.id.button1);
        Button b2 = (Button) dialog.findViewById(android.R.id.button2);

        textView.setTypeface(CommonUtil.FONTREGULAR);
        b1.setTypeface(CommonUtil.FONTREGULAR);
        b2.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Offline, only a toast is shown. Online, a progress dialog opens, and each callback closes
     * it.
     */
    private void clickPoketIt(int countryIndex, String programID, int type, String outletID, BrowseProgramAdapter.ViewHolder browseProgramViewHolder) {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();
            PoketItAction poketItAction = new PoketItAction(1, countryIndex, 1, programID, type,
                    outletID, 16, "0", false, new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Program download successfully");
                    // Only type 1 programs switch their row to the poketed state; other types
                    // still notify the listener.
                    if (type == 1) {
                        adapter.showPoketed(browseProgramViewHolder);
                    }
                    cancelProgressDialog();
                    if (browseCardListener != null) {
                        browseCardListener.onSuccess();
                    }
                }

                @Override
                public void onShowMessage(String message) {
                    Timber.d("Message: %s", message);
                    cancelProgressDialog();
                    showAlertWithOk(message);
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    showShortToast(error);
                }
            });
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plain message dialog with one OK button; the OTP error path and PoketItAction messages use
     * it.
     */
    private void showAlertWithOk(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);

        textView.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);

    }

    /**
     * Used for the age-limit message: a custom centered title is added and the single OK button is
     * centered.
     */
    private void ShowAlert(String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        TextView title = new TextView(getActivity());
        title.setText(getString(R.string.un_success));
        title.setBackgroundColor(Color.WHITE);
        title.setPadding(10, 30, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTypeface(CommonUtil.FONTSEMIBOLD);
        title.setTextSize(17);


        builder.setCustomTitle(title);
        builder.setMessage(Message)
                .setPositiveButton(R.string.text_ok, (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);

        textView.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);

        // The button bar's child at index 1 is hidden and the bar is centered, so the single OK
        // button sits in the middle.
        LinearLayout linearLayout = (LinearLayout) button.getParent();
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View leftSpacer = linearLayout.getChildAt(1);
        leftSpacer.setVisibility(View.GONE);
    }

    /**
     * Must run only after verfiyOTP has stored the OTP code, transaction ID and mobile number, and
     * after selectedProgram has been set by a click.
     */
    private void getOtp() {
        Intent intent = new Intent(getActivity(), OtpVerficationActivity.class);
        intent.putExtra("extra_otp", OtpVerificationCode);
        intent.putExtra("extra_merchant_name", selectedProgram.getMerchantName());
        intent.putExtra("extra_program_id", selectedProgram.getProgramID());
        intent.putExtra("extra_transaction_id", transactionId);
        intent.putExtra("extra_consumer_mbl_no", consumerMblNo);
        intent.putExtra("extra_program_type", selectedProgram.getProgramType());
        intent.putExtra("extra_country_index", selectedProgram.getCountryIndex());
        intent.putExtra("extra_outletid", selectedProgram.getOutletID());

        startActivityForResult(intent, REQUEST_CODE_CARD_OTP);
    }


    /**
     * The reply list is read by position: 0 is the status, 1 the age-limit flag, 2 the age
     * message, and 3 to 5 the OTP code, transaction ID and mobile number.
     */
    private void verfiyOTP(String programId, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder browseProgramViewHolder) {
        showProgressDialog();

        OtpVerificationTask otpVerificationTask = new OtpVerificationTask(programId, new OtpVerificationTask.Callback() {
            @Override
            public void onSuccess(List<String> verfiyOTPList) {
                cancelProgressDialog();
                String verfiyStatus = verfiyOTPList.get(0);
                String ageLimitCheckVerfiy = verfiyOTPList.get(1);
                String ageMesg = verfiyOTPList.get(2);

                // Status "1" with age flag "1" shows the age message; status "1" with any other
                // flag opens the OTP screen. For example, the reply ["1","0",msg,code,tx,mobile]
                // leads to getOtp.
                if (verfiyStatus.equalsIgnoreCase("1")) {
                    if (ageLimitCheckVerfiy.equalsIgnoreCase("1")) {
                        ShowAlert(ageMesg);
                    } else {
                        OtpVerificationCode = verfiyOTPList.get(3);
                        transactionId = verfiyOTPList.get(4);
                        consumerMblNo = verfiyOTPList.get(5);
                        getOtp();
                    }
                } else {
                    // Any other status pokets the program at once, but only when its country index
                    // is present; it must be numeric text, since it is parsed to an int.
                    if (!StringUtil.checkEmptyNullNone(browseProgram.getCountryIndex())) {
                        clickPoketIt(Integer.parseInt(browseProgram.getCountryIndex()), browseProgram.getProgramID(), browseProgram.getProgramType(), browseProgram.getOutletID(), browseProgramViewHolder);
                    }
                }
            }

            @Override
            public void onError(String error) {

                cancelProgressDialog();
                // Any error from the verification request closes the progress dialog and shows a
                // generic retry message.
                showAlertWithOk("Try again, Somthing went wrong");
            }
        });
        otpVerificationTask.execute("https://loyalty.example/app/newapi/CMAOtpVerificationCmdStep1");
    }

    /**
     * Sets the shared CustomModel state to true.
     */
    private void refreshInbox() {
        CustomModel.getInstance().changeState(true);
    }
}

/*
 * Shows a paged, pull-to-refresh list of one merchant's programs and lets the user open, claim or
 * buy them. The merchant is picked by the value after '=' in the URL given to newInstance, which
 * onCreate extracts into data and sends with every page request. The pagination library's
 * load-more callback drives getMerchantCards, which appends results and advances pageNo until a
 * page comes back empty. Claim buttons store the tapped program and run an OTP check whose reply
 * leads to an alert, the OTP screen, or a confirmation dialog that calls poketIt. The host
 * activity, when it implements CardListener, gets the merchant name and success events.
 */
package com.meldelix.singapore.add.merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.CustomLoading;
import com.meldelix.singapore.add.OtpVerficationActivity;
import com.meldelix.singapore.add.search.BrowseProgramDetailsActivity;
import com.meldelix.singapore.browse.BrowseCartActivity;
import com.meldelix.singapore.browse.BrowseProgramAdapter;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.task.MerchantTask;
import com.meldelix.singapore.utilities.task.OtpVerificationTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

public class MerchantCardFragment extends Fragment {

    /**
     * Both request codes get the same handling in onActivityResult: RESULT_OK for either one calls
     * cardListener.onSuccess.
     */
    private static final int REQUEST_CODE_CARD_OTP = 2;
    private static final int REQUEST_CODE_CARD = 3;
    private static final String KEY_BUNDLE_DATA="key_bundle_data";

    private LinearLayout mLayoutComingSoon;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;

    /**
     * Next page to request. It starts at 1, goes up by one after each non-empty page and goes back
     * to 1 in refresh.
     */
    private int pageNo=1;

/**
 * Set in onAttach only when the host context implements CardListener; otherwise it stays null.
 */
private CardListener cardListener;

    /**
     * Merchant key sent to MerchantTask. It stays null when there are no arguments or the URL has
     * no '='.
     */
    private String data = null;
    private BrowseProgramAdapter adapter;

    /**
     * Backing list handed to the adapter. refresh clears this same instance so the adapter and the
     * list stay in step.
     */
    private ArrayList<BrowseProgram> browsePrograms;
    private Paginate paginate;
    private ProgressDialog progressDialog;
    /**
     * The program and row from the latest claim-button tap. The OTP callback and getOtp read them
     * later, and each new tap overwrites them.
     */
    private BrowseProgram selectedProgram;
    private BrowseProgramAdapter.ViewHolder selectedViewHolder;

    /**
     * These three are filled from indexes 3 to 5 of the OTP step-one reply and passed on to the
     * OTP screen.
     */
    private String OtpVerificationCode = "";
    private String transactionId = "";
    private String consumerMblNo = "";

    /**
     * Stores the raw scanned URL in the arguments; the '=' split happens later, in onCreate.
     */
    public static MerchantCardFragment newInstance(String data) {
        Bundle args=new Bundle();
        args.putString(KEY_BUNDLE_DATA,data);

        MerchantCardFragment fragment = new MerchantCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that doesn't implement CardListener still attaches, but it gets no merchant-name
        // or success callbacks.
        if(context instanceof CardListener){
            cardListener=(CardListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            String url= getArguments().getString(KEY_BUNDLE_DATA);
            Timber.d("Full Url: %s",url);
           this.data = splitUrl(url);
           Timber.d("Data: %s", data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_browse_card,container,false);

        mLayoutComingSoon=(LinearLayout)view.findViewById(R.id.layoutComingSoonCard);
        mRecyclerView=(RecyclerView) view.findViewById(R.id.recyclerLayoutBrowseCard);
        mSwipeContainer=(SwipeRefreshLayout) view.findViewById(R.id.swipeContainerBrowseCard);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));

        // A fresh list and adapter are made each time the view is created, so a recreated view
        // starts with an empty list.
        browsePrograms=new ArrayList<>();
        adapter=new BrowseProgramAdapter(getActivity(),browsePrograms);

        mRecyclerView.setAdapter(adapter);

        mLayoutComingSoon.setVisibility(View.GONE);

        // getMerchantCards is called only from this pagination's load-more listener; no separate
        // first fetch is made here.
        setupPagination();

        // The refresh spinner is turned off later, in the getMerchantCards callbacks, not in
        // refresh itself.
        mSwipeContainer.setOnRefreshListener(() -> refresh());

        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                gotoDetail(
                        browseProgram.getProgramID(),
                        browseProgram.getMerchantID(),
                        browseProgram.getProgramRewardsID(),
                        browseProgram.getProgramType(),
                        browseProgram.getProgramName(),
                        browseProgram.getOriginalPrice(),
                        browseProgram.getCurrentPrice(),
                        browseProgram.getOutletID(),
                        browseProgram.getCurrency(),
                        browseProgram.getProgramImageURL(),
                        browseProgram.getMerchantName(),
                        browseProgram.getCountryIndex()
                );
            }

            @Override
            public void onPoketButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder viewHolder) {
                // Stored before the OTP request because its callback runs later and needs the
                // program and row.
                selectedProgram = browseProgram;
                selectedViewHolder = viewHolder;
                verfiyOTP(browseProgram.getProgramID());
            }

            @Override
            public void onPoketedtButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder viewHolder) {
                selectedProgram = browseProgram;
                selectedViewHolder = viewHolder;
                // Both the poket and poketed buttons follow the same OTP path.
                verfiyOTP(browseProgram.getProgramID());
            }

            @Override
            public void onPurchaseButtonClick(int position, BrowseProgram browseProgram) {
                showPurchaseAlert(browseProgram);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches the pagination listener from the RecyclerView before the fragment goes away.
        if (paginate!=null){
            paginate.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CARD && resultCode == Activity.RESULT_OK) {
            cardListener.onSuccess();
        } else if (requestCode == REQUEST_CODE_CARD_OTP && resultCode == Activity.RESULT_OK) {
            cardListener.onSuccess();
        }
    }

    private void setupPagination() {
        // The lambda reads the pageNo field at call time, so each load asks for the current next
        // page.
        paginate = new PaginateBuilder()
                .with(mRecyclerView)
                .setOnLoadMoreListener(() -> getMerchantCards(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    /**
     * Resets to page 1, empties the list and clears the no-more flag so pagination can load again;
     * it does not fetch anything itself.
     */
    private void refresh() {
        pageNo=1;
        browsePrograms.clear();
        adapter.notifyDataSetChanged();
        paginate.setNoMoreItems(false);
    }

    /**
     * Extracts the value following '=' from the scanned URL.
     * @param fullURL the scanned URL
     * @return the extracted value, or null if the URL has no '='
     */
    private String splitUrl(String fullURL) {
        String data = null;
        if (fullURL != null && fullURL.contains("=")) {
            // The limit of -1 keeps trailing empty pieces, so "a=" gives "" and not an exception;
            // "a=b=c" gives "b", only the text between the first and second '='.
            data = fullURL.split("=", -1)[1];
        }
        return data;
    }

    private void getMerchantCards(int pageNo) {
        mLayoutComingSoon.setVisibility(View.GONE);
        // When offline, the loading indicators are stopped and pageNo is left as it is, so the
        // next load retries the same page.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
        } else {
            // The coordinates are read from CommonUtil's static fields at request time.
            double CURRENTLOCALLATTITUDE = CommonUtil.locallatitude;
            double CURRENTLOCALLONGTITUDE = CommonUtil.locallongitude;
            String url = "https://service.example/app/newapi/CMAlistOutletProgramsCmd";
            // The literal 1, the qr_token string resource, data and the requested page are passed
            // straight to MerchantTask.
            new MerchantTask(CURRENTLOCALLATTITUDE,
                    CURRENTLOCALLONGTITUDE,
                    1, getString(R.string.qr_token),
                    data,
                    pageNo, new MerchantTask.Callback() {
                @Override
                public void onSuccess(List<BrowseProgram> merchantCardList) {
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);

                    // For a non-empty page, the merchant name comes from the first item, and the
                    // items are appended before pageNo moves on.
                    if (merchantCardList.size() > 0) {

                        cardListener.setMerchantName(merchantCardList.get(0).getMerchantName());

                        adapter.addAll(merchantCardList);

                        mLayoutComingSoon.setVisibility(View.GONE);
                        // The qualified name is needed because the pageNo parameter hides the
                        // field.
                        MerchantCardFragment.this.pageNo++;
                    } else {
                        // Example: page 1 returns 10 items, so pageNo becomes 2; page 2 returns
                        // none, so loading stops and the coming-soon layout stays hidden. An empty
                        // first page shows it.
                        if (MerchantCardFragment.this.pageNo==1){
                            mLayoutComingSoon.setVisibility(View.VISIBLE);
                        }
                        paginate.setNoMoreItems(true);
                    }
                }

                @Override
                public void onError(String message) {
                    // On error, pageNo and the no-more flag are left as they are, so a later load
                    // retries the same page.
                    Timber.d("on error: %s", message);
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                }
            }).execute(url);
        }
    }

    /**
     * The rewards ID travels under the key "welcome_birthday_ids", and pageFrom marks the caller.
     * The result comes back to onActivityResult as REQUEST_CODE_CARD.
     */
    private void gotoDetail(
            String programID,
            String merchantID,
            String programRewardsID,
            int programType,
            String programName,
            String originalPrice,
            String offerPrice,
            String outletId,
            String currency,
            String programImageURL,
            String merchantName,
            String countryIndex) {
        Intent intent = new Intent(getActivity(), BrowseProgramDetailsActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", programRewardsID);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", offerPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletId);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("programImageURL", programImageURL);
        intent.putExtra("countryIndex", countryIndex);
        intent.putExtra("pageFrom", "merchantCard");
        startActivityForResult(intent, REQUEST_CODE_CARD);
    }

    /**
     * Started without a request code, so returning from the cart doesn't go through
     * onActivityResult.
     */
    private void gotoPurchase(String programID, String merchantID, String programRewardsID,
                              int programType, String programName, String originalPrice,
                              String offerPrice, String outletId, String merchantName, String currency, String programImageURL) {
        Intent intent = new Intent(getActivity(), BrowseCartActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", programRewardsID);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", offerPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletId);
        intent.putExtra("programImageURL", programImageURL);
        startActivity(intent);
    }

    /**
     * Confirmation dialog for claiming a program. Accept sets CommonUtil.SHOWWALLETTABMAIN to 2
     * for type 3 and to 1 otherwise, and marks the row as poketed only for type 1. Example: type 1
     * with country index "2" marks the row, sets the tab to 1 and calls poketIt(2, ...). A country
     * index that checkEmptyNullNone treats as empty skips poketIt.
     */
    private void showAlert(BrowseProgram program, BrowseProgramAdapter.ViewHolder viewHolder) {
        Timber.d("Program type: %s", program.getProgramType());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.accept_message, program.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    if (program.getProgramType() == 3) {
                        CommonUtil.SHOWWALLETTABMAIN=2;
                    } else {
                        if (program.getProgramType() == 1) {
                            adapter.showPoketed(viewHolder);
                        }
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }
                    if (!StringUtil.checkEmptyNullNone(program.getCountryIndex())) {
                        poketIt(Integer.parseInt(program.getCountryIndex()), program.getProgramID(),
                                program.getProgramType(), program.getOutletID());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Looked up after show(), once the dialog's views exist, so the font can be set on the
        // message and positive button.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        button1.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Uses the same accept_message text as the claim dialog, but accepting opens the cart instead
     * of claiming.
     */
    private void showPurchaseAlert(BrowseProgram program) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.accept_message, program.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    // The argument order follows gotoPurchase's signature, where merchantName
                    // comes before currency.
                    gotoPurchase(program.getProgramID(), program.getMerchantID(),
                            program.getProgramRewardsID(), program.getProgramType(),
                            program.getProgramName(), program.getOriginalPrice(),
                            program.getCurrentPrice(), program.getOutletID(),
                            program.getMerchantName(), program.getCurrency(),
                            program.getProgramImageURL());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.create().show();
    }

    /**
     * Checks connectivity through ConnectionUtil and shows a blocking progress dialog. The literal
     * arguments 1, 1, 16, "0" and false go to PoketItAction as they are. Each callback closes the
     * dialog first: success notifies cardListener, a server message gets an OK alert, and an error
     * gets a toast.
     */
    private void poketIt(int countryIndex, String programID, int offerType, String outletID) {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();
            PoketItAction action = new PoketItAction(1, countryIndex, 1, programID, offerType, outletID, 16, "0", false, new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Program download successfully");
                    cancelProgressDialog();
                    cardListener.onSuccess();
                }

                @Override
                public void onShowMessage(String message) {
                    Timber.d("Message: %s", message);
                    cancelProgressDialog();
                    showAlertWithOk(message);
                }

                @Override
                public void onError(String message) {
                    cancelProgressDialog();
                    showShortToast(message);
                }
            });
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showAlertWithOk(String message) {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(getActivity());
        builderAlert.setMessage(message).setPositiveButton(R.string.ok, (dialog1, arg1) -> dialog1.dismiss());
        builderAlert.create().show();
    }

    /**
     * A new dialog replaces the field on each call, and it can't be cancelled by the user, so
     * every path must end in cancelProgressDialog.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Skips the dismiss when the fragment is no longer attached to an activity.
     */
    private void cancelProgressDialog() {
        if (getActivity() != null && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Alert for status type 1 from the OTP check. It has a custom un_success title, and after
     * show() it restyles the message and the OK button.
     */
    private void ShowAlert(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        final TextView titleTV = new TextView(getActivity());

        titleTV.setText(getString(R.string.un_success));
        titleTV.setBackgroundColor(Color.WHITE);
        titleTV.setPadding(10, 30, 10, 10);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setTextColor(Color.BLACK);
        titleTV.setTypeface(CommonUtil.FONTSEMIBOLD);
        titleTV.setTextSize(17.0f);

        builder.setCustomTitle(titleTV);
        builder.setMessage(msg).setPositiveButton(R.string.text_ok, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();

        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        Button button1 = (Button) alert.findViewById(android.R.id.button1);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        button1.setTypeface(CommonUtil.FONTREGULAR);
        // Centers the single OK button by centering its parent bar and hiding the bar's child at
        // index 1, which depends on the platform dialog's button-bar layout.
        LinearLayout linear = (LinearLayout) button1.getParent();
        linear.setGravity(Gravity.CENTER_HORIZONTAL);
        View leftSpacer = linear.getChildAt(1);
        leftSpacer.setVisibility(View.GONE);

    }

    /**
     * Needs selectedProgram and the three OTP fields to be set first, as verfiyOTP does just
     * before calling this. The result returns as REQUEST_CODE_CARD_OTP.
     */
    private void getOtp() {
        Intent i = new Intent(getActivity(), OtpVerficationActivity.class);
        i.putExtra("extra_otp", OtpVerificationCode);
        i.putExtra("extra_merchant_name", selectedProgram.getMerchantName());
        i.putExtra("extra_program_id", selectedProgram.getProgramID());
        i.putExtra("extra_transaction_id", transactionId);
        i.putExtra("extra_consumer_mbl_no", consumerMblNo);
        i.putExtra("extra_program_type", selectedProgram.getProgramType());
        i.putExtra("extra_country_index", selectedProgram.getCountryIndex());
        i.putExtra("extra_outletid", selectedProgram.getOutletID());
        startActivityForResult(i, REQUEST_CODE_CARD_OTP);
    }

    /**
     * Branches on the reply list. Example: ["1","1",msg] shows ShowAlert(msg);
     * ["1","0",msg,otp,tx,mobile] stores the last three and opens the OTP screen; a first entry
     * other than "1" goes straight to the claim confirmation for the selected program.
     */
    private void verfiyOTP(String programId) {
        showProgressDialog();
        OtpVerificationTask task = new OtpVerificationTask(programId, new OtpVerificationTask.Callback() {
            @Override
            public void onSuccess(List<String> resultSet) {
                cancelProgressDialog();
                String statuscode = resultSet.get(0); //status code
                String statusType = resultSet.get(1); //1-alert message
                String statusmsg = resultSet.get(2); //status message

                //status code is 1
                if (statuscode.equalsIgnoreCase("1")) {
                    //status type is 1- display alert message, otherwise open otp screen
                    if (statusType.equalsIgnoreCase("1")) {
                        ShowAlert(statusmsg);
                    } else {
                        // Saved in fields because getOtp reads them, not parameters.
                        OtpVerificationCode = resultSet.get(3); //otp code
                        transactionId = resultSet.get(4); //transactionId
                        consumerMblNo = resultSet.get(5); //consumer mobile number
                        getOtp();
                    }
                } else {
                    showAlert(selectedProgram, selectedViewHolder);
                }
            }

            @Override
            public void onError(String message) {
                cancelProgressDialog();
                // Any failure gets the same fixed message, and the selected program is left for
                // the next tap to replace.
                showAlertWithOk("Try again, Somthing went wrong");
            }
        });
        task.execute("https://service.example/app/newapi/CMAOtpVerificationCmdStep1");
    }

    /**
     * Callbacks for the host activity. setMerchantName is called for each non-empty page, using
     * its first item. onSuccess is called on an OK result from the details or OTP screen, and on a
     * successful poket.
     */
    interface CardListener{
        void setMerchantName(String merchantName);
        void onSuccess();
    }

}

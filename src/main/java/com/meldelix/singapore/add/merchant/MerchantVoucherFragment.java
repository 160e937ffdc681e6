/*
 * Loads a merchant's programs from a server page by page into a list, and lets the user open one,
 * accept ("poket") it or buy it. The URL passed to newInstance is cut down by splitUrl to a single
 * value, which every page request then sends. The pagination load-more callback calls
 * getMerchantCards with pageNo, and pageNo moves forward only when a page comes back non-empty.
 * Swipe-to-refresh resets the page counter and the list so loading starts again from page 1. The
 * host activity hears through MerchantVoucherListener when accepting a program succeeds, and when
 * the detail screen returns RESULT_OK.
 */
package com.meldelix.singapore.add.merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.CustomLoading;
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

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

/**
 * Fragment arguments hold the source URL, and the host activity may implement
 * MerchantVoucherListener to be told of successful accepts.
 */
public class MerchantVoucherFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the URL and onCreate reads it back.
     */
    private static final String KEY_BUNDLE_DATA = "key_bundle_data";
    /**
     * Request code for the detail screen, so onActivityResult reacts only to that screen's result.
     */
    private static final int REQUEST_CODE_VOUCHER = 4;

    /**
     * Next page to ask the server for. It starts at 1, rises only after a non-empty page, and
     * refresh sets it back to 1.
     */
    private int pageNo = 1;

    /**
     * Value cut from the URL argument by splitUrl. It stays null when there are no arguments or
     * the URL has no '='.
     */
    private String data = null;

    private BrowseProgramAdapter adapter;
    /**
     * List handed to the adapter. Refresh clears it and then notifies the adapter.
     */
    private ArrayList<BrowseProgram> browsePrograms;

    private SwipeRefreshLayout mSwipeContainer;

    private RecyclerView mRecyclerView;

    private LinearLayout mLayoutComingSoon;

    private Paginate paginate;
    /**
     * Set in onAttach only when the host context implements the interface, otherwise it stays
     * null.
     */
    private MerchantVoucherFragment.MerchantVoucherListener merchantVoucherListener;

    /**
     * Replaced with a new dialog each time showProgressDialog runs.
     */
    private ProgressDialog progressDialog;

    /**
     * The URL goes into the arguments Bundle instead of a field, so it comes back when the system
     * recreates the fragment.
     */
    public static MerchantVoucherFragment newInstance(String dataURL) {
        Bundle args = new Bundle();
        args.putString(KEY_BUNDLE_DATA, dataURL);
        MerchantVoucherFragment fragment = new MerchantVoucherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the interface are accepted, but then no listener is stored.
        if (context instanceof MerchantVoucherFragment.MerchantVoucherListener) {
            merchantVoucherListener = (MerchantVoucherFragment.MerchantVoucherListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, data stays null and is still passed on with each page request.
        if (getArguments() != null) {
            String url = getArguments().getString(KEY_BUNDLE_DATA);
            Timber.d("Full Url: %s", url);
            data = splitUrl(url);
            Timber.d("Data: %s", data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_card, container, false);
        mLayoutComingSoon = (LinearLayout) view.findViewById(R.id.layoutComingSoonCard);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerLayoutBrowseCard);
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerBrowseCard);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));

        // The list and adapter must exist before setupPagination, because the load-more callback
        // appends pages to this adapter.
        browsePrograms = new ArrayList<>();
        adapter = new BrowseProgramAdapter(getActivity(), browsePrograms);
        mRecyclerView.setAdapter(adapter);

        // The "coming soon" layout stays hidden until page 1 comes back empty.
        mLayoutComingSoon.setVisibility(View.GONE);
        setupPagination();
        mSwipeContainer.setOnRefreshListener(() -> refresh());
        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                gotoDetail(browseProgram.getProgramID(), browseProgram.getMerchantID(), browseProgram.getProgramRewardsID(),
                        browseProgram.getProgramType(), browseProgram.getProgramName(), browseProgram.getOriginalPrice(), browseProgram.getCurrentPrice(),
                        browseProgram.getOutletID(), browseProgram.getCurrency(), browseProgram.getProgramImageURL(), browseProgram.getMerchantName(), browseProgram.getCountryIndex());
            }

            @Override
            public void onPoketButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {
                showAlert(browseProgram, holder);
            }

            // Nothing happens when the already-accepted button is tapped.
            @Override
            public void onPoketedtButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {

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
        // Unbinds pagination so it no longer holds the RecyclerView after the fragment is
        // destroyed.
        if (paginate != null)
            paginate.unbind();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and cancelled results, are ignored here.
        if (requestCode == REQUEST_CODE_VOUCHER && resultCode == Activity.RESULT_OK) {
            merchantVoucherListener.onSuccess();
        }
    }

    private void refresh() {
        // The order matters: the page counter and the list are reset first, then no-more-items is
        // cleared. This re-enables paging that an earlier empty page may have switched off, so
        // loading can start again from page 1.
        pageNo = 1;
        browsePrograms.clear();
        adapter.notifyDataSetChanged();
        paginate.setNoMoreItems(false);
    }

    private void setupPagination() {
        // Each load-more event requests whatever page pageNo holds at that moment, not a fixed
        // number.
        paginate = new PaginateBuilder()
                .with(mRecyclerView)
                .setOnLoadMoreListener(() -> getMerchantCards(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    // Returns the part between the first and second '=' of the URL, or null if there is none.
    private String splitUrl(String fullUrl) {
        // Splitting with limit -1 keeps trailing empty parts, so "a=b=c" gives "b" and a URL
        // ending in '=' still has an element at index 1.
        return fullUrl != null && fullUrl.contains("=") ? fullUrl.split("=", -1)[1] : null;
    }

    private void getMerchantCards(int page) {
        mLayoutComingSoon.setVisibility(View.GONE);
        // When offline, only the refresh spinner and loading item are stopped. Nothing is
        // requested and pageNo is left unchanged.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
        } else {
            double latitude = CommonUtil.locallatitude;
            double longitude = CommonUtil.locallongitude;
            MerchantTask merchantTask = new MerchantTask(latitude, longitude, 2,
                    getString(R.string.qr_token), data, page, new MerchantTask.Callback() {
                @Override
                public void onSuccess(List<BrowseProgram> browsePrograms) {
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                    // Example: page 1 returns 10 items, which are appended and pageNo becomes 2.
                    // Page 2 then returns 0, so paging is marked finished. "Coming soon" stays
                    // hidden because pageNo is no longer 1.
                    if (browsePrograms.size() > 0) {
                        adapter.addAll(browsePrograms);
                        mLayoutComingSoon.setVisibility(View.GONE);
                        pageNo++;
                    } else {
                        if (pageNo == 1) {
                            mLayoutComingSoon.setVisibility(View.VISIBLE );
                        }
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
            merchantTask.execute("https://loyalty.example/newapi/CMAlistOutletProgramsCmd");
        }
    }

    /**
     * Started for a result so that a RESULT_OK return reaches the listener through
     * onActivityResult. pageFrom tells the detail screen which list opened it.
     */
    private void gotoDetail(String programID, String merchantID, String programRewardsID, int programType, String programName,
                            String originalPrice, String currentPrice, String outletID, String currency, String programImageURL, String merchantName, String countryIndex) {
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
        intent.putExtra("pageFrom", "merchantvoucher");
        startActivityForResult(intent, REQUEST_CODE_VOUCHER);
    }

    /**
     * Unlike gotoDetail, this starts the cart without asking for a result and passes neither
     * countryIndex nor pageFrom.
     */
    private void gotoPurchase(String programID, String merchantID, String programRewardsID, int programType, String programName,
                              String originalPrice, String currentPrice, String outletID, String merchantName,
                              String currency, String programImageURL) {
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
     * Asks the user to confirm accepting the program. On accept it picks the wallet tab to show
     * later, then calls the server through poketIt.
     */
    private void showAlert(BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {
        Timber.d("Program type: %s", browseProgram.getProgramType());
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    // Program type 3 selects wallet tab 2, and every other type selects tab 1.
                    // Only type 1 also marks the row as accepted right away, before the server
                    // replies.
                    if (browseProgram.getProgramType() == 3) {
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    } else {
                        if (browseProgram.getProgramType() == 1) {
                            adapter.showPoketed(holder);
                        }

                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }

                    // The server call is made only when the program has a country index that
                    // passes StringUtil's empty, null or "none" check, and that index is parsed as
                    // an int.
                    if (!StringUtil.checkEmptyNullNone(browseProgram.getCountryIndex()))
                        poketIt(Integer.parseInt(browseProgram.getCountryIndex()), browseProgram.getProgramID(), browseProgram.getProgramType(), browseProgram.getOutletID());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Uses the same confirmation text as showAlert, but accepting here opens the cart instead of
     * calling the server.
     */
    private void showPurchaseAlert(BrowseProgram browseProgram) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    gotoPurchase(browseProgram.getProgramID(), browseProgram.getMerchantID(), browseProgram.getProgramRewardsID(),
                            browseProgram.getProgramType(), browseProgram.getProgramName(), browseProgram.getOriginalPrice(), browseProgram.getCurrentPrice(),
                            browseProgram.getOutletID(), browseProgram.getMerchantName(), browseProgram.getCurrency(), browseProgram.getProgramImageURL());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Checks connectivity before showing the blocking progress dialog. Every PoketItAction
     * callback dismisses that dialog before it reports anything.
     */
    private void poketIt(int countryIndex, String programID, int programType, String outletID) {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();
            new PoketItAction(1, countryIndex, 1, programID, programType, outletID, 16, "0", false, new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Program download successfully");
                    cancelProgressDialog();
                    // Tells the host activity that accepting the program succeeded.
                    merchantVoucherListener.onSuccess();
                }

                @Override
                public void onShowMessage(String message) {
                    Timber.d("Message: %s", message);
                    cancelProgressDialog();
                    // A server message goes in a dialog that needs OK, while errors below get only
                    // a short toast.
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

    /**
     * Not cancelable, so it stays up until a PoketItAction callback dismisses it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // Does nothing if the fragment is no longer attached or no dialog was ever shown.
        if (getActivity() != null && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showAlertWithOk(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    /**
     * Implemented by the host activity to hear when a program was accepted, or when the detail
     * screen returned OK.
     */
    public interface MerchantVoucherListener {
        void onSuccess();
    }
}

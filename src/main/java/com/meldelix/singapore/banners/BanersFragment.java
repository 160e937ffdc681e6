/*
 * Shows a vertical list of banners fetched from the REST service whenever the view is created and
 * whenever the fragment resumes. A tapped banner is routed by the "bannertype" entry in its
 * comments map to one of these: the spin screen, the dialer, an in-app browser, an email chooser,
 * a service list, a service detail screen, or a browse-detail screen. Results from the service
 * list return through onActivityResult and go to the host's BannerListener and BrowseListener,
 * which onAttach picks up when the host implements them. Network subscriptions are gathered in one
 * CompositeDisposable, which is cleared in onDestroyView.
 */
package com.meldelix.singapore.banners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.base.Splitter;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.SpinWinActivity;
import com.meldelix.singapore.banners.Service.ServiceActivity;
import com.meldelix.singapore.banners.browse.BrowseDetailActivity;
import com.meldelix.singapore.banners.home.BannerAdapter;
import com.meldelix.singapore.banners.home.BrowseMapper;
import com.meldelix.singapore.banners.servicedetails.ServiceDetailActivity;
import com.meldelix.singapore.decoration.LinearVerticalBottomSpacing;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class BanersFragment extends Fragment {

    /**
     * Keys and values of each Banner's comments map. BANNER_TYPE selects the click branch, and
     * DETAILS or ERROR_MESSAGE carries that branch's data. Type values are compared ignoring case;
     * only "SpinWheel" is matched exactly.
     */
    public static final String BANNER_TYPE = "bannertype";
    public static final String NORMAL = "normal";
    public static final String ONE_SUB_BANNER = "onesubbanner";
    public static final String DETAILS = "details";
    public static final String DISPLAY_LABEL = "displaylabel";
    public static final String ROAD_ASSIST_WITH_CALL = "roadassistwithcall";
    public static final String ROAD_ASSIST_WITHOUT_CALL = "roadassistwithoutcall";
    public static final String ERROR_MESSAGE = "errormessage";
    public static final String TRIGGER_URL = "triggerurl";
    public static final String TRIGGER_PHONE = "triggerphone";
    public static final String TRIGGER_EMAIL = "triggeremail";

    /**
     * Request code used when starting ServiceActivity. onActivityResult acts only on this code
     * with RESULT_OK.
     */
    public static final int RC_BROWSE = 1000;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.pb_loading) ProgressBar pbLoading;
    /**
     * Banner type value that opens BrowseDetailActivity from six "~"-separated fields.
     */
    private final static String VOUCHER = "voucher";
    public static final int REQUEST_CODE_REWARD = 666;
    private BannerAdapter bannerAdapter;
    /**
     * Collects the subscriptions made in loadBanner. It is cleared rather than disposed, so it
     * keeps accepting new subscriptions after the view is recreated.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private Unbinder unbinder;
    /**
     * Set in onAttach only when the host implements the interface, so it may stay null. It is
     * checked before each use and reset in onDestroyView.
     */
    private BrowseListener browseListener;
    private BannerListener listener;

    public interface BannerListener {
        void goToWallet(String success);
    }

    public interface BrowseListener {
        void onBookedSuccess(int programType);
    }

    public static BanersFragment newInstance() {
        BanersFragment fragment = new BanersFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each interface is checked separately, so a host may implement either one, both, or
        // neither.
        if (context instanceof BannerListener) {
            listener = (BannerListener) context;
        }
        if (context instanceof BrowseListener) {
            browseListener = (BrowseListener) context;
        }
    }

    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_baners, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Context taken from the inflated view, kept in the field declared above.
        context=view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LinearVerticalBottomSpacing(getActivity(), R.dimen.banner_spacing));
        // The adapter starts empty so the list can render before the network reply arrives.
        // loadBanner runs here and again in onResume, so a newly created view issues two requests.
        List<Banner> banners = new ArrayList<>();
        bannerAdapter = new BannerAdapter(banners);
        recyclerView.setAdapter(bannerAdapter);
        loadBanner();

        // A null banner is ignored. Branches are tried in order and the first matching type wins;
        // an unknown type does nothing.
        bannerAdapter.setClickListener(data -> {
            if (data != null) {
                System.out.println("BAnner type here " + data.getComments().get(BANNER_TYPE));
                Timber.d(data.toString());

                if (data.getComments().get(BANNER_TYPE).equals("SpinWheel")) {

                    Intent intent = new Intent(getActivity(), SpinWinActivity.class);
                    startActivity(intent);

                }
                else if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(ROAD_ASSIST_WITH_CALL) || data.getComments().get(BANNER_TYPE).equalsIgnoreCase(TRIGGER_PHONE)) {
                    String phoneNumber = data.getComments().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(phoneNumber)) {
                        call(phoneNumber);
                    }
                } else if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(ROAD_ASSIST_WITHOUT_CALL)) {
                    String message = data.getComments().get(ERROR_MESSAGE);
                    if (!StringUtil.checkEmptyNullNone(message)) {
                        showAlert(message);
                    }
                } else if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(TRIGGER_URL)) {
                    String url = data.getComments().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(url)) {
                        callBrowser(url, data.getTitle());
                    }
                } else  if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(TRIGGER_EMAIL)) {
                    String email = data.getComments().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(email)) {
                        sendEmail(email);
                    }
                } else if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(NORMAL)) {
                    // Started for result with RC_BROWSE, so the outcome of ServiceActivity reaches
                    // onActivityResult.
                    Intent intent = ServiceActivity.newIntent(getActivity(), data);
                    startActivityForResult(intent, RC_BROWSE);
                } else if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(ONE_SUB_BANNER)) {
                    String details = data.getComments().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(details)) {
                        // DETAILS is split on "~", and the first three parts are each split on ":"
                        // into a key and a value in one map. For example, "a:1~b:2~c:3" gives
                        // {a=1, b=2, c=3}, which becomes the details of the BannerDetail sent to
                        // ServiceDetailActivity.
                        List<String> split = Splitter.on("~").splitToList(details);

                        BannerDetail item= new BannerDetail();

                        for (int i = 0; i < split.size(); i++) {
                            Map<String, String> detailComment = new HashMap<>();

                            Timber.d("string = %s", split.get(i));

                            String[] temp = split(split.get(0));
                            detailComment.put(temp[0], temp[1]);
                            temp = split(split.get(1));
                            detailComment.put(temp[0], temp[1]);
                            temp = split(split.get(2));
                            detailComment.put(temp[0], temp[1]);

                            item.setDetails(detailComment);
                        }

                        Intent intent= ServiceDetailActivity.start(getActivity(), item);
                        startActivity(intent);
                    }
                } else if (data.getComments().get(BANNER_TYPE).equalsIgnoreCase(VOUCHER)) {
                    String details = data.getComments().get(DETAILS);
                    List<String> split = Splitter.on("~").splitToList(details);
                    // Needs at least six "~" fields, in this order: program ID, merchant ID,
                    // outlet ID, program name, program type, merchant name. For example,
                    // "p~m~o~Name~2~Shop" sends programType 2. Any fields after the sixth are
                    // ignored, and fewer than six means nothing opens.
                    if (split != null && split.size() >= 6) {
                        String programID = split.get(0);
                        String merchantID = split.get(1);
                        String outletID = split.get(2);
                        String programName = split.get(3);
                        String programTypeStr = split.get(4);
                        String merchantName = split.get(5);

                        Intent intent = new Intent(getActivity(), BrowseDetailActivity.class);
                        intent.putExtra("programID", programID);
                        intent.putExtra("merchantID", merchantID);
                        intent.putExtra("welcome_birthday_ids", "");
                        intent.putExtra("programType", Integer.parseInt(programTypeStr));
                        intent.putExtra("programName", programName);
                        intent.putExtra("originalPrice", "");
                        intent.putExtra("currentPrice", "");
                        intent.putExtra("currency", "");
                        intent.putExtra("outletID", outletID);
                        intent.putExtra("merchantName", merchantName);
                        intent.putExtra("programImageURL", "");
                        intent.putExtra("pointsDescriptions", "");
                        // FORWARD_RESULT hands the result target of the host activity to
                        // BrowseDetailActivity, so its result goes to whoever started the host for
                        // a result.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Returns null for null input. Otherwise it splits on every colon: "a:1" gives ["a", "1"], and
     * "a:1:2" gives three parts, of which callers use only the first two.
     */
    private static String[] split(String s) {
        return (s == null)? null : s.split(":");
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.clear();
        }
        browseListener = null;

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When extra_message_type is true, the success message goes to BannerListener.
        if (requestCode == RC_BROWSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean result = data.getBooleanExtra("extra_message_type", false);

                if (result) {
                    if (listener != null) {
                        listener.goToWallet(data.getStringExtra("extra_success_message"));
                    }
                } else {
                    String error = data.getStringExtra("extra_error_message");
                }
            }
        }
        // Runs independently of the check above, so one result can reach both listeners.
        // program_type is read only when present; its default of 3 is never used here.
        if (requestCode == RC_BROWSE && resultCode == Activity.RESULT_OK) {
            if (browseListener != null && data != null && data.hasExtra("program_type")) {
                browseListener.onBookedSuccess(data.getIntExtra("program_type", 3));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the banners on every resume, so returning to the screen refreshes the list.
        loadBanner();
    }

    /**
     * Scrolls to the top of the list.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private void showAlert(String message) {
        // Both buttons have null listeners, so either one just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Road Assist")
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void loadBanner() {
        // When offline, the spinner is hidden and the current list stays as it is.
        boolean result = ConnectionUtil.isInternetConnected(getActivity());
        if (result) {
            // The request is sent with fixed values plus device and consumer fields from
            // CommonUtil and the current timestamp. The request and BrowseMapper.transform run on
            // the io scheduler, and the result is delivered on the main thread.
            CommonUtil.getRestService()
                    .getBanner(String.valueOf(2),
                            CommonUtil.APP_VERSION,
                            CommonUtil.ANDROID_VERSION,
                            CommonUtil.DEVICE_MODEL,
                            CommonUtil.DEVICE_IMEI,
                            CommonUtil.TIME_ZONE,
                            String.valueOf(28),
                            String.valueOf(1),
                            MyDateUtil.getCurrentTimeStamp(),
                            String.valueOf(CommonUtil.DEVICE_TOKEN_ID),
                            String.valueOf(CommonUtil.CONSUMER_ID),
                            "2")
                    .map(BrowseMapper::transform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<Banner>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (disposable != null) {
                                disposable.add(d);
                            }
                        }

                        @Override
                        public void onSuccess(List<Banner> banners) {
                            pbLoading.setVisibility(View.GONE);

                            // An empty reply keeps the banners already shown instead of clearing
                            // the list. The spinner is hidden on both success and error.
                            if (!banners.isEmpty()) {
                                bannerAdapter.updateDate(banners);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            pbLoading.setVisibility(View.GONE);
                            Timber.e("Error " + e.getMessage());
                        }
                    });
        } else {
            pbLoading.setVisibility(View.GONE);
        }
    }

    private void call(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call. Uri.fromParts
        // builds a "tel" URI from the raw number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(intent);
    }

    private void sendEmail(String email) {
        Intent email_intent = new Intent(Intent.ACTION_SEND);
        email_intent.setType("text/html");
        // EXTRA_EMAIL expects an array of addresses
        email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The chooser is shown only when some app can handle the send intent; otherwise the tap
        // does nothing.
        if (email_intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(email_intent, "Send mail..."));
        }
    }

    private void callBrowser(String url, String title) {
        // BrowseBannerActivity.start builds the intent from the URL and the banner title.
        Intent intent = BrowseBannerActivity.start(getActivity(), url, title);
        startActivity(intent);
    }
}

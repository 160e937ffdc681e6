/*
 * Shows the services that belong to one banner and opens the right destination when one is tapped.
 * The banner arrives as a Parceler-wrapped extra built by newIntent, and the activity closes at
 * once if it is absent. loadService fetches the list on an IO thread, turns it into Service
 * objects with ServiceMapper.transform and hands the result to ServiceAdapter on the main thread.
 * The adapter's click listener then routes each tapped service by its sub-banner type to a voucher
 * detail screen, a CMS detail screen, the in-app browser, the dialer or an email chooser.
 * Subscriptions are kept in a CompositeDisposable that onDestroy disposes.
 */
package com.meldelix.singapore.banners.Service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Splitter;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.banners.Banner;
import com.meldelix.singapore.banners.BrowseBannerActivity;
import com.meldelix.singapore.banners.browse.BrowseDetailActivity;
import com.meldelix.singapore.banners.servicedetails.ServiceDetailActivity;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import timber.log.Timber;

public class ServiceActivity extends AppCompatActivity {
    /**
     * Key into a tapped service's extras map whose value is the payload for its sub-banner type: a
     * "~"-joined voucher record, a CMS id, a URL, a phone number or an email address.
     */
    public static final String DETAILS = "details";
    /**
     * Request code checked in onActivityResult together with RESULT_OK.
     */
    public static final int RC_DETAIL = 834;
    public static final int REQUEST_CODE_REWARD = 666;
    /**
     * newIntent stores the wrapped banner under this key and getIncomingIntent reads it back under
     * the same key.
     */
    private static final String EXTRA_BUNDLE = "extra_bundle";
    /**
     * Key into a service's extras map; its value is compared, ignoring case, with the VOUCHER, CMS
     * and TRIGGER_* constants below.
     */
    public static final String SUB_BANNER_TYPE = "subbannertype";
    private static final String CMS = "cms";
    private static final String VOUCHER = "voucher";
    private static final String TRIGGER_URL = "triggerurl";
    private static final String TRIGGER_PHONE = "triggerphone";
    private static final String TRIGGER_EMAIL = "triggeremail";

    /**
     * Wraps the banner with Parcels so it can be passed as a Parcelable extra; starting this
     * activity any other way leaves banner null, and onCreate then finishes.
     */
    public static Intent newIntent(Context context, Banner banner) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_BUNDLE, Parcels.wrap(banner));
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;

    @BindView(R.id.rv_shop)
    RecyclerView recyclerView;

    @BindView(R.id.tv_no_message)
    TextView tvNoMessage;

    private ServiceAdapter serviceAdapter;
    private TextView mTxtHeader;
    private ImageView mImgback;
    private Banner banner;
    /**
     * Created with the activity so onSubscribe can add to it before onDestroy disposes it;
     * disposing stops a pending load from updating the views of a destroyed activity.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    ConstraintLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        // Must run before any view field is used, since it fills pbLoading, recyclerView and
        // tvNoMessage.
        ButterKnife.bind(this);
        getIncomingIntent();

        // Without a banner there is no title or id to load, so the screen closes rather than
        // dereference null.
        if (banner == null) {
            finish();
            return;
        }

        setupToolbar(banner.getTitle());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearVerticalSpacing(this, R.dimen.grid_spacing));
        // The adapter starts with an empty mutable list, and update later clears and refills that
        // same list.
        serviceAdapter = new ServiceAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(serviceAdapter);

        // With a null id no request is made, and the list stays empty.
        if (banner.getId() != null) {
            loadService(banner.getId());
        }

        // A missing or blank type and any type not matched below make the tap do nothing.
        serviceAdapter.setClickListener(service -> {
            Timber.d(service.toString());
            System.out.println("BAnner type in service " + service.getExtras().get(SUB_BANNER_TYPE));
            if (!StringUtil.checkEmptyNullNone(service.getExtras().get(SUB_BANNER_TYPE))) {
                if (service.getExtras().get(SUB_BANNER_TYPE).equalsIgnoreCase(VOUCHER)) {
                    // Voucher details are "~"-separated fields
                    String details = service.getExtras().get(DETAILS);
                    // Six fields are read by position: program id, merchant id, outlet id, program
                    // name, program type, merchant name. For example "p1~m1~o1~Name~2~x" gives six
                    // fields. Fewer than six makes the tap do nothing, and fields past the sixth
                    // are ignored.
                    List<String> detailsLis = Splitter.on("~").splitToList(details);
                    if (detailsLis != null && detailsLis.size() >= 6) {
                        String programID = detailsLis.get(0);
                        String merchantID = detailsLis.get(1);
                        String outletID = detailsLis.get(2);
                        String programName = detailsLis.get(3);
                        String programType = detailsLis.get(4);
                        String merchantName = detailsLis.get(5);

                        Intent intent = new Intent(ServiceActivity.this, BrowseDetailActivity.class);
                        intent.putExtra("programID", programID);
                        intent.putExtra("merchantID", merchantID);
                        intent.putExtra("welcome_birthday_ids", "");
                        // The fifth field must be a decimal integer; otherwise parseInt throws
                        // NumberFormatException when the item is tapped.
                        intent.putExtra("programType", Integer.parseInt(programType));
                        intent.putExtra("programName", programName);
                        intent.putExtra("originalPrice", "");
                        intent.putExtra("currentPrice", "");
                        intent.putExtra("currency", "");
                        intent.putExtra("outletID", outletID);
                        intent.putExtra("merchantName", merchantName);
                        intent.putExtra("programImageURL", "");
                        intent.putExtra("pointsDescriptions", "");
                        // FORWARD_RESULT hands any result the detail screen sets to whoever
                        // started this activity for a result, and finish removes this list so the
                        // detail screen replaces it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    }
                } else if (service.getExtras().get(SUB_BANNER_TYPE).equalsIgnoreCase(CMS)) {
                    String details = service.getExtras().get(DETAILS);
                    // The CMS payload is used as a service id; a fresh Service carrying only that
                    // id is what ServiceDetailActivity.start receives.
                    Service service1 = new Service();
                    service1.setId(details);
                    startActivity(ServiceDetailActivity.start(this, service1));
                } else if (service.getExtras().get(SUB_BANNER_TYPE).equalsIgnoreCase(TRIGGER_URL)) {
                    String details = service.getExtras().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(details)) {
                        // The URL opens in BrowseBannerActivity with the service name as its
                        // title.
                        callBrowser(details, service.getName());
                    }
                } else if (service.getExtras().get(SUB_BANNER_TYPE).equalsIgnoreCase(TRIGGER_PHONE)) {
                    String details = service.getExtras().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(details)) {
                        call(details);
                    }
                } else if (service.getExtras().get(SUB_BANNER_TYPE).equalsIgnoreCase(TRIGGER_EMAIL)) {
                    String details = service.getExtras().get(DETAILS);
                    if (!StringUtil.checkEmptyNullNone(details)) {
                        sendEmail(details);
                    }
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels an in-flight load, so its callbacks no longer run.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_DETAIL && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("program_type")) {

                }
            }
        } else if (requestCode == REQUEST_CODE_REWARD && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("extra_message_type", false)) {
                    Intent i = getIntent();
                    i.putExtra("extra_error_message", data.getStringExtra("extra_success_message"));
                    i.putExtra("extra_message_type", false);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    showSnackBar(data.getStringExtra("extra_error_message"));
                }
            }
        }
    }

    private void getIncomingIntent() {
        Intent intent = getIntent();
        // If the extra is missing, banner stays null and onCreate finishes the activity.
        if (intent.hasExtra(EXTRA_BUNDLE)) {
            banner = Parcels.unwrap(intent.getParcelableExtra(EXTRA_BUNDLE));
        }
    }

    private void setupToolbar(String name) {
        mTxtHeader = findViewById(R.id.headerTxt);
        mImgback = findViewById(R.id.backImg);
        mainLayout = findViewById(R.id.main_layout);

        mImgback.setOnClickListener(v -> finish());
        mTxtHeader.setText(name);

        // Semibold face for the header text; the regular face is then applied to the whole main
        // layout.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT);
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, typeFace);

        Typeface typeFace2 = Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(mainLayout, typeFace2);
    }

    private void call(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; nothing is dialled until
        // the user confirms.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        startActivity(intent);
    }

    private void sendEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // When no installed app accepts ACTION_SEND, nothing is started, so no exception is raised
        // and the tap is silent.
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }

    private void callBrowser(String url, String title) {
        startActivity(BrowseBannerActivity.start(this, url, title));
    }

    /**
     * Hides the empty message and shows the spinner, then every path hides the spinner again. With
     * a banner titled "Dining" and an empty result, the message reads "No Dining found"; offline,
     * it reads "No Internet found".
     */
    private void loadService(String id) {
        tvNoMessage.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        if (ConnectionUtil.isInternetConnected(this)) {
            CommonUtil.getRestService()
                    .getService(id, String.valueOf(CommonUtil.CONSUMER_ID))
                    .map(ServiceMapper::transform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<Service>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracking the subscription lets onDestroy cancel it.
                            if (disposable != null)
                                disposable.add(d);
                        }

                        @Override
                        public void onSuccess(List<Service> services) {
                            pbLoading.setVisibility(View.GONE);

                            // A non-empty list replaces the adapter's rows; an empty one leaves
                            // the list as it was and shows the message instead.
                            if (!services.isEmpty()) {
                                serviceAdapter.update(services);
                            } else {
                                tvNoMessage.setVisibility(View.VISIBLE);
                                tvNoMessage.setText(String.format("No %s found", banner.getTitle()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e.getMessage());
                            pbLoading.setVisibility(View.GONE);
                            tvNoMessage.setVisibility(View.VISIBLE);
                            // The throwable's own message is shown as the user-facing text.
                            tvNoMessage.setText(e.getMessage());
                        }
                    });
        } else {
            pbLoading.setVisibility(View.GONE);
            tvNoMessage.setVisibility(View.VISIBLE);
            tvNoMessage.setText(String.format("No %s found", "Internet"));
        }
    }

    /**
     * Shows the message in a modal dialog titled with the redemption-error string; OK only
     * dismisses it.
     */
    private void showSnackBar(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.redemption_error)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
}

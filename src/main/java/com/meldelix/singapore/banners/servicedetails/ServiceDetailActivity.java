/*
 * Shows a service detail screen: the body is a web page in a video-capable WebView, with a header
 * image, a toolbar and an action button above it. The screen is started through one of the two
 * start factories, which carry either a Service or a BannerDetail. onCreate reads that extra,
 * configures the WebView and then requests the service detail by id. The result, mapped by
 * ServiceDetailMapper, supplies the header image, the page URL loaded into the WebView and usually
 * the button text. The button either opens the dialer with a phone number from the banner details
 * or restarts the app at AutoSyncActivity. Links tapped inside the page are loaded in the view,
 * handed to external apps or turned into an SMS draft.
 */
package com.meldelix.singapore.banners.servicedetails;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.banners.BannerDetail;
import com.meldelix.singapore.banners.Service.Service;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.webview.VideoEnabledWebChromeClient;
import com.meldelix.singapore.utilities.webview.VideoEnabledWebView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.parceler.Parcels;

import timber.log.Timber;

public class ServiceDetailActivity extends AppCompatActivity {

    /**
     * Extra keys for the two start factories; getIncomingIntent reads whichever one is present.
     */
    private final static String EXTRA_BUNDLE_DETAIL = "extra_bundle_detail";
    private final static String EXTRA_BUNDLE = "extra_bundle";
    /**
     * These keys are looked up in the BannerDetail details map. CALL is compared with the button
     * text, ignoring case.
     */
    private final static String BUTTON_LABEL = "button_label";
    private final static String ITEM_ID = "item_id";
    private final static String CALL = "call";
    private final static String PHONE = "phone";
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.web_view)
    VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    ConstraintLayout mainLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_image)
    ImageView ivImage;
    /**
     * Holds every pending detail request, so onDestroy can cancel them all together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private String newDesription = "";
    /**
     * The label taken from the banner details. While it is "Call", onSuccess does not replace the
     * button text.
     */
    private String buttonLabel = "";
    private TextView mTxtHeader;
    private ImageView mImgback;
    private BannerDetail bannerDetail;
    private Service service;
    /**
     * The page address. It is still empty when onCreate first loads the WebView, and it is later
     * set from the fetched long description.
     */
    String urls = "";

    /**
     * Each factory puts a single Parcels-wrapped extra, so normally only one of service and
     * bannerDetail is set.
     */
    public static Intent start(Context context, Service service) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_BUNDLE, Parcels.wrap(service));
        Intent intent = new Intent(context, ServiceDetailActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent start(Context context, BannerDetail detail) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_BUNDLE_DETAIL, Parcels.wrap(detail));
        Intent intent = new Intent(context, ServiceDetailActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        // Binding must come first, because setupToolbar and the WebView setup below read the bound
        // fields.
        ButterKnife.bind(this);
        setupToolbar("");
        // The extras must be read before the bannerDetail and service checks at the end of
        // onCreate.
        getIncomingIntent();


        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // nonVideoLayout, videoLayout and loadingView are passed to the chrome client, which uses
        // them when a video enters or leaves fullscreen.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        // Entering fullscreen sets the fullscreen and keep-screen-on window flags and hides the
        // system bars in sticky immersive mode. Leaving fullscreen clears those two flags and
        // makes the system UI visible again.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // On API 21 and later, mixed content is allowed in compatibility mode, and third-party
        // cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.setWebViewClient(new SSLTolerentWebViewClient());
        // Every link followed inside the page comes through here, and the method returns true, so
        // the WebView never navigates on its own. Web links are loaded explicitly, and other
        // schemes go to apps.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("URL to check " + url);
                // Any "https" URL also starts with "http", so both web schemes take this branch.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                } else if (url.startsWith("intent")) {// Asking to open an Application
                    // An intent: link is followed only through its browser_fallback_url extra. If
                    // there is no such extra, or parsing fails, nothing is opened.
                    try {
                        // Opening in an application
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            // Loading fallback url
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        //not an intent uri
                    }
                } else if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("whatsapp:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }

                } else if (url.startsWith("sms:")) {
                    handleSMSLink(url,ServiceDetailActivity.this);
                } else {
                    webView.stopLoading();
                    Toast.makeText(ServiceDetailActivity.this, "Unknown Link, unable to handle", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        });
        // urls is still empty at this point, so the first load takes the else branch. The real
        // page is loaded in onSuccess once the detail arrives.
        if (urls.startsWith("http") || urls.startsWith("https")) {
            webView.loadUrl(urls);
        } else {
            webView.loadUrl("https://" + urls);

        }

        // The button is shown only when the details hold a button_label. Its text is set here only
        // for "Call" in any case; otherwise the text waits for the fetched new description.
        if (bannerDetail != null) {
            if (bannerDetail.getDetails().containsKey(BUTTON_LABEL)) {
                button.setVisibility(View.VISIBLE);
                buttonLabel = bannerDetail.getDetails().get(BUTTON_LABEL);
                if (buttonLabel.equalsIgnoreCase("Call")) {
                    button.setText(buttonLabel);
                }
            }

            // An item_id in the banner details and a Service extra each trigger a fetch, so if
            // both are present, two requests run.
            if (bannerDetail.getDetails().containsKey(ITEM_ID)) {
                getServiceDetail(bannerDetail.getDetails().get(ITEM_ID));
            }

        }
        if (service != null) {
            getServiceDetail(service.getId());
        }
    }


    @Override
    protected void onDestroy() {
        // Disposing cancels any pending requests, so no callback touches this activity's views
        // after it is destroyed.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick(R.id.button)
    public void onClickButton() {

        // Button text "call", in any case, means dial. The number comes from the banner details
        // and is skipped if checkEmptyNullNone rejects it. Any other text clears the task and
        // starts AutoSyncActivity as the new root.
        if (button.getText().toString().equalsIgnoreCase(CALL)) {
            if (bannerDetail != null && bannerDetail.getDetails().containsKey(PHONE)) {
                String callPhone = bannerDetail.getDetails().get(PHONE);

                if (!(StringUtil.checkEmptyNullNone(callPhone))) {
                    Intent callIntent = callPhone(callPhone);
                    startActivity(callIntent);
                }
            }
        } else {

            Intent autoSyncIntent = new Intent(this, AutoSyncActivity.class);
            autoSyncIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            autoSyncIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(autoSyncIntent);
        }

    }

    /**
     * Copies the toolbar's own title into the custom title view, sets the semibold font on it and
     * hides the default action bar title.
     */
    private void setupToolbar(String title) {

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        toolbar_title.setText(toolbar.getTitle());
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT);
        TypefaceUtility.SetTypefaceOfView(toolbar_title, myCustomFont);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void getIncomingIntent() {

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_BUNDLE)) {
            service = Parcels.unwrap(intent.getParcelableExtra(EXTRA_BUNDLE));
        }
        if (intent.hasExtra(EXTRA_BUNDLE_DETAIL)) {
            bannerDetail = Parcels.unwrap(intent.getParcelableExtra(EXTRA_BUNDLE_DETAIL));
        }
    }

    /**
     * Calls the REST service with the id and the consumer id, maps the response on the IO thread
     * and delivers the Service on the main thread.
     */
    private void getServiceDetail(String id) {

        ((CommonUtil.getRestService()).getServiceDetail(id, String.valueOf(CommonUtil.CONSUMER_ID)))
                .map(ServiceDetailMapper::transform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Service>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to the composite lets onDestroy dispose of it.
                        if(disposable != null) {
                            disposable.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(Service service) {
                        // ServiceDetailMapper returns null when the response flag is not "true",
                        // so in that case nothing on the screen is updated.
                        if (service != null) {
                            Picasso.with(ServiceDetailActivity.this).load(service.getImageUrl())
                                    .into(ivImage);
                            setupToolbar(service.getId());
                            // The long description holds the page address. It is stored in urls
                            // and loaded into the WebView.
                            String serviceToDetail = service.getLongDescription();
                            urls = serviceToDetail.toString();
                            webView.loadUrl(urls);
                            String newDesription = service.getNewDescription();
                            // The fetched new description becomes the button text unless the
                            // banner label is "Call".
                            if (!buttonLabel.equalsIgnoreCase("Call")) {
                                button.setText(newDesription);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Failures are only logged, and the screen keeps whatever it was already
                        // showing.
                        Timber.e(e.getMessage());
                    }
                });

    }

    private void call(String phone) {

        Intent callIntent = callPhone(phone);
        startActivity(callIntent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video if the chrome client handles it, then steps back
        // through the page history, and only then closes the activity.
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Asks the user what to do on an SSL error. The primary error picks the message: for example,
     * SSL_EXPIRED gives "The certificate has expired. Do you want to continue anyway?", and an
     * unlisted error keeps "SSL Certificate" as the message start. "continue" calls proceed on the
     * handler and "cancel" calls cancel.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetailActivity.this);
            String message = "SSL Certificate";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            builder.setTitle("SSL Certificate");
            builder.setMessage(message);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }


    }

    /**
     * Loads every followed link in the same view and returns true.
     */
    private class InsideWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, so the user still places the call.
     */
    public Intent callPhone(String phone) {

        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        return callIntent;
    }
    /**
     * Builds an SMS compose intent from an sms: link. For "sms:12345?body=Hi%20there", splitting
     * on ':' or '?' gives "12345", so the data is "smsto:12345", and the text after "body="
     * decodes to "Hi there", which is sent as the sms_body extra. A link with no number, such as
     * "sms:", gives "smsto:". If decoding fails, the raw body is kept.
     */
    public static void handleSMSLink(String smsLinkUrl, Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        String phoneNo = smsLinkUrl.split("[:?]", -1)[1];
        if (!TextUtils.isEmpty(phoneNo)) {
            intent.setData(Uri.parse("smsto:" + phoneNo));
        } else {
            intent.setData(Uri.parse("smsto:"));
        }

        if (smsLinkUrl.contains("body=")) {
            String messageBody = smsLinkUrl.split("body=", 2)[1];
            try {
                messageBody = URLDecoder.decode(messageBody, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(messageBody)) {
                intent.putExtra("sms_body", messageBody);
            }
        }
        // If no app handles SENDTO, a toast is shown instead of starting the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No SMS app found.", Toast.LENGTH_SHORT).show();
        }
    }
}

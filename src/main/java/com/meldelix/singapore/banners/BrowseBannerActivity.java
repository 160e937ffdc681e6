/*
 * Shows a web page in a video-capable WebView under a header that carries a page title; both the
 * address and the title come from the intent built by start(). A full-screen callback on the
 * chrome client switches window flags and system UI as a video enters or leaves full screen. One
 * particular endpoint is opened with a form POST of the stored consumer and device values, and any
 * other address is loaded directly. Link taps are routed by scheme. Back goes first to the chrome
 * client, then to the web history, and only then closes the activity.
 */
package com.meldelix.singapore.banners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.webview.VideoEnabledWebChromeClient;
import com.meldelix.singapore.utilities.webview.VideoEnabledWebView;

import java.net.URISyntaxException;
import java.nio.charset.Charset;

public class BrowseBannerActivity extends AppCompatActivity {
    /**
     * Extra keys shared by start() and getIncomingIntent().
     */
    private static final String EXTRA_URL = "uri";
    private static final String EXTRA_TITLE = "pagetitle";
    private TextView mTxtHeader;
    private ImageView mImgback;
    private String TAG = "Webview";
    private String uri;
    private String pagetitle;
    /**
     * Builds, but does not launch, the intent this activity expects; callers hand it to
     * startActivity.
     */
    public static Intent start(Context ctx, String uri, String pagetitle) {
        final Intent intent = new Intent(ctx, BrowseBannerActivity.class);
        intent.putExtra(EXTRA_URL, uri);
        intent.putExtra(EXTRA_TITLE, pagetitle);
        return intent;
    }
    /**
     * Assigned by ButterKnife.bind in onCreate through BrowseBannerActivity_ViewBinding, so it is
     * null before that call.
     */
    @BindView(R.id.webViewforurl)
    VideoEnabledWebView mWebViewforurl;
    private VideoEnabledWebChromeClient webChromeClient;
    CoordinatorLayout mainLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_banner);
        ButterKnife.bind(this);
        // Runs before setupToolbar and before the page load below, because both read pagetitle and
        // uri.
        getIncomingIntent();
        setupToolbar();
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The empty onProgressChanged override means progress updates do nothing on this screen.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebViewforurl) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Switch window flags and system UI for full-screen video
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // FLAG_KEEP_SCREEN_ON keeps the display awake during full-screen playback;
                    // both flags are cleared again when full screen ends.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // Hides the navigation and status bars in sticky immersive mode, so a swipe
                    // shows them only briefly.
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        mWebViewforurl.setWebChromeClient(webChromeClient);
        mWebViewforurl.setWebViewClient(new SSLTolerentWebViewClient());
        mWebViewforurl.setWebViewClient(new WebViewClient() {
            // Routes each link by scheme and returns true on every path, so the WebView never
            // loads a link by itself. http and https addresses are loaded again in this view,
            // intent URLs open their browser_fallback_url, and mail, phone and WhatsApp links go
            // to an outside app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("URL in browse " + url);
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                } else if (url.startsWith("intent")) {                //Handling Android Intent URL
                    try {
                        // An intent URL with no fallback, or one that fails to parse, falls
                        // through to return true and so loads nothing.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            mWebViewforurl.loadUrl(fallbackUrl);
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        //not an intent uri
                    }
                } else if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("whatsapp:")) {   //Handling Mail or call or whatsapp
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The outside intent starts only if some installed app can handle it;
                    // otherwise the tap does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } else {                                            //Handling all other URLs
                    // Any other scheme stops loading and shows a toast.
                    mWebViewforurl.stopLoading();
                    Toast.makeText(BrowseBannerActivity.this, "Unknown Link, unable to handle", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // This endpoint is sent as a POST with a form body of consumer id, country index, device
        // token, time zone, device type and app version, with action_type fixed at 1.
        if (uri.equals("https://app.example/shop/consumer/CMAHistoryLogCmd")) {
            StringBuilder data = new StringBuilder();
            data.append("consumer_id=").append(String.valueOf(CommonUtil.CONSUMER_ID));
            data.append("&country_index=").append(String.valueOf(CommonUtil.COUNTRY_INDEX));
            data.append("&action_type=").append(String.valueOf(1));
            data.append("&device_token_id=").append(CommonUtil.DEVICE_TOKEN_ID);
            data.append("&timezone=").append(CommonUtil.TIME_ZONE);
            data.append("&device_type=").append(String.valueOf(2));
            data.append("&software_version=").append(String.valueOf(CommonUtil.APP_VERSION).trim());
            // postUrl takes the body as bytes, so the form string is encoded as UTF-8 first.
            byte[] post = data.toString().getBytes(Charset.forName("UTF-8"));
            mWebViewforurl.postUrl(uri, post);

        } else {
            System.out.println("uri "+uri);
            if (uri.startsWith("http") || uri.startsWith("https")) {
                mWebViewforurl.loadUrl(uri);
            } else {
                mWebViewforurl.loadUrl("https://" + uri);
            }
        }


    }

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;

        }

    }

    /**
     * Sets the header text, applies the semibold font to the header and the regular font across
     * the main layout, and makes the back image close the activity.
     */
    private void setupToolbar(){



        mTxtHeader = (TextView)findViewById(R.id.headerTxt);
        mImgback = (ImageView)findViewById(R.id.backImg) ;
        mainLayout = (CoordinatorLayout)findViewById(R.id.main_layout);
        mImgback.setOnClickListener((v) -> {
            finish();
        });
        mTxtHeader.setText(pagetitle);
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
    }


    private void getIncomingIntent(){
        // Both extras must be present; if either is missing, uri and pagetitle stay null.
        if (getIntent().hasExtra(EXTRA_URL) && getIntent().hasExtra(EXTRA_TITLE)) {
            uri = getIntent().getStringExtra(EXTRA_URL);
            pagetitle = getIntent().getStringExtra(EXTRA_TITLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the first chance at Back. Only when it returns false does the
        // WebView step back through its history, and only when there is no history does the
        // activity close.
        if (!webChromeClient.onBackPressed()) {
            if (mWebViewforurl.canGoBack()) {
                mWebViewforurl.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Asks the user about each SSL error: the message names the primary error, "continue" calls
     * handler.proceed() and "cancel" calls handler.cancel().
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) { //SSL Error Tolerent Web view client
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowseBannerActivity.this);
            String message = "SSL Certificate";
            // Errors outside the four listed kinds keep the generic "SSL Certificate" text; the
            // question is added in every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                default:
                    message = "SSL Certificate";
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


}

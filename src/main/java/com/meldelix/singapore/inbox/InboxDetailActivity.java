/*
 * Shows one inbox message. At creation the header and a web view are filled from intent extras,
 * then a background task fetches the message details and applyContentData fills in the date, body,
 * voucher, brand logo, participation panel and image gallery. Links tapped in the web view are
 * routed by scheme: into the view itself, to other apps, or to an SMS composer. While the screen
 * is in the foreground, a local broadcast starts push-notification processing, whose result type
 * picks an alert style or an inbox refresh. galleryUrls and currentGalleryImage are the state that
 * the gallery loader and the arrow buttons share.
 */
package com.meldelix.singapore.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Inbox;
import com.meldelix.singapore.utilities.task.InboxDetailsAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class InboxDetailActivity extends BaseActivity {
    LinearLayout mainLayout;
    private TextView mTxtHeader,
            mTxtDate,
            mTxtMessageContent,
            mTxtVoucherStatus,
            mTxtActivityTitle,
            mTxtParticipantDesc,
            mLabelParticipate,
            mcardTitle;

    private Button mButtonNo, mButtonYes;

    private ImageView mImgback, mLayoutGallery, imgSmallLogo;

    private LinearLayout mLayoutParticipation, mLayoutParticipationButton;


    /**
     * Read from the launching intent's extras. messageid and merchantname are read twice: first
     * for the initial web view URL, then again in prepareAsyncTask.
     */
    private String messageid, merchantname, merchantid, messageDate;

    /**
     * A messageType of 2 shows the participation panel and its buttons. Both types default to 1
     * when the extra is missing.
     */
    private int messageType, messageSubType;

    /**
     * False only while an unread message has not yet been counted down; applyContentData sets it
     * to true once.
     */
    private boolean readStatus;

    private ImageButton mButtonLeftArrow, mButtonRightArrow;

    /**
     * currentGalleryImage is the index into galleryUrls of the image being shown, and it is set
     * only through applyGallery.
     */
    private int countryindex, currentGalleryImage;

    private RoundedImageView ivVoucher;
    private LinearLayout llVoucherContainer;
    private TextView tvVoucherName;

    /**
     * Turned on once a non-empty gallery loads, so arrow taps do nothing while galleryUrls has
     * never held a URL.
     */
    private boolean canClickArrow = false;
    /**
     * Usable image URLs for the gallery, rebuilt by loadGalleyUrls each time message details
     * arrive.
     */
    private List<String> galleryUrls = new ArrayList<>();
    /**
     * Registered only between onResume and onPause; each notification broadcast received in that
     * window runs callPNS.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            callPNS();
        }
    };

    private WebView mWebcontent;

    /**
     * This methods will be used for INITIALIZING EACH VIEWS
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);
        // The toolbar views must be bound first, because initializeLayout writes the merchant name
        // into mTxtHeader. The task starts last, so its callback finds every view already bound.
        setupToolbar();
        initializeLayout();
        prepareAsyncTask();
    }

    private void setupToolbar() {
        mainLayout = findViewById(R.id.main_layout);
        mTxtHeader = findViewById(R.id.headerTxt);
        mImgback = findViewById(R.id.backImg);
        imgSmallLogo = findViewById(R.id.imgSmallLogo);
        mcardTitle = findViewById(R.id.txtCardTitle);
        mImgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header is styled after the layout-wide call, so it ends with the semibold font.
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
    }

    /**
     * This methods will be used to initialize the layout
     */
    private void initializeLayout() {
        this.mTxtDate = findViewById(R.id.txtDate);
        mWebcontent = findViewById(R.id.webcontent);
        WebSettings webSettings = mWebcontent.getSettings();
        // JavaScript and built-in zoom are enabled for the message page loaded below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        mWebcontent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Every branch returns true, so the WebView never navigates on its own: web links are
        // loaded again into this same view, and other schemes are handed off or rejected.
        mWebcontent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("URL to check " + url);

                // Any URL starting with "http" also matches https, so both load inside this web
                // view.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }

                // intent: URIs are parsed, and only a browser_fallback_url extra is acted on, by
                // loading it here. A parse failure or a missing fallback leaves the page as it was
                // while still consuming the link.
                if (url.startsWith("intent")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            mWebcontent.loadUrl(fallbackUrl);
                            return true;
                        }
                    } catch (URISyntaxException e) {
                    }
                    return true;
                }

                // resolveActivity guards startActivity, so on a device with no mail or dialer app
                // the tap does nothing instead of throwing ActivityNotFoundException.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                }

                if (url.startsWith("sms:")) {
                    handleSMSLink(url, InboxDetailActivity.this);
                    return true;
                }

                //Unknown or unhandled url
                mWebcontent.stopLoading();
                Toast.makeText(InboxDetailActivity.this, "Unknown Link, unable to handle", Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        this.mTxtMessageContent = findViewById(R.id.txtMessageContent);
        // Hidden until applyContentData chooses between the web view and plain text.
        this.mTxtMessageContent.setVisibility(View.GONE);
        this.mTxtVoucherStatus = findViewById(R.id.txtVoucherStatus);

        this.mLayoutParticipation = findViewById(R.id.layoutParticipation);
        this.mTxtParticipantDesc = findViewById(R.id.txtParticipantDesc);
        this.mLabelParticipate = findViewById(R.id.labelParticipate);

        this.mLayoutParticipationButton = findViewById(R.id.layoutParticipationButton);
        this.mButtonNo = findViewById(R.id.buttonNo);
        this.mButtonYes = findViewById(R.id.buttonYes);

        // Participation, gallery and arrow views start hidden; applyContentData and loadGalleyUrls
        // reveal them once the details arrive.
        this.mLayoutParticipationButton.setVisibility(View.GONE);
        this.mLayoutParticipation.setVisibility(View.GONE);

        this.mLayoutGallery = findViewById(R.id.layoutGallery);
        this.mLayoutGallery.setVisibility(View.GONE);

        this.mButtonLeftArrow = findViewById(R.id.buttonLeftArrow);
        this.mButtonRightArrow = findViewById(R.id.buttonRightArrow);
        this.mButtonLeftArrow.setVisibility(View.GONE);
        this.mButtonRightArrow.setVisibility(View.GONE);



        llVoucherContainer = findViewById(R.id.ll_voucher_container);
        tvVoucherName = findViewById(R.id.tv_voucher_name);
        ivVoucher = findViewById(R.id.iv_voucher);

        Intent intent = getIntent();
        messageid = intent.getStringExtra("messageid");
        merchantname = intent.getStringExtra("merchantname");
        mTxtHeader.setText(merchantname);
        // The first content is a page addressed by consumer id, message id, a fixed 2 and the app
        // version. applyContentData may later replace it with the message's own HTML URL or hide
        // the web view.
        mWebcontent.loadUrl("https://backend.example/shop/newapi/showwebview/getwebview/" + CommonUtil.CONSUMER_ID + "/" + messageid + "/2/" + CommonUtil.APP_VERSION);
        Log.e("mWebContent:", mWebcontent.getUrl().toString());
        mWebcontent.setVisibility(View.VISIBLE);
    }


    /**
     * This methods will be used to prepare the asynctask and execute it
     */
    private void prepareAsyncTask() {
        // The details task starts only when the intent carries extras. Otherwise the screen
        // closes, since there is no message to fetch.
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getExtras() != null) {
                merchantname = intent.getStringExtra("merchantname");
                // Missing extras fall back: the country to CommonUtil.COUNTRY_INDEX, both message
                // types to 1, and readStatus to true, so a missing flag never lowers the unread
                // count.
                countryindex = intent.getIntExtra("countryindex", CommonUtil.COUNTRY_INDEX);
                merchantid = intent.getStringExtra("merchantid");
                messageid = intent.getStringExtra("messageid");
                messageType = intent.getIntExtra("messageType", 1);
                messageSubType = intent.getIntExtra("messageSubType", 1);
                messageDate = intent.getStringExtra("messageDate");
                readStatus = intent.getBooleanExtra("readStatus", true);
                // On success the callback hands the fetched Inbox to applyContentData. Errors are
                // only logged, which leaves the initial web view content in place.
                InboxDetailsAsyncTask mAsyncInboxDetails = new InboxDetailsAsyncTask(countryindex, merchantid, messageid, messageType, messageSubType, messageDate, new InboxDetailsAsyncTask.Callback() {
                    @Override
                    public void onSuccess(Inbox inbox) {
                        applyContentData(inbox);
                    }

                    @Override
                    public void onError(String error) {
                        Timber.e(error);
                    }
                });
                mAsyncInboxDetails.execute("https://backend.example/shop/newapi/InboxListDetailsCmdNewVersion4");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * This methods will be used to feed all the inbox data to views
     *
     * @param inbox
     */
    private void applyContentData(final Inbox inbox) {
        // Lowers the global unread counter once per unread message opened. The field and the
        // activity's own intent extra are both set to true, so later reads of either see the
        // message as read.
        if (!readStatus) {
            CommonUtil.inboxCount--;
            readStatus = true;
            getIntent().putExtra("readStatus", true);
        }

        mTxtHeader.setText(merchantname);
        mTxtDate.setText(inbox.getMessageSendDate());

        // A usable HTML URL takes priority over the plain description, and only one of the web
        // view and the text view is left visible.
        if (!StringUtil.checkEmptyNullNone(inbox.getHtmlURL())) {
            mWebcontent.setVisibility(View.VISIBLE);
            mWebcontent.loadUrl(inbox.getHtmlURL());
            mTxtMessageContent.setVisibility(View.GONE);
        } else {
            mWebcontent.setVisibility(View.GONE);
            mTxtMessageContent.setVisibility(View.VISIBLE);
            mTxtMessageContent.setText(inbox.getMessageDescription());
        }

        if (!StringUtil.checkEmptyNullNone(inbox.getVoucherStatusMessage())) {
            mTxtVoucherStatus.setText(inbox.getVoucherStatusMessage());
            mTxtVoucherStatus.setVisibility(View.VISIBLE);
        } else {
            mTxtVoucherStatus.setVisibility(View.GONE);
        }

        if (!StringUtil.checkEmptyNullNone(inbox.getBrandLogo())) {
            Picasso.with(this).load(inbox.getBrandLogo()).fit().into(imgSmallLogo);
            imgSmallLogo.setVisibility(View.VISIBLE);
        } else {
            imgSmallLogo.setVisibility(View.GONE);
        }

        if (!StringUtil.checkEmptyNullNone(inbox.getBrandName())) {
            mcardTitle.setVisibility(View.VISIBLE);
            String cardTitle = inbox.getBrandName();
            // Names of 23 or more characters are cut to their first 22 plus "...", so a
            // 30-character name shows as 25 characters; names of 22 or fewer show in full.
            if (cardTitle.length() >= 23) {
                cardTitle = cardTitle.substring(0, 22) + "...";
            }
            mcardTitle.setText(cardTitle);
        } else {
            mcardTitle.setVisibility(View.GONE);
        }
        // type 2 is a participation message
        if (messageType == 2) {

            mLayoutParticipation.setVisibility(View.VISIBLE);
            mLayoutParticipationButton.setVisibility(View.VISIBLE);
        } else {
            mLayoutParticipation.setVisibility(View.GONE);
            mLayoutParticipationButton.setVisibility(View.GONE);
        }

        // The gallery loads before the arrow listeners are set; both listeners read galleryUrls
        // and currentGalleryImage at the moment of the tap.
        loadGalleyUrls(inbox.getMessageImages());

        mButtonLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClickArrow) {
                    // Wraps around: with 3 images, left from index 0 goes to 2.
                    if (currentGalleryImage == 0) {
                        applyGallery(galleryUrls.size() - 1);
                    } else {
                        applyGallery(currentGalleryImage - 1);
                    }
                }
            }
        });

        mButtonRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClickArrow) {
                    // Wraps the other way: with 3 images, right from index 2 goes back to 0.
                    if (currentGalleryImage == galleryUrls.size() - 1) {
                        applyGallery(0);
                    } else {
                        applyGallery(currentGalleryImage + 1);
                    }
                }
            }
        });

        // The voucher card needs both a title and an image URL; if either is blank it stays
        // hidden.
        if (!StringUtil.checkEmptyNullNone(inbox.getVoucherTitle()) && !StringUtil.checkEmptyNullNone(inbox.getVoucherUrl())) {
            llVoucherContainer.setVisibility(View.VISIBLE);
            tvVoucherName.setText(inbox.getVoucherTitle());
            Picasso.with(this).load(inbox.getVoucherUrl()).fit().into(ivVoucher);
        } else {
            llVoucherContainer.setVisibility(View.GONE);
        }
    }


    /**
     * This methods will be used to get all the not empty images
     * into the list
     *
     * @param galleries
     */
    private void loadGalleyUrls(final List<String> galleries) {
        // Entries rejected by StringUtil.checkEmptyNullNone are dropped, so gallery indices count
        // only the kept URLs.
        galleryUrls.clear();
        for (String url : galleries) {
            if (!StringUtil.checkEmptyNullNone(url)) {
                galleryUrls.add(url);
            }
        }

        // Arrows appear only with two or more images, because a single image has nowhere to move.
        if (galleryUrls.size() > 1) {
            mButtonLeftArrow.setVisibility(View.VISIBLE);
            mButtonRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonLeftArrow.setVisibility(View.GONE);
            mButtonRightArrow.setVisibility(View.GONE);
        }

        // The gallery view is shown only for a non-empty list, and this is also the only place
        // that enables arrow taps.
        if (!galleryUrls.isEmpty()) {
            canClickArrow = true;
            mLayoutGallery.setVisibility(View.VISIBLE);
        }
        // Always starts from the first image; with an empty list, applyGallery falls back to the
        // placeholder drawable.
        applyGallery(0);
    }


    /**
     * This methods will be used to set the gallery into the imageview
     *
     * @param index
     */
    private void applyGallery(final int index) {
        // The index is stored before loading so the arrow handlers compute the next step from it.
        // When the list is non-empty, callers must pass a value from 0 to size minus 1.
        currentGalleryImage = index;

        if (!galleryUrls.isEmpty()) {
            final String url = galleryUrls.get(index);
            Picasso.with(this).load(url).into(mLayoutGallery);
        } else {
            mLayoutGallery.setImageResource(R.drawable.img_placeholder_programimg);
        }
    }


    @Override
    protected void onResume() {
        // Registration pairs with the unregister in onPause, so notifications are handled only
        // while this screen is in the foreground.
        super.onResume();
        //register broadcast receiver to handle push notifications
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        // unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }


    /**
     * This methods will be used to handle all the push notifications
     */
    private void callPNS() {
        Timber.d("on callPNS called");
        // The callback gets a type and a message, and the type string picks the reaction.
        // Completion-style types show a titled thank-you alert, account or sync types show a plain
        // dismissible alert, and callinbox also flags the inbox for refresh before alerting.
        final NotificationManager mPns = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);
                if (type.equals("mpt")) {
                    List<String> bestProgramId = null;
                    bestProgramId = Splitter.on(",,").splitToList(message);
                    if (bestProgramId != null) {
                        if (bestProgramId.size() == 1) {
                        } else if (bestProgramId.size() == 2) {
                        } else {

                        }
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle")
                        || type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") || type.equals("bundle_paid_programs")
                        || type.equals("bundlevoucher") || type.equals("sct") || type.equals("package") || type.equals("punch")
                        || type.equals("program_date_update") || type.equals("cashredemption")) {
                    // show success alert
                    showAlert(message);
                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update")
                        || type.equals("forcelogout")) {
                    // show alert message with ok and dismiss on click
                    showAlertWithDismiss(type, message);
                } else if (type.equals("callinbox")) {
                    //refresh the inbox
                    refreshInbox();
                    showAlertWithDismiss(type, message);

                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        });
        // process() starts the handling, and results come back through the callback above.
        mPns.process();
    }

    /**
     * This methods will be used to show alert with content message
     *
     * @param content
     */
    private void showAlert(String content) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.text_thankyou)
                .setMessage(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
        dialog.show();
        // The dialog's message and button views are looked up after show(), because the dialog
        // builds its content then; the fonts are applied to them afterwards.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        Button buttonbackground = (Button) dialog.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        buttonbackground.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * This methods will be used to show the content message
     *
     * @param type
     * @param message
     */
    private void showAlertWithDismiss(String type, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
        dialog.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        Button buttonbackground = (Button) dialog.findViewById(android.R.id.button1);

        messageText.setTypeface(CommonUtil.FONTREGULAR);
        buttonbackground.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * This methods will be used to refresh the inbox items
     */
    private void refreshInbox() {
        // Signals the refresh through the shared CustomModel singleton instead of reloading
        // anything here.
        CustomModel.getInstance().changeState(true);
    }

    /**
     * Builds an ACTION_SENDTO smsto: intent from an sms: link. For example,
     * "sms:12345?body=Hi%20there" splits on ':' and '?' into sms, 12345 and body=Hi%20there, which
     * gives recipient 12345 and, after URL decoding, the body "Hi there". With no number, the
     * intent targets a bare smsto: so the user picks the recipient.
     */
    public static void handleSMSLink(String sms, Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        String[] split = sms.split("[:?]");
        String phone = split.length > 1 ? split[1] : "";
        if (!TextUtils.isEmpty(phone)) {
            smsIntent.setData(Uri.parse("smsto:" + phone));
        } else {
            smsIntent.setData(Uri.parse("smsto:"));
        }

        if (sms.contains("body=")) {
            // Everything after the first body= is taken as the body, including any later
            // parameters. If decoding fails, the raw text is kept.
            String body = sms.split("body=", 2)[1];
            try {
                body = URLDecoder.decode(body, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(body)) {
                smsIntent.putExtra("sms_body", body);
            }
        }

        // When no app can handle the intent, a toast is shown instead of launching anything.
        if (smsIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(smsIntent);
        } else {
            Toast.makeText(context, "No SMS app found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param string according check the string if empty return 0
     * @return
     */
    public static String checkEmptyforInt(String string) {
        // null, the empty string and the literal text "null" become "0"; any other value,
        // including whitespace, is returned unchanged.
        if (string == null || string.equals("") || string.equals(null) || string.equals("null")) {
            string = "0";
        }
        return string;
    }

    /**
     * @param string according check the string if empty return Null
     * @return
     */
    public static String checkEmptyforString(String string) {
        // Only the empty string becomes "Null". A null argument throws NullPointerException from
        // equals, so callers must pass a non-null value.
        if (string.equals("")) {
            string = "Null";
        }
        return string;
    }


}

/*
 * Shows the details of one program fetched from a server: a banner carousel with dot indicators,
 * program info, benefits, rewards, terms, merchant info with an image gallery, and participating
 * outlets. onCreate reads the launching Intent's extras, binds the views and starts an
 * asynchronous fetch; its success callback stores the result in browseProgramDetails, and
 * applyContentData fills every section, sets prices and buttons, then calls expandLayoutOption.
 * For a free program the pocket button first runs an OTP check, then either opens an OTP screen
 * for a result or asks for confirmation and sends the pocket request. For a paid program the
 * purchase button hands the intent's values to the cart screen. While the activity is resumed, a
 * local broadcast triggers a notification fetch whose type decides which alert is shown.
 */
package com.meldelix.singapore.add.search;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.RateReviewActivity;
import com.meldelix.singapore.add.OtpVerficationActivity;
import com.meldelix.singapore.browse.BrowseCartActivity;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.OutletAdapter;
import com.meldelix.singapore.utilities.adapter.ReviewArrayAdapter;
import com.meldelix.singapore.utilities.adapter.RewardsArrayAdapter;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.object.Merchant;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.object.Review;
import com.meldelix.singapore.utilities.object.Rewards;
import com.meldelix.singapore.utilities.task.BrowseMerchantDetailsAsyncTask;
import com.meldelix.singapore.utilities.task.OtpVerificationTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Expects extras under the keys read in getIncomingIntent; when there are no extras it finishes
 * before any view is bound. It sets RESULT_OK just before finishing when a pocket or redemption
 * request succeeds, or when the OTP screen returns RESULT_OK, so the caller can tell a completed
 * action from a plain back press.
 */
public class BrowseProgramDetailsActivity extends BaseActivity {

    /**
     * Holds the application context rather than the activity. It is used for Picasso image loads
     * and for building the RateReviewActivity intent.
     */
    private Context context;

    /**
     * May arrive as "id:tier". getIncomingIntent splits it so that programID keeps only the part
     * before the colon, and tierID gets the part after it.
     */
    private String programID;
    private String tierID;
    private String merchantID;
    /**
     * Read from the "welcome_birthday_ids" extra and passed unchanged to the fetch task and to the
     * cart screen under the same key.
     */
    private String programRewardsID;
    /**
     * Defaults to 1 when the extra is missing. showAlertForPoketIt compares it with 3 and 1 to
     * pick the wallet tab value and to decide whether to show the pocketed state at once.
     */
    private int programType;
    private String programName;
    /**
     * Both prices come straight from the intent as strings and must be non-null, because
     * applyContentData calls equalsIgnoreCase on them. That method rewrites "free" to "0" in these
     * fields, so any later use, such as the cart extras, sees "0".
     */
    private String originalPrice;
    private String currentPrice;
    private String currency;
    private String outletID;
    private String programImageURL1;
    private String merchantName1;
    /**
     * Kept as a string. getProgram turns an empty, null or "none" value into 0, while
     * showAlertForPoketIt skips the pocket request entirely in that case.
     */
    private String countryIndex;
    /**
     * Must be present, since it is compared with equalsIgnoreCase without a null check. Two
     * specific values hide the pocket button, the purchase button and the price.
     */
    private String pageFrom;

    /**
     * Replaced by the fetched program's lists in loadRewards and loadOutlet. reviewList is only
     * ever appended to in applyContentData.
     */
    public ArrayList<Rewards> rewardsList = new ArrayList<>();
    public ArrayList<ParticipatingOutlet> participatingOutletList = new ArrayList<>();
    public ArrayList<Review> reviewList = new ArrayList<>();

    /**
     * expandLayoutOption sets every one of these flags to true before it reads them. Each flag
     * picks between the collapsed "more" look and the expanded "less" look of one section.
     */
    private boolean benefitsMoreStatus = true;
    private boolean rewardsMoreStatus = true;
    private boolean termsMoreStatus = true;
    private boolean merchantInfoMoreStatus = true;
    private boolean participatingOutletMoreStatus = true;
    private boolean reviewsMoreStatus = true;

    /**
     * Null until the fetch succeeds. applyBanner, expandLayoutOption and both confirmation dialogs
     * dereference it, so they depend on the success callback having run first.
     */
    private BrowseProgram browseProgramDetails = null;

    private ProgressBar progressBar;
    private RelativeLayout layoutContent;
    private LinearLayout mLayoutProgramInfo;
    private LinearLayout mLayoutBenefits;
    private LinearLayout mLayoutRewards;
    private LinearLayout mLayoutTerms;
    private LinearLayout mLayoutMerchantInfo;
    private LinearLayout mLayoutParticipatingOutlet;
    private LinearLayout mLayoutReview;

    private RelativeLayout mLayoutPoketItActive;
    private Button mButtonPoketIt;
    private Button mButtonPoketed;
    private Button mButtonPurchase;
    private TextView mTxtPrice;
    private TextView mTxtOriginalPrice;

    private RoundedImageView mImgProgram;
    private ImageButton mButtonLeftArrow;
    private ImageButton mButtonRightArrow;
    private TextView mTxtBannerName;
    private ImageView mImgBannerLogo;
    private TextView mTxtProgramName;
    private LinearLayout mLayoutProgramInfoContent;
    private TextView mLabelExpiry;
    private TextView mTxtExpiry;

    private TextView mLabelBenefits;
    private TextView mLabelTerms;
    private TextView mLabelMerchantInfo;
    private TextView mLabelParticipating;
    private TextView mLabelRewards;
    private TextView mLabelReward;

    private RelativeLayout mButtonBenefitsMore;
    private TextView mLabelBenefitsMore;
    private ImageView mImgBenefitsMore;
    private LinearLayout mLayoutBenefitsContent;
    private TextView mTxtBenefits;

    private RelativeLayout mButtonRewardsMore;
    private TextView mLabelRewardsMore;
    private ImageView mImgRewardsMore;
    private RecyclerView mLayoutRewardsContent;

    private RelativeLayout mButtonTermsMore;
    private TextView mLabelTermsMore;
    private ImageView mImgTermsMore;
    private LinearLayout mLayoutTermsContent;
    private TextView mTxtTerms;

    private RelativeLayout mButtonMerchantInfoMore;
    private TextView mLabelMerchantInfoMore;
    private ImageView mImgMerchantInfoMore;
    private LinearLayout mLayoutMerchantInfoContent;
    private ImageView mImgMerchantLogo;
    private TextView mTxtMerchantName;
    private TextView mTxtMerchantCategory;
    private RatingBar mRatingBarMerchantInfo;
    private ImageView mImgMerchantGallery;
    private ImageButton mButtonGalleryLeftArrow;
    private ImageButton mButtonGalleryRightArrow;
    private TextView mTxtMerchantInfo;
    private TextView mLabelCustomerService;
    private TextView mTxtCustomerService;
    private TextView mLabelWebsite;
    private ImageView mLabelfb;
    private ImageView mLabelInstagram;
    private ImageView mLabelWebsite_;
    private TextView mTxtWebsite;
    private TextView mTxtfb;
    private TextView mTxtinstagram;
    private TextView mTextwebsite;

    private RelativeLayout mButtonParticipatingOutletMore;
    private TextView mLabelParticipatingOutletMore;
    private ImageView mImgParticipatingOutletMore;
    private RecyclerView mLayoutParticipatingOutletContent;

    private RelativeLayout mButtonReviewsMore;
    private TextView mLabelReviewsMore;
    private ImageView mImgReviewsMore;
    private LinearLayout mLayoutReviewsContent;
    private Button mButtonRateReview;
    private ListView mListViewReviews;

    private LinearLayout mLayoutForDots;

    /**
     * Indexes into bannerUrls and galleryUrls for the image currently shown. The arrow handlers
     * wrap them around at both ends.
     */
    private int currentProgramImagePosition = 0;
    private int currentGalleryImagePosition = 0;

    private CoordinatorLayout mainLayout;

    private RewardsArrayAdapter rewardsAdapter;
    private OutletAdapter participatingOutletAdapter;
    private ReviewArrayAdapter reviewAdapter;

    private TextView mTxtActivityTitle;
    private ImageView mImgback;

    /**
     * Shared by both carousels: it becomes true as soon as either the banner list or the gallery
     * list receives at least one URL. All four arrow handlers check it.
     */
    private boolean canClickArrow = false;

    /**
     * The three banner lists run in parallel, so index i in each describes the same banner. The
     * three-argument loadProgramUrls fills them together, and applyBanner reads them at the same
     * position.
     */
    private List<String> bannerUrls = new ArrayList<>();
    private List<String> bannerNames = new ArrayList<>();
    private List<String> bannerLogos = new ArrayList<>();
    private List<String> galleryUrls = new ArrayList<>();
    /**
     * Passed to startActivityForResult in getOtp and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CARD_OTP = 2;
    /**
     * Filled from indexes 3, 4 and 5 of the OTP verification result, then forwarded as extras to
     * OtpVerficationActivity.
     */
    private String OtpVerificationCode = "";
    private String transactionId = "";
    private String consumerMblNo = "";
    /**
     * Set by loadTitle from the merchant details and forwarded to the OTP screen as
     * extra_merchant_name.
     */
    private String merchantName = "";
    /**
     * Overwritten with the merchant's logo URL in both applyBanner and loadMerchantInfo, so it
     * always holds the last logo URL either method read.
     */
    private String bannerLogo = "";

    /**
     * dotTextId goes up by one for every dot created. myDottedTextViews holds one dot per banner,
     * indexed by banner position, so applyBanner can recolor them.
     */
    int dotTextId = 0;
    TextView[] myDottedTextViews = null;

    /**
     * Replaced on every showProgressDialog call. cancelProgressDialog dismisses only the dialog
     * stored most recently.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while this screen is
     * in the foreground. Each broadcast starts one notification fetch through callPNS.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            callPNS();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initializeLayout, because every findViewById call there
        // needs the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_program_detail);
        context = getApplicationContext();
        System.out.println("Hello pgm ");

        // getIncomingIntent may call finish but still returns normally. The isFinishing check
        // stops initializeLayout from running with unset fields such as pageFrom, which it
        // dereferences.
        getIncomingIntent();
        if (isFinishing()) {
            return;
        }

        initializeLayout();
    }

    /**
     * Binds every view, applies fonts, wires the back, rate, pocket and purchase buttons, and
     * starts the fetch. The carousel, contact and price handling that depends on fetched data is
     * set up later in applyContentData.
     */
    private void initializeLayout() {
        layoutContent = findViewById(R.id.layoutContent);
        progressBar = findViewById(R.id.progress_bar);

        mLayoutProgramInfo = findViewById(R.id.layoutProgramInfo);
        mLayoutBenefits = findViewById(R.id.layoutBenefits);
        mLayoutRewards = findViewById(R.id.layoutRewards);
        mLayoutTerms = findViewById(R.id.layoutTerms);
        mLayoutMerchantInfo = findViewById(R.id.layoutMerchantInfo);
        mLayoutParticipatingOutlet = findViewById(R.id.layoutParticipatingOutlet);
        mLayoutReview = findViewById(R.id.layoutReviews);

        mLayoutPoketItActive = findViewById(R.id.layoutPoketItActive);
        mButtonPoketIt = findViewById(R.id.buttonPoketIt);
        mButtonPoketed = findViewById(R.id.buttonPoketed);
        mButtonPurchase = findViewById(R.id.buttonPurchase);
        mTxtPrice = findViewById(R.id.txtPrice);

        mTxtOriginalPrice = findViewById(R.id.txtOriginalPrice);
        // OR-ing in STRIKE_THRU_TEXT_FLAG adds the strike-through while keeping the flags the view
        // already has.
        mTxtOriginalPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mImgProgram = findViewById(R.id.imgProgram);
        mButtonLeftArrow = findViewById(R.id.buttonLeftArrow);
        mButtonRightArrow = findViewById(R.id.buttonRightArrow);
        mTxtBannerName = (TextView) findViewById(R.id.txtCardTitle);
        mImgBannerLogo = (ImageView) findViewById(R.id.imgSmallLogo);


        mTxtProgramName = findViewById(R.id.txtProgramName);
        mLayoutProgramInfoContent = findViewById(R.id.layoutProgramInfoContent);
        mLabelExpiry = findViewById(R.id.labelExpiry);
        mTxtExpiry = findViewById(R.id.txtExpiry);

        mButtonBenefitsMore = findViewById(R.id.buttonBenefitsMore);
        mLabelBenefitsMore = findViewById(R.id.labelBenefitsMore);
        mImgBenefitsMore = findViewById(R.id.imgBenefitsMore);
        mLayoutBenefitsContent = findViewById(R.id.layoutBenefitsContent);
        mTxtBenefits = findViewById(R.id.txtBenefits);

        mLabelBenefits = findViewById(R.id.labelBenefits);
        mLabelTerms = findViewById(R.id.labelTerms);
        mLabelMerchantInfo = findViewById(R.id.labelMerchantInfo);
        mLabelParticipating = findViewById(R.id.labelParticipatingOutlet);
        mLabelRewards = findViewById(R.id.labelRewards);

        mButtonRewardsMore = findViewById(R.id.buttonRewardsMore);
        mLabelRewardsMore = findViewById(R.id.labelRewardsMore);
        mImgRewardsMore = findViewById(R.id.imgRewardsMore);
        mLayoutRewardsContent = findViewById(R.id.layoutRewardsContent);
        // A RecyclerView lays out no items until it has a layout manager, so one is attached here
        // before any adapter is set.
        mLayoutRewardsContent.setLayoutManager(new LinearLayoutManager(this));

        mButtonTermsMore = findViewById(R.id.buttonTermsMore);
        mLabelTermsMore = findViewById(R.id.labelTermsMore);
        mImgTermsMore = findViewById(R.id.imgTermsMore);
        mLayoutTermsContent = findViewById(R.id.layoutTermsContent);
        mTxtTerms = findViewById(R.id.txtTerms);

        mButtonMerchantInfoMore = findViewById(R.id.buttonMerchantInfoMore);
        mLabelMerchantInfoMore = findViewById(R.id.labelMerchantInfoMore);
        mImgMerchantInfoMore = findViewById(R.id.imgMerchantInfoMore);
        mLayoutMerchantInfoContent = findViewById(R.id.layoutMerchantInfoContent);
        mImgMerchantLogo = findViewById(R.id.imgMerchantLogo);
        mTxtMerchantName = findViewById(R.id.txtMerchantName);
        mTxtMerchantCategory = findViewById(R.id.txtMerchantCategory);
        mRatingBarMerchantInfo = findViewById(R.id.ratingBarMerchantInfo);
        mRatingBarMerchantInfo.setVisibility(View.GONE);
        mImgMerchantGallery = findViewById(R.id.imgMerchantGallery);
        mButtonGalleryLeftArrow = findViewById(R.id.buttonGalleryLeftArrow);
        mButtonGalleryRightArrow = findViewById(R.id.buttonGalleryRightArrow);
        mTxtMerchantInfo = findViewById(R.id.txtMerchantInfo);
        mLabelCustomerService = findViewById(R.id.labelCustomerService);
        mTxtCustomerService = findViewById(R.id.txtCustomerService);
        mLabelWebsite = findViewById(R.id.labelWebsite);

        mLabelfb = findViewById(R.id.labelFb);
        mLabelInstagram = findViewById(R.id.labelinstagram);
        mLabelWebsite_ = findViewById(R.id.labelwebsite_);
        mTxtWebsite = findViewById(R.id.txtWebsite);

        mTxtfb = findViewById(R.id.txtFb);
        mTxtinstagram = findViewById(R.id.txtInstagram);
        mTextwebsite = findViewById(R.id.txtwebsite_);

        mainLayout = findViewById(R.id.maincontentlayout);


        mTxtActivityTitle = findViewById(R.id.header_txt);
        mImgback = findViewById(R.id.backImg);
        mImgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The regular face is applied to the whole main layout first. The semibold calls come
        // after it, so for any view both calls touch, the semibold face is the one that stays.
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));

        TypefaceUtility.SetTypefaceOfView(mTxtActivityTitle, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        TypefaceUtility.SetTypefaceOfView(mTxtProgramName, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mLabelBenefits, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mLabelTerms, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mLabelMerchantInfo, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mLabelParticipating, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mLabelRewards, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonPoketIt, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonPurchase, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        mButtonParticipatingOutletMore = findViewById(R.id.buttonParticipatingOutletMore);
        mLabelParticipatingOutletMore = findViewById(R.id.labelParticipatingOutletMore);
        mImgParticipatingOutletMore = findViewById(R.id.imgParticipatingOutletMore);
        mLayoutParticipatingOutletContent = findViewById(R.id.layoutParticipatingOutletContent);
        mLayoutParticipatingOutletContent.setLayoutManager(new LinearLayoutManager(this));

        mButtonReviewsMore = findViewById(R.id.buttonReviewsMore);
        mLabelReviewsMore = findViewById(R.id.labelReviewsMore);
        mImgReviewsMore = findViewById(R.id.imgReviewsMore);
        mLayoutReviewsContent = findViewById(R.id.layoutReviewsContent);
        mButtonRateReview = findViewById(R.id.buttonRateReview);
        mButtonRateReview.setOnClickListener(v -> navigateToRateReview());
        mListViewReviews = findViewById(R.id.listViewReviews);

        mLayoutForDots = findViewById(R.id.layoutForDots);

        // Without a connection no fetch starts. The spinner is hidden and an indefinite snackbar
        // stays on screen, and applyContentData never runs.
        if (ConnectionUtil.isInternetConnected(this)) {
            getProgram();
        } else {
            progressBar.setVisibility(View.GONE);
            Snackbar.make(layoutContent, R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE).show();
        }

        // The pocket button does not pocket directly. It first runs the OTP pre-check, whose
        // result decides between an error alert, the OTP screen and the plain confirmation dialog.
        mButtonPoketIt.setOnClickListener(view -> {
            verfiyOTP();
        });

        // The confirmation message includes the fetched merchant name. The typeface lookups come
        // after show(), because an AlertDialog's message and button views exist only once it has
        // been shown.
        mButtonPurchase.setOnClickListener(view -> {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseProgramDetailsActivity.this);
            builder1.setMessage(getString(R.string.accept_message, browseProgramDetails.getMerchantDetails().getMerchantName()))
                    .setPositiveButton(R.string.accept,
                            (dialog, id) -> {
                                dialog.dismiss();
                                // Passes the fields read from the intent, not the fetched details,
                                // so the cart screen receives the prices as they stand after
                                // applyContentData's "free"-to-"0" rewrite.
                                navigateToPurchasePage(programID, merchantID, programRewardsID, programType, programName, originalPrice, currentPrice, outletID, merchantName1, currency, programImageURL1);
                            })
                    .setNegativeButton(R.string.cancel,
                            (dialog, id) -> dialog.dismiss());

            final AlertDialog alert11 = builder1.create();
            alert11.show();
            TextView message = (TextView) alert11.findViewById(android.R.id.message);
            Button button1 = (Button) alert11.findViewById(android.R.id.button1);
            Button button2 = (Button) alert11.findViewById(android.R.id.button2);
            message.setTypeface(CommonUtil.FONTREGULAR);
            button1.setTypeface(CommonUtil.FONTREGULAR);
            button2.setTypeface(CommonUtil.FONTREGULAR);
        });

        // The two literals differ ("Reward" against "Rewards") and are matched case-insensitively;
        // both hide the same three views. applyContentData repeats this check, because its price
        // logic makes these views visible again.
        if (pageFrom.equalsIgnoreCase("RewardLockedstrue")) {
            mButtonPoketIt.setVisibility(View.GONE);
            mButtonPurchase.setVisibility(View.GONE);
            mTxtPrice.setVisibility(View.GONE);

        } else if (pageFrom.equalsIgnoreCase("RewardsLockedfalse")) {
            mButtonPoketIt.setVisibility(View.GONE);
            mButtonPurchase.setVisibility(View.GONE);
            mTxtPrice.setVisibility(View.GONE);

        }
    }

    /**
     * Copies each extra into its field. When the intent or its extras are missing it calls finish,
     * and onCreate then stops on the isFinishing check.
     */
    private void getIncomingIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getExtras() != null) {
                programID = intent.getStringExtra("programID");
                merchantID = intent.getStringExtra("merchantID");
                programRewardsID = intent.getStringExtra("welcome_birthday_ids");
                // Falls back to 1 when the intent has no "programType" extra.
                programType = intent.getIntExtra("programType", 1);
                programName = intent.getStringExtra("programName");
                originalPrice = intent.getStringExtra("originalPrice");
                currentPrice = intent.getStringExtra("currentPrice");
                currency = intent.getStringExtra("currency");
                outletID = intent.getStringExtra("outletID");
                programImageURL1 = intent.getStringExtra("programImageURL");
                merchantName1 = intent.getStringExtra("merchantName");
                countryIndex = intent.getStringExtra("countryIndex");
                pageFrom = intent.getStringExtra("pageFrom");

                // For example, "123:4" becomes programID "123" and tierID "4". An ID without a
                // colon is left as it is, and tierID stays null.
                if (programID.contains(":")) {
                    String[] idAndTierId = programID.split(":");
                    if (idAndTierId != null) {
                        programID = idAndTierId[0];
                        tierID = idAndTierId[1];
                    }
                }

            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Converts countryIndex to an int, so "2" becomes 2 and an empty, null or "none" value becomes
     * 0. It then starts the details task with the intent values. The task reports back through
     * exactly one of the two callbacks below.
     */
    private void getProgram() {
        int countryIndex2 = 0;

        if (!StringUtil.checkEmptyNullNone(countryIndex)) {
            countryIndex2 = Integer.parseInt(countryIndex);
        }

        BrowseMerchantDetailsAsyncTask task = new BrowseMerchantDetailsAsyncTask(countryIndex2, programID, merchantID, programRewardsID, programType
                , programName, originalPrice, currentPrice, currency, new BrowseMerchantDetailsAsyncTask.Callback() {
            // browseProgramDetails must be assigned before applyContentData, because every loader
            // and expandLayoutOption reads that field, not the callback argument.
            @Override
            public void onSuccess(BrowseProgram browseProgram) {
                progressBar.setVisibility(View.GONE);
                layoutContent.setVisibility(View.VISIBLE);
                browseProgramDetails = browseProgram;
                applyContentData();
            }

            // On failure only the spinner is hidden and the error is toasted. layoutContent is not
            // made visible, and no arrow or contact listener is set.
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                showShortToast(error);
            }
        });

        task.execute("https://api.example/app/newapi/ViewProgramDetailsCmdNewVersion5");
    }


    private void loadProgramUrls(List<String> programUrl) {

        bannerUrls.clear();
        for (String item : programUrl) {
            if (!StringUtil.checkEmptyNullNone(item)) {
                bannerUrls.add(item);
                bannerUrls.add(item);
            }
        }

        if (bannerUrls.size() > 1) {
            mButtonLeftArrow.setVisibility(View.VISIBLE);
            mButtonRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonLeftArrow.setVisibility(View.GONE);
            mButtonRightArrow.setVisibility(View.GONE);
        }
        if (!bannerUrls.isEmpty()) {
            canClickArrow = true;
        }
        applyBanner(0);
    }


    /**
     * Keeps only entries with a non-empty URL, copying the name and logo at the same index, so the
     * three lists stay aligned. For example, URLs [a, "", b] with names [n0, n1, n2] give
     * bannerUrls [a, b] and bannerNames [n0, n2]. name and logo must have at least as many entries
     * as programUrl.
     */
    private void loadProgramUrls(List<String> programUrl, List<String> name, List<String> logo) {

        bannerUrls.clear();
        bannerNames.clear();
        bannerLogos.clear();
        for (int i = 0; i < programUrl.size(); i++) {

            if (!StringUtil.checkEmptyNullNone(programUrl.get(i))) {
                bannerUrls.add(programUrl.get(i));
                bannerNames.add(name.get(i));
                bannerLogos.add(logo.get(i));
            }
        }

        // One dot TextView is created per remaining banner and appended to mLayoutForDots. Its
        // size and margins are set in raw pixels: 20 by 20, with 3 on the left and 5 on the right.
        if (bannerUrls.size() >= 1) {
            final int numberOfBanner = bannerUrls.size();
            myDottedTextViews = new TextView[numberOfBanner];

            // one dot indicator per banner
            for (int i = 0; i < numberOfBanner; i++) {
                dotTextId = dotTextId + 1;
                TextView myDottedTextView = new TextView(this);
                Drawable myDrawable = getResources().getDrawable(R.drawable.circular_text_view);
                myDottedTextView.setBackground(myDrawable);
                // The view is added before its layout params are read: the LinearLayout assigns
                // LinearLayout.LayoutParams during addView, which makes the cast below valid.
                // Before the add, getLayoutParams would return null.
                mLayoutForDots.addView(myDottedTextView);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) myDottedTextView
                        .getLayoutParams();
                params2.setMargins(3, 0, 5, 0);
                params2.height = 20; // can set height to any value as per the view requirement
                params2.width = 20;// can set width to any value as per the view requirement
                myDottedTextView.setLayoutParams(params2);

                myDottedTextView.setIncludeFontPadding(false);// avoids extra font padding

                myDottedTextViews[i] = myDottedTextView;
            }
        }

        // The arrows appear only when there are at least two banners, since a single image has
        // nothing to cycle to.
        if (bannerUrls.size() > 1) {
            mButtonLeftArrow.setVisibility(View.VISIBLE);
            mButtonRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonLeftArrow.setVisibility(View.GONE);
            mButtonRightArrow.setVisibility(View.GONE);
        }
        if (!bannerUrls.isEmpty()) {
            canClickArrow = true;
        }
        // Always shows the first banner and highlights the first dot after a reload.
        applyBanner(0);
    }

    /**
     * position must be a valid index into all three banner lists. The arrow handlers keep it in
     * range by wrapping. The method recolors every dot, records the position, then loads the
     * image, name and logo for that banner.
     */
    private void applyBanner(int position) {
        if (myDottedTextViews != null && myDottedTextViews.length >= 1) {
            for (int j = 0; j < myDottedTextViews.length; j++) {
                TextView text = myDottedTextViews[j];
                if (position == j) {
                    // Only the dot whose index equals position gets the circular_text_view
                    // background; every other dot gets the light grey one.
                    Drawable myDrawable = getResources().getDrawable(R.drawable.circular_text_view);
                    // highlight the dot of the selected banner
                    text.setBackground(myDrawable);
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.circular_textview_lightgrey);
                    text.setBackground(d);
                }
            }
        }

        currentProgramImagePosition = position;
        // All three lists must be non-empty for the banner to load; otherwise the program
        // placeholder image is shown instead.
        if (!bannerUrls.isEmpty() && !bannerNames.isEmpty() && !bannerLogos.isEmpty()) {


            // Program type 3 uses the voucher corner radius, and every other type uses the
            // standard banner radius.
            if (browseProgramDetails.getProgramType() == 3) {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            } else {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }

            String logo = bannerLogos.get(position);
            String name = bannerNames.get(position);

            boolean showBannerName = false;
            String bannerName = "";
            // A name has the form "text:flag". "Summer Deal:1" shows "Summer Deal", while "Summer
            // Deal:0" hides the title. A name without a colon leaves the title view exactly as the
            // previous banner left it.
            if (name.contains(":")) {
                String[] nameAndShowHide = name.split(":");
                showBannerName = nameAndShowHide[1].equalsIgnoreCase("1") ? true : false;
                if (showBannerName) {
                    mTxtBannerName.setVisibility(View.VISIBLE);
                    bannerName = nameAndShowHide[0];
                    mTxtBannerName.setText(bannerName);
                } else {
                    mTxtBannerName.setVisibility(View.GONE);
                }
            }

            // The per-banner logo entry acts as a flag: "1" shows the merchant's logo and any
            // other value hides it. The image itself is always the merchant's logo URL, and when
            // that URL is empty the logo view is not touched.
            bannerLogo = browseProgramDetails.getMerchantDetails().getMerchantLogoURL();

            if (!StringUtil.checkEmptyNullNone(bannerLogo)) {
                if (logo.equalsIgnoreCase("1")) {
                    mImgBannerLogo.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(bannerLogo).into(mImgBannerLogo);
                } else {
                    mImgBannerLogo.setVisibility(View.GONE);
                }
            }

            String bannerURL = bannerUrls.get(position);
            System.out.println("programUrlto load " + bannerURL);
            // fit() makes Picasso wait until the ImageView has been measured, then resizes the
            // image to the view's bounds.
            Picasso.with(context).load(bannerURL).fit().into(mImgProgram);

        } else {
            mImgProgram.setImageResource(R.drawable.img_placeholder_programimg);
        }
    }


    /**
     * Drops empty entries, shows the gallery arrows only for two or more images, and displays the
     * first image.
     */
    private void loadGalleyUrls(List<String> galleryUrl) {
        galleryUrls.clear();
        for (String item : galleryUrl) {
            if (!StringUtil.checkEmptyNullNone(item))
                galleryUrls.add(item);
        }

        if (galleryUrls.size() > 1) {
            mButtonGalleryLeftArrow.setVisibility(View.VISIBLE);
            mButtonGalleryRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonGalleryLeftArrow.setVisibility(View.GONE);
            mButtonGalleryRightArrow.setVisibility(View.GONE);
        }
        if (!galleryUrls.isEmpty()) {
            canClickArrow = true;
        }
        applyGallery(0);
    }


    /**
     * position must be within galleryUrls when that list is non-empty. An empty list shows the
     * placeholder image instead.
     */
    private void applyGallery(int position) {
        currentGalleryImagePosition = position;
        System.out.println("programUrl " + galleryUrls.size());
        if (!galleryUrls.isEmpty()) {
            String galleryURL = galleryUrls.get(position);
            Picasso.with(context).load(galleryURL).into(mImgMerchantGallery);
            System.out.println("programUrl " + galleryURL);
        } else {
            mImgMerchantGallery.setImageResource(R.drawable.img_placeholder_programimg);
        }
    }

    /**
     * Each text field is set only when its value is non-empty, so empty values leave the layout's
     * default text in place. The optional contact rows are shown or hidden as label-and-value
     * pairs.
     */
    private void loadMerchantInfo(BrowseProgram program) {
        if (program != null) {
            Merchant merchantInfo = program.getMerchantDetails();
            if (merchantInfo != null) {
                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantLogoURL())) {
                    bannerLogo = merchantInfo.getMerchantLogoURL();
                    Picasso.with(context).load(merchantInfo.getMerchantLogoURL()).into(mImgMerchantLogo);
                }
                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantName()))
                    mTxtMerchantName.setText(merchantInfo.getMerchantName());

                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantSubCategory()))
                    mTxtMerchantCategory.setText(merchantInfo.getMerchantSubCategory());

                // The gallery is loaded only for a non-empty URL list. expandLayoutOption hides
                // the gallery image separately when the first URL is missing.
                if (merchantInfo.getMerchantGalleryURLs() != null && !merchantInfo.getMerchantGalleryURLs().isEmpty()) {
                    loadGalleyUrls(merchantInfo.getMerchantGalleryURLs());
                }

                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantInfo()))
                    mTxtMerchantInfo.setText(merchantInfo.getMerchantInfo());

                // The email doubles as the customer service contact. Its text is what the tap
                // listener set in applyContentData sends to emailMerchant.
                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantEmail())) {
                    mLabelCustomerService.setVisibility(View.VISIBLE);
                    mTxtCustomerService.setVisibility(View.VISIBLE);
                    mTxtCustomerService.setText(merchantInfo.getMerchantEmail());
                } else {
                    mLabelCustomerService.setVisibility(View.GONE);
                    mTxtCustomerService.setVisibility(View.GONE);
                }

                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantWebsiteUrl())) {
                    mLabelWebsite_.setVisibility(View.VISIBLE);
                    mTextwebsite.setVisibility(View.VISIBLE);
                    mTextwebsite.setText(merchantInfo.getMerchantWebsiteUrl());
                } else {
                    mLabelWebsite_.setVisibility(View.GONE);
                    mTextwebsite.setVisibility(View.GONE);
                }

                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantFbUrl())) {
                    mTxtfb.setVisibility(View.VISIBLE);
                    mLabelfb.setVisibility(View.VISIBLE);
                    mTxtfb.setText(merchantInfo.getMerchantFbUrl());
                } else {
                    mTxtfb.setVisibility(View.GONE);
                    mLabelfb.setVisibility(View.GONE);
                }

                if (!StringUtil.checkEmptyNullNone(merchantInfo.getMerchantinstagramUrl())) {
                    mTxtinstagram.setVisibility(View.VISIBLE);
                    mLabelInstagram.setVisibility(View.VISIBLE);
                    mTxtinstagram.setText(merchantInfo.getMerchantinstagramUrl());
                } else {
                    mTxtinstagram.setVisibility(View.GONE);
                    mLabelInstagram.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A missing expiry hides the whole program info content block, not only the expiry text.
     */
    private void loadProgramInfo(BrowseProgram program) {
        if (program != null) {
            if (!StringUtil.checkEmptyNullNone(program.getProgramName()))
                mTxtProgramName.setText(program.getProgramName());

            if (!StringUtil.checkEmptyNullNone(program.getExpiryDetails()))
                mTxtExpiry.setText(program.getExpiryDetails());
            else
                mLayoutProgramInfoContent.setVisibility(View.GONE);
        }
    }

    /**
     * Benefits arrive as HTML and are rendered as styled text through Html.fromHtml.
     */
    private void loadBenefit(BrowseProgram program) {
        if (program != null) {
            if (!StringUtil.checkEmptyNullNone(program.getBenefits()))
                mTxtBenefits.setText(Html.fromHtml(program.getBenefits()));
        }
    }

    /**
     * Assumes getMerchantDetails() is non-null. The name is stored in merchantName for the OTP
     * extras and is shown as the screen title.
     */
    private void loadTitle(BrowseProgram program) {
        if (program != null) {
            if (!StringUtil.checkEmptyNullNone(program.getMerchantDetails().getMerchantName())) {
                merchantName = program.getMerchantDetails().getMerchantName();
                mTxtActivityTitle.setText(merchantName);
            }
        }
    }

    /**
     * Terms are HTML, rendered through Html.fromHtml in the same way as benefits.
     */
    private void loadTerms(BrowseProgram program) {        if (program != null) {
        if (!StringUtil.checkEmptyNullNone(program.getTnc()))
            mTxtTerms.setText(Html.fromHtml(program.getTnc()));
    }
    }

    /**
     * Swaps in the program's rewards list with a new adapter. The whole rewards section is hidden
     * when that adapter reports zero items.
     */
    private void loadRewards(BrowseProgram program) {
        if (program != null) {
            rewardsList = program.getRewardsList();

            rewardsAdapter = new RewardsArrayAdapter(this, rewardsList);
            mLayoutRewardsContent.setAdapter(rewardsAdapter);
        }
        if (rewardsAdapter.getItemCount() == 0)
            mLayoutRewards.setVisibility(View.GONE);
    }

    /**
     * Swaps in the program's outlet list. The activity is passed to OutletAdapter both as its
     * context and as a separate argument.
     */
    private void loadOutlet(BrowseProgram program) {
        if (program != null) {
            participatingOutletList = program.getOutletList();
            participatingOutletAdapter = new OutletAdapter(this, participatingOutletList, this, null);
            mLayoutParticipatingOutletContent.setAdapter(participatingOutletAdapter);
        }
    }

    /**
     * The order matters: loadTitle sets merchantName first, the banner lists are filled before any
     * arrow can be tapped, and reviewAdapter is created before expandLayoutOption, which counts
     * its rows. The price handling then picks between the pocket and purchase buttons, and the
     * pageFrom check runs after it so it can override those choices.
     */
    private void applyContentData() {
        loadTitle(browseProgramDetails);
        loadProgramUrls(browseProgramDetails.getProgramImageURLs(), browseProgramDetails.getProgramNames(), browseProgramDetails.getProgramLogos());

        loadProgramInfo(browseProgramDetails);
        loadBenefit(browseProgramDetails);
        loadRewards(browseProgramDetails);
        loadTerms(browseProgramDetails);
        loadMerchantInfo(browseProgramDetails);
        loadOutlet(browseProgramDetails);

        // Six default-constructed Review objects are appended, so the reviews list view gets six
        // rows.
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());

        reviewAdapter = new ReviewArrayAdapter(BrowseProgramDetailsActivity.this, R.id.layoutReviewsContent, reviewList);
        mListViewReviews.setAdapter(reviewAdapter);

        // Each contact listener reads the text currently shown in its view, so a tap opens exactly
        // the value loadMerchantInfo displayed.
        mTxtCustomerService.setOnClickListener(v -> {
            String email = mTxtCustomerService.getText().toString();
            emailMerchant(email);
        });

        mTextwebsite.setOnClickListener(v -> {
            String webAddress = mTextwebsite.getText().toString();
            openMerchantWebsite(webAddress);

        });


        mTxtfb.setOnClickListener(v -> {
            String webAddress = mTxtfb.getText().toString();
            openMerchantWebsite(webAddress);
        });

        mTxtinstagram.setOnClickListener(v -> {
            String webAddress = mTxtinstagram.getText().toString();
            openMerchantWebsite(webAddress);
        });

        // Wraps at the start: with 3 banners, pressing left at position 0 jumps to 2. The right
        // arrow wraps the other way, from 2 back to 0.
        mButtonLeftArrow.setOnClickListener(view -> {
            if (canClickArrow) {
                if (currentProgramImagePosition == 0) {
                    applyBanner(bannerUrls.size() - 1);
                } else {
                    applyBanner(currentProgramImagePosition - 1);
                }
            }
        });

        mButtonRightArrow.setOnClickListener(view -> {
            if (canClickArrow) {
                if (currentProgramImagePosition == (bannerUrls.size() - 1)) {
                    applyBanner(0);
                } else {
                    applyBanner(currentProgramImagePosition + 1);
                }
            }
        });

        // The gallery arrows wrap the same way over galleryUrls and share the canClickArrow flag
        // with the banner arrows.
        mButtonGalleryLeftArrow.setOnClickListener(view -> {
            if (canClickArrow) {
                if (currentGalleryImagePosition == 0) {
                    applyGallery(galleryUrls.size() - 1);
                } else {
                    applyGallery(currentGalleryImagePosition - 1);
                }
            }
        });

        mButtonGalleryRightArrow.setOnClickListener(view -> {
            if (canClickArrow) {
                if (currentGalleryImagePosition == (galleryUrls.size() - 1)) {
                    applyGallery(0);
                } else {
                    applyGallery(currentGalleryImagePosition + 1);
                }
            }
        });


        // "free" is rewritten to "0" in the fields themselves, so the comparisons below, and any
        // later reader of the fields, see "0".
        if (currentPrice.equalsIgnoreCase("free")) {
            currentPrice = "0";
        }
        if (originalPrice.equalsIgnoreCase("free")) {
            originalPrice = "0";
        }
        // When currentPrice is empty or "none", the price views and buttons keep the visibility
        // initializeLayout left them with.
        if (!currentPrice.equals("") && !currentPrice.equalsIgnoreCase("none")) {
            // Paid case. For example, with currency "SGD", original "20" and current "15", the
            // purchase button reads "SGD 15" and mTxtPrice shows " SGD 20 ". That price is hidden
            // when the original price is "0" or equals the current price.
            if (!currentPrice.equalsIgnoreCase("0")) {
                String currentAmount = currentPrice;
                mTxtPrice.setVisibility(View.VISIBLE);
                mTxtPrice.setText(" " + currency + " " + originalPrice + " ");
                // The paint flags are copied from mTxtOriginalPrice, which already carries the
                // strike-through set in initializeLayout, so mTxtPrice is struck through as well.
                mTxtPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mButtonPoketIt.setVisibility(View.GONE);
                mButtonPurchase.setVisibility(View.VISIBLE);
                mButtonPurchase.setText(currency + " " + currentPrice);

                mTxtOriginalPrice.setVisibility(View.GONE);
                if (originalPrice.equalsIgnoreCase("0")) {
                    mTxtPrice.setVisibility(View.GONE);
                } else {
                    mTxtPrice.setVisibility(View.VISIBLE);
                    if (originalPrice.equals(currentAmount)) {
                        mTxtPrice.setVisibility(View.GONE);
                    } else {
                        mTxtPrice.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Free case: the pocket button replaces the purchase button. With original "10",
                // mTxtOriginalPrice shows " SGD 10 " struck through; it is hidden when the
                // original price is "0" or equals the current price.
                String currentAmount = currentPrice;
                mTxtPrice.setVisibility(View.VISIBLE);
                mButtonPoketIt.setVisibility(View.VISIBLE);
                mButtonPurchase.setVisibility(View.GONE);
                if (originalPrice.equalsIgnoreCase("0")) {
                    mTxtOriginalPrice.setVisibility(View.GONE);
                } else {
                    mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    mTxtOriginalPrice.setText(" " + currency + " " + originalPrice + " ");
                    if (originalPrice.equals(currentAmount)) {
                        mTxtOriginalPrice.setVisibility(View.GONE);
                    } else {
                        mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Only type 1 checks local storage. The query's ? placeholders take the consumer ID and
        // the program ID in that order, and a matching stored Program row switches the screen to
        // the already-pocketed button. Every other type always shows the active pocket layout.
        if (browseProgramDetails.getProgramType() == 1) {
            String[] programData = {CommonUtil.CONSUMER_ID + "", browseProgramDetails.getProgramID()};
            String sqlDistinctProgram = "Select * from Program where consumer_id = ? AND program_id = ?";
            List<Program> checkDistinctProgram = Program.findWithQuery(Program.class, sqlDistinctProgram, programData);
            if (checkDistinctProgram.isEmpty()) {
                mLayoutPoketItActive.setVisibility(View.VISIBLE);
                mButtonPoketed.setVisibility(View.GONE);
            } else {
                mLayoutPoketItActive.setVisibility(View.GONE);
                mButtonPoketed.setVisibility(View.VISIBLE);
            }
        } else {
            mLayoutPoketItActive.setVisibility(View.VISIBLE);
            mButtonPoketed.setVisibility(View.GONE);
        }

        // Repeats the pageFrom check from initializeLayout, because the price branches above may
        // have made these views visible again.
        if (pageFrom.equalsIgnoreCase("RewardLockedstrue")) {
            mButtonPoketIt.setVisibility(View.GONE);
            mButtonPurchase.setVisibility(View.GONE);
            mTxtPrice.setVisibility(View.GONE);

        } else if (pageFrom.equalsIgnoreCase("RewardsLockedfalse")) {
            mButtonPoketIt.setVisibility(View.GONE);
            mButtonPurchase.setVisibility(View.GONE);
            mTxtPrice.setVisibility(View.GONE);

        }

        // Runs last, because it reads reviewAdapter and the merchant gallery URLs set up above.
        expandLayoutOption();
    }

    /**
     * Shows every "more" label, sets every expand flag to true, then styles each section from its
     * flag. The merchant section also hides the gallery image when there is no usable first URL,
     * and the reviews list is given a fixed height.
     */
    private void expandLayoutOption() {
        mLabelBenefitsMore.setVisibility(View.VISIBLE);
        mLabelRewardsMore.setVisibility(View.VISIBLE);
        mLabelTermsMore.setVisibility(View.VISIBLE);
        mLabelMerchantInfoMore.setVisibility(View.VISIBLE);
        mLabelParticipatingOutletMore.setVisibility(View.VISIBLE);
        mLabelReviewsMore.setVisibility(View.VISIBLE);

        benefitsMoreStatus = true;
        rewardsMoreStatus = true;
        termsMoreStatus = true;
        merchantInfoMoreStatus = true;
        participatingOutletMoreStatus = true;
        reviewsMoreStatus = true;

        // With every flag set to true just above, each section opens expanded, with the "less"
        // label and icon.
        if (!benefitsMoreStatus) {
            mLabelBenefitsMore.setText(getString(R.string.more));
            mImgBenefitsMore.setImageResource(R.drawable.ic_more);
            mLayoutBenefitsContent.setVisibility(View.GONE);
        } else {
            mLabelBenefitsMore.setText(getString(R.string.less));
            mImgBenefitsMore.setImageResource(R.drawable.ic_less);
            mLayoutBenefitsContent.setVisibility(View.VISIBLE);
        }

        if (!rewardsMoreStatus) {
            mLabelRewardsMore.setText(getString(R.string.more));
            mImgRewardsMore.setImageResource(R.drawable.ic_more);
            mLayoutRewardsContent.setVisibility(View.GONE);
        } else {
            mLabelRewardsMore.setText(getString(R.string.less));
            mImgRewardsMore.setImageResource(R.drawable.ic_less);
            mLayoutRewardsContent.setVisibility(View.VISIBLE);
        }

        if (!termsMoreStatus) {
            mLabelTermsMore.setText(getString(R.string.more));
            mImgTermsMore.setImageResource(R.drawable.ic_more);
            mLayoutTermsContent.setVisibility(View.GONE);
        } else {
            mLabelTermsMore.setText(getString(R.string.less));
            mImgTermsMore.setImageResource(R.drawable.ic_less);
            mLayoutTermsContent.setVisibility(View.VISIBLE);
        }

        if (!merchantInfoMoreStatus) {
            mLabelMerchantInfoMore.setText(getString(R.string.more));
            mImgMerchantInfoMore.setImageResource(R.drawable.ic_more);
            mLayoutMerchantInfoContent.setVisibility(View.GONE);
        } else {
            mLabelMerchantInfoMore.setText(getString(R.string.less));
            mImgMerchantInfoMore.setImageResource(R.drawable.ic_less);
            mLayoutMerchantInfoContent.setVisibility(View.VISIBLE);

            // Hides the gallery image when the merchant has no gallery list, an empty one, or an
            // empty first URL.
            List<String> merchantGalleryURLs = browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs();
            if (merchantGalleryURLs == null || merchantGalleryURLs.isEmpty()
                    || StringUtil.checkEmptyNullNone(merchantGalleryURLs.get(0))) {
                mImgMerchantGallery.setVisibility(View.GONE);
            }
        }

        if (!participatingOutletMoreStatus) {
            mLabelParticipatingOutletMore.setText(getString(R.string.more));
            mImgParticipatingOutletMore.setImageResource(R.drawable.ic_more);
            mLayoutParticipatingOutletContent.setVisibility(View.GONE);
        } else {
            mLabelParticipatingOutletMore.setText(getString(R.string.less));
            mImgParticipatingOutletMore.setImageResource(R.drawable.ic_less);
            mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
        }

        if (!reviewsMoreStatus) {
            mLabelReviewsMore.setText(getString(R.string.more));
            mImgReviewsMore.setImageResource(R.drawable.ic_more);
            mLayoutReviewsContent.setVisibility(View.GONE);
        } else {
            mLabelReviewsMore.setText(getString(R.string.less));
            mImgReviewsMore.setImageResource(R.drawable.ic_less);
            mLayoutReviewsContent.setVisibility(View.VISIBLE);
            // size the list view to the full height of its items
            int totalHeight = 0;
            // getView with a null convertView builds a fresh row each time. measure(0, 0) passes
            // UNSPECIFIED specs, so each row reports its natural height. For example, six rows of
            // 120 px each give 720.
            for (int i = 0; i < reviewAdapter.getCount(); i++) {
                View listItem = reviewAdapter.getView(i, null, mListViewReviews);
                if (listItem != null) {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            ViewGroup.LayoutParams params = mListViewReviews.getLayoutParams();
            params.height = totalHeight;
            mListViewReviews.setLayoutParams(params);
        }
        // Hides the whole reviews section, whatever the review flag and height set above.
        mLayoutReview.setVisibility(View.GONE);
    }

    /**
     * Sends through a chooser with the address in EXTRA_EMAIL. If no app can handle the intent,
     * ActivityNotFoundException is caught and a toast is shown instead of crashing.
     */
    private void emailMerchant(String email) {
        Intent email1 = new Intent(Intent.ACTION_SEND);
        email1.setType("plain/text");
        email1.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});

        try {
            startActivity(Intent.createChooser(email1, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(BrowseProgramDetailsActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openMerchantWebsite(String website) {
        Intent webPage = new Intent(Intent.ACTION_VIEW);

        if (!website.contains("http"))
            website = "http://" + website;

        webPage.setData(Uri.parse(website));
        try {
            startActivity(webPage);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(BrowseProgramDetailsActivity.this, "There is no browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens RateReviewActivity with no extras, using the stored application context.
     */
    private void navigateToRateReview() {
        Intent rateReview = new Intent(context, RateReviewActivity.class);
        startActivity(rateReview);
    }

    /**
     * Needs a connection; otherwise it only toasts. Success sets RESULT_OK and finishes. A server
     * message opens a prompt that finishes the activity when it is dismissed. An error only toasts
     * and keeps the screen open. Every path closes the progress dialog first.
     */
    private void clickPoketIt(int countryId, String programID, int programType, String outletID) {
        if (ConnectionUtil.isInternetConnected(this)) {
            showProgressDialog();
            new PoketItAction(5, countryId, 1, programID, programType, outletID, 16, "0", false, new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    cancelProgressDialog();

                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onShowMessage(String message) {
                    cancelProgressDialog();
                    showPromptDialog(message);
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

    /**
     * Forwards the values under the same extra keys that getIncomingIntent reads, then finishes,
     * so going back from the cart does not return here. countryIndex and pageFrom are not
     * forwarded.
     */
    protected void navigateToPurchasePage(String programID, String merchantId, String programRewardsID, int programType, String programName, String originalAmount, String currentAmount, String outletID, String merchantName, String currency, String originalImage) {

        Intent cartIntent1 = new Intent(this, BrowseCartActivity.class);
        cartIntent1.putExtra("programID", programID);
        cartIntent1.putExtra("merchantID", merchantId);
        cartIntent1.putExtra("welcome_birthday_ids", programRewardsID);
        cartIntent1.putExtra("programType", programType);
        cartIntent1.putExtra("programName", programName);
        cartIntent1.putExtra("merchantName", merchantName);
        cartIntent1.putExtra("originalPrice", originalAmount);
        cartIntent1.putExtra("currentPrice", currentAmount);
        cartIntent1.putExtra("currency", currency);
        cartIntent1.putExtra("outletID", outletID);

        cartIntent1.putExtra("programImageURL", originalImage);
        startActivity(cartIntent1);
        finish();
    }

    /**
     * Dismissing the dialog in any way, including with the OK button, finishes the activity
     * through the dismiss listener.
     */
    private void showPromptDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        builder.setOnDismissListener(dialog -> finish());
        builder.create().show();
    }

    private void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be cancelled by the user, so only cancelProgressDialog closes it. Every
     * request callback in this class calls that method first.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses the same callback handling as clickPoketIt: success finishes with RESULT_OK, a message
     * opens a prompt that finishes on dismiss, and an error toasts.
     */
    private void redeemRewardVoucher(int countryId, String programID, String rewardsId, String merchantID) {
        if (ConnectionUtil.isInternetConnected(this)) {
            showProgressDialog();
            new PoketItAction(3, countryId, 1, programID, 3, "", 13, rewardsId, merchantID, "0", "0", "0", false, new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    cancelProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onShowMessage(String message) {
                    cancelProgressDialog();
                    showPromptDialog(message);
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


    /**
     * On accept, type 3 sets the shared CommonUtil.SHOWWALLETTABMAIN to 2 and other types set it
     * to 1. Type 1 also switches to the pocketed button before the request is sent. The request is
     * skipped when countryIndex is empty, null or "none".
     */
    private void showAlertForPoketIt() {

        final AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseProgramDetailsActivity.this);
        builder1.setMessage(getString(R.string.accept_message,
                browseProgramDetails.getMerchantDetails().getMerchantName()))
                .setPositiveButton(R.string.accept,
                        (dialog, id) -> {
                            dialog.dismiss();

                            if (programType == 3) {
                                CommonUtil.SHOWWALLETTABMAIN = 2;
                            } else {
                                if (programType == 1) {
                                    mLayoutPoketItActive.setVisibility(View.GONE);
                                    mButtonPoketed.setVisibility(View.VISIBLE);
                                }
                                CommonUtil.SHOWWALLETTABMAIN = 1;
                            }

                            if (!StringUtil.checkEmptyNullNone(countryIndex)) {
                                clickPoketIt(Integer.parseInt(countryIndex), programID, programType, outletID);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        (dialog, id) -> dialog.dismiss());

        final AlertDialog alert11 = builder1.create();
        alert11.show();
        TextView message = (TextView) alert11.findViewById(android.R.id.message);
        Button button1 = (Button) alert11.findViewById(android.R.id.button1);
        Button button2 = (Button) alert11.findViewById(android.R.id.button2);
        message.setTypeface(CommonUtil.FONTREGULAR);
        button1.setTypeface(CommonUtil.FONTREGULAR);
        button2.setTypeface(CommonUtil.FONTREGULAR);
    }

    /// OTP SCREEN
    private void getOtp() {
        // Forwards the OTP data saved by verfiyOTP along with the program and outlet details. The
        // OTP screen's result comes back through onActivityResult under REQUEST_CODE_CARD_OTP.
        Intent intentOTP = new Intent(BrowseProgramDetailsActivity.this, OtpVerficationActivity.class);
        intentOTP.putExtra("extra_otp", OtpVerificationCode);
        intentOTP.putExtra("extra_merchant_name", merchantName);
        intentOTP.putExtra("extra_program_id", programID);
        intentOTP.putExtra("extra_transaction_id", transactionId);
        intentOTP.putExtra("extra_consumer_mbl_no", consumerMblNo);
        intentOTP.putExtra("extra_program_type", programType);
        intentOTP.putExtra("extra_country_index", countryIndex);
        intentOTP.putExtra("extra_outletid", outletID);
        startActivityForResult(intentOTP, REQUEST_CODE_CARD_OTP);
    }

    /**
     * Reads the result list by position: 0 is the OTP-required flag, 1 the alert status, 2 the
     * alert message, and 3 to 5 the code, transaction ID and mobile number. For example,
     * ["1","0","",code,txn,mobile] stores the last three values and opens the OTP screen. A flag
     * of "1" with status "1" shows the message as a failure alert. Any other flag goes straight to
     * the pocket confirmation.
     */
    private void verfiyOTP() {
        showProgressDialog();
        OtpVerificationTask otpVerificationTask = new OtpVerificationTask(programID, new OtpVerificationTask.Callback() {
            @Override
            public void onSuccess(List<String> result) {
                cancelProgressDialog();
                // result must have at least three entries, and at least six whenever the OTP
                // screen is opened.
                String issuessue = result.get(0);
                String alretStatus_ = result.get(1);
                String alretMsg_ = result.get(2);


                if (issuessue.equalsIgnoreCase("1")) {
                    if (alretStatus_.equalsIgnoreCase("1")) {
                        ShowAlert(alretMsg_);
                    } else {
                        OtpVerificationCode = result.get(3);
                        transactionId = result.get(4);
                        consumerMblNo = result.get(5);
                        getOtp();
                    }
                } else {
                    showAlertForPoketIt();
                }
            }

            @Override
            public void onError(String error) {
                cancelProgressDialog();
                showPositiveAlert("Try again, Somthing went wrong");
            }
        });

        otpVerificationTask.execute("https://api.example/app/newapi/CMAOtpVerificationCmdStep1");
    }

    /**
     * Builds a dialog with a custom title view and a single OK button. After show(), the button's
     * parent is cast to LinearLayout and its second child is hidden, so the lone button can sit
     * centered. Both steps rely on the dialog's button bar layout.
     */
    private void ShowAlert(String msg) {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseProgramDetailsActivity.this, R.style.DialogTheme);
        TextView view = new TextView(this);
        view.setText(getString(R.string.un_success));
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(10, 10, 10, 10);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTypeface(CommonUtil.FONTSEMIBOLD);
        view.setTextSize(17);
        builder1.setCustomTitle(view);
        builder1.setMessage(msg)
                .setPositiveButton(R.string.text_ok,
                        (dialog, id) -> dialog.dismiss());

        final AlertDialog alert11 = builder1.create();
        alert11.show();
        TextView message = (TextView) alert11.findViewById(android.R.id.message);
        Button button1 = (Button) alert11.findViewById(android.R.id.button1);
        message.setTypeface(CommonUtil.FONTREGULAR);
        button1.setTypeface(CommonUtil.FONTREGULAR);
        LinearLayout layout = (LinearLayout) button1.getParent();
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        View spacer = layout.getChildAt(1);
        spacer.setVisibility(View.GONE);
    }

    /**
     * Only an RESULT_OK result from the OTP screen is passed on to the caller, and the activity
     * then finishes. Any other result code leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CARD_OTP:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens on a local broadcast action, so only broadcasts sent through
        // LocalBroadcastManager in this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        // Unregistering before super.onPause pairs with the registration in onResume, so the
        // receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    /**
     * Fetches the pending notification and shows an alert based on its type. Purchase and
     * redemption types get a thank-you alert. Sync, update and logout types get an alert without a
     * title. "callinbox" also calls refreshInbox before its alert. Errors are only logged.
     */
    private void callPNS() {
        Timber.d("on callPNS called");
        NotificationManager manager = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);

                if (type.equals("mpt")) {
                    final List<String> paramsList = Splitter.on(",,").splitToList(message);
                    if (paramsList != null && paramsList.size() > 0) {
                    }

                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") || type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") ||
                        type.equals("bundle_paid_programs") || type.equals("bundlevoucher") || type.equals("sct") || type.equals("package") || type.equals("punch") || type.equals("program_date_update") || type.equals("cashredemption")) {
                    showAlert(message);

                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    showAlertWithDismiss(type, message);

                } else if (type.equals("callinbox")) {
                    // Runs before the alert, so the CustomModel state is already changed while the
                    // dialog is open.
                    refreshInbox();
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        });
        manager.process();
    }

    /**
     * Shows a thank-you titled dialog. The typeface changes come after show(), because the message
     * and button views exist only once the dialog is shown.
     */
    private void showAlert(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.text_thankyou)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.show();

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);

        messageView.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Same as showAlert, but the dialog has no title.
     */
    private void showAlertWithDismiss(String type, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.show();

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);

        messageView.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void refreshInbox() {
        // Calls changeState(true) on the shared CustomModel instance.
        CustomModel.getInstance().changeState(true);
    }
}

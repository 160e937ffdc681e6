/*
 * Shows the detail screen for one browsed program. It reads the program's ids, name, prices and
 * currency from the launching intent, fetches the full program and merchant details in a
 * background task, then fills collapsible sections for program info, benefits, rewards, terms,
 * merchant info, participating outlets and reviews. Control runs from onCreate to
 * generateActionToolbar, then initializeLayout, which binds views, wires the section toggles and
 * ends in prepareAsyncTask. Its completion callback calls applyContentData, which in turn calls
 * expandLayoutOption to set each section's starting state. Section open states live in boolean
 * flags that the toggle listeners flip and expandLayoutOption resets. Program and gallery pictures
 * step through with wrap-around arrows.
 */
package com.meldelix.singapore.banners.browse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.maintools.ImageUtilities;
import com.meldelix.singapore.rewards.ArrayAdapterRewards;
import com.meldelix.singapore.rewards.BrowseMerchantDetailsRewardsAsyncTask;
import com.meldelix.singapore.utilities.task.BrowseMerchantImageAsyncTask;
import com.meldelix.singapore.rewards.ParticipatingOutletArrayAdapter;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.ReviewArrayAdapter;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.object.Review;
import com.meldelix.singapore.utilities.object.Rewards;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Keeps its screen state in instance fields. List row heights and wallet-tab flags pass through
 * static fields on CommonUtil, which other classes can also read and write.
 */
public class BrowseDetailActivity extends AppCompatActivity {

    /**
     * Holds the application context captured in onCreate. It is handed to the detail task, to the
     * image connectivity check's neighbour calls and to PoketItAction. Dialogs and toasts are
     * built with the activity itself instead.
     */
    private Context             context;
    private ImageView mImgback;
    private TextView mTxtActivityTitle;

    private TextView mTxtProgramName;
    private TextView                mTxtPrice;
    private TextView                mTxtOriginalPrice;
    private TextView                mTxtExpiry;
    private ImageView               mImgProgram;
    private ImageView mButtonLeftArrow;
    private ImageView mButtonRightArrow;
    private TextView                mLabelExpiry;

    private RelativeLayout mButtonBenefitsMore;
    private TextView                mLabelBenefitsMore;
    private ImageView mImgBenefitsMore;
    private TextView                mTxtBenefits;

    private RelativeLayout mButtonRewardsMore;
    private TextView                mLabelRewardsMore;
    private ImageView mImgRewardsMore;
    private ListView mLayoutRewardsContent;

    private RelativeLayout mButtonTermsMore;
    private TextView                mLabelTermsMore;
    private ImageView mImgTermsMore;
    private LinearLayout mLayoutTermsContent;
    private TextView                mTxtTerms;

    private RelativeLayout mButtonMerchantInfoMore;
    private TextView                mLabelMerchantInfoMore;
    private ImageView mImgMerchantInfoMore;
    private LinearLayout mLayoutMerchantInfoContent;
    private ImageView mImgMerchantLogo;
    private TextView mTxtMerchantName;
    private TextView mTxtMerchantCategory;
    private RatingBar mRatingBarMerchantInfo;
    private TextView                        mTxtMerchantInfo;
    private ImageView mImgMerchantGallery;
    private ImageView mButtonGalleryLeftArrow;
    private ImageView mButtonGalleryRightArrow;
    private TextView mLabelCustomerService;
    private TextView mTxtCustomerService;//press on this after click it will execute email to the merchant
    private TextView mLabelWebsite;
    private TextView                        mTxtWebsite;

    private RelativeLayout mButtonParticipatingOutletMore;
    private TextView                mLabelParticipatingOutletMore;
    private ImageView mImgParticipatingOutletMore;
    private ListView mLayoutParticipatingOutletContent;

    private RelativeLayout mButtonReviewsMore;
    private TextView                mLabelReviewsMore;
    private ImageView mImgReviewsMore;
    private LinearLayout mLayoutReviewsContent;
    private Button mButtonRateReview;
    private ListView mListViewReviews;

    /* Status Declaration */
    private boolean benefitsMoreStatus              = true;
    /**
     * Each flag is true while its section is expanded. A toggle listener reads its flag to pick
     * the collapse or expand branch and flips it afterwards. expandLayoutOption overwrites all of
     * these once data has arrived, and there Terms starts open.
     */
    private boolean rewardsMoreStatus               = false;
    private boolean termsMoreStatus                 = false;
    private boolean merchantInfoMoreStatus          = false;
    /**
     * Only expandLayoutOption reads or writes this flag. No click listener in this class flips it,
     * so the outlet section keeps whatever state is set there.
     */
    private boolean participatingOutletMoreStatus   = false;
    private boolean reviewsMoreStatus               = false;
    private LinearLayout mLayoutProgramInfo;
    private LinearLayout mLayoutContent;
    private LinearLayout mLayoutBenefits;
    private LinearLayout mLayoutRewards;
    private LinearLayout mLayoutTerms;
    private LinearLayout mLayoutMerchantInfo;
    private LinearLayout mLayoutParticipatingOutlet;
    private LinearLayout mLayoutReview;
    private LinearLayout mLayoutProgramInfoContent;
    private RelativeLayout mLayoutPoketItActive;
    private Button mButtonPurchase;
    private Button mButtonPoketIt;
    private Button mButtonPoketed;
    private LinearLayout mLayoutBenefitsContent;

    /**
     * These adapters are created in applyContentData, so they stay null until the detail response
     * has been parsed. The rewards and reviews toggles check for null because they can be tapped
     * before that.
     */
    private ArrayAdapterRewards rewardsAdapter;
    private ParticipatingOutletArrayAdapter participatingOutletAdapter;
    private ReviewArrayAdapter              reviewAdapter;

    /**
     * Bitmaps are kept in the order of their URLs. An element is null when the download task
     * returned null, and the apply methods then show a placeholder or hide the view. A whole list
     * becomes null when loadImage finds no connection.
     */
    private ArrayList<Bitmap> programImage;
    private ArrayList<Bitmap> galleryImage;
    private ArrayList<Bitmap> logoImage;

    /**
     * Filled from intent extras in prepareAsyncTask. currentPrice and originalPrice are rewritten
     * from "free" to "0" in applyContentData before the price branches read them.
     */
    private String                  programID;
    private String                  merchantName1;
    private String                  merchantID;
    private int                     programType;
    private String                  programName;
    private String                  outletID;
    private String                  originalPrice;
    private String                  currentPrice;
    private String                  currency;
    private String                  programImageURL1;
    private String                  programRewardsID;
    private String                  pointsDescriptions;

    /**
     * Index of the bitmap on screen. The apply methods set it, and the arrow listeners step from
     * it with wrap-around.
     */
    private int                     currentProgramImage;
    private int                     currentGalleryImage;

    private BrowseProgram           browseProgramDetails;

    /**
     * canClickArrow gates both the program arrows and the gallery arrows.
     */
    private boolean                 canClickArrow;
    private boolean                 canClickArrowGallery;
    /**
     * Once set, later openings reuse the downloaded bitmaps instead of fetching them again. They
     * are set only when at least one bitmap came back, so a failed or offline attempt is retried
     * on the next opening.
     */
    private boolean                 galleryApplied;
    private boolean                 logoApplied;

    RelativeLayout mainLayout;

    /**
     * Passed to CommonUtil.debug with every log message in this class.
     */
    private String                  TAG                 = BrowseDetailActivity.class.getSimpleName();
    private int                     EnableThisLog       = 1;
    /**
     * applyContentData replaces rewardsList and participatingOutletList with the parsed lists.
     * reviewList keeps this instance and has empty Review objects appended to it.
     */
    public ArrayList<Rewards> rewardsList                 = new ArrayList<>();
    public ArrayList<ParticipatingOutlet> participatingOutletList    = new ArrayList<>();
    public ArrayList<Review> reviewList                  = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_detail);
        // Dialogs cannot use this context, which is why the alert and dialog helpers pass the
        // activity instead.
        context = getApplicationContext();
        programImage    = new ArrayList<>();
        galleryImage    = new ArrayList<>();
        logoImage       = new ArrayList<>();
        // A placeholder until the detail response is parsed. It is replaced wholesale in the task
        // callback.
        browseProgramDetails = new BrowseProgram();
        canClickArrow   = false;
        canClickArrowGallery   = false;
        galleryApplied  = false;
        logoApplied     = false;

        // The order matters. initializeLayout ends by starting the network fetch, and the fetch's
        // callback touches the header title bound here, so the toolbar views must be found first.
        generateActionToolbar();
        initializeLayout();
    }

    /**
     * Binds the header title, the back arrow and the content root. The semibold font is applied to
     * the title and the regular font to the root view through TypefaceUtility.
     */
    private void generateActionToolbar() {
        mTxtActivityTitle       = (TextView) findViewById(R.id.headerTxt);
        mImgback                = (ImageView) findViewById(R.id.backImg);
        mainLayout              = (RelativeLayout) findViewById(R.id.layoutContent);
        // Finishes without setting a result, so the caller receives the default canceled result.
        mImgback.setOnClickListener(view -> finish());
        TypefaceUtility.SetTypefaceOfView(mTxtActivityTitle, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
    }

    /**
     * Binds every section's views and attaches the More/Less toggles. All view fields must be
     * assigned before prepareAsyncTask runs at the end, because its callback writes to almost all
     * of them.
     */
    private void initializeLayout() {
        mLayoutProgramInfo                  = (LinearLayout)findViewById(R.id.layoutProgramInfo);
        mLayoutBenefits                     = (LinearLayout)findViewById(R.id.layoutBenefits);
        mLayoutRewards                      = (LinearLayout)findViewById(R.id.layoutRewards);
        mLayoutTerms                        = (LinearLayout)findViewById(R.id.layoutTerms);
        mLayoutMerchantInfo                 = (LinearLayout)findViewById(R.id.layoutMerchantInfo);
        mLayoutParticipatingOutlet          = (LinearLayout)findViewById(R.id.layoutParticipatingOutlet);
        mLayoutReview                       = (LinearLayout)findViewById(R.id.layoutReviews);
        mLayoutPoketItActive                = (RelativeLayout) findViewById(R.id.layoutPoketItActive);
        mButtonPoketIt                      = (Button)findViewById(R.id.buttonPoketIt);
        mButtonPoketed                      = (Button)findViewById(R.id.buttonPoketed);
        mButtonPurchase                     = (Button)findViewById(R.id.buttonPurchase);
        // Reads programID, programType and outletID at click time, so it sends the values that
        // prepareAsyncTask copied from the intent.
        mButtonPoketIt.setOnClickListener(view -> {
            poketIt(view, context, CommonUtil.COUNTRY_INDEX, programID, programType, outletID);
        });
        //************************ Program Info *************************//
        mTxtPrice                           = (TextView)findViewById(R.id.txtPrice);
        mTxtOriginalPrice                   = (TextView)findViewById(R.id.txtOriginalPrice);
        // ORing keeps the view's existing paint flags and adds strike-through, so the original
        // price is drawn crossed out.
        mTxtOriginalPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mImgProgram                         = (ImageView)findViewById(R.id.imgProgram);
        mButtonLeftArrow                    = (ImageView) findViewById(R.id.buttonLeftArrow);
        mButtonRightArrow                   = (ImageView) findViewById(R.id.buttonRightArrow);
        mTxtProgramName                     = (TextView)findViewById(R.id.txtProgramName);
        mLayoutProgramInfoContent           = (LinearLayout)findViewById(R.id.layoutProgramInfoContent);
        mLabelExpiry                        = (TextView)findViewById(R.id.labelExpiry);
        mTxtExpiry                          = (TextView)findViewById(R.id.txtExpiry);
        //************************ Benefits *************************//
        mButtonBenefitsMore                 = (RelativeLayout) findViewById(R.id.buttonBenefitsMore);
        mLabelBenefitsMore                  = (TextView)findViewById(R.id.labelBenefitsMore);
        mImgBenefitsMore                    = (ImageView) findViewById(R.id.imgBenefitsMore);
        mLayoutBenefitsContent              = (LinearLayout)findViewById(R.id.layoutBenefitsContent);
        mTxtBenefits                        = (TextView)findViewById(R.id.txtBenefits);
        // Every toggle follows the same pattern. When expanded, it collapses: the label becomes
        // "More", the icon becomes ic_more and the content becomes GONE. Otherwise it does the
        // reverse, and the flag is flipped after the views change.
        mButtonBenefitsMore.setOnClickListener(view -> {
            if (benefitsMoreStatus) {
                mLabelBenefitsMore.setText("More");
                mImgBenefitsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutBenefitsContent.setVisibility(View.GONE);
            } else {
                mLabelBenefitsMore.setText("Less");
                mImgBenefitsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutBenefitsContent.setVisibility(View.VISIBLE);
            }
            // Equivalent to negating the flag. It must come after the branch above, which reads
            // the old value.
            if (benefitsMoreStatus)
                benefitsMoreStatus = false;
            else
                benefitsMoreStatus = true;
        });
        //************************ Rewards *************************//
        mButtonRewardsMore              = (RelativeLayout) findViewById(R.id.buttonRewardsMore);
        mLabelRewardsMore               = (TextView)findViewById(R.id.labelRewardsMore);
        mImgRewardsMore                 = (ImageView) findViewById(R.id.imgRewardsMore);
        mLayoutRewardsContent           = (ListView)findViewById(R.id.layoutRewardsContent);
        mButtonRewardsMore.setOnClickListener(view -> {
            if (rewardsMoreStatus) {
                mLabelRewardsMore.setText("More");
                mImgRewardsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutRewardsContent.setVisibility(View.GONE);
            } else {
                mLabelRewardsMore.setText("Less");
                mImgRewardsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutRewardsContent.setVisibility(View.VISIBLE);
                // Zeroes the shared rewards height counter before the list is shown. The delayed
                // block then reads whatever value the counter holds 500 ms later, once rows have
                // been laid out.
                CommonUtil.REWARDSHEIGHT     = 0;
                mLayoutRewardsContent.postDelayed(() -> {
                    // Resize the list once the row heights have been measured
                    ViewGroup.LayoutParams params = mLayoutRewardsContent.getLayoutParams();
                    // Half the shared height plus one divider, times the row count, in integer
                    // arithmetic. For example, a counter of 401 with a 2 px divider and 3 rewards
                    // gives (200 + 2) * 3 = 606 px. A null adapter gives a height of 0.
                    params.height = (CommonUtil.REWARDSHEIGHT / 2 + mLayoutRewardsContent.getDividerHeight())*(rewardsAdapter != null ? rewardsAdapter.getCount() : 0);

                    mLayoutRewardsContent.setLayoutParams(params);
                }, 500);
            }
            if (rewardsMoreStatus)
                rewardsMoreStatus = false;
            else
                rewardsMoreStatus = true;
        });

        //************************ Terms *************************//
        mButtonTermsMore                = (RelativeLayout) findViewById(R.id.buttonTermsMore);
        mLabelTermsMore                 = (TextView)findViewById(R.id.labelTermsMore);
        mImgTermsMore                   = (ImageView) findViewById(R.id.imgTermsMore);
        mLayoutTermsContent             = (LinearLayout)findViewById(R.id.layoutTermsContent);
        // Same collapse/expand pattern as Benefits, with no resizing step.
        mButtonTermsMore.setOnClickListener(view -> {
            if (termsMoreStatus) {
                mLabelTermsMore.setText("More");
                mImgTermsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutTermsContent.setVisibility(View.GONE);
            } else {
                mLabelTermsMore.setText("Less");
                mImgTermsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutTermsContent.setVisibility(View.VISIBLE);
            }
            if (termsMoreStatus)
                termsMoreStatus = false;
            else
                termsMoreStatus = true;
        });
        mTxtTerms                       = (TextView)findViewById(R.id.txtTerms);

        //************************ Merchant Info *************************//
        mButtonMerchantInfoMore         = (RelativeLayout) findViewById(R.id.buttonMerchantInfoMore);
        mLabelMerchantInfoMore          = (TextView)findViewById(R.id.labelMerchantInfoMore);
        mImgMerchantInfoMore            = (ImageView) findViewById(R.id.imgMerchantInfoMore);
        mLayoutMerchantInfoContent      = (LinearLayout)findViewById(R.id.layoutMerchantInfoContent);
        // On expanding, gallery arrows appear only when there is more than one gallery URL. The
        // gallery is downloaded only on the first successful opening, and the first picture is
        // shown.
        mButtonMerchantInfoMore.setOnClickListener(view -> {
            if (merchantInfoMoreStatus) {
                mLabelMerchantInfoMore.setText("More");
                mImgMerchantInfoMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutMerchantInfoContent.setVisibility(View.GONE);
            } else {
                mLabelMerchantInfoMore.setText("Less");
                mImgMerchantInfoMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutMerchantInfoContent.setVisibility(View.VISIBLE);
                if (browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().size() > 1) {
                    mButtonGalleryLeftArrow.setVisibility(View.VISIBLE);
                    mButtonGalleryRightArrow.setVisibility(View.VISIBLE);
                } else {
                    mButtonGalleryLeftArrow.setVisibility(View.GONE);
                    mButtonGalleryRightArrow.setVisibility(View.GONE);
                }
                // contains here is a list lookup. The gallery is skipped only when some URL equals
                // "none" exactly, not when a URL merely includes that text.
                if (!browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().contains("none")) {
                    CommonUtil.debug(EnableThisLog, TAG, "Gallery" + browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().toString());
                    if (!galleryApplied) {
                        // loadImage waits on each download, so this click does not return until
                        // every gallery image has arrived or failed. canClickArrow is set even if
                        // nothing came back.
                        galleryImage = loadImage(browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs());
                        canClickArrow = true;
                    }
                    // galleryImage is null when loadImage found no connection. It is empty when
                    // every download failed, and then nothing is shown.
                    if (galleryImage != null && galleryImage.size() > 0) {
                        galleryApplied = true;
                        applyGalleryPicture(0);
                    }
                } else {
                    CommonUtil.debug(EnableThisLog, TAG, "No Gallery");
                }
            }
            if (merchantInfoMoreStatus)
                merchantInfoMoreStatus = false;
            else
                merchantInfoMoreStatus = true;
        });
        mImgMerchantLogo                = (ImageView) findViewById(R.id.imgMerchantLogo);
        mTxtMerchantName                = (TextView)findViewById(R.id.txtMerchantName);
        mTxtMerchantCategory            = (TextView)findViewById(R.id.txtMerchantCategory);
        mRatingBarMerchantInfo          = (RatingBar)findViewById(R.id.ratingBarMerchantInfo);
        // The rating bar is hidden from the start, although applyContentData still sets its value.
        mRatingBarMerchantInfo.setVisibility(View.GONE);
        mImgMerchantGallery             = (ImageView) findViewById(R.id.imgMerchantGallery);
        mButtonGalleryLeftArrow         = (ImageView) findViewById(R.id.buttonGalleryLeftArrow);
        mButtonGalleryRightArrow        = (ImageView) findViewById(R.id.buttonGalleryRightArrow);
        mTxtMerchantInfo                = (TextView)findViewById(R.id.txtMerchantInfo);
        mLabelCustomerService           = (TextView)findViewById(R.id.labelCustomerService);
        mTxtCustomerService             = (TextView)findViewById(R.id.txtCustomerService);//press on this after click it will execute email to the merchant
        mLabelWebsite                   = (TextView)findViewById(R.id.labelWebsite);
        mTxtWebsite                     = (TextView)findViewById(R.id.txtWebsite);

        //************************ Participating Outlet *************************//
        mButtonParticipatingOutletMore  = (RelativeLayout) findViewById(R.id.buttonParticipatingOutletMore);
        mLabelParticipatingOutletMore   = (TextView)findViewById(R.id.labelParticipatingOutletMore);
        mImgParticipatingOutletMore     = (ImageView) findViewById(R.id.imgParticipatingOutletMore);
        // No toggle listener is attached to the outlet header here. expandLayoutOption hides its
        // label, icon and list.
        mLayoutParticipatingOutletContent   = (ListView) findViewById(R.id.layoutParticipatingOutletContent);

        //************************ Reviews *************************//
        mButtonReviewsMore              = (RelativeLayout) findViewById(R.id.buttonReviewsMore);
        mLabelReviewsMore               = (TextView)findViewById(R.id.labelReviewsMore);
        mImgReviewsMore                 = (ImageView) findViewById(R.id.imgReviewsMore);
        mLayoutReviewsContent           = (LinearLayout)findViewById(R.id.layoutReviewsContent);
        // Same pattern as Benefits. On expanding, it also sizes the reviews list to hold all its
        // rows at once.
        mButtonReviewsMore.setOnClickListener(view -> {
            if (reviewsMoreStatus) {
                mLabelReviewsMore.setText("More");
                mImgReviewsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutReviewsContent.setVisibility(View.GONE);
            } else {
                mLabelReviewsMore.setText("Less");
                mImgReviewsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutReviewsContent.setVisibility(View.VISIBLE);
                int totalHeight = 0;
                for (int i = 0; reviewAdapter != null && i < reviewAdapter.getCount(); i++)
                {
                    // Builds each row afresh with no recycled view. The row is measured but not
                    // attached.
                    View listItem = reviewAdapter.getView(i, null, mListViewReviews);
                    if (listItem != null)
                    {
                        // Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so each row reports
                        // its natural height. For example, six rows of 120 px set the list to 720
                        // px.
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
                ViewGroup.LayoutParams params = mListViewReviews.getLayoutParams();
                params.height = totalHeight;
                mListViewReviews.setLayoutParams(params);
            }
            if (reviewsMoreStatus)
                reviewsMoreStatus = false;
            else
                reviewsMoreStatus = true;
        });
        mButtonRateReview               = (Button) findViewById(R.id.buttonRateReview);
        mListViewReviews                = (ListView)findViewById(R.id.listViewReviews);

        // Starts the data load last, after every listener and view field above is in place.
        prepareAsyncTask();
    }

    // This method is for preparing the asynctask
    private void prepareAsyncTask() {
        // Finishes the activity when there is no intent or the intent carries no extras. Otherwise
        // it copies the extras into fields and starts the detail task with them.
        Intent in = getIntent();
        if (in != null) {
            if (getIntent().getExtras() != null) {
                programID       = in.getStringExtra("programID");
                merchantID      = in.getStringExtra("merchantID");
                programRewardsID        = in.getStringExtra("welcome_birthday_ids");
                // Falls back to type 1 when the extra is absent.
                programType     = in.getIntExtra("programType", 1);
                programName     = in.getStringExtra("programName");
                originalPrice   = in.getStringExtra("originalPrice");
                currentPrice    = in.getStringExtra("currentPrice");
                currency        = in.getStringExtra("currency");
                outletID        = in.getStringExtra("outletID");
                pointsDescriptions = in.getStringExtra("pointsDescriptions");
                // The task receives the country index and all copied fields, and it parses its own
                // response in getBrowseProgramDetails.
                BrowseMerchantDetailsRewardsAsyncTask browseMerchantAsync = new BrowseMerchantDetailsRewardsAsyncTask(
                        context,
                        CommonUtil.COUNTRY_INDEX,
                        programID,
                        merchantID,
                        programRewardsID,
                        programType,
                        programName,
                        originalPrice,
                        currentPrice,
                        currency);
                // The screen is filled once the task has finished; get() below then returns at once.
                browseMerchantAsync.execute("https://loyalty.example/app/newapi//ViewProgramDetailsCmd");
                ConnectionUtil.whenDone(browseMerchantAsync, () -> {
                    try {
                        String responseData = browseMerchantAsync.get();
                        // A null response leaves the screen without data and shows a one-button
                        // alert. The alert uses the activity, because dialogs need an activity
                        // context.
                        if (responseData != null) {
                            // The parsed object replaces the placeholder before applyContentData
                            // runs, and every section reads from it.
                            browseProgramDetails = browseMerchantAsync.getBrowseProgramDetails(responseData);
                            applyContentData();
                        } else {
                            CommonUtil.AlertDialogOneButton(this, "Failed connect to Server", "OK");
                        }
                    } catch (InterruptedException e) {
                        // An interrupted task is only logged. The screen stays unfilled, as with a
                        // null response.
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        // A failure inside the task is logged and reported with the same alert as
                        // a null response.
                        e.printStackTrace();
                        CommonUtil.AlertDialogOneButton(this, "Failed connect to Server", "OK");
                    }
                });
            } else
                finish();
        } else
            finish();
    }

    // This method is for setting up the content of the activity
    private void applyContentData() {
        /******************* Program Info Gallery Pictures *********************/
        if (browseProgramDetails.getProgramImageURLs().size() > 1) {
            // Fills every section from browseProgramDetails, then calls expandLayoutOption. The
            // program picture arrows are shown only when there is more than one program image URL.
            mButtonLeftArrow.setVisibility(View.VISIBLE);
            mButtonRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonLeftArrow.setVisibility(View.GONE);
            mButtonRightArrow.setVisibility(View.GONE);
        }
        mTxtActivityTitle.setText(browseProgramDetails.getMerchantDetails().getMerchantName());
        // Names longer than 20 characters are cut to their first 19 characters plus "...". A
        // 25-character name becomes 22 characters, while a name of exactly 20 is shown whole. The
        // null check comes before length, and the unguarded setText just above sets the full name
        // first.
        if (browseProgramDetails.getMerchantDetails().getMerchantName() != null && browseProgramDetails.getMerchantDetails().getMerchantName().length() > 20)
            mTxtActivityTitle.setText(browseProgramDetails.getMerchantDetails().getMerchantName().substring(0, 19) + "...");

        /*Apply Program Info Elements*/
        mTxtProgramName.setText(browseProgramDetails.getProgramName());
        mTxtExpiry.setText(browseProgramDetails.getExpiryDetails());
        // The program info block is made visible only for expiry text that
        // StringUtil.checkEmptyNullNone does not reject. It is never hidden here otherwise.
        if (!StringUtil.checkEmptyNullNone(browseProgramDetails.getExpiryDetails())) {
            mLayoutProgramInfoContent.setVisibility(View.VISIBLE);
        }
        // Apply Benefit Element
        mTxtBenefits.setText(browseProgramDetails.getBenefits().replace("<br>","\r\n"));
        // Apply Rewards Element
        CommonUtil.REWARDSHEIGHT     = 0;
        // REWARDSHEIGHT is zeroed just before, ahead of attaching the new adapter. The
        // "BrowseDetailActivity" string is passed through to ArrayAdapterRewards as given.
        rewardsList                 = browseProgramDetails.getRewardsList();
        rewardsAdapter              = new ArrayAdapterRewards(this, "BrowseDetailActivity", R.id.layoutRewardsContent, rewardsList);
        mLayoutRewardsContent.setAdapter(rewardsAdapter);

        // Apply Terms Element
        mTxtTerms.setText(browseProgramDetails.getTnc().replace("<br>","\r\n"));
        // Apply Merchant Info Elements
        if (!StringUtil.checkEmptyNullNone(browseProgramDetails.getMerchantDetails().getMerchantLogoURL())) {
            // Wraps the single logo URL in a list, because loadImage takes a list. It downloads
            // only while logoApplied is false and shows the first bitmap.
            ArrayList<String> merchantImageLogo = new ArrayList<>();
            merchantImageLogo.add(browseProgramDetails.getMerchantDetails().getMerchantLogoURL());
            if (!logoApplied)
                logoImage = loadImage(merchantImageLogo);
            // logoImage is null when offline, so the check avoids a null dereference. logoApplied
            // stays false, and the next call would try again.
            if (logoImage != null && logoImage.size() > 0) {
                logoApplied = true;
                mImgMerchantLogo.setImageBitmap(logoImage.get(0));
            }
        }
        mTxtMerchantName.setText(browseProgramDetails.getMerchantDetails().getMerchantName());
        mTxtMerchantCategory.setText(browseProgramDetails.getMerchantDetails().getMerchantSubCategory());
        mRatingBarMerchantInfo.setRating(browseProgramDetails.getMerchantDetails().getMerchantRating());
        mTxtMerchantInfo.setText(browseProgramDetails.getMerchantDetails().getMerchantInfo());
        // The customer-service row is shown only for a usable email address. This visibility is
        // overridden near the end of this method.
        if (!StringUtil.checkEmptyNullNone(browseProgramDetails.getMerchantDetails().getMerchantEmail())) {
            mLabelCustomerService.setVisibility(View.VISIBLE);
            mTxtCustomerService.setVisibility(View.VISIBLE);
            mTxtCustomerService.setText(browseProgramDetails.getMerchantDetails().getMerchantEmail());
        } else {
            mLabelCustomerService.setVisibility(View.GONE);
            mTxtCustomerService.setVisibility(View.GONE);
        }

        // The website row is shown only when a website is present, and its text is what the click
        // listener below opens.
        if (!StringUtil.checkEmptyNullNone(browseProgramDetails.getMerchantDetails().getMerchantWebsite())) {
            mLabelWebsite.setVisibility(View.VISIBLE);
            mTxtWebsite.setVisibility(View.VISIBLE);
            mTxtWebsite.setText(browseProgramDetails.getMerchantDetails().getMerchantWebsite());
        } else {
            mLabelWebsite.setVisibility(View.GONE);
            mTxtWebsite.setVisibility(View.GONE);
        }

        // Apply Participating Outlet List
        CommonUtil.PARTICIPATINGHEIGHT   = 0;
        // PARTICIPATINGHEIGHT is zeroed just before attaching the outlet adapter, mirroring the
        // rewards section.
        participatingOutletList             = browseProgramDetails.getOutletList();
        participatingOutletAdapter          = new ParticipatingOutletArrayAdapter(this, R.id.layoutParticipatingOutletContent, participatingOutletList);
        mLayoutParticipatingOutletContent.setAdapter(participatingOutletAdapter);

        // Appends six empty Review objects to the field list on each call. Since applyContentData
        // runs once per task result, the list normally holds six rows.
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewAdapter = new ReviewArrayAdapter(this, R.id.layoutReviewsContent, reviewList);
        mListViewReviews.setAdapter(reviewAdapter);

        // Both listeners read the view text at click time, so they use the values set above rather
        // than the fields on browseProgramDetails.
        mTxtCustomerService.setOnClickListener(view -> {
            emailMerchant(mTxtCustomerService.getText().toString());
        });
        mTxtWebsite.setOnClickListener(view -> {
            openMerchatWesbite(mTxtWebsite.getText().toString());
        });

        // canClickArrow is set before loading and cleared again if loadImage returned null for
        // lack of a connection. With no program URLs, nothing is downloaded and no picture is
        // applied.
        if (browseProgramDetails.getProgramImageURLs().size() > 0) {
            canClickArrow = true;
            programImage = loadImage(browseProgramDetails.getProgramImageURLs());
            if (programImage != null)
                applyProgramPicture(0);
            else
                canClickArrow = false;
        }

        // Steps back with wrap-around. With 3 images, index 0 goes to 2 and index 2 goes to 1.
        mButtonLeftArrow.setOnClickListener(view -> {
            if (canClickArrow) {
                if (currentProgramImage == 0) {
                    applyProgramPicture(programImage.size()-1);
                } else {
                    applyProgramPicture(currentProgramImage-1);
                }
            }
        });

        // Steps forward with wrap-around. With 3 images, index 2 goes to 0 and index 0 goes to 1.
        mButtonRightArrow.setOnClickListener(view -> {
            if (canClickArrow) {
                if (currentProgramImage == programImage.size()-1) {
                    applyProgramPicture(0);
                } else {
                    applyProgramPicture(currentProgramImage+1);
                }
            }
        });

        // Same wrap-around as the program arrows, over galleryImage. It also requires the list to
        // be non-null, since loadImage can return null.
        mButtonGalleryLeftArrow.setOnClickListener(view -> {
            if (canClickArrow && galleryImage != null) {
                if (currentGalleryImage == 0) {
                    applyGalleryPicture(galleryImage.size()-1);
                } else {
                    applyGalleryPicture(currentGalleryImage-1);
                }
            }
        });

        mButtonGalleryRightArrow.setOnClickListener(view -> {
            if (canClickArrow && galleryImage != null) {
                if (currentGalleryImage == galleryImage.size()-1) {
                    applyGalleryPicture(0);
                } else {
                    applyGalleryPicture(currentGalleryImage+1);
                }
            }
        });

        // Both prices must be non-null here, because methods are called on them directly. A value
        // of "free" in any case is normalized to "0", so the branches below treat it as zero.
        if (currentPrice.equalsIgnoreCase("free"))
            currentPrice = "0";
        if (originalPrice.equalsIgnoreCase("free"))
            originalPrice = "0";
        /*Apply Program Info Price and Purchase Button*/
        if (currentPrice.equals("") || currentPrice.equalsIgnoreCase("none"))
            /*No Price*/;
        else if (!currentPrice.equalsIgnoreCase("0")) {
            // Paid branch: the pocket button is hidden and the purchase button shows currency and
            // current price. mTxtPrice shows the original price, struck through. For example,
            // currency USD, original "20" and current "15" give a button reading "USD 15" and a
            // crossed-out " USD 20 ".
            String tempStrOnePriceTemp = currentPrice;
            String tempStrOnePrice = tempStrOnePriceTemp;
            mTxtPrice.setVisibility(View.VISIBLE);
            mTxtPrice.setText(" " + currency + " " + originalPrice + " ");
            // Takes the flags from mTxtOriginalPrice, which already carry strike-through, and
            // applies them to mTxtPrice.
            mTxtPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mButtonPoketIt.setVisibility(View.GONE);
            mButtonPurchase.setVisibility(View.VISIBLE);
            mButtonPurchase.setText(currency + " " + tempStrOnePrice);
            mTxtOriginalPrice.setVisibility(View.GONE);
            // The struck price is hidden when the original is "0" or equals the current price. The
            // comparison is textual, so "15.00" against "15" stays shown.
            if (originalPrice.equalsIgnoreCase("0")) {
                mTxtPrice.setVisibility(View.GONE);
            } else {
                mTxtPrice.setVisibility(View.VISIBLE);
                if (originalPrice.equals(tempStrOnePrice)) {
                    mTxtPrice.setVisibility(View.GONE);
                } else {
                    mTxtPrice.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Zero-price branch: mTxtPrice ends up showing the require_points string filled with
            // pointsDescriptions, because the second setText replaces "Free". The pocket button is
            // shown and purchase hidden.
            String tempStrOnePriceTemp = currentPrice;
            String tempStrOnePrice = tempStrOnePriceTemp;
            mTxtPrice.setVisibility(View.VISIBLE);
            mTxtPrice.setText("Free");
            mTxtPrice.setText(getString(R.string.require_points, pointsDescriptions));
            mButtonPoketIt.setVisibility(View.VISIBLE);
            mButtonPurchase.setVisibility(View.GONE);

            // The original price appears struck through only when it is not "0".
            if (originalPrice.equalsIgnoreCase("0")) {
                mTxtOriginalPrice.setVisibility(View.GONE);
            } else {
                mTxtOriginalPrice.setVisibility(View.VISIBLE);
                mTxtOriginalPrice.setText(" " + currency + " " + originalPrice + " ");
                if (originalPrice.equals(tempStrOnePrice)) {
                    mTxtOriginalPrice.setVisibility(View.GONE);
                } else {
                    mTxtOriginalPrice.setVisibility(View.VISIBLE);
                }
            }
        }

        // Program type 3 or a missing program id shows the pocket controls without checking local
        // storage.
        if ((browseProgramDetails.getProgramType() == 3) || StringUtil.checkEmptyNullNone(browseProgramDetails.getProgramID())) {
            mLayoutPoketItActive.setVisibility(View.VISIBLE);
            mButtonPoketed.setVisibility(View.GONE);
        } else {
            String select = "Select * from Program where consumer_id = ? AND program_id = ?";
            // Queries the local Program table for a row matching this consumer and program.
            // CONSUMER_ID is turned into a string for the bind argument.
            List<Program> programCheckPoketted = Program.findWithQuery(Program.class, select,CommonUtil.CONSUMER_ID+"", browseProgramDetails.getProgramID());
            // No stored row means not yet pocketed, so the pocket controls show. Any row swaps
            // them for the pocketed button.
            if (programCheckPoketted.isEmpty()) {
                mLayoutPoketItActive.setVisibility(View.VISIBLE);
                mButtonPoketed.setVisibility(View.GONE);
            } else {
                mLayoutPoketItActive.setVisibility(View.GONE);
                mButtonPoketed.setVisibility(View.VISIBLE);
            }
        }

        // The whole rewards section is hidden when the parsed list is empty.
        if (rewardsAdapter.getCount() < 1) {
            mLayoutRewards.setVisibility(View.GONE);
        }
        // Runs after the email branch above, so the customer-service label and text end hidden in
        // every case. The click listener set above stays attached.
        mLabelCustomerService.setVisibility(View.GONE);
        mTxtCustomerService.setVisibility(View.GONE);

        // Called last so its section visibilities override anything set earlier in this method.
        expandLayoutOption();
    }

    // This method is for initial setup of layout expanding / collapse
    private void expandLayoutOption() {
        /********************************* Content Collapse *******************************************/
        mLabelBenefitsMore.setVisibility(View.INVISIBLE);
        // Sets each section's state once data is present. Labels become INVISIBLE, which keeps
        // their space while hiding the text. The toggles still set label text even though it is
        // not seen.
        mLabelRewardsMore.setVisibility(View.INVISIBLE);
        mLabelTermsMore.setVisibility(View.INVISIBLE);
        mLabelMerchantInfoMore.setVisibility(View.INVISIBLE);
        mLabelParticipatingOutletMore.setVisibility(View.INVISIBLE);
        mLabelReviewsMore.setVisibility(View.INVISIBLE);
        /* Status Declaration */
        benefitsMoreStatus              = true;
        // Startup states: Benefits and Terms open, the rest closed. Each toggle continues from
        // these values.
        rewardsMoreStatus               = false;
        termsMoreStatus                 = true;
        merchantInfoMoreStatus          = false;
        participatingOutletMoreStatus   = false;
        reviewsMoreStatus               = false;
        //************************ Benefits *************************//
        if (!benefitsMoreStatus) {
            mLabelBenefitsMore.setText("More");
            mImgBenefitsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
            mLayoutBenefitsContent.setVisibility(View.GONE);
        } else {
            mLabelBenefitsMore.setText("Less");
            mImgBenefitsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
            mLayoutBenefitsContent.setVisibility(View.VISIBLE);
        }
        //************************ Rewards *************************//
        if (!rewardsMoreStatus) {
            mLabelRewardsMore.setText("More");
            mImgRewardsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
            mLayoutRewardsContent.setVisibility(View.GONE);
        } else {
            mLabelRewardsMore.setText("Less");
            mImgRewardsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
            mLayoutRewardsContent.setVisibility(View.VISIBLE);
            CommonUtil.REWARDSHEIGHT     = 0;
            mLayoutRewardsContent.postDelayed(() -> {
                // Resize the list once the row heights have been measured
                ViewGroup.LayoutParams params = mLayoutRewardsContent.getLayoutParams();
                // rewardsAdapter is always assigned by applyContentData before this method runs,
                // so no null check is needed. It uses the same half-height formula as the toggle.
                params.height = (CommonUtil.REWARDSHEIGHT / 2 + mLayoutRewardsContent.getDividerHeight())*rewardsAdapter.getCount();

                mLayoutRewardsContent.setLayoutParams(params);
            }, 500);
        }
        //************************ Terms *************************//
        if (!termsMoreStatus) {
            mLabelTermsMore.setText("More");
            mImgTermsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
            mLayoutTermsContent.setVisibility(View.GONE);
        } else {
            mLabelTermsMore.setText("Less");
            mImgTermsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
            mLayoutTermsContent.setVisibility(View.VISIBLE);
        }
        //************************ Merchant Info *************************//
        if (!merchantInfoMoreStatus) {
            mLabelMerchantInfoMore.setText("More");
            mImgMerchantInfoMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
            mLayoutMerchantInfoContent.setVisibility(View.GONE);
        } else {
            mLabelMerchantInfoMore.setText("Less");
            mImgMerchantInfoMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
            mLayoutMerchantInfoContent.setVisibility(View.VISIBLE);
            // Requires at least one gallery URL, since it reads the first entry. A first URL of
            // exactly "none" skips the download, and an empty first URL hides the gallery image.
            if (!browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().get(0).equals("none")) {
                CommonUtil.debug(EnableThisLog, TAG, "Gallery" + browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().toString());
                if (!galleryApplied) {
                    galleryImage = loadImage(browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs());
                }
                // galleryImage is the empty list from onCreate until a download replaces it, so
                // size() is safe unless loadImage returned null.
                if (galleryImage.size() > 0) {
                    galleryApplied = true;
                    mImgMerchantGallery.setImageBitmap(galleryImage.get(0));
                }
            }
            if (browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().get(0).equals("")) {
                mImgMerchantGallery.setVisibility(View.GONE);
            }
        }
        //************************ Participating Outlet *************************//
        mLabelParticipatingOutletMore.setVisibility(View.GONE);
        // The outlet label, icon and list are hidden before the branch. The branch still sets the
        // label text and icon, which then stay unseen.
        mImgParticipatingOutletMore.setVisibility(View.GONE);
        mLayoutParticipatingOutletContent.setVisibility(View.GONE);
        if (!participatingOutletMoreStatus) {
            mLabelParticipatingOutletMore.setText("More");
            mImgParticipatingOutletMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
            mLayoutParticipatingOutletContent.setVisibility(View.GONE);
        } else {
            mLabelParticipatingOutletMore.setText("Less");
            mImgParticipatingOutletMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
            mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
            CommonUtil.PARTICIPATINGHEIGHT             = 0;
            // Logs the row count before the delayed resize. The same count is multiplied into the
            // height below.
            CommonUtil.debug(EnableThisLog, TAG, "participatingOutletAdapter.getCount() : "+participatingOutletAdapter.getCount());
            mLayoutParticipatingOutletContent.postDelayed(() -> {
                // Resize the list once the row heights have been measured
                CommonUtil.debug(EnableThisLog, TAG, "Module.PARTICIPATINGHEIGHT : "+CommonUtil.PARTICIPATINGHEIGHT);
                ViewGroup.LayoutParams params = mLayoutParticipatingOutletContent.getLayoutParams();
                // Same formula as rewards. A counter of 300 with a 1 px divider and 4 outlets
                // gives (150 + 1) * 4 = 604 px.
                params.height = (CommonUtil.PARTICIPATINGHEIGHT / 2 + mLayoutParticipatingOutletContent.getDividerHeight())*participatingOutletAdapter.getCount();

                mLayoutParticipatingOutletContent.setLayoutParams(params);
            }, 500);
        }
        //************************ Reviews *************************//
        if (!reviewsMoreStatus) {
            mLabelReviewsMore.setText("More");
            mImgReviewsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
            mLayoutReviewsContent.setVisibility(View.GONE);
        } else {
            mLabelReviewsMore.setText("Less");
            mImgReviewsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
            mLayoutReviewsContent.setVisibility(View.VISIBLE);
            int totalHeight = 0;
            // Same measuring loop as the reviews toggle. reviewAdapter is always assigned before
            // this method runs, so there is no null guard here.
            for (int i = 0; i < reviewAdapter.getCount(); i++)
            {
                View listItem = reviewAdapter.getView(i, null, mListViewReviews);
                if (listItem != null)
                {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams params = mListViewReviews.getLayoutParams();
            params.height = totalHeight;
            mListViewReviews.setLayoutParams(params);
        }
        // The whole reviews section is hidden at the end, whatever its flag says.
        mLayoutReview.setVisibility(View.GONE);
    }

    private void emailMerchant(String merchantEmail) {
        // Builds a send intent addressed to the single given email and lets the user pick the app
        // through a chooser. The "plain/text" type string is passed as written.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        /* Fill it with Data */
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{merchantEmail});

        /* Send it off to the Activity-Chooser */
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // Without any app that can handle the send intent, startActivity throws
            // ActivityNotFoundException, and a toast is shown instead.
            Toast.makeText(BrowseDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openMerchatWesbite(String merchantWebsite) {
        Intent openWebsite = new Intent(Intent.ACTION_VIEW);
        if(!merchantWebsite.contains("http")) {
            merchantWebsite = "http://" + merchantWebsite;
        }
        openWebsite.setData(Uri.parse(merchantWebsite));
        try {
            // With no app able to view the URI, a toast replaces the launch.
            startActivity(openWebsite);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(BrowseDetailActivity.this, "There is no browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    // This method is for setting up the image from the given image URL
    private ArrayList<Bitmap> loadImage(ArrayList<String> imageURL) {
        // Returns null, not an empty list, when there is no connection. Otherwise it starts one
        // BrowseMerchantImageAsyncTask per URL and waits on each with get(). Downloads therefore
        // run one after another on the calling thread, and results keep URL order.
        ArrayList<Bitmap> images = new ArrayList<>();
        BrowseMerchantImageAsyncTask listImageAsyncTask;
        if (!ConnectionUtil.isInternetConnected(BrowseDetailActivity.this)) {
            CommonUtil.debug(EnableThisLog, TAG, "No Inet");
            return null;
        } else {
            for (int i = 0; i < imageURL.size(); i++) {
                CommonUtil.debug(EnableThisLog, TAG, "iurl" + imageURL.get(i));
                listImageAsyncTask = new BrowseMerchantImageAsyncTask();
                listImageAsyncTask.execute(imageURL.get(i));
                try {
                    // A null result is added as a null element. An interrupted or failed task is
                    // logged and skipped, so the list can be shorter than the URL list, and later
                    // positions then no longer line up with their URLs.
                    images.add(listImageAsyncTask.get());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            return images;
        }
    }

    // The following methods are for applying the image into the icons
    private void applyProgramPicture(int picturePosition) {
        // Records the index first so the arrow listeners step from it. The index must be within
        // programImage. A null bitmap shows the placeholder drawable, and a real bitmap is shown
        // with rounded corners from ImageUtilities.
        currentProgramImage = picturePosition;
        if (programImage.get(picturePosition) != null) {
            Bitmap roundProgramImage    = ImageUtilities.getRoundedCornerBitmapwithborder(programImage.get(picturePosition), 5, 5);
            mImgProgram.setImageBitmap(roundProgramImage);
        } else {
            mImgProgram.setImageDrawable(getResources().getDrawable(R.drawable.img_placeholder_programimg));
        }
    }

    private void applyGalleryPicture(int picturePosition) {
        // The index must be valid for both galleryImage and the gallery URL list, because both are
        // read at the same position. A null bitmap or an empty URL at that position hides the
        // gallery image and both arrows; otherwise the bitmap is shown.
        currentGalleryImage = picturePosition;
        if (galleryImage.get(picturePosition) != null) {
            if (browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs().get(picturePosition).equals("")) {
                mImgMerchantGallery.setVisibility(View.GONE);
                mButtonGalleryLeftArrow.setVisibility(View.GONE);
                mButtonGalleryRightArrow.setVisibility(View.GONE);
            } else {
                mImgMerchantGallery.setImageBitmap(galleryImage.get(picturePosition));
            }
        } else {
            mImgMerchantGallery.setVisibility(View.GONE);
            mButtonGalleryLeftArrow.setVisibility(View.GONE);
            mButtonGalleryRightArrow.setVisibility(View.GONE);
        }
    }
    protected void poketIt(
            final View view,
            Context ctx,
            int countryId,
            final String programId,
            final int programType,
            final String outletId)
    {
        // Builds a PoketItAction from the given context, country, program id, type and outlet,
        // plus fixed remaining arguments, and registers the callbacks below on it.
        new PoketItAction(ctx,2, countryId, 1, programId, programType,outletId,16,"0",false)
                    .setCallbackListener(new PoketItAction.Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // Re-enables the tapped view and leaves the screen open.
                            view.setEnabled(true);

                        }


                        @Override
                        public void onError(String message)
                        {
                            // Shows the error message in a one-button dialog, and the screen stays
                            // open.
                            showSnackBar(message);
                        }

                        @Override
                        public void onShowMessage(String message)
                        {
                            view.setEnabled(true);
                            // Sets both wallet-tab flags on CommonUtil before finishing, for
                            // whichever screen reads them next.
                            CommonUtil.SHOW_WALLET_TAB = true;
                            CommonUtil.SHOWWALLETTAB = 1;
                            // Reuses the launching intent as the result. The caller gets the
                            // original extras plus the message and a true message-type flag with
                            // RESULT_OK.
                            Intent output = getIntent();
                            output.putExtra("extra_success_message",message);
                            output.putExtra("extra_message_type",true);
                                setResult(RESULT_OK, output);
                                finish();


                        }

                    });
        }
    private void showAlert(String message){
        // Shows a one-button notification dialog whose OK button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notification));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.text_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message and button views are looked up after show(), because the dialog's content
        // views exist only once it has been shown. Both then get the regular font from CommonUtil.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }
    private void showSnackBar(String message){
        // Shows a modal AlertDialog titled with the redemption error string, not a snackbar, and
        // its OK button dismisses it.
        AlertDialog dialogEx = new AlertDialog.Builder(this)
                .setTitle(R.string.redemption_error)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialogEx.show();

        // As in showAlert, the lookups follow show() so the dialog's views exist before their font
        // is set.
        TextView messageText = (TextView) dialogEx.findViewById(android.R.id.message);
        Button button = (Button) dialogEx.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }
}

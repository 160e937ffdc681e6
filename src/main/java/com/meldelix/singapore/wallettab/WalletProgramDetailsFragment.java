/*
 * Shows the details of the program held in CommonUtil.SELECTEDPROGRAM: a card banner with expiry,
 * points and title, then benefits, terms, merchant information with an arrow-driven image gallery,
 * participating outlets and reviews. onCreateView binds every view through initializeLayout, which
 * ends by calling getProgram; that shows the progress layout and starts
 * MerchantBrandDetailsAsyncTask with the program's country index, merchant ID and program ID. The
 * task's callback fills the merchant section and gallery, then calls applyContentData, which fills
 * the card and the remaining sections from the selected program and the static CommonUtil voucher
 * values. The arrow listeners share the gallery list, position and click flag with loadGalleyUrls
 * and applyGallery. applyContentData runs only while getActivity() is non-null.
 */
package com.meldelix.singapore.wallettab;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.RateReviewActivity;
import com.meldelix.singapore.maintools.ImageUtilities;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.OutletAdapter;
import com.meldelix.singapore.utilities.adapter.ReviewArrayAdapter;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.object.Merchant;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.object.Review;
import com.meldelix.singapore.utilities.task.MerchantBrandDetailsAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes all of its input from static CommonUtil fields rather than from arguments, so
 * CommonUtil.SELECTEDPROGRAM must be set before this fragment's view is created.
 */
public class WalletProgramDetailsFragment extends Fragment {
    private View rootView;
    private Context context;
    LinearLayout mainContentLAyout,progressLayout;

    /**
     * Replaced in applyContentData by the selected program's outlet list, which then backs the
     * outlet RecyclerView adapter.
     */
    public ArrayList<ParticipatingOutlet> participatingOutletList = new ArrayList<>();
    public ArrayList<Review> reviewList = new ArrayList<>();
    private RelativeLayout mRelativeLayBannerImg,galleryImgLay, mButtonBenefitsMore, mButtonTermsMore, mButtonMerchantInfoMore, mButtonParticipatingOutletMore, mButtonReviewsMore;
    private TextView mTxtProgramName, mTxtBenefits, mTxtTerms, mTxtMerchantInfo, mTxtMerchantName,
            mTxtMerchantCategory, mTxtCustomerService, mTxtWebsite, mTxtExpiry, mTxtProgramCustomerName,mTxtProgramExpire,txtPoints,mTxtfb,mTxtinstagram,mTextwebsite;
    private TextView mLabelExpiry, mLabelBenefitsMore, mLabelBenefits, mLabelTermsMore, mLabelTerms, mLabelMerchantInfoMore,
            mLabelMerchantInfo, mLabelCustomerService, mLabelWebsite, mLabelParticipatingOutletMore, mLabelParticipating,mLabelReward,
            mLabelReviews, mLabelReviewsMore;
    private ImageView mLabelfb,mLabelInstagram,mLabelWebsite_;
    private LinearLayout mLayoutProgramInfoContent, mLayoutBenefitsContent, mLayoutTermsContent, mLayoutMerchantInfoContent, mLayoutReview;
    private RecyclerView mLayoutParticipatingOutletContent;
    private RoundedImageView mImgProgram;
    protected TextView mTxtCardTitle;
    private RatingBar mRatingBarMerchantInfo;
    protected ImageView mImgSmallLogo;
    private LinearLayout mLayoutMerchantInfo;
    private ImageView mImgMerchantLogo, mImgMerchantGallery, mImgBenefitsMore, mImgParticipatingOutletMore, mImgTermsMore, mImgMerchantInfoMore, mImgReviewsMore;
    private Button mButtonRateReview;
    private LinearLayout mLayoutReviewsContent;
    private OutletAdapter participatingOutletAdapter;
    private ReviewArrayAdapter reviewAdapter;


    private ListView mListViewReviews;

    private ImageButton mButtonGalleryLeftArrow,mButtonGalleryRightArrow;

    /**
     * Section open/closed flags. They are reset to true in initializeLayout, and applyContentData
     * reads the outlet and review flags to choose those sections' visibility, so both sections
     * start visible.
     */
    private boolean benefitsMoreStatus=true, termsMoreStatus = true, merchantInfoMoreStatus = true, participatingOutletMoreStatus = true, reviewsMoreStatus = true;

    /**
     * Holds only the non-empty gallery URLs copied by loadGalleyUrls, and is indexed by
     * currentGalleryImagePosition.
     */
    private List<String> galleryUrls = new ArrayList<>();
    private int currentProgramImagePosition = 0;
    /**
     * Index into galleryUrls of the image on screen. applyGallery sets it, and the arrow listeners
     * read it to pick the next index.
     */
    private int currentGalleryImagePosition = 0;

    /**
     * Stays false until loadGalleyUrls has kept at least one URL, so arrow clicks before then do
     * nothing.
     */
    private boolean canClickArrow = false;
    /**
     * Handed to OutletAdapter in applyContentData. onSuccess replaces it with the merchant's
     * address list before that call, so after a successful load the adapter gets the merchant's
     * addresses; after an error it gets this empty list.
     */
    ArrayList<String> merchantAddress=new ArrayList<String>();

    public WalletProgramDetailsFragment() {
        // Required empty public constructor
    }

    public static WalletProgramDetailsFragment newInstance() {
        WalletProgramDetailsFragment fragment = new WalletProgramDetailsFragment();
        return fragment;
    }

    /**
     * Inflates the detail layout without attaching it to the container. Its context is kept for
     * the Picasso loads, the toasts and the rate-review intent, and all view wiring and the
     * network request start from initializeLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_wallet_program_detail,container, false);
        context = rootView.getContext();

        initializeLayout();

        return rootView;
    }

    /**
     * Finds every view, applies sizing and fonts, then calls getProgram to start loading. The
     * views must all be bound before getProgram, because the arrow listeners and the task
     * callbacks write to them.
     */
    private void initializeLayout() {
        // Resetting the flags each time the view is built means a recreated view starts with all
        // sections open, not with the flags from an earlier view.
        benefitsMoreStatus=true;
        termsMoreStatus=true;
        merchantInfoMoreStatus=true;
        participatingOutletMoreStatus=true;
        reviewsMoreStatus=true;
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        mainContentLAyout = (LinearLayout) rootView.findViewById(R.id.mainLayoutContent);

        mLayoutMerchantInfo = (LinearLayout) rootView.findViewById(R.id.layoutMerchantInfo);
        mLayoutReview = (LinearLayout) rootView.findViewById(R.id.layoutReviews);

        mImgProgram = (RoundedImageView) rootView.findViewById(R.id.imgProgram);
        txtPoints = (TextView) rootView.findViewById(R.id.txtPoints);
        mTxtProgramName = (TextView) rootView.findViewById(R.id.txtProgramName);
        mLayoutProgramInfoContent = (LinearLayout) rootView.findViewById(R.id.layoutExpiryProgramInfoContent);
        mLabelExpiry = (TextView) rootView.findViewById(R.id.labelExpiry);
        mTxtExpiry = (TextView) rootView.findViewById(R.id.txtExpiry);

        mButtonBenefitsMore = (RelativeLayout) rootView.findViewById(R.id.buttonBenefitsMore);
        mLabelBenefitsMore = (TextView) rootView.findViewById(R.id.labelBenefitsMore);
        mLabelBenefits = (TextView) rootView.findViewById(R.id.labelBenefits);
        mImgBenefitsMore = (ImageView) rootView.findViewById(R.id.imgBenefitsMore);
        mLayoutBenefitsContent = (LinearLayout) rootView.findViewById(R.id.layoutBenefitsContent);
        mTxtBenefits = (TextView) rootView.findViewById(R.id.txtBenefits);

        mButtonTermsMore = (RelativeLayout) rootView.findViewById(R.id.buttonTermsMore);
        mLabelTermsMore = (TextView) rootView.findViewById(R.id.labelTermsMore);
        mImgTermsMore = (ImageView) rootView.findViewById(R.id.imgTermsMore);
        mLayoutTermsContent = (LinearLayout) rootView.findViewById(R.id.layoutTermsContent);
        mTxtTerms = (TextView) rootView.findViewById(R.id.txtTerms);

        mButtonMerchantInfoMore = (RelativeLayout) rootView.findViewById(R.id.buttonMerchantInfoMore);
        mLabelMerchantInfoMore = (TextView) rootView.findViewById(R.id.labelMerchantInfoMore);
        mImgMerchantInfoMore = (ImageView) rootView.findViewById(R.id.imgMerchantInfoMore);
        mLayoutMerchantInfoContent = (LinearLayout) rootView.findViewById(R.id.layoutMerchantInfoContent);
        mImgMerchantLogo = (ImageView) rootView.findViewById(R.id.imgMerchantLogo);
        mTxtMerchantName = (TextView) rootView.findViewById(R.id.txtMerchantName);
        mTxtMerchantCategory = (TextView) rootView.findViewById(R.id.txtMerchantCategory);
        mRatingBarMerchantInfo = (RatingBar) rootView.findViewById(R.id.ratingBarMerchantInfo);
        // The merchant rating bar is hidden here, and no other code in this class shows it again.
        mRatingBarMerchantInfo.setVisibility(View.GONE);
        mImgMerchantGallery = (ImageView) rootView.findViewById(R.id.imgMerchantGallery);
        mTxtMerchantInfo = (TextView) rootView.findViewById(R.id.txtMerchantInfo);
        mLabelCustomerService = (TextView) rootView.findViewById(R.id.labelCustomerService);
        mTxtCustomerService = (TextView) rootView.findViewById(R.id.txtCustomerService);
        mLabelWebsite=(TextView)rootView.findViewById(R.id.labelWebsite);
        mLabelfb=(ImageView)rootView.findViewById(R.id.labelFb);
        mLabelInstagram=(ImageView)rootView.findViewById(R.id.labelinstagram);
        mLabelWebsite_=(ImageView) rootView.findViewById(R.id.labelwebsite_);
        mTxtWebsite = (TextView) rootView.findViewById(R.id.txtWebsite);
        mTxtfb=(TextView) rootView.findViewById(R.id.txtFb);
        mTxtinstagram=(TextView) rootView.findViewById(R.id.txtInstagram);
        mTextwebsite = (TextView) rootView.findViewById(R.id.txtwebsite_);
        mButtonGalleryLeftArrow = (ImageButton) rootView.findViewById(R.id.buttonGalleryLeftArrow);
        mButtonGalleryRightArrow= (ImageButton) rootView.findViewById(R.id.buttonGalleryRightArrow);
        galleryImgLay=(RelativeLayout)rootView.findViewById(R.id.galleryImg_lay);
        mButtonParticipatingOutletMore = (RelativeLayout) rootView.findViewById(R.id.buttonParticipatingOutletMore);
        mLabelParticipatingOutletMore = (TextView) rootView.findViewById(R.id.labelParticipatingOutletMore);
        mImgParticipatingOutletMore = (ImageView) rootView.findViewById(R.id.imgParticipatingOutletMore);
        mLayoutParticipatingOutletContent = (RecyclerView) rootView.findViewById(R.id.layoutParticipatingOutletContent);
        // A RecyclerView shows nothing until it has a layout manager, so one is set here before
        // applyContentData attaches the outlet adapter.
        mLayoutParticipatingOutletContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mButtonReviewsMore = (RelativeLayout) rootView.findViewById(R.id.buttonReviewsMore);
        mLabelReviewsMore = (TextView) rootView.findViewById(R.id.labelReviewsMore);
        mImgReviewsMore = (ImageView) rootView.findViewById(R.id.imgReviewsMore);
        mLayoutReviewsContent = (LinearLayout) rootView.findViewById(R.id.layoutReviewsContent);
        mButtonRateReview = (Button) rootView.findViewById(R.id.buttonRateReview);
        mButtonRateReview.setOnClickListener(v-> navigateToRateReview());
        mListViewReviews = (ListView) rootView.findViewById(R.id.listViewReviews);
        mTxtProgramCustomerName = (TextView) rootView.findViewById(R.id.txtProgramCustomerName);
        mTxtProgramExpire = (TextView) rootView.findViewById(R.id.txtProgramExpire);
        mTxtCardTitle = (TextView) rootView.findViewById(R.id.txtCardTitle);
        // The card title and small logo start hidden. applyContentData shows them only when the
        // program's display-title or display-logo flag is "1".
        mTxtCardTitle.setVisibility(View.GONE);

        mImgSmallLogo = (ImageView) rootView.findViewById(R.id.imgSmallLogo);
        mImgSmallLogo.setVisibility(View.GONE);
        mLabelBenefits=(TextView)rootView.findViewById(R.id.labelBenefits);
        mLabelTerms=(TextView)rootView.findViewById(R.id.labelTerms);
        mLabelMerchantInfo=(TextView)rootView.findViewById(R.id.labelMerchantInfo);
        mLabelParticipating=(TextView)rootView.findViewById(R.id.labelParticipatingOutlet);
        mLabelReviews=(TextView)rootView.findViewById(R.id.labelReviews);
        mRelativeLayBannerImg=(RelativeLayout)rootView.findViewById(R.id.banner_img_rl);
        // On screens whose CommonUtil.SCREEN_SIZE is above 5.7, the banner image and its container
        // both take the larger dimension resources. On smaller screens the widths from the layout
        // file stay.
        if (CommonUtil.SCREEN_SIZE>5.7) {
            mImgProgram.getLayoutParams().width= (int) getResources().getDimension(R.dimen.banner_width_lbig);
            mRelativeLayBannerImg.getLayoutParams().width= (int) getResources().getDimension(R.dimen.banner_width_big);
        }
        Typeface regularTypeFace = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
        Typeface semiBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT);
        // The regular face goes on the main content container first, and the semibold calls after
        // it set the program name and section headings, so those views end with the semibold face.
        TypefaceUtility.SetTypefaceOfView(mainContentLAyout, regularTypeFace);
        TypefaceUtility.SetTypefaceOfView(mTxtProgramName, semiBoldTypeface);
        TypefaceUtility.SetTypefaceOfView(mLabelBenefits, semiBoldTypeface);
        TypefaceUtility.SetTypefaceOfView(mLabelTerms, semiBoldTypeface);
        TypefaceUtility.SetTypefaceOfView(mLabelMerchantInfo, semiBoldTypeface);
        TypefaceUtility.SetTypefaceOfView(mLabelParticipating, semiBoldTypeface);
        TypefaceUtility.SetTypefaceOfView(mLabelReviews, semiBoldTypeface);

        getProgram();
        // The customer service row starts hidden. onSuccess shows it only when the merchant has an
        // email address.
        mLabelCustomerService.setVisibility(View.GONE);
        mTxtCustomerService.setVisibility(View.GONE);
    }

    /**
     * Fills the card and content sections from CommonUtil.SELECTEDPROGRAM, and from the
     * CommonUtil.WALLETVOUCHER_* values when WALLETVOUCHER_FROM is not 1. It is called from both
     * task callbacks, after any merchant data has been applied.
     */
    private void applyContentData() {
        Program featuredProgram = CommonUtil.SELECTEDPROGRAM;
        mTxtProgramCustomerName.setText(CommonUtil.CONSUMER_Name);
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {
            // An expiry date whose last four characters are "2099" counts as never expiring. For
            // example, "31/12/2099" shows the lifetime string in both the expiry field and the
            // card message, while "31/12/2025" is shown as given. The date must have at least four
            // characters for the substring to work.
            if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring((CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length()-4)).equalsIgnoreCase("2099")){
                mTxtExpiry.setText(getString(R.string.lifetime));
                mTxtProgramExpire.setText(getString(R.string.expiry_message,getString(R.string.lifetime)));
            }else {
                mTxtExpiry.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
                mTxtProgramExpire.setText(getString(R.string.expiry_message,CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
            }
        } else {
            // With no expiry date, the whole expiry block is hidden instead of showing an empty
            // value.
            mLayoutProgramInfoContent.setVisibility(View.GONE);
        }
        Log.e("prgmType",CommonUtil.SELECTEDPROGRAM.getProgramPoints());

        // For program type 1, a points value such as "120;500" shows only the part before the
        // first semicolon: "120" followed by the point label. A type-1 value with no semicolon
        // leaves txtPoints as it was, and any other type hides it.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 1) {
            if (CommonUtil.SELECTEDPROGRAM.getProgramPoints().contains(";")){
                txtPoints.setText(CommonUtil.SELECTEDPROGRAM.getProgramPoints().split(";")[0] + " " +getString(R.string.text_point));
                txtPoints.setVisibility(View.VISIBLE);
            }
        } else {
            txtPoints.setVisibility(View.GONE);
        }

        // Apply card text colour
        String textColor = CommonUtil.SELECTEDPROGRAM.getProgramTextColor();
        if (!StringUtil.checkEmptyNullNone(textColor)){
            // The colour string is turned into a list of channel values by ImageUtilities. Its
            // first three entries are used as red, green and blue for the three card text views.
            ArrayList<Integer> rgbValues = ImageUtilities.getRGBValues(textColor);
            int r = rgbValues.get(0), g = rgbValues.get(1), b = rgbValues.get(2);
            mTxtProgramCustomerName.setTextColor(Color.rgb(r, g, b));
            mTxtProgramExpire.setTextColor(Color.rgb(r, g, b));
            mTxtCardTitle.setTextColor(Color.rgb(r, g, b));
        }

        // Type 3 programs show no customer name and no expiry message on the card.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
            mTxtProgramCustomerName.setVisibility(View.GONE);
            mTxtProgramExpire.setVisibility(View.GONE);
        }

        // The small logo is loaded only when the program has a logo URL and its display-logo flag
        // is "1". When there is no URL, the logo keeps the hidden state set in initializeLayout.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL())) {
            if (CommonUtil.SELECTEDPROGRAM.getDisplayLogoFlag().equalsIgnoreCase("1")){
                mImgSmallLogo.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);
            }else {
                mImgSmallLogo.setVisibility(View.GONE);
            }
        }

        // The title flag is trimmed before comparison, so a value such as " 1 " also shows the
        // card title.
        if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            mTxtCardTitle.setVisibility(View.VISIBLE);
            String promoTitle = CommonUtil.SELECTEDPROGRAM.getProgramTitle();

            mTxtCardTitle.setText(promoTitle);
        }

        // WALLETVOUCHER_FROM equal to 1 takes the name, terms and benefits from the program object
        // as HTML. Otherwise they come from the CommonUtil voucher fields, whose terms and
        // description are Base64-decoded before being parsed as HTML. Below KitKat neither branch
        // runs, and these views keep their layout text.
        if (CommonUtil.WALLETVOUCHER_FROM==1) {
            mTxtProgramName.setText(featuredProgram.getProgramTitle());
            mTxtTerms.setText(Html.fromHtml(featuredProgram.getTnc()));
            mTxtBenefits.setText(Html.fromHtml(featuredProgram.getBenefits()));
        }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mTxtProgramName.setText(CommonUtil.WALLETVOUCHER_NAME);
            mTxtTerms.setText(Html.fromHtml(StringUtil.Base64Decoder(CommonUtil.WALLETVOUCHER_TERMS)));
            mTxtBenefits.setText(Html.fromHtml(StringUtil.Base64Decoder(CommonUtil.WALLETVOUCHER_DESC)));
        }
        participatingOutletList =  featuredProgram.getOutletList();
        // The adapter is built with merchantAddress, so that field must already hold the
        // merchant's addresses from onSuccess when this runs.
        participatingOutletAdapter = new OutletAdapter(getActivity(), participatingOutletList,getActivity(),merchantAddress);
        mLayoutParticipatingOutletContent.setAdapter(participatingOutletAdapter);

        // The review adapter is given six default Review objects. They are appended to the field
        // list on each call, and the reviews section is hidden at the end of this method.
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());

        reviewAdapter = new ReviewArrayAdapter(context, R.id.layoutReviewsContent, reviewList);
        mListViewReviews.setAdapter(reviewAdapter);

        // These flags are always true at this point, because initializeLayout set them, so both
        // sections are made visible.
        if (!participatingOutletMoreStatus) {
            mLayoutParticipatingOutletContent.setVisibility(View.GONE);
        }else{
            mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
        }

        if (!reviewsMoreStatus) {
            mLayoutReviewsContent.setVisibility(View.GONE);
        }else{
            mLayoutReviewsContent.setVisibility(View.VISIBLE);
        }
        // Each link view's current text is read at click time. The listeners therefore use
        // whatever email or URL onSuccess wrote into the view.
        mTxtCustomerService.setOnClickListener((v) -> {
            emailMerchant(mTxtCustomerService.getText().toString());
        });
        mTextwebsite.setOnClickListener((v) -> {
            openMerchantWebsite(mTextwebsite.getText().toString());
        });
        mTxtfb.setOnClickListener((v) -> {
            openMerchantWebsite(mTxtfb.getText().toString());
        });
        mTxtinstagram.setOnClickListener((v) -> {
            openMerchantWebsite(mTxtinstagram.getText().toString());
        });
        // The banner is styled and loaded only when the program has a background image URL. Type 3
        // uses the voucher corner radius and the voucher benefits heading, and every other type
        // uses the standard radius.
        if (!StringUtil.checkEmptyNullNone(featuredProgram.getProgramBackgroundImgURL())) {
            if (featuredProgram.getProgramType()==3) {

                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
                mLabelBenefits.setText(getString(R.string.programdetails_voucherbenefitstitle));
            } else{
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }
            // The image source follows the same choice as the text above: the program's own URL
            // when WALLETVOUCHER_FROM is 1, otherwise CommonUtil.WALLETVOUCHER_IMG on KitKat and
            // later. fit() sizes the image to the view's measured bounds.
            if (CommonUtil.WALLETVOUCHER_FROM==1) {
                Picasso.with(context).load(featuredProgram.getProgramBackgroundImgURL()).fit().into(mImgProgram);
            }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Picasso.with(context).load(CommonUtil.WALLETVOUCHER_IMG).fit().into(mImgProgram);
            }
        }
        mLayoutReview.setVisibility(View.GONE);
    }

    /**
     * Opens a chooser of apps that handle ACTION_SEND, with the given address as the only
     * recipient. If no app can handle it, a toast is shown instead of letting the exception
     * escape.
     */
    private void emailMerchant(String mTxtCustomerService) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mTxtCustomerService });

        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }catch(ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openMerchantWebsite(String url) {
        if (!url.contains("http")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // If no activity can view the URI, a toast reports that instead of letting the exception
        // escape.
        try {
            startActivity(intent);
        }catch(ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts RateReviewActivity with FLAG_ACTIVITY_NEW_TASK and passes no extras, so that activity
     * gets no program data through this intent.
     */
    private void navigateToRateReview() {
        Intent intent = new Intent(context, RateReviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the progress layout, wires the gallery arrows, and starts the merchant details
     * request. The content is revealed only from one of the two callbacks.
     */
    private void getProgram() {
        progressLayout.setVisibility(View.VISIBLE);
        // The left arrow wraps around. With three images, pressing it at index 0 goes to index 2,
        // and otherwise it steps back by one.
        mButtonGalleryLeftArrow.setOnClickListener((v)-> {
            if (canClickArrow) {
                if (currentGalleryImagePosition == 0) {
                    applyGallery(galleryUrls.size() - 1);
                } else {
                    applyGallery(currentGalleryImagePosition - 1);
                }
            }
        });
        mButtonGalleryRightArrow.setOnClickListener((v)-> {
            if (canClickArrow) {
                // The right arrow wraps the other way. With three images, pressing it at index 2
                // goes back to index 0.
                if (currentGalleryImagePosition == galleryUrls.size() - 1) {
                    applyGallery(0);
                } else {
                    applyGallery(currentGalleryImagePosition + 1);
                }
            }
        });

        // An empty or missing country index falls back to 0. Any other value must parse as an
        // integer, or Integer.parseInt throws.
        int countryindex = !StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getCountryIndex()) ? Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex()) : 0;
        String merchantID = String.valueOf(CommonUtil.SELECTEDPROGRAM.getMerchantID());

        new MerchantBrandDetailsAsyncTask(countryindex, merchantID, CommonUtil.SELECTEDPROGRAM.getProgramID(), new MerchantBrandDetailsAsyncTask.Callback() {
            @Override
            public void onSuccess(BrowseProgram brand) {
            // The progress layout is hidden and the main content shown whether or not merchant
            // details came back.
            progressLayout.setVisibility(View.GONE);
                mainContentLAyout.setVisibility(View.VISIBLE);
                Merchant merchant = brand.getMerchantDetails();
                // A null merchant skips both the merchant section and applyContentData, so the
                // program content is filled only when merchant details are present.
                if (merchant != null) {
                    mLayoutMerchantInfo.setVisibility(View.VISIBLE);
                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantLogoURL())) {
                        Picasso.with(context).load(merchant.getMerchantLogoURL()).into(mImgMerchantLogo);
                    }
                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantName())) {
                        mTxtMerchantName.setText(merchant.getMerchantName());
                    }
                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantSubCategory())) {
                        mTxtMerchantCategory.setText(merchant.getMerchantSubCategory());
                    }
                    // Only a non-empty gallery list is passed to loadGalleyUrls. Otherwise the
                    // gallery keeps its initial layout state and canClickArrow stays false.
                    if (merchant.getMerchantGalleryURLs() != null && !merchant.getMerchantGalleryURLs().isEmpty())
                    {
                        loadGalleyUrls(merchant.getMerchantGalleryURLs());
                    }
                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantInfo())) {
                        mTxtMerchantInfo.setText(merchant.getMerchantInfo());
                    }
                    // The merchant's address list is stored only when it has entries. It must be
                    // stored before applyContentData below, which hands it to the outlet adapter.
                    if (merchant.getMerchantAddress().size() > 0) {
                        merchantAddress=merchant.getMerchantAddress();
                    }
                    // Each contact row is shown with its text only when the merchant has that
                    // value, and hidden otherwise, so no empty labels or links appear.
                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantEmail())) {
                        mLabelCustomerService.setVisibility(View.VISIBLE);
                        mTxtCustomerService.setVisibility(View.VISIBLE);
                        mTxtCustomerService.setText(merchant.getMerchantEmail());
                    }else {
                        mLabelCustomerService.setVisibility(View.GONE);
                        mTxtCustomerService.setVisibility(View.GONE);
                    }
                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantWebsiteUrl())) {
                        mLabelWebsite_.setVisibility(View.VISIBLE);
                        mTextwebsite.setVisibility(View.VISIBLE);
                        mTextwebsite.setText(merchant.getMerchantWebsiteUrl());
                    }else {
                        mLabelWebsite_.setVisibility(View.GONE);
                        mTextwebsite.setVisibility(View.GONE);
                    }

                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantFbUrl())) {
                        mTxtfb.setVisibility(View.VISIBLE);
                        mLabelfb.setVisibility(View.VISIBLE);
                        mTxtfb.setText(merchant.getMerchantFbUrl());
                    }else {
                        mTxtfb.setVisibility(View.GONE);
                        mLabelfb.setVisibility(View.GONE);
                    }

                    if (!StringUtil.checkEmptyNullNone(merchant.getMerchantinstagramUrl())) {
                        mTxtinstagram.setVisibility(View.VISIBLE);
                        mLabelInstagram.setVisibility(View.VISIBLE);
                        mTxtinstagram.setText(merchant.getMerchantinstagramUrl());
                    }else {
                        mTxtinstagram.setVisibility(View.GONE);
                        mLabelInstagram.setVisibility(View.GONE);
                    }


                    // The callback can arrive after the fragment has left its activity.
                    // applyContentData calls getString and getActivity, so it runs only while the
                    // fragment is still attached.
                    if (getActivity() != null) {
                        applyContentData();
                    }
                }
            }

            @Override
            public void onError(String serviceMessage) {
                // On error, the content is still shown, with the program's own content, and a
                // generic message, while the fragment is still attached.
                mainContentLAyout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    showShortToast(getString(R.string.something_wrong));
                    applyContentData();
                }

            }
        }).execute("https://rewards.example/newapi/MerchantBrandDetailCmdNewVersion1");
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds galleryUrls from the merchant's list, keeps only non-empty entries, sets arrow
     * visibility and shows the first image. The argument shadows the field, which is reached
     * through this.
     */
    private void loadGalleyUrls(List<String> galleryUrls) {
        this.galleryUrls.clear();

        for (String galleryUrl : galleryUrls) {
            if (!StringUtil.checkEmptyNullNone(galleryUrl)) {
                this.galleryUrls.add(galleryUrl);
            }
        }

        // Arrows are shown only when there are at least two images to move between. With one image
        // they stay hidden, although canClickArrow still becomes true.
        if (this.galleryUrls.size() > 1) {
            mButtonGalleryLeftArrow.setVisibility(View.VISIBLE);
            mButtonGalleryRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonGalleryLeftArrow.setVisibility(View.GONE);
            mButtonGalleryRightArrow.setVisibility(View.GONE);
        }

        if (!this.galleryUrls.isEmpty()) {
            canClickArrow = true;
        }

        // Always shows index 0, which hides the gallery area when every URL was filtered out as
        // empty.
        applyGallery(0);
    }

    /**
     * Stores the position and shows that image through Picasso. The position must be within
     * galleryUrls when the list is non-empty; the wrap-around in the arrow listeners keeps it in
     * range.
     */
    private void applyGallery(int position) {
        currentGalleryImagePosition = position;
        if (!galleryUrls.isEmpty()) {
            String url = galleryUrls.get(currentGalleryImagePosition);
            Picasso.with(context).load(url).into(mImgMerchantGallery);
            galleryImgLay.setVisibility(View.VISIBLE);
        } else {
            // With no URLs, the gallery image is reset to the placeholder and both it and its
            // container are hidden.
            mImgMerchantGallery.setImageResource(R.drawable.img_placeholder_programimg);
            mImgMerchantGallery.setVisibility(View.GONE);
            galleryImgLay.setVisibility(View.GONE);
        }
    }
}

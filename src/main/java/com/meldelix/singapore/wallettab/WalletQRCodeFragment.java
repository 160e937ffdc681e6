/*
 * Shows the loyalty program or voucher held in the shared CommonUtil.SELECTEDPROGRAM as a card
 * with a generated QR code and a zoomed variant, and fetches live points, visits or stored balance
 * for it. onCreateView binds the views, starts QR generation and fills the card, and
 * applyContentData ends by calling refreshData, which picks a fetch by program type and category.
 * A local broadcast registered from onResume to onPause reruns refreshData. For program type 3 the
 * card offers manual redemption and camera scanning; a confirmed redemption purges the program on
 * the server and locally, then tells the host through QrCodeListener. A refresh icon can pull
 * pending push messages through NotificationManager and route each message type to an alert, a
 * transaction screen, a sync, the store page or sign-out.
 */
package com.meldelix.singapore.wallettab;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.common.base.Splitter;
import com.google.zxing.BarcodeFormat;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ImageUtilities;
import com.meldelix.singapore.maintools.QRCodeEncoder;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.DeleteProgramAsyncTask;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;
import com.meldelix.singapore.utilities.task.MemberCardPointsVisitsAsyncTask;
import com.meldelix.singapore.utilities.task.RedeemVoucherAsyncTask;
import com.meldelix.singapore.utilities.task.StoredCardBalanceAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Every method reads the selected program from CommonUtil.SELECTEDPROGRAM rather than from
 * arguments, so that field must be set before onCreateView runs. applyContentData and refreshData
 * dereference it without a null check; only generateQRImage checks it.
 */
public class WalletQRCodeFragment extends Fragment {

    private static final int HANNSLEY_FLAG = 1;
    private static final int NON_HANNSLEY_FLAG = 0;

    private LinearLayout mLayoutContent;
    private RoundedImageView mImgProgram;
    private TextView mTxtProgramCustomerName;
    private TextView mTxtProgramExpire;
    private LinearLayout mLayoutPoints;
    private TextView mTxtPoints;
    private TextView mLabelPoints;
    private LinearLayout mLayoutBalance;
    private ProgressBar progressBar;
    private TextView mLabelPointsExpiry;
    private LinearLayout mLayoutVoucherNo;
    private TextView mTxtVoucherNo;
    private TextView mTxtVoucherExpiry;
    private RelativeLayout mRelativeLayQrcode;
    private ImageView mImgZoomIn;
    private ImageView mImgRefresh;
    private TextView mLabelDescScanReceipt;
    private ImageView mImgQRImageSmall;
    private RelativeLayout mRelativeLaysmallQrcode;
    private RelativeLayout mRelativeLayBannerImg;
    private QRCodeEncoder qrCodeEncoder;
    private ImageView mImgZoomInCard;
    private ImageView mImgDelayPnsCard;
    private Button mButtonManualRedemption;
    private Button mButtonScanQrcode;
    private LinearLayout mLayoutContentZoomed;
    private TextView mTxtProgramName;
    private TextView mTxtExpire;
    private TextView mTxtSerialNo;
    private TextView mLabelDescScanReceiptZoomed;
    private ImageView mImgZoomOut;
    private ImageView mImgRefreshZoomed;
    private Button mButtonManualRedemptionZoomed;
    private Button mButtonbuttonScanQrCodeZoomed;
    private ImageView mImgQRImage;
    private TextView mTxtCardTitle;
    private TextView mTxtCardTitleVoucher;
    private ImageView mImgSmallLogo;
    private ConstraintLayout mbottomcardLayout;

    /**
     * Filled only by getBalance, for the stored-card category: tvPoint gets the points figure and
     * tvSerialNo the serial number line.
     */
    private TextView tvPoint, tvSerialNo;

    private boolean showPoints = true, showBalance = true, showPointsExpiry = true;

    /**
     * Taken from the inflated root in onCreateView and then used by the Picasso loads, the
     * redemption dialogs and signOut, so none of those may run before the view exists.
     */
    private Context context;

    /**
     * Set in onAttach only when the host implements QrCodeListener, and cleared in onDetach, which
     * is why each call site checks it for null first.
     */
    private QrCodeListener qrCodeListener;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * camera permission reply.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 888;
    private static final int REQUEST_QR_SCANNER = 777;
    /**
     * Used by gotoScan when it starts the scanner; onActivityResult reacts only to results that
     * carry this code.
     */
    private static final int REQUEST_QR_CODE = 999;
    /**
     * Width and height in pixels of the QR bitmap; the same bitmap goes into both the small and
     * the zoomed image view, which scale it to their own bounds.
     */
    private static final int SHARE_BARCODE_DIMENSION = 300;

    /**
     * Reruns refreshData whenever the local NOTIFICATION_RECEIVED broadcast arrives. Registration
     * lives in onResume and removal in onPause, so the reload only happens while the fragment is
     * resumed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            refreshData();
        }
    };

    /**
     * Takes no arguments because all content is read from CommonUtil.SELECTEDPROGRAM when the view
     * is built.
     */
    public static WalletQRCodeFragment newInstance() {
        return new WalletQRCodeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves the listener null, and deletion
        // results are then dropped silently.
        if (context instanceof QrCodeListener) {
            qrCodeListener = (QrCodeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.fragment_wallet_qrcode, container, false);

        // Captured before initializeLayout, because initializeLayout fills content and starts
        // Picasso loads that need this context.
        context = mainView.getContext();

        // Binding the views also fills them and starts the network fetches, so data requests begin
        // before the view is returned.
        initializeLayout(mainView);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("on resume called "+CommonUtil.SHOWWALLETTABMAIN);
        IntentFilter filter = new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED");
        // Registered against the activity's LocalBroadcastManager; onPause must unregister the
        // same receiver object to balance this call.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

        // Resets the shared SHOWWALLETTABMAIN flag to 0 on each resume, after logging its previous
        // value.
        CommonUtil.SHOWWALLETTABMAIN=0;

        // SHOWWALLETTAB is 1 only when the selected program has type 3 and 0 for every other type;
        // it is recomputed on each resume from the current global selection.
        if(CommonUtil.SELECTEDPROGRAM.getProgramType()!=3)
        {
            CommonUtil.SHOWWALLETTAB=0;
        } else {
            CommonUtil.SHOWWALLETTAB=1;
        }


    }

    @Override
    public void onPause() {
        Timber.d("on pause called");
        // Balances the registration made in onResume, so no broadcast triggers refreshData while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so no callback reaches an activity this fragment has left.
        qrCodeListener = null;
    }

    /**
     * Binds every view, enlarges the QR and banner sizes on large screens, applies fonts, starts
     * QR generation, fills the card via applyContentData (which calls refreshData), then wires the
     * click handlers. Both zoom icons and the zoom-out icon only swap which of the two content
     * layouts is visible.
     */
    private void initializeLayout(View mainView) {

        progressBar = (ProgressBar)mainView.findViewById(R.id.progress_bar);
        mLayoutContent=(LinearLayout)mainView.findViewById(R.id.layoutContent);
        mImgProgram = (RoundedImageView)mainView.findViewById(R.id.imgProgram);
        mTxtProgramCustomerName = (TextView)mainView.findViewById(R.id.txtProgramCustomerName);
        mTxtProgramExpire = (TextView)mainView.findViewById(R.id.txtProgramExpire);
        mLayoutPoints = (LinearLayout)mainView.findViewById(R.id.layoutPoints);
        mTxtPoints = (TextView)mainView.findViewById(R.id.txtPoints);
        mLabelPoints = (TextView)mainView.findViewById(R.id.labelPoints);
        mLayoutBalance = (LinearLayout)mainView.findViewById(R.id.layoutBalance);
        mTxtBalance = (TextView)mainView.findViewById(R.id.txtBalance);
        tvPoint = (TextView)mainView.findViewById(R.id.tv_point);
        tvSerialNo = (TextView)mainView.findViewById(R.id.tv_serial_no);
        mLabelPointsExpiry = (TextView)mainView.findViewById(R.id.labelPointsExpiry);
        mLayoutVoucherNo = (LinearLayout)mainView.findViewById(R.id.layoutVoucherNo);
        mTxtVoucherNo = (TextView)mainView.findViewById(R.id.txtVoucherNo);
        mTxtVoucherExpiry = (TextView)mainView.findViewById(R.id.txtVoucherExpiry);
        mLabelDescScanReceipt = (TextView)mainView.findViewById(R.id.labelDescScanReceipt);
        mImgQRImageSmall = (ImageView)mainView.findViewById(R.id.imgQRImageSmall);
        mRelativeLayBannerImg=(RelativeLayout)mainView.findViewById(R.id.banner_img_rl);
        mRelativeLaysmallQrcode=(RelativeLayout)mainView.findViewById(R.id.small_qrcode_rl);
        mRelativeLayQrcode=(RelativeLayout)mainView.findViewById(R.id.qrcode_rl);
        mImgZoomIn = (ImageView)mainView.findViewById(R.id.imgZoomIn );
        mImgRefresh=(ImageView)mainView.findViewById(R.id.imgRefresh);
        mImgZoomInCard = (ImageView)mainView.findViewById(R.id.imgZoomIn_card );
        mImgDelayPnsCard=(ImageView)mainView.findViewById(R.id.imgDelayPns_card);
        mButtonManualRedemption = (Button)mainView.findViewById(R.id.buttonManualRedemption);
        mButtonScanQrcode = (Button)mainView.findViewById(R.id.buttonScanQr);
        mLayoutContentZoomed = (LinearLayout)mainView.findViewById(R.id.layoutContentZoomed);
        mTxtProgramName = (TextView)mainView.findViewById(R.id.txtProgramName);
        mTxtExpire = (TextView)mainView.findViewById(R.id.txtExpire);
        mTxtSerialNo = (TextView)mainView.findViewById(R.id.txtSerialNo);
        mLabelDescScanReceiptZoomed = (TextView)mainView.findViewById(R.id.labelDescScanReceiptZoomed);
        mImgZoomOut = (ImageView)mainView.findViewById(R.id.imgZoomOut );
        mImgRefreshZoomed=(ImageView)mainView.findViewById(R.id.imgRefreshZoomed);
        mButtonManualRedemptionZoomed = (Button)mainView.findViewById(R.id.buttonManualRedemptionZoomed);
        mButtonbuttonScanQrCodeZoomed = (Button)mainView.findViewById(R.id.buttonScanQrCodeZoomed);
        mImgQRImage = (ImageView)mainView.findViewById(R.id.imgQRImage );
        // The zoomed layout starts hidden; mLayoutContent is the default view and the zoom icons
        // switch between the two.
        mLayoutContentZoomed.setVisibility(View.GONE);
        mTxtCardTitle=(TextView)mainView.findViewById(R.id.txtCardTitle);
        mTxtCardTitleVoucher = (TextView)mainView.findViewById(R.id.txtCardTitle_voucher);
        // Both title views start hidden; applyContentData shows one of them only when the
        // display-title flag is "1", choosing by program type.
        mTxtCardTitle.setVisibility(View.GONE);
        mTxtCardTitleVoucher.setVisibility(View.GONE);
        mImgSmallLogo=(ImageView)mainView.findViewById(R.id.imgSmallLogo);
        mbottomcardLayout =(ConstraintLayout)mainView.findViewById(R.id.card_bottom_lay);

        // Hidden until applyContentData finds a merchant logo URL and a display-logo flag of "1".
        mImgSmallLogo.setVisibility(View.GONE);

        // When CommonUtil.SCREEN_SIZE exceeds 5.7, larger dimension resources replace the layout
        // sizes of both QR images, their containers and the banner, and top padding is added above
        // the small QR; at 5.7 or less the layout XML sizes are kept.
        if(CommonUtil.SCREEN_SIZE > 5.7)
        {
            mImgQRImageSmall.getLayoutParams().height=(int)getResources().getDimension(R.dimen.wallet_qrcode_border_lbig);
            mImgQRImageSmall.getLayoutParams().width=(int)getResources().getDimension(R.dimen.wallet_qrcode_border_lbig);
            mRelativeLaysmallQrcode.getLayoutParams().height=(int)getResources().getDimension(R.dimen.wallet_qrcode_border_lbig);
            mRelativeLaysmallQrcode.getLayoutParams().width=(int)getResources().getDimension(R.dimen.wallet_qrcode_border_lbig);
            mImgQRImage.getLayoutParams().height=(int)getResources().getDimension(R.dimen.wallet_qrcodebig_border_lbig);
            mImgQRImage.getLayoutParams().width=(int)getResources().getDimension(R.dimen.wallet_qrcodebig_border_lbig);
            mRelativeLayQrcode.getLayoutParams().height=(int)getResources().getDimension(R.dimen.wallet_qrcodebig_border_lbig);
            mImgProgram.getLayoutParams().width=(int)getResources().getDimension(R.dimen.banner_width_lbig);
            mRelativeLayBannerImg.getLayoutParams().width=(int)getResources().getDimension(R.dimen.banner_width_big);
            int pad=(int)getResources().getDimensionPixelOffset(R.dimen.paddingbig);
            mRelativeLaysmallQrcode.setPadding(0,pad,0,0);

        }

        // The regular face goes over the normal and zoomed trees first, and the program name then
        // receives the semibold face.
        TypefaceUtility.SetTypefaceOfView(mLayoutContent, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mLayoutContentZoomed, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtProgramName, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));

        // Generation finishes in a callback, so the QR images stay empty until QrGenerationTask
        // reports success.
        generateQRImage();

        // Must follow the view binding above, because it writes into nearly every bound view and
        // ends with refreshData.
        applyContentData();

        mImgZoomIn.setOnClickListener((v) -> {
            mLayoutContent.setVisibility(View.GONE);
            mLayoutContentZoomed.setVisibility(View.VISIBLE);
        });
        // The refresh icons do not reload directly; they go through callConfirmation, which may
        // end in callPNS.
        mImgRefresh.setOnClickListener((v)->{
            callConfirmation();
        });
        mImgZoomInCard.setOnClickListener((v) -> {
            mLayoutContent.setVisibility(View.GONE);
            mLayoutContentZoomed.setVisibility(View.VISIBLE);
        });

        mImgDelayPnsCard.setOnClickListener((v)->{

            callConfirmation();
        });

        // Scanning always passes the camera permission check first; gotoScan runs only once
        // permission is granted.
        mButtonScanQrcode.setOnClickListener((v) -> checkCameraPermission());
        mButtonManualRedemption.setOnClickListener(view1 -> clickRedeem());

        mImgZoomOut.setOnClickListener((v) -> {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutContentZoomed.setVisibility(View.GONE);
        });
        mImgRefreshZoomed.setOnClickListener((v)->{
            callConfirmation();
        });

        mButtonManualRedemptionZoomed.setOnClickListener(v -> clickRedeem());

        mButtonbuttonScanQrCodeZoomed.setOnClickListener((v) -> checkCameraPermission());

    }

    /**
     * Fills both card variants from the selected program, then sets visibility by program type:
     * type 3 shows the redemption buttons, refresh and zoom icons, serial and voucher number, and
     * every other type shows the customer name, expiry and bottom card. It finishes by calling
     * refreshData.
     */
    private void applyContentData(){

        // The banner is loaded only when the background URL passes StringUtil.checkEmptyNullNone;
        // otherwise mImgProgram keeps whatever the layout gave it.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {

            // Type 3 uses the voucher corner radius and all other types the normal banner radius.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3)
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            else
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            System.out.println("Image url " + CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());

            // With WALLETVOUCHER_FROM equal to 1 the banner comes from the program's own URL; any
            // other value loads the shared CommonUtil.WALLETVOUCHER_IMG instead. fit() makes
            // Picasso wait for the view's measured size and scale the image to it.
            if (CommonUtil.WALLETVOUCHER_FROM == 1)

                Picasso.with(context).load(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL()).fit().into(mImgProgram);
            else
                Picasso.with(context).load(CommonUtil.WALLETVOUCHER_IMG).fit().into(mImgProgram);


        }
        mTxtProgramCustomerName.setText(CommonUtil.CONSUMER_Name);

        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {
            String expDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();
            // Takes the last four characters, so the expiry string needs at least four characters
            // or substring throws.
            String date = expDate.substring(expDate.length() - 4);

            // A date ending in "2099" shows the lifetime wording in all three expiry views; for
            // example, a value ending in 2099 becomes expiry_message filled with the lifetime
            // string instead of the date.
            if (date.equalsIgnoreCase("2099")) {
                mTxtExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
                mTxtProgramExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
                mTxtVoucherExpiry.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));

            } else {
                mTxtExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
                mTxtProgramExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
                mTxtVoucherExpiry.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));

            }
        } else {
            // With no expiry only the card's expiry line is hidden; mTxtExpire and
            // mTxtVoucherExpiry keep their layout text.
            mTxtProgramExpire.setVisibility(View.GONE);
        }

        String textColor = CommonUtil.SELECTEDPROGRAM.getProgramTextColor();
        if (!StringUtil.checkEmptyNullNone(textColor)) {
            // getRGBValues turns the colour string into a list whose first three entries feed
            // Color.rgb as red, green and blue, so the list needs at least three entries.
            ArrayList<Integer> rgbColor = ImageUtilities.getRGBValues(textColor);
            // These locals shadow the generated resource class R inside this block, so no R.id or
            // R.string lookup can be written here.
            int R = rgbColor.get(0);
            int G = rgbColor.get(1);
            int B = rgbColor.get(2);

            mTxtCardTitle.setTextColor(Color.rgb(R, G, B));
            mTxtCardTitleVoucher.setTextColor(Color.rgb(R, G, B));
            mTxtProgramCustomerName.setTextColor(Color.rgb(R, G, B));
            mTxtProgramExpire.setTextColor(Color.rgb(R, G, B));
        }

        mTxtProgramName.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());

        // Shows the stored points up to the first ";", so "250;1" displays "250", and a value
        // without ";" is shown whole. getPoints later overwrites this text when its reply
        // succeeds.
        mTxtPoints.setText(CommonUtil.SELECTEDPROGRAM.getProgramPoints().split(";")[0]);

        // The logo is loaded whenever its URL is present, but becomes visible only when the
        // display-logo flag, trimmed and compared without case, equals "1".
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL())) {
            Picasso.with(context).load(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);

            if (CommonUtil.SELECTEDPROGRAM.getDisplayLogoFlag().trim().equalsIgnoreCase("1")) {
                mImgSmallLogo.setVisibility(View.VISIBLE);
            }
        }
        // Both title views get the program title here; which one becomes visible is decided per
        // program type further down.
        if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            String title = CommonUtil.SELECTEDPROGRAM.getProgramTitle();
            mTxtCardTitle.setText(title);
            mTxtCardTitleVoucher.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());

        }
        // The voucher number is the first three characters of the program ID, a dash and the
        // serial number; for example, ID "12345" with serial "67" gives "No. 123-67", while IDs of
        // three characters or fewer are used whole.
        String no = CommonUtil.SELECTEDPROGRAM.getProgramID();
        if (no.length() > 3)
            no = no.substring(0, 3);

        mTxtVoucherNo.setText("No. "+no + "-" + CommonUtil.SELECTEDPROGRAM.getSerialNumber());

        // Type 3 is the redeemable voucher layout: both pairs of redemption buttons and the
        // refresh and zoom icons appear, the bottom card, customer name and expiry are hidden, and
        // both scan descriptions use the scan_redeem_voucher text.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {

            mButtonScanQrcode.setVisibility(View.VISIBLE);
            mButtonManualRedemption.setVisibility(View.VISIBLE);

            mButtonManualRedemptionZoomed.setVisibility(View.VISIBLE);
            mButtonbuttonScanQrCodeZoomed.setVisibility(View.VISIBLE);
            mbottomcardLayout.setVisibility(View.GONE);


            mImgRefresh.setVisibility(View.VISIBLE);
            mImgZoomIn.setVisibility(View.VISIBLE);

            mTxtSerialNo.setVisibility(View.VISIBLE);
            mTxtSerialNo.setText("No. " + CommonUtil.SELECTEDPROGRAM.getSerialNumber());
            mLabelDescScanReceipt.setText(getString(R.string.scan_redeem_voucher));
            mLabelDescScanReceiptZoomed.setText(getString(R.string.scan_redeem_voucher));

            mLayoutVoucherNo.setVisibility(View.VISIBLE);

            mTxtProgramCustomerName.setVisibility(View.GONE);
            mTxtProgramExpire.setVisibility(View.GONE);

            // For vouchers the voucher-style title replaces the card title, but only when the
            // display-title flag is "1"; otherwise both stay hidden from initializeLayout.
            if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
                mTxtCardTitleVoucher.setVisibility(View.VISIBLE);
                mTxtCardTitle.setVisibility(View.GONE);
            }

        } else {
            // Every type other than 3 hides all redemption controls and the refresh and zoom
            // icons, so these cards cannot start callConfirmation through mImgRefresh, and the
            // zoomed view is reached only through mImgZoomInCard.
            mButtonScanQrcode.setVisibility(View.GONE);
            mButtonManualRedemption.setVisibility(View.GONE);
            mButtonManualRedemptionZoomed.setVisibility(View.GONE);
            mButtonbuttonScanQrCodeZoomed.setVisibility(View.GONE);

            mbottomcardLayout.setVisibility(View.VISIBLE);

            mImgRefresh.setVisibility(View.GONE);
            mImgZoomIn.setVisibility(View.GONE);

            mTxtSerialNo.setVisibility(View.GONE);

            mTxtProgramCustomerName.setVisibility(View.VISIBLE);
            mTxtProgramExpire.setVisibility(View.VISIBLE);

            if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
                mTxtCardTitleVoucher.setVisibility(View.GONE);
                mTxtCardTitle.setVisibility(View.VISIBLE);
            }

            // Only type 1 replaces the scan descriptions with the scan_code text; other
            // non-voucher types keep the text from the layout.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 1 ) {
                mLabelDescScanReceipt.setText(getString(R.string.scan_code));
                mLabelDescScanReceiptZoomed.setText(getString(R.string.scan_code));
            }
            mLayoutVoucherNo.setVisibility(View.GONE);
        }

        // Runs last so that refreshData's section visibility overrides what the branches above
        // set, such as mLayoutVoucherNo.
        refreshData();

    }

    /**
     * Starts QrGenerationTask with the selected program; its onSuccess receives an Intent,
     * QRCodeEncoder extracts the contents, and CreateQRImageBitmap renders a square grey QR code
     * that is set on both image views. Nothing happens when no program is selected.
     */
    private void generateQRImage(){

        if(CommonUtil.SELECTEDPROGRAM != null) {
            new QrGenerationTask(new QrGenerationTask.Callback() {

                @Override
                public void onSuccess(Intent qrIntent) {
                    try{
                        // getActivity and getResources need the fragment to be attached; if the
                        // callback arrives after detachment, the resulting exception is caught and
                        // logged, and the images stay unchanged.
                        Bitmap bitmap = QRCodeEncoder.CreateQRImageBitmap(new QRCodeEncoder(getActivity(), qrIntent).getContents(), BarcodeFormat.QR_CODE, SHARE_BARCODE_DIMENSION, SHARE_BARCODE_DIMENSION, getResources().getColor(R.color.normal_grey));
                        // A null bitmap leaves both image views as they were, with no error shown.
                        if(bitmap != null) {
                            mImgQRImageSmall.setImageBitmap(bitmap);
                            mImgQRImage.setImageBitmap(bitmap);
                        }
                    }catch(Exception e){
                        Timber.e(e.getMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    Timber.e(message);
                }
            }).execute(CommonUtil.SELECTEDPROGRAM);
        }

    }

    /**
     * Opens a dialog with redemption code and remarks fields. On OK a non-empty code goes to
     * redeemVoucher together with the program ID, serial number and merchant ID, with code and
     * remarks trimmed; an empty code shows the sign-up error text instead.
     */
    private void clickRedeem() {
        LayoutInflater inflater= LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.dialog_redeem, null);
        TypefaceUtility.SetTypefaceOfView(mainView, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));
        final EditText redeemptionCodeText = (EditText)mainView.findViewById(R.id.txtRedeemptionCode);
        final EditText remarksText = (EditText)mainView.findViewById(R.id.txtRemarks);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(mainView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    String programID= CommonUtil.SELECTEDPROGRAM.getProgramID();
                    String serialNumber= CommonUtil.SELECTEDPROGRAM.getSerialNumber();
                    String redemptionCode=redeemptionCodeText .getText().toString();
                    String remarks=remarksText .getText().toString();
                    String merchantId= CommonUtil.SELECTEDPROGRAM.getMerchantID();

                    // The emptiness check uses the untrimmed field text.
                    if(!redeemptionCodeText.getText().toString().isEmpty()) {
                        redeemVoucher(programID, serialNumber, redemptionCode.trim(), remarks.trim(), merchantId );
                    } else {
                        showAlert(getString(R.string.signupin_errormessage));
                    }

                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();

        // The buttons must be looked up after show, because an AlertDialog only creates its views
        // when shown and findViewById would return null before that.
        alert.show();

        Button yesButton = (Button) alert.findViewById(android.R.id.button1);
        Button noButton = (Button) alert.findViewById(android.R.id.button2);

        yesButton.setTypeface(CommonUtil.FONTREGULAR);
        noButton.setTypeface(CommonUtil.FONTREGULAR);

    }

    /**
     * Sends the redemption together with the program's country index. The reply list holds a
     * status in its first entry and a message in its second; status "true" or "1", compared
     * without case, counts as success, and anything else shows the message in a plain alert. When
     * offline, only the no-connection alert appears.
     */
    private void redeemVoucher(String programID, String programSerialNumber, String redemptionCode,String remarks, String merchantId) {

        if(ConnectionUtil.isInternetConnected(getActivity()) ) {
            final String voucherCountryIndex= CommonUtil.SELECTEDPROGRAM.getCountryIndex();
            new RedeemVoucherAsyncTask(voucherCountryIndex, programID, programSerialNumber, redemptionCode,remarks, merchantId, new RedeemVoucherAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> redeemResults) {
                    if (redeemResults.get(0).equalsIgnoreCase("true") || redeemResults.get(0).equalsIgnoreCase("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(redeemResults.get(1))
                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

                        AlertDialog alert = builder.create();
                        alert.show();
                        // The purge starts only once the success dialog is dismissed, whether by
                        // OK or by back, so the card stays on screen until the user closes the
                        // message.
                        alert.setOnDismissListener(dialog -> deleteProgram());

                    } else
                        showAlert(redeemResults.get(1));
                }

                @Override
                public void  onError(String message) {
                    Timber.e("Dev3:" + message);
                    showAlert(message);
                }
            }).execute("https://loyalty.example/app/tabletapplication/RedeemVoucherThroughCMACmd");

        }
        else {
            showAlert(getString(R.string.no_internet_connection));
        }
    }

    /**
     * Purges the program on the server. The country index must parse as an int, or parseInt
     * throws. Only a reply of "true", compared without case, removes the local row through
     * CommonUtil.Database_DeleteProgram and notifies the host; other replies and errors are only
     * logged, and when offline nothing happens.
     */
    private void deleteProgram(){
        if (ConnectionUtil.isInternetConnected(getActivity())) {

            int countryIndex= Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            String programID= CommonUtil.SELECTEDPROGRAM.getProgramID();
            String memberID;
            // Vouchers (type 3) identify the member by their serial number; every other type uses
            // the member ID.
            if( CommonUtil.SELECTEDPROGRAM.getProgramType() != 3)
                memberID= CommonUtil.SELECTEDPROGRAM.getMemberID();
            else
                memberID= CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            String expiryDate=  CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();
            // The value 3 is sent as the deleted flag on every purge from this screen.
            int deletedFlag=3;
            new DeleteProgramAsyncTask(countryIndex, programID, memberID, expiryDate, deletedFlag, new DeleteProgramAsyncTask.Callback() {
                @Override
                public void onSuccess(String message) {
                    if (message.equalsIgnoreCase("true")) {
                        CommonUtil.Database_DeleteProgram(CommonUtil.SELECTEDPROGRAM.getProgramType(), CommonUtil.SELECTEDPROGRAM.getProgramID(),CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                        if (qrCodeListener != null) {
                            qrCodeListener.onSuccessDeleteProgram();
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    Timber.e(message);
                }
            }).execute("https://loyalty.example/app/newapi/CMAPurgeProgramCmd");
        }
    }

    /**
     * NotificationManager.process fetches pending push messages and calls onSuccess with a type
     * and a message. Type "mpt" opens the transaction screen, a fixed set of informational types
     * shows a thank-you alert, and vvr, walletsync, walletsyncnew, force_update and forcelogout
     * show an alert whose dismissal triggers an action. Any other type is only logged.
     */
    private void callPNS(){
        new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {

                Timber.d("type: %s, message: %s", type, message);

                if (type.equals("mpt")) {

                    // Fields are separated by a double comma, so "a,,b" splits into "a" and "b",
                    // while a single comma stays inside its field. This branch reads fields 0 to
                    // 12, so it needs 13 fields. Fields 2, 3 and 9 must parse as doubles and
                    // field 7 as an int; otherwise the message is only logged.
                    List<String> tokens = Splitter.on(",,").splitToList(message);

                    // Messages with 13 or more fields go on; shorter ones are dropped with nothing
                    // logged, and any extra fields are ignored.
                    if (tokens != null && tokens.size()>12) {
                        try {
                        String countryIndex = tokens.get(0);
                        String programID = tokens.get(1);
                        Double rewardPoints = Double.parseDouble(tokens.get(2));
                        String memberID = tokens.get(2);
                        Timber.d("rewardPoints_ kk"+rewardPoints);
                        Double balance = Double.parseDouble(tokens.get(3));
                        String marchantID = tokens.get(4);
                        String programName = tokens.get(5);
                        String pointsExpiryDate = tokens.get(6);

                        int programType = Integer.parseInt(tokens.get(7));
                        String memberPointLabel = tokens.get(8);

                        Double  memberMultiplevalue;
                        memberMultiplevalue = Double.parseDouble(tokens.get(9));
                        String memberPackageSrNo = tokens.get(10);
                        String remarks = tokens.get(11);
                        String memberFirstLastFlagName = tokens.get(12);
                        gotoMemberTransaction(countryIndex, programID, memberID, balance, marchantID, programName, pointsExpiryDate, programType, memberPointLabel, memberMultiplevalue, memberPackageSrNo,remarks, memberFirstLastFlagName);
                        } catch (NumberFormatException e) {
                            Timber.e(e.getMessage());
                        }
                    }
                }
                else
                if( type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") || type.equals("gv") || type.equals("rgv")
                || type.equals("rgvstripes")||type.equals("bundle_paid_programs") || type.equals("bundlevoucher") || type.equals("sct")
                || type.equals("package")|| type.equals("punch") || type.equals("program_date_update")|| type.equals("cashredemption"))
                {
                    // These types only show their message text; nothing runs when the alert
                    // closes.
                    showAlert(message);
                }
                else if ( type.equals("vvr")|| type.equals("walletsync")|| type.equals("walletsyncnew")|| type.equals("force_update") || type.equals("forcelogout"))
                    showAlertWithDismiss(type,message);

            }

            @Override
            public void onError(String message) {
                Timber.e(message);
            }
        }).process();
    }

    /**
     * Public so that the broadcast receiver and applyContentData share one reload path. The
     * spinner stays visible until a fetch callback, or the offline check, hides it.
     */
    public void refreshData() {
        Timber.d("refresh data called");
        progressBar.setVisibility(View.VISIBLE);

        // Type 3 skips any fetch and shows only the voucher number. Other types choose by
        // category: 5 fetches the stored-card balance; 6, 7, 10, 11, 12, 15 and 16 fetch points or
        // visits; 4 and any other category hide all sections and stop the spinner.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
            int programCategory = CommonUtil.SELECTEDPROGRAM.getProgramCategory();
            Timber.d("program cat: %d", programCategory);
            if ( programCategory == 5) {
                // Sections are hidden before each fetch, so a stale figure disappears until the
                // callback reveals the matching section.
                hideViews();
                getBalance();
            }
            else if ( programCategory == 6 || programCategory == 7 || programCategory == 10 || programCategory == 15 || programCategory == 16) {
                hideViews();

                getPoints();
            }else if (programCategory == 11 || programCategory == 12 ) {
                hideViews();
                getPoints();
            }else if (programCategory == 4) {
                hideViews();
                progressBar.setVisibility(View.GONE);
            }
            else{
                hideViews();
                progressBar.setVisibility(View.GONE);
            }
        }
        else {
            progressBar.setVisibility(View.GONE);
            mLayoutBalance.setVisibility(View.GONE);
            mLayoutPoints.setVisibility(View.GONE);
            mLayoutVoucherNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the balance, points and voucher-number sections plus the points-expiry label;
     * getPoints and getBalance each reveal only their own section when they answer.
     */
    private void hideViews() {
        mLayoutBalance.setVisibility(View.GONE);
        mLayoutPoints.setVisibility(View.GONE);
        mLayoutVoucherNo.setVisibility(View.GONE);
        mLabelPointsExpiry.setVisibility(View.GONE);
    }
    private void showShortToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads a reply list from MemberCardPointsVisitsAsyncTask: entry 0 is the status, entry 1
     * feeds the cashback text, entry 2 holds "points;code", entry 3 the visit count, and entry 7
     * is "1" when the expiry label should show. Offline, it stops the spinner and shows a toast
     * instead of fetching.
     */
    private void getPoints() {
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            showShortToast(getString(R.string.no_internet_connection));
        } else {
            new MemberCardPointsVisitsAsyncTask(
                    CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(),
                    CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(),
                    new MemberCardPointsVisitsAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> results) {
                            // The points section and the spinner change even when the reply is not
                            // successful, so a failed reply shows the section with its previous
                            // text.
                            mLayoutPoints.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            if (results.size() > 0 && results.get(0).equalsIgnoreCase("true")) {
                                // Skips every getString and view update if the fragment has been
                                // detached by the time the reply arrives.
                                if (getActivity() != null) {

                                	// Categories 11 and 12 show a visit count; every other
                                	// category reaches the points parsing.
                                	if(CommonUtil.SELECTEDPROGRAM.getProgramCategory() != 11 && CommonUtil.SELECTEDPROGRAM.getProgramCategory() != 12 ) {
                                    String[] pointsStr = results.get(2).split(";");

                                    // With fewer than two ";" parts the points text is left as it
                                    // was.
                                    if (pointsStr.length >=2) {
                                        Timber.d("points: 0 -> %s, 1 -> %s", pointsStr[0], pointsStr[1]);
                                         // Code 15 or 16 shows the bare number without the points
                                         // label; for example, "120;15" displays "120".
                                         if (pointsStr [1].equalsIgnoreCase(String.valueOf(15)) || pointsStr [1].equalsIgnoreCase(String.valueOf(16))  ) {
                                			 mTxtPoints.setText(pointsStr[0]);
                                			 mLabelPoints.setVisibility(View.GONE);

                                        	}
                                        else if (pointsStr [1].equalsIgnoreCase("1")) {
                                            // Code "1" renders cashback_bal from entry 1 and the
                                            // number, so "250;1" puts "250" into that string.
                                            mTxtPoints.setText(getString(R.string.cashback_bal, results.get(1),pointsStr[0]));
                                            mLabelPoints.setVisibility(View.GONE);
                                        } else {
                                            mTxtPoints.setText(pointsStr[0]);
                                            mLabelPoints.setVisibility(View.VISIBLE);
                                        }
                                    }
                                	}else {
                                        // Visits come from entry 3 and display as, for example, "4
                                        // Visits", with the points label hidden.
                                        String visits = results.get(3);
                                        Timber.d("no of visits: %s", visits);
                                        mLayoutPoints.setVisibility(View.VISIBLE);
                                        mTxtPoints.setText(String.format("%s Visits", visits));
                                        mLabelPoints.setVisibility(View.GONE);
                                    }

                                    // Stores the raw third result, such as "250;1", back into the
                                    // selected program. applyContentData later shows the part
                                    // before ";" in the points view.
                                    CommonUtil.SELECTEDPROGRAM.setProgramPoints(results.get(2));

                                    // Needs a reply of at least eight entries; only "1" shows the
                                    // points-expiry label, and any other value hides it.
                                    if (results.get(7).equals("1"))
                                        mLabelPointsExpiry.setVisibility(View.VISIBLE);
                                    else
                                        mLabelPointsExpiry.setVisibility(View.GONE);
                                }

                            }
                        }

                        @Override
                        public void onError(String message) {
                            Timber.e("Dev:" + message);
                            progressBar.setVisibility(View.GONE);
                        }
                    }).execute("https://loyalty.example/app/newapi/MemberCardPointsVisitsCmdVersion5");
        }
    }

    /**
     * Bound in initializeLayout like the other views; only getBalance writes to it.
     */
    private TextView mTxtBalance;
    /**
     * Fetches a stored-card reply whose entry 0 is the status, entry 2 the balance and entry 3 the
     * points. Offline, it stops the spinner and shows a toast.
     */
    private void getBalance () {
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            showShortToast(getString(R.string.no_internet_connection));
        } else {
            new StoredCardBalanceAsyncTask(
                    CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(),
                    CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(),

                    new StoredCardBalanceAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> results) {
                            mLayoutBalance.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // Also requires the fragment to be attached, because getString would
                            // fail otherwise; a failed reply leaves the section visible with its
                            // old values.
                            if (results.size() > 0 && results.get(0).equalsIgnoreCase("true") && getActivity() != null) {

                                mTxtBalance.setText(getString(R.string.balance, results.get(2)));

                                // A serial number of "0" hides the serial line; any other value is
                                // shown as, for example, "No. 42".
                                if (!CommonUtil.SELECTEDPROGRAM.getSerialNumber().equalsIgnoreCase("0")) {
                                    tvSerialNo.setText(String.format("No. %s", CommonUtil.SELECTEDPROGRAM.getSerialNumber()));
                                    tvSerialNo.setVisibility(View.VISIBLE);
                                }else {
                                    tvSerialNo.setVisibility(View.GONE);
                                }

                                String points = results.get(3);
                                tvPoint.setText(getString(R.string.points, points));

                            }
                        }

                        @Override
                        public void onError(String message) {
                            Timber.e("Dev1:" + message);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute("https://loyalty.example/app/newapi/StoreCardBalancePointsCmd");
        }
    }

    /**
     * Replaces a null point label with "0" and a null multiplier with -1.0 before calling
     * doubleValue, which would throw on null, and then starts MemberTransactionActivity with the
     * values in the order given.
     */
    private void gotoMemberTransaction(String countryIndex, String programID, String memberID, Double rewardPoints, String programId,
                                       String programName, String pointsExpiryDate, int programType,
                                       String memberPointLabel, Double memberMultiplevalue,
                                       String voucherSrNo, String remarks, String memberFirstLastFlagName) {
        if(memberPointLabel == null)
            memberPointLabel = "0";
        if(memberMultiplevalue == null)
            memberMultiplevalue = -1.0d;
        startActivity(MemberTransactionActivity.start(getActivity(), countryIndex, programID, memberID, rewardPoints, programId, programName, pointsExpiryDate, programType, memberPointLabel, memberMultiplevalue.doubleValue(), voucherSrNo,remarks, memberFirstLastFlagName));
    }

    /**
     * NEW_TASK together with CLEAR_TASK leaves AutoSyncActivity as the only activity, so back
     * cannot return to this screen.
     */
    private void gotoSync() {
        Intent intent = new Intent(getActivity(), AutoSyncActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens the app's store listing with ACTION_VIEW; if no app can handle it, the failure is only
     * logged.
     */
    private void gotoPlayStore(){
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meldelix.singapore"));
            startActivity(i);


        }catch(ActivityNotFoundException ex){
            Timber.e(ex.getMessage());
        }
    }

    /**
     * Runs only when NetworkChecker reports a connection. A reply of "1" logs out of the social
     * login when it was used, resets the consumer fields in CommonUtil, writes the reset values to
     * shared preferences and restarts MainActivity in a fresh task. Any other reply, an error or
     * being offline leaves the user signed in, and no message is shown.
     */
    private void signOut() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> logoutResults) {
                    if (logoutResults.get(0).equals("1")) {
                        if (CommonUtil.LOGINBYFACEBOOK)
                            LoginManager.getInstance().logOut();
                        CommonUtil.LOGINBYFACEBOOK = false;
                        CommonUtil.CONSUMER_ID = 0;
                        CommonUtil.CONSUMER_Email = "";
                        CommonUtil.CONSUMER_Password = "";
                        CommonUtil.CONSUMER_Name = "";
                        CommonUtil.CONSUMER_Gender = "";
                        CommonUtil.CONSUMER_MobileNo = "";
                        CommonUtil.CONSUMER_MobileVerifiedFlag = 0;
                        CommonUtil.CONSUMER_ProfPicURL = "";
                        CommonUtil.WALLETPROGRAMAVAILABILITY = 0;
                        CommonUtil.DEVICE_TOKEN_ID = 0;
                        CommonUtil.DEVICE_TOKEN = "";
                        CommonUtil.inboxCount=0;

                        SharedPreferences sharedPreferences = context.getSharedPreferences("MeldelixSharedPreferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putBoolean("LoginStatus", false);
                        prefEditor.putBoolean("LOGINBYFACEBOOK", false);
                        prefEditor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
                        // The stored password is removed outright, unlike the other fields, which
                        // are overwritten with their empty or zero values.
                        prefEditor.remove("CONSUMER_Password");
                        prefEditor.putString("CONSUMER_Name", CommonUtil.CONSUMER_Name);
                        prefEditor.putString("CONSUMER_Gender", CommonUtil.CONSUMER_Gender);
                        prefEditor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                        prefEditor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                        prefEditor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
                        prefEditor.putInt("DEVICE_TOKEN_ID", CommonUtil.DEVICE_TOKEN_ID);
                        prefEditor.putString("DEVICE_TOKEN", CommonUtil.DEVICE_TOKEN);
                        prefEditor.apply();

                        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK,
                        // since that context is not an activity; CLEAR_TASK removes the signed-in
                        // screens.
                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.getApplicationContext().startActivity(intent);
                    }
                }

                @Override
                public void onError(String message) {
                    Timber.e(message);
                }
            }).execute("https://loyalty.example/app/newapi/ConsumerLogoutCmd");
        }
    }

    /**
     * Does nothing once the fragment is detached, because getActivity then returns null; every
     * message shown here carries the thank-you title.
     */
    private void showAlert(String description) {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.text_thankyou).setMessage(description).setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
            }).create().show();
        }
    }

    /**
     * Builds an alert whose dismiss listener runs the follow-up action for the push type, so OK,
     * back and any other dismissal all trigger it. vvr finishes the activity, both wallet sync
     * types open AutoSyncActivity, force_update opens the store page and forcelogout runs signOut.
     */
    private void showAlertWithDismiss(String type, String description) {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(description)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    });

            // Each type string maps to an action number first; a type outside the five listed
            // keeps -1 and matches no case below, so dismissing does nothing more.
            alertDialog.setOnDismissListener(dialog -> {
                int action = -1;
                switch (type) {
                    case "vvr":
                        action = 0;
                        break;
                    case "walletsync":
                        action = 1;
                        break;
                    case "walletsyncnew":
                        action = 2;
                        break;
                    case "force_update":
                        action = 3;
                        break;
                    case "forcelogout":
                        action = 4;
                        break;
                }

                switch (action) {
                    case 0:
                        getActivity().finish();
                        break;
                    case 1:
                    case 2:
                        gotoSync();
                        break;
                    case 3:
                        gotoPlayStore();
                        break;
                    case 4:
                        signOut();
                        break;
                }
            });
            alertDialog.create().show();
        }
    }

    private void callConfirmation(){
        // While CommonUtil.DELAY_PNS_TIMER is true, only a wait notice appears and no push request
        // is made.
        if(CommonUtil.DELAY_PNS_TIMER) {
            showAlertForWaitPns(getString(R.string.wait_msg));
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.expediate_pns)
                    .setPositiveButton(R.string.proceed, (dialog, which) -> {
                        dialog.dismiss();
                        showAlertForDelayPns(getString(R.string.sent_req));
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });

            AlertDialog alert = builder.create();
            alert.show();
            // The message and button views exist only after show, so they are looked up after it
            // to apply the regular font.
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            Button yesButton = (Button) alert.findViewById(android.R.id.button1);
            Button noButton = (Button) alert.findViewById(android.R.id.button2);

            messageText.setTypeface(CommonUtil.FONTREGULAR);
            yesButton.setTypeface(CommonUtil.FONTREGULAR);
            noButton.setTypeface(CommonUtil.FONTREGULAR);
        }
    }

    /**
     * Shows the "request sent" notice; OK calls callPNS only if DELAY_PNS_TIMER is still false at
     * that moment.
     */
    private void showAlertForDelayPns(String message) {
        AlertDialog alert;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if ( !CommonUtil.DELAY_PNS_TIMER ) {
                        callPNS();
                    }
                });

        alert = builder.create();

        alert.show();
        // Touching outside cancels the dialog without going through the OK handler, so no push
        // request is made in that case.
        alert.setCanceledOnTouchOutside(true);
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        Button yesButton = (Button) alert.findViewById(android.R.id.button1);

        messageText.setTypeface(CommonUtil.FONTREGULAR);
        yesButton.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * A purely informational notice; closing it starts no request.
     */
    private void showAlertForWaitPns(String message) {

        AlertDialog alert;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.text_okgotit, (dialog, which) -> {
                    dialog.dismiss();
                });


        alert = builder.create();

        alert.show();
        alert.setCanceledOnTouchOutside(true);
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        Button yesButton = (Button) alert.findViewById(android.R.id.button1);

        messageText.setTypeface(CommonUtil.FONTREGULAR);
        yesButton.setTypeface(CommonUtil.FONTREGULAR);

    }

    private void checkCameraPermission() {
        // Check if the Camera permission has been granted
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            gotoScan();
        } else {

            // Permission is missing and must be requested.
            requestCameraPermission();
        }
    }

    /**
     * Uses the fragment's own requestPermissions rather than ActivityCompat's, so the reply comes
     * back to this fragment's onRequestPermissionsResult with REQUEST_CAMERA_PERMISSION.
     */
    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(mLayoutContent, R.string.add_camera_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.text_ok, view -> {
                        // The indefinite Snackbar stays until OK is pressed, and only that press
                        // issues the permission request.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    })
                    .show();
        } else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Clears the static WalletContentDetailsActivity.inBackground flag on every permission
        // reply, before the request code is checked.
        WalletContentDetailsActivity.inBackground = false;
        // A grant opens the scanner. A denial that still allows a rationale shows the indefinite
        // request Snackbar again, and a permanent denial shows a long notice that the camera is
        // needed.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoScan();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {

            Snackbar.make(mLayoutContent, R.string.add_camera_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.text_ok, view -> requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION))
                    .show();

        } else {

            // Permission request was denied and the user has selected the option not to be asked again.
            Snackbar.make(mLayoutContent, getString(R.string.add_camera_needed), Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    private void gotoScan() {
        // The result comes back to onActivityResult under REQUEST_QR_CODE; only RESULT_OK there
        // notifies the host.
        startActivityForResult(new Intent(getActivity(), VoucherRedeemScannerActivity.class), REQUEST_QR_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner has redeemed and purged the voucher by then.
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK && qrCodeListener != null) {
            qrCodeListener.onSuccessDeleteProgram();
        }
    }

    private void gotoRedeem(final String voucherNumber) {
        redeemVoucher(CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getSerialNumber(), "", "", CommonUtil.SELECTEDPROGRAM.getMerchantID());
    }

    /**
     * Implemented by the host activity; called after the server purge in deleteProgram succeeds or
     * after the scanner returns RESULT_OK.
     */
    public interface QrCodeListener {
        void onSuccessDeleteProgram();
    }

}

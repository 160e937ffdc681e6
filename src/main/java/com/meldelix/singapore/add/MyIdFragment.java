/*
 * Shows the signed-in member's profile with a QR code built from the consumer and device-token
 * ids, and lets the member replace the profile photo or ask for pending notifications.
 * initializeLayout binds the views and fills them from static CommonUtil fields. generateQRImage
 * then runs GenerateQrTask, which builds the payload in checkNewCRC and
 * appendQRImagewithOtherDetails and encodes it off the main thread; each payload segment ends in a
 * CRC from checkData. A new photo goes from showBottomDialog through the permission check to the
 * camera or gallery, then through the crop screen back to onActivityResult and on to
 * uploadImageTask; fileUri and uploadMode carry that flow across screens and are saved with the
 * instance state. callConfirmation and callPNS fetch notifications and route each by type to a
 * dialog, an inbox refresh, a transaction screen, a resync, a store page or sign-out.
 */
package com.meldelix.singapore.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.common.base.Splitter;
import com.google.zxing.BarcodeFormat;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.account.ProfileActivity;
import com.meldelix.singapore.maintools.QRCodeEncoder;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;
import com.meldelix.singapore.utilities.task.UpdateProfilePictureAsyncTask;
import com.meldelix.singapore.wallettab.MemberTransactionActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MyIdFragment extends Fragment {

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and storage results
     * apart; Crop.REQUEST_CROP marks the crop result.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_STORAGE = 2;
    /**
     * Request code for the joint CAMERA and WRITE_EXTERNAL_STORAGE permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 3000;
    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Side, in pixels, of the square bitmap GenerateQrTask encodes; the same bitmap feeds both the
     * small and the zoomed QR views.
     */
    private static final int SHARE_BARCODE_DIMENSION = 500;

    /**
     * Inflated in onCreateView; initializeLayout looks up every view in it, so it must be set
     * first.
     */
    private View rootView;
    /**
     * Taken from the inflated view and kept for starting activities and reading preferences,
     * including inside the sign-out callback.
     */
    private Context context;

    /**
     * Normal profile view; mLayoutContentZoomed is the enlarged QR view. initializeLayout hides
     * the zoomed one and the zoom buttons swap the two.
     */
    private LinearLayout mLayoutContent;
    private RoundedImageView mImgProfilePicture;
    private LinearLayout mButtonEditProfile;
    private TextView mTxtName;
    private TextView mTxtEmail;
    private TextView mTxtPhone;
    private ImageView mImgPhoneVerified;
    private TextView mLabelDescScanReceipt;
    /**
     * Small and zoomed QR images receive the same bitmap; the lock icons over them are shown while
     * there is no network.
     */
    private ImageView mImgQRImageSmall;
    private ImageView mImgQRLockSmall;
    private ImageView mImgZoomIn;
    private ImageView mImgRefresh;
    private ImageView mImgQRImage;
    private ImageView mImgQRLock;
    private ImageView mImgZoomOut;
    private ImageView mImgRefreshZoomed;
    private RelativeLayout mRelativeLaysmallQrcode;
    private LinearLayout mLayoutContentZoomed;


    /**
     * Where the camera writes the new photo (set in profPicTakePhoto), later replaced by the
     * cropped result (set in handleSelectedImage); it survives fragment re-creation through the
     * saved state.
     */
    private Uri fileUri;
    private int uploadMode; // 1 = capture, 2 = upload from gallery
    /**
     * Static, so shared by every instance; holds the name of the last image file named by
     * getOutputMediaFile or returned by the crop.
     */
    public static String filename="";

    public MyIdFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment with no arguments; all displayed data comes from CommonUtil, not from a
     * Bundle.
     */
    public static MyIdFragment newInstance() {
        return new MyIdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_id, container, false);
        context = rootView.getContext();
        // A fragment made again while the camera app was open gets back where the photo goes.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            uploadMode = savedInstanceState.getInt("uploadMode");
        }
        // Must run after rootView is set, because it finds every view in it and then fills in the
        // QR code and profile data.
        initializeLayout();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the reads in onCreateView under the same keys; renaming one key without the
        // other loses the camera target after re-creation.
        outState.putParcelable("fileUri", fileUri);
        outState.putInt("uploadMode", uploadMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each time it is set causes one refresh;
        // uploadImageTask sets it after a new photo is accepted.
        if(CommonUtil.REFRESH_MYID) {
            CommonUtil.REFRESH_MYID = false;
            applyContentData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, photo or not, so the QR code is rebuilt and the lock icons
        // rechecked each time another screen returns here.
        generateQRImage();
        if(requestCode == REQUEST_CAMERA){
            if (resultCode == Activity.RESULT_OK) {
                // The camera returns no Uri in data because EXTRA_OUTPUT was set, so the crop
                // starts from fileUri, which onCreateView restores if the fragment was re-created
                // meanwhile.
                beginCrop(fileUri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled the image capture
                Toast.makeText(getActivity(), getResources().getString(R.string.cancelled_capture_img), Toast.LENGTH_SHORT).show();
            } else {
                // Image capture failed, advise user
                Toast.makeText(getActivity(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == SELECT_FILE){
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick returns the chosen image's content Uri in data.
                beginCrop(data.getData());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled the choose image
                Toast.makeText(getActivity(), getResources().getString(R.string.cancelled_selected_img), Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == REQUEST_STORAGE){ // This code never being run
            if (resultCode == Activity.RESULT_OK) {
                beginCrop(fileUri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled the upload image
                Toast.makeText(getActivity(), getResources().getString(R.string.cancelled_selected_img), Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == Crop.REQUEST_CROP){
            if(resultCode == Activity.RESULT_OK){
                // A cancelled crop is ignored without a message; only RESULT_OK goes on to the
                // upload.
                handleSelectedImage(data);
            }
        }
    }

    /**
     * The main CRC covers six bytes: the low two bytes of the consumer id high byte first, then 0
     * and 2, then the low two bytes of the device token id. Hex fields are lowercase and unpadded
     * while the letters are uppercase. Example: consumer id 300 (0x012C) and token id 5 give the
     * bytes 01 2C 00 02 00 05 and text after the prefix of 12cQ2X5K, followed by the four CRC
     * digits and the second segment.
     */
    private String checkNewCRC() {
        // Precedence makes this (id >> 8) & 0xFF. Bits above the low 16 never reach the CRC but do
        // appear in the hex text, e.g. id 70000 (0x11170) gives the bytes 11 70 but the text
        // 11170.
        int n = CommonUtil.CONSUMER_ID >> 8 & 0xFF;
        int n2 = CommonUtil.CONSUMER_ID & 0xFF;
        int n3 = CommonUtil.DEVICE_TOKEN_ID>> 8 & 0xFF;
        int n4 = CommonUtil.DEVICE_TOKEN_ID & 0xFF;
        byte[] byArray = new byte[]{(byte)n, (byte)n2, 0, 2, (byte)n3, (byte)n4};
        String getnewCrc = checkData(byArray);
        String getConsumerId = converttoHex(CommonUtil.CONSUMER_ID);
        String getWalletID = converttoHex(2);
        String getAMT = converttoHex(CommonUtil.DEVICE_TOKEN_ID);

        char getConsStatus = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char getCurrency = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char getMobileNo = CommonUtil.getRandomNumberBetweenAndToCharacter();

        // "Poket" + consumer id (hex) + "Q" + wallet id + "X" + device token id (hex)
        // + "K" + 4-digit CRC, followed by the extra details segment

        StringBuilder result = new StringBuilder();
        // Only the K field has a fixed width, four digits from checkLengthForChecksum; the other
        // hex fields vary in length with their values.
        result .append("Poket").append(getConsumerId)
                .append("q".toUpperCase()).append(getWalletID)
                .append("x".toUpperCase()).append(getAMT)
                .append("k".toUpperCase()).append(checkLengthForChecksum(getnewCrc))
                .append(appendQRImagewithOtherDetails());


        return result.toString();
    }

    /**
     * Builds the trailing segment from constant values: T, R and V each carry hex 1, with V padded
     * to even length as 01, then Y and a four-digit CRC over the low two consumer-id bytes
     * followed by 00 01 00 01 00 01. With consumer id 300 the segment is T1R1V01Y plus the CRC of
     * 01 2C 00 01 00 01 00 01.
     */
    private String appendQRImagewithOtherDetails() {
        int n = CommonUtil.CONSUMER_ID >> 8 & 0xFF;
        int n2 = CommonUtil.CONSUMER_ID & 0xFF;
        byte[] byArray = new byte[]{(byte)n, (byte)n2, 0, 1, 0, 1, 0, 1};

        String getnewCrc = checkData(byArray);

        String getPackageID = converttoHex(1);
        String getType = converttoHex(1);
        String getFinalAmt = CheckLengthIsEven(converttoHex(1));

        char randomChar1 = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char randomChar2 = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char randomChar3 = CommonUtil.getRandomNumberBetweenAndToCharacter();

        StringBuilder result = new StringBuilder();
        result .append("t".toUpperCase()).append(getPackageID)
                .append("r".toUpperCase()).append(getType)
                .append("v".toUpperCase()).append(getFinalAmt)
                .append("y".toUpperCase()).append(checkLengthForChecksum(getnewCrc));
        return result.toString();
    }


    /**
     * Left-pads a hex CRC with zeros to four characters, e.g. a1f becomes 0a1f and 7 becomes 0007.
     * checkData masks its value to 16 bits, so its output never exceeds four digits; the default
     * case passes any longer text through unchanged.
     */
    private String checkLengthForChecksum(String getnewCrc) {
        StringBuilder str = new StringBuilder();
        switch (getnewCrc.length()) {
            case 4:
                str.append(getnewCrc);
                break;
            case 3:
                str.append("0").append(getnewCrc);
                break;
            case 2:
                str.append("00").append(getnewCrc);
                break;
            case 1:
                str.append("000").append(getnewCrc);
                break;
            case 0:
                str.append("0000").append(getnewCrc);
                break;
            default:
                str.append(getnewCrc);
                break;
        }
        String resultnewCrc = String.valueOf(str);
        return resultnewCrc;
    }

    /**
     * Prepends one zero when the text has an odd length, so 1 becomes 01 and abc becomes 0abc,
     * while 12 stays 12.
     */
    private String CheckLengthIsEven(String getFinalAmtVal) {
        StringBuilder str = new StringBuilder();
        str.append(getFinalAmtVal);
        int lengthFinalAmt = getFinalAmtVal.length();
        // check if Value is odd number or not
        if (!CheckEvenNumberOrNot(lengthFinalAmt)){
            str = new StringBuilder();
            str.append("0").append(getFinalAmtVal);
        }
        String finalAmountval = String.valueOf(str);
        return finalAmountval;
    }


    /**
     * Gives lowercase, unpadded hex, e.g. 300 gives 12c; a negative int gives its 32-bit two's
     * complement as eight digits.
     */
    private static String converttoHex(int DecimalNumber){
        String HexaDecimalNumber = Integer.toHexString(DecimalNumber);
        return HexaDecimalNumber;
    }

    private boolean CheckEvenNumberOrNot(int num){
        if (num % 2 == 0)
            return true;
        else
            return false;
    }


    /**
     * Bitwise CRC-16 with polynomial 0x1021 and start value 0xFFFF, reading each byte from its
     * most significant bit, with no final XOR. Each step compares the data bit with bit 15 of the
     * running value, shifts left, and XORs in the polynomial when the two differ.
     */
    private String checkData(byte[] data) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;

        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // The shift pushes bits above bit 15, but they never feed back, since only bit 15
                // is tested; the mask after the loop removes them.
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        crc &= 0xffff;
        // Returns lowercase hex with no leading zeros, e.g. 0x0a1f comes back as a1f, which is why
        // callers pad it with checkLengthForChecksum.
        return Integer.toHexString(crc);
    }

    private void initializeLayout() {
        mLayoutContent = (LinearLayout) rootView.findViewById(R.id.layoutContent);
        // Tapping the content area only re-checks the network and shows or hides the lock icons;
        // it does not regenerate the QR code.
        mLayoutContent.setOnClickListener(view -> {
            if(!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                mImgQRLock.setVisibility(View.VISIBLE);
                mImgQRLockSmall.setVisibility(View.VISIBLE);
            } else {
                mImgQRLock.setVisibility(View.GONE);
                mImgQRLockSmall.setVisibility(View.GONE);
            }
        });

        mImgProfilePicture = (RoundedImageView) rootView.findViewById(R.id.imgProfilePicture);
        mButtonEditProfile = (LinearLayout) rootView.findViewById(R.id.buttonEditProfile);
        mTxtName = (TextView) rootView.findViewById(R.id.txtName);
        mTxtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        mTxtPhone = (TextView) rootView.findViewById(R.id.txtPhone);
        mImgPhoneVerified = (ImageView) rootView.findViewById(R.id.imgPhoneVerified);
        mLabelDescScanReceipt = (TextView) rootView.findViewById(R.id.labelDescScanReceipt);

        mImgQRImageSmall = (ImageView) rootView.findViewById(R.id.imgQRImageSmall);
        mImgQRLockSmall = (ImageView) rootView.findViewById(R.id.imgQRLockSmall);
        mImgZoomIn = (ImageView) rootView.findViewById(R.id.imgZoomIn);
        mImgRefresh = (ImageView) rootView.findViewById(R.id.imgRefresh);
        mRelativeLaysmallQrcode = (RelativeLayout)rootView. findViewById(R.id.small_qrcode_rl);

        mLayoutContentZoomed = (LinearLayout) rootView.findViewById(R.id.layoutContentZoomed);
        mImgZoomOut = (ImageView) rootView.findViewById(R.id.imgZoomOut);
        mImgRefreshZoomed = (ImageView) rootView.findViewById(R.id.imgRefreshZoomed);
        mImgQRImage = (ImageView) rootView.findViewById(R.id.imgQRImage);
        mImgQRLock = (ImageView) rootView.findViewById(R.id.imgQRLock);
        mLayoutContentZoomed.setVisibility(View.GONE);

        // These fonts are loaded from assets for this view tree only; the dialogs later use
        // CommonUtil.FONTREGULAR instead.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(mLayoutContent, font);
        TypefaceUtility.SetTypefaceOfView(mLayoutContentZoomed, font);
        Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT);
        TypefaceUtility.SetTypefaceOfView(mTxtName, fontBold);

        // Above the CommonUtil.SCREEN_SIZE threshold of 5.7, the small QR image, its container and
        // the refresh and zoom icons take the larger dimension resources; otherwise the layout's
        // own sizes apply.
        if(CommonUtil.SCREEN_SIZE > 5.7) {
            mImgQRImageSmall.getLayoutParams().height = (int)getResources().getDimension(R.dimen.myid_qrcode_border_big);
            mImgQRImageSmall.getLayoutParams().width = (int)getResources().getDimension(R.dimen.myid_qrcode_border_big);
            mImgRefresh.getLayoutParams().height = (int)getResources().getDimension(R.dimen.button_icon_size_big);
            mImgRefresh.getLayoutParams().width = (int)getResources().getDimension(R.dimen.button_icon_size_big);
            mImgZoomIn.getLayoutParams().height = (int)getResources().getDimension(R.dimen.button_iconmedium_size_big);
            mImgZoomIn.getLayoutParams().width = (int)getResources().getDimension(R.dimen.button_iconmedium_size_big);
            mRelativeLaysmallQrcode.getLayoutParams().height=(int)getResources().getDimension(R.dimen.myid_qrcode_lay_big);
            mRelativeLaysmallQrcode.getLayoutParams().width=(int)getResources().getDimension(R.dimen.myid_qrcode_lay_big);
        }
        // Both touch the views found above, so they must stay after the lookups.
        generateQRImage();
        applyContentData();

        mImgZoomIn.setOnClickListener(view -> {
            mLayoutContent.setVisibility(View.GONE);
            mLayoutContentZoomed.setVisibility(View.VISIBLE);
        });
        // The normal and zoomed refresh buttons share one confirmation, which fetches
        // notifications rather than rebuilding the QR code.
        mImgRefresh.setOnClickListener(view -> { callConfirmation(); });
        mImgZoomOut.setOnClickListener(view -> {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutContentZoomed.setVisibility(View.GONE);
        });
        mImgRefreshZoomed.setOnClickListener(view -> { callConfirmation(); });

        mButtonEditProfile.setOnClickListener(view -> navigateToMembershipForm());
        mImgProfilePicture.setOnClickListener(view -> showBottomDialog());
    }

    /**
     * While CommonUtil.DELAY_PNS_TIMER is set, only a wait message appears. Otherwise the member
     * confirms and sees a second dialog, and only that dialog's OK button in showAlertForDelayPns
     * starts callPNS; cancelling or dismissing at either step sends nothing.
     */
    private void callConfirmation() {
        if(CommonUtil.DELAY_PNS_TIMER){
            showAlertForWaitPns(getString(R.string.wait_msg));
        }else {
            AlertDialog.Builder bBuilder = new AlertDialog.Builder(getActivity());
            bBuilder.setMessage(R.string.expediate_pns)
                    .setPositiveButton(R.string.proceed, (dialog, id) -> {
                        dialog.dismiss();
                        showAlertForDelayPns(getString(R.string.sent_req));
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                        dialog.dismiss();
                    });

            AlertDialog dialog1 = bBuilder.create();
            dialog1.show();

            // The dialog's views exist only after show(), so the typefaces are applied after it.
            TextView messageText = (TextView) dialog1.findViewById(android.R.id.message);
            Button btn1 = (Button) dialog1.findViewById(android.R.id.button1);
            Button btn2 = (Button) dialog1.findViewById(android.R.id.button2);
            messageText.setTypeface(CommonUtil.FONTREGULAR);
            btn1.setTypeface(CommonUtil.FONTREGULAR);
            btn2.setTypeface(CommonUtil.FONTREGULAR);
        }
    }

    /**
     * Runs NotificationManager and dispatches each delivered notification by its type. Transaction
     * payloads open MemberTransactionActivity, informational types show a plain alert, action
     * types run a step once their alert closes, and inbox types refresh the inbox. Types not
     * listed are ignored, and errors are only logged.
     */
    private void callPNS() {
        new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);

                if (type.equals("mpt")) {
                    // The message holds fields joined by ,, in a fixed order; more than 12 parts,
                    // so at least 13, are required or the notification is dropped. Parts past
                    // index 12 are ignored.
                    List<String> strings = Splitter.on(",,").splitToList(message);
                    if (strings != null && strings.size() > 12) {
                        try {
                        String merchantMemberId = strings.get(0);
                        String merchantMemberName = strings.get(1);
                        String merchantTitle = strings.get(2);
                        // The amount and the field at index 9 are parsed as doubles and the
                        // timestamp at index 7 as an int; any malformed number lands in the catch
                        // below and nothing opens, e.g. a timestamp of 1.5 fails Integer.parseInt.
                        Double amount = Double.parseDouble(strings.get(3));
                        String currency = strings.get(4);
                        String referenceNo = strings.get(5);
                        String merchantImageUrl = strings.get(6);
                        int timestamps = Integer.parseInt(strings.get(7));
                        String remark = strings.get(8);
                        Double spefic = Double.parseDouble(strings.get(9));
                        String draw_date = strings.get(10);
                        String draw_time = strings.get(11);
                        String extra = strings.get(12);


                        gotoMemberTransaction(merchantMemberId, merchantMemberName, merchantTitle,
                                amount, currency, referenceNo, merchantImageUrl, timestamps, remark, spefic,draw_date,draw_time,extra);
                        } catch (NumberFormatException e) {
                            Timber.e("mpt payload: %s", e.getMessage());
                        }
                    }
                } else if (type.equals("rm") || type.equals("rv")
                        || type.equals("rs")
                        || type.equals("bundle")
                        || type.equals("gv")
                        || type.equals("rgv")
                        || type.equals("rgvstripes")
                        || type.equals("bundle_paid_programs")
                        || type.equals("bundlevoucher") || type.equals("sct")
                        || type.equals("package")
                        || type.equals("punch")
                        || type.equals("program_date_update")

                        || type.equals("cashredemption")) {
                    // Of these alert types, only bundle also refreshes the inbox.
                    if (type.equals("bundle")) {
                        refreshInbox();
                    }
                    showAlert(message);
                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    // These alerts act when dismissed; showAlertWithDismiss picks the action by
                    // type.
                    showAlertWithDismiss(type, message);
                }
                else if(type.equals("callinbox")){
                    refreshInbox();
                    showAlertWithDismiss(type, message);
                }
                else if(type.equals("newsonly")){
                    // Refreshes the inbox with no dialog.
                    refreshInbox();
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        }).process();
    }

    /**
     * Opens ProfileActivity with the profilecomefrom extra set to this fragment's name.
     */
    private void navigateToMembershipForm() {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("profilecomefrom","MyIdFragment");
        startActivity(intent);
    }

    /**
     * Fills the profile area from CommonUtil's static consumer fields, so it shows whatever those
     * held last; it runs on creation and from onResume when REFRESH_MYID is set.
     */
    private void applyContentData() {
        mTxtName.setText(CommonUtil.CONSUMER_Name);
        mTxtEmail.setText(CommonUtil.CONSUMER_Email);
        SharedPreferences settings = getActivity().getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
        // For Facebook logins, show the Facebook e-mail instead
        if(settings.contains("LOGINBYFACEBOOK")) {
            // Also copies the stored flag and Facebook e-mail back into CommonUtil, so drawing
            // this screen updates that shared state.
            CommonUtil.LOGINBYFACEBOOK = settings.getBoolean("LOGINBYFACEBOOK", false);
            if(CommonUtil.LOGINBYFACEBOOK == true){
                CommonUtil.currentUserFB_Email = settings.getString("currentUserFBEmail", "");
                mTxtEmail.setText(CommonUtil.currentUserFB_Email);
            }
        }
        // The stored number uses a comma between the country code and the number, e.g. 1,5550100
        // shows as (+1) 5550100; a number with no comma gets the opening bracket but no closing
        // one.
        mTxtPhone.setText("(+" + CommonUtil.CONSUMER_MobileNo.replace(",",") "));
        // An empty URL and the value none both fall back to a placeholder chosen by gender:
        // female, or any other value.
        if(!CommonUtil.CONSUMER_ProfPicURL.equals("")) {
            if(!CommonUtil.CONSUMER_ProfPicURL.equals("none"))
                Picasso.with(context).load(CommonUtil.CONSUMER_ProfPicURL).into(mImgProfilePicture);
            else{
                if(CommonUtil.CONSUMER_Gender.equalsIgnoreCase("female"))
                    mImgProfilePicture.setImageResource(R.drawable.img_profilefemaleplaceholder);
                else
                    mImgProfilePicture.setImageResource(R.drawable.img_profileplaceholder);}
        }else{
            if(CommonUtil.CONSUMER_Gender.equalsIgnoreCase("female"))
                mImgProfilePicture.setImageResource(R.drawable.img_profilefemaleplaceholder);
            else
                mImgProfilePicture.setImageResource(R.drawable.img_profileplaceholder);
        }

        // The verified badge shows for any non-zero flag.
        if(CommonUtil.CONSUMER_MobileVerifiedFlag == 0) {
            mImgPhoneVerified.setVisibility(View.GONE);
        } else {
            mImgPhoneVerified.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the lock icons for the current connectivity, then encodes the QR code in the
     * background; the image is built whether or not the network is up.
     */
    private void generateQRImage() {
        if(!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mImgQRLock.setVisibility(View.VISIBLE);
            mImgQRLockSmall.setVisibility(View.VISIBLE);
        } else {
            mImgQRLock.setVisibility(View.GONE);
            mImgQRLockSmall.setVisibility(View.GONE);
        }

        // An AsyncTask instance can run only once, so each call creates a new one.
        new GenerateQrTask().execute();
    }

    private void showBottomDialog() {

        // Bottom sheet with camera and gallery choices; each choice sets uploadMode before the
        // permission check, since that mode decides where prepareTakePhoto and the permission
        // callback go next.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.layout_camera, null);
        dialog.setContentView(sheetView);
        dialog.show();

        FrameLayout cameraLayout = (FrameLayout) sheetView.findViewById(R.id.fl_camera);
        FrameLayout galleryLayout = (FrameLayout) sheetView.findViewById(R.id.fl_gallery);

        cameraLayout.setOnClickListener(view -> {
            dialog.dismiss();
            uploadMode = 1;
            prepareTakePhoto();
        });

        galleryLayout.setOnClickListener(view -> {
            dialog.dismiss();
            uploadMode = 2;
            prepareTakePhoto();
        });
    }

    private void prepareTakePhoto(){
        // Both permissions are required for either mode, gallery included.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The rationale Snackbar depends on the camera permission only; its OK button asks for
            // both again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {

                Snackbar.make(mLayoutContent, R.string.permission_camera_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.text_ok, view -> {
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CAMERA_PERMISSION);
                        }).show();

            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CAMERA_PERMISSION);
            }
        } else {
            // Permission has already been granted
            if(uploadMode == 1) profPicTakePhoto();
            else if(uploadMode == 2) profPicChoosePhoto();
        }
    }

    /**
     * fileUri is set before the camera starts because the camera writes to it and returns no Uri;
     * onSaveInstanceState keeps it if the fragment is re-created meanwhile.
     */
    private void profPicTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void profPicChoosePhoto() {
        // Picks from the shared external images collection; the chooser title is a fixed English
        // string.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /** Create a file Uri for saving an image */
    private Uri getOutputMediaFileUri(int type){
        // Wraps the new file in a file: Uri for the camera and the crop output.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Poket");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // If the folder cannot be created, there is no file to return, so the result is null.
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // Names the file IMG_ plus the current local time as yyyyMMdd_HHmmss and .jpg, and also
        // stores that name in the static filename.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
            filename = "IMG_"+ timeStamp + ".jpg";
        } else {
            return null;
        }

        return mediaFile;
    }

    private void beginCrop(Uri source) {
        // The crop writes to a newly named file rather than over the source, and starting it with
        // this fragment sends its result to onActivityResult here as Crop.REQUEST_CROP.
        Crop.of(source, getOutputMediaFileUri(MEDIA_TYPE_IMAGE)).start(getActivity(), this);
    }

    /**
     * Reads the cropped file's Uri, records its name and File in the shared fields, and uploads it
     * with the current uploadMode; a null output stops here with no message.
     */
    private void handleSelectedImage(Intent result) {
        fileUri = Crop.getOutput(result);
        if (fileUri != null) {
            // The name is the text after the last slash of the path, e.g. /a/b/IMG_x.jpg gives
            // IMG_x.jpg.
            filename = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/")+1);
            CommonUtil.PROFILEPICFILE_TOUPLOAD = new File(fileUri.getPath());
             uploadImageTask(uploadMode);
        }
    }

    /**
     * Same steps as handleSelectedImage, but it takes a Uri directly instead of reading a crop
     * result.
     */
    private void handleSelectedImageWithoutCrop(Uri fileUri) {
        if (fileUri != null) {
            filename = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/")+1);
            CommonUtil.PROFILEPICFILE_TOUPLOAD = new File(fileUri.getPath());
             uploadImageTask(uploadMode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                boolean permissionAccepted = false;
                // Accepted only if every entry is granted; the first denial stops the loop, and
                // the empty array from a cancelled request leaves it false.
                for(int grantResult : grantResults){
                    if(grantResult == PackageManager.PERMISSION_GRANTED){
                        permissionAccepted = true;
                    }else{
                        permissionAccepted = false;
                        break;
                    }
                }

                if (permissionAccepted) {
                    if(uploadMode == 1) profPicTakePhoto();
                    else if(uploadMode == 2) profPicChoosePhoto();
                } else {
                    // If the system still offers a rationale for either permission, a Snackbar
                    // lets the member ask again; otherwise only a toast appears and no new request
                    // is made.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(mLayoutContent, "Enable all permissions to take and upload photo",
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.text_ok, view -> {
                                    requestPermissions(
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CAMERA_PERMISSION);
                                }).show();
                    } else {
                        Toast.makeText(getActivity(), "Please enable permissions to take and upload photo", Toast.LENGTH_SHORT).show();
                    }

                }
                return;
            }
        }
    }

    /**
     * Sends the upload through UpdateProfilePictureAsyncTask with the given mode and handles its
     * reply once the task is done; without a network nothing is sent and no message appears.
     */
    private void uploadImageTask(int mode) {
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            String uriConsumer = "https://api.example/newapi/ConsumerPhotoCmd";
            UpdateProfilePictureAsyncTask getUpdateConsumerPicAsyncTask = new UpdateProfilePictureAsyncTask(mode);

            // call AsyncTask to perform network operation on separate thread
            getUpdateConsumerPicAsyncTask.execute(uriConsumer);
            ConnectionUtil.whenDone(getUpdateConsumerPicAsyncTask, () -> {
                // Runs once the upload has finished, so get() does not wait; the reply is shown
                // only while the fragment is still attached.
                if (getActivity() == null) {
                    return;
                }
                try {
                    String responseString = getUpdateConsumerPicAsyncTask.get();

                    if (responseString != null) {
                        // The parsed reply is read by position: index 0 is the status, 1 the new
                        // picture URL on success, and 2 the message shown in either case.
                        ArrayList<String> responseResult = getUpdateConsumerPicAsyncTask.
                                getTaskResult(responseString);

                        // Success is 1 or true; any other status shows the server's message and
                        // changes nothing.
                        if (!responseResult.get(0).equals("1") && !responseResult.get(0).equals("true")) {
                            String errMsg = responseResult.get(2);
                            CommonUtil.showAlertOkay(getActivity(),
                                    getString(R.string.app_name), errMsg);
                        } else {
                            // The new URL goes to both CommonUtil and the preferences, and
                            // REFRESH_MYID makes the next onResume redraw the profile.
                            CommonUtil.REFRESH_MYID = true;
                            CommonUtil.CONSUMER_ProfPicURL = responseResult.get(1);
                            // SAVE THE NEW DATA TO SHARED PREFERENCES
                            SharedPreferences.Editor editor = getActivity()
                                    .getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE).edit();
                            editor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
                            editor.apply();
                            String errMsg = responseResult.get(2);
                            CommonUtil.showAlertOkay(getActivity(),
                                    getString(R.string.app_name), errMsg);
                        }
                    } else {
                        CommonUtil.AlertDialogOneButton(getActivity(), LayoutManagement.SERVER_ERROR, "OK");
                    }
                } catch (Exception e) {
                    Timber.e("uploadImageTask: %s", e.getMessage());
                    CommonUtil.AlertDialogOneButton(getActivity(), LayoutManagement.SERVER_ERROR, "OK");
                }
            });
        }
    }

    /**
     * A null remark becomes 0 and a null spefic becomes -1 before the values are passed to
     * MemberTransactionActivity.start.
     */
    private void gotoMemberTransaction(String merchantMemberId, String memberName, String merchantTitle, Double amount, String currency, String referenceNo, String merchantImageUrl, int timestamps, String remark, Double spefic,String draw_date,String draw_time,String extra) {
        String finalRemark = remark == null ? "0" : remark;
        Double finalSpefic = spefic == null ? -1 : spefic;
        startActivity(MemberTransactionActivity.start(getActivity(), merchantMemberId, memberName, merchantTitle, amount, currency, referenceNo, merchantImageUrl, timestamps, finalRemark, finalSpefic,draw_date,draw_time,extra));
    }

    /**
     * Starts AutoSyncActivity as the root of a fresh task and clears the current one, so back does
     * not return here.
     */
    private void gotoSync() {
        Intent loginIntent = new Intent(getActivity(), AutoSyncActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
    }

    private void gotoPlayStore() {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page for this package by web URL; if no app handles it, the
            // exception is logged and nothing else happens.
            appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meldelix.singapore"));
            startActivity(appIntent);
        } catch (ActivityNotFoundException anfe) {
            Timber.e(anfe.getMessage());
        }
    }

    /**
     * Runs checkNewCRC and the QR encoding off the main thread and delivers the bitmap back on it.
     */
    @SuppressLint("StaticFieldLeak")
    private class GenerateQrTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            String resultnewCrc = checkNewCRC();
            if(resultnewCrc != null) {
                // QRCodeEncoder is built from an intent that carries the payload as text and the
                // QR format; its getContents then feeds the static encodeAsBitmap at 500 by 500
                // pixels.
                Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                intent.putExtra("ENCODE_DATA", resultnewCrc);
                intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
                try {
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getActivity(), intent);

                    return QRCodeEncoder.encodeAsBitmap(qrCodeEncoder.getContents(),
                            BarcodeFormat.QR_CODE, SHARE_BARCODE_DIMENSION, SHARE_BARCODE_DIMENSION);
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap (encoding failed) leaves whatever image was shown before; a fragment
            // that was left meanwhile has no resources to show it with.
            if (bitmap != null && isAdded()) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // The zoomed view takes the bitmap as a background drawable and the small view as
                // its image.
                mImgQRImage.setBackgroundDrawable(drawable);
                mImgQRImageSmall.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Logs out on the server and, only on status 1, clears the signed-in state in memory and in
     * preferences and restarts at MainActivity. Other statuses do nothing, errors are only logged,
     * and without a network nothing is sent.
     */
    private void signOut() {
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            String uriLogout = "https://api.example/newapi/ConsumerLogoutCmd";
            LogoutAsyncTask getTask = new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> responseResult) {
                    if (responseResult.get(0).equals("1")) {
                        // Checked before the flag is reset below; reversing the order would skip
                        // the Facebook logout.
                        if(CommonUtil.LOGINBYFACEBOOK){
                            LoginManager.getInstance().logOut();
                        }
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
                        CommonUtil.DEVICE_TOKEN_ID=0;
                        CommonUtil.DEVICE_TOKEN="";
                        CommonUtil.inboxCount = 0;
                        // SAVE THE NEW DATA TO SHARED PREFERENCES
                        SharedPreferences.Editor editor = context.getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("LoginStatus", false);
                        editor.putBoolean("LOGINBYFACEBOOK", false);
                        editor.putInt("CONSUMER_ID", 0);
                        editor.putString("CONSUMER_Name", "");
                        editor.putString("CONSUMER_Gender", "");
                        editor.putString("CONSUMER_MobileNo", "");
                        editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
                        editor.putString("CONSUMER_ProfPicURL", "");
                        editor.putInt("DEVICE_TOKEN_ID", 0);
                        editor.putString("DEVICE_TOKEN", "");
                        editor.apply();
                        // Started from the application context, which is not an activity, so
                        // FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK drops the old screens.
                        Intent loginIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(loginIntent);
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            });

            getTask.execute(uriLogout);

        }
    }

    private void showAlert(String message) {
        // Skips the dialog when the fragment is detached, since a notification can arrive after
        // the member has left.
        if(getActivity() != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                        dialog.dismiss();
                    }).create();

            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
            messageText.setTypeface(CommonUtil.FONTREGULAR);
            btn1.setTypeface(CommonUtil.FONTREGULAR);
        }
    }

    /**
     * The OK button both closes the dialog and starts callPNS; closing it any other way, such as a
     * touch outside, does not.
     */
    private void showAlertForDelayPns(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    callPNS();
                    dialog.dismiss();
                }).create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        btn1.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void showAlertForWaitPns(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.text_okgotit, (dialog, id) -> {
                    dialog.dismiss();
                }).create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        btn1.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * The action runs in the dismiss listener, so it fires however the dialog closes, by OK, back
     * or otherwise. vvr finishes the host activity, walletsync and walletsyncnew resync,
     * force_update opens the store, and forcelogout signs out; callinbox matches no case and only
     * closes.
     */
    private void showAlertWithDismiss(String type, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    dialog.dismiss();
                });

        alertDialog.setOnDismissListener(dialog -> {
            switch (type) {
                case "vvr":
                    // Finish act
                    getActivity().finish();
                    break;
                case "walletsync":
                case "walletsyncnew":
                    gotoSync();
                    break;
                case "force_update":
                    gotoPlayStore();
                    break;
                case "forcelogout":
                    signOut();
                    break;
            }
        });

        alertDialog.create().show();
    }
    /**
     * Signals an inbox refresh by setting the CustomModel singleton's state to true.
     */
    private void refreshInbox() {
        CustomModel.getInstance().changeState(true);
    }
}

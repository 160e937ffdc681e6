/*
 * Shows the wallet card for the program held in the static CommonUtil.SELECTEDPROGRAM: a QR code
 * drawn in the background, the card's banner, texts and colours, and a balance or points figure
 * fetched from the server. onCreateView binds the views, starts QrTask, fills the card from the
 * static program, and ends in refreshData, which chooses the balance or points request by program
 * category. The refresh icon repeats that fetch and asks NotificationManager for a message. The
 * message type decides whether to open a transaction screen, show a plain alert, or show an alert
 * whose dismissal syncs, finishes, opens the store listing or signs out.
 */
package com.meldelix.singapore.wallettab;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.meldelix.singapore.maintools.CRCCheckCalculation2;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.ImageUtilities;
import com.meldelix.singapore.maintools.QRCodeEncoder;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;
import com.meldelix.singapore.utilities.task.MemberCardPointsVisitsAsyncTask;
import com.meldelix.singapore.utilities.task.StoredCardBalanceAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WalletQrFragment extends Fragment {

    /**
     * Width and height, in pixels, of the QR bitmap drawn by QrTask.
     */
    private static final int SHARE_BARCODE_DIMENSION = 300;
    private RoundedImageView mImgProgram;
    private ImageView mImgZoomIn, mImgRefresh,
            mImgQRImageSmall, mImgQRLockSmall, mImgSmallLogo;
    private TextView tvPoint;
    /**
     * Group of the normal card views, so the zoom icon can hide them in one call.
     */
    private Group normalContainer;
    private TextView mTxtCardTitle, mTxtProgramCustomerName,
            mTxtProgramExpire, mTxtBalance, mTxtPoints, mLabelDescScanReceipt;
    private Button mButtonManualRedemption;

    /**
     * No arguments are set. The fragment reads everything from CommonUtil.SELECTEDPROGRAM and
     * CommonUtil.CONSUMER_Name, so those must be filled before its view is created.
     */
    public static WalletQrFragment newInstance() {
        WalletQrFragment fragment = new WalletQrFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_qr_code_new, container, false);
        // Views must be bound first, because generateQRImage, applyContentData and the listeners
        // below all use the fields set here.
        initViews(view);
        generateQRImage();
        applyContentData();

        // Zooming only hides the normal card group, and no code in this class shows it again.
        mImgZoomIn.setOnClickListener(v -> normalContainer.setVisibility(View.GONE));
        // Refresh re-runs the balance or points fetch for the current category, then handles any
        // message NotificationManager hands back.
        mImgRefresh.setOnClickListener(v -> {
            refreshData();
            callPNS();
        });
        return view;
    }

    private void initViews(View view) {
        normalContainer = view.findViewById(R.id.group2);
        mImgProgram = view.findViewById(R.id.imgProgram);
        mTxtCardTitle = view.findViewById(R.id.txtCardTitle);
        mImgSmallLogo = view.findViewById(R.id.imgSmallLogo);
        mTxtProgramCustomerName = view.findViewById(R.id.txtProgramCustomerName);
        mTxtProgramExpire = view.findViewById(R.id.txtProgramExpire);
        mTxtBalance = view.findViewById(R.id.txtBalance);
        mTxtPoints = view.findViewById(R.id.txtPoints);
        tvPoint = view.findViewById(R.id.tv_point);
        mLabelDescScanReceipt = view.findViewById(R.id.labelDescScanReceipt);
        mImgQRImageSmall = view.findViewById(R.id.imgQRImageSmall);
        mImgQRLockSmall = view.findViewById(R.id.imgQRLockSmall);
        mImgZoomIn = view.findViewById(R.id.imgZoomIn);
        mImgRefresh = view.findViewById(R.id.imgRefresh);
        mButtonManualRedemption = view.findViewById(R.id.buttonManualRedemption);
    }

    private void generateQRImage() {
        // The lock icon reflects connectivity at this moment only. The QR task is started whether
        // or not a connection exists.
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            mImgQRLockSmall.setVisibility(View.VISIBLE);
        } else {
            mImgQRLockSmall.setVisibility(View.GONE);
        }
        new QrTask().execute();
    }

    /**
     * The inner class keeps a reference to the fragment, hence the lint suppression. onPostExecute
     * writes into mImgQRImageSmall, so it relies on that view still existing when the task ends.
     */
    @SuppressLint("StaticFieldLeak")
    private class QrTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... param) {
            // Stays empty when the program type is none of 1, 2 or 3, and that empty text is then
            // what gets encoded.
            String qrData = "";
            String strCardProgramID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            String strCountryIndex = CommonUtil.SELECTEDPROGRAM.getCountryIndex();
            int cardProgramID = ConditionalCheckUtils.ParseAsInteger(strCardProgramID);
            int countryIndex = ConditionalCheckUtils.ParseAsInteger(strCountryIndex);
            int programCategory = CommonUtil.SELECTEDPROGRAM.getProgramCategory();
            // Types 1 and 2 pass the member ID with the tags "ms" and "sc". Type 3 passes the
            // voucher serial number in the member ID slot with "rv". The payload is whatever
            // checkNewCRC returns for the program category.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 1) {
                int memberID = ConditionalCheckUtils.ParseAsInteger(CommonUtil.SELECTEDPROGRAM.getMemberID());
                qrData = new CRCCheckCalculation2(cardProgramID, memberID, "ms", countryIndex).checkNewCRC(programCategory);
            } else if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 2) {
                int memberID = ConditionalCheckUtils.ParseAsInteger(CommonUtil.SELECTEDPROGRAM.getMemberID());
                qrData = new CRCCheckCalculation2(cardProgramID, memberID, "sc", countryIndex).checkNewCRC(programCategory);
            } else if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
                String voucherSerialNumber = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
                int memberID = ConditionalCheckUtils.ParseAsInteger(voucherSerialNumber);
                qrData = new CRCCheckCalculation2(cardProgramID, memberID, "rv", countryIndex).checkNewCRC(programCategory);
            }
            // The ENCODE intent is never started. It only carries the text, type and format that
            // QRCodeEncoder reads back through getContents.
            Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
            intent.putExtra("ENCODE_DATA", qrData);
            intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
            Bitmap bitmap = null;
            try {
                QRCodeEncoder encoder = new QRCodeEncoder(getActivity(), intent);
                String encodedContent = encoder.getContents();
                Bitmap qrBitmap = null;
                // Draws a 300 by 300 gray QR image from the encoder's contents.
                qrBitmap = QRCodeEncoder.CreateQRImageBitmap(encodedContent,
                        BarcodeFormat.QR_CODE, SHARE_BARCODE_DIMENSION, SHARE_BARCODE_DIMENSION, Color.GRAY);
                bitmap = qrBitmap;
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                mImgQRImageSmall.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Fills the card from CommonUtil.SELECTEDPROGRAM, then starts refreshData. The points shown
     * here come from the stored program, and a later fetch may overwrite them.
     */
    private void applyContentData() {
        //Set background image
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            } else {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }

            // fit() waits for the view's measured size and scales the image to it.
            Picasso.with(getActivity())
                    .load(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())
                    .fit()
                    .into(mImgProgram);
        }

        //set customer name
        mTxtProgramCustomerName.setText(CommonUtil.CONSUMER_Name);

        //set expire date
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {
            // Takes the last four characters as the year. For example, "31/12/2099" gives "2099",
            // which shows the lifetime text instead of the date. A non-empty value shorter than
            // four characters makes substring throw.
            String lastFourDigits = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()
                    .substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4);
            //set expire
            if (lastFourDigits.equalsIgnoreCase("2099")) {
                mTxtProgramExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
            } else {
                mTxtProgramExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
            }
        }

        // The colour stays black (0, 0, 0) when the program has no text colour.
        int rsp = 0, gsp = 0, bsp = 0;

        String textColor = CommonUtil.SELECTEDPROGRAM.getProgramTextColor();
        // textColor must not be null, since trim() is called on it. A blank value keeps the black
        // default.
        if (textColor.trim() != null && !textColor.trim().equals("")) {

            // Only the first three entries are read, as red, green and blue.
            ArrayList<Integer> rgbValues = ImageUtilities.getRGBValues(textColor);
            rsp = rgbValues.get(0);
            gsp = rgbValues.get(1);
            bsp = rgbValues.get(2);

        }
        mTxtProgramCustomerName.setTextColor(Color.rgb(rsp, gsp, bsp));
        mTxtProgramExpire.setTextColor(Color.rgb(rsp, gsp, bsp));

        //set points
        mTxtPoints.setText(CommonUtil.SELECTEDPROGRAM.getProgramPoints().split(";")[0]);

        //set small logo image
        if (CommonUtil.SELECTEDPROGRAM.getDisplayLogoFlag().equalsIgnoreCase("1")) {
            mImgSmallLogo.setVisibility(View.VISIBLE);
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL())) {
                Picasso.with(getActivity()).load(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);
            }
        } else {
            mImgSmallLogo.setVisibility(View.GONE);
        }

        //set banner title
        if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            mTxtCardTitle.setVisibility(View.VISIBLE);
            mTxtCardTitle.setTextColor(Color.rgb(rsp, gsp, bsp));
            mTxtCardTitle.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());
        } else {
            mTxtCardTitle.setVisibility(View.GONE);
        }

        String ProgramID = CommonUtil.SELECTEDPROGRAM.getProgramID();

        String CategoryID = "";

        // Takes the first three characters of the program ID, so "12345" gives "123". IDs of three
        // or fewer characters leave it empty.
        if (ProgramID.length() > 3) {
            CategoryID = ProgramID.substring(0, 3);
        }


        // Vouchers show the manual redemption button and voucher scan text, and hide name and
        // expiry. Other types hide the button, and only type 1 replaces the scan label.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
            mButtonManualRedemption.setVisibility(View.VISIBLE);
            mLabelDescScanReceipt.setText(getString(R.string.scan_redeem_voucher));
            mTxtProgramCustomerName.setVisibility(View.GONE);
            mTxtProgramExpire.setVisibility(View.GONE);
        } else {
            mButtonManualRedemption.setVisibility(View.GONE);
            mTxtProgramCustomerName.setVisibility(View.VISIBLE);
            mTxtProgramExpire.setVisibility(View.VISIBLE);

            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 1) {
                mLabelDescScanReceipt.setText(getString(R.string.scan_code));
            }
        }

        // Runs last, so the fetch starts after the card already shows the stored values.
        refreshData();
    }

    private void hideViews() {
    }

    /**
     * Voucher programs (type 3) fetch nothing. Category 5 asks for the balance; categories 6, 7,
     * 10, 11, 12, 15 and 16 ask for points or visits; any other category fetches nothing.
     */
    private void refreshData() {
        Timber.d("refresh data called");
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
            int programCat = CommonUtil.SELECTEDPROGRAM.getProgramCategory();
            Timber.d("program cat: %d", programCat);
            if (programCat == 5) {
                hideViews();
                //get Balance
                getBalance();
            } else if (programCat == 6 || programCat == 7 || programCat == 10 || programCat == 15 || programCat == 16 ||
                    programCat == 11 || programCat == 12) {
                hideViews();
                //get Points
                getPoints();
            } else if (programCat == 4) {
                hideViews();
            } else {
                hideViews();
            }
        }

    }

    /**
     * Does nothing when offline. The callback reads index 0 as the success flag "true", index 2 as
     * the points text in the form value;suffix, and index 3 as a visit count for categories 11 and
     * 12.
     */
    private void getPoints() {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            new MemberCardPointsVisitsAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(), new MemberCardPointsVisitsAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    if (result.size() > 0) {
                        if (result.get(0).equalsIgnoreCase("true")) {
                            // Visit programs show text such as "4 Visits". Other categories show
                            // the value before ';', so "250;6" shows "250".
                            if (CommonUtil.SELECTEDPROGRAM.getProgramCategory() == 11 || CommonUtil.SELECTEDPROGRAM.getProgramCategory() == 12) {
                                String noOfVisits = result.get(3);
                                Timber.d("no of visits: %s", noOfVisits);
                                mTxtPoints.setText(noOfVisits + " Visits");
                            } else {
                                // Index 2 must hold at least one ';', since str_split[1] is read
                                // for the log line.
                                String[] str_split = result.get(2).split(";");
                                Timber.d("points: 0 -> %s, 1 -> %s", str_split[0], str_split[1]);
                                if (str_split[1].equalsIgnoreCase("15") || str_split[1].equalsIgnoreCase("16")) {
                                    mTxtPoints.setText(str_split[0]);
                                } else {
                                    mTxtPoints.setText(str_split[0]);
                                }
                            }
                            // Stores the raw index 2 string, suffix included. applyContentData
                            // shows its value part in mTxtPoints until the next fetch replaces it.
                            CommonUtil.SELECTEDPROGRAM.setProgramPoints(result.get(2));
                            result.get(7).equals("1");
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            }).execute("https://loyalty.example/app/newapi/MemberCardPointsVisitsCmdVersion5");
        }
    }

    /**
     * Does nothing when offline. On a "true" flag at index 0, index 2 is shown as the balance and
     * index 3 as the points. Nothing is written back to SELECTEDPROGRAM.
     */
    private void getBalance() {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            new StoredCardBalanceAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(),
                    CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(), new StoredCardBalanceAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    {
                        if (result.size() > 0) {
                            if (result.get(0).equalsIgnoreCase("true")) {
                                mTxtBalance.setText("Balance: " + result.get(2));
                                String points = result.get(3);
                                tvPoint.setText("Points: " + points);
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            }).execute("https://loyalty.example/app/newapi/StoreCardBalancePointsCmd");
        }
    }

    /**
     * NotificationManager.process() reports a type and text through the callback. The type picks
     * the reaction below, and a type not listed is ignored.
     */
    private void callPNS() {
        new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String data) {
                Timber.d("type: %s, message: %s", type, data);
                if (type.equals("mpt")) {
                    // A "mpt" payload is split on ",,", so "a,,b" gives ["a", "b"]. It needs at
                    // least 12 parts in this fixed order. Parts 2, 3 and 9 must parse as doubles
                    // and part 7 as an int, otherwise the message is only logged.
                    List<String> values = Splitter.on(",,").splitToList(data);
                    String CardProgramID = "";
                    String CardName = "";
                    Double RewardPoints;
                    Double FBExtraPoints;
                    String MerchantID = "";
                    String MerchantName = "";
                    String MemberID = "";
                    int queue = 0;
                    String TransactionID = null;
                    Double FeedBackPoints = null;
                    String CountryIndex = "";
                    String OutletID = "";

                    // A payload with fewer than twelve parts is dropped without any log.
                    if (values != null && values.size() >= 12) {
                        try {
                        CardProgramID = values.get(0);
                        CardName = values.get(1);
                        RewardPoints = Double.parseDouble(values.get(2));
                        FBExtraPoints = Double.parseDouble(values.get(3));
                        MerchantID = values.get(4);
                        MerchantName = values.get(5);
                        MemberID = values.get(6);
                        queue = Integer.parseInt(values.get(7));
                        TransactionID = values.get(8);
                        FeedBackPoints = Double.parseDouble(values.get(9));
                        CountryIndex = values.get(10);
                        OutletID = values.get(11);

                        gotoMemberTransaction(CardProgramID, CardName, RewardPoints, FBExtraPoints, MerchantID, MerchantName,
                                MemberID, queue, TransactionID, FeedBackPoints, CountryIndex, OutletID);
                        } catch (NumberFormatException e) {
                            Timber.e(e.getMessage());
                        }
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") || type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") || type.equals("bundle_paid_programs") || type.equals("bundlevoucher") || type.equals("sct") || type.equals("package") || type.equals("punch") || type.equals("program_date_update")) {
                    showAlert(data);
                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    showAlertWithDismiss(type, data);
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        }).process();
    }

    /**
     * A null TransactionID becomes "0" and a null FeedBackPoints becomes -1.0, so the new screen
     * always receives both extras. Whatever reads these extras must use the same key names.
     */
    private void gotoMemberTransaction(String CardProgramID, String CardName, Double RewardPoints, Double FBExtraPoints,
                                       String MerchantID, String MerchantName, String MemberID, int queue, String TransactionID, Double FeedBackPoints,
                                       String CountryIndex, String OutletID) {

        if (TransactionID == null) {
            TransactionID = "0";
        }

        if (FeedBackPoints == null) {
            FeedBackPoints = -1.0;
        }

        Intent intent = new Intent(getActivity(), MemberTransactionActivity.class);
        intent.putExtra("programID", CardProgramID);
        intent.putExtra("programName", CardName);
        intent.putExtra("rewardPoints", RewardPoints);
        intent.putExtra("fbExtraPoints", FBExtraPoints);
        intent.putExtra("merchantID", MerchantID);
        intent.putExtra("merchantName", MerchantName);
        intent.putExtra("memberID", MemberID);
        intent.putExtra("queue", queue);
        intent.putExtra("transactionID", TransactionID);
        intent.putExtra("feedbackPoints", FeedBackPoints);
        intent.putExtra("countryIndex", CountryIndex);
        intent.putExtra("outletID", OutletID);
        startActivity(intent);
    }

    /**
     * NEW_TASK with CLEAR_TASK makes AutoSyncActivity the only activity of a fresh task, which
     * removes this screen and the rest of the back stack.
     */
    private void gotoSync() {
        Intent mServiceIntent = new Intent(getActivity(), AutoSyncActivity.class);
        mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mServiceIntent);
    }

    /**
     * If no app handles the VIEW intent, the exception is logged and nothing else happens.
     */
    private void gotoPlayStore() {
        try {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meldelix.singapore"));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Runs only when NetworkChecker reports a connection. The application context is taken before
     * the request, so the callback can write preferences and start MainActivity without this
     * fragment's activity.
     */
    private void signOut() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            final Context appContext = getActivity().getApplicationContext();
            new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    // Only a first result of "1" clears the session. Any other answer leaves the
                    // user signed in.
                    if (result.get(0).equals("1")) {
                        if (CommonUtil.LOGINBYFACEBOOK) {
                            LoginManager.getInstance().logOut();
                        }

                        CommonUtil.LOGINBYFACEBOOK = false;

                        // Resets the in-memory session fields in CommonUtil, then repeats the
                        // reset in the preferences so that a restart also finds the user signed
                        // out.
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
                        CommonUtil.inboxCount = 0;

                        SharedPreferences syncedPreferences = appContext.getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = syncedPreferences.edit();
                        editor.putBoolean("LoginStatus", false);
                        editor.putBoolean("LOGINBYFACEBOOK", false);
                        editor.putInt("CONSUMER_ID", 0);
                        // The password key is removed outright instead of being blanked.
                        editor.remove("CONSUMER_Password");
                        editor.putString("CONSUMER_Name", "");
                        editor.putString("CONSUMER_Gender", "");
                        editor.putString("CONSUMER_MobileNo", "");
                        editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
                        editor.putString("CONSUMER_ProfPicURL", "");
                        editor.putInt("DEVICE_TOKEN_ID", 0);
                        editor.putString("DEVICE_TOKEN", "");
                        // apply() writes to disk asynchronously, while the in-memory preference
                        // values change at once.
                        editor.apply();

                        Intent nextScreen = new Intent(appContext, MainActivity.class);
                        // MainActivity starts as the root of a new task, which clears the back
                        // stack holding this screen.
                        nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        appContext.startActivity(nextScreen);


                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            }).execute("https://loyalty.example/app/newapi/ConsumerLogoutCmd");
        }
    }

    private void showAlert(String message) {
        AlertDialog mDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .create();

        mDialog.show();

        // The dialog's message and button views exist only after show(), so the font is set
        // afterwards.
        TextView messageText = (TextView) mDialog.findViewById(android.R.id.message);
        Button button1 = (Button) mDialog.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        button1.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void showAlertWithDismiss(String type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        // Runs on every dismissal, whether by OK, back or a touch outside, so cancelling the
        // dialog still triggers the action.
        builder.setOnDismissListener(dialogInterface -> {
            int x = -1;
            // Maps the type to an action code, and a type not listed keeps -1 so nothing runs. For
            // example, "force_update" gives 3, which opens the store listing.
            switch (type) {
                case "vvr":
                    x = 0;
                    break;

                case "walletsync":
                    x = 1;
                    break;

                case "walletsyncnew":
                    x = 2;
                    break;

                case "force_update":
                    x = 3;
                    break;

                case "forcelogout":
                    x = 4;
                    break;
            }

            switch (x) {
                case 0:
                    // "vvr" closes the host activity itself, not only this fragment.
                    getActivity().finish();
                    break;
                case 1:
                    // Sync
                    gotoSync();
                    break;
                case 2:
                    // Sync
                    gotoSync();
                    break;
                case 3:
                    // Play Store
                    gotoPlayStore();

                    break;
                case 4:
                    // signOut contacts the server only when online; otherwise the dismissal has no
                    // further effect.
                    signOut();
                    break;
            }
        });

        AlertDialog mDialog = builder.create();

        mDialog.show();

        TextView messageText = (TextView) mDialog.findViewById(android.R.id.message);
        Button button1 = (Button) mDialog.findViewById(android.R.id.button1);
        messageText.setTypeface(CommonUtil.FONTREGULAR);
        button1.setTypeface(CommonUtil.FONTREGULAR);

    }
}

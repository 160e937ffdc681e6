/*
 * Shows one form that is used both to finish a new consumer's sign-up and to edit an existing
 * profile, and onCreate picks the mode from the "profilecomefrom" extra. The sign-up modes set
 * requiredPassword, so the submit handler checks the fields and calls createConsumer. The edit
 * modes first fill the form through getProfile and then submit through updateProfile. Both paths
 * copy the server's results into CommonUtil statics and SharedPreferences, then leave by finishing
 * or by starting ConsumerTabActivity as a fresh task. A profile photo goes from a bottom sheet
 * through permission checks, the camera or gallery and the crop library to handleSelectedImage,
 * which uploads it at once or leaves it for createConsumer to upload after sign-up.
 */
package com.meldelix.singapore.account;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.tooltip.Tooltip;
import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.CountryActivity;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Consumer;
import com.meldelix.singapore.utilities.object.Country;
import com.meldelix.singapore.utilities.task.DetectLocationAsyncTask;
import com.meldelix.singapore.utilities.task.GetProfileTask;
import com.meldelix.singapore.utilities.task.ProfileAsyncTask;
import com.meldelix.singapore.utilities.task.SignUpAsyncTask;
import com.meldelix.singapore.utilities.task.UpdateProfilePictureAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * Most fields hold views that initializeLayout binds once. The mutable fields that steer behaviour
 * are previouspage, requiredPassword, fileUri and uploadMode, and much of the remaining state
 * lives in CommonUtil statics.
 */
public class ProfileActivity extends BaseActivity {
    private Context context;
    SharedPreferences spf;
    private Button mButtonSubmit;
    private TextView mTxtCreateAcc;
    private TextView mTxtAddPhoto;
    private RoundedImageView mImgprofile;
    private ImageView mImgback;
    private EditText mTxtName;
    private RadioGroup mTxtGender;
    private RadioButton mRadioButtonMale;
    private RadioButton mRadioButtonFemale;
    private TextView mTxtDOB;
    private TextView mTxtPhoneCode;
    private TextView mTxtReferralPhoneCode;
    private EditText mTxtPhone;
    private EditText mTxtEmail;
    private EditText mTxtPassword;
    /**
     * Value of the "profilecomefrom" extra. Besides choosing the mode in onCreate, it is read
     * again after an update, where "IncompleteForm" leads to the main tabs, and after cropping,
     * where "SignUpActivity" or null delays the photo upload.
     */
    private String previouspage;
    /**
     * True only in the two sign-up modes. It shows the password row, makes the password mandatory
     * and routes submit to createConsumer instead of updateProfile.
     */
    private boolean requiredPassword = false;
    /**
     * Keeps the last gender read from the radio group. When neither button is checked, getGender
     * returns this leftover value, which stays empty until a button has been read as checked.
     */
    private String selectedGender = "";
    private ProgressDialog progressDialog;
    private LinearLayout mLayoutPasswordField;
    /**
     * Never changed after construction, so it only gives showDatePicker today's date, and
     * updateDate then replaces that date.
     */
    private Calendar calendar = Calendar.getInstance();
    String TAG = "ipAddress";
    /* DatePickerDialog.OnDateSetListener */
    private DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        String DOB = MyDateUtil.convertToDDMMYYYYForServer(cal.getTime());
        mTxtDOB.setText(DOB);
    };
    /**
     * The date picker always opens on 1 January 1980, whatever date the field already shows.
     */
    private static final int DEFAULT_YEAR = 1980;
    private static final int DEFAULT_MONTH = Calendar.JANUARY;
    private static final int DEFAULT_DAY = 1;

    private LinearLayout mainLayout;
    private LinearLayout mTxtEmailLayout;
    private LinearLayout mTxtPasswordLayout;
    private LinearLayout mTxtNameLayout;
    private LinearLayout mTxtDobLayout;
    /**
     * Where the camera writes the photo, and later the cropped output. It is saved in
     * onSaveInstanceState so that a recreated activity can still find it in onActivityResult.
     */
    private Uri fileUri;
    /**
     * Request codes used to route results in onActivityResult. They must stay distinct from each
     * other and from the crop library's own request code, which is matched in the final branch.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_CAMERA_PERMISSION = 3000;
    private static final int REQUEST_STORAGE = 2;
    private static final int SELECT_FILE = 1;
    /**
     * Static name of the last generated or cropped image file. It is written in getOutputMediaFile
     * and in the image handlers, but nothing in this class reads it back.
     */
    public static String filename = "";
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Set to 1 for the camera and 2 for the gallery in showBottomDialog. It is kept across
     * permission prompts and recreation so the granted path knows which picker to open, and it is
     * passed to the upload task.
     */
    private int uploadMode;
    private static final int SHARE_BARCODE_DIMENSION = 500;
    private ImageView mIconNameInfo;
    private ImageView mIconPasswordInfo;
    private ImageView mIconEmailInfo;
    private ImageView mIconPhoneInfo;
    private ImageView mIconDOBInfo;
    private ImageView mIconGenderInfo;

    EditText referCodeEdt;
    EditText promoCodeEdt;
    /**
     * Filled only when submit is pressed. In sign-up mode referCode is rewritten to "dial,number"
     * without plus signs before it is sent.
     */
    String referCode = null;
    String promoCode = null;
    private ImageView mIconReferralInfo;
    private ImageView mIconPromoInfo;
    LinearLayout layoutRefferalField;
    LinearLayout layoutPromoField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // An activity made again while the camera app was open gets back where the photo goes.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            uploadMode = savedInstanceState.getInt("uploadMode");
        }
        context = getApplicationContext();
        // Replaces the thread policy with one that permits everything, so disk and network work on
        // the UI thread, such as the blocking task.get() in getlocation, is not flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        spf = getSharedPreferences(
                "MyPrefs", MODE_PRIVATE);
        // Loaded before initializeLayout because that method reads both values to derive and show
        // the dial code.
        CommonUtil.USER_COUNTRY_CODE = spf.getString(CommonUtil.USER_COUNTY_CODE_KEY, "");
        CommonUtil.USER_DIAL_COUNTRY_CODE = spf.getString(CommonUtil.USER_DIAL_COUNTRY_CODE_KEY, "");
        /*  Initialize All The Layout Elements */
        initializeLayout();
        /* Get Intent From Previous Activity */
        if (getIntent().getExtras() != null) {
            previouspage = getIntent().getStringExtra("profilecomefrom");
            if (previouspage != null) {
                // Facebook and IncompleteForm entries share the edit flow without changing the
                // title. A sign-up entry fills name, email and password from the extras, and every
                // other value, including a missing one, opens the plain edit screen.
                if (previouspage.equalsIgnoreCase("FacebookSignInActivity")) {
                    showProfileFromFB();
                } else if (previouspage.equalsIgnoreCase("VerifyMobileNoActivity")) {
                    showFromMobileSignUp();
                } else if (previouspage.equalsIgnoreCase("SignUpActivity")) {
                    showFromSignUp(getIntent().getStringExtra("name"), getIntent().getStringExtra("email"), getIntent().getStringExtra("password"));
                } else if (previouspage.equalsIgnoreCase("IncompleteForm")) {
                    showProfileFromFB();
                } else {
                    showProfile();
                }
            } else {
                showProfile();
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. Without it, a camera result arriving after
        // recreation would crop a null Uri.
        outState.putParcelable("fileUri", fileUri);
        outState.putInt("uploadMode", uploadMode);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            callPNS();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so notification broadcasts are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
        // Each flag applies the code chosen elsewhere once and is then lowered, so later resumes
        // do not overwrite a code the user changed again.
        if (CommonUtil.REFRESHPHONECODE) {
            mTxtPhoneCode.setText(CommonUtil.SELECTEDCOUNTRYCODE);
            CommonUtil.REFRESHPHONECODE = false;
        }

        if (CommonUtil.REFRESHREFERRALPHONECODE) {
            mTxtReferralPhoneCode.setText(CommonUtil.SELECTEDCOUNTRYREFERRALCODE);
            CommonUtil.REFRESHREFERRALPHONECODE = false;
        }

        // A raised REFRESH_MYID reloads the picture from CommonUtil.CONSUMER_ProfPicURL and lowers
        // the flag. Note that handleSelectedImage and the upload callback raise the same flag.
        if (CommonUtil.REFRESH_MYID) {
            CommonUtil.REFRESH_MYID = false;
            applyContentData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here, and super still runs for it and for all other items.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /* Initialization Function */
    private void initializeLayout() {


        layoutRefferalField = (LinearLayout) findViewById(R.id.layoutRefferalField);
        layoutPromoField = (LinearLayout) findViewById(R.id.layoutPromoCodeField);

        mIconReferralInfo = (ImageView) findViewById(R.id.iconReferalPhoneInfo);
        mIconPromoInfo = (ImageView) findViewById(R.id.iconPromoCodeInfo);

        mTxtCreateAcc = (TextView) findViewById(R.id.createAccTxt);
        mTxtAddPhoto = (TextView) findViewById(R.id.addPhoto_txt);
        mImgprofile = (RoundedImageView) findViewById(R.id.profileImg);
        mImgback = (ImageView) findViewById(R.id.backImg);
        mTxtName = (EditText) findViewById(R.id.txtName);
        mTxtGender = (RadioGroup) findViewById(R.id.txtGender);

        referCodeEdt = (EditText) findViewById(R.id.txtReferralPhone);
        promoCodeEdt = (EditText) findViewById(R.id.txtPromoCode);

        mRadioButtonMale = (RadioButton) findViewById(R.id.radioGenderMale);
        mRadioButtonFemale = (RadioButton) findViewById(R.id.radioGenderFemale);
        mTxtDOB = (TextView) findViewById(R.id.txtDOB);
        mTxtPhoneCode = (TextView) findViewById(R.id.txtPhoneCode);
        mTxtReferralPhoneCode = (TextView) findViewById(R.id.txtReferalPhoneCode);
        mTxtPhone = (EditText) findViewById(R.id.txtPhone);
        mTxtEmail = (EditText) findViewById(R.id.txtEmail);
        mLayoutPasswordField = (LinearLayout) findViewById(R.id.layoutPasswordField);
        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        // Hidden by default. Only showFromSignUp and showFromMobileSignUp make it visible again.
        mLayoutPasswordField.setVisibility(View.GONE);
        mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);
        mainLayout = (LinearLayout) findViewById(R.id.layoutContent);
        mTxtEmailLayout = (LinearLayout) findViewById(R.id.layoutEmailField);
        mTxtPasswordLayout = (LinearLayout) findViewById(R.id.layoutPasswordField);
        mTxtNameLayout = (LinearLayout) findViewById(R.id.layoutNameField);
        mTxtDobLayout = (LinearLayout) findViewById(R.id.layoutDOBField);
        mIconNameInfo = (ImageView) findViewById(R.id.iconNameInfo);
        mIconGenderInfo = (ImageView) findViewById(R.id.iconGenderInfo);
        mIconDOBInfo = (ImageView) findViewById(R.id.iconDOBInfo);
        mIconPhoneInfo = (ImageView) findViewById(R.id.iconPhoneInfo);
        mIconEmailInfo = (ImageView) findViewById(R.id.iconEmailInfo);
        mIconPasswordInfo = (ImageView) findViewById(R.id.iconPasswordInfo);
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonSubmit, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtCreateAcc, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));


        // A dial code is looked up only when a country code is known but the dial code is still
        // missing. The lookup also saves what it finds to MyPrefs.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.USER_COUNTRY_CODE) && StringUtil.checkEmptyNullNone(CommonUtil.USER_DIAL_COUNTRY_CODE)) {

            CommonUtil.USER_DIAL_COUNTRY_CODE = getCountryDialCode();
        }

        if (!StringUtil.checkEmptyNullNone(CommonUtil.USER_DIAL_COUNTRY_CODE)) {
            // Both the phone and referral labels start from the user's dial code with a leading
            // plus, and submit strips that plus again.
            mTxtPhoneCode.setText("+" + CommonUtil.USER_DIAL_COUNTRY_CODE);
            mTxtReferralPhoneCode.setText("+" + CommonUtil.USER_DIAL_COUNTRY_CODE);
        }
        mImgback.setOnClickListener(v -> finish());
        mImgprofile.setOnClickListener(v -> showBottomDialog());
        mTxtAddPhoto.setOnClickListener(v -> showBottomDialog());
        /* Create Button Click Event */
        mButtonSubmit.setOnClickListener(v -> {
            CommonUtil.hideKeyBoard(this, v);
            String name = mTxtName.getText().toString().trim();
            // The name is trimmed first, so a name made only of spaces is treated as missing.
            if (!name.isEmpty() && name.length() > 0) {
                String dob = mTxtDOB.getText().toString().trim();

                // Reads the dial code from its label and drops the leading plus. For example "+65"
                // becomes "65", which is the form both the 65 check and the stored "dial,number"
                // value use.
                String mobileNo = mTxtPhoneCode.getText().toString().trim();
                if (mobileNo.substring(0, 1).equals("+")) {
                    mobileNo = mobileNo.substring(1, mobileNo.length());
                }
                String mobilePhoneNo = mTxtPhone.getText().toString().trim();
                if (!mobilePhoneNo.isEmpty() && mobilePhoneNo.length() > 0) {

                    // For dial code 65 the local number must be exactly 8 digits starting with 3,
                    // 6, 8 or 9. For example "91234567" passes, while "1234567" or "71234567"
                    // raises the invalid-mobile alert.
                    if (mobileNo.equalsIgnoreCase("65")) {
                        System.out.println("ph no->" + mobilePhoneNo);
                        if (mobilePhoneNo.length() != 8 || (mobilePhoneNo.charAt(0) != '8' && mobilePhoneNo.charAt(0) != '9' && mobilePhoneNo.charAt(0) != '3' && mobilePhoneNo.charAt(0) != '6')) {
                            System.out.println("ph char->" + mobilePhoneNo.charAt(0));
                            CommonUtil.showAlertOkay(this, getString(R.string.text_alert), getString(R.string.login_valid_mobile));
                            return;
                        }
                    }

                    // Mobile numbers are sent and stored as "dial,number", for example
                    // "65,91234567". getProfile and createConsumer split on the comma to get the
                    // parts back.
                    String phoneNo = mobileNo + "," + mobilePhoneNo;
                    String email = mTxtEmail.getText().toString().trim();
                    if (!email.isEmpty() && email.length() > 0) {
                        // Uses the platform's EMAIL_ADDRESS pattern. In edit mode the field is
                        // disabled, so the value checked is the one getProfile loaded.
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            CommonUtil.AlertDialogOneButton(this, getString(R.string.login_valid_email), getString(R.string.ok));
                            return;
                        }
                        String password = "";
                        // The password is checked only in sign-up mode. In edit mode it stays
                        // empty and is never sent.
                        if (requiredPassword) {
                            password = mTxtPassword.getText().toString().trim();
                            if (password.isEmpty() || password.length() <= 0) {
                                CommonUtil.AlertDialogOneButton(this, getString(R.string.login_enter_password), getString(R.string.ok));
                                return;
                            }
                        }


                        // Taken untrimmed. An empty referral number is allowed, and the 8-digit
                        // rule applies only when the referral label reads exactly "+65".
                        referCode = referCodeEdt.getText().toString();
                        System.out.println("refph no->" + referCode);

                        System.out.println("refph ->" + mTxtReferralPhoneCode.getText().toString());
                        if (mTxtReferralPhoneCode.getText().toString().equals("+65")) {
                            if (referCode.length() != 0) {
                                if (referCode.length() != 8 || (referCode.charAt(0) != '8' && referCode.charAt(0) != '9' && referCode.charAt(0) != '3' && referCode.charAt(0) != '6')) {
                                    System.out.println("ph char->" + phoneNo.charAt(0));
                                    CommonUtil.showAlertOkay(this, getString(R.string.text_alert), getString(R.string.login_valid_referal_mobile));
                                    return;
                                }
                            }
                        }


                        // The promo code is sent as typed, without trimming or any other check.
                        promoCode = promoCodeEdt.getText().toString();


                        String gender = getGender();
                        if (requiredPassword) {


                            // Joins the referral dial code and number, then removes every plus.
                            // For example "+65" and "81234567" become "+65,81234567" and then
                            // "65,81234567".
                            String refferalCode = mTxtReferralPhoneCode.getText().toString();

                            if (referCode.length() != 0) {
                                referCode = refferalCode + "," + referCode;
                                referCode = referCode.replace("+", "");

                            }

                            createConsumer(name, phoneNo, email, password, gender, dob, referCode, promoCode);
                        } else {
                            // The edit path sends only name, phone, email, gender and date of
                            // birth. Referral and promo values are read but not used here.
                            updateProfile(name, phoneNo, email, gender, dob);
                        }

                    } else {
                        CommonUtil.AlertDialogOneButton(this, getString(R.string.login_enter_email), getString(R.string.ok));
                    }

                } else {
                    CommonUtil.AlertDialogOneButton(this, getString(R.string.login_enter_mobile_no), getString(R.string.ok));
                }
            } else {
                CommonUtil.AlertDialogOneButton(this, getString(R.string.login_enter_name), getString(R.string.ok));
            }
        });


        // Both the label and its row open the same picker, so a tap anywhere on the row works.
        mTxtDOB.setOnClickListener(v -> showDatePicker(v));
        mTxtDobLayout.setOnClickListener(v -> showDatePicker(v));
        // Opens the country list with "for" set to "phone". The referral label does the same with
        // "referral", which lets the picker tell which code to return.
        mTxtPhoneCode.setOnClickListener(v -> {

            Intent cindex = new Intent(ProfileActivity.this, CountryActivity.class);
            cindex.putExtra("CountryListType", 1);
            cindex.putExtra("for", "phone");
            startActivity(cindex);
        });


        mTxtReferralPhoneCode.setOnClickListener(v -> {
            Intent cindex = new Intent(ProfileActivity.this, CountryActivity.class);
            cindex.putExtra("CountryListType", 1);
            cindex.putExtra("for", "referral");
            startActivity(cindex);
        });

        mIconNameInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_name)));
        mIconGenderInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_gender)));
        mIconDOBInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_dob)));
        mIconPhoneInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_phone)));
        mIconEmailInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_email)));
        mIconPasswordInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_password)));
        mIconReferralInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_referral)));
        mIconPromoInfo.setOnClickListener(v -> showToolTip(v, getString(R.string.tip_promo)));
    }

    /**
     * Starts AutoSyncActivity as the only activity in a new task, because CLEAR_TASK together with
     * NEW_TASK drops the existing back stack.
     */
    private void gotoSync() {
        Intent cindex = new Intent(ProfileActivity.this, AutoSyncActivity.class);
        cindex.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(cindex);
    }

    /**
     * Resets the wallet sync flag to "0", then makes ConsumerTabActivity the root of a fresh task.
     * Both the sign-up success path and an IncompleteForm update end here.
     */
    private void gotoSynAfterSignup() {
        CommonUtil.WALLET_SYNC_FLAG = "0";
        Intent cindex = new Intent(ProfileActivity.this, ConsumerTabActivity.class);
        cindex.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(cindex);
        finish();
    }

    /**
     * Edit mode: hides the referral and promo rows, retitles the screen and button, locks the
     * email and then fetches the stored profile to fill the form.
     */
    private void showProfile() {
        layoutRefferalField.setVisibility(View.GONE);
        layoutPromoField.setVisibility(View.GONE);
        // A picture URL of "" or "none" both mean no picture, so the placeholder icon is shown and
        // the add-photo text is kept.
        if (!CommonUtil.CONSUMER_ProfPicURL.equals("")) {
            if (!CommonUtil.CONSUMER_ProfPicURL.equals("none")) {
                Picasso.with(context).load(CommonUtil.CONSUMER_ProfPicURL).into(mImgprofile);
                mTxtAddPhoto.setText(getString(R.string.edit_photo));
            } else {
                mImgprofile.setImageResource(R.drawable.ic_profile);
            }
        } else {
            mImgprofile.setImageResource(R.drawable.ic_profile);
        }

        mTxtCreateAcc.setText(getString(R.string.myid_editprofile));
        mButtonSubmit.setText(getString(R.string.text_save));
        mLayoutPasswordField.setVisibility(View.GONE);
        requiredPassword = false;
        mTxtEmail.setEnabled(false);
        getProfile();
    }

    /**
     * Same as showProfile, except that the referral and promo rows, the title and the button text
     * stay as laid out.
     */
    private void showProfileFromFB() {

        if (!CommonUtil.CONSUMER_ProfPicURL.equals("")) {
            if (!CommonUtil.CONSUMER_ProfPicURL.equals("none")) {
                Picasso.with(context).load(CommonUtil.CONSUMER_ProfPicURL).into(mImgprofile);
                mTxtAddPhoto.setText(getString(R.string.edit_photo));
            } else {
                mImgprofile.setImageResource(R.drawable.ic_profile);
            }
        } else {
            mImgprofile.setImageResource(R.drawable.ic_profile);
        }
        mLayoutPasswordField.setVisibility(View.GONE);
        requiredPassword = false;
        mTxtEmail.setEnabled(false);
        getProfile();
    }

    /**
     * Sign-up from the email form: shows the referral, promo and password rows, pre-fills the
     * three values passed in, and switches submit to createConsumer.
     */
    private void showFromSignUp(String name, String email, String password) {
        layoutRefferalField.setVisibility(View.VISIBLE);
        layoutPromoField.setVisibility(View.VISIBLE);
        mTxtName.setText(name);
        mTxtEmail.setText(email);
        mTxtPassword.setText(password);

        mLayoutPasswordField.setVisibility(View.VISIBLE);
        requiredPassword = true;
    }

    /**
     * Sign-up after mobile verification: the up arrow is hidden, and every field starts empty
     * except the dial codes set in initializeLayout.
     */
    private void showFromMobileSignUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mLayoutPasswordField.setVisibility(View.VISIBLE);
        requiredPassword = true;
        layoutRefferalField.setVisibility(View.VISIBLE);
        layoutPromoField.setVisibility(View.VISIBLE);

    }

    /**
     * Runs only when the local Country table has rows and a network is available. It blocks the
     * calling thread on task.get() until the location lookup returns, and then sets both dial-code
     * labels from the detected country.
     */
    public void getlocation() {

        List<Country> listcountry = Country.findWithQuery(Country.class, "Select * from Country");
        String countryName = null;
        String countryCode = null;
        boolean isFound = true;
        if (!listcountry.isEmpty()) {
            if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                Toast.makeText(context, "No internet connection. Please turn on internet connection.", Toast.LENGTH_SHORT).show();
            } else {
                DetectLocationAsyncTask task = new DetectLocationAsyncTask(context, "Nothing");
                task.execute(new String[]{"http://ip-api.com/xml/?key=YOUR_IP_API_KEY"});
                try {
                    String result = task.get();

                    if (result != null) {
                        // The response is lowercased first, so the tag searches below are written
                        // in lowercase and the extracted code comes out lowercase.
                        String fullCity = result.toLowerCase();
                        int startCity = 0;
                        int endCity = 0;
                        startCity = fullCity.indexOf("<country>");
                        endCity = fullCity.indexOf("</country>");

                        if (startCity != -1 && endCity != -1) {
                            countryName = fullCity.substring(startCity + "<country>".length(), endCity).trim();
                        }

                        // The CDATA-wrapped form of the country code is tried first. If it is
                        // missing, the code falls back to "sg" and isFound is cleared so the plain
                        // element gets a try.
                        startCity = fullCity.indexOf("<countrycode><![cdata[");
                        endCity = fullCity.indexOf("]]></countrycode>");
                        if (startCity != -1 && endCity != -1) {
                            countryCode = fullCity.substring(
                                    startCity + "<countrycode><![cdata[".length(),
                                    endCity).trim();
                        } else {
                            countryCode = "sg";
                            isFound = false;

                        }

                        // Fall back to a plain (non-CDATA) country code element
                        if (!isFound) {
                            // For example "<countrycode>my</countrycode>" yields "my". If neither
                            // form is present the code stays "sg".
                            startCity = fullCity.indexOf("<countrycode>");
                            endCity = fullCity.indexOf("</countrycode>");

                            if (startCity != -1 && endCity != -1) {
                                countryCode = fullCity.substring(startCity + "<countrycode>".length(), endCity).trim();

                            }
                        }
                        // Compares with each country's short code ignoring case, and the first
                        // match sets both the phone and referral labels to "+" plus that country's
                        // dial code. If no country matches, the labels keep their values.
                        for (int i = 0; i < listcountry.size(); i++) {
                            if (listcountry.get(i).getCountryShortCode().toLowerCase().equalsIgnoreCase(countryCode)) {
                                mTxtPhoneCode.setText("+" + ((Country) listcountry.get(i)).getCountryCode());
                                mTxtReferralPhoneCode.setText("+" + ((Country) listcountry.get(i)).getCountryCode());
                                break;
                            }

                        }
                    } else {
                        Toast.makeText(context, "Failed connect to Server.", Toast.LENGTH_SHORT).show();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Each entry of the DialingCountryCode array is read as "dial,short" split on the comma. The
     * first entry whose second part equals the user's country code gives the dial code, which is
     * saved to MyPrefs with commit, so it is written before the method returns.
     */
    String getCountryDialCode() {
        String dialCode = null;
        String[] rl = getResources().getStringArray(R.array.DialingCountryCode);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");

            if (g[1].trim().equals(CommonUtil.USER_COUNTRY_CODE.trim())) {
                dialCode = g[0];
                SharedPreferences.Editor editor = getSharedPreferences(
                        "MyPrefs", MODE_PRIVATE).edit();
                editor.putString(CommonUtil.USER_DIAL_COUNTRY_CODE_KEY, dialCode);
                editor.commit();
                break;
            }

        }
        // Null when no entry matches, and nothing is saved in that case.
        return dialCode;
    }

    private String getGender() {
        int genderId = mTxtGender.getCheckedRadioButtonId();
        if (genderId == R.id.radioGenderMale) {
            selectedGender = "male";
        } else if (genderId == R.id.radioGenderFemale) {
            selectedGender = "female";
        }
        return selectedGender;
    }

    /**
     * Anything other than "male" or "female", compared ignoring case, clears both buttons. Note
     * that getGender may still return the previous value afterwards.
     */
    private void setGender(String gender) {
        if (gender.equalsIgnoreCase("male")) {
            mRadioButtonMale.setChecked(true);
        } else if (gender.equalsIgnoreCase("female")) {
            mRadioButtonFemale.setChecked(true);
        } else {
            mRadioButtonMale.setChecked(false);
            mRadioButtonFemale.setChecked(false);
        }
    }

    private void showDatePicker(View v) {
        CommonUtil.hideKeyBoard(context, v);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The calendar's date is passed only to satisfy the constructor, because updateDate on the
        // next line replaces it.
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        dialog.updateDate(DEFAULT_YEAR, DEFAULT_MONTH, DEFAULT_DAY);
        // Taps the picker's first touchable view before showing it, so the dialog opens with that
        // control already activated. This needs the picker to have at least one touchable child.
        dialog.getDatePicker().getTouchables().get(0).performClick();
        dialog.show();
    }

    /**
     * Only runs with a network. Without one, nothing is sent and no message is shown.
     */
    private void createConsumer(String name, String phoneNo, String email, String password, String gender, String dob, String referCode, String promoCode) {

        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            showProgressDialog();
            SignUpAsyncTask task = new SignUpAsyncTask(name, phoneNo, email, password, gender, dob, referCode, promoCode, CommonUtil.DEVICE_TOKEN, new SignUpAsyncTask.Callback() {
                @Override
                public void onSuccess(Consumer consumer) {
                    cancelProgressDialog();
                    // The account is accepted when the status is "true" or "1", ignoring case. Any
                    // other status shows the server's prompt message and keeps the form open.
                    if (consumer.getStatus().equalsIgnoreCase("true") || consumer.getStatus().equalsIgnoreCase("1")) {
                        // Both the user ID and the device token ID must be integer strings,
                        // because Integer.parseInt throws on anything else.
                        CommonUtil.CONSUMER_ID = Integer.parseInt(consumer.getUserID());
                        CommonUtil.CONSUMER_Email = consumer.getConsumerEmail();
                        CommonUtil.CONSUMER_Password = consumer.getConsumerPassword();
                        CommonUtil.CONSUMER_Name = consumer.getFullname();
                        CommonUtil.CONSUMER_Gender = consumer.getGender();
                        CommonUtil.CONSUMER_MobileNo = consumer.getMobileNo();
                        CommonUtil.CONSUMER_MobileVerifiedFlag = consumer.getVerifiedFlag();

                        CommonUtil.CONSUMER_ProfPicURL = consumer.getProfileImageURL();
                        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(consumer.getDeviceTokenID());
                        CommonUtil.WALLETPROGRAMAVAILABILITY = consumer.getWalletProgramAvailability();
                        // The stored mobile is "dial,number", so the first part is used to look up
                        // the country. When no country matches, the COUNTRY_ globals keep their
                        // earlier values, and those are the values saved below.
                        String[] mobilenoArray1 = CommonUtil.CONSUMER_MobileNo.split(",");
                        Country country = null;
                        if (mobilenoArray1.length > 0) {
                            country = CommonUtil.Database_CheckCountry(mobilenoArray1[0]);
                            if (country != null) {
                                CommonUtil.COUNTRY_INDEX = country.getCountryId();
                                CommonUtil.COUNTRY_NAME = country.getCountryName();
                                CommonUtil.COUNTRY_CODE = country.getCountryCode();
                                CommonUtil.COUNTRY_SHORT_CODE = country.getCountryShortCode();
                                CommonUtil.COUNTRY_CURRENCY = country.getCountryCurrencyCode();
                            }
                        }

                        // Saves the session to "MeldelixSharedPreferences", a different file from
                        // the "MyPrefs" file that holds the dial codes. The password is removed
                        // instead of being stored.
                        SharedPreferences sharedPreferences = getSharedPreferences("MeldelixSharedPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("LoginStatus", true);
                        editor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
                        editor.putString("CONSUMER_Email", CommonUtil.CONSUMER_Email);
                        editor.remove("CONSUMER_Password");
                        editor.putString("CONSUMER_Name", CommonUtil.CONSUMER_Name);
                        editor.putString("CONSUMER_Gender", CommonUtil.CONSUMER_Gender);
                        editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                        editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                        editor.putInt("DEVICE_TOKEN_ID", CommonUtil.DEVICE_TOKEN_ID);
                        editor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
                        editor.putInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
                        editor.putString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
                        editor.putInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
                        editor.putString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
                        editor.putString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
                        editor.apply();

                        // A photo chosen during email sign-up was held back by
                        // handleSelectedImage, so it is uploaded here, after the account exists
                        // and before the screen is left.
                        if (CommonUtil.PROFILEPICFILE_TOUPLOAD != null) {
                            uploadImageTask(uploadMode);
                        }

                        //---------------------Sync Data Loader---------------
                        CommonUtil.getDataFromDB();
                        gotoSynAfterSignup();

                    } else {
                        CommonUtil.AlertDialogOneButton(ProfileActivity.this, consumer.getPromptMessage(), getString(R.string.text_ok));
                    }

                }

                @Override
                public void onError(String errorMessage) {
                    cancelProgressDialog();
                    Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
            task.execute(new String[]{"https://loyalty-api.example/app/newapi/ConsumersignupCMDV1"});
        }
    }

    /**
     * Makes a new dialog on each call and replaces the reference. Because it cannot be cancelled,
     * only cancelProgressDialog in a task callback removes it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe to call before any dialog exists, or after the dialog has been dismissed.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fills the form from the server. Both a rejected status and a request error close this
     * screen, and without a network nothing is fetched and the form stays as it is.
     */
    private void getProfile() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            showProgressDialog();
            GetProfileTask task = new GetProfileTask(new GetProfileTask.Callback() {
                @Override
                public void onSuccess(Consumer consumer) {
                    cancelProgressDialog();
                    if (consumer.getStatus().equalsIgnoreCase("true") || consumer.getStatus().equalsIgnoreCase("1")) {
                        mTxtName.setText(consumer.getFullname());
                        // Places the cursor after the loaded name so that typing continues at the
                        // end.
                        if (mTxtName.length() > 1) {
                            mTxtName.setSelection(mTxtName.getText().length());
                        }
                        setGender(consumer.getGender());
                        mTxtDOB.setText(consumer.getDateOfBirth());

                        // For example "65,91234567" becomes "+65" in the code label and "91234567"
                        // in the number field. A value of "" or "none" leaves both fields
                        // untouched, and a value without a comma sets only the code.
                        if (!consumer.getMobileNo().equals("") && !consumer.getMobileNo().equals("none")) {
                            String[] mobilenoArray = consumer.getMobileNo().split(",");
                            if (mobilenoArray.length > 0) {
                                mTxtPhoneCode.setText("+" + mobilenoArray[0]);
                                if (mobilenoArray.length > 1) {
                                    mTxtPhone.setText(mobilenoArray[1]);
                                }
                            }
                        }
                        mTxtEmail.setText(consumer.getConsumerEmail());
                    } else {
                        finish();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    cancelProgressDialog();
                    Timber.e(errorMessage);
                    finish();
                }
            });
            task.execute(new String[]{"https://loyalty-api.example/app/newapi/ConsumerProfileCmd"});
        }
    }

    private void updateProfile(String fullName, String phoneNo, String email, String gender, String dob) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            showProgressDialog();
            // The result list holds the status at index 0 and the server's message at index 1, for
            // both success and failure.
            ProfileAsyncTask task = new ProfileAsyncTask(gender, dob, phoneNo, fullName, email, new ProfileAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    cancelProgressDialog();
                    if (result.get(0).equalsIgnoreCase("true") || result.get(0).equalsIgnoreCase("1")) {
                        // Only name, gender and mobile are copied to the globals and saved. Email
                        // and date of birth are not stored locally, and REFRESH_MYID asks the next
                        // resume to reload the picture.
                        CommonUtil.REFRESH_MYID = true;
                        CommonUtil.CONSUMER_Name = fullName;
                        CommonUtil.CONSUMER_Gender = gender;
                        CommonUtil.CONSUMER_MobileNo = phoneNo;
                        SharedPreferences sharedPreferences = getSharedPreferences("MeldelixSharedPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("CONSUMER_Name", CommonUtil.CONSUMER_Name);
                        editor.putString("CONSUMER_Gender", CommonUtil.CONSUMER_Gender);
                        editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                        editor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                        builder.setMessage(result.get(1))
                                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
                        // Every way of closing the success dialog, including its OK button, runs
                        // this listener. IncompleteForm users go on to the main tabs, and everyone
                        // else returns to the previous screen.
                        builder.setOnDismissListener(dialog -> {
                            if ("IncompleteForm".equalsIgnoreCase(previouspage)) {
                                gotoSynAfterSignup();
                            } else {
                                finish();
                            }
                        });

                        final AlertDialog alert = builder.create();
                        alert.show();
                        // The dialog's message and button views exist only after show(), which is
                        // why the fonts are applied after it.
                        TextView textView = (TextView) alert.findViewById(android.R.id.message);
                        Button yes_btn = (Button) alert.findViewById(android.R.id.button1);
                        textView.setTypeface(CommonUtil.FONTREGULAR);
                        yes_btn.setTypeface(CommonUtil.FONTREGULAR);
                    } else {
                        CommonUtil.AlertDialogOneButton(ProfileActivity.this, result.get(1), getString(R.string.text_ok));
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    cancelProgressDialog();
                    CommonUtil.AlertDialogOneButton(ProfileActivity.this, errorMessage, getString(R.string.text_ok));
                }
            });
            task.execute(new String[]{"https://loyalty-api.example/app/newapi/ConsumerProfileCmd"});
        }
    }

    private void showToolTip(View view, String text) {
        new Tooltip.Builder(view)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(R.dimen.tip_text_size)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.cornFlowerBlue))
                .setCancelable(true)
                .setCornerRadius(R.dimen.tip_corner)
                .show();
    }

    /**
     * Camera and gallery both go through prepareTakePhoto, and uploadMode is set first so that the
     * later permission result knows which one was picked.
     */
    private void showBottomDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sView = getLayoutInflater().inflate(R.layout.layout_camera, null);

        dialog.setContentView(sView);
        dialog.show();

        FrameLayout flayoutCamera = (FrameLayout) sView.findViewById(R.id.fl_camera);
        flayoutCamera.setOnClickListener(view -> {
            dialog.dismiss();
            uploadMode = 1;
            prepareTakePhoto();
        });

        FrameLayout flayoutGallery = (FrameLayout) sView.findViewById(R.id.fl_gallery);
        flayoutGallery.setOnClickListener(view -> {
            dialog.dismiss();
            uploadMode = 2;
            prepareTakePhoto();
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void prepareTakePhoto() {
        // Both camera and storage permission are needed, even for the gallery. If either is
        // missing, both are requested together under REQUEST_CAMERA_PERMISSION.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, an indefinite Snackbar explains why, and the request is
            // made only after the user taps OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar snackbar = Snackbar.make(mainLayout, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.text_ok, view -> {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
                        });
                snackbar.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            if (uploadMode == 1) {
                profPicTakePhoto();
            } else if (uploadMode == 2) {
                profPicChoosePhoto();
            }
        }
    }

    /**
     * The camera writes to the Uri kept in fileUri, so the photo's location is known before the
     * result comes back, and the capture intent itself returns no data.
     */
    private void profPicTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void profPicChoosePhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), SELECT_FILE);
    }

    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Places files in a folder under the shared public Pictures directory, creating it when
     * needed, and returns null if that fails. The name has the form IMG_ followed by
     * yyyyMMdd_HHmmss and .jpg, using the device's default locale.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "AppPhotos"
        );
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = null;
        // Any type other than MEDIA_TYPE_IMAGE returns null and leaves filename unchanged.
        if (type == MEDIA_TYPE_IMAGE) {

            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            filename = "IMG_" + timeStamp + ".jpg";
        }
        return mediaFile;

    }

    /**
     * The crop goes to a new timestamped file in the same folder, so the source photo is kept. The
     * library reports back through onActivityResult with its own request code.
     */
    private void beginCrop(Uri source) {
        Crop.of(source, getOutputMediaFileUri(MEDIA_TYPE_IMAGE)).start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A camera success crops the file that fileUri names. Cancel and failure only show a
        // toast, so the current picture and any pending upload stay as they were.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                //------Implement Cropping------------
                beginCrop(fileUri);
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image capture
                Toast.makeText(this, getResources().getString(R.string.cancelled_capture_img), Toast.LENGTH_SHORT).show();
            } else {
                // Image capture failed, advise user
                Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SELECT_FILE) {

            if (resultCode == Activity.RESULT_OK) {
                // The gallery result carries the picked image's Uri in its data, unlike the camera
                // result, which wrote to fileUri.
                Uri selected = result.getData();
                //------Implement Cropping------------
                beginCrop(selected);

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.cancelled_selected_img), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (resultCode == Activity.RESULT_OK) {
                //------Implement Cropping------------
                beginCrop(fileUri);

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.cancelled_selected_img), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only a successful crop reaches the handler, so a cancelled crop leaves everything
            // unchanged.
            if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                handleSelectedImage(result);
            }
        }
    }

    private void handleSelectedImage(Intent result) {
        // fileUri now points at the cropped file instead of the camera file, and that cropped file
        // is the one uploaded.
        fileUri = Crop.getOutput(result);
        if (fileUri != null) {
            mImgprofile.setImageURI(fileUri);
            filename = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/") + 1);
            CommonUtil.PROFILEPICFILE_TOUPLOAD = new File(fileUri.getPath());
            CommonUtil.REFRESH_MYID = true;
            // Uploads at once except on the email sign-up screen or when no source screen was
            // given. In the email sign-up case createConsumer uploads PROFILEPICFILE_TOUPLOAD
            // after the account is created.
            if (previouspage != null) {
                if (!previouspage.equalsIgnoreCase("SignUpActivity")) {
                    if (CommonUtil.PROFILEPICFILE_TOUPLOAD != null) {
                        uploadImageTask(uploadMode);
                    }
                }
            }
        }
    }

    /**
     * Same as handleSelectedImage but with an uncropped Uri. It uploads whatever the source screen
     * was.
     */
    private void handleSelectedImageWithoutCrop(Uri uri) {

        if (uri != null) {
            mImgprofile.setImageURI(uri);
            CommonUtil.REFRESH_MYID = true;
            filename = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);
            CommonUtil.PROFILEPICFILE_TOUPLOAD = new File(uri.getPath());
            uploadImageTask(uploadMode);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            boolean isGranted = false;
            // True only if the array is non-empty and every entry is granted. A cancelled request
            // delivers an empty array and counts as denied.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                } else {
                    isGranted = true;
                }
            }
            if (isGranted) {
                if (uploadMode == 1) {
                    profPicTakePhoto();
                } else if (uploadMode == 2) {
                    profPicChoosePhoto();
                }
            } else {
                // If the system still allows a rationale for either permission, the user can retry
                // from the Snackbar. Otherwise, for example after asking not to be asked again,
                // only a toast is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar snackbar = Snackbar.make(mainLayout, "Enable all permissions to take and upload photo", Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.text_ok, view -> {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
                            });
                    snackbar.show();
                } else {
                    Toast.makeText(this, "Please enable permissions to take and upload photo", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called from onResume when REFRESH_MYID is raised. A URL of "" or "none" leaves the current
     * picture in place.
     */
    private void applyContentData() {
        if (!CommonUtil.CONSUMER_ProfPicURL.equals("") && !CommonUtil.CONSUMER_ProfPicURL.equals("none")) {
            Picasso.with(context).load(CommonUtil.CONSUMER_ProfPicURL).into(mImgprofile);
        }
    }

    /**
     * The parameter shadows the field with the same name. Without a network nothing is uploaded
     * and no message is shown.
     */
    private void uploadImageTask(int uploadMode) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            UpdateProfilePictureAsyncTask task = new UpdateProfilePictureAsyncTask(uploadMode);
            task.execute(new String[]{"https://loyalty-api.example/app/newapi/ConsumerPhotoCmd"});
            // The callback reads the finished task's result. The parsed list holds the status at
            // index 0, the new picture URL at index 1 and the message at index 2.
            ConnectionUtil.whenDone(task, () -> {
                try {
                    String requestResult = task.get();
                    if (requestResult != null) {
                        ArrayList<String> requestArray = task.getTaskResult(requestResult);

                        // On "1" or "true" the new URL replaces the global and the saved value,
                        // and REFRESH_MYID makes the next resume reload it. On failure only the
                        // server's message at index 2 is shown.
                        if (requestArray.get(0).equals("1") || requestArray.get(0).equals("true")) {
                            CommonUtil.REFRESH_MYID = true;
                            CommonUtil.CONSUMER_ProfPicURL = requestArray.get(1);
                            SharedPreferences sharedPreferences = getSharedPreferences("MeldelixSharedPreferences", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
                            editor.apply();
                            String msg = requestArray.get(2);
                            CommonUtil.showAlertOkay(ProfileActivity.this, getString(R.string.app_name), msg);
                        } else {
                            String alertStr = requestArray.get(2);
                            CommonUtil.showAlertOkay(ProfileActivity.this, getString(R.string.app_name), alertStr);
                        }
                    } else {
                        CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                    }
                } catch (Exception e) {
                    Timber.e("uploadImageTask: %s", e.getMessage());
                    CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                }
            });
        }
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        // Unregisters before super.onPause, mirroring the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    /**
     * Runs each time the notification broadcast arrives. The manager's callback gives a type and a
     * text, and the type alone decides which dialog, if any, is shown.
     */
    private void callPNS() {
        Timber.d("on callPNS called");
        NotificationManager manager = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String updatedContent) {
                Timber.d("type: %s, message: %s", type, updatedContent);
                // For "mpt" the content is split on double commas and no dialog is shown. Types
                // not listed in any branch are ignored.
                if (type.equals("mpt")) {
                    List<String> mpd = Splitter.on(",,").splitToList(updatedContent);
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") ||
                        type.equals("bundle") || type.equals("gv") || type.equals("rgv") ||
                        type.equals("rgvstripes") || type.equals("bundle_paid_programs") ||
                        type.equals("bundlevoucher") || type.equals("sct") || type.equals("package") ||
                        type.equals("punch") || type.equals("program_date_update") || type.equals("cashredemption")) {
                    showAlert(updatedContent);
                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    showAlertWithDismiss(type, updatedContent);
                } else if (type.equals("callinbox")) {

                    // "callinbox" sets the shared model's state to true before showing the
                    // message.
                    refreshInbox();
                    showAlertWithDismiss(type, updatedContent);
                }
            }

            @Override
            public void onError(String errorMessage) {
                Timber.e(errorMessage);
            }
        });
        manager.process();
    }

    /**
     * A titled thank-you dialog. As in updateProfile, the fonts are set after show() because the
     * views exist only then.
     */
    private void showAlert(String updatedContent) {
        android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.text_thankyou)
                .setMessage(updatedContent)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        alert.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        Button btn = (Button) alert.findViewById(android.R.id.button1);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        btn.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Shows the message without a title. The type argument does not change the dialog's content.
     */
    private void showAlertWithDismiss(String type, String message) {
        android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        alert.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        Button btn = (Button) alert.findViewById(android.R.id.button1);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        btn.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void refreshInbox() {
        CustomModel.getInstance().changeState(true);
    }
}

/*
 * Signs a consumer in by email and password. The form is checked on the device, then the
 * credentials and the current push token go to the login endpoint through SignInAsyncTask, and the
 * reply's status picks the next screen. A successful reply is copied into CommonUtil's static
 * fields and into the MeldelixSharedPreferences file, which initViews also reads to prefill the
 * last email. A local broadcast receiver, registered only between onResume and onPause, keeps
 * CommonUtil.DEVICE_TOKEN current. networkLogin reads that field when it builds the task, so a
 * token that arrives after that is not sent.
 */
package com.meldelix.singapore.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Consumer;
import com.meldelix.singapore.utilities.object.Country;
import com.meldelix.singapore.utilities.task.ServerSendPNSTask;
import com.meldelix.singapore.utilities.task.SignInAsyncTask;

import timber.log.Timber;

public class SignInActivity extends BaseActivity {

    private ImageView mImgback;

    private TextView mTxtHeader;

    String lat;

    String provider;

    protected boolean gps_enabled, network_enabled;

    private ProgressDialog progressDialog;

    private CoordinatorLayout mainLayout;

    private EditText mTxtEmailByEmail;

    private EditText mTxtPasswordByEmail;

    private Button mButtonSignInByEmail;

    private RelativeLayout mButtonForgotPasswordByEmail;

    private LinearLayout mButtonFacebookLoginByEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Language settings live in the separate MyPrefs file. Missing keys load as empty strings
        // into CommonUtil's static fields.
        SharedPreferences sp_USER_LANG = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        CommonUtil.IS_USER_LANGUAGE = sp_USER_LANG.getString(CommonUtil.IS_USER_LANGUAGE_KEY, "");
        CommonUtil.USER_LANGUAGE = sp_USER_LANG.getString(CommonUtil.USER_LANGUAGE_KEY, "");
        setupToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume called");
        // The receiver is registered here and unregistered in onPause, so a token broadcast is
        // caught only while this screen is in the foreground; one sent while it is paused is
        // missed.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.meldelix.singapore.SEND_TOKEN"));
    }

    /**
     * Copies the push token from a SEND_TOKEN broadcast into CommonUtil.DEVICE_TOKEN. An intent
     * without the extra leaves the previous token in place.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive called");
            if (intent != null && intent.hasExtra("extra_fcm_token")) {
                CommonUtil.DEVICE_TOKEN = intent.getStringExtra("extra_fcm_token");
                Timber.d("bc token: %s", CommonUtil.DEVICE_TOKEN);
            }
        }
    };

    @Override
    protected void onPause() {
        Timber.d("onPause called");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private void initViews() {

        mTxtEmailByEmail = (EditText) findViewById(R.id.txtEmailByEmail);

        mTxtPasswordByEmail = (EditText) findViewById(R.id.txtPasswordByEmail);

        mButtonSignInByEmail = (Button) findViewById(R.id.buttonSignInByEmail);

        mButtonForgotPasswordByEmail = (RelativeLayout) findViewById(R.id.buttonForgotPassowordByEmail);

        mButtonFacebookLoginByEmail = (LinearLayout) findViewById(R.id.buttonFacebookLoginByEmail);

        // Checks run in order and stop at the first failure: empty email, then malformed email,
        // then empty password, each with its own alert. Both fields are trimmed, so input of only
        // spaces counts as empty, and a password typed as " abc " is sent as "abc".
        mButtonSignInByEmail.setOnClickListener(view -> {
            CommonUtil.hideKeyBoard(SignInActivity.this, view);
            String email = mTxtEmailByEmail.getText().toString().trim();
            if (!email.isEmpty()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    CommonUtil.showAlertOkay(SignInActivity.this, getString(R.string.text_alert), getString(R.string.login_valid_email));
                    return;
                }
            } else {
                CommonUtil.showAlertOkay(SignInActivity.this, getString(R.string.text_alert), getString(R.string.login_enter_email));
                return;
            }
            String password = mTxtPasswordByEmail.getText().toString().trim();
            if (!password.isEmpty()) {
                networkLogin(email, password);
            } else {
                CommonUtil.showAlertOkay(SignInActivity.this, getString(R.string.text_alert), getString(R.string.login_enter_password));
                return;
            }
        });

        mButtonForgotPasswordByEmail.setOnClickListener(view -> startActivity(new Intent(SignInActivity.this, ForgotPasswordByEmailActivity.class)));

        mButtonFacebookLoginByEmail.setOnClickListener(view -> startActivity(new Intent(SignInActivity.this, FacebookSignInActivity.class)));

        // cacheConsumer writes this same file, so the email from the last successful sign-in is
        // restored here.
        SharedPreferences prefs = this.getSharedPreferences("MeldelixSharedPreferences",
                Context.MODE_PRIVATE);

        String defaultValue = "";

        String restoredText = "";

        if (prefs.contains("CONSUMER_Email")) {
            String name = prefs.getString("CONSUMER_Email", defaultValue);
            restoredText = name;
            // checkEmptyNullNone decides whether the email field is filled and, below, whether
            // focus goes straight to the password field.
            if (!StringUtil.checkEmptyNullNone(name)) {
                mTxtEmailByEmail.setText(name);
            }
        }

        if (!StringUtil.checkEmptyNullNone(restoredText)) {
            CommonUtil.showSoftKeyboard(SignInActivity.this, mTxtPasswordByEmail);
        }
        // Keeps the soft keyboard shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void setupToolbar() {

        mTxtHeader = (TextView) findViewById(R.id.headerTxt);

        mImgback = (ImageView) findViewById(R.id.backImg);

        mImgback.setOnClickListener(view -> finish());

        mainLayout = (CoordinatorLayout) findViewById(R.id.layoutContent);

        // The regular face is applied to the whole content tree first. The semibold face set
        // afterwards on the header then overrides it for that view.
        Typeface sFregular = Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(mainLayout, sFregular);

        Typeface sFsemibold = Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT);
        TypefaceUtility.SetTypefaceOfView(mButtonSignInByEmail, sFsemibold);
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, sFsemibold);
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while a login is in flight.
     * Both login callbacks dismiss it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null check covers a call made before any dialog was shown.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the string from the login reply to the push-command endpoint on a background task. The
     * result is not awaited, so navigation goes on at once.
     */
    private void forceLogout(String pnsstring) {
        new ServerSendPNSTask(pnsstring).execute(new String[]{"https://api.example/app/newapi/serverSendPNSCmd"});
    }


    /**
     * Sets the wallet sync flag to "0", then opens the tab screen in a new task with the old task
     * cleared, so Back cannot return to sign-in.
     */
    private void gotoSync() {
        CommonUtil.WALLET_SYNC_FLAG = "0";
        Intent intent = new Intent(SignInActivity.this, ConsumerTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Used when the server reports status "2". The extra tells ProfileActivity the form is
     * incomplete, and finishing removes sign-in from the back stack.
     */
    private void gotoProfile() {

        Intent intent = new Intent(SignInActivity.this, ProfileActivity.class);

        intent.putExtra("profilecomefrom", "IncompleteForm");

        startActivity(intent);

        finish();
    }

    /**
     * The connection check runs before the dialog is shown, so no dialog appears when offline. The
     * literal 1 and the DEVICE_TOKEN value held at this moment are passed along with the
     * credentials.
     */
    private void networkLogin(String email, String password) {
        Log.e("SIGN_IN_URL", "https://api.example/app/newapi/ConsumerLoginCmd");
        if (ConnectionUtil.isInternetConnected(SignInActivity.this)) {
            showProgressDialog();
            SignInAsyncTask signInAsyncTask = new SignInAsyncTask(email, password,
                    1, CommonUtil.DEVICE_TOKEN,
                    new SignInAsyncTask.Callback() {
                        @Override
                        public void onSuccess(Consumer consumer) {
                            cancelProgressDialog();
                            // Status is compared ignoring case. "true", "TRUE" or "1" lead to the
                            // main tabs, "2" leads to the profile form, and any other value, such
                            // as "0", shows the server's prompt message and stays on this screen.
                            // In both accepted branches caching runs first, so CommonUtil holds
                            // the new account before the database load and the navigation.
                            if (consumer.getStatus().equalsIgnoreCase("true")
                                    || consumer.getStatus().equalsIgnoreCase("1")) {
                                cacheConsumer(consumer);
                                forceLogout(consumer.getPnsStringForceToLogout());
                                CommonUtil.getDataFromDB();
                                gotoSync();
                            } else if (consumer.getStatus().equalsIgnoreCase("2")) {
                                // Profile not yet completed
                                cacheConsumer(consumer);
                                forceLogout(consumer.getPnsStringForceToLogout());
                                CommonUtil.getDataFromDB();
                                gotoProfile();
                            } else {
                                String promptMessage = consumer.getPromptMessage();
                                CommonUtil.showAlertOkay(SignInActivity.this, SignInActivity.this.getString(R.string.app_name)
                                        , promptMessage);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // The failure message is shown exactly as received, under the error
                            // title.
                            cancelProgressDialog();
                            CommonUtil.showAlertOkay(SignInActivity.this, SignInActivity.this.getString(R.string.error)
                                    , message);
                        }
                    });
            signInAsyncTask.execute(new String[]{"https://api.example/app/newapi/ConsumerLoginCmd"});
        } else {
            CommonUtil.showAlertOkay(SignInActivity.this, this.getString(
                    R.string.network), this.getString(R.string.no_internet_connection));
        }
    }

    /**
     * Fills CommonUtil's static session fields from the reply, then writes them into
     * MeldelixSharedPreferences with LoginStatus set to true. parseInt throws
     * NumberFormatException if the user ID is not a plain integer, and that happens before any
     * field or preference is written.
     */
    private void cacheConsumer(Consumer consumer) {
        CommonUtil.CONSUMER_ID = Integer.parseInt(consumer.getUserID());
        CommonUtil.CONSUMER_Email = consumer.getConsumerEmail();
        CommonUtil.CONSUMER_Password = consumer.getConsumerPassword();
        CommonUtil.CONSUMER_Name = consumer.getFullname();
        CommonUtil.CONSUMER_Gender = consumer.getGender();
        // Spaces become commas so the number can be split below. For example, "12 3456" becomes
        // "12,3456", and its first part, "12", is the value looked up as the country.
        CommonUtil.CONSUMER_MobileNo = consumer.getMobileNo().replace(" ", ",");
        CommonUtil.CONSUMER_MobileVerifiedFlag = consumer.getVerifiedFlag();
        CommonUtil.CONSUMER_ProfPicURL = consumer.getProfileImageURL();
        // An empty token ID keeps whatever DEVICE_TOKEN_ID already held, and that older value is
        // still saved below.
        if (!consumer.getDeviceTokenID().equalsIgnoreCase("")) {
            CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(consumer.getDeviceTokenID());
        }
        CommonUtil.WALLETPROGRAMAVAILABILITY = consumer.getWalletProgramAvailability();

        String[] countrysplit = CommonUtil.CONSUMER_MobileNo.split(",");
        if (countrysplit.length > 0) {
            String mobile = countrysplit[0];
            Country country = CommonUtil.Database_CheckCountry(mobile);
            // When there is no match, the COUNTRY_* fields keep their previous values, and those
            // values are saved below.
            if (country != null) {
                CommonUtil.COUNTRY_INDEX = country.getCountryId();
                CommonUtil.COUNTRY_NAME = country.getCountryName();
                CommonUtil.COUNTRY_CODE = country.getCountryCode();
                CommonUtil.COUNTRY_SHORT_CODE = country.getCountryShortCode();
                CommonUtil.COUNTRY_CURRENCY = country.getCountryCurrencyCode();
            }
        }

        SharedPreferences.Editor editor = this.getSharedPreferences("MeldelixSharedPreferences",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("LoginStatus", true);
        editor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
        editor.putString("CONSUMER_Email", CommonUtil.CONSUMER_Email);
        // The password stays only in the static field. Any copy saved earlier under this key is
        // deleted.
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
        // apply writes to disk in the background, but the in-memory preferences already hold these
        // values when gotoSync or gotoProfile opens the next screen.
        editor.apply();
    }
}

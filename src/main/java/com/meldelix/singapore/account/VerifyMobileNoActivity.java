/*
 * Registers a mobile number in two server round trips and checks the pass code the server returns.
 * onCreate builds both toolbars and the code-entry panel, then shows the number-entry panel. The
 * submit button builds a "code,number" string and sends it through VerifyPhoneNoAsyncTask with
 * first argument 12. On success, the returned pass code is kept and the code-entry panel replaces
 * the number panel. The verify button compares the typed code with that pass code and, only on a
 * match, sends a second request with argument 13, which persists the number and verified flag
 * before leaving according to the calling screen.
 */
package com.meldelix.singapore.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.CountryActivity;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.VerifyPhoneNoAsyncTask;

import java.util.List;

public class VerifyMobileNoActivity extends BaseActivity {
    private Toolbar toolbarRed, toolbar;
    private Button mButtonSubmitByMobile, mButtonVerify;
    private RelativeLayout mButtonSendAgain, mLayoutByMobile;
    private TextView mLabelSubtitle, mLabelDesc, mLabelSendAgain, mTxtCountry,
            mTxtCountryCodeTitle, mTxtErrorMessageByMobile, mTxtActivityTitleRed, mTxtActivityTitle;
    private EditText mTxtPhoneCodeByMobile, mTxtPhoneByMobile, mTxtVerifyCode;
    /**
     * Result of the last local comparison in checkverifynumber; set on every verify tap before it
     * is read.
     */
    private boolean verifystatus = false;
    /**
     * Pass code taken from index 2 of a successful first server reply; stays empty until that
     * reply arrives.
     */
    private String passcode = "";
    /**
     * Number in "code,number" form, for example "65,91234567", built on submit and reused
     * unchanged for the second request and for persistence.
     */
    private String phoneNo = "";
    private Context context;
    /**
     * Value of the "verifycomefrom" extra; after successful verification it decides whether to
     * open the profile, open change password or simply finish.
     */
    private String previouspage;
    private LinearLayout mLayoutContent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_no);
        context = this.getApplicationContext();
        generateActionToolbar();
        initializeLayout();

        Intent intent = getIntent();
        // The number panel is set up only when the launching intent has extras, and every branch
        // below shows the same layout, so the caller's name matters only after verification.
        if (intent != null && intent.getExtras() != null) {
            previouspage = intent.getStringExtra("verifycomefrom");
            if (previouspage != null) {
                if (previouspage.equalsIgnoreCase("WalletToFriendActivity")) {
                    generateEnterMobileLayout();
                } else if (previouspage.equalsIgnoreCase("MoreFragment")) {
                    generateEnterMobileLayout();
                } else {
                    generateEnterMobileLayout();
                }
            } else {
                generateEnterMobileLayout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the country code and name that CommonUtil holds after a selection, then clears
        // the flag so later resumes do not overwrite what the user has typed since.
        if (CommonUtil.REFRESHPHONECODE) {
            mTxtPhoneCodeByMobile.setText(CommonUtil.SELECTEDCOUNTRYCODE);
            CommonUtil.REFRESHPHONECODE = false;
            mTxtCountry.setText(CommonUtil.SELECTEDCOUNTRYNAME);
        }
    }

    /**
     * Looks up both toolbars with empty titles and puts the same title string on both title views,
     * so either toolbar can be shown without further setup.
     */
    private void generateActionToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        toolbarRed = findViewById(R.id.toolbarRed);
        toolbarRed.setTitle("");

        mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText(getString(R.string.verify_no_title));
        mTxtActivityTitleRed = findViewById(R.id.txtActivityTitleRed);
        mTxtActivityTitleRed.setText(getString(R.string.verify_no_title));

        // mLayoutContent is the code-entry panel; it is hidden while the number is entered and
        // shown again after the first request succeeds.
        mLayoutContent = findViewById(R.id.layoutContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the code-entry panel that stays hidden until a pass code has been requested.
     */
    private void initializeLayout() {
        mLabelSubtitle = findViewById(R.id.labelSubtitle);

        mTxtVerifyCode = findViewById(R.id.txtVerifyCode);

        mLabelDesc = findViewById(R.id.labelDesc);

        mButtonVerify = findViewById(R.id.buttonVerify);
        mButtonSendAgain = findViewById(R.id.buttonSendAgain);
        mLabelSendAgain = findViewById(R.id.labelSendAgain);

        mButtonVerify.setOnClickListener(view -> checkverifynumber());

        mTxtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At five or more characters the keyboard is hidden; the code is not submitted,
                // and the user still has to tap verify.
                if (mTxtVerifyCode.getText().length() >= 5) {
                    CommonUtil.hideKeyBoard(context,
                            mTxtVerifyCode);
                }

            }
        });
    }


    /**
     * Function to show the Enter Mobile layout
     */
    private void generateEnterMobileLayout() {
        // The dark toolbar becomes the action bar so the home arrow is handled by
        // onOptionsItemSelected, which finishes the activity.
        showDarkToolbar();

        setSupportActionBar(toolbarRed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLayoutContent.setVisibility(View.GONE);

        mLayoutByMobile = findViewById(R.id.layoutByMobile);
        mLayoutByMobile.setVisibility(View.VISIBLE);

        mTxtCountryCodeTitle = findViewById(R.id.txtCountryCodeTitle);
        mTxtCountry = findViewById(R.id.txtCountry);
        mTxtPhoneCodeByMobile = findViewById(R.id.txtPhoneCodeByMobile);
        mTxtPhoneByMobile = findViewById(R.id.txtPhoneByMobile);
        mTxtErrorMessageByMobile = findViewById(R.id.txtErrorMessageByMobile);
        mTxtErrorMessageByMobile.setVisibility(View.GONE);
        mTxtErrorMessageByMobile.setText("");

        mButtonSubmitByMobile = findViewById(R.id.buttonSubmitByMobile);

        // Prefills the fields from the stored consumer number unless it is empty or the literal
        // "none".
        if (!CommonUtil.CONSUMER_MobileNo.equals("") && !CommonUtil.CONSUMER_MobileNo.equals("none")) {
            String phonecode = "";
            String phonestr[] = null;
            // The stored number can be "code,number" or "code number": "65,91234567" yields "+65"
            // in the code field and "91234567" in the number field. With neither separator, the
            // fields are left as laid out and phonecode stays empty for the country lookup.
            if (CommonUtil.CONSUMER_MobileNo.contains(",")) {
                phonestr = CommonUtil.CONSUMER_MobileNo.split(",");
                phonecode = phonestr[0];
                mTxtPhoneCodeByMobile.setText("+" + phonecode);
                mTxtPhoneByMobile.setText(phonestr[1]);

            } else if (CommonUtil.CONSUMER_MobileNo.contains(" ")) {
                phonestr = CommonUtil.CONSUMER_MobileNo.split(" ");
                phonecode = phonestr[0];
                mTxtPhoneCodeByMobile.setText("+" + phonecode);
                mTxtPhoneByMobile.setText(phonestr[1]);
            }
            // A country already chosen in this session wins over one derived from the stored dial
            // code.
            if (CommonUtil.SELECTEDCOUNTRYNAME.equals("")) {
                mTxtCountry.setText(CommonUtil.getMobileCountry(phonecode));

            } else {
                mTxtCountry.setText(CommonUtil.SELECTEDCOUNTRYNAME);
            }
        }

        // Tapping the code field opens the country picker for phone codes; onResume reads the
        // result from CommonUtil's fields when REFRESHPHONECODE is set.
        mTxtPhoneCodeByMobile.setOnClickListener(view -> {
            Intent intent = new Intent(this, CountryActivity.class);
            intent.putExtra("CountryListType", 1);
            intent.putExtra("for", "phone");
            startActivity(intent);
        });

        mButtonSubmitByMobile.setOnClickListener(this::navigateToVerifynumber);
    }

    /**
     * Builds phoneNo from the two fields and starts the first request.
     */
    private void navigateToVerifynumber(View v) {
        CommonUtil.hideKeyBoard(this, v);
        String phonecode = mTxtPhoneCodeByMobile.getText().toString().trim();

        // Only one leading plus is removed: "+65" and " 91234567 " give "65,91234567", the same
        // comma form that generateEnterMobileLayout parses.
        if (phonecode.startsWith("+")) {
            phonecode = phonecode.substring(1);
        }

        phoneNo = phonecode + "," +
                mTxtPhoneByMobile.getText().toString().trim();

        prepareVerifyAsyncTask(phoneNo);
    }

    /**
     * Compares the trimmed input with the pass code from the first reply. Only a match reaches the
     * server; otherwise a dialog says the code is wrong, or asks for one when the field is empty.
     */
    private void checkverifynumber() {
        if (mTxtVerifyCode.getText().toString().trim().equals(passcode)) {
            verifystatus = true;
        } else {
            verifystatus = false;
        }

        if (verifystatus) {
            verifyAsyncTask(phoneNo, mTxtVerifyCode.getText().toString().trim());
        } else {
            String alerttxt = "Wrong Pass code";
            if (mTxtVerifyCode.getText().toString().trim().equals("")) {
                alerttxt = "Please enter the Pass code";
            }
            CommonUtil.AlertDialogOneButton(this, alerttxt, getString(R.string.text_ok));

        }
    }

    /**
     * Passes its own name as "profilecomefrom" and finishes, so back navigation from the profile
     * does not return to this screen.
     */
    private void gotoProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("profilecomefrom", "VerifyMobileNoActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Finishes after starting the change-password screen, so back navigation skips verification.
     */
    private void gotoChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
        finish();
    }

    private void showDarkToolbar() {
        toolbar.setVisibility(View.GONE);
        toolbarRed.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showDarkToolbar and makes the light toolbar the action bar with a home arrow.
     */
    private void showLightToolbar() {
        toolbarRed.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * A progress dialog will be initiated to inform the user that the action is in progress
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it and tap submit again while the first
        // request is running; only cancelProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog once the action is done
     */
    private void cancelProgressDialog() {
        // The null check covers calls made before any dialog has been created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Initialize and call the asynctask to verify phone no.
     *
     * @param phoneNo Phone no. that will be passed on the server
     */
    private void prepareVerifyAsyncTask(String phoneNo) {
        // Without a network connection nothing happens: no dialog is shown and no message appears.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            showProgressDialog();
            // The request carries the number and device token but no pass code. Its reply list
            // holds a status at index 0, a message at index 1 and, on success, the pass code at
            // index 2.
            new VerifyPhoneNoAsyncTask(12, phoneNo, CommonUtil.DEVICE_TOKEN,
                    new VerifyPhoneNoAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> callbackReturnedData) {
                            cancelProgressDialog();

                            // Status "true" or "1", case-insensitive, counts as success. The pass
                            // code is stored at once, and the panels are swapped only when the
                            // user presses OK.
                            if (callbackReturnedData.get(0).equalsIgnoreCase("true") || callbackReturnedData.get(0).equalsIgnoreCase("1")) {
                                String msg = callbackReturnedData.get(1);
                                passcode = callbackReturnedData.get(2);

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(VerifyMobileNoActivity.this);
                                builder1.setMessage(msg).setPositiveButton(R.string.ok, (dialog, id) -> {
                                    dialog.dismiss();
                                    mLayoutByMobile.setVisibility(View.GONE);
                                    mLayoutContent.setVisibility(View.VISIBLE);
                                });
                                AlertDialog mDialog1 = builder1.create();
                                mDialog1.show();

                            } else if (callbackReturnedData.get(0).equalsIgnoreCase("3")) {
                                String msg = callbackReturnedData.get(1);
                                CommonUtil.REFRESH_MYID = true;
                                CommonUtil.CONSUMER_MobileVerifiedFlag = 1;

                                SharedPreferences settings = getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                                editor.apply();

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(VerifyMobileNoActivity.this);
                                builder1.setMessage(msg).setPositiveButton(R.string.ok, (dialog, id) -> {
                                    dialog.dismiss();
                                    finish();
                                });
                                AlertDialog mDialog1 = builder1.create();
                                mDialog1.show();

                            } else {
                                // Any other status shows the server's message and leaves the
                                // number panel open so the user can correct it.
                                String msg = callbackReturnedData.get(1);
                                CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, msg, getString(R.string.text_ok));
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // Dismisses the progress dialog before showing the error, so the
                            // non-cancelable dialog never stays on screen.
                            cancelProgressDialog();
                            CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this,
                                    message, getString(R.string.text_ok));
                        }
                    }).execute("https://loyalty.example/app/newapi/PhoneNumberVerificationCmd");

        }
    }

    /**
     * Initialize and call the asynctask to verify phone no. and pass code
     *
     * @param phoneNo  Phone no. that will be passed on the server
     * @param passCode Pass code the user typed
     */
    private void verifyAsyncTask(String phoneNo, String passCode) {
        // No progress dialog is shown for this second request, and nothing happens offline.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            // Sends the same phoneNo used for the first request together with the typed pass code.
            new VerifyPhoneNoAsyncTask(13, phoneNo, CommonUtil.DEVICE_TOKEN, passCode,
                    new VerifyPhoneNoAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> callbackReturnedData) {
                            String msg = "";
                            // Success uses the same "true" or "1" rule as the first reply; index 2
                            // carries a gift-voucher value, and "none" leaves GIFTVOUCHERSTATUS
                            // unchanged.
                            if (callbackReturnedData.get(0).equalsIgnoreCase("true") || callbackReturnedData.get(0).equalsIgnoreCase("1")) {
                                msg = callbackReturnedData.get(1);
                                String giftvoucheravailable = callbackReturnedData.get(2);
                                if (!giftvoucheravailable.equalsIgnoreCase("none")) {
                                    CommonUtil.GIFTVOUCHERSTATUS = Integer.parseInt(giftvoucheravailable.trim());
                                }
                                // The number is saved in "code,number" form, which the comma
                                // branch of generateEnterMobileLayout splits when the screen is
                                // opened again.
                                CommonUtil.CONSUMER_MobileNo = phoneNo;
                                CommonUtil.CONSUMER_MobileVerifiedFlag = 1;

                                SharedPreferences settings = getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                                editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                                editor.apply();


                                // Sets REFRESH_MYID before the dialog, so it is set even if the
                                // user leaves without pressing OK.
                                CommonUtil.REFRESH_MYID = true;
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(VerifyMobileNoActivity.this);
                                builder1.setMessage(msg).setPositiveButton(R.string.ok, (dialog, id) -> {
                                    dialog.dismiss();
                                    // Routes after OK: SignUpActivityMobile goes to the profile
                                    // and ForgotPasswordByMobileActivity to change password, while
                                    // MoreFragment and WalletToFriendActivity just finish. A null
                                    // or other caller leaves this screen open.
                                    if (previouspage != null) {
                                        if (previouspage.equalsIgnoreCase("SignUpActivityMobile")) {
                                            gotoProfile();
                                        } else if (previouspage.equalsIgnoreCase("ForgotPasswordByMobileActivity")) {
                                            gotoChangePassword();
                                        } else if (previouspage.equalsIgnoreCase("MoreFragment")) {
                                            finish();
                                        } else if (previouspage.equalsIgnoreCase("WalletToFriendActivity")) {
                                            finish();
                                        }
                                    }
                                });
                                AlertDialog mDialog1 = builder1.create();
                                mDialog1.show();
                            } else {
                                // On failure the server's message is shown and the code panel
                                // stays, so the user can retype the code and verify again.
                                msg = callbackReturnedData.get(1);
                                CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, msg, getString(R.string.text_ok));
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // Network or task errors show the message and leave the code panel as
                            // it is.
                            CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this,
                                    message, getString(R.string.text_ok));
                        }
                    }).execute("https://loyalty.example/app/newapi/PhoneNumberVerificationCmd");
        }
    }
}

/*
 * Drives a one-time-code screen. onCreate reads the merchant, program, transaction and
 * mobile-number extras, starts a 60-second resend countdown and keeps the soft keyboard on the
 * code field. On submit, the typed code is compared locally with verificationCode, and only on a
 * match are the program id, code and transaction id posted through SendOtpTask. A success flag of
 * "1" sets CommonUtil.SHOWWALLETTABMAIN and then either runs the PoketItAction step or finishes
 * with RESULT_OK. When the countdown ends, the resend button runs OtpVerificationTask, whose reply
 * replaces verificationCode, transactionId and consumerMblNO, so the next submit checks against
 * the new values.
 */
package com.meldelix.singapore.add;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.OtpListener;
import com.meldelix.singapore.utilities.OtpView;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.OtpVerificationTask;
import com.meldelix.singapore.utilities.task.SendOtpTask;

import java.util.List;

public class OtpVerficationActivity extends BaseActivity {
    /**
     * Intent extra keys that onCreate reads back; the launching intent must use these exact
     * strings.
     */
    public static final String EXTRA_OTP = "extra_otp";
    public static final String EXTRA_MERCHANTNAME = "extra_merchant_name";
    public static final String EXTRA_PROGRAMID = "extra_program_id";
    public static final String EXTRA_TRANSACTIONID = "extra_transaction_id";
    public static final String EXTRA_CONSUMER_MBLNO = "extra_consumer_mbl_no";
    public static final String EXTRA_COUNTRY_INDEX = "extra_country_index";
    public static final String EXTRA_OUTLET_ID = "extra_outletid";
    public static final String EXTRA_PROGRAMTYPE = "extra_program_type";

    /**
     * Countdown length in seconds, and also the first number shown on the resend label.
     */
    private static final int TOTAL_TIME = 60;
    private static final int INTERVAL = 1000;
    /**
     * Holds 60 * 1000 = 60000, the countdown length in milliseconds that CountDownTimer expects.
     */
    private static final int TOTAL_TIME_IN_SEC = TOTAL_TIME * 1000;

    private CountDownTimer countDownTimer;
    /**
     * Seconds left as shown on the resend label; startTimer resets it to TOTAL_TIME and each tick
     * lowers it by one.
     */
    private int time = TOTAL_TIME;

    private TextView mTxtHeader;
    private ImageView mImgback;

    private TextView descriptionWithMerName, descriptionWithMobNo;

    private OtpView otpView;
    private Button mSubmitBttn, btSendAgain;

    private EditText OtpEdtTxt;
    /**
     * The empty-string defaults stay only until onCreate reads the extras, because getStringExtra
     * returns null for any key the intent lacks.
     */
    private String verificationCode, merchantName, programID, transactionId = "", consumerMblNO = "",countryIndex="",outletId="",enteredOtp="";
    private int programType;
    private LinearLayout mainLayout;
    private ProgressDialog progressDialog;

    /**
     * Puts only five extras, so the country index, outlet id and program type that onCreate also
     * reads are absent, and program type then falls back to 1.
     */
    public static Intent start(Context context, String programId, String otp, String merchantName, String transactionId, String consumer_mbl_no) {
        Intent intent = new Intent(context, OtpVerficationActivity.class);
        intent.putExtra(EXTRA_OTP, otp);
        intent.putExtra(EXTRA_MERCHANTNAME, merchantName);
        intent.putExtra(EXTRA_PROGRAMID, programId);
        intent.putExtra(EXTRA_TRANSACTIONID, transactionId);
        intent.putExtra(EXTRA_CONSUMER_MBLNO, consumer_mbl_no);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verfication);

        mTxtHeader = findViewById(R.id.headerTxt);
        mImgback = findViewById(R.id.backImg);
        descriptionWithMerName = findViewById(R.id.desWithMerchantName);
        descriptionWithMobNo = findViewById(R.id.desWithMobtNum);
        mSubmitBttn = findViewById(R.id.buttonSubmit);
        btSendAgain = findViewById(R.id.bt_send_again);
        otpView = findViewById(R.id.otp_edtTxt);
        mainLayout = findViewById(R.id.layoutContent);


        // Has to run after btSendAgain is found above, because startTimer sets that button's
        // colour and text straight away.
        startTimer();

        otpView.setListener(new OtpListener() {
            @Override
            public void onOtpEntered(String otpEntered) {
                // Keeps the latest complete code, although verifyOTP reads it again from
                // otpView.getOTP() before comparing.
                enteredOtp = otpEntered;
            }

        });

        otpView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Posting defers the keyboard request to the view's message queue, so it runs
                // after the focus change has been handled.
                otpView.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(otpView, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        otpView.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(otpView, InputMethodManager.SHOW_IMPLICIT);
        // Besides the direct showSoftInput call, the window mode asks for the keyboard to stay
        // visible whenever this screen has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);



        mImgback.setOnClickListener((View v) -> {
            finish();
        });

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                verificationCode = intent.getStringExtra(EXTRA_OTP);
                merchantName = intent.getStringExtra(EXTRA_MERCHANTNAME);
                programID = intent.getStringExtra(EXTRA_PROGRAMID);
                transactionId = intent.getStringExtra(EXTRA_TRANSACTIONID);
                consumerMblNO = intent.getStringExtra(EXTRA_CONSUMER_MBLNO);
                countryIndex = intent.getStringExtra(EXTRA_COUNTRY_INDEX);
                // A value of 3 later selects wallet tab 2, and any other value, including this
                // default of 1, selects tab 1.
                programType = intent.getIntExtra(EXTRA_PROGRAMTYPE, 1);
                outletId = intent.getStringExtra(EXTRA_OUTLET_ID);
                mTxtHeader.setText(merchantName);
            }
        }

        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mSubmitBttn, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
        // Each format string gets one argument: the merchant name for the first and the mobile
        // number for the second.
        descriptionWithMerName.setText(String.format(getString(R.string.otpPage_desc), merchantName));
        descriptionWithMobNo.setText(String.format(getString(R.string.otpPage_short_desc), consumerMblNO));



        mSubmitBttn.setOnClickListener((View v) -> {
            verifyOTP();

        });
        btSendAgain.setOnClickListener((View v) -> {
            // Resending is only allowed once the countdown has finished
            if (btSendAgain.getText().toString().equals(getString(R.string.send_again))) {
                // Restarting the timer first changes the label away from send_again, so further
                // taps do nothing until the next countdown ends.
                startTimer();
                verfiyOTP(programID);
            }
        });

    }

    /**
     * Submits the code only after a local match with verificationCode; with no match, no request
     * is sent and a toast says whether the field was empty or wrong.
     */
    private void verifyOTP() {
        enteredOtp = otpView.getOTP();
        // Uses equalsIgnoreCase, so a code such as "ab12" matches "AB12", and a null
        // verificationCode never matches.
        if (enteredOtp.equalsIgnoreCase(verificationCode)) {

            showProgressDialog();
            new SendOtpTask(programID, enteredOtp, transactionId, new SendOtpTask.Callback() {
                @Override
                public void onSuccess(List<String> response) {

                    cancelProgressDialog();

                    // The reply list is read by position: index 0 holds the success flag "1" and
                    // index 1 a message that is not shown here.
                    String isSuccced =response.get(0);
                    String message = response.get(1);

                    if (isSuccced.equalsIgnoreCase("1")) {

                        if (programType == 3) {
                            CommonUtil.SHOWWALLETTABMAIN = 2;
                        } else {
                            CommonUtil.SHOWWALLETTABMAIN = 1;
                        }

                        setResult(RESULT_OK);
                        // A non-empty countryIndex has to be a decimal integer string, because
                        // Integer.parseInt reads it before the PoketItAction step.
                        if(!StringUtil.checkEmptyNullNone(countryIndex)){
                            clickPoketIt(Integer.parseInt(countryIndex),programID,programType,outletId);
                        } else {
                            finish();
                        }
                    } else {
                        showShortToast(getString(R.string.failed));
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    showAlertWithOk("Try again, Somthing went wrong");
                }
            }).execute("https://loyalty.example/app/newapi/CMAOtpVerificationCmdStep2");


        } else {
            if(StringUtil.checkEmptyNullNone(enteredOtp)){
                Toast.makeText(getApplicationContext(), getString(R.string.empty_code), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.incorrect_code), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs PoketItAction only when a connection is present. Success sets RESULT_OK and finishes. A
     * message opens a dialog that closes the screen when dismissed, and an error only shows a
     * toast, so the screen stays open.
     */
    private void clickPoketIt(int countryIndex,String programId,int programType,String outletId) {

        if(ConnectionUtil.isInternetConnected(this)) {
            new PoketItAction(5, countryIndex, 1, programId, programType,
                    outletId, 16, "0", false,new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onShowMessage(String msgMark) {
                    showPromptDialog(msgMark);
                }

                @Override
                public void onError(String error) {
                    showShortToast(error);
                }
            });

        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    /**
     * The dismiss listener calls finish(), so tapping OK or dismissing the dialog any other way
     * closes the activity.
     */
    private void showPromptDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        builder.setOnDismissListener(dialog -> {
            finish();
        });
        builder.create().show();
    }

    private void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes a new dialog on every call and overwrites the field; it cannot be cancelled, so only
     * cancelProgressDialog removes it.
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that later ticks do not update btSendAgain after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Greys the resend button and counts down once per second; onFinish sets the label to
     * send_again, which is the text the resend click handler checks for.
     */
    private void startTimer() {
        time = TOTAL_TIME;
        btSendAgain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
        countDownTimer = new CountDownTimer(TOTAL_TIME_IN_SEC, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the value before lowering it, so the first tick reads 60, then 59 and so
                // on.
                btSendAgain.setText(getString(R.string.send_again_in_min, time));
                time--;
            }

            @Override
            public void onFinish() {
                btSendAgain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                btSendAgain.setText(getString(R.string.send_again));
            }
        };
        countDownTimer.start();
    }



    /**
     * Requests a new code for the program. On success, unless the reply marks the code as already
     * sent, the stored code, transaction id and mobile number are replaced by indexes 3 to 5 of
     * the reply.
     */
    private void verfiyOTP(String programId) {
        showProgressDialog();

        new OtpVerificationTask(programId, new OtpVerificationTask.Callback() {
            @Override
            public void onSuccess(List<String> response) {
                cancelProgressDialog();

                String isSuccced =response.get(0);
                String isAlready =response.get(1);
                String message = response.get(2);

                if (isSuccced.equalsIgnoreCase("1")) {
                    // When the "already" flag at index 1 is "1", only the server message is shown
                    // and the stored code, transaction id and number stay as they were.
                    if(isAlready.equalsIgnoreCase("1")) {
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }else{
                        verificationCode = response.get(3);
                        transactionId = response.get(4);
                        consumerMblNO = response.get(5);
                    }
                } else {
                    showShortToast(getString(R.string.failed));
                }
            }

            @Override
            public void onError(String error) {
                cancelProgressDialog();
                showAlertWithOk("Try again, Somthing went wrong");
            }
        }).execute("https://loyalty.example/app/newapi/CMAOtpVerificationCmdStep1");
    }

    private void showAlertWithOk(String msg) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

        alertBox.setMessage(msg);

        alertBox.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = alertBox.create();
        alert.show();
        // The message and button views exist only after show(), so they are looked up here and
        // then given CommonUtil.FONTREGULAR.
        TextView textViewMessage = (TextView) alert.findViewById(android.R.id.message);
        Button buttonOK = (Button) alert.findViewById(android.R.id.button1);
        textViewMessage.setTypeface(CommonUtil.FONTREGULAR);
        buttonOK.setTypeface(CommonUtil.FONTREGULAR);
    }

}

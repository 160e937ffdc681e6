/*
 * Checks a typed e-mail address, then posts it to the forgot-password URL through
 * ForgotPasswordAsyncTask. The server's message is shown in a dialog. The button handler tests, in
 * order, that the address is present, well formed and that a network is connected, and starts the
 * request only if all three pass. A non-cancelable progress dialog covers the screen until the
 * task calls back. On success the reply is a status list whose first item is the result flag and
 * second the message. On error the error text is shown and the screen stays open.
 */
package com.meldelix.singapore.account;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.ConsumerUrl;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.ForgotPasswordAsyncTask;

import java.util.List;

/**
 * Asks the server to reset the password of the account with the typed e-mail address and shows
 * the server's answer.
 */
public class ForgotPasswordByEmailActivity extends BaseActivity {

    private EditText mTxtEmail;
    private Button mButtonSubmit;
    /**
     * A new dialog is created for each request and dismissed from whichever callback runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_by_email);
        initViews();
    }

    private void initViews() {
        mTxtEmail = findViewById(R.id.txtEmail);
        mButtonSubmit = findViewById(R.id.buttonSubmit);
        TextView mTxtHeader = findViewById(R.id.headerTxt);
        ImageView mImgback = findViewById(R.id.backImg);
        LinearLayout mainLayout = findViewById(R.id.layoutContent);

        mImgback.setOnClickListener(v -> finish());

        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonSubmit, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));

        mButtonSubmit.setOnClickListener(v -> {
            CommonUtil.hideKeyBoard(this, v);
            // Trimmed first, so surrounding spaces don't fail the pattern check and input of only
            // spaces counts as empty.
            String email = mTxtEmail.getText().toString().trim();
            if (email.isEmpty()) {
                CommonUtil.showAlertOkay(this, getString(R.string.text_alert), getString(R.string.login_enter_email));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                CommonUtil.showAlertOkay(this, getString(R.string.text_alert), getString(R.string.login_valid_email));
            } else if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                CommonUtil.showAlertOkay(this, getString(R.string.network), getString(R.string.no_internet_connection));
            } else {
                requestPassword(email);
            }
        });
    }

    private void requestPassword(String email) {
        showProgressDialog();
        // The task runs with the forgot-password URL as its argument and reports back through this
        // callback.
        new ForgotPasswordAsyncTask(email, new ForgotPasswordAsyncTask.Callback() {
            @Override
            public void onSuccess(List<String> status) {
                cancelProgressDialog();
                // The screen closes only after a successful request has been read.
                boolean success = status.get(0).equalsIgnoreCase("true") || status.get(0).equals("1");
                // The message is shown whatever the result. "TRUE", "true" or "1" close the screen
                // when OK is pressed. Anything else, such as "0", keeps it open for another try.
                new AlertDialog.Builder(ForgotPasswordByEmailActivity.this)
                        .setMessage(status.get(1))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            if (success) {
                                finish();
                            }
                        })
                        .create().show();
            }

            @Override
            public void onError(String e) {
                // The progress dialog goes first so only the alert remains. The screen stays open
                // so the user can retry.
                cancelProgressDialog();
                CommonUtil.showAlertOkay(ForgotPasswordByEmailActivity.this, getString(R.string.error), e);
            }
        }).execute(ConsumerUrl.FORGOTPASSWORD_URL);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot leave the wait while the task runs. Only the
        // callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // progressDialog is null until the first request creates it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

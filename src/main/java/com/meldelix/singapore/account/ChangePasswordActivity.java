/*
 * Lets a signed-in user change their password: the current password and the new one typed twice
 * are checked on the device, then sent to the server through ChangePasswordAsyncTask. onCreate
 * inflates the layout, and initViews wires the back and submit buttons and applies the fonts.
 * Submitting runs changePassword, which checks the fields in order (old, new, confirm, then
 * whether the two new entries match) and shows one alert for the first check that fails. Only when
 * every check passes does setPassword show a blocking progress dialog and start the request. On a
 * success status it stores the new password in CommonUtil and closes the screen once the user
 * confirms the server's message.
 */
package com.meldelix.singapore.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.ChangePasswordAsyncTask;

import java.util.List;

public class ChangePasswordActivity extends BaseActivity {

    private EditText mTxtOldPassword, mTxtNewPassword, mTxtConfirmPassword;
    private Button mButtonSubmit;
    private ImageView mImgback;
    private TextView mTxtHeader;
    private LinearLayout mainLayout;
    /**
     * Set by each showProgressDialog call and dismissed by cancelProgressDialog; it stays null
     * until the first request starts.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
    }

    private void initViews() {

        mTxtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        mTxtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        mTxtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);
        mainLayout  = findViewById(R.id.layoutContent);
        mTxtHeader  = findViewById(R.id.headerTxt);
        mImgback    = findViewById(R.id.backImg);

        mImgback.setOnClickListener(v -> finish());


        // Each of these calls loads the font asset again through createFromAsset; the header and
        // button get the semibold face and the content layout gets the regular one.
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonSubmit, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));


        mButtonSubmit.setOnClickListener((v)   ->  changePassword(v));
    }

    private void changePassword(View view) {
        // The keyboard is hidden first, so it is already closed when the alert or progress dialog
        // that follows appears.
        CommonUtil.hideKeyBoard(this, view);

        // Values are trimmed, so a field holding only spaces counts as empty, and the trimmed text
        // is what gets compared and sent.
        String stringOld = mTxtOldPassword.getText().toString().trim();

        // Both tests check the same thing. Because the checks are nested, an empty old field
        // reports enter_old even when the other fields are empty too.
        if (!stringOld.isEmpty() && stringOld.length() > 0) {

            String stringNew = mTxtNewPassword.getText().toString().trim();

            if (!stringNew.isEmpty() && stringNew.length() > 0) {
                String stringConfirm = mTxtConfirmPassword.getText().toString().trim();

                if (!stringConfirm.isEmpty() && stringConfirm.length() > 0) {

                    // The comparison is case-sensitive and runs on trimmed text, so "abc " matches
                    // "abc" but "Abc" does not.
                    if(!stringNew.equals(stringConfirm)){
                        CommonUtil.showAlertOkay(ChangePasswordActivity.this,"Password", getString(R.string.change_password_enter_mismatch));
                    }else{
                        // stringConfirm equals stringNew at this point, so either one works as the
                        // new password.
                        setPassword(stringOld,stringConfirm);
                    }

                } else {
                    CommonUtil.showAlertOkay(ChangePasswordActivity.this,"Password", getString(R.string.change_password_enter_new_once));
                }
            } else {
                CommonUtil.showAlertOkay(ChangePasswordActivity.this,"Password", getString(R.string.change_password_enter_new));
            }
        } else {
            CommonUtil.showAlertOkay(ChangePasswordActivity.this,"Password", getString(R.string.change_password_enter_old));
        }
    }

    /**
     * A new dialog is built on every call. Because it is not cancelable, the user cannot dismiss
     * it with back; it stays up until a callback dismisses it.
     */
    private void showProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog(){
        // The null check covers a callback that arrives before any dialog has been created.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
    private void setPassword(String oldPWD,String newPWD) {
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            showProgressDialog();
            ChangePasswordAsyncTask changePasswordAsyncTask =  new ChangePasswordAsyncTask(oldPWD, newPWD, new ChangePasswordAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> response) {
                    cancelProgressDialog();
                    // Element 0 of the response is a status flag and element 1 the message to
                    // show. The status is compared ignoring case, so "TRUE" and "1" both count as
                    // success; any other value shows element 1 as an error.
                    if (response.get(0).equalsIgnoreCase("true") || response.get(0).equalsIgnoreCase("1")){

                        // Updates the in-memory password so later code that reads CommonUtil sees
                        // the new value.
                        CommonUtil.CONSUMER_Password = newPWD;
                        AlertDialog.Builder alertdialogbuilderEmail = new AlertDialog.Builder(ChangePasswordActivity.this);
                        alertdialogbuilderEmail.setMessage(response.get(1)).setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            // The activity closes only after the user presses OK on the success
                            // message.
                            ChangePasswordActivity.this.finish();
                        });

                        AlertDialog alert_dialog = alertdialogbuilderEmail.create();
                        alert_dialog.show();

                        // Fonts are applied after show(), once the dialog's standard message view
                        // and positive-button view exist.
                        TextView tv = alert_dialog.findViewById(android.R.id.message);
                        Button b = alert_dialog.findViewById(android.R.id.button1);
                        tv.setTypeface(CommonUtil.FONTREGULAR);
                        b.setTypeface(CommonUtil.FONTREGULAR);


                    }else {
                        CommonUtil.showAlertOkay(ChangePasswordActivity.this,getString(R.string.app_name), response.get(1));
                    }
                }

                @Override
                public void onError(String mesg) {
                    cancelProgressDialog();
                    CommonUtil.showAlertOkay(ChangePasswordActivity.this,getString(R.string.error), mesg);
                }
            });

            // The endpoint URL is passed as the task's execute parameter.
            changePasswordAsyncTask.execute("https://loyalty.example/app/newapi/ConsumerChangePasswordCmd");
        }
    }
}

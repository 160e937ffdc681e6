/*
 * Shows the details of one submitted receipt and lets the member view its image or report a
 * mistake about it. onCreate reads the receipt's status and ID from the launching intent, turns
 * the status into an action code, shows the matching status panel and then asks the server for the
 * receipt's history with that code. When the background task finishes, the response is split into
 * a list of strings whose positions depend on the action code and copied into the text fields; any
 * image URL it holds is kept for the receipt-image pane. Three panes share the screen, the main
 * details, the report form and the receipt image, and the click handlers switch between them by
 * toggling visibility. Sending a report runs the same task with action code 5 and the typed text,
 * then shows the server's message in a dialog.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.ReceiptHistoryAsyncTask;

import java.util.ArrayList;

public class WalletReceiptHistoryActivity extends BaseActivity {

    /**
     * The three panes that take turns on screen; every handler below shows one of the other two
     * and hides mLayoutMain, or the reverse, so only one pane is visible at a time.
     */
    private RelativeLayout mLayoutMain, mLayoutMainViewReceipt, mLayoutMainReportMistake;
    private ImageView mButtonClose, mButtonViewReceiptClose, mButtonReportMistakeClose, mImgReceipt;
    private TextView mLabelReceiptSubmitted, mTxtReceiptSubmitted, mLabelMerchant, mTxtMerchantName, mTxtOutletName, mLabelReceiptDate,
            mTxtReceiptDate, mLabelReceiptNo, mTxtReceiptNo, mLabelStatus, mLabelProcessing, mTxtStatusDate, mLabelDeclined, mLabelSuccessful,
            mLabelTransactionDetails, mLabelPointsAmount, mTxtPointsAmount, mLabelPointsCredited, mTxtPointsCredited, mLabelCreditedDateTime,
            mTxtCreditedDateTime, mLabelCreditedToCardTitle, mTxtCreditedToCardTitle, mLabelReason, mTxtReason, mLabelReportMistake,
            mLabelReportMistakeDesc, mLabelDescProcessing, mLabelBack, mLabelBackViewReceipt;
    private LinearLayout mLayoutSuccessful, mLayoutDeclined, mLayoutProcessing, mLayoutStatusSuccessful, mLayoutStatusRejection, mButtonBack,
            mButtonBackViewReceipt;
    private EditText mEditTextReportMistake;
    private Button mButtonReportMistake, mButtonViewReceipt, mButtonViewReceipt2, mButtonReport;

    /**
     * receiptstatus and receiptid come from the intent extras; imageURL stays null until a
     * declined or successful history response is read, and the view buttons load nothing while it
     * is null.
     */
    private String receiptstatus, imageURL, receiptid;
    private String TAG = WalletReceiptHistoryActivity.class.getSimpleName();
    private Context context;
    /**
     * actionID is both the code sent to the server and the key for how the response list is read:
     * 2 declined, 3 processing (also any unknown or missing status), 4 successful. It stays 0 when
     * the intent has no extras.
     */
    private int actionID, EnableThisLog = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletreceipthistory);
        // The application context is used for Picasso and the keyboard helper, while the dialogs
        // below are given the activity itself.
        context = WalletReceiptHistoryActivity.this.getApplicationContext();

        // Views must be bound first, because the showAs methods called next use the fields set
        // there.
        initializeLayout();

        Intent intent = getIntent();
        if ((intent != null) && (getIntent().getExtras() != null)) {
            receiptstatus = intent.getStringExtra("receiptstatus");
            receiptid = intent.getStringExtra("receiptID");
            // The match ignores case, so "declined" and "DECLINED" both pick code 2; any other
            // value, or no value, falls back to processing.
            if (receiptstatus != null) {
                if (receiptstatus.equalsIgnoreCase("Successful")) {
                    actionID = 4;
                    showAsSuccessful();
                } else if (receiptstatus.equalsIgnoreCase("Declined")) {
                    actionID = 2;
                    showAsDeclined();
                } else if (receiptstatus.equalsIgnoreCase("Processing")) {
                    actionID = 3;
                    showAsProcessing();
                } else {
                    actionID = 3;
                    showAsProcessing();
                }
            } else {
                actionID = 3;
                showAsProcessing();
            }
        }

        // Runs even without extras; then actionID is 0 and receiptid is null, and none of the
        // response branches fills a field.
        fetchRetrieveData();
    }

    //initialize all control for the layout
    private void initializeLayout() {

        mLayoutMain = findViewById(R.id.layoutMain);

        mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close buttons on all three panes finish the activity rather than returning to the
        // details pane.
        mButtonClose.setOnClickListener(view -> finish());

        mLabelReceiptSubmitted = (TextView) findViewById(R.id.labelReceiptSubmitted);
        mTxtReceiptSubmitted = (TextView) findViewById(R.id.txtReceiptSubmitted);
        mLabelMerchant = (TextView) findViewById(R.id.labelMerchant);
        mTxtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
        mTxtOutletName = (TextView) findViewById(R.id.txtOutletName);
        mLabelReceiptDate = (TextView) findViewById(R.id.labelReceiptDate);
        mTxtReceiptDate = (TextView) findViewById(R.id.txtReceiptDate);
        mLabelReceiptNo = (TextView) findViewById(R.id.labelReceiptNo);
        mTxtReceiptNo = (TextView) findViewById(R.id.txtReceiptNo);
        mLabelStatus = (TextView) findViewById(R.id.labelStatus);

        mLayoutSuccessful = (LinearLayout) findViewById(R.id.layoutSuccessful);
        mLabelSuccessful = (TextView) findViewById(R.id.labelSuccessful);
        // The status blocks start hidden; the showAs call in onCreate turns on the set that
        // matches the status.
        mLayoutSuccessful.setVisibility(View.GONE);

        mLayoutDeclined = (LinearLayout) findViewById(R.id.layoutDeclined);
        mLabelDeclined = (TextView) findViewById(R.id.labelDeclined);
        mLayoutDeclined.setVisibility(View.GONE);

        mLayoutProcessing = (LinearLayout) findViewById(R.id.layoutProcessing);
        mLabelProcessing = (TextView) findViewById(R.id.labelProcessing);
        mLayoutProcessing.setVisibility(View.GONE);
        mTxtStatusDate = (TextView) findViewById(R.id.txtStatusDate);

        mLayoutStatusSuccessful = (LinearLayout) findViewById(R.id.layoutStatusSuccessful);
        mLabelTransactionDetails = (TextView) findViewById(R.id.labelTransactionDetails);
        mLabelPointsAmount = (TextView) findViewById(R.id.labelPointsAmount);
        mTxtPointsAmount = (TextView) findViewById(R.id.txtPointsAmount);
        mLabelPointsCredited = (TextView) findViewById(R.id.labelPointsCredited);
        mTxtPointsCredited = (TextView) findViewById(R.id.txtPointsCredited);
        mLabelCreditedDateTime = (TextView) findViewById(R.id.labelCreditedDateTime);
        mTxtCreditedDateTime = (TextView) findViewById(R.id.txtCreditedDateTime);
        mLabelCreditedToCardTitle = (TextView) findViewById(R.id.labelCreditedToCardTitle);
        mTxtCreditedToCardTitle = (TextView) findViewById(R.id.txtCreditedToCardTitle);
        mButtonReportMistake = (Button) findViewById(R.id.buttonReportMistake);
        mButtonViewReceipt2 = (Button) findViewById(R.id.buttonViewReceipt2);

        mLayoutMainReportMistake = findViewById(R.id.layoutMainReportMistake);
        mButtonReportMistakeClose = (ImageView) findViewById(R.id.buttonReportMistakeClose);

        mButtonBack = (LinearLayout) findViewById(R.id.buttonBack);
        mLabelBack = (TextView) findViewById(R.id.labelBack);
        mLabelReportMistake = (TextView) findViewById(R.id.labelReportMistake);
        mLabelReportMistakeDesc = (TextView) findViewById(R.id.labelReportMistakeDesc);
        mEditTextReportMistake = (EditText) findViewById(R.id.editTextReportMistake);
        mButtonReport = (Button) findViewById(R.id.buttonReport);
        mLayoutMainReportMistake.setVisibility(View.GONE);

        // Opens the report form in place of the details; the text box is not cleared here, so
        // earlier typing is still there when the form reopens.
        mButtonReportMistake.setOnClickListener(v -> {
            mLayoutMainReportMistake.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.GONE);
        });
        mButtonReportMistakeClose.setOnClickListener(view -> finish());
        // Switches back to the details before sending, hides the keyboard using the tapped view,
        // then sends the text; the reply comes later as a dialog.
        mButtonReport.setOnClickListener(v -> {
            mLayoutMainReportMistake.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
            CommonUtil.hideKeyBoard(context, v);
            fetchReportMistakeData();
        });

        // Returns to the details without sending anything and keeps whatever was typed.
        mButtonBack.setOnClickListener(v -> {
            mLayoutMainReportMistake.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
        });

        mLayoutStatusSuccessful.setVisibility(View.GONE);
        mLayoutStatusRejection = (LinearLayout) findViewById(R.id.layoutStatusRejection);
        mLabelReason = (TextView) findViewById(R.id.labelReason);
        mTxtReason = (TextView) findViewById(R.id.txtReason);
        mButtonViewReceipt = (Button) findViewById(R.id.buttonViewReceipt);
        mLayoutStatusRejection.setVisibility(View.GONE);

        mLabelDescProcessing = (TextView) findViewById(R.id.labelDescProcessing);
        mLabelDescProcessing.setVisibility(View.GONE);

        mLayoutMainViewReceipt = findViewById(R.id.layoutMainViewReceipt);
        mButtonViewReceiptClose = (ImageView) findViewById(R.id.buttonViewReceiptClose);
        mButtonBackViewReceipt = (LinearLayout) findViewById(R.id.buttonBackViewReceipt);
        mLabelBackViewReceipt = (TextView) findViewById(R.id.labelBackViewReceipt);
        mImgReceipt = (ImageView) findViewById(R.id.imgReceipt);
        mLayoutMainViewReceipt.setVisibility(View.GONE);

        mButtonViewReceipt.setOnClickListener(v -> {
            mLayoutMainViewReceipt.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.GONE);
            // The image is resized to 1200x800 before the 90 degree rotation, so it ends up 800
            // wide by 1200 high. The URL is trimmed, so surrounding whitespace from the response
            // does not reach the loader. Until the history arrives there is no picture to load.
            if (imageURL != null) {
                Picasso.with(context).load(imageURL.trim()).resize(1200, 800).rotate(90).into(mImgReceipt);
            }
        });
        mButtonViewReceipt2.setOnClickListener(v -> {
            mLayoutMainViewReceipt.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.GONE);
            // Same load as mButtonViewReceipt's handler, so both buttons show the same image in
            // the same view.
            if (imageURL != null) {
                Picasso.with(context).load(imageURL.trim()).resize(1200, 800).rotate(90).into(mImgReceipt);
            }
        });
        mButtonViewReceiptClose.setOnClickListener(view -> finish());
        // Going back leaves the loaded image in place; the next tap on a view button loads it
        // again.
        mButtonBackViewReceipt.setOnClickListener(v -> {
            mLayoutMainViewReceipt.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
        });

    }

    //for successful status
    private void showAsSuccessful() {
        // Each showAs method sets all six status views, so whichever runs last decides what is
        // visible regardless of earlier calls.
        mLayoutSuccessful.setVisibility(View.VISIBLE);
        mLayoutDeclined.setVisibility(View.GONE);
        mLayoutProcessing.setVisibility(View.GONE);
        mLayoutStatusSuccessful.setVisibility(View.VISIBLE);
        mLayoutStatusRejection.setVisibility(View.GONE);
        mLabelDescProcessing.setVisibility(View.GONE);
    }

    //for declined status
    private void showAsDeclined() {
        mLayoutSuccessful.setVisibility(View.GONE);
        mLayoutDeclined.setVisibility(View.VISIBLE);
        mLayoutProcessing.setVisibility(View.GONE);
        mLayoutStatusSuccessful.setVisibility(View.GONE);
        mLayoutStatusRejection.setVisibility(View.VISIBLE);
        mLabelDescProcessing.setVisibility(View.GONE);
    }

    //for processing status
    private void showAsProcessing() {
        // Processing is the only state that shows the extra description label and hides both
        // detail blocks.
        mLayoutSuccessful.setVisibility(View.GONE);
        mLayoutDeclined.setVisibility(View.GONE);
        mLayoutProcessing.setVisibility(View.VISIBLE);
        mLayoutStatusSuccessful.setVisibility(View.GONE);
        mLayoutStatusRejection.setVisibility(View.GONE);
        mLabelDescProcessing.setVisibility(View.VISIBLE);
    }

    //runs the receipt history task and, once it has finished, fills the fields for the current status
    private void fetchRetrieveData() {
        // When offline nothing is sent and no message is shown, so the fields keep whatever text
        // the layout gives them.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            // The request is built from the selected program's country, merchant, program and
            // member IDs plus the receipt ID, with actionID telling the server which status view
            // to return.
            ReceiptHistoryAsyncTask receiptHistoryAsyncTask = new ReceiptHistoryAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    actionID, CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.
                    getMemberID(), receiptid);
            // The endpoint URL is passed as the task's only parameter.
            receiptHistoryAsyncTask.execute(new String[]{"https://api.example/app/newapi/SROReceiptHistoryCmd"});

            // The callback runs once the task has finished, and reads the response through the
            // task itself.
            ConnectionUtil.whenDone(receiptHistoryAsyncTask, () -> {
                try {

                    // Runs once the task has finished, so get() does not wait and the fields below
                    // are filled when the response arrives.
                    String result = receiptHistoryAsyncTask.get();
                    if (result != null) {
                        ArrayList<String> data = receiptHistoryAsyncTask.getReceiptHistoryStatus(result);

                        // An empty list leaves every field unchanged. Positions are fixed per
                        // code: declined reads indexes 0 to 6, so a list of six entries fills the
                        // first six fields and then throws at index 6; the catch below logs it and
                        // the fields already set stay set.
                        if (data.size() > 0) {
                            if (actionID == 2) {
                                mTxtReceiptSubmitted.setText(data.get(0));
                                mTxtOutletName.setText(data.get(1));
                                mTxtStatusDate.setText(data.get(2));
                                mTxtReceiptDate.setText(data.get(3));
                                mTxtReceiptNo.setText(data.get(4));
                                mTxtReason.setText(data.get(5));
                                imageURL = data.get(6);
                            } else if (actionID == 3) {
                                // For processing the status date is hidden and no image URL is
                                // read, so the receipt date sits at index 2 instead of 3, the
                                // receipt number at 3 and the reason at 4, and imageURL stays
                                // null.
                                mTxtReceiptSubmitted.setText(data.get(0));
                                mTxtOutletName.setText(data.get(1));
                                mTxtStatusDate.setVisibility(View.GONE);
                                mTxtReceiptDate.setText(data.get(2));
                                mTxtReceiptNo.setText(data.get(3));
                                mTxtReason.setText(data.get(4));
                            } else if (actionID == 4) {
                                // Successful reads nine entries, 0 to 8: points amount at 5,
                                // points credited at 6, credited date and time at 7 and the image
                                // URL at 8.
                                mTxtReceiptSubmitted.setText(data.get(0));
                                mTxtOutletName.setText(data.get(1));
                                mTxtStatusDate.setText(data.get(2));
                                mTxtReceiptDate.setText(data.get(3));
                                mTxtReceiptNo.setText(data.get(4));
                                mTxtPointsAmount.setText(data.get(5));
                                mTxtPointsCredited.setText(data.get(6));
                                mTxtCreditedDateTime.setText(data.get(7));
                                imageURL = data.get(8);
                            }
                        }
                    } else {
                        // A null result is reported with the fixed server-error text from
                        // LayoutManagement.
                        CommonUtil.AlertDialogOneButton(WalletReceiptHistoryActivity.this, LayoutManagement.SERVER_ERROR, "OK");
                    }
                } catch (Exception e) {
                    // Failures are only logged; the user sees no message and the fields keep what
                    // was set before the failure.
                    Log.e(TAG, "fetchReportMistakeData: " + e.getMessage());
                }
            });

        }
    }

    private void fetchReportMistakeData() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            // The text is sent exactly as typed, with no trimming, and an empty box still sends a
            // report.
            String desc = mEditTextReportMistake.getText().toString();
            // Same request as the history fetch but with the fixed code 5 and the description as
            // an extra argument; the current actionID is not used.
            ReceiptHistoryAsyncTask receiptHistoryAsyncTask = new ReceiptHistoryAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    5, CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.
                    getMemberID(), receiptid, desc);
            receiptHistoryAsyncTask.execute(new String[]{"https://api.example/app/newapi/SROReceiptHistoryCmd"});

            ConnectionUtil.whenDone(receiptHistoryAsyncTask, () -> {
                try {

                    String result = receiptHistoryAsyncTask.get();
                    if (result != null) {
                        ArrayList<String> data = receiptHistoryAsyncTask.getReceiptHistoryStatus(result);

                        // Only the entry at index 1 is shown to the user; a list with a single
                        // entry throws here and is logged by the catch below, so no dialog
                        // appears.
                        if (data.size() > 0) {
                            CommonUtil.AlertDialogOneButton(WalletReceiptHistoryActivity.this, data.get(1), getString(R.string.text_ok));
                        }
                    } else {
                        // A null result gives the same server-error dialog as the history fetch.
                        CommonUtil.AlertDialogOneButton(WalletReceiptHistoryActivity.this, LayoutManagement.SERVER_ERROR, "OK");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "fetchReportMistakeData: " + e.getMessage());
                }
            });

        }
    }
}

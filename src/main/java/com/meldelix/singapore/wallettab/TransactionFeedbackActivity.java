/*
 * Lets the user rate a transaction on a four-step scale, add optional text and send it to a
 * server. onCreate copies program, member, transaction and points data from the launching intent
 * into fields, then initializeLayout binds the views and click handlers. The rating icons set
 * ratingID through selectIcon, and submitFeedback sends the stored fields plus the rating and text
 * through TransactionFeedbackAsyncTask, then shows the server's message. A successful reply clears
 * CommonUtil.TransactionFeedbackButtonEnable, sets RESULT_OK and closes the screen once its dialog
 * is dismissed.
 */
package com.meldelix.singapore.wallettab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.TransactionFeedbackAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TransactionFeedbackActivity extends BaseActivity {

    /**
     * Whether this extra is non-empty decides if the points label uses the cashback wording or the
     * points wording.
     */
    private static final String EXTRA_TYPE = "type";

    private TextView mTxtActivityTitle;

    // Layout
    private RelativeLayout mainLayout;
    private ImageView mImgback;
    private TextView mLabelGetPoints;
    private TextView mLabelFeedback;
    private EditText mEditTextFeedback;
    private Button mButtonCancel;
    private Button mButtonSubmit;
    private ImageView mButtonPoor;
    private ImageView mButtonAverage;
    private ImageView mButtonGood;
    private ImageView mButtonExcellent;

    // Context
    private Context context;

    // Values
    private String countryIndex;
    private String programID;
    private String programName;
    private String merchantName;
    private String memberID;
    private String transactionID;
    /**
     * Read with a 0.0 default, decides if the points label shows, and is sent as text with the
     * feedback.
     */
    private Double feedbackPoints;
    private String outletID;
    private String type;

    // Variables
    private int ratingID = 0;
    /**
     * Records which icon is currently activated, so selectIcon can clear it and at most one icon
     * shows as chosen.
     */
    private int previousRatingID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactionfeedback);
        context = getApplicationContext();

        generateActionToolbar();

        // Getting intent
        Intent intent = getIntent();

        // Extras are read only when present; otherwise every value field keeps its default, null
        // for the strings.
        if (intent != null) {
            if (getIntent().getExtras() != null) {
                countryIndex = intent.getStringExtra("countryIndex");
                programID = intent.getStringExtra("programID");
                programName = intent.getStringExtra("programName");
                merchantName = intent.getStringExtra("merchantName");
                memberID = intent.getStringExtra("memberID");
                transactionID = intent.getStringExtra("transactionID");
                // A missing extra yields 0.0, which later hides the points label.
                feedbackPoints = intent.getDoubleExtra("feedbackPoints", 0.0);
                outletID = intent.getStringExtra("outletID");

                // Without this extra, type stays null and the label uses the points wording.
                if (intent.hasExtra(EXTRA_TYPE)) {
                    type = intent.getStringExtra(EXTRA_TYPE);
                }
            }
        }

        // Initialize Components
        initializeLayout();
    }


    private void generateActionToolbar() { // We have own header in content layout.
    }

    private void initializeLayout() {
        mLabelGetPoints = (TextView) findViewById(R.id.labelGetPoints);
        mButtonPoor = (ImageView) findViewById(R.id.buttonPoor);
        mButtonAverage = (ImageView) findViewById(R.id.buttonAverage);
        mButtonGood = (ImageView) findViewById(R.id.buttonGood);
        mButtonExcellent = (ImageView) findViewById(R.id.buttonExcellent);
        mLabelFeedback = (TextView) findViewById(R.id.labelFeedback);
        mButtonCancel = (Button) findViewById(R.id.buttonCancel);
        mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);
        mEditTextFeedback = (EditText) findViewById(R.id.editTextFeedback);

        mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        mainLayout = (RelativeLayout) findViewById(R.id.layoutContent);

        mImgback = (ImageView) findViewById(R.id.backImg);
        mImgback.setOnClickListener(view -> finish());

        // Set font of the text
        TypefaceUtility.SetTypefaceOfView(mTxtActivityTitle, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonSubmit, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));

        // Negative and zero amounts hide the label; a positive amount such as 5.0 becomes the text
        // "5.0", which is inserted into the chosen format string.
        if (feedbackPoints < 0) {
            mLabelGetPoints.setVisibility(View.GONE);
        } else if (feedbackPoints.doubleValue() == 0.0) {
            mLabelGetPoints.setVisibility(View.GONE);
        } else if (feedbackPoints > 0) {
            mLabelGetPoints.setVisibility(View.VISIBLE);
            final String converseFeedbackPoints = String.valueOf(feedbackPoints);
            // A non-empty type selects get_cashback; a null or empty one selects get_points.
            if (!StringUtil.checkEmptyNullNone(type)) {
                mLabelGetPoints.setText(String.format(getString(R.string.get_cashback), converseFeedbackPoints));
            } else {
                mLabelGetPoints.setText(String.format(getString(R.string.get_points), converseFeedbackPoints));
            }
        }

        mTxtActivityTitle.setText(merchantName);

        mButtonCancel.setOnClickListener(view -> finish());

        mButtonSubmit.setOnClickListener(view -> submitFeedback());

        // Each icon passes its fixed rating to selectIcon, from 1 for Poor up to 4 for Excellent.
        mButtonPoor.setOnClickListener(view -> selectIcon(1));

        mButtonAverage.setOnClickListener(view -> selectIcon(2));

        mButtonGood.setOnClickListener(view -> selectIcon(3));

        mButtonExcellent.setOnClickListener(view -> selectIcon(4));
    }

    /**
     * Clears the icon stored in previousRatingID, activates the one for action, then records
     * action. For example, choosing Good (3) after Poor (1) deactivates Poor and activates Good.
     * Choosing the same icon twice deactivates and then reactivates it, so it stays on.
     */
    private void selectIcon(int action) {

        ratingID = action;
        if (previousRatingID == 1) {
            mButtonPoor.setActivated(false);
        } else if (previousRatingID == 2) {
            mButtonAverage.setActivated(false);
        } else if (previousRatingID == 3) {
            mButtonGood.setActivated(false);
        } else if (previousRatingID == 4) {
            mButtonExcellent.setActivated(false);
        }

        if (action == 1) {
            mButtonPoor.setActivated(true);
        } else if (action == 2) {
            mButtonAverage.setActivated(true);
        } else if (action == 3) {
            mButtonGood.setActivated(true);
        } else if (action == 4) {
            mButtonExcellent.setActivated(true);
        }

        // Must come after the activation steps so the next call knows which icon to clear.
        previousRatingID = action;

    }

    private void submitFeedback() {
        // With no network the click does nothing and shows no message.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            if (ratingID != 0) {

                // The typed text, held in milestoneid, goes to the task as the comment; it may be
                // empty.
                String milestoneid = mEditTextFeedback.getText().toString();

                final TransactionFeedbackAsyncTask transactionFeedbackAsyncTask = new TransactionFeedbackAsyncTask(countryIndex,
                        programID, memberID, transactionID, feedbackPoints + "", ratingID, milestoneid, outletID);
                transactionFeedbackAsyncTask.execute("https://loyalty-api.example/app/newapi/TransactionFeedbackCmd");

                ConnectionUtil.whenDone(transactionFeedbackAsyncTask, () -> {
                    try {
                        // Runs once the task has finished, so get() does not wait.
                        String result = transactionFeedbackAsyncTask.get();
                        if (result != null) {
                            // Item 0 of the parsed reply is the success flag and item 1 is the
                            // message to show in either case.
                            ArrayList<String> arraylist = transactionFeedbackAsyncTask.getTaskResult(result);

                            // Success is "1", or "true" in any letter case; any other flag shows
                            // item 1 in a one-button alert and keeps the screen open.
                            if (arraylist.get(0).equals("1") || arraylist.get(0).equalsIgnoreCase("true")) {
                                final String msg = arraylist.get(1);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(TransactionFeedbackActivity.this);
                                builder.setMessage(msg).setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                                final AlertDialog alert = builder.create();
                                alert.show();
                                // Fires on any dismissal, including OK, so the result is set and
                                // the activity finishes however the dialog is closed.
                                alert.setOnDismissListener(dialog -> {
                                    CommonUtil.TransactionFeedbackButtonEnable = false;
                                    setResult(RESULT_OK);
                                    finish();
                                });
                                // The dialog's message and button views exist only after show(),
                                // so the fonts are applied at this point.
                                final TextView message = alert.findViewById(android.R.id.message);
                                final Button button = alert.findViewById(android.R.id.button1);
                                message.setTypeface(CommonUtil.FONTREGULAR);
                                button.setTypeface(CommonUtil.FONTREGULAR);
                            } else {
                                CommonUtil.AlertDialogOneButton(TransactionFeedbackActivity.this, arraylist.get(1),
                                        getString(R.string.text_ok));
                            }
                        } else {
                            // A null result from the task shows the generic server error text
                            // instead.
                            CommonUtil.AlertDialogOneButton(TransactionFeedbackActivity.this,
                                    LayoutManagement.SERVER_ERROR, "OK");
                        }
                    } catch (InterruptedException e) {
                         e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                // Without a chosen rating, a one-button alert with the transactionfeedback_title
                // text prompts the user instead of sending.
                CommonUtil.AlertDialogOneButton(TransactionFeedbackActivity.this, getString(R.string.transactionfeedback_title),
                        getString(R.string.text_ok));
            }
        }
    }
}

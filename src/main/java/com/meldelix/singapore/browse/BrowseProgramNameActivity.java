/*
 * Lets the user type a program name and start a search. It also shows a bottom tab bar and shows
 * alerts for notifications that arrive while the screen is in the foreground. The search button
 * checks the text and opens SearchActivity for a result. When that result is RESULT_OK, this
 * screen also returns RESULT_OK and closes; onSuccess from the browse fragments does the same.
 * Each tab sets one static CommonUtil flag and restarts the task at ConsumerTabActivity. A local
 * broadcast receiver, registered in onResume and unregistered in onPause, runs NotificationManager
 * and turns the returned type into a dialog or an inbox refresh.
 */
package com.meldelix.singapore.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.search.BrowseCardFragment;
import com.meldelix.singapore.add.search.BrowseVoucherFragment;
import com.meldelix.singapore.add.search.SearchActivity;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.TypefaceUtility;

import java.util.List;

import timber.log.Timber;

public class BrowseProgramNameActivity extends BaseActivity
        implements BrowseCardFragment.BrowseCardListener, BrowseVoucherFragment.BrowseVoucherListener {
    private RelativeLayout mLayoutTabButtonBrowse;
    private RelativeLayout mLayoutTabButtonWallet;
    private RelativeLayout mLayoutTabButtonMyID;
    private RelativeLayout mLayoutTabButtonInbox;
    private RelativeLayout mLayoutTabButtonMore;
    /**
     * Used to match the search result in onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH = 900;
    /**
     * Registered only between onResume and onPause, so broadcasts sent while this screen is paused
     * never reach callPNS.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            callPNS();
        }
    };
    private RelativeLayout mainLayout;
    private ImageView mImgback;

    private TextView mTxtHeader;
    private Button mbttnSearch;
    private EditText mEdtTxtProgrameName;
    private TextView mTxtActivityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_program_name);

        // On SDK levels above 9, replaces the main thread's StrictMode policy with one that
        // permits all operations.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // From Lollipop on, the window draws its own status bar background, and the code sets that
        // background to dark green.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_green));
        }

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mTxtHeader = (TextView) findViewById(R.id.headerTxt);
        mEdtTxtProgrameName = (EditText) findViewById(R.id.programName_txt);

        mImgback = (ImageView) findViewById(R.id.backImg);
        mbttnSearch = (Button) findViewById(R.id.buttonSearch);

        mLayoutTabButtonBrowse = (RelativeLayout) findViewById(R.id.layoutTabButtonBrowse);
        mLayoutTabButtonWallet = (RelativeLayout) findViewById(R.id.layoutTabButtonWallet);
        mLayoutTabButtonMyID = (RelativeLayout) findViewById(R.id.layoutTabButtonMyID);
        mLayoutTabButtonInbox = (RelativeLayout) findViewById(R.id.layoutTabButtonInbox);
        mLayoutTabButtonMore = (RelativeLayout) findViewById(R.id.layoutTabButtonMore);

        // requestFocus returns true only when the field actually gets focus; only then is the soft
        // keyboard set to always visible.
        if (mEdtTxtProgrameName.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        mLayoutTabButtonBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab sets its own static flag on CommonUtil. The flag stays set after this
                // screen closes, because setCurrentTab clears the task and starts
                // ConsumerTabActivity.
                CommonUtil.TO_ADD = true;
                setCurrentTab();
            }
        });
        mLayoutTabButtonWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.TO_WALLET = true;
                setCurrentTab();
            }
        });
        mLayoutTabButtonMyID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.TO_HOME = true;
                setCurrentTab();
            }
        });
        mLayoutTabButtonInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.TO_INBOX = true;
                setCurrentTab();
            }
        });
        mLayoutTabButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.TO_MORE = true;
                setCurrentTab();
            }
        });

        mImgback.setOnClickListener((view) -> {
            finish();
        });

        mbttnSearch.setOnClickListener((view) -> {
            gotoSearch();
        });

        // The regular font is applied to the whole layout first, and the two semibold calls come
        // after it, so semibold is the last font applied to the search button and the header.
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mbttnSearch, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity. The tab screen then starts fresh from the Intent that startNew returns.
     */
    void setCurrentTab() {
        finishAffinity();
        startActivity(ConsumerTabActivity.startNew(BrowseProgramNameActivity.this));
    }

    private void gotoSearch() {
        String programName = mEdtTxtProgrameName.getText().toString();
        // When checkEmptyNullNone returns true, an alert asks for a merchant name and no search
        // starts. Otherwise the raw text goes to SearchActivity under the "extra_key_word" extra.
        if (!StringUtil.checkEmptyNullNone(programName)) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("extra_key_word", programName);
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        } else {
            CommonUtil.AlertDialogOneButton(this, getString(R.string.enter_merchant_name),
                    getString(R.string.text_ok));
        }
    }

    @Override
    public void onSuccess() {
        // Callback from the browse fragments: reports RESULT_OK to the caller and closes this
        // screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setMerchantName(String programName) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK search closes this screen. A cancelled search leaves it open so the
        // user can try another name.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string here must match the one the notification sender broadcasts through
        // LocalBroadcastManager, or onReceive never runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        // Unregisters before super.onPause so the receiver never fires while the activity is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private void callPNS() {
        Timber.d("on callPNS called");
        // The callback receives a type and a message. Each known type leads to one action below;
        // any other type is ignored.
        new NotificationManager(new NotificationManager.Callback() {


            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);

                if (type.equals("mpt")) {
                    // Splits on the two-character separator ",,", so "a,,b,,c" gives three parts.
                    List<String> transactionInfo = Splitter.on(",,").splitToList(message);

                    if (transactionInfo == null) {
                        return;
                    }


                    if (transactionInfo.size() > 0) {

                    }
                } else if (type.equals("rm")
                        || type.equals("rv")
                        || type.equals("rs")
                        || type.equals("bundle")
                        || type.equals("gv")
                        || type.equals("rgv")
                        || type.equals("rgvstripes")
                        || type.equals("bundle_paid_programs")
                        || type.equals("bundlevoucher")
                        || type.equals("sct")
                        || type.equals("package")
                        || type.equals("punch")
                        || type.equals("program_date_update")
                        || type.equals("cashredemption")) {
                    // Each of these types shows a dialog titled with text_thankyou and containing
                    // the message.
                    showAlert(message);

                } else if (type.equals("vvr")
                        || type.equals("walletsync")
                        || type.equals("walletsyncnew")
                        || type.equals("force_update")
                        || type.equals("forcelogout")) {
                    // These types show a dialog without a title that holds only the message.
                    showAlertWithDismiss(type, message);
                } else if (type.equals("callinbox")) {
                    // Marks CustomModel's shared state as changed before the dialog opens.
                    refreshInbox();
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String error) {
                // Errors are only logged; the user sees nothing.
                Timber.e(error);
            }
        }).process();
    }

    private void showAlert(String msg) {
        // dialog.show must run before the findViewById calls below, because AlertDialog creates
        // its message and button views only when it is shown, and looking them up earlier returns
        // null.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.text_thankyou)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (di, i) -> {
                    di.dismiss();
                })
                .create();


        // Display the alert dialog on app interface
        dialog.show();

        // Set the typeface of the message and the button
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);

        textView.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void showAlertWithDismiss(String type, String message) {

        // Same steps as showAlert, but without a title; the message and button get
        // CommonUtil.FONTREGULAR in the same way.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (di, i) -> {
                    di.dismiss();
                })
                .create();


        // Display the alert dialog on app interface
        dialog.show();

        // Set the typeface of the message and the button
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button button = (Button) dialog.findViewById(android.R.id.button1);

        textView.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void refreshInbox() {
        // Sets the state on the shared CustomModel instance to true.
        CustomModel.getInstance().changeState(true);
    }
}

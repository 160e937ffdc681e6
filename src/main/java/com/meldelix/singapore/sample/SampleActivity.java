/*
 * Hosts a five-tab bottom-navigation screen that swaps one fragment at a time into a single frame,
 * copies the cached signed-in session into CommonUtil's static fields, and reacts to push
 * notifications. onCreate looks up the views, sets up the toolbar, bar and inbox badge, loads the
 * cache and, on a fresh start only, shows the add tab; later tab taps flow through showScreen.
 * While the activity is resumed, a local broadcast (and AddFragment's onSuccessPns callback) runs
 * getPushNotification. That method asks NotificationManager for the latest message and, by its
 * type, opens the transaction screen, shows a dialog, jumps to the wallet tab, or runs sync,
 * store, finish or sign-out once a dialog is dismissed.
 */
package com.meldelix.singapore.sample;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.common.base.Splitter;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.MoreFragment;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.AddFragment;
import com.meldelix.singapore.home.HomeFragment;
import com.meldelix.singapore.inbox.InboxFragment;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;
import com.meldelix.singapore.wallettab.MemberTransactionActivity;
import com.meldelix.singapore.wallettab.WalletFragment;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import timber.log.Timber;

public class SampleActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, AddFragment.AddFragmentListener {
    /**
     * Tab positions serve as indexes into the bar's menu items and item views, so they must follow
     * the order of items in the bar's menu.
     */
    private static final int TAB_ADD = 0;

    private static final int TAB_WALLET = 1;

    private static final int TAB_HOME = 2;

    private static final int TAB_INBOX = 3;

    private static final int TAB_MORE = 4;

    /**
     * Inbox unread badge; it is created in onCreate and bound to the inbox item view by
     * addBadgeAt.
     */
    private QBadgeView badgeView;

    private BottomNavigationViewEx bottomNavigationView;

    /**
     * Title view inside the toolbar; setupToolbar blanks the toolbar's own title so only this view
     * shows the tab name.
     */
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sample);

        // The views are looked up before the setup calls below, which dereference them.
        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.bb_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        setupToolbar();

        setupBottomBar();

        // Must exist before setupInboxUnreadCount runs, because addBadgeAt calls setBadgeNumber on
        // it.
        badgeView = new QBadgeView(this);

        setupInboxUnreadCount();

        // Fills CommonUtil from stored preferences; it does nothing when the stored login flag is
        // false.
        loadCache();

        //initialize ui
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the frame's
            // fragment itself, and adding here would stack a second AddFragment on top.
            setToolbarTitle(getString(R.string.consumer_tab_title_add));
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, AddFragment.newInstance()).commit();
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("on resume called");
        // Registration is paired with the unregister in onPause, so notification broadcasts are
        // handled only while this screen is in the foreground; broadcasts sent while it is paused
        // are not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        showScreen(menuItem);
        return true;
    }

    /**
     * Local broadcast listener for the notification-received action; on each broadcast it fetches
     * and handles the latest notification.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("sample tab broadcast receiver called");
            getPushNotification();
        }
    };

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void setupBottomBar() {
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
    }

    /**
     * Replaces the frame's fragment for the tapped tab unless a fragment of that tab's type is
     * already shown. In that case fragment stays null and nothing changes, so tapping the current
     * tab again does not rebuild it. For example, tapping wallet while a HomeFragment is shown
     * creates a WalletFragment, checks menu index 1 and sets the title to the wallet item's title.
     */
    private void showScreen(MenuItem menuItem) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        Fragment fragment = null;

        switch (menuItem.getItemId()) {
            case R.id.nav_add:
                if (!(currentFragment instanceof AddFragment)) {
                    setBottomNavigationItemChecked(TAB_ADD);
                    fragment = AddFragment.newInstance();
                }
                break;
            case R.id.nav_wallet:
                if (!(currentFragment instanceof WalletFragment)) {
                    setBottomNavigationItemChecked(TAB_WALLET);
                    fragment = WalletFragment.newInstance();
                }
                break;
            case R.id.nav_home:
                if (!(currentFragment instanceof HomeFragment)) {
                    setBottomNavigationItemChecked(TAB_HOME);
                    fragment = HomeFragment.newInstance();
                }
                break;
            case R.id.nav_inbox:
                if (!(currentFragment instanceof InboxFragment)) {
                    if (badgeView != null) {
                        // Opening the inbox resets the unread badge count to zero.
                        badgeView.setBadgeNumber(0);
                    }
                    setBottomNavigationItemChecked(TAB_INBOX);
                    fragment = InboxFragment.newInstance();
                }
                break;
            case R.id.nav_more:
                if (!(currentFragment instanceof MoreFragment)) {
                    fragment = MoreFragment.newInstance();
                }
                break;
        }

        if (fragment != null) {
            // The toolbar title comes from the menu item's label, and replace rather than add
            // keeps exactly one fragment in the frame.
            setToolbarTitle(menuItem.getTitle().toString());
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
        }
    }

    private void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    private void setBottomNavigationItemChecked(int position) {
        // position is an index into the menu, not an item id; an index at or past the menu's size
        // throws.
        bottomNavigationView.getMenu().getItem(position).setChecked(true);
    }

    private void setupInboxUnreadCount() {
        addBadgeAt(CommonUtil.inboxCount);
    }

    /**
     * Sets the count, offsets the badge by 12 and 2 in dp (the true flag) and attaches it to the
     * inbox item's view, reached by the TAB_INBOX index.
     */
    private Badge addBadgeAt(int number) {
        // add badge
        return badgeView.setBadgeNumber(number).setGravityOffset(12, 2, true).bindTarget(bottomNavigationView.getBottomNavigationItemView(TAB_INBOX));
    }

    /**
     * Reads the private preferences file only when LoginStatus is true. Identity fields fall back
     * to 0 or null when a key is missing. Country and sort fields fall back to CommonUtil's
     * current values, so a missing key leaves them unchanged. The wallet list is loaded from the
     * database only if it is empty, so a list already in memory is not reloaded when the activity
     * is recreated.
     */
    private void loadCache() {
        //load cache
        SharedPreferences sp = getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
        if (sp.getBoolean("LoginStatus", false)) {
            CommonUtil.CONSUMER_ID = sp.getInt("CONSUMER_ID", 0);
            CommonUtil.CONSUMER_Email = sp.getString("CONSUMER_Email", null);
            CommonUtil.CONSUMER_Password = sp.getString("CONSUMER_Password", null);
            CommonUtil.CONSUMER_Name = sp.getString("CONSUMER_Name", null);
            CommonUtil.CONSUMER_Gender = sp.getString("CONSUMER_Gender", null);
            CommonUtil.CONSUMER_MobileNo = sp.getString("CONSUMER_MobileNo", null);
            CommonUtil.CONSUMER_MobileVerifiedFlag = sp.getInt("CONSUMER_MobileVerifiedFlag", 0);
            CommonUtil.CONSUMER_ProfPicURL = sp.getString("CONSUMER_ProfPicURL", null);
            CommonUtil.DEVICE_TOKEN_ID = sp.getInt("DEVICE_TOKEN_ID", 0);

            CommonUtil.COUNTRY_INDEX = sp.getInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
            CommonUtil.COUNTRY_NAME = sp.getString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
            CommonUtil.COUNTRY_CODE = sp.getInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
            CommonUtil.COUNTRY_SHORT_CODE = sp.getString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
            CommonUtil.COUNTRY_CURRENCY = sp.getString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
            CommonUtil.SelectedWallet_SortBy = sp.getString("SelectedWallet_SortBy", CommonUtil.SelectedWallet_SortBy);


            //Access to DB to get list of wallets
            if (CommonUtil.WALLETLIST.isEmpty()) {
                CommonUtil.getDataFromDB();
            }
        }
    }

    private void getPushNotification() {
        Timber.d("get push notification called");
        // The callback dispatches on the type string; a type not matched by any branch below is
        // ignored without a log entry.
        NotificationManager notificationManager = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);
                if (type.equals("mpt")) {
                    // An mpt message joins its fields with a double comma in a fixed order, and at
                    // least 12 parts are needed; parts past the twelfth are ignored. For example
                    // "P1,,Gold,,10,,2,,M1,,Shop,,U7,,3,,T9,,5,,4,,O2" gives programID P1,
                    // rewardPoints 10.0, fbExtrapoints 2.0, queue 3, feedbackPoints 5.0 and
                    // outletID O2.
                    List<String> myList = Splitter.on(",,").splitToList(message);
                    if (myList != null && myList.size() >= 12) {
                        try {
                            String programID = myList.get(0);
                            String programName = myList.get(1);
                            Double rewardPoints = Double.parseDouble(myList.get(2));
                            Double fbExtrapoints = Double.parseDouble(myList.get(3));
                            String merchantID = myList.get(4);
                            String merchantName = myList.get(5);
                            String memberID = myList.get(6);
                            int queue = Integer.parseInt(myList.get(7));
                            String transactionID = myList.get(8);
                            Double feedbackPoints = Double.parseDouble(myList.get(9));
                            String countryIndex = myList.get(10);
                            String outletID = myList.get(11);
                            gotoMemberTransaction(programID, programName, rewardPoints, fbExtrapoints, merchantID, merchantName, memberID, queue, transactionID, feedbackPoints, countryIndex, outletID);
                        } catch (NumberFormatException e) {
                            Timber.e(e.getMessage());
                        }
                    } else {
                        Timber.e("unexpected mpt message field count");
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") ||
                        type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") ||
                        type.equals("bundle_paid_programs") || type.equals("bundlevoucher") ||
                        type.equals("sct") || type.equals("package") || type.equals("punch") ||
                        type.equals("program_date_update") || type.equals("vvr")) {
                    // Each of these types shows the message in a plain dialog. All but rgv,
                    // rgvstripes, program_date_update, package, punch and sct also select the
                    // wallet tab, right away while the dialog is still showing.
                    showAlert(message);
                    if(!type.equals("rgv") && !type.equals("rgvstripes") && !type.equals("program_date_update") && !type.equals("package") && !type.equals("punch") && !type.equals("sct")) {
                        showWallet(type);
                    }
                } else if (type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    // These types defer their follow-up action until the dialog is dismissed; see
                    // showAlertWithDismiss.
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String errorMsg) {
                Timber.e(errorMsg);
            }
        });
        notificationManager.process();
    }

    private void showWallet(String type) {
        // Null-guarded; selects the bar item at index TAB_WALLET.
        if(bottomNavigationView != null) {
            bottomNavigationView.setCurrentItem(TAB_WALLET);
        }
    }

    private void gotoMemberTransaction(String programID, String programName, Double rewardPoints, Double fbExtrapoints, String merchantID, String merchantName, String memberID, int queue, String transactionID, Double feedbackPoints, String countryIndex, String outletID) {
        // A null transactionID becomes "0" and a null feedbackPoints becomes -1 before they go
        // into the intent, so those two extras always carry a value.
        transactionID = transactionID == null ? "0" : transactionID;
        feedbackPoints = feedbackPoints == null ? -1 : feedbackPoints;

        Intent intent = new Intent(this, MemberTransactionActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("programName", programName);
        intent.putExtra("rewardPoints", rewardPoints);
        // The extra key is spelled fbExtraPoints, with a capital P.
        intent.putExtra("fbExtraPoints", fbExtrapoints);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("memberID", memberID);
        intent.putExtra("queue", queue);
        intent.putExtra("transactionID", transactionID);
        intent.putExtra("feedbackPoints", feedbackPoints);
        intent.putExtra("countryIndex", countryIndex);
        intent.putExtra("outletID", outletID);
        startActivity(intent);
    }

    private void showAlert(String message) {
        // Plain dialog whose OK button only dismisses it; nothing runs afterwards.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        alert.show();
    }

    private void showAlertWithDismiss(String type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        // The follow-up runs on dismiss rather than on the button, so it runs however the dialog
        // closes, whether by OK, back or a cancel. The wallet sync types open the sync screen,
        // force_update opens the store listing and forcelogout signs out.
        builder.setOnDismissListener(dialog -> {
            switch (type) {
                case "walletsync":
                case "walletsyncnew":
                    gotoSync();
                    break;
                case "vvr":
                    finish();
                    break;
                case "force_update":
                    gotoPlayStore();
                    break;
                case "forcelogout":
                    signOut();
                    break;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoSync() {
        Intent intent = new Intent(this, AutoSyncActivity.class);
        // Clearing the task and starting a new one removes this activity from the back stack, so
        // back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void gotoPlayStore() {
        // On a device with no app to open the link, the failure is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meldelix.singapore"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Runs only with a network connection; offline, the dialog closes and nothing else happens.
     * When the first response entry is "1", it clears the session in CommonUtil and in
     * preferences, then restarts at MainActivity in a fresh task. Any other first entry leaves the
     * session as it is.
     */
    private void signOut() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            LogoutAsyncTask task = new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> responses) {
                    if (responses.get(0).equals("1")) {
                        // The Facebook session is closed only for accounts flagged as Facebook
                        // logins, and only then is the flag reset.
                        if (CommonUtil.LOGINBYFACEBOOK) {
                            LoginManager.getInstance().logOut();
                        }
                        CommonUtil.LOGINBYFACEBOOK = false;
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

                        // Preferences mirror the in-memory reset; with LoginStatus false,
                        // loadCache skips restoring on the next start. The password key is
                        // removed, and the email key is not written.
                        SharedPreferences sp = getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("LoginStatus", false);
                        editor.putBoolean("LOGINBYFACEBOOK", false);
                        editor.putInt("CONSUMER_ID", 0);
                        editor.remove("CONSUMER_Password");
                        editor.putString("CONSUMER_Name", "");
                        editor.putString("CONSUMER_Gender", "");
                        editor.putString("CONSUMER_MobileNo", "");
                        editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
                        editor.putString("CONSUMER_ProfPicURL", "");
                        editor.putInt("DEVICE_TOKEN_ID", 0);
                        editor.putString("DEVICE_TOKEN", "");
                        // apply writes the changes in the background, so the MainActivity start
                        // below does not wait for the disk.
                        editor.apply();

                        Intent mainIntent = new Intent(SampleActivity.this, MainActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    Timber.e(errorMsg);
                }
            });

            task.execute("https://rewards.example/api/ConsumerLogoutCmd");
        }
    }

    @Override
    public void onSuccessPoketIt() {
        showWallet("");
    }

    @Override
    public void onSuccessPns() {
        getPushNotification();
    }
}

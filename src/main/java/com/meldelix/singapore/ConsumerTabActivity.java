/*
 * Runs the signed-in consumer's main screen: a non-swipeable pager of six fragments driven by a
 * custom bottom bar, plus handling for push messages, the first location fix and sign-out.
 * onCreate copies session and country values from shared preferences into CommonUtil statics. It
 * then builds the toolbar, the views and the pager in that order, because setCurrentTab needs both
 * the bar views and the title view. Push messages reach getPushNotification from onCreate,
 * onResume, a local broadcast or a fragment callback. They are routed by type to alerts, wallet or
 * inbox refreshes, other screens, or sign-out. Fragments call back through the listener interfaces
 * to switch tabs or refresh one another, and several cross-screen signals travel through
 * CommonUtil flags that are read once and then reset.
 */
package com.meldelix.singapore;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.common.base.Splitter;
import com.meldelix.singapore.add.AddFragment;
import com.meldelix.singapore.banners.BanersFragment;
import com.meldelix.singapore.home.HomeFragment;
import com.meldelix.singapore.inbox.InboxFragment;
import com.meldelix.singapore.job.ReminderJob;
import com.meldelix.singapore.rewards.RewardsnewFragment;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.CustomViewPager;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;
import com.meldelix.singapore.utilities.task.UpdateProgramAsyncTask;
import com.meldelix.singapore.wallettab.MemberTransactionActivity;
import com.meldelix.singapore.wallettab.WalletFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import timber.log.Timber;

/**
 * Acts as the callback target for the add, inbox, rewards and banner fragments, for CustomModel
 * state and for GPS fixes. GPS updates are only live between the requestLocationUpdates call in
 * onResume and removeUpdates in onPause, or until onLocationChanged resolves the country.
 */
public class ConsumerTabActivity extends BaseActivity implements AddFragment.AddFragmentListener, InboxFragment.InboxListener,LocationListener, CustomModel.OnCustomStateListener, RewardsnewFragment.RewardListener, BanersFragment.BannerListener{


    private static final String TAG = ConsumerTabActivity.class.getSimpleName();

    /**
     * Holds the application context, set in onCreate, so it does not tie a static reference to one
     * activity instance.
     */
    static Context context;

    /**
     * Tab numbers are page positions in the adapter, so the order of add calls in setupViewPager
     * must match these values; TAB_HOME is the sixth page, at index 5.
     */
    private static final int TAB_ADD = 0;
    private static final int TAB_REWARD = 1;
    private static final int TAB_WALLET = 2;
    private static final int TAB_INBOX = 3;
    private static final int TAB_MORE = 4;
    private static final int TAB_HOME = 5;
    /**
     * Used as the pager's off-screen page limit. Page positions run 0 to 5, so every page is
     * within five of the current one and all six fragments stay created.
     */
    private static final int TOTAL_TABS = 5;
    /**
     * Request code for the app details settings screen opened by goToSettings; its result returns
     * through onActivityResult.
     */
    private final static int REQUEST_APP_SETTINGS = 168;
    private static final String EXTRA_TAB = "current_tab";
    /**
     * Request code shared by the combined phone state and location permission request.
     */
    private static final int PHONE_PERMISSION_REQUEST = 1000;
    /**
     * Static, so the last selected tab carries over to a new instance of this activity in the same
     * process; onResume reads it to decide on a wallet refresh.
     */
    private static int currentTab = 0;
    /**
     * Request code for the location settings resolution dialog started in
     * displayLocationSettingsReq.
     */
    static final int REQUEST_CHECK_SETTINGS = 199;

    private MyPagerAdapter myPagerAdapter;
    private CustomViewPager mConsumerTabViewPager;
    private RelativeLayout mLayoutTabButtonBrowse;
    private RelativeLayout mLayoutTabButtonWallet;
    private RelativeLayout mLayoutTabButtonReward;
    private RelativeLayout mLayoutTabButtonMyID;
    private RelativeLayout mLayoutTabButtonInbox;
    private RelativeLayout mLayoutTabButtonMore;
    private ImageView mTabButtonBrowse;
    private ImageView mTabButtonWallet;
    private ImageView mTabButtonReward;
    private ImageView mTabButtonMyID;
    private ImageView mTabButtonInbox;
    private ImageView mTabButtonMore;
    private ImageView mImgNoNotif;
    private TextView mTabButtonBrowseTitle;
    private TextView mTabButtonWalletTitle;
    private TextView mTabButtonRewardTitle;
    private TextView mTabButtonMyIDTitle;
    private TextView mTabButtonInboxTitle;
    private TextView mTabButtonMoreTitle;
    private TextView mTabButtonInboxNotif;
    private TextView mTxtNotif;
    private RelativeLayout mLayoutNotifBar;
    private TextView mTxtActivityTitle;
    /**
     * Records which bar button is lit so setCurrentTab can switch exactly that one off; it starts
     * at TAB_ADD to match the first setCurrentTab(TAB_ADD).
     */
    private int previousSelectedTab = 0;
    private boolean locationStatus = true;
    /**
     * Assigned in onResume only while the country is unresolved and null before that, which is why
     * onPause checks it before removing updates.
     */
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    private RelativeLayout mainLayout;
    protected String latitude,longitude;


    /**
     * Clears the existing task and makes this activity its root, so Back does not return to
     * earlier screens.
     */
    public static Intent start(Context context) {
        Intent intent = new Intent(context, ConsumerTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
    /**
     * Carries no flags, so this activity is pushed on top of the current back stack.
     */
    public static Intent startNew(Context context) {
        Intent intent = new Intent(context, ConsumerTabActivity.class);
        return intent;
    }

    /**
     * Stores the given int under the EXTRA_TAB key.
     */
    public static Intent startNeww(Context context,int fromWallet) {
        Intent intent = new Intent(context, ConsumerTabActivity.class);
        intent.putExtra(EXTRA_TAB,fromWallet);
        return intent;
    }
    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumertab);
        Timber.d("on create called");



        // Registers this activity with the CustomModel singleton so that its state callbacks
        // arrive here.
        CustomModel.getInstance().setListener(this);

        context = getApplicationContext();


        // Language values come from MyPrefs. An empty IS_USER_LANGUAGE means no country has been
        // resolved from location yet, and it gates the location settings prompt here and the GPS
        // updates in onResume.
        SharedPreferences myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        CommonUtil.IS_USER_LANGUAGE = myPrefs.getString(CommonUtil.IS_USER_LANGUAGE_KEY, "");
        CommonUtil.USER_LANGUAGE = myPrefs.getString(CommonUtil.USER_LANGUAGE_KEY, "");

        Timber.d("device token new home : %s",CommonUtil.DEVICE_TOKEN);
        SharedPreferences myPref = getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
        // Session values load only when LoginStatus is true, and signOut sets it to false, so
        // stale keys are not reloaded after logout. Country fields fall back to their current
        // static values when a key is absent.
        if (myPref.getBoolean("LoginStatus", false)) {
            CommonUtil.CONSUMER_ID = myPref.getInt("CONSUMER_ID", 0);
            CommonUtil.CONSUMER_Email = myPref.getString("CONSUMER_Email", null);
            CommonUtil.CONSUMER_Password = myPref.getString("CONSUMER_Password", null);
            CommonUtil.CONSUMER_Name = myPref.getString("CONSUMER_Name", null);
            CommonUtil.CONSUMER_Gender = myPref.getString("CONSUMER_Gender", null);
            CommonUtil.CONSUMER_MobileNo = myPref.getString("CONSUMER_MobileNo", null);
            CommonUtil.CONSUMER_MobileVerifiedFlag = myPref.getInt("CONSUMER_MobileVerifiedFlag", 0);
            CommonUtil.CONSUMER_ProfPicURL = myPref.getString("CONSUMER_ProfPicURL", null);
            CommonUtil.DEVICE_TOKEN_ID = myPref.getInt("DEVICE_TOKEN_ID", 0);

            CommonUtil.COUNTRY_INDEX = myPref.getInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
            CommonUtil.COUNTRY_NAME = myPref.getString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
            CommonUtil.COUNTRY_CODE = myPref.getInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
            CommonUtil.COUNTRY_SHORT_CODE = myPref.getString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
            CommonUtil.COUNTRY_CURRENCY = myPref.getString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
            CommonUtil.SelectedWallet_SortBy = myPref.getString("SelectedWallet_SortBy", CommonUtil.SelectedWallet_SortBy);


            // Loads the wallet from the local database only when nothing is cached, so a list
            // already in memory is kept.
            if (CommonUtil.WALLETLIST.isEmpty()) {
                CommonUtil.getDataFromDB();
            }
        }


        // Order matters: setupToolbar finds the title view and initViews finds the bar views, and
        // setupBottomTab calls setCurrentTab, which uses both.
        setupToolbar();
        initViews();
        setupBottomTab();
        checkPermission();

        // Prompts to turn on device location only when the country is still unknown and location
        // is off.
        if(CommonUtil.IS_USER_LANGUAGE.equalsIgnoreCase("")){
            if (!isLocationEnabled(getApplicationContext())) {
                displayLocationSettingsReq(getApplicationContext());
            }
        }
        // The IMEI is read only when phone permission is already granted. A grant from the request
        // that checkPermission just made arrives later, asynchronously, and is not picked up here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            CommonUtil.getIMEI(ConsumerTabActivity.this);
        }
        // The reminder job is scheduled again on each creation of this activity.
        ReminderJob.scheduleJob();

        // Runs push message handling once at creation, before any resume or broadcast triggers it.
        getPushNotification();
        CommonUtil.SCREEN_SIZE = CommonUtil.getScreenSizeInches(this);
        int width,height;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        width=metrics.widthPixels;
        height=metrics.heightPixels;
        String str[] = getScreenDimension();
    }

    /**
     * Set by onUserLeaveHint when the user leaves through Home-style navigation, and cleared on
     * the next onResume, which then runs push handling again.
     */
    private static boolean inBackgroundHome = false;

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("on resume called inBackground %s",inBackgroundHome);
        if (inBackgroundHome) {
            inBackgroundHome = false;
            getPushNotification();

        }

        // Register Receiver to receive message.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
        // Refreshes the offline banner on every resume.
        isInternetPresent();
        // While the wallet tab is current, each resume refreshes the wallet. On any other tab the
        // refresh happens only when SHOW_WALLET_TAB is raised, and that flag is cleared first so
        // it acts once. Both paths switch to the wallet tab after a one-second delay.
        if (currentTab==TAB_WALLET) {
            showWalletAndRefresh();
        } else {
            if (CommonUtil.SHOW_WALLET_TAB) {
                CommonUtil.SHOW_WALLET_TAB = false;
                showWalletAndRefresh();
            }
        }

        // GPS updates are requested only while the country is unknown, and the method returns
        // without a request when neither location permission is granted. A zero minimum time and
        // distance deliver every fix until onLocationChanged stops them after a successful
        // geocode.
        if(CommonUtil.IS_USER_LANGUAGE.equalsIgnoreCase("")) {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }


    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The flag survives only until the next onResume, which clears it after running push
        // handling again.
        inBackgroundHome = true;
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        // Unregister while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Undoes what onResume set up: the receiver is unregistered and GPS updates stop, so
        // neither runs while the activity is paused.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the wallet page whatever its request code, including those
        // for REQUEST_CHECK_SETTINGS and REQUEST_APP_SETTINGS started from this activity.
        myPagerAdapter.getItem(TAB_WALLET).onActivityResult(requestCode, resultCode, data);
    }

    private void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked because tab titles are shown in txtActivityTitle,
        // which setToolbarTitle updates on each tab change.
        toolBar.setTitle("");
        mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        setSupportActionBar(toolBar);
    }

    private void initViews() {
        mConsumerTabViewPager = findViewById(R.id.container_consumertab);
        mLayoutTabButtonBrowse = findViewById(R.id.layoutTabButtonBrowse);
        mLayoutTabButtonWallet = findViewById(R.id.layoutTabButtonWallet);
        mLayoutTabButtonReward=findViewById(R.id.layoutTabButtonReward);
        mLayoutTabButtonMyID = findViewById(R.id.layoutTabButtonMyID);
        mLayoutTabButtonInbox = findViewById(R.id.layoutTabButtonInbox);
        mLayoutTabButtonMore = findViewById(R.id.layoutTabButtonMore);
        mTabButtonBrowse = findViewById(R.id.tabButtonBrowse);
        mTabButtonWallet = findViewById(R.id.tabButtonWallet);
        mTabButtonReward = findViewById(R.id.tabButtonReward);
        mTabButtonMyID = findViewById(R.id.tabButtonMyID);
        mTabButtonInbox = findViewById(R.id.tabButtonInbox);
        mTabButtonMore = findViewById(R.id.tabButtonMore);
        mTabButtonBrowseTitle = findViewById(R.id.tabButtonBrowseTitle);
        mTabButtonWalletTitle = findViewById(R.id.tabButtonWalletTitle);
        mTabButtonRewardTitle = findViewById(R.id.tabButtonRewardTitle);
        mTabButtonMyIDTitle = findViewById(R.id.tabButtonMyIDTitle);
        mTabButtonInboxTitle = findViewById(R.id.tabButtonInboxTitle);
        mTabButtonMoreTitle = findViewById(R.id.tabButtonMoreTitle);
        mTabButtonInboxNotif = findViewById(R.id.tabButtonInboxNotif);
        mLayoutNotifBar = findViewById(R.id.layoutNotifBar);
        mImgNoNotif = findViewById(R.id.imgnonotif);
        mTxtNotif = findViewById(R.id.txtnotif);
        mainLayout=findViewById(R.id.content_layout);
        // Applies the regular font loaded from assets to the whole content layout in one call.
        TypefaceUtility.SetTypefaceOfView(mainLayout,Typeface.createFromAsset(getAssets(),CommonUtil.REGULAR_FONT));

    }
    private void setupViewPager(CustomViewPager viewPager) {
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // Pages are added in tab-number order: banners 0, rewards 1, wallet 2, inbox 3, more 4,
        // home 5. TAB_ADD and TAB_HOME both use the home title string.
        myPagerAdapter.add(BanersFragment.newInstance(), getString(R.string.consumer_tab_title_home));

        myPagerAdapter.add(RewardsnewFragment.newInstance(), getString(R.string.consumer_header_reward));

        myPagerAdapter.add(WalletFragment.newInstance(), getString(R.string.consumer_tab_title_wallet));

        myPagerAdapter.add(InboxFragment.newInstance(), getString(R.string.consumer_tab_title_inbox));
        myPagerAdapter.add(MoreFragment.newInstance(), getString(R.string.consumer_tab_title_more));

        myPagerAdapter.add(HomeFragment.newInstance(), getString(R.string.consumer_tab_title_home));

        viewPager.setAdapter(myPagerAdapter);
        viewPager.setOffscreenPageLimit(TOTAL_TABS);
        // Swiping is off, so pages change only through setCurrentTab, which keeps the bar
        // highlight and the title in step with the page.
        viewPager.setSwipeEnabled(false);
    }
    private void setupBottomTab() {
        setupViewPager(mConsumerTabViewPager);

        // TAB_ADD is lit first as the default. One of the TO_* flags may then override it, checked
        // in the order wallet, home, inbox, more, and only the flag that wins is cleared. For
        // example, with TO_INBOX and TO_MORE both true the inbox is shown and TO_MORE stays true
        // for a later creation.
        setCurrentTab(TAB_ADD);
        if (CommonUtil.TO_WALLET) {
            CommonUtil.TO_WALLET = false;
            setCurrentTab(TAB_WALLET);
        } else if (CommonUtil.TO_HOME) {
            CommonUtil.TO_HOME = false;
            setCurrentTab(TAB_HOME);
        }else if (CommonUtil.TO_INBOX) {
            CommonUtil.TO_INBOX = false;
            setCurrentTab(TAB_INBOX);
        }else if (CommonUtil.TO_MORE) {
            CommonUtil.TO_MORE = false;
            setCurrentTab(TAB_MORE);
        } else {
            setCurrentTab(TAB_ADD);
        }

        // The Browse button opens TAB_ADD and the MyID button opens TAB_HOME.
        mLayoutTabButtonBrowse.setOnClickListener(view -> setCurrentTab(TAB_ADD));
        mLayoutTabButtonReward.setOnClickListener(view -> setCurrentTab(TAB_REWARD));
        mLayoutTabButtonWallet.setOnClickListener(view -> setCurrentTab(TAB_WALLET));
        mLayoutTabButtonMyID.setOnClickListener(view -> setCurrentTab(TAB_HOME));
        mLayoutTabButtonInbox.setOnClickListener(view -> setCurrentTab(TAB_INBOX));
        mLayoutTabButtonMore.setOnClickListener(view -> setCurrentTab(TAB_MORE));

    }

    private void setCurrentTab(int tabNo) {
        mConsumerTabViewPager.setCurrentItem(tabNo);
        // Static and read by onResume to decide whether the wallet needs refreshing.
        currentTab = tabNo;

        // Switches off the button recorded in previousSelectedTab before lighting the new one, so
        // only one stays active. For example, going from wallet (2) to inbox (3) deactivates the
        // wallet icon, gives its title the normal colour, activates the inbox icon with the
        // highlight colour and records 3.
        if (previousSelectedTab == TAB_ADD) {
            mTabButtonBrowse.setActivated(false);
            mTabButtonBrowseTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == TAB_REWARD) {
            mTabButtonReward.setActivated(false);
            mTabButtonRewardTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == TAB_WALLET) {
            mTabButtonWallet.setActivated(false);
            mTabButtonWalletTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == TAB_HOME) {
            mTabButtonMyID.setActivated(false);
            mTabButtonMyIDTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == TAB_INBOX) {
            mTabButtonInbox.setActivated(false);
            mTabButtonInboxTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == TAB_MORE) {
            mTabButtonMore.setActivated(false);
            mTabButtonMoreTitle.setTextColor(getNormalColor());
        }
        if (tabNo == TAB_ADD) {
            mTabButtonBrowse.setActivated(true);
            mTabButtonBrowseTitle.setTextColor(getHighLightColor());
        } else if (tabNo == TAB_REWARD) {
            mTabButtonReward.setActivated(true);
            mTabButtonRewardTitle.setTextColor(getHighLightColor());
        } else if (tabNo == TAB_WALLET) {
            mTabButtonWallet.setActivated(true);
            mTabButtonWalletTitle.setTextColor(getHighLightColor());
        } else if (tabNo == TAB_HOME) {
            mTabButtonMyID.setActivated(true);
            mTabButtonMyIDTitle.setTextColor(getHighLightColor());
        } else if (tabNo == TAB_INBOX) {
            mTabButtonInbox.setActivated(true);
            mTabButtonInboxTitle.setTextColor(getHighLightColor());
        } else if (tabNo == TAB_MORE) {
            mTabButtonMore.setActivated(true);
            mTabButtonMoreTitle.setTextColor(getHighLightColor());
        }
        previousSelectedTab = tabNo;
        setToolbarTitle(currentTab, mTxtActivityTitle);

    }

    private void setToolbarTitle(int tabNo, TextView txtActivityTitle) {
        // A tab number outside these cases leaves the title unchanged.
        switch (tabNo) {
            case TAB_ADD:
                txtActivityTitle.setText(R.string.consumer_tab_title_home);
                break;
            case TAB_REWARD:
                txtActivityTitle.setText(R.string.consumer_header_reward);
                break;
            case TAB_WALLET:
                txtActivityTitle.setText(R.string.consumer_tab_title_wallet);
                break;
            case TAB_HOME:
                txtActivityTitle.setText(R.string.consumer_tab_title_home);
                break;
            case TAB_INBOX:
                txtActivityTitle.setText(R.string.consumer_tab_title_inbox);
                break;
            case TAB_MORE:
                txtActivityTitle.setText(R.string.consumer_tab_title_more);
                break;
        }
    }

    private int getHighLightColor() {
        return ContextCompat.getColor(this, R.color.corporateTextColor);
    }

    private int getNormalColor() {
        return ContextCompat.getColor(this, R.color.textcolor_normal);
    }

    private void isInternetPresent() {
        // The value passed on is connectivity: true hides the whole bar and false shows the
        // offline message.
        setNoInternetLayout(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager, this));
    }

    /**
     * Only this method hides the notification bar. The other set*Layout methods only show it with
     * their own text, and passing them false leaves the bar as it was.
     */
    private void setNoInternetLayout(boolean isVisible) {
        if (!isVisible) {
            mLayoutNotifBar.setVisibility(View.VISIBLE);
            mImgNoNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setText(getString(R.string.no_internet_connection_to_update));
            mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            mLayoutNotifBar.setVisibility(View.GONE);
        }
    }

    private void setNoLocationNotificationLayout(boolean isVisible) {
        if (isVisible) {
            mLayoutNotifBar.setVisibility(View.VISIBLE);
            mImgNoNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setText(LayoutManagement.BrowseActivity_AlertEnableNotifLocation);
            // The text view must be selected for the marquee ellipsize to scroll long text.
            mTxtNotif.setSelected(true);
            mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        }
    }

    private void setNoNotificationLayout(boolean isVisible) {
        if (isVisible) {
            mLayoutNotifBar.setVisibility(View.VISIBLE);
            mImgNoNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setVisibility(View.VISIBLE);
            // Uses the same bar views as the other banners, so whichever banner method runs last
            // decides which text shows.
            mTxtNotif.setText(LayoutManagement.BrowseActivity_AlertEnableNotif);
            mTxtNotif.setSelected(true);
            mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    private void setNoLocationLayout(boolean isVisible) {
        if (isVisible) {
            mLayoutNotifBar.setVisibility(View.VISIBLE);
            mImgNoNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setText(LayoutManagement.BrowseActivity_AlertEnableLocation);
            mTxtNotif.setSelected(true);
            mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    private void setInboxNotificationCount(int count) {
        // A count above zero sets the launcher badge and shows the number on the inbox tab. Zero
        // or a negative count removes the badge and hides the label.
        if (count > 0) {
            ShortcutBadger.applyCount(getApplicationContext(), count);
            mTabButtonInboxNotif.setVisibility(View.VISIBLE);
            mTabButtonInboxNotif.setText(String.valueOf(count));
        } else {
            ShortcutBadger.removeCount(getApplicationContext());
            mTabButtonInboxNotif.setVisibility(View.GONE);
            mTabButtonInboxNotif.setText(String.valueOf(count));
        }
    }

    private void showWalletAndRefresh() {
        Handler handler = new Handler();
        // Waits one second, switches to the wallet tab, raises both the card and voucher refresh
        // flags, then asks the wallet page to refresh, skipping a null page. Each call posts its
        // own delayed task, so rapid calls refresh more than once.
        handler.postDelayed(() -> {
            setCurrentTab(TAB_WALLET);
            CommonUtil.REFRESHWALLETCARD = true;
            CommonUtil.REFRESHWALLETVOUCHER = true;
            WalletFragment walletFragment = (WalletFragment) myPagerAdapter.getItem(TAB_WALLET);
            if (walletFragment != null) {
                walletFragment.refreshWallet();
            }
        }, 1000);

    }

    private void refreshInbox() {
        Handler handler = new Handler();
        // After one second, refreshes the inbox unless SHOWWALLETTABFROMFILTER is 1. That value
        // suppresses only one refresh because it is then reset to 0, and the reset happens only
        // when the inbox page is non-null.
        handler.postDelayed(() -> {
            InboxFragment inboxFragment = (InboxFragment) myPagerAdapter.getItem(TAB_INBOX);
            if (inboxFragment != null) {
                if (CommonUtil.SHOWWALLETTABFROMFILTER != 1) {
                    inboxFragment.refreshInboxMsg();
                }
                CommonUtil.SHOWWALLETTABFROMFILTER = 0;
            }
        }, 1000);
    }

    private void refreshInboxpage() {

        // Refreshes at once, without the delay or the filter check that refreshInbox applies.
        InboxFragment inboxFragment = (InboxFragment) myPagerAdapter.getItem(TAB_INBOX);
        if (inboxFragment != null) {
            inboxFragment.refreshInboxMsg();
        }

    }


    /**
     * PNS broadcast listener.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on the local NOTIFICATION_RECEIVED broadcast, which is registered only while
            // resumed, and runs push handling while this screen is in front.
            Timber.d("home tab broadcast receiver called");
            getPushNotification();
        }
    };



    private void getPushNotification() {
        Timber.d("get push notification called consumer tab");
        // NotificationManager here is the app's own class with a Callback, not the platform
        // service; process() runs it, and the outcome arrives as a type and message in onSuccess
        // or as an error in onError.
        NotificationManager notificationManager = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s",type,message);
                // An mpt message must have at least 13 fields separated by ",,"; shorter ones are
                // ignored and fields past index 12 are dropped. Fields 3 and 9 are parsed as
                // doubles and field 7 as an int, so a field 3 of "12.50" gives amount 12.5, while
                // a non-numeric value is logged and the message is dropped.
                if (type.equals("mpt")) {
                    // Message fields are separated by ",,"
                    List<String> programList = Splitter.on(",,").splitToList(message);
                    if(programList != null && programList.size() > 12){
                        try {

                        String marketplaceProgramId = programList.get(0);
                        String consumerWalletId = programList.get(1);
                        String paymentDate = programList.get(2);
                        Double amount = Double.parseDouble(programList.get(3));
                        String merchantId = programList.get(4);
                        String merchantName = programList.get(5);
                        String merchantOutletID = programList.get(6);
                        int marketplaceProductID = Integer.parseInt(programList.get(7));
                        String marketplaceProductName = programList.get(8);
                        Double point = Double.parseDouble(programList.get(9));
                        String currency = programList.get(10);
                        String code = programList.get(11);
                        String extra = programList.get(12);

                        gotoMemberTransaction(marketplaceProgramId,consumerWalletId,paymentDate,amount,merchantId,merchantName,merchantOutletID,marketplaceProductID,marketplaceProductName,point,currency,code,extra);
                        } catch (NumberFormatException e) {
                            Timber.e("mpt payload: %s", e.getMessage());
                        }
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") || type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") || type.equals("bundle_paid_programs")|| type.equals("bundlevoucher") || type.equals("sct") || type.equals("package")|| type.equals("punch") || type.equals("program_date_update") || type.equals("vvr") || type.equals("cashredemption")) {
                    if (type.equals("bundle"))
                        refreshInboxpage();
                    showAlert(message);
                    if(!type.equals("rgv") && !type.equals("rgvstripes") && !type.equals("program_date_update") && !type.equals("package") && !type.equals("punch") && !type.equals("sct")) {
                        showWalletAndRefresh();
                    }
                } else if (type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    showAlertWithDismiss(type, message);
                }else if (type.equals("callinbox")) {
                    refreshInboxpage();
                    showAlertWithDismiss(type, message);
                }else if (type.equals("newsonly")) {
                    refreshInboxpage();
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String error) {
                // Errors are only logged, and nothing is shown to the user.
                Timber.e(error);
            }
        });
        notificationManager.process();
    }

    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.text_thankyou)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();

        /*FONT*/
        TextView txtmessage = alertDialog.findViewById(android.R.id.message);
        // The message and button views exist only after show(), so the fonts are applied after it.
        Button btnok = alertDialog.findViewById(android.R.id.button1);
        txtmessage.setTypeface(CommonUtil.FONTREGULAR);
        btnok.setTypeface(CommonUtil.FONTREGULAR);
    }
    private void showAlertWithDismiss(final String type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        // The action runs on any dismissal, including OK, Back or a tap outside, so closing the
        // dialog does not skip it. vvr finishes this activity, walletsync and walletsyncnew open
        // the sync screen, force_update opens the store listing and forcelogout signs out; other
        // types only close the dialog.
        builder.setOnDismissListener(dialog -> {
            switch (type) {
                case "vvr":
                    finish();
                    break;
                case "walletsync":
                case "walletsyncnew":
                    gotoSync();
                    break;
                case "force_update":
                    gotoPlayStore();
                    break;
                case "forcelogout":
                    signOut();
                    break;
                case "callinbox":
                    break;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }
    private void gotoMemberTransaction(String marketplaceProgramId, String consumerWalletId, String paymentDate, Double amount, String merchantId, String merchantName, String merchantOutletID, int marketplaceProductID, String marketplaceProductName, Double point,String currency,String code,String extra) {

        // Substitutes "0" for a null product name and -1 for a null point value before building
        // the transaction screen intent.
        if(marketplaceProductName==null){
            marketplaceProductName = "0";
        }
        if(point==null){
            point = Double.valueOf(-1);
        }
        Intent intent = MemberTransactionActivity.start(this,marketplaceProgramId,consumerWalletId,paymentDate,amount,merchantId,merchantName,merchantOutletID,marketplaceProductID,marketplaceProductName,point,currency,code,extra);
        startActivity(intent);
    }
    private void gotoSync() {
        Intent intent = new Intent(this, AutoSyncActivity.class);
        // Clears the task, so this screen is destroyed and the sync screen becomes the root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void gotoPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meldelix.singapore"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Timber.e(anfe.getMessage());
        }
    }
    private void startUpdateProgram() {
        // Reloads the wallet from the database first. An empty wallet returns before any network
        // work and without the final refresh.
        CommonUtil.getDataFromDB();
        ArrayList<Program> programList = CommonUtil.WALLETLIST;
        if (CommonUtil.WALLETLIST.isEmpty()) {
            Timber.d("wallet list is empty");
            return;
        }
        // IDs and download dates are joined with * in wallet order; programs A, B and C give
        // A*B*C, so position i in the reply refers to programList entry i.
        List<String> strProgramId = new ArrayList<>();
        List<String> strDownloadDate = new ArrayList<>();
        for (Program program : programList) {
            strProgramId.add(program.getProgramID());
            strDownloadDate.add(program.getDownloadDate());
        }
        String Concat_ProgramID = TextUtils.join("*", strProgramId);
        String Concat_DownloadDate = TextUtils.join("*", strDownloadDate);
        Timber.d("program id: %s",Concat_ProgramID);
        Timber.d("download date: %s",Concat_DownloadDate);
        Log.e("UpdateTrace","1");
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager, this)) {
            Timber.d("No internet");
        } else {
            Log.e("UpdateTrace","2");
            // Mode 60 asks which programs need updating, and get() blocks the calling thread until
            // the task finishes.
            UpdateProgramAsyncTask updateProgramAsyncTask = new UpdateProgramAsyncTask(60,Concat_ProgramID,Concat_DownloadDate);
            updateProgramAsyncTask.execute(new String[]{"https://api.loyalty.example/app/newapi/CardUpdateCmd"});
            try {
                String reStr = updateProgramAsyncTask.get();
                Log.e("UpdateTrace","3");
                if (reStr != null) {
                    List<String> head = updateProgramAsyncTask.getUpdateResult60(reStr);
                    // A reply whose first element is empty flags nothing. Each element equal to 1
                    // marks the program at the same index for a mode 61 fetch, and the parsed
                    // Program is written back through Database_ReUpdateProgram; a failed fetch is
                    // logged and the loop moves on.
                    if (head.size() > 0 && !head.get(0).isEmpty()) {
                        for (int i = 0; i < head.size(); i++) {
                            if (head.get(i).equals("1")) {

                                // An index past the end of the wallet list throws here, outside
                                // the inner try, and ends the loop through the outer catch.
                                String Wallet_ProgramID = programList.get(i).getProgramID();
                                String Wallet_MerchantID = programList.get(i).getMerchantID();
                                String Wallet_SerialNumber = programList.get(i).getSerialNumber();
                                String Wallet_Country = programList.get(i).getCountryIndex();
                                int ProgramType = programList.get(i).getProgramType();
                                UpdateProgramAsyncTask updateProgramAsyncTask1 = new UpdateProgramAsyncTask(61,ProgramType, Wallet_ProgramID, Wallet_MerchantID, Wallet_SerialNumber, Wallet_Country);
                                updateProgramAsyncTask1.execute(new String[]{"https://api.loyalty.example/app/newapi/CardUpdateCmd"});
                                try {
                                    String restr1 = updateProgramAsyncTask1.get();
                                    if (restr1 != null) {
                                        Program program = updateProgramAsyncTask1.getUpdateResult61(restr1);
                                        if (program != null) {
                                            CommonUtil.Database_ReUpdateProgram(program);
                                        }
                                    }
                                } catch (Exception e) {
                                    Timber.e("startUpdateProgram: %s",e.getMessage());
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){
                Timber.e("startUpdateProgram: %s",e.getMessage());
            }
        }
        // Reloads and refreshes the wallet whether the update ran, failed or was skipped for lack
        // of a connection.
        CommonUtil.getDataFromDB();
        showWalletAndRefresh();

    }
    @Override
    public void onSuccessPoketIt() {
        // Always refreshes the wallet, and refreshes the inbox as well when checkEmptyNullNone
        // does not report VOUCHERTYPE2_VALUE as empty.
        showWalletAndRefresh();
        if (!StringUtil.checkEmptyNullNone(CommonUtil.VOUCHERTYPE2_VALUE))
            refreshInbox();
    }

    @Override
    public void onSuccessPns() {
        Timber.d("on success pns called");
        // Runs push handling again when a fragment reports a push-related event.
        getPushNotification();
    }

    @Override
    public void unreadMessageCount(int count) {
        // Shows the unread count on the inbox tab and the launcher badge.
        setInboxNotificationCount(count);
    }

    //================================================================
    // sign out
    //================================================================
    private void signOut() {
        // Runs only when connected; offline nothing happens, so a forcelogout dialog dismissed
        // offline leaves the session in place.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager, this)) {
            LogoutAsyncTask task = new LogoutAsyncTask( new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> resultData) {
                    // State is cleared only when the first result element is 1; any other reply
                    // leaves the user signed in.
                    if (resultData.get(0).equals("1")) {
                        // The Facebook session is closed only when the login came through
                        // Facebook.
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

                        // Writing LoginStatus false is what stops onCreate from reloading the
                        // session keys, and the password key is removed rather than blanked.
                        SharedPreferences myPref = getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = myPref.edit();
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
                        editor.apply();

                        // Restarts at the main screen in a cleared task, so no signed-in screen
                        // stays on the back stack.
                        Intent intent = new Intent(ConsumerTabActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            });
            task.execute(new String[]{"https://api.loyalty.example/app/newapi/ConsumerLogoutCmd"});
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Reverse geocodes the fix to at most one address. An empty result throws at get(0)
            // and is caught below along with geocoder failures, so updates continue until a later
            // fix resolves.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
            String readStr;

            readStr = addresses.get(0).getCountryName();
            CommonUtil.USER_COUNTRY_CODE = addresses.get(0).getCountryCode();
            // USER_LANGUAGE receives the country name and USER_COUNTRY_CODE the country code; for
            // example, a fix in Singapore stores Singapore and SG.
            CommonUtil.USER_LANGUAGE = readStr;

            SharedPreferences mPrefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(CommonUtil.IS_USER_LANGUAGE_KEY, "True");
            editor.putString(CommonUtil.USER_LANGUAGE_KEY, readStr);
            editor.putString(CommonUtil.USER_COUNTY_CODE_KEY, CommonUtil.USER_COUNTRY_CODE);
            // commit() writes synchronously, so the re-read below sees True; that value stops
            // updates here and makes later onCreate and onResume calls skip the location prompt
            // and GPS updates.
            editor.commit();

            CommonUtil.IS_USER_LANGUAGE = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(CommonUtil.IS_USER_LANGUAGE_KEY, "");

            if(!CommonUtil.IS_USER_LANGUAGE.equalsIgnoreCase(""))
                locationManager.removeUpdates(this);

            CommonUtil.IS_USER_LANGUAGE = "True";
            // A country name starting with Japan, in English or Japanese script, switches off
            // English and restarts this activity as a fresh instance before finishing the current
            // one.
            if(readStr.startsWith("Japan")||readStr.startsWith("日本")){
                CommonUtil.SELECTEDLANGUAGE_ENGLISH = false;
                startActivity(new Intent(getApplicationContext(), ConsumerTabActivity.class));
                finish();
            }
        }catch(Exception ignored){

        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider changes are only logged and don't affect whether updates are requested.
        Log.d("Latitude","disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude","enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Latitude","status");
    }

    private void checkPermission() {
        // Asks for phone state and both location permissions together whenever any one is missing.
        // If the system says a rationale should be shown for phone state, which happens after an
        // earlier denial, nothing is requested here.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED)|| (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)|| (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                        PHONE_PERMISSION_REQUEST);
            }
        }
    }
    private void showSnackBar() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.constraintLayout), R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE);
        // With LENGTH_INDEFINITE the bar stays until OK dismisses it.
        snackbar.setAction(R.string.ok, view -> snackbar.dismiss());

        snackbar.show();
        View sbView = snackbar.getView();
        TextView textView =  sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The empty listener makes the message text clickable, so taps on it are consumed with no
        // action.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    private void goToSettings() {
        // Opens this app's system details page; its result returns through onActivityResult with
        // REQUEST_APP_SETTINGS.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PHONE_PERMISSION_REQUEST:
                // grantResults[0] is phone state, the first permission in the request array. Only
                // its denial is examined, and location results are not checked here.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    return;
                }
                break;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on it reads LOCATION_MODE and treats any mode except OFF as enabled,
        // returning false if the setting is missing. Earlier releases count location as on when
        // the allowed-providers list is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));

    }

    private void displayLocationSettingsReq(Context context){
        // Asks Play services whether the device meets a high-accuracy location request at
        // 10-second intervals with a 5-second fastest rate; setAlwaysShow keeps the never option
        // out of the resolution dialog.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client exists only for this check, so it disconnects as soon as the result
                // arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    // The outcome of the resolution dialog arrives in onActivityResult with
                    // REQUEST_CHECK_SETTINGS, which forwards it to the wallet page.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(ConsumerTabActivity.this, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;

                }
            }
        });
    }

    @Override
    public void callInbox() {
        // Refreshes the inbox at once when a fragment asks.
        refreshInboxpage();
    }
    private String[] getScreenDimension() {
        double diagonalInches,xInches,yInches;
        int screenWidth, screenHeight;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        int densityDpi = displaymetrics.densityDpi;
        // Divides each pixel dimension by the density to get inches, then takes the diagonal. For
        // example, 1080 by 1920 px at 480 dpi gives 2.25 and 4.0 inches, and sqrt(21.0625) formats
        // as 4.59 inches.
        xInches = (double) screenWidth / densityDpi;
        yInches = (double) screenHeight / densityDpi;
        diagonalInches = Math.sqrt(Math.pow(xInches, 2.0) + Math.pow(yInches, 2.0));
        String widthHeight[] = {String.valueOf(screenWidth)+" px", String.valueOf(screenHeight)+" px", String.format("%.2f", diagonalInches)+" inches"};

        return widthHeight;

    }
    @Override
    public void goToWallet(String programId) {
        Handler handler = new Handler();
        // After 100 ms, switches to the wallet tab, refreshes vouchers but not cards, and sets
        // SHOWWALLETTAB to 1 before asking a non-null wallet page to refresh.
        handler.postDelayed(() -> {
            setCurrentTab(TAB_WALLET);
            CommonUtil.REFRESHWALLETCARD = false;
            CommonUtil.REFRESHWALLETVOUCHER = true;
            WalletFragment walletFragment = (WalletFragment) myPagerAdapter.getItem(TAB_WALLET);
            CommonUtil.SHOWWALLETTAB = 1;
            if (walletFragment != null) {
                walletFragment.refreshWallet();
            }
        }, 100);

    }

    private void checkColorInvert(){
        int on = 0;
        // Reads the secure display inversion setting. If it is missing, it falls back to the
        // system high_contrast value, which defaults to 0; only a value of 1 triggers the warning.
        try {
            on = Settings.Secure.getInt(getContentResolver(), "accessibility_display_inversion_enabled");
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG,"Error finding setting ACCESSIBILITY_DISPLAY_INVERSION_ENABLED: "+e.getMessage());
            Log.d(TAG,"Checking negative color enabled status");
            on = Settings.System.getInt(getContentResolver(), "high_contrast", 0);
        }

        if(on == 1){
            Log.d(TAG,"inversion  or negative colour is enabled");
            // The dialog can't be closed with Back or an outside tap, so its only button, which
            // opens accessibility settings, is the only way out.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage("Please disable  Color Inversion to continue")
                    .setPositiveButton(R.string.accesibiliy_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            /*FONT*/
            TextView txtmessage=alertDialog.findViewById(android.R.id.message);
            // The fonts are applied after show(), because the dialog's message and button views
            // exist only from that point.
            Button btnok=alertDialog.findViewById(android.R.id.button1);
            txtmessage.setTypeface(CommonUtil.FONTREGULAR);
            btnok.setTypeface(CommonUtil.FONTREGULAR);
        } else {
            Log.d(TAG,"inversion  or negative colour is disabled");
        }
    }

}

/*
 * Shows a two-page search screen: a card browse page and a voucher browse page, both created with
 * the optional keyword from the launching intent. The bottom tab buttons each set one shared
 * CommonUtil navigation flag, then clear the task and start ConsumerTabActivity again. While the
 * screen is resumed, a local broadcast receiver listens for notification broadcasts and runs
 * NotificationManager, whose callback picks an alert style from the notification type. The browse
 * fragments report back through onSuccess, which closes the screen with RESULT_OK, and through
 * setMerchantName, which changes the header title.
 */
package com.meldelix.singapore.add.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Search Activity
 */
public class SearchActivity extends BaseActivity implements BrowseCardFragment.BrowseCardListener, BrowseVoucherFragment.BrowseVoucherListener
{
    /**
     * Intent extra key read by getExtra. Its string value becomes the query handed to both pager
     * fragments.
     */
    public static final String EXTRA_KEY_WORD = "extra_key_word";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CoordinatorLayout mainLayout;

    ImageView mImgback;
    private RelativeLayout mLayoutTabButtonBrowse;
    private RelativeLayout mLayoutTabButtonWallet;
    private RelativeLayout mLayoutTabButtonMyID;
    private RelativeLayout mLayoutTabButtonInbox;
    private RelativeLayout mLayoutTabButtonMore;
    private RelativeLayout mLayoutNotifBar;
    private ImageView mImgNoNotif;
    private TextView mTxtNotif;

    private TextView tvTitle;

    private MyPagerAdapter pagerAdapter;
    /**
     * Search keyword. It stays null when the launching intent has no keyword extra, and it is
     * passed unchanged to both fragment factories.
     */
    private String query = null;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_search);

        tvTitle = (TextView)findViewById (R.id.tv_title);
        tabLayout = (TabLayout)findViewById (R.id.tabs);
        mainLayout = (CoordinatorLayout)findViewById (R.id.main_layout);
        viewPager = (ViewPager)findViewById (R.id.viewpager);
        mLayoutTabButtonBrowse = (RelativeLayout)findViewById (R.id.layoutTabButtonBrowse);
        mLayoutTabButtonWallet = (RelativeLayout)findViewById (R.id.layoutTabButtonWallet);
        mLayoutTabButtonMyID = (RelativeLayout)findViewById (R.id.layoutTabButtonMyID);
        mLayoutTabButtonInbox = (RelativeLayout)findViewById (R.id.layoutTabButtonInbox);
        mLayoutTabButtonMore = (RelativeLayout)findViewById (R.id.layoutTabButtonMore);
        mLayoutNotifBar = (RelativeLayout)findViewById (R.id.layoutNotifBar);
        mImgNoNotif = (ImageView)findViewById (R.id.imgnonotif);
        mTxtNotif = (TextView)findViewById (R.id.txtnotif);
        mImgback = (ImageView)findViewById(R.id.backImg);
        // Finishing without calling setResult leaves the caller with the default cancelled result.
        mImgback.setOnClickListener(v -> finish());
        mLayoutTabButtonBrowse.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The flag is a shared static in CommonUtil, set here for code outside this class.
                // It is set before setCurrentTab clears the task, so it is already in place when
                // ConsumerTabActivity is started.
                CommonUtil.TO_ADD = true;
                setCurrentTab();
            }
        });
        mLayoutTabButtonWallet.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Same pattern as the Browse button, using the wallet flag.
                CommonUtil.TO_WALLET = true;
                setCurrentTab();
            }
        });

        mLayoutTabButtonMyID.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Same pattern, using the home flag.
                CommonUtil.TO_HOME = true;
                setCurrentTab();
            }
        });

        mLayoutTabButtonInbox.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Same pattern, using the inbox flag.
                CommonUtil.TO_INBOX = true;
                setCurrentTab();
            }
        });

        mLayoutTabButtonMore.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Same pattern, using the more flag.
                CommonUtil.TO_MORE = true;
                setCurrentTab();
            }
        });

        // Runs after every view is found, so the semibold font reaches the whole tree under
        // mainLayout. The font is loaded from assets again on each create.
        TypefaceUtility.SetTypefaceOfView (mainLayout, Typeface.createFromAsset (getAssets(), CommonUtil.SEMIBOLD_FONT));

        if (getExtra() != null)
        {
            query = getExtra();
        }

        // Must run after query is set, because the fragments receive the keyword only when they
        // are created. tabLayout is linked afterwards so the tab labels come from the adapter's
        // page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        // The connectivity check runs on every resume, so the bar reflects the network state each
        // time the user returns to the screen.
        super.onResume();

        // check for internet
        isInternetPresent();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));

    }
    /**
     * Unregistering here mirrors the registration in onResume. This keeps one registration while
     * the screen is visible and none while it is paused.
     */
    @Override
    protected void onPause() {
        Timber.d("on pause called");

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
    /**
     * finishAffinity closes this activity and the activities below it in the task that share its
     * affinity. A fresh ConsumerTabActivity is then started from the intent built by its startNew.
     */
    void setCurrentTab()
    {
        finishAffinity();
        startActivity(ConsumerTabActivity.startNew(this));
    }
    /**
     * The order of the addFragment calls fixes the page positions: cards at 0 and vouchers at 1.
     * The tab titles follow the same order.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(BrowseCardFragment.newInstance(query), getString(R.string.cards_caps));
        pagerAdapter.addFragment(BrowseVoucherFragment.newInstance(query), getString(R.string.vouchers_caps));
        viewPager.setAdapter(pagerAdapter);
    }
    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. addFragment
     * appends to both, so the lists stay the same length.
     */
    private static class MyPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<> ();
        private final List<String> titles = new ArrayList<> ();

        MyPagerAdapter (FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem (int position)
        {
            // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the
            // list.
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle (int position)
        {
            return titles.get(position);
        }

        /**
         * Called only in setupViewPager, before the adapter is attached to the pager, so getCount
         * is already final when the pager first reads it.
         */
        void addFragment (Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }
    }
    /**
     * Returns null when the extra is absent. When the extra is present, the stored string is
     * returned, and it may itself be null.
     */
    private String getExtra() {
        if (getIntent().hasExtra(EXTRA_KEY_WORD)){
            return getIntent().getStringExtra(EXTRA_KEY_WORD);
        } else {
            return null;
        }
    }

    /**
     * Called by a browse fragment. The caller of this activity receives RESULT_OK and the screen
     * closes.
     */
    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setMerchantName(String name) {
        // A null name leaves the current title in place; an empty string still blanks it.
        if (name != null){
            tvTitle.setText(name);
        }
    }

    private void isInternetPresent() {
        // Connectivity is read through the ConnectivityManager held in CommonUtil.
        setNoInternetLayout(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager));
    }
    private void setNoInternetLayout(boolean isConnected) {
        // When offline, the bar, icon and message are shown, with marquee ellipsizing for long
        // text. When online, only the bar layout is set to GONE, and the icon and text keep their
        // last visibility.
        if (!isConnected) {
            mLayoutNotifBar.setVisibility(View.VISIBLE);
            mImgNoNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setText(getString(R.string.no_internet_connection_to_update));
            mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            mLayoutNotifBar.setVisibility(View.GONE);
        }
    }

    // Broadcast receiver for push notification handling
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            Timber.d("on receive broadcast receiver called");

            // The broadcast intent's contents are ignored. Each broadcast only triggers a new
            // NotificationManager run.
            callPNS();
        }
    };

    /**
     * Creates a NotificationManager with an anonymous callback and starts it with process(). The
     * callback sorts types into groups: one group gets a titled thank-you alert, another gets an
     * untitled alert, "callinbox" also updates inbox state before its alert, and any other type is
     * only logged. Errors are only logged.
     */
    private void callPNS()
    {
        Timber.d("on callPNS called");
        new NotificationManager(new NotificationManager.Callback()
        {

            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);
                if (type.equals("mpt"))
                {
                    // Splits the message on double commas. For example, "a,,b" becomes ["a", "b"].
                    List<String> pairs = Splitter.on(",,").splitToList(message);

                    if (pairs != null)
                    {
                        int TOTAL_COUNTS = pairs.size();
                    }
                }
                else if (type.equals ("rm") ||
                        type.equals ("rv") ||
                        type.equals ("rs") ||
                        type.equals ("bundle") ||
                        type.equals ("gv") ||
                        type.equals ("rgv") ||
                        type.equals ("rgvstripes") ||
                        type.equals ("bundle_paid_programs") ||
                        type.equals ("bundlevoucher") ||
                        type.equals ("sct") ||
                        type.equals ("package") ||
                        type.equals ("punch") ||
                        type.equals ("program_date_update") ||
                        type.equals ("cashredemption"))
                {
                    // Shown with the thank-you title.
                    showAlert(message);

                }
                else if (type.equals("vvr") || type.equals("walletsync") ||
                        type.equals("walletsyncnew") || type.equals("force_update") ||
                        type.equals("forcelogout"))
                {
                    // Shown without a title.
                    showAlertWithDismiss(type, message);
                }
                else if (type.equals ("callinbox"))
                {
                    // The model state flips before the dialog appears, so it changes even if the
                    // user never closes the alert.
                    refreshInbox();

                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String reason) {
                Timber.e(reason);
            }
        }).process();
    }

    /**
     * Fonts are applied after show(), because the dialog's message and button views exist only
     * once it is shown. Called before show(), findViewById would find nothing to style.
     */
    private void showAlert (String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle (R.string.text_thankyou)
                .setMessage (message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).create ();
        alertDialog.show ();

        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button okButton = (Button) alertDialog.findViewById(android.R.id.button1);
        messageView.setTypeface (CommonUtil.FONTREGULAR);

        okButton.setTypeface (CommonUtil.FONTREGULAR);
    }
    /**
     * Same styling steps as showAlert, but the dialog has no title.
     */
    private void showAlertWithDismiss (final String type, String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder (this)
                .setMessage (message)
                .setPositiveButton (R.string.ok, (dialog, which) -> dialog.dismiss()).create ();
        alertDialog.show ();
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button okButton = (Button) alertDialog.findViewById(android.R.id.button1);
        messageView.setTypeface (CommonUtil.FONTREGULAR);
        okButton.setTypeface (CommonUtil.FONTREGULAR);
    }
    private void refreshInbox()
    {
        // Passes true to the changeState method of the shared CustomModel singleton.
        CustomModel.getInstance().changeState(true);
    }
}

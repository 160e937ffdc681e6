/*
 * Shows one merchant's screen as two swipeable tabs, cards and vouchers, both built from the URL
 * passed in the "url_merchant" extra. The four bottom tab buttons each raise a CommonUtil flag,
 * then close this task's activities and start ConsumerTabActivity. Between onResume and onPause it
 * listens for a local notification broadcast, runs NotificationManager, and picks a dialog from
 * the notification type. Each resume also rechecks connectivity and toggles an offline bar. The
 * tab fragments report back through CardListener and MerchantVoucherListener, which set the title
 * or end the screen with RESULT_OK.
 */
package com.meldelix.singapore.add.merchant;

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
import android.support.v7.widget.Toolbar;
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

public class MerchantActivity extends BaseActivity
  implements MerchantCardFragment.CardListener, MerchantVoucherFragment.MerchantVoucherListener {
  private String url = null;
  private TextView tvTitle;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private RelativeLayout mLayoutTabButtonBrowse, mLayoutTabButtonWallet, mLayoutTabButtonInbox, mLayoutTabButtonMore;
  private MyPagerAdapter pagerAdapter;
  private CoordinatorLayout mainLayout;
  private RelativeLayout mLayoutNotifBar;
  private ImageView mImgNoNotif, mImgback;
  private TextView mTxtNotif;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_merchant);

    // Both tab fragments are built from this URL, so the activity closes when the extra is absent.
    if(getIntent().hasExtra("url_merchant"))
    {
      url = getIntent().getStringExtra("url_merchant");
    }
    else{
      finish();
    }

    tvTitle = (TextView) findViewById(R.id.tv_title);
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    mainLayout = (CoordinatorLayout) findViewById(R.id.main_layout);

    mLayoutNotifBar = (RelativeLayout) findViewById(R.id.layoutNotifBar);

    mImgNoNotif = (ImageView) findViewById(R.id.imgnonotif);
    mTxtNotif = (TextView) findViewById(R.id.txtnotif);
    mImgback = (ImageView) findViewById(R.id.backImg);
    mImgback.setOnClickListener(view-> finish());

    //initialize tab button
    mLayoutTabButtonBrowse = (RelativeLayout) findViewById(R.id.layoutTabButtonBrowse);
    mLayoutTabButtonWallet = (RelativeLayout) findViewById(R.id.layoutTabButtonWallet);
    mLayoutTabButtonInbox = (RelativeLayout) findViewById(R.id.layoutTabButtonInbox);
    mLayoutTabButtonMore = (RelativeLayout) findViewById(R.id.layoutTabButtonMore);

    //tab button click event
    mLayoutTabButtonBrowse.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The flag is set before setCurrentTab so it is already in place when ConsumerTabActivity
        // starts.
        CommonUtil.TO_ADD = true;
        setCurrentTab();
      }
    });
    //tab button click event
    mLayoutTabButtonWallet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CommonUtil.TO_WALLET = true;
        setCurrentTab();
      }
    });
    //tab button click event
    mLayoutTabButtonInbox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CommonUtil.TO_INBOX = true;
        setCurrentTab();
      }
    });
    //tab button click event
    mLayoutTabButtonMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CommonUtil.TO_MORE = true;
        setCurrentTab();
      }
    });

    //Setting font for this layout
    Typeface typeface_semibold = Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT);
    // The root layout is passed so the semibold asset font is applied from the top of the screen.
    TypefaceUtility.SetTypefaceOfView(mainLayout, typeface_semibold);

    // The adapter must be attached before setupWithViewPager, so it creates one tab per page with
    // labels from getPageTitle.
    setupViewPager(viewPager);
    tabLayout.setupWithViewPager(viewPager);
  }

  //other tab button: go to client consumer tab activity
  void setCurrentTab()
  {
    finishAffinity();
    Intent intent = ConsumerTabActivity.startNew(MerchantActivity.this);
    startActivity(intent);
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(view -> onBackPressed());
  }

  /**
   * The order of addFragment calls sets the tab order: position 0 is cards and position 1 is
   * vouchers.
   */
  private void setupViewPager(ViewPager viewPager) {
    pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
    pagerAdapter.addFragment(MerchantCardFragment.newInstance(url), getString(R.string.cards_caps));
    pagerAdapter.addFragment(MerchantVoucherFragment.newInstance(url), getString(R.string.vouchers_caps));
    viewPager.setAdapter(pagerAdapter);
  }

  @Override
  public void onSuccess() {
    // A caller that started this screen for a result receives RESULT_OK before the screen closes.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void setMerchantName(String merchantname) {
    // A null name leaves the current title unchanged.
    if (merchantname != null)
      tvTitle.setText(merchantname);
  }

  /**
   * Pages and titles are kept in two parallel lists that only addFragment fills, so index i in one
   * always matches index i in the other. Asking for a position at or past getCount throws from
   * List.get.
   */
  private static class MyPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    MyPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Connectivity is rechecked on every resume, so the offline bar reflects the state after
    // returning from another screen.
    isInternetPresent();
    // Registering here and unregistering in onPause means notifications are handled only while
    // this screen is in the foreground. The two calls must stay paired.
    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
      new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
  }

  /**
   * A single receiver instance is created with the activity; unregisterReceiver only matches the
   * same object that was registered.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Timber.d("on receive broadcast receiver called");
      callPNS();
    }
  };

  @Override
  protected void onPause() {
    Timber.d("on pause called");
    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    super.onPause();
  }

  private void callPNS() {
    Timber.d("on callPNS called");
    // A new NotificationManager is made for each broadcast, and process runs it. The result comes
    // back through this callback as a type string plus a message. Types not matched below are
    // logged and otherwise ignored.
    NotificationManager notificationManager = new NotificationManager(new NotificationManager.Callback() {
      @Override
      public void onSuccess(String type, String message) {
        Timber.d("type: %s, message: %s", type, message);
        // based on the type do something
        if(type.equals("mpt")){
          List<String> msgData = Splitter.on(",,").splitToList(message);
          if(msgData != null){
            msgData.size();
          }
        }else if(type.equals("rm")||type.equals("rv")||type.equals("rs")
          ||type.equals("bundle")||type.equals("gv")||type.equals("rgv")
          ||type.equals("rgvstripes")||type.equals("bundle_paid_programs")
          ||type.equals("bundlevoucher")||type.equals("sct")
          ||type.equals("package")){
          // if redeem stamp or voucher, show alertdialog
          showAlert(message);
        }else if(type.equals("punch")||type.equals("program_date_update")||type.equals("cashredemption")){
          // Punch, program date update and cash redemption notices use the same titled thank-you
          // dialog as redemptions.
          showAlert(message);
        }else if(type.equals("vvr")||type.equals("walletsync")
          ||type.equals("walletsyncnew")||type.equals("force_update")
          ||type.equals("forcelogout")){
          // just show alertdialog
          showAlertWithDismiss(type, message);
        }else if(type.equals("callinbox")){
          // The shared CustomModel state is flipped before the dialog appears, so the inbox
          // refresh is not held up by the user dismissing it.
          refreshInbox();
          // just show alertdialog
          showAlertWithDismiss(type, message);
        }
      }
      @Override
      public void onError(String message) {
        Timber.e(message);
      }
    });
    notificationManager.process();
  }

  /**
   * Shows the message in a dialog titled with the thank-you string and a single OK button that
   * only dismisses it.
   */
  private void showAlert(String message){
    AlertDialog dialog = new AlertDialog.Builder(this)
      .setTitle(R.string.text_thankyou)
      .setMessage(message)
      .setPositiveButton(R.string.ok, (dialog1, which) -> {
        dialog1.dismiss();
      })
      .create();
    dialog.show();
    // The message and button views exist only after show has built the dialog, so these lookups
    // must come after dialog.show().
    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
    Button button = (Button) dialog.findViewById(android.R.id.button1);
    textView.setTypeface(CommonUtil.FONTREGULAR);
    button.setTypeface(CommonUtil.FONTREGULAR);
  }

  /**
   * Works like showAlert but has no title.
   */
  private void showAlertWithDismiss(String type, String message){
    AlertDialog dialog = new AlertDialog.Builder(this)
      .setMessage(message)
      .setPositiveButton(R.string.ok, (dialog1, which) -> {
        dialog1.dismiss();
      })
      .create();
    dialog.show();
    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
    Button button = (Button) dialog.findViewById(android.R.id.button1);
    textView.setTypeface(CommonUtil.FONTREGULAR);
    button.setTypeface(CommonUtil.FONTREGULAR);
  }

  private void refreshInbox(){
    CustomModel.getInstance().changeState(true);
  }


  private void isInternetPresent(){
    // Uses the ConnectivityManager held in CommonUtil, so that field must be set before this
    // screen resumes.
    boolean isConitut = NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager);
    setNoInternetLayout(isConitut);
  }

  private void setNoInternetLayout(boolean isConnected){
    // Offline shows the bar with its icon and a marquee message. Online hides only the bar, and
    // its child views are hidden along with it.
    if(!isConnected){
      mLayoutNotifBar.setVisibility(View.VISIBLE);
      mImgNoNotif.setVisibility(View.VISIBLE);
      mTxtNotif.setVisibility(View.VISIBLE);
      mTxtNotif.setText(getString(R.string.no_internet_connection_to_update));
      mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }else{
      mLayoutNotifBar.setVisibility(View.GONE);
    }
  }
}

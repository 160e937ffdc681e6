/*
 * Shows one wallet program, the one held in CommonUtil.SELECTEDPROGRAM, as five pages in a pager
 * that cannot be swiped: receipt, QR code, balance, rewards and details. A custom bottom bar
 * switches between the pages, and three action buttons gift, share or delete the program. onCreate
 * first builds the pager. addBottomBarItem then turns the program's settings into an eight-slot
 * 0/1 list, and setupBottomBar uses it to show or hide the bar items and to pick the first visible
 * tab. Gift and delete run async network tasks behind a progress dialog. While the screen is
 * resumed, local broadcasts trigger callPNS, which sends each push type to a transaction screen, a
 * plain alert, or an alert whose dismissal finishes the screen, syncs, opens the store or signs
 * out. Static flags in CommonUtil and the static inBackground field pass state between this screen
 * and others.
 */
package com.meldelix.singapore.wallettab;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.base.Splitter;
import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.MyPagerAdapter;
import com.meldelix.singapore.NotificationManager;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.MessageUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.CustomViewPager;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.task.DeleteProgramAsyncTask;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;
import com.meldelix.singapore.utilities.task.SendGiftAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The fragment listener interfaces let the pages report back. onRedeemSuccess and
 * onSuccessDeleteProgram only close this screen, without setting a result.
 */
public class WalletContentDetailsActivity extends BaseActivity implements
        WalletRewardsFragment.RewardListener,
        WalletBalanceFragment.BalanceListener,
        WalletQRCodeFragment.QrCodeListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     * RC_FRIEND is for the gift-to-friend flow and RC_TRANSACTION is for the member transaction
     * screen.
     */
    private static final int RC_FRIEND = 478;
    private static final int RC_TRANSACTION = 399;
    /**
     * Holds the application context, not the activity. signOut uses it to open the
     * SharedPreferences file.
     */
    private Context context;
    /**
     * This field is static, so the last selected index outlives this instance. It starts at 0, so
     * the first setCurrentTab call always deactivates the receipt tab before it highlights the
     * requested one.
     */
    private static int previousSelectedTab;

    private CustomViewPager mConsumerTabViewPager;
    private RelativeLayout mLayoutTabButtonReceipt, mLayoutTabButtonQRCode, mLayoutTabButtonBalance,
            mLayoutTabButtonRewards, mLayoutTabButtonDetails, mLayoutTabButtonToFriend,
            mLayoutTabButtonShare, mLayoutTabButtonDelete;
    private ImageView mTabButtonReceipt, mTabButtonQRCode, mTabButtonBalance, mTabButtonRewards, mTabButtonDetails;
    private TextView mTabButtonReceiptTitle, mTabButtonQRCodeTitle, mTabButtonBalanceTitle, mTabButtonRewardsTitle, mTabButtonDetailsTitle;
    private MyPagerAdapter myPagerAdapter;

    /**
     * The Facebook SDK callback manager. It only receives share results because onActivityResult
     * forwards every result to it.
     */
    private CallbackManager callbackManager;

    private RelativeLayout mLayoutNotifBar;
    private ImageView mImgNoNotif;
    private TextView mTxtNotif;
    private ProgressDialog progressDialog;

    private static final int REQUEST_CODE_WALLET_REWARD_CARD = 11;
    /**
     * onUserLeaveHint sets this when the user leaves the app from this screen. The next onResume
     * checks it and clears it, so the flag works as a one-shot signal across that round trip.
     */
    public static boolean inBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback manager is created first, so it exists before any share dialog can register
        // with it.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_wallet_detail);
        context = getApplicationContext();
        setupToolbar();
        initViews();
        // The pager must have its adapter before setupBottomBar runs, because setCurrentTab calls
        // setCurrentItem on it.
        setupViewPager(mConsumerTabViewPager);

        // The bar items and the starting tab are set only when a program is selected. Otherwise
        // the layout's default visibility stays in place and no tab is highlighted.
        if (CommonUtil.SELECTEDPROGRAM != null) {
            List<Integer> optionAvailable = addBottomBarItem(CommonUtil.SELECTEDPROGRAM);
            if (!optionAvailable.isEmpty()) {
                setupBottomBar(optionAvailable);
            }
        }
        // Each bar index matches the order in which setupViewPager adds the pages: 0 receipt, 1 QR
        // code, 2 balance, 3 rewards, 4 details.
        mLayoutTabButtonReceipt.setOnClickListener(view -> setCurrentTab(0));
        mLayoutTabButtonQRCode.setOnClickListener(view -> setCurrentTab(1));
        mLayoutTabButtonBalance.setOnClickListener(view -> setCurrentTab(2));
        mLayoutTabButtonRewards.setOnClickListener(view -> setCurrentTab(3));
        mLayoutTabButtonDetails.setOnClickListener(view -> setCurrentTab(4));

        mLayoutTabButtonToFriend.setOnClickListener(view -> sendGift());
        mLayoutTabButtonShare.setOnClickListener(view -> showShareBottomDialog());
        mLayoutTabButtonDelete.setOnClickListener(view -> showDeleteLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back after leaving through onUserLeaveHint, the flag is cleared and
        // wallet flags are set. ConsumerTabActivity is then started with the wallet tab requested.
        // This activity is not finished here.
        if (inBackground) {
            inBackground = false;
            CommonUtil.SHOW_WALLET_TAB = true;
            CommonUtil.WALLET_SYNC_FLAG = "0";
            startActivity(ConsumerTabActivity.start(this));
        }
        // The offline banner is refreshed each time the screen returns to the foreground.
        isInternetPresent();
        IntentFilter intentFilter = new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED");
        // The receiver is registered here and removed in onPause, so notification broadcasts are
        // handled only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        if (CommonUtil.CALLPNS) {
            CommonUtil.CALLPNS = false;
        }

        // Another screen can set CLOSEWALLETDETAILS to close this one. The flag is reset before
        // finish() so that it takes effect only once.
        if (CommonUtil.CLOSEWALLETDETAILS) {
            CommonUtil.CLOSEWALLETDETAILS = false;
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Marks that the user left on purpose, for example with the home button. onResume reads
        // inBackground later to reroute to the tab activity.
        CommonUtil.PROGRAMUPDATED = false;
        inBackground = true;
    }

    @Override
    protected void onPause() {
        // This unregisters the same receiver instance that onResume registers, keeping the
        // register and unregister calls paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first. That is how the share dialog's
        // onSuccess, onCancel and onError get called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A successful gift flow passes RESULT_OK back to whoever opened this screen, then closes
        // it.
        if (requestCode == RC_FRIEND && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        // After a successful member transaction, only the QR page (index 1) is reloaded.
        // getRegisteredFragment can return null if that page has not been created, so the refresh
        // is skipped in that case.
        if (requestCode == RC_TRANSACTION && resultCode == Activity.RESULT_OK) {
            if (myPagerAdapter != null) {
                WalletQRCodeFragment walletQRCodeFragment = (WalletQRCodeFragment) myPagerAdapter.getRegisteredFragment(1);
                if (walletQRCodeFragment != null) {
                    walletQRCodeFragment.refreshData();
                }
            }
        }
    }

    private void setupToolbar() {
        TextView txtActivityTitle = findViewById(R.id.txtActivityTitle);
        ImageView imgBackBtn;
        imgBackBtn = findViewById(R.id.backImg);
        // The back arrow closes the screen without setting a result.
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title is set only when StringUtil.checkEmptyNullNone rejects the merchant name.
        // Otherwise the layout's own title text stays.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantName())) {
            txtActivityTitle.setText(CommonUtil.SELECTEDPROGRAM.getMerchantName());
        }
        Typeface mfont = Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT);
        TypefaceUtility.SetTypefaceOfView(txtActivityTitle, mfont);
    }

    private void initViews() {
        mConsumerTabViewPager = findViewById(R.id.container_walletdetails);

        mLayoutTabButtonReceipt = findViewById(R.id.layoutTabButtonReceipt);
        mLayoutTabButtonQRCode = findViewById(R.id.layoutTabButtonQRCode);
        mLayoutTabButtonBalance = findViewById(R.id.layoutTabButtonBalance);
        mLayoutTabButtonRewards = findViewById(R.id.layoutTabButtonRewards);
        mLayoutTabButtonDetails = findViewById(R.id.layoutTabButtonDetails);

        mLayoutTabButtonToFriend = findViewById(R.id.layoutTabButtonToFriend);
        mLayoutTabButtonShare = findViewById(R.id.layoutTabButtonShare);
        mLayoutTabButtonDelete = findViewById(R.id.layoutTabButtonDelete);

        mTabButtonReceipt = findViewById(R.id.tabButtonReceipt);
        mTabButtonQRCode = findViewById(R.id.tabButtonQRCode);
        mTabButtonBalance = findViewById(R.id.tabButtonBalance);
        mTabButtonRewards = findViewById(R.id.tabButtonRewards);
        mTabButtonDetails = findViewById(R.id.tabButtonDetails);

        mTabButtonReceiptTitle = findViewById(R.id.tabButtonReceiptTitle);
        mTabButtonQRCodeTitle = findViewById(R.id.tabButtonQRCodeTitle);
        mTabButtonBalanceTitle = findViewById(R.id.tabButtonBalanceTitle);
        mTabButtonRewardsTitle = findViewById(R.id.tabButtonRewardsTitle);
        mTabButtonDetailsTitle = findViewById(R.id.tabButtonDetailsTitle);

        mLayoutNotifBar = findViewById(R.id.layoutNotifBar);
        mImgNoNotif = findViewById(R.id.imgnonotif);
        mTxtNotif = findViewById(R.id.txtnotif);
    }

    /*
    private function to setup bottom bar used to hide or display the button according to the program category
    @param optionList
     */
    private void setupBottomBar(List<Integer> optionList) {

        // Index i of optionList controls the bar item in slot i, in the order addBottomBarItem
        // builds: 0 receipt, 1 QR, 2 balance, 3 rewards, 4 details, 5 to friend, 6 share, 7
        // delete. The list must have at least eight entries.
        if (optionList.get(0) == 1) {
            mLayoutTabButtonReceipt.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonReceipt.setVisibility(View.GONE);
        }

        if (optionList.get(1) == 1) {
            mLayoutTabButtonQRCode.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonQRCode.setVisibility(View.GONE);
        }

        if (optionList.get(2) == 1) {
            mLayoutTabButtonBalance.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonBalance.setVisibility(View.GONE);
        }

        if (optionList.get(3) == 1) {
            mLayoutTabButtonRewards.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonRewards.setVisibility(View.GONE);
        }

        if (optionList.get(4) == 1) {
            mLayoutTabButtonDetails.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonDetails.setVisibility(View.GONE);
        }

        if (optionList.get(5) == 1) {
            mLayoutTabButtonToFriend.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonToFriend.setVisibility(View.GONE);
        }

        if (optionList.get(6) == 1) {
            mLayoutTabButtonShare.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonShare.setVisibility(View.GONE);
        }

        if (optionList.get(7) == 1) {
            mLayoutTabButtonDelete.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonDelete.setVisibility(View.GONE);
        }

        // Selects the first visible item. addBottomBarItem always sets slot 1 (QR) to 1, so the
        // loop stops at index 0 or 1. For example, with sroSettings "0" the list starts [0,1,...],
        // so tab 1 opens. With "1" it starts [1,1,...], so tab 0 opens.
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i) == 1) {
                setCurrentTab(i);
                break;
            }
        }
    }

    private void setupViewPager(CustomViewPager viewPager) {
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The order of these add calls fixes the page indices that setCurrentTab and
        // getRegisteredFragment(1) depend on.
        myPagerAdapter.add(WalletReceiptFragment.newInstance(), getString(R.string.wallet_receipt_title));
        myPagerAdapter.add(WalletQRCodeFragment.newInstance(), getString(R.string.wallet_qr_title));
        myPagerAdapter.add(WalletBalanceFragment.newInstance(), getString(R.string.wallet_balance_title));
        myPagerAdapter.add(WalletRewardsFragment.newInstance(), getString(R.string.wallet_rewards_title));
        myPagerAdapter.add(WalletProgramDetailsFragment.newInstance(), getString(R.string.wallet_details_title));
        viewPager.setAdapter(myPagerAdapter);
        // One page on each side of the current page stays alive. Swiping is turned off, so pages
        // change only through the bottom bar.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setSwipeEnabled(false);
    }

    /*
    A function to update UI, attach fragment based on tab position.
    @param tabIndex
     */
    private void setCurrentTab(int tabIndex) {
        // The chosen index is published in CommonUtil for other code to read. The old tab is
        // cleared before the new one is highlighted. If both are the same index, the tab is
        // switched off and then back on, so it ends up active.
        CommonUtil.CONSUMERWALLETDETAILSCURRENTTAB = tabIndex;
        // Previous Unselected Tab
        if (previousSelectedTab == 0) {
            mTabButtonReceipt.setActivated(false);
            mTabButtonReceiptTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 1) {
            mTabButtonQRCode.setActivated(false);
            mTabButtonQRCodeTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 2) {
            mTabButtonBalance.setActivated(false);
            mTabButtonBalanceTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 3) {
            mTabButtonRewards.setActivated(false);
            mTabButtonRewardsTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 4) {
            mTabButtonDetails.setActivated(false);
            mTabButtonDetailsTitle.setTextColor(getNormalColor());
        }

        // Clicked Tab

        if (tabIndex == 0) {
            // Tab Button Receipt
            mConsumerTabViewPager.setCurrentItem(tabIndex, false);
            mTabButtonReceipt.setActivated(true);
            mTabButtonReceiptTitle.setTextColor(getHighLightColor());
        } else if (tabIndex == 1) {
            // Tab Button QR Code
            mConsumerTabViewPager.setCurrentItem(tabIndex, false);
            mTabButtonQRCode.setActivated(true);
            mTabButtonQRCodeTitle.setTextColor(getHighLightColor());
        } else if (tabIndex == 2) {
            // Tab Button Balance
            mConsumerTabViewPager.setCurrentItem(tabIndex, false);
            mTabButtonBalance.setActivated(true);
            mTabButtonBalanceTitle.setTextColor(getHighLightColor());
        } else if (tabIndex == 3) {
            // Tab Button Rewards
            mConsumerTabViewPager.setCurrentItem(tabIndex, false);
            mTabButtonRewards.setActivated(true);
            mTabButtonRewardsTitle.setTextColor(getHighLightColor());
        } else if (tabIndex == 4) {
            // Tab Button Details
            mConsumerTabViewPager.setCurrentItem(tabIndex, false);
            mTabButtonDetails.setActivated(true);
            mTabButtonDetailsTitle.setTextColor(getHighLightColor());
        }
        // The saved index tells the next call which tab's icon and title it must reset.
        previousSelectedTab = tabIndex;
    }

    private int getHighLightColor() {
        // Colour for the active tab title. getNormalColor supplies the colour for inactive ones.
        return ContextCompat.getColor(this, R.color.normal_green);
    }

    private int getNormalColor() {
        return ContextCompat.getColor(this, R.color.textcolor_normal);
    }

    /*
    A private function to determine item to be display.
    Return a list of integers (1, 0) (Value 1 display, value 0 hidden)
    1. Receipt
    2. QR code
    3. Balance
    4. Rewards
    5. Details
    6. To friend
    7. Share
    8. Delete
    @param program
     */
    private List<Integer> addBottomBarItem(Program program) {
        // flag 1, display. 0 hidden
        List<Integer> isWantToDisplayItem = new ArrayList<>();

        // Receipt option isEarn
        // Check setting if it is OFF or ON
        boolean sroSettings = program.getSroSettings().equals("1");
        // The receipt slot is 1 only when the program's sroSettings string is exactly "1".
        if (sroSettings) {
            isWantToDisplayItem.add(1);
        } else {
            isWantToDisplayItem.add(0);
        }

        // QR code option
        isWantToDisplayItem.add(1);

        // Balance option isRedeem
        int programCategory = program.getProgramCategory();
        // Only category 5 shows the balance page. Categories 4, 11 and 12 have their own branch,
        // but they get 0 just like every other category.
        if (programCategory == 5) {
            isWantToDisplayItem.add(1);
        } else if (programCategory == 4 || programCategory == 11 || programCategory == 12) {
            isWantToDisplayItem.add(0);
        } else {
            isWantToDisplayItem.add(0);
        }

        // Rewards option
        if (programCategory == 6 || programCategory == 7
                || programCategory == 10 || programCategory == 15
                || programCategory == 16) {
            // Rewards shows for categories 6, 7, 10, 15 and 16, and every other category hides it.
            // For example, category 6 with program type 3 and sroSettings "1" gives
            // [1,1,0,1,1,1,1,1].
            isWantToDisplayItem.add(1);
        } else if (programCategory == 4 || programCategory == 11
                || programCategory == 12) {
            isWantToDisplayItem.add(0);
        } else {
            isWantToDisplayItem.add(0);
        }

        // Details Option
        isWantToDisplayItem.add(1);

        // To friend option, only for program type 3
        int isReloadable = program.getProgramType();
        // The to-friend slot depends on the program type, not the category. Only type 3 shows it.
        if (isReloadable == 3) {
            isWantToDisplayItem.add(1);
        } else {
            isWantToDisplayItem.add(0);
        }

        // Always Share
        isWantToDisplayItem.add(1);

        // Always Delete
        isWantToDisplayItem.add(1);

        // The result always has eight entries. Slots 1, 4, 6 and 7 are always 1.
        return isWantToDisplayItem;
    }

    /*
    A function to show share bottom sheet option to share card to 1. Message 2. Email 3. Facebook
    */
    private void showShareBottomDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = this.getLayoutInflater().inflate(R.layout.layout_bottom_dialog_share, null);
        dialog.setContentView(view);
        // The sheet is shown first, then the shared font is applied to its whole view tree, and
        // then the row listeners are attached.
        dialog.show();

        Typeface mfont = Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, mfont);

        ((LinearLayout) view.findViewById(R.id.layoutShareMessages)).setOnClickListener(view1 -> {
            dialog.dismiss();
            shareSMSFunction();
        });
        ((LinearLayout) view.findViewById(R.id.layoutShareEmail)).setOnClickListener(view12 -> {
            dialog.dismiss();
            // Email sharing needs a background image URL. If loading the bitmap fails, a generic
            // error toast appears. If there is no URL, the dialog just closes.
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
                Bitmap bmpImg = CommonUtil.SELECTEDPROGRAM.loadImage(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());
                if (bmpImg != null) {
                    shareEmail(bmpImg);
                } else {
                    showShortToast(getString(R.string.something_wrong));
                }
            }
        });
        ((LinearLayout) view.findViewById(R.id.layoutShareFacebook)).setOnClickListener(view13 -> {
            dialog.dismiss();
            // Facebook sharing uses the same image as email. When the URL is empty or the bitmap
            // is null, the dialog closes with no message.
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
                Bitmap bmpImg = CommonUtil.SELECTEDPROGRAM.loadImage(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());
                if (bmpImg != null) {
                    sharePhotoToFbWall(bmpImg);
                }
            }
        });
    }

    /*
    A function to share photo to facebook wall.
    @param bitmap
     */
    private void sharePhotoToFbWall(Bitmap bitmap) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        ShareDialog shareDialog = new ShareDialog(this);

        // The callback is registered on the shared callbackManager, so results arrive only through
        // the forwarding in onActivityResult.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // A success whose result text counts as empty to StringUtil is reported as
                // cancelled instead of thanked.
                if (!StringUtil.checkEmptyNullNone(result.toString())) {
                    showShortToast(getResources().getString(R.string.thank_you_for_sharing));
                } else {
                    showShortToast(getResources().getString(R.string.cancelled));
                }
            }

            @Override
            public void onCancel() {
                showShortToast(getResources().getString(R.string.cancelled));
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("error " + error.toString());
                showShortToast(getString(R.string.something_wrong));
            }
        });


        // The dialog opens only if the SDK says it can show photo content. Otherwise the call does
        // nothing.
        if (ShareDialog.canShow(SharePhotoContent.class)) {

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        }
    }

    /*
    A function to share photo to email account. No email end point.
     */
    private void shareEmail(Bitmap bitmap) {
        try {
            // The image goes to cache/images/image.png.
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream outStream;
            // The image is always written to the same file in the cache directory, so each share
            // overwrites the previous one. A write failure is logged and shown to the user, and
            // the share is not started.
            outStream = new FileOutputStream(file + "/" + "image" + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            Timber.e(e.getMessage());
            showShortToast(getString(R.string.something_wrong));
            return;
        }

        // Rebuilds the same path that was just written, so the FileProvider URI points to the new
        // PNG.
        File imagePath = new File(getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // This authority string must match a FileProvider in the manifest whose paths cover the
        // cache images folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.meldelix.singapore.fileprovider", newFile);

        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Grants read access to the URI for the app that receives the share, since the file is
            // private to this app.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
            // The file URI goes in EXTRA_STREAM as an attachment, with subject and body text taken
            // from resources and MessageUtil.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.referring_rewards));
            shareIntent.putExtra(Intent.EXTRA_TEXT, MessageUtil.getShareEmailMessage(this));
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent, "Send mail..."));
        }
    }

    /*
    A function to share a message by SMS.
     */
    private void shareSMSFunction() {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // This MIME type asks for an SMS or MMS app with the message prefilled. If no app
            // matches, a toast appears instead of a crash.
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body", MessageUtil.getShareMessage(this));
            startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            showShortToast("There are no SMS clients installed!");
        }
    }

    /*
    A function to show delete wallet confirmation message. It only required internet connection to delete program.
     */
    private void showDeleteLayout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only the positive button starts the delete. The negative button just dismisses the
        // dialog.
        builder.setMessage(getString(R.string.delete_msg)).setPositiveButton(R.string.yes, (dialog, id) -> {
            dialog.dismiss();
            deleteProgram();
        }).setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
        // The message and button views exist only after show(), so they are looked up here to set
        // the font.
        TextView textView = alert.findViewById(android.R.id.message);
        Button btnPositive = alert.findViewById(android.R.id.button1);
        Button btnNegative = alert.findViewById(android.R.id.button2);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        btnPositive.setTypeface(CommonUtil.FONTREGULAR);
        btnNegative.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void deleteProgram() {

        // When offline, the delete request is not sent and no message appears.
        if (ConnectionUtil.isInternetConnected(this)) {

            // Show ProgressDialog
            showProgressDialog(getString(R.string.deleting));

            int countryIndex;
            // A country index that StringUtil treats as empty becomes 0. Otherwise the string is
            // parsed as an integer.
            if (StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getCountryIndex())) {
                countryIndex = 0;
            } else {
                countryIndex = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            }
            String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            String memberID;
            // Type 3 programs are identified by their serial number, and all others by the member
            // ID.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
                memberID = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            } else {
                memberID = CommonUtil.SELECTEDPROGRAM.getMemberID();
            }
            String expDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();
            int restoreOperation;
            restoreOperation = 1;

            new DeleteProgramAsyncTask(countryIndex, programID, memberID, expDate, restoreOperation, new DeleteProgramAsyncTask.Callback() {
                @Override
                public void onSuccess(String value) {
                    // Dismiss ProgressDialog
                    cancelProgressDialog();
                    // The local database row is removed only when the server returns "true", in
                    // any letter case. In both cases the screen closes with RESULT_OK.
                    if (value.equalsIgnoreCase("true")) {
                        CommonUtil.Database_DeleteProgram(CommonUtil.SELECTEDPROGRAM.getProgramType(),
                                CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                    }
                    setResult(Activity.RESULT_OK);
                    finish();

                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    // On a request error, the progress dialog is closed and an alert shows the
                    // error. The screen stays open.
                    showAlert(error);
                }
            }).execute("https://api.rewards.example/app/newapi/CMAPurgeProgramCmd");
        }
    }

    /*
    A function to send a reward to user friend.
     */
    private void sendGift() {
        if (ConnectionUtil.isInternetConnected(this)) {
            showProgressDialog(getString(R.string.please_wait));
            int countryIndex;
            if (StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getCountryIndex())) {
                countryIndex = 0;
            } else {
                countryIndex = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            }
            String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            // Unlike deleteProgram, the gift request always sends the serial number as the member
            // ID.
            String memberID = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            new SendGiftAsyncTask(countryIndex, 53, CommonUtil.CONSUMER_MobileNo, programID, memberID, new SendGiftAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> responses) {
                    // Dismiss ProgressDialog
                    cancelProgressDialog();
                    // Success means the first response is "true" (in any case) or "1", and it
                    // opens the friend screen. Otherwise the second response is shown as the alert
                    // text.
                    if (responses.get(0).equalsIgnoreCase("true") || responses.get(0).equalsIgnoreCase("1")) {
                        gotoWalletFriend();
                    } else {
                        showAlert(responses.get(1));
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    // Request errors use the shared one-button alert from CommonUtil, not
                    // showAlert.
                    CommonUtil.AlertDialogOneButton(WalletContentDetailsActivity.this, error, getString(R.string.text_ok));
                }

            }).execute("https://api.rewards.example/app/newapi/GiftProgramCmd");
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    /*
    A function to show processing dialog to user.
    @param message
     */
    private void showProgressDialog(String message) {
        // A new dialog is created on each call and replaces the stored reference. It cannot be
        // cancelled, so the user waits until a task callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /*
    A function to dismiss processing dialog.
     */
    private void cancelProgressDialog() {
        // The null check covers the case where no progress dialog has been shown yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /*
    A function to launch wallet to friend activity.
     */
    private void gotoWalletFriend() {
        Intent intent = new Intent(this, WalletToFriendActivity.class);
        // Uses RC_FRIEND, so a RESULT_OK from the friend screen also closes this screen.
        startActivityForResult(intent, RC_FRIEND);
    }

    private void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /*
    Receives process notification from broadcast received
    Action determined based on the type of payload.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // The intent's contents are not read. Any broadcast with the registered action triggers
        // callPNS, which gets its type and message from NotificationManager.
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            callPNS();
        }
    };

    private void callPNS() {
        Timber.d("on callPNS called");
        new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);
                // An "mpt" message holds thirteen values separated by ",,", read by position 0 to
                // 12. Positions 3 and 9 are parsed as doubles and position 7 as an int before they
                // are passed to the transaction screen.
                if (type.equals("mpt")) {
                    List<String> pushMessage = Splitter.on(",,").splitToList(message);
                    if (pushMessage != null && pushMessage.size() > 0) {
                        String consumerProgramID = pushMessage.get(0);
                        String serialNumber = pushMessage.get(1);
                        String programBackgroundImgURL = pushMessage.get(2);
                        Double usage = Double.parseDouble(pushMessage.get(3));
                        String resultMessage = pushMessage.get(4);
                        String parameterValue = pushMessage.get(5);
                        String parameterString = pushMessage.get(6);
                        int programType = Integer.parseInt(pushMessage.get(7));
                        String voucherID = pushMessage.get(8);
                        Double vouchersUsageValue = Double.parseDouble(pushMessage.get(9));
                        String vouchersUsageFlag = pushMessage.get(10);
                        String memberID = pushMessage.get(11);
                        String countryIndex = pushMessage.get(12);
                        gotoMemberTransaction(consumerProgramID, serialNumber, programBackgroundImgURL, usage,
                                resultMessage, parameterValue, parameterString, programType, voucherID, vouchersUsageValue,
                                vouchersUsageFlag, memberID, countryIndex);
                    }
                } else if (type.equals("rm") || type.equals("rv") ||
                        type.equals("rs") || type.equals("bundle") ||
                        type.equals("gv") || type.equals("rgv") ||
                        type.equals("rgvstripes") || type.equals("bundle_paid_programs") ||
                        type.equals("bundlevoucher") || type.equals("sct") ||
                        type.equals("package") || type.equals("punch") ||
                        type.equals("program_date_update") || type.equals("cashredemption")) {
                    // These push types only show the message in a plain alert, with no further
                    // action.
                    showAlert(message);
                } else if (type.equals("vvr") || type.equals("walletsync")
                        || type.equals("walletsyncnew") || type.equals("force_update") ||
                        type.equals("forcelogout")) {
                    // These types show the message and then act when the alert is dismissed, as
                    // handled in showAlertWithDismiss.
                    showAlertWithDismiss(type, message);
                } else if (type.equals("callinbox")) {
                    // The inbox refresh is triggered before the alert appears. Dismissing that
                    // alert does nothing more. Types not listed in any branch are ignored.
                    refreshInbox();
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }

        }).process();
    }

    /*
    A function to move member transaction activity
    @param consumerProgramID
    @param serialNumber
    @param programBackgroundImgURL
    @param usage
    @param resultMessage
    @param parameterValue
    @param parameterString
    @param programType
    @param voucherID
    @param vouchersUsageValue
    @param vouchersUsageFlag
    @param memberID
    @param countryIndex
     */
    private void gotoMemberTransaction(String consumerProgramID, String serialNumber, String programBackgroundImgURL,
                                       Double usage, String resultMessage, String parameterValue, String parameterString,
                                       int programType, String voucherID, Double vouchersUsageValue, String vouchersUsageFlag,
                                       String memberID, String countryIndex) {
        // Missing voucher values are replaced with "0" and -1.0 before the intent is built.
        if (voucherID == null) voucherID = "0";
        if (vouchersUsageValue == null) vouchersUsageValue = -1.0;
        Intent intent = MemberTransactionActivity.start(this, consumerProgramID, serialNumber, programBackgroundImgURL,
                usage, resultMessage, parameterValue, parameterString, programType, voucherID, vouchersUsageValue,
                vouchersUsageFlag, memberID, countryIndex);
        // Uses RC_TRANSACTION, so a RESULT_OK from the transaction screen reloads the QR page.
        startActivityForResult(intent, RC_TRANSACTION);
    }

    /*
    A function to move auto sync activity
     */
    private void gotoSync() {
        Intent bg = new Intent(this, AutoSyncActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the sync screen the only activity in a new task,
        // which also removes this screen.
        bg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(bg);
    }

    /*
    A function to move to google play application
     */
    private void gotoPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens this app's store listing. If no app can handle the link, the error is only
            // logged.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meldelix.singapore"));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Timber.e(ex.getMessage());
        }
    }

    /*
    A function to sign out from application
     */
    private void signOut() {
        // Sign-out runs only when NetworkChecker reports a connection. Otherwise the forced logout
        // is skipped.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            new LogoutAsyncTask(new LogoutAsyncTask.Callback() {

                @Override
                public void onSuccess(List<String> responses) {
                    // Local state is cleared only when the server's first response is "1".
                    if (responses.get(0).equals("1")) {
                        if (CommonUtil.LOGINBYFACEBOOK) {
                            // The Facebook session is logged out only when the user signed in
                            // through Facebook.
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
                        // The saved preferences are updated to match the cleared in-memory fields.
                        // The password key is removed, and the other keys are set to empty strings
                        // or zero.
                        SharedPreferences.Editor editor = context.getSharedPreferences("MeldelixSharedPreferences", MODE_PRIVATE).edit();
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
                        Intent i = new Intent(WalletContentDetailsActivity.this, MainActivity.class);
                        // Clearing the task makes MainActivity the new root, so back navigation
                        // cannot return to wallet screens.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }

            }).execute("https://api.rewards.example/app/newapi/ConsumerLogoutCmd");
        }
    }

    private void showAlert(String error) {
        // The title is the thank-you string even when the message is a server error.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.text_thankyou)
                .setMessage(error)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        Button btnPositive = alertDialog.findViewById(android.R.id.button1);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        btnPositive.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void showAlertWithDismiss(String type, String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(error)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());

        // The action runs whenever the alert is dismissed, whether by the OK button or any other
        // way. Every type routed here gets one.
        builder.setOnDismissListener(dialogInterface -> {
            switch (type) {
                case "callinbox":
                    // do nothing
                    break;
                // "vvr" closes this screen.
                case "vvr":
                    finish();
                    break;
                // Both sync types restart into AutoSyncActivity.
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
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        Button btnPositive = alertDialog.findViewById(android.R.id.button1);
        textView.setTypeface(CommonUtil.FONTREGULAR);
        btnPositive.setTypeface(CommonUtil.FONTREGULAR);
    }

    /*
    Func to check internet connection
    */
    private void isInternetPresent() {
        // The result only controls the offline banner. It does not block any action on this
        // screen.
        boolean isInternetPresent = NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager);
        setNoInternetLayout(isInternetPresent);
    }

    /*
    A function to show no internet layout
    @param isInternetPresent
     */
    private void setNoInternetLayout(boolean isInternetPresent) {
        // When offline, the banner, icon and text are shown, and the text is set to scroll as a
        // marquee. When online, hiding the bar is enough.
        if (!isInternetPresent) {
            mLayoutNotifBar.setVisibility(View.VISIBLE);
            mImgNoNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setVisibility(View.VISIBLE);
            mTxtNotif.setText(getString(R.string.no_internet_connection_to_update));
            mTxtNotif.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            mLayoutNotifBar.setVisibility(View.GONE);
        }
    }

    /*
    A function to refresh list of inbox messages.
     */
    private void refreshInbox() {
        // Sets the shared CustomModel singleton's state to true, which is the only inbox-related
        // step taken here.
        CustomModel.getInstance().changeState(true);
    }

    /*
    Check if application is on background
    */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /*
    Callback after redeeming reward
    */
    @Override
    public void onRedeemSuccess() {
        // A redeem done in the rewards page closes this screen, and the caller receives the
        // default canceled result.
        finish();
    }

    @Override
    public void onSuccessDeleteProgram() {
        // A delete done inside a page closes this screen without the RESULT_OK that deleteProgram
        // sets.
        finish();
    }
}

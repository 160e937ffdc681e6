/*
 * Exercises the wallet's follow-on screens end to end on Robolectric against the seeded Store. It
 * covers reward details, joining with and without a one-time password, purchase, a member
 * transaction with feedback and a Facebook share, voucher redemption by typed code and by scanned
 * QR, gifting to a friend, and receipts. Activities are not chained automatically: each test
 * catches the intent the app started with started() and launches the next screen from it. Dialog
 * buttons are clicked and the main looper idled so their handlers run before the next step. Checks
 * compare what the screens show with what the store recorded, such as points, wallet entries,
 * receipts and served request paths.
 */
package com.meldelix.singapore.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.share.Sharer;
import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.RateReviewActivity;
import com.meldelix.singapore.add.OtpVerficationActivity;
import com.meldelix.singapore.add.search.BrowseProgramDetailsActivity;
import com.meldelix.singapore.browse.BrowseCartActivity;
import com.meldelix.singapore.custommap.CustomMapActivity;
import com.meldelix.singapore.maintools.PaymentBrowserActivity;
import com.meldelix.singapore.wallettab.MemberTransactionActivity;
import com.meldelix.singapore.wallettab.TransactionFeedbackActivity;
import com.meldelix.singapore.wallettab.VoucherRedeemScannerActivity;
import com.meldelix.singapore.wallettab.WalletCardFragment;
import com.meldelix.singapore.wallettab.WalletContentDetailsActivity;
import com.meldelix.singapore.wallettab.WalletReceiptConfirmActivity;
import com.meldelix.singapore.wallettab.WalletReceiptFragment;
import com.meldelix.singapore.wallettab.WalletReceiptHistoryActivity;
import com.meldelix.singapore.wallettab.WalletRewardsFragment;
import com.meldelix.singapore.wallettab.WalletSendReceiveGiftActivity;
import com.meldelix.singapore.wallettab.WalletToFriendActivity;
import com.meldelix.singapore.wallettab.WalletVoucherFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletActionsTest extends WalletScreens {

    /**
     * Reads a TextView's text by id. A view of another type fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen of that class the app started (the host's permission requests are passed over). */
    private static Intent started(Class<? extends Activity> screen) {
        // Matches by the class's fully qualified name, which is what an explicit intent's
        // component carries.
        return started(screen.getName());
    }

    /** The next intent the app started that names this class or action. */
    private static Intent started(String classOrAction) {
        // A one-element array lets the lambda below hand back the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll drains the application's started intents. It skips any intent whose action
            // and component class both differ from the wanted name, until one matches or the queue
            // is empty. Skipped intents are consumed and cannot be fetched again.
            do {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && !classOrAction.equals(next[0].getAction())
                    && (next[0].getComponent() == null || !next[0].getComponent().getClassName().equals(classOrAction)));
            // Null means the queue ran dry without a match. waitFor then polls again, so an intent
            // the app starts a little later is still caught.
            return next[0] != null;
        });
        return next[0];
    }

    /** Clicks a button of the dialog on top; its handler runs on the main looper. */
    private static void clickDialogButton(int id) {
        // Only the latest dialog is searched, so a dialog stacked on top hides the buttons of the
        // one below it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The i-th row of a list on screen, laid out. */
    private static View rowOf(RecyclerView list, int position) {
        // Waits until the adapter holds the position, then measures and lays the list out 4000
        // pixels tall so that view holders exist for the rows within that height.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The consumer's phone: a device of the stand-in the app polls push messages for. */
    private Store.Consumer signInOnPhone() {
        Store.Consumer ann = signIn();
        // The device row ties the phone to the consumer and is marked signed in. Its token, IMEI
        // and model are left empty.
        Store.Device phone = new Store.Device();
        phone.id = store.nextId();
        phone.consumer = ann;
        phone.token = phone.imei = phone.model = "";
        phone.signedIn = true;
        store.devices.add(phone);
        // The app identifies its device by DEVICE_TOKEN_ID in these preferences. commit writes it
        // synchronously, before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("DEVICE_TOKEN_ID", phone.id).commit();
        return ann;
    }

    /** A program's details as the browse lists (BrowseVoucherFragment.gotoDetail) open them. */
    private BrowseProgramDetailsActivity browseDetails(Store.Program program, String price) {
        // Ids go in as strings and the one price fills both original and current price.
        // welcome_birthday_ids, countryIndex and pageFrom are fixed values for the browse-voucher
        // path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseProgramDetailsActivity.class)
                .putExtra("programID", "" + program.id).putExtra("merchantID", "" + program.merchant.id)
                .putExtra("welcome_birthday_ids", "0").putExtra("programType", program.type).putExtra("programName", program.title)
                .putExtra("originalPrice", price).putExtra("currentPrice", price).putExtra("currency", "SGD")
                .putExtra("outletID", "" + program.merchant.outlets.get(0).id).putExtra("merchantName", program.merchant.name)
                .putExtra("programImageURL", program.imageUrl).putExtra("countryIndex", "191").putExtra("pageFrom", "BrowseVoucher");
        BrowseProgramDetailsActivity details = launch(BrowseProgramDetailsActivity.class, intent);
        // The progress bar goes to GONE once the details have loaded, so callers get a filled
        // screen.
        waitFor(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return details;
    }

    // ---- 6. reward details ------------------------------------------------------------------

    @Test
    public void rewardRowShowsTheRewardsDetailsOutletMapAndReview() {
        // The card's first tier voucher, Free Kopi, is the first row of the rewards tab and the
        // program the details screen must describe.
        Store.WalletEntry card = store.addToWallet(signIn(), program("Kopi Corner Rewards"));
        WalletContentDetailsActivity wallet = openDetails(openWallet(), WalletCardFragment.class, "Kopi Corner Rewards");
        click(wallet, R.id.layoutTabButtonRewards);
        await(() -> page(wallet, WalletRewardsFragment.class).getView() != null);
        RecyclerView rewards = page(wallet, WalletRewardsFragment.class).getView().findViewById(R.id.layoutRewardsContent);
        // The row's info image, not the row itself, starts the program details.
        rowOf(rewards, 0).findViewById(R.id.reward_info_img).performClick();
        BrowseProgramDetailsActivity details = launch(BrowseProgramDetailsActivity.class, started(BrowseProgramDetailsActivity.class));
        waitFor(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        Store.Program freeKopi = card.program.tiers.get(0).voucher;
        assertEquals(freeKopi.expiry, text(details, R.id.txtExpiry));
        assertEquals(freeKopi.benefits, text(details, R.id.txtBenefits));
        assertEquals("Kopi Corner", text(details, R.id.txtMerchantName));
        RecyclerView outlets = details.findViewById(R.id.layoutParticipatingOutletContent);
        assertEquals(2, outlets.getAdapter().getItemCount());

        // With location off the button asks Google Play services to turn it on; then it opens the map.
        View map = rowOf(outlets, 0).findViewById(R.id.buttonMaps);
        assertEquals(View.VISIBLE, map.getVisibility());
        Settings.Secure.putInt(details.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        map.performClick();
        // Idling runs the first click's handling before location is switched on, so the two clicks
        // see different settings.
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Secure.putInt(details.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        map.performClick();
        // started() passes over whatever the first click queued and returns the map screen's
        // intent.
        Intent mapIntent = started(CustomMapActivity.class);
        // The first outlet's latitude travels as a string extra.
        assertEquals("1.2844", mapIntent.getStringExtra("latitude"));
        click(details, R.id.buttonRateReview);
        // Only the start of the review screen is checked; it is not launched.
        started(RateReviewActivity.class);
    }

    // ---- 7. joining with a one-time password ----------------------------------------------

    @Test
    public void joiningWithAOneTimePasswordPutsTheCardIntoTheWallet() {
        Store.Consumer ann = signIn();
        Store.Program visits = program("Glow Spa Visits");
        // With joinByOtp set, Pocket It leads to the password screen and a pending code in the
        // store. The next test shows the path without it.
        visits.joinByOtp = true;
        BrowseProgramDetailsActivity details = browseDetails(visits, "0");
        click(details, R.id.buttonPoketIt);
        Intent otpIntent = started(OtpVerficationActivity.class);
        // The join request created this pending code, and its code is what the boxes must hold to
        // verify.
        Store.JoinOtp otp = store.joinOtps.get(0);
        // The mobile number is passed formatted as country code, space and number.
        assertEquals("+65 91234567", otpIntent.getStringExtra("extra_consumer_mbl_no"));

        OtpVerficationActivity otpScreen = launch(OtpVerficationActivity.class, otpIntent);
        ViewGroup boxes = otpScreen.findViewById(R.id.otp_edtTxt);
        // The wrong code only has to differ from the real one. If the real code is 1111, 2222 is
        // used; otherwise 1111.
        String wrong = otp.code.equals("1111") ? "2222" : "1111";
        for (String code : new String[]{wrong, otp.code}) {
            // The screen has four single-character boxes, and each gets one character of the code.
            for (int i = 0; i < 4; i++) {
                ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
            }
            click(otpScreen, R.id.buttonSubmit);
            // After the first submit, with the wrong code, the incorrect-code toast is shown and
            // the code stays unverified. The loop's second pass then submits the real code.
            if (code.equals(wrong)) {
                assertEquals(otpScreen.getString(R.string.incorrect_code), ShadowToast.getTextOfLatestToast());
                assertFalse(otp.verified);
            }
        }
        // The join finishes asynchronously, so the test waits until stored() finds the program
        // before checking that the screen closed and the wallet holds it.
        waitFor(() -> stored("Glow Spa Visits") != null);
        assertTrue(otpScreen.isFinishing());
        assertEquals(visits, store.walletOf(ann).get(0).program);
    }

    @Test
    public void aProgramThatNeedsNoPasswordJoinsOnAccept() {
        Store.Consumer ann = signIn();
        BrowseProgramDetailsActivity details = browseDetails(program("Free Facial"), "0");
        click(details, R.id.buttonPoketIt);
        waitForAlert();
        // button1 is the confirm alert's positive button. Accepting it joins directly, so no
        // one-time password is created.
        clickDialogButton(android.R.id.button1);
        waitFor(() -> stored("Free Facial") != null);
        assertTrue(store.joinOtps.isEmpty());
        assertEquals(1, store.walletOf(ann).size());
    }

    // ---- 8. purchase --------------------------------------------------------------------------

    @Test
    public void purchaseGoesFromTheCartToThePaymentPageAndAddsNothing() {
        Store.Consumer ann = signIn();
        Store.Program toastSet = program("Kaya Toast Set");
        BrowseProgramDetailsActivity details = browseDetails(toastSet, "5.50");
        // The purchase button shows the currency and price taken from the extras.
        assertEquals("SGD 5.50", text(details, R.id.buttonPurchase));
        click(details, R.id.buttonPurchase);
        waitForAlert();
        // Accepting the purchase alert starts the cart.
        clickDialogButton(android.R.id.button1);

        BrowseCartActivity cart = launch(BrowseCartActivity.class, started(BrowseCartActivity.class));
        // Plus raises the quantity from 1 to 2, so the subtotal is 2 × 5.50 = 11.0, shown with a
        // single decimal.
        click(cart, R.id.spinnerButtonPlus);
        assertEquals("SGD 11.0", text(cart, R.id.txtSubtotal));
        click(cart, R.id.buttonCheckOut);
        // Checkout asks for confirmation again, and accepting it starts the payment page.
        clickDialogButton(android.R.id.button1);
        Intent payment = started(PaymentBrowserActivity.class);
        assertEquals("" + toastSet.id, payment.getStringExtra("programid"));
        assertEquals("rv", payment.getStringExtra("programtype"));
        // The quantity goes as an int extra while id and unit price go as strings. Launching the
        // payment page alone leaves the wallet empty.
        assertEquals(2, payment.getIntExtra("quantity", 0));
        assertEquals("5.50", payment.getStringExtra("programprice"));
        launch(PaymentBrowserActivity.class, payment);
        assertTrue(store.walletOf(ann).isEmpty());
    }

    // ---- 5. a member transaction and its feedback -------------------------------------------

    /** The card earns 12 points (5 more for a share, 10 for feedback); the QR tab's refresh opens the transaction. */
    private MemberTransactionActivity earnAndRefresh(Store.WalletEntry card) {
        WalletContentDetailsActivity wallet = openDetails(openWallet(), WalletCardFragment.class, "Kopi Corner Rewards");
        // The transaction is recorded in the store before the refresh, so the refresh finds it
        // waiting.
        store.earn(card, card.program.merchant.outlets.get(0), 12, 5, 10);
        // DELAY_PNS_TIMER is a static flag. It is switched off before the refresh click and is not
        // set back here.
        CommonUtil.DELAY_PNS_TIMER = false;
        click(wallet, R.id.imgDelayPns_card);
        // Two dialogs in turn are accepted before the transaction screen is started.
        clickDialogButton(android.R.id.button1);
        clickDialogButton(android.R.id.button1);
        return launch(MemberTransactionActivity.class, started(MemberTransactionActivity.class));
    }

    @Test
    public void transactionFromTheQrTabRefreshShowsItsPointsAndTakesFeedback() {
        Store.WalletEntry card = store.addToWallet(signInOnPhone(), program("Kopi Corner Rewards"));
        MemberTransactionActivity points = earnAndRefresh(card);
        // The earn created the store's first transaction, whose rating and comment the feedback
        // fills in.
        Store.Transaction transaction = store.transactions.get(0);
        assertEquals("12", text(points, R.id.txtPoints));

        click(points, R.id.buttonGotIt);
        TransactionFeedbackActivity feedback = launch(TransactionFeedbackActivity.class, started(TransactionFeedbackActivity.class));
        click(feedback, R.id.buttonGood);
        type(feedback, R.id.editTextFeedback, "Friendly staff");
        slow("TransactionFeedbackCmd");
        click(feedback, R.id.buttonSubmit);
        assertEquals("Thank you for your feedback! 10 points have been added to your card.", waitForAlert());
        // The Good button is recorded as rating 3.
        assertEquals(3, transaction.rating);
        assertEquals("Friendly staff", transaction.comment);
        // 12 points earned plus the 10-point feedback bonus gives 22.
        assertEquals(22, card.points);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void facebookShareOfATransactionIsReportedForItsBonusPoints() throws Exception {
        // The system starts the SDK's provider the manifest declares as the app starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.meldelix.singapore.FacebookInitProvider");
        Store.WalletEntry card = store.addToWallet(signInOnPhone(), program("Kopi Corner Rewards"));
        MemberTransactionActivity points = earnAndRefresh(card);

        click(points, R.id.buttonFacebook);
        // The share service answers: the callback the screen registered hears of the post.
        Map<?, ?> callbacks = (Map<?, ?>) field(points.callbackManager, "callbacks");
        FacebookCallback<Sharer.Result> shared = (FacebookCallback<Sharer.Result>) field(
                callbacks.get(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()), "val$callback");
        slow("TransactionFBPostStatusCmd");
        // Success is delivered on the main thread with a post id, and the screen reports the share
        // to the server.
        onMainThread(() -> shared.onSuccess(new Sharer.Result("post-1")));
        assertEquals("Thank you for sharing! 5 bonus points have been added to your card.", waitForAlert());
        // 12 points earned plus the 5-point share bonus gives 17.
        assertEquals(17, card.points);
    }

    // ---- 1. and 2. redeeming a voucher --------------------------------------------------------

    /** Types the code into the QR tab's redeem dialog and returns the answer shown. */
    private static String redeemWith(WalletContentDetailsActivity wallet, String code) {
        click(wallet, R.id.buttonManualRedemption);
        // The entry dialog is kept so the wait below can tell when it has been replaced.
        android.app.Dialog redeem = ShadowDialog.getLatestDialog();
        ((TextView) redeem.findViewById(R.id.txtRedeemptionCode)).setText(code);
        clickDialogButton(android.R.id.button1);
        // The answer alert becomes the latest dialog, so a change of latest dialog means the
        // server has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != redeem);
        return waitForAlert();
    }

    @Test
    public void aWrongCodeIsRefusedAndTheOutletsCodeRedeemsAndPurgesTheVoucher() {
        Store.Consumer ann = signIn();
        Store.WalletEntry voucher = store.addToWallet(ann, program("Free Kopi"));
        WalletContentDetailsActivity wallet = openDetails(openWallet(), WalletVoucherFragment.class, "Free Kopi");
        // R0 matches no outlet's code, so the redemption is refused.
        assertEquals("The redemption code is incorrect.", redeemWith(wallet, "R0"));
        // The refusal is dismissed so the next manual redemption starts from a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // An empty redeemed field means the voucher is still unused in the store.
        assertEquals("", voucher.redeemed);

        // The second outlet's code is used, so the success message must name that outlet and not
        // the first.
        Store.Outlet outlet = voucher.program.merchant.outlets.get(1);
        assertEquals("Free Kopi has been redeemed at " + outlet.name + ".", redeemWith(wallet, outlet.redemptionCode));
        clickDialogButton(android.R.id.button1);
        // Accepting the success alert closes the details screen. The voucher is then gone from the
        // store's wallet and from local storage.
        waitFor(wallet::isFinishing);
        assertTrue(store.walletOf(ann).isEmpty());
        assertNull(stored("Free Kopi"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningTheOutletsQrCodeRedeemsAndTheResultReachesTheQrTab() throws Exception {
        Store.Consumer ann = signIn();
        Store.WalletEntry voucher = store.addToWallet(ann, program("Free Kopi"));
        WalletContentDetailsActivity wallet = openDetails(openWallet(), WalletVoucherFragment.class, "Free Kopi");
        // Encodes the first outlet's redemption code as a 200 by 200 matrix and paints it pixel by
        // pixel, black on white.
        BitMatrix code = new QRCodeWriter().encode(voucher.program.merchant.outlets.get(0).redemptionCode, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The camera source takes its frames from the file named by IMAGE_PROPERTY. The file
        // starts as a blank image, so nothing decodes while the scanner starts.
        File counter = File.createTempFile("counter-qr", ".png");
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", counter);
        System.setProperty(CameraSource.IMAGE_PROPERTY, counter.getPath());
        // The scanner needs the camera permission granted before its screen is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        click(wallet, R.id.buttonScanQr);
        Intent scan = started(VoucherRedeemScannerActivity.class);
        ActivityController<VoucherRedeemScannerActivity> scanning = Robolectric.buildActivity(VoucherRedeemScannerActivity.class, scan).setup();
        VoucherRedeemScannerActivity scanner = scanning.get();
        SurfaceView surface = scanner.findViewById(R.id.surfaceView);
        // The shadow surface does not announce itself, so each callback the scanner registered is
        // told by hand that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // A short pause keeps the preview's surface; then the camera comes to the counter's code.
        scanning.pause().resume();
        // The QR picture replaces the blank image only now, after the pause and resume, so the
        // frames read from here on carry the code.
        ImageIO.write(picture, "png", counter);
        // Advancing the main looper by 500 ms lets frames be read and the detected code be
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitForAlert().startsWith("Free Kopi has been redeemed at"));
        clickDialogButton(android.R.id.button1);
        waitFor(scanner::isFinishing);
        assertTrue(store.walletOf(ann).isEmpty());
        assertNull(stored("Free Kopi"));

        // Clearing the property stops later camera use in the process from reading this file.
        System.clearProperty(CameraSource.IMAGE_PROPERTY);

        // The QR tab hears of the scan and closes the details of the purged voucher, redeeming nothing again.
        shadowOf(wallet).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertTrue(wallet.isFinishing());
        awaitQueuedTasks();
        // Exactly one RedeemVoucher request reached the server, so handling the scan result on the
        // QR tab did not redeem again.
        assertEquals(1, backend.served.stream().filter(path -> path.contains("RedeemVoucher")).count());
    }

    // ---- 3. sending a voucher to a friend -----------------------------------------------------

    @Test
    public void voucherSentToAFriendReachesTheFriendAndGetsItsStripe() {
        Store.Consumer ann = signIn();
        // Ben's number, 65 and 98765432, is the one typed below, which is how the gift reaches his
        // wallet.
        Store.Consumer ben = store.addConsumer("ben@mail.example", "secret2", "Ben Tan", "M", "02-03-1988", "65,98765432");
        Store.WalletEntry voucher = store.addToWallet(ann, program("Free Kopi"));
        WalletContentDetailsActivity wallet = openDetails(openWallet(), WalletVoucherFragment.class, "Free Kopi");
        click(wallet, R.id.layoutTabButtonToFriend);
        WalletToFriendActivity toFriend = launch(WalletToFriendActivity.class, started(WalletToFriendActivity.class));
        // Only the local number is typed; the +65 code is already filled in.
        assertEquals("+65", text(toFriend, R.id.txtFriendPhoneCode));
        type(toFriend, R.id.txtFriendPhone, "98765432");
        type(toFriend, R.id.editTextGiftMessage, "Enjoy your kopi!");
        click(toFriend, R.id.buttonSend);
        // Picking the option without SMS sends the gift without starting a messaging app.
        clickDialogButton(R.id.tv_with_out_sms);

        Intent sent = started(WalletSendReceiveGiftActivity.class);
        assertEquals("+65 98765432", sent.getStringExtra("sendto"));
        // The gift stripe is set both on the sender's entry in the store and on the locally stored
        // copy, while Ben's wallet receives the same program.
        assertTrue(voucher.giftStripe);
        assertTrue(stored("Free Kopi").getVoucherStripe());
        assertEquals(voucher.program, store.walletOf(ben).get(0).program);
        assertTrue(text(launch(WalletSendReceiveGiftActivity.class, sent), R.id.txtSendTo).contains("+65 98765432"));
    }

    // ---- 4. receipts --------------------------------------------------------------------------

    private WalletContentDetailsActivity openCashCard(Store.Consumer consumer) {
        store.addToWallet(consumer, program("Fresh Mart Cash Card"));
        // The cash card is the program whose details offer the gallery upload and receipt history
        // tabs.
        return openDetails(openWallet(), WalletCardFragment.class, "Fresh Mart Cash Card");
    }

    /** Opens the receipt history tab's first row and the details screen it starts. */
    private static WalletReceiptHistoryActivity openFirstReceipt(WalletContentDetailsActivity wallet) {
        click(wallet, R.id.buttonTabReceiptHistory);
        // These tests hold one receipt each, so row 0 is that receipt.
        RecyclerView history = page(wallet, WalletReceiptFragment.class).getView().findViewById(R.id.recyclerLayoutHistory);
        rowOf(history, 0).findViewById(R.id.layoutHistoryField).performClick();
        return launch(WalletReceiptHistoryActivity.class, started(WalletReceiptHistoryActivity.class));
    }

    @Test
    public void receiptFromTheGalleryIsUploadedListedAndAMistakeReported() throws Exception {
        WalletContentDetailsActivity wallet = openCashCard(signIn());
        File photo = File.createTempFile("receipt", ".png");
        // Only a readable image file is needed, so the picture is blank.
        ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(wallet, R.id.buttonChooseGallery);
        // The gallery button starts a chooser. Its result is fed back with the photo's file URI as
        // the chosen image.
        shadowOf(wallet).receiveResult(started(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        WalletReceiptConfirmActivity confirm = launch(WalletReceiptConfirmActivity.class, started(WalletReceiptConfirmActivity.class));
        type(confirm, R.id.txtReceiptNo, "INV-1001");
        type(confirm, R.id.txtTotal, "42.50");
        // Clearing both the Wi-Fi and mobile network info makes the app see no connection. The
        // saved infos are restored after the first submit.
        ShadowConnectivityManager connectivity = shadowOf(CommonUtil.connectivitymanager);
        NetworkInfo wifi = CommonUtil.connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = CommonUtil.connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        click(confirm, R.id.buttonSubmit);
        // Without a connection, submit only shows the no-internet alert.
        assertEquals(confirm.getString(R.string.no_internet_connection), waitForAlert());
        ShadowDialog.getLatestDialog().dismiss();
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Both receipt commands answer slowly while the receipt is submitted.
        slow("SROUploadScanningReceiptCmd");
        slow("SROReceiptHistoryCmd");
        click(confirm, R.id.buttonSubmit);
        assertEquals("Thank you! Your receipt is being processed.", waitForAlert());
        ShadowDialog.getLatestDialog().dismiss();
        Store.Receipt receipt = store.receipts.get(0);
        // Upload mode 2 is what a gallery choice records. The outlet is filled in as Fresh Mart
        // Bishan even though the form never asked for one.
        assertEquals(2, receipt.uploadMode);
        assertEquals("42.50", receipt.total);
        assertEquals("Fresh Mart Bishan", receipt.outlet.name);

        // Setting status 2, 42 points and a decision time before the history opens makes the
        // details show 42 points credited.
        receipt.status = 2;
        receipt.points = "42";
        receipt.decided = "01-07-2026 10:00";
        WalletReceiptHistoryActivity details = openFirstReceipt(wallet);
        waitFor(() -> text(details, R.id.txtPointsCredited).equals("42"));
        assertEquals("INV-1001", text(details, R.id.txtReceiptNo));
        click(details, R.id.buttonReportMistake);
        type(details, R.id.editTextReportMistake, "The total was 52.50");
        click(details, R.id.buttonReport);
        assertEquals("Thank you, Fresh Mart will look into your report.", waitForAlert());
        // The report text is saved on the receipt in the store.
        assertEquals("The total was 52.50", receipt.report);
    }

    @Test
    public void declinedReceiptShowsWhy() {
        Store.Consumer ann = signIn();
        // The receipt is built directly in the store with status 3 and a reason, skipping the
        // upload screens.
        Store.Receipt receipt = new Store.Receipt();
        receipt.id = store.nextId();
        receipt.consumer = ann;
        receipt.program = program("Fresh Mart Cash Card");
        receipt.status = 3;
        receipt.number = "INV-9";
        receipt.total = "12.00";
        receipt.date = receipt.submitted = receipt.decided = "01-07-2026";
        receipt.imageUrl = Store.FILES_URL + "none.jpg";
        receipt.reason = "The receipt is not from a Fresh Mart outlet.";
        store.receipts.add(receipt);
        WalletReceiptHistoryActivity details = openFirstReceipt(openCashCard(ann));
        // With status 3 the declined block is visible at once, while the reason text appears once
        // the details load.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutDeclined).getVisibility());
        waitFor(() -> text(details, R.id.txtReason).equals(receipt.reason));
    }
}

/*
 * Robolectric tests of the wallet details screen. Each test signs a consumer in and puts programs
 * in the backend Store, then opens the wallet tab and taps a card row, which launches
 * WalletContentDetailsActivity. It then switches between the QR, rewards, balance and details tabs
 * and polls the shown texts with await until they match. Entry fields such as points, balance and
 * visits are set before openWallet, so the screen sees them when it opens. The merchant tests
 * remove the merchant from the store only once the screen is open, so only the merchant details
 * fetched after that find none.
 */
package com.meldelix.singapore.wallet;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.wallettab.WalletBalanceFragment;
import com.meldelix.singapore.wallettab.WalletCardFragment;
import com.meldelix.singapore.wallettab.WalletContentDetailsActivity;
import com.meldelix.singapore.wallettab.WalletProgramDetailsFragment;
import com.meldelix.singapore.wallettab.WalletQRCodeFragment;
import com.meldelix.singapore.wallettab.WalletRewardsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WalletDetailsTest extends WalletScreens {

    /**
     * True only when the view is visible, has a height and lies within the program image's
     * vertical span in the window. For example, text at y=400 with height 30 sits on a card at
     * y=350 with height 200, because 400 >= 350 and 430 <= 550. The horizontal axis is not
     * checked.
     */
    private static boolean onCard(WalletContentDetailsActivity details, int id) {
        View text = details.findViewById(id), card = details.findViewById(R.id.imgProgram);
        int[] at = new int[2], cardAt = new int[2];
        text.getLocationInWindow(at);
        card.getLocationInWindow(cardAt);
        return text.getVisibility() == View.VISIBLE && text.getHeight() > 0 && at[1] >= cardAt[1]
                && at[1] + text.getHeight() <= cardAt[1] + card.getHeight();
    }

    @Test
    public void tappingACardShowsItsQrCodeAndPoints() {
        Store.Consumer ann = signIn();
        // addToWallet returns the entry, so the points can be set on it before the wallet opens
        // and syncs.
        store.addToWallet(ann, program("Kopi Corner Rewards")).points = 120;
        ConsumerTabActivity tabs = openWallet();
        WalletContentDetailsActivity details = openDetails(tabs, WalletCardFragment.class, "Kopi Corner Rewards");

        // contains on the list checks whole texts, so one txtPoints view must read exactly "120".
        await(() -> shown(details, WalletQRCodeFragment.class, R.id.txtPoints).contains("120"));
        ImageView qr = details.findViewById(R.id.imgQRImageSmall);
        // The QR arrives later than the texts, so the test waits until the small image holds a
        // bitmap 300 pixels wide.
        await(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 300);
        // The member's name and the expiry, painted in the card's text colour, stand on the card.
        assertTrue(onCard(details, R.id.txtProgramCustomerName));
        assertTrue(onCard(details, R.id.txtProgramExpire));
        // Zooming in must show the zoomed layout, and zooming out must show the normal content
        // layout again.
        click(details, R.id.imgZoomIn_card);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutContentZoomed).getVisibility());
        click(details, R.id.imgZoomOut);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutContent).getVisibility());
    }

    @Test
    public void rewardsTabShowsTheTiersAndRedeemsOneForPoints() {
        Store.Consumer ann = signIn();
        Store.WalletEntry card = store.addToWallet(ann, program("Kopi Corner Rewards"));
        card.points = 120;
        ConsumerTabActivity tabs = openWallet();
        WalletContentDetailsActivity details = openDetails(tabs, WalletCardFragment.class, "Kopi Corner Rewards");
        click(details, R.id.layoutTabButtonRewards);
        // Both tiers are listed in this order.
        await(() -> shown(details, WalletRewardsFragment.class, R.id.txtRewardsName).equals(Arrays.asList("Free Kopi", "Kaya Toast Set")));
        ProgressBar progress = details.findViewById(R.id.pointsProgressBar);
        // The bar runs to 250 and stands at the card's 120 points; the text below names the gap,
        // 250 - 120 = 130.
        assertEquals(250, progress.getMax());
        assertEquals(120, progress.getProgress());
        assertEquals(Collections.singletonList("130 more points to Kaya Toast Set"),
                shown(details, WalletRewardsFragment.class, R.id.Upgradedescription));
        View redeem = page(details, WalletRewardsFragment.class).getView().findViewById(R.id.buttonRedeem);
        redeem.performClick();
        // android.R.id.button1 is the dialog's positive button, so this confirms the redemption.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // A finished redemption closes the details screen.
        await(details::isFinishing);
        // The points fall from 120 to 20, so the redeemed tier cost 100.
        assertEquals(20, card.points);
        // The redeemed reward joins the wallet as a second entry beside the card.
        assertEquals(2, store.walletOf(ann).size());
        assertNotNull(stored("Free Kopi"));
    }

    @Test
    public void balanceTabShowsTheBalanceAndTheExpiringPoints() {
        Store.Consumer ann = signIn();
        Store.WalletEntry cash = store.addToWallet(ann, program("Fresh Mart Cash Card"));
        cash.balance = 25.5;
        cash.points = 320;
        // Expiring points are keyed by their expiry date text.
        cash.expiring.put("31-01-2027", 50);
        ConsumerTabActivity tabs = openWallet();
        WalletContentDetailsActivity details = openDetails(tabs, WalletCardFragment.class, "Fresh Mart Cash Card");
        click(details, R.id.layoutTabButtonBalance);

        // A balance of 25.5 is shown with two decimals and the currency in front.
        await(() -> shown(details, WalletBalanceFragment.class, R.id.txtBalance).equals(Collections.singletonList("SGD 25.50")));
        assertTrue(shown(details, WalletBalanceFragment.class, R.id.txtPoints).contains("320"));
        assertEquals(Collections.singletonList("$5 Off Groceries"), shown(details, WalletBalanceFragment.class, R.id.txtRewardsName));
        click(details, R.id.bt_points_expiry);
        // The expiry list is inside a dialog, so its texts are collected from the dialog window's
        // decor view.
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_month)
                .equals(Collections.singletonList("50 points expire on 31-01-2027")));
    }

    /** Ann's Glow Spa card with 3 visits, its details screen open on the QR tab. */
    private WalletContentDetailsActivity glowSpaDetails() {
        // Only visits are set here; the QR tab shows them as "3 Visits".
        store.addToWallet(signIn(), program("Glow Spa Visits")).visits = 3;
        WalletContentDetailsActivity details = openDetails(openWallet(), WalletCardFragment.class, "Glow Spa Visits");
        await(() -> shown(details, WalletQRCodeFragment.class, R.id.txtPoints).contains("3 Visits"));
        return details;
    }

    @Test
    public void detailsTabShowsTheMerchantAndItsOutlets() {
        WalletContentDetailsActivity details = glowSpaDetails();
        click(details, R.id.layoutTabButtonDetails);

        await(() -> shown(details, WalletProgramDetailsFragment.class, R.id.txtMerchantName).equals(Collections.singletonList("Glow Spa")));
        assertEquals(Collections.singletonList("Spa"), shown(details, WalletProgramDetailsFragment.class, R.id.txtMerchantCategory));
        assertEquals(Collections.singletonList("www.glowspa.example"), shown(details, WalletProgramDetailsFragment.class, R.id.txtwebsite_));
        assertEquals(Collections.singletonList("Every visit counts towards a free facial."),
                shown(details, WalletProgramDetailsFragment.class, R.id.txtBenefits));
        assertTrue(shown(details, WalletProgramDetailsFragment.class, R.id.txtTerms).get(0).startsWith("Valid at all Glow Spa outlets."));
        await(() -> shown(details, WalletProgramDetailsFragment.class, R.id.txtOutletName).equals(Collections.singletonList("Glow Spa Orchard")));
    }

    @Test
    public void detailsTabShowsTheProgramWhenItsMerchantsDetailsDoNotCome() {
        WalletContentDetailsActivity details = glowSpaDetails();
        // The merchant is removed only after the screen is open, so only the details tab's later
        // request finds none; the program's benefits must still be shown.
        store.merchants.remove(program("Glow Spa Visits").merchant);
        click(details, R.id.layoutTabButtonDetails);

        await(() -> shown(details, WalletProgramDetailsFragment.class, R.id.txtBenefits)
                .equals(Collections.singletonList("Every visit counts towards a free facial.")));
    }

    @Test
    public void leavingBeforeAFailedMerchantReplyArrivesIsSafe() {
        store.addToWallet(signIn(), program("Glow Spa Visits"));
        ConsumerTabActivity tabs = openWallet();
        store.merchants.remove(program("Glow Spa Visits").merchant);
        slow("MerchantBrandDetailCmdNewVersion1");
        await(() -> row(tabs, WalletCardFragment.class, "Glow Spa Visits") != null);
        row(tabs, WalletCardFragment.class, "Glow Spa Visits").performClick();
        // The activity is built from the started intent with Robolectric instead of launch, so the
        // test keeps its controller and can destroy it.
        ActivityController<WalletContentDetailsActivity> details =
                Robolectric.buildActivity(WalletContentDetailsActivity.class, waitForStarted(tabs)).setup();
        click(details.get(), R.id.layoutTabButtonDetails);
        // The screen is destroyed right after it asks for the merchant, before that reply comes
        // back.
        details.pause().stop().destroy();

        // This spends five seconds of wall time while await keeps running the main looper, so the
        // late reply is handled after destroy; if handling it throws, the test fails.
        long replied = System.currentTimeMillis() + 5000;
        await(() -> System.currentTimeMillis() > replied);
    }
}

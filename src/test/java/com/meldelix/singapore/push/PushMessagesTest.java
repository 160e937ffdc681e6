/*
 * Tests how the app handles push messages queued in the backend store for the consumer or her
 * device. Each test queues pushes and relies on openTabs or comeBack to make the app fetch them.
 * The store's push records then show what the app confirmed (acknowledged) and how often each push
 * was sent (deliveries), and stored() reads what the app kept for a program. The cases cover
 * program and bundle downloads, stripe, expiry and removal changes, transaction pushes that open
 * MemberTransactionActivity, forced sign-out, and an unknown type that is fetched but neither
 * shown nor confirmed.
 */
package com.meldelix.singapore.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.SessionTest;
import com.meldelix.singapore.wallettab.MemberTransactionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class PushMessagesTest extends SessionTest {

    @Test
    public void pushedProgramIsDownloadedConfirmedAndNotSentAgain() {
        Store.Push voucher = store.pushPrograms(ann, "Kopi Corner sends you a Free Kopi.", program("Free Kopi")).get(0);
        openTabs();
        assertEquals("Kopi Corner sends you a Free Kopi.", waitForAlert());
        waitFor(() -> voucher.acknowledged);
        assertNotNull(stored("Free Kopi"));
        // The alert is dismissed so that the next waitForAlert reads the alert for the second
        // push.
        ShadowDialog.getLatestDialog().dismiss();

        Store.Push card = store.pushPrograms(ann, "Welcome to Glow Spa Visits.", program("Glow Spa Visits")).get(0);
        // The test relies on comeBack to make the app fetch the push just queued.
        comeBack();
        assertEquals("Welcome to Glow Spa Visits.", waitForAlert());
        waitFor(() -> card.acknowledged);
        assertNotNull(stored("Glow Spa Visits"));
        // One delivery shows that the first push, once acknowledged, was not sent again.
        assertEquals(1, voucher.deliveries);
    }

    @Test
    public void stripeNewExpiryAndRevocationChangeTheStoredVoucher() {
        Store.Push pushed = store.pushPrograms(ann, "Kopi Corner sends you a Free Kopi.", program("Free Kopi")).get(0);
        openTabs();
        waitFor(() -> pushed.acknowledged);
        Store.WalletEntry voucher = store.walletOf(ann).get(0);

        // The store's change types drive the app: rgvstripes must set the stored voucher's stripe,
        // and rgv below must remove the voucher.
        store.changeEntry(voucher, "rgvstripes", "Your Free Kopi has been sent to your friend.");
        comeBack();
        waitFor(() -> stored("Free Kopi").getVoucherStripe());
        // The new expiry must be stored exactly as sent, in day-month-year form.
        store.changeExpiry(voucher.program, "31-01-2100", "Your Free Kopi now expires on 31-01-2100.");
        comeBack();
        waitFor(() -> stored("Free Kopi").getProgramExpiryDate().equals("31-01-2100"));
        store.changeEntry(voucher, "rgv", "Your Free Kopi has been withdrawn.");
        comeBack();
        waitFor(() -> stored("Free Kopi") == null);
    }

    @Test
    public void bundleDownloadsEachOfItsPrograms() {
        Store.Push bundle = store.pushPrograms(ann, "Your Kopi Corner welcome pack.", program("Kopi Corner Rewards"),
                program("Free Kopi"), program("Kaya Toast Set")).get(0);
        openTabs();
        // A bundle counts as done only when the bundle push and every one of its part pushes are
        // acknowledged.
        waitFor(() -> bundle.acknowledged && bundle.parts.stream().allMatch(part -> part.acknowledged));
        assertNotNull(stored("Kopi Corner Rewards"));
        assertNotNull(stored("Free Kopi"));
        assertNotNull(stored("Kaya Toast Set"));
    }

    @Test
    public void pointsTransactionOpensMemberTransaction() {
        Store.Push pushed = store.pushPrograms(ann, "Welcome to Kopi Corner Rewards.", program("Kopi Corner Rewards")).get(0);
        ConsumerTabActivity tabs = openTabs();
        waitFor(() -> pushed.acknowledged);
        Store.WalletEntry card = store.walletOf(ann).get(0);

        // The first number, 20, is the one the transaction screen must receive as rewardPoints.
        Store.Transaction transaction = store.earn(card, card.program.merchant.outlets.get(0), 20, 5, 2);
        comeBack();
        Intent shown = waitForStarted(tabs);
        assertEquals(MemberTransactionActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("20", shown.getStringExtra("rewardPoints"));
        assertEquals(String.valueOf(transaction.id), shown.getStringExtra("transactionID"));
    }

    @Test
    public void transactionWithoutOutletOrLifetimeSpendStillOpensMemberTransaction() {
        Store.Push pushed = store.pushPrograms(ann, "Welcome to Kopi Corner Rewards.", program("Kopi Corner Rewards")).get(0);
        ConsumerTabActivity tabs = openTabs();
        waitFor(() -> pushed.acknowledged);

        // The push is built field by field with just a program id, the two point fields and
        // transaction id 77, so there is no outlet or lifetime spend.
        store.push(ann, "mpt", "You have earned 20 points online.", "pi", store.walletOf(ann).get(0).program.id,
                "fb_points", 5, "feedback_points", 2, "transaction_id", 77);
        comeBack();
        Intent shown = waitForStarted(tabs);
        assertEquals(MemberTransactionActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("77", shown.getStringExtra("transactionID"));
    }

    @Test
    public void forcedSignOutEndsTheSession() {
        // The sign-out push is addressed to the device rather than the consumer and is queued
        // before the tabs open.
        store.push(phone, "forcelogout", "Your account has been signed in on another device.");
        ConsumerTabActivity tabs = openTabs();
        assertEquals("Your account has been signed in on another device.", waitForAlert());
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(MainActivity.class.getName(), waitForStarted(tabs).getComponent().getClassName());
        assertEquals(0, CommonUtil.CONSUMER_ID);
        // The default of true makes the check fail if LoginStatus is missing instead of written
        // false.
        assertFalse(tabs.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LoginStatus", true));
    }

    @Test
    public void emptyQueueAndUnknownTypeShowNothing() {
        // ShadowDialog keeps every dialog shown so far, so the count is taken first and the new
        // dialogs are counted as a difference.
        int before = ShadowDialog.getShownDialogs().size();
        ConsumerTabActivity tabs = openTabs();
        Store.Push unknown = store.push(phone, "lottery", "You have won a prize.");
        comeBack();
        // One delivery shows the unknown push was fetched before the walletsync push is queued.
        waitFor(() -> unknown.deliveries == 1);

        store.push(phone, "walletsync", "Your wallet has changed on the server.");
        comeBack();
        assertEquals("Your wallet has changed on the server.", waitForAlert());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly one new dialog, the walletsync alert, means the unknown type showed nothing; it
        // also stays unacknowledged.
        assertEquals(1, shown.size() - before);
        assertFalse(unknown.acknowledged);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the walletsync alert starts AutoSyncActivity.
        assertEquals(AutoSyncActivity.class.getName(), waitForStarted(tabs).getComponent().getClassName());
    }
}

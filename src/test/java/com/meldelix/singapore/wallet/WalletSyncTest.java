/*
 * Tests of the wallet sync. A sync copies the server's wallet into the local Program table, and
 * the wallet pages show what was saved. Syncs start either from the wallet tab or from
 * AutoSyncActivity, which then opens the tab host. The tests check the saved serials, the voucher
 * stripe, the empty case and a program that was removed on the server. Each test sets up the store
 * before the sync runs, except the removal test, which changes the store between two syncs.
 */
package com.meldelix.singapore.wallet;

import android.app.ProgressDialog;
import android.content.Intent;

import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.wallettab.WalletCardFragment;
import com.meldelix.singapore.wallettab.WalletVoucherFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WalletSyncTest extends WalletScreens {

    @Test
    public void walletTabStoresTheServersProgramsAndShowsThem() {
        Store.Consumer ann = signIn();
        Store.WalletEntry card = store.addToWallet(ann, program("Kopi Corner Rewards"));
        Store.WalletEntry voucher = store.addToWallet(ann, program("Free Kopi"));
        // The gift stripe set on the server entry must come through as the stored voucher stripe.
        voucher.giftStripe = true;
        slow("CMAWalletSyncNewLayoutVersion1");
        ConsumerTabActivity tabs = openWallet();

        // openWallet waits for the sync, so both programs are already saved by the time this runs.
        assertEquals(2, Program.count(Program.class));
        // A card's serial is stored as its member ID, while a voucher's serial is stored as its
        // serial number.
        assertEquals(String.valueOf(card.serial), stored("Kopi Corner Rewards").getMemberID());
        assertEquals(String.valueOf(voucher.serial), stored("Free Kopi").getSerialNumber());
        assertTrue(stored("Free Kopi").getVoucherStripe());
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName).equals(Collections.singletonList("Kopi Corner Rewards")));
    }

    @Test
    public void syncScreenStoresTheWalletAndOpensTheTabs() {
        Store.Consumer ann = signIn();
        Store.WalletEntry cash = store.addToWallet(ann, program("Fresh Mart Cash Card"));
        slow("CMAWalletSyncNewLayoutVersion1");
        AutoSyncActivity sync = launch(AutoSyncActivity.class, new Intent(RuntimeEnvironment.getApplication(), AutoSyncActivity.class));

        // When the sync is done, the sync screen starts the tab host.
        assertEquals(ConsumerTabActivity.class.getName(), waitForStarted(sync).getComponent().getClassName());
        assertEquals(String.valueOf(cash.serial), stored("Fresh Mart Cash Card").getMemberID());
    }

    @Test
    public void emptyWalletShowsNoCardsAndNoVouchers() {
        signIn();
        AutoSyncActivity sync = launch(AutoSyncActivity.class, new Intent(RuntimeEnvironment.getApplication(), AutoSyncActivity.class));
        assertEquals(ConsumerTabActivity.class.getName(), waitForStarted(sync).getComponent().getClassName());
        ConsumerTabActivity tabs = openWallet();

        // With nothing on the server, nothing is saved and no progress dialog stays open. Each
        // page shows exactly one no-items message.
        assertEquals(0, Program.count(Program.class));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        await(() -> shown(tabs, WalletCardFragment.class, R.id.tv_no_message).size() == 1
                && shown(tabs, WalletVoucherFragment.class, R.id.tv_no_message).size() == 1);
    }

    @Test
    public void programRemovedOnTheServerLeavesTheWalletAtTheNextSync() {
        Store.Consumer ann = signIn();
        store.addToWallet(ann, program("Kopi Corner Rewards"));
        Store.WalletEntry spa = store.addToWallet(ann, program("Glow Spa Visits"));
        ConsumerTabActivity tabs = openWallet();
        // The entry is removed on the server, and the flag is reset so that coming back to the
        // wallet tab syncs again.
        store.wallet.remove(spa);
        CommonUtil.WALLET_SYNC_FLAG = "0";
        click(tabs, R.id.layoutTabButtonBrowse);
        click(tabs, R.id.layoutTabButtonWallet);
        await(() -> CommonUtil.WALLET_SYNC_FLAG.equals("1"));

        // The next sync deletes the removed program from the local table and keeps the other one.
        assertNull(stored("Glow Spa Visits"));
        assertEquals(1, Program.count(Program.class));
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName).equals(Collections.singletonList("Kopi Corner Rewards")));
    }
}

/*
 * Tests deleting a program from the wallet and sharing it from the details screen. delete() clicks
 * delete, confirms, waits for the details screen to finish and then hands its result code back to
 * the tab host, which refreshes its card list from that. One test removes the entry from the store
 * before deleting, so the server refuses the purge, and the local copy and the list both keep the
 * program. The share test follows the SMS intent, the email chooser with its PNG attachment
 * written to the cache, and finally taps the Facebook option.
 */
package com.meldelix.singapore.wallet;

import android.content.Intent;
import android.net.Uri;

import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.wallettab.WalletCardFragment;
import com.meldelix.singapore.wallettab.WalletContentDetailsActivity;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WalletDeleteShareTest extends WalletScreens {

    /** Confirms the delete action of the details screen and hands its result back to the tab host. */
    private void delete(ConsumerTabActivity tabs, WalletContentDetailsActivity details) {
        click(details, R.id.layoutTabButtonDelete);
        // button1 is the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(details::isFinishing);
        // The tab host decides whether to reload its list from the result code the details screen
        // set.
        shadowOf(tabs).receiveResult(new Intent(tabs, WalletContentDetailsActivity.class), shadowOf(details).getResultCode(), null);
    }

    @Test
    public void deleteTakesTheProgramOutOfTheWallet() {
        Store.Consumer ann = signIn();
        store.addToWallet(ann, program("Kopi Corner Rewards"));
        store.addToWallet(ann, program("Glow Spa Visits"));
        ConsumerTabActivity tabs = openWallet();
        delete(tabs, openDetails(tabs, WalletCardFragment.class, "Kopi Corner Rewards"));

        assertEquals(1, store.walletOf(ann).size());
        assertNull(stored("Kopi Corner Rewards"));
        // Only the program that was not deleted is left in the card list.
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName).equals(Collections.singletonList("Glow Spa Visits")));
    }

    @Test
    public void purgeRefusedByTheServerKeepsTheProgram() {
        Store.Consumer ann = signIn();
        Store.WalletEntry kopi = store.addToWallet(ann, program("Kopi Corner Rewards"));
        ConsumerTabActivity tabs = openWallet();
        WalletContentDetailsActivity details = openDetails(tabs, WalletCardFragment.class, "Kopi Corner Rewards");
        // With the entry gone from the store, the server refuses the purge, so the locally stored
        // program and the list must survive.
        store.wallet.remove(kopi);
        delete(tabs, details);

        assertNotNull(stored("Kopi Corner Rewards"));
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName).equals(Collections.singletonList("Kopi Corner Rewards")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareBySmsAndEmailStartsTheirIntentsWithTheProgramsText() throws Exception {
        // The Facebook SDK's provider is set up as it would be at app start, before a screen
        // offering a Facebook share opens.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.meldelix.singapore.FacebookInitProvider");
        store.addToWallet(signIn(), program("Kopi Corner Rewards"));
        WalletContentDetailsActivity details = openDetails(openWallet(), WalletCardFragment.class, "Kopi Corner Rewards");
        String text = details.getString(R.string.share_content);

        click(details, R.id.layoutTabButtonShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareMessages).performClick();
        Intent sms = waitForStarted(details);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(text, sms.getStringExtra("sms_body"));

        click(details, R.id.layoutTabButtonShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareEmail).performClick();
        // Email goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent mail = waitForStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(details.getString(R.string.hey_there) + "\n\n" + text, mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is served through the app's file provider, not as a raw file URI.
        assertEquals("com.meldelix.singapore.fileprovider", image.getAuthority());
        assertEquals("image/png", mail.getType());
        // The shared image is written to images/image.png in the cache dir, and its first four
        // bytes must be the PNG signature.
        byte[] png = Files.readAllBytes(new File(details.getCacheDir(), "images/image.png").toPath());
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));

        click(details, R.id.layoutTabButtonShare);
        // The SDK shares a photo only through the Facebook app, which is not installed here.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareFacebook).performClick();
    }
}

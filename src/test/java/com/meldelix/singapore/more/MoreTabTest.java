/*
 * Tests the More tab's buttons for a signed-in consumer. Page buttons open BrowserActivity, and
 * load() fetches the loaded URL over HTTP so the backend's page can be checked. The history log is
 * posted rather than loaded, so the PostingWebView shadow captures its URL and body for load() to
 * send on. Other buttons start a feedback mail chooser, a share-or-SMS choice, the expiry reminder
 * screen and the mobile number check screen.
 */
package com.meldelix.singapore.more;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.SessionTest;
import com.meldelix.singapore.account.ExpiryRemainderActivity;
import com.meldelix.singapore.account.VerifyMobileNoActivity;
import com.meldelix.singapore.maintools.BrowserActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTabTest extends SessionTest {

    /** The WebView's POST, which Robolectric's WebView drops: kept so the test can send it on as the page loader would. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the values stay until the next postUrl call, including one made in an earlier
         * test.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostingWebView.url = url;
            PostingWebView.data = data;
        }
    }

    private static String load(String url, byte[] post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Given a body, the connection writes it and so sends a POST, as HttpURLConnection does
        // once output is enabled; with null it stays a GET.
        if (post != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(post);
        }
        // The whole response is read as UTF-8; an error status makes getInputStream throw an
        // IOException, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private ConsumerTabActivity openMore() {
        ConsumerTabActivity tabs = openTabs();
        click(tabs, R.id.layoutTabButtonMore);
        return tabs;
    }

    private BrowserActivity open(ConsumerTabActivity tabs, int button) {
        click(tabs, button);
        // The click starts BrowserActivity, which is launched from that intent so its WebView
        // loads the page.
        return launch(BrowserActivity.class, waitForStarted(tabs));
    }

    @Test
    public void pagesOpenInTheBrowserAndReferAndEarnInvites() throws Exception {
        ConsumerTabActivity tabs = openMore();
        // The two arrays line up: the page opened by button i must contain heading i as an h1.
        int[] buttons = {R.id.buttonAboutUs, R.id.buttonReferEarn, R.id.buttonPrivacy, R.id.buttonTermsCondition, R.id.buttonUserGuide};
        String[] headings = {"About us", "Refer and earn", "Privacy policy", "Terms and conditions", "User guide"};
        BrowserActivity refer = null;
        for (int i = 0; i < buttons.length; i++) {
            BrowserActivity browser = open(tabs, buttons[i]);
            String page = load(shadowOf((WebView) browser.findViewById(R.id.webViewforurl)).getLastLoadedUrl(), null);
            assertTrue(page, page.contains("<h1>" + headings[i] + "</h1>"));
            // The refer-and-earn browser at index 1 is kept for the invite check below.
            refer = i == 1 ? browser : refer;
        }

        // A chat app is registered as a handler for plain-text ACTION_SEND, so sharing the invite
        // has a target.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(tabs.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter sharing = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sharing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(tabs.getPackageManager()).addIntentFilterForActivity(chat, sharing);
        click(refer, R.id.invite_no_btn);
        // The invite is wrapped in a chooser, so the share intent is read from its EXTRA_INTENT.
        Intent invite = waitForStarted(refer).getParcelableExtra(Intent.EXTRA_INTENT);
        // The referral text carries the stored phone in its "code,number" form.
        assertEquals("Join Loyalty Wallet and use my mobile number 65,91234567 as referral.", invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void historyPostsTheConsumersFieldsAndShowsHerHistory() throws IOException {
        // One wallet entry gives the history page something to list.
        store.addToWallet(ann, store.programs.get(0));
        BrowserActivity browser = open(openMore(), R.id.buttonHistoryLog);

        assertEquals("https://rewards.example/consumer/CMAHistoryLogCmd", PostingWebView.url);
        String post = new String(PostingWebView.data, StandardCharsets.UTF_8);
        // Only the start of the body is compared: consumer id, country index 191, action type 1
        // and then the device id, in that order.
        assertTrue(post, post.startsWith("consumer_id=" + ann.id + "&country_index=191&action_type=1&device_token_id=" + phone.id));
        // The captured POST is sent on to the backend to get the page the WebView would have
        // shown.
        String page = load(PostingWebView.url, PostingWebView.data);
        assertTrue(page, page.contains("History of Ann Lee") && page.contains("added " + store.programs.get(0).title));
        assertEquals("History", ((TextView) browser.findViewById(R.id.headerTxt)).getText().toString());
    }

    @Test
    public void actionsStartMailSmsReminderAndGiftScreens() {
        ConsumerTabActivity tabs = openMore();
        click(tabs, R.id.buttonFeedback);
        // Feedback opens a chooser; the mail inside is a mailto: intent with the support address
        // and the device model in the body.
        Intent mail = waitForStarted(tabs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@poket.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: " + Build.MODEL));

        // Choice 0 gives a chooser around a share intent whose text is a CharSequence; choice 1
        // gives an SMS intent with the text in sms_body; both must carry the same message.
        for (int choice = 0; choice < 2; choice++) {
            click(tabs, R.id.buttonTellFriends);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((AlertDialog) dialog).getListView().performItemClick(null, choice, choice);
            Intent share = waitForStarted(tabs);
            String text = choice == 0 ? share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                    : share.getStringExtra("sms_body");
            assertEquals("Join me on Loyalty Wallet, the loyalty wallet for all your cards and vouchers.", text);
        }

        click(tabs, R.id.buttonExpiryReminder);
        ExpiryRemainderActivity reminder = launch(ExpiryRemainderActivity.class, waitForStarted(tabs));
        assertEquals("Expiry Reminder", ((TextView) reminder.findViewById(R.id.headerTxt)).getText().toString());

        click(tabs, R.id.buttonSendReceiveGift);
        VerifyMobileNoActivity verify = launch(VerifyMobileNoActivity.class, waitForStarted(tabs));
        // The number check screen is filled with the local number, without the "65," prefix the
        // consumer's phone is stored with.
        assertEquals("91234567", ((TextView) verify.findViewById(R.id.txtPhoneByMobile)).getText().toString());
    }
}

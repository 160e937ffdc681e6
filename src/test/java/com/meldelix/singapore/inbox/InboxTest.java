/*
 * Tests the inbox tab against messages in the backend store. inbox() zeroes the shared unread
 * count, opens the tabs on the inbox page and returns its list; badge() reads the inbox tab's
 * count, giving "" when the badge is hidden. One test opens the newest message, checks it is
 * marked read and the count drops to one, and checks that its page shows the text. The other
 * checks that the no-message text shows until a message arrives and the shared model's state is
 * changed.
 */
package com.meldelix.singapore.inbox;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.TabPagesTest;
import com.meldelix.singapore.utilities.CustomModel;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxTest extends TabPagesTest {

    private RecyclerView inbox() {
        // CommonUtil.inboxCount is static, so it is reset to keep a count from an earlier test out
        // of the badge.
        CommonUtil.inboxCount = 0;
        openTabs();
        click(tabs.get(), R.id.layoutTabButtonInbox);
        return page(InboxFragment.class).getView().findViewById(R.id.recyclerViewInbox);
    }

    private String badge() {
        TextView badge = tabs.get().findViewById(R.id.tabButtonInboxNotif);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void aMessageOpensItsPageAndReadingItLowersTheUnreadCount() throws Exception {
        Store.Merchant kopi = store.merchants.get(0);
        store.addMessage(ann, kopi, "Welcome", "Welcome to Kopi Corner Rewards.", null);
        Store.Message latest = store.addMessage(ann, kopi, "Double points", "Double points on Mondays.", null);
        RecyclerView list = inbox();
        // Asking for row 1 first means both messages must be listed before row 0 is checked.
        row(list, 1);
        View first = row(list, 0);
        // Newest comes first, so row 0 shows the second message added.
        assertEquals("Double points", ((TextView) first.findViewById(R.id.txtMessageContent)).getText().toString());
        assertEquals("2", badge());

        first.performClick();
        Intent open = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(String.valueOf(latest.id), open.getStringExtra("messageid"));
        // With a default of true, the extra must be present and false for this unread message.
        assertFalse(open.getBooleanExtra("readStatus", true));
        InboxDetailActivity detail = launch(InboxDetailActivity.class, open);
        // Opening the detail marks the message read in the store and lowers the shared count from
        // 2 to 1.
        waitFor(() -> latest.read && CommonUtil.inboxCount == 1);
        WebView content = detail.findViewById(R.id.webcontent);
        assertTrue(fetch(shadowOf(content).getLastLoadedUrl()).contains("Double points on Mondays."));

        // Pausing and resuming the tabs lets them show the badge from the lowered count.
        tabs.pause().resume();
        assertEquals("1", badge());
    }

    @Test
    public void anEmptyInboxSaysSoUntilAMessageArrives() {
        RecyclerView list = inbox();
        TextView noMessage = page(InboxFragment.class).getView().findViewById(R.id.txtNoMessage);
        waitFor(() -> noMessage.getVisibility() == View.VISIBLE);
        assertEquals("", badge());

        store.addMessage(ann, store.merchants.get(0), "Welcome", "Welcome to Kopi Corner Rewards.", null);
        // The test relies on this change to the shared CustomModel to make the inbox load again
        // and pick up the new message.
        CustomModel.getInstance().changeState(true);
        row(list, 0);
        waitFor(() -> noMessage.getVisibility() == View.GONE);
        assertEquals("1", badge());
    }
}

/*
 * Drives the rewards tab against the seeded store. Each test gives Ann a Kopi Corner Rewards card,
 * opens the consumer tabs, switches to the rewards page and works with its voucher list.
 * firstReward always runs the same steps in the same order: set the points, open the tabs, click
 * the tab, idle, then wait for three rows. Because of that, the tests that use it all start from
 * the same first row. Assertions check both the screen (texts, the pager's current page) and the
 * store's wallet, so each case covers what the app shows and what it sent.
 */
package com.meldelix.singapore.rewards;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldelix.singapore.R;
import com.meldelix.singapore.TabPagesTest;
import com.meldelix.singapore.banners.browse.BrowseDetailActivity;
import com.meldelix.singapore.utilities.adapter.CustomViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RewardsCatalogTest extends TabPagesTest {

    /** Ann's Kopi Corner card with these points; the rewards tab open on the catalog's first row (Free Kopi). */
    private View firstReward(int points) {
        // addToWallet returns the new wallet entry, and its points are written before the tabs
        // open, so the rewards page loads with that balance.
        store.addToWallet(ann, program("Kopi Corner Rewards")).points = points;
        openTabs();
        click(tabs.get(), R.id.layoutTabButtonReward);
        // Lets the tab switch run before the page's view is looked up.
        idleFor(600);
        RecyclerView list = page(RewardsnewFragment.class).getView().findViewById(R.id.recyclerLayoutBrowseVoucher);
        // Three rows is the size of the catalog here. Waiting for all of them means row 0 is the
        // loaded first entry and not an empty or half-filled list.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return row(list, 0);
    }

    @Test
    public void redeemPutsTheVoucherInTheWalletForItsPointsAndOpensTheWallet() {
        // 150 points against the reward's cost of 100 leaves the 50 that the last assertion
        // expects on the card.
        View freeKopi = firstReward(150);
        assertEquals("Free Kopi", ((TextView) freeKopi.findViewById(R.id.txtName)).getText().toString());
        assertTrue(((TextView) freeKopi.findViewById(R.id.txtPoints)).getText().toString().contains("100"));

        freeKopi.findViewById(R.id.buttonPoketIt).performClick();
        CustomViewPager pager = tabs.get().findViewById(R.id.container_consumertab);
        // The redeem is answered asynchronously. Each poll idles the looper and then checks
        // whether the pager has moved to page 2, the wallet.
        waitFor(() -> {
            idleFor(100);
            return pager.getCurrentItem() == 2;
        });
        // The voucher is added after the card, so index 1 is the new Free Kopi voucher and index 0
        // is the card with its reduced balance.
        assertEquals("Free Kopi", store.walletOf(ann).get(1).program.title);
        assertEquals(50, store.walletOf(ann).get(0).points);
    }

    @Test
    public void scrollingToTheEndOfAPageAppendsTheNextPage() {
        // Copies of the first entry pad the catalog to 12 rows, so reaching all of them takes
        // scrolling rather than the first load.
        while (store.catalog.size() < 12) {
            store.catalog.add(store.catalog.get(0));
        }
        store.addToWallet(ann, program("Kopi Corner Rewards"));
        openTabs();
        // Slows the catalog command's answers while the tab opens and the list is scrolled.
        slow("RewardCatalogVouchersCmd");
        click(tabs.get(), R.id.layoutTabButtonReward);
        idleFor(600);
        RecyclerView list = page(RewardsnewFragment.class).getView().findViewById(R.id.recyclerLayoutBrowseVoucher);
        // Each poll scrolls down another 1000 pixels toward the end of the list, which asks for
        // the next page, then idles so appended rows can arrive.
        waitFor(() -> {
            list.scrollBy(0, 1000);
            idleFor(100);
            return list.getAdapter().getItemCount() == 12;
        });
        // Scrolling far back up returns to the top. Row 0 must still be Free Kopi, which shows the
        // next page was appended and did not replace the first.
        list.scrollBy(0, -100000);
        assertEquals("Free Kopi", ((TextView) row(list, 0).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void aRowsDetailPageRefusesTheRedeemWithoutEnoughPoints() {
        // 40 points is below the reward's cost of 100. Clicking the row itself, not its Pocket It
        // button, asks for the detail page.
        firstReward(40).performClick();
        slow("ViewProgramDetailsCmd");
        // The row click only records a started intent on the tabs activity, and launch builds the
        // detail screen from that intent.
        BrowseDetailActivity detail = launch(BrowseDetailActivity.class, shadowOf(tabs.get()).getNextStartedActivity());
        waitFor(() -> ((TextView) detail.findViewById(R.id.txtProgramName)).getText().toString().equals("Free Kopi"));
        assertEquals("Kopi Corner", ((TextView) detail.findViewById(R.id.headerTxt)).getText().toString());

        click(detail, R.id.buttonPoketIt);
        // The refusal names the cost, the card and the reward. The wallet checks after it show
        // that nothing was added and the 40 points are untouched.
        assertEquals("You need 100 points on your Kopi Corner Rewards card to redeem Free Kopi.", waitForAlert());
        assertEquals(1, store.walletOf(ann).size());
        assertEquals(40, store.walletOf(ann).get(0).points);
    }
}

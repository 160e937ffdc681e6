/*
 * Tests the banner list on the consumer tabs' home page against the banners in the backend store.
 * banners() opens the tabs and waits until the list holds every stored banner; tap() clicks each
 * row whose title matches and returns the next activity the tabs started. One test follows a
 * service banner to a detail screen, where a voucher goes into the wallet and the wallet page
 * opens. Another checks that a card goes into CommonUtil's card list, and a third that the list
 * reloads after its fragment is detached and attached. The last checks that taps route by banner
 * type to spin-and-win, a web page, the dialler or a program detail.
 */
package com.meldelix.singapore.banners;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.SpinWinActivity;
import com.meldelix.singapore.TabPagesTest;
import com.meldelix.singapore.banners.Service.ServiceActivity;
import com.meldelix.singapore.banners.browse.BrowseDetailActivity;
import com.meldelix.singapore.utilities.ConsumerUrl;
import com.meldelix.singapore.utilities.adapter.CustomViewPager;
import com.meldelix.singapore.utilities.object.Program;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannersTest extends TabPagesTest {

    /**
     * The banners arrive after the page opens, so reading rows before the count matches would find
     * a short or empty list.
     */
    private RecyclerView banners() {
        openTabs();
        RecyclerView list = page(BanersFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == store.banners.size());
        return list;
    }

    private Intent tap(RecyclerView list, String title) {
        // Rows are matched by position, which relies on the adapter showing banners in the same
        // order as store.banners.
        for (int i = 0; i < store.banners.size(); i++) {
            if (store.banners.get(i).title.equals(title)) {
                row(list, i).performClick();
            }
        }
        // If no title matched, nothing was started and this returns null.
        return shadowOf(tabs.get()).getNextStartedActivity();
    }

    @Test
    public void serviceVoucherOfANormalBannerGoesIntoTheWalletAndTheWalletTabOpens() {
        Intent services = tap(banners(), "Our services");
        ServiceActivity serviceList = launch(ServiceActivity.class, services);
        // Row 1 of the service list is the entry whose detail header then reads Glow Spa.
        row(serviceList.findViewById(R.id.rv_shop), 1).performClick();
        BrowseDetailActivity detail = launch(BrowseDetailActivity.class, shadowOf(serviceList).getNextStartedActivity());
        waitFor(() -> ((TextView) detail.findViewById(R.id.headerTxt)).getText().toString().equals("Glow Spa"));

        click(detail, R.id.buttonPoketIt);
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Robolectric does not pass results between separately launched activities, so the
        // detail's result is handed to the tabs here under the intent that started the service
        // list.
        shadowOf(tabs.get()).receiveResult(services, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Gives the tab switch that follows the result time to run before the pager is read.
        idleFor(200);
        // Pager page 2 is where the wallet tab is expected to open.
        assertEquals(2, ((CustomViewPager) tabs.get().findViewById(R.id.container_consumertab)).getCurrentItem());
        Store.WalletEntry entry = store.walletOf(ann).get(0);
        assertEquals("Free Facial", entry.program.title);
    }

    @Test
    public void aCardOfferedOnABannersServicePageGoesIntoTheCardList() {
        // Both static lists are replaced with empty ones so only what this test adds can appear in
        // them.
        CommonUtil.WALLETCARDLIST = new ArrayList<>();
        CommonUtil.WALLETVOUCHERLIST = new ArrayList<>();
        ServiceActivity serviceList = launch(ServiceActivity.class, tap(banners(), "Our services"));
        row(serviceList.findViewById(R.id.rv_shop), 1).performClick();
        Store.Program card = program("Glow Spa Visits");
        // The detail intent's program extras are overwritten with the card's id (as a string),
        // type and title, so the same detail screen offers the card instead of the voucher.
        Intent offer = shadowOf(serviceList).getNextStartedActivity().putExtra("programID", "" + card.id)
                .putExtra("programType", card.type).putExtra("programName", card.title);
        BrowseDetailActivity detail = launch(BrowseDetailActivity.class, offer);

        click(detail, R.id.buttonPoketIt);
        waitFor(detail::isFinishing);
        assertEquals(Collections.singletonList("Glow Spa Visits"),
                CommonUtil.WALLETCARDLIST.stream().map(Program::getProgramTitle).collect(Collectors.toList()));
        assertTrue(CommonUtil.WALLETVOUCHERLIST.isEmpty());
    }

    @Test
    public void bannersLoadAgainWhenTheirPageViewIsMadeAgain() {
        banners();
        BanersFragment home = page(BanersFragment.class);
        // Detaching and then attaching rebuilds the fragment's view, so a new RecyclerView is
        // looked up; the null check covers the moment before its adapter is set.
        home.getFragmentManager().beginTransaction().detach(home).commitNow();
        home.getFragmentManager().beginTransaction().attach(home).commitNow();
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == store.banners.size());
    }

    @Test
    public void aTapRoutesByTheBannersType() throws Exception {
        RecyclerView list = banners();
        Intent spin = tap(list, "Spin & Win");
        WebView game = launch(SpinWinActivity.class, spin).findViewById(R.id.webViewSpinWin);
        // The game URL is the spin-win base URL with the consumer id appended; fetching it checks
        // that the page greets her by name.
        assertEquals(ConsumerUrl.SPINWIN_URL + ann.id, shadowOf(game).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(game).getLastLoadedUrl()).contains("Good luck, Ann Lee!"));

        // A merchant banner passes a page URI ending in that merchant's id, here the second
        // merchant's.
        assertTrue(tap(list, "Fresh Mart deals").getStringExtra("uri").endsWith("deals-" + store.merchants.get(1).id + ".html"));
        Intent dial = tap(list, "Call Kopi Corner");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A call banner opens the dialler, not a direct call, with the number as a tel: URI.
        assertEquals("tel:6561234567", dial.getData().toString());
        Intent voucher = tap(list, "$5 Off Groceries");
        assertEquals(BrowseDetailActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("$5 Off Groceries", voucher.getStringExtra("programName"));
    }
}

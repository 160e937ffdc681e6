/*
 * Tests of the wallet list pages. Programs put in the store show up as rows, cards on one page and
 * vouchers on the other. The sort screen, which is opened from the wallet's sort button, then
 * reorders both pages. Each sort is chosen in WalletFilterActivity, and the tests then check the
 * new row order, the sort label and the saved preference.
 */
package com.meldelix.singapore.wallet;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.wallettab.WalletCardFragment;
import com.meldelix.singapore.wallettab.WalletFilterActivity;
import com.meldelix.singapore.wallettab.WalletVoucherFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;

public class WalletListTest extends WalletScreens {

    @Test
    public void cardAndVoucherPagesShowTheStoredProgramsWithTheirTitles() {
        Store.Consumer ann = signIn();
        store.addToWallet(ann, program("Kopi Corner Rewards"));
        store.addToWallet(ann, program("Free Kopi"));
        store.addToWallet(ann, program("Glow Spa Visits"));
        ConsumerTabActivity tabs = openWallet();

        // signIn saves the sort as "Newest", so the most recently added card, Glow Spa Visits,
        // comes before Kopi Corner Rewards.
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName).equals(Arrays.asList("Glow Spa Visits", "Kopi Corner Rewards")));
        await(() -> shown(tabs, WalletVoucherFragment.class, R.id.txtProgramName).equals(Collections.singletonList("Free Kopi")));
    }

    /**
     * Taps sort, checks that the started intent marks where it came from, launches the filter with
     * that intent, then picks the choice and applies it. After that it pauses and resumes the tab
     * host so the wallet page runs its resume with the new choice.
     */
    private void sortBy(ConsumerTabActivity tabs, int choice) {
        click(tabs, R.id.buttonSort);
        Intent sort = waitForStarted(tabs);
        assertEquals("WalletFragmentSort", sort.getStringExtra("filtercomefrom"));
        WalletFilterActivity filter = launch(WalletFilterActivity.class, sort);
        click(filter, choice);
        click(filter, R.id.buttonApply);
        tabsController.pause().resume();
    }

    @Test
    public void sortByBrandOrExpiryReordersTheCardsAndVouchers() {
        Store.Consumer ann = signIn();
        String[][] programs = {{"Kopi Corner Rewards", "none"}, {"Fresh Mart Cash Card", "5"}, {"Glow Spa Visits", "20"},
                {"Free Kopi", "40"}, {"Free Facial", "10"}};
        for (String[] titleAndDays : programs) {
            Store.Program program = program(titleAndDays[0]);
            // The expiry is either the text "none" or a date the given number of days ahead.
            program.expiry = titleAndDays[1].equals("none") ? "none" : inDays(Integer.parseInt(titleAndDays[1]));
            store.addToWallet(ann, program);
        }
        ConsumerTabActivity tabs = openWallet();
        // Under "Newest" the cards come in the reverse order they were added.
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName)
                .equals(Arrays.asList("Glow Spa Visits", "Fresh Mart Cash Card", "Kopi Corner Rewards")));

        // Brand Z–A sorts titles in descending order: Kopi, Glow, Fresh.
        sortBy(tabs, R.id.radioSortByBrandZA);
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName)
                .equals(Arrays.asList("Kopi Corner Rewards", "Glow Spa Visits", "Fresh Mart Cash Card")));
        assertEquals(tabs.getString(R.string.filter_sortbybrandza), ((TextView) tabs.findViewById(R.id.txtSort)).getText().toString());
        // The chosen sort must be saved both in CommonUtil's static field and in the preferences.
        assertEquals(CommonUtil.SelectedWallet_SortBy, tabs.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString("SelectedWallet_SortBy", ""));

        sortBy(tabs, R.id.radioSortByExpiring);
        // Expiring puts the soonest first: Fresh (5 days), then Glow (20), then Kopi, which has no
        // expiry and goes last. The vouchers follow the same rule, so Free Facial (10) comes
        // before Free Kopi (40).
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName)
                .equals(Arrays.asList("Fresh Mart Cash Card", "Glow Spa Visits", "Kopi Corner Rewards")));
        await(() -> shown(tabs, WalletVoucherFragment.class, R.id.txtProgramName).equals(Arrays.asList("Free Facial", "Free Kopi")));
    }
}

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
        store.addToWallet(ann, program(store, "Kopi Corner Rewards"));
        store.addToWallet(ann, program(store, "Free Kopi"));
        store.addToWallet(ann, program(store, "Glow Spa Visits"));
        ConsumerTabActivity tabs = openWallet();

        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName).equals(Arrays.asList("Glow Spa Visits", "Kopi Corner Rewards")));
        await(() -> shown(tabs, WalletVoucherFragment.class, R.id.txtProgramName).equals(Collections.singletonList("Free Kopi")));
    }

    @Test
    public void sortByBrandReordersTheCards() {
        Store.Consumer ann = signIn();
        store.addToWallet(ann, program(store, "Kopi Corner Rewards"));
        store.addToWallet(ann, program(store, "Fresh Mart Cash Card"));
        store.addToWallet(ann, program(store, "Glow Spa Visits"));
        ConsumerTabActivity tabs = openWallet();
        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName)
                .equals(Arrays.asList("Glow Spa Visits", "Fresh Mart Cash Card", "Kopi Corner Rewards")));

        click(tabs, R.id.buttonSort);
        Intent sort = waitForStarted(tabs);
        assertEquals("WalletFragmentSort", sort.getStringExtra("filtercomefrom"));
        WalletFilterActivity filter = launch(WalletFilterActivity.class, sort);
        click(filter, R.id.radioSortByBrandZA);
        click(filter, R.id.buttonApply);
        tabsController.pause().resume();

        await(() -> shown(tabs, WalletCardFragment.class, R.id.txtProgramName)
                .equals(Arrays.asList("Kopi Corner Rewards", "Glow Spa Visits", "Fresh Mart Cash Card")));
        assertEquals(tabs.getString(R.string.filter_sortbybrandza), ((TextView) tabs.findViewById(R.id.txtSort)).getText().toString());
        assertEquals(CommonUtil.SelectedWallet_SortBy, tabs.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString("SelectedWallet_SortBy", ""));
    }
}

package com.meldelix.singapore.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.singapore.AppTest;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.wallettab.WalletContentDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the wallet tests: a signed-in consumer, the wallet page of the tab host, the shown rows.
 * A tall screen lets the lists lay out all their rows.
 */
@Config(qualifiers = "h1600dp")
abstract class WalletScreens extends AppTest {

    /** Signs a new consumer in the way SignInActivity.cacheConsumer saves the session. */
    Store.Consumer signIn() {
        Store.Consumer ann = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "F", "01-02-1990", "65,91234567");
        CommonUtil.CONSUMER_ID = ann.id;
        CommonUtil.CONSUMER_Name = ann.name;
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("LoginStatus", true).putInt("CONSUMER_ID", ann.id).putString("CONSUMER_Name", ann.name)
                .putString("CONSUMER_Email", ann.email).putString("CONSUMER_MobileNo", ann.phone)
                .putString("SelectedWallet_SortBy", "Newest").commit();
        return ann;
    }

    ActivityController<ConsumerTabActivity> tabsController;

    /** Starts the tab host as MainActivity does, goes to the wallet page and waits for its sync. */
    ConsumerTabActivity openWallet() {
        CommonUtil.WALLET_SYNC_FLAG = "0";
        CommonUtil.SelectedWallet_SortBy = "Newest";
        CommonUtil.VOUCHERTYPE2_VALUE = "";
        CommonUtil.CLOSEWALLETDETAILS = false;
        CommonUtil.WALLETLIST = new ArrayList<>();
        CommonUtil.WALLETCARDLIST = new ArrayList<>();
        CommonUtil.WALLETVOUCHERLIST = new ArrayList<>();
        tabsController = Robolectric.buildActivity(ConsumerTabActivity.class,
                ConsumerTabActivity.startNew(RuntimeEnvironment.getApplication())).setup();
        ConsumerTabActivity tabs = tabsController.get();
        click(tabs, R.id.layoutTabButtonWallet);
        // The sync's progress dialog closes once the server's new programs are stored.
        await(() -> CommonUtil.WALLET_SYNC_FLAG.equals("1")
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return tabs;
    }

    /** Taps the row of that title on the page and opens the details screen it starts. */
    WalletContentDetailsActivity openDetails(ConsumerTabActivity tabs, Class<? extends Fragment> page, String title) {
        await(() -> row(tabs, page, title) != null);
        row(tabs, page, title).performClick();
        return launch(WalletContentDetailsActivity.class, waitForStarted(tabs));
    }

    static View row(FragmentActivity activity, Class<? extends Fragment> page, String title) {
        RecyclerView list = page(activity, page).getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtProgramName)).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Like waitFor, but lets the main looper's clock run, so that delayed posts and layout happen. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
                onMainThread(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the views with this id that the page (a fragment of that class) shows. */
    static List<String> shown(FragmentActivity activity, Class<? extends Fragment> page, int id) {
        return shown(page(activity, page).getView(), id);
    }

    static List<String> shown(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}

package com.meldelix.singapore;

import android.content.Context;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the push, reminder, More and Home tab tests: Ann is signed in on this phone (a device of
 * the stand-in) with the session SignInActivity.cacheConsumer saves, and her tabs open as
 * MainActivity opens them.
 */
public abstract class SessionTest extends AppTest {

    protected Store.Consumer ann;
    protected Store.Device phone;
    protected ActivityController<ConsumerTabActivity> tabs;

    @Before
    public void signIn() {
        ann = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "F", "01-02-1990", "65,91234567");
        phone = new Store.Device();
        phone.id = store.nextId();
        phone.consumer = ann;
        phone.token = phone.imei = phone.model = "";
        phone.signedIn = true;
        store.devices.add(phone);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("LoginStatus", true)
                .putInt("CONSUMER_ID", ann.id).putString("CONSUMER_Email", ann.email).putString("CONSUMER_Name", ann.name)
                .putString("CONSUMER_Gender", ann.gender).putString("CONSUMER_MobileNo", ann.phone)
                .putString("CONSUMER_ProfPicURL", "none").putInt("DEVICE_TOKEN_ID", phone.id).putInt("COUNTRY_INDEX", 191)
                .putString("SelectedWallet_SortBy", "Newest").commit();
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString(CommonUtil.IS_USER_LANGUAGE_KEY, "True").commit();
        CommonUtil.WALLETLIST = new ArrayList<>();
        CommonUtil.WALLET_SYNC_FLAG = "0";
    }

    /** Opens the tabs; their permission request is left unanswered. */
    protected ConsumerTabActivity openTabs() {
        tabs = Robolectric.buildActivity(ConsumerTabActivity.class, ConsumerTabActivity.startNew(RuntimeEnvironment.getApplication())).setup();
        shadowOf(tabs.get()).clearNextStartedActivities();
        return tabs.get();
    }

    /** Ann leaves the app and comes back to it: the tabs poll the push queue again. */
    protected void comeBack() {
        tabs.userLeaving().pause().stop().restart().start().resume();
    }
}

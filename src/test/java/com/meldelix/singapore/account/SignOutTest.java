/*
 * Checks that signing out from the More tab asks for confirmation, shows the signed-out alert and
 * then starts the main screen. It also checks that the session is cleared in three places: the
 * device record in the backend store, the shared consumer id and the LoginStatus preference.
 */
package com.meldelix.singapore.account;

import android.content.Context;
import android.content.Intent;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class SignOutTest extends AccountTest {

    @Test
    public void signOutClearsTheSessionAndShowsTheSignedOutScreen() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        // The device is taken before signing out so the same record can be checked afterwards; the
        // test expects the sign-in above to have registered it at index 0.
        Store.Device phone = store.devices.get(0);
        click(tabs, R.id.buttonSignOut);
        // This OK answers the sign-out confirmation; the later one dismisses the signed-out alert,
        // after which the main screen is started.
        pressOk();

        assertEquals(tabs.getString(R.string.signed_out), waitForAlert());
        pressOk();
        Intent next = waitForStarted(tabs);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(phone.signedIn);
        assertEquals(0, CommonUtil.CONSUMER_ID);
        // The default of true makes the check fail if LoginStatus is simply missing, so the key
        // must be written as false.
        assertFalse(tabs.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LoginStatus", true));
        // Launching the started intent shows the main screen stays open and offers its sign-in
        // button again.
        MainActivity main = launch(MainActivity.class, next);
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.buttonMainSignIn));
    }
}

/*
 * Checks the two ways the launcher leaves its screen: signed out, its sign-in and sign-up buttons
 * each start their own screen; with the LoginStatus flag already saved, it opens
 * ConsumerTabActivity by itself and finishes.
 */
package com.meldelix.singapore;

import android.content.Context;

import com.meldelix.singapore.account.SignInActivity;
import com.meldelix.singapore.account.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signedOutUserChoosesSignInOrSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the launcher leaves CommonUtil's shared country list filled; the country
        // picker later shows exactly this list.
        assertFalse(CommonUtil.COUNTRYLIST.isEmpty());

        main.findViewById(R.id.buttonMainSignIn).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only what
        // the sign-up click started.
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.buttonMainSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLoginStatusOpensTheTabs() {
        // The flag is written before the activity is built, because the launcher picks its route
        // while it is being set up.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("LoginStatus", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(ConsumerTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

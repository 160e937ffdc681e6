/*
 * Drives sign-up from the signed-out main screen: the email form leads to a profile screen, and
 * submitting phone and gender there completes the account in the backend store and opens the
 * consumer tabs. The signUp helper fills the email form and returns whatever that form starts. One
 * test checks the stored account, the shared consumer id and that no password is kept in
 * preferences, then signs in again with the same details. The other runs the form while the
 * location permission request is left unanswered.
 */
package com.meldelix.singapore.account;

import android.content.Context;
import android.content.Intent;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AccountTest {

    /** Signs up on the signed-out screen's sign-up form and returns the screen that follows. */
    private static Intent signUp(MainActivity main, String name, String email, String password) {
        click(main, R.id.buttonMainSignUp);
        SignUpActivity signUp = launch(SignUpActivity.class, waitForStarted(main));
        type(signUp, R.id.txtName, name);
        type(signUp, R.id.txtEmail, email);
        type(signUp, R.id.txtPassword, password);
        click(signUp, R.id.buttonSubmitByEmail);
        return waitForStarted(signUp);
    }

    @Test
    public void whatTheUserTypedMakesTheAccountThatThenSignsIn() {
        // This shared static is reset so a value left by another test cannot reach the profile
        // submit.
        CommonUtil.PROFILEPICFILE_TOUPLOAD = null;
        ProfileActivity profile = launch(ProfileActivity.class, signUp(openMain(), "Dee Ong", "dee@mail.example", "secret3"));
        type(profile, R.id.txtPhone, "81234567");
        click(profile, R.id.radioGenderFemale);
        click(profile, R.id.buttonSubmit);

        assertEquals(ConsumerTabActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        Store.Consumer dee = store.consumerByEmail("dee@mail.example");
        assertEquals("Dee Ong", dee.name);
        assertEquals("female", dee.gender);
        // The store keeps the phone as country code and number joined by a comma: the typed
        // 81234567 becomes "65,81234567".
        assertEquals("65,81234567", dee.phone);
        assertEquals(dee.id, CommonUtil.CONSUMER_ID);
        // The password must not be saved in the shared preferences after sign-up.
        assertFalse(profile.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).contains("CONSUMER_Password"));
        // Signing in again with the sign-up password must also reach the tabs, which shows the
        // account was made from what was typed.
        assertEquals(ConsumerTabActivity.class.getName(),
                signIn(signInAgain(), "dee@mail.example", "secret3").getComponent().getClassName());
    }

    @Test
    public void theFormWorksWithoutTheLocationPermission() {
        // The activity is built directly rather than through openMain, so its start-up permission
        // request stays queued and is then cleared with no reply.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // the permission request, left unanswered

        assertEquals(ProfileActivity.class.getName(), signUp(main, "Eve Tan", "eve@mail.example", "secret4").getComponent().getClassName());
    }
}

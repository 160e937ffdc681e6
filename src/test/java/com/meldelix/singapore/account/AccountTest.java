package com.meldelix.singapore.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.meldelix.singapore.AppTest;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Base of the account job tests: the way to the sign-in screen, and to the More tab of a signed-in user. */
abstract class AccountTest extends AppTest {

    /** Starts the launcher signed out; the user allows the location it asks for. */
    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    protected SignInActivity openSignIn() {
        MainActivity main = openMain();
        click(main, R.id.buttonMainSignIn);
        return launch(SignInActivity.class, waitForStarted(main));
    }

    /** Signs in by e-mail on the sign-in screen and returns the intent of the screen that follows. */
    protected static Intent signIn(SignInActivity signIn, String email, String password) {
        type(signIn, R.id.txtEmailByEmail, email);
        type(signIn, R.id.txtPasswordByEmail, password);
        click(signIn, R.id.buttonSignInByEmail);
        return waitForStarted(signIn);
    }

    /** The sign-in screen as a signed-in user reaches it again (MainActivity goes straight to the tabs then). */
    protected static SignInActivity signInAgain() {
        return launch(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
    }

    /** Signs in by e-mail through the app's screens, then opens the More tab of the tabs that follow. */
    protected ConsumerTabActivity signInToMore(String email, String password) {
        ConsumerTabActivity tabs = launch(ConsumerTabActivity.class, signIn(openSignIn(), email, password));
        shadowOf(tabs).clearNextStartedActivities(); // the system's permission request the tabs start with
        click(tabs, R.id.layoutTabButtonMore);
        return tabs;
    }

    /** Clicks a view of the More tab and returns the intent of the screen it opens. */
    protected static Intent openFromMore(ConsumerTabActivity tabs, int id) {
        click(tabs, id);
        return waitForStarted(tabs);
    }

    /** Presses OK (the positive button) of the dialog on top. */
    protected static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

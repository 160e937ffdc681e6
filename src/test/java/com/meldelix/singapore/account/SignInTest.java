/*
 * Covers getting into the app from the sign-in screen: e-mail sign-in with right, wrong and
 * missing input, and the profile form that comes first when a profile lacks a phone and birth
 * date. It also covers the mailed password reset and Facebook sign-in. Successful routes end on
 * ConsumerTabActivity, with the consumer id in CommonUtil, the session flags in the shared
 * preferences and no saved password. ShadowGraphRequest lets the Facebook SDK's Graph call go out
 * over a plain HTTP connection.
 */
package com.meldelix.singapore.account;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginResult;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AccountTest {

    @Test
    public void signInByEmailSavesTheSessionAndOpensTheTabs() {
        Store.Consumer consumer = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "F", "01-02-1990", "65,91234567");
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.txtEmailByEmail, "ann@mail.example");
        type(signIn, R.id.txtPasswordByEmail, "secret1");
        click(signIn, R.id.buttonSignInByEmail);

        Intent next = waitForStarted(signIn);
        assertEquals(ConsumerTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(consumer.id, CommonUtil.CONSUMER_ID);
        // LoginStatus is the flag the launcher checks to go straight to the tabs on the next
        // start.
        assertTrue(signIn.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LoginStatus", false));
        assertFalse(signIn.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).contains("CONSUMER_Password"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "F", "01-02-1990", "65,91234567");
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.txtEmailByEmail, "ann@mail.example");
        type(signIn, R.id.txtPasswordByEmail, "wrong");
        click(signIn, R.id.buttonSignInByEmail);

        String message = waitForAlert();
        // The alert shows the server's text, so only the word "password" in it is checked.
        assertTrue(message, message.contains("password"));
    }

    @Test
    public void emptyEmailIsRefusedByTheScreen() {
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.txtPasswordByEmail, "secret1");
        click(signIn, R.id.buttonSignInByEmail);

        assertEquals(signIn.getString(R.string.login_enter_email), waitForAlert());
        // No device record was made, so the screen refused before any sign-in call reached the
        // store.
        assertTrue(store.devices.isEmpty());
    }

    @Test
    public void incompleteProfileIsCompletedBeforeTheTabs() {
        // Bob has no birth date and no phone number, which makes his profile incomplete.
        Store.Consumer bob = store.addConsumer("bob@mail.example", "secret2", "Bob Tan", "male", "", "");
        Intent next = signIn(openSignIn(), "bob@mail.example", "secret2");
        // Instead of the tabs, the profile screen comes next, with profilecomefrom set to
        // IncompleteForm.
        assertEquals("IncompleteForm", next.getStringExtra("profilecomefrom"));
        ProfileActivity profile = launch(ProfileActivity.class, next);
        waitFor(() -> text(profile, R.id.txtEmail).equals("bob@mail.example"));
        type(profile, R.id.txtPhone, "91234567");
        click(profile, R.id.buttonSubmit);
        waitForAlert();
        pressOk();

        assertEquals(ConsumerTabActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        // The typed 91234567 is stored as "65,91234567", with the 65 dial code joined by a comma.
        assertEquals("65,91234567", bob.phone);
    }

    @Test
    public void forgottenPasswordIsMailed() {
        Store.Consumer ann = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "F", "01-02-1990", "65,91234567");
        SignInActivity signIn = openSignIn();
        click(signIn, R.id.buttonForgotPassowordByEmail);
        ForgotPasswordByEmailActivity forgot = launch(ForgotPasswordByEmailActivity.class, waitForStarted(signIn));
        type(forgot, R.id.txtEmail, "ann@mail.example");
        click(forgot, R.id.buttonSubmit);

        assertEquals("A new password has been sent to ann@mail.example.", waitForAlert());
        assertEquals(1, store.mails.size());
        // The mail carries the new password, which replaced secret1 in the store.
        assertTrue(store.mails.get(0).body.contains(ann.password));
        assertFalse(ann.password.equals("secret1"));
    }

    /**
     * The shadow replaces GraphRequest's createConnection; instrumentedPackages lets Robolectric
     * shadow classes in the com.facebook package.
     */
    @Test
    @Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
    @SuppressWarnings("unchecked")
    public void facebookSignInSavesTheSessionAndOpensTheTabs() throws Exception {
        store.addFacebookUser("fb-token-1", "10001", "Cal Lim", "cal@mail.example", "male", "07/31/1990");
        // Cal's account shares the Facebook user's e-mail and has no password; the Facebook
        // sign-in must land on this account and store the Facebook id 10001 on it.
        Store.Consumer cal = store.addConsumer("cal@mail.example", "", "Cal Lim", "male", "31-07-1990", "65,98765432");
        // The system starts the SDK's provider the manifest declares as the app starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.meldelix.singapore.FacebookInitProvider");
        SignInActivity signIn = openSignIn();
        click(signIn, R.id.buttonFacebookLoginByEmail);
        FacebookSignInActivity facebook = launch(FacebookSignInActivity.class, waitForStarted(signIn));
        // The SDK's login starts its own FacebookActivity; the test answers in its place.
        assertEquals(FacebookActivity.class.getName(), waitForStarted(facebook).getComponent().getClassName());

        // The sign-in service answers: the callback the screen registered gets the user's token.
        Map<?, ?> callbacks = (Map<?, ?>) field(field(facebook, "callbackManager"), "callbacks");
        FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>) field(
                callbacks.get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()), "val$callback");
        // The token and user id are the ones given to addFacebookUser, so the store can match them
        // to Cal's Facebook profile.
        callback.onSuccess(new LoginResult(new AccessToken("fb-token-1", signIn.getString(R.string.facebook_app_id), "10001",
                null, null, null, null, null, null), new HashSet<>(), new HashSet<>()));

        assertEquals(ConsumerTabActivity.class.getName(), waitForStarted(facebook).getComponent().getClassName());
        assertEquals(cal.id, CommonUtil.CONSUMER_ID);
        assertEquals("10001", cal.facebookId);
        // LOGINBYFACEBOOK marks that this session came from Facebook.
        assertTrue(facebook.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LOGINBYFACEBOOK", false));
        assertFalse(facebook.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).contains("CONSUMER_Password"));
    }

    /**
     * The Graph connection as Android's HttpURLConnection takes it: the SDK asks for chunked
     * streaming, with which the JDK's connection refuses a GET (it would send a body).
     */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            // The whole SDK method is replaced, so none of its connection settings are applied;
            // the request goes out on a plain connection for the URL.
            return (HttpURLConnection) url.openConnection();
        }
    }
}

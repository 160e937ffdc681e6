package com.meldelix.singapore.account;

import android.content.Context;
import android.content.Intent;

import com.meldelix.singapore.AppTest;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    private SignInActivity openSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.buttonMainSignIn);
        return launch(SignInActivity.class, waitForStarted(main));
    }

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
        assertTrue(signIn.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LoginStatus", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "F", "01-02-1990", "65,91234567");
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.txtEmailByEmail, "ann@mail.example");
        type(signIn, R.id.txtPasswordByEmail, "wrong");
        click(signIn, R.id.buttonSignInByEmail);

        String message = waitForAlert();
        assertTrue(message, message.contains("password"));
    }
}

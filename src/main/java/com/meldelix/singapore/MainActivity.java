package com.meldelix.singapore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.meldelix.singapore.account.SignInActivity;
import com.meldelix.singapore.account.SignUpActivity;
import com.meldelix.singapore.timber.MyDebugTree;

import timber.log.Timber;

/**
 * The launcher. A saved session goes straight to the tabs; otherwise the user chooses to sign in
 * or sign up.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // BaseActivity picks the locale from these keys, so they are read before it runs.
        SharedPreferences myPrefs = newBase.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        CommonUtil.IS_USER_LANGUAGE = myPrefs.getString(CommonUtil.IS_USER_LANGUAGE_KEY, "");
        CommonUtil.USER_LANGUAGE = myPrefs.getString(CommonUtil.USER_LANGUAGE_KEY, "");
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Timber.treeCount() == 0) {
            Timber.plant(new MyDebugTree());
        }
        // Sign-in looks the dial code up in the country tables, so they are seeded first.
        CommonUtil.Database_GetCountry();

        if (getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LoginStatus", false)) {
            startActivity(ConsumerTabActivity.startNew(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.buttonMainSignIn).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, SignInActivity.class)));
        findViewById(R.id.buttonMainSignUp).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, SignUpActivity.class)));
    }
}

package com.meldelix.singapore;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.meldelix.singapore.account.SignInActivity;
import com.meldelix.singapore.account.SignUpActivity;
import com.meldelix.singapore.job.ReminderJob;
import com.meldelix.singapore.timber.MyDebugTree;

import timber.log.Timber;

/**
 * The launcher. A saved session goes straight to the tabs; otherwise the user chooses to sign in
 * or sign up.
 */
public class MainActivity extends BaseActivity {

    private static final int LOCATION_PERMISSION_REQUEST = 1001;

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
        // The expiry reminders are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    ReminderJob.TAG, getString(R.string.more_expiry_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }

        if (getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("LoginStatus", false)) {
            startActivity(ConsumerTabActivity.startNew(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.buttonMainSignIn).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, SignInActivity.class)));
        findViewById(R.id.buttonMainSignUp).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, SignUpActivity.class)));
        // Sign Up shows its form only with a location permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }
}

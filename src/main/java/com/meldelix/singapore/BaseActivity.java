/*
 * Base activity that applies the user's language to each screen built on it and offers a simple
 * one-button alert. attachBaseContext runs before onCreate, so the context from LocaleManager is
 * in place before layouts or strings load. A USER_LANGUAGE of "Japan" or "日本", with case ignored,
 * selects the Japanese locale; any other value uses setLocale.
 */
package com.meldelix.singapore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.meldelix.singapore.utilities.LocaleManager;

public class    BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

    if (CommonUtil.USER_LANGUAGE.equalsIgnoreCase("Japan")||CommonUtil.USER_LANGUAGE.equalsIgnoreCase("日本")) {
        super.attachBaseContext(LocaleManager.setLocaleJapan(newBase));

    } else {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

}

    /**
     * Shows the message in a dialog whose only OK button dismisses it.
     */
    protected void showPositiveAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    dialog.dismiss();
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

}

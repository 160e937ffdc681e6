/*
 * Displays the user's own QR code by hosting MyIdFragment, and closes itself when a local
 * notification broadcast arrives. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts are heard only while the screen is in the foreground. A broadcast
 * finishes the activity with RESULT_OK. The back image finishes it without setting a result, so
 * the caller sees Android's default cancelled result.
 */
package com.meldelix.singapore.add;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

import timber.log.Timber;

public class MyQrCodeActivity extends BaseActivity {

    private TextView mTxtHeader;
    private ImageView mImgback;
    private ConstraintLayout mainLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        setupToolbar();

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_search, MyIdFragment.newInstance())
                    .commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.meldelix.singapore.NOTIFICATION_RECEIVED"));
    }

    /**
     * Unregistering before super.onPause pairs with the registration in onResume, so each resume
     * registers the receiver once.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d( "my qr broadcast receiver called");
            MyQrCodeActivity.this.setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * Wires the custom header: the back image closes the screen, with regular font for the content
     * and semibold for the title.
     */
    private void setupToolbar() {
        mTxtHeader = (TextView)findViewById(R.id.headerTxt);
        mImgback=(ImageView)findViewById(R.id.backImg);
        mainLayout = findViewById(R.id.content_layout);
        mImgback.setOnClickListener(view -> finish());
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
      
    }

}

/*
 * Shows the expiry-reminder screen. onCreate inflates the layout, then generateActionToolbar sets
 * the header title, makes the back image finish the activity, and applies a semibold font to the
 * header and a regular font to the content layout. Unlike the other screens here, it extends
 * AppCompatActivity rather than BaseActivity.
 */
package com.meldelix.singapore.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

public class ExpiryRemainderActivity extends AppCompatActivity {

    private ImageView mImgback;
    private TextView mTxtHeader;
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry_remainder);
        generateActionToolbar();
    }

    private void generateActionToolbar() {
        mTxtHeader = findViewById(R.id.headerTxt);
        mImgback   =  findViewById(R.id.backImg);
        mainLayout  = findViewById(R.id.layoutContent);

        mImgback.setOnClickListener(v-> finish());

        mTxtHeader.setText(getString(R.string.more_expiry_reminder));
        // Each call loads its font from assets again.
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));
    }
}

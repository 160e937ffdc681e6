/*
 * Hosts a MoreFragment with no view only to reuse its language dialog. The fragment is found by
 * tag before a new one is made, so a recreated screen keeps one instance. The dialog opens by
 * itself on first creation; after that only the button opens it.
 */
package com.meldelix.singapore.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MoreFragment;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

/**
 * The language choice. The choice itself is MoreFragment.showLanguageDialog, run from a
 * MoreFragment held here without a view container; choosing restarts the app in the new
 * language, cancelling leaves this screen, where the button offers the choice again.
 */
public class SelectLanguageActivity extends BaseActivity {

    private static final String TAG_LANGUAGE = "language";

    private MoreFragment languageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        TextView mTxtHeader = findViewById(R.id.headerTxt);
        ImageView mImgback = findViewById(R.id.backImg);
        Button mButtonSelectLanguage = findViewById(R.id.buttonSelectLanguage);

        mImgback.setOnClickListener(v -> finish());
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonSelectLanguage, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        // After a configuration change the fragment manager restores the fragment under this tag.
        // Adding another one would leave two copies.
        languageFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag(TAG_LANGUAGE);
        if (languageFragment == null) {
            languageFragment = MoreFragment.newInstance();
            // commitNow attaches the fragment right away, so showLanguageDialog can run on it
            // later in this same onCreate.
            getSupportFragmentManager().beginTransaction().add(languageFragment, TAG_LANGUAGE).commitNow();
        }

        mButtonSelectLanguage.setOnClickListener(v -> languageFragment.showLanguageDialog());
        // Only on first creation. A screen rebuilt from saved state waits for the button instead
        // of opening the dialog again.
        if (savedInstanceState == null) {
            languageFragment.showLanguageDialog();
        }
    }
}

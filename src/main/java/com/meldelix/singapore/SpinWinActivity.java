package com.meldelix.singapore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.singapore.utilities.ConsumerUrl;
import com.meldelix.singapore.utilities.TypefaceUtility;

import timber.log.Timber;

/**
 * The spin-and-win game of a SpinWheel banner: the server's page for the signed-in consumer,
 * addressed by the consumer id after SPINWIN_URL.
 */
public class SpinWinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin_win);

        TextView mTxtHeader = findViewById(R.id.headerTxt);
        ImageView mImgback = findViewById(R.id.backImg);
        WebView mWebViewSpinWin = findViewById(R.id.webViewSpinWin);

        mImgback.setOnClickListener(v -> finish());
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        mWebViewSpinWin.getSettings().setJavaScriptEnabled(true);
        // Links inside the game stay in this web view.
        mWebViewSpinWin.setWebViewClient(new WebViewClient());

        String url = ConsumerUrl.SPINWIN_URL + CommonUtil.CONSUMER_ID;
        Timber.d("spin win url: %s", url);
        mWebViewSpinWin.loadUrl(url);
    }
}

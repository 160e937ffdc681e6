/*
 * Shows a payment page for a cart inside a web view. The uri and header title come from the
 * starting intent, and the web view is set up before anything loads. A form body is then built
 * from the intent's cart extras and from CommonUtil's consumer, country, version, time zone and
 * language values, and posted to the uri. Whatever page the server returns is what the user sees.
 */
package com.meldelix.singapore.maintools;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * The payment page of a cart: posts the cart's program, card type, quantity, unit price and
 * outlet with the consumer's ids to the payment uri and shows the page the server returns. The
 * purchase itself is the server's; this screen adds nothing to the wallet.
 */
public class PaymentBrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_browser);

        Intent intent = getIntent();
        String uri = intent.getStringExtra("uri");

        TextView mTxtHeader = findViewById(R.id.headerTxt);
        ImageView mImgback = findViewById(R.id.backImg);
        WebView mWebViewPayment = findViewById(R.id.webViewPayment);

        mTxtHeader.setText(intent.getStringExtra("pagetitle"));
        // The back image closes only this screen, returning to the one that started it.
        mImgback.setOnClickListener(v -> finish());
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        // JavaScript is turned on before postUrl so scripts on the returned page run from the
        // first load.
        mWebViewPayment.getSettings().setJavaScriptEnabled(true);
        // The payment pages, redirects included, stay in this web view.
        mWebViewPayment.setWebViewClient(new WebViewClient());

        try {
            // The body is form-urlencoded key=value pairs joined by "&", e.g.
            // "...quantity=3&price=12.50...". Quantity falls back to 1 when the intent carries no
            // "quantity" extra.
            String data = field("consumer_id", String.valueOf(CommonUtil.CONSUMER_ID));
            data += "&" + field("country_index", String.valueOf(CommonUtil.COUNTRY_INDEX));
            data += "&" + field("program_id", intent.getStringExtra("programid"));
            data += "&" + field("card_type", intent.getStringExtra("programtype"));
            data += "&" + field("quantity", String.valueOf(intent.getIntExtra("quantity", 1)));
            data += "&" + field("price", intent.getStringExtra("programprice"));
            data += "&" + field("outlet_id", intent.getStringExtra("outletID"));
            data += "&" + field("device_type", String.valueOf(2));
            data += "&" + field("software_version", CommonUtil.APP_VERSION);
            data += "&" + field("time_zone", CommonUtil.TIME_ZONE);
            data += "&" + field("consumer_language_id", String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID));
            Timber.d(data);
            // Sends the UTF-8 bytes as a POST body to uri and renders the reply.
            mWebViewPayment.postUrl(uri, data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If this is reached, nothing is posted and the web view stays blank.
            Timber.e(e.getMessage());
        }
    }

    /**
     * Key and value are encoded separately so a value such as "a b&c" becomes "a+b%26c" and cannot
     * split into extra pairs.
     */
    private static String field(String key, String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
    }
}

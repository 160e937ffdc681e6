/*
 * Shows a page in an in-app WebView with a header title and a back button, taking the address and
 * title from the intent that start builds. Link taps go through a WebViewClient that keeps web
 * links in the same view, turns intent links into their fallback address, and hands mail, phone
 * and SMS links to other apps. One address is posted to with a form body built from CommonUtil's
 * consumer and device values; any other address is loaded by GET. On the refer-and-earn page a
 * button shares a text with the consumer's mobile number.
 */
package com.meldelix.singapore.maintools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class BrowserActivity extends BaseActivity {

	private static final String EXTRA_URI = "uri";
	private static final String EXTRA_TITLE = "title";

	private TextView mTxtHeader;
	private ImageView mImgback;
	Button invite_no_btn;

	private String uri,pageTitle;

	/**
	 * Only builds the intent; the caller must pass it to startActivity.
	 */
	public static Intent start(Context context, String uri, String pageTitle) {
		Intent starter = new Intent(context, BrowserActivity.class);
		starter.putExtra(EXTRA_URI, uri);
		starter.putExtra(EXTRA_TITLE, pageTitle);
		return starter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		Intent intent = getIntent();
		// Without extras, uri and pageTitle stay null.
		if(intent.getExtras() != null) {
			uri = intent.getStringExtra(EXTRA_URI);
			pageTitle = intent.getStringExtra(EXTRA_TITLE);
		}

		initializeLayout();
	}

	private void initializeLayout() {

		final WebView mWebViewforurl = findViewById(R.id.webViewforurl);
		mTxtHeader = findViewById(R.id.headerTxt);
		mImgback = findViewById(R.id.backImg);
		invite_no_btn = findViewById(R.id.invite_no_btn);

		System.out.println("pageTitle "+pageTitle);

		mTxtHeader.setText(pageTitle);
		mImgback.setOnClickListener(v -> finish());

		// The invite button is made visible only when the title equals the refer_earn string;
		// otherwise it keeps the layout's visibility.
		if(pageTitle.equals(getString(R.string.refer_earn))) {
			invite_no_btn.setVisibility(View.VISIBLE);
		}

		TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
		invite_no_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				share();
			}
		});

		mWebViewforurl.getSettings().setJavaScriptEnabled(true);
		mWebViewforurl.getSettings().setBuiltInZoomControls(true);
		mWebViewforurl.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebViewforurl.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				System.out.println("URL to check " + url);

				// Returning true tells the WebView the app handled the link, so web links are
				// loaded here through loadUrl rather than by the default handling.
				if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
					return true;
				} else if (url.startsWith("intent")) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						String fallbackUrl = intent.getStringExtra("browser_fallback_url");
						if (fallbackUrl != null) {
							mWebViewforurl.loadUrl(fallbackUrl);
							return true;
						}
					} catch (URISyntaxException e) {

					}

				} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					// ACTION_VIEW on a mailto: or tel: link opens the mail or dialer app, and a
					// missing app is reported with a toast rather than a crash.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(BrowserActivity.this, "No app found to open this link.", Toast.LENGTH_SHORT).show();
					}
					return true;
				} else if (url.startsWith("sms:")) {
					// Uses this activity's context, so the SMS activity is started in this
					// activity's task.
					handleSMSLink(url, BrowserActivity.this);

					return true;
				} else {
					// Unsupported scheme: stay on the previous page
					mWebViewforurl.stopLoading();
					Toast.makeText(BrowserActivity.this, "Unknown Link, unable to handle", Toast.LENGTH_SHORT).show();
				}

				return true;
			}
		});

		// Only this exact address is requested by POST; the body is a form string such as
		// consumer_id=...&country_index=...&action_type=1, sent as UTF-8 bytes.
		if(uri.equals("https://rewards.example/consumer/CMAHistoryLogCmd")) {
			String tokenize = "consumer_id=" + String.valueOf(CommonUtil.CONSUMER_ID);
			tokenize = tokenize + "&country_index=" + String.valueOf(CommonUtil.COUNTRY_INDEX);
			tokenize = tokenize + "&action_type=" + 1;
			tokenize = tokenize + "&device_token_id=" + CommonUtil.DEVICE_TOKEN_ID;
			tokenize = tokenize + "&timezone=" + CommonUtil.TIME_ZONE;
			tokenize = tokenize + "&device_type=" + String.valueOf(2);
			tokenize = tokenize + "&software_version=" + String.valueOf(CommonUtil.APP_VERSION).trim();
			tokenize = tokenize + "&merchant_language_id=" + String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID);
			tokenize = tokenize + "&consumer_language_id=" + String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID);

			byte[] bytes = tokenize.getBytes(Charset.forName("UTF-8"));
			mWebViewforurl.postUrl(uri, bytes);

		} else {
			mWebViewforurl.loadUrl(uri);
		}

	}

	/**
	 * Turns an sms: link into an ACTION_SENDTO intent. Example: "sms:12345?body=Hi%20there" splits
	 * on ':' and '?' into "sms", "12345" and "body=Hi%20there", so the number is 12345 and the
	 * body decodes to "Hi there".
	 */
	public static void handleSMSLink(String url, Context context) {

		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		String[] numberParts = url.split("[:?]");
		String phoneNumber = numberParts.length > 1 ? numberParts[1] : "";
		if (!TextUtils.isEmpty(phoneNumber)) {
			smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
		} else {
			// With no number, a bare smsto: still opens the SMS app so the user can pick a
			// recipient.
			smsIntent.setData(Uri.parse("smsto:"));
		}

		if (url.contains("body=")) {
			String[] bodyParts = url.split("body=");
			String message = bodyParts.length > 1 ? bodyParts[1] : "";
			// A malformed percent escape throws IllegalArgumentException, and the raw text is then
			// kept as the body.
			try {
				message = URLDecoder.decode(message, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(message)) {
				smsIntent.putExtra("sms_body", message);
			}
		}
		// Starting only when an activity resolves avoids ActivityNotFoundException; otherwise a
		// toast is shown.
		if (smsIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(smsIntent);
		} else {
			Toast.makeText(context, "No SMS app found.", Toast.LENGTH_SHORT).show();
		}
	}

	private void share() {
		String message = CommonUtil.CONSUMER_MobileNo;
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// share_text is a format string filled with the mobile number.
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, message));

		// Verify that the intent will resolve to an activity
		if (sendIntent.resolveActivity(getPackageManager()) != null) {
			// When nothing can handle text/plain, the tap does nothing.
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		}
	}
}

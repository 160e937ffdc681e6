package com.meldelix.singapore.utilities.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that VideoEnabledWebChromeClient takes over for full-screen video. It is declared
 * in layouts; the full-screen switching itself lives in the chrome client.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

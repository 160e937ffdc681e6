/*
 * Binds BrowseBannerActivity's web view field to the view with id webViewforurl, which is how
 * ButterKnife.bind(this) fills it, and sets the field back to null on unbind.
 */
package com.meldelix.singapore.banners;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.webview.VideoEnabledWebView;

public class BrowseBannerActivity_ViewBinding implements Unbinder {
  private BrowseBannerActivity target;

  @UiThread
  public BrowseBannerActivity_ViewBinding(BrowseBannerActivity target) {
    // The one-argument form looks for the view across the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrowseBannerActivity_ViewBinding(BrowseBannerActivity target, View source) {
    this.target = target;

    target.mWebViewforurl = Utils.findRequiredViewAsType(source, R.id.webViewforurl, "field 'mWebViewforurl'", VideoEnabledWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseBannerActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebViewforurl = null;
  }
}

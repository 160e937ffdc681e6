/*
 * Connects ServiceDetailActivity's annotated fields to views in its layout and routes taps on the
 * button to onClickButton. The one-argument constructor uses the window's decor view as the
 * source. Each required lookup fails if the id is missing or the view has the wrong type. unbind
 * clears the fields and the button listener, and a second call throws IllegalStateException
 * because target is already null.
 */
package com.meldelix.singapore.banners.servicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.webview.VideoEnabledWebView;

public class ServiceDetailActivity_ViewBinding implements Unbinder {
  private ServiceDetailActivity target;

  /**
   * Keeps the button view, so unbind can remove its click listener.
   */
  private View view2131361861;

  @UiThread
  public ServiceDetailActivity_ViewBinding(ServiceDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceDetailActivity_ViewBinding(final ServiceDetailActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.app_bar_image, "field 'ivImage'", ImageView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", VideoEnabledWebView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onClickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view2131361861 = view;
    // The debouncing listener ignores extra taps that arrive in quick succession, so onClickButton
    // is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.ivImage = null;
    target.webView = null;
    target.button = null;

    view2131361861.setOnClickListener(null);
    view2131361861 = null;
  }
}

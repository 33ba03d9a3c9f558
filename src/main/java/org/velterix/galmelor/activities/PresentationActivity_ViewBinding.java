/*
 * Connects PresentationActivity to its layout: the constructor looks up the WebView and the
 * settings button in the given root view, stores the WebView on the activity, and routes debounced
 * button clicks to openSettings. unbind reverses this by clearing the activity field and the click
 * listener, and it can run only once.
 */
package org.velterix.galmelor.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

/**
 * @see PresentationActivity
 */
public class PresentationActivity_ViewBinding implements Unbinder {
  public PresentationActivity target;

  public View settingsButton;

  @UiThread
  public PresentationActivity_ViewBinding(PresentationActivity target) {
    // Uses the window's decor view as the search root, so both views must already be in the
    // content view that setContentView set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PresentationActivity_ViewBinding(PresentationActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    // findRequiredView throws when the id is absent, so the layout must contain button_settings.
    view = Utils.findRequiredView(source, R.id.button_settings, "method 'openSettings'");
    settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PresentationActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    settingsButton.setOnClickListener(null);
    settingsButton = null;
  }
}

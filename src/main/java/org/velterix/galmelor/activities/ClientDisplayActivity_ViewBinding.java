/*
 * Binds the ClientDisplayActivity's web view and settings button by resource id and fails if
 * either view is missing. Clicks on the settings button go through a debouncing listener to
 * openSettings. unbind clears these references and the listener, and it can be called only once.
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

public class ClientDisplayActivity_ViewBinding implements Unbinder {
  public ClientDisplayActivity target;

  public View settingsButton;

  @UiThread
  public ClientDisplayActivity_ViewBinding(ClientDisplayActivity target) {
    // Uses the window's decor view as the root for finding views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClientDisplayActivity_ViewBinding(final ClientDisplayActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.button_settings, "method 'openSettings'");
    settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientDisplayActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.webView = null;

    settingsButton.setOnClickListener(null);
    settingsButton = null;
  }
}

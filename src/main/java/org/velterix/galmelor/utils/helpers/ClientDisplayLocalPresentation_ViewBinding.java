/*
 * Binds the presentation's web view from its layout to the target's webView field and clears it
 * again on unbind. The one-argument constructor searches the target window's decor view;
 * findRequiredViewAsType fails if R.id.webview is missing or is not a WebView.
 */
package org.velterix.galmelor.utils.helpers;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDisplayLocalPresentation_ViewBinding implements Unbinder {
  public ClientDisplayLocalPresentation target;

  @UiThread
  public ClientDisplayLocalPresentation_ViewBinding(ClientDisplayLocalPresentation target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClientDisplayLocalPresentation_ViewBinding(ClientDisplayLocalPresentation target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientDisplayLocalPresentation target = this.target;
    // A second unbind call throws instead of passing silently, because the first call already
    // nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}

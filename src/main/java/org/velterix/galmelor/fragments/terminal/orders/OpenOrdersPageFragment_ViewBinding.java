/*
 * Ties the container and scroll view fields of OpenOrdersPageFragment to the views with matching
 * ids, and clears both on unbind.
 */
package org.velterix.galmelor.fragments.terminal.orders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OpenOrdersPageFragment_ViewBinding implements Unbinder {
  public OpenOrdersPageFragment target;

  @UiThread
  public OpenOrdersPageFragment_ViewBinding(OpenOrdersPageFragment target, View source) {
    this.target = target;

    // A missing view, or one that is not a LinearLayout, makes this throw with the field named in
    // the message.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenOrdersPageFragment target = this.target;
    // A second unbind throws, since the first has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.scrollView = null;
  }
}

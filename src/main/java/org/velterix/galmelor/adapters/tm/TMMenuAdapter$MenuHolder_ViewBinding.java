/*
 * Wires a MenuHolder's icon, name and layout fields to child views of its row through
 * ButterKnife's required lookups, which throw when an id is missing or has another type. unbind
 * nulls these fields again.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMMenuAdapter$MenuHolder_ViewBinding implements Unbinder {
  public TMMenuAdapter.MenuHolder target;

  @UiThread
  public TMMenuAdapter$MenuHolder_ViewBinding(TMMenuAdapter.MenuHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.layout = Utils.findRequiredView(source, R.id.item_parent, "field 'layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TMMenuAdapter.MenuHolder target = this.target;
    // Only one unbind is allowed; a second call sees target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.layout = null;
  }
}

/*
 * Connects a MenuAdapter.MenuHolder to its row views. The constructor finds the name text, the
 * menu layout and the shadow layout by id in source and stores them in the holder. unbind nulls
 * them once and throws if it is called again.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.ShadowLayout;

public class MenuAdapter$MenuHolder_ViewBinding implements Unbinder {
  public MenuAdapter.MenuHolder target;

  @UiThread
  public MenuAdapter$MenuHolder_ViewBinding(MenuAdapter.MenuHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another class, and names the field
    // in the message.
    target.menuName = Utils.findRequiredViewAsType(source, R.id.menu_name, "field 'menuName'", TextView.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", RelativeLayout.class);
    target.shadowLayout = Utils.findRequiredViewAsType(source, R.id.shadow_layout, "field 'shadowLayout'", ShadowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuAdapter.MenuHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuName = null;
    target.menuLayout = null;
    target.shadowLayout = null;
  }
}

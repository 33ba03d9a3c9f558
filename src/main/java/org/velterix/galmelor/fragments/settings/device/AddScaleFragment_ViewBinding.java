/*
 * Looks up the scale list, its title and its empty-state text view in the inflated layout and
 * assigns them to the fragment, throwing if any of them is missing. unbind clears the three fields
 * and can run only once. refreshButton is not bound here, so unbind leaves it as is.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddScaleFragment_ViewBinding implements Unbinder {
  public AddScaleFragment target;

  @UiThread
  public AddScaleFragment_ViewBinding(AddScaleFragment target, View source) {
    this.target = target;

    target.weightList = Utils.findRequiredViewAsType(source, R.id.connected_usb_printer_list, "field 'weightList'", ListView.class);
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.textview_setting_title, "field 'textLabel'", TextView.class);
    target.textNoDevice = Utils.findRequiredViewAsType(source, R.id.no_printer_to_add, "field 'textNoDevice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddScaleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weightList = null;
    target.textLabel = null;
    target.textNoDevice = null;
  }
}

/*
 * ButterKnife binding for KitchenKDSSelection. The constructor copies the four start buttons and
 * the address TextView from the inflated view into the fragment; unbind nulls them again.
 */
package org.velterix.galmelor.fragments.kitchen;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class KitchenKDSSelection_ViewBinding implements Unbinder {
  public KitchenKDSSelection target;

  @UiThread
  public KitchenKDSSelection_ViewBinding(KitchenKDSSelection target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the layout or the view is not the expected type.
    // The quoted field name only appears in that error.
    target.buttonStart = Utils.findRequiredViewAsType(source, R.id.button_kds_start, "field 'buttonStart'", Button.class);
    target.buttonStart1 = Utils.findRequiredViewAsType(source, R.id.button_kds_start_1, "field 'buttonStart1'", Button.class);
    target.buttonStart2 = Utils.findRequiredViewAsType(source, R.id.button_kds_start_2, "field 'buttonStart2'", Button.class);
    target.buttonStart3 = Utils.findRequiredViewAsType(source, R.id.button_kds_start_3, "field 'buttonStart3'", Button.class);
    target.serverAddress = Utils.findRequiredViewAsType(source, R.id.textview_kds_start, "field 'serverAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KitchenKDSSelection target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonStart = null;
    target.buttonStart1 = null;
    target.buttonStart2 = null;
    target.buttonStart3 = null;
    target.serverAddress = null;
  }
}

/*
 * Binds and clears AddBTScaleFragment's two button fields. The constructor looks up each button by
 * id in the inflated view and fails if one is missing or is not a Button. unbind nulls both fields
 * and drops the target, so a second unbind throws IllegalStateException.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddBTScaleFragment_ViewBinding implements Unbinder {
  private AddBTScaleFragment target;

  @UiThread
  public AddBTScaleFragment_ViewBinding(AddBTScaleFragment target, View source) {
    this.target = target;

    target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.button_setting_refresh_devices, "field 'buttonRefresh'", Button.class);
    target.buttonScan = Utils.findRequiredViewAsType(source, R.id.button_setting_bluetooth_scan, "field 'buttonScan'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddBTScaleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonRefresh = null;
    target.buttonScan = null;
  }
}

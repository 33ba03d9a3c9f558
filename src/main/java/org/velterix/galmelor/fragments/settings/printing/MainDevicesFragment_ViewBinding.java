/*
 * Connects MainDevicesFragment's list view, spinner and add-device button to an inflated view.
 * unbind undoes this by clearing the fields and detaching the button's click listener.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class MainDevicesFragment_ViewBinding implements Unbinder {
  public MainDevicesFragment target;

  public View viewButtonAddDevice;

  @UiThread
  public MainDevicesFragment_ViewBinding(final MainDevicesFragment target, View source) {
    this.target = target;

    // Fails with the quoted field name if the id is missing from source or the view has the wrong
    // type.
    target.listPrinterAndDevices = Utils.findRequiredViewAsType(source, R.id.listview_printer_and_devices, "field 'listPrinterAndDevices'", ListView.class);
    target.spinnerDevices = Utils.findRequiredViewAsType(source, R.id.spinner_devices_type, "field 'spinnerDevices'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_add_device, "method 'clickButton'");
    viewButtonAddDevice = view;
    // DebouncingOnClickListener drops further taps that arrive in quick succession, so clickButton
    // runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainDevicesFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listPrinterAndDevices = null;
    target.spinnerDevices = null;

    viewButtonAddDevice.setOnClickListener(null);
    viewButtonAddDevice = null;
  }
}

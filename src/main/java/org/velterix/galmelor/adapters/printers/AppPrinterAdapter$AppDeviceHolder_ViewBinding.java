/*
 * Wires the views of an AppPrinterAdapter.AppDeviceHolder from a row by id through ButterKnife.
 * The constructor looks up five views, each required and cast to the given type, and unbind sets
 * them back to null. unbind works once only: a second call finds target null and throws
 * IllegalStateException.
 */
package org.velterix.galmelor.adapters.printers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AppPrinterAdapter$AppDeviceHolder_ViewBinding implements Unbinder {
  public AppPrinterAdapter.AppDeviceHolder target;

  @UiThread
  public AppPrinterAdapter$AppDeviceHolder_ViewBinding(AppPrinterAdapter.AppDeviceHolder target, View source) {
    this.target = target;

    // Each lookup passes a field description that goes into the error when the id is missing or
    // the view has another type.
    target.textViewIP = Utils.findRequiredViewAsType(source, R.id.device_printer_ip, "field 'textViewIP'", TextView.class);
    target.textViewType = Utils.findRequiredViewAsType(source, R.id.device_printer_type, "field 'textViewType'", TextView.class);
    target.textViewTarget = Utils.findRequiredViewAsType(source, R.id.device_printer_target, "field 'textViewTarget'", TextView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.device_printer_name, "field 'textViewName'", TextView.class);
    target.imageButtonAddPrinter = Utils.findRequiredViewAsType(source, R.id.add_printer, "field 'imageButtonAddPrinter'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppPrinterAdapter.AppDeviceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewIP = null;
    target.textViewType = null;
    target.textViewTarget = null;
    target.textViewName = null;
    target.imageButtonAddPrinter = null;
  }
}

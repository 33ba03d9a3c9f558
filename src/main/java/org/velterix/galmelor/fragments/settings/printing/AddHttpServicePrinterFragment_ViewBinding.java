/*
 * Connects the fragment's five view fields to views found by id in the inflated layout, and clears
 * them again on unbind. The constructor fails at once through findRequiredViewAsType when an id is
 * missing or has the wrong view class. unbind nulls every field and may run only once.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddHttpServicePrinterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind. Clearing it marks the bindings as released.
   */
  public AddHttpServicePrinterFragment target;

  @UiThread
  public AddHttpServicePrinterFragment_ViewBinding(AddHttpServicePrinterFragment target,
      View source) {
    this.target = target;

    target.spinnerProtocol = Utils.findRequiredViewAsType(source, R.id.printer_protocol, "field 'spinnerProtocol'", Spinner.class);
    target.protocolPort = Utils.findRequiredViewAsType(source, R.id.textview_protocol_port, "field 'protocolPort'", TextView.class);
    target.deviceIp = Utils.findRequiredViewAsType(source, R.id.edittext_printer_ip, "field 'deviceIp'", EditText.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.edittext_printer_name, "field 'deviceName'", EditText.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.add_printer, "field 'addButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddHttpServicePrinterFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerProtocol = null;
    target.protocolPort = null;
    target.deviceIp = null;
    target.deviceName = null;
    target.addButton = null;
  }
}

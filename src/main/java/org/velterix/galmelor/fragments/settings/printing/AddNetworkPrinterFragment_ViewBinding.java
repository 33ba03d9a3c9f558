/*
 * Connects the fragment's six view fields to views found by id in the inflated layout, and clears
 * them again on unbind. Five fields are checked against their view class. addManuallyView is
 * looked up as a plain View through findRequiredView, so only its presence is checked. unbind
 * nulls every field and throws if it is called a second time.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddNetworkPrinterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind. Clearing it is what makes a repeated unbind throw.
   */
  public AddNetworkPrinterFragment target;

  @UiThread
  public AddNetworkPrinterFragment_ViewBinding(AddNetworkPrinterFragment target, View source) {
    this.target = target;

    target.printerList = Utils.findRequiredViewAsType(source, R.id.connected_usb_printer_list, "field 'printerList'", ListView.class);
    target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.button_setting_refresh_devices, "field 'buttonRefresh'", Button.class);
    target.spinnerProtocol = Utils.findRequiredViewAsType(source, R.id.printer_protocol, "field 'spinnerProtocol'", Spinner.class);
    target.protocolPort = Utils.findRequiredViewAsType(source, R.id.textview_protocol_port, "field 'protocolPort'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.search_progress, "field 'progress'", ProgressBar.class);
    target.addManuallyView = Utils.findRequiredView(source, R.id.manually_add_layout, "field 'addManuallyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNetworkPrinterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printerList = null;
    target.buttonRefresh = null;
    target.spinnerProtocol = null;
    target.protocolPort = null;
    target.progress = null;
    target.addManuallyView = null;
  }
}

/*
 * Finds the title, list and empty-state views in the inflated layout and assigns them to the
 * reader fragment, throwing if any of the three ids is absent. unbind nulls those fields and
 * throws on a second call. The refresh button is not bound here, so unbind leaves it as is.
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

public class AddUSBReaderFragment_ViewBinding implements Unbinder {
  public AddUSBReaderFragment target;

  @UiThread
  public AddUSBReaderFragment_ViewBinding(AddUSBReaderFragment target, View source) {
    this.target = target;

    target.textLabel = Utils.findRequiredViewAsType(source, R.id.textview_setting_title, "field 'textLabel'", TextView.class);
    target.printerList = Utils.findRequiredViewAsType(source, R.id.connected_usb_printer_list, "field 'printerList'", ListView.class);
    target.textNoPrinter = Utils.findRequiredViewAsType(source, R.id.no_printer_to_add, "field 'textNoPrinter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddUSBReaderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabel = null;
    target.printerList = null;
    target.textNoPrinter = null;
  }
}

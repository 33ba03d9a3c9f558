/*
 * Assigns AddAlertPrinterFragment's five view fields from an inflated layout by id, and clears
 * them again on unbind. Each lookup fails with an exception if its id is absent, and the two
 * TextView lookups also check the view's type.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddAlertPrinterFragment_ViewBinding implements Unbinder {
  public AddAlertPrinterFragment target;

  @UiThread
  public AddAlertPrinterFragment_ViewBinding(AddAlertPrinterFragment target, View source) {
    this.target = target;

    target.buttonOK = Utils.findRequiredView(source, R.id.button_ok, "field 'buttonOK'");
    target.textViewAddPrinterAlert = Utils.findRequiredViewAsType(source, R.id.textview_add_printer_alert, "field 'textViewAddPrinterAlert'", TextView.class);
    target.textViewAddPrinterAlertTime = Utils.findRequiredViewAsType(source, R.id.textview_add_printer_alert_time, "field 'textViewAddPrinterAlertTime'", TextView.class);
    target.buttonObdeRa = Utils.findRequiredView(source, R.id.button_turn_on_obdera, "field 'buttonObdeRa'");
    target.imageObdeRa = Utils.findRequiredView(source, R.id.obdera_image_info, "field 'imageObdeRa'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AddAlertPrinterFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated call is caught by the check above.
    this.target = null;

    target.buttonOK = null;
    target.textViewAddPrinterAlert = null;
    target.textViewAddPrinterAlertTime = null;
    target.buttonObdeRa = null;
    target.imageObdeRa = null;
  }
}

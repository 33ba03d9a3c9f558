/*
 * Wires the printer, cashier and message text views of one printer-transaction row into its
 * holder, and detaches them on unbind. The adapter's getView relies on all three being non-null
 * after the holder is built. unbind is single-use: target is nulled before the fields, so a
 * repeated call throws.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PrinterTransactionsAdapter$PrinterTransactionsHolder_ViewBinding implements Unbinder {
  public PrinterTransactionsAdapter.PrinterTransactionsHolder target;

  @UiThread
  public PrinterTransactionsAdapter$PrinterTransactionsHolder_ViewBinding(PrinterTransactionsAdapter.PrinterTransactionsHolder target,
                                                                          View source) {
    this.target = target;

    // All three are required lookups, so a row layout missing any of these ids throws while the
    // holder is being constructed.
    target.printer = Utils.findRequiredViewAsType(source, R.id.printer, "field 'printer'", TextView.class);
    target.cashier = Utils.findRequiredViewAsType(source, R.id.cashier, "field 'cashier'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrinterTransactionsAdapter.PrinterTransactionsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printer = null;
    target.cashier = null;
    target.message = null;
  }
}

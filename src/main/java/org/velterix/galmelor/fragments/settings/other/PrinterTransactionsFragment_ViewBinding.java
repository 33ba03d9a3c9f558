/*
 * Connects the main and wait queue ListViews to a PrinterTransactionsFragment and clears them
 * again on unbind. Each lookup fails with an exception naming its field if the id is missing or
 * the view is not a ListView.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PrinterTransactionsFragment_ViewBinding implements Unbinder {
  public PrinterTransactionsFragment target;

  @UiThread
  public PrinterTransactionsFragment_ViewBinding(PrinterTransactionsFragment target, View source) {
    this.target = target;

    target.mainQueue = Utils.findRequiredViewAsType(source, R.id.main_queue, "field 'mainQueue'", ListView.class);
    target.waitQueue = Utils.findRequiredViewAsType(source, R.id.wait_queue, "field 'waitQueue'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrinterTransactionsFragment target = this.target;
    // A second unbind finds the target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainQueue = null;
    target.waitQueue = null;
  }
}

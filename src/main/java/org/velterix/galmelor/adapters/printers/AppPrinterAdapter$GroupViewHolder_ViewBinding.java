/*
 * Binds the single TextView of AppPrinterAdapter.GroupViewHolder by the date_label id through
 * ButterKnife. unbind sets that field back to null and throws IllegalStateException if it is
 * called a second time.
 */
package org.velterix.galmelor.adapters.printers;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AppPrinterAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public AppPrinterAdapter.GroupViewHolder target;

  @UiThread
  public AppPrinterAdapter$GroupViewHolder_ViewBinding(AppPrinterAdapter.GroupViewHolder target, View source) {
    this.target = target;

    target.terminalShortId = Utils.findRequiredViewAsType(source, R.id.date_label, "field 'terminalShortId'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppPrinterAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.terminalShortId = null;
  }
}

/*
 * Binds the single name label of an orders drop-down row into OrdersSpinnerAdapter.ViewHolder, and
 * nulls it on unbind. unbind throws if it is called a second time.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OrdersSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public OrdersSpinnerAdapter.ViewHolder target;

  @UiThread
  public OrdersSpinnerAdapter$ViewHolder_ViewBinding(OrdersSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrdersSpinnerAdapter.ViewHolder target = this.target;
    // The cleared target marks the binding as used up, so a repeated unbind fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}

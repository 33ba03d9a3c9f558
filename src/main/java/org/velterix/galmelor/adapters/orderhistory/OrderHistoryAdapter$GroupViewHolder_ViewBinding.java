/*
 * Binds the GroupViewHolder's single date label from a group row's view and clears it on unbind; a
 * missing date_label makes binding fail.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OrderHistoryAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public OrderHistoryAdapter.GroupViewHolder target;

  @UiThread
  public OrderHistoryAdapter$GroupViewHolder_ViewBinding(OrderHistoryAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.date_label, "field 'dateLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderHistoryAdapter.GroupViewHolder target = this.target;
    // Unbinding twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateLabel = null;
  }
}

/*
 * Attaches the name label of a status spinner row to its holder and detaches it again. The
 * constructor requires the label view to exist in the row, and unbind clears it.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class StatusesSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public StatusesSpinnerAdapter.ViewHolder holder;

  @UiThread
  public StatusesSpinnerAdapter$ViewHolder_ViewBinding(StatusesSpinnerAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.label = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusesSpinnerAdapter.ViewHolder holder = this.holder;
    // The holder reference is nulled on the first unbind, so a second call throws here.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.label = null;
  }
}

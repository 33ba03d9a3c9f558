/*
 * Attaches a GroupViewHolder to its row view by looking up the R.id.name_label TextView and
 * storing it in titleLabel, then clears that field on unbind. Unbind can run only once, because
 * the holder reference is nulled first and a second call throws IllegalStateException.
 */
package org.velterix.galmelor.adapters.pizza;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PizzaSelectionListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public PizzaSelectionListAdapter.GroupViewHolder holder;

  @UiThread
  public PizzaSelectionListAdapter$GroupViewHolder_ViewBinding(
      PizzaSelectionListAdapter.GroupViewHolder holder, View source) {
    this.holder = holder;

    // Throws if the row has no name_label view or if that view is not a TextView.
    holder.titleLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PizzaSelectionListAdapter.GroupViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.titleLabel = null;
  }
}

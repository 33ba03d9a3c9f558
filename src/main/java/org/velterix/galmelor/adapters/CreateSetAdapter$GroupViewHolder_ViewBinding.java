/*
 * Binds a group row of CreateSetAdapter to its holder, filling the holder's name and price labels
 * from an inflated row, and nulls them on unbind. Construction needs a row that holds both ids;
 * unbind may run only once.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CreateSetAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public CreateSetAdapter.GroupViewHolder target;

  @UiThread
  public CreateSetAdapter$GroupViewHolder_ViewBinding(CreateSetAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    // Both lookups throw if the id is absent under source or is not a TextView.
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateSetAdapter.GroupViewHolder target = this.target;
    // The target is read into a local and cleared before the fields are nulled, so any later
    // unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.priceLabel = null;
  }
}

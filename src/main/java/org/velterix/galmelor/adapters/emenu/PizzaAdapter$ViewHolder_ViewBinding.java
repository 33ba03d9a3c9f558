/*
 * Connects a PizzaAdapter.ViewHolder to its row. The constructor looks up the name, description,
 * check icon and image views by id in source and stores them. unbind nulls those four fields.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PizzaAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PizzaAdapter.ViewHolder target;

  @UiThread
  public PizzaAdapter$ViewHolder_ViewBinding(PizzaAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes the lookup throw, with the field name in the message.
    target.name = Utils.findRequiredViewAsType(source, R.id.pizza_name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.pizza_description, "field 'description'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PizzaAdapter.ViewHolder target = this.target;
    // The target is cleared first, so a repeated unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
    target.checkView = null;
    target.image = null;
  }
}

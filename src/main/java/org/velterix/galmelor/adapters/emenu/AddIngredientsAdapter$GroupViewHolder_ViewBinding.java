/*
 * Looks up the six views of an ingredient-group header by id in the header view and stores them in
 * a GroupViewHolder, then nulls those fields and its own target on unbind. Five views are cast to
 * TextView or ImageView, and the separator stays a plain View. Unbind can run only once, because a
 * second call finds the target already cleared and throws.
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

public class AddIngredientsAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public AddIngredientsAdapter.GroupViewHolder target;

  @UiThread
  public AddIngredientsAdapter$GroupViewHolder_ViewBinding(AddIngredientsAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.ingredientCount = Utils.findRequiredViewAsType(source, R.id.ingredient_count, "field 'ingredientCount'", TextView.class);
    target.restrictionsLabel = Utils.findRequiredViewAsType(source, R.id.restrictions_label, "field 'restrictionsLabel'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", ImageView.class);
    // No narrower type is requested because the adapter only sets this view's background colour.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AddIngredientsAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupName = null;
    target.ingredientCount = null;
    target.restrictionsLabel = null;
    target.checkView = null;
    target.indicator = null;
    target.separator = null;
  }
}

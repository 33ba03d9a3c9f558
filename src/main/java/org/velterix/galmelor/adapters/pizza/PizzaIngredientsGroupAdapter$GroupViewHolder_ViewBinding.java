/*
 * Binds a group-header holder's fields to views inside its header layout and clears them again.
 * The constructor looks up each view by id and assigns it to the matching holder field. unbind
 * nulls those fields and the stored target.
 */
package org.velterix.galmelor.adapters.pizza;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PizzaIngredientsGroupAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public PizzaIngredientsGroupAdapter.GroupViewHolder target;

  @UiThread
  public PizzaIngredientsGroupAdapter$GroupViewHolder_ViewBinding(
      PizzaIngredientsGroupAdapter.GroupViewHolder target, View source) {
    this.target = target;

    // Required lookups throw when the view is missing or has another type, so both header layouts
    // must provide all four ids.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'titleLabel'", TextView.class);
    target.restrictionsLabel = Utils.findRequiredViewAsType(source, R.id.restrictions_label, "field 'restrictionsLabel'", TextView.class);
    target.ingredientsCountLabel = Utils.findRequiredViewAsType(source, R.id.ingredients_count_label, "field 'ingredientsCountLabel'", TextView.class);
    target.ingredientsCheckView = Utils.findRequiredViewAsType(source, R.id.ingredients_count_check, "field 'ingredientsCheckView'", ImageView.class);
    // Optional lookup: the field is null when the layout has no indicator_view, and getGroupView
    // checks for null before using it.
    target.indicator = Utils.findOptionalViewAsType(source, R.id.indicator_view, "field 'indicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PizzaIngredientsGroupAdapter.GroupViewHolder target = this.target;
    // unbind works only once; a second call throws IllegalStateException because target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.restrictionsLabel = null;
    target.ingredientsCountLabel = null;
    target.ingredientsCheckView = null;
    target.indicator = null;
  }
}

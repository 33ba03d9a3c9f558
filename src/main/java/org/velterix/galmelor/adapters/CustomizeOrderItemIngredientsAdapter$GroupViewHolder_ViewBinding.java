/*
 * Binds a GroupViewHolder's fields to the views of one group header row and releases them on
 * unbind. Four of the views must exist in the layout. The indicator view may be absent, and its
 * field then stays null. After unbind, every field of the holder is null and a second unbind
 * throws.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemIngredientsAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public CustomizeOrderItemIngredientsAdapter.GroupViewHolder target;

  @UiThread
  public CustomizeOrderItemIngredientsAdapter$GroupViewHolder_ViewBinding(
      CustomizeOrderItemIngredientsAdapter.GroupViewHolder target, View source) {
    this.target = target;

    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.restrictionsLabel = Utils.findRequiredViewAsType(source, R.id.restrictions_label, "field 'restrictionsLabel'", TextView.class);
    target.countLabel = Utils.findRequiredViewAsType(source, R.id.count_label, "field 'countLabel'", TextView.class);
    // Left null when the header layout has no indicator_view; getGroupView reads it only in tm
    // mode.
    target.indicatorView = Utils.findOptionalViewAsType(source, R.id.indicator_view, "field 'indicatorView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemIngredientsAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the null check above.
    this.target = null;

    target.checkView = null;
    target.nameLabel = null;
    target.restrictionsLabel = null;
    target.countLabel = null;
    target.indicatorView = null;
  }
}

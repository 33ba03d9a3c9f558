/*
 * Connects the fields of ClientDisplayMultipleIngredientsFragment to the views of an inflated
 * layout and later clears them again. The constructor looks each view up by id with its expected
 * type. unbind nulls the same five fields and the stored target.
 */
package org.velterix.galmelor.fragments.clientdisplay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDisplayMultipleIngredientsFragment_ViewBinding implements Unbinder {
  public ClientDisplayMultipleIngredientsFragment target;

  @UiThread
  public ClientDisplayMultipleIngredientsFragment_ViewBinding(ClientDisplayMultipleIngredientsFragment target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type makes ButterKnife throw rather
    // than leave the field null.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.ingredientCount = Utils.findRequiredViewAsType(source, R.id.ingredient_count, "field 'ingredientCount'", TextView.class);
    target.restrictionsLabel = Utils.findRequiredViewAsType(source, R.id.restrictions_label, "field 'restrictionsLabel'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientDisplayMultipleIngredientsFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.groupName = null;
    target.ingredientCount = null;
    target.restrictionsLabel = null;
    target.checkView = null;
  }
}

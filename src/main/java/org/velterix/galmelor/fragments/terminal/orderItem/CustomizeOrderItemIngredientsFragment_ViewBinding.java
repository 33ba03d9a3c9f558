/*
 * Finds the ingredient fragment's list view and progress image in the inflated layout by id and
 * stores them on the fragment. unbind clears them again.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemIngredientsFragment_ViewBinding implements Unbinder {
  public CustomizeOrderItemIngredientsFragment target;

  @UiThread
  public CustomizeOrderItemIngredientsFragment_ViewBinding(
      CustomizeOrderItemIngredientsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has a
    // different type, so a layout change shows up at bind time.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'",
        ExpandableListView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'",
        ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemIngredientsFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressView = null;
  }
}

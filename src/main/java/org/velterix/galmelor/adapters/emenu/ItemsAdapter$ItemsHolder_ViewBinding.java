/*
 * Connects an ItemsAdapter.ItemsHolder to the views of its row layout. The constructor looks up
 * seven views by id in the given source view and stores each one in the matching holder field.
 * unbind later nulls those fields and drops the holder. It works only once per binding instance.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.ShadowLayout;

public class ItemsAdapter$ItemsHolder_ViewBinding implements Unbinder {
  public ItemsAdapter.ItemsHolder target;

  @UiThread
  public ItemsAdapter$ItemsHolder_ViewBinding(ItemsAdapter.ItemsHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class;
    // the quoted field name only labels that error.
    target.imageItem = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'imageItem'", ImageView.class);
    target.textItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'textItemName'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'textPrice'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.buttonAdd = Utils.findRequiredViewAsType(source, R.id.add, "field 'buttonAdd'", ImageView.class);
    target.frontLayout = Utils.findRequiredViewAsType(source, R.id.front, "field 'frontLayout'", RelativeLayout.class);
    target.shadowLayout = Utils.findRequiredViewAsType(source, R.id.shadow_layout, "field 'shadowLayout'", ShadowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemsAdapter.ItemsHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the row views be released even while the holder object itself is
    // still referenced.
    target.imageItem = null;
    target.textItemName = null;
    target.textPrice = null;
    target.progressBar = null;
    target.buttonAdd = null;
    target.frontLayout = null;
    target.shadowLayout = null;
  }
}

/*
 * Fills an item-set row holder from a row view. The constructor looks up the name text, price text
 * and check image by their ids under the given root, failing with an exception that names the
 * missing field. unbind clears all three.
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

public class ItemSetAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ItemSetAdapter.ViewHolder target;

  @UiThread
  public ItemSetAdapter$ViewHolder_ViewBinding(ItemSetAdapter.ViewHolder target, View source) {
    this.target = target;

    target.sizeName = Utils.findRequiredViewAsType(source, R.id.size_name, "field 'sizeName'", TextView.class);
    target.sizePrice = Utils.findRequiredViewAsType(source, R.id.size_price, "field 'sizePrice'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSetAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed, because target is cleared first and a second call finds it null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sizeName = null;
    target.sizePrice = null;
    target.checkView = null;
  }
}

/*
 * Fills a SizesAdapter row holder's name, price and check-button fields from the row view by id,
 * and unbind clears them. Each binding can be unbound once; a second call finds the target already
 * cleared and throws.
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

public class SizesAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SizesAdapter.ViewHolder target;

  @UiThread
  public SizesAdapter$ViewHolder_ViewBinding(SizesAdapter.ViewHolder target, View source) {
    this.target = target;

    // These are required lookups, so a missing view or one of another type fails here instead of
    // leaving a null field.
    target.sizeName = Utils.findRequiredViewAsType(source, R.id.size_name, "field 'sizeName'", TextView.class);
    target.sizePrice = Utils.findRequiredViewAsType(source, R.id.size_price, "field 'sizePrice'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SizesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sizeName = null;
    target.sizePrice = null;
    target.checkView = null;
  }
}

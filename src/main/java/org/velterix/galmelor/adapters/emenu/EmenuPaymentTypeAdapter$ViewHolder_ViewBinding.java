/*
 * Connects an EmenuPaymentTypeAdapter.ViewHolder to a payment row. Three required views, a name
 * text, a price text and a check image, are found by id in the source view and stored in the
 * holder. unbind clears these fields and the target, and it can run only once, because the null
 * check makes a repeat call throw.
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

public class EmenuPaymentTypeAdapter$ViewHolder_ViewBinding implements Unbinder {
  public EmenuPaymentTypeAdapter.ViewHolder target;

  @UiThread
  public EmenuPaymentTypeAdapter$ViewHolder_ViewBinding(EmenuPaymentTypeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.sizeName = Utils.findRequiredViewAsType(source, R.id.size_name, "field 'sizeName'", TextView.class);
    target.sizePrice = Utils.findRequiredViewAsType(source, R.id.size_price, "field 'sizePrice'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuPaymentTypeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sizeName = null;
    target.sizePrice = null;
    target.checkView = null;
  }
}

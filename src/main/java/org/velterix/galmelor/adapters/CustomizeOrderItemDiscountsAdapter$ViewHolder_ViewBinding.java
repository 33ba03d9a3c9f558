/*
 * Looks up a discount row's check icon, name and value labels and body layout by id into a
 * CustomizeOrderItemDiscountsAdapter.ViewHolder. Binding fails if any view is missing or of
 * another type, and unbind nulls the four fields again.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemDiscountsAdapter$ViewHolder_ViewBinding implements Unbinder {

  public CustomizeOrderItemDiscountsAdapter.ViewHolder target;


  @UiThread
  public CustomizeOrderItemDiscountsAdapter$ViewHolder_ViewBinding(CustomizeOrderItemDiscountsAdapter.ViewHolder target, View source) {
    this.target = target;


    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.discountLabel = Utils.findRequiredViewAsType(source, R.id.discount_label, "field 'discountLabel'", TextView.class);
    // bodyLayout is the view whose selected state the adapter toggles to mark the chosen discount.
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemDiscountsAdapter.ViewHolder target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;



    target.checkView = null;
    target.nameLabel = null;
    target.discountLabel = null;
    target.bodyLayout = null;

  }

}

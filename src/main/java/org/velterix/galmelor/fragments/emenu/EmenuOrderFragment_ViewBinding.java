/*
 * Binds the eight view fields of EmenuOrderFragment to views in its layout by id, and releases
 * them on unbind. Each lookup fails at bind time when the view is absent or, for typed fields, of
 * a different class, so the layout must contain all eight ids. unbind drops the target reference
 * first, then nulls each field, and throws if it is called again.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuOrderFragment_ViewBinding implements Unbinder {
  public EmenuOrderFragment target;

  @UiThread
  public EmenuOrderFragment_ViewBinding(EmenuOrderFragment target, View source) {
    this.target = target;

    target.textLocalizationName = Utils.findRequiredViewAsType(source, R.id.localization_name, "field 'textLocalizationName'", TextView.class);
    target.textTotalSum = Utils.findRequiredViewAsType(source, R.id.total_sum, "field 'textTotalSum'", TextView.class);
    target.listOrderItems = Utils.findRequiredViewAsType(source, R.id.current_order_items, "field 'listOrderItems'", ListView.class);
    target.buttonOrder = Utils.findRequiredViewAsType(source, R.id.order, "field 'buttonOrder'", TextView.class);
    target.buttonOrderAndPay = Utils.findRequiredViewAsType(source, R.id.order_and_pay, "field 'buttonOrderAndPay'", TextView.class);
    // header is looked up untyped, so any View class with that id satisfies it.
    target.header = Utils.findRequiredView(source, R.id.emenu_header, "field 'header'");
    target.textTotalLabelSum = Utils.findRequiredViewAsType(source, R.id.total_sum_label, "field 'textTotalLabelSum'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared before the fields, a repeat call hits the check above even though
    // the fragment's fields are already null.
    this.target = null;

    target.textLocalizationName = null;
    target.textTotalSum = null;
    target.listOrderItems = null;
    target.buttonOrder = null;
    target.buttonOrderAndPay = null;
    target.header = null;
    target.textTotalLabelSum = null;
    target.background = null;
  }
}

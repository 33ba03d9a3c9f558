/*
 * Fills the four view fields of a VoucherDiscountsAdapter.ViewHolder with views looked up by id
 * inside a row view, and clears those fields again when unbind is called.
 */
package org.velterix.galmelor.adapters.vouchers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class VoucherDiscountsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public VoucherDiscountsAdapter.ViewHolder target;

  @UiThread
  public VoucherDiscountsAdapter$ViewHolder_ViewBinding(VoucherDiscountsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field name goes into that error message.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    // The divider is kept as a plain View, so this lookup does no type check.
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
    target.details = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'details'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoucherDiscountsAdapter.ViewHolder target = this.target;
    // A binding can be cleared only once, and a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind call reaches the
    // check above.
    this.target = null;

    target.nameLabel = null;
    target.bodyLayout = null;
    target.dividerView = null;
    target.details = null;
  }
}

/*
 * Fills the five view fields of a VouchersAdapter.ViewHolder, including the path label, with views
 * looked up by id in a row view, and clears them again on unbind.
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

public class VouchersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public VouchersAdapter.ViewHolder target;

  @UiThread
  public VouchersAdapter$ViewHolder_ViewBinding(VouchersAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws, and the quoted field name is used in the
    // message.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.pathLabel = Utils.findRequiredViewAsType(source, R.id.path_label, "field 'pathLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    // The divider needs no type check because the field is a plain View.
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
    target.details = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'details'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VouchersAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the target was already dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled first so that a repeated call is caught by the check above.
    this.target = null;

    target.nameLabel = null;
    target.pathLabel = null;
    target.bodyLayout = null;
    target.dividerView = null;
    target.details = null;
  }
}

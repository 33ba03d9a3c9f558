/*
 * Wires the four views of a driver cell into a BeamDrivesAdapter.ViewHolder when built, and clears
 * those same fields again on unbind.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class BeamDrivesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BeamDrivesAdapter.ViewHolder target;

  @UiThread
  public BeamDrivesAdapter$ViewHolder_ViewBinding(BeamDrivesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is by id in the cell's root view; the string names the field for ButterKnife's
    // error if the view is absent or of another type.
    target.tvOrderCount = Utils.findRequiredViewAsType(source, R.id.tv_order_count, "field 'tvOrderCount'", TextView.class);
    target.ivOrder = Utils.findRequiredViewAsType(source, R.id.iv_order, "field 'ivOrder'", ImageView.class);
    target.tvFarDistance = Utils.findRequiredViewAsType(source, R.id.tv_far_distance, "field 'tvFarDistance'", TextView.class);
    target.tvImageDriver = Utils.findRequiredViewAsType(source, R.id.tv_image_driver, "field 'tvImageDriver'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeamDrivesAdapter.ViewHolder target = this.target;
    // Unbinding a second time throws, because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrderCount = null;
    target.ivOrder = null;
    target.tvFarDistance = null;
    target.tvImageDriver = null;
  }
}

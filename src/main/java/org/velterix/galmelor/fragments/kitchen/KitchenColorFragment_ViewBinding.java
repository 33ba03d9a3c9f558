/*
 * ButterKnife binding for KitchenColorFragment. The constructor copies the four swatch ImageViews
 * and the restore button from the inflated view into the fragment's fields; unbind nulls those
 * fields again. The fragment's onDestroyView calls unbind through the Unbinder it kept.
 */
package org.velterix.galmelor.fragments.kitchen;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class KitchenColorFragment_ViewBinding implements Unbinder {
  public KitchenColorFragment target;

  @UiThread
  public KitchenColorFragment_ViewBinding(KitchenColorFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the layout or the view is not an
    // ImageView. The quoted field name is only used in that error message.
    target.targetColorViewOther = Utils.findRequiredViewAsType(source, R.id.color_label_view_other, "field 'targetColorViewOther'", ImageView.class);
    target.targetColorViewDelivery = Utils.findRequiredViewAsType(source, R.id.color_label_view_delivery, "field 'targetColorViewDelivery'", ImageView.class);
    target.targetColorViewCatering = Utils.findRequiredViewAsType(source, R.id.color_label_view_catering, "field 'targetColorViewCatering'", ImageView.class);
    target.targetColorViewTakeout = Utils.findRequiredViewAsType(source, R.id.color_label_view_takeout, "field 'targetColorViewTakeout'", ImageView.class);
    // The restore button is kept as a plain View, since only its click is used.
    target.restoreColorPickerButton = Utils.findRequiredView(source, R.id.button_restore_color_picker, "field 'restoreColorPickerButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    KitchenColorFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that any later call hits the check above.
    this.target = null;

    target.targetColorViewOther = null;
    target.targetColorViewDelivery = null;
    target.targetColorViewCatering = null;
    target.targetColorViewTakeout = null;
    target.restoreColorPickerButton = null;
  }
}

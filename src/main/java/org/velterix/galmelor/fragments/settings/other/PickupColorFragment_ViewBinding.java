/*
 * Connects the views of the pickup colour settings layout to a PickupColorFragment and later
 * releases them. The constructor finds each view by its layout id inside the source view and
 * stores it in the matching field of the target. unbind then sets those same fields to null, so
 * the fragment stops holding the views. The constructor must run before unbind, and unbind can
 * succeed only once.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PickupColorFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null by unbind, and that null is how a
   * second unbind is detected.
   */
  public PickupColorFragment target;

  @UiThread
  public PickupColorFragment_ViewBinding(PickupColorFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing from the source view or the view is
    // not an ImageView. The quoted field name appears in that error, so each text matches the
    // field it fills.
    target.textColorViewInProgress = Utils.findRequiredViewAsType(source, R.id.text_color_view_in_progress, "field 'textColorViewInProgress'", ImageView.class);
    target.backgroundColorViewInProgress = Utils.findRequiredViewAsType(source, R.id.background_color_view_in_progress, "field 'backgroundColorViewInProgress'", ImageView.class);
    target.textColorViewCompleted = Utils.findRequiredViewAsType(source, R.id.text_color_view_completed, "field 'textColorViewCompleted'", ImageView.class);
    target.backgroundColorViewCompleted = Utils.findRequiredViewAsType(source, R.id.background_color_view_completed, "field 'backgroundColorViewCompleted'", ImageView.class);
    target.headerColorViewInProgress = Utils.findRequiredViewAsType(source, R.id.header_color_view_in_progress, "field 'headerColorViewInProgress'", ImageView.class);
    target.headerBackgroundViewInProgress = Utils.findRequiredViewAsType(source, R.id.header_background_view_in_progress, "field 'headerBackgroundViewInProgress'", ImageView.class);
    target.headerColorViewCompleted = Utils.findRequiredViewAsType(source, R.id.header_color_view_completed, "field 'headerColorViewCompleted'", ImageView.class);
    target.headerBackgroundViewCompleted = Utils.findRequiredViewAsType(source, R.id.header_background_view_completed, "field 'headerBackgroundViewCompleted'", ImageView.class);
    target.dividerColorView = Utils.findRequiredViewAsType(source, R.id.divider_color_view, "field 'dividerColorView'", ImageView.class);
    // This view is looked up without a type check, so any View subclass is accepted for
    // restoreColorPickerButton.
    target.restoreColorPickerButton = Utils.findRequiredView(source, R.id.button_restore_color_picker, "field 'restoreColorPickerButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PickupColorFragment target = this.target;
    // A second unbind, or one after an earlier unbind, reaches here with a null target and fails
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before its fields are cleared, so the null check above already sees
    // the cleared state.
    this.target = null;

    target.textColorViewInProgress = null;
    target.backgroundColorViewInProgress = null;
    target.textColorViewCompleted = null;
    target.backgroundColorViewCompleted = null;
    target.headerColorViewInProgress = null;
    target.headerBackgroundViewInProgress = null;
    target.headerColorViewCompleted = null;
    target.headerBackgroundViewCompleted = null;
    target.dividerColorView = null;
    target.restoreColorPickerButton = null;
  }
}

/*
 * Binds widgets from a kitchen role settings view into fields of a KitchenRoleFragment, then
 * releases them. The constructor looks up each widget by id in the given source view and stores it
 * on the fragment. unbind nulls those same fields and drops the fragment reference, so a binding
 * can be cleared only once.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class KitchenRoleFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  public KitchenRoleFragment target;

  @UiThread
  public KitchenRoleFragment_ViewBinding(KitchenRoleFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not the given
    // class; the quoted field name appears in that error.
    target.showOnlySupportedPosition = Utils.findRequiredViewAsType(source, R.id.checkbox_show_only_supported_position, "field 'showOnlySupportedPosition'", CheckBox.class);
    target.ignoreCheckTable = Utils.findRequiredViewAsType(source, R.id.checkbox_without_table, "field 'ignoreCheckTable'", CheckBox.class);
    target.showCompletedCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox_show_completed, "field 'showCompletedCheckbox'", CheckBox.class);
    target.showNotificationCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox_show_notification, "field 'showNotificationCheckbox'", CheckBox.class);
    // The only Spinner here, looked up by the service_type id.
    target.showCompletingSpinner = Utils.findRequiredViewAsType(source, R.id.service_type, "field 'showCompletingSpinner'", Spinner.class);
    target.checkboxSystemSound = Utils.findRequiredViewAsType(source, R.id.check_system_sound, "field 'checkboxSystemSound'", CheckBox.class);
    target.checkBoxAutoTaken = Utils.findRequiredViewAsType(source, R.id.checkbox_auto_taken, "field 'checkBoxAutoTaken'", CheckBox.class);
    target.checkBoxSortByCreatedTime = Utils.findRequiredViewAsType(source, R.id.checkbox_sort_created_time, "field 'checkBoxSortByCreatedTime'", CheckBox.class);
    target.buttonStart = Utils.findRequiredViewAsType(source, R.id.button_kds_start, "field 'buttonStart'", Button.class);
    target.buttonKDSSettings = Utils.findRequiredViewAsType(source, R.id.button_kds_settings, "field 'buttonKDSSettings'", Button.class);
    target.buttonColorPicker = Utils.findRequiredViewAsType(source, R.id.button_settings_color_picker, "field 'buttonColorPicker'", Button.class);
    target.checkboxMute = Utils.findRequiredViewAsType(source, R.id.check_mute, "field 'checkboxMute'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KitchenRoleFragment target = this.target;
    // Guards against a second unbind, which fails loudly here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that this binding no longer keeps the fragment reachable.
    this.target = null;

    // After this, fragment code that reads any of these fields gets null, so it must not touch
    // them once its view is gone.
    target.showOnlySupportedPosition = null;
    target.ignoreCheckTable = null;
    target.showCompletedCheckbox = null;
    target.showNotificationCheckbox = null;
    target.showCompletingSpinner = null;
    target.checkboxSystemSound = null;
    target.checkBoxAutoTaken = null;
    target.checkBoxSortByCreatedTime = null;
    target.buttonStart = null;
    target.buttonKDSSettings = null;
    target.buttonColorPicker = null;
    target.checkboxMute = null;
  }
}

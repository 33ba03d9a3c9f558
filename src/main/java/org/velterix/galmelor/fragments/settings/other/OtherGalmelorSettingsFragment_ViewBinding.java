/*
 * Connects the settings fragment's view fields to views inside an inflated layout and later clears
 * them. The constructor looks up each view by resource id in the given root view and assigns it to
 * the matching field on the target. unbind reverses this by nulling every assigned field and
 * dropping the target, so a binding is built once and unbound at most once.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OtherGalmelorSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind, and null afterwards, which is how unbind detects a
   * second call.
   */
  public OtherGalmelorSettingsFragment target;

  @UiThread
  public OtherGalmelorSettingsFragment_ViewBinding(OtherGalmelorSettingsFragment target,
      View source) {
    this.target = target;

    // A required lookup throws with the quoted field name when the id is missing from the layout
    // or the view is not of the given class, so every layout used with this binding must contain
    // these ids.
    target.checkboxCloseItemSizeDialog = Utils.findRequiredViewAsType(source, R.id.check_close_item_size_dialog, "field 'checkboxCloseItemSizeDialog'", CheckBox.class);
    target.checkboxMute = Utils.findRequiredViewAsType(source, R.id.check_mute, "field 'checkboxMute'", CheckBox.class);
    target.checkboxKioskMode = Utils.findRequiredViewAsType(source, R.id.check_kiosk_mode, "field 'checkboxKioskMode'", CheckBox.class);
    target.checkBoxShowMessage = Utils.findRequiredViewAsType(source, R.id.check_show_message, "field 'checkBoxShowMessage'", CheckBox.class);
    target.checkAssignTimeItem = Utils.findRequiredViewAsType(source, R.id.assign_time_item, "field 'checkAssignTimeItem'", CheckBox.class);
    // This spinner is optional: if the layout has no such id, the field stays null, so code that
    // uses it must check for null.
    target.customButtonRowsSpinner = Utils.findOptionalViewAsType(source, R.id.custom_button_rows_spinner, "field 'customButtonRowsSpinner'", Spinner.class);
    target.autoLogoutDelaySpinner = Utils.findRequiredViewAsType(source, R.id.auto_logout_delay_spinner, "field 'autoLogoutDelaySpinner'", Spinner.class);
    target.loyaltyCardSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_loyalty_card, "field 'loyaltyCardSpinner'", Spinner.class);
    target.textViewCamera = Utils.findRequiredViewAsType(source, R.id.camera_label, "field 'textViewCamera'", TextView.class);
    target.loyaltyCardSpinnerCamera = Utils.findRequiredViewAsType(source, R.id.spinner_loyalty_card_camera, "field 'loyaltyCardSpinnerCamera'", Spinner.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_other_settings, "field 'scrollView'", ScrollView.class);
    target.showReservation = Utils.findRequiredViewAsType(source, R.id.show_reservation, "field 'showReservation'", CheckBox.class);
    // This is a plain lookup with no type check and no requirement, so the divider field is null
    // whenever the layout lacks this id.
    target.loyaltyCardCameraDivider = source.findViewById(R.id.loyalty_card_camera_divider);
    target.mapTileSourceSpinner = Utils.findRequiredViewAsType(source, R.id.map_tile_source_spinner, "field 'mapTileSourceSpinner'", Spinner.class);
    target.frobPaymentVoucher = Utils.findRequiredViewAsType(source, R.id.frob_payment_voucher, "field 'frobPaymentVoucher'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherGalmelorSettingsFragment target = this.target;
    // A second unbind fails here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkboxCloseItemSizeDialog = null;
    target.checkboxMute = null;
    target.checkboxKioskMode = null;
    target.checkBoxShowMessage = null;
    target.checkAssignTimeItem = null;
    target.customButtonRowsSpinner = null;
    target.autoLogoutDelaySpinner = null;
    target.loyaltyCardSpinner = null;
    target.textViewCamera = null;
    target.loyaltyCardSpinnerCamera = null;
    target.scrollView = null;
    target.showReservation = null;
    target.loyaltyCardCameraDivider = null;
    target.mapTileSourceSpinner = null;
    target.frobPaymentVoucher = null;
  }
}

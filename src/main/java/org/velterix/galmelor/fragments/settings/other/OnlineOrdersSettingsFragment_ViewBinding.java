/*
 * Connects OnlineOrdersSettingsFragment to its inflated layout. The constructor looks up twelve
 * check boxes and a map view by id and stores them in the fragment's fields. It then attaches
 * debounced click listeners that forward to the fragment's back, coordinates, location-set and
 * location-cancel handlers. The View fields keep the clicked views so that unbind can detach those
 * listeners later. The constructor must run on the UI thread before the fragment touches any bound
 * field, and unbind may be called only once; afterwards every bound field of the fragment is null.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.osmdroid.views.MapView;
import org.velterix.galmelor.R;

public class OnlineOrdersSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this object fills; unbind sets it to null and uses that null to detect a
   * second call.
   */
  public OnlineOrdersSettingsFragment target;

  /**
   * Kept only if the layout has a back button, so it stays null when the layout has none.
   */
  public View backButtonView;

  /**
   * These three views are always found in the constructor, because their lookups are required, so
   * unbind can clear them without a null check.
   */
  public View setCoordinatesView;

  public View locationSetView;

  public View locationCancelView;

  @UiThread
  public OnlineOrdersSettingsFragment_ViewBinding(final OnlineOrdersSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field when the id is missing or the
    // view has a different type. A layout without any one of these views therefore cannot be bound
    // at all.
    target.printClientNote = Utils.findRequiredViewAsType(source, R.id.order_hold_print_client_note, "field 'printClientNote'", CheckBox.class);
    target.upMenuCheckBox = Utils.findRequiredViewAsType(source, R.id.upmenu, "field 'upMenuCheckBox'", CheckBox.class);
    target.printDeliveryCheckBox = Utils.findRequiredViewAsType(source, R.id.print_delivery_after_pay, "field 'printDeliveryCheckBox'", CheckBox.class);
    target.callWaiterCheckBox = Utils.findRequiredViewAsType(source, R.id.show_call_waiter, "field 'callWaiterCheckBox'", CheckBox.class);
    target.cartOnlineCheckBox = Utils.findRequiredViewAsType(source, R.id.show_cart_online, "field 'cartOnlineCheckBox'", CheckBox.class);
    target.cartOnlineCheckBoxEMenu = Utils.findRequiredViewAsType(source, R.id.show_cart_online_emenu, "field 'cartOnlineCheckBoxEMenu'", CheckBox.class);
    target.muteSoundCheckBox = Utils.findRequiredViewAsType(source, R.id.mute_cart_online, "field 'muteSoundCheckBox'", CheckBox.class);
    target.repeatSoundCheckBox = Utils.findRequiredViewAsType(source, R.id.repeat_cart_online, "field 'repeatSoundCheckBox'", CheckBox.class);
    target.showReservationOnlineCheckBox = Utils.findRequiredViewAsType(source, R.id.show_reservation_online, "field 'showReservationOnlineCheckBox'", CheckBox.class);
    target.skipCardPaymentCheckBox = Utils.findRequiredViewAsType(source, R.id.skip_card_payment, "field 'skipCardPaymentCheckBox'", CheckBox.class);
    target.autoAcceptCartCheckBox = Utils.findRequiredViewAsType(source, R.id.auto_accept_paid_cart, "field 'autoAcceptCartCheckBox'", CheckBox.class);
    target.autoAcceptCartEmenuCheckBox = Utils.findRequiredViewAsType(source, R.id.auto_accept_cart_emenu, "field 'autoAcceptCartEmenuCheckBox'", CheckBox.class);
    // The map is bound like the check boxes, as a required view of type MapView.
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    // The back button is optional: a plain lookup returns null when the view is absent, and then
    // no listener is attached, unlike the three buttons below.
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      backButtonView = view;
      // The debouncing listener ignores repeated clicks in quick succession, so a double tap runs
      // the fragment handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackButtonClick();
        }
      });
    }
    // A missing coordinates, set or cancel button makes binding fail; the error message names the
    // handler method that needed the view.
    view = Utils.findRequiredView(source, R.id.button_set_coordinates, "method 'onCoordinatesClick'");
    setCoordinatesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoordinatesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_set, "method 'onLocationSetClick'");
    locationSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationSetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_cancel, "method 'onLocationCancelClick'");
    locationCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnlineOrdersSettingsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printClientNote = null;
    target.upMenuCheckBox = null;
    target.printDeliveryCheckBox = null;
    target.callWaiterCheckBox = null;
    target.cartOnlineCheckBox = null;
    target.cartOnlineCheckBoxEMenu = null;
    target.muteSoundCheckBox = null;
    target.repeatSoundCheckBox = null;
    target.showReservationOnlineCheckBox = null;
    target.skipCardPaymentCheckBox = null;
    target.autoAcceptCartCheckBox = null;
    target.autoAcceptCartEmenuCheckBox = null;
    target.mMap = null;

    // This null check mirrors the optional lookup in the constructor; the other three views were
    // always set there, so they are cleared without a check.
    if (backButtonView != null) {
      backButtonView.setOnClickListener(null);
      backButtonView = null;
    }
    setCoordinatesView.setOnClickListener(null);
    setCoordinatesView = null;
    locationSetView.setOnClickListener(null);
    locationSetView = null;
    locationCancelView.setOnClickListener(null);
    locationCancelView = null;
  }
}

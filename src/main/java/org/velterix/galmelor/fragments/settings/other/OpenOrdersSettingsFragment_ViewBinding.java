/*
 * Connects OpenOrdersSettingsFragment to its inflated layout. The constructor stores six spinners
 * and seven check boxes, found by id, in the fragment's fields. If a back button exists, it also
 * attaches a debounced click listener that calls onBackButtonClick. unbind reverses this by
 * nulling those fields and detaching the listener, and it may be called only once.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OpenOrdersSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees this and throws.
   */
  public OpenOrdersSettingsFragment target;

  /**
   * Set only when the layout contains a back button, so that unbind can remove its listener.
   */
  public View backButtonView;

  @UiThread
  public OpenOrdersSettingsFragment_ViewBinding(final OpenOrdersSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent or the view is not of the requested class,
    // and the quoted text names the field in that error. The fragment's onCreateView relies on all
    // thirteen fields being non-null once this returns.
    target.openOrdersBehaviourSpinner = Utils.findRequiredViewAsType(source, R.id.open_orders_behaviour_spinner, "field 'openOrdersBehaviourSpinner'", Spinner.class);
    target.orderHoldBehaviourSpinner = Utils.findRequiredViewAsType(source, R.id.order_hold_behaviour_spinner, "field 'orderHoldBehaviourSpinner'", Spinner.class);
    target.orderHoldTargetSpinner = Utils.findRequiredViewAsType(source, R.id.order_hold_target_spinner, "field 'orderHoldTargetSpinner'", Spinner.class);
    target.orderSecondaryNumberModSpinner = Utils.findRequiredViewAsType(source, R.id.order_secondary_number_mod_spinner, "field 'orderSecondaryNumberModSpinner'", Spinner.class);
    target.orderSecondaryNumberPrefixSpinner = Utils.findRequiredViewAsType(source, R.id.order_secondary_number_prefix_spinner, "field 'orderSecondaryNumberPrefixSpinner'", Spinner.class);
    target.orderSecondaryPrintType = Utils.findRequiredViewAsType(source, R.id.order_secondary_print_type, "field 'orderSecondaryPrintType'", Spinner.class);
    target.kitchenUnnotifiedAlertsCheckbox = Utils.findRequiredViewAsType(source, R.id.kitchen_unnotified_alerts_chekbox, "field 'kitchenUnnotifiedAlertsCheckbox'", CheckBox.class);
    target.compensateOrderCheckBox = Utils.findRequiredViewAsType(source, R.id.order_hold_compensate, "field 'compensateOrderCheckBox'", CheckBox.class);
    target.tableOccupiedCheckBox = Utils.findRequiredViewAsType(source, R.id.table_occupied, "field 'tableOccupiedCheckBox'", CheckBox.class);
    target.guestNumberRemind = Utils.findRequiredViewAsType(source, R.id.guest_number_remind, "field 'guestNumberRemind'", CheckBox.class);
    target.sendKitchen = Utils.findRequiredViewAsType(source, R.id.send_kitchen, "field 'sendKitchen'", CheckBox.class);
    target.showKitchen = Utils.findRequiredViewAsType(source, R.id.show_kitchen, "field 'showKitchen'", CheckBox.class);
    target.showRecommendedItemSet = Utils.findRequiredViewAsType(source, R.id.show_recommendation_item_set, "field 'showRecommendedItemSet'", CheckBox.class);
    // Some layouts may lack a back button, so a plain lookup is used here, and a null result skips
    // the listener.
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      backButtonView = view;
      // Debouncing ignores further clicks in quick succession, so one tap leads to one return to
      // the previous fragment.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackButtonClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenOrdersSettingsFragment target = this.target;
    // Guards against a second unbind after the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, the fragment's listeners would find null fields if they ran.
    target.openOrdersBehaviourSpinner = null;
    target.orderHoldBehaviourSpinner = null;
    target.orderHoldTargetSpinner = null;
    target.orderSecondaryNumberModSpinner = null;
    target.orderSecondaryNumberPrefixSpinner = null;
    target.orderSecondaryPrintType = null;
    target.kitchenUnnotifiedAlertsCheckbox = null;
    target.compensateOrderCheckBox = null;
    target.tableOccupiedCheckBox = null;
    target.guestNumberRemind = null;
    target.sendKitchen = null;
    target.showKitchen = null;
    target.showRecommendedItemSet = null;

    // The view is null when the layout had no back button, and then there is nothing to detach.
    if (backButtonView != null) {
      backButtonView.setOnClickListener(null);
      backButtonView = null;
    }
  }
}

/*
 * Connects the widgets of the order-history list screen to the fields of an
 * OrderHistoryListFragment, and clears them again in unbind(). Binding mixes three kinds of
 * lookup: required views that must exist, one optional typed view, and plain findViewById calls.
 * The list and the filter controls are required, while the dialog, search, settings and button
 * views may be missing from a given layout and are then left null. unbind() works as a one-shot
 * release, like the other binder.
 */
package org.velterix.galmelor.fragments.settings.history;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kuterna.phelv.PinnedHeaderExpListView;

import org.velterix.galmelor.R;

public class OrderHistoryListFragment_ViewBinding implements Unbinder {
  public OrderHistoryListFragment target;

  @UiThread
  public OrderHistoryListFragment_ViewBinding(OrderHistoryListFragment target, View source) {
    this.target = target;

    // The list and all eight filter controls must be present, or binding throws here with the
    // field name in the message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", PinnedHeaderExpListView.class);
    target.roomSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_room_spinner, "field 'roomSpinner'", Spinner.class);
    target.paymentSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_payment_spinner, "field 'paymentSpinner'", Spinner.class);
    target.cashierSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_user_spinner, "field 'cashierSpinner'", Spinner.class);
    target.kitchenSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_place_type_spinner, "field 'kitchenSpinner'", Spinner.class);
    target.targetSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_target_spinner, "field 'targetSpinner'", Spinner.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_status_spinner, "field 'statusSpinner'", Spinner.class);
    target.fiscalStatusSpinner = Utils.findRequiredViewAsType(source, R.id.filter_by_fiscal_status_spinner, "field 'fiscalStatusSpinner'", Spinner.class);
    target.filter = Utils.findRequiredViewAsType(source, R.id.edit_filter, "field 'filter'", EditText.class);
    // Plain findViewById returns null without error when the id is absent, so these fields may be
    // null on layouts without them and are not type-checked here.
    target.dialog = source.findViewById(R.id.dialog);
    target.okButton = source.findViewById(R.id.ok);
    // Optional and type-checked: null if missing, but a view of another type under this id still
    // fails.
    target.filterText = Utils.findOptionalViewAsType(source, R.id.filter_count, "field 'filterText'", TextView.class);
    target.filterLayout = source.findViewById(R.id.filter_layout);
    target.searchButton = source.findViewById(R.id.search_button);
    target.settingsLayout = source.findViewById(R.id.settings_layout);
    target.settingsButton = source.findViewById(R.id.settings_button);
    target.filterSearchLayout = source.findViewById(R.id.filters_search);
    target.buttonSearchOrder = source.findViewById(R.id.button_search_order);
    target.buttonCancelSearch = source.findViewById(R.id.button_cancel_search_order);
    target.buttonClearFilters = source.findViewById(R.id.button_clear_filters);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderHistoryListFragment target = this.target;
    // Rejects a second unbind, then drops the fragment reference before nulling its fields, the
    // same order as the details binder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.roomSpinner = null;
    target.paymentSpinner = null;
    target.cashierSpinner = null;
    target.kitchenSpinner = null;
    target.targetSpinner = null;
    target.statusSpinner = null;
    target.fiscalStatusSpinner = null;
    target.filter = null;
    target.dialog = null;
    target.okButton = null;
    target.filterText = null;
    target.filterLayout = null;
    target.searchButton = null;
    target.settingsLayout = null;
    target.settingsButton = null;
    target.filterSearchLayout = null;
    target.buttonSearchOrder = null;
    target.buttonCancelSearch = null;
    target.buttonClearFilters = null;
  }
}

/*
 * Connects ClientDetailsFragment's fields to the views of its inflated layout and wires the two
 * clickable buttons to the fragment's handlers; unbind undoes both. Each lookup goes through
 * ButterKnife's findRequiredView helpers, which throw when an id is missing or the view has the
 * wrong type, and name the field in the message. A binding serves one fragment view, and unbind
 * may run only once.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being filled. unbind sets it to null, which marks the bindings as cleared.
   */
  public ClientDetailsFragment target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  public View viewBlockButton;

  public View viewShowInOpenOrders;

  @UiThread
  public ClientDetailsFragment_ViewBinding(final ClientDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.textClientName = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'textClientName'", TextView.class);
    target.textClientNip = Utils.findRequiredViewAsType(source, R.id.client_nip, "field 'textClientNip'", TextView.class);
    target.textClientPhone = Utils.findRequiredViewAsType(source, R.id.client_phone, "field 'textClientPhone'", TextView.class);
    target.textClientEmail = Utils.findRequiredViewAsType(source, R.id.client_email, "field 'textClientEmail'", TextView.class);
    target.textClientAddress = Utils.findRequiredViewAsType(source, R.id.client_adress, "field 'textClientAddress'", TextView.class);
    target.textClientNote = Utils.findRequiredViewAsType(source, R.id.clients_info_note, "field 'textClientNote'", TextView.class);
    target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
    target.buttonMonthlyOrderTotal = Utils.findRequiredViewAsType(source, R.id.client_monthly_order_total, "field 'buttonMonthlyOrderTotal'", Button.class);
    target.buttonMonthlyOrderCount = Utils.findRequiredViewAsType(source, R.id.client_monthly_order_count, "field 'buttonMonthlyOrderCount'", Button.class);
    target.removeClientButton = Utils.findRequiredViewAsType(source, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
    target.linearCardListView = Utils.findRequiredViewAsType(source, R.id.linear_listview, "field 'linearCardListView'", LinearLayout.class);
    target.textLoyaltyCardsTitle = Utils.findRequiredViewAsType(source, R.id.loyalty_cards_title, "field 'textLoyaltyCardsTitle'", TextView.class);
    target.viewLoyaltyCardsDivider = Utils.findRequiredView(source, R.id.loyalty_cards_divider, "field 'viewLoyaltyCardsDivider'");
    target.openOrdersTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_open_orders, "field 'openOrdersTableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.show_in_open_orders, "field 'showInOpenOrdersButton' and method 'onShowInOpenOrdersClick'");
    target.showInOpenOrdersButton = Utils.castView(view, R.id.show_in_open_orders, "field 'showInOpenOrdersButton'", Button.class);
    viewShowInOpenOrders = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap does not trigger the
    // filtered open-orders result twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowInOpenOrdersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.block_button, "field 'blockButton' and method 'onBlockButtonClick'");
    target.blockButton = Utils.castView(view, R.id.block_button, "field 'blockButton'", Button.class);
    viewBlockButton = view;
    // A quick double tap therefore toggles the blocked flag once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockButtonClick();
      }
    });
    target.blockDivider = Utils.findRequiredView(source, R.id.block_divider, "field 'blockDivider'");
    target.textNipLabel = Utils.findRequiredViewAsType(source, R.id.client_nip_label, "field 'textNipLabel'", TextView.class);
    target.textPhoneLabel = Utils.findRequiredViewAsType(source, R.id.client_phone_label, "field 'textPhoneLabel'", TextView.class);
    target.textAddressLabel = Utils.findRequiredViewAsType(source, R.id.client_address_label, "field 'textAddressLabel'", TextView.class);
    target.textGroupLabel = Utils.findRequiredViewAsType(source, R.id.client_group_label, "field 'textGroupLabel'", TextView.class);
    target.textGroup = Utils.findRequiredViewAsType(source, R.id.client_group, "field 'textGroup'", TextView.class);
    target.setClientLocationButton = Utils.findRequiredViewAsType(source, R.id.set_location, "field 'setClientLocationButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientDetailsFragment target = this.target;
    // A second call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, and the work goes on through the local copy.
    this.target = null;

    // After this, fragment code that touches views, such as onClientSelected, would hit null
    // fields, so it must not run once unbind has run.
    target.textClientName = null;
    target.textClientNip = null;
    target.textClientPhone = null;
    target.textClientEmail = null;
    target.textClientAddress = null;
    target.textClientNote = null;
    target.clientContainer = null;
    target.buttonMonthlyOrderTotal = null;
    target.buttonMonthlyOrderCount = null;
    target.removeClientButton = null;
    target.linearCardListView = null;
    target.textLoyaltyCardsTitle = null;
    target.viewLoyaltyCardsDivider = null;
    target.openOrdersTableLayout = null;
    target.showInOpenOrdersButton = null;
    target.blockButton = null;
    target.blockDivider = null;
    target.textNipLabel = null;
    target.textPhoneLabel = null;
    target.textAddressLabel = null;
    target.textGroupLabel = null;
    target.textGroup = null;
    target.setClientLocationButton = null;

    // Removes the listeners, which hold the fragment, from views that may outlive the binding.
    viewShowInOpenOrders.setOnClickListener(null);
    viewShowInOpenOrders = null;
    viewBlockButton.setOnClickListener(null);
    viewBlockButton = null;
  }
}

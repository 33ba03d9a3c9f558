/*
 * Connects TMClientDetailsFragment's view fields to the views in its layout and routes four
 * buttons to the fragment's click methods, then undoes both in unbind. The constructor looks each
 * id up in the given root view and casts it to the field's type; ButterKnife's Utils throws if a
 * required view is missing or has the wrong type. The four clickable views are kept here so that
 * unbind can detach their listeners after nulling the fragment's fields. unbind works once: a
 * second call throws, because target is already null.
 */
package org.velterix.galmelor.fragments.tm.clients;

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

public class TMClientDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    public TMClientDetailsFragment target;

    /**
     * Kept only so that unbind can remove the click listeners, since the fragment's own fields are
     * nulled first.
     */
    public View removeClientView;
    public View showInOpenOrdersView;
    public View blockButtonView;
    public View clientsChangeView;

    @UiThread
    public TMClientDetailsFragment_ViewBinding(final TMClientDetailsFragment target, View source) {
        this.target = target;

        target.textClientName = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'textClientName'", TextView.class);
        target.textClientNip = Utils.findRequiredViewAsType(source, R.id.client_nip, "field 'textClientNip'", TextView.class);
        target.textClientPhone = Utils.findRequiredViewAsType(source, R.id.client_phone, "field 'textClientPhone'", TextView.class);
        target.textClientEmail = Utils.findRequiredViewAsType(source, R.id.client_email, "field 'textClientEmail'", TextView.class);
        target.textClientAddress = Utils.findRequiredViewAsType(source, R.id.client_adress, "field 'textClientAddress'", TextView.class);
        target.textClientNote = Utils.findRequiredViewAsType(source, R.id.clients_info_note, "field 'textClientNote'", TextView.class);
        target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        target.buttonMonthlyOrderTotal = Utils.findRequiredViewAsType(source, R.id.client_monthly_order_total, "field 'buttonMonthlyOrderTotal'", Button.class);
        target.buttonMonthlyOrderCount = Utils.findRequiredViewAsType(source, R.id.client_monthly_order_count, "field 'buttonMonthlyOrderCount'", Button.class);

        View view;
        // Views that are both a field and a click target are found untyped and then cast. The
        // description names the field and the method, so a failure message says which binding
        // broke.
        view = Utils.findRequiredView(source, R.id.clients_remove_client, "field 'removeClientButton' and method 'onClientRemoveClick'");
        target.removeClientButton = Utils.castView(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
        removeClientView = view;
        // ButterKnife's debouncing listener ignores further clicks until it re-enables itself, so
        // a quick double tap calls onClientRemoveClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClientRemoveClick();
            }
        });
        target.linearCardListView = Utils.findRequiredViewAsType(source, R.id.linear_listview, "field 'linearCardListView'", LinearLayout.class);
        target.textLoyaltyCardsTitle = Utils.findRequiredViewAsType(source, R.id.loyalty_cards_title, "field 'textLoyaltyCardsTitle'", TextView.class);
        // Found without a type cast, because the divider field is a plain View.
        target.viewLoyaltyCardsDivider = Utils.findRequiredView(source, R.id.loyalty_cards_divider, "field 'viewLoyaltyCardsDivider'");
        target.openOrdersTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_open_orders, "field 'openOrdersTableLayout'", TableLayout.class);

        View view1;
        // A separate local variable holds this view; the shared one is reused for the block and
        // change buttons.
        view1 = Utils.findRequiredView(source, R.id.show_in_open_orders, "field 'showInOpenOrdersButton' and method 'onShowInOpenOrdersClick'");
        target.showInOpenOrdersButton = Utils.castView(view1, R.id.show_in_open_orders, "field 'showInOpenOrdersButton'", Button.class);
        showInOpenOrdersView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShowInOpenOrdersClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.block_button, "field 'blockButton' and method 'onBlockButtonClick'");
        target.blockButton = Utils.castView(view, R.id.block_button, "field 'blockButton'", Button.class);
        blockButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBlockButtonClick();
            }
        });
        // Bound without a listener here: the fragment sets this button's click handling in
        // initListeners.
        target.setClientLocationButton = Utils.findRequiredViewAsType(source, R.id.set_location, "field 'setClientLocationButton'", Button.class);
        target.blockDivider = Utils.findRequiredView(source, R.id.block_divider, "field 'blockDivider'");

        view = Utils.findRequiredView(source, R.id.clients_change_client, "field 'clientsChangeButton' and method 'onClientChangeClick'");
        target.clientsChangeButton = Utils.castView(view, R.id.clients_change_client, "field 'clientsChangeButton'", Button.class);
        clientsChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClientChangeClick();
            }
        });

        target.textNipLabel = Utils.findRequiredViewAsType(source, R.id.client_nip_label, "field 'textNipLabel'", TextView.class);
        target.textPhoneLabel = Utils.findRequiredViewAsType(source, R.id.client_phone_label, "field 'textPhoneLabel'", TextView.class);
        target.textAddressLabel = Utils.findRequiredViewAsType(source, R.id.client_address_label, "field 'textAddressLabel'", TextView.class);
        target.textGroupLabel = Utils.findRequiredViewAsType(source, R.id.client_group_label, "field 'textGroupLabel'", TextView.class);
        target.textGroup = Utils.findRequiredViewAsType(source, R.id.client_group, "field 'textGroup'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TMClientDetailsFragment target = this.target;
        // Guards against a second unbind; clearing target first makes any later call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields become null, so fragment code run after this point can no
        // longer reach these views.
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
        target.setClientLocationButton = null;
        target.blockDivider = null;
        target.clientsChangeButton = null;
        target.textNipLabel = null;
        target.textPhoneLabel = null;
        target.textAddressLabel = null;
        target.textGroupLabel = null;
        target.textGroup = null;

        // Removing the listeners drops the anonymous classes that still reference the fragment
        // through the captured target.
        removeClientView.setOnClickListener(null);
        removeClientView = null;
        showInOpenOrdersView.setOnClickListener(null);
        showInOpenOrdersView = null;
        blockButtonView.setOnClickListener(null);
        blockButtonView = null;
        clientsChangeView.setOnClickListener(null);
        clientsChangeView = null;
    }
}

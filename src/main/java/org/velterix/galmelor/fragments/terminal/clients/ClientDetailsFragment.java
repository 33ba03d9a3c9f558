/*
 * Shows the client selected in the host ClientsPopupActivity: contact fields, address, note,
 * monthly order statistics, loyalty cards and open orders. It also lets the cashier block the
 * client, jump to open orders filtered by that client, or pick one of the client's open orders.
 * onAttach stores the host, onCreateView binds the views and fills them for the host's current
 * selection, and onViewCreated and onDestroyView register this fragment on the host and clear it
 * again, so the host can call onClientSelected whenever the selection changes. Loyalty cards come
 * back through onCardListPulled from a subscribed task, and open orders through
 * createViewsForOpenOrders.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientStatistic;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.adapters.ClientOpenOrdersAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.interfaces.ClientDetailsFragmentInterface;
import org.velterix.galmelor.interfaces.OnClientOpenOrderSelectedListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnCardListPulledListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardClientListAsyncTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;
import org.welroria.generated.ClientStatisticTableWelroRia;

public class ClientDetailsFragment extends BistroFragment implements OnCardListPulledListener, OnClientOpenOrderSelectedListener, ClientDetailsFragmentInterface {
    /**
     * Card-loading task for the client now on screen, or null when none runs. It is unsubscribed
     * and replaced on each selection and unsubscribed in onDestroy, so results for an earlier
     * client or a destroyed fragment stop reaching this listener.
     */
    public LoyaltyCardClientListAsyncTask cardListTask;
    @BindView(R.id.client_name)
    TextView textClientName;
    @BindView(R.id.client_nip)
    TextView textClientNip;
    @BindView(R.id.client_phone)
    TextView textClientPhone;
    @BindView(R.id.client_email)
    TextView textClientEmail;
    @BindView(R.id.client_adress)
    TextView textClientAddress;
    @BindView(R.id.clients_info_note)
    TextView textClientNote;
    @BindView(R.id.client_container)
    LinearLayout clientContainer;
    @BindView(R.id.client_monthly_order_total)
    Button buttonMonthlyOrderTotal;
    @BindView(R.id.client_monthly_order_count)
    Button buttonMonthlyOrderCount;
    @BindView(R.id.clients_remove_client)
    Button removeClientButton;
    @BindView(R.id.linear_listview)
    LinearLayout linearCardListView;
    @BindView(R.id.loyalty_cards_title)
    TextView textLoyaltyCardsTitle;
    @BindView(R.id.loyalty_cards_divider)
    View viewLoyaltyCardsDivider;
    @BindView(R.id.table_layout_open_orders)
    TableLayout openOrdersTableLayout;
    @BindView(R.id.show_in_open_orders)
    Button showInOpenOrdersButton;
    @BindView(R.id.block_button)
    Button blockButton;
    @BindView(R.id.block_divider)
    View blockDivider;
    @BindView(R.id.client_nip_label)
    TextView textNipLabel;
    @BindView(R.id.client_phone_label)
    TextView textPhoneLabel;
    @BindView(R.id.client_address_label)
    TextView textAddressLabel;
    @BindView(R.id.client_group_label)
    TextView textGroupLabel;
    @BindView(R.id.client_group)
    TextView textGroup;
    @BindView(R.id.set_location)
    Button setClientLocationButton;
    /**
     * Turns each open order into a row view plus a separator; it is created in onCreateView with
     * this fragment as the listener for order selection.
     */
    public ClientOpenOrdersAdapter openOrdersAdapter;
    /**
     * Host activity, cast in onAttach. It supplies the selected client, the current order, the
     * logged-in cashier and the click listener shared by several buttons, and almost every method
     * here dereferences it.
     */
    public ClientsPopupActivity popupActivity;

    /**
     * Opens the takeover dialog for an order. The order travels through prepareBeanToPass under
     * "bundle_order_id" with a key built from the order id and the OpenOrdersActivity simple name
     * plus "_openTakeover". The dialog is set on the activity before it is shown. The method is
     * static so the order-selection handler can call it with the popup activity.
     */
    public static void openTakeoverOrderDialogFragment(BaseOrderActivity activity, Order order) {
        TakeoverOrderDialogFragment fragment = new TakeoverOrderDialogFragment();
        activity.setBistroDialogFragment(fragment);
        Bundle bundle = new Bundle();
        activity.prepareBeanToPass(bundle, order, "bundle_order_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
                OpenOrdersActivity.class.getSimpleName() + "_openTakeover"));
        activity.showDialogFragment(fragment, bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than ClientsPopupActivity throws ClassCastException
        // here.
        popupActivity = (ClientsPopupActivity) activity;
    }

    private void loadClientOpenOrders(Client clientFromDb) {
        // Passes this fragment as the ClientDetailsFragmentInterface, whose
        // createViewsForOpenOrders builds the table from the resulting list.
        PBClientDetailsUtils.getOpenOrdersForSelectedClient(clientFromDb, getApp(), this);
    }

    @OnClick(R.id.block_button)
    public void onBlockButtonClick() {
        // Flips the blocked flag, saves it with the current time and broadcasts "sync_on_demand".
        // Nothing happens when no client is selected.
        Client client = popupActivity.getSelectedClient();
        if (client != null) {
            client.setBlocked(!client.isBlocked());
            client.persistWithTime(PBLDateUtils.getDate());
            getApp().sendBroadcast(new Intent("sync_on_demand"));
            // Checked after the flip, so a client that is now blocked gets the unblock label and
            // the "blocked" toast.
            if (client.isBlocked()) {
                blockButton.setText(getString(R.string.unblock_client));
                showToast(R.string.client_blocked, 0);
            } else {
                blockButton.setText(getString(R.string.block_client));
                showToast(R.string.client_unblocked, 0);
            }
        }
    }

    private void setUpButtons() {
        buttonMonthlyOrderTotal.setOnClickListener(popupActivity.getOnClickListener());
        buttonMonthlyOrderCount.setOnClickListener(popupActivity.getOnClickListener());
        // Fills every view for the host's current selection; a null selection gives the empty
        // state.
        onClientSelected(popupActivity.getSelectedClient());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clients_tab_details, container, false);
        // Keeps this instance, with cardListTask and popupActivity, across configuration changes
        // while the view is inflated again.
        setRetainInstance(true);
        // Must run before setUpButtons, which writes to the bound views through onClientSelected.
        ButterKnife.bind(this, view);
        openOrdersAdapter = new ClientOpenOrdersAdapter(getBistroActivity(), this);
        setUpButtons();
        removeClientButton.setOnClickListener(popupActivity.getOnClickListener());
        setClientLocationButton.setOnClickListener(popupActivity.getOnClickListener());
        return view;
    }

    @Override
    public void onDestroy() {
        if (cardListTask != null) {
            // Stops the card task from calling onCardListPulled on a destroyed fragment.
            cardListTask.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the host from pushing selections to views that no longer exist; onViewCreated
        // registers again once a new view is there.
        popupActivity.setClientDetailsFragment(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popupActivity.setClientDetailsFragment(this);
    }

    /** Hides the group line and puts back the default address, NIP and phone labels. */
    private void showDefaultClientLabels() {
        textGroupLabel.setVisibility(View.GONE);
        textGroup.setVisibility(View.GONE);
        textAddressLabel.setText(getString(R.string.clients_data_adress_hint));
        textNipLabel.setText(getString(R.string.clients_data_nip_hint));
        textPhoneLabel.setText(getString(R.string.clients_data_phone_hint));
    }

    @OnClick(R.id.show_in_open_orders)
    public void onShowInOpenOrdersClick() {
        // With no selected client there is no id to filter by, so nothing happens.
        if (popupActivity.getSelectedClient() == null) {
            return;
        }
        // If the current order counts as empty for this purpose, its link to the client (type
        // client) is removed before the screen changes.
        if (popupActivity.getCurrentOrder().isOrderEmptyForOpenOrdersInClients()) {
            PBLDbUtils.removeOrderClient(popupActivity.getCurrentOrder(), getApp(), OrderClient.OrderClientType.client);
        }
        Bundle data = new Bundle();
        // A client is selected here; the method returns above when there is none.
        data.putString("bundle_client_name", popupActivity.getSelectedClient().getNameOrEmailOrStreetOrNoteOrPhoneOrCity(popupActivity));
        data.putString("bundle_filter_client", popupActivity.getSelectedClient().getId().toString());
        data.putBoolean("bundle_open_orders", true);
        // Ends the popup with RESULT_OK and the action "action_open_orders_client_filtered". The
        // bundle carries a display name, the client id as a string and the open-orders flag.
        finishWithResult(Activity.RESULT_OK, "action_open_orders_client_filtered", data);
    }

    @Override
    public void createViewsForOpenOrders(List<Order> openOrders) {
        // Skipped when getBistroActivity() returns null. Otherwise the table is cleared and shown,
        // and each order adds a row and then a separator, so 3 orders give 6 children. An empty
        // list leaves the table and the button visible with no rows.
        if (getBistroActivity() != null) {
            openOrdersTableLayout.removeAllViews();
            openOrdersTableLayout.setVisibility(View.VISIBLE);
            showInOpenOrdersButton.setVisibility(View.VISIBLE);
            for (Order order : openOrders) {
                openOrdersTableLayout.addView(openOrdersAdapter.getView(order));
                openOrdersTableLayout.addView(openOrdersAdapter.getSeparator());
            }
        }
    }

    @Override
    public void onClientOpenOrderSelected(Order order) {
        // Decides what picking an open order does for the logged-in cashier. An order with no user
        // is first given to that cashier. An order with payments opens only for its own user;
        // otherwise an error toast is shown. An order without payments that belongs to another
        // user and is not collective goes through the takeover dialog, and every other order goes
        // straight back to the host. For example, with cashier A and an unpaid order of B, the
        // dialog opens; if that order is collective, it opens at once.
        User user = popupActivity.getCurrentCashier();
        if (user != null) {
            if (order.getUser() == null) {
                order.setUser(user);
            }
            if (order.consistPayments()) {
                if (user.equals(order.getUser())) {
                    popupActivity.finishWithResultOk(false, order);
                } else {
                    showToast(R.string.bistro_error_order_takeover_payment, 2);
                }
            } else if (!user.equals(order.getUser()) && !order.isCollective()) {
                openTakeoverOrderDialogFragment(popupActivity, order);
            } else {
                popupActivity.finishWithResultOk(false, order);
            }
        } else {
            // Without a logged-in cashier nothing opens; only the login reminder is shown.
            popupActivity.showToast(R.string.bistro_toast_cashier_login_reminder, 0);
        }
    }

    @Override
    public void onCardListPulled(List<LoyaltyCard> cardList) {
        // Rendering is left to PBClientDetailsUtils, which gets the title, divider and container
        // that onClientSelected hid and cleared.
        PBClientDetailsUtils.onCardListPulled(cardList, getBistroActivity(), getApp(), textLoyaltyCardsTitle, viewLoyaltyCardsDivider, linearCardListView);
    }

    @Override
    public void onCardListPulledFailed() {
        // we don't need to do anything here
    }

    public void onClientSelected(Client selectedClient) {
        // Hides the card and open-order sections and clears the card list before anything loads,
        // so they appear again only when the loads for this client deliver.
        linearCardListView.removeAllViews();
        textLoyaltyCardsTitle.setVisibility(View.GONE);
        viewLoyaltyCardsDivider.setVisibility(View.GONE);
        openOrdersTableLayout.setVisibility(View.GONE);
        showInOpenOrdersButton.setVisibility(View.GONE);
        if (cardListTask != null) {
            cardListTask.unsubscribe();
            cardListTask = null;
        }
        if (selectedClient != null) {
            // Each section loads only when its module is enabled for the current location.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, getApp().getCurrentLocation())) {
                // The previous task was unsubscribed above, so only this client's results reach
                // this listener.
                cardListTask = new LoyaltyCardClientListAsyncTask(getApp(), selectedClient.getId().toString());
                cardListTask.subscribe(this);
            }
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
                loadClientOpenOrders(selectedClient);

            }
            if (selectedClient.isBlocked()) {
                blockButton.setText(getString(R.string.unblock_client));
            } else {
                blockButton.setText(getString(R.string.block_client));
            }
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);
            setClientLocationButton.setVisibility(View.VISIBLE);
            // An absent field shows the clients_data_empty text instead of staying blank.
            textClientName.setText(!selectedClient.hasName() ? getString(R.string.clients_data_empty) : selectedClient.getName());
            textClientNip.setText(!selectedClient.hasNip() ? getString(R.string.clients_data_empty) : selectedClient.getNip());
            textClientPhone.setText(!selectedClient.hasPhone() ? getString(R.string.clients_data_empty) : selectedClient.getPhone());
            textClientEmail.setText(!selectedClient.hasEmail() ? getString(R.string.clients_data_empty) : selectedClient.getEmail());
            // The placeholder is used only when street, postal code and city are all absent.
            // Otherwise the present parts are joined, each followed by a space: street "Main 5"
            // and city "Oslo" with no postal code give "Main 5 Oslo ".
            if (!selectedClient.hasStreet() && !selectedClient.hasPostalCode() && !selectedClient.hasCity()) {
                textClientAddress.setText(getString(R.string.clients_data_empty));
            } else {
                textClientAddress.setText(String.format("%s%s%s",
                        !selectedClient.hasFullStreet() ? "" : selectedClient.getFullStreet() + " ",
                        !selectedClient.hasPostalCode() ? "" : selectedClient.getPostCode() + " ",
                        !selectedClient.hasCity() ? "" : selectedClient.getCity() + " "));
            }
            textClientNote.setText(!selectedClient.hasNote() ? getString(R.string.clients_data_empty) : selectedClient.getNote());
            // Monthly orders data
            ClientStatistic clientStatistic = ClientStatisticTableWelroRia.getFirst("client_id='" + selectedClient.getId() + "'", null);
            if (clientStatistic != null) {
                buttonMonthlyOrderTotal.setText(PBLStringUtils.getMoneyString(clientStatistic.getMonthlyOrdersTotal(), getApp()));
                buttonMonthlyOrderCount.setText(String.format(Locale.getDefault(), "%d %s %d",
                                                              clientStatistic.getMonthlyOrdersCount(), getString(R.string.clients_orders_monthly_from_orders_count), clientStatistic.getOrdersCount()));
            } else {
                buttonMonthlyOrderTotal.setText(PBLStringUtils.getMoneyString((double) 0, getApp()));
                buttonMonthlyOrderCount.setText(String.format(Locale.getDefault(), "%d %s %d", 0, getString(R.string.clients_orders_monthly_from_orders_count), 0));
            }
            textClientNip.setVisibility(View.VISIBLE);
            textClientPhone.setVisibility(View.VISIBLE);
            textClientEmail.setVisibility(View.VISIBLE);
            textClientAddress.setVisibility(View.VISIBLE);
            textClientNote.setVisibility(View.VISIBLE);
            // The block button and its divider follow the open_orders module, not the client's
            // state.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
                blockButton.setVisibility(View.VISIBLE);
                blockDivider.setVisibility(View.VISIBLE);
            } else {
                blockButton.setVisibility(View.GONE);
                blockDivider.setVisibility(View.GONE);
            }
            // For KWHotel clients, the phone, NIP and address fields are reused to show the
            // payload's Symbol, ReservationsID and end date, and the labels are swapped to match.
            // If the payload is missing a key, the exception is logged and the client's own fields
            // are kept under the default labels.
            if (selectedClient.getSource() == PushableAbstractBean.Source.kwhotel) {
                // for KWHotel group clients viewing payload data
                try {
                    // All three keys are read before any view changes. A null or malformed
                    // payload, or a missing key, therefore throws before anything is overwritten,
                    // and the catch only has to restore the labels.
                    JSONObject jsonObject = new JSONObject(selectedClient.getPayload());
                    String symbol = jsonObject.getString("Symbol");
                    String reservationsId = jsonObject.getString("ReservationsID");
                    String group = jsonObject.getString("Group");
                    textClientPhone.setText(symbol);
                    textClientNip.setText(reservationsId);
                    textGroup.setText(group);
                    // With no end date, the address text set above stays in place under the date
                    // label.
                    if (selectedClient.getAvailableEndsAt() != null) {
                        textClientAddress.setText(PBLStringUtils.getDateStringReverse(selectedClient.getAvailableEndsAt()));
                    }
                    textGroupLabel.setVisibility(View.VISIBLE);
                    textGroup.setVisibility(View.VISIBLE);
                    textAddressLabel.setText(getString(R.string.clients_data_date_to_hint));
                    textNipLabel.setText(getString(R.string.clients_data_reservation_hint));
                    textPhoneLabel.setText(getString(R.string.clients_data_symbol_hint));
                } catch (Exception e) {
                    Log.e(ClientDetailsFragment.class.getSimpleName(), e.toString(), e);
                    showDefaultClientLabels();
                }
            } else {
                showDefaultClientLabels();
            }
        } else {
            // With no client, only the name shows the placeholder, the container and action
            // buttons are hidden, and both statistic buttons show the "none" text.
            textClientName.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            blockDivider.setVisibility(View.GONE);
            setClientLocationButton.setVisibility(View.GONE);
            buttonMonthlyOrderTotal.setText(R.string.customize_order_item_place_none);
            buttonMonthlyOrderCount.setText(R.string.customize_order_item_place_none);
        }
    }
}

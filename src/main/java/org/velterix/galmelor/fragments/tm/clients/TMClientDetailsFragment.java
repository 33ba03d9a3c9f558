/*
 * Shows the client currently selected in TMClientsActivity and lets the user act on that client.
 * onCreateView inflates the layout, binds the views, builds the open-orders adapter and then calls
 * initListeners, which at once renders the activity's selected client through onClientSelected.
 * onClientSelected clears everything it does not fill, so it can be called again for another
 * client or for null. It also starts a loyalty-card task and an open-orders load, whose results
 * arrive later through onCardListPulled and createViewsForOpenOrders. The block, remove, change,
 * location, history and open-orders actions all read the selected client from the activity rather
 * than from a field here.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.app.Activity;
import android.content.Context;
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
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.AbstractBean;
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
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.ClientOpenOrdersAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientDetailsFragment;
import org.velterix.galmelor.interfaces.ClientDetailsFragmentInterface;
import org.velterix.galmelor.interfaces.OnClientOpenOrderSelectedListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnCardListPulledListener;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardClientListAsyncTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;
import org.welroria.generated.ClientStatisticTableWelroRia;

public class TMClientDetailsFragment extends BistroFragment implements TMMainPagerInterface, OnCardListPulledListener,
        ClientDetailsFragmentInterface, OnClientOpenOrderSelectedListener {

    /**
     * The view fields below are set by ButterKnife.bind in onCreateView through the generated
     * binding, and the binding's unbind sets them back to null.
     */
    @BindView(R.id.client_name)
    TextView textClientName;

    @BindView(R.id.client_nip)
    TextView textClientNip;

    @BindView(R.id.client_phone)
    TextView textClientPhone;

    @BindView(R.id.client_email)
    TextView textClientEmail;

    /**
     * For clients whose source is kwhotel, this field shows the reservation end date instead of an
     * address, and the label fields below are relabelled to match.
     */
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

    @BindView(R.id.set_location)
    Button setClientLocationButton;

    @BindView(R.id.block_divider)
    View blockDivider;

    @BindView(R.id.clients_change_client)
    Button clientsChangeButton;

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

    /**
     * At most one task is subscribed to this fragment at a time. It is replaced on each non-null
     * selection while the loyalty module is enabled, and unsubscribed in onDestroy.
     */
    public LoyaltyCardClientListAsyncTask loyaltyCardClientListTask;

    /**
     * Created in onCreateView with this fragment as the listener, so a tapped open-order row
     * arrives in onClientOpenOrderSelected.
     */
    public ClientOpenOrdersAdapter openOrdersAdapter;
    /**
     * Stays null until onCreateView runs; onClientSelected uses it as its sign that the bound
     * views exist.
     */
    public View rootView;

    /**
     * Shared by both monthly statistic buttons; openOrderHistory tells them apart by view id.
     */
    public final View.OnClickListener buttonClickListener = view -> openOrderHistory(view);

    private void initListeners() {
        buttonMonthlyOrderTotal.setOnClickListener(buttonClickListener);
        buttonMonthlyOrderCount.setOnClickListener(buttonClickListener);
        onClientSelected(getTMActivity().getSelectedClient());
        setClientLocationButton.setOnClickListener((view) -> onSetLocationClick(view));
    }

    /**
     * Rebuilds the table from scratch so that repeated loads don't stack rows: each order adds a
     * row followed by a separator. An empty list still makes the table and the show button
     * visible. It returns early once the fragment has no activity.
     */
    @Override
    public void createViewsForOpenOrders(List<Order> openOrders) {
        if (getTMActivity() == null) return;
        openOrdersTableLayout.removeAllViews();
        openOrdersTableLayout.setVisibility(View.VISIBLE);
        showInOpenOrdersButton.setVisibility(View.VISIBLE);
        for (Order openOrder : openOrders) {
            openOrdersTableLayout.addView(openOrdersAdapter.getView(openOrder));
            openOrdersTableLayout.addView(openOrdersAdapter.getSeparator());
        }
    }

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.client_client);
    }

    /**
     * Returns null when the fragment is detached, and the cast fails if the fragment is hosted by
     * any other activity.
     */
    public TMClientsActivity getTMActivity() {
        return (TMClientsActivity) getActivity();
    }

    /**
     * Delegates the lookup and passes this fragment as the receiver of the result.
     */
    public final void loadOpenOrders(Client selectedClient) {
        PBClientDetailsUtils.getOpenOrdersForSelectedClient(selectedClient, getApp(), this);
    }

    /**
     * Both monthly buttons open SettingsActivity on order history. Nothing happens if a
     * SettingsActivity is already in the app's activity pool, which keeps a second one from being
     * started. The selected client is attached only when one exists; its pass key is built from
     * the client id and this activity's simple class name.
     */
    public final void openOrderHistory(View view) {
        AbstractBean client = getTMActivity().getSelectedClient();
        switch (view.getId()) {
            case R.id.client_monthly_order_total:
            case R.id.client_monthly_order_count:
                if (getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
                    return;
                }
                Intent orderHistory = new Intent(getTMActivity(), SettingsActivity.class);
                getTMActivity().prepareCurrentOrderToPass(orderHistory);
                if (client != null) {
                    getTMActivity().prepareBeanToPass(orderHistory, client, "tag_fragment_settings_order_history_clients",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(client.getId(), getTMActivity().getClass().getSimpleName()));
                }
                orderHistory.putExtra("tag_fragment_order_history_main", true);
                orderHistory.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(orderHistory);
                getTMActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            default:
                break;
        }
    }

    /**
     * Delegates map handling for the selected client's location to the hosting activity.
     */
    public final void onSetLocationClick(View view) {
        ((TMClientsActivity)getActivity()).loadMap();
    }

    /**
     * This fragment contributes no options-menu items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * Flips the blocked flag of the selected client and persists it with the current time. It then
     * broadcasts the sync_on_demand action. The button text names the next possible action, so a
     * client that is now blocked shows "unblock". Nothing happens when no client is selected.
     */
    @OnClick(R.id.block_button)
    public void onBlockButtonClick() {
        Client selectedClient = getTMActivity().getSelectedClient();

        if (selectedClient != null) {
            selectedClient.setBlocked(!selectedClient.isBlocked());
            selectedClient.persistWithTime(PBLDateUtils.getDate());

            getApp().sendBroadcast(new Intent("sync_on_demand"));

            if (selectedClient.isBlocked()) {
                blockButton.setText(getString(R.string.unblock_client));
                showToast(R.string.client_blocked, 0);
            } else {
                blockButton.setText(getString(R.string.block_client));
                showToast(R.string.client_unblocked, 0);
            }
        }
    }

    /**
     * Fills the title, divider and card container that onClientSelected hid before starting the
     * task.
     */
    @Override
    public void onCardListPulled(List<LoyaltyCard> validCards) {
        PBClientDetailsUtils.onCardListPulled(validCards, getTMActivity(), getApp(), textLoyaltyCardsTitle,
                viewLoyaltyCardsDivider, linearCardListView);
    }

    /**
     * On failure the loyalty section simply stays hidden, as onClientSelected left it.
     */
    @Override
    public void onCardListPulledFailed() {

    }

    /**
     * Replaces the content of the details container with the client list, so the user can pick
     * another client.
     */
    @OnClick(R.id.clients_change_client)
    public void onClientChangeClick() {
        getTMActivity().injectFragment(new TMClientListFragment(), R.id.container_item_details, -1, -1, true, false);
    }

    /**
     * Decides whether the tapped order can be resumed. With no logged-in cashier it only shows a
     * reminder. An order with no user is first given the current cashier, so the checks below
     * treat it as the cashier's own. An order that has payments can only be resumed by its own
     * user; anyone else gets an error and no takeover offer. Without payments, the user's own or a
     * collective order is returned at once, and any other order opens the takeover dialog. For
     * example, another user's unpaid, non-collective order leads to the dialog.
     */
    @Override
    public void onClientOpenOrderSelected(Order order) {
        final User currentCashier = getTMActivity().getCurrentCashier();

        if (currentCashier == null) {
            getTMActivity().showToast(R.string.bistro_toast_cashier_login_reminder, 0);
            return;
        }

        if (order.getUser() == null) {
            order.setUser(currentCashier);
        }

        if (order.consistPayments()) {
            if (currentCashier.equals(order.getUser())) {
                getTMActivity().finishWithResultOk(false, order);
                return;
            }

            showToast(R.string.bistro_error_order_takeover_payment, 2);
            return;
        }

        if (currentCashier.equals(order.getUser()) || order.isCollective()) {
            getTMActivity().finishWithResultOk(false, order);
        } else {
            ClientDetailsFragment.openTakeoverOrderDialogFragment(getTMActivity(), order);
        }
    }

    /**
     * Only asks the activity to drop the selection; this fragment changes nothing itself here.
     */
    @OnClick(R.id.clients_remove_client)
    public void onClientRemoveClick() {
        getTMActivity().deselectClient();
    }

    /**
     * Renders one client, or the empty state for null. The card and open-order sections are hidden
     * first, so nothing from the previous client stays visible while the async loads for the new
     * one run. With null, all client actions are hidden and the change button reads "add".
     */
    public void onClientSelected(Client client) {
        if (rootView == null) return;

        linearCardListView.removeAllViews();
        textLoyaltyCardsTitle.setVisibility(View.GONE);
        viewLoyaltyCardsDivider.setVisibility(View.GONE);
        openOrdersTableLayout.setVisibility(View.GONE);
        showInOpenOrdersButton.setVisibility(View.GONE);

        if (client == null) {
            textClientName.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            setClientLocationButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            blockDivider.setVisibility(View.GONE);
            clientsChangeButton.setText(R.string.tm_clients_add);
            buttonMonthlyOrderTotal.setText(R.string.customize_order_item_place_none);
            buttonMonthlyOrderCount.setText(R.string.customize_order_item_place_none);
            return;
        }

        // Each time a client is selected, the previous card task is unsubscribed and a new one is
        // subscribed in its place. onDestroy unsubscribes the last task.
        if (loyaltyCardClientListTask != null) {
            loyaltyCardClientListTask.unsubscribe();
        }
        // The card task is created only when the loyalty_cards module is enabled for the current
        // location. Otherwise the field keeps the old, already unsubscribed task.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, getApp().getCurrentLocation())) {
            loyaltyCardClientListTask = new LoyaltyCardClientListAsyncTask(getApp(), client.getId().toString());
            loyaltyCardClientListTask.subscribe(this);
        }

        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
            loadOpenOrders(client);
        }

        // The label names the action a tap would perform, which is the opposite of the current
        // state.
        if (client.isBlocked()) {
            blockButton.setText(getString(R.string.unblock_client));
        } else {
            blockButton.setText(getString(R.string.block_client));
        }

        clientContainer.setVisibility(View.VISIBLE);
        removeClientButton.setVisibility(View.VISIBLE);
        setClientLocationButton.setVisibility(View.VISIBLE);

        textClientName.setText(client.hasName() ? client.getName() : getString(R.string.clients_data_empty));
        textClientNip.setText(client.hasNip() ? client.getNip() : getString(R.string.clients_data_empty));
        textClientPhone.setText(client.hasPhone() ? client.getPhone() : getString(R.string.clients_data_empty));
        textClientEmail.setText(client.hasEmail() ? client.getEmail() : getString(R.string.clients_data_empty));

        // Each present part is followed by a space, so parts A, B and C give "A B C " with a
        // trailing space. The check uses hasStreet but the text uses hasFullStreet.
        if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
            textClientAddress.setText(String.format("%s%s%s"
                    , client.hasFullStreet() ? client.getFullStreet()  + " " : ""
                    , client.hasPostalCode() ? client.getPostCode()  + " " : ""
                    , client.hasCity() ? client.getCity()  + " " : ""));
        } else {
            textClientAddress.setText(getString(R.string.clients_data_empty));
        }

        textClientNote.setText(client.hasNote() ? client.getNote() : getString(R.string.clients_data_empty));

        // Takes the first statistic row whose client_id matches the selected client. With no row,
        // the buttons show a zero amount and "0 <label> 0".
        ClientStatistic clientStatistic = ClientStatisticTableWelroRia.getFirst("client_id=\'" + client.getId() + "\'", null);
        if (clientStatistic != null) {
            buttonMonthlyOrderTotal.setText(PBLStringUtils.getMoneyString(clientStatistic.getMonthlyOrdersTotal(), getApp()));
            // Monthly count, label, then all-time count: for example, 3 this month out of 12 gives
            // "3 <label> 12".
            String orderCount = String.format(Locale.getDefault(), "%d %s %d",
                    clientStatistic.getMonthlyOrdersCount(),
                    getString(R.string.clients_orders_monthly_from_orders_count),
                    clientStatistic.getOrdersCount());
            buttonMonthlyOrderCount.setText(orderCount);
        } else {
            buttonMonthlyOrderTotal.setText(PBLStringUtils.getMoneyString(0.0, getApp()));
            String orderCount = String.format(Locale.getDefault(), "%d %s %d", 0,
                    getString(R.string.clients_orders_monthly_from_orders_count), 0);
            buttonMonthlyOrderCount.setText(orderCount);
        }

        textClientNip.setVisibility(View.VISIBLE);
        textClientPhone.setVisibility(View.VISIBLE);
        textClientEmail.setVisibility(View.VISIBLE);
        textClientAddress.setVisibility(View.VISIBLE);
        textClientNote.setVisibility(View.VISIBLE);

        // The block button and its divider appear only while the open_orders module is enabled.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
            blockButton.setVisibility(View.VISIBLE);
            blockDivider.setVisibility(View.VISIBLE);
        } else {
            blockButton.setVisibility(View.GONE);
            blockDivider.setVisibility(View.GONE);
        }
        clientsChangeButton.setText(R.string.tm_clients_change);

        // For kwhotel clients, the JSON payload fills the phone, NIP and group fields with its
        // Symbol, ReservationsID and Group values. Bad JSON or a missing key throws JSONException,
        // which is logged; any fields set before the failing key keep their new text, and the
        // labels are not changed. The else branch restores the normal labels and hides the group,
        // so they reset after a kwhotel client is shown.
        if(client.getSource() == PushableAbstractBean.Source.kwhotel) {
            try {
                JSONObject payload = new JSONObject(client.getPayload());
                textClientPhone.setText(payload.getString("Symbol"));
                textClientNip.setText(payload.getString("ReservationsID"));
                textGroup.setText(payload.getString("Group"));
                // Without an end date, the address field keeps the address text formatted above.
                if(client.getAvailableEndsAt() != null)
                    textClientAddress.setText(PBLStringUtils.getDateStringReverse(client.getAvailableEndsAt()));
                textGroupLabel.setVisibility(View.VISIBLE);
                textGroup.setVisibility(View.VISIBLE);
                textAddressLabel.setText(getString(R.string.clients_data_date_to_hint));
                textNipLabel.setText(getString(R.string.clients_data_reservation_hint));
                textPhoneLabel.setText(getString(R.string.clients_data_symbol_hint));
            } catch (Exception e) {
                Log.e(ClientDetailsFragment.class.getSimpleName(), e.toString(), e);
            }
        } else {
            textGroupLabel.setVisibility(View.GONE);
            textGroup.setVisibility(View.GONE);
            textAddressLabel.setText(getString(R.string.clients_data_adress_hint));
            textNipLabel.setText(getString(R.string.clients_data_nip_hint));
            textPhoneLabel.setText(getString(R.string.clients_data_phone_hint));
        }
    }

    /**
     * The order matters here: the views are bound first, the adapter needs the activity and this
     * listener, and initListeners reads bound views and depends on rootView already being set.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tm_client_details, container, false);
        ButterKnife.bind(this, rootView);
        openOrdersAdapter = new ClientOpenOrdersAdapter(getBistroActivity(), this);
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loyaltyCardClientListTask != null) {
            loyaltyCardClientListTask.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * If the current order counts as empty for this purpose, its client link is removed first. The
     * fragment then finishes with the client's display name, its id as a filter and the
     * open-orders flag, so the caller can show open orders filtered by this client. A selected
     * client and a current order must exist.
     */
    @OnClick(R.id.show_in_open_orders)
    public void onShowInOpenOrdersClick() {
        if (getTMActivity().getCurrentOrder().isOrderEmptyForOpenOrdersInClients()) {
            PBLDbUtils.removeOrderClient(getTMActivity().getCurrentOrder(), getApp(), OrderClient.OrderClientType.client);
        }

        final Bundle extras = new Bundle();
        extras.putString("bundle_client_name", getTMActivity().getSelectedClient().getNameOrEmailOrStreetOrNoteOrPhoneOrCity(getTMActivity()));
        extras.putString("bundle_filter_client", getTMActivity().getSelectedClient().getId().toString());
        extras.putBoolean("bundle_open_orders", true);
        finishWithResult(Activity.RESULT_OK, "action_open_orders_client_filtered", extras);
    }

    /**
     * Sets the navigation title, and if the client list currently fills the details container
     * (after onClientChangeClick), refreshes that list. A missing fragment manager means the
     * fragment is not attached, so the refresh stops there.
     */
    @Override
    public void refreshPage(BistroActivity activityFrom) {
        ((TMClientsActivity) activityFrom).getNavigationTitle().setText(getPageName(activityFrom));

        if (getFragmentManager() == null) return;

        final Fragment fragmentById = getFragmentManager().findFragmentById(R.id.container_item_details);

        if (fragmentById instanceof TMClientListFragment) {
            ((TMClientListFragment) fragmentById).refreshList(true);
        }
    }
}

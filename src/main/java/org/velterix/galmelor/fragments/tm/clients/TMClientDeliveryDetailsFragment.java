/*
 * Shows the delivery details of the client picked for the current order, and runs two courier
 * integrations, Deligoo and Stava, from one screen. onCreateView binds the views and fills the
 * client block through refreshSelectedClient and onClientSelected. It then builds the driver
 * spinner, records the order's current driver as oldDriver, and sets the integration panels from
 * stored settings. Button clicks start asynchronous tasks that are kept in fields; their results
 * come back through the listener methods, which toggle the start, hooks and return views, show
 * toasts and broadcast "sync_on_demand". onDestroyView queues driver change notifications and then
 * unsubscribes every pending task.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.DeligooOrder;
import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.StavaWebhook;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeligooAddressResponseCode;
import com.galmelor.poslib.enums.DeligooResponseCode;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.StavaAddressResponseCode;
import com.galmelor.poslib.enums.StavaResponseCode;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooCreateRequest;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooHooksRequest;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooReturnRequest;
import com.galmelor.poslib.interfaces.stava.OnStavaCreateRequest;
import com.galmelor.poslib.interfaces.stava.OnStavaHooksRequest;
import com.galmelor.poslib.tasks.deligoo.DeligooCreateTask;
import com.galmelor.poslib.tasks.deligoo.DeligooHooksTask;
import com.galmelor.poslib.tasks.deligoo.DeligooReturnTask;
import com.galmelor.poslib.tasks.stava.StavaCreateTask;
import com.galmelor.poslib.tasks.stava.StavaHooksTask;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.integrations.DeligooUtils;
import com.galmelor.poslib.utils.integrations.StavaUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeligooAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeligooTimelineDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StavaAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StavaTimelineDialogFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientDeliveryFragment;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.tasks.CreateDriverTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;

public class TMClientDeliveryDetailsFragment extends TMClientAbstractDetailsFragment  implements
        OnRefreshRequestedPaymentMethod, PickTimeDialogFragment.OnPickTimeListener,
        OnDeligooCreateRequest, OnDeligooReturnRequest, OnDeligooHooksRequest, OnStavaCreateRequest, OnStavaHooksRequest,
        DeligooAskDialogFragment.OnDeligooAskListener, StavaAskDialogFragment.OnStavaAskListener {

    /**
     * Each task is null until its first request and is kept so that a repeated request or
     * onDestroyView can unsubscribe it before its callbacks reach this fragment.
     */
    public DeligooCreateTask deligooCreateTask;
    public DeligooReturnTask deligooReturnTask;
    public DeligooHooksTask deligooHooksTask;
    public StavaCreateTask stavaCreateTask;
    public StavaHooksTask stavaHooksTask;

    /**
     * These views are filled by ButterKnife.bind in onCreateView and stay null until then, so code
     * that reads them must run after the view is created.
     */
    @BindView(R.id.client_name_delivery) TextView textDeliveryName;
    @BindView(R.id.client_delivery_phone) TextView textDeliveryPhone;
    @BindView(R.id.client_delivery_adress) TextView textDeliveryAddress;
    @BindView(R.id.client_delivery_note) TextView textDeliveryNote;

    @BindView(R.id.deligoo_container) View deligooContainer;
    @BindView(R.id.deligoo_start) View deligooStart;
    @BindView(R.id.deligoo_return) View deligooReturn;
    @BindView(R.id.deligoo_hooks) View deligooHooks;

    @BindView(R.id.stava_container) View stavaContainer;
    @BindView(R.id.stava_start) View stavaStart;
    @BindView(R.id.stava_hooks) View stavaHooks;

    @BindView(R.id.set_location) Button setClientLocationButton;
    @BindView(R.id.open_maps) Button openMapsButton;
    @BindView(R.id.calc_delivery) Button calcDeliveryButton;
    @BindView(R.id.client_container) LinearLayout clientContainer;

    @BindView(R.id.button_requested_payment_type) Button requestedPaymentTypeButton;
    @BindView(R.id.clients_change_client) Button clientsChangeButton;
    @BindView(R.id.clients_remove_client) Button removeClientButton;

    /**
     * Assigned in onCreateView after binding; onClientSelected returns early while it is null, so
     * a client change that arrives before the view exists leaves nothing to update.
     */
    public View rootView;

    /**
     * The fragment registers itself as the listener, so the chosen time comes back through
     * onTimeSet. The dialog is only shown when a FragmentManager is available, which is not the
     * case once the fragment is detached.
     */
    private void showChooseKitchenTimeDialog(View v) {
        final ChooseKitchenTimeDialogFragment chooseKitchenTimeDialogFragment = new ChooseKitchenTimeDialogFragment();
        chooseKitchenTimeDialogFragment.setListener(this);
        if (this.getFragmentManager() != null) {
            chooseKitchenTimeDialogFragment.show(this.getFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Opens the activity's map so the client's location can be set; it is wired to
     * setClientLocationButton in onCreateView.
     */
    private void openMap(View v) {
        getTMActivity().loadMap();
    }

    /**
     * Called as the result handler after the lock pattern screen. It builds the same order
     * arguments and dialog as the branch in requestedPaymentTypeClick that needs no permission, so
     * both paths open an identical dialog.
     */
    private void showRecommendedPaymentTypeDialog(Intent intent) {
        Bundle args = new Bundle();
        getTMActivity().prepareCurrentOrderToPass(args);

        final RecommendedPaymentTypeDialogFragment dialogFragment = RecommendedPaymentTypeDialogFragment.newInstance(this);
        dialogFragment.setArguments(args);
        dialogFragment.showAllowingStateLoss(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * Driver notifications are sent only when driverTask is true, that is, when a client was shown
     * at the last onClientSelected call. For example, if oldDriver is A and the order now has B,
     * one selected_driver task for B and one removed_driver task for A are queued; with B null
     * only the removal is queued, and with B equal to A nothing is queued.
     */
    @Override
    public void onDestroyView() {
       if(driverTask){
           // The null check comes first because equals is called on the current driver; a null
           // oldDriver simply makes equals false, so any newly set driver counts as selected.
           if(getBistroActivity().getCurrentOrder().getDriver()!=null
                   && !getBistroActivity().getCurrentOrder().getDriver().equals(oldDriver)){
               getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(),getBistroActivity().getCurrentOrder().getDriver(),getBistroActivity().getCurrentOrder().getOrderRecipient(), getBistroActivity().getCurrentOrder(), DriverTaskStatus.selected_driver));
           }
           // oldDriver is checked here and the current driver is passed to equals, so a driver
           // that was cleared to null still counts as removed.
           if(oldDriver!=null && !oldDriver.equals(getBistroActivity().getCurrentOrder().getDriver())){
               getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(),oldDriver,getBistroActivity().getCurrentOrder().getOrderRecipient(), getBistroActivity().getCurrentOrder(), DriverTaskStatus.removed_driver));
           }
       }
       // Unsubscribing happens before super.onDestroyView so that no create, return or hooks
       // callback can reach the views that ButterKnife bound and that are about to be destroyed.
       if(deligooCreateTask != null) {
           deligooCreateTask.unsubscribe();
       }
        if(deligooReturnTask != null) {
            deligooReturnTask.unsubscribe();
        }
        if(deligooHooksTask != null) {
            deligooHooksTask.unsubscribe();
        }

        if (stavaCreateTask != null) {
            stavaCreateTask.unsubscribe();
        }
        if (stavaHooksTask != null) {
            stavaHooksTask.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefreshRequestPaymentMethod() {
        // The button text is recomputed by the shared utility from the activity's order; the
        // recommended payment dialog calls this method back after a choice.
        PBClientDetailsUtils.onRefreshRequestPaymentMethod(getTMActivity(), this.requestedPaymentTypeButton);
    }

    @Override
    public void onTimeSet(Date time, int type) {
        // The type argument is not read. The button shows the formatted time, and then each
        // registered listener recomputes its predicted time display.
        chooseTimeButton.setText(PBLStringUtils.getDateTimeString(time));
        for(OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
            listener.onPredictedTimeInfoRefresh();
        }
    }

    /**
     * Receives the selected recipient from refreshSelectedClient. A non-null client shows its
     * fields and the location, maps and delivery cost buttons and sets driverTask; null hides
     * them, switches the change button's label to "add" and clears driverTask, which also turns
     * off the driver notifications in onDestroyView.
     */
    public void onClientSelected(ClientsBasicInterface clientsBasicInterface) {
        if (rootView == null) {
            return;
        }
        if (clientsBasicInterface != null) {
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);
            // Each missing value falls back to the shared empty-data string rather than an empty
            // label.
            textDeliveryName.setText(!clientsBasicInterface.hasName() ? getString(R.string.clients_data_empty) : clientsBasicInterface.getName());
            textDeliveryPhone.setText(!clientsBasicInterface.hasPhone() ? getString(R.string.clients_data_empty) : clientsBasicInterface.getPhone());
            // The address reads as empty only when street, postal code and city are all missing.
            // Otherwise every present part is followed by a space; for example, no street,
            // postcode P and city C give "P C " with a trailing space.
            if (!clientsBasicInterface.hasStreet() && !clientsBasicInterface.hasPostalCode() && !clientsBasicInterface.hasCity()) {
                textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            } else {
                // The street part is gated on hasFullStreet, although the empty check above uses
                // hasStreet, so a client whose street exists without a full street shows only
                // postcode and city.
                textDeliveryAddress.setText(String.format("%s%s%s",
                        !clientsBasicInterface.hasFullStreet() ? "" : clientsBasicInterface.getFullStreet() + " ",
                        !clientsBasicInterface.hasPostalCode() ? "" : clientsBasicInterface.getPostCode() + " ",
                        !clientsBasicInterface.hasCity() ? "" : clientsBasicInterface.getCity() + " "
                ));
            }
            textDeliveryNote.setText(!clientsBasicInterface.hasNote() ? getString(R.string.clients_data_empty) : clientsBasicInterface.getNote());
            textDeliveryNote.setVisibility(View.VISIBLE);
            textDeliveryAddress.setVisibility(View.VISIBLE);
            textDeliveryPhone.setVisibility(View.VISIBLE);
            clientsChangeButton.setText(R.string.tm_clients_change);
            setClientLocationButton.setVisibility(View.VISIBLE);
            openMapsButton.setVisibility(View.VISIBLE);
            calcDeliveryButton.setVisibility(View.VISIBLE);
            driverTask=true;
        } else {
            // Name, phone and note keep their last text; they are hidden because clientContainer
            // is set to GONE, not because they are cleared.
            textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            clientsChangeButton.setText(R.string.tm_clients_add);
            setClientLocationButton.setVisibility(View.GONE);
            openMapsButton.setVisibility(View.GONE);
            calcDeliveryButton.setVisibility(View.GONE);
            driverTask=false;
        }
    }

    @OnClick(R.id.clients_change_client)
    public void onClientChangeClick() {
        // Replaces the details container with the client list; a pick made there comes back to
        // this fragment through refreshSelectedClient.
        getTMActivity().injectFragment(new TMClientListFragment(), R.id.container_item_details, View.NO_ID, View.NO_ID, true, false);
    }

    @OnClick(R.id.clients_remove_client)
    public void onClientRemoveClick() {
        // The activity clears the recipient; the UI update arrives through onClientSelected with
        // null.
        getTMActivity().deselectClient();
    }


    @OnClick(R.id.button_requested_payment_type)
    public void requestedPaymentTypeClick() {
        // When the operation needs a permission, the lock pattern activity runs first and the
        // dialog opens in its result callback; otherwise the dialog opens right away with the same
        // order arguments.
        if (getTMActivity().shouldAskForPermission("assign_requested_payment_method",
                "Order", getString(R.string.pattern_operation_assign_requested_payment_method))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getTMActivity(), getString(R.string.pattern_operation_assign_requested_payment_method), null,
                            "assign_requested_payment_method", "Order", getString(R.string.pattern_operation_assign_requested_payment_method)),
                    LockPatternActivity.class, intent -> showRecommendedPaymentTypeDialog(intent));
        } else {
            Bundle args = new Bundle();
            getTMActivity().prepareCurrentOrderToPass(args);

            final RecommendedPaymentTypeDialogFragment dialogFragment = RecommendedPaymentTypeDialogFragment.newInstance(this);
            dialogFragment.setArguments(args);
            dialogFragment.showAllowingStateLoss(getFragmentManager(), dialogFragment.getClass().getSimpleName());
        }
    }

    @OnClick(R.id.calc_delivery)
    public void calcDeliveryCost() {
        // The distance and cost calculation is left to the activity, which works on the selected
        // client's address.
        getTMActivity().calcDistance();
    }

    @OnClick(R.id.remove_driver_button)
    public void onRemoveDriverClicked() {
        // Moves the spinner back to the first entry, the placeholder that onCreateView puts at
        // position 0; the spinner may be absent in this layout, hence the null check.
        if(addDriverSpinner!=null){
            addDriverSpinner.setSelection(0);
        }
    }

    @OnClick(R.id.open_maps)
    public void openMaps(){
        PBClientDetailsUtils.openMaps(getTMActivity(),getTMActivity(),getTMActivity().getSelectedClientRecipient());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This screen adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.client_delivery);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views must be bound and rootView set before refreshSelectedClient,
        // because onClientSelected returns early on a null rootView and writes to the bound views.
        View rootView = inflater.inflate(R.layout.fragment_tm_client_delivery, container, false);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
        refreshSelectedClient();

        List<User> users = new ArrayList<>();
        // placeholder entry at position 0 meaning "no driver selected"
        users.add(new User(UUID.fromString("88888888-8888-8888-8888-888888888888")));
        // All of the application's users follow the placeholder, so spinner position N maps to
        // users index N - 1.
        users.addAll(getApp().getUsers());
        driversAdapter = new DriversSpinnerAdapter(this.getBistroActivity(), users, false);
        if(addDriverSpinner!=null){
            addDriverSpinner.setAdapter(driversAdapter);
            addDriverSpinner.setOnItemSelectedListener(driverSpinnerListener);
        }
        // Both refreshes run after the adapter is attached, so the driver selection and predicted
        // time reflect the current order when the screen first appears.
        onDriverInfoRefresh();
        onPredictedTimeInfoRefresh();

        this.chooseTimeButton.setOnClickListener(view -> {
            showChooseKitchenTimeDialog(view);
        });
        onRefreshRequestPaymentMethod();

        this.setClientLocationButton.setOnClickListener(view -> {
            openMap(view);
        });
        // This is the baseline that onDestroyView compares with the order's driver at teardown to
        // decide which driver notifications to send.
        oldDriver = getTMActivity().getCurrentOrder().getDriver();
        updateDeligooViews();
        updateStavaViews();
        return rootView;
    }

    public final void refreshSelectedClient() {
        // Reads the selected recipient from the activity each time, so it can be called again
        // whenever the selection changes.
        onClientSelected(getTMActivity().getSelectedClientRecipient());
    }

    /**
     * Three states are derived from the stored Deligoo order: none gives start only, an active one
     * gives hooks and return, and a canceled one gives hooks only. Without Deligoo settings the
     * whole panel is hidden.
     */
    public final void updateDeligooViews() {
        if (PBLDbUtils.hasDeligooSettings()) {
            deligooContainer.setVisibility(View.VISIBLE);
            DeligooOrder deligooOrder = PBLDbUtils.getDeligooOrder(getBistroActivity().getCurrentOrder());
            if (deligooOrder != null) {
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                if (deligooOrder.isCanceled()) {
                    deligooReturn.setVisibility(View.GONE);
                } else {
                    deligooReturn.setVisibility(View.VISIBLE);
                }
            } else {
                deligooStart.setVisibility(View.VISIBLE);
                deligooHooks.setVisibility(View.GONE);
                deligooReturn.setVisibility(View.GONE);
            }
        } else {
            deligooContainer.setVisibility(View.GONE);
        }
    }

    public final void updateStavaViews() {
        // Stava's panel always opens in its start state when settings exist; hooks are shown only
        // after onStavaCreated or an alreadyExist response.
        if (PBLDbUtils.hasStavaSettings()) {
            stavaContainer.setVisibility(View.VISIBLE);
            stavaStart.setVisibility(View.VISIBLE);
            stavaHooks.setVisibility(View.GONE);
        } else {
            stavaContainer.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.deligoo_start)
    public void startDeligoo() {
        // The ask dialog reports the confirmed packages and payment type back through
        // onDeligooDeliveryConfirmed.
        showDialogFragment(DeligooAskDialogFragment.newInstance(this),null);
    }

    @Override
    public void onDeligooResponseCode(DeligooResponseCode deligooResponseCode) {
        handleDeligooResponseCode(deligooResponseCode);
    }

    @Override
    public void onDeligooAddressResponseCodes(List<DeligooAddressResponseCode> deligooAddressResponseCodes) {
        // Address-level problems are turned into messages by the shared static handler, so this
        // screen and ClientDeliveryFragment report them the same way.
        ClientDeliveryFragment.handleDeligooResponseCodes(getApp(), deligooAddressResponseCodes);
    }

    @Override
    public void onDeligooDeliveryConfirmed(Map<DeligooUtils.PackagesType, Integer> contentInfo, PaymentType paymentType) {
        Order order = getBistroActivity().getCurrentOrder();
        // The task is kept in a field so onDestroyView can unsubscribe it. Starting another create
        // unsubscribes the previous task before replacing the reference.
        if (deligooCreateTask != null) deligooCreateTask.unsubscribe();
        // The task receives the package counts and payment type from the ask dialog, and
        // subscribing this fragment routes its outcome to onDeligooCreated, onDeligooCreateError
        // or onDeligooResponseCode.
        deligooCreateTask = new DeligooCreateTask(getApp(), order, contentInfo, paymentType);
        deligooCreateTask.subscribe(this);
    }

    @Override
    public void onDeligooCreateError(String error) { showToast(getString(R.string.deligoo_failure), 2); }

    @Override
    public void onDeligooCreated() {
        // These visibility changes match the active-order state that updateDeligooViews derives,
        // and the broadcast asks for a sync so the new Deligoo order is picked up elsewhere.
        deligooStart.setVisibility(View.GONE);
        deligooHooks.setVisibility(View.VISIBLE);
        deligooReturn.setVisibility(View.VISIBLE);
        showToast(getString(R.string.deligoo_success), 0);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @OnClick(R.id.deligoo_return)
    public void returnDeligoo() {
        Order order = getBistroActivity().getCurrentOrder();
        // As with the create task, any earlier return request is unsubscribed before it is
        // replaced, so only the latest one reports back.
        if (deligooReturnTask != null) deligooReturnTask.unsubscribe();
        deligooReturnTask = new DeligooReturnTask(getApp(), order);
        deligooReturnTask.subscribe(this);
    }

    @Override
    public void onDeligooReturnResponseCode(DeligooResponseCode deligooResponseCode) { handleDeligooResponseCode(deligooResponseCode); }

    @Override
    public void onDeligooReturnError(String error) { showToast(getString(R.string.deligoo_return_failure), 2); }

    @Override
    public void onDeligooReturned() {
        showToast(getString(R.string.deligoo_return_success), 0);
        // After a return the panel matches the canceled state of updateDeligooViews: hooks stay
        // available, while start and return are hidden.
        deligooStart.setVisibility(View.GONE);
        deligooHooks.setVisibility(View.VISIBLE);
        deligooReturn.setVisibility(View.GONE);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @OnClick(R.id.deligoo_hooks)
    public void getHooksDeligoo() {
        Order order = getBistroActivity().getCurrentOrder();
        // Any earlier hooks request is dropped, so a double click shows only one timeline dialog.
        if (deligooHooksTask != null) deligooHooksTask.unsubscribe();
        deligooHooksTask = new DeligooHooksTask(getApp(), order);
        deligooHooksTask.subscribe(this);
    }

    @Override
    public void onDeligooHooks(List<DeligooOrderWebhooks> responseBodyDeligooApi) {
        // The webhook list from the server is handed as-is to the timeline dialog for display.
        showDialogFragment(DeligooTimelineDialogFragment.newInstance(responseBodyDeligooApi), null);
    }

    @Override
    public void onDeligooHooksError(String error) { showToast(getString(R.string.error_connection_api_title), 2); }

    @Override
    public void onDeligooHooksResponseCode(DeligooResponseCode deligooResponseCode) { handleDeligooResponseCode(deligooResponseCode); }

    /**
     * Three codes also reset the buttons to the state the server reports: orderAlreadySent gives
     * the active layout, orderAlreadyCanceled gives the canceled one, and orderNotExist brings
     * back start. Any other code only shows a toast, and a code without a case does nothing.
     * Switching on a null code throws a NullPointerException.
     */
    public final void handleDeligooResponseCode(DeligooResponseCode deligooResponseCode) {
        switch (deligooResponseCode) {
            case noItems:
                showToast(getString(R.string.deligoo_missing_no_items), 2);
                break;
            case coordinates:
                showToast(getString(R.string.deligoo_missing_coordinates), 2);
                break;
            case recipient:
                showToast(getString(R.string.deligoo_missing_recipient), 2);
                break;
            case tooFar:
                showToast(getString(R.string.deligoo_too_far), 2);
                break;
            case unknown:
                showToast(getString(R.string.deligoo_failure), 2);
                break;
            case orderAlreadySent:
                showToast(getString(R.string.deligoo_already_exist), 2);
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                deligooReturn.setVisibility(View.VISIBLE);
                break;
            case orderAlreadyCanceled:
                showToast(getString(R.string.deligoo_already_canceled), 2);
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                deligooReturn.setVisibility(View.GONE);
                break;
            case orderNotExist:
                showToast(getString(R.string.deligoo_not_exist), 2);
                deligooStart.setVisibility(View.VISIBLE);
                deligooHooks.setVisibility(View.GONE);
                deligooReturn.setVisibility(View.GONE);
                break;
            case checkPanel:
                showToast(getString(R.string.deligoo_check_panel), 2);
                break;
        }
    }

    @OnClick(R.id.stava_start)
    public void startStava() {
        // The confirmed package number and payment type come back through
        // onStavaDeliveryConfirmed.
        showDialogFragment(StavaAskDialogFragment.newInstance(this),null);
    }

    @Override
    public void onStavaResponseCode(StavaResponseCode stavaResponseCode) { handleStavaResponseCode(stavaResponseCode); }

    @Override
    public void onStavaResponseCodes(List<StavaAddressResponseCode> stavaAddressResponseCodes) {
        // Per-address Stava codes use the same static handler as ClientDeliveryFragment.
        ClientDeliveryFragment.handleStavaResponseCodes(getApp(), stavaAddressResponseCodes);
    }

    @Override
    public void onStavaDeliveryConfirmed(int packageNumber, StavaUtils.PaymentType paymentType) {
        Order order = getBistroActivity().getCurrentOrder();
        // The new task is stored in the field so that onDestroyView can unsubscribe it; its
        // results come back through onStavaCreated, onStavaCreateError or onStavaResponseCode.
        stavaCreateTask = new StavaCreateTask(getApp(), order, packageNumber, paymentType);
        stavaCreateTask.subscribe(this);
    }

    @Override
    public void onStavaCreateError(String error) {
        showToast(getString(R.string.deligoo_failure), 2);
    }

    @Override
    public void onStavaCreated() {
        showToast(getString(R.string.deligoo_success), 0);
        // After creation only hooks stays available, and the broadcast asks for a sync of the new
        // Stava order.
        stavaStart.setVisibility(View.GONE);
        stavaHooks.setVisibility(View.VISIBLE);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @OnClick(R.id.stava_hooks)
    public void getStavaHooks() {
        Order order = getBistroActivity().getCurrentOrder();
        // The task is kept in stavaHooksTask so that onDestroyView can unsubscribe it; its result
        // is shown by onStavaHooks or reported by the two error callbacks.
        stavaHooksTask = new StavaHooksTask(getApp(), order);
        stavaHooksTask.subscribe(this);
    }

    @Override
    public void onStavaHooks(List<StavaWebhook> responseBodyStavaApi) {
        showDialogFragment(StavaTimelineDialogFragment.newInstance(responseBodyStavaApi), null);
    }

    @Override
    public void onStavaHooksError(String error) {
        showToast(getString(R.string.error_connection_api_title), 2);
    }

    @Override
    public void onStavaHooksFailed() {
        // A failed hooks lookup reuses the "order does not exist" message.
        showToast(getString(R.string.deligoo_not_exist), 2);
    }

    /**
     * Mirrors the Deligoo handler, but only alreadyExist changes the views, switching to hooks;
     * every other code only shows its toast.
     */
    public final void handleStavaResponseCode(StavaResponseCode stavaResponseCode) {
        switch (stavaResponseCode) {
            case noItems:
                showToast(getString(R.string.deligoo_missing_no_items), 2);
                break;
            case coordinates:
                showToast(getString(R.string.deligoo_missing_coordinates), 2);
                break;
            case recipient:
                showToast(getString(R.string.deligoo_missing_recipient), 2);
                break;
            case tooFar:
                showToast(getString(R.string.deligoo_too_far), 2);
                break;
            case unknown:
                showToast(getString(R.string.deligoo_failure), 2);
                break;
            case alreadyExist:
                showToast(getString(R.string.deligoo_already_exist), 2);
                stavaStart.setVisibility(View.GONE);
                stavaHooks.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public TMClientsActivity getTMActivity() {
        // The cast assumes the host is a TMClientsActivity and throws ClassCastException for any
        // other host; getActivity returns null while the fragment is detached.
        return (TMClientsActivity) getActivity();
    }
}

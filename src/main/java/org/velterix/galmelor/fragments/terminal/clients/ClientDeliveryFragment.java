/*
 * Shows the delivery details of the client chosen in the clients activity and lets staff manage
 * the driver, requested payment type, kitchen time and two courier integrations (Deligoo and
 * Stava) for the current order. onCreateView binds the views, fills them from the selected client
 * and the current order, and sets the courier buttons from stored settings and any saved courier
 * order. Courier buttons start background tasks that subscribe this fragment as listener, and
 * their callbacks show toasts, switch button visibility and broadcast a sync request.
 * onDestroyView compares the order's driver with the one captured at startup to queue driver
 * tasks, then unregisters from the activity and unsubscribes every task.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.DeligooOrder;
import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.StavaOrder;
import com.galmelor.poslib.db.beans.StavaWebhook;
import com.galmelor.poslib.enums.DeligooAddressResponseCode;
import com.galmelor.poslib.enums.DeligooResponseCode;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.StavaAddressResponseCode;
import com.galmelor.poslib.enums.StavaResponseCode;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooCreateRequest;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooHooksRequest;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooReturnRequest;
import com.galmelor.poslib.interfaces.stava.OnStavaCreateRequest;
import com.galmelor.poslib.interfaces.stava.OnStavaHooksRequest;
import com.galmelor.poslib.interfaces.stava.OnStavaReturnRequest;
import com.galmelor.poslib.tasks.deligoo.DeligooCreateTask;
import com.galmelor.poslib.tasks.deligoo.DeligooHooksTask;
import com.galmelor.poslib.tasks.deligoo.DeligooReturnTask;
import com.galmelor.poslib.tasks.stava.StavaCreateTask;
import com.galmelor.poslib.tasks.stava.StavaHooksTask;
import com.galmelor.poslib.tasks.stava.StavaReturnTask;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.integrations.DeligooUtils;
import com.galmelor.poslib.utils.integrations.StavaUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeligooAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeligooTimelineDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StavaAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StavaTimelineDialogFragment;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.tasks.CreateDriverTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;

public class ClientDeliveryFragment extends AbstractClientFragment implements OnRefreshRequestedPaymentMethod, OnDeligooCreateRequest, OnDeligooReturnRequest, OnDeligooHooksRequest, OnStavaCreateRequest, OnStavaHooksRequest, OnStavaReturnRequest, DeligooAskDialogFragment.OnDeligooAskListener, StavaAskDialogFragment.OnStavaAskListener {
    @BindView(R.id.client_container)
    LinearLayout clientContainer;
    @BindView(R.id.textView_address_text)
    TextView textAdressText;
    @BindView(R.id.clients_remove_client)
    Button removeClientButton;
    @BindView(R.id.client_name_delivery)
    TextView textDeliveryName;
    @BindView(R.id.client_delivery_note)
    TextView textDeliveryNote;
    @BindView(R.id.client_delivery_phone)
    TextView textDeliveryPhone;
    @BindView(R.id.client_delivery_adress)
    TextView textDeliveryAddress;
    @BindView(R.id.open_maps)
    Button openMapsButton;
    @BindView(R.id.set_location)
    Button setClientLocationButton;
    @BindView(R.id.calc_delivery)
    Button calcDeliveryButton;
    @BindView(R.id.button_requested_payment_type)
    Button requestedPaymentTypeButton;

    @BindView(R.id.deligoo_container)
    View deligooContainer;

    @BindView(R.id.deligoo_start)
    View deligooStart;

    @BindView(R.id.deligoo_hooks)
    View deligooHooks;

    @BindView(R.id.deligoo_return)
    View deligooReturn;

    @BindView(R.id.stava_container)
    View stavaContainer;

    @BindView(R.id.stava_start)
    View stavaStart;

    @BindView(R.id.stava_hooks)
    View stavaHooks;

    @BindView(R.id.stava_return)
    View stavaReturn;

    /**
     * Each task field holds the latest task of its kind, or null if none was started, so
     * onDestroyView can unsubscribe it and stop callbacks reaching torn-down views.
     */
    public DeligooCreateTask deligooCreateTask;
    public DeligooReturnTask deligooReturnTask;
    public DeligooHooksTask deligooHooksTask;

    public StavaCreateTask stavaCreateTask;
    public StavaHooksTask stavaHooksTask;
    public StavaReturnTask stavaReturnTask;

    /**
     * Builds a single toast from the address codes: the first code is prefixed by the
     * missing-fields label and a space, and later codes are joined with ", ". For [city, phone]
     * the text is label, space, city text, comma, phone text. The length check works because the
     * first iteration always writes the label. An empty list yields an empty toast. It is static,
     * so it needs only the application instance.
     */
    public static void handleDeligooResponseCodes(final GalmelorApplication app, List<DeligooAddressResponseCode> deligooResponseCodes){
        StringBuilder sb = new StringBuilder();
        for (DeligooAddressResponseCode responseCode: deligooResponseCodes){
            if(sb.length() > 0){
                sb.append(", ");
                sb.append(describeDeligooAddressCode(app, responseCode));
            }else{
                sb.append(app.getString(R.string.deligoo_missing_fields_label));
                sb.append(" ");
                sb.append(describeDeligooAddressCode(app, responseCode));
            }
        }
        app.showToast(sb.toString(), 2);
    }

    /**
     * Same joining rule as the Deligoo variant, reusing the Deligoo missing-fields label, with
     * Stava codes described by describeStavaAddressCode.
     */
    public static void handleStavaResponseCodes(final GalmelorApplication app, List<StavaAddressResponseCode> responseCodes) {
        StringBuilder sb = new StringBuilder();
        for (StavaAddressResponseCode responseCode: responseCodes){
            if(sb.length() > 0){
                sb.append(", ");
                sb.append(describeStavaAddressCode(app, responseCode));
            }else{
                sb.append(app.getString(R.string.deligoo_missing_fields_label));
                sb.append(" ");
                sb.append(describeStavaAddressCode(app, responseCode));
            }
        }
        app.showToast(sb.toString(), 2);
    }

    /**
     * Shared by the create, return and hooks callbacks. Codes that reveal the courier order's
     * state also reset the three Deligoo buttons: already canceled or check panel leaves only
     * hooks visible, already sent shows hooks and return, and not existing leaves only start.
     * Other listed codes only show a toast and leave the buttons unchanged.
     */
    private void showDeligooResponseCode(DeligooResponseCode deligooResponseCode) {
        switch (deligooResponseCode){
            case tooFar:
                showToast(getString(R.string.deligoo_too_far), 2);
                break;

            case unknown:
                showToast(getString(R.string.deligoo_failure), 2);
                break;

            case coordinates:
                showToast(getString(R.string.deligoo_missing_coordinates), 2);
                break;

            case orderAlreadyCanceled:
                showToast(getString(R.string.deligoo_already_canceled), 2);
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                deligooReturn.setVisibility(View.GONE);
                break;

            case orderAlreadySent:
                showToast(getString(R.string.deligoo_already_exist), 2);
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                deligooReturn.setVisibility(View.VISIBLE);
                break;

            case orderNotExist:
                showToast(getString(R.string.deligoo_not_exist), 2);
                deligooStart.setVisibility(View.VISIBLE);
                deligooHooks.setVisibility(View.GONE);
                deligooReturn.setVisibility(View.GONE);
                break;

            case checkPanel:
                showToast(getString(R.string.deligoo_check_panel), 2);
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                deligooReturn.setVisibility(View.GONE);
                break;

            case recipient:
                showToast(getString(R.string.deligoo_missing_recipient), 2);
                break;

            case noItems:
                showToast(getString(R.string.deligoo_missing_no_items), 2);
                break;
        }
    }

    /**
     * Only alreadyExist changes buttons here: it hides start and shows hooks, leaving the return
     * button as it was. Every other listed code only shows a toast, and codes without a case do
     * nothing.
     */
    private void showStavaResponseCode(StavaResponseCode r) {
        switch (r) {
            case alreadyExist:
                showToast(getString(R.string.deligoo_already_exist), 2);
                stavaStart.setVisibility(View.GONE);
                stavaHooks.setVisibility(View.VISIBLE);
                break;

            case coordinates:
                showToast(getString(R.string.deligoo_missing_coordinates), 2);
                break;

            case noItems:
                showToast(getString(R.string.deligoo_missing_no_items), 2);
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

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clients_tab_delivery, container, false);
        // A retained instance survives configuration changes, so the task fields and their
        // subscriptions outlive the recreated views.
        setRetainInstance(true);
        // Binding must come before restoreSelectedClient and the refresh calls below, since they
        // all write to the bound views.
        ButterKnife.bind(this, view);

        restoreSelectedClient();
        removeClientButton.setOnClickListener(clientsActivity.getOnClickListener());
        setClientLocationButton.setOnClickListener(clientsActivity.getOnClickListener());
        calcDeliveryButton.setOnClickListener(clientsActivity.getOnClickListener());
        // The adapter lists the application's users. The spinner view may be absent, so it is only
        // attached when bound.
        driversAdapter = new DriversSpinnerAdapter(getBistroActivity(), getApp().getUsers(), false);
        if (addDriverSpinner != null) {
            addDriverSpinner.setAdapter(driversAdapter);
        }
        // These refreshes fill driver info, predicted time, the payment button and both courier
        // sections from the current order each time the view is built.
        onDriverInfoRefresh();
        onPredictedTimeInfoRefresh();
        chooseTimeButton.setOnClickListener(this::showChooseKitchenTimeDialog);
        onRefreshRequestPaymentMethod();
        refreshDeligooVisibility();
        refreshStavaVisibility();
        return view;
    }

    /**
     * The View parameter is unused and only lets this serve as a click listener method reference.
     * When no fragment manager is available the click is ignored.
     */
    private void showChooseKitchenTimeDialog(View view) {
        final ChooseKitchenTimeDialogFragment fragment = new ChooseKitchenTimeDialogFragment();
        fragment.setListener(this);
        if (getFragmentManager() != null) {
            fragment.show(getFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Used as the lock-pattern result callback; the returned Intent is not read, only the current
     * order is passed to the dialog.
     */
    private void showRecommendedPaymentTypeDialog(Intent data) {
        final Bundle args = new Bundle();
        prepareOrderToPassAsCurrentOrder(args, getBistroActivity().getCurrentOrder());
        showDialogFragment(RecommendedPaymentTypeDialogFragment.newInstance(this), args);
    }

    /**
     * The section shows only when Deligoo settings exist. With a saved Deligoo order, start is
     * hidden, hooks shown, and return shown unless that order is canceled. Without one, only start
     * is shown.
     */
    private void refreshDeligooVisibility() {
        final boolean isDeligooEnabled = PBLDbUtils.hasDeligooSettings();
        if (isDeligooEnabled) {
            deligooContainer.setVisibility(View.VISIBLE);

            final DeligooOrder order = PBLDbUtils.getDeligooOrder(getBistroActivity().getCurrentOrder());
            if (order != null) {
                // order present
                deligooStart.setVisibility(View.GONE);
                deligooHooks.setVisibility(View.VISIBLE);
                if (order.isCanceled()) {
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

    /**
     * Mirrors the Deligoo rule, but the return button is also hidden when the saved order reports
     * it can no longer be cancelled.
     */
    private void refreshStavaVisibility() {
        final boolean isStavaEnabled = PBLDbUtils.hasStavaSettings();
        if (isStavaEnabled) {
            stavaContainer.setVisibility(View.VISIBLE);
            final StavaOrder order = PBLDbUtils.getStavaOrder(getBistroActivity().getCurrentOrder());
            if (order != null) {
                // order present
                stavaStart.setVisibility(View.GONE);
                stavaHooks.setVisibility(View.VISIBLE);
                if (order.isCanceled() || !order.canBeCancelled()) {
                    stavaReturn.setVisibility(View.GONE);
                } else {
                    stavaReturn.setVisibility(View.VISIBLE);
                }
            } else {
                stavaStart.setVisibility(View.VISIBLE);
                stavaHooks.setVisibility(View.GONE);
                stavaReturn.setVisibility(View.GONE);
            }
        } else {
            stavaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * onClientSelected sets driverTask to true for a non-null client, so it is reset to false
     * afterwards; merely opening the view then never triggers driver tasks on destroy. oldDriver
     * is the baseline that onDestroyView compares against.
     */
    private void restoreSelectedClient() {
        onClientSelected(clientsActivity.getSelectedClientRecipient());
        driverTask = false;
        oldDriver = getBistroActivity().getCurrentOrder().getDriver();
    }

    /**
     * Maps a missing-field code to its localized label. Stava has no postcode case. Any constant
     * without a case throws an Error, so a new enum value needs a case here before it reaches the
     * toast.
     */
    public static String describeStavaAddressCode(final GalmelorApplication app, StavaAddressResponseCode responseCode) {
        switch (responseCode) {
            case name:
                return app.getString(R.string.deligoo_missing_fields_name);
            case city:
                return app.getString(R.string.deligoo_missing_fields_city);
            case street:
                return app.getString(R.string.deligoo_missing_fields_street);
            case houseNumber:
                return app.getString(R.string.deligoo_missing_fields_building_no);
            case phone:
                return app.getString(R.string.deligoo_missing_fields_phone);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Same mapping as the Stava variant plus a postcode label.
     */
    public static String describeDeligooAddressCode(final GalmelorApplication app, DeligooAddressResponseCode responseCode) {
        switch (responseCode) {
            case name:
                return app.getString(R.string.deligoo_missing_fields_name);
            case city:
                return app.getString(R.string.deligoo_missing_fields_city);
            case street:
                return app.getString(R.string.deligoo_missing_fields_street);
            case houseNumber:
                return app.getString(R.string.deligoo_missing_fields_building_no);
            case phone:
                return app.getString(R.string.deligoo_missing_fields_phone);
            case postCode:
                return app.getString(R.string.deligoo_missing_fields_postcode);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * For a null client the details container and the action buttons are hidden and driverTask
     * becomes false. Otherwise each field shows its value or the empty placeholder, and driverTask
     * becomes true.
     */
    public void onClientSelected(ClientsBasicInterface client) {
        if (client != null) {
            textAdressText.setVisibility(View.VISIBLE);
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);
            textDeliveryName.setText(!client.hasName() ? getString(R.string.clients_data_empty) : client.getName());
            textDeliveryPhone.setText(!client.hasPhone() ? getString(R.string.clients_data_empty) : client.getPhone());
            if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
                // Each present part is followed by a space, so street "Main 5", postcode "12-345"
                // and city "Town" give "Main 5 12-345 Town " with a trailing space; absent parts
                // contribute nothing.
                textDeliveryAddress.setText(String.format("%s%s%s",
                        (!client.hasFullStreet() ? "" : client.getFullStreet() + " "),
                        (!client.hasPostalCode() ? "" : client.getPostCode() + " "),
                        (!client.hasCity() ? "" : client.getCity() + " ")
                ));
            } else {
                textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            }
            textDeliveryNote.setText(!client.hasNote() ? getString(R.string.clients_data_empty) : client.getNote());
            textDeliveryNote.setVisibility(View.VISIBLE);
            textDeliveryAddress.setVisibility(View.VISIBLE);
            textDeliveryPhone.setVisibility(View.VISIBLE);
            setClientLocationButton.setVisibility(View.VISIBLE);
            calcDeliveryButton.setVisibility(View.VISIBLE);
            openMapsButton.setVisibility(View.VISIBLE);
            driverTask = true;
        } else {
            textAdressText.setVisibility(View.GONE);
            textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            setClientLocationButton.setVisibility(View.GONE);
            calcDeliveryButton.setVisibility(View.GONE);
            openMapsButton.setVisibility(View.GONE);
            driverTask = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering lets the activity reach this fragment and deliver listener callbacks; both
        // registrations are undone in onDestroyView.
        getBistroActivity().setClientDeliveryFragment(this);
        getBistroActivity().addListeners(this);
    }

    /**
     * Clears the driver and its pickup time and sets the push type back to delivery. driverTask
     * becomes true so onDestroyView reports the removal of oldDriver. Registered listeners then
     * refresh their driver info.
     */
    @OnClick(R.id.remove_driver_button)
    public void onRemoveDriverClicked() {
        if (addDriverButton != null) {
            addDriverButton.setVisibility(View.VISIBLE);
        }
        if (addDriverSpinnerLayout != null) {
            addDriverSpinnerLayout.setVisibility(View.GONE);
        }
        if (addDriverSpinner != null) {
            addDriverSpinner.setAdapter(null);
            addDriverSpinner.setOnItemSelectedListener(null);
        }
        final Order currentOrder = getBistroActivity().getCurrentOrder();
        currentOrder.setDriver(null);
        currentOrder.setDriverTookAt(null);
        currentOrder.setPushType(PushType.delivery);
        driverTask = true;
        for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
            listener.onDriverInfoRefresh();
        }
    }

    @OnClick(R.id.add_driver_button)
    public void onAddDriverClicked() {
        // Delegation happens only when all three driver views are bound; otherwise the click does
        // nothing.
        if (addDriverSpinner != null && addDriverSpinnerLayout != null && addDriverButton != null) {
            PBClientDetailsUtils.onAddDriverClicked(addDriverSpinner, addDriverSpinnerLayout, addDriverButton, driversAdapter, onDeliveryCateringUpdateListenerList, driverSpinnerListener);
        }
    }

    @OnClick(R.id.open_maps)
    public void openMaps() {
        PBClientDetailsUtils.openMaps(clientsActivity, clientsActivity, clientsActivity.getSelectedClientRecipient());
    }

    @OnClick(R.id.button_requested_payment_type)
    public void requestedPaymentTypeClick() {
        // When the operation needs permission, the lock pattern screen opens first and the payment
        // dialog is shown from its result callback. Otherwise the dialog opens at once, with the
        // current order put into its arguments by the activity.
        if (getBistroActivity().shouldAskForPermission("assign_requested_payment_method", "Order",
                getString(R.string.pattern_operation_assign_requested_payment_method))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_assign_requested_payment_method), null,
                    "assign_requested_payment_method", "Order",
                    getString(R.string.pattern_operation_assign_requested_payment_method)), LockPatternActivity.class, intent -> showRecommendedPaymentTypeDialog(intent));
        } else {
            final Bundle args = new Bundle();
            getBistroActivity().prepareOrderToPassAsCurrentOrder(args, getBistroActivity().getCurrentOrder());
            getBistroActivity().showDialogFragment(RecommendedPaymentTypeDialogFragment.newInstance(this), args);
        }
    }

    /**
     * The ask dialog reports back through onDeligooDeliveryConfirmed, which starts the create
     * task.
     */
    @OnClick(R.id.deligoo_start)
    public void startDeligoo() {
        // Start order
        showDialogFragment(DeligooAskDialogFragment.newInstance(this), null);
    }

    /**
     * The ask dialog reports back through onStavaDeliveryConfirmed, which starts the create task.
     */
    @OnClick(R.id.stava_start)
    public void startStava() {
        // Start order
        showDialogFragment(StavaAskDialogFragment.newInstance(this), null);
    }

    @OnClick(R.id.deligoo_return)
    public void returnDeligoo() {
        final Order order = getBistroActivity().getCurrentOrder();
        // Each click unsubscribes the previous task before replacing the field; onDestroyView
        // unsubscribes the last one.
        if (deligooReturnTask != null) deligooReturnTask.unsubscribe();
        deligooReturnTask = new DeligooReturnTask(getApp(), order);
        deligooReturnTask.subscribe(this);
    }

    @OnClick(R.id.stava_return)
    public void returnStava() {
        // The new task subscribes this fragment; its outcome arrives through onStavaReturned,
        // onStavaReturnError or onStavaReturnResponseCode.
        final Order currentOrder = getBistroActivity().getCurrentOrder();
        stavaReturnTask = new StavaReturnTask(getApp(), currentOrder);
        stavaReturnTask.subscribe(this);
    }

    @OnClick(R.id.deligoo_hooks)
    public void getHooksDeligoo() {
        // Like the return button, the previous hooks task is unsubscribed before being replaced,
        // so only the newest request reports back.
        final Order order = getBistroActivity().getCurrentOrder();
        if (deligooHooksTask != null) deligooHooksTask.unsubscribe();
        deligooHooksTask = new DeligooHooksTask(getApp(), order);
        deligooHooksTask.subscribe(this);
    }

    @OnClick(R.id.stava_hooks)
    public void getStavaHooks() {
        // The hooks result arrives through onStavaHooks, onStavaHooksError or onStavaHooksFailed.
        final Order order = getBistroActivity().getCurrentOrder();
        stavaHooksTask = new StavaHooksTask(getApp(), order);
        stavaHooksTask.subscribe(this);
    }

    @Override
    public void onTimeSet(Date value, int delayRate) {
        // Only the chosen time is shown; the delay rate is not used here. Listeners then refresh
        // their predicted time display.
        chooseTimeButton.setText(PBLStringUtils.getDateTimeString(value));
        for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
            listener.onPredictedTimeInfoRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs only if a client was selected or the driver was removed during this view's life. A
        // current driver differing from oldDriver queues a selected_driver task, and a non-null
        // oldDriver differing from the current one queues removed_driver. Old A and new B queue
        // both; old A and new null only removal; old null and new B only selection; equal drivers
        // queue nothing. The tasks run on the application's thread pool, so teardown does not wait
        // for them.
        if (driverTask) {
            if (getBistroActivity().getCurrentOrder().getDriver() != null && !getBistroActivity().getCurrentOrder().getDriver().equals(oldDriver)) {
                getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(), getBistroActivity().getCurrentOrder().getDriver(), getBistroActivity().getCurrentOrder().getOrderRecipient(), getBistroActivity().getCurrentOrder(), DriverTaskStatus.selected_driver));
            }
            if (oldDriver != null && !oldDriver.equals(getBistroActivity().getCurrentOrder().getDriver())) {
                getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(), oldDriver, getBistroActivity().getCurrentOrder().getOrderRecipient(), getBistroActivity().getCurrentOrder(), DriverTaskStatus.removed_driver));
            }
        }
        super.onDestroyView();
        getBistroActivity().setClientDeliveryFragment(null);
        getBistroActivity().removeListeners(this);
        // Unsubscribing every task detaches this fragment so late results do not touch the
        // destroyed views.
        if (deligooCreateTask != null) {
            deligooCreateTask.unsubscribe();
        }
        if (deligooReturnTask != null) {
            deligooReturnTask.unsubscribe();
        }
        if (deligooHooksTask != null) {
            deligooHooksTask.unsubscribe();
        }
        if (stavaCreateTask != null) {
            stavaCreateTask.unsubscribe();
        }
        if (stavaHooksTask != null) {
            stavaHooksTask.unsubscribe();
        }
        if (stavaReturnTask != null) {
            stavaReturnTask.unsubscribe();
        }
    }

    @Override
    public void onRefreshRequestPaymentMethod() {
        PBClientDetailsUtils.onRefreshRequestPaymentMethod(getBistroActivity(), requestedPaymentTypeButton);
    }

    /**
     * After a successful create, start is hidden and hooks and return are shown, matching the
     * already-sent state. The broadcast asks listeners of the sync_on_demand action to sync.
     */
    @Override
    public void onDeligooCreated() {
        deligooStart.setVisibility(View.GONE);
        deligooHooks.setVisibility(View.VISIBLE);
        deligooReturn.setVisibility(View.VISIBLE);
        showToast(getString(R.string.deligoo_success), Toast.LENGTH_SHORT);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @Override
    public void onDeligooCreateError(String error) {
        showToast(getString(R.string.deligoo_failure), 2);
    }

    /**
     * The task reports missing recipient fields as a list; they are joined into one toast.
     */
    @Override
    public void onDeligooAddressResponseCodes(List<DeligooAddressResponseCode> responseCodes) {
        handleDeligooResponseCodes(getApp(), responseCodes);
    }

    @Override
    public void onDeligooResponseCode(DeligooResponseCode responseCode) {
        showDeligooResponseCode(responseCode);
    }

    /**
     * Once returned, the return button is hidden while hooks stay available to inspect the order's
     * timeline.
     */
    @Override
    public void onDeligooReturned() {
        showToast(getString(R.string.deligoo_return_success), Toast.LENGTH_SHORT);
        deligooStart.setVisibility(View.GONE);
        deligooHooks.setVisibility(View.VISIBLE);
        deligooReturn.setVisibility(View.GONE);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @Override
    public void onDeligooReturnError(String error) {
        showToast(getString(R.string.deligoo_return_failure), 2);
    }

    @Override
    public void onDeligooReturnResponseCode(DeligooResponseCode responseCode) {
        showDeligooResponseCode(responseCode);
    }

    /**
     * The webhooks list is passed to a timeline dialog for display.
     */
    @Override
    public void onDeligooHooks(List<DeligooOrderWebhooks> webhooks) {
        showDialogFragment(DeligooTimelineDialogFragment.newInstance(webhooks), null);
    }

    @Override
    public void onDeligooHooksError(String error) {
        showToast(getString(R.string.error_connection_api_title), 2);
    }

    @Override
    public void onDeligooHooksResponseCode(DeligooResponseCode responseCode) {
        showDeligooResponseCode(responseCode);
    }

    @Override
    public void onDeligooDeliveryConfirmed(Map<DeligooUtils.PackagesType, Integer> packages, PaymentType paymentType) {
        final Order order = getBistroActivity().getCurrentOrder();
        // Unsubscribing the previous create task ensures only the newest request updates the
        // buttons.
        if (deligooCreateTask != null) deligooCreateTask.unsubscribe();
        deligooCreateTask = new DeligooCreateTask(getApp(), order, packages, paymentType);
        deligooCreateTask.subscribe(this);
    }

    /**
     * Only start and hooks are switched here; the return button stays as it was until
     * refreshStavaVisibility runs on the next view creation.
     */
    @Override
    public void onStavaCreated() {
        showToast(getString(R.string.deligoo_success), Toast.LENGTH_SHORT);
        stavaStart.setVisibility(View.GONE);
        stavaHooks.setVisibility(View.VISIBLE);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @Override
    public void onStavaCreateError(String error) {
        showToast(getString(R.string.deligoo_failure), 2);
    }

    @Override
    public void onStavaResponseCodes(List<StavaAddressResponseCode> responseCodes) {
        handleStavaResponseCodes(getApp(), responseCodes);
    }

    @Override
    public void onStavaResponseCode(StavaResponseCode responseCode) {
        showStavaResponseCode(responseCode);
    }

    @Override
    public void onStavaDeliveryConfirmed(int packageNo, StavaUtils.PaymentType paymentType) {
        // The package count and payment type come from the Stava ask dialog and are passed to the
        // create task with the current order.
        final Order order = getBistroActivity().getCurrentOrder();
        stavaCreateTask = new StavaCreateTask(getApp(), order, packageNo, paymentType);
        stavaCreateTask.subscribe(this);
    }

    @Override
    public void onStavaHooks(List<StavaWebhook> webhooks) {
        showDialogFragment(StavaTimelineDialogFragment.newInstance(webhooks), null);
    }

    @Override
    public void onStavaHooksError(String error) {
        showToast(getString(R.string.error_connection_api_title), 2);
    }

    /**
     * This failure reuses the order-not-exist message rather than the connection error shown by
     * onStavaHooksError.
     */
    @Override
    public void onStavaHooksFailed() {
        showToast(getString(R.string.deligoo_not_exist), 2);
    }

    /**
     * After a return, hooks stay visible and both start and return are hidden, as in the canceled
     * state.
     */
    @Override
    public void onStavaReturned() {
        showToast(getString(R.string.deligoo_return_success), Toast.LENGTH_SHORT);
        stavaStart.setVisibility(View.GONE);
        stavaHooks.setVisibility(View.VISIBLE);
        stavaReturn.setVisibility(View.GONE);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
    }

    @Override
    public void onStavaReturnError(String error) {
        showToast(getString(R.string.deligoo_return_failure), 2);
    }

    @Override
    public void onStavaReturnResponseCode(StavaResponseCode r) {
        showStavaResponseCode(r);
    }
}

/*
 * Shows the current order's catering client and lets the user change or remove that client, pick a
 * kitchen time, open the map and pick a driver. onCreateView binds the views and fills in the
 * client from the activity's selected catering client. It then builds the driver list with a
 * placeholder first entry and records the order's driver as oldDriver. Showing a selected client
 * or choosing a driver sets driverTask. With that flag set, onDestroyView compares the final
 * driver with oldDriver and queues CreateDriverTask jobs on the app's thread pool. The requested
 * payment type controls are hidden, though their click handler can still route through a
 * lock-pattern check.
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
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.tasks.CreateDriverTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;

public class TMClientCateringDetailsFragment extends TMClientAbstractDetailsFragment implements OnRefreshRequestedPaymentMethod {
    @BindView(R.id.client_name_delivery)
    TextView textDeliveryName;
    @BindView(R.id.client_delivery_phone)
    TextView textDeliveryPhone;
    @BindView(R.id.client_delivery_adress)
    TextView textDeliveryAddress;
    @BindView(R.id.client_delivery_note)
    TextView textDeliveryNote;
    @BindView(R.id.client_container)
    LinearLayout clientContainer;
    @BindView(R.id.clients_remove_client)
    Button removeClientButton;
    @BindView(R.id.clients_change_client)
    Button clientsChangeButton;
    @BindView(R.id.set_location)
    Button setClientLocationButton;
    @BindView(R.id.button_requested_payment_type)
    Button requestedPaymentTypeButton;

    /**
     * Null until onCreateView inflates the layout; onClientSelected checks it, so calls made
     * before then do nothing.
     */
    public View rootView;

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.client_catering);
    }

    /**
     * This fragment is set as the dialog's listener, so the chosen time arrives in onTimeSet;
     * nothing is shown while the fragment has no fragment manager.
     */
    private void showChooseTimeDialog(View view) {
        ChooseKitchenTimeDialogFragment newFragment = new ChooseKitchenTimeDialogFragment();
        newFragment.setListener(this);
        if (getFragmentManager() != null) {
            newFragment.show(getFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
        }
    }

    public final void openLocationMap(View view) {
        getTMActivity().loadMap();
    }

    @Override
    public TMClientsActivity getTMActivity() {
        return (TMClientsActivity) getActivity();
    }

    @Override
    public void onTimeSet(Date selectedDate, int pickTimeDialogId) {
        // Only the button text changes and the listeners are notified; this method writes no date
        // into the order.
        String dateString = PBLStringUtils.getDateTimeString(selectedDate);
        chooseTimeButton.setText(dateString);
        for (OnDeliveryCateringUpdateListener onDeliveryCateringUpdateListener : onDeliveryCateringUpdateListenerList) {
            onDeliveryCateringUpdateListener.onPredictedTimeInfoRefresh();
        }
    }

    public final void refreshClientInfo() {
        // Reads the selection from the activity each time instead of keeping a copy, so it picks
        // up changes made on the client list page.
        ClientsBasicInterface cbi = getTMActivity().getSelectedClientCatering();
        onClientSelected(cbi);
    }

    public void onClientSelected(ClientsBasicInterface bean) {
        if (rootView == null) {
            return;
        }
        if (bean != null) {
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);
            // Each missing field shows the clients_data_empty text instead of a blank.
            textDeliveryName.setText(!bean.hasName() ? getString(R.string.clients_data_empty) : bean.getName());
            textDeliveryPhone.setText(!bean.hasPhone() ? getString(R.string.clients_data_empty) : bean.getPhone());
            if (bean.hasStreet() || bean.hasPostalCode() || bean.hasCity()) {
                // Each present part is followed by one space. For example, full street "Main 5",
                // postcode "1000" and no city give "Main 5 1000 ".
                String address = String.format("%s%s%s",  !bean.hasFullStreet() ? "" : bean.getFullStreet()  + " ",
                                                          !bean.hasPostalCode() ? "" : bean.getPostCode() + " ",
                                                          bean.hasCity()  ? bean.getCity() + " "  : "");

                textDeliveryAddress.setText(address);
            }
            else {
                textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            }
            textDeliveryNote.setText(!bean.hasNote() ? getString(R.string.clients_data_empty) : bean.getNote());
            textDeliveryNote.setVisibility(View.VISIBLE);

            textDeliveryAddress.setVisibility(View.VISIBLE);
            textDeliveryPhone.setVisibility(View.VISIBLE);
            clientsChangeButton.setText(R.string.tm_clients_change);
            setClientLocationButton.setVisibility(View.VISIBLE);
            driverTask = true;
        }
        else {
            textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            clientsChangeButton.setText(R.string.tm_clients_add);
            setClientLocationButton.setVisibility(View.GONE);
            // With no client the flag is cleared, which stops onDestroyView from recording driver
            // changes unless a later spinner choice sets it again.
            driverTask = false;
        }
    }

    @OnClick(R.id.clients_change_client)
    public void onClientChangeClick() {
        TMClientsActivity activity = getTMActivity();
        // Puts the client list into the details container, the same container that refreshPage
        // checks in order to reload that list.
        activity.injectFragment(new TMClientListFragment(), R.id.container_item_details, -1, -1, true, false);
    }

    @OnClick(org.velterix.galmelor.R.id.clients_remove_client)
    public void onClientRemoveClick() {
        getTMActivity().deselectClient();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before refreshClientInfo runs, so the null guard in
        // onClientSelected lets the client data through.
        rootView = inflater.inflate(R.layout.fragment_tm_client_delivery, container, false);
        ButterKnife.bind(this, rootView);

        refreshClientInfo();

        // The delivery layout is reused here, with its map button and requested payment type
        // controls hidden.
        rootView.findViewById(R.id.open_maps).setVisibility(View.GONE);
        rootView.findViewById(R.id.requested_payment_type_label).setVisibility(View.GONE);
        requestedPaymentTypeButton.setVisibility(View.GONE);
        List<User> usersList = new ArrayList<>();
        // Placeholder entry standing for "no driver"
        usersList.add(new User(UUID.fromString("88888888-8888-8888-8888-888888888888")));
        // The placeholder sits at index 0 and real users start at index 1, which is why
        // onRemoveDriverClicked can clear the driver by selecting 0.
        usersList.addAll(getApp().getUsers());

        driversAdapter = new DriversSpinnerAdapter(getBistroActivity(), usersList, false);

        // The spinner is optional in the layout; without it the adapter is built but nothing
        // displays it.
        if (addDriverSpinner != null) {
            addDriverSpinner.setAdapter(driversAdapter);
            addDriverSpinner.setOnItemSelectedListener(driverSpinnerListener);
        }
        // driversAdapter must already exist, because onDriverInfoRefresh may attach it and search
        // it.
        onDriverInfoRefresh();
        onPredictedTimeInfoRefresh();

        chooseTimeButton.setOnClickListener(view -> showChooseTimeDialog(view));
        setClientLocationButton.setOnClickListener(view -> openLocationMap(view));

        // This becomes the baseline for onDestroyView, taken once the view has been built.
        oldDriver = getTMActivity().getCurrentOrder().getDriver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nothing is recorded unless a driver choice or a selected client has set driverTask.
        if (driverTask) {
            // A non-null final driver that differs from oldDriver gets a selected_driver task.
            // Cases: A replaced by B queues selected B and removed A; A cleared queues only
            // removed A; none then B queues only selected B; no change queues nothing.
            if (getBistroActivity().getCurrentOrder().getDriver() != null && !getBistroActivity().getCurrentOrder().getDriver().equals(oldDriver)) {
                getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(), getBistroActivity().getCurrentOrder().getDriver(),
                        getBistroActivity().getCurrentOrder().getOrderCatering(), getBistroActivity().getCurrentOrder(), DriverTaskStatus.selected_driver));
            }
            // The previous driver gets a removed_driver task whenever it is no longer the order's
            // driver, including when the driver was cleared.
            if (oldDriver != null && !oldDriver.equals(getBistroActivity().getCurrentOrder().getDriver())) {
                getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(), oldDriver,
                        getBistroActivity().getCurrentOrder().getOrderCatering(), getBistroActivity().getCurrentOrder(), DriverTaskStatus.removed_driver));
            }
        }
        super.onDestroyView();
    }

    @OnClick(R.id.button_requested_payment_type)
    public void requestedPaymentTypeClick() {
        // When the activity reports that this operation needs permission, the lock pattern screen
        // opens first and the dialog is shown from its result callback. Otherwise the dialog opens
        // at once.
        if (getTMActivity().shouldAskForPermission("assign_requested_payment_method", "Order", getString(R.string.pattern_operation_assign_requested_payment_method))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getTMActivity(),
                            getString(R.string.pattern_operation_assign_requested_payment_method), null, "assign_requested_payment_method"
                                            , "Order", getString(R.string.pattern_operation_assign_requested_payment_method)),
                    LockPatternActivity.class, result -> showRecommendedPaymentTypeDialog(result));
        }
        else {
            Bundle bundle = new Bundle();
            // The dialog gets the current order through the bundle that prepareCurrentOrderToPass
            // fills.
            getTMActivity().prepareCurrentOrderToPass(bundle);
            RecommendedPaymentTypeDialogFragment fragment = RecommendedPaymentTypeDialogFragment.newInstance(this);
            fragment.setArguments(bundle);
            fragment.showAllowingStateLoss(getFragmentManager(), fragment.getClass().getSimpleName());
        }
    }

    /**
     * The result intent is not read; reaching this callback is enough to show the dialog.
     */
    public final void showRecommendedPaymentTypeDialog(Intent intent) {
        Bundle bundle = new Bundle();
        getTMActivity().prepareCurrentOrderToPass(bundle);
        RecommendedPaymentTypeDialogFragment fragment = RecommendedPaymentTypeDialogFragment.newInstance(this);
        fragment.setArguments(bundle);
        fragment.showAllowingStateLoss(getFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Override
    public void onRefreshRequestPaymentMethod() {
        // Reached through the listener passed to RecommendedPaymentTypeDialogFragment.newInstance,
        // and redraws the payment button.
        PBClientDetailsUtils.onRefreshRequestPaymentMethod(getTMActivity(), requestedPaymentTypeButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @OnClick(R.id.remove_driver_button)
    public void onRemoveDriverClicked() {
        if (addDriverSpinner != null) {
            // If this changes the selection while the listener is attached, the placeholder at
            // index 0 goes through driverSpinnerListener. That clears the order's driver and hides
            // the remove button.
            addDriverSpinner.setSelection(0);
        }
    }
}

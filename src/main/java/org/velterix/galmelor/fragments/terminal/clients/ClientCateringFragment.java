/*
 * Shows the selected catering client's delivery details, the predicted kitchen time and the
 * assigned driver for the current order. onCreateView binds the views, loads the selected client,
 * records the order's current driver as oldDriver, and attaches a drivers adapter to the spinner
 * when that spinner exists. Adding or removing a driver and picking a kitchen time notify every
 * OnDeliveryCateringUpdateListener in onDeliveryCateringUpdateListenerList. When the view is
 * destroyed and driverTask is set, the order's driver is compared with oldDriver and
 * CreateDriverTask jobs for a newly selected or a removed driver are queued on the app's thread
 * pool.
 */
package org.velterix.galmelor.fragments.terminal.clients;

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

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;
import org.velterix.galmelor.tasks.CreateDriverTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;

public class ClientCateringFragment extends AbstractClientFragment {

    @BindView(R.id.clients_remove_client)
    Button removeClientButton;
    @BindView(R.id.set_location)
    Button setClientLocationButton;
    @BindView(R.id.client_container)
    LinearLayout clientContainer;
    @BindView(R.id.client_name_delivery)
    TextView textDeliveryName;
    @BindView(R.id.client_delivery_phone)
    TextView textDeliveryPhone;
    @BindView(R.id.client_delivery_adress)
    TextView textDeliveryAddress;
    @BindView(R.id.client_delivery_note)
    TextView textDeliveryNote;
    @BindView(R.id.textView_address_text)
    TextView textAdressText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoView = inflater.inflate(R.layout.dialog_clients_tab_catering, container, false);
        setRetainInstance(true);
        // Must precede initSelectedClient and the listener setup, which read the bound fields.
        ButterKnife.bind(this, infoView);

        // Also records the starting driver, which onDestroyView later compares against.
        initSelectedClient();

        removeClientButton.setOnClickListener(clientsActivity.getOnClickListener());
        setClientLocationButton.setOnClickListener(clientsActivity.getOnClickListener());

        // The last argument is passed as false.
        driversAdapter = new DriversSpinnerAdapter(getBistroActivity(), getApp().getUsers(), false);

        // The spinner and its related driver views can be null here, so each use in this class is
        // guarded.
        if (null != addDriverSpinner) addDriverSpinner.setAdapter(driversAdapter);

        // Fills the driver and predicted time views from the current order on first display.
        onDriverInfoRefresh();
        onPredictedTimeInfoRefresh();

        chooseTimeButton.setOnClickListener(this::pickKitchenTime);

        return infoView;
    }

    private void pickKitchenTime(View view) {
        ChooseKitchenTimeDialogFragment chooseKithcenDialog = new ChooseKitchenTimeDialogFragment();
        // The dialog reports back through this fragment's onTimeSet.
        chooseKithcenDialog.setListener(this);
        chooseKithcenDialog.show(getFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBistroActivity().setClientCateringFragment(this);
        getBistroActivity().addListeners(this);
    }

    @Override
    public void onDestroyView() {
        // driverTask is set by choosing a client or removing the driver; without it no driver task
        // is queued even if the driver differs.
        if (driverTask) {
            // Runs when the order has a driver other than oldDriver. With old A and new B, both
            // this and the removal below run; with old null and new B, only this one.
            if (getBistroActivity().getCurrentOrder().getDriver() != null &&
                    !(getBistroActivity().getCurrentOrder().getDriver().equals(oldDriver))) {
                //selected new driver
                getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(),
                        getBistroActivity().getCurrentOrder().getDriver(),
                        getBistroActivity().getCurrentOrder().getOrderCatering(),
                        getBistroActivity().getCurrentOrder(), DriverTaskStatus.selected_driver));
            }
            // Runs when the starting driver is no longer on the order, including when it was
            // removed, for example old A and new null gives only a removed_driver task.
            if (oldDriver != null && !(oldDriver.equals(getBistroActivity().getCurrentOrder().getDriver()))) {
                //changes driver
                getApp().getThreadPoolExecutor().execute(new CreateDriverTask(getApp(),
                        oldDriver,
                        getBistroActivity().getCurrentOrder().getOrderCatering(),
                        getBistroActivity().getCurrentOrder(), DriverTaskStatus.removed_driver));
            }
        }
        // The tasks are queued before the activity unregisters this fragment and its listeners.
        super.onDestroyView();
        getBistroActivity().setClientCateringFragment(null);
        getBistroActivity().removeListeners(this);
    }

    //Init
    private void initSelectedClient() {
        // Goes through onClientSelected, which sets driverTask when a client exists; the next line
        // resets it so the initial load alone never triggers driver tasks.
        onClientSelected(clientsActivity.getSelectedClientCatering());
        driverTask = false;
        // Snapshot of the driver when the view was created, used as the baseline in onDestroyView.
        oldDriver = getBistroActivity().getCurrentOrder().getDriver();
    }

    //Interface
    @Override
    public void onTimeSet(Date date, int timeSetTo) {
        // Only the label is updated here; the listeners are then asked to refresh the predicted
        // time.
        chooseTimeButton.setText(PBLStringUtils.getDateTimeString(date));
        for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
            listener.onPredictedTimeInfoRefresh();
        }
    }

    @OnClick(R.id.add_driver_button)
    public void onAddDriverClicked() {
        // Acts only when the spinner, its layout and the add button are all present.
        if (null != addDriverSpinner && null != addDriverSpinnerLayout && null != addDriverButton)
            PBClientDetailsUtils.onAddDriverClicked(addDriverSpinner, addDriverSpinnerLayout, addDriverButton,
                    driversAdapter, onDeliveryCateringUpdateListenerList, driverSpinnerListener);
    }

    @OnClick(R.id.remove_driver_button)
    public void onRemoveDriverClicked() {
        // Restores the add button and hides the spinner, detaching its adapter and listener so a
        // later selection cannot fire.
        if (null != addDriverButton) addDriverButton.setVisibility(View.VISIBLE);
        if (null != addDriverSpinnerLayout) addDriverSpinnerLayout.setVisibility(View.GONE);
        if (null != addDriverSpinner) {
            addDriverSpinner.setAdapter(null);
            addDriverSpinner.setOnItemSelectedListener(null);
        }

        // Clears the driver and its take-over time and sets the push type to delivery, then marks
        // driverTask so onDestroyView can queue the removed_driver task.
        Order order = getBistroActivity().getCurrentOrder();
        order.setDriver(null);
        order.setDriverTookAt(null);
        order.setPushType(PushType.delivery);
        driverTask = true;

        for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
            listener.onDriverInfoRefresh();
        }
    }

    /**
     * A non-null client shows the delivery fields, with clients_data_empty for missing values, and
     * sets driverTask; a null client hides them and clears driverTask.
     */
    public void onClientSelected(ClientsBasicInterface selectedClient) {
        if (null != selectedClient) {
            textAdressText.setVisibility(View.VISIBLE);
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);

            textDeliveryName.setText(selectedClient.hasName() ? selectedClient.getName() : getString(R.string.clients_data_empty));
            textDeliveryPhone.setText(selectedClient.hasPhone() ? selectedClient.getPhone() : getString(R.string.clients_data_empty));

            // Same format as in the car fragment: present parts each get a trailing space, for
            // example "Main 5 Town " with no postal code.
            if (selectedClient.hasStreet() || selectedClient.hasPostalCode() || selectedClient.hasCity()) {
                textDeliveryAddress.setText(String.format("%s%s%s",
                        selectedClient.hasFullStreet() ? selectedClient.getFullStreet() + " " : "",
                        selectedClient.hasPostalCode() ? selectedClient.getPostCode() + " " : "",
                        selectedClient.hasCity() ? selectedClient.getCity() + " " : ""));
            } else {
                textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            }

            textDeliveryNote.setText(selectedClient.hasNote() ? selectedClient.getNote() : getString(R.string.clients_data_empty));

            textDeliveryNote.setVisibility(View.VISIBLE);
            textDeliveryAddress.setVisibility(View.VISIBLE);
            textDeliveryPhone.setVisibility(View.VISIBLE);
            setClientLocationButton.setVisibility(View.VISIBLE);
            driverTask = true;
        } else {
            textAdressText.setVisibility(View.GONE);
            textDeliveryAddress.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            setClientLocationButton.setVisibility(View.GONE);
            driverTask = false;
        }
    }
}

/*
 * Shows the car and contact details of the selected client and the driver's start and delivery
 * times for the current order, and opens the requested payment type dialog. onCreateView binds the
 * views, fills them from the clients activity's selected client and labels both time buttons. Each
 * time button opens a PickTimeDialogFragment tagged with STARTS_AT or ENDS_AT, and onTimeSet
 * writes the chosen date into the matching order field. While its view exists, the fragment is
 * registered with the bistro activity as the car fragment and as a listener, and it is removed
 * from both in onDestroyView.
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

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.utils.PBClientDetailsUtils;

public class ClientCarFragment extends AbstractClientFragment implements OnRefreshRequestedPaymentMethod {

    @BindView(R.id.clients_remove_client)
    Button removeClientButton;
    /**
     * Wraps the client detail rows; shown only while a client is selected and hidden with GONE
     * otherwise.
     */
    @BindView(R.id.client_container)

    LinearLayout clientContainer;
    @BindView(R.id.client_name_delivery)
    TextView textClientName;
    @BindView(R.id.client_nip)
    TextView textClientNip;
    @BindView(R.id.client_phone)
    TextView textClientPhone;
    @BindView(R.id.client_email)
    TextView textClientEmail;
    @BindView(R.id.client_adress)
    TextView textClientAddress;
    @BindView(R.id.client_name)
    TextView textName;
    @BindView(R.id.clients_info_note)
    TextView textClientNote;
    /**
     * Its label is set by onRefreshRequestPaymentMethod, once in onCreateView and again whenever
     * the activity calls this listener.
     */
    @BindView(R.id.button_requested_payment_type)
    Button requestedPaymentTypeButton;
    @BindView(R.id.schedule_start_time)
    Button chooseStartTimeButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoView = inflater.inflate(R.layout.dialog_clients_tab_car, container, false);
        // Keeps this fragment instance across configuration changes, so the fields and listeners
        // attached below survive while the view is rebuilt.
        setRetainInstance(true);
        // Must run before any bound field is used; before binding, every @BindView field is still
        // null.
        ButterKnife.bind(this, infoView);

        // Fills the client fields before the listeners are attached, so the first layout already
        // reflects the activity's selection.
        refreshSelectedClient();

        removeClientButton.setOnClickListener(clientsActivity.getOnClickListener());
        // chooseTimeButton is not declared in this class and is used here as the delivery-time
        // button, paired with ENDS_AT.
        chooseTimeButton.setOnClickListener(this::pickDeliveredTime);
        chooseStartTimeButton.setOnClickListener(this::pickStartTime);

        onRefreshRequestPaymentMethod();
        Date driverDeliveredAt;
        // A null delivery time shows the current date on the button but leaves the order field
        // null until the user confirms a time in the dialog.
        if (getBistroActivity().getCurrentOrder().getDriverDeliveredAt() != null) {
            driverDeliveredAt = (getBistroActivity().getCurrentOrder().getDriverDeliveredAt());
        } else {
            driverDeliveredAt = (PBLDateUtils.getDate());
        }
        chooseTimeButton.setText(PBLStringUtils.getDateTimeString(driverDeliveredAt));
        Date driverTookAt;
        if (getBistroActivity().getCurrentOrder().getDriverTookAt() != null) {
            driverTookAt = (getBistroActivity().getCurrentOrder().getDriverTookAt());
        } else {
            driverTookAt = (PBLDateUtils.getDate());
        }
        chooseStartTimeButton.setText(PBLStringUtils.getDateTimeString(driverTookAt));
        return infoView;
    }

    /**
     * Dialog ids sent to PickTimeDialogFragment and compared in onTimeSet: 1 selects the
     * driver-took-at time and 2 the driver-delivered-at time.
     */
    public static final int STARTS_AT = 1;
    public static final int ENDS_AT = 2;

    private void pickDeliveredTime(View view) {
        PickTimeDialogFragment newFragment = new PickTimeDialogFragment();
        Bundle args = new Bundle();
        // The value may be null when no delivery time is stored yet; the bundle then holds a null
        // "date" entry.
        args.putSerializable("date", getBistroActivity().getCurrentOrder().getDriverDeliveredAt());
        newFragment.setListener(this);
        // ENDS_AT makes onTimeSet store the picked date as the delivery time.
        newFragment.setDialogId(ENDS_AT);
        showDialogFragment(newFragment, args);
    }

    private void pickStartTime(View view) {
        PickTimeDialogFragment newFragment = new PickTimeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", getBistroActivity().getCurrentOrder().getDriverTookAt());
        newFragment.setListener(this);
        // STARTS_AT makes onTimeSet store the picked date as the take-over time.
        newFragment.setDialogId(STARTS_AT);
        showDialogFragment(newFragment, args);
    }

    /**
     * Result callback for the lock pattern screen; it packs the current order into the arguments
     * and shows the payment type dialog with this fragment as its listener.
     */
    private void showPaymentTypeDialog(Intent data) {
        Bundle paymentArgs = new Bundle();
        prepareOrderToPassAsCurrentOrder(paymentArgs, getBistroActivity().getCurrentOrder());
        showDialogFragment(RecommendedPaymentTypeDialogFragment.newInstance(this), paymentArgs);
    }

    /**
     * A non-null client shows every detail row, and each missing value falls back to the
     * clients_data_empty text; a null client hides the container, the address and the remove
     * button.
     */
    public void onClientSelected(ClientsBasicInterface selectedClient) {
        if (null != selectedClient) {
            // The top label shows the client's car rather than the name, which goes into
            // textClientName.
            textName.setText(selectedClient.getCar());

            textClientAddress.setVisibility(View.VISIBLE);
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);

            textClientName.setText(selectedClient.hasName() ? selectedClient.getName() : getString(R.string.clients_data_empty));
            textClientNip.setText(selectedClient.hasNip() ? selectedClient.getNip() : getString(R.string.clients_data_empty));
            textClientPhone.setText(selectedClient.hasPhone() ? selectedClient.getPhone() : getString(R.string.clients_data_empty));
            textClientEmail.setText(selectedClient.hasEmail() ? selectedClient.getEmail() : getString(R.string.clients_data_empty));

            // Each present part adds itself plus a trailing space; with only a postal code
            // "00-001" and a city "Town", the text becomes "00-001 Town ".
            if (selectedClient.hasStreet() || selectedClient.hasPostalCode() || selectedClient.hasCity()) {
                textClientAddress.setText(String.format("%s%s%s",
                        selectedClient.hasFullStreet() ? selectedClient.getFullStreet() + " " : "",
                        selectedClient.hasPostalCode() ? selectedClient.getPostCode() + " " : "",
                        selectedClient.hasCity() ? selectedClient.getCity() + " " : ""));
            } else {
                textClientAddress.setText(getString(R.string.clients_data_empty));
            }

            textClientNote.setText(selectedClient.hasNote() ? selectedClient.getNote() : getString(R.string.clients_data_empty));

        } else {
            textClientAddress.setVisibility(View.GONE);
            textClientName.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_requested_payment_type)
    public void requestedPaymentTypeClick() {
        // When the activity requires a permission for this operation, the dialog opens only after
        // LockPatternActivity returns, through showPaymentTypeDialog; otherwise it opens at once.
        if (getBistroActivity().shouldAskForPermission("assign_requested_payment_method",
                "Order",
                getString(R.string.pattern_operation_assign_requested_payment_method))) {
            openActivityForResult(
                    LockPatternActivity.getOpeningIntent(getBistroActivity(),
                            getString(R.string.pattern_operation_assign_requested_payment_method),
                            null, "assign_requested_payment_method",
                            "Order",
                            getString(R.string.pattern_operation_assign_requested_payment_method)),
                    LockPatternActivity.class, this::showPaymentTypeDialog);
        } else {
            // Same arguments and dialog as showPaymentTypeDialog, but built and shown through the
            // bistro activity instead of this fragment's helpers.
            Bundle paymentArgs2 = new Bundle();
            getBistroActivity().prepareOrderToPassAsCurrentOrder(paymentArgs2, getBistroActivity().getCurrentOrder());
            getBistroActivity().showDialogFragment(RecommendedPaymentTypeDialogFragment.newInstance(this), paymentArgs2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the calls in onDestroyView, so that the activity holds this fragment only
        // while its view exists.
        getBistroActivity().setClientCarFragment(this);
        getBistroActivity().addListeners(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBistroActivity().setClientCarFragment(null);
        getBistroActivity().removeListeners(this);
    }

    //Init
    public final void refreshSelectedClient() {
        // Can be called again after the activity's selection changes, to redraw the client fields.
        onClientSelected(clientsActivity.getSelectedClient());
    }

    //Interface
    @Override
    public void onRefreshRequestPaymentMethod() {
        PBClientDetailsUtils.onRefreshRequestPaymentMethod(getBistroActivity(), requestedPaymentTypeButton);
    }

    @Override
    public void onTimeSet(Date date, int timeSetTo) {
        // Writes the order field first, then updates the button label; an id other than the two
        // constants changes nothing.
        if (timeSetTo == STARTS_AT) {
            getBistroActivity().getCurrentOrder().setDriverTookAt(date);
            chooseStartTimeButton.setText(PBLStringUtils.getDateTimeString(date));
        } else if (timeSetTo == ENDS_AT) {
            getBistroActivity().getCurrentOrder().setDriverDeliveredAt(date);
            chooseTimeButton.setText(PBLStringUtils.getDateTimeString(date));
        }
    }
}

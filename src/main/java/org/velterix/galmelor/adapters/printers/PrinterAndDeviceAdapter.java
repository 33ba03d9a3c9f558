/*
 * Lists the configured printers and devices on a settings screen. It picks a row layout for each
 * item: printer, payment terminal or other device, each in a TM or standard variant. It wires the
 * row buttons to the owning MainDevicesFragment, with the row's item carried in each view's tag.
 * Settlement clicks branch by terminal kind. Generic terminals get a PaymentTerminalSettlementTask
 * and a status dialog, both kept in shared fields; the screen's orientation is locked and the task
 * is started. This adapter receives the callbacks, which update the dialog while it is added, and
 * on success, failure or an unsupported terminal unsubscribe the task, cancel the dialog and
 * unlock orientation.
 */
package org.velterix.galmelor.adapters.printers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractDevice;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.device.BluetoothBarcodeScannerConnection;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.device.terminal.factories.paxpep.PaxPePConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.eservice.EServiceSoftPosConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletConnectionUtils;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.EServiceSoftPosInterface;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.interfaces.PaxPePSettlementInterface;
import com.galmelor.poslib.tasks.PaymentTerminalSettlementTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.fenvevo.merchant.api.SumUpAPI;

import java.math.BigDecimal;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.ConfirmRemoveDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PaymentTerminalStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PrintSettlementDialogFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * Acts as its own listener for settlement results from several terminal families, so the one
 * instance handed to the task, the status dialog and the connection utilities receives all of
 * their callbacks.
 */
public class PrinterAndDeviceAdapter extends ArrayAdapter<AbstractDevice> implements Constants, OnTerminalSettlement, PaxPePSettlementInterface, EServiceSoftPosInterface {

    private BistroActivity activity;
    LayoutInflater layoutInflator;
    MainDevicesFragment adapterFragment;
    /**
     * Task of the most recent settlement started from this adapter; the success, failure and
     * not-supported callbacks unsubscribe it, and a later settlement click replaces the reference.
     */
    PaymentTerminalSettlementTask settlementTask;
    /**
     * Status dialog of the current settlement; callbacks touch it only when it is a
     * PaymentTerminalStatusDialogFragment that is still added.
     */
    BistroDialogFragment dialog;

    /**
     * The base class receives the generic device row layout, but getView below inflates its own
     * layout per item type.
     */
    public PrinterAndDeviceAdapter(BistroActivity act, List<AbstractDevice> objects, MainDevicesFragment adapterFragment) {
        super(act, R.layout.listview_settings_device_item, objects);
        this.activity = act;
        layoutInflator = LayoutInflater.from(act);
        this.adapterFragment = adapterFragment;
    }

    /**
     * The result enables the status icon and the drawer button, and is one of the conditions for
     * the daily report button.
     */
    private boolean isPrinterAvailable(Printer p) {
        return adapterFragment.isPrinterAvailable(p);
    }


    /**
     * Relies on the drawer button's tag being the Printer, which getView sets only when the
     * printer supports drawer mode.
     */
    private void handleOpenDrawer(View view) {
        adapterFragment.onOpenDrawerClicked((Printer) view.getTag());
    }

    private void handleLogoutSumUp(View view) {
        adapterFragment.logoutSumUp();
    }


    /**
     * The checkbox tag is the Printer or Device set in getView, so one handler serves both kinds
     * of row.
     */
    private void handleDeviceChecked(View view) {
        adapterFragment.onAbstractDeviceChecked((AbstractDevice) view.getTag());
    }

    /**
     * These listeners are created once per adapter and shared by every row; each reads its item
     * from the clicked view's tag rather than from captured state.
     */
    private final OnClickListener drawerClickListener = view -> handleOpenDrawer(view);

    private final OnClickListener logoutClickListener = view -> handleLogoutSumUp(view);

    private final OnClickListener checkClickListener = view -> handleDeviceChecked(view);


    /**
     * Opens a confirmation dialog with the printDailyReport alert type and the printer id as a
     * string; the tag must be a Printer, which getView guarantees for printer rows.
     */
    private final OnClickListener reportClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Printer printer = (Printer) v.getTag();
            BistroErrorDialog dialog = new BistroErrorDialog();
            Bundle args = new Bundle();
            args.putString("bundle_printer_id", printer.getId().toString());
            args.putString("dialog_title", adapterFragment.getString(R.string.settings_printer_report_daily));
            args.putString("dialog_message", adapterFragment.getString(R.string.printer_report_daily_confirmation));
            args.putSerializable("dialog_alert", AlertType.printDailyReport);
            adapterFragment.showDialogFragment(dialog, args);
        }
    };


    /**
     * Bound to the report button of device rows, which on terminal layouts triggers a batch
     * settlement instead of a daily report.
     */
    private final OnClickListener settlementClickListener = new OnClickListener(){

        // Runs the FirstData settlement with the user's force choice. It differs from the generic
        // branch by passing forceSettlement and adding bundle_report. The dialog is shown before
        // the task starts; callbacks that arrive before it is added are skipped by their isAdded
        // checks.
        private void startSettlement(Device device, boolean forceSettlement){
            PaymentMethod payment = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());

            settlementTask = new PaymentTerminalSettlementTask(activity.getApp(), device, PrinterAndDeviceAdapter.this, payment, forceSettlement);
            dialog = PaymentTerminalStatusDialogFragment.getInstance(PrinterAndDeviceAdapter.this, settlementTask, payment);
            Bundle bundle = new Bundle();
            bundle.putDouble("dialog_amount_card", 0D);
            bundle.putBoolean("bundle_report", true);
            bundle.putBoolean("dialog_refund", false);

            PBDisplayUtils.lockOrientation(activity);
            activity.showDialogFragment(dialog, bundle);
            settlementTask.start(PrinterAndDeviceAdapter.this);
        }

        @Override
        public void onClick(View v) {
            Device device = (Device)v.getTag();
            // The first matching kind wins. PaxPeP and eService report back through this adapter's
            // interfaces. Viva starts a batch request with no callback here. Pridalia and PeP
            // SoftPos only show an unsupported toast. FirstData first asks via a dialog. Other
            // non-SumUp terminals run the task directly, and SumUp terminals fall through with no
            // action.
            if(device.isPaxPeP()){
                PaxPePConnectionUtils.handleSettlement(activity.getApp(), PrinterAndDeviceAdapter.this);
            }
            else if(device.isVivaWallet()){
                VivaWalletConnectionUtils.startTransaction(activity.getApp(), VivaWalletConnectionUtils.getBatchUri());
            }
            else if(device.isPridalia()){
                adapterFragment.showToast(R.string.terminal_not_supported, 2);
            }
            else if(device.isPepSoftPos()){
                adapterFragment.showToast(R.string.terminal_not_supported, 2);
            }
            else if(device.isEserviceSoftPos()){
                EServiceSoftPosConnectionUtils.startBatchTransaction(adapterFragment.getApp(), PrinterAndDeviceAdapter.this);
            }
            else if(device.getTerminalProtocol() == Device.TerminalProtocol.FirstData){
                // The chosen force flag is passed to startSettlement; the fragment tag reuses
                // ConfirmRemoveDialogFragment's class name.
                PrintSettlementDialogFragment.newInstance(forceSettlement -> startSettlement(device, forceSettlement)).show(adapterFragment.getBistroActivity().getSupportFragmentManager(), ConfirmRemoveDialogFragment.class.getSimpleName());
            }
            else if(!device.isSumUp()){
                // Same sequence as startSettlement, but the task is built without a force flag and
                // the bundle carries no report flag.
                PaymentMethod payment = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());

                settlementTask = new PaymentTerminalSettlementTask(activity.getApp(), device, PrinterAndDeviceAdapter.this, payment);
                dialog = PaymentTerminalStatusDialogFragment.getInstance(PrinterAndDeviceAdapter.this, settlementTask, payment);
                Bundle bundle = new Bundle();
                bundle.putDouble("dialog_amount_card", 0D);
                bundle.putBoolean("dialog_refund", false);

                PBDisplayUtils.lockOrientation(activity);
                activity.showDialogFragment(dialog, bundle);
                settlementTask.start(PrinterAndDeviceAdapter.this);
            }
        }
    };

    /**
     * View references for one row. Device layouts may lack logoutButton or reportButton, which
     * getView checks for null, while printer rows use the drawer and report buttons unchecked.
     */
    static class DeviceHolder {
        TextView nameView;
        TextView typeView;
        CheckBox checkBox;
        ImageView statusIcon;
        View removeButton;
        View rowLayout;
        TextView protocolView;
        View logoutButton;

        View drawerButton;
        View reportButton;
    }

    /**
     * findViewById returns null for any id the chosen layout lacks, leaving that holder field
     * null.
     */
    private DeviceHolder createHolder(View row) {

        DeviceHolder holder = new DeviceHolder();
        holder.nameView = row.findViewById(R.id.device_name);
        holder.typeView = row.findViewById(R.id.device_type);
        holder.checkBox = row.findViewById(R.id.device_checkbox);
        holder.statusIcon = row.findViewById(R.id.device_status);
        holder.removeButton = row.findViewById(R.id.remove_device);
        holder.rowLayout = row.findViewById(R.id.tableRow);

        holder.reportButton = row.findViewById(R.id.printer_command_report_daily);

        holder.drawerButton = row.findViewById(R.id.open_drawer_button);

        holder.protocolView = row.findViewById(R.id.device_protocol);
        holder.logoutButton = row.findViewById(R.id.logout_terminal);

        row.setTag(holder);

        return holder;
    }

    /**
     * One listener per device row, holding that row's device so removal needs no tag lookup.
     */
    private class DeviceClickListener implements OnClickListener{

        private final Device device;

        DeviceClickListener(Device device) {
            this.device = device;
        }

        /**
         * Marks the device inactive and unselected before persisting so the saved record carries
         * both flags. A Viva SoftPos is sent a mode request, and a local-socket customer display
         * stops its presentation on the order activity if one exists. The device is then
         * disconnected, saved with the current time, and the list reloaded.
         */
        private void removeDevice() {
            device.setActive(false);
            device.setSelected(false);


            if(Device.TerminalProtocol.VivaWalletSoftPos.name().equals(device.getProtocol())){
                VivaWalletConnectionUtils.startTransaction(activity.getApp(), VivaWalletConnectionUtils.getModeRequest(0));
            }
            else if(device.getConnectionType() == DeviceConnectionType.local_socket && device.getType() == DeviceType.cfd){
                // This local variable shadows the adapter's activity field, hence the qualified
                // PrinterAndDeviceAdapter.this.activity reference.
                BaseOrderActivity activity = PrinterAndDeviceAdapter.this.activity.getApp().getBaseOrderActivity();
                if(activity != null)
                    activity.stopLocalPresentation();
            }

            adapterFragment.disconnectWithDevice(device);

            device.persistWithTime(PBLDateUtils.getDate());
            adapterFragment.reloadDevices();
        }

        @Override
        public void onClick(View v) {
            // Removal runs only after the user confirms in ConfirmRemoveDialogFragment, which
            // receives removeDevice as its action.
            if (v.getId() == R.id.remove_device) {
                ConfirmRemoveDialogFragment.newInstance(adapterFragment.getString(R.string.device_delete_question), this::removeDevice).show(adapterFragment.getBistroActivity().getSupportFragmentManager(), ConfirmRemoveDialogFragment.class.getSimpleName());
            }
        }
    }

    @NonNull
    @Override
    public View getView(int position, View ReUseableView, @NonNull ViewGroup parent) {
        AbstractDevice absDev = getItem(position);
        if (absDev == null) return ReUseableView;

        DeviceHolder holder;
        View row;

        // Printers get the printer layout, Device items of type payment_terminal get the terminal
        // layout, and everything else gets the device layout, each in the TM variant when
        // activity.isTm() is true.
        if (absDev.getDeviceType() == AbstractDevice.AbstractDeviceType.printer) {
            row = layoutInflator.inflate(activity.isTm() ? R.layout.listview_tm_settings_new_printer_item : R.layout.listview_settings_new_printer_item, parent, false);
        }
        else if (absDev instanceof Device && ((Device) absDev).getType() == DeviceType.payment_terminal) {
            row = layoutInflator.inflate(activity.isTm() ? R.layout.listview_tm_settings_terminal_item : R.layout.listview_settings_terminal_item, parent, false);
        }
        else {
            row = layoutInflator.inflate(activity.isTm() ? R.layout.listview_tm_settings_device_item : R.layout.listview_settings_device_item, parent, false);
        }

        holder = createHolder(row);
        // Hidden by default, GONE on TM to free its space and INVISIBLE otherwise to keep the
        // columns aligned; the SumUp branch below makes it visible.
        if(holder.logoutButton != null){
            holder.logoutButton.setVisibility(activity.isTm() ? View.GONE : View.INVISIBLE);
        }
        // Name and address are defaults; the printer branch overrides the name when the printer
        // has its own and replaces the type text.
        holder.nameView.setText(absDev.getDeviceName());
        holder.typeView.setText(absDev.getDeviceAddress());

        if (absDev.getDeviceType() == AbstractDevice.AbstractDeviceType.printer) {
            Printer printer = (Printer) absDev;

            holder.nameView.setTag(printer);

            if (!TextUtils.isEmpty(printer.getPrinterName())) {
                holder.nameView.setText(printer.getPrinterName());
            }


            // The connection type's ordinal indexes the string array, so the array order must
            // match the enum order; a constant with no matching entry throws
            // ArrayIndexOutOfBoundsException.
            holder.typeView.setText(getContext().getResources().getStringArray(R.array.settings_printer_types)[printer.getConnectionType().ordinal()]);

            boolean isPrinterAvailable = isPrinterAvailable(printer);

            holder.statusIcon.setEnabled(isPrinterAvailable);
            holder.drawerButton.setEnabled(isPrinterAvailable);
            // The daily report is offered only when the printer is available and its protocol is
            // fiscal.
            holder.reportButton.setEnabled(isPrinterAvailable && (printer.getProtocol().isFiscal()));
            holder.reportButton.setTag(printer);
            holder.reportButton.setOnClickListener(reportClickListener);


            holder.checkBox.setTag(printer);
            holder.checkBox.setOnClickListener(checkClickListener);

            // Without drawer mode the button is INVISIBLE and keeps its space, and its tag and
            // listener are never set.
            if(printer.supportsMode(Mode.DRAWER)) {
                holder.drawerButton.setVisibility(View.VISIBLE);
                holder.drawerButton.setTag(printer);
                holder.drawerButton.setOnClickListener(drawerClickListener);
            }
            else{
                holder.drawerButton.setVisibility(View.INVISIBLE);
            }

            // Selected rows are checked and highlighted: a flat color on TM, a drawable otherwise;
            // unselected rows get the list selector background.
            if (printer.isSelected()) {
                holder.checkBox.setChecked(true);
                if(activity.isTm()) {
                    holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
                }
                else{
                    holder.rowLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.settings_printer_selected_bgr));
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.rowLayout.setBackground(ContextCompat.getDrawable(activity, activity.isTm() ? R.drawable.selector_tm_printer_list : R.drawable.list_row_item_printers_background));
            }

            // Underscores in the protocol's enum name become spaces, so a name like X_Y is shown
            // as X Y.
            holder.protocolView.setText(printer.getProtocol().name().replace("_", " "));

        }
        else if (absDev.getDeviceType() == AbstractDevice.AbstractDeviceType.device) {
            Device device = (Device) absDev;
            holder.checkBox.setTag(device);
            holder.checkBox.setOnClickListener(checkClickListener);

            // A barcode scanner's status comes from the Bluetooth scanner connection rather than
            // the device's own isConnected flag.
            if(device.getType().equals(DeviceType.barcode)){
                holder.statusIcon.setEnabled(BluetoothBarcodeScannerConnection.isConnected(device));
            }
            else{
                holder.statusIcon.setEnabled(device.isConnected());

                // SumUp rows show the logout button, enabled only while SumUp reports a login; on
                // TM the disabled state is also shown at half opacity.
                if(DeviceType.payment_terminal == device.getType() && device.isSumUp()){
                    holder.logoutButton.setVisibility(View.VISIBLE);
                    holder.logoutButton.setOnClickListener(logoutClickListener);
                    if(SumUpAPI.isLoggedIn()) {
                        holder.logoutButton.setEnabled(true);
                        if(activity.isTm())
                            holder.logoutButton.setAlpha(1);
                    }
                    else {
                        holder.logoutButton.setEnabled(false);
                        if(activity.isTm())
                            holder.logoutButton.setAlpha(0.5f);
                    }
                }
            }

            if (device.isSelected()) {
                holder.checkBox.setChecked(true);
                if(activity.isTm()) {
                    holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
                }
                else{
                    holder.rowLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.settings_printer_selected_bgr));
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.rowLayout.setBackground(ContextCompat.getDrawable(activity, activity.isTm() ? R.drawable.selector_tm_printer_list : R.drawable.list_row_item_printers_background));
            }

             // Device rows without a report button get no settlement trigger; on terminal rows it
             // starts a settlement for this device.
             if(holder.reportButton != null){
                 holder.reportButton.setTag(device);
                 holder.reportButton.setOnClickListener(settlementClickListener);
             }

            holder.protocolView.setText(DeviceType.getDeviceName(activity, device.getType()));

            // A new listener is created for each row so it holds that row's device for the remove
            // confirmation.
            View.OnClickListener deviceClickListener = new DeviceClickListener(device);
            holder.removeButton.setOnClickListener(deviceClickListener);
        }

        return row;
    }

    @Override
    public void onEServiceSoftResponse(TerminalStatus status, PaymentTerminalInfo info, BigDecimal amountAuthorised, BigDecimal clearedCurrentBalance) {

    }

    @Override
    public void onEServiceSoftFailure(BigDecimal amountAuthorised, BigDecimal clearedCurrentBalance) {
        // Failure is reported through the app-level toast.
        adapterFragment.getApp().showToast(R.string.payment_terminal_error, 2);
    }

    @Override
    public void onPaxPepSettlement() {

    }

    @Override
    public void onPaxPepSettlementFailure() {
        activity.showToast(R.string.payment_terminal_error, 2);
    }

    @Override
    public void onTerminalSettlementSuccess() {
        if(settlementTask != null)
            settlementTask.unsubscribe(true);

        if(dialog instanceof PaymentTerminalStatusDialogFragment && dialog.isAdded()){
            ((PaymentTerminalStatusDialogFragment)dialog).cancelPayment();
        }

        PBLDisplayUtils.unlockOrientation(activity);
    }

    @Override
    public void onTerminalSettlementFailure() {
        if(settlementTask != null)
            settlementTask.unsubscribe(true);

        if(dialog instanceof PaymentTerminalStatusDialogFragment && dialog.isAdded()){
            ((PaymentTerminalStatusDialogFragment)dialog).cancelPayment();
        }

        activity.showToast(R.string.payment_terminal_error, 2);
        PBLDisplayUtils.unlockOrientation(activity);
    }

    @Override
    public void onTerminalInfo(String info) {
        if(dialog instanceof PaymentTerminalStatusDialogFragment && dialog.isAdded()){
            ((PaymentTerminalStatusDialogFragment)dialog).onInfo(info);
        }
    }

    @Override
    public void onTerminalProcessingPayment(boolean showIcon) {
        if(dialog instanceof PaymentTerminalStatusDialogFragment && dialog.isAdded()){
            ((PaymentTerminalStatusDialogFragment)dialog).processingPayment(showIcon);
        }
    }

    @Override
    public void onTerminalNotSupported() {
        if(settlementTask != null)
            settlementTask.unsubscribe(true);

        if(dialog instanceof PaymentTerminalStatusDialogFragment && dialog.isAdded()){
            ((PaymentTerminalStatusDialogFragment)dialog).cancelPayment();
        }

        activity.showToast(R.string.terminal_not_supported, 2);
        PBLDisplayUtils.unlockOrientation(activity);
    }

    @Override
    public void onPrint(List<FrobPrintLine> batchItem) {
    }
}

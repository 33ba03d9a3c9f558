/*
 * Closes a cash report of type tablet, cashier, shift, driver or driver_shift and prints the
 * reports the user picks, optionally after settling the card terminal batch first. onCreateView
 * restores the report, the open cashier reports and the cashier from saved state or arguments,
 * then shows or hides checkboxes by report type. The print button either calls print directly or
 * starts a settlement, and the success callbacks of the settlement paths call print, which
 * finishes the report through finishReport before sending print jobs. finishReport uses one end
 * date for entries, deliveries and the report, persists them and broadcasts a sync request. The
 * fragment stays registered on EventBus for sticky Viva responses until onDetach.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.device.terminal.factories.paxpep.PaxPePConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.eservice.EServiceSoftPosConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletResponseEvent;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.EServiceSoftPosInterface;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.interfaces.PaxPePSettlementInterface;
import com.galmelor.poslib.tasks.PaymentTerminalSettlementTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChoosePaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PaymentTerminalStatusDialogFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.DeliveryTableWelroRia;

/**
 * Acts as the listener for the generic settlement task, the PaxPeP and eService flows and the
 * terminal chooser dialog; Viva results arrive through EventBus instead of a callback.
 */
public class PrintReportFragment extends AbstractSettingsFragment implements Constants,
        OnTerminalSettlement, OnPaymentTerminalSelected, PaxPePSettlementInterface,
        EServiceSoftPosInterface {
    /**
     * Report being closed, read from and saved under "bundle_cash_report_shift"; its type decides
     * which checkboxes are shown and which extra steps finishReport runs.
     */
    public CashReport cashReport;
    public TextView titleView;
    public CheckBox fiscalCheckBox;
    public CheckBox cashierCheckBox;
    public CheckBox shiftCheckBox;
    public CheckBox tabletCheckBox;
    public CheckBox terminalCheckBox;
    public CheckBox logoutCheckBox;
    public Button printButton;
    public Button cancelButton;
    public Button doneButton;
    public TableLayout tableLayout;
    /**
     * Raw list holding CashReport items; for shift and driver_shift reports print sends one report
     * per element when the cashier checkbox is checked, and a null or empty list hides that
     * checkbox.
     */
    public ArrayList openCashierReports;
    public View rootView;
    /**
     * Set when a generic terminal settlement starts, or taken back from the status dialog after
     * recreation; each settlement end callback unsubscribes it.
     */
    public PaymentTerminalSettlementTask settlementTask;
    /**
     * User closing the report: stored as closedByUser, stopped on logout and passed to the next
     * screen in onDoneClick.
     */
    public User cashier;
    public BistroDialogFragment dialogFragment;
    /**
     * Kept in fields because initViews takes no parameters and inflates from them.
     */
    public LayoutInflater inflater;
    public ViewGroup container;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Must be set before initViews, which reads both fields.
        this.inflater = inflater;
        this.container = container;
        initViews();

        // Saved state wins over arguments so a recreated fragment keeps any changes made to the
        // report before recreation.
        if (savedInstanceState != null) {
            cashReport = (CashReport) savedInstanceState.getSerializable("bundle_cash_report_shift");
            openCashierReports = (ArrayList) savedInstanceState
                    .getSerializable("bundle_open_cashier_reports");
            cashier = (User) savedInstanceState.getSerializable("user");
        } else {
            cashReport = (CashReport) getArguments().getSerializable("bundle_cash_report_shift");
            openCashierReports = (ArrayList) getArguments()
                    .getSerializable("bundle_open_cashier_reports");
            cashier = (User) getArguments().getSerializable("user");
        }

        PBDisplayUtils.fixCheckboxMargins(fiscalCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(cashierCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(shiftCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(tabletCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(terminalCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(logoutCheckBox, getApp());

        // Tablet reports show only the tablet checkbox, ticked, plus the terminal checkbox when
        // the device has any payment terminal.
        if (cashReport.getType() == CashReport.CashReportType.tablet) {
            cashierCheckBox.setVisibility(View.GONE);
            shiftCheckBox.setVisibility(View.GONE);
            tabletCheckBox.setVisibility(View.VISIBLE);
            tabletCheckBox.setChecked(true);
            if (PBLDeviceUtils.isPaymentTerminal(getApp()
                    .getTerminalShortId()) != PaymentTerminalCount.none) {
                terminalCheckBox.setVisibility(View.VISIBLE);
            }
        } else if (cashReport.getType() == CashReport.CashReportType.cashier) {
            cashierCheckBox.setText(R.string.report_cash_button_checkbox_cashier);
            shiftCheckBox.setVisibility(View.GONE);
            tabletCheckBox.setVisibility(View.GONE);
            cashierCheckBox.setChecked(true);
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            shiftCheckBox.setChecked(true);
            // Runs on every view creation of a shift report, before anything is printed, and stops
            // the work of every user except this cashier.
            PBDbUtils.stopAllUserWorkWithoutCurrentCashier(getBistroActivity(), cashier);
            if (PBLDeviceUtils.isPaymentTerminal(getApp()
                    .getTerminalShortId()) != PaymentTerminalCount.none) {
                terminalCheckBox.setVisibility(View.VISIBLE);
            }
            // Without open cashier reports there is nothing for the cashier checkbox to print in
            // the shift branch of print.
            if (openCashierReports == null || openCashierReports.isEmpty()) {
                cashierCheckBox.setVisibility(View.GONE);
            }
        } else if (cashReport.getType() == CashReport.CashReportType.driver) {
            cashierCheckBox.setText(R.string.report_cash_button_checkbox_driver);
            shiftCheckBox.setVisibility(View.GONE);
            tabletCheckBox.setVisibility(View.GONE);
            cashierCheckBox.setChecked(true);
            if (PBLDeviceUtils.isPaymentTerminal(getApp()
                    .getTerminalShortId()) != PaymentTerminalCount.none) {
                terminalCheckBox.setVisibility(View.VISIBLE);
            }
            // Driver reports hide the fiscal option, so no fiscal daily report is sent for them.
            fiscalCheckBox.setVisibility(View.GONE);
        } else if (cashReport.getType() == CashReport.CashReportType.driver_shift) {
            cashierCheckBox.setText(R.string.report_cash_button_checkbox_driver);
            shiftCheckBox.setChecked(true);
            tabletCheckBox.setVisibility(View.GONE);
            // Driver shift reports hide the terminal checkbox, so they never start a settlement.
            terminalCheckBox.setVisibility(View.GONE);
            if (openCashierReports == null || openCashierReports.isEmpty()) {
                cashierCheckBox.setVisibility(View.GONE);
            }
            fiscalCheckBox.setVisibility(View.GONE);
        }

        printButton.setOnClickListener(this::onPrintButtonClick);
        cancelButton.setOnClickListener(this::onCloseReportClick);
        doneButton.setOnClickListener(this::onDoneClick);

        // After recreation the status dialog survives but points at the old instance; re-setting
        // its listener and taking its task lets settlement callbacks reach this fragment.
        if (savedInstanceState != null
                && getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()) instanceof PaymentTerminalStatusDialogFragment) {
            ((PaymentTerminalStatusDialogFragment) getFragmentManager().findFragmentByTag(
                    PaymentTerminalStatusDialogFragment.class.getSimpleName())).setListener(this);
            dialogFragment = (BistroDialogFragment) getFragmentManager().findFragmentByTag(
                    PaymentTerminalStatusDialogFragment.class.getSimpleName());
            settlementTask = (PaymentTerminalSettlementTask) ((PaymentTerminalStatusDialogFragment) dialogFragment)
                    .getTask();
        }

        // A report that is already finished opens directly in the done state.
        if (cashReport.isFinished()) {
            showFinishedState();
        }
        // Registered once the views and report are ready and unregistered in onDetach, so sticky
        // Viva responses posted while the view is being rebuilt still reach handleViva.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onCreateView; handleViva is no longer called after
        // detaching.
        super.onDetach();
        EventBus.getDefault()
                .unregister(this);
    }

    private void onPrintButtonClick(View v) {
        // With the terminal checkbox ticked, printing is deferred until a settlement success
        // callback; without it the report prints at once.
        if (terminalCheckBox.isChecked()) {
            PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(
                    PaymentType.credit_card.name());
            // Exactly one terminal settles directly; with two or more the chooser dialog picks one
            // and onPaymentTerminalSelected repeats this branching.
            if (PBLDeviceUtils.isPaymentTerminal(getApp().getTerminalShortId()) == PaymentTerminalCount.one) {
                Device paymentTerminal = PBLDeviceUtils.getPaymentTerminal(getApp()
                        .getTerminalShortId());
                if (paymentTerminal.isPaxPeP()) {
                    PaxPePConnectionUtils.handleSettlement(getApp(), this);
                } else if (paymentTerminal.isVivaWallet()) {
                    // No callback is passed here; the outcome comes back as a sticky
                    // VivaWalletResponseEvent handled by handleViva.
                    VivaWalletConnectionUtils.startTransaction(getApp(), VivaWalletConnectionUtils.getBatchUri());
                } else if (paymentTerminal.isPridalia()) {
                    showToast(R.string.terminal_not_supported, 2);
                } else if (paymentTerminal.isPepSoftPos()) {
                    showToast(R.string.terminal_not_supported, 2);
                } else if (paymentTerminal.isEserviceSoftPos()) {
                    EServiceSoftPosConnectionUtils.startBatchTransaction(getApp(), this);
                } else if (!paymentTerminal.isSumUp()) {
                    settlementTask = new PaymentTerminalSettlementTask(getApp(), paymentTerminal,
                            this, paymentMethod);
                    settlementTask.start(this);
                    // The dialog shows the task's progress; amount 0 and refund false are passed
                    // because a settlement carries no sale amount.
                    dialogFragment = PaymentTerminalStatusDialogFragment.getInstance(this,
                            settlementTask, cashier, paymentMethod);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("dialog_amount_card", 0);
                    bundle.putBoolean("dialog_refund", false);
                    // Orientation stays locked while the dialog is up and is unlocked in the
                    // success, failure and not-supported callbacks.
                    PBDisplayUtils.lockOrientation(getBistroActivity());
                    showDialogFragment(dialogFragment, bundle);
                }
            } else {
                showDialogFragment(ChoosePaymentTerminalDialogFragment.newInstance(this,
                        paymentMethod), null);
            }
        } else {
            print();
        }
    }

    private void onCloseReportClick(View v) {
        // Closes the report without printing anything.
        finishReport(cashReport);
        showFinishedState();
    }

    private void onDoneClick(View v) {
        // Without a cashier the user cannot leave this screen; a toast is shown instead.
        if (cashier != null) {
            // Driver reports return to the driver report chooser whatever the logout checkbox
            // says.
            if (cashReport.getType() == CashReport.CashReportType.driver
                    || cashReport.getType() == CashReport.CashReportType.driver_shift) {
                getBistroActivity().injectSettingsFragment(CashReportDriverTypeFragment
                        .newInstance(cashier), true);
                return;
            }
            if (logoutCheckBox.isChecked()) {
                // Logout ends the activity; finishReport has already stopped the cashier's work
                // when the box was ticked.
                getBistroActivity().finish();
            } else {
                getBistroActivity().injectSettingsFragment(
                        CashReportTypeFragment.newInstance(cashier), true);
            }
        } else {
            showToast(R.string.bistro_toast_no_cashier, 2);
        }
    }

    private void print() {
        // The report is finished and persisted before any print job is sent, and the screen
        // switches to the done state at once.
        finishReport(cashReport);
        showFinishedState();
        if (cashReport.getType() == CashReport.CashReportType.shift
                || cashReport.getType() == CashReport.CashReportType.driver_shift) {
            showToast(R.string.settings_reports_info_tablet, 0);
        }
        if (cashierCheckBox.isChecked()) {
            if (cashReport.getType() == CashReport.CashReportType.cashier
                    || cashReport.getType() == CashReport.CashReportType.driver) {
                // The cashier of the report is refreshed before printing; the same is done per
                // item in the shift branch below.
                cashReport.getCashier()
                        .refresh();
                PBLPrinterUtils.sendPrintReport(getApp(), cashReport);
            }
            else if (cashReport.getType() == CashReport.CashReportType.shift
                    || cashReport.getType() == CashReport.CashReportType.driver_shift) {
                // One report is printed for each open cashier report; the cast assumes every
                // element is a CashReport.
                for(CashReport item : (ArrayList<CashReport>) openCashierReports){
                    item.getCashier()
                        .refresh();
                    PBLPrinterUtils.sendPrintReport(getApp(), item);
                }
            }
        }
        // The main report itself prints when either the tablet or the shift checkbox is ticked.
        if (tabletCheckBox.isChecked() || shiftCheckBox.isChecked()) {
            PBLPrinterUtils.sendPrintReport(getApp(), cashReport);
        }
        if (fiscalCheckBox.isChecked()) {
            // Sends a fiscal daily report to each selected printer that supports fiscal mode; null
            // entries in the list are skipped.
            for (Printer printer : getApp().getPrinters()) {
                if (printer != null && printer.supportsMode(Mode.FISCAL) && printer
                        .isSelected()) {
                    PBLPrinterUtils.sendPrintDailyReportIntent(getApp(), printer);
                }
            }
        }
    }

    /**
     * Sticky delivery on the main thread means a response posted while no instance was registered
     * is handed over as soon as onCreateView registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleViva(VivaWalletResponseEvent event) {
        // Without a configured Viva terminal the event is dropped without acting on it.
        if (PBLDeviceUtils.getVivaPaymentTerminal(getApp().getTerminalShortId()) != null) {
            // Only a status equal to the name of TerminalStatus.ok counts as success; any other
            // value goes to the failure path.
            if (TerminalStatus.ok.name().equals(event.getInfo().getTransactionStatus())) {
                onTerminalSettlementSuccess();
            } else {
                onTerminalSettlementFailure();
            }
        }
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Ends every active delivery with no end time, used for driver shift reports; each is marked
     * unsynced with updated_at and ends_at set to the same date.
     */
    public final void endAllDeliveries(Date date) {
        List<Delivery> deliveries;
        deliveries = DeliveryTableWelroRia.get("ends_at IS NULL AND active=1", null);
        for (Delivery d : deliveries) {
            d.update(new WelroRiaUpdateBuilder()
                    .put("is_synced", Boolean.FALSE)
                    .put("updated_at", date)
                    .put("ends_at", date));
        }
    }

    /**
     * Same update as endAllDeliveries but limited to one driver's open deliveries, fetched newest
     * start first.
     */
    public final void endDriverDeliveries(Date date, User driver) {
        List<Delivery> deliveries;
        deliveries = DeliveryTableWelroRia
                .get("driver_id='" + driver.getId().toString()
                        + "' AND ends_at IS NULL AND active=1", "starts_at DESC");
        for (Delivery d : deliveries) {
            d.update(new WelroRiaUpdateBuilder()
                    .put("is_synced", Boolean.FALSE)
                    .put("updated_at", date)
                    .put("ends_at", date));
        }
    }

    /**
     * Chooses between the tm and the standard layout and binds every view field used elsewhere.
     */
    public final void initViews() {
        rootView = inflater.inflate(
                getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_print : R.layout.fragment_settings_report_print,
                container,
                false);
        printButton = rootView.findViewById(R.id.report_cash_button_print);
        cancelButton = rootView.findViewById(R.id.report_cash_button_cancel);
        fiscalCheckBox = rootView.findViewById(R.id.report_cash_checkbox_fiscal);
        cashierCheckBox = rootView.findViewById(R.id.report_cash_checkbox_cashier);
        shiftCheckBox = rootView.findViewById(R.id.report_cash_checkbox_shift);
        tabletCheckBox = rootView.findViewById(R.id.report_cash_checkbox_tablet);
        terminalCheckBox = rootView.findViewById(R.id.report_cash_checkbox_terminal);
        logoutCheckBox = rootView.findViewById(R.id.report_cash_logout);
        tableLayout = rootView.findViewById(R.id.report_cash_table_layout);
        doneButton = rootView.findViewById(R.id.report_cash_button_done);
        titleView = rootView.findViewById(R.id.textview_setting_title);
    }

    /**
     * Links each entry to the report and persists it with the shared end date; a null name is
     * stored as an empty string, and a null entry list persists nothing.
     */
    public final void persistEntries(Date date) {
        if (cashReport.getEntries() != null) {
                for (CashReportEntries entry : cashReport.getEntries()) {
                    if (entry.getName() == null) {
                        entry.setName("");
                    }
                    entry.setCashReport(cashReport);
                    entry.persistWithTime(date);
                }
        }
    }

    /**
     * Closes the given report: end time, finished flag and closing user are set first, then
     * entries, deliveries and the report are persisted with one date.
     */
    public final void finishReport(CashReport cashReport) {
        // A single timestamp is used so entries, deliveries and the report all carry the same end
        // time.
        Date date = PBLDateUtils.getDate();
        cashReport.setEndsAt(date);
        cashReport.setFinished(true);
        cashReport.setClosedByUser(cashier);

        persistEntries(date);

        // Work is stopped only when logout is ticked and a cashier is known.
        if (logoutCheckBox.isChecked() && cashier != null) {
            PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), cashier, getBistroActivity(), getApp());
        }

        // A driver report ends only that driver's deliveries, while a driver shift report ends all
        // open deliveries.
        if (cashReport.getType() == CashReport.CashReportType.driver) {
            endDriverDeliveries(date, cashReport.getCashier());
        } else if (cashReport.getType() == CashReport.CashReportType
                .driver_shift) {
            endAllDeliveries(date);
        }

        // Persisted after the entries and deliveries, then a sync_on_demand broadcast is sent.
        cashReport.persistWithTime(date);
        getApp().sendBroadcast(new Intent("sync_on_demand"));
        // Shift and tablet reports reset the stored pref_secondary_order_no_max value to 0.
        if(cashReport.getType()==CashReport.CashReportType.shift || cashReport.getType()==CashReport.CashReportType.tablet) {
            PBLUtils.getPreferences(getApp())
                    .edit()
                    .putInt("pref_secondary_order_no_max", 0)
                    .apply();
        }
        // After a shift report is persisted as finished, any other unfinished active shift reports
        // are deactivated and saved with the same date.
        if (cashReport.getType() == CashReport.CashReportType.shift) {
            List<CashReport> cashReports = CashReportTableWelroRia.get(
                    "finished= 0 AND active =1 AND type IS NOT NULL AND type ='"
                            + CashReport.CashReportType.shift + "'", null);
            for (CashReport report : cashReports) {
                report.setActive(false);
                report.persistWithTime(date);
            }
            if (!cashReports.isEmpty()) {
                // Logged at error level with the count of deactivated reports.
                Log.e(PrintReportFragment.class.getSimpleName(), "Closed " + cashReports.size()
                        + " pending reports");
            }
        }
    }

    @Override
    public void onTerminalInfo(String message) {
        // Messages are forwarded only while the status dialog is attached; otherwise they are
        // dropped.
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment
                .isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).onInfo(message);
        }
    }

    @Override
    public void onTerminalNotSupported() {
        // Stops the task, closes the dialog, shows a not-supported toast and unlocks orientation;
        // nothing is printed.
        if (settlementTask != null) {
            settlementTask.unsubscribe(true);
        }
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment
                .isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        }
        getApp().showToast(R.string.terminal_not_supported, 2);
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    @Override
    public void onTerminalProcessingPayment(boolean payment) {
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment
                .isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).processingPayment(payment);
        }
    }

    @Override
    public void onTerminalSettlementFailure() {
        if (settlementTask != null) {
            settlementTask.unsubscribe(true);
        }
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment
                .isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        }
        getApp().showToast(R.string.payment_terminal_error, 2);
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    @Override
    public void onTerminalSettlementSuccess() {
        if (settlementTask != null) {
            settlementTask.unsubscribe(true);
        }
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment
                .isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        }
        print();
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    @Override
    public void onPrint(List<FrobPrintLine> printLines) {
    }

    /**
     * Switches the screen to the done state; the work-time-finished label appears for non-tablet
     * reports when logout is ticked or the report is a shift.
     */
    public final void showFinishedState() {
        tableLayout.setVisibility(View.GONE);
        if (cashReport.getType() != CashReport.CashReportType.tablet
                && (logoutCheckBox.isChecked() || cashReport.getType() == CashReport.CashReportType.shift)) {
            rootView.findViewById(R.id.textView_work_time_finished)
                    .setVisibility(View.VISIBLE);
        }
        doneButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.reports_dialog_fragment_cashier_close_done);
        logoutCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentTerminalSelected(Device paymentTerminal, BigDecimal amountCard,
            PaymentMethod cardMethod) {

    }

    @Override
    public void onPaxPepSettlement() {
        print();
    }

    @Override
    public void onPaxPepSettlementFailure() {
        showToast(R.string.payment_terminal_error, 2);
    }

    @Override
    public void onPaymentTerminalSelected(Device paymentTerminal, PaymentMethod cardMethod) {
        if (paymentTerminal.isPaxPeP()) {
            PaxPePConnectionUtils.handleSettlement(getApp(), this);
        } else if (paymentTerminal.isVivaWallet()) {
            VivaWalletConnectionUtils.startTransaction(getApp(), VivaWalletConnectionUtils.getBatchUri());
        } else if (paymentTerminal.isPridalia()) {
            showToast(R.string.terminal_not_supported, 2);
        } else if (paymentTerminal.isPepSoftPos()) {
            showToast(R.string.terminal_not_supported, 2);
        } else if (paymentTerminal.isEserviceSoftPos()) {
            EServiceSoftPosConnectionUtils.startBatchTransaction(getApp(), this);
        } else if (!paymentTerminal.isSumUp()) {
            settlementTask = new PaymentTerminalSettlementTask(getApp(), paymentTerminal,
                    this, cardMethod);
            settlementTask.start(this);
            dialogFragment = PaymentTerminalStatusDialogFragment.getInstance(this,
                    settlementTask, cashier, cardMethod);
            Bundle bundle = new Bundle();
            bundle.putDouble("dialog_amount_card", 0);
            bundle.putBoolean("dialog_refund", false);
            PBDisplayUtils.lockOrientation(getBistroActivity());
            showDialogFragment(dialogFragment, bundle);
        }
    }

    @Override
    public void onEServiceSoftResponse(
            TerminalStatus transactionStatus,
            PaymentTerminalInfo info,
            BigDecimal amount,
            BigDecimal tip) {
        print();
    }

    @Override
    public void onEServiceSoftFailure(
            BigDecimal amount,
            BigDecimal tip) {
        showToast(R.string.payment_terminal_error, 2);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("bundle_cash_report_shift", cashReport);
        outState.putSerializable("bundle_open_cashier_reports", openCashierReports);
        outState.putSerializable("user", cashier);
        super.onSaveInstanceState(outState);
    }
}

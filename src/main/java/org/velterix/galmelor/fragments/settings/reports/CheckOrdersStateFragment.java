/*
 * Shows a check step before a cash report moves on. It restores the report, the open cashier
 * reports and the user from saved state or arguments, starts an open-orders check, and the end
 * button passes the same data to the next fragment: PrintReportFragment for driver reports,
 * NonFiscalizedOrdersReportFragment for the others. When the check finds open orders a text is
 * shown, and for non-driver reports tapping it opens an open-orders list. A picked order is
 * returned to the caller through finishWithResult.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.reports.OnCheckOpenOrdersFinished;
import com.galmelor.poslib.tasks.reports.CashReportCheckOpenOrdersAsync;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class CheckOrdersStateFragment extends AbstractSettingsFragment implements Constants, OnCheckOpenOrdersFinished {

    protected final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private ViewGroup container;
    private LayoutInflater inflater;
    private Button endButton;
    private CashReport cashReport;
    private User user;
    private CashReportCheckOpenOrdersAsync openOrdersCheckTask;
    private TextView openOrdersText;
    /**
     * Raw list passed through unchanged under "bundle_open_cashier_reports"; it is null when
     * neither saved state nor arguments held it.
     */
    private ArrayList openCashierReports;
    private View contentView;

    public CheckOrdersStateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.inflater = inflater;
        this.container = container;

        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        // inflateLayout reads the inflater and container fields, so they are stored first.
        inflateLayout();
        // Saved state takes precedence over arguments. cashReport must be non-null afterwards,
        // since getType is called on it right away.
        if (savedInstanceState != null) {
            cashReport = (CashReport) savedInstanceState.getSerializable("bundle_cash_report_shift");
            openCashierReports = (ArrayList) savedInstanceState.getSerializable("bundle_open_cashier_reports");
            user = (User) savedInstanceState.getSerializable("user");
        } else if (getArguments() != null) {
            cashReport = (CashReport) getArguments().getSerializable("bundle_cash_report_shift");
            openCashierReports = (ArrayList) getArguments().getSerializable("bundle_open_cashier_reports");
            user = (User) getArguments().getSerializable("user");
        }
        // Driver reports are always checked; other reports only when the open_orders module is
        // enabled for the current location. If no check is started, the task stays null and the
        // open-orders text never appears.
        if (cashReport.getType() != CashReport.CashReportType.driver) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
                openOrdersCheckTask = new CashReportCheckOpenOrdersAsync(cashReport);
                // subscribe registers this fragment to receive onCheckOpenOrdersFinished.
                openOrdersCheckTask.subscribe(this);
            }
        } else {
            openOrdersCheckTask = new CashReportCheckOpenOrdersAsync(cashReport);
            openOrdersCheckTask.subscribe(this);
        }
        endButton.setOnClickListener(this::openReport);
        return contentView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The open cashier reports are saved only when present, matching the optional read in
        // onCreateView; the report and the user are always saved.
        if (openCashierReports != null) {
            outState.putSerializable("bundle_open_cashier_reports", openCashierReports);
        }
        outState.putSerializable("bundle_cash_report_shift", cashReport);
        outState.putSerializable("user", user);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (openOrdersCheckTask != null) {
            // Mirrors the subscribe in onCreateView; the task is null when no check was started.
            openOrdersCheckTask.unsubscribe();
        }
        super.onDestroy();
    }

    private void inflateLayout() {
        int layoutId;
        // Both layouts must provide the end button and open-orders text ids looked up below.
        boolean is_tm = getBistroActivity().isTm();
        if (is_tm) {
            layoutId = R.layout.fragment_tm_settings_report_check;
        } else {
            layoutId = R.layout.fragment_settings_report_check;
        }
        contentView = inflater.inflate(layoutId, container, false);
        endButton = contentView.findViewById(R.id.report_cash_button_end);
        openOrdersText = contentView.findViewById(R.id.textview_setting_open_orders);
    }

    private void openReport(View view) {
        // Both next fragments get their data under the same keys this fragment reads, so the
        // report and user carry through unchanged.
        if (cashReport.getType() == CashReport.CashReportType.driver) {
            Fragment printReportFragment = new PrintReportFragment();
            Bundle args = new Bundle();
            args.putSerializable("bundle_cash_report_shift", cashReport);
            args.putSerializable("user", user);
            printReportFragment.setArguments(args);
            getBistroActivity().injectSettingsFragment(printReportFragment, false);
        } else {
            Fragment fragment = new NonFiscalizedOrdersReportFragment();
            Bundle args = new Bundle();
            if (openCashierReports != null) {
                args.putSerializable("bundle_open_cashier_reports", openCashierReports);
            }
            args.putSerializable("bundle_cash_report_shift", cashReport);
            args.putSerializable("user", user);

            fragment.setArguments(args);
            getBistroActivity().injectSettingsFragment(fragment, false);
        }
    }

    @Override
    public void onCheckOpenOrdersFinished(Boolean openOrdersFlag) {
        // A false result leaves the text hidden. Driver reports get a delivery message with no
        // click action; other reports get a click that opens the open-orders list.
        if (openOrdersFlag) {
            openOrdersText.setVisibility(View.VISIBLE);
            if (cashReport.getType() == CashReport.CashReportType.driver) {
                openOrdersText.setText(R.string.reports_dialog_fragment_delivery_check);
            } else {
                openOrdersText.setOnClickListener(this::openOpenOrders);
            }
        }
    }



    private void openOpenOrders(View view) {
        SettingsActivity activity = getBistroActivity();
        Class openOrdersActivityClass;
        if(getBistroActivity().isTm()){
            openOrdersActivityClass = TMOpenOrdersActivity.class;
        }else{
            openOrdersActivityClass = OpenOrdersActivity.class;
        }
        Intent intent = new Intent(activity, openOrdersActivityClass);
        // The action marks this as a request from reports; the picked order comes back to
        // onOpenOrderPicked.
        intent.setAction("action_activity_previous_orders");
        if(getBistroActivity().isTm()){
            openOrdersActivityClass = TMOpenOrdersActivity.class;
        }else{
            openOrdersActivityClass = OpenOrdersActivity.class;
        }
        openActivityForResult(intent, openOrdersActivityClass, this::onOpenOrderPicked);
    }

    private void onOpenOrderPicked(Intent data) {
        Order selectedOrder;
        String orderId = data.getStringExtra("bundle_order_id");
        // Without an order id the order is null, yet RESULT_OK is still returned with an empty
        // bundle.
        if (orderId != null) {
            selectedOrder = getApp().getPassableOrder(orderId);
        } else {
            selectedOrder = null;
        }
        Bundle result = new Bundle();

        if (selectedOrder != null) {
            // Puts the picked order into the result bundle so it can be passed on as the current
            // order.
            prepareOrderToPassAsCurrentOrder(result, selectedOrder);
        }
        finishWithResult(Activity.RESULT_OK, "action_activity_open_orders_from_reports", result);
    }
}

/*
 * Builds the driver cash-report menu. On creation it takes the cashier from the arguments or the
 * app's current cashier, loads that cashier's started driver report and the started shift report,
 * and fills a spinner with all open driver reports, putting the cashier's own report first.
 * Picking another spinner entry may need a lock-pattern check before setDriverReportAt swaps
 * driverReport. The three buttons open the driver, entries or shift screen, some behind a pattern
 * check. With no driver report, openDriverReport starts one asynchronously and
 * onCashierReportStartedListener opens it on the UI thread.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.reports.CashiersReportsSpinnerAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportCashierFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportDriverFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportDriverShiftFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportEntriesFragment;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;
import org.welroria.generated.CashReportEntriesTableWelroRia;

public class CashReportDriverTypeFragment extends AbstractSettingsFragment implements Contract.TerminalPermission, OnCashReportStartedListener {

    public CashReport shiftReport;
    public CashReport driverReport;
    public User cashier;
    /**
     * Index of the spinner entry whose report is currently applied, -1 until onCreateView sets it.
     * Reselecting this index skips the pattern check, and a denied pattern restores the spinner to
     * it.
     */
    public int selectedIndex = -1;

    @BindView(R.id.button_reports_cash_cashier) Button driverReportButton;
    @BindView(R.id.button_reports_cash_operation) Button operationButton;
    @BindView(R.id.button_reports_cash_shift) Button shiftReportButton;

    @BindView(R.id.spinner_cashiers_reports) SpinnerWithSelectPrevious spinnerDriversReports;
    public CashiersReportsSpinnerAdapter driversAdapter;
    /**
     * Backing list of the spinner adapter, so a spinner position indexes straight into it in
     * setDriverReportAt.
     */
    public List openDriverReports;
    /**
     * Position from the latest onItemSelected; setDriverReportAt copies it into selectedIndex only
     * when the chosen report has a cashier.
     */
    public int pendingPosition;
    /**
     * Attached through a posted runnable in onCreateView, so it is set only after onCreateView has
     * made the initial selection.
     */
    public final AdapterView.OnItemSelectedListener spinnerItemListener = new AdapterView.OnItemSelectedListener() {
        // Applies the position that was put into the pattern intent; if the extras lack it after
        // hasExtra passes, 0 is used.
        public final void onSpinnerPatternGranted(Intent data) {
            if (data.hasExtra("position")) {
                setDriverReportAt(data.getExtras().getInt("position", 0));
            }
            // Clears the 19497 lock flag so a later spinner change asks for the pattern again.
            getBistroActivity().setLockPatternActive(false, 19497);
        }

        // Runs when the pattern screen does not grant access; selectedIndex still holds the last
        // applied entry because setDriverReportAt never ran.
        public final void onSpinnerPatternDenied(Intent data) {
            // Restore the previous selection
            spinnerDriversReports.setSelection(selectedIndex);
            getBistroActivity().setLockPatternActive(false, 19497);
        }

        @Override
        public void onItemSelected(final AdapterView parent, View view, final int position, long id) {
            pendingPosition = position;
            // Asks for the pattern only when the position changed, no pattern request is pending
            // under this flag, and the permission check requires it; otherwise the report switches
            // at once. Example: selectedIndex 0, user picks 2, permission required, so the flag is
            // set and the pattern opens with position 2.
            if (selectedIndex != pendingPosition && !getBistroActivity().isLockPatternActive(19497) && shouldAskForPermission("access_all_cashier_reports", "CashReport")) {
                // While this flag is set, further selections take the else branch and switch
                // immediately instead of opening a second pattern screen.
                getBistroActivity().setLockPatternActive(true, 19497);
                Intent intent = LockPatternActivity.getOpeningIntent(
                        getBistroActivity(),
                        getString(R.string.pattern_operation_access_all_cashier_report),
                        null,
                        "access_all_cashier_reports",
                        "CashReport");
                // Carries the chosen position through the pattern activity so the grant callback
                // can apply it.
                intent.putExtra("position", position);
                openActivityForResult(intent, LockPatternActivity.class,
                        data -> onSpinnerPatternGranted(data),
                        data -> onSpinnerPatternDenied(data));
            } else {
                setDriverReportAt(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };

    /**
     * The user is stored under bundle_object1 and read back in onCreateView; a null user makes
     * onCreateView fall back to the current cashier.
     */
    public static CashReportDriverTypeFragment newInstance(User user){
        CashReportDriverTypeFragment fragment = new CashReportDriverTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_object1", user);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns null for a null user without any lookup; otherwise CashReportDriverStartAsync finds
     * the user's started driver report.
     */
    public CashReport getDriverReportStarted(User user){
        if (user == null){
            return null;
        }

        return CashReportDriverStartAsync.getDriverReportStarted(user, getApp());
    }

    @Override
    public void onCashierReportStartedListener(final CashReport report) {

        CashReportDriverTypeFragment.this.driverReport = report;
        if (report.getEntries().isEmpty()){
            // The where clause quotes the id: a report with id 42 gives cash_report_id="42".
            report.setEntries(CashReportEntriesTableWelroRia.get("cash_report_id=\"" + report.getId() + "\"", null));
        }

        final SettingsActivity activity = getBistroActivity();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openReportFragment(report, activity);
                }
            });

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either layout variant must contain all four bound view ids, because binding fails on a
        // missing one.
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_settings_cashreport_delivery_tm : R.layout.fragment_settings_cashreport_delivery,
                container, false);

        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        if (bundle!=null){
            cashier = (User)bundle.getSerializable("bundle_object1");
        }

        // Covers both absent arguments and arguments without a user.
        if (cashier == null){
            cashier = getApp().getCurrentCashier();
        }

        if (cashier != null) {
            driverReportButton.setText(getString(R.string.reports_dialog_fragment_driver_details) + "\n(" + PBLUtils.getUserFullName(cashier) + ")");
        } else {
            driverReportButton.setEnabled(false);
            operationButton.setEnabled(false);
            spinnerDriversReports.setEnabled(false);
        }

        // With a null cashier this yields null, which the next check turns into the new-report
        // label with operations disabled.
        driverReport = getDriverReportStarted(cashier);
        shiftReport = CashReportDriverStartAsync.getDriverShiftReportStarted(getApp());

        // No started report: the driver button becomes the new-report action, because
        // openDriverReport then starts one, and entries cannot be opened.
        if (driverReport == null){
            driverReportButton.setText(R.string.report_cash_new_driver_report);
            operationButton.setEnabled(false);
        }

        if (shiftReport == null){
            shiftReportButton.setEnabled(false);
        }

        // Moves the current driver report to the front when the open list contains it. Example:
        // [A,B,C] with driverReport C becomes [C,A,B]. If remove finds nothing, the order stays
        // unchanged.
        openDriverReports = CashReport.getOpenDriverReports();
        if (openDriverReports.remove(driverReport)){
            openDriverReports.add(0, driverReport);
        }

        driversAdapter = new CashiersReportsSpinnerAdapter(getBistroActivity(), R.layout.spinner_item_categories, openDriverReports);
        driversAdapter.setDropDownViewResource(R.layout.spinner_customize_order_item_item_popup_item);
        spinnerDriversReports.setAdapter(driversAdapter);
        spinnerDriversReports.setVisibility(View.VISIBLE);
        spinnerDriversReports.post(new Runnable() {
            @Override
            public void run() {
                spinnerDriversReports.setOnItemSelectedListener(spinnerItemListener);
            }
        });
        // When the report was found and moved, pos is 0.
        int pos = openDriverReports.lastIndexOf(driverReport);
        spinnerDriversReports.setSelection(pos);
        // Recorded so the listener treats this initial position as already applied.
        selectedIndex = pos;

        driverReportButton.setOnClickListener(buttonClickListener);
        operationButton.setOnClickListener(buttonClickListener);
        shiftReportButton.setOnClickListener(buttonClickListener);

        return view;
    }

    @Override
    public void onDetach() {
        // The lock flag lives on the activity, so it is cleared here so that a pattern request
        // left pending does not block the check for a later fragment.
        getBistroActivity().setLockPatternActive(false, 19497);
        super.onDetach();
    }

    /**
     * Shared by all three buttons, branching on view id; each branch uses the app's current
     * cashier, not the cashier field.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public final void onCashierPatternGranted(Intent data) {
            // The pattern activity returns the cashier as the user extra; without it nothing
            // opens.
            User cashier = (User) data.getSerializableExtra("user");
            if (cashier == null) return;
            openDriverReport(cashier);
        }

        public final void onShiftPatternGranted(Intent data) {
            openShiftReport();
        }

        @Override
        public void onClick(View v) {
            User cashier =  getApp().getCurrentCashier();
            switch (v.getId()){
                case R.id.button_reports_cash_cashier:
                    if (cashier != null){
                        // When permission is required, the report opens only from the grant
                        // callback; no denial callback is passed here.
                        if (shouldAskForPermission("access_cash_report", "CashReport")){
                            Intent intent = LockPatternActivity.getOpeningIntent(
                                    getBistroActivity(),
                                    getString(R.string.pattern_operation_access_cash_report),
                                    null,
                                    "access_cash_report",
                                    "CashReport");
                            openActivityForResult(intent, LockPatternActivity.class, data -> onCashierPatternGranted(data));
                        } else {
                            openDriverReport(cashier);
                        }

                    } else {
                        showToast(R.string.bistro_toast_no_cashier, 2);
                    }
                    break;
                case R.id.button_reports_cash_operation:
                    // Returns silently when there is no driver report to show entries for.
                    if (driverReport == null) return;
                    if (cashier != null){
                    // Uses the currently selected report, which after a spinner change may belong
                    // to another driver.
                    CashReportEntriesFragment fragment = CashReportEntriesFragment.newInstance(driverReport, cashier);
                    getBistroActivity().injectSettingsFragment(fragment, false);
                    } else {
                        showToast(R.string.bistro_toast_no_cashier, 2);
                    }
                    break;
                case R.id.button_reports_cash_shift:
                    if (cashier != null) {
                        // Uses the same access_cash_report gate as the driver button, and opens
                        // the shift report only on grant.
                        if (shouldAskForPermission("access_cash_report", "CashReport")){
                            Intent intent = LockPatternActivity.getOpeningIntent(
                                    getBistroActivity(),
                                    getString(R.string.pattern_operation_access_cash_report),
                                    null,
                                    "access_cash_report",
                                    "CashReport");
                            openActivityForResult(intent, LockPatternActivity.class, data -> onShiftPatternGranted(data));
                        } else {
                            openShiftReport();
                        }
                    } else {
                        showToast(R.string.bistro_toast_no_cashier, 2);
                    }
                    break;
            }
        }
    };

    /**
     * driverReport switches even when the entry has no cashier. The label and selectedIndex update
     * only when one exists, after refresh is called on it. selectedIndex takes pendingPosition,
     * which matches the argument for a direct selection and for the grant of that same selection.
     */
    public final void setDriverReportAt(final int position) {
        driverReport = (CashReport) openDriverReports.get(position);
        User cashier = driverReport.getCashier();
        if (cashier != null) {
            cashier.refresh();
            driverReportButton.setText(getString(R.string.reports_dialog_fragment_driver_details) + "\n(" + PBLUtils.getUserFullName(cashier) + ")");
            selectedIndex = pendingPosition;
        }
    }

    /**
     * With no report, starts one online stamped with the current date, passing this fragment as
     * listener so the result reaches onCashierReportStartedListener. Otherwise opens the driver
     * report screen directly.
     */
    public final void openDriverReport(final User cashier) {
        final SettingsActivity activity = getBistroActivity();
        if (activity != null) {

            if (driverReport == null) {

                CashReportDriverStartAsync.startDriverReportOnline(getApp(), activity, this, PBLDateUtils.getDate().getTime(), cashier);

            } else {

                activity.injectSettingsFragment(CashReportDriverFragment.newInstance(driverReport, cashier), false);
            }

        }
    }

    /**
     * Does nothing once the fragment is no longer added. Finished reports open the cashier report
     * screen and unfinished ones the driver screen, and both receive the cashier field.
     */
    public final void openReportFragment(CashReport report, SettingsActivity activity){
        if (isAdded()){

            if (report.isFinished()){
                CashReportCashierFragment fragment =  CashReportCashierFragment.newInstance(report, cashier);
                activity.injectSettingsFragment(fragment, false);
            } else {
                CashReportDriverFragment fragment = CashReportDriverFragment.newInstance(report, cashier);
                activity.injectSettingsFragment(fragment, false);
            }
        }
    }

    public final void openShiftReport() {

        SettingsActivity activity = getBistroActivity();

        // Opens nothing without a started shift report.
        if (activity != null && shiftReport != null) {

            CashReportDriverShiftFragment fragment = CashReportDriverShiftFragment.newInstance(shiftReport, cashier);
            activity.injectSettingsFragment(fragment, false);
        }
    }
}

/*
 * Shows the cash-report menu and sends the user on to the cashier, shift, tablet or
 * operation-entry screens. onCreateView takes the cashier from the arguments or from the app.
 * Depending on the stored default report type and whether an EmenuActivity exists, it then loads
 * either the open tablet report or the started cashier and shift reports, and enables buttons to
 * match. When a shift report exists, a spinner lists its open cashier reports, and changing the
 * selection may first need a lock pattern, tracked through the activity's lock-pattern flag.
 * Button clicks pass permission checks before a report is started or opened, and a newly started
 * cashier report comes back through onCashierReportStartedListener.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.adapters.reports.CashiersReportsSpinnerAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportCashierFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportEntriesFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportShiftFragment;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;
import org.welroria.generated.CashReportEntriesTableWelroRia;

/**
 * Implements OnCashReportStartedListener so CashReportStartAsync.startCashierReport can pass back
 * the report it started, with this fragment as the listener.
 */
public class CashReportTypeFragment extends AbstractSettingsFragment implements Contract.TerminalPermission,
        OnCashReportStartedListener {

    @BindView(R.id.textview_setting_title_label) TextView textViewLabel;
    @BindView(R.id.button_reports_cash_cashier) Button cashierReportButton;
    @BindView(R.id.button_reports_cash_shift) Button shiftReportButton;
    @BindView(R.id.button_reports_cash_tablet) Button tabletReportButton;
    @BindView(R.id.button_reports_cash_operation) Button operationButton;
    @BindView(R.id.spinner_cashiers_reports) SpinnerWithSelectPrevious spinnerCashiersReports;
    /**
     * Open cashier reports of the shift report, with the current report moved to index 0; spinner
     * positions index straight into this list. Stays null when there is no shift report.
     */
    private List<CashReport> openCashierReports;
    private CashReport shiftReport;
    private User cashier;
    private CashiersReportsSpinnerAdapter cashiersAdapter;
    /**
     * Index of the last accepted spinner entry, or -1 until a shift report fills the spinner. It
     * is compared with new selections to spot a real change, and restored when a lock pattern is
     * cancelled.
     */
    private int selectedCashierIndex = -1;
    /**
     * Last position reported by the spinner, set even before any permission is granted;
     * selectCashierReport copies it into selectedCashierIndex.
     */
    private int selectedPosition;
    /**
     * Report that the cashier and operation buttons act on: the open tablet report in tablet mode,
     * the cashier's started report otherwise, and later whichever report the spinner selects.
     */
    public CashReport currentCashReport;

    /**
     * Stores the cashier under "bundle_object1" for onCreateView to read back; a null cashier
     * makes onCreateView fall back to the app's current cashier.
     */
    public static CashReportTypeFragment newInstance(User cashier) {
        CashReportTypeFragment fragment = new CashReportTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_object1", cashier);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView;
        // Both layouts must contain every id bound below, because ButterKnife.bind requires each
        // view to be present.
        if (getBistroActivity().isTm()) {
            fragmentView = inflater.inflate(R.layout.fragment_settings_cashreport_main_tm, container, false);
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_settings_cashreport_main, container, false);
        }
        ButterKnife.bind(this, fragmentView);

        Bundle args = getArguments();
        if (args != null) {
            cashier = (User) args.getSerializable("bundle_object1");
        }

        if (cashier == null) {
            cashier = getApp().getCurrentCashier();
        }

        if (cashier != null) {
            cashierReportButton.setText(getString(R.string.reports_dialog_fragment_cashier_details) + "\n(" + PBLUtils.getUserFullName(cashier) + ")");
        } else {
            // With no cashier at all, every report control is disabled.
            cashierReportButton.setEnabled(false);
            tabletReportButton.setEnabled(false);
            operationButton.setEnabled(false);
            shiftReportButton.setEnabled(false);
            spinnerCashiersReports.setEnabled(false);
        }

        // Non-null when an EmenuActivity is available from the app, which forces tablet mode
        // whatever the stored preference says.
        EmenuActivity emenu = getApp().getBistroActivity(EmenuActivity.class);

        int type = PBLPreferencesUtils.getDefaultCashReportType(0);
        // Example: a stored type of 0, or a running emenu, gives tablet mode; any other type
        // without an emenu shows the shift layout, hides the tablet layout and loads the cashier
        // and shift reports.
        if (type == 0 || emenu != null) {
            currentCashReport = PBLDbUtils.getOpenReport(CashReport.CashReportType.tablet, null, getApp());
            // No open tablet report: the button is relabelled to create one, and operations are
            // disabled because they need a current report.
            if (currentCashReport == null) {
                tabletReportButton.setText(R.string.report_cash_new_tablet_report);
                operationButton.setEnabled(false);
            }
        } else {
            textViewLabel.setText(R.string.setting_reports_label_cash);
            fragmentView.findViewById(R.id.cashreport_shift_layout).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.cashreport_tablet_layout).setVisibility(View.GONE);

            currentCashReport = CashReportStartAsync.getCashierReportStarted(cashier, getApp());
            shiftReport = CashReportStartAsync.getShiftReportStarted(getApp());

            // No started cashier report: the button offers to start a new one, and operations stay
            // disabled until a report exists.
            if (currentCashReport == null) {
                cashierReportButton.setText(R.string.report_cash_new_cashier_report);
                operationButton.setEnabled(false);
            }
            // Without a shift report the shift button is disabled and the spinner block below is
            // skipped, so the spinner stays hidden.
            if (shiftReport == null) {
                shiftReportButton.setEnabled(false);
            }
        }

        // shiftReport is never set in tablet mode, so the spinner only appears in cashier/shift
        // mode.
        if (shiftReport != null) {
            openCashierReports = shiftReport.getOpenCashierReportsForShiftReport();
            // remove returns false when the current report is not in the list, including when it
            // is null, and the order then stays as it is. Example: [A, B, C] with current B
            // becomes [B, A, C].
            if (openCashierReports.remove(currentCashReport)) {
                openCashierReports.add(0, currentCashReport);
            }
            cashiersAdapter = new CashiersReportsSpinnerAdapter(getBistroActivity(), R.layout.spinner_item_categories, openCashierReports);
            if (getBistroActivity().isTm()) {
                cashiersAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
            } else {
                cashiersAdapter.setDropDownViewResource(R.layout.spinner_customize_order_item_item_popup_item);
            }
            // Posting defers attaching the listener until the queued runnable runs, after this
            // method has finished setting the selection and adapter.
            spinnerCashiersReports.post(this::bindSpinnerListener);
            // Gives 0 when the current report was moved to the front, or -1 when it is null or not
            // in the list.
            int position = openCashierReports.lastIndexOf(currentCashReport);
            spinnerCashiersReports.setSelection(position);
            spinnerCashiersReports.setAdapter(cashiersAdapter);
            spinnerCashiersReports.setVisibility(View.VISIBLE);
            // Seeds the accepted index so choosing the entry already shown does not count as a
            // change.
            selectedCashierIndex = position;
        }

        cashierReportButton.setOnClickListener(mReportButtonClickListener);
        shiftReportButton.setOnClickListener(mReportButtonClickListener);
        tabletReportButton.setOnClickListener(mReportButtonClickListener);
        operationButton.setOnClickListener(mReportButtonClickListener);
        return fragmentView;
    }

    @Override
    public void onDetach() {
        // Clears the lock-pattern flag for this screen's key so it is not left set once the
        // fragment is gone.
        getBistroActivity().setLockPatternActive(false, 19497);
        super.onDetach();
    }

    private void bindSpinnerListener() {
        spinnerCashiersReports.setOnItemSelectedListener(mSpinnerItemSelectedListener);
    }

    private final AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // A prompt is shown only when the selection differs from the last accepted index, no
            // prompt is already active for this key, and shouldAskForPermission asks for one; in
            // every other case the report is selected at once.
            if (selectedCashierIndex != selectedPosition && !getBistroActivity().isLockPatternActive(19497)
                    && shouldAskForPermission("access_all_cashier_reports", "CashReport")) {
                // The flag is set before launching, so further selections while it is set do not
                // open a second prompt.
                getBistroActivity().setLockPatternActive(true, 19497);
                Intent accessAllCashierReportsIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_access_all_cashier_report), null,
                        "access_all_cashier_reports", "CashReport");
                // The position travels in the intent and is read back from the result data in
                // onSelectionPatternAccepted.
                accessAllCashierReportsIntent.putExtra("position", position);
                openActivityForResult(accessAllCashierReportsIntent, LockPatternActivity.class, this::onSelectionPatternAccepted,
                        this::onSelectionPatternCancelled);
            } else {
                selectCashierReport(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        private void onSelectionPatternAccepted(Intent data) {
            // Without the extra no report is selected, but the flag is still cleared.
            if (data.hasExtra("position")) {
                int position = data.getExtras().getInt("position", 0);
                selectCashierReport(position);
            }
            getBistroActivity().setLockPatternActive(false, 19497);
        }

        private void onSelectionPatternCancelled(Intent data) {
            // Restoring the previous selection can fire onItemSelected again; with the index then
            // equal to the position, it takes the direct path and reselects the previous report.
            spinnerCashiersReports.setSelection(selectedCashierIndex);
            getBistroActivity().setLockPatternActive(false, 19497);
        }
    };

    /**
     * Expects openCashierReports to be non-null and position to be in range; it is only reached
     * from the spinner, which exists only when a shift report was loaded.
     */
    private void selectCashierReport(int position) {
        currentCashReport = openCashierReports.get(position);

        User user = currentCashReport.getCashier();
        if (user != null) {
            // Refreshes the user before its full name is read for the button label.
            user.refresh();
            cashierReportButton.setText(getString(R.string.reports_dialog_fragment_cashier_details) + "\n(" + PBLUtils.getUserFullName(user) + ")");
            // The accepted index moves only when the report has a cashier; otherwise
            // currentCashReport still changes but the index stays.
            selectedCashierIndex = selectedPosition;
        }
    }

    /**
     * Starts a new cashier report when there is none or checkOrders returns false. A true return
     * from startCashierReport ends here, and the report then arrives later in
     * onCashierReportStartedListener. Otherwise the code falls through and opens the existing
     * report.
     */
    private void startOrOpenCashierReport() {
        SettingsActivity activity = getBistroActivity();
        if (activity != null && isAdded()) {
            // Example: with currentCashReport null and startCashierReport returning false, the
            // null check below skips opening, so nothing happens.
            if (currentCashReport == null || !CashReportStartAsync.checkOrders(cashier, currentCashReport, getApp().getTerminalShortId())) {
                if (CashReportStartAsync.startCashierReport(getApp(),
                        getBistroActivity(), this, cashier, PBLDateUtils.getDate().getTime())) {
                    return;
                }
            }
            if (currentCashReport != null) {
                currentCashReport.refresh();

                // Empty in-memory entries are reloaded from the entries table by report id before
                // the report is passed on.
                if (currentCashReport.getEntries().isEmpty()) {
                    currentCashReport.setEntries(CashReportEntriesTableWelroRia.
                            get("cash_report_id=\"" + currentCashReport.getId() + "\"", null));
                }

                activity.injectSettingsFragment(CashReportCashierFragment.newInstance(currentCashReport, cashier), false);
            }
        }
    }

    @Override
    public void onCashierReportStartedListener(CashReport cashierReport) {
        // Only the fragment injection is posted to the UI thread; the field assignment and entry
        // loading run on whatever thread calls this method.
        currentCashReport = cashierReport;
        if (cashierReport.getEntries().isEmpty()) {
            cashierReport.setEntries(CashReportEntriesTableWelroRia.
                    get("cash_report_id=\"" + cashierReport.getId() + "\"", null));
        }
        SettingsActivity activity = getBistroActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> openCashierReportIfNotFinished(cashierReport, activity));
        }
    }

    private void openCashierReportIfNotFinished(CashReport cashierReport, SettingsActivity activity) {
        // isAdded is checked again because the fragment may have been removed before the posted
        // runnable runs.
        if (isAdded()) {
            // A finished report is not opened; a warning toast is shown instead.
            if (!cashierReport.isFinished()) {
                activity.injectSettingsFragment(CashReportCashierFragment.newInstance(cashierReport, cashier), false);
            } else {
                showToast(R.string.cash_report_warning, 2);
            }
        }
    }

    private final View.OnClickListener mReportButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_reports_cash_cashier:
                    if (cashier != null) {
                        // On the pattern path startOrOpenCashierReport runs only on acceptance; no
                        // cancel callback is given.
                        if (shouldAskForPermission("access_cash_report", "CashReport")) {
                            Intent accessCashiersReportsIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                    getString(R.string.pattern_operation_access_cash_report), null,
                                    "access_cash_report", "CashReport");
                            openActivityForResult(accessCashiersReportsIntent, LockPatternActivity.class,
                                    this::onCashierPatternAccepted);
                        } else {
                            startOrOpenCashierReport();
                        }

                    } else {
                        showToast(R.string.bistro_toast_no_cashier, 2);
                    }
                    break;

                case R.id.button_reports_cash_shift:
                    if (shouldAskForPermission("access_shift_report", "CashReport")) {
                        Intent accessShiftReportsIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                getString(R.string.pattern_operation_show_shift_reports), null,
                                "access_shift_report", "CashReport");
                        openActivityForResult(accessShiftReportsIntent, LockPatternActivity.class,
                                this::onShiftPatternAccepted);
                    } else {
                        getBistroActivity().injectSettingsFragment(CashReportShiftFragment.newInstance(shiftReport, cashier), false);
                    }
                    break;

                case R.id.button_reports_cash_tablet:
                    // When the app holds no terminal short id, it is first copied from the stored
                    // Preferences; both branches then run the tablet-report permission check.
                    if (getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
                        String terminalShortId = Preferences.getPreferences().getTerminalShortId();
                        getApp().setTerminalShortId(terminalShortId);
                        getBistroActivity().checkPermissionsForTabletReports();
                    } else {
                        getBistroActivity().checkPermissionsForTabletReports();
                    }
                    break;

                case R.id.button_reports_cash_operation:
                    // This acts only with a current report, which matches the button being
                    // disabled in onCreateView when there is none.
                    if (currentCashReport != null) {
                        CashReportEntriesFragment operationFragment = CashReportEntriesFragment.newInstance(currentCashReport, cashier);
                        getBistroActivity().injectSettingsFragment(operationFragment, false);
                    }
                    break;
            }
        }

        private void onCashierPatternAccepted(Intent data) {
            startOrOpenCashierReport();
        }

        private void onShiftPatternAccepted(Intent data) {
            getBistroActivity().injectSettingsFragment(CashReportShiftFragment.newInstance(shiftReport, cashier), false);
        }
    };
}

/*
 * Walks the user through closing each unfinished cash report of a shift, one report per click, and
 * then opens PrintReportFragment. onCreateView reads the shift report, the open reports and the
 * user from the arguments. filterOpenReports keeps the unfinished reports and adds the counted
 * amounts of finished ones to the shift report. Each End click checks the counted text, marks the
 * current report finished if needed, and saves it through saveReport, which also adds its counted
 * amount to the shift total. It then moves currentIndex to the next report, or hands everything to
 * the print screen after the last one.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class CloseShiftReportFragment extends AbstractSettingsFragment implements Constants {

    public View rootView;

    public TextView cashierNameView;

    public TextView finalStateView;

    public EditText commentEdit;

    public Button endButton;

    public EditText countedEdit;

    public LayoutInflater layoutInflater;

    public ViewGroup container;

    public List reportsToClose;

    public CashReport shiftReport;

    public List openReports;

    public int currentIndex = 0;

    public User user;

    private void initViews() {
        // Two flags pick one of four layouts: driver shift or cashier shift, and TM or not.
        // layoutInflater, container and shiftReport must already be set, which onCreateView does
        // before calling this.
        rootView = layoutInflater.inflate(shiftReport.getType() == CashReport.CashReportType.driver_shift
                        ? getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_driver_shift_close : R.layout.fragment_settings_report_driver_shift_close
                        : getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_shift_close : R.layout.fragment_settings_report_shift_close
                , container, false);
        cashierNameView = rootView.findViewById(R.id.report_cash_cashier_name);
        finalStateView = rootView.findViewById(R.id.report_cash_final_state);
        commentEdit = rootView.findViewById(R.id.report_cash_edit_comment);
        countedEdit = rootView.findViewById(R.id.report_cash_edit_counted);
        endButton = rootView.findViewById(R.id.report_cash_button_end);
    }

    private void onEndClick(View view) {
        // An index past the list ignores the click.
        if (currentIndex < reportsToClose.size()) {
            CashReport report = (CashReport) reportsToClose.get(currentIndex);
            // The comma is swapped for a dot so "12,50" parses as 12.50. The parse only checks the
            // text; saveReport parses it again to use the value.
            String countedText = countedEdit.getText().toString().replace(",", ".");
            if (!countedText.isEmpty()) {
                try {
                    Double.parseDouble(countedText);
                } catch (NumberFormatException ex) {
                    // On text that is not a number, nothing is saved and currentIndex stays, so
                    // the same report remains on screen for the user to retype.
                    countedEdit.requestFocus();
                    countedEdit.selectAll();
                    return;
                }
            }
            // A report that is already finished keeps its original end time and closing user.
            if (!report.isFinished()) {
                Date date = PBLDateUtils.getDate();
                report.setFinished(true);
                report.setEndsAt(date);
                report.setClosedByUser(user);
                report.setUpdatedAt(date);
            }
            // saveReport reads countedEdit and commentEdit. It must run before those fields are
            // refilled with the next report's values.
            saveReport(report);
            currentIndex = currentIndex + 1;
            if (reportsToClose.size() > currentIndex) {
                cashierNameView.setText(((CashReport) reportsToClose.get(currentIndex)).getCashierName());
                finalStateView.setText(PBLStringUtils.getMoneyString(((CashReport) reportsToClose.get(currentIndex)).getFinalValueTotal(), getApp(), true));
                commentEdit.setText(((CashReport) reportsToClose.get(currentIndex)).getComment());
                countedEdit.setText(PBLStringUtils.getMoneyString(((CashReport) reportsToClose.get(currentIndex)).getCounted(), getApp(), false));
            } else {
                // After the last report, the print screen gets the shift report, the user and the
                // whole list under the same keys this fragment was given.
                PrintReportFragment printReportFragment = new PrintReportFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_cash_report_shift", shiftReport);
                bundle.putSerializable("user", user);
                if (reportsToClose != null) {
                    bundle.putSerializable("bundle_open_cashier_reports", (ArrayList<CashReport>) reportsToClose);
                }
                printReportFragment.setArguments(bundle);
                getBistroActivity().injectSettingsFragment(printReportFragment, false);
                // Resetting the index lets a later click start again from the first report.
                currentIndex = 0;
            }
        }
    }

    private void onCountedFocusChanged(View view, boolean focus) {
        // This compares against the same text the field is filled with for a zero amount, so
        // focusing a zero field clears it for fresh input.
        if (focus && countedEdit.getText().toString().equals(PBLStringUtils.getMoneyString(0.0, getApp(), false))) {
            countedEdit.setText("");
        }
    }

    private void saveReport(CashReport report) {
        // The current report gets the counted value, and the shift report's running total gains
        // it. For example, a total of 50 and the field "20,5" give the report 20.5 and the total
        // 70.5. The entries and the report are stored with one shared timestamp.
        Date date = PBLDateUtils.getDate();
        double counted;
        try {
            counted = Double.parseDouble(countedEdit.getText().toString().replace(",", "."));
            shiftReport.setCounted(shiftReport.getCounted() + counted);
            report.setCounted(counted);
        } catch (NumberFormatException ex) {
            // Only an empty field gets here (onEndClick refuses other text); the report keeps its
            // counted value, which the shift total then includes.
            shiftReport.setCounted(shiftReport.getCounted() + report.getCounted());
            Log.e(CloseShiftReportFragment.class.getSimpleName(), "NumberFormatException");
        }
        // The comment field's text replaces the report's comment, even when that text is empty.
        if (commentEdit.getText() != null) {
            report.setComment(commentEdit.getText().toString());
        }
        User cashier = report.getCashier();
        // PBLDbUtils.onWorkStopped is called for the report's cashier only when that cashier is
        // set and differs from the closing user; the cashier is refreshed first.
        if (user != null && cashier != null && !user.equals(cashier)) {
            cashier.refresh();
            PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), cashier, getBistroActivity(), getApp());
        }
        for (CashReportEntries entry : report.getEntriesToIterate()) {
            // Entry names that are null are stored as empty strings. Each entry is linked back to
            // its report before being persisted.
            if (entry.getName() == null) {
                entry.setName("");
            }
            entry.setCashReport(report);
            entry.persistWithTime(date);
        }
        report.persistWithTime(date);
    }

    // Keeps unfinished reports; counted amounts of finished ones are added to the shift report.
    public final List filterOpenReports(List requestReports) {
        // Null input gives Collections.emptyList(), which cannot be modified. For example, with a
        // shift counted total of 0 and a finished report counted at 30, the total becomes 30 and
        // that report is left out of the list.
        List filteredReports;
        if (requestReports != null) {
            filteredReports = new ArrayList();
            for (Object requestReport : requestReports) {
                CashReport report = (CashReport) requestReport;
                if (!report.isFinished()) {
                    filteredReports.add(report);
                } else {
                    shiftReport.setCounted(shiftReport.getCounted() + report.getCounted());
                }
            }
        } else {
            filteredReports = Collections.emptyList();
        }
        return filteredReports;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.container = container;
        // The arguments must be present and hold these keys. The open reports must be an ArrayList
        // for the cast.
        shiftReport = (CashReport) getArguments().getSerializable("bundle_cash_report_shift");
        openReports = (ArrayList) getArguments().getSerializable("bundle_open_cashier_reports");
        // Filtering changes the shift report's counted total, so it has to run once, before any
        // report is closed.
        reportsToClose = filterOpenReports(openReports);
        user = (User) getArguments().getSerializable("user");

        initViews();

        endButton.setOnClickListener(this::onEndClick);

        // With no reports to close, the print screen opens at once, and no open-report list is
        // passed.
        if (openReports != null && !reportsToClose.isEmpty()) {
            cashierNameView.setText(((CashReport) reportsToClose.get(0)).getCashierName());
            finalStateView.setText(PBLStringUtils.getMoneyString(((CashReport) reportsToClose.get(0)).getFinalValueTotal(), getApp(), true));
            commentEdit.setText(((CashReport) reportsToClose.get(0)).getComment());
            countedEdit.setText(PBLStringUtils.getMoneyString(((CashReport) reportsToClose.get(0)).getCounted(), getApp(), false));
        } else {
            PrintReportFragment printReportFragment = new PrintReportFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_cash_report_shift", shiftReport);
            bundle.putSerializable("user", user);
            printReportFragment.setArguments(bundle);
            getBistroActivity().injectSettingsFragment(printReportFragment, false);
        }

        // Set after the fields are filled, so the first report's values are already in place.
        countedEdit.setOnFocusChangeListener(this::onCountedFocusChanged);

        return rootView;
    }

}

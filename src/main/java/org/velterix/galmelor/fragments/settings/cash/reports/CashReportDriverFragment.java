/*
 * Cash report screen for a driver, following the same flow as the cashier version. Arguments hold
 * the shift and the current user, the layout follows the host's isTm flag, and the base's async
 * completion fills in report entries. Finishing closes the report in memory by recording who
 * closed it and when. It then moves straight to PrintReportFragment instead of an order check.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDateUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.reports.PrintReportFragment;

public class CashReportDriverFragment extends CashReportAbstractFragment {

    public static CashReportDriverFragment newInstance(CashReport shift, User currentCashier) {
        final CashReportDriverFragment cashReportDriverFragment = new CashReportDriverFragment();
        final Bundle bundle = new Bundle();
        // These are the same argument keys the other cash report factories use.
        bundle.putSerializable("bundle_object1", shift);
        bundle.putSerializable("bundle_object2", currentCashier);
        cashReportDriverFragment.setArguments(bundle);
        return cashReportDriverFragment;
    }

    @Override
    public int getViewId() {
        if (getBistroActivity().isTm()) {
            return R.layout.fragment_settings_cash_report_driver_tm;
        } else {
            return R.layout.fragment_settings_cash_report_driver;
        }
    }

    @Override
    public void onAsyncTaskFinished() {
        addCashReportEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // Listeners are attached only after super has built the view they hook into.
        setEditTextsListeners();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFinishButtonClicked() {
        isFinish = true;
        // Setting the closer and end time first means the report handed on below already carries
        // them.
        cashReport.setClosedByUser(currentCashier);
        cashReport.setEndsAt(PBLDateUtils.getDate());
        final Fragment reportFragment = new PrintReportFragment();
        final Bundle extras = new Bundle();
        extras.putSerializable("bundle_cash_report_shift", cashReport);
        extras.putSerializable("user", currentCashier);
        reportFragment.setArguments(extras);
        final SettingsActivity settingsActivity = getBistroActivity();
        // The fragment is injected with false, as in the other finish paths. With no host activity
        // the step is skipped, while isFinish and the report stay modified.
        if (settingsActivity != null) settingsActivity.injectSettingsFragment(reportFragment, false);

    }
}

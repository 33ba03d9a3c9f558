/*
 * Cash report screen for closing a driver shift. Unlike the other cash report screens, it attaches
 * no edit text listeners when its view is created. Finishing stamps the closer and end time on the
 * report, then bundles the report, the user and the list of still-open cashier reports. That list
 * decides the route: any open reports lead to CloseShiftReportFragment, and none lead to
 * PrintReportFragment.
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

import java.util.ArrayList;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.reports.CloseShiftReportFragment;
import org.velterix.galmelor.fragments.settings.reports.PrintReportFragment;

public class CashReportDriverShiftFragment extends CashReportAbstractFragment {

    /**
     * This factory uses the same argument keys as the other cash report fragments and stores the
     * shift and user as Serializable arguments.
     */
    public static CashReportDriverShiftFragment newInstance(CashReport shift, User currentCashier) {
        final CashReportDriverShiftFragment cashReportDriverFragment = new CashReportDriverShiftFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_object1", shift);
        bundle.putSerializable("bundle_object2", currentCashier);
        cashReportDriverFragment.setArguments(bundle);
        return cashReportDriverFragment;
    }

    @Override
    public int getViewId() {
        if (getBistroActivity().isTm()) {
            return R.layout.fragment_settings_cash_report_driver_shift_tm;
        } else {
            return R.layout.fragment_settings_cash_report_driver_shift;
        }
    }

    @Override
    public void onAsyncTaskFinished() {
        addCashReportEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFinishButtonClicked() {
        isFinish = true;
        cashReport.setClosedByUser(currentCashier);
        cashReport.setEndsAt(PBLDateUtils.getDate());
        final Bundle extras = new Bundle();
        // The raw ArrayList cast lets the list go into the bundle as Serializable. It throws
        // ClassCastException unless openCashierReport is an ArrayList at runtime.
        extras.putSerializable("bundle_open_cashier_reports", (ArrayList) openCashierReport);
        extras.putSerializable("bundle_cash_report_shift", cashReport);
        extras.putSerializable("user", currentCashier);
        final SettingsActivity settingsActivity = getBistroActivity();
        if (settingsActivity != null) {
            // openCashierReport must be non-null here. For example, two open cashier reports route
            // to CloseShiftReportFragment, while an empty list routes to PrintReportFragment; both
            // receive the same extras.
            if (!openCashierReport.isEmpty()) {
                final Fragment closeShiftFragment = new CloseShiftReportFragment();
                closeShiftFragment.setArguments(extras);
                settingsActivity.injectSettingsFragment(closeShiftFragment, false);
            } else {
                final Fragment reportFragment = new PrintReportFragment();
                reportFragment.setArguments(extras);
                settingsActivity.injectSettingsFragment(reportFragment, false);
            }
        }
    }
}

/*
 * Cash report screen for a cashier's shift, built on the shared cash report base whose fields and
 * helpers it uses. newInstance packs the shift and cashier into arguments, and the host's isTm
 * flag picks the layout. Edit text listeners are attached once the view exists, and entries are
 * added when the base's async task completes. Finishing stamps the closer and end time on the
 * report and hands it to CheckOrdersStateFragment.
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
import org.velterix.galmelor.fragments.settings.reports.CheckOrdersStateFragment;

public class CashReportCashierFragment extends CashReportAbstractFragment {

    public static CashReportCashierFragment newInstance(CashReport shift, User currentCashier) {
        final CashReportCashierFragment cashReportCashierFragment = new CashReportCashierFragment();
        final Bundle bundle = new Bundle();
        // These argument keys must match wherever the arguments are read back.
        bundle.putSerializable("bundle_object1", shift);
        bundle.putSerializable("bundle_object2", currentCashier);
        cashReportCashierFragment.setArguments(bundle);
        return cashReportCashierFragment;
    }

    @Override
    public int getViewId() {
        if (getBistroActivity().isTm()) {
            return R.layout.fragment_settings_cash_report_tm;
        } else {
            return R.layout.fragment_settings_cash_report;
        }
    }

    @Override
    public void onAsyncTaskFinished() {
        addCashReportEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after super so the inflated views the listeners attach to already exist.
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
        // The closer and end time are set before the report goes into the bundle, so the next
        // screen receives them.
        cashReport.setClosedByUser(currentCashier);
        cashReport.setEndsAt(PBLDateUtils.getDate());
        final Fragment fragment = new CheckOrdersStateFragment();
        final Bundle extras = new Bundle();
        extras.putSerializable("bundle_cash_report_shift", cashReport);
        extras.putSerializable("user", currentCashier);
        fragment.setArguments(extras);
        final SettingsActivity settingsActivity = getBistroActivity();
        // When the fragment has no host, nothing is injected, though isFinish and the report
        // fields have already changed.
        if (settingsActivity != null) settingsActivity.injectSettingsFragment(fragment, false);
    }
}

/*
 * Shows the shift cash report screen and, when the user finishes, closes the report and hands it
 * on to an order-state check. newInstance puts the report and cashier into the fragment arguments,
 * and the inherited base fragment drives loading. onAsyncTaskFinished adds the report entries once
 * the background task completes. onFinishButtonClicked stamps the shared cashReport with the
 * closing user and end time. It then passes the report, the list of open cashier reports and the
 * cashier to CheckOrdersStateFragment.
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
import org.velterix.galmelor.fragments.settings.reports.CheckOrdersStateFragment;

public class CashReportShiftFragment extends CashReportAbstractFragment {

    public static CashReportShiftFragment newInstance(CashReport report, User cashier){
        CashReportShiftFragment fragment = new CashReportShiftFragment();

        Bundle args = new Bundle();
        // The report and cashier are stored under positional keys, so any code that reads these
        // arguments must use the same two keys.
        args.putSerializable("bundle_object1", report);
        args.putSerializable("bundle_object2", cashier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getViewId() {
        if(getBistroActivity().isTm()){
            return R.layout.fragment_tm_settings_cash_report_shift;
        }
        else{
            return R.layout.fragment_settings_cash_report_shift;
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
    public void onFinishButtonClicked() {
        // The report is stamped before the activity null check, so it is changed even when no
        // activity is attached and no next screen is shown.
        isFinish = true;
        cashReport.setClosedByUser(currentCashier);
        cashReport.setEndsAt(PBLDateUtils.getDate());

        SettingsActivity activity = getBistroActivity();
        if (activity != null) {
            Fragment fragment = new CheckOrdersStateFragment();
            Bundle bundle = new Bundle();
            // The cast is needed because putSerializable takes a Serializable; it throws
            // ClassCastException if openCashierReport holds a List that is not an ArrayList.
            bundle.putSerializable("bundle_open_cashier_reports", (ArrayList<CashReport>)openCashierReport);
            bundle.putSerializable("bundle_cash_report_shift", cashReport);
            bundle.putSerializable("user", currentCashier);
            fragment.setArguments(bundle);
            activity.injectSettingsFragment(fragment, false);
        }
    }


}

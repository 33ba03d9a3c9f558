/*
 * Shows the tablet cash report screen and, on finish, closes the report and passes it to an
 * order-state check. It follows the same path as the shift variant: arguments set in newInstance,
 * entries added when the base fragment's task finishes, and the shared cashReport stamped with the
 * closing user and end time. It differs by attaching edit text listeners after the view is built
 * and by sending no list of open cashier reports onward.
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

public class CashReportTabletFragment extends CashReportAbstractFragment {

    public static CashReportTabletFragment newInstance(CashReport report, User cashier){
        CashReportTabletFragment fragment = new CashReportTabletFragment();

        Bundle args = new Bundle();
        args.putSerializable("bundle_object1", report);
        args.putSerializable("bundle_object2", cashier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getViewId() {
        if(getBistroActivity().isTm()){
            return R.layout.fragment_settings_cash_report_tm;
        }
        else{
            return R.layout.fragment_settings_cash_report;
        }

    }

    @Override
    public void onAsyncTaskFinished() {
        addCashReportEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Listeners are attached only after super.onCreateView has built the view they need.
        setEditTextsListeners();
        return view;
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


        SettingsActivity activity = getBistroActivity();
        if (activity != null) {
            Fragment fragment = new CheckOrdersStateFragment();
            Bundle bundle = new Bundle();
            // Unlike the shift screen, only the report and cashier are passed on, with no open
            // cashier report list.
            bundle.putSerializable("bundle_cash_report_shift", cashReport);
            bundle.putSerializable("user", currentCashier);
            fragment.setArguments(bundle);
            activity.injectSettingsFragment(fragment, false);
        }
    }



}

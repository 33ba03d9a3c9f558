/*
 * Shows the reports main screen, choosing the shift layout when the default cash report type
 * preference is non-zero and the tablet layout otherwise, each in a tm or standard variant.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class ReportsMainFragment extends AbstractSettingsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any non-zero result selects the shift layout; exactly 0 selects the tablet layout.
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
            return inflater.inflate(
                    getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_main_shift : R.layout.fragment_settings_report_main_shift,
                    container,
                    false);
        } else {
            return inflater.inflate(
                    getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_main_tablet : R.layout.fragment_settings_report_main_tablet,
                    container,
                    false);
        }
    }

}

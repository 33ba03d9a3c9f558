/*
 * Connects FiscalReportsFragment's view fields to views found under a root view, and clears them
 * again on unbind. The list, the empty text and the spinner are required. The dialog, OK and
 * settings views are looked up with findViewById, so they stay null when the layout lacks them.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class FiscalReportsFragment_ViewBinding implements Unbinder {

    public org.velterix.galmelor.fragments.settings.reports.FiscalReportsFragment target;

    @UiThread
    public FiscalReportsFragment_ViewBinding(org.velterix.galmelor.fragments.settings.reports.FiscalReportsFragment target, View source) {
        this.target = target;

        // Throws if the view is missing or of another type; the quoted field name is used in that
        // error.
        target.reportsList = Utils.findRequiredViewAsType(source, R.id.listview_reports, "field 'reportsList'", ListView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.text_empty_reports_list, "field 'emptyView'", TextView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner_periodic_type, "field 'spinner'", Spinner.class);
        target.dialog = source.findViewById(R.id.dialog);
        target.okButton = source.findViewById(R.id.ok);
        target.settingsButton = source.findViewById(R.id.settings_button);
    }

    @Override
    @CallSuper
    public void unbind() {
        org.velterix.galmelor.fragments.settings.reports.FiscalReportsFragment target = this.target;
        // A second unbind throws, because target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields keeps the fragment from holding views after unbinding.
        target.reportsList = null;
        target.emptyView = null;
        target.spinner = null;
        target.dialog = null;
        target.okButton = null;
        target.settingsButton = null;
    }

}

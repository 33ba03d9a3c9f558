/*
 * Assigns the fragment's four view fields by id from the inflated view and sets them back to null
 * on unbind. Each lookup throws when the id is missing or has the wrong type, naming the field in
 * the message.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;

public class CashReportDriverTypeFragment_ViewBinding implements Unbinder {
  public CashReportDriverTypeFragment fragment;

  @UiThread
  public CashReportDriverTypeFragment_ViewBinding(CashReportDriverTypeFragment fragment,
      View source) {
    this.fragment = fragment;

    fragment.driverReportButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_cashier, "field 'driverReportButton'", Button.class);
    fragment.operationButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_operation, "field 'operationButton'", Button.class);
    fragment.spinnerDriversReports = Utils.findRequiredViewAsType(source, R.id.spinner_cashiers_reports, "field 'spinnerDriversReports'", SpinnerWithSelectPrevious.class);
    fragment.shiftReportButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_shift, "field 'shiftReportButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashReportDriverTypeFragment fragment = this.fragment;
    // A second unbind throws, because the first one sets the fragment reference to null.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    fragment.driverReportButton = null;
    fragment.operationButton = null;
    fragment.spinnerDriversReports = null;
    fragment.shiftReportButton = null;
  }
}

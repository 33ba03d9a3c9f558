/*
 * Binds CashReportTypeFragment's view fields to the inflated layout and clears them again. The
 * constructor finds each view by id with findRequiredViewAsType, which fails when an id is missing
 * or has the wrong type, and assigns it straight to the fragment's package-visible field. unbind
 * nulls those fields and the stored target, so a second unbind throws IllegalStateException.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;

public class CashReportTypeFragment_ViewBinding implements Unbinder {
  private CashReportTypeFragment target;

  @UiThread
  public CashReportTypeFragment_ViewBinding(CashReportTypeFragment target, View source) {
    this.target = target;

    // The string names the field in the error raised when the view cannot be bound.
    target.textViewLabel = Utils.findRequiredViewAsType(source, R.id.textview_setting_title_label, "field 'textViewLabel'", TextView.class);
    target.cashierReportButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_cashier, "field 'cashierReportButton'", Button.class);
    target.shiftReportButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_shift, "field 'shiftReportButton'", Button.class);
    target.tabletReportButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_tablet, "field 'tabletReportButton'", Button.class);
    target.operationButton = Utils.findRequiredViewAsType(source, R.id.button_reports_cash_operation, "field 'operationButton'", Button.class);
    target.spinnerCashiersReports = Utils.findRequiredViewAsType(source, R.id.spinner_cashiers_reports, "field 'spinnerCashiersReports'", SpinnerWithSelectPrevious.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashReportTypeFragment target = this.target;
    // The target reference is cleared before the fields, so any later unbind call reaches this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewLabel = null;
    target.cashierReportButton = null;
    target.shiftReportButton = null;
    target.tabletReportButton = null;
    target.operationButton = null;
    target.spinnerCashiersReports = null;
  }
}

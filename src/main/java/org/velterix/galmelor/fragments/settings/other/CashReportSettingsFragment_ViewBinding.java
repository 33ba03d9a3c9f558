/*
 * ButterKnife binding that fills the fragment's four @BindView fields from the inflated view and
 * wires the optional back button to onBackButtonClick. The four field lookups are required:
 * findRequiredViewAsType throws an exception naming the field if the layout lacks the id or the
 * view has another type. Both the isTm and the plain layout therefore need all four ids. unbind
 * nulls the fields and the click listener, so the fragment no longer holds these views.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CashReportSettingsFragment_ViewBinding implements Unbinder {
  public CashReportSettingsFragment target;

  public View backButton;

  @UiThread
  public CashReportSettingsFragment_ViewBinding(final CashReportSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // These required lookups run before the back-button lookup. A missing id fails here, before
    // any click listener is set.
    target.defaultAdditionalPaymentSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_default_additional_payment, "field 'defaultAdditionalPaymentSpinner'", Spinner.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.settings_payment_title, "field 'textView'", TextView.class);
    target.checkboxRemindCloseReports = Utils.findRequiredViewAsType(source, R.id.remind_close_reports, "field 'checkboxRemindCloseReports'", CheckBox.class);
    target.checkboxRemindCloseFiscalReport = Utils.findRequiredViewAsType(source, R.id.remind_close_fiscal_reports, "field 'checkboxRemindCloseFiscalReport'", CheckBox.class);
    // The back button uses plain findViewById, so its absence is allowed and only means no
    // listener is attached.
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      backButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackButtonClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable for clearing its fields after this.target is
    // nulled. A second call finds null and throws.
    CashReportSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, fragment code that reaches these fields gets null.
    target.defaultAdditionalPaymentSpinner = null;
    target.textView = null;
    target.checkboxRemindCloseReports = null;
    target.checkboxRemindCloseFiscalReport = null;

    if (backButton != null) {
      backButton.setOnClickListener(null);
      backButton = null;
    }
  }
}

/*
 * Binds the history fragment's print and refresh buttons to its print and refresh methods through
 * debouncing click listeners, and unbind removes both listeners and drops the references. Both
 * views are looked up as required, so a layout missing either one fails during binding rather than
 * later.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CashReportHistoryFragment_ViewBinding implements Unbinder {
  private CashReportHistoryFragment fragment;

  private View printButton;

  private View refreshButton;

  @UiThread
  public CashReportHistoryFragment_ViewBinding(final CashReportHistoryFragment fragment,
      View source) {
    this.fragment = fragment;

    View view;
    view = Utils.findRequiredView(source, R.id.button_print_report, "method 'print'");
    printButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.print();
      }
    });
    view = Utils.findRequiredView(source, R.id.cash_report_refresh_button, "method 'refresh'");
    refreshButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.refresh();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since the first one already cleared the fragment reference.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    fragment = null;

    printButton.setOnClickListener(null);
    printButton = null;
    refreshButton.setOnClickListener(null);
    refreshButton = null;
  }
}

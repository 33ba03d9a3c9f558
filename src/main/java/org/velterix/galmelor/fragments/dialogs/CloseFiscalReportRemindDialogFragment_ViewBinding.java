/*
 * Wires CloseFiscalReportRemindDialogFragment's skip and OK buttons to its skipButton and
 * selectTableButton methods through debouncing click listeners. It keeps both views so unbind can
 * detach the listeners. unbind may run only once; a second call throws IllegalStateException.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CloseFiscalReportRemindDialogFragment_ViewBinding implements Unbinder {
  public CloseFiscalReportRemindDialogFragment target;

  public View skipButtonView;
  public View okButtonView;

  @UiThread
  public CloseFiscalReportRemindDialogFragment_ViewBinding(
      final CloseFiscalReportRemindDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the bound method in
    // that error.
    view = Utils.findRequiredView(source, R.id.skip_button, "method 'skipButton'");
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skipButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'selectTableButton'");
    okButtonView = view;
    // The debouncing listener ignores a click that arrives while another debounced click is being
    // handled, so a double tap sends one round of print intents.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTableButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

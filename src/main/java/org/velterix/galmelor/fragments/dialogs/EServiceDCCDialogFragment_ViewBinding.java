/*
 * Binds EServiceDCCDialogFragment's OK button and spinner to its layout and routes OK taps to
 * okButton. unbind clears both fields and detaches the click listener, and it may be called only
 * once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EServiceDCCDialogFragment_ViewBinding implements Unbinder {
  public EServiceDCCDialogFragment target;

  public View okButtonView;

  @UiThread
  public EServiceDCCDialogFragment_ViewBinding(final EServiceDCCDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the buttonYes field, through a checked cast, and the click listener.
    view = Utils.findRequiredView(source, R.id.button_ok, "field 'buttonYes' and method 'okButton'");
    target.buttonYes = Utils.castView(view, R.id.button_ok, "field 'buttonYes'", Button.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
    // No spinner listener is attached here; the fragment attaches its own itemSelectedListener.
    target.spinnerDcc = Utils.findRequiredViewAsType(source, R.id.dcc, "field 'spinnerDcc'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EServiceDCCDialogFragment target = this.target;
    // A null target means bindings were already cleared, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonYes = null;
    target.spinnerDcc = null;

    // Detaching the listener drops the view's reference to the fragment held through the anonymous
    // listener.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

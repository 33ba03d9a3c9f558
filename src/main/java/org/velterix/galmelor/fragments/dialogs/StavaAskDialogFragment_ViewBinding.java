/*
 * Binds the ask dialog's views to its fragment. The constructor looks up the payment-type spinner
 * and the package-number text in the inflated layout. It also attaches debounced click handlers to
 * the minus, plus, yes and cancel views, and each handler forwards to the fragment's matching
 * method. The four clicked views are kept in fields so that unbind can later remove their
 * listeners. unbind may run only once after construction, and it also clears the fragment's two
 * view fields.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class StavaAskDialogFragment_ViewBinding implements Unbinder {
  public StavaAskDialogFragment target;

  public View minusButton;

  public View plusButton;

  public View yesButton;

  public View cancelButton;

  @UiThread
  public StavaAskDialogFragment_ViewBinding(final StavaAskDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type, and
    // the message names the field.
    target.paymentTypeSpinner = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentTypeSpinner'", Spinner.class);
    target.packageNoTextView = Utils.findRequiredViewAsType(source, R.id.package_no, "field 'packageNoTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.package_minus, "method 'onPizzaMinusClicked'");
    minusButton = view;
    // DebouncingOnClickListener ignores taps that arrive before the main thread has processed the
    // previous click, so a fast double tap forwards only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPizzaMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.package_plus, "method 'onPizzaPlusClicked'");
    plusButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPizzaPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.yes_button, "method 'onConfirmClicked'");
    yesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StavaAskDialogFragment target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails at once
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentTypeSpinner = null;
    target.packageNoTextView = null;

    // Removing each listener drops the anonymous class's reference to the fragment from a view
    // that may outlive it.
    minusButton.setOnClickListener(null);
    minusButton = null;
    plusButton.setOnClickListener(null);
    plusButton = null;
    yesButton.setOnClickListener(null);
    yesButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}

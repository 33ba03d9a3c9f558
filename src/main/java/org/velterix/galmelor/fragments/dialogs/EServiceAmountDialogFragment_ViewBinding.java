/*
 * Binds EServiceAmountDialogFragment's text field, title and skip button to its layout and routes
 * skip and OK taps to skipButton and okButton. unbind clears the three fields and detaches both
 * click listeners; it may be called only once, because it nulls target and a second call throws.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EServiceAmountDialogFragment_ViewBinding implements Unbinder {
  public EServiceAmountDialogFragment target;

  public View skipButtonView;

  public View okButtonView;

  @UiThread
  public EServiceAmountDialogFragment_ViewBinding(final EServiceAmountDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw with the field name if the id is missing or the view has the wrong
    // class.
    target.editText = Utils.findRequiredViewAsType(source, R.id.value, "field 'editText'", EditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'titleText'", TextView.class);
    // The skip view is both the fragment's skipButton field and the click source, so a single
    // lookup serves both without a cast.
    view = Utils.findRequiredView(source, R.id.button_skip, "field 'skipButton' and method 'skipButton'");
    target.skipButton = view;
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipButton();
      }
    });
    // The OK button has no field on the fragment; okButtonView is its only reference, kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'okButton'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EServiceAmountDialogFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.titleText = null;
    target.skipButton = null;

    // Removing the listeners drops the views' references to the fragment captured by the anonymous
    // listeners.
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

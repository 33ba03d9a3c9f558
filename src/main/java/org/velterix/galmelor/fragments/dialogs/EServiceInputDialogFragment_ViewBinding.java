/*
 * Binds EServiceInputDialogFragment's text field and title to its layout and routes OK taps to
 * okButton. unbind clears both fields and detaches the listener, and it may be called only once.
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

public class EServiceInputDialogFragment_ViewBinding implements Unbinder {
  public EServiceInputDialogFragment target;

  public View okButtonView;

  @UiThread
  public EServiceInputDialogFragment_ViewBinding(final EServiceInputDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw, naming the field, if an id is missing or a view has the wrong class.
    target.editText = Utils.findRequiredViewAsType(source, R.id.value, "field 'editText'", EditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'titleText'", TextView.class);
    // The OK button has no field on the fragment; okButtonView is kept only so unbind can detach
    // it.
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
    EServiceInputDialogFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.titleText = null;

    // Detaching the listener drops the reference to the fragment captured by the anonymous
    // listener.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

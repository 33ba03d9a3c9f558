/*
 * Binds a QuantityInputDialogFragment's text field and title label and routes clicks on the OK
 * button to okButton through a debouncing listener. unbind clears both fields and the listener. It
 * may run only once, and a second call throws IllegalStateException.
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

public class QuantityInputDialogFragment_ViewBinding implements Unbinder {
  public QuantityInputDialogFragment target;

  public View okButtonView;

  @UiThread
  public QuantityInputDialogFragment_ViewBinding(final QuantityInputDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.value, "field 'editText'", EditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'okButton'");
    // Stored only so unbind can remove the listener, which captures the fragment.
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuantityInputDialogFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.titleText = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

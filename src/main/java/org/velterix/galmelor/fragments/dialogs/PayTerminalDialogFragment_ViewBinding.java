/*
 * Connects PayTerminalDialogFragment to its inflated layout. It looks up the amount field and
 * routes the cancel and pay buttons to the fragment's click handlers through debouncing listeners,
 * keeping the button views so unbind can detach them later.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PayTerminalDialogFragment_ViewBinding implements Unbinder {
  public PayTerminalDialogFragment target;

  public View cancelView;

  public View payView;

  @UiThread
  public PayTerminalDialogFragment_ViewBinding(final PayTerminalDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if any required id is missing from the layout; the quoted text names the field or
    // method in that error.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_price_input, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pay, "method 'onPayClicked'");
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPayClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the target first makes a second unbind throw IllegalStateException instead of
    // touching views already released.
    PayTerminalDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    // Removing the listeners means the fragment no longer receives clicks once unbound.
    cancelView.setOnClickListener(null);
    cancelView = null;
    payView.setOnClickListener(null);
    payView = null;
  }
}

/*
 * Connects the payment status dialog's optional views to its fields after the base dialog binding
 * has run. The bar and background are type-checked optional lookups, and the dividers are plain
 * lookups; any of them may end up null. unbind clears these fields and the base bindings, and a
 * second call throws.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PaymentTerminalStatusDialogFragment_ViewBinding extends BistroErrorDialog_ViewBinding {
  public PaymentTerminalStatusDialogFragment target;

  @UiThread
  public PaymentTerminalStatusDialogFragment_ViewBinding(PaymentTerminalStatusDialogFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.bar = Utils.findOptionalViewAsType(source, R.id.progress, "field 'bar'", ProgressBar.class);
    target.layout = Utils.findOptionalViewAsType(source, R.id.background, "field 'layout'", RelativeLayout.class);
    // No type check here; a missing divider simply leaves the field null.
    target.divider = source.findViewById(R.id.divider);
    target.divider2 = source.findViewById(R.id.divider2);
  }

  @Override
  public void unbind() {
    PaymentTerminalStatusDialogFragment target = this.target;
    // Clearing twice is rejected so a stale binding cannot unbind a reused fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bar = null;
    target.layout = null;
    target.divider = null;
    target.divider2 = null;

    super.unbind();
  }
}

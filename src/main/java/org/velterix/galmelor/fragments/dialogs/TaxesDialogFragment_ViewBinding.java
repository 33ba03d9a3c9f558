/*
 * Binds both bill number TextViews, which every layout must contain, and the close button, which
 * is looked up without that requirement and wired only when present. unbind clears the dialog's
 * fields and the close listener, and throws if called a second time.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TaxesDialogFragment_ViewBinding implements Unbinder {
  public TaxesDialogFragment target;

  public View closeButtonView;

  @UiThread
  public TaxesDialogFragment_ViewBinding(final TaxesDialogFragment target, View source) {
    this.target = target;

    View view;
    target.billNumberTextView = Utils.findRequiredViewAsType(source, R.id.bill_number, "field 'billNumberTextView'", TextView.class);
    target.billNumberShortTextView = Utils.findRequiredViewAsType(source, R.id.bill_number_short, "field 'billNumberShortTextView'", TextView.class);
    // A plain findViewById rather than a required lookup, so a layout without close_button leaves
    // closeButtonView null.
    view = source.findViewById(R.id.close_button);
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.closeButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    TaxesDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.billNumberTextView = null;
    target.billNumberShortTextView = null;

    // Guarded because closeButtonView stays null when the layout has no close button.
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}

/*
 * Connects TermOfUseDialog to its inflated view: it finds the close button and sends its clicks to
 * closeButton. On unbind it removes that listener and drops both references.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TermOfUseDialog_ViewBinding implements Unbinder {
  public TermOfUseDialog target;

  public View closeButtonView;

  @UiThread
  public TermOfUseDialog_ViewBinding(TermOfUseDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with the given description in its message, if the layout has no
    // close_button.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}

/*
 * Binds the payment-terminal dialog's list view and its optional close button, and can later
 * release them. The list view is required, and a missing one throws during binding. A close button
 * is wired only if the layout has one. unbind may run only once: it clears the list reference and
 * the close listener.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ChoosePaymentTerminalDialogFragment_ViewBinding implements Unbinder {
  public ChoosePaymentTerminalDialogFragment target;

  public View closeButtonView;

  @UiThread
  public ChoosePaymentTerminalDialogFragment_ViewBinding(
      final ChoosePaymentTerminalDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no listview_payment_terminal or if that view is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_payment_terminal, "field 'listView'", ListView.class);
    // Plain findViewById returns null rather than throwing, which makes the close button optional.
    view = source.findViewById(R.id.close_button);
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the target available for clearing its field after this.target is
    // nulled.
    ChoosePaymentTerminalDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    // The null check matches the optional lookup, since closeButtonView stays null when the layout
    // has no close button.
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}

/*
 * Binds a PrintSettlementDialogFragment to its inflated layout and wires its three buttons, then
 * undoes all of it in unbind. The constructor assigns the title and message labels, then for each
 * button finds the view, casts it onto the fragment's field, keeps the raw view and attaches a
 * debouncing click listener. The ok, cancel and retry buttons call closeReport, close and
 * printReport in turn. unbind may run once per binding: it nulls the fragment's fields, detaches
 * the listeners and drops its own references, and a second call throws.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PrintSettlementDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null here marks the bindings as already cleared.
   */
  public PrintSettlementDialogFragment target;

  public View okButtonView;

  public View cancelButtonView;

  public View retryButtonView;

  @UiThread
  public PrintSettlementDialogFragment_ViewBinding(final PrintSettlementDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
    target.messageLabel = Utils.findRequiredViewAsType(source, R.id.message_label, "field 'messageLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'buttonClose' and method 'closeReport'");
    target.buttonClose = Utils.castView(view, R.id.ok_button, "field 'buttonClose'", Button.class);
    // Kept only so unbind can detach the listener from this exact view.
    okButtonView = view;
    // The anonymous listener captures the fragment, so the view keeps the fragment reachable until
    // unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'buttonCancel' and method 'close'");
    target.buttonCancel = Utils.castView(view, R.id.cancel_button, "field 'buttonCancel'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_button, "field 'buttonPrint' and method 'printReport'");
    target.buttonPrint = Utils.castView(view, R.id.retry_button, "field 'buttonPrint'", Button.class);
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.printReport();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrintSettlementDialogFragment target = this.target;
    // Read into a local and nulled first, so a repeated call fails fast instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.messageLabel = null;
    target.buttonClose = null;
    target.buttonCancel = null;
    target.buttonPrint = null;

    // Removing each listener drops the views' captured reference to the fragment before the view
    // fields themselves are cleared.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}

/*
 * Binds TerminalPaymentStatusDialog's title, message and print button fields to the inflated view.
 * Clicks on print_copy go to printCopy and clicks on ok_button go to closeButton. unbind undoes
 * all of it.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TerminalPaymentStatusDialog_ViewBinding implements Unbinder {
  public TerminalPaymentStatusDialog target;

  public View printCopyView;

  public View okButtonView;

  @UiThread
  public TerminalPaymentStatusDialog_ViewBinding(TerminalPaymentStatusDialog target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message_label, "field 'message'", TextView.class);
    // print_copy is both a field and a click target, so it is found once, cast for the field, and
    // kept so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.print_copy, "field 'printButton' and method 'printCopy'");
    target.printButton = Utils.castView(view, R.id.print_copy, "field 'printButton'", ImageButton.class);
    printCopyView = view;
    // The debouncing listener lets a rapid double tap reach printCopy only once, so the copy is
    // not sent to the printer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.printCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'closeButton'");
    okButtonView = view;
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
    // The target is copied to a local before the field is cleared, so its view fields can still be
    // nulled; a second unbind throws.
    TerminalPaymentStatusDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.printButton = null;

    printCopyView.setOnClickListener(null);
    printCopyView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

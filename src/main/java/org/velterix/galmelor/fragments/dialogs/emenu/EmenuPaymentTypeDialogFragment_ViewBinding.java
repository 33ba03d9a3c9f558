/*
 * Connects the views of EmenuPaymentTypeDialogFragment to its fields when ButterKnife.bind runs,
 * and wires the next and cancel buttons to the fragment's next() and close(). unbind reverses
 * this, clearing the fields and click listeners so the views stop holding the fragment.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuPaymentTypeDialogFragment_ViewBinding implements Unbinder {
  public EmenuPaymentTypeDialogFragment target;

  /**
   * Kept so unbind can detach the click listener; the fragment's own next field is nulled first.
   */
  public View nextView;

  public View cancelView;

  @UiThread
  public EmenuPaymentTypeDialogFragment_ViewBinding(final EmenuPaymentTypeDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has the wrong type; the quoted text names the field
    // in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    // The debouncing listener drops taps that arrive before the previous one is handled, so a
    // double tap does not call next() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'close'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuPaymentTypeDialogFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.title = null;
    target.next = null;
    target.cancel = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;

    // Removing the listeners lets the views stop referencing the fragment through the inner
    // classes.
    nextView.setOnClickListener(null);
    nextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

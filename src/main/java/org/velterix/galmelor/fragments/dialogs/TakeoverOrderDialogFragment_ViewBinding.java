/*
 * Binds the summary TextView and the OK and cancel buttons of the takeover layout to the dialog.
 * Every lookup is required and throws when its id is missing, so both layouts chosen in
 * onCreateView must contain all three ids. Taps go through DebouncingOnClickListener, so a rapid
 * second tap on OK is dropped rather than starting a second takeover.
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

public class TakeoverOrderDialogFragment_ViewBinding implements Unbinder {
  public TakeoverOrderDialogFragment target;

  public View okButtonView;

  public View cancelButtonView;

  @UiThread
  public TakeoverOrderDialogFragment_ViewBinding(final TakeoverOrderDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.takeoverSummarize = Utils.findRequiredViewAsType(source, R.id.takeover_order_summarize, "field 'takeoverSummarize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onConfirmClicked'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Keeps a local reference so the dialog's TextView field can be cleared after the binding
    // field is reset; a second call throws.
    TakeoverOrderDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.takeoverSummarize = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}

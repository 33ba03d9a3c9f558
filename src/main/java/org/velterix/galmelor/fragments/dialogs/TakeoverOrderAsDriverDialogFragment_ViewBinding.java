/*
 * Binds the summary TextView and the OK and cancel buttons of the driver takeover layout to the
 * dialog. Taps go through DebouncingOnClickListener, so a rapid second tap is dropped. unbind
 * clears the dialog's TextView field and removes both listeners, and it may run only once.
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

public class TakeoverOrderAsDriverDialogFragment_ViewBinding implements Unbinder {
  public TakeoverOrderAsDriverDialogFragment target;

  public View okButtonView;

  public View cancelButtonView;

  @UiThread
  public TakeoverOrderAsDriverDialogFragment_ViewBinding(
      final TakeoverOrderAsDriverDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or is not a TextView, which lets onCreateView use the field
    // right after ButterKnife.bind.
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
    // The target is copied to a local before the field is nulled, so its view field can still be
    // cleared below.
    TakeoverOrderAsDriverDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.takeoverSummarize = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}

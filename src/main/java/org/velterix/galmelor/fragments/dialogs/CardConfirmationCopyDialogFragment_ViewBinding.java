/*
 * Connects the confirmation dialog's ok and cancel buttons to the fragment's onConfirmClicked and
 * onCancelClicked handlers, then detaches them again. The constructor finds each button under the
 * source view and gives it a debouncing click listener that calls the matching handler. unbind
 * clears the target and both listeners, and it may succeed only once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CardConfirmationCopyDialogFragment_ViewBinding implements Unbinder {
  public CardConfirmationCopyDialogFragment target;

  public View okButtonView;

  public View cancelButtonView;

  @UiThread
  public CardConfirmationCopyDialogFragment_ViewBinding(CardConfirmationCopyDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the description string names
    // the handler in that error.
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onConfirmClicked'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails here, because target is already null from the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops later clicks from calling a fragment that has been unbound.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}

/*
 * Routes taps on the timeline dialog's OK view to onConfirmClicked through a debounced listener.
 * It keeps the view so that unbind can detach the listener, and unbind may run only once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class StavaTimelineDialogFragment_ViewBinding implements Unbinder {
  public StavaTimelineDialogFragment target;

  public View okButton;

  @UiThread
  public StavaTimelineDialogFragment_ViewBinding(final StavaTimelineDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onConfirmClicked'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StavaTimelineDialogFragment target = this.target;
    // The first unbind nulls target, so a second call throws here and does not touch the cleared
    // view reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    okButton.setOnClickListener(null);
    okButton = null;
  }
}

/*
 * Wires the ok_button and cancel_button views to confirm and cancel on ObderaNewDialogFragment. It
 * holds the views until unbind removes the listeners.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

/**
 * Binds the confirm and cancel clicks of ObderaNewDialogFragment to their views in the layout.
 */
public class ObderaNewDialogFragment_ViewBinding implements Unbinder {
  public ObderaNewDialogFragment target;

  public View okView;

  public View cancelView;

  @UiThread
  public ObderaNewDialogFragment_ViewBinding(final ObderaNewDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'confirm'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    // cancel_button must exist in whichever layout onCreateView inflated, or construction throws.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ObderaNewDialogFragment target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listeners drops the anonymous classes that hold the fragment, so the views stop
    // referencing it.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

/*
 * Finds the two buttons in the dialog view and routes their clicks to confirm and cancel on the
 * fragment. It keeps the views so that unbind can detach the listeners later.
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
 * Binds the confirm and cancel clicks of ObderaInfoDialogFragment to their views in the layout.
 */
public class ObderaInfoDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses null here to tell a second call apart from the first.
   */
  public ObderaInfoDialogFragment target;

  public View okView;

  public View cancelView;

  @UiThread
  public ObderaInfoDialogFragment_ViewBinding(final ObderaInfoDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the quoted text names the method in that error.
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'confirm'");
    okView = view;
    // The debouncing listener drops a click that arrives before the previous click's re-enable has
    // run, so a quick double tap calls confirm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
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
    ObderaInfoDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

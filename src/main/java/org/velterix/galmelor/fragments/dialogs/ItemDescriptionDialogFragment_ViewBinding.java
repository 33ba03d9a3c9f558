/*
 * Attaches a debounced click listener that calls closeButton to ItemDescriptionDialogFragment's
 * close button, but only if the inflated layout contains one. The binding stores the view only
 * when found, so unbind detaches a listener only if one was set.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import org.velterix.galmelor.R;

public class ItemDescriptionDialogFragment_ViewBinding implements Unbinder {
  public ItemDescriptionDialogFragment target;

  public View closeButtonView;

  @UiThread
  public ItemDescriptionDialogFragment_ViewBinding(final ItemDescriptionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.close_button);
    // A layout without close_button is allowed, and the dialog then has no close button to tap.
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.closeButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}

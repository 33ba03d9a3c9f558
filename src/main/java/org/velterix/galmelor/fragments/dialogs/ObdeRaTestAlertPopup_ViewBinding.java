/*
 * Holds the popup and its OK button so that the listener set in the constructor can be removed
 * later. unbind clears target first, which makes any second call throw, and then detaches and
 * drops the button's listener.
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
 * Wires the OK button of ObdeRaTestAlertPopup to onOkClicked and undoes that in unbind().
 */
public class ObdeRaTestAlertPopup_ViewBinding implements Unbinder {
  public ObdeRaTestAlertPopup target;

  public View okButtonView;

  @UiThread
  public ObdeRaTestAlertPopup_ViewBinding(final ObdeRaTestAlertPopup target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onOkClicked'");
    okButtonView = view;
    // The debounced listener calls the captured target parameter, so only removing it in unbind
    // stops calls into the popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}

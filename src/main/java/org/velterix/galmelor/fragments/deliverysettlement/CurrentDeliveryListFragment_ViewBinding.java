/*
 * Wires the start delivery button to onStartDeliveryClicked on top of the list bindings inherited
 * from the parent binding. The listener is detached on unbind.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CurrentDeliveryListFragment_ViewBinding extends AbstractDeliveryListFragment_ViewBinding {
  public CurrentDeliveryListFragment target;

  public View startDeliveryButton;

  @UiThread
  public CurrentDeliveryListFragment_ViewBinding(final CurrentDeliveryListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start_delivery, "method 'onStartDeliveryClicked'");
    startDeliveryButton = view;
    // The debouncing listener filters rapid repeated taps, so a double tap does not start a
    // delivery twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDeliveryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind fails here, before the parent's own check is reached.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener stops the button from calling into the fragment after unbind.
    this.startDeliveryButton.setOnClickListener(null);
    this.startDeliveryButton = null;

    super.unbind();
  }
}

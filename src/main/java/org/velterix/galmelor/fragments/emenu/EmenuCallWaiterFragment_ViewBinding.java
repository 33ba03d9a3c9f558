/*
 * Connects the call-waiter fragment's button, description, title, image and background views by id
 * and sends button taps to callWaiter(). unbind() sets those fields to null, removes the button's
 * listener through its own saved reference, and throws IllegalStateException if it is called
 * twice.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuCallWaiterFragment_ViewBinding implements Unbinder {
  public EmenuCallWaiterFragment target;

  /**
   * Keeps the button view so unbind() can remove its listener after target.button is cleared.
   */
  public View callWaiterView;

  @UiThread
  public EmenuCallWaiterFragment_ViewBinding(final EmenuCallWaiterFragment target, View source) {
    this.target = target;

    View view;
    // A single lookup fills the button field and also receives the click handler.
    view = Utils.findRequiredView(source, R.id.btn_call_waiter, "field 'button' and method 'callWaiter'");
    target.button = Utils.castView(view, R.id.btn_call_waiter, "field 'button'", Button.class);
    callWaiterView = view;
    // Debouncing stops one double tap from starting two callWaiter() checks at the same moment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.callWaiter();
      }
    });
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuCallWaiterFragment target = this.target;
    // A second unbind() throws because this.target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
    target.description = null;
    target.title = null;
    target.imageView = null;
    target.background = null;

    callWaiterView.setOnClickListener(null);
    callWaiterView = null;
  }
}

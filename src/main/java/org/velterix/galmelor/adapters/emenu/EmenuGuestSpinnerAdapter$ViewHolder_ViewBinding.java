/*
 * Connects the drop-down row ViewHolder of the guest spinner to the platform text1 TextView, found
 * by id in the row view. unbind clears the label and the target, and throws if called twice.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmenuGuestSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public EmenuGuestSpinnerAdapter.ViewHolder target;

  @UiThread
  public EmenuGuestSpinnerAdapter$ViewHolder_ViewBinding(EmenuGuestSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuGuestSpinnerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}

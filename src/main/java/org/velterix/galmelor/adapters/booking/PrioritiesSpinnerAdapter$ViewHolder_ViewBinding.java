/*
 * Binds the single name label of a priorities drop-down row into
 * PrioritiesSpinnerAdapter.ViewHolder. unbind nulls the label and throws if it is called a second
 * time.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PrioritiesSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PrioritiesSpinnerAdapter.ViewHolder target;

  @UiThread
  public PrioritiesSpinnerAdapter$ViewHolder_ViewBinding(PrioritiesSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrioritiesSpinnerAdapter.ViewHolder target = this.target;
    // The target doubles as the "still bound" flag; once it is null, further unbind calls fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}

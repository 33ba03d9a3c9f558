/*
 * Generated ButterKnife binding that, when constructed, looks up the ViewHolder's label as the
 * required text1 TextView and clears it again on unbind.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ClientFilterGroupSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ClientFilterGroupSpinnerAdapter.ViewHolder target;

  @UiThread
  public ClientFilterGroupSpinnerAdapter$ViewHolder_ViewBinding(
      ClientFilterGroupSpinnerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the source view has no text1 view or it is not a TextView.
    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientFilterGroupSpinnerAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}

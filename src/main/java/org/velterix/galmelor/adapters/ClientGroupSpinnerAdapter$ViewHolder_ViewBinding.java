/*
 * Generated ButterKnife binding that fills the ViewHolder's label with the required text1 TextView
 * from the given view and nulls it again on unbind.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ClientGroupSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ClientGroupSpinnerAdapter.ViewHolder target;

  @UiThread
  public ClientGroupSpinnerAdapter$ViewHolder_ViewBinding(ClientGroupSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Fails when text1 is missing or is not a TextView.
    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientGroupSpinnerAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}

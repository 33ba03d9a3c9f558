/*
 * Fills a tables-spinner row holder from a row view. The constructor takes the view with id text1
 * under the given root and stores it in the holder's label, failing with an exception that names
 * the field if no such TextView exists.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmenuTablesSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public EmenuTablesSpinnerAdapter.ViewHolder target;

  @UiThread
  public EmenuTablesSpinnerAdapter$ViewHolder_ViewBinding(EmenuTablesSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuTablesSpinnerAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed, because target is cleared first and a second call finds it null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}

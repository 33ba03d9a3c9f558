/*
 * Connects TableView's four text fields and alert icon to the views with matching ids inside a
 * given layout, and clears those fields again on unbind. unbind works once per binding: a second
 * call finds target null and throws IllegalStateException.
 */
package org.velterix.galmelor.adapters.tables;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TableView_ViewBinding implements Unbinder {
  public TableView target;

  @UiThread
  public TableView_ViewBinding(TableView target, View view) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type, and the
    // quoted field description appears in that error.
    target.textViewTableNumber = Utils.findRequiredViewAsType(view, R.id.table_number, "field 'textViewTableNumber'", TextView.class);
    target.textViewOrderCount = Utils.findRequiredViewAsType(view, R.id.order_count, "field 'textViewOrderCount'", TextView.class);
    target.textViewClients = Utils.findRequiredViewAsType(view, R.id.people_count, "field 'textViewClients'", TextView.class);
    target.textViewTableName = Utils.findRequiredViewAsType(view, R.id.table_name, "field 'textViewTableName'", TextView.class);
    target.alert = Utils.findRequiredViewAsType(view, R.id.alert, "field 'alert'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so this binding keeps no reference to the TableView
    // afterwards.
    this.target = null;

    target.textViewTableNumber = null;
    target.textViewOrderCount = null;
    target.textViewClients = null;
    target.textViewTableName = null;
    target.alert = null;
  }
}

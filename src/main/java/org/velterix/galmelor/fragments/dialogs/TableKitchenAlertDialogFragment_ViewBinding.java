/*
 * Binds the kitchen alert's table-name and description views into the fragment and routes
 * debounced taps on the cancel view to onCancelClicked. unbind nulls the two view fields, removes
 * the cancel listener and throws if it is called again.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TableKitchenAlertDialogFragment_ViewBinding implements Unbinder {
  public TableKitchenAlertDialogFragment target;

  public View cancelButton;

  @UiThread
  public TableKitchenAlertDialogFragment_ViewBinding(
      final TableKitchenAlertDialogFragment target, View source) {
    this.target = target;

    View view;
    target.tableName = Utils.findRequiredViewAsType(source, R.id.table_number, "field 'tableName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // Only the clicked view is held here, because unbind needs it to remove the listener.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TableKitchenAlertDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the views, so a repeat call fails at the check above.
    this.target = null;

    target.tableName = null;
    target.description = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}

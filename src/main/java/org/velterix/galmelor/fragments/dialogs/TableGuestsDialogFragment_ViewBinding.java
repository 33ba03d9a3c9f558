/*
 * Binds the guest dialog's grid and text field into the fragment. Taps on the close and save views
 * are routed through debounced listeners to onCancelClick and onOkClick. Only those two clicked
 * views are kept here, because the grid and field are stored on the fragment. unbind nulls the
 * fragment's fields, detaches both listeners and refuses a second call.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TableGuestsDialogFragment_ViewBinding implements Unbinder {
  public TableGuestsDialogFragment target;

  public View closeButton;

  public View saveButton;

  @UiThread
  public TableGuestsDialogFragment_ViewBinding(final TableGuestsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the grid or field id is missing from the layout or the view has the
    // wrong type.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView1, "field 'gridView'", GridView.class);
    target.guestNumberEditText = Utils.findRequiredViewAsType(source, R.id.edit_guest_number, "field 'guestNumberEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCancelClick'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'onOkClick'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TableGuestsDialogFragment target = this.target;
    // target serves as the bound or unbound flag, so it is nulled before anything else is
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.guestNumberEditText = null;

    // Removing the listeners stops the views from keeping the fragment reachable after unbind.
    closeButton.setOnClickListener(null);
    closeButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
  }
}

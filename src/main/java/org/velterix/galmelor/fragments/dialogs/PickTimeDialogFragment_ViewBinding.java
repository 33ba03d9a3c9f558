/*
 * Creates the view binding for PickTimeDialogFragment. It writes both pickers into the fragment's
 * fields and connects OK, Remove and Cancel to their handlers; unbind undoes both.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PickTimeDialogFragment_ViewBinding implements Unbinder {
  public PickTimeDialogFragment target;

  public View cancelView;

  public View okView;

  public View removeView;

  @UiThread
  public PickTimeDialogFragment_ViewBinding(final PickTimeDialogFragment target, View source) {
    this.target = target;

    View view;
    // The pickers go straight into the fragment's package-private fields. findRequiredViewAsType
    // throws if a view is missing or has a different type.
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", DatePicker.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field 'timePicker'", TimePicker.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onOkClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClicked();
      }
    });
    // remove_button is always looked up, so the layout must contain it even when the fragment
    // leaves it hidden.
    view = Utils.findRequiredView(source, R.id.remove_button, "method 'onRemoveClicked'");
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PickTimeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, onSaveInstanceState finds the pickers null and saves mDate instead.
    target.datePicker = null;
    target.timePicker = null;

    // Each listener is cleared before its view reference is dropped, so the views stop holding the
    // fragment.
    okView.setOnClickListener(null);
    okView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

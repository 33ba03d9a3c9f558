/*
 * Connects a RefundDialogFragment to its spinner, note field, title and warning, and wires the
 * save button to saveNote(). All five views are required, so a layout missing any of them fails at
 * bind time. unbind() nulls the fields, detaches the click listener and throws if the bindings
 * were already cleared.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RefundDialogFragment_ViewBinding implements Unbinder {
  public RefundDialogFragment target;

  public View saveButtonView;

  @UiThread
  public RefundDialogFragment_ViewBinding(final RefundDialogFragment target, View source) {
    this.target = target;

    View view;
    target.rejectReason = Utils.findRequiredViewAsType(source, R.id.reject_reason_spinner, "field 'rejectReason'", Spinner.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_note, "field 'editText'", EditText.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.warning = Utils.findRequiredViewAsType(source, R.id.warning, "field 'warning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_note_save, "method 'saveNote'");
    saveButtonView = view;
    // The debouncing listener drops a quick second tap, so one press cannot run saveNote twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveNote();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RefundDialogFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rejectReason = null;
    target.editText = null;
    target.title = null;
    target.warning = null;

    // Removing the listener keeps the button from calling into the fragment after unbinding.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}

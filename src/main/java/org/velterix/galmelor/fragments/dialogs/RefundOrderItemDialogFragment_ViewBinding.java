/*
 * Connects the refund dialog's spinner, note field and save button to an inflated view and sends
 * save button clicks to saveNote. unbind releases these references.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RefundOrderItemDialogFragment_ViewBinding implements Unbinder {

    public RefundOrderItemDialogFragment target;

    public View saveButtonView;

    @UiThread
    public RefundOrderItemDialogFragment_ViewBinding(final RefundOrderItemDialogFragment target, View source) {
        this.target = target;

        View view;
        target.rejectReason = Utils.findRequiredViewAsType(source, R.id.reject_reason_spinner, "field 'rejectReason'", Spinner.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.edit_note, "field 'editText'", EditText.class);
        // The save button is kept only so unbind can remove its click listener. A missing button
        // fails the lookup, which names saveNote in its message.
        view = Utils.findRequiredView(source, R.id.button_note_save, "method 'saveNote'");
        saveButtonView = view;
        // The debouncing listener collapses rapid repeated taps, so saveNote runs once per burst
        // instead of once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveNote();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RefundOrderItemDialogFragment target = this.target;
        // A second unbind throws, because the target is cleared first on the line below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.rejectReason = null;
        target.editText = null;

        saveButtonView.setOnClickListener(null);
        saveButtonView = null;

    }
}

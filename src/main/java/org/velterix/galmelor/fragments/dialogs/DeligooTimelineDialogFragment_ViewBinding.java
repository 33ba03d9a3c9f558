/*
 * Wires DeligooTimelineDialogFragment's OK button to onConfirmClicked with a debounced listener
 * when ButterKnife.bind runs; unbind detaches the listener and drops the button.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DeligooTimelineDialogFragment_ViewBinding implements Unbinder {
    public DeligooTimelineDialogFragment target;

    public View okButton;

    @UiThread
    public DeligooTimelineDialogFragment_ViewBinding(DeligooTimelineDialogFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ok_button, "method 'onConfirmClicked'");
        // Kept only so unbind can detach the listener.
        okButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Clears the target field directly rather than through a local copy; a second call throws
        // rather than failing on the null button.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        okButton.setOnClickListener(null);
        okButton = null;
    }
}

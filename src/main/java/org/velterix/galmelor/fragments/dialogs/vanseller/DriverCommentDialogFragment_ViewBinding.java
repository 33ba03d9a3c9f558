/*
 * Binds the note field and the save and cancel buttons of DriverCommentDialogFragment. The
 * constructor writes the EditText into editText and routes the two buttons through debouncing
 * listeners to onSaveClicked and onCancelClicked. unbind clears the field and both listeners, and
 * throws if it is called a second time.
 */
package org.velterix.galmelor.fragments.dialogs.vanseller;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DriverCommentDialogFragment_ViewBinding implements Unbinder {

    public DriverCommentDialogFragment target;

    public View viewSave;
    public View viewCancel;

    @UiThread
    public DriverCommentDialogFragment_ViewBinding(DriverCommentDialogFragment target, View source) {
        this.target = target;

        // Fails with an error naming the editText field if the view is missing or is not an
        // EditText.
        target.editText = Utils.findRequiredViewAsType(source, R.id.edit_note, "field 'editText'", EditText.class);
        View view;

        // The view variable is reused for both buttons, so each one is stored in its own field for
        // unbind.
        view = Utils.findRequiredView(source, R.id.save, "method 'onSaveClicked'");
        viewSave = view;
        // Debouncing keeps a quick double tap on save from running onSaveClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onSaveClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DriverCommentDialogFragment fragment = this.target;

        // target is cleared on the first call, so any later call ends here.
        if(fragment == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        fragment.editText = null;

        // Both buttons lose their listeners so neither keeps a reference to the fragment.
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}

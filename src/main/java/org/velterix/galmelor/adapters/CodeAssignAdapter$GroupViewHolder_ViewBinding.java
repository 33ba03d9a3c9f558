/*
 * Binds the group row's CheckedTextView into a CodeAssignAdapter.GroupViewHolder on construction
 * and clears it again on unbind.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CodeAssignAdapter$GroupViewHolder_ViewBinding implements Unbinder {
    public CodeAssignAdapter.GroupViewHolder target;

    @UiThread
    public CodeAssignAdapter$GroupViewHolder_ViewBinding(CodeAssignAdapter.GroupViewHolder target, View source) {
        this.target = target;

        // Fails if the layout has no name view or that view is not a CheckedTextView.
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", CheckedTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CodeAssignAdapter.GroupViewHolder target = this.target;
        // Unbinding twice throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
    }
}

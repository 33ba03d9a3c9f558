/*
 * Connects a CodeAssignAdapter.ChildViewHolder to a child row: the constructor looks up the
 * avatar, name and assign views by id and stores them in the holder, and unbind releases them
 * again.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CodeAssignAdapter$ChildViewHolder_ViewBinding implements Unbinder {
    public CodeAssignAdapter.ChildViewHolder target;

    @UiThread
    public CodeAssignAdapter$ChildViewHolder_ViewBinding(CodeAssignAdapter.ChildViewHolder target, View source) {
        this.target = target;

        // Each lookup is required, so binding fails if the row layout lacks the id or the view has
        // a different type.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.assign = Utils.findRequiredViewAsType(source, R.id.assign, "field 'assign'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CodeAssignAdapter.ChildViewHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.assign = null;
    }
}

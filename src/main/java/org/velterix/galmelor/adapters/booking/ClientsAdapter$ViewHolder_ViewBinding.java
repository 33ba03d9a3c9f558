/*
 * Connects a ClientsAdapter.ViewHolder to its row view: the constructor looks up the name label in
 * the source view and stores it on the holder, and unbind clears that reference again, which can
 * happen once per binding.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientsAdapter$ViewHolder_ViewBinding implements Unbinder {

    public ClientsAdapter.ViewHolder target;

    @UiThread
    public ClientsAdapter$ViewHolder_ViewBinding(ClientsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.nameLabel = Utils.findRequiredViewAsType(source
                , R.id.name_label, "field 'nameLabel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClientsAdapter.ViewHolder target = this.target;

        // A second unbind finds target already null and fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.nameLabel = null;
    }
}

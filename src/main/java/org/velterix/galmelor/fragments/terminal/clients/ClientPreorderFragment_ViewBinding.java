/*
 * Attaches a ClientPreorderFragment's client-detail views to its fields and later releases them.
 * The constructor first lets the parent binding attach the shared views, then looks up eight views
 * in source by id and stores each in the target. unbind reverses this: it nulls the eight fields
 * and then hands off to the parent, so both levels are released.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientPreorderFragment_ViewBinding extends AbstractClientFragment_ViewBinding {
    public ClientPreorderFragment target;

    @UiThread
    public ClientPreorderFragment_ViewBinding(ClientPreorderFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is absent from source or the view
        // is not of the given class. The layout must therefore contain all eight ids.
        target.textClientName = Utils.findRequiredViewAsType(source,R.id.client_name, "field 'textClientName'", TextView.class);
        target.textClientNip = Utils.findRequiredViewAsType(source,R.id.client_nip, "field 'textClientNip'", TextView.class);
        target.textClientPhone = Utils.findRequiredViewAsType(source,R.id.client_phone, "field 'textClientPhone'", TextView.class);
        target.textClientEmail = Utils.findRequiredViewAsType(source,R.id.client_email, "field 'textClientEmail'", TextView.class);
        target.textClientAddress = Utils.findRequiredViewAsType(source,R.id.client_adress, "field 'textClientAddress'", TextView.class);
        target.textClientNote = Utils.findRequiredViewAsType(source,R.id.clients_info_note, "field 'textClientNote'", TextView.class);
        target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        target.removeClientButton = Utils.findRequiredViewAsType(source,R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
    }

    @Override
    public void unbind() {
        ClientPreorderFragment target = this.target;
        // A second unbind finds target already null and throws, so a binding can be released only
        // once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textClientName = null;
        target.textClientNip = null;
        target.textClientPhone = null;
        target.textClientEmail = null;
        target.textClientAddress = null;
        target.textClientNote = null;
        target.clientContainer = null;
        target.removeClientButton = null;

        // The parent's unbind runs last, after this level's fields are cleared.
        super.unbind();
    }
}

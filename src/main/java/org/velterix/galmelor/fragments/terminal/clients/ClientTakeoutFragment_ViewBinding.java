/*
 * Attaches the takeout client fragment's eight client-detail views by id, after the parent binding
 * has attached its own, and releases them in unbind. The fields it writes are the @BindView fields
 * of ClientTakeoutFragment, so the ids and view classes here must match that fragment's layout.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientTakeoutFragment_ViewBinding extends AbstractClientFragment_ViewBinding {
    public ClientTakeoutFragment target;

    @UiThread
    public ClientTakeoutFragment_ViewBinding(ClientTakeoutFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws, naming the quoted field, if source lacks the id or holds a different
        // view class. Binding therefore fails at once instead of leaving a null field.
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
        ClientTakeoutFragment target = this.target;
        // Unbinding twice throws, because the first call already cleared target.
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

        // The parent's unbind runs after this level's fields have been released.
        super.unbind();
    }
}

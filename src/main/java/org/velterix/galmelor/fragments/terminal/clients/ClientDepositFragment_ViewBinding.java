/*
 * Binds the seven view fields of a ClientDepositFragment by id and clears them again on unbind. No
 * listeners are attached, so unbinding only drops references.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDepositFragment_ViewBinding implements Unbinder {
    public ClientDepositFragment depositFragment;

    /**
     * Each lookup throws if its id is missing from the view or has the wrong type, so the layout
     * must contain all seven ids.
     */
    @UiThread
    public ClientDepositFragment_ViewBinding(ClientDepositFragment fragment, View view) {
        this.depositFragment = fragment;

        fragment.textInvoiceName = Utils.findRequiredViewAsType(view, R.id.client_name_invoice, "field 'textInvoiceName'", TextView.class);
        fragment.textInvoiceNip = Utils.findRequiredViewAsType(view, R.id.client_nip_invoice, "field 'textInvoiceNip'", TextView.class);
        fragment.textInvoiceAddress = Utils.findRequiredViewAsType(view, R.id.client_adress_invoice, "field 'textInvoiceAddress'", TextView.class);
        fragment.removeClientButton = Utils.findRequiredViewAsType(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
        fragment.clientContainer = Utils.findRequiredViewAsType(view, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        fragment.layout = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout'", LinearLayout.class);
        fragment.list = Utils.findRequiredViewAsType(view, R.id.deposit_list, "field 'list'", TableLayout.class);
    }

    @Override
    @CallSuper public void unbind() {
        ClientDepositFragment fragment = depositFragment;

        if (fragment == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Nulled before the fragment fields, so afterwards the binding holds nothing and the
        // fragment keeps no views from the unbound layout.
        depositFragment = null;
        fragment.textInvoiceName = null;
        fragment.textInvoiceNip = null;
        fragment.textInvoiceAddress = null;
        fragment.removeClientButton = null;
        fragment.clientContainer = null;
        fragment.layout = null;
        fragment.list = null;
    }
}

/*
 * Assigns the annotated view fields of TMClientDepositDetailsFragment from the inflated layout and
 * sends clicks on the remove and change buttons to the fragment's handlers. The constructor finds
 * each view by id under source and keeps the two clickable views, so unbind can detach their
 * listeners. unbind clears the fragment's fields and listeners and may run only once.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMClientDepositDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null value marks the bindings as cleared, and a second unbind then
     * throws.
     */
    public TMClientDepositDetailsFragment fragment;
    public View removeClientButtonView;
    public View clientsChangeButtonView;

    @UiThread
    public TMClientDepositDetailsFragment_ViewBinding(final TMClientDepositDetailsFragment fragment, View source) {
        this.fragment = fragment;

        // Each lookup throws an IllegalStateException naming the quoted field if the layout lacks
        // the id, so the layout must contain every view listed here.
        fragment.textInvoiceName = Utils.findRequiredViewAsType(source, R.id.client_name_invoice, "field 'textInvoiceName'", TextView.class);
        fragment.textInvoiceNip = Utils.findRequiredViewAsType(source, R.id.client_nip_invoice, "field 'textInvoiceNip'", TextView.class);
        fragment.textInvoiceAddress = Utils.findRequiredViewAsType(source, R.id.client_adress_invoice, "field 'textInvoiceAddress'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.clients_remove_client, "field 'removeClientButton' and method 'onClientRemoveClick'");
        fragment.removeClientButton = Utils.castView(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
        removeClientButtonView = view;
        // The debouncing listener ignores a click that arrives while a previous one is still
        // pending, so a double tap removes the client once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClientRemoveClick();
            }
        });
        fragment.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        fragment.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        fragment.list = Utils.findRequiredViewAsType(source, R.id.deposit_list, "field 'list'", TableLayout.class);
        view = Utils.findRequiredView(source, R.id.clients_change_client, "field 'clientsChangeButton' and method 'onClientChangeClick'");
        fragment.clientsChangeButton = Utils.castView(view, R.id.clients_change_client, "field 'clientsChangeButton'", Button.class);
        clientsChangeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClientChangeClick();
            }
        });
    }

    /**
     * CallSuper means any subclass that overrides unbind must call this version, or these fields
     * and listeners would stay set.
     */
    @CallSuper
    @Override
    public void unbind() {
        TMClientDepositDetailsFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        fragment.textInvoiceName = null;
        fragment.textInvoiceNip = null;
        fragment.textInvoiceAddress = null;
        fragment.removeClientButton = null;
        fragment.clientContainer = null;
        fragment.layout = null;
        fragment.list = null;
        fragment.clientsChangeButton = null;

        // Removing the listeners drops the views' references to the fragment, which the anonymous
        // listener classes hold.
        removeClientButtonView.setOnClickListener(null);
        removeClientButtonView = null;
        clientsChangeButtonView.setOnClickListener(null);
        clientsChangeButtonView = null;
    }
}

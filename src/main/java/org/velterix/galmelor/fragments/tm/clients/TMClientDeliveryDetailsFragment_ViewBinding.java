/*
 * Connects the fields of TMClientDeliveryDetailsFragment to views in its inflated layout and sends
 * clicks on those views to the fragment's handler methods. It builds on the shared bindings set up
 * by TMClientAbstractDetailsFragment_ViewBinding. The constructor finds each view by id under
 * source and stores it in the fragment. For each clickable view it also keeps its own reference,
 * so unbind can detach that view's listener later. unbind reverses this: it clears the fragment's
 * view fields, removes each listener it attached, then lets the parent binding clear its part.
 * unbind may run only once.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMClientDeliveryDetailsFragment_ViewBinding extends TMClientAbstractDetailsFragment_ViewBinding {
    /**
     * Held so unbind can reach the fragment; the first unbind sets it to null, which is how a
     * second call is detected.
     */
    public TMClientDeliveryDetailsFragment fragment;
    /**
     * This View field and the ones below keep each clicked view apart from the fragment's typed
     * field, so its listener can still be removed after the fragment field is nulled;
     * removeDriverButtonView has no fragment field at all.
     */
    public View removeClientButtonView;
    public View requestedPaymentTypeButtonView;
    public View clientsChangeButtonView;
    public View openMapsButtonView;
    public View calcDeliveryButtonView;
    public View deligooStartView;
    public View deligooHooksView;
    public View deligooReturnView;
    public View stavaStartView;
    public View stavaHooksView;
    public View removeDriverButtonView;

    @UiThread
    public TMClientDeliveryDetailsFragment_ViewBinding(final TMClientDeliveryDetailsFragment fragment, View source) {
        // The parent binding fills the fields shared with other client detail fragments first;
        // Java requires this call before any other statement.
        super(fragment, source);
        this.fragment = fragment;
        // findRequiredViewAsType throws an IllegalStateException naming the quoted field if the id
        // is absent from the layout, and fails if the view is not a TextView, so a layout edit
        // that renames or retypes one of these views breaks here at bind time.
        fragment.textDeliveryName = Utils.findRequiredViewAsType(source, R.id.client_name_delivery, "field 'textDeliveryName'", TextView.class);
        fragment.textDeliveryPhone = Utils.findRequiredViewAsType(source, R.id.client_delivery_phone, "field 'textDeliveryPhone'", TextView.class);
        fragment.textDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.client_delivery_adress, "field 'textDeliveryAddress'", TextView.class);
        fragment.textDeliveryNote = Utils.findRequiredViewAsType(source, R.id.client_delivery_note, "field 'textDeliveryNote'", TextView.class);
        fragment.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        // The view is looked up as a plain View first so the same reference serves both the Button
        // field and the click listener; the description string appears only in error messages.
        View view = Utils.findRequiredView(source, R.id.clients_remove_client, "field 'removeClientButton' and method 'onClientRemoveClick'");
        fragment.removeClientButton = Utils.castView(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
        removeClientButtonView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier click is still
        // pending, so a quick double tap calls onClientRemoveClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClientRemoveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton' and method 'requestedPaymentTypeClick'");
        fragment.requestedPaymentTypeButton = Utils.castView(view, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton'", Button.class);
        requestedPaymentTypeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.requestedPaymentTypeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.clients_change_client, "field 'clientsChangeButton' and method 'onClientChangeClick'");
        fragment.clientsChangeButton = Utils.castView(view, R.id.clients_change_client, "field 'clientsChangeButton'", Button.class);
        clientsChangeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClientChangeClick();
            }
        });
        // Bound as a field only: this binding attaches no click listener to it.
        fragment.setClientLocationButton = Utils.findRequiredViewAsType(source, R.id.set_location, "field 'setClientLocationButton'", Button.class);
        view = Utils.findRequiredView(source, R.id.open_maps, "field 'openMapsButton' and method 'openMaps'");
        fragment.openMapsButton = Utils.castView(view, R.id.open_maps, "field 'openMapsButton'", Button.class);
        openMapsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.openMaps();
            }
        });
        view = Utils.findRequiredView(source, R.id.calc_delivery, "field 'calcDeliveryButton' and method 'calcDeliveryCost'");
        fragment.calcDeliveryButton = Utils.castView(view, R.id.calc_delivery, "field 'calcDeliveryButton'", Button.class);
        calcDeliveryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.calcDeliveryCost();
            }
        });
        // The containers and the start, hooks and return views below are bound as plain View, so
        // no cast is applied and their layout types can change without touching the fragment
        // fields.
        fragment.deligooContainer = Utils.findRequiredView(source, R.id.deligoo_container, "field 'deligooContainer'");
        view = Utils.findRequiredView(source, R.id.deligoo_start, "field 'deligooStart' and method 'startDeligoo'");
        fragment.deligooStart = view;
        deligooStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.startDeligoo();
            }
        });
        view = Utils.findRequiredView(source, R.id.deligoo_hooks, "field 'deligooHooks' and method 'getHooksDeligoo'");
        fragment.deligooHooks = view;
        deligooHooksView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.getHooksDeligoo();
            }
        });
        view = Utils.findRequiredView(source, R.id.deligoo_return, "field 'deligooReturn' and method 'returnDeligoo'");
        fragment.deligooReturn = view;
        deligooReturnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.returnDeligoo();
            }
        });
        fragment.stavaContainer = Utils.findRequiredView(source, R.id.stava_container, "field 'stavaContainer'");
        view = Utils.findRequiredView(source, R.id.stava_start, "field 'stavaStart' and method 'startStava'");
        fragment.stavaStart = view;
        stavaStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.startStava();
            }
        });
        view = Utils.findRequiredView(source, R.id.stava_hooks, "field 'stavaHooks' and method 'getStavaHooks'");
        fragment.stavaHooks = view;
        stavaHooksView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.getStavaHooks();
            }
        });
        // This view is not stored in any fragment field; only the click route to
        // onRemoveDriverClicked is set up, so this binding reaches it only through
        // removeDriverButtonView.
        view = Utils.findRequiredView(source, R.id.remove_driver_button, "method 'onRemoveDriverClicked'");
        removeDriverButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onRemoveDriverClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TMClientDeliveryDetailsFragment fragment = this.fragment;
        // A null fragment means unbind already ran, so a second call throws instead of running
        // into null listener views.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        // Clearing these fields keeps the fragment from holding the old view tree after its view
        // is gone.
        fragment.textDeliveryName = null;
        fragment.textDeliveryPhone = null;
        fragment.textDeliveryAddress = null;
        fragment.textDeliveryNote = null;
        fragment.clientContainer = null;
        fragment.removeClientButton = null;
        fragment.requestedPaymentTypeButton = null;
        fragment.clientsChangeButton = null;
        fragment.setClientLocationButton = null;
        fragment.openMapsButton = null;
        fragment.calcDeliveryButton = null;
        fragment.deligooContainer = null;
        fragment.deligooStart = null;
        fragment.deligooHooks = null;
        fragment.deligooReturn = null;
        fragment.stavaContainer = null;
        fragment.stavaStart = null;
        fragment.stavaHooks = null;

        // Removing each listener breaks the reference from the view back to the fragment, which
        // the anonymous listener classes hold.
        removeClientButtonView.setOnClickListener(null);
        removeClientButtonView = null;
        requestedPaymentTypeButtonView.setOnClickListener(null);
        requestedPaymentTypeButtonView = null;
        clientsChangeButtonView.setOnClickListener(null);
        clientsChangeButtonView = null;
        openMapsButtonView.setOnClickListener(null);
        openMapsButtonView = null;
        calcDeliveryButtonView.setOnClickListener(null);
        calcDeliveryButtonView = null;
        deligooStartView.setOnClickListener(null);
        deligooStartView = null;
        deligooHooksView.setOnClickListener(null);
        deligooHooksView = null;
        deligooReturnView.setOnClickListener(null);
        deligooReturnView = null;
        stavaStartView.setOnClickListener(null);
        stavaStartView = null;
        stavaHooksView.setOnClickListener(null);
        stavaHooksView = null;
        removeDriverButtonView.setOnClickListener(null);
        removeDriverButtonView = null;

        // The parent clears its shared fields last, after this class has finished with its own
        // fragment reference.
        super.unbind();
    }
}

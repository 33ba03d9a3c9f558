/*
 * Wires a ClientDeliveryFragment to its inflated layout through ButterKnife helpers. The
 * constructor first lets the parent AbstractClientFragment_ViewBinding bind its own views. It then
 * looks up each delivery view by id, stores it on the fragment, and for clickable views attaches a
 * debouncing listener that forwards to a fragment method. The binding keeps its own reference to
 * every view that got a listener, so unbind can detach them later. Unbind may run only once: it
 * clears the fragment's view fields, removes the listeners and then hands over to the parent.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDeliveryFragment_ViewBinding extends AbstractClientFragment_ViewBinding {
    /**
     * The fragment being bound; unbind sets it to null and uses that null as its already-cleared
     * marker.
     */
    public ClientDeliveryFragment boundFragment;
    /**
     * Views that own a click listener, kept here only so unbind can remove those listeners; the
     * add and remove driver buttons are held only here and not on the fragment.
     */
    public View requestedPaymentTypeView;
    public View openMapsView;
    public View deligooStartView;
    public View deligooHooksView;
    public View deligooReturnView;
    public View stavaStartView;
    public View stavaHooksView;
    public View stavaReturnView;
    public View addDriverView;
    public View removeDriverView;

    /**
     * Must run on the UI thread with a view containing every id below; a missing id makes the
     * Utils lookup throw, and the quoted description names the field or method in the message.
     */
    @UiThread
    public ClientDeliveryFragment_ViewBinding(ClientDeliveryFragment boundFragment, View view) {
        // The parent binds its views before any delivery-specific view is looked up.
        super(boundFragment, view);
        this.boundFragment = boundFragment;

        boundFragment.textDeliveryName = Utils.findRequiredViewAsType(view, R.id.client_name_delivery, "field 'textDeliveryName'", TextView.class);
        boundFragment.textDeliveryPhone = Utils.findRequiredViewAsType(view, R.id.client_delivery_phone, "field 'textDeliveryPhone'", TextView.class);
        boundFragment.textDeliveryAddress = Utils.findRequiredViewAsType(view, R.id.client_delivery_adress, "field 'textDeliveryAddress'", TextView.class);
        boundFragment.textDeliveryNote = Utils.findRequiredViewAsType(view, R.id.client_delivery_note, "field 'textDeliveryNote'", TextView.class);
        boundFragment.clientContainer = Utils.findRequiredViewAsType(view, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        boundFragment.textAdressText = Utils.findRequiredViewAsType(view, R.id.textView_address_text, "field 'textAdressText'", TextView.class);
        boundFragment.removeClientButton = Utils.findRequiredViewAsType(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);

        View payTypeButton;
        // Looked up as a plain View because the object serves two roles: it is cast to Button for
        // the fragment field and kept uncast for the listener that unbind must remove; castView
        // throws if the view is not a Button.
        payTypeButton = Utils.findRequiredView(view, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton' and method 'requestedPaymentTypeClick'");
        boundFragment.requestedPaymentTypeButton = Utils.castView(payTypeButton, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton'", Button.class);
        requestedPaymentTypeView = payTypeButton;
        // DebouncingOnClickListener ignores repeat clicks in quick succession, so a fast double
        // tap reaches requestedPaymentTypeClick once.
        payTypeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.requestedPaymentTypeClick();
            }
        });

        boundFragment.setClientLocationButton = Utils.findRequiredViewAsType(view, R.id.set_location, "field 'setClientLocationButton'", Button.class);

        View openMapsButton;
        openMapsButton = Utils.findRequiredView(view, R.id.open_maps, "field 'openMapsButton' and method 'openMaps'");
        boundFragment.openMapsButton = Utils.castView(openMapsButton, R.id.open_maps, "field 'openMapsButton'", Button.class);
        openMapsView = openMapsButton;
        openMapsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.openMaps();
            }
        });

        boundFragment.calcDeliveryButton = Utils.findRequiredViewAsType(view, R.id.calc_delivery, "field 'calcDeliveryButton'", Button.class);
        // The deligoo and stava containers are stored as untyped Views, so no cast can fail for
        // them.
        boundFragment.deligooContainer = Utils.findRequiredView(view, R.id.deligoo_container, "field 'deligooContainer'");

        View deliooStart;
        // The deligoo and stava start, hooks and return views are all bound alike: each is kept as
        // a plain View on both the fragment and this binding, and its clicks go to its own
        // fragment method.
        deliooStart = Utils.findRequiredView(view, R.id.deligoo_start, "field 'deligooStart' and method 'startDeligoo'");
        boundFragment.deligooStart = deliooStart;
        deligooStartView = deliooStart;
        deliooStart.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.startDeligoo();
            }
        });

        View deliooHooks;
        deliooHooks = Utils.findRequiredView(view, R.id.deligoo_hooks, "field 'deligooHooks' and method 'getHooksDeligoo'");
        boundFragment.deligooHooks = deliooHooks;
        deligooHooksView = deliooHooks;
        deliooHooks.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.getHooksDeligoo();
            }
        });

        View deliooReturn;
        deliooReturn = Utils.findRequiredView(view, R.id.deligoo_return, "field 'deligooReturn' and method 'returnDeligoo'");
        boundFragment.deligooReturn = deliooReturn;
        deligooReturnView = deliooReturn;
        deliooReturn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.returnDeligoo();
            }
        });

        boundFragment.stavaContainer = Utils.findRequiredView(view, R.id.stava_container, "field 'stavaContainer'");

        View stavaStart;
        stavaStart = Utils.findRequiredView(view, R.id.stava_start, "field 'stavaStart' and method 'startStava'");
        boundFragment.stavaStart = stavaStart;
        stavaStartView = stavaStart;
        stavaStart.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.startStava();
            }
        });

        View stavaHooks;
        stavaHooks  = Utils.findRequiredView(view, R.id.stava_hooks, "field 'stavaHooks' and method 'getStavaHooks'");
        boundFragment.stavaHooks = stavaHooks;
        stavaHooksView = stavaHooks;
        stavaHooks.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.getStavaHooks();
            }
        });

        View stavaReturn;
        stavaReturn = Utils.findRequiredView(view, R.id.stava_return, "field 'stavaReturn' and method 'returnStava'");
        boundFragment.stavaReturn = stavaReturn;
        stavaReturnView = stavaReturn;
        stavaReturn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.returnStava();
            }
        });

        View addDriverButton;
        // The add and remove driver buttons are bound only to methods, so the fragment gets no
        // field for them and this binding is the only holder.
        addDriverButton = Utils.findRequiredView(view, R.id.add_driver_button, "method 'onAddDriverClicked'");
        addDriverView = addDriverButton;
        addDriverButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.onAddDriverClicked();
            }
        });

        View removeDriverButton;
        removeDriverButton = Utils.findRequiredView(view, R.id.remove_driver_button, "method 'onRemoveDriverClicked'");
        removeDriverView = removeDriverButton;
        removeDriverButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                boundFragment.onRemoveDriverClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Throws if unbind already ran, since boundFragment is the only record of a live binding.
        ClientDeliveryFragment target = boundFragment;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fragment fields, so a second call fails at the null check above.
        boundFragment = null;
        // Dropping these references leaves the fragment holding no views from this layout.
        target.textDeliveryName = null;
        target.textDeliveryPhone = null;
        target.textDeliveryAddress = null;
        target.textDeliveryNote = null;
        target.clientContainer = null;
        target.textAdressText = null;
        target.removeClientButton = null;
        target.requestedPaymentTypeButton = null;
        target.setClientLocationButton = null;
        target.openMapsButton = null;
        target.calcDeliveryButton = null;
        target.deligooContainer = null;
        target.deligooStart = null;
        target.deligooHooks = null;
        target.deligooReturn = null;
        target.stavaContainer = null;
        target.stavaStart = null;
        target.stavaHooks = null;
        target.stavaReturn = null;

        // Each listener is removed so the view stops referencing an anonymous listener that
        // captures the fragment; for the two driver views this is their only cleanup, since they
        // have no fragment field.
        requestedPaymentTypeView.setOnClickListener(null);
        requestedPaymentTypeView = null;

        openMapsView.setOnClickListener(null);
        openMapsView = null;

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

        stavaReturnView.setOnClickListener(null);
        stavaReturnView = null;

        addDriverView.setOnClickListener(null);
        addDriverView = null;

        removeDriverView.setOnClickListener(null);
        removeDriverView = null;

        // The parent clears its own views last, after every field this class set.
        super.unbind();
    }
}

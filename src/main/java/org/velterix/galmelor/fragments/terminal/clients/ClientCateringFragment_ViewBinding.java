/*
 * Links ClientCateringFragment's delivery fields and its add-driver and remove-driver handlers to
 * views in the inflated layout. The constructor assigns each required view to the fragment and
 * wraps both driver buttons' clicks in debouncing listeners that call the fragment's handlers.
 * unbind nulls those fields, detaches both listeners and then lets the superclass clear its own
 * bindings.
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

public class ClientCateringFragment_ViewBinding extends AbstractClientFragment_ViewBinding {
    /**
     * Non-null from construction until unbind, which uses null to reject a second call.
     */
    public ClientCateringFragment target;

    /**
     * The two driver button views are kept only so unbind can detach their listeners.
     */
    public View addDriverView;
    public View removeDriverView;

    @UiThread
    public ClientCateringFragment_ViewBinding(ClientCateringFragment target, View source) {
        // The superclass binds the shared fields before this class sets the catering-specific
        // ones.
        super(target, source);
        this.target = target;

        // Each lookup throws when the id is missing or the view has a different type, so a layout
        // mismatch shows up when the fragment binds.
        target.textDeliveryName = Utils.findRequiredViewAsType(source, R.id.client_name_delivery, "field 'textDeliveryName'", TextView.class);
        target.textDeliveryPhone = Utils.findRequiredViewAsType(source, R.id.client_delivery_phone, "field 'textDeliveryPhone'", TextView.class);
        target.textDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.client_delivery_adress, "field 'textDeliveryAddress'", TextView.class);
        target.textDeliveryNote = Utils.findRequiredViewAsType(source, R.id.client_delivery_note, "field 'textDeliveryNote'", TextView.class);
        target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        target.textAdressText = Utils.findRequiredViewAsType(source, R.id.textView_address_text, "field 'textAdressText'", TextView.class);
        target.removeClientButton = Utils.findRequiredViewAsType(source, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
        target.setClientLocationButton = Utils.findRequiredViewAsType(source, R.id.set_location, "field 'setClientLocationButton'", Button.class);
        View view;
        // These buttons are not stored on the fragment; only the click handler is linked.
        view = Utils.findRequiredView(source, R.id.add_driver_button, "method 'onAddDriverClicked'");
        addDriverView = view;
        // Debouncing drops clicks that follow too quickly, so a double tap runs onAddDriverClicked
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddDriverClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.remove_driver_button, "method 'onRemoveDriverClicked'");
        removeDriverView = view;
        // Same debouncing for removal, so the order's driver is not cleared twice from one double
        // tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemoveDriverClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ClientCateringFragment target = this.target;
        // Throws if unbind already ran, since target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textDeliveryName = null;
        target.textDeliveryPhone = null;
        target.textDeliveryAddress = null;
        target.textDeliveryNote = null;
        target.clientContainer = null;
        target.textAdressText = null;
        target.removeClientButton = null;
        target.setClientLocationButton = null;

        // Removes the listeners that reference the fragment, so the views no longer call into it
        // after unbind.
        addDriverView.setOnClickListener(null);
        addDriverView = null;
        removeDriverView.setOnClickListener(null);
        removeDriverView = null;

        // Runs last, after this class has released its own fields and listeners.
        super.unbind();
    }
}

/*
 * Links ClientCarFragment's annotated fields and its payment-type click handler to views in the
 * inflated layout. The constructor looks up each required view by id, assigns it to the fragment
 * and wraps the payment-type button's click in a debouncing listener. unbind reverses this by
 * nulling every field it set, detaching that listener and then letting the superclass clear its
 * own bindings.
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

public class ClientCarFragment_ViewBinding extends AbstractClientFragment_ViewBinding {
    /**
     * Non-null between construction and unbind; unbind uses a null value to detect a second call.
     */
    public ClientCarFragment target;

    /**
     * Kept so unbind can detach the click listener after the fragment's field has already been
     * nulled.
     */
    public View requestedPaymentTypeView;

    @UiThread
    public ClientCarFragment_ViewBinding(ClientCarFragment target, View source) {
        // The superclass binds the shared fields first, before this class sets the car-specific
        // ones.
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type, so a layout mismatch fails at bind time and not later.
        target.textName = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'textName'", TextView.class);
        target.textClientName = Utils.findRequiredViewAsType(source, R.id.client_name_delivery, "field 'textClientName'", TextView.class);
        target.textClientNip = Utils.findRequiredViewAsType(source, R.id.client_nip, "field 'textClientNip'", TextView.class);
        target.textClientPhone = Utils.findRequiredViewAsType(source, R.id.client_phone, "field 'textClientPhone'", TextView.class);
        target.textClientEmail = Utils.findRequiredViewAsType(source, R.id.client_email, "field 'textClientEmail'", TextView.class);
        target.textClientAddress = Utils.findRequiredViewAsType(source, R.id.client_adress, "field 'textClientAddress'", TextView.class);
        target.textClientNote = Utils.findRequiredViewAsType(source, R.id.clients_info_note, "field 'textClientNote'", TextView.class);
        target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
        target.removeClientButton = Utils.findRequiredViewAsType(source, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
        View view;
        // One lookup serves both the field and the click handler, which is why the message names
        // both.
        view = Utils.findRequiredView(source, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton' and method 'requestedPaymentTypeClick'");
        target.requestedPaymentTypeButton = Utils.castView(view, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton'", Button.class);
        requestedPaymentTypeView = view;
        // DebouncingOnClickListener drops extra clicks that follow a click too quickly, so one tap
        // opens at most one dialog or lock screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.requestedPaymentTypeClick();
            }
        });
        target.chooseStartTimeButton = Utils.findRequiredViewAsType(source, R.id.schedule_start_time, "field 'chooseStartTimeButton'", Button.class);
    }

    @Override
    public void unbind() {
        ClientCarFragment target = this.target;
        // A second unbind fails fast rather than clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textName = null;
        target.textClientName = null;
        target.textClientNip = null;
        target.textClientPhone = null;
        target.textClientEmail = null;
        target.textClientAddress = null;
        target.textClientNote = null;
        target.clientContainer = null;
        target.removeClientButton = null;
        target.requestedPaymentTypeButton = null;
        target.chooseStartTimeButton = null;

        // Detaching the listener drops the anonymous class's link to the fragment held by the
        // view.
        requestedPaymentTypeView.setOnClickListener(null);
        requestedPaymentTypeView = null;

        // Runs last, so the superclass clears its fields after this class has released its own.
        super.unbind();
    }
}

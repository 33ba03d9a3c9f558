/*
 * Connects a catering client details fragment to the views of its layout and routes four button
 * clicks to the fragment's handler methods, on top of the bindings made by the parent binding
 * class. The constructor calls the parent first, then looks up each view by id, stores it in the
 * fragment's fields and attaches click listeners. unbind undoes this in reverse: it clears the
 * fragment's fields, detaches the listeners and then lets the parent clear its own bindings.
 * unbind is allowed once per binding.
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

public class TMClientCateringDetailsFragment_ViewBinding extends TMClientAbstractDetailsFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  public TMClientCateringDetailsFragment target;

  /**
   * These four views are kept only so unbind can detach their listeners; removeDriverView has no
   * matching fragment field.
   */
  public View removeClientView;

  public View requestedPaymentTypeView;

  public View changeClientView;

  public View removeDriverView;

  @UiThread
  public TMClientCateringDetailsFragment_ViewBinding(final TMClientCateringDetailsFragment target,
      View source) {
    // The parent binds its own views to the same fragment before the fields below are filled.
    super(target, source);

    this.target = target;

    View view;
    // Throws if the id is absent from source or the view is not a TextView; the quoted text names
    // the field in that error.
    target.textDeliveryName = Utils.findRequiredViewAsType(source, R.id.client_name_delivery, "field 'textDeliveryName'", TextView.class);
    target.textDeliveryPhone = Utils.findRequiredViewAsType(source, R.id.client_delivery_phone, "field 'textDeliveryPhone'", TextView.class);
    target.textDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.client_delivery_adress, "field 'textDeliveryAddress'", TextView.class);
    target.textDeliveryNote = Utils.findRequiredViewAsType(source, R.id.client_delivery_note, "field 'textDeliveryNote'", TextView.class);
    target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
    // One lookup serves both the field cast and the listener, so both refer to the same view.
    view = Utils.findRequiredView(source, R.id.clients_remove_client, "field 'removeClientButton' and method 'onClientRemoveClick'");
    target.removeClientButton = Utils.castView(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
    removeClientView = view;
    // Each anonymous listener captures the final target, so it holds the fragment until unbind
    // detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClientRemoveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton' and method 'requestedPaymentTypeClick'");
    target.requestedPaymentTypeButton = Utils.castView(view, R.id.button_requested_payment_type, "field 'requestedPaymentTypeButton'", Button.class);
    requestedPaymentTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestedPaymentTypeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clients_change_client, "field 'clientsChangeButton' and method 'onClientChangeClick'");
    target.clientsChangeButton = Utils.castView(view, R.id.clients_change_client, "field 'clientsChangeButton'", Button.class);
    changeClientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClientChangeClick();
      }
    });
    target.setClientLocationButton = Utils.findRequiredViewAsType(source, R.id.set_location, "field 'setClientLocationButton'", Button.class);
    // Only a click handler is bound here; the fragment gets no field for this button.
    view = Utils.findRequiredView(source, R.id.remove_driver_button, "method 'onRemoveDriverClicked'");
    removeDriverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveDriverClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TMClientCateringDetailsFragment target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDeliveryName = null;
    target.textDeliveryPhone = null;
    target.textDeliveryAddress = null;
    target.textDeliveryNote = null;
    target.clientContainer = null;
    target.removeClientButton = null;
    target.requestedPaymentTypeButton = null;
    target.clientsChangeButton = null;
    target.setClientLocationButton = null;

    // Detaching listeners drops their captured references to the fragment.
    removeClientView.setOnClickListener(null);
    removeClientView = null;
    requestedPaymentTypeView.setOnClickListener(null);
    requestedPaymentTypeView = null;
    changeClientView.setOnClickListener(null);
    changeClientView = null;
    removeDriverView.setOnClickListener(null);
    removeDriverView = null;

    // Parent bindings are cleared last, mirroring the constructor's order.
    super.unbind();
  }
}

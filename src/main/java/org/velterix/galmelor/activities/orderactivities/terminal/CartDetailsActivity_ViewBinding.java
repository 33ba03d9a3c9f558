package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;
import org.velterix.galmelor.R;

public class CartDetailsActivity_ViewBinding implements Unbinder {
  public CartDetailsActivity activity;

  public View predictedTimeView;
  public View closeView;
  public View buttonCloseFullView;

  @UiThread
  public CartDetailsActivity_ViewBinding(CartDetailsActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public CartDetailsActivity_ViewBinding(final CartDetailsActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.targetTextView = Utils.findRequiredViewAsType(source, R.id.target, "field 'targetTextView'", TextView.class);
    activity.cashierTextView = Utils.findRequiredViewAsType(source, R.id.cashier, "field 'cashierTextView'", TextView.class);
    activity.statusTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusTextView'", TextView.class);
    activity.createdTimeTextView = Utils.findRequiredViewAsType(source, R.id.created_time, "field 'createdTimeTextView'", TextView.class);
    activity.clientNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'clientNameTextView'", TextView.class);
    activity.clientPhoneTextView = Utils.findRequiredViewAsType(source, R.id.client_phone, "field 'clientPhoneTextView'", TextView.class);
    activity.clientDeliveryPhoneTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_phone, "field 'clientDeliveryPhoneTextView'", TextView.class);
    activity.clientEmailTextView = Utils.findRequiredViewAsType(source, R.id.client_email, "field 'clientEmailTextView'", TextView.class);
    activity.clientDeliveryNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name_delivery, "field 'clientDeliveryNameTextView'", TextView.class);
    activity.clientDeliveryAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_adress, "field 'clientDeliveryAddressTextView'", TextView.class);
    activity.clientAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_adress, "field 'clientAddressTextView'", TextView.class);
    activity.clientNipTextView = Utils.findRequiredViewAsType(source, R.id.client_nip, "field 'clientNipTextView'", TextView.class);
    activity.clientInvoiceNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name_invoice, "field 'clientInvoiceNameTextView'", TextView.class);
    activity.clientInvoiceNipTextView = Utils.findRequiredViewAsType(source, R.id.client_nip_invoice, "field 'clientInvoiceNipTextView'", TextView.class);
    activity.clientInvoiceAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_adress_invoice, "field 'clientInvoiceAddressTextView'", TextView.class);
    activity.buttonsTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_buttons, "field 'buttonsTableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.predicted_time, "field 'predictedTimeButton' and method 'onPredictedAtButtonClick'");
    activity.predictedTimeButton = Utils.castView(view, R.id.predicted_time, "field 'predictedTimeButton'", TextView.class);
    predictedTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onPredictedAtButtonClick();
      }
    });
    activity.discountValueTextView = Utils.findRequiredViewAsType(source, R.id.discount_value, "field 'discountValueTextView'", TextView.class);
    activity.discountLabelTextView = Utils.findRequiredViewAsType(source, R.id.discount_label, "field 'discountLabelTextView'", TextView.class);
    activity.clientNoteTextView = Utils.findRequiredViewAsType(source, R.id.clients_info_note, "field 'clientNoteTextView'", TextView.class);
    activity.clientNoteLabelTextView = Utils.findRequiredViewAsType(source, R.id.clients_info_note_label, "field 'clientNoteLabelTextView'", TextView.class);
    activity.clientAddressLabelTextView = Utils.findRequiredViewAsType(source, R.id.client_adress_label, "field 'clientAddressLabelTextView'", TextView.class);
    activity.clientDeliveryNoteTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_note, "field 'clientDeliveryNoteTextView'", TextView.class);
    activity.clientDeliveryAddressLabelTextView = Utils.findRequiredViewAsType(source, R.id.textView_address_text, "field 'clientDeliveryAddressLabelTextView'", TextView.class);
    activity.guestNoTextView = Utils.findRequiredViewAsType(source, R.id.guest_no, "field 'guestNoTextView'", TextView.class);
    activity.upmenuInfo = Utils.findRequiredViewAsType(source, R.id.upmenu_info, "field 'upmenuInfo'", TextView.class);
    activity.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
    activity.targetImage = Utils.findRequiredViewAsType(source, R.id.target_image, "field 'targetImage'", ImageView.class);
    activity.userImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userImage'", CircularImageView.class);
    activity.labelTextView = Utils.findRequiredViewAsType(source, R.id.main_label, "field 'labelTextView'", TextView.class);
    activity.clientDeliveryAddressTitleTextView = Utils.findRequiredViewAsType(source, R.id.delivery_container_label, "field 'clientDeliveryAddressTitleTextView'", TextView.class);
    activity.orderNumberTextView = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'orderNumberTextView'", TextView.class);
    activity.sumTextView = Utils.findRequiredViewAsType(source, R.id.sum_value, "field 'sumTextView'", TextView.class);
    activity.clientDeliveryNoteLabelTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_label, "field 'clientDeliveryNoteLabelTextView'", TextView.class);
    activity.lastOrderPriceText = Utils.findRequiredViewAsType(source, R.id.text_last_order_price, "field 'lastOrderPriceText'", TextView.class);
    activity.lastOrderItemsText = Utils.findRequiredViewAsType(source, R.id.text_last_order_items, "field 'lastOrderItemsText'", TextView.class);
    activity.mostOrderedItemsTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_most_ordered_items, "field 'mostOrderedItemsTableLayout'", TableLayout.class);
    view = source.findViewById(R.id.close);
    if (view != null) {
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          activity.onCloseClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_close_full);
    if (view != null) {
      buttonCloseFullView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          activity.onCloseClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    CartDetailsActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.targetTextView = null;
    activity.cashierTextView = null;
    activity.statusTextView = null;
    activity.createdTimeTextView = null;
    activity.clientNameTextView = null;
    activity.clientPhoneTextView = null;
    activity.clientDeliveryPhoneTextView = null;
    activity.clientEmailTextView = null;
    activity.clientDeliveryNameTextView = null;
    activity.clientDeliveryAddressTextView = null;
    activity.clientAddressTextView = null;
    activity.clientNipTextView = null;
    activity.clientInvoiceNameTextView = null;
    activity.clientInvoiceNipTextView = null;
    activity.clientInvoiceAddressTextView = null;
    activity.buttonsTableLayout = null;
    activity.predictedTimeButton = null;
    activity.discountValueTextView = null;
    activity.discountLabelTextView = null;
    activity.clientNoteTextView = null;
    activity.clientNoteLabelTextView = null;
    activity.clientAddressLabelTextView = null;
    activity.clientDeliveryNoteTextView = null;
    activity.clientDeliveryAddressLabelTextView = null;
    activity.guestNoTextView = null;
    activity.upmenuInfo = null;
    activity.statusImage = null;
    activity.targetImage = null;
    activity.userImage = null;
    activity.labelTextView = null;
    activity.clientDeliveryAddressTitleTextView = null;
    activity.orderNumberTextView = null;
    activity.sumTextView = null;
    activity.clientDeliveryNoteLabelTextView = null;
    activity.lastOrderPriceText = null;
    activity.lastOrderItemsText = null;
    activity.mostOrderedItemsTableLayout = null;

    predictedTimeView.setOnClickListener(null);
    predictedTimeView = null;
    if (closeView != null) {
      closeView.setOnClickListener(null);
      closeView = null;
    }
    if (buttonCloseFullView != null) {
      buttonCloseFullView.setOnClickListener(null);
      buttonCloseFullView = null;
    }
  }
}


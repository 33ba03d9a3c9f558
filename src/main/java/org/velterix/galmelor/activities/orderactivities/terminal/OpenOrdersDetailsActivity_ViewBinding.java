/*
 * Connects the views of an open-order details screen to fields of an OpenOrdersDetailsActivity,
 * and sends clicks on the predicted-time button to that activity. The constructor looks up each
 * view by id under a root view. Where a field needs a specific type, it casts the view, then
 * stores it straight into the activity, so every field is usable once the constructor returns.
 * unbind reverses this and may be called only once. It nulls every field it set and detaches the
 * one click listener it installed, using the view it kept for that purpose.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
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

public class OpenOrdersDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which marks the binding as
   * cleared and makes any later unbind fail.
   */
  public OpenOrdersDetailsActivity activity;

  /**
   * The predicted-time view is kept apart from the activity's button field so that unbind can
   * still remove its click listener after the activity reference is dropped.
   */
  public View predictedTimeView;

  @UiThread
  public OpenOrdersDetailsActivity_ViewBinding(OpenOrdersDetailsActivity activity) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity window. The window's content must already be set, or the required lookups fail.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public OpenOrdersDetailsActivity_ViewBinding(final OpenOrdersDetailsActivity activity, View source) {
    this.activity = activity;

    View view;
    // Required lookup: if no view with this id exists under source, the library throws an
    // IllegalStateException. Its message includes this description, which names both the field and
    // the click method bound to the view.
    view = Utils.findRequiredView(source, R.id.predicted_time, "field 'predictedTimeButton' and method 'onPredictedAtButtonClick'");
    // The same view is cast to Button for the field, so a view of another type fails here during
    // binding rather than at first use.
    activity.predictedTimeButton = Utils.castView(view, R.id.predicted_time, "field 'predictedTimeButton'", Button.class);
    predictedTimeView = view;
    // The debouncing listener ignores clicks that arrive before the main thread has processed the
    // previous one, so a rapid double tap calls onPredictedAtButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls the activity captured from the constructor parameter, not this.activity, so this
        // listener would still reach the activity after unbind. That is why unbind detaches it.
        activity.onPredictedAtButtonClick();
      }
    });
    // Each remaining lookup is required and typed. A missing id or a view of the wrong class
    // throws during binding, and the message names the field.
    activity.createdTimeTextView = Utils.findRequiredViewAsType(source, R.id.created_time, "field 'createdTimeTextView'", TextView.class);
    activity.sumTextView = Utils.findRequiredViewAsType(source, R.id.sum_value, "field 'sumTextView'", TextView.class);
    activity.orderNumberTextView = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'orderNumberTextView'", TextView.class);
    activity.targetTextView = Utils.findRequiredViewAsType(source, R.id.target, "field 'targetTextView'", TextView.class);
    activity.statusTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusTextView'", TextView.class);
    activity.cashierTextView = Utils.findRequiredViewAsType(source, R.id.cashier, "field 'cashierTextView'", TextView.class);
    // The cashier avatar is typed as CircularImageView, so the layout must declare that class, or
    // a subclass, at this id.
    activity.userImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userImage'", CircularImageView.class);
    activity.targetImage = Utils.findRequiredViewAsType(source, R.id.target_image, "field 'targetImage'", ImageView.class);
    activity.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
    activity.buttonsTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_buttons, "field 'buttonsTableLayout'", TableLayout.class);
    activity.clientDeliveryAddressTitleTextView = Utils.findRequiredViewAsType(source, R.id.delivery_container_label, "field 'clientDeliveryAddressTitleTextView'", TextView.class);
    activity.clientDeliveryAddressLabelTextView = Utils.findRequiredViewAsType(source, R.id.textView_address_text, "field 'clientDeliveryAddressLabelTextView'", TextView.class);
    activity.clientDeliveryAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_adress, "field 'clientDeliveryAddressTextView'", TextView.class);
    activity.clientDeliveryPhoneTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_phone, "field 'clientDeliveryPhoneTextView'", TextView.class);
    activity.clientDeliveryNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name_delivery, "field 'clientDeliveryNameTextView'", TextView.class);
    activity.clientDeliveryNoteTextView = Utils.findRequiredViewAsType(source, R.id.client_delivery_note, "field 'clientDeliveryNoteTextView'", TextView.class);
    activity.clientDeliveryNoteTextViewLabel = Utils.findRequiredViewAsType(source, R.id.client_delivery_note_label, "field 'clientDeliveryNoteTextViewLabel'", TextView.class);
    activity.clientInvoiceNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name_invoice, "field 'clientInvoiceNameTextView'", TextView.class);
    activity.clientInvoiceNipTextView = Utils.findRequiredViewAsType(source, R.id.client_nip_invoice, "field 'clientInvoiceNipTextView'", TextView.class);
    activity.clientInvoiceAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_adress_invoice, "field 'clientInvoiceAddressTextView'", TextView.class);
    activity.clientNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'clientNameTextView'", TextView.class);
    activity.clientNipTextView = Utils.findRequiredViewAsType(source, R.id.client_nip, "field 'clientNipTextView'", TextView.class);
    activity.clientPhoneTextView = Utils.findRequiredViewAsType(source, R.id.client_phone, "field 'clientPhoneTextView'", TextView.class);
    activity.clientEmailTextView = Utils.findRequiredViewAsType(source, R.id.client_email, "field 'clientEmailTextView'", TextView.class);
    activity.clientAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_address, "field 'clientAddressTextView'", TextView.class);
    activity.clientLabelAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_address_label, "field 'clientLabelAddressTextView'", TextView.class);
    activity.clientLabelNipTextView = Utils.findRequiredViewAsType(source, R.id.client_nip_label, "field 'clientLabelNipTextView'", TextView.class);
    activity.clientLabelPhoneTextView = Utils.findRequiredViewAsType(source, R.id.client_phone_label, "field 'clientLabelPhoneTextView'", TextView.class);
    activity.clientGroupTextView = Utils.findRequiredViewAsType(source, R.id.client_group, "field 'clientGroupTextView'", TextView.class);
    activity.clientLabelGroupTextView = Utils.findRequiredViewAsType(source, R.id.client_group_label, "field 'clientLabelGroupTextView'", TextView.class);
    activity.clientNoteTextView = Utils.findRequiredViewAsType(source, R.id.clients_info_note, "field 'clientNoteTextView'", TextView.class);
    // Bound as a plain View with no cast, so any view type at this id is accepted. The same holds
    // for divider and deliveredLayout below.
    activity.predictedContainer = Utils.findRequiredView(source, R.id.layout_times, "field 'predictedContainer'");
    activity.barcodeTextView = Utils.findRequiredViewAsType(source, R.id.barcode, "field 'barcodeTextView'", TextView.class);
    activity.pagerTextView = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pagerTextView'", TextView.class);
    activity.divider = Utils.findRequiredView(source, R.id.view1, "field 'divider'");
    activity.discountLabelTextView = Utils.findRequiredViewAsType(source, R.id.discount_label, "field 'discountLabelTextView'", TextView.class);
    activity.discountValueTextView = Utils.findRequiredViewAsType(source, R.id.discount_value, "field 'discountValueTextView'", TextView.class);
    activity.guestNoTextView = Utils.findRequiredViewAsType(source, R.id.guest_no, "field 'guestNoTextView'", TextView.class);
    activity.deliveredTimeTextView = Utils.findRequiredViewAsType(source, R.id.delivered_time, "field 'deliveredTimeTextView'", TextView.class);
    activity.deliveredLayout = Utils.findRequiredView(source, R.id.layout_times3, "field 'deliveredLayout'");
  }

  @CallSuper
  @Override
  public void unbind() {
    OpenOrdersDetailsActivity activity = this.activity;
    // A second unbind fails here before touching any field.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding counts as released while the activity
    // object is still held locally for the nulling below.
    this.activity = null;

    // Nulls every field the constructor assigned, which drops the activity's references to the
    // view tree. Keep this list in step with the constructor when adding bindings.
    activity.predictedTimeButton = null;
    activity.createdTimeTextView = null;
    activity.sumTextView = null;
    activity.orderNumberTextView = null;
    activity.targetTextView = null;
    activity.statusTextView = null;
    activity.cashierTextView = null;
    activity.userImage = null;
    activity.targetImage = null;
    activity.statusImage = null;
    activity.buttonsTableLayout = null;
    activity.clientDeliveryAddressTitleTextView = null;
    activity.clientDeliveryAddressLabelTextView = null;
    activity.clientDeliveryAddressTextView = null;
    activity.clientDeliveryPhoneTextView = null;
    activity.clientDeliveryNameTextView = null;
    activity.clientDeliveryNoteTextView = null;
    activity.clientDeliveryNoteTextViewLabel = null;
    activity.clientInvoiceNameTextView = null;
    activity.clientInvoiceNipTextView = null;
    activity.clientInvoiceAddressTextView = null;
    activity.clientNameTextView = null;
    activity.clientNipTextView = null;
    activity.clientPhoneTextView = null;
    activity.clientEmailTextView = null;
    activity.clientAddressTextView = null;
    activity.clientLabelAddressTextView = null;
    activity.clientLabelNipTextView = null;
    activity.clientLabelPhoneTextView = null;
    activity.clientGroupTextView = null;
    activity.clientLabelGroupTextView = null;
    activity.clientNoteTextView = null;
    activity.predictedContainer = null;
    activity.barcodeTextView = null;
    activity.pagerTextView = null;
    activity.divider = null;
    activity.discountLabelTextView = null;
    activity.discountValueTextView = null;
    activity.guestNoTextView = null;
    activity.deliveredTimeTextView = null;
    activity.deliveredLayout = null;

    // Removing the listener breaks the link from the view back to the activity captured by the
    // anonymous listener. predictedTimeView comes from a required lookup, so it is always set once
    // construction has succeeded.
    predictedTimeView.setOnClickListener(null);
    predictedTimeView = null;
  }
}

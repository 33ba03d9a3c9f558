/*
 * Connects RejectedReservationDetailsFragment to its inflated layout. The constructor looks up
 * each required view by id and assigns it to the matching fragment field, and it throws if a view
 * is missing or has the wrong type. It also hooks the back button to onBackButtonClicked through a
 * debouncing listener. unbind reverses all of this and may run only once per binding.
 */
package org.velterix.galmelor.fragments.booking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class RejectedReservationDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to detect a second call.
   */
  public RejectedReservationDetailsFragment target;

  /**
   * Kept only so unbind can detach the click listener from the back button.
   */
  public View backButtonView;

  @UiThread
  public RejectedReservationDetailsFragment_ViewBinding(
      final RejectedReservationDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted text names the field in that error message.
    target.headerLabel = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'headerLabel'", TextView.class);
    target.clientnameLabel = Utils.findRequiredViewAsType(source, R.id.client_name_label, "field 'clientnameLabel'", TextView.class);
    target.clientNipLabel = Utils.findRequiredViewAsType(source, R.id.client_nip_label, "field 'clientNipLabel'", TextView.class);
    target.clientPhoneLabel = Utils.findRequiredViewAsType(source, R.id.client_phone_label, "field 'clientPhoneLabel'", TextView.class);
    target.clientEmailLabel = Utils.findRequiredViewAsType(source, R.id.client_email_label, "field 'clientEmailLabel'", TextView.class);
    target.clientAddressLabel = Utils.findRequiredViewAsType(source, R.id.client_address_label, "field 'clientAddressLabel'", TextView.class);
    // The comment label is looked up under name_label, matching the annotation on the fragment
    // field.
    target.commentsLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'commentsLabel'", TextView.class);
    target.startsAtLabel = Utils.findRequiredViewAsType(source, R.id.starts_at_label, "field 'startsAtLabel'", TextView.class);
    target.endsAtLabel = Utils.findRequiredViewAsType(source, R.id.ends_at_label, "field 'endsAtLabel'", TextView.class);
    target.tableLabel = Utils.findRequiredViewAsType(source, R.id.table_label, "field 'tableLabel'", TextView.class);
    target.peopleCountLabel = Utils.findRequiredViewAsType(source, R.id.people_count_label, "field 'peopleCountLabel'", TextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", TextView.class);
    target.priorityLabel = Utils.findRequiredViewAsType(source, R.id.priority_label, "field 'priorityLabel'", TextView.class);
    target.orderLabel = Utils.findRequiredViewAsType(source, R.id.order_label, "field 'orderLabel'", TextView.class);
    target.creatorLabel = Utils.findRequiredViewAsType(source, R.id.creator_label, "field 'creatorLabel'", TextView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", Button.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.edit_button, "field 'editButton'", Button.class);
    target.removeButton = Utils.findRequiredViewAsType(source, R.id.remove_button, "field 'removeButton'", Button.class);
    target.orderLayout = Utils.findRequiredViewAsType(source, R.id.order_layout, "field 'orderLayout'", LinearLayout.class);
    // Looked up without a type check, since the field is a plain View.
    target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
    // The back button is not stored in the fragment; it is found here only to receive the click
    // handler, and the error text names the method.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    // The debouncing listener drops a click that arrives right after an accepted one, so a double
    // tap calls onBackButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RejectedReservationDetailsFragment target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is cleared first, and the local copy is used to null the
    // fragment's fields.
    this.target = null;

    target.headerLabel = null;
    target.clientnameLabel = null;
    target.clientNipLabel = null;
    target.clientPhoneLabel = null;
    target.clientEmailLabel = null;
    target.clientAddressLabel = null;
    target.commentsLabel = null;
    target.startsAtLabel = null;
    target.endsAtLabel = null;
    target.tableLabel = null;
    target.peopleCountLabel = null;
    target.statusLabel = null;
    target.priorityLabel = null;
    target.orderLabel = null;
    target.creatorLabel = null;
    target.closeButton = null;
    target.editButton = null;
    target.removeButton = null;
    target.orderLayout = null;
    target.userIdView = null;
    target.userCashierImage = null;
    target.userCashierText = null;

    // Removing the listener drops the anonymous class's reference to the fragment along with the
    // view reference.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

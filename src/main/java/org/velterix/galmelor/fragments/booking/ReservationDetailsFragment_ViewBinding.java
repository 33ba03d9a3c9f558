/*
 * Connects ReservationDetailsFragment to its inflated layout. The constructor looks up each
 * required view by id, casts it, stores it in the fragment's fields, and attaches click listeners
 * that call the fragment's handler methods. It keeps the four clickable views so that unbind can
 * detach their listeners, and unbind also clears every field it set. After that, target is null
 * and a second unbind throws. The constructor needs the already inflated root view, which is why
 * the fragment binds inside onCreateView after inflating.
 */
package org.velterix.galmelor.fragments.booking;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class ReservationDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses it as the "already cleared" flag.
   */
  public ReservationDetailsFragment target;

  /**
   * These views are kept only so unbind can remove their listeners. The back button has no field
   * on the fragment.
   */
  public View closeButtonView;
  public View editButtonView;
  public View removeButtonView;
  public View backButtonView;

  @UiThread
  public ReservationDetailsFragment_ViewBinding(final ReservationDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type. The description string names the field in that error.
    target.headerLabel = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'headerLabel'", TextView.class);
    target.clientnameLabel = Utils.findRequiredViewAsType(source, R.id.client_name_label, "field 'clientnameLabel'", TextView.class);
    target.clientNipLabel = Utils.findRequiredViewAsType(source, R.id.client_nip_label, "field 'clientNipLabel'", TextView.class);
    target.clientPhoneLabel = Utils.findRequiredViewAsType(source, R.id.client_phone_label, "field 'clientPhoneLabel'", TextView.class);
    target.clientEmailLabel = Utils.findRequiredViewAsType(source, R.id.client_email_label, "field 'clientEmailLabel'", TextView.class);
    target.clientAddressLabel = Utils.findRequiredViewAsType(source, R.id.client_address_label, "field 'clientAddressLabel'", TextView.class);
    // commentsLabel is bound to the name_label id, matching the annotation on the fragment field.
    target.commentsLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'commentsLabel'", TextView.class);
    target.startsAtLabel = Utils.findRequiredViewAsType(source, R.id.starts_at_label, "field 'startsAtLabel'", TextView.class);
    target.endsAtLabel = Utils.findRequiredViewAsType(source, R.id.ends_at_label, "field 'endsAtLabel'", TextView.class);
    target.tableLabel = Utils.findRequiredViewAsType(source, R.id.table_label, "field 'tableLabel'", TextView.class);
    target.peopleCountLabel = Utils.findRequiredViewAsType(source, R.id.people_count_label, "field 'peopleCountLabel'", TextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", TextView.class);
    target.priorityLabel = Utils.findRequiredViewAsType(source, R.id.priority_label, "field 'priorityLabel'", TextView.class);
    target.orderLabel = Utils.findRequiredViewAsType(source, R.id.order_label, "field 'orderLabel'", TextView.class);
    target.creatorLabel = Utils.findRequiredViewAsType(source, R.id.creator_label, "field 'creatorLabel'", TextView.class);
    // One lookup serves both the button field (via castView) and the click listener.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", Button.class);
    closeButtonView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled. That way a quick double tap runs onCloseButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_button, "field 'editButton' and method 'onEditButtonClicked'");
    target.editButton = Utils.castView(view, R.id.edit_button, "field 'editButton'", Button.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_button, "field 'removeButton' and method 'onRemoveButtonClicked'");
    target.removeButton = Utils.castView(view, R.id.remove_button, "field 'removeButton'", Button.class);
    removeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveButtonClicked();
      }
    });
    target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
    // The back button has only a method binding, so the view is found but not stored on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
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
    ReservationDetailsFragment target = this.target;
    // Unbinding twice is an error and throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind call hits the check above.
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
    target.userIdView = null;
    target.userCashierImage = null;
    target.userCashierText = null;

    // The listeners are removed so views that outlive the binding can no longer call into the
    // fragment.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
    removeButtonView.setOnClickListener(null);
    removeButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

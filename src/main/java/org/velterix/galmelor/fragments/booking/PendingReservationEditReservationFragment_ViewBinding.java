/*
 * Wires a PendingReservationEditReservationFragment to its inflated layout. The constructor looks
 * up each required view under the given root and stores it in the matching fragment field. It also
 * attaches click handlers to the back, remove and accept buttons that call back into the fragment.
 * The three button views are kept in fields so unbind can later detach their listeners. unbind
 * clears every fragment field and listener and may run once per instance; a second call throws.
 */
package org.velterix.galmelor.fragments.booking;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.PeopleCountNavigationView;

public class PendingReservationEditReservationFragment_ViewBinding implements Unbinder {

  /**
   * Held until unbind; a null value here means the bindings were already cleared.
   */
  public PendingReservationEditReservationFragment fragment;
  /**
   * Kept only so unbind can remove the click listener set on this button.
   */
  public View backButtonView;
  public View removeButtonView;
  public View acceptButtonView;

  @UiThread
  public PendingReservationEditReservationFragment_ViewBinding(PendingReservationEditReservationFragment fragment, View source) {
    this.fragment = fragment;
    // Each lookup throws if the id is absent from the layout or the view is not of the requested
    // type, so a layout mismatch fails at bind time rather than leaving a null field; the quoted
    // text names the field in that error.
    fragment.clientInput = Utils.findRequiredViewAsType(source, R.id.client_input, "field 'clientInput'", AutoCompleteTextView.class);
    fragment.prioritySpinner = Utils.findRequiredViewAsType(source, R.id.priority_spinner, "field 'prioritySpinner'", Spinner.class);
    fragment.roomSpinner = Utils.findRequiredViewAsType(source, R.id.room_spinner, "field 'roomSpinner'", Spinner.class);
    fragment.tableSpinner = Utils.findRequiredViewAsType(source, R.id.table_spinner, "field 'tableSpinner'", Spinner.class);
    fragment.peopleCountNavigation = Utils.findRequiredViewAsType(source, R.id.people_count_navigation, "field 'peopleCountNavigation'", PeopleCountNavigationView.class);
    fragment.startsAtButton = Utils.findRequiredViewAsType(source, R.id.starts_at_button, "field 'startsAtButton'", Button.class);
    fragment.endsAtButton = Utils.findRequiredViewAsType(source, R.id.ends_at_button, "field 'endsAtButton'", Button.class);
    fragment.commentsInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'commentsInput'", TextView.class);
    fragment.tablesProgressBar = Utils.findRequiredViewAsType(source, R.id.tables_progress_bar, "field 'tablesProgressBar'", ProgressBar.class);
    fragment.rejectNote = Utils.findRequiredViewAsType(source, R.id.reject_note, "field 'rejectNote'", EditText.class);
    fragment.clientLabel = Utils.findRequiredViewAsType(source, R.id.client_label, "field 'clientLabel'", TextView.class);
    fragment.headerLabel = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'headerLabel'", TextView.class);
    // Bound as a plain View, so no type check is made for this one.
    fragment.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    fragment.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    fragment.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
    fragment.informationAvaliable = Utils.findRequiredViewAsType(source, R.id.information_avaliable, "field 'informationAvaliable'", TextView.class);
    // One local is reused for the three buttons, and each is copied into its own field before the
    // variable is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    // The debouncing listener drops extra taps arriving in quick succession, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_button, "method 'onRemoveButtonClicked'");
    removeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onRemoveButtonClicked();
      }
    });
    // The accept button is wired to onCloseButtonClicked; the quoted text is the method name
    // reported if the view is missing.
    view = Utils.findRequiredView(source, R.id.accept_button, "method 'onCloseButtonClicked'");
    acceptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onCloseButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingReservationEditReservationFragment fragment = this.fragment;
    // Guards against a second unbind; the fragment is read into a local first so its fields can
    // still be cleared after this.fragment is nulled.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.clientInput = null;
    fragment.prioritySpinner = null;
    fragment.roomSpinner = null;
    fragment.tableSpinner = null;
    fragment.peopleCountNavigation = null;
    fragment.startsAtButton = null;
    fragment.endsAtButton = null;
    fragment.commentsInput = null;
    fragment.tablesProgressBar = null;
    fragment.rejectNote = null;
    fragment.clientLabel = null;
    fragment.headerLabel = null;
    fragment.userIdView = null;
    fragment.userCashierImage = null;
    fragment.userCashierText = null;
    fragment.informationAvaliable = null;
    // Listeners are removed before the references are dropped so the views stop calling into the
    // fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    removeButtonView.setOnClickListener(null);
    removeButtonView = null;
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
  }
}

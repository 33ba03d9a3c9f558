/*
 * Binds EditReservationFragment's inputs, spinners, buttons, progress bars and labels from an
 * inflated view, and wires the back button to onBackButtonClicked. The constructor must run on the
 * UI thread after inflation, and unbind clears every field and the click listener so the
 * fragment's views can be released. Each field assignment targets a field with exactly that name
 * on the fragment.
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

public class EditReservationFragment_ViewBinding implements Unbinder {
  public EditReservationFragment target;

  /**
   * Kept so unbind can detach the click listener; it is the only view this binding holds itself.
   */
  public View backButtonView;

  @UiThread
  public EditReservationFragment_ViewBinding(final EditReservationFragment target, View source) {
    this.target = target;

    // Reused only for the view that gets a click listener; the other lookups write straight into
    // fragment fields.
    View view;
    target.clientInput = Utils.findRequiredViewAsType(source, R.id.client_input, "field 'clientInput'", AutoCompleteTextView.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.status_spinner, "field 'statusSpinner'", Spinner.class);
    target.prioritySpinner = Utils.findRequiredViewAsType(source, R.id.priority_spinner, "field 'prioritySpinner'", Spinner.class);
    target.roomSpinner = Utils.findRequiredViewAsType(source, R.id.room_spinner, "field 'roomSpinner'", Spinner.class);
    target.tableSpinner = Utils.findRequiredViewAsType(source, R.id.table_spinner, "field 'tableSpinner'", Spinner.class);
    target.orderSpinner = Utils.findRequiredViewAsType(source, R.id.order_spinner, "field 'orderSpinner'", Spinner.class);
    target.peopleCountNavigation = Utils.findRequiredViewAsType(source, R.id.people_count_navigation, "field 'peopleCountNavigation'", PeopleCountNavigationView.class);
    // The Buton spelling must match the fragment's field names, because these assignments refer to
    // them directly.
    target.startsAtButon = Utils.findRequiredViewAsType(source, R.id.starts_at_button, "field 'startsAtButon'", Button.class);
    target.endsAtButon = Utils.findRequiredViewAsType(source, R.id.ends_at_button, "field 'endsAtButon'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'saveButton'", Button.class);
    // commentsInput is looked up under the name_input id, so the layout must contain that id as an
    // EditText.
    target.commentsInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'commentsInput'", EditText.class);
    target.clientsProgressBar = Utils.findRequiredViewAsType(source, R.id.clients_progress_bar, "field 'clientsProgressBar'", ProgressBar.class);
    target.tablesProgressBar = Utils.findRequiredViewAsType(source, R.id.tables_progress_bar, "field 'tablesProgressBar'", ProgressBar.class);
    target.ordersProgressBar = Utils.findRequiredViewAsType(source, R.id.orders_progress_bar, "field 'ordersProgressBar'", ProgressBar.class);
    target.removeClientButton = Utils.findRequiredViewAsType(source, R.id.remove_client_button, "field 'removeClientButton'", Button.class);
    target.clientLabel = Utils.findRequiredViewAsType(source, R.id.client_label, "field 'clientLabel'", TextView.class);
    target.headerLabel = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'headerLabel'", TextView.class);
    // Looked up untyped because only a View is needed for the cashier button update.
    target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
    target.informationAvaliable = Utils.findRequiredViewAsType(source, R.id.information_avaliable, "field 'informationAvaliable'", TextView.class);
    target.orderLayout = Utils.findRequiredView(source, R.id.order_layout, "field 'orderLayout'");
    // The quoted text names the method, so a failed lookup reports which click binding lacks its
    // view.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    // A debouncing listener ignores a second click that arrives before the first has been handled,
    // so fast repeated taps call onBackButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target once and nulling the field first makes a second unbind throw rather than
    // clear twice.
    EditReservationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clientInput = null;
    target.statusSpinner = null;
    target.prioritySpinner = null;
    target.roomSpinner = null;
    target.tableSpinner = null;
    target.orderSpinner = null;
    target.peopleCountNavigation = null;
    target.startsAtButon = null;
    target.endsAtButon = null;
    target.saveButton = null;
    target.commentsInput = null;
    target.clientsProgressBar = null;
    target.tablesProgressBar = null;
    target.ordersProgressBar = null;
    target.removeClientButton = null;
    target.clientLabel = null;
    target.headerLabel = null;
    target.userIdView = null;
    target.userCashierImage = null;
    target.userCashierText = null;
    target.informationAvaliable = null;
    target.orderLayout = null;

    // Detaches the anonymous listener, which holds the fragment, before dropping the view
    // reference.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

/*
 * Connects ClientCallDialogFragment's view fields and two click handlers to the views of its
 * layout. The constructor looks up each id in source, stores the typed view in the fragment's
 * field, and wires the edit-client and close buttons to the fragment's editClient and close
 * methods through debouncing listeners. unbind reverses this: it nulls every field, detaches both
 * listeners and drops the references. It may run only once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;

public class ClientCallDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the binding as cleared.
   */
  public ClientCallDialogFragment target;

  /**
   * The two button views are kept only so unbind can remove their click listeners.
   */
  public View editClientView;
  public View closeView;

  @UiThread
  public ClientCallDialogFragment_ViewBinding(final ClientCallDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted text names the field in that error.
    target.delivery = Utils.findRequiredViewAsType(source, R.id.delivery, "field 'delivery'", Button.class);
    target.preorderSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_preorder, "field 'preorderSpinner'", SpinnerWithSelectPrevious.class);
    target.clientSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_client, "field 'clientSpinner'", SpinnerWithSelectPrevious.class);
    target.takeout = Utils.findRequiredViewAsType(source, R.id.takeout, "field 'takeout'", Button.class);
    target.preorder = Utils.findRequiredViewAsType(source, R.id.preorder, "field 'preorder'", Button.class);
    target.clientName = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'clientName'", TextView.class);
    target.clientAddress = Utils.findRequiredViewAsType(source, R.id.client_address, "field 'clientAddress'", TextView.class);
    target.lastOrderItemsText = Utils.findRequiredViewAsType(source, R.id.text_last_order_items, "field 'lastOrderItemsText'", TextView.class);
    target.lastOrderPriceText = Utils.findRequiredViewAsType(source, R.id.text_last_order_price, "field 'lastOrderPriceText'", TextView.class);
    target.clientInfo = Utils.findRequiredViewAsType(source, R.id.client_info, "field 'clientInfo'", RelativeLayout.class);
    target.clientNewInfo = Utils.findRequiredViewAsType(source, R.id.client_new_info, "field 'clientNewInfo'", RelativeLayout.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'details'", LinearLayout.class);
    target.clientNewNumber = Utils.findRequiredViewAsType(source, R.id.client_new_number, "field 'clientNewNumber'", TextView.class);
    target.mostOrderedItemsTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_most_ordered_items, "field 'mostOrderedItemsTableLayout'", TableLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.dialog_call_title, "field 'title'", TextView.class);
    target.invoice = Utils.findRequiredViewAsType(source, R.id.checkbox_invoice, "field 'invoice'", CheckBox.class);
    target.lastOrderInfo = Utils.findRequiredViewAsType(source, R.id.tableRow28, "field 'lastOrderInfo'", RelativeLayout.class);
    // Looked up as a plain View because only a click listener is attached, never a field.
    view = Utils.findRequiredView(source, R.id.button_edit_client, "method 'editClient'");
    editClientView = view;
    // DebouncingOnClickListener drops a click that arrives while another debounced click is still
    // being handled, so a double tap runs editClient once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editClient();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the binding drop its own reference first and still clear the fragment's
    // fields. A second unbind sees null and throws.
    ClientCallDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delivery = null;
    target.preorderSpinner = null;
    target.clientSpinner = null;
    target.takeout = null;
    target.preorder = null;
    target.clientName = null;
    target.clientAddress = null;
    target.lastOrderItemsText = null;
    target.lastOrderPriceText = null;
    target.clientInfo = null;
    target.clientNewInfo = null;
    target.details = null;
    target.clientNewNumber = null;
    target.mostOrderedItemsTableLayout = null;
    target.title = null;
    target.invoice = null;
    target.lastOrderInfo = null;

    // Listeners are removed before the references are dropped, so the buttons can no longer call
    // into the fragment.
    editClientView.setOnClickListener(null);
    editClientView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}

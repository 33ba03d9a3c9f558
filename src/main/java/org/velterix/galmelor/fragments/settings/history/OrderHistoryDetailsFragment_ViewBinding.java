/*
 * Connects the widgets in the order-details layout to the matching fields of an
 * OrderHistoryDetailsFragment, and clears those fields again. The constructor runs once with the
 * fragment and its inflated root view, looking up every id in that view. unbind() releases the
 * references and may be called only once per instance. A field added to or removed from this set
 * must be added to or removed from both the constructor and unbind() to keep them in step.
 */
package org.velterix.galmelor.fragments.settings.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

/**
 * The only state is the fragment reference, which is non-null from construction until unbind()
 * runs.
 */
public class OrderHistoryDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Public and reset to null in unbind(), which doubles as the marker that the bindings are
   * already cleared.
   */
  public OrderHistoryDetailsFragment target;

  /**
   * Must run on the UI thread, because it reads and assigns views from the given hierarchy.
   */
  @UiThread
  public OrderHistoryDetailsFragment_ViewBinding(OrderHistoryDetailsFragment target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the field when the id is not found
    // under source, so a layout lacking any required id fails here, at bind time, rather than
    // later with a NullPointerException.
    target.buttonRefund = Utils.findRequiredView(source, R.id.order_dialog_refund_button, "field 'buttonRefund'");
    // The AsType variants also cast the found view to the given class, so a matching id on a
    // widget of another type fails here as well.
    target.layoutPrint = Utils.findRequiredViewAsType(source, R.id.print_confirm_block, "field 'layoutPrint'", RelativeLayout.class);
    target.layoutRefund = Utils.findRequiredView(source, R.id.refund_confirm_block, "field 'layoutRefund'");
    target.arrow = Utils.findRequiredView(source, R.id.confirm_arrow, "field 'arrow'");
    target.confirmLayout = Utils.findRequiredView(source, R.id.confirm_layout, "field 'confirmLayout'");
    target.noteLayout = Utils.findRequiredView(source, R.id.note_layout, "field 'noteLayout'");
    target.refundNote = Utils.findRequiredViewAsType(source, R.id.refund_note, "field 'refundNote'", EditText.class);
    target.textViewNote = Utils.findRequiredViewAsType(source, R.id.order_history_note, "field 'textViewNote'", TextView.class);
    target.textViewRefundNote = Utils.findRequiredViewAsType(source, R.id.order_history_refund_note, "field 'textViewRefundNote'", TextView.class);
    target.textViewOrderStatus = Utils.findRequiredViewAsType(source, R.id.order_dialog_status, "field 'textViewOrderStatus'", TextView.class);
    target.textViewOrderOpenTime = Utils.findRequiredViewAsType(source, R.id.order_dialog_open_time, "field 'textViewOrderOpenTime'", TextView.class);
    target.textViewOrderTime = Utils.findRequiredViewAsType(source, R.id.order_dialog_time, "field 'textViewOrderTime'", TextView.class);
    target.textViewMaxTime = Utils.findRequiredViewAsType(source, R.id.order_dialog_time_max, "field 'textViewMaxTime'", TextView.class);
    target.spinnerFiscal = Utils.findRequiredViewAsType(source, R.id.fiscal_type, "field 'spinnerFiscal'", Spinner.class);
    target.refundToCardCheckbox = Utils.findRequiredViewAsType(source, R.id.refund_to_card_checkbox, "field 'refundToCardCheckbox'", CheckBox.class);
    target.refundStockDepletion = Utils.findRequiredViewAsType(source, R.id.refund_stock_depletion, "field 'refundStockDepletion'", CheckBox.class);
    target.invoiceWarningLabel = Utils.findRequiredViewAsType(source, R.id.invoice_warning_label, "field 'invoiceWarningLabel'", TextView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.order_dialog_history_table_layout, "field 'tableLayout'", TableLayout.class);
    target.textViewFiscal = Utils.findRequiredViewAsType(source, R.id.order_dialog_fiscal_change_label, "field 'textViewFiscal'", TextView.class);
    target.layoutSecond = Utils.findRequiredViewAsType(source, R.id.layout_second_column, "field 'layoutSecond'", LinearLayout.class);
    target.layoutThird = Utils.findRequiredViewAsType(source, R.id.layout_third_column, "field 'layoutThird'", LinearLayout.class);
    target.spinnerRefundPayment = Utils.findRequiredViewAsType(source, R.id.refund_payment_type, "field 'spinnerRefundPayment'", Spinner.class);
    target.spinnerRefundNote = Utils.findRequiredViewAsType(source, R.id.refund_note_spinner, "field 'spinnerRefundNote'", Spinner.class);
    target.textViewOrderPeople = Utils.findRequiredViewAsType(source, R.id.order_dialog_people, "field 'textViewOrderPeople'", TextView.class);
    // Both payment-method containers are optional: if the layout has no such id the field becomes
    // null, so code that uses them must check for null first.
    target.layoytForPaymentMethods = Utils.findOptionalViewAsType(source, R.id.layout_for_payment_methods, "field 'layoytForPaymentMethods'", LinearLayout.class);
    target.layoytForPaymentMethodsPrices = Utils.findOptionalViewAsType(source, R.id.layout_for_payment_methods_prices, "field 'layoytForPaymentMethodsPrices'", LinearLayout.class);
    target.buttonConfirmRefund = Utils.findRequiredView(source, R.id.button_confirm_refund, "field 'buttonConfirmRefund'");
    target.buttonCancelRefund = Utils.findRequiredView(source, R.id.button_cancel_refund, "field 'buttonCancelRefund'");
    target.buttonRefundCopy = Utils.findRequiredView(source, R.id.button_refund_copy, "field 'buttonRefundCopy'");
  }

  /**
   * Callers that override this must call it, so the fields are cleared even when a subclass adds
   * its own cleanup.
   */
  @Override
  @CallSuper
  public void unbind() {
    OrderHistoryDetailsFragment target = this.target;
    // A second call throws instead of silently doing nothing, which reveals a double unbind in the
    // fragment's lifecycle.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The instance field is cleared before the fragment fields, so even if a later line threw, a
    // repeat call would still be rejected.
    this.target = null;

    // Nulling every field lets the old view hierarchy be collected while the fragment itself lives
    // on, and any use after this point fails fast.
    target.buttonRefund = null;
    target.layoutPrint = null;
    target.layoutRefund = null;
    target.arrow = null;
    target.confirmLayout = null;
    target.noteLayout = null;
    target.refundNote = null;
    target.textViewNote = null;
    target.textViewRefundNote = null;
    target.textViewOrderStatus = null;
    target.textViewOrderOpenTime = null;
    target.textViewOrderTime = null;
    target.textViewMaxTime = null;
    target.spinnerFiscal = null;
    target.refundToCardCheckbox = null;
    target.refundStockDepletion = null;
    target.invoiceWarningLabel = null;
    target.tableLayout = null;
    target.textViewFiscal = null;
    target.layoutSecond = null;
    target.layoutThird = null;
    target.spinnerRefundPayment = null;
    target.spinnerRefundNote = null;
    target.textViewOrderPeople = null;
    target.layoytForPaymentMethods = null;
    target.layoytForPaymentMethodsPrices = null;
    target.buttonConfirmRefund = null;
    target.buttonCancelRefund = null;
    target.buttonRefundCopy = null;
  }
}

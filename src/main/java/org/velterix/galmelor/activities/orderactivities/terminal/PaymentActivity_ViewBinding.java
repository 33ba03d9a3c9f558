/*
 * Connects a payment screen's views to fields of a PaymentActivity, and sends clicks on the pay,
 * close and optional cancel buttons to the activity's handlers. Required views throw during
 * construction if they are absent. The three payment-method buttons and the cancel button may be
 * missing from the layout, and then they are left null. unbind may run once. It nulls the fields
 * and removes each listener it set, checking cancelView first because only that listener may not
 * exist.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;

public class PaymentActivity_ViewBinding implements Unbinder {
  public PaymentActivity activity;

  public View payView;

  public View closeView;

  public View cancelView;

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.editTextEnteredCash = Utils.findRequiredViewAsType(source, R.id.edit_cash, "field 'editTextEnteredCash'", EditText.class);
    // Optional lookup: if the layout has no view with this id, the field stays null, so the
    // activity must check these three buttons before using them. A view of the wrong type still
    // throws.
    activity.payFirstMethod = Utils.findOptionalViewAsType(source, R.id.button_cash, "field 'payFirstMethod'", Button.class);
    activity.paySecondMethod = Utils.findOptionalViewAsType(source, R.id.button_credit_card, "field 'paySecondMethod'", Button.class);
    activity.payThirdMethod = Utils.findOptionalViewAsType(source, R.id.button_loyalty_card, "field 'payThirdMethod'", Button.class);
    // The pay view is stored in the pay field and also given the payClick listener. payView keeps
    // it so unbind can detach that listener.
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'pay' and method 'payClick'");
    activity.pay = Utils.castView(view, R.id.button_pay, "field 'pay'", Button.class);
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.payClick();
      }
    });
    activity.spinnerOtherPaymentTypes = Utils.findRequiredViewAsType(source, R.id.spinner_payment_type, "field 'spinnerOtherPaymentTypes'", SpinnerWithSelectPrevious.class);
    activity.textViewPayment = Utils.findRequiredViewAsType(source, R.id.payment_value, "field 'textViewPayment'", TextView.class);
    activity.textViewRest = Utils.findRequiredViewAsType(source, R.id.payment_rest, "field 'textViewRest'", TextView.class);
    activity.textViewLeftToPay = Utils.findRequiredViewAsType(source, R.id.payment_text_view_left_to_pay, "field 'textViewLeftToPay'", TextView.class);
    activity.textViewPaymentsList = Utils.findRequiredViewAsType(source, R.id.payment_text_view_payments_list, "field 'textViewPaymentsList'", TextView.class);
    // The tip row is typed as ViewGroup rather than TableRow like the other rows, so any container
    // at this id is accepted.
    activity.tableRowTip = Utils.findRequiredViewAsType(source, R.id.payment_row_tip, "field 'tableRowTip'", ViewGroup.class);
    activity.tableRowPaymentsList = Utils.findRequiredViewAsType(source, R.id.payment_row_payments_list, "field 'tableRowPaymentsList'", TableRow.class);
    activity.tableRowLeftToPay = Utils.findRequiredViewAsType(source, R.id.payment_row_left_to_pay, "field 'tableRowLeftToPay'", TableRow.class);
    activity.optionListView = Utils.findRequiredViewAsType(source, R.id.listview_payment_option, "field 'optionListView'", ListView.class);
    activity.textViewTip = Utils.findRequiredViewAsType(source, R.id.edit_tip, "field 'textViewTip'", EditText.class);
    // The close button has no field. It is looked up only to attach the closeButton handler, and
    // binding still fails if it is absent.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.closeButton();
      }
    });
    // Plain findViewById rather than a required lookup: a layout without button_cancel binds
    // without error and leaves cancelView null.
    view = source.findViewById(R.id.button_cancel);
    if (view != null) {
      cancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          activity.cancelButton();
        }
      });
    }
  }

  @CallSuper
  @Override
  public void unbind() {
    PaymentActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.editTextEnteredCash = null;
    activity.payFirstMethod = null;
    activity.paySecondMethod = null;
    activity.payThirdMethod = null;
    activity.pay = null;
    activity.spinnerOtherPaymentTypes = null;
    activity.textViewPayment = null;
    activity.textViewRest = null;
    activity.textViewLeftToPay = null;
    activity.textViewPaymentsList = null;
    activity.tableRowTip = null;
    activity.tableRowPaymentsList = null;
    activity.tableRowLeftToPay = null;
    activity.optionListView = null;
    activity.textViewTip = null;

    payView.setOnClickListener(null);
    payView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    // Guarded because cancelView is set only when the cancel button was found. payView and
    // closeView come from required lookups, so they are always set.
    if (cancelView != null) {
      cancelView.setOnClickListener(null);
      cancelView = null;
    }
  }
}

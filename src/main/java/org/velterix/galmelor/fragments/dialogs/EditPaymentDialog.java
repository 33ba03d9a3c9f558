package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.settings.EditPaymentAdapter;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Changes the payments of a closed order (order history): each row's method and amount
 * (EditPaymentAdapter), or the row removed. Save is allowed while the payments add up to the
 * order's total; it stores them, removed ones as inactive, and reloads the order's details.
 * Cancel reloads the payments from the database. Argument: "bundle_order_id", a passable order key (read by
 * BistroDialogFragment).
 */
public class EditPaymentDialog extends BistroDialogFragment {

    public OrderHistoryDetailsFragment orderHistoryDetailsFragment;
    public final List<Payment> payments = new ArrayList<>();
    public final List<Payment> removedPayments = new ArrayList<>();
    public EditPaymentAdapter adapter;
    public TextView sumLabel;
    public Button buttonSave;

    public void setOrderHistoryDetailsFragment(OrderHistoryDetailsFragment orderHistoryDetailsFragment) {
        this.orderHistoryDetailsFragment = orderHistoryDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_payment, container, false);
        // order: BistroDialogFragment.onCreate took it from "bundle_order_id"
        payments.clear();
        for (Payment payment : order.getPaymentsList()) {
            if (!Boolean.FALSE.equals(payment.isActive())) {
                // the adapter offers the payment's own method besides the simple ones
                payment.setOldPaymentMethod(payment.getMethod());
                payments.add(payment);
            }
        }
        sumLabel = view.findViewById(R.id.payments_sum);
        buttonSave = view.findViewById(R.id.save_button);
        adapter = new EditPaymentAdapter(this, payments);
        ((ListView) view.findViewById(R.id.payments_list)).setAdapter(adapter);

        buttonSave.setOnClickListener(v -> save());
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> cancel());
        setCancelable(false);
        calculatePayments();
        return view;
    }

    public void removePayment(Payment payment) {
        payments.remove(payment);
        removedPayments.add(payment);
        calculatePayments();
    }

    /** Shows the sum of the payments against the order's total; save only when they match. */
    public void calculatePayments() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Payment payment : payments) {
            sum = sum.add(BigDecimal.valueOf(payment.getAmount()));
        }
        BigDecimal total = BigDecimal.valueOf(order.getGrossPriceTotal());
        sumLabel.setText(getString(R.string.edit_payment_sum, PBLStringUtils.getMoneyString(sum.doubleValue()),
                PBLStringUtils.getMoneyString(total.doubleValue())));
        buttonSave.setEnabled(!payments.isEmpty() && sum.abs().setScale(2, BigDecimal.ROUND_HALF_UP)
                .compareTo(total.abs().setScale(2, BigDecimal.ROUND_HALF_UP)) == 0);
    }

    public void save() {
        Date now = PBLDateUtils.getDate();
        for (Payment payment : removedPayments) {
            payment.setActive(false);
            payment.persistWithTime(now);
        }
        for (Payment payment : payments) {
            payment.persistWithTime(now);
        }
        getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
        dismissAllowingStateLoss();
        if (orderHistoryDetailsFragment != null) {
            orderHistoryDetailsFragment.refreshView();
        }
    }

    public void cancel() {
        for (Payment payment : order.getPaymentsList()) {
            payment.refresh();
        }
        dismissAllowingStateLoss();
    }
}

/*
 * Handles the two buttons of a dialog about an invoice for a payment and reports the choice to an
 * OnConfirmPaymentListener. OK retires the invoice, saves it, detaches it from the order and
 * continues the payment without an invoice; Cancel asks the listener to retry getting an invoice
 * number with the same payment data. The listener is set only by setActivity or setContext, so one
 * of them must run before onClick.
 */
package org.velterix.galmelor.utils.helpers;

import android.view.View;

import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;
import org.velterix.galmelor.interfaces.OnConfirmPaymentListener;

public class ConfirmInvoicePrint implements BistroDialogListener {
    @SuppressWarnings("unused")
    public static final String LOG_TAG = "ConfirmInvoicePrint";
    public final Order order;
    public final double amount;
    public final PaymentMethod paymentMethod;
    public final PaymentTerminalInfo terminalInfo;
    public final Invoice invoice;
    public final double extraAmount;
    public BaseOrderActivity activity;
	public OnConfirmPaymentListener listener;
    public ConfirmInvoicePrint(final BaseOrderActivity activity, final Invoice invoice, final PaymentMethod paymentMethod,
                               final Order order,
                               final PaymentTerminalInfo terminalInfo, final double amount,
                               final double extraAmount) {
        this.activity = activity;
        this.order = order;
        this.amount = amount;
        this.invoice = invoice;
        this.extraAmount = extraAmount;
        this.paymentMethod = paymentMethod;
        this.terminalInfo = terminalInfo;
    }

    /**
     * Casts the activity to OnConfirmPaymentListener; an activity that does not implement it
     * throws ClassCastException here.
     */
    public void setActivity(final BaseOrderActivity activity) {
        this.activity = activity;
        this.listener = (OnConfirmPaymentListener) activity;
    }

	@Override
	public void setContext(BistroDialogFragment context) {
		activity = (BaseOrderActivity) context.getBistroActivity();
		listener = (OnConfirmPaymentListener) activity;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // A null invoice skips the save but still detaches the invoice from the order and
                // confirms the payment.
                if (invoice != null) {
                    invoice.refresh();
                    invoice.setActive(false);
                    invoice.prepareForNumberReservation();
                    // An already synced invoice is saved with the current date from PBLDateUtils;
                    // otherwise it is marked synced first and saved with plain persist.
                    if (invoice.isSynced()) {
                        invoice.persistWithTime(PBLDateUtils.getDate());
                    } else {
                        invoice.setSynced(true);
                        invoice.persist();
                    }
                }
                // The invoice link is cleared on the order before the listener runs, so the
                // confirmed payment sees an order without an invoice.
                order.setInvoice(null);
                listener.onConfirmPaymentWithoutInvoice(paymentMethod, order, amount, extraAmount);
                break;
            case R.id.cancel_button:
                listener.onRetryInvoiceNumber(paymentMethod, terminalInfo, amount, extraAmount);
                break;
			default:
				break;
        }
    }

}

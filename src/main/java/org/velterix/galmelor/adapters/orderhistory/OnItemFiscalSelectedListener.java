/*
 * Handles a user picking a receipt status in the order details spinner, whose positions index
 * ReceiptStatus.values(). The first reported selection only records the starting position. Later
 * differing choices either go straight to onChangeConfirmed or, when the fragment reports that
 * permission is needed, open a lock pattern screen and stop there. onChangeConfirmed applies the
 * status to the order and refreshes the fragment, while onChangeNotConfirmed puts the spinner back
 * at lastPosition.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;

import org.json.JSONException;
import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;

public class OnItemFiscalSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Position of the status last applied; it stays -1 until the spinner first reports a
     * selection.
     */
    public int lastPosition = -1;
    public OrderHistoryDetailsFragment fragment;
    /**
     * The latest chosen position, kept so that a later onChangeConfirmed call can apply it.
     */
    public int selectedPosition;

    public OnItemFiscalSelectedListener(OrderHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Describes the change as the new and old status names plus the order number. A JSONException
     * is logged, and whatever was put so far is returned.
     */
    public final String buildReceiptStatusJson(ReceiptStatus status) {
        JSONObject data = new JSONObject();
        try {
            data.put("new_receipt_status", status.name());
            data.put("old_receipt_status", fragment.getCurrentOrder().getReceiptStatus().name());
            data.put("order_no", fragment.getCurrentOrder().getTransactionId());
        } catch (JSONException e) {
            Log.e(OnItemFiscalSelectedListener.class.getSimpleName(), e.toString(), e);
        }

        return data.toString();
    }

    public void onChangeConfirmed(User user) {
        // Positions past the end of ReceiptStatus are ignored, which leaves lastPosition
        // unchanged.
        if (selectedPosition < ReceiptStatus.values().length) {

            // The print type is refundable_deposit for orders paid or refunded as a refundable
            // deposit; otherwise it is invoice when the order has an invoice, else receipt.
            fragment.getCurrentOrder().setReceiptStatus(ReceiptStatus.values()[selectedPosition], null, user, fragment.getApp(), fragment.getCurrentOrder().getStatus() != Status.paid_refundable_deposit && fragment.getCurrentOrder().getStatus() != Status.refunded_refundable_deposit ? (fragment.getCurrentOrder().hasInvoice() ? OrderPrintType.invoice : OrderPrintType.receipt) : OrderPrintType.refundable_deposit);

            fragment.getSpinnerFiscal().setSelection(selectedPosition);

            Drawable d = fragment.getResources().getDrawable(fragment.getCurrentOrder().getReceiptStatus().getImage());
            // Scales 18 dp to pixels: at 320 dpi, 320 * 18 / 160 = 36 px.
            int px = fragment.getResources().getDisplayMetrics().densityDpi * 18 / 160;
            d.setBounds(0, 0, px, px);
            fragment.getTextViewFiscal().setCompoundDrawables(d, null, null, null);

            lastPosition = selectedPosition;

            fragment.refreshPrintButtonState();

            fragment.setOrderChanged(true);
        }
    }

    public void onChangeNotConfirmed() {
        // After this, any selection callback that follows reports lastPosition, so onItemSelected
        // changes nothing.
        fragment.getSpinnerFiscal().setSelection(lastPosition);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        selectedPosition = position;
        // The first callback is taken as the starting state rather than as a user change.
        if (lastPosition == -1) {
            lastPosition = position;
        } else if (position != lastPosition) {
            // Permission is checked only for a real status change. Choosing the order's current
            // status, or a position outside ReceiptStatus, goes straight to onChangeConfirmed.
            if (position < ReceiptStatus.values().length && ReceiptStatus.values()[position] != fragment.getCurrentOrder().getReceiptStatus()) {
                if (fragment.shouldAskForPermission("change_order_print_type", "Order", buildReceiptStatusJson(ReceiptStatus.values()[position]))) {
                    Intent intent = LockPatternActivity.getOpeningIntent(fragment.getBistroActivity(), fragment.getString(R.string.pattern_operation_change_order_print_type), null, "change_order_print_type", "Order", buildReceiptStatusJson(ReceiptStatus.values()[position]));
                    fragment.handleChangeRecipe(intent);
                    // Returns without applying anything; the change waits for a later confirm or
                    // not-confirm call.
                    return;
                }
            }
            onChangeConfirmed(fragment.getCurrentCashier());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

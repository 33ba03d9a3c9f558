/*
 * Builds standalone deposit rows for a client screen, inflating a fresh row for each deposit
 * instead of recycling. getView inflates a row, and initializeHolder stores the deposit's amount,
 * order id and formatted transaction label in a holder. That holder is tagged on the row along
 * with the shared click listener, and bindDeposit then fills in the text and the cashier image. A
 * click reads the holder back from the tag, adds the deposit as a discount on the hosting
 * activity's current order, recalculates it, and finishes the activity with the settled order id.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.ClientDeposit;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;

public class ClientDepositsAdapter {
    public class DepositHolder {
        protected TextView             textPrice;
        protected TextView			   textTransaction;
        protected TextView             textDate;
        protected CircularImageView    imageView;
        protected double grossPrice;
        protected String transactionId;
        protected UUID orderId;
    }
    public final BaseOrderActivity    activity;
    public final LayoutInflater       layoutInflater;
    
    /**
     * Built once at class load with the default locale of that moment, and shared by every
     * instance.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    
    // Settles the clicked deposit against the current order if the order total covers it
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            try {
                DepositHolder holder = (DepositHolder) v.getTag();
                // Both sides are gross amounts. An order total of 50.00 against a 30.00 deposit is
                // settled, while 20.00 against 30.00 shows the error toast and leaves the order
                // unchanged.
                if(activity.getCurrentOrder().getGrossPriceTotal() >= holder.grossPrice) {
                    applyDepositDiscount(activity.getApp(), activity.getCurrentOrder(), activity.getCurrentOrder().getUser(), holder.grossPrice, holder.transactionId);
                    Bundle extras = activity.packDataToReturn();
                    // The caller receives the deposit's own order id, not the current order's.
                    extras.putString("bundle_settle_deposit", holder.orderId.toString());
                    // In TM mode the hosting activity must be a TMClientsActivity; otherwise the
                    // cast fails and the exception is logged below.
                    if (activity.isTm()) {
                    	((TMClientsActivity)activity).saveChangesOnOrderForClients();
                    }
                    // -1 is the platform's RESULT_OK value.
                    activity.finishWithResult(-1, "action_activity_clients", extras);
                } else {
                    activity.showToast(R.string.client_deposit_error, 2);
                }                
            } catch (Exception ex) {
                // Any failure, including one from the discount or the recalculation, is only
                // logged, and the click has no visible effect.
                Log.e(ClientDepositsAdapter.class.getSimpleName(), ex.toString(), ex);
            }
        }
    };
    
    public ClientDepositsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // The context must be a BaseOrderActivity; any other context throws ClassCastException
        // here.
        activity = (BaseOrderActivity)context;
    }

    public final void applyDepositDiscount(GalmelorApplication app, Order order, User user, double deposit, String transactionId) throws Exception {
        order.addDepositDiscount(app, user, deposit, transactionId);

        // Recalculation has to follow the added discount so that the order totals include it.
        Calc.calculateOrder(order);
    }

    public final void bindDeposit(ClientDeposit deposit, DepositHolder holder) {
        holder.textPrice.setText(PBLStringUtils.getMoneyString(deposit.getGrossPrice(), activity.getApp()));
        holder.textDate.setText(dateFormat.format(deposit.getPaidAt()));
        // Relies on initializeHolder having already set transactionId, which getView ensures by
        // calling it first.
        holder.textTransaction.setText(holder.transactionId);
        PBLDisplayUtils.displayImage(deposit.getCashier().getImageMediumPath(), holder.imageView, ImageType.USER, activity.getApp());
    }
    
    public View getSeparator() {
        // Inflated without a parent, for the caller to add to its own container.
        return layoutInflater.inflate(R.layout.deposit_separator, null, false);
    }
    
    public View getView(ClientDeposit deposit) {
        View res = layoutInflater.inflate(activity.isTm() ? R.layout.deposit_row_tm : R.layout.deposit_row, null, false);
        DepositHolder holder = initializeHolder(res, deposit);
        bindDeposit(deposit, holder);
        return res;
    }
        
    public DepositHolder initializeHolder(View view, ClientDeposit deposit) {
        DepositHolder holder = new DepositHolder();
        holder.textPrice = (TextView) view.findViewById(R.id.price);
        holder.textTransaction = (TextView) view.findViewById(R.id.transaction_id);
        holder.textDate = (TextView) view.findViewById(R.id.paid);
        holder.imageView = (CircularImageView) view.findViewById(R.id.user_cashier_image);
        holder.orderId = deposit.getOrderId();
        holder.grossPrice = deposit.getGrossPrice();
        // Locale.US keeps the number in ASCII digits; terminal short id A with order number 42
        // gives "#A 42".
        holder.transactionId = String.format(Locale.US, "#%s %d", deposit.getTerminalShortId(), deposit.getOrderNo());
        view.setTag(holder);
        view.setOnClickListener(clickListener);
        return holder;
    }
}

/*
 * Fills one row of a delivery list from an Order, switching which controls show, their icons and
 * their click handlers according to the settlement tab the row belongs to. initializeHolder must
 * run first on a new row view: it looks up the child views once and stores the holder as the
 * view's tag. bindView then writes into that holder each time the row shows an order. The activity
 * supplies the logged-in cashier, the current location, the set of orders picked for delivery and
 * screen navigation, while the fragment receives the login request and the callbacks that remove
 * an order from its list.
 */
package org.velterix.galmelor.utils.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLCommunicationUtils;

import java.util.Iterator;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryFragment;
import org.velterix.galmelor.fragments.deliverysettlement.CurrentDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveredOnClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveryAcceptOnClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveryRevertClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.MapOnClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.NotDeliveredClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.StatusDeliveredOnClickListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;

public class DeliverySettlementAdapterUtils {

    /**
     * Binds every visible field of the row and attaches listeners that capture this order. The
     * casts below throw ClassCastException unless currentDeliveryFragment is a
     * CurrentDeliveryListFragment for new_delivery and implements OnRemoveOrderFromOrderDelivers
     * for on_the_way, settled and not_delivered. order.getPayments() is iterated directly when
     * building the payment label, so it must not be null.
     */
    public static void bindView(final Order order, final View view, final DeliverySettlementHolder tag, final DeliverySettlementActivity activity, DeliverySettlement deliverySettlement, AbstractDeliveryFragment currentDeliveryFragment) {
        // Default map handler; the not_delivered branch further down replaces it on the same view.
        tag.mapImageView.setOnClickListener(new MapOnClickListener(order.getOrderRecipient(), activity));
        // Tapping the row needs a logged-in cashier: without one the fragment starts the pattern
        // login, otherwise the order details screen opens.
        tag.deliveryLayout.setOnClickListener(v -> {
            if (activity.getCurrentCashier() == null) {//not logged user
                currentDeliveryFragment.handleDirectLoginCashier(LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null));
            } else {//logged user

                Bundle bundle = new Bundle();
                // The order is handed over under a key built from its id and this activity's
                // simple class name, and the fragment's simple class name is added so the details
                // screen receives it as well.
                activity.prepareBeanToPass(bundle, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), activity.getClass().getSimpleName()));
                bundle.putString("bundle_current_delivery_fragment", currentDeliveryFragment.getClass().getSimpleName());

                // The details screen's result comes back through activity.handleOpenOrderDetails.
                activity.openActivityForResult(null, OpenOrdersDetailsActivity.class, bundle, resultIntent -> activity.handleOpenOrderDetails(resultIntent));
            }
        });

        // Completed orders get a disabled status button; both branches set the state so a reused
        // row never keeps the previous order's value.
        if (order.getProgressStatus() == ProgressStatus.completed) {
            tag.statusLayout.setEnabled(false);
        } else {
            tag.statusLayout.setEnabled(true);
        }

        // A distance needs both the device location and the recipient; otherwise the text is
        // cleared rather than left from an earlier bind.
        if (activity.getApp().getCurrentLocation() != null && order.getOrderRecipient() != null) {
            tag.distanceView.setText(DistanceCalculator.getDistance(activity.getApp().getCurrentLocation(), order.getOrderRecipient()));
        } else {
            tag.distanceView.setText("");
        }

        tag.statusLayout.setOnClickListener(new StatusDeliveredOnClickListener(order, activity, tag.progressStatusView, tag.statusLayout));

        //change accept view image according to deliverySettlement class type
        if (deliverySettlement.equals(DeliverySettlement.new_delivery)) {
            // With no predicted time the date view is left untouched. Otherwise the text and
            // colour come from the milliseconds between now and that time, resolved with the
            // current fragment's context.
            if (order.getPredictedAt() != null) {
                Context context = activity.getCurrentFragment().requireContext();
                final long timeBetween = TimeComparator.returnTimeBetween(order.getPredictedAt());
                tag.dateView.setTextColor(ContextCompat.getColor(context, TimeComparator.getElapsedColor(timeBetween)));
                tag.dateView.setText(TimeComparator.getDataFromMillisecondsTime(context, timeBetween));
            }
            tag.acceptButton.setOnClickListener(new DeliveryAcceptOnClickListener(order, activity, (CurrentDeliveryListFragment) currentDeliveryFragment));
            // The image is first reset to the plus icon, then switched to the green check when the
            // activity's selected orders already contain this order, so the icon follows the
            // selection.
            tag.acceptButton.setImageResource(R.drawable.plus_grey);
            tag.revertButton.setVisibility(View.GONE);
            if (activity.getOrdersToDelivery().contains(order)) {
                tag.acceptButton.setImageResource(R.drawable.check_green);
            } else {
                tag.acceptButton.setImageResource(R.drawable.plus_grey);
            }
        } else if (deliverySettlement.equals(DeliverySettlement.on_the_way)) {
            // On-the-way rows hide the status controls; accept marks the order delivered and
            // revert sends it back to the new tab.
            tag.acceptButton.setVisibility(View.VISIBLE);
            tag.progressStatusView.setVisibility(View.GONE);
            tag.statusLayout.setVisibility(View.GONE);
            tag.acceptButton.setImageResource(R.drawable.check_green);
            tag.acceptButton.setOnClickListener(new DeliveredOnClickListener(order, activity, ((OnRemoveOrderFromOrderDelivers) currentDeliveryFragment)));
            tag.revertButton.setBackgroundResource(R.drawable.swipe_button_delivery_revert_to_new_background);
            tag.revertButton.setOnClickListener(new DeliveryRevertClickListener(order, activity, deliverySettlement, ((OnRemoveOrderFromOrderDelivers) currentDeliveryFragment)));
        } else if (deliverySettlement.equals(DeliverySettlement.settled)) {
            tag.progressStatusView.setVisibility(View.GONE);
            tag.statusLayout.setVisibility(View.GONE);
            tag.acceptButton.setVisibility(View.GONE);
            tag.acceptView.setVisibility(View.GONE);
            tag.revertButton.setBackgroundResource(R.drawable.swipe_button_delivery_revert_to_on_the_way_background);
            tag.revertButton.setOnClickListener(new DeliveryRevertClickListener(order, activity, deliverySettlement, ((OnRemoveOrderFromOrderDelivers) currentDeliveryFragment)));
        } else if (deliverySettlement.equals(DeliverySettlement.canceled)) {
            tag.progressStatusView.setVisibility(View.GONE);
            tag.statusLayout.setVisibility(View.GONE);
            tag.paymentView.setVisibility(View.GONE);
            tag.acceptButton.setVisibility(View.GONE);
            tag.acceptView.setVisibility(View.GONE);
            tag.revertButton.setVisibility(View.GONE);
        }

        // A separate check because not_delivered is its own tab value; it swaps the map icon and
        // its handler and offers only the delivered action.
        if (deliverySettlement.equals(DeliverySettlement.not_delivered)) {
            tag.mapImageView.setImageResource(R.drawable.refunded_delivery);
            tag.mapImageView.setOnClickListener(new NotDeliveredClickListener(order, activity));
            tag.acceptButton.setImageResource(R.drawable.check_green);
            tag.acceptButton.setOnClickListener(new DeliveredOnClickListener(order, activity, (OnRemoveOrderFromOrderDelivers) currentDeliveryFragment));
            tag.revertButton.setVisibility(View.GONE);
        }

        // Completed shows in red, taken and on_the_way in green, and the other listed statuses in
        // the normal text colour; any other value leaves the previous text in place.
        switch (order.getProgressStatus()) {
            case completed:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.pizza_ingredients_count_red));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_completed));
                break;
            case created:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.textview_color));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_created));
                break;
            case enqueued:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.textview_color));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_enqueued));
                break;
            case hold:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.textview_color));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_hold));
                break;
            case in_progress:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.textview_color));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_in_progress));
                break;
            case paid:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.textview_color));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_paid));
                break;
            case rejected:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.textview_color));
                tag.progressStatusView.setText(activity.getString(R.string.order_rejected_status));
                break;
            case taken:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.pizza_ingredients_count_green));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_taken));
                break;
            case on_the_way:
                tag.progressStatusView.setTextColor(activity.getResources().getColor(R.color.pizza_ingredients_count_green));
                tag.progressStatusView.setText(activity.getString(R.string.progress_status_on_the_way));
                break;
            default:
                break;
        }

        // Joins the payment method names with ", ", so cash then card gives "cash, card", shown in
        // green.
        StringBuilder payStringBuilder = new StringBuilder();
        for(Payment p : order.getPayments()) {
            if (payStringBuilder.length() > 0) {
                payStringBuilder.append(", ");
            }
            payStringBuilder.append(p.getMethodName());
        }

        // With no payments the label falls back to the requested payment method, which is
        // refreshed before its name is read, and to "-" when there is none.
        if (payStringBuilder.length() > 0) {
            tag.paymentView.setText(payStringBuilder.toString());
            tag.paymentView.setTextColor(ContextCompat.getColor(activity, R.color.pizza_ingredients_count_green));
        } else {
            if (order.getRequestedPaymentMethod() != null) {
                order.getRequestedPaymentMethod().refresh();
                tag.paymentView.setText(order.getRequestedPaymentMethod().getName());
                tag.paymentView.setTextColor(ContextCompat.getColor(activity, R.color.textview_color));
            } else {
                tag.paymentView.setText("-");
                tag.paymentView.setTextColor(ContextCompat.getColor(activity, R.color.textview_color));
            }
        }

        if (order.getOrderRecipient() != null) {
            tag.addressView.setText(order.getAddress(order.getOrderRecipient()));
        }
        //short id + order no
        tag.orderNumberView.setText(String.format("#%s %d", order.getTerminalShortId(), order.getOrderNo()));
        //order items count
        tag.orderItemCountView.setText("(" + order.getOrderItemsCount() + ")");

        // More than one payment lists each as "method amount" on its own line, for example cash 10
        // and card 5.5 give "cash 10.00" and "card 5.50". Zero or one payment shows the gross
        // total with two decimals in the default locale.
        if (order.getPayments() != null && order.getPayments().size() > 1) {
            //multi payments
            StringBuilder s = new StringBuilder();
            Iterator<Payment> it = order.getPayments().iterator();
            while (it.hasNext()) {
                Payment pay = it.next();
                s.append(String.format("%s %.2f", pay.getMethodName(), pay.getAmount()));
                if (it.hasNext()) {
                    s.append("\n");
                }
            }
            tag.priceView.setText(s.toString());
        } else {
            //single payment
            tag.priceView.setText(String.format("%.2f", order.getGrossPriceTotal()));
        }

        tag.faceItemView.setBackgroundResource(R.drawable.selector_cell_reservation);
    }

    /**
     * Resolves every child view once and attaches the holder to the row, so later binds can reuse
     * it via getTag instead of searching the view tree again.
     */
    public static DeliverySettlementHolder initializeHolder(final View v) {
        DeliverySettlementHolder holder;
        holder = new DeliverySettlementHolder();
        holder.revertButton = v.findViewById(R.id.button_order_delivery_revert);
        holder.statusLayout = v.findViewById(R.id.btn_status);
        holder.acceptButton = v.findViewById(R.id.delivery_accept);
        holder.faceItemView = v.findViewById(R.id.order_delivery_face_item);
        holder.backItemView = v.findViewById(R.id.order_delivery_back_item);
        holder.addressView = v.findViewById(R.id.delivery_settlement_address);
        holder.orderItemCountView = v.findViewById(R.id.delivery_settlement_order_item_count);
        holder.orderNumberView = v.findViewById(R.id.delivery_settlement_order_number);
        holder.priceView = v.findViewById(R.id.delivery_settlement_order_price);
        holder.paymentView = v.findViewById(R.id.delivery_settlement_payment);
        holder.dateView = v.findViewById(R.id.delivery_settlement_date);
        holder.distanceView = v.findViewById(R.id.tv_far_distance);
        holder.progressStatusView = v.findViewById(R.id.delivery_settlement_progress_status);
        holder.acceptView = v.findViewById(R.id.view_accept);
        holder.mapImageView = v.findViewById(R.id.delivery_map);
        holder.deliveryLayout = v.findViewById(R.id.delivery_layout);
        // The holder is stored as the row's tag, and this must happen before any bindView on the
        // row.
        v.setTag(holder);
        return holder;
    }

    /**
     * Plain cache of one row's child views, filled by initializeHolder and read by bindView.
     */
    public static class DeliverySettlementHolder {
        public TextView progressStatusView;
        public TextView addressView;
        public TextView orderItemCountView;
        public TextView orderNumberView;
        public TextView priceView;
        public TextView paymentView;
        public TextView dateView;
        public TextView distanceView;
        public View faceItemView;
        public View backItemView;
        public View acceptView;
        public Button revertButton;
        public LinearLayout statusLayout;
        public ImageButton acceptButton;
        public ImageView mapImageView;
        public View deliveryLayout;
    }
}

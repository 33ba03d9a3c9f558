/*
 * Marks a delivery order as handed over to its recipient. A click compares the logged-in cashier
 * with the order's driver. A missing cashier or any other cashier goes through a permission check,
 * which can open a pattern-unlock screen whose result the host activity finishes. Otherwise the
 * change runs at once through the static onDeliveredClick. That method sets the order to taken
 * with a delivered-at time and writes the same fields to the order row and to every item row of
 * that order. It then requests a sync, shows the driver popup, removes the order from the delivery
 * list and, when possible, records a driver task.
 */
package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.fragments.dialogs.DeliveryDriverPopup;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderItemTableWelroRia;

public class DeliveredOnClickListener implements View.OnClickListener {

    public static final String LOG_TAG = DeliveredOnClickListener.class.getSimpleName();
    
    public final Order order;
    public final DeliverySettlementActivity hostActivity;
    public final OnRemoveOrderFromOrderDelivers listener;
    
    public DeliveredOnClickListener(Order order, DeliverySettlementActivity hostActivity, OnRemoveOrderFromOrderDelivers listener) {
        this.order = order;
        this.hostActivity = hostActivity;
        this.listener = listener;
    }
    
    
    @Override
    public void onClick(View v) {
        // Only the driver clicking on their own order skips the permission check. A null driver
        // never equals the cashier, so such orders also go through the check.
        if((hostActivity.getCurrentCashier() == null) || !hostActivity.getCurrentCashier().equals(order.getDriver())){
            // The check is made for action "change_status" in scope "Delivery" with target status
            // taken. When it returns false, the change is applied directly with no unlock.
            if(hostActivity.shouldAskForPermission("change_status", "Delivery", ProgressStatus.taken.name())){
                Intent intent = LockPatternActivity.getOpeningIntent(
                        hostActivity, 
                        hostActivity.getString(R.string.pattern_operation_change_progress_status_delivery), 
                        null,
                        "change_status",
                        "Delivery",
                        ProgressStatus.taken.name());

                // The order is packed into the intent under a key built from its id and this class
                // name, so the pattern result handler can recover it.
                hostActivity.prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), DeliveredOnClickListener.class.getSimpleName()));
                // The host finishes the change after the pattern unlock.
                hostActivity.openActivityForResult(intent, LockPatternActivity.class, hostActivity::handlePatternChangeStatusToTaken);
    
            }else{
                onDeliveredClick(order, hostActivity, listener);   
            }
        }else{
            onDeliveredClick(order, hostActivity, listener);
        }
        
    }
    
    /**
     * Used from the settlement screen, where there is no details activity, so the popup is shown
     * by hostActivity.
     */
    public static void onDeliveredClick(Order order,  DeliverySettlementActivity hostActivity, OnRemoveOrderFromOrderDelivers listener){
        onDeliveredClick(order, hostActivity, null, listener);
    }

    /**
     * hostActivity2 only decides where the popup appears. hostActivity is still used for the
     * broadcast and the terminal id, so it must not be null.
     */
    public static void onDeliveredClick(Order order,  DeliverySettlementActivity hostActivity, OpenOrdersDetailsActivity hostActivity2, OnRemoveOrderFromOrderDelivers listener){
        try {
            // One timestamp feeds updated_at and driver_delivered_at on both the order and its
            // items, so all rows carry the same time.
            Date thisDate = PBLDateUtils.getDate();
            
            WelroRiaUpdateBuilder updateOrderBuilder = new WelroRiaUpdateBuilder();
            
            // The push type is adjusted before the builder reads getPushType, so the stored value
            // includes the delivery adjustment.
            order.adjustPushType(PushType.delivery);
            order.setProgressStatus(ProgressStatus.taken);
            order.setDriverDeliveredAt(thisDate);
            order.setUpdatedAt(thisDate);
            order.setSynced(false);
            
            updateOrderBuilder
                .put("is_synced", false)
                .put("updated_at", thisDate)
                .put("driver_delivered_at", thisDate)
                .put("progress_status", ProgressStatus.taken)
                .put("push_type", order.getPushType());
            
            WelroRiaUpdateBuilder updateOrderItemBuilder = new WelroRiaUpdateBuilder();
            
            updateOrderItemBuilder
                    .put("is_synced", false)
                    .put("updated_at", thisDate)
                    .put("progress_status", ProgressStatus.taken)
                    .put("push_type", OrderItem.getPushType(order.getPushType()));
            
            
            // The order row is written before its items, which are matched by order_id. If the
            // order update throws, the items keep their old state.
            order.update(updateOrderBuilder);
            OrderItemTableWelroRia.update(updateOrderItemBuilder, "order_id='" + order.getId() + "'");
            
            // The sync request is sent only after both writes, so the sync sees the rows flagged
            // as unsynced.
            hostActivity.sendBroadcast(new Intent("sync_on_demand"));


            // The driver is refreshed before the popup so that it shows current data. With no
            // driver set this throws, and the catch ends the method before the list and task
            // steps.
            order.getDriver().refresh();
            if (hostActivity2 != null) {
                hostActivity2.showTakeOverDialog(DeliveryDriverPopup.PopupType.delivered, order.getDriver(), order);

            } else
                hostActivity.showTakeOverDialog(DeliveryDriverPopup.PopupType.delivered, order.getDriver(), order);
            order.setProgressStatus(ProgressStatus.taken);
            // The listener is optional here. The flag passed is true, which the revert path sets
            // only when moving back to completed.
            if(listener != null){
                listener.removeOrderFromOrderDelivers(order, true);
            }
            // A driver task with status delivered is recorded only when the order has both a
            // delivery and a recipient.
            if(order.getDelivery() != null && order.getOrderRecipient() != null){
                DriverTask.makeTaskForDeliveryOnly(hostActivity.getApp().getTerminalShortId(), DriverTaskStatus.delivered,
                        order.getDriver(), order.getDelivery(), order.getOrderRecipient(), order);
            }

        } catch (Exception e) {
            // Only the exception text is logged. The user sees no message, and any in-memory or
            // database changes made before the failure remain.
            Log.e(LOG_TAG, e.toString());
        }
    }
}

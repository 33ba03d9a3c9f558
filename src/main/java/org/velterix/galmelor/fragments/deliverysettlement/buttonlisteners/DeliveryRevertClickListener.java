/*
 * Steps a delivery order back by one stage. From settled, the order and its items return to
 * on_the_way and the order's is_history flag is cleared. From on_the_way, they return to
 * completed, and the order loses its driver, driver_took_at time and delivery link. A click goes
 * through the same cashier and permission routing as the delivered button, but the target status
 * depends on the settlement state, and that state travels in the intent for the pattern result
 * handler. After the writes, the code requests a sync, shows a toast and tells the listener to
 * remove the order, with deletion requested only for the on_the_way case.
 */
package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderItemTableWelroRia;

public class DeliveryRevertClickListener implements View.OnClickListener {

    public static final String LOG_TAG = DeliveryRevertClickListener.class.getSimpleName();

    public final Order order;
    public final DeliverySettlementActivity hostActivity;
    public final OnRemoveOrderFromOrderDelivers listener;
    /**
     * Only settled and on_the_way change the progress status. Any other value updates just the
     * sync flag, the time and the push type, yet still removes the order from the list.
     */
    public final DeliverySettlement deliverySettlement;
    
    public DeliveryRevertClickListener(Order order, DeliverySettlementActivity hostActivity, DeliverySettlement deliverySettlement, OnRemoveOrderFromOrderDelivers listener) {
        this.order = order;
        this.hostActivity = hostActivity;
        this.listener = listener;
        this.deliverySettlement = deliverySettlement;
    }
    
    
    @Override
    public void onClick(View v) {
        // A null driver never equals the cashier, so such orders always go through the permission
        // check.
        if((hostActivity.getCurrentCashier() == null) || !hostActivity.getCurrentCashier().equals(order.getDriver())){
            // The target status is on_the_way when the order is settled, and completed for any
            // other state. For example, on_the_way asks permission for "completed".
            if(hostActivity.shouldAskForPermission("change_status", "Delivery", ((deliverySettlement == DeliverySettlement.settled) ? ProgressStatus.on_the_way.name() : ProgressStatus.completed.name()))){
                Intent intent = LockPatternActivity.getOpeningIntent(
                        hostActivity, 
                        hostActivity.getString(R.string.pattern_operation_change_progress_status_delivery), 
                        null,
                        "change_status",
                        "Delivery",
                        ((deliverySettlement == DeliverySettlement.settled) ? ProgressStatus.on_the_way.name() : ProgressStatus.completed.name()));
    
                // The order is packed under a key built from its id and this class name, so the
                // result handler can rebuild it.
                hostActivity.prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), DeliveryRevertClickListener.class.getSimpleName()));
                // The settlement state travels with the intent, so the result handler can apply
                // the same revert after the pattern unlock.
                intent.putExtra("bundle_object1", deliverySettlement);
                hostActivity.openActivityForResult(intent, LockPatternActivity.class, hostActivity::handlePatternChangeStatusRevert);
    
            }else{
                onDeliveryRevertClick(order, hostActivity, deliverySettlement, listener);   
            }
        }else{
            onDeliveryRevertClick(order, hostActivity, deliverySettlement, listener);
        }
    }
    
    /**
     * This method is static so that the pattern result handler can apply the same revert without a
     * listener instance.
     */
    public static void onDeliveryRevertClick(Order order, DeliverySettlementActivity hostActivity, DeliverySettlement deliverySettlement, OnRemoveOrderFromOrderDelivers listener){
        try {
            // One timestamp is shared by the order and its items.
            Date thisDate = PBLDateUtils.getDate();
            
            WelroRiaUpdateBuilder updateOrderBuilder = new WelroRiaUpdateBuilder();
            
            // The push type is adjusted before the builder reads it, so the stored value includes
            // the delivery adjustment.
            order.adjustPushType(PushType.delivery);

            order.setUpdatedAt(thisDate);
            order.setSynced(false);
            
            
            updateOrderBuilder
                .put("is_synced", false)
                .put("updated_at", thisDate)
                .put("push_type", order.getPushType());
            
            if((deliverySettlement == DeliverySettlement.settled)){
                updateOrderBuilder
                    .put("progress_status", ProgressStatus.on_the_way)
                    .put("is_history", false);
                order.setProgressStatus(ProgressStatus.on_the_way);
            }else if(deliverySettlement == DeliverySettlement.on_the_way){
                // putNull clears the three columns, and the bean fields below are nulled to match,
                // so the in-memory order agrees with its row.
                updateOrderBuilder
                    .put("progress_status", ProgressStatus.completed)
                    .putNull("driver_id")
                    .putNull("driver_took_at")
                    .putNull("delivery_id");
                order.setProgressStatus(ProgressStatus.completed);
                order.setDriver(null);
                order.setDelivery(null);
                order.setDriverTookAt(null);
            }
            
            WelroRiaUpdateBuilder updateOrderItemBuilder = new WelroRiaUpdateBuilder();
            
            updateOrderItemBuilder
                    .put("is_synced", false)
                    .put("updated_at", thisDate)
                    .put("push_type", OrderItem.getPushType(order.getPushType()));
            
            // This flag becomes true only in the on_the_way case. Settled and any other state
            // leave it false, so the listener keeps the order.
            boolean shouldDeleteOrder = false;
            
            if(deliverySettlement == DeliverySettlement.settled){
                updateOrderItemBuilder.put("progress_status", ProgressStatus.on_the_way);
            }else if(deliverySettlement == DeliverySettlement.on_the_way){
                shouldDeleteOrder = true;
                updateOrderItemBuilder.put("progress_status", ProgressStatus.completed);
            }
            
            // The order row is written first, then its items, matched by order_id. If the order
            // write throws, the items are left unchanged.
            order.update(updateOrderBuilder);
            OrderItemTableWelroRia.update(updateOrderItemBuilder, "order_id='" + order.getId() + "'");
            
            // The sync request follows both writes, so the rows are already marked unsynced when
            // it runs.
            hostActivity.sendBroadcast(new Intent("sync_on_demand"));

            hostActivity.showToast(R.string.delivery_settlement_set_previous_state, 0);
            
            // The listener is used without a null check here. It receives the order after its
            // fields have been reverted, together with the delete flag.
            listener.removeOrderFromOrderDelivers(order, shouldDeleteOrder);
        } catch (Exception e) {
            // Only the exception text is logged. Bean and database changes made before the failure
            // are not rolled back.
            Log.e(LOG_TAG, e.toString());
        }
    }
}

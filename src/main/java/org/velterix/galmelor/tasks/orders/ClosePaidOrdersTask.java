/*
 * Stops the kitchen timer and marks as taken every paid order that matches the cashier, room,
 * target and delivery limits, inside one database transaction on a background thread. Orders whose
 * timer is still running are loaded first and updated one by one: the elapsed time is added to
 * their kitchen duration and each is reported to the application. Then a single bulk update sets
 * progress status, push type and the unsynced flag on all orders matching the same limits. When
 * the task is not cancelled, the listener is told afterwards through onPaidOrderClosed.
 */
package org.velterix.galmelor.tasks.orders;

import android.util.Log;

import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.tasks.BistroIndeterminedAsyncTask;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.OrderTableWelroRia;

import pl.aprilapps.ui.IAaTask;

/**
 * This class is an async task that closes paid orders in the local database.
 * 
 *
 */
public class ClosePaidOrdersTask extends BistroIndeterminedAsyncTask<Void, Void, Void> implements Contract.Common, Contract.Order{
    public final User cashier;
    public List<Room> roomList;
    public List<Target> targetList;
    public final boolean withDelivery;
    public final GalmelorApplication app;

    /**
     * 
     * @param listener will actualize view when task was completed.
     * @param user = current cashier
     */
    public ClosePaidOrdersTask(OnClosePaidOrdersListener listener, User user, List<Room> roomList, List<Target> targetList, boolean withDelivery, GalmelorApplication app) {
        super(listener);
        this.cashier = user;
        this.roomList = roomList;
        this.targetList = targetList;
        this.withDelivery = withDelivery;
        this.app = app;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            PBLDbUtils.beginTransaction();
            
            // Same limits as the bulk update below, narrowed to orders whose kitchen timer has not
            // been stopped. The bulk update builds a fresh builder because this one gets the extra
            // condition.
            WelroRiaWhereBuilder conditions = GetOpenOrdersTask.prepareUpdateBuilder(cashier, roomList, targetList, withDelivery);
            conditions.isNull("kitchen_last_stopped_at");
            conditions.and(2);
            List<Order> orders = OrderTableWelroRia.getOrderForOpenOrders(conditions.build(), null, 0, 0);
            for (Order order : orders) {
                // An order that never started in the kitchen gets start and stop set to the same
                // moment, so it adds zero seconds.
                if (order.getKitchenStartedAt() == null) {
                    order.setKitchenStartedAt(PBLDateUtils.getDate());
                }
                order.setKitchenLastStoppedAt(PBLDateUtils.getDate());
                // Duration is in seconds and accumulates across start/stop cycles: started
                // 10:00:00, stopped 10:30:00 with 600 already stored gives 1800 + 600 = 2400.
                order.setDurationKitchen(((order.getKitchenLastStoppedAt().getTime() - order.getKitchenStartedAt().getTime()) / 1000) + order.getDurationKitchen());
                // Capped at 6 hours, i.e. 21600 seconds; a timer total of 7 hours is stored as
                // 21600.
                if (order.getDurationKitchen() >= 6 * 3600) {
                    order.setDurationKitchen(6 * 3600);
                }
                try {
                    
                    WelroRiaUpdateBuilder map = new WelroRiaUpdateBuilder();
                    map.put("kitchen_started_at", order.getKitchenStartedAt());
                    map.put("kitchen_last_stopped_at", order.getKitchenLastStoppedAt());
                    map.put("kitchen_duration", Long.valueOf(order.getDurationKitchen()));
                    // Orders with a driver and no delivery time are marked delivered now as part
                    // of closing.
                    if(order.getDriverDeliveredAt() == null && order.hasDriver()) {
                        map.put("driver_delivered_at", PBLDateUtils.getDate());
                    }
                    order.update(map);
                    
                    app.orderChanged(order.getId(), null);
                    
                } catch (Exception e) {
                    // A failing order is logged and skipped; the loop and the bulk update still
                    // run.
                    Log.e("GalmeLor", e.toString(), e);
                }
            }
            
            // Covers every matching paid, not-taken order, including ones whose timer was already
            // stopped and so were not in the loop above. is_synced false together with the push
            // type marks them to be pushed again.
            OrderTableWelroRia.update(new WelroRiaUpdateBuilder()
                .put("updated_at", PBLDateUtils.getDate())
                .put("push_type", PushType.full_with_progress_status)
                .put("progress_status", ProgressStatus.taken)
                .put("is_synced", false),
                GetOpenOrdersTask.prepareUpdateBuilder(cashier, roomList, targetList, withDelivery).build());
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        } finally {
            // Runs even when an exception ends the work early.
            PBLDbUtils.endTransaction();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void x) {
        super.onPostExecute(x);
        // onPaidOrderClosed is skipped for a cancelled task.
        if (!isCancelled()) {
            getListener().onPaidOrderClosed();
        }
    }

    @Override
    public OnClosePaidOrdersListener getListener() {
        return (OnClosePaidOrdersListener) super.getListener();
    }
    
    /**
     * Listener notified when paid orders have been closed.
     *
     *
     */
    public interface OnClosePaidOrdersListener extends IAaTask {
        
        /**
         * Called after the task completed.
         */
        public void onPaidOrderClosed();
    }
    
}

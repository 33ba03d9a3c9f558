/*
 * Marks paid open orders as taken. Inside one database transaction it stops the kitchen clock on
 * each matching order that has not been stopped yet, adds the elapsed time to its kitchen duration
 * and adjusts its driver fields. It then bulk-updates every order matching the paid-orders query
 * built by GetOpenOrdersTask.buildPaidOrdersQuery from this task's user, rooms, targets and
 * options. subscribe starts the thread. The number of orders handled is posted to the listener on
 * the main looper unless unsubscribe was called.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnClosePaidOrdersListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.OrderTableWelroRia;

/**
 * changes state of paid orders.
 */
public class ClosePaidOrdersTask extends Thread implements Subscriber<OnClosePaidOrdersListener>, Contract.Common,
        Contract.Order {

    public static final String logTag = "ClosePaidOrdersTask";

    public final List rooms;

    public final List targets;

    public final Set options;

    public final POSlibApp app;

    public final Handler handler;

    public final AtomicBoolean active = new AtomicBoolean();

    public final User user;

    public OnClosePaidOrdersListener listener;

    public ClosePaidOrdersTask(User user, List<Room> rooms, List<Target> targets, Set<ClosePaidOrdersOptions> options, POSlibApp app) {
        this.user = user;
        this.rooms = rooms;
        this.targets = targets;
        this.options = options;
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread. The count is 0 when the transaction body threw.
     */
    public final void notifyClosed(final int count) {
        if (active.get()) {
            listener.onPaidOrderClosed(count);
        }
    }

    @Override
    public void run() {
        long begNanos = System.nanoTime();
        PBLUtils.setThreadName(this);
        int count = 0;
        try {
            try {
                PBLDbUtils.beginTransaction();
                WelroRiaWhereBuilder builder = GetOpenOrdersTask.buildPaidOrdersQuery(user, rooms, targets, options);
                // Limits the per-order loop to orders whose kitchen time is still running, so a
                // stopped order does not get its time added twice.
                builder.isNull("kitchen_last_stopped_at");
                builder.and(2);

                List<Order> orders = OrderTableWelroRia.getOrderForOpenOrders(builder.build(), null, 0, 0);
                Date now = PBLDateUtils.getDate();
                // Counts every selected order, including any whose own update fails below.
                count = orders.size();

                for (Order order : orders) {
                    if (order.getKitchenStartedAt() == null) {
                        // orders that never reached the kitchen start now
                        order.setKitchenStartedAt(now);
                    }
                    order.setKitchenLastStoppedAt(now);
                    // add the time spent in the kitchen
                    order.setDurationKitchen(((order.getKitchenLastStoppedAt().getTime() - order.getKitchenStartedAt().getTime()) / 1000) + order.getDurationKitchen());
                    order.setProgressStatusUpdatedAt(now);
                    // obcina do ilosci sekund 6 godzin
                    if (order.getDurationKitchen() >= 6 * 60 * 60) {
                        order.setDurationKitchen(6L * 60 * 60);
                    }
                    // A failure on one order is logged and the loop goes on to the next.
                    try {
                        WelroRiaUpdateBuilder welroRiaUpdateBuilder = new WelroRiaUpdateBuilder();
                        welroRiaUpdateBuilder.put("kitchen_started_at", order.getKitchenStartedAt());
                        welroRiaUpdateBuilder.put("kitchen_last_stopped_at", order.getKitchenLastStoppedAt());
                        welroRiaUpdateBuilder.put("kitchen_duration", Long.valueOf(order.getDurationKitchen()));
                        welroRiaUpdateBuilder.put("progress_status_updated_at", order.getProgressStatusUpdatedAt());
                        // Orders that are not deliveries lose their driver. A delivery with a
                        // driver but no delivered time is marked delivered now.
                        if (order.hasDriver() && order.getTarget() != Target.delivery) {
                            welroRiaUpdateBuilder.put("driver_id", (UUID) null);
                        } else if (order.getDriverDeliveredAt() == null && order.hasDriver()) {
                            welroRiaUpdateBuilder.put("driver_delivered_at", now);
                        }
                        order.update(welroRiaUpdateBuilder);
                        // The app is told about each order after its row is written.
                        app.orderChanged(order.getId(), null);
                    } catch (Exception e) {
                        Log.e(logTag, e.toString(), e);
                    }
                }

                WelroRiaUpdateBuilder welroRiaUpdateBuilder = new WelroRiaUpdateBuilder();
                welroRiaUpdateBuilder.put("updated_at", now);
                welroRiaUpdateBuilder.put("push_type", PushType.full_with_progress_status);
                welroRiaUpdateBuilder.put("progress_status", ProgressStatus.taken);
                welroRiaUpdateBuilder.put("is_synced", Boolean.FALSE);
                // The query is built again without the kitchen filter, so this update also reaches
                // paid orders that were already stopped. It marks them taken and unsynced with the
                // full push type.
                OrderTableWelroRia.update(welroRiaUpdateBuilder, GetOpenOrdersTask.buildPaidOrdersQuery(user, rooms, targets, options).build());
            } catch (Exception e) {
                // Any failure in the body reports zero, even if some rows were already written.
                count = 0;
                Log.e(logTag, e.toString(), e);
            }
        } finally {
            // The transaction is ended whether or not the body threw.
            PBLDbUtils.endTransaction();
        }

        long endNanos = System.nanoTime();
        Log.i(logTag, "" + (endNanos - begNanos));

        if (active.get()) {
            final int finalCount = count;
            handler.post(() -> notifyClosed(finalCount));
        }
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnClosePaidOrdersListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }

    public enum ClosePaidOrdersOptions {
        withDelivery,
        exceptQueueAndInProgress,
        oldOrders;

        /**
         * Returns the three options in declaration order, the same set as values().
         */
        public static ClosePaidOrdersOptions[] getAllOptions() {
            return new ClosePaidOrdersOptions[]{ClosePaidOrdersOptions.withDelivery, ClosePaidOrdersOptions.exceptQueueAndInProgress, ClosePaidOrdersOptions.oldOrders};
        }

    }
}

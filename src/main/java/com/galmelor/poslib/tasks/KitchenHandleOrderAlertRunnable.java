/*
 * Raises a kitchen alert when an order is still waiting in the queue: run() reloads the order by
 * id and, only if its progress status is still enqueued, persists an active alert for the order's
 * user whose message includes alertMinutes.
 */
package com.galmelor.poslib.tasks;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.UUID;

public class KitchenHandleOrderAlertRunnable implements Runnable {
    public final UUID orderId;
    public final POSlibApp app;
    public final int alertMinutes;

    public KitchenHandleOrderAlertRunnable(UUID orderId, int alertMinutes, POSlibApp app) {
        this.orderId = orderId;
        this.app = app;
        this.alertMinutes = alertMinutes;
    }

    @Override
    public void run() {
        // A null id makes run() do nothing.
        if (orderId != null) {
            Order order = PBLDbUtils.getOrder(orderId);
            // Any other progress status writes no alert.
            if (ProgressStatus.enqueued == order.getProgressStatus()) {
                KitchenAlert alert = KitchenAlert.newKitchenAlertAlertInstance(order.getUser(), order, app.getTerminalShortId());
                alert.setActive(true);
                String content = app.getString(R.string.alerts_kitchen_does_not_change_order, alertMinutes) + '\n';
                alert.setContent(content);
                alert.persistWithTime(PBLDateUtils.getDate());
            }
        }
    }

}

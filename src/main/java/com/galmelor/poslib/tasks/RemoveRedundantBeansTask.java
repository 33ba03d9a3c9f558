/*
 * Clears synced data from the local database and adjusts kitchen progress of paid orders. execute
 * loads synced history orders, deletes their rows in child tables, then the orders, then synced
 * user notifications. It then calls cleanupForModules, which marks paid orders as taken depending
 * on which modules the location has enabled. Finally it broadcasts a sync-update intent so
 * listeners reload.
 */
package com.galmelor.poslib.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserNotificationTableWelroRia;

/**
 * Removes synced history orders with their related rows and synced user notifications
 */
public class RemoveRedundantBeansTask implements Constants {
    public static final String LOG_TAG = RemoveRedundantBeansTask.class.getName();
    public final Context context;
    /**
     * May be null, in which case cleanupForModules does nothing.
     */
    public final Location location;

    public RemoveRedundantBeansTask(Context context, Location location) {
        this.context = context;
        this.location = location;
    }

    /**
     * marks active paid orders that are not taken yet as taken
     */
    public final void resetPaidOrders() {
        try {
            WelroRiaWhereBuilder where = new WelroRiaWhereBuilder();
            where.eq("status", Status.paid);
            where.notEq("progress_status", ProgressStatus.taken);
            where.eq("active", true);
            where.and(3);

            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();

            builder.put("updated_at", PBLDateUtils.getDate());
            builder.put("kitchen_last_stopped_at", PBLDateUtils.getDate());
            builder.put("progress_status", ProgressStatus.taken);
            // Changed orders are marked unsynced so the update is pushed again.
            builder.put("is_synced", false);

            OrderTableWelroRia.update(builder, where.build());
        } catch (SQLException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * marks active paid orders completed more than a day ago as taken
     */
    public final void resetOldCompletedOrders() {
        try {
            WelroRiaWhereBuilder where = new WelroRiaWhereBuilder();
            where.eq("active", true);
            where.eq("status", Status.paid);
            where.eq("progress_status", ProgressStatus.completed);
            // Cutoff is one day before the current date, compared in milliseconds; with now at
            // noon on day 10, orders completed before noon on day 9 match.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(PBLDateUtils.getDate());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            where.lt("completed_at", calendar.getTimeInMillis());
            where.and(4);

            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();

            builder.put("updated_at", PBLDateUtils.getDate());
            builder.put("kitchen_last_stopped_at", PBLDateUtils.getDate());
            builder.put("progress_status", ProgressStatus.taken);
            builder.put("is_synced", false);

            OrderTableWelroRia.update(builder, where.build());
        } catch (SQLException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    public final void cleanupForModules() {
        if (location == null) {
            return;
        }
        // With open orders and kitchen both disabled, all paid orders not yet taken are reset;
        // with only open orders disabled, only those completed over a day ago are; otherwise
        // nothing changes.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, location)
                && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, location)) {
            resetPaidOrders();
        } else if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, location)) {
            resetOldCompletedOrders();
        }
    }

    /**
     * Delete rows whose column value is one of the ids
     */
    public final void deleteRows(String table, String column, List<UUID> ids) {
        // An empty list is skipped, which avoids an empty IN list; ids a and b give the condition
        // column in ('a','b').
        if (!ids.isEmpty()) {
            int count = WelroRiaDatabaseHelper.getDB().delete(table, column + " in ('" + TextUtils.join("','", ids) + "')", null);
            Log.e("REMOVING UNN. BEANS", "Removing " + table + ": " + count);
        }
    }

    /**
     * Extract id property from beans
     */
    public final List<UUID> extractIds(List<? extends WelroRiaInterface> beans) {
        List<UUID> ids = new ArrayList<>();
        for (WelroRiaInterface bean : beans) {
            // Each bean id must be a UUID, or the cast throws; deleteOrderRelated catches that.
            ids.add((UUID) bean.getId());
        }
        return ids;
    }

    /**
     * removes synced history orders and notifications, updates order progress and notifies the sync listeners
     */
    public void execute() {
        long startTime = System.currentTimeMillis();

        // Deletion runs before cleanupForModules, so deleted history orders are not updated.
        deleteOrderRelated(loadHistoryOrders());
        cleanupForModules();

        Log.e("REMOVING UNN. BEANS", "Time: " + (System.currentTimeMillis() - startTime) + "ms");

        // Sent after both steps so receivers see the final state.
        Intent intent = new Intent();
        intent.setAction("action_sync_service_last_update");
        intent.putExtra("bundle_new_order", true);
        context.sendBroadcast(intent);
    }

    /**
     * load synced history orders
     */
    public final List<? extends WelroRiaInterface> loadHistoryOrders() {
        // Only orders that are both in history and synced are loaded, newest payment first.
        return OrderTableWelroRia.getEmpty("is_history=1 AND is_synced=1", "paid_at DESC", Integer.MAX_VALUE, 2000);
    }

    public final List<? extends WelroRiaInterface> loadSyncedNotifications() {
        return UserNotificationTableWelroRia.getEmpty("is_synced=1", "created_at DESC", Integer.MAX_VALUE, 2000);
    }

    public final void deleteOrderRelated(List<? extends WelroRiaInterface> orders) {
        try {
            // Child rows are deleted before the orders they reference; the orders themselves go
            // last.
            if (orders.size() > 0) {
                List<UUID> ids = extractIds(orders);
                // order payments
                deleteRows("payments", "order_id", ids);
                // order items
                deleteRows("order_items", "order_id", ids);
                // order item ingredients
                deleteRows("order_item_ingredients", "order_id", ids);
                // order applied discounts
                deleteRows("applied_discounts", "order_id", ids);
                // order tax totalizers
                deleteRows("order_tax_totalizers", "order_id", ids);
                // invoice orders
                deleteRows("invoice_orders", "order_id", ids);
                // invoice positions
                deleteRows("invoice_positions", "order_id", ids);
                // order clients
                deleteRows("order_clients", "order_id", ids);
                // order print events
                deleteRows("order_print_events", "order_id", ids);
                // kitchen alerts
                deleteRows("kitchen_alerts", "order_id", ids);
                // notes
                deleteRows("notes", "order_id", ids);
                // orders
                deleteRows("orders", "id", ids);
            }

            // notifications
            List<? extends WelroRiaInterface> history = loadSyncedNotifications();
            deleteRows("user_notifications", "id", extractIds(history));
        } catch (Exception e) {
            // Errors are only logged; deletions already done stay done.
            Log.e(LOG_TAG, e.toString(), e);
        }
    }
}

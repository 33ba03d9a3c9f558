/*
 * Loads one page of orders from a given id list, newest payment first, on a background thread and
 * posts them to a history listener on the main thread, grouped by payment date. run queries the
 * orders by id, optionally only those of one cashier, turns each row into a history object and
 * appends it under its date key. It starts from a copy of existingHistory unless clearList asks
 * for a fresh map. subscribe starts the thread; unsubscribe clears running, which postHistory and
 * deliverHistory both check.
 */
package org.velterix.galmelor.tasks;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryObject;
import org.velterix.galmelor.interfaces.OnLoadOrderHistoryTaskListener;
import org.welroria.WelroRiaDatabaseHelper;

import pl.aprilapps.utils.AaCursorTools;

public class LoadOrderFiscalizationTask extends Thread
        implements Subscriber<OnLoadOrderHistoryTaskListener>,
        Constants {

    public static final String LOG_TAG = "LoadOrderFiscalizationTask";
    public final AtomicBoolean running = new AtomicBoolean();
    public final List<String> orderIds;
    public final User cashier;

    public final Handler handler;
    public final GalmelorApplication app;
    /**
     * run copies each list before adding to it; the error path posts this map itself.
     */
    public final LinkedHashMap<String, ArrayList<OrderHistoryObject>> existingHistory;
    public final boolean clearList;
    /**
     * Rows skipped before the page starts; a page holds 30 orders.
     */
    public final long offset;

    public OnLoadOrderHistoryTaskListener listener;

    public LoadOrderFiscalizationTask(GalmelorApplication app,
            LinkedHashMap<String, ArrayList<OrderHistoryObject>> existingHistory,
            long offset,
            boolean clearList,
            User cashier,
            List<String> orderIds) {
        this.app = app;
        this.existingHistory = existingHistory;
        this.offset = offset;
        this.clearList = clearList;
        this.orderIds = orderIds;
        this.cashier = cashier;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread and rechecks running, so a result posted before unsubscribe is not
     * delivered after it.
     */
    public final void deliverHistory(LoadOrderHistoryTaskResponse response) {
        if (running.get()) {
            listener.onHistoryLoaded(response);
        }
    }

    public final void postHistory(LoadOrderHistoryTaskResponse response) {
        if (running.get()) {
            handler.post(() -> deliverHistory(response));
        }
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);

        try {
            // With no ids the where clause would be empty, so an empty result is posted at once
            // and no query runs.
            if (orderIds.isEmpty()) {
                postHistory(new LoadOrderHistoryTaskResponse(true, true, new LinkedHashMap<>()));
                return;
            }

            StringBuilder sqlBuilder = new StringBuilder();

            sqlBuilder.append("SELECT  " +
                    "o.id, " +
                    "o.created_at, " +
                    "o.is_read_only, " +
                    "o.paid_at, " +
                    "o.completed_at, " +
                    "o.target, " +
                    "o.order_no, " +
                    "o.terminal_short_id, " +
                    "o.gross_price_total, " +
                    "o.status");

            sqlBuilder
                    .append(" FROM orders o ");

            sqlBuilder
                    .append(" WHERE (");

            // Builds o.id="a" OR o.id="b" for ids a and b, all inside one pair of parentheses so
            // the cashier condition below applies to every id.
            Iterator<String> iterator = orderIds.iterator();

            while (iterator.hasNext()) {
                String id = iterator.next();

                sqlBuilder
                        .append("o.id=\"" + id + "\"");

                if (iterator.hasNext()) {
                    sqlBuilder
                            .append(" OR ");
                }

            }

            sqlBuilder
                    .append(") ");

            if (cashier != null) {
                sqlBuilder
                        .append("AND o.cashier_id='" + cashier.getId()
                                .toString() + "' ");
            }

            // one row more than the page size tells whether a next page exists
            sqlBuilder
                    .append(" GROUP BY o.id ORDER BY o.paid_at DESC LIMIT " + 31 + " OFFSET " + offset + " ;");

            Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(sqlBuilder.toString(), null);

            LinkedHashMap<String, ArrayList<OrderHistoryObject>> historyList = new LinkedHashMap<>();
            // Each date list is copied into the new map in the same key order, so adding rows
            // never changes the caller's lists.
            if (!clearList) {
                for (String key : existingHistory.keySet()) {
                    historyList.put(key, new ArrayList<>(existingHistory.get(key)));
                }
            }

            // Example: with offset 0 and 31 rows returned, rows 1 to 30 are read and the 31st only
            // sets hasNextPage; with 30 or fewer rows it stays false.
            int counter = 0;
            boolean hasNextPage = false;
            try {
            while (cursor.moveToNext()) {
                if (counter == 30) {
                    hasNextPage = true;
                    break;
                }

                counter++;

                AaCursorTools cursorTools = new AaCursorTools(cursor);

                OrderHistoryObject object = new OrderHistoryObject(cursorTools, app);

                // Rows are grouped by the date string of their payment time. Because the query
                // sorts by that time descending, new keys are added newest first, after any kept
                // from existingHistory.
                String dateString = PBLStringUtils.getDateString(object.getOrderPaidAt());
                ArrayList<OrderHistoryObject> orderHistoryObjects = historyList.get(dateString);

                // The date key is created before the details check, so a row without details can
                // leave an empty list under its date.
                if (orderHistoryObjects == null) {
                    orderHistoryObjects = new ArrayList<>();
                    historyList.put(dateString, orderHistoryObjects);
                }
                if (object.getDetails() != null) {
                    orderHistoryObjects.add(object);
                }

            }
            } finally {
                cursor.close();
            }

            postHistory(new LoadOrderHistoryTaskResponse(clearList, hasNextPage, historyList));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Loading order history failed", e);

            // On any failure, the history that was passed in is posted again unchanged, with
            // hasNextPage false.
            postHistory(new LoadOrderHistoryTaskResponse(false, false, existingHistory));
        }

        long endTime = System.nanoTime();
        Log.i(LOG_TAG, "" + (endTime - startTime));

    }

    @Override
    public void unsubscribe() {
        running.set(false);
    }

    @Override
    public void subscribe(OnLoadOrderHistoryTaskListener listener) {
        this.listener = listener;
        running.set(true);
        // Starts the thread, so subscribe can be called only once per task.
        start();

    }

}

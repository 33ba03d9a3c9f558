/*
 * Loads one page of closed order history from the local SQLite database on a background thread and
 * hands it back to the main thread as lists of orders grouped by paid date. The SQL is assembled
 * step by step. Joins and conditions are added only for the filters that are non-null, and rows
 * are grouped per order and paged with LIMIT/OFFSET. The page is either merged into copies of the
 * caller's existing groups or replaces them. Delivery goes through a main-looper Handler and is
 * dropped once the caller has unsubscribed.
 */
package org.velterix.galmelor.tasks;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryObject;
import org.velterix.galmelor.interfaces.OnLoadOrderHistoryTaskListener;
import org.welroria.WelroRiaDatabaseHelper;

import pl.aprilapps.utils.AaCursorTools;

public class LoadOrderHistoryTask extends Thread implements Subscriber<OnLoadOrderHistoryTaskListener>, Constants {

    public static final String LOG_TAG = LoadOrderHistoryTask.class.getSimpleName();

    /**
     * One more row than a page is requested so the extra row can signal a next page: 30 orders are
     * built and the 31st only sets hasNextPage.
     */
    private static final int LIMIT = 31;
    public OnLoadOrderHistoryTaskListener listener;
    /**
     * Set on the calling thread by subscribe/unsubscribe and read from both the worker and the
     * main thread, so it is atomic.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    /**
     * Becomes true only when a result or failure has actually been handed to the listener on the
     * main thread.
     */
    public final AtomicBoolean finished = new AtomicBoolean();
    public final GalmelorApplication application;
    /**
     * Date-keyed groups from earlier pages, returned unchanged on failure and copied into the new
     * result when clearList is false.
     */
    public final LinkedHashMap existingItems;
    /**
     * Passed straight into the SQL OFFSET clause.
     */
    public final long offset;
    public final boolean clearList;
    public final User cashier;
    public final Room room;
    public final PaymentMethod paymentMethod;
    public final PlaceType place;
    public final Client client;
    public final Target target;
    public final Status status;
    public final CashReport cashReport;
    public final String searchQuery;
    public final OrderPrintEvent.OrderPrintEventStatus printEventStatus;
    public final Handler mainHandler;

    public LoadOrderHistoryTask(GalmelorApplication application, LinkedHashMap<String, ArrayList<OrderHistoryObject>> existingItems, long offset, boolean clearList,
                                User cashier, Room room, PaymentMethod paymentMethod, Status status, Target target, PlaceType place, Client client, CashReport cashReport, String
                                        searchQuery, OrderPrintEvent.OrderPrintEventStatus printEventStatus) {
        this.application = application;
        this.existingItems = existingItems;
        this.offset = offset;
        this.clearList = clearList;
        this.cashier = cashier;
        this.room = room;
        this.paymentMethod = paymentMethod;
        this.place = place;
        this.client = client;
        this.target = target;
        this.status = status;
        this.cashReport = cashReport;
        this.searchQuery = searchQuery;
        this.printEventStatus = printEventStatus;
        // Bound to the main looper regardless of which thread builds the task, so listener
        // callbacks always run on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread after being posted from run(). It checks subscribed again because
     * the caller may unsubscribe between the post and its execution, and then the listener is not
     * called.
     */
    public final void deliverResult(boolean hasNextPage, LinkedHashMap<String, ArrayList<OrderHistoryObject>> allItems) {
        if (subscribed.get()) {
            finished.set(true);
            listener.onHistoryLoaded(new LoadOrderHistoryTaskResponse(clearList, hasNextPage, allItems));
        }
    }

    /**
     * On failure the caller gets back the items it already had, with clearList false, so nothing
     * on screen is wiped. hasNextPage is false, so paging stops there.
     */
    private void notifyFailed() {
        if (subscribed.get()) {
            finished.set(true);
            listener.onHistoryLoaded(new LoadOrderHistoryTaskResponse(false, false, existingItems));
        }
    }

    /**
     * True once a result was delivered, or once the caller unsubscribed even if the query is still
     * running.
     */
    public boolean isFinished() {
        return finished.get() || !subscribed.get();
    }

    @Override
    public void run() {
        long t1 = System.nanoTime();
        PBLUtils.setThreadName(this);
        try {
            StringBuilder queryBuilder = new StringBuilder();
            // The select part must be written first. Its return value tells whether the multi
            // print-event mode is active, which later adds a join and a HAVING clause.
            boolean isMultiFish = appendSelect(queryBuilder);
            // Joins are added only for filters that need columns from other tables. Each can yield
            // several rows per order, which the GROUP BY o.id below folds back to one.
            if (paymentMethod != null) {
                queryBuilder.append(" LEFT JOIN payments ON o.id = payments.order_id AND payments.active=1");
            }
            if (client != null) {
                queryBuilder.append(" LEFT JOIN order_clients ON o.id = order_clients.order_id AND order_clients.active=1");
            }
            if (place != null) {
                queryBuilder.append(" LEFT JOIN order_items ON order_items.order_id = o.id AND order_items.active=1");
            }
            if (printEventStatus != null && (printEventStatus == OrderPrintEvent.OrderPrintEventStatus.multi || printEventStatus == OrderPrintEvent.OrderPrintEventStatus.multi_terminal)) {
                queryBuilder.append(" LEFT JOIN order_print_events ON o.id = order_print_events.order_id AND order_print_events.active=1");
            }
            // Base conditions for every query: exclude open orders, inactive orders and rejected
            // ones. The parenthesised group is closed after the cash report and room conditions.
            queryBuilder.append(" WHERE (o.status!='" + Status.open + "' AND o.active=1 AND o.progress_status!='" + ProgressStatus.rejected + "' ");

            // With a cash report, orders whose receipt is printed or printed non-fiscal are left
            // out.
            if (cashReport != null) {
                queryBuilder.append(" AND ( receipt_status!='" + ReceiptStatus.printed + "' AND receipt_status!='" + ReceiptStatus.printed_non_fiscal + "') ");
            }

            // A room marked as no room matches orders with a NULL room_id instead of a specific
            // id.
            if (room != null && !room.isNoRoom()) {
                queryBuilder.append(" AND o.room_id = '" + room.getId().toString() + "' ");
            } else if (room != null && room.isNoRoom()) {
                queryBuilder.append(" AND o.room_id IS NULL ");
            }
            queryBuilder.append(") ");

            if (target != null) {
                queryBuilder.append(" AND o.target = '" + target + "' ");
            }
            if (status != null) {
                queryBuilder.append(" AND o.status = '" + status + "' ");
            }
            if (client != null) {
                queryBuilder.append(" AND client_id = '" + client.getId().toString() + "' ");
            }
            // The no-payment-method choice still joins payments but adds no payment_method_id
            // condition.
            if (paymentMethod != null && !paymentMethod.isNoPaymentMethod()) {
                queryBuilder.append(" AND payment_method_id='" + paymentMethod.getId() + "' ");
            }

            // Rows come from the order_items join, so an order matches if at least one active item
            // has this place.
            if (place != null) {
                queryBuilder.append(" AND order_items.place = '" + place.toString() + "' ");
                queryBuilder.append(" AND order_items.item_id IS NOT NULL ");
            }

            if (cashier != null) {
                queryBuilder.append(" AND o.cashier_id='" + cashier.getId().toString() + "' ");
            }
            // Only orders paid at or after the report start are included. For a tablet report they
            // are further limited to the report's terminal.
            if (cashReport != null) {
                queryBuilder.append(" AND o.paid_at>='" + cashReport.getStartsAt().getTime() + "'");
                if (cashReport.getType() == CashReport.CashReportType.tablet) {
                    queryBuilder.append(" AND o.terminal_short_id=\"" + cashReport.getTerminalId() + "\"");
                }
            }

            // Matches a substring of either TRANSACTION_ID (terminal short id followed by order
            // number, built in appendSelect) or barcode.
            if (searchQuery != null) {
                // Single quotes are doubled so the search text stays inside the SQL literal
                String escapedQuery = searchQuery.replace("'", "''");
                queryBuilder.append(" AND (");
                queryBuilder.append("TRANSACTION_ID LIKE '%" + escapedQuery + "%' OR ");
                queryBuilder.append("barcode LIKE '%" + escapedQuery + "%') ");
            }

            // The terminal variants restrict to this device's terminal first. Printed matches
            // printed or printed non-fiscal receipts, unknown matches unknown or not printed, and
            // multi requires printed receipt or invoice events created by the printer service.
            if (printEventStatus != null) {
                if (OrderPrintEvent.OrderPrintEventStatus.multi_terminal == printEventStatus || OrderPrintEvent.OrderPrintEventStatus.unknown_terminal == printEventStatus) {
                    queryBuilder.append(" AND o.terminal_short_id=\"" + application.getTerminalShortId() + "\"");
                }
                if (OrderPrintEvent.OrderPrintEventStatus.printed == printEventStatus) {
                    queryBuilder.append(" AND ( o.receipt_status='" + ReceiptStatus.printed + "'");
                    queryBuilder.append(" OR o.receipt_status='" + ReceiptStatus.printed_non_fiscal + "') ");
                } else if (OrderPrintEvent.OrderPrintEventStatus.unknown == printEventStatus ||
                        OrderPrintEvent.OrderPrintEventStatus.unknown_terminal == printEventStatus) {
                    queryBuilder.append(" AND ( o.receipt_status='" + ReceiptStatus.unknown + "'");
                    queryBuilder.append(" OR o.receipt_status='" + ReceiptStatus.not_printed + "') ");
                } else if (printEventStatus == OrderPrintEvent.OrderPrintEventStatus.multi || printEventStatus == OrderPrintEvent.OrderPrintEventStatus.multi_terminal) {
                    queryBuilder.append(" AND ");
                    queryBuilder.append("order_print_events.receipt_status='" + ReceiptStatus.printed + "'" + " AND (");
                    queryBuilder.append("order_print_events.type='" + OrderPrintType.receipt + "'" + " OR ");
                    queryBuilder.append("order_print_events.type='" + OrderPrintType.invoice + "') AND ");
                    queryBuilder.append("creator='" + OrderPrintCreator.printer_service + "'");
                }
            }

            // One row per order. In multi mode HAVING keeps only orders whose group counts more
            // than one distinct transaction_id.
            queryBuilder.append(" GROUP BY o.id");
            queryBuilder.append(isMultiFish ? " HAVING FISCALIZED_COUNT>1" : "");
            // Newest paid first. With LIMIT 31 and offset 30 the query returns rows 31 to 61 of
            // the ordered set.
            queryBuilder.append(" ORDER BY o.paid_at DESC LIMIT " + LIMIT + " OFFSET " + offset + " ;");

            Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(queryBuilder.toString(), null);

            LinkedHashMap<String, ArrayList<OrderHistoryObject>> allItems = new LinkedHashMap<>();
            // Each existing list is copied into a new ArrayList, so appending rows here does not
            // change the lists held in the caller's map.
            if (!clearList) {
                for (Object key : existingItems.keySet()) {
                    allItems.put((String) key, new ArrayList<>((ArrayList<OrderHistoryObject>) existingItems.get(key)));
                }
            }
            int counter = 0;

            boolean hasNextPage = false;
            try {
            while (cursor.moveToNext()) {
                // Example with 31 rows returned: rows 1 to 30 raise counter to 30, then the 31st
                // row hits 30 == LIMIT - 1 and sets hasNextPage. With 25 rows the loop ends
                // normally and hasNextPage stays false.
                if (counter == LIMIT - 1) {
                    hasNextPage = true;
                    break;
                }
                counter += 1;
                AaCursorTools cursorTools = new AaCursorTools(cursor);

                OrderHistoryObject orderHistoryObject = new OrderHistoryObject(cursorTools, application);

                // Rows are keyed by the date string of paid_at. Because the query is sorted newest
                // first and the map keeps insertion order, days appear newest first, and a day
                // already present from an earlier page is extended.
                if (cashReport == null) {
                    String dateString = PBLStringUtils.getDateString(orderHistoryObject.getOrderPaidAt());
                    ArrayList<OrderHistoryObject> objectList = allItems.get(dateString);
                    if (objectList == null) {
                        objectList = new ArrayList<>();
                        allItems.put(dateString, objectList);
                    }
                    // Rows without details are not shown, but they still count toward the page and
                    // still create their date key, which can leave an empty list.
                    if (orderHistoryObject.getDetails() != null) {
                        objectList.add(orderHistoryObject);
                    }
                } else if (!orderHistoryObject.getReceiptStatus().equals(ReceiptStatus.printed) &&
                        !orderHistoryObject.getReceiptStatus().equals(ReceiptStatus.printed_non_fiscal)) {
                    String dateString = PBLStringUtils.getDateString(orderHistoryObject.getOrderPaidAt());
                    ArrayList<OrderHistoryObject> objectList = allItems.get(dateString);
                    if (objectList == null) {
                        objectList = new ArrayList<>();
                        allItems.put(dateString, objectList);
                    }
                    if (orderHistoryObject.getDetails() != null) {
                        objectList.add(orderHistoryObject);
                    }
                }
            }
            } finally {
                // Closed in finally so the cursor is released even when building a row throws.
                cursor.close();
            }
            // Values are captured in effectively final locals for the lambda. Delivery itself
            // happens later on the main thread.
            if (subscribed.get()) {
                Handler handler = mainHandler;
                boolean finalHasNextPage = hasNextPage;
                handler.post(() -> deliverResult(finalHasNextPage, allItems));
            }
        } catch (Exception e) {
            // Any failure, from building the SQL to reading rows, is logged. The caller then gets
            // its previous items through notifyFailed on the main thread.
            Log.e(LOG_TAG, "Loading order history failed", e);
            if (subscribed.get()) {
                mainHandler.post(this::notifyFailed);
            }
        }
        long t2 = System.nanoTime();
        // Logs the elapsed time of run() in nanoseconds.
        Log.i(LOG_TAG, "" + ((t2 - t1)));
    }

    /**
     * Writes the SELECT and FROM part with the orders table aliased as o. In multi mode it adds
     * FISCALIZED_COUNT, a count of distinct transaction_id values per order group that the HAVING
     * clause uses.
     */
    public final boolean appendSelect(StringBuilder queryBuilder) {
        boolean isMultiFish = printEventStatus != null && (printEventStatus == OrderPrintEvent.OrderPrintEventStatus.multi || printEventStatus == OrderPrintEvent.OrderPrintEventStatus
                .multi_terminal);
        queryBuilder.append("SELECT  o.id, o.created_at, o.is_read_only, o.paid_at, o.completed_at, o.order_no, o.target, o." +
                "terminal_short_id, o.gross_price_total, o.status, (o.terminal_short_id||order_no) AS TRANSACTION_ID" + (isMultiFish ? "," +
                " count(DISTINCT transaction_id) AS FISCALIZED_COUNT" : "") + " FROM orders o ");
        return isMultiFish;
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnLoadOrderHistoryTaskListener listener) {
        this.listener = listener;
        subscribed.set(true);
        finished.set(false);
        start();
    }
}

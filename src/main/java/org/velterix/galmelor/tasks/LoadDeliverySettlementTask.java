/*
 * Loads delivery orders for one settlement view on a background thread and hands them to a
 * listener on the main thread. subscribe stores the listener, marks the task running and starts
 * the thread. run builds a SQL filter from the settlement kind, the optional payment method and
 * the optional driver, and collects the matching order ids. It then loads full orders by those
 * ids, attaches payments, notes, items and shared user objects to each, and posts the list back.
 * unsubscribe clears the running flag, which run and the main-thread delivery both check, so a
 * task unsubscribed before delivery runs does not reach the listener.
 */
package org.velterix.galmelor.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

public class LoadDeliverySettlementTask extends Thread implements Subscriber<OnDeliverySettlementListener>, Constants {

    public static final String LOG_TAG = "LoadDeliverySettlementTask";

    /**
     * Set by subscribe and cleared by unsubscribe; checked before posting the result and again on
     * the main thread before the listener is called.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    /**
     * Set when the result is handed to the listener; subscribe resets it.
     */
    public final AtomicBoolean finished = new AtomicBoolean();
    public final GalmelorApplication app;
    /**
     * Passed unchanged into the response so the receiver knows whether to replace or extend its
     * list.
     */
    public final boolean clearList;
    /**
     * Bound to the main looper, so posted deliveries run on the UI thread whichever thread created
     * the task.
     */
    public final Handler handler;
    /**
     * When null, orders are not filtered by driver.
     */
    public final User user;
    public final DeliverySettlement settlement;
    /**
     * When null or marked as no payment method, the payments table is neither joined nor filtered
     * on.
     */
    public final PaymentMethod paymentMethod;

    /**
     * Assigned in subscribe; deliverSettlement calls it without a null check, so subscribe must
     * come first.
     */
    public OnDeliverySettlementListener listener;

    public LoadDeliverySettlementTask(DeliverySettlement settlement,
            GalmelorApplication app,
            User user,
            PaymentMethod paymentMethod,
            boolean clearList) {
        this.settlement = settlement;
        this.clearList = clearList;
        this.app = app;
        this.user = user;
        this.paymentMethod = paymentMethod;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread through the handler. hasNextPage is always false here because run
     * loads every matching order in one pass, with no limit.
     */
    private void deliverSettlement(List<Order> ordersDelivered) {

        if (running.get()) {
            finished.set(true);

            listener.onDeliverySettlementReceived(new LoadDeliverySettlementTaskResponse(clearList,
                    false,
                    ordersDelivered,
                    settlement));

        }

    }

    /**
     * Called from run on the worker thread for each loaded order. It reloads the order row,
     * replaces its items and notes with fresh queries keyed by the order id, and swaps its user,
     * cashier and driver for matching instances.
     */
    public final void refreshOrder(Order order) {

        OrderTableWelroRia.refresh(order);

        // Only active top-level items, those with no parent item, are loaded, oldest first.
        order.setOrderItems(OrderItemTableWelroRia.getOrderItemForOpenOrders(
                "order_id = \"" + order.getId() + "\"" + " AND active =1 AND order_item_parent_id IS NULL ",
                "created_at ASC",
                0,
                0));

        //set order notes
        List<Note> orderNotes = NoteTableWelroRia
                .get("order_id = \"" + order.getId() + "\"" + " AND active =1 AND type =\"" + Note.NoteType.order + "\"",
                        null);

        order.setNotes(orderNotes);

        // indexOf matches by equals, so each person on the order is replaced by the equal instance
        // from the application's list when there is one. Otherwise the person is read from the
        // users table by id, and if that finds nothing the order keeps the object it had. Cashier
        // and driver below follow the same steps.
        List<User> users = app.getUsers();
        if (order.getUser() != null) {
            int index = users.indexOf(order.getUser());
            if (index > -1) {
                order.setUser(users.get(index));
            } else {
                List<User> usersLoaded = UserTableWelroRia
                        .getUserForOpenOrders("id = \"" + order.getUser().getId() + "\"",
                                null,
                                0,
                                0);
                if (!usersLoaded.isEmpty()) {
                    order.setUser(usersLoaded.get(0));
                }
            }
        }

        if (order.getCashier() != null) {
            int index = users.indexOf(order.getCashier());
            if (index > -1) {
                order.setCashier(users.get(index));
            } else {
                List<User> usersLoaded = UserTableWelroRia
                        .getUserForOpenOrders("id = \"" + order.getCashier().getId() + "\"",
                                null,
                                0,
                                0);
                if (!usersLoaded.isEmpty()) {
                    order.setCashier(usersLoaded.get(0));
                }
            }
        }

        if (order.getDriver() != null) {
            int index = users.indexOf(order.getDriver());
            if (index > -1) {
                order.setDriver(users.get(index));
            } else {
                List<User> usersLoaded = UserTableWelroRia
                        .getUserForOpenOrders("id = \"" + order.getDriver().getId() + "\"",
                                null,
                                0,
                                0);
                if (!usersLoaded.isEmpty()) {
                    order.setDriver(usersLoaded.get(0));
                }
            }
        }

        if (order.getOrderClient() != null) {
            // Client and recipient refresh themselves; null ones are skipped.
            order.getOrderClient().refresh();

        }

        if (order.getOrderRecipient() != null) {
            order.getOrderRecipient().refresh();

        }

    }

    /**
     * True after delivery, and also whenever the task is not running, which covers both before
     * subscribe and after unsubscribe.
     */
    public boolean isFinished() {
        return finished.get() || !running.get();
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);

        // The same ordering is used for the id query and again when full orders are loaded.
        // On-the-way and settled lists sort by when the driver took the order. Every other kind
        // sorts paid before open, then by progress stage from completed to created, then by
        // creation time.
        StringBuilder sortStringBuilder = new StringBuilder();
        switch (settlement) {
            case on_the_way:
            case settled:
                sortStringBuilder.append("orders.driver_took_at ASC");
                break;
            default:
                sortStringBuilder.append("CASE orders.status WHEN 'paid' THEN 0 WHEN 'open' THEN 1 END, ");
                sortStringBuilder.append("CASE orders.progress_status WHEN 'completed' THEN 0 WHEN 'in_progress' THEN 1 WHEN 'enqueued' THEN 2 WHEN 'created' THEN 3 END, ");
                sortStringBuilder.append("orders.created_at ASC");
                break;
        }

        StringBuilder tablesStringBuilder = new StringBuilder();
        StringBuilder selectionStringBuilder = new StringBuilder();

        tablesStringBuilder.append("orders");

        // With the join, an order with several payments of the chosen method gives several rows,
        // so an id can repeat in the list; the IN query below returns such an order once.
        if (paymentMethod != null && !paymentMethod.isNoPaymentMethod()) {
            tablesStringBuilder
                    .append(" LEFT JOIN payments ON orders.id = payments.order_id ");
        }

        selectionStringBuilder
                .append("orders.active = 1" +
                        " AND ");

        // Status filter by kind: canceled takes refunded orders, settled takes paid or open,
        // not_delivered takes paid, and every other kind takes orders not yet in history.
        if (settlement == DeliverySettlement.canceled) {
            selectionStringBuilder.append("orders.status = 'refunded' ");
        } else if (settlement == DeliverySettlement.settled) {
            selectionStringBuilder
                    .append("(orders.status = 'paid'" +
                            " OR orders.status = 'open')" + " ");
        } else if (settlement == DeliverySettlement.not_delivered) {
            selectionStringBuilder.append("orders.status = 'paid' ");
        } else {
            selectionStringBuilder.append("is_history = 0 ");
        }

        selectionStringBuilder.append("AND orders.target = 'delivery' ");

        // Progress filter by kind; canceled and any kind without a case add nothing here.
        // new_delivery excludes the paid, hold, taken, rejected and on_the_way stages.
        switch (settlement) {

            case on_the_way:
                selectionStringBuilder
                        .append(" AND orders.progress_status == 'on_the_way'");
                break;

            case settled:
                selectionStringBuilder
                        .append(" AND orders.progress_status == 'taken'");
                break;

            case new_delivery:
                selectionStringBuilder
                        .append("  AND orders.progress_status != 'paid' " + "AND orders.progress_status != 'hold' " + "AND orders.progress_status != 'taken' " + "AND orders.progress_status != 'rejected' " + "AND orders.progress_status != 'on_the_way'");
                break;

            case not_delivered:
                selectionStringBuilder
                        .append(" AND orders.progress_status == 'hold'")
                        .append(" AND orders.delivery_id IS NOT NULL ");
                break;

            default:
                break;

        }

        if (paymentMethod != null && !paymentMethod.isNoPaymentMethod()) {
            selectionStringBuilder
                    .append(String.format(" AND (payments.payment_method_id = '%s' ) ", paymentMethod.getId().toString()));

        }

        // Added for every kind, so rejected orders are left out of all views.
        selectionStringBuilder
                .append(" AND " + "(orders.progress_status != 'rejected'" + " ) ");

        // When the user's id equals the fixed id below, only orders without an assigned driver are
        // kept; any other user keeps only orders assigned to that driver.
        if (user != null) {
            if (user.getId()
                    .toString()
                    .equals("88888888-8888-8888-8888-888888888888")) {
                selectionStringBuilder
                        .append(" AND orders.driver_id IS NULL");
            } else {
                selectionStringBuilder
                        .append(String.format(" AND orders.driver_id ='%s'", user.getId().toString()));
            }
        }

        // Example: settled, a payment method with id P and a user with id U give the where text
        // orders.active = 1 AND (orders.status = 'paid' OR orders.status = 'open') AND
        // orders.target = 'delivery' AND orders.progress_status == 'taken' AND
        // (payments.payment_method_id = 'P') AND (orders.progress_status != 'rejected') AND
        // orders.driver_id ='U'.
        String[] columnsOrder = new String[] {
                "orders.id"
        };

        List<String> orderIds = new ArrayList<>();
        Cursor cursor = null;
        // A failure is logged and leaves orderIds holding whatever rows were read before it,
        // possibly none; loading continues with that list.
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder
                    .setTables(tablesStringBuilder.toString());
            queryBuilder
                    .appendWhere(selectionStringBuilder.toString());
            cursor = queryBuilder
                    .query(WelroRiaDatabaseHelper.getDB(),
                            columnsOrder,
                            null,
                            null,
                            null,
                            null,
                            sortStringBuilder.toString(),
                            null);

            while (cursor.moveToNext()) {
                orderIds.add(cursor.getString(0));
            }

        } catch (Exception e) {
            mylogException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Builds a quoted, comma-separated list: ids a and b give ('a', 'b'), and no ids give ().
        StringBuilder idsBuilder = new StringBuilder();
        idsBuilder.append("(");

        for (int i = 0; i < orderIds.size(); i++) {
            if (i > 0) {
                idsBuilder.append(", ");
            }

            idsBuilder.append("'");
            idsBuilder.append(orderIds.get(i));
            idsBuilder.append("'");

        }

        idsBuilder.append(")");

        // Loads full order objects for the collected ids, using the same sort text as the id
        // query.
        List<Order> ordersDelivered = OrderTableWelroRia
                .getOrdersForDeliverySettlement("id IN " + idsBuilder.toString(),
                        sortStringBuilder.toString(),
                        0,
                        0);

        List<Order> ordersToReturn = new ArrayList<>();

        for (Order order : ordersDelivered) {

            // Each order gets its active, non-rejected payments, oldest first, before refreshOrder
            // fills in items, notes and users.
            order.setPayments(PaymentTableWelroRia
                    .getPaymentsForDeliverySettlement("payments.order_id= '"
                            + order.getId()
                            .toString() + "' AND payments.active = 1 AND payments.status != 'rejected'",
                            "created_at ASC",
                            0,
                            0));
            refreshOrder(order);
            ordersToReturn.add(order);
        }

        long endTime = System.nanoTime();

        // Logs the elapsed time in nanoseconds.
        Log.i("LoadDeliverySettlement", "" + (endTime - startTime));

        // Checked here so an unsubscribed task posts nothing. deliverSettlement checks again
        // because unsubscribe can come between the post and its run.
        if (running.get()) {
            handler.post(() -> deliverSettlement(ordersToReturn));
        }

    }

    @Override
    public void unsubscribe() {
        // Does not stop the thread: queries already under way finish, and only the delivery is
        // dropped.
        running.set(false);
    }

    /**
     * Starts the thread, and a Thread cannot be started twice, so call this once per task.
     */
    @Override
    public void subscribe(OnDeliverySettlementListener listener) {
        this.listener = listener;
        running.set(true);
        finished.set(false);
        start();

    }

    private void mylogException(Exception e) {
        Log.e("GalmeLor", e.toString());
    }

    /**
     * Result handed to the listener; ordersDelivered is the same list built in run.
     */
    public static class LoadDeliverySettlementTaskResponse {

        public boolean clearList;
        public boolean hasNextPage;
        public List<Order> ordersDelivered;
        public DeliverySettlement settlement;

        public LoadDeliverySettlementTaskResponse(boolean clearList,
                boolean hasNextPage,
                List<Order> ordersDelivered,
                DeliverySettlement settlement) {
            this.clearList = clearList;
            this.hasNextPage = hasNextPage;
            this.ordersDelivered = ordersDelivered;
            this.settlement = settlement;
        }
    }

}

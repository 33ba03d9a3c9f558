/*
 * Loads one page of open orders on a background thread and hands them to a listener on the main
 * thread. subscribe() stores the listener, raises the shared subscribed flag and starts the
 * thread; run() calls getOrders(), which builds a where-clause with prepareQueryBuilder(), fetches
 * the page, then fills in items, notes, users and clients for each order while the flag stays set.
 * unsubscribe() clears the flag, which stops the per-order loading and suppresses delivery.
 * buildPaidOrdersQuery() builds a separate filter for paid orders from the same user, room and
 * target rules.
 */
package com.galmelor.poslib.tasks;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PushableAbstractBean.Source;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnLoadOpenOrdersListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.tasks.ClosePaidOrdersTask.ClosePaidOrdersOptions;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderClientTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

public class GetOpenOrdersTask extends Thread implements Subscriber<OnLoadOpenOrdersListener>, Contract.Common, Contract.Order, Constants {
    public static final String LOG_TAG = GetOpenOrdersTask.class.getSimpleName();
    public final int page;
    public final int pageSize;
    public final Bundle bundle;
    /**
     * Shared between the worker thread and the main thread; it is read before each order is
     * enriched and again both before and after posting the result.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final User user;
    public final List<Room> rooms;
    public final List<Target> targets;
    public final LinkedHashSet<Source> sources;
    /**
     * Selects the put-off time window instead of the current one when getOrders builds the query.
     */
    public final boolean putOff;
    public final POSlibApp app;

    public final Handler handler;
    /**
     * Set only by subscribe(); notifyOrdersLoaded reads it without a null check, so delivery
     * relies on subscribe having run first.
     */
    public OnLoadOpenOrdersListener listener;

    public GetOpenOrdersTask(Bundle bundle, int page, int pageSize, User user, List<Room> rooms, List<Target> targets, LinkedHashSet<Source> sources, boolean putOff, POSlibApp app) {
        this.page = page;
        this.pageSize = pageSize;
        this.bundle = bundle;
        this.user = user;
        this.rooms = rooms;
        this.targets = targets;
        this.sources = sources;
        this.putOff = putOff;
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the calling thread and returns the fetched page, possibly with only some details
     * loaded. Filter text comes from "bundle_filter" and a client id from "bundle_filter_client";
     * when both are present the client id wins in prepareQueryBuilder. Any exception is logged and
     * the list held at that moment is returned: empty if the page query failed, otherwise the page
     * with details loaded up to the failing order.
     */
    public static List<Order> getOrders(Bundle bundle, List<User> users, int page, int pageSize, User user, List<Room> rooms, List<Target> targets, LinkedHashSet<Source> sources, boolean putOff, POSlibApp app, AtomicBoolean subscribed) {
        String filter = null;
        if (bundle != null && bundle.containsKey("bundle_filter")) {
            filter = bundle.getString("bundle_filter");
        }
        String filterClients = null;
        if (bundle != null && bundle.containsKey("bundle_filter_client")) {
            filterClients = bundle.getString("bundle_filter_client");
        }
        long nanoStartTime = System.nanoTime();
        List<Order> openOrders = new ArrayList<>();

        try {
            Location currentLocation = app.getCurrentLocation();
            WelroRiaWhereBuilder query = prepareQueryBuilder(user, rooms, targets, filter, sources, putOff ? LongType.putOff : LongType.current, currentLocation, filterClients);

            // The offset is page * pageSize, so page 2 with pageSize 20 skips the 40 newest
            // orders; pages count from zero.
            openOrders = OrderTableWelroRia.getOrderForOpenOrders(query.build(), "created_at DESC", pageSize, page * pageSize);

            for (Order openOrder : openOrders) {
                // Once unsubscribed, the remaining orders skip this loading but stay in the
                // returned list, with no items, notes or refreshed users.
                if (subscribed.get()) {
                    // Only active top-level items are attached; child items, which have a parent
                    // id, are left out.
                    openOrder.setOrderItems(OrderItemTableWelroRia.getOrderItemForOpenOrders("order_id = \"" + openOrder.getId() + "\" AND active =1 AND order_item_parent_id IS NULL ", "created_at ASC", 0, 0));
                    openOrder.setNotes(NoteTableWelroRia.get("order_id = \"" + openOrder.getId() + "\" AND active =1 AND type =\"" + Note.NoteType.order + "\"", null));
                    openOrder.updateReachedKitchen(app);
                    if (openOrder.getUser() != null) {
                        // A user already in the supplied list is reused by indexOf match;
                        // otherwise the row is read from the user table, and if none is found the
                        // order keeps its original user reference.
                        int i = users.indexOf(openOrder.getUser());
                        if (i > -1) {
                            openOrder.setUser(users.get(i));
                        } else {
                            List<User> userList = UserTableWelroRia.getUserForOpenOrders("id = \"" + openOrder.getUser().getId() + "\"", null, 0, 0);
                            if (!userList.isEmpty()) {
                                openOrder.setUser(userList.get(0));
                            }
                        }
                    }
                    if (openOrder.getCashier() != null) {
                        int i = users.indexOf(openOrder.getCashier());
                        if (i > -1) {
                            openOrder.setCashier(users.get(i));
                        } else {
                            List<User> userList = UserTableWelroRia.getUserForOpenOrders("id = \"" + openOrder.getCashier().getId() + "\"", null, 0, 0);
                            if (!userList.isEmpty()) {
                                openOrder.setCashier(userList.get(0));
                            }
                        }
                    }

                    if (openOrder.getOrderClient() != null) {
                        openOrder.getOrderClient().refresh();
                    }
                    if (openOrder.getOrderRecipient() != null) {
                        openOrder.getOrderRecipient().refresh();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(GetOpenOrdersTask.class.getSimpleName(), e.toString());
        }

        long nanoEndTime = System.nanoTime();
        // Elapsed time in milliseconds: nanoseconds divided by 1,000,000.
        Log.e("GalmeLor", "OpenOrder Time: " + (nanoEndTime - nanoStartTime) / 1000000);
        return openOrders;
    }

    /**
     * Conditions are added one at a time and each and(n) or or(n) joins that many of the latest
     * ones, so every block below ends with and(2) to attach itself to the filter built so far. The
     * base keeps only active, non-history orders. A client id filter takes precedence over search
     * text, and a client id with no match yields no rows.
     */
    public static WelroRiaWhereBuilder prepareQueryBuilder(User user, List<Room> rooms, List<Target> targets, String filter, LinkedHashSet<Source> sources, LongType longType, Location location, String filterClients) {
        List<OrderClient> orderClients;
        WelroRiaWhereBuilder queryBuilder = new WelroRiaWhereBuilder();

        queryBuilder.eq("is_history", false);
        queryBuilder.eq("active", true);
        queryBuilder.and(2);

        //FILTER BY CLIENT
        if (filterClients != null) {
            orderClients = OrderClientTableWelroRia.get("active=1 AND client_id=" + DatabaseUtils.sqlEscapeString(filterClients), null);
            // When no client matches, in() adds a condition that holds for no row, so nothing is
            // returned.
            List<UUID> orderIds = new ArrayList<>();
            for (OrderClient orderClient : orderClients) {
                orderIds.add(orderClient.getOrder().getId());
            }
            queryBuilder.in("id", orderIds);
            queryBuilder.and(2);
        } else if (filter != null) {
            //FILTER BY SEARCH TEXT
            String containsPattern = DatabaseUtils.sqlEscapeString("%" + filter + "%");
            orderClients = OrderClientTableWelroRia.get("active=1 AND ("
                    + "name like " + containsPattern + " OR "
                    + "email like " + containsPattern + " OR "
                    + "street like " + containsPattern + " OR "
                    + "note like " + containsPattern + " OR "
                    + "phone like " + containsPattern + " OR "
                    + "nip like " + containsPattern + " OR "
                    + "city like " + containsPattern + ")"
                    , null);

            // Each order linked to a matching client adds one id condition to the OR group below.
            for (OrderClient orderClient : orderClients) {
                queryBuilder.eq("id", orderClient.getOrder().getId());
            }
            queryBuilder.raw("terminal_short_id||' '||order_no LIKE " + containsPattern);
            queryBuilder.raw("terminal_short_id||order_no LIKE " + containsPattern);
            queryBuilder.raw("table_name LIKE " + containsPattern);
            queryBuilder.raw("id in (select order_id from notes where active =1 AND type =\"" + Note.NoteType.order + "\" AND content LIKE " + containsPattern + ")");
            queryBuilder.raw("barcode LIKE " + containsPattern);
            queryBuilder.raw("secondary_order_no LIKE " + containsPattern);
            // A decimal comma becomes a dot, so a price typed as "12,5" is matched as "12.5".
            if (filter.contains(",")) {
                filter = filter.replace(",", ".");
            }

            // Trailing zeros collapse to one, so "12.00" becomes "12.0" and is matched exactly,
            // without a wildcard.
            if (filter.contains(".00")) {
                filter = filter.replaceAll("\\.[0]{2,}$", ".0");
                queryBuilder.raw("CAST(`gross_price_total` AS VARCHAR) LIKE " + DatabaseUtils.sqlEscapeString(filter));
            } else if (filter.matches(".*\\..0.*")) {
                try {
                    double orderTotal = Double.parseDouble(filter);
                    queryBuilder.raw("CAST(`gross_price_total` AS VARCHAR) LIKE '" + orderTotal + "%'");
                } catch (Exception e) {
                    queryBuilder.raw("CAST(`gross_price_total` AS VARCHAR) LIKE " + DatabaseUtils.sqlEscapeString(filter + "%"));
                }
            } else {
                queryBuilder.raw("CAST(`gross_price_total` AS VARCHAR) LIKE " + DatabaseUtils.sqlEscapeString(filter + "%"));
            }

            int sizeCustomers = 0;
            if (!orderClients.isEmpty()) {
                sizeCustomers = orderClients.size();
            }
            queryBuilder.eq("table_no", filter);
            // The OR group counts six raw text conditions, one price condition, the table_no match
            // and one id per matching client: with three matching clients it is or(11).
            queryBuilder.or(8 + sizeCustomers);
            queryBuilder.and(2);
        }
        if (sources != null && !sources.isEmpty()) {
            for (Source source : sources) {
                // Each source yields one condition; for terminal the match is widened to also
                // accept a null source, and or(2) folds the pair back into one. With two sources
                // the block ends in or(2); a single source is joined directly.
                queryBuilder.eq("source", source);
                if (source == Source.terminal) {
                    queryBuilder.isNull("source");
                    queryBuilder.or(2);
                }
            }
            if (sources.size() > 1) {
                queryBuilder.or(sources.size());
            }
            queryBuilder.and(2);
        }
        // default put-off threshold in seconds (one day)
        Integer putOffSec = 86400;
        if (location != null && location.getAutoOrderPutOff() != null) {
            putOffSec = location.getAutoOrderPutOff();
        }
        // The threshold is now plus the put-off seconds: with the default, an order predicted more
        // than a day ahead counts as put off.
        Calendar putOffCal = Calendar.getInstance();
        putOffCal.setTime(PBLDateUtils.getDate());
        putOffCal.add(Calendar.SECOND, putOffSec);
        if (longType == LongType.putOff) {

            // Put off means predicted at or after the threshold with no current_order value, or
            // current_order explicitly false.
            queryBuilder.ge("predicted_at", putOffCal.getTime());
            queryBuilder.isNull("current_order");
            queryBuilder.and(2);
            queryBuilder.eq("current_order", false);
            queryBuilder.or(2);
            queryBuilder.and(2);
        } else if (longType == LongType.current) {
            // Current means no predicted time, or predicted before the threshold with no
            // current_order value, or current_order explicitly true. LongType.all takes neither
            // branch and adds no time condition.
            queryBuilder.isNull("predicted_at");
            queryBuilder.lt("predicted_at", putOffCal.getTime());
            queryBuilder.isNull("current_order");
            queryBuilder.and(2);
            queryBuilder.eq("current_order", true);
            queryBuilder.or(3);
            queryBuilder.and(2);
        }


        if (user != null) {
            queryBuilder.eq("user_id", user.getId());
            queryBuilder.and(2);
        }

        // With both rooms and targets given, all their conditions go into one OR, so an order in
        // any listed room or with any listed target matches; two rooms and one target give or(3).
        if (rooms != null && !rooms.isEmpty() && targets != null && !targets.isEmpty()) {
            for (Room room : rooms) {
                // Each room adds exactly one condition, which keeps the OR count equal to
                // rooms.size().
                if (room.isNoRoom()) {
                    // The no-room entry adds a room_id IS NULL condition in place of an id
                    // match.
                    queryBuilder.isNull("room_id");
                } else {
                    queryBuilder.eq("room_id", room.getId());
                }
            }

            for (Target target : targets) {
                queryBuilder.eq("target", target);
            }
            queryBuilder.or(targets.size() + rooms.size());
            queryBuilder.and(2);
        } else if (rooms != null && !rooms.isEmpty()) {
            for (Room room : rooms) {
                if (room.isNoRoom()) {
                    queryBuilder.isNull("room_id");
                } else {
                    queryBuilder.eq("room_id", room.getId());
                }
            }
            // A single room condition needs no OR and is joined directly.
            if (rooms.size() > 1) {
                queryBuilder.or(rooms.size());
            }
            queryBuilder.and(2);
        } else if (targets != null && !targets.isEmpty()) {
            for (Target target : targets) {
                queryBuilder.eq("target", target);
            }
            if (targets.size() > 1) {
                queryBuilder.or(targets.size());
            }
            queryBuilder.and(2);
        }

        return queryBuilder;
    }

    /**
     * Matches active paid orders whose progress status is not taken, narrowed by user, rooms and
     * targets in the same way as prepareQueryBuilder. The options set then adds further conditions
     * and must not be null, since contains() is called on it.
     */
    public static WelroRiaWhereBuilder buildPaidOrdersQuery(User user, List<Room> rooms, List<Target> targets, Set<?> sources) {
        WelroRiaWhereBuilder queryBuilder = new WelroRiaWhereBuilder();
        queryBuilder.eq("status", Status.paid);
        queryBuilder.notEq("progress_status", ProgressStatus.taken);
        queryBuilder.and(2);
        queryBuilder.eq("active", true);
        queryBuilder.and(2);

        if (user != null) {
            queryBuilder.eq("user_id", user.getId());
            queryBuilder.and(2);
        }

        if (rooms != null && !rooms.isEmpty() && targets != null && !targets.isEmpty()) {
            for (Room room : rooms) {
                if (room.isNoRoom()) {
                    queryBuilder.isNull("room_id");
                } else {
                    queryBuilder.eq("room_id", room.getId());
                }
            }

            for (Target target : targets) {
                queryBuilder.eq("target", target);
            }
            queryBuilder.or(targets.size() + rooms.size());
            queryBuilder.and(2);
        } else if (rooms != null && !rooms.isEmpty()) {
            for (Room room : rooms) {
                if (room.isNoRoom()) {
                    queryBuilder.isNull("room_id");
                } else {
                    queryBuilder.eq("room_id", room.getId());
                }
            }
            if (rooms.size() > 1) {
                queryBuilder.or(rooms.size());
            }
            queryBuilder.and(2);
        } else if (targets != null && !targets.isEmpty()) {
            for (Target target : targets) {
                queryBuilder.eq("target", target);
            }
            if (targets.size() > 1) {
                queryBuilder.or(targets.size());
            }
            queryBuilder.and(2);
        }
        // Delivery orders are left out unless withDelivery is among the options.
        if (!sources.contains(ClosePaidOrdersOptions.withDelivery)) {
            queryBuilder.notEq("target", Target.delivery);
            queryBuilder.and(2);
        }
        // Keeps only completed or on-the-way orders.
        if (sources.contains(ClosePaidOrdersOptions.exceptQueueAndInProgress)) {
            queryBuilder.eq("progress_status", ProgressStatus.completed);
            queryBuilder.eq("progress_status", ProgressStatus.on_the_way);
            queryBuilder.or(2);
            queryBuilder.and(2);
        }
        if (sources.contains(ClosePaidOrdersOptions.oldOrders)) {
            // The cutoff is two calendar months before now; only orders paid earlier than that
            // remain.
            Calendar twoMonthAgo = Calendar.getInstance();
            twoMonthAgo.setTime(PBLDateUtils.getDate());
            twoMonthAgo.add(Calendar.MONTH, -2);
            queryBuilder.lt("paid_at", twoMonthAgo.getTime());
            queryBuilder.and(2);
        }
        return queryBuilder;
    }

    /**
     * Called on the worker thread; the result is posted to the main looper only while subscribed.
     */
    private void deliverOrders(final List<Order> orders) {
        if (subscribed.get()) {
            handler.post(() -> notifyOrdersLoaded(orders));
        }
    }

    /**
     * The flag is checked again on the main thread, so an unsubscribe between posting and running
     * still stops the callback.
     */
    public final void notifyOrdersLoaded(List<Order> orders) {
        if (subscribed.get()) {
            listener.onOrdersLoaded(orders);
        }
    }

    @Override
    public void run() {
        long nanoStartTime = System.nanoTime();
        PBLUtils.setThreadName(this);
        // app.getUsers() supplies the user list that getOrders reuses before reading the user
        // table.
        deliverOrders(getOrders(bundle, app.getUsers(), page, pageSize, user, rooms, targets, sources, putOff, app, subscribed));
        long duration = System.nanoTime() - nanoStartTime;

        Log.i(LOG_TAG, duration + "");
    }

    @Override
    public void unsubscribe() {
        // Does not interrupt the thread: the current query finishes, but the remaining per-order
        // loading is skipped and nothing is delivered.
        subscribed.set(false);
    }

    /**
     * Starts the thread, so this can be called only once per instance, since Thread.start throws
     * IllegalThreadStateException on a second call. The listener and flag are set before start(),
     * so the worker sees both.
     */
    @Override
    public void subscribe(OnLoadOpenOrdersListener listener) {
        this.listener = listener;
        subscribed.set(true);
        start();
    }

    /**
     * Picks the time window in prepareQueryBuilder: current, put off, or all, which adds no time
     * condition.
     */
    public enum LongType {
        current,
        putOff,
        all;

        /**
         * Builds a new array on each call, so callers may change it freely.
         */
        public static LongType[] getAllValues() {
            return new LongType[]{current, putOff, all};
        }
    }
}

/*
 * Loads a page of orders on a background thread, adds the number of open, non-rejected orders per
 * known user, and posts both to the main thread. The filter map becomes extra equality conditions
 * passed to PBDbUtils.getOrders together with offset and LIMIT. One more order than a page is
 * requested so the result can report a next page. The listener is called only while subscribed,
 * and finished marks that delivery happened.
 */
package org.velterix.galmelor.tasks;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnLoadOrdersListener;
import org.velterix.galmelor.utils.PBDbUtils;
import org.welroria.WelroRiaDatabaseHelper;

public class LoadOrdersTask extends Thread implements Subscriber<OnLoadOrdersListener>, Constants {

    public static final String LOG_TAG = LoadOrdersTask.class.getSimpleName();

    /**
     * Example: when getOrders returns 31 orders, 30 are kept and hasNextPage becomes true. When it
     * returns 20 or fewer than 31, all are kept and hasNextPage is false.
     */
    private static final int LIMIT = 31;
    public OnLoadOrdersListener listener;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();
    public final GalmelorApplication application;
    public final HashMap filters;
    public final long offset;
    public final boolean clearList;
    public final List users;
    public final Handler mainHandler;

    public LoadOrdersTask(HashMap<String, Object> filters, GalmelorApplication application, long offset, boolean clearList) {
        this.application = application;
        this.filters = filters;
        this.offset = offset;
        this.clearList = clearList;
        // The users are copied on the constructing thread, so the counts cover the users known
        // when the task was created.
        this.users = new ArrayList<>(application.getUsers());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread and skips the listener if the caller unsubscribed after the result
     * was posted.
     */
    public final void deliverResult(LoadOrdersResult loadOrdersResult) {
        if (subscribed.get()) {
            finished.set(true);
            listener.onLoadOrdersListener(loadOrdersResult);
        }
    }

    public final void postResult(LoadOrdersResult loadOrdersResult) {
        if (subscribed.get()) {
            mainHandler.post(() -> deliverResult(loadOrdersResult));
        }
    }

    public boolean isFinished() {
        return finished.get() || !subscribed.get();
    }

    @Override
    public void run() {
        long t1 = System.nanoTime();
        PBLUtils.setThreadName(this);
        StringBuilder additionalFilters = new StringBuilder();
        for (Object key : filters.keySet()) {
            // Each entry becomes an AND condition comparing the key as a column to the value in
            // double quotes. A map with room_id mapped to R gives ` AND room_id = "R" `, and an
            // empty map gives no extra conditions.
            additionalFilters.append(" AND ").append(key).append(" = \"").append(filters.get(key)).append("\" ");
        }
        List<Order> orders = PBDbUtils.getOrders(PBDbUtils.BistroContextType.Users, application, additionalFilters.toString(), (int) offset, LIMIT);
        List<Order> limitedAmountOrders = new ArrayList<>();
        HashMap<UUID, Integer> ordersPerUser = new HashMap<>();

        int counter = 0;
        boolean hasNextPage = false;
        // Same one-extra-row paging rule as LIMIT: the order at position 31 only sets hasNextPage.
        for (Order order : orders) {
            if (counter == LIMIT - 1) {
                hasNextPage = true;
                break;
            }
            counter += 1;
            limitedAmountOrders.add(order);
        }
        if (users != null) {
            for (Object o : users) {
                User user = (User) o;
                // Runs one count query per user: active, open, not rejected orders whose user_id
                // is that user's id. The counts are keyed by user id.
                String myWhereClause = "active=1 AND status='" + Status.open.name() + "' AND user_id='" + user.getId().toString() + "' AND progress_status!='" + ProgressStatus.rejected +
                        "'";
                long count = DatabaseUtils.queryNumEntries(WelroRiaDatabaseHelper.getDB(), "orders", myWhereClause);
                ordersPerUser.put(user.getId(), (int) count);
            }
            postResult(new LoadOrdersResult(limitedAmountOrders, ordersPerUser, clearList, hasNextPage));
        } else {
            // The listener receives null in this branch instead of a result.
            postResult(null);
        }
        long t2 = System.nanoTime();
        Log.i(LOG_TAG, "" + ((t2 - t1)));
    }


    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnLoadOrdersListener listener) {
        this.listener = listener;
        subscribed.set(true);
        finished.set(false);
        // Starts the thread, so an instance can be subscribed once.
        start();
    }

    public static class LoadOrdersResult {

        public List<Order> orders;
        public HashMap<UUID, Integer> ordersPerUser;
        public boolean hasNextPage;
        public boolean clearList;
        public LoadOrdersResult(List<Order> orders, HashMap<UUID, Integer> ordersPerUser, boolean clearList, boolean hasNextPage) {
            this.orders = orders;
            this.ordersPerUser = ordersPerUser;
            this.hasNextPage = hasNextPage;
            this.clearList = clearList;
        }
    }
}

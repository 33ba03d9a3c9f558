/*
 * Loads one page of up to 30 orders for the given user in the split context, calls refresh on each
 * and hands them to a listener on the main thread. Together, finished and active let a caller poll
 * isFinished to know whether the task is done. subscribe resets both flags and starts the thread.
 * unsubscribe stops delivery and also makes the task count as finished.
 */
package org.velterix.galmelor.tasks.orders;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnSplitOrdersLoaded;
import org.velterix.galmelor.utils.PBDbUtils;

public class SplitActivityLoadOrdersTask extends Thread implements Subscriber<OnSplitOrdersLoaded>, Constants {

    public static final String LOG_TAG = "SplitActivityLoadOrdersTask";

    public final User user;
    public final int offset;
    public final GalmelorApplication app;
    public final AtomicBoolean active = new AtomicBoolean();
    /**
     * Set only on the main thread once results reach the listener; subscribe resets it to false.
     */
    public final AtomicBoolean finished = new AtomicBoolean();
    public final Handler handler;

    public OnSplitOrdersLoaded listener;

    public SplitActivityLoadOrdersTask(GalmelorApplication app, User user, int offset) {
        this.user = user;
        this.offset = offset;
        this.app = app;
        handler = new Handler(Looper.getMainLooper());
    }

    private void handleOrders(List<Order> result) {
        if (active.get()) {
            finished.set(true);

            // Only a full page of 30 signals another page: 30 results give true and 12 give false.
            // When the total is an exact multiple of 30, the caller asks once more and gets an
            // empty page.
            listener.isNextPage(result.size() == 30);
            listener.addResult(result);
        }
    }

    public boolean isFinished() {
        // Both flags start false, so this returns true before subscribe. After subscribe it
        // returns false until the results are delivered or the task is unsubscribed.
        return finished.get() || !active.get();
    }

    public void onPostExecute(List<Order> result) {
        if (active.get()) {
            handler.post(() -> handleOrders(result));
        }
    }

    @Override
    public void run() {
        final long start = System.nanoTime();

        PBLUtils.setThreadName(this);

        Log.i("GalmeLor", "Started loading orders for SplitActivity with offset: " + offset);
        // The user filter is built by inserting the user id between quotes. The page size of 30
        // must match the full-page test in handleOrders.
        final List<Order> orders = PBDbUtils.getOrders(PBDbUtils.BistroContextType.Split,
                app, " AND user_id = '" + user.getId() + "' ", offset, 30);

        for (Order order : orders) {
            // refresh runs on this worker for every loaded order before any of them is handed to
            // the main thread.
            order.refresh();
        }

        // Skipped if already unsubscribed; handleOrders checks active again when the post runs.
        onPostExecute(orders);
        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnSplitOrdersLoaded listener) {
        this.listener = listener;

        active.set(true);
        finished.set(false);

        this.start();
    }
}

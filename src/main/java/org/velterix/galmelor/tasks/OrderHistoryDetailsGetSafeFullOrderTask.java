/*
 * Loads an order on a background thread, refreshes the method of each of its active payments,
 * builds an OrderHistoryItemAdapter from the order's wrapped items, and hands the result to the
 * listener on the main thread. subscribe stores the listener, sets isActive and starts the thread,
 * while unsubscribe clears the flag. The flag is checked between each slow step and again on the
 * main thread, so a cancelled task never calls the listener. The result bundles the order, a
 * separate list of its notes and the adapter.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryItemAdapter;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.interfaces.OnOrderHistoryDetailsGetSafeFullOrderListener;

public class OrderHistoryDetailsGetSafeFullOrderTask extends Thread implements Subscriber<OnOrderHistoryDetailsGetSafeFullOrderListener>, Constants
{
    public static final String LOG_TAG = OrderHistoryDetailsGetSafeFullOrderTask.class.getSimpleName();

    public final Order order;
    public final OrderHistoryDetailsFragment fragment;
    public final Handler handler;
    public OnOrderHistoryDetailsGetSafeFullOrderListener listener;

    /**
     * Starts false, so run does no work unless subscribe set it before starting the thread.
     */
    public final AtomicBoolean isActive = new AtomicBoolean();

    public OrderHistoryDetailsGetSafeFullOrderTask(final Order order, final OrderHistoryDetailsFragment fragment)
    {
        this.fragment = fragment;
        this.order = order;
        // Bound to the main looper, so deliverResult runs on the UI thread whichever thread built
        // the task.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void deliverResult(final OrderHistoryItemAdapter historyOrderItemAdapter)
    {
        // Checked again here because unsubscribe may run after the post was queued but before this
        // callback executes.
        if (isActive.get()) {
            // The notes are put into a new ArrayList, so later changes to that list do not touch
            // the order's own collection object.
            this.listener.onGetSafeFullOrder(new OrderHistoryDetailsGetSafeFullOrderTaskResult(this.order, new ArrayList<>(this.order.getNotes()), historyOrderItemAdapter));
        }
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        PBLUtils.setThreadName(this);

        // A detached fragment ends the run at once, with no result and no timing log.
        if (this.fragment != null && this.fragment.isAdded() && isActive.get()) {
            final SettingsActivity settingsActivity = this.fragment.getBistroActivity();

            if (order != null && settingsActivity != null && isActive.get()) {
                order.refresh();

                // Each early return leaves the listener uncalled, which is how a cancel during the
                // refreshes takes effect.
                if (!isActive.get()) {
                    return;
                }

                for (Payment payment : order.getActivePayments()) {
                    payment.getMethod().refresh();
                }

                if (!isActive.get()) {
                    return;
                }

                // The adapter is built here on the worker thread, so only the delivery step runs
                // on the main thread.
                final OrderHistoryItemAdapter historyOrderItemAdapter = new OrderHistoryItemAdapter(settingsActivity, this.fragment, PBLDbUtils.wrapOrderItems(this.order));
                if (isActive.get()) {
                    this.handler.post(() -> deliverResult(historyOrderItemAdapter));
                }
            }

            // Elapsed milliseconds are logged only when the fragment check passed, including when
            // order or activity was null.
            long endTime = System.currentTimeMillis();
            Log.i("OrderHistoryDetailsGet", endTime - startTime + " ms");
        }
    }

    @Override
    public void unsubscribe() {
        isActive.set(false);
    }

    @Override
    public void subscribe(final OnOrderHistoryDetailsGetSafeFullOrderListener listener) {
        this.listener = listener;
        isActive.set(true);
        // Starts the thread, so subscribe can be called only once per task; a second Thread.start
        // throws IllegalThreadStateException.
        super.start();
    }

    public static class OrderHistoryDetailsGetSafeFullOrderTaskResult {
        public Order order;
        public ArrayList<Note> notes;
        public OrderHistoryItemAdapter historyOrderItemAdapter;

        public OrderHistoryDetailsGetSafeFullOrderTaskResult(final Order order, final ArrayList<Note> notes, final OrderHistoryItemAdapter historyOrderItemAdapter) {
            this.order = order;
            this.notes = notes;
            this.historyOrderItemAdapter = historyOrderItemAdapter;
        }
    }
}

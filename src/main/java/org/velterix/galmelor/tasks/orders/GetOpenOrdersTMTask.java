/*
 * Loads one page of open orders on a worker thread and passes it to a listener through the handler
 * given at construction, along with the caller's hasNextPage flag. The paging window, the filters,
 * the bundle and the details flag are all fixed when the task is built. run hands the whole query
 * to GetOpenOrdersTask.getOrders, together with the app's users and this task's active flag.
 * subscribe sets the listener, marks the task active and starts the thread. unsubscribe stops
 * delivery of the result.
 */
package org.velterix.galmelor.tasks.orders;

import android.os.Bundle;
import android.os.Handler;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.tasks.GetOpenOrdersTask;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.tm.OnTMLoadOrdersListener;

public class GetOpenOrdersTMTask extends Thread implements Subscriber<OnTMLoadOrdersListener> {

    public final AtomicBoolean active = new AtomicBoolean();
    public final int offset;
    public final int limit;
    public final User user;
    public final List<Room> rooms;
    public final List<Target> targets;
    public final LinkedHashSet<PushableAbstractBean.Source> sources;
    public final boolean withDetails;
    public final GalmelorApplication app;
    /**
     * This task does not compute it; the value is forwarded unchanged to onOrdersLoaded.
     */
    public final boolean hasNextPage;

    public OnTMLoadOrdersListener listener;
    public final Bundle bundle;
    /**
     * The listener callback runs on whichever looper this handler belongs to.
     */
    public final Handler handler;

    public GetOpenOrdersTMTask(int offset, int limit, User user, List<Room> rooms,
                               List<Target> targets, LinkedHashSet<PushableAbstractBean.Source> sources,
                               boolean withDetails, Bundle bundle, GalmelorApplication app, Handler handler, boolean hasNextPage) {
        this.offset = offset;
        this.limit = limit;
        this.user = user;
        this.rooms = rooms;
        this.targets = targets;
        this.sources = sources;
        this.withDetails = withDetails;
        this.app = app;
        this.bundle = bundle;
        this.handler = handler;
        this.hasNextPage = hasNextPage;
    }

    public final void postOrders(List<Order> orders) {
        // Posted without a check; the active test happens on the handler's thread, so
        // unsubscribing late still suppresses the callback.
        handler.post(() -> notifyOrdersLoaded(orders));
    }

    public final void notifyOrdersLoaded(List<Order> orders) {
        if (active.get()) {
            listener.onOrdersLoaded(orders, hasNextPage);
        }
    }

    @Override
    public void run() {
        // The active flag itself is passed along, so getOrders sees a later unsubscribe while it
        // runs.
        List<Order> orders = GetOpenOrdersTask.getOrders(bundle, app.getUsers(), offset, limit, user, rooms, targets, sources, withDetails, app, active);

        postOrders(orders);
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnTMLoadOrdersListener listener) {
        this.listener = listener;

        active.set(true);
        // Starts the thread, so each task can be subscribed only once.
        this.start();
    }
}

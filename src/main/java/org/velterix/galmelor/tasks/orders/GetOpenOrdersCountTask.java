/*
 * Counts the open orders that match the user, rooms, targets, sources, long type and optional text
 * filters on a worker thread, and delivers the count on the listener's own handler. subscribe must
 * come first: it takes the handler and the application from the listener, and the worker needs
 * both. When the listener is a ComposeOrderActivity, the task loads the matching orders instead of
 * only counting them. It also looks for active kitchen alerts on those orders for the current
 * cashier, sets the activity's open-order button red or blue and sets the app's kitchen-alert flag
 * to match. Any other listener gets a plain database count.
 */
package org.velterix.galmelor.tasks.orders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.tasks.GetOpenOrdersTask;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

public class GetOpenOrdersCountTask extends Thread implements Subscriber<GetOpenOrdersCountTask.OnGetOpenOrdersCountListener> {

    /**
     * The listener supplies the handler that receives the count, and the application used for the
     * current location in the query.
     */
    public interface OnGetOpenOrdersCountListener {
        void onOpenOrdersCounted(int ordersCount);

        Handler getHandler();

        GalmelorApplication getApp();
    }

    public final AtomicBoolean active = new AtomicBoolean();
    public final User user;
    public final List<Room> rooms;
    public final List<Target> targets;
    public final LinkedHashSet<PushableAbstractBean.Source> sources;
    public final GetOpenOrdersTask.LongType longType;
    public final Bundle bundle;
    public OnGetOpenOrdersCountListener listener;
    /**
     * handler and app are not final because subscribe fills them in from the listener; running
     * before subscribe would find them null.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public Handler handler;
    public GalmelorApplication app;

    public GetOpenOrdersCountTask(User user, List<Room> rooms, List<Target> targets,
                                  LinkedHashSet<PushableAbstractBean.Source> sources, GetOpenOrdersTask.LongType longType, Bundle bundle) {
        this.user = user;
        this.rooms = rooms;
        this.targets = targets;
        this.sources = sources;
        this.longType = longType;
        this.bundle = bundle;
    }

    // onBackground
    private int countOpenOrders() {
        // The timer starts here, but it is only logged on the paths that fall through to the end,
        // not on the early returns.
        final long start = System.nanoTime();
        String filter = null;
        String filterClient = null;
        // A missing filter key leaves the value null, and null is passed as is to
        // prepareQueryBuilder.
        if (bundle != null && bundle.containsKey("bundle_filter")) {
            filter = bundle.getString("bundle_filter");
        }
        if (bundle != null && bundle.containsKey("bundle_filter_client")) {
            filterClient = bundle.getString("bundle_filter_client");
        }
        WelroRiaWhereBuilder whereBuilder = GetOpenOrdersTask.prepareQueryBuilder(
                user, rooms, targets, filter, sources, longType, app.getCurrentLocation(), filterClient);
        int ret;
        // The compose activity path needs the order rows themselves, because the alert query
        // filters on them.
        if (getListener() instanceof ComposeOrderActivity) {
            ComposeOrderActivity activity = (ComposeOrderActivity) getListener();
            ((ComposeOrderActivity) getListener()).getApp().refreshConnectionState();
            // The loaded list feeds the alert query's order_id condition below, and its size is
            // the count this path returns.
            List<WelroRiaInterface> orders = OrderTableWelroRia.getEmpty(whereBuilder.build(), null, 0, 0);
            WelroRiaWhereBuilder alertsWhereBuilder = new WelroRiaWhereBuilder();
            if (!orders.isEmpty()) {
                AbstractBean mSelectedCashier = activity.getCurrentCashier();
                // With no cashier selected, the button goes blue, the kitchen-alert flag goes off
                // and the count returns at once.
                if (mSelectedCashier == null) {
                    activity.setOpenOrderButtonBlue();
                    activity.getApp().setAlertKitchenActive(false);
                    return orders.size();
                } else {
                    // Matches active kitchen-type alerts for the selected cashier on any loaded
                    // order; and(4) joins the four conditions before it.
                    alertsWhereBuilder
                            .eq("type", KitchenAlert.KitchenAlertType.kitchen_alert)
                            .eq("user_id", mSelectedCashier.getId())
                            .eq("active", Boolean.TRUE)
                            .inObject("order_id", orders)
                            .and(4);
                    long alertCount = KitchenAlertTableWelroRia.countOf(alertsWhereBuilder.build());
                    Log.i("GalmeLor", "Active alerts count: " + alertCount);
                    // For example, one matching alert turns the button red and sets the flag true,
                    // while zero alerts give blue and false.
                    if (alertCount > 0) {
                        activity.setOpenOrderButtonRed();
                        activity.getApp().setAlertKitchenActive(true);
                    } else {
                        activity.setOpenOrderButtonBlue();
                        activity.getApp().setAlertKitchenActive(false);
                    }
                    ret = orders.size();
                }
            } else {
                // No open orders: the button goes blue, the flag goes off and the count is 0.
                activity.setOpenOrderButtonBlue();
                activity.getApp().setAlertKitchenActive(false);
                return 0;
            }
        } else {
            // Other listeners get a count query without loading any rows, and the long result is
            // narrowed to int.
            ret = (int) OrderTableWelroRia.countOf(whereBuilder.build());
        }
        // Logged in milliseconds; for example, 12,000,000 ns is logged as 12.
        Log.w("GalmeLor", getClass().getSimpleName() + " onBackground time: " + (System.nanoTime() - start) / 1000000);
        return ret;
    }

    public OnGetOpenOrdersCountListener getListener() {
        return listener;
    }

    private void notifyCounted(int ordersCount) {
        if (active.get()) {
            listener.onOpenOrdersCounted(ordersCount);
        }
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);

        final int ordersCount = countOpenOrders();
        // Unsubscribing does not stop the query; it only makes notifyCounted drop the result when
        // the handler runs it.
        handler.post(() -> notifyCounted(ordersCount));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnGetOpenOrdersCountListener listener) {
        this.listener = listener;
        // Both values must be set before start, since countOpenOrders reads app and run posts to
        // handler.
        handler = listener.getHandler();
        app = this.listener.getApp();

        active.set(true);
        start();
    }
}

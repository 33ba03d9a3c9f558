/*
 * A worker thread that rebuilds only the table list from an order map the caller already has,
 * without loading orders again. It uses the same filtering and visibility rules as
 * InitTablesAndOrdersTask. The map is not copied, and getFilteredTableList adds empty sets to it
 * for tables lacking entries. That happens on the worker thread while the caller still holds the
 * same map. The subscribed flag is checked before posting and on the main thread, so nothing
 * arrives after unsubscribe.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnTablesReload;

public class InitTablesTask extends Thread implements Subscriber<OnTablesReload>
{
    public static final String LOG_TAG = "InitTablesTask";

    public final int orderFilter;
    public final Room room;
    public final Table table;
    public final int visibilityMode;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public final Map ordersByTable;
    public final User user;
    public OnTablesReload listener;

    public InitTablesTask(Map<String, Set<Order>> ordersByTable, Room room, Table table,
        int visibilityMode, User user, int orderFilter)
    {
        this.room = room;
        this.table = table;
        this.visibilityMode = visibilityMode;
        this.orderFilter = orderFilter;
        this.handler = new Handler(Looper.getMainLooper());
        this.ordersByTable = ordersByTable;
        this.user = user;
    }

    private void deliverTables(List<Table> tables)
    {
        // Rechecked on the main thread because unsubscribe may occur after the post was queued.
        if (subscribed.get())
            listener.onTablesReload(tables);
    }

    private void postTables(final List<Table> tables)
    {
        if (subscribed.get())
            handler.post(() -> deliverTables(tables));
    }

    @Override
    public void run()
    {
        long timer = System.nanoTime();
        PBLUtils.setThreadName(this);
        List<Table> tables = InitTablesAndOrdersTask.getFilteredTableList(ordersByTable,
            this.room, this.table, this.visibilityMode, this.user, this.orderFilter);
        postTables(tables);
        Log.i(LOG_TAG, "" + (System.nanoTime() - timer));
    }

    @Override
    public void unsubscribe()
    {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnTablesReload listener)
    {
        subscribed.set(true);
        this.listener = listener;
        // start() can be called only once, so each instance serves one subscription.
        start();
    }
}

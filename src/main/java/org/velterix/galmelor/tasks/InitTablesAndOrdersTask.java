/*
 * A worker thread that loads open orders, groups them by table or by room, and then builds the
 * list of tables to show. It posts the map, the order list and the table list to a listener on the
 * main thread. Orders at a real table are keyed by the table id string. Orders with no real table
 * are keyed by a room key. getFilteredTableList and countOrders are static so InitTablesTask can
 * rerun the table step on an existing map. The map must be built before the table step, because
 * visibility depends on the counts in it.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.tables.TableView;
import org.velterix.galmelor.interfaces.OnTablesReload;
import org.velterix.galmelor.utils.PBDbUtils;
import org.welroria.generated.TableTableWelroRia;

public class InitTablesAndOrdersTask extends Thread implements Subscriber<OnTablesReload>
{
    public static final String LOG_TAG = "InitTablesAndOrdersTask";

    public final GalmelorApplication application;
    public final Room room;
    public final Order order;
    public final User user;
    public final Table table;
    public final int orderFilter;
    public final int visibilityMode;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnTablesReload listener;

    public InitTablesAndOrdersTask(GalmelorApplication application, Order order,
        User user, Room room, Table table, int visibilityMode, int orderFilter)
    {
        this.room = room;
        this.order = order;
        this.user = user;
        this.table = table;
        this.application = application;
        this.visibilityMode = visibilityMode;
        this.orderFilter = orderFilter;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private final static String getRoomKey(Room x)
    {
        // Room keys share one map with table-id keys; the fixed prefix plus the room id is the key
        // that all room-level lookups here must rebuild the same way.
        return new String("66666666-6666-6666-6666-666666666666_" + x.getId().toString());
    }

    /**
     * Returns 0 for a null map, for a table with no entry, or for a "no table" table when room is
     * null. Only mode 2 with filter 0 counts just the orders whose cashier equals user. For
     * example, 3 orders with 1 by user give 1 there and 3 in every other case.
     */
    public static int countOrders(Table table, Map<String, Set<Order>> tableToOrders,
        Room room, int visibilityMode, User user, int orderFilter)
    {
        if (tableToOrders != null)
        {
            Set<Order> set = null;

            if (table.isNoTable())
            {
                if (room != null)
                {
                    String key = getRoomKey(room);
                    set = tableToOrders.get(key);
                }
            }
            else
                set = tableToOrders.get(table.getId().toString());

            if (set == null)
                return 0;

            if ((visibilityMode == 2)
                && (orderFilter == 0))
            {
                Set<Order> orders = new HashSet<Order>();
                for (Order order : set)
                    if ((user != null) && (user.equals(order.getCashier())))
                        orders.add(order);

                return orders.size();
            }
            else
                return set.size();
        }
        return 0;
    }

    /**
     * Side effect: every loaded table that has no entry gets an empty set in map, so callers see
     * the map grow.
     */
    public static List<Table> getFilteredTableList(Map<String, Set<Order>> map, Room room,
        Table table, int visibilityMode, User user, int orderFilter)
    {
        ArrayList<Table> tableList = new ArrayList<Table>();
        StringBuilder sb = new StringBuilder();

        // Produces either "room_id='<id>' AND active=1" or just "active=1"; results are sorted by
        // number, ascending.
        if (room != null)
        {
            sb.append("room_id");
            sb.append("='");
            sb.append(room.getId());
            sb.append("' AND ");
            sb.append("active");
            sb.append("=1");
        }
        else
        {
            sb.append("active");
            sb.append("=1");
        }
        List<Table> tables = TableTableWelroRia.get(sb.toString(), "number ASC");

        for (Table t : tables)
        {
            if (map.get(t.getId().toString()) == null)
                map.put(t.getId().toString(), new LinkedHashSet<Order>());
        }

        boolean unsetAll = true;
        boolean setAll = true;

        for (Table t : tables)
        {
            t.readSettings();
            if (t.hasPositionXY())
                unsetAll = false;
            else
                setAll = false;
        }
        // If no table has a stored position, each gets a default by its index. If only some do,
        // findDefaultPosition places the rest. If all do, nothing changes. An empty list takes the
        // first branch and loops zero times.
        if (unsetAll)
        {
            for (int i = 0; i < tables.size(); i++)
                TableView.setDefaultPositionXY(i, tables.get(i));
        }
        else if (setAll == false)
            TableView.findDefaultPosition(tables);
        // The given table goes first, ahead of the database tables, and is treated like them
        // below, so it must not be null in modes 0 to 2.
        tableList.add(table);
        tableList.addAll(tables);

        if (visibilityMode == 0)
        {
            for (Table t : tableList)
                t.setShouldBeVisible(Boolean.valueOf(true));
        }
        else if (visibilityMode == 1)
        {
            // Mode 1 shows only tables whose order count is 0.
            for (Table t : tableList)
                t.setShouldBeVisible(countOrders(t, map, room, visibilityMode, user, orderFilter) == 0);
        }
        else if (visibilityMode == 2)
        {
            if (room != null)
            {
                Set<Order> roomOrders = map.get(getRoomKey(room));
                table.setShouldBeVisible(roomOrders != null && !roomOrders.isEmpty());
            }

            // This loop also covers the given table, so its final visibility comes from
            // countOrders rather than from the line above. Any mode other than 0, 1 or 2 leaves
            // visibility unset.
            for (Table t : tableList)
            {
                int size = countOrders(t, map, room, visibilityMode, user, orderFilter);
                t.setShouldBeVisible(size > 0);
            }
        }

        return tableList;
    }
    
    public final List buildOrderMap(Map<String, Set<Order>> tableToOrders)
    {
        Log.i(LOG_TAG, "build order map");
        List<Order> orders = PBDbUtils.getOrders(PBDbUtils.BistroContextType.Tables,
            this.application, " AND room_id IS NOT NULL", 0, 1000);

        if (this.order != null)
        {
            // List.remove drops the first loaded order equal to the current one, so this instance
            // appears once, at the end, instead of the loaded copy.
            orders.remove(this.order);
            orders.add(this.order);
            Log.i(LOG_TAG, "Added current order");
        }

        for (Order x : orders)
        {
            Set<Order> set = null;

            if (x.getTable() != null)
            {
                if ((x.getTable().isNoTable()) && (x.getRoom() != null))
                    set = tableToOrders.get(getRoomKey(x.getRoom()));
                else
                    set = tableToOrders.get(x.getTable().getId().toString());
            }
            else if (x.getRoom() != null)
                set = tableToOrders.get(getRoomKey(x.getRoom()));

            // An order with neither table nor room gets a new set that is never put in the map, so
            // it appears only in the returned list.
            if (set == null)
            {
                set = new LinkedHashSet<Order>();

                if (x.getTable() != null)
                {
                    if ((x.getTable().isNoTable()) && (x.getRoom() != null))
                        tableToOrders.put(getRoomKey(x.getRoom()), set);
                    else
                        tableToOrders.put(x.getTable().getId().toString(), set);
                }
                else if (x.getRoom() != null)
                    tableToOrders.put(getRoomKey(x.getRoom()), set);
            }
            // LinkedHashSet keeps load order and ignores an order already equal to one in the set.
            set.add(x);
        }

        return orders;
    }

    public final void deliverTablesAndOrders(Map<String, Set<Order>> tablesToOrders, List ordersList,
        List<Table> tablesList)
    {
        if (subscribed.get())
            listener.onTablesAndOrderReload(tablesToOrders, ordersList, tablesList);
    }

    public final void postTablesAndOrders(final Map<String, Set<Order>> tablesToOrders,
        final List ordersList, final List<Table> tablesList)
    {
        if (subscribed.get())
            handler.post(() -> deliverTablesAndOrders(tablesToOrders, ordersList, tablesList));
    }

    @Override
    public void run()
    {
        long timer = System.nanoTime();
        PBLUtils.setThreadName(this);

        Map<String, Set<Order>> tablesToOrders = new HashMap<String, Set<Order>>();
        List orders = buildOrderMap(tablesToOrders);
        List<Table> tables = getFilteredTableList(tablesToOrders, room, table, visibilityMode, user,
            orderFilter);

        postTablesAndOrders(tablesToOrders, orders, tables);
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
        // Flag and listener are both set before start(), so the worker sees them.
        subscribed.set(true);
        this.listener = listener;
        start();
    }
}

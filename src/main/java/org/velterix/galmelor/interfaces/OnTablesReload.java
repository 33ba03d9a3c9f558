/*
 * Delivers reloaded tables, or tables together with orders grouped under string keys and the
 * orders still waiting for a table.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Table;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OnTablesReload {
    void onTablesReload(List<Table> tables);

    /**
     * The map values are Sets, so each key holds no duplicate orders.
     */
    void onTablesAndOrderReload(Map<String, Set<Order>> tableOrdersMap, List<Order> ordersWaitingForTable, List<Table> tables);
}

/*
 * Returns a Guava RowSortedTable's sorted row-key set and row map, both views backed by the table.
 */
package unnamed;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

public abstract class RowSortedTables {

    public static Set rowKeys(RowSortedTable table) {
        return table.rowKeySet();
    }

    public static Map rowMap(RowSortedTable table) {
        return table.rowMap();
    }

}

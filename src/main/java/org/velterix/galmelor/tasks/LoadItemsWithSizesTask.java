/*
 * Loads one page of menu entries on a background thread and posts it to a listener on the main
 * thread; each entry is a menu item or item set paired with one of its sizes. run gets a where
 * clause from buildFilterClause and queries, through a union, the current menu's active and
 * visible items and sets. It reads at most 20 rows into objects and sends them with a next-page
 * flag through postResponse and then deliverResponse. subscribe starts the thread; unsubscribe
 * clears running so a pending result is dropped.
 */
package org.velterix.galmelor.tasks;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.itemmenu.ItemsWithSizesCursorWrapper;
import org.velterix.galmelor.interfaces.OnLoadItemsWithSizesListener;
import org.velterix.galmelor.utils.PBStringUtils;
import org.welroria.WelroRiaDatabaseHelper;

public class LoadItemsWithSizesTask extends Thread implements Subscriber<OnLoadItemsWithSizesListener>, Constants {

    public static final String LOG_TAG = "LoadItemsWithSizesTask";

    public final AtomicBoolean running = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();
    /**
     * Rows of the distinct result skipped before the page starts.
     */
    public final long offset;
    public final boolean clearList;
    public final Handler handler;
    public final GalmelorApplication app;
    public final Bundle filterArgs;
    /**
     * When true, any text filter is ignored and only refundable-deposit entries are returned.
     */
    public final boolean refundableOnly;

    public OnLoadItemsWithSizesListener listener;

    public LoadItemsWithSizesTask(GalmelorApplication app,
            Bundle filterArgs,
            boolean refundableOnly,
            long offset,
            boolean clearList) {
        this.offset = offset;
        this.clearList = clearList;
        handler = new Handler(Looper.getMainLooper());
        this.app = app;
        this.filterArgs = filterArgs;
        this.refundableOnly = refundableOnly;

    }

    /**
     * Runs on the main thread. It rechecks running so an unsubscribe after posting still drops the
     * result, and sets finished before calling the listener.
     */
    public final void deliverResponse(LoadItemsWithSizesTask.LoadItemWithSizesTaskResponse response) {
        if (running.get()) {
            finished.set(true);
            listener.onLoadItemsWithSizes(response);
        }

    }

    public final void postResponse(LoadItemsWithSizesTask.LoadItemWithSizesTaskResponse response) {
        if (running.get()) {
            handler.post(() -> deliverResponse(response));
        }

    }

    public boolean isFinished() {
        return finished.get() || !running.get();
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);

        String where = buildFilterClause(filterArgs, refundableOnly);
        String menuId = app.getCurrentMenuIdString();

        // Joined into "id, name, size", which becomes the column list of the outer SELECT
        // DISTINCT, so rows that differ only in other columns collapse into one.
        String[] groupByItems = {
                "id",
                "name",
                "size"
        };

        StringBuilder groupByBuilder = new StringBuilder();

        for (int i = 0; i < groupByItems.length; i++) {
            groupByBuilder
                    .append(groupByItems[i]);
            if (i != groupByItems.length - 1) {
                groupByBuilder
                        .append(", ");
            }

        }

        // Positional arguments: %1$s is the where clause over alias q, %2$s is the menu id used in
        // both branches, and %3$s is the column list. Both halves keep only active, visible rows
        // whose category and size are visible too.
        String sql = String.format("SELECT DISTINCT %3$s FROM (SELECT i.name as name, i.color as color,"
                + "i.type as type, i.mapped as mapped, i.position as position, i._id as _id, m.id as id, "
                + "i.barcode as PLU, i.image_medium_path as image_medium_path, i.menu_id as menu_id, "
                + "i.category_id as category_id, m.barcode as barcode, m.size as size, m.supplier_code as supplier_code "
                + "from items i LEFT JOIN meal_sizes m ON i.id=m.item_id LEFT JOIN categories cat ON category_id=cat.id "
                + "WHERE (i.active=1 AND i.hide_on_menu=0 AND cat.hide_on_menu=0 AND i.menu_id='%2$s' AND m.active=1 AND m.hide_on_menu=0"
                + ") UNION "
                + "SELECT s.name as name, s.color as color,"
                + "s.type as type, s.mapped as mapped, s.position as position, s._id as _id, n.id as id, "
                + "s.barcode as PLU, s.image_medium_path as image_medium_path, s.menu_id as menu_id, "
                + "s.category_id as category_id, n.barcode as barcode, n.size as size, n.supplier_code as supplier_code "
                + " from item_sets s LEFT JOIN meal_sizes n ON s.id=n.item_set_id LEFT JOIN categories catt ON category_id=catt.id "
                + "WHERE (s.active=1 AND s.hide_on_menu=0 AND catt.hide_on_menu=0 AND s.menu_id='%2$s' AND n.active=1 AND n.hide_on_menu=0"
                + ") ORDER BY name, size COLLATE LOCALIZED ASC"
                + ") q %1$s ORDER BY ", where, menuId, groupByBuilder);

        // one row more than the page size tells whether a next page exists
        String sortWithLimit = sql + "q.name COLLATE LOCALIZED ASC LIMIT 21 OFFSET " + offset + " ;";
        Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(sortWithLimit, null);
        ArrayList<ItemWithSizeObject> itemList = new ArrayList<>();
        // Example: offset 40 asks for rows 41 to 61. If 21 come back, hasNextPage is true and the
        // wrapper reads only the first 20; otherwise it reads every returned row.
        final boolean hasNextPage = cursor.getCount() > 20;
        // Only SQLException is caught; the cursor is closed in finally either way.
        try {
            if (!cursor.isClosed()) {
                itemList
                        .addAll(new ItemsWithSizesCursorWrapper(cursor,
                                hasNextPage
                                        ? 20
                                        : cursor.getCount())
                                .getItemsWithSizes());
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, e.toString());
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Posted even when reading failed, in which case the list is empty.
        postResponse(new LoadItemsWithSizesTask.LoadItemWithSizesTaskResponse(clearList, hasNextPage, itemList));
        long endTime = System.nanoTime();
        Log.i(LOG_TAG, "" + (endTime - startTime));
    }

    @Override
    public void unsubscribe() {
        running.set(false);
    }

    @Override
    public void subscribe(OnLoadItemsWithSizesListener listener) {
        this.listener = listener;
        running.set(true);
        finished.set(false);
        // Starts the thread, so subscribe can be called only once per task.
        start();

    }

    /**
     * A refundable-only request returns its clause at once and ignores filterArgs. Otherwise a
     * missing bundle, a missing key or an empty constraint gives an empty string, so the outer
     * query has no where clause. A non-empty constraint is escaped, wrapped in % on both sides and
     * matched with LIKE, with $ as the escape character, against name, barcode, supplier_code, PLU
     * and size; one match is enough.
     */
    public static String buildFilterClause(Bundle filterArgs, boolean refundableOnly) {
        if (refundableOnly) {
            return "WHERE q.type='refundable_deposit' ";
        }

        String filterClause = "";
        if (filterArgs != null && filterArgs.containsKey("bundle_filter_constraint")) {
            String filterConstraint = filterArgs.getString("bundle_filter_constraint", "");
            if (!filterConstraint.isEmpty()) {
                filterClause = String.format(
                        "WHERE (q.%1$s LIKE '%4$s' ESCAPE '$' OR q.%2$s LIKE '%4$s' ESCAPE '$' OR q.%3$s LIKE '%4$s' ESCAPE '$' OR q.%5$s LIKE '%4$s' ESCAPE '$' OR q.%6$s LIKE '%4$s' ESCAPE '$')",
                        "name",
                        "barcode",
                        "supplier_code",
                        "%" + PBStringUtils.escapeFilterString(filterArgs.getString("bundle_filter_constraint")) + "%",
                        "PLU",
                        "size");
            }
        }
        return filterClause;
    }

    public static class LoadItemWithSizesTaskResponse {

        public boolean clearList;
        public boolean hasNextPage;
        public ArrayList<ItemWithSizeObject> itemList;

        public LoadItemWithSizesTaskResponse(boolean clearList, boolean hasNextPage, ArrayList<ItemWithSizeObject> itemList) {
            this.clearList = clearList;
            this.hasNextPage = hasNextPage;
            this.itemList = itemList;
        }
    }
}

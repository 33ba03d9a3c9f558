/*
 * Reads and writes Device records in the SQLite table devices and converts them to and from JSON.
 * Queries are built with SQLiteQueryBuilder over the static select column list, and each cursor
 * row is turned into a Device by createBean, which reads columns by position, so select and
 * createBean must keep the same order. Writes build INSERT OR REPLACE or UPDATE statements as SQL
 * text, using WelroRiaInsertBuilder for values and WelroRiaUpdateBuilder for SET clauses. The read
 * methods catch every exception, log it and return what they have, while the write methods pass
 * SQLException on to the caller. The JSON helpers produce positional push rows, keyed objects and
 * attribute name lists, and parseBean turns a keyed object back into a Device.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInsertBuilder;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;

public class DeviceTableWelroRia {
    /**
     * Single-column projection used by getEmpty, so that createEmpty only ever sees the id value
     * at column index 0.
     */
    public static String[] selectID = {"id"};
    /**
     * Projection for every full read, 23 columns in all. createBean reads them by index in exactly
     * this order, for example index 5 is id and index 22 is last_time_seen_at, so adding, removing
     * or moving a name here needs the same change in createBean, and in getInsertDevice to keep
     * inserts aligned.
     */
    public static String[] select = {"device_type", "device_profile", "protocol", "connected", "selected", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source", "type", "device_vendor_id", "device_product_id", "device_name", "device_serial_number", "device_address", "terminal_short_id", "last_time_seen_at"};

    /**
     * Returns every matching row with no paging. A query failure is logged, not thrown, so the
     * caller gets the rows read before the failure, which may be an empty list.
     */
    public static List<Device> get(String whereClause,
                                   String orderBy) {
        List<Device> list = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            // The caller's text is added as raw SQL to the WHERE clause, so it must be a complete,
            // valid condition.
            queryBuilder.appendWhere(whereClause);
            // Selection and its arguments are null because the condition was already appended.
            // Grouping, having and limit are not used, so the cursor holds all matching rows in
            // orderBy order.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

            // Each row is mapped with createBean into a new Device, so the list keeps the cursor's
            // order.
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, false));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            // The cursor is closed on success and on failure. It stays null when the query itself
            // threw, which is why the null check is needed.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Paged form of get. The page is applied only when limit is above zero and offset is at least
     * zero. Otherwise the query runs without a LIMIT and returns every match.
     */
    public static List<Device> get(String whereClause,
                                   String orderBy,
                                   int offset,
                                   int limit) {
        List<Device> list = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            queryBuilder.appendWhere(whereClause);
            // SQLite reads "offset,count" after LIMIT as skip-then-take. For example, offset 40
            // and limit 20 give "40,20", which returns matching rows 41 to 60. Offset -1 or limit
            // 0 gives null, meaning no LIMIT.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);

            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, false));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Same query as get, with createBean called with true as its last argument. Failures are
     * logged, and the rows read so far are returned.
     */
    public static List<Device> getFull(String whereClause,
                                       String orderBy) {
        List<Device> list = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            queryBuilder.appendWhere(whereClause);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, true));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Paged version of getFull, with the same rule as get: the LIMIT is added only for limit > 0
     * and offset >= 0.
     */
    public static List<Device> getFull(String whereClause,
                                       String orderBy,
                                       int offset,
                                       int limit) {
        List<Device> list = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            queryBuilder.appendWhere(whereClause);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);

            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, true));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the first row of the ordered result, or null when nothing matches or the query
     * failed.
     */
    public static Device getFirst(String whereClause,
                                  String orderBy) {
        // All matching rows are loaded and mapped before the first one is taken. Callers that only
        // want one row from a large match can pass a limit through the paged overload.
        List<Device> list = get(whereClause, orderBy);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * With offset 0 and limit 1 only one row is read. A limit of 0 disables paging, so every match
     * is loaded.
     */
    public static Device getFirst(String whereClause,
                                  String orderBy,
                                  int offset,
                                  int limit) {
        List<Device> list = get(whereClause, orderBy, offset, limit);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static Device getFirstFull(String whereClause,
                                      String orderBy) {
        List<Device> list = getFull(whereClause, orderBy);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static Device getFirstFull(String whereClause,
                                      String orderBy,
                                      int offset,
                                      int limit) {
        List<Device> list = getFull(whereClause, orderBy, offset, limit);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Loads only the id of each matching row, in the paged window, and returns bare Device objects
     * typed as WelroRiaInterface. Other fields are left as a new Device has them.
     */
    public static List<WelroRiaInterface> getEmpty(String whereClause,
                                                   String orderBy,
                                                   int offset,
                                                   int limit) {
        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            queryBuilder.appendWhere(whereClause);
            // selectID makes the cursor hold just the id column, and createEmpty depends on that.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);

            while (cursor.moveToNext()) {
                // createEmpty reads column 0 only, which is the id here.
                list.add(createEmpty(cursor));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Reads the whole table with no WHERE clause. Paging follows the same limit > 0 and offset >=
     * 0 rule as the other paged reads.
     */
    public static List<Device> getAll(String orderBy,
                                      int offset,
                                      int limit) {
        List<Device> list = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            // No appendWhere call is made, so every row in devices can be returned.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);

            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, false));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Whole-table read, like getAll, but each row is mapped with the true argument to createBean.
     */
    public static List<Device> getFullAll(String orderBy,
                                          int offset,
                                          int limit) {
        List<Device> list = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);

            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, true));

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Counts matching rows and returns 0 when none match or when the query fails, so a 0 result
     * does not tell those two cases apart.
     */
    public static long countOf(String whereClause) {
        // SQL count(id) skips rows whose id is NULL, so such rows are not counted even when they
        // match.
        String[] n_select = {"count(id) "};

        Cursor cursor = null;
        long pageCount = 0;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            queryBuilder.appendWhere(whereClause);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), n_select, null, null, null, null, null, null);
            // An aggregate without GROUP BY yields exactly one row, so this loop runs once and
            // keeps that single count.
            while (cursor.moveToNext()) {
                pageCount = cursor.getLong(0);

            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pageCount;
    }

    /**
     * Looks up one row by the UUID's text form. It returns null when no row matches or the lookup
     * fails. A null id throws inside the try, is logged, and also gives null.
     */
    public static Device getDevice(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            // The UUID text is embedded directly in the condition rather than passed as a bound
            // argument.
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first row is mapped. If several rows shared an id, the rest would be
            // ignored.
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Same lookup as getDevice, but the row is mapped with the true argument to createBean. It
     * returns null when nothing matches or on failure.
     */
    public static Device getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("devices");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Reloads the stored values into the given object itself and returns that same object. It
     * returns null for a null row, a missing row or a failure. If no row is found, the passed
     * object is left unchanged.
     */
    public static Device refreshFull(Device row) {
        Cursor cursor = null;
        try {
            if (row != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("devices");
                // row.getId() must not be null: a null id throws here, is caught below, and the
                // method returns null.
                queryBuilder.appendWhere("id = \"" + row.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // Passing row as the target makes createBean overwrite its fields in place
                    // instead of allocating a new Device.
                    return createBean(cursor, row, false);
                }
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Reloads the stored column values into the passed object and returns it. It returns null for
     * a null row, when no row has that id, or on any failure.
     */
    public static Device refresh(Device row) {
        Cursor cursor = null;
        try {
            if (row != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("devices");
                queryBuilder.appendWhere("id = \"" + row.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return createBean(cursor, row, false);
                }
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Writes one Device. A null row is ignored. With INSERT OR REPLACE, SQLite deletes any
     * existing row that clashes on a unique or primary key before inserting, so repeated calls
     * with the same key leave one current row.
     */
    public static void persist(Device row) throws SQLException {
        if (row != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertDevice(row);
            // The builder supplies the column list and the value text. 1 is the count asked for,
            // matching the single bean added by getInsertDevice.
            db.execSQL("INSERT OR REPLACE INTO " + "devices" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";");
            // Logs the elapsed time of the write in milliseconds.
            Log.i("TableWelroRia", "Persist bean: " + String.valueOf(System.currentTimeMillis() - start));

        }
    }

    /**
     * Writes many Devices with multi-row INSERT OR REPLACE statements. An empty list does nothing.
     * The list must not be null, since isEmpty is called on it directly.
     */
    public static void persist(List<Device> list) throws SQLException {
        // This guard keeps the do-while below from producing a statement with no rows.
        if (!list.isEmpty()) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertDevice(list);
            String sql;
            ArrayList<String> insertList = new ArrayList<String>();
            // Statements are built with a count of 20 per request until the builder reports no
            // more. The do-while always builds at least one statement, so with 45 rows and 20 per
            // statement the loop would be expected to run three times.
            do {
                sql = "INSERT OR REPLACE INTO " + "devices" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";";
                insertList.add(sql);
            } while (insertBuilder.isNext());
            // Every statement is built first and only then executed in order. An SQLException from
            // one statement stops the loop and leaves earlier statements already applied.
            for (String execString : insertList) {
                db.execSQL(execString);
            }
            Log.i("TableWelroRia", "Persist bean: " + String.valueOf(System.currentTimeMillis() - start));
        }
    }

    /**
     * Applies the builder's SET text to the row with this bean's id, which is compared as a
     * single-quoted string. A null row does nothing. No check is made on how many rows changed.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, Device row) throws SQLException {
        if (row != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // The UUID is inserted through string concatenation, so its toString text must match
            // the stored id exactly.
            db.execSQL("UPDATE " + "devices" + " SET " + updateBuilder.build() + " WHERE " + "id" + "='" + row.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " + String.valueOf(System.currentTimeMillis() - start));

        }
    }

    /**
     * Applies the SET text to every row matching the raw where clause. A null clause skips the
     * update entirely, so this overload cannot update the whole table.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String whereClause) throws SQLException {
        // Only null is rejected, so any non-null condition text is used as given.
        if (whereClause != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "devices" + " SET " + updateBuilder.build() + " WHERE " + whereClause + ";");
            Log.i("TableWelroRia", "Update bean: " + String.valueOf(System.currentTimeMillis() - start));

        }
    }

    /**
     * Values are put in the same column order as select, and each one is placed into the SQL text
     * by WelroRiaInsertBuilder. Text values are therefore wrapped with sqlEscapeString, which
     * quotes them and doubles any embedded single quotes. Numeric and boolean values are passed as
     * is.
     */
    public static WelroRiaInsertBuilder getInsertDevice(Device row) {
        // One put per column, in the order of select. Enums and UUIDs are stored by their toString
        // text, and a null field is passed as null.
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        insertBuilder.put("device_type", row.getType() != null ? DatabaseUtils.sqlEscapeString(row.getType().toString()) : null);
        insertBuilder.put("device_profile", row.getDeviceProfile());
        insertBuilder.put("protocol", row.getProtocol() != null ? DatabaseUtils.sqlEscapeString(row.getProtocol()) : null);
        insertBuilder.put("connected", row.isConnected());
        insertBuilder.put("selected", row.isSelected());
        insertBuilder.put("id", row.getId() != null ? DatabaseUtils.sqlEscapeString(row.getId().toString()) : null);
        insertBuilder.put("_id", row.getInternalID());
        // Dates are stored as epoch milliseconds from getTime, which is the form createBean turns
        // back into a Date.
        insertBuilder.put("created_at", row.getCreatedAt() != null ? row.getCreatedAt().getTime() : null);
        insertBuilder.put("updated_at", row.getUpdatedAt() != null ? row.getUpdatedAt().getTime() : null);
        insertBuilder.put("sync_record_last_update", row.getLastSyncAt() != null ? row.getLastSyncAt().getTime() : null);
        insertBuilder.put("sync_order_column", row.getSyncOrder());
        insertBuilder.put("active", row.isActive());
        insertBuilder.put("is_synced", row.isSynced());
        insertBuilder.put("is_read_only", row.isReadOnly());
        insertBuilder.put("source", row.getSource() != null ? DatabaseUtils.sqlEscapeString(row.getSource().toString()) : null);
        insertBuilder.put("type", row.getConnectionType() != null ? DatabaseUtils.sqlEscapeString(row.getConnectionType().toString()) : null);
        insertBuilder.put("device_vendor_id", row.getVendorId());
        insertBuilder.put("device_product_id", row.getProductId());
        insertBuilder.put("device_name", row.getDeviceName() != null ? DatabaseUtils.sqlEscapeString(row.getDeviceName()) : null);
        insertBuilder.put("device_serial_number", row.getDeviceSerialNumber() != null ? DatabaseUtils.sqlEscapeString(row.getDeviceSerialNumber()) : null);
        insertBuilder.put("device_address", row.getDeviceAddress() != null ? DatabaseUtils.sqlEscapeString(row.getDeviceAddress()) : null);
        insertBuilder.put("terminal_short_id", row.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(row.getTerminalShortId()) : null);
        insertBuilder.put("last_time_seen_at", row.getLastTimeSeenAt() != null ? row.getLastTimeSeenAt().getTime() : null);
        // Called once after the last column, so the builder treats all the values above as one
        // row.
        insertBuilder.endBean();
        return insertBuilder;
    }

    /**
     * Builds the values for many Devices in one builder. The put order per row is the same as in
     * the single-row form, and endBean follows each row so the rows stay separate. The list must
     * not be null or contain null rows.
     */
    public static WelroRiaInsertBuilder getInsertDevice(List<Device> rows) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        for (Device row : rows) {
            insertBuilder.put("device_type", row.getType() != null ? DatabaseUtils.sqlEscapeString(row.getType().toString()) : null);
            insertBuilder.put("device_profile", row.getDeviceProfile());
            insertBuilder.put("protocol", row.getProtocol() != null ? DatabaseUtils.sqlEscapeString(row.getProtocol()) : null);
            insertBuilder.put("connected", row.isConnected());
            insertBuilder.put("selected", row.isSelected());
            insertBuilder.put("id", row.getId() != null ? DatabaseUtils.sqlEscapeString(row.getId().toString()) : null);
            insertBuilder.put("_id", row.getInternalID());
            insertBuilder.put("created_at", row.getCreatedAt() != null ? row.getCreatedAt().getTime() : null);
            insertBuilder.put("updated_at", row.getUpdatedAt() != null ? row.getUpdatedAt().getTime() : null);
            insertBuilder.put("sync_record_last_update", row.getLastSyncAt() != null ? row.getLastSyncAt().getTime() : null);
            insertBuilder.put("sync_order_column", row.getSyncOrder());
            insertBuilder.put("active", row.isActive());
            insertBuilder.put("is_synced", row.isSynced());
            insertBuilder.put("is_read_only", row.isReadOnly());
            insertBuilder.put("source", row.getSource() != null ? DatabaseUtils.sqlEscapeString(row.getSource().toString()) : null);
            insertBuilder.put("type", row.getConnectionType() != null ? DatabaseUtils.sqlEscapeString(row.getConnectionType().toString()) : null);
            insertBuilder.put("device_vendor_id", row.getVendorId());
            insertBuilder.put("device_product_id", row.getProductId());
            insertBuilder.put("device_name", row.getDeviceName() != null ? DatabaseUtils.sqlEscapeString(row.getDeviceName()) : null);
            insertBuilder.put("device_serial_number", row.getDeviceSerialNumber() != null ? DatabaseUtils.sqlEscapeString(row.getDeviceSerialNumber()) : null);
            insertBuilder.put("device_address", row.getDeviceAddress() != null ? DatabaseUtils.sqlEscapeString(row.getDeviceAddress()) : null);
            insertBuilder.put("terminal_short_id", row.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(row.getTerminalShortId()) : null);
            insertBuilder.put("last_time_seen_at", row.getLastTimeSeenAt() != null ? row.getLastTimeSeenAt().getTime() : null);
            // Without this call after each row, the next row's values would not be treated as a
            // new row.
            insertBuilder.endBean();
        }
        return insertBuilder;
    }

    /**
     * Builds a positional JSON array with 17 entries, in the same order as getPushableAttributes.
     * Local-only fields such as id, _id and the sync and read-only flags are left out.
     */
    public static JSONArray getPushableRow(Device row, WelroRiaDateInferface dateInterface) throws JSONException {
        JSONArray json = new JSONArray();
        // Each entry is put in a fixed slot, including null when a field is unset, so later values
        // keep their positions relative to the attribute names.
        json.put(row.getType() != null ? row.getType().toString() : null);
        json.put(row.getDeviceProfile());
        json.put(row.getProtocol() != null ? row.getProtocol() : null);
        json.put(row.isConnected());
        json.put(row.isSelected());
        // Dates are passed through dateInterface.parse, so their JSON form depends on that
        // implementation.
        json.put(row.getCreatedAt() != null ? dateInterface.parse(row.getCreatedAt()) : null);
        json.put(row.getUpdatedAt() != null ? dateInterface.parse(row.getUpdatedAt()) : null);
        json.put(row.isActive());
        json.put(row.getSource() != null ? row.getSource().toString() : null);
        json.put(row.getConnectionType() != null ? row.getConnectionType().toString() : null);
        json.put(row.getVendorId());
        json.put(row.getProductId());
        json.put(row.getDeviceName() != null ? row.getDeviceName() : null);
        json.put(row.getDeviceSerialNumber() != null ? row.getDeviceSerialNumber() : null);
        json.put(row.getDeviceAddress() != null ? row.getDeviceAddress() : null);
        json.put(row.getTerminalShortId() != null ? row.getTerminalShortId() : null);
        json.put(row.getLastTimeSeenAt() != null ? dateInterface.parse(row.getLastTimeSeenAt()) : null);
        return json;
    }

    /**
     * Builds a keyed JSON object with the same 17 fields as the push row. With org.json, putting
     * null removes the key, so unset fields are absent from the result instead of being present as
     * null.
     */
    public static JSONObject getJSONObject(Device row, WelroRiaDateInferface dateInterface) throws JSONException {
        JSONObject json = new JSONObject();
        // Enum values are written by toString, which parseBean reads back with valueOf.
        json.put("device_type", row.getType() != null ? row.getType().toString() : null);
        json.put("device_profile", row.getDeviceProfile());
        json.put("protocol", row.getProtocol() != null ? row.getProtocol() : null);
        json.put("connected", row.isConnected());
        json.put("selected", row.isSelected());
        json.put("created_at", row.getCreatedAt() != null ? dateInterface.parse(row.getCreatedAt()) : null);
        json.put("updated_at", row.getUpdatedAt() != null ? dateInterface.parse(row.getUpdatedAt()) : null);
        json.put("active", row.isActive());
        json.put("source", row.getSource() != null ? row.getSource().toString() : null);
        json.put("type", row.getConnectionType() != null ? row.getConnectionType().toString() : null);
        json.put("device_vendor_id", row.getVendorId());
        json.put("device_product_id", row.getProductId());
        json.put("device_name", row.getDeviceName() != null ? row.getDeviceName() : null);
        json.put("device_serial_number", row.getDeviceSerialNumber() != null ? row.getDeviceSerialNumber() : null);
        json.put("device_address", row.getDeviceAddress() != null ? row.getDeviceAddress() : null);
        json.put("terminal_short_id", row.getTerminalShortId() != null ? row.getTerminalShortId() : null);
        json.put("last_time_seen_at", row.getLastTimeSeenAt() != null ? dateInterface.parse(row.getLastTimeSeenAt()) : null);
        return json;
    }

    /**
     * Lists the 20 column names accepted when pulling. Compared with the push list it adds id,
     * sync_record_last_update and sync_order_column, and it leaves out _id, is_synced and
     * is_read_only.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray json = new JSONArray();
        json.put("device_type");
        json.put("device_profile");
        json.put("protocol");
        json.put("connected");
        json.put("selected");
        json.put("id");
        json.put("created_at");
        json.put("updated_at");
        json.put("sync_record_last_update");
        json.put("sync_order_column");
        json.put("active");
        json.put("source");
        json.put("type");
        json.put("device_vendor_id");
        json.put("device_product_id");
        json.put("device_name");
        json.put("device_serial_number");
        json.put("device_address");
        json.put("terminal_short_id");
        json.put("last_time_seen_at");
        return json;
    }

    /**
     * Lists the 17 pushed column names. Its order must match the entries put by getPushableRow,
     * since that array carries no keys.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray json = new JSONArray();
        json.put("device_type");
        json.put("device_profile");
        json.put("protocol");
        json.put("connected");
        json.put("selected");
        json.put("created_at");
        json.put("updated_at");
        json.put("active");
        json.put("source");
        json.put("type");
        json.put("device_vendor_id");
        json.put("device_product_id");
        json.put("device_name");
        json.put("device_serial_number");
        json.put("device_address");
        json.put("terminal_short_id");
        json.put("last_time_seen_at");
        return json;
    }

    /**
     * Turns a keyed JSON object into a new Device. Keys absent or null map to null for the
     * nullable fields, while device_profile, connected, selected, active, device_vendor_id and
     * device_product_id are read with getInt or getBoolean and throw JSONException if missing or
     * null. _id, is_synced and is_read_only are not read.
     */
    public static Device parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
        Device row = new Device();

        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum,
        // so unknown type text fails the whole parse.
        row.setType(json.isNull("device_type") ? null : DeviceType.valueOf(json.getString("device_type")));
        // getInt also accepts a numeric string, so "3" and 3 both give 3, but a missing key or
        // JSON null throws.
        row.setDeviceProfile(json.getInt("device_profile"));
        row.setProtocol(json.isNull("protocol") ? null : json.getString("protocol"));
        row.setConnected(json.getBoolean("connected"));
        row.setSelected(json.getBoolean("selected"));
        // UUID.fromString throws on malformed text, which ends the parse with an exception.
        row.setId(json.isNull("id") ? null : UUID.fromString(json.getString("id")));
        row.setCreatedAt(json.isNull("created_at") ? null : dateFormat.parse(json.getString("created_at")));
        row.setUpdatedAt(json.isNull("updated_at") ? null : dateFormat.parse(json.getString("updated_at")));
        row.setLastSyncAt(json.isNull("sync_record_last_update") ? null : dateFormat.parse(json.getString("sync_record_last_update")));
        // A missing or null sync_order_column gives null. Otherwise getLong converts the number or
        // numeric string to a long.
        row.setSyncOrder(json.isNull("sync_order_column") ? null : json.getLong("sync_order_column"));
        row.setActive(json.getBoolean("active"));
        row.setSource(json.isNull("source") ? null : PushableAbstractBean.Source.valueOf(json.getString("source")));
        row.setConnectionType(json.isNull("type") ? null : DeviceConnectionType.valueOf(json.getString("type")));
        row.setVendorId(json.getInt("device_vendor_id"));
        row.setProductId(json.getInt("device_product_id"));
        row.setDeviceName(json.isNull("device_name") ? null : json.getString("device_name"));
        row.setDeviceSerialNumber(json.isNull("device_serial_number") ? null : json.getString("device_serial_number"));
        row.setDeviceAddress(json.isNull("device_address") ? null : json.getString("device_address"));
        row.setTerminalShortId(json.isNull("terminal_short_id") ? null : json.getString("terminal_short_id"));
        row.setLastTimeSeenAt(json.isNull("last_time_seen_at") ? null : dateFormat.parse(json.getString("last_time_seen_at")));
        return row;
    }

    /**
     * Builds a Device holding only the id from column 0, so it relies on a cursor built with
     * selectID.
     */
    public static Device createEmpty(Cursor cursor) {
        Device bean = new Device();
        // The id is read in the Java type matching how SQLite stored it, since column types in
        // SQLite can differ per row.
        int type = cursor.getType(0);
        switch (type) {
            case (Cursor.FIELD_TYPE_BLOB):
                bean.setId(cursor.getBlob(0));
                break;
            case (Cursor.FIELD_TYPE_FLOAT):
                bean.setId(cursor.getFloat(0));
                break;
            case (Cursor.FIELD_TYPE_INTEGER):
                bean.setId(cursor.getInt(0));
                break;
            // A NULL id leaves the new Device with no id set.
            case (Cursor.FIELD_TYPE_NULL):
                break;
            case (Cursor.FIELD_TYPE_STRING):
                bean.setId(cursor.getString(0));
                break;
        }
        return bean;
    }

    /**
     * Maps the current cursor row into bean, creating a new Device when bean is null. The cursor
     * must use the select projection, because every column is read by its index in that array.
     */
    public static Device createBean(Cursor cursor, Device bean, boolean fill) {
        // When a bean is passed in, as refresh does, its fields are overwritten in place and the
        // same object is returned.
        if (bean == null)
            bean = new Device();
        int i = 0;
        // Text columns are checked for null before valueOf, because valueOf throws on null.
        // Unknown enum text still throws, which the calling query catches and logs.
        bean.setType(cursor.getString(i) == null ? null : DeviceType.valueOf(cursor.getString(i)));
        i++;
        bean.setDeviceProfile(cursor.isNull(i) ? null : cursor.getInt(i));
        i++;
        bean.setProtocol(cursor.getString(i));
        i++;
        // Booleans are stored as integers: any value above zero gives true, so 1 is true and 0 or
        // a negative value is false. SQL NULL gives null.
        bean.setConnected(cursor.isNull(i) ? null : cursor.getInt(i) > 0);
        i++;
        bean.setSelected(cursor.isNull(i) ? null : cursor.getInt(i) > 0);
        i++;
        // The stored id text is turned back into a UUID. Malformed text throws
        // IllegalArgumentException, ending the calling read.
        bean.setId(cursor.getString(i) == null ? null : UUID.fromString(cursor.getString(i)));
        i++;
        bean.setInternalID(cursor.isNull(i) ? null : cursor.getLong(i));
        i++;
        // Timestamps are epoch milliseconds, as written by getInsertDevice. For example, 0 becomes
        // the Unix epoch, and SQL NULL gives null instead of a zero date.
        bean.setCreatedAt(cursor.isNull(i) ? null : new Date(cursor.getLong(i)));
        i++;
        bean.setUpdatedAt(cursor.isNull(i) ? null : new Date(cursor.getLong(i)));
        i++;
        bean.setLastSyncAt(cursor.isNull(i) ? null : new Date(cursor.getLong(i)));
        i++;
        bean.setSyncOrder(cursor.isNull(i) ? null : cursor.getLong(i));
        i++;
        bean.setActive(cursor.isNull(i) ? null : cursor.getInt(i) > 0);
        i++;
        bean.setSynced(cursor.isNull(i) ? null : cursor.getInt(i) > 0);
        i++;
        bean.setReadOnly(cursor.isNull(i) ? null : cursor.getInt(i) > 0);
        i++;
        bean.setSource(cursor.getString(i) == null ? null : PushableAbstractBean.Source.valueOf(cursor.getString(i)));
        i++;
        bean.setConnectionType(cursor.getString(i) == null ? null : DeviceConnectionType.valueOf(cursor.getString(i)));
        i++;
        bean.setVendorId(cursor.isNull(i) ? null : cursor.getInt(i));
        i++;
        bean.setProductId(cursor.isNull(i) ? null : cursor.getInt(i));
        i++;
        bean.setDeviceName(cursor.getString(i));
        i++;
        bean.setDeviceSerialNumber(cursor.getString(i));
        i++;
        bean.setDeviceAddress(cursor.getString(i));
        i++;
        bean.setTerminalShortId(cursor.getString(i));
        i++;
        // Index 22 is the last entry in select. The index is incremented once after each read, so
        // columns map in order from 0.
        bean.setLastTimeSeenAt(cursor.isNull(i) ? null : new Date(cursor.getLong(i)));
        i++;

        return bean;
    }
}

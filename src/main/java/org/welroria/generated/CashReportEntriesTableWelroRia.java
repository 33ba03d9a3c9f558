/*
 * Maps rows of the SQLite table cash_report_entries, reached through
 * WelroRiaDatabaseHelper.getDB(), to CashReportEntries beans and back, and converts those beans to
 * and from JSON. Each read method builds an SQLiteQueryBuilder query, walks the cursor and turns
 * every row into a bean through createBean; the "full" variants also load the referenced cash
 * report and users from their own table classes. Writes go the other way:
 * getInsertCashReportEntries fills a WelroRiaInsertBuilder, and persist turns it into INSERT OR
 * REPLACE statements. The shared static select array fixes the column order that createBean reads
 * by index. Read methods catch every exception, log it under the tag "TableWelroRia" and return an
 * empty or partial list, null or 0, while the write and JSON methods let their exceptions reach
 * the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PaymentType;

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

public class CashReportEntriesTableWelroRia {

    /**
     * The position of each name here is the index createBean reads, from 0 for receipt_type to 22
     * for source. The same 23 columns are written by both getInsertCashReportEntries methods, so
     * adding or moving a column means changing this array, createBean and both insert builders
     * together.
     */
    public static String[] select = new String[]{"receipt_type", "cash_report_id", "type", "cashier_id", "terminal_short_id", "deleted_by_user_id", "name", "cashier_name", "payment_count", "value", "deposit", "row_number", "number", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};
    /**
     * Used by getEmpty, so its cursors hold only the id column, and createEmpty reads it as column
     * 0.
     */
    public static String[] selectID = new String[]{"id"};

    /**
     * The where text is appended unchanged as the SQL WHERE clause. count(id) skips rows whose id
     * is NULL. Any exception is logged and 0 is returned, so a result of 0 can mean either no
     * matching rows or a failed query.
     */
    public static long countOf(String where) {
        String select[] = {"count(id) "};
        Cursor cursor = null;
        long count = 0;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
            // An aggregate query without GROUP BY returns exactly one row, so this loop runs once
            // and count takes that row's value.
            while (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Reads the columns by position in the order of the select array, so the cursor must come from
     * a query that used that array. When bean is non-null its fields are overwritten in place and
     * the same instance is returned; refresh relies on this. When full is false, references become
     * stub objects that hold only their UUID.
     */
    public static CashReportEntries createBean(Cursor cursor, CashReportEntries bean, boolean full) {
        if (bean == null)
            bean = new CashReportEntries();
        // Enum valueOf throws IllegalArgumentException for stored text that matches no constant,
        // and UUID.fromString throws for malformed ids. The calling loops catch the exception, so
        // a list stops at the bad row but keeps the rows read before it.
        bean.setReceiptType(cursor.getString(0) != null ? PaymentType.valueOf(cursor.getString(0)) : null);
        // In full mode the reference is read through CashReportTableWelroRia, one extra query per
        // row.
        bean.setCashReport(cursor.getString(1) != null ? full ? CashReportTableWelroRia.getCashReport(UUID.fromString(cursor.getString(1))) : new CashReport(UUID.fromString(cursor.getString(1))) : null);
        bean.setType(cursor.getString(2) != null ? CashReportEntries.EntriesType.valueOf(cursor.getString(2)) : null);
        // Cashier and deleted-by use the same full-or-stub choice as the cash report, so a full
        // read can cost up to three extra lookups per row.
        bean.setCashier(cursor.getString(3) != null ? full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(3))) : new User(UUID.fromString(cursor.getString(3))) : null);
        bean.setTerminalId(cursor.getString(4));
        bean.setDeletedBy(cursor.getString(5) != null ? full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(5))) : new User(UUID.fromString(cursor.getString(5))) : null);
        bean.setName(cursor.getString(6));
        bean.setCashierName(cursor.getString(7));
        // The isNull checks keep a SQL NULL as a Java null; getInt alone would turn NULL into 0.
        bean.setPaymentCount(!cursor.isNull(8) ? cursor.getInt(8) : null);
        bean.setValue(!cursor.isNull(9) ? cursor.getDouble(9) : null);
        // Booleans are stored as integers and any value above 0 reads as true: 1 gives true, 0
        // gives false and NULL gives null.
        bean.setDeposit(!cursor.isNull(10) ? cursor.getInt(10) > 0 : null);
        bean.setRowNumber(!cursor.isNull(11) ? cursor.getInt(11) : null);
        bean.setNumber(cursor.getString(12));
        bean.setId(cursor.getString(13) != null ? UUID.fromString(cursor.getString(13)) : null);
        bean.setInternalID(!cursor.isNull(14) ? cursor.getLong(14) : null);
        // Dates are stored as epoch milliseconds, the same values the insert builders write with
        // getTime(), so a write followed by a read returns the same instant.
        bean.setCreatedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null);
        bean.setUpdatedAt(!cursor.isNull(16) ? new Date(cursor.getLong(16)) : null);
        bean.setLastSyncAt(!cursor.isNull(17) ? new Date(cursor.getLong(17)) : null);
        bean.setSyncOrder(!cursor.isNull(18) ? cursor.getLong(18) : null);
        bean.setActive(!cursor.isNull(19) ? cursor.getInt(19) > 0 : null);
        bean.setSynced(!cursor.isNull(20) ? cursor.getInt(20) > 0 : null);
        bean.setReadOnly(!cursor.isNull(21) ? cursor.getInt(21) > 0 : null);
        bean.setSource(cursor.getString(22) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(22)) : null);

        return bean;
    }

    /**
     * Builds a bean that holds only an id, read from column 0 with the getter that matches the
     * value's storage type. A NULL in that column matches no case, so the id stays unset.
     */
    public static CashReportEntries createEmpty(Cursor cursor) {
        CashReportEntries bean = new CashReportEntries();
        switch (cursor.getType(0)) {
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
        }
        return bean;
    }

    /**
     * Returns every matching row with references as stubs. The where text is raw SQL and order is
     * passed unchanged as ORDER BY.
     */
    public static List<CashReportEntries> get(String where, String order, int limit, int pageNumber) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            // SQLite reads a LIMIT of "a,b" as offset a and count b, so pageNumber is used as a
            // row offset and not as a page index. For example, limit 20 and pageNumber 40 give
            // "40,20", which skips 40 rows and returns up to 20. A limit of 0 or a pageNumber of
            // -1 drops the LIMIT, and all rows are returned.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && pageNumber > -1 ? String.valueOf(pageNumber) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Same as the paged form but with no LIMIT, so every matching row is converted.
     */
    public static List<CashReportEntries> get(String where, String order) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Returns the first row of the paged query, or null when there are none. With limit 1, only
     * one row is read and converted.
     */
    public static CashReportEntries getFirst(String where, String order, int limit, int pageNumber) {
        List<CashReportEntries> list = get(where, order, limit, pageNumber);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Reads and converts every matching row before taking the first, so the order argument decides
     * which row comes back.
     */
    public static CashReportEntries getFirst(String where, String order) {
        List<CashReportEntries> list = get(where, order);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Reads only the id of each matching row, through createEmpty, using the same offset and count
     * rule as the paged get. The beans are returned as WelroRiaInterface.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int pageNumber) {
        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limit > 0 && pageNumber > -1 ? String.valueOf(pageNumber) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                list.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Reads the whole table with no WHERE clause, under the same ordering and offset and count
     * rules as the paged get.
     */
    public static List<CashReportEntries> getAll(String order, int limit, int pageNumber) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && pageNumber > -1 ? String.valueOf(pageNumber) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Fills only seven fields of each bean: id, updated_at, the sync order, the synced and active
     * flags, number and row number. All other fields keep the new bean's defaults. Its indices
     * follow the inline column array below, not the select array.
     */
    public static List<CashReportEntries> getOldBean(String where, String order, int limit, int pageNumber) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "updated_at", "sync_order_column", "is_synced", "active", "number", "row_number"}, null, null, null, null, order, limit > 0 && pageNumber > -1 ? String.valueOf(pageNumber) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                CashReportEntries bean = new CashReportEntries();
                bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
                bean.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
                bean.setSyncOrder(!cursor.isNull(2) ? cursor.getLong(2) : null);
                bean.setSynced(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
                bean.setActive(!cursor.isNull(4) ? cursor.getInt(4) > 0 : null);
                bean.setNumber(cursor.getString(5));
                bean.setRowNumber(!cursor.isNull(6) ? cursor.getInt(6) : null);

                list.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Same query as the paged get, but each row is built with full set to true, so the referenced
     * cash report, cashier and deleted-by user are loaded through their table classes.
     */
    public static List<CashReportEntries> getFull(String where, String order, int limit, int pageNumber) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && pageNumber > -1 ? String.valueOf(pageNumber) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * The unpaged form of getFull: every matching row is converted with its references loaded.
     */
    public static List<CashReportEntries> getFull(String where, String order) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Returns the first bean of the paged full query, or null when no row matches.
     */
    public static CashReportEntries getFirstFull(String where, String order, int limit, int pageNumber) {
        List<CashReportEntries> list = getFull(where, order, limit, pageNumber);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Converts every matching row in full, with its reference lookups, before taking the first
     * one.
     */
    public static CashReportEntries getFirstFull(String where, String order) {
        List<CashReportEntries> list = getFull(where, order);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Loads every row of the table with its references resolved, under the same offset and count
     * rule as the other paged reads.
     */
    public static List<CashReportEntries> getFullAll(String order, int limit, int pageNumber) {
        List<CashReportEntries> list = new ArrayList<CashReportEntries>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && pageNumber > -1 ? String.valueOf(pageNumber) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                list.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Looks up one row by UUID and returns it with stub references, or null. A null id throws
     * NullPointerException inside the try, which is logged, and null is returned.
     */
    public static CashReportEntries getCashReportEntries(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first row of the cursor is used, even if several rows share the id.
            if (cursor.moveToFirst())
                return createBean(cursor, null, false);
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Same lookup as getCashReportEntries, but the referenced cash report and users are loaded in
     * full.
     */
    public static CashReportEntries getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("cash_report_entries");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst())
                return createBean(cursor, null, true);
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Reloads the row with the bean's id into the same bean instance and returns it. Null is
     * returned when bean is null, when its id is null (the NullPointerException is caught) or when
     * no row matches, and in the no-match case the bean is left untouched.
     */
    public static CashReportEntries refresh(CashReportEntries bean) {
        Cursor cursor = null;
        try {
            if (bean != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("cash_report_entries");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst())
                    return createBean(cursor, bean, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Same as refresh, but the references are resolved in full, with up to three extra queries.
     */
    public static CashReportEntries refreshFull(CashReportEntries bean) {
        Cursor cursor = null;
        try {
            if (bean != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("cash_report_entries");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst())
                    return createBean(cursor, bean, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Writes a batch of beans. An empty list returns without building any SQL; a null list throws
     * NullPointerException at isEmpty.
     */
    public static void persist(List<CashReportEntries> beans) throws SQLException {
        if (!beans.isEmpty()) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertCashReportEntries(beans);
            ArrayList<String> instructions = new ArrayList<String>();
            String insertSQL;
            // The do-while builds at least one statement. Each pass takes the next VALUES group
            // from the builder through getNumberOfValues(20) and repeats while isNext() reports
            // more.
            do {
                // In SQLite, INSERT OR REPLACE deletes an existing row whose unique key conflicts
                // with the new one before inserting, so a bean that is written again overwrites
                // its stored row.
                insertSQL = "INSERT OR REPLACE INTO " + "cash_report_entries" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";";
                instructions.add(insertSQL);
            } while (builder.isNext());
            // All statements are built before any of them runs, and they then run in order. An
            // exception from execSQL propagates and skips the statements after it.
            for (String sql : instructions) {
                db.execSQL(sql);
            }
            // Logs the elapsed time in milliseconds for the whole batch.
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Writes one bean as a single INSERT OR REPLACE with one VALUES group. A null bean does
     * nothing.
     */
    public static void persist(CashReportEntries bean) throws SQLException {
        if (bean != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertCashReportEntries(bean);
            String insertSQL = "INSERT OR REPLACE INTO " + "cash_report_entries" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";";
            db.execSQL(insertSQL);
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * The where text is raw SQL. A null where skips the statement entirely instead of updating
     * every row.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        if (where != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            String updateSQL = "UPDATE " + "cash_report_entries" + " SET " + builder.build() + " WHERE " + where + ";";
            db.execSQL(updateSQL);
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Matches the row by id, quoted as text. The id is concatenated as a string, so a bean with a
     * null id produces id='null'.
     */
    public static void update(WelroRiaUpdateBuilder builder, CashReportEntries bean) throws SQLException {
        if (bean != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            String updateSQL = "UPDATE " + "cash_report_entries" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";";
            db.execSQL(updateSQL);
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Builds a positional array of 17 values in the same order as the names from
     * getPushableAttributes. It leaves out id, _id, sync_record_last_update, sync_order_column,
     * is_synced and is_read_only.
     */
    public static JSONArray getPushableRow(CashReportEntries bean, WelroRiaDateInferface inferface) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(bean.getReceiptType() != null ? bean.getReceiptType().toString() : null);
        // References are reduced to their UUID text, so a referenced bean with a null id throws
        // NullPointerException here.
        array.put(bean.getCashReport() != null ? bean.getCashReport().getId().toString() : null);
        array.put(bean.getType() != null ? bean.getType().toString() : null);
        array.put(bean.getCashier() != null ? bean.getCashier().getId().toString() : null);
        array.put(bean.getTerminalId() != null ? bean.getTerminalId() : null);
        array.put(bean.getDeletedBy() != null ? bean.getDeletedBy().getId().toString() : null);
        array.put(bean.getName() != null ? bean.getName() : null);
        array.put(bean.getCashierName() != null ? bean.getCashierName() : null);
        array.put(bean.getPaymentCount());
        array.put(bean.getValue());
        array.put(bean.isDeposit());
        array.put(bean.getRowNumber());
        array.put(bean.getNumber() != null ? bean.getNumber() : null);
        // Dates are turned into their JSON form by the supplied inferface and are not sent as
        // epoch milliseconds.
        array.put(bean.getCreatedAt() != null ? inferface.parse(bean.getCreatedAt()) : null);
        array.put(bean.getUpdatedAt() != null ? inferface.parse(bean.getUpdatedAt()) : null);
        array.put(bean.isActive());
        array.put(bean.getSource() != null ? bean.getSource().toString() : null);
        return array;
    }

    /**
     * Uses the same 17 fields as getPushableRow, keyed by column name. In org.json, putting a null
     * value removes the key, so null fields are absent from the object rather than present as JSON
     * null.
     */
    public static JSONObject getJSONObject(CashReportEntries bean, WelroRiaDateInferface inferface) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("receipt_type", bean.getReceiptType() != null ? bean.getReceiptType().toString() : null);
        object.put("cash_report_id", bean.getCashReport() != null ? bean.getCashReport().getId().toString() : null);
        object.put("type", bean.getType() != null ? bean.getType().toString() : null);
        object.put("cashier_id", bean.getCashier() != null ? bean.getCashier().getId().toString() : null);
        object.put("terminal_short_id", bean.getTerminalId() != null ? bean.getTerminalId() : null);
        object.put("deleted_by_user_id", bean.getDeletedBy() != null ? bean.getDeletedBy().getId().toString() : null);
        object.put("name", bean.getName() != null ? bean.getName() : null);
        object.put("cashier_name", bean.getCashierName() != null ? bean.getCashierName() : null);
        object.put("payment_count", bean.getPaymentCount());
        object.put("value", bean.getValue());
        object.put("deposit", bean.isDeposit());
        object.put("row_number", bean.getRowNumber());
        object.put("number", bean.getNumber() != null ? bean.getNumber() : null);
        object.put("created_at", bean.getCreatedAt() != null ? inferface.parse(bean.getCreatedAt()) : null);
        object.put("updated_at", bean.getUpdatedAt() != null ? inferface.parse(bean.getUpdatedAt()) : null);
        object.put("active", bean.isActive());
        object.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
        return object;
    }

    /**
     * Builds a new bean from an object keyed by column names. References become stubs that hold
     * only their UUID.
     */
    public static CashReportEntries parseBean(JSONObject object, DateFormat formatter) throws Exception {
        CashReportEntries bean = new CashReportEntries();
        bean.setReceiptType(!object.isNull("receipt_type") ? PaymentType.valueOf(object.getString("receipt_type")) : null);
        bean.setCashReport(!object.isNull("cash_report_id") ? new CashReport(UUID.fromString(object.getString("cash_report_id"))) : null);
        bean.setType(!object.isNull("type") ? CashReportEntries.EntriesType.valueOf(object.getString("type")) : null);
        bean.setCashier(!object.isNull("cashier_id") ? new User(UUID.fromString(object.getString("cashier_id"))) : null);
        bean.setTerminalId(!object.isNull("terminal_short_id") ? object.getString("terminal_short_id") : null);
        bean.setDeletedBy(!object.isNull("deleted_by_user_id") ? new User(UUID.fromString(object.getString("deleted_by_user_id"))) : null);
        bean.setName(!object.isNull("name") ? object.getString("name") : null);
        bean.setCashierName(!object.isNull("cashier_name") ? object.getString("cashier_name") : null);
        // payment_count, value, deposit and active are read without an isNull check. A missing or
        // null value for any of them throws JSONException instead of leaving the field null.
        bean.setPaymentCount(object.getInt("payment_count"));
        bean.setValue(object.getDouble("value"));
        bean.setDeposit(object.getBoolean("deposit"));
        bean.setRowNumber(!object.isNull("row_number") ? object.getInt("row_number") : null);
        bean.setNumber(!object.isNull("number") ? object.getString("number") : null);
        // The id is read here even though the pushable output leaves it out; it is one of the
        // pullable attributes.
        bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
        bean.setCreatedAt(!object.isNull("created_at") ? formatter.parse(object.getString("created_at")) : null);
        bean.setUpdatedAt(!object.isNull("updated_at") ? formatter.parse(object.getString("updated_at")) : null);
        // formatter.parse throws ParseException for text it cannot read, and the method passes it
        // on to the caller.
        bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? formatter.parse(object.getString("sync_record_last_update")) : null);
        bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
        bean.setActive(object.getBoolean("active"));
        // The internal _id and the is_synced and is_read_only flags are not read, so they keep the
        // new bean's defaults.
        bean.setSource(!object.isNull("source") ? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);

        return bean;
    }

    /**
     * The order of these 17 names must match the value order of getPushableRow, since the two
     * arrays are paired by position.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("receipt_type");
        array.put("cash_report_id");
        array.put("type");
        array.put("cashier_id");
        array.put("terminal_short_id");
        array.put("deleted_by_user_id");
        array.put("name");
        array.put("cashier_name");
        array.put("payment_count");
        array.put("value");
        array.put("deposit");
        array.put("row_number");
        array.put("number");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        array.put("source");
        return array;
    }

    /**
     * Adds id, sync_record_last_update and sync_order_column to the pushable names, giving the 20
     * keys that parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("receipt_type");
        array.put("cash_report_id");
        array.put("type");
        array.put("cashier_id");
        array.put("terminal_short_id");
        array.put("deleted_by_user_id");
        array.put("name");
        array.put("cashier_name");
        array.put("payment_count");
        array.put("value");
        array.put("deposit");
        array.put("row_number");
        array.put("number");
        array.put("id");
        array.put("created_at");
        array.put("updated_at");
        array.put("sync_record_last_update");
        array.put("sync_order_column");
        array.put("active");
        array.put("source");
        return array;
    }

    /**
     * Adds one row of 23 columns per bean, in the same column order for every bean.
     */
    public static WelroRiaInsertBuilder getInsertCashReportEntries(List<CashReportEntries> beans) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for (CashReportEntries bean : beans) {
            // sqlEscapeString wraps text in single quotes and doubles any embedded single quote,
            // so text is quoted into the SQL. Numbers, booleans and date milliseconds are passed
            // unquoted.
            builder.put("receipt_type", bean.getReceiptType() != null ? DatabaseUtils.sqlEscapeString(bean.getReceiptType().toString()) : null);
            builder.put("cash_report_id", bean.getCashReport() != null ? DatabaseUtils.sqlEscapeString(bean.getCashReport().getId().toString()) : null);
            builder.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
            builder.put("cashier_id", bean.getCashier() != null ? DatabaseUtils.sqlEscapeString(bean.getCashier().getId().toString()) : null);
            builder.put("terminal_short_id", bean.getTerminalId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalId()) : null);
            builder.put("deleted_by_user_id", bean.getDeletedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedBy().getId().toString()) : null);
            builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
            builder.put("cashier_name", bean.getCashierName() != null ? DatabaseUtils.sqlEscapeString(bean.getCashierName()) : null);
            builder.put("payment_count", bean.getPaymentCount());
            builder.put("value", bean.getValue());
            builder.put("deposit", bean.isDeposit());
            builder.put("row_number", bean.getRowNumber());
            builder.put("number", bean.getNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getNumber()) : null);
            builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            // Carries the bean's internal row id into the insert, so a replaced row can keep the
            // _id it was read with.
            builder.put("_id", bean.getInternalID());
            builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
            builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
            builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
            builder.put("sync_order_column", bean.getSyncOrder());
            builder.put("active", bean.isActive());
            builder.put("is_synced", bean.isSynced());
            builder.put("is_read_only", bean.isReadOnly());
            builder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
            // endBean closes the current row, so it must follow each bean's puts before the next
            // bean starts.
            builder.endBean();
        }
        return builder;
    }

    /**
     * Builds a single-row insert with the same 23 columns and escaping as the list version; both
     * must change together when a column is added.
     */
    public static WelroRiaInsertBuilder getInsertCashReportEntries(CashReportEntries bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("receipt_type", bean.getReceiptType() != null ? DatabaseUtils.sqlEscapeString(bean.getReceiptType().toString()) : null);
        builder.put("cash_report_id", bean.getCashReport() != null ? DatabaseUtils.sqlEscapeString(bean.getCashReport().getId().toString()) : null);
        builder.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
        builder.put("cashier_id", bean.getCashier() != null ? DatabaseUtils.sqlEscapeString(bean.getCashier().getId().toString()) : null);
        builder.put("terminal_short_id", bean.getTerminalId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalId()) : null);
        builder.put("deleted_by_user_id", bean.getDeletedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedBy().getId().toString()) : null);
        builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
        builder.put("cashier_name", bean.getCashierName() != null ? DatabaseUtils.sqlEscapeString(bean.getCashierName()) : null);
        builder.put("payment_count", bean.getPaymentCount());
        builder.put("value", bean.getValue());
        builder.put("deposit", bean.isDeposit());
        builder.put("row_number", bean.getRowNumber());
        builder.put("number", bean.getNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getNumber()) : null);
        builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
        builder.put("_id", bean.getInternalID());
        builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
        builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
        builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
        builder.put("sync_order_column", bean.getSyncOrder());
        builder.put("active", bean.isActive());
        builder.put("is_synced", bean.isSynced());
        builder.put("is_read_only", bean.isReadOnly());
        builder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
        builder.endBean();
        return builder;
    }

}

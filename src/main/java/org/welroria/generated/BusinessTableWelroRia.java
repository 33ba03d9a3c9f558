/*
 * Stores and reads Business records in the SQLite table businesses, and converts them to and from
 * JSON for syncing. The read methods build a SQLiteQueryBuilder over the table and project the
 * columns in select. They hand each cursor row to createBean, which attaches either a bare User
 * holding only the id or, in the Full variants, a User loaded through UserTableWelroRia. Writes go
 * the other way: getInsertBusiness turns beans into escaped values in a WelroRiaInsertBuilder, and
 * persist turns that builder into INSERT OR REPLACE statements. Besides the static column arrays,
 * the only shared state is the database handle from WelroRiaDatabaseHelper.getDB.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Business;
import com.galmelor.poslib.db.beans.User;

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

/**
 * Every member is static, and each read opens its own cursor and closes it in finally, so no
 * cursor outlives a call.
 */
public class BusinessTableWelroRia {
    /**
     * Returns the rows matching a raw where fragment as beans whose User holds only its id. The
     * sort string is passed as the ORDER BY clause.
     */
    public static List<Business> get(String where, String sort, int limit, int offset) {

        List<Business> data = new ArrayList<Business>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere(where);

            String limitQuery = null;

            // Paging applies only when limit is positive and offset is not negative; otherwise
            // every matching row is returned. For limit 10 and offset 20 the string is "20,10",
            // which SQLite reads as skip 20 rows and return the next 10.
            if (limit > 0 && offset > -1) {

                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);

            }

            // The projection is select, so the column indices that createBean reads depend on that
            // array's order.
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
                    sort, limitQuery);

            while (cursor.moveToNext()) {
                data.add(createBean(cursor, null, false));
            }

        } catch (Exception ex) {

            // Any failure, including a malformed where fragment or a bad UUID in a row, is logged
            // and swallowed. Rows read before the failure stay in the list, so an empty or short
            // list does not prove there was no match.
            Log.e("TableWelroRia", ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return data;


    }

    /**
     * Same query as get, but each row with a user_id triggers a further lookup in
     * UserTableWelroRia, so the cost grows by one user query per row.
     */
    public static List<Business> getFull(String where, String sort, int limit, int offset) {

        List<Business> data = new ArrayList<Business>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere(where);

            String limitQuery = null;

            if (limit > 0 && offset > -1) {

                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);

            }

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
                    sort, limitQuery);

            while (cursor.moveToNext()) {
                data.add(createBean(cursor, null, true));
            }

        } catch (Exception ex) {

            Log.e("TableWelroRia", ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return data;


    }


    /**
     * Reads the whole table with optional sort and paging, using the same limit and offset rule as
     * get.
     */
    public static List<Business> getAll(String sort, int limit, int offset) {

        List<Business> data = new ArrayList<Business>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            String limitQuery = null;

            if (limit > 0 && offset > -1) {

                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);

            }

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
                    sort, limitQuery);

            while (cursor.moveToNext()) {
                data.add(createBean(cursor, null, false));
            }

        } catch (Exception ex) {

            Log.e("TableWelroRia", ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return data;


    }

    /**
     * Whole-table read like getAll, with each User loaded in full.
     */
    public static List<Business> getFullAll(String sort, int limit, int offset) {

        List<Business> data = new ArrayList<Business>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            String limitQuery = null;

            if (limit > 0 && offset > -1) {

                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);

            }

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
                    sort, limitQuery);

            while (cursor.moveToNext()) {
                data.add(createBean(cursor, null, true));
            }

        } catch (Exception ex) {

            Log.e("TableWelroRia", ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return data;


    }

    /**
     * Projects only the id column and returns bare beans through createEmpty, typed as
     * WelroRiaInterface. This suits callers that need identities without the other fields.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String sort, int limit, int offset) {

        List<WelroRiaInterface> data = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere(where);

            String limitQuery = null;

            if (limit > 0 && offset > -1) {

                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);

            }

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null,
                    sort, limitQuery);

            while (cursor.moveToNext()) {
                data.add(createEmpty(cursor));
            }

        } catch (Exception ex) {

            Log.e("TableWelroRia", ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return data;


    }

    /**
     * Counts the rows matching the where fragment. It returns 0 both when nothing matches and when
     * the query fails.
     */
    public static long countOf(String where) {

        long data = 0;
        Cursor cursor = null;
        // count(id) skips rows whose id is SQL NULL, so such rows are not counted.
        String[] projectionCount = {"count(id) "};

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere(where);

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), projectionCount, null, null, null, null,
                    null, null);

            // An aggregate without GROUP BY yields exactly one row, so the loop runs once.
            while (cursor.moveToNext()) {
                data = cursor.getLong(0);
            }

        } catch (Exception ex) {

            Log.e("TableWelroRia", ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return data;


    }


    /**
     * Maps one cursor row, in the order of select, onto a Business. If data is given, its fields
     * are overwritten in place and the same object is returned, which is how refresh updates the
     * caller's instance. With inner true the user is loaded in full through
     * UserTableWelroRia.getUser; otherwise only a User holding the id is built. SQL NULL columns
     * become null fields, not zero or false.
     */
    public static Business createBean(Cursor cursor, Business data, boolean inner) {

        if (data == null) {
            data = new Business();
        }

        data.setName(cursor.getString(0));
        // A malformed user_id makes UUID.fromString throw IllegalArgumentException. The caller's
        // catch then ends the whole read, not just this row.
        data.setUser(cursor.getString(1) != null ? (inner ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(1))) : new User(UUID.fromString(cursor.getString(1)))) : null);
        data.setCountry(cursor.getString(2));
        data.setMode(cursor.getString(3));
        data.setCurrency(cursor.getString(4));
        // Booleans are stored as integers: any value above 0 reads as true, while 0 or a negative
        // value reads as false.
        data.setAveragePizzaPrice(!cursor.isNull(5) ? cursor.getInt(5) > 0 : null);
        data.setTimezone(!cursor.isNull(6) ? cursor.getDouble(6) : null);
        data.setId(cursor.getString(7) != null ? UUID.fromString(cursor.getString(7)) : null);
        data.setInternalID(!cursor.isNull(8) ? cursor.getLong(8) : null);
        // Timestamps are stored as milliseconds since the epoch, matching the getTime values
        // written by getInsertBusiness.
        data.setCreatedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
        data.setUpdatedAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null);
        data.setLastSyncAt(!cursor.isNull(11) ? new Date(cursor.getLong(11)) : null);
        data.setSyncOrder(!cursor.isNull(12) ? cursor.getLong(12) : null);
        data.setActive(!cursor.isNull(13) ? cursor.getInt(13) > 0 : null);

        return data;

    }

    /**
     * Builds a bean holding only the id from column 0, picking the cursor getter that matches the
     * stored SQLite type.
     */
    public static Business createEmpty(Cursor cursor) {

        Business item = new Business();
        // A SQL NULL id matches no case, so the bean comes back with its id unset.
        switch (cursor.getType(0)) {
            case Cursor.FIELD_TYPE_INTEGER:
                item.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                item.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                item.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                item.setId(cursor.getBlob(0));
                break;
        }
        return item;

    }

    /**
     * Position matters: createBean reads by index. Index 7 is the UUID id, index 8 is _id (stored
     * as internalID), and 11 and 12 are the sync columns. Adding or reordering a column here
     * requires the same change in createBean.
     */
    public static String[] select = {
            "name",
            "user_id",
            "country",
            "mode",
            "currency",
            "average_pizza_price",
            "timezone",
            "id",
            "_id",
            "created_at",
            "updated_at",
            "sync_record_last_update",
            "sync_order_column",
            "active"};

    /**
     * Single-column projection used by getEmpty.
     */
    public static String[] selectID = {"id"};

    /**
     * Runs the paged get and keeps the first row. Paging still applies, so limit 1 and offset 0
     * ("0,1") fetch one row, while limit 0 loads every match only to discard all but the first.
     */
    public static Business getFirst(String where, String sort, int limit, int offset) {

        Business data = null;

        List<Business> array = get(where, sort, limit, offset);

        if (array.size() > 0) {
            data = array.get(0);
        }

        return data;

    }

    /**
     * Paged getFull that keeps only the first row; it returns null when nothing matches or the
     * read fails.
     */
    public static Business getFirstFull(String where, String sort, int limit, int offset) {

        Business data = null;

        List<Business> array = getFull(where, sort, limit, offset);

        if (array.size() > 0) {
            data = array.get(0);
        }

        return data;

    }

    /**
     * Loads every matching row without a limit, then returns the first or null.
     */
    public static Business getFirst(String where, String sort) {

        Business data = null;

        List<Business> array = get(where, sort);

        if (array.size() > 0) {
            data = array.get(0);
        }

        return data;

    }

    /**
     * Loads every match with full Users, then returns the first or null.
     */
    public static Business getFirstFull(String where, String sort) {

        Business data = null;

        List<Business> array = getFull(where, sort);

        if (array.size() > 0) {
            data = array.get(0);
        }

        return data;

    }

    /**
     * Writes all beans with INSERT OR REPLACE. A row that conflicts on a unique or primary key is
     * deleted and inserted again rather than merged.
     */
    public static void persist(List<Business> data) throws SQLException {

        // An empty list does nothing; a null list throws NullPointerException here.
        if (!data.isEmpty()) {


            long total = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            //Generate the insert query
            WelroRiaInsertBuilder builder = getInsertBusiness(data);

            // One insert statement per batch of up to 20 rows
            ArrayList<String> queries = new ArrayList<String>();
            // The do-while always emits at least one statement, and it keeps going while the
            // builder reports more values.
            do {

                queries.add("INSERT OR REPLACE INTO " + "businesses" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");

            } while (builder.isNext());


            // All statements are built before any is run. If one fails, its exception leaves this
            // method, and batches already executed stay written, since no transaction is opened
            // here.
            for (String query : queries) {

                db.execSQL(query);

            }

            // Logs the elapsed milliseconds for the whole write.
            Log.i("TableWelroRia", "Persist bean: " + String.valueOf(System.currentTimeMillis() - total));

        }

    }


    /**
     * Single-bean write; a null bean does nothing.
     */
    public static void persist(Business data) throws SQLException {


        if (data != null) {

            long total = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertBusiness(data);

            // One bean was added to the builder, so exactly one value group is requested.
            db.execSQL("INSERT OR REPLACE INTO " + "businesses" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");

            Log.i("TableWelroRia", "Persist bean: " + String.valueOf(System.currentTimeMillis() - total));

        }

    }

    /**
     * Adds each bean's columns in a fixed order, then calls endBean so the builder can close that
     * row's value group. The column order must match the single-bean overload.
     */
    public static WelroRiaInsertBuilder getInsertBusiness(List<Business> data) {

        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for (Business item : data) {

            // Strings are quoted by DatabaseUtils.sqlEscapeString, which wraps them in single
            // quotes and doubles inner ones, so it's becomes 'it''s'. A null is passed on as null.
            builder.put("name", item.getName() != null ? DatabaseUtils.sqlEscapeString(item.getName()) : null);
            builder.put("user_id", item.getUser() != null ? DatabaseUtils.sqlEscapeString(item.getUser().getId().toString()) : null);
            builder.put("country", item.getCountry() != null ? DatabaseUtils.sqlEscapeString(item.getCountry()) : null);
            builder.put("mode", item.getMode() != null ? DatabaseUtils.sqlEscapeString(item.getMode()) : null);
            builder.put("currency", item.getCurrency() != null ? DatabaseUtils.sqlEscapeString(item.getCurrency()) : null);
            // Boolean, Double and Long values go in unquoted; how they and nulls are rendered is
            // up to WelroRiaInsertBuilder.
            builder.put("average_pizza_price", item.isAveragePizzaPrice());
            builder.put("timezone", item.getTimezone());
            builder.put("id", item.getId() != null ? DatabaseUtils.sqlEscapeString(item.getId().toString()) : null);
            builder.put("_id", item.getInternalID());
            // Dates are stored as epoch milliseconds so createBean can rebuild them with new
            // Date(long).
            builder.put("created_at", item.getCreatedAt() != null ? item.getCreatedAt().getTime() : null);
            builder.put("updated_at", item.getUpdatedAt() != null ? item.getUpdatedAt().getTime() : null);
            builder.put("sync_record_last_update", item.getLastSyncAt() != null ? item.getLastSyncAt().getTime() : null);
            builder.put("sync_order_column", item.getSyncOrder());
            builder.put("active", item.isActive());

            //Close value bound
            builder.endBean();

        }

        return builder;

    }


    /**
     * Single-bean form of the list overload, with the same column order. The two must be changed
     * together.
     */
    public static WelroRiaInsertBuilder getInsertBusiness(Business data) {

        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        builder.put("name", data.getName() != null ? DatabaseUtils.sqlEscapeString(data.getName()) : null);
        builder.put("user_id", data.getUser() != null ? DatabaseUtils.sqlEscapeString(data.getUser().getId().toString()) : null);
        builder.put("country", data.getCountry() != null ? DatabaseUtils.sqlEscapeString(data.getCountry()) : null);
        builder.put("mode", data.getMode() != null ? DatabaseUtils.sqlEscapeString(data.getMode()) : null);
        builder.put("currency", data.getCurrency() != null ? DatabaseUtils.sqlEscapeString(data.getCurrency()) : null);
        builder.put("average_pizza_price", data.isAveragePizzaPrice());
        builder.put("timezone", data.getTimezone());
        builder.put("id", data.getId() != null ? DatabaseUtils.sqlEscapeString(data.getId().toString()) : null);
        builder.put("_id", data.getInternalID());
        builder.put("created_at", data.getCreatedAt() != null ? data.getCreatedAt().getTime() : null);
        builder.put("updated_at", data.getUpdatedAt() != null ? data.getUpdatedAt().getTime() : null);
        builder.put("sync_record_last_update", data.getLastSyncAt() != null ? data.getLastSyncAt().getTime() : null);
        builder.put("sync_order_column", data.getSyncOrder());
        builder.put("active", data.isActive());

        //Close value bound
        builder.endBean();

        return builder;

    }

    /**
     * Column names requested when pulling records. These include id and the sync bookkeeping
     * columns but not _id, which stays local.
     */
    public static JSONArray getPullableAttributes() throws JSONException {

        JSONArray data = new JSONArray();
        data.put("name");
        data.put("user_id");
        data.put("country");
        data.put("mode");
        data.put("currency");
        data.put("average_pizza_price");
        data.put("timezone");
        data.put("id");
        data.put("created_at");
        data.put("updated_at");
        data.put("sync_record_last_update");
        data.put("sync_order_column");
        data.put("active");

        return data;

    }

    /**
     * Column names sent when pushing records. They leave out id, _id and the sync columns. Their
     * order must match getPushableRow, which emits bare values by position.
     */
    public static JSONArray getPushableAttributes() throws JSONException {

        JSONArray data = new JSONArray();
        data.put("name");
        data.put("user_id");
        data.put("country");
        data.put("mode");
        data.put("currency");
        data.put("average_pizza_price");
        data.put("timezone");
        data.put("created_at");
        data.put("updated_at");
        data.put("active");

        return data;

    }

    /**
     * Emits one bare value per pushable attribute, in the same order. Each Date is passed through
     * dateParser.parse before being added.
     */
    public static JSONArray getPushableRow(Business item, WelroRiaDateInferface dateParser) throws JSONException {

        JSONArray data = new JSONArray();

        data.put(item.getName() != null ? item.getName() : null);
        data.put(item.getUser() != null ? item.getUser().getId().toString() : null);
        data.put(item.getCountry() != null ? item.getCountry() : null);
        data.put(item.getMode() != null ? item.getMode() : null);
        data.put(item.getCurrency() != null ? item.getCurrency() : null);
        data.put(item.isAveragePizzaPrice());
        data.put(item.getTimezone());
        data.put(item.getCreatedAt() != null ? dateParser.parse(item.getCreatedAt()) : null);
        data.put(item.getUpdatedAt() != null ? dateParser.parse(item.getUpdatedAt()) : null);
        data.put(item.isActive());

        return data;

    }

    /**
     * Keyed counterpart of getPushableRow with the same fields. JSONObject.put with a null value
     * removes the key, so null fields are missing from the object rather than written as JSON
     * null.
     */
    public static JSONObject getJSONObject(Business data, WelroRiaDateInferface dateParser) throws JSONException {

        JSONObject item = new JSONObject();

        item.put("name", data.getName() != null ? data.getName() : null);
        item.put("user_id", data.getUser() != null ? data.getUser().getId().toString() : null);
        item.put("country", data.getCountry() != null ? data.getCountry() : null);
        item.put("mode", data.getMode() != null ? data.getMode() : null);
        item.put("currency", data.getCurrency() != null ? data.getCurrency() : null);
        item.put("average_pizza_price", data.isAveragePizzaPrice());
        item.put("timezone", data.getTimezone());
        item.put("created_at", data.getCreatedAt() != null ? dateParser.parse(data.getCreatedAt()) : null);
        item.put("updated_at", data.getUpdatedAt() != null ? dateParser.parse(data.getUpdatedAt()) : null);
        item.put("active", data.isActive());

        return item;

    }


    /**
     * Builds a new bean from a pulled record. The User holds only its id, and timestamp strings
     * are turned into Dates by the given DateFormat. _id is not read, so internalID stays unset. A
     * bad UUID or date string throws out of the method.
     */
    public static Business parseBean(JSONObject item, DateFormat dateParser) throws Exception {

        Business data = new Business();

        data.setName(!item.isNull("name") ? item.getString("name") : null);
        data.setUser(!item.isNull("user_id") ? new User(UUID.fromString(item.getString("user_id"))) : null);
        data.setCountry(!item.isNull("country") ? item.getString("country") : null);
        data.setMode(!item.isNull("mode") ? item.getString("mode") : null);
        data.setCurrency(!item.isNull("currency") ? item.getString("currency") : null);
        data.setAveragePizzaPrice(!item.isNull("average_pizza_price") ? item.getBoolean("average_pizza_price") : null);
        data.setTimezone(!item.isNull("timezone") ? item.getDouble("timezone") : null);
        data.setId(!item.isNull("id") ? UUID.fromString(item.getString("id")) : null);
        data.setCreatedAt(!item.isNull("created_at") ? dateParser.parse(item.getString("created_at")) : null);
        data.setUpdatedAt(!item.isNull("updated_at") ? dateParser.parse(item.getString("updated_at")) : null);
        data.setLastSyncAt(!item.isNull("sync_record_last_update") ? dateParser.parse(item.getString("sync_record_last_update")) : null);
        data.setSyncOrder(!item.isNull("sync_order_column") ? item.getLong("sync_order_column") : null);
        // Unlike the other fields, active has no isNull check. If the key is missing or null,
        // getBoolean throws JSONException; it accepts a boolean or the strings "true" and "false".
        data.setActive(item.getBoolean("active"));

        return data;

    }

    /**
     * Re-reads the row with the bean's id and overwrites the given bean in place. It returns that
     * same instance, or null if no row matches, the item is null or the read fails.
     */
    public static Business refresh(Business item) {

        Business data = null;
        Cursor cursor = null;

        if (item != null) {

            try {

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

                builder.setTables("businesses");

                // A bean with a null id throws NullPointerException here, which the catch below
                // logs, so null is returned.
                builder.appendWhere("id" + " = " + "\"" + item.getId().toString() + "\"");

                // This overload has no limit argument; only the first row is used.
                cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    data = createBean(cursor, item, false);
                }

            } catch (Exception e) {

                Log.e("TableWelroRia", e.toString());

            } finally {

                if (cursor != null) {

                    cursor.close();
                }

            }

        }

        return data;

    }

    /**
     * Same as refresh, but the User is reloaded in full through UserTableWelroRia.
     */
    public static Business refreshFull(Business item) {

        Business data = null;
        Cursor cursor = null;

        if (item != null) {


            try {

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

                builder.setTables("businesses");

                builder.appendWhere("id" + " = " + "\"" + item.getId().toString() + "\"");

                cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    data = createBean(cursor, item, true);
                }

            } catch (Exception e) {

                Log.e("TableWelroRia", e.toString());

            } finally {

                if (cursor != null) {

                    cursor.close();
                }

            }

        }

        return data;

    }

    /**
     * Runs an UPDATE whose SET clause comes from data.build(), matching the bean's id as a quoted
     * string. A null item does nothing, and a statement that changes no rows is not reported.
     */
    public static void update(WelroRiaUpdateBuilder data, Business item) throws SQLException {

        if (item != null) {

            long total = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            db.execSQL("UPDATE " + "businesses" + " SET " + data.build() + " WHERE " + "id" + "='" + item.getId() + "'" + ";");

            Log.i("TableWelroRia", "Update bean: " + String.valueOf(System.currentTimeMillis() - total));

        }

    }

    /**
     * Same UPDATE with a caller-supplied where fragment, appended as given. A null where skips the
     * statement, so this overload cannot update every row.
     */
    public static void update(WelroRiaUpdateBuilder data, String where) throws SQLException {

        if (where != null) {

            long total = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            db.execSQL("UPDATE " + "businesses" + " SET " + data.build() + " WHERE " + where + ";");

            Log.i("TableWelroRia", "Update bean: " + String.valueOf(System.currentTimeMillis() - total));

        }

    }

    /**
     * Unpaged form of get: it returns every matching row, sorted by sort.
     */
    public static List<Business> get(String where, String sort) {

        List<Business> data = new ArrayList<Business>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere(where);

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);

            while (cursor.moveToNext()) {
                data.add(createBean(cursor, null, false));
            }

        } catch (Exception e) {

            Log.e("TableWelroRia", e.toString());

        } finally {

            if (cursor != null) {

                cursor.close();
            }

        }

        return data;


    }

    /**
     * Unpaged form of getFull, with one extra user query per row that has a user_id.
     */
    public static List<Business> getFull(String where, String sort) {

        List<Business> data = new ArrayList<Business>();
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere(where);

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);

            while (cursor.moveToNext()) {
                data.add(createBean(cursor, null, true));
            }

        } catch (Exception e) {

            Log.e("TableWelroRia", e.toString());

        } finally {

            if (cursor != null) {

                cursor.close();
            }

        }

        return data;


    }


    /**
     * Looks up one bean by UUID with an id-only User. A null result can mean no row, a null id
     * (NullPointerException caught below) or a failed read.
     */
    public static Business getBusiness(UUID id) {

        Business data = null;
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere("id" + " = " + "\"" + id.toString() + "\"");

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                data = createBean(cursor, null, false);
            }

        } catch (Exception e) {

            Log.e("TableWelroRia", e.toString());

        } finally {

            if (cursor != null) {

                cursor.close();
            }

        }

        return data;

    }

    /**
     * Same lookup as getBusiness, but the User is loaded in full.
     */
    public static Business getFull(UUID id) {

        Business data = null;
        Cursor cursor = null;

        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("businesses");

            builder.appendWhere("id" + " = " + "\"" + id.toString() + "\"");

            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                data = createBean(cursor, null, true);
            }

        } catch (Exception e) {

            Log.e("TableWelroRia", e.toString());

        } finally {

            if (cursor != null) {

                cursor.close();
            }

        }

        return data;

    }

}

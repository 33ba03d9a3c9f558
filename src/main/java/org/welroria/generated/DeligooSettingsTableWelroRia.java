/*
 * Maps rows of one SQLite settings table to bean objects and back, and turns beans into JSON for
 * sync. Reads build a SQLiteQueryBuilder over the table and walk the cursor. Every row read
 * through the `select` column array goes to createBean, which reads the columns by position, so
 * that array's order and createBean's indices must stay in step. Writes go the other way: an
 * insert builder collects escaped values and becomes INSERT OR REPLACE statements, and updates
 * splice a built SET clause into raw SQL. Every method gets its connection from
 * WelroRiaDatabaseHelper.getDB(). Read methods log failures and return null, 0 or an empty list
 * instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.DeligooSettings;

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

public class DeligooSettingsTableWelroRia {

    /**
     * Only the id column, for getEmpty; createEmpty reads it as cursor index 0.
     */
    public static String[] selectID = {"id"};

    // all columns
    public static String[] select = {"exceptions", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active" };

    /**
     * Fills a bean from the cursor's current row, with columns taken in `select` order: 0
     * exceptions, 1 id, 2 _id, 3 created_at, 4 updated_at, 5 sync_record_last_update, 6
     * sync_order_column, 7 active. A bean passed in is overwritten in place, which is how refresh
     * updates the caller's object; a null bean gets a fresh instance.
     */
    public static DeligooSettings createBean(Cursor c, DeligooSettings bean, boolean full) {
        if (bean == null) {
            bean = new DeligooSettings();
        }

        bean.setExceptions(c.getString(0));
        // id is stored as text. UUID.fromString throws on text that is not a UUID, and every
        // caller's catch block logs that and drops the row's result.
        bean.setId((c.getString(1) != null ? UUID.fromString(c.getString(1)) : null));
        // Each numeric column is checked with isNull first, so a SQL NULL stays null on the bean
        // instead of becoming 0.
        bean.setInternalID((!c.isNull(2) ? c.getLong(2) : null));
        // Timestamps are stored as epoch milliseconds, matching getTime() in the insert builders.
        // For example, 86400000 reads back as one day after the epoch.
        bean.setCreatedAt((!c.isNull(3) ? new Date(c.getLong(3)) : null));
        bean.setUpdatedAt((!c.isNull(4) ? new Date(c.getLong(4)) : null));
        bean.setLastSyncAt((!c.isNull(5) ? new Date(c.getLong(5)) : null));
        bean.setSyncOrder((!c.isNull(6) ? c.getLong(6) : null));
        // Any stored value above zero counts as true, so 1 or 5 give true and 0 or -1 give false.
        bean.setActive((!c.isNull(7) ? c.getInt(7) > 0 : null));

        return bean;
    }

    /**
     * Counts the rows matching a raw SQL filter, or the whole table when `where` is null. Returns
     * 0 when nothing matches or when the query throws.
     */
    public static long countOf(String where) {
        Cursor c = null;

        long count = 0;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            if (where != null)
                builder.appendWhere(where);

            // SQL count(id) skips rows whose id is NULL, so such rows are left out of the total.
            c = builder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);

            // The aggregate yields one row, so this loop reads that single value.
            while (c.moveToNext()) {
                count = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Looks up one row by UUID. The id text goes between double quotes in the filter. A null bid
     * throws inside the try, is logged, and makes the method return null.
     */
    public static DeligooSettings getDeligooSettings(UUID bid) {
        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere("id = \"" + bid.toString() + "\"");

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            // moveToFirst returns false on an empty result, so the body is skipped and null is
            // returned. Otherwise the body returns on its first pass.
            while (c.moveToFirst()) {
                DeligooSettings bean = createBean(c, null, false);

                return bean;
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            // The finally block runs after the return above as well, so the cursor is closed on
            // every path.
            if(c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Reloads the stored row with b's id into b itself and returns that same instance. Returns
     * null when b is null, b has no id, no row matches, or the read throws.
     */
    public static DeligooSettings refreshFull(DeligooSettings b) {
        Cursor c = null;

        if(b != null) {
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("deligoo_settings");
                builder.appendWhere("id = \"" + b.getId().toString() + "\"");

                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                while (c.moveToFirst()) {
                    DeligooSettings bean = createBean(c, b, false);

                    return bean;
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    /**
     * Follows the same steps as refreshFull: the row with b's id is written over b's fields, and
     * the same object is returned.
     */
    public static DeligooSettings refresh(DeligooSettings b) {
        Cursor c = null;

        if(b != null) {
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("deligoo_settings");
                builder.appendWhere("id = \"" + b.getId().toString() + "\"");

                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                while (c.moveToFirst()) {
                    DeligooSettings bean = createBean(c, b, false);

                    return bean;
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    /**
     * get always returns a list, possibly empty, so checking the size is enough to tell "no match"
     * from a first element.
     */
    public static DeligooSettings getFirst(String where, String orderBy, int limit, int skip) {
        List<DeligooSettings> all_beans = get(where, orderBy, limit, skip);

        if (all_beans.size() > 0) {
            return all_beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getDeligooSettings, but createBean is called with its flag set to true.
     */
    public static DeligooSettings getFull(UUID bid) {
        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere("id = \"" + bid.toString() + "\"");

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            while (c.moveToFirst()) {
                DeligooSettings bean = createBean(c, null, true);

                return bean;
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Fetches every match with no limit, then keeps only the first one in orderBy order.
     */
    public static DeligooSettings getFirstFull(String where, String orderBy) {
        List<DeligooSettings> all_beans = getFull(where, orderBy);

        if (all_beans.size() > 0) {
            return all_beans.get(0);
        } else {
            return null;
        }
    }

    public static DeligooSettings getFirstFull(String where, String orderBy, int limit, int skip) {
        List<DeligooSettings> all_beans = getFull(where, orderBy, limit, skip);

        if (all_beans.size() > 0) {
            return all_beans.get(0);
        } else {
            return null;
        }
    }

    public static DeligooSettings getFirst(String where, String orderBy) {
        List<DeligooSettings> all_beans = get(where, orderBy);

        if (all_beans.size() > 0) {
            return all_beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Reads the whole table, optionally ordered and paged. Errors are logged and give back
     * whatever rows were gathered before the failure.
     */
    public static List<DeligooSettings> getAll(String orderBy, int limit, int skip) {
        List<DeligooSettings> all_beans = new ArrayList<DeligooSettings>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");


            // The limit string uses SQLite's "offset,count" form. For example, limit 10 and skip
            // 20 give "20,10", which is rows 21 to 30. A limit of 0 or less, or a skip below 0,
            // sends null, which returns every row.
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && skip > -1 ? String.valueOf(skip) + "," + String.valueOf(limit) : null));

            while (c.moveToNext()) {
                all_beans.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    /**
     * Same paging as getAll, with createBean's flag set to true for each row.
     */
    public static List<DeligooSettings> getFullAll(String orderBy, int limit, int skip) {
        List<DeligooSettings> all_beans = new ArrayList<DeligooSettings>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && skip > -1 ? String.valueOf(skip) + "," + String.valueOf(limit) : null));

            while (c.moveToNext()) {
                all_beans.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    /**
     * The filter string is appended as raw SQL, so any quoting inside it is up to the caller. No
     * limit is applied.
     */
    public static List<DeligooSettings> get(String where, String orderBy) {
        List<DeligooSettings> all_beans = new ArrayList<DeligooSettings>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere(where);

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

            while (c.moveToNext()) {
                all_beans.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    public static List<DeligooSettings> getFull(String where, String orderBy) {
        List<DeligooSettings> all_beans = new ArrayList<DeligooSettings>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere(where);

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

            while (c.moveToNext()) {
                all_beans.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    /**
     * Filtered read with the same skip/limit rule as getAll; for example, limit 5 and skip 0 give
     * "0,5".
     */
    public static List<DeligooSettings> get(String where, String orderBy, int limit, int skip) {
        List<DeligooSettings> all_beans = new ArrayList<DeligooSettings>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere(where);

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && skip > -1 ? String.valueOf(skip) + "," + String.valueOf(limit) : null));

            while (c.moveToNext()) {
                all_beans.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    public static List<DeligooSettings> getFull(String where, String orderBy, int limit, int skip) {
        List<DeligooSettings> all_beans = new ArrayList<DeligooSettings>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere(where);

            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && skip > -1 ? String.valueOf(skip) + "," + String.valueOf(limit) : null));

            while (c.moveToNext()) {
                all_beans.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    /**
     * Reads only the id column for matching rows and returns beans that hold nothing but that id,
     * typed as WelroRiaInterface. Useful when only the identities of the rows are needed.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int skip) {
        List<WelroRiaInterface> all_beans = new ArrayList<WelroRiaInterface>();

        Cursor c = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("deligoo_settings");
            builder.appendWhere(where);

            c = builder.query(WelroRiaDatabaseHelper.getDB(), DeligooSettingsTableWelroRia.selectID, null, null, null, null, orderBy, (limit > 0 && skip > -1 ? String.valueOf(skip) + "," + String.valueOf(limit) : null));

            while (c.moveToNext()) {
                all_beans.add(DeligooSettingsTableWelroRia.createEmpty(c));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return all_beans;
    }

    /**
     * Runs an UPDATE whose SET clause comes from builder.build(), on the row whose id equals the
     * bean's id in single quotes. A null bean does nothing. The elapsed milliseconds are logged.
     */
    public static void update(WelroRiaUpdateBuilder builder, DeligooSettings bean) throws SQLException {
        if(bean != null){
            long start = System.currentTimeMillis();
            WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "deligoo_settings" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");

            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * A null filter does nothing, so it can never turn into an UPDATE with no WHERE clause.
     * Otherwise the filter is spliced in as raw SQL.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        if(where != null){
            long start = System.currentTimeMillis();
            WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "deligoo_settings" + " SET " + builder.build() + " WHERE " + where + ";");

            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Copies column 0 into the bean's id, using the setId overload that fits the value's SQLite
     * storage type. A NULL value returns the new bean with nothing set.
     */
    public static DeligooSettings createEmpty(Cursor c) {
        DeligooSettings bean = new DeligooSettings();

        switch(c.getType(0)){
            case Cursor.FIELD_TYPE_NULL:{
                return bean;
            }
            case Cursor.FIELD_TYPE_BLOB:{
                bean.setId(c.getBlob(0));
                break;
            }
            case Cursor.FIELD_TYPE_FLOAT:{
                bean.setId(c.getFloat(0));
                break;
            }
            case Cursor.FIELD_TYPE_INTEGER:{
                bean.setId(c.getInt(0));
                break;
            }
            case Cursor.FIELD_TYPE_STRING:{
                bean.setId(c.getString(0));
                break;
            }
        }

        return bean;
    }

    /**
     * Column names sent when pushing, in the same order getPushableRow emits its values:
     * exceptions, created_at, updated_at, active. id, _id and the two sync columns are not sent.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray sync_attributes = new JSONArray();
        sync_attributes.put("exceptions");
        sync_attributes.put("created_at");
        sync_attributes.put("updated_at");
        sync_attributes.put("active");


        return sync_attributes;
    }

    /**
     * Values sit at the positions listed by getPushableAttributes, so the two methods must change
     * together. Dates go through the supplied date interface, and a null date stays null.
     */
    public static JSONArray getPushableRow(DeligooSettings b, WelroRiaDateInferface smart_orm_date_interface) throws JSONException {
        JSONArray sync_attributes_row = new JSONArray();
        sync_attributes_row.put((b.getExceptions() != null ? b.getExceptions() : null));
        sync_attributes_row.put((b.getCreatedAt() != null ? smart_orm_date_interface.parse(b.getCreatedAt()) : null));
        sync_attributes_row.put((b.getUpdatedAt() != null ? smart_orm_date_interface.parse(b.getUpdatedAt()) : null));
        sync_attributes_row.put(b.isActive());


        return sync_attributes_row;
    }

    /**
     * Seven column names expected on pull; they match the keys parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray sync_attributes = new JSONArray();
        sync_attributes.put("exceptions");
        sync_attributes.put("id");
        sync_attributes.put("created_at");
        sync_attributes.put("updated_at");
        sync_attributes.put("sync_record_last_update");
        sync_attributes.put("sync_order_column");
        sync_attributes.put("active");


        return sync_attributes;
    }

    /**
     * Same four fields as the push row, but keyed by name. With org.json, putting a null value
     * removes the key, so a null exceptions or date is left out of the object rather than written
     * as null.
     */
    public static JSONObject getJSONObject(DeligooSettings b, WelroRiaDateInferface smart_orm_date_interface) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("exceptions", (b.getExceptions() != null ? b.getExceptions() : null));
        json.put("created_at", (b.getCreatedAt() != null ? smart_orm_date_interface.parse(b.getCreatedAt()) : null));
        json.put("updated_at", (b.getUpdatedAt() != null ? smart_orm_date_interface.parse(b.getUpdatedAt()) : null));
        json.put("active", b.isActive());


        return json;
    }

    /**
     * Builds a new bean from one pulled JSON object. isNull is true both for a missing key and for
     * JSON null, so either gives a null field. A date string that date_format cannot parse throws
     * and aborts the whole bean.
     */
    public static DeligooSettings parseBean(JSONObject json, DateFormat date_format) throws Exception {
            DeligooSettings b = new DeligooSettings();
            b.setExceptions((!json.isNull("exceptions") ? json.getString("exceptions") : null));
            b.setId((!json.isNull("id") ? UUID.fromString(json.getString("id")) : null));
            b.setCreatedAt((!json.isNull("created_at") ? date_format.parse(json.getString("created_at")) : null));
            b.setUpdatedAt((!json.isNull("updated_at") ? date_format.parse(json.getString("updated_at")) : null));
            b.setLastSyncAt((!json.isNull("sync_record_last_update") ? date_format.parse(json.getString("sync_record_last_update")) : null));
            b.setSyncOrder((!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null));
            // active has no null check, so a missing or null "active" makes getBoolean throw a
            // JSONException.
            b.setActive(json.getBoolean("active"));

            return b;
        }

    /**
     * Adds one row of values per bean, with endBean marking where each row ends. Text goes through
     * sqlEscapeString, which wraps it in single quotes and doubles any inner quote, so it's
     * becomes 'it''s'. Dates are stored as epoch milliseconds. A null element in the list throws.
     */
    public static WelroRiaInsertBuilder getInsertDeligooSettings(List<DeligooSettings> beans) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for (DeligooSettings bean : beans) {
            builder.put("exceptions", (bean.getExceptions() != null ? android.database.DatabaseUtils.sqlEscapeString(bean.getExceptions()) : null));
            builder.put("id", (bean.getId() != null ? android.database.DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
            builder.put("_id", bean.getInternalID());
            builder.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
            builder.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
            builder.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
            builder.put("sync_order_column", bean.getSyncOrder());
            builder.put("active", bean.isActive());

            builder.endBean();
        }

        return builder;
    }

    /**
     * Single-bean form of the builder above: the same eight columns, ended with one endBean call.
     */
    public static WelroRiaInsertBuilder getInsertDeligooSettings(DeligooSettings bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("exceptions", (bean.getExceptions() != null ? android.database.DatabaseUtils.sqlEscapeString(bean.getExceptions()) : null));
        builder.put("id", (bean.getId() != null ? android.database.DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
        builder.put("_id", bean.getInternalID());
        builder.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
        builder.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
        builder.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
        builder.put("sync_order_column", bean.getSyncOrder());
        builder.put("active", bean.isActive());

        builder.endBean();

        return builder;
    }

    /**
     * Turns the list into one or more INSERT OR REPLACE statements. When a row's key already
     * exists, SQLite deletes the old row and inserts the new one. An empty list does nothing.
     */
    public static void persist(List<DeligooSettings> beans) throws SQLException {
        if(!beans.isEmpty()) {
            long start = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder builder = getInsertDeligooSettings(beans);

            List<String> queries = new ArrayList<String>();

            // The do-while always emits at least one statement, requesting values with a batch
            // size of 20, and repeats while the builder reports more rows.
            do {
                queries.add("INSERT OR REPLACE INTO " + "deligoo_settings" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
            } while (builder.isNext());

            // All statements are built before any runs. They are not wrapped in a transaction
            // here, so if one throws, the statements already run stay applied.
            for (String q : queries) {
                db.execSQL(q);
            }

            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Writes one bean with a single INSERT OR REPLACE, replacing any row with the same key. A null
     * bean does nothing.
     */
    public static void persist(DeligooSettings bean) throws SQLException {
        if(bean != null) {
            long start = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder builder = getInsertDeligooSettings(bean);

            // The batch size 1 matches the single row the builder holds.
            db.execSQL("INSERT OR REPLACE INTO " + "deligoo_settings" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");

            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

}

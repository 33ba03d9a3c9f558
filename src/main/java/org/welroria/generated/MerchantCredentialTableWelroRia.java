/*
 * Maps rows of the merchant_credentials SQLite table to MerchantCredential beans and back, and
 * converts beans to and from JSON for syncing. Reads build a SQLiteQueryBuilder query over the
 * select projection, and createBean decodes each row by fixed column position, so the two must
 * stay in step. Each cursor is closed in a finally block, and query errors are logged and
 * swallowed, so read callers get an empty or partial list, null or zero instead of an exception.
 * Writes turn beans into escaped value lists through WelroRiaInsertBuilder and run INSERT OR
 * REPLACE, while updates take a SET clause built elsewhere. All statements run on the database
 * returned by WelroRiaDatabaseHelper.getDB().
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.MerchantCredential;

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

public class MerchantCredentialTableWelroRia {
    /**
     * Projection holding only the id column, used by getEmpty so that createEmpty always finds the
     * id at index 0.
     */
    public static String[] selectID = new String[]{"id"};
    /**
     * The order of these names is a contract with createBean, which reads by position: index 0 is
     * currency, 5 is id, 6 is _id and 11 is active. Adding, removing or reordering a name here
     * means shifting every index there.
     */
    public static String[] select = new String[]{"currency", "enabled", "merchant_register_response", "vendor", "email", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};

    /**
     * Fills the passed bean, or a new one when it is null, from the cursor's current row. The full
     * flag is not read here, so full and plain reads give the same bean. Integer columns holding
     * booleans map to true when greater than zero, false when zero and null when SQL NULL. Date
     * columns hold epoch milliseconds.
     */
    public static MerchantCredential createBean(Cursor cursor, MerchantCredential merchantCredential, boolean full) {
        if (merchantCredential == null) {
            merchantCredential = new MerchantCredential();
        }
        merchantCredential.setCurrency(cursor.getString(0));
        // Example: stored 1 gives true, 0 gives false, NULL gives null rather than false.
        merchantCredential.setEnabled(!cursor.isNull(1) ? Boolean.valueOf(cursor.getInt(1) > 0) : null);
        merchantCredential.setMerchant(cursor.getString(2));
        merchantCredential.setVendor(cursor.getString(3));
        merchantCredential.setEmail(cursor.getString(4));
        // UUID.fromString throws IllegalArgumentException on a malformed id. Callers catch it, log
        // it and skip the rest of the rows.
        merchantCredential.setId(cursor.getString(5) != null ? UUID.fromString(cursor.getString(5)) : null);
        // The SQLite _id column becomes the bean's internal ID, separate from the UUID id.
        merchantCredential.setInternalID(!cursor.isNull(6) ? Long.valueOf(cursor.getLong(6)) : null);
        merchantCredential.setCreatedAt(!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null);
        merchantCredential.setUpdatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
        merchantCredential.setLastSyncAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
        merchantCredential.setSyncOrder(!cursor.isNull(10) ? Long.valueOf(cursor.getLong(10)) : null);
        merchantCredential.setActive(!cursor.isNull(11) ? Boolean.valueOf(cursor.getInt(11) > 0) : null);
        return merchantCredential;
    }

    /**
     * Builds a bean that carries only the id from column 0, choosing the getter by the value's
     * storage type. A NULL value has type 0, which matches no case, so the id stays unset.
     */
    public static MerchantCredential createEmpty(Cursor cursor) {
        MerchantCredential merchantCredential = new MerchantCredential();
        // column type codes: 1 integer, 2 float, 3 string, 4 blob
        switch (cursor.getType(0)) {
            case 1:
                merchantCredential.setId(Integer.valueOf(cursor.getInt(0)));
                break;
            case 2:
                merchantCredential.setId(Float.valueOf(cursor.getFloat(0)));
                break;
            case 3:
                merchantCredential.setId(cursor.getString(0));
                break;
            case 4:
                merchantCredential.setId(cursor.getBlob(0));
                break;
        }
        return merchantCredential;
    }

    /**
     * The where text is appended to the WHERE clause as given, and order becomes ORDER BY. The
     * limit string is "position,numberLines", which SQLite reads as offset then count. If a row
     * fails to convert, the rows read before it are still returned.
     */
    public static List<MerchantCredential> get(String where, String order, int numberLines, int position) {
        List<MerchantCredential> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere(where);
            // Example: position 40 and numberLines 20 give "40,20", which skips 40 rows and
            // returns at most the next 20. numberLines 0 or position -1 drops the limit and
            // returns every match.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (numberLines <= 0 || position <= -1) ? null : String.valueOf(position) + "," + String.valueOf(numberLines));
            while (cursor.moveToNext()) {
                output.add(createBean(cursor, null, false));
            }
            return output;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return output;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as the paged get with no limit. The list is returned after the finally block, so an
     * error still yields whatever rows were read before it.
     */
    public static List<MerchantCredential> get(String where, String order) {
        List<MerchantCredential> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                output.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return output;
    }

    /**
     * Like the paged get but with no WHERE clause, so it pages through the whole table.
     */
    public static List<MerchantCredential> getAll(String order, int numberLines, int position) {
        List<MerchantCredential> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (numberLines <= 0 || position <= -1) ? null : String.valueOf(position) + "," + String.valueOf(numberLines));
            while (cursor.moveToNext()) {
                output.add(createBean(cursor, null, false));
            }
            return output;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return output;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fetches every matching row within the limit and keeps the first. It returns null both when
     * nothing matches and when the query failed, because get returns an empty list in both cases.
     */
    public static MerchantCredential getFirst(String where, String order, int numberLines, int position) {
        List<MerchantCredential> result = get(where, order, numberLines, position);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public static MerchantCredential getFirst(String where, String order) {
        List<MerchantCredential> result = get(where, order);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Same as getFirst but goes through getFull. Since createBean ignores its flag, the result
     * matches getFirst.
     */
    public static MerchantCredential getFirstFull(String where, String order, int numberLines, int position) {
        List<MerchantCredential> result = getFull(where, order, numberLines, position);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public static MerchantCredential getFirstFull(String where, String order) {
        List<MerchantCredential> result = getFull(where, order);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Looks up one row by UUID, with the id placed in double quotes in the WHERE text. A null id
     * throws inside the try, so it is logged and null is returned. If several rows share the id,
     * only the first is used.
     */
    public static MerchantCredential getMerchantCredential(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            }
            return null;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same query and result as getMerchantCredential. Only the flag passed to createBean differs,
     * and createBean does not use it.
     */
    public static MerchantCredential getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            }
            return null;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the id column, using the selectID projection, and wraps each value in a bare
     * bean. Paging and error handling follow the paged get.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String order, int numberLines, int position) {
        List<WelroRiaInterface> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, (numberLines <= 0 || position <= -1) ? null : String.valueOf(position) + "," + String.valueOf(numberLines));
            while (cursor.moveToNext()) {
                output.add(createEmpty(cursor));
            }
            return output;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return output;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pages through the whole table like getAll, passing true to createBean.
     */
    public static List<MerchantCredential> getFullAll(String order, int numberLines, int position) {
        List<MerchantCredential> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (numberLines <= 0 || position <= -1) ? null : String.valueOf(position) + "," + String.valueOf(numberLines));
            while (cursor.moveToNext()) {
                output.add(createBean(cursor, null, true));
            }
            return output;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return output;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filtered, paged read like the paged get. The rows are the same because createBean does not
     * read the flag.
     */
    public static List<MerchantCredential> getFull(String where, String order, int numberLines, int position) {
        List<MerchantCredential> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (numberLines <= 0 || position <= -1) ? null : String.valueOf(position) + "," + String.valueOf(numberLines));
            while (cursor.moveToNext()) {
                output.add(createBean(cursor, null, true));
            }
            return output;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return output;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unpaged filtered read. The list is returned after the finally block, so an error still
     * yields the rows read so far.
     */
    public static List<MerchantCredential> getFull(String where, String order) {
        List<MerchantCredential> output = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                output.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return output;
    }

    /**
     * Counts rows whose id is not NULL and that match where. The local select hides the static
     * field of the same name. An aggregate without GROUP BY returns one row, so the loop reads it
     * once. An error returns 0, the same value an empty table gives.
     */
    public static long countOf(String where) {
        String[] select = new String[]{"count(id) "};
        Cursor cursor = null;
        long returnValue = 0;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("merchant_credentials");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                returnValue = cursor.getLong(0);
            }
            return returnValue;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return returnValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds one row to a new insert builder. Text values go through DatabaseUtils.sqlEscapeString,
     * which wraps them in single quotes and doubles any inner quote, so they can be placed
     * straight into SQL. Numbers and booleans are passed unquoted. Dates are stored as epoch
     * milliseconds to match createBean. endBean closes the row.
     */
    public static WelroRiaInsertBuilder getInsertMerchantCredential(MerchantCredential bean) {
        String escapedValue;
        Long lastSyncAt = null;
        WelroRiaInsertBuilder welroRiaInsertBuilder = new WelroRiaInsertBuilder();
        // Example: a currency of it's is stored as the literal 'it''s'. A null value is passed as
        // null with no quotes.
        welroRiaInsertBuilder.put("currency", bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);
        welroRiaInsertBuilder.put("enabled", bean.isEnabled());
        welroRiaInsertBuilder.put("merchant_register_response", bean.getMerchant() != null ? DatabaseUtils.sqlEscapeString(bean.getMerchant()) : null);
        welroRiaInsertBuilder.put("vendor", bean.getVendor() != null ? DatabaseUtils.sqlEscapeString(bean.getVendor()) : null);
        // The if/else for email and id has the same effect as the ternaries used for the other
        // text columns.
        if (bean.getEmail() != null) {
            escapedValue = DatabaseUtils.sqlEscapeString(bean.getEmail());
        } else {
            escapedValue = null;
        }
        welroRiaInsertBuilder.put("email", escapedValue);
        if (bean.getId() != null) {
            escapedValue = DatabaseUtils.sqlEscapeString(bean.getId().toString());
        } else {
            escapedValue = null;
        }
        welroRiaInsertBuilder.put("id", escapedValue);
        welroRiaInsertBuilder.put("_id", bean.getInternalID());
        welroRiaInsertBuilder.put("created_at", bean.getCreatedAt() != null ? Long.valueOf(bean.getCreatedAt().getTime()) : null);
        welroRiaInsertBuilder.put("updated_at", bean.getUpdatedAt() != null ? Long.valueOf(bean.getUpdatedAt().getTime()) : null);
        if (bean.getLastSyncAt() != null) {
            lastSyncAt = Long.valueOf(bean.getLastSyncAt().getTime());
        }
        welroRiaInsertBuilder.put("sync_record_last_update", lastSyncAt);
        welroRiaInsertBuilder.put("sync_order_column", bean.getSyncOrder());
        welroRiaInsertBuilder.put("active", bean.isActive());
        welroRiaInsertBuilder.endBean();
        return welroRiaInsertBuilder;
    }

    /**
     * Puts every bean into one builder, with endBean closing each row in list order. An empty list
     * gives a builder with no rows.
     */
    public static WelroRiaInsertBuilder getInsertMerchantCredential(List<MerchantCredential> beans) {
        WelroRiaInsertBuilder welroRiaInsertBuilder = new WelroRiaInsertBuilder();
        for (MerchantCredential bean : beans) {
            // Declared inside the loop so each bean starts at null and never reuses the previous
            // bean's sync time.
            Long lastSyncAt = null;
            welroRiaInsertBuilder.put("currency", bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);
            welroRiaInsertBuilder.put("enabled", bean.isEnabled());
            welroRiaInsertBuilder.put("merchant_register_response", bean.getMerchant() != null ? DatabaseUtils.sqlEscapeString(bean.getMerchant()) : null);
            welroRiaInsertBuilder.put("vendor", bean.getVendor() != null ? DatabaseUtils.sqlEscapeString(bean.getVendor()) : null);
            welroRiaInsertBuilder.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
            welroRiaInsertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            welroRiaInsertBuilder.put("_id", bean.getInternalID());
            welroRiaInsertBuilder.put("created_at", bean.getCreatedAt() != null ? Long.valueOf(bean.getCreatedAt().getTime()) : null);
            welroRiaInsertBuilder.put("updated_at", bean.getUpdatedAt() != null ? Long.valueOf(bean.getUpdatedAt().getTime()) : null);
            if (bean.getLastSyncAt() != null) {
                lastSyncAt = Long.valueOf(bean.getLastSyncAt().getTime());
            }
            welroRiaInsertBuilder.put("sync_record_last_update", lastSyncAt);
            welroRiaInsertBuilder.put("sync_order_column", bean.getSyncOrder());
            welroRiaInsertBuilder.put("active", bean.isActive());
            welroRiaInsertBuilder.endBean();
        }
        return welroRiaInsertBuilder;
    }

    /**
     * Builds a bean from a server JSON object, parsing dates with df. For the nullable fields,
     * isNull is true for both a missing key and JSON null, so either gives null. enabled and
     * active use getBoolean, which throws JSONException when the key is missing or not a boolean,
     * and that ends the whole parse. A ParseException from df also propagates. _id is not read, so
     * the internal ID stays unset.
     */
    public static MerchantCredential parseBean(JSONObject json, DateFormat df) throws Exception {
        MerchantCredential bean = new MerchantCredential();
        bean.setCurrency(!json.isNull("currency") ? json.getString("currency") : null);
        bean.setEnabled(Boolean.valueOf(json.getBoolean("enabled")));
        bean.setMerchant(!json.isNull("merchant_register_response") ? json.getString("merchant_register_response") : null);
        bean.setVendor(!json.isNull("vendor") ? json.getString("vendor") : null);
        bean.setEmail(!json.isNull("email") ? json.getString("email") : null);
        bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
        bean.setCreatedAt(!json.isNull("created_at") ? df.parse(json.getString("created_at")) : null);
        bean.setUpdatedAt(!json.isNull("updated_at") ? df.parse(json.getString("updated_at")) : null);
        bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? df.parse(json.getString("sync_record_last_update")) : null);
        bean.setSyncOrder(!json.isNull("sync_order_column") ? Long.valueOf(json.getLong("sync_order_column")) : null);
        bean.setActive(Boolean.valueOf(json.getBoolean("active")));
        return bean;
    }

    /**
     * Writes one bean as a single-row INSERT OR REPLACE, which replaces any existing row that
     * clashes on a unique or primary key. A null bean does nothing. The info log records the
     * elapsed time in milliseconds.
     */
    public static void persist(MerchantCredential bean) throws SQLException {
        if (bean != null) {
            long currentTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertMerchantCredential(bean);
            // getNumberOfValues(1) asks the builder for the values of one row, which matches the
            // single row getInsertMerchantCredential added.
            db.execSQL("INSERT OR REPLACE INTO merchant_credentials " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - currentTime));
        }
    }

    /**
     * Needs a non-null list, and an empty list does nothing. It asks the builder for rows 20 at a
     * time and collects every statement before running any of them. The statements then run in
     * order through execSQL.
     */
    public static void persist(List<MerchantCredential> bean) throws SQLException {
        if (!bean.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertMerchantCredential(bean);
            List<String> inserts = new ArrayList();
            // A do-while so the first batch is built before isNext is checked. The loop ends when
            // the builder reports no further rows.
            do {
                inserts.add("INSERT OR REPLACE INTO merchant_credentials " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
            } while (builder.isNext());
            for (String insert : inserts) {
                db.execSQL(insert);
            }
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - currentTime));
        }
    }

    /**
     * Names of the fields requested from the server. They are the keys parseBean reads, and the
     * local _id is not among them.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray attributes = new JSONArray();
        attributes.put("currency");
        attributes.put("enabled");
        attributes.put("merchant_register_response");
        attributes.put("vendor");
        attributes.put("email");
        attributes.put("id");
        attributes.put("created_at");
        attributes.put("updated_at");
        attributes.put("sync_record_last_update");
        attributes.put("sync_order_column");
        attributes.put("active");
        return attributes;
    }

    /**
     * Builds the JSON pushed to the server for one bean. id, _id and the two sync columns are left
     * out. With org.json, putting a null value removes the key, so null fields are absent from the
     * object rather than sent as null. Dates are turned into the form dateFormat produces.
     */
    public static JSONObject getJSONObject(MerchantCredential bean, WelroRiaDateInferface dateFormat) throws JSONException {
        JSONObject beanObject = new JSONObject();
        beanObject.put("currency", bean.getCurrency() != null ? bean.getCurrency() : null);
        beanObject.put("enabled", bean.isEnabled());
        beanObject.put("merchant_register_response", bean.getMerchant() != null ? bean.getMerchant() : null);
        beanObject.put("vendor", bean.getVendor() != null ? bean.getVendor() : null);
        beanObject.put("email", bean.getEmail() != null ? bean.getEmail() : null);
        beanObject.put("created_at", bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
        beanObject.put("updated_at", bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);
        beanObject.put("active", bean.isActive());
        return beanObject;
    }

    /**
     * Column header for getPushableRow. Its order must match that method's positional values
     * exactly.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray attributes = new JSONArray();
        attributes.put("currency");
        attributes.put("enabled");
        attributes.put("merchant_register_response");
        attributes.put("vendor");
        attributes.put("email");
        attributes.put("created_at");
        attributes.put("updated_at");
        attributes.put("active");
        return attributes;
    }

    /**
     * Same fields as getJSONObject but as a positional array matched to getPushableAttributes.
     * Null fields are appended as null entries, so later values keep their positions.
     */
    public static JSONArray getPushableRow(MerchantCredential bean, WelroRiaDateInferface dateFormat) throws JSONException {
        JSONArray row = new JSONArray();
        row.put(bean.getCurrency() != null ? bean.getCurrency() : null);
        row.put(bean.isEnabled());
        row.put(bean.getMerchant() != null ? bean.getMerchant() : null);
        row.put(bean.getVendor() != null ? bean.getVendor() : null);
        row.put(bean.getEmail() != null ? bean.getEmail() : null);
        row.put(bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
        row.put(bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);
        row.put(bean.isActive());
        return row;
    }

    /**
     * Re-reads the bean's row by id and writes the values back into that same instance, so the
     * return value is the passed object or null. If the row is gone or the query fails, the bean
     * is left unchanged and null is returned. A null id throws inside the try and is logged.
     */
    public static MerchantCredential refresh(MerchantCredential bean) {
        MerchantCredential merchantCredential = null;
        if (bean != null) {
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("merchant_credentials");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    merchantCredential = createBean(cursor, bean, false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return merchantCredential;
    }

    /**
     * Runs the same query as refresh and passes false to createBean, so it behaves identically to
     * refresh.
     */
    public static MerchantCredential refreshFull(MerchantCredential bean) {
        MerchantCredential merchantCredential = null;
        if (bean != null) {
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("merchant_credentials");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    merchantCredential = createBean(cursor, bean, false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return merchantCredential;
    }

    /**
     * Appends the SET clause from toUpdate.build() and matches on the id in single quotes. When
     * getId() returns null, the concatenation gives id='null', which matches a row only if its id
     * is that literal text. A null bean does nothing.
     */
    public static void update(WelroRiaUpdateBuilder toUpdate, MerchantCredential bean) throws SQLException {
        if (bean != null) {
            long currentTime = System.currentTimeMillis();
            WelroRiaDatabaseHelper.getDB().execSQL("UPDATE merchant_credentials SET " + toUpdate.build() + " WHERE id='" + bean.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - currentTime));
        }
    }

    /**
     * The where text is used as given after WHERE. A null where skips the update, which stops this
     * method from changing every row in the table.
     */
    public static void update(WelroRiaUpdateBuilder toUpdate, String where) throws SQLException {
        if (where != null) {
            long currentTime = System.currentTimeMillis();
            WelroRiaDatabaseHelper.getDB().execSQL("UPDATE merchant_credentials SET " + toUpdate.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - currentTime));
        }
    }
}

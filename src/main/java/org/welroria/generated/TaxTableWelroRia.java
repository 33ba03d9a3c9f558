/*
 * Maps rows of the SQLite "taxes" table to Tax beans and back, and converts beans to and from JSON
 * for sync. Read methods build a SQLiteQueryBuilder on the handle from
 * WelroRiaDatabaseHelper.getDB(), select the columns in select, and turn each cursor row into a
 * bean through createBean, so the order of select and the column indexes used in createBean must
 * stay in step. Writes go the other way: getInsertTax fills a WelroRiaInsertBuilder and persist
 * turns it into INSERT OR REPLACE statements, while update joins a WelroRiaUpdateBuilder clause
 * with a WHERE. Read failures are logged under the tag "TableWelroRia" and yield an empty list,
 * zero or null instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Tax;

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

public class TaxTableWelroRia {

    /**
     * Projection used by getEmpty; createEmpty reads its single column at index 0.
     */
    public static String[] selectID = new String[]{"id"};

    /**
     * Column order here is positional: createBean reads name at 0, code at 1, rate at 2 and so on
     * up to active at 10, so adding, removing or reordering a name here requires changing the
     * matching index in createBean.
     */
    public static String[] select = new String[]{"name", "code", "rate", "status", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};

    /**
     * Returns count(id) over the rows matching the raw where text, which is appended as-is;
     * count(id) skips rows whose id is NULL. Any exception, such as a syntax error in where, is
     * logged and 0 is returned, so 0 does not prove there are no matching rows.
     */
    public static long countOf(String where) {
        String[] countSelect = new String[]{"count(id) "};
        long count = 0L;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), countSelect, null, null, null, null, null, null);
            // The aggregate yields one row; the loop keeps the last value read.
            while (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * where is appended verbatim as SQL and OrderBy is passed as the ORDER BY text. If an
     * exception is thrown partway through the loop, the beans already built are still returned.
     */
    public static List<Tax> get(String where, String OrderBy, int limit, int offset) {
        String pagination = null;
        List<Tax> answer = new ArrayList<Tax>();
        // Paging applies only with a positive limit and a non-negative offset; limit 0 or offset
        // -1 fetches every match.
        if (limit > 0 && offset > -1) {
            // SQLite reads "offset,count" in LIMIT, so offset 40 and limit 20 give "40,20": skip
            // 40 rows, return the next 20.
            pagination = String.valueOf(offset) + "," + String.valueOf(limit);
        }
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, OrderBy, pagination);
            while (cursor.moveToNext()) {
                Tax obj = createBean(cursor, null, false);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Same query and paging as get, except createBean receives full = true.
     */
    public static List<Tax> getFull(String where, String OrderBy, int limit, int offset) {
        String pagination = null;
        List<Tax> answer = new ArrayList<Tax>();
        if (limit > 0 && offset > -1) {
            pagination = String.valueOf(offset) + "," + String.valueOf(limit);
        }
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, OrderBy, pagination);
            while (cursor.moveToNext()) {
                Tax obj = createBean(cursor, null, true);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Fetches the whole requested page and keeps its first element, so passing limit 1 avoids
     * building beans that are discarded; null when the page is empty or the query failed.
     */
    public static Tax getFirst(String where, String OrderBy, int limit, int offset) {
        List<Tax> list = get(where, OrderBy, limit, offset);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same as getFirst but routed through getFull.
     */
    public static Tax getFirstFull(String where, String OrderBy, int limit, int offset) {
        List<Tax> list = getFull(where, OrderBy, limit, offset);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same as paged get but with no WHERE, so every row in the table is eligible.
     */
    public static List<Tax> getAll(String OrderBy, int limit, int offset) {
        String pagination = null;
        List<Tax> answer = new ArrayList<Tax>();
        if (limit > 0 && offset > -1) {
            pagination = String.valueOf(offset) + "," + String.valueOf(limit);
        }
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, OrderBy, pagination);
            while (cursor.moveToNext()) {
                Tax obj = createBean(cursor, null, false);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Unfiltered variant of paged getFull.
     */
    public static List<Tax> getFullAll(String OrderBy, int limit, int offset) {
        String pagination = null;
        List<Tax> answer = new ArrayList<Tax>();
        if (limit > 0 && offset > -1) {
            pagination = String.valueOf(offset) + "," + String.valueOf(limit);
        }
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, OrderBy, pagination);
            while (cursor.moveToNext()) {
                Tax obj = createBean(cursor, null, true);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Queries only the id column and returns beans carrying nothing but the id, typed as
     * WelroRiaInterface, for callers that need identity without the other fields.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String OrderBy, int limit, int offset) {
        String pagination = null;
        List<WelroRiaInterface> answer = new ArrayList<WelroRiaInterface>();
        if (limit > 0 && offset > -1) {
            pagination = String.valueOf(offset) + "," + String.valueOf(limit);
        }
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, OrderBy, pagination);
            while (cursor.moveToNext()) {
                WelroRiaInterface obj = createEmpty(cursor);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Unpaged get: the LIMIT argument is null, so all matches are loaded into memory at once.
     */
    public static List<Tax> get(String where, String OrderBy) {
        List<Tax> answer = new ArrayList<Tax>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, OrderBy, null);
            while (cursor.moveToNext()) {
                Tax obj = createBean(cursor, null, false);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Unpaged counterpart of getFull.
     */
    public static List<Tax> getFull(String where, String OrderBy) {
        List<Tax> answer = new ArrayList<Tax>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, OrderBy, null);
            while (cursor.moveToNext()) {
                Tax obj = createBean(cursor, null, true);
                answer.add(obj);
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return answer;
    }

    /**
     * Loads every match before taking the first, unlike the paged overload, which can cap the
     * query.
     */
    public static Tax getFirst(String where, String OrderBy) {
        List<Tax> list = get(where, OrderBy);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static Tax getFirstFull(String where, String OrderBy) {
        List<Tax> list = getFull(where, OrderBy);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Looks up one row by id, with the UUID text wrapped in double quotes inside the WHERE. A null
     * uuid throws inside the try, so it is logged and null is returned just as for a missing row.
     */
    public static Tax getFull(UUID uuid) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere("id = \"" + uuid.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // moveToFirst reads only the first row; any further rows with the same id are ignored.
            if (cursor.moveToFirst()) {
                Tax obj = createBean(cursor, null, true);
                return obj;
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as getFull(UUID) but with full = false.
     */
    public static Tax getTax(UUID uuid) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("taxes");
            qb.appendWhere("id = \"" + uuid.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                Tax obj = createBean(cursor, null, false);
                return obj;
            }
        } catch (Exception e) {
            String error = e.toString();
            Log.e("TableWelroRia", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes all beans with INSERT OR REPLACE, so a row that clashes on a unique or primary key is
     * replaced instead of causing an error. An empty list does nothing and logs nothing.
     */
    public static void persist(List<Tax> list) throws SQLException {
        if (!list.isEmpty()) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertTax(list);
            ArrayList<String> sqls = new ArrayList<String>();
            // Builds every statement before executing any; each pass asks the builder for
            // getNumberOfValues(20), and the loop runs at least once, stopping when isNext reports
            // false.
            do {
                String sql = "INSERT OR REPLACE INTO taxes " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";";
                sqls.add(sql);
            } while (insertBuilder.isNext());

            // Each statement is its own execSQL call, so if a later one throws, earlier batches
            // remain written and the exception reaches the caller.
            for (String sql : sqls) {
                db.execSQL(sql);
            }
            // Logs the elapsed milliseconds of the whole write at info level.
            long endTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (endTime - startTime));
        }
    }

    /**
     * Single-bean form of persist with the same replace behaviour; a null bean is ignored.
     */
    public static void persist(Tax obj) throws SQLException {
        if (null != obj) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertTax(obj);
            String sql = "INSERT OR REPLACE INTO taxes " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";";
            db.execSQL(sql);
            long endTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (endTime - startTime));
        }
    }

    /**
     * Applies the SET text from updateBuilder to the row whose id equals oldObj's id, quoted in
     * single quotes; a null oldObj does nothing. Only the id of oldObj is read, none of its other
     * fields.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, Tax oldObj) throws SQLException {
        if (oldObj != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            String sql = "UPDATE taxes SET " + updateBuilder.build() + " WHERE id" + "='" + oldObj.getId() + "'" + ";";
            db.execSQL(sql);
            long endTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (endTime - startTime));
        }
    }

    /**
     * Applies the SET text to every row matching the raw where text; a null where does nothing, so
     * passing null cannot update the whole table.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String where) throws SQLException {
        if (where != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            String sql = "UPDATE taxes SET " + updateBuilder.build() + " WHERE " + where + ";";
            db.execSQL(sql);
            long endTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (endTime - startTime));
        }
    }

    /**
     * Builds the push payload for one bean with the same seven keys as getPushableAttributes; id,
     * _id and the sync columns are left out. With org.json, putting a null value removes the key,
     * so a null name, code, status or date makes that key absent instead of JSON null. Dates pass
     * through dateParser.parse before being stored.
     */
    public static JSONObject getJSONObject(Tax obj, WelroRiaDateInferface dateParser) throws JSONException {
        JSONObject beanObject = new JSONObject();
        beanObject.put("name", obj.getName() != null ? obj.getName() : null);
        beanObject.put("code", obj.getCode() != null ? obj.getCode() : null);
        beanObject.put("rate", obj.getRate());
        beanObject.put("status", obj.getStatus() != null ? obj.getStatus().toString() : null);
        beanObject.put("created_at", obj.getCreatedAt() != null ? dateParser.parse(obj.getCreatedAt()) : null);
        beanObject.put("updated_at", obj.getUpdatedAt() != null ? dateParser.parse(obj.getUpdatedAt()) : null);
        beanObject.put("active", obj.isActive());
        return beanObject;
    }

    /**
     * Key names of the push payload; their order must match the value order in getPushableRow.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("name");
        array.put("code");
        array.put("rate");
        array.put("status");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        return array;
    }

    /**
     * Key names accepted from the server; parseBean reads these same keys, including id and the
     * two sync columns that are never pushed.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("name");
        array.put("code");
        array.put("rate");
        array.put("status");
        array.put("id");
        array.put("created_at");
        array.put("updated_at");
        array.put("sync_record_last_update");
        array.put("sync_order_column");
        array.put("active");
        return array;
    }

    /**
     * Positional form of getJSONObject: values follow the order of getPushableAttributes.
     * JSONArray.put(null) still appends a slot, so positions stay aligned even when fields are
     * null.
     */
    public static JSONArray getPushableRow(Tax obj, WelroRiaDateInferface dateParser) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(obj.getName() != null ? obj.getName() : null);
        array.put(obj.getCode() != null ? obj.getCode() : null);
        array.put(obj.getRate());
        array.put(obj.getStatus() != null ? obj.getStatus().toString() : null);
        array.put(obj.getCreatedAt() != null ? dateParser.parse(obj.getCreatedAt()) : null);
        array.put(obj.getUpdatedAt() != null ? dateParser.parse(obj.getUpdatedAt()) : null);
        array.put(obj.isActive());
        return array;
    }

    /**
     * Builds a new bean from a pulled JSON object. rate and active are read without a null check,
     * so a missing value throws JSONException. An unknown status name makes valueOf throw, a
     * malformed id makes UUID.fromString throw, and a bad date string makes DateFormat.parse
     * throw. _id is never read, so the internal row id stays unset.
     */
    public static Tax parseBean(JSONObject obj, DateFormat dateParser) throws Exception {
        Tax parsedObj = new Tax();
        parsedObj.setName(!obj.isNull("name") ? obj.getString("name") : null);
        parsedObj.setCode(!obj.isNull("code") ? obj.getString("code") : null);
        parsedObj.setRate(obj.getDouble("rate"));
        parsedObj.setStatus(!obj.isNull("status") ? Tax.TaxStatus.valueOf(obj.getString("status")) : null);
        parsedObj.setId(!obj.isNull("id") ? UUID.fromString(obj.getString("id")) : null);
        parsedObj.setCreatedAt(!obj.isNull("created_at") ? dateParser.parse(obj.getString("created_at")) : null);
        parsedObj.setUpdatedAt(!obj.isNull("updated_at") ? dateParser.parse(obj.getString("updated_at")) : null);
        parsedObj.setLastSyncAt(!obj.isNull("sync_record_last_update") ? dateParser.parse(obj.getString("sync_record_last_update")) : null);
        parsedObj.setSyncOrder(!obj.isNull("sync_order_column") ? obj.getLong("sync_order_column") : null);
        parsedObj.setActive(obj.getBoolean("active"));
        return parsedObj;
    }

    /**
     * Reloads obj's row by id and writes the values into obj itself, so the caller's instance is
     * updated in place and also returned. When no row matches, null is returned and obj is left
     * unchanged; a null id throws inside the try and is logged.
     */
    public static Tax refresh(Tax obj) {
        Cursor cursor = null;
        if (obj != null) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("taxes");
                qb.appendWhere("id = \"" + obj.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    Tax objRefresh = createBean(cursor, obj, false);
                    return objRefresh;
                }
            } catch (Exception e) {
                String error = e.toString();
                Log.e("TableWelroRia", error);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Same reload as refresh, also writing into the caller's obj in place.
     */
    public static Tax refreshFull(Tax obj) {
        Cursor cursor = null;
        if (obj != null) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("taxes");
                qb.appendWhere("id = \"" + obj.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    Tax objRefresh = createBean(cursor, obj, false);
                    return objRefresh;
                }
            } catch (Exception e) {
                String error = e.toString();
                Log.e("TableWelroRia", error);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Fills beanResult when one is given, otherwise a new Tax, from the current cursor row. The
     * cursor must come from a query with select as its projection, because columns are read by
     * fixed index. NULL numeric and date columns become null.
     */
    public static Tax createBean(Cursor cursor, Tax beanResult, boolean full) {
        Tax beanNew = beanResult;
        if (beanResult==null){
            beanNew = new Tax();
        }
        beanNew.setName(cursor.getString(0));
        beanNew.setCode(cursor.getString(1));
        beanNew.setRate(cursor.isNull(2)?null:cursor.getDouble(2//rate
                ));
        // The stored text must be the exact name of a TaxStatus constant; any other value makes
        // valueOf throw, which the calling read method catches and logs, ending that read.
        beanNew.setStatus(cursor.getString(3)!=null?Tax.TaxStatus.valueOf(cursor.getString(3//status
                )):null);
        // id is stored as UUID text; malformed text makes UUID.fromString throw.
        beanNew.setId(cursor.getString(4)!=null?UUID.fromString(cursor.getString(4//id
                )):null);
        beanNew.setInternalID(cursor.isNull(5)?null:cursor.getLong(5//_id
                ));
        // Timestamps are stored as epoch milliseconds, the same values getInsertTax writes through
        // getTime.
        beanNew.setCreatedAt(cursor.isNull(6)?null:new Date(cursor.getLong(6///created_at
                )));
        beanNew.setUpdatedAt(cursor.isNull(7)?null:new Date(cursor.getLong(7///updated_at
                )));
        beanNew.setLastSyncAt(cursor.isNull(8)?null:new Date(cursor.getLong(8///sync_record_last_update
                )));
        beanNew.setSyncOrder(cursor.isNull(9)?null:cursor.getLong(9//sync_order_column
                ));
        // active is stored as an integer; any value above zero reads as true, and 0 or a negative
        // value reads as false.
        beanNew.setActive(cursor.isNull(10)?null:(cursor.getInt(10//active
                ))>0);
        return beanNew;
    }

    /**
     * Reads column 0 of a selectID query and calls the setId overload that matches how SQLite
     * stored the value, so an id kept as text, integer, real or blob is passed on in that form; a
     * NULL id leaves the bean's id unset.
     */
    public static Tax createEmpty(Cursor cursor) {
        Tax beanNew = new Tax();
        switch (cursor.getType(0//id
        )) {
            case Cursor.FIELD_TYPE_INTEGER:
                beanNew.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                beanNew.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                beanNew.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                beanNew.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_NULL:
                break;
        }
        return beanNew;
    }

    /**
     * Queues one bean as one row of values. Text goes through DatabaseUtils.sqlEscapeString, which
     * wraps it in single quotes and doubles any embedded quote, so it's becomes 'it''s'. Dates go
     * in as epoch milliseconds, matching how createBean reads them back.
     */
    public static WelroRiaInsertBuilder getInsertTax(Tax obj) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("name", obj.getName() != null ? DatabaseUtils.sqlEscapeString(obj.getName()) : null);
        builder.put("code", obj.getCode() != null ? DatabaseUtils.sqlEscapeString(obj.getCode()) : null);
        builder.put("rate", obj.getRate());
        builder.put("status", obj.getStatus() != null ? DatabaseUtils.sqlEscapeString(obj.getStatus().toString()) : null);
        builder.put("id", obj.getId() != null ? DatabaseUtils.sqlEscapeString(obj.getId().toString()) : null);
        builder.put("_id", obj.getInternalID());
        builder.put("created_at", obj.getCreatedAt() != null ? obj.getCreatedAt().getTime() : null);
        builder.put("updated_at", obj.getUpdatedAt() != null ? obj.getUpdatedAt().getTime() : null);
        builder.put("sync_record_last_update", obj.getLastSyncAt() != null ? obj.getLastSyncAt().getTime() : null);
        builder.put("sync_order_column", obj.getSyncOrder());
        builder.put("active", obj.isActive());
        {
            // Marks the end of this bean's values; it follows all eleven puts for the bean.
            builder.endBean();
        }
        return builder;
    }

    /**
     * List form of getInsertTax: the same eleven columns per bean, in the same order, with endBean
     * after each bean. A list of 45 beans therefore queues 45 rows, which persist then reads
     * through repeated getNumberOfValues(20) calls.
     */
    public static WelroRiaInsertBuilder getInsertTax(List<Tax> list) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for (Tax obj : list) {
            builder.put("name", obj.getName() != null ? DatabaseUtils.sqlEscapeString(obj.getName()) : null);
            builder.put("code", obj.getCode() != null ? DatabaseUtils.sqlEscapeString(obj.getCode()) : null);
            builder.put("rate", obj.getRate());
            builder.put("status", obj.getStatus() != null ? DatabaseUtils.sqlEscapeString(obj.getStatus().toString()) : null);
            builder.put("id", obj.getId() != null ? DatabaseUtils.sqlEscapeString(obj.getId().toString()) : null);
            builder.put("_id", obj.getInternalID());
            builder.put("created_at", obj.getCreatedAt() != null ? obj.getCreatedAt().getTime() : null);
            builder.put("updated_at", obj.getUpdatedAt() != null ? obj.getUpdatedAt().getTime() : null);
            builder.put("sync_record_last_update", obj.getLastSyncAt() != null ? obj.getLastSyncAt().getTime() : null);
            builder.put("sync_order_column", obj.getSyncOrder());
            builder.put("active", obj.isActive());
            {
                builder.endBean();
            }
        }
        return builder;
    }

}

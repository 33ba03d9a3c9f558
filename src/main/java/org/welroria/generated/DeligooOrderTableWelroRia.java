/*
 * Maps DeligooOrder beans to and from rows of the deligoo_orders SQLite table, and to and from
 * JSON. Each read builds a SQLiteQueryBuilder query on the database from
 * WelroRiaDatabaseHelper.getDB(), walks the cursor and turns each row into a bean through
 * createBean, which reads columns by position and so depends on the order of the select array. A
 * failure is logged and the method returns what it has so far: a list, zero or null. Writes go the
 * other way: getInsertDeligooOrder fills a WelroRiaInsertBuilder with escaped strings,
 * epoch-millisecond dates and the other values, persist turns that into INSERT OR REPLACE
 * statements, and update runs a SET clause from a WelroRiaUpdateBuilder. The JSON methods pair a
 * name list with values in the same order: getPushableAttributes with getPushableRow and
 * getJSONObject for outgoing data, and getPullableAttributes with parseBean for incoming data.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.DeligooOrder;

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
 * Data access for the deligoo_orders table: each method builds its own SQL on the shared database
 * from WelroRiaDatabaseHelper, and every field is converted the same way when read and when
 * written.
 */
public class DeligooOrderTableWelroRia {
    
    /**
     * Single-column projection used by getEmpty, so createEmpty finds the id at column index 0.
     */
    public static String[]  selectID = new String[]{"id"};
    
    /**
     * Projection for every full-row read. createBean reads by index, so index 0 is order_status,
     * 11 is id and 12 is _id, and adding, removing or reordering a name here shifts every index
     * there. getInsertDeligooOrder writes these same 18 columns in this same order.
     */
    public static String[] select = new String[]{"order_status", "external_deligoo_order_id", "order_id", "pickup_at", "canceled", "canceled_reason", "returned", "returned_reason", "kind", "secret", "state", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};

    /**
     * Copies the current cursor row into a bean by position, so the cursor must already be on a
     * row and its columns must follow the select order. A non-null deligooOrder is overwritten in
     * place and returned, which is how refresh updates the caller's object. A null one gets a
     * fresh bean.
     */
    public static DeligooOrder createBean(Cursor cursor, DeligooOrder deligooOrder, boolean full_object) {

        if (deligooOrder == null) {
            deligooOrder = new DeligooOrder();
        }

        deligooOrder.setOrderStatus(cursor.getString(0));

        deligooOrder.setExternalDeligooOrderId(cursor.getString(1));

        deligooOrder.setOrderId(cursor.getString(2));

        deligooOrder.setPickupAt(cursor.getString(3));

        // Booleans are stored as integers. Any value above zero, for example 1 or 2, reads as
        // true, and 0 or a negative reads as false. SQL NULL is passed on as null instead of being
        // read as a number.
        deligooOrder.setCanceled(cursor.isNull(4) ? null : cursor.getInt(4) > 0);

        deligooOrder.setCanceledReason(cursor.getString(5));

        deligooOrder.setReturned(cursor.isNull(6) ? null : cursor.getInt(6) > 0);

        deligooOrder.setReturnedReason(cursor.getString(7));

        deligooOrder.setKind(cursor.getString(8));

        deligooOrder.setSecret(cursor.getString(9));

        deligooOrder.setState(cursor.getString(10));

        // The id column holds UUID text. A NULL column gives a null id, while text that is not a
        // UUID makes UUID.fromString throw IllegalArgumentException, which the read methods in
        // this class catch and log.
        deligooOrder.setId(cursor.getString(11) == null ? null : UUID.fromString(cursor.getString(11)));

        // _id is the integer row key kept as the bean's internal ID. It is checked with isNull so
        // a missing value becomes null instead of whatever getLong returns for NULL.
        deligooOrder.setInternalID(cursor.isNull(12) ? null : cursor.getLong(12));

        // Timestamps are stored as epoch milliseconds, the same getTime() values that
        // getInsertDeligooOrder writes, so a stored 1000 becomes a Date one second after the
        // epoch.
        deligooOrder.setCreatedAt(cursor.isNull(13) ? null : new Date(cursor.getLong(13)));

        deligooOrder.setUpdatedAt(cursor.isNull(14) ? null : new Date(cursor.getLong(14)));

        deligooOrder.setLastSyncAt(cursor.isNull(15) ? null : new Date(cursor.getLong(15)));

        deligooOrder.setSyncOrder(cursor.isNull(16) ? null : cursor.getLong(16));

        deligooOrder.setActive(cursor.isNull(17) ? null : cursor.getInt(17) > 0);

        return deligooOrder;
    }
    
    /**
     * Builds a bean that holds only an id, for getEmpty, whose cursor carries just the id column.
     * The setter is chosen by the SQLite storage type of column 0, so an id stored as text,
     * integer, float or blob arrives as a String, int, float or byte array. A NULL id matches no
     * case, and no setter is called.
     */
    public static DeligooOrder createEmpty(Cursor cursor) {
       DeligooOrder deliogoOrder = new DeligooOrder();
       switch(cursor.getType(0)) {
           case Cursor.FIELD_TYPE_BLOB:
           {
               deliogoOrder.setId(cursor.getBlob(0));
               break;
           }
           case Cursor.FIELD_TYPE_FLOAT:
           {
               deliogoOrder.setId(cursor.getFloat(0));
               break;
           }
           case Cursor.FIELD_TYPE_INTEGER:
           {
               deliogoOrder.setId(cursor.getInt(0));
               break;
           }
           case Cursor.FIELD_TYPE_STRING:
           {
               // The string id goes to setId(Object); no overload takes a String.
               deliogoOrder.setId(cursor.getString(0));
               break;
           }
       }
       return deliogoOrder; 
    }

   
    /**
     * Returns the first bean of get with the same arguments, or null when that list is empty,
     * which also covers a query that failed and was logged. Passing limit 1 with offset 0 produces
     * "0,1", so only one row is loaded instead of rows that are then dropped.
     */
    public static DeligooOrder getFirst(String whereQuery, String orderByQuery, int limit, int offset) {
        List<DeligooOrder> beans = get(whereQuery, orderByQuery, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Same as the paged getFirst, but the list comes from getFull.
     */
    public static DeligooOrder getFirstFull(String whereQuery, String orderByQuery, int limit, int offset) {
        List<DeligooOrder> beans = getFull(whereQuery, orderByQuery, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs a filtered, ordered and optionally paged query over all select columns and converts
     * each row with createBean. whereQuery is appended as raw SQL text and orderByQuery becomes
     * the ORDER BY clause, so both must already be valid SQL fragments.
     */
    public static List<DeligooOrder> getFull(String whereQuery, String orderByQuery, int limit, int offset) {
        Cursor cursor = null;
        List<DeligooOrder> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere(whereQuery);
            String extra_query = null;
            // Paging applies only when limit is positive and offset is zero or more. The text is
            // offset then limit, which SQLite reads as LIMIT offset,count, so limit 10 with offset
            // 30 gives "30,10" and returns rows 31 to 40. A limit of 0 or an offset of -1 drops
            // paging, and every matching row is returned.
            if(limit > 0 && offset > -1) {
                extra_query =   String.valueOf(offset) + "," + String.valueOf(limit);
            }
            // The four nulls are selection, selection arguments, GROUP BY and HAVING. The filter
            // comes only from appendWhere.
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderByQuery, extra_query);

            // Each row becomes a new bean, because createBean is given null to fill.
            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            // The cursor is closed on every path, including after an exception. It is still null
            // if the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Unpaged form of getFull. The LIMIT argument is null, so every row matching whereQuery is
     * returned in orderByQuery order.
     */
    public static List<DeligooOrder> getFull(String whereQuery, String orderByQuery) {
        Cursor cursor = null;
        List<DeligooOrder> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere(whereQuery);
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderByQuery, null);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Like the paged getFull, but with no appendWhere call, so it reads the whole table with
     * optional paging.
     */
    public static List<DeligooOrder> getFullAll(String orderByQuery, int limit, int offset) {
        Cursor cursor = null;
        List<DeligooOrder> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            String extra_query = null;
            if(limit > 0 && offset > -1) {
                extra_query =   String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderByQuery, extra_query);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Paged, filtered read that calls createBean with full_object false. The query, paging rules
     * and error handling match the paged getFull.
     */
    public static List<DeligooOrder> get(String whereQuery, String orderByQuery, int limit, int offset) {
        Cursor cursor = null;
        List<DeligooOrder> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere(whereQuery);
            String extra_query = null;
            if(limit > 0 && offset > -1) {
                extra_query =   String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderByQuery, extra_query);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }
    
    /**
     * Reads only the id column of matching rows and turns each into an id-only bean through
     * createEmpty. The list type is WelroRiaInterface, so adding createEmpty's result compiles
     * only because DeligooOrder is a WelroRiaInterface.
     */
    public static List<WelroRiaInterface> getEmpty(String whereQuery, String orderByQuery, int limit, int offset) {
        Cursor cursor = null;
        List<WelroRiaInterface> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere(whereQuery);
            String extra_query = null;
            if(limit > 0 && offset > -1) {
                extra_query =   String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderByQuery, extra_query);

            while (cursor.moveToNext()) {
                beans.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Whole-table read with optional paging, using the same bean conversion as get.
     */
    public static List<DeligooOrder> getAll(String orderByQuery, int limit, int offset) {
        Cursor cursor = null;
        List<DeligooOrder> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            String extra_query = null;
            if(limit > 0 && offset > -1) {
                extra_query =   String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderByQuery, extra_query);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Unpaged form of get: every row matching whereQuery, in orderByQuery order.
     */
    public static List<DeligooOrder> get(String whereQuery, String orderByQuery) {
        Cursor cursor = null;
        List<DeligooOrder> beans = new ArrayList<>();
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere(whereQuery);
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderByQuery, null);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }
    
    /**
     * Counts the rows matching whereQuery, which is appended as raw SQL. A failed query is logged
     * and reported as 0, the same as no matches.
     */
    public static long countOf(String whereQuery) {
        Cursor cursor = null;
        long count = 0;
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere(whereQuery);
            // count(id) skips rows whose id is NULL. It is an expression column, so the single
            // result row holds the count at index 0.
            String [] columns = new String[]{"count(id) "};
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
            // An aggregate without GROUP BY yields exactly one row, so this loop reads it once.
            while (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Unpaged, so every match is loaded before the first one is taken. Null means no match or a
     * logged failure.
     */
    public static DeligooOrder getFirst(String whereQuery, String orderByQuery) {
        List<DeligooOrder> beans = get(whereQuery, orderByQuery);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Unpaged full form of getFirst. Every match is loaded and only the first is returned.
     */
    public static DeligooOrder getFirstFull(String whereQuery, String orderByQuery) {
        List<DeligooOrder> beans = getFull(whereQuery, orderByQuery);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Reloads the row with the bean's id into that same bean, overwriting its fields and returning
     * the same object. A null bean, no matching row, or an exception all give null; a bean whose
     * getId() is null causes such an exception through toString(). When no row matches, the bean
     * passed in is left unchanged.
     */
    public static DeligooOrder refresh(DeligooOrder deligooOrder) {
        Cursor cursor = null;
        try {
            if (deligooOrder != null) {
                SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
                sb.setTables("deligoo_orders");
                // Compares the id column with the text form of the bean's UUID, the same text
                // getInsertDeligooOrder stores.
                sb.appendWhere("id = \"" + deligooOrder.getId().toString() + "\"");
                cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                // moveToFirst returns false on an empty result. If several rows share the id, only
                // the first is used.
                if (cursor.moveToFirst()) {
                    return createBean(cursor, deligooOrder, false);
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Reloads the bean by id like refresh, with the same createBean call and the same null
     * results.
     */
    public static DeligooOrder refreshFull(DeligooOrder deligooOrder) {
        Cursor cursor = null;
        try {
            if (deligooOrder != null) {
                SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
                sb.setTables("deligoo_orders");
                sb.appendWhere("id = \"" + deligooOrder.getId().toString() + "\"");
                cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    return createBean(cursor, deligooOrder, false);
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Loads the bean whose id equals the given UUID, or returns null when no such row exists. A
     * null deligooOrderId throws on toString() inside the try, is logged, and also gives null.
     */
    public static DeligooOrder getDeligooOrder(UUID deligooOrderId) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere("id = \"" + deligooOrderId.toString() + "\"");
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Id lookup like getDeligooOrder, but createBean is called with full_object true.
     */
    public static DeligooOrder getFull(UUID deligooOrderId) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            sb.setTables("deligoo_orders");
            sb.appendWhere("id = \"" + deligooOrderId.toString() + "\"");
            cursor = sb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds the outgoing JSON for one bean with the same keys as getPushableAttributes, so id,
     * _id and the two sync columns are not sent. JSONObject.put with a null value removes the key,
     * so null fields are absent from the object rather than present as JSON null.
     */
    public static JSONObject getJSONObject(DeligooOrder deligooOrder, WelroRiaDateInferface formatter_welroria) throws JSONException {
        JSONObject sol = new JSONObject();

        sol.put("order_status", deligooOrder.getOrderStatus() != null ? deligooOrder.getOrderStatus() : null);

        sol.put("external_deligoo_order_id", deligooOrder.getExternalDeligooOrderId() != null ? deligooOrder.getExternalDeligooOrderId() : null);

        sol.put("order_id", deligooOrder.getOrderId() != null ? deligooOrder.getOrderId() : null);

        sol.put("pickup_at", deligooOrder.getPickupAt() != null ? deligooOrder.getPickupAt() : null);

        sol.put("canceled", deligooOrder.isCanceled());

        sol.put("canceled_reason", deligooOrder.getCanceledReason() != null ? deligooOrder.getCanceledReason() : null);

        sol.put("returned", deligooOrder.isReturned());

        sol.put("returned_reason", deligooOrder.getReturnedReason() != null ? deligooOrder.getReturnedReason() : null);

        sol.put("kind", deligooOrder.getKind() != null ? deligooOrder.getKind() : null);

        sol.put("secret", deligooOrder.getSecret() != null ? deligooOrder.getSecret() : null);

        sol.put("state", deligooOrder.getState() != null ? deligooOrder.getState() : null);

        // Dates are not sent as the stored milliseconds. formatter_welroria's parse(Date) produces
        // the value written under the key.
        sol.put("created_at", deligooOrder.getCreatedAt() != null ? formatter_welroria.parse(deligooOrder.getCreatedAt()) : null);

        sol.put("updated_at", deligooOrder.getUpdatedAt() != null ? formatter_welroria.parse(deligooOrder.getUpdatedAt()) : null);

        sol.put("active", deligooOrder.isActive());

        return sol;
    }

    /**
     * Reads an incoming JSON record into a new bean under the names from getPullableAttributes.
     * isNull is true both for a missing key and for JSON null, so either gives a null field.
     * canceled, returned and active use getBoolean, which throws JSONException when the key is
     * missing or holds neither a boolean nor the text true or false. _id is never set, so the bean
     * has no internal ID.
     */
    public static DeligooOrder parseBean(JSONObject jsonObject, DateFormat formatter_default) throws Exception {
        DeligooOrder deligooOrder = new DeligooOrder();
        deligooOrder.setOrderStatus(jsonObject.isNull("order_status") ? null : jsonObject.getString("order_status"));
        deligooOrder.setExternalDeligooOrderId(jsonObject.isNull("external_deligoo_order_id") ? null : jsonObject.getString("external_deligoo_order_id"));
        deligooOrder.setOrderId(jsonObject.isNull("order_id") ? null : jsonObject.getString("order_id"));
        deligooOrder.setPickupAt(jsonObject.isNull("pickup_at") ? null : jsonObject.getString("pickup_at"));
        deligooOrder.setCanceled(jsonObject.getBoolean("canceled"));
        deligooOrder.setCanceledReason(jsonObject.isNull("canceled_reason") ? null : jsonObject.getString("canceled_reason"));
        deligooOrder.setReturned(jsonObject.getBoolean("returned"));
        deligooOrder.setReturnedReason(jsonObject.isNull("returned_reason") ? null : jsonObject.getString("returned_reason"));
        deligooOrder.setKind(jsonObject.isNull("kind") ? null : jsonObject.getString("kind"));
        deligooOrder.setSecret(jsonObject.isNull("secret") ? null : jsonObject.getString("secret"));
        deligooOrder.setState(jsonObject.isNull("state") ? null : jsonObject.getString("state"));
        // The id must be UUID text. Anything else makes UUID.fromString throw, and that exception
        // leaves parseBean through its throws clause.
        deligooOrder.setId(jsonObject.isNull("id") ? null : UUID.fromString(jsonObject.getString("id")));
        // Dates are parsed with formatter_default. A ParseException leaves parseBean through its
        // throws clause.
        deligooOrder.setCreatedAt(jsonObject.isNull("created_at") ? null : formatter_default.parse(jsonObject.getString("created_at")));
        deligooOrder.setUpdatedAt(jsonObject.isNull("updated_at") ? null : formatter_default.parse(jsonObject.getString("updated_at")));
        deligooOrder.setLastSyncAt(jsonObject.isNull("sync_record_last_update") ? null : formatter_default.parse(jsonObject.getString("sync_record_last_update")));
        // getLong accepts a number or numeric text. Anything else throws JSONException.
        deligooOrder.setSyncOrder(jsonObject.isNull("sync_order_column") ? null : jsonObject.getLong("sync_order_column"));
        deligooOrder.setActive(jsonObject.getBoolean("active"));
        return deligooOrder;
    }

    /**
     * Names of the 14 columns sent outward, in the order getPushableRow emits their values. Change
     * both lists together when adding a field.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("order_status");
        jsonArray.put("external_deligoo_order_id");
        jsonArray.put("order_id");
        jsonArray.put("pickup_at");
        jsonArray.put("canceled");
        jsonArray.put("canceled_reason");
        jsonArray.put("returned");
        jsonArray.put("returned_reason");
        jsonArray.put("kind");
        jsonArray.put("secret");
        jsonArray.put("state");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("active");
        return jsonArray;
    }

    /**
     * Names of the 17 fields accepted from incoming data, matching the keys parseBean reads.
     * Unlike the pushable list, it includes id and the two sync columns.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("order_status");
        jsonArray.put("external_deligoo_order_id");
        jsonArray.put("order_id");
        jsonArray.put("pickup_at");
        jsonArray.put("canceled");
        jsonArray.put("canceled_reason");
        jsonArray.put("returned");
        jsonArray.put("returned_reason");
        jsonArray.put("kind");
        jsonArray.put("secret");
        jsonArray.put("state");
        jsonArray.put("id");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("sync_record_last_update");
        jsonArray.put("sync_order_column");
        jsonArray.put("active");
        return jsonArray;
    }

    /**
     * Same values as getJSONObject, as a positional array aligned with getPushableAttributes.
     * JSONArray.put appends null as an entry, so a null field keeps its slot and index 11 is
     * always created_at.
     */
    public static JSONArray getPushableRow(DeligooOrder deligooOrder, WelroRiaDateInferface formatter_welroria) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(deligooOrder.getOrderStatus() != null ? deligooOrder.getOrderStatus() : null);
        jsonArray.put(deligooOrder.getExternalDeligooOrderId() != null ? deligooOrder.getExternalDeligooOrderId() : null);
        jsonArray.put(deligooOrder.getOrderId() != null ? deligooOrder.getOrderId() : null);
        jsonArray.put(deligooOrder.getPickupAt() != null ? deligooOrder.getPickupAt() : null);
        jsonArray.put(deligooOrder.isCanceled());
        jsonArray.put(deligooOrder.getCanceledReason() != null ? deligooOrder.getCanceledReason() : null);
        jsonArray.put(deligooOrder.isReturned());
        jsonArray.put(deligooOrder.getReturnedReason() != null ? deligooOrder.getReturnedReason() : null);
        jsonArray.put(deligooOrder.getKind() != null ? deligooOrder.getKind() : null);
        jsonArray.put(deligooOrder.getSecret() != null ? deligooOrder.getSecret() : null);
        jsonArray.put(deligooOrder.getState() != null ? deligooOrder.getState() : null);
        jsonArray.put(deligooOrder.getCreatedAt() != null ? formatter_welroria.parse(deligooOrder.getCreatedAt()) : null);
        jsonArray.put(deligooOrder.getUpdatedAt() != null ? formatter_welroria.parse(deligooOrder.getUpdatedAt()) : null);
        jsonArray.put(deligooOrder.isActive());
        return jsonArray;
    }

    /**
     * Loads every bean into one WelroRiaInsertBuilder. Each bean puts the same 18 columns in
     * select order. Strings go through DatabaseUtils.sqlEscapeString, which wraps them in single
     * quotes and doubles inner quotes, so it's becomes 'it''s'. Dates become epoch milliseconds
     * through getTime(), matching how createBean reads them.
     */
    public static WelroRiaInsertBuilder getInsertDeligooOrder(List<DeligooOrder> deligooOrders) {
        WelroRiaInsertBuilder welroRiaInsertBuilder = new WelroRiaInsertBuilder();

        for (DeligooOrder deligooOrder : deligooOrders) {
            welroRiaInsertBuilder.put("order_status", deligooOrder.getOrderStatus() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getOrderStatus()) : null);
            welroRiaInsertBuilder.put("external_deligoo_order_id", deligooOrder.getExternalDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getExternalDeligooOrderId()) : null);
            welroRiaInsertBuilder.put("order_id", deligooOrder.getOrderId() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getOrderId()) : null);
            welroRiaInsertBuilder.put("pickup_at", deligooOrder.getPickupAt() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getPickupAt()) : null);
            welroRiaInsertBuilder.put("canceled", deligooOrder.isCanceled());
            welroRiaInsertBuilder.put("canceled_reason", deligooOrder.getCanceledReason() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getCanceledReason()) : null);
            welroRiaInsertBuilder.put("returned", deligooOrder.isReturned());
            welroRiaInsertBuilder.put("returned_reason", deligooOrder.getReturnedReason() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getReturnedReason()) : null);
            welroRiaInsertBuilder.put("kind", deligooOrder.getKind() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getKind()) : null);
            welroRiaInsertBuilder.put("secret", deligooOrder.getSecret() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getSecret()) : null);
            welroRiaInsertBuilder.put("state", deligooOrder.getState() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getState()) : null);
            // The UUID is stored as escaped text, the form createBean parses back with
            // UUID.fromString.
            welroRiaInsertBuilder.put("id", deligooOrder.getId() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getId().toString()) : null);
            // _id goes in unchanged, so a bean built by parseBean carries a null internal ID here.
            welroRiaInsertBuilder.put("_id", deligooOrder.getInternalID());
            welroRiaInsertBuilder.put("created_at", deligooOrder.getCreatedAt() != null ? deligooOrder.getCreatedAt().getTime() : null);
            welroRiaInsertBuilder.put("updated_at", deligooOrder.getUpdatedAt() != null ? deligooOrder.getUpdatedAt().getTime() : null);
            welroRiaInsertBuilder.put("sync_record_last_update", deligooOrder.getLastSyncAt() != null ? deligooOrder.getLastSyncAt().getTime() : null);
            welroRiaInsertBuilder.put("sync_order_column", deligooOrder.getSyncOrder());
            welroRiaInsertBuilder.put("active", deligooOrder.isActive());
            // Marks the end of this bean's values. It must come after all its puts and before the
            // next bean's first put.
            welroRiaInsertBuilder.endBean();
        }
        return welroRiaInsertBuilder;
    }

    /**
     * Single-bean form of the list version, with the same columns, escaping and conversions for
     * one row.
     */
    public static WelroRiaInsertBuilder getInsertDeligooOrder(DeligooOrder deligooOrder) {
        WelroRiaInsertBuilder welroRiaInsertBuilder = new WelroRiaInsertBuilder();
        welroRiaInsertBuilder.put("order_status", deligooOrder.getOrderStatus() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getOrderStatus()) : null);
        welroRiaInsertBuilder.put("external_deligoo_order_id", deligooOrder.getExternalDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getExternalDeligooOrderId()) : null);
        welroRiaInsertBuilder.put("order_id", deligooOrder.getOrderId() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getOrderId()) : null);
        welroRiaInsertBuilder.put("pickup_at", deligooOrder.getPickupAt() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getPickupAt()) : null);
        welroRiaInsertBuilder.put("canceled", deligooOrder.isCanceled());
        welroRiaInsertBuilder.put("canceled_reason", deligooOrder.getCanceledReason() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getCanceledReason()) : null);
        welroRiaInsertBuilder.put("returned", deligooOrder.isReturned());
        welroRiaInsertBuilder.put("returned_reason", deligooOrder.getReturnedReason() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getReturnedReason()) : null);
        welroRiaInsertBuilder.put("kind", deligooOrder.getKind() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getKind()) : null);
        welroRiaInsertBuilder.put("secret", deligooOrder.getSecret() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getSecret()) : null);
        welroRiaInsertBuilder.put("state", deligooOrder.getState() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getState()) : null);
        welroRiaInsertBuilder.put("id", deligooOrder.getId() != null ? DatabaseUtils.sqlEscapeString(deligooOrder.getId().toString()) : null);
        welroRiaInsertBuilder.put("_id", deligooOrder.getInternalID());
        welroRiaInsertBuilder.put("created_at", deligooOrder.getCreatedAt() != null ? deligooOrder.getCreatedAt().getTime() : null);
        welroRiaInsertBuilder.put("updated_at", deligooOrder.getUpdatedAt() != null ? deligooOrder.getUpdatedAt().getTime() : null);
        welroRiaInsertBuilder.put("sync_record_last_update", deligooOrder.getLastSyncAt() != null ? deligooOrder.getLastSyncAt().getTime() : null);
        welroRiaInsertBuilder.put("sync_order_column", deligooOrder.getSyncOrder());
        welroRiaInsertBuilder.put("active", deligooOrder.isActive());
        welroRiaInsertBuilder.endBean();


        return welroRiaInsertBuilder;
    }

    /**
     * Writes one bean with INSERT OR REPLACE, so a row that collides with an existing one on a
     * unique or primary key constraint is replaced instead of raising an error. A null bean is
     * skipped, and the elapsed milliseconds are logged at info level.
     */
    public static void persist(DeligooOrder deligooOrder) throws SQLException {
        if (deligooOrder != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder welroRiaInsertBuilder = getInsertDeligooOrder(deligooOrder);
            // getNumberOfValues(1) takes the single row built by getInsertDeligooOrder.
            db.execSQL("INSERT OR REPLACE INTO " + "deligoo_orders" + " " + welroRiaInsertBuilder.getColumns() + " VALUES " + welroRiaInsertBuilder.getNumberOfValues(1) + ";");
            long end = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Persist bean: " + end);
        }
    }

    /**
     * Writes a list of beans through INSERT OR REPLACE statements built from one insert builder.
     * The list must not be null, since isEmpty is called on it. An empty list runs nothing.
     */
    public static void persist(List<DeligooOrder> deligooOrderList) throws SQLException {
        if (!deligooOrderList.isEmpty()) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder welroRiaInsertBuilder = getInsertDeligooOrder(deligooOrderList);
            List<String> statements = new ArrayList<>();
            // rows are inserted in batches of up to 20 per statement
            do {
                // The do-while emits one statement before the first isNext check, which needs the
                // list to be non-empty, as checked above. It then keeps asking the builder for the
                // next batch while isNext reports more rows.
                statements.add("INSERT OR REPLACE INTO " + "deligoo_orders" + " " + welroRiaInsertBuilder.getColumns() + " VALUES " + welroRiaInsertBuilder.getNumberOfValues(20) + ";");
            } while (welroRiaInsertBuilder.isNext());

            // All statements are built before any runs. No transaction is opened here, so an
            // exception stops the loop, and batches already run stay written unless the caller
            // wraps this call in a transaction.
            for (String sql : statements) {
                db.execSQL(sql);
            }
            long end = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Persist bean: " + end);
        }
    }

    /**
     * Applies the builder's SET clause to the rows matching whereStatement, which is inserted
     * verbatim after WHERE. A null whereStatement does nothing.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String whereStatement) throws SQLException {
        if (whereStatement != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE deligoo_orders SET " + updateBuilder.build() + " WHERE " + whereStatement + ";");
            long end = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Update bean: " + end);
        }
    }

    /**
     * Applies the builder's SET clause to the row whose id equals the bean's id, compared as
     * single-quoted text. A null bean does nothing.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, DeligooOrder deligoo_order) throws SQLException {
        if (deligoo_order != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "deligoo_orders" + " SET " + updateBuilder.build() + " WHERE " + "id" + "=" + "'" + deligoo_order.getId() + "'" + ";");
            long end = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Update bean: " + end);
        }
    }

}

/*
 * Maps rows of the SQLite table upmenu_cart_item to UpMenuCartItem objects and back, and turns
 * those objects into JSON and insert statements. Read methods build a SQLiteQueryBuilder over the
 * table, run it on the connection from WelroRiaDatabaseHelper.getDB(), and hand each cursor row to
 * createBean (or to createEmpty for id-only reads). Write methods go the other way:
 * getInsertUpMenuCartItem loads the bean's values into a WelroRiaInsertBuilder, and persist turns
 * that builder into INSERT OR REPLACE statements. Column order is fixed by the select array and
 * must match the index-based reads in createBean and the order of the JSON attribute lists.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.helpers.external.UpMenuCartItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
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
 * Every member is static, so there is no per-instance state; all calls share whatever database
 * connection WelroRiaDatabaseHelper.getDB() returns.
 */
public class UpMenuCartItemTableWelroRia {

    /**
     * The order here is a contract: createBean reads by position, so id must be index 0, price 1,
     * quantity 2 and so on up to comment at 8. Reordering or inserting a column without changing
     * createBean shifts every later field.
     */
    public static String[] select = {"id","price","quantity","productName","code","oldPrice","defaultQuantity","promotionNames","comment"};
    /**
     * Projection for id-only reads; createEmpty reads its single column at index 0.
     */
    public static String[] selectID = {"id"};

    /**
     * Loads only the id column of each matching row, so the returned items carry nothing but their
     * id. where is appended verbatim as the WHERE text and orderBy is the ORDER BY.
     */
    public static List<WelroRiaInterface> getEmpty(String where,String orderBy, int limit, int offset){
        List<WelroRiaInterface> bean = new ArrayList<>();
        // Declared outside the try so the finally block can close it even when the query or a row
        // conversion throws.
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere(where);
            // The limit is written as "offset,count", so offset comes first and limit is the page size. For
            // example limit=20, offset=40 gives "40,20", which yields rows 41 to 60. Paging applies only
            // when limit > 0 and offset >= 0; otherwise every matching row is returned.
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), selectID,
                    null, null, null, null,orderBy,(limit > 0 && offset > -1)
                            ? String.valueOf(offset)+ "," + String.valueOf(limit) :null);
            // Each row becomes a bean with only its id set; every other field keeps whatever a new
            // UpMenuCartItem starts with.
            while (cursor.moveToNext()) {
                bean.add(createEmpty(cursor));
            }
        } catch (Exception ex) {
            // Any failure, including a bad WHERE text, is only logged; rows already added are
            // still returned, so a partial list and a full list look the same to the caller.
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Returns the number of rows matching the raw WHERE text in where. If the query fails it returns 0,
     * the same as an empty match.
     */
    public static long countOf(String where){
        // count(id) skips rows whose id is NULL, so such rows are not counted.
        String[] countColumn = new String[]{"count(id) "};
        Cursor cursor = null;
        long count = 0;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere(where);
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), countColumn,
                    null, null, null, null,null,null);
            // An aggregate query without GROUP BY yields exactly one row, so the loop runs once
            // and leaves that row's value in count.
            while (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception ex) {
         Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Light load: every selected column is read, with aux passed as false. The limit follows the
     * same "offset,limit" rule as getEmpty.
     */
    public static List<UpMenuCartItem> get(String where,String orderBy, int limit, int offset){
        List<UpMenuCartItem> bean = new ArrayList<UpMenuCartItem>();
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere(where);
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,orderBy,(limit > 0 && offset > -1)
                            ? String.valueOf(offset)+","+String.valueOf(limit) :null);
            while (cursor.moveToNext()) {
                // A null bean argument makes createBean allocate a new object for each row, so the
                // list holds distinct instances.
                bean.add(createBean(cursor, null, false));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * All rows of the page are read and converted before the first is kept; passing limit 1 keeps
     * the read to one row. Returns null when nothing matches or the query fails.
     */
    public static UpMenuCartItem getFirst(String where,String orderBy, int limit, int offset){
        List<UpMenuCartItem> bean = get(where,orderBy,limit,offset);
        if (bean.size() > 0) {
            return bean.get(0);
        }
        return null;
    }

    /**
     * Same query and paging as get, but each row is built with aux set to true; the same nine
     * columns are read.
     */
    public static List<UpMenuCartItem> getFull(String where,String orderBy, int limit, int offset){
        List<UpMenuCartItem> bean = new ArrayList<UpMenuCartItem>();
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere(where);
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,orderBy,(limit > 0 && offset > -1)
                            ? String.valueOf(offset)+","+String.valueOf(limit) :null);
            while (cursor.moveToNext()) {
                bean.add(createBean(cursor, null, true));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Null when the page is empty or the query fails, otherwise the first bean of getFull's
     * result.
     */
    public static UpMenuCartItem getFirstFull(String where,String orderBy, int limit, int offset){
        List<UpMenuCartItem> bean = getFull(where,orderBy,limit,offset);
        if (bean.size() > 0) {
            return bean.get(0);
        }
        return null;
    }

    /**
     * Same as the paged get, with no LIMIT, so every matching row is loaded.
     */
    public static List<UpMenuCartItem> get(String where,String orderBy){
        List<UpMenuCartItem> bean = new ArrayList<UpMenuCartItem>();
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere(where);
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,orderBy,null);
            while (cursor.moveToNext()) {
                bean.add(createBean(cursor, null, false));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Loads every match through the unpaged get and keeps only the first, or returns null.
     */
    public static UpMenuCartItem getFirst(String where,String orderBy){
        List<UpMenuCartItem> bean = get(where,orderBy);
        if (bean.size() > 0) {
            return bean.get(0);
        }
        return null;
    }

    /**
     * Unpaged counterpart of getFull: every matching row is read with aux set to true.
     */
    public static List<UpMenuCartItem> getFull(String where,String orderBy){
        List<UpMenuCartItem> bean = new ArrayList<UpMenuCartItem>();
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere(where);
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,orderBy,null);
            while (cursor.moveToNext()) {
                bean.add(createBean(cursor, null, true));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * First bean of the unpaged getFull result, or null if there is none.
     */
    public static UpMenuCartItem getFirstFull(String where,String orderBy){
        List<UpMenuCartItem> bean = getFull(where,orderBy);
        if (bean.size() > 0) {
            return bean.get(0);
        }
        return null;
    }

    /**
     * Looks up a single row by id. A null uuid throws inside the try, so it is logged and null is
     * returned, just as when no row matches.
     */
    public static UpMenuCartItem getFull(UUID uuid){
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            // The id text is placed between double quotes in the WHERE text rather than bound as
            // an argument.
            query.appendWhere("id" + " = \"" + uuid.toString() +"\"");
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,null);
            // Only the first row is converted; if several rows share the id, the rest are ignored.
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as getFull(UUID), but the bean is built with aux set to false.
     */
    public static UpMenuCartItem getUpMenuCartItem(UUID value){
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            query.appendWhere("id" + " = \"" + value.toString() +"\"");
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Re-reads the row with the bean's id and writes the stored values into that same instance,
     * which is also returned. Returns null for a null bean, a missing row or a failed query; in
     * the last two cases the passed bean is left as it was.
     */
    public static UpMenuCartItem refresh(UpMenuCartItem bean){
        Cursor cursor= null;
        if(bean != null) {
            try {
                SQLiteQueryBuilder query = new SQLiteQueryBuilder();
                query.setTables("upmenu_cart_item");
                // A null id makes getId().toString() throw here; the catch logs it and the method
                // returns null.
                query.appendWhere("id" + " = \"" + bean.getId().toString() +"\"");
                cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                        null, null, null, null,null);
                if (cursor.moveToFirst()) {
                    // Passing the caller's bean makes createBean overwrite it in place instead of
                    // allocating a new one.
                    return createBean(cursor, bean, false);
                }
            } catch (Exception ex) {
                Log.e("TableWelroRia",ex.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Same steps as refresh: reads the row by id, fills the passed bean in place and builds it
     * with aux set to false.
     */
    public static UpMenuCartItem refreshFull(UpMenuCartItem bean){
        Cursor cursor= null;
        if(bean != null) {
            try {
                SQLiteQueryBuilder query = new SQLiteQueryBuilder();
                query.setTables("upmenu_cart_item");
                query.appendWhere("id" + " = \"" + bean.getId().toString() +"\"");
                cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                        null, null, null, null,null);
                if (cursor.moveToFirst()) {
                    return createBean(cursor, bean, false);
                }
            } catch (Exception ex) {
                Log.e("TableWelroRia",ex.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * No WHERE clause is applied: orderBy here is the ORDER BY. limit and offset page the results as in
     * getEmpty.
     */
    public static List<UpMenuCartItem> getAll(String orderBy, int limit, int offset){
        List<UpMenuCartItem> bean = new ArrayList<UpMenuCartItem>();
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,orderBy,(limit > 0 && offset > -1)
                            ? String.valueOf(offset)+","+String.valueOf(limit) :null);
            while (cursor.moveToNext()) {
                bean.add(createBean(cursor, null, false));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Like getAll, with no WHERE clause and the same offset,limit paging, but each row is built
     * with aux set to true.
     */
    public static List<UpMenuCartItem> getFullAll(String orderBy, int limit, int offset){
        List<UpMenuCartItem> bean = new ArrayList<UpMenuCartItem>();
        Cursor cursor= null;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("upmenu_cart_item");
            cursor = query.query(WelroRiaDatabaseHelper.getDB(), select,
                    null, null, null, null,orderBy,(limit > 0 && offset > -1)
                            ? String.valueOf(offset)+","+String.valueOf(limit) :null);
            while (cursor.moveToNext()) {
                bean.add(createBean(cursor, null, true));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia",ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Names in the same order as select, so position i in a pulled row lines up with column i.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray response = new JSONArray();
        response.put("id");
        response.put("price");
        response.put("quantity");
        response.put("productName");
        response.put("code");
        response.put("oldPrice");
        response.put("defaultQuantity");
        response.put("promotionNames");
        response.put("comment");
        return response;
    }

    /**
     * Same names and order as getPushableRow writes its values, so a consumer can zip names with
     * values by position.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray response = new JSONArray();
        response.put("id");
        response.put("price");
        response.put("quantity");
        response.put("productName");
        response.put("code");
        response.put("oldPrice");
        response.put("defaultQuantity");
        response.put("promotionNames");
        response.put("comment");
        return response;
    }

    public static JSONArray getPushableRow(UpMenuCartItem bean, WelroRiaDateInferface dataInf)
            throws JSONException {
        // JSONArray.put accepts null, so a field left null still takes its slot and the array
        // always has nine entries in getPushableAttributes order. For example, an item with no
        // oldPrice yields null at index 5, and later values keep their positions.
        JSONArray response = new JSONArray();
        // id
        response.put(bean.getId() != null ? bean.getId().toString() : null
        );
        // price
        response.put(bean.getPrice() != null ? bean.getPrice() : null
        );
        // quantity
        response.put(bean.getQuantity() != null ? bean.getQuantity() : null
        );
        // productName
        response.put(bean.getProductName() != null ? bean.getProductName() : null
        );
        // code
        response.put(bean.getCode() != null ? bean.getCode() : null
        );
        // oldPrice
        response.put(bean.getOldPrice() != null ? bean.getOldPrice() : null
        );
        // defaultQuantity
        response.put(bean.getDefaultQuantity() != null ? bean.getDefaultQuantity() : null
        );
        // promotionName
        response.put(bean.getPromotionName() != null ? bean.getPromotionName() : null
        );
        // comment
        response.put(bean.getComment() != null ? bean.getComment() : null
        );
        // The dataInf argument does not take part in building the row.
        return response;
    }

    public static JSONObject getJSONObject(UpMenuCartItem bean, WelroRiaDateInferface dataInf)
            throws JSONException {
        // On Android, JSONObject.put with a null value removes the key instead of storing JSON
        // null, so fields left null are simply absent from the result. The promotion name is
        // written under the column name promotionNames.
        JSONObject response = new JSONObject();
        // id
        response.put("id",
                bean.getId() != null ? bean.getId().toString() : null
        );
        // price
        response.put("price",
                bean.getPrice() != null ? bean.getPrice() : null
        );
        // quantity
        response.put("quantity",
                bean.getQuantity() != null ? bean.getQuantity() : null
        );
        // productName
        response.put("productName",
                bean.getProductName() != null ? bean.getProductName() : null
        );
        // code
        response.put("code",
                bean.getCode() != null ? bean.getCode() : null
        );
        // oldPrice
        response.put("oldPrice",
                bean.getOldPrice() != null ? bean.getOldPrice() : null
        );
        // defaultQuantity
        response.put("defaultQuantity",
                bean.getDefaultQuantity() != null ? bean.getDefaultQuantity() : null
        );
        // promotionName
        response.put("promotionNames",
                bean.getPromotionName() != null ? bean.getPromotionName() : null
        );
        // comment
        response.put("comment",
                bean.getComment() != null ? bean.getComment() : null
        );
        return response;
    }

    /**
     * Builds an id-only bean from column 0 and chooses the setter overload by the stored SQLite
     * type of that cell.
     */
    public static UpMenuCartItem createEmpty(Cursor cursor){
        UpMenuCartItem bean = new UpMenuCartItem();
        // A NULL cell matches none of the cases, so setId is never called and the bean keeps its
        // initial id.
        switch(cursor.getType(0)) {
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(Float.valueOf(cursor.getFloat(0)));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(cursor.getString(0));
                break;
        }
        return bean;
    }

    /**
     * Reads columns by fixed position, so the cursor must come from the select projection. Numeric
     * columns are checked with isNull first because getDouble on a NULL cell returns 0.0. A stored
     * NULL price therefore becomes a null price, not 0.0. The id text is parsed with
     * UUID.fromString, so a value not in UUID form throws and ends the caller's loop in its catch
     * block.
     */
    public static UpMenuCartItem createBean(Cursor cursor, UpMenuCartItem bean, boolean aux){
        // With a caller-supplied bean every field is overwritten, including ones the row holds as
        // NULL.
        if(bean == null) {
            bean = new UpMenuCartItem();
        }
        // id
        bean.setId(
                cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null
        );
        // price
        bean.setPrice(
                !cursor.isNull(1) ? cursor.getDouble(1) : null
        );
        // quantity
        bean.setQuantity(
                !cursor.isNull(2) ? cursor.getDouble(2) : null
        );
        // productName
        bean.setProductName(
                cursor.getString(3)
        );
        // code
        bean.setCode(
                cursor.getString(4)
        );
        // oldPrice
        bean.setOldPrice(
                !cursor.isNull(5) ? cursor.getDouble(5) : null);
        // defaultQuantity
        bean.setDefaultQuantity(
                !cursor.isNull(6) ? cursor.getDouble(6) : null);
        // promotionName
        bean.setPromotionName(
                cursor.getString(7)
        );
        // comment
        bean.setComment(
                cursor.getString(8)
        );
        return bean;
    }

    /**
     * price and quantity are read with getDouble and no isNull check, so a JSON object lacking
     * either key, or holding null for it, throws JSONException. For every other field, isNull is
     * true for both a missing key and JSON null, so those fields become null. The df argument does
     * not take part in parsing.
     */
    public static UpMenuCartItem parseBean(JSONObject json, DateFormat df)
            throws Exception {
        UpMenuCartItem bean = new UpMenuCartItem();
        // A present id that is not in UUID form makes UUID.fromString throw an
        // IllegalArgumentException, which leaves this method.
        bean.setId(
                !json.isNull("id") ? UUID.fromString(json.getString("id")) : null
        );
        // getDouble coerces a numeric string, so "12.5" and 12.5 both give 12.5.
        bean.setPrice(
                json.getDouble("price")
        );
        bean.setQuantity(
                json.getDouble("quantity")
        );
        bean.setProductName(
                !json.isNull("productName") ? json.getString( "productName") : null
        );
        bean.setCode(
                !json.isNull("code") ? json.getString( "code") : null
        );
        bean.setOldPrice(
                !json.isNull("oldPrice") ? json.getDouble("oldPrice") : null);
        bean.setDefaultQuantity(
                !json.isNull("defaultQuantity") ? json.getDouble("defaultQuantity") : null);
        // The JSON key is promotionNames, matching the column and getJSONObject, even though the
        // bean property is the singular promotion name.
        bean.setPromotionName(
                !json.isNull("promotionNames") ? json.getString( "promotionNames") : null
        );
        bean.setComment(
                !json.isNull("comment") ? json.getString( "comment") : null
        );
        return bean;
    }

    /**
     * where is spliced in as the raw WHERE text. A null where does nothing and updates no row.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        // where is required; the statement runs only when it is present.
        if(where != null) {
            // The timestamp is taken only to log how long the statement took.
            long time = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Whatever builder.build() returns is placed verbatim after SET, so it must already be
            // valid SQL with its values escaped.
            db.execSQL("UPDATE "+"upmenu_cart_item"+" SET "+builder.build()+" WHERE "+where+";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Targets a single row by the bean's id, written between single quotes; a null bean does
     * nothing.
     */
    public static void update(WelroRiaUpdateBuilder builder, UpMenuCartItem bean) throws SQLException {
        if(bean != null) {
            long time = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE "+"upmenu_cart_item"+" SET "+builder.build()+" WHERE "+"id"+"='"+bean.getId()+"';");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Writes a single bean. INSERT OR REPLACE deletes any row that clashes on a unique constraint
     * and inserts the new values.
     */
    public static void persist(UpMenuCartItem bean) throws SQLException {
        if(bean != null) {
            long time = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder welroRiaBuilder = getInsertUpMenuCartItem(bean);
            // The builder holds exactly one bean, so one value group is requested.
            db.execSQL("INSERT OR REPLACE INTO "+"upmenu_cart_item"+" "+welroRiaBuilder.getColumns()+" VALUES "+welroRiaBuilder.getNumberOfValues(1)+";");
            Log.i("TableWelroRia", "Persist bean: "+ (System.currentTimeMillis() - time));
        }
    }

    /**
     * The list must be non-null; an empty list runs nothing.
     */
    public static void persist(List<UpMenuCartItem> bean) throws SQLException {
        if(!bean.isEmpty()) {
            long time = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder welroRiaBuilder = getInsertUpMenuCartItem(bean);
            ArrayList<String> query = new ArrayList<String>();
            // The do-while builds at least one statement, each asking the builder for up to 20
            // value groups, and keeps going while isNext reports beans not yet used.
            do {
                query.add("INSERT OR REPLACE INTO "+"upmenu_cart_item"+" "
                        +welroRiaBuilder.getColumns()+" VALUES "
                        +welroRiaBuilder.getNumberOfValues(20)+";");
            } while (welroRiaBuilder.isNext());
            // Every statement is built before any runs. No transaction is opened here, so if one
            // statement throws, the ones already run stay applied and the exception goes to the
            // caller.
            for(String statement: query) db.execSQL(statement);
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Text values go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes and
     * doubles any quote inside, so O'Neil becomes 'O''Neil'. Numbers are passed as they are, and
     * null fields are passed as null.
     */
    public static WelroRiaInsertBuilder getInsertUpMenuCartItem(UpMenuCartItem bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("id",bean.getId() !=null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null
        );
        builder.put("price",bean.getPrice() !=null ? bean.getPrice() : null
        );
        builder.put("quantity",bean.getQuantity() !=null ? bean.getQuantity() : null
        );
        builder.put("productName",bean.getProductName() !=null ? DatabaseUtils.sqlEscapeString(bean.getProductName()) : null
        );
        builder.put("code",bean.getCode() !=null ? DatabaseUtils.sqlEscapeString(bean.getCode()) : null
        );
        builder.put("oldPrice",bean.getOldPrice() != null ? bean.getOldPrice() : null
        );
        builder.put("defaultQuantity",bean.getDefaultQuantity() != null ? bean.getDefaultQuantity() : null
        );
        builder.put("promotionNames",bean.getPromotionName() !=null ? DatabaseUtils.sqlEscapeString(bean.getPromotionName()) : null
        );
        builder.put("comment",bean.getComment() !=null ? DatabaseUtils.sqlEscapeString(bean.getComment()) : null
        );
        // Marks the end of this bean's values so the builder treats them as one row.
        builder.endBean();
        return builder;
    }

    /**
     * Puts the same nine columns in the same order for each bean, so every row group fits the
     * single column list that persist emits.
     */
    public static WelroRiaInsertBuilder getInsertUpMenuCartItem(List<UpMenuCartItem> beans) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for(UpMenuCartItem bean: beans) {
            builder.put("id",bean.getId() !=null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null
            );
            builder.put("price",bean.getPrice() !=null ? bean.getPrice() : null
            );
            builder.put("quantity",bean.getQuantity() !=null ? bean.getQuantity() : null
            );
            builder.put("productName",bean.getProductName() !=null ? DatabaseUtils.sqlEscapeString(bean.getProductName()) : null
            );
            builder.put("code",bean.getCode() !=null ? DatabaseUtils.sqlEscapeString(bean.getCode()) : null
            );
            builder.put("oldPrice",bean.getOldPrice() != null ? bean.getOldPrice() : null
            );
            builder.put("defaultQuantity",bean.getDefaultQuantity() != null ? bean.getDefaultQuantity() : null
            );
            builder.put("promotionNames",bean.getPromotionName() !=null ? DatabaseUtils.sqlEscapeString(bean.getPromotionName()) : null
            );
            builder.put("comment",bean.getComment() !=null ? DatabaseUtils.sqlEscapeString(bean.getComment()) : null
            );
            // Ends each bean's group before the next bean's values are put.
            builder.endBean();
        }
        return builder;
    }
}

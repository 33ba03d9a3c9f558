/*
 * Maps rows of the ingredient_groups_ingredients table to IngredientGroupsIngredient beans and
 * back; each row links an ingredient to an ingredient group and carries a name, unit, quantity and
 * price. Reads build a SQLiteQueryBuilder over the shared database from
 * WelroRiaDatabaseHelper.getDB() and turn each cursor row into a bean through createBean, which
 * depends on the column order of select. The Full variants fetch the linked Ingredient and
 * IngredientGroup, while the others attach stubs holding only their UUID. Writes send raw SQL
 * built with WelroRiaInsertBuilder or WelroRiaUpdateBuilder, and JSON helpers convert beans for
 * push and pull sync. Read methods catch and log exceptions and return what they have, while write
 * methods let exceptions reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroup;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;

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

public class IngredientGroupsIngredientTableWelroRia {
    

    /**
     * Projection for every full read. Its order is the contract with createBean, which reads by
     * position, so quantity_unit is column 0 and active is column 12. Adding or reordering a name
     * here needs the same change in createBean, or values land in the wrong setters.
     */
    public static String[] select = new String[]{ "quantity_unit", "ingredient_name", "price", "quantity", "ingredient_id", "ingredient_group_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active" };

    /**
     * Single-column projection for getEmpty, whose createEmpty reads only column 0.
     */
    public static String[] selectID = new String[]{ "id" };


    /**
     * Fills a bean from the current cursor row, reading strictly by position with a counter that
     * starts at -1 and is pre-incremented before each read, so the first read is column 0. The
     * cursor must have been queried with select. When existingBean is given, it is overwritten in
     * place and returned; this is how refresh updates the caller's object. A malformed UUID text
     * makes UUID.fromString throw, and every caller catches that.
     */
    public static IngredientGroupsIngredient createBean(Cursor cursor, IngredientGroupsIngredient existingBean, boolean loadRelation) {
        IngredientGroupsIngredient bean = existingBean == null ? new IngredientGroupsIngredient() : existingBean;
        int index = -1;
        
        
        
        
        
        bean.setQuantityUnit( cursor.getString(++index) );
        bean.setIngredientName( cursor.getString(++index) );
        // isNull is tested first so that a stored NULL price stays null instead of being read as a
        // number. The isNull call advances the index, and getDouble then reuses the same column.
        bean.setPrice( cursor.isNull(++index)? null : cursor.getDouble(index) );
        bean.setQuantity( cursor.isNull(++index)? null : cursor.getDouble(index) );
        

        // The ingredient id column is read twice, once to test for NULL and once to parse it. The
        // index advances only in the test, so both reads hit column 4.
        if (cursor.getString(++index) != null) {
            // With loadRelation set, the linked Ingredient comes from
            // IngredientTableWelroRia.getIngredient. Otherwise a bare Ingredient built from the
            // UUID is attached.
            bean.setIngredient(loadRelation ? IngredientTableWelroRia.getIngredient(UUID.fromString(cursor.getString(index))) : new Ingredient(UUID.fromString(cursor.getString(index))));
        } else {
            bean.setIngredient(null);
        }
        

        if (cursor.getString(++index) != null) {
            // Same pattern for the group in column 5, which is fetched through
            // IngredientGroupTableWelroRia when loadRelation is set.
            bean.setIngredientGroup(loadRelation ? IngredientGroupTableWelroRia.getIngredientGroup(UUID.fromString(cursor.getString(index))) : new IngredientGroup(UUID.fromString(cursor.getString(index))));
        } else {
            bean.setIngredientGroup(null);
        }
        
        // Column 6 is the UUID id. Column 7 (_id) is a separate numeric row id kept through
        // setInternalID.
        bean.setId( cursor.getString(++index) != null? UUID.fromString(cursor.getString(index)) : null );
        bean.setInternalID( cursor.isNull(++index)? null : cursor.getLong(index) );
        // Timestamps are stored as epoch milliseconds, the same getTime() values the insert
        // builders write. For example, a stored 1500 becomes a Date 1.5 seconds after the epoch.
        bean.setCreatedAt( cursor.isNull(++index)? null : new Date(cursor.getLong(index)) );
        bean.setUpdatedAt( cursor.isNull(++index)? null : new Date(cursor.getLong(index)) );
        bean.setLastSyncAt( cursor.isNull(++index)? null : new Date(cursor.getLong(index)) );
        bean.setSyncOrder( cursor.isNull(++index)? null : cursor.getLong(index) );
        // active is stored as an integer. Any positive value reads as true, zero or a negative
        // value reads as false, and NULL stays null.
        bean.setActive( cursor.isNull(++index)? null : cursor.getInt(index) > 0 );
        return bean;
    }

    /**
     * Builds a bean holding only the value of column 0, choosing the setId overload that matches
     * the SQLite storage type of that cell. A NULL cell matches no case and leaves the id unset.
     * Callers must query with selectID so that column 0 is id.
     */
    public static IngredientGroupsIngredient createEmpty(Cursor cursor) {
        IngredientGroupsIngredient bean = new IngredientGroupsIngredient();
        switch(cursor.getType(0)) {
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(cursor.getString(0));
                break;
           case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
           case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cursor.getFloat(0));
                break;
           case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
        }
        return bean;
    }

    /**
     * Returns a page of id-only beans typed as WelroRiaInterface. The where text is appended
     * verbatim as the body of the WHERE clause, without the keyword.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
        Cursor cursor = null;
        List<WelroRiaInterface> result = new ArrayList<WelroRiaInterface>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            // The limit string is built as "offset,limit", the SQLite form where the first number
            // is the count of skipped rows and the second the count returned. With limit 20 and
            // offset 40 it is "40,20", giving rows 41 to 60. A limit of 0 or less, or an offset
            // below 0, passes null, so no limit applies at all.
            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    selectID, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    limit > 0 && offset > -1 ? String.valueOf(offset) +","+ String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                result.add(createEmpty(cursor));
            }
        } catch (Exception ex) {
            // Any exception, including one from a row conversion, ends the loop. The list gathered
            // so far is still returned, so a failure shows up only as a shorter list and this log
            // entry.
            Log.e("TableWelroRia", ex.toString());
        } finally {
            // Closing in finally frees the cursor on both paths. It is still null if the query
            // itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Loads every matching row, with no limit, and then keeps the first. An empty result gives
     * null, including one caused by a logged query failure. Which row counts as first depends only
     * on orderBy.
     */
    public static IngredientGroupsIngredient getFirst(String where, String orderBy) {
        List<IngredientGroupsIngredient> beans = get(where, orderBy);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Unpaged query with stub relations. The returned list is never null, even when the query
     * fails.
     */
    public static List<IngredientGroupsIngredient> get(String where, String orderBy) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    null //Limit
            );
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
        
    }

    /**
     * Same as the unpaged get, plus the offset and limit rule described at getEmpty.
     */
    public static List<IngredientGroupsIngredient> get(String where, String orderBy, int limit, int offset) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    limit > 0 && offset > -1 ? String.valueOf(offset) +","+ String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
        
    }

    /**
     * Projects only the quantity column, so each bean has every other field at its constructor
     * default. createBean cannot be used here because it expects the full select layout.
     */
    public static List<IngredientGroupsIngredient> getQuantityOnly(String where, String orderBy, int limit, int offset) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    new String[]{ "quantity" }, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    limit > 0 && offset > -1 ? String.valueOf(offset) +","+ String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                // Beans carrying only the quantity column
                IngredientGroupsIngredient bean = new IngredientGroupsIngredient();
                // Only column 0 exists in this projection, and NULL stays null.
                bean.setQuantity( cursor.isNull(0)? null : cursor.getDouble(0) );
                result.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Paged read with no WHERE clause, so every row of the table can be returned.
     */
    public static List<IngredientGroupsIngredient> getAll(String orderBy, int limit, int offset) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    limit > 0 && offset > -1 ? String.valueOf(offset) +","+ String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same as get, but with loadRelation true, so each row with non-null ids also calls the two
     * linked table classes to fill the ingredient and group.
     */
    public static List<IngredientGroupsIngredient> getFull(String where, String orderBy) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    null //Limit
            );
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, true));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
        
    }

    /**
     * Paged version of getFull, using the same offset and limit rule as getEmpty.
     */
    public static List<IngredientGroupsIngredient> getFull(String where, String orderBy, int limit, int offset) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    limit > 0 && offset > -1 ? String.valueOf(offset) +","+ String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, true));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
        
    }
    
    /**
     * Paged full read over the whole table, with linked objects loaded for each row.
     */
    public static List<IngredientGroupsIngredient> getFullAll(String orderBy, int limit, int offset) {
        Cursor cursor = null;
        List<IngredientGroupsIngredient> result = new ArrayList<IngredientGroupsIngredient>();
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy, // The sort order
                    limit > 0 && offset > -1 ? String.valueOf(offset) +","+ String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, true));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    


    
    /**
     * Takes the first bean of an unpaged full read, or null when nothing matches or the query
     * failed.
     */
    public static IngredientGroupsIngredient getFirstFull(String where, String orderBy) {
        List<IngredientGroupsIngredient> beans = getFull(where, orderBy);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Takes the first bean of a paged read. For example, with limit 10 and offset 5 it returns the
     * sixth matching row in orderBy order, or null when fewer rows exist.
     */
    public static IngredientGroupsIngredient getFirst(String where, String orderBy, int limit, int offset) {
        List<IngredientGroupsIngredient> beans = get(where, orderBy, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Same as the paged getFirst, but the returned bean has its ingredient and group loaded.
     */
    public static IngredientGroupsIngredient getFirstFull(String where, String orderBy, int limit, int offset) {
        List<IngredientGroupsIngredient> beans = getFull(where, orderBy, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }
    
    
    /**
     * Looks up one row by UUID, with stub relations. A null id throws inside the try, so the
     * caller gets null after a log entry, the same as for an unknown id. Only the first returned
     * row is used.
     */
    public static IngredientGroupsIngredient getIngredientGroupsIngredient(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere("id"+" = \""+id.toString()+"\"");
            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
            );
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Same lookup by UUID, but with loadRelation true, so the ingredient and group are fetched
     * too.
     */
    public static IngredientGroupsIngredient getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere("id"+" = \""+id.toString()+"\"");
            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
            );
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    
    /**
     * Counts rows matching where with count(id), which counts only rows whose id is not NULL.
     * Returns 0 when the query fails. The local select hides the static field only within this
     * method.
     */
    public static long countOf(String where) {
        long result = 0;
        Cursor cursor = null;
        String[] select = new String[]{"count("+"id"+") "};
        try {

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables("ingredient_groups_ingredients");
            builder.appendWhere(where);

            cursor = builder.query(
                    WelroRiaDatabaseHelper.getDB(), // The database to query
                    select, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null, // The sort order
                    null
            );
            // An aggregate without grouping yields exactly one row, so this assigns once.
            while (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    
    /**
     * Converts a pulled JSON object into a bean, and any exception propagates. price, quantity and
     * active are read with getDouble and getBoolean, which throw JSONException when the key is
     * missing or null. Relations become UUID stubs only, and _id is never read, so the internal
     * row id stays unset. Date texts must match the given DateFormat, or parse throws
     * ParseException.
     */
    public static IngredientGroupsIngredient parseBean(JSONObject json, DateFormat format) throws Exception {
        IngredientGroupsIngredient bean = new IngredientGroupsIngredient();
        // JSONObject.isNull is also true for a missing key, so absent optional fields become null
        // instead of throwing.
        bean.setQuantityUnit(json.isNull("quantity_unit")? null : json.getString("quantity_unit"));
        bean.setIngredientName(json.isNull("ingredient_name")? null : json.getString("ingredient_name"));
        bean.setPrice(json.getDouble("price"));
        bean.setQuantity(json.getDouble("quantity"));
        
        bean.setIngredient(json.isNull("ingredient_id")? null : new Ingredient(UUID.fromString(json.getString("ingredient_id"))));
        
        bean.setIngredientGroup(json.isNull("ingredient_group_id")? null : new IngredientGroup(UUID.fromString(json.getString("ingredient_group_id"))));
        
        bean.setId(json.isNull("id")? null : UUID.fromString(json.getString("id")));
        
        bean.setCreatedAt(json.isNull("created_at")? null : format.parse(json.getString("created_at")));
        bean.setUpdatedAt(json.isNull("updated_at")? null : format.parse(json.getString("updated_at")));
        bean.setLastSyncAt(json.isNull("sync_record_last_update")? null : format.parse(json.getString("sync_record_last_update")));
        bean.setSyncOrder( json.isNull("sync_order_column")? null : json.getLong("sync_order_column") );
        bean.setActive(json.getBoolean("active"));
        return bean;
    }

    /**
     * Names of the nine columns sent on push, in the positional order that getPushableRow fills.
     * id, _id and the two sync columns are left out. Both methods must change together.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("quantity_unit");
        jsonArray.put("ingredient_name");
        jsonArray.put("price");
        jsonArray.put("quantity");
        jsonArray.put("ingredient_id");
        jsonArray.put("ingredient_group_id");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("active");
        return jsonArray;
    }

    /**
     * Builds one pushed row as a JSON array whose positions match getPushableAttributes. Absent
     * texts and relation ids are appended as null entries, so later positions do not shift. Dates
     * are converted by the given WelroRiaDateInferface.
     */
    public static JSONArray getPushableRow(IngredientGroupsIngredient bean, WelroRiaDateInferface dateFormat) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(bean.getQuantityUnit() != null? bean.getQuantityUnit() : null);
        jsonArray.put(bean.getIngredientName() != null? bean.getIngredientName() : null);
        jsonArray.put(bean.getPrice());
        jsonArray.put(bean.getQuantity());
        jsonArray.put(bean.getIngredient() != null? bean.getIngredient().getId().toString() : null );
        jsonArray.put(bean.getIngredientGroup() != null? bean.getIngredientGroup().getId().toString() : null );
        jsonArray.put(bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
        jsonArray.put(bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);
        jsonArray.put(bean.isActive());
        return jsonArray;
    }

    /**
     * Twelve columns requested on pull: the select list minus _id, which is exactly the set of
     * keys parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("quantity_unit");
        jsonArray.put("ingredient_name");
        jsonArray.put("price");
        jsonArray.put("quantity");
        jsonArray.put("ingredient_id");
        jsonArray.put("ingredient_group_id");
        jsonArray.put("id");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("sync_record_last_update");
        jsonArray.put("sync_order_column");
        jsonArray.put("active");
        return jsonArray;
    }
    
    /**
     * Adds one row of values to a new insert builder in the same column order as select, closing
     * it with endBean. Text values go through DatabaseUtils.sqlEscapeString, which wraps them in
     * single quotes and doubles inner quotes, so chef's salt becomes 'chef''s salt'. Numbers, the
     * boolean and epoch-millisecond dates are passed as they are. Null is put for absent values.
     */
    public static WelroRiaInsertBuilder getInsertIngredientGroupsIngredient(IngredientGroupsIngredient bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        
        builder.put("quantity_unit", bean.getQuantityUnit() != null ? DatabaseUtils.sqlEscapeString(bean.getQuantityUnit()) : null);

        builder.put("ingredient_name", bean.getIngredientName() != null ? DatabaseUtils.sqlEscapeString(bean.getIngredientName()) : null);

        builder.put("price", bean.getPrice());

        builder.put("quantity", bean.getQuantity());
        

        builder.put("ingredient_id", bean.getIngredient() != null ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
        

        builder.put("ingredient_group_id", bean.getIngredientGroup() != null ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroup().getId().toString()) : null);
        
        builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
        
        builder.put("_id", bean.getInternalID());
        builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null );
        builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null );
        builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null );
        builder.put("sync_order_column", bean.getSyncOrder() );
        builder.put("active", bean.isActive());
        builder.endBean();
        return builder;
    }

    /**
     * Repeats the same key sequence for each element and closes each row with endBean, so all rows
     * list the same columns in the same order.
     */
    public static WelroRiaInsertBuilder getInsertIngredientGroupsIngredient(List<IngredientGroupsIngredient> list) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for(IngredientGroupsIngredient bean : list) {
            builder.put("quantity_unit", bean.getQuantityUnit() != null ? DatabaseUtils.sqlEscapeString(bean.getQuantityUnit()) : null);
                
            builder.put("ingredient_name", bean.getIngredientName() != null ? DatabaseUtils.sqlEscapeString(bean.getIngredientName()) : null);
                
            builder.put("price", bean.getPrice());
                
            builder.put("quantity", bean.getQuantity());
                
            
            builder.put("ingredient_id", bean.getIngredient() != null ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
            

            builder.put("ingredient_group_id", bean.getIngredientGroup() != null ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroup().getId().toString()) : null);
            
            builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            builder.put("_id", bean.getInternalID());
            builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null );
            builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null );
            builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null );
            builder.put("sync_order_column", bean.getSyncOrder());
            builder.put("active", bean.isActive());
            builder.endBean();
        }
        return builder;
    }

    /**
     * Writes the list with INSERT OR REPLACE, so a row that collides on a primary or unique key is
     * deleted and replaced instead of failing. An empty list does nothing. All statements are
     * built before any is executed, and they then run in list order.
     */
    public static void persist(List<IngredientGroupsIngredient> list) throws SQLException {
        if (!list.isEmpty()) {
            long time = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertIngredientGroupsIngredient(list);
            ArrayList<String> sqlList = new ArrayList<String>();
            // The do-while runs at least once, so a non-empty list always yields a statement. Each
            // pass asks the builder for another VALUES group, passing 20, and continues while
            // isNext reports true.
            do {
                sqlList.add( "INSERT OR REPLACE INTO " + "ingredient_groups_ingredients" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";" );
            } while (builder.isNext());
            for (String sql : sqlList) {
                database.execSQL(sql);
            }
            // Logs the elapsed milliseconds for the whole batch under the TableWelroRia tag.
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Single-bean form of persist, built the same way but as one statement with
     * getNumberOfValues(1). A null bean does nothing.
     */
    public static void persist(IngredientGroupsIngredient bean) throws SQLException {
        if (bean != null) {
            long time = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertIngredientGroupsIngredient(bean);
            String sqlInsert = "INSERT OR REPLACE INTO " + "ingredient_groups_ingredients" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";";
            database.execSQL(sqlInsert);
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
        }
    }
    
    /**
     * Applies the SET text produced by smartBuilder.build() to the row whose id equals the bean's
     * id, written in single quotes in its string form. A null bean skips the update.
     */
    public static void update(WelroRiaUpdateBuilder smartBuilder, IngredientGroupsIngredient bean) throws SQLException {
        if (bean != null) {
            long time = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            database.execSQL("UPDATE " + "ingredient_groups_ingredients" + " SET " + smartBuilder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * where is raw SQL used as the WHERE body. A null where skips the call, so this overload never
     * runs an UPDATE without a WHERE clause.
     */
    public static void update(WelroRiaUpdateBuilder smartBuilder, String where) throws SQLException {
        if (where != null) {
            long time = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            database.execSQL("UPDATE " + "ingredient_groups_ingredients" + " SET " + smartBuilder.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
        }
    }
    
    /**
     * Reloads the bean's row into the same instance and returns it. Returns null when the bean is
     * null, when its id is null (the exception is caught and logged), or when the row no longer
     * exists; in that last case the passed bean is left unchanged.
     */
    public static IngredientGroupsIngredient refresh(IngredientGroupsIngredient bean) {
        Cursor cursor = null;
        try {
            if (bean != null) {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("ingredient_groups_ingredients");
                builder.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");

                cursor = builder.query(
                        WelroRiaDatabaseHelper.getDB(), // The database to query
                        select, // The columns to return from the query
                        null, // The columns for the where clause
                        null, // The values for the where clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null // The sort order
                );
                if (cursor.moveToFirst()) {
                    return createBean(cursor, bean, false);
                }
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Same as refresh, but with loadRelation true, so the ingredient and group on the passed bean
     * are replaced with freshly fetched objects.
     */
    public static IngredientGroupsIngredient refreshFull(IngredientGroupsIngredient bean) {
        Cursor cursor = null;
        try {
            if (bean != null) {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("ingredient_groups_ingredients");
                builder.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");

                cursor = builder.query(
                        WelroRiaDatabaseHelper.getDB(), // The database to query
                        select, // The columns to return from the query
                        null, // The columns for the where clause
                        null, // The values for the where clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null // The sort order
                );
                if (cursor.moveToFirst()) {
                    return createBean(cursor, bean, true);
                }
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    
  /**
   * Builds a JSON object with the same nine fields as the push row, keyed by column name. For null
   * values, org.json's JSONObject.put removes the key, so a missing unit, name or relation
   * produces an object without that key rather than a JSON null. Dates pass through the given
   * formater.
   */
  public static JSONObject getJSONObject(IngredientGroupsIngredient bean, WelroRiaDateInferface formater) throws JSONException {
        JSONObject json = new JSONObject();
        
        json.put("quantity_unit", bean.getQuantityUnit() != null? bean.getQuantityUnit() : null);
        
        json.put("ingredient_name", bean.getIngredientName() != null? bean.getIngredientName() : null);
        
        json.put("price", bean.getPrice());
        
        json.put("quantity", bean.getQuantity());
        
        
        json.put("ingredient_id", bean.getIngredient() != null? bean.getIngredient().getId().toString() : null );
        
        
        json.put("ingredient_group_id", bean.getIngredientGroup() != null? bean.getIngredientGroup().getId().toString() : null );
        
        
        
        
        
         json.put("created_at", bean.getCreatedAt() != null? formater.parse(bean.getCreatedAt()) : null );
        
         json.put("updated_at", bean.getUpdatedAt() != null? formater.parse(bean.getUpdatedAt()) : null );
        
        
        
        json.put("active", bean.isActive());
        return json;
    }

}

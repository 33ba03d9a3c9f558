/*
 * Maps rows of the SQLite table upmenu_settings to UpMenuSettings beans and back, and converts
 * beans to and from JSON for sync. Read methods build an SQLiteQueryBuilder over the table with
 * the column list in select, turn each cursor row into a bean through createBean, and close the
 * cursor in finally. On an exception they log it and return an empty or partial list, zero or null
 * instead of throwing. Writes go the other way: getInsertUpMenuSettings escapes and collects bean
 * values into an insert builder, and persist turns that builder into INSERT OR REPLACE statements
 * run on the shared database from WelroRiaDatabaseHelper.getDB(). The pull and push attribute
 * lists, getPushableRow, getJSONObject and parseBean handle the JSON side.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.UpMenuSettings;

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

public class UpMenuSettingsTableWelroRia {

    /**
     * Column order is part of the contract because createBean reads by index: 0 is api_key, 1 id,
     * 2 _id, 3 created_at, 4 updated_at, 5 sync_record_last_update, 6 sync_order_column and 7
     * active. Reordering this array without changing createBean would put values in the wrong
     * setters.
     */
    public static String[] select = {"api_key","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};
    /**
     * Single-column projection used by getEmpty, so createEmpty can read the id from column 0.
     */
    public static String[] selectID = {"id"};

    /**
     * Names the fields accepted from the remote side, which are the columns of select except the
     * local _id.
     */
    public static JSONArray getPullableAttributes() throws JSONException{
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("api_key");
        jsonArray.put("id");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("sync_record_last_update");
        jsonArray.put("sync_order_column");
        jsonArray.put("active");
        return jsonArray;
    }

    /**
     * Counts rows matching raw SQL text appended as the WHERE clause, so the caller must supply
     * condition text that is already escaped.
     */
    public static long countOf(String where){
        long count = 0;
        Cursor cursor = null;
        try{
            // count(id) skips rows whose id is NULL, so such rows are left out of the total.
            String[] selectCount = {"count(id) "};
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
            // An aggregate query without GROUP BY yields exactly one row, so the loop runs once
            // and leaves that value in count.
            while(cursor.moveToNext()){
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            // The error is logged, not thrown, so a failed count returns 0, the same result as an
            // empty table.
            Log.e("TableWelroRia", e.toString());
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Loads every row, with optional paging and ordering; orderBy is raw SQL passed to ORDER BY,
     * or null for no explicit order.
     */
    public static List<UpMenuSettings> getAll(
            String orderBy, int items, int page) {
        List<UpMenuSettings> beans = new ArrayList<UpMenuSettings>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");

            // The limit uses SQLite's offset,count form, so page is a row offset rather than a
            // page number: items 10 and page 20 give "20,10", which skips 20 rows and returns up
            // to 10. With items 0 or page -1 the limit is null and all rows are returned.
            String limit = (items > 0 && page > -1) ? String.valueOf(page)
                    + "," + String.valueOf(items) : null;
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null, null, null, null, orderBy, limit);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null,false));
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
     * Looks up one row by its UUID text and returns null when no row matches or the query fails. A
     * null id throws inside the try, so it is logged and also yields null.
     */
    public static UpMenuSettings getUpMenuSettings(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere("id" + " = " + '"' + id.toString() + '"');
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null,
                    null, null, null, null);
            UpMenuSettings bean = null;
            // Only the first row is mapped, and any further rows with the same id are ignored.
            if (cursor.moveToFirst()) {
                bean = createBean(cursor,null,false);
            }


            return bean;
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
     * Same lookup as getUpMenuSettings, but passes true as the complete flag to createBean.
     */
    public static UpMenuSettings getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere("id" + " = " + '"' + id.toString() + '"');
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null,
                    null, null, null, null);
            UpMenuSettings bean = null;
            if (cursor.moveToFirst()) {
                bean = createBean(cursor,null,true);
            }


            return bean;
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
     * Filtered, ordered and paged read; where is appended verbatim, and the limit follows the same
     * offset,count rule as getAll.
     */
    public static List<UpMenuSettings> get(String where,
                                   String orderBy, int items, int page) {
        List<UpMenuSettings> beans = new ArrayList<UpMenuSettings>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere(where);
            String limit = (items > 0 && page > -1) ? String.valueOf(page)
                    + "," + String.valueOf(items) : null;
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null,
                    null, null, null, orderBy, limit);

            while (cursor.moveToNext()) {

                beans.add(createBean(cursor, null,false));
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
     * Unpaged variant that loads every matching row into the list, so a broad condition reads the
     * whole table.
     */
    public static List<UpMenuSettings> get(String where, String orderBy) {
        List<UpMenuSettings> beans = new ArrayList<UpMenuSettings>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null,
                    null, null, null, orderBy, null);

            while (cursor.moveToNext()) {

                beans.add(createBean(cursor, null,false));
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
     * Reads only the id column of matching rows and wraps each id in a bean that holds nothing
     * else. The list is typed as WelroRiaInterface, so UpMenuSettings must implement it for the
     * add to compile.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int items, int page){
        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere(where);
            String limit = (items > 0 && page > -1) ? String.valueOf(page)+ "," + String.valueOf(items) : null;
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Copies one cursor row, laid out as in select, into the given bean, or into a new one when
     * bean is null; this is what lets refresh update an instance in place. NULL columns become
     * null fields. Dates are stored as epoch milliseconds and wrapped in Date, and active is true
     * for any stored integer above 0, so 1 maps to true and 0 to false.
     */
    public static UpMenuSettings createBean(Cursor cursor,UpMenuSettings bean, boolean complete) {
        if(bean == null){
            bean = new UpMenuSettings();
        }
        // The id column holds UUID text, and a value that is not a valid UUID makes
        // UUID.fromString throw. The calling read method catches and logs it, so a list read stops
        // at that row and returns only the beans mapped before it.
        bean.setId(cursor.getString(1) != null ? UUID.fromString(cursor.getString(1)) : null);
        bean.setApiKey(cursor.getString(0));
        bean.setInternalID(!cursor.isNull(2) ? cursor.getLong(2) : null);
        bean.setCreatedAt(!cursor.isNull(3) ? new Date(cursor.getLong(3)) : null);
        bean.setUpdatedAt(!cursor.isNull(4) ? new Date(cursor.getLong(4)) : null);
        bean.setLastSyncAt(!cursor.isNull(5) ? new Date(cursor.getLong(5)) : null);
        bean.setSyncOrder(!cursor.isNull(6) ? cursor.getLong(6) : null);
        bean.setActive(!cursor.isNull(7) ? cursor.getInt(7) > 0 : null);
        return bean;
    }

    /**
     * Sets the id from column 0 with the getter that matches the value's stored SQLite type, so a
     * text id is passed as a String and an integer id as an int. A NULL column matches no case,
     * and the bean is returned with no id set.
     */
    public static UpMenuSettings createEmpty(Cursor cursor){
        UpMenuSettings bean = new UpMenuSettings();
        switch(cursor.getType(0)){
            case Cursor.FIELD_TYPE_BLOB:{
                bean.setId(cursor.getBlob(0));
                break;
            }
            case Cursor.FIELD_TYPE_FLOAT:{
                bean.setId(cursor.getFloat(0));
                break;
            }
            case Cursor.FIELD_TYPE_INTEGER:{
                bean.setId(cursor.getInt(0));
                break;
            }
            case Cursor.FIELD_TYPE_STRING:{
                bean.setId(cursor.getString(0));
                break;
            }
        }
        return bean;
    }

    /**
     * Runs the paged get and returns its first element, or null when nothing matches or the query
     * failed; with items 1, only one row is read.
     */
    public static UpMenuSettings getFirst(String where,String orderBy, int items, int page){
        List<UpMenuSettings> list =get(where,orderBy,items,page);
        if(list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same as getFirst, but built on the paged getFull list read.
     */
    public static UpMenuSettings getFirstFull(String where,String orderBy, int items, int page){
        List<UpMenuSettings> list =getFull(where,orderBy,items,page);
        if(list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Without a limit, every matching row is mapped before all but the first are dropped, so a
     * tight condition keeps this cheap.
     */
    public static UpMenuSettings getFirst(String where,String orderBy){
        List<UpMenuSettings> list =get(where,orderBy);
        if(list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    public static UpMenuSettings getFirstFull(String where,String orderBy){
        List<UpMenuSettings> list =getFull(where,orderBy);
        if(list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same paging rules as getAll, with createBean called with the complete flag set.
     */
    public static List<UpMenuSettings> getFullAll(
            String orderBy, int items, int page) {
        List<UpMenuSettings> beans = new ArrayList<UpMenuSettings>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");

            String limit = (items > 0 && page > -1) ? String.valueOf(page)
                    + "," + String.valueOf(items) : null;
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null, null, null, null, orderBy, limit);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor,null,true));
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
     * Field names sent to the remote side, in the same order as the values from getPushableRow:
     * api_key, created_at, updated_at, active. The id and the sync columns are not pushed.
     */
    public static JSONArray getPushableAttributes() throws JSONException{
        JSONArray jsonArray = new JSONArray();

        jsonArray.put("api_key");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("active");

        return jsonArray;
    }

    /**
     * Values must stay aligned by position with getPushableAttributes, so every slot is appended
     * even when its field is null, because JSONArray.put appends a null entry rather than skipping
     * it. Dates go through the supplied date interface instead of being sent as milliseconds.
     */
    public static JSONArray getPushableRow(UpMenuSettings upMenuSettings, WelroRiaDateInferface welroRiaDateInferface) throws JSONException{
        JSONArray jsonArray = new JSONArray();

        jsonArray.put(upMenuSettings.getApiKey()  != null ? upMenuSettings.getApiKey() : null);

            jsonArray.put(upMenuSettings.getCreatedAt()  != null ? welroRiaDateInferface.parse(upMenuSettings.getCreatedAt()) : null);

            jsonArray.put(upMenuSettings.getUpdatedAt()  != null ? welroRiaDateInferface.parse(upMenuSettings.getUpdatedAt()) : null);

            jsonArray.put(upMenuSettings.isActive());

        return jsonArray;
    }



    /**
     * Reloads a bean's columns from the database into the same instance and returns it. It returns
     * null for a null bean, for a bean whose id is null (the exception is logged), or for an id no
     * longer in the table; in those cases the passed bean is left unchanged.
     */
    public static UpMenuSettings refresh(UpMenuSettings bean){
        Cursor cursor = null;
        try {
            if(bean != null){
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("upmenu_settings");
                queryBuilder.appendWhere("id" + " = " + '"' + bean.getId().toString()  + '"');
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                        select, null,
                        null, null, null, null);

                if (cursor.moveToFirst()) {
                    bean = createBean(cursor,bean,false);
                    return bean;
                }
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
     * Reloads like refresh, with the same null results for a null bean, a null id or a missing
     * row.
     */
    public static UpMenuSettings refreshFull(UpMenuSettings bean){
        Cursor cursor = null;
        try {
            if(bean != null){
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("upmenu_settings");
                queryBuilder.appendWhere("id" + " = " + '"' + bean.getId().toString()  + '"');
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                        select, null,
                        null, null, null, null);

                if (cursor.moveToFirst()) {
                    bean = createBean(cursor,bean,false);
                    return bean;
                }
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
     * Writes one bean with INSERT OR REPLACE, so a row that conflicts on a unique key is deleted
     * and replaced instead of raising a constraint error. A null bean is a no-op, and the elapsed
     * milliseconds are logged at info level.
     */
    public static void persist(UpMenuSettings upMenuSettings) throws SQLException{
        if(upMenuSettings != null){
            long mInitialTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Values come back from getInsertUpMenuSettings already SQL-escaped, which is why they
            // can be placed straight into the statement text.
            WelroRiaInsertBuilder builder = getInsertUpMenuSettings(upMenuSettings);

            db.execSQL("INSERT OR REPLACE INTO " + "upmenu_settings" + " " + builder.getColumns() + " VALUES "
                            + builder.getNumberOfValues(1) + ";"
                    );

            long mFinalTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (mFinalTime - mInitialTime));
        }
    }

    /**
     * Batch form of persist. The list must not be null, because isEmpty is called on it directly,
     * and an empty list writes nothing.
     */
    public static void persist(List<UpMenuSettings> upMenuSettings) throws SQLException{
        if(!upMenuSettings.isEmpty()){
            long mInitialTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder welroRiaInsertBuilder = getInsertUpMenuSettings(upMenuSettings);

            // Rows are inserted in batches of up to 20 values per statement
            ArrayList<String> list = new ArrayList<String>();
            // The loop asks the builder for another batch while isNext returns true. The do form
            // always emits at least one statement, and the isEmpty check above makes sure that
            // statement has rows to write.
            do {
                list.add("INSERT OR REPLACE INTO " + "upmenu_settings" + " " + welroRiaInsertBuilder.getColumns() + " VALUES "
                        + welroRiaInsertBuilder.getNumberOfValues(20) + ";"
                );
            }while (welroRiaInsertBuilder.isNext());


            // All statement texts are built before any is run, and each is then executed
            // separately through execSQL, in the order the batches were produced.
            for(String s : list){
                db.execSQL(s);
            }

            long mFinalTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (mFinalTime - mInitialTime));
        }
    }

    /**
     * Collects one bean's column values for an insert. Text values go through
     * DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles embedded
     * quotes, so ab'c becomes 'ab''c'. Dates are stored as getTime() milliseconds, the form
     * createBean reads back.
     */
    public static WelroRiaInsertBuilder getInsertUpMenuSettings(UpMenuSettings upMenuSettings){
        WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();

            sb.put("api_key",
                    upMenuSettings.getApiKey() != null ? DatabaseUtils.sqlEscapeString(upMenuSettings.getApiKey()) : null);

            sb.put("id",
                    upMenuSettings.getId() != null ? DatabaseUtils.sqlEscapeString(upMenuSettings.getId().toString()) : null);

            // _id and sync_order_column are put as the bean's values, unchanged, so a null value
            // is passed through as null.
            sb.put("_id",
                    upMenuSettings.getInternalID());

            sb.put("created_at",
                    upMenuSettings.getCreatedAt() != null ? upMenuSettings.getCreatedAt().getTime() : null);

            sb.put("updated_at",
                    upMenuSettings.getUpdatedAt() != null ? upMenuSettings.getUpdatedAt().getTime() : null);

            sb.put("sync_record_last_update",
                    upMenuSettings.getLastSyncAt() != null ? upMenuSettings.getLastSyncAt().getTime() : null);

            sb.put("sync_order_column",
                    upMenuSettings.getSyncOrder());

            sb.put("active",
                    upMenuSettings.isActive());

        // endBean closes the set of values for this bean; the list overload calls it once per
        // bean, so each bean's values stay together.
        sb.endBean();

        return sb;
    }

    /**
     * Builds one insert builder that holds every bean in the list, in list order, for the batched
     * persist.
     */
    public static WelroRiaInsertBuilder getInsertUpMenuSettings(List<UpMenuSettings> upMenuSettings){
        WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();
        for (UpMenuSettings bean: upMenuSettings) {
            sb.put("api_key",
                    bean.getApiKey() != null ? DatabaseUtils.sqlEscapeString(bean.getApiKey()) : null);

            sb.put("id",
                    bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

            sb.put("_id",
                    bean.getInternalID());

            sb.put("created_at",
                    bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);

            sb.put("updated_at",
                    bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);

            sb.put("sync_record_last_update",
                    bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);

            sb.put("sync_order_column",
                    bean.getSyncOrder());

            sb.put("active",
                    bean.isActive());

            sb.endBean();
        }
        return sb;
    }

    /**
     * Applies the builder's SET clause to the row whose id equals the bean's id as text, and does
     * nothing for a null bean. The id is compared as a single-quoted string, matching the UUID
     * text written by getInsertUpMenuSettings.
     */
    public static void update(WelroRiaUpdateBuilder builder, UpMenuSettings bean) throws SQLException{
        if(bean != null){
            long mInitialTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "upmenu_settings" + " SET "
                            + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";"
            );
            long mFinalTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (mFinalTime - mInitialTime));
        }
    }

        /**
         * Applies the builder's SET clause to every row matching the raw where text. A null where
         * skips the update entirely, so this overload cannot run an UPDATE without a WHERE clause.
         */
        public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException{
        if(where != null){
            long mInitialTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "upmenu_settings" + " SET "
                            + builder.build() + " WHERE " + where + ";"
            );
            long mFinalTime = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (mFinalTime - mInitialTime));
        }
    }

    /**
     * Paged read like get, with true passed as the complete flag to createBean.
     */
    public static List<UpMenuSettings> getFull(String where,
                                   String orderBy, int items, int page) {
        List<UpMenuSettings> beans = new ArrayList<UpMenuSettings>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere(where);
            String limit = (items > 0 && page > -1) ? String.valueOf(page)
                    + "," + String.valueOf(items) : null;
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null,
                    null, null, null, orderBy, limit);

            while (cursor.moveToNext()) {

                beans.add(createBean(cursor,null,true));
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
     * Unpaged counterpart of the paged getFull; it loads every matching row.
     */
    public static List<UpMenuSettings> getFull(String where, String orderBy) {
        List<UpMenuSettings> beans = new ArrayList<UpMenuSettings>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_settings");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
                    select, null,
                    null, null, null, orderBy, null);

            while (cursor.moveToNext()) {

                beans.add(createBean(cursor,null,true));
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
     * Builds a keyed JSON object of the pushed fields. JSONObject.put with a null value removes
     * the key, so a null api key or date leaves that key out instead of writing a JSON null.
     */
    public static JSONObject getJSONObject(UpMenuSettings upMenuSettings, WelroRiaDateInferface welroRiaDateInferface) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("api_key", upMenuSettings.getApiKey() != null ? upMenuSettings.getApiKey() : null);
        jsonObject.put("created_at", upMenuSettings.getCreatedAt() != null ? welroRiaDateInferface.parse(upMenuSettings.getCreatedAt()) : null);
        jsonObject.put("updated_at", upMenuSettings.getUpdatedAt() != null ? welroRiaDateInferface.parse(upMenuSettings.getUpdatedAt()) : null);
        jsonObject.put("active", upMenuSettings.isActive());

        return jsonObject;
    }

    /**
     * Builds a new bean from a remote JSON object, parsing dates with the given DateFormat. _id is
     * not read, so the bean has no internal ID set, and absent or null keys give null fields,
     * except active.
     */
    public static UpMenuSettings parseBean(JSONObject jsonObject, DateFormat df) throws Exception{
        UpMenuSettings upMenuSettings = new UpMenuSettings();

        upMenuSettings.setApiKey(!jsonObject.isNull("api_key") ? jsonObject.getString("api_key") : null);
        // A malformed id makes UUID.fromString throw IllegalArgumentException, and an unparseable
        // date makes the DateFormat throw ParseException; both propagate to the caller.
        upMenuSettings.setId(!jsonObject.isNull("id") ? UUID.fromString(jsonObject.getString("id")) : null);
        upMenuSettings.setCreatedAt(!jsonObject.isNull("created_at") ? df.parse(jsonObject.getString("created_at")) : null);
        upMenuSettings.setUpdatedAt(!jsonObject.isNull("updated_at") ? df.parse(jsonObject.getString("updated_at")) : null);
        upMenuSettings.setLastSyncAt(!jsonObject.isNull("sync_record_last_update") ? df.parse(jsonObject.getString("sync_record_last_update")) : null);
        upMenuSettings.setSyncOrder(!jsonObject.isNull("sync_order_column") ? jsonObject.getLong("sync_order_column") : null);
        // Unlike the other fields, active is read without a null check. getBoolean throws
        // JSONException when the key is missing, null or not convertible to a boolean, so every
        // incoming object must carry it.
        upMenuSettings.setActive(jsonObject.getBoolean("active"));

        return upMenuSettings;
    }
}

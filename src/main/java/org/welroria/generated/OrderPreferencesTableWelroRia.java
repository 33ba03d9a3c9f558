/*
 * Maps rows of the order_preferences table to OrderPreferences beans and back, and converts beans
 * to and from JSON for syncing. Read methods build an SQLiteQueryBuilder on the shared database
 * from WelroRiaDatabaseHelper, select the columns in select, and pass each cursor row to
 * createBean. createBean either resolves references through the other table classes or leaves them
 * as id-only stubs. Writes go the other way: getInsertOrderPreferences fills a
 * WelroRiaInsertBuilder, persist turns it into INSERT OR REPLACE statements, and update runs a SET
 * clause the caller built. Read failures are logged and swallowed, while write failures reach the
 * caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPreferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;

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
 * Row mapper for the order_preferences table. Every read builds beans from the column order in
 * select, and every write escapes text values with DatabaseUtils.sqlEscapeString before handing
 * them to WelroRiaInsertBuilder.
 */
public class OrderPreferencesTableWelroRia {
    
    /**
     * Column order is a contract: createBean reads these by position, from 0 for order_id up to 19
     * for source. A column added, removed or moved here must be matched there and in both insert
     * builders.
     */
    public static String[] select = {"order_id", 
        "order_item_id", 
        "progress_status", 
        "target", 
        "table_no", 
        "table_id", 
        "table_name", 
        "room_id", 
        "room_code", 
        "room_name", 
        "id", 
        "_id", 
        "created_at", 
        "updated_at", 
        "sync_record_last_update", 
        "sync_order_column", 
        "active", 
        "is_synced", 
        "is_read_only", 
        "source"};
    
    /**
     * Projection for getEmpty, which only needs each row's id in column 0.
     */
    public static String[] selectID = {"id"};
    
    /**
     * Returns id-only beans for rows matching where, paged like the other list queries. Any
     * exception is logged and whatever was collected before it is returned, so an error yields a
     * short or empty list rather than a throw.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset){
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere(where);
            // The limit argument uses SQLite's "offset,count" form: limit 10 with offset 20 gives
            // "20,10", which skips 20 rows and returns the next 10. A limit of 0 or less, or an
            // offset below 0, passes null and returns every match.
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.selectID, null, null, null, null, order, 
                    (limit > 0 && offset > -1 ? (String.valueOf(offset)+ "," + String.valueOf(limit)) : null));
            while(cursor.moveToNext()){
                beans.add(createEmpty(cursor));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            // The cursor is closed in finally on success and failure alike; the null check covers
            // a failure before query returned.
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Reads every row with no filter and full=true, so each bean with a non-null reference
     * triggers further lookups in the order, order item, table and room tables.
     */
    public static List<OrderPreferences> getFullAll(String order, int limit, int offset){
        List<OrderPreferences> beans = new ArrayList<OrderPreferences>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, order, 
                    (limit > 0 && offset > -1 ? (String.valueOf(offset)+ "," + String.valueOf(limit)) : null));
            while(cursor.moveToNext()){
                beans.add(createBean(cursor,null,true));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Same as getFullAll but with full=false: references come back as stubs holding only their id,
     * with no extra queries.
     */
    public static List<OrderPreferences> getAll(String order, int limit, int offset){
        List<OrderPreferences> beans = new ArrayList<OrderPreferences>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, order, 
                    (limit > 0 && offset > -1 ? (String.valueOf(offset)+ "," + String.valueOf(limit)) : null));
            while(cursor.moveToNext()){
                beans.add(createBean(cursor,null,false));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Loads one row by id with references resolved. Returns null when no row matches or when any
     * step throws, including a null id, since id.toString() runs inside the try.
     */
    public static OrderPreferences getFull(UUID id){
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            // The id is matched as its UUID text, the same form getInsertOrderPreferences stores
            // in the id column.
            builder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, null);
            // The loop body returns on its first pass, so this acts as a single check: the first
            // matching row becomes the bean, and an empty cursor falls through to return null.
            while(cursor.moveToFirst()){
                return createBean(cursor,null,true);
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }
    
    /**
     * Stub-reference counterpart of getFull(UUID): same lookup and null cases, but createBean is
     * called with full=false.
     */
    public static OrderPreferences getOrderPreferences(UUID id){
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, null);
            while(cursor.moveToFirst()){
                return createBean(cursor,null,false);
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }
    
    /**
     * Filtered, paged read with references resolved. where is appended verbatim to the WHERE
     * clause and order goes to ORDER BY, so both must be valid SQLite fragments written against
     * this table's column names.
     */
    public static List<OrderPreferences> getFull(String where, String order, int limit, int offset){
        List<OrderPreferences> beans = new ArrayList<OrderPreferences>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere(where);
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, order, 
                    (limit > 0 && offset > -1 ? (String.valueOf(offset)+ "," + String.valueOf(limit)) : null));
            while(cursor.moveToNext()){
                beans.add(createBean(cursor,null,true));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Filtered, paged read returning stub references; otherwise identical to the paged getFull.
     */
    public static List<OrderPreferences> get(String where, String order, int limit, int offset){
        List<OrderPreferences> beans = new ArrayList<OrderPreferences>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere(where);
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, order, 
                    (limit > 0 && offset > -1 ? (String.valueOf(offset)+ "," + String.valueOf(limit)) : null));
            while(cursor.moveToNext()){
                beans.add(createBean(cursor,null,false));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Unpaged form: the query passes no limit, so every matching row is loaded and resolved.
     */
    public static List<OrderPreferences> getFull(String where, String order){
        List<OrderPreferences> beans = new ArrayList<OrderPreferences>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere(where);
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, order, null);
            while(cursor.moveToNext()){
                beans.add(createBean(cursor,null,true));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Unpaged form with stub references.
     */
    public static List<OrderPreferences> get(String where, String order){
        List<OrderPreferences> beans = new ArrayList<OrderPreferences>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere(where);
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, order, null);
            while(cursor.moveToNext()){
                beans.add(createBean(cursor,null,false));
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return beans;
    }
    
    /**
     * Fetches the whole requested page through getFull and keeps only the first element. The later
     * beans are still built, and their references resolved, before being discarded; null when the
     * page is empty.
     */
    public static OrderPreferences getFirstFull(String where, String order, int limit, int offset){
        List<OrderPreferences> beans = getFull(where, order, limit, offset);
        if(beans.size()>0)
            return beans.get(0);
        return null;
    }
    
    /**
     * Same as the paged getFirstFull but with stub references.
     */
    public static OrderPreferences getFirst(String where, String order, int limit, int offset){
        List<OrderPreferences> beans = get(where, order, limit, offset);
        if(beans.size()>0)
            return beans.get(0);
        return null;
    }
    
    /**
     * Loads every match with references resolved, then keeps only the first; null when nothing
     * matches.
     */
    public static OrderPreferences getFirstFull(String where, String order){
        List<OrderPreferences> beans = getFull(where, order);
        if(beans.size()>0)
            return beans.get(0);
        return null;
    }
    
    public static OrderPreferences getFirst(String where, String order){
        List<OrderPreferences> beans = get(where, order);
        if(beans.size()>0)
            return beans.get(0);
        return null;
    }
    
    /**
     * Re-reads the row whose id matches bean and writes the stored values into that same instance,
     * which is also returned. When bean is null or no row has that id, nothing changes and null is
     * returned. If the read throws partway, null is returned and fields set before the failure
     * keep their new values.
     */
    public static OrderPreferences refresh(OrderPreferences bean){
        Cursor cursor = null;
        try{
            if(bean != null){
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("order_preferences");
                builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, null);
                // Passing bean instead of null makes createBean overwrite all 20 fields of the
                // caller's object, setting a field to null wherever its column is NULL.
                while(cursor.moveToFirst()){
                    return createBean(cursor,bean,false);
                }
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }
    
    /**
     * Like refresh, but passes full=true, so references are resolved into loaded beans.
     */
    public static OrderPreferences refreshFull(OrderPreferences bean){
        Cursor cursor = null;
        try{
            if(bean != null){
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("order_preferences");
                builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = builder.query(WelroRiaDatabaseHelper.getDB(), OrderPreferencesTableWelroRia.select, null, null, null, null, null);
                while(cursor.moveToFirst()){
                    return createBean(cursor,bean,true);
                }
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }
    
    /**
     * Counts rows matching where. count(id) skips rows whose id column is NULL, so it can be lower
     * than the row count; 0 is returned on no match and also on any error.
     */
    public static long countOf(String where){
        Cursor cursor = null;
        long count = 0;
        try{
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("order_preferences");
            builder.appendWhere(where);
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[] {"count(id) "}, null, null, null, null, null, null);
            // A count query yields one row, so the loop body runs once.
            while(cursor.moveToNext()){
                count = cursor.getLong(0);
            }
        } catch(Exception e){
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return count;
    }
    
    /**
     * Runs an UPDATE limited to the row whose id equals args.getId(), with the SET clause coming
     * entirely from the builder. Nothing runs when args is null, and execSQL sits outside any try,
     * so its exceptions reach the caller.
     */
    public static void update(WelroRiaUpdateBuilder bean, OrderPreferences args) throws SQLException{
        if(args != null){
            long datetime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Produces a statement of the form UPDATE order_preferences SET <builder output> WHERE
            // id='<id text>'; with the id single-quoted as a string.
            db.execSQL("UPDATE " + "order_preferences" + " SET " + bean.build() + " WHERE " + "id" + "='" + args.getId() + "'" + ";");
            // Logs the elapsed milliseconds of the statement at info level.
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-datetime));
        }
    }
    
    /**
     * Like the single-row update, but the WHERE text is supplied raw by the caller. A null where
     * skips the update entirely rather than updating every row.
     */
    public static void update(WelroRiaUpdateBuilder bean, String where) throws SQLException{
        if(where != null){
            long datetime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "order_preferences" + " SET " + bean.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-datetime));
        }
    }
    
    /**
     * Writes one bean with INSERT OR REPLACE, so a row that conflicts with it on a unique or
     * primary key is removed and replaced instead of failing the insert. A null bean is ignored,
     * and execSQL errors propagate.
     */
    public static void persist(OrderPreferences bean) throws SQLException{
        if(bean != null){
            long datetime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertOrderPreferences(bean);
            // The builder renders both the column list and the VALUES part from the puts made in
            // getInsertOrderPreferences.
            db.execSQL("INSERT OR REPLACE INTO " + "order_preferences" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-datetime));
        }
    }
    
    /**
     * Writes many beans with INSERT OR REPLACE in one or more statements. An empty list does
     * nothing, and a null list throws from isEmpty. Statements run one by one with no transaction
     * opened here, so when one fails, those before it are already applied unless the caller wraps
     * the call in a transaction.
     */
    public static void persist(List<OrderPreferences> beans) throws SQLException{
        if(!beans.isEmpty()){
            long datetime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertOrderPreferences(beans);
            ArrayList<String> statments = new ArrayList<String>();
            // The do-while emits at least one statement for the non-empty list. It keeps emitting
            // while builder.isNext() reports that values remain, calling getNumberOfValues(20)
            // each time.
            do{
                statments.add("INSERT OR REPLACE INTO " + "order_preferences" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
            } while(builder.isNext());
            // All statements are built before any runs, so a failure while rendering them leaves
            // the table untouched.
            for(String statment : statments){
                db.execSQL(statment);
            }
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-datetime));
        }
    }
    
    /**
     * Converts one bean into a single insert row. Text values, UUIDs and enum names are wrapped by
     * sqlEscapeString, which quotes them and doubles embedded single quotes, so it's becomes
     * 'it''s'. Numbers and booleans go in unquoted, and absent values are passed as null. These
     * puts must stay in step with the list overload below.
     */
    public static WelroRiaInsertBuilder getInsertOrderPreferences(OrderPreferences order){
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        // Referenced order, order item, table and room are stored only by their id. A referenced
        // bean whose getId() returns null throws NullPointerException here.
        builder.put("order_id", (order.getOrder()!=null?DatabaseUtils.sqlEscapeString(order.getOrder().getId().toString()):null));
        builder.put("order_item_id", (order.getOrderItem()!=null?DatabaseUtils.sqlEscapeString(order.getOrderItem().getId().toString()):null));
        builder.put("progress_status", (order.getProgressStatus()!=null?DatabaseUtils.sqlEscapeString(order.getProgressStatus().toString()):null));
        builder.put("target", (order.getTarget()!=null?DatabaseUtils.sqlEscapeString(order.getTarget().toString()):null));
        builder.put("table_no", order.getTableNo());
        builder.put("table_id", (order.getTable()!=null?DatabaseUtils.sqlEscapeString(order.getTable().getId().toString()):null));
        builder.put("table_name", (order.getTableName()!=null?DatabaseUtils.sqlEscapeString(order.getTableName()):null));
        builder.put("room_id", (order.getRoom()!=null?DatabaseUtils.sqlEscapeString(order.getRoom().getId().toString()):null));
        builder.put("room_code", (order.getRoomCode()!=null?DatabaseUtils.sqlEscapeString(order.getRoomCode()):null));
        builder.put("room_name", (order.getRoomName()!=null?DatabaseUtils.sqlEscapeString(order.getRoomName()):null));
        builder.put("id", (order.getId()!=null?DatabaseUtils.sqlEscapeString(order.getId().toString()):null));
        // _id is written unescaped from getInternalID; createBean reads it back as a Long from
        // column 11.
        builder.put("_id", order.getInternalID());
        // Dates are stored as epoch milliseconds, the form createBean turns back into Date with
        // new Date(long).
        builder.put("created_at", (order.getCreatedAt()!=null?order.getCreatedAt().getTime():null));
        builder.put("updated_at", (order.getUpdatedAt()!=null?order.getUpdatedAt().getTime():null));
        builder.put("sync_record_last_update", (order.getLastSyncAt()!=null?order.getLastSyncAt().getTime():null));
        builder.put("sync_order_column", order.getSyncOrder());
        // Booleans are handed to the builder as they are; createBean later reads any integer above
        // 0 as true.
        builder.put("active", order.isActive());
        builder.put("is_synced", order.isSynced());
        builder.put("is_read_only", order.isReadOnly());
        builder.put("source", (order.getSource()!=null?DatabaseUtils.sqlEscapeString(order.getSource().toString()):null));
        // endBean closes the current row, so the next puts start a new one.
        builder.endBean();
        return builder;
    }
    
    /**
     * Batch form of the method above: the same 20 puts per bean, each bean closed by endBean. An
     * empty list leaves the builder with no rows.
     */
    public static WelroRiaInsertBuilder getInsertOrderPreferences(List<OrderPreferences> orders){
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for(OrderPreferences order : orders){
            builder.put("order_id", (order.getOrder()!=null?DatabaseUtils.sqlEscapeString(order.getOrder().getId().toString()):null));
            builder.put("order_item_id", (order.getOrderItem()!=null?DatabaseUtils.sqlEscapeString(order.getOrderItem().getId().toString()):null));
            builder.put("progress_status", (order.getProgressStatus()!=null?DatabaseUtils.sqlEscapeString(order.getProgressStatus().toString()):null));
            builder.put("target", (order.getTarget()!=null?DatabaseUtils.sqlEscapeString(order.getTarget().toString()):null));
            builder.put("table_no", order.getTableNo());
            builder.put("table_id", (order.getTable()!=null?DatabaseUtils.sqlEscapeString(order.getTable().getId().toString()):null));
            builder.put("table_name", (order.getTableName()!=null?DatabaseUtils.sqlEscapeString(order.getTableName()):null));
            builder.put("room_id", (order.getRoom()!=null?DatabaseUtils.sqlEscapeString(order.getRoom().getId().toString()):null));
            builder.put("room_code", (order.getRoomCode()!=null?DatabaseUtils.sqlEscapeString(order.getRoomCode()):null));
            builder.put("room_name", (order.getRoomName()!=null?DatabaseUtils.sqlEscapeString(order.getRoomName()):null));
            builder.put("id", (order.getId()!=null?DatabaseUtils.sqlEscapeString(order.getId().toString()):null));
            builder.put("_id", order.getInternalID());
            builder.put("created_at", (order.getCreatedAt()!=null?order.getCreatedAt().getTime():null));
            builder.put("updated_at", (order.getUpdatedAt()!=null?order.getUpdatedAt().getTime():null));
            builder.put("sync_record_last_update", (order.getLastSyncAt()!=null?order.getLastSyncAt().getTime():null));
            builder.put("sync_order_column", order.getSyncOrder());
            builder.put("active", order.isActive());
            builder.put("is_synced", order.isSynced());
            builder.put("is_read_only", order.isReadOnly());
            builder.put("source", (order.getSource()!=null?DatabaseUtils.sqlEscapeString(order.getSource().toString()):null));
            builder.endBean();
        }
        return builder;
    }
    
    /**
     * Lists 17 column names, the same keys parseBean reads. Compared with select, it omits _id,
     * is_synced and is_read_only.
     */
    public static JSONArray getPullableAttributes() throws JSONException{
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("order_id");
        jsonArray.put("order_item_id");
        jsonArray.put("progress_status");
        jsonArray.put("target");
        jsonArray.put("table_no");
        jsonArray.put("table_id");
        jsonArray.put("table_name");
        jsonArray.put("room_id");
        jsonArray.put("room_code");
        jsonArray.put("room_name");
        jsonArray.put("id");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("sync_record_last_update");
        jsonArray.put("sync_order_column");
        jsonArray.put("active");
        jsonArray.put("source");
        return jsonArray;
    }
    
    /**
     * Lists the 12 column names for pushing, in the exact positions getPushableRow fills. The
     * row's own id, order_id, order_item_id and the sync bookkeeping columns are not included.
     */
    public static JSONArray getPushableAttributes() throws JSONException{
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("progress_status");
        jsonArray.put("target");
        jsonArray.put("table_no");
        jsonArray.put("table_id");
        jsonArray.put("table_name");
        jsonArray.put("room_id");
        jsonArray.put("room_code");
        jsonArray.put("room_name");
        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("active");
        jsonArray.put("source");
        return jsonArray;
    }
    
    /**
     * Builds one pushed row as a positional array, where index i holds the value for
     * getPushableAttributes() at index i. For example, index 0 is progress_status and index 11 is
     * source, so a new pushable column must go in at the same index in both. References become
     * their id text, and dates go through dateInterface.parse.
     */
    public static JSONArray getPushableRow(OrderPreferences order, WelroRiaDateInferface dateInterface) throws JSONException{
        JSONArray jsonArray = new JSONArray();
        jsonArray.put((order.getProgressStatus()!=null?order.getProgressStatus().toString():null));
        jsonArray.put((order.getTarget()!=null?order.getTarget().toString():null));
        jsonArray.put(order.getTableNo());
        jsonArray.put((order.getTable()!=null?order.getTable().getId().toString():null));
        jsonArray.put((order.getTableName()!=null?order.getTableName():null));
        jsonArray.put((order.getRoom()!=null?order.getRoom().getId().toString():null));
        jsonArray.put((order.getRoomCode()!=null?order.getRoomCode():null));
        jsonArray.put((order.getRoomName()!=null?order.getRoomName():null));
        jsonArray.put((order.getCreatedAt()!=null?dateInterface.parse(order.getCreatedAt()):null));
        jsonArray.put((order.getUpdatedAt()!=null?dateInterface.parse(order.getUpdatedAt()):null));
        jsonArray.put(order.isActive());
        jsonArray.put((order.getSource()!=null?order.getSource().toString():null));
        return jsonArray;
    }
    
    /**
     * Keyed form of getPushableRow with the same 12 fields. Android's JSONObject.put removes the
     * key when the value is null, so absent fields are missing from the object rather than present
     * as null.
     */
    public static JSONObject getJSONObject(OrderPreferences order, WelroRiaDateInferface dateInterface) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("progress_status",(order.getProgressStatus()!=null?order.getProgressStatus().toString():null));
        obj.put("target",(order.getTarget()!=null?order.getTarget().toString():null));
        obj.put("table_no",order.getTableNo());
        obj.put("table_id",(order.getTable()!=null?order.getTable().getId().toString():null));
        obj.put("table_name",(order.getTableName()!=null?order.getTableName():null));
        obj.put("room_id",(order.getRoom()!=null?order.getRoom().getId().toString():null));
        obj.put("room_code",(order.getRoomCode()!=null?order.getRoomCode():null));
        obj.put("room_name",(order.getRoomName()!=null?order.getRoomName():null));
        obj.put("created_at",(order.getCreatedAt()!=null?dateInterface.parse(order.getCreatedAt()):null));
        obj.put("updated_at",(order.getUpdatedAt()!=null?dateInterface.parse(order.getUpdatedAt()):null));
        obj.put("active",order.isActive());
        obj.put("source",(order.getSource()!=null?order.getSource().toString():null));
        return obj;
    }
    
    /**
     * Builds a bean from a JSON object carrying the 17 pullable keys. References become id-only
     * stubs, never loaded beans, and dates are parsed as strings with format rather than as the
     * milliseconds stored locally. Malformed UUIDs, unknown enum names and unparseable dates throw
     * to the caller, and _id, synced and read-only are never set.
     */
    public static OrderPreferences parseBean(JSONObject json, DateFormat format) throws Exception{
        OrderPreferences bean = new OrderPreferences();
        bean.setOrder((!json.isNull("order_id") ? new Order(UUID.fromString(json.getString("order_id"))) : null));
        bean.setOrderItem((!json.isNull("order_item_id") ? new OrderItem(UUID.fromString(json.getString("order_item_id"))) : null));
        bean.setProgressStatus((!json.isNull("progress_status") ? ProgressStatus.valueOf(json.getString("progress_status")) : null));
        bean.setTarget((!json.isNull("target") ? Target.valueOf(json.getString("target")) : null));
        // isNull is true for both a missing key and an explicit JSON null, so either case leaves
        // the field null.
        bean.setTableNo((!json.isNull("table_no") ? json.getInt("table_no") : null));
        bean.setTable((!json.isNull("table_id") ? new Table(UUID.fromString(json.getString("table_id"))) : null));
        bean.setTableName((!json.isNull("table_name") ? json.getString("table_name") : null));
        bean.setRoom((!json.isNull("room_id") ? new Room(UUID.fromString(json.getString("room_id"))) : null));
        bean.setRoomCode((!json.isNull("room_code") ? json.getString("room_code") : null));
        bean.setRoomName((!json.isNull("room_name") ? json.getString("room_name") : null));
        bean.setId((!json.isNull("id") ? UUID.fromString(json.getString("id")) : null));
        bean.setCreatedAt((!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null));
        bean.setUpdatedAt((!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null));
        bean.setLastSyncAt((!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null));
        bean.setSyncOrder((!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null));
        // active is read without an isNull check, so getBoolean throws JSONException when the key
        // is missing or null.
        bean.setActive(json.getBoolean("active"));
        bean.setSource((!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null));
        return bean;
    }
    
    /**
     * Builds a bean carrying only an id from column 0, calling the setId overload that matches the
     * column's storage type; for example, an INTEGER column goes through getInt. A NULL in column
     * 0 matches no case, so the bean's id stays unset.
     */
    public static OrderPreferences createEmpty(Cursor c){
        OrderPreferences bean = new OrderPreferences();
        switch (c.getType(0)) {
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(c.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(c.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(c.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(c.getBlob(0));
                break;
        }
        return bean;
    }

    /**
     * Fills bean from a cursor row whose columns follow select, creating a new bean when bean is
     * null. With full=true, each non-null order, order item, table and room id is looked up
     * through that table's class, one query each. With full=false, a stub holding just the UUID is
     * built instead. Unknown enum names or malformed UUIDs throw, and the calling query methods
     * catch and log this.
     */
    public static OrderPreferences createBean(Cursor c, OrderPreferences bean, boolean full){
        if(bean == null)
            bean = new OrderPreferences();
        // A null string in column 0 means no order; otherwise the text must parse as a UUID.
        bean.setOrder((c.getString(0)!=null?(full?OrderTableWelroRia.getOrder(UUID.fromString(c.getString(0))):new Order(UUID.fromString(c.getString(0)))):null));
        bean.setOrderItem((c.getString(1)!=null?(full?OrderItemTableWelroRia.getOrderItem(UUID.fromString(c.getString(1))):new OrderItem(UUID.fromString(c.getString(1)))):null));
        bean.setProgressStatus((c.getString(2)!=null?ProgressStatus.valueOf(c.getString(2)):null));
        bean.setTarget((c.getString(3)!=null?Target.valueOf(c.getString(3)):null));
        // isNull is checked first, so a NULL column becomes a null field rather than whatever
        // getInt would return for it.
        bean.setTableNo((!c.isNull(4)?c.getInt(4):null));
        bean.setTable((c.getString(5)!=null?(full?TableTableWelroRia.getTable(UUID.fromString(c.getString(5))):new Table(UUID.fromString(c.getString(5)))):null));
        bean.setTableName(c.getString(6));
        bean.setRoom((c.getString(7)!=null?(full?RoomTableWelroRia.getRoom(UUID.fromString(c.getString(7))):new Room(UUID.fromString(c.getString(7)))):null));
        bean.setRoomCode(c.getString(8));
        bean.setRoomName(c.getString(9));
        bean.setId((c.getString(10)!=null?UUID.fromString(c.getString(10)):null));
        bean.setInternalID((!c.isNull(11)?c.getLong(11):null));
        // Columns 12 to 14 hold epoch milliseconds; for example, 86400000 becomes a Date one day
        // after 1970-01-01 UTC.
        bean.setCreatedAt((!c.isNull(12)?new Date(c.getLong(12)):null));
        bean.setUpdatedAt((!c.isNull(13)?new Date(c.getLong(13)):null));
        bean.setLastSyncAt((!c.isNull(14)?new Date(c.getLong(14)):null));
        bean.setSyncOrder((!c.isNull(15)?c.getLong(15):null));
        // Any integer above 0 is true, and 0 or a negative value is false, so a stored 1 gives
        // true; NULL stays null. The same rule applies to is_synced and is_read_only.
        bean.setActive((!c.isNull(16)?(c.getInt(16)>0?true:false):null));
        bean.setSynced((!c.isNull(17)?(c.getInt(17)>0?true:false):null));
        bean.setReadOnly((!c.isNull(18)?(c.getInt(18)>0?true:false):null));
        // source must hold the exact name of a PushableAbstractBean.Source constant, or valueOf
        // throws.
        bean.setSource((c.getString(19)!=null ? PushableAbstractBean.Source.valueOf(c.getString(19)) : null));
        return bean;
    }
}

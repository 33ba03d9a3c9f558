/*
 * Maps StavaOrder beans to rows of the SQLite table stava_orders, and to JSON for syncing. Read
 * methods build a SQLiteQueryBuilder over the table, run it on the database from
 * WelroRiaDatabaseHelper, and turn each cursor row into a bean through createBean (or createEmpty
 * for id-only reads), closing the cursor in a finally block. Writes go the other way:
 * getInsertStavaOrder fills a WelroRiaInsertBuilder that persist turns into INSERT OR REPLACE
 * statements, while update applies a caller-built WelroRiaUpdateBuilder. The JSON methods pair
 * name lists with value arrays or objects for push, and parseBean reads pulled objects back into
 * beans. The column order in select is shared by the queries, createBean's index reads and the
 * insert builders.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.StavaOrder;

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
 * Has only static members and no instance state; each database method opens its own query or
 * statement on WelroRiaDatabaseHelper.getDB(), so callers need no setup beyond that helper.
 */
public class StavaOrderTableWelroRia {

    /**
     * Projection for createEmpty: only the id column, which createEmpty reads at index 0.
     */
    public static String selectID[] = new String[] {
        "id"
    };
    
    /**
     * Projection for full reads. createBean reads these by position, index 0 through 14, so
     * adding, removing or reordering a name here must be matched there and in the insert builders,
     * or values land in the wrong setters.
     */
    public static String select[] = new String[] {
      "external_stava_order_id", 
	  "order_id", 
	  "venue_uuid", 
	  "predicted_delivery_finish", 
	  "predicted_at_pickup", 
	  "canceled", 
	  "finish_comment", 
	  "status", 
	  "id", 
	  "_id", 
	  "created_at", 
	  "updated_at", 
	  "sync_record_last_update", 
	  "sync_order_column", 
	  "active"
	};
    
	/**
	 * Returns beans that carry only their id, for listing which rows match queryWhere without
	 * loading every column. queryWhere is appended to the WHERE clause as raw SQL text. Any
	 * exception is logged and the rows read so far are returned, so an empty list can mean either
	 * no matches or a failed query.
	 */
	public static List<WelroRiaInterface> getEmpty(String queryWhere, String orderBy, int limit, int offset) {
        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere(queryWhere);
            String withLimit=null;
            // SQLite's LIMIT accepts "offset,count": limit 20 with offset 40 gives "40,20", which
            // returns rows 41 to 60. With limit 0 or less, or a negative offset, withLimit stays
            // null and every matching row is returned.
            if(limit>0 && offset>-1) withLimit=String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, withLimit);
            // moveToNext starts before the first row, so the loop visits every row, and none when
            // the cursor is empty.
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createEmpty(c));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            // Closing in finally releases the cursor whether the loop finished or threw; c stays
            // null if the query itself failed.
            if(c != null) {
                c.close();
            }
        }
        return list;
    }
    

    /**
     * Reads full beans through createBean with doFetch false; the WHERE, paging and error handling
     * follow getEmpty.
     */
    public static List<StavaOrder> get(String queryWhere, String orderBy, int limit, int offset) {
        List<StavaOrder> list = new ArrayList<StavaOrder>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere(queryWhere);
            String withLimit=null;
            if(limit>0 && offset>-1) withLimit=String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, withLimit);
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createBean(c,null,false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Same as the paged get but with no LIMIT, so every matching row is loaded into memory at
     * once.
     */
    public static List<StavaOrder> get(String queryWhere, String orderBy) {
        List<StavaOrder> list = new ArrayList<StavaOrder>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere(queryWhere);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createBean(c,null,false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Like the paged get, but passes doFetch true to createBean for each row.
     */
    public static List<StavaOrder> getFull(String queryWhere, String orderBy, int limit, int offset) {
        List<StavaOrder> list = new ArrayList<StavaOrder>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere(queryWhere);
            String withLimit=null;
            if(limit>0 && offset>-1) withLimit=String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, withLimit);
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createBean(c,null,true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Unpaged form of getFull; all matching rows are read, each with doFetch true.
     */
    public static List<StavaOrder> getFull(String queryWhere, String orderBy) {
        List<StavaOrder> list = new ArrayList<StavaOrder>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere(queryWhere);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createBean(c,null,true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return list;
    }
    
    
    /**
     * Reads the whole table with no WHERE clause, honoring orderBy and the same limit and offset
     * rule as get.
     */
    public static List<StavaOrder> getAll(String orderBy, int limit, int offset) {
        List<StavaOrder> list = new ArrayList<StavaOrder>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            String withLimit=null;
            if(limit>0 && offset>-1) withLimit=String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, withLimit);
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createBean(c,null,false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return list;
    }
    
    /**
     * Unfiltered counterpart of getFull, with doFetch true and the same paging rule.
     */
    public static List<StavaOrder> getFullAll(String orderBy, int limit, int offset) {
    	List<StavaOrder> list = new ArrayList<StavaOrder>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            String withLimit=null;
            if(limit>0 && offset>-1) withLimit=String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, withLimit);
            while(c.moveToNext()) {
                list.add(StavaOrderTableWelroRia.createBean(c,null,true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return list;
    }
    
    /**
     * Counts matching rows with count(id), which skips rows whose id is NULL. The aggregate yields
     * a single row, so the loop reads one value; with no matching rows that value is 0, and an
     * exception is logged and also leaves 0.
     */
    public static long countOf(String queryWhere) {
    	String countAttribute = "count(id) ";
    	long count = 0;
        String selectCount[] = new String[] {countAttribute};
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere(queryWhere);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
            while(c.moveToNext()) {
                count = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return count;
    }


    /**
     * Loads every match with no LIMIT and keeps the first, so orderBy decides which row is
     * returned; null when nothing matches or the query failed.
     */
    public static StavaOrder getFirst(String queryWhere, String orderBy) {
        List<StavaOrder> list = StavaOrderTableWelroRia.get(queryWhere,orderBy);
        if(list.size()>0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Passes limit and offset through, so limit 1 loads only the returned row; offset 5 with limit
     * 1 returns the sixth match.
     */
    public static StavaOrder getFirst(String queryWhere, String orderBy, int limit, int offset) {
        List<StavaOrder> list = StavaOrderTableWelroRia.get(queryWhere,orderBy,limit,offset);
        if(list.size()>0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Full-read variant of getFirst, built on the unpaged getFull.
     */
    public static StavaOrder getFirstFull(String queryWhere, String orderBy) {
        List<StavaOrder> list = StavaOrderTableWelroRia.getFull(queryWhere,orderBy);
        if(list.size()>0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Paged full-read variant; limit and offset pick the window before the first bean is taken.
     */
    public static StavaOrder getFirstFull(String queryWhere, String orderBy, int limit, int offset) {
        List<StavaOrder> list = StavaOrderTableWelroRia.getFull(queryWhere,orderBy,limit,offset);
        if(list.size()>0) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Fills only the id from column 0, picking the getter by the column's stored SQLite type:
     * INTEGER goes through getInt, REAL through getFloat, TEXT through getString and BLOB through
     * getBlob. A NULL column matches no case, so the bean keeps its default id.
     */
    public static StavaOrder createEmpty(Cursor c) {
        StavaOrder bean = new StavaOrder();
        switch(c.getType(0)) {            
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
        }
        return bean;
    }
    

    /**
     * Copies the row the cursor is on into bean, creating a new one when bean is null; refresh
     * passes an existing bean so it is updated in place. Indexes follow select, so the cursor must
     * come from a query with that projection.
     */
    public static StavaOrder createBean(Cursor c,StavaOrder bean, boolean doFetch) {
        if(bean==null) {
            bean = new StavaOrder();
        }
        bean.setExternalDeligooOrderId(c.getString(0));
        bean.setOrderId(c.getString(1));
        bean.setVenueUUID(c.getString(2));
        // Times are stored as epoch milliseconds: a stored 1700000000000 becomes the Date for that
        // instant, while SQL NULL stays null instead of becoming the 1970 epoch.
        bean.setPredictedDeliveryFinish((!c.isNull(3)) ? new Date(c.getLong(3)) : null );
        bean.setPredictedAtPickup((!c.isNull(4)) ? new Date(c.getLong(4)) : null );
        // The integer maps to a Boolean with any value above 0 as true, so 1 gives true and 0 or a
        // negative gives false; NULL gives null. The active column below uses the same rule.
        bean.setCanceled((!c.isNull(5)) ? c.getInt(5) > 0 ? true : false : null );
        bean.setFinishComment(c.getString(6));
        bean.setStatus(c.getString(7));
        // The id column holds UUID text; a value that is not a valid UUID makes UUID.fromString
        // throw IllegalArgumentException, which the calling read methods catch and log.
        bean.setId( (c.getString(8) != null) ? UUID.fromString(c.getString(8)) : null );
        // _id maps to the internal id as a Long, separate from the UUID held in id.
        bean.setInternalID((!c.isNull(9)) ? c.getLong(9) : null );
        bean.setCreatedAt((!c.isNull(10)) ? new Date(c.getLong(10)) : null );
        bean.setUpdatedAt((!c.isNull(11)) ? new Date(c.getLong(11)) : null );
        bean.setLastSyncAt((!c.isNull(12)) ? new Date(c.getLong(12)) : null );
        bean.setSyncOrder((!c.isNull(13)) ? c.getLong(13) : null );
        bean.setActive((!c.isNull(14)) ? c.getInt(14) > 0 ? true : false : null );
        return bean;
    }
    
    /**
     * Looks up one row by UUID, placing the id text in double quotes inside the WHERE clause. A
     * null id throws inside the try and is logged, so the method returns null, just as it does
     * when no row matches.
     */
    public static StavaOrder getStavaOrder(UUID id) {
        StavaOrder bean = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere("id = \"" + id.toString() + "\"");
            // This query overload has no limit argument; moveToFirst below reads just the first
            // row if several share the id.
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst()) {
                bean = createBean(c,null,false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return bean;
    }
    
    /**
     * Same lookup as getStavaOrder, but createBean gets doFetch true.
     */
    public static StavaOrder getFull(UUID id) {
        StavaOrder bean = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("stava_orders");
            builder.appendWhere("id = \"" + id.toString() + "\"");
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst()) {
                bean = createBean(c,null,true);                
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return bean;
    }

    /**
     * Reloads the row with the bean's id and writes its columns back into that same object, which
     * is returned. Returns null for a null bean, a null id or a missing row; when the row is
     * missing the passed bean is left unchanged.
     */
    public static StavaOrder refresh(StavaOrder bean) {
        StavaOrder rbean = null;
        Cursor c = null;
        if(bean!=null) {
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("stava_orders");
                builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    rbean = createBean(c,bean,false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia",e.toString());
            } finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        return rbean;
    }
    
    /**
     * Reloads the bean in place just as refresh does, with the same null results for a null bean,
     * a null id or a missing row.
     */
    public static StavaOrder refreshFull(StavaOrder bean) {
        StavaOrder rbean = null;
        Cursor c = null;
        if(bean!=null) {
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("stava_orders");
                builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    rbean = createBean(c,bean,false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia",e.toString());
            } finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        return rbean;
    }

    /**
     * Writes one bean with INSERT OR REPLACE, so a row that clashes on a unique or primary key is
     * deleted and replaced rather than raising a conflict. Nothing is written for a null bean; the
     * elapsed milliseconds are logged.
     */
    public static void persist(StavaOrder bean) throws SQLException {
        if(bean!=null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertStavaOrder(bean);
            db.execSQL("INSERT OR REPLACE INTO " + "stava_orders" + " " +
                    builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
            Log.i("TableWelroRia","Persist bean: "+(System.currentTimeMillis()-start));
        }
    }

    /**
     * Writes a list in batches. The whole list goes into one builder first, then each pass asks
     * getNumberOfValues(20) for the next values group and repeats while isNext reports more. The
     * do-while always emits at least one statement, so empty lists return early; a null list
     * throws NullPointerException on isEmpty.
     */
    public static void persist(List<StavaOrder> list) throws SQLException {
        if(!list.isEmpty()) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertStavaOrder(list);
            ArrayList<String> requests = new ArrayList<String>();
            do {
                requests.add("INSERT OR REPLACE INTO " + "stava_orders" + " " +
                        builder.getColumns() + " VALUES " +
                        builder.getNumberOfValues(20)+";");
            } while(builder.isNext());
            // All SQL text is built before any statement runs. No transaction is opened here, so
            // if one statement throws, the batches already executed stay in the table.
            for(String sql: requests) {
                db.execSQL(sql);
            }
            Log.i("TableWelroRia","Persist bean: "+(System.currentTimeMillis()-start));
        }
    }

    /**
     * Applies the SET clause from builder to rows matching where, which is inserted as raw SQL; a
     * null where writes nothing.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        if(where!=null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "stava_orders" + " SET " +
                    builder.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia","Update bean: "+(System.currentTimeMillis()-start));
        }
    }

    /**
     * Updates the row whose id equals the bean's UUID text, quoted in single quotes; a null bean
     * writes nothing.
     */
    public static void update(WelroRiaUpdateBuilder builder, StavaOrder bean) throws SQLException {
        if(bean!=null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "stava_orders" + " SET " +
                    builder.build() + " WHERE " + "id"+"='" + bean.getId() +"'"+ ";");
            Log.i("TableWelroRia","Update bean: "+(System.currentTimeMillis()-start));
        }
    }

    /**
     * Builds one insert row. Text passes through DatabaseUtils.sqlEscapeString, which wraps it in
     * single quotes and doubles inner quotes, so it's becomes 'it''s'. Dates become epoch
     * milliseconds to match createBean, null values go in as null, and endBean closes the row
     * after all 15 columns, added in select order.
     */
    public static WelroRiaInsertBuilder getInsertStavaOrder(StavaOrder bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("external_stava_order_id", (bean.getExternalDeligooOrderId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getExternalDeligooOrderId()) : null);
        builder.put("order_id", (bean.getOrderId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getOrderId()) : null);
        builder.put("venue_uuid", (bean.getVenueUUID()!=null) ? DatabaseUtils.sqlEscapeString(bean.getVenueUUID()) : null);
        builder.put("predicted_delivery_finish", (bean.getPredictedDeliveryFinish()!=null) ? bean.getPredictedDeliveryFinish().getTime() : null);
        builder.put("predicted_at_pickup", (bean.getPredictedAtPickup()!=null) ? bean.getPredictedAtPickup().getTime() : null);
        builder.put("canceled", bean.isCanceled());
        builder.put("finish_comment", (bean.getFinishComment()!=null) ? DatabaseUtils.sqlEscapeString(bean.getFinishComment()) : null);
        builder.put("status", (bean.getStatus()!=null) ? DatabaseUtils.sqlEscapeString(bean.getStatus()) : null);
        builder.put("id", (bean.getId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
        builder.put("_id", bean.getInternalID());
        builder.put("created_at", (bean.getCreatedAt()!=null) ? bean.getCreatedAt().getTime() : null);
        builder.put("updated_at", (bean.getUpdatedAt()!=null) ? bean.getUpdatedAt().getTime() : null);
        builder.put("sync_record_last_update", (bean.getLastSyncAt()!=null) ? bean.getLastSyncAt().getTime() : null);
        builder.put("sync_order_column", bean.getSyncOrder());
        builder.put("active", bean.isActive());
        builder.endBean();
        return builder;
    }
    
    /**
     * Puts every bean of the list into one builder, each closed by endBean, so persist(List) can
     * split them into batched statements. An empty list gives a builder with no rows.
     */
    public static WelroRiaInsertBuilder getInsertStavaOrder(List<StavaOrder> list) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for (StavaOrder bean : list) {
            builder.put("external_stava_order_id", (bean.getExternalDeligooOrderId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getExternalDeligooOrderId()) : null);
            builder.put("order_id", (bean.getOrderId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getOrderId()) : null);
            builder.put("venue_uuid", (bean.getVenueUUID()!=null) ? DatabaseUtils.sqlEscapeString(bean.getVenueUUID()) : null);
            builder.put("predicted_delivery_finish", (bean.getPredictedDeliveryFinish()!=null) ? bean.getPredictedDeliveryFinish().getTime() : null);
            builder.put("predicted_at_pickup", (bean.getPredictedAtPickup()!=null) ? bean.getPredictedAtPickup().getTime() : null);
            builder.put("canceled", bean.isCanceled());
            builder.put("finish_comment", (bean.getFinishComment()!=null) ? DatabaseUtils.sqlEscapeString(bean.getFinishComment()) : null);
            builder.put("status", (bean.getStatus()!=null) ? DatabaseUtils.sqlEscapeString(bean.getStatus()) : null);
            builder.put("id", (bean.getId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            builder.put("_id", bean.getInternalID());
            builder.put("created_at", (bean.getCreatedAt()!=null) ? bean.getCreatedAt().getTime() : null);
            builder.put("updated_at", (bean.getUpdatedAt()!=null) ? bean.getUpdatedAt().getTime() : null);
            builder.put("sync_record_last_update", (bean.getLastSyncAt()!=null) ? bean.getLastSyncAt().getTime() : null);
            builder.put("sync_order_column", bean.getSyncOrder());
            builder.put("active", bean.isActive());
            builder.endBean();
        }
        return builder;
    }
    
    /**
     * Builds the pushed form of a bean: id, _id and both sync columns are left out, and dates are
     * converted through dateInterface.parse. JSONObject.put with a null value removes the key, so
     * a null field is absent from the object rather than written as JSON null.
     */
    public static JSONObject getJSONObject(StavaOrder bean,WelroRiaDateInferface dateInterface) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("external_stava_order_id", (bean.getExternalDeligooOrderId()!=null) ? bean.getExternalDeligooOrderId() : null);
        json.put("order_id", (bean.getOrderId()!=null) ? bean.getOrderId() : null);
        json.put("venue_uuid", (bean.getVenueUUID()!=null) ? bean.getVenueUUID() : null);
        json.put("predicted_delivery_finish", (bean.getPredictedDeliveryFinish()!=null) ? dateInterface.parse(bean.getPredictedDeliveryFinish()) : null);
        json.put("predicted_at_pickup", (bean.getPredictedAtPickup()!=null) ? dateInterface.parse(bean.getPredictedAtPickup()) : null);
        json.put("canceled", bean.isCanceled());
        json.put("finish_comment", (bean.getFinishComment()!=null) ? bean.getFinishComment() : null);
        json.put("status", (bean.getStatus()!=null) ? bean.getStatus() : null);
        json.put("created_at", (bean.getCreatedAt()!=null) ? dateInterface.parse(bean.getCreatedAt()) : null);
        json.put("updated_at", (bean.getUpdatedAt()!=null) ? dateInterface.parse(bean.getUpdatedAt()) : null);
        json.put("active", bean.isActive());
        return json;
    }

    /**
     * Names the 11 pushed columns; getPushableRow must add values in this same order, since names
     * and values are paired only by position.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("external_stava_order_id");
        array.put("order_id");
        array.put("venue_uuid");
        array.put("predicted_delivery_finish");
        array.put("predicted_at_pickup");
        array.put("canceled");
        array.put("finish_comment");
        array.put("status");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        return array;
    }

    /**
     * Values for one pushed row, in getPushableAttributes order. JSONArray.put appends null as an
     * entry, so a null field keeps its slot and the values after it stay aligned with their names.
     */
    public static JSONArray getPushableRow(StavaOrder bean,WelroRiaDateInferface dateInterface) throws JSONException {
        JSONArray array = new JSONArray();
        array.put((bean.getExternalDeligooOrderId()!=null) ? bean.getExternalDeligooOrderId() : null);
        array.put((bean.getOrderId()!=null) ? bean.getOrderId() : null);
        array.put((bean.getVenueUUID()!=null) ? bean.getVenueUUID() : null);
        array.put((bean.getPredictedDeliveryFinish()!=null) ? dateInterface.parse(bean.getPredictedDeliveryFinish()) : null);
        array.put((bean.getPredictedAtPickup()!=null) ? dateInterface.parse(bean.getPredictedAtPickup()) : null);
        array.put(bean.isCanceled());
        array.put((bean.getFinishComment()!=null) ? bean.getFinishComment() : null);
        array.put((bean.getStatus()!=null) ? bean.getStatus() : null);
        array.put((bean.getCreatedAt()!=null) ? dateInterface.parse(bean.getCreatedAt()) : null);
        array.put((bean.getUpdatedAt()!=null) ? dateInterface.parse(bean.getUpdatedAt()) : null);
        array.put(bean.isActive());
        return array;
    }

    /**
     * Names the 14 columns expected from a pull; unlike the push list it includes id and the two
     * sync columns, and like it leaves out _id. parseBean reads these same keys.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("external_stava_order_id");
        array.put("order_id");
        array.put("venue_uuid");
        array.put("predicted_delivery_finish");
        array.put("predicted_at_pickup");
        array.put("canceled");
        array.put("finish_comment");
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
     * Builds a bean from one pulled object. isNull is true for both missing keys and JSON null, so
     * those fields become null. Dates are text parsed with dateFormat, which throws ParseException
     * on text that does not fit the format. _id is not set, so the bean has no internal id until
     * it is read back from the table.
     */
    public static StavaOrder parseBean(org.json.JSONObject json,DateFormat dateFormat) throws Exception {
        StavaOrder bean = new StavaOrder();
        bean.setExternalDeligooOrderId((!json.isNull("external_stava_order_id")) ? json.getString("external_stava_order_id") : null);
        bean.setOrderId((!json.isNull("order_id")) ? json.getString("order_id") : null);
        bean.setVenueUUID((!json.isNull("venue_uuid")) ? json.getString("venue_uuid") : null);
        bean.setPredictedDeliveryFinish((!json.isNull("predicted_delivery_finish")) ? dateFormat.parse(json.getString("predicted_delivery_finish")) : null);
        bean.setPredictedAtPickup((!json.isNull("predicted_at_pickup")) ? dateFormat.parse(json.getString("predicted_at_pickup")) : null);
        // getBoolean has no null fallback: a missing or non-boolean canceled throws JSONException,
        // and the same holds for active below.
        bean.setCanceled(json.getBoolean("canceled"));
        bean.setFinishComment((!json.isNull("finish_comment")) ? json.getString("finish_comment") : null);
        bean.setStatus((!json.isNull("status")) ? json.getString("status") : null);
        // id must be UUID text; any other string makes UUID.fromString throw
        // IllegalArgumentException out of parseBean.
        bean.setId((!json.isNull("id")) ? UUID.fromString(json.getString("id")) : null);
        bean.setCreatedAt((!json.isNull("created_at")) ? dateFormat.parse(json.getString("created_at")) : null);
        bean.setUpdatedAt((!json.isNull("updated_at")) ? dateFormat.parse(json.getString("updated_at")) : null);
        bean.setLastSyncAt((!json.isNull("sync_record_last_update")) ? dateFormat.parse(json.getString("sync_record_last_update")) : null);
        // getLong also accepts a numeric string such as "42", and a missing or JSON null value
        // leaves the sync order null.
        bean.setSyncOrder((!json.isNull("sync_order_column")) ? json.getLong("sync_order_column") : null);
        bean.setActive(json.getBoolean("active"));
        return bean;
    }
    
}

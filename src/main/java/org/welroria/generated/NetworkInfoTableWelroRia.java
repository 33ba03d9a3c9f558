/*
 * Maps NetworkInfo beans to and from rows of the SQLite table network_infos, and to and from JSON
 * for syncing. Writes go through WelroRiaInsertBuilder: the getInsertNetworkInfo overloads turn
 * beans into quoted column values, and persist concatenates these into INSERT OR REPLACE
 * statements, while update sends a caller-built SET clause. Reads build a SQLiteQueryBuilder over
 * the table with the select projection, and createBean reads each cursor row by fixed column
 * position, so select's order and createBean's indexes must change together. Each reader opens the
 * shared database from WelroRiaDatabaseHelper, logs and swallows exceptions, and closes its cursor
 * in finally. The JSON helpers pair arrays of attribute names with value rows in the same order.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.NetworkInfo;
import com.galmelor.poslib.db.beans.PushableAbstractBean;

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

public class NetworkInfoTableWelroRia 
  {
    /**
     * Projection used only by getEmpty; with a single column, createEmpty can read the id at index
     * 0.
     */
    public static String[] selectID = new String[] { "id"
                                                      };
    /**
     * Column order here is the contract with createBean, which reads index 0 as ip_address through
     * index 14 as source. Append a new column at the end and read the new index there. Inserting
     * one in the middle shifts every later index and silently misassigns fields.
     */
    public static String[] select = new String[] { "ip_address"
                                                    , "net_mask"
                                                    , "net_type"
                                                    , "connection_closed_at"
                                                    , "extra_info"
                                                    , "id"
                                                    , "_id"
                                                    , "created_at"
                                                    , "updated_at"
                                                    , "sync_record_last_update"
                                                    , "sync_order_column"
                                                    , "active"
                                                    , "is_synced"
                                                    , "is_read_only"
                                                    , "source"
                                                    
                                                    };
    
    /**
     * count(id) counts only rows whose id is not NULL, so countOf can be lower than the number of
     * rows if some ids were stored as NULL.
     */
    private static String[] countColumn = new String[] { "count(id) "};
    
    
    /**
     * Puts the fifteen columns in the same order as select. Text values go through
     * DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles inner quotes,
     * because persist pastes them into SQL text; for example O'Hara becomes 'O''Hara'. Dates are
     * stored as epoch milliseconds from getTime, which createBean turns back with new Date(long).
     * Null fields are passed as Java null, and the builder decides how to render them.
     */
    public static WelroRiaInsertBuilder getInsertNetworkInfo(NetworkInfo networkInfo)
      {
        WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();
        
      
        sb.put("ip_address", (networkInfo.getIpAddress() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getIpAddress()) : null));
        
      
        sb.put("net_mask", (networkInfo.getNetmask() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getNetmask()) : null));
        
      
        sb.put("net_type", (networkInfo.getType() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getType()) : null));
        
      
        sb.put("connection_closed_at", (networkInfo.getConnectionClosedAt() != null ? networkInfo.getConnectionClosedAt().getTime() : null));
        
      
        sb.put("extra_info", (networkInfo.getExtraInfo() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getExtraInfo()) : null));
        
      
        // The id is stored as the UUID's string form. createBean parses it back with
        // UUID.fromString, and the lookups by UUID compare the id column against uuid.toString().
        sb.put("id", (networkInfo.getId() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getId().toString()) : null));
        
      
        sb.put("_id", networkInfo.getInternalID());
        
      
        sb.put("created_at", (networkInfo.getCreatedAt() != null ? networkInfo.getCreatedAt().getTime() : null));
        
      
        sb.put("updated_at", (networkInfo.getUpdatedAt() != null ? networkInfo.getUpdatedAt().getTime() : null));
        
      
        sb.put("sync_record_last_update", (networkInfo.getLastSyncAt() != null ? networkInfo.getLastSyncAt().getTime() : null));
        
      
        sb.put("sync_order_column", networkInfo.getSyncOrder());
        
      
        sb.put("active", networkInfo.isActive());
        
      
        sb.put("is_synced", networkInfo.isSynced());
        
      
        sb.put("is_read_only", networkInfo.isReadOnly());
        
      
        sb.put("source", (networkInfo.getSource() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getSource().toString()) : null));
        
      
        // Marks the end of this bean's values; the list overload calls it once per bean so the
        // builder can group values into rows.
        sb.endBean();
        
        return sb;
      }
    
    /**
     * Applies the same column mapping as the single-bean overload to each element in list order.
     * persist(List) returns before calling this on an empty list, so here the builder always gets
     * at least one bean from that caller.
     */
    public static WelroRiaInsertBuilder getInsertNetworkInfo(List<NetworkInfo> networkInfoList)
      {
        WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();
        
        for(NetworkInfo networkInfo: networkInfoList)
          {
            sb.put("ip_address", (networkInfo.getIpAddress() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getIpAddress()) : null));
            
            sb.put("net_mask", (networkInfo.getNetmask() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getNetmask()) : null));
            
            sb.put("net_type", (networkInfo.getType() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getType()) : null));
            
            sb.put("connection_closed_at", (networkInfo.getConnectionClosedAt() != null ? networkInfo.getConnectionClosedAt().getTime() : null));
            
            sb.put("extra_info", (networkInfo.getExtraInfo() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getExtraInfo()) : null));
            
            sb.put("id", (networkInfo.getId() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getId().toString()) : null));
            
            sb.put("_id", networkInfo.getInternalID());
            
            sb.put("created_at", (networkInfo.getCreatedAt() != null ? networkInfo.getCreatedAt().getTime() : null));
            
            sb.put("updated_at", (networkInfo.getUpdatedAt() != null ? networkInfo.getUpdatedAt().getTime() : null));
            
            sb.put("sync_record_last_update", (networkInfo.getLastSyncAt() != null ? networkInfo.getLastSyncAt().getTime() : null));
            
            sb.put("sync_order_column", networkInfo.getSyncOrder());
            
            sb.put("active", networkInfo.isActive());
            
            sb.put("is_synced", networkInfo.isSynced());
            
            sb.put("is_read_only", networkInfo.isReadOnly());
            
            sb.put("source", (networkInfo.getSource() != null ? DatabaseUtils.sqlEscapeString(networkInfo.getSource().toString()) : null));
            
            sb.endBean();
            
          }
        
        return sb;
      }
    
    
    // This function creates a bean that only contains the id field, this function
    // is used to quickly create a list of ids
    public static NetworkInfo createEmpty(Cursor cursor)
      {
        NetworkInfo bean = new NetworkInfo();
        // Branches on the storage type SQLite reports for column 0 because the id column can come
        // back as blob, float, integer or text. A NULL id, or any other type, leaves the id as the
        // constructor set it.
        switch(cursor.getType(0))
        {
        case Cursor.FIELD_TYPE_BLOB:
          bean.setId(cursor.getBlob(0));
          break;
        case Cursor.FIELD_TYPE_FLOAT:
          bean.setId(cursor.getFloat(0));
          break;
        case Cursor.FIELD_TYPE_INTEGER:
          bean.setId(cursor.getInt(0));
          break;
        case Cursor.FIELD_TYPE_STRING:
          bean.setId(cursor.getString(0));
          break;
        case Cursor.FIELD_TYPE_NULL:
        default:
          break;
        }
                
        return bean;
      }
    
    // This function can be used to fill an existing bean or to create a full new object
    public static NetworkInfo createBean(Cursor cursor, NetworkInfo bean, boolean includeAllTables)
      {   
        // With a null bean a fresh one is built; otherwise every mapped field of the given bean is
        // overwritten in place, which is how refresh reloads an existing object.
        if(bean == null) 
          {
            bean = new NetworkInfo();
          }
        
        // Offset added to every column index below. At 0, index n reads select[n], so the cursor
        // must have been opened with the select projection.
        int extraIndex = 0;
        
        
        
        // Cursor.getString returns null for an SQL NULL, so text columns need no isNull guard.
        bean.setIpAddress(cursor.getString(0 + extraIndex));
        
        
        
        
        bean.setNetmask(cursor.getString(1 + extraIndex));
        
        
        
        
        bean.setType(cursor.getString(2 + extraIndex));
        
        
        
        
        // isNull is checked first because getLong on a NULL column returns 0, which would become a
        // Date at the 1970 epoch instead of null; the later numeric and boolean columns use the
        // same guard.
        bean.setConnectionClosedAt(!cursor.isNull(3 + extraIndex) ? new Date(cursor.getLong(3 + extraIndex)) : null);
        
        
        
        
        bean.setExtraInfo(cursor.getString(4 + extraIndex));
        
        
        
        
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID. In the list
        // readers this ends the loop inside try, so the caller gets only the rows read before the
        // bad one.
        bean.setId(cursor.getString(5 + extraIndex) != null ? UUID.fromString(cursor.getString(5 + extraIndex)) : null);
        
        
        
        
        // Reads the _id column, the internal numeric row id, kept separate from the UUID in id.
        bean.setInternalID(!cursor.isNull(6 + extraIndex) ? cursor.getLong(6 + extraIndex) : null);
        
        
        
        
        bean.setCreatedAt(!cursor.isNull(7 + extraIndex) ? new Date(cursor.getLong(7 + extraIndex)) : null);
        
        
        
        
        bean.setUpdatedAt(!cursor.isNull(8 + extraIndex) ? new Date(cursor.getLong(8 + extraIndex)) : null);
        
        
        
        
        bean.setLastSyncAt(!cursor.isNull(9 + extraIndex) ? new Date(cursor.getLong(9 + extraIndex)) : null);
        
        
        
        
        bean.setSyncOrder(!cursor.isNull(10 + extraIndex) ? cursor.getLong(10 + extraIndex) : null);
        
        
        
        
        // Stored integers map to booleans by sign, e.g. 1 gives true and 0 gives false; NULL stays
        // null rather than becoming false. The two flags below follow the same rule.
        bean.setActive(!cursor.isNull(11 + extraIndex) ? cursor.getInt(11 + extraIndex) > 0 : null);
        
        
        
        
        bean.setSynced(!cursor.isNull(12 + extraIndex) ? cursor.getInt(12 + extraIndex) > 0 : null);
        
        
        
        
        bean.setReadOnly(!cursor.isNull(13 + extraIndex) ? cursor.getInt(13 + extraIndex) > 0 : null);
        
        
        
        
        // Source.valueOf needs the stored text to match a constant name exactly; unknown text
        // throws IllegalArgumentException, with the same effect on list readers as a bad UUID.
        bean.setSource(cursor.getString(14 + extraIndex) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(14 + extraIndex)) : null);
        
        
        
        
        return bean;
      }
    
    // This function can be used to create a new bean and insert it in the db
    public static void persist(NetworkInfo networkInfo) throws SQLException
      {
        // A null bean is ignored without touching the database.
        if(networkInfo == null)
        {
          return;
        }
        
        // Start time, used only for the elapsed-milliseconds log line below.
        long time = System.currentTimeMillis();
        
        SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder sb = getInsertNetworkInfo(networkInfo);
        
        // INSERT OR REPLACE deletes any existing row that conflicts on a primary key or unique
        // constraint and writes the new one, so persisting a bean that already exists overwrites
        // all fifteen columns. getNumberOfValues(1) asks the builder for one bean's value group.
        sqlDb.execSQL("INSERT OR REPLACE INTO " 
                      + "network_infos" 
                    
                      + " "
                      + sb.getColumns()
                      + " VALUES " 
                      + sb.getNumberOfValues(1)
                      + ";");
        
        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
        
      }
    
    // This function can be used to create new beans and insert them in the db, in batches of 20 rows
    public static void persist(List<NetworkInfo> networkInfoList) throws SQLException
      {
        // An empty list returns at once; a null list throws NullPointerException here, before any
        // database work.
        if(networkInfoList.isEmpty())
          {
            return;
          }
        
        long time = System.currentTimeMillis();
        
        SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder sb = getInsertNetworkInfo(networkInfoList);
        
        ArrayList<String> sqlQuery = new ArrayList<String>();
        
        // Builds every statement before running any of them. The do-while guarantees at least one
        // statement, which holds because the list is non-empty, and isNext tells whether beans
        // remain for another batch.
        do
          {
            sqlQuery.add("INSERT OR REPLACE INTO " 
                         + "network_infos" 
                       
                         + " "
                         + sb.getColumns()
                         + " VALUES " 
                         + sb.getNumberOfValues(20)
                         + ";");
          }
        while(sb.isNext());
        
        // Statements run in order. If one throws, the later ones are not run and the exception
        // reaches the caller; rows from earlier statements stay written unless the caller holds a
        // transaction.
        for(String query: sqlQuery)
          {
            sqlDb.execSQL(query);
          }
        
        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
        
      }
    
      /**
       * ub.build() supplies the SET list. The WHERE clause matches the bean's UUID string in
       * single quotes. A null id concatenates as the text null, giving id='null', which matches no
       * row written from a UUID.
       */
      public static void update(WelroRiaUpdateBuilder ub, NetworkInfo networkInfo) throws SQLException
        {
          if(networkInfo == null)
            {
              return;
            }
          
          long time = System.currentTimeMillis();
          
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          
          sqlDb.execSQL("UPDATE " 
                        + "network_infos" 
                        + " SET " 
                        + ub.build()
                        + " WHERE "
                        + "id" 
                        + "="
                        + "'"
                        + networkInfo.getId()
                        + "'"
                        + ";");
          
          Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
          
        }
      
      /**
       * The where text is pasted verbatim after WHERE, so it must be valid SQL with its own
       * quoting. A null where returns without updating anything.
       */
      public static void update(WelroRiaUpdateBuilder ub, String where) throws SQLException
      {
        if(where == null)
          {
            return;
          }
        
        long time = System.currentTimeMillis();
        
        SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
        
        sqlDb.execSQL("UPDATE " 
                      + "network_infos" 
                      + " SET " 
                      + ub.build()
                      + " WHERE "
                      + where
                      + ";");
        
        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
        
      }
      
    /**
     * Reads every matching row with no LIMIT. whereString is appended through appendWhere, and
     * orderString becomes the ORDER BY clause. Any exception is logged and whatever was read so
     * far is returned, so an empty list does not prove there are no matches.
     */
    public static List<NetworkInfo> get(String whereString, String orderString)
      {
        List<NetworkInfo> beanList = new ArrayList<NetworkInfo>();
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          queryBuilder.appendWhere(whereString);
          // Uses the select projection so createBean's fixed indexes line up with the columns.
          cursor = queryBuilder.query(sqlDb, select, null, null, null, null, orderString, null);
          
          while(cursor.moveToNext())
          {
            NetworkInfo bean = createBean(cursor, null, false);
            beanList.add(bean);
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return beanList;
      }
    
    /**
     * Returns 0 both when nothing matches and when the query fails, since errors are only logged.
     */
    public static long countOf(String whereString)
    {
      Cursor cursor = null;
      long count = 0;
      // Try existing the result from the db
      try
      {
        SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("network_infos");
        queryBuilder.appendWhere(whereString);
        cursor = queryBuilder.query(sqlDb, countColumn, null, null, null, null, null, null);
        
        // The aggregate yields a single row; the loop keeps the last value read, so count is that
        // row's value.
        while(cursor.moveToNext())
        {
          count = cursor.getLong(0);
        }
      }
      catch (Exception e)
      {
        Log.e("TableWelroRia", e.toString());
      }
      finally
      {
        if(cursor != null)
        {
          cursor.close();
        }
      }
      
      return count;
    }

    
    
    /**
     * Same as get(where, order) but paged by limit and offset.
     */
    public static List<NetworkInfo> get(String whereString, String orderString, int limit, int offset)
      {
        List<NetworkInfo> beanList = new ArrayList<NetworkInfo>();
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          queryBuilder.appendWhere(whereString);
          // The limit argument is SQLite's "offset,limit" form: limit 20 and offset 40 give
          // "40,20", which skips 40 rows and returns 20. A limit of 0 or less, or an offset below
          // 0, passes null, so all matching rows are read.
          cursor = queryBuilder.query(sqlDb, select, null, null, null, null, orderString, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
          
          while(cursor.moveToNext())
          {
            NetworkInfo bean = createBean(cursor, null, false);
            beanList.add(bean);
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return beanList;
      }
    
    /**
     * Loads only the id column into otherwise empty beans, which is cheaper when just ids are
     * needed; the NetworkInfo instances are returned as WelroRiaInterface.
     */
    public static List<WelroRiaInterface> getEmpty(String whereString, String orderString, int limit, int offset)
      {
        List<WelroRiaInterface> beanList = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          queryBuilder.appendWhere(whereString);
          cursor = queryBuilder.query(sqlDb, selectID, null, null, null, null, orderString, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
          
          while(cursor.moveToNext())
          {
            NetworkInfo bean = createEmpty(cursor);
            beanList.add(bean);
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return beanList;
      }
    
    /**
     * Same query and paging as the paged get; the only difference is passing true to createBean.
     */
    public static List<NetworkInfo> getFull(String whereString, String orderString, int limit, int offset)
      {
        List<NetworkInfo> beanList = new ArrayList<NetworkInfo>();
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          queryBuilder.appendWhere(whereString);
          cursor = queryBuilder.query(sqlDb, select, null, null, null, null, orderString, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
          
          while(cursor.moveToNext())
          {
            NetworkInfo bean = createBean(cursor, null, true);
            beanList.add(bean);
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return beanList;
      }
    
    /**
     * Like getFull without a filter: no appendWhere call, so every row of the table is a
     * candidate, subject to the paging rule.
     */
    public static List<NetworkInfo> getFullAll(String orderString, int limit, int offset)
      {
        List<NetworkInfo> beanList = new ArrayList<NetworkInfo>();
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          cursor = queryBuilder.query(sqlDb, select, null, null, null, null, orderString, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
          
          while(cursor.moveToNext())
          {
            NetworkInfo bean = createBean(cursor, null, true);
            beanList.add(bean);
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return beanList;
      }
    
    /**
     * Unfiltered counterpart of the paged get, reading every row within the paging window.
     */
    public static List<NetworkInfo> getAll(String orderString, int limit, int offset)
      {
        List<NetworkInfo> beanList = new ArrayList<NetworkInfo>();
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          cursor = queryBuilder.query(sqlDb, select, null, null, null, null, orderString, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
          
          while(cursor.moveToNext())
          {
            NetworkInfo bean = createBean(cursor, null, false);
            beanList.add(bean);
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return beanList;
      }
    
    /**
     * Returns the first row whose id equals the UUID's text, or null when none matches or the
     * query fails. A null uuid throws inside try and also ends in null.
     */
    public static NetworkInfo getNetworkInfo(UUID uuid)
    {
        Cursor cursor = null;
        // Try existing the result from the db
        try
        {
          SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          queryBuilder.setTables("network_infos");
          // The UUID text is wrapped in double quotes here, while the insert path writes ids with
          // single-quoted literals.
          queryBuilder.appendWhere("id"
                                    + " = "
                                    + "\"" + uuid.toString() + "\"");
          cursor = queryBuilder.query(sqlDb, select, null, null, null, null, null);
          
          if(cursor.moveToFirst())
          {
            NetworkInfo bean = createBean(cursor, null, false);
            return bean;
          }
        }
        catch (Exception e)
        {
          Log.e("TableWelroRia", e.toString());
        }
        finally
        {
          if(cursor != null)
          {
            cursor.close();
          }
        }
        
        return null;
      }
      
  /**
   * Reloads the bean's row by its id and overwrites the given instance, returning that same
   * object. It returns null for a null bean, when no row matches, or on any error, including a
   * bean whose id is null; a null result leaves the bean's fields as they were.
   */
  public static NetworkInfo refresh(NetworkInfo bean)
      {
        if(bean != null)
        {
          Cursor cursor = null;
          try
          {
            SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("network_infos");
            queryBuilder.appendWhere("id"
                                      + " = "
                                      + "\"" + bean.getId().toString() + "\"");
            cursor = queryBuilder.query(sqlDb, select, null, null, null, null, null);
            
            if(cursor.moveToFirst())
            {
              return createBean(cursor, bean, false);
            }
          }
          catch (Exception e)
          {
            Log.e("TableWelroRia", e.toString());
          }
          finally
          {
            if(cursor != null)
            {
              cursor.close();
            }
          }
        }
        
        return null;
      }
      
      /**
       * Runs the same query and the same createBean call, with false, as refresh, so the two give
       * the same result.
       */
      public static NetworkInfo refreshFull(NetworkInfo bean)
      {
        if(bean != null)
        {
          Cursor cursor = null;
          try
          {
            SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("network_infos");
            queryBuilder.appendWhere("id"
                                      + " = "
                                      + "\"" + bean.getId().toString() + "\"");
            cursor = queryBuilder.query(sqlDb, select, null, null, null, null, null);
            
            if(cursor.moveToFirst())
            {
              return createBean(cursor, bean, false);
            }
          }
          catch (Exception e)
          {
            Log.e("TableWelroRia", e.toString());
          }
          finally
          {
            if(cursor != null)
            {
              cursor.close();
            }
          }
        }
        
        return null;
      }
      
      /**
       * Reads every matching row through get and then keeps the first, so orderString decides
       * which bean is returned; with many matches, the paged overload with limit 1 reads less.
       */
      public static NetworkInfo getFirst(String whereString, String orderString)
      {
        List<NetworkInfo> beanList = get(whereString, orderString);
        if(beanList.size() > 0)
          {
            return beanList.get(0);
          }
        else
          {
            return null;
          }
      }
      
      /**
       * Uses the unpaged getFull, so it also loads every match before keeping the first one.
       */
      public static NetworkInfo getFirstFull(String whereString, String orderString)
      {
        List<NetworkInfo> beanList = getFull(whereString, orderString);
        if(beanList.size() > 0)
          {
            return beanList.get(0);
          }
        else
          {
            return null;
          }
      }
      
      /**
       * Passing limit 1 with offset 0 reads a single row; with a limit of 0 or less, every match
       * is loaded as in the unpaged version.
       */
      public static NetworkInfo getFirst(String whereString, String orderString, int limit, int offset)
      {
        List<NetworkInfo> beanList = get(whereString, orderString, limit, offset);
        if(beanList.size() > 0)
          {
            return beanList.get(0);
          }
        else
          {
            return null;
          }
      }
      
      public static NetworkInfo getFirstFull(String whereString, String orderString, int limit, int offset)
      {
        List<NetworkInfo> beanList = getFull(whereString, orderString, limit, offset);
        if(beanList.size() > 0)
          {
            return beanList.get(0);
          }
        else
          {
            return null;
          }
      }
      
      /**
       * Same lookup as getNetworkInfo, passing true to createBean; returns null when no row
       * matches or on error.
       */
      public static NetworkInfo getFull(UUID uuid)
      {
          Cursor cursor = null;
          // Try existing the result from the db
          try
          {
            SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("network_infos");
            queryBuilder.appendWhere("id"
                                      + " = "
                                      + "\"" + uuid.toString() + "\"");
            cursor = queryBuilder.query(sqlDb, select, null, null, null, null, null);
            
            if(cursor.moveToFirst())
            {
              NetworkInfo bean = createBean(cursor, null, true);
              return bean;
            }
          }
          catch (Exception e)
          {
            Log.e("TableWelroRia", e.toString());
          }
          finally
          {
            if(cursor != null)
            {
              cursor.close();
            }
          }
          
          return null;
        }
      
      /**
       * Unpaged counterpart of getFull; errors are logged and the rows read so far are returned.
       */
      public static List<NetworkInfo> getFull(String whereString, String orderString)
      {
          List<NetworkInfo> beanList = new ArrayList<NetworkInfo>();
          Cursor cursor = null;
          // Try existing the result from the db
          try
          {
            SQLiteDatabase sqlDb = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("network_infos");
            queryBuilder.appendWhere(whereString);
            cursor = queryBuilder.query(sqlDb, select, null, null, null, null, orderString, null);
            
            while(cursor.moveToNext())
            {
              NetworkInfo bean = createBean(cursor, null, true);
              beanList.add(bean);
            }
          }
          catch (Exception e)
          {
            Log.e("TableWelroRia", e.toString());
          }
          finally
          {
            if(cursor != null)
            {
              cursor.close();
            }
          }
          
          return beanList;
      }
      
    /**
     * Nine names in the same order as the values of getPushableRow and the keys of getJSONObject.
     * id, _id, the sync columns, is_synced and is_read_only are not pushed.
     */
    public static JSONArray getPushableAttributes() throws JSONException
      {
        JSONArray attr = new JSONArray();
        attr.put("ip_address");
        attr.put("net_mask");
        attr.put("net_type");
        attr.put("connection_closed_at");
        attr.put("extra_info");
        attr.put("created_at");
        attr.put("updated_at");
        
        attr.put("active");
        
        attr.put("source");
        
        return attr;
      }
    
    /**
     * Values are keyed by column name. org.json's put with a null value removes the key, so null
     * fields are missing from the object rather than present as JSON null. Dates are formatted by
     * the given parser.
     */
    public static JSONObject getJSONObject(NetworkInfo bean, WelroRiaDateInferface parser) throws JSONException
      {
        JSONObject json = new JSONObject();
        
        json.put("ip_address", (bean.getIpAddress() != null ? (bean.getIpAddress()) : null));
        
        
        
        json.put("net_mask", (bean.getNetmask() != null ? (bean.getNetmask()) : null));
        
        
        
        json.put("net_type", (bean.getType() != null ? (bean.getType()) : null));
        
        
        
        json.put("connection_closed_at", (bean.getConnectionClosedAt() != null ? (parser.parse(bean.getConnectionClosedAt())) : null));
        
        
        
        json.put("extra_info", (bean.getExtraInfo() != null ? (bean.getExtraInfo()) : null));
        
        
        
        
        
        
        json.put("created_at", (bean.getCreatedAt() != null ? (parser.parse(bean.getCreatedAt())) : null));
        
        
        
        json.put("updated_at", (bean.getUpdatedAt() != null ? (parser.parse(bean.getUpdatedAt())) : null));
        
        
        
        
        
        
        
        
        
        
        // isActive is boxed here, so a null value drops the active key under the same put rule.
        json.put("active", bean.isActive());
        
        
        
        
        json.put("source", (bean.getSource() != null ? (bean.getSource().toString()) : null));
        
        return json;
      }
    
    /**
     * Builds a positional row matching getPushableAttributes. JSONArray.put(null) still adds an
     * entry, so positions stay aligned; for example, a null net mask leaves index 1 empty while
     * source stays at index 8.
     */
    public static JSONArray getPushableRow(NetworkInfo bean, WelroRiaDateInferface parser) throws JSONException
      {
        JSONArray array = new JSONArray();
        
        array.put(bean.getIpAddress() != null ? bean.getIpAddress() : null);
        
        
        array.put(bean.getNetmask() != null ? bean.getNetmask() : null);
        
        
        array.put(bean.getType() != null ? bean.getType() : null);
        
        
        array.put(bean.getConnectionClosedAt() != null ? parser.parse(bean.getConnectionClosedAt()) : null);
        
        
        array.put(bean.getExtraInfo() != null ? bean.getExtraInfo() : null);
        
        
        
        
        
        array.put(bean.getCreatedAt() != null ? parser.parse(bean.getCreatedAt()) : null);
        
        
        array.put(bean.getUpdatedAt() != null ? parser.parse(bean.getUpdatedAt()) : null);
        
        
        
        
        
        
        
        
        
        array.put(bean.isActive());
        
        
        
        
        array.put(bean.getSource() != null ? bean.getSource().toString() : null);
        
        
        return array;
      }
      
    /**
     * Twelve names: the pushed columns plus id, sync_record_last_update and sync_order_column,
     * which are the extra fields parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException
      {
        JSONArray attr = new JSONArray();
        attr.put("ip_address");
        attr.put("net_mask");
        attr.put("net_type");
        attr.put("connection_closed_at");
        attr.put("extra_info");
        attr.put("id");
        attr.put("created_at");
        attr.put("updated_at");
        attr.put("sync_record_last_update");
        attr.put("sync_order_column");
        
        attr.put("active");
        
        
        
        attr.put("source");
        
        return attr;
      }
    
    /**
     * Builds a new bean from one JSON object. isNull is true for a missing key and for JSON null,
     * so both give a null field. Dates go through DateFormat.parse, which throws ParseException on
     * text that does not fit the format. _id, is_synced and is_read_only are not read, so they
     * keep the constructor's values.
     */
    public static NetworkInfo parseBean(JSONObject json, DateFormat parser) throws Exception
      {
        NetworkInfo bean = new NetworkInfo();
        
        bean.setIpAddress((!json.isNull("ip_address") ? (json.getString("ip_address")) : null));
        
        bean.setNetmask((!json.isNull("net_mask") ? (json.getString("net_mask")) : null));
        
        bean.setType((!json.isNull("net_type") ? (json.getString("net_type")) : null));
        
        bean.setConnectionClosedAt((!json.isNull("connection_closed_at") ? (parser.parse(json.getString("connection_closed_at"))) : null));
        
        bean.setExtraInfo((!json.isNull("extra_info") ? (json.getString("extra_info")) : null));
        
        bean.setId((!json.isNull("id") ? (UUID.fromString(json.getString("id"))) : null));
        
        bean.setCreatedAt((!json.isNull("created_at") ? (parser.parse(json.getString("created_at"))) : null));
        
        bean.setUpdatedAt((!json.isNull("updated_at") ? (parser.parse(json.getString("updated_at"))) : null));
        
        bean.setLastSyncAt((!json.isNull("sync_record_last_update") ? (parser.parse(json.getString("sync_record_last_update"))) : null));
        
        // sync_order_column is read as a number with getLong, unlike the date columns, which are
        // parsed from strings.
        bean.setSyncOrder((!json.isNull("sync_order_column") ? (json.getLong("sync_order_column")) : null));
        
        // active has no isNull guard: a missing key or JSON null makes getBoolean throw
        // JSONException, and the whole bean fails to parse.
        bean.setActive(json.getBoolean("active"));
        
        
        
        // Unknown source text makes Source.valueOf throw IllegalArgumentException, which also
        // fails the whole parse.
        bean.setSource((!json.isNull("source") ? (PushableAbstractBean.Source.valueOf(json.getString("source"))) : null));
        
        return bean;
      }
  }

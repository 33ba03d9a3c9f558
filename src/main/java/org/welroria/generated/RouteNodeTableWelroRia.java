/*
 * Maps rows of the SQLite table route_nodes to RouteNode beans and back, and turns beans into JSON
 * for syncing. Each read builds an SQLiteQueryBuilder over route_nodes with the `select`
 * projection, walks the cursor and hands each row to createBean, which reads columns by position;
 * the "full" variants also load the linked user through UserTableWelroRia. Writes go the other
 * way: getInsertRouteNode gathers escaped values and persist runs INSERT OR REPLACE statements,
 * while update runs a raw UPDATE. The JSON methods come in pairs whose key names or positions must
 * agree. Every call gets its connection from WelroRiaDatabaseHelper.getDB(), and the read methods
 * log any exception and return 0, null or the rows gathered so far.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RouteNode;
import com.galmelor.poslib.db.beans.User;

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

public class RouteNodeTableWelroRia
{
  /**
   * Single-column projection used by getEmpty, so the beans it builds carry only the id value.
   */
  public static String[] selectID = {"id"};
  /**
   * The order here is what createBean relies on, because it reads columns by index. For example,
   * index 5 must stay "id" and index 6 "_id". Inserting or moving a name shifts every read after
   * it.
   */
  public static String[] select = {"user_id", "terminal_short_id", "latitude", "longitude", "velocity", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};
  
  /**
   * The where text must be a complete SQL condition, because it is added to the WHERE clause as it
   * stands. count(id) skips rows whose id is NULL. The result is 0 when nothing matches or the
   * query throws.
   */
  public static long countOf(String where)
  {
    String[] columns = {"count(id) "};
    long count = 0L;
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere(where);
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
      // An aggregate with no GROUP BY yields one row, so this loop runs once and count takes that
      // row's value.
      while (cursor.moveToNext())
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
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return count;
  }
  
  /**
   * The cursor must be positioned on a row laid out in `select` order. When a node is passed in,
   * its fields are overwritten in place, which is how refresh and refreshFull reload an existing
   * bean. Otherwise a new bean is created.
   */
  public static RouteNode createBean(Cursor cursor, RouteNode node, boolean full)
  {
    if (node == null)
    {
      node = new RouteNode();
    }
    // A full bean loads the whole user row, otherwise only its id is set
    node.setUser(cursor.getString(0) != null
        ? (full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(0))) : new User(UUID.fromString(cursor.getString(0))))
        : null);
    node.setTerminalShortId(cursor.getString(1));
    // The isNull checks keep an SQL NULL as a Java null rather than turning it into a number.
    node.setLatitude(!cursor.isNull(2) ? Double.valueOf(cursor.getDouble(2)) : null);
    node.setLongitude(!cursor.isNull(3) ? Double.valueOf(cursor.getDouble(3)) : null);
    node.setVelocity(!cursor.isNull(4) ? Double.valueOf(cursor.getDouble(4)) : null);
    node.setId(cursor.getString(5) != null ? UUID.fromString(cursor.getString(5)) : null);
    node.setInternalID(!cursor.isNull(6) ? Long.valueOf(cursor.getLong(6)) : null);
    // Dates are stored as epoch milliseconds, the same form getInsertRouteNode writes with
    // getTime(). A stored 1000, for example, becomes one second past the epoch.
    node.setCreatedAt(!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null);
    node.setUpdatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
    node.setLastSyncAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
    node.setSyncOrder(!cursor.isNull(10) ? Long.valueOf(cursor.getLong(10)) : null);
    // Flags are stored as integers. Any value above 0 reads as true, and 0 or a negative value
    // reads as false.
    node.setActive(!cursor.isNull(11) ? Boolean.valueOf(cursor.getInt(11) > 0) : null);
    node.setSynced(!cursor.isNull(12) ? Boolean.valueOf(cursor.getInt(12) > 0) : null);
    node.setReadOnly(!cursor.isNull(13) ? Boolean.valueOf(cursor.getInt(13) > 0) : null);
    // The source is stored as the enum constant's name. Unknown text makes valueOf throw, and in
    // the list queries the catch block then returns only the rows read before that one.
    node.setSource(cursor.getString(14) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(14)) : null);
    return node;
  }
  
  /**
   * Reads only column 0, which is the selectID projection. The id is set as the Java type that
   * matches the value's SQLite storage class. A NULL value falls to the default branch and leaves
   * the id unset.
   */
  public static RouteNode createEmpty(Cursor cursor)
  {
    RouteNode node = new RouteNode();
    switch (cursor.getType(0))
    {
    case Cursor.FIELD_TYPE_INTEGER:
      node.setId(Integer.valueOf(cursor.getInt(0)));
      break;
    case Cursor.FIELD_TYPE_FLOAT:
      node.setId(Float.valueOf(cursor.getFloat(0)));
      break;
    case Cursor.FIELD_TYPE_STRING:
      node.setId(cursor.getString(0));
      break;
    case Cursor.FIELD_TYPE_BLOB:
      node.setId(cursor.getBlob(0));
      break;
    default:
      break;
    }
    return node;
  }
  
  /**
   * Paged query. For example, limit 10 with offset 20 gives "20,10", which skips 20 rows and
   * returns the next 10. Limit 0, or an offset below 0, drops the LIMIT clause, and then every
   * matching row is returned.
   */
  public static List<RouteNode> get(String where, String orderBy, int limit, int offset)
  {
    List<RouteNode> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere(where);
      // Limit clause in the form "offset,limit"
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy,
          limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
      while (cursor.moveToNext())
      {
        list.add(createBean(cursor, null, false));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * The same paging as get, but with no condition, so rows are drawn from the whole table.
   */
  public static List<RouteNode> getAll(String orderBy, int limit, int offset)
  {
    List<RouteNode> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy,
          limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
      while (cursor.moveToNext())
      {
        list.add(createBean(cursor, null, false));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Builds id-only beans through createEmpty and returns them as WelroRiaInterface values. This
   * avoids mapping every column when only the keys are needed.
   */
  public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset)
  {
    List<WelroRiaInterface> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere(where);
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy,
          limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
      while (cursor.moveToNext())
      {
        list.add(createEmpty(cursor));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Still runs the whole paged query and keeps only the first bean. Passing limit 1 with offset 0
   * stops extra rows from being mapped. Returns null when nothing matches or the query fails.
   */
  public static RouteNode getFirst(String where, String orderBy, int limit, int offset)
  {
    List<RouteNode> list = get(where, orderBy, limit, offset);
    if (list.size() > 0)
    {
      return list.get(0);
    }
    return null;
  }
  
  /**
   * Same as getFirst, but the bean includes its full user, loaded through getFull.
   */
  public static RouteNode getFirstFull(String where, String orderBy, int limit, int offset)
  {
    List<RouteNode> list = getFull(where, orderBy, limit, offset);
    if (list.size() > 0)
    {
      return list.get(0);
    }
    return null;
  }
  
  /**
   * Matches the id against a double-quoted literal and maps only the first row. A null uuid throws
   * inside the try, so the result is null, the same as when the row is missing.
   */
  public static RouteNode getFull(UUID uuid)
  {
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere("id = \"" + uuid.toString() + "\"");
      // No limit argument is passed. moveToFirst alone decides that only one row is mapped.
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      if (cursor.moveToFirst())
      {
        return createBean(cursor, null, true);
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return null;
  }
  
  /**
   * Unfiltered paged query whose beans each load their user row, so it costs one more lookup per
   * row than getAll.
   */
  public static List<RouteNode> getFullAll(String orderBy, int limit, int offset)
  {
    List<RouteNode> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy,
          limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
      while (cursor.moveToNext())
      {
        list.add(createBean(cursor, null, true));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Text values are quoted with sqlEscapeString here, because persist pastes the builder's values
   * straight into the SQL text. Numbers and flags go in unquoted. endBean closes each bean's value
   * set, so the list adds one row per node.
   */
  public static WelroRiaInsertBuilder getInsertRouteNode(List<RouteNode> list)
  {
    WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
    for (RouteNode node : list)
    {
      // Only the user's id is stored. createBean rebuilds either a bare User or the whole user
      // from it.
      builder.put("user_id", node.getUser() != null ? DatabaseUtils.sqlEscapeString(node.getUser().getId().toString()) : null);
      builder.put("terminal_short_id", node.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(node.getTerminalShortId()) : null);
      builder.put("latitude", node.getLatitude());
      builder.put("longitude", node.getLongitude());
      builder.put("velocity", node.getVelocity());
      builder.put("id", node.getId() != null ? DatabaseUtils.sqlEscapeString(node.getId().toString()) : null);
      builder.put("_id", node.getInternalID());
      // Dates become epoch milliseconds, which createBean turns back into Date objects.
      builder.put("created_at", node.getCreatedAt() != null ? Long.valueOf(node.getCreatedAt().getTime()) : null);
      builder.put("updated_at", node.getUpdatedAt() != null ? Long.valueOf(node.getUpdatedAt().getTime()) : null);
      builder.put("sync_record_last_update", node.getLastSyncAt() != null ? Long.valueOf(node.getLastSyncAt().getTime()) : null);
      builder.put("sync_order_column", node.getSyncOrder());
      builder.put("active", node.isActive());
      builder.put("is_synced", node.isSynced());
      builder.put("is_read_only", node.isReadOnly());
      builder.put("source", node.getSource() != null ? DatabaseUtils.sqlEscapeString(node.getSource().toString()) : null);
      builder.endBean();
    }
    return builder;
  }
  
  /**
   * Holds only the pushable fields: id, _id, the sync columns, is_synced and is_read_only are left
   * out. In org.json, putting a null value removes the key, so fields that are not set are missing
   * from the object rather than JSON nulls.
   */
  public static JSONObject getJSONObject(RouteNode node, WelroRiaDateInferface dateInterface)
    throws JSONException
  {
    JSONObject object = new JSONObject();
    object.put("user_id", node.getUser() != null ? node.getUser().getId().toString() : null);
    object.put("terminal_short_id", node.getTerminalShortId() != null ? node.getTerminalShortId() : null);
    object.put("latitude", node.getLatitude());
    object.put("longitude", node.getLongitude());
    object.put("velocity", node.getVelocity());
    object.put("created_at", node.getCreatedAt() != null ? dateInterface.parse(node.getCreatedAt()) : null);
    object.put("updated_at", node.getUpdatedAt() != null ? dateInterface.parse(node.getUpdatedAt()) : null);
    object.put("active", node.isActive());
    object.put("source", node.getSource() != null ? node.getSource().toString() : null);
    return object;
  }
  
  /**
   * Names the columns the sync peer sends. These are the keys parseBean reads, so the two lists
   * must change together.
   */
  public static JSONArray getPullableAttributes()
    throws JSONException
  {
    JSONArray array = new JSONArray();
    array.put("user_id");
    array.put("terminal_short_id");
    array.put("latitude");
    array.put("longitude");
    array.put("velocity");
    array.put("id");
    array.put("created_at");
    array.put("updated_at");
    array.put("sync_record_last_update");
    array.put("sync_order_column");
    array.put("active");
    array.put("source");
    return array;
  }
  
  /**
   * Names the nine pushed columns. Their positions must match the value positions in
   * getPushableRow; for example, position 5 is created_at in both.
   */
  public static JSONArray getPushableAttributes()
    throws JSONException
  {
    JSONArray array = new JSONArray();
    array.put("user_id");
    array.put("terminal_short_id");
    array.put("latitude");
    array.put("longitude");
    array.put("velocity");
    array.put("created_at");
    array.put("updated_at");
    array.put("active");
    array.put("source");
    return array;
  }
  
  /**
   * Appending null to a JSONArray still takes a slot, so each value stays at the index of its name
   * in getPushableAttributes even when a field is empty.
   */
  public static JSONArray getPushableRow(RouteNode node, WelroRiaDateInferface dateInterface)
    throws JSONException
  {
    JSONArray array = new JSONArray();
    array.put(node.getUser() != null ? node.getUser().getId().toString() : null);
    array.put(node.getTerminalShortId() != null ? node.getTerminalShortId() : null);
    array.put(node.getLatitude());
    array.put(node.getLongitude());
    array.put(node.getVelocity());
    array.put(node.getCreatedAt() != null ? dateInterface.parse(node.getCreatedAt()) : null);
    array.put(node.getUpdatedAt() != null ? dateInterface.parse(node.getUpdatedAt()) : null);
    array.put(node.isActive());
    array.put(node.getSource() != null ? node.getSource().toString() : null);
    return array;
  }
  
  /**
   * Same lookup as getFull(UUID), but the user is only an id-only User, with no extra query.
   */
  public static RouteNode getRouteNode(UUID uuid)
  {
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere("id = \"" + uuid.toString() + "\"");
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      if (cursor.moveToFirst())
      {
        // A row found here builds a new bean. A missing row, or a null uuid caught below, leads to
        // null.
        return createBean(cursor, null, false);
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return null;
  }
  
  /**
   * latitude, longitude, velocity and active are required: getDouble and getBoolean throw a
   * JSONException when a key is missing or null. The other keys may be null. Dates are parsed with
   * the given format, and a parse failure propagates to the caller. _id, is_synced and
   * is_read_only stay unset.
   */
  public static RouteNode parseBean(JSONObject object, DateFormat format)
    throws Exception
  {
    RouteNode node = new RouteNode();
    // Only the user's id is taken, so the bean holds an id-only User, as in the non-full reads.
    node.setUser(!object.isNull("user_id") ? new User(UUID.fromString(object.getString("user_id"))) : null);
    node.setTerminalShortId(!object.isNull("terminal_short_id") ? object.getString("terminal_short_id") : null);
    node.setLatitude(object.getDouble("latitude"));
    node.setLongitude(object.getDouble("longitude"));
    node.setVelocity(object.getDouble("velocity"));
    node.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
    node.setCreatedAt(!object.isNull("created_at") ? format.parse(object.getString("created_at")) : null);
    node.setUpdatedAt(!object.isNull("updated_at") ? format.parse(object.getString("updated_at")) : null);
    node.setLastSyncAt(!object.isNull("sync_record_last_update") ? format.parse(object.getString("sync_record_last_update")) : null);
    // The isNull check keeps a missing sync order as null instead of having getLong throw.
    node.setSyncOrder(!object.isNull("sync_order_column") ? Long.valueOf(object.getLong("sync_order_column")) : null);
    node.setActive(object.getBoolean("active"));
    node.setSource(!object.isNull("source") ? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);
    return node;
  }
  
  /**
   * An empty list writes nothing. All statements are built before any is run, and the do-while
   * builds at least one. With INSERT OR REPLACE, a row that clashes with an existing one on a
   * unique or primary key replaces it instead of failing.
   */
  public static void persist(List<RouteNode> list)
    throws SQLException
  {
    if (!list.isEmpty())
    {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder insertBuilder = getInsertRouteNode(list);
      List<String> statements = new ArrayList<>();
      // Rows are inserted in batches of up to 20 values per statement
      do
      {
        statements.add("INSERT OR REPLACE INTO " + "route_nodes" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";");
      }
      while (insertBuilder.isNext());
      // The statements run one after another with no transaction of their own here. A failure
      // partway through leaves the earlier batches written and throws out of this method.
      for (String statement : statements)
      {
        db.execSQL(statement);
      }
      // Logs the elapsed milliseconds for the whole batch.
      Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * Reloads the row with the node's id into the same instance. It returns that instance when the
   * row exists, or null when the row is missing. A null node, or a node with a null id, also gives
   * null; the second case comes through the catch block.
   */
  public static RouteNode refresh(RouteNode node)
  {
    if (node != null)
    {
      Cursor cursor = null;
      try
      {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("route_nodes");
        builder.appendWhere("id = \"" + node.getId().toString() + "\"");
        cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
          return createBean(cursor, node, false);
        }
      }
      catch (Exception e)
      {
        Log.e("TableWelroRia", e.toString());
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
    }
    return null;
  }
  
  /**
   * Same as refresh, but the user is reloaded in full through UserTableWelroRia.
   */
  public static RouteNode refreshFull(RouteNode node)
  {
    if (node != null)
    {
      Cursor cursor = null;
      try
      {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("route_nodes");
        builder.appendWhere("id = \"" + node.getId().toString() + "\"");
        cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
          return createBean(cursor, node, true);
        }
      }
      catch (Exception e)
      {
        Log.e("TableWelroRia", e.toString());
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
    }
    return null;
  }
  
  /**
   * builder.build() supplies the SET list. The row is picked by its id inside single quotes, and a
   * null id is written as the text null. A null node does nothing.
   */
  public static void update(WelroRiaUpdateBuilder builder, RouteNode node)
    throws SQLException
  {
    if (node != null)
    {
      long start = System.currentTimeMillis();
      WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "route_nodes" + " SET " + builder.build() + " WHERE " + "id" + "='" + node.getId() + "'" + ";");
      Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * There is no limit here, so every matching row is mapped before the first one is returned.
   */
  public static RouteNode getFirst(String where, String orderBy)
  {
    List<RouteNode> list = get(where, orderBy);
    if (list.size() > 0)
    {
      return list.get(0);
    }
    return null;
  }
  
  /**
   * Maps every matching row with its full user, then returns the first one, or null when the list
   * is empty.
   */
  public static RouteNode getFirstFull(String where, String orderBy)
  {
    List<RouteNode> list = getFull(where, orderBy);
    if (list.size() > 0)
    {
      return list.get(0);
    }
    return null;
  }
  
  /**
   * The where text is used as it stands, and a null where skips the update entirely. Every row
   * that matches the condition gets the same SET values.
   */
  public static void update(WelroRiaUpdateBuilder builder, String where)
    throws SQLException
  {
    if (where != null)
    {
      long start = System.currentTimeMillis();
      WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "route_nodes" + " SET " + builder.build() + " WHERE " + where + ";");
      Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * Paged query with a condition whose beans load their full user, using the same offset and limit
   * rule as get.
   */
  public static List<RouteNode> getFull(String where, String orderBy, int limit, int offset)
  {
    List<RouteNode> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere(where);
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy,
          limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
      while (cursor.moveToNext())
      {
        list.add(createBean(cursor, null, true));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Unpaged filtered read. On an error it returns the beans mapped before the exception.
   */
  public static List<RouteNode> get(String where, String orderBy)
  {
    List<RouteNode> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere(where);
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
      while (cursor.moveToNext())
      {
        list.add(createBean(cursor, null, false));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Writes one bean in a single INSERT OR REPLACE statement. A null node does nothing.
   */
  public static void persist(RouteNode node)
    throws SQLException
  {
    if (node != null)
    {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder insertBuilder = getInsertRouteNode(node);
      db.execSQL("INSERT OR REPLACE INTO " + "route_nodes" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";");
      Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * Single-bean form of the list builder. The two put sequences must keep the same columns in the
   * same order, or single and batch inserts will write different rows.
   */
  public static WelroRiaInsertBuilder getInsertRouteNode(RouteNode node)
  {
    WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
    builder.put("user_id", node.getUser() != null ? DatabaseUtils.sqlEscapeString(node.getUser().getId().toString()) : null);
    builder.put("terminal_short_id", node.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(node.getTerminalShortId()) : null);
    builder.put("latitude", node.getLatitude());
    builder.put("longitude", node.getLongitude());
    builder.put("velocity", node.getVelocity());
    builder.put("id", node.getId() != null ? DatabaseUtils.sqlEscapeString(node.getId().toString()) : null);
    builder.put("_id", node.getInternalID());
    builder.put("created_at", node.getCreatedAt() != null ? Long.valueOf(node.getCreatedAt().getTime()) : null);
    builder.put("updated_at", node.getUpdatedAt() != null ? Long.valueOf(node.getUpdatedAt().getTime()) : null);
    builder.put("sync_record_last_update", node.getLastSyncAt() != null ? Long.valueOf(node.getLastSyncAt().getTime()) : null);
    builder.put("sync_order_column", node.getSyncOrder());
    builder.put("active", node.isActive());
    builder.put("is_synced", node.isSynced());
    builder.put("is_read_only", node.isReadOnly());
    builder.put("source", node.getSource() != null ? DatabaseUtils.sqlEscapeString(node.getSource().toString()) : null);
    builder.endBean();
    return builder;
  }
  
  /**
   * Unpaged filtered read whose beans each load their full user through createBean's full path.
   */
  public static List<RouteNode> getFull(String where, String orderBy)
  {
    List<RouteNode> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("route_nodes");
      builder.appendWhere(where);
      cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
      while (cursor.moveToNext())
      {
        list.add(createBean(cursor, null, true));
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return list;
  }
}

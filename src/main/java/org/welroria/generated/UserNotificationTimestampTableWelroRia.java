/*
 * Maps rows of the user_notification_timestamps SQLite table to UserNotificationTimestamp beans
 * and back again. Reads put a caller-supplied where clause into an SQLiteQueryBuilder and project
 * the select columns. Each cursor row then goes through createBean, which reads cells by position,
 * so the select array and createBean must stay in step. The full variants also load each row's
 * user. Writes build INSERT OR REPLACE statements through WelroRiaInsertBuilder, or UPDATE
 * statements from a WelroRiaUpdateBuilder, and run them directly on
 * WelroRiaDatabaseHelper.getDB(); the JSON helpers convert beans for sync. Read methods catch
 * every exception, log it and return an empty list, zero or null instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotificationTimestamp;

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

public class UserNotificationTimestampTableWelroRia
{
  /**
   * Counts the rows that match where, which goes into the query as raw SQL. Any exception is
   * logged, and the value read so far is returned, which is 0 if the query itself failed.
   */
  public static long countOf(String where)
  {
    Cursor localCursor = null;
    long l = 0L;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere(where);
      // SQL count(id) counts only rows whose id is not NULL, so rows with a NULL id are left out
      // of the total.
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[] { "count(id) " }, null, null, null, null, null, null);
      // An aggregate without GROUP BY yields exactly one row, so the loop reads a single value.
      while (localCursor.moveToNext()) {
        l = localCursor.getLong(0);
      }
      if (localCursor != null) {
        localCursor.close();
      }
      return l;
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return l;
  }
  
  /**
   * Reads one row laid out as in select. A null or NULL cell becomes a null field. When full is
   * true the user is loaded through UserTableWelroRia, one extra query per row. Otherwise only a
   * User holding the id is built. If pbean is given it is filled in place and returned.
   */
  public static UserNotificationTimestamp createBean(Cursor cursor, UserNotificationTimestamp pbean, boolean full)
  {
    if (pbean == null) {
      pbean = new UserNotificationTimestamp();
    }
    if (cursor.getString(0) != null) {
      // A full read makes an extra lookup for each row through UserTableWelroRia. Otherwise a User
      // carrying only the id is built from the same UUID text.
      pbean.setUser(full? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(0))) : new User(UUID.fromString(cursor.getString(0))));
    } else {
      pbean.setUser(null);
    }
    pbean.setChannel(cursor.getString(1));
    // Dates are stored as epoch milliseconds, the same form getTime() produces when the insert
    // builders write them.
    pbean.setReadAt(!cursor.isNull(2)? new Date(cursor.getLong(2)) : null);
    pbean.setId(cursor.getString(3) != null? UUID.fromString(cursor.getString(3)) : null);
    pbean.setInternalID(!cursor.isNull(4)? Long.valueOf(cursor.getLong(4)) : null);
    pbean.setCreatedAt(!cursor.isNull(5)? new Date(cursor.getLong(5)) : null);
    pbean.setUpdatedAt(!cursor.isNull(6)? new Date(cursor.getLong(6)) : null);
    pbean.setLastSyncAt(!cursor.isNull(7)? new Date(cursor.getLong(7)) : null);
    pbean.setSyncOrder(!cursor.isNull(8)? Long.valueOf(cursor.getLong(8)) : null);
    // Booleans are stored as integers and any positive value reads as true, so 1 gives true and 0
    // gives false.
    pbean.setActive(!cursor.isNull(9)? Boolean.valueOf(cursor.getInt(9) > 0) : null);
    pbean.setSynced(!cursor.isNull(10)? Boolean.valueOf(cursor.getInt(10) > 0) : null);
    pbean.setReadOnly(!cursor.isNull(11)? Boolean.valueOf(cursor.getInt(11) > 0) : null);
    // Source.valueOf throws IllegalArgumentException for a name that is not a constant. Inside the
    // list readers this ends the loop, and the rows read before it are returned.
    pbean.setSource(cursor.getString(12) != null? PushableAbstractBean.Source.valueOf(cursor.getString(12)) : null);
    return pbean;
  }
  
  /**
   * Builds a bean that carries only the id cell, typed to match that cell's SQLite storage type. A
   * NULL cell (type 0) matches no case and leaves the id unset.
   */
  public static UserNotificationTimestamp createEmpty(Cursor cursor)
  {
    UserNotificationTimestamp p = new UserNotificationTimestamp();
    // type codes follow Cursor.FIELD_TYPE_INTEGER, _FLOAT, _STRING, _BLOB
    switch (cursor.getType(0))
    {
    case 1: 
      p.setId(Integer.valueOf(cursor.getInt(0)));
      break;
    case 2: 
      p.setId(Float.valueOf(cursor.getFloat(0)));
      break;
    case 3: 
      p.setId(cursor.getString(0));
      break;
    case 4: 
      p.setId(cursor.getBlob(0));
    }
    return p;
  }
  
  /**
   * Returns matching rows as beans whose users hold only an id. A row that fails to convert stops
   * the read, and the beans collected up to that point are returned.
   */
  public static List<UserNotificationTimestamp> get(String where, String order, int limit, int offset)
  {
    Cursor localCursor = null;
    List<UserNotificationTimestamp> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere(where);
      // The limit string is "offset,limit" only when limit > 0 and offset >= 0. For example,
      // offset 40 and limit 20 give "40,20", which SQLite reads as skip 40, take 20. A limit of 0
      // or less returns all rows and ignores the offset.
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0? offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null : null);
      while (localCursor.moveToNext()) {
        list.add(createBean(localCursor, null, false));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * Same as get but with no where clause, so every row in the table is a candidate.
   */
  public static List<UserNotificationTimestamp> getAll(String order, int limit, int offset)
  {
    Cursor localCursor = null;
    List<UserNotificationTimestamp> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0? offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null : null);
      while (localCursor.moveToNext()) {
        list.add(createBean(localCursor, null, false));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * Projection holding only the id column, used by getEmpty.
   */
  public static String[] selectID = { "id" };
  
  /**
   * Reads only the id of each matching row, so it is cheaper than get when the other fields are
   * not needed. The paging works the same way as in get.
   */
  public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset)
  {
    Cursor localCursor = null;
    List<WelroRiaInterface> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere(where);
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limit > 0? offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null : null);
      while (localCursor.moveToNext()) {
        // createEmpty's results are added as WelroRiaInterface elements, which means
        // UserNotificationTimestamp must implement that interface.
        list.add(createEmpty(localCursor));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * Runs the paged get and keeps the first element. It returns null when nothing matches or when
   * the query failed, because get returns an empty list in both cases.
   */
  public static UserNotificationTimestamp getFirst(String where, String order, int limit, int offset)
  {
    List<UserNotificationTimestamp> list = get(where, order, limit, offset);
    return list.size() > 0? list.get(0) : null;
  }
  
  /**
   * Like getFirst, but the user of the returned bean is fully loaded.
   */
  public static UserNotificationTimestamp getFirstFull(String where, String order, int limit, int offset)
  {
    List<UserNotificationTimestamp> list = getFull(where, order, limit, offset);
    return list.size() > 0? list.get(0) : null;
  }
  
  /**
   * Looks up one row by id with its user loaded. A null uuid throws inside the try, so it is
   * logged and null is returned.
   */
  public static UserNotificationTimestamp getFull(UUID uuid)
  {
    Cursor localCursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      // In SQLite, a double-quoted token that names no column is read as a string literal, so the
      // UUID text is compared as a string.
      builder.appendWhere("id = \"" + uuid.toString() + "\"");
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      // Only the first row is read; any further rows with the same id are ignored.
      if (localCursor.moveToFirst()) {
        return createBean(localCursor, null, true);
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return null;
  }
  
  /**
   * Reads every row with its user loaded, which costs one extra user query per row.
   */
  public static List<UserNotificationTimestamp> getFullAll(String order, int limit, int offset)
  {
    Cursor localCursor = null;
    List<UserNotificationTimestamp> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0? offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null : null);
      while (localCursor.moveToNext()) {
        list.add(createBean(localCursor, null, true));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * Each bean contributes one value tuple, made of put calls closed by endBean. The columns are
   * put in the same order as in the single-bean overload.
   */
  public static WelroRiaInsertBuilder getInsertUserNotificationTimestamp(List<UserNotificationTimestamp> pbeans)
  {
    WelroRiaInsertBuilder ibuilder = new WelroRiaInsertBuilder();
    for (UserNotificationTimestamp pbean : pbeans)
    {
      // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, because
      // these values are spliced into the SQL text.
      ibuilder.put("user_id", pbean.getUser() != null? DatabaseUtils.sqlEscapeString(pbean.getUser().getId().toString()) : null);
      ibuilder.put("channel", pbean.getChannel() != null? DatabaseUtils.sqlEscapeString(pbean.getChannel()) : null);
      ibuilder.put("read_at", pbean.getReadAt() != null? Long.valueOf(pbean.getReadAt().getTime()) : null);
      ibuilder.put("id", pbean.getId() != null? DatabaseUtils.sqlEscapeString(pbean.getId().toString()) : null);
      // _id is the internal row key and is passed as is; null is allowed.
      ibuilder.put("_id", pbean.getInternalID());
      ibuilder.put("created_at", pbean.getCreatedAt() != null? Long.valueOf(pbean.getCreatedAt().getTime()) : null);
      ibuilder.put("updated_at", pbean.getUpdatedAt() != null? Long.valueOf(pbean.getUpdatedAt().getTime()) : null);
      ibuilder.put("sync_record_last_update", pbean.getLastSyncAt() != null? Long.valueOf(pbean.getLastSyncAt().getTime()) : null);
      ibuilder.put("sync_order_column", pbean.getSyncOrder());
      ibuilder.put("active", pbean.isActive());
      ibuilder.put("is_synced", pbean.isSynced());
      ibuilder.put("is_read_only", pbean.isReadOnly());
      ibuilder.put("source", pbean.getSource() != null? DatabaseUtils.sqlEscapeString(pbean.getSource().toString()) : null);
      ibuilder.endBean();
    }
    return ibuilder;
  }
  
  /**
   * Builds the sync object from the seven pushable fields, so id, _id and the sync bookkeeping
   * columns are not sent. Dates are converted through df.parse.
   */
  public static JSONObject getJSONObject(UserNotificationTimestamp pbean, WelroRiaDateInferface df)
    throws JSONException
  {
    JSONObject pbeanjs = new JSONObject();
    // In org.json, putting a null value removes the key, so a null field is left out of the object
    // rather than written as JSON null.
    pbeanjs.put("user_id", pbean.getUser() != null? pbean.getUser().getId().toString() : null);
    pbeanjs.put("channel", pbean.getChannel() != null? pbean.getChannel() : null);
    pbeanjs.put("read_at", pbean.getReadAt() != null? df.parse(pbean.getReadAt()) : null);
    pbeanjs.put("created_at", pbean.getCreatedAt() != null? df.parse(pbean.getCreatedAt()) : null);
    pbeanjs.put("updated_at", pbean.getUpdatedAt() != null? df.parse(pbean.getUpdatedAt()) : null);
    pbeanjs.put("active", pbean.isActive());
    pbeanjs.put("source", pbean.getSource() != null? pbean.getSource().toString() : null);
    return pbeanjs;
  }
  
  /**
   * Names the columns requested when pulling. Unlike the pushable list, it includes id,
   * sync_record_last_update and sync_order_column, which are the extra keys that parseBean reads.
   */
  public static JSONArray getPullableAttributes()
    throws JSONException
  {
    JSONArray attrs = new JSONArray();
    attrs.put("user_id");
    attrs.put("channel");
    attrs.put("read_at");
    attrs.put("id");
    attrs.put("created_at");
    attrs.put("updated_at");
    attrs.put("sync_record_last_update");
    attrs.put("sync_order_column");
    attrs.put("active");
    attrs.put("source");
    return attrs;
  }
  
  /**
   * These seven names must keep the order that getPushableRow writes its values in, because the
   * row carries values by position only.
   */
  public static JSONArray getPushableAttributes()
    throws JSONException
  {
    JSONArray attrs = new JSONArray();
    attrs.put("user_id");
    attrs.put("channel");
    attrs.put("read_at");
    attrs.put("created_at");
    attrs.put("updated_at");
    attrs.put("active");
    attrs.put("source");
    return attrs;
  }
  
  /**
   * Same fields as getJSONObject but as a positional array, ordered to match
   * getPushableAttributes.
   */
  public static JSONArray getPushableRow(UserNotificationTimestamp pbean, WelroRiaDateInferface df)
    throws JSONException
  {
    JSONArray row = new JSONArray();
    row.put(pbean.getUser() != null? pbean.getUser().getId().toString() : null);
    row.put(pbean.getChannel() != null? pbean.getChannel() : null);
    row.put(pbean.getReadAt() != null? df.parse(pbean.getReadAt()) : null);
    row.put(pbean.getCreatedAt() != null? df.parse(pbean.getCreatedAt()) : null);
    row.put(pbean.getUpdatedAt() != null? df.parse(pbean.getUpdatedAt()) : null);
    row.put(pbean.isActive());
    row.put(pbean.getSource() != null? pbean.getSource().toString() : null);
    return row;
  }
  
  /**
   * Same lookup as getFull(UUID) but without loading the user; null is returned when nothing
   * matches, the id is null or the read fails.
   */
  public static UserNotificationTimestamp getUserNotificationTimestamp(UUID id)
  {
    Cursor localCursor = null;
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere("id = \"" + id.toString() + "\"");
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      if (localCursor.moveToFirst()) {
        return createBean(localCursor, null, false);
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return null;
  }
  
  /**
   * Inverse of getJSONObject for the pulled attributes. Bad UUID text, a date df cannot parse or
   * an unknown source name all propagate to the caller. The internal id, synced and read-only
   * flags are left unset.
   */
  public static UserNotificationTimestamp parseBean(JSONObject pbeanjs, DateFormat df)
    throws Exception
  {
    UserNotificationTimestamp pbean = new UserNotificationTimestamp();
    // Only the user's id is known from the JSON, so a bare User is built around it.
    pbean.setUser(!pbeanjs.isNull("user_id")? new User(UUID.fromString(pbeanjs.getString("user_id"))) : null);
    pbean.setChannel(!pbeanjs.isNull("channel")? pbeanjs.getString("channel") : null);
    pbean.setReadAt(!pbeanjs.isNull("read_at")? df.parse(pbeanjs.getString("read_at")) : null);
    pbean.setId(!pbeanjs.isNull("id")? UUID.fromString(pbeanjs.getString("id")) : null);
    pbean.setCreatedAt(!pbeanjs.isNull("created_at")? df.parse(pbeanjs.getString("created_at")) : null);
    pbean.setUpdatedAt(!pbeanjs.isNull("updated_at")? df.parse(pbeanjs.getString("updated_at")) : null);
    pbean.setLastSyncAt(!pbeanjs.isNull("sync_record_last_update")? df.parse(pbeanjs.getString("sync_record_last_update")) : null);
    pbean.setSyncOrder(!pbeanjs.isNull("sync_order_column")? Long.valueOf(pbeanjs.getLong("sync_order_column")) : null);
    // active is read without a null check, so the object must carry a boolean active key or a
    // JSONException is thrown.
    pbean.setActive(Boolean.valueOf(pbeanjs.getBoolean("active")));
    pbean.setSource(!pbeanjs.isNull("source")? PushableAbstractBean.Source.valueOf(pbeanjs.getString("source")) : null);
    return pbean;
  }
  
  /**
   * Writes the beans with INSERT OR REPLACE. In SQLite, a row that clashes on a unique or primary
   * key is deleted and replaced by the new one. An empty list returns before touching the
   * database.
   */
  public static void persist(List<UserNotificationTimestamp> pbeans)
    throws SQLException
  {
    if (pbeans.isEmpty()) {
      return;
    }
    long start = System.currentTimeMillis();
    SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
    WelroRiaInsertBuilder ibuilder = getInsertUserNotificationTimestamp(pbeans);
    ArrayList<String> queries = new ArrayList<>();
    // rows are inserted in batches of 20 per statement
    do
    {
      // The do-while builds the first statement before isNext is checked, which is correct here
      // because the list is known to be non-empty.
      queries.add("INSERT OR REPLACE INTO " + "user_notification_timestamps" + " " + ibuilder.getColumns() + " VALUES " + ibuilder.getNumberOfValues(20) + ";");
    } while (ibuilder.isNext());
    // The statements are run one at a time, and this method opens no transaction around them.
    for (String q : queries) {
      db.execSQL(q);
    }
    Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
  }
  
  /**
   * Re-reads the row with the bean's id and overwrites that same object in place, then returns it.
   * It returns null if the bean is null, its id is null, no row matches or the read fails; in the
   * no-row case the bean is left unchanged.
   */
  public static UserNotificationTimestamp refresh(UserNotificationTimestamp pbean)
  {
    Cursor localCursor = null;
    try
    {
      if (pbean != null)
      {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("user_notification_timestamps");
        builder.appendWhere("id = \"" + pbean.getId().toString() + "\"");
        localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        if (localCursor.moveToFirst()) {
          return createBean(localCursor, pbean, false);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return null;
  }
  
  /**
   * Unlike refresh, it passes full as true, so the user is loaded.
   */
  public static UserNotificationTimestamp refreshFull(UserNotificationTimestamp pbean)
  {
    // The same null returns as in refresh apply here.
    Cursor localCursor = null;
    try
    {
      if (pbean != null)
      {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("user_notification_timestamps");
        builder.appendWhere("id = \"" + pbean.getId().toString() + "\"");
        localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        if (localCursor.moveToFirst()) {
          return createBean(localCursor, pbean, true);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return null;
  }
  
  /**
   * Runs one UPDATE whose SET clause comes from builder.build(), matching the row on the bean's id
   * in a single-quoted literal. A null bean does nothing.
   */
  public static void update(WelroRiaUpdateBuilder builder, UserNotificationTimestamp pbean)
    throws SQLException
  {
    if (pbean != null)
    {
      long start = System.currentTimeMillis();
      WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "user_notification_timestamps" + " SET " + builder.build() + " WHERE " + "id" + "='" + pbean.getId() + "'" + ";");
      Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * This overload has no limit, so every matching row is converted before the first one is kept.
   */
  public static UserNotificationTimestamp getFirst(String where, String order)
  {
    List<UserNotificationTimestamp> list = get(where, order);
    return list.size() > 0? list.get(0) : null;
  }
  
  /**
   * Unpaged form of get; all matching rows are read.
   */
  public static List<UserNotificationTimestamp> get(String where, String order)
  {
    Cursor localCursor = null;
    List<UserNotificationTimestamp> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere(where);
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
      while (localCursor.moveToNext()) {
        list.add(createBean(localCursor, null, false));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * Unpaged; every matching row loads its user before the first one is kept.
   */
  public static UserNotificationTimestamp getFirstFull(String where, String order)
  {
    List<UserNotificationTimestamp> list = getFull(where, order);
    return list.size() > 0? list.get(0) : null;
  }
  
  /**
   * Paged like get, but each row also loads its user, so one query becomes 1 + n.
   */
  public static List<UserNotificationTimestamp> getFull(String where, String order, int limit, int offset)
  {
    Cursor localCursor = null;
    List<UserNotificationTimestamp> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere(where);
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0? offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null : null);
      while (localCursor.moveToNext()) {
        list.add(createBean(localCursor, null, true));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * Single-bean insert or replace, built from a one-tuple builder. A null bean is skipped without
   * touching the database.
   */
  public static void persist(UserNotificationTimestamp pbean)
    throws SQLException
  {
    if (pbean != null)
    {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder ibuilder = getInsertUserNotificationTimestamp(pbean);
      db.execSQL("INSERT OR REPLACE INTO " + "user_notification_timestamps" + " " + ibuilder.getColumns() + " VALUES " + ibuilder.getNumberOfValues(1) + ";");
      Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * Applies the SET clause to every row matching the raw where clause. A null where runs nothing,
   * which stops an unfiltered update of the whole table.
   */
  public static void update(WelroRiaUpdateBuilder builder, String where)
    throws SQLException
  {
    if (where != null)
    {
      long start = System.currentTimeMillis();
      WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "user_notification_timestamps" + " SET " + builder.build() + " WHERE " + where + ";");
      Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }
  }
  
  /**
   * Puts the columns in the same order as the list overload, so statements from both builders
   * share one column layout.
   */
  public static WelroRiaInsertBuilder getInsertUserNotificationTimestamp(UserNotificationTimestamp pbean)
  {
    WelroRiaInsertBuilder ibuilder = new WelroRiaInsertBuilder();
    ibuilder.put("user_id", pbean.getUser() != null? DatabaseUtils.sqlEscapeString(pbean.getUser().getId().toString()) : null);
    ibuilder.put("channel", pbean.getChannel() != null? DatabaseUtils.sqlEscapeString(pbean.getChannel()) : null);
    ibuilder.put("read_at", pbean.getReadAt() != null? Long.valueOf(pbean.getReadAt().getTime()) : null);
    ibuilder.put("id", pbean.getId() != null? DatabaseUtils.sqlEscapeString(pbean.getId().toString()) : null);
    ibuilder.put("_id", pbean.getInternalID());
    ibuilder.put("created_at", pbean.getCreatedAt() != null? Long.valueOf(pbean.getCreatedAt().getTime()) : null);
    ibuilder.put("updated_at", pbean.getUpdatedAt() != null? Long.valueOf(pbean.getUpdatedAt().getTime()) : null);
    ibuilder.put("sync_record_last_update", pbean.getLastSyncAt() != null? Long.valueOf(pbean.getLastSyncAt().getTime()) : null);
    ibuilder.put("sync_order_column", pbean.getSyncOrder());
    ibuilder.put("active", pbean.isActive());
    ibuilder.put("is_synced", pbean.isSynced());
    ibuilder.put("is_read_only", pbean.isReadOnly());
    ibuilder.put("source", pbean.getSource() != null? DatabaseUtils.sqlEscapeString(pbean.getSource().toString()) : null);
    ibuilder.endBean();
    return ibuilder;
  }
  
  /**
   * Unpaged form of getFull, with one extra user query per row.
   */
  public static List<UserNotificationTimestamp> getFull(String where, String order)
  {
    Cursor localCursor = null;
    List<UserNotificationTimestamp> list = new ArrayList<>();
    try
    {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("user_notification_timestamps");
      builder.appendWhere(where);
      localCursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
      while (localCursor.moveToNext()) {
        list.add(createBean(localCursor, null, true));
      }
      if (localCursor != null) {
        localCursor.close();
      }
    }
    catch (Exception e)
    {
      Log.e("TableWelroRia", e.toString());
      if (localCursor != null) {
        localCursor.close();
      }
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return list;
  }
  
  /**
   * The position of each name here is the cell index createBean reads: 0 is user_id, 3 is id, 4 is
   * _id and 12 is source. Adding or reordering a column means changing createBean to match.
   */
  public static String[] select = { "user_id", "channel", "read_at", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source" };
}

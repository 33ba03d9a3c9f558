/*
 * Maps rows of the SQLite table user_addresses to CartClient beans and back, and converts those
 * beans to and from JSON for syncing. Reads build a SQLiteQueryBuilder over the table and project
 * the select columns. They hand each cursor row to createBean, whose column indices follow the
 * order of select, and on any exception they log it and return what they have: a partial or empty
 * list, null or zero. Writes go through getInsertCartClient, which escapes text values into a
 * WelroRiaInsertBuilder that persist turns into INSERT OR REPLACE statements.
 * getPushableAttributes and getPushableRow must list the same fields in the same order, and
 * parseBean reads the keys getJSONObject writes plus id and the sync columns.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.OrderClient;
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

public class CartClientTableWelroRia
{
  /**
   * Projection for getEmpty, which loads only the id column of each row, so createEmpty reads
   * index 0.
   */
  public static String[] selectID =
    new String[]{"id"};

  /**
   * Column order here is the contract with createBean: index 0 is type, 17 is id, 18 is _id and 26
   * is source, so adding, removing or reordering a name means shifting every matching cursor index
   * there.
   */
  public static String[] select =
    new String[]{"type", "name", "street", "city", "post_code", "post_office", "nip", "phone", "regon_number", "krs_number", "email", "account_number", "apartment_number", "building_number", "floor_number", "latitude", "longitude", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};

  /**
   * Counts rows matching the where fragment with count(id), which skips rows whose id is NULL. The
   * aggregate yields a single row, so the loop reads it once; on an exception the error is logged
   * and 0 is returned, which callers cannot tell apart from an empty match.
   */
  public static long countOf(String where)
  {
    Cursor cursor = null;
    long count = 0;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere(where);
      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[] {"count(id) "}, null, null, null, null, null, null);
      while (cursor.moveToNext())
      {
        count = cursor.getLong(0);
      }
      return count;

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
   * Fills bean from the current cursor row, creating a new CartClient when bean is null, so
   * refresh can overwrite an existing object in place. The cursor must be projected with select;
   * an unknown enum name in type or source, or an id that is not UUID text, throws
   * IllegalArgumentException, which the calling query methods catch, so their loop stops and the
   * rows read so far are returned.
   */
  public static CartClient createBean(Cursor cursor, CartClient bean, boolean deep)
  {
    if (bean == null) {
      bean = new CartClient();
    }

    // Enums are stored by constant name, so valueOf maps the text straight back; NULL stays null.
    bean.setType(cursor.getString(0) != null ? OrderClient.OrderClientType.valueOf(cursor.getString(0)) : null);
    bean.setName(cursor.getString(1));
    bean.setStreet(cursor.getString(2));
    bean.setCity(cursor.getString(3));
    bean.setPostCode(cursor.getString(4));
    bean.setPostOffice(cursor.getString(5));
    bean.setNip(cursor.getString(6));
    bean.setPhone(cursor.getString(7));
    bean.setRegonNumber(cursor.getString(8));
    bean.setKrsNumber(cursor.getString(9));
    bean.setEmail(cursor.getString(10));
    bean.setAccountNumber(cursor.getString(11));
    bean.setApartmentNumber(cursor.getString(12));
    bean.setBuildingNumber(cursor.getString(13));
    bean.setFloorNumber(cursor.getString(14));
    // getDouble cannot return null, so isNull decides whether the coordinate is absent instead of
    // letting a NULL read as a number.
    bean.setLatitude(!cursor.isNull(15) ? Double.valueOf(cursor.getDouble(15)) : null);
    bean.setLongitude(!cursor.isNull(16) ? Double.valueOf(cursor.getDouble(16)) : null);
    // id holds UUID text; fromString throws on anything else.
    bean.setId(cursor.getString(17) != null ? UUID.fromString(cursor.getString(17)) : null);
    bean.setInternalID(!cursor.isNull(18) ? cursor.getLong(18) : null);
    // Timestamps are stored as epoch milliseconds, so a stored 1000 becomes a Date one second
    // after the epoch.
    bean.setCreatedAt(!cursor.isNull(19) ? new Date(cursor.getLong(19)) : null);
    bean.setUpdatedAt(!cursor.isNull(20) ? new Date(cursor.getLong(20)) : null);
    bean.setLastSyncAt(!cursor.isNull(21) ? new Date(cursor.getLong(21)) : null);
    bean.setSyncOrder(!cursor.isNull(22) ? Long.valueOf(cursor.getLong(22)) : null);
    // Booleans are stored as integers: any value above 0 reads as true, 0 or a negative as false,
    // and NULL stays null.
    bean.setActive(!cursor.isNull(23) ? cursor.getInt(23) > 0 : null);
    bean.setSynced(!cursor.isNull(24) ? cursor.getInt(24) > 0 : null);
    bean.setReadOnly(!cursor.isNull(25) ? cursor.getInt(25) > 0 : null);
    bean.setSource(cursor.getString(26) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(26)) : null);
    return bean;
  }

  /**
   * Builds a bean holding only the first column's value, dispatching on Cursor.getType: 1 integer,
   * 2 float, 3 string, 4 blob. A NULL column (type 0) matches no case and leaves the id unset.
   */
  public static CartClient createEmpty(Cursor cursor)
  {
    CartClient bean = new CartClient();
    switch (cursor.getType(0)) {
    case 1:
      bean.setId(Integer.valueOf(cursor.getInt(0)));
      break;
    case 2:
      bean.setId(Float.valueOf(cursor.getFloat(0)));
      break;
    case 3:
      bean.setId(cursor.getString(0));
      break;
    case 4:
      bean.setId(cursor.getBlob(0));
    }

    return bean;
  }

  /**
   * Returns lightweight beans for matching rows, querying only selectID, with the same paging rule
   * as get.
   */
  public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset)
  {
    List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere(where);

      String limitStr = null;
      // Paging applies only when limit is positive and offset is zero or more; the string uses the
      // SQLite offset,count form, so limit 20 and offset 40 give 40,20, which is rows 41 to 60.
      // Otherwise every matching row is returned.
      if ((limit > 0) && (offset > -1)) {
        limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
      }

      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitStr);
      while (cursor.moveToNext()) {
        list.add(createEmpty(cursor));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Reads every row without a where clause, paged by the same limit and offset rule, passing false
   * as deep.
   */
  public static List<CartClient> getAll(String orderBy, int limit, int offset)
  {
    List<CartClient> list = new ArrayList<CartClient>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");

      String limitStr = null;
      if ((limit > 0) && (offset > -1)) {
        limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
      }

      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
      while (cursor.moveToNext()) {
        list.add(createBean(cursor, null, false));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Adds one bean as a row to a new insert builder. Text values go through
   * DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles any quote inside,
   * because persist pastes them straight into SQL; numbers and booleans go in as they are, and
   * dates as epoch milliseconds to match createBean.
   */
  public static WelroRiaInsertBuilder getInsertCartClient(CartClient bean)
  {
    WelroRiaInsertBuilder b = new WelroRiaInsertBuilder();
    b.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
    b.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
    b.put("street", bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
    b.put("city", bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
    b.put("post_code", bean.getPostCode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostCode()) : null);
    b.put("post_office", bean.getPostOffice() != null ? DatabaseUtils.sqlEscapeString(bean.getPostOffice()) : null);
    b.put("nip", bean.getNip() != null ? DatabaseUtils.sqlEscapeString(bean.getNip()) : null);
    b.put("phone", bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()) : null);
    b.put("regon_number", bean.getRegonNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getRegonNumber()) : null);
    b.put("krs_number", bean.getKrsNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getKrsNumber()) : null);
    b.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
    b.put("account_number", bean.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getAccountNumber()) : null);
    b.put("apartment_number", bean.getApartmentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartmentNumber()) : null);
    b.put("building_number", bean.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getBuildingNumber()) : null);
    b.put("floor_number", bean.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getFloorNumber()) : null);
    b.put("latitude", bean.getLatitude());
    b.put("longitude", bean.getLongitude());
    // The UUID is stored as its text form, which createBean and the id lookups compare against.
    b.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
    b.put("_id", bean.getInternalID());
    b.put("created_at", bean.getCreatedAt() != null ? Long.valueOf(bean.getCreatedAt().getTime()) : null);
    b.put("updated_at", bean.getUpdatedAt() != null ? Long.valueOf(bean.getUpdatedAt().getTime()) : null);
    b.put("sync_record_last_update", bean.getLastSyncAt() != null ? Long.valueOf(bean.getLastSyncAt().getTime()) : null);
    b.put("sync_order_column", bean.getSyncOrder());
    b.put("active", bean.isActive());
    b.put("is_synced", bean.isSynced());
    b.put("is_read_only", bean.isReadOnly());
    b.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
    // endBean closes the row; getInsertCartClient(List) calls it once per bean, giving the builder
    // several rows.
    b.endBean();
    return b;
  }

  /**
   * Lists the columns accepted from the server: the pushable set plus id, sync_record_last_update
   * and sync_order_column. _id, is_synced and is_read_only appear in neither list, so they stay
   * local.
   */
  public static JSONArray getPullableAttributes()
    throws JSONException
  {
    JSONArray array = new JSONArray();
    array.put("type");
    array.put("name");
    array.put("street");
    array.put("city");
    array.put("post_code");
    array.put("post_office");
    array.put("nip");
    array.put("phone");
    array.put("regon_number");
    array.put("krs_number");
    array.put("email");
    array.put("account_number");
    array.put("apartment_number");
    array.put("building_number");
    array.put("floor_number");
    array.put("latitude");
    array.put("longitude");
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
   * Column names sent when pushing; position i here names entry i of getPushableRow, so both
   * methods must change together. None of the 21 names is id or a sync column.
   */
  public static JSONArray getPushableAttributes()
    throws JSONException
  {
    JSONArray array = new JSONArray();
    array.put("type");
    array.put("name");
    array.put("street");
    array.put("city");
    array.put("post_code");
    array.put("post_office");
    array.put("nip");
    array.put("phone");
    array.put("regon_number");
    array.put("krs_number");
    array.put("email");
    array.put("account_number");
    array.put("apartment_number");
    array.put("building_number");
    array.put("floor_number");
    array.put("latitude");
    array.put("longitude");
    array.put("created_at");
    array.put("updated_at");
    array.put("active");
    array.put("source");
    return array;
  }

  /**
   * Serialises one bean as a positional array for push, in the exact order of
   * getPushableAttributes. A null field is still appended, keeping later values in their slots.
   */
  public static JSONArray getPushableRow(CartClient bean, WelroRiaDateInferface dateInferface)
    throws JSONException
  {
    JSONArray json = new JSONArray();
    json.put(bean.getType() != null ? bean.getType().toString() : null);
    json.put(bean.getName() != null ? bean.getName() : null);
    json.put(bean.getStreet() != null ? bean.getStreet() : null);
    json.put(bean.getCity() != null ? bean.getCity() : null);
    json.put(bean.getPostCode() != null ? bean.getPostCode() : null);
    json.put(bean.getPostOffice() != null ? bean.getPostOffice() : null);
    json.put(bean.getNip() != null ? bean.getNip() : null);
    json.put(bean.getPhone() != null ? bean.getPhone() : null);
    json.put(bean.getRegonNumber() != null ? bean.getRegonNumber() : null);
    json.put(bean.getKrsNumber() != null ? bean.getKrsNumber() : null);
    json.put(bean.getEmail() != null ? bean.getEmail() : null);
    json.put(bean.getAccountNumber() != null ? bean.getAccountNumber() : null);
    json.put(bean.getApartmentNumber() != null ? bean.getApartmentNumber() : null);
    json.put(bean.getBuildingNumber() != null ? bean.getBuildingNumber() : null);
    json.put(bean.getFloorNumber() != null ? bean.getFloorNumber() : null);
    json.put(bean.getLatitude() != null ? bean.getLatitude() : null);
    json.put(bean.getLongitude() != null ? bean.getLongitude() : null);
    // Dates go out formatted by dateInferface rather than as the epoch milliseconds stored
    // locally.
    json.put(bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt()) : null);
    json.put(bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt()) : null);
    json.put(bean.isActive() != null ? bean.isActive() : null);
    json.put(bean.getSource() != null ? bean.getSource().toString() : null);
    return json;
  }

  /**
   * Builds a keyed form of the same pushable fields. With org.json, putting a null value removes
   * the key, so absent fields are left out rather than written as null, and the isNull check in
   * parseBean treats a missing key the same way.
   */
  public static JSONObject getJSONObject(CartClient bean, WelroRiaDateInferface dateInferface)
    throws JSONException
  {
    JSONObject b = new JSONObject();
    b.put("type", bean.getType() != null ? bean.getType().toString() : null);
    b.put("name", bean.getName() != null ? bean.getName() : null);
    b.put("street", bean.getStreet() != null ? bean.getStreet() : null);
    b.put("city", bean.getCity() != null ? bean.getCity() : null);
    b.put("post_code", bean.getPostCode() != null ? bean.getPostCode() : null);
    b.put("post_office", bean.getPostOffice() != null ? bean.getPostOffice() : null);
    b.put("nip", bean.getNip() != null ? bean.getNip() : null);
    b.put("phone", bean.getPhone() != null ? bean.getPhone() : null);
    b.put("regon_number", bean.getRegonNumber() != null ? bean.getRegonNumber() : null);
    b.put("krs_number", bean.getKrsNumber() != null ? bean.getKrsNumber() : null);
    b.put("email", bean.getEmail() != null ? bean.getEmail() : null);
    b.put("account_number", bean.getAccountNumber() != null ? bean.getAccountNumber() : null);
    b.put("apartment_number", bean.getApartmentNumber() != null ? bean.getApartmentNumber() : null);
    b.put("building_number", bean.getBuildingNumber() != null ? bean.getBuildingNumber() : null);
    b.put("floor_number", bean.getFloorNumber() != null ? bean.getFloorNumber() : null);
    b.put("latitude", bean.getLatitude() != null ? bean.getLatitude() : null);
    b.put("longitude", bean.getLongitude() != null ? bean.getLongitude() : null);
    b.put("created_at", bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt()) : null);
    b.put("updated_at", bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt()) : null);
    b.put("active", bean.isActive() != null ? bean.isActive() : null);
    b.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
    return b;
  }

  /**
   * Builds a bean from a server object using the pullable keys. isNull is true for a missing key
   * or a JSON null, so those fields stay null. Dates must match dateFormat or a ParseException is
   * thrown; _id, is_synced and is_read_only are not read and stay at the bean's defaults.
   */
  public static CartClient parseBean(JSONObject json, DateFormat dateFormat)
    throws Exception
  {
    CartClient bean = new CartClient();
    bean.setType(!json.isNull("type") ? OrderClient.OrderClientType.valueOf(json.getString("type")) : null);
    bean.setName(!json.isNull("name") ? json.getString("name") : null);
    bean.setStreet(!json.isNull("street") ? json.getString("street") : null);
    bean.setCity(!json.isNull("city") ? json.getString("city") : null);
    bean.setPostCode(!json.isNull("post_code") ? json.getString("post_code") : null);
    bean.setPostOffice(!json.isNull("post_office") ? json.getString("post_office") : null);
    bean.setNip(!json.isNull("nip") ? json.getString("nip") : null);
    bean.setPhone(!json.isNull("phone") ? json.getString("phone") : null);
    bean.setRegonNumber(!json.isNull("regon_number") ? json.getString("regon_number") : null);
    bean.setKrsNumber(!json.isNull("krs_number") ? json.getString("krs_number") : null);
    bean.setEmail(!json.isNull("email") ? json.getString("email") : null);
    bean.setAccountNumber(!json.isNull("account_number") ? json.getString("account_number") : null);
    bean.setApartmentNumber(!json.isNull("apartment_number") ? json.getString("apartment_number") : null);
    bean.setBuildingNumber(!json.isNull("building_number") ? json.getString("building_number") : null);
    bean.setFloorNumber(!json.isNull("floor_number") ? json.getString("floor_number") : null);
    bean.setLatitude(!json.isNull("latitude") ? Double.valueOf(json.getDouble("latitude")) : null);
    bean.setLongitude(!json.isNull("longitude") ? Double.valueOf(json.getDouble("longitude")) : null);
    bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
    bean.setCreatedAt(!json.isNull("created_at") ? dateFormat.parse(json.getString("created_at")) : null);
    bean.setUpdatedAt(!json.isNull("updated_at") ? dateFormat.parse(json.getString("updated_at")) : null);
    bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? dateFormat.parse(json.getString("sync_record_last_update")) : null);
    bean.setSyncOrder(!json.isNull("sync_order_column") ? Long.valueOf(json.getLong("sync_order_column")) : null);
    // Unlike the other fields, active has no isNull guard: the key must be present and convertible
    // to a boolean, or getBoolean throws JSONException.
    bean.setActive(Boolean.valueOf(json.getBoolean("active")));
    bean.setSource(!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null);
    return bean;
  }

  /**
   * Writes all beans with INSERT OR REPLACE, so a row whose key clashes with an existing one is
   * replaced. An empty list does nothing.
   */
  public static void persist(List<CartClient> list)
    throws SQLException
  {
    if (!list.isEmpty()) {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder b = getInsertCartClient(list);

      ArrayList<String> sql = new ArrayList<String>();
      // The do/while emits at least one statement, each built with getNumberOfValues(20), and
      // repeats while the builder reports more rows; all statements are collected first and then
      // run in order.
      do
        sql.add("INSERT OR REPLACE INTO " + "user_addresses" + " " + b.getColumns() + " " + "VALUES" + " " + b.getNumberOfValues(20) + ";");
      while (
        b.isNext());

      for (String query : sql) {
        db.execSQL(query);
      }
      long stop = System.currentTimeMillis();
      // Logs elapsed milliseconds for the whole batch, building and execution together.
      Log.i("TableWelroRia", "Persist bean: " + (stop - start));
    }
  }

  /**
   * Single-bean variant: one INSERT OR REPLACE built with getNumberOfValues(1); a null bean is
   * ignored.
   */
  public static void persist(CartClient bean)
    throws SQLException
  {
    if (bean != null) {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder b = getInsertCartClient(bean);
      db.execSQL("INSERT OR REPLACE INTO " + "user_addresses" + " " + b.getColumns() + " " + "VALUES" + " " + b.getNumberOfValues(1) + ";");

      long stop = System.currentTimeMillis();
      Log.i("TableWelroRia", "Persist bean: " + (stop - start));
    }
  }

  /**
   * Reloads the stored row into the given bean and returns that same object, so the caller's
   * instance is updated in place. Returns null when bean is null, when no row has its id, or when
   * reading fails, including a null id.
   */
  public static CartClient refresh(CartClient bean) {
    Cursor cursor = null;
    try {
      if (bean != null) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("user_addresses");
        // SQLite reads a double-quoted token that names no column as a string literal, so this
        // compares id to the UUID text.
        queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
        cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        // Only the first row is read; any further rows with the same id are ignored.
        if (cursor.moveToFirst()) {
          CartClient refreshed = createBean(cursor, bean, false);
          return refreshed;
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
   * Runs b.build() as the SET list against the row whose id equals the bean's id text; a null bean
   * does nothing. Unlike the read methods, failures here are not caught and reach the caller.
   */
  public static void update(WelroRiaUpdateBuilder b, CartClient bean) throws SQLException {
    if (bean != null) {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      // The id is concatenated inside single quotes, matching the quoted text form the insert
      // builder stored.
      db.execSQL("UPDATE " + "user_addresses" + " " + "SET" + " " + b.build() + " " + "WHERE" + " " + "id" + "=" + "'" + bean.getId() + "'" + ";");

      long stop = System.currentTimeMillis();
      Log.i("TableWelroRia", "Update bean: " + (stop - start));
    }
  }

  /**
   * Same update for a caller-given where clause, inserted as is; a null where does nothing, so it
   * never turns into an update of every row.
   */
  public static void update(WelroRiaUpdateBuilder b, String where) throws SQLException {
    if (where != null) {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      db.execSQL("UPDATE " + "user_addresses" + " " + "SET" + " " + b.build() + " " + "WHERE" + " " + where + ";");

      long stop = System.currentTimeMillis();
      Log.i("TableWelroRia", "Update bean: " + (stop - start));
    }
  }

  /**
   * Main paged query: matching rows in orderBy order, as beans built with deep false; any failure
   * is logged and the rows read so far are returned.
   */
  public static List<CartClient> get(String where, String orderBy, int limit, int offset) {
    List<CartClient> list = new ArrayList<CartClient>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere(where);

      String limitStr = null;
      if ((limit > 0) && (offset > -1)) {
        limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
      }

      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
      while (cursor.moveToNext()) {
        list.add(createBean(cursor, null, false));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Same query as get(where, orderBy, limit, offset), passing true as deep to createBean.
   */
  public static List<CartClient> getFull(String where, String orderBy, int limit, int offset) {
    List<CartClient> list = new ArrayList<CartClient>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere(where);

      String limitStr = null;
      if ((limit > 0) && (offset > -1)) {
        limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
      }

      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
      while (cursor.moveToNext()) {
        list.add(createBean(cursor, null, true));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Unpaged form of get; the whole matching set is loaded into the list.
   */
  public static List<CartClient> get(String where, String orderBy) {
    List<CartClient> list = new ArrayList<CartClient>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere(where);
      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
      while (cursor.moveToNext()) {
        list.add(
          createBean(cursor, null, false));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Unpaged form of getFull, passing true as deep for every row.
   */
  public static List<CartClient> getFull(String where, String orderBy) {
    List<CartClient> list = new ArrayList<CartClient>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere(where);
      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
      while (cursor.moveToNext()) {
        list.add(
          createBean(cursor, null, true));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Returns the first bean of the paged query, or null when it is empty; the whole page is still
   * loaded, so a limit of 1 keeps the read small.
   */
  public static CartClient getFirst(String where, String orderBy, int limit, int offset) {
    List<CartClient> list = get(where, orderBy, limit, offset);
    if (list.size() > 0) {
      return (CartClient)list.get(0);
    }
    return null;
  }

  /**
   * Unpaged getFirst; every matching row is read before the first is taken.
   */
  public static CartClient getFirst(String where, String orderBy) {
    List<CartClient> list = get(where, orderBy);
    if (list.size() > 0) {
      return (CartClient)list.get(0);
    }
    return null;
  }

  /**
   * Looks up one row by UUID with deep true; a null id throws inside the try, so it is logged and
   * null is returned, as when no row matches.
   */
  public static CartClient getFull(UUID id) {
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      if (cursor.moveToFirst()) {
        return createBean(cursor, null, true);
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * First bean from the paged getFull query, or null when nothing matches.
   */
  public static CartClient getFirstFull(String where, String orderBy, int limit, int offset)
  {
    List<CartClient> list = getFull(where, orderBy, limit, offset);
    if (list.size() > 0) {
      return (CartClient)list.get(0);
    }
    return null;
  }

  /**
   * First bean from the unpaged getFull query, which reads every match first.
   */
  public static CartClient getFirstFull(String where, String orderBy) {
    List<CartClient> list = getFull(where, orderBy);
    if (list.size() > 0) {
      return (CartClient)list.get(0);
    }
    return null;
  }

  /**
   * Same lookup as getFull(UUID) but passing false as deep.
   */
  public static CartClient getCartClient(UUID id) {
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");
      queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      if (cursor.moveToFirst()) {
        return createBean(cursor, null, false);
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Reloads into the given bean exactly as refresh does, also passing false as deep, with the same
   * null results.
   */
  public static CartClient refreshFull(CartClient bean) {
    Cursor cursor = null;
    try {
      if (bean != null) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("user_addresses");
        queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
        cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        if (cursor.moveToFirst()) {
          CartClient refreshed = createBean(cursor, bean, false);
          return refreshed;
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
   * getAll with deep true: every row, paged by the same limit and offset rule.
   */
  public static List<CartClient> getFullAll(String orderBy, int limit, int offset) {
    List<CartClient> list = new ArrayList<CartClient>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("user_addresses");

      String limitStr = null;
      if ((limit > 0) && (offset > -1)) {
        limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
      }

      cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
      while (cursor.moveToNext()) {
        list.add(createBean(cursor, null, true));
      }
    }
    catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Batch form of getInsertCartClient(CartClient): every bean is added with the same escaping and
   * column order, each ending with endBean, so persist(List) can split the rows across statements.
   * An empty list yields a builder with no rows, which persist(List) never asks for.
   */
  public static WelroRiaInsertBuilder getInsertCartClient(List<CartClient> list) {
    WelroRiaInsertBuilder b = new WelroRiaInsertBuilder();
    for (CartClient bean : list) {
      b.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
      b.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
      b.put("street", bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
      b.put("city", bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
      b.put("post_code", bean.getPostCode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostCode()) : null);
      b.put("post_office", bean.getPostOffice() != null ? DatabaseUtils.sqlEscapeString(bean.getPostOffice()) : null);
      b.put("nip", bean.getNip() != null ? DatabaseUtils.sqlEscapeString(bean.getNip()) : null);
      b.put("phone", bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()) : null);
      b.put("regon_number", bean.getRegonNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getRegonNumber()) : null);
      b.put("krs_number", bean.getKrsNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getKrsNumber()) : null);
      b.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
      b.put("account_number", bean.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getAccountNumber()) : null);
      b.put("apartment_number", bean.getApartmentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartmentNumber()) : null);
      b.put("building_number", bean.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getBuildingNumber()) : null);
      b.put("floor_number", bean.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getFloorNumber()) : null);
      b.put("latitude", bean.getLatitude());
      b.put("longitude", bean.getLongitude());
      b.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
      b.put("_id", bean.getInternalID());
      b.put("created_at", bean.getCreatedAt() != null ? Long.valueOf(bean.getCreatedAt().getTime()) : null);
      b.put("updated_at", bean.getUpdatedAt() != null ? Long.valueOf(bean.getUpdatedAt().getTime()) : null);
      b.put("sync_record_last_update", bean.getLastSyncAt() != null ? Long.valueOf(bean.getLastSyncAt().getTime()) : null);
      b.put("sync_order_column", bean.getSyncOrder());
      b.put("active", bean.isActive());
      b.put("is_synced", bean.isSynced());
      b.put("is_read_only", bean.isReadOnly());
      b.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
      b.endBean();
    }
    return b;
  }
}

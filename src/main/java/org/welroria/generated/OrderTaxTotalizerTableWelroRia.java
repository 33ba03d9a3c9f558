/*
 * Maps rows of the SQLite table order_tax_totalizers to OrderTaxTotalizer beans and back, and
 * converts those beans to and from JSON. Reads pass caller-supplied where and orderBy fragments to
 * SQLiteQueryBuilder, and createBean turns each cursor row into a bean by the column positions in
 * select. Writes build raw SQL text with WelroRiaInsertBuilder or WelroRiaUpdateBuilder and run it
 * with execSQL. The "full" variants also load the linked Tax and Order through TaxTableWelroRia
 * and OrderTableWelroRia. Read methods catch every exception, log it and return an empty or
 * partial list or null, while write methods let execSQL failures propagate.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.OrderTaxTotalizer;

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

public class OrderTaxTotalizerTableWelroRia {

  /**
   * Column order matters: createBean reads by position, so index 0 must stay tax_name and index 19
   * must stay source, and inserting or reordering an entry shifts every later cursor index. The
   * insert builders put the same 20 names in the same order.
   */
  public static String[] select = {
    "tax_name", //0
    "tax_code", //1
    "tax_rate", //2
    "total_tax", //3
    "total_price", //4
    "deposit", //5
    "tax_id", //6
    "order_id", //7
    "status", //8
    "paid_at", //9
    "id", //10
    "_id", //11
    "created_at", //12
    "updated_at", //13
    "sync_record_last_update", //14
    "sync_order_column", //15
    "active", //16
    "is_synced", //17
    "is_read_only", //18
    "source", //19
  };

  /**
   * Projection used by getEmpty; createEmpty reads the id at cursor index 0.
   */
  public static String[] selectID = {
    "id", //0
  };

  /**
   * Runs SELECT count(id) with the caller's where fragment appended verbatim, so it must be a
   * valid SQL condition with its values already quoted. count(id) skips rows whose id is NULL.
   */
  public static long countOf(String where) {
    long result = 0;
    Cursor cursor = null;
    String[] queryRow = {
                         "count(id) "
                        };
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database, queryRow, null, null, null, null, null, null);
      // An aggregate without GROUP BY yields exactly one row, so the loop body runs once and the
      // value read is the count.
      while (cursor.moveToNext()){
            result = cursor.getLong(0);
      }
    } catch (Exception e) {
      // Any failure, from a malformed where clause to a database error, is logged and swallowed,
      // so a result of 0 can mean either no matching rows or an error.
      Log.e("TableWelroRia", e.toString());
    } finally {
      // Closing in finally releases the cursor on every path; it stays null when the query itself
      // threw.
      if (cursor != null){
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Fills a bean from the current cursor row, which must come from a query using the select
   * projection. When bean is null a new one is created; otherwise the passed instance is
   * overwritten field by field, which is how refresh and refreshFull update in place.
   */
  public static OrderTaxTotalizer createBean(Cursor cursor, OrderTaxTotalizer bean, boolean full){
    if (bean == null) {
      bean = new OrderTaxTotalizer();
    }
    bean.setTaxName((cursor.getString(0)));
    bean.setTaxCode((cursor.getString(1)));
    // isNull is checked before reading, so SQL NULL becomes Java null instead of being confused
    // with a stored number.
    bean.setTaxRate((!cursor.isNull(2) ? cursor.getDouble(2) : null));
    bean.setTotalTax((!cursor.isNull(3) ? cursor.getDouble(3) : null));
    bean.setTotalPrice((!cursor.isNull(4) ? cursor.getDouble(4) : null));
    // Booleans are stored as integers: any value above 0 becomes true, 0 or a negative value
    // becomes false, and NULL stays null. For example, 1 gives true and 0 gives false.
    bean.setDeposit((!cursor.isNull(5) ? (cursor.getInt(5) > 0 ? true : false) : null));
    // With full set, the Tax is loaded by a further query through TaxTableWelroRia, so each row
    // costs an extra lookup. Without it, only a Tax holding the UUID is built. A tax_id that is
    // not a valid UUID makes UUID.fromString throw IllegalArgumentException.
    bean.setTax((cursor.getString(6) != null ? (full ? TaxTableWelroRia.getTax(UUID.fromString(cursor.getString(6))) : new com.galmelor.poslib.db.beans.Tax(UUID.fromString(cursor.getString(6)))) : null));
    // Same pattern for the linked Order, loaded through OrderTableWelroRia only when full is set.
    bean.setOrder((cursor.getString(7) != null ? (full ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(7))) : new com.galmelor.poslib.db.beans.Order(UUID.fromString(cursor.getString(7)))) : null));
    // Status is stored as the enum constant name. valueOf throws for any text that matches no
    // constant, and the calling read method then stops at this row.
    bean.setStatus((cursor.getString(8) != null ? com.galmelor.poslib.enums.Status.valueOf(cursor.getString(8)) : null));
    // Timestamps are epoch milliseconds, matching the getTime values the insert builders write.
    bean.setPaidAt((!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null));
    bean.setId((cursor.getString(10) != null ? UUID.fromString(cursor.getString(10)) : null));
    // _id is a separate numeric key kept as the bean's internal ID, distinct from the UUID held in
    // id.
    bean.setInternalID((!cursor.isNull(11) ? cursor.getLong(11) : null));
    bean.setCreatedAt((!cursor.isNull(12) ? new Date(cursor.getLong(12)) : null));
    bean.setUpdatedAt((!cursor.isNull(13) ? new Date(cursor.getLong(13)) : null));
    bean.setLastSyncAt((!cursor.isNull(14) ? new Date(cursor.getLong(14)) : null));
    bean.setSyncOrder((!cursor.isNull(15) ? cursor.getLong(15) : null));
    bean.setActive((!cursor.isNull(16) ? (cursor.getInt(16) > 0 ? true : false) : null));
    bean.setSynced((!cursor.isNull(17) ? (cursor.getInt(17) > 0 ? true : false) : null));
    bean.setReadOnly((!cursor.isNull(18) ? (cursor.getInt(18) > 0 ? true : false) : null));
    bean.setSource((cursor.getString(19) != null ? com.galmelor.poslib.db.beans.PushableAbstractBean.Source.valueOf(cursor.getString(19)) : null));
    return bean;
  }

  /**
   * Builds a bean carrying only an id, read from column 0 in whatever storage type the cursor
   * reports and passed to the matching setId overload. A NULL value has no case, so the bean comes
   * back without an id. Integers are read with getInt and so are taken as 32-bit.
   */
  public static OrderTaxTotalizer createEmpty(Cursor cursor){
    OrderTaxTotalizer bean = new OrderTaxTotalizer();
    switch(cursor.getType(0)){

      case Cursor.FIELD_TYPE_BLOB:
           bean.setId(cursor.getBlob(0));
           break;
      case Cursor.FIELD_TYPE_FLOAT:
           bean.setId(cursor.getFloat(0));
           break;
      case Cursor.FIELD_TYPE_STRING:
           bean.setId(cursor.getString(0));
           break;
      case Cursor.FIELD_TYPE_INTEGER:
           bean.setId(cursor.getInt(0));
           break;
    }
    return bean;
  }

  /**
   * Returns beans matching the where fragment, with Tax and Order built as UUID-only objects.
   */
  public static List<OrderTaxTotalizer> get(String where, String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      // Paging uses SQLite's "offset,limit" form: limit 20 with offset 40 gives "40,20", which
      // skips 40 rows and returns the next 20. A limit of 0 or less, or an offset below 0, drops
      // the clause and returns every match.
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        orderBy,
        (limit > 0 && offset > -1) ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

      // The catch sits outside the loop, so an exception on one row, such as an unknown status
      // name, ends the loop, and the rows read before it are still returned.
      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createBean(cursor, null, false));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Same as the paged get, but with no LIMIT clause, so every match is loaded.
   */
  public static List<OrderTaxTotalizer> get(String where, String orderBy){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        orderBy,
        null);

      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createBean(cursor, null, false));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Fetches only ids, with the same where, order and paging rules as get, and wraps each one in a
   * bean from createEmpty. Adding those beans to a List<WelroRiaInterface> compiles only because
   * OrderTaxTotalizer is a WelroRiaInterface.
   */
  public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset){
    List<WelroRiaInterface> result = new ArrayList<WelroRiaInterface>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        selectID,
        null,
        null,
        null,
        null,
        orderBy,
        (limit > 0 && offset > -1) ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createEmpty(cursor));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Like get, but no where clause is appended, so every row of the table is a candidate before
   * paging.
   */
  public static List<OrderTaxTotalizer> getAll(String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        orderBy,
        (limit > 0 && offset > -1) ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createBean(cursor, null, false));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Same query as get, but each row goes through createBean with full set, so every bean gets its
   * Tax and Order loaded by extra queries, and the cost grows with the row count.
   */
  public static List<OrderTaxTotalizer> getFull(String where, String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        orderBy,
        (limit > 0 && offset > -1) ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createBean(cursor, null, true));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Unpaged form of getFull; every match gets its related objects loaded.
   */
  public static List<OrderTaxTotalizer> getFull(String where, String orderBy){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        orderBy,
        null);

      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createBean(cursor, null, true));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Every row of the table with related objects loaded, paged as in get.
   */
  public static List<OrderTaxTotalizer> getFullAll(String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        orderBy,
        (limit > 0 && offset > -1) ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

      while (cursor.moveToNext()){
            result.add(OrderTaxTotalizerTableWelroRia.createBean(cursor, null, true));
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Reads just six columns (id, updated_at, sync_order_column, is_synced, active and status) and
   * fills only those fields on fresh beans; this method sets no other field.
   */
  public static List<OrderTaxTotalizer> getOldBean(String where, String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = new ArrayList<OrderTaxTotalizer>();
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere(where);
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      // The cursor indices below follow this array, not select: here 0 is id and 5 is status.
      String[] oldTableRow = {
                         "id",
                         "updated_at",
                         "sync_order_column",
                         "is_synced",
                         "active",
                         "status"
                        };
      cursor = queryBuilder.query(database,
        oldTableRow,
        null,
        null,
        null,
        null,
        orderBy,
        (limit > 0 && offset > -1) ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

      while (cursor.moveToNext()){
            OrderTaxTotalizer bean = new OrderTaxTotalizer();
            bean.setId((cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null) );
            bean.setUpdatedAt((!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null) );
            bean.setSyncOrder((!cursor.isNull(2) ? cursor.getLong(2) : null) );
            bean.setSynced((!cursor.isNull(3) ? (cursor.getInt(3) > 0 ? true : false) : null) );
            bean.setActive((!cursor.isNull(4) ? (cursor.getInt(4) > 0 ? true : false) : null) );
            bean.setStatus((cursor.getString(5) != null ? com.galmelor.poslib.enums.Status.valueOf(cursor.getString(5)) : null) );
            result.add(bean);
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return result;

  }

  /**
   * Looks up one row by UUID, with Tax and Order as UUID-only objects. Returns null when no row
   * matches or on any exception. A null id fails at id.toString() inside the try, so it is logged
   * and also yields null.
   */
  public static OrderTaxTotalizer getOrderTaxTotalizer(UUID id){
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      // UUID text contains only hex digits and hyphens, so it needs no escaping inside the quotes.
      queryBuilder.appendWhere("id" + " = \"" + id.toString() + "\"");
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        null);
      // moveToFirst takes the first match only; if several rows share the id, the rest are
      // ignored.
      if (cursor.moveToFirst()) {
        return createBean(cursor, null, false);
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Same lookup as getOrderTaxTotalizer, but Tax and Order are loaded in full by createBean.
   */
  public static OrderTaxTotalizer getFull(UUID id){
    Cursor cursor = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("order_tax_totalizers");
      queryBuilder.appendWhere("id" + " = \"" + id.toString() + "\"");
      SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
      cursor = queryBuilder.query(database,
        select,
        null,
        null,
        null,
        null,
        null);
      if (cursor.moveToFirst()) {
        return createBean(cursor, null, true);
      } 
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Runs the paged get and returns element 0, or null when the list is empty. The whole page is
   * built first, so passing limit 1 avoids creating beans that are then discarded. Because get
   * swallows errors, null also covers a failed query.
   */
  public static OrderTaxTotalizer getFirst(String where, String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = get(where, orderBy, limit, offset);
    if (result.size() > 0){
      return result.get(0);
    } else return null;
  }

  /**
   * With no limit, every match is turned into a bean before the first is taken.
   */
  public static OrderTaxTotalizer getFirst(String where, String orderBy){
    List<OrderTaxTotalizer> result = get(where, orderBy);
    if (result.size() > 0){
      return result.get(0);
    } else return null;
  }

  /**
   * Like getFirst, but with Tax and Order loaded; with limit 1, only one row's related lookups
   * run.
   */
  public static OrderTaxTotalizer getFirstFull(String where, String orderBy, int limit, int offset){
    List<OrderTaxTotalizer> result = getFull(where, orderBy, limit, offset);
    if (result.size() > 0){
      return result.get(0);
    } else return null;
  }

  public static OrderTaxTotalizer getFirstFull(String where, String orderBy){
    List<OrderTaxTotalizer> result = getFull(where, orderBy);
    if (result.size() > 0){
      return result.get(0);
    } else return null;
  }

  /**
   * Writes one bean with INSERT OR REPLACE: if the new row conflicts with an existing one on a
   * unique or primary key, SQLite deletes the old row and inserts this one. A null bean is
   * ignored. execSQL reports errors as Android's unchecked SQLException, which this method does
   * not catch.
   */
  public static void persist(OrderTaxTotalizer bean) throws SQLException {
    if (bean != null) {
      long time = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder insert = OrderTaxTotalizerTableWelroRia.getInsertOrderTaxTotalizer(bean);
      // The values are already SQL literals: getInsertOrderTaxTotalizer quoted the text columns
      // with sqlEscapeString.
      String insertQuery = "INSERT OR REPLACE INTO " + "order_tax_totalizers" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(1) + ";";
      db.execSQL(insertQuery);
      // Logs the elapsed milliseconds at info level.
      Log.i("TableWelroRia","Persist bean: " + (System.currentTimeMillis() - time));
    }
  }

  /**
   * beans must be non-null; an empty list does nothing. The do-while always builds at least one
   * statement and keeps asking the builder for more while isNext reports remaining values,
   * collecting every statement before executing any.
   */
  public static void persist(List<OrderTaxTotalizer> beans) throws SQLException {
    if (!beans.isEmpty()) {
      long time = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      ArrayList<String> queries = new ArrayList<String>();
      WelroRiaInsertBuilder insert = OrderTaxTotalizerTableWelroRia.getInsertOrderTaxTotalizer(beans);
      do {
        String insertQuery = "INSERT OR REPLACE INTO " + "order_tax_totalizers" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(20) + ";";
        queries.add(insertQuery);
      } while (insert.isNext());
      // This method opens no transaction, so if one statement fails, those already executed stay
      // applied unless the caller wraps the call in a transaction.
      for (String query : queries) 
        db.execSQL(query);
      Log.i("TableWelroRia","Persist bean: " + (System.currentTimeMillis() - time));
    }
  }

  /**
   * Applies the SET clause from builder.build() to the row whose id equals the bean's UUID, quoted
   * in single quotes. A null bean does nothing. A bean with a null id yields the text 'null'
   * through string concatenation.
   */
  public static void update(WelroRiaUpdateBuilder builder, OrderTaxTotalizer bean) throws SQLException {
    if (bean != null) {
      long time = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      String updateQuery = "UPDATE " + "order_tax_totalizers" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";";
      db.execSQL(updateQuery);
      Log.i("TableWelroRia","Update bean: " + (System.currentTimeMillis() - time));
    }
  }

  /**
   * Applies the SET clause to every row matching the caller's raw where fragment, which must
   * already be valid SQL. A null where makes the call do nothing.
   */
  public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
    if (where != null) {
      long time = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      String updateQuery = "UPDATE " + "order_tax_totalizers" + " SET " + builder.build() + " WHERE " +  where + ";";
      db.execSQL(updateQuery);
      Log.i("TableWelroRia","Update bean: " + (System.currentTimeMillis() - time));
    }
  }

  /**
   * For each bean, adds all 20 columns in the same order as select, then endBean closes that
   * bean's group of values. Text and UUID values go through sqlEscapeString, which wraps them in
   * single quotes and doubles any inner quote, so a tax name like O'Neil is stored intact. Dates
   * become epoch milliseconds. A Tax or Order that is set but has a null id throws
   * NullPointerException.
   */
  public static WelroRiaInsertBuilder getInsertOrderTaxTotalizer(List<OrderTaxTotalizer> beans) {
    WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
    for (OrderTaxTotalizer bean : beans) {
      insert.put( "tax_name", (bean.getTaxName() != null ? DatabaseUtils.sqlEscapeString( bean.getTaxName()) : null));
      insert.put( "tax_code", (bean.getTaxCode() != null ? DatabaseUtils.sqlEscapeString( bean.getTaxCode()) : null));
      // Numeric and boolean values are passed unconverted, and WelroRiaInsertBuilder decides how
      // they and nulls are written.
      insert.put( "tax_rate", bean.getTaxRate());
      insert.put( "total_tax", bean.getTotalTax());
      insert.put( "total_price", bean.getTotalPrice());
      insert.put( "deposit", bean.isDeposit());
      insert.put( "tax_id", (bean.getTax() != null ? DatabaseUtils.sqlEscapeString( bean.getTax().getId().toString()) : null));
      insert.put( "order_id", (bean.getOrder() != null ? DatabaseUtils.sqlEscapeString( bean.getOrder().getId().toString()) : null));
      insert.put( "status", (bean.getStatus() != null ? DatabaseUtils.sqlEscapeString( bean.getStatus().toString()) : null));
      insert.put( "paid_at", (bean.getPaidAt() != null ? bean.getPaidAt().getTime() : null));
      insert.put( "id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString( bean.getId().toString()) : null));
      insert.put( "_id", bean.getInternalID());
      insert.put( "created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
      insert.put( "updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
      insert.put( "sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
      insert.put( "sync_order_column", bean.getSyncOrder());
      insert.put( "active", bean.isActive());
      insert.put( "is_synced", bean.isSynced());
      insert.put( "is_read_only", bean.isReadOnly());
      insert.put( "source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString( bean.getSource().toString()) : null));
      insert.endBean();
    }
    return insert;
  }

  /**
   * Single-bean form with the same column sequence; keep it, the list form and select in step when
   * a column changes.
   */
  public static WelroRiaInsertBuilder getInsertOrderTaxTotalizer(OrderTaxTotalizer bean) {
    WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
    insert.put( "tax_name", (bean.getTaxName() != null ? DatabaseUtils.sqlEscapeString( bean.getTaxName()) : null));
    insert.put( "tax_code", (bean.getTaxCode() != null ? DatabaseUtils.sqlEscapeString( bean.getTaxCode()) : null));
    insert.put( "tax_rate", bean.getTaxRate());
    insert.put( "total_tax", bean.getTotalTax());
    insert.put( "total_price", bean.getTotalPrice());
    insert.put( "deposit", bean.isDeposit());
    insert.put( "tax_id", (bean.getTax() != null ? DatabaseUtils.sqlEscapeString( bean.getTax().getId().toString()) : null));
    insert.put( "order_id", (bean.getOrder() != null ? DatabaseUtils.sqlEscapeString( bean.getOrder().getId().toString()) : null));
    insert.put( "status", (bean.getStatus() != null ? DatabaseUtils.sqlEscapeString( bean.getStatus().toString()) : null));
    insert.put( "paid_at", (bean.getPaidAt() != null ? bean.getPaidAt().getTime() : null));
    insert.put( "id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString( bean.getId().toString()) : null));
    insert.put( "_id", bean.getInternalID());
    insert.put( "created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
    insert.put( "updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
    insert.put( "sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
    insert.put( "sync_order_column", bean.getSyncOrder());
    insert.put( "active", bean.isActive());
    insert.put( "is_synced", bean.isSynced());
    insert.put( "is_read_only", bean.isReadOnly());
    insert.put( "source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString( bean.getSource().toString()) : null));
    insert.endBean();
    return insert;
  }

  /**
   * Builds the 14 keys listed in getPushableAttributes; id, _id, the sync columns, is_synced and
   * is_read_only are left out. org.json's put removes a key when the value is null, so null fields
   * are absent rather than present as JSON null.
   */
  public static JSONObject getJSONObject(OrderTaxTotalizer data,WelroRiaDateInferface dateInterface) throws JSONException{
    JSONObject object = new JSONObject();

      object.put("tax_name", (data.getTaxName() != null ? data.getTaxName() : null));
      object.put("tax_code", (data.getTaxCode() != null ? data.getTaxCode() : null));
      object.put("tax_rate", (data.getTaxRate() != null ? data.getTaxRate() : null));
      object.put("total_tax", (data.getTotalTax() != null ? data.getTotalTax() : null));
      object.put("total_price", (data.getTotalPrice() != null ? data.getTotalPrice() : null));
      object.put("deposit", data.isDeposit());
      object.put("tax_id", (data.getTax() != null ? data.getTax().getId().toString() : null));
      object.put("order_id", (data.getOrder() != null ? data.getOrder().getId().toString() : null));
      object.put("status", (data.getStatus() != null ? data.getStatus().toString() : null));
      // dateInterface.parse converts each date to its JSON form and is called only for dates that
      // are not null.
      object.put("paid_at", (data.getPaidAt() != null ? dateInterface.parse(data.getPaidAt()) : null));
      object.put("created_at", (data.getCreatedAt() != null ? dateInterface.parse(data.getCreatedAt()) : null));
      object.put("updated_at", (data.getUpdatedAt() != null ? dateInterface.parse(data.getUpdatedAt()) : null));
      object.put("active", data.isActive());
      object.put("source", (data.getSource() != null ? data.getSource().toString() : null));
    return object;
  }

  /**
   * Reads the 17 keys listed by getPullableAttributes. Text, UUID, enum and date keys may be
   * missing or null and then stay null. tax_rate, total_tax, total_price, deposit and active are
   * read with getDouble or getBoolean, which throw JSONException when the key is absent or null.
   */
  public static OrderTaxTotalizer parseBean(JSONObject object,DateFormat dateFormat) throws Exception{
    OrderTaxTotalizer result = new OrderTaxTotalizer();
      result.setTaxName((!object.isNull("tax_name") ? object.getString("tax_name") : null) );
      result.setTaxCode((!object.isNull("tax_code") ? object.getString("tax_code") : null) );
      result.setTaxRate((object.getDouble("tax_rate")));
      result.setTotalTax((object.getDouble("total_tax")));
      result.setTotalPrice((object.getDouble("total_price")));
      result.setDeposit((object.getBoolean("deposit")));
      // Tax and Order are built from the UUID alone, as createBean does when full is false.
      result.setTax((!object.isNull("tax_id") ? new com.galmelor.poslib.db.beans.Tax(UUID.fromString(object.getString("tax_id"))) : null) );
      result.setOrder((!object.isNull("order_id") ? new com.galmelor.poslib.db.beans.Order(UUID.fromString(object.getString("order_id"))) : null) );
      result.setStatus((!object.isNull("status") ? com.galmelor.poslib.enums.Status.valueOf(object.getString("status")) : null) );
      // Dates are parsed with the caller's DateFormat; a string it cannot parse throws
      // ParseException, which the throws Exception clause passes on.
      result.setPaidAt((!object.isNull("paid_at") ? dateFormat.parse(object.getString("paid_at")) : null) );
      result.setId((!object.isNull("id") ? UUID.fromString(object.getString("id")) : null) );
      result.setCreatedAt((!object.isNull("created_at") ? dateFormat.parse(object.getString("created_at")) : null) );
      result.setUpdatedAt((!object.isNull("updated_at") ? dateFormat.parse(object.getString("updated_at")) : null) );
      result.setLastSyncAt((!object.isNull("sync_record_last_update") ? dateFormat.parse(object.getString("sync_record_last_update")) : null) );
      result.setSyncOrder((!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null) );
      result.setActive((object.getBoolean("active")));
      result.setSource((!object.isNull("source") ? com.galmelor.poslib.db.beans.PushableAbstractBean.Source.valueOf(object.getString("source")) : null) );
    return result;
  }

  /**
   * The names and their count match the keys parseBean reads.
   */
  public static JSONArray getPullableAttributes() throws JSONException{
    JSONArray result = new JSONArray();
    result.put("tax_name");
    result.put("tax_code");
    result.put("tax_rate");
    result.put("total_tax");
    result.put("total_price");
    result.put("deposit");
    result.put("tax_id");
    result.put("order_id");
    result.put("status");
    result.put("paid_at");
    result.put("id");
    result.put("created_at");
    result.put("updated_at");
    result.put("sync_record_last_update");
    result.put("sync_order_column");
    result.put("active");
    result.put("source");
    return result;
  }


  /**
   * The index comments give each name's position, which getPushableRow must follow; for example,
   * position 9 is paid_at and 13 is source.
   */
  public static JSONArray getPushableAttributes() throws JSONException{
    JSONArray result = new JSONArray();
    result.put("tax_name"); //0
    result.put("tax_code"); //1
    result.put("tax_rate"); //2
    result.put("total_tax"); //3
    result.put("total_price"); //4
    result.put("deposit"); //5
    result.put("tax_id"); //6
    result.put("order_id"); //7
    result.put("status"); //8
    result.put("paid_at"); //9
    result.put("created_at"); //10
    result.put("updated_at"); //11
    result.put("active"); //12
    result.put("source"); //13
    return result;
  }

  /**
   * Values come in the exact order of getPushableAttributes, so a row and the attribute list pair
   * up by index. Unlike JSONObject.put, JSONArray.put keeps a null as an entry, so positions stay
   * aligned when a field is null.
   */
  public static JSONArray getPushableRow(OrderTaxTotalizer data,WelroRiaDateInferface dateInterface) throws JSONException{
    JSONArray result = new JSONArray();
    result.put((data.getTaxName() != null ? data.getTaxName() : null));
    result.put((data.getTaxCode() != null ? data.getTaxCode() : null));
    result.put((data.getTaxRate() != null ? data.getTaxRate() : null));
    result.put((data.getTotalTax() != null ? data.getTotalTax() : null));
    result.put((data.getTotalPrice() != null ? data.getTotalPrice() : null));
    result.put(data.isDeposit());
    result.put((data.getTax() != null ? data.getTax().getId().toString() : null));
    result.put((data.getOrder() != null ? data.getOrder().getId().toString() : null));
    result.put((data.getStatus() != null ? data.getStatus().toString() : null));
    result.put((data.getPaidAt() != null ? dateInterface.parse(data.getPaidAt()) : null));
    result.put((data.getCreatedAt() != null ? dateInterface.parse(data.getCreatedAt()) : null));
    result.put((data.getUpdatedAt() != null ? dateInterface.parse(data.getUpdatedAt()) : null));
    result.put(data.isActive());
    result.put((data.getSource() != null ? data.getSource().toString() : null));
    return result;
  }

  /**
   * Reloads the row with the bean's id into the same instance, with Tax and Order as UUID-only
   * objects, and returns it. Returns null when bean is null, when no row matches (the bean is then
   * left untouched) or on an exception. An exception inside createBean can leave the bean partly
   * overwritten.
   */
  public static OrderTaxTotalizer refresh(OrderTaxTotalizer bean){
    Cursor cursor = null;
    try {
      if (bean != null){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("order_tax_totalizers");
        queryBuilder.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
        SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
        cursor = queryBuilder.query(database,
          select,
          null,
          null,
          null,
          null,
          null);
        if (cursor.moveToFirst()) {
          return createBean(cursor, bean, false);
        } 
      }
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Loads the row into the passed bean in place; createBean is called with full set to true.
   */
  public static OrderTaxTotalizer refreshFull(OrderTaxTotalizer bean){
    // A bean with a null id throws at getId().toString() inside the try, so the result is null and
    // the bean is unchanged.
    Cursor cursor = null;
    try {
      if (bean != null){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("order_tax_totalizers");
        queryBuilder.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
        SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
        cursor = queryBuilder.query(database,
          select,
          null,
          null,
          null,
          null,
          null);
        if (cursor.moveToFirst()) {
          // Because the bean is reused, its Tax and Order references are replaced with newly
          // loaded objects.
          return createBean(cursor, bean, true);
        } 
      }
    } catch (Exception e) {
      Log.e("TableWelroRia", e.toString());
    } finally {
      if (cursor != null){
        cursor.close();
      }
    }
    return null;
  }

}

/*
 * Maps rows of the item_recommendations SQLite table to ItemRecommendation beans and back, and
 * turns beans into JSON and JSON into beans for sync. Every read builds a SQLiteQueryBuilder over
 * the table, runs it against WelroRiaDatabaseHelper.getDB() and hands each cursor row to
 * createBean, whose column indexes follow the order of the select array. The "Full" variants pass
 * full=true so foreign keys are loaded through the other table classes instead of left as stubs
 * holding only a UUID. Writes build raw SQL from WelroRiaInsertBuilder or WelroRiaUpdateBuilder
 * and run it with execSQL. Read errors are logged, and the caller gets an empty or partial list,
 * zero or null.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemRecommendation;
import com.galmelor.poslib.db.beans.MealSize;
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

/*
* Table Smart ORM Class
*/
public class ItemRecommendationTableWelroRia {

  /**
   * The position of each name here is the cursor index createBean reads, so item_id is index 0, id
   * is 9, _id is 10 and active is 15; inserting or reordering a name here shifts every later read
   * in createBean.
   */
  public static String select [] = {
    "item_id", "category_id", "meal_size_id", "recommended_meal_size_id", "position", "automatic", "order_target", "recommended_category_id", "included_in_price", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"
  };

  /**
   * A single column, so createEmpty always finds the id at cursor index 0.
   */
  public static String selectID [] = {
    "id"
  };

  /**
   * The whereCriteria text is appended verbatim as SQL through appendWhere and no selection
   * arguments are passed, so any values in it must already be quoted and escaped by the caller.
   * The order string becomes the ORDER BY clause. Rows are built with full=false, so linked Item,
   * Category and MealSize objects hold only their UUID.
   */
  public static List<ItemRecommendation> get(
    String whereCriteria,
    String order
  ) {
    List<ItemRecommendation> list= new ArrayList<ItemRecommendation>();
    // Declared outside the try so the finally block can close the cursor even when the query or a
    // row conversion throws.
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        order,
        null
      );
      // Rows are added one at a time, so if a later row fails to convert (for example a malformed
      // UUID), the rows already added are still returned after the error is logged.
      while (c.moveToNext()) {
        list.add(createBean(c, null, false));
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return list;
  }

  /**
   * Like get, but createBean receives full=true, so every non-null foreign key in every row
   * triggers a further lookup through ItemTableWelroRia, CategoryTableWelroRia or
   * MealSizeTableWelroRia. That is up to five extra reads per row.
   */
  public static List<ItemRecommendation> getFull(
    String whereCriteria,
    String order
  ) {
    List<ItemRecommendation> list= new ArrayList<ItemRecommendation>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        order,
        null
      );
      while (c.moveToNext()) {
        list.add(createBean(c, null, true));
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return list;
  }

  /**
   * Returns the result of count(id) for the rows matching whereCriteria. SQL count(column) skips
   * rows whose id is NULL. If the query fails, the error is logged and 0 is returned, so zero
   * matches and a failure cannot be told apart.
   */
  public static long countOf(String whereCriteria) {
    String selectCount [] = {
      "count(id) "
    };
    long count = 0;
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        selectCount,
        null,
        null,
        null,
        null,
        null,
        null
      );
      // An aggregate without GROUP BY yields exactly one row, so this loop runs once and keeps
      // that single value.
      while (c.moveToNext()) {
        count = c.getLong(0);
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return count;
  }

 /**
  * Population Query
  */
  public static List<ItemRecommendation> getRecommendation(
    String whereCriteria,
    String order,
    int limit,
    int offset
  ) {
    // Reads only the three recommended_* and included_in_price columns. The beans returned hold
    // just the recommended meal size, the recommended category and the included flag, and their
    // other fields keep the defaults of a new ItemRecommendation. The linked objects are always
    // UUID-only stubs.
    List<ItemRecommendation> list= new ArrayList<ItemRecommendation>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      // The limit string uses SQLite's "offset,limit" form. With limit 10 and offset 20 it becomes
      // "20,10", which skips 20 rows and returns the next 10. A limit of 0 or less, or an offset
      // below 0, passes null, and then all matching rows come back.
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        new String [] {
          "recommended_meal_size_id", "recommended_category_id", "included_in_price"
        },
        null,
        null,
        null,
        null,
        order,
      limit > 0 && offset > -1 ?
        String.valueOf(offset) + "," + String.valueOf(limit) : null
      );

      while (c.moveToNext()) {

        ItemRecommendation bean = new ItemRecommendation();

        // Column 0 is recommended_meal_size_id because of the column array above, not because of
        // the select array used elsewhere.
        bean.setRecommendedMealSize(
          c.getString(0) != null ? new MealSize(java.util.UUID.fromString(c.getString(0))) : null
        );

        bean.setRecommendedCategory(
          c.getString(1) != null ? new Category(java.util.UUID.fromString(c.getString(1))) : null
        );

        // The flag is stored as an integer: any value above 0 gives true, 0 or a negative value
        // gives false, and SQL NULL leaves the Boolean null.
        bean.setIncludedInPrice(
          !c.isNull(2) ? c.getInt(2) > 0 : null
        );

        list.add(bean);
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return list;
  }


  /**
   * The paged form of get. It uses the same "offset,limit" rule as getRecommendation and builds
   * UUID-only foreign keys.
   */
  public static List<ItemRecommendation> get(
    String whereCriteria,
    String order,
    int limit,
    int offset
  ) {
    List<ItemRecommendation> list= new ArrayList<ItemRecommendation>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      // Same column list as the unpaged get, so createBean's fixed indexes still line up.
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        order,
      limit > 0 && offset > -1 ?
        String.valueOf(offset) + "," + String.valueOf(limit) : null
      );

      while (c.moveToNext()) {
        list.add(createBean(c, null, false));
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return list;
  }

  /**
   * The paged form of getFull. Each row still costs one extra lookup per non-null foreign key.
   */
  public static List<ItemRecommendation> getFull(
    String whereCriteria,
    String order,
    int limit,
    int offset
  ) {
    List<ItemRecommendation> list= new ArrayList<ItemRecommendation>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        order,
      limit > 0 && offset > -1 ?
        String.valueOf(offset) + "," + String.valueOf(limit) : null
      );

      while (c.moveToNext()) {
        list.add(createBean(c, null, true));
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return list;
  }

  /**
   * Fetches only the id column and turns each row into a bean through createEmpty. This is cheap
   * when a caller only needs the identities of the matching rows. The list is typed as
   * WelroRiaInterface.
   */
  public static List<WelroRiaInterface> getEmpty(
    String whereCriteria,
    String order,
    int limit,
    int offset
  ) {
    List<WelroRiaInterface> list= new ArrayList<WelroRiaInterface>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(whereCriteria);
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        selectID,
        null,
        null,
        null,
        null,
        order,
      limit > 0 && offset > -1 ?
        String.valueOf(offset) + "," + String.valueOf(limit) : null
      );

      while (c.moveToNext()) {
        list.add(createEmpty(c));
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null ) {
        c.close();
      }
    }
    return list;
  }

  /**
   * Runs the full unpaged query and keeps only element 0, so every matching row is still read and
   * built. It returns null when nothing matches or when the query failed.
   */
  public static ItemRecommendation getFirst(
    String whereCriteria,
    String order
  ) {
    List<ItemRecommendation> temp = get(
      whereCriteria,
      order
    );
    return temp.size() > 0 ? temp.get(0) : null;
  }

  /**
   * The full-load counterpart of getFirst. All matching rows are built with their foreign keys
   * loaded before the first one is kept.
   */
  public static ItemRecommendation getFirstFull(
    String whereCriteria,
    String order
  ) {
    List<ItemRecommendation> temp = getFull(
      whereCriteria,
      order
    );
    return temp.size() > 0 ? temp.get(0) : null;
  }

  /**
   * Returns the first bean of the requested page. With limit 1 and offset 3, this is the fourth
   * matching row in the given order.
   */
  public static ItemRecommendation getFirst(
    String whereCriteria,
    String order,
    int limit,
    int offset
  ) {
    List<ItemRecommendation> temp = get(
      whereCriteria,
      order,
      limit,
      offset
    );
    return temp.size() > 0 ? temp.get(0) : null;
  }

  /**
   * The first bean of a page built with full=true, or null when the page is empty or the read
   * failed.
   */
  public static ItemRecommendation getFirstFull(
    String whereCriteria,
    String order,
    int limit,
    int offset
  ) {
    List<ItemRecommendation> temp = getFull(
      whereCriteria,
      order,
      limit,
      offset
    );
    return temp.size() > 0 ? temp.get(0) : null;
  }


  /**
   * Same as the paged get but with no WHERE clause, so it pages through the whole table.
   */
  public static List<ItemRecommendation> getAll(
      String order,
      int limit,
      int offset
    ) {
    List<ItemRecommendation> list = new ArrayList<ItemRecommendation>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        order,
        limit > 0 && offset > -1 ?
          String.valueOf(offset) + "," + String.valueOf(limit) : null
      );
      while (c.moveToNext()) {
        list.add(createBean(c, null, false));
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return list;
  }


  /**
   * Whole-table paging with full=true, so each row's foreign keys are loaded through the other
   * table classes.
   */
  public static List<ItemRecommendation> getFullAll(
      String order,
      int limit,
      int offset
    ) {
    List<ItemRecommendation> list = new ArrayList<ItemRecommendation>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        order,
        limit > 0 && offset > -1 ?
          String.valueOf(offset) + "," + String.valueOf(limit) : null
      );
      while (c.moveToNext()) {
        list.add(
          createBean(c, null, true)
        );
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return list;
  }


  /**
   * Return WelroRiaInsertBuilder
   */

  public static WelroRiaInsertBuilder getInsertItemRecommendation(
    ItemRecommendation bean
  ) {
    // UUIDs and the enum value are passed through DatabaseUtils.sqlEscapeString, which wraps them
    // in single quotes and doubles any embedded quote; the surrounding empty strings add nothing.
    // Integers and Booleans go in unchanged, and dates become epoch milliseconds. A null reference
    // becomes null for that column. A non-null reference whose getId() is null throws a
    // NullPointerException here.
    WelroRiaInsertBuilder is = new WelroRiaInsertBuilder();
    is.put("item_id", bean.getItem() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getItem().getId().toString()) + "" : null);
    is.put("category_id", bean.getCategory() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getCategory().getId().toString()) + "" : null);
    is.put("meal_size_id", bean.getMealSize() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getMealSize().getId().toString()) + "" : null);
    is.put("recommended_meal_size_id", bean.getRecommendedMealSize() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getRecommendedMealSize().getId().toString()) + "" : null);
    is.put("position", bean.getPosition());
    is.put("automatic", bean.isAutomatic());
    // The enum is written with toString, and createBean reads it back with Target.valueOf. Reading
    // it back therefore only works while toString returns the constant's name.
    is.put("order_target", bean.getOrderTarget() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getOrderTarget().toString()) + "" : null);
    is.put("recommended_category_id", bean.getRecommendedCategory() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getRecommendedCategory().getId().toString()) + "" : null);
    is.put("included_in_price", bean.isIncludedInPrice());
    is.put("id", bean.getId() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getId().toString()) + "" : null);
    is.put("_id", bean.getInternalID());
    // Storing getTime() milliseconds matches createBean, which rebuilds each date with new
    // Date(long).
    is.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
    is.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
    is.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
    is.put("sync_order_column", bean.getSyncOrder());
    is.put("active", bean.isActive());
    // endBean closes the current row in the builder; the list variant calls it once per bean so
    // rows stay separate.
    is.endBean();
    return is;
  }

  /**
   * Return WelroRiaInsertBuilder List
   */
  public static WelroRiaInsertBuilder getInsertItemRecommendation(
    List<ItemRecommendation> list
  ) {
    // The same column mapping as the single-bean builder, applied to each bean in list order. Each
    // row is closed with endBean before the next bean's values start.
    WelroRiaInsertBuilder is = new WelroRiaInsertBuilder();
    for (ItemRecommendation bean : list) {
      is.put("item_id", bean.getItem() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getItem().getId().toString()) + "" : null);
      is.put("category_id", bean.getCategory() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getCategory().getId().toString()) + "" : null);
      is.put("meal_size_id", bean.getMealSize() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getMealSize().getId().toString()) + "" : null);
      is.put("recommended_meal_size_id", bean.getRecommendedMealSize() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getRecommendedMealSize().getId().toString()) + "" : null);
      is.put("position", bean.getPosition());
      is.put("automatic", bean.isAutomatic());
      is.put("order_target", bean.getOrderTarget() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getOrderTarget().toString()) + "" : null);
      is.put("recommended_category_id", bean.getRecommendedCategory() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getRecommendedCategory().getId().toString()) + "" : null);
      is.put("included_in_price", bean.isIncludedInPrice());
      is.put("id", bean.getId() != null ? "" + DatabaseUtils.sqlEscapeString(bean.getId().toString()) + "" : null);
      is.put("_id", bean.getInternalID());
      is.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
      is.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
      is.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
      is.put("sync_order_column", bean.getSyncOrder());
      is.put("active", bean.isActive());
      is.endBean();
    }
    return is;
  }
  /*
   * Persist the passed list to the database
   */
  public static void persist(
    List<ItemRecommendation> list
  ) throws SQLException {
    // An empty list does nothing. Otherwise every statement is built first and then executed in
    // order. INSERT OR REPLACE makes SQLite delete any existing row that conflicts on a unique key
    // before inserting the new one. A repeated id therefore overwrites the stored row instead of
    // failing.
    if (!list.isEmpty()) {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder is = getInsertItemRecommendation(list);
      ArrayList<String> insertList = new ArrayList<String>();
      // A do-while, so at least one statement is built. Each pass takes the next batch of values
      // from getNumberOfValues(20), and the loop continues while isNext reports more.
      do {
        String query = "INSERT OR REPLACE INTO " +
           "item_recommendations" + " " +
           is.getColumns() + " VALUES " +
           is.getNumberOfValues(20) + ";";
        insertList.add(query);
      } while(is.isNext());

      // Statements run one by one. If one throws, the statements already executed stay applied and
      // the remaining ones are not run.
      for(String query : insertList) {
        db.execSQL(query);
      }
      // Logs the elapsed milliseconds for building and executing all statements.
      Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }
  }

  /**
   * Persist the passed bean to the item_recommendations table
   */

  public static void persist(
    ItemRecommendation bean
  ) throws SQLException {
    // A null bean is ignored. Otherwise one INSERT OR REPLACE statement writes the single row
    // built by getInsertItemRecommendation.
    if (bean != null) {
      long start = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      WelroRiaInsertBuilder is = getInsertItemRecommendation(bean);
      String query = "INSERT OR REPLACE INTO " +
         "item_recommendations" + " " +
         is.getColumns() + " VALUES " +
         is.getNumberOfValues(1) + ";";
        db.execSQL(query);
      Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }
  }

  public static void update(
    WelroRiaUpdateBuilder us,
    ItemRecommendation bean
  ) throws SQLException {
    if (bean != null) {
      long start = System.currentTimeMillis();
      // The SET clause comes from us.build(), and the row is matched by the id text in single
      // quotes. A null id is concatenated as the text null, so the condition becomes id='null'.
      String query = "UPDATE " +
         "item_recommendations" + " SET " +
         us.build() + " WHERE " +
         "id" + "=" + "'" + bean.getId() + "'" + ";";
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      db.execSQL(query);
      Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }
  }


  /**
   * A null whereCriteria skips the statement entirely, so this method never issues an UPDATE
   * without a WHERE clause. Any non-null text is inserted verbatim after WHERE.
   */
  public static void update(
    WelroRiaUpdateBuilder us,
    String whereCriteria
  ) throws SQLException {
    if (whereCriteria != null) {
      long start = System.currentTimeMillis();
      String query = "UPDATE " +
         "item_recommendations" + " SET " +
         us.build() + " WHERE " +
         whereCriteria + ";";
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      db.execSQL(query);
      Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }
  }
  /**
   * Get ItemRecommendation by ID
   */
  public static ItemRecommendation getItemRecommendation(
    UUID id
  ) {
    // The id is embedded in double quotes in the WHERE text. A null id throws inside the try, so
    // it is logged and null is returned.
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(
        "id = " + "\"" + id.toString() + "\""
      );
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        null
      );
      // Only the first row is used; the method returns null when no row matches or when the query
      // or conversion failed.
      if (c.moveToFirst()) {
        return createBean(c, null, false);
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

  /**
   * The by-id lookup with full=true, so the returned bean carries loaded Item, Category and
   * MealSize objects rather than stubs.
   */
  public static ItemRecommendation getFull(
    UUID id
  ) {
    Cursor c = null;
    try {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("item_recommendations");
      queryBuilder.appendWhere(
        "id = " + "\"" + id.toString() + "\""
      );
      c = queryBuilder.query(
        WelroRiaDatabaseHelper.getDB(),
        select,
        null,
        null,
        null,
        null,
        null
      );
      if (c.moveToFirst()) {
        return createBean(c, null, true);
      }
    } catch (Exception ex) {
      Log.e("TableWelroRia", ex.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

  /**
   * Refresh passed bean from the database
   */

  public static ItemRecommendation refresh(
    ItemRecommendation bean
  ){
    // Re-reads the row with the bean's id and writes its values into the same bean object through
    // createBean, then returns that object. It returns null when the bean is null, has no id, has
    // no row, or when reading fails.
    Cursor c = null;
    if (bean != null) {
      try {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("item_recommendations");
        queryBuilder.appendWhere(
          "id = " + "\"" + bean.getId().toString() + "\""
        );
        c = queryBuilder.query(
          WelroRiaDatabaseHelper.getDB(),
          select,
          null,
          null,
          null,
          null,
          null
        );
        if (c.moveToFirst()) {
          // Because createBean sets fields one after another on the passed bean, a failure partway
          // through leaves the bean partly updated while the method returns null.
          return createBean(c, bean, false);
        }
      } catch (Exception ex) {
        Log.e("TableWelroRia", ex.toString());
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    return null;
  }

  /**
   * Reads the row with full set to true, so foreign keys come back as fully loaded beans instead
   * of stubs holding only their UUID.
   */
  public static ItemRecommendation refreshFull(
    ItemRecommendation bean
  ){
    Cursor c = null;
    if (bean != null) {
      try {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("item_recommendations");
        queryBuilder.appendWhere(
          "id = " + "\"" + bean.getId().toString() + "\""
        );
        c = queryBuilder.query(
          WelroRiaDatabaseHelper.getDB(),
          select,
          null,
          null,
          null,
          null,
          null
        );
        if (c.moveToFirst()) {
          // The passed bean is overwritten in place and returned; the foreign keys are replaced by
          // objects fetched from their own tables.
          return createBean(c, bean, true);
        }
      } catch (Exception ex) {
        Log.e("TableWelroRia", ex.toString());
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    return null;
  }

  /**
   * Create a bean holding only the id from the Cursor
   */
  public static ItemRecommendation createEmpty(Cursor c) {
    // Calls the setId overload that matches the storage type SQLite reports for column 0. A NULL
    // id matches no case, so the bean's id stays unset.
    ItemRecommendation bean = new ItemRecommendation();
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
   * Create a bean from the Cursor
   */
  public static ItemRecommendation createBean(Cursor c, ItemRecommendation beanRefresh, boolean full) {
    // Reuses beanRefresh when given, so a refresh updates the caller's object. Each column is read
    // by its index in select. A foreign key column that is NULL gives null. Otherwise full=true
    // fetches the linked object from its table, and full=false builds a stub holding only the
    // UUID. A value that is not a valid UUID makes UUID.fromString throw, which ends the caller's
    // read.
    ItemRecommendation bean = beanRefresh != null ? beanRefresh : new ItemRecommendation();

    bean.setItem(
      c.getString(0) != null ? (full ? ItemTableWelroRia.getItem(java.util.UUID.fromString(c.getString(0))) : new Item(java.util.UUID.fromString(c.getString(0)))) : null
    );

    bean.setCategory(
      c.getString(1) != null ? (full ? CategoryTableWelroRia.getCategory(java.util.UUID.fromString(c.getString(1))) : new Category(java.util.UUID.fromString(c.getString(1)))) : null
    );

    bean.setMealSize(
      c.getString(2) != null ? (full ? MealSizeTableWelroRia.getMealSize(java.util.UUID.fromString(c.getString(2))) : new MealSize(java.util.UUID.fromString(c.getString(2)))) : null
    );

    bean.setRecommendedMealSize(
      c.getString(3) != null ? (full ? MealSizeTableWelroRia.getMealSize(java.util.UUID.fromString(c.getString(3))) : new MealSize(java.util.UUID.fromString(c.getString(3)))) : null
    );

    // isNull is checked first because getInt returns 0 for NULL, which would turn a missing
    // position into 0.
    bean.setPosition(
      !c.isNull(4) ? c.getInt(4) : null
    );

    // Booleans are stored as integers: 1 reads as true, 0 as false, and NULL stays null.
    bean.setAutomatic(
      !c.isNull(5) ? c.getInt(5) > 0 : null
    );

    // Target.valueOf throws for text that names no constant, so an unknown stored value aborts the
    // row.
    bean.setOrderTarget(
      c.getString(6) != null ? Target.valueOf(c.getString(6)) : null
    );

    bean.setRecommendedCategory(
      c.getString(7) != null ? (full ? CategoryTableWelroRia.getCategory(java.util.UUID.fromString(c.getString(7))) : new Category(java.util.UUID.fromString(c.getString(7)))) : null
    );

    bean.setIncludedInPrice(
      !c.isNull(8) ? c.getInt(8) > 0 : null
    );

    bean.setId(
      c.getString(9) != null ? java.util.UUID.fromString(c.getString(9)) : null
    );

    // _id is the table's internal numeric key, kept apart from the UUID in id.
    bean.setInternalID(
      !c.isNull(10) ? c.getLong(10) : null
    );

    // Dates are stored as epoch milliseconds, the inverse of the getTime() values written by the
    // insert builder.
    bean.setCreatedAt(
      !c.isNull(11) ? new Date(c.getLong(11)) : null
    );

    bean.setUpdatedAt(
      !c.isNull(12) ? new Date(c.getLong(12)) : null
    );

    bean.setLastSyncAt(
      !c.isNull(13) ? new Date(c.getLong(13)) : null
    );

    bean.setSyncOrder(
      !c.isNull(14) ? c.getLong(14) : null
    );

    bean.setActive(
      !c.isNull(15) ? c.getInt(15) > 0 : null
    );
    return bean;
    }

    /*
    * Messaging Methods
    ====================
    */
    public static ItemRecommendation parseBean(
        JSONObject jo,
        DateFormat dateFormat
      ) throws Exception {
        // Every field except active becomes null when its key is missing or holds JSON null, since
        // JSONObject.isNull covers both. Foreign keys are always UUID-only stubs. Dates are parsed
        // with the given DateFormat, which throws on text it cannot read. _id is not read, so the
        // internal key keeps its default.
        ItemRecommendation bean = new ItemRecommendation();
        bean.setItem(
          !jo.isNull("item_id") ? new Item(java.util.UUID.fromString(jo.getString("item_id"))) : null
        );
        bean.setCategory(
          !jo.isNull("category_id") ? new Category(java.util.UUID.fromString(jo.getString("category_id"))) : null
        );
        bean.setMealSize(
          !jo.isNull("meal_size_id") ? new MealSize(java.util.UUID.fromString(jo.getString("meal_size_id"))) : null
        );
        bean.setRecommendedMealSize(
          !jo.isNull("recommended_meal_size_id") ? new MealSize(java.util.UUID.fromString(jo.getString("recommended_meal_size_id"))) : null
        );
        bean.setPosition(
          !jo.isNull("position") ? jo.getInt("position") : null
        );
        bean.setAutomatic(
          !jo.isNull("automatic") ? jo.getBoolean("automatic") : null
        );
        bean.setOrderTarget(
          !jo.isNull("order_target") ? Target.valueOf(jo.getString("order_target")) : null
        );
        bean.setRecommendedCategory(
          !jo.isNull("recommended_category_id") ? new Category(java.util.UUID.fromString(jo.getString("recommended_category_id"))) : null
        );
        bean.setIncludedInPrice(
          !jo.isNull("included_in_price") ? jo.getBoolean("included_in_price") : null
        );
        bean.setId(
          !jo.isNull("id") ? java.util.UUID.fromString(jo.getString("id")) : null
        );
        bean.setCreatedAt(
          !jo.isNull("created_at") ? dateFormat.parse(jo.getString("created_at")) : null
        );
        bean.setUpdatedAt(
          !jo.isNull("updated_at") ? dateFormat.parse(jo.getString("updated_at")) : null
        );
        bean.setLastSyncAt(
          !jo.isNull("sync_record_last_update") ? dateFormat.parse(jo.getString("sync_record_last_update")) : null
        );
        bean.setSyncOrder(
          !jo.isNull("sync_order_column") ? jo.getLong("sync_order_column") : null
        );
        // active has no isNull check, so a missing or null active key makes getBoolean throw a
        // JSONException and the whole parse fails.
        bean.setActive(
          jo.getBoolean("active")
        );
        return bean;
      }


      public static JSONObject getJSONObject(
        ItemRecommendation bean,
        WelroRiaDateInferface dateInferface
      ) throws org.json.JSONException {
        // Writes the twelve pushable fields under their column names; id, _id and the two sync
        // fields are left out. Dates are turned into text by dateInferface.parse. With org.json,
        // putting a null value removes the key, so null fields are absent from the object rather
        // than present as JSON null.
        JSONObject jo = new JSONObject();
        jo.put("item_id", bean.getItem() != null ? bean.getItem().getId().toString() : null);
        jo.put("category_id", bean.getCategory() != null ? bean.getCategory().getId().toString() : null);
        jo.put("meal_size_id", bean.getMealSize() != null ? bean.getMealSize().getId().toString() : null);
        jo.put("recommended_meal_size_id", bean.getRecommendedMealSize() != null ? bean.getRecommendedMealSize().getId().toString() : null);
        jo.put("position", bean.getPosition());
        jo.put("automatic", bean.isAutomatic());
        jo.put("order_target", bean.getOrderTarget() != null ? bean.getOrderTarget().toString() : null);
        jo.put("recommended_category_id", bean.getRecommendedCategory() != null ? bean.getRecommendedCategory().getId().toString() : null);
        jo.put("included_in_price", bean.isIncludedInPrice());
        jo.put("created_at", bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt()) : null);
        jo.put("updated_at", bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt()) : null);
        jo.put("active", bean.isActive());
        return jo;
      }

      public static JSONArray getPushableRow(
        ItemRecommendation bean,
        WelroRiaDateInferface dateInferface
      ) throws JSONException {
        // A positional row whose twelve values follow the same order as getPushableAttributes. Any
        // field added here needs the matching name added there at the same index.
        JSONArray row = new JSONArray();
        row.put(bean.getItem() != null ? bean.getItem().getId().toString() : null);
        row.put(bean.getCategory() != null ? bean.getCategory().getId().toString() : null);
        row.put(bean.getMealSize() != null ? bean.getMealSize().getId().toString() : null);
        row.put(bean.getRecommendedMealSize() != null ? bean.getRecommendedMealSize().getId().toString() : null);
        row.put(bean.getPosition());
        row.put(bean.isAutomatic());
        row.put(bean.getOrderTarget() != null ? bean.getOrderTarget().toString() : null);
        row.put(bean.getRecommendedCategory() != null ? bean.getRecommendedCategory().getId().toString() : null);
        row.put(bean.isIncludedInPrice());
        row.put(bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt()) : null);
        row.put(bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt()) : null);
        row.put(bean.isActive());
        return row;
      }

      public static JSONArray getPushableAttributes(
      ) throws JSONException {
        // The column names for pushed rows, index for index with the values from getPushableRow.
        // The id, _id and sync columns are not pushed.
        JSONArray attributes = new JSONArray();
        attributes.put("item_id");
        attributes.put("category_id");
        attributes.put("meal_size_id");
        attributes.put("recommended_meal_size_id");
        attributes.put("position");
        attributes.put("automatic");
        attributes.put("order_target");
        attributes.put("recommended_category_id");
        attributes.put("included_in_price");
        attributes.put("created_at");
        attributes.put("updated_at");
        attributes.put("active");
        return attributes;
      }

      public static JSONArray getPullableAttributes(
      ) throws JSONException {
        // The same fifteen names as the select array minus _id and in the same order. These are
        // the keys parseBean reads back from pulled JSON.
        JSONArray attributes = new JSONArray();
        attributes.put("item_id");
        attributes.put("category_id");
        attributes.put("meal_size_id");
        attributes.put("recommended_meal_size_id");
        attributes.put("position");
        attributes.put("automatic");
        attributes.put("order_target");
        attributes.put("recommended_category_id");
        attributes.put("included_in_price");
        attributes.put("id");
        attributes.put("created_at");
        attributes.put("updated_at");
        attributes.put("sync_record_last_update");
        attributes.put("sync_order_column");
        attributes.put("active");
        return attributes;
      }
  }

/*
 * Maps StavaSettings beans to and from rows of the stava_settings SQLite table, and to and from
 * JSON for syncing. Writes turn beans into SQL literals through WelroRiaInsertBuilder and run
 * INSERT OR REPLACE, or take a prepared SET clause from WelroRiaUpdateBuilder. Reads build a
 * SQLiteQueryBuilder over the shared select column list and pass each cursor row to createBean,
 * which reads columns by their position in that list. Every call gets its connection from
 * WelroRiaDatabaseHelper.getDB(). Read methods catch any exception, log it, and return null, zero
 * or the rows read so far instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.StavaSettings;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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

public class StavaSettingsTableWelroRia {
   /**
    * Column order here is a contract: createBean reads positions 0 to 8 in exactly this order, so
    * adding or reordering a column means changing createBean to match. Every full and plain read
    * uses this list.
    */
   public static String[] select = new String[]{"exceptions", "stava_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};
   /**
    * Used only by getEmpty, so its cursors hold one column, which createEmpty reads at index 0.
    */
   public static String[] selectID = new String[]{"id"};

   /**
    * A null bean is ignored. Otherwise the bean becomes one row, and INSERT OR REPLACE swaps out
    * any existing row that conflicts on a unique key instead of failing. The elapsed milliseconds
    * are logged.
    */
   public static void persist(StavaSettings stavasettings) throws SQLException {
      if(stavasettings != null) {
         long startTime = System.currentTimeMillis();
         SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
         WelroRiaInsertBuilder builder = getInsertStavaSettings(stavasettings);
         // A batch size of 1 matches the single bean put into the builder.
         db.execSQL("INSERT OR REPLACE INTO " + "stava_settings" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
         long endTime = System.currentTimeMillis();
         Log.i("TableWelroRia", "Persist bean: " + (endTime - startTime));
      }

   }

   /**
    * Strings are wrapped and escaped by DatabaseUtils.sqlEscapeString, so O'Brien becomes
    * 'O''Brien'. The UUID id is stored as its quoted text form. Dates become epoch milliseconds,
    * so a Date one second after the epoch is stored as 1000. Null fields are put as null. Columns
    * are put in the same order as select.
    */
   public static WelroRiaInsertBuilder getInsertStavaSettings(StavaSettings stavasettings) {
      WelroRiaInsertBuilder welroRiaInsertBuilder = new WelroRiaInsertBuilder();
      welroRiaInsertBuilder.put("exceptions", stavasettings.getExceptions() != null?DatabaseUtils.sqlEscapeString(stavasettings.getExceptions()):null);
      welroRiaInsertBuilder.put("stava_id", stavasettings.getStavaId() != null?DatabaseUtils.sqlEscapeString(stavasettings.getStavaId()):null);
      welroRiaInsertBuilder.put("id", stavasettings.getId() != null?DatabaseUtils.sqlEscapeString(stavasettings.getId().toString()):null);
      welroRiaInsertBuilder.put("_id", stavasettings.getInternalID());
      welroRiaInsertBuilder.put("created_at", stavasettings.getCreatedAt() != null?Long.valueOf(stavasettings.getCreatedAt().getTime()):null);
      welroRiaInsertBuilder.put("updated_at", stavasettings.getUpdatedAt() != null?Long.valueOf(stavasettings.getUpdatedAt().getTime()):null);
      welroRiaInsertBuilder.put("sync_record_last_update", stavasettings.getLastSyncAt() != null?Long.valueOf(stavasettings.getLastSyncAt().getTime()):null);
      welroRiaInsertBuilder.put("sync_order_column", stavasettings.getSyncOrder());
      welroRiaInsertBuilder.put("active", stavasettings.isActive());
      // Closes this bean's row in the builder; the list overload calls it once per bean so rows
      // stay separate.
      welroRiaInsertBuilder.endBean();
      return welroRiaInsertBuilder;
   }

   /**
    * An empty list writes nothing, and a null list throws NullPointerException at isEmpty. Every
    * row is loaded into one builder first, then split into statements. Following the batch comment
    * below, 45 beans give three statements of 20, 20 and 5 rows.
    */
   public static void persist(List<StavaSettings> stavasettingses) throws SQLException {
      if(!stavasettingses.isEmpty()) {
         long startTime = System.currentTimeMillis();
         SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
         WelroRiaInsertBuilder builder = getInsertStavaSettings(stavasettingses);
         // Every statement is built before any runs, so an error while building leaves the table
         // untouched.
         ArrayList listToInsert = new ArrayList();

         // Insert in batches of up to 20 rows per statement
         do {
            // The do-while always emits at least one statement; the isEmpty check above guarantees
            // there is at least one bean.
            listToInsert.add("INSERT OR REPLACE INTO " + "stava_settings" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
         } while(builder.isNext());

         Iterator statements = listToInsert.iterator();

         // Statements run in order with no transaction opened here, so if a later batch fails,
         // earlier batches stay written.
         while(statements.hasNext()) {
            String sql = (String)statements.next();
            db.execSQL(sql);
         }

         long endTime = System.currentTimeMillis();
         Log.i("TableWelroRia", "Persist bean: " + (endTime - startTime));
      }

   }

   /**
    * Same field mapping as the single-bean overload. It calls endBean once per bean, in list
    * iteration order.
    */
   public static WelroRiaInsertBuilder getInsertStavaSettings(List<StavaSettings> stavasettingses) {
      WelroRiaInsertBuilder welroRiaInsertBuilder = new WelroRiaInsertBuilder();
      Iterator iterator = stavasettingses.iterator();

      while(iterator.hasNext()) {
         StavaSettings stavasettings = (StavaSettings)iterator.next();
         welroRiaInsertBuilder.put("exceptions", stavasettings.getExceptions() != null?DatabaseUtils.sqlEscapeString(stavasettings.getExceptions()):null);
         welroRiaInsertBuilder.put("stava_id", stavasettings.getStavaId() != null?DatabaseUtils.sqlEscapeString(stavasettings.getStavaId()):null);
         welroRiaInsertBuilder.put("id", stavasettings.getId() != null?DatabaseUtils.sqlEscapeString(stavasettings.getId().toString()):null);
         welroRiaInsertBuilder.put("_id", stavasettings.getInternalID());
         welroRiaInsertBuilder.put("created_at", stavasettings.getCreatedAt() != null?Long.valueOf(stavasettings.getCreatedAt().getTime()):null);
         welroRiaInsertBuilder.put("updated_at", stavasettings.getUpdatedAt() != null?Long.valueOf(stavasettings.getUpdatedAt().getTime()):null);
         welroRiaInsertBuilder.put("sync_record_last_update", stavasettings.getLastSyncAt() != null?Long.valueOf(stavasettings.getLastSyncAt().getTime()):null);
         welroRiaInsertBuilder.put("sync_order_column", stavasettings.getSyncOrder());
         welroRiaInsertBuilder.put("active", stavasettings.isActive());
         welroRiaInsertBuilder.endBean();
      }

      return welroRiaInsertBuilder;
   }

   /**
    * The SET clause comes from updateBuilder.build(), and the row is chosen by the bean's id in
    * single quotes. A null bean is ignored. A null id concatenates to 'null', so nothing matches
    * unless a row's id is that text.
    */
   public static void update(WelroRiaUpdateBuilder updateBuilder, StavaSettings stavasettings) throws SQLException {
      if(stavasettings != null) {
         long startTime = System.currentTimeMillis();
         SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
         db.execSQL("UPDATE " + "stava_settings" + " SET " + updateBuilder.build() + " WHERE " + "id" + "=" + "\'" + stavasettings.getId() + "\'" + ";");
         long endTime = System.currentTimeMillis();
         Log.i("TableWelroRia", "Update bean: " + (endTime - startTime));
      }

   }

   /**
    * The where text is appended to the SQL unchanged, so the caller must quote any values. A null
    * where skips the update entirely, so updating every row needs an explicit condition such as
    * 1=1.
    */
   public static void update(WelroRiaUpdateBuilder updateBuilder, String where) throws SQLException {
      if(where != null) {
         long startTime = System.currentTimeMillis();
         SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
         db.execSQL("UPDATE " + "stava_settings" + " SET " + updateBuilder.build() + " WHERE " + where + ";");
         long endTime = System.currentTimeMillis();
         Log.i("TableWelroRia", "Update bean: " + (endTime - startTime));
      }

   }

   /**
    * count(id) counts only rows whose id is not NULL. On any exception the error is logged and the
    * value reached so far, normally 0, is returned. An empty match also returns 0.
    */
   public static long countOf(String where) {
      String countField = "count(id) ";
      long count = 0L;
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere(where);

         // The loop body is empty. The update clause stores column 0 after each successful
         // moveToNext, and the aggregate query yields one row, so count is set once.
         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{countField}, null, null, null, null, null, null); cursor.moveToNext(); count = cursor.getLong(0)) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return count;
   }

   /**
    * Returns the single row with this id, or null when there is no match or an error. A null id
    * throws inside the first try and is logged, giving null. The first try returns before any
    * cursor exists, and the second try's finally closes the cursor even on its early returns.
    */
   public static StavaSettings getStavaSettings(UUID id) {
      StavaSettings stavaSettings = null;
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         // The id is written in double quotes. SQLite treats a double-quoted token as a string
         // literal when it names no column, so this compares id to the UUID text.
         queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
         cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
         return null;
      }

      try {
         // Only the first row is used; any further rows with the same id are ignored.
         if(cursor.moveToFirst()) {
            stavaSettings = createBean(cursor, null, false);
            return stavaSettings;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
         return stavaSettings;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return stavaSettings;
   }

   /**
    * Same lookup and error handling as getStavaSettings, but createBean is called with full set to
    * true.
    */
   public static StavaSettings getFull(UUID id) {
      StavaSettings stavaSettings = null;
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
         cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
         return null;
      }

      try {
         if(cursor.moveToFirst()) {
            stavaSettings = createBean(cursor, null, true);
            return stavaSettings;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
         return stavaSettings;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return stavaSettings;
   }

   /**
    * Reloads the row with the bean's id into the same bean instance, overwriting all nine fields,
    * and returns that instance. If no row matches, the bean is left as it was and null is
    * returned. A null id throws inside the try and gives null.
    */
   public static StavaSettings refresh(StavaSettings bean) {
      StavaSettings stavaSettings = null;
      Cursor cursor = null;
      if(bean != null) {
         try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("stava_settings");
            queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
         } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
            return null;
         }

         try {
            if(cursor.moveToFirst()) {
               stavaSettings = createBean(cursor, bean, false);
               return stavaSettings;
            }
         } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
            return stavaSettings;
         } finally {
            if(cursor != null) {
               cursor.close();
            }

         }

         return stavaSettings;
      } else {
         return null;
      }
   }

   /**
    * Same flow as refresh: fills the passed bean in place from the first matching row, or returns
    * null when the bean is null, has no match or the query fails.
    */
   public static StavaSettings refreshFull(StavaSettings bean) {
      StavaSettings stavaSettings = null;
      Cursor cursor = null;
      if(bean != null) {
         try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("stava_settings");
            queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
         } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
            return null;
         }

         try {
            if(cursor.moveToFirst()) {
               stavaSettings = createBean(cursor, bean, false);
               return stavaSettings;
            }
         } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
            return stavaSettings;
         } finally {
            if(cursor != null) {
               cursor.close();
            }

         }

         return stavaSettings;
      } else {
         return null;
      }
   }

   /**
    * Fills a new bean when bean is null, otherwise the given one. Numeric and date columns are
    * checked with isNull first, because getLong returns 0 for SQL NULL and a NULL would otherwise
    * become 0 or the epoch. active maps 1 to TRUE, 0 to FALSE and NULL to null. A malformed id
    * string makes UUID.fromString throw, and the caller's catch handles it.
    */
   public static StavaSettings createBean(Cursor cursor, StavaSettings bean, boolean full) {
      if(bean == null) {
         bean = new StavaSettings();
      }

      bean.setExceptions(cursor.getString(0));
      bean.setStavaId(cursor.getString(1));
      bean.setId(cursor.getString(2) != null?UUID.fromString(cursor.getString(2)):null);
      bean.setInternalID(!cursor.isNull(3)?Long.valueOf(cursor.getLong(3)):null);
      bean.setCreatedAt(!cursor.isNull(4)?new Date(cursor.getLong(4)):null);
      bean.setUpdatedAt(!cursor.isNull(5)?new Date(cursor.getLong(5)):null);
      bean.setLastSyncAt(!cursor.isNull(6)?new Date(cursor.getLong(6)):null);
      bean.setSyncOrder(!cursor.isNull(7)?Long.valueOf(cursor.getLong(7)):null);
      bean.setActive(!cursor.isNull(8)?Boolean.valueOf(cursor.getInt(8) > 0):null);
      return bean;
   }

   /**
    * Reads every row, optionally sorted and paged. With offset 40 and limit 20, the limit string
    * is "40,20", which SQLite reads as skip 40 and return the next 20. When limit is 0 or less, or
    * offset is below 0, no limit is applied and all rows are returned. If an error occurs, the
    * list holds the rows read before it.
    */
   public static List<StavaSettings> getFullAll(String orderBy, int limit, int offset) {
      ArrayList stavaSettingss = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?"" + offset + "," + limit:null); cursor.moveToNext(); stavaSettingss.add(createBean(cursor, null, true))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return stavaSettingss;
   }

   /**
    * Returns every row matching the raw where fragment, in full mode, with no paging. After an
    * error it returns what was read so far.
    */
   public static List<StavaSettings> getFull(String where, String orderBy) {
      ArrayList members = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere(where);

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null); cursor.moveToNext(); members.add(createBean(cursor, null, true))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return members;
   }

   /**
    * Same as the two-argument getFull, plus the offset,limit paging rule described at getFullAll.
    */
   public static List<StavaSettings> getFull(String where, String orderBy, int limit, int offset) {
      ArrayList beans = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere(where);

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?"" + offset + "," + limit:null); cursor.moveToNext(); beans.add(createBean(cursor, null, true))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return beans;
   }

   /**
    * Same paging and error rules as getFullAll, but with full set to false.
    */
   public static List<StavaSettings> getAll(String orderBy, int limit, int offset) {
      ArrayList beans = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?"" + offset + "," + limit:null); cursor.moveToNext(); beans.add(createBean(cursor, null, false))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return beans;
   }

   /**
    * Same as the two-argument getFull, but with full set to false.
    */
   public static List<StavaSettings> get(String where, String orderBy) {
      ArrayList beans = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere(where);

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null); cursor.moveToNext(); beans.add(createBean(cursor, null, false))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return beans;
   }

   /**
    * Same as the four-argument getFull, but with full set to false.
    */
   public static List<StavaSettings> get(String where, String orderBy, int limit, int offset) {
      ArrayList beans = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere(where);

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?"" + offset + "," + limit:null); cursor.moveToNext(); beans.add(createBean(cursor, null, false))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return beans;
   }

   /**
    * Loads every match and keeps only the first, so the order chosen by orderBy decides which bean
    * is returned. Returns null when nothing matches.
    */
   public static StavaSettings getFirstFull(String where, String orderBy) {
      List stavaSettingss = getFull(where, orderBy);
      StavaSettings stavaSettings = stavaSettingss.size() > 0?(StavaSettings)stavaSettingss.get(0):null;
      return stavaSettings;
   }

   /**
    * Same first-match rule as getFirstFull, using the non-full loader.
    */
   public static StavaSettings getFirst(String where, String orderBy) {
      List stavaSettingss = get(where, orderBy);
      StavaSettings stavaSettings = stavaSettingss.size() > 0?(StavaSettings)stavaSettingss.get(0):null;
      return stavaSettings;
   }

   /**
    * Returns the first bean of the requested page. For example, offset 5 and limit 10 return the
    * sixth match in orderBy order.
    */
   public static StavaSettings getFirstFull(String where, String orderBy, int limit, int offset) {
      List stavaSettingss = getFull(where, orderBy, limit, offset);
      StavaSettings stavaSettings = stavaSettingss.size() > 0?(StavaSettings)stavaSettingss.get(0):null;
      return stavaSettings;
   }

   /**
    * Same as the paged getFirstFull, using the non-full loader.
    */
   public static StavaSettings getFirst(String where, String orderBy, int limit, int offset) {
      List stavaSettingss = get(where, orderBy, limit, offset);
      StavaSettings stavaSettings = stavaSettingss.size() > 0?(StavaSettings)stavaSettingss.get(0):null;
      return stavaSettings;
   }

   /**
    * Reads only the id column, so each returned bean carries just its id. It takes the same where,
    * order and paging arguments as get.
    */
   public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
      ArrayList r = new ArrayList();
      Cursor cursor = null;

      try {
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables("stava_settings");
         queryBuilder.appendWhere(where);

         for(cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1?"" + offset + "," + limit:null); cursor.moveToNext(); r.add(createEmpty(cursor))) {
            ;
         }
      } catch (Exception ex) {
         Log.e("TableWelroRia", ex.toString());
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return r;
   }

   /**
    * A NULL column has type 0, which matches no case, so the bean is returned with its id unset.
    */
   public static StavaSettings createEmpty(Cursor cursor) {
      StavaSettings stavaSettings = new StavaSettings();
      // Column type codes: 1 integer, 2 float, 3 string, 4 blob
      switch(cursor.getType(0)) {
      case 1:
         stavaSettings.setId(Integer.valueOf(cursor.getInt(0)));
         break;
      case 2:
         stavaSettings.setId(Float.valueOf(cursor.getFloat(0)));
         break;
      case 3:
         stavaSettings.setId(cursor.getString(0));
         break;
      case 4:
         stavaSettings.setId(cursor.getBlob(0));
      }

      return stavaSettings;
   }

   /**
    * Names the columns sent when pushing: exceptions, stava_id, created_at, updated_at and active.
    * getPushableRow fills values at these same positions, so both lists must change together.
    */
   public static JSONArray getPushableAttributes() throws JSONException {
      JSONArray array = new JSONArray();
      array.put("exceptions");
      array.put("stava_id");
      array.put("created_at");
      array.put("updated_at");
      array.put("active");
      return array;
   }

   /**
    * Names every column accepted when pulling, all except _id. These keys match the ones parseBean
    * reads.
    */
   public static JSONArray getPullableAttributes() throws JSONException {
      JSONArray array = new JSONArray();
      array.put("exceptions");
      array.put("stava_id");
      array.put("id");
      array.put("created_at");
      array.put("updated_at");
      array.put("sync_record_last_update");
      array.put("sync_order_column");
      array.put("active");
      return array;
   }

   /**
    * Uses the same five keys as getPushableAttributes. Dates are turned into JSON values by
    * dateInterface.parse. With org.json, putting a null value removes the key, so null fields are
    * left out of the object rather than written as JSON null.
    */
   public static JSONObject getJSONObject(StavaSettings beanEntity, WelroRiaDateInferface dateInterface) throws JSONException {
      JSONObject result = new JSONObject();
      result.put("exceptions", beanEntity.getExceptions() != null?beanEntity.getExceptions():null);
      result.put("stava_id", beanEntity.getStavaId() != null?beanEntity.getStavaId():null);
      result.put("created_at", beanEntity.getCreatedAt() != null?dateInterface.parse(beanEntity.getCreatedAt()):null);
      result.put("updated_at", beanEntity.getUpdatedAt() != null?dateInterface.parse(beanEntity.getUpdatedAt()):null);
      result.put("active", beanEntity.isActive());
      return result;
   }

   /**
    * Values are appended in the order of getPushableAttributes, so the value at each index belongs
    * to the name at the same index in that list.
    */
   public static JSONArray getPushableRow(StavaSettings beanEntity, WelroRiaDateInferface dateInterface) throws JSONException {
      JSONArray array = new JSONArray();
      array.put(beanEntity.getExceptions() != null?beanEntity.getExceptions():null);
      array.put(beanEntity.getStavaId() != null?beanEntity.getStavaId():null);
      array.put(beanEntity.getCreatedAt() != null?dateInterface.parse(beanEntity.getCreatedAt()):null);
      array.put(beanEntity.getUpdatedAt() != null?dateInterface.parse(beanEntity.getUpdatedAt()):null);
      array.put(beanEntity.isActive());
      return array;
   }

   /**
    * Any key that is missing or JSON null becomes a null field. Dates are read with the given
    * DateFormat, which throws ParseException on text it cannot read, and id goes through
    * UUID.fromString. active has no isNull guard, so it must be present and boolean-like, or
    * getBoolean throws JSONException. _id is not read, so the internal id stays unset.
    */
   public static StavaSettings parseBean(JSONObject currentItem, DateFormat dateFormat) throws Exception {
      StavaSettings stavasettings = new StavaSettings();
      stavasettings.setExceptions(!currentItem.isNull("exceptions")?currentItem.getString("exceptions"):null);
      stavasettings.setStavaId(!currentItem.isNull("stava_id")?currentItem.getString("stava_id"):null);
      stavasettings.setId(!currentItem.isNull("id")?UUID.fromString(currentItem.getString("id")):null);
      stavasettings.setCreatedAt(!currentItem.isNull("created_at")?dateFormat.parse(currentItem.getString("created_at")):null);
      stavasettings.setUpdatedAt(!currentItem.isNull("updated_at")?dateFormat.parse(currentItem.getString("updated_at")):null);
      stavasettings.setLastSyncAt(!currentItem.isNull("sync_record_last_update")?dateFormat.parse(currentItem.getString("sync_record_last_update")):null);
      stavasettings.setSyncOrder(!currentItem.isNull("sync_order_column")?Long.valueOf(currentItem.getLong("sync_order_column")):null);
      stavasettings.setActive(Boolean.valueOf(currentItem.getBoolean("active")));
      return stavasettings;
   }
}

/*
 * Maps CartItemIngredient beans to rows of the SQLite table cart_items_ingredients and to JSON for
 * sync. Writes go through WelroRiaInsertBuilder as INSERT OR REPLACE statements. Reads go through
 * SQLiteQueryBuilder and createBean, which depends on the fixed column order of select. Most read
 * methods come in a plain form, which leaves the related cart item, ingredient and ingredient
 * group as UUID-only stubs, and a Full form, which loads them through the other table classes.
 * Read methods catch and log every exception and return an empty or partial list, null or zero,
 * while persist and update let execSQL failures reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroup;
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

 /**
  * All members are static, so the class keeps no state of its own; each method that touches the
  * table gets the database from WelroRiaDatabaseHelper.getDB() at call time.
  */
 public class CartItemIngredientTableWelroRia {
 
 /**
  * Projection used by getEmpty; with only the id column, createEmpty finds the id at index 0.
  */
 public static String[] selectID =  { "id" };
 /**
  * The order of these 23 names is the contract for createBean, which reads by position 0 to 22;
  * inserting or moving a name shifts every later index, so both must change together. For example,
  * "quantity" sits at index 4 and is read with cursor.getDouble(4).
  */
 public static String[] select =  { "cart_item_id", "ingredient_name", "ingredient_id", "ingredient_group_id", "quantity", "net_price_total", "gross_price_total", "tax_total", "net_price_single", "gross_price_single", "tax_percent", "returned", "included", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source" };


 // CREATE
 public static void persist (List<CartItemIngredient> list) throws SQLException {
 // The do-while below runs its body at least once, so this guard is what keeps an empty list from
 // producing a statement; a null list throws NullPointerException here.
 if (!list.isEmpty()) {
 long start = System.currentTimeMillis();
 SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
 // All beans are loaded into one builder first; the loop then takes successive value groups from
 // it until isNext reports none left.
 WelroRiaInsertBuilder builder = getInsertCartItemIngredient(list);
 ArrayList<String> insertStatements = new ArrayList<String>();
 // batches of 20 rows per statement
do {  
 // With INSERT OR REPLACE, a row that breaks a uniqueness constraint of the table replaces the
 // conflicting stored row instead of raising an error.
 String sql =  "INSERT OR REPLACE INTO " + "cart_items_ingredients" + " " +
builder.getColumns() +  " VALUES " + builder.getNumberOfValues(20) + ";";
insertStatements.add(sql);
} while(builder.isNext());
 // Every statement is built before any is run; this method opens no transaction, so if one fails,
 // the statements already executed stay applied and the exception reaches the caller.
 for (String sql : insertStatements) {
 db.execSQL(sql);
 } 
 Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start) );
 }
 }
 
 /**
  * Single-bean form of persist; a null bean is ignored, and exceptions from execSQL are not caught
  * here.
  */
 public static void persist (CartItemIngredient bean) throws SQLException {
 if (bean != null) {
 long start = System.currentTimeMillis();
 SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
 WelroRiaInsertBuilder builder = getInsertCartItemIngredient(bean);
 // One value group is requested because the builder holds exactly one row.
 String sql =  "INSERT OR REPLACE INTO " + "cart_items_ingredients" + " " +
builder.getColumns() +  " VALUES " + builder.getNumberOfValues(1) + ";";
 db.execSQL(sql);
 Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start) );
 }
 }


 // CREATE UTILS
 public static CartItemIngredient createBean (Cursor cursor, CartItemIngredient bean, boolean full) {
 // Fills a bean from the cursor's current row, reading columns by the positions fixed in select.
 // If a bean is passed in, it is overwritten field by field and returned; this is how refresh
 // updates an existing instance. Otherwise a new bean is created.
 if (bean == null) {
 bean = new CartItemIngredient();
 }

 // With full true, the referenced cart item is loaded through CartItemTableWelroRia, which costs
 // one extra lookup per row; with full false, only a CartItem holding the UUID is built. A
 // malformed UUID string makes UUID.fromString throw IllegalArgumentException, which the read
 // methods here catch and log.
 bean.setCartItem( (cursor.getString(0) != null) ? ((full) ? CartItemTableWelroRia.getCartItem(UUID.fromString(cursor.getString(0))) : new CartItem(UUID.fromString(cursor.getString(0)))) : null );
 bean.setName(cursor.getString(1));// String
 bean.setIngredient( (cursor.getString(2) != null) ? ((full) ? IngredientTableWelroRia.getIngredient(UUID.fromString(cursor.getString(2))) : new Ingredient(UUID.fromString(cursor.getString(2)))) : null );
 bean.setIngredientGroup( (cursor.getString(3) != null) ? ((full) ? IngredientGroupTableWelroRia.getIngredientGroup(UUID.fromString(cursor.getString(3))) : new IngredientGroup(UUID.fromString(cursor.getString(3)))) : null );
 // A primitive double cannot hold SQL NULL, so the isNull check is what keeps an unset column as
 // null instead of a number.
 bean.setQuantity(!cursor.isNull(4) ? cursor.getDouble(4) : null);// Double
 bean.setNetPriceTotal(!cursor.isNull(5) ? cursor.getDouble(5) : null);// Double
 bean.setGrossPriceTotal(!cursor.isNull(6) ? cursor.getDouble(6) : null);// Double
 bean.setTaxTotal(!cursor.isNull(7) ? cursor.getDouble(7) : null);// Double
 bean.setNetPriceSingle(!cursor.isNull(8) ? cursor.getDouble(8) : null);// Double
 bean.setGrossPriceSingle(!cursor.isNull(9) ? cursor.getDouble(9) : null);// Double
 bean.setTaxPercent(!cursor.isNull(10) ? cursor.getDouble(10) : null);// Double
 // Booleans are stored as integers and any value above 0 reads as true: 1 gives true, while 0 or a
 // negative value gives false.
 bean.setReturned(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null); // Boolean
 bean.setIncluded(!cursor.isNull(12) ? cursor.getInt(12) > 0 : null); // Boolean
 // For string columns, the code treats a null from getString as an absent value, so no isNull
 // check is used.
 bean.setId(cursor.getString(13) != null ? UUID.fromString(cursor.getString(13)) : null);
 bean.setInternalID(!cursor.isNull(14) ? cursor.getLong(14) : null); // Long
 // Dates are stored as epoch milliseconds, the form the insert builders write with getTime(); a
 // stored 1000 reads back as one second after the epoch.
 bean.setCreatedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null); // Date
 bean.setUpdatedAt(!cursor.isNull(16) ? new Date(cursor.getLong(16)) : null); // Date
 bean.setLastSyncAt(!cursor.isNull(17) ? new Date(cursor.getLong(17)) : null); // Date
 bean.setSyncOrder(!cursor.isNull(18) ? cursor.getLong(18) : null);// Long
 bean.setActive(!cursor.isNull(19) ? cursor.getInt(19) > 0 : null); // Boolean
 bean.setSynced(!cursor.isNull(20) ? cursor.getInt(20) > 0 : null); // Boolean
 bean.setReadOnly(!cursor.isNull(21) ? cursor.getInt(21) > 0 : null); // Boolean
 // Source is stored as the enum constant's name; valueOf throws IllegalArgumentException for any
 // name that is not in PushableAbstractBean.Source.
 bean.setSource(cursor.getString(22) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(22)) : null );
 return bean;
 }

 /**
  * Builds a bean that has only its id set, for rows fetched with the selectID projection.
  */
 public static CartItemIngredient createEmpty (Cursor cursor) {
 CartItemIngredient bean = new CartItemIngredient();

 // id is stored according to the column's storage class
 switch (cursor.getType(0)) {
 case Cursor.FIELD_TYPE_INTEGER:
 bean.setId(Integer.valueOf(cursor.getInt(0)));
 break;
 case Cursor.FIELD_TYPE_FLOAT:
 bean.setId(Float.valueOf(cursor.getFloat(0)));
 break;
 case Cursor.FIELD_TYPE_STRING:
 bean.setId(cursor.getString(0));
 break;
 case Cursor.FIELD_TYPE_BLOB:
 bean.setId(cursor.getBlob(0));
 break;
 // A NULL id column lands here and leaves the bean's id unset.
 default:
 break;
 }
 return bean;
 }


 /**
  * Returns beans matching selection, each built with full false, so related records are UUID-only
  * stubs. selection is appended to the WHERE clause as raw SQL text, and orderBy is a raw ORDER BY
  * clause or null. On any exception, the error is logged and the rows read so far are returned, so
  * an empty list can mean either no match or a failure.
  */
 public static List<CartItemIngredient> get (String selection, String orderBy, int limit, int offset) {
 List<CartItemIngredient> list = new ArrayList<CartItemIngredient>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(selection);
String range = null;
// Paging applies only when limit is positive and offset is not negative; otherwise all matching
// rows come back. SQLite reads "offset,limit" as LIMIT offset, count, so limit 10 with offset 20
// gives "20,10", which is rows 21 to 30.
if (limit > 0 && offset > -1) {
 range = String.valueOf(offset) + "," + String.valueOf(limit);
 }
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, range);
 while (cursor.moveToNext()) {
 CartItemIngredient bean = createBean(cursor, null, false);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 // Closing the cursor in finally releases it on both the normal path and the exception path.
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }

 /**
  * Same as the paged get, without a LIMIT clause.
  */
 public static List<CartItemIngredient> get (String selection, String orderBy) {
 List<CartItemIngredient> list = new ArrayList<CartItemIngredient>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(selection);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
 while (cursor.moveToNext()) {
 CartItemIngredient bean = createBean(cursor, null, false);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }

 /**
  * Like get, but createBean runs with full true, so each row with non-null cart_item_id,
  * ingredient_id and ingredient_group_id triggers up to three further lookups through the other
  * table classes.
  */
 public static List<CartItemIngredient> getFull (String selection, String orderBy, int limit, int offset) {
 List<CartItemIngredient> list = new ArrayList<CartItemIngredient>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(selection);
String range = null;
if (limit > 0 && offset > -1) {
 range = String.valueOf(offset) + "," + String.valueOf(limit);
 }
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, range);
 while (cursor.moveToNext()) {
 CartItemIngredient bean = createBean(cursor, null, true);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }

 /**
  * Unpaged form of getFull.
  */
 public static List<CartItemIngredient> getFull (String selection, String orderBy) {
 List<CartItemIngredient> list = new ArrayList<CartItemIngredient>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(selection);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
 while (cursor.moveToNext()) {
 CartItemIngredient bean = createBean(cursor, null, true);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }

 /**
  * Reads only the id column and returns id-only beans from createEmpty, typed as
  * WelroRiaInterface; paging follows the same rule as get.
  */
 public static List<WelroRiaInterface> getEmpty (String selection, String orderBy, int limit, int offset) {
 List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(selection);
String range = null;
if (limit > 0 && offset > -1) {
 range = String.valueOf(offset) + "," + String.valueOf(limit);
 }
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, range);
 while (cursor.moveToNext()) {
 WelroRiaInterface bean = createEmpty(cursor);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }

 /**
  * Runs the whole paged query and keeps only the first row, so passing limit 1 avoids reading rows
  * that would be discarded. Returns null when nothing matches or the query failed.
  */
 public static CartItemIngredient getFirst (String selection, String orderBy, int limit, int offset) {
 List<CartItemIngredient> list = get(selection, orderBy, limit, offset);
 if( list.size() > 0) return list.get(0);
 return null;
 }

 /**
  * Unpaged form; every matching row is built before the first one is taken.
  */
 public static CartItemIngredient getFirst (String selection, String orderBy) {
 List<CartItemIngredient> list = get(selection, orderBy);
 if( list.size() > 0) return list.get(0);
 return null;
 }

 /**
  * Same as getFirst, but the first bean has its related records loaded.
  */
 public static CartItemIngredient getFirstFull (String selection, String orderBy, int limit, int offset) {
 List<CartItemIngredient> list = getFull(selection, orderBy, limit, offset);
 if( list.size() > 0) return list.get(0);
 return null;
 }

 /**
  * Unpaged form of getFirstFull.
  */
 public static CartItemIngredient getFirstFull (String selection, String orderBy) {
 List<CartItemIngredient> list = getFull(selection, orderBy);
 if( list.size() > 0) return list.get(0);
 return null;
 }

 /**
  * Looks up one row by UUID, building the WHERE text from id.toString(). A null id throws
  * NullPointerException inside the try, so it is logged and null is returned. If several rows
  * share the id, only the first is used.
  */
 public static CartItemIngredient getCartItemIngredient (UUID id) {
 CartItemIngredient bean = null;
 Cursor cursor = null;
 try {
 String query = "id = \"" + id.toString() + "\"";
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(query);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

 if (cursor.moveToFirst()) {
 bean = createBean(cursor, null, false);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return bean;
 }

 /**
  * Same lookup as getCartItemIngredient, but createBean runs with full true.
  */
 public static CartItemIngredient getFull (UUID id) {
 CartItemIngredient bean = null;
 Cursor cursor = null;
 try {
 String query = "id = \"" + id.toString() + "\"";
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(query);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

 if (cursor.moveToFirst()) {
 bean = createBean(cursor, null, true);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return bean;
 }


 /**
  * Reads every row with no WHERE clause; paging follows the same rule as get.
  */
 public static List<CartItemIngredient> getAll (String orderBy, int limit, int offset) {
 List<CartItemIngredient> list = new ArrayList<CartItemIngredient>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
String range = null;
if (limit > 0 && offset > -1) {
 range = String.valueOf(offset) + "," + String.valueOf(limit);
 }
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, range);

 while (cursor.moveToNext()) {
 CartItemIngredient bean = createBean(cursor, null, false);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }


 /**
  * Same as getAll, but each bean has its related records loaded.
  */
 public static List<CartItemIngredient> getFullAll (String orderBy, int limit, int offset) {
 List<CartItemIngredient> list = new ArrayList<CartItemIngredient>();
 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
String range = null;
if (limit > 0 && offset > -1) {
 range = String.valueOf(offset) + "," + String.valueOf(limit);
 }
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, range);

 while (cursor.moveToNext()) {
 CartItemIngredient bean = createBean(cursor, null, true);
 list.add(bean);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return list;
 }


 // UPDATE
 public static void update (WelroRiaUpdateBuilder builder, String selection) throws SQLException {
 // A null selection skips the update entirely. builder.build() supplies the text after SET, and
 // selection is placed after WHERE exactly as given, so both must already be valid SQL. Exceptions
 // from execSQL are not caught here.
 if (selection != null) {
 long start = System.currentTimeMillis();
 SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
 String sql = "UPDATE " + "cart_items_ingredients" +" SET " + builder.build() +
 " WHERE " + selection + ";";

 db.execSQL(sql);
 Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start) );
 }
 }

 /**
  * Updates the one row whose id equals bean.getId(). The id is wrapped in single quotes, which
  * matches the quoted text that sqlEscapeString stores through the insert builders. A null bean
  * does nothing.
  */
 public static void update (WelroRiaUpdateBuilder builder, CartItemIngredient bean) throws SQLException {
 if (bean != null) {
 long start = System.currentTimeMillis();
 SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
 String sql = "UPDATE " +  "cart_items_ingredients" +" SET " + builder.build() +
 " WHERE " + "id" + "='" + bean.getId() + "'" + ";";

 db.execSQL(sql);
 Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start) );
 }
 }

 // REFRESH
 public static CartItemIngredient refresh (CartItemIngredient bean) {
 // Re-reads the row with the bean's id and writes its values into the same bean instance, which is
 // then returned. Null is returned for a null bean, a null id, a missing row or any exception, so
 // callers that assign the result lose their reference in those cases. When no row is found, the
 // passed bean is left untouched.
 if (bean != null) {
 Cursor cursor = null;
 try {
 String query = "id = \"" + bean.getId().toString() + "\"";
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(query);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

 if (cursor.moveToFirst()) {
 bean = createBean(cursor, bean, false);
 return bean;
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 }
 return null;
 }

 /**
  * Same as refresh, but the related records are reloaded too.
  */
 public static CartItemIngredient refreshFull (CartItemIngredient bean) {
 if (bean != null) {
 Cursor cursor = null;
 try {
 String query = "id = \"" + bean.getId().toString() + "\"";
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(query);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

 if (cursor.moveToFirst()) {
 bean = createBean(cursor, bean, true);
 return bean;
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 }
 return null;
 }

 // COUNT
 public static long countOf (String selection) {
 // Counts rows matching selection; count(id) skips rows whose id is NULL. The aggregate yields a
 // single row, so the loop assigns once. On any exception 0 is returned, the same value as no
 // match.
 long count = 0;
 String[] selectCount =  { "count(id) " };
 String query = selection;

 Cursor cursor = null;
 try {
SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
queryBuilder.setTables("cart_items_ingredients");
queryBuilder.appendWhere(query);
 cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
 while (cursor.moveToNext()) {
 count = cursor.getLong(0);
 }
 } catch(Exception e) {
 Log.e("TableWelroRia", e.toString());
 } finally { 
 if (cursor != null) {
 cursor.close();
 }
 }
 return count;
 }
 
 
 // GET JSON OBJECT
 public static JSONObject getJSONObject (CartItemIngredient bean, WelroRiaDateInferface dateInferface) throws JSONException {
 // Builds the push form of a bean: related records appear as their UUID strings, and dates go
 // through dateInferface.parse. The key set matches getPushableAttributes, leaving out id, _id,
 // the sync columns, is_synced and is_read_only. With the Android JSONObject, putting a null value
 // removes the key, so unset fields are absent rather than JSON null, and a NaN or infinite Double
 // throws JSONException.
 JSONObject object = new JSONObject();


 object.put("cart_item_id", (bean.getCartItem() != null) ? bean.getCartItem().getId().toString() : null);
 object.put("ingredient_name", (bean.getName() != null) ? bean.getName() : null);
 object.put("ingredient_id", (bean.getIngredient() != null) ? bean.getIngredient().getId().toString() : null);
 object.put("ingredient_group_id", (bean.getIngredientGroup() != null) ? bean.getIngredientGroup().getId().toString() : null);
 object.put("quantity", bean.getQuantity());
 object.put("net_price_total", bean.getNetPriceTotal());
 object.put("gross_price_total", bean.getGrossPriceTotal());
 object.put("tax_total", bean.getTaxTotal());
 object.put("net_price_single", bean.getNetPriceSingle());
 object.put("gross_price_single", bean.getGrossPriceSingle());
 object.put("tax_percent", bean.getTaxPercent());
 object.put("returned", bean.isReturned());
 object.put("included", bean.isIncluded());
 object.put("created_at", (bean.getCreatedAt() != null) ? dateInferface.parse(bean.getCreatedAt()) : null);
 object.put("updated_at", (bean.getUpdatedAt() != null) ? dateInferface.parse(bean.getUpdatedAt()) : null);
 object.put("active", bean.isActive());
 object.put("source", (bean.getSource() != null) ? bean.getSource().toString() : null);


 return object;
 }

 // INSERT BUILDERS
 public static WelroRiaInsertBuilder getInsertCartItemIngredient (List<CartItemIngredient> list) {
 // Each bean puts the same 23 columns in the same order, matching select, then calls endBean
 // before the next bean starts.
 WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();

for (CartItemIngredient bean : list) {
 // Text values pass through DatabaseUtils.sqlEscapeString, which wraps them in single quotes and
 // doubles any quote inside, because persist splices the builder's values straight into the INSERT
 // text. For example, Chef's sauce becomes 'Chef''s sauce'.
 insertBuilder.put("cart_item_id", (bean.getCartItem() != null) ? DatabaseUtils.sqlEscapeString(bean.getCartItem().getId().toString()) : null);
 insertBuilder.put("ingredient_name", (bean.getName() != null) ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
 insertBuilder.put("ingredient_id", (bean.getIngredient() != null) ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
 insertBuilder.put("ingredient_group_id", (bean.getIngredientGroup() != null) ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroup().getId().toString()) : null);
 insertBuilder.put("quantity", bean.getQuantity());
 insertBuilder.put("net_price_total", bean.getNetPriceTotal());
 insertBuilder.put("gross_price_total", bean.getGrossPriceTotal());
 insertBuilder.put("tax_total", bean.getTaxTotal());
 insertBuilder.put("net_price_single", bean.getNetPriceSingle());
 insertBuilder.put("gross_price_single", bean.getGrossPriceSingle());
 insertBuilder.put("tax_percent", bean.getTaxPercent());
 // Boolean and Double values are handed to the builder unescaped, and null stays null.
 insertBuilder.put("returned", bean.isReturned());
 insertBuilder.put("included", bean.isIncluded());
 insertBuilder.put("id", ( bean.getId() != null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
 insertBuilder.put("_id", bean.getInternalID());
 // Dates are written as epoch milliseconds from getTime(), the same form createBean reads back
 // with getLong.
 insertBuilder.put("created_at", (bean.getCreatedAt() != null) ? bean.getCreatedAt().getTime() : null);
 insertBuilder.put("updated_at", (bean.getUpdatedAt() != null) ? bean.getUpdatedAt().getTime() : null);
 insertBuilder.put("sync_record_last_update", (bean.getLastSyncAt() != null) ? bean.getLastSyncAt().getTime() : null);
 insertBuilder.put("sync_order_column", bean.getSyncOrder());
 insertBuilder.put("active", bean.isActive());
 insertBuilder.put("is_synced", bean.isSynced());
 insertBuilder.put("is_read_only", bean.isReadOnly());
 insertBuilder.put("source", (bean.getSource() != null) ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
insertBuilder.endBean();
}
 return insertBuilder;
 }

 /**
  * Single-bean form of the list builder above, with the same 23 columns in the same order.
  */
 public static WelroRiaInsertBuilder getInsertCartItemIngredient (CartItemIngredient bean) {
 WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();

 insertBuilder.put("cart_item_id", (bean.getCartItem() != null) ? DatabaseUtils.sqlEscapeString(bean.getCartItem().getId().toString()) : null);
 insertBuilder.put("ingredient_name", (bean.getName() != null) ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
 insertBuilder.put("ingredient_id", (bean.getIngredient() != null) ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
 insertBuilder.put("ingredient_group_id", (bean.getIngredientGroup() != null) ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroup().getId().toString()) : null);
 insertBuilder.put("quantity", bean.getQuantity());
 insertBuilder.put("net_price_total", bean.getNetPriceTotal());
 insertBuilder.put("gross_price_total", bean.getGrossPriceTotal());
 insertBuilder.put("tax_total", bean.getTaxTotal());
 insertBuilder.put("net_price_single", bean.getNetPriceSingle());
 insertBuilder.put("gross_price_single", bean.getGrossPriceSingle());
 insertBuilder.put("tax_percent", bean.getTaxPercent());
 insertBuilder.put("returned", bean.isReturned());
 insertBuilder.put("included", bean.isIncluded());
 insertBuilder.put("id", ( bean.getId() != null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
 insertBuilder.put("_id", bean.getInternalID());
 insertBuilder.put("created_at", (bean.getCreatedAt() != null) ? bean.getCreatedAt().getTime() : null);
 insertBuilder.put("updated_at", (bean.getUpdatedAt() != null) ? bean.getUpdatedAt().getTime() : null);
 insertBuilder.put("sync_record_last_update", (bean.getLastSyncAt() != null) ? bean.getLastSyncAt().getTime() : null);
 insertBuilder.put("sync_order_column", bean.getSyncOrder());
 insertBuilder.put("active", bean.isActive());
 insertBuilder.put("is_synced", bean.isSynced());
 insertBuilder.put("is_read_only", bean.isReadOnly());
 insertBuilder.put("source", (bean.getSource() != null) ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
 insertBuilder.endBean();
 return insertBuilder;
 }

 // GET IMPORTANT
 public static JSONArray getPushableAttributes () throws JSONException {
 // Names of the 17 pushed fields, in exactly the order getPushableRow writes its values; adding or
 // moving a field means changing both methods together. For example, position 4 is "quantity" here
 // and getQuantity() there.
 JSONArray array = new JSONArray();
array.put("cart_item_id");
array.put("ingredient_name");
array.put("ingredient_id");
array.put("ingredient_group_id");
array.put("quantity");
array.put("net_price_total");
array.put("gross_price_total");
array.put("tax_total");
array.put("net_price_single");
array.put("gross_price_single");
array.put("tax_percent");
array.put("returned");
array.put("included");
array.put("created_at");
array.put("updated_at");
array.put("active");
array.put("source");
 return array;
 }

 /**
  * Writes one bean as a positional array aligned with getPushableAttributes. JSONArray.put appends
  * null as an element, so an absent value keeps its slot and every row has 17 entries.
  */
 public static JSONArray getPushableRow (CartItemIngredient bean, WelroRiaDateInferface dateInferface) throws JSONException {
 JSONArray array = new JSONArray();

array.put( (bean.getCartItem() != null) ? bean.getCartItem().getId().toString() : null);
array.put( (bean.getName() != null) ? bean.getName() : null);
array.put( (bean.getIngredient() != null) ? bean.getIngredient().getId().toString() : null);
array.put( (bean.getIngredientGroup() != null) ? bean.getIngredientGroup().getId().toString() : null);
array.put( (bean.getQuantity() != null) ? bean.getQuantity() : null );
array.put( (bean.getNetPriceTotal() != null) ? bean.getNetPriceTotal() : null );
array.put( (bean.getGrossPriceTotal() != null) ? bean.getGrossPriceTotal() : null );
array.put( (bean.getTaxTotal() != null) ? bean.getTaxTotal() : null );
array.put( (bean.getNetPriceSingle() != null) ? bean.getNetPriceSingle() : null );
array.put( (bean.getGrossPriceSingle() != null) ? bean.getGrossPriceSingle() : null );
array.put( (bean.getTaxPercent() != null) ? bean.getTaxPercent() : null );
array.put( (bean.isReturned() != null) ? bean.isReturned() : null );
array.put( (bean.isIncluded() != null) ? bean.isIncluded() : null );
array.put( (bean.getCreatedAt() != null) ? dateInferface.parse(bean.getCreatedAt()) : null );
array.put( (bean.getUpdatedAt() != null) ? dateInferface.parse(bean.getUpdatedAt()) : null );
array.put( (bean.isActive() != null) ? bean.isActive() : null );
array.put( (bean.getSource() != null) ? bean.getSource().toString() : null);
 return array;
 }

 /**
  * The 20 fields accepted on pull: the pushed ones plus id, sync_record_last_update and
  * sync_order_column, which parseBean reads by name.
  */
 public static JSONArray getPullableAttributes () throws JSONException {
 JSONArray array = new JSONArray();
array.put("cart_item_id");
array.put("ingredient_name");
array.put("ingredient_id");
array.put("ingredient_group_id");
array.put("quantity");
array.put("net_price_total");
array.put("gross_price_total");
array.put("tax_total");
array.put("net_price_single");
array.put("gross_price_single");
array.put("tax_percent");
array.put("returned");
array.put("included");
array.put("id");
array.put("created_at");
array.put("updated_at");
array.put("sync_record_last_update");
array.put("sync_order_column");
array.put("active");
array.put("source");
 return array;
 } 

 // PARSE BEAN
 public static CartItemIngredient parseBean (JSONObject object, DateFormat dateFormat) throws Exception {
 // Builds a bean from a pulled JSON object, with related records as UUID-only stubs, as createBean
 // does with full false. _id, is_synced and is_read_only are not read, so they keep whatever a new
 // CartItemIngredient holds.
 CartItemIngredient bean = new CartItemIngredient();


 bean.setCartItem( (!object.isNull("cart_item_id")) ? new CartItem(UUID.fromString(object.getString("cart_item_id"))) : null);
 bean.setName( (!object.isNull("ingredient_name")) ? object.getString("ingredient_name") : null);
 bean.setIngredient( (!object.isNull("ingredient_id")) ? new Ingredient(UUID.fromString(object.getString("ingredient_id"))) : null);
 bean.setIngredientGroup( (!object.isNull("ingredient_group_id")) ? new IngredientGroup(UUID.fromString(object.getString("ingredient_group_id"))) : null);
 // The seven numeric fields are read with getDouble and no isNull check, so a missing key or a
 // JSON null throws JSONException and the whole parse fails; numeric strings such as "2.5" are
 // accepted and converted.
 bean.setQuantity(object.getDouble("quantity"));
 bean.setNetPriceTotal(object.getDouble("net_price_total"));
 bean.setGrossPriceTotal(object.getDouble("gross_price_total"));
 bean.setTaxTotal(object.getDouble("tax_total"));
 bean.setNetPriceSingle(object.getDouble("net_price_single"));
 bean.setGrossPriceSingle(object.getDouble("gross_price_single"));
 bean.setTaxPercent(object.getDouble("tax_percent"));
 bean.setReturned( (!object.isNull("returned")) ? object.getBoolean("returned") : null);
 bean.setIncluded( (!object.isNull("included")) ? object.getBoolean("included") : null);
 bean.setId( (!object.isNull("id")) ? UUID.fromString(object.getString("id")) : null);
 // Dates arrive as text in the form dateFormat expects; a mismatch throws ParseException, which
 // leaves the method through its throws Exception clause.
 bean.setCreatedAt( (!object.isNull("created_at")) ? dateFormat.parse(object.getString("created_at")) : null);
 bean.setUpdatedAt( (!object.isNull("updated_at")) ? dateFormat.parse(object.getString("updated_at")) : null);
 bean.setLastSyncAt( (!object.isNull("sync_record_last_update")) ? dateFormat.parse(object.getString("sync_record_last_update")) : null);
 bean.setSyncOrder( (!object.isNull("sync_order_column")) ? object.getLong("sync_order_column") : null);
 // active is also required: getBoolean throws for a missing key or null, while the Android
 // JSONObject also accepts the strings "true" and "false".
 bean.setActive(object.getBoolean("active"));
 // Uses the same enum-name rule as createBean, so an unknown source name throws
 // IllegalArgumentException.
 bean.setSource( (!object.isNull("source")) ? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);
 return bean;
 }
}

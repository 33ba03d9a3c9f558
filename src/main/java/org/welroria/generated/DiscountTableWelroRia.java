/*
 * Maps rows of the SQLite table discounts to Discount beans and back, and converts those beans to
 * and from JSON for syncing. Each read builds a SQLiteQueryBuilder on discounts, runs it against
 * the database from WelroRiaDatabaseHelper.getDB(), and turns each row into a bean through
 * createBean, which reads by column position. Because of that, the order of the select array and
 * the indices in createBean must stay in step. Writes go the other way: getInsertDiscount fills a
 * WelroRiaInsertBuilder column by column, and persist turns it into INSERT OR REPLACE statements.
 * parseBean reads JSON from the server, while getJSONObject and getPushableRow emit it, using the
 * name lists from getPushableAttributes and getPullableAttributes.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.MealSize;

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

public class DiscountTableWelroRia {
/**
 * Column list used only by getEmpty, so createEmpty can always read the id from index 0.
 */
public static String[] selectID = { "id" };
/**
 * createBean reads these 39 columns by index, from type at 0 to active at 38, with id at 32 and
 * _id at 33. A column inserted anywhere but the end shifts every later index, so createBean must
 * be changed at the same time.
 */
public static String[] select = { "type", "calculations_base", "availability_type", "name", "percent", "amount", "global", "quantity", "position", "barcode", "starts_at", "ends_at", "item_id", "second_item_id", "meal_size_id", "second_meal_size_id", "item_set_id", "automatic", "use_on_public_menu", "loyalty_card_required", "availability_type_mask", "available_date_mask", "available_weekday_mask", "available_starts_at", "available_ends_at", "available_from", "available_to", "available", "skip_closed_price_items", "skip_other_discount", "loyalty_card_type_id", "category_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active" };
/**
 * Function that create a DiscountBean from the database. If the bean is null it creates
 * a new instance and returns it.
 * If full is true it will retrieve the relationships
 */
public static Discount createBean(Cursor cursor, Discount bean, boolean full) {
// A caller-supplied bean is filled in place instead of replaced, which is how refresh and
// refreshFull update an instance the caller already holds.
if (bean == null){
bean = new Discount();
}
// Enum columns hold the constant name, and valueOf throws for any other text. Inside the list
// readers, that exception ends the loop at the outer catch, so only the rows read before it are
// returned.
bean.setType(cursor.getString(0) != null ? Discount.Type.valueOf(cursor.getString(0)) : null);
bean.setCalculationsBase(cursor.getString(1) != null ? Discount.CalcBase.valueOf(cursor.getString(1)) : null);
bean.setAvailabilityType(cursor.getString(2) != null ? Discount.Availability.valueOf(cursor.getString(2)) : null);
bean.setName(cursor.getString(3));
// The isNull check keeps SQL NULL as a Java null, distinct from a stored 0.0. The same pattern is
// used for every numeric and date column.
bean.setPercent((!cursor.isNull(4)) ? cursor.getDouble(4) : null);
bean.setAmount((!cursor.isNull(5)) ? cursor.getDouble(5) : null);
// Booleans are stored as integers, and any value above 0 counts as true. For example 1 gives true,
// while 0 or -1 give false, and NULL stays null.
bean.setGlobal((!cursor.isNull(6)) ? (cursor.getInt(6) > 0 ? true : false) : null);
bean.setQuantity(!cursor.isNull(7) ? cursor.getInt(7) : null);
bean.setPosition(!cursor.isNull(8) ? cursor.getInt(8) : null);
bean.setBarcode(cursor.getString(9));
// Dates are stored as epoch milliseconds. A stored 1000 becomes a Date one second after the epoch.
bean.setStartsAt((!cursor.isNull(10)) ? new Date(cursor.getLong(10)) : null);
bean.setEndsAt((!cursor.isNull(11)) ? new Date(cursor.getLong(11)) : null);
// Reference columns hold UUID text. With full set, the related row is loaded through
// ItemTableWelroRia.getItem, which is one more lookup per non-null reference. Otherwise only a
// placeholder Item carrying the id is built. Malformed UUID text makes fromString throw.
bean.setItem((cursor.getString(12) != null) ? ((full) ? ItemTableWelroRia.getItem(UUID.fromString(cursor.getString(12))) : new Item(UUID.fromString(cursor.getString(12)))) : null);
bean.setSecondItem((cursor.getString(13) != null) ? ((full) ? ItemTableWelroRia.getItem(UUID.fromString(cursor.getString(13))) : new Item(UUID.fromString(cursor.getString(13)))) : null);
// Meal size references follow the same rule: a complete lookup through MealSizeTableWelroRia when
// full is set, and an id-only MealSize otherwise.
bean.setMealSize((cursor.getString(14) != null) ? ((full) ? MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(14))) : new MealSize(UUID.fromString(cursor.getString(14)))) : null);
bean.setSecondMealSize((cursor.getString(15) != null) ? ((full) ? MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(15))) : new MealSize(UUID.fromString(cursor.getString(15)))) : null);
// Item set references load through ItemSetTableWelroRia when full is set, and stay id-only
// otherwise.
bean.setItemSet((cursor.getString(16) != null) ? ((full) ? ItemSetTableWelroRia.getItemSet(UUID.fromString(cursor.getString(16))) : new ItemSet(UUID.fromString(cursor.getString(16)))) : null);
bean.setAutomatic((!cursor.isNull(17)) ? (cursor.getInt(17) > 0 ? true : false) : null);
bean.setUseOnPublicMenu((!cursor.isNull(18)) ? (cursor.getInt(18) > 0 ? true : false) : null);
bean.setLoyaltyCardRequired((!cursor.isNull(19)) ? (cursor.getInt(19) > 0 ? true : false) : null);
bean.setAvailabilityTypeMask(!cursor.isNull(20) ? cursor.getInt(20) : null);
// The date mask is read as a long, while the type and weekday masks are ints, which matches the
// getLong and getInt calls in parseBean.
bean.setAvailableDateMask(!cursor.isNull(21) ? cursor.getLong(21) : null);
bean.setAvailableWeekdayMask(!cursor.isNull(22) ? cursor.getInt(22) : null);
bean.setAvailableStartAt((!cursor.isNull(23)) ? new Date(cursor.getLong(23)) : null);
bean.setAvailableEndsAt((!cursor.isNull(24)) ? new Date(cursor.getLong(24)) : null);
// available_from and available_to are kept as raw text, unlike available_starts_at and
// available_ends_at, which are converted from milliseconds.
bean.setAvailableFrom(cursor.getString(25));
bean.setAvailableTo(cursor.getString(26));
bean.setAvailable(((!cursor.isNull(27)) ? (cursor.getInt(27) > 0 ? true : false) : null));
bean.setSkipClosedPriceItems(((!cursor.isNull(28)) ? (cursor.getInt(28) > 0 ? true : false) : null));
bean.setSkipOtherDiscount(((!cursor.isNull(29)) ? (cursor.getInt(29) > 0 ? true : false) : null));
// Loyalty card type and category references use the same full-or-placeholder choice as the item
// references above.
bean.setLoyaltyCardType((cursor.getString(30) != null) ? ((full) ? LoyaltyCardTypeTableWelroRia.getLoyaltyCardType(UUID.fromString(cursor.getString(30))) : new LoyaltyCardType(UUID.fromString(cursor.getString(30)))) : null);
bean.setCategory((cursor.getString(31) != null) ? ((full) ? CategoryTableWelroRia.getCategory(UUID.fromString(cursor.getString(31))) : new Category(UUID.fromString(cursor.getString(31)))) : null);
// Column 32 is the UUID id, and column 33 is the numeric _id, which is stored as the internal ID.
bean.setId(cursor.getString(32)!= null ? UUID.fromString(cursor.getString(32)) : null);
bean.setInternalID(!cursor.isNull(33) ? cursor.getLong(33) : null);
bean.setCreatedAt((!cursor.isNull(34)) ? new Date(cursor.getLong(34)) : null);
bean.setUpdatedAt((!cursor.isNull(35)) ? new Date(cursor.getLong(35)) : null);
// sync_record_last_update becomes lastSyncAt, and sync_order_column becomes syncOrder.
bean.setLastSyncAt((!cursor.isNull(36)) ? new Date(cursor.getLong(36)) : null);
bean.setSyncOrder(!cursor.isNull(37) ? cursor.getLong(37) : null);
bean.setActive((!cursor.isNull(38)) ? (cursor.getInt(38) > 0 ? true : false) : null);
// When a bean was passed in, this is that same instance.
return bean;
}
/**
 * Function that create a DiscountBean holding only the id read from the first column
 */
public static Discount createEmpty(Cursor cursor) {
// Builds a bean with only the id set, for callers that need row identity but not the row's data.
Discount bean = new Discount();
// Switches on the storage type of column 0 so that setId receives the value in its native form. A
// NULL id falls to default and leaves the id unset.
switch(cursor.getType(0)){
case Cursor.FIELD_TYPE_BLOB :
// A blob id is handed over as the raw byte array.
bean.setId(cursor.getBlob(0));
break;
case Cursor.FIELD_TYPE_STRING :
// The string id goes to setId(Object); no overload takes a String.
bean.setId(cursor.getString(0));
break;
case Cursor.FIELD_TYPE_FLOAT :
bean.setId(cursor.getFloat(0));
break;
case Cursor.FIELD_TYPE_INTEGER :
// An integer id is read through getInt, so it reaches setId as an int.
bean.setId(cursor.getInt(0));
break;
default:
break;
}
return bean;
}
/**
 * Function that retreive the list of DiscountBean with the required arguments
 */
public static List<Discount> get(String where, String orderBy, int limit, int offset) {
// Returns a page of matching discounts with relationships as id-only placeholders. On any error,
// whatever was collected so far is returned, possibly an empty list.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
// The where text goes into the WHERE clause as given, so callers must supply valid SQL.
builder.appendWhere(where);
// SQLite reads "offset,limit" as skip offset rows, then take limit. For example offset 20 and
// limit 10 give "20,10", which returns rows 21 to 30. A limit of 0 or less, or a negative offset,
// drops paging, and every matching row is returned.
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
// A new cursor starts before the first row, so moveToNext both advances and reports whether a row
// exists.
while (cursor.moveToNext()) {
_ret.add(createBean(cursor, null, false));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
// Closing in finally releases the cursor even when reading a row throws.
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the list of DiscountBean with the required arguments
 */
public static List<Discount> get(String where, String orderBy) {
// Same as the paged get, but always without a LIMIT clause.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere(where);
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
while (cursor.moveToNext()) {
_ret.add(createBean(cursor, null, false));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the list of DiscountBean full of every relationship with the required arguments
 */
public static List<Discount> getFull(String where, String orderBy, int limit, int offset) {
// Like get, except each row loads its related objects, so the number of extra queries grows with
// rows times non-null references.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere(where);
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
while (cursor.moveToNext()) {
_ret.add(createBean(cursor, null, true));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the list of DiscountBean full of every relationship with the required arguments
 */
public static List<Discount> getFull(String where, String orderBy) {
// Unpaged form of getFull, returning every matching row with its relationships loaded.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere(where);
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
while (cursor.moveToNext()) {
_ret.add(createBean(cursor, null, true));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the list of DiscountBean holding only their ids with the required arguments
 */
public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
// Selects only the id column and returns id-only beans typed as WelroRiaInterface. Paging and
// error handling match get.
List<WelroRiaInterface> _ret = new ArrayList<WelroRiaInterface>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere(where);
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
while (cursor.moveToNext()) {
_ret.add(createEmpty(cursor));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the list of DiscountBean holding only the id and the item and meal size references
 */
public static List<Discount> getDiscountForPromos(String where, String orderBy, int limit, int offset) {
// Reads five columns in an order different from select: id, meal_size_id, item_id,
// second_meal_size_id, second_item_id. The indices 0 to 4 below follow that local order, and every
// other field keeps the default of a new Discount.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere(where);
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[] { "id", "meal_size_id", "item_id", "second_meal_size_id", "second_item_id" }, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
while (cursor.moveToNext()) {
Discount _bean = new Discount();
_bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
_bean.setMealSize((cursor.getString(1) != null) ? new MealSize(UUID.fromString(cursor.getString(1))) : null);
_bean.setItem((cursor.getString(2) != null) ? new Item(UUID.fromString(cursor.getString(2))) : null);
_bean.setSecondMealSize((cursor.getString(3) != null) ? new MealSize(UUID.fromString(cursor.getString(3))) : null);
_bean.setSecondItem((cursor.getString(4) != null) ? new Item(UUID.fromString(cursor.getString(4))) : null);
_ret.add(_bean);
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the first DiscountBean with the required arguments
 */
public static Discount getFirst(String where, String orderBy, int limit, int offset) {
// Builds every bean in the requested page and returns only the first one. With limit 0 or less,
// that means every matching row is read. Null means no match or an error.
List<Discount> _beans = get(where,orderBy,limit, offset);
if (_beans.size() > 0){
return _beans.get(0);
}
return null;
}

/**
 * Function that retreive the first DiscountBean with the required arguments
 */
public static Discount getFirst(String where, String orderBy) {
// Unpaged form: loads all matches through get(where, orderBy) and returns the first, or null when
// none.
List<Discount> _beans = get(where,orderBy);
if (_beans.size() > 0){
return _beans.get(0);
}
return null;
}

/**
 * Function that retreive the first DiscountBean full of every relationship with the required arguments
 */
public static Discount getFirstFull(String where, String orderBy, int limit, int offset) {
// Same as getFirst, but the beans are built with their relationships loaded.
List<Discount> _beans = getFull(where,orderBy,limit, offset);
if (_beans.size() > 0){
return _beans.get(0);
}
return null;
}

/**
 * Function that retreive the first DiscountBean full of every relationship with the required arguments
 */
public static Discount getFirstFull(String where, String orderBy) {
// Unpaged form of getFirstFull.
List<Discount> _beans = getFull(where,orderBy);
if (_beans.size() > 0){
return _beans.get(0);
}
return null;
}

/**
 * Function that refresh the DiscountBean contained in the database
 */
public static Discount refresh(Discount bean) {
// Reloads the row with the bean's id into the same bean. Returns null for a null bean, a missing
// row or any error. A bean whose id is null throws inside the try, so it also ends in null.
Cursor cursor = null;
if (bean != null) {
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
// The UUID text is compared as a quoted literal built into the where clause.
builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
if (cursor.moveToFirst()) {
// Passing bean makes createBean overwrite its fields rather than allocate a new Discount.
Discount _bean = createBean(cursor, bean, false);
return _bean;
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
}
return null;
}

/**
 * Function that retreive a DiscountBean by its id
 */
public static Discount getDiscount(UUID id) {
// Returns the row with this UUID with id-only relationships, or null when no row matches.
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
// A null id throws here, and the method then logs and returns null.
builder.appendWhere("id = \"" + id.toString() + "\"");
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
if (cursor.moveToFirst()) {
Discount _bean = createBean(cursor, null, false);
return _bean;
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return null;
}

/**
 * Function that retreive a DiscountBean with all its relationship
 */
public static Discount getFull(UUID id) {
// Returns the row with this UUID with every relationship loaded. A null id or an error gives null.
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere("id = \"" + id.toString() + "\"");
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
if (cursor.moveToFirst()) {
Discount _bean = createBean(cursor, null, true);
return _bean;
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return null;
}

/**
 * Function that refresh the DiscountBean contained in the database with all its relationship
 */
public static Discount refreshFull(Discount bean) {
// Like refresh, but the related objects are loaded as well.
Cursor cursor = null;
if (bean != null) {
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
if (cursor.moveToFirst()) {
Discount _bean = createBean(cursor, bean, true);
return _bean;
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
}
return null;
}

/**
 * Function that retreive the list of all DiscountBean full of every relationship
 */
public static List<Discount> getFullAll(String orderBy, int limit, int offset) {
// Same as getFull but with no where clause, so the whole table is paged.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
while (cursor.moveToNext()) {
_ret.add(createBean(cursor, null, true));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that retreive the list of all DiscountBean
 */
public static List<Discount> getAll(String orderBy, int limit, int offset) {
// Whole-table read with id-only relationships, using the same paging rule as get.
List<Discount> _ret = new ArrayList<Discount>();
Cursor cursor = null;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
while (cursor.moveToNext()) {
_ret.add(createBean(cursor, null, false));
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * Function that return the number of DiscountBean in this base
 */
public static long countOf(String where) {
// This local array shadows the static select. count(id) counts only rows whose id is not NULL.
String[] select = {"count(id) " };
Cursor cursor = null;
// Starting at 0 means an error or an empty result both report zero.
long _ret = 0;
try {
SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
builder.setTables("discounts");
builder.appendWhere(where);
cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);

// The aggregate yields a single row, so the loop assigns once.
while (cursor.moveToNext()) {
_ret =  cursor.getLong(0);
}
} catch (Exception e) {
Log.e("TableWelroRia", e.toString());
} finally {
if (cursor != null)
cursor.close();
}
return _ret;
}

/**
 * For each bean, puts every column value and then calls endBean, all on one builder. Text values,
 * enum names and UUIDs go through sqlEscapeString, which quotes them and doubles inner quotes, so
 * O'Neil becomes 'O''Neil'. Dates become epoch milliseconds, while numbers and booleans are passed
 * as objects.
 */
public static WelroRiaInsertBuilder getInsertDiscount(List<Discount> pBeanList){
WelroRiaInsertBuilder _ret = new WelroRiaInsertBuilder();
for (Discount _DataBean : pBeanList) {
_ret.put("type",  (_DataBean.getType() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getType().toString()) : null);
_ret.put("calculations_base",  (_DataBean.getCalculationsBase() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getCalculationsBase().toString()) : null);
_ret.put("availability_type",  (_DataBean.getAvailabilityType() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getAvailabilityType().toString()) : null);
_ret.put("name",  (_DataBean.getName() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getName()) : null);
_ret.put("percent", _DataBean.getPercent());
_ret.put("amount", _DataBean.getAmount());
_ret.put("global", _DataBean.isGlobal());
_ret.put("quantity", _DataBean.getQuantity());
_ret.put("position", _DataBean.getPosition());
_ret.put("barcode",  (_DataBean.getBarcode() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getBarcode()) : null);
_ret.put("starts_at",  (_DataBean.getStartsAt() != null)? _DataBean.getStartsAt().getTime() : null);
_ret.put("ends_at",  (_DataBean.getEndsAt() != null)? _DataBean.getEndsAt().getTime() : null);
// Only getId is read from each related object, so an id-only placeholder is enough.
_ret.put("item_id",  (_DataBean.getItem() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getItem().getId().toString()) : null);
_ret.put("second_item_id",  (_DataBean.getSecondItem() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getSecondItem().getId().toString()) : null);
_ret.put("meal_size_id",  (_DataBean.getMealSize() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getMealSize().getId().toString()) : null);
_ret.put("second_meal_size_id",  (_DataBean.getSecondMealSize() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getSecondMealSize().getId().toString()) : null);
_ret.put("item_set_id",  (_DataBean.getItemSet() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getItemSet().getId().toString()) : null);
_ret.put("automatic", _DataBean.isAutomatic());
_ret.put("use_on_public_menu", _DataBean.isUseOnPublicMenu());
_ret.put("loyalty_card_required", _DataBean.isLoyaltyCardRequired());
_ret.put("availability_type_mask", _DataBean.getAvailabilityTypeMask());
_ret.put("available_date_mask", _DataBean.getAvailableDateMask());
_ret.put("available_weekday_mask", _DataBean.getAvailableWeekdayMask());
_ret.put("available_starts_at",  (_DataBean.getAvailableStartAt() != null)? _DataBean.getAvailableStartAt().getTime() : null);
_ret.put("available_ends_at",  (_DataBean.getAvailableEndsAt() != null)? _DataBean.getAvailableEndsAt().getTime() : null);
_ret.put("available_from",  (_DataBean.getAvailableFrom() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getAvailableFrom()) : null);
_ret.put("available_to",  (_DataBean.getAvailableTo() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getAvailableTo()) : null);
_ret.put("available", _DataBean.isAvailable());
_ret.put("skip_closed_price_items", _DataBean.isSkipClosedPriceItems());
_ret.put("skip_other_discount", _DataBean.isSkipOtherDiscount());
_ret.put("loyalty_card_type_id",  (_DataBean.getLoyaltyCardType() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getLoyaltyCardType().getId().toString()) : null);
_ret.put("category_id",  (_DataBean.getCategory() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getCategory().getId().toString()) : null);
// The UUID id is quoted like other text, while the numeric _id on the next line is passed
// unquoted.
_ret.put("id", (_DataBean.getId() != null) ? DatabaseUtils.sqlEscapeString(_DataBean.getId().toString()) : null);
_ret.put("_id", _DataBean.getInternalID());
_ret.put("created_at", (_DataBean.getCreatedAt() != null) ? _DataBean.getCreatedAt().getTime() : null);
_ret.put("updated_at", (_DataBean.getUpdatedAt() != null) ? _DataBean.getUpdatedAt().getTime() : null);
_ret.put("sync_record_last_update", (_DataBean.getLastSyncAt() != null) ? _DataBean.getLastSyncAt().getTime() : null);
_ret.put("sync_order_column", _DataBean.getSyncOrder());
_ret.put("active", _DataBean.isActive());
// Marks the end of this bean's values before the next bean's puts begin.
_ret.endBean();
}
return _ret;
}

/**
 * Single-bean form with the same column sequence as the list form. A column added to one must be
 * added to the other in the same position.
 */
public static WelroRiaInsertBuilder getInsertDiscount(Discount _DataBean){
WelroRiaInsertBuilder _ret = new WelroRiaInsertBuilder();
_ret.put("type",  (_DataBean.getType() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getType().toString()) : null);
_ret.put("calculations_base",  (_DataBean.getCalculationsBase() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getCalculationsBase().toString()) : null);
_ret.put("availability_type",  (_DataBean.getAvailabilityType() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getAvailabilityType().toString()) : null);
_ret.put("name",  (_DataBean.getName() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getName()) : null);
_ret.put("percent", _DataBean.getPercent());
_ret.put("amount", _DataBean.getAmount());
_ret.put("global", _DataBean.isGlobal());
_ret.put("quantity", _DataBean.getQuantity());
_ret.put("position", _DataBean.getPosition());
_ret.put("barcode",  (_DataBean.getBarcode() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getBarcode()) : null);
_ret.put("starts_at",  (_DataBean.getStartsAt() != null)? _DataBean.getStartsAt().getTime() : null);
_ret.put("ends_at",  (_DataBean.getEndsAt() != null)? _DataBean.getEndsAt().getTime() : null);
_ret.put("item_id",  (_DataBean.getItem() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getItem().getId().toString()) : null);
_ret.put("second_item_id",  (_DataBean.getSecondItem() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getSecondItem().getId().toString()) : null);
_ret.put("meal_size_id",  (_DataBean.getMealSize() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getMealSize().getId().toString()) : null);
_ret.put("second_meal_size_id",  (_DataBean.getSecondMealSize() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getSecondMealSize().getId().toString()) : null);
_ret.put("item_set_id",  (_DataBean.getItemSet() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getItemSet().getId().toString()) : null);
_ret.put("automatic", _DataBean.isAutomatic());
_ret.put("use_on_public_menu", _DataBean.isUseOnPublicMenu());
_ret.put("loyalty_card_required", _DataBean.isLoyaltyCardRequired());
_ret.put("availability_type_mask", _DataBean.getAvailabilityTypeMask());
_ret.put("available_date_mask", _DataBean.getAvailableDateMask());
_ret.put("available_weekday_mask", _DataBean.getAvailableWeekdayMask());
_ret.put("available_starts_at",  (_DataBean.getAvailableStartAt() != null)? _DataBean.getAvailableStartAt().getTime() : null);
_ret.put("available_ends_at",  (_DataBean.getAvailableEndsAt() != null)? _DataBean.getAvailableEndsAt().getTime() : null);
_ret.put("available_from",  (_DataBean.getAvailableFrom() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getAvailableFrom()) : null);
_ret.put("available_to",  (_DataBean.getAvailableTo() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getAvailableTo()) : null);
_ret.put("available", _DataBean.isAvailable());
_ret.put("skip_closed_price_items", _DataBean.isSkipClosedPriceItems());
_ret.put("skip_other_discount", _DataBean.isSkipOtherDiscount());
_ret.put("loyalty_card_type_id",  (_DataBean.getLoyaltyCardType() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getLoyaltyCardType().getId().toString()) : null);
_ret.put("category_id",  (_DataBean.getCategory() != null)? DatabaseUtils.sqlEscapeString(_DataBean.getCategory().getId().toString()) : null);
_ret.put("id", (_DataBean.getId() != null) ? DatabaseUtils.sqlEscapeString(_DataBean.getId().toString()) : null);
_ret.put("_id", _DataBean.getInternalID());
_ret.put("created_at", (_DataBean.getCreatedAt() != null) ? _DataBean.getCreatedAt().getTime() : null);
_ret.put("updated_at", (_DataBean.getUpdatedAt() != null) ? _DataBean.getUpdatedAt().getTime() : null);
_ret.put("sync_record_last_update", (_DataBean.getLastSyncAt() != null) ? _DataBean.getLastSyncAt().getTime() : null);
_ret.put("sync_order_column", _DataBean.getSyncOrder());
_ret.put("active", _DataBean.isActive());
_ret.endBean();
return _ret;
}

/**
 * Function that persist the DiscountBean in the database
 */
public static void persist(Discount pDataBean) throws SQLException{
// A null bean is ignored. INSERT OR REPLACE replaces any existing row that conflicts on a unique
// key, so this one call both inserts and updates.
if (pDataBean != null){
long time_before = System.currentTimeMillis();
SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
WelroRiaInsertBuilder _ret = getInsertDiscount(pDataBean);
// The column list and the VALUES text both come from the builder filled above, with the argument 1
// for the single bean it holds.
db.execSQL("INSERT OR REPLACE INTO " + "discounts" + " " + _ret.getColumns() + " VALUES " + _ret.getNumberOfValues(1) + ";");
long time_after = System.currentTimeMillis();
// Logs the elapsed time in milliseconds.
Log.i("TableWelroRia","Persist bean: " + (time_after - time_before));
}
}

/**
 * Function that persist the DiscountBean in the database
 */
public static void persist(List<Discount> pDataBeans) throws SQLException{
// An empty list does nothing. The list itself must not be null, because isEmpty is called on it
// directly.
if (!pDataBeans.isEmpty()){
long time_before = System.currentTimeMillis();
SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
WelroRiaInsertBuilder _ret = getInsertDiscount(pDataBeans);
ArrayList<String> _querry = new ArrayList<String>();
// Each getNumberOfValues(20) call yields one statement's VALUES text, and the loop continues while
// isNext reports more. The do-while always builds at least one statement, which the isEmpty check
// above makes sure has data.
do {
_querry.add("INSERT OR REPLACE INTO " + "discounts" + " " + _ret.getColumns() + " VALUES " + _ret.getNumberOfValues(20) + ";");
}while(_ret.isNext());
// Every statement is built before the first one runs. No transaction is opened here, so if one
// statement fails, the ones already run stay applied.
for (String _query : _querry) {
db.execSQL(_query);
}
long time_after = System.currentTimeMillis();
Log.i("TableWelroRia","Persist bean: " + (time_after - time_before));
}
}

/**
 * Function that create a DiscountBean from its JSON representation
 */
public static Discount parseBean(JSONObject pObject, DateFormat pDateFormat) throws Exception{
// Reads one server object. Date strings are parsed with pDateFormat, and a ParseException, a bad
// enum name or a malformed UUID propagates to the caller.
Discount _bean = new Discount();
_bean.setType(!pObject.isNull("type") ? Discount.Type.valueOf(pObject.getString("type")) : null);
_bean.setCalculationsBase(!pObject.isNull("calculations_base") ? Discount.CalcBase.valueOf(pObject.getString("calculations_base")) : null);
_bean.setAvailabilityType(!pObject.isNull("availability_type") ? Discount.Availability.valueOf(pObject.getString("availability_type")) : null);
_bean.setName(!pObject.isNull("name") ? pObject.getString("name") : null);
_bean.setPercent(!pObject.isNull("percent") ? Double.valueOf(pObject.getDouble("percent")) : null);
_bean.setAmount(!pObject.isNull("amount") ? Double.valueOf(pObject.getDouble("amount")) : null);
// global is read without an isNull check, so the key is required. The same holds for automatic,
// use_on_public_menu, loyalty_card_required, the three masks and active.
_bean.setGlobal(pObject.getBoolean("global"));
_bean.setQuantity(!pObject.isNull("quantity") ? Integer.valueOf(pObject.getInt("quantity")) : null);
_bean.setPosition(!pObject.isNull("position") ? Integer.valueOf(pObject.getInt("position")) : null);
_bean.setBarcode(!pObject.isNull("barcode") ? pObject.getString("barcode") : null);
_bean.setStartsAt(!pObject.isNull("starts_at") ? pDateFormat.parse(pObject.getString("starts_at")) : null);
_bean.setEndsAt(!pObject.isNull("ends_at") ? pDateFormat.parse(pObject.getString("ends_at")) : null);
// References become id-only placeholders. Related rows are never loaded here.
_bean.setItem(!pObject.isNull("item_id") ? new Item(UUID.fromString(pObject.getString("item_id"))) : null);
_bean.setSecondItem(!pObject.isNull("second_item_id") ? new Item(UUID.fromString(pObject.getString("second_item_id"))) : null);
_bean.setMealSize(!pObject.isNull("meal_size_id") ? new MealSize(UUID.fromString(pObject.getString("meal_size_id"))) : null);
_bean.setSecondMealSize(!pObject.isNull("second_meal_size_id") ? new MealSize(UUID.fromString(pObject.getString("second_meal_size_id"))) : null);
_bean.setItemSet(!pObject.isNull("item_set_id") ? new ItemSet(UUID.fromString(pObject.getString("item_set_id"))) : null);
_bean.setAutomatic(pObject.getBoolean("automatic"));
_bean.setUseOnPublicMenu(pObject.getBoolean("use_on_public_menu"));
_bean.setLoyaltyCardRequired(pObject.getBoolean("loyalty_card_required"));
_bean.setAvailabilityTypeMask(pObject.getInt("availability_type_mask"));
_bean.setAvailableDateMask(pObject.getLong("available_date_mask"));
_bean.setAvailableWeekdayMask(pObject.getInt("available_weekday_mask"));
_bean.setAvailableStartAt(!pObject.isNull("available_starts_at") ? pDateFormat.parse(pObject.getString("available_starts_at")) : null);
_bean.setAvailableEndsAt(!pObject.isNull("available_ends_at") ? pDateFormat.parse(pObject.getString("available_ends_at")) : null);
_bean.setAvailableFrom(!pObject.isNull("available_from") ? pObject.getString("available_from") : null);
_bean.setAvailableTo(!pObject.isNull("available_to") ? pObject.getString("available_to") : null);
// Unlike the required booleans above, these two keys may be absent or null, which leaves the value
// null.
_bean.setSkipClosedPriceItems(!pObject.isNull("skip_closed_price_items") ? Boolean.valueOf(pObject.getBoolean("skip_closed_price_items")) : null);
_bean.setSkipOtherDiscount(!pObject.isNull("skip_other_discount") ? Boolean.valueOf(pObject.getBoolean("skip_other_discount")) : null);
_bean.setLoyaltyCardType(!pObject.isNull("loyalty_card_type_id") ? new LoyaltyCardType(UUID.fromString(pObject.getString("loyalty_card_type_id"))) : null);
_bean.setCategory(!pObject.isNull("category_id") ? new Category(UUID.fromString(pObject.getString("category_id"))) : null);
// Only the UUID id is read. The local _id is not part of the JSON.
_bean.setId(!pObject.isNull("id") ? UUID.fromString(pObject.getString("id")) : null);
_bean.setCreatedAt(!pObject.isNull("created_at") ? pDateFormat.parse(pObject.getString("created_at")) : null);
_bean.setUpdatedAt(!pObject.isNull("updated_at") ? pDateFormat.parse(pObject.getString("updated_at")) : null);
_bean.setLastSyncAt(!pObject.isNull("sync_record_last_update") ? pDateFormat.parse(pObject.getString("sync_record_last_update")) : null);
// A JSON null keeps the sync order null instead of defaulting to 0.
_bean.setSyncOrder(!pObject.isNull("sync_order_column") ? Long.valueOf(pObject.getLong("sync_order_column")) : null);
_bean.setActive(pObject.getBoolean("active"));
return _bean;
}

/**
 * Builds the object sent to the server. Dates are converted with pDateInferface.parse. With
 * org.json, putting a null value removes the key, so absent fields are left out rather than sent
 * as JSON null. The id, _id, the sync columns and available are not included.
 */
public static JSONObject getJSONObject(Discount pDataBean, WelroRiaDateInferface pDateInferface) throws JSONException{
JSONObject _ret = new JSONObject();
_ret.put("type",(pDataBean.getType() != null)? pDataBean.getType().toString() : null);
_ret.put("calculations_base",(pDataBean.getCalculationsBase() != null)? pDataBean.getCalculationsBase().toString() : null);
_ret.put("availability_type",(pDataBean.getAvailabilityType() != null)? pDataBean.getAvailabilityType().toString() : null);
_ret.put("name",(pDataBean.getName() != null)? pDataBean.getName() : null);
_ret.put("percent",pDataBean.getPercent());
_ret.put("amount",pDataBean.getAmount());
_ret.put("global",pDataBean.isGlobal());
_ret.put("quantity",pDataBean.getQuantity());
_ret.put("position", pDataBean.getPosition());
_ret.put("barcode",(pDataBean.getBarcode() != null)? pDataBean.getBarcode() : null);
_ret.put("starts_at", (pDataBean.getStartsAt() != null) ? pDateInferface.parse(pDataBean.getStartsAt()) : null);
_ret.put("ends_at", (pDataBean.getEndsAt() != null) ? pDateInferface.parse(pDataBean.getEndsAt()) : null);
// References are sent as UUID text only.
_ret.put("item_id",(pDataBean.getItem() != null)? pDataBean.getItem().getId().toString() : null);
_ret.put("second_item_id",(pDataBean.getSecondItem() != null)? pDataBean.getSecondItem().getId().toString() : null);
_ret.put("meal_size_id",(pDataBean.getMealSize() != null)? pDataBean.getMealSize().getId().toString() : null);
_ret.put("second_meal_size_id",(pDataBean.getSecondMealSize() != null)? pDataBean.getSecondMealSize().getId().toString() : null);
_ret.put("item_set_id",(pDataBean.getItemSet() != null)? pDataBean.getItemSet().getId().toString() : null);
_ret.put("automatic",pDataBean.isAutomatic());
_ret.put("use_on_public_menu",pDataBean.isUseOnPublicMenu());
_ret.put("loyalty_card_required",pDataBean.isLoyaltyCardRequired());
_ret.put("availability_type_mask",pDataBean.getAvailabilityTypeMask());
_ret.put("available_date_mask",pDataBean.getAvailableDateMask());
_ret.put("available_weekday_mask",pDataBean.getAvailableWeekdayMask());
_ret.put("available_starts_at", (pDataBean.getAvailableStartAt() != null) ? pDateInferface.parse(pDataBean.getAvailableStartAt()) : null);
_ret.put("available_ends_at", (pDataBean.getAvailableEndsAt() != null) ? pDateInferface.parse(pDataBean.getAvailableEndsAt()) : null);
_ret.put("available_from",(pDataBean.getAvailableFrom() != null)? pDataBean.getAvailableFrom() : null);
_ret.put("available_to",(pDataBean.getAvailableTo() != null)? pDataBean.getAvailableTo() : null);
_ret.put("skip_closed_price_items", pDataBean.isSkipClosedPriceItems());
_ret.put("skip_other_discount", pDataBean.isSkipOtherDiscount());
_ret.put("loyalty_card_type_id",(pDataBean.getLoyaltyCardType() != null)? pDataBean.getLoyaltyCardType().getId().toString() : null);
_ret.put("category_id",(pDataBean.getCategory() != null)? pDataBean.getCategory().getId().toString() : null);
_ret.put("created_at", (pDataBean.getCreatedAt() != null) ? pDateInferface.parse(pDataBean.getCreatedAt()) : null );
_ret.put("updated_at", (pDataBean.getUpdatedAt() != null) ? pDateInferface.parse(pDataBean.getUpdatedAt()) : null );
_ret.put("active", pDataBean.isActive());
return _ret;
}

/**
 * Names in exactly the order of the values from getPushableRow, 34 in all. The two lists must
 * change together.
 */
public static JSONArray getPushableAttributes() throws JSONException{
JSONArray _ret = new JSONArray();
_ret.put("type");
_ret.put("calculations_base");
_ret.put("availability_type");
_ret.put("name");
_ret.put("percent");
_ret.put("amount");
_ret.put("global");
_ret.put("quantity");
_ret.put("position");
_ret.put("barcode");
_ret.put("starts_at");
_ret.put("ends_at");
_ret.put("item_id");
_ret.put("second_item_id");
_ret.put("meal_size_id");
_ret.put("second_meal_size_id");
_ret.put("item_set_id");
_ret.put("automatic");
_ret.put("use_on_public_menu");
_ret.put("loyalty_card_required");
_ret.put("availability_type_mask");
_ret.put("available_date_mask");
_ret.put("available_weekday_mask");
_ret.put("available_starts_at");
_ret.put("available_ends_at");
_ret.put("available_from");
_ret.put("available_to");
_ret.put("skip_closed_price_items");
_ret.put("skip_other_discount");
_ret.put("loyalty_card_type_id");
_ret.put("category_id");
_ret.put("created_at");
_ret.put("updated_at");
_ret.put("active");
return _ret;
}

/**
 * Emits one value per name in getPushableAttributes, in the same order. Each value's index
 * therefore identifies its column, with dates converted by pDateInferface.parse.
 */
public static JSONArray getPushableRow(Discount pDataBean, WelroRiaDateInferface pDateInferface) throws JSONException{
JSONArray _ret = new JSONArray();
_ret.put((pDataBean.getType() != null)? pDataBean.getType().toString() : null);
_ret.put((pDataBean.getCalculationsBase() != null)? pDataBean.getCalculationsBase().toString() : null);
_ret.put((pDataBean.getAvailabilityType() != null)? pDataBean.getAvailabilityType().toString() : null);
_ret.put((pDataBean.getName() != null)? pDataBean.getName() : null);
_ret.put( pDataBean.getPercent());
_ret.put( pDataBean.getAmount());
_ret.put( pDataBean.isGlobal());
_ret.put( pDataBean.getQuantity());
_ret.put( pDataBean.getPosition());
_ret.put((pDataBean.getBarcode() != null)? pDataBean.getBarcode() : null);
_ret.put((pDataBean.getStartsAt() != null) ? pDateInferface.parse(pDataBean.getStartsAt()) : null);
_ret.put((pDataBean.getEndsAt() != null) ? pDateInferface.parse(pDataBean.getEndsAt()) : null);
_ret.put((pDataBean.getItem() != null)? pDataBean.getItem().getId().toString() : null);
_ret.put((pDataBean.getSecondItem() != null)? pDataBean.getSecondItem().getId().toString() : null);
_ret.put((pDataBean.getMealSize() != null)? pDataBean.getMealSize().getId().toString() : null);
_ret.put((pDataBean.getSecondMealSize() != null)? pDataBean.getSecondMealSize().getId().toString() : null);
_ret.put((pDataBean.getItemSet() != null)? pDataBean.getItemSet().getId().toString() : null);
_ret.put( pDataBean.isAutomatic());
_ret.put( pDataBean.isUseOnPublicMenu());
_ret.put( pDataBean.isLoyaltyCardRequired());
_ret.put( pDataBean.getAvailabilityTypeMask());
_ret.put( pDataBean.getAvailableDateMask());
_ret.put( pDataBean.getAvailableWeekdayMask());
_ret.put((pDataBean.getAvailableStartAt() != null) ? pDateInferface.parse(pDataBean.getAvailableStartAt()) : null);
_ret.put((pDataBean.getAvailableEndsAt() != null) ? pDateInferface.parse(pDataBean.getAvailableEndsAt()) : null);
_ret.put((pDataBean.getAvailableFrom() != null)? pDataBean.getAvailableFrom() : null);
_ret.put((pDataBean.getAvailableTo() != null)? pDataBean.getAvailableTo() : null);
_ret.put( pDataBean.isSkipClosedPriceItems());
_ret.put( pDataBean.isSkipOtherDiscount());
_ret.put((pDataBean.getLoyaltyCardType() != null)? pDataBean.getLoyaltyCardType().getId().toString() : null);
_ret.put((pDataBean.getCategory() != null)? pDataBean.getCategory().getId().toString() : null);
_ret.put((pDataBean.getCreatedAt() != null) ? pDateInferface.parse(pDataBean.getCreatedAt()) : null );
_ret.put((pDataBean.getUpdatedAt() != null) ? pDateInferface.parse(pDataBean.getUpdatedAt()) : null );
_ret.put( pDataBean.isActive());
return _ret;
}

/**
 * The 34 pushable names plus id, sync_record_last_update and sync_order_column, 37 names in total.
 * _id and available appear in neither list.
 */
public static JSONArray getPullableAttributes() throws JSONException{
JSONArray _ret = new JSONArray();
_ret.put("type");
_ret.put("calculations_base");
_ret.put("availability_type");
_ret.put("name");
_ret.put("percent");
_ret.put("amount");
_ret.put("global");
_ret.put("quantity");
_ret.put("position");
_ret.put("barcode");
_ret.put("starts_at");
_ret.put("ends_at");
_ret.put("item_id");
_ret.put("second_item_id");
_ret.put("meal_size_id");
_ret.put("second_meal_size_id");
_ret.put("item_set_id");
_ret.put("automatic");
_ret.put("use_on_public_menu");
_ret.put("loyalty_card_required");
_ret.put("availability_type_mask");
_ret.put("available_date_mask");
_ret.put("available_weekday_mask");
_ret.put("available_starts_at");
_ret.put("available_ends_at");
_ret.put("available_from");
_ret.put("available_to");
_ret.put("skip_closed_price_items");
_ret.put("skip_other_discount");
_ret.put("loyalty_card_type_id");
_ret.put("category_id");
// id comes right after the last reference column and before the timestamps, unlike in the pushable
// list, where it is absent.
_ret.put("id");

_ret.put("created_at");
_ret.put("updated_at");
_ret.put("sync_record_last_update");
_ret.put("sync_order_column");
_ret.put("active");
return _ret;
}

/**
 * Function that update the selected value for the DiscountBean
 */
public static void update(WelroRiaUpdateBuilder pBuilder, Discount pDataBean) throws SQLException{
// Runs the SET clause from pBuilder on the row whose id equals the bean's id. A null bean is
// skipped. A null id is concatenated as the text null.
if (pDataBean != null){
long time_before = System.currentTimeMillis();
SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
// The id is wrapped in single quotes by plain concatenation, and pBuilder.build() supplies the
// whole SET list.
db.execSQL("UPDATE " + "discounts" + " SET " + pBuilder.build() + " WHERE " + "id" + "=" + "'" + pDataBean.getId() + "'" + ";");
long time_after = System.currentTimeMillis();
Log.i("TableWelroRia","Update bean: " + (time_after - time_before));
}
}

/**
 * Function that update the selected value for the DiscountBean
 */
public static void update(WelroRiaUpdateBuilder pBuilder, String pWhere) throws SQLException{
// Runs the SET clause on every row matching pWhere, which goes into the SQL as given. A null
// pWhere skips the update rather than changing every row.
if (pWhere != null){
long time_before = System.currentTimeMillis();
SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
db.execSQL("UPDATE " + "discounts" + " SET " + pBuilder.build() + " WHERE " +  pWhere + ";");
long time_after = System.currentTimeMillis();
Log.i("TableWelroRia","Update bean: " + (time_after - time_before));
}
}
}

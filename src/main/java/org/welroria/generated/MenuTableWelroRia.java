/*
 * Maps rows of the SQLite "menus" table to Menu beans and back, and turns beans into JSON and back
 * for syncing. Each read builds a SQLiteQueryBuilder on "menus", selects the columns in select and
 * hands each cursor row to createBean. createBean reads the columns by position, so select and its
 * indexes must change together. Writes go through getInsertMenu, which fills a
 * WelroRiaInsertBuilder that persist turns into INSERT OR REPLACE statements, while update runs a
 * raw UPDATE whose SET clause comes from WelroRiaUpdateBuilder. Every method is static and uses
 * the database from WelroRiaDatabaseHelper.getDB(); reads catch and log exceptions, and writes do
 * not catch.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Menu;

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

public class MenuTableWelroRia {
	/**
	 * Used only by getEmpty, so the single id column sits at cursor index 0, where createEmpty
	 * reads it.
	 */
	public static String[] selectID = new String[]{"id"};
	/**
	 * This order is the contract with createBean's indexes: 0 is name, 6 is id, 7 is _id and 12 is
	 * active. Inserting or reordering a column here means renumbering every index in createBean.
	 */
	public static String[] select = new String[]{"name","is_default","template","available_from","default_for_language","public","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};
	/**
	 * Fills the caller's recipe when one is given, which is how refresh updates an existing
	 * object; otherwise it fills a new Menu. isfull is not read. Integer flags become true when
	 * greater than 0, so 0 or a negative value gives false, and SQL NULL stays null. Timestamps
	 * are epoch milliseconds, the same form getInsertMenu writes with getTime().
	 */
	public static Menu createBean(Cursor cursor, Menu recipe, boolean isfull) {
		if(recipe == null) recipe = new Menu();
		recipe.setName(cursor.getString(0));
		recipe.setDefault(!cursor.isNull(1) ? cursor.getInt(1) > 0 : null);
		recipe.setTemplate(!cursor.isNull(2) ? cursor.getInt(2) > 0 : null);
		recipe.setAvailableFrom(cursor.getString(3));
		recipe.setDefaultForLanguage(cursor.getString(4));
		recipe.setPublicMenu(!cursor.isNull(5) ? cursor.getInt(5) > 0 : null);
		// The id is stored as text. A malformed value makes UUID.fromString throw
		// IllegalArgumentException, which the calling method catches and logs, ending the read
		// with the rows collected so far.
		recipe.setId(cursor.getString(6) != null ? UUID.fromString(cursor.getString(6)) : null);
		recipe.setInternalID(!cursor.isNull(7) ? cursor.getLong(7) : null);
		recipe.setCreatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
		recipe.setUpdatedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
		recipe.setLastSyncAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null);
		recipe.setSyncOrder(!cursor.isNull(11) ? cursor.getLong(11) : null);
		recipe.setActive(!cursor.isNull(12) ? cursor.getInt(12) > 0 : null);
		return recipe;
	}
	/**
	 * Builds a bean holding only column 0. The setId overload is picked from the column's runtime
	 * SQLite type. A NULL value matches no case, so that bean is returned without an id.
	 */
	public static Menu createEmpty(Cursor cursor) {
		Menu bean = new Menu();
		switch(cursor.getType(0)) {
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
		}
		return bean;
	}
	/**
	 * limit is the row limit and offset the offset. Both must be given, with limit > 0 and offset >= 0, or no LIMIT
	 * is applied. For example, offset=20 and limit=10 gives "20,10", which SQLite reads as skip 20 and
	 * return up to 10 (rows 21 to 30). Any exception is logged, and whatever was collected is
	 * returned, so an error looks like a short or empty list.
	 */
	public static List<Menu> get(String where, String orderBy, int limit, int offset) {
		List<Menu> beans = new ArrayList<Menu>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			// The where text goes into the query as raw SQL, so the caller must already have
			// quoted and escaped any values inside it.
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) beans.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * Same as get but with no WHERE filter. The same limit and offset rule applies: limit=5 and
	 * offset=0 gives "0,5".
	 */
	public static List<Menu> getAll(String orderBy, int limit, int offset) {
		List<Menu> beans = new ArrayList<Menu>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) beans.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * Reads only the id column and returns id-only beans from createEmpty, which is cheaper when
	 * callers need identities, not full rows.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) beans.add(createEmpty(cursor));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * Fetches up to limit rows through get and keeps the first. With limit 0 no LIMIT is applied,
	 * so every matching row is loaded before one is picked; limit=1 and offset=0 gives "0,1".
	 * Returns null when nothing matched or the query failed.
	 */
	public static Menu getFirst(String where, String orderBy, int limit, int offset) {
		List<Menu> recipes = get(where, orderBy, limit, offset);
		if(recipes.size() > 0) return recipes.get(0);
		else return null;
	}
	/**
	 * Same as getFirst but through getFull.
	 */
	public static Menu getFirstFull(String where, String orderBy, int limit, int offset) {
		List<Menu> beans = getFull(where, orderBy, limit, offset);
		if(beans.size() > 0) return beans.get(0);
		else return null;
	}
	/**
	 * Returns the first row whose id equals the given UUID, or null. A null id throws
	 * NullPointerException at id.toString(); it is caught and logged, so null comes back.
	 * createBean ignores the true flag, so the result matches getMenu.
	 */
	public static Menu getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere("id = \"" + id.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst()) return createBean(cursor, null, true);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return null;
	}
	/**
	 * Same as getAll; the full flag passed to createBean has no effect there.
	 */
	public static List<Menu> getFullAll(String orderBy, int limit, int offset) {
		List<Menu> beans = new ArrayList<Menu>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) beans.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * For each bean, one put per column is followed by endBean, so the builder holds rows in list
	 * order. The column order must match the single-bean overload, because persist takes its
	 * column list from getColumns. Strings go through sqlEscapeString, which wraps them in single
	 * quotes and doubles inner quotes: Chef's becomes 'Chef''s'. Dates are stored as epoch
	 * milliseconds.
	 */
	public static WelroRiaInsertBuilder getInsertMenu(List<Menu> menu) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for (Menu bean : menu) {
			builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
			builder.put("is_default", bean.isDefault());
			builder.put("template", bean.isTemplate());
			builder.put("available_from", bean.getAvailableFrom() != null ? DatabaseUtils.sqlEscapeString(bean.getAvailableFrom()) : null);
			builder.put("default_for_language", bean.getDefaultForLanguage() != null ? DatabaseUtils.sqlEscapeString(bean.getDefaultForLanguage()) : null);
			builder.put("public", bean.isPublicMenu());
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());
			builder.endBean();
		}
		return builder;
	}
	/**
	 * Holds only the pushable fields, the same set as getPushableAttributes; id, _id and the sync
	 * columns are left out. With org.json, putting a null value removes the key, so a null name or
	 * date is absent from the object rather than stored as JSON null.
	 */
	public static JSONObject getJSONObject(Menu menu, WelroRiaDateInferface dateInteface) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", menu.getName() != null ? menu.getName() : null);
		object.put("is_default", menu.isDefault());
		object.put("template", menu.isTemplate());
		object.put("available_from", menu.getAvailableFrom() != null ? menu.getAvailableFrom() : null);
		object.put("default_for_language", menu.getDefaultForLanguage() != null ? menu.getDefaultForLanguage() : null);
		object.put("public", menu.isPublicMenu());
		// Dates are converted by dateInteface.parse, so the caller's implementation decides the
		// wire format.
		object.put("created_at", menu.getCreatedAt() != null ? dateInteface.parse(menu.getCreatedAt()) : null);
		object.put("updated_at", menu.getUpdatedAt() != null ? dateInteface.parse(menu.getUpdatedAt()) : null);
		object.put("active", menu.isActive());
		return object;
	}
	/**
	 * Same lookup as getFull(UUID): first matching row or null, with a null id logged and turned
	 * into null.
	 */
	public static Menu getMenu(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere("id = \"" + id.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst()) return createBean(cursor, null, false);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return null;
	}
	/**
	 * Lists the keys parseBean reads. _id is absent, so pulled beans never get an internal ID from
	 * the server.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("is_default");
		array.put("template");
		array.put("available_from");
		array.put("default_for_language");
		array.put("public");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		return array;
	}
	/**
	 * Names the positions of getPushableRow, whose values carry no keys. Index 0 is name and index
	 * 8 is active, so the two methods must stay in the same order.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("is_default");
		array.put("template");
		array.put("available_from");
		array.put("default_for_language");
		array.put("public");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		return array;
	}
	/**
	 * A positional row matching getPushableAttributes; reordering a put here without changing that
	 * list shifts every later value into the wrong column.
	 */
	public static JSONArray getPushableRow(Menu menu, WelroRiaDateInferface dateInteface) throws JSONException {
		JSONArray array = new JSONArray();
		array.put(menu.getName() != null ? menu.getName() : null);
		array.put(menu.isDefault());
		array.put(menu.isTemplate());
		array.put(menu.getAvailableFrom() != null ? menu.getAvailableFrom() : null);
		array.put(menu.getDefaultForLanguage() != null ? menu.getDefaultForLanguage() : null);
		array.put(menu.isPublicMenu());
		array.put(menu.getCreatedAt() != null ? dateInteface.parse(menu.getCreatedAt()) : null);
		array.put(menu.getUpdatedAt() != null ? dateInteface.parse(menu.getUpdatedAt()) : null);
		array.put(menu.isActive());
		return array;
	}
	/**
	 * is_default, template and active use getBoolean with no null check, so a missing or null key
	 * throws JSONException and the whole parse fails. Every other field becomes null when absent.
	 * Dates are parsed with the given DateFormat, and a ParseException is passed on to the caller.
	 */
	public static Menu parseBean(JSONObject object, DateFormat dateFormat) throws Exception {
		Menu bean = new Menu();
		bean.setName(!object.isNull("name") ? object.getString("name") : null);
		bean.setDefault(object.getBoolean("is_default"));
		bean.setTemplate(object.getBoolean("template"));
		bean.setAvailableFrom(!object.isNull("available_from") ? object.getString("available_from") : null);
		bean.setDefaultForLanguage(!object.isNull("default_for_language") ? object.getString("default_for_language") : null);
		bean.setPublicMenu(!object.isNull("public") ? object.getBoolean("public") : null);
		bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		bean.setCreatedAt(!object.isNull("created_at") ? dateFormat.parse(object.getString("created_at")) : null);
		bean.setUpdatedAt(!object.isNull("updated_at") ? dateFormat.parse(object.getString("updated_at")) : null);
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateFormat.parse(object.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		bean.setActive(object.getBoolean("active"));
		return bean;
	}
	/**
	 * Does nothing for an empty list. getNumberOfValues(20) is called repeatedly until isNext
	 * reports nothing left, and each result becomes one statement. No transaction is opened here,
	 * so if a later statement fails, the earlier ones stay applied unless the caller wraps the
	 * call in one.
	 */
	public static void persist(List<Menu> menu) throws SQLException {
		if (!menu.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertMenu(menu);
			ArrayList<String> sqls = new ArrayList<String>();
			do {
				// INSERT OR REPLACE deletes any existing row that clashes on a unique or primary
				// key and inserts the new one, so persisting a bean again overwrites it.
				sqls.add("INSERT OR REPLACE INTO " + "menus" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
			} while (builder.isNext());
			for (String sql : sqls) db.execSQL(sql);
			long end = System.currentTimeMillis();
			// Logs the elapsed time in milliseconds.
			Log.i("TableWelroRia", "Persist bean: " + (end - start));
		}
	}
	/**
	 * Reloads the row with the bean's id into the same object, overwriting every column field.
	 * Returns null when recipe is null, no row matches or the query fails, and in those cases the
	 * bean is left unchanged. A null id throws NullPointerException, which is caught and logged.
	 */
	public static Menu refresh(Menu recipe) {
		Cursor cursor = null;
		try {
			if(recipe != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("menus");
				qb.appendWhere("id = \"" + recipe.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst()) return createBean(cursor, recipe, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return null;
	}
	/**
	 * Behaves exactly like refresh, including the false flag passed to createBean.
	 */
	public static Menu refreshFull(Menu recipe) {
		Cursor cursor = null;
		try {
			if(recipe != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("menus");
				qb.appendWhere("id = \"" + recipe.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst()) return createBean(cursor, recipe, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return null;
	}
	/**
	 * The id is written in single quotes. A null id concatenates as the text null, so the
	 * statement matches only a row whose id is literally that text. Errors from execSQL are not
	 * caught.
	 */
	public static void update(WelroRiaUpdateBuilder update, Menu menu) throws SQLException {
		if (menu != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "menus" + " SET " + update.build() + " WHERE " + "id" + "='"  +  menu.getId() + "'" + ";";
			db.execSQL(sql);
			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: " + (end - start));
		}
	}
	/**
	 * No LIMIT is applied, so every matching row is loaded and only the first is returned.
	 */
	public static Menu getFirst(String where, String orderBy) {
		List<Menu> recipes = get(where, orderBy);
		if(recipes.size() > 0) return recipes.get(0);
		else return null;
	}
	public static Menu getFirstFull(String where, String orderBy) {
		List<Menu> beans = getFull(where, orderBy);
		if(beans.size() > 0) return beans.get(0);
		else return null;
	}
	/**
	 * The where text is used verbatim after WHERE, and a null where skips the update entirely.
	 */
	public static void update(WelroRiaUpdateBuilder update, String where) throws SQLException {
		if (where != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "menus" + " SET " + update.build() + " WHERE " + where + ";";
			db.execSQL(sql);
			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: " + (end - start));
		}
	}
	/**
	 * Same rule as get for limit and offset, through createBean with a flag it ignores.
	 */
	public static List<Menu> getFull(String where, String orderBy, int limit, int offset) {
		List<Menu> beans = new ArrayList<Menu>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) beans.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * Returns every matching row in orderBy order, or whatever was read before an exception.
	 */
	public static List<Menu> get(String where, String orderBy) {
		List<Menu> beans = new ArrayList<Menu>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) beans.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * Single-bean form of persist that writes one value tuple with INSERT OR REPLACE; a null bean
	 * is skipped.
	 */
	public static void persist(Menu menu) throws SQLException {
		if (menu != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertMenu(menu);
			db.execSQL("INSERT OR REPLACE INTO " + "menus" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Persist bean: " + (end - start));
		}
	}
	/**
	 * Must put the columns in the same order as the list overload, because both feed the same
	 * INSERT layout.
	 */
	public static WelroRiaInsertBuilder getInsertMenu(Menu bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
		builder.put("is_default", bean.isDefault());
		builder.put("template", bean.isTemplate());
		builder.put("available_from", bean.getAvailableFrom() != null ? DatabaseUtils.sqlEscapeString(bean.getAvailableFrom()) : null);
		builder.put("default_for_language", bean.getDefaultForLanguage() != null ? DatabaseUtils.sqlEscapeString(bean.getDefaultForLanguage()) : null);
		builder.put("public", bean.isPublicMenu());
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.endBean();
		return builder;
	}
	/**
	 * Same as get(where, orderBy); the flag passed to createBean does not change the result.
	 */
	public static List<Menu> getFull(String where, String orderBy) {
		List<Menu> beans = new ArrayList<Menu>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) beans.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return beans;
	}
	/**
	 * count(id) counts only rows whose id is not NULL. The aggregate returns one row, so the loop
	 * reads it once. On error the result stays 0, which looks the same as having no matching rows.
	 */
	public static long countOf(String where) {
		Cursor cursor = null;
		long number = 0;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("menus");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(" + "id" + ") "}, null, null, null, null, null, null);
			while (cursor.moveToNext()) number = cursor.getLong(0);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) cursor.close();
		}
		return number;
	}
}

/*
 * Maps rows of the SQLite table user_role_permissions to UserRolePermission beans and back, and
 * converts beans to and from JSON for syncing. Reads build a SQLiteQueryBuilder query on the
 * shared database from WelroRiaDatabaseHelper.getDB(), walk the Cursor and turn each row into a
 * bean through createBean, which depends on the column order of select. Writes build raw INSERT OR
 * REPLACE or UPDATE statements, with values escaped by the insert builder helpers, and run them
 * with execSQL. Read methods catch and log every exception and return an empty list, a partial
 * list or null, while write methods let database errors propagate.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.UserRolePermission;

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

public class UserRolePermissionTableWelroRia {

	/**
	 * Projection used by getEmpty, so only the id column is fetched and createEmpty reads it at
	 * index 0.
	 */
	public static String[] selectID = new String[] { "id" };

	/**
	 * Column order is a contract with createBean, which reads by position: index 0 is
	 * permissible_role_id, index 3 is id, index 4 is _id and index 9 is active. Reordering or
	 * inserting a name here without changing createBean shifts every later field.
	 */
	public static String[] select = new String[] { "permissible_role_id", "user_role_name", "permissible_role_type", "id", "_id", "created_at", "updated_at",
			"sync_record_last_update", "sync_order_column", "active" };

	/**
	 * Returns the number of rows with a non-null id that match conditions, which is raw SQL
	 * appended as the WHERE clause. The aggregate yields one row, so the loop stores that single
	 * value. Any error is logged and 0 is returned, so a failed query looks the same as an empty
	 * table.
	 */
	public static long countOf(String conditions) {
		Cursor c = null;
		long count = 0;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere(conditions);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[] { "count(id) " }, null, null, null, null, null, null);
			while (c.moveToNext()) {
				count = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}

	/**
	 * Fills bean from the current cursor row, or a new bean when bean is null, so refresh can
	 * update an existing object in place. Columns are read in the order of select.
	 */
	public static UserRolePermission createBean(Cursor c, UserRolePermission bean, boolean loadDetails) {
		if (bean == null)
			bean = new UserRolePermission();
		int columnIndex = 0;
		// Text UUID columns go through UUID.fromString, which throws on malformed text; callers
		// catch that and stop reading further rows.
		bean.setPermissible(c.getString(columnIndex) != null ? UUID.fromString(c.getString(columnIndex)) : null);
		columnIndex++;
		bean.setUserRoleName(c.getString(columnIndex));
		columnIndex++;
		bean.setType(c.getString(columnIndex));
		columnIndex++;
		bean.setId(c.getString(columnIndex) != null ? UUID.fromString(c.getString(columnIndex)) : null);
		columnIndex++;
		// Integer columns are checked with isNull first so that SQL NULL becomes a null field
		// instead of 0.
		bean.setInternalID(!c.isNull(columnIndex) ? c.getLong(columnIndex) : null);
		columnIndex++;
		// Timestamps are stored as epoch milliseconds, the same form that
		// getInsertUserRolePermission writes with getTime().
		bean.setCreatedAt(!c.isNull(columnIndex) ? new Date(c.getLong(columnIndex)) : null);
		columnIndex++;
		bean.setUpdatedAt(!c.isNull(columnIndex) ? new Date(c.getLong(columnIndex)) : null);
		columnIndex++;
		bean.setLastSyncAt(!c.isNull(columnIndex) ? new Date(c.getLong(columnIndex)) : null);
		columnIndex++;
		bean.setSyncOrder(!c.isNull(columnIndex) ? c.getLong(columnIndex) : null);
		columnIndex++;
		// active is stored as an integer: any value above 0 reads as true, 0 or below reads as
		// false, and NULL stays null.
		bean.setActive(!c.isNull(columnIndex) ? c.getInt(columnIndex) > 0 : null);
		columnIndex++;
		return bean;
	}

	/**
	 * Returns beans matching the raw WHERE text, ordered by sort. The limit string is
	 * "offset,amount", which SQLite reads as skip offset rows and then return amount rows, so
	 * amount 20 with offset 40 returns rows 41 to 60. When amount is 0 or less, or offset is below
	 * 0, no limit is applied. If an exception occurs, it is logged and the rows read before it are
	 * returned.
	 */
	public static List<UserRolePermission> get(String conditions, String sort, int amount, int offset) {
		Cursor cursor = null;
		List<UserRolePermission> list = new ArrayList<UserRolePermission>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere(conditions);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, amount > 0 && offset > -1 ? "" + offset + "," + amount
					: null);
			while (cursor.moveToNext()) {
				UserRolePermission item = UserRolePermissionTableWelroRia.createBean(cursor, null, false);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Same query, paging and error handling as get, passing true as the loadDetails argument to
	 * createBean.
	 */
	public static List<UserRolePermission> getFull(String conditions, String sort, int amount, int offset) {
		Cursor cursor = null;
		List<UserRolePermission> list = new ArrayList<UserRolePermission>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere(conditions);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, amount > 0 && offset > -1 ? "" + offset + "," + amount
					: null);
			while (cursor.moveToNext()) {
				UserRolePermission item = UserRolePermissionTableWelroRia.createBean(cursor, null, true);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Like get, but no WHERE clause is appended, so the whole table is read, subject to the same
	 * offset and amount rule.
	 */
	public static List<UserRolePermission> getAll(String sort, int amount, int offset) {
		Cursor cursor = null;
		List<UserRolePermission> list = new ArrayList<UserRolePermission>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, amount > 0 && offset > -1 ? "" + offset + "," + amount
					: null);
			while (cursor.moveToNext()) {
				UserRolePermission item = UserRolePermissionTableWelroRia.createBean(cursor, null, false);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Whole-table counterpart of getFull, with the same paging rule and partial result on error.
	 */
	public static List<UserRolePermission> getFullAll(String sort, int amount, int offset) {
		Cursor cursor = null;
		List<UserRolePermission> list = new ArrayList<UserRolePermission>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, amount > 0 && offset > -1 ? "" + offset + "," + amount
					: null);
			while (cursor.moveToNext()) {
				UserRolePermission item = UserRolePermissionTableWelroRia.createBean(cursor, null, true);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Fetches only the id column and builds placeholder beans through createEmpty. The list is
	 * typed as WelroRiaInterface so callers can handle the ids generically.
	 */
	public static List<WelroRiaInterface> getEmpty(String conditions, String sort, int amount, int offset) {
		Cursor cursor = null;
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere(conditions);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, sort, amount > 0 && offset > -1 ? "" + offset + "," + amount
					: null);
			while (cursor.moveToNext()) {
				UserRolePermission bean = UserRolePermissionTableWelroRia.createEmpty(cursor);
				list.add(bean);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Looks up one row by UUID and returns the first match, or null when no row matches. A null id
	 * throws inside the try block, so the error is logged and null is returned.
	 */
	public static UserRolePermission getUserRolePermission(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				UserRolePermission bean = UserRolePermissionTableWelroRia.createBean(cursor, null, false);
				return bean;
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
	 * Single-row lookup like getUserRolePermission, passing true as loadDetails.
	 */
	public static UserRolePermission getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				UserRolePermission bean = UserRolePermissionTableWelroRia.createBean(cursor, null, true);
				return bean;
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
	 * Writes all beans. Each statement takes its column list and a VALUES part from the builder,
	 * calling getNumberOfValues with 20 and repeating while isNext reports more values. All
	 * statements are built before any is executed, and they run in list order. An empty list does
	 * nothing.
	 */
	public static void persist(List<UserRolePermission> beans) throws SQLException {
		if (!beans.isEmpty()) {
			long startTime = System.currentTimeMillis();
			java.util.ArrayList<String> list = new java.util.ArrayList<String>();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = UserRolePermissionTableWelroRia.getInsertUserRolePermission(beans);
			do {
				// INSERT OR REPLACE means a row that collides with an existing key constraint
				// replaces the stored row instead of failing. Persisting the same bean twice
				// therefore leaves one row.
				String qb = "INSERT OR REPLACE INTO " + "user_role_permissions" + " " + builder.getColumns() + " VALUES "
						+ builder.getNumberOfValues(20) + ";";
				list.add(qb);
			} while (builder.isNext());
			for (String temp : list) {
				db.execSQL(temp);
			}
			// The logged figure is the elapsed time in milliseconds, covering both building and
			// executing the statements.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Single-bean form of persist: one INSERT OR REPLACE statement with one VALUES group. A null
	 * bean is ignored.
	 */
	public static void persist(UserRolePermission bean) throws SQLException {
		if (bean != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = UserRolePermissionTableWelroRia.getInsertUserRolePermission(bean);
			String qb = "INSERT OR REPLACE INTO " + "user_role_permissions" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1)
					+ ";";
			db.execSQL(qb);
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Applies the SET text produced by builder.build() to the row whose id equals the bean's id.
	 * The value is placed between single quotes. A null bean does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder builder, UserRolePermission bean) throws SQLException {
		if (bean != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String qb = "UPDATE " + "user_role_permissions" + " SET " + builder.build() + " WHERE " + "id" + "='"
					+ bean.getId() + "'" + ";";
			db.execSQL(qb);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Applies the SET text to every row matching the raw WHERE conditions. A null conditions value
	 * skips the statement, so this overload never runs an UPDATE without a WHERE clause.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String conditions) throws SQLException {
		if (conditions != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String qb = "UPDATE " + "user_role_permissions" + " SET " + builder.build() + " WHERE " + conditions + ";";
			db.execSQL(qb);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Reloads the bean's row and overwrites the fields of the same bean object, then returns that
	 * bean. The result is null when bean is null, its id is null, the row no longer exists or the
	 * query fails. If reading fails partway, the passed bean may already hold some reloaded
	 * fields.
	 */
	public static UserRolePermission refresh(UserRolePermission bean) {
		Cursor cursor = null;
		try {
			if (bean != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("user_role_permissions");
				queryBuilder.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					bean = UserRolePermissionTableWelroRia.createBean(cursor, bean, false);
					return bean;
				}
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
	 * Reloads the row into the given bean, following the same steps and null rules as refresh.
	 */
	public static UserRolePermission refreshFull(UserRolePermission bean) {
		Cursor cursor = null;
		try {
			if (bean != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("user_role_permissions");
				queryBuilder.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					bean = UserRolePermissionTableWelroRia.createBean(cursor, bean, false);
					return bean;
				}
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
	 * Builds a bean holding only the value in column 0, which getEmpty fills with id. The setId
	 * overload is picked by the SQLite storage type of that value. A NULL value matches no case,
	 * so the bean keeps its default id.
	 */
	public static UserRolePermission createEmpty(Cursor c) {
		UserRolePermission bean = new UserRolePermission();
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
	 * Builds the JSON object for pushing one bean, with dates converted by dateInterface.parse. On
	 * the org.json JSONObject, putting a null value removes the key, so null fields are left out
	 * of the object. id, _id and the sync columns are not included.
	 */
	public static JSONObject getJSONObject(UserRolePermission bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("permissible_role_id", bean.getPermissible() != null ? bean.getPermissible().toString() : null);
		json.put("user_role_name", bean.getUserRoleName() != null ? bean.getUserRoleName() : null);
		json.put("permissible_role_type", bean.getType() != null ? bean.getType() : null);
		json.put("created_at", bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null);
		json.put("updated_at", bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null);
		json.put("active", bean.isActive());
		return json;
	}

	/**
	 * Lists the nine keys the server is asked to return. These are exactly the keys parseBean
	 * reads back, and _id is not among them.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray json = new JSONArray();
		json.put("permissible_role_id");
		json.put("user_role_name");
		json.put("permissible_role_type");
		json.put("id");
		json.put("created_at");
		json.put("updated_at");
		json.put("sync_record_last_update");
		json.put("sync_order_column");
		json.put("active");
		return json;
	}

	/**
	 * Column names for pushed rows. The order must match the positions written by getPushableRow.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray json = new JSONArray();
		json.put("permissible_role_id");
		json.put("user_role_name");
		json.put("permissible_role_type");
		json.put("created_at");
		json.put("updated_at");
		json.put("active");
		return json;
	}

	/**
	 * Positional counterpart of getJSONObject. JSONArray.put appends null values as entries, so a
	 * missing field still keeps its slot and later values stay aligned with getPushableAttributes.
	 */
	public static JSONArray getPushableRow(UserRolePermission bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray json = new JSONArray();
		json.put(bean.getPermissible() != null ? bean.getPermissible().toString() : null);
		json.put(bean.getUserRoleName() != null ? bean.getUserRoleName() : null);
		json.put(bean.getType() != null ? bean.getType() : null);
		json.put(bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null);
		json.put(bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null);
		json.put(bean.isActive());
		return json;
	}

	/**
	 * Builds a bean from a pulled JSON object. Fields that are absent or JSON null become null,
	 * except active, which getBoolean requires, so a missing active value throws JSONException.
	 * Dates are parsed with df, and its ParseException propagates. _id is never set, so a
	 * persisted parsed bean writes a null internal id.
	 */
	public static UserRolePermission parseBean(JSONObject json, DateFormat df) throws Exception {
		UserRolePermission bean = new UserRolePermission();
		bean.setPermissible(!json.isNull("permissible_role_id") ? UUID.fromString(json.getString("permissible_role_id")) : null);
		bean.setUserRoleName(!json.isNull("user_role_name") ? json.getString("user_role_name") : null);
		bean.setType(!json.isNull("permissible_role_type") ? json.getString("permissible_role_type") : null);
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		bean.setCreatedAt(!json.isNull("created_at") ? df.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? df.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? df.parse(json.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		bean.setActive(json.getBoolean("active"));
		return bean;
	}

	/**
	 * Runs the paged get query and keeps only the first bean. The result is null when nothing
	 * matches or when the query failed and the list is empty.
	 */
	public static UserRolePermission getFirst(String conditions, String sort, int amount, int offset) {
		List<UserRolePermission> list = get(conditions, sort, amount, offset);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * First-element form of the paged getFull query, with the same null rule.
	 */
	public static UserRolePermission getFirstFull(String conditions, String sort, int amount, int offset) {
		List<UserRolePermission> list = getFull(conditions, sort, amount, offset);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Unpaged form of get: all matching rows in sort order, or the rows read before an error.
	 */
	public static List<UserRolePermission> get(String conditions, String sort) {
		Cursor cursor = null;
		List<UserRolePermission> list = new ArrayList<UserRolePermission>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere(conditions);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);
			while (cursor.moveToNext()) {
				UserRolePermission item = UserRolePermissionTableWelroRia.createBean(cursor, null, false);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Unpaged form of getFull, with the same error handling.
	 */
	public static List<UserRolePermission> getFull(String conditions, String sort) {
		Cursor cursor = null;
		List<UserRolePermission> list = new ArrayList<UserRolePermission>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("user_role_permissions");
			queryBuilder.appendWhere(conditions);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);
			while (cursor.moveToNext()) {
				UserRolePermission item = UserRolePermissionTableWelroRia.createBean(cursor, null, true);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * First bean of the unpaged get query. The whole result is still read before the first element
	 * is taken.
	 */
	public static UserRolePermission getFirst(String conditions, String sort) {
		List<UserRolePermission> list = get(conditions, sort);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * First bean of the unpaged getFull query, or null.
	 */
	public static UserRolePermission getFirstFull(String conditions, String sort) {
		List<UserRolePermission> list = getFull(conditions, sort);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Collects insert values for many beans and calls endBean after each bean to close its row.
	 * Every bean must supply the same column names in the same order, because one column list is
	 * shared by all rows in a statement.
	 */
	public static WelroRiaInsertBuilder getInsertUserRolePermission(List<UserRolePermission> beans) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for (UserRolePermission bean : beans) {
			// Text values are quoted with DatabaseUtils.sqlEscapeString, which wraps the text in
			// single quotes and doubles any quote inside it, so a role name O'Neil is written as
			// 'O''Neil'. Null values are passed as null for the builder to handle.
			builder.put("permissible_role_id",
					bean.getPermissible() != null ? DatabaseUtils.sqlEscapeString(bean.getPermissible().toString() + "") : null);
			builder.put("user_role_name", bean.getUserRoleName() != null ? DatabaseUtils.sqlEscapeString(bean.getUserRoleName() + "")
					: null);
			builder.put("permissible_role_type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType() + "") : null);
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString() + "") : null);
			builder.put("_id", bean.getInternalID());
			// Dates are stored as epoch milliseconds, so createBean can rebuild them with new
			// Date(long).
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
	 * Single-bean version of the builder above. It puts the same columns in the same order and
	 * applies the same quoting to text values.
	 */
	public static WelroRiaInsertBuilder getInsertUserRolePermission(UserRolePermission bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("permissible_role_id",
				bean.getPermissible() != null ? DatabaseUtils.sqlEscapeString(bean.getPermissible().toString() + "") : null);
		builder.put("user_role_name", bean.getUserRoleName() != null ? DatabaseUtils.sqlEscapeString(bean.getUserRoleName() + "") : null);
		builder.put("permissible_role_type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType() + "") : null);
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString() + "") : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.endBean();
		return builder;
	}
}

/*
 * Maps rows of the SQLite table meal_size_types to MealSizeType beans and back, and converts those
 * beans to and from JSON for a sync layer. Read methods build a query with SQLiteQueryBuilder on
 * the database from WelroRiaDatabaseHelper.getDB(), step a Cursor through createBean or
 * createEmpty, and close the cursor in finally. Write methods turn beans into INSERT OR REPLACE or
 * UPDATE statements, using WelroRiaInsertBuilder or a caller-supplied WelroRiaUpdateBuilder, and
 * run them with execSQL. The column order in the select array is the contract that createBean
 * depends on, and the JSON attribute lists set the column order of pushable rows.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.MealSizeType;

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

public class MealSizeTypeTableWelroRia {
 
	// Fields
	public static String[] selectID = {
		"id"
	};
	
	/**
	 * Column order is positional: createBean reads index 0 as name, 1 as id, and so on through 7
	 * as active, so reordering or inserting entries here shifts every value it reads.
	 */
	public static String[] select = {
		"name",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active"
	};
 
	// Methods
	public static long countOf(String where) {
		// count(id) counts only rows whose id is not NULL, not all matching rows.
		String[] tmpSelect = { "count(id) " };
		Cursor cursor = null;
		long rowCount = 0;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			// The where text is appended to the query as it stands, so the caller must supply
			// valid SQL and quote any literals.
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					tmpSelect,
					null, 
					null, 
					null, 
					null, 
					null,
					null);
			// The aggregate returns a single row, so the loop runs once. On any exception the log
			// line is written and 0 is returned, so an error looks the same as an empty match.
			while (cursor.moveToNext()) {
				rowCount = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rowCount;
	}

	/**
	 * Fills the given bean in place, or a new one when it is null, from the cursor's current row;
	 * the cursor must have been queried with the select projection so the indexes line up.
	 */
	public static MealSizeType createBean(Cursor cursor, MealSizeType mealSizeType, boolean full) {
		if (mealSizeType == null) {
			mealSizeType = new MealSizeType();
		}
		mealSizeType.setName(cursor.getString(0));
		// Ids are stored as UUID text; a malformed value makes UUID.fromString throw, which the
		// calling list methods catch, so they return only the beans read before that row.
		mealSizeType.setId(cursor.getString(1) != null ? UUID.fromString(cursor.getString(1)) : null);
		mealSizeType.setInternalID(cursor.isNull(2) ? null : cursor.getLong(2));
		// Timestamps are stored as epoch milliseconds, the same form that getInsertMealSizeType
		// writes with Date.getTime().
		mealSizeType.setCreatedAt(cursor.isNull(3) ? null : new java.util.Date(cursor.getLong(3)));
		mealSizeType.setUpdatedAt(cursor.isNull(4) ? null : new java.util.Date(cursor.getLong(4)));
		mealSizeType.setLastSyncAt(cursor.isNull(5) ? null : new java.util.Date(cursor.getLong(5)));
		mealSizeType.setSyncOrder(cursor.isNull(6) ? null : cursor.getLong(6));
		// Active is stored as an integer: any value above 0 reads as true, and 0 or a negative
		// value reads as false.
		mealSizeType.setActive(cursor.isNull(7) ? null : cursor.getInt(7) > 0);
		return mealSizeType;
	}
	
	/**
	 * Builds a bean carrying only an id, taken from column 0 of a selectID query.
	 */
	public static MealSizeType createEmpty(Cursor cursor) {
		MealSizeType mealSizeType = new MealSizeType();
		// Each case reads the column with the getter for that storage type and passes the raw
		// value to setId; a type code not listed here leaves the id unset.
		switch(cursor.getType(0)) {
			case 4:
				mealSizeType.setId(cursor.getBlob(0));
				break;
			case 1:
				mealSizeType.setId(Integer.valueOf(cursor.getInt(0)));
				break;
			case 3:
				mealSizeType.setId(cursor.getString(0));
				break;
			case 2:
				mealSizeType.setId(Float.valueOf(cursor.getFloat(0)));
				break;
		}
		return mealSizeType;
	}
 
	public static List<MealSizeType> get(String where, String orderBy, int limit, int offset) {
		List<MealSizeType> beans = new ArrayList<MealSizeType>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			// The where clause is required: appendWhere adds it to the query text as it stands.
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	public static List<MealSizeType> getFull(String where, String orderBy, int limit, int offset) {
		List<MealSizeType> beans = new ArrayList<MealSizeType>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}
	
	/**
	 * Same as get(where, ...) but without a where clause, so it reads every row of the table.
	 */
	public static List<MealSizeType> getAll(String orderBy, int limit, int offset) {
		List<MealSizeType> beans = new ArrayList<MealSizeType>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Returns id-only beans as WelroRiaInterface, reading just the id column, for callers that
	 * need identities without the full row.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					selectID,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				beans.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Runs the full paged query and keeps the first bean, so a limit of 1 avoids reading rows that
	 * are then discarded.
	 */
	public static MealSizeType getFirst(String where, String orderBy, int limit, int offset) {
		List<MealSizeType> beans = MealSizeTypeTableWelroRia.get(where, orderBy, limit, offset);
		if (beans.size() > 0) {
			return beans.get(0);
		} else {
			return null;
		}
	}
	
	public static MealSizeType getFirstFull(String where, String orderBy, int limit, int offset) {
		List<MealSizeType> beans = MealSizeTypeTableWelroRia.getFull(where, orderBy, limit, offset);
		if (beans.size() > 0) {
			return beans.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Loads one bean by UUID; a null id throws inside the try and is logged, so the method returns
	 * null for no id, no match or any error alike.
	 */
	public static MealSizeType getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			// The UUID text is wrapped in double quotes; SQLite treats a double-quoted token that
			// names no column as a string literal, so it is compared with the stored id text.
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, true);
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	public static List<MealSizeType> getFullAll(String orderBy, int limit, int offset) {
		List<MealSizeType> beans = new ArrayList<MealSizeType>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Adds one builder row per bean, each closed by endBean, in list order; persist(List) then
	 * renders these rows into INSERT statements.
	 */
	public static WelroRiaInsertBuilder getInsertMealSizeType(List<MealSizeType> mealSizeTypes) {
		WelroRiaInsertBuilder beanBuilder = new WelroRiaInsertBuilder();
		for (MealSizeType mealSizeType : mealSizeTypes) {
			beanBuilder.put(
					"name",
					mealSizeType.getName() == null ? null : DatabaseUtils.sqlEscapeString(mealSizeType.getName()));
			beanBuilder.put(
					"id",
					mealSizeType.getId() == null ? null : DatabaseUtils.sqlEscapeString(mealSizeType.getId().toString()));
			beanBuilder.put(
					"_id",
					mealSizeType.getInternalID());
			beanBuilder.put(
					"created_at",
					mealSizeType.getCreatedAt() == null ? null : mealSizeType.getCreatedAt().getTime());
			beanBuilder.put(
					"updated_at",
					mealSizeType.getUpdatedAt() == null ? null : mealSizeType.getUpdatedAt().getTime());
			beanBuilder.put(
					"sync_record_last_update",
					mealSizeType.getLastSyncAt() == null ? null : mealSizeType.getLastSyncAt().getTime());
			beanBuilder.put(
					"sync_order_column",
					mealSizeType.getSyncOrder());
			beanBuilder.put(
					"active",
					mealSizeType.isActive());
			beanBuilder.endBean();
		}

		return beanBuilder;
	}

	/**
	 * Single-bean form of the method above; it writes the same columns in the same order.
	 */
	public static WelroRiaInsertBuilder getInsertMealSizeType(MealSizeType mealSizeType) {
		WelroRiaInsertBuilder beanBuilder = new WelroRiaInsertBuilder();
		beanBuilder.put(
				"name",
				mealSizeType.getName() == null ? null : DatabaseUtils.sqlEscapeString(mealSizeType.getName()));
		beanBuilder.put(
				"id",
				mealSizeType.getId() == null ? null : DatabaseUtils.sqlEscapeString(mealSizeType.getId().toString()));
		beanBuilder.put(
				"_id",
				mealSizeType.getInternalID());
		beanBuilder.put(
				"created_at",
				mealSizeType.getCreatedAt() == null ? null : mealSizeType.getCreatedAt().getTime());
		beanBuilder.put(
				"updated_at",
				mealSizeType.getUpdatedAt() == null ? null : mealSizeType.getUpdatedAt().getTime());
		beanBuilder.put(
				"sync_record_last_update",
				mealSizeType.getLastSyncAt() == null ? null : mealSizeType.getLastSyncAt().getTime());
		beanBuilder.put(
				"sync_order_column",
				mealSizeType.getSyncOrder());
		beanBuilder.put(
				"active",
				mealSizeType.isActive());
		beanBuilder.endBean();

		return beanBuilder;
	}
	
	/**
	 * Builds the JSON object for one bean with only name, created_at, updated_at and active; id,
	 * _id and the sync columns are left out.
	 */
	public static JSONObject getJSONObject(MealSizeType mealSizeType, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(
				"name", 
				mealSizeType.getName() == null ? null : mealSizeType.getName());
		jsonObject.put(
				"created_at", 
				mealSizeType.getCreatedAt() == null ? null : dateInterface.parse(mealSizeType.getCreatedAt()));
		jsonObject.put(
				"updated_at", 
				mealSizeType.getUpdatedAt() == null ? null : dateInterface.parse(mealSizeType.getUpdatedAt()));
		jsonObject.put(
				"active", 
				mealSizeType.isActive());
		return jsonObject;
	}
	
	public static MealSizeType getMealSizeType(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null,
					null,
					null,
					null,
					null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, false);
			} else {
				return null;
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
	 * Attribute names expected from the remote side: the select columns without the local _id.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("name");
		jsonArray.put("id");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("sync_record_last_update");
		jsonArray.put("sync_order_column");
		jsonArray.put("active");
		return jsonArray;
	}
	
	/**
	 * Column names for getPushableRow, in the same order; the two methods must change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("name");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("active");
		return jsonArray;
	}

	/**
	 * Values are added by position to match getPushableAttributes, so a null value is still
	 * appended to keep the later columns aligned.
	 */
	public static JSONArray getPushableRow(MealSizeType mealSizeType, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(mealSizeType.getName() == null ? null : mealSizeType.getName());
		jsonArray.put(mealSizeType.getCreatedAt() == null ? null : dateInterface.parse(mealSizeType.getCreatedAt()));
		jsonArray.put(mealSizeType.getUpdatedAt() == null ? null : dateInterface.parse(mealSizeType.getUpdatedAt()));
		jsonArray.put(mealSizeType.isActive());
		return jsonArray;
	}
	/**
	 * Dates must match the given DateFormat, or parse throws. Unlike the other keys, active is not
	 * checked with isNull, so a missing or non-boolean value makes getBoolean throw JSONException.
	 */
	public static MealSizeType parseBean(JSONObject jsonObject, DateFormat dateFormat) throws Exception {
		MealSizeType mealSizeType = new MealSizeType();
		mealSizeType.setName(jsonObject.isNull("name") ? null : jsonObject.getString("name"));
		mealSizeType.setId(jsonObject.isNull("id") ? null : UUID.fromString(jsonObject.getString("id")));
		mealSizeType.setCreatedAt(jsonObject.isNull("created_at") ? null : dateFormat.parse(jsonObject.getString("created_at")));
		mealSizeType.setUpdatedAt(jsonObject.isNull("updated_at") ? null : dateFormat.parse(jsonObject.getString("updated_at")));
		mealSizeType.setLastSyncAt(jsonObject.isNull("sync_record_last_update") ? null : dateFormat.parse(jsonObject.getString("sync_record_last_update")));
		mealSizeType.setSyncOrder(jsonObject.isNull("sync_order_column") ? null : jsonObject.getLong("sync_order_column"));
		mealSizeType.setActive(jsonObject.getBoolean("active"));
		return mealSizeType;
	}

	public static void persist(List<MealSizeType> mealSizeTypes) throws SQLException {
		// An empty list writes nothing and does not touch the database.
		if (!mealSizeTypes.isEmpty()) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder beanBuilder = MealSizeTypeTableWelroRia.getInsertMealSizeType(mealSizeTypes);
			ArrayList<String> insertSQL = new ArrayList<String>();
			// Every statement is built before any runs; the loop continues while the builder's
			// isNext reports more rows, so one call can issue several INSERT statements.
			do {
				// INSERT OR REPLACE deletes any existing row that collides on a unique or primary
				// key and inserts the new one, so persisting a stored bean overwrites it.
				insertSQL.add(
						"INSERT OR REPLACE INTO " + "meal_size_types" +
						" " + beanBuilder.getColumns() + 
						" VALUES " + beanBuilder.getNumberOfValues(20) + ";");
			} while (beanBuilder.isNext());
			// Statements run one by one with no transaction here, so a failure partway leaves
			// earlier statements applied.
			for (String s : insertSQL) {
				db.execSQL(s);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Reloads the row for the bean's id into the same bean object and returns it. It returns null
	 * for a null bean, for a missing row, or when getId() is null, because the resulting
	 * NullPointerException is caught and logged.
	 */
	public static MealSizeType refresh(MealSizeType mealSizeType) {
		Cursor cursor = null;
		if (mealSizeType != null) {
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("meal_size_types");
				queryBuilder.appendWhere("id = \"" + mealSizeType.getId().toString() + "\"");
				cursor = queryBuilder.query(
						WelroRiaDatabaseHelper.getDB(),
						select,
						null,
						null,
						null,
						null,
						null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, mealSizeType, false);
				} else {
					return null;
				}
			} catch (Exception e) {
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
	 * Behaves the same as refresh: it passes the same arguments to createBean.
	 */
	public static MealSizeType refreshFull(MealSizeType mealSizeType) {
		Cursor cursor = null;
		if (mealSizeType != null) {
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("meal_size_types");
				queryBuilder.appendWhere("id = \"" + mealSizeType.getId().toString() + "\"");
				cursor = queryBuilder.query(
						WelroRiaDatabaseHelper.getDB(),
						select,
						null,
						null,
						null,
						null,
						null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, mealSizeType, false);
				} else {
					return null;
				}
			} catch (Exception e) {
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
	 * Runs the SET clause from beanBuilder.build() against the row whose id equals the bean's id.
	 * A null bean skips the update and nothing is logged.
	 */
	public static void update(WelroRiaUpdateBuilder beanBuilder,
			MealSizeType mealSize) throws SQLException {
		if (mealSize != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL(
					"UPDATE " + "meal_size_types" + 
					" SET " + beanBuilder.build() +
					" WHERE " + "id" + "='" + mealSize.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * Unpaged form of get: the same query with no LIMIT clause.
	 */
	public static List<MealSizeType> get(String where, String orderBy) {
		List<MealSizeType> beans = new ArrayList<MealSizeType>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}
	
	public static List<MealSizeType> getFull(String where, String orderBy) {
		List<MealSizeType> beans = new ArrayList<MealSizeType>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("meal_size_types");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(),
					select,
					null, 
					null, 
					null, 
					null, 
					orderBy,
					null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}
	
	/**
	 * Reads every matching row and keeps only the first; for large matches the paged getFirst with
	 * a limit of 1 reads less.
	 */
	public static MealSizeType getFirst(String where, String orderBy) {
		List<MealSizeType> beans = MealSizeTypeTableWelroRia.get(where, orderBy);
		if (beans.size() > 0) {
			return beans.get(0);
		} else {
			return null;
		}
	}
	
	public static MealSizeType getFirstFull(String where, String orderBy) {
		List<MealSizeType> beans = MealSizeTypeTableWelroRia.getFull(where, orderBy);
		if (beans.size() > 0) {
			return beans.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Applies the SET clause to every row matching the raw where text. A null where skips the
	 * statement entirely, so this method can never update the whole table without a condition.
	 */
	public static void update(WelroRiaUpdateBuilder beanBuilder,
			String where) throws SQLException {
		if (where != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL(
					"UPDATE " + "meal_size_types" + 
					" SET " + beanBuilder.build() +
					" WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * Single-bean persist: one INSERT OR REPLACE statement with one values group. A null bean
	 * writes nothing.
	 */
	public static void persist(MealSizeType mealSizeType) throws SQLException {
		if (mealSizeType != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder beanBuilder = MealSizeTypeTableWelroRia.getInsertMealSizeType(mealSizeType);
			db.execSQL(
					"INSERT OR REPLACE INTO " + "meal_size_types" +
					" " + beanBuilder.getColumns() + 
					" VALUES " + beanBuilder.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}

}

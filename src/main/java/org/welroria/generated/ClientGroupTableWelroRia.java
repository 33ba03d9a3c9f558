/*
 * Maps rows of the client_groups SQLite table to ClientGroup beans and back, and converts beans to
 * and from JSON for sync. Read methods build a SQLiteQueryBuilder over the table, select the
 * columns in select, and hand each cursor row to createBean, which reads the columns by position.
 * Any exception in a read is logged, and the method returns null or the rows gathered so far.
 * Writes go the other way: getInsertClientGroup flattens beans into a WelroRiaInsertBuilder whose
 * columns and value groups persist splices into INSERT OR REPLACE statements, while update appends
 * a caller-built SET clause. All database access goes through WelroRiaDatabaseHelper.getDB().
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.ClientGroup;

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

public class ClientGroupTableWelroRia {

	/**
	 * Array of all the attributes for the select class.
	 * static ensure that there is only one array in memory for all the place
	 */
	public static String[] select = {
					"name",
					"default_group",
					"id",
					"_id",
					"created_at",
					"updated_at",
					"sync_record_last_update",
					"sync_order_column",
					"active"
	};
	/**
	 * Only the id column, used to build empty beans.
	 */
	public static String[] selectID = {
					"id"
	};

	/**
	 * Fills bean, or a new one when bean is null, from the current cursor row laid out as select.
	 * Booleans are stored as integers and read as value > 0, timestamps as epoch milliseconds, and
	 * id as UUID text. An SQL NULL becomes a null field rather than 0 or false. A malformed id
	 * string makes UUID.fromString throw, and callers catch that.
	 */
	public static ClientGroup createBean(Cursor c, ClientGroup bean, boolean full) {
		if (bean == null) {
			bean = new ClientGroup();
		}
		bean.setName(c.getString(0));
		bean.setDefaultGroup(!c.isNull(1) ? c.getInt(1) > 0 : null);
		bean.setId(c.getString(2) != null ? UUID.fromString(c.getString(2)) : null);
		bean.setInternalID(!c.isNull(3) ? c.getLong(3) : null);
		bean.setCreatedAt(!c.isNull(4) ? new Date(c.getLong(4)) : null);
		bean.setUpdatedAt(!c.isNull(5) ? new Date(c.getLong(5)) : null);
		bean.setLastSyncAt(!c.isNull(6) ? new Date(c.getLong(6)) : null);
		bean.setSyncOrder(!c.isNull(7) ? c.getLong(7) : null);
		bean.setActive(!c.isNull(8) ? c.getInt(8) > 0 : null);
		return bean;
	}

	/**
	 * Looks up one row by UUID, with the id text quoted in the WHERE clause. Returns null when no
	 * row matches or the query fails. A null ID throws on toString, which is caught and logged, so
	 * that case also returns null.
	 */
	public static ClientGroup getClientGroup(UUID ID) {
		Cursor c = null;
		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere("id" + " = \"" + ID.toString() + "\"");

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// Only the first row is used; any further matches are ignored.
			if (c.moveToFirst()) {
				return createBean(c, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			// The cursor is closed on every path, including the early return from inside the try.
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getClientGroup, but builds the bean with full set to true.
	 */
	public static ClientGroup getFull(UUID ID) {
		Cursor c = null;
		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere("id" + " = \"" + ID.toString() + "\"");

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
				return createBean(c, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Runs the whole query and returns its first element, or null when the result is empty. The
	 * list is never null, because getFull always returns one.
	 */
	public static ClientGroup getFirstFull(String condition, String orderBy) {
		List<ClientGroup> list = getFull(condition, orderBy);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * The limit and offset window is applied before the first element is taken. For example,
	 * offset 5 and limit 1 return the sixth matching row in orderBy order.
	 */
	public static ClientGroup getFirstFull(String condition, String orderBy, int limit, int offset) {
		List<ClientGroup> list = getFull(condition, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Returns every row that matches condition, a raw SQL WHERE fragment, sorted by orderBy. An
	 * exception partway through returns the beans built before it instead of failing.
	 */
	public static List<ClientGroup> getFull(String condition, String orderBy) {
		List<ClientGroup> list = new ArrayList<ClientGroup>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere(condition);

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

			while (c.moveToNext()) {
				list.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Like getFirstFull, but goes through get, so beans are built with full set to false.
	 */
	public static ClientGroup getFirst(String condition, String orderBy) {
		List<ClientGroup> list = get(condition, orderBy);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public static ClientGroup getFirst(String condition, String orderBy, int limit, int offset) {
		List<ClientGroup> list = get(condition, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public static List<ClientGroup> getFull(String condition, String orderBy, int limit, int offset) {
		List<ClientGroup> list = new ArrayList<ClientGroup>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere(condition);

			String limitString = null;
			// Uses SQLite's "offset,count" LIMIT form: offset 40 and limit 20 give "40,20", which
			// is rows 41 to 60. A limit of 0 or less, or a negative offset, leaves limitString
			// null, and all matches are returned.
			if(limit > 0 && offset > -1) {
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			}

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);

			while (c.moveToNext()) {
				list.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Same as getFull(condition, orderBy), except beans are built with full set to false.
	 */
	public static List<ClientGroup> get(String condition, String orderBy) {
		List<ClientGroup> list = new ArrayList<ClientGroup>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere(condition);

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

			while (c.moveToNext()) {
				list.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Paged form of get; the window follows the same offset,limit rule as getFull.
	 */
	public static List<ClientGroup> get(String condition, String orderBy, int limit, int offset) {
		List<ClientGroup> list = new ArrayList<ClientGroup>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere(condition);

			String limitString = null;
			if(limit > 0 && offset > -1) {
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			}

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);

			while (c.moveToNext()) {
				list.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Reads the whole table with no WHERE clause, paged the same way as getFull.
	 */
	public static List<ClientGroup> getFullAll(String orderBy, int limit, int offset) {
		List<ClientGroup> list = new ArrayList<ClientGroup>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");

			String limitString = null;
			if(limit > 0 && offset > -1) {
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			}

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);

			while (c.moveToNext()) {
				list.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Same as getFullAll, except beans are built with full set to false.
	 */
	public static List<ClientGroup> getAll(String orderBy, int limit, int offset) {
		List<ClientGroup> list = new ArrayList<ClientGroup>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");

			String limitString = null;
			if(limit > 0 && offset > -1) {
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			}

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);

			while (c.moveToNext()) {
				list.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Reloads the bean's row by its id and writes the values into that same instance, which is
	 * also returned. Returns null if bean is null, its row no longer exists or the query fails. A
	 * null id throws inside the try and ends the same way.
	 */
	public static ClientGroup refresh(ClientGroup bean) {
		Cursor c = null;
		try{
			if(bean != null) {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("client_groups");
				query.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(c.moveToFirst()) {
					return createBean(c, bean, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Repeats refresh for the same row and also overwrites the given bean in place.
	 */
	public static ClientGroup refreshFull(ClientGroup bean) {
		Cursor c = null;
		try{
			if(bean != null) {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("client_groups");
				query.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(c.moveToFirst()) {
					return createBean(c, bean, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Runs an UPDATE on the row whose id equals the bean's, with the SET clause from
	 * columns.build(). A null bean does nothing. Exceptions from execSQL are not caught and reach
	 * the caller. The elapsed time in milliseconds is logged.
	 */
	public static void update(WelroRiaUpdateBuilder columns, ClientGroup bean) throws SQLException {
		if (bean != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "client_groups" + " SET " + columns.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * Applies columns to every row matching condition, a raw WHERE fragment. A null condition does
	 * nothing instead of updating the whole table.
	 */
	public static void update(WelroRiaUpdateBuilder columns, String condition) throws SQLException {
		if (condition != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "client_groups" + " SET " + columns.build() + " WHERE " + condition + ";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * Counts matching rows whose id is not NULL, since count(id) skips NULLs. The aggregate yields
	 * one row, and the method returns 0 if the query fails.
	 */
	public static long countOf(String condition) {
		Cursor c = null;
		long count = 0;
		String[] countColumns = new String[]{"count(id) "};
		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere(condition);

			c = query.query(WelroRiaDatabaseHelper.getDB(), countColumns, null, null, null, null, null, null);

			while (c.moveToNext()) {
				count = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * Fetches only the id column, so each result carries just its identifier. Paging follows the
	 * same offset,limit rule as getFull.
	 */
	public static List<WelroRiaInterface> getEmpty(String condition, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor c = null;

		try{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("client_groups");
			query.appendWhere(condition);

			String limitString = null;
			if(limit > 0 && offset > -1) {
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			}

			c = query.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitString);

			while (c.moveToNext()) {
				list.add(createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public static ClientGroup createEmpty(Cursor c) {
		ClientGroup bean = new ClientGroup();
		// Branches on the Cursor field type: 1 integer, 2 float, 3 string, 4 blob. A NULL id (type
		// 0) matches no case and leaves the bean's id unset.
		switch(c.getType(0)) {
			case 1: bean.setId(Integer.valueOf(c.getInt(0)));
				break;
			case 2: bean.setId(Float.valueOf(c.getFloat(0)));
				break;
			case 3: bean.setId(c.getString(0));
				break;
			case 4: bean.setId(c.getBlob(0));
				break;
		}
		return bean;
	}
	/**
	 * Lists the columns read from the server. _id, which createBean maps to the internal ID, is
	 * not included.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray attributes = new JSONArray();

		attributes.put("name");
		attributes.put("default_group");
		attributes.put("id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("sync_record_last_update");
		attributes.put("sync_order_column");
		attributes.put("active");

 		return attributes;
	}

	/**
	 * Lists the columns sent to the server. getPushableRow emits values by position against this
	 * list. id and the two sync columns are not pushed.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray attributes = new JSONArray();

		attributes.put("name");
		attributes.put("default_group");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");

 		return attributes;
	}

	/**
	 * Index 0 holds name, 1 default_group, 2 and 3 the dates, and 4 active. Each non-null date is
	 * passed through dateFormat.parse; a null date stays null.
	 */
	public static JSONArray getPushableRow(ClientGroup bean, WelroRiaDateInferface dateFormat) throws JSONException {
		// Same order as getPushableAttributes()
		JSONArray row = new JSONArray();
		row.put(bean.getName() != null ? bean.getName() : null);
		row.put(bean.isDefaultGroup());
		row.put(bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
		row.put(bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);
		row.put(bean.isActive());

 		return row;
	}

	/**
	 * Same fields as getPushableRow, but keyed by column name, so order does not matter.
	 * JSONObject.put with a null value removes the key, so null fields are left out of the object
	 * rather than sent as null.
	 */
	public static JSONObject getJSONObject(ClientGroup bean, WelroRiaDateInferface dateFormat) throws JSONException {
		JSONObject main = new JSONObject();

		main.put("name", bean.getName() != null ? bean.getName() : null);
		main.put("default_group", bean.isDefaultGroup());

		main.put("created_at", bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
		main.put("updated_at", bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);

		main.put("active", bean.isActive());

 		return main;
	}

	/**
	 * Builds a bean from a server JSON object. default_group and active are read with getBoolean,
	 * which throws JSONException when they are absent or null, so both are required. Other fields
	 * become null when missing or null. Dates are parsed with dateFormat, so a string in another
	 * format throws ParseException.
	 */
	public static ClientGroup parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
		ClientGroup bean = new ClientGroup();
		bean.setName(!json.isNull("name") ? json.getString("name") : null);
		bean.setDefaultGroup(json.getBoolean("default_group"));
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		bean.setCreatedAt(!json.isNull("created_at") ? dateFormat.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? dateFormat.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? dateFormat.parse(json.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		bean.setActive(json.getBoolean("active"));
		return bean;
	}

	/**
	 * Flattens one bean into an insert row with the same nine columns as select. Text values pass
	 * through sqlEscapeString, which wraps them in single quotes and doubles inner quotes, because
	 * the builder's values are spliced into SQL text. Dates become epoch milliseconds, which
	 * createBean reads back with getLong.
	 */
	public static WelroRiaInsertBuilder getInsertClientGroup(ClientGroup bean) {
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		insert.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
		insert.put("default_group", bean.isDefaultGroup());
		insert.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		insert.put("_id", bean.getInternalID());
		insert.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		insert.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		insert.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		insert.put("sync_order_column", bean.getSyncOrder());
		insert.put("active", bean.isActive());
		// Marks the end of this bean's values; the list overload calls it once per item.
		insert.endBean();
		return insert;
	}

	/**
	 * Same mapping as the single-bean overload, repeated for each item into one builder so persist
	 * can split it into batches. A null item throws NullPointerException.
	 */
	public static WelroRiaInsertBuilder getInsertClientGroup(List<ClientGroup> list) {
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		for (ClientGroup item : list) {
			insert.put("name", item.getName() != null ? DatabaseUtils.sqlEscapeString(item.getName()) : null);
			insert.put("default_group", item.isDefaultGroup());
			insert.put("id", item.getId() != null ? DatabaseUtils.sqlEscapeString(item.getId().toString()) : null);
			insert.put("_id", item.getInternalID());
			insert.put("created_at", item.getCreatedAt() != null ? item.getCreatedAt().getTime() : null);
			insert.put("updated_at", item.getUpdatedAt() != null ? item.getUpdatedAt().getTime() : null);
			insert.put("sync_record_last_update", item.getLastSyncAt() != null ? item.getLastSyncAt().getTime() : null);
			insert.put("sync_order_column", item.getSyncOrder());
			insert.put("active", item.isActive());
			insert.endBean();
		}
		return insert;
	}

	/**
	 * Writes one bean with INSERT OR REPLACE, so a row that conflicts on a unique key is replaced
	 * instead of rejected. A null bean does nothing, and execSQL errors propagate to the caller.
	 */
	public static void persist(ClientGroup bean) throws SQLException {
		if (bean != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertClientGroup(bean);
			String action = "INSERT OR REPLACE INTO " + "client_groups" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(1) + ";";
			db.execSQL(action);
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}

	public static void persist(List<ClientGroup> list) throws SQLException {
		// An empty list returns without touching the database.
		if (!list.isEmpty()) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertClientGroup(list);
			ArrayList<String> actions = new ArrayList<String>();
			// One statement per batch of up to 20 beans
			do {
				String action = "INSERT OR REPLACE INTO " + "client_groups" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(20) + ";";
				actions.add(action);
			} while (insert.isNext());
			// All statements are built first, then run one by one with separate execSQL calls.
			// Unless the caller holds a transaction, a failure partway leaves the earlier batches
			// written.
			for (String item : actions) {
				db.execSQL(item);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}


}

package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PresentationChannel;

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

public class PresentationChannelTableWelroRia {

	/**
	* Columns read into a full bean
	*/
	public static String [] select = new String[] {"name","number","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};

	/**
	* Columns read into an ID-only bean
	*/
	public static String [] selectID = new String[] {"id"};

	/**
	* Return number of rows matching the where string
	*/
	public static long countOf(String where) {
		// count(id) skips rows whose id is NULL. On any error this returns 0, the same result as
		// no matching rows.
		String [] columns =  {"count(id) "};
		Cursor c = null;
		long count = 0;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			queryBuilder.appendWhere(where);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
			// An aggregate query yields a single row, so this loop reads one value.
			while (c.moveToNext()) {
				count = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}


	/**
	* Return bean from cursor.
	* @param c Cursor
	* @param bean PresentationChannel.class
	* @param isFull Full-load flag (not used by this table)
	*/
	public static PresentationChannel createBean(Cursor c, PresentationChannel bean, boolean isFull) {
		if (bean == null) {
			bean = new PresentationChannel();
		}

		// set properties
		bean.setName(c.getString(0));
		bean.setNumber(!c.isNull(1) ? c.getInt(1) : null);
		bean.setId(c.getString(2) != null ? UUID.fromString(c.getString(2)) : null);
		bean.setInternalID(!c.isNull(3) ? c.getLong(3) : null);
		// Dates are stored as epoch milliseconds, which matches the getTime() values written by
		// getInsertPresentationChannel.
		bean.setCreatedAt(!c.isNull(4) ? new Date((c.getLong(4))) : null);
		bean.setUpdatedAt(!c.isNull(5) ? new Date((c.getLong(5))) : null);
		bean.setLastSyncAt(!c.isNull(6) ? new Date((c.getLong(6))) : null);
		bean.setSyncOrder(!c.isNull(7) ? c.getLong(7) : null);
		// Any positive stored value reads back as true, and NULL stays null.
		bean.setActive(!c.isNull(8) ? (c.getInt(8)>0): null);
		return bean;
    }

	/**
	* Return bean from cursor. This object includes only ID column
	* @param c Cursor
	*/
	public static PresentationChannel createEmpty(Cursor c) {
		PresentationChannel bean = new PresentationChannel();
		// The ID column is copied with whatever storage type SQLite reports. A NULL value matches
		// no case and leaves the ID unset.
		switch (c.getType(0)) {
			case Cursor.FIELD_TYPE_BLOB:
				bean.setId(c.getBlob(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				bean.setId(c.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(c.getInt(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				bean.setId(c.getString(0));
				break;
		}
		return bean;
    }

	/**
	* Return bean list from table
	* @param where Where string
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static List<PresentationChannel> get(String where, String orderBy, int limit, int offset) {
		List<PresentationChannel> list = new ArrayList<PresentationChannel>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			queryBuilder.appendWhere(where);
			// SQLite reads the limit text "offset,limit", so offset 40 and limit 20 give "40,20":
			// skip 40 rows and return up to 20. A limit of 0 or less, or an offset below 0, sends
			// no limit and returns every matching row.
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset)+','+String.valueOf(limit) : null);
			while (c.moveToNext()) {
				list.add(createBean(c,null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
    }

	/**
	* Return bean list from table
	* @param where Where string
	* @param orderBy OrderBy string
	*/
	public static List<PresentationChannel> get(String where, String orderBy) {
		return get(where, orderBy, 0, -1);
	}

	/**
	* Return first bean from table
	* @param where Where string
	* @param orderBy OrderBy string
	*/
	public static PresentationChannel getFirst(String where, String orderBy) {
		return getFirst(where, orderBy, 0, -1);
	}

	/**
	* Return first bean from table
	* @param where Where string
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static PresentationChannel getFirst(String where, String orderBy,int limit, int offset) {
		// The whole page is loaded before the first element is taken. Passing limit 1 avoids
		// building the other beans.
		List<PresentationChannel> list = get(where, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	* Return bean list from table
	* @param where Where string
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static List<PresentationChannel> getFull(String where, String orderBy, int limit, int offset) {
		List<PresentationChannel> list = new ArrayList<PresentationChannel>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			queryBuilder.appendWhere(where);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset)+','+String.valueOf(limit) : null);
			while (c.moveToNext()) {
				list.add(createBean(c,null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
    }

	/**
	* Return bean list from table
	* @param where Where string
	* @param orderBy OrderBy string
	*/
	public static List<PresentationChannel> getFull(String where, String orderBy) {
		return getFull(where, orderBy, 0, -1);
	}

	/**
	* Return first bean from table
	* @param where Where string
	* @param orderBy OrderBy string
	*/
	public static PresentationChannel getFirstFull(String where, String orderBy) {
		return getFirstFull(where, orderBy, 0, -1);
	}

	/**
	* Return first bean from table
	* @param where Where string
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static PresentationChannel getFirstFull(String where, String orderBy,int limit, int offset) {
		List<PresentationChannel> list = getFull(where, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	* Return WelroRiaInterface list from table. This object includes only ID column
	* @param where Where string
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			queryBuilder.appendWhere(where);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset)+','+String.valueOf(limit) : null);
			while (c.moveToNext()) {
				list.add(createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
    }

	/**
	* Return bean by ID, or null if not found
	* @param id Bean ID
	*/
	public static PresentationChannel getPresentationChannel(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			// The UUID is written into the where text as a double-quoted value. A null id throws,
			// and the error is caught and logged, so null is returned.
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
				return createBean(c, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	* Return full bean by ID, or null if not found
	* @param id Bean ID
	*/
	public static PresentationChannel getFull(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
				return createBean(c, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	* Return all bean's list from table
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static List<PresentationChannel> getAll(String orderBy, int limit, int offset) {
		List<PresentationChannel> list = new ArrayList<PresentationChannel>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset)+','+String.valueOf(limit) : null);
			while (c.moveToNext()) {
				list.add(createBean(c,null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	* Return all bean's list from table
	* @param orderBy OrderBy string
	* @param limit Limit string
	* @param offset Offset string
	*/
	public static List<PresentationChannel> getFullAll(String orderBy, int limit, int offset) {
		List<PresentationChannel> list = new ArrayList<PresentationChannel>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset)+','+String.valueOf(limit) : null);
			while (c.moveToNext()) {
				list.add(createBean(c,null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	* Refresh bean from database. Return null if the persistent object doesn't exist or the query fails.
	* @param bean Input bean to refresh
	*/
	public static PresentationChannel refresh(PresentationChannel bean) {
		// The bean passed in is filled in place and returned. The caller's object is changed, not
		// copied.
		PresentationChannel refreshBean = bean;
		Cursor c = null;
		try {
			if (refreshBean != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("presentation_channels");
				// A bean with a null ID throws here. The catch then returns null.
				queryBuilder.appendWhere("id = \"" + refreshBean.getId().toString() + "\"");
				c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (c.moveToFirst()) {
					refreshBean = createBean(c, refreshBean, false);
				} else {
					// Returning inside the try still runs finally, which closes the cursor.
					return null;
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
			// Any failure, including one thrown by createBean partway, returns null even though
			// the input bean may already be partly overwritten.
			refreshBean = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return refreshBean;
	}

	/**
	* Refresh bean from database. Return null if the persistent object doesn't exist or the query fails.
	* @param bean Input bean to refresh
	*/
	public static PresentationChannel refreshFull(PresentationChannel bean) {
		PresentationChannel refreshBean = bean;
		Cursor c = null;
		try {
			if (refreshBean != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("presentation_channels");
				queryBuilder.appendWhere("id = \"" + refreshBean.getId().toString() + "\"");
				c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (c.moveToFirst()) {
					// This passes the same flag as refresh, so both methods read the same columns.
					refreshBean = createBean(c, refreshBean, false);
				} else {
					return null;
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
			refreshBean = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return refreshBean;
	}

	/**
	* Return row values from bean
	*/
	public static WelroRiaInsertBuilder getInsertPresentationChannel(PresentationChannel bean) {
		WelroRiaInsertBuilder insertStatement = new WelroRiaInsertBuilder();

		// load values
		insertStatement.put("name",(bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null));
		insertStatement.put("number",bean.getNumber());
		insertStatement.put("id",(bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
		insertStatement.put("_id",bean.getInternalID());
		insertStatement.put("created_at",(bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
		insertStatement.put("updated_at",(bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
		insertStatement.put("sync_record_last_update",(bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
		insertStatement.put("sync_order_column",bean.getSyncOrder());
		// This value comes back through createBean as a positive or zero integer.
		insertStatement.put("active",bean.isActive());
		// endBean closes one row in the builder. Every bean needs exactly one call, after all its
		// columns are put.
		insertStatement.endBean();
		return insertStatement;
	}

	/**
	* Return row values from bean list
	*/
	public static WelroRiaInsertBuilder getInsertPresentationChannel(List<PresentationChannel> beans) {
		WelroRiaInsertBuilder insertStatement = new WelroRiaInsertBuilder();

		// load values
		for (PresentationChannel bean : beans) {
			insertStatement.put("name",(bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null));
			insertStatement.put("number",bean.getNumber());
			insertStatement.put("id",(bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
			insertStatement.put("_id",bean.getInternalID());
			insertStatement.put("created_at",(bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
			insertStatement.put("updated_at",(bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
			insertStatement.put("sync_record_last_update",(bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
			insertStatement.put("sync_order_column",bean.getSyncOrder());
			insertStatement.put("active",bean.isActive());
			insertStatement.endBean();
		}
		return insertStatement;
	}

	/**
	* Insert or replace bean to database
	* @param bean Object to insert or replace in table
	*/
	public static void persist(PresentationChannel bean) throws SQLException {
		if (bean!= null) {
			long startTime= System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertStatement = getInsertPresentationChannel(bean);
			// INSERT OR REPLACE overwrites any existing row that has a conflicting key instead of
			// failing.
			String sql = "INSERT OR REPLACE INTO " + "presentation_channels" + " " + insertStatement.getColumns() + " VALUES " + insertStatement.getNumberOfValues(1);
			sql += ";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Persist bean: "+(System.currentTimeMillis()-startTime));
		}
	}

	/**
	* Insert or replace beans to database, in batches of 20 rows
	* @param beans Objects to insert or replace in table
	*/
	public static void persist(List<PresentationChannel> beans) throws SQLException {
		// A null list throws here. An empty list does nothing.
		if (!beans.isEmpty()) {
			long startTime= System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertStatement = getInsertPresentationChannel(beans);
			ArrayList<String> queries = new ArrayList<String>();
			do {
				// Each statement takes up to 20 rows from the builder. All statements are built
				// first and then run one by one without a transaction, so a failure partway leaves
				// the earlier batches written.
				String sql = "INSERT OR REPLACE INTO " + "presentation_channels" + " " + insertStatement.getColumns() + " VALUES " + insertStatement.getNumberOfValues(20);
				sql += ";";
				queries.add(sql);
			} while (insertStatement.isNext());

			for (String sql : queries) {
				db.execSQL(sql);
			}
			Log.i("TableWelroRia", "Persist bean: "+(System.currentTimeMillis()-startTime));
		}
	}

	/**
	* Update bean in database
	* @param builder Builder with changed fields
	* @param bean Object to update in table
	*/
	public static void update(WelroRiaUpdateBuilder builder, PresentationChannel bean) throws SQLException {
		if (bean!= null) {
			long startTime= System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// The ID is matched as a single-quoted string, which fits the UUID text written by
			// getInsertPresentationChannel. A bean with a null ID compares against the text
			// 'null'.
			String sql = "UPDATE " + "presentation_channels" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'";
			sql += ";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: "+(System.currentTimeMillis()-startTime));
		}
	}

	/**
	* Update rows in database
	* @param builder Builder with changed fields
	* @param where Where string
	*/
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		// A null where does nothing rather than updating every row.
		if (where != null) {
			long startTime= System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "presentation_channels" + " SET " + builder.build() + " WHERE " + where;
			sql += ";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: "+(System.currentTimeMillis()-startTime));
		}
	}

	/**
	* Return JSONObject to send into backend API
	* @param bean Object to parse
	*/
	public static JSONObject getJSONObject(PresentationChannel bean, WelroRiaDateInferface dateParse) throws JSONException {
		// Only the pushable columns are sent. id, _id and the sync fields stay local.
		JSONObject json = new JSONObject();
		json.put("name",bean.getName() != null ? bean.getName() : null);
		json.put("number",bean.getNumber());
		// Dates are formatted by the caller's dateParse. Null dates are written as JSON null.
		json.put("created_at",bean.getCreatedAt() != null ? dateParse.parse(bean.getCreatedAt()) : null);
		json.put("updated_at",bean.getUpdatedAt() != null ? dateParse.parse(bean.getUpdatedAt()) : null);
		json.put("active",bean.isActive());
		return json;
	}

	/**
	* Return JSONArray of all columns name
	*/
	public static JSONArray getPullableAttributes() throws JSONException {
		// This covers every stored column except the local _id.
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("number");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		return array;
	}

	/**
	* Return JSONArray of pushable columns name
	*/
	public static JSONArray getPushableAttributes() throws JSONException {
		// The order here must match the value order in getPushableRow, because the rows are sent
		// as plain arrays.
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("number");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		return array;
	}

	/**
	* Return JSONArray of row to send into backend API
	* @param bean Object to parse
	*/
	public static JSONArray getPushableRow(PresentationChannel bean, WelroRiaDateInferface dateParse) throws JSONException {
		// The values are positional and follow getPushableAttributes: name, number, created_at,
		// updated_at, active.
		JSONArray array = new JSONArray();
		array.put(bean.getName() != null ? bean.getName() : null);
		array.put(bean.getNumber());
		array.put(bean.getCreatedAt() != null ? dateParse.parse(bean.getCreatedAt()) : null);
		array.put(bean.getUpdatedAt() != null ? dateParse.parse(bean.getUpdatedAt()) : null);
		array.put(bean.isActive());
		return array;
	}

	/**
	* Return bean parsed from backend API row
	* @param row JSONObject to parse
	*/
	public static PresentationChannel parseBean(JSONObject row, DateFormat format) throws Exception {
		PresentationChannel bean = new PresentationChannel();

		// Missing keys and JSON null both become null fields.
		bean.setName(row.isNull("name") ? null : row.getString("name"));
		// getInt converts numeric strings too and throws if the value is not a number.
		bean.setNumber(row.isNull("number") ? null : Integer.valueOf(row.getInt("number")));
		bean.setId(row.isNull("id") ? null : UUID.fromString(row.getString("id")));
		bean.setCreatedAt(row.isNull("created_at") ? null : format.parse(row.getString("created_at")));
		bean.setUpdatedAt(row.isNull("updated_at") ? null : format.parse(row.getString("updated_at")));
		// The sync timestamp uses the same DateFormat as the other dates.
		bean.setLastSyncAt(row.isNull("sync_record_last_update") ? null : format.parse(row.getString("sync_record_last_update")));
		bean.setSyncOrder(row.isNull("sync_order_column") ? null : Long.valueOf(row.getLong("sync_order_column")));
		// Unlike the other fields, active has no null check. A missing or null value throws, which
		// fails the whole row.
		bean.setActive(row.getBoolean("active"));


		return bean;
	}

}

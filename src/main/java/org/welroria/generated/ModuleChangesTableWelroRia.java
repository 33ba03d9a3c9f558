/*
 * Maps rows of the SQLite table module_changes to ModuleChanges beans and back, and converts beans
 * to and from JSON for sync. Reads build a query over the column list in select, walk the cursor
 * and turn each row into a bean through createBean, whose column indices depend on that list's
 * order. Writes build raw SQL text: persist turns insert-builder output into INSERT OR REPLACE
 * statements, and update appends a caller-built SET clause. Every method is static and gets its
 * database from WelroRiaDatabaseHelper.getDB(). Read failures are logged and return empty lists,
 * null or zero. Write methods pass on what execSQL throws.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.ModuleChanges;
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

public class ModuleChangesTableWelroRia {

    /**
     * Single-column projection used by getEmpty, so createEmpty only ever reads cursor index 0.
     */
    public static String[] selectID = { "id" };

    /**
     * Column order here is a contract with createBean, which reads by position: index 5 is id, the
     * UUID, and index 6 is _id, the local row number. Inserting, removing or reordering a name
     * shifts every later index there.
     */
    public static String[] select = { "duration", "terminal_short_id", "changed_at", "version", "module", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source" };

	/**
	 * Column names accepted from a pull: every selected column except _id, is_synced and
	 * is_read_only. The local row id and the two local flags are not on this list, while id and
	 * the two sync columns are, and parseBean reads them back.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray v = new JSONArray();
		v.put("duration");
		v.put("terminal_short_id");
		v.put("changed_at");
		v.put("version");
		v.put("module");
		v.put("id");
		v.put("created_at");
		v.put("updated_at");
		v.put("sync_record_last_update");
		v.put("sync_order_column");
		v.put("active");
		v.put("source");
		return v;
	}

	/**
	 * Names are in the same order as the values getPushableRow puts into its array, so a receiver
	 * can pair them by position. Adding a field means adding it at the same place in both methods.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray v = new JSONArray();
		v.put("duration");
		v.put("terminal_short_id");
		v.put("changed_at");
		v.put("version");
		v.put("module");
		v.put("created_at");
		v.put("updated_at");
		v.put("active");
		v.put("source");
		return v;
	}
	
	/**
	 * A null where reads the whole table. The WHERE text is passed through unchanged, so the
	 * caller must quote values itself.
	 */
	public static List< ModuleChanges > get(String where, String orderBy) {
		List< ModuleChanges > list = new ArrayList< ModuleChanges >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			if (where != null)
				qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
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
	 * Unlike get(where, orderBy), there is no null check before appendWhere. Rows are built with
	 * isJSONViewer set to true.
	 */
	public static List< ModuleChanges > getFull(String where, String orderBy) {
		List< ModuleChanges > list = new ArrayList< ModuleChanges >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	public static List< ModuleChanges > get(String where, String orderBy, int limit, int offset) {
		List< ModuleChanges > list = new ArrayList< ModuleChanges >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere(where);
			// SQLite reads "offset,limit" as LIMIT offset, count: limit 20 and offset 40 give
			// "40,20", rows 41 to 60. A limit of 0 or below, or a negative offset, drops the
			// clause and returns every match.
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	public static List< ModuleChanges > getFull(String where, String orderBy, int limit, int offset) {
		List< ModuleChanges > list = new ArrayList< ModuleChanges >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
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
	 * Same paging rule as get(where, orderBy, limit, offset), but with no WHERE clause.
	 */
	public static List< ModuleChanges > getAll(String orderBy, int limit, int offset) {
		List< ModuleChanges > list = new ArrayList< ModuleChanges >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	public static List< ModuleChanges > getFullAll(String orderBy, int limit, int offset) {
		List< ModuleChanges > list = new ArrayList< ModuleChanges >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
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
	 * Fetches only the id column of each match and wraps it in a bare bean through createEmpty,
	 * giving a cheap list of references.
	 */
	public static List< WelroRiaInterface > getEmpty(String where, String orderBy, int limit, int offset) {
		List< WelroRiaInterface > list = new ArrayList< WelroRiaInterface >();
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				list.add(createEmpty(cursor));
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
	 * A null where skips the statement entirely, so nothing runs against the whole table. The SET
	 * text comes straight from updates.build(), and execSQL errors propagate to the caller. The
	 * elapsed milliseconds are logged.
	 */
	public static void update(WelroRiaUpdateBuilder updates, String where) throws SQLException {
		if (where != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append("module_changes");
			sb.append(" SET ");
			sb.append(updates.build());
			sb.append(" WHERE ");
			sb.append(where);
			sb.append(";");
			String sql = sb.toString();
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * Loads every match and returns the first or null. No LIMIT is added, so orderBy decides which
	 * row comes back.
	 */
	public static ModuleChanges getFirstFull(String where, String orderBy) {
		List<ModuleChanges> list = getFull(where, orderBy);
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public static ModuleChanges getFirst(String where, String orderBy) {
		List<ModuleChanges> list = get(where, orderBy);
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * The offset and limit are applied in SQL first, then the first row of that page is returned.
	 */
	public static ModuleChanges getFirst(String where, String orderBy, int limit, int offset) {
		List<ModuleChanges> list = get(where, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public static ModuleChanges getFirstFull(String where, String orderBy, int limit, int offset) {
		List<ModuleChanges> list = getFull(where, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Fills the given bean, or a new one when null, by cursor position in select order. Date
	 * columns hold epoch milliseconds, for example 0 becomes Date(0). Flags hold integers where
	 * any value above 0 means true, and SQL NULL stays null.
	 */
	public static ModuleChanges createBean(Cursor cursor, ModuleChanges bean, boolean isJSONViewer) {
		if (bean == null) {
			bean = new ModuleChanges();
		}
	
		bean.setDuration(!cursor.isNull(0) ? cursor.getInt(0) : null); 
		bean.setTerminalShortId(cursor.getString(1));
		bean.setChangedAt(!cursor.isNull(2) ? new Date(cursor.getLong(2)) : null); 
		bean.setVersion(cursor.getString(3));
		// The enum is rebuilt by name. A stored name with no matching constant makes valueOf throw
		// IllegalArgumentException, which ends the caller's read loop.
		bean.setModule(cursor.getString(4) != null ? com.galmelor.poslib.enums.Module.valueOf(cursor.getString(4)) : null);
		// UUID.fromString throws on text that is not UUID-shaped, with the same effect on the
		// caller.
		bean.setId(cursor.getString(5) != null ? UUID.fromString(cursor.getString(5)) : null);
		bean.setInternalID(!cursor.isNull(6) ? cursor.getLong(6) : null);
		bean.setCreatedAt(!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null); 
		bean.setUpdatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null); 
		bean.setLastSyncAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null); 
		bean.setSyncOrder(!cursor.isNull(10) ? cursor.getLong(10) : null);	
		bean.setActive(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null);
		bean.setSynced(!cursor.isNull(12) ? cursor.getInt(12) > 0 : null); 
		bean.setReadOnly(!cursor.isNull(13) ? cursor.getInt(13) > 0 : null); 
		bean.setSource(cursor.getString(14) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(14)) : null);
	
		return bean;
	}

	/**
	 * Reads column 0 according to its SQLite storage type and passes it to the setId overload for
	 * that Java type. A NULL id matches no case, so the bean keeps its default id.
	 */
	public static ModuleChanges createEmpty(Cursor cursor) {
		ModuleChanges bean = new ModuleChanges();
		switch (cursor.getType(0)) {
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(cursor.getInt(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(cursor.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(cursor.getString(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(cursor.getBlob(0));
			break;
		}
		return bean;			
	}
	
	/**
	 * Builds the push object keyed like getPushableAttributes. Dates go through the supplied
	 * format's parse method rather than being stored as milliseconds, and enums are written by
	 * name.
	 */
	public static JSONObject getJSONObject(ModuleChanges bean, WelroRiaDateInferface format) throws JSONException {
	    JSONObject json = new JSONObject();
	    json.put("duration", bean.getDuration());
	    json.put("terminal_short_id", bean.getTerminalShortId() != null ?  bean.getTerminalShortId() : null);
	    json.put("changed_at", bean.getChangedAt() != null ? format.parse(bean.getChangedAt())  : null);
	    json.put("version", bean.getVersion() != null ?  bean.getVersion() : null);
	    json.put("module", bean.getModule() != null ? bean.getModule().toString() : null);
	    json.put("created_at", bean.getCreatedAt() != null ? format.parse(bean.getCreatedAt())  : null);
	    json.put("updated_at", bean.getUpdatedAt() != null ? format.parse(bean.getUpdatedAt())  : null);
	    // isActive() is put without a null check. How JSONObject.put handles a null Boolean
	    // decides whether the key survives.
	    json.put("active", bean.isActive());
	    json.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
	    return json;
	}
	
	/**
	 * Inverse of the pull side. org.json's isNull is true for a missing key as well as a JSON
	 * null, so absent optional fields become null.
	 */
	public static ModuleChanges parseBean(JSONObject json, DateFormat format) throws Exception {
		ModuleChanges bean = new ModuleChanges();
		
	    // Unlike the other fields, duration and active use getInt and getBoolean with no isNull
	    // guard. A pulled object without them throws JSONException instead of yielding null.
	    bean.setDuration(json.getInt("duration"));
		bean.setTerminalShortId(!json.isNull("terminal_short_id") ? json.getString("terminal_short_id") : null);
		bean.setChangedAt(!json.isNull("changed_at") ? format.parse(json.getString("changed_at")) : null);
		bean.setVersion(!json.isNull("version") ? json.getString("version") : null);
		bean.setModule(!json.isNull("module") ? com.galmelor.poslib.enums.Module.valueOf(json.getString("module")) : null);
		// id is a pullable attribute but not a pushable one, so this is set only for data coming
		// from the remote side.
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
				
		bean.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null);	
		bean.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null);	
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null);	
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);			
		bean.setActive(json.getBoolean("active"));			
		bean.setSource(!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null);	
		return bean;		
	}
	
	/**
	 * The position of each value must match the name at the same index in getPushableAttributes:
	 * duration first, source last.
	 */
	public static JSONArray getPushableRow(ModuleChanges bean, WelroRiaDateInferface format) throws JSONException {
		JSONArray j = new JSONArray();
	    j.put(bean.getDuration());
	    j.put(bean.getTerminalShortId() != null ?  bean.getTerminalShortId() : null);
	    j.put(bean.getChangedAt() != null ? format.parse(bean.getChangedAt())  : null);
	    j.put(bean.getVersion() != null ?  bean.getVersion() : null);
	    j.put(bean.getModule() != null ? bean.getModule().toString() : null);
	    j.put(bean.getCreatedAt() != null ? format.parse(bean.getCreatedAt())  : null);
	    j.put(bean.getUpdatedAt() != null ? format.parse(bean.getUpdatedAt())  : null);
	    j.put(bean.isActive());
	    j.put(bean.getSource() != null ? bean.getSource().toString() : null);
		return j;
	}
	
	/**
	 * Adds one row per bean to a single builder, with endBean closing each row. Strings and enum
	 * names are passed through DatabaseUtils.sqlEscapeString, which wraps them in single quotes
	 * and doubles any inner quote. Dates become epoch milliseconds and flags are passed as
	 * Booleans.
	 */
	public static WelroRiaInsertBuilder getInsertModuleChanges(List< ModuleChanges > beans) {
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		for (ModuleChanges bean : beans) {
			insert.put("duration", bean.getDuration());
			insert.put("terminal_short_id", bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
			insert.put("changed_at", bean.getChangedAt() != null ? bean.getChangedAt().getTime() : null);
			insert.put("version", bean.getVersion() != null ? DatabaseUtils.sqlEscapeString(bean.getVersion()) : null);
			insert.put("module", bean.getModule() != null ? DatabaseUtils.sqlEscapeString(bean.getModule().toString()) : null);
			insert.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			// _id is written as well, so a bean read earlier replaces its own row instead of
			// gaining a new _id.
			insert.put("_id", bean.getInternalID());
			insert.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			insert.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			insert.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			insert.put("sync_order_column", bean.getSyncOrder());
			insert.put("active", bean.isActive());
			insert.put("is_synced", bean.isSynced());
			insert.put("is_read_only", bean.isReadOnly());
			insert.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
			insert.endBean();
		}
		return insert;
	}	
	
	/**
	 * One-bean form of the list version. The columns and escaping must stay in step with it so
	 * both paths store identical rows.
	 */
	public static WelroRiaInsertBuilder getInsertModuleChanges(ModuleChanges bean) {
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
	
		insert.put("duration", bean.getDuration());
		insert.put("terminal_short_id", bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
		insert.put("changed_at", bean.getChangedAt() != null ? bean.getChangedAt().getTime() : null);
		insert.put("version", bean.getVersion() != null ? DatabaseUtils.sqlEscapeString(bean.getVersion()) : null);
		insert.put("module", bean.getModule() != null ? DatabaseUtils.sqlEscapeString(bean.getModule().toString()) : null);
		insert.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		insert.put("_id", bean.getInternalID());
		insert.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		insert.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		insert.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		insert.put("sync_order_column", bean.getSyncOrder());
		insert.put("active", bean.isActive());
		insert.put("is_synced", bean.isSynced());
		insert.put("is_read_only", bean.isReadOnly());
		insert.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);		
		insert.endBean();
		
		return insert;
	}	
	
	/**
	 * An empty list does nothing. Each loop pass asks the builder for up to 20 value tuples and
	 * repeats while isNext() reports more. All statements are built before any runs.
	 */
	public static void persist(List< ModuleChanges > beans) throws SQLException {
		if (!beans.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertModuleChanges(beans);
			ArrayList<String> persist = new ArrayList<String>();
			do {
				StringBuilder sb = new StringBuilder();
				// INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary
				// key before inserting, so re-persisting a bean overwrites it.
				sb.append("INSERT OR REPLACE INTO ");
				sb.append("module_changes");
				sb.append(" ");
				sb.append(insert.getColumns());
				sb.append(" VALUES ");
				sb.append(insert.getNumberOfValues(20));
				sb.append(";");
				persist.add(sb.toString());
			} while (insert.isNext());
			
			// The statements are not wrapped in a transaction here. If one fails partway, the
			// batches before it stay written and the exception reaches the caller.
			for (String sql : persist) {
				db.execSQL(sql);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));	
		}
	}
	
	/**
	 * A null bean does nothing. Otherwise one statement with one value tuple is built from
	 * getInsertModuleChanges(bean).
	 */
	public static void persist(ModuleChanges bean) throws SQLException {
		if (bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertModuleChanges(bean);
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT OR REPLACE INTO ");
			sb.append("module_changes");
			sb.append(" ");
			sb.append(insert.getColumns());
			sb.append(" VALUES ");
			sb.append(insert.getNumberOfValues(1));
			sb.append(";");
			String sql = sb.toString();
			db.execSQL(sql);
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));	
		}
	}

	/**
	 * count(id) counts only rows whose id is not NULL. The single result row is read in the loop,
	 * and any error returns 0.
	 */
	public static long countOf(String where) {
		long count = 0;
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;

		try {
			String[] countField = new String[1];
			countField[0] = "count(" + "id" + ") ";
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), countField, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}
	
	/**
	 * Rereads the row with the bean's id into the same bean object. It returns that bean, or null
	 * when no row matches. A bean whose id is null throws inside the try, so the error is logged
	 * and null is returned.
	 */
	public static ModuleChanges refreshFull(ModuleChanges bean) {
		if (bean != null) {
			SQLiteQueryBuilder qb = null;
			Cursor cursor = null;
			ModuleChanges entry = null;
		
			try {
				qb = new SQLiteQueryBuilder();
				qb.setTables("module_changes");
				qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
		
				if (cursor.moveToFirst()) {
					// Passing bean as the target overwrites its fields in place, so callers
					// holding this reference see the refreshed values even if they ignore the
					// return value.
					entry = createBean(cursor, bean, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
			return entry;
		}
		return null;
	}
	
	/**
	 * Same lookup and in-place overwrite as refreshFull, with rows built with isJSONViewer set to
	 * false.
	 */
	public static ModuleChanges refresh(ModuleChanges bean) {
		if (bean != null) {
			SQLiteQueryBuilder qb = null;
			Cursor cursor = null;
			ModuleChanges entry = null;
		
			try {
				qb = new SQLiteQueryBuilder();
				qb.setTables("module_changes");
				qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
		
				if (cursor.moveToFirst()) {
					entry = createBean(cursor, bean, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
			return entry;
		}
		return null;
	}
	
	/**
	 * Targets a single row by writing bean.getId() inside single quotes. A null bean skips the
	 * statement, and execSQL errors propagate.
	 */
	public static void update(WelroRiaUpdateBuilder updates, ModuleChanges bean) throws SQLException {
		if (bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append("module_changes");
			sb.append(" SET ");
			sb.append(updates.build());
			sb.append(" WHERE ");
			sb.append("id");
			sb.append("='");
			sb.append(bean.getId());
			sb.append("'");
			sb.append(";");
			String sql = sb.toString();
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));	
		}
	}				
		
	/**
	 * Returns a new bean for the given UUID, or null when no row matches or the lookup fails. A
	 * null id throws inside the try and also returns null.
	 */
	public static ModuleChanges getModuleChanges(UUID id) {
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		ModuleChanges bean = null;
	
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
	
			if (cursor.moveToFirst()) {
				bean = createBean(cursor, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	
		return bean;
	}

	/**
	 * Same single-row lookup as getModuleChanges, but the bean is built with isJSONViewer set to
	 * true.
	 */
	public static ModuleChanges getFull(UUID id) {
		SQLiteQueryBuilder qb = null;
		Cursor cursor = null;
		ModuleChanges bean = null;
	
		try {
			qb = new SQLiteQueryBuilder();
			qb.setTables("module_changes");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
	
			if (cursor.moveToFirst()) {
				bean = createBean(cursor, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	
		return bean;
	}
}

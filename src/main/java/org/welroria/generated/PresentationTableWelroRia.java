/*
 * Maps rows of the presentations SQLite table to Presentation beans and back, and turns beans into
 * JSON and JSON into beans for syncing. Each read builds a SQLiteQueryBuilder over the table,
 * appends the caller's raw WHERE and ORDER BY text, runs it on WelroRiaDatabaseHelper.getDB() and
 * converts each row with createBean, which depends on the column order fixed in select. Writes
 * build INSERT OR REPLACE statements through WelroRiaInsertBuilder, or UPDATE statements from a
 * WelroRiaUpdateBuilder SET clause. Read errors are logged under TAG and come back as an empty
 * list, zero or null rather than as exceptions.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Presentation;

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

public class PresentationTableWelroRia{
	private static final String TAG = "TableWelroRia";
	/**
	 * Column order is a contract with createBean, which reads by index 0 to 7; adding, removing or
	 * reordering a name here needs the matching change there and in getInsertPresentation.
	 */
	public static String[] select = {"name", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};
	/**
	 * Used only by getEmpty, so createEmpty can read the id from column 0.
	 */
	public static String[] selectID = {"id"};

	/**
	 * Fills the given bean in place, or a new one when null, from the cursor's current row. The
	 * full flag is never read, so the plain and full readers return the same fields. Dates are
	 * stored as epoch milliseconds, and a SQL NULL becomes a Java null. A non-UUID text in column
	 * 1 makes UUID.fromString throw; the list readers catch it and return only the rows built
	 * before that row.
	 */
	public static Presentation createBean(Cursor cursor, Presentation bean, boolean full){
		if(bean == null){
			bean = new Presentation();
		}
		bean.setName(cursor.getString(0));
		bean.setId(cursor.getString(1) != null ? UUID.fromString(cursor.getString(1)) : null);
		bean.setInternalID(!cursor.isNull(2) ? cursor.getLong(2) : null);
		bean.setCreatedAt(!cursor.isNull(3)  ? new Date(cursor.getLong(3)) : null);
		bean.setUpdatedAt(!cursor.isNull(4)  ? new Date(cursor.getLong(4)) : null);
		bean.setLastSyncAt(!cursor.isNull(5)  ? new Date(cursor.getLong(5)) : null);
		bean.setSyncOrder(!cursor.isNull(6) ? Long.valueOf(cursor.getLong(6)) : null);
		// An integer above zero reads as true, so 0 or a negative value means false.
		bean.setActive((!cursor.isNull(7) ? cursor.getInt(7) > 0 : null));
		return bean;
	}

	/**
	 * Builds a bean that carries only its id, read from column 0 with the getter for that value's
	 * SQLite storage type. A NULL id matches no case and leaves the id unset.
	 */
	public static Presentation createEmpty(Cursor cursor){
		Presentation presentation = new Presentation();
		switch(cursor.getType(0)){
			case Cursor.FIELD_TYPE_BLOB:
				presentation.setId(cursor.getBlob(0));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				presentation.setId(cursor.getInt(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				presentation.setId(cursor.getString(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				presentation.setId(cursor.getFloat(0));
				break;
		}
		return presentation;
	}

	/**
	 * count(id) skips rows whose id is NULL. The loop keeps the last row's value, and an aggregate
	 * query returns a single row. Zero is also returned on any error, so a failure looks the same
	 * as no match.
	 */
	public static long countOf(String where){
		Cursor cursor = null;
		String from = "presentations";
		long count = 0;
		String[] selectCount = {"count(id) "};
		String whereQueryBuilder = where;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			queryBuilder.appendWhere(whereQueryBuilder);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				count = cursor.getLong(0);
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * The where and order strings go into the SQL unchanged, and no LIMIT is applied.
	 */
	public static List<Presentation> get(String where, String order){
		List<Presentation> beans = new ArrayList<Presentation>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		String whereQueryBuilder = where;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			queryBuilder.appendWhere(whereQueryBuilder);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderOrder, null);
			while(cursor.moveToNext()){
				beans.add(createBean(cursor, null, false));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	public static List<Presentation> get(String where, String order, int limit, int offset){
		List<Presentation> beans = new ArrayList<Presentation>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		// SQLite reads "offset,count" as LIMIT offset, count: limit 20 with offset 40 gives
		// "40,20", rows 41 to 60. If limit is 0 or below, or offset is negative, the value is null
		// and every matching row is returned.
		String limitLimit = limit > 0 && offset > -1 ? String.valueOf(offset) + ","+ String.valueOf(limit) : null;
		String whereQueryBuilder = where;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			queryBuilder.appendWhere(whereQueryBuilder);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderOrder, limitLimit);
			while(cursor.moveToNext()){
				beans.add(createBean(cursor, null, false));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Loads every matching row and keeps the first. Null means either no match or an error that
	 * was logged.
	 */
	public static Presentation getFirst(String where, String order){
		List<Presentation> list = get(where, order);
		if(list.size() > 0){
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Paging narrows the rows first: limit 1 with offset 5 yields the sixth match or null.
	 */
	public static Presentation getFirst(String where, String order, int limit, int offset){
		List<Presentation> list = get(where, order, limit, offset);
		if(list.size() > 0){
			return list.get(0);
		} else{
			return null;
		}
	}

	/**
	 * Same result as get, because createBean ignores its full flag.
	 */
	public static List<Presentation> getFull(String where, String order){
		List<Presentation> beans = new ArrayList<Presentation>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		String whereQueryBuilder = where;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			queryBuilder.appendWhere(whereQueryBuilder);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderOrder, null);
			while(cursor.moveToNext()){
				beans.add(createBean(cursor, null, true));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Paged like get(where, order, limit, offset), with the same "offset,count" rule.
	 */
	public static List<Presentation> getFull(String where, String order, int limit, int offset){
		List<Presentation> beans = new ArrayList<Presentation>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		String limitLimit = limit > 0 && offset > -1 ? String.valueOf(offset) + ","+ String.valueOf(limit) : null;
		String whereQueryBuilder = where;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			queryBuilder.appendWhere(whereQueryBuilder);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderOrder, limitLimit);
			while(cursor.moveToNext()){
				beans.add(createBean(cursor, null, true));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	public static Presentation getFirstFull(String where, String order){
		List<Presentation> list = getFull(where, order);
		if(list.size() > 0){
			return list.get(0);
		} else {
			return null;
		}
	}

	public static Presentation getFirstFull(String where, String order, int limit, int offset){
		List<Presentation> list = getFull(where, order, limit, offset);
		if(list.size() > 0){
			return list.get(0);
		} else{
			return null;
		}
	}

	/**
	 * Fetches only the id column, so each element carries just an id. Adding a Presentation to
	 * this list compiles only because Presentation is a WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset){
		List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		String limitLimit = limit > 0 && offset > -1 ? String.valueOf(offset) + ","+ String.valueOf(limit) : null;
		String whereQueryBuilder = where;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			queryBuilder.appendWhere(whereQueryBuilder);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderOrder, limitLimit);
			while(cursor.moveToNext()){
				beans.add(createEmpty(cursor));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * No WHERE is appended, so the whole table is read, subject only to the order and paging
	 * rules.
	 */
	public static List<Presentation> getAll(String order, int limit, int offset){
		List<Presentation> beans = new ArrayList<Presentation>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		String limitLimit = limit > 0 && offset > -1 ? String.valueOf(offset) + ","+ String.valueOf(limit) : null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderOrder, limitLimit);
			while(cursor.moveToNext()){
				beans.add(createBean(cursor, null, false));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Same as getAll, since the full flag passed to createBean has no effect.
	 */
	public static List<Presentation> getFullAll(String order, int limit, int offset){
		List<Presentation> beans = new ArrayList<Presentation>();
		Cursor cursor = null;
		String from = "presentations";
		String orderOrder = order;
		String limitLimit = limit > 0 && offset > -1 ? String.valueOf(offset) + ","+ String.valueOf(limit) : null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(from);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderOrder, limitLimit);
			while(cursor.moveToNext()){
				beans.add(createBean(cursor, null, true));
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Overwrites the passed bean's fields from the row with the same id and returns that same
	 * instance. It returns null for a null bean, for no matching row (the bean is left unchanged)
	 * or for any error. A null id fails inside the try, so that case also logs and returns null.
	 */
	public static Presentation refresh(Presentation presentation){
		Cursor cursor = null;
		if(presentation != null){
			try{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("presentations");
				// The id is quoted with double quotes here, while update(ub, bean) quotes it with
				// single quotes.
				queryBuilder.appendWhere("id = \""+ presentation.getId().toString() +"\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst()){
					return createBean(cursor, presentation, false);
				}
			} catch(Exception e){
				Log.e(TAG, e.toString());
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Same work as refresh, and it also passes false to createBean.
	 */
	public static Presentation refreshFull(Presentation presentation){
		Cursor cursor = null;
		if(presentation != null){
			try{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("presentations");
				queryBuilder.appendWhere("id = \""+ presentation.getId().toString() +"\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst()){
					return createBean(cursor, presentation, false);
				}
			} catch(Exception e){
				Log.e(TAG, e.toString());
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * A null uuid fails inside the try and returns null after logging. If several rows share the
	 * id, the first one returned by the query wins.
	 */
	public static Presentation getPresentation(UUID uuid){
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentations");
			queryBuilder.appendWhere("id = \""+ uuid.toString() +"\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst()){
				return createBean(cursor, null, false);
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getPresentation, since the full flag has no effect.
	 */
	public static Presentation getFull(UUID uuid){
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentations");
			queryBuilder.appendWhere("id = \""+ uuid.toString() +"\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst()){
				return createBean(cursor, null, true);
			}
		} catch(Exception e){
			Log.e(TAG, e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * An empty list does nothing. A null list throws at isEmpty before any work is done. All
	 * statements are built first and then run in order; this method opens no transaction of its
	 * own.
	 */
	public static void persist(List<Presentation> beans) throws SQLException{
		if(!beans.isEmpty()){
			long startTime = System.currentTimeMillis();
			// Passed to getNumberOfValues on each pass as the size hint for one statement's VALUES
			// part.
			int insertsValues = 20;
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder ib = getInsertPresentation(beans);
			String insertCommand = "INSERT OR REPLACE INTO ";
			String insert = "presentations";
			ArrayList<String> inserts = new ArrayList<String>();
			// do-while runs at least once, so a non-empty list always produces at least one
			// statement. It stops when ib.isNext() reports nothing left.
			do{
				inserts.add((insertCommand + insert + " " + ib.getColumns() + " VALUES " + ib.getNumberOfValues(insertsValues) + ";"));
			} while(ib.isNext());
			for(String insertQuery : inserts){
				// INSERT OR REPLACE deletes any row that conflicts on a unique key and inserts the
				// new values, so re-persisting a bean overwrites its row instead of failing.
				db.execSQL(insertQuery);
			}
			// Logs the elapsed wall-clock milliseconds for the whole batch.
			Log.i(TAG, "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * A null bean is ignored. One bean gives one statement, with a VALUES size of 1.
	 */
	public static void persist(Presentation bean) throws SQLException{
		if(bean != null){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder ib = getInsertPresentation(bean);
			String insertCommand = "INSERT OR REPLACE INTO ";
			String insert = "presentations";
			db.execSQL((insertCommand + insert + " " + ib.getColumns() + " VALUES " + ib.getNumberOfValues(1) + ";"));
			Log.i(TAG, "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * ub.build() supplies the SET assignments and the row is picked by id. A null id is
	 * concatenated as the text null, giving id='null'.
	 */
	public static void update(WelroRiaUpdateBuilder ub, Presentation bean) throws SQLException{
		if(bean != null){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String updateCommand = "UPDATE ";
			String update = "presentations";
			String set = " SET ";
			String where = " WHERE ";
			db.execSQL(updateCommand + update + set +ub.build() + where + "id" +"="+"'"+ bean.getId() +"'" + ";");
			Log.i(TAG, "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * The second argument is put after WHERE as raw SQL, so it chooses every row it matches. A
	 * null argument skips the update entirely.
	 */
	public static void update(WelroRiaUpdateBuilder ub, String table) throws SQLException{
		if(table != null){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String updateCommand = "UPDATE ";
			String update = "presentations";
			String set = " SET ";
			String where = " WHERE ";
			db.execSQL(updateCommand + update + set +ub.build() + where + table + ";");
			Log.i(TAG, "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Every bean adds the same eight columns in the same order, then endBean closes its row. Text
	 * goes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any
	 * embedded quote. Numbers and booleans are passed as they are, and nulls stay null. Dates
	 * become epoch milliseconds, the same form createBean reads back.
	 */
	public static WelroRiaInsertBuilder getInsertPresentation(List<Presentation> beans){
		WelroRiaInsertBuilder ib = new WelroRiaInsertBuilder();
		for(Presentation bean: beans){
			ib.put("name", (String)(bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null));
			ib.put("id", (String)(bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
			// Writing _id as well keeps the local row key across an INSERT OR REPLACE.
			ib.put("_id", (Long)bean.getInternalID());
			ib.put("created_at", (Long)(bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
			ib.put("updated_at", (Long)(bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
			ib.put("sync_record_last_update", (Long)(bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
			ib.put("sync_order_column", (Long)bean.getSyncOrder());
			ib.put("active", (Boolean)bean.isActive());
			ib.endBean();
		}
		return ib;
	}

	/**
	 * Single-bean form of the method above, producing the same columns, escaping and conversions.
	 */
	public static WelroRiaInsertBuilder getInsertPresentation(Presentation bean){
		WelroRiaInsertBuilder ib = new WelroRiaInsertBuilder();
		ib.put("name", (String)(bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null));
		ib.put("id", (String)(bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
		ib.put("_id", (Long)bean.getInternalID());
		ib.put("created_at", (Long)(bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
		ib.put("updated_at", (Long)(bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
		ib.put("sync_record_last_update", (Long)(bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
		ib.put("sync_order_column", (Long)bean.getSyncOrder());
		ib.put("active", (Boolean)bean.isActive());
		ib.endBean();
		return ib;
	}

	/**
	 * Only name, timestamps and active are included; id, _id and the sync fields are left out.
	 * Dates become strings through df.parse. On org.json, putting a null value removes that key,
	 * so a null field is absent rather than written as JSON null.
	 */
	public static JSONObject getJSONObject(Presentation bean, WelroRiaDateInferface df) throws JSONException {
		JSONObject jv = new JSONObject();
		jv.put("name", (String)(bean.getName() != null ? bean.getName() : null));
		jv.put("created_at", (String)(bean.getCreatedAt() != null ? df.parse(bean.getCreatedAt()) : null));
		jv.put("updated_at", (String)(bean.getUpdatedAt() != null ? df.parse(bean.getUpdatedAt()) : null));
		jv.put("active", bean.isActive());
		return jv;
	}

	/**
	 * Names the pushed columns in the same order as the values of getPushableRow; the two must
	 * change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray ja = new JSONArray();
		ja.put("name");
		ja.put("created_at");
		ja.put("updated_at");
		ja.put("active");
		return ja;
	}

	/**
	 * Null values are still appended, so each index stays aligned with getPushableAttributes.
	 */
	public static JSONArray getPushableRow(Presentation bean, WelroRiaDateInferface df) throws JSONException {
		JSONArray ja = new JSONArray();
		ja.put((String)(bean.getName() != null ? bean.getName() : null));
		ja.put((String)(bean.getCreatedAt() != null ? df.parse(bean.getCreatedAt()) : null));
		ja.put((String)(bean.getUpdatedAt() != null ? df.parse(bean.getUpdatedAt()) : null));
		ja.put(bean.isActive());
		return ja;
	}

	/**
	 * Lists the seven fields parseBean reads. _id is not included, since it stays local.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray ja = new JSONArray();
		ja.put("name");
		ja.put("id");
		ja.put("created_at");
		ja.put("updated_at");
		ja.put("sync_record_last_update");
		ja.put("sync_order_column");
		ja.put("active");
		return ja;
	}

	/**
	 * isNull is true for a missing key as well as a JSON null, so those fields become null. Dates
	 * are parsed with the given format, and a parse error propagates to the caller. The _id column
	 * is not set here.
	 */
	public static Presentation parseBean(JSONObject json, DateFormat format) throws Exception {
		Presentation bean = new Presentation();
		bean.setName(!json.isNull("name") ? json.getString("name") : null);
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		bean.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null);
		// getLong also accepts a numeric string, and throws JSONException for anything it cannot
		// convert.
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		// Unlike the other fields, active has no isNull check, so a missing or non-boolean value
		// throws JSONException.
		bean.setActive(json.getBoolean("active"));
		return bean;
	}

}

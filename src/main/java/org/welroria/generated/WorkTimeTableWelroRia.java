/*
 * Maps rows of the SQLite table work_times to WorkTime beans and back, and converts beans to and
 * from JSON for syncing. Reads pass a caller-supplied where clause and order to
 * SQLiteQueryBuilder, select the columns named in the shared select array, and turn each row into
 * a bean through createBean. The Full variants pass lazyLoad true so each row's user is loaded
 * too; the others attach a User holding only its id. Writes fill a WelroRiaInsertBuilder and run
 * INSERT OR REPLACE, or run UPDATE with the SET text of a WelroRiaUpdateBuilder. The order of
 * select, the column indexes in createBean and the insert column list are kept aligned.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;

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
 * Holds only static members; the two public column arrays are the only shared state, and every
 * query method reads select or selectID directly.
 */
public class WorkTimeTableWelroRia{

	/**
	 * Counts rows that match the where clause, which is appended to WHERE as written; an error is
	 * logged and 0 is returned instead of being thrown.
	 */
	public static long countOf(String where) {
		Cursor cursor = null;
		long result = 0;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    // count(id) yields a single row, and it skips rows whose id is NULL, so rows without
		    // an id are not counted.
		    cursor = qb.query(mDB, new String[] { "count(id) " }, null, null, null, null, null, null);
			while (cursor.moveToNext())
				result = cursor.getLong(0);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return result;
	}
	
	/**
	 * Column indexes 0 to 16 follow the order of the select array, so the two must change
	 * together. A null result makes a new bean; otherwise the given bean is filled in place.
	 * lazyLoad true fetches the user through UserTableWelroRia.getUser; false builds a User
	 * holding only its id.
	 */
	public static WorkTime createBean(Cursor cursor, WorkTime result, boolean lazyLoad) {
		if (result == null)
			result = new WorkTime();
 		
		// Dates are stored as epoch milliseconds, matching getTime in getInsertWorkTime, and a
		// NULL column stays a null field.
		result.setStartsAt(!cursor.isNull(0) ? new Date(cursor.getLong(0)) : null);
		result.setEndsAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
		result.setDuration(!cursor.isNull(2) ? cursor.getLong(2) : null);
		// valueOf throws IllegalArgumentException for a name that is not a WorkType constant; the
		// list readers catch it and return only the beans built before the bad row.
		result.setWorkType(cursor.getString(3) != null ? WorkTime.WorkType.valueOf(cursor.getString(3)) : null);
		result.setStartTerminalShortId(cursor.getString(4));
		result.setEndTerminalShortId(cursor.getString(5));
		// Column 6 holds the user UUID as text; with lazyLoad false no user lookup runs, so the
		// bean's User carries nothing but that id.
		result.setUser(cursor.getString(6) != null ? (lazyLoad ? (User)UserTableWelroRia.getUser(UUID.fromString(cursor.getString(6))) : new User(UUID.fromString(cursor.getString(6)))) : null);
		result.setId(cursor.getString(7) != null ? UUID.fromString(cursor.getString(7)) : null);
		// The _id column is kept as the bean's internal id and written back as _id on insert.
		result.setInternalID(!cursor.isNull(8) ? cursor.getLong(8) : null);
		result.setCreatedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
		result.setUpdatedAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null);
		result.setLastSyncAt(!cursor.isNull(11) ? new Date(cursor.getLong(11)) : null);
		result.setSyncOrder(!cursor.isNull(12) ? cursor.getLong(12) : null);
		// Booleans are stored as integers, so any value above 0 reads as true, 0 or below as
		// false, and NULL stays null.
		result.setActive(!cursor.isNull(13) ? cursor.getInt(13) > 0 : null);
		result.setSynced(!cursor.isNull(14) ? cursor.getInt(14) > 0 : null);
		result.setReadOnly(!cursor.isNull(15) ? cursor.getInt(15) > 0 : null);
		// The source text must name a PushableAbstractBean.Source constant, or valueOf throws just
		// as it does for the work type.
		result.setSource(cursor.getString(16) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(16)) : null);
		
		return result;
	}
	
	// Builds a bean holding only the id column, typed after the stored SQLite value.
	public static WorkTime createEmpty(Cursor cursor) {
		WorkTime result = new WorkTime();
		// Column 0 is the id from selectID; the branch picks the cursor getter that matches how
		// SQLite stored it.
		switch (cursor.getType(0)) {
		    // A NULL id leaves the bean's id unset, yet the bean is still returned and added by
		    // getEmpty.
		    case Cursor.FIELD_TYPE_NULL : 
		        break;
		    case Cursor.FIELD_TYPE_INTEGER :
		    	result.setId(cursor.getInt(0));
		        break;
		    case Cursor.FIELD_TYPE_FLOAT :
		        result.setId(cursor.getFloat(0));
		        break;
		    case Cursor.FIELD_TYPE_STRING :
		        result.setId(cursor.getString(0));
		        break;
		    case Cursor.FIELD_TYPE_BLOB :
		        result.setId(cursor.getBlob(0));
		        break;
		}
		return result;
	}

	/**
	 * Returns every matching row in the given order, with no limit; on an error the beans built so
	 * far are returned and the error is logged.
	 */
	public static List<WorkTime> get(String where, String order) {
		
		Cursor cursor = null;
		
		List<WorkTime> result = new ArrayList<WorkTime>();
		try{
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
				
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    cursor = qb.query(mDB, select, null, null, null, null, order, null);
			
			while (cursor.moveToNext()) {
				// A null target makes createBean allocate a fresh bean for each row.
				result.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			if(cursor != null){
				cursor.close();
			}
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		return result;
	}
		
	/**
	 * Writes one bean with INSERT OR REPLACE, so a row that clashes on a unique key is replaced
	 * rather than rejected; a null bean does nothing.
	 */
	public static void persist(WorkTime bean) throws SQLException {
		if (bean == null) return;
		long startime = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

		// The builder holds exactly one ended bean, so a single value group is requested below.
		WelroRiaInsertBuilder builder = getInsertWorkTime(bean);
		db.execSQL("INSERT OR REPLACE INTO " + "work_times" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
		
		// Logs the elapsed milliseconds of the write.
		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startime));
	}
	
	/**
	 * Writes all beans in batches; an empty list returns at once, and the list itself must not be
	 * null.
	 */
	public static void persist(List<WorkTime> beans) throws SQLException {
		if (beans.isEmpty()) return;
		long startime = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

		WelroRiaInsertBuilder builder = getInsertWorkTime(beans);
		ArrayList<String> statements = new ArrayList<String>();
		
		// Inserts are batched 20 rows per statement.
		do{
			statements.add("INSERT OR REPLACE INTO " + "work_times" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
		}while(builder.isNext());
		
		// Every statement is built before any is executed; no transaction is opened here, so if a
		// statement throws, batches that ran before it stay written unless the caller holds a
		// transaction.
		for(String stm : statements){
			db.execSQL(stm);
		}
		
		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startime));
	}
	
	/**
	 * Applies the builder's SET clause to the one row whose id equals the bean's id; a null bean
	 * does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder update, WorkTime bean) throws SQLException {
		if (bean == null) return;
		long startime = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			
		// The id is written between single quotes using the UUID's toString, for example WHERE
		// id='<uuid text>'.
		db.execSQL("UPDATE " + "work_times" + " SET " + update.build() + " WHERE " + "id" + "=" + "'" + bean.getId() + "'" + ";");
		
		Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startime));
	}
	
	/**
	 * Applies the SET clause to every row matching the where text, which is inserted as written.
	 */
	public static void update(WelroRiaUpdateBuilder update, String where) throws SQLException {
		// A null where returns without updating; concatenated, it would otherwise become the text
		// WHERE null.
		if (where == null) return;
		long startime = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			
		db.execSQL("UPDATE " + "work_times" + " SET " + update.build() + " WHERE " + where + ";");
		
		Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startime));
	}

	/**
	 * Loads only the id of each matching row, as WelroRiaInterface items from createEmpty, for
	 * paging through keys cheaply.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {
		Cursor cursor = null;
		List<WelroRiaInterface> result = new ArrayList<WelroRiaInterface>();
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    // The limit string is SQLite's offset,count form: limit 20 with offset 40 gives 40,20,
		    // which is rows 41 to 60; a limit of 0 or less, or a negative offset, drops the limit
		    // and returns all rows.
		    cursor = qb.query(mDB, selectID, null, null, null, null, order, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext())
				result.add(createEmpty(cursor));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return result;
	}
	
	/**
	 * Reloads the bean from its row and overwrites every mapped field in place, so stored NULLs
	 * replace values held in memory.
	 */
	public static WorkTime refresh(WorkTime bean) {
		
		if (bean == null) return null;
		
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			// A null id makes toString throw inside the try, so the error is logged and null is
			// returned.
			qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
		    cursor = qb.query(mDB, select, null, null, null, null, null);
			// When no row matches, null is returned and the passed bean is left unchanged.
			if (cursor.moveToFirst())
				return createBean(cursor, bean, false);
			else
				return null;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return null;
		
	}
	
	/**
	 * Passes lazyLoad true, so the user is loaded, unlike refresh.
	 */
	public static WorkTime refreshFull(WorkTime bean) {
		
		if (bean == null) return null;
		
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
		    cursor = qb.query(mDB, select, null, null, null, null, null);
			if (cursor.moveToFirst())
				return createBean(cursor, bean, true);
			else
				return null;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return null;
		
	}
	
	/**
	 * Like get, but each user is loaded through UserTableWelroRia.getUser, which costs one extra
	 * lookup per row.
	 */
	public static List<WorkTime> getFull(String where, String order) {
		List<WorkTime> results = new ArrayList<WorkTime>();
		
		Cursor cursor = null;
		
		try{
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
				
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    cursor = qb.query(mDB, select, null, null, null, null, order, null);
			
			while (cursor.moveToNext()) {
				// Each row triggers a separate user lookup inside the loop while the cursor is
				// still open.
				results.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			if(cursor != null){
				cursor.close();
			}
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		return results;
	}
	
	/**
	 * Like getFull, with the same offset and limit rules as getEmpty.
	 */
	public static List<WorkTime> getFull(String where, String order, int limit, int offset) {
		List<WorkTime> results = new ArrayList<WorkTime>();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    cursor = qb.query(mDB, select, null, null, null, null, order, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext())
				results.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return results;
	}
	
	/**
	 * Like get, with the same offset and limit rules as getEmpty, and users kept as id-only stubs.
	 */
	public static List<WorkTime> get(String where, String order, int limit, int offset) {
		List<WorkTime> results = new ArrayList<WorkTime>();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    cursor = qb.query(mDB, select, null, null, null, null, order, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext())
				results.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return results;
	}
	
	/**
	 * Reads and builds every matching row, then keeps the first; passing an order such as
	 * starts_at DESC makes that the latest stored start time.
	 */
	public static WorkTime getFirst(String where, String order) {
		List<WorkTime> all = get(where, order);
		return all.size() > 0 ? all.get(0) : null;
	}

	/**
	 * With limit 1 and offset 0, only one row is read from the database.
	 */
	public static WorkTime getFirst(String where, String order, int limit, int offset) {
		List<WorkTime> all = get(where, order, limit, offset);
		return all.size() > 0 ? all.get(0) : null;
	}
	
	/**
	 * Loads users for all matching rows before discarding all but the first.
	 */
	public static WorkTime getFirstFull(String where, String order) {
		List<WorkTime> all = getFull(where, order);
		return all.size() > 0 ? all.get(0) : null;
	}

	public static WorkTime getFirstFull(String where, String order, int limit, int offset) {
		List<WorkTime> all = getFull(where, order, limit, offset);
		return all.size() > 0 ? all.get(0) : null;
	}
	
	/**
	 * Looks up one row by id with its user loaded; a null id or a missing row gives null.
	 */
	public static WorkTime getFull(UUID id) {
		
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
		    cursor = qb.query(mDB, select, null, null, null, null, null);
			if (cursor.moveToFirst())
				return createBean(cursor, null, true);
			else
				return null;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return null;
	}
	
	/**
	 * Same lookup as getFull by id, but the user is left as an id-only stub.
	 */
	public static WorkTime getWorkTime(UUID id) {
		
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
		    cursor = qb.query(mDB, select, null, null, null, null, null);
			if (cursor.moveToFirst())
				return createBean(cursor, null, false);
			else
				return null;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return null;
	}
	
	/**
	 * Reads the whole table with no where clause, users loaded, paged by the same offset and limit
	 * rules.
	 */
	public static List<WorkTime> getFullAll(String order, int limit, int offset){
		Cursor cursor = null;
		List<WorkTime> beans = new ArrayList<WorkTime>();
		try{
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
		    cursor = qb.query(mDB, select, null, null, null, null, order, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext())
				beans.add(createBean(cursor, null, true));
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return beans;
	}
	
	/**
	 * Reads the whole table with no where clause, users left as stubs.
	 */
	public static List<WorkTime> getAll(String order, int limit, int offset){
		Cursor cursor = null;
		List<WorkTime> beans = new ArrayList<WorkTime>();
		try{
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
		    cursor = qb.query(mDB, select, null, null, null, null, order, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext())
				beans.add(createBean(cursor, null, false));
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return beans;
	}
	
	/**
	 * Position in this array is the column index createBean reads: _id feeds the internal id,
	 * sync_record_last_update the last sync time and sync_order_column the sync order.
	 */
	public static String[] select = { "starts_at", "ends_at", "duration", "type", "start_terminal_short_id", "end_terminal_short_id", "user_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column" ,"active", "is_synced", "is_read_only", "source"	};
    
	/**
	 * Single-column projection used by getEmpty, so column 0 is always the id there.
	 */
	public static String[] selectID = { "id" };
	
	/**
	 * Loads just the id, update time, sync order, sync flag, active flag and end time of each row;
	 * every other field of the beans stays unset.
	 */
	public static List<WorkTime> getOldBean(String where, String order, int limit, int offset){
		Cursor cursor = null;
		List<WorkTime> results = new ArrayList<WorkTime>();
		try {
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("work_times");
			qb.appendWhere(where);
		    // This projection has its own order, so the indexes below follow it and not select.
		    cursor = qb.query(mDB, new String[] { "id", "updated_at", "sync_order_column", "is_synced", "active", "ends_at" }, null, null, null, null, order, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				WorkTime result = new WorkTime();
				result.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				result.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
				result.setSyncOrder(!cursor.isNull(2) ? cursor.getLong(2) : null);
				result.setSynced(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
				result.setActive(!cursor.isNull(4) ? cursor.getInt(4) > 0 : null);
				result.setEndsAt(!cursor.isNull(5) ? new Date(cursor.getLong(5)) : null);
				results.add(result);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		return results;
	}

	/**
	 * Builds the object for one bean with eleven keys; id, _id, the sync columns, is_synced and
	 * is_read_only are left out.
	 */
	public static JSONObject getJSONObject(WorkTime bean, WelroRiaDateInferface dateInferface) throws JSONException{
		
		JSONObject json = new JSONObject();
		// Dates go through dateInferface, which receives the Date and returns the value stored in
		// the JSON.
		json.put("starts_at", bean.getStartsAt() != null ? dateInferface.parse(bean.getStartsAt() ) : null);
		json.put("ends_at", bean.getEndsAt() != null ? dateInferface.parse(bean.getEndsAt() ) : null);
		// In org.json a put with a null value removes the key, so any null field is simply absent
		// from the object.
		json.put("duration", bean.getDuration());
		json.put("type", bean.getWorkType() != null ? bean.getWorkType().toString() : null);
		json.put("start_terminal_short_id", bean.getStartTerminalShortId() != null ? bean.getStartTerminalShortId() : null);
		json.put("end_terminal_short_id", bean.getEndTerminalShortId() != null ? bean.getEndTerminalShortId() : null);
		json.put("user_id", bean.getUser() != null ? bean.getUser().getId().toString() : null);
		json.put("created_at", bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt() ) : null);
		json.put("updated_at", bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt() ) : null);
		json.put("active", bean.isActive() != null ? bean.isActive() : null);
		json.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
		
		return json;
	}
	
	/**
	 * Builds the same eleven values as getJSONObject, positioned to match getPushableAttributes.
	 */
	public static JSONArray getPushableRow(WorkTime bean, WelroRiaDateInferface dateInferface) throws JSONException{
		
		JSONArray json = new JSONArray();
		// Array puts append null entries too, so an empty field keeps its position and the columns
		// stay aligned.
		json.put(bean.getStartsAt() != null ? dateInferface.parse(bean.getStartsAt() ) : null);
		json.put(bean.getEndsAt() != null ? dateInferface.parse(bean.getEndsAt() ) : null);
		json.put(bean.getDuration());
		json.put(bean.getWorkType() != null ? bean.getWorkType().toString() : null);
		json.put(bean.getStartTerminalShortId() != null ? bean.getStartTerminalShortId() : null);
		json.put(bean.getEndTerminalShortId() != null ? bean.getEndTerminalShortId() : null);
		json.put(bean.getUser() != null ? bean.getUser().getId().toString() : null);
		json.put(bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt() ) : null);
		json.put(bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt() ) : null);
		json.put(bean.isActive() != null ? bean.isActive() : null);
		json.put(bean.getSource() != null ? bean.getSource().toString() : null);
		
		return json;
	}
	
	/**
	 * Column names for getPushableRow, in the same order; keep the two in step when adding a
	 * field.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		
		JSONArray json = new JSONArray();
		
		json.put("starts_at");
		json.put("ends_at");
		json.put("duration");
		json.put("type");
		json.put("start_terminal_short_id");
		json.put("end_terminal_short_id");
		json.put("user_id");
		json.put("created_at");
		json.put("updated_at");
		json.put("active");
		json.put("source");
		
		return json;
	}
	
	/**
	 * Fourteen names: the pushable set plus id, sync_record_last_update and sync_order_column,
	 * which are the keys parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		
		JSONArray json = new JSONArray();
		
		json.put("starts_at");
		json.put("ends_at");
		json.put("duration");
		json.put("type");
		json.put("start_terminal_short_id");
		json.put("end_terminal_short_id");
		json.put("user_id");
		json.put("id");
		json.put("created_at");
		json.put("updated_at");
		json.put("sync_record_last_update");
		json.put("sync_order_column");
		json.put("active");
		json.put("source");
		
		return json;
	}
	
	/**
	 * Builds a bean from a pulled JSON object; exceptions propagate, including ParseException from
	 * the format and IllegalArgumentException from valueOf or UUID.fromString.
	 */
	public static WorkTime parseBean(JSONObject jsonObj, DateFormat format) throws Exception {
		WorkTime workTime = new WorkTime();
		workTime.setStartsAt(!jsonObj.isNull("starts_at") ? format.parse(jsonObj.getString("starts_at")) : null);
		workTime.setEndsAt(!jsonObj.isNull("ends_at") ? format.parse(jsonObj.getString("ends_at")) : null);
		// duration and active are read with getLong and getBoolean, which throw JSONException when
		// the key is missing or null, so both must be present.
		workTime.setDuration(jsonObj.getLong("duration"));
		workTime.setWorkType(!jsonObj.isNull("type") ? WorkTime.WorkType.valueOf(jsonObj.getString("type")) : null);
		workTime.setStartTerminalShortId(!jsonObj.isNull("start_terminal_short_id") ? jsonObj.getString("start_terminal_short_id") : null);
		workTime.setEndTerminalShortId(!jsonObj.isNull("end_terminal_short_id") ? jsonObj.getString("end_terminal_short_id") : null);
		// The user becomes an id-only stub, as with lazyLoad false.
		workTime.setUser(!jsonObj.isNull("user_id") ? new User(UUID.fromString(jsonObj.getString("user_id"))) : null);
		// The internal id, sync flag and read-only flag are not read here and stay unset.
		workTime.setId(!jsonObj.isNull("id") ? UUID.fromString(jsonObj.getString("id")) : null);
		workTime.setCreatedAt(!jsonObj.isNull("created_at") ? format.parse(jsonObj.getString("created_at")) : null);
		workTime.setUpdatedAt(!jsonObj.isNull("updated_at") ? format.parse(jsonObj.getString("updated_at")) : null);
		workTime.setLastSyncAt(!jsonObj.isNull("sync_record_last_update") ? format.parse(jsonObj.getString("sync_record_last_update")) : null);
		workTime.setSyncOrder(!jsonObj.isNull("sync_order_column") ? jsonObj.getLong("sync_order_column") : null);
		workTime.setActive(jsonObj.getBoolean("active"));
		workTime.setSource(!jsonObj.isNull("source") ? PushableAbstractBean.Source.valueOf(jsonObj.getString("source")) : null);
		
		return workTime;
	}

	/**
	 * Collects one bean's column values in select order and ends the bean, ready for a single-row
	 * INSERT.
	 */
	public static WelroRiaInsertBuilder getInsertWorkTime(WorkTime model) {
		
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		
		// Dates are written as epoch milliseconds, which createBean reads back with getLong.
		builder.put("starts_at", model.getStartsAt() != null ? Long.valueOf(model.getStartsAt().getTime()) : null);
		builder.put("ends_at", model.getEndsAt() != null ? Long.valueOf(model.getEndsAt().getTime()) : null);
		builder.put("duration", model.getDuration());
		// sqlEscapeString quotes the text and doubles inner quotes, so it's becomes 'it''s';
		// numbers and booleans are passed to the builder unquoted.
		builder.put("type", model.getWorkType() != null ? DatabaseUtils.sqlEscapeString(model.getWorkType().toString()) : null);
		builder.put("start_terminal_short_id", model.getStartTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(model.getStartTerminalShortId()) : null);
		builder.put("end_terminal_short_id", model.getEndTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(model.getEndTerminalShortId()) : null);
		builder.put("user_id", model.getUser() != null ? DatabaseUtils.sqlEscapeString(model.getUser().getId().toString()) : null);
		builder.put("id", model.getId() != null ? DatabaseUtils.sqlEscapeString(model.getId().toString()) : null);
		builder.put("_id", model.getInternalID());
		builder.put("created_at", model.getCreatedAt() != null ? Long.valueOf(model.getCreatedAt().getTime()) : null);
		builder.put("updated_at", model.getUpdatedAt() != null ? Long.valueOf(model.getUpdatedAt().getTime()) : null);
		builder.put("sync_record_last_update", model.getLastSyncAt() != null ? Long.valueOf(model.getLastSyncAt().getTime()) : null);
		builder.put("sync_order_column", model.getSyncOrder());
		// Boolean and Long fields are passed as objects, so a null field is handed to the builder
		// as null.
		builder.put("active", model.isActive());
		builder.put("is_synced", model.isSynced());
		builder.put("is_read_only", model.isReadOnly());
		builder.put("source", model.getSource() != null ? DatabaseUtils.sqlEscapeString(model.getSource().toString()) : null);
		
		builder.endBean();
		
		return builder;
	}
	
	/**
	 * Collects all beans in one builder, each closed by endBean, so persist can pull them out in
	 * groups of 20.
	 */
	public static WelroRiaInsertBuilder getInsertWorkTime(List<WorkTime> models) {
		
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		
		for(WorkTime model:models){
			
			builder.put("starts_at", model.getStartsAt() != null ? Long.valueOf(model.getStartsAt().getTime()) : null);
			builder.put("ends_at", model.getEndsAt() != null ? Long.valueOf(model.getEndsAt().getTime()) : null);
			builder.put("duration", model.getDuration());
			builder.put("type", model.getWorkType() != null ? DatabaseUtils.sqlEscapeString(model.getWorkType().toString()) : null);
			builder.put("start_terminal_short_id", model.getStartTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(model.getStartTerminalShortId()) : null);
			builder.put("end_terminal_short_id", model.getEndTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(model.getEndTerminalShortId()) : null);
			builder.put("user_id", model.getUser() != null ? DatabaseUtils.sqlEscapeString(model.getUser().getId().toString()) : null);
			builder.put("id", model.getId() != null ? DatabaseUtils.sqlEscapeString(model.getId().toString()) : null);
			builder.put("_id", model.getInternalID());
			builder.put("created_at", model.getCreatedAt() != null ? Long.valueOf(model.getCreatedAt().getTime()) : null);
			builder.put("updated_at", model.getUpdatedAt() != null ? Long.valueOf(model.getUpdatedAt().getTime()) : null);
			builder.put("sync_record_last_update", model.getLastSyncAt() != null ? Long.valueOf(model.getLastSyncAt().getTime()) : null);
			builder.put("sync_order_column", model.getSyncOrder());
			builder.put("active", model.isActive());
			builder.put("is_synced", model.isSynced());
			builder.put("is_read_only", model.isReadOnly());
			builder.put("source", model.getSource() != null ? DatabaseUtils.sqlEscapeString(model.getSource().toString()) : null);
			
			// Without this call the next bean's values would run on into this bean's value group.
			builder.endBean();
		}
		
		return builder;
	}

}

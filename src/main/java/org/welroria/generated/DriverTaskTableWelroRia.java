/*
 * Maps rows of the driver_tasks SQLite table to DriverTask beans and back, and converts beans to
 * and from JSON. Every read builds a SQLiteQueryBuilder over driver_tasks, selects the 21 columns
 * of `select`, and hands each cursor row to createBean, which reads them by position, so `select`
 * and createBean must change together. The "Full" variants load linked records through the other
 * table classes, while the plain variants attach stubs that hold only a UUID. Writes go through
 * getInsertDriverTask into INSERT OR REPLACE statements, or through UPDATE strings built from a
 * WelroRiaUpdateBuilder. Query methods log failures and return an empty list, null or 0 instead of
 * throwing, while write methods let database errors reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RouteNode;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DriverTaskStatus;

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

public class DriverTaskTableWelroRia {
	/**
	 * Column order here is the contract for createBean: index 0 is driver_schedule_id, 11 is id,
	 * 12 is _id and 20 is source. Adding, removing or reordering a name shifts every later cursor
	 * index, so createBean must be updated to match.
	 */
	public static String[] select = new String[]{"driver_schedule_id", "user_id", "client_id", "order_id", "terminal_short_id", "order_no", "task_at", "status", "delivery_id", "status_info", "route_node_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};
	/**
	 * Projection used only by getEmpty, so that column 0 of each row is the id that createEmpty
	 * reads.
	 */
	public static String[] selectID = new String[]{"id"};
	/**
	 * The where text is appended as the WHERE clause exactly as given, and orderBy is used as
	 * ORDER BY, with no row limit. Each row becomes a bean whose linked records are id-only stubs
	 * (full = false). Any exception, such as a malformed UUID or an unknown enum name in one row,
	 * is logged, and the rows read before it are returned, so a failure shows up as a short or
	 * empty list.
	 */
	public static List<DriverTask> get(String where, String orderBy) {
		List<DriverTask> list = new ArrayList<DriverTask>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createBean(cursor, null,false));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			// Closing in finally releases the cursor after a normal finish and after an exception
			// in the middle of the loop.
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Runs the whole unlimited query and keeps only element 0, so a broad filter still loads every
	 * match. Returns null when nothing matches or when the query failed and was logged.
	 */
	public static DriverTask getFirst(String where, String orderBy) {
		List<DriverTask> list = DriverTaskTableWelroRia.get(where, orderBy);
		if(list.size() > 0){
			return list.get(0);
		}else {
			return null;
		}

	}
	/**
	 * Same query as get, but with full = true. createBean then fetches the linked schedule, user,
	 * client, order, delivery and route node by UUID, so each row can cost up to six extra
	 * lookups.
	 */
	public static List<DriverTask> getFull(String where, String orderBy) {
		List<DriverTask> list = new ArrayList<DriverTask>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createBean(cursor, null,true));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Loads every match with its linked records before keeping the first, so the extra lookups
	 * also run for rows that are discarded.
	 */
	public static DriverTask getFirstFull(String where, String orderBy) {
		List<DriverTask> list = DriverTaskTableWelroRia.getFull(where, orderBy);
		if(list.size() > 0){
			return list.get(0);
		}else {
			return null;
		}
	}
	/**
	 * Passes limit and skip to the paged get, so limit 1 fetches a single row. With limit 0, or
	 * skip below 0, paging is off and this behaves like getFirst(where, orderBy).
	 */
	public static DriverTask getFirst(String where, String orderBy, int limit, int skip) {
		List<DriverTask> list = DriverTaskTableWelroRia.get(where, orderBy, limit, skip);
		if(list.size() > 0){
			return list.get(0);
		}else {
			return null;
		}
	}

	/**
	 * Paged counterpart of getFirstFull; with limit 1, only one row and its links are loaded.
	 */
	public static DriverTask getFirstFull(String where, String orderBy, int limit, int skip) {
		List<DriverTask> list = DriverTaskTableWelroRia.getFull(where, orderBy, limit, skip);
		if(list.size() > 0){
			return list.get(0);
		}else {
			return null;
		}
	}
	/**
	 * Re-reads the row whose id equals the bean's id and writes the column values back into that
	 * same instance, because createBean is given the bean, then returns it. Returns null when bean
	 * is null, when the row no longer exists, or when reading fails. A null id throws inside the
	 * try, is logged, and also ends in null.
	 */
	public static DriverTask refresh(DriverTask bean) {
		Cursor cursor = null;
		try{
			if(bean != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("driver_tasks");
				// The id column holds the UUID text as written by getInsertDriverTask, so it is
				// compared with the UUID's toString form.
				qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				// This query overload takes no limit; moveToFirst below uses only the first
				// matching row.
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst()){
					return DriverTaskTableWelroRia.createBean(cursor,bean,false);
				}
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Same as refresh but with full = true, so the bean's linked records are replaced by freshly
	 * loaded ones instead of id stubs.
	 */
	public static DriverTask refreshFull(DriverTask bean) {
		Cursor cursor = null;
		try{
			if(bean != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("driver_tasks");
				qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst()){
					return DriverTaskTableWelroRia.createBean(cursor,bean,true);
				}
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return null;

	}
	/**
	 * INSERT OR REPLACE means a row whose key conflicts is replaced rather than causing an error.
	 * getInsertDriverTask escapes the string values, and any error from execSQL is not caught
	 * here. A null bean does nothing.
	 */
	public static void persist(DriverTask bean) throws SQLException {
		if(bean != null){
			// The start time feeds only the timing log line after the statement.
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertDriverTask(bean);
			String sql = "INSERT OR REPLACE INTO " + "driver_tasks" + " "+builder.getColumns() + " VALUES " + builder.getNumberOfValues(1)+";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	/**
	 * Builds every statement first, then executes them in order. Each pass asks the builder for a
	 * VALUES group with a count of 20 and continues while isNext() reports more. This method opens
	 * no transaction of its own. An empty list does nothing, and a null list throws at isEmpty.
	 */
	public static void persist(List<DriverTask> bean) throws SQLException {
		if(!bean.isEmpty()){
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertDriverTask(bean);
			List<String> list = new ArrayList<String>();
			// A do-while is used so that at least one statement is built; the list is known to be
			// non-empty at this point.
			do {
				String sql = "INSERT OR REPLACE INTO " + "driver_tasks" + " "+builder.getColumns() + " VALUES " + builder.getNumberOfValues(20)+";";
				list.add(sql);
			}while (builder.isNext());
			for(String sql : list){
				db.execSQL(sql);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	/**
	 * Produces UPDATE driver_tasks SET <values.build()> WHERE id='<bean id>' and runs it. The SET
	 * text is used exactly as the builder returns it. A null id becomes the text id='null', which
	 * matches no UUID-valued row.
	 */
	public static void update(WelroRiaUpdateBuilder values,DriverTask bean) throws SQLException {
		if(bean != null){
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "driver_tasks" + " SET "+values.build()+" WHERE " + "id"+"='" + bean.getId() + "'"+";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * Same UPDATE, but the WHERE fragment comes from the caller verbatim. A null where skips the
	 * update entirely instead of touching every row.
	 */
	public static void update(WelroRiaUpdateBuilder values,String where) throws SQLException {
		if(where != null){
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String sql = "UPDATE " + "driver_tasks" + " SET "+values.build()+" WHERE " + where+";";
			db.execSQL(sql);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * limitStr "skip,limit" is read by SQLite as offset then count. For example, limit 20 and skip
	 * 40 give "40,20", which returns rows 41 to 60 of the ordered result. Paging applies only when
	 * limit > 0 and skip >= 0; otherwise every matching row is returned.
	 */
	public static List<DriverTask> get(String where, String orderBy,int limit, int skip) {
		List<DriverTask> list = new ArrayList<DriverTask>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere(where);
			String limitStr = null;
			if(limit > 0 && skip > -1) {
				limitStr = skip+","+limit;
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createBean(cursor, null,false));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Paged counterpart of getFull, using the same rule for when limit and skip take effect.
	 */
	public static List<DriverTask> getFull(String where, String orderBy,int limit, int skip) {
		List<DriverTask> list = new ArrayList<DriverTask>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere(where);
			String limitStr = null;
			if(limit > 0 && skip > -1) {
				limitStr = skip+","+limit;
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createBean(cursor, null,true));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * No WHERE is appended, so this covers every row in driver_tasks, optionally paged by the same
	 * skip,limit rule.
	 */
	public static List<DriverTask> getAll(String orderBy,int limit, int skip) {
		List<DriverTask> list = new ArrayList<DriverTask>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			String limitStr = null;
			if(limit > 0 && skip > -1) {
				limitStr = skip+","+limit;
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createBean(cursor,null,false));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Full variant of getAll. Every returned row may trigger lookups in six other tables, so the
	 * limit also bounds those lookups.
	 */
	public static List<DriverTask> getFullAll(String orderBy,int limit, int skip) {
		List<DriverTask> list = new ArrayList<DriverTask>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			String limitStr = null;
			if(limit > 0 && skip > -1) {
				limitStr = skip+","+limit;
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createBean(cursor,null,true));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Reads only the id column and returns beans holding just an id, typed as WelroRiaInterface.
	 * This identifies the matching rows without reading the other 20 columns or any linked
	 * records.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy,int limit, int skip) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere(where);
			String limitStr = null;
			if(limit > 0 && skip > -1) {
				limitStr = skip+","+limit;
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitStr);
			while(cursor.moveToNext()){
				list.add(DriverTaskTableWelroRia.createEmpty(cursor));
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Reads column 0 of the current row and passes it to the setId overload that matches its
	 * SQLite storage class. A NULL id reaches the default branch and leaves the id unset. The
	 * caller must have positioned the cursor on a row whose first column is the id, as getEmpty
	 * does.
	 */
	public static DriverTask createEmpty(Cursor cursor) {
		DriverTask bean = new DriverTask();
		switch (cursor.getType(0)) {
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(cursor.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(cursor.getInt(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(cursor.getString(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(cursor.getBlob(0));
			break;
		default:
			break;
		}
		return bean;
	}
	/**
	 * count(id) counts only the matching rows whose id is not NULL. The single result row is read
	 * in a loop, and on error the failure is logged and 0 is returned, so 0 can mean either no
	 * rows or a failed query.
	 */
	public static long countOf(String where) {
		long count = 0;
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count("+"id"+") "}, null, null, null, null, null, null);
			while(cursor.moveToNext()){
				count = cursor.getLong(0);
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return count;
	}

	/**
	 * Looks up one task by id, with id-only linked stubs. Returns null when the id is not found or
	 * on error; a null uuId throws inside the try and also ends in null.
	 */
	public static DriverTask getDriverTask(UUID uuId) {
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere("id" + " = \"" + uuId.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst()){
				return DriverTaskTableWelroRia.createBean(cursor, null,false);
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Same lookup by id, but with full = true so that the linked records are loaded.
	 */
	public static DriverTask getFull(UUID uuId) {
		Cursor cursor= null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("driver_tasks");
			qb.appendWhere("id" + " = \"" + uuId.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst()){
				return DriverTaskTableWelroRia.createBean(cursor, null,true);
			}
		}catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Fills the given bean, or a new one when bean is null, from the cursor's current row by fixed
	 * index. Foreign keys stored as UUID text become either id-only objects (full = false) or
	 * records fetched through the other table classes (full = true). Dates are read as epoch
	 * milliseconds. Flags are read as integers, where any value above 0 is true. Bad UUID or enum
	 * text throws to the calling query method.
	 */
	public static DriverTask createBean(Cursor cursor, DriverTask bean, boolean full) {
		if(bean == null){
			bean = new DriverTask();
		}
		// getString returns null for a NULL column, which leaves the link unset instead of calling
		// UUID.fromString.
		bean.setDriverSchedule(cursor.getString(0) != null ? (full ? DriverScheduleTableWelroRia.getDriverSchedule(UUID.fromString(cursor.getString(0))) : new DriverSchedule(UUID.fromString(cursor.getString(0)))) : null);
		bean.setUser(cursor.getString(1) != null ? (full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(1))) : new User(UUID.fromString(cursor.getString(1)))) : null);
		bean.setClient(cursor.getString(2) != null ? (full ? ClientTableWelroRia.getClient(UUID.fromString(cursor.getString(2))) : new Client(UUID.fromString(cursor.getString(2)))) : null);
		bean.setOrder(cursor.getString(3) != null ? (full ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(3))) : new Order(UUID.fromString(cursor.getString(3)))) : null);
		bean.setTerminalShortId(cursor.getString(4) );
		// The isNull check keeps a NULL order_no as null; getInt alone would turn it into 0.
		bean.setOrderNo(cursor.isNull(5) ? null : cursor.getInt(5));
		// task_at stores epoch milliseconds; for example, 1000 becomes a Date one second after the
		// epoch.
		bean.setTaskAt(cursor.isNull(6) ? null : new Date(cursor.getLong(6)));
		// The stored text must exactly match a DriverTaskStatus constant name, otherwise valueOf
		// throws.
		bean.setStatus(cursor.getString(7) != null ? DriverTaskStatus.valueOf(cursor.getString(7)) : null);
		bean.setDelivery(cursor.getString(8) != null ? (full ? DeliveryTableWelroRia.getDelivery(UUID.fromString(cursor.getString(8))) : new Delivery(UUID.fromString(cursor.getString(8)))) : null);
		bean.setStatusInfo(cursor.getString(9) );
		bean.setRouteNode(cursor.getString(10) != null ? (full ? RouteNodeTableWelroRia.getRouteNode(UUID.fromString(cursor.getString(10))) : new RouteNode(UUID.fromString(cursor.getString(10)))) : null);
		// Column 11 is the UUID id; column 12, read next, is the separate numeric _id.
		bean.setId(cursor.getString(11) != null ? UUID.fromString(cursor.getString(11)) : null);
		bean.setInternalID(cursor.isNull(12) ? null : cursor.getLong(12));
		bean.setCreatedAt(cursor.isNull(13) ? null : new Date(cursor.getLong(13)));
		bean.setUpdatedAt(cursor.isNull(14) ? null : new Date(cursor.getLong(14)));
		bean.setLastSyncAt(cursor.isNull(15) ? null : new Date(cursor.getLong(15)));
		bean.setSyncOrder(cursor.isNull(16) ? null : cursor.getLong(16));
		// A NULL flag stays null rather than false; a stored 1 gives true and 0 gives false.
		bean.setActive(!cursor.isNull(17) ? cursor.getInt(17) > 0 : null);
		bean.setSynced(!cursor.isNull(18) ? cursor.getInt(18) > 0 : null);
		bean.setReadOnly(!cursor.isNull(19) ? cursor.getInt(19) > 0 ? true : false : null);
		// source is stored by the name of a PushableAbstractBean.Source constant and restored with
		// valueOf.
		bean.setSource(cursor.getString(20) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(20)) : null);
		return bean;
	}
	/**
	 * Outgoing column names, in the same order as the 15 values of getPushableRow; the two lists
	 * match by position and must be edited together. id, _id, the sync columns, is_synced and
	 * is_read_only are not included.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("driver_schedule_id");
		array.put("user_id");
		array.put("client_id");
		array.put("order_id");
		array.put("terminal_short_id");
		array.put("order_no");
		array.put("task_at");
		array.put("status");
		array.put("delivery_id");
		array.put("status_info");
		array.put("route_node_id");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");
		return array;
	}
	/**
	 * Incoming column names; compared with the pushable list, this adds id,
	 * sync_record_last_update and sync_order_column, which parseBean also reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("driver_schedule_id");
		array.put("user_id");
		array.put("client_id");
		array.put("order_id");
		array.put("terminal_short_id");
		array.put("order_no");
		array.put("task_at");
		array.put("status");
		array.put("delivery_id");
		array.put("status_info");
		array.put("route_node_id");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		array.put("source");
		return array;
	}

	/**
	 * Emits one value per name in getPushableAttributes, by position. Linked records become their
	 * UUID text, dates are converted through dateInterface.parse, and enums are written with
	 * toString.
	 */
	public static JSONArray getPushableRow(DriverTask bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray array = new JSONArray();
		array.put(bean.getDriverSchedule() != null ? bean.getDriverSchedule().getId().toString() :null);
		array.put(bean.getUser() != null ? bean.getUser().getId().toString() :null);
		array.put(bean.getClient() != null ? bean.getClient().getId().toString() :null);
		array.put(bean.getOrder() != null ? bean.getOrder().getId().toString() :null);
		array.put(bean.getTerminalShortId() != null ? bean.getTerminalShortId() :null);
		array.put(bean.getOrderNo());
		array.put(bean.getTaskAt() != null ? dateInterface.parse(bean.getTaskAt()) : null);
		array.put(bean.getStatus() != null ? bean.getStatus().toString() :null);
		array.put(bean.getDelivery() != null ? bean.getDelivery().getId().toString() :null);
		array.put(bean.getStatusInfo() != null ? bean.getStatusInfo() :null);
		array.put(bean.getRouteNode() != null ? bean.getRouteNode().getId().toString() :null);
		array.put(bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null);
		array.put(bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null);
		array.put(bean.isActive());
		array.put(bean.getSource() != null ? bean.getSource().toString() :null);
		return array;
	}

	/**
	 * Same fields as getPushableRow, but keyed by column name. With org.json, putting a null value
	 * removes the key, so fields that are null are absent from the object rather than present as
	 * null.
	 */
	public static JSONObject getJSONObject(DriverTask bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("driver_schedule_id", bean.getDriverSchedule() != null ? bean.getDriverSchedule().getId().toString() : null);
		object.put("user_id", bean.getUser() != null ? bean.getUser().getId().toString() : null);
		object.put("client_id", bean.getClient() != null ? bean.getClient().getId().toString() : null);
		object.put("order_id", bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
		object.put("terminal_short_id", bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null);
		object.put("order_no", bean.getOrderNo());
		object.put("task_at", bean.getTaskAt() != null ? dateInterface.parse(bean.getTaskAt()) : null);
		object.put("status", bean.getStatus() != null ? bean.getStatus().toString() : null);
		object.put("delivery_id", bean.getDelivery() != null ? bean.getDelivery().getId().toString() : null);
		object.put("status_info", bean.getStatusInfo() != null ? bean.getStatusInfo() : null);
		object.put("route_node_id", bean.getRouteNode() != null ? bean.getRouteNode().getId().toString() : null);
		object.put("created_at", bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null);
		object.put("updated_at", bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null);
		object.put("active", bean.isActive());
		object.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
		return object;
	}

	/**
	 * For each bean, puts all 21 columns and then calls endBean before starting the next bean.
	 * DatabaseUtils.sqlEscapeString wraps strings in single quotes and doubles any inner quote;
	 * for example, it's becomes 'it''s'. Numbers, booleans and epoch-millisecond dates are passed
	 * through as objects for the builder.
	 */
	public static WelroRiaInsertBuilder getInsertDriverTask(List<DriverTask> beanList) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for(DriverTask bean : beanList){
			builder.put("driver_schedule_id", bean.getDriverSchedule() != null ? DatabaseUtils.sqlEscapeString(bean.getDriverSchedule().getId().toString()) : null);
			builder.put("user_id", bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);
			builder.put("client_id", bean.getClient() != null ? DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()) : null);
			builder.put("order_id", bean.getOrder() != null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
			builder.put("terminal_short_id", bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
			builder.put("order_no", bean.getOrderNo());
			// Dates are written as getTime() milliseconds, the same form createBean reads back
			// with getLong.
			builder.put("task_at", bean.getTaskAt() != null ? bean.getTaskAt().getTime() : null);
			builder.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
			builder.put("delivery_id", bean.getDelivery() != null ? DatabaseUtils.sqlEscapeString(bean.getDelivery().getId().toString()) : null);
			builder.put("status_info", bean.getStatusInfo() != null ? DatabaseUtils.sqlEscapeString(bean.getStatusInfo()) : null);
			builder.put("route_node_id", bean.getRouteNode() != null ? DatabaseUtils.sqlEscapeString(bean.getRouteNode().getId().toString()) : null);
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());
			builder.put("is_synced", bean.isSynced());
			builder.put("is_read_only", bean.isReadOnly());
			builder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
			builder.endBean();
		}
		return builder;
	}

	/**
	 * Single-bean form used by persist(bean); it has the same columns and escaping as the list
	 * form and calls endBean once.
	 */
	public static WelroRiaInsertBuilder getInsertDriverTask(DriverTask bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("driver_schedule_id", bean.getDriverSchedule() != null ? DatabaseUtils.sqlEscapeString(bean.getDriverSchedule().getId().toString()) : null);
		builder.put("user_id", bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);
		builder.put("client_id", bean.getClient() != null ? DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()) : null);
		builder.put("order_id", bean.getOrder() != null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		builder.put("terminal_short_id", bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
		builder.put("order_no", bean.getOrderNo());
		builder.put("task_at", bean.getTaskAt() != null ? bean.getTaskAt().getTime() : null);
		builder.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
		builder.put("delivery_id", bean.getDelivery() != null ? DatabaseUtils.sqlEscapeString(bean.getDelivery().getId().toString()) : null);
		builder.put("status_info", bean.getStatusInfo() != null ? DatabaseUtils.sqlEscapeString(bean.getStatusInfo()) : null);
		builder.put("route_node_id", bean.getRouteNode() != null ? DatabaseUtils.sqlEscapeString(bean.getRouteNode().getId().toString()) : null);
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.put("is_synced", bean.isSynced());
		builder.put("is_read_only", bean.isReadOnly());
		builder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
		builder.endBean();
		return builder;
	}

	/**
	 * Builds a new bean from a JSON object keyed by the pullable attribute names. Linked records
	 * become id-only stubs and are never loaded, and dates are parsed from strings with format. A
	 * missing or null key becomes null, except active, where getBoolean throws if the key is
	 * absent or not convertible. _id, is_synced and is_read_only are left unset. A bad UUID, enum
	 * name or date text throws to the caller.
	 */
	public static DriverTask parseBean(JSONObject object, DateFormat format) throws Exception{
		DriverTask bean = new DriverTask();
		bean.setDriverSchedule(!object.isNull("driver_schedule_id") ? new DriverSchedule(UUID.fromString(object.getString("driver_schedule_id"))) : null);
		bean.setUser(!object.isNull("user_id") ? new User(UUID.fromString(object.getString("user_id"))) : null);
		bean.setClient(!object.isNull("client_id") ? new Client(UUID.fromString(object.getString("client_id"))) : null);
		bean.setOrder(!object.isNull("order_id") ? new Order(UUID.fromString(object.getString("order_id"))) : null);
		bean.setTerminalShortId(!object.isNull("terminal_short_id") ? object.getString("terminal_short_id") : null);
		bean.setOrderNo(!object.isNull("order_no") ? object.getInt("order_no") : null);
		bean.setTaskAt(!object.isNull("task_at") ? format.parse(object.getString("task_at")) : null);
		bean.setStatus(!object.isNull("status") ? DriverTaskStatus.valueOf(object.getString("status")) : null);
		bean.setDelivery(!object.isNull("delivery_id") ? new Delivery(UUID.fromString(object.getString("delivery_id"))) : null);
		bean.setStatusInfo(!object.isNull("status_info") ? object.getString("status_info") : null);
		bean.setRouteNode(!object.isNull("route_node_id") ? new RouteNode(UUID.fromString(object.getString("route_node_id"))) : null);
		bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		bean.setCreatedAt(!object.isNull("created_at") ? format.parse(object.getString("created_at")) : null);
		bean.setUpdatedAt(!object.isNull("updated_at") ? format.parse(object.getString("updated_at")) : null);
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? format.parse(object.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		// Unlike the other keys, active has no isNull guard, so incoming data must always carry
		// it.
		bean.setActive(object.getBoolean("active"));
		bean.setSource(!object.isNull("source") ? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);
		return bean;
	}

}

/*
 * Maps rows of the refund_settings SQLite table to RefundSettings beans and converts those beans
 * to and from JSON. Each read builds a SQLiteQueryBuilder over the table, projects the columns in
 * `select`, and turns every cursor row into a bean through createBean, which reads columns by
 * position. Writes either pass beans through getInsertRefundSettings into INSERT OR REPLACE
 * statements or add a WelroRiaUpdateBuilder SET clause to an UPDATE. Read methods catch any
 * exception, log it under the "TableWelroRia" tag and return an empty list, null or zero rather
 * than throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.RefundSettings;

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

public class RefundSettingsTableWelroRia{
	
	/**
	 * Projection of only the id column, used by getEmpty so that it fetches row keys without
	 * loading the other fields.
	 */
	public static String[] selectID={
			"id"
	};
	
	/**
	 * The order here is the contract with createBean, which reads index 0 to 9 by position: the
	 * three refund flags at 0 to 2, id at 3, _id at 4, the three timestamps at 5 to 7, sync order
	 * at 8 and active at 9. Reordering or inserting a column without changing createBean moves
	 * every value into the wrong setter.
	 */
	public static String[] select={
			"refund_open_order",
			"refund_paid_order",
			"refund_payment_rw",
			"id",
			"_id",
			"created_at",
			"updated_at",
			"sync_record_last_update",
			"sync_order_column",
			"active"
		};	
	
	/**
	 * Runs the unpaged get and returns element 0, or null when no row matched. Because get logs
	 * errors and returns an empty list, a failed query also gives null here. Every matching row is
	 * still read and turned into a bean before the first one is taken.
	 */
	public static RefundSettings getFirst(String whereSQL, String orderBySQL) {
		List<RefundSettings> beans = get(whereSQL, orderBySQL);
		return (beans.size() > 0) ? beans.get(0) : null;
	}
	
	/**
	 * Same as getFirst, but it goes through getFull, so createBean receives full=true.
	 */
	public static RefundSettings getFirstFull(String whereSQL, String orderBySQL) {
		List<RefundSettings> beans = getFull(whereSQL, orderBySQL);
		return (beans.size() > 0) ? beans.get(0) : null;
	}
	
	/**
	 * Passing limit 1 and offset 0 reads only the first matching row, because the paged get turns
	 * them into the LIMIT clause "0,1".
	 */
	public static RefundSettings getFirst(String whereSQL, String orderBySQL, int limit, int offset) {
		List<RefundSettings> beans = get(whereSQL, orderBySQL, limit, offset);
		return (beans.size() > 0) ? beans.get(0) : null;
	}
	
	public static RefundSettings getFirstFull(String whereSQL, String orderBySQL, int limit, int offset) {
		List<RefundSettings> beans = getFull(whereSQL, orderBySQL, limit, offset);
		return (beans.size() > 0) ? beans.get(0) : null;
	}
	
	/**
	 * Builds "UPDATE refund_settings SET <ub.build()> WHERE id='<id>';" and runs it with execSQL.
	 * A null bean does nothing, and the SET text comes entirely from the builder.
	 */
	public static void update(WelroRiaUpdateBuilder ub, RefundSettings refundSettings) throws SQLException {
		
		if(refundSettings != null)
		{
			// Start time, used only for the elapsed-milliseconds log line below.
			long start = System.currentTimeMillis();
			
			//SQL UPDATE
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append("refund_settings");
			sb.append(" SET ").append(ub.build());
			sb.append(" WHERE ").append("id");
			// The id is written through toString inside single quotes, so the statement matches
			// the row whose id column holds that same text, the form that the insert path stores
			// after sqlEscapeString.
			sb.append("='").append(refundSettings.getId()).append("'");
			sb.append(";");
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL(sb.toString());
			
			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: "+(end-start));
		}
	}
	
	/**
	 * Appends the caller's where text verbatim after WHERE. A null where skips the statement, so
	 * this overload cannot be used to update every row by passing null.
	 */
	public static void update(WelroRiaUpdateBuilder ub, String where) throws SQLException {
		
		if(where != null)
		{
			long start = System.currentTimeMillis();
		
			//SQL UPDATE
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append("refund_settings");
			sb.append(" SET ").append(ub.build());
			sb.append(" WHERE ").append(where);
			sb.append(";");
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL(sb.toString());
			
			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: "+(end-start));
		}
	}
	
	/**
	 * Builds a one-row insert. Each put pairs a column name with its value in the same order as
	 * `select`, and endBean closes the row so that persist can ask for its values.
	 */
	public static WelroRiaInsertBuilder getInsertRefundSettings(RefundSettings refundSettings)
	{																	
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		insert.put("refund_open_order", refundSettings.isRefundOpenOrder());
		insert.put("refund_paid_order", refundSettings.isRefundPaidOrder());
		insert.put("refund_payment_rw", refundSettings.isRefundPaymentRW());
		// sqlEscapeString returns the text wrapped in single quotes with inner quotes doubled, so
		// the id value is already a quoted SQL literal when the builder receives it.
		insert.put("id", refundSettings.getId()!=null ? DatabaseUtils.sqlEscapeString(refundSettings.getId().toString()) : null);
		insert.put("_id", refundSettings.getInternalID());
		// Dates are stored as epoch milliseconds through getTime(). createBean turns them back
		// with new Date(long), and a null date is stored as NULL.
		insert.put("created_at", (refundSettings.getCreatedAt()!=null?refundSettings.getCreatedAt().getTime():null));
		insert.put("updated_at", (refundSettings.getUpdatedAt()!=null?refundSettings.getUpdatedAt().getTime():null));
		insert.put("sync_record_last_update", (refundSettings.getLastSyncAt()!=null?refundSettings.getLastSyncAt().getTime():null));
		insert.put("sync_order_column", refundSettings.getSyncOrder());
		insert.put("active", refundSettings.isActive());
		insert.endBean();
		return insert;
	}
	
	/**
	 * Writes one bean with INSERT OR REPLACE. If the row conflicts with an existing row on a
	 * uniqueness constraint of the table, SQLite replaces that row instead of raising an error. A
	 * null bean does nothing.
	 */
	public static void persist(RefundSettings refundSettings) throws SQLException {
		
		if(refundSettings != null)
		{
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			
			WelroRiaInsertBuilder input = getInsertRefundSettings(refundSettings);
			StringBuilder tmp = new StringBuilder();
			tmp.append("INSERT OR REPLACE INTO ").append("refund_settings");
			tmp.append(" ").append(input.getColumns()).append(" VALUES ");
			// Requests the value tuple for the single bean queued by getInsertRefundSettings.
			tmp.append(input.getNumberOfValues(1));
			tmp.append(";");
			db.execSQL(tmp.toString());
			
			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Persist bean: "+(end-start));
		}
	}
	
	/**
	 * Looks up one row by UUID and returns a new bean, or null when nothing matches. A null uuid
	 * throws inside the try block, is logged, and also ends in null.
	 */
	public static RefundSettings getFull(UUID uuid) 
	{
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere("id = \"" + uuid.toString()+"\"");
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			// Returning from inside the try still runs the finally block, which closes the cursor.
			if (c.moveToFirst()) {
				return createBean(c, null, true);
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns every row that matches whereSQL, with the ORDER BY taken from orderBySQL; a null
	 * orderBySQL adds no ordering. The result is never null, only possibly empty.
	 */
	public static List<RefundSettings> get(String whereSQL, String orderBySQL) 
	{
		List<RefundSettings> beans = new ArrayList<RefundSettings>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere(whereSQL);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBySQL);
			
			// The cursor starts before the first row, so moveToNext visits each row once, starting
			// with the first.
			while (c.moveToNext()) {
				RefundSettings td = createBean(c, null, false);
				beans.add(td);
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}

	/**
	 * Paged read. SQLite accepts "LIMIT offset,count", so limit 20 with offset 40 gives "40,20"
	 * and returns rows 41 to 60 of the ordered result. A limit of zero or less, or an offset below
	 * zero, leaves l null and returns all matching rows.
	 */
	public static List<RefundSettings> get(String whereSQL, String orderBySQL, int limit, int offset) 
	{
		List<RefundSettings> beans = new ArrayList<RefundSettings>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere(whereSQL);
			String l = null;
			if (limit > 0 && offset > -1)
				l = String.valueOf(offset) + ","	+ String.valueOf(limit);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBySQL,  l);
			
			while (c.moveToNext()) {
				beans.add(createBean(c, null, false));
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}
	
	/**
	 * Reads only the id column with the same paging rule, and wraps each row through createEmpty
	 * as a WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String whereSQL, String orderBySQL, int limit, int offset) 
	{
		List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere(whereSQL);
			String l = null;
			if (limit > 0 && offset > -1)
				l = String.valueOf(offset) + ","	+ String.valueOf(limit);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBySQL,  l);
			
			while (c.moveToNext()) {
				beans.add(createEmpty(c));
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}
	
	/**
	 * Same query as get(whereSQL, orderBySQL), but each row goes through createBean with
	 * full=true.
	 */
	public static List<RefundSettings> getFull(String whereSQL, String orderBySQL) 
	{
		List<RefundSettings> beans = new ArrayList<RefundSettings>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere(whereSQL);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBySQL);
			
			while (c.moveToNext()) {
				beans.add(createBean(c, null, true));
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}
	
	/**
	 * Paged form of getFull, with the same LIMIT rule as the paged get.
	 */
	public static List<RefundSettings> getFull(String whereSQL, String orderBySQL, int limit, int offset) 
	{
		List<RefundSettings> beans = new ArrayList<RefundSettings>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere(whereSQL);
			String l = null;
			if (limit > 0 && offset > -1)
				l = String.valueOf(offset) + ","	+ String.valueOf(limit);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBySQL,  l);
			
			while (c.moveToNext()) {
				beans.add(createBean(c, null, true));
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}

	/**
	 * Reads the whole table with no WHERE clause, and applies paging only when limit is above zero
	 * and offset is at least zero.
	 */
	public static List<RefundSettings> getAll(String orderBySQL, int limit, int offset) 
	{
		List<RefundSettings> beans = new ArrayList<RefundSettings>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			String l = null;
			if (limit > 0 && offset > -1)
				l = String.valueOf(offset) + ","	+ String.valueOf(limit);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBySQL,  l);
			
			while (c.moveToNext()) {
				beans.add(createBean(c, null, false));
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}
	
	/**
	 * Same as getAll, but it passes full=true to createBean.
	 */
	public static List<RefundSettings> getFullAll(String orderBySQL, int limit, int offset) 
	{
		List<RefundSettings> beans = new ArrayList<RefundSettings>();
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			String l = null;
			if (limit > 0 && offset > -1)
				l = String.valueOf(offset) + ","	+ String.valueOf(limit);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBySQL,  l);
			
			while (c.moveToNext()) {
				beans.add(createBean(c, null, true));
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return beans;
	}

	/**
	 * Writes many beans. An empty list does nothing, while a null list throws before any work
	 * because isEmpty is called outside any try. Every bean is queued in one builder first, and
	 * the loop then drains it.
	 */
	public static void persist(List<RefundSettings> refundSettings) throws SQLException 
	{

		if (!refundSettings.isEmpty()) 
		{
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			// SQL Insert, split into statements of at most 20 beans

			WelroRiaInsertBuilder input = getInsertRefundSettings(refundSettings);
			ArrayList<String> queries = new ArrayList<String>();
			// The do-while builds at least one statement. For example, 45 beans would give three
			// statements holding 20, 20 and 5 rows.
			do {
				StringBuilder tmp = new StringBuilder();
				tmp.append("INSERT OR REPLACE INTO ").append("refund_settings");
				tmp.append(" ").append(input.getColumns()).append(" VALUES ");
				tmp.append(input.getNumberOfValues(20));
				tmp.append(";");
				queries.add(tmp.toString());
			} while (input.isNext());

			// All statements are built before any of them runs, and they then run in the order
			// they were built.
			for (String q : queries)
				db.execSQL(q);

			long end = System.currentTimeMillis();
			Log.i("TableWelroRia", "Persist bean: " + (end - start));
		}
	}
	
	/**
	 * Reloads the row with the bean's id into the same object and returns that instance. It
	 * returns null when the bean is null, when no row matches, or when getId() is null and the
	 * resulting exception is caught.
	 */
	public static RefundSettings refresh(RefundSettings refundSettings)
	{
		Cursor c = null;
		try
		{
			if(refundSettings != null)
			{
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("refund_settings");
				qb.appendWhere("id = \"" + refundSettings.getId().toString()+"\"");
				c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (c.moveToFirst()) {
					// Passing the existing bean makes createBean overwrite its fields in place
					// instead of allocating a new object.
					return createBean(c, refundSettings, false);
				}
				c.close();
			}
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Runs the same id lookup as refresh and returns the passed instance filled from the row, or
	 * null on a null bean, a missing row or an error.
	 */
	public static RefundSettings refreshFull(RefundSettings refundSettings)
	{
		Cursor c = null;
		try
		{
			if(refundSettings != null)
			{
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("refund_settings");
				qb.appendWhere("id = \"" + refundSettings.getId().toString()+"\"");
				c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (c.moveToFirst()) {
					return createBean(c, refundSettings, false);
				}
				c.close();
			}
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Queues one row per bean in list order, calling endBean after each one, so the builder ends
	 * up holding as many rows as the list has elements.
	 */
	public static WelroRiaInsertBuilder getInsertRefundSettings(List<RefundSettings> refundSettings)
	{																	
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		
		for(RefundSettings v:refundSettings)
		{
			insert.put("refund_open_order", v.isRefundOpenOrder());
			insert.put("refund_paid_order", v.isRefundPaidOrder());
			insert.put("refund_payment_rw", v.isRefundPaymentRW());
			insert.put("id", v.getId()!=null ? DatabaseUtils.sqlEscapeString(v.getId().toString()) : null);
			insert.put("_id", v.getInternalID());
			insert.put("created_at", (v.getCreatedAt()!=null?v.getCreatedAt().getTime():null));
			insert.put("updated_at", (v.getUpdatedAt()!=null?v.getUpdatedAt().getTime():null));
			insert.put("sync_record_last_update", (v.getLastSyncAt()!=null?v.getLastSyncAt().getTime():null));
			insert.put("sync_order_column", v.getSyncOrder());
			insert.put("active", v.isActive());
			insert.endBean();
		}
		
		return insert;
	}
	
	/**
	 * Same lookup as getFull(UUID), but it passes full=false to createBean.
	 */
	public static RefundSettings getRefundSettings(UUID id) {
		Cursor c = null;
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere("id = \"" + id.toString()+"\"");
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (c.moveToFirst()) {
				return createBean(c, null, false);
			}
			c.close();
		}
		catch(Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * count(id) counts only rows whose id is not NULL. The aggregate yields a single row, so the
	 * loop stores that one value. An error is logged and returns 0, which looks the same as no
	 * matches.
	 */
	public static long countOf(String whereSQL) {
		long result = 0;
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("refund_settings");
			qb.appendWhere(whereSQL);
			c = qb.query(WelroRiaDatabaseHelper.getDB(),
					new String[] { "count(id) " }, null, null, null, null, null);
			while (c.moveToNext()) {
				result = c.getLong(0);
			}
			c.close();
		} catch (Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	//BEGIN Json methods
	public static JSONObject getJSONObject(RefundSettings refundSettings, WelroRiaDateInferface dateInferface) throws JSONException
	{
		// Builds the JSON sent out for a bean: the three flags, the two timestamps formatted by
		// dateInferface.parse, and active. id, _id and the sync fields are left out. A null date
		// drops its key, because JSONObject.put with a null value removes the mapping.
		JSONObject b = new JSONObject();
		b.put("refund_open_order", refundSettings.isRefundOpenOrder());
		b.put("refund_paid_order", refundSettings.isRefundPaidOrder());
		b.put("refund_payment_rw", refundSettings.isRefundPaymentRW());
		b.put("created_at", (refundSettings.getCreatedAt()!=null?dateInferface.parse(refundSettings.getCreatedAt()):null));
		b.put("updated_at", (refundSettings.getUpdatedAt()!=null?dateInferface.parse(refundSettings.getUpdatedAt()):null));
		b.put("active", refundSettings.isActive());
		return b;
	}
	
	/**
	 * getBoolean throws JSONException when a flag or active is missing, so those keys are
	 * required. id, the dates and sync_order_column are optional because isNull is true for both a
	 * missing key and JSON null. A date the DateFormat cannot parse raises ParseException to the
	 * caller, and _id is never read.
	 */
	public static RefundSettings parseBean(JSONObject json, DateFormat formatDate) throws Exception
	{
		RefundSettings td = new RefundSettings();
		td.setRefundOpenOrder(json.getBoolean("refund_open_order"));
		td.setRefundPaidOrder(json.getBoolean("refund_paid_order"));
		td.setRefundPaymentRW(json.getBoolean("refund_payment_rw"));
		td.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		td.setCreatedAt(!json.isNull("created_at")?formatDate.parse(json.getString("created_at")):null);
		td.setUpdatedAt(!json.isNull("updated_at")?formatDate.parse(json.getString("updated_at")):null);
		td.setLastSyncAt(!json.isNull("sync_record_last_update")?formatDate.parse(json.getString("sync_record_last_update")):null);
		td.setSyncOrder(!json.isNull("sync_order_column")?json.getLong("sync_order_column"):null);
		td.setActive(json.getBoolean("active"));
		
		return td;
	}
	
	/**
	 * Names the pushed columns in exactly the order getPushableRow writes the values, so the two
	 * lists must be changed together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("refund_open_order");
		array.put("refund_paid_order");
		array.put("refund_payment_rw");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		return array;
	}
	
	/**
	 * Positional counterpart of getJSONObject. A null date is appended as a null entry rather than
	 * skipped, which keeps every value aligned with its name in getPushableAttributes.
	 */
	public static JSONArray getPushableRow(RefundSettings refundSettings, WelroRiaDateInferface dateInferface) throws JSONException {
		JSONArray row = new JSONArray();
		row.put(refundSettings.isRefundOpenOrder());
		row.put(refundSettings.isRefundPaidOrder());
		row.put(refundSettings.isRefundPaymentRW());
		row.put((refundSettings.getCreatedAt()!=null?dateInferface.parse(refundSettings.getCreatedAt()):null));
		row.put((refundSettings.getUpdatedAt()!=null?dateInferface.parse(refundSettings.getUpdatedAt()):null));
		row.put(refundSettings.isActive());
		return row;
	}

	/**
	 * The pushable columns plus id, sync_record_last_update and sync_order_column, which are the
	 * keys parseBean reads when it builds a bean from pulled data.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("refund_open_order");
		array.put("refund_paid_order");
		array.put("refund_payment_rw");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		return array;
	}

	//END Json methods
	
	//BEGIN Bean methods
	public static RefundSettings createBean(Cursor c, RefundSettings refundSettings, boolean full)
	{
		// Reuses the given bean when one is passed, as refresh does, or allocates a new one. It
		// then fills every field from the cursor's current row using the fixed column positions of
		// `select`.
		if(refundSettings == null)
		{
			refundSettings = new RefundSettings();
		}
		
		// SQLite keeps booleans as integers. Any value above 0 becomes true, so 1 gives true and 0
		// gives false, while SQL NULL stays null instead of becoming false.
		refundSettings.setRefundOpenOrder(!c.isNull(0) ? (c.getInt(0) > 0) : null);
		refundSettings.setRefundPaidOrder(!c.isNull(1) ? (c.getInt(1) > 0) : null);
		refundSettings.setRefundPaymentRW(!c.isNull(2) ? (c.getInt(2) > 0) : null);
		// UUID.fromString throws IllegalArgumentException on text that is not in UUID form. That
		// exception reaches the calling query's catch block, which then returns what it has.
		refundSettings.setId((c.getString(3) != null) ? UUID.fromString(c.getString(3)) : null);
		
		refundSettings.setInternalID(!c.isNull(4) ? c.getLong(4) : null);
		// Reverses the getTime() encoding used on insert: the stored millisecond value becomes a
		// Date again.
		refundSettings.setCreatedAt(!c.isNull(5) ? (new Date(c.getLong(5))) : null);
		refundSettings.setUpdatedAt(!c.isNull(6) ? (new Date(c.getLong(6))) : null);
		refundSettings.setLastSyncAt(!c.isNull(7) ? (new Date(c.getLong(7))) : null);
		refundSettings.setSyncOrder(!c.isNull(8) ? c.getLong(8) : null);
		refundSettings.setActive(!c.isNull(9) ? (c.getInt(9) > 0) : null);
		
		return refundSettings;
	}
	
	/**
	 * Builds a bean holding only an id, choosing the Java type from the column's SQLite storage
	 * type: Integer, Float, String or byte[]. A NULL id falls to the default case and leaves the
	 * id unset.
	 */
	public static RefundSettings createEmpty(Cursor c) 
	{
		RefundSettings bean = new RefundSettings();
		switch (c.getType(0))
        {
		  case Cursor.FIELD_TYPE_INTEGER:
			  bean.setId(Integer.valueOf(c.getInt(0)));
			  break;
		
		  case Cursor.FIELD_TYPE_FLOAT:
			  bean.setId(Float.valueOf(c.getFloat(0)));
			  break;
		
		  case Cursor.FIELD_TYPE_STRING:
			  bean.setId(c.getString(0));
			  break;
		
		  case Cursor.FIELD_TYPE_BLOB:
			  bean.setId(c.getBlob(0));
			  break;
        
		  default: break;
        }
		
		return bean;
	}
	//END Bean methods
}

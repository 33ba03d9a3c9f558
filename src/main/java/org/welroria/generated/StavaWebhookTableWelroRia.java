/*
 * Maps rows of the stava_webhooks SQLite table to StavaWebhook beans and back, and converts beans
 * to and from JSON for syncing. Reads build a SQLiteQueryBuilder over the table, project the
 * columns of select and hand each cursor row to createBean, which reads the columns by position,
 * so select and createBean must keep the same order. Writes go the other way:
 * getInsertStavaWebhook loads escaped column values into a WelroRiaInsertBuilder, and persist
 * turns that builder into INSERT OR REPLACE statements. Read methods catch any exception, log it,
 * close their cursor and return null, the list built so far, or zero. Dates are stored as epoch
 * milliseconds.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.StavaWebhook;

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

public class StavaWebhookTableWelroRia
{
	/**
	 * Column projection for full reads; the position of each name is the index createBean reads,
	 * e.g. "id" is 12 and "_id" is 13, so inserting a column anywhere but the end shifts every
	 * later getter in createBean.
	 */
	public static String[] select = {"external_stava_order_id","stava_order_id","order_id","status","predicted_delivery_finish","predicted_at_pickup","delivery_took","transport_took","delivery_finished","finish_comment","failure","failure_reason","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};
	/**
	 * Projection for getEmpty, which needs only the id at index 0 for createEmpty.
	 */
	public static String[] selectID = {"id"};

	/**
	 * Writes all items with INSERT OR REPLACE, so a row that collides with a stored row on a
	 * unique key replaces it instead of failing. An empty list does nothing; a null list throws
	 * NullPointerException at isEmpty.
	 */
	public static void persist(List<StavaWebhook> items) throws SQLException
	{
		if(!items.isEmpty())
		{
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertStavaWebhook(items);
			List<String> queries = new ArrayList<String>();
			// The do-while builds at least one statement; each pass asks the builder for values
			// with argument 20 and stops once isNext reports false. All statements are collected
			// first and then run in order, so if one throws, the earlier ones have already been
			// applied.
			do
			{
				queries.add("INSERT OR REPLACE INTO " + "stava_webhooks" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(20) + ";");
			}
			while(insert.isNext());
			for(String query : queries)
			{
				db.execSQL(query);
			}
			// Logs the elapsed milliseconds of the whole write.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-time));
		}
	}

	/**
	 * Single-bean form of persist; a null item is skipped silently.
	 */
	public static void persist(StavaWebhook item) throws SQLException
	{
		if(item != null)
		{
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertStavaWebhook(item);
			// Argument 1 matches the one row put into the builder.
			db.execSQL("INSERT OR REPLACE INTO " + "stava_webhooks" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-time));
		}
	}

	/**
	 * Looks up one row by its UUID and builds a fresh bean; returns null when no row matches or
	 * anything throws, including a null uuid, whose toString fails inside the try.
	 */
	public static StavaWebhook getStavaWebhook(UUID uuid)
	{
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			// The id is wrapped in double quotes in the WHERE text, and only the first matching
			// row is used.
			query.appendWhere("id = \"" + uuid.toString() + "\"");
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst())
			{
				return createBean(cursor, null, false);
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getStavaWebhook, but passes true as createBean's full flag.
	 */
	public static StavaWebhook getFull(UUID uuid)
	{
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere("id = \"" + uuid.toString() + "\"");
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(cursor.moveToFirst())
			{
				return createBean(cursor, null, true);
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reads every row, optionally ordered and paged; orderBy is raw ORDER BY text, or null for the
	 * table's own order.
	 */
	public static List<StavaWebhook> getAll(String orderBy, int limit, int offset)
	{
		List<StavaWebhook> items = new ArrayList<StavaWebhook>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			// Paging applies only when limit > 0 and offset > -1; SQLite reads "offset,limit" as
			// skip then take, so limit 10 with offset 20 gives "20,10", rows 21 to 30. A limit of
			// 0 or an offset of -1 drops the LIMIT clause and returns every row.
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while(cursor.moveToNext())
			{
				items.add(createBean(cursor, null, false));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Same as getAll, with the full flag set to true.
	 */
	public static List<StavaWebhook> getFullAll(String orderBy, int limit, int offset)
	{
		List<StavaWebhook> items = new ArrayList<StavaWebhook>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while(cursor.moveToNext())
			{
				items.add(createBean(cursor, null, true));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * where is appended as raw SQL text to the WHERE clause, so it must be a valid SQLite
	 * expression over this table's columns. If an exception stops the loop, the rows read before
	 * it are still returned.
	 */
	public static List<StavaWebhook> get(String where, String orderBy, int limit, int offset)
	{
		List<StavaWebhook> items = new ArrayList<StavaWebhook>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere(where);
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while(cursor.moveToNext())
			{
				items.add(createBean(cursor, null, false));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Filtered, paged read like get, with the full flag set to true.
	 */
	public static List<StavaWebhook> getFull(String where, String orderBy, int limit, int offset)
	{
		List<StavaWebhook> items = new ArrayList<StavaWebhook>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere(where);
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while(cursor.moveToNext())
			{
				items.add(createBean(cursor, null, true));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Unpaged filtered read; returns every matching row, or an empty list when none match or the
	 * query fails.
	 */
	public static List<StavaWebhook> get(String where, String orderBy)
	{
		List<StavaWebhook> items = new ArrayList<StavaWebhook>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere(where);
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext())
			{
				items.add(createBean(cursor, null, false));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Unpaged filtered read with the full flag set to true.
	 */
	public static List<StavaWebhook> getFull(String where, String orderBy)
	{
		List<StavaWebhook> items = new ArrayList<StavaWebhook>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere(where);
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext())
			{
				items.add(createBean(cursor, null, true));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Returns lightweight beans that carry only the id, built by createEmpty; each StavaWebhook is
	 * stored as a WelroRiaInterface, so the list is typed to that interface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset)
	{
		List<WelroRiaInterface> items = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere(where);
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while(cursor.moveToNext())
			{
				items.add(createEmpty(cursor));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Counts the rows matching where; returns 0 both when none match and when the query fails, so
	 * a caller cannot tell these cases apart.
	 */
	public static long countOf(String where)
	{
		// This local array shadows the static select field inside countOf.
		String[] select = {"count(id) "};
		long count = 0;
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("stava_webhooks");
			query.appendWhere(where);
			cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
			// An aggregate without GROUP BY yields exactly one row, so this loop runs once.
			while(cursor.moveToNext())
			{
				count = cursor.getLong(0);
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Runs the unlimited get and keeps the first element, so every matching row is read and built
	 * before the rest are dropped; the four-argument form with a limit reads fewer.
	 */
	public static StavaWebhook getFirst(String where, String orderBy)
	{
		List<StavaWebhook> list = get(where, orderBy);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * With limit 1 and offset n this returns the row at position n+1 in orderBy order, e.g. offset
	 * 2 gives the third row; a limit of 0 reads all rows and keeps the first.
	 */
	public static StavaWebhook getFirst(String where, String orderBy, int limit, int offset)
	{
		List<StavaWebhook> list = get(where, orderBy, limit, offset);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Full variant of getFirst; returns null when nothing matches.
	 */
	public static StavaWebhook getFirstFull(String where, String orderBy)
	{
		List<StavaWebhook> list = getFull(where, orderBy);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Full variant of the paged getFirst.
	 */
	public static StavaWebhook getFirstFull(String where, String orderBy, int limit, int offset)
	{
		List<StavaWebhook> list = getFull(where, orderBy, limit, offset);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Applies the SET text from update.build() to the row whose id equals the item's id, wrapped
	 * in single quotes; a null item does nothing. The id is concatenated directly, so a null id
	 * becomes the text 'null' in the condition.
	 */
	public static void update(WelroRiaUpdateBuilder update, StavaWebhook item) throws SQLException
	{
		if(item != null)
		{
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "stava_webhooks" + " SET " + update.build() + " WHERE " + "id" + "='" + item.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-time));
		}
	}

	/**
	 * Same update with a WHERE expression from the caller; a null where skips the statement
	 * entirely instead of updating every row.
	 */
	public static void update(WelroRiaUpdateBuilder update, String where) throws SQLException
	{
		if(where != null)
		{
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "stava_webhooks" + " SET " + update.build() + " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-time));
		}
	}

	/**
	 * Reloads the given bean in place from the row with its id and returns that same object, so
	 * other references to it see the new values. Returns null when the item is null, no row
	 * matches, or the query throws; when no row matches, the item is left unchanged.
	 */
	public static StavaWebhook refresh(StavaWebhook item)
	{
		Cursor cursor = null;
		try
		{
			if(item != null)
			{
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("stava_webhooks");
				query.appendWhere("id = \"" + item.getId().toString() + "\"");
				cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst())
				{
					return createBean(cursor, item, false);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reloads the bean in place like refresh, with the same null cases.
	 */
	public static StavaWebhook refreshFull(StavaWebhook item)
	{
		Cursor cursor = null;
		try
		{
			if(item != null)
			{
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("stava_webhooks");
				query.appendWhere("id = \"" + item.getId().toString() + "\"");
				cursor = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst())
				{
					return createBean(cursor, item, false);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Fills a bean from the current cursor row by column index, creating a new bean when none is
	 * given. The cursor must have been queried with the select projection, or the indexes point at
	 * the wrong columns.
	 */
	public static StavaWebhook createBean(Cursor cursor, StavaWebhook bean, boolean full)
	{
		if(bean == null)
		{
			bean = new StavaWebhook();
		}
		bean.setExternalDeligooOrderId(cursor.getString(0));
		bean.setStavaOrderId(cursor.getString(1));
		bean.setOrderId(cursor.getString(2));
		bean.setStatus(cursor.getString(3));
		// Each nullable number is checked with isNull first, so a NULL column becomes null rather
		// than 0, or a Date at the epoch.
		bean.setPredictedDeliveryFinish(!cursor.isNull(4) ? new Date(cursor.getLong(4)) : null);
		bean.setPredictedAtPickup(!cursor.isNull(5) ? new Date(cursor.getLong(5)) : null);
		bean.setDeliveryTook(!cursor.isNull(6) ? cursor.getInt(6) : null);
		bean.setTransportTook(!cursor.isNull(7) ? cursor.getInt(7) : null);
		bean.setDeliveryFinished(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
		bean.setFinishComment(cursor.getString(9));
		bean.setFailure(cursor.getString(10));
		bean.setFailureReason(cursor.getString(11));
		// The id text must be a valid UUID string, or UUID.fromString throws
		// IllegalArgumentException, which the calling read method catches and logs.
		bean.setId((cursor.getString(12) != null) ? UUID.fromString(cursor.getString(12)) : null);
		bean.setInternalID(!cursor.isNull(13) ? cursor.getLong(13) : null);
		bean.setCreatedAt(!cursor.isNull(14) ? new Date(cursor.getLong(14)) : null);
		bean.setUpdatedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null);
		bean.setLastSyncAt(!cursor.isNull(16) ? new Date(cursor.getLong(16)) : null);
		bean.setSyncOrder(!cursor.isNull(17) ? cursor.getLong(17) : null);
		// active is read as an integer; any positive value becomes true, while 0 or a negative
		// value becomes false.
		bean.setActive(!cursor.isNull(18) ? cursor.getInt(18) > 0 : null);
		return bean;
	}

	/**
	 * Builds a bean that carries only the id from column 0, passing it in the Java type that
	 * matches the cell's SQLite storage class. A NULL id matches no case, so the bean comes back
	 * without an id.
	 */
	public static StavaWebhook createEmpty(Cursor cursor)
	{
		StavaWebhook bean = new StavaWebhook();
		switch(cursor.getType(0))
		{
			case Cursor.FIELD_TYPE_FLOAT :
			bean.setId(cursor.getFloat(0));
			break;
			case Cursor.FIELD_TYPE_INTEGER :
			bean.setId(cursor.getInt(0));
			break;
			case Cursor.FIELD_TYPE_STRING :
			bean.setId(cursor.getString(0));
			break;
			case Cursor.FIELD_TYPE_BLOB :
			bean.setId(cursor.getBlob(0));
			break;
		}
		return bean;
	}

	/**
	 * Converts one bean into insert values keyed by column name and closes the row with endBean.
	 * Strings go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes and
	 * doubles inner quotes, so it's becomes 'it''s'. Numbers and dates (as getTime milliseconds)
	 * are passed unquoted, and nulls are passed as null.
	 */
	public static WelroRiaInsertBuilder getInsertStavaWebhook(StavaWebhook bean)
	{
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("external_stava_order_id", bean.getExternalDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getExternalDeligooOrderId()): null);
		builder.put("stava_order_id", bean.getStavaOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getStavaOrderId()): null);
		builder.put("order_id", bean.getOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderId()): null);
		builder.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus()): null);
		builder.put("predicted_delivery_finish", bean.getPredictedDeliveryFinish() != null ? bean.getPredictedDeliveryFinish().getTime(): null);
		builder.put("predicted_at_pickup", bean.getPredictedAtPickup() != null ? bean.getPredictedAtPickup().getTime(): null);
		builder.put("delivery_took", bean.getDeliveryTook());
		builder.put("transport_took", bean.getTransportTook());
		builder.put("delivery_finished", bean.getDeliveryFinished() != null ? bean.getDeliveryFinished().getTime(): null);
		builder.put("finish_comment", bean.getFinishComment() != null ? DatabaseUtils.sqlEscapeString(bean.getFinishComment()): null);
		builder.put("failure", bean.getFailure() != null ? DatabaseUtils.sqlEscapeString(bean.getFailure()): null);
		builder.put("failure_reason", bean.getFailureReason() != null ? DatabaseUtils.sqlEscapeString(bean.getFailureReason()): null);
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime(): null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime(): null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime(): null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.endBean();
		return builder;
	}

	/**
	 * List form of the same mapping, with endBean called once per bean after its 19 columns; keep
	 * the column order in step with the single-bean form.
	 */
	public static WelroRiaInsertBuilder getInsertStavaWebhook(List<StavaWebhook> beans)
	{
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for(StavaWebhook bean : beans)
		{
			builder.put("external_stava_order_id", bean.getExternalDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getExternalDeligooOrderId()): null);
			builder.put("stava_order_id", bean.getStavaOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getStavaOrderId()): null);
			builder.put("order_id", bean.getOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderId()): null);
			builder.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus()): null);
			builder.put("predicted_delivery_finish", bean.getPredictedDeliveryFinish() != null ? bean.getPredictedDeliveryFinish().getTime(): null);
			builder.put("predicted_at_pickup", bean.getPredictedAtPickup() != null ? bean.getPredictedAtPickup().getTime(): null);
			builder.put("delivery_took", bean.getDeliveryTook());
			builder.put("transport_took", bean.getTransportTook());
			builder.put("delivery_finished", bean.getDeliveryFinished() != null ? bean.getDeliveryFinished().getTime(): null);
			builder.put("finish_comment", bean.getFinishComment() != null ? DatabaseUtils.sqlEscapeString(bean.getFinishComment()): null);
			builder.put("failure", bean.getFailure() != null ? DatabaseUtils.sqlEscapeString(bean.getFailure()): null);
			builder.put("failure_reason", bean.getFailureReason() != null ? DatabaseUtils.sqlEscapeString(bean.getFailureReason()): null);
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime(): null);
			builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime(): null);
			builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime(): null);
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());
			builder.endBean();
		}
		return builder;
	}

	/**
	 * Builds a positional array of 15 values for pushing, in the exact order of
	 * getPushableAttributes, so a receiver pairs them by index; id, _id and the two sync columns
	 * are left out. The supplied dateParser converts the dates.
	 */
	public static JSONArray getPushableRow(StavaWebhook bean, WelroRiaDateInferface dateParser) throws JSONException
	{
		JSONArray row = new JSONArray();
		row.put(bean.getExternalDeligooOrderId() != null ? bean.getExternalDeligooOrderId() : null);
		row.put(bean.getStavaOrderId() != null ? bean.getStavaOrderId() : null);
		row.put(bean.getOrderId() != null ? bean.getOrderId() : null);
		row.put(bean.getStatus() != null ? bean.getStatus() : null);
		row.put(bean.getPredictedDeliveryFinish() != null ? dateParser.parse(bean.getPredictedDeliveryFinish()) : null);
		row.put(bean.getPredictedAtPickup() != null ? dateParser.parse(bean.getPredictedAtPickup()) : null);
		row.put(bean.getDeliveryTook());
		row.put(bean.getTransportTook());
		row.put(bean.getDeliveryFinished() != null ? dateParser.parse(bean.getDeliveryFinished()) : null);
		row.put(bean.getFinishComment() != null ? bean.getFinishComment() : null);
		row.put(bean.getFailure() != null ? bean.getFailure() : null);
		row.put(bean.getFailureReason() != null ? bean.getFailureReason() : null);
		row.put(bean.getCreatedAt() != null ? dateParser.parse(bean.getCreatedAt()) : null);
		row.put(bean.getUpdatedAt() != null ? dateParser.parse(bean.getUpdatedAt()) : null);
		row.put(bean.isActive());
		return row;
	}

	/**
	 * Keyed counterpart of getPushableRow, with the same 15 fields. In org.json, putting a null
	 * value removes the key, so null fields do not appear in the object at all.
	 */
	public static JSONObject getJSONObject(StavaWebhook bean, WelroRiaDateInferface dateParser) throws JSONException
	{
		JSONObject row = new JSONObject();
		row.put("external_stava_order_id", bean.getExternalDeligooOrderId() != null ? bean.getExternalDeligooOrderId() : null);
		row.put("stava_order_id", bean.getStavaOrderId() != null ? bean.getStavaOrderId() : null);
		row.put("order_id", bean.getOrderId() != null ? bean.getOrderId() : null);
		row.put("status", bean.getStatus() != null ? bean.getStatus() : null);
		row.put("predicted_delivery_finish", bean.getPredictedDeliveryFinish() != null ? dateParser.parse(bean.getPredictedDeliveryFinish()) : null);
		row.put("predicted_at_pickup", bean.getPredictedAtPickup() != null ? dateParser.parse(bean.getPredictedAtPickup()) : null);
		row.put("delivery_took", bean.getDeliveryTook());
		row.put("transport_took", bean.getTransportTook());
		row.put("delivery_finished", bean.getDeliveryFinished() != null ? dateParser.parse(bean.getDeliveryFinished()) : null);
		row.put("finish_comment", bean.getFinishComment() != null ? bean.getFinishComment() : null);
		row.put("failure", bean.getFailure() != null ? bean.getFailure() : null);
		row.put("failure_reason", bean.getFailureReason() != null ? bean.getFailureReason() : null);
		row.put("created_at", bean.getCreatedAt() != null ? dateParser.parse(bean.getCreatedAt()) : null);
		row.put("updated_at", bean.getUpdatedAt() != null ? dateParser.parse(bean.getUpdatedAt()) : null);
		row.put("active", bean.isActive());
		return row;
	}

	/**
	 * Names of the 18 columns taken when pulling: the pushable ones plus id,
	 * sync_record_last_update and sync_order_column; _id is not among them.
	 */
	public static JSONArray getPullableAttributes() throws JSONException
	{
		JSONArray row = new JSONArray();
		row.put("external_stava_order_id");
		row.put("stava_order_id");
		row.put("order_id");
		row.put("status");
		row.put("predicted_delivery_finish");
		row.put("predicted_at_pickup");
		row.put("delivery_took");
		row.put("transport_took");
		row.put("delivery_finished");
		row.put("finish_comment");
		row.put("failure");
		row.put("failure_reason");
		row.put("id");
		row.put("created_at");
		row.put("updated_at");
		row.put("sync_record_last_update");
		row.put("sync_order_column");
		row.put("active");
		return row;
	}

	/**
	 * Column names paired by position with getPushableRow; a new field must go in at the same
	 * index in both.
	 */
	public static JSONArray getPushableAttributes() throws JSONException
	{
		JSONArray row = new JSONArray();
		row.put("external_stava_order_id");
		row.put("stava_order_id");
		row.put("order_id");
		row.put("status");
		row.put("predicted_delivery_finish");
		row.put("predicted_at_pickup");
		row.put("delivery_took");
		row.put("transport_took");
		row.put("delivery_finished");
		row.put("finish_comment");
		row.put("failure");
		row.put("failure_reason");
		row.put("created_at");
		row.put("updated_at");
		row.put("active");
		return row;
	}

	/**
	 * Builds a new bean from a pulled JSON object. Each key is read only when isNull is false, and
	 * isNull is true both for a missing key and for a JSON null. Date strings are parsed with the
	 * given DateFormat; a malformed date, a malformed id or a value of the wrong type throws out
	 * of the method. _id is never set here.
	 */
	public static StavaWebhook parseBean(JSONObject object, DateFormat dateParser) throws Exception
	{
		StavaWebhook bean = new StavaWebhook();
		bean.setExternalDeligooOrderId(!object.isNull("external_stava_order_id") ? object.getString("external_stava_order_id") : null);
		bean.setStavaOrderId(!object.isNull("stava_order_id") ? object.getString("stava_order_id") : null);
		bean.setOrderId(!object.isNull("order_id") ? object.getString("order_id") : null);
		bean.setStatus(!object.isNull("status") ? object.getString("status") : null);
		bean.setPredictedDeliveryFinish(!object.isNull("predicted_delivery_finish") ? dateParser.parse(object.getString("predicted_delivery_finish")) : null);
		bean.setPredictedAtPickup(!object.isNull("predicted_at_pickup") ? dateParser.parse(object.getString("predicted_at_pickup")) : null);
		bean.setDeliveryTook(!object.isNull("delivery_took") ? object.getInt("delivery_took") : null);
		bean.setTransportTook(!object.isNull("transport_took") ? object.getInt("transport_took") : null);
		bean.setDeliveryFinished(!object.isNull("delivery_finished") ? dateParser.parse(object.getString("delivery_finished")) : null);
		bean.setFinishComment(!object.isNull("finish_comment") ? object.getString("finish_comment") : null);
		bean.setFailure(!object.isNull("failure") ? object.getString("failure") : null);
		bean.setFailureReason(!object.isNull("failure_reason") ? object.getString("failure_reason") : null);
		// The id must be UUID text such as 123e4567-e89b-12d3-a456-426614174000; anything else
		// throws IllegalArgumentException.
		bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		bean.setCreatedAt(!object.isNull("created_at") ? dateParser.parse(object.getString("created_at")) : null);
		bean.setUpdatedAt(!object.isNull("updated_at") ? dateParser.parse(object.getString("updated_at")) : null);
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateParser.parse(object.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		// Like the other fields, a missing or null "active" leaves the value null.
		bean.setActive(!object.isNull("active") ? object.getBoolean("active") : null);
		return bean;
	}

}

/*
 * Maps rows of the order_print_events SQLite table to OrderPrintEvent beans and back, and converts
 * those beans to and from JSON for syncing. Every read builds a query with SQLiteQueryBuilder over
 * the database from WelroRiaDatabaseHelper, walks the cursor and passes each row to createBean.
 * createBean reads columns by position, so it depends on the order of the select array. Plain
 * reads give the related user, printer, order and order item objects their id only, while the Full
 * variants load each one through its own table class. Writes go through WelroRiaInsertBuilder or
 * WelroRiaUpdateBuilder and run as raw INSERT OR REPLACE or UPDATE statements. Read failures are
 * logged and turned into zero, null or a partial list instead of being thrown.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;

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

public class OrderPrintEventTableWelroRia 
{
	/**
	 * Projection holding only the id column. getEmpty uses it so createEmpty can read the key from
	 * column 0 without loading the rest of the row.
	 */
	public static String[] selectID = {
		"id",
	};
	
	/**
	 * Projection for full rows. createBean reads these columns by position, so index 0 is
	 * receipt_status and index 20 is source; any reordering or insertion here must be matched
	 * there. The insert builders write the same columns in the same order.
	 */
	public static String[] select = {
		"receipt_status",
		"user_id",
		"type",
		"printer_id",
		"printer_name",
		"order_id",
		"order_item_id",
		"creator",
		"bundle",
		"terminal_short_id",
		"transaction_id",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active",
		"is_synced",
		"is_read_only",
		"source",
	};
	
	/**
	 * Counts rows matching the raw where text by selecting count(id), which skips rows whose id is
	 * null. The aggregate yields one row, so the loop keeps its single value. If the query throws,
	 * the error is logged and 0 is returned, which callers cannot tell apart from an empty match.
	 */
	public static long countOf(String where)
	{
		long count = 0;
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			// The where text is used verbatim as SQL, so callers must quote and escape any values
			// inside it themselves.
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, new String[] { "count(id) " }, null, null, null, null, null, null);
			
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
			// Closing in finally releases the cursor on both the success path and the
			// logged-failure path.
			if (cursor != null)
				cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Copies one cursor row, read in the select array's column order, into bean. It creates a new
	 * bean when bean is null; otherwise refresh can update an existing object in place. Text
	 * columns become enums, UUIDs and related objects. When isFull is true, each related id is
	 * resolved through that type's table class; otherwise a stub carrying just the id is built.
	 * Enum text or UUID text that does not parse throws, and the exception passes to the caller.
	 */
	public static OrderPrintEvent createBean(Cursor data, OrderPrintEvent bean, boolean isFull)
	{
		if (bean == null)
		{
			bean = new OrderPrintEvent();
		}
		
		
		bean.setReceiptStatus((data.getString(0) != null ? ReceiptStatus.valueOf(data.getString(0)) : null));
		// With isFull, each related id means one extra call into another table class. A full read
		// of 50 rows with all four links set therefore makes 200 such calls.
		bean.setUser((data.getString(1) != null ? (isFull ? UserTableWelroRia.getUser(UUID.fromString(data.getString(1))) : new User(UUID.fromString(data.getString(1)))) : null));
		bean.setType((data.getString(2) != null ? OrderPrintType.valueOf(data.getString(2)) : null));
		bean.setPrinter((data.getString(3) != null ? (isFull ? PrinterTableWelroRia.getPrinter(UUID.fromString(data.getString(3))) : new Printer(UUID.fromString(data.getString(3)))) : null));
		bean.setPrinterName(data.getString(4));
		bean.setOrder((data.getString(5) != null ? (isFull ? OrderTableWelroRia.getOrder(UUID.fromString(data.getString(5))) : new Order(UUID.fromString(data.getString(5)))) : null));
		bean.setOrderItem((data.getString(6) != null ? (isFull ? OrderItemTableWelroRia.getOrderItem(UUID.fromString(data.getString(6))) : new OrderItem(UUID.fromString(data.getString(6)))) : null));
		bean.setCreator((data.getString(7) != null ? OrderPrintCreator.valueOf(data.getString(7)) : null));
		bean.setBundle(data.getString(8));
		bean.setTerminalShortId(data.getString(9));
		bean.setTransactionID((data.getString(10) != null ? UUID.fromString(data.getString(10)) : null));
		bean.setId((data.getString(11) != null ? UUID.fromString(data.getString(11)) : null));
		// Numeric columns are tested with isNull rather than a null check, because getLong returns
		// a primitive and cannot signal a missing value. The test keeps an absent value as null
		// instead of a number.
		bean.setInternalID((!data.isNull(12) ? data.getLong(12) : null));
		// Timestamps are stored as epoch milliseconds, the same value getTime produces when the
		// insert builders write them.
		bean.setCreatedAt((!data.isNull(13) ? new Date(data.getLong(13)) : null));
		bean.setUpdatedAt((!data.isNull(14) ? new Date(data.getLong(14)) : null));
		bean.setLastSyncAt((!data.isNull(15) ? new Date(data.getLong(15)) : null));
		bean.setSyncOrder((!data.isNull(16) ? data.getLong(16) : null));
		// Flags are stored as integers and any value above 0 reads as true, so 1 gives true and 0
		// gives false.
		bean.setActive((!data.isNull(17) ? data.getInt(17) > 0 : null));
		bean.setSynced((!data.isNull(18) ? data.getInt(18) > 0 : null));
		bean.setReadOnly((!data.isNull(19) ? data.getInt(19) > 0 : null));
		bean.setSource((data.getString(20) != null ? PushableAbstractBean.Source.valueOf(data.getString(20)) : null));
		
		return bean;
	}
	
	/**
	 * Builds a bean holding only the key from column 0 of a selectID row. It chooses the setId
	 * overload by the column's stored SQLite type, and a NULL key skips setId entirely.
	 */
	public static OrderPrintEvent createEmpty(Cursor data)
	{
		OrderPrintEvent bean = new OrderPrintEvent();
		
		switch(data.getType(0))
		{
			case Cursor.FIELD_TYPE_NULL:
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(data.getInt(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				bean.setId(data.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				bean.setId(data.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				bean.setId(data.getBlob(0));
				break;
		}
		
		return bean;
	}
	
	/**
	 * Returns the matching rows as beans with id-only related objects. Paging applies only when
	 * limit is above 0 and offset is 0 or more. For example, limit 10 and offset 20 produce the
	 * SQLite clause 20,10, which skips 20 rows and returns the next 10; any other pair returns
	 * every match. If a row fails to convert, the list holds the rows converted before the error.
	 */
	public static List<OrderPrintEvent> get(String where, String order, int limit, int offset)
	{
		List<OrderPrintEvent> objects = new ArrayList<OrderPrintEvent>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, order, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while(cursor.moveToNext())
			{
				objects.add(createBean(cursor, null, false));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Uses the same filtering and paging as get, but reads only the id column. It returns key-only
	 * beans typed as WelroRiaInterface, so whole rows are never converted.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset)
	{
		List<WelroRiaInterface> objects = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, selectID, null, null, null, null, order, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while(cursor.moveToNext())
			{
				objects.add(createEmpty(cursor));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Same as get, except each bean has its user, printer, order and order item loaded through
	 * their table classes.
	 */
	public static List<OrderPrintEvent> getFull(String where, String order, int limit, int offset)
	{
		List<OrderPrintEvent> objects = new ArrayList<OrderPrintEvent>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, order, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while(cursor.moveToNext())
			{
				objects.add(createBean(cursor, null, true));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Like get with no filter, so every row of the table is considered before ordering and paging.
	 */
	public static List<OrderPrintEvent> getAll(String order, int limit, int offset)
	{
		List<OrderPrintEvent> objects = new ArrayList<OrderPrintEvent>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, order, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while(cursor.moveToNext())
			{
				objects.add(createBean(cursor, null, false));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Full-load counterpart of getAll, with the same paging rule.
	 */
	public static List<OrderPrintEvent> getFullAll(String order, int limit, int offset)
	{
		List<OrderPrintEvent> objects = new ArrayList<OrderPrintEvent>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, order, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while(cursor.moveToNext())
			{
				objects.add(createBean(cursor, null, true));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Returns the first bean of the page get produces, or null when that page is empty or the
	 * query failed. Passing limit 1 and offset 0 keeps the query from converting more rows than
	 * the one returned.
	 */
	public static OrderPrintEvent getFirst(String where, String order, int limit, int offset)
	{
		List<OrderPrintEvent> objects = get(where, order, limit, offset);
		return (objects.size() > 0 ? objects.get(0) : null);
	}
	
	/**
	 * Full-load counterpart of getFirst, using getFull with the same paging rule.
	 */
	public static OrderPrintEvent getFirstFull(String where, String order, int limit, int offset)
	{
		List<OrderPrintEvent> objects = getFull(where, order, limit, offset);
		return (objects.size() > 0 ? objects.get(0) : null);
	}
	
	/**
	 * Looks up one row by its UUID key and returns it fully loaded, or null when no row matches or
	 * any step fails. The id is placed in double quotes inside the where text. SQLite treats a
	 * double-quoted token that names no column as a string literal, so this compares against the
	 * UUID text. A null id throws inside the try and also ends in null.
	 */
	public static OrderPrintEvent getFull(UUID id)
	{
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere("id = \"" + id.toString() + "\"");
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, null);
			
			// Only the first row is converted; any further rows with the same id are ignored.
			if (cursor.moveToFirst())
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
			if (cursor != null)
				cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Stub-loading counterpart of getFull(UUID): related objects carry only their ids, and it
	 * returns null on a miss or failure.
	 */
	public static OrderPrintEvent getOrderPrintEvent(UUID id)
	{
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere("id = \"" + id.toString() + "\"");
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, null);
			
			if (cursor.moveToFirst())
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
			if (cursor != null)
				cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Reloads the row for bean's id and writes its columns into that same bean object, which is
	 * returned. It returns null for a null bean, a bean without an id, a missing row or a failure.
	 * A missing row leaves the bean untouched, but a conversion failure partway through can leave
	 * some fields already overwritten.
	 */
	public static OrderPrintEvent refresh(OrderPrintEvent bean)
	{
		Cursor cursor = null;
		
		if (bean != null)
		{
			try
			{
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("order_print_events");
				builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
				
				SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
				cursor = builder.query(db, select, null, null, null, null, null);
				
				if (cursor.moveToFirst())
				{
					return createBean(cursor, bean, false);
				}
			}
			catch(Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Same as refresh, except the reloaded related objects are fetched in full through their table
	 * classes.
	 */
	public static OrderPrintEvent refreshFull(OrderPrintEvent bean)
	{
		Cursor cursor = null;
		
		if (bean != null)
		{
			try
			{
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("order_print_events");
				builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
				
				SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
				cursor = builder.query(db, select, null, null, null, null, null);
				
				if (cursor.moveToFirst())
				{
					return createBean(cursor, bean, true);
				}
			}
			catch(Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Column names sent when pushing, in the exact order getPushableRow fills its array, so the
	 * two must change together. The id, _id, sync_record_last_update, sync_order_column, is_synced
	 * and is_read_only columns are not in this list.
	 */
	public static JSONArray getPushableAttributes() throws JSONException
	{
		JSONArray attributes = new JSONArray();
		
		attributes.put("receipt_status");
		attributes.put("user_id");
		attributes.put("type");
		attributes.put("printer_id");
		attributes.put("printer_name");
		attributes.put("order_id");
		attributes.put("order_item_id");
		attributes.put("creator");
		attributes.put("bundle");
		attributes.put("terminal_short_id");
		attributes.put("transaction_id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");
		attributes.put("source");
		
		return attributes;
	}
	
	/**
	 * Column names expected when pulling. Unlike the push list, it includes id and the two sync
	 * columns, matching the keys parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException
	{
		JSONArray attributes = new JSONArray();
		
		attributes.put("receipt_status");
		attributes.put("user_id");
		attributes.put("type");
		attributes.put("printer_id");
		attributes.put("printer_name");
		attributes.put("order_id");
		attributes.put("order_item_id");
		attributes.put("creator");
		attributes.put("bundle");
		attributes.put("terminal_short_id");
		attributes.put("transaction_id");
		attributes.put("id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("sync_record_last_update");
		attributes.put("sync_order_column");
		attributes.put("active");
		attributes.put("source");
		
		return attributes;
	}
	
	/**
	 * Builds one positional array whose nth entry belongs to the nth name from
	 * getPushableAttributes. Null fields still take a slot, so positions stay aligned. Related
	 * objects are reduced to their id text, and dates are passed through inferface.parse.
	 */
	public static JSONArray getPushableRow(OrderPrintEvent bean, WelroRiaDateInferface inferface) throws JSONException
	{
		JSONArray row = new JSONArray();
		
		row.put((bean.getReceiptStatus() != null ? bean.getReceiptStatus().toString() : null));
		row.put((bean.getUser() != null ? bean.getUser().getId().toString() : null));
		row.put((bean.getType() != null ? bean.getType().toString() : null));
		row.put((bean.getPrinter() != null ? bean.getPrinter().getId().toString() : null));
		row.put((bean.getPrinterName() != null ? bean.getPrinterName() : null));
		row.put((bean.getOrder() != null ? bean.getOrder().getId().toString() : null));
		row.put((bean.getOrderItem() != null ? bean.getOrderItem().getId().toString() : null));
		row.put((bean.getCreator() != null ? bean.getCreator().toString() : null));
		row.put((bean.getBundle() != null ? bean.getBundle() : null));
		row.put((bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null));
		row.put((bean.getTransactionID() != null ? bean.getTransactionID().toString() : null));
		row.put((bean.getCreatedAt() != null ? inferface.parse(bean.getCreatedAt()) : null));
		row.put((bean.getUpdatedAt() != null ? inferface.parse(bean.getUpdatedAt()) : null));
		row.put(bean.isActive());
		row.put((bean.getSource() != null ? bean.getSource().toString() : null));
		
		return row;
	}
	
	/**
	 * Keyed counterpart of getPushableRow with the same fields. With Android's JSONObject, putting
	 * a null value removes the key, so empty fields are absent from the result rather than present
	 * as null.
	 */
	public static JSONObject getJSONObject(OrderPrintEvent bean, WelroRiaDateInferface inferface) throws JSONException
	{
		JSONObject row = new JSONObject();
		
		row.put("receipt_status", (bean.getReceiptStatus() != null ? bean.getReceiptStatus().toString() : null));
		row.put("user_id", (bean.getUser() != null ? bean.getUser().getId().toString() : null));
		row.put("type", (bean.getType() != null ? bean.getType().toString() : null));
		row.put("printer_id", (bean.getPrinter() != null ? bean.getPrinter().getId().toString() : null));
		row.put("printer_name", (bean.getPrinterName() != null ? bean.getPrinterName() : null));
		row.put("order_id", (bean.getOrder() != null ? bean.getOrder().getId().toString() : null));
		row.put("order_item_id", (bean.getOrderItem() != null ? bean.getOrderItem().getId().toString() : null));
		row.put("creator", (bean.getCreator() != null ? bean.getCreator().toString() : null));
		row.put("bundle", (bean.getBundle() != null ? bean.getBundle() : null));
		row.put("terminal_short_id", (bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null));
		row.put("transaction_id", (bean.getTransactionID() != null ? bean.getTransactionID().toString() : null));
		row.put("created_at", (bean.getCreatedAt() != null ? inferface.parse(bean.getCreatedAt()) : null));
		row.put("updated_at", (bean.getUpdatedAt() != null ? inferface.parse(bean.getUpdatedAt()) : null));
		row.put("active", bean.isActive());
		row.put("source", (bean.getSource() != null ? bean.getSource().toString() : null));
		
		return row;
	}
	
	/**
	 * Builds a bean from a pulled JSON object, reading dates with the given format and linking
	 * related objects as id-only stubs. Missing or null keys become null fields, except active.
	 * getBoolean requires active to be present as a boolean or a true/false string, and otherwise
	 * throws a JSONException. Unknown enum names, malformed UUIDs and unparseable dates also
	 * throw, so the whole row is rejected.
	 */
	public static OrderPrintEvent parseBean(JSONObject row, DateFormat format) throws Exception
	{
		OrderPrintEvent bean = new OrderPrintEvent();
		
		bean.setReceiptStatus((!row.isNull("receipt_status") ? ReceiptStatus.valueOf(row.getString("receipt_status")) : null));
		bean.setUser((!row.isNull("user_id") ? new User(UUID.fromString(row.getString("user_id"))) : null));
		bean.setType((!row.isNull("type") ? OrderPrintType.valueOf(row.getString("type")) : null));
		bean.setPrinter((!row.isNull("printer_id") ? new Printer(UUID.fromString(row.getString("printer_id"))) : null));
		bean.setPrinterName((!row.isNull("printer_name") ? row.getString("printer_name") : null));
		bean.setOrder((!row.isNull("order_id") ? new Order(UUID.fromString(row.getString("order_id"))) : null));
		bean.setOrderItem((!row.isNull("order_item_id") ? new OrderItem(UUID.fromString(row.getString("order_item_id"))) : null));
		bean.setCreator((!row.isNull("creator") ? OrderPrintCreator.valueOf(row.getString("creator")) : null));
		bean.setBundle((!row.isNull("bundle") ? row.getString("bundle") : null));
		bean.setTerminalShortId((!row.isNull("terminal_short_id") ? row.getString("terminal_short_id") : null));
		bean.setTransactionID((!row.isNull("transaction_id") ? UUID.fromString(row.getString("transaction_id")) : null));
		// The key comes from the JSON id. _id, is_synced and is_read_only are never set here, so
		// those fields keep whatever a new bean starts with.
		bean.setId((!row.isNull("id") ? UUID.fromString(row.getString("id")) : null));
		bean.setCreatedAt((!row.isNull("created_at") ? format.parse(row.getString("created_at")) : null));
		bean.setUpdatedAt((!row.isNull("updated_at") ? format.parse(row.getString("updated_at")) : null));
		bean.setLastSyncAt((!row.isNull("sync_record_last_update") ? format.parse(row.getString("sync_record_last_update")) : null));
		bean.setSyncOrder((!row.isNull("sync_order_column") ? row.getLong("sync_order_column") : null));
		bean.setActive(row.getBoolean("active"));
		bean.setSource((!row.isNull("source") ? PushableAbstractBean.Source.valueOf(row.getString("source")) : null));
		
		return bean;
	}
	
	/**
	 * Reads a light view of matching rows with only id, updated_at, sync_order_column, is_synced
	 * and active set on each bean. Paging follows the same rule as get, and a failure leaves the
	 * beans read so far.
	 */
	public static List<OrderPrintEvent> getOldBean(String where, String order, int limit, int offset)
	{
		Cursor cursor = null;
		List<OrderPrintEvent> beans = new ArrayList<OrderPrintEvent>();
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, new String[] { "id", "updated_at", "sync_order_column", "is_synced", "active" }, null, null, null, null, order, (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while (cursor.moveToNext())
			{
				OrderPrintEvent event = new OrderPrintEvent();
				
				// Indexes 0 to 4 follow the inline projection above, not the select array, so
				// createBean cannot be used here.
				event.setId((cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null));
				event.setUpdatedAt((!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null));
				event.setSyncOrder((!cursor.isNull(2) ? cursor.getLong(2) : null));
				event.setSynced((!cursor.isNull(3) ? cursor.getInt(3) > 0 : null));
				event.setActive((!cursor.isNull(4) ? cursor.getInt(4) > 0 : null));
				
				beans.add(event);
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return beans;
	}
	
	/**
	 * Unpaged form, so every match is converted before the first is taken; a broad where clause
	 * costs a full read for one result.
	 */
	public static OrderPrintEvent getFirst(String where, String order)
	{
		List<OrderPrintEvent> objects = get(where, order);
		return (objects.size() > 0 ? objects.get(0) : null);
	}
	
	public static OrderPrintEvent getFirstFull(String where, String order)
	{
		List<OrderPrintEvent> objects = getFull(where, order);
		return (objects.size() > 0 ? objects.get(0) : null);
	}
	
	/**
	 * Unpaged form of get. Ordering still applies, and an error leaves the rows already converted.
	 */
	public static List<OrderPrintEvent> get(String where, String order)
	{
		List<OrderPrintEvent> objects = new ArrayList<OrderPrintEvent>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, order, null);
			
			while(cursor.moveToNext())
			{
				objects.add(createBean(cursor, null, false));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Unpaged form of getFull, loading related objects for every matching row.
	 */
	public static List<OrderPrintEvent> getFull(String where, String order)
	{
		List<OrderPrintEvent> objects = new ArrayList<OrderPrintEvent>();
		Cursor cursor = null;
		
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_print_events");
			builder.appendWhere(where);
			
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			cursor = builder.query(db, select, null, null, null, null, order, null);
			
			while(cursor.moveToNext())
			{
				objects.add(createBean(cursor, null, true));
			}
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return objects;
	}
	
	/**
	 * Runs an UPDATE against the row whose id equals the event's id, using the SET text from the
	 * builder, and logs the elapsed milliseconds. A null event does nothing. The id is
	 * concatenated as text between single quotes, so a null id becomes 'null' and matches no UUID
	 * row. Errors from execSQL are not caught and reach the caller.
	 */
	public static void update(WelroRiaUpdateBuilder bean, OrderPrintEvent event) throws SQLException
	{
		if (event != null)
		{
			long timeStart = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "order_print_events" + " SET " + bean.build() + " WHERE " + "id" + "='" + event.getId() + "'" + ";");
			
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - timeStart));
		}
	}
	
	/**
	 * Same as the other update but with a caller-supplied where clause, which is pasted in as is.
	 * A null clause skips the statement entirely, so this method never issues an UPDATE without a
	 * WHERE.
	 */
	public static void update(WelroRiaUpdateBuilder bean, String where) throws SQLException
	{
		if (where != null)
		{
			long timeStart = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "order_print_events" + " SET " + bean.build() + " WHERE " + where + ";");
			
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - timeStart));
		}
	}
	
	/**
	 * Fills one insert builder with a row per event, in list order, each row closed by endBean.
	 * Text values go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes and
	 * doubles any quote inside, so a printer name Bar's becomes 'Bar''s'. Dates become epoch
	 * milliseconds, and numbers and flags are passed as they are.
	 */
	public static WelroRiaInsertBuilder getInsertOrderPrintEvent(List<OrderPrintEvent> orderPrintorderPrintEvents)
	{
		WelroRiaInsertBuilder bean = new WelroRiaInsertBuilder();
		
		for(OrderPrintEvent orderPrintorderPrintEvent : orderPrintorderPrintEvents)
		{
			bean.put("receipt_status", (orderPrintorderPrintEvent.getReceiptStatus() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getReceiptStatus().toString()) : null));
			bean.put("user_id", (orderPrintorderPrintEvent.getUser() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getUser().getId().toString()) : null));
			bean.put("type", (orderPrintorderPrintEvent.getType() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getType().toString()) : null));
			bean.put("printer_id", (orderPrintorderPrintEvent.getPrinter() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getPrinter().getId().toString()) : null));
			bean.put("printer_name", (orderPrintorderPrintEvent.getPrinterName() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getPrinterName()) : null));
			bean.put("order_id", (orderPrintorderPrintEvent.getOrder() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getOrder().getId().toString()) : null));
			bean.put("order_item_id", (orderPrintorderPrintEvent.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getOrderItem().getId().toString()) : null));
			bean.put("creator", (orderPrintorderPrintEvent.getCreator() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getCreator().toString()) : null));
			bean.put("bundle", (orderPrintorderPrintEvent.getBundle() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getBundle()) : null));
			bean.put("terminal_short_id", (orderPrintorderPrintEvent.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getTerminalShortId()) : null));
			bean.put("transaction_id", (orderPrintorderPrintEvent.getTransactionID() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getTransactionID().toString()) : null));
			bean.put("id", (orderPrintorderPrintEvent.getId() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getId().toString()) : null));
			// The internal _id read back by createBean is written unchanged, so a bean loaded from
			// this table carries that value when persisted again.
			bean.put("_id", orderPrintorderPrintEvent.getInternalID());
			bean.put("created_at", (orderPrintorderPrintEvent.getCreatedAt() != null ? orderPrintorderPrintEvent.getCreatedAt().getTime() : null));
			bean.put("updated_at", (orderPrintorderPrintEvent.getUpdatedAt() != null ? orderPrintorderPrintEvent.getUpdatedAt().getTime() : null));
			bean.put("sync_record_last_update", (orderPrintorderPrintEvent.getLastSyncAt() != null ? orderPrintorderPrintEvent.getLastSyncAt().getTime() : null));
			bean.put("sync_order_column", orderPrintorderPrintEvent.getSyncOrder());
			bean.put("active", orderPrintorderPrintEvent.isActive());
			bean.put("is_synced", orderPrintorderPrintEvent.isSynced());
			bean.put("is_read_only", orderPrintorderPrintEvent.isReadOnly());
			bean.put("source", (orderPrintorderPrintEvent.getSource() != null ? DatabaseUtils.sqlEscapeString(orderPrintorderPrintEvent.getSource().toString()) : null));
			
			bean.endBean();
		}
		
		return bean;
	}
	
	/**
	 * Single-event form of the builder above, with the same escaping, conversions and column
	 * order, and one endBean.
	 */
	public static WelroRiaInsertBuilder getInsertOrderPrintEvent(OrderPrintEvent orderPrintOrderPrintEvent)
	{
		WelroRiaInsertBuilder bean = new WelroRiaInsertBuilder();
		
		bean.put("receipt_status", (orderPrintOrderPrintEvent.getReceiptStatus() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getReceiptStatus().toString()) : null));
		bean.put("user_id", (orderPrintOrderPrintEvent.getUser() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getUser().getId().toString()) : null));
		bean.put("type", (orderPrintOrderPrintEvent.getType() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getType().toString()) : null));
		bean.put("printer_id", (orderPrintOrderPrintEvent.getPrinter() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getPrinter().getId().toString()) : null));
		bean.put("printer_name", (orderPrintOrderPrintEvent.getPrinterName() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getPrinterName()) : null));
		bean.put("order_id", (orderPrintOrderPrintEvent.getOrder() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getOrder().getId().toString()) : null));
		bean.put("order_item_id", (orderPrintOrderPrintEvent.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getOrderItem().getId().toString()) : null));
		bean.put("creator", (orderPrintOrderPrintEvent.getCreator() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getCreator().toString()) : null));
		bean.put("bundle", (orderPrintOrderPrintEvent.getBundle() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getBundle()) : null));
		bean.put("terminal_short_id", (orderPrintOrderPrintEvent.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getTerminalShortId()) : null));
		bean.put("transaction_id", (orderPrintOrderPrintEvent.getTransactionID() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getTransactionID().toString()) : null));
		bean.put("id", (orderPrintOrderPrintEvent.getId() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getId().toString()) : null));
		bean.put("_id", orderPrintOrderPrintEvent.getInternalID());
		bean.put("created_at", (orderPrintOrderPrintEvent.getCreatedAt() != null ? orderPrintOrderPrintEvent.getCreatedAt().getTime() : null));
		bean.put("updated_at", (orderPrintOrderPrintEvent.getUpdatedAt() != null ? orderPrintOrderPrintEvent.getUpdatedAt().getTime() : null));
		bean.put("sync_record_last_update", (orderPrintOrderPrintEvent.getLastSyncAt() != null ? orderPrintOrderPrintEvent.getLastSyncAt().getTime() : null));
		bean.put("sync_order_column", orderPrintOrderPrintEvent.getSyncOrder());
		bean.put("active", orderPrintOrderPrintEvent.isActive());
		bean.put("is_synced", orderPrintOrderPrintEvent.isSynced());
		bean.put("is_read_only", orderPrintOrderPrintEvent.isReadOnly());
		bean.put("source", (orderPrintOrderPrintEvent.getSource() != null ? DatabaseUtils.sqlEscapeString(orderPrintOrderPrintEvent.getSource().toString()) : null));
		
		bean.endBean();
		
		return bean;
	}
	
	/**
	 * Writes all beans with INSERT OR REPLACE, so a bean whose key conflicts with an existing row
	 * replaces that row. An empty list does nothing. Every statement is built before any runs;
	 * with 45 beans the batching yields three statements carrying 20, 20 and 5 rows. Each execSQL
	 * runs on its own, so a failure in a later batch leaves earlier batches written unless the
	 * caller holds a transaction. The exception reaches the caller.
	 */
	public static void persist(List<OrderPrintEvent> beans) throws SQLException
	{
		if (!beans.isEmpty())
		{
			long timeStart = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder sql = getInsertOrderPrintEvent(beans);
			ArrayList<String> queries = new ArrayList<String>();
			
			// one INSERT statement per batch of up to 20 rows
			do
			{
				// The do-while emits at least one statement, and the non-empty check above
				// guarantees that first statement has rows to carry.
				queries.add("INSERT OR REPLACE INTO " + "order_print_events" + " " + sql.getColumns() + " VALUES " +
						sql.getNumberOfValues(20) + ";");
			} while (sql.isNext());
			
			for (String query : queries)
			{
				db.execSQL(query);
			}
			
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - timeStart));
		}
	}
	
	/**
	 * Writes one bean with a single INSERT OR REPLACE. A null bean does nothing, and errors from
	 * the statement reach the caller.
	 */
	public static void persist(OrderPrintEvent orderPrintOrderPrintEvent) throws SQLException
	{
		if (orderPrintOrderPrintEvent != null)
		{
			long timeStart = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder sql = getInsertOrderPrintEvent(orderPrintOrderPrintEvent);
			db.execSQL("INSERT OR REPLACE INTO " + "order_print_events" + " " + sql.getColumns() + " VALUES " +
					sql.getNumberOfValues(1) + ";");
			
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - timeStart));
		}
	}
}

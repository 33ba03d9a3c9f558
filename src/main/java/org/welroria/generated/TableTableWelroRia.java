/*
 * Maps Table beans to and from rows of the SQLite "tables" table, and to and from JSON. Writes
 * pass each bean's fields through a WelroRiaInsertBuilder and run INSERT OR REPLACE, while updates
 * paste builder output into an UPDATE statement. Reads query through SQLiteQueryBuilder with the
 * shared select column list, and createBean reads columns by position; each "Full" variant loads
 * the Room row as well. Query methods catch every exception, log it, close the cursor and return
 * null, the rows read so far, or 0. The JSON helpers name the synced columns, serialize the
 * pushable fields and rebuild a bean from a JSON object.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;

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
 * Stateless holder of static helpers; every method takes the database from
 * WelroRiaDatabaseHelper.getDB() on each call.
 */
public class TableTableWelroRia
{
	/**
	 * Column order is part of the contract: createBean reads these by index 0 to 16, so adding or
	 * reordering a name here needs the matching index change there.
	 */
	public static String[] select = new String[]
	{ 
        "room_id", 		"number", 		"code", 		"qr_code", 		"name", 		"beacon_id", 		"settings", 		"id", 		"_id", 		"created_at", 		"updated_at", 		"sync_record_last_update", 		"sync_order_column", 		"active", 		"is_synced", 		"is_read_only", 		"source"
	};
	
	/**
	 * Projection used by getEmpty, so createEmpty only ever sees the id at column 0.
	 */
	public static String[] selectID = new String[]
	{ 
        "id"
	};

	public static void persist(List<Table> listEntity) throws SQLException
	{
	    // An empty list returns before the database is opened, so no empty INSERT is ever built.
	    if(listEntity.isEmpty())
	        return;
		long cTime = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		// The builder holds a row for every bean before any SQL runs, so a failure while building
		// leaves the table untouched.
		WelroRiaInsertBuilder insertBuilder = getInsertTable(listEntity);
		ArrayList<String> lst = new ArrayList<String>();
		// one INSERT statement per batch of up to 20 rows
		do
		{
			lst.add("INSERT OR REPLACE INTO " + "tables" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";"); 
		}
		while(insertBuilder.isNext());
		// No transaction is opened here, so if a later batch fails, the batches already executed
		// stay written.
		for(String s:lst)
			db.execSQL(s);
		// Logged figure is elapsed wall time in milliseconds, covering both building and
		// execution.
		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - cTime));
	}

	/**
	 * A null bean is ignored without error or log; INSERT OR REPLACE deletes any row it conflicts
	 * with on a unique key and writes this one.
	 */
	public static void persist(Table bean) throws SQLException
	{
		if(bean != null)
		{
		    long cTime = System.currentTimeMillis();
		    
		    SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		    WelroRiaInsertBuilder insertBuilder = getInsertTable(bean);
		    db.execSQL("INSERT OR REPLACE INTO " + "tables" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";");
		    
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - cTime));
		}
	}

	/**
	 * The SET clause comes entirely from updateBuilder; the row is matched on its text id, and a
	 * null id is concatenated as the text 'null'.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, Table bean) throws SQLException
	{
		if(bean != null)
		{
			long cTime = System.currentTimeMillis();
			WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "tables" + " SET " + updateBuilder.build() +  " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - cTime));
		}
	}

	/**
	 * The where text is pasted into the statement as is, and a null where skips the update
	 * entirely rather than touching every row.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, String where) throws SQLException
	{
		if(where != null)
		{
			long cTime = System.currentTimeMillis();
			WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "tables" + " SET " + updateBuilder.build() +  " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - cTime));
		}
	}

	/**
	 * Builds a bean holding only its id, picking the setId overload that matches the SQLite
	 * storage type of column 0; a NULL value matches no case and leaves the id unset.
	 */
	public static Table createEmpty(Cursor cursor)
	{
		Table bean = new Table();
		switch(cursor.getType(0))
		{
			case Cursor.FIELD_TYPE_BLOB:
			{
				bean.setId(cursor.getBlob(0));
				break;
			}
			case Cursor.FIELD_TYPE_INTEGER:
			{
				bean.setId(cursor.getInt(0));
				break;
			}
			case Cursor.FIELD_TYPE_FLOAT:
			{
				bean.setId(cursor.getFloat(0));
				break;
			}
			case Cursor.FIELD_TYPE_STRING:
			{
				bean.setId(cursor.getString(0));
				break;
			}
		}
		
		return bean;
	}

	/**
	 * Fills the given bean in place when one is passed, which is how refresh updates the caller's
	 * object; otherwise a new Table is made.
	 */
	public static Table createBean(Cursor cursor, Table bean, boolean includeR)
	{
		if(bean == null)
		{
			bean = new Table();
		}
		// Column 0 is room_id. With includeR the Room is loaded through RoomTableWelroRia; without
		// it, a Room is built holding only the id. A malformed UUID string throws here, which the
		// query methods catch, so they return the rows read so far or null.
		bean.setRoom(cursor.getString(0) != null?includeR?RoomTableWelroRia.getRoom(UUID.fromString(cursor.getString(0))):new Room(UUID.fromString(cursor.getString(0))):null);
		// getInt returns 0 for NULL, so the isNull check keeps a missing number as null instead of
		// 0.
		bean.setNumber(!cursor.isNull(1)?cursor.getInt(1):null);
		bean.setCode(cursor.getString(2));
		bean.setQrCode(cursor.getString(3));
		bean.setName(cursor.getString(4));
		bean.setBeaconId(cursor.getString(5));
		bean.setSettings(cursor.getString(6));
		// Column 7 is the UUID text written by getInsertTable; column 8 is the separate numeric
		// _id.
		bean.setId(cursor.getString(7) != null?UUID.fromString(cursor.getString(7)):null);
		bean.setInternalID(!cursor.isNull(8)?cursor.getLong(8):null);
		// Dates are stored as epoch milliseconds, the same getTime() values getInsertTable writes.
		bean.setCreatedAt(!cursor.isNull(9)?new Date(cursor.getLong(9)):null);
		bean.setUpdatedAt(!cursor.isNull(10)?new Date(cursor.getLong(10)):null);
		bean.setLastSyncAt(!cursor.isNull(11)?new Date(cursor.getLong(11)):null);
		bean.setSyncOrder(!cursor.isNull(12)?cursor.getLong(12):null);
		// Any positive stored value reads as true and 0 or a negative one as false, while NULL
		// stays null; the same rule holds for is_synced and is_read_only.
		bean.setActive(!cursor.isNull(13)?cursor.getInt(13) > 0:null);
		bean.setSynced(!cursor.isNull(14)?cursor.getInt(14) > 0:null);
		bean.setReadOnly(!cursor.isNull(15)?cursor.getInt(15) > 0 ? true: false:null);
		// Source is stored as the enum constant's name; a name with no matching constant makes
		// valueOf throw, which the calling query catches.
		bean.setSource(cursor.getString(16) != null?PushableAbstractBean.Source.valueOf(cursor.getString(16)):null);
		return bean;
	}

	/**
	 * String values are escaped with sqlEscapeString, which wraps them in single quotes and
	 * doubles inner quotes, so Bob's becomes 'Bob''s'. Numbers, booleans and millisecond
	 * timestamps go in unquoted, and endBean closes each bean's row.
	 */
	public static WelroRiaInsertBuilder getInsertTable(List<Table> listEntity)
	{
		WelroRiaInsertBuilder iBuilder = new WelroRiaInsertBuilder();
		for(Table bean:listEntity)
		{
			iBuilder.put("room_id", bean.getRoom() != null?DatabaseUtils.sqlEscapeString(bean.getRoom().getId().toString()):null);
			iBuilder.put("number", bean.getNumber());
			iBuilder.put("code", bean.getCode() != null?DatabaseUtils.sqlEscapeString(bean.getCode()):null);
			iBuilder.put("qr_code", bean.getQrCode() != null?DatabaseUtils.sqlEscapeString(bean.getQrCode()):null);
			iBuilder.put("name", bean.getName() != null?DatabaseUtils.sqlEscapeString(bean.getName()):null);
			iBuilder.put("beacon_id", bean.getBeaconId() != null?DatabaseUtils.sqlEscapeString(bean.getBeaconId()):null);
			iBuilder.put("settings", bean.getSettings() != null?DatabaseUtils.sqlEscapeString(bean.getSettings()):null);
			iBuilder.put("id", bean.getId() != null?DatabaseUtils.sqlEscapeString(bean.getId().toString()):null);
			iBuilder.put("_id", bean.getInternalID());
			iBuilder.put("created_at", bean.getCreatedAt() != null?bean.getCreatedAt().getTime():null);
			iBuilder.put("updated_at", bean.getUpdatedAt() != null?bean.getUpdatedAt().getTime():null);
			iBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null?bean.getLastSyncAt().getTime():null);
			iBuilder.put("sync_order_column", bean.getSyncOrder());
			iBuilder.put("active", bean.isActive());
			iBuilder.put("is_synced", bean.isSynced());
			iBuilder.put("is_read_only", bean.isReadOnly());
			iBuilder.put("source", bean.getSource() != null?DatabaseUtils.sqlEscapeString(bean.getSource().toString()):null);
			iBuilder.endBean();
		}
		return iBuilder;
	}

	/**
	 * Single-bean form of the mapping above; both must change together or a single persist writes
	 * different columns than a batch.
	 */
	public static WelroRiaInsertBuilder getInsertTable(Table bean)
	{
		WelroRiaInsertBuilder iBuilder = new WelroRiaInsertBuilder();
		iBuilder.put("room_id", bean.getRoom() != null?DatabaseUtils.sqlEscapeString(bean.getRoom().getId().toString()):null);
		iBuilder.put("number", bean.getNumber());
		iBuilder.put("code", bean.getCode() != null?DatabaseUtils.sqlEscapeString(bean.getCode()):null);
		iBuilder.put("qr_code", bean.getQrCode() != null?DatabaseUtils.sqlEscapeString(bean.getQrCode()):null);
		iBuilder.put("name", bean.getName() != null?DatabaseUtils.sqlEscapeString(bean.getName()):null);
		iBuilder.put("beacon_id", bean.getBeaconId() != null?DatabaseUtils.sqlEscapeString(bean.getBeaconId()):null);
		iBuilder.put("settings", bean.getSettings() != null?DatabaseUtils.sqlEscapeString(bean.getSettings()):null);
		iBuilder.put("id", bean.getId() != null?DatabaseUtils.sqlEscapeString(bean.getId().toString()):null);
		iBuilder.put("_id", bean.getInternalID());
		iBuilder.put("created_at", bean.getCreatedAt() != null?bean.getCreatedAt().getTime():null);
		iBuilder.put("updated_at", bean.getUpdatedAt() != null?bean.getUpdatedAt().getTime():null);
		iBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null?bean.getLastSyncAt().getTime():null);
		iBuilder.put("sync_order_column", bean.getSyncOrder());
		iBuilder.put("active", bean.isActive());
		iBuilder.put("is_synced", bean.isSynced());
		iBuilder.put("is_read_only", bean.isReadOnly());
		iBuilder.put("source", bean.getSource() != null?DatabaseUtils.sqlEscapeString(bean.getSource().toString()):null);
		iBuilder.endBean();
		return iBuilder;
	}

	/**
	 * Reloads the bean by id and returns the same object, now overwritten, or null when the bean
	 * is null, no row matches or reading fails. A null id throws here and is caught, so it also
	 * yields null.
	 */
	public static Table refresh(Table bean)
	{
		Cursor cursor = null;
		if(bean != null)
		{
			try
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("tables");
				// SQLite reads the double-quoted UUID as a string literal because no column has
				// that name.
				queryBuilder.appendWhere("id" + " = " + '"' + bean.getId().toString() + '"');
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				// Only the first matching row is read; any further rows with the same id are
				// ignored.
				if(cursor.moveToFirst())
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
				if(cursor != null)
				{
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup and null results as refresh.
	 */
	public static Table refreshFull(Table bean)
	{
		Cursor cursor = null;
		if(bean != null)
		{
			try
			{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("tables");
				queryBuilder.appendWhere("id" + " = " + '"' + bean.getId().toString() + '"');
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(cursor.moveToFirst())
				{
					// Unlike refresh, this loads the Room from its table.
					return createBean(cursor, bean, true);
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
		}
		return null;
	}

	/**
	 * Returns a new bean for the row with this id, or null on no match, a null id or any read
	 * error.
	 */
	public static Table getTable(UUID id)
	{
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			queryBuilder.appendWhere("id" + " = " + '"' + id.toString() + '"');
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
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
	 * As getTable, but the Room is loaded from its own table instead of holding only its id.
	 */
	public static Table getFull(UUID id)
	{
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			queryBuilder.appendWhere("id" + " = " + '"' + id.toString() + '"');
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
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
	 * With limit 0 no LIMIT clause is added, so every matching row is read and built before the
	 * first one is kept.
	 */
	public static Table getFirst(String where, String order)
	{
		return getFirst(where, order, 0, 0);
	}

	/**
	 * Returns element 0 of get, or null for an empty result; limit 1 with offset 5 asks SQLite for
	 * only the sixth matching row.
	 */
	public static Table getFirst(String where, String order, int limit, int offset)
	{
		List<Table> listA = get(where, order, limit, offset);
		if(listA.size() > 0)
		{
			return listA.get(0);
		}
		return null;
	}

	public static Table getFirstFull(String where, String order)
	{
		return getFirstFull(where, order, 0, 0);
	}

	/**
	 * Same as getFirst but built through getFull, so the Room is loaded.
	 */
	public static Table getFirstFull(String where, String order, int limit, int offset)
	{
		List<Table> listA = getFull(where, order, limit, offset);
		if(listA.size() > 0)
		{
			return listA.get(0);
		}
		return null;
	}

	public static List<Table> get(String where, String order)
	{
		return get(where, order, 0, 0);
	}

	/**
	 * The where text is appended verbatim; order is passed as the ORDER BY text.
	 */
	public static List<Table> get(String where, String order, int limit, int offset)
	{
		List<Table> listA = new ArrayList<Table>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			queryBuilder.appendWhere(where);
			String ofs = null;
            // Paging applies only when limit is above 0 and offset is 0 or more; offset 10 with
            // limit 5 gives "10,5", which skips 10 rows and returns the next 5.
            if(limit > 0 && offset > -1)
            {
                ofs = String.valueOf(offset) + "," + String.valueOf(limit);
            }
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ofs);
			while(cursor.moveToNext())
			{
				// Each row is built into a new bean with its Room holding only the id.
				listA.add(createBean(cursor, null, false));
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
		return listA;
	}

	public static List<Table> getFull(String where, String order)
	{
		return getFull(where, order, 0, 0);
	}

	/**
	 * Same paging and error handling as get, but each row costs an extra Room lookup.
	 */
	public static List<Table> getFull(String where, String order, int limit, int offset)
	{
		List<Table> listA = new ArrayList<Table>();
		Cursor cursor = null;
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("tables");
            queryBuilder.appendWhere(where);
            String ofs = null;
            if(limit > 0 && offset > -1)
            {
                ofs = String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ofs);
            while(cursor.moveToNext())
            {
                listA.add(createBean(cursor, null, true));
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
		return listA;
	}

	/**
	 * Returns the number of matching rows whose id is not NULL; an error also returns 0, which
	 * cannot be told apart from no matches.
	 */
	public static long countOf(String where)
	{
		Cursor cursor = null;
		long count = 0;
		// This local array hides the class field, so only the count column is selected.
		String[] select = new String[]
		{ 
			"count(id) ",
		};
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
			// The aggregate yields one row, so the loop keeps that single value.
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
	 * Reads only the id column and returns id-only beans; adding a Table to this list compiles
	 * only because Table implements WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset)
	{
		List<WelroRiaInterface> listA = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			queryBuilder.appendWhere(where);
			String ofs = null;
            if(limit > 0 && offset > -1)
            {
                ofs = String.valueOf(offset) + "," + String.valueOf(limit);
            }
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, ofs);
			while(cursor.moveToNext())
			{
				listA.add(createEmpty(cursor));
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
		return listA;
	}

	/**
	 * Like get with no where filter, so every row is read subject only to order and paging.
	 */
	public static List<Table> getAll(String order, int limit, int offset)
	{
		List<Table> listA = new ArrayList<Table>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			String offsetLimit = null;
			if(limit > 0 && offset > -1)
			{
				offsetLimit = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, offsetLimit);
			while(cursor.moveToNext())
			{
				listA.add(createBean(cursor, null, false));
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
		return listA;
	}

	/**
	 * Full form of getAll, loading the Room of each row.
	 */
	public static List<Table> getFullAll(String order, int limit, int offset)
	{
		List<Table> listA = new ArrayList<Table>();
		Cursor cursor = null;
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("tables");
			String offsetLimit = null;
			if(limit > 0 && offset > -1)
			{
				offsetLimit = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, offsetLimit);
			while(cursor.moveToNext())
			{
				listA.add(createBean(cursor, null, true));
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
		return listA;
	}

	/**
	 * Lists 14 column names, the same keys parseBean reads; _id, is_synced and is_read_only are
	 * local only and left out.
	 */
	public static JSONArray getPullableAttributes() throws JSONException
	{
		JSONArray json = new JSONArray();
		json.put("room_id");
		json.put("number");
		json.put("code");
		json.put("qr_code");
		json.put("name");
		json.put("beacon_id");
		json.put("settings");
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
	 * Lists 11 names whose order matches the values getPushableRow emits and the keys
	 * getJSONObject writes, so the three must change together; id and the sync columns are not
	 * pushed.
	 */
	public static JSONArray getPushableAttributes() throws JSONException
	{
		JSONArray json = new JSONArray();
		json.put("room_id");
		json.put("number");
		json.put("code");
		json.put("qr_code");
		json.put("name");
		json.put("beacon_id");
		json.put("settings");
		json.put("created_at");
		json.put("updated_at");
		json.put("active");
		json.put("source");
		return json;
	}

	/**
	 * org.json's put with a null value removes the key, so null fields are left out of the object
	 * rather than written as JSON null.
	 */
	public static JSONObject getJSONObject(Table bean, WelroRiaDateInferface dateFormatter) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("room_id", bean.getRoom() != null?bean.getRoom().getId().toString():null);
		jsonObject.put("number", bean.getNumber());
		jsonObject.put("code", bean.getCode() != null?bean.getCode():null);
		jsonObject.put("qr_code", bean.getQrCode() != null?bean.getQrCode():null);
		jsonObject.put("name", bean.getName() != null?bean.getName():null);
		jsonObject.put("beacon_id", bean.getBeaconId() != null?bean.getBeaconId():null);
		jsonObject.put("settings", bean.getSettings() != null?bean.getSettings():null);
		// Dates are converted by dateFormatter, not written as milliseconds as in the database.
		jsonObject.put("created_at", bean.getCreatedAt() != null?dateFormatter.parse(bean.getCreatedAt()):null);
		jsonObject.put("updated_at", bean.getUpdatedAt() != null?dateFormatter.parse(bean.getUpdatedAt()):null);
		jsonObject.put("active", bean.isActive());
		jsonObject.put("source", bean.getSource() != null?bean.getSource().toString():null);
		return jsonObject;
	}

	/**
	 * Positional form of getJSONObject; appending null keeps an empty slot, so each value stays
	 * aligned with getPushableAttributes.
	 */
	public static JSONArray getPushableRow(Table bean, WelroRiaDateInferface dateFormatter) throws JSONException
	{
		JSONArray json = new JSONArray();
		json.put(bean.getRoom() != null?bean.getRoom().getId().toString():null);
		json.put(bean.getNumber());
		json.put(bean.getCode() != null?bean.getCode():null);
		json.put(bean.getQrCode() != null?bean.getQrCode():null);
		json.put(bean.getName() != null?bean.getName():null);
		json.put(bean.getBeaconId() != null?bean.getBeaconId():null);
		json.put(bean.getSettings() != null?bean.getSettings():null);
		json.put(bean.getCreatedAt() != null?dateFormatter.parse(bean.getCreatedAt()):null);
		json.put(bean.getUpdatedAt() != null?dateFormatter.parse(bean.getUpdatedAt()):null);
		json.put(bean.isActive());
		json.put(bean.getSource() != null?bean.getSource().toString():null);
		return json;
	}

	/**
	 * Rebuilds a bean from a JSON object; Room holds only its id, and _id, synced and read-only
	 * flags stay unset.
	 */
	public static Table parseBean(JSONObject jsonObject, DateFormat dFormat) throws Exception
	{
		Table bean = new Table();
		bean.setRoom(!jsonObject.isNull("room_id")?new Room(UUID.fromString(jsonObject.getString("room_id"))):null);
		// getInt throws JSONException when number is missing or null, so that key is required.
		bean.setNumber(jsonObject.getInt("number"));
		bean.setCode(!jsonObject.isNull("code")?jsonObject.getString("code"):null);
		bean.setQrCode(!jsonObject.isNull("qr_code")?jsonObject.getString("qr_code"):null);
		bean.setName(!jsonObject.isNull("name")?jsonObject.getString("name"):null);
		bean.setBeaconId(!jsonObject.isNull("beacon_id")?jsonObject.getString("beacon_id"):null);
		bean.setSettings(!jsonObject.isNull("settings")?jsonObject.getString("settings"):null);
		bean.setId(!jsonObject.isNull("id")?UUID.fromString(jsonObject.getString("id")):null);
		// Dates are parsed with dFormat, and a text it cannot parse throws out of this method.
		bean.setCreatedAt(!jsonObject.isNull("created_at")?dFormat.parse(jsonObject.getString("created_at")):null);
		bean.setUpdatedAt(!jsonObject.isNull("updated_at")?dFormat.parse(jsonObject.getString("updated_at")):null);
		bean.setLastSyncAt(!jsonObject.isNull("sync_record_last_update")?dFormat.parse(jsonObject.getString("sync_record_last_update")):null);
		bean.setSyncOrder(!jsonObject.isNull("sync_order_column")?jsonObject.getLong("sync_order_column"):null);
		// active is required as well: getBoolean throws when the key is missing or is not a
		// boolean.
		bean.setActive(jsonObject.getBoolean("active"));
		bean.setSource(!jsonObject.isNull("source")?PushableAbstractBean.Source.valueOf(jsonObject.getString("source")):null);
		return bean;
	}

}

/*
 * Maps Delivery beans to and from rows of the SQLite "deliveries" table, and to and from JSON for
 * sync. Read methods build a SQLiteQueryBuilder over the table, run it on
 * WelroRiaDatabaseHelper.getDB(), and turn each row into a bean with createBean (or createEmpty
 * for id-only queries). The "full" variants also load the driver User through UserTableWelroRia,
 * which costs an extra lookup per row. Writes go through WelroRiaInsertBuilder for INSERT OR
 * REPLACE and through WelroRiaUpdateBuilder for UPDATE. Read errors are logged and turned into
 * empty lists, null or zero rather than thrown.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;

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

public class DeliveryTableWelroRia {
	
	/************************** static methods for persisting of "Delivery" bean to "deliveries" table **************************/
	
	public static String[] selectID = {"id"};
	
	/**
	 * The column order here is a contract: createBean reads these columns by position 0 to 12, so
	 * adding, removing or reordering an entry means changing the indexes in createBean too.
	 */
	public static String[] select = {"starts_at", "ends_at", "driver_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};
	
	/**
	 * Expects a cursor whose column 0 is the id, as the selectID projection produces. Only the id
	 * is set on the new bean.
	 */
	public static Delivery createEmpty(Cursor c)
	{
		Delivery bean = new Delivery();
		// Picks the getter that matches the SQLite storage type of the value. A NULL id matches no
		// case, so the bean keeps whatever id new Delivery() starts with.
		switch(c.getType(0)) {
		    case Cursor.FIELD_TYPE_INTEGER:
		        bean.setId(c.getInt(0));
		        break;
		    case Cursor.FIELD_TYPE_FLOAT:
		        bean.setId(c.getFloat(0));
		        break;
		    case Cursor.FIELD_TYPE_BLOB:
		        bean.setId(c.getBlob(0));
		        break;
		    case Cursor.FIELD_TYPE_STRING:
		        bean.setId(c.getString(0));
		        break;
		}
		return bean;
	}
	
	/**
	 * When a bean is passed in, its fields are overwritten in place and the same object is
	 * returned, which is how refresh updates a caller's instance. UUID.fromString and
	 * Source.valueOf throw on malformed text, and the calling query methods catch and log that.
	 */
	public static Delivery createBean(Cursor c, Delivery bean, boolean fillFull)
	{
		if ( bean == null) {
			bean = new Delivery();
		}

		// Timestamps are stored as epoch milliseconds, the same form getInsertDelivery writes with
		// getTime(). The isNull check keeps a NULL column as null instead of reading it as 0
		// (1970).
		bean.setStartsAt(!c.isNull(0) ? new Date(c.getLong(0)) : null);
		bean.setEndsAt(!c.isNull(1) ? new Date(c.getLong(1)) : null);
		// The full path loads the whole driver User with another table lookup for each row. The
		// light path makes a User that carries only the UUID.
		if (fillFull == true) {
			bean.setDriver(c.getString(2) != null ? UserTableWelroRia.getUser(UUID.fromString(c.getString(2))) : null);
		} 
		else {
			bean.setDriver(c.getString(2) != null ? new User(UUID.fromString(c.getString(2))) : null);
		}
		bean.setId(c.getString(3) != null ? UUID.fromString(c.getString(3)) : null);
		bean.setInternalID(!c.isNull(4) ? c.getLong(4) : null);
		bean.setCreatedAt(!c.isNull(5) ? new Date(c.getLong(5)) : null);
		bean.setUpdatedAt(!c.isNull(6) ? new Date(c.getLong(6)) : null);
		bean.setLastSyncAt(!c.isNull(7) ? new Date(c.getLong(7)) : null);
		bean.setSyncOrder(!c.isNull(8) ? c.getLong(8) : null);
		// Booleans are stored as integers, and any positive value reads as true. For example, 1
		// gives true, 0 gives false and NULL gives null.
		bean.setActive(!c.isNull(9) ? c.getInt(9) > 0 : null);
		bean.setSynced(!c.isNull(10) ? c.getInt(10) > 0 : null);
		bean.setReadOnly(!c.isNull(11) ? c.getInt(11) > 0 : null);
		bean.setSource(c.getString(12) != null ? PushableAbstractBean.Source.valueOf(c.getString(12)) : null);
		return bean;
	} 
	
	/**
	 * The where text is placed into the SQL as is, with no bound arguments, so any values in it
	 * must already be quoted. On any failure the error is logged and 0 is returned, so 0 can mean
	 * either an empty match or an error.
	 */
	public static long countOf(String where)
	{
		long countOfBeans = 0;
		Cursor c = null;
		try {
			// count(id) counts only rows whose id is not NULL.
			String[] columns = {"count(id) "};
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("deliveries");
			queryBuilder.appendWhere(where);
	
			c = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
			
			// The aggregate gives a single row, so this loop reads it once.
			while(c.moveToNext()) {
				countOfBeans = c.getLong(0);
			}
			
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return countOfBeans;
	}

	/**
	 * SELECT
	 */
	
	public static Delivery getFirst(String where, String order)
	{
		List<Delivery> listOfBeans = DeliveryTableWelroRia.get(where, order);
		if (listOfBeans.size() > 0) {
			return listOfBeans.get(0);
		}
		return null;
	}
	
	public static Delivery getFirstFull(String where, String order)
	{
		List<Delivery> listOfBeans = DeliveryTableWelroRia.getFull(where, order);
		if (listOfBeans.size() > 0) {
			return listOfBeans.get(0);
		}
		return null;
	}
	
	/**
	 * Passing limit 1 and offset 0 keeps the query from loading more rows than the one returned.
	 */
	public static Delivery getFirst(String where, String orderBy, int limit, int offset)
	{
		List<Delivery> listOfBeans = DeliveryTableWelroRia.get(where, orderBy, limit, offset);
		if (listOfBeans.size() > 0) {
			return listOfBeans.get(0);
		}
		return null;
	}
	
	public static Delivery getFirstFull(String where, String orderBy, int limit, int offset)
	{
		List<Delivery> listOfBeans = DeliveryTableWelroRia.getFull(where, orderBy, limit, offset);
		if (listOfBeans.size() > 0) {
			return listOfBeans.get(0);
		}
		return null;
	}
	
	/**
	 * Same as get(where, order), but each driver is fully loaded through UserTableWelroRia.
	 */
	public static List<Delivery> getFull(String where, String order)
	{
		List<Delivery> listOfBeans = new ArrayList<Delivery>();
		Cursor c = null;
		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("deliveries");
			queryBuilder.appendWhere(where);

			c = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while(c.moveToNext()) {
				
				// add bean to list
				listOfBeans.add(createBean(c, null, true));
			}
			
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
	    
		return listOfBeans;
	}
	
	public static List<Delivery> get(String where, String orderBy, int limit, int offset)
    {
        List<Delivery> listOfBeans = new ArrayList<Delivery>();
        Cursor c = null;
        try {

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deliveries");
            queryBuilder.appendWhere(where);
            
            // Builds SQLite's "offset,limit" form. For example, offset 40 and limit 20 give
            // "40,20", which skips 40 rows and returns the next 20. A limit of 0 or less, or a
            // negative offset, leaves it null, so every matching row comes back.
            String limitString = null;
            if ((limit > 0) && (offset > -1)) {
            	limitString = String.valueOf(offset) + "," + String.valueOf(limit);
            }

            c = queryBuilder.query(
                	WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            	
            // If createBean throws partway through, the exception leaves the loop, and the rows
            // already added are still returned.
            while(c.moveToNext()) {
                // add bean to list
                listOfBeans.add(createBean(c, null,false));
            }
 		
        } catch (final Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listOfBeans;
    }
	
	public static List<Delivery> getFull(String where, String orderBy, int limit, int offset)
    {
        List<Delivery> listOfBeans = new ArrayList<Delivery>();
        Cursor c = null;
        try {
            
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deliveries");
            queryBuilder.appendWhere(where);
            
            String limitString = null;
            if ((limit > 0) && (offset > -1)) {
                limitString = String.valueOf(offset) + "," + String.valueOf(limit);
            }
            
            c = queryBuilder.query(
                WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
                
            while(c.moveToNext()) {
                // add bean to list
                listOfBeans.add(createBean(c, null,true));
            }
            
        } 
        catch (final Exception e) {
            Log.e("TableWelroRia", e.toString());
        } 
        finally {
            if (c != null) {
                c.close();
            }
        }
        return listOfBeans;
    }
	
	/**
	 * Same as get with a limit, but with no WHERE clause, so it pages through the whole table.
	 */
	public static List<Delivery> getAll(String orderBy, int limit, int offset)
	{
		List<Delivery> listOfBeans = new ArrayList<Delivery>();
		Cursor c = null;
		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("deliveries");
			
			String limitString = null;
            if ((limit > 0) && (offset > -1)) {
            	limitString = String.valueOf(offset) + "," + String.valueOf(limit);
            }

			c = queryBuilder.query(
				WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
			
			while(c.moveToNext()) {
				// add bean to list
				listOfBeans.add(createBean(c, null,false));
			}
			
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
	    
		return listOfBeans;
	}
	
	/**
	 * Pages through the whole table with drivers fully loaded.
	 */
	public static List<Delivery> getFullAll(String orderBy, int limit, int offset)
    {
        List<Delivery> listOfBeans = new ArrayList<Delivery>();
        Cursor c = null;
        try {
            
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deliveries");
            
            String limitString = null;
            if ((limit > 0) && (offset > -1)) {
                limitString = String.valueOf(offset) + "," + String.valueOf(limit);
            }

            c = queryBuilder.query(
                WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            
            while(c.moveToNext()) {
                // add bean to list
                listOfBeans.add(createBean(c, null,true));
            }
            
        } catch (final Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return listOfBeans;
    }
	
	/**
	 * Fetches only the id column, which is cheaper when the caller just needs row identities. Each
	 * item is a Delivery with only its id set, returned as WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset)
    {
        List<WelroRiaInterface> listOfBeans = new ArrayList<WelroRiaInterface>();
        Cursor c = null;
        try {
            
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deliveries");
            queryBuilder.appendWhere(where);
            
            String limitString = null;
            if ((limit > 0) && (offset > -1)) {
                limitString = String.valueOf(offset) + "," + String.valueOf(limit);
            }
            
            c = queryBuilder.query(
                WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitString);
                
            while(c.moveToNext()) {
                // add bean to list
                listOfBeans.add(createEmpty(c));
            }
            
        } catch (final Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listOfBeans;
    }
	
	/**
	 * Returns an empty list both when nothing matches and when the query fails.
	 */
	public static List<Delivery> get(String where, String order)
	{
		List<Delivery> listOfBeans = new ArrayList<Delivery>();
		Cursor c = null;
		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("deliveries");
			queryBuilder.appendWhere(where);

			c = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while(c.moveToNext()) {
				// add bean to list
				listOfBeans.add(createBean(c, null, false));
			}
			
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
	    
		return listOfBeans;
	}

	public static Delivery getDelivery(UUID id)
	{
		Delivery bean = null;
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("deliveries");
			// The UUID is written straight into the WHERE text inside double quotes. If id is
			// null, toString throws inside the try, and the method logs the error and returns
			// null.
			queryBuilder.appendWhere(DeliveryTableWelroRia.selectID[0] + " = \"" + id.toString() + "\"");
	
			c = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
				bean = createBean(c, null, false);
			}
			// The finally block closes the cursor before this value reaches the caller.
			return bean;
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return null;
	}
	
	/**
	 * Same lookup as getDelivery, but it also loads the driver User.
	 */
	public static Delivery getFull(UUID id)
	{
		Delivery bean = null;
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("deliveries");
			queryBuilder.appendWhere(DeliveryTableWelroRia.selectID[0] + " = \"" + id.toString() + "\"");
	
			c = queryBuilder.query(
					WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
				bean = createBean(c, null, true);
			}
			return bean;
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return null;
	}
	
	/**
	 * Rereads the bean's row and writes the stored values into the same instance. It returns null,
	 * and leaves the bean untouched, when the bean is null, its id is null (the exception is
	 * caught), no row matches, or the query fails.
	 */
	public static Delivery refresh(Delivery bean)
	{
		Cursor c = null;
		try {
			if (bean != null) {
				//SELECT * FROM deliveries WHERE id = 544e19fa-e8e4-4019-86f4-9bf2ef1812e6
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("deliveries");
				queryBuilder.appendWhere(DeliveryTableWelroRia.selectID[0] + " = \"" + bean.getId().toString() + "\"");
				
				c = queryBuilder.query(
						WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (c.moveToFirst()) {
					return createBean(c, bean, false);
				}
			}
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return null;
	}

	/**
	 * Same as refresh, but it also reloads the driver through UserTableWelroRia.
	 */
	public static Delivery refreshFull(Delivery bean)
	{
		Cursor c = null;
		try {
			if (bean != null) {
				//SELECT * FROM deliveries WHERE id = 544e19fa-e8e4-4019-86f4-9bf2ef1812e6
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("deliveries");
				queryBuilder.appendWhere(DeliveryTableWelroRia.selectID[0] + " = \"" + bean.getId().toString() + "\"");
				
				c = queryBuilder.query(
						WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (c.moveToFirst()) {
					return createBean(c, bean, true);
				}
			}
		} catch (final Exception e) {
		    Log.e("TableWelroRia", e.toString());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return null;
	}
	
	/**
	 * FOR JSON API
	 */
	public static JSONObject getJSONObject(Delivery bean, WelroRiaDateInferface dateSerializer) throws JSONException
	{
		// Puts the same seven fields, in the same order, that getPushableAttributes and
		// getPushableRow use. id, _id and the sync columns are left out. With Android's org.json,
		// putting a null value removes the key, so unset fields are missing from the object rather
		// than present as null.
		JSONObject argumentsBean = new JSONObject();

		argumentsBean.put("starts_at", bean.getStartsAt() != null ? dateSerializer.parse(bean.getStartsAt()) : null);
		argumentsBean.put("ends_at", bean.getEndsAt() != null ? dateSerializer.parse(bean.getEndsAt()) : null);
		argumentsBean.put("driver_id", bean.getDriver() != null ? bean.getDriver().getId().toString() : null);
		argumentsBean.put("created_at", bean.getCreatedAt() != null ? dateSerializer.parse(bean.getCreatedAt()) : null);
		argumentsBean.put("updated_at", bean.getUpdatedAt() != null ? dateSerializer.parse(bean.getUpdatedAt()) : null);
		argumentsBean.put("active", bean.isActive());
		argumentsBean.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
		return argumentsBean;
	}

	/**
	 * Reads the keys that getPullableAttributes lists. Dates are parsed with a
	 * java.text.DateFormat, so a ParseException reaches the caller. is_synced, is_read_only and
	 * _id are not in the JSON and stay unset.
	 */
	public static Delivery parseBean(JSONObject object, DateFormat dateSerializer) throws Exception
	{
		Delivery bean = new Delivery(); 
		
		bean.setStartsAt(object.isNull("starts_at") ? null : dateSerializer.parse(object.getString("starts_at")));
		bean.setEndsAt(object.isNull("ends_at") ? null : dateSerializer.parse(object.getString("ends_at")));
		// The driver is built from its UUID only. Its other fields are not loaded here.
		bean.setDriver(object.isNull("driver_id") ? null : new User(UUID.fromString((object.getString("driver_id")))));
		bean.setId(object.isNull("id") ? null : UUID.fromString(object.getString("id")));
		bean.setCreatedAt(object.isNull("created_at") ? null : dateSerializer.parse(object.getString("created_at")));
		bean.setUpdatedAt(object.isNull("updated_at") ? null : dateSerializer.parse(object.getString("updated_at")));
		bean.setLastSyncAt(object.isNull("sync_record_last_update") ? null : dateSerializer.parse(object.getString("sync_record_last_update")));
		bean.setSyncOrder(object.isNull("sync_order_column") ? null : object.getLong("sync_order_column"));
		// Unlike the other keys there is no isNull check, so a missing or null "active" throws
		// JSONException.
		bean.setActive(object.getBoolean("active"));
		bean.setSource(object.isNull("source") ? null : PushableAbstractBean.Source.valueOf(object.getString("source")));

		return bean;
	}

    /**
     * FOR SYNC SOAP and REST
     */
    public static JSONArray getPullableAttributes() throws JSONException
    {
        // These names match the keys that parseBean reads, including id and the sync columns that
        // a push leaves out.
        JSONArray array = new JSONArray();
        array.put("starts_at");
        array.put("ends_at");
        array.put("driver_id");
        array.put("id");
        array.put("created_at");
        array.put("updated_at");
        array.put("sync_record_last_update");
        array.put("sync_order_column");
        array.put("active");
        array.put("source");
        
        return array;
    }
	
	public static JSONArray getPushableAttributes() throws JSONException
	{
		// The order must match the values in getPushableRow position for position, because a
		// pushed row is a plain array with no keys.
		JSONArray array = new JSONArray();
		array.put("starts_at");
		array.put("ends_at");
		array.put("driver_id");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");

		return array;
	}
	
	public static JSONArray getPushableRow(Delivery bean, WelroRiaDateInferface dateSerializer) throws JSONException
	{
		// JSONArray.put accepts null and still appends it, so every column keeps its position even
		// when a field is unset. For example, a bean with no driver has null at index 2.
		JSONArray array = new JSONArray();
		array.put(bean.getStartsAt() != null ? dateSerializer.parse(bean.getStartsAt()) : null);
		array.put(bean.getEndsAt() != null ? dateSerializer.parse(bean.getEndsAt()) : null);
		array.put(bean.getDriver() != null ? bean.getDriver().getId().toString() : null);
		array.put(bean.getCreatedAt() != null ? dateSerializer.parse(bean.getCreatedAt()) : null);
		array.put(bean.getUpdatedAt() != null ? dateSerializer.parse(bean.getUpdatedAt()) : null);
		array.put(bean.isActive());
		array.put(bean.getSource() != null ? bean.getSource().toString() : null);
		
		return array;
	}

	/**
	 * FOR INSERTING 
	 */
	
	public static void persist(Delivery bean)  throws SQLException
	{
		// A null bean is ignored. SQL errors from execSQL come out as
		// android.database.SQLException, which is unchecked.
		if ( bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// The builder gets values that are already rendered for SQL: strings escaped and
			// quoted by DatabaseUtils.sqlEscapeString, dates as epoch milliseconds, and other
			// values as they are.
			WelroRiaInsertBuilder builder = getInsertDelivery(bean);
			
			// INSERT OR REPLACE INTO deliveries (column1, column2, column3,...) 
			// VALUES (value1, value2, value3,...);
			String query = "INSERT OR REPLACE INTO " + "deliveries" + " "
					+ builder.getColumns() + " VALUES "
					+ builder.getNumberOfValues(1) + ";";

			db.execSQL(query);
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * A null list throws NullPointerException, and an empty list does nothing.
	 */
	public static void persist(List<Delivery> beans) throws SQLException
	{
		if (!beans.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertDelivery(beans);
			
			// INSERT OR REPLACE INTO deliveries (column1, column2, column3,...) 
			// VALUES (value1, value2, value3,...);
			// rows are inserted in batches of 20
			List<String> queries = new ArrayList<String>();
			// The do-while always builds at least one statement and keeps going while the builder
			// reports more rows.
			do {
				queries.add("INSERT OR REPLACE INTO " + "deliveries" + " "
						+ builder.getColumns() + " VALUES "
						+ builder.getNumberOfValues(20) + ";");
			} while (builder.isNext());
			
			// INSERT 
			for (String query : queries) {
				db.execSQL(query);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * Columns are put in the same order as the select array, and endBean closes the row.
	 */
	public static WelroRiaInsertBuilder getInsertDelivery(Delivery object)
	{
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("starts_at", object.getStartsAt() != null ? object.getStartsAt().getTime() : null);
		builder.put("ends_at", object.getEndsAt() != null ? object.getEndsAt().getTime() : null);
		builder.put("driver_id", object.getDriver() != null ? DatabaseUtils.sqlEscapeString(object.getDriver().getId().toString()) : null);
		builder.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
		builder.put("_id", object.getInternalID());
		builder.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
		builder.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", object.getSyncOrder());
		builder.put("active", object.isActive());
		builder.put("is_synced", object.isSynced());
		builder.put("is_read_only", object.isReadOnly());
		builder.put("source", object.getSource() != null ? DatabaseUtils.sqlEscapeString(object.getSource().toString()) : null);
		builder.endBean();
		
		return builder;
	}
	
	public static WelroRiaInsertBuilder getInsertDelivery(List<Delivery> objects)
	{
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		// Each bean puts the same columns in the same order, so every row lines up with the single
		// column list used in the INSERT.
		for (Delivery object : objects) {
			builder.put("starts_at", object.getStartsAt() != null ? object.getStartsAt().getTime() : null);
			builder.put("ends_at", object.getEndsAt() != null ? object.getEndsAt().getTime() : null);
			builder.put("driver_id", object.getDriver() != null ? DatabaseUtils.sqlEscapeString(object.getDriver().getId().toString()) : null);
			builder.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
			builder.put("_id", object.getInternalID());
			builder.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
			builder.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", object.getSyncOrder());
			builder.put("active", object.isActive());
			builder.put("is_synced", object.isSynced());
			builder.put("is_read_only", object.isReadOnly());
			builder.put("source", object.getSource() != null ? DatabaseUtils.sqlEscapeString(object.getSource().toString()) : null);
			builder.endBean();
		}
		
		return builder;
	}
	
	/**
	 * UPDATE
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder,  Delivery bean)  throws SQLException
	{
		// The SET clause is whatever updateBuilder.build() returns, inserted as is. A null bean is
		// ignored.
		if ( bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			
			// UPDATE deliveries SET (column1=value1, column2=value2 ... columnN=valueN)
			// WHERE id = :id
			String query = "UPDATE " + "deliveries" + " SET " 
					+ updateBuilder.build()
					+ " WHERE " + "id" 
					+ "='" + bean.getId() + "'" + ";";

			db.execSQL(query);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}
	/**
	 * The where text is raw SQL placed after WHERE. A null where skips the update, so this method
	 * cannot update every row.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder,  String where)  throws SQLException
	{
		if ( where != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			
			// UPDATE deliveries SET (column1=value1, column2=value2 ... columnN=valueN)
			// WHERE <where>
			String query = "UPDATE " + "deliveries" + " SET " 
					+ updateBuilder.build()
					+ " WHERE " + where + ";";

			db.execSQL(query);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}
}

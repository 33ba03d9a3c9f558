/*
 * Reads, writes and serializes refund reason records kept in the SQLite table refund_reasons. Each
 * read builds a SQLiteQueryBuilder over that table, maps every cursor row through createBean (or
 * createEmpty for id-only reads) and closes the cursor in finally. Read errors are logged and
 * become an empty or partial list, null or zero rather than being thrown. Writes go the other way:
 * getInsertRefundReason turns beans into escaped column values in a WelroRiaInsertBuilder, persist
 * wraps those in INSERT OR REPLACE statements, and update sends a caller-built SET clause. The
 * JSON methods map beans to and from objects and positional rows, and the column order of select
 * is shared state that createBean's indexes depend on.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.RefundReason;
import com.galmelor.poslib.db.beans.RefundSettings;

import java.sql.SQLException;
import java.util.ArrayList;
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

public class RefundReasonTableWelroRia {

	/**
	 * This array defines which column will be retrieve during the query
	 */
	public static String[] selectID = new String[]{
			"id"        };
	
	/**
	 * createBean reads these columns by position: 0 is name, 2 refund_setting_id, 3 id, 4 _id and
	 * 9 active. Inserting or reordering a name here shifts every later index there, so both must
	 * change together.
	 */
	public static String[] select = new String[]{
			"name",
			"code",
			"refund_setting_id",
			"id",
			"_id",
			"created_at",
			"updated_at",
			"sync_record_last_update",
			"sync_order_column",
			"active"
	};

    /**
     * This method get only ID an entity in db
     * @param where
     * @param orderBy
     * @param limit
     * @param pageNumber
     * @return List<WelroRiaInterface> a list of entity read from db
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int pageNumber) {

        List<WelroRiaInterface> toReturn = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
            // SQLite reads "a,b" as offset a and count b, so pageNumber is used directly as a row
            // offset. For example, limit 20 with pageNumber 40 gives "40,20", which skips 40 rows
            // and returns the next 20. A limit of 0 or less, or a negative pageNumber, drops the
            // limit and returns every match.
            String limitStr = (limit > 0 && pageNumber > -1) ? pageNumber + "," + limit : null;

            builder.setTables("refund_reasons");
            // The where text is added to the WHERE clause as written, with no bound arguments, so
            // any string values in it must already carry their own quotes.
            builder.appendWhere(where);

            // Only the id column is selected, so each bean comes back with just its id set.
            cursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitStr);

            while (cursor.moveToNext()) {
                toReturn.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            // A failure partway through is logged and the rows read before it are still returned,
            // so an error and a partial result look alike to the caller.
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toReturn;
    }

    /**
     * Reads column 0, the only column selectID asks for, and picks the getter by the cell's SQLite
     * storage type. A text, integer, real or blob id reaches the matching setId call, and a NULL
     * cell leaves the id unset.
     */
    public static RefundReason createEmpty(Cursor cursor) {

        RefundReason toReturn = new RefundReason();
        switch(cursor.getType(0)) {
            case Cursor.FIELD_TYPE_STRING:
                toReturn.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                toReturn.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                toReturn.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                toReturn.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_NULL:
            default:
                break;
        }
        return toReturn;
    }

    /**
	 * This method get entities in db without loading the refund settings
	 * @param where
	 * @param orderBy
	 * @param limit
	 * @param pageNumber
	 * @return List<RefundReason> a list of entity read from db
	 */
	public static List<RefundReason> get(String where, String orderBy, int limit, int pageNumber) {
		
		List<RefundReason> toReturn = new ArrayList<RefundReason>();
        Cursor c = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
			// Uses the same offset,count form as getEmpty, so pageNumber is a row offset here too.
			String limitStr = (limit > 0 && pageNumber > -1) ? pageNumber + "," + limit : null;

			builder.setTables("refund_reasons");
			builder.appendWhere(where);
			
			// The full select list is needed because createBean reads all ten positions.
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
		    
			while (c.moveToNext()) {
				// Passing false keeps the refund settings as an object that holds only their UUID,
				// so no second lookup runs.
				toReturn.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
        return toReturn;
	}
	
	/**
	 * This method get all entities in db without loading the refund settings
	 * @param orderBy
	 * @param limit
	 * @param pageNumber
	 * @return List<RefundReason> a list of entity read from db
	 */
	public static List<RefundReason> getAll(String orderBy, int limit, int pageNumber) {
		
		List<RefundReason> toReturn = new ArrayList<RefundReason>();
        Cursor c = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
			String limitStr = (limit > 0 && pageNumber > -1) ? pageNumber + "," + limit : null;
			// No where clause is appended, so every row in the table is a candidate before the
			// limit applies.
			builder.setTables("refund_reasons");
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
		    
			while (c.moveToNext()) {
				toReturn.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
        return toReturn;
	}		
	
	/**
	 * This method get first entity in db without loading the refund settings
	 * @param where
	 * @param orderBy
	 * @param limit
	 * @param pageNumber
	 * @return RefundReason object retrieved
	 */
	public static RefundReason getFirst(String where, String orderBy, int limit, int pageNumber) {
		
		// Runs the whole paged query and keeps only its first element. It returns null when
		// nothing matches or the read failed.
		List<RefundReason> list = get(where, orderBy, limit, pageNumber);
		return list.size() > 0 ? list.get(0) : null;
	}	
	
	public static RefundReason getFull(UUID id) {

		Cursor c = null;
        try {
			RefundReason r = null;
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("refund_reasons");
			// The UUID text goes inside double quotes. SQLite treats a double-quoted token that
			// names no column as a string literal, so this compares against the stored id text. A
			// null id throws inside the try, and the method returns null.
			builder.appendWhere("id = \"" + id.toString() + "\"");
			// This query overload takes no limit argument, so every matching row is fetched even
			// though only the first is used.
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			// withFk true makes createBean load the linked refund settings through
			// RefundSettingsTableWelroRia, adding one more query.
			if (c.moveToFirst()) {
				r = createBean(c, null, true);
			}
			
			return r;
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
	 * This method get first full entity in db
	 * @param where
	 * @param orderBy
	 * @param limit
	 * @param pageNumber
	 * @return RefundReason object retrieved
	 */
	public static RefundReason getFirstFull(String where, String orderBy, int limit, int pageNumber) {
		
		// Delegates to the paged getFull, so the limit and offset bound the rows fetched before
		// the first is taken.
		List<RefundReason> list = getFull(where, orderBy, limit, pageNumber);
		return list.size() > 0 ? list.get(0) : null;
	}	
	
	/**
	 * This method get full entities in db
	 * @param where
	 * @param orderBy
	 * @param limit
	 * @param pageNumber
	 * @return List<RefundReason> a list of entity read from db
	 */
	public static List<RefundReason> getFull(String where, String orderBy, int limit, int pageNumber) {
		
		List<RefundReason> toReturn = new ArrayList<RefundReason>();
        Cursor c = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
			String limitStr = (limit > 0 && pageNumber > -1) ? pageNumber + "," + limit : null;

			builder.setTables("refund_reasons");
			builder.appendWhere(where);
			
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
		    
			while (c.moveToNext()) {
				// Each row triggers its own refund settings lookup, so reading n rows costs n
				// extra queries.
				toReturn.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
        return toReturn;
	}
	
	/**
	 * This method get all full entities in db
	 * @param orderBy
	 * @param limit
	 * @param pageNumber
	 * @return List<RefundReason> a list of entity read from db
	 */
	public static List<RefundReason> getFullAll(String orderBy, int limit, int pageNumber) {

		List<RefundReason> toReturn = new ArrayList<RefundReason>();
        Cursor c = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
			String limitStr = (limit > 0 && pageNumber > -1) ? pageNumber + "," + limit : null;
			builder.setTables("refund_reasons");
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
		    
			while (c.moveToNext()) {
				toReturn.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}	
        return toReturn;
	}
	

	/**
	 * This method get entities in db without loading the refund settings
	 * @param where
	 * @param orderBy
	 * @return List<RefundReason> a list of entity read from db
	 */
	public static List<RefundReason> get(String where, String orderBy) {
		
		List<RefundReason> toReturn = new ArrayList<RefundReason>();
        Cursor c = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
			builder.setTables("refund_reasons");
			builder.appendWhere(where);
			
			// A null limit string means no LIMIT clause, so every row matching where is returned.
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
		    
			while (c.moveToNext()) {
				toReturn.add(createBean(c, null, false));
			} 
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
        return toReturn;
	}
	
	/**
	 * This method get first entity in db without loading the refund settings
	 * @param where
	 * @param orderBy
	 * @return RefundReason object retrieved
	 */
	public static RefundReason getFirst(String where, String orderBy) {
		
		List<RefundReason> list = get(where, orderBy);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * This method get first full entity in db
	 * @param where
	 * @param orderBy
	 * @return RefundReason object retrieved
	 */
	public static RefundReason getFirstFull(String where, String orderBy) {
		
		// Loads every full match, with one settings lookup per row, and then keeps only the first.
		List<RefundReason> list = getFull(where, orderBy);
		return list.size() > 0 ? list.get(0) : null;
	}		
	
	/**
	 * This method get full entities in db
	 * @param where
	 * @param orderBy
	 * @return List<RefundReason> a list of entity read from db
	 */
	public static List<RefundReason> getFull(String where, String orderBy) {
		
		List<RefundReason> toReturn = new ArrayList<RefundReason>();
        Cursor c = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        try {
			builder.setTables("refund_reasons");
			builder.appendWhere(where);
			
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
		    
			while (c.moveToNext()) {
				toReturn.add(createBean(c, null, true));
			} 
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
        return toReturn;
	}	

	public static RefundReason getRefundReason(java.util.UUID id) {

		Cursor c = null;
        try {
			RefundReason r = null;
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("refund_reasons");
			builder.appendWhere("id = \"" + id.toString() + "\"");
			c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (c.moveToFirst()) {
				// This is the same id lookup as getFull(UUID) but with withFk false, so the refund
				// settings carry only their id.
				r = createBean(c, null, false);
			}
			
			return r;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
        return null;
	}	
	
	public static RefundReason refresh(RefundReason bean) {
		
		Cursor cursor = null;
        try {
			if (bean != null) {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("refund_reasons");
				builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					// The caller's bean is passed to createBean, so its fields are overwritten in
					// place and the same instance is returned.
					return createBean(cursor, bean, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        // Null comes back for a null bean, for no row with that id, or for any error such as a
        // null id.
        return null;
	}	
	

	/**
	 * This method reloads the bean's columns from db
	 * @param bean
	 */
	public static RefundReason refreshFull(RefundReason bean) {
		
		Cursor cursor = null;
        try {
			if (bean != null) {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("refund_reasons");
				// This passes true to createBean, so the refund settings are loaded from their
				// table.
				builder.appendWhere("id = \"" + bean.getId().toString() + "\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					// This differs from refresh only in loading the refund settings from their
					// table into the caller's bean.
					return createBean(cursor, bean, true);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	
        return null;
	}	
	
	/**
	 * This method inserts or replaces one entity
	 * @param persist
	 * @throws SQLException
	 */
	public static void persist(RefundReason persist) throws SQLException {
		
		if (persist != null) {
			
			long start = System.currentTimeMillis();
			SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
			// The builder holds one row of escaped values, built in the same column order as
			// select.
			WelroRiaInsertBuilder values = getInsertRefundReason(persist);
			
			// INSERT OR REPLACE deletes any existing row that conflicts on a unique key and
			// inserts the new one, so the same call both creates and overwrites.
			String query = new StringBuilder()
				.append("INSERT OR REPLACE INTO").append(" ").append("refund_reasons").append(" ")
				.append(values.getColumns()).append(" VALUES ")
				.append(values.getNumberOfValues(1))
				.append(";").toString();
			sqlDB.execSQL(query);			
			// Logs the elapsed milliseconds of building and running the statement.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-start));
		}
	}	

	/**
	 * This method inserts or replaces the entities, 20 rows per statement
	 * @param persist
	 * @throws SQLException
	 */
	public static void persist(List<RefundReason> persist) throws SQLException {
		
		// An empty list runs nothing. The list itself must not be null, because isEmpty is called
		// on it.
		if (!persist.isEmpty()) {
			
			long start = System.currentTimeMillis();
			SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder values = getInsertRefundReason(persist);
			
			ArrayList<String> queries = new ArrayList<String>();
			
			// Each pass asks the builder for up to 20 more value tuples, and the loop repeats
			// while isNext reports rows remain. The do form builds the first statement before
			// isNext is checked.
			do {
				String query = new StringBuilder()
					.append("INSERT OR REPLACE INTO").append(" ").append("refund_reasons").append(" ")
					.append(values.getColumns()).append(" VALUES ")
					.append(values.getNumberOfValues(20))
					.append(";").toString();
				queries.add(query);
			} while(values.isNext());
			
			// All statements are built first and then executed in order, one execSQL each.
			for (String query : queries) {
				sqlDB.execSQL(query);				
			}
			
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-start));
		}
	}	
		
	/**
	 * Each bean adds ten values in the order of these put calls, and endBean closes that row.
	 * These values must stay in step with the single-bean overload below and with the select
	 * columns.
	 */
	public static WelroRiaInsertBuilder getInsertRefundReason(List<RefundReason> persists) {
		
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();			
			
		for (RefundReason obj : persists) {
			// sqlEscapeString wraps text in single quotes and doubles any quote inside, so the
			// text it's is written as 'it''s'.
			builder.put("name", obj.getName() != null ? android.database.DatabaseUtils.sqlEscapeString(obj.getName()) : null); 
			builder.put("code", obj.getCode() != null ? android.database.DatabaseUtils.sqlEscapeString(obj.getCode()) : null); 
			// Only the settings' UUID is stored. Whenever settings are set, their getId must be
			// non-null here.
			builder.put("refund_setting_id", obj.getRefundSettings() != null ? android.database.DatabaseUtils.sqlEscapeString(obj.getRefundSettings().getId().toString()) : null); 
			builder.put("id", obj.getId() != null ? android.database.DatabaseUtils.sqlEscapeString(obj.getId().toString()) : null); 
			builder.put("_id", obj.getInternalID()); 
			// Dates are stored as epoch milliseconds from getTime, which createBean turns back
			// into Date objects with new Date(long).
			builder.put("created_at", obj.getCreatedAt() != null ? obj.getCreatedAt().getTime() : null); 
			builder.put("updated_at", obj.getUpdatedAt() != null ? obj.getUpdatedAt().getTime() : null); 
			builder.put("sync_record_last_update", obj.getLastSyncAt() != null ? obj.getLastSyncAt().getTime() : null); 
			builder.put("sync_order_column", obj.getSyncOrder()); 
			// createBean reads this column back as true only when the stored integer is above 0.
			builder.put("active", obj.isActive()); 

			builder.endBean();
		}
		
		return builder;
	}
	
	/**
	 * Builds the same ten columns for one bean. persist then asks it for exactly one tuple.
	 */
	public static WelroRiaInsertBuilder getInsertRefundReason(RefundReason persist) {
		
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();			
	 
				builder.put("name", persist.getName() != null ? android.database.DatabaseUtils.sqlEscapeString(persist.getName()) : null); 
				builder.put("code", persist.getCode() != null ? android.database.DatabaseUtils.sqlEscapeString(persist.getCode()) : null); 
				builder.put("refund_setting_id", persist.getRefundSettings() != null ? android.database.DatabaseUtils.sqlEscapeString(persist.getRefundSettings().getId().toString()) : null); 
				builder.put("id", persist.getId() != null ? android.database.DatabaseUtils.sqlEscapeString(persist.getId().toString()) : null); 
				builder.put("_id", persist.getInternalID()); 
				builder.put("created_at", persist.getCreatedAt() != null ? persist.getCreatedAt().getTime() : null); 
				builder.put("updated_at", persist.getUpdatedAt() != null ? persist.getUpdatedAt().getTime() : null); 
				builder.put("sync_record_last_update", persist.getLastSyncAt() != null ? persist.getLastSyncAt().getTime() : null); 
				builder.put("sync_order_column", persist.getSyncOrder()); 
				builder.put("active", persist.isActive()); 

				builder.endBean();
		
		return builder;
	}
	
	/**
	 * This method updates the entities matching the where clause
	 * @param updates
	 * @param where
	 * @throws SQLException
	 */
	public static void update(WelroRiaUpdateBuilder updates, String where) throws SQLException {
		
		// A null where runs nothing. updates.build() supplies the whole text after SET, and the
		// where text is appended unchanged.
		if (where != null) {			
			long start = System.currentTimeMillis();
			SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
			
			String query = new StringBuilder()
				.append("UPDATE").append(" ").append("refund_reasons").append(" ")
				.append("SET").append(" ").append(updates.build()).append(" ")
				.append("WHERE").append(" ").append(where)
				.append(";").toString();
			
			sqlDB.execSQL(query);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-start));
		}
	}		
	
	/**
	 * This method updates the entity with the bean's id
	 * @param updates
	 * @param update
	 * @throws SQLException
	 */
	public static void update(WelroRiaUpdateBuilder updates, RefundReason update) throws SQLException {
		
		if (update != null) {			
			long start = System.currentTimeMillis();
			SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
			
			String query = new StringBuilder()
				.append("UPDATE").append(" ").append("refund_reasons").append(" ")
				.append("SET").append(" ").append(updates.build()).append(" ")
				.append("WHERE").append(" ").append("id").append("='").append(update.getId()).append("'")
				.append(";").toString();
			
			sqlDB.execSQL(query);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-start));
		}
	}		
	
	/**
	 * This method create bean from cursor
	 * @param cursor
	 * @param bean
	 * @param withFk whether the refund settings are loaded from db
	 * @return
	 */
	public static RefundReason createBean(Cursor cursor, RefundReason bean, boolean withFk) {
		
		// When a bean is passed in, it is filled and returned instead of a new one, which is how
		// refresh updates the caller's object.
		if (bean == null) {
			bean = new RefundReason();
		} 
		
		bean.setName(cursor.getString(0)); 
		bean.setCode(cursor.getString(1)); 
		// There are three outcomes. A NULL column gives null settings. With withFk, the settings
		// come from RefundSettingsTableWelroRia's lookup. Otherwise a new RefundSettings holds
		// just the parsed UUID.
		bean.setRefundSettings(cursor.getString(2) != null ? withFk ? RefundSettingsTableWelroRia.getRefundSettings(java.util.UUID.fromString(cursor.getString(2))) : new RefundSettings(java.util.UUID.fromString(cursor.getString(2))) : null);
		// Text that is not a UUID in column 2 or 3 makes UUID.fromString throw
		// IllegalArgumentException, which the calling read methods catch and log.
		bean.setId(cursor.getString(3) != null ? java.util.UUID.fromString(cursor.getString(3)) : null); 
		// The isNull checks keep SQL NULL as Java null instead of the 0 that getLong would return.
		bean.setInternalID(cursor.isNull(4) ? null : cursor.getLong(4)); 
		bean.setCreatedAt(cursor.isNull(5) ? null : new java.util.Date(cursor.getLong(5))); 
		bean.setUpdatedAt(cursor.isNull(6) ? null : new java.util.Date(cursor.getLong(6))); 
		bean.setLastSyncAt(cursor.isNull(7) ? null : new java.util.Date(cursor.getLong(7))); 
		bean.setSyncOrder(cursor.isNull(8) ? null : cursor.getLong(8)); 
		// A stored 1 becomes true and a stored 0 becomes false, while NULL stays null.
		bean.setActive(cursor.isNull(9) ? null : cursor.getInt(9) > 0); 

		
		return bean;
	}
	

		
	/**
	 * This method build a json representation of bean
	 * @param bean
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getJSONObject(RefundReason bean, WelroRiaDateInferface dateInterface) throws JSONException {

		// id, _id and the two sync columns are left out. On Android's org.json, put with a null
		// value removes the key, so null fields are absent rather than JSON null.
		JSONObject json = new JSONObject(); 
		json.put("name", bean.getName() != null ? bean.getName() : null); 
		json.put("code", bean.getCode() != null ? bean.getCode() : null); 
		json.put("refund_setting_id", bean.getRefundSettings() != null ? bean.getRefundSettings().getId().toString() : null); 
		// Dates go through dateInterface.parse to get their JSON form, while the table stores them
		// as milliseconds.
		json.put("created_at", bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null); 
		json.put("updated_at", bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null); 
		json.put("active", bean.isActive()); 

		
		return json;
	}

	public static RefundReason parseBean(JSONObject json, java.text.DateFormat format) throws Exception {
	
		RefundReason toReturn = new RefundReason();
		
		// isNull is true both for a missing key and for a JSON null, so either yields a null
		// field.
		toReturn.setName(!json.isNull("name") ? json.getString("name") : null); 
		toReturn.setCode(!json.isNull("code") ? json.getString("code") : null); 
		// The settings become an object holding only the parsed UUID, and malformed text throws
		// IllegalArgumentException to the caller.
		toReturn.setRefundSettings(!json.isNull("refund_setting_id") ? new RefundSettings(UUID.fromString(json.getString("refund_setting_id"))) : null); 
		toReturn.setId(!json.isNull("id") ? java.util.UUID.fromString(json.getString("id")) : null); 
		// Date strings are read with the given format, and a parse failure propagates as
		// ParseException. _id is never read, so it stays unset.
		toReturn.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null); 
		toReturn.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null); 
		toReturn.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null); 
		toReturn.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null); 
		// active is required: a missing or non-boolean value makes getBoolean throw JSONException.
		toReturn.setActive(json.getBoolean("active")); 

		return toReturn;
	}
	
	public static JSONArray getPullableAttributes() throws JSONException {

		// These are the nine keys parseBean reads, so the two lists must change together.
		JSONArray json = new JSONArray(); 
		json.put("name"); 
		json.put("code"); 
		json.put("refund_setting_id"); 
		json.put("id"); 
		json.put("created_at"); 
		json.put("updated_at"); 
		json.put("sync_record_last_update"); 
		json.put("sync_order_column"); 
		json.put("active"); 

		
		return json;
	}
	
	public static JSONArray getPushableAttributes() throws JSONException {

		// These six names give the order that getPushableRow's values must follow position by
		// position.
		JSONArray json = new JSONArray(); 
		json.put("name"); 
		json.put("code"); 
		json.put("refund_setting_id"); 
		json.put("created_at"); 
		json.put("updated_at"); 
		json.put("active"); 

		
		return json;
	}	

	public static JSONArray getPushableRow(RefundReason bean, WelroRiaDateInferface dateInterface) throws JSONException {

		JSONArray json = new JSONArray(); 
		// JSONArray.put appends null values too, so each value stays at the index of its name in
		// getPushableAttributes.
		json.put(bean.getName() != null ? bean.getName() : null); 
		json.put(bean.getCode() != null ? bean.getCode() : null); 
		json.put(bean.getRefundSettings() != null ? bean.getRefundSettings().getId().toString() : null); 
		json.put(bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null); 
		json.put(bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null); 
		json.put(bean.isActive()); 

		
		return json;
	}	

	/**
	 * This method return the number of entity present in db
	 * @param where
	 * @return
	 */
	public static long countOf(String where) {

		Cursor cursor = null;
		long count = 0;
        try {
			// count(id) counts only rows whose id is not NULL.
			String[] countSelect = new String[]{"count(id) "};

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

			builder.setTables("refund_reasons");
			builder.appendWhere(where);
			
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), countSelect, null, null, null, null, null, null);
			
			// The count query yields a single row, so this loop reads one value.
			while (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        // Zero is returned both for no match and for a failed query.
        return count;
	}
}

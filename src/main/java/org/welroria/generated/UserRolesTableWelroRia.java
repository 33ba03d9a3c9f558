/*
 * Maps rows of the SQLite table user_roles to UserRoles beans and back, and converts those beans
 * to and from JSON for syncing. Every read builds a query over the static select column list and
 * turns each cursor row into a bean through createBean, which reads columns by position, so select
 * and createBean must stay in the same order. Writes go the other way: getInsertUserRoles turns
 * beans into SQL literals, persist runs them as INSERT OR REPLACE, and update runs a SET clause
 * from a WelroRiaUpdateBuilder. Read methods catch and log every exception, so a failure looks
 * like an empty list, a null bean or a count of 0.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.enums.DefaultWorkType;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class UserRolesTableWelroRia {
	
    /**
     * Order matters: createBean reads these 21 columns by index in exactly this sequence, so a new
     * column must be added at the matching position in both places.
     */
    public static String[] select = new String[] {
    	"role_name",
    	"barcode",
    	"position",
    	"hide_on_terminal",
    	"user_id",
    	"terminal_short_ids",
    	"all_terminals_available",
    	"available_terminals",
    	"default_work_type",
    	"default_stock_id",
    	"default_module",
    	"id",
    	"_id",
    	"created_at",
    	"updated_at",
    	"sync_record_last_update",
    	"sync_order_column",
    	"active",
    	"is_synced",
    	"is_read_only",
    	"source"
    };
    
    /**
     * Used by getEmpty, so createEmpty can read the id from column 0 alone.
     */
    public static String[] selectID = new String[] {
    	"id"
    };

	/**
	 * The where text is appended as raw SQL, so callers must quote their own literals; users come
	 * back as id-only User objects because isWithUser is false.
	 */
	public static List<UserRoles> get(String where, String order) {
		List<UserRoles> result = new ArrayList<UserRoles>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere(where);
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while (c.moveToNext()) {
				// If createBean throws partway through, the catch below ends the loop and the rows
				// already read are still returned.
				result.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}    
	
	/**
	 * Same as get(where, order) but paged; see the limit expression below.
	 */
	public static List<UserRoles> get(String where, String order, int limit, int offset) {
		List<UserRoles> result = new ArrayList<UserRoles>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere(where);
			
			// SQLite accepts "offset,count" as a LIMIT clause, so limit 20 with offset 40 gives
			// "40,20", rows 41 to 60; a limit of 0 or less, or an offset below 0, passes null and
			// returns every matching row.
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while (c.moveToNext()) {
				result.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}
	
	/**
	 * Returns the number of matching rows with a non-null id; on any error it returns 0, which
	 * looks the same as an empty result.
	 */
	public static long countOf(String where) {
		// This local array hides the static select field for the rest of the method.
		String select[] = {"count(id) ",
	    };	
		Cursor c = null;
		long ret = 0;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere(where);
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
			
			// An aggregate without GROUP BY yields one row, so the loop runs once and ret holds
			// that count.
			while (c.moveToNext()) {
				ret = c.getLong(0);
			}
			return ret;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Like get(where, order) but with isWithUser true, so every row that has a user_id runs one
	 * more query through UserTableWelroRia.getUser.
	 */
	public static List<UserRoles> getFull(String where, String order) {
		List<UserRoles> result = new ArrayList<UserRoles>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere(where);
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while (c.moveToNext()) {
				result.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	public static List<UserRoles> getFull(String where, String order, int limit, int offset) {
		List<UserRoles> result = new ArrayList<UserRoles>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere(where);
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while (c.moveToNext()) {
				result.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Loads only the id column, giving beans with nothing but their id set; the list is typed as
	 * WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {
		List<WelroRiaInterface> result = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere(where);
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, ((limit > 0 && offset > -1)? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while (c.moveToNext()) {
				result.add(createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}

    /**
     * Picks the setId overload that matches the stored type of column 0; a NULL id matches no case
     * and the bean comes back without an id.
     */
    public static UserRoles createEmpty(Cursor cursor) {
        UserRoles result = new UserRoles();
    	int type = cursor.getType(0);

    	switch (type) {
        	case Cursor.FIELD_TYPE_INTEGER:
        		result.setId(cursor.getInt(0));
        		return result;
        		
        	case Cursor.FIELD_TYPE_FLOAT:
        		result.setId(cursor.getFloat(0));
        		return result;

        	case Cursor.FIELD_TYPE_STRING:
        		result.setId(cursor.getString(0));
        		return result;
        		
        	case Cursor.FIELD_TYPE_BLOB:
        		result.setId(cursor.getBlob(0));
        		return result;
    	}
    	
		return result;
    }
	
	/**
	 * No where clause, so this pages over the whole table.
	 */
	public static List<UserRoles> getAll(String order, int limit, int offset) {
		List<UserRoles> result = new ArrayList<UserRoles>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while (c.moveToNext()) {
				result.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Whole-table paging with full user lookups, one extra query per row that has a user_id.
	 */
	public static List<UserRoles> getFullAll(String order, int limit, int offset) {
		List<UserRoles> result = new ArrayList<UserRoles>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
			
			while (c.moveToNext()) {
				result.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}

	/**
	 * Rereads the row with the bean's id and writes the values into that same bean, returning it;
	 * returns null if bean is null, no row matches or an error occurs (a null id throws inside the
	 * try and also ends in null).
	 */
	public static UserRoles refresh(UserRoles bean) {
		Cursor c = null;
		try {
			if (bean != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("user_roles");
				qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
				
				c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
					
				if (c.moveToFirst()) {
					return createBean(c, bean, false);
				}
			}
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
	 * Same as refresh but also reloads the linked User through its own table.
	 */
	public static UserRoles refreshFull(UserRoles bean) {
		Cursor c = null;
		try {
			if (bean != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("user_roles");
				qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
				
				c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
					
				if (c.moveToFirst()) {
					return createBean(c, bean, true);
				}
			}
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
     * Looks up one role by UUID; a null id throws inside the try, is logged, and yields null.
     */
    public static UserRoles getUserRoles(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere("id = \"" + id.toString() + "\"");
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (c.moveToFirst()) {
				return createBean(c, null, false);
			}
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
     * Single lookup like getUserRoles, with the user loaded in full.
     */
    public static UserRoles getFull(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("user_roles");
			qb.appendWhere("id = \"" + id.toString() + "\"");
			
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (c.moveToFirst()) {
				return createBean(c, null, true);
			}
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
     * Loads the whole requested page and keeps only its first element, so passing limit 1 avoids
     * reading rows that are thrown away.
     */
    public static UserRoles getFirstFull(String where, String order, int limit, int offset) {
    	List<UserRoles> list = getFull(where, order, limit, offset);
    	if (list.size() > 0) {
    		return list.get(0);
    	}
    	
    	return null;
    }
    
    public static UserRoles getFirst(String where, String order, int limit, int offset) {
    	List<UserRoles> list = get(where, order, limit, offset);
    	if (list.size() > 0) {
    		return list.get(0);
    	}
    	
    	return null;
    }
    
    /**
     * Without a limit this reads every matching row before taking the first.
     */
    public static UserRoles getFirst(String where, String order) {
    	List<UserRoles> list = get(where, order);
    	if (list.size() > 0) {
    		return list.get(0);
    	}
    	
    	return null;
    }    
    
    public static UserRoles getFirstFull(String where, String order) {
    	List<UserRoles> list = getFull(where, order);
    	if (list.size() > 0) {
    		return list.get(0);
    	}
    	
    	return null;
    }

    /**
     * Fills bean, or a new UserRoles when bean is null, from the current cursor row; i steps
     * through the columns in select order, and each read is followed by one increment.
     */
    public static UserRoles createBean(Cursor c, UserRoles bean, boolean isWithUser) {
		bean = (bean != null) ? bean : new UserRoles();
		int i = 0;
		
        bean.setRoleName(c.getString(i++));
        bean.setBarcode(c.getString(i++));
        // isNull is checked first because getInt returns 0 for NULL, which would hide the
        // difference between unset and zero.
        bean.setPosition((c.isNull(i)? null : c.getInt(i)));
        i++; // position
        // Booleans are stored as integers; any value above 0 reads as true, and NULL stays null.
        bean.setHideOnTerminal((c.isNull(i)? null : c.getInt(i) > 0));
        i++; // hide_on_terminal
        // With isWithUser the user is loaded by a nested query; otherwise only a User holding the
        // id is made. UUID.fromString throws on malformed text, which aborts the whole read in the
        // calling method.
        bean.setUser((c.getString(i) != null ? (isWithUser ? UserTableWelroRia.getUser(UUID.fromString(c.getString(i))) : new User(UUID.fromString(c.getString(i)))) : null));
        i++; // user_id
        bean.setTerminalShortIdsArray(c.getString(i++));
        bean.setAvailableAllTerminals((c.isNull(i)? null : c.getInt(i) > 0));
        i++; // all_terminals_available
        bean.setAvailableTerminals(c.getString(i++));
        // Enums are stored by constant name; valueOf throws IllegalArgumentException for an
        // unknown name, so one bad row ends a list read at that point.
        bean.setDefaultWorkType((c.getString(i) != null ? DefaultWorkType.valueOf(c.getString(i)) : null));
        i++; // default_work_type
        bean.setStockId((c.getString(i) != null ? UUID.fromString(c.getString(i)) : null));
        i++; // default_stock_id
        bean.setDefaultModule((c.getString(i) != null ? com.galmelor.poslib.enums.Module.valueOf(c.getString(i)) : null));
        i++; // default_module
        bean.setId((c.getString(i) != null ? UUID.fromString(c.getString(i)) : null));
        i++; // id
        bean.setInternalID((c.isNull(i)? null : c.getLong(i)));
        i++; // _id
        // Dates are stored as epoch milliseconds, matching getTime() in getInsertUserRoles.
        bean.setCreatedAt((c.isNull(i)? null : new java.util.Date(c.getLong(i))));
        i++; // created_at
        bean.setUpdatedAt((c.isNull(i)? null : new java.util.Date(c.getLong(i))));
        i++; // updated_at
        bean.setLastSyncAt((c.isNull(i)? null : new java.util.Date(c.getLong(i))));
        i++; // sync_record_last_update
        bean.setSyncOrder((c.isNull(i)? null : c.getLong(i)));
        i++; // sync_order_column
        bean.setActive((c.isNull(i)? null : c.getInt(i) > 0));
        i++; // active
        bean.setSynced((c.isNull(i)? null : c.getInt(i) > 0));
        i++; // is_synced
        bean.setReadOnly((c.isNull(i)? null : c.getInt(i) > 0));
        i++; // is_read_only
        bean.setSource((c.getString(i) != null ? PushableAbstractBean.Source.valueOf(c.getString(i)) : null));
        i++; // source
        
        return bean;
    }

	/**
	 * Wraps one bean in a list so both forms share the same insert code.
	 */
	public static WelroRiaInsertBuilder getInsertUserRoles(UserRoles bean) {
		return getInsertUserRoles(Arrays.asList(bean));
	}
	
	/**
	 * Adds one row per bean and closes it with endBean. Strings go through
	 * DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles embedded
	 * quotes, so they are ready to splice into SQL text; numbers and booleans are passed as they
	 * are and dates as epoch milliseconds. The columns match select, so createBean can read back
	 * what is written here.
	 */
	public static WelroRiaInsertBuilder getInsertUserRoles(List<UserRoles> beans) {
		WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();
		for (UserRoles bean : beans) {
			sb.put("role_name", (bean.getRoleName() != null ? DatabaseUtils.sqlEscapeString(bean.getRoleName()) : null));
			sb.put("barcode", (bean.getBarcode() != null ? DatabaseUtils.sqlEscapeString(bean.getBarcode()) : null));
			sb.put("position", (bean.getPosition()));
			sb.put("hide_on_terminal", (bean.isHideOnTerminal()));
			// Only the user's id is stored; the User object itself is not written to any table
			// here.
			sb.put("user_id", (bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null));
			sb.put("terminal_short_ids", (bean.getTerminalShortIdsArray() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortIdsArray()) : null));
			sb.put("all_terminals_available", (bean.isAvailableAllTerminals()));
			sb.put("available_terminals", (bean.getAvailableTerminals() != null ? DatabaseUtils.sqlEscapeString(bean.getAvailableTerminals()) : null));
			sb.put("default_work_type", (bean.getDefaultWorkType() != null ? DatabaseUtils.sqlEscapeString(bean.getDefaultWorkType().toString()) : null));
			sb.put("default_stock_id", (bean.getStockId() != null ? DatabaseUtils.sqlEscapeString(bean.getStockId().toString()) : null));
			sb.put("default_module", (bean.getDefaultModule() != null ? DatabaseUtils.sqlEscapeString(bean.getDefaultModule().toString()) : null));
			sb.put("id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
			sb.put("_id", (bean.getInternalID()));
			sb.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
			sb.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
			sb.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
			sb.put("sync_order_column", (bean.getSyncOrder()));
			sb.put("active", (bean.isActive()));
			sb.put("is_synced", (bean.isSynced()));
			sb.put("is_read_only", (bean.isReadOnly()));
			sb.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));
			sb.endBean();
		}
		
		return sb;
	}
	
	/**
	 * Builds the JSON form of a bean with 15 fields; the local id, _id, sync timestamps, sync
	 * order, is_synced and is_read_only are left out. Dates are converted through
	 * dateInterface.parse.
	 */
	public static JSONObject getJSONObject(UserRoles bean, WelroRiaDateInferface dateInterface) throws JSONException {
		
		JSONObject jo = new JSONObject();
		
		jo.put("role_name", (bean.getRoleName() != null ? bean.getRoleName() : null));
		jo.put("barcode", (bean.getBarcode() != null ? bean.getBarcode() : null));
		jo.put("position", (bean.getPosition()));
		jo.put("hide_on_terminal", (bean.isHideOnTerminal()));
		jo.put("user_id", (bean.getUser() != null ? bean.getUser().getId().toString() : null));
		jo.put("terminal_short_ids", (bean.getTerminalShortIdsArray() != null ? bean.getTerminalShortIdsArray() : null));
		jo.put("all_terminals_available", (bean.isAvailableAllTerminals()));
		jo.put("available_terminals", (bean.getAvailableTerminals() != null ? bean.getAvailableTerminals() : null));
		jo.put("default_work_type", (bean.getDefaultWorkType() != null ? bean.getDefaultWorkType().toString() : null));
		jo.put("default_stock_id", (bean.getStockId() != null ? bean.getStockId().toString() : null));
		jo.put("default_module", (bean.getDefaultModule() != null ? bean.getDefaultModule().toString() : null));
		jo.put("created_at", (bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null));
		jo.put("updated_at", (bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null));
		jo.put("active", (bean.isActive()));
		jo.put("source", (bean.getSource() != null ? bean.getSource().toString() : null));
		
		return jo;
	}
	
	/**
	 * Names the 18 attributes to pull. This set includes id and the two sync fields, which
	 * parseBean reads but the push methods do not send.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray ja = new JSONArray();
		
		ja.put("role_name");
		ja.put("barcode");
		ja.put("position");
		ja.put("hide_on_terminal");
		ja.put("user_id");
		ja.put("terminal_short_ids");
		ja.put("all_terminals_available");
		ja.put("available_terminals");
		ja.put("default_work_type");
		ja.put("default_stock_id");
		ja.put("default_module");
		ja.put("id");
		ja.put("created_at");
		ja.put("updated_at");
		ja.put("sync_record_last_update");
		ja.put("sync_order_column");
		ja.put("active");
		ja.put("source");
		
		return ja;
	}

	/**
	 * Header for pushed rows: these 15 names line up by position with the values from
	 * getPushableRow, so changing one list means changing the other in the same place.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray ja = new JSONArray();
		
		ja.put("role_name");
		ja.put("barcode");
		ja.put("position");
		ja.put("hide_on_terminal");
		ja.put("user_id");
		ja.put("terminal_short_ids");
		ja.put("all_terminals_available");
		ja.put("available_terminals");
		ja.put("default_work_type");
		ja.put("default_stock_id");
		ja.put("default_module");
		ja.put("created_at");
		ja.put("updated_at");
		ja.put("active");
		ja.put("source");
		
		return ja;	
	}
	
	/**
	 * Values only, in the same order as getPushableAttributes; the pairing is purely by index.
	 */
	public static JSONArray getPushableRow(UserRoles bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray ja = new JSONArray();	
		
		ja.put((bean.getRoleName() != null ? bean.getRoleName() : null));
		ja.put((bean.getBarcode() != null ? bean.getBarcode() : null));
		ja.put((bean.getPosition()));
		ja.put((bean.isHideOnTerminal()));
		ja.put((bean.getUser() != null ? bean.getUser().getId().toString() : null));
		ja.put((bean.getTerminalShortIdsArray() != null ? bean.getTerminalShortIdsArray() : null));
		ja.put((bean.isAvailableAllTerminals()));
		ja.put((bean.getAvailableTerminals() != null ? bean.getAvailableTerminals() : null));
		ja.put((bean.getDefaultWorkType() != null ? bean.getDefaultWorkType().toString() : null));
		ja.put((bean.getStockId() != null ? bean.getStockId().toString() : null));
		ja.put((bean.getDefaultModule() != null ? bean.getDefaultModule().toString() : null));
		ja.put((bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null));
		ja.put((bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null));
		ja.put((bean.isActive()));
		ja.put((bean.getSource() != null ? bean.getSource().toString() : null));
		
		return ja;
	}
	
    /**
     * Builds a new bean from pulled JSON. Nullable keys are checked with isNull first, but
     * hide_on_terminal, all_terminals_available and active use getBoolean directly, so a missing
     * or null value there throws JSONException. Bad UUIDs, unknown enum names and dates that dnf
     * cannot parse also throw to the caller. _id, is_synced and is_read_only are not set here, and
     * the user is an id-only User.
     */
    public static UserRoles parseBean(JSONObject jo, DateFormat dnf) throws Exception {
    	UserRoles bean = new UserRoles();
    	
        bean.setRoleName((!jo.isNull("role_name") ? jo.getString("role_name") : null));
        bean.setBarcode((!jo.isNull("barcode") ? jo.getString("barcode") : null));
        bean.setPosition((!jo.isNull("position") ? jo.getInt("position") : null));
        bean.setHideOnTerminal(jo.getBoolean("hide_on_terminal"));
        bean.setUser(!jo.isNull("user_id") ? new User(UUID.fromString(jo.getString("user_id"))) : null);
        bean.setTerminalShortIdsArray((!jo.isNull("terminal_short_ids") ? jo.getString("terminal_short_ids") : null));
        bean.setAvailableAllTerminals(jo.getBoolean("all_terminals_available"));
        bean.setAvailableTerminals((!jo.isNull("available_terminals") ? jo.getString("available_terminals") : null));
        bean.setDefaultWorkType((!jo.isNull("default_work_type") ? DefaultWorkType.valueOf(jo.getString("default_work_type")) : null));
        bean.setStockId((!jo.isNull("default_stock_id") ? UUID.fromString(jo.getString("default_stock_id")) : null));
        bean.setDefaultModule((!jo.isNull("default_module") ? com.galmelor.poslib.enums.Module.valueOf(jo.getString("default_module")) : null));
        bean.setId((!jo.isNull("id") ? UUID.fromString(jo.getString("id")) : null));
        // dnf must match the date text the server sends, or parse throws.
        bean.setCreatedAt((!jo.isNull("created_at") ? dnf.parse(jo.getString("created_at")) : null));
        bean.setUpdatedAt((!jo.isNull("updated_at") ? dnf.parse(jo.getString("updated_at")) : null));
        bean.setLastSyncAt((!jo.isNull("sync_record_last_update") ? dnf.parse(jo.getString("sync_record_last_update")) : null));
        bean.setSyncOrder((!jo.isNull("sync_order_column") ? jo.getLong("sync_order_column") : null));
        bean.setActive(jo.getBoolean("active"));
        bean.setSource((!jo.isNull("source") ? PushableAbstractBean.Source.valueOf(jo.getString("source")) : null));
        
        return bean;
    }

	/**
	 * Writes one bean with INSERT OR REPLACE, so a row that conflicts on a unique key is replaced
	 * rather than causing an error; a null bean is skipped, and the elapsed time in milliseconds
	 * is logged.
	 */
	public static void persist(UserRoles bean) throws SQLException {
		if (bean != null) {
			long s = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insert = getInsertUserRoles(bean);
			db.execSQL("INSERT OR REPLACE INTO " + "user_roles" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(1)+ ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - s));
		}
	}

	/**
	 * An empty list is skipped; a null list throws NullPointerException at isEmpty.
	 */
	public static void persist(List<UserRoles> beans) throws SQLException {
		if (!beans.isEmpty()) {
			long s = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder sb = getInsertUserRoles(beans);
			
			ArrayList<String> queries = new ArrayList<String>();
			// The do-while always builds at least one statement, asking the builder for the next
			// group (argument 20) until isNext reports no more.
			do {
				queries.add("INSERT OR REPLACE INTO " + "user_roles" + " " + sb.getColumns() + " VALUES " + sb.getNumberOfValues(20) + ";");
			} while (sb.isNext());
			
			// All statements are built before any runs, and no transaction is opened here, so a
			// failure in a later statement leaves the earlier ones applied unless the caller wraps
			// this call in one.
			for (String query : queries) {
				db.execSQL(query);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - s));
		}
	}

	/**
	 * Applies the SET clause from ub to the row whose id equals the bean's id; a null id becomes
	 * the text null, which matches no UUID row.
	 */
	public static void update(WelroRiaUpdateBuilder ub, UserRoles bean) throws SQLException {
		if (bean != null) {
			long s = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "user_roles" +
					" SET " + ub.build() +
					" WHERE " + "id" + "='" +  bean.getId() + "'" +
					";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - s));
		}
	}
	
	/**
	 * The where text is spliced in raw; a null where skips the statement instead of updating every
	 * row.
	 */
	public static void update(WelroRiaUpdateBuilder ub, String where) throws SQLException {
		if (where != null) {
			long s = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "user_roles" +
					" SET " + ub.build() +
					" WHERE " + where + 
					";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - s));
		}
	}
}

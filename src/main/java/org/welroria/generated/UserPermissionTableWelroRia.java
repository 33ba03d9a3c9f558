/*
 * Maps rows of the SQLite user_permissions table to UserPermission beans and back, and turns beans
 * into JSON for sync. Each read method builds a SQLiteQueryBuilder over the table, selects the
 * columns listed in select, and passes each cursor row to createBean, which reads cells by
 * position. The Full variants pass recursive true, so the linked User is loaded through
 * UserTableWelroRia instead of being built from its id alone. Writes are raw SQL strings: persist
 * turns beans into INSERT OR REPLACE statements via getInsertUserPermission, and update joins a
 * WelroRiaUpdateBuilder SET clause with a WHERE condition. parseBean and the JSON methods convert
 * beans to and from the key lists given by getPullableAttributes and getPushableAttributes.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserPermission;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaInsertBuilder;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;

public class UserPermissionTableWelroRia {
	
	
	/**
	 * Column order here is the contract with createBean, which reads cells by index 0 to 10;
	 * inserting or reordering a name shifts every index it uses. "id" holds the UUID text key,
	 * while "_id" holds the internal long id.
	 */
	public static String[] select = new String[] {"user_name", "user_id", "permissible_id", "permissible_type", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};
	/**
	 * Projection used by getEmpty, so that createEmpty finds the id at column 0.
	 */
	public static String[] selectID = new String[] {"id"};
	
/**
 * Get a list of beans by a query in String having one column that can be casted
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 *
 * Obs: there should only be one key field
 */
public static java.util.List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset){
    // Only the id column is fetched, and each row becomes a bare bean from createEmpty, typed as
    // WelroRiaInterface.
    Cursor entry = null;
    List<WelroRiaInterface> beans = new java.util.ArrayList<WelroRiaInterface>();
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    // The where text is appended as raw SQL, so callers must quote values themselves, as in
	    // the example above.
	    query.appendWhere(where);
	    // Paging is passed as "offset,limit": offset 20 and limit 10 give "20,10", which SQLite
	    // reads as skip 20 rows and then return at most 10. A limit of 0 or less, or a negative
	    // offset, passes null and returns every match.
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
		while(entry.moveToNext()){
			beans.add(createEmpty(entry));
		}
	} catch (java.lang.Exception ex) {
	    // Any exception is logged and swallowed, so the caller gets the beans collected so far,
	    // possibly none, and never sees the error.
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		// Closed on both paths; entry stays null when the query itself threw.
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Get a list of beans by a query in String
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 */
public static java.util.List<UserPermission> get(String where, String order, int limit, int offset){
    Cursor entry = null;
    List<UserPermission> beans = new java.util.ArrayList<UserPermission>();
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    query.appendWhere(where);
	    // Same offset,limit rule as in getEmpty.
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
		while(entry.moveToNext()){
			// recursive is false, so each User is constructed from its UUID and is not looked up.
			beans.add(createBean(entry, null, false));
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Get the count of elements of this table
 */
public static long countOf(String where) {
    Cursor entry = null;
    long count = 0;
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    query.appendWhere(where);
	    // count(id) counts only rows whose id is not NULL.
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), new String[] {"count(id) "}, null, null, null, null, null, null);
		while(entry.moveToNext()){
			// The aggregate yields a single row; count stays 0 when the query fails.
			count = entry.getLong(0);
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return count;
}

/**
 * Get all elements of this table
 */
public static java.util.List<UserPermission> getAll(String order, int limit, int offset){
	Cursor entry = null;
	List<UserPermission> beans = new java.util.ArrayList<UserPermission>();

	try {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("user_permissions");
		// No WHERE clause is appended, so the whole table is read, subject only to paging.
		entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
		while(entry.moveToNext()){
			beans.add(createBean(entry, null, false));
		}
	} catch (java.lang.Exception ex) {
		android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Get a single beans by a query in String
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 */
public static UserPermission getFirst(String where, String order, int limit, int offset){
	// The full page is fetched and only its first bean is kept. The result is null when nothing
	// matches or the query failed.
	List<UserPermission> entries = get(where, order, limit, offset);
    if (entries.size() > 0) {
        return entries.get(0);
    }
    return null;
}

/**
 * Refresh a single bean from the table by its id
 */
public static UserPermission refresh(UserPermission bean){
	UserPermission return_bean = null;
    Cursor entry = null;
    // A null bean returns null without touching the database.
    if(bean != null) {
	    try {
		    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		    query.setTables("user_permissions");
		    // A bean with a null id throws here inside the try, so the error is logged and null is
		    // returned.
		    query.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
		    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, null);

			if (entry.moveToFirst()) {
				// Passing the bean makes createBean overwrite its fields in place, so the returned
				// object is the argument itself. If no row matches, the argument is left unchanged
				// and null is returned.
				return_bean = createBean(entry, bean, false);
			}
		} catch (java.lang.Exception ex) {
		    android.util.Log.e("TableWelroRia", ex.toString());
		} finally {
			if (entry != null) entry.close();
		}
	}
	return return_bean;
}

/**
 * Get a list of beans by a query in String including nested relations
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 */
public static java.util.List<UserPermission> getFull(String where, String order, int limit, int offset){
    Cursor entry = null;
    List<UserPermission> beans = new java.util.ArrayList<UserPermission>();
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    query.appendWhere(where);
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
		while(entry.moveToNext()){
			// recursive true adds one User lookup for every row read.
			beans.add(createBean(entry, null, true));
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Get a single bean by a query in String including nested relations
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 */
public static UserPermission getFirstFull(String where, String order, int limit, int offset){
	List<UserPermission> entries = getFull(where, order, limit, offset);
    if (entries.size() > 0) {
        return entries.get(0);
    }
    return null;
}

/**
 * Get all elements of this table including nested relations
 */
public static java.util.List<UserPermission> getFullAll(String order, int limit, int offset){
    Cursor entry = null;
    List<UserPermission> beans = new java.util.ArrayList<UserPermission>();
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    // No WHERE clause, so this pages over the whole table with each User loaded.
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
		while(entry.moveToNext()){
			beans.add(createBean(entry, null, true));
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Refresh a single bean from the table by its id
 */
public static UserPermission refreshFull(UserPermission bean){
	UserPermission return_bean = null;
    Cursor entry = null;
    if(bean != null) {
	    try {
		    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		    query.setTables("user_permissions");
		    query.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
		    // The bean is rebuilt with recursive true, so its User is loaded, unlike in refresh.
		    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, null);

			if (entry.moveToFirst()) {
				// The same in-place refill as refresh, but with the User loaded.
				return_bean = createBean(entry, bean, true);
			}
		} catch (java.lang.Exception ex) {
		    android.util.Log.e("TableWelroRia", ex.toString());
		} finally {
			if (entry != null) entry.close();
		}
	}
	return return_bean;
}

/**
 * Get the first element in the table
 */
public static UserPermission getFirst(String where, String order){
    // No limit is applied, so every match is loaded just to return the first.
    List<UserPermission> entries = get(where, order);
    if (entries.size() > 0) {
        return entries.get(0);
    }
    return null;
}

/**
 * Get the first element in the table full
 */
public static UserPermission getFirstFull(String where, String order){
    // Like getFirst, but each loaded row also fetches its User.
    List<UserPermission> entries = getFull(where, order);
    if (entries.size() > 0) {
        return entries.get(0);
    }
    return null;
}

/**
 * Get a list of beans by a query in String
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 */
public static java.util.List<UserPermission> get(String where, String order){
    Cursor entry = null;
    List<UserPermission> beans = new java.util.ArrayList<UserPermission>();
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    query.appendWhere(where);
	    // A null limit returns every matching row.
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, order, null);
		while(entry.moveToNext()){
			beans.add(createBean(entry, null, false));
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Get a list of beans by a query in String including nested relations
 *
 * @example where:
 * 	@BelongsTo(reference = String.class, name = "some_relation")
 *
 *  -> "some_relation_id = '1'"
 */
public static java.util.List<UserPermission> getFull(String where, String order){
    Cursor entry = null;
    List<UserPermission> beans = new java.util.ArrayList<UserPermission>();
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    query.appendWhere(where);
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, order, null);
		while(entry.moveToNext()){
			beans.add(createBean(entry, null, true));
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
	return beans;
}

/**
 * Create a bean from the entry
 */
public static UserPermission createBean(Cursor entry, UserPermission userPermission, boolean recursive){
	// Reuses the given bean when there is one (refresh paths), otherwise starts a new one.
	if(userPermission == null) userPermission = new UserPermission();
                
    // getString returns null for a NULL cell, so the string columns need no isNull check.
    userPermission.setUserName(entry.getString(0));
    // A non-null user_id either loads the full User when recursive is true, or wraps the UUID in a
    // new User. A malformed UUID makes UUID.fromString throw, which the calling read method
    // catches and logs.
    userPermission.setUser((entry.getString(1) != null)?((recursive)?org.welroria.generated.UserTableWelroRia.getUser(UUID.fromString(entry.getString(1))):new User(UUID.fromString(entry.getString(1)))):null);
    userPermission.setPermissible((entry.getString(2) != null)?UUID.fromString(entry.getString(2)):null);
    userPermission.setType(entry.getString(3));
    userPermission.setId((entry.getString(4) != null)?UUID.fromString(entry.getString(4)):null);
    // Numeric columns are checked with isNull first, so a NULL cell becomes null instead of a
    // numeric default.
    userPermission.setInternalID((!entry.isNull(5))? entry.getLong(5):null);
    // Dates are stored as epoch milliseconds, the same form getInsertUserPermission writes with
    // getTime.
    userPermission.setCreatedAt((!entry.isNull(6))? new Date(entry.getLong(6)):null);
    userPermission.setUpdatedAt((!entry.isNull(7))? new Date(entry.getLong(7)):null);
    userPermission.setLastSyncAt((!entry.isNull(8))? new Date(entry.getLong(8)):null);
    userPermission.setSyncOrder((!entry.isNull(9))? entry.getLong(9):null);
    // Any positive integer maps to true, 0 or a negative value to false, and NULL to null.
    userPermission.setActive((!entry.isNull(10))? entry.getInt(10) > 0:null);
                
	return userPermission;
}

/**
 * Create a empty bean from the entry
 */
public static UserPermission createEmpty(Cursor entry){
	UserPermission userPermission = new UserPermission();
	// The storage type of column 0 selects which setId overload receives the raw value. A NULL
	// cell matches no case, so the id stays unset.
	switch(entry.getType(0)){
		case Cursor.FIELD_TYPE_BLOB:
			userPermission.setId(entry.getBlob(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			userPermission.setId(entry.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			userPermission.setId(entry.getInt(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			userPermission.setId(entry.getString(0));
			break;
	}
	return userPermission;
}

/**
 * Get a bean by its id including nested relations
 */
public static UserPermission getFull(java.util.UUID key){
    Cursor entry = null;
    UserPermission userPermission = null;
    try {
	    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    // A null key throws inside the try, so the error is logged and null is returned.
	    query.appendWhere("id" + " = \"" + key.toString() + "\"");
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, null);

		if (entry.moveToFirst()) {
			// Only the first matching row is used, with its User loaded.
			userPermission = createBean(entry, null, true);
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
    return userPermission;
}

/**
 * Get a bean by its id
 */
public static UserPermission getUserPermission(java.util.UUID key){
    Cursor entry = null;
    UserPermission userPermission = null;
    try {
	   	SQLiteQueryBuilder query = new SQLiteQueryBuilder();
	    query.setTables("user_permissions");
	    query.appendWhere("id" + " = \"" + key.toString() + "\"");
	    entry = query.query(org.welroria.WelroRiaDatabaseHelper.getDB(), org.welroria.generated.UserPermissionTableWelroRia.select, null, null, null, null, null);
		
		// The break makes the body run at most once, so this acts as an if on moveToFirst and uses
		// only the first row.
		while(entry.moveToFirst()){
			userPermission = createBean(entry, null, false);
			break;
		}
	} catch (java.lang.Exception ex) {
	    android.util.Log.e("TableWelroRia", ex.toString());
	} finally {
		if (entry != null) entry.close();
	}
    return userPermission;
}

/**
 * Reads the keys listed by getPullableAttributes. "_id" is not among them, so the internal id is
 * never set here.
 */
public static UserPermission parseBean(JSONObject parser, DateFormat formatter) throws Exception{
	UserPermission user_permission = new UserPermission();
	user_permission.setUserName(!parser.isNull("user_name")?parser.getString("user_name"):null);
	// Only the user's UUID is kept; the User is not loaded.
	user_permission.setUser(!parser.isNull("user_id")?new User(UUID.fromString(parser.getString("user_id"))):null);
	user_permission.setPermissible(!parser.isNull("permissible_id")?UUID.fromString(parser.getString("permissible_id")):null);
	user_permission.setType(!parser.isNull("permissible_type")?parser.getString("permissible_type"):null);
	user_permission.setId(!parser.isNull("id")?UUID.fromString(parser.getString("id")):null);
	// Date text goes through the given formatter, and a ParseException propagates to the caller.
	user_permission.setCreatedAt(!parser.isNull("created_at")?formatter.parse(parser.getString("created_at")):null);
	user_permission.setUpdatedAt(!parser.isNull("updated_at")?formatter.parse(parser.getString("updated_at")):null);
	user_permission.setLastSyncAt(!parser.isNull("sync_record_last_update")?formatter.parse(parser.getString("sync_record_last_update")):null);
	user_permission.setSyncOrder(!parser.isNull("sync_order_column")?parser.getLong("sync_order_column"):null);
	// Unlike the other fields, active has no isNull guard. org.json's getBoolean throws
	// JSONException when the key is missing, null, or neither a boolean nor the text true or
	// false.
	user_permission.setActive(parser.getBoolean("active"));

	return user_permission;
}

/**
 * Get JSON
 */
public static JSONArray getPullableAttributes() throws JSONException {
    // The same names as select, minus "_id", in the same order, and matching the keys parseBean
    // reads.
    JSONArray array = new JSONArray();
    array.put("user_name");
    array.put("user_id");
    array.put("permissible_id");
    array.put("permissible_type");
    array.put("id");
	array.put("created_at");
	array.put("updated_at");
	array.put("sync_record_last_update");
	array.put("sync_order_column");
	array.put("active");
	return array;
}
/**
 * Get JSON
 */
public static JSONArray getPushableAttributes() throws JSONException {
    // Leaves out id and the sync columns. The order must match the positional values written by
    // getPushableRow.
    JSONArray array = new JSONArray();
    array.put("user_name");
    array.put("user_id");
    array.put("permissible_id");
    array.put("permissible_type");
	array.put("created_at");
	array.put("updated_at");
	array.put("active");
	return array;
}
/**
 * Get JSON
 */
public static JSONObject getJSONObject(UserPermission user_permission, org.welroria.WelroRiaDateInferface date) throws JSONException {
    JSONObject table = new JSONObject();
    // org.json removes a key when put with a null value, so null fields are absent from the object
    // rather than present as null.
    table.put("user_name", (user_permission.getUserName() != null) ? user_permission.getUserName() : null);
    // Only the linked user's id is sent.
    table.put("user_id", (user_permission.getUser() != null) ? user_permission.getUser().getId().toString() : null);
    table.put("permissible_id", (user_permission.getPermissible() != null) ? user_permission.getPermissible().toString() : null);
    table.put("permissible_type", (user_permission.getType() != null) ? user_permission.getType() : null);
	// Dates are converted by the supplied WelroRiaDateInferface before being stored.
	table.put("created_at", (user_permission.getCreatedAt() != null) ? date.parse(user_permission.getCreatedAt()) : null);
	table.put("updated_at", (user_permission.getUpdatedAt() != null) ? date.parse(user_permission.getUpdatedAt()) : null);
	table.put("active", user_permission.isActive());
	return table;
}
/**
 * Get JSON array
 */
public static JSONArray getPushableRow(UserPermission user_permission, org.welroria.WelroRiaDateInferface date) throws JSONException {
	// The values are positional and must stay in step with getPushableAttributes.
	JSONArray table = new JSONArray();
	// A null value is appended as a null entry, so later positions do not shift.
	table.put((user_permission.getUserName() != null) ? user_permission.getUserName() : null);
	table.put((user_permission.getUser() != null) ? user_permission.getUser().getId().toString() : null);
	table.put((user_permission.getPermissible() != null) ? user_permission.getPermissible().toString() : null);
	table.put((user_permission.getType() != null) ? user_permission.getType() : null);
	table.put((user_permission.getCreatedAt() != null) ? date.parse(user_permission.getCreatedAt()) : null);
	table.put((user_permission.getUpdatedAt() != null) ? date.parse(user_permission.getUpdatedAt()) : null);
	table.put(user_permission.isActive());
	return table;
}

public static void update(WelroRiaUpdateBuilder builder, String where) throws java.sql.SQLException {
	// With a null where, nothing is executed and no exception is thrown.
	if(where != null) {
	    long timeTable = System.currentTimeMillis();
	    // builder.build() supplies the SET text, and where is inserted verbatim. The elapsed
	    // milliseconds are logged at info level.
	    org.welroria.WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "user_permissions" + " SET " + builder.build() + " WHERE " + where + ";");
	    android.util.Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - timeTable) );
	}
}

/**
 * Update the bean in the table
 */
public static void update(WelroRiaUpdateBuilder builder, UserPermission bean) throws java.sql.SQLException {
    // A null bean is ignored.
    if(bean != null) {
	    long timeTable = System.currentTimeMillis();
	    // The row is matched by the bean's id, written as single-quoted UUID text.
	    org.welroria.WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "user_permissions" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
	    android.util.Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - timeTable) );
	}
}


public static void persist(List<UserPermission> list) throws java.sql.SQLException {
    // An empty list does nothing, while a null list throws NullPointerException to the caller.
    if(!list.isEmpty()) {
	    long timeTable = System.currentTimeMillis();
		SQLiteDatabase db = org.welroria.WelroRiaDatabaseHelper.getDB();
		// All beans go into one builder first, and the batches are then cut from it.
		WelroRiaInsertBuilder bulk = getInsertUserPermission(list);
		java.util.ArrayList<String> query = new java.util.ArrayList<>();
		// rows are written in batches of at most 20 values per statement
		do{
			// The do-while yields at least one statement, and every statement is built before any
			// of them runs.
			query.add("INSERT OR REPLACE INTO "  + "user_permissions" + " " +  bulk.getColumns() + " VALUES " + bulk.getNumberOfValues(20) + ";");
		} while(bulk.isNext());
		for (String q: query) {
			// Each statement executes separately, so unless the caller holds a transaction, a
			// failure part-way leaves the earlier batches written.
			db.execSQL(q);
		}
		android.util.Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - timeTable) );
	}
}

/**
 * Persist the bean in the table
 */
public static void persist(UserPermission bean) throws java.sql.SQLException {
    if(bean != null) {
	    long timeTable = System.currentTimeMillis();
		SQLiteDatabase db = org.welroria.WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder bulk = getInsertUserPermission(bean);
		// One bean gives one statement. INSERT OR REPLACE replaces any existing row that conflicts
		// on a unique key.
		db.execSQL("INSERT OR REPLACE INTO "  + "user_permissions" + " " +  bulk.getColumns() + " VALUES " + bulk.getNumberOfValues(1) + ";");
		android.util.Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - timeTable) );
    }
}


public static org.welroria.WelroRiaInsertBuilder getInsertUserPermission(UserPermission object) {
 	WelroRiaInsertBuilder bulk = new WelroRiaInsertBuilder();
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so the
		// value can be placed directly into VALUES.
		bulk.put("user_name", (object.getUserName() != null)? DatabaseUtils.sqlEscapeString(object.getUserName()):null);
		bulk.put("user_id", (object.getUser() != null)? DatabaseUtils.sqlEscapeString(object.getUser().getId().toString()):null);
		bulk.put("permissible_id", (object.getPermissible() != null)? DatabaseUtils.sqlEscapeString(object.getPermissible().toString()):null);
		bulk.put("permissible_type", (object.getType() != null)? DatabaseUtils.sqlEscapeString(object.getType()):null);
		bulk.put("id", (object.getId() != null)? DatabaseUtils.sqlEscapeString(object.getId().toString()):null);
		// The internal id and the sync order are passed as they are, without escaping.
		bulk.put("_id", object.getInternalID());
		// Stored as epoch milliseconds, which createBean turns back into a Date.
		bulk.put("created_at", (object.getCreatedAt() != null)? object.getCreatedAt().getTime():null);
		bulk.put("updated_at", (object.getUpdatedAt() != null)? object.getUpdatedAt().getTime():null);
		bulk.put("sync_record_last_update", (object.getLastSyncAt() != null)? object.getLastSyncAt().getTime():null);
		bulk.put("sync_order_column", object.getSyncOrder());
		bulk.put("active", object.isActive());
		// endBean closes this bean's row. The puts above must keep the same column order as those
		// in the list version.
		bulk.endBean();
		return bulk;
}



public static org.welroria.WelroRiaInsertBuilder getInsertUserPermission(java.util.List<UserPermission> list) {
 	WelroRiaInsertBuilder bulk = new WelroRiaInsertBuilder();
	// Every bean appends the same columns in the same order and is closed with endBean, so a
	// single builder holds all the rows that persist later splits into statements.
	for(UserPermission object : list){
		bulk.put("user_name", (object.getUserName() != null)? DatabaseUtils.sqlEscapeString(object.getUserName()):null);
		bulk.put("user_id", (object.getUser() != null)? DatabaseUtils.sqlEscapeString(object.getUser().getId().toString()):null);
		bulk.put("permissible_id", (object.getPermissible() != null)? DatabaseUtils.sqlEscapeString(object.getPermissible().toString()):null);
		bulk.put("permissible_type", (object.getType() != null)? DatabaseUtils.sqlEscapeString(object.getType()):null);
		bulk.put("id", (object.getId() != null)? DatabaseUtils.sqlEscapeString(object.getId().toString()):null);
		bulk.put("_id", object.getInternalID());
		bulk.put("created_at", (object.getCreatedAt() != null)? object.getCreatedAt().getTime():null);
		bulk.put("updated_at", (object.getUpdatedAt() != null)? object.getUpdatedAt().getTime():null);
		bulk.put("sync_record_last_update", (object.getLastSyncAt() != null)? object.getLastSyncAt().getTime():null);
		bulk.put("sync_order_column", object.getSyncOrder());
		bulk.put("active", object.isActive());
		bulk.endBean();
	}
 	return bulk;
}

}

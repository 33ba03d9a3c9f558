/*
 * Maps rows of the ingredient_groups SQLite table to IngredientGroup beans and back, and converts
 * beans to and from JSON for sync. Reads build a SQLiteQueryBuilder over the table with a column
 * projection, walk the resulting cursor and hand each row to createBean or createEmpty. Writes are
 * filled through getInsertIngredientGroup into a WelroRiaInsertBuilder and run as INSERT OR
 * REPLACE, or take a WelroRiaUpdateBuilder for UPDATE ... SET. Read methods catch and log any
 * exception, then return null, zero or whatever list was built so far; write methods do not catch
 * execSQL failures. Every database call uses the handle returned by
 * WelroRiaDatabaseHelper.getDB().
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.IngredientGroup;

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

public class IngredientGroupTableWelroRia {
	/**
	 * Projection for every full read; createBean reads columns by position in exactly this order
	 * (name at 0, id at 4, _id at 5, active at 10), so adding or reordering an entry here shifts
	 * every index there. The three date columns hold epoch milliseconds.
	 */
	public static String select[] = {
				    "name",
				    "min_ingredients_count",
				    "max_ingredients_count",
				    "max_single_ingredient_quantity",
				    "id",
				    "_id",
				    "created_at",
				    "updated_at",
				    "sync_record_last_update",
				    "sync_order_column",
				    "active",
	};
	
	/**
	 * One-column projection for getEmpty, so createEmpty finds id at index 0.
	 */
	public static String selectID[] = {"id"};
	
	/**
	 * Builds a bean that carries only its id, read from column 0 of a cursor already positioned on
	 * a row. The switch picks the getter that matches the stored SQLite type of that cell; a NULL
	 * cell leaves the bean without an id.
	 */
	public static IngredientGroup createEmpty(Cursor cursor) {
		IngredientGroup emptyObj = new IngredientGroup();
		switch (cursor.getType(0)) {
			case Cursor.FIELD_TYPE_NULL:
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				emptyObj.setId(cursor.getInt(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				emptyObj.setId(cursor.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				emptyObj.setId(cursor.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				emptyObj.setId(cursor.getBlob(0));
				break;
		}
		return emptyObj;
	}
	
	/**
	 * Fills obj, or a new bean when obj is null, from the cursor's current row and returns it, so
	 * refresh can update an existing instance in place. Nullable numeric columns are checked with
	 * isNull first so SQL NULL becomes null instead of 0. Dates are rebuilt from epoch
	 * milliseconds; for example 86400000 becomes one day after 1970-01-01 UTC.
	 */
	public static IngredientGroup createBean(Cursor cursor, IngredientGroup obj, boolean full) {
		if (obj == null) {
			obj = new IngredientGroup();
		}
		obj.setName(cursor.getString(0));
		obj.setMinIngredientsCount(!cursor.isNull(1)?cursor.getInt(1):null);
		obj.setMaxIngredientsCount(!cursor.isNull(2)?cursor.getInt(2):null);
		obj.setMaxSingleIngredientsCount(!cursor.isNull(3)?cursor.getInt(3):null);
		// The id cell must hold UUID text; UUID.fromString throws on anything else, and the
		// calling read method's catch block logs it.
		obj.setId(cursor.getString(4) != null?UUID.fromString(cursor.getString(4)):null);
		obj.setInternalID(!cursor.isNull(5)?cursor.getLong(5):null);
		obj.setCreatedAt(!cursor.isNull(6)?new Date(cursor.getLong(6)):null);
		obj.setUpdatedAt(!cursor.isNull(7)?new Date(cursor.getLong(7)):null);
		obj.setLastSyncAt(!cursor.isNull(8)?new Date(cursor.getLong(8)):null);
		obj.setSyncOrder(!cursor.isNull(9)?cursor.getLong(9):null);
		// Any stored value above 0 reads as true, so 1 gives true, 0 gives false and NULL gives
		// null.
		obj.setActive(!cursor.isNull(10)?cursor.getInt(10) > 0:null);
		return obj;
	}

	/**
	 * Reloads obj from the row with the same id, writing the fields into that same instance and
	 * returning it. Returns null when obj is null, when no row matches, or when an exception is
	 * caught; a bean whose getId() is null raises an exception here that is logged the same way.
	 */
	public static IngredientGroup refresh(IngredientGroup obj) {
		Cursor cursor = null;
		try {
			if (obj != null) {
				SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
				sqb.setTables("ingredient_groups");
				sqb.appendWhere("id = \"" + obj.getId().toString() + "\"");
				cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, obj, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			// Closing in finally runs on every path, including the early return from inside the
			// try.
			if (cursor != null) cursor.close();
		}
		return null;
	}
	
	/**
	 * Same lookup and mapping as refresh: fills obj in place from the row with its id and returns
	 * it, or null on null input, no match or a logged exception.
	 */
	public static IngredientGroup refreshFull(IngredientGroup obj) {
		Cursor cursor = null;
		try {
			if (obj != null) {
				SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
				sqb.setTables("ingredient_groups");
				sqb.appendWhere("id = \"" + obj.getId().toString() + "\"");
				cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, obj, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
	
	/**
	 * Writes one bean with INSERT OR REPLACE, so a row that clashes with an existing one on a
	 * unique or primary key replaces it instead of failing. A null bean writes nothing.
	 */
	public static void persist(IngredientGroup ingredientgroup) throws SQLException {
		if (ingredientgroup != null){
			long started = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertIngredientGroup(ingredientgroup);
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT OR REPLACE INTO ")
			  .append("ingredient_groups")
			  .append(" ")
			  .append(builder.getColumns())
			  .append(" VALUES ")
			  .append(builder.getNumberOfValues(1))
			  .append(";");
			db.execSQL(sb.toString());
			// Logs the elapsed time in milliseconds from the start of this method.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - started));
		}
	}
	
	/**
	 * The list must not be null, since isEmpty is called on it; an empty list writes nothing. All
	 * statements are built before any is run, then executed one by one with no transaction opened
	 * in this method, so a failure partway leaves the earlier statements applied.
	 */
	public static void persist(List<IngredientGroup> ingredientGroupList) throws SQLException {
		if (!ingredientGroupList.isEmpty()){
			long started = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertIngredientGroup(ingredientGroupList);
			ArrayList<String> sqlStatements = new ArrayList<String>();
			// one statement per batch of up to 20 rows
			do {
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT OR REPLACE INTO ")
				  .append("ingredient_groups")
				  .append(" ")
				  .append(builder.getColumns())
				  .append(" VALUES ")
				  .append(builder.getNumberOfValues(20))
				  .append(";");
				sqlStatements.add(sb.toString());
			} while (builder.isNext());
			// Statements run in the order their batches were built.
			for (String sql : sqlStatements) {
				db.execSQL(sql);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - started));
		}
	}
	
	/**
	 * Updates the row whose id matches the bean, using the SET list produced by
	 * updateBuilder.build(). The UUID is appended through its string form between single quotes;
	 * with a null id the clause becomes id='null', which no UUID row matches. A null bean skips
	 * the update.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, IngredientGroup ingredientgroup) throws SQLException {
		if (ingredientgroup != null){
			long started = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ")
			  .append("ingredient_groups")
			  .append(" SET ")
			  .append(updateBuilder.build())
			  .append(" WHERE ")
			  .append("id")
			  .append("='")
			  .append(ingredientgroup.getId())
			  .append("'")
			  .append(";");
			db.execSQL(sb.toString());
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - started));
		}
	}
	
	/**
	 * The where clause is inserted verbatim, so it must already be a complete SQL condition; a
	 * null clause skips the update entirely.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, String whereClause) throws SQLException {
		if (whereClause != null){
			long started = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ")
			  .append("ingredient_groups")
			  .append(" SET ")
			  .append(updateBuilder.build())
			  .append(" WHERE ")
			  .append(whereClause)
			  .append(";");
			db.execSQL(sb.toString());
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - started));
		}
	}
	
	/**
	 * Loads every bean into one builder with the same column order, calling endBean after each so
	 * the builder knows where one row ends. Text values are escaped and quoted by
	 * DatabaseUtils.sqlEscapeString, so a name like Ann's becomes 'Ann''s'; dates go in as epoch
	 * milliseconds, and numbers and booleans are passed unchanged.
	 */
	public static WelroRiaInsertBuilder getInsertIngredientGroup(List<IngredientGroup> ingredientGroupList) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for (IngredientGroup ingredientgroup : ingredientGroupList) {
			
        	builder.put("name", ingredientgroup.getName() != null?DatabaseUtils.sqlEscapeString(ingredientgroup.getName()):null);
        	builder.put("min_ingredients_count", ingredientgroup.getMinIngredientsCount());
        	builder.put("max_ingredients_count", ingredientgroup.getMaxIngredientsCount());
        	builder.put("max_single_ingredient_quantity", ingredientgroup.getMaxSingleIngredientsCount());
        	builder.put("id", ingredientgroup.getId() != null?DatabaseUtils.sqlEscapeString(ingredientgroup.getId().toString()):null);
        	builder.put("_id", ingredientgroup.getInternalID());
        	builder.put("created_at", ingredientgroup.getCreatedAt() != null?ingredientgroup.getCreatedAt().getTime():null);
        	builder.put("updated_at", ingredientgroup.getUpdatedAt() != null?ingredientgroup.getUpdatedAt().getTime():null);
        	builder.put("sync_record_last_update", ingredientgroup.getLastSyncAt() != null?ingredientgroup.getLastSyncAt().getTime():null);
        	builder.put("sync_order_column", ingredientgroup.getSyncOrder());
        	builder.put("active", ingredientgroup.isActive());
			builder.endBean();
		}
		return builder;
	}
	
	/**
	 * Single-bean form of the list version with the same column mapping; the bean must not be
	 * null, since its getters are called without a check.
	 */
	public static WelroRiaInsertBuilder getInsertIngredientGroup(IngredientGroup ingredientgroup) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		
    	builder.put("name", ingredientgroup.getName() != null?DatabaseUtils.sqlEscapeString(ingredientgroup.getName()):null);
    	builder.put("min_ingredients_count", ingredientgroup.getMinIngredientsCount());
    	builder.put("max_ingredients_count", ingredientgroup.getMaxIngredientsCount());
    	builder.put("max_single_ingredient_quantity", ingredientgroup.getMaxSingleIngredientsCount());
    	builder.put("id", ingredientgroup.getId() != null?DatabaseUtils.sqlEscapeString(ingredientgroup.getId().toString()):null);
    	builder.put("_id", ingredientgroup.getInternalID());
    	builder.put("created_at", ingredientgroup.getCreatedAt() != null?ingredientgroup.getCreatedAt().getTime():null);
    	builder.put("updated_at", ingredientgroup.getUpdatedAt() != null?ingredientgroup.getUpdatedAt().getTime():null);
    	builder.put("sync_record_last_update", ingredientgroup.getLastSyncAt() != null?ingredientgroup.getLastSyncAt().getTime():null);
    	builder.put("sync_order_column", ingredientgroup.getSyncOrder());
    	builder.put("active", ingredientgroup.isActive());
		builder.endBean();
		
		return builder;
	}
	
	/**
	 * Returns a new bean for the row with this UUID, or null when none matches or an exception is
	 * logged; a null id throws inside the try and is logged, giving null.
	 */
	public static IngredientGroup getIngredientGroup(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere("id = \"" + id.toString() + "\"");
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Same query as getIngredientGroup, passing true as createBean's last argument.
	 */
	public static IngredientGroup getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere("id = \"" + id.toString() + "\"");
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * The where clause reaches appendWhere verbatim. The limit string is "offset,limit", which
	 * SQLite reads as skip offset then take limit; for example limit 10 and offset 20 give
	 * "20,10", rows 21 to 30. A limit of 0 or less, or an offset below 0, leaves the query
	 * unlimited. An exception while iterating returns the rows already added.
	 */
	public static List<IngredientGroup> get(String whereClause, String orderBy, int limit, int offset) {
		List<IngredientGroup> list = new ArrayList<IngredientGroup>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere(whereClause);
			String limitQ = null;
			if (limit > 0 && offset > -1) limitQ = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQ);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}
	
	/**
	 * Id-only variant of get: uses selectID and createEmpty, so each returned bean carries nothing
	 * but its id. Paging follows the same limit and offset rule as get.
	 */
	public static List<WelroRiaInterface> getEmpty(String whereClause, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere(whereClause);
			String limitQ = null;
			if (limit > 0 && offset > -1) limitQ = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitQ);
			while (cursor.moveToNext()) {
				list.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Runs the full paged query and keeps only the first row, or null when there is none; pass
	 * limit 1 to avoid loading rows that are then dropped.
	 */
	public static IngredientGroup getFirst(String whereClause, String orderBy, int limit, int offset) {
		List<IngredientGroup> ingredientGroupList = get(whereClause, orderBy, limit, offset);
		return ingredientGroupList.size() > 0?ingredientGroupList.get(0):null;
	}
	
	/**
	 * Same paged query and paging rule as get, passing true to createBean.
	 */
	public static List<IngredientGroup> getFull(String whereClause, String orderBy, int limit, int offset) {
		List<IngredientGroup> list = new ArrayList<IngredientGroup>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere(whereClause);
			String limitQ = null;
			if (limit > 0 && offset > -1) limitQ = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQ);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}
	
	/**
	 * First element of the paged getFull, or null when it returns nothing.
	 */
	public static IngredientGroup getFirstFull(String whereClause, String orderBy, int limit, int offset) {
		List<IngredientGroup> ingredientGroupList = getFull(whereClause, orderBy, limit, offset);
		return ingredientGroupList.size() > 0?ingredientGroupList.get(0):null;
	}
	
	/**
	 * Unpaged form of get: a null limit returns every matching row in orderBy order.
	 */
	public static List<IngredientGroup> get(String whereClause, String orderBy) {
		List<IngredientGroup> list = new ArrayList<IngredientGroup>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere(whereClause);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}
	
	/**
	 * Unpaged form of getFull, passing true to createBean for each row.
	 */
	public static List<IngredientGroup> getFull(String whereClause, String orderBy) {
		List<IngredientGroup> list = new ArrayList<IngredientGroup>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere(whereClause);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}
	/**
	 * Loads every matching row through the unpaged get and keeps only the first, or null when
	 * there is none.
	 */
	public static IngredientGroup getFirst(String whereClause, String orderBy) {
		List<IngredientGroup> ingredientgroupList = get(whereClause, orderBy);
		return ingredientgroupList.size()>0?ingredientgroupList.get(0):null;
	}

	/**
	 * First element of the unpaged getFull, or null when it returns nothing.
	 */
	public static IngredientGroup getFirstFull(String whereClause, String orderBy) {
		List<IngredientGroup> ingredientgroupList = getFull(whereClause, orderBy);
		return ingredientgroupList.size()>0?ingredientgroupList.get(0):null;
	}

	/**
	 * No where clause is applied, so every row in the table is eligible; paging follows the same
	 * rule as get.
	 */
	public static List<IngredientGroup> getAll(String orderBy, int limit, int offset) {
		List<IngredientGroup> list = new ArrayList<IngredientGroup>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			String limitQ = null;
			if (limit > 0 && offset > -1) limitQ = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQ);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}
	
	/**
	 * Same as getAll but passes true to createBean.
	 */
	public static List<IngredientGroup> getFullAll(String orderBy, int limit, int offset) {
		List<IngredientGroup> list = new ArrayList<IngredientGroup>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			String limitQ = null;
			if (limit > 0 && offset > -1) limitQ = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQ);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Returns the number of matching rows, or 0 when the query fails. count(id) counts only rows
	 * whose id is not NULL; the aggregate yields a single row, so the loop reads its value once.
	 */
	public static long countOf(String whereClause) {
		String[] countQuery = { "count(id) " };
		Cursor cursor = null;
		long cnt = 0l;
		try {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("ingredient_groups");
			sqb.appendWhere(whereClause);
			cursor = sqb.query(WelroRiaDatabaseHelper.getDB(), countQuery, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				cnt = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return cnt;
	}
	// pullable
	public static JSONArray getPullableAttributes() throws JSONException {
		// Column names read from sync input, in select order without _id.
		JSONArray attributes = new JSONArray();
		attributes.put("name");
		attributes.put("min_ingredients_count");
		attributes.put("max_ingredients_count");
		attributes.put("max_single_ingredient_quantity");
		attributes.put("id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("sync_record_last_update");
		attributes.put("sync_order_column");
		attributes.put("active");
		return attributes;
	}
	
	// pushable
	public static JSONArray getPushableAttributes() throws JSONException {
		// Smaller set of names written out: id, _id and the two sync columns are left out. This
		// order must match the element order of getPushableRow.
		JSONArray attributes = new JSONArray();		
		attributes.put("name");
		attributes.put("min_ingredients_count");
		attributes.put("max_ingredients_count");
		attributes.put("max_single_ingredient_quantity");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");
		return attributes;
	}
	
	// json object convert
	public static JSONObject getJSONObject(IngredientGroup ingredientgroup, WelroRiaDateInferface dateFormat) throws JSONException {
		// Builds a JSON object under the pushable names, with dates passed through
		// dateFormat.parse. JSONObject.put with a null value removes the key, so null fields are
		// absent from the result rather than present as JSON null.
		JSONObject pushMap = new JSONObject();	    
		pushMap.put("name", ingredientgroup.getName() != null?ingredientgroup.getName():null);
		pushMap.put("min_ingredients_count", ingredientgroup.getMinIngredientsCount());
		pushMap.put("max_ingredients_count", ingredientgroup.getMaxIngredientsCount());
		pushMap.put("max_single_ingredient_quantity", ingredientgroup.getMaxSingleIngredientsCount());
		pushMap.put("created_at", ingredientgroup.getCreatedAt() != null?dateFormat.parse(ingredientgroup.getCreatedAt()):null);
		pushMap.put("updated_at", ingredientgroup.getUpdatedAt() != null?dateFormat.parse(ingredientgroup.getUpdatedAt()):null);
		pushMap.put("active", ingredientgroup.isActive());
		return pushMap;
	}
	
	// array convert
	public static JSONArray getPushableRow(IngredientGroup ingredientgroup, WelroRiaDateInferface dateFormat) throws JSONException {
		// Positional form of getJSONObject: each element sits at the index of its name in
		// getPushableAttributes (name, three counts, created_at, updated_at, active). Null values
		// are still appended as elements, so later positions do not shift.
		JSONArray arr = new JSONArray();
		arr.put(ingredientgroup.getName() != null?ingredientgroup.getName():null);
		arr.put(ingredientgroup.getMinIngredientsCount());
		arr.put(ingredientgroup.getMaxIngredientsCount());
		arr.put(ingredientgroup.getMaxSingleIngredientsCount());
		arr.put(ingredientgroup.getCreatedAt() != null?dateFormat.parse(ingredientgroup.getCreatedAt()):null);
		arr.put(ingredientgroup.getUpdatedAt() != null?dateFormat.parse(ingredientgroup.getUpdatedAt()):null);
		arr.put(ingredientgroup.isActive());
		return arr;
	}
	// object parsing
	public static IngredientGroup parseBean(JSONObject jsonObject, DateFormat dateFormat) throws Exception{
		// Builds a new bean from a sync object; a key that is missing or JSON null gives null for
		// every field except active. Dates must be strings the given DateFormat can parse, and id
		// must be UUID text, or an exception propagates. active is read with getBoolean, which
		// throws when the key is missing or not a boolean. _id is never set here, so the bean
		// carries no internal id.
		IngredientGroup obj = new IngredientGroup();
		obj.setName(!jsonObject.isNull("name")?jsonObject.getString("name"):null);
		obj.setMinIngredientsCount(!jsonObject.isNull("min_ingredients_count")?jsonObject.getInt("min_ingredients_count"):null);
		obj.setMaxIngredientsCount(!jsonObject.isNull("max_ingredients_count")?jsonObject.getInt("max_ingredients_count"):null);
		obj.setMaxSingleIngredientsCount(!jsonObject.isNull("max_single_ingredient_quantity")?jsonObject.getInt("max_single_ingredient_quantity"):null);
		obj.setId(!jsonObject.isNull("id")?UUID.fromString(jsonObject.getString("id")):null);
		obj.setCreatedAt(!jsonObject.isNull("created_at")?dateFormat.parse(jsonObject.getString("created_at")):null);
		obj.setUpdatedAt(!jsonObject.isNull("updated_at")?dateFormat.parse(jsonObject.getString("updated_at")):null);
		obj.setLastSyncAt(!jsonObject.isNull("sync_record_last_update")?dateFormat.parse(jsonObject.getString("sync_record_last_update")):null);
		obj.setSyncOrder(!jsonObject.isNull("sync_order_column")?jsonObject.getLong("sync_order_column"):null);
		obj.setActive(jsonObject.getBoolean("active"));
		return obj;
	}
}

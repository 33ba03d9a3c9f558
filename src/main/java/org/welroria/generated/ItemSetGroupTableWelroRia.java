/*
 * Maps rows of the SQLite table item_set_groups to ItemSetGroup beans, writes beans back, and
 * converts them to and from JSON for syncing. Each query method sets up a SQLiteQueryBuilder on
 * that table and optionally appends the caller's where text. It reads the columns listed in select
 * and turns each row into a bean through createBean, whose column indexes depend on that order.
 * The "Full" variants pass true so the referenced ItemSet is loaded through
 * ItemSetTableWelroRia.getItemSet; the others attach an ItemSet that holds only its UUID. Query
 * methods catch any exception, log it under the tag "TableWelroRia" and return an empty list, zero
 * or null, closing the cursor in finally. Writes build INSERT OR REPLACE or UPDATE statements and
 * run them with execSQL.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroup;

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
 * Has no state beyond the two static column arrays; every method is static and queries the
 * database returned by WelroRiaDatabaseHelper.getDB().
 */
public class ItemSetGroupTableWelroRia {

	/**
	 * The position of each name here is the index createBean reads, e.g. index 3 is item_set_id
	 * and index 7 is _id. The array is public and not final, so reordering or reassigning it
	 * changes what every bean receives.
	 */
	public static String[] select = {"name", "price", "used_in_menu", "item_set_id", "position", "valued_by_item", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};
	/**
	 * Single-column projection used by getEmpty; createEmpty reads the id from index 0.
	 */
	public static String[] selectID = {"id"};

	/**
	 * Fills the current cursor row into item, or into a new bean when item is null, and returns
	 * that same instance, so refresh updates the caller's object in place. Nullable columns become
	 * null rather than 0 or false. Boolean columns are stored as integers where any value above 0
	 * means true, and timestamps are epoch milliseconds.
	 */
	public static ItemSetGroup createBean (final Cursor cursor, ItemSetGroup item, boolean inscludeChildren){
		if(item == null){
			item = new ItemSetGroup();
		}
		// No isNull check is needed here because getString already returns null for a NULL column.
		item.setName(cursor.getString(0));
		item.setPrice(cursor.isNull(1) == false ? cursor.getDouble(1) : null);
		item.setUsedInMenu(cursor.isNull(2) == false ? cursor.getInt(2) > 0 : null);
		// A NULL item_set_id leaves no ItemSet. Otherwise inscludeChildren picks between a second
		// query for the full ItemSet and an ItemSet holding only the UUID. A malformed UUID string
		// makes UUID.fromString throw IllegalArgumentException, which the calling query method
		// catches.
		item.setItemSet(cursor.getString(3) == null ? null :inscludeChildren ? ItemSetTableWelroRia.getItemSet(UUID.fromString(cursor.getString(3))) : new ItemSet(UUID.fromString(cursor.getString(3))));
		item.setPosition(cursor.isNull(4) == false ? cursor.getInt(4) : null);
		item.setValueByItem(cursor.isNull(5) == false ? cursor.getInt(5) > 0 : null);
		item.setId(cursor.getString(6) == null ? null : UUID.fromString(cursor.getString(6)));
		// _id is the internal row number and is kept separate from the UUID in the id column read
		// just above.
		item.setInternalID(cursor.isNull(7) == false ? cursor.getLong(7) : null);
		// A stored value of 1000 becomes a Date one second after the epoch; the write path stores
		// getTime(), so the value round-trips.
		item.setCreatedAt(cursor.isNull(8) == false ? new Date(cursor.getLong(8)) : null);
		item.setUpdatedAt(cursor.isNull(9) == false ? new Date(cursor.getLong(9)) : null);
		item.setLastSyncAt(cursor.isNull(10) == false ? new Date(cursor.getLong(10)) : null);
		item.setSyncOrder(cursor.isNull(11) == false ? cursor.getLong(11) : null);
		item.setActive(cursor.isNull(12) == false ? cursor.getInt(12) > 0 : null);
		
		return item;
	}
	
	/**
	 * Returns the number of rows with a non-null id that match where, or 0 if the query fails. The
	 * aggregate yields one row, so the loop keeps that single value.
	 */
	public static long countOf(String where){
		long i = 0;
		Cursor c = null;
			try {
				String[] asColumnsToReturn = new String[] { "count(id) " };
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere(where);
				c = query.query(WelroRiaDatabaseHelper.getDB(), asColumnsToReturn, null, null, null, null, null, null);
				while(c.moveToNext()){
					i = c.getLong(0);
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return i;
	}

	public static  List<ItemSetGroup> get (String where, String orderBy, int limit, int offSet){
		List<ItemSetGroup> items = new ArrayList<ItemSetGroup>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere(where);
				// SQLite's "offset,limit" form, e.g. limit 20 and offSet 40 give "40,20", which
				// returns rows 41 to 60. A limit of 0 or less, or a negative offSet, passes null
				// and returns every matching row.
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0) && (offSet > -1) ? String.valueOf(offSet) + "," + String.valueOf(limit) : null);
				while(c.moveToNext()){
					items.add(createBean(c, null, false));
				}
			} catch (Exception e) {
				// If a row fails partway, for example on a bad UUID, the beans added before it
				// stay in the returned list.
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	/**
	 * Same as the paged version but without a limit, so every matching row is built into a bean.
	 */
	public static  List<ItemSetGroup> get (String where, String orderBy){
		List<ItemSetGroup> items = new ArrayList<ItemSetGroup>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere(where);
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
				while(c.moveToNext()){
					items.add(createBean(c, null, false));
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	/**
	 * Builds beans for every row the query returns and keeps only the first, so a limit of 1
	 * avoids building the others; no match gives null.
	 */
	public static ItemSetGroup getFirst (String where, String orderBy, int limit, int offSet){
		List<ItemSetGroup> items = get(where, orderBy, limit, offSet);
		return items.size() > 0 ? items.get(0) : null;
	}
	
	public static ItemSetGroup getFirst (String where, String orderBy){
		List<ItemSetGroup> items = get(where, orderBy);
		return items.size() > 0 ? items.get(0) : null;
	}
	
	/**
	 * Each row with a non-null item_set_id costs one extra ItemSetTableWelroRia.getItemSet query.
	 */
	public static  List<ItemSetGroup> getFull (String where, String orderBy, int limit, int offSet){
		List<ItemSetGroup> items = new ArrayList<ItemSetGroup>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere(where);
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0) && (offSet > -1) ? String.valueOf(offSet) + "," + String.valueOf(limit) : null);
				while(c.moveToNext()){
					items.add(createBean(c, null, true));
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	public static  List<ItemSetGroup> getFull (String where, String orderBy){
		List<ItemSetGroup> items = new ArrayList<ItemSetGroup>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere(where);
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
				while(c.moveToNext()){
					items.add(createBean(c, null, true));
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	public static ItemSetGroup getFirstFull (String where, String orderBy, int limit, int offSet){
		List<ItemSetGroup> items = getFull(where, orderBy, limit, offSet);
		return items.size() > 0 ? items.get(0) : null;
	}
	
	public static ItemSetGroup getFirstFull (String where, String orderBy){
		List<ItemSetGroup> items = getFull(where, orderBy);
		return items.size() > 0 ? items.get(0) : null;
	}
	
	/**
	 * Appends no where clause, so the whole table is read, paged the same way as get.
	 */
	public static  List<ItemSetGroup> getAll (String orderBy, int limit, int offSet){
		List<ItemSetGroup> items = new ArrayList<ItemSetGroup>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0) && (offSet > -1) ? String.valueOf(offSet) + "," + String.valueOf(limit) : null);
				while(c.moveToNext()){
					items.add(createBean(c, null, false));
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	/**
	 * Whole-table read like getAll, but each row's ItemSet is loaded in full.
	 */
	public static  List<ItemSetGroup> getFullAll (String orderBy, int limit, int offSet){
		List<ItemSetGroup> items = new ArrayList<ItemSetGroup>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0) && (offSet > -1) ? String.valueOf(offSet) + "," + String.valueOf(limit) : null);
				while(c.moveToNext()){
					items.add(createBean(c, null, true));
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	/**
	 * Fetches only the id column and returns beans with nothing but the id set, typed as
	 * WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty (String where, String orderBy, int limit, int offSet){
		List<WelroRiaInterface> items = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere(where);
				c = query.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0) && (offSet > -1) ? String.valueOf(offSet) + "," + String.valueOf(limit) : null);
				while(c.moveToNext()){
					items.add(createEmpty(c));
				}
			} catch (Exception e) {
				android.util.Log.e("TableWelroRia", e.toString());
				}finally{
					if(c != null){
						c.close();
					}
				}
			
			return items;
	}
	
	/**
	 * Picks the setId overload from the SQLite storage type of column 0: Integer, String, Float or
	 * byte[]. A NULL id matches no case, so the bean is returned without an id.
	 */
	public static ItemSetGroup createEmpty(Cursor c){
		ItemSetGroup item = new ItemSetGroup();
		switch (c.getType(0)) {
		case Cursor.FIELD_TYPE_INTEGER:
			item.setId(Integer.valueOf(c.getInt(0)));
			break;
		case Cursor.FIELD_TYPE_STRING:
			item.setId(c.getString(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			item.setId(Float.valueOf(c.getFloat(0)));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			item.setId(c.getBlob(0));
			break;
		}
		
		return item;
	}
	
	/**
	 * A null bean is ignored. INSERT OR REPLACE replaces an existing row that conflicts on a
	 * unique key instead of failing. The elapsed milliseconds are logged at info level.
	 */
	public static void persist(ItemSetGroup bean) throws SQLException{
		if(bean != null){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertItemSetGroup(bean);
			db.execSQL("INSERT OR REPLACE INTO " +"item_set_groups"+ " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
			android.util.Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * A null list throws NullPointerException at isEmpty, and an empty list does nothing. The
	 * do-while adds at least one statement and keeps adding, each built with
	 * getNumberOfValues(20), while builder.isNext() returns true. All statements are built before
	 * the first one runs.
	 */
	public static void persist(List<ItemSetGroup> beans) throws SQLException{
		if(beans.isEmpty() == false){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertItemSetGroup(beans);
			
			List<String> queries = new ArrayList<String>();
			
			do{
				queries.add("INSERT OR REPLACE INTO " +"item_set_groups"+ " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
			}while(builder.isNext());
			
			for(String query : queries){
				db.execSQL(query);
			}
			
			android.util.Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * Skipped when where is null. Otherwise builder.build() supplies the SET text and where is
	 * placed after WHERE as given.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where)throws SQLException{
		if(where != null){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE "+ "item_set_groups" + " SET " + builder.build() + " WHERE " + where + ";");
			android.util.Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * Matches on the id column against the bean's id in single quotes. A null bean is skipped, and
	 * a null id concatenates as the text null.
	 */
	public static void update(WelroRiaUpdateBuilder builder, ItemSetGroup bean)throws SQLException{
		if(bean != null){
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE "+ "item_set_groups" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
			android.util.Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * Adds thirteen column values per bean and calls endBean after each one. Text values go
	 * through sqlEscapeString, which wraps them in single quotes and doubles embedded quotes, and
	 * dates go in as getTime() milliseconds to match createBean.
	 */
	public static WelroRiaInsertBuilder getInsertItemSetGroup(List<ItemSetGroup> beans){
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		
		for(ItemSetGroup bean : beans){
			builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
			builder.put("price", bean.getPrice());
			builder.put("used_in_menu", bean.isUsedInMenu());
			builder.put("item_set_id", bean.getItemSet() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSet().getId().toString()) : null);
			builder.put("position", bean.getPosition());
			builder.put("valued_by_item", bean.isValueByItem());
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()): null);
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime(): null);
			builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());

			builder.endBean();
		}
		return builder;
	}
	
	/**
	 * Single-bean form of the list builder above; the two must stay in step when a column is added
	 * or renamed.
	 */
	public static WelroRiaInsertBuilder getInsertItemSetGroup(ItemSetGroup bean){
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
		builder.put("price", bean.getPrice());
		builder.put("used_in_menu", bean.isUsedInMenu());
		builder.put("item_set_id", bean.getItemSet() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSet().getId().toString()) : null);
		builder.put("position", bean.getPosition());
		builder.put("valued_by_item", bean.isValueByItem());
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()): null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime(): null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());

		builder.endBean();
		return builder;
	}

	/**
	 * Names the nine columns sent outward: id, _id and the two sync columns are left out. Their
	 * order must match the values in getPushableRow.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		JSONArray array = new JSONArray();

		array.put("name");
		array.put("price");
		array.put("used_in_menu");
		array.put("item_set_id");
		array.put("position");
		array.put("valued_by_item");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		
		return array;
	}
	
	/**
	 * Names the twelve columns accepted from a pull; unlike the pushable list it includes id and
	 * the two sync columns, and it leaves out _id.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray array = new JSONArray();

		array.put("name");
		array.put("price");
		array.put("used_in_menu");
		array.put("item_set_id");
		array.put("position");
		array.put("valued_by_item");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		
		return array;
	}

	/**
	 * Values are positional, in the same order as getPushableAttributes, so reordering one without
	 * the other misaligns every column. Dates go through formater.parse, which here takes a Date.
	 */
	public static JSONArray getPushableRow(ItemSetGroup bean, WelroRiaDateInferface formater)throws JSONException{

		JSONArray array = new JSONArray();
		array.put(bean.getName() != null ? bean.getName() : null);
		array.put(bean.getPrice());
		array.put(bean.isUsedInMenu());
		array.put(bean.getItemSet() != null ? bean.getItemSet().getId().toString() : null);
		array.put(bean.getPosition());
		array.put(bean.isValueByItem());
		array.put(bean.getCreatedAt() != null ? formater.parse(bean.getCreatedAt()) : null);
		array.put(bean.getUpdatedAt() != null ? formater.parse(bean.getUpdatedAt()) : null);
		array.put(bean.isActive());

		return array;

	}
	
	/**
	 * Reloads the stored row into the given bean and returns it. Returns null when the bean is
	 * null, when no row exists, or on error. The referenced ItemSet is loaded as well.
	 */
	public static ItemSetGroup refreshFull(ItemSetGroup bean){
		Cursor c = null;
		try {
			
			if(bean != null){
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				// The id is compared as a double-quoted literal. A null id throws
				// NullPointerException inside the try, so the method returns null.
				query.appendWhere("id" +" = \"" +bean.getId().toString() + "\"");
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(c.moveToFirst()){
					// createBean writes into the caller's bean, so the returned object is the one
					// passed in.
					return createBean(c, bean, true);
				}
			}
			
		} catch (Exception e) {
			android.util.Log.e("TableWelroRia", e.toString());
			}finally{
				if(c != null){
					c.close();
				}
			}
		
		return null;
	}

	/**
	 * Same lookup as refreshFull, but the ItemSet is only a UUID holder. When no row matches, null
	 * is returned and the bean is left as it was.
	 */
	public static ItemSetGroup refresh(ItemSetGroup bean){
		Cursor c = null;
		try {
			
			if(bean != null){
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("item_set_groups");
				query.appendWhere("id" +" = \"" +bean.getId().toString() + "\"");
				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if(c.moveToFirst()){
					return createBean(c, bean, false);
				}
			}
			
		} catch (Exception e) {
			android.util.Log.e("TableWelroRia", e.toString());
			}finally{
				if(c != null){
					c.close();
				}
			}
		
		return null;
	}
	
	/**
	 * Uses the same keys as getPushableAttributes but keyed rather than positional. org.json's put
	 * removes the key when the value is null, so fields that are null are absent from the object.
	 */
	public static JSONObject getJSONObject(ItemSetGroup bean, WelroRiaDateInferface formater)throws JSONException{

		JSONObject object = new JSONObject();
		object.put("name", bean.getName() != null ? bean.getName() : null);
		object.put("price", bean.getPrice());
		object.put("used_in_menu", bean.isUsedInMenu());
		object.put("item_set_id", bean.getItemSet() != null ? bean.getItemSet().getId().toString() : null);
		object.put("position", bean.getPosition());
		object.put("valued_by_item", bean.isValueByItem());
		object.put("created_at", bean.getCreatedAt() != null ? formater.parse(bean.getCreatedAt()) : null);
		object.put("updated_at", bean.getUpdatedAt() != null ? formater.parse(bean.getUpdatedAt()) : null);
		object.put("active", bean.isActive());

		return object;

	}
	
	/**
	 * price, used_in_menu, position and active are read with getters that throw JSONException when
	 * the key is missing or null, so those four are required. The other fields become null when
	 * absent. _id is never read, so the internal id stays unset.
	 */
	public static ItemSetGroup parseBean(JSONObject object, DateFormat format)throws Exception{
		ItemSetGroup item = new ItemSetGroup();
		item.setName(object.isNull("name") == false ? object.getString("name") :null);
		item.setPrice(object.getDouble("price"));
		item.setUsedInMenu(object.getBoolean("used_in_menu"));
		// Only a UUID holder is created for the ItemSet; its other fields stay unset until loaded
		// elsewhere.
		item.setItemSet(object.isNull("item_set_id") == false ? new ItemSet( UUID.fromString(object.getString("item_set_id"))) : null);
		item.setPosition(object.getInt("position"));
		item.setValueByItem(object.isNull("valued_by_item") == false ? object.getBoolean("valued_by_item") : null);
		item.setId(object.isNull("id") == false ? UUID.fromString(object.getString("id")) : null);
		// Dates are text parsed with the given DateFormat, unlike the database path, which stores
		// milliseconds; unparseable text throws ParseException to the caller.
		item.setCreatedAt(object.isNull("created_at") == false ? format.parse(object.getString("created_at")) : null);
		item.setUpdatedAt(object.isNull("updated_at") == false ? format.parse(object.getString("updated_at")) : null);
		item.setLastSyncAt(object.isNull("sync_record_last_update") == false ? format.parse(object.getString("sync_record_last_update")) : null);
		item.setSyncOrder(object.isNull("sync_order_column") == false ? object.getLong("sync_order_column") : null);
		item.setActive(object.getBoolean("active"));
		
		return item;
	}
	
	/*GET BY id*/
	public static ItemSetGroup getItemSetGroup (UUID id){
		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("item_set_groups");
			query.appendWhere("id" +" = \"" +id.toString() + "\"");
			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(c.moveToFirst()){
				return createBean(c, null, false);
			}
		} catch (Exception e) {
			android.util.Log.e("TableWelroRia", e.toString());
			}finally{
				if(c != null){
					c.close();
				}
			}
		return null;
	}
	
	/**
	 * Like getItemSetGroup, but the referenced ItemSet is loaded in full through a second query.
	 */
	public static ItemSetGroup getFull (UUID id){
		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("item_set_groups");
			query.appendWhere("id" +" = \"" +id.toString() + "\"");
			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if(c.moveToFirst()){
				return createBean(c, null, true);
			}
		} catch (Exception e) {
			android.util.Log.e("TableWelroRia", e.toString());
			}finally{
				if(c != null){
					c.close();
				}
			}
		
		return null;
	}
	
	
}

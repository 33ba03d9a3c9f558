/*
 * Reads rows of the grouped_ingredients_items table into GroupedIngredientsItem beans, writes
 * beans back, and converts them to and from JSON for sync. Every read builds an SQLiteQueryBuilder
 * over that table, runs it on the shared handle from WelroRiaDatabaseHelper.getDB(), and passes
 * each cursor row to createBean. createBean relies on the column order of select. The full flag
 * decides whether the linked Ingredient and IngredientGroupsItem are loaded from their own tables
 * or left as objects holding only an id. Writes turn beans into a WelroRiaInsertBuilder and run
 * INSERT OR REPLACE statements, and the JSON helpers list, emit or parse the same columns by name.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;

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
 * Query, persist and JSON conversion methods for the table grouped_ingredients_items.
 * */
public class GroupedIngredientsItemTableWelroRia {
	
	/**
	 * Column list used only by getEmpty, so createEmpty can read the id at index 0.
	 */
	public static String[] selectID = { "id" };
	/**
	 * The position of each name is the cursor index that createBean reads, so index 0 is position
	 * and index 12 is active; reordering, adding or removing a name here means changing every
	 * index in createBean too.
	 */
	public static String[] select = {"position", "included", "changes_price", "show_on_terminal", "ingredient_id", "ingredient_groups_item_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active" };



	/**
	 * Runs the unpaged query and keeps only the first bean, so all matching rows are read and
	 * built first; it returns null when nothing matches or the query failed.
	 */
	public static GroupedIngredientsItem getFirst(String WHERE, String orderBy){
		List<GroupedIngredientsItem> values = get(WHERE,orderBy);
		if(values.size()>0) return values.get(0);
		return null;
	}

	/**
	 * Same as the two-argument getFirst but with the paging rules of get, so passing limit 1
	 * avoids building more beans than needed.
	 */
	public static GroupedIngredientsItem getFirst(String WHERE,String orderBy, int limit, int offset){
		List<GroupedIngredientsItem> values = get(WHERE,orderBy, limit, offset);
		if(values.size()>0) return values.get(0);
		return null;
	}

	/**
	 * Returns the matching rows as beans with id-only related objects, and an empty list when
	 * nothing matches.
	 */
	public static List<GroupedIngredientsItem> get(String WHERE,String orderBy, int limit, int offset){
		List<GroupedIngredientsItem> list = new ArrayList<GroupedIngredientsItem>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			// WHERE is inserted as raw SQL text, so string values in it must already be quoted by
			// the caller.
			queryBuilder.appendWhere(WHERE);
			// SQLite reads "LIMIT a,b" as offset a and count b: offset 40 and limit 20 give
			// "40,20", rows 41 to 60. A limit of 0 or less, or an offset below -1, drops the
			// clause and returns every match.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit>0 && offset>-1 ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor,null,false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

		/**
		 * Unpaged form of get: same filter, order and error handling, but no LIMIT clause at all.
		 */
		public static List<GroupedIngredientsItem> get(String WHERE,String orderBy){
		List<GroupedIngredientsItem> list = new ArrayList<GroupedIngredientsItem>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere(WHERE);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor,null,false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

		/**
		 * Builds beans that carry only their id for the matching rows, typed as WelroRiaInterface,
		 * using the same paging rule as get.
		 */
		public static List<WelroRiaInterface> getEmpty(String strWHERE,String orderBy, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere(strWHERE);

			// Only the id column is selected, which keeps the query cheap when callers need
			// identities and not content.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),  selectID, null, null, null, null, orderBy,  limit>0 && offset>-1 ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				list.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return list;		
	}

	/**
	 * Looks up one row by id and returns a bean with id-only related objects, or null when there
	 * is no row or the lookup fails.
	 */
	public static GroupedIngredientsItem getGroupedIngredientsItem(UUID id_value) {
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			// A null id_value throws here inside the try, so it is logged and the method returns
			// null.
			queryBuilder.appendWhere("id = \""+id_value.toString()+"\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// Only the first row is used, since the id is expected to pick out a single record.
			if (cursor.moveToFirst()) return createBean(cursor,null,false);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Same lookup as getGroupedIngredientsItem, but the Ingredient and IngredientGroupsItem are
	 * read from their own tables, one extra query each.
	 */
	public static GroupedIngredientsItem getFull(UUID id_value) {
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere("id = \""+id_value.toString()+"\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) return createBean(cursor,null,true);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Reads the whole table with no filter, in orderBy order, with the paging rule of get.
	 */
	public static List<GroupedIngredientsItem> getAll(String orderBy, int limit, int offset) {
		List<GroupedIngredientsItem> list = new ArrayList<GroupedIngredientsItem>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			cursor =queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit>0 && offset>-1 ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor,null,false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor != null) cursor.close();
		}
		return list;	
	}

	/**
	 * Like getAll but with full loading, so each row adds up to two more queries for its related
	 * objects.
	 */
	public static List<GroupedIngredientsItem> getFullAll(String orderBy, int limit, int offset) {
		List<GroupedIngredientsItem> list = new ArrayList<GroupedIngredientsItem>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			cursor =queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit>0 && offset>-1 ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor,null,true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor != null) cursor.close();
		}
		return list;	
	}

	/**
	 * Filtered and paged query with full loading of related objects; errors are logged and the
	 * list read so far is returned.
	 */
	public static List<GroupedIngredientsItem> getFull(String strWHERE,String orderBy, int limit, int offset) {
		List<GroupedIngredientsItem> list = new ArrayList<GroupedIngredientsItem>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere(strWHERE);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit>0 && offset>-1 ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor,null,true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return list;
	}

	/**
	 * Returns the first bean of the paged getFull, or null when the list is empty.
	 */
	public static GroupedIngredientsItem getFirstFull(String WHERE,String orderBy, int limit, int offset){
		List<GroupedIngredientsItem> values = getFull(WHERE,orderBy, limit, offset);
		if(values.size()>0) return values.get(0);
		return null;
	}

	/**
	 * Uses the unpaged getFull, so every match is loaded, including its related objects, before
	 * the first is kept.
	 */
	public static GroupedIngredientsItem getFirstFull(String WHERE,String orderBy){
		List<GroupedIngredientsItem> values = getFull(WHERE,orderBy);
		if(values.size()>0) return values.get(0);
		return null;
	}

	/**
	 * Unpaged filtered query that loads related objects for every row.
	 */
	public static List<GroupedIngredientsItem> getFull(String WHERE,String orderBy){
		List<GroupedIngredientsItem> list = new ArrayList<GroupedIngredientsItem>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere(WHERE);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor,null,true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Returns how many rows match strWHERE; it returns 0 both for no match and for a failed query.
	 */
	public static long countOf(String strWHERE) {
		Cursor cursor = null;
		long ret = 0;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere(strWHERE);
			
			// count(id) counts only rows whose id is not NULL, so rows with a NULL id are not
			// included.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[] {"count(id) "},null, null, null, null, null, null);
			// An aggregate with no GROUP BY yields one row, so the loop reads a single value.
			while (cursor.moveToNext()) {
				ret = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return ret;
	}

	/**
	 * Reloads a bean from the row with its id, writing the values into the same object and
	 * returning it, so other references to that bean see the new values.
	 */
	public static GroupedIngredientsItem refresh(GroupedIngredientsItem bean) {
		// A null bean returns at once; a bean with a null id fails inside the try and also gives
		// null.
		if(bean==null) return null;
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere("id = \""+bean.getId().toString()+"\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// When no row has that id, the bean is left unchanged and null is returned.
			if (cursor.moveToFirst()) return createBean(cursor,bean,false);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Reloads the bean in place like refresh; returns null when the bean is null, its row is
	 * missing or the query fails.
	 */
	public static GroupedIngredientsItem refreshFull(GroupedIngredientsItem bean) {
		if(bean==null) return null;
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("grouped_ingredients_items");
			queryBuilder.appendWhere("id = \""+bean.getId().toString()+"\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// This passes full as true, so the related objects are loaded through their own
			// tables, unlike in refresh.
			if (cursor.moveToFirst()) return createBean(cursor,bean,true);
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally{
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Writes one bean as a single row; a null bean is ignored, and the elapsed time in
	 * milliseconds is logged.
	 */
	public static void persist(GroupedIngredientsItem bean) throws SQLException {
		if(bean==null) return;
		long start = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder insert = getInsertGroupedIngredientsItem(bean);
		// INSERT OR REPLACE makes SQLite delete any existing row that conflicts on a unique or
		// primary key before inserting, so this call both creates and overwrites.
		db.execSQL("INSERT OR REPLACE INTO grouped_ingredients_items " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(1) + ";");
		Log.i("TableWelroRia", "Persist bean: "+(System.currentTimeMillis()-start));
	}

	/**
	 * Writes many beans in multi-row INSERT OR REPLACE statements; an empty list returns without
	 * touching the database.
	 */
	public static void persist(List<GroupedIngredientsItem> bean) throws SQLException {
		if(bean.isEmpty()) return;
		long start = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB(); 
		
		WelroRiaInsertBuilder insert = getInsertGroupedIngredientsItem(bean);
		ArrayList<String> persistQueries = new ArrayList<String>();
		// The do-while always builds at least one statement, then keeps calling
		// getNumberOfValues(20) while the builder reports more beans through isNext.
		do{
			persistQueries.add("INSERT OR REPLACE INTO grouped_ingredients_items "+ insert.getColumns() +" VALUES "+ insert.getNumberOfValues(20) +";");
		}while(insert.isNext());
		
		// Statements run only after all are built, in build order, so a failure stops the loop and
		// leaves earlier statements applied.
		for (String q : persistQueries) {
			db.execSQL(q);
		}
			
		Log.i("TableWelroRia", "Persist bean: "+(System.currentTimeMillis()-start));
	}

	/**
	 * Runs an UPDATE with the SET text from update.build() on every row matching strWHERE, which
	 * is used as raw SQL.
	 */
	public static void update(WelroRiaUpdateBuilder update,String strWHERE) throws SQLException {
		// A null condition returns at once, so this method never issues an UPDATE without a WHERE
		// clause.
		if(strWHERE==null) return;
		long start = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB(); 
		db.execSQL("UPDATE " + "grouped_ingredients_items"+" SET " + update.build() + " WHERE "+strWHERE+";");
		Log.i("TableWelroRia", "Update bean: "+(System.currentTimeMillis()-start));
	}

	public static void update(WelroRiaUpdateBuilder update,GroupedIngredientsItem bean) throws SQLException {
		if(bean==null) return;
		long start = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB(); 
		// The id is compared as a single-quoted string built from the bean's UUID, which matches
		// the way getInsertGroupedIngredientsItem stores ids.
		db.execSQL("UPDATE " + "grouped_ingredients_items"+" SET " + update.build() + " WHERE "+"id"+"='"+bean.getId()+"';");
		Log.i("TableWelroRia", "Update bean: "+(System.currentTimeMillis()-start));
	}

	/**
	 * Fills a builder with one bean's values, in the same column order as select, ending with
	 * endBean to close the row.
	 */
	public static WelroRiaInsertBuilder getInsertGroupedIngredientsItem(GroupedIngredientsItem bean){
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		insert.put("position", (bean.getPosition()!=null ? bean.getPosition() : null ));
		insert.put("included", bean.isIncluded());
		insert.put("changes_price", bean.isChangesPrice());
		insert.put("show_on_terminal", bean.isShowOnTerminal());
		// Ids are wrapped with DatabaseUtils.sqlEscapeString, which adds single quotes and doubles
		// any quote inside, because they are text; numbers and booleans are passed unquoted.
		insert.put("ingredient_id", bean.getIngredient()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
		insert.put("ingredient_groups_item_id", bean.getIngredientGroupsItem()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroupsItem().getId().toString()) : null);
		insert.put("id", (bean.getId()!=null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null ));
		insert.put("_id", (bean.getInternalID()!=null ? bean.getInternalID() : null ));
		// Dates are stored as epoch milliseconds from getTime, which createBean turns back into a
		// Date with new Date(long).
		insert.put("created_at", (bean.getCreatedAt()!= null ? bean.getCreatedAt().getTime() : null));
		insert.put("updated_at", (bean.getUpdatedAt()!= null ? bean.getUpdatedAt().getTime() : null));
		insert.put("sync_record_last_update", (bean.getLastSyncAt()!=null ? bean.getLastSyncAt().getTime() : null ));
		insert.put("sync_order_column", (bean.getSyncOrder()!=null ? bean.getSyncOrder() : null ));
		insert.put("active", bean.isActive());
		insert.endBean();
		return insert;
	}
	
	/**
	 * Same column mapping as the single-bean form, repeated for each bean, with endBean marking
	 * where each row ends inside one builder.
	 */
	public static WelroRiaInsertBuilder getInsertGroupedIngredientsItem(List<GroupedIngredientsItem> beans){
		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
		for(GroupedIngredientsItem bean : beans){
			insert.put("position", (bean.getPosition()!=null ? bean.getPosition() : null ));
			insert.put("included", bean.isIncluded());
			insert.put("changes_price", bean.isChangesPrice());
			insert.put("show_on_terminal", bean.isShowOnTerminal());
			insert.put("ingredient_id", bean.getIngredient()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
			insert.put("ingredient_groups_item_id", bean.getIngredientGroupsItem()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroupsItem().getId().toString()) : null);
			insert.put("id", (bean.getId()!=null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null ));
			insert.put("_id", (bean.getInternalID()!=null ? bean.getInternalID() : null ));
			insert.put("created_at", (bean.getCreatedAt()!= null ? bean.getCreatedAt().getTime() : null));
			insert.put("updated_at", (bean.getUpdatedAt()!= null ? bean.getUpdatedAt().getTime() : null));
			insert.put("sync_record_last_update", (bean.getLastSyncAt()!=null ? bean.getLastSyncAt().getTime() : null ));
			insert.put("sync_order_column", (bean.getSyncOrder()!=null ? bean.getSyncOrder() : null ));
			insert.put("active", bean.isActive());
			insert.endBean();
		}
		
		return insert;
	}

	/**
	 * Copies the current cursor row into bean, creating a new one when bean is null, and returns
	 * it; the cursor must already be on a row and must use the column order of select.
	 */
	public static GroupedIngredientsItem createBean(Cursor cursor,GroupedIngredientsItem bean,boolean full){
		if(bean == null) {bean = new GroupedIngredientsItem();}
		// A SQL NULL becomes a Java null instead of 0, so callers can tell a missing value from
		// zero.
		bean.setPosition(!cursor.isNull(0) ? cursor.getInt(0) : null);
		// Booleans are stored as integers: 1 gives true and 0 gives false, while NULL stays null.
		bean.setIncluded(!cursor.isNull(1) ? cursor.getInt(1) > 0 : null);
		bean.setChangesPrice(!cursor.isNull(2) ? cursor.getInt(2) > 0 : null);
		bean.setShowOnTerminal(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
		// With full true the Ingredient is read from its table, which may give null if that row is
		// missing; with full false a new Ingredient holding only the UUID is made.
		bean.setIngredient(cursor.getString(4)!=null ? (full ? IngredientTableWelroRia.getIngredient(UUID.fromString(cursor.getString(4))) : new Ingredient(UUID.fromString(cursor.getString(4)))) : null);
		bean.setIngredientGroupsItem(cursor.getString(5)!=null ? (full ? IngredientGroupsItemTableWelroRia.getIngredientGroupsItem(UUID.fromString(cursor.getString(5))) : new IngredientGroupsItem(UUID.fromString(cursor.getString(5)))) : null);
		// The text id must be a valid UUID string, or UUID.fromString throws and the calling query
		// logs the error.
		bean.setId((cursor.getString(6) != null ? UUID.fromString(cursor.getString(6)) : null));
		bean.setInternalID(!cursor.isNull(7) ? cursor.getLong(7) : null);
		bean.setCreatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
		bean.setUpdatedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
		bean.setLastSyncAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null);
		bean.setSyncOrder(!cursor.isNull(11) ? cursor.getLong(11) : null);
		bean.setActive(!cursor.isNull(12) ? cursor.getInt(12) > 0 : null);
		return bean;
	}
	
	/**
	 * Builds a new bean from one JSON record, using format for date strings; a JSON null gives a
	 * null field and the related objects hold only their UUID.
	 */
	public static GroupedIngredientsItem parseBean(JSONObject json, DateFormat format) throws Exception{
			GroupedIngredientsItem bean = new GroupedIngredientsItem();
			// These keys are read with getInt and getBoolean with no null check, so a missing or
			// JSON-null value throws JSONException and stops parsing.
			bean.setPosition(json.getInt("position"));
			bean.setIncluded(json.getBoolean("included"));
			bean.setChangesPrice(json.getBoolean("changes_price"));
			bean.setShowOnTerminal(json.getBoolean("show_on_terminal"));
			bean.setIngredient(!json.isNull("ingredient_id") ? new Ingredient(UUID.fromString(json.getString("ingredient_id"))) : null);
			bean.setIngredientGroupsItem(!json.isNull("ingredient_groups_item_id") ? new IngredientGroupsItem(UUID.fromString(json.getString("ingredient_groups_item_id"))) : null);
			bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
			// Date strings must match format, or DateFormat.parse throws and the whole bean fails.
			bean.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null);
			bean.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null);
			bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null);
			bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
			// active is read without a null check; _id is never read from JSON, so internalID
			// stays unset.
			bean.setActive(json.getBoolean("active"));
			return bean;
	}
	
	/**
	 * Names of the columns sent upstream; id, sync_record_last_update and sync_order_column are
	 * left out, unlike the pullable list.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray dataAttributes = new JSONArray();
		dataAttributes.put("position");
		dataAttributes.put("included");
		dataAttributes.put("changes_price");
		dataAttributes.put("show_on_terminal");
		dataAttributes.put("ingredient_id");
		dataAttributes.put("ingredient_groups_item_id");
		dataAttributes.put("created_at");
		dataAttributes.put("updated_at");
		dataAttributes.put("active");
		return dataAttributes;
	}
	
	/**
	 * Names of the columns accepted from upstream, the same keys that parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray dataAttributes = new JSONArray();
		dataAttributes.put("position");
		dataAttributes.put("included");
		dataAttributes.put("changes_price");
		dataAttributes.put("show_on_terminal");
		dataAttributes.put("ingredient_id");
		dataAttributes.put("ingredient_groups_item_id");
		dataAttributes.put("id");
		dataAttributes.put("created_at");
		dataAttributes.put("updated_at");
		dataAttributes.put("sync_record_last_update");
		dataAttributes.put("sync_order_column");
		dataAttributes.put("active");
		return dataAttributes;
	}	

	/**
	 * Builds a named JSON object of the pushable columns, formatting dates through defaultDate.
	 */
	public static JSONObject getJSONObject(GroupedIngredientsItem bean, WelroRiaDateInferface defaultDate) throws JSONException {
		JSONObject dataAttributes = new JSONObject();
		// For org.json, put with a null value removes the key, so null fields are left out of the
		// object instead of appearing as JSON null.
		dataAttributes.put("position", (bean.getPosition()!=null ? bean.getPosition() : null ));
		dataAttributes.put("included", (bean.isIncluded()!=null ? bean.isIncluded() : null ));
		dataAttributes.put("changes_price", (bean.isChangesPrice()!=null ? bean.isChangesPrice() : null ));
		dataAttributes.put("show_on_terminal", (bean.isShowOnTerminal()!=null ? bean.isShowOnTerminal() : null ));
		dataAttributes.put("ingredient_id", (bean.getIngredient() == null ? null : bean.getIngredient().getId().toString() ));
		dataAttributes.put("ingredient_groups_item_id", (bean.getIngredientGroupsItem() == null ? null : bean.getIngredientGroupsItem().getId().toString() ));
		dataAttributes.put("created_at", (bean.getCreatedAt()!=null ? defaultDate.parse(bean.getCreatedAt()) : null ));
		dataAttributes.put("updated_at", (bean.getUpdatedAt()!=null ? defaultDate.parse(bean.getUpdatedAt()) : null ));
		dataAttributes.put("active", (bean.isActive()!=null ? bean.isActive() : null ));
		return dataAttributes;
	}
	
	/**
	 * Emits the pushable values by position, so their order must stay the same as
	 * getPushableAttributes: position first and active last.
	 */
	public static JSONArray getPushableRow(GroupedIngredientsItem bean, WelroRiaDateInferface defaultDate) throws JSONException {
		JSONArray dataAttributes = new JSONArray();
		dataAttributes.put((bean.getPosition()!=null ? bean.getPosition() : null ));
		dataAttributes.put((bean.isIncluded()!=null ? bean.isIncluded() : null ));
		dataAttributes.put((bean.isChangesPrice()!=null ? bean.isChangesPrice() : null ));
		dataAttributes.put((bean.isShowOnTerminal()!=null ? bean.isShowOnTerminal() : null ));
		dataAttributes.put((bean.getIngredient() == null ? null : bean.getIngredient().getId().toString() ));
		dataAttributes.put((bean.getIngredientGroupsItem() == null ? null : bean.getIngredientGroupsItem().getId().toString() ));
		dataAttributes.put((bean.getCreatedAt()!=null ? defaultDate.parse(bean.getCreatedAt()) : null ));
		dataAttributes.put((bean.getUpdatedAt()!=null ? defaultDate.parse(bean.getUpdatedAt()) : null ));
		dataAttributes.put((bean.isActive()!=null ? bean.isActive() : null ));
		return dataAttributes;
	}

	/**
	 * Makes a bean holding only its id, read from column 0 with the getter that matches the stored
	 * SQLite type.
	 */
	public static GroupedIngredientsItem createEmpty(Cursor cursor){
		GroupedIngredientsItem bean = new GroupedIngredientsItem();
		// A NULL id matches no case, so the bean is returned with no id set.
		switch (cursor.getType(0)) {
		 case Cursor.FIELD_TYPE_FLOAT:
			 bean.setId(cursor.getFloat(0));
			 break;
		 case Cursor.FIELD_TYPE_INTEGER:
			 bean.setId(cursor.getInt(0));
			 break;
		 case Cursor.FIELD_TYPE_BLOB:
			 bean.setId(cursor.getBlob(0));
			 break;
		 case Cursor.FIELD_TYPE_STRING:
			 bean.setId(cursor.getString(0));
			 break;
		 }
		return bean;
	}
	
}

/*
 * Maps ItemsToIngredients beans to rows of the ingredients_items SQLite table and to the JSON used
 * for syncing. Writes turn each bean into a WelroRiaInsertBuilder and run INSERT OR REPLACE, and
 * updates take a SET clause built elsewhere. Reads query the columns listed in select, and
 * createBean decodes each row by column position. The "full" readers load the linked Item,
 * Ingredient and MealSize with further queries, while the plain readers attach stubs that hold
 * only the UUID. The JSON helpers list which columns are pulled and pushed, and convert beans to
 * and from those forms.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemsToIngredients;
import com.galmelor.poslib.db.beans.MealSize;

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

public class ItemsToIngredientsTableWelroRia {

	/**
	 * Only the id column; getEmpty queries with it so that createEmpty reads column 0 as the id.
	 */
	public static String[] selectID = { "id" };
	/**
	 * createBean reads these columns by index 0 to 10, so any change to this order or length must
	 * be mirrored there.
	 */
	public static String[] select = { "item_id", "ingredient_id", "position", "meal_size_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active" };
	
	/**
	 * A null bean is ignored silently; otherwise one row is written, replacing any existing row
	 * whose key conflicts instead of failing.
	 */
	public static void persist(ItemsToIngredients itemsToIngredients) throws SQLException{
		if (itemsToIngredients!=null){
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder bd = getInsertItemsToIngredients(itemsToIngredients);
			// getNumberOfValues(1) gives the single value tuple that the builder collected for
			// this bean.
			db.execSQL("INSERT OR REPLACE INTO " + "ingredients_items" + " " + bd.getColumns() + " VALUES " + bd.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * The list must not be null; an empty list writes nothing.
	 */
	public static void persist(List<ItemsToIngredients> itemsToIngredientsList) throws SQLException{
		if (!itemsToIngredientsList.isEmpty()){
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder bd = getInsertItemsToIngredients(itemsToIngredientsList);
			ArrayList<String> queries = new ArrayList<String>();
			// rows are inserted in batches of 20 per statement
			do{
				queries.add("INSERT OR REPLACE INTO " + "ingredients_items" + " " + bd.getColumns() + " VALUES " + bd.getNumberOfValues(20) + ";");
			} while (bd.isNext());
			// The statements run one after another with no transaction opened here, so a failing
			// statement leaves earlier batches written and stops the rest.
			for (String query : queries) {
				db.execSQL(query);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Adds one row per bean in list order, with endBean closing each row; it must produce the same
	 * columns as the single-bean overload below.
	 */
	public static WelroRiaInsertBuilder getInsertItemsToIngredients(List<ItemsToIngredients> itemsToIngredients) {
		WelroRiaInsertBuilder sqlib = new WelroRiaInsertBuilder();
		for (ItemsToIngredients ItemsToIngredients : itemsToIngredients){
			// Linked beans are stored by UUID text, quoted by sqlEscapeString; for example the id
			// abc becomes 'abc'. A missing link is stored as null.
			sqlib.put("item_id", ItemsToIngredients.getItem() != null ? DatabaseUtils.sqlEscapeString(ItemsToIngredients.getItem().getId().toString()) : null);
			sqlib.put("ingredient_id", ItemsToIngredients.getIngredient() != null ? DatabaseUtils.sqlEscapeString(ItemsToIngredients.getIngredient().getId().toString()) : null);
			sqlib.put("position", ItemsToIngredients.getPosition());
			sqlib.put("meal_size_id", ItemsToIngredients.getMealSize() != null ? DatabaseUtils.sqlEscapeString(ItemsToIngredients.getMealSize().getId().toString()) : null);
			sqlib.put("id", ItemsToIngredients.getId() != null ? DatabaseUtils.sqlEscapeString(ItemsToIngredients.getId().toString()) : null);
			sqlib.put("_id", ItemsToIngredients.getInternalID());
			// Dates are stored as epoch milliseconds, which createBean turns back into a Date.
			sqlib.put("created_at", ItemsToIngredients.getCreatedAt() != null ? ItemsToIngredients.getCreatedAt().getTime() : null);
			sqlib.put("updated_at", ItemsToIngredients.getUpdatedAt() != null ? ItemsToIngredients.getUpdatedAt().getTime() : null);
			sqlib.put("sync_record_last_update", ItemsToIngredients.getLastSyncAt() != null ? ItemsToIngredients.getLastSyncAt().getTime() : null);
			sqlib.put("sync_order_column", ItemsToIngredients.getSyncOrder());
			sqlib.put("active", ItemsToIngredients.isActive());
			sqlib.endBean();
		}
		return sqlib;
	}

	public static WelroRiaInsertBuilder getInsertItemsToIngredients(ItemsToIngredients itemsToIngredients) {
		WelroRiaInsertBuilder sqlib = new WelroRiaInsertBuilder();
		sqlib.put("item_id", itemsToIngredients.getItem() != null ? DatabaseUtils.sqlEscapeString(itemsToIngredients.getItem().getId().toString()) : null);
		sqlib.put("ingredient_id", itemsToIngredients.getIngredient() != null ? DatabaseUtils.sqlEscapeString(itemsToIngredients.getIngredient().getId().toString()) : null);
		sqlib.put("position", itemsToIngredients.getPosition());
		sqlib.put("meal_size_id", itemsToIngredients.getMealSize() != null ? DatabaseUtils.sqlEscapeString(itemsToIngredients.getMealSize().getId().toString()) : null);
		sqlib.put("id", itemsToIngredients.getId() != null ? DatabaseUtils.sqlEscapeString(itemsToIngredients.getId().toString()) : null);
		sqlib.put("_id", itemsToIngredients.getInternalID());
		sqlib.put("created_at", itemsToIngredients.getCreatedAt() != null ? itemsToIngredients.getCreatedAt().getTime() : null);
		sqlib.put("updated_at", itemsToIngredients.getUpdatedAt() != null ? itemsToIngredients.getUpdatedAt().getTime() : null);
		sqlib.put("sync_record_last_update", itemsToIngredients.getLastSyncAt() != null ? itemsToIngredients.getLastSyncAt().getTime() : null);
		sqlib.put("sync_order_column", itemsToIngredients.getSyncOrder());
		sqlib.put("active", itemsToIngredients.isActive());
		sqlib.endBean();
		return sqlib;
	}

	/**
	 * The selection is raw SQL appended as the WHERE clause. Any error is logged and 0 is
	 * returned, so a failed query cannot be told apart from a count of zero.
	 */
	public static long countOf(String selection) {
		long c = 0;
		Cursor cursor = null;
		try {
			String[] select = { "count(id) " };
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere(selection);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
			// The count query yields a single row, so the loop keeps that row's value.
			while (cursor.moveToNext()) {
				c = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return c;
	}
	
	/**
	 * Matches the row by the bean's UUID text in quotes, with the SET clause supplied by the
	 * builder; a null bean is skipped.
	 */
	public static void update(WelroRiaUpdateBuilder bd, ItemsToIngredients itemsToIngredients) throws SQLException {
		if (itemsToIngredients != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "ingredients_items" + " SET " + bd.build() + " WHERE " + "id" + "='"  + itemsToIngredients.getId() + "'" +";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * The selection is raw SQL used as the WHERE clause, and a null selection skips the update
	 * rather than touching every row.
	 */
	public static void update(WelroRiaUpdateBuilder bd, String selection) throws SQLException {
		if (selection != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "ingredients_items" + " SET " + bd.build() + " WHERE " + selection +";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Fills the given bean, or a new one if it is null, from the cursor's current row. The row
	 * must have been read with the select column order. A malformed UUID makes UUID.fromString
	 * throw, which every reader here catches and logs.
	 */
	public static ItemsToIngredients createBean(Cursor cursor, ItemsToIngredients itemsToIngredients, boolean retriveAssociations) {

		if (itemsToIngredients==null){
			itemsToIngredients = new ItemsToIngredients();
		}

		// When associations are retrieved, each link costs one further lookup by UUID; otherwise a
		// stub Item that holds only the id is set.
		itemsToIngredients.setItem(cursor.getString(0) != null ? (retriveAssociations ? ItemTableWelroRia.getItem(UUID.fromString(cursor.getString(0))) : new Item(UUID.fromString(cursor.getString(0)))) : null);
		itemsToIngredients.setIngredient(cursor.getString(1) != null ? (retriveAssociations ? IngredientTableWelroRia.getIngredient(UUID.fromString(cursor.getString(1))) : new Ingredient(UUID.fromString(cursor.getString(1)))) : null);
		// isNull is checked first because getInt would return 0 for NULL, which would make a
		// missing position look like position 0.
		itemsToIngredients.setPosition(!cursor.isNull(2) ? cursor.getInt(2) : null);
		itemsToIngredients.setMealSize(cursor.getString(3) != null ? (retriveAssociations ? MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(3))) : new MealSize(UUID.fromString(cursor.getString(3)))) : null);
		itemsToIngredients.setId(cursor.getString(4) != null ? UUID.fromString(cursor.getString(4)) : null);
		itemsToIngredients.setInternalID(!cursor.isNull(5) ? cursor.getLong(5) : null);
		// Epoch milliseconds come back as a Date; a stored 1000 gives a Date 1000 ms after the
		// epoch.
		itemsToIngredients.setCreatedAt(!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null);
		itemsToIngredients.setUpdatedAt(!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null);
		itemsToIngredients.setLastSyncAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
		itemsToIngredients.setSyncOrder(!cursor.isNull(9) ? cursor.getLong(9) : null);
		// Stored integers above zero read as true; 1 gives true and 0 gives false, while NULL
		// leaves active null.
		itemsToIngredients.setActive(!cursor.isNull(10) ? cursor.getInt(10) > 0 : null);
		
		return itemsToIngredients;
	}

	/**
	 * Builds a bean holding only the id, taken from column 0 with the setter chosen by the SQLite
	 * storage type. A NULL id matches no case and stays unset.
	 */
	public static ItemsToIngredients createEmpty(Cursor cursor) {
		ItemsToIngredients itemsToIngredients = new ItemsToIngredients();

		int type = cursor.getType(0);
		switch (type) {
		case Cursor.FIELD_TYPE_INTEGER:
			itemsToIngredients.setId(cursor.getInt(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			itemsToIngredients.setId(cursor.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			itemsToIngredients.setId(cursor.getString(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			itemsToIngredients.setId(cursor.getBlob(0));
			break;
		}

		return itemsToIngredients;
	}
	
	/* GET BEAN */

	public static ItemsToIngredients getFull(UUID id) {
		// Returns null when no row matches or the read fails. A null id throws inside the try, so
		// it is logged and also returns null.
		ItemsToIngredients itemsToIngredients = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			// Compares the id column with the UUID's text form.
			qb.appendWhere("id = " + '\"' + id.toString() + '\"');
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				itemsToIngredients = createBean(cursor, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return itemsToIngredients;
	}
	
	/* GET FULL BEANS */
	
	public static List<ItemsToIngredients> getFull(String selection, String order, int limit, int offset) {
		// Returns an empty list on failure; rows decoded before an error are kept in the list.
		List<ItemsToIngredients> beans = new ArrayList<ItemsToIngredients>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere(selection);
			String lim = null;
			// The limit string is offset,limit, as SQLite's LIMIT accepts it. For example, limit
			// 20 and offset 40 give "40,20", which returns rows 41 to 60. A limit of 0 or below,
			// or a negative offset, returns every matching row.
			if (limit > 0 && offset > -1) {
				lim = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, lim);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Unlike the paged overload, this applies no LIMIT, so each matching row is decoded and each
	 * link is loaded.
	 */
	public static List<ItemsToIngredients> getFull(String selection, String order) {
		List<ItemsToIngredients> beans = new ArrayList<ItemsToIngredients>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere(selection);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Reads the whole table without a WHERE clause, with the same paging rule as getFull.
	 */
	public static List<ItemsToIngredients> getFullAll(String order, int limit, int offset) {
		List<ItemsToIngredients> beans = new ArrayList<ItemsToIngredients>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			String lim = null;
			if (limit > 0 && offset > -1) {
				lim = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, lim);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Reads every matching row with its associations and then keeps the first, so the order
	 * argument decides which bean is returned.
	 */
	public static ItemsToIngredients getFirstFull(String selection, String order) {
		ItemsToIngredients bean;
		List<ItemsToIngredients> beans = getFull(selection, order);
		if (beans.size() > 0) {
			bean = beans.get(0);
		} else {
			bean = null;
		}
		return bean;
	}
	
	/**
	 * Passing limit 1 and offset 0 here reads only the first row.
	 */
	public static ItemsToIngredients getFirstFull(String selection, String order, int limit, int offset) {
		ItemsToIngredients bean;
		List<ItemsToIngredients> beans = getFull(selection, order, limit, offset);
		if (beans.size() > 0) {
			bean = beans.get(0);
		} else {
			bean = null;
		}
		return bean;
	}
	
	/* GET BEANS */
	
	public static List<ItemsToIngredients> get(String selection, String order, int limit, int offset) {
		// Same query and paging as the paged getFull, but the links are stubs, so no further
		// queries run.
		List<ItemsToIngredients> beans = new ArrayList<ItemsToIngredients>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere(selection);
			String lim = null;
			if (limit > 0 && offset > -1) {
				lim = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, lim);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	public static List<ItemsToIngredients> get(String selection, String order) {
		List<ItemsToIngredients> beans = new ArrayList<ItemsToIngredients>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere(selection);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Returns null when nothing matches; no LIMIT is applied, so all matching rows are decoded
	 * before the first is taken.
	 */
	public static ItemsToIngredients getFirst(String selection, String order) {
		ItemsToIngredients bean;
		List<ItemsToIngredients> beans = get(selection, order);
		if (beans.size() > 0) {
			bean = beans.get(0);
		} else {
			bean = null;
		}
		return bean;
	}
	
	public static ItemsToIngredients getFirst(String selection, String order, int limit, int offset) {
		ItemsToIngredients bean;
		List<ItemsToIngredients> beans = get(selection, order, limit, offset);
		if (beans.size() > 0) {
			bean = beans.get(0);
		} else {
			bean = null;
		}
		return bean;
	}

	/**
	 * Whole-table read with stub links, paged like the methods above.
	 */
	public static List<ItemsToIngredients> getAll(String order, int limit, int offset) {
		List<ItemsToIngredients> beans = new ArrayList<ItemsToIngredients>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			String lim = null;
			if (limit > 0 && offset > -1) {
				lim = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, lim);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * Lookup by UUID with stub links; it returns null for a missing row, a failed read or a null
	 * id.
	 */
	public static ItemsToIngredients getItemsToIngredients(UUID id) {
		ItemsToIngredients itemsToIngredients = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere("id = " + '\"' + id.toString() + '\"');
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				itemsToIngredients = createBean(cursor, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return itemsToIngredients;
	}
	
	/**
	 * Associations are loaded in full here, unlike refresh, so one call may run up to three further queries.
	 * The given bean is filled in place; null is returned when the bean is null, the row is gone
	 * or the read fails.
	 */
	public static ItemsToIngredients refreshFull(ItemsToIngredients itemsToIngredients) {
		Cursor cursor = null;
		try {
			if (itemsToIngredients != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("ingredients_items");
				qb.appendWhere("id = " + '\"' + itemsToIngredients.getId().toString() + '\"');
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					itemsToIngredients = createBean(cursor, itemsToIngredients, true);
					return itemsToIngredients;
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
	 * Overwrites the given bean in place from its stored row, with stub links. It returns null if
	 * the bean is null, has no id, its row is gone or the read fails, and in that case the bean is
	 * left as it was.
	 */
	public static ItemsToIngredients refresh(ItemsToIngredients itemsToIngredients) {
		Cursor cursor = null;
		try {
			if (itemsToIngredients != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("ingredients_items");
				qb.appendWhere("id = " + '\"' + itemsToIngredients.getId().toString() + '\"');
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					itemsToIngredients = createBean(cursor, itemsToIngredients, false);
					return itemsToIngredients;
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
	 * Fetches only ids, paged like the other readers, and wraps each in a bean that holds nothing
	 * else.
	 */
	public static List<WelroRiaInterface> getEmpty(String selection, String order, int limit, int offset) {
		List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ingredients_items");
			qb.appendWhere(selection);
			String lim = null;
			if (limit > 0 && offset > -1) {
				lim = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, lim);
			while (cursor.moveToNext()) {
				beans.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}
	
	/**
	 * Lists the column names taken from JSON when pulling, which include the id and sync
	 * bookkeeping columns; _id is not among them.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray attributes = new JSONArray();
		attributes.put("item_id");
		attributes.put("ingredient_id");
		attributes.put("position");
		attributes.put("meal_size_id");
		attributes.put("id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("sync_record_last_update");
		attributes.put("sync_order_column");
		attributes.put("active");
		return attributes;
	}
	
	/**
	 * Lists the pushed columns; getPushableRow emits its values in exactly this order, so the two
	 * must change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		JSONArray attributes = new JSONArray();
		attributes.put("item_id");
		attributes.put("ingredient_id");
		attributes.put("position");
		attributes.put("meal_size_id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");
		return attributes;
	}
	
	/**
	 * Builds a bean with stub links from one JSON record. position and active are read without a
	 * null check, so getInt or getBoolean throws a JSONException when either is missing. Dates are
	 * parsed with df, and a text that df cannot parse throws.
	 */
	public static ItemsToIngredients parseBean(JSONObject jo, DateFormat df) throws Exception{
		ItemsToIngredients itemsToIngredients = new ItemsToIngredients();
		itemsToIngredients.setItem(!jo.isNull("item_id") ? new Item(UUID.fromString(jo.getString("item_id"))) : null);
		itemsToIngredients.setIngredient(!jo.isNull("ingredient_id") ? new Ingredient(UUID.fromString(jo.getString("ingredient_id"))) : null);
		// Unlike the other fields, a null position is not turned into null and makes getInt throw.
		itemsToIngredients.setPosition(jo.getInt("position"));
		itemsToIngredients.setMealSize(!jo.isNull("meal_size_id") ? new MealSize(UUID.fromString(jo.getString("meal_size_id"))) : null);
		itemsToIngredients.setId(!jo.isNull("id") ? UUID.fromString(jo.getString("id")) : null);
		itemsToIngredients.setCreatedAt(!jo.isNull("created_at") ? df.parse(jo.getString("created_at")) : null);
		itemsToIngredients.setUpdatedAt(!jo.isNull("updated_at") ? df.parse(jo.getString("updated_at")) : null);
		itemsToIngredients.setLastSyncAt(!jo.isNull("sync_record_last_update") ? df.parse(jo.getString("sync_record_last_update")) : null);
		itemsToIngredients.setSyncOrder(!jo.isNull("sync_order_column") ? jo.getLong("sync_order_column") : null);
		itemsToIngredients.setActive(jo.getBoolean("active"));
		return itemsToIngredients;
	}
	
	/**
	 * Positional row matching getPushableAttributes: item, ingredient, position, meal size,
	 * created, updated, active. Dates are turned into values by df.
	 */
	public static JSONArray getPushableRow(ItemsToIngredients itemsToIngredients, WelroRiaDateInferface df) throws JSONException{
		JSONArray ja = new JSONArray();
		ja.put(itemsToIngredients.getItem() != null ? itemsToIngredients.getItem().getId().toString() : null);
		ja.put(itemsToIngredients.getIngredient() != null ? itemsToIngredients.getIngredient().getId().toString() : null);
		ja.put(itemsToIngredients.getPosition());
		ja.put(itemsToIngredients.getMealSize() != null ? itemsToIngredients.getMealSize().getId().toString() : null);
		ja.put(itemsToIngredients.getCreatedAt() != null ? df.parse(itemsToIngredients.getCreatedAt()) : null);
		ja.put(itemsToIngredients.getUpdatedAt() != null ? df.parse(itemsToIngredients.getUpdatedAt()) : null);
		ja.put(itemsToIngredients.isActive());
		return ja;
	}
	
	/**
	 * Keyed form of the pushable fields. Under org.json, putting a null value drops the key, so
	 * absent links and dates do not appear as keys.
	 */
	public static JSONObject getJSONObject(ItemsToIngredients itemsToIngredients, WelroRiaDateInferface df) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("item_id", itemsToIngredients.getItem() != null ? itemsToIngredients.getItem().getId().toString() : null);
		jo.put("ingredient_id", itemsToIngredients.getIngredient() != null ? itemsToIngredients.getIngredient().getId().toString() : null);
		jo.put("position", itemsToIngredients.getPosition());
		jo.put("meal_size_id", itemsToIngredients.getMealSize() != null ? itemsToIngredients.getMealSize().getId().toString() : null);
		jo.put("created_at", itemsToIngredients.getCreatedAt() != null ? df.parse(itemsToIngredients.getCreatedAt()) : null);
		jo.put("updated_at", itemsToIngredients.getUpdatedAt() != null ? df.parse(itemsToIngredients.getUpdatedAt()) : null);
		jo.put("active", itemsToIngredients.isActive());
		return jo;
	}
}

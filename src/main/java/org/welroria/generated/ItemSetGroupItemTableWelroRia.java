/*
 * Maps ItemSetGroupItem beans to and from rows of the item_set_groups_items SQLite table, and to
 * and from JSON for syncing. Writes collect column/value pairs in a WelroRiaInsertBuilder or take
 * a WelroRiaUpdateBuilder, then run INSERT OR REPLACE or UPDATE statements on the database from
 * WelroRiaDatabaseHelper.getDB(). Reads run SQLiteQueryBuilder queries over the select columns and
 * turn each row into a bean through createBean. createBean either loads the linked item, meal size
 * and item set group through their own table classes ("full") or leaves stubs that hold only a
 * UUID. Read methods catch and log every exception and return null, zero or the list built so far,
 * while write methods do not catch.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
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

public class ItemSetGroupItemTableWelroRia {

	/**
	 * Column list for getEmpty, which needs only the id of each row.
	 */
	public static String[] selectID = { "id" };
	/**
	 * The order here is a contract with createBean, which reads by index: position is 0, item_id
	 * is 4, id is 7, _id is 8 and active is 13. Inserting or moving a column shifts every later
	 * index there.
	 */
	public static String[] select = { "position",
			"price_change", "used_in_menu",
			"hide_on_terminal", "item_id",
			"meal_size_id",
			"item_set_group_id", "id", "_id", "created_at",
			"updated_at", "sync_record_last_update", "sync_order_column", "active" };

	/**
	 * Writes one row; a null bean is ignored. The builder is asked for a VALUES clause with 1 as
	 * its argument.
	 */
	public static void persist(ItemSetGroupItem model) throws SQLException {
		if (model == null)
			return;
		long startSaveDate = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertItemSetGroupItem(model);
		// INSERT OR REPLACE makes SQLite delete any row that clashes on a unique or primary key
		// before inserting, so saving a bean again overwrites its row rather than failing.
		db.execSQL("INSERT OR REPLACE INTO " + "item_set_groups_items"
				+ " " + builder.getColumns() + " VALUES "
				+ builder.getNumberOfValues(1) + ";");
		Log.i("TableWelroRia", "Persist bean: "
				+ (System.currentTimeMillis() - startSaveDate));
	}

	public static void persist(List<ItemSetGroupItem> model)
			throws SQLException {
		// An empty list returns at once; a null list throws NullPointerException here.
		if (model.isEmpty())
			return;
		long startSaveDate = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertItemSetGroupItem(model);
		ArrayList<String> commands = new ArrayList<String>();
		// The do-while asks for at least one VALUES clause, passing 20, and keeps asking while the
		// builder reports more. All statements are built before any runs, and they run in the
		// order built; no transaction is opened here, so statements that ran before a failing one
		// stay applied.
		do {
			commands.add("INSERT OR REPLACE INTO " + "item_set_groups_items"
					+ " " + builder.getColumns() + " VALUES "
					+ builder.getNumberOfValues(20) + ";");
		} while (builder.isNext());
		for (String beanCommand : commands)
			db.execSQL(beanCommand);
		Log.i("TableWelroRia", "Persist bean: "
				+ (System.currentTimeMillis() - startSaveDate));
	}

	/**
	 * The SET clause comes from builder.build() and where is raw SQL placed after WHERE. A null
	 * where skips the update instead of touching every row.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where)
			throws SQLException {
		if (where == null)
			return;
		long startSaveDate = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		db.execSQL("UPDATE " + "item_set_groups_items" + " SET "
				+ builder.build() + " WHERE " + where + ";");
		Log.i("TableWelroRia", "Update bean: "
				+ (System.currentTimeMillis() - startSaveDate));
	}

	/**
	 * Targets the single row whose id equals the model's UUID, written as a single-quoted literal.
	 */
	public static void update(WelroRiaUpdateBuilder builder, ItemSetGroupItem model)
			throws SQLException {
		if (model == null)
			return;
		long startSaveDate = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		db.execSQL("UPDATE " + "item_set_groups_items" + " SET "
				+ builder.build() + " WHERE id='" + model.getId() + "'" + ";");
		Log.i("TableWelroRia", "Update bean: "
				+ (System.currentTimeMillis() - startSaveDate));
	}

	/**
	 * Adds the same fourteen columns for each bean and calls endBean after each one, so the
	 * builder holds one row per bean in list order.
	 */
	public static WelroRiaInsertBuilder getInsertItemSetGroupItem(
			List<ItemSetGroupItem> beans) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for (ItemSetGroupItem bean : beans) {
			builder.put("position", bean.getPosition());
			builder.put("price_change", bean.getPriceChange());
			builder.put("used_in_menu", bean.isUsedInMenu());
			builder.put("hide_on_terminal", bean.isHideOnTerminal());
			// Linked ids go through DatabaseUtils.sqlEscapeString, which wraps the text in single
			// quotes and doubles any inner quote, so the value reaches the SQL as a string
			// literal. A linked object whose getId() is null throws NullPointerException at
			// toString.
			builder.put(
					"item_id",
					bean.getItem() != null ? DatabaseUtils.sqlEscapeString(bean
							.getItem().getId().toString()) : null);
			builder.put(
					"meal_size_id",
					bean.getMealSize() != null ? DatabaseUtils
							.sqlEscapeString(bean.getMealSize().getId()
									.toString()) : null);
			builder.put(
					"item_set_group_id",
					bean.getItemSetGroup() != null ? DatabaseUtils
							.sqlEscapeString(bean.getItemSetGroup().getId()
									.toString()) : null);
			builder.put(
					"id",
					bean.getId() != null ? DatabaseUtils
							.sqlEscapeString(bean.getId().toString()) : null);
			builder.put("_id",
					bean.getInternalID());
			// Dates are stored as epoch milliseconds, so a Date one second after the epoch becomes
			// 1000; createBean turns them back into Date.
			builder.put("created_at",
					bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()
							: null);
			builder.put("updated_at",
					bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()
							: null);
			builder.put("sync_record_last_update",
					bean.getLastSyncAt() != null ? bean.getLastSyncAt()
							.getTime() : null);
			builder.put("sync_order_column",
					bean.getSyncOrder());
			builder.put("active",
					bean.isActive());
			builder.endBean();
		}
		return builder;
	}

	/**
	 * Single-bean form used by persist(ItemSetGroupItem). It must list the same columns and
	 * conversions as the list form, or the two persist paths would store different rows.
	 */
	public static WelroRiaInsertBuilder getInsertItemSetGroupItem(
			ItemSetGroupItem bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("position", bean.getPosition());
		builder.put("price_change", bean.getPriceChange());
		builder.put("used_in_menu", bean.isUsedInMenu());
		builder.put("hide_on_terminal", bean.isHideOnTerminal());
		builder.put(
				"item_id",
				bean.getItem() != null ? DatabaseUtils.sqlEscapeString(bean
						.getItem().getId().toString()) : null);
		builder.put(
				"meal_size_id",
				bean.getMealSize() != null ? DatabaseUtils.sqlEscapeString(bean
						.getMealSize().getId().toString()) : null);
		builder.put(
				"item_set_group_id",
				bean.getItemSetGroup() != null ? DatabaseUtils
						.sqlEscapeString(bean.getItemSetGroup().getId()
								.toString()) : null);
		builder.put(
				"id",
				bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean
						.getId().toString()) : null);
		builder.put("_id",
				bean.getInternalID());
		builder.put("created_at",
				bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()
						: null);
		builder.put("updated_at",
				bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()
						: null);
		builder.put("sync_record_last_update",
				bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime()
						: null);
		builder.put("sync_order_column",
				bean.getSyncOrder());
		builder.put("active",
				bean.isActive());
		builder.endBean();
		return builder;
	}

	/**
	 * Fills bean from the cursor's current row, creating a new bean only when none is passed, so
	 * refresh can update an existing object in place. Reads by index in the order of select.
	 */
	public static ItemSetGroupItem createBean(Cursor c, ItemSetGroupItem bean,
			boolean full) {
		if (bean == null) {
			bean = new ItemSetGroupItem();
		}
		// The isNull check keeps SQL NULL as a null field instead of the 0 that getInt would
		// return.
		bean.setPosition(c.isNull(0) ? null: c.getInt(0));
		bean.setPriceChange(c.isNull(1) ? null: c.getDouble(1));
		// Booleans are stored as integers: any value above zero reads as true, and 0 or a negative
		// value reads as false.
		bean.setUsedInMenu(c.isNull(2) ? null: c.getInt(2) > 0);
		bean.setHideOnTerminal(c.isNull(3) ? null: c.getInt(3) > 0);
		// Three cases per link: a null column gives null, full loads the whole Item through
		// ItemTableWelroRia.getItem, and otherwise a stub Item holding only the UUID is made. Text
		// that is not a UUID makes UUID.fromString throw, which the calling read method catches.
		bean.setItem(c.getString(4) != null ? full ? ItemTableWelroRia
				.getItem(UUID.fromString(c.getString(4))) : new Item(
				UUID.fromString(c.getString(4))) : null);
		bean.setMealSize(c.getString(5) != null ? full ? MealSizeTableWelroRia
				.getMealSize(UUID.fromString(c.getString(5))) : new MealSize(
				UUID.fromString(c.getString(5))) : null);
		bean.setItemSetGroup(c.getString(6) != null ? full ? ItemSetGroupTableWelroRia
				.getItemSetGroup(UUID.fromString(c.getString(6))) : new ItemSetGroup(
				UUID.fromString(c.getString(6))) : null);
		bean.setId(c.getString(7) != null ? UUID.fromString(c.getString(7))
				: null);
		// The _id column feeds the internal ID and is kept apart from the UUID id in column 7.
		bean.setInternalID(c.isNull(8) ? null: c.getLong(8));
		bean.setCreatedAt(c.isNull(9) ? null: new Date(c.getLong(9)));
		bean.setUpdatedAt(c.isNull(10) ? null: new Date(c.getLong(10)));
		bean.setLastSyncAt(c.isNull(11) ? null: new Date(c.getLong(11)));
		bean.setSyncOrder(c.isNull(12) ? null: c.getLong(12));
		bean.setActive(c.isNull(13) ? null: c.getInt(13) > 0);
		return bean;
	}

	/**
	 * Builds a bean from column 0 alone, choosing the setId overload by the column's storage type.
	 * A NULL column (type 0) matches no case and leaves the id unset.
	 */
	public static ItemSetGroupItem createEmpty(Cursor c) {
		ItemSetGroupItem bean = new ItemSetGroupItem();
		// cursor field types: 1 integer, 2 float, 3 string, 4 blob
		switch (c.getType(0)) {
		case 1:
			bean.setId(c.getInt(0));
			break;
		case 2:
			bean.setId(c.getFloat(0));
			break;
		case 3:
			bean.setId(c.getString(0));
			break;
		case 4:
			bean.setId(c.getBlob(0));
		}
		return bean;
	}

	/**
	 * Returns one bean per matching row holding only its id, read through createEmpty.
	 */
	public static List<WelroRiaInterface> getEmpty(String where,
			String sortField, int limit, int offset) {
		List<WelroRiaInterface> values = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			// SQLite reads "offset,count", so limit 20 with offset 40 gives "40,20" and rows 41 to
			// 60. A limit of 0 or an offset below 0 gives null, which drops the limit.
			String limitClause = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;
			c = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null,
					null, null, sortField, limitClause);
			while (c.moveToNext()) {
				values.add(createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}

	/**
	 * Counts rows that match the raw where clause; it returns 0 on any error.
	 */
	public static long countOf(String where) {
		long count = 0l;
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			// count(id) skips rows whose id is NULL. The aggregate yields one row, so the loop
			// stores a single value.
			c = qb.query(WelroRiaDatabaseHelper.getDB(), new String[] { "count(id) " }, null, null,
					null, null, null, null);
			while (c.moveToNext()) {
				count = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}

	/**
	 * Loads one bean by UUID with stub links. It returns null when no row matches, when id is null
	 * (the NullPointerException is caught) or on any query error.
	 */
	public static ItemSetGroupItem getItemSetGroupItem (UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, null);
			// Only the first row is used. The bean is built before the finally block closes the
			// cursor, because the return value is computed before finally runs.
			if(c.moveToFirst()) {
				return createBean(c, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}
	
	/**
	 * Same lookup as getItemSetGroupItem, but the item, meal size and item set group are loaded
	 * through their table classes.
	 */
	public static ItemSetGroupItem getFull (UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, null);
			if(c.moveToFirst()) {
				return createBean(c, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}
	
	/**
	 * Overwrites the passed bean with the stored row and returns that same object with stub links.
	 * It returns null for a null bean, a bean with a null id, a missing row or an error, and in
	 * those cases the bean is left unchanged.
	 */
	public static ItemSetGroupItem refresh (ItemSetGroupItem bean) {
		Cursor cursor = null;
		try {
			if(bean != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("item_set_groups_items");
				qb.appendWhere("id" + " = \"" + bean.getId().toString()
						+ "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
						null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, bean, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	/**
	 * Same as refresh, but links are loaded in full.
	 */
	public static ItemSetGroupItem refreshFull (ItemSetGroupItem bean) {
		Cursor cursor = null;
		try {
			if(bean != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("item_set_groups_items");
				qb.appendWhere("id" + " = \"" + bean.getId().toString()
						+ "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
						null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, bean, true);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Loads every matching row with stub links; an error midway returns the beans read so far.
	 */
	public static List<ItemSetGroupItem> get(String where, String sortField) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, sortField, null);
			while (c.moveToNext()) {
				values.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}
	
	/**
	 * Reads the whole matching list and keeps the first entry, so a broad where clause costs a
	 * full read; the paged overload can cap it.
	 */
	public static ItemSetGroupItem getFirst(String where, String sortField) {
		List<ItemSetGroupItem> list = get(where, sortField);
		if (list.size() > 0)
			return list.get(0);
		return null;
	}
	
	public static ItemSetGroupItem getFirstFull(String where, String sortField) {
		List<ItemSetGroupItem> list = getFull(where, sortField);
		if (list.size() > 0)
			return list.get(0);
		return null;
	}
	
	/**
	 * Unpaged read with full links; each row triggers up to three more lookups.
	 */
	public static List<ItemSetGroupItem> getFull(String where, String sortField) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, sortField, null);
			while (c.moveToNext()) {
				values.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}

	/**
	 * Paged read with stub links; limit and offset follow the same rule as getEmpty.
	 */
	public static List<ItemSetGroupItem> get(String where, String sortField,
			int limit, int offset) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			String limitClause = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, sortField, limitClause);
			while (c.moveToNext()) {
				values.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}
	
	public static List<ItemSetGroupItem> getFull(String where, String sortField,
			int limit, int offset) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			String limitClause = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, sortField, limitClause);
			while (c.moveToNext()) {
				values.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}
	
	/**
	 * Passing limit 1 loads a single row instead of the whole match.
	 */
	public static ItemSetGroupItem getFirst(String where, String sortField,
			int limit, int offset) {
		List<ItemSetGroupItem> list = get(where, sortField, limit, offset);
		if (list.size() > 0)
			return list.get(0);
		return null;
	}
	
	public static ItemSetGroupItem getFirstFull(String where, String sortField,
			int limit, int offset) {
		List<ItemSetGroupItem> list = getFull(where, sortField, limit, offset);
		if (list.size() > 0)
			return list.get(0);
		return null;
	}
	
	/**
	 * Reads the whole table with no where clause, paged and sorted as given.
	 */
	public static List<ItemSetGroupItem> getAll(String sortField, int limit, int offset) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			String limitClause = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, sortField, limitClause);
			while (c.moveToNext()) {
				values.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}
	
	/**
	 * Same as getAll, but links are loaded in full.
	 */
	public static List<ItemSetGroupItem> getFullAll(String sortField, int limit, int offset ) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			String limitClause = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,
					null, null, sortField, limitClause);
			while (c.moveToNext()) {
				values.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}
	
	/**
	 * Reads only id and price_change into fresh beans, leaving every other field at the bean's
	 * defaults. Any code that saves these beans writes those defaults too.
	 */
	public static List<ItemSetGroupItem> getPriceChangeLazy(String where, String sortField, int limit, int offset) {
		List<ItemSetGroupItem> values = new ArrayList<ItemSetGroupItem>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("item_set_groups_items");
			qb.appendWhere(where);
			String limitClause = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;
			c = qb.query(WelroRiaDatabaseHelper.getDB(),  new String[]{"id", "price_change"}, null, null ,
					null, null, sortField, limitClause);
			while (c.moveToNext()) {
				ItemSetGroupItem itemSetGroupItemLazy = new ItemSetGroupItem();
				itemSetGroupItemLazy.setId(c.getString(0) != null ? UUID.fromString(c.getString(0)) : null);
				itemSetGroupItemLazy.setPriceChange(c.isNull(1) ? null: c.getDouble(1));
				values.add(itemSetGroupItemLazy);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}
	
	
	/**
	 * Builds the JSON object for one bean and omits id, _id and the sync columns. org.json's put
	 * with a null value removes the key, so null fields are left out of the object instead of
	 * written as null. Dates are converted with dateInferface.parse.
	 */
	public static JSONObject getJSONObject(ItemSetGroupItem bean,
			WelroRiaDateInferface dateInferface) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("position", bean.getPosition());
		jsonObject.put("price_change", bean.getPriceChange());
		jsonObject.put("used_in_menu", bean.isUsedInMenu());
		jsonObject.put("hide_on_terminal", bean.isHideOnTerminal());
		jsonObject.put(
				"item_id",
				bean.getItem() != null ? bean.getItem().getId().toString()
						: null);
		jsonObject
				.put("meal_size_id",
						bean.getMealSize() != null ? bean.getMealSize().getId()
								.toString() : null);
		jsonObject
				.put("item_set_group_id",
						bean.getItemSetGroup() != null ? bean.getItemSetGroup()
								.getId().toString() : null);
		jsonObject.put("created_at",
				bean.getCreatedAt() != null ? dateInferface.parse(bean
						.getCreatedAt()) : null);
		jsonObject.put("updated_at",
				bean.getUpdatedAt() != null ? dateInferface.parse(bean
						.getUpdatedAt()) : null);
		jsonObject.put("active", bean.isActive());
		return jsonObject;
	}

	/**
	 * Builds a bean from a sync JSON object. position, price_change, used_in_menu,
	 * hide_on_terminal and active are read with throwing getters, so a missing or null value there
	 * raises JSONException. Other keys become null when absent or JSON null. A malformed UUID or
	 * date throws to the caller, and the internal _id is never set.
	 */
	public static ItemSetGroupItem parseBean(JSONObject object,
			DateFormat dateFormat) throws Exception {
		ItemSetGroupItem bean = new ItemSetGroupItem();
		bean.setPosition(object.getInt("position"));
		bean.setPriceChange(object.getDouble("price_change"));
		bean.setUsedInMenu(object.getBoolean("used_in_menu"));
		bean.setHideOnTerminal(object.getBoolean("hide_on_terminal"));
		bean.setItem(!object.isNull("item_id") ? new Item(
				UUID.fromString(object.getString("item_id"))) : null);
		bean.setMealSize(!object.isNull("meal_size_id") ? new MealSize(
				UUID.fromString(object.getString("meal_size_id")))
				: null);
		bean.setItemSetGroup(!object.isNull("item_set_group_id") ? new ItemSetGroup(
				UUID.fromString(object.getString("item_set_group_id")))
				: null);
		bean.setId(!object.isNull("id") ? UUID.fromString(object
				.getString("id")) : null);
		bean.setCreatedAt(!object.isNull("created_at") ? dateFormat
				.parse(object.getString("created_at")) : null);
		bean.setUpdatedAt(!object.isNull("updated_at") ? dateFormat
				.parse(object.getString("updated_at")) : null);
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateFormat
				.parse(object.getString("sync_record_last_update")) : null);
		// getLong accepts a number or numeric text, and a JSON null leaves the sync order unset.
		bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		bean.setActive(object.getBoolean("active"));
		return bean;
	}

	/**
	 * Names the thirteen keys parseBean reads, in table column order without _id.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("position");
		jsonArray.put("price_change");
		jsonArray.put("used_in_menu");
		jsonArray.put("hide_on_terminal");
		jsonArray.put("item_id");
		jsonArray.put("meal_size_id");
		jsonArray.put("item_set_group_id");
		jsonArray.put("id");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("sync_record_last_update");
		jsonArray.put("sync_order_column");
		jsonArray.put("active");
		return jsonArray;
	}

	/**
	 * Names the ten columns a pushed row carries. Position i here labels value i in
	 * getPushableRow, so the two lists must change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("position");
		jsonArray.put("price_change");
		jsonArray.put("used_in_menu");
		jsonArray.put("hide_on_terminal");
		jsonArray.put("item_id");
		jsonArray.put("meal_size_id");
		jsonArray.put("item_set_group_id");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("active");
		return jsonArray;
	}

	/**
	 * Returns the bean's values as a positional array in exactly the order of
	 * getPushableAttributes, converting links to UUID text and dates through dateInferface.parse.
	 */
	public static JSONArray getPushableRow(ItemSetGroupItem bean,
			WelroRiaDateInferface dateInferface) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(bean.getPosition());
		jsonArray.put(bean.getPriceChange());
		jsonArray.put(bean.isUsedInMenu());
		jsonArray.put(bean.isHideOnTerminal());
		jsonArray.put(bean.getItem() != null ? bean.getItem().getId()
				.toString() : null);
		jsonArray.put(bean.getMealSize() != null ? bean.getMealSize().getId()
				.toString() : null);
		jsonArray.put(bean.getItemSetGroup() != null ? bean.getItemSetGroup()
				.getId().toString() : null);
		jsonArray.put(bean.getCreatedAt() != null ? dateInferface.parse(bean
				.getCreatedAt()) : null);
		jsonArray.put(bean.getUpdatedAt() != null ? dateInferface.parse(bean
				.getUpdatedAt()) : null);
		jsonArray.put(bean.isActive());
		return jsonArray;
	}

}

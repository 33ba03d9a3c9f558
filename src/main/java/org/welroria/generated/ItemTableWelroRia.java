/*
 * Maps rows of the SQLite "items" table to Item beans and back, and converts Item beans to and
 * from JSON for sync. Reads go through SQLiteQueryBuilder with the shared column array, and
 * createBean turns each cursor row into an Item by column position. Writes go the other way:
 * getInsertItem gathers column values into a WelroRiaInsertBuilder, persist turns them into INSERT
 * OR REPLACE statements, and update runs UPDATE statements. parseBean reads a server JSON object
 * into a bean, and getJSONObject and getPushableRow write a bean out, the row being read against
 * the attribute-name arrays. The only shared state is the static column arrays, so select must
 * stay in step with createBean and the JSON lists with each other.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PriceType;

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
 * Holds only static members and no instance state, so every method opens its own cursor or
 * statement against the database returned by WelroRiaDatabaseHelper.getDB().
 */
public class ItemTableWelroRia {

	/**
	 * Single-column projection used by getEmpty, so createEmpty reads only column 0.
	 */
	public static String[] selectID = new String[] { "id" };

	/**
	 * Column order is a contract with createBean, which reads by position: index 0 is "name", 58
	 * is "id", 59 is "_id" and 64 is "active". Adding, removing or reordering an entry shifts
	 * every later index, so createBean must be changed with it.
	 */
	public static String[] select = new String[] { "name", "description",
			"item_type_name", "item_type_id", "type", "image_file_size",
			"image_updated_at", "icon_file_size", "icon_updated_at", "pizza",
			"delivery", "smart_schank", "quantity_type", "is_unit",
			"prompt_price", "position", "recipe", "image_medium_path",
			"image_big_path", "include_service", "late_weighted", "barcode",
			"supplier_code", "main_type", "sub_type", "gtu_code", "color",
			"kitchen_color", "ask_about_side_dish", "menu_id", "category_id",
			"tax_id", "place", "price_type", "used_in_menu", "hide_on_menu",
			"hide_on_public_menu", "weighable", "add_loyalty_points",
			"give_different_name", "free_ingredients", "promoted", "mapped",
			"disable_virtual_debt", "removable_included_ingredients",
			"availability_type_mask", "available_date_mask",
			"available_weekday_mask", "available_starts_at",
			"available_ends_at", "available_from", "use_points_price",
			"add_kekemeke_points", "time_item", "settle_time",
			"ask_for_client_card", "available", "available_to", "id", "_id",
			"created_at", "updated_at", "sync_record_last_update",
			"sync_order_column", "active" };

	/**
	 * Fills one Item from the cursor's current row, which must have been projected with select.
	 * When full is true, menu, category and tax are each loaded by their own table class, which
	 * means up to three extra lookups per row. When false, they become stubs holding only the id.
	 */
	public static Item createBean(Cursor cursor, Item object, boolean full) {
		Item bean;
		// Passing an existing bean lets refresh and refreshFull overwrite that instance in place,
		// and every field is set again, including those whose column is NULL.
		if (object == null) {
			bean = new Item();
		} else {
			bean = object;
		}
		// Indices here run 0 to 64 in the same order as select, so a shift in select without a
		// matching shift here puts values into the wrong setters.
		bean.setName(cursor.getString(0));
		bean.setDescription(cursor.getString(1));
		bean.setItemTypeName(cursor.getString(2));
		// UUID.fromString throws IllegalArgumentException on text that is not in UUID form; the
		// calling query methods catch it, so the row and any rows after it are left out of the
		// result.
		bean.setItemTypeID(cursor.getString(3) != null ? UUID.fromString(cursor
				.getString(3)) : null);
		bean.setType(cursor.getString(4));
		// Checking isNull first keeps a SQL NULL as a Java null rather than the numeric default
		// the cursor would return for it.
		bean.setImageFileSize(!cursor.isNull(5) ? cursor.getInt(5) : null);
		// Dates are stored as epoch milliseconds, which is the same number getInsertItem writes
		// through Date.getTime(), so a stored 1000 comes back as new Date(1000).
		bean.setImageUpdatedAt(!cursor.isNull(6) ? new Date(cursor.getLong(6))
				: null);
		bean.setIconFileSize(!cursor.isNull(7) ? cursor.getInt(7) : null);
		bean.setIconUpdatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8))
				: null);
		// Flags are stored as integers and read as value > 0, so 1 gives true while 0 or any
		// negative number gives false.
		bean.setPizza(!cursor.isNull(9) ? cursor.getInt(9) > 0 : null);
		bean.setDelivery(!cursor.isNull(10) ? cursor.getInt(10) > 0 : null);
		bean.setSmartSchank(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null);
		bean.setQuantityType(cursor.getString(12));
		bean.setUnit(!cursor.isNull(13) ? cursor.getInt(13) > 0 : null);
		bean.setPromptPrice(!cursor.isNull(14) ? cursor.getInt(14) > 0 : null);
		bean.setPosition(!cursor.isNull(15) ? cursor.getInt(15) : null);
		bean.setRecipe(cursor.getString(16));
		bean.setImageMediumPath(cursor.getString(17));
		bean.setImageBigPath(cursor.getString(18));
		bean.setIncludeService(!cursor.isNull(19) ? cursor.getInt(19) > 0
				: null);
		bean.setLateWeighted(!cursor.isNull(20) ? cursor.getInt(20) > 0 : null);
		bean.setBarcode(cursor.getString(21));
		bean.setSupplierBarcode(cursor.getString(22));
		bean.setMainType(cursor.getString(23));
		bean.setSubType(cursor.getString(24));
		bean.setGTU(cursor.getString(25));
		bean.setColor(!cursor.isNull(26) ? cursor.getInt(26) : null);
		bean.setKitchenColor(!cursor.isNull(27) ? cursor.getInt(27) : null);
		bean.setAskAboutSideDish(!cursor.isNull(28) ? cursor.getInt(28) > 0
				: null);
		// Column 29 is read up to three times, once for the null test and again for the UUID; a
		// null menu_id leaves the menu null whatever the value of full.
		bean.setMenu(cursor.getString(29) != null ? (full ? MenuTableWelroRia
				.getMenu(UUID.fromString(cursor.getString(29)))
				: new Menu(UUID.fromString(cursor.getString(29)))) : null);
		bean.setCategory(cursor.getString(30) != null ? (full ? CategoryTableWelroRia
				.getCategory(UUID.fromString(cursor.getString(30)))
				: new Category(UUID.fromString(cursor.getString(30)))) : null);
		bean.setTax(cursor.getString(31) != null ? (full ? TaxTableWelroRia
				.getTax(UUID.fromString(cursor.getString(31)))
				: new Tax(UUID.fromString(cursor.getString(31)))) : null);
		// Enum names must match exactly: valueOf throws on unknown or differently cased text, and
		// the exception drops this row in the calling query method.
		bean.setPlace(cursor.getString(32) != null ? PlaceType
				.valueOf(cursor.getString(32)) : null);
		bean.setPriceType(cursor.getString(33) != null ? PriceType
				.valueOf(cursor.getString(33)) : null);
		bean.setUsedInMenu(!cursor.isNull(34) ? cursor.getInt(34) > 0 : null);
		bean.setHiddenOnMenu(!cursor.isNull(35) ? cursor.getInt(35) > 0 : null);
		bean.setHiddenOnPublicMenu(!cursor.isNull(36) ? cursor.getInt(36) > 0
				: null);
		bean.setWeighable(!cursor.isNull(37) ? cursor.getInt(37) > 0 : null);
		bean.setAddLoyaltyPoints(!cursor.isNull(38) ? cursor.getInt(38) > 0
				: null);
		bean.setGiveDifferentName(!cursor.isNull(39) ? cursor.getInt(39) > 0
				: null);
		bean.setFreeIngredients(!cursor.isNull(40) ? cursor.getInt(40) > 0
				: null);
		bean.setPromoted(!cursor.isNull(41) ? cursor.getInt(41) > 0 : null);
		bean.setMapped(!cursor.isNull(42) ? cursor.getInt(42) > 0 : null);
		bean.setDisableVirtualDebt(!cursor.isNull(43) ? cursor.getInt(43) > 0
				: null);
		bean.setRemovableIncludedIngredients(!cursor.isNull(44) ? cursor
				.getInt(44) > 0 : null);
		bean.setAvailabilityTypeMask(!cursor.isNull(45) ? cursor.getInt(45)
				: null);
		bean.setAvailableDateMask(!cursor.isNull(46) ? cursor.getLong(46)
				: null);
		bean.setAvailableWeekdayMask(!cursor.isNull(47) ? cursor.getInt(47)
				: null);
		bean.setAvailableStartAt(!cursor.isNull(48) ? new Date(
				cursor.getLong(48)) : null);
		bean.setAvailableEndsAt(!cursor.isNull(49) ? new Date(
				cursor.getLong(49)) : null);
		bean.setAvailableFrom(cursor.getString(50));
		bean.setUsePointsPrice(!cursor.isNull(51) ? cursor.getInt(51) > 0
				: null);
		bean.setAddKekemekePoints(!cursor.isNull(52) ? cursor.getInt(52) > 0
				: null);
		bean.setTimeItem(!cursor.isNull(53) ? cursor.getInt(53) > 0 : null);
		bean.setSettleTime(!cursor.isNull(54) ? cursor.getInt(54) > 0 : null);
		bean.setAskForClientCard(!cursor.isNull(55) ? cursor.getInt(55) > 0
				: null);
		bean.setAvailable(!cursor.isNull(56) ? cursor.getInt(56) > 0 : null);
		bean.setAvailableTo(cursor.getString(57));
		bean.setId(cursor.getString(58) != null ? UUID.fromString(cursor
				.getString(58)) : null);
		// "_id" is kept apart from the UUID "id" and goes into the internal id; both are written
		// back by getInsertItem.
		bean.setInternalID(!cursor.isNull(59) ? cursor.getLong(59) : null);
		bean.setCreatedAt(!cursor.isNull(60) ? new Date(cursor.getLong(60))
				: null);
		bean.setUpdatedAt(!cursor.isNull(61) ? new Date(cursor.getLong(61))
				: null);
		bean.setLastSyncAt(!cursor.isNull(62) ? new Date(cursor.getLong(62))
				: null);
		bean.setSyncOrder(!cursor.isNull(63) ? cursor.getLong(63) : null);
		bean.setActive(!cursor.isNull(64) ? cursor.getInt(64) > 0 : null);
		return bean;
	}

	/**
	 * Builds a bean holding only the value in column 0, choosing the cursor getter by the column's
	 * SQLite storage type. A NULL value matches none of the cases, so the bean comes back with no
	 * id set.
	 */
	public static Item createEmpty(Cursor cursor) {
		Item bean = new Item();
		int type = cursor.getType(0);
		switch (type) {
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(Integer.valueOf(cursor.getInt(0)));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(Float.valueOf(cursor.getFloat(0)));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(cursor.getString(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(cursor.getBlob(0));
			break;
		}
		return bean;
	}

	/**
	 * Returns every row of the table as beans with stub menu, category and tax. Paging applies
	 * only when limit > 0 and offset > -1. A failure part-way through returns the rows read so
	 * far.
	 */
	public static List<Item> getAll(final String orderBy, final int limit,
			final int offset) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			// The limit string takes SQLite's "offset,count" form: limit 10 with offset 20 becomes
			// "20,10", which skips 20 rows and returns the next 10. limit 0 or offset -1 gives
			// null, so no LIMIT clause is added.
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			// Any exception, from the query or from createBean, is only logged, so callers cannot
			// tell an empty table from a failed read.
			Log.e("TableWelroRia", e.toString());
		} finally {
			// The cursor is closed on every path, including after an exception; beans already
			// built do not depend on it.
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Same query and paging as getAll, but each row is built with full set to true, so related
	 * menu, category and tax are loaded from their own tables.
	 */
	public static List<Item> getFullAll(final String orderBy, final int limit,
			final int offset) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Returns id-only beans typed as WelroRiaInterface, matching the where clause; ordering and
	 * paging follow getAll.
	 */
	public static List<WelroRiaInterface> getEmpty(final String where,
			final String orderBy, final int limit, final int offset) {
		final List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			// The where text is placed into the SQL as it stands, with no bound arguments, so
			// callers must quote and escape any values inside it themselves.
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					selectID, null, null, null, null, orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				// Adding Item to a List of WelroRiaInterface compiles only because Item implements
				// that interface.
				beans.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Filtered, paged read with stub relations; where, orderBy, limit and offset behave as in
	 * getEmpty and getAll.
	 */
	public static List<Item> get(final String where, final String orderBy,
			final int limit, final int offset) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Unpaged form of get: the LIMIT argument is null, so every matching row is read into memory.
	 */
	public static List<Item> get(final String where, final String orderBy) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Filtered, paged read that loads menu, category and tax in full for each row.
	 */
	public static List<Item> getFull(final String where, final String orderBy,
			final int limit, final int offset) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Unpaged form of getFull: every matching row is read, and each one can trigger up to three
	 * relation lookups.
	 */
	public static List<Item> getFull(final String where, final String orderBy) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				beans.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Light projection of only id and kitchen_color. The beans it returns have every other field
	 * left as a new Item leaves it, so they are not fit for persist or update.
	 */
	public static List<Item> getItemColor(final String where,
			final String orderBy, final int limit, final int offset) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					new String[] { "id", "kitchen_color" }, null, null, null,
					null, orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				// Columns here are indexed 0 and 1 of this two-column projection, not by their
				// positions in select.
				Item bean = new Item();
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor
						.getString(0)) : null);
				bean.setKitchenColor(!cursor.isNull(1) ? cursor.getInt(1) : null);
				beans.add(bean);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Reads only the smart_schank flag, so the beans carry no id and cannot be matched back to
	 * their rows.
	 */
	public static List<Item> getItemForSmartSchank(final String where,
			final String orderBy, final int limit, final int offset) {
		final List<Item> beans = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					new String[] { "smart_schank" }, null, null, null, null,
					orderBy,
					(limit > 0 && offset > -1 ? String.valueOf(offset) + ","
							+ String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				Item bean = new Item();
				// Same NULL and > 0 handling as createBean, so a NULL flag stays null.
				bean.setSmartSchank(!cursor.isNull(0) ? cursor.getInt(0) > 0
						: null);
				beans.add(bean);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return beans;
	}

	/**
	 * Returns the first bean of get's page or null when it is empty. The whole page is still read,
	 * so limit 10 builds ten beans and keeps one; pass limit 1 to read a single row.
	 */
	public static Item getFirst(final String where, final String orderBy,
			final int limit, final int offset) {
		List<Item> list = get(where, orderBy, limit, offset);
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * Same as getFirst but through getFull, so relation lookups are made for every row of the
	 * page, not just the one returned.
	 */
	public static Item getFirstFull(final String where, final String orderBy,
			final int limit, final int offset) {
		List<Item> list = getFull(where, orderBy, limit, offset);
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * No LIMIT is applied, so every matching row is built before the first one is returned.
	 */
	public static Item getFirst(final String where, final String orderBy) {
		List<Item> list = get(where, orderBy);
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * Unpaged and full: every matching row is built with its relations loaded before all but the
	 * first are dropped.
	 */
	public static Item getFirstFull(final String where, final String orderBy) {
		List<Item> list = getFull(where, orderBy);
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * Looks up one row by UUID and returns it with stub relations. It returns null when there is
	 * no match, when id is null (the exception from id.toString() is caught), or when the read
	 * fails. With duplicate ids, moveToFirst picks whichever row SQLite yields first.
	 */
	public static Item getItem(final UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, null);
			// No ORDER BY is given, so among several matching rows the one returned is not fixed.
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, false);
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
	 * Same lookup as getItem, with menu, category and tax loaded in full.
	 */
	public static Item getFull(final UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, true);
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
	 * Reloads the row matching bean's id into the same bean instance and returns it. It returns
	 * null for a null bean, a bean with a null id (the exception is caught), or a missing row, and
	 * in those cases the passed bean is left untouched.
	 */
	public static Item refresh(final Item bean) {
		Cursor cursor = null;
		try {
			if (bean != null) {
				SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
				sqLiteQueryBuilder.setTables("items");
				sqLiteQueryBuilder.appendWhere("id = \""
						+ bean.getId().toString() + "\"");
				cursor = sqLiteQueryBuilder.query(
						WelroRiaDatabaseHelper.getDB(), select, null, null,
						null, null, null);
				// Nothing is written to bean unless a row exists, so a missing row leaves the
				// caller's bean as it was.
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
	 * Same reload as refresh, but with menu, category and tax loaded in full, rewriting the
	 * given bean in place.
	 */
	public static Item refreshFull(final Item bean) {
		Cursor cursor = null;
		try {
			if (bean != null) {
				SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
				sqLiteQueryBuilder.setTables("items");
				sqLiteQueryBuilder.appendWhere("id = \""
						+ bean.getId().toString() + "\"");
				cursor = sqLiteQueryBuilder.query(
						WelroRiaDatabaseHelper.getDB(), select, null, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					// Like refresh, the bean is overwritten only after a row is found; any field
					// not covered by select is left as it was.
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
	 * Collects column values for many beans into one builder, calling endBean after each one.
	 * Every bean puts the same keys in the same order, which keeps the column list the same for
	 * each row.
	 */
	public static WelroRiaInsertBuilder getInsertItem(final List<Item> beans) {
		WelroRiaInsertBuilder insertItem = new WelroRiaInsertBuilder();
		for (Item bean : beans) {
			// sqlEscapeString wraps text in single quotes and doubles inner quotes, so O'Brien
			// becomes 'O''Brien'; null is passed as null rather than escaped.
			insertItem.put("name",
					(bean.getName() != null ? DatabaseUtils
							.sqlEscapeString(bean.getName()) : null));
			insertItem
					.put("description", (bean.getDescription() != null ? DatabaseUtils
							.sqlEscapeString(bean.getDescription()) : null));
			insertItem
					.put("item_type_name", (bean.getItemTypeName() != null ? DatabaseUtils
							.sqlEscapeString(bean.getItemTypeName()) : null));
			insertItem
					.put("item_type_id",
							(bean.getItemTypeID() != null ? DatabaseUtils.sqlEscapeString(bean.getItemTypeID().toString())
									: null));
			insertItem.put("type", (bean.getType() != null ? DatabaseUtils
					.sqlEscapeString(bean.getType()) : null));
			// Numbers, flags and masks are passed as their boxed objects without quoting; how the
			// builder renders them and their nulls is decided by WelroRiaInsertBuilder.
			insertItem.put("image_file_size", bean.getImageFileSize());
			// Dates are written as epoch milliseconds so createBean can rebuild them with new
			// Date(long).
			insertItem
					.put("image_updated_at",
							(bean.getImageUpdatedAt() != null ? bean.getImageUpdatedAt()
									.getTime()
									: null));
			insertItem.put("icon_file_size", bean.getIconFileSize());
			insertItem
					.put("icon_updated_at",
							(bean.getIconUpdatedAt() != null ? bean.getIconUpdatedAt()
									.getTime()
									: null));
			insertItem.put("pizza", bean.isPizza());
			insertItem.put("delivery", bean.isDelivery());
			insertItem.put("smart_schank", bean.isSmartSchank());
			insertItem
					.put("quantity_type", (bean.getQuantityType() != null ? DatabaseUtils
							.sqlEscapeString(bean.getQuantityType()) : null));
			insertItem.put("is_unit", bean.isUnit());
			insertItem.put("prompt_price", bean.isPromptPrice());
			insertItem.put("position", bean.getPosition());
			insertItem
					.put("recipe", (bean.getRecipe() != null ? DatabaseUtils
							.sqlEscapeString(bean.getRecipe()) : null));
			insertItem
					.put("image_medium_path", (bean.getImageMediumPath() != null ? DatabaseUtils.sqlEscapeString(bean
							.getImageMediumPath()) : null));
			insertItem
					.put("image_big_path", (bean.getImageBigPath() != null ? DatabaseUtils.sqlEscapeString(bean
							.getImageBigPath()) : null));
			insertItem.put("include_service", bean.isIncludeService());
			insertItem.put("late_weighted", bean.isLateWeighted());
			insertItem
					.put("barcode", (bean.getBarcode() != null ? DatabaseUtils
							.sqlEscapeString(bean.getBarcode()) : null));
			insertItem
					.put("supplier_code", (bean.getSupplierBarcode() != null ? DatabaseUtils.sqlEscapeString(bean
							.getSupplierBarcode()) : null));
			insertItem
					.put("main_type", (bean.getMainType() != null ? DatabaseUtils
							.sqlEscapeString(bean.getMainType()) : null));
			insertItem
					.put("sub_type", (bean.getSubType() != null ? DatabaseUtils
							.sqlEscapeString(bean.getSubType()) : null));
			insertItem.put("gtu_code", (bean.getGTU() != null ? DatabaseUtils
					.sqlEscapeString(bean.getGTU()) : null));
			insertItem.put("color", bean.getColor());
			insertItem.put("kitchen_color", bean.getKitchenColor());
			insertItem.put("ask_about_side_dish", bean.isAskAboutSideDish());
			// Only the related bean's id is stored. A related bean that is set but has a null id
			// makes getId().toString() throw.
			insertItem.put("menu_id",
					(bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean.getMenu()
							.getId().toString()) : null));
			insertItem.put("category_id",
					(bean.getCategory() != null ? DatabaseUtils.sqlEscapeString(bean
							.getCategory().getId().toString()) : null));
			insertItem.put("tax_id", (bean.getTax() != null ? DatabaseUtils.sqlEscapeString(bean.getTax()
					.getId().toString()) : null));
			// The enum is stored by toString(), and createBean reads it back with valueOf, so the
			// round trip relies on toString() returning the constant's name.
			insertItem.put("place", (bean.getPlace() != null ? DatabaseUtils.sqlEscapeString(bean.getPlace()
					.toString()) : null));
			insertItem
					.put("price_type",
							(bean.getPriceType() != null ? DatabaseUtils.sqlEscapeString(bean.getPriceType().toString())
									: null));
			insertItem.put("used_in_menu", bean.isUsedInMenu());
			insertItem.put("hide_on_menu", bean.isHiddenOnMenu());
			insertItem.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
			insertItem.put("weighable", bean.isWeighable());
			insertItem.put("add_loyalty_points", bean.isAddLoyaltyPoints());
			insertItem.put("give_different_name", bean.isGiveDifferentName());
			insertItem.put("free_ingredients", bean.isFreeIngredients());
			insertItem.put("promoted", bean.isPromoted());
			insertItem.put("mapped", bean.isMapped());
			insertItem.put("disable_virtual_debt", bean.isDisableVirtualDebt());
			insertItem.put("removable_included_ingredients",
					bean.isRemovableIncludedIngredients());
			insertItem.put("availability_type_mask",
					bean.getAvailabilityTypeMask());
			insertItem.put("available_date_mask", bean.getAvailableDateMask());
			insertItem.put("available_weekday_mask",
					bean.getAvailableWeekdayMask());
			insertItem
					.put("available_starts_at",
							(bean.getAvailableStartAt() != null ? bean.getAvailableStartAt()
									.getTime()
									: null));
			insertItem
					.put("available_ends_at",
							(bean.getAvailableEndsAt() != null ? bean.getAvailableEndsAt()
									.getTime()
									: null));
			insertItem
					.put("available_from", (bean.getAvailableFrom() != null ? DatabaseUtils
							.sqlEscapeString(bean.getAvailableFrom()) : null));
			insertItem.put("use_points_price", bean.isUsePointsPrice());
			insertItem.put("add_kekemeke_points", bean.isAddKekemekePoints());
			insertItem.put("time_item", bean.isTimeItem());
			insertItem.put("settle_time", bean.isSettleTime());
			insertItem.put("ask_for_client_card", bean.isAskForClientCard());
			insertItem.put("available", bean.isAvailable());
			insertItem
					.put("available_to", (bean.getAvailableTo() != null ? DatabaseUtils
							.sqlEscapeString(bean.getAvailableTo()) : null));
			// The UUID is stored as quoted text, matching the string comparison used by getItem
			// and refresh.
			insertItem.put("id", (bean.getId() != null ? DatabaseUtils
					.sqlEscapeString(bean.getId().toString()) : null));
			// The internal id goes out unquoted, like the other numeric values.
			insertItem.put("_id", bean.getInternalID());
			insertItem.put("created_at",
					(bean.getCreatedAt() != null ? bean.getCreatedAt()
							.getTime() : null));
			insertItem.put("updated_at",
					(bean.getUpdatedAt() != null ? bean.getUpdatedAt()
							.getTime() : null));
			insertItem.put("sync_record_last_update",
					(bean.getLastSyncAt() != null ? bean.getLastSyncAt()
							.getTime() : null));
			insertItem.put("sync_order_column", bean.getSyncOrder());
			insertItem.put("active", bean.isActive());
			// Marks the end of this bean's values so the next put calls start a new row.
			insertItem.endBean();
		}
		return insertItem;
	}

	/**
	 * Single-bean form, putting the same columns in the same order as the list version, then
	 * closing the one row with endBean.
	 */
	public static WelroRiaInsertBuilder getInsertItem(final Item bean) {
		WelroRiaInsertBuilder insertItem = new WelroRiaInsertBuilder();
		insertItem.put("name",
				(bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean
						.getName()) : null));
		insertItem
				.put("description", (bean.getDescription() != null ? DatabaseUtils
						.sqlEscapeString(bean.getDescription()) : null));
		insertItem
				.put("item_type_name", (bean.getItemTypeName() != null ? DatabaseUtils
						.sqlEscapeString(bean.getItemTypeName()) : null));
		insertItem.put("item_type_id",
				(bean.getItemTypeID() != null ? DatabaseUtils.sqlEscapeString(bean.getItemTypeID().toString()) : null));
		insertItem.put("type", (bean.getType() != null ? DatabaseUtils
				.sqlEscapeString(bean.getType()) : null));
		insertItem.put("image_file_size", bean.getImageFileSize());
		insertItem
				.put("image_updated_at",
						(bean.getImageUpdatedAt() != null ? bean.getImageUpdatedAt()
								.getTime()
								: null));
		insertItem.put("icon_file_size", bean.getIconFileSize());
		insertItem
				.put("icon_updated_at",
						(bean.getIconUpdatedAt() != null ? bean.getIconUpdatedAt()
								.getTime()
								: null));
		insertItem.put("pizza", bean.isPizza());
		insertItem.put("delivery", bean.isDelivery());
		insertItem.put("smart_schank", bean.isSmartSchank());
		insertItem
				.put("quantity_type", (bean.getQuantityType() != null ? DatabaseUtils
						.sqlEscapeString(bean.getQuantityType()) : null));
		insertItem.put("is_unit", bean.isUnit());
		insertItem.put("prompt_price", bean.isPromptPrice());
		insertItem.put("position", bean.getPosition());
		insertItem.put("recipe", (bean.getRecipe() != null ? DatabaseUtils
				.sqlEscapeString(bean.getRecipe()) : null));
		insertItem
				.put("image_medium_path", (bean.getImageMediumPath() != null ? DatabaseUtils.sqlEscapeString(bean
						.getImageMediumPath()) : null));
		insertItem
				.put("image_big_path", (bean.getImageBigPath() != null ? DatabaseUtils.sqlEscapeString(bean
						.getImageBigPath()) : null));
		insertItem.put("include_service", bean.isIncludeService());
		insertItem.put("late_weighted", bean.isLateWeighted());
		insertItem
				.put("barcode", (bean.getBarcode() != null ? DatabaseUtils
						.sqlEscapeString(bean.getBarcode()) : null));
		insertItem
				.put("supplier_code", (bean.getSupplierBarcode() != null ? DatabaseUtils.sqlEscapeString(bean
						.getSupplierBarcode()) : null));
		insertItem
				.put("main_type", (bean.getMainType() != null ? DatabaseUtils
						.sqlEscapeString(bean.getMainType()) : null));
		insertItem.put("sub_type", (bean.getSubType() != null ? DatabaseUtils
				.sqlEscapeString(bean.getSubType()) : null));
		insertItem.put("gtu_code", (bean.getGTU() != null ? DatabaseUtils
				.sqlEscapeString(bean.getGTU()) : null));
		insertItem.put("color", bean.getColor());
		insertItem.put("kitchen_color", bean.getKitchenColor());
		insertItem.put("ask_about_side_dish", bean.isAskAboutSideDish());
		insertItem.put("menu_id",
				(bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean
						.getMenu().getId().toString()) : null));
		insertItem.put("category_id",
				(bean.getCategory() != null ? DatabaseUtils
						.sqlEscapeString(bean.getCategory().getId().toString()) : null));
		// A tax that is set but has a null id makes this line throw, as with menu and category
		// above.
		insertItem.put("tax_id",
				(bean.getTax() != null ? DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString()) : null));
		insertItem.put("place", (bean.getPlace() != null ? DatabaseUtils
				.sqlEscapeString(bean.getPlace().toString()) : null));
		insertItem.put("price_type", (bean.getPriceType() != null ? DatabaseUtils.sqlEscapeString(bean
				.getPriceType().toString()) : null));
		insertItem.put("used_in_menu", bean.isUsedInMenu());
		insertItem.put("hide_on_menu", bean.isHiddenOnMenu());
		insertItem.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
		insertItem.put("weighable", bean.isWeighable());
		insertItem.put("add_loyalty_points", bean.isAddLoyaltyPoints());
		insertItem.put("give_different_name", bean.isGiveDifferentName());
		insertItem.put("free_ingredients", bean.isFreeIngredients());
		insertItem.put("promoted", bean.isPromoted());
		insertItem.put("mapped", bean.isMapped());
		insertItem.put("disable_virtual_debt", bean.isDisableVirtualDebt());
		insertItem.put("removable_included_ingredients",
				bean.isRemovableIncludedIngredients());
		insertItem.put("availability_type_mask",
				bean.getAvailabilityTypeMask());
		insertItem.put("available_date_mask", bean.getAvailableDateMask());
		insertItem
				.put("available_weekday_mask", bean.getAvailableWeekdayMask());
		insertItem
				.put("available_starts_at",
						(bean.getAvailableStartAt() != null ? bean.getAvailableStartAt()
								.getTime()
								: null));
		insertItem
				.put("available_ends_at",
						(bean.getAvailableEndsAt() != null ? bean.getAvailableEndsAt()
								.getTime()
								: null));
		insertItem
				.put("available_from", (bean.getAvailableFrom() != null ? DatabaseUtils
						.sqlEscapeString(bean.getAvailableFrom()) : null));
		insertItem.put("use_points_price", bean.isUsePointsPrice());
		insertItem.put("add_kekemeke_points", bean.isAddKekemekePoints());
		insertItem.put("time_item", bean.isTimeItem());
		insertItem.put("settle_time", bean.isSettleTime());
		insertItem.put("ask_for_client_card", bean.isAskForClientCard());
		insertItem.put("available", bean.isAvailable());
		insertItem.put("available_to",
				(bean.getAvailableTo() != null ? DatabaseUtils
						.sqlEscapeString(bean.getAvailableTo()) : null));
		insertItem.put("id", (bean.getId() != null ? DatabaseUtils
				.sqlEscapeString(bean.getId().toString()) : null));
		insertItem.put("_id", bean.getInternalID());
		insertItem.put("created_at",
				(bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()
						: null));
		insertItem.put("updated_at",
				(bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()
						: null));
		insertItem.put("sync_record_last_update",
				(bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime()
						: null));
		insertItem.put("sync_order_column", bean.getSyncOrder());
		insertItem.put("active", bean.isActive());
		// The builder holds one finished row, which persist(Item) passes on with
		// getNumberOfValues(1).
		insertItem.endBean();
		return insertItem;
	}

	/**
	 * Upserts a list of beans. An empty list does nothing. Every statement string is built before
	 * any is run, and no transaction is opened here, so if a later statement fails the earlier
	 * batches stay written.
	 */
	public static void persist(final List<Item> beans) throws SQLException {
		if (!beans.isEmpty()) {
			// Start time, used only for the elapsed-millisecond log at the end.
			final long t = System.currentTimeMillis();
			final SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			final WelroRiaInsertBuilder insertItem = getInsertItem(beans);
			final List<String> insertStrings = new ArrayList<String>();
			// rows are inserted in batches of 20 per statement
			do {
				// INSERT OR REPLACE removes any existing row that conflicts on a unique or primary
				// key and then inserts the new one, so a bean already stored is overwritten as a
				// whole rather than merged.
				String insertString = "INSERT OR REPLACE INTO "
						+ "items" + " "
						+ insertItem.getColumns() + " VALUES "
						+ insertItem.getNumberOfValues(20) + ";";
				insertStrings.add(insertString);
			} while (insertItem.isNext());
			// Statements run in the order they were built, so rows reach the table in list order.
			for (String insertString : insertStrings) {
				db.execSQL(insertString);
			}
			Log.i("TableWelroRia", "Persist bean: "
					+ String.valueOf(System.currentTimeMillis() - t));
		}
	}

	/**
	 * Upserts one bean with a single INSERT OR REPLACE; a null item is ignored. SQL errors from
	 * execSQL reach the caller.
	 */
	public static void persist(final Item item) throws SQLException {
		if (item != null) {
			final long t = System.currentTimeMillis();
			final SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			final WelroRiaInsertBuilder insertItem = getInsertItem(item);
			db.execSQL("INSERT OR REPLACE INTO " + "items"
					+ " " + insertItem.getColumns() + " VALUES "
					+ insertItem.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: "
					+ String.valueOf(System.currentTimeMillis() - t));
		}
	}

	/**
	 * Runs an UPDATE with the builder's SET text and the caller's raw where text. A null where
	 * skips the update altogether, so it cannot update the whole table by accident; to affect
	 * every row, pass a where that is always true.
	 */
	public static void update(final WelroRiaUpdateBuilder updateBuilder,
			final String where) throws SQLException {
		if (where != null) {
			final long t = System.currentTimeMillis();
			final SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "items" + " SET "
					+ updateBuilder.build() + " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: "
					+ String.valueOf(System.currentTimeMillis() - t));
		}
	}

	/**
	 * Updates the one row whose id equals the item's id text, which is placed inside single
	 * quotes. A null item is ignored.
	 */
	public static void update(final WelroRiaUpdateBuilder updateBuilder,
			final Item item) throws SQLException {
		if (item != null) {
			final long t = System.currentTimeMillis();
			final SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "items" + " SET "
					+ updateBuilder.build() + " WHERE " + "id" + "='"
					+ item.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: "
					+ String.valueOf(System.currentTimeMillis() - t));
		}
	}

	/**
	 * Counts matching rows, returning 0 when none match or when the query fails.
	 */
	public static long countOf(final String where) {
		Cursor cursor = null;
		long counter = 0;
		try {
			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setTables("items");
			sqLiteQueryBuilder.appendWhere(where);
			// count(id) skips rows whose id is NULL, so such rows are not counted even when they
			// match where.
			final String[] selectCount = new String[] { "count(id) " };
			cursor = sqLiteQueryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					selectCount, null, null, null, null, null, null);
			// The aggregate yields one row, so the loop runs once and keeps that value.
			while (cursor.moveToNext()) {
				counter = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return counter;
	}

	/**
	 * Builds a bean from a JSON object using df for dates. Most fields accept missing or null
	 * keys, but some flags and masks are read without a null check, so a missing value throws and
	 * the whole bean fails. Relations are stubs holding only ids.
	 */
	public static Item parseBean(final JSONObject jsonObject, DateFormat df)
			throws Exception {
		Item bean = new Item();
		// isNull is true both for a missing key and for an explicit JSON null, so both give a null
		// field.
		bean.setName(!jsonObject.isNull("name") ? jsonObject.getString("name")
				: null);
		bean.setDescription(!jsonObject.isNull("description") ? jsonObject
				.getString("description") : null);
		bean.setItemTypeName(!jsonObject.isNull("item_type_name") ? jsonObject
				.getString("item_type_name") : null);
		bean.setItemTypeID(!jsonObject.isNull("item_type_id") ? UUID
				.fromString(jsonObject.getString("item_type_id")) : null);
		bean.setType(!jsonObject.isNull("type") ? jsonObject.getString("type")
				: null);
		bean.setImageFileSize(!jsonObject.isNull("image_file_size") ? jsonObject
				.getInt("image_file_size") : null);
		// df.parse throws ParseException when text does not match its pattern, and that aborts the
		// whole bean.
		bean.setImageUpdatedAt(!jsonObject.isNull("image_updated_at") ? df
				.parse(jsonObject.getString("image_updated_at")) : null);
		bean.setIconFileSize(!jsonObject.isNull("icon_file_size") ? jsonObject
				.getInt("icon_file_size") : null);
		bean.setIconUpdatedAt(!jsonObject.isNull("icon_updated_at") ? df
				.parse(jsonObject.getString("icon_updated_at")) : null);
		// getBoolean has no null guard here, so a missing or null "pizza" throws JSONException;
		// "true" and "false" strings are also accepted.
		bean.setPizza(jsonObject.getBoolean("pizza"));
		bean.setDelivery(jsonObject.getBoolean("delivery"));
		bean.setSmartSchank(jsonObject.getBoolean("smart_schank"));
		bean.setQuantityType(!jsonObject.isNull("quantity_type") ? jsonObject
				.getString("quantity_type") : null);
		bean.setUnit(!jsonObject.isNull("is_unit") ? jsonObject
				.getBoolean("is_unit") : null);
		bean.setPromptPrice(!jsonObject.isNull("prompt_price") ? jsonObject
				.getBoolean("prompt_price") : null);
		bean.setPosition(!jsonObject.isNull("position") ? jsonObject
				.getInt("position") : null);
		bean.setRecipe(!jsonObject.isNull("recipe") ? jsonObject
				.getString("recipe") : null);
		bean.setImageMediumPath(!jsonObject.isNull("image_medium_path") ? jsonObject
				.getString("image_medium_path") : null);
		bean.setImageBigPath(!jsonObject.isNull("image_big_path") ? jsonObject
				.getString("image_big_path") : null);
		bean.setIncludeService(jsonObject.getBoolean("include_service"));
		bean.setLateWeighted(jsonObject.getBoolean("late_weighted"));
		bean.setBarcode(!jsonObject.isNull("barcode") ? jsonObject
				.getString("barcode") : null);
		bean.setSupplierBarcode(!jsonObject.isNull("supplier_code") ? jsonObject
				.getString("supplier_code") : null);
		bean.setMainType(!jsonObject.isNull("main_type") ? jsonObject
				.getString("main_type") : null);
		bean.setSubType(!jsonObject.isNull("sub_type") ? jsonObject
				.getString("sub_type") : null);
		bean.setGTU(!jsonObject.isNull("gtu_code") ? jsonObject
				.getString("gtu_code") : null);
		bean.setColor(!jsonObject.isNull("color") ? jsonObject.getInt("color")
				: null);
		bean.setKitchenColor(!jsonObject.isNull("kitchen_color") ? jsonObject
				.getInt("kitchen_color") : null);
		bean.setAskAboutSideDish(jsonObject.getBoolean("ask_about_side_dish"));
		// Only ids are taken from JSON, so menu, category and tax are stubs until the bean is
		// loaded through getFull or refreshFull.
		bean.setMenu(!jsonObject.isNull("menu_id") ? new Menu(UUID.fromString(jsonObject.getString("menu_id")))
				: null);
		bean.setCategory(!jsonObject.isNull("category_id") ? new Category(
				UUID.fromString(jsonObject.getString("category_id"))) : null);
		bean.setTax(!jsonObject.isNull("tax_id") ? new Tax(UUID.fromString(jsonObject.getString("tax_id")))
				: null);
		// Same exact-name rule as createBean: an unknown place value throws and fails the bean.
		bean.setPlace(!jsonObject.isNull("place") ? PlaceType.valueOf(jsonObject
				.getString("place")) : null);
		bean.setPriceType(!jsonObject.isNull("price_type") ? PriceType
				.valueOf(jsonObject.getString("price_type")) : null);
		// These flags are read with no null check and are required; hide_on_public_menu and mapped
		// next to them are optional.
		bean.setUsedInMenu(jsonObject.getBoolean("used_in_menu"));
		bean.setHiddenOnMenu(jsonObject.getBoolean("hide_on_menu"));
		bean.setHiddenOnPublicMenu(!jsonObject.isNull("hide_on_public_menu") ? jsonObject
				.getBoolean("hide_on_public_menu") : null);
		bean.setWeighable(jsonObject.getBoolean("weighable"));
		bean.setAddLoyaltyPoints(jsonObject.getBoolean("add_loyalty_points"));
		bean.setGiveDifferentName(jsonObject.getBoolean("give_different_name"));
		bean.setFreeIngredients(jsonObject.getBoolean("free_ingredients"));
		bean.setPromoted(jsonObject.getBoolean("promoted"));
		bean.setMapped(!jsonObject.isNull("mapped") ? jsonObject
				.getBoolean("mapped") : null);
		bean.setDisableVirtualDebt(!jsonObject.isNull("disable_virtual_debt") ? jsonObject
				.getBoolean("disable_virtual_debt") : null);
		bean.setRemovableIncludedIngredients(!jsonObject
				.isNull("removable_included_ingredients") ? jsonObject
				.getBoolean("removable_included_ingredients") : null);
		// Both masks are required; getLong is used for the date mask, matching the long column
		// read in createBean.
		bean.setAvailabilityTypeMask(jsonObject
				.getInt("availability_type_mask"));
		bean.setAvailableDateMask(jsonObject.getLong("available_date_mask"));
		bean.setAvailableWeekdayMask(jsonObject
				.getInt("available_weekday_mask"));
		bean.setAvailableStartAt(!jsonObject.isNull("available_starts_at") ? df
				.parse(jsonObject.getString("available_starts_at")) : null);
		bean.setAvailableEndsAt(!jsonObject.isNull("available_ends_at") ? df
				.parse(jsonObject.getString("available_ends_at")) : null);
		bean.setAvailableFrom(!jsonObject.isNull("available_from") ? jsonObject
				.getString("available_from") : null);
		bean.setUsePointsPrice(!jsonObject.isNull("use_points_price") ? jsonObject
				.getBoolean("use_points_price") : null);
		bean.setAddKekemekePoints(!jsonObject.isNull("add_kekemeke_points") ? jsonObject
				.getBoolean("add_kekemeke_points") : null);
		bean.setTimeItem(!jsonObject.isNull("time_item") ? jsonObject
				.getBoolean("time_item") : null);
		bean.setSettleTime(!jsonObject.isNull("settle_time") ? jsonObject
				.getBoolean("settle_time") : null);
		bean.setAskForClientCard(jsonObject.getBoolean("ask_for_client_card"));
		bean.setAvailableTo(!jsonObject.isNull("available_to") ? jsonObject
				.getString("available_to") : null);
		// The id is optional here; a bean parsed without one later fails in refresh and in
		// update(builder, item).
		bean.setId(!jsonObject.isNull("id") ? UUID.fromString(jsonObject.getString("id"))
				: null);
		// The sync timestamp comes from JSON, while the internal id and the available flag are not
		// read here and stay unset.
		bean.setCreatedAt(!jsonObject.isNull("created_at") ? df
				.parse(jsonObject.getString("created_at")) : null);
		bean.setUpdatedAt(!jsonObject.isNull("updated_at") ? df
				.parse(jsonObject.getString("updated_at")) : null);
		bean.setLastSyncAt(!jsonObject.isNull("sync_record_last_update") ? df
				.parse(jsonObject.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!jsonObject.isNull("sync_order_column") ? jsonObject
				.getLong("sync_order_column") : null);
		// Required flag: a missing "active" throws.
		bean.setActive(jsonObject.getBoolean("active"));
		return bean;
	}

	/**
	 * Writes a bean to JSON with dates formatted by dateFormat. The keys match the pull list apart
	 * from id and the two sync fields, which are not written.
	 */
	public static JSONObject getJSONObject(
			final Item bean, WelroRiaDateInferface dateFormat)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// JSONObject.put with a null value removes the key, so absent text fields are left out
		// rather than written as JSON null.
		jsonObject.put("name", (bean.getName() != null ? bean.getName() : null));
		jsonObject.put("description",
				(bean.getDescription() != null ? bean.getDescription() : null));
		jsonObject
				.put("item_type_name", (bean.getItemTypeName() != null ? bean.getItemTypeName() : null));
		jsonObject.put("item_type_id",
				(bean.getItemTypeID() != null ? bean.getItemTypeID() .toString(): null));
		jsonObject.put("type", (bean.getType() != null ? bean.getType() : null));
		jsonObject.put("image_file_size", bean.getImageFileSize());
		// Dates go through the supplied dateFormat rather than as milliseconds, unlike the table
		// columns.
		jsonObject.put("image_updated_at",
				(bean.getImageUpdatedAt() != null ? dateFormat.parse(bean
						.getImageUpdatedAt()) : null));
		jsonObject.put("icon_file_size", bean.getIconFileSize());
		jsonObject.put("icon_updated_at",
				(bean.getIconUpdatedAt() != null ? dateFormat.parse(bean
						.getIconUpdatedAt()) : null));
		jsonObject.put("pizza", bean.isPizza());
		jsonObject.put("delivery", bean.isDelivery());
		jsonObject.put("smart_schank", bean.isSmartSchank());
		jsonObject.put("quantity_type",
				(bean.getQuantityType() != null ? bean.getQuantityType() : null));
		jsonObject.put("is_unit", bean.isUnit());
		jsonObject.put("prompt_price", bean.isPromptPrice());
		jsonObject.put("position", bean.getPosition());
		jsonObject.put("recipe", (bean.getRecipe() != null ? bean.getRecipe() : null));
		jsonObject
				.put("image_medium_path", (bean.getImageMediumPath() != null ? bean.getImageMediumPath() : null));
		jsonObject.put("image_big_path",
				(bean.getImageBigPath() != null ? bean.getImageBigPath() : null));
		jsonObject.put("include_service", bean.isIncludeService());
		jsonObject.put("late_weighted", bean.isLateWeighted());
		jsonObject.put("barcode", (bean.getBarcode() != null ? bean.getBarcode() : null));
		jsonObject.put("supplier_code", (bean.getSupplierBarcode() != null ? bean.getSupplierBarcode() : null));
		jsonObject.put("main_type",
				(bean.getMainType() != null ? bean.getMainType() : null));
		jsonObject.put("sub_type", (bean.getSubType() != null ? bean.getSubType() : null));
		jsonObject.put("gtu_code", (bean.getGTU() != null ? bean.getGTU() : null));
		jsonObject.put("color", bean.getColor());
		jsonObject.put("kitchen_color", bean.getKitchenColor());
		jsonObject.put("ask_about_side_dish", bean.isAskAboutSideDish());
		// Relations are flattened to their id text; a related bean with a null id throws here.
		jsonObject.put("menu_id",
				(bean.getMenu() != null ? bean.getMenu().getId().toString() : null));
		jsonObject.put("category_id",
				(bean.getCategory() != null ? bean.getCategory().getId().toString() : null));
		jsonObject.put("tax_id", (bean.getTax() != null ? bean.getTax().getId().toString() : null));
		jsonObject.put("place", (bean.getPlace() != null ? bean.getPlace().toString() : null));
		jsonObject.put("price_type", (bean.getPriceType() != null ? bean.getPriceType().toString() : null));
		jsonObject.put("used_in_menu", bean.isUsedInMenu());
		jsonObject.put("hide_on_menu", bean.isHiddenOnMenu());
		jsonObject.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
		jsonObject.put("weighable", bean.isWeighable());
		jsonObject.put("add_loyalty_points", bean.isAddLoyaltyPoints());
		jsonObject.put("give_different_name", bean.isGiveDifferentName());
		jsonObject.put("free_ingredients", bean.isFreeIngredients());
		jsonObject.put("promoted", bean.isPromoted());
		jsonObject.put("mapped", bean.isMapped());
		jsonObject.put("disable_virtual_debt", bean.isDisableVirtualDebt());
		jsonObject.put("removable_included_ingredients",
				bean.isRemovableIncludedIngredients());
		jsonObject.put("availability_type_mask",
				bean.getAvailabilityTypeMask());
		jsonObject.put("available_date_mask", bean.getAvailableDateMask());
		jsonObject.put("available_weekday_mask",
				bean.getAvailableWeekdayMask());
		jsonObject.put("available_starts_at",
				(bean.getAvailableStartAt() != null ? dateFormat.parse(bean
						.getAvailableStartAt()) : null));
		jsonObject.put("available_ends_at",
				(bean.getAvailableEndsAt() != null ? dateFormat.parse(bean
						.getAvailableEndsAt()) : null));
		jsonObject.put("available_from",
				(bean.getAvailableFrom() != null ? bean.getAvailableFrom() : null));
		jsonObject.put("use_points_price", bean.isUsePointsPrice());
		jsonObject.put("add_kekemeke_points", bean.isAddKekemekePoints());
		jsonObject.put("time_item", bean.isTimeItem());
		jsonObject.put("settle_time", bean.isSettleTime());
		jsonObject.put("ask_for_client_card", bean.isAskForClientCard());
		jsonObject.put("available_to",
				(bean.getAvailableTo() != null ? bean.getAvailableTo() : null));
		jsonObject.put("created_at",
				(bean.getCreatedAt() != null ? dateFormat.parse(bean
						.getCreatedAt()) : null));
		jsonObject.put("updated_at",
				(bean.getUpdatedAt() != null ? dateFormat.parse(bean
						.getUpdatedAt()) : null));
		// The object ends without id, created or sync columns beyond created_at and updated_at, so
		// a receiver cannot tell from it alone which row is meant.
		jsonObject.put("active", bean.isActive());
		return jsonObject;
	}

	/**
	 * Lists the column names requested when pulling items; parseBean reads the same keys. "_id"
	 * and "available" are table columns but are not on this list.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("description");
		array.put("item_type_name");
		array.put("item_type_id");
		array.put("type");
		array.put("image_file_size");
		array.put("image_updated_at");
		array.put("icon_file_size");
		array.put("icon_updated_at");
		array.put("pizza");
		array.put("delivery");
		array.put("smart_schank");
		array.put("quantity_type");
		array.put("is_unit");
		array.put("prompt_price");
		array.put("position");
		array.put("recipe");
		array.put("image_medium_path");
		array.put("image_big_path");
		array.put("include_service");
		array.put("late_weighted");
		array.put("barcode");
		array.put("supplier_code");
		array.put("main_type");
		array.put("sub_type");
		array.put("gtu_code");
		array.put("color");
		array.put("kitchen_color");
		array.put("ask_about_side_dish");
		array.put("menu_id");
		array.put("category_id");
		array.put("tax_id");
		array.put("place");
		array.put("price_type");
		array.put("used_in_menu");
		array.put("hide_on_menu");
		array.put("hide_on_public_menu");
		array.put("weighable");
		array.put("add_loyalty_points");
		array.put("give_different_name");
		array.put("free_ingredients");
		array.put("promoted");
		array.put("mapped");
		array.put("disable_virtual_debt");
		array.put("removable_included_ingredients");
		array.put("availability_type_mask");
		array.put("available_date_mask");
		array.put("available_weekday_mask");
		array.put("available_starts_at");
		array.put("available_ends_at");
		array.put("available_from");
		array.put("use_points_price");
		array.put("add_kekemeke_points");
		array.put("time_item");
		array.put("settle_time");
		array.put("ask_for_client_card");
		array.put("available_to");
		// "id" and the two sync columns are pulled but left out of the push lists below.
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		return array;
	}

	/**
	 * Builds one positional value row for pushing. Position i of this array pairs with position i
	 * of getPushableAttributes, so a field must be added or removed at the same position in both.
	 */
	public static JSONArray getPushableRow(
			final Item bean, WelroRiaDateInferface dateFormat)
			throws JSONException {
		JSONArray row = new JSONArray();
		// JSONArray.put appends null as an element rather than skipping it, which keeps later
		// values at their positions.
		row.put((bean.getName() != null ? bean.getName() : null));
		row.put((bean.getDescription() != null ? bean.getDescription()
				: null));
		row.put((bean.getItemTypeName() != null ? bean.getItemTypeName()
				: null));
		row.put((bean.getItemTypeID() != null ? bean.getItemTypeID()
				.toString() : null));
		row.put((bean.getType() != null ? bean.getType() : null));
		row.put(bean.getImageFileSize());
		// A null date is appended as null; otherwise the value comes from dateFormat, as in
		// getJSONObject.
		row.put((bean.getImageUpdatedAt() != null ? dateFormat.parse(bean
				.getImageUpdatedAt()) : null));
		row.put(bean.getIconFileSize());
		row.put((bean.getIconUpdatedAt() != null ? dateFormat.parse(bean
				.getIconUpdatedAt()) : null));
		row.put(bean.isPizza());
		row.put(bean.isDelivery());
		row.put(bean.isSmartSchank());
		row.put((bean.getQuantityType() != null ? bean.getQuantityType()
				: null));
		row.put(bean.isUnit());
		row.put(bean.isPromptPrice());
		row.put(bean.getPosition());
		row.put((bean.getRecipe() != null ? bean.getRecipe() : null));
		row.put((bean.getImageMediumPath() != null ? bean.getImageMediumPath()
				: null));
		row.put((bean.getImageBigPath() != null ? bean.getImageBigPath()
				: null));
		row.put(bean.isIncludeService());
		row.put(bean.isLateWeighted());
		row.put((bean.getBarcode() != null ? bean.getBarcode() : null));
		row.put((bean.getSupplierBarcode() != null ? bean.getSupplierBarcode()
				: null));
		row.put((bean.getMainType() != null ? bean.getMainType() : null));
		row.put((bean.getSubType() != null ? bean.getSubType() : null));
		row.put((bean.getGTU() != null ? bean.getGTU() : null));
		row.put(bean.getColor());
		row.put(bean.getKitchenColor());
		row.put(bean.isAskAboutSideDish());
		// Relation ids are sent as text; a related bean that is set but has a null id throws.
		row.put((bean.getMenu() != null ? bean.getMenu().getId().toString()
				: null));
		row.put((bean.getCategory() != null ? bean.getCategory().getId()
				.toString() : null));
		row.put((bean.getTax() != null ? bean.getTax().getId().toString()
				: null));
		row.put((bean.getPlace() != null ? bean.getPlace().toString() : null));
		row.put((bean.getPriceType() != null ? bean.getPriceType().toString()
				: null));
		row.put(bean.isUsedInMenu());
		row.put(bean.isHiddenOnMenu());
		row.put(bean.isHiddenOnPublicMenu());
		row.put(bean.isWeighable());
		row.put(bean.isAddLoyaltyPoints());
		row.put(bean.isGiveDifferentName());
		row.put(bean.isFreeIngredients());
		row.put(bean.isPromoted());
		row.put(bean.isMapped());
		row.put(bean.isDisableVirtualDebt());
		row.put(bean.isRemovableIncludedIngredients());
		row.put(bean.getAvailabilityTypeMask());
		row.put(bean.getAvailableDateMask());
		row.put(bean.getAvailableWeekdayMask());
		row.put((bean.getAvailableStartAt() != null ? dateFormat.parse(bean
				.getAvailableStartAt()) : null));
		row.put((bean.getAvailableEndsAt() != null ? dateFormat.parse(bean
				.getAvailableEndsAt()) : null));
		row.put((bean.getAvailableFrom() != null ? bean.getAvailableFrom()
				: null));
		row.put(bean.isUsePointsPrice());
		row.put(bean.isAddKekemekePoints());
		row.put(bean.isTimeItem());
		row.put(bean.isSettleTime());
		row.put(bean.isAskForClientCard());
		row.put((bean.getAvailableTo() != null ? bean.getAvailableTo() : null));
		row.put((bean.getCreatedAt() != null ? dateFormat.parse(bean
				.getCreatedAt()) : null));
		row.put((bean.getUpdatedAt() != null ? dateFormat.parse(bean
				.getUpdatedAt()) : null));
		// Last element, matching "active" as the last pushable attribute.
		row.put(bean.isActive());
		return row;
	}

	/**
	 * Column names in the order getPushableRow writes their values: the pull list without "id",
	 * "sync_record_last_update" and "sync_order_column".
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("description");
		array.put("item_type_name");
		array.put("item_type_id");
		array.put("type");
		array.put("image_file_size");
		array.put("image_updated_at");
		array.put("icon_file_size");
		array.put("icon_updated_at");
		array.put("pizza");
		array.put("delivery");
		array.put("smart_schank");
		array.put("quantity_type");
		array.put("is_unit");
		array.put("prompt_price");
		array.put("position");
		array.put("recipe");
		array.put("image_medium_path");
		array.put("image_big_path");
		array.put("include_service");
		array.put("late_weighted");
		array.put("barcode");
		array.put("supplier_code");
		array.put("main_type");
		array.put("sub_type");
		array.put("gtu_code");
		array.put("color");
		array.put("kitchen_color");
		array.put("ask_about_side_dish");
		array.put("menu_id");
		array.put("category_id");
		array.put("tax_id");
		array.put("place");
		array.put("price_type");
		array.put("used_in_menu");
		array.put("hide_on_menu");
		array.put("hide_on_public_menu");
		array.put("weighable");
		array.put("add_loyalty_points");
		array.put("give_different_name");
		array.put("free_ingredients");
		array.put("promoted");
		array.put("mapped");
		array.put("disable_virtual_debt");
		array.put("removable_included_ingredients");
		array.put("availability_type_mask");
		array.put("available_date_mask");
		array.put("available_weekday_mask");
		array.put("available_starts_at");
		array.put("available_ends_at");
		array.put("available_from");
		array.put("use_points_price");
		array.put("add_kekemeke_points");
		array.put("time_item");
		array.put("settle_time");
		array.put("ask_for_client_card");
		array.put("available_to");
		array.put("created_at");
		array.put("updated_at");
		// Must stay last to line up with the final value of getPushableRow.
		array.put("active");
		return array;
	}

}

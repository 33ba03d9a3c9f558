/*
 * Maps rows of the SQLite table item_sets to ItemSet beans and back, and turns beans into JSON and
 * back for syncing. Each read builds a SQLiteQueryBuilder on item_sets, queries the database from
 * WelroRiaDatabaseHelper.getDB() with a projection, and hands each cursor row to createBean, whose
 * column indexes follow the order of select. The "full" readers ask the category, tax and menu
 * table classes for the related beans, while the others attach id-only stubs. Writes fill a
 * WelroRiaInsertBuilder column by column, close each bean with endBean and run the text as INSERT
 * OR REPLACE. Updates take their SET text from a WelroRiaUpdateBuilder. Readers catch every
 * exception, log it and return null, an empty or partial list, or zero, while the persist and
 * update methods let exceptions reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Tax;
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

public class ItemSetTableWelroRia {

	/**
	 * Projection for getEmpty, which asks only for the id column so that createEmpty can read it
	 * at index 0.
	 */
	public static String[] selectID = new String[] {
		"id"
	};

	/**
	 * Projection for the full readers; the position of each name is the index createBean reads it
	 * from, so "id" is read at 38 and "_id" at 39. Adding, removing or reordering a name here
	 * means shifting the indexes in createBean to match, or every later field gets the wrong
	 * column.
	 */
	public static String[] select = new String[] {
		"name",
		"tax_name",
		"tax_code",
		"quantity_type",
		"tax_rate",
		"mapped",
		"position",
		"color",
		"kitchen_color",
		"used_in_menu",
		"promoted",
		"type",
		"category_id",
		"tax_id",
		"menu_id",
		"hide_on_menu",
		"hide_on_public_menu",
		"description",
		"image_medium_path",
		"image_big_path",
		"barcode",
		"supplier_code",
		"availability_type_mask",
		"available_date_mask",
		"available_weekday_mask",
		"available_starts_at",
		"available_ends_at",
		"available_from",
		"available_to",
		"price_type",
		"available",
		"use_points_price",
		"add_kekemeke_points",
		"kekemeke_point_value",
		"not_fiscal_receipt_print_as",
		"gtu_code",
		"item_type_id",
		"ask_for_client_card",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active"
	};

	/**
	 * Fills item from the cursor's current row, creating a new bean when item is null; refresh and
	 * refreshFull pass their existing bean in, so it is updated in place and also returned. Text
	 * columns are read directly, numeric columns are checked with isNull first, and booleans are
	 * stored as integers. With full set, related ids are handed to the category, tax and menu
	 * table classes; without it, only stubs holding the id are attached.
	 */
	public static ItemSet createBean(Cursor c, ItemSet item, boolean full) {
		if (item == null)
			item = new ItemSet();

			item.setName(c.getString(0));
			item.setTaxName(c.getString(1));
			item.setTaxCode(c.getString(2));
			item.setQuantityType(c.getString(3));
			// isNull is checked before the numeric read so that a NULL column leaves the bean
			// field null instead of turning into a number.
			item.setTaxRate(c.isNull(4) == false ? c.getDouble(4) : null);
			// Booleans are kept as integers: any value above zero, such as 1 or 2, reads as true,
			// 0 reads as false, and NULL stays null.
			item.setMapped(c.isNull(5) == false ? c.getInt(5) > 0 : null);
			item.setPosition(c.isNull(6) == false ? c.getInt(6) : null);
			item.setColor(c.isNull(7) == false ? c.getInt(7) : null);
			item.setKitchenColor(c.isNull(8) == false ? c.getInt(8) : null);
			item.setUsedInMenu(c.isNull(9) == false ? c.getInt(9) > 0 : null);
			item.setPromoted(c.isNull(10) == false ? c.getInt(10) > 0 : null);
			// valueOf needs the exact name of an enum constant. Unknown text throws
			// IllegalArgumentException, which the callers catch and log, so in the list readers
			// the loop stops and the list keeps only the rows read before the bad one.
			item.setType(c.getString(11) != null ? ItemSet.Type.valueOf(c.getString(11)) : null);
			// With full true, the id goes to CategoryTableWelroRia.getCategory; with full false, a
			// Category built from the id alone is attached. UUID.fromString throws on text that is
			// not a UUID, and that is handled like the enum case above.
			item.setCategory(c.getString(12) != null ? (full ? CategoryTableWelroRia.getCategory(UUID.fromString(c.getString(12))) : new Category(UUID.fromString(c.getString(12)))) : null);
			item.setTax(c.getString(13) != null ? (full ? TaxTableWelroRia.getTax(UUID.fromString(c.getString(13))) : new Tax(UUID.fromString(c.getString(13)))) : null);
			item.setMenu(c.getString(14) != null ? (full ? MenuTableWelroRia.getMenu(UUID.fromString(c.getString(14))) : new Menu(UUID.fromString(c.getString(14)))) : null);
			item.setHiddenOnMenu(c.isNull(15) == false ? c.getInt(15) > 0 : null);
			item.setHiddenOnPublicMenu(c.isNull(16) == false ? c.getInt(16) > 0 : null);
			item.setDescription(c.getString(17));
			item.setImageMediumPath(c.getString(18));
			item.setImageBigPath(c.getString(19));
			item.setBarcode(c.getString(20));
			item.setSupplierBarcode(c.getString(21));
			item.setAvailabilityTypeMask(c.isNull(22) == false ? c.getInt(22) : null);
			item.setAvailableDateMask(c.isNull(23) == false ? c.getLong(23) : null);
			item.setAvailableWeekdayMask(c.isNull(24) == false ? c.getInt(24) : null);
			// Dates are stored as epoch milliseconds, the same long values the insert builders
			// write through Date.getTime().
			item.setAvailableStartAt(c.isNull(25) == false ? new Date(c.getLong(25)) : null);
			item.setAvailableEndsAt(c.isNull(26) == false ? new Date(c.getLong(26)) : null);
			item.setAvailableFrom(c.getString(27));
			item.setAvailableTo(c.getString(28));
			item.setPriceType(c.getString(29) != null ? PriceType.valueOf(c.getString(29)) : null);
			item.setAvailable(c.isNull(30) == false ? c.getInt(30) > 0 : null);
			item.setUsePointsPrice(c.isNull(31) == false ? c.getInt(31) > 0 : null);
			item.setAddKekemekePoints(c.isNull(32) == false ? c.getInt(32) > 0 : null);
			item.setKekemekePointsValue(c.isNull(33) == false ? c.getInt(33) > 0 : null);
			item.setNotFiscalReceiptPrintAs(c.getString(34) != null ? ItemSet.NotFiscalReceiptPrintAs.valueOf(c.getString(34)) : null);
			item.setGTU(c.getString(35));
			item.setItemTypeID(c.getString(36) != null ? UUID.fromString(c.getString(36)) : null);
			item.setAskForClientCard(c.isNull(37) == false ? c.getInt(37) > 0 : null);
			// The public id is a UUID held as text, while _id at index 39 is a separate numeric
			// internal id.
			item.setId(c.getString(38) != null ? UUID.fromString(c.getString(38)) : null);
			item.setInternalID(c.isNull(39) == false ? c.getLong(39) : null);
			item.setCreatedAt(c.isNull(40) == false ? new Date(c.getLong(40)) : null);
			item.setUpdatedAt(c.isNull(41) == false ? new Date(c.getLong(41)) : null);
			item.setLastSyncAt(c.isNull(42) == false ? new Date(c.getLong(42)) : null);
			item.setSyncOrder(c.isNull(43) == false ? c.getLong(43) : null);
			item.setActive(c.isNull(44) == false ? c.getInt(44) > 0 : null);
		return item;
	}

	/**
	 * Builds a bean that holds only the id in column 0, choosing the setId overload by how SQLite
	 * stored the value. A NULL id matches no case, so the returned bean has no id set.
	 */
	public static ItemSet createEmpty(Cursor c) {
		ItemSet item = new ItemSet();

		switch (c.getType(0)) {
		case Cursor.FIELD_TYPE_INTEGER:
			item.setId(c.getInt(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			// The string id goes to setId(Object); no overload takes a String.
			item.setId(c.getString(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			item.setId(c.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			item.setId(c.getBlob(0));
			break;
		}

		return item;
	}

	
	/**
	 * Loads one item set by its UUID, with related objects as id-only stubs. It returns null when
	 * no row matches, and also when the query throws, for example when itemSetID is null, because
	 * that exception is caught and logged.
	 */
	public static ItemSet getItemSet(UUID itemSetID) {
		Cursor c = null;

		try {
			SQLiteQueryBuilder q = new SQLiteQueryBuilder();

			q.setTables("item_sets");
			q.appendWhere("id = \"" + itemSetID.toString() + "\"");
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			// Only the first matching row is used. The return value is built before the finally
			// block closes the cursor, so createBean still reads an open cursor.
			if (c.moveToFirst()) {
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
	 * Same lookup as getItemSet, but createBean gets full set to true, so category, tax and menu
	 * come from their own table classes rather than as stubs.
	 */
	public static ItemSet getFull(UUID itemSetID) {
		Cursor c = null;

		try {
			SQLiteQueryBuilder q = new SQLiteQueryBuilder();

			q.setTables("item_sets");
			q.appendWhere("id = \"" + itemSetID.toString() + "\"");
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (c.moveToFirst()) {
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
	 * The where text is appended to the query as it stands, and the result holds the matching rows
	 * with related objects as stubs. On failure the caught exception is logged and the list holds
	 * whatever rows were read before it, which may be none.
	 */
	public static List<ItemSet> get(String where, String orderBy, int limit, int offset) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			// The limit uses SQLite's "offset,count" form. For example, limit 20 with offset 40
			// gives "40,20", which returns rows 41 to 60. A limit of 0 or below, or an offset
			// below 0, passes null, and then all matching rows come back.
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				cc.add(createBean(c, null, false));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Same as the paged get, without a row limit.
	 */
	public static List<ItemSet> get(String where, String orderBy) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			
			while (c.moveToNext()) {
				cc.add(createBean(c, null, false));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Same paging rule as get, but with no where clause, so it pages over the whole table.
	 */
	public static List<ItemSet> getAll(String orderBy, int limit, int offset) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				cc.add(createBean(c, null, false));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Paged like get, but each row is built with full set to true, so each row also triggers the
	 * three related lookups in createBean.
	 */
	public static List<ItemSet> getFull(String where, String orderBy, int limit, int offset) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				cc.add(createBean(c, null, true));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	public static List<ItemSet> getFull(String where, String orderBy) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			
			while (c.moveToNext()) {
				cc.add(createBean(c, null, true));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Whole-table version of the paged getFull, with the same limit rule.
	 */
	public static List<ItemSet> getFullAll(String orderBy, int limit, int offset) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				cc.add(createBean(c, null, true));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Projects only category_id, so each returned bean carries nothing but a Category stub, and
	 * the other fields are left as a new ItemSet has them. Duplicates are not removed: two item
	 * sets in the same category give two entries.
	 */
	public static List<ItemSet> getCategoryFromItemSet(String where, String orderBy, int limit, int offset) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), new String[] {
		"category_id",
			}, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				ItemSet item = new ItemSet();
		
				// Index 0 here refers to this method's own one-column projection, not to the
				// select array.
				item.setCategory(c.getString(0) != null ? new Category(UUID.fromString(c.getString(0))) : null);

				cc.add(item);
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Returns beans holding only id and kitchen_color, read at indexes 0 and 1 of the local
	 * projection, for callers that need just the color per item set.
	 */
	public static List<ItemSet> getItemSetColor(String where, String orderBy, int limit, int offset) {
		List<ItemSet> cc = new ArrayList<ItemSet>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			c = q.query(WelroRiaDatabaseHelper.getDB(), new String[] {
		"id",
		"kitchen_color",
			}, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				ItemSet item = new ItemSet();
		
				item.setId(c.getString(0) != null ? UUID.fromString(c.getString(0)) : null);
				item.setKitchenColor(c.isNull(1) == false ? c.getInt(1) : null);

				cc.add(item);
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}
	
	/**
	 * Builds the whole list through get and then takes the first element. With a positive limit
	 * only that page is loaded. It returns null both when nothing matches and when the query
	 * failed, since get hides the failure.
	 */
	public static ItemSet getFirst(String where, String orderBy, int limit, int offset) {

		List<ItemSet> cc = get(where, orderBy, limit, offset);

		if (cc.size() > 0)
			return cc.get(0);

		return null;
	}

	/**
	 * Without a limit, every matching row is turned into a bean before the first one is taken.
	 */
	public static ItemSet getFirst(String where, String orderBy) {

		List<ItemSet> cc = get(where, orderBy);

		if (cc.size() > 0)
			return cc.get(0);

		return null;
	}

		/**
		 * Takes the first element of getFull, so every bean on the requested page first resolves
		 * its related objects. A limit of 1 keeps that to a single row.
		 */
		public static ItemSet getFirstFull(String where, String orderBy, int limit, int offset) {

			List<ItemSet> cc = getFull(where, orderBy, limit, offset);

			if (cc.size() > 0)
				return cc.get(0);

			return null;
		}

		public static ItemSet getFirstFull(String where, String orderBy) {

			List<ItemSet> cc = getFull(where, orderBy);

			if (cc.size() > 0)
				return cc.get(0);

			return null;
		}
		
		
	/**
	 * Returns the number of matching rows, or 0 when the query fails, which callers cannot tell
	 * apart from an empty result.
	 */
	public static long countOf(String where) {
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		long result = 0;

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			// count(id) counts only rows whose id is not NULL, following the SQL rule for counting
			// a column.
			c = q.query(WelroRiaDatabaseHelper.getDB(), new String[] {
		"count(id) ",
			}, null, null, null, null, null, null);
			
			// The aggregate gives a single row, so the loop runs once and result keeps that count.
			while (c.moveToNext()) {
				result = c.getLong(0);
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		
		return result;
		
	}
	
	/**
	 * Returns id-only beans through WelroRiaInterface, with the id type taken from how SQLite
	 * stored it.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		// The list is typed to WelroRiaInterface, and the beans from createEmpty are added to it
		// as they are.
		List<WelroRiaInterface> cc = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();

		q.setTables("item_sets");
		q.appendWhere(where);

		try {
			
			// selectID keeps column 0 as the id that createEmpty reads, and paging follows the
			// same "offset,count" rule as get.
			c = q.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			
			while (c.moveToNext()) {
				cc.add(createEmpty(c));
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return cc;
	}

	/**
	 * Builds a JSON object keyed by column names. mapped, available, id, _id and the two sync
	 * columns are not written. With org.json, putting a null value removes the key, so null text
	 * fields end up as absent keys rather than JSON nulls.
	 */
	public static JSONObject getJSONObject(ItemSet item, WelroRiaDateInferface dateFormatter) throws JSONException {

		JSONObject data = new JSONObject();

			data.put("name",  item.getName() != null ? item.getName() : null);
			data.put("tax_name",  item.getTaxName() != null ? item.getTaxName() : null);
			data.put("tax_code",  item.getTaxCode() != null ? item.getTaxCode() : null);
			data.put("quantity_type",  item.getQuantityType() != null ? item.getQuantityType() : null);
			data.put("tax_rate",  item.getTaxRate());
			data.put("position",  item.getPosition());
			data.put("color",  item.getColor());
			data.put("kitchen_color",  item.getKitchenColor());
			data.put("used_in_menu",  item.isUsedInMenu());
			data.put("promoted",  item.isPromoted());
			data.put("type", item.getType() != null ? item.getType().toString() : null);
			// Only the id of the related category, tax or menu is written, as text, never the
			// related object itself.
			data.put("category_id", item.getCategory() != null ? item.getCategory().getId().toString() : null);
			data.put("tax_id", item.getTax() != null ? item.getTax().getId().toString() : null);
			data.put("menu_id", item.getMenu() != null ? item.getMenu().getId().toString() : null);
			data.put("hide_on_menu",  item.isHiddenOnMenu());
			data.put("hide_on_public_menu",  item.isHiddenOnPublicMenu());
			data.put("description",  item.getDescription() != null ? item.getDescription() : null);
			data.put("image_medium_path",  item.getImageMediumPath() != null ? item.getImageMediumPath() : null);
			data.put("image_big_path",  item.getImageBigPath() != null ? item.getImageBigPath() : null);
			data.put("barcode",  item.getBarcode() != null ? item.getBarcode() : null);
			data.put("supplier_code",  item.getSupplierBarcode() != null ? item.getSupplierBarcode() : null);
			data.put("availability_type_mask",  item.getAvailabilityTypeMask());
			data.put("available_date_mask",  item.getAvailableDateMask());
			data.put("available_weekday_mask",  item.getAvailableWeekdayMask());
			// Dates are not written as milliseconds here; the value returned by
			// dateFormatter.parse for the Date is stored instead.
			data.put("available_starts_at",  item.getAvailableStartAt() != null ? dateFormatter.parse(item.getAvailableStartAt()) : null);
			data.put("available_ends_at",  item.getAvailableEndsAt() != null ? dateFormatter.parse(item.getAvailableEndsAt()) : null);
			data.put("available_from",  item.getAvailableFrom() != null ? item.getAvailableFrom() : null);
			data.put("available_to",  item.getAvailableTo() != null ? item.getAvailableTo() : null);
			data.put("price_type", item.getPriceType() != null ? item.getPriceType().toString() : null);
			data.put("use_points_price",  item.isUsePointsPrice());
			data.put("add_kekemeke_points",  item.isAddKekemekePoints());
			data.put("kekemeke_point_value",  item.isKekemekePointsValue());
			data.put("not_fiscal_receipt_print_as", item.getNotFiscalReceiptPrintAs() != null ? item.getNotFiscalReceiptPrintAs().toString() : null);
			data.put("gtu_code",  item.getGTU() != null ? item.getGTU() : null);
			data.put("item_type_id", item.getItemTypeID() != null ? item.getItemTypeID().toString() : null);
			data.put("ask_for_client_card",  item.isAskForClientCard());
			data.put("created_at",  item.getCreatedAt() != null ? dateFormatter.parse(item.getCreatedAt()) : null);
			data.put("updated_at",  item.getUpdatedAt() != null ? dateFormatter.parse(item.getUpdatedAt()) : null);
			data.put("active",  item.isActive());

		return data;
	}

	/**
	 * Column names for a pushed row, 39 in all. Index i of getPushableRow holds the value for name
	 * i, so the two lists must be changed together and in the same order.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray data = new JSONArray();
		data.put("name");
		data.put("tax_name");
		data.put("tax_code");
		data.put("quantity_type");
		data.put("tax_rate");
		data.put("position");
		data.put("color");
		data.put("kitchen_color");
		data.put("used_in_menu");
		data.put("promoted");
		data.put("type");
		data.put("category_id");
		data.put("tax_id");
		data.put("menu_id");
		data.put("hide_on_menu");
		data.put("hide_on_public_menu");
		data.put("description");
		data.put("image_medium_path");
		data.put("image_big_path");
		data.put("barcode");
		data.put("supplier_code");
		data.put("availability_type_mask");
		data.put("available_date_mask");
		data.put("available_weekday_mask");
		data.put("available_starts_at");
		data.put("available_ends_at");
		data.put("available_from");
		data.put("available_to");
		data.put("price_type");
		data.put("use_points_price");
		data.put("add_kekemeke_points");
		data.put("kekemeke_point_value");
		data.put("not_fiscal_receipt_print_as");
		data.put("gtu_code");
		data.put("item_type_id");
		data.put("ask_for_client_card");
		data.put("created_at");
		data.put("updated_at");
		data.put("active");


		return data;
	}

	/**
	 * Produces the values for getPushableAttributes in the same order, 39 entries. Unlike the JSON
	 * object, a null field is appended as a null element, so it keeps its slot and later values do
	 * not shift left.
	 */
	public static JSONArray getPushableRow(ItemSet item, WelroRiaDateInferface dateFormatter) throws JSONException {
		JSONArray row = new JSONArray();

		row.put(
			item.getName() != null ? item.getName() : null
		);
		row.put(
			item.getTaxName() != null ? item.getTaxName() : null
		);
		row.put(
			item.getTaxCode() != null ? item.getTaxCode() : null
		);
		row.put(
			item.getQuantityType() != null ? item.getQuantityType() : null
		);
		row.put(
			item.getTaxRate()
		);
		row.put(
			item.getPosition()
		);
		row.put(
			item.getColor()
		);
		row.put(
			item.getKitchenColor()
		);
		row.put(
			item.isUsedInMenu()
		);
		row.put(
			item.isPromoted()
		);
		row.put(
			item.getType() != null ? item.getType().toString() : null
		);
		row.put(
			item.getCategory() != null ? item.getCategory().getId().toString() : null
		);
		row.put(
			item.getTax() != null ? item.getTax().getId().toString() : null
		);
		row.put(
			item.getMenu() != null ? item.getMenu().getId().toString() : null
		);
		row.put(
			item.isHiddenOnMenu()
		);
		row.put(
			item.isHiddenOnPublicMenu()
		);
		row.put(
			item.getDescription() != null ? item.getDescription() : null
		);
		row.put(
			item.getImageMediumPath() != null ? item.getImageMediumPath() : null
		);
		row.put(
			item.getImageBigPath() != null ? item.getImageBigPath() : null
		);
		row.put(
			item.getBarcode() != null ? item.getBarcode() : null
		);
		row.put(
			item.getSupplierBarcode() != null ? item.getSupplierBarcode() : null
		);
		row.put(
			item.getAvailabilityTypeMask()
		);
		row.put(
			item.getAvailableDateMask()
		);
		row.put(
			item.getAvailableWeekdayMask()
		);
		row.put(
			item.getAvailableStartAt() != null ? dateFormatter.parse(item.getAvailableStartAt()) : null
		);
		row.put(
			item.getAvailableEndsAt() != null ? dateFormatter.parse(item.getAvailableEndsAt()) : null
		);
		row.put(
			item.getAvailableFrom() != null ? item.getAvailableFrom() : null
		);
		row.put(
			item.getAvailableTo() != null ? item.getAvailableTo() : null
		);
		row.put(
			item.getPriceType() != null ? item.getPriceType().toString() : null
		);
		row.put(
			item.isUsePointsPrice()
		);
		row.put(
			item.isAddKekemekePoints()
		);
		row.put(
			item.isKekemekePointsValue()
		);
		row.put(
			item.getNotFiscalReceiptPrintAs() != null ? item.getNotFiscalReceiptPrintAs().toString() : null
		);
		row.put(
			item.getGTU() != null ? item.getGTU() : null
		);
		row.put(
			item.getItemTypeID() != null ? item.getItemTypeID().toString() : null
		);
		row.put(
			item.isAskForClientCard()
		);
		row.put(
			item.getCreatedAt() != null ? dateFormatter.parse(item.getCreatedAt()) : null
		);
		row.put(
			item.getUpdatedAt() != null ? dateFormatter.parse(item.getUpdatedAt()) : null
		);
		row.put(
			item.isActive()
		);

		return row;
	}

	/**
	 * Key list for pulling, 42 names: the pushable ones plus id, sync_record_last_update and
	 * sync_order_column. These are exactly the keys parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray data = new JSONArray();
		data.put("name");
		data.put("tax_name");
		data.put("tax_code");
		data.put("quantity_type");
		data.put("tax_rate");
		data.put("position");
		data.put("color");
		data.put("kitchen_color");
		data.put("used_in_menu");
		data.put("promoted");
		data.put("type");
		data.put("category_id");
		data.put("tax_id");
		data.put("menu_id");
		data.put("hide_on_menu");
		data.put("hide_on_public_menu");
		data.put("description");
		data.put("image_medium_path");
		data.put("image_big_path");
		data.put("barcode");
		data.put("supplier_code");
		data.put("availability_type_mask");
		data.put("available_date_mask");
		data.put("available_weekday_mask");
		data.put("available_starts_at");
		data.put("available_ends_at");
		data.put("available_from");
		data.put("available_to");
		data.put("price_type");
		data.put("use_points_price");
		data.put("add_kekemeke_points");
		data.put("kekemeke_point_value");
		data.put("not_fiscal_receipt_print_as");
		data.put("gtu_code");
		data.put("item_type_id");
		data.put("ask_for_client_card");
		data.put("id");
		data.put("created_at");
		data.put("updated_at");
		data.put("sync_record_last_update");
		data.put("sync_order_column");
		data.put("active");

		return data;
	}

	/**
	 * Writes one bean, replacing any existing row that clashes on a unique key, as SQLite's INSERT
	 * OR REPLACE does. The statement is plain SQL text, so its values come already quoted from
	 * getInsertItemSet. A null item does nothing, and a failure from execSQL is not caught here.
	 */
	public static void persist(ItemSet item) throws SQLException {
		
		if (item != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

				WelroRiaInsertBuilder insertBuilder = getInsertItemSet(item);

				db.execSQL("INSERT OR REPLACE INTO " 
					+ "item_sets" + " " 
					+ insertBuilder.getColumns() + " VALUES " 
					+ insertBuilder.getNumberOfValues(1)
					+ ";"
				);

			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}

	}
	
	/**
	 * A null list throws NullPointerException at isEmpty, and an empty one does nothing. The
	 * do-while builds at least one statement before asking isNext, and every statement is built
	 * before any of them runs.
	 */
	public static void persist(List<ItemSet> items) throws SQLException {
		
		if (items.isEmpty() == false) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

				WelroRiaInsertBuilder insertBuilder = getInsertItemSet(items);
				List<String> querys = new ArrayList<String>();

				// rows are inserted in batches of 20
				do {
					querys.add("INSERT OR REPLACE INTO " 
						+ "item_sets" + " " 
						+ insertBuilder.getColumns() + " VALUES " 
						+ insertBuilder.getNumberOfValues(20)
						+ ";");
				} while(insertBuilder.isNext());

				// This method opens no transaction, so if one statement throws, the batches
				// already run stay written unless the caller holds a transaction.
				for (String query : querys) {
					db.execSQL(query);
				}
			
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Applies the SET text from ub to the row whose id equals item.getId(), written inside single
	 * quotes. A null item does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder ub, ItemSet item) throws SQLException {
		
		if (item != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			db.execSQL(
				"UPDATE " + "item_sets" + " SET " 
				+ ub.build()
				+ " WHERE " + "id" + "='" + item.getId() + "'"
				+ ";"
			);

			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * A null where skips the update entirely rather than updating every row. Any other text is
	 * placed after WHERE as it stands.
	 */
	public static void update(WelroRiaUpdateBuilder ub, String where) throws SQLException {
		
		if (where != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			db.execSQL(
				"UPDATE " + "item_sets" + " SET " 
				+ ub.build()
				+ " WHERE " + where
				+ ";"
			);

			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}
	

	/**
	 * Puts the same 45 columns as select for each item, ending each item's values with endBean.
	 * Text values go through DatabaseUtils.sqlEscapeString, which adds the surrounding single
	 * quotes and doubles inner ones, so O'Neil becomes 'O''Neil'. Numbers and booleans are passed
	 * through unquoted, and nulls stay null.
	 */
	public static WelroRiaInsertBuilder getInsertItemSet(List<ItemSet> items) {

		WelroRiaInsertBuilder sob = new WelroRiaInsertBuilder();

		for (ItemSet item : items) {

			sob.put("name", item.getName() != null ? DatabaseUtils.sqlEscapeString(item.getName()) : null);
			sob.put("tax_name", item.getTaxName() != null ? DatabaseUtils.sqlEscapeString(item.getTaxName()) : null);
			sob.put("tax_code", item.getTaxCode() != null ? DatabaseUtils.sqlEscapeString(item.getTaxCode()) : null);
			sob.put("quantity_type", item.getQuantityType() != null ? DatabaseUtils.sqlEscapeString(item.getQuantityType()) : null);
			sob.put("tax_rate", item.getTaxRate());
			sob.put("mapped", item.isMapped());
			sob.put("position", item.getPosition());
			sob.put("color", item.getColor());
			sob.put("kitchen_color", item.getKitchenColor());
			sob.put("used_in_menu", item.isUsedInMenu());
			sob.put("promoted", item.isPromoted());
			sob.put("type", item.getType() != null ? DatabaseUtils.sqlEscapeString(item.getType().toString()) : null);
			sob.put("category_id", item.getCategory() != null ? DatabaseUtils.sqlEscapeString(item.getCategory().getId().toString()) : null);
			sob.put("tax_id", item.getTax() != null ? DatabaseUtils.sqlEscapeString(item.getTax().getId().toString()) : null);
			sob.put("menu_id", item.getMenu() != null ? DatabaseUtils.sqlEscapeString(item.getMenu().getId().toString()) : null);
			sob.put("hide_on_menu", item.isHiddenOnMenu());
			sob.put("hide_on_public_menu", item.isHiddenOnPublicMenu());
			sob.put("description", item.getDescription() != null ? DatabaseUtils.sqlEscapeString(item.getDescription()) : null);
			sob.put("image_medium_path", item.getImageMediumPath() != null ? DatabaseUtils.sqlEscapeString(item.getImageMediumPath()) : null);
			sob.put("image_big_path", item.getImageBigPath() != null ? DatabaseUtils.sqlEscapeString(item.getImageBigPath()) : null);
			sob.put("barcode", item.getBarcode() != null ? DatabaseUtils.sqlEscapeString(item.getBarcode()) : null);
			sob.put("supplier_code", item.getSupplierBarcode() != null ? DatabaseUtils.sqlEscapeString(item.getSupplierBarcode()) : null);
			sob.put("availability_type_mask", item.getAvailabilityTypeMask());
			sob.put("available_date_mask", item.getAvailableDateMask());
			sob.put("available_weekday_mask", item.getAvailableWeekdayMask());
			// Dates become epoch milliseconds via getTime, which createBean turns back with new
			// Date(getLong).
			sob.put("available_starts_at", item.getAvailableStartAt() != null ? item.getAvailableStartAt().getTime() : null);
			sob.put("available_ends_at", item.getAvailableEndsAt() != null ? item.getAvailableEndsAt().getTime() : null);
			sob.put("available_from", item.getAvailableFrom() != null ? DatabaseUtils.sqlEscapeString(item.getAvailableFrom()) : null);
			sob.put("available_to", item.getAvailableTo() != null ? DatabaseUtils.sqlEscapeString(item.getAvailableTo()) : null);
			sob.put("price_type", item.getPriceType() != null ? DatabaseUtils.sqlEscapeString(item.getPriceType().toString()) : null);
			sob.put("available", item.isAvailable());
			sob.put("use_points_price", item.isUsePointsPrice());
			sob.put("add_kekemeke_points", item.isAddKekemekePoints());
			sob.put("kekemeke_point_value", item.isKekemekePointsValue());
			sob.put("not_fiscal_receipt_print_as", item.getNotFiscalReceiptPrintAs() != null ? DatabaseUtils.sqlEscapeString(item.getNotFiscalReceiptPrintAs().toString()) : null);
			sob.put("gtu_code", item.getGTU() != null ? DatabaseUtils.sqlEscapeString(item.getGTU()) : null);
			sob.put("item_type_id", item.getItemTypeID() != null ? DatabaseUtils.sqlEscapeString(item.getItemTypeID().toString()) : null);
			sob.put("ask_for_client_card", item.isAskForClientCard());
			sob.put("id", item.getId() != null ? DatabaseUtils.sqlEscapeString(item.getId().toString()) : null);
			sob.put("_id", item.getInternalID());
			sob.put("created_at", item.getCreatedAt() != null ? item.getCreatedAt().getTime() : null);
			sob.put("updated_at", item.getUpdatedAt() != null ? item.getUpdatedAt().getTime() : null);
			sob.put("sync_record_last_update", item.getLastSyncAt() != null ? item.getLastSyncAt().getTime() : null);
			sob.put("sync_order_column", item.getSyncOrder());
			sob.put("active", item.isActive());

			sob.endBean();
		}

		return sob;
	}

	/**
	 * Single-item form of the list builder, with the same puts in the same order; the two must be
	 * kept in step with each other and with select.
	 */
	public static WelroRiaInsertBuilder getInsertItemSet(ItemSet item) {

		WelroRiaInsertBuilder sob = new WelroRiaInsertBuilder();

		sob.put("name", item.getName() != null ? DatabaseUtils.sqlEscapeString(item.getName()) : null);
		sob.put("tax_name", item.getTaxName() != null ? DatabaseUtils.sqlEscapeString(item.getTaxName()) : null);
		sob.put("tax_code", item.getTaxCode() != null ? DatabaseUtils.sqlEscapeString(item.getTaxCode()) : null);
		sob.put("quantity_type", item.getQuantityType() != null ? DatabaseUtils.sqlEscapeString(item.getQuantityType()) : null);
		sob.put("tax_rate", item.getTaxRate());
		sob.put("mapped", item.isMapped());
		sob.put("position", item.getPosition());
		sob.put("color", item.getColor());
		sob.put("kitchen_color", item.getKitchenColor());
		sob.put("used_in_menu", item.isUsedInMenu());
		sob.put("promoted", item.isPromoted());
		sob.put("type", item.getType() != null ? DatabaseUtils.sqlEscapeString(item.getType().toString()) : null);
		sob.put("category_id", item.getCategory() != null ? DatabaseUtils.sqlEscapeString(item.getCategory().getId().toString()) : null);
		sob.put("tax_id", item.getTax() != null ? DatabaseUtils.sqlEscapeString(item.getTax().getId().toString()) : null);
		sob.put("menu_id", item.getMenu() != null ? DatabaseUtils.sqlEscapeString(item.getMenu().getId().toString()) : null);
		sob.put("hide_on_menu", item.isHiddenOnMenu());
		sob.put("hide_on_public_menu", item.isHiddenOnPublicMenu());
		sob.put("description", item.getDescription() != null ? DatabaseUtils.sqlEscapeString(item.getDescription()) : null);
		sob.put("image_medium_path", item.getImageMediumPath() != null ? DatabaseUtils.sqlEscapeString(item.getImageMediumPath()) : null);
		sob.put("image_big_path", item.getImageBigPath() != null ? DatabaseUtils.sqlEscapeString(item.getImageBigPath()) : null);
		sob.put("barcode", item.getBarcode() != null ? DatabaseUtils.sqlEscapeString(item.getBarcode()) : null);
		sob.put("supplier_code", item.getSupplierBarcode() != null ? DatabaseUtils.sqlEscapeString(item.getSupplierBarcode()) : null);
		sob.put("availability_type_mask", item.getAvailabilityTypeMask());
		sob.put("available_date_mask", item.getAvailableDateMask());
		sob.put("available_weekday_mask", item.getAvailableWeekdayMask());
		sob.put("available_starts_at", item.getAvailableStartAt() != null ? item.getAvailableStartAt().getTime() : null);
		sob.put("available_ends_at", item.getAvailableEndsAt() != null ? item.getAvailableEndsAt().getTime() : null);
		sob.put("available_from", item.getAvailableFrom() != null ? DatabaseUtils.sqlEscapeString(item.getAvailableFrom()) : null);
		sob.put("available_to", item.getAvailableTo() != null ? DatabaseUtils.sqlEscapeString(item.getAvailableTo()) : null);
		sob.put("price_type", item.getPriceType() != null ? DatabaseUtils.sqlEscapeString(item.getPriceType().toString()) : null);
		sob.put("available", item.isAvailable());
		sob.put("use_points_price", item.isUsePointsPrice());
		sob.put("add_kekemeke_points", item.isAddKekemekePoints());
		sob.put("kekemeke_point_value", item.isKekemekePointsValue());
		sob.put("not_fiscal_receipt_print_as", item.getNotFiscalReceiptPrintAs() != null ? DatabaseUtils.sqlEscapeString(item.getNotFiscalReceiptPrintAs().toString()) : null);
		sob.put("gtu_code", item.getGTU() != null ? DatabaseUtils.sqlEscapeString(item.getGTU()) : null);
		sob.put("item_type_id", item.getItemTypeID() != null ? DatabaseUtils.sqlEscapeString(item.getItemTypeID().toString()) : null);
		sob.put("ask_for_client_card", item.isAskForClientCard());
		sob.put("id", item.getId() != null ? DatabaseUtils.sqlEscapeString(item.getId().toString()) : null);
		sob.put("_id", item.getInternalID());
		sob.put("created_at", item.getCreatedAt() != null ? item.getCreatedAt().getTime() : null);
		sob.put("updated_at", item.getUpdatedAt() != null ? item.getUpdatedAt().getTime() : null);
		sob.put("sync_record_last_update", item.getLastSyncAt() != null ? item.getLastSyncAt().getTime() : null);
		sob.put("sync_order_column", item.getSyncOrder());
		sob.put("active", item.isActive());

		sob.endBean();

		return sob;
	}

	/**
	 * Builds a bean from a pulled JSON object, attaching related objects as id-only stubs.
	 * tax_rate, promoted, hide_on_menu, the three masks, ask_for_client_card and active are read
	 * without an isNull check, so a missing or null value for any of them throws JSONException.
	 * The other keys may be null.
	 */
	public static ItemSet parseBean(JSONObject object, DateFormat format) throws Exception {
		ItemSet item = new ItemSet();

			item.setName(!object.isNull("name") ? object.getString("name") : null);
			item.setTaxName(!object.isNull("tax_name") ? object.getString("tax_name") : null);
			item.setTaxCode(!object.isNull("tax_code") ? object.getString("tax_code") : null);
			item.setQuantityType(!object.isNull("quantity_type") ? object.getString("quantity_type") : null);
			// org.json's getDouble also accepts a numeric string such as "23.0", and throws on
			// text it cannot convert.
			item.setTaxRate(object.getDouble("tax_rate"));
			item.setPosition(!object.isNull("position") ? object.getInt("position") : null);
			item.setColor(!object.isNull("color") ? object.getInt("color") : null);
			item.setKitchenColor(!object.isNull("kitchen_color") ? object.getInt("kitchen_color") : null);
			item.setUsedInMenu(!object.isNull("used_in_menu") ? object.getBoolean("used_in_menu") : null);
			item.setPromoted(object.getBoolean("promoted"));
			item.setType(!object.isNull("type") ? ItemSet.Type.valueOf(object.getString("type")) : null);
			item.setCategory(!object.isNull("category_id") ? new Category(UUID.fromString(object.getString("category_id"))) : null);
			item.setTax(!object.isNull("tax_id") ? new Tax(UUID.fromString(object.getString("tax_id"))) : null);
			item.setMenu(!object.isNull("menu_id") ? new Menu(UUID.fromString(object.getString("menu_id"))) : null);
			item.setHiddenOnMenu(object.getBoolean("hide_on_menu"));
			item.setHiddenOnPublicMenu(!object.isNull("hide_on_public_menu") ? object.getBoolean("hide_on_public_menu") : null);
			item.setDescription(!object.isNull("description") ? object.getString("description") : null);
			item.setImageMediumPath(!object.isNull("image_medium_path") ? object.getString("image_medium_path") : null);
			item.setImageBigPath(!object.isNull("image_big_path") ? object.getString("image_big_path") : null);
			item.setBarcode(!object.isNull("barcode") ? object.getString("barcode") : null);
			item.setSupplierBarcode(!object.isNull("supplier_code") ? object.getString("supplier_code") : null);
			item.setAvailabilityTypeMask(object.getInt("availability_type_mask"));
			item.setAvailableDateMask(object.getLong("available_date_mask"));
			item.setAvailableWeekdayMask(object.getInt("available_weekday_mask"));
			// Dates are parsed with the given DateFormat, and a string it cannot read throws
			// ParseException, which leaves parseBean through its throws Exception.
			item.setAvailableStartAt(!object.isNull("available_starts_at") ? format.parse(object.getString("available_starts_at")) : null);
			item.setAvailableEndsAt(!object.isNull("available_ends_at") ? format.parse(object.getString("available_ends_at")) : null);
			item.setAvailableFrom(!object.isNull("available_from") ? object.getString("available_from") : null);
			item.setAvailableTo(!object.isNull("available_to") ? object.getString("available_to") : null);
			item.setPriceType(!object.isNull("price_type") ? PriceType.valueOf(object.getString("price_type")) : null);
			item.setUsePointsPrice(!object.isNull("use_points_price") ? object.getBoolean("use_points_price") : null);
			item.setAddKekemekePoints(!object.isNull("add_kekemeke_points") ? object.getBoolean("add_kekemeke_points") : null);
			item.setKekemekePointsValue(!object.isNull("kekemeke_point_value") ? object.getBoolean("kekemeke_point_value") : null);
			item.setNotFiscalReceiptPrintAs(!object.isNull("not_fiscal_receipt_print_as") ? ItemSet.NotFiscalReceiptPrintAs.valueOf(object.getString("not_fiscal_receipt_print_as")) : null);
			item.setGTU(!object.isNull("gtu_code") ? object.getString("gtu_code") : null);
			item.setItemTypeID(!object.isNull("item_type_id") ? UUID.fromString(object.getString("item_type_id")) : null);
			item.setAskForClientCard(object.getBoolean("ask_for_client_card"));
			item.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
			item.setCreatedAt(!object.isNull("created_at") ? format.parse(object.getString("created_at")) : null);
			item.setUpdatedAt(!object.isNull("updated_at") ? format.parse(object.getString("updated_at")) : null);
			item.setLastSyncAt(!object.isNull("sync_record_last_update") ? format.parse(object.getString("sync_record_last_update")) : null);
			item.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
			item.setActive(object.getBoolean("active"));

		return item;
	}

	/**
	 * Reloads the row for item's id into the same instance and returns it. It returns null for a
	 * null item, when no row matches, or on any caught exception, such as a null id. When no row
	 * matches, the bean is left unchanged.
	 */
	public static ItemSet refresh(ItemSet item) {
		Cursor c = null;

		try {

			if (item != null) {
				SQLiteQueryBuilder q = new SQLiteQueryBuilder();
				q.setTables("item_sets");
				q.appendWhere("id = \"" + item.getId().toString() + "\"");

				c = q.query(WelroRiaDatabaseHelper.getDB(), select, null,
						null, null, null, null);

				// createBean writes into the passed bean, so callers keeping the old reference see
				// the reloaded values.
				if (c.moveToFirst()) {
					return createBean(c, item, false);
				}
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
	 * Same as refresh, but with full set to true, so the related category, tax and menu are
	 * reloaded through their table classes.
	 */
	public static ItemSet refreshFull(ItemSet item) {
		Cursor c = null;

		try {

			if (item != null) {
				SQLiteQueryBuilder q = new SQLiteQueryBuilder();
				q.setTables("item_sets");
				q.appendWhere("id = \"" + item.getId().toString() + "\"");

				c = q.query(WelroRiaDatabaseHelper.getDB(), select, null,
						null, null, null, null);

				if (c.moveToFirst()) {
					return createBean(c, item, true);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}
}

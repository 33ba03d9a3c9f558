/*
 * Maps rows of the order_items SQLite table to OrderItem beans and back, and converts beans to and
 * from JSON objects and positional JSON arrays. Every reader builds a SQLiteQueryBuilder on the
 * database from WelroRiaDatabaseHelper.getDB(), projects either the shared select array or a short
 * column list, and walks the cursor into new beans; createBean reads the shared array by position,
 * and its many flag decides whether related rows are looked up through the other table classes or
 * left as objects built from the id alone. Writes turn beans into INSERT OR REPLACE text through
 * WelroRiaInsertBuilder and run it with execSQL, while updates take their SET text from
 * WelroRiaUpdateBuilder. The class keeps no state besides the two static column arrays.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PriceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.Status;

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
 * Static mapper between the order_items table, OrderItem beans, JSON and SQL insert text. Every
 * reader here catches its own exceptions, logs them under "TableWelroRia" and returns what it has
 * built so far. An empty list or null therefore means either no rows or a failed query.
 */
public class OrderItemTableWelroRia{
	
	/**
	 * Column order here is the contract with createBean, which reads by index: position 0 is
	 * status, 98 is id, 99 is _id and 107 is source, 108 names in all. Inserting, removing or
	 * moving a name shifts every later index, so createBean would hand values to the wrong setters
	 * without any error. The array is public and not final, so a caller that writes into it
	 * changes the projection of every full read in this class.
	 */
	public static String[] select = new String[]{"status", "progress_status", "item_name", "meal_size_name", "category_name", "quantity_type", "tax_name", "tax_code", "item_type_name", "main_type", "sub_type", "assigned_code", "item_type_id", "type", "gtu_code", "include_service", "transformed", "service", "quantity", "net_price", "net_price_pure", "net_price_single", "net_price_ingredients", "net_price_ingredients_total", "net_price_total", "gross_price", "gross_price_pure", "gross_price_total", "gross_price_single", "gross_price_ingredients", "gross_price_ingredients_total", "discount_item", "discount_ingredients", "discount_total", "global_discount_portion", "tax_percent", "tax_item", "tax_ingredients", "tax_total", "gross_price_total_with_global_discount", "net_price_total_with_global_discount", "tax_total_with_global_discount", "gross_price_with_global_discount", "net_price_with_global_discount", "single_service_price", "min_price", "max_price", "price_change", "gross_price_total_pure", "net_price_total_pure", "tax_total_pure", "serve_order", "pizza_slices", "plates_count", "guest_no", "pizza", "delivery", "price_type", "place", "previous_place", "item_set_type", "smart_schank_released", "weighable", "late_weighted", "settle_time", "time_item", "paid_with_loyalty_card", "kitchen_notified_at", "completed_at", "started_at", "stopped_at", "entry", "deposit", "category_id", "tax_id", "item_id", "item_set_group_id", "order_id", "meal_size_id", "deleted_by_user_id", "refunded_by_user_id", "created_by_user_id", "item_set_id", "order_item_parent_id", "order_item_service_id", "start_order_item_id", "moved_to_order_item_id", "refunded_to_order_item_id", "push_type", "menu_id", "payment_id", "stock_effect", "paid_at", "progress_status_updated_at", "refunded_at", "disable_virtual_debt", "removable_included_ingredients", "transaction_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};
	/**
	 * One-column projection used by getEmpty; createEmpty reads the value at position 0 and
	 * chooses the getter from the value's storage type, so the column list and that index must
	 * stay in step.
	 */
	public static String[] selectID = new String[]{"id"};
	
	/**
	 * Fills a bean from the cursor's current row, allocating a new OrderItem only when none is
	 * passed; refresh and refreshFull pass their own bean so the same object is reloaded in place.
	 * The cursor must already sit on a row and be projected with select. With many false every
	 * foreign key becomes an object built from its UUID alone; with many true each non-null key
	 * triggers a lookup call into its own table, one call per key per row.
	 */
	public static OrderItem createBean(Cursor cursor, OrderItem bean, boolean many){
		// A null bean means a fresh object; a non-null one has every mapped field overwritten,
		// including fields set back to null when the column is NULL.
		if(bean == null){
			bean = new OrderItem();
		}		
		
		// Enum columns hold constant names. Enum.valueOf throws IllegalArgumentException for a
		// name the enum lacks, and since createBean does not catch it, the calling reader's catch
		// ends its loop at that row.
		bean.setStatus(cursor.getString(0) != null ? Status.valueOf(cursor.getString(0)) : null);	
		bean.setProgressStatus(cursor.getString(1) != null ? ProgressStatus.valueOf(cursor.getString(1)) : null);	
		bean.setItemName(cursor.getString(2));	
		bean.setItemSizeName(cursor.getString(3));	
		bean.setCategoryName(cursor.getString(4));	
		bean.setQuantityType(cursor.getString(5));	
		bean.setTaxName(cursor.getString(6));	
		bean.setTaxCode(cursor.getString(7));	
		bean.setItemTypeName(cursor.getString(8));	
		bean.setMainType(cursor.getString(9));	
		bean.setSubType(cursor.getString(10));	
		bean.setAssignedCode(cursor.getString(11));	
		// UUID columns are stored as text: NULL stays null, while text that is not in UUID form
		// makes UUID.fromString throw, with the same effect as a bad enum name.
		bean.setItemTypeId(cursor.getString(12) != null ? UUID.fromString(cursor.getString(12)) : null);
		bean.setType(cursor.getString(13));	
		bean.setGTU(cursor.getString(14));	
		// Boolean columns are integers: any value above 0 reads as true, 0 or a negative value as
		// false, and SQL NULL as null. isNull is checked first because getInt alone cannot tell a
		// NULL apart from a stored 0.
		bean.setIncludeService(!cursor.isNull(15) ? cursor.getInt(15) > 0 : null);	
		bean.setTransformed(!cursor.isNull(16) ? cursor.getInt(16) > 0 : null);	
		bean.setService(!cursor.isNull(17) ? cursor.getInt(17) > 0 : null);	
		// Quantity, prices, discounts and taxes are read as doubles under the same isNull guard,
		// so a NULL price stays null rather than becoming 0.0 and looking like a free item.
		bean.setQuantity(!cursor.isNull(18) ? cursor.getDouble(18) : null);	
		bean.setNetPrice(!cursor.isNull(19) ? cursor.getDouble(19) : null);	
		bean.setNetPricePure(!cursor.isNull(20) ? cursor.getDouble(20) : null);	
		bean.setNetPriceSingle(!cursor.isNull(21) ? cursor.getDouble(21) : null);	
		bean.setNetPriceIngredients(!cursor.isNull(22) ? cursor.getDouble(22) : null);	
		bean.setNetPriceIngredientsTotal(!cursor.isNull(23) ? cursor.getDouble(23) : null);	
		bean.setNetPriceTotal(!cursor.isNull(24) ? cursor.getDouble(24) : null);	
		bean.setGrossPrice(!cursor.isNull(25) ? cursor.getDouble(25) : null);	
		bean.setGrossPricePure(!cursor.isNull(26) ? cursor.getDouble(26) : null);	
		bean.setGrossPriceTotal(!cursor.isNull(27) ? cursor.getDouble(27) : null);	
		bean.setGrossPriceSingle(!cursor.isNull(28) ? cursor.getDouble(28) : null);	
		bean.setGrossPriceIngredients(!cursor.isNull(29) ? cursor.getDouble(29) : null);	
		bean.setGrossPriceIngredientsTotal(!cursor.isNull(30) ? cursor.getDouble(30) : null);	
		bean.setDiscountItem(!cursor.isNull(31) ? cursor.getDouble(31) : null);	
		bean.setDiscountIngredients(!cursor.isNull(32) ? cursor.getDouble(32) : null);	
		bean.setDiscountTotal(!cursor.isNull(33) ? cursor.getDouble(33) : null);	
		bean.setGlobalDiscountPortion(!cursor.isNull(34) ? cursor.getDouble(34) : null);	
		bean.setTaxRate(!cursor.isNull(35) ? cursor.getDouble(35) : null);	
		bean.setTaxItem(!cursor.isNull(36) ? cursor.getDouble(36) : null);	
		bean.setTaxIngredients(!cursor.isNull(37) ? cursor.getDouble(37) : null);	
		bean.setTaxTotal(!cursor.isNull(38) ? cursor.getDouble(38) : null);	
		bean.setGrossPriceTotalWithGlobalDiscount(!cursor.isNull(39) ? cursor.getDouble(39) : null);	
		bean.setNetPriceTotalWithGlobalDiscount(!cursor.isNull(40) ? cursor.getDouble(40) : null);	
		bean.setTaxTotalWithGlobalDiscount(!cursor.isNull(41) ? cursor.getDouble(41) : null);	
		bean.setGrossPriceWithGlobalDiscount(!cursor.isNull(42) ? cursor.getDouble(42) : null);	
		bean.setNetPriceWithGlobalDiscount(!cursor.isNull(43) ? cursor.getDouble(43) : null);	
		bean.setSingleServicePrice(!cursor.isNull(44) ? cursor.getDouble(44) : null);	
		bean.setMinPrice(!cursor.isNull(45) ? cursor.getDouble(45) : null);	
		bean.setMaxPrice(!cursor.isNull(46) ? cursor.getDouble(46) : null);	
		bean.setPriceChange(!cursor.isNull(47) ? cursor.getDouble(47) : null);	
		bean.setGrossPriceTotalPure(!cursor.isNull(48) ? cursor.getDouble(48) : null);	
		bean.setNetPriceTotalPure(!cursor.isNull(49) ? cursor.getDouble(49) : null);	
		bean.setTaxTotalPure(!cursor.isNull(50) ? cursor.getDouble(50) : null);	
		// Counts and ordinals come back through getInt; NULL stays null. Column 54, guest_no, is
		// one that parseBean also treats as optional.
		bean.setServingOrder(!cursor.isNull(51) ? cursor.getInt(51) : null);	
		bean.setPizzaSlices(!cursor.isNull(52) ? cursor.getInt(52) : null);	
		bean.setPlatesCount(!cursor.isNull(53) ? cursor.getInt(53) : null);	
		bean.setGuestNo(!cursor.isNull(54) ? cursor.getInt(54) : null);	
		bean.setPizza(!cursor.isNull(55) ? cursor.getInt(55) > 0 : null);	
		bean.setDelivery(!cursor.isNull(56) ? cursor.getInt(56) > 0 : null);	
		// price_type, place and previous_place all parse through enums, so a renamed constant in
		// PriceType or PlaceType makes every old row holding the former name fail to load.
		bean.setPriceType(cursor.getString(57) != null ? PriceType.valueOf(cursor.getString(57)) : null);	
		bean.setPlace(cursor.getString(58) != null ? PlaceType.valueOf(cursor.getString(58)) : null);	
		bean.setPreviousPlace(cursor.getString(59) != null ? PlaceType.valueOf(cursor.getString(59)) : null);	
		bean.setItemSetType(cursor.getString(60) != null ? ItemSet.Type.valueOf(cursor.getString(60)) : null);	
		bean.setSmartSchankReleased(!cursor.isNull(61) ? cursor.getInt(61) > 0 : null);	
		bean.setWeighable(!cursor.isNull(62) ? cursor.getInt(62) > 0 : null);	
		bean.setLateWeighted(!cursor.isNull(63) ? cursor.getInt(63) > 0 : null);	
		bean.setSettleTime(!cursor.isNull(64) ? cursor.getInt(64) > 0 : null);	
		bean.setTimeItem(!cursor.isNull(65) ? cursor.getInt(65) > 0 : null);	
		bean.setPaidWithLoyaltyCard(!cursor.isNull(66) ? cursor.getInt(66) > 0 : null);	
		// Timestamps are stored as epoch milliseconds, the same numbers getInsertOrderItem writes
		// with getTime(); for example a stored 60000 reads back as a Date one minute past the
		// epoch.
		bean.setKitchenNotifiedAt(!cursor.isNull(67) ? new Date(cursor.getLong(67)) : null);
		bean.setCompletedAt(!cursor.isNull(68) ? new Date(cursor.getLong(68)) : null);
		bean.setStartedAt(!cursor.isNull(69) ? new Date(cursor.getLong(69)) : null);
		bean.setStoppedAt(!cursor.isNull(70) ? new Date(cursor.getLong(70)) : null);
		bean.setEntry(!cursor.isNull(71) ? cursor.getInt(71) > 0 : null);	
		bean.setDeposit(!cursor.isNull(72) ? cursor.getInt(72) > 0 : null);	
		// Relation columns: a NULL key leaves the relation null. In full mode
		// CategoryTableWelroRia.getCategory supplies the object; otherwise new Category(uuid)
		// builds one from the id alone, and the same pattern repeats for tax, item, item set
		// group, order, meal size, users, item set, menu and payment.
		bean.setCategory(cursor.getString(73) != null ? (many ? CategoryTableWelroRia.getCategory(UUID.fromString(cursor.getString(73))) : new Category(UUID.fromString(cursor.getString(73)))) : null);
		bean.setTax(cursor.getString(74) != null ? (many ? TaxTableWelroRia.getTax(UUID.fromString(cursor.getString(74))) : new Tax(UUID.fromString(cursor.getString(74)))) : null);
		bean.setItem(cursor.getString(75) != null ? (many ? ItemTableWelroRia.getItem(UUID.fromString(cursor.getString(75))) : new Item(UUID.fromString(cursor.getString(75)))) : null);
		bean.setItemSetGroup(cursor.getString(76) != null ? (many ? ItemSetGroupTableWelroRia.getItemSetGroup(UUID.fromString(cursor.getString(76))) : new ItemSetGroup(UUID.fromString(cursor.getString(76)))) : null);
		bean.setOrder(cursor.getString(77) != null ? (many ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(77))) : new Order(UUID.fromString(cursor.getString(77)))) : null);
		bean.setMealSize(cursor.getString(78) != null ? (many ? MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(78))) : new MealSize(UUID.fromString(cursor.getString(78)))) : null);
		// Three separate user columns (deleted by, refunded by, created by) each go through
		// UserTableWelroRia.getUser in full mode, so a row can cost up to three user lookups.
		bean.setDeletedByUser(cursor.getString(79) != null ? (many ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(79))) : new User(UUID.fromString(cursor.getString(79)))) : null);
		bean.setRefundedByUser(cursor.getString(80) != null ? (many ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(80))) : new User(UUID.fromString(cursor.getString(80)))) : null);
		bean.setCreatedByUser(cursor.getString(81) != null ? (many ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(81))) : new User(UUID.fromString(cursor.getString(81)))) : null);
		bean.setItemSet(cursor.getString(82) != null ? (many ? ItemSetTableWelroRia.getItemSet(UUID.fromString(cursor.getString(82))) : new ItemSet(UUID.fromString(cursor.getString(82)))) : null);
		// The four order-item links call getOrderItem in this class, which builds with many false;
		// a full load therefore resolves linked order items one level deep only, their own
		// relations stay id-only, and a chain of parents cannot recurse.
		bean.setOrderItemParent(cursor.getString(83) != null ? (many ? getOrderItem(UUID.fromString(cursor.getString(83))) : new OrderItem(UUID.fromString(cursor.getString(83)))) : null);
		bean.setOrderItemService(cursor.getString(84) != null ? (many ? getOrderItem(UUID.fromString(cursor.getString(84))) : new OrderItem(UUID.fromString(cursor.getString(84)))) : null);
		bean.setStartOrderItem(cursor.getString(85) != null ? (many ? getOrderItem(UUID.fromString(cursor.getString(85))) : new OrderItem(UUID.fromString(cursor.getString(85)))) : null);
		// moved_to_order_item_id is the one order-item link kept as a bare UUID in both modes; it
		// is never turned into an OrderItem and never looked up.
		bean.setMovedToOrderItem(cursor.getString(86) != null ? UUID.fromString(cursor.getString(86)) : null);
		bean.setRefundedToOrderItem(cursor.getString(87) != null ? (many ? getOrderItem(UUID.fromString(cursor.getString(87))) : new OrderItem(UUID.fromString(cursor.getString(87)))) : null);
		bean.setPushType(cursor.getString(88) != null ? PushType.valueOf(cursor.getString(88)) : null);	
		bean.setMenu(cursor.getString(89) != null ? (many ? MenuTableWelroRia.getMenu(UUID.fromString(cursor.getString(89))) : new Menu(UUID.fromString(cursor.getString(89)))) : null);
		bean.setPayment(cursor.getString(90) != null ? (many ? PaymentTableWelroRia.getPayment(UUID.fromString(cursor.getString(90))) : new Payment(UUID.fromString(cursor.getString(90)))) : null);
		// stock_effect uses the nested OrderItem.StockEffect enum, and source at position 107 uses
		// PushableAbstractBean.Source; both fail the row on an unknown name like the other enums.
		bean.setStockEffect(cursor.getString(91) != null ? OrderItem.StockEffect.valueOf(cursor.getString(91)) : null);	
		bean.setPaidAt(!cursor.isNull(92) ? new Date(cursor.getLong(92)) : null);
		bean.setProgressStatusUpdatedAt(!cursor.isNull(93) ? new Date(cursor.getLong(93)) : null);
		bean.setRefundedAt(!cursor.isNull(94) ? new Date(cursor.getLong(94)) : null);
		bean.setDisableVirtualDebt(!cursor.isNull(95) ? cursor.getInt(95) > 0 : null);
		bean.setRemovableIncludedIngredients(!cursor.isNull(96) ? cursor.getInt(96) > 0 : null);
		bean.setTransactionId(cursor.getString(97) != null ? UUID.fromString(cursor.getString(97)) : null);
		// id is the UUID text used by getOrderItem, getFull(UUID), refresh and update to find the
		// row; _id at position 99 is a separate integer column read as a long into internalID.
		bean.setId(cursor.getString(98) != null ? UUID.fromString(cursor.getString(98)) : null);
		bean.setInternalID(!cursor.isNull(99) ? cursor.getLong(99) : null);	
		bean.setCreatedAt(!cursor.isNull(100) ? new Date(cursor.getLong(100)) : null);
		bean.setUpdatedAt(!cursor.isNull(101) ? new Date(cursor.getLong(101)) : null);
		// sync_record_last_update becomes lastSyncAt and sync_order_column becomes syncOrder;
		// parseBean fills both from JSON too, whereas is_synced and is_read_only at 105 and 106
		// are read only from the table.
		bean.setLastSyncAt(!cursor.isNull(102) ? new Date(cursor.getLong(102)) : null);
		bean.setSyncOrder(!cursor.isNull(103) ? cursor.getLong(103) : null);	
		bean.setActive(!cursor.isNull(104) ? cursor.getInt(104) > 0 : null);	
		bean.setSynced(!cursor.isNull(105) ? cursor.getInt(105) > 0 : null);	
		bean.setReadOnly(!cursor.isNull(106) ? cursor.getInt(106) > 0 : null);	
		// Source is the last index; any column appended to select must get a matching line after
		// this one at index 108.
		bean.setSource(cursor.getString(107) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(107)) : null);	
				
		return bean;
	}
	
	/**
	 * Builds an OrderItem holding nothing but an id from column 0, used by getEmpty. The switch
	 * picks the cursor getter by the value's SQLite storage type so the matching setId overload
	 * receives a float, an int, a String or a byte array.
	 */
	public static OrderItem createEmpty(Cursor cursor){
		OrderItem bean = new OrderItem();
				
		// A NULL value matches no case, so the bean is returned with no setId call at all.
		switch(cursor.getType(0)){
			case Cursor.FIELD_TYPE_FLOAT:{
				bean.setId(cursor.getFloat(0));
			}
			break;
			
			case Cursor.FIELD_TYPE_INTEGER:{
				bean.setId(cursor.getInt(0));
			}
			break;
			
			case Cursor.FIELD_TYPE_STRING:{
				// The string id goes to setId(Object); no overload takes a String.
				bean.setId(cursor.getString(0));
			}
			break;
			
			case Cursor.FIELD_TYPE_BLOB:{
				bean.setId(cursor.getBlob(0));
			}
			break;
			
		}
		
		return bean;
	}
	
	/**
	 * Filtered, ordered and optionally paged read over every select column, building each row with
	 * many false so relations are id-only. The where text goes verbatim into the WHERE clause
	 * through appendWhere, and orderBy is passed as the ORDER BY text; a null orderBy leaves row
	 * order to SQLite.
	 */
	public static List<OrderItem> get(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>();
		// Declared outside the try so finally can close it; it stays null if the failure happens
		// before the query returns.
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			queryBuilder.appendWhere(where);
			
			// Paging applies only when limit is positive and offset is zero or more, and uses
			// SQLite's "offset,count" LIMIT form. For limit 20 and offset 40 the text is "40,20",
			// giving matching rows 41 to 60. Any other pair, such as the -1 and -1 the short
			// overloads pass, leaves the limit null and returns every match.
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// Selection, selection arguments, GROUP BY and HAVING are all null here because the
			// filter was already appended to the builder as WHERE text.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit_value);
			
			// moveToNext starts before the first row, so a query with no matches skips the loop
			// and the empty list is returned.
			while (cursor.moveToNext()) {
				results.add(createBean(cursor, null, false));
			}
			
		}catch(Exception e){
			// Any failure lands here, whether SQL rejects the where text or one row holds a bad
			// enum name or UUID; the loop stops at that row and the list keeps the rows before it.
			Log.e("TableWelroRia", e.toString());
		}finally{
			// Closing in finally frees the cursor on both paths, including when createBean throws
			// partway through a row.
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	public static List<OrderItem> get(String where, String orderBy){
		// -1 for both paging values means no LIMIT at all, so every matching row is loaded.
		return get(where, orderBy, -1, -1);
	}
	
	/**
	 * Same as get but with no WHERE clause: every row of order_items, paged by the same limit rule
	 * and built with id-only relations.
	 */
	public static List<OrderItem> getAll(String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>();
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// No appendWhere call precedes this query, so the projection, order and limit are the
			// only restrictions.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit_value);
			
			while (cursor.moveToNext()) {
				results.add(createBean(cursor, null, false));
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Builds the whole page through get and returns its first element. Passing limit 1 and offset
	 * 0 avoids building beans that are thrown away. Null covers both no match and a logged
	 * failure.
	 */
	public static OrderItem getFirst(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = get(where, orderBy, limit, offset);
		
		if(results.size() > 0){
			return results.get(0);
		}
		
		return null;
	}
	
	/**
	 * Without paging every matching row is turned into a bean before the first is picked; orderBy
	 * decides which row that is.
	 */
	public static OrderItem getFirst(String where, String orderBy){
		List<OrderItem> results = get(where, orderBy);
		
		if(results.size() > 0){
			return results.get(0);
		}
		
		return null;
	}
	
	/**
	 * Counts matching rows with count(id), which skips rows whose id is NULL, so the result can be
	 * lower than the number of rows the same where text selects. Returns 0 when nothing matches
	 * and also when the query fails.
	 */
	public static long countOf(String where){
		long ammount = 0;
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		// This local array hides the static select field inside this method only; other methods
		// still see the full column list.
		String[] select = new String[]{"count(id) "};
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			queryBuilder.appendWhere(where);
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
			
			// An aggregate with no GROUP BY returns exactly one row, so the loop runs once and
			// ammount takes that count.
			while (cursor.moveToNext()) {
				ammount = cursor.getLong(0);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return ammount;
	}
	
	/**
	 * Queries only the id column and turns each row into an id-only bean through createEmpty,
	 * returning them as WelroRiaInterface elements. Paging and ordering follow get; no relation or
	 * field besides the id is read.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset){
		List<WelroRiaInterface> results = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit_value);
			
			while (cursor.moveToNext()) {
				results.add(createEmpty(cursor));
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Like get, but createBean runs with many true, so every row adds one lookup call per non-null
	 * relation column; a page of 50 rows with 10 relations set on each makes 500 lookups beyond
	 * the main query. Use get when id-only relations are enough.
	 */
	public static List<OrderItem> getFull(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>();
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			queryBuilder.appendWhere(where);
			
			// Same paging rule as get: "offset,count" only when limit is positive and offset is
			// not negative.
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit_value);
			
			while (cursor.moveToNext()) {
				results.add(createBean(cursor, null, true));
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	public static List<OrderItem> getFull(String where, String orderBy){
		// Full load with no LIMIT, so every matching row pays for its relation lookups.
		return getFull(where, orderBy, -1, -1);
	}
	
	/**
	 * Fetches a full page and keeps the first bean; the rest of the page's relation lookups are
	 * still made, so a limit of 1 keeps the cost to one row.
	 */
	public static OrderItem getFirstFull(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = getFull(where, orderBy, limit, offset);
		
		if(results.size() > 0){
			return results.get(0);
		}
		
		return null;
	}
	
	/**
	 * Loads every match fully before taking the first one; null when none matched or the query
	 * failed.
	 */
	public static OrderItem getFirstFull(String where, String orderBy){
		List<OrderItem> results = getFull(where, orderBy);
		
		if(results.size() > 0){
			return results.get(0);
		}
		
		return null;
	}
	
	/**
	 * Loads one row by its UUID with relations resolved. The id's text is placed in the WHERE
	 * clause between double quotes. A null id throws inside the try, so the error is logged and
	 * null is returned rather than propagated.
	 */
	public static OrderItem getFull(UUID id){
		OrderItem role = null;
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			queryBuilder.appendWhere("id = " + "\"" + id.toString() + "\"");
			
			// This query overload has no limit argument; if more than one row came back,
			// moveToFirst reads only the first.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				role = createBean(cursor, null, true);	
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return role;
	}
	
	/**
	 * Every row of the table with relations resolved, paged like getAll; with no paging this makes
	 * one lookup per relation on every row in order_items.
	 */
	public static List<OrderItem> getFullAll(String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>();
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit_value);
			
			while (cursor.moveToNext()) {
				results.add(createBean(cursor, null, true));
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Loads one row by UUID with id-only relations. createBean calls it for the four order-item
	 * links when many is true, and because it builds with false itself those lookups never go
	 * deeper.
	 */
	public static OrderItem getOrderItem(UUID id){
		OrderItem role = null;
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");
			queryBuilder.appendWhere("id = " + "\"" + id.toString() + "\"");
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				role = createBean(cursor, null, false);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return role;
	}
	
	/**
	 * Writes all beans with INSERT OR REPLACE: getInsertOrderItem gathers their values, the
	 * statements are built, then they run in list order. An empty list does nothing, and a null
	 * list throws NullPointerException at isEmpty. Under REPLACE a row clashing with a uniqueness
	 * constraint is deleted and the new values take its place, so fields null in the bean become
	 * NULL in the table.
	 */
	public static void persist(List<OrderItem> beans) throws SQLException{
		if(!beans.isEmpty()){
			long time = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			// The builder holds every bean's values before any SQL is run, so memory grows with
			// the size of the list.
			WelroRiaInsertBuilder insertBuilder = getInsertOrderItem(beans);
			ArrayList<String> queries = new ArrayList<String>();
	
			// rows are inserted in batches of 20 values per statement
			do{
				// do-while always emits at least one statement, and the builder's isNext decides
				// when every tuple has been used. At the 20 per statement stated above, 45 beans
				// give three statements with 20, 20 and 5 rows.
				queries.add("INSERT OR REPLACE INTO " + "order_items" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";");
			}while(insertBuilder.isNext());
			
			// Statements run one by one; if execSQL throws, earlier statements stay applied, later
			// ones do not run, and the exception reaches the caller, since this method catches
			// nothing.
			for(String q : queries){
				database.execSQL(q);
			}
			
			// Logs wall-clock milliseconds for the whole batch under the shared tag at info level.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * One-bean form: a single INSERT OR REPLACE with one value tuple. A null bean is ignored
	 * without touching the database.
	 */
	public static void persist(OrderItem bean) throws SQLException{
		if(bean != null){
			long time = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertBuilder = getInsertOrderItem(bean);
	
			// getNumberOfValues(1) takes the one tuple the single-bean builder holds.
			database.execSQL("INSERT OR REPLACE INTO " + "order_items" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";");
			
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Runs UPDATE with the SET text from updateBuilder.build() on the row whose id equals
	 * bean.getId(), in single quotes; no field of the bean besides its id is read. A null bean is
	 * ignored, and a null id turns into the text 'null', which matches no UUID row.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, OrderItem bean) throws SQLException{
		if(bean != null){
			long time = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			database.execSQL("UPDATE " + "order_items" + " SET " + updateBuilder.build() + " WHERE " + "id" + "=" + "'" + bean.getId() + "'" + ";");

			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Applies the same SET text to every row the raw where text matches; a null where skips the
	 * statement entirely.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, String where) throws SQLException{
		if(where != null){
			long time = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			database.execSQL("UPDATE " + "order_items" + " SET " + updateBuilder.build() + " WHERE " + where + ";");

			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Re-reads the bean's row by its UUID and writes the columns back into that same object, with
	 * id-only relations. It returns that bean, or null if the row is gone, the bean is null or the
	 * query fails. A bean whose id is null throws inside the try, so the error is logged and null
	 * comes back.
	 */
	public static OrderItem refresh(OrderItem bean){
		OrderItem result = null;
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		
		if(bean != null){
			try{ 
				queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("order_items");
				queryBuilder.appendWhere("id = " + "\"" + bean.getId().toString() + "\"");
				
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				// If no row matches, the passed bean keeps its old values; if createBean fails
				// partway, the bean is left partly overwritten while null is returned.
				if (cursor.moveToFirst()) {
					result = createBean(cursor, bean, false);
				}
				
			}catch(Exception e){
				Log.e("TableWelroRia", e.toString());
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		// Callers must check this result rather than the bean they passed, since the bean is not
		// cleared when the row is missing.
		return result;
	}
	
	/**
	 * Reloads the bean's row into the same object in the same way as refresh, but with relations
	 * resolved (many=true).
	 */
	public static OrderItem refreshFull(OrderItem bean){
		OrderItem result = null;
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		
		if(bean != null){
			try{ 
				queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("order_items");
				queryBuilder.appendWhere("id = " + "\"" + bean.getId().toString() + "\"");
				
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					// Relations here are replaced by the objects their own tables return, so any
					// related object the bean held before is dropped.
					result = createBean(cursor, bean, true);
				}
				
			}catch(Exception e){
				Log.e("TableWelroRia", e.toString());
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads 15 columns — id, update time, sync order, active, status, progress status, push type,
	 * synced flag, progress-status time, moved-to id, kitchen and completion times, order id,
	 * quantity and read-only flag — and sets only those fields. Every other field keeps a new
	 * OrderItem's default, and the order is an object built from its id alone.
	 */
	public static List<OrderItem> getOldBean(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// The loop below reads this array by index: 0 is id, 9 moved_to_order_item_id, 12
			// order_id and 14 is_read_only. A change in either place must be mirrored in the
			// other.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "updated_at", "sync_order_column", "active", "status", "progress_status", "push_type", "is_synced", "progress_status_updated_at", "moved_to_order_item_id", "kitchen_notified_at", "completed_at", "order_id", "quantity", "is_read_only"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				// Unlike createBean, each column is read right after the projection above, so this
				// method does not depend on the static select order.
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
				bean.setSyncOrder(!cursor.isNull(2) ? cursor.getLong(2) : null);
				bean.setActive(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
				bean.setStatus(cursor.getString(4) != null ? Status.valueOf(cursor.getString(4)) : null);
				bean.setProgressStatus(cursor.getString(5) != null ? ProgressStatus.valueOf(cursor.getString(5)) : null);
				bean.setPushType(cursor.getString(6) != null ? PushType.valueOf(cursor.getString(6)) : null);
				bean.setSynced(!cursor.isNull(7) ? cursor.getInt(7) > 0 : null);
				bean.setProgressStatusUpdatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
				bean.setMovedToOrderItem(cursor.getString(9) != null ? UUID.fromString(cursor.getString(9)) : null);
				bean.setKitchenNotifiedAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null);
				bean.setCompletedAt(!cursor.isNull(11) ? new Date(cursor.getLong(11)) : null);
				// The order comes back as an object built from its id only, never loaded from its
				// table.
				bean.setOrder(cursor.getString(12) != null ? new Order(UUID.fromString(cursor.getString(12))) : null);
				bean.setQuantity(!cursor.isNull(13) ? cursor.getDouble(13) : null);
				bean.setReadOnly(!cursor.isNull(14) ? cursor.getInt(14) > 0 : null);	
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Fills five fields: id, item name, quantity, place and the gross total after global discount.
	 * All other getters return a new bean's defaults, so these beans must not be written back
	 * through persist, which would replace the full row with mostly null values.
	 */
	public static List<OrderItem> getOrderItemForUserActivity(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// Index 4 is gross_price_total_with_global_discount, read as a double with NULL kept
			// as null.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "item_name", "quantity", "place", "gross_price_total_with_global_discount"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setItemName(cursor.getString(1));
				bean.setQuantity(!cursor.isNull(2) ? cursor.getDouble(2) : null);
				bean.setPlace(cursor.getString(3) != null ? PlaceType.valueOf(cursor.getString(3)) : null);
				bean.setGrossPriceTotalWithGlobalDiscount(!cursor.isNull(4) ? cursor.getDouble(4) : null);
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Ten-column projection: id, progress status, serving order, item name, order, place, kitchen
	 * notification time, creator, completion time and the time-item flag. Order and creator are
	 * objects holding their ids only.
	 */
	public static List<OrderItem> getOrderItemForOpenOrders(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// Positions here drive the reads below; position 7, created_by_user_id, becomes a User
			// built from the id.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "progress_status", "serve_order", "item_name", "order_id", "place", "kitchen_notified_at", "created_by_user_id", "completed_at", "time_item"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setProgressStatus(cursor.getString(1) != null ? ProgressStatus.valueOf(cursor.getString(1)) : null);
				bean.setServingOrder(!cursor.isNull(2) ? cursor.getInt(2) : null);
				bean.setItemName(cursor.getString(3));
				bean.setOrder(cursor.getString(4) != null ? new Order(UUID.fromString(cursor.getString(4))) : null);
				bean.setPlace(cursor.getString(5) != null ? PlaceType.valueOf(cursor.getString(5)) : null);
				bean.setKitchenNotifiedAt(!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null);
				bean.setCreatedByUser(cursor.getString(7) != null ? new User(UUID.fromString(cursor.getString(7))) : null);
				bean.setCompletedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);	
				bean.setTimeItem(!cursor.isNull(9) ? cursor.getInt(9) > 0 : null);	
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Reads only id and item_id, the item coming back as an object that holds its UUID alone, with
	 * no name or price.
	 */
	public static List<OrderItem> getOrderItemWithItem(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "item_id"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setItem(cursor.getString(1) != null ? new Item(UUID.fromString(cursor.getString(1))) : null);
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Widest partial read, 28 columns. The order, parent order item, item, item set, meal size and
	 * category all come back as objects holding their ids only; none is looked up in its own
	 * table.
	 */
	public static List<OrderItem> getOrderItemForKitchenActivity(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// The loop below reads this array strictly by position; 25 is meal_size_id, 26
			// category_id and 27 guest_no.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "created_at", "item_name", "order_id", "place", "order_item_parent_id", "pizza", "service", "item_set_type", "item_id", "item_set_id", "item_name", "serve_order", "quantity", "meal_size_name", "progress_status", "active", "transformed", "pizza_slices", "plates_count", "push_type", "kitchen_notified_at", "weighable", "completed_at", "late_weighted", "meal_size_id", "category_id", "guest_no"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setCreatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
				bean.setItemName(cursor.getString(2));
				bean.setOrder(cursor.getString(3) != null ? new Order(UUID.fromString(cursor.getString(3))) : null);
				bean.setPlace(cursor.getString(4) != null ? PlaceType.valueOf(cursor.getString(4)) : null);
				// A parent order item is kept as an object holding its id, so walking to the
				// parent's fields needs a separate getOrderItem call.
				bean.setOrderItemParent(cursor.getString(5) != null ? new OrderItem(UUID.fromString(cursor.getString(5))) : null);
				bean.setPizza(!cursor.isNull(6) ? cursor.getInt(6) > 0 : null);
				bean.setService(!cursor.isNull(7) ? cursor.getInt(7) > 0 : null);
				bean.setItemSetType(cursor.getString(8) != null ? ItemSet.Type.valueOf(cursor.getString(8)) : null);
				bean.setItem(cursor.getString(9) != null ? new Item(UUID.fromString(cursor.getString(9))) : null);
				bean.setItemSet(cursor.getString(10) != null ? new ItemSet(UUID.fromString(cursor.getString(10))) : null);
				bean.setItemName(cursor.getString(11));
				bean.setServingOrder(!cursor.isNull(12) ? cursor.getInt(12) : null);
				bean.setQuantity(!cursor.isNull(13) ? cursor.getDouble(13) : null);
				bean.setItemSizeName(cursor.getString(14));
				bean.setProgressStatus(cursor.getString(15) != null ? ProgressStatus.valueOf(cursor.getString(15)) : null);
				bean.setActive(!cursor.isNull(16) ? cursor.getInt(16) > 0 : null);
				bean.setTransformed(!cursor.isNull(17) ? cursor.getInt(17) > 0 : null);
				bean.setPizzaSlices(!cursor.isNull(18) ? cursor.getInt(18) : null);
				bean.setPlatesCount(!cursor.isNull(19) ? cursor.getInt(19) : null);
				bean.setPushType(cursor.getString(20) != null ? PushType.valueOf(cursor.getString(20)) : null);
				bean.setKitchenNotifiedAt(!cursor.isNull(21) ? new Date(cursor.getLong(21)) : null);
				bean.setWeighable(!cursor.isNull(22) ? cursor.getInt(22) > 0 : null);
				bean.setCompletedAt(!cursor.isNull(23) ? new Date(cursor.getLong(23)) : null);
				bean.setLateWeighted(!cursor.isNull(24) ? cursor.getInt(24) > 0 : null);
				bean.setMealSize(cursor.getString(25) != null ? new MealSize(UUID.fromString(cursor.getString(25))) : null);
				bean.setCategory(cursor.getString(26) != null ? new Category(UUID.fromString(cursor.getString(26))) : null);
				bean.setGuestNo(!cursor.isNull(27) ? cursor.getInt(27) : null);
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Eleven columns: id, order, place, quantity, the two weighing flags, item name, progress
	 * status, push type, item set type and meal size name.
	 */
	public static List<OrderItem> getOrderItemForKitchenInterface(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			// meal_size_name at position 10 goes to setItemSizeName, the same setter createBean
			// uses for column 3.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "order_id", "place", "quantity", "late_weighted", "weighable", "item_name", "progress_status", "push_type", "item_set_type", "meal_size_name"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setOrder(cursor.getString(1) != null ? new Order(UUID.fromString(cursor.getString(1))) : null);
				bean.setPlace(cursor.getString(2) != null ? PlaceType.valueOf(cursor.getString(2)) : null);
				bean.setQuantity(!cursor.isNull(3) ? cursor.getDouble(3) : null);
				bean.setLateWeighted(!cursor.isNull(4) ? cursor.getInt(4) > 0 : null);
				bean.setWeighable(!cursor.isNull(5) ? cursor.getInt(5) > 0 : null);
				bean.setItemName(cursor.getString(6));
				bean.setProgressStatus(cursor.getString(7) != null ? ProgressStatus.valueOf(cursor.getString(7)) : null);
				bean.setPushType(cursor.getString(8) != null ? PushType.valueOf(cursor.getString(8)) : null);
				bean.setItemSetType(cursor.getString(9) != null ? ItemSet.Type.valueOf(cursor.getString(9)) : null);
				bean.setItemSizeName(cursor.getString(10));
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Five columns: id, item name, quantity, gross total after global discount and guest number.
	 */
	public static List<OrderItem> getOrderItemForSplitActivity(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "item_name", "quantity", "gross_price_total_with_global_discount", "guest_no"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setItemName(cursor.getString(1));
				bean.setQuantity(!cursor.isNull(2) ? cursor.getDouble(2) : null);
				bean.setGrossPriceTotalWithGlobalDiscount(!cursor.isNull(3) ? cursor.getDouble(3) : null);
				bean.setGuestNo(!cursor.isNull(4) ? cursor.getInt(4) : null);
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Reads id, is_synced, is_read_only and sync_order_column into the matching bean fields, four
	 * columns in all.
	 */
	public static List<OrderItem> getOrderItemPushStatus(String where, String orderBy, int limit, int offset){
		List<OrderItem> results = new ArrayList<OrderItem>(); 
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder;
		String limit_value = null;
		
		try{ 
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("order_items");	
			queryBuilder.appendWhere(where);
			
			if(limit > 0 && offset > -1){
				limit_value = String.valueOf(offset) + "," + String.valueOf(limit);
			}
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "is_synced", "is_read_only", "sync_order_column"}, null, null, null, null, orderBy, limit_value);
			
			while(cursor.moveToNext()){
				OrderItem bean = new OrderItem();
					
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setSynced(!cursor.isNull(1) ? cursor.getInt(1) > 0 : null);
				bean.setReadOnly(!cursor.isNull(2) ? cursor.getInt(2) > 0 : null);
				bean.setSyncOrder(!cursor.isNull(3) ? cursor.getLong(3) : null);
				
				results.add(bean);
			}
			
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	////////////////////////////////////////////////////////////////////
	//WelroRia json and other data functions
	////////////////////////////////////////////////////////////////////
	
	public static OrderItem parseBean(JSONObject jsonBean, DateFormat dateFormater) throws Exception{
		// Parses one JSON object into a new OrderItem whose relations are objects built from their
		// ids. Keys read through isNull may be absent or JSON null and become null; keys read
		// straight through getBoolean, getDouble or getInt must be present and convertible, or
		// JSONException propagates, since nothing here catches. Bad enum names, UUID text and date
		// strings also throw to the caller.
		OrderItem bean = new OrderItem();
		// org.json's isNull is true both for a missing key and for JSON null, so either case
		// leaves the field null.
		bean.setStatus(!jsonBean.isNull("status") ? Status.valueOf(jsonBean.getString("status")) : null);
		bean.setProgressStatus(!jsonBean.isNull("progress_status") ? ProgressStatus.valueOf(jsonBean.getString("progress_status")) : null);
		bean.setItemName(!jsonBean.isNull("item_name") ? jsonBean.getString("item_name") : null);
		bean.setItemSizeName(!jsonBean.isNull("meal_size_name") ? jsonBean.getString("meal_size_name") : null);
		bean.setCategoryName(!jsonBean.isNull("category_name") ? jsonBean.getString("category_name") : null);
		bean.setQuantityType(!jsonBean.isNull("quantity_type") ? jsonBean.getString("quantity_type") : null);
		bean.setTaxName(!jsonBean.isNull("tax_name") ? jsonBean.getString("tax_name") : null);
		bean.setTaxCode(!jsonBean.isNull("tax_code") ? jsonBean.getString("tax_code") : null);
		bean.setItemTypeName(!jsonBean.isNull("item_type_name") ? jsonBean.getString("item_type_name") : null);
		bean.setMainType(!jsonBean.isNull("main_type") ? jsonBean.getString("main_type") : null);
		bean.setSubType(!jsonBean.isNull("sub_type") ? jsonBean.getString("sub_type") : null);
		bean.setAssignedCode(!jsonBean.isNull("assigned_code") ? jsonBean.getString("assigned_code") : null);
		// item_type_id must be UUID text when present; anything else makes UUID.fromString throw
		// out of parseBean.
		bean.setItemTypeId(!jsonBean.isNull("item_type_id") ? UUID.fromString(jsonBean.getString("item_type_id")) : null);
		bean.setType(!jsonBean.isNull("type") ? jsonBean.getString("type") : null);
		bean.setGTU(!jsonBean.isNull("gtu_code") ? jsonBean.getString("gtu_code") : null);
		// include_service, transformed and service are required. getBoolean accepts JSON true or
		// false and the strings "true" or "false" in any case, and throws for anything else,
		// including null.
		bean.setIncludeService(jsonBean.getBoolean("include_service"));
		bean.setTransformed(jsonBean.getBoolean("transformed"));
		bean.setService(jsonBean.getBoolean("service"));
		// Quantity, prices, discounts and taxes are all required. getDouble also accepts numeric
		// strings, so "12.50" becomes 12.5, while a missing key or JSON null throws.
		bean.setQuantity(jsonBean.getDouble("quantity"));
		bean.setNetPrice(jsonBean.getDouble("net_price"));
		bean.setNetPricePure(jsonBean.getDouble("net_price_pure"));
		bean.setNetPriceSingle(jsonBean.getDouble("net_price_single"));
		bean.setNetPriceIngredients(jsonBean.getDouble("net_price_ingredients"));
		bean.setNetPriceIngredientsTotal(jsonBean.getDouble("net_price_ingredients_total"));
		bean.setNetPriceTotal(jsonBean.getDouble("net_price_total"));
		bean.setGrossPrice(jsonBean.getDouble("gross_price"));
		bean.setGrossPricePure(jsonBean.getDouble("gross_price_pure"));
		bean.setGrossPriceTotal(jsonBean.getDouble("gross_price_total"));
		bean.setGrossPriceSingle(jsonBean.getDouble("gross_price_single"));
		bean.setGrossPriceIngredients(jsonBean.getDouble("gross_price_ingredients"));
		bean.setGrossPriceIngredientsTotal(jsonBean.getDouble("gross_price_ingredients_total"));
		bean.setDiscountItem(jsonBean.getDouble("discount_item"));
		bean.setDiscountIngredients(jsonBean.getDouble("discount_ingredients"));
		bean.setDiscountTotal(jsonBean.getDouble("discount_total"));
		bean.setGlobalDiscountPortion(jsonBean.getDouble("global_discount_portion"));
		bean.setTaxRate(jsonBean.getDouble("tax_percent"));
		bean.setTaxItem(jsonBean.getDouble("tax_item"));
		bean.setTaxIngredients(jsonBean.getDouble("tax_ingredients"));
		bean.setTaxTotal(jsonBean.getDouble("tax_total"));
		bean.setGrossPriceTotalWithGlobalDiscount(jsonBean.getDouble("gross_price_total_with_global_discount"));
		bean.setNetPriceTotalWithGlobalDiscount(jsonBean.getDouble("net_price_total_with_global_discount"));
		bean.setTaxTotalWithGlobalDiscount(jsonBean.getDouble("tax_total_with_global_discount"));
		bean.setGrossPriceWithGlobalDiscount(jsonBean.getDouble("gross_price_with_global_discount"));
		bean.setNetPriceWithGlobalDiscount(jsonBean.getDouble("net_price_with_global_discount"));
		bean.setSingleServicePrice(jsonBean.getDouble("single_service_price"));
		bean.setMinPrice(jsonBean.getDouble("min_price"));
		bean.setMaxPrice(jsonBean.getDouble("max_price"));
		bean.setPriceChange(jsonBean.getDouble("price_change"));
		bean.setGrossPriceTotalPure(jsonBean.getDouble("gross_price_total_pure"));
		bean.setNetPriceTotalPure(jsonBean.getDouble("net_price_total_pure"));
		bean.setTaxTotalPure(jsonBean.getDouble("tax_total_pure"));
		// serve_order, pizza_slices and plates_count are required; getInt truncates a fractional
		// number, so 2.9 becomes 2.
		bean.setServingOrder(jsonBean.getInt("serve_order"));
		bean.setPizzaSlices(jsonBean.getInt("pizza_slices"));
		bean.setPlatesCount(jsonBean.getInt("plates_count"));
		// guest_no is optional here and stays null when absent, unlike the three counts before it.
		bean.setGuestNo(!jsonBean.isNull("guest_no") ? jsonBean.getInt("guest_no") : null);
		bean.setPizza(jsonBean.getBoolean("pizza"));
		bean.setDelivery(jsonBean.getBoolean("delivery"));
		// Enum keys are optional, but a present name the enum lacks throws
		// IllegalArgumentException out of parseBean.
		bean.setPriceType(!jsonBean.isNull("price_type") ? PriceType.valueOf(jsonBean.getString("price_type")) : null);
		bean.setPlace(!jsonBean.isNull("place") ? PlaceType.valueOf(jsonBean.getString("place")) : null);
		bean.setPreviousPlace(!jsonBean.isNull("previous_place") ? PlaceType.valueOf(jsonBean.getString("previous_place")) : null);
		bean.setItemSetType(!jsonBean.isNull("item_set_type") ? ItemSet.Type.valueOf(jsonBean.getString("item_set_type")) : null);
		// smart_schank_released, weighable and late_weighted are required; the three flags after
		// them are optional.
		bean.setSmartSchankReleased(jsonBean.getBoolean("smart_schank_released"));
		bean.setWeighable(jsonBean.getBoolean("weighable"));
		bean.setLateWeighted(jsonBean.getBoolean("late_weighted"));
		bean.setSettleTime(!jsonBean.isNull("settle_time") ? jsonBean.getBoolean("settle_time") : null);
		bean.setTimeItem(!jsonBean.isNull("time_item") ? jsonBean.getBoolean("time_item") : null);
		bean.setPaidWithLoyaltyCard(!jsonBean.isNull("paid_with_loyalty_card") ? jsonBean.getBoolean("paid_with_loyalty_card") : null);
		// Dates go through the supplied DateFormat; a malformed string throws ParseException and
		// no bean is returned.
		bean.setKitchenNotifiedAt(!jsonBean.isNull("kitchen_notified_at") ? dateFormater.parse(jsonBean.getString("kitchen_notified_at")) : null);
		bean.setCompletedAt(!jsonBean.isNull("completed_at") ? dateFormater.parse(jsonBean.getString("completed_at")) : null);
		bean.setStartedAt(!jsonBean.isNull("started_at") ? dateFormater.parse(jsonBean.getString("started_at")) : null);
		bean.setStoppedAt(!jsonBean.isNull("stopped_at") ? dateFormater.parse(jsonBean.getString("stopped_at")) : null);
		// entry and deposit are required booleans, unlike the optional dates around them.
		bean.setEntry(jsonBean.getBoolean("entry"));
		bean.setDeposit(jsonBean.getBoolean("deposit"));
		// Each relation is an object built from the UUID text alone; no table is read, so related
		// data must be loaded separately if needed.
		bean.setCategory(!jsonBean.isNull("category_id") ? new Category(UUID.fromString(jsonBean.getString("category_id"))) : null);
		bean.setTax(!jsonBean.isNull("tax_id") ? new Tax(UUID.fromString(jsonBean.getString("tax_id"))) : null);
		bean.setItem(!jsonBean.isNull("item_id") ? new Item(UUID.fromString(jsonBean.getString("item_id"))) : null);
		bean.setItemSetGroup(!jsonBean.isNull("item_set_group_id") ? new ItemSetGroup(UUID.fromString(jsonBean.getString("item_set_group_id"))) : null);
		bean.setOrder(!jsonBean.isNull("order_id") ? new Order(UUID.fromString(jsonBean.getString("order_id"))) : null);
		bean.setMealSize(!jsonBean.isNull("meal_size_id") ? new MealSize(UUID.fromString(jsonBean.getString("meal_size_id"))) : null);
		bean.setDeletedByUser(!jsonBean.isNull("deleted_by_user_id") ? new User(UUID.fromString(jsonBean.getString("deleted_by_user_id"))) : null);
		bean.setRefundedByUser(!jsonBean.isNull("refunded_by_user_id") ? new User(UUID.fromString(jsonBean.getString("refunded_by_user_id"))) : null);
		bean.setCreatedByUser(!jsonBean.isNull("created_by_user_id") ? new User(UUID.fromString(jsonBean.getString("created_by_user_id"))) : null);
		bean.setItemSet(!jsonBean.isNull("item_set_id") ? new ItemSet(UUID.fromString(jsonBean.getString("item_set_id"))) : null);
		bean.setOrderItemParent(!jsonBean.isNull("order_item_parent_id") ? new OrderItem(UUID.fromString(jsonBean.getString("order_item_parent_id"))) : null);
		bean.setOrderItemService(!jsonBean.isNull("order_item_service_id") ? new OrderItem(UUID.fromString(jsonBean.getString("order_item_service_id"))) : null);
		bean.setStartOrderItem(!jsonBean.isNull("start_order_item_id") ? new OrderItem(UUID.fromString(jsonBean.getString("start_order_item_id"))) : null);
		// moved_to_order_item_id stays a bare UUID here too, matching createBean.
		bean.setMovedToOrderItem(!jsonBean.isNull("moved_to_order_item_id") ? UUID.fromString(jsonBean.getString("moved_to_order_item_id")) : null);
		bean.setRefundedToOrderItem(!jsonBean.isNull("refunded_to_order_item_id") ? new OrderItem(UUID.fromString(jsonBean.getString("refunded_to_order_item_id"))) : null);
		bean.setPushType(!jsonBean.isNull("push_type") ? PushType.valueOf(jsonBean.getString("push_type")) : null);
		bean.setMenu(!jsonBean.isNull("menu_id") ? new Menu(UUID.fromString(jsonBean.getString("menu_id"))) : null);
		bean.setPayment(!jsonBean.isNull("payment_id") ? new Payment(UUID.fromString(jsonBean.getString("payment_id"))) : null);
		// stock_effect parses through OrderItem.StockEffect and source through
		// PushableAbstractBean.Source.
		bean.setStockEffect(!jsonBean.isNull("stock_effect") ? OrderItem.StockEffect.valueOf(jsonBean.getString("stock_effect")) : null);
		bean.setPaidAt(!jsonBean.isNull("paid_at") ? dateFormater.parse(jsonBean.getString("paid_at")) : null);
		bean.setProgressStatusUpdatedAt(!jsonBean.isNull("progress_status_updated_at") ? dateFormater.parse(jsonBean.getString("progress_status_updated_at")) : null);
		bean.setRefundedAt(!jsonBean.isNull("refunded_at") ? dateFormater.parse(jsonBean.getString("refunded_at")) : null);
		bean.setDisableVirtualDebt(!jsonBean.isNull("disable_virtual_debt") ? jsonBean.getBoolean("disable_virtual_debt") : null);
		// id, sync_record_last_update and sync_order_column are the keys read here beyond the
		// pushable list. removable_included_ingredients, transaction_id, _id, is_synced and
		// is_read_only are never read, so a parsed bean keeps its defaults for them.
		bean.setId(!jsonBean.isNull("id") ? UUID.fromString(jsonBean.getString("id")) : null);
		bean.setCreatedAt(!jsonBean.isNull("created_at") ? dateFormater.parse(jsonBean.getString("created_at")) : null);
		bean.setUpdatedAt(!jsonBean.isNull("updated_at") ? dateFormater.parse(jsonBean.getString("updated_at")) : null);
		bean.setLastSyncAt(!jsonBean.isNull("sync_record_last_update") ? dateFormater.parse(jsonBean.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!jsonBean.isNull("sync_order_column") ? jsonBean.getLong("sync_order_column") : null);
		// active is required, unlike the optional keys around it.
		bean.setActive(jsonBean.getBoolean("active"));
		bean.setSource(!jsonBean.isNull("source") ? PushableAbstractBean.Source.valueOf(jsonBean.getString("source")) : null);
				
		return bean;
	}
	
	public static JSONObject getJSONObject(OrderItem bean, WelroRiaDateInferface dateFormater) throws JSONException{	
		// Builds the JSON form of a bean with the keys listed by getPushableAttributes, in the
		// same order. Null fields are passed to put as null, which org.json treats as removing the
		// key, so an empty field is absent from the output rather than JSON null. A related object
		// that is set must carry an id, since getId().toString() is called on it.
		JSONObject object = new JSONObject();
		object.put("status", bean.getStatus() != null ? bean.getStatus().toString() : null);
		object.put("progress_status", bean.getProgressStatus() != null ? bean.getProgressStatus().toString() : null);
		object.put("item_name", bean.getItemName() != null ? bean.getItemName() : null);
		object.put("meal_size_name", bean.getItemSizeName() != null ? bean.getItemSizeName() : null);
		object.put("category_name", bean.getCategoryName() != null ? bean.getCategoryName() : null);
		object.put("quantity_type", bean.getQuantityType() != null ? bean.getQuantityType() : null);
		object.put("tax_name", bean.getTaxName() != null ? bean.getTaxName() : null);
		object.put("tax_code", bean.getTaxCode() != null ? bean.getTaxCode() : null);
		object.put("item_type_name", bean.getItemTypeName() != null ? bean.getItemTypeName() : null);
		object.put("main_type", bean.getMainType() != null ? bean.getMainType() : null);
		object.put("sub_type", bean.getSubType() != null ? bean.getSubType() : null);
		object.put("assigned_code", bean.getAssignedCode() != null ? bean.getAssignedCode() : null);
		// UUIDs and enums are written as their toString text, the form parseBean reads back with
		// UUID.fromString and valueOf.
		object.put("item_type_id", bean.getItemTypeId() != null ? bean.getItemTypeId().toString() : null);
		object.put("type", bean.getType() != null ? bean.getType() : null);
		object.put("gtu_code", bean.getGTU() != null ? bean.getGTU() : null);
		object.put("include_service", bean.isIncludeService());
		object.put("transformed", bean.isTransformed());
		object.put("service", bean.isService());
		// Numeric and boolean values are put as the getters return them, without the null guard
		// used for strings.
		object.put("quantity", bean.getQuantity());
		object.put("net_price", bean.getNetPrice());
		object.put("net_price_pure", bean.getNetPricePure());
		object.put("net_price_single", bean.getNetPriceSingle());
		object.put("net_price_ingredients", bean.getNetPriceIngredients());
		object.put("net_price_ingredients_total", bean.getNetPriceIngredientsTotal());
		object.put("net_price_total", bean.getNetPriceTotal());
		object.put("gross_price", bean.getGrossPrice());
		object.put("gross_price_pure", bean.getGrossPricePure());
		object.put("gross_price_total", bean.getGrossPriceTotal());
		object.put("gross_price_single", bean.getGrossPriceSingle());
		object.put("gross_price_ingredients", bean.getGrossPriceIngredients());
		object.put("gross_price_ingredients_total", bean.getGrossPriceIngredientsTotal());
		object.put("discount_item", bean.getDiscountItem());
		object.put("discount_ingredients", bean.getDiscountIngredients());
		object.put("discount_total", bean.getDiscountTotal());
		object.put("global_discount_portion", bean.getGlobalDiscountPortion());
		object.put("tax_percent", bean.getTaxRate());
		object.put("tax_item", bean.getTaxItem());
		object.put("tax_ingredients", bean.getTaxIngredients());
		object.put("tax_total", bean.getTaxTotal());
		object.put("gross_price_total_with_global_discount", bean.getGrossPriceTotalWithGlobalDiscount());
		object.put("net_price_total_with_global_discount", bean.getNetPriceTotalWithGlobalDiscount());
		object.put("tax_total_with_global_discount", bean.getTaxTotalWithGlobalDiscount());
		object.put("gross_price_with_global_discount", bean.getGrossPriceWithGlobalDiscount());
		object.put("net_price_with_global_discount", bean.getNetPriceWithGlobalDiscount());
		object.put("single_service_price", bean.getSingleServicePrice());
		object.put("min_price", bean.getMinPrice());
		object.put("max_price", bean.getMaxPrice());
		object.put("price_change", bean.getPriceChange());
		object.put("gross_price_total_pure", bean.getGrossPriceTotalPure());
		object.put("net_price_total_pure", bean.getNetPriceTotalPure());
		object.put("tax_total_pure", bean.getTaxTotalPure());
		object.put("serve_order", bean.getServingOrder());
		object.put("pizza_slices", bean.getPizzaSlices());
		object.put("plates_count", bean.getPlatesCount());
		object.put("guest_no", bean.getGuestNo());
		object.put("pizza", bean.isPizza());
		object.put("delivery", bean.isDelivery());
		object.put("price_type", bean.getPriceType() != null ? bean.getPriceType().toString() : null);
		object.put("place", bean.getPlace() != null ? bean.getPlace().toString() : null);
		object.put("previous_place", bean.getPreviousPlace() != null ? bean.getPreviousPlace().toString() : null);
		object.put("item_set_type", bean.getItemSetType() != null ? bean.getItemSetType().toString() : null);
		object.put("smart_schank_released", bean.isSmartSchankReleased());
		object.put("weighable", bean.isWeighable());
		object.put("late_weighted", bean.isLateWeighted());
		object.put("settle_time", bean.isSettleTime());
		object.put("time_item", bean.isTimeItem());
		object.put("paid_with_loyalty_card", bean.isPaidWithLoyaltyCard());
		// Each non-null date is converted by dateFormater.parse, which takes a Date here; a null
		// date puts null and so leaves the key out.
		object.put("kitchen_notified_at", bean.getKitchenNotifiedAt() != null ? dateFormater.parse(bean.getKitchenNotifiedAt()) : null);
		object.put("completed_at", bean.getCompletedAt() != null ? dateFormater.parse(bean.getCompletedAt()) : null);
		object.put("started_at", bean.getStartedAt() != null ? dateFormater.parse(bean.getStartedAt()) : null);
		object.put("stopped_at", bean.getStoppedAt() != null ? dateFormater.parse(bean.getStoppedAt()) : null);
		object.put("entry", bean.isEntry());
		object.put("deposit", bean.isDeposit());
		// Relations are written as the related object's id text only, never its fields.
		object.put("category_id", bean.getCategory() != null ? bean.getCategory().getId().toString() : null);
		object.put("tax_id", bean.getTax() != null ? bean.getTax().getId().toString() : null);
		object.put("item_id", bean.getItem() != null ? bean.getItem().getId().toString() : null);
		object.put("item_set_group_id", bean.getItemSetGroup() != null ? bean.getItemSetGroup().getId().toString() : null);
		object.put("order_id", bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
		object.put("meal_size_id", bean.getMealSize() != null ? bean.getMealSize().getId().toString() : null);
		object.put("deleted_by_user_id", bean.getDeletedByUser() != null ? bean.getDeletedByUser().getId().toString() : null);
		object.put("refunded_by_user_id", bean.getRefundedByUser() != null ? bean.getRefundedByUser().getId().toString() : null);
		object.put("created_by_user_id", bean.getCreatedByUser() != null ? bean.getCreatedByUser().getId().toString() : null);
		object.put("item_set_id", bean.getItemSet() != null ? bean.getItemSet().getId().toString() : null);
		object.put("order_item_parent_id", bean.getOrderItemParent() != null ? bean.getOrderItemParent().getId().toString() : null);
		object.put("order_item_service_id", bean.getOrderItemService() != null ? bean.getOrderItemService().getId().toString() : null);
		object.put("start_order_item_id", bean.getStartOrderItem() != null ? bean.getStartOrderItem().getId().toString() : null);
		// moved_to_order_item_id is already a UUID, so its own toString is used without a getId
		// step.
		object.put("moved_to_order_item_id", bean.getMovedToOrderItem() != null ? bean.getMovedToOrderItem().toString() : null);
		object.put("refunded_to_order_item_id", bean.getRefundedToOrderItem() != null ? bean.getRefundedToOrderItem().getId().toString() : null);
		object.put("push_type", bean.getPushType() != null ? bean.getPushType().toString() : null);
		object.put("menu_id", bean.getMenu() != null ? bean.getMenu().getId().toString() : null);
		object.put("payment_id", bean.getPayment() != null ? bean.getPayment().getId().toString() : null);
		object.put("stock_effect", bean.getStockEffect() != null ? bean.getStockEffect().toString() : null);
		object.put("paid_at", bean.getPaidAt() != null ? dateFormater.parse(bean.getPaidAt()) : null);
		object.put("progress_status_updated_at", bean.getProgressStatusUpdatedAt() != null ? dateFormater.parse(bean.getProgressStatusUpdatedAt()) : null);
		object.put("refunded_at", bean.getRefundedAt() != null ? dateFormater.parse(bean.getRefundedAt()) : null);
		object.put("disable_virtual_debt", bean.isDisableVirtualDebt());
		object.put("created_at", bean.getCreatedAt() != null ? dateFormater.parse(bean.getCreatedAt()) : null);
		object.put("updated_at", bean.getUpdatedAt() != null ? dateFormater.parse(bean.getUpdatedAt()) : null);
		// active and source close the object; id and the sync bookkeeping keys are not written.
		object.put("active", bean.isActive());
		object.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
		
		return object;
	}
	
	public static JSONArray getPullableAttributes() throws JSONException{		
		// Lists the JSON keys parseBean reads, in its read order: the 100 pushable keys plus id,
		// sync_record_last_update and sync_order_column, 103 in all. A new pulled column has to be
		// added both here and in parseBean before its value can reach the bean.
		JSONArray array = new JSONArray();
		array.put("status");
		array.put("progress_status");
		array.put("item_name");
		array.put("meal_size_name");
		array.put("category_name");
		array.put("quantity_type");
		array.put("tax_name");
		array.put("tax_code");
		array.put("item_type_name");
		array.put("main_type");
		array.put("sub_type");
		array.put("assigned_code");
		array.put("item_type_id");
		array.put("type");
		array.put("gtu_code");
		// The three boolean keys from here on are the ones parseBean reads with getBoolean and no
		// null check.
		array.put("include_service");
		array.put("transformed");
		array.put("service");
		array.put("quantity");
		array.put("net_price");
		array.put("net_price_pure");
		array.put("net_price_single");
		array.put("net_price_ingredients");
		array.put("net_price_ingredients_total");
		array.put("net_price_total");
		array.put("gross_price");
		array.put("gross_price_pure");
		array.put("gross_price_total");
		array.put("gross_price_single");
		array.put("gross_price_ingredients");
		array.put("gross_price_ingredients_total");
		array.put("discount_item");
		array.put("discount_ingredients");
		array.put("discount_total");
		array.put("global_discount_portion");
		array.put("tax_percent");
		array.put("tax_item");
		array.put("tax_ingredients");
		array.put("tax_total");
		array.put("gross_price_total_with_global_discount");
		array.put("net_price_total_with_global_discount");
		array.put("tax_total_with_global_discount");
		array.put("gross_price_with_global_discount");
		array.put("net_price_with_global_discount");
		array.put("single_service_price");
		array.put("min_price");
		array.put("max_price");
		array.put("price_change");
		array.put("gross_price_total_pure");
		array.put("net_price_total_pure");
		array.put("tax_total_pure");
		array.put("serve_order");
		array.put("pizza_slices");
		array.put("plates_count");
		array.put("guest_no");
		array.put("pizza");
		array.put("delivery");
		array.put("price_type");
		array.put("place");
		array.put("previous_place");
		array.put("item_set_type");
		array.put("smart_schank_released");
		array.put("weighable");
		array.put("late_weighted");
		array.put("settle_time");
		array.put("time_item");
		array.put("paid_with_loyalty_card");
		array.put("kitchen_notified_at");
		array.put("completed_at");
		array.put("started_at");
		array.put("stopped_at");
		array.put("entry");
		array.put("deposit");
		array.put("category_id");
		array.put("tax_id");
		array.put("item_id");
		array.put("item_set_group_id");
		array.put("order_id");
		array.put("meal_size_id");
		array.put("deleted_by_user_id");
		array.put("refunded_by_user_id");
		array.put("created_by_user_id");
		array.put("item_set_id");
		array.put("order_item_parent_id");
		array.put("order_item_service_id");
		array.put("start_order_item_id");
		array.put("moved_to_order_item_id");
		array.put("refunded_to_order_item_id");
		array.put("push_type");
		array.put("menu_id");
		array.put("payment_id");
		array.put("stock_effect");
		array.put("paid_at");
		array.put("progress_status_updated_at");
		array.put("refunded_at");
		array.put("disable_virtual_debt");
		// id sits between disable_virtual_debt and created_at, the same place parseBean reads it.
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		// sync_order_column is the one key here that parseBean reads as a long.
		array.put("sync_order_column");
		array.put("active");
		array.put("source");
		
		return array;
	}
	
	public static JSONArray getPushableAttributes() throws JSONException{	
		// Header for getPushableRow: name i here labels value i of each row, 100 entries, so the
		// two methods must change together. It holds the same keys getJSONObject writes and leaves
		// out id and the sync bookkeeping columns.
		JSONArray array = new JSONArray();	
		array.put("status");
		array.put("progress_status");
		array.put("item_name");
		array.put("meal_size_name");
		array.put("category_name");
		array.put("quantity_type");
		array.put("tax_name");
		array.put("tax_code");
		array.put("item_type_name");
		array.put("main_type");
		array.put("sub_type");
		array.put("assigned_code");
		array.put("item_type_id");
		array.put("type");
		array.put("gtu_code");
		array.put("include_service");
		array.put("transformed");
		array.put("service");
		array.put("quantity");
		array.put("net_price");
		array.put("net_price_pure");
		array.put("net_price_single");
		array.put("net_price_ingredients");
		array.put("net_price_ingredients_total");
		array.put("net_price_total");
		array.put("gross_price");
		array.put("gross_price_pure");
		array.put("gross_price_total");
		array.put("gross_price_single");
		array.put("gross_price_ingredients");
		array.put("gross_price_ingredients_total");
		array.put("discount_item");
		array.put("discount_ingredients");
		array.put("discount_total");
		array.put("global_discount_portion");
		array.put("tax_percent");
		array.put("tax_item");
		array.put("tax_ingredients");
		array.put("tax_total");
		array.put("gross_price_total_with_global_discount");
		array.put("net_price_total_with_global_discount");
		array.put("tax_total_with_global_discount");
		array.put("gross_price_with_global_discount");
		array.put("net_price_with_global_discount");
		array.put("single_service_price");
		array.put("min_price");
		array.put("max_price");
		array.put("price_change");
		array.put("gross_price_total_pure");
		array.put("net_price_total_pure");
		array.put("tax_total_pure");
		array.put("serve_order");
		array.put("pizza_slices");
		array.put("plates_count");
		array.put("guest_no");
		array.put("pizza");
		array.put("delivery");
		array.put("price_type");
		array.put("place");
		array.put("previous_place");
		array.put("item_set_type");
		array.put("smart_schank_released");
		array.put("weighable");
		array.put("late_weighted");
		array.put("settle_time");
		array.put("time_item");
		array.put("paid_with_loyalty_card");
		array.put("kitchen_notified_at");
		array.put("completed_at");
		array.put("started_at");
		array.put("stopped_at");
		array.put("entry");
		array.put("deposit");
		array.put("category_id");
		array.put("tax_id");
		array.put("item_id");
		array.put("item_set_group_id");
		array.put("order_id");
		array.put("meal_size_id");
		array.put("deleted_by_user_id");
		array.put("refunded_by_user_id");
		array.put("created_by_user_id");
		array.put("item_set_id");
		array.put("order_item_parent_id");
		array.put("order_item_service_id");
		array.put("start_order_item_id");
		array.put("moved_to_order_item_id");
		array.put("refunded_to_order_item_id");
		array.put("push_type");
		array.put("menu_id");
		array.put("payment_id");
		array.put("stock_effect");
		array.put("paid_at");
		array.put("progress_status_updated_at");
		array.put("refunded_at");
		array.put("disable_virtual_debt");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");
		return array;
	}
	
	public static JSONArray getPushableRow(OrderItem bean, WelroRiaDateInferface dateFormater) throws JSONException{
		// Positional form of getJSONObject: values appended in getPushableAttributes order.
		// JSONArray.put keeps a null as an entry, so positions stay aligned when fields are empty;
		// a bean with no status still has an entry at index 0, holding null.
		JSONArray row = new JSONArray();
		row.put(bean.getStatus() != null ? bean.getStatus().toString() : null);
		row.put(bean.getProgressStatus() != null ? bean.getProgressStatus().toString() : null);
		row.put(bean.getItemName() != null ? bean.getItemName() : null);
		row.put(bean.getItemSizeName() != null ? bean.getItemSizeName() : null);
		row.put(bean.getCategoryName() != null ? bean.getCategoryName() : null);
		row.put(bean.getQuantityType() != null ? bean.getQuantityType() : null);
		row.put(bean.getTaxName() != null ? bean.getTaxName() : null);
		row.put(bean.getTaxCode() != null ? bean.getTaxCode() : null);
		row.put(bean.getItemTypeName() != null ? bean.getItemTypeName() : null);
		row.put(bean.getMainType() != null ? bean.getMainType() : null);
		row.put(bean.getSubType() != null ? bean.getSubType() : null);
		row.put(bean.getAssignedCode() != null ? bean.getAssignedCode() : null);
		row.put(bean.getItemTypeId() != null ? bean.getItemTypeId().toString() : null);
		row.put(bean.getType() != null ? bean.getType() : null);
		row.put(bean.getGTU() != null ? bean.getGTU() : null);
		// Boolean and numeric values are appended as the getters return them, with no conversion.
		row.put(bean.isIncludeService());
		row.put(bean.isTransformed());
		row.put(bean.isService());
		row.put(bean.getQuantity());
		row.put(bean.getNetPrice());
		row.put(bean.getNetPricePure());
		row.put(bean.getNetPriceSingle());
		row.put(bean.getNetPriceIngredients());
		row.put(bean.getNetPriceIngredientsTotal());
		row.put(bean.getNetPriceTotal());
		row.put(bean.getGrossPrice());
		row.put(bean.getGrossPricePure());
		row.put(bean.getGrossPriceTotal());
		row.put(bean.getGrossPriceSingle());
		row.put(bean.getGrossPriceIngredients());
		row.put(bean.getGrossPriceIngredientsTotal());
		row.put(bean.getDiscountItem());
		row.put(bean.getDiscountIngredients());
		row.put(bean.getDiscountTotal());
		row.put(bean.getGlobalDiscountPortion());
		row.put(bean.getTaxRate());
		row.put(bean.getTaxItem());
		row.put(bean.getTaxIngredients());
		row.put(bean.getTaxTotal());
		row.put(bean.getGrossPriceTotalWithGlobalDiscount());
		row.put(bean.getNetPriceTotalWithGlobalDiscount());
		row.put(bean.getTaxTotalWithGlobalDiscount());
		row.put(bean.getGrossPriceWithGlobalDiscount());
		row.put(bean.getNetPriceWithGlobalDiscount());
		row.put(bean.getSingleServicePrice());
		row.put(bean.getMinPrice());
		row.put(bean.getMaxPrice());
		row.put(bean.getPriceChange());
		row.put(bean.getGrossPriceTotalPure());
		row.put(bean.getNetPriceTotalPure());
		row.put(bean.getTaxTotalPure());
		row.put(bean.getServingOrder());
		row.put(bean.getPizzaSlices());
		row.put(bean.getPlatesCount());
		// guest_no is appended even when null, so the position of every later value is unchanged.
		row.put(bean.getGuestNo());
		row.put(bean.isPizza());
		row.put(bean.isDelivery());
		row.put(bean.getPriceType() != null ? bean.getPriceType().toString() : null);
		row.put(bean.getPlace() != null ? bean.getPlace().toString() : null);
		row.put(bean.getPreviousPlace() != null ? bean.getPreviousPlace().toString() : null);
		row.put(bean.getItemSetType() != null ? bean.getItemSetType().toString() : null);
		row.put(bean.isSmartSchankReleased());
		row.put(bean.isWeighable());
		row.put(bean.isLateWeighted());
		row.put(bean.isSettleTime());
		row.put(bean.isTimeItem());
		row.put(bean.isPaidWithLoyaltyCard());
		// Each date is converted by dateFormater.parse, and a null date is appended as a null
		// entry, not skipped.
		row.put(bean.getKitchenNotifiedAt() != null ? dateFormater.parse(bean.getKitchenNotifiedAt()) : null);
		row.put(bean.getCompletedAt() != null ? dateFormater.parse(bean.getCompletedAt()) : null);
		row.put(bean.getStartedAt() != null ? dateFormater.parse(bean.getStartedAt()) : null);
		row.put(bean.getStoppedAt() != null ? dateFormater.parse(bean.getStoppedAt()) : null);
		row.put(bean.isEntry());
		row.put(bean.isDeposit());
		// Relations contribute only their id text; a related object with a null id throws
		// NullPointerException and no row is returned.
		row.put(bean.getCategory() != null ? bean.getCategory().getId().toString() : null);
		row.put(bean.getTax() != null ? bean.getTax().getId().toString() : null);
		row.put(bean.getItem() != null ? bean.getItem().getId().toString() : null);
		row.put(bean.getItemSetGroup() != null ? bean.getItemSetGroup().getId().toString() : null);
		row.put(bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
		row.put(bean.getMealSize() != null ? bean.getMealSize().getId().toString() : null);
		row.put(bean.getDeletedByUser() != null ? bean.getDeletedByUser().getId().toString() : null);
		row.put(bean.getRefundedByUser() != null ? bean.getRefundedByUser().getId().toString() : null);
		row.put(bean.getCreatedByUser() != null ? bean.getCreatedByUser().getId().toString() : null);
		row.put(bean.getItemSet() != null ? bean.getItemSet().getId().toString() : null);
		row.put(bean.getOrderItemParent() != null ? bean.getOrderItemParent().getId().toString() : null);
		row.put(bean.getOrderItemService() != null ? bean.getOrderItemService().getId().toString() : null);
		row.put(bean.getStartOrderItem() != null ? bean.getStartOrderItem().getId().toString() : null);
		row.put(bean.getMovedToOrderItem() != null ? bean.getMovedToOrderItem().toString() : null);
		row.put(bean.getRefundedToOrderItem() != null ? bean.getRefundedToOrderItem().getId().toString() : null);
		row.put(bean.getPushType() != null ? bean.getPushType().toString() : null);
		row.put(bean.getMenu() != null ? bean.getMenu().getId().toString() : null);
		row.put(bean.getPayment() != null ? bean.getPayment().getId().toString() : null);
		row.put(bean.getStockEffect() != null ? bean.getStockEffect().toString() : null);
		row.put(bean.getPaidAt() != null ? dateFormater.parse(bean.getPaidAt()) : null);
		row.put(bean.getProgressStatusUpdatedAt() != null ? dateFormater.parse(bean.getProgressStatusUpdatedAt()) : null);
		row.put(bean.getRefundedAt() != null ? dateFormater.parse(bean.getRefundedAt()) : null);
		row.put(bean.isDisableVirtualDebt());
		row.put(bean.getCreatedAt() != null ? dateFormater.parse(bean.getCreatedAt()) : null);
		row.put(bean.getUpdatedAt() != null ? dateFormater.parse(bean.getUpdatedAt()) : null);
		row.put(bean.isActive());
		// source is entry 100, the last one, matching the last name in getPushableAttributes.
		row.put(bean.getSource() != null ? bean.getSource().toString() : null);
		
		return row;
	}
	
	////////////////////////////////////////////////////////////////////
	//WelroRia inner insert functions
	////////////////////////////////////////////////////////////////////
	
	public static WelroRiaInsertBuilder getInsertOrderItem(List<OrderItem> beans) {
		// Collects one value tuple per bean into a single WelroRiaInsertBuilder for persist. Text,
		// enum names and UUIDs go through DatabaseUtils.sqlEscapeString, which wraps the value in
		// single quotes and doubles any inner quote, so Chef's plate becomes 'Chef''s plate'.
		// Dates become epoch milliseconds; booleans and numbers are put as the getters return
		// them.
		WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
		
		// Every bean puts the same 108 keys in the same order, matching the select array, so each
		// tuple lines up with the one column list persist takes from getColumns.
		for(OrderItem bean : beans){
			insertBuilder.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
			insertBuilder.put("progress_status", bean.getProgressStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getProgressStatus().toString()) : null);
			insertBuilder.put("item_name", bean.getItemName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemName()) : null);
			insertBuilder.put("meal_size_name", bean.getItemSizeName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSizeName()) : null);
			insertBuilder.put("category_name", bean.getCategoryName() != null ? DatabaseUtils.sqlEscapeString(bean.getCategoryName()) : null);
			insertBuilder.put("quantity_type", bean.getQuantityType() != null ? DatabaseUtils.sqlEscapeString(bean.getQuantityType()) : null);
			insertBuilder.put("tax_name", bean.getTaxName() != null ? DatabaseUtils.sqlEscapeString(bean.getTaxName()) : null);
			insertBuilder.put("tax_code", bean.getTaxCode() != null ? DatabaseUtils.sqlEscapeString(bean.getTaxCode()) : null);
			insertBuilder.put("item_type_name", bean.getItemTypeName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemTypeName()) : null);
			insertBuilder.put("main_type", bean.getMainType() != null ? DatabaseUtils.sqlEscapeString(bean.getMainType()) : null);
			insertBuilder.put("sub_type", bean.getSubType() != null ? DatabaseUtils.sqlEscapeString(bean.getSubType()) : null);
			insertBuilder.put("assigned_code", bean.getAssignedCode() != null ? DatabaseUtils.sqlEscapeString(bean.getAssignedCode()) : null);
			insertBuilder.put("item_type_id", bean.getItemTypeId() != null ? DatabaseUtils.sqlEscapeString(bean.getItemTypeId().toString()) : null);
			insertBuilder.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType()) : null);
			insertBuilder.put("gtu_code", bean.getGTU() != null ? DatabaseUtils.sqlEscapeString(bean.getGTU()) : null);
			// Booleans are handed over as objects; createBean later reads them as integers, with
			// any value above 0 meaning true.
			insertBuilder.put("include_service", bean.isIncludeService());
			insertBuilder.put("transformed", bean.isTransformed());
			insertBuilder.put("service", bean.isService());
			// Numbers go in unquoted, so nothing here needs escaping.
			insertBuilder.put("quantity", bean.getQuantity());
			insertBuilder.put("net_price", bean.getNetPrice());
			insertBuilder.put("net_price_pure", bean.getNetPricePure());
			insertBuilder.put("net_price_single", bean.getNetPriceSingle());
			insertBuilder.put("net_price_ingredients", bean.getNetPriceIngredients());
			insertBuilder.put("net_price_ingredients_total", bean.getNetPriceIngredientsTotal());
			insertBuilder.put("net_price_total", bean.getNetPriceTotal());
			insertBuilder.put("gross_price", bean.getGrossPrice());
			insertBuilder.put("gross_price_pure", bean.getGrossPricePure());
			insertBuilder.put("gross_price_total", bean.getGrossPriceTotal());
			insertBuilder.put("gross_price_single", bean.getGrossPriceSingle());
			insertBuilder.put("gross_price_ingredients", bean.getGrossPriceIngredients());
			insertBuilder.put("gross_price_ingredients_total", bean.getGrossPriceIngredientsTotal());
			insertBuilder.put("discount_item", bean.getDiscountItem());
			insertBuilder.put("discount_ingredients", bean.getDiscountIngredients());
			insertBuilder.put("discount_total", bean.getDiscountTotal());
			insertBuilder.put("global_discount_portion", bean.getGlobalDiscountPortion());
			insertBuilder.put("tax_percent", bean.getTaxRate());
			insertBuilder.put("tax_item", bean.getTaxItem());
			insertBuilder.put("tax_ingredients", bean.getTaxIngredients());
			insertBuilder.put("tax_total", bean.getTaxTotal());
			insertBuilder.put("gross_price_total_with_global_discount", bean.getGrossPriceTotalWithGlobalDiscount());
			insertBuilder.put("net_price_total_with_global_discount", bean.getNetPriceTotalWithGlobalDiscount());
			insertBuilder.put("tax_total_with_global_discount", bean.getTaxTotalWithGlobalDiscount());
			insertBuilder.put("gross_price_with_global_discount", bean.getGrossPriceWithGlobalDiscount());
			insertBuilder.put("net_price_with_global_discount", bean.getNetPriceWithGlobalDiscount());
			insertBuilder.put("single_service_price", bean.getSingleServicePrice());
			insertBuilder.put("min_price", bean.getMinPrice());
			insertBuilder.put("max_price", bean.getMaxPrice());
			insertBuilder.put("price_change", bean.getPriceChange());
			insertBuilder.put("gross_price_total_pure", bean.getGrossPriceTotalPure());
			insertBuilder.put("net_price_total_pure", bean.getNetPriceTotalPure());
			insertBuilder.put("tax_total_pure", bean.getTaxTotalPure());
			insertBuilder.put("serve_order", bean.getServingOrder());
			insertBuilder.put("pizza_slices", bean.getPizzaSlices());
			insertBuilder.put("plates_count", bean.getPlatesCount());
			insertBuilder.put("guest_no", bean.getGuestNo());
			insertBuilder.put("pizza", bean.isPizza());
			insertBuilder.put("delivery", bean.isDelivery());
			insertBuilder.put("price_type", bean.getPriceType() != null ? DatabaseUtils.sqlEscapeString(bean.getPriceType().toString()) : null);
			insertBuilder.put("place", bean.getPlace() != null ? DatabaseUtils.sqlEscapeString(bean.getPlace().toString()) : null);
			insertBuilder.put("previous_place", bean.getPreviousPlace() != null ? DatabaseUtils.sqlEscapeString(bean.getPreviousPlace().toString()) : null);
			insertBuilder.put("item_set_type", bean.getItemSetType() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetType().toString()) : null);
			insertBuilder.put("smart_schank_released", bean.isSmartSchankReleased());
			insertBuilder.put("weighable", bean.isWeighable());
			insertBuilder.put("late_weighted", bean.isLateWeighted());
			insertBuilder.put("settle_time", bean.isSettleTime());
			insertBuilder.put("time_item", bean.isTimeItem());
			insertBuilder.put("paid_with_loyalty_card", bean.isPaidWithLoyaltyCard());
			// getTime gives epoch milliseconds, the form createBean turns back with new
			// Date(long); a Date one minute past the epoch is stored as 60000.
			insertBuilder.put("kitchen_notified_at", bean.getKitchenNotifiedAt() != null ? bean.getKitchenNotifiedAt().getTime() : null);
			insertBuilder.put("completed_at", bean.getCompletedAt() != null ? bean.getCompletedAt().getTime() : null);
			insertBuilder.put("started_at", bean.getStartedAt() != null ? bean.getStartedAt().getTime() : null);
			insertBuilder.put("stopped_at", bean.getStoppedAt() != null ? bean.getStoppedAt().getTime() : null);
			insertBuilder.put("entry", bean.isEntry());
			insertBuilder.put("deposit", bean.isDeposit());
			// Relation ids are escaped like any other text, so each stored key is a quoted UUID
			// string.
			insertBuilder.put("category_id", bean.getCategory() != null ? DatabaseUtils.sqlEscapeString(bean.getCategory().getId().toString()) : null);
			insertBuilder.put("tax_id", bean.getTax() != null ? DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString()) : null);
			insertBuilder.put("item_id", bean.getItem() != null ? DatabaseUtils.sqlEscapeString(bean.getItem().getId().toString()) : null);
			insertBuilder.put("item_set_group_id", bean.getItemSetGroup() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetGroup().getId().toString()) : null);
			insertBuilder.put("order_id", bean.getOrder() != null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
			insertBuilder.put("meal_size_id", bean.getMealSize() != null ? DatabaseUtils.sqlEscapeString(bean.getMealSize().getId().toString()) : null);
			insertBuilder.put("deleted_by_user_id", bean.getDeletedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedByUser().getId().toString()) : null);
			insertBuilder.put("refunded_by_user_id", bean.getRefundedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getRefundedByUser().getId().toString()) : null);
			insertBuilder.put("created_by_user_id", bean.getCreatedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getCreatedByUser().getId().toString()) : null);
			insertBuilder.put("item_set_id", bean.getItemSet() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSet().getId().toString()) : null);
			insertBuilder.put("order_item_parent_id", bean.getOrderItemParent() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItemParent().getId().toString()) : null);
			insertBuilder.put("order_item_service_id", bean.getOrderItemService() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItemService().getId().toString()) : null);
			insertBuilder.put("start_order_item_id", bean.getStartOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getStartOrderItem().getId().toString()) : null);
			insertBuilder.put("moved_to_order_item_id", bean.getMovedToOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getMovedToOrderItem().toString()) : null);
			insertBuilder.put("refunded_to_order_item_id", bean.getRefundedToOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getRefundedToOrderItem().getId().toString()) : null);
			insertBuilder.put("push_type", bean.getPushType() != null ? DatabaseUtils.sqlEscapeString(bean.getPushType().toString()) : null);
			insertBuilder.put("menu_id", bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean.getMenu().getId().toString()) : null);
			insertBuilder.put("payment_id", bean.getPayment() != null ? DatabaseUtils.sqlEscapeString(bean.getPayment().getId().toString()) : null);
			insertBuilder.put("stock_effect", bean.getStockEffect() != null ? DatabaseUtils.sqlEscapeString(bean.getStockEffect().toString()) : null);
			insertBuilder.put("paid_at", bean.getPaidAt() != null ? bean.getPaidAt().getTime() : null);
			insertBuilder.put("progress_status_updated_at", bean.getProgressStatusUpdatedAt() != null ? bean.getProgressStatusUpdatedAt().getTime() : null);
			insertBuilder.put("refunded_at", bean.getRefundedAt() != null ? bean.getRefundedAt().getTime() : null);
			insertBuilder.put("disable_virtual_debt", bean.isDisableVirtualDebt());
			// removable_included_ingredients and transaction_id are written to the table but
			// appear in neither JSON list.
			insertBuilder.put("removable_included_ingredients", bean.isRemovableIncludedIngredients());
			insertBuilder.put("transaction_id", bean.getTransactionId() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionId().toString()) : null);
			// Both the UUID id and the integer _id are written; under INSERT OR REPLACE a conflict
			// on any unique constraint the table declares replaces the existing row.
			insertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			insertBuilder.put("_id", bean.getInternalID());
			insertBuilder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			insertBuilder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			// lastSyncAt, syncOrder, is_synced and is_read_only are written alongside the data
			// columns, so persisting a bean also overwrites these local sync values.
			insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			insertBuilder.put("sync_order_column", bean.getSyncOrder());
			insertBuilder.put("active", bean.isActive());
			insertBuilder.put("is_synced", bean.isSynced());
			insertBuilder.put("is_read_only", bean.isReadOnly());
			insertBuilder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
						
			// endBean is called once per bean, after all of its values have been put.
			insertBuilder.endBean();
		}
		
		// The returned builder is consumed by persist(List) through getColumns, getNumberOfValues
		// and isNext.
		return insertBuilder;
	}
	
	public static WelroRiaInsertBuilder getInsertOrderItem(OrderItem bean) {
		// Single-bean form with the same 108 keys and conversions as the list form;
		// persist(OrderItem) takes its one tuple. A column added to one builder has to be added to
		// the other and to select as well, or reads and writes disagree.
		WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
		
		insertBuilder.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
		insertBuilder.put("progress_status", bean.getProgressStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getProgressStatus().toString()) : null);
		insertBuilder.put("item_name", bean.getItemName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemName()) : null);
		insertBuilder.put("meal_size_name", bean.getItemSizeName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSizeName()) : null);
		insertBuilder.put("category_name", bean.getCategoryName() != null ? DatabaseUtils.sqlEscapeString(bean.getCategoryName()) : null);
		insertBuilder.put("quantity_type", bean.getQuantityType() != null ? DatabaseUtils.sqlEscapeString(bean.getQuantityType()) : null);
		insertBuilder.put("tax_name", bean.getTaxName() != null ? DatabaseUtils.sqlEscapeString(bean.getTaxName()) : null);
		insertBuilder.put("tax_code", bean.getTaxCode() != null ? DatabaseUtils.sqlEscapeString(bean.getTaxCode()) : null);
		insertBuilder.put("item_type_name", bean.getItemTypeName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemTypeName()) : null);
		insertBuilder.put("main_type", bean.getMainType() != null ? DatabaseUtils.sqlEscapeString(bean.getMainType()) : null);
		insertBuilder.put("sub_type", bean.getSubType() != null ? DatabaseUtils.sqlEscapeString(bean.getSubType()) : null);
		insertBuilder.put("assigned_code", bean.getAssignedCode() != null ? DatabaseUtils.sqlEscapeString(bean.getAssignedCode()) : null);
		insertBuilder.put("item_type_id", bean.getItemTypeId() != null ? DatabaseUtils.sqlEscapeString(bean.getItemTypeId().toString()) : null);
		insertBuilder.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType()) : null);
		insertBuilder.put("gtu_code", bean.getGTU() != null ? DatabaseUtils.sqlEscapeString(bean.getGTU()) : null);
		insertBuilder.put("include_service", bean.isIncludeService());
		insertBuilder.put("transformed", bean.isTransformed());
		insertBuilder.put("service", bean.isService());
		// Numeric values are passed through unchanged, as in the list form.
		insertBuilder.put("quantity", bean.getQuantity());
		insertBuilder.put("net_price", bean.getNetPrice());
		insertBuilder.put("net_price_pure", bean.getNetPricePure());
		insertBuilder.put("net_price_single", bean.getNetPriceSingle());
		insertBuilder.put("net_price_ingredients", bean.getNetPriceIngredients());
		insertBuilder.put("net_price_ingredients_total", bean.getNetPriceIngredientsTotal());
		insertBuilder.put("net_price_total", bean.getNetPriceTotal());
		insertBuilder.put("gross_price", bean.getGrossPrice());
		insertBuilder.put("gross_price_pure", bean.getGrossPricePure());
		insertBuilder.put("gross_price_total", bean.getGrossPriceTotal());
		insertBuilder.put("gross_price_single", bean.getGrossPriceSingle());
		insertBuilder.put("gross_price_ingredients", bean.getGrossPriceIngredients());
		insertBuilder.put("gross_price_ingredients_total", bean.getGrossPriceIngredientsTotal());
		insertBuilder.put("discount_item", bean.getDiscountItem());
		insertBuilder.put("discount_ingredients", bean.getDiscountIngredients());
		insertBuilder.put("discount_total", bean.getDiscountTotal());
		insertBuilder.put("global_discount_portion", bean.getGlobalDiscountPortion());
		insertBuilder.put("tax_percent", bean.getTaxRate());
		insertBuilder.put("tax_item", bean.getTaxItem());
		insertBuilder.put("tax_ingredients", bean.getTaxIngredients());
		insertBuilder.put("tax_total", bean.getTaxTotal());
		insertBuilder.put("gross_price_total_with_global_discount", bean.getGrossPriceTotalWithGlobalDiscount());
		insertBuilder.put("net_price_total_with_global_discount", bean.getNetPriceTotalWithGlobalDiscount());
		insertBuilder.put("tax_total_with_global_discount", bean.getTaxTotalWithGlobalDiscount());
		insertBuilder.put("gross_price_with_global_discount", bean.getGrossPriceWithGlobalDiscount());
		insertBuilder.put("net_price_with_global_discount", bean.getNetPriceWithGlobalDiscount());
		insertBuilder.put("single_service_price", bean.getSingleServicePrice());
		insertBuilder.put("min_price", bean.getMinPrice());
		insertBuilder.put("max_price", bean.getMaxPrice());
		insertBuilder.put("price_change", bean.getPriceChange());
		insertBuilder.put("gross_price_total_pure", bean.getGrossPriceTotalPure());
		insertBuilder.put("net_price_total_pure", bean.getNetPriceTotalPure());
		insertBuilder.put("tax_total_pure", bean.getTaxTotalPure());
		insertBuilder.put("serve_order", bean.getServingOrder());
		insertBuilder.put("pizza_slices", bean.getPizzaSlices());
		insertBuilder.put("plates_count", bean.getPlatesCount());
		insertBuilder.put("guest_no", bean.getGuestNo());
		insertBuilder.put("pizza", bean.isPizza());
		insertBuilder.put("delivery", bean.isDelivery());
		insertBuilder.put("price_type", bean.getPriceType() != null ? DatabaseUtils.sqlEscapeString(bean.getPriceType().toString()) : null);
		insertBuilder.put("place", bean.getPlace() != null ? DatabaseUtils.sqlEscapeString(bean.getPlace().toString()) : null);
		insertBuilder.put("previous_place", bean.getPreviousPlace() != null ? DatabaseUtils.sqlEscapeString(bean.getPreviousPlace().toString()) : null);
		insertBuilder.put("item_set_type", bean.getItemSetType() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetType().toString()) : null);
		insertBuilder.put("smart_schank_released", bean.isSmartSchankReleased());
		insertBuilder.put("weighable", bean.isWeighable());
		insertBuilder.put("late_weighted", bean.isLateWeighted());
		insertBuilder.put("settle_time", bean.isSettleTime());
		insertBuilder.put("time_item", bean.isTimeItem());
		insertBuilder.put("paid_with_loyalty_card", bean.isPaidWithLoyaltyCard());
		// Dates are written as epoch milliseconds, NULL when the bean has none.
		insertBuilder.put("kitchen_notified_at", bean.getKitchenNotifiedAt() != null ? bean.getKitchenNotifiedAt().getTime() : null);
		insertBuilder.put("completed_at", bean.getCompletedAt() != null ? bean.getCompletedAt().getTime() : null);
		insertBuilder.put("started_at", bean.getStartedAt() != null ? bean.getStartedAt().getTime() : null);
		insertBuilder.put("stopped_at", bean.getStoppedAt() != null ? bean.getStoppedAt().getTime() : null);
		insertBuilder.put("entry", bean.isEntry());
		insertBuilder.put("deposit", bean.isDeposit());
		// The related object must carry an id whenever it is set, because getId().toString() is
		// called before escaping.
		insertBuilder.put("category_id", bean.getCategory() != null ? DatabaseUtils.sqlEscapeString(bean.getCategory().getId().toString()) : null);
		insertBuilder.put("tax_id", bean.getTax() != null ? DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString()) : null);
		insertBuilder.put("item_id", bean.getItem() != null ? DatabaseUtils.sqlEscapeString(bean.getItem().getId().toString()) : null);
		insertBuilder.put("item_set_group_id", bean.getItemSetGroup() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetGroup().getId().toString()) : null);
		insertBuilder.put("order_id", bean.getOrder() != null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		insertBuilder.put("meal_size_id", bean.getMealSize() != null ? DatabaseUtils.sqlEscapeString(bean.getMealSize().getId().toString()) : null);
		insertBuilder.put("deleted_by_user_id", bean.getDeletedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedByUser().getId().toString()) : null);
		insertBuilder.put("refunded_by_user_id", bean.getRefundedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getRefundedByUser().getId().toString()) : null);
		insertBuilder.put("created_by_user_id", bean.getCreatedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getCreatedByUser().getId().toString()) : null);
		insertBuilder.put("item_set_id", bean.getItemSet() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSet().getId().toString()) : null);
		insertBuilder.put("order_item_parent_id", bean.getOrderItemParent() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItemParent().getId().toString()) : null);
		insertBuilder.put("order_item_service_id", bean.getOrderItemService() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItemService().getId().toString()) : null);
		insertBuilder.put("start_order_item_id", bean.getStartOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getStartOrderItem().getId().toString()) : null);
		insertBuilder.put("moved_to_order_item_id", bean.getMovedToOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getMovedToOrderItem().toString()) : null);
		insertBuilder.put("refunded_to_order_item_id", bean.getRefundedToOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getRefundedToOrderItem().getId().toString()) : null);
		insertBuilder.put("push_type", bean.getPushType() != null ? DatabaseUtils.sqlEscapeString(bean.getPushType().toString()) : null);
		insertBuilder.put("menu_id", bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean.getMenu().getId().toString()) : null);
		insertBuilder.put("payment_id", bean.getPayment() != null ? DatabaseUtils.sqlEscapeString(bean.getPayment().getId().toString()) : null);
		insertBuilder.put("stock_effect", bean.getStockEffect() != null ? DatabaseUtils.sqlEscapeString(bean.getStockEffect().toString()) : null);
		insertBuilder.put("paid_at", bean.getPaidAt() != null ? bean.getPaidAt().getTime() : null);
		insertBuilder.put("progress_status_updated_at", bean.getProgressStatusUpdatedAt() != null ? bean.getProgressStatusUpdatedAt().getTime() : null);
		insertBuilder.put("refunded_at", bean.getRefundedAt() != null ? bean.getRefundedAt().getTime() : null);
		insertBuilder.put("disable_virtual_debt", bean.isDisableVirtualDebt());
		insertBuilder.put("removable_included_ingredients", bean.isRemovableIncludedIngredients());
		insertBuilder.put("transaction_id", bean.getTransactionId() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionId().toString()) : null);
		// The UUID key is quoted text; a bean without an id puts null here.
		insertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		insertBuilder.put("_id", bean.getInternalID());
		insertBuilder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		insertBuilder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		insertBuilder.put("sync_order_column", bean.getSyncOrder());
		insertBuilder.put("active", bean.isActive());
		insertBuilder.put("is_synced", bean.isSynced());
		insertBuilder.put("is_read_only", bean.isReadOnly());
		insertBuilder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
				
		// One endBean closes the only tuple this builder holds.
		insertBuilder.endBean();
		
		return insertBuilder;
	}
}

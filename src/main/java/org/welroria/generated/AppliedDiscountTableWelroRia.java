/*
 * Maps rows of the applied_discounts SQLite table to AppliedDiscount beans and back, and turns
 * those beans into JSON for sync and back. Reads build a query with SQLiteQueryBuilder over the
 * shared column array select, and createBean fills a bean from each cursor row by column position,
 * optionally loading related order items, discounts, orders, users, loyalty cards and vouchers
 * through their own table classes. Writes assemble INSERT OR REPLACE or UPDATE text through
 * WelroRiaInsertBuilder or WelroRiaUpdateBuilder and run it on the database returned by
 * WelroRiaDatabaseHelper.getDB(). The push and pull attribute lists fix the key sets and order
 * used by getPushableRow, getJSONObject and parseBean. The query methods catch and log any
 * exception and return an empty or partial list, null or 0 instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.VoucherCode;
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
 * Holds only static members, so callers use it without creating an instance.
 */
public class AppliedDiscountTableWelroRia

{
	/**
	 * Single-column projection used by getEmpty, so createEmpty can read the id at index 0 without
	 * loading the rest of the row.
	 */
	public static String[] selectID = { "id" };
	/**
	 * Order matters: createBean reads each value by its index in this array (status at 0, id at
	 * 23, _id at 24, source at 32), and the insert builders put columns in the same order, so a
	 * column added or moved here must be added or moved at the same position in createBean.
	 */
	public static String[] select = { "status", "discount_type",
			"calculations_base", "discount_source", "name", "amount",
			"percent", "value", "increase", "deposit", "order_item_id",
			"discount_id", "order_id", "user_id", "paid_at",
			"authorized_by_user_id", "authorized_by", "loyalty_card_id",
			"skip_closed_price_items", "skip_other_discount", "voucher_code",
			"voucher_code_id", "voucher_name", "id", "_id", "created_at",
			"updated_at", 
			
			"sync_record_last_update", 
			"sync_order_column", 
			"active", "is_synced", "is_read_only",
			"source" };

	/**
	 * Returns beans without relations, so related objects are placeholders that carry only their
	 * UUID. A null where reads every row of the table.
	 */
	public static List<AppliedDiscount> get(String where, String orderBy, int limit, int offset)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		String order = null;

		// Paging applies only when both values are usable; the pair is passed as SQLite's
		// "offset,count" limit text, so limit 10 and offset 20 give "20,10", rows 21 to 30 in
		// orderBy order, while limit 0 or offset -1 leaves the query unlimited.
		if (limit > 0 && offset > -1)
		{
			order = String.valueOf(offset) + "," + String.valueOf(limit);
		}

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			// The clause is appended as raw SQL with no bound arguments, so any text value in it
			// must already be quoted by the caller, for example "order_id = 'abc'".
			if (where != null)
				queryBuilder.appendWhere(where);

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, order);

			// If createBean throws on a row, the loop stops, the catch logs the error, and the
			// beans already added are still returned.
			while (cursor.moveToNext())
			{
				list.add(createBean(cursor, null, false));
			}

		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so callers cannot tell an empty table from a
			// failed query.
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same paging rules as get, but with relations loaded: each non-null related id costs one more
	 * lookup through its table class, up to seven per row (order item, discount, order, user,
	 * authorizing user, loyalty card, voucher).
	 */
	public static List<AppliedDiscount> getFull(String where, String orderBy, int limit, int offset)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		String order = null;

		if (limit > 0 && offset > -1)
		{
			order = String.valueOf(offset) + "," + String.valueOf(limit);
		}

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere(where);

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, order);

			while (cursor.moveToNext())
			{
				// Passing true makes createBean fetch the full related beans rather than id-only
				// placeholders.
				list.add(createBean(cursor, null, true));
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Runs get with the same arguments and keeps only the first bean; passing limit 1 and offset 0
	 * stops the query from reading rows that would be thrown away. Returns null when nothing
	 * matched or the query failed.
	 */
	public static AppliedDiscount getFirst(String where, String orderBy, int limit, int offset)
	{
		List<AppliedDiscount> list = get(where, orderBy, limit, offset);

		if (list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}

	/**
	 * Same as getFirst but built on getFull, so the returned bean carries its loaded relations.
	 */
	public static AppliedDiscount getFirstFull(String where, String orderBy, int limit, int offset)
	{
		List<AppliedDiscount> list = getFull(where, orderBy, limit, offset);

		if (list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}




	/**
	 * Loads a light bean per row holding only id, updated_at, sync_order_column, active and
	 * status; every other field of the returned beans stays unset.
	 */
	public static List<AppliedDiscount> getOldBean(String where,
	                                                   String orderBy, int limit, int offset)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		String order = null;

		if (limit > 0 && offset > -1)
		{
			order = String.valueOf(offset) + "," + String.valueOf(limit);
		}

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere(where);

			// This local array hides the class field select, so the indexes 0 to 4 below refer to
			// this five-column list, not to the full projection.
			String[] select = { "id",  
					
					"updated_at", 
		
					"sync_order_column", 
					
					"active" , "status"};

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, order);

			while (cursor.moveToNext())
			{
				
				AppliedDiscount tempItem = new AppliedDiscount();

			
				// The id is stored as UUID text; text that is not a valid UUID throws
				// IllegalArgumentException, which ends the loop through the catch below.
				tempItem.setId(cursor.getString(0) != null ? UUID
						.fromString(cursor.getString(0)) : null);
				                    

				// Timestamps are stored as epoch milliseconds and rebuilt with new Date(long); the
				// isNull checks keep a NULL column as null instead of reading it as a number.
				tempItem.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor
						.getLong(1)) : null);

				tempItem.setSyncOrder(!cursor.isNull(2) ? cursor
						.getLong(2) : null);

				// Flags are stored as integers: 1 gives true, 0 gives false, NULL gives null.
				tempItem.setActive(!cursor.isNull(3) ? cursor.getInt(3) > 0
						: null);

				// The stored text must exactly match a Status constant name, or valueOf throws.
				tempItem.setStatus(cursor.getString(4) != null ? Status
						.valueOf(cursor.getString(4)) : null);

			
				list.add(tempItem);
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Used when bean with one text or one number attribute
	 * stored in DB is needed.
	 * 
	 * Method ensures creation of empty bean from its id.
	 *             
	 * @param where
	 *            column name and his value e.g. <code>"id = 1234"</code>
	 * @param orderBy
	 *            <code>"your_coulmn_value ASC"</code>
	 * @param limit
	 *            limitation of number of datasets
	 * @param offset
	 *            offset of datasets
	 * @return <code>List</code> of <code>WelroRiaInterface</code>
	 */
	public static List<WelroRiaInterface> getEmpty(String where,
	                                               String orderBy, int limit, int offset)
	{

		// Collected through the WelroRiaInterface type, although each element is an
		// AppliedDiscount built by createEmpty.
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();

		String order = null;

		if (limit > 0 && offset > -1)
		{
			order = String.valueOf(offset) + "," + String.valueOf(limit);
		}

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere(where);

			// Only the id column is fetched, which createEmpty reads at index 0.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					selectID, null, null, null, null, orderBy, order);

			while (cursor.moveToNext())
			{
				list.add(createEmpty(cursor));
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Like get but with no where clause, so every row is read subject to the paging rules.
	 */
	public static List<AppliedDiscount> getAll(String orderBy, int limit,
	                                               int offset)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		String order = null;

		if (limit > 0 && offset > -1)
		{
			order = String.valueOf(offset) + "," + String.valueOf(limit);
		}

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, order);

			while (cursor.moveToNext())
			{
				// Relations are not loaded here; see getFullAll for the variant that loads them.
				list.add(createBean(cursor, null, false));
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Like getAll but with relations loaded, so each row may trigger extra lookups in the related
	 * tables.
	 */
	public static List<AppliedDiscount> getFullAll(String orderBy, int limit,
	                                                   int offset)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		String order = null;

		if (limit > 0 && offset > -1)
		{
			order = String.valueOf(offset) + "," + String.valueOf(limit);
		}

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, order);

			while (cursor.moveToNext())
			{
				list.add(createBean(cursor, null, true));
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * No limit is passed, so every matching row is read.
	 */
	public static List<AppliedDiscount> get(String where, String orderBy)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere(where);

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, null);

			while (cursor.moveToNext())
			{
				list.add(createBean(cursor, null, false));
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Unpaged variant of getFull: every matching row, with relations loaded.
	 */
	public static List<AppliedDiscount> getFull(String where, String orderBy)
	{

		List<AppliedDiscount> list = new ArrayList<AppliedDiscount>();

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere(where);

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, null);

			while (cursor.moveToNext())
			{
				list.add(createBean(cursor, null, true));
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the first bean from the unpaged get, or null; the whole result is still read before
	 * all but one bean is dropped.
	 */
	public static AppliedDiscount getFirst(String where, String orderBy)
	{
		List<AppliedDiscount> list = get(where, orderBy);

		if (list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}

	/**
	 * Unpaged counterpart of getFirstFull; all matching rows are loaded with relations before the
	 * first is kept.
	 */
	public static AppliedDiscount getFirstFull(String where, String orderBy)
	{
		List<AppliedDiscount> list = getFull(where, orderBy);

		if (list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}

	/**
	 * Looks up one row by UUID and returns it without relations. Returns null when no row matches,
	 * when the row cannot be parsed, or when id is null, because the NullPointerException thrown
	 * inside the try is caught and logged.
	 */
	public static AppliedDiscount getAppliedDiscount(UUID id)
	{

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere("id = " + "\"" + id.toString() + "\"");

			// This query overload has no limit argument; only the first row of the cursor is used.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, null);

			if (cursor.moveToFirst())
			{
				return createBean(cursor, null, false);
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getAppliedDiscount but with relations loaded through the other table classes.
	 */
	public static AppliedDiscount getFull(UUID id)
	{

		Cursor cursor = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere("id = " + "\"" + id.toString() + "\"");

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, null);

			if (cursor.moveToFirst())
			{
				return createBean(cursor, null, true);
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reloads the row that has the bean's id into the same instance, overwriting every field taken
	 * from the projection, and returns that instance. If no row exists or the read fails, it
	 * returns null; on a missing row the bean is left as it was.
	 */
	public static AppliedDiscount refresh(AppliedDiscount bean)
	{

		Cursor cursor = null;

		if (bean == null)
		{
			return null;
		}

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere("id = " + "\"" + bean.getId().toString() + "\"");

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, null);

			// The body returns on its first pass, so at most one row is read.
			while (cursor.moveToFirst())
			{
				return createBean(cursor, bean, false);
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same as refresh, but the related beans are replaced with fully loaded ones.
	 */
	public static AppliedDiscount refreshFull(AppliedDiscount bean)
	{

		Cursor cursor = null;

		if (bean == null)
		{
			return null;
		}

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere("id = " + "\"" + bean.getId().toString() + "\"");

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, null);

			while (cursor.moveToFirst())
			{
				return createBean(cursor, bean, true);
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Counts matching rows through count(id), which skips rows whose id is NULL. Returns 0 when
	 * the query fails.
	 */
	public static long countOf(String where)
	{

		long count = 0;

		Cursor cursor = null;

		try
		{
			String countQuery[] = { "count(id) " };

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("applied_discounts");
			queryBuilder.appendWhere(where);

			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					countQuery, null, null, null, null, null, null);

			// An aggregate without GROUP BY yields exactly one row, so count is assigned once.
			while (cursor.moveToNext())
			{
				count = cursor.getLong(0);
			}

		}
		catch (Exception e)
		{
			Log.e("TableWelroRia", e.toString());

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Fills a bean from the cursor's current row by position, so the cursor must be on a row of a
	 * query that used select in its declared order. A given bean is overwritten in place and
	 * returned, and a null one is replaced by a new bean. Unlike the query methods, it does not
	 * catch: bad enum names or UUID text throw to the caller.
	 */
	public static AppliedDiscount createBean(Cursor cursor, AppliedDiscount bean, boolean relations)
	{
		if (bean == null)
		{
			bean = new AppliedDiscount();
		}
		


		// Enum-valued columns hold constant names; a name not in the enum makes valueOf throw
		// IllegalArgumentException.
		bean.setStatus(cursor.getString(0) != null ? Status
				.valueOf(cursor.getString(0)) : null);
		                    

		bean.setDiscountType(cursor.getString(1) != null ? com.galmelor.poslib.db.beans.Discount.Type
				.valueOf(cursor.getString(1)) : null);
		                    

		bean.setCalculationsBase(cursor.getString(2) != null ? com.galmelor.poslib.db.beans.Discount.CalcBase
				.valueOf(cursor.getString(2)) : null);
		                    

		bean.setDiscountSource(cursor.getString(3) != null ? com.galmelor.poslib.db.beans.AppliedDiscount.DiscountSource
				.valueOf(cursor.getString(3)) : null);
		                    

		bean.setName(cursor.getString(4));
		                    

		// Numeric columns are checked with isNull first so that NULL stays null instead of being
		// read as 0.
		bean.setAmount(!cursor.isNull(5) ? cursor
				.getDouble(5) : null);
		                    

		bean.setPercent(!cursor.isNull(6) ? cursor
				.getDouble(6) : null);
		                    

		bean.setValue(!cursor.isNull(7) ? cursor
				.getDouble(7) : null);
		                    

		// Any integer above 0 counts as true, so 1 gives true, 0 gives false and NULL gives null.
		bean.setIncrease(!cursor.isNull(8) ? cursor.getInt(8) > 0
				: null);

		bean.setDeposit(!cursor.isNull(9) ? cursor.getInt(9) > 0
				: null);
		
		
		// Relation pattern used for every foreign id: with relations the bean is fetched from its
		// table class, otherwise a placeholder is built from the UUID alone, so callers can read
		// the id without another query.
		bean.setOrderItem(cursor.getString(10) != null ? (relations? OrderItemTableWelroRia.getOrderItem(UUID
				.fromString(cursor.getString(10))) : new OrderItem(UUID
				.fromString(cursor.getString(10)))) : null);

		bean.setDiscount(cursor.getString(11) != null ? (relations? DiscountTableWelroRia.getDiscount(UUID
				.fromString(cursor.getString(11))) : new Discount(UUID
				.fromString(cursor.getString(11)))) : null);

		bean.setOrder(cursor.getString(12) != null ? (relations? OrderTableWelroRia.getOrder(UUID
				.fromString(cursor.getString(12))) : new Order(UUID
				.fromString(cursor.getString(12)))) : null);

		bean.setUser(cursor.getString(13) != null ? (relations? UserTableWelroRia.getUser(UUID
				.fromString(cursor.getString(13))) : new User(UUID
				.fromString(cursor.getString(13)))) : null);

		// paid_at is stored as epoch milliseconds, for example 0 becomes the Date for
		// 1970-01-01T00:00:00Z.
		bean.setPaidAt(!cursor.isNull(14) ? new Date(cursor.getLong(14))
				: null);
		                    

		// The authorizing user is also a User and is loaded through the same table class as
		// user_id at index 13.
		bean.setAuthorizedByUser(cursor.getString(15) != null ? (relations? UserTableWelroRia.getUser(UUID
				.fromString(cursor.getString(15))) : new User(UUID
				.fromString(cursor.getString(15)))) : null);

		bean.setAuthorizedBy(cursor.getString(16));
		                    

		bean.setLoyaltyCard(cursor.getString(17) != null ? (relations? LoyaltyCardTableWelroRia.getLoyaltyCard(UUID
				.fromString(cursor.getString(17))) : new LoyaltyCard(UUID
				.fromString(cursor.getString(17)))) : null);

		bean.setSkipClosedPriceItems(!cursor.isNull(18) ? cursor
				.getInt(18) > 0 : null);
		                    

		bean.setSkipOtherDiscount(!cursor.isNull(19) ? cursor
				.getInt(19) > 0 : null);
		                    

		bean.setVoucherCode(cursor.getString(20));
		                    

		bean.setVoucher(cursor.getString(21) != null ? (relations? VoucherCodeTableWelroRia.getVoucherCode(UUID
				.fromString(cursor.getString(21))) : new VoucherCode(UUID
				.fromString(cursor.getString(21)))) : null);

		bean.setVoucherName(cursor.getString(22));
		                    

		bean.setId(cursor.getString(23) != null ? UUID
				.fromString(cursor.getString(23)) : null);
		                    

		// _id at index 24 becomes the internal numeric id, which is separate from the UUID read at
		// index 23.
		bean.setInternalID(!cursor.isNull(24) ? cursor.getLong(24)
				: null);

		bean.setCreatedAt(!cursor.isNull(25) ? new Date(cursor.getLong(25))
				: null);
		                    

		bean.setUpdatedAt(!cursor.isNull(26) ? new Date(cursor.getLong(26))
				: null);
		                    

		// sync_record_last_update fills lastSyncAt, and sync_order_column at index 28 fills
		// syncOrder.
		bean.setLastSyncAt(!cursor.isNull(27) ? new Date(cursor.getLong(27))
				: null);
		                    

		bean.setSyncOrder(!cursor.isNull(28) ? cursor.getLong(28)
				: null);
		                    

		bean.setActive(!cursor.isNull(29) ? cursor.getInt(29) > 0 : null);
		                    
		
		bean.setSynced(!cursor.isNull(30) ? cursor.getInt(30) > 0 : null);
		bean.setReadOnly(!cursor.isNull(31) ? cursor.getInt(31) > 0 : null);
		// The source column holds the name of a PushableAbstractBean.Source constant.
		bean.setSource(cursor.getString(32) != null ? PushableAbstractBean.Source
				.valueOf(cursor.getString(32)) : null);

		return bean;
	}



	/**
	 * Builds a bean whose only field is the id from column 0, choosing the setId overload by
	 * storage type: text goes to setId(String), an integer such as 5 goes to setId(int), and so
	 * on. A NULL id matches no case and the id stays unset.
	 */
	public static AppliedDiscount createEmpty(Cursor cursor)
	{
		AppliedDiscount bean = new AppliedDiscount();
		
		switch (cursor.getType(0))
		{
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(cursor.getString(0));
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(cursor.getInt(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(cursor.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(cursor.getBlob(0));
			break;
		default:
			break;
		}
		return bean;
	}

	
	/**
	 * Adds one row of values per bean to a single builder, in the same column order as select.
	 * Text, enum names and related UUIDs go through sqlEscapeString, which wraps them in single
	 * quotes and doubles embedded quotes (it's becomes 'it''s'). Numbers and flags are passed as
	 * objects, and dates as epoch milliseconds so that createBean can read them back.
	 */
	public static WelroRiaInsertBuilder getInsertAppliedDiscount(List<AppliedDiscount> list)
	{

		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();

		for (AppliedDiscount bean : list)
		{
			insert
					.put(
							"status",
							bean.getStatus() != null ? DatabaseUtils
									.sqlEscapeString(bean.getStatus()
											.toString()) : null);
							                    

			insert
					.put(
							"discount_type",
							bean.getDiscountType() != null ? DatabaseUtils
									.sqlEscapeString(bean.getDiscountType()
											.toString()) : null);
							                    

			insert
					.put(
							"calculations_base",
							bean.getCalculationsBase() != null ? DatabaseUtils
									.sqlEscapeString(bean.getCalculationsBase()
											.toString()) : null);
							                    

			insert
					.put(
							"discount_source",
							bean.getDiscountSource() != null ? DatabaseUtils
									.sqlEscapeString(bean.getDiscountSource()
											.toString()) : null);
							                    

			insert.put("name",
					bean.getName() != null ? DatabaseUtils
							.sqlEscapeString(bean.getName()) : null);
			                    

			insert.put("amount", bean.getAmount());
			                    

			insert.put("percent", bean.getPercent());
			                    

			insert.put("value", bean.getValue());
			                    

			insert.put("increase", bean.isIncrease());
								

			insert.put("deposit", bean.isDeposit());
					
			
			// Only the related bean's UUID is stored; the related object itself is not written.
			insert
					.put(
							"order_item_id",
							bean.getOrderItem() != null ? DatabaseUtils
									.sqlEscapeString(bean.getOrderItem()
											.getId().toString()) : null);

			insert
					.put(
							"discount_id",
							bean.getDiscount() != null ? DatabaseUtils
									.sqlEscapeString(bean.getDiscount().getId()
											.toString()) : null);

			insert
					.put(
							"order_id",
							bean.getOrder() != null ? DatabaseUtils
									.sqlEscapeString(bean.getOrder()
											.getId().toString()) : null);

			insert
					.put(
							"user_id",
							bean.getUser() != null ? DatabaseUtils
									.sqlEscapeString(bean.getUser()
											.getId().toString()) : null);

			insert.put("paid_at",
					bean.getPaidAt() != null ? bean.getPaidAt().getTime()
							: null);
			                    

			insert
					.put(
							"authorized_by_user_id",
							bean.getAuthorizedByUser() != null ? DatabaseUtils
									.sqlEscapeString(bean.getAuthorizedByUser()
											.getId().toString()) : null);

			insert.put("authorized_by",
					bean.getAuthorizedBy() != null ? DatabaseUtils
							.sqlEscapeString(bean.getAuthorizedBy()) : null);
			                    

			insert
					.put(
							"loyalty_card_id",
							bean.getLoyaltyCard() != null ? DatabaseUtils
									.sqlEscapeString(bean.getLoyaltyCard()
											.getId().toString()) : null);

			insert.put("skip_closed_price_items", bean.isSkipClosedPriceItems());
			                    

			insert.put("skip_other_discount", bean.isSkipOtherDiscount());
			                    

			insert.put("voucher_code",
					bean.getVoucherCode() != null ? DatabaseUtils
							.sqlEscapeString(bean.getVoucherCode()) : null);
			                    

			insert.put(
					"voucher_code_id",
					bean.getVoucher() != null ? DatabaseUtils
							.sqlEscapeString(bean.getVoucher().getId()
									.toString()) : null);

			insert.put("voucher_name",
					bean.getVoucherName() != null ? DatabaseUtils
							.sqlEscapeString(bean.getVoucherName()) : null);
			                    

			// The UUID is stored as quoted text, while _id is passed through as a number.
			insert.put("id",
					bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean
							.getId().toString()) : null);
			                    

			insert.put("_id",
					bean.getInternalID());
			                    

			insert
					.put(
							"created_at",
							bean.getCreatedAt() != null ? bean.getCreatedAt()
									.getTime() : null);
							                    

			insert
					.put(
							"updated_at",
							bean.getUpdatedAt() != null ? bean.getUpdatedAt()
									.getTime() : null);
							                    

			insert
					.put(
							"sync_record_last_update",
							bean.getLastSyncAt() != null ? bean
									.getLastSyncAt().getTime() : null);
							                    

			insert.put("sync_order_column",
					bean.getSyncOrder());
			                    

			insert.put("active", bean.isActive());
			                    
			
			insert.put("is_synced", bean.isSynced());
			insert.put("is_read_only", bean.isReadOnly());
			insert.put("source", bean.getSource() != null ? DatabaseUtils
					.sqlEscapeString(bean.getSource().toString())
					: null);
			

			// Closes this bean's row, so the next bean's put calls start a new row of values.
			insert.endBean();
		}
		return insert;
	}

	/**
	 * Single-bean variant with the same column order; the bean must not be null, since its getters
	 * are called directly.
	 */
	public static WelroRiaInsertBuilder getInsertAppliedDiscount(AppliedDiscount bean)
	{

		WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();

			insert
					.put(
							"status",
							bean.getStatus() != null ? DatabaseUtils
									.sqlEscapeString(bean.getStatus()
											.toString()) : null);
							                    

			insert
					.put(
							"discount_type",
							bean.getDiscountType() != null ? DatabaseUtils
									.sqlEscapeString(bean.getDiscountType()
											.toString()) : null);
							                    

			insert
					.put(
							"calculations_base",
							bean.getCalculationsBase() != null ? DatabaseUtils
									.sqlEscapeString(bean.getCalculationsBase()
											.toString()) : null);
							                    

			insert
					.put(
							"discount_source",
							bean.getDiscountSource() != null ? DatabaseUtils
									.sqlEscapeString(bean.getDiscountSource()
											.toString()) : null);
							                    

			insert.put("name",
					bean.getName() != null ? DatabaseUtils
							.sqlEscapeString(bean.getName()) : null);
			                    

			insert.put("amount", bean.getAmount());
			                    

			insert.put("percent", bean.getPercent());
			                    

			insert.put("value", bean.getValue());
			                    

			insert.put("increase", bean.isIncrease());
								

			insert.put("deposit", bean.isDeposit());
					
			
			insert
					.put(
							"order_item_id",
							bean.getOrderItem() != null ? DatabaseUtils
									.sqlEscapeString(bean.getOrderItem()
											.getId().toString()) : null);

			insert
					.put(
							"discount_id",
							bean.getDiscount() != null ? DatabaseUtils
									.sqlEscapeString(bean.getDiscount().getId()
											.toString()) : null);

			insert
					.put(
							"order_id",
							bean.getOrder() != null ? DatabaseUtils
									.sqlEscapeString(bean.getOrder()
											.getId().toString()) : null);

			insert
					.put(
							"user_id",
							bean.getUser() != null ? DatabaseUtils
									.sqlEscapeString(bean.getUser()
											.getId().toString()) : null);

			insert.put("paid_at",
					bean.getPaidAt() != null ? bean.getPaidAt().getTime()
							: null);
			                    

			insert
					.put(
							"authorized_by_user_id",
							bean.getAuthorizedByUser() != null ? DatabaseUtils
									.sqlEscapeString(bean.getAuthorizedByUser()
											.getId().toString()) : null);

			insert.put("authorized_by",
					bean.getAuthorizedBy() != null ? DatabaseUtils
							.sqlEscapeString(bean.getAuthorizedBy()) : null);
			                    

			insert
					.put(
							"loyalty_card_id",
							bean.getLoyaltyCard() != null ? DatabaseUtils
									.sqlEscapeString(bean.getLoyaltyCard()
											.getId().toString()) : null);

			insert.put("skip_closed_price_items", bean.isSkipClosedPriceItems());
			                    

			insert.put("skip_other_discount", bean.isSkipOtherDiscount());
			                    

			insert.put("voucher_code",
					bean.getVoucherCode() != null ? DatabaseUtils
							.sqlEscapeString(bean.getVoucherCode()) : null);
			                    

			insert.put(
					"voucher_code_id",
					bean.getVoucher() != null ? DatabaseUtils
							.sqlEscapeString(bean.getVoucher().getId()
									.toString()) : null);

			insert.put("voucher_name",
					bean.getVoucherName() != null ? DatabaseUtils
							.sqlEscapeString(bean.getVoucherName()) : null);
			                    

			insert.put("id",
					bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean
							.getId().toString()) : null);
			                    

			insert.put("_id",
					bean.getInternalID());
			                    

			insert
					.put(
							"created_at",
							bean.getCreatedAt() != null ? bean.getCreatedAt()
									.getTime() : null);
							                    

			insert
					.put(
							"updated_at",
							bean.getUpdatedAt() != null ? bean.getUpdatedAt()
									.getTime() : null);
							                    

			insert
					.put(
							"sync_record_last_update",
							bean.getLastSyncAt() != null ? bean
									.getLastSyncAt().getTime() : null);
							                    

			insert.put("sync_order_column",
					bean.getSyncOrder());
			                    

			insert.put("active", bean.isActive());
			                    
			
			insert.put("is_synced", bean.isSynced());
			insert.put("is_read_only", bean.isReadOnly());
			insert.put("source", bean.getSource() != null ? DatabaseUtils
					.sqlEscapeString(bean.getSource().toString())
					: null);
			

			insert.endBean();

		return insert;
	}
	
	
	/**
	 * An empty list writes nothing. All statements are built first and then executed one by one.
	 * INSERT OR REPLACE removes any row that conflicts with the new one on a unique key and then
	 * inserts it, so persisting a bean that already exists overwrites it. No transaction is opened
	 * here, so if execSQL throws partway, the earlier batches stay written and the exception
	 * reaches the caller.
	 */
	public static void persist(List<AppliedDiscount> beanList) throws SQLException
	{

		if (!beanList.isEmpty())
		{
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertBuilder = getInsertAppliedDiscount(beanList);

			ArrayList<String> resultList = new ArrayList<String>();

			// one INSERT statement per batch of up to 20 rows
			do
			{
				StringBuilder insertSQL = new StringBuilder();
				insertSQL.append("INSERT OR REPLACE INTO ").append("applied_discounts")
						.append(" ");
				// The same column list from the builder heads each statement.
				insertSQL.append(insertBuilder.getColumns());
				insertSQL.append(" ").append("VALUES").append(" ");
				// Each call takes the next group of value tuples from the builder; isNext reports
				// whether more remain, and the do-while always emits at least one statement.
				insertSQL.append(insertBuilder
						.getNumberOfValues(20));
				insertSQL.append(";");
				resultList.add(insertSQL.toString());
			}
			while (insertBuilder.isNext());

			for (String sql : resultList)
			{
				db.execSQL(sql);
			}
			long finish = System.currentTimeMillis();
			long result = finish - start;
			// Logs the elapsed wall-clock milliseconds for the whole batch at info level.
			Log.i("TableWelroRia", "Persist bean: " + result);
		}

	}

	/**
	 * A null bean writes nothing; otherwise one INSERT OR REPLACE with a single row of values is
	 * run.
	 */
	public static void persist(AppliedDiscount bean) throws SQLException
	{

		if (bean != null)
		{
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertBuilder = getInsertAppliedDiscount(bean);

			StringBuilder insertSQL = new StringBuilder();
			insertSQL.append("INSERT OR REPLACE INTO ").append("applied_discounts").append(" ");
			insertSQL.append(insertBuilder.getColumns());
			insertSQL.append(" ").append("VALUES").append(" ");
			insertSQL.append(insertBuilder.getNumberOfValues(1));
			insertSQL.append(";");

			db.execSQL(insertSQL.toString());
			long finish = System.currentTimeMillis();
			long result = finish - start;
			Log.i("TableWelroRia", "Persist bean: " + result);
		}

	}

	/**
	 * The SET clause comes entirely from updateBuilder. The bean only supplies its UUID, which
	 * selects the row as single-quoted text; its other fields are ignored.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder,
	                          AppliedDiscount bean) throws SQLException
	{
		if (bean != null)
		{
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder update = new StringBuilder();

			update.append("UPDATE ").append("applied_discounts").append(" SET ");
			// build() must return a valid assignment list such as "name = 'x'", because it is
			// inserted as is.
			update.append(updateBuilder.build());
			update.append(" WHERE ").append("id").append("=").append("'");
			update.append(bean.getId()).append("'");
			update.append(";");

			db.execSQL(update.toString());

			long finish = System.currentTimeMillis();

			long result = finish - start;

			Log.i("TableWelroRia", "Update bean: " + result);
		}

	}

	/**
	 * The where text is inserted verbatim, so literals in it must already be quoted. A null where
	 * skips the update entirely.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, String where)
			throws SQLException
	{
		if (where != null)
		{
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder update = new StringBuilder();

			update.append("UPDATE ").append("applied_discounts").append(" SET ");
			update.append(updateBuilder.build());
			update.append(" WHERE ").append(where);
			update.append(";");

			db.execSQL(update.toString());

			long finish = System.currentTimeMillis();

			long result = finish - start;

			Log.i("TableWelroRia", "Update bean: " + result);
		}

	}

	/**
	 * Lists 27 column names in exactly the order getPushableRow emits its values. It leaves out
	 * id, _id, sync_record_last_update, sync_order_column, is_synced and is_read_only, and the two
	 * methods must change in step.
	 */
	public static JSONArray getPushableAttributes() throws JSONException
	{

		JSONArray attrArray = new JSONArray();

		attrArray.put("status");
		attrArray.put("discount_type");
		attrArray.put("calculations_base");
		attrArray.put("discount_source");
		attrArray.put("name");
		attrArray.put("amount");
		attrArray.put("percent");
		attrArray.put("value");
		attrArray.put("increase");
		attrArray.put("deposit");
		attrArray.put("order_item_id");
		attrArray.put("discount_id");
		attrArray.put("order_id");
		attrArray.put("user_id");
		attrArray.put("paid_at");
		attrArray.put("authorized_by_user_id");
		attrArray.put("authorized_by");
		attrArray.put("loyalty_card_id");
		attrArray.put("skip_closed_price_items");
		attrArray.put("skip_other_discount");
		attrArray.put("voucher_code");
		attrArray.put("voucher_code_id");
		attrArray.put("voucher_name");
		attrArray.put("created_at");
		attrArray.put("updated_at");
		attrArray.put("active");
		attrArray.put("source");

		return attrArray;
	}

	/**
	 * Lists 30 names: the pushable set plus id, sync_record_last_update and sync_order_column.
	 * These are the keys parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException
	{
		
		JSONArray attrArray = new JSONArray();

		attrArray.put("status");
		attrArray.put("discount_type");
		attrArray.put("calculations_base");
		attrArray.put("discount_source");
		attrArray.put("name");
		attrArray.put("amount");
		attrArray.put("percent");
		attrArray.put("value");
		attrArray.put("increase");
		attrArray.put("deposit");
		attrArray.put("order_item_id");
		attrArray.put("discount_id");
		attrArray.put("order_id");
		attrArray.put("user_id");
		attrArray.put("paid_at");
		attrArray.put("authorized_by_user_id");
		attrArray.put("authorized_by");
		attrArray.put("loyalty_card_id");
		attrArray.put("skip_closed_price_items");
		attrArray.put("skip_other_discount");
		attrArray.put("voucher_code");
		attrArray.put("voucher_code_id");
		attrArray.put("voucher_name");
		attrArray.put("id");
		attrArray.put("created_at");
		attrArray.put("updated_at");
		attrArray.put("sync_record_last_update");
		attrArray.put("sync_order_column");
		attrArray.put("active");
		attrArray.put("source");

		return attrArray;
	}

	/**
	 * Emits values by position, aligned with getPushableAttributes: index 0 is status, index 22
	 * voucher_name, index 26 source. Every put appends one slot, including null ones, so positions
	 * stay aligned with the names.
	 */
	public static JSONArray getPushableRow(AppliedDiscount item, WelroRiaDateInferface dateParser)
			throws JSONException
	{
		
		JSONArray rowArray = new JSONArray();

		rowArray
				.put(item.getStatus() != null ? item.getStatus().toString() : null);

		rowArray
				.put(item.getDiscountType() != null ? item.getDiscountType().toString() : null);

		rowArray
				.put(item.getCalculationsBase() != null ? item.getCalculationsBase().toString() : null);

		rowArray
				.put(item.getDiscountSource() != null ? item.getDiscountSource().toString() : null);

		rowArray.put(item.getName() != null ? item.getName() : null);

		rowArray.put(item.getAmount());

		rowArray.put(item.getPercent());

		rowArray.put(item.getValue());

		rowArray.put(item.isIncrease());
					
		rowArray.put(item.isDeposit());
		
		
		// Related beans contribute only their UUID text.
		rowArray
				.put(item.getOrderItem() != null ? item.getOrderItem().getId().toString() : null);

		rowArray
				.put(item.getDiscount() != null ? item.getDiscount().getId().toString() : null);

		rowArray
				.put(item.getOrder() != null ? item.getOrder().getId().toString() : null);

		rowArray
				.put(item.getUser() != null ? item.getUser().getId().toString() : null);

		// Dates are turned into transport values by the supplied dateParser, not stored as
		// milliseconds.
		rowArray.put(item.getPaidAt() != null ? dateParser.parse(item
				.getPaidAt()) : null);

		rowArray
				.put(item.getAuthorizedByUser() != null ? item.getAuthorizedByUser().getId().toString() : null);

		rowArray.put(item.getAuthorizedBy() != null ? item.getAuthorizedBy()
				: null);

		rowArray
				.put(item.getLoyaltyCard() != null ? item.getLoyaltyCard().getId().toString() : null);

		rowArray.put(item.isSkipClosedPriceItems());

		rowArray.put(item.isSkipOtherDiscount());

		rowArray.put(item.getVoucherCode() != null ? item.getVoucherCode()
				: null);

		rowArray
				.put(item.getVoucher() != null ? item.getVoucher().getId().toString() : null);

		rowArray.put(item.getVoucherName() != null ? item.getVoucherName()
				: null);

		rowArray.put(item.getCreatedAt() != null ? dateParser.parse(item
				.getCreatedAt()) : null);

		rowArray.put(item.getUpdatedAt() != null ? dateParser.parse(item
				.getUpdatedAt()) : null);
		

		rowArray.put(item.isActive());
		
		rowArray.put(item.getSource() != null ? item.getSource().toString()
				: null);

		return rowArray;
	}


	/**
	 * Builds a bean from a pulled JSON object using the same 30 keys as getPullableAttributes.
	 * Date text is parsed with the given DateFormat, which throws ParseException on text it cannot
	 * read. Related objects become id-only placeholders, and _id, is_synced and is_read_only are
	 * not set here.
	 */
	public static AppliedDiscount parseBean(JSONObject object, DateFormat dateParser)
			throws Exception
	{
		AppliedDiscount bean = new AppliedDiscount();

		bean.setStatus(!object.isNull("status") ? Status
				.valueOf(object.getString("status")) : null);

		bean.setDiscountType(!object.isNull("discount_type") ? com.galmelor.poslib.db.beans.Discount.Type
				.valueOf(object.getString("discount_type")) : null);

		bean.setCalculationsBase(!object.isNull("calculations_base") ? com.galmelor.poslib.db.beans.Discount.CalcBase
				.valueOf(object.getString("calculations_base")) : null);

		bean.setDiscountSource(!object.isNull("discount_source") ? com.galmelor.poslib.db.beans.AppliedDiscount.DiscountSource
				.valueOf(object.getString("discount_source")) : null);

		bean.setName(!object.isNull("name") ? object.getString("name") : null);

		bean.setAmount(!object.isNull("amount") ? object.getDouble("amount")
				: null);

		bean.setPercent(!object.isNull("percent") ? object.getDouble("percent")
				: null);

		// value, increase, deposit and active are read without an isNull check, so the object must
		// hold non-null values for them or getDouble and getBoolean throw JSONException.
		bean.setValue(object.getDouble("value"));

		bean.setIncrease(object.getBoolean("increase"));

		bean.setDeposit(object.getBoolean("deposit"));
				
		
		// Related ids become placeholder beans built only from the UUID; nothing is looked up in
		// the database.
		bean.setOrderItem(!object.isNull("order_item_id") ? new OrderItem(
				UUID.fromString(object.getString("order_item_id"))) : null);

		bean.setDiscount(!object.isNull("discount_id") ? new Discount(
				UUID.fromString(object.getString("discount_id"))) : null);

		bean.setOrder(!object.isNull("order_id") ? new Order(UUID
				.fromString(object.getString("order_id"))) : null);

		bean.setUser(!object.isNull("user_id") ? new User(UUID
				.fromString(object.getString("user_id"))) : null);

		bean.setPaidAt(!object.isNull("paid_at") ? dateParser.parse(object
				.getString("paid_at")) : null);

		bean.setAuthorizedByUser(!object.isNull("authorized_by_user_id") ? new User(
				UUID.fromString(object.getString("authorized_by_user_id")))
				: null);

		bean.setAuthorizedBy(!object.isNull("authorized_by") ? object
				.getString("authorized_by") : null);

		bean.setLoyaltyCard(!object.isNull("loyalty_card_id") ? new LoyaltyCard(
				UUID.fromString(object.getString("loyalty_card_id"))) : null);

		bean.setSkipClosedPriceItems(!object.isNull("skip_closed_price_items") ? object
				.getBoolean("skip_closed_price_items") : null);

		bean.setSkipOtherDiscount(!object.isNull("skip_other_discount") ? object
				.getBoolean("skip_other_discount") : null);

		bean.setVoucherCode(!object.isNull("voucher_code") ? object
				.getString("voucher_code") : null);

		bean.setVoucher(!object.isNull("voucher_code_id") ? new VoucherCode(
				UUID.fromString(object.getString("voucher_code_id"))) : null);

		bean.setVoucherName(!object.isNull("voucher_name") ? object
				.getString("voucher_name") : null);

		// The id must be valid UUID text, or fromString throws IllegalArgumentException.
		bean.setId(!object.isNull("id") ? UUID.fromString(object
				.getString("id")) : null);

		bean.setCreatedAt(!object.isNull("created_at") ? dateParser
				.parse(object.getString("created_at")) : null);

		bean.setUpdatedAt(!object.isNull("updated_at") ? dateParser
				.parse(object.getString("updated_at")) : null);
		
		// The sync timestamp uses the same DateFormat as the other dates.
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateParser
				.parse(object.getString("sync_record_last_update")) : null);
		
		bean.setSyncOrder(!object.isNull("sync_order_column") ? object
				.getLong("sync_order_column") : null);
		

		// active has no null check, unlike the other flags above, so a missing or null value
		// throws.
		bean.setActive(object.getBoolean("active"));

		bean.setSource(!object.isNull("source") ? PushableAbstractBean.Source
				.valueOf(object.getString("source")) : null);

		return bean;
	}








	/**
	 * Keyed form of the same 27 fields as getPushableRow, with the same dateParser for dates. In
	 * Android's org.json, putting a null value removes the key, so null fields are left out rather
	 * than written as JSON null.
	 */
	public static JSONObject getJSONObject(AppliedDiscount bean, WelroRiaDateInferface dateParser)
			throws JSONException


	{
		JSONObject object = new JSONObject();

		object.put("status", bean.getStatus() != null ? bean.getStatus()
				.toString() : null);

		object.put("discount_type", bean.getDiscountType() != null ? bean
				.getDiscountType().toString() : null);

		object.put("calculations_base", bean.getCalculationsBase() != null ? bean
				.getCalculationsBase().toString() : null);

		object.put("discount_source", bean.getDiscountSource() != null ? bean
				.getDiscountSource().toString() : null);

		object.put("name", bean.getName() != null ? bean.getName() : null);

		object.put("amount", bean.getAmount());

		object.put("percent", bean.getPercent());

		object.put("value", bean.getValue());

		object.put("increase", bean.isIncrease());

		object.put("deposit", bean.isDeposit());
		
		
		// As in the pushable row, related beans are reduced to their UUID text.
		object.put("order_item_id", bean.getOrderItem() != null ? bean
				.getOrderItem().getId().toString() : null);

		object.put("discount_id", bean.getDiscount() != null ? bean
				.getDiscount().getId().toString() : null);

		object.put("order_id", bean.getOrder() != null ? bean.getOrder().getId()
				.toString() : null);

		object.put("user_id", bean.getUser() != null ? bean.getUser().getId()
				.toString() : null);

		object.put("paid_at", bean.getPaidAt() != null ? dateParser.parse(bean
				.getPaidAt()) : null);

		object.put("authorized_by_user_id", bean.getAuthorizedByUser() != null ? bean
				.getAuthorizedByUser().getId().toString()
				: null);

		object.put("authorized_by", bean.getAuthorizedBy() != null ? bean
				.getAuthorizedBy() : null);

		object.put("loyalty_card_id", bean.getLoyaltyCard() != null ? bean
				.getLoyaltyCard().getId().toString() : null);

		object.put("skip_closed_price_items", bean.isSkipClosedPriceItems());

		object.put("skip_other_discount", bean.isSkipOtherDiscount());

		object.put("voucher_code", bean.getVoucherCode() != null ? bean
				.getVoucherCode() : null);

		object.put("voucher_code_id", bean.getVoucher() != null ? bean
				.getVoucher().getId().toString() : null);

		object.put("voucher_name", bean.getVoucherName() != null ? bean
				.getVoucherName() : null);

		object.put("created_at", bean.getCreatedAt() != null ? dateParser
				.parse(bean.getCreatedAt()) : null);

		object.put("updated_at", bean.getUpdatedAt() != null ? dateParser
				.parse(bean.getUpdatedAt()) : null);
		
		object.put("active", bean.isActive());

		object.put("source", bean.getSource() != null ? bean.getSource()
				.toString() : null);

		return object;
	}

}

/*
 * Maps rows of the SQLite "carts" table to Cart beans and back, and converts Cart beans to and
 * from JSON for sync. Reads build a query on "carts" with SQLiteQueryBuilder and the shared select
 * column list, then turn each row into a bean with createBean, which reads columns by position.
 * The "Full" variants also fetch each referenced row through the other table helpers, at one extra
 * query per non-null reference. Writes build SQL text with WelroRiaInsertBuilder or
 * WelroRiaUpdateBuilder and run it with execSQL on the database from
 * WelroRiaDatabaseHelper.getDB(). Read failures are logged under the tag "TableWelroRia" and come
 * back as null or as the rows gathered so far.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Target;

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

public class CartTableWelroRia {
	/**
	 * Single-column projection used by getEmpty, so createEmpty only ever has to read index 0.
	 */
	public static String[] selectID = new String[] { "id" };

	/**
	 * Positional column list for every full-row query. createBean reads index 0 as net_price_total
	 * through index 32 as source, so inserting, removing or reordering a name here shifts every
	 * later read in createBean. Both arrays are public, static and not final, so code elsewhere
	 * could reassign them.
	 */
	public static String[] select = new String[] { "net_price_total",
			"gross_price_total", "gross_price", "tax_total", "status",
			"table_id", "room_id", "requested_payment_type", "target",
			"guests_count", "requested_at", "note", "reject_note", "cart_no",
			"user_id", "client_id", "invoice_address", "delivery_address",
			"short_address", "url", "order_id", "payment_settings",
			"checkouted_at", "id", "_id", "created_at", "updated_at",
			"sync_record_last_update", "sync_order_column", "active",
			"is_synced", "is_read_only", "source" };

	/**
	 * Fills a Cart from the cursor's current row, which must come from a query projecting the
	 * select list. A null bean creates a new one; a non-null bean is overwritten field by field,
	 * which is how refresh updates a caller's instance in place. The cursor is neither moved nor
	 * closed here.
	 */
	public static Cart createBean(Cursor cursor, Cart bean, boolean loadRelation) {
		if (bean == null) {
			bean = new Cart();
		}
		// isNull is checked first because Cursor.getDouble and getInt return 0 for SQL NULL, which
		// would turn "no value" into a real zero.
		bean.setNetPriceTotal(cursor.isNull(0) ? null : cursor.getDouble(0));
		bean.setGrossPriceTotal(cursor.isNull(1) ? null : cursor.getDouble(1));
		bean.setGrossPrice(cursor.isNull(2) ? null : cursor.getDouble(2));
		bean.setTaxTotal(cursor.isNull(3) ? null : cursor.getDouble(3));
		// Enum columns hold the constant's name. An unknown name makes valueOf throw
		// IllegalArgumentException; the query methods catch it, so a single bad row makes getCart
		// return null or ends a list early.
		bean.setStatus(cursor.getString(4) != null ? CartStatus
				.valueOf(cursor.getString(4)) : null);
		// With loadRelation false, only a Table holding the UUID is attached; with true, the row
		// is fetched through TableTableWelroRia, so a full load costs one extra query for each
		// non-null reference on every row.
		bean.setTable(cursor.getString(5) != null ? loadRelation ? TableTableWelroRia
				.getTable(UUID.fromString(cursor.getString(5))) : new Table(
				UUID.fromString(cursor.getString(5)))
				: null);
		bean.setRoom(cursor.getString(6) != null ? loadRelation ? RoomTableWelroRia
				.getRoom(UUID.fromString(cursor.getString(6))) : new Room(
				UUID.fromString(cursor.getString(6)))
				: null);
		bean.setPaymentType(cursor.getString(7) != null ? PaymentType
				.valueOf(cursor.getString(7)) : null);
		bean.setTarget(cursor.getString(8) != null ? Target.valueOf(cursor
				.getString(8)) : null);
		// guests_count and cart_no are read as Integer. NULL stays null, not 0.
		bean.setGuestCount(cursor.isNull(9) ? null : cursor.getInt(9));
		// Date columns hold epoch milliseconds, the same value getInsertCart writes with
		// Date.getTime(), so a date round-trips to the millisecond.
		bean.setRequestedAt(cursor.isNull(10) ? null : new Date(cursor
				.getLong(10)));
		bean.setNote(cursor.getString(11));
		bean.setRejectNote(cursor.getString(12));
		bean.setCartNo(cursor.isNull(13) ? null : cursor.getInt(13));
		bean.setUser(cursor.getString(14) != null ? loadRelation ? UserTableWelroRia
				.getUser(UUID.fromString(cursor.getString(14))) : new User(
				UUID.fromString(cursor.getString(14)))
				: null);
		bean.setClient(cursor.getString(15) != null ? loadRelation ? ClientTableWelroRia
				.getClient(UUID.fromString(cursor.getString(15))) : new Client(
				UUID.fromString(cursor.getString(15)))
				: null);
		// invoice_address, delivery_address and short_address all hold CartClient ids and are
		// resolved through the same CartClientTableWelroRia lookup.
		bean.setInvoiceClient(cursor.getString(16) != null ? loadRelation ? CartClientTableWelroRia
				.getCartClient(UUID.fromString(cursor.getString(16)))
				: new CartClient(UUID.fromString(cursor.getString(16)))
				: null);
		bean.setDeliveryAddress(cursor.getString(17) != null ? loadRelation ? CartClientTableWelroRia
				.getCartClient(UUID.fromString(cursor.getString(17)))
				: new CartClient(UUID.fromString(cursor.getString(17)))
				: null);
		bean.setShortAddress(cursor.getString(18) != null ? loadRelation ? CartClientTableWelroRia
				.getCartClient(UUID.fromString(cursor.getString(18)))
				: new CartClient(UUID.fromString(cursor.getString(18)))
				: null);
		bean.setUrl(cursor.getString(19));
		bean.setOrder(cursor.getString(20) != null ? loadRelation ? OrderTableWelroRia
				.getOrder(UUID.fromString(cursor.getString(20))) : new Order(
				UUID.fromString(cursor.getString(20)))
				: null);
		bean.setPaymentSettingsJson(cursor.getString(21));
		bean.setCheckoutedAt(cursor.isNull(22) ? null : new Date(cursor
				.getLong(22)));
		// The UUID is stored as text. A value that is not a valid UUID makes UUID.fromString
		// throw, and the caller catches it.
		bean.setId(cursor.getString(23) != null ? UUID.fromString(cursor
				.getString(23)) : null);
		// _id is read into the bean's internal id, separately from the UUID in column 23.
		bean.setInternalID(cursor.isNull(24) ? null : cursor.getLong(24));
		bean.setCreatedAt(cursor.isNull(25) ? null : new Date(cursor.getLong(25)));
		bean.setUpdatedAt(cursor.isNull(26) ? null : new Date(cursor.getLong(26)));
		bean.setLastSyncAt(cursor.isNull(27) ? null : new Date(cursor
				.getLong(27)));
		bean.setSyncOrder(cursor.isNull(28) ? null : cursor.getLong(28));
		// Integer flags become booleans where any value above 0 is true. For example, 1 gives true
		// and 0 gives false, while NULL stays null rather than false.
		bean.setActive(cursor.isNull(29) ? null : cursor.getInt(29) > 0);
		bean.setSynced(cursor.isNull(30) ? null : cursor.getInt(30) > 0);
		bean.setReadOnly(cursor.isNull(31) ? null : cursor.getInt(31) > 0 ? true
				: false);
		bean.setSource(cursor.getString(32) != null ? PushableAbstractBean.Source
				.valueOf(cursor.getString(32)) : null);
		return bean;
	}

	/**
	 * Loads one cart by UUID without loading its referenced rows, so they come back as id-only
	 * beans. Returns null if no row matches, if id is null (the NullPointerException is caught in
	 * the same try), or if reading the row fails.
	 */
	public static Cart getCart(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			// The UUID is put straight into the WHERE text in quotes, not bound as a parameter.
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, null);
			// Only the first matching row is used, and the cursor is closed in finally on every
			// path, including the early return.
			if (cursor.moveToFirst()) {
				Cart bean = createBean(cursor, null, false);
				return bean;
			}
			return null;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Same lookup as getCart, but createBean gets loadRelation true, so table, room, user, client,
	 * the three address clients and the order are each fetched by their own query.
	 */
	public static Cart getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, null);
			if (cursor.moveToFirst()) {
				Cart bean = createBean(cursor, null, true);
				return bean;
			}
			return null;
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns carts matching a raw WHERE fragment that is appended as it stands. The result is
	 * never null, but it is empty on error and can be partial if a row fails midway.
	 */
	public static List<Cart> get(String where, String orderBy, int limit,
			int offset) {
		Cursor cursor = null;
		List<Cart> result = new ArrayList<Cart>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere(where);
			// The limit argument is given as "offset,limit", which SQLite reads as LIMIT offset,
			// count. For example, limit 20 with offset 40 gives "40,20", rows 41 to 60. A limit of
			// 0 or less, or an offset below 0, passes null, so no limit applies and every matching
			// row is returned.
			cursor = queryBuilder
					.query(WelroRiaDatabaseHelper.getDB(),
							select,
							null,
							null,
							null,
							null,
							orderBy,
							(limit > 0 && offset > -1 ? String.valueOf(offset)
									+ "," + String.valueOf(limit) : null));
			// moveToNext starts before the first row, so each row is visited once, and the loop
			// ends at once for an empty result.
			while (cursor.moveToNext()) {
				result.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns the first cart of the query result or null. The whole page is still materialised, so
	 * pass limit 1 with offset 0 to avoid loading every match.
	 */
	public static Cart getFirst(String where, String orderBy, int limit,
			int offset) {
		List<Cart> result = get(where, orderBy, limit, offset);
		if (result.size() > 0) {
			return result.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Unpaged version of get. All matching rows are loaded without their relations.
	 */
	public static List<Cart> get(String where, String orderBy) {
		Cursor cursor = null;
		List<Cart> result = new ArrayList<Cart>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				result.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Loads every match through get and keeps only the first, so a broad WHERE still builds every
	 * bean.
	 */
	public static Cart getFirst(String where, String orderBy) {
		List<Cart> result = get(where, orderBy);
		if (result.size() > 0) {
			return result.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Paged query like get, but each row resolves its referenced beans, so cost grows with rows
	 * times non-null references.
	 */
	public static List<Cart> getFull(String where, String orderBy, int limit,
			int offset) {
		Cursor cursor = null;
		List<Cart> result = new ArrayList<Cart>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder
					.query(WelroRiaDatabaseHelper.getDB(),
							select,
							null,
							null,
							null,
							null,
							orderBy,
							(limit > 0 && offset > -1 ? String.valueOf(offset)
									+ "," + String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				result.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns the first fully loaded cart or null. Every row on the requested page is fully loaded
	 * first, which multiplies the relation queries unless limit is 1.
	 */
	public static Cart getFirstFull(String where, String orderBy, int limit,
			int offset) {
		List<Cart> result = getFull(where, orderBy, limit, offset);
		if (result.size() > 0) {
			return result.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Unpaged full load. With many matches this can issue several relation queries per row.
	 */
	public static List<Cart> getFull(String where, String orderBy) {
		Cursor cursor = null;
		List<Cart> result = new ArrayList<Cart>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select,
					null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				result.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Like getFirstFull with paging, but over all matches: each one is fully loaded before the
	 * first is taken.
	 */
	public static Cart getFirstFull(String where, String orderBy) {
		List<Cart> result = getFull(where, orderBy);
		if (result.size() > 0) {
			return result.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Reads the whole table with optional ordering and paging. Paging follows the same rule as
	 * get: limit must be positive and offset non-negative, or every row is returned.
	 */
	public static List<Cart> getAll(String orderBy, int limit, int offset) {
		Cursor cursor = null;
		List<Cart> result = new ArrayList<Cart>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			cursor = queryBuilder
					.query(WelroRiaDatabaseHelper.getDB(),
							select,
							null,
							null,
							null,
							null,
							orderBy,
							(limit > 0 && offset > -1 ? String.valueOf(offset)
									+ "," + String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				result.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Whole-table read with relations loaded. Paging follows the same rules as getAll.
	 */
	public static List<Cart> getFullAll(String orderBy, int limit, int offset) {
		Cursor cursor = null;
		List<Cart> result = new ArrayList<Cart>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			cursor = queryBuilder
					.query(WelroRiaDatabaseHelper.getDB(),
							select,
							null,
							null,
							null,
							null,
							orderBy,
							(limit > 0 && offset > -1 ? String.valueOf(offset)
									+ "," + String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				result.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Reloads the given bean's own columns from the database into the same instance and returns
	 * it. Returns null, leaving the bean untouched, if bean is null or no row has its id. On an
	 * exception it also returns null, and the bean may already be partly overwritten, because
	 * createBean sets fields one by one.
	 */
	public static Cart refresh(Cart bean) {
		Cursor cursor = null;
		if (bean != null) {
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("carts");
				// A bean with a null id throws here inside the try, so the result is null rather
				// than an exception.
				queryBuilder.appendWhere("id = \"" + bean.getId().toString()
						+ "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
						select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					createBean(cursor, bean, false);
					return bean;
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		// Reached for a null bean, for no matching row, and after any caught exception.
		return null;
	}

	/**
	 * This passes loadRelation true, so unlike refresh the referenced rows are loaded as well.
	 */
	public static Cart refreshFull(Cart bean) {
		Cursor cursor = null;
		if (bean != null) {
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("carts");
				queryBuilder.appendWhere("id = \"" + bean.getId().toString()
						+ "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
						select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					// The passed bean is filled in place, so existing related-bean references on
					// it are replaced by newly fetched instances.
					createBean(cursor, bean, true);
					return bean;
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return null;
	}

	/**
	 * Counts carts matching a raw WHERE fragment. count(id) skips rows whose id is NULL. Returns 0
	 * on error as well as when nothing matches, so the two cases look the same.
	 */
	public static long countOf(String where) {
		Cursor cursor = null;
		long result = 0;
		try {
			String[] col_select = new String[] { "count(id) " };
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),
					col_select, null, null, null, null, null, null);
			// The aggregate yields one row. The loop just keeps its value, and result stays 0 if
			// no row comes back.
			while (cursor.moveToNext()) {
				result = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns id-only Cart beans for the matching rows, typed as WelroRiaInterface, with the same
	 * raw WHERE and paging rules as get. Only the id column is queried.
	 */
	public static List<WelroRiaInterface> getEmpty(String where,
			String orderBy, int limit, int offset) {
		Cursor cursor = null;
		List<WelroRiaInterface> result = new ArrayList<WelroRiaInterface>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("carts");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder
					.query(WelroRiaDatabaseHelper.getDB(),
							selectID,
							null,
							null,
							null,
							null,
							orderBy,
							(limit > 0 && offset > -1 ? String.valueOf(offset)
									+ "," + String.valueOf(limit) : null));
			while (cursor.moveToNext()) {
				result.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Builds a Cart holding only the id from column 0. The setId overload is chosen by the value's
	 * SQLite storage type, so the same column yields an int, float, String or byte[] argument
	 * depending on how the value was stored.
	 */
	public static Cart createEmpty(Cursor cursor) {
		Cart bean = new Cart();
		switch (cursor.getType(0)) {
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(cursor.getInt(0));
			break;
		// A NULL id leaves the new bean with no id set.
		case Cursor.FIELD_TYPE_NULL:
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(cursor.getFloat(0));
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
	 * Writes one cart as an INSERT OR REPLACE, so a row that conflicts on a unique or primary key
	 * of "carts" is replaced. A null bean is ignored. SQL errors from execSQL are not caught here,
	 * and the elapsed milliseconds are logged.
	 */
	public static void persist(Cart bean) throws SQLException {
		if (bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertCart(bean);
			// The column list and the value group come from the builder, with the bean's values
			// already escaped or converted by getInsertCart, so the statement is plain SQL text.
			String query = "INSERT OR REPLACE INTO " + "carts"
					+ " " + builder.getColumns() + " VALUES "
					+ builder.getNumberOfValues(1) + ";";
			database.execSQL(query);
			Log.i("TableWelroRia", "Persist bean: "
					+ (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Writes many carts as a series of multi-row INSERT OR REPLACE statements, asking the builder
	 * for up to 20 value groups per statement. An empty list does nothing, and a null list throws
	 * NullPointerException.
	 */
	public static void persist(List<Cart> beans) throws SQLException {
		if (!beans.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertCart(beans);
			ArrayList<String> reqests = new ArrayList<String>();
			// do-while builds at least one statement, then keeps asking while builder.isNext()
			// reports more value groups. All statements are built before any is executed.
			do {
				String query = "INSERT OR REPLACE INTO " + "carts"
						+ " " + builder.getColumns() + " VALUES "
						+ builder.getNumberOfValues(20) + ";";
				reqests.add(query);
			} while (builder.isNext());
			// Each statement runs separately. This method opens no transaction, so if one fails,
			// the batches already executed stay written unless the caller wrapped the call in a
			// transaction.
			for (String string : reqests) {
				database.execSQL(string);
			}
			Log.i("TableWelroRia", "Persist bean: "
					+ (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Runs an UPDATE built from the builder's SET clause for the row whose id equals the bean's
	 * UUID. A null bean is ignored. A null id becomes the text 'null' in the WHERE clause, so the
	 * statement targets id 'null'.
	 */
	public static void update(WelroRiaUpdateBuilder builder, Cart bean)
			throws SQLException {
		if (bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			String query = "UPDATE " + "carts" + " SET "
					+ builder.build() + " WHERE " + "id" + "=\'" + bean.getId()
					+ "'" + ";";
			database.execSQL(query);
			Log.i("TableWelroRia", "Update bean: "
					+ (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Runs an UPDATE with the builder's SET clause against every row matching the raw WHERE text.
	 * A null where does nothing, which keeps a missing condition from updating the whole table.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where)
			throws SQLException {
		if (where != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			String query = "UPDATE " + "carts" + " SET "
					+ builder.build() + " WHERE " + where + ";";
			database.execSQL(query);
			Log.i("TableWelroRia", "Update bean: "
					+ (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Puts every stored column of one cart into a new insert builder in SQL-ready form. Text is
	 * wrapped by DatabaseUtils.sqlEscapeString, which adds single quotes and doubles embedded
	 * quotes, for example it's becomes 'it''s'. Dates become epoch milliseconds, and numbers and
	 * flags are passed as values.
	 */
	public static WelroRiaInsertBuilder getInsertCart(Cart bean) {
		WelroRiaInsertBuilder bbuilder = new WelroRiaInsertBuilder();
		bbuilder.put("net_price_total", bean.getNetPriceTotal());
		bbuilder.put("gross_price_total", bean.getGrossPriceTotal());
		bbuilder.put("gross_price", bean.getGrossPrice());
		bbuilder.put("tax_total", bean.getTaxTotal());
		bbuilder.put("status",
				bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean
						.getStatus().toString()) : null);
		// References are stored by the referenced bean's UUID only. A referenced bean that is
		// present but has a null id throws NullPointerException here.
		bbuilder.put("table_id", bean.getTable() != null ? DatabaseUtils
				.sqlEscapeString(bean.getTable().getId().toString()) : null);
		bbuilder.put("room_id", bean.getRoom() != null ? DatabaseUtils
				.sqlEscapeString(bean.getRoom().getId().toString()) : null);
		bbuilder.put("requested_payment_type",
				bean.getPaymentType() != null ? DatabaseUtils
						.sqlEscapeString(bean.getPaymentType().toString())
						: null);
		bbuilder.put("target", bean.getTarget() != null ? DatabaseUtils
				.sqlEscapeString(bean.getTarget().toString()) : null);
		bbuilder.put("guests_count", bean.getGuestCount());
		bbuilder.put("requested_at", bean.getRequestedAt() != null ? bean
				.getRequestedAt().getTime() : null);
		bbuilder.put(
				"note",
				bean.getNote() != null ? DatabaseUtils.sqlEscapeString(bean
						.getNote()) : null);
		bbuilder.put("reject_note",
				bean.getRejectNote() != null ? DatabaseUtils
						.sqlEscapeString(bean.getRejectNote()) : null);
		bbuilder.put("cart_no", bean.getCartNo());
		bbuilder.put("user_id", bean.getUser() != null ? DatabaseUtils
				.sqlEscapeString(bean.getUser().getId().toString()) : null);
		bbuilder.put("client_id", bean.getClient() != null ? DatabaseUtils
				.sqlEscapeString(bean.getClient().getId().toString()) : null);
		bbuilder.put("invoice_address",
				bean.getInvoiceClient() != null ? DatabaseUtils
						.sqlEscapeString(bean.getInvoiceClient().getId()
								.toString()) : null);
		bbuilder.put("delivery_address",
				bean.getDeliveryAddress() != null ? DatabaseUtils
						.sqlEscapeString(bean.getDeliveryAddress().getId()
								.toString()) : null);
		bbuilder.put("short_address",
				bean.getShortAddress() != null ? DatabaseUtils
						.sqlEscapeString(bean.getShortAddress().getId()
								.toString()) : null);
		bbuilder.put("url",
				bean.getUrl() != null ? DatabaseUtils.sqlEscapeString(bean
						.getUrl()) : null);
		bbuilder.put("order_id", bean.getOrder() != null ? DatabaseUtils
				.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		bbuilder.put("payment_settings",
				bean.getPaymentSettingsJson() != null ? DatabaseUtils
						.sqlEscapeString(bean.getPaymentSettingsJson()) : null);
		bbuilder.put("checkouted_at", bean.getCheckoutedAt() != null ? bean
				.getCheckoutedAt().getTime() : null);
		bbuilder.put("id", bean.getId() != null ? DatabaseUtils
				.sqlEscapeString(bean.getId().toString()) : null);
		// _id is written from the bean's internal id, so a bean loaded from the database and
		// persisted again keeps that value.
		bbuilder.put("_id", bean.getInternalID());
		bbuilder.put("created_at", bean.getCreatedAt() != null ? bean
				.getCreatedAt().getTime() : null);
		bbuilder.put("updated_at", bean.getUpdatedAt() != null ? bean
				.getUpdatedAt().getTime() : null);
		bbuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean
				.getLastSyncAt().getTime() : null);
		bbuilder.put("sync_order_column", bean.getSyncOrder());
		bbuilder.put("active", bean.isActive());
		bbuilder.put("is_synced", bean.isSynced());
		bbuilder.put("is_read_only", bean.isReadOnly());
		bbuilder.put("source", bean.getSource() != null ? DatabaseUtils
				.sqlEscapeString(bean.getSource().toString()) : null);
		// Closes this bean's value group in the builder. persist relies on this to count the
		// groups it emits.
		bbuilder.endBean();
		return bbuilder;
	}

	/**
	 * Same conversion as the single-bean getInsertCart, repeated for each cart into one shared
	 * builder. Any column change must be made in both methods and in the select list, or the
	 * inserted columns and the values read back will disagree.
	 */
	public static WelroRiaInsertBuilder getInsertCart(List<Cart> beans) {
		WelroRiaInsertBuilder bbuilder = new WelroRiaInsertBuilder();
		for (Cart bean : beans) {
			bbuilder.put("net_price_total", bean.getNetPriceTotal());
			bbuilder.put("gross_price_total", bean.getGrossPriceTotal());
			bbuilder.put("gross_price", bean.getGrossPrice());
			bbuilder.put("tax_total", bean.getTaxTotal());
			bbuilder.put("status",
					bean.getStatus() != null ? DatabaseUtils
							.sqlEscapeString(bean.getStatus().toString()) : null);
			bbuilder.put(
					"table_id",
					bean.getTable() != null ? DatabaseUtils
							.sqlEscapeString(bean.getTable().getId().toString())
							: null);
			bbuilder.put(
					"room_id",
					bean.getRoom() != null ? DatabaseUtils
							.sqlEscapeString(bean.getRoom().getId().toString())
							: null);
			bbuilder.put("requested_payment_type",
					bean.getPaymentType() != null ? DatabaseUtils
							.sqlEscapeString(bean.getPaymentType().toString())
							: null);
			bbuilder.put("target",
					bean.getTarget() != null ? DatabaseUtils
							.sqlEscapeString(bean.getTarget().toString()) : null);
			bbuilder.put("guests_count", bean.getGuestCount());
			bbuilder.put("requested_at",
					bean.getRequestedAt() != null ? bean.getRequestedAt()
							.getTime() : null);
			bbuilder.put(
					"note",
					bean.getNote() != null ? DatabaseUtils.sqlEscapeString(bean
							.getNote()) : null);
			bbuilder.put(
					"reject_note",
					bean.getRejectNote() != null ? DatabaseUtils
							.sqlEscapeString(bean.getRejectNote()) : null);
			bbuilder.put("cart_no", bean.getCartNo());
			bbuilder.put(
					"user_id",
					bean.getUser() != null ? DatabaseUtils
							.sqlEscapeString(bean.getUser().getId().toString())
							: null);
			bbuilder.put(
					"client_id",
					bean.getClient() != null ? DatabaseUtils
							.sqlEscapeString(bean.getClient().getId().toString())
							: null);
			bbuilder.put("invoice_address",
					bean.getInvoiceClient() != null ? DatabaseUtils
							.sqlEscapeString(bean.getInvoiceClient().getId()
									.toString()) : null);
			bbuilder.put("delivery_address",
					bean.getDeliveryAddress() != null ? DatabaseUtils
							.sqlEscapeString(bean.getDeliveryAddress().getId()
									.toString()) : null);
			bbuilder.put("short_address",
					bean.getShortAddress() != null ? DatabaseUtils
							.sqlEscapeString(bean.getShortAddress().getId()
									.toString()) : null);
			bbuilder.put("url",
					bean.getUrl() != null ? DatabaseUtils.sqlEscapeString(bean
							.getUrl()) : null);
			bbuilder.put(
					"order_id",
					bean.getOrder() != null ? DatabaseUtils
							.sqlEscapeString(bean.getOrder().getId().toString())
							: null);
			bbuilder.put("payment_settings",
					bean.getPaymentSettingsJson() != null ? DatabaseUtils
							.sqlEscapeString(bean.getPaymentSettingsJson())
							: null);
			bbuilder.put("checkouted_at",
					bean.getCheckoutedAt() != null ? bean.getCheckoutedAt()
							.getTime() : null);
			bbuilder.put("id",
					bean.getId() != null ? DatabaseUtils
							.sqlEscapeString(bean.getId().toString()) : null);
			bbuilder.put("_id", bean.getInternalID());
			bbuilder.put("created_at",
					bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()
							: null);
			bbuilder.put("updated_at",
					bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()
							: null);
			bbuilder.put("sync_record_last_update",
					bean.getLastSyncAt() != null ? bean.getLastSyncAt()
							.getTime() : null);
			bbuilder.put("sync_order_column", bean.getSyncOrder());
			bbuilder.put("active", bean.isActive());
			bbuilder.put("is_synced", bean.isSynced());
			bbuilder.put("is_read_only", bean.isReadOnly());
			bbuilder.put("source",
					bean.getSource() != null ? DatabaseUtils
							.sqlEscapeString(bean.getSource().toString()) : null);
			bbuilder.endBean();
		}
		return bbuilder;
	}

	/**
	 * Builds a Cart from a sync JSON object. net_price_total, gross_price_total, tax_total and
	 * active are required: org.json's getDouble and getBoolean throw JSONException when the key is
	 * missing or not convertible. Other keys read as null when missing or JSON null, because
	 * isNull covers both cases.
	 */
	public static Cart parseBean(JSONObject json, DateFormat dateFormat)
			throws Exception {
		Cart bean = new Cart();
		bean.setNetPriceTotal(json.getDouble("net_price_total"));
		bean.setGrossPriceTotal(json.getDouble("gross_price_total"));
		bean.setGrossPrice(json.isNull("gross_price") ? null : json
				.getDouble("gross_price"));
		bean.setTaxTotal(json.getDouble("tax_total"));
		bean.setStatus(json.isNull("status") ? null : CartStatus.valueOf(json
				.getString("status")));
		// References arrive as UUID strings and become id-only beans. Nothing is looked up in the
		// database here.
		bean.setTable(json.isNull("table_id") ? null : new Table(UUID
				.fromString(json.getString("table_id"))));
		bean.setRoom(json.isNull("room_id") ? null : new Room(UUID
				.fromString(json.getString("room_id"))));
		bean.setPaymentType(json.isNull("requested_payment_type") ? null
				: PaymentType.valueOf(json.getString("requested_payment_type")));
		bean.setTarget(json.isNull("target") ? null : Target.valueOf(json
				.getString("target")));
		bean.setGuestCount(json.isNull("guests_count") ? null : json
				.getInt("guests_count"));
		// Dates are parsed with the caller's DateFormat, and a ParseException propagates out of
		// this method. The three address columns, _id, is_synced and is_read_only are not read
		// from JSON, so they keep Cart's defaults.
		bean.setRequestedAt(json.isNull("requested_at") ? null : dateFormat
				.parse(json.getString("requested_at")));
		bean.setNote(json.isNull("note") ? null : json.getString("note"));
		bean.setRejectNote(json.isNull("reject_note") ? null : json
				.getString("reject_note"));
		bean.setCartNo(json.isNull("cart_no") ? null : json.getInt("cart_no"));
		bean.setUser(json.isNull("user_id") ? null : new User(UUID
				.fromString(json.getString("user_id"))));
		bean.setClient(json.isNull("client_id") ? null : new Client(UUID
				.fromString(json.getString("client_id"))));
		bean.setUrl(json.isNull("url") ? null : json.getString("url"));
		bean.setOrder(json.isNull("order_id") ? null : new Order(UUID
				.fromString(json.getString("order_id"))));
		bean.setPaymentSettingsJson(json.isNull("payment_settings") ? null
				: json.getString("payment_settings"));
		bean.setCheckoutedAt(json.isNull("checkouted_at") ? null : dateFormat
				.parse(json.getString("checkouted_at")));
		bean.setId(json.isNull("id") ? null : UUID.fromString(json
				.getString("id")));
		bean.setCreatedAt(json.isNull("created_at") ? null : dateFormat
				.parse(json.getString("created_at")));
		bean.setUpdatedAt(json.isNull("updated_at") ? null : dateFormat
				.parse(json.getString("updated_at")));
		bean.setLastSyncAt(json.isNull("sync_record_last_update") ? null
				: dateFormat.parse(json.getString("sync_record_last_update")));
		bean.setSyncOrder(json.isNull("sync_order_column") ? null : json
				.getLong("sync_order_column"));
		// getBoolean also accepts the strings "true" and "false", but a missing key throws, unlike
		// the nullable fields.
		bean.setActive(json.getBoolean("active"));
		bean.setSource(json.isNull("source") ? null : PushableAbstractBean.Source
				.valueOf(json.getString("source")));
		return bean;
	}

	/**
	 * Serialises a cart for sending. Dates are converted through the given WelroRiaDateInferface.
	 * id, the sync columns, the three address references and the local flags are left out. A null
	 * String value makes org.json's put remove the key, so such fields are absent from the object
	 * rather than JSON null.
	 */
	public static JSONObject getJSONObject(Cart bean,
			WelroRiaDateInferface dateFormat) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("net_price_total", bean.getNetPriceTotal());
		json.put("gross_price_total", bean.getGrossPriceTotal());
		json.put("gross_price", bean.getGrossPrice());
		json.put("tax_total", bean.getTaxTotal());
		json.put("status",
				bean.getStatus() != null ? bean.getStatus().toString() : null);
		json.put("table_id",
				bean.getTable() != null ? bean.getTable().getId().toString()
						: null);
		json.put("room_id",
				bean.getRoom() != null ? bean.getRoom().getId().toString()
						: null);
		json.put("requested_payment_type",
				bean.getPaymentType() != null ? bean.getPaymentType()
						.toString() : null);
		json.put("target",
				bean.getTarget() != null ? bean.getTarget().toString() : null);
		json.put("guests_count", bean.getGuestCount());
		// The value type comes from dateFormat.parse(Date), so the wire format for dates is
		// decided by the WelroRiaDateInferface implementation passed in.
		json.put("requested_at",
				bean.getRequestedAt() != null ? dateFormat.parse(bean
						.getRequestedAt()) : null);
		json.put("note", bean.getNote() != null ? bean.getNote() : null);
		json.put("reject_note",
				bean.getRejectNote() != null ? bean.getRejectNote() : null);
		json.put("cart_no", bean.getCartNo());
		json.put("user_id",
				bean.getUser() != null ? bean.getUser().getId().toString()
						: null);
		json.put("client_id",
				bean.getClient() != null ? bean.getClient().getId().toString()
						: null);
		json.put("url", bean.getUrl() != null ? bean.getUrl() : null);
		json.put("order_id",
				bean.getOrder() != null ? bean.getOrder().getId().toString()
						: null);
		json.put("payment_settings",
				bean.getPaymentSettingsJson() != null ? bean
						.getPaymentSettingsJson() : null);
		json.put("checkouted_at",
				bean.getCheckoutedAt() != null ? dateFormat.parse(bean
						.getCheckoutedAt()) : null);
		json.put("created_at",
				bean.getCreatedAt() != null ? dateFormat.parse(bean
						.getCreatedAt()) : null);
		json.put("updated_at",
				bean.getUpdatedAt() != null ? dateFormat.parse(bean
						.getUpdatedAt()) : null);
		json.put("active", bean.isActive());
		json.put("source",
				bean.getSource() != null ? bean.getSource().toString() : null);
		return json;
	}

	/**
	 * The 27 column names read from the server, including id and the two sync columns that
	 * getPushableAttributes leaves out.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("net_price_total");
		array.put("gross_price_total");
		array.put("gross_price");
		array.put("tax_total");
		array.put("status");
		array.put("table_id");
		array.put("room_id");
		array.put("requested_payment_type");
		array.put("target");
		array.put("guests_count");
		array.put("requested_at");
		array.put("note");
		array.put("reject_note");
		array.put("cart_no");
		array.put("user_id");
		array.put("client_id");
		array.put("url");
		array.put("order_id");
		array.put("payment_settings");
		array.put("checkouted_at");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		array.put("source");
		return array;
	}

	/**
	 * The 24 column names sent to the server. Their order is the contract with getPushableRow,
	 * which emits one value per name at the same position.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("net_price_total");
		array.put("gross_price_total");
		array.put("gross_price");
		array.put("tax_total");
		array.put("status");
		array.put("table_id");
		array.put("room_id");
		array.put("requested_payment_type");
		array.put("target");
		array.put("guests_count");
		array.put("requested_at");
		array.put("note");
		array.put("reject_note");
		array.put("cart_no");
		array.put("user_id");
		array.put("client_id");
		array.put("url");
		array.put("order_id");
		array.put("payment_settings");
		array.put("checkouted_at");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");
		return array;
	}

	/**
	 * Emits the cart's values in exactly the order of getPushableAttributes, 24 entries, so a name
	 * and its value pair up by index. Adding or moving a value here without the matching name
	 * there would shift every later pairing.
	 */
	public static JSONArray getPushableRow(Cart cart,
			WelroRiaDateInferface dateFormat) throws JSONException {
		JSONArray array = new JSONArray();
		// Null values are still appended, keeping later values aligned with their column names.
		array.put(cart.getNetPriceTotal());
		array.put(cart.getGrossPriceTotal());
		array.put(cart.getGrossPrice());
		array.put(cart.getTaxTotal());
		array.put(cart.getStatus() != null ? cart.getStatus().toString() : null);
		array.put(cart.getTable() != null ? cart.getTable().getId().toString()
				: null);
		array.put(cart.getRoom() != null ? cart.getRoom().getId().toString()
				: null);
		array.put(cart.getPaymentType() != null ? cart.getPaymentType()
				.toString() : null);
		array.put(cart.getTarget() != null ? cart.getTarget().toString() : null);
		array.put(cart.getGuestCount());
		array.put(cart.getRequestedAt() != null ? dateFormat.parse(cart
				.getRequestedAt()) : null);
		array.put(cart.getNote() != null ? cart.getNote() : null);
		array.put(cart.getRejectNote() != null ? cart.getRejectNote() : null);
		array.put(cart.getCartNo());
		array.put(cart.getUser() != null ? cart.getUser().getId().toString()
				: null);
		array.put(cart.getClient() != null ? cart.getClient().getId().toString()
				: null);
		array.put(cart.getUrl() != null ? cart.getUrl() : null);
		array.put(cart.getOrder() != null ? cart.getOrder().getId().toString()
				: null);
		array.put(cart.getPaymentSettingsJson() != null ? cart
				.getPaymentSettingsJson() : null);
		array.put(cart.getCheckoutedAt() != null ? dateFormat.parse(cart
				.getCheckoutedAt()) : null);
		array.put(cart.getCreatedAt() != null ? dateFormat.parse(cart
				.getCreatedAt()) : null);
		array.put(cart.getUpdatedAt() != null ? dateFormat.parse(cart
				.getUpdatedAt()) : null);
		array.put(cart.isActive());
		array.put(cart.getSource() != null ? cart.getSource().toString() : null);
		return array;
	}
}

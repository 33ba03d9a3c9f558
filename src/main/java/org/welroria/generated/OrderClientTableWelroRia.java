/*
 * Maps rows of the order_clients SQLite table to OrderClient beans and back, and converts those
 * beans to and from JSON for syncing. Reads go through SQLiteQueryBuilder with the positional
 * column list in select, and each bean is assembled by createBean, which either stubs or fully
 * loads the linked client, order, user and loyalty card. Writes turn beans into escaped SQL
 * literals through WelroRiaInsertBuilder and run INSERT OR REPLACE or UPDATE text on the database
 * from WelroRiaDatabaseHelper.getDB(). JSON output comes as a keyed object and as positional rows
 * ordered like getPushableAttributes, while parseBean reads the keys named by
 * getPullableAttributes. Read failures are logged and become empty results or null, while write
 * methods have no catch, so their exceptions reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;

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
 * Static data-access helpers for the order_clients table. Each read opens and closes its own
 * cursor, and each write builds raw SQL text run through the shared database from
 * WelroRiaDatabaseHelper.
 */
public class OrderClientTableWelroRia {
	
	/**
	 * Column order is the contract with createBean, which reads cursor positions 0 through 35 by
	 * index. Inserting, removing or reordering an entry here shifts every later value onto the
	 * wrong setter. The linked-entity ids sit at positions 22 to 25, and the bookkeeping columns
	 * such as _id and the sync fields follow them.
	 */
	public static String[] select = new String[] {"type",
		"name",
		"street",
		"city",
		"post_code",
		"post_office",
		"nip",
		"phone",
		"regon_number",
		"krs_number",
		"email",
		"apartment_number",
		"building_number",
		"floor_number",
		"account_number",
		"note",
		"car_number",
		"car_name",
		"distance",
		"delivery_settlement",
		"latitude",
		"longitude",
		"client_id",
		"order_id",
		"user_id",
		"loyalty_card_id",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active",
		"is_synced",
		"is_read_only",
		"source"};
	
	/**
	 * Single-column projection used by getEmpty, so createEmpty always finds the id at position 0.
	 */
	public static String[] selectID = new String[] {"id"};
	
	/**
	 * Counts rows that match the raw where text and have a non-null id, since count(id) skips NULL
	 * ids. Any query failure is logged and reported as 0, so a 0 result can also come from a
	 * failed query.
	 */
	public static long countOf(String where) {
		String[] sumColumns = new String[] {"count(id) "};
		Cursor cursor = null;
		long count = 0;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), sumColumns, null, null, null, null, null, null);
			
			// An aggregate query yields a single row, so the loop runs once and count ends as that
			// row's value. With no row, the initial 0 is kept.
			while (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Fills a bean from the current cursor row. The row must come from the select projection,
	 * because every column is read by index. When bean is null a new OrderClient is made;
	 * otherwise the given object is overwritten in place, which refresh relies on. With full set,
	 * each non-null foreign id triggers a separate lookup through the matching table helper, so
	 * one row can cost up to four extra queries. Without full, the links are stubs carrying only
	 * the UUID.
	 */
	public static OrderClient createBean(Cursor cursor, OrderClient bean, boolean full) {
		if (bean == null) {
			bean = new OrderClient();
		}
		
		
		// Enum names are stored as text. An unknown name makes valueOf throw
		// IllegalArgumentException, which the reading methods catch and log, so a list read stops
		// with the rows built so far.
		bean.setType(cursor.getString(0) != null ? OrderClient.OrderClientType.valueOf(cursor.getString(0)) : null);
		bean.setName(cursor.getString(1));
		bean.setStreet(cursor.getString(2));
		bean.setCity(cursor.getString(3));
		bean.setPostCode(cursor.getString(4));
		bean.setPostOffice(cursor.getString(5));
		bean.setNip(cursor.getString(6));
		bean.setPhone(cursor.getString(7));
		bean.setRegonNumber(cursor.getString(8));
		bean.setKrsNumber(cursor.getString(9));
		bean.setEmail(cursor.getString(10));
		bean.setApartamentNumber(cursor.getString(11));
		bean.setBuildingNumber(cursor.getString(12));
		bean.setFloorNumber(cursor.getString(13));
		bean.setAccountNumber(cursor.getString(14));
		bean.setNote(cursor.getString(15));
		bean.setCarName(cursor.getString(16));
		bean.setCarNumber(cursor.getString(17));
		// isNull is checked before getDouble because a NULL column could otherwise come back as 0,
		// turning a missing value into a real zero.
		bean.setDistance(!cursor.isNull(18) ? Double.valueOf(cursor.getDouble(18)) : null);
		// Booleans are stored as integers: any positive value reads as true, 0 or a negative value
		// reads as false, and NULL stays null. For example, 1 gives TRUE and 0 gives FALSE.
		bean.setDeliverySettlement(!cursor.isNull(19) ? Boolean.valueOf(cursor.getInt(19) > 0) : null);
		bean.setLatitude(!cursor.isNull(20) ? Double.valueOf(cursor.getDouble(20)) : null);
		bean.setLongitude(!cursor.isNull(21) ? Double.valueOf(cursor.getDouble(21)) : null);
		// With full, the client is loaded through ClientTableWelroRia.getClient; otherwise a
		// Client holding only the id is built. Text that is not a valid UUID makes UUID.fromString
		// throw IllegalArgumentException.
		bean.setClient(cursor.getString(22) != null ? (full ? ClientTableWelroRia.getClient(UUID.fromString(cursor.getString(22))) : new Client(UUID.fromString(cursor.getString(22)))) : null);
		bean.setOrder(cursor.getString(23) != null ? (full ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(23))) : new Order(UUID.fromString(cursor.getString(23)))) : null);
		bean.setUser(cursor.getString(24) != null ? (full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(24))) : new User(UUID.fromString(cursor.getString(24)))) : null);
		bean.setCard(cursor.getString(25) != null ? (full ? LoyaltyCardTableWelroRia.getLoyaltyCard(UUID.fromString(cursor.getString(25))) : new LoyaltyCard(UUID.fromString(cursor.getString(25)))) : null);
		bean.setId(cursor.getString(26) != null ? UUID.fromString(cursor.getString(26)) : null);
		// _id and id are distinct. The UUID from id is what every lookup and update in this class
		// matches on, while _id is only carried into the bean and back out by
		// getInsertOrderClient.
		bean.setInternalID(!cursor.isNull(27) ? Long.valueOf(cursor.getLong(27)) : null);
		// The stored long is passed to Date as milliseconds since the epoch, matching the
		// getTime() value written by getInsertOrderClient.
		bean.setCreatedAt(!cursor.isNull(28) ? new Date(cursor.getLong(28)) : null);
		bean.setUpdatedAt(!cursor.isNull(29) ? new Date(cursor.getLong(29)) : null);
		bean.setLastSyncAt(!cursor.isNull(30) ? new Date(cursor.getLong(30)) : null);
		bean.setSyncOrder(!cursor.isNull(31) ? Long.valueOf(cursor.getLong(31)) : null);
		bean.setActive(!cursor.isNull(32) ? Boolean.valueOf(cursor.getInt(32) > 0) : null);
		bean.setSynced(!cursor.isNull(33) ? Boolean.valueOf(cursor.getInt(33) > 0) : null);
		bean.setReadOnly(!cursor.isNull(34) ? Boolean.valueOf(cursor.getInt(34) > 0) : null);
		// Same text-to-enum rule as type: an unknown source name throws and ends the read.
		bean.setSource(cursor.getString(35) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(35)) : null);
		return bean;
	}
	
	/**
	 * Builds a bean holding only an identifier. It picks the cursor getter from the column's
	 * storage type, so integer, float, text and blob values each reach the matching setId call. A
	 * NULL id leaves the bean with nothing set. The id must be at position 0, as the selectID
	 * projection provides.
	 */
	public static OrderClient createEmpty(Cursor cursor) {
		OrderClient bean = new OrderClient();
		
		int typeColumn0 = cursor.getType(0);
			
		switch (typeColumn0) {
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(cursor.getInt(0));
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
			case Cursor.FIELD_TYPE_NULL:
			default:
				break;
		}
		
		return bean;
	}
	
	/**
	 * Returns non-full beans for rows matching the raw where text, sorted by the raw order text
	 * (null for none). The limit string is built as "offset,limit", which SQLite reads as skip
	 * offset, then take limit: limit 20 with offset 40 gives "40,20", meaning rows 41 to 60.
	 * Paging applies only when limit > 0 and offset >= 0; otherwise all matching rows are
	 * returned. On error, the rows built so far are returned and the exception is logged.
	 */
	public static List<OrderClient> get(String where, String order, int limit,
			int offset) {
		Cursor cursor = null;
		List<OrderClient> res = new ArrayList<OrderClient>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				res.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Same query and paging as the non-full get, but each row is built with full set, so the
	 * linked client, order, user and card each cost one extra query per row.
	 */
	public static List<OrderClient> getFull(String where, String order, int limit,
			int offset) {
		Cursor cursor = null;
		List<OrderClient> res = new ArrayList<OrderClient>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				res.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Runs the paged get and returns the first bean, or null when nothing matched. Every row
	 * within the limit is still built, so limit 1 with offset 0 reads only one.
	 */
	public static OrderClient getFirst(String where, String order, int limit, int offset) {
		List<OrderClient> beans = get(where, order, limit, offset);
		if (beans.size() > 0) {
			return beans.get(0);
		}
		return null;
	}
	
	/**
	 * As getFirst, but through getFull, so related lookups run for every returned row before the
	 * first is picked.
	 */
	public static OrderClient getFirstFull(String where, String order, int limit, int offset) {
		List<OrderClient> beans = getFull(where, order, limit, offset);
		if (beans.size() > 0) {
			return beans.get(0);
		}
		return null;
	}
	
	/**
	 * Looks up a single row by its UUID text and returns it fully loaded. Returns null when no row
	 * matches or the query fails; a null uuid throws inside the try and also ends as a logged
	 * error and null.
	 */
	public static OrderClient getFull(UUID uuid) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere("id = \"" + uuid.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// Only the first matching row is used; any further rows with the same id are ignored.
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, true);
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
	 * Unpaged variant: every matching row is built with its related lookups before the first is
	 * returned.
	 */
	public static OrderClient getFirstFull(String where, String order) {
		List<OrderClient> beans = getFull(where, order);
		if (beans.size() > 0) {
			return beans.get(0);
		}
		return null;
	}
	
	/**
	 * Same lookup as getFull(UUID) but with stubbed links, so it costs a single query.
	 */
	public static OrderClient getOrderClient(UUID uuid) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere("id = \"" + uuid.toString() + "\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, false);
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
	 * Reads only id, updated_at, sync_order_column, is_synced and active, giving partial beans
	 * whose other fields keep OrderClient's defaults. Positions 0 to 4 here follow the local
	 * orderClientValues array, not select. Paging follows the same "offset,limit" rule as get.
	 */
	public static List<OrderClient> getOldBean(String where, String order, int limit, int offset) {
		List<OrderClient> res = new ArrayList<OrderClient>();
		String[] orderClientValues = new String[] {"id", "updated_at", "sync_order_column", "is_synced","active"};
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), orderClientValues, null, null, null, null, order, limit > 0 && offset > -1 ? offset + "," + limit : null);
			
			while (cursor.moveToNext()) {
				OrderClient orderClient = new OrderClient();
				
				orderClient.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				orderClient.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
				orderClient.setSyncOrder(!cursor.isNull(2) ? Long.valueOf(cursor.getLong(2)) : null);
				orderClient.setSynced(!cursor.isNull(3) ? Boolean.valueOf(cursor.getInt(3) > 0) : null);
				orderClient.setActive(!cursor.isNull(4) ? Boolean.valueOf(cursor.getInt(4) > 0) : null);
				res.add(orderClient);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Unfiltered version of the paged get: with no where clause, every row of the table is a
	 * candidate before ordering and paging.
	 */
	public static List<OrderClient> getAll(String order, int limit,
			int offset) {
		Cursor cursor = null;
		List<OrderClient> res = new ArrayList<OrderClient>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				res.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Unfiltered full load. Without a limit, it issues up to four related queries for every row in
	 * the table.
	 */
	public static List<OrderClient> getFullAll(String order, int limit,
			int offset) {
		Cursor cursor = null;
		List<OrderClient> res = new ArrayList<OrderClient>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				res.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return res;
	}
	
	
	/**
	 * Reloads the given bean from the row with the same id, overwriting its fields in place and
	 * returning that same instance. Returns null when the argument is null, when its id is null
	 * (the NullPointerException is caught and logged), or when the row no longer exists. In that
	 * last case the passed bean is left unchanged.
	 */
	public static OrderClient refresh(OrderClient orderClient) {
		Cursor cursor = null;
		try {
			if (orderClient != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("order_clients");
				qb.appendWhere("id = \"" + orderClient.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, orderClient, false);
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
	 * As refresh, but the linked client, order, user and card are replaced with fully loaded
	 * objects.
	 */
	public static OrderClient refreshFull(OrderClient orderClient) {
		Cursor cursor = null;
		try {
			if (orderClient != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("order_clients");
				qb.appendWhere("id = \"" + orderClient.getId().toString() + "\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, orderClient, true);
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
	 * Id-only listing: reads just the id column through selectID and wraps each value with
	 * createEmpty, returned as WelroRiaInterface. Paging follows the "offset,limit" rule of get.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {
		Cursor cursor = null;
		List<WelroRiaInterface> res = new ArrayList<WelroRiaInterface>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limit > 0 && offset > -1 ? offset + "," + limit : null);
			while (cursor.moveToNext()) {
				res.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Unpaged form of get: it passes a null limit, so every matching row is returned.
	 */
	public static List<OrderClient> get(String where, String order) {
		Cursor cursor = null;
		List<OrderClient> res = new ArrayList<OrderClient>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (cursor.moveToNext()) {
				res.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Builds all matching rows, then returns the first one or null.
	 */
	public static OrderClient getFirst(String where, String order) {
		List<OrderClient> beans = get(where, order);
		if (beans.size() > 0) {
			return beans.get(0);
		}
		return null;
	}
	
	/**
	 * Unpaged full load, with related lookups run for each row.
	 */
	public static List<OrderClient> getFull(String where, String order) {
		Cursor cursor = null;
		List<OrderClient> res = new ArrayList<OrderClient>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("order_clients");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (cursor.moveToNext()) {
				res.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Writes beans in batches. All statements are first collected, each holding the builder's
	 * column list and the values handed back by b.getNumberOfValues(20), and the loop repeats
	 * while b.isNext() reports more. INSERT OR REPLACE makes a row whose unique key matches an
	 * existing one replace it instead of failing. An empty list writes nothing, a null list throws
	 * NullPointerException from isEmpty, and the elapsed milliseconds are logged.
	 */
	public static void persist(List<OrderClient> orderClients) throws SQLException {
		if(!orderClients.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder b = getInsertOrderClient(orderClients);
			
			ArrayList<String> nos = new ArrayList<String>();
			// The do-while builds one statement before isNext is first checked, so the builder is
			// asked for values at least once.
			do {
				StringBuilder sb = new StringBuilder();
				// Each statement has the form INSERT OR REPLACE INTO order_clients, then the
				// column text, then VALUES followed by the batch of value tuples.
				sb.append("INSERT OR REPLACE INTO ").append("order_clients").append(" ").append(b.getColumns()).append(" VALUES ").append(b.getNumberOfValues(20)).append(";");
				nos.add(sb.toString());
			} while(b.isNext());
			// Execution starts only after all statements are built, so an exception while building
			// leaves the table untouched. A failure in execSQL stops the loop and reaches the
			// caller, and statements already run stay applied unless the caller wraps this call in
			// a transaction.
			for(String no : nos) {
				db.execSQL(no);
			}
			long finish = System.currentTimeMillis();
			Log.i("TableWelroRia","Persist bean: " + (finish - start));
		}
	}
	
	/**
	 * Single-bean form: one INSERT OR REPLACE with the one value tuple from getNumberOfValues(1).
	 * A null bean is ignored.
	 */
	public static void persist(OrderClient orderClient) throws SQLException {
		if (orderClient != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder b = getInsertOrderClient(orderClient);
			
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT OR REPLACE INTO ").append("order_clients").append(" ").append(b.getColumns()).append(" VALUES ").append(b.getNumberOfValues(1)).append(";");
			
			db.execSQL(sb.toString());
			long finish = System.currentTimeMillis();
			Log.i("TableWelroRia","Persist bean: " + (finish - start));
		}
	}
	
	/**
	 * Applies the SET text from b.build() to the row whose id equals the bean's UUID, written
	 * inside single quotes. A null bean is ignored, and a bean with a null id puts the text 'null'
	 * in the WHERE clause. Exceptions from execSQL reach the caller.
	 */
	public static void update(WelroRiaUpdateBuilder b, OrderClient orderClient) throws SQLException {
		if (orderClient != null) {
			long start = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append("order_clients").append(" SET ").append(b.build()).append(" WHERE ").append("id").append("='").append(orderClient.getId()).append("'").append(";");
			
			WelroRiaDatabaseHelper.getDB().execSQL(sb.toString());
			long finish = System.currentTimeMillis();
			Log.i("TableWelroRia","Update bean: " + (finish - start));
		}
	}
	
	/**
	 * Applies b.build() to every row matching the raw where text. A null where skips the statement
	 * entirely rather than updating the whole table.
	 */
	public static void update(WelroRiaUpdateBuilder b, String where) throws SQLException {
		if (where != null) {
			long start = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append("order_clients").append(" SET ").append(b.build()).append(" WHERE ").append(where).append(";");
			
			WelroRiaDatabaseHelper.getDB().execSQL(sb.toString());
			long finish = System.currentTimeMillis();
			Log.i("TableWelroRia","Update bean: " + (finish - start));
		}
	}
	
	/**
	 * Adds one value set per bean in list order, closing each with endBean. Text goes through
	 * DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles inner quotes, so
	 * it's becomes 'it''s'. Numbers and booleans are passed as objects without quoting. A linked
	 * client, order, user or card that is present must carry a non-null id, or getId().toString()
	 * throws NullPointerException.
	 */
	public static WelroRiaInsertBuilder getInsertOrderClient(List<OrderClient> orderClients) {
		WelroRiaInsertBuilder insertOrderClient = new WelroRiaInsertBuilder();
		
		for (OrderClient orderClient : orderClients) {
			insertOrderClient.put("type", orderClient.getType() != null ? DatabaseUtils.sqlEscapeString(orderClient.getType().toString()) : null);
			insertOrderClient.put("name", orderClient.getName() != null ? DatabaseUtils.sqlEscapeString(orderClient.getName()) : null);
			insertOrderClient.put("street", orderClient.getStreet() != null ? DatabaseUtils.sqlEscapeString(orderClient.getStreet()) : null);
			insertOrderClient.put("city", orderClient.getCity() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCity()) : null);
			insertOrderClient.put("post_code", orderClient.getPostCode() != null ? DatabaseUtils.sqlEscapeString(orderClient.getPostCode()) : null);
			insertOrderClient.put("post_office", orderClient.getPostOffice() != null ? DatabaseUtils.sqlEscapeString(orderClient.getPostOffice()) : null);
			insertOrderClient.put("nip", orderClient.getNip() != null ? DatabaseUtils.sqlEscapeString(orderClient.getNip()) : null);
			insertOrderClient.put("phone", orderClient.getPhone() != null ? DatabaseUtils.sqlEscapeString(orderClient.getPhone()) : null);
			insertOrderClient.put("regon_number", orderClient.getRegonNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getRegonNumber()) : null);
			insertOrderClient.put("krs_number", orderClient.getKrsNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getKrsNumber()) : null);
			insertOrderClient.put("email", orderClient.getEmail() != null ? DatabaseUtils.sqlEscapeString(orderClient.getEmail()) : null);
			insertOrderClient.put("apartment_number", orderClient.getApartamentNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getApartamentNumber()) : null);
			insertOrderClient.put("building_number", orderClient.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getBuildingNumber()) : null);
			insertOrderClient.put("floor_number", orderClient.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getFloorNumber()) : null);
			insertOrderClient.put("account_number", orderClient.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getAccountNumber()) : null);
			insertOrderClient.put("note", orderClient.getNote() != null ? DatabaseUtils.sqlEscapeString(orderClient.getNote()) : null);
			insertOrderClient.put("car_number", orderClient.getCarName() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCarName()) : null);
			insertOrderClient.put("car_name", orderClient.getCarNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCarNumber()) : null);
			insertOrderClient.put("distance", orderClient.getDistance());
			insertOrderClient.put("delivery_settlement", orderClient.isDeliverySettlement());
			insertOrderClient.put("latitude", orderClient.getLatitude());
			insertOrderClient.put("longitude", orderClient.getLongitude());
			insertOrderClient.put("client_id", orderClient.getClient() != null ? DatabaseUtils.sqlEscapeString(orderClient.getClient().getId().toString()) : null);
			insertOrderClient.put("order_id", orderClient.getOrder() != null ? DatabaseUtils.sqlEscapeString(orderClient.getOrder().getId().toString()) : null);
			insertOrderClient.put("user_id", orderClient.getUser() != null ? DatabaseUtils.sqlEscapeString(orderClient.getUser().getId().toString()) : null);
			insertOrderClient.put("loyalty_card_id", orderClient.getCard() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCard().getId().toString()) : null);
			insertOrderClient.put("id", orderClient.getId() != null ? DatabaseUtils.sqlEscapeString(orderClient.getId().toString()) : null);
			insertOrderClient.put("_id", orderClient.getInternalID());
			// Dates are written as getTime() milliseconds, the same unit createBean passes back to
			// new Date.
			insertOrderClient.put("created_at", orderClient.getCreatedAt() != null ? Long.valueOf(orderClient.getCreatedAt().getTime()) : null);
			insertOrderClient.put("updated_at", orderClient.getUpdatedAt() != null ? Long.valueOf(orderClient.getUpdatedAt().getTime()) : null);
			insertOrderClient.put("sync_record_last_update", orderClient.getLastSyncAt() != null ? Long.valueOf(orderClient.getLastSyncAt().getTime()) : null);
			insertOrderClient.put("sync_order_column", orderClient.getSyncOrder());
			insertOrderClient.put("active", orderClient.isActive());
			insertOrderClient.put("is_synced", orderClient.isSynced());
			insertOrderClient.put("is_read_only", orderClient.isReadOnly());
			insertOrderClient.put("source", orderClient.getSource() != null ? DatabaseUtils.sqlEscapeString(orderClient.getSource().toString()) : null);
			
			insertOrderClient.endBean();
		}
		return insertOrderClient;
	}
	
	
	/**
	 * Single-bean version of the list builder, using the same columns and escaping with endBean
	 * called once.
	 */
	public static WelroRiaInsertBuilder getInsertOrderClient(OrderClient orderClient) {
		WelroRiaInsertBuilder insertOrderClient = new WelroRiaInsertBuilder();
		
		insertOrderClient.put("type", orderClient.getType() != null ? DatabaseUtils.sqlEscapeString(orderClient.getType().toString()) : null);
		insertOrderClient.put("name", orderClient.getName() != null ? DatabaseUtils.sqlEscapeString(orderClient.getName()) : null);
		insertOrderClient.put("street", orderClient.getStreet() != null ? DatabaseUtils.sqlEscapeString(orderClient.getStreet()) : null);
		insertOrderClient.put("city", orderClient.getCity() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCity()) : null);
		insertOrderClient.put("post_code", orderClient.getPostCode() != null ? DatabaseUtils.sqlEscapeString(orderClient.getPostCode()) : null);
		insertOrderClient.put("post_office", orderClient.getPostOffice() != null ? DatabaseUtils.sqlEscapeString(orderClient.getPostOffice()) : null);
		insertOrderClient.put("nip", orderClient.getNip() != null ? DatabaseUtils.sqlEscapeString(orderClient.getNip()) : null);
		insertOrderClient.put("phone", orderClient.getPhone() != null ? DatabaseUtils.sqlEscapeString(orderClient.getPhone()) : null);
		insertOrderClient.put("regon_number", orderClient.getRegonNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getRegonNumber()) : null);
		insertOrderClient.put("krs_number", orderClient.getKrsNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getKrsNumber()) : null);
		insertOrderClient.put("email", orderClient.getEmail() != null ? DatabaseUtils.sqlEscapeString(orderClient.getEmail()) : null);
		insertOrderClient.put("apartment_number", orderClient.getApartamentNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getApartamentNumber()) : null);
		insertOrderClient.put("building_number", orderClient.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getBuildingNumber()) : null);
		insertOrderClient.put("floor_number", orderClient.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getFloorNumber()) : null);
		insertOrderClient.put("account_number", orderClient.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getAccountNumber()) : null);
		insertOrderClient.put("note", orderClient.getNote() != null ? DatabaseUtils.sqlEscapeString(orderClient.getNote()) : null);
		insertOrderClient.put("car_number", orderClient.getCarName() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCarName()) : null);
		insertOrderClient.put("car_name", orderClient.getCarNumber() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCarNumber()) : null);
		insertOrderClient.put("distance", orderClient.getDistance());
		insertOrderClient.put("delivery_settlement", orderClient.isDeliverySettlement());
		insertOrderClient.put("latitude", orderClient.getLatitude());
		insertOrderClient.put("longitude", orderClient.getLongitude());
		insertOrderClient.put("client_id", orderClient.getClient() != null ? DatabaseUtils.sqlEscapeString(orderClient.getClient().getId().toString()) : null);
		insertOrderClient.put("order_id", orderClient.getOrder() != null ? DatabaseUtils.sqlEscapeString(orderClient.getOrder().getId().toString()) : null);
		insertOrderClient.put("user_id", orderClient.getUser() != null ? DatabaseUtils.sqlEscapeString(orderClient.getUser().getId().toString()) : null);
		insertOrderClient.put("loyalty_card_id", orderClient.getCard() != null ? DatabaseUtils.sqlEscapeString(orderClient.getCard().getId().toString()) : null);
		insertOrderClient.put("id", orderClient.getId() != null ? DatabaseUtils.sqlEscapeString(orderClient.getId().toString()) : null);
		insertOrderClient.put("_id", orderClient.getInternalID());
		insertOrderClient.put("created_at", orderClient.getCreatedAt() != null ? Long.valueOf(orderClient.getCreatedAt().getTime()) : null);
		insertOrderClient.put("updated_at", orderClient.getUpdatedAt() != null ? Long.valueOf(orderClient.getUpdatedAt().getTime()) : null);
		insertOrderClient.put("sync_record_last_update", orderClient.getLastSyncAt() != null ? Long.valueOf(orderClient.getLastSyncAt().getTime()) : null);
		insertOrderClient.put("sync_order_column", orderClient.getSyncOrder());
		insertOrderClient.put("active", orderClient.isActive());
		insertOrderClient.put("is_synced", orderClient.isSynced());
		insertOrderClient.put("is_read_only", orderClient.isReadOnly());
		insertOrderClient.put("source", orderClient.getSource() != null ? DatabaseUtils.sqlEscapeString(orderClient.getSource().toString()) : null);
		
		insertOrderClient.endBean();
		return insertOrderClient;
	}
	
	/**
	 * Builds a bean from a JSON object using the keys listed by getPullableAttributes. Links
	 * become id-only stubs, dates are parsed with dateFormat, and a ParseException or an unknown
	 * enum name propagates to the caller. is_synced, is_read_only and _id are not read, so they
	 * keep OrderClient's defaults.
	 */
	public static OrderClient parseBean(JSONObject bean, DateFormat dateFormat) throws Exception {
		OrderClient orderClient = new OrderClient();
		
		
		orderClient.setType(!bean.isNull("type") ? OrderClient.OrderClientType.valueOf(bean.getString("type")) : null);
		orderClient.setName(!bean.isNull("name") ? bean.getString("name") : null);
		orderClient.setStreet(!bean.isNull("street") ? bean.getString("street") : null);
		orderClient.setCity(!bean.isNull("city") ? bean.getString("city") : null);
		orderClient.setPostCode(!bean.isNull("post_code") ? bean.getString("post_code") : null);
		orderClient.setPostOffice(!bean.isNull("post_office") ? bean.getString("post_office") : null);
		orderClient.setNip(!bean.isNull("nip") ? bean.getString("nip") : null);
		orderClient.setPhone(!bean.isNull("phone") ? bean.getString("phone") : null);
		orderClient.setRegonNumber(!bean.isNull("regon_number") ? bean.getString("regon_number") : null);
		orderClient.setKrsNumber(!bean.isNull("krs_number") ? bean.getString("krs_number") : null);
		orderClient.setEmail(!bean.isNull("email") ? bean.getString("email") : null);
		orderClient.setApartamentNumber(!bean.isNull("apartment_number") ? bean.getString("apartment_number") : null);
		orderClient.setBuildingNumber(!bean.isNull("building_number") ? bean.getString("building_number") : null);
		orderClient.setFloorNumber(!bean.isNull("floor_number") ? bean.getString("floor_number") : null);
		orderClient.setAccountNumber(!bean.isNull("account_number") ? bean.getString("account_number") : null);
		orderClient.setNote(!bean.isNull("note") ? bean.getString("note") : null);
		orderClient.setCarName(!bean.isNull("car_number") ? bean.getString("car_number") : null);
		orderClient.setCarNumber(!bean.isNull("car_name") ? bean.getString("car_name") : null);
		// distance, delivery_settlement and active are read without an isNull check. They must be
		// present and convertible, or getDouble and getBoolean throw JSONException.
		orderClient.setDistance(bean.getDouble("distance"));
		orderClient.setDeliverySettlement(bean.getBoolean("delivery_settlement"));
		orderClient.setLatitude(!bean.isNull("latitude") ? Double.valueOf(bean.getDouble("latitude")) : null);
		orderClient.setLongitude(!bean.isNull("longitude") ? Double.valueOf(bean.getDouble("longitude")) : null);
		orderClient.setClient(!bean.isNull("client_id") ? new Client(UUID.fromString(bean.getString("client_id"))) : null);
		orderClient.setOrder(!bean.isNull("order_id") ? new Order(UUID.fromString(bean.getString("order_id"))) : null);
		orderClient.setUser(!bean.isNull("user_id") ? new User(UUID.fromString(bean.getString("user_id"))) : null);
		orderClient.setCard(!bean.isNull("loyalty_card_id") ? new LoyaltyCard(UUID.fromString(bean.getString("loyalty_card_id"))) : null);
		orderClient.setId(!bean.isNull("id") ? UUID.fromString(bean.getString("id")) : null);
		// DateFormat.parse throws ParseException when the start of the text does not fit the
		// format, which aborts the whole parse.
		orderClient.setCreatedAt(!bean.isNull("created_at") ? dateFormat.parse(bean.getString("created_at")) : null);
		orderClient.setUpdatedAt(!bean.isNull("updated_at") ? dateFormat.parse(bean.getString("updated_at")) : null);
		orderClient.setLastSyncAt(!bean.isNull("sync_record_last_update") ? dateFormat.parse(bean.getString("sync_record_last_update")) : null);
		orderClient.setSyncOrder(!bean.isNull("sync_order_column") ? Long.valueOf(bean.getLong("sync_order_column")) : null);
		orderClient.setActive(bean.getBoolean("active"));
		orderClient.setSource(!bean.isNull("source") ? PushableAbstractBean.Source.valueOf(bean.getString("source")) : null);
		
		
		return orderClient;
	}
	
	/**
	 * Builds the keyed JSON for this bean, leaving out id, _id, the sync columns, is_synced and
	 * is_read_only. Dates are turned into text by i.parse. JSONObject.put with a null value
	 * removes the key, so empty fields are missing from the object rather than written as JSON
	 * null.
	 */
	public static JSONObject getJSONObject(OrderClient orderClient, WelroRiaDateInferface i) throws JSONException {
		JSONObject json = new JSONObject();
		
		
		json.put("type", orderClient.getType() != null ? orderClient.getType().toString() : null);
		json.put("name", orderClient.getName() != null ? orderClient.getName() : null);
		json.put("street", orderClient.getStreet() != null ? orderClient.getStreet() : null);
		json.put("city", orderClient.getCity() != null ? orderClient.getCity() : null);
		json.put("post_code", orderClient.getPostCode() != null ? orderClient.getPostCode() : null);
		json.put("post_office", orderClient.getPostOffice() != null ? orderClient.getPostOffice() : null);
		json.put("nip", orderClient.getNip() != null ? orderClient.getNip() : null);
		json.put("phone", orderClient.getPhone() != null ? orderClient.getPhone() : null);
		json.put("regon_number", orderClient.getRegonNumber() != null ? orderClient.getRegonNumber() : null);
		json.put("krs_number", orderClient.getKrsNumber() != null ? orderClient.getKrsNumber() : null);
		json.put("email", orderClient.getEmail() != null ? orderClient.getEmail() : null);
		json.put("apartment_number", orderClient.getApartamentNumber() != null ? orderClient.getApartamentNumber() : null);
		json.put("building_number", orderClient.getBuildingNumber() != null ? orderClient.getBuildingNumber() : null);
		json.put("floor_number", orderClient.getFloorNumber() != null ? orderClient.getFloorNumber() : null);
		json.put("account_number", orderClient.getAccountNumber() != null ? orderClient.getAccountNumber() : null);
		json.put("note", orderClient.getNote() != null ? orderClient.getNote() : null);
		json.put("car_number", orderClient.getCarName() != null ? orderClient.getCarName() : null);
		json.put("car_name", orderClient.getCarNumber() != null ? orderClient.getCarNumber() : null);
		json.put("distance", orderClient.getDistance());
		json.put("delivery_settlement", orderClient.isDeliverySettlement());
		json.put("latitude", orderClient.getLatitude());
		json.put("longitude", orderClient.getLongitude());
		json.put("client_id", orderClient.getClient() != null ? orderClient.getClient().getId().toString() : null);
		json.put("order_id", orderClient.getOrder() != null ? orderClient.getOrder().getId().toString() : null);
		json.put("user_id", orderClient.getUser() != null ? orderClient.getUser().getId().toString() : null);
		json.put("loyalty_card_id", orderClient.getCard() != null ? orderClient.getCard().getId().toString() : null);
		json.put("created_at", orderClient.getCreatedAt() != null ? i.parse(orderClient.getCreatedAt()) : null);
		json.put("updated_at", orderClient.getUpdatedAt() != null ? i.parse(orderClient.getUpdatedAt()) : null);
		json.put("active", orderClient.isActive());
		json.put("source", orderClient.getSource() != null ? orderClient.getSource().toString() : null);
		
		
		return json;
	}
	
	/**
	 * Positional form of getJSONObject with the same 30 values. Position n matches entry n of
	 * getPushableAttributes: index 0 is type and index 29 is source, so both lists must change
	 * together. Nulls are appended as entries, which keeps later positions aligned.
	 */
	public static JSONArray getPushableRow(OrderClient orderClient, WelroRiaDateInferface i) throws JSONException {
		JSONArray json = new JSONArray();
		
		
		
		json.put(orderClient.getType() != null ? orderClient.getType().toString() : null);
		json.put(orderClient.getName() != null ? orderClient.getName() : null);
		json.put(orderClient.getStreet() != null ? orderClient.getStreet() : null);
		json.put(orderClient.getCity() != null ? orderClient.getCity() : null);
		json.put(orderClient.getPostCode() != null ? orderClient.getPostCode() : null);
		json.put(orderClient.getPostOffice() != null ? orderClient.getPostOffice() : null);
		json.put(orderClient.getNip() != null ? orderClient.getNip() : null);
		json.put(orderClient.getPhone() != null ? orderClient.getPhone() : null);
		json.put(orderClient.getRegonNumber() != null ? orderClient.getRegonNumber() : null);
		json.put(orderClient.getKrsNumber() != null ? orderClient.getKrsNumber() : null);
		json.put(orderClient.getEmail() != null ? orderClient.getEmail() : null);
		json.put(orderClient.getApartamentNumber() != null ? orderClient.getApartamentNumber() : null);
		json.put(orderClient.getBuildingNumber() != null ? orderClient.getBuildingNumber() : null);
		json.put(orderClient.getFloorNumber() != null ? orderClient.getFloorNumber() : null);
		json.put(orderClient.getAccountNumber() != null ? orderClient.getAccountNumber() : null);
		json.put(orderClient.getNote() != null ? orderClient.getNote() : null);
		json.put(orderClient.getCarName() != null ? orderClient.getCarName() : null);
		json.put(orderClient.getCarNumber() != null ? orderClient.getCarNumber() : null);
		json.put(orderClient.getDistance());
		json.put(orderClient.isDeliverySettlement());
		json.put(orderClient.getLatitude());
		json.put(orderClient.getLongitude());
		json.put(orderClient.getClient() != null ? orderClient.getClient().getId().toString() : null);
		json.put(orderClient.getOrder() != null ? orderClient.getOrder().getId().toString() : null);
		json.put(orderClient.getUser() != null ? orderClient.getUser().getId().toString() : null);
		json.put(orderClient.getCard() != null ? orderClient.getCard().getId().toString() : null);
		json.put(orderClient.getCreatedAt() != null ? i.parse(orderClient.getCreatedAt()) : null);
		json.put(orderClient.getUpdatedAt() != null ? i.parse(orderClient.getUpdatedAt()) : null);
		json.put(orderClient.isActive());
		json.put(orderClient.getSource() != null ? orderClient.getSource().toString() : null);
		
		
		return json;
	}
	
	/**
	 * Header for getPushableRow: 30 column names in the same order as the row values. Like
	 * getJSONObject, it leaves out id and the sync columns.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray json = new JSONArray();
		
		
		json.put("type");
		json.put("name");
		json.put("street");
		json.put("city");
		json.put("post_code");
		json.put("post_office");
		json.put("nip");
		json.put("phone");
		json.put("regon_number");
		json.put("krs_number");
		json.put("email");
		json.put("apartment_number");
		json.put("building_number");
		json.put("floor_number");
		json.put("account_number");
		json.put("note");
		json.put("car_number");
		json.put("car_name");
		json.put("distance");
		json.put("delivery_settlement");
		json.put("latitude");
		json.put("longitude");
		json.put("client_id");
		json.put("order_id");
		json.put("user_id");
		json.put("loyalty_card_id");
		json.put("created_at");
		json.put("updated_at");
		json.put("active");
		json.put("source");
		
		
		
		return json;
	}
	
	/**
	 * The key set parseBean reads: the 30 pushable names plus id, sync_record_last_update and
	 * sync_order_column, 33 in all, in the same relative order as select.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray json = new JSONArray();
		
		
		json.put("type");
		json.put("name");
		json.put("street");
		json.put("city");
		json.put("post_code");
		json.put("post_office");
		json.put("nip");
		json.put("phone");
		json.put("regon_number");
		json.put("krs_number");
		json.put("email");
		json.put("apartment_number");
		json.put("building_number");
		json.put("floor_number");
		json.put("account_number");
		json.put("note");
		json.put("car_number");
		json.put("car_name");
		json.put("distance");
		json.put("delivery_settlement");
		json.put("latitude");
		json.put("longitude");
		json.put("client_id");
		json.put("order_id");
		json.put("user_id");
		json.put("loyalty_card_id");
		json.put("id");
		json.put("created_at");
		json.put("updated_at");
		json.put("sync_record_last_update");
		json.put("sync_order_column");
		json.put("active");
		json.put("source");
		
		
		
		return json;
	}
}

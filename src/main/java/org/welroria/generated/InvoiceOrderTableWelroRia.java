/*
 * Maps rows of the invoice_orders SQLite table to InvoiceOrder beans and back, and converts beans
 * to and from JSON for syncing. Reads go through SQLiteQueryBuilder against
 * WelroRiaDatabaseHelper.getDB() and select the columns of `select` in a fixed order, so
 * createBean can read them by position. The full variants load the linked Order and Invoice
 * through their own table classes, while the plain variants attach stubs that hold only the UUID.
 * Writes either run INSERT OR REPLACE statements built from a WelroRiaInsertBuilder filled by
 * getInsertInvoiceOrder, or run UPDATE statements from a caller's WelroRiaUpdateBuilder. Read
 * methods catch every exception, log it and return what they have so far (a list, null or 0),
 * while write methods catch nothing, so their failures reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceOrder;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;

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

public class InvoiceOrderTableWelroRia {

	/**
	 * Column order here is the contract with createBean, which reads by index: order_no is 0,
	 * order_id 6, invoice_id 7, id 9, _id 10 and source 18. Inserting or reordering a name shifts
	 * every index after it, and createBean must change with it.
	 */
	public static String [] select = new String [] {"order_no","terminal_short_id","positions_count","tax_total","net_price_total","gross_price_total","order_id","invoice_id","email","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only","source"};
	/**
	 * Single-column projection used by getEmpty, so createEmpty can always read the id at index 0.
	 */
	public static String [] selectID = new String [] {"id"};

	/**
	 * Returns the number of matching rows, or 0 when the query throws. The where text is appended
	 * as given and is never bound as a parameter.
	 */
	public static long countOf(String where) {
		Cursor cur = null;
		long count = 0;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere(where);
			// No selection arguments are passed because the whole condition comes from
			// appendWhere. The count query yields one row, so the loop simply keeps that single
			// value.
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), new String [] {"count(id) "}, null, null, null, null, null,null);
			while (cur.moveToNext()) {
				count = cur.getLong(0);
			}
			return count;
		} catch (Exception e) {
           		Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return count;
	}
	/**
	 * Builds a bean that carries only its id, read from index 0 of a cursor over selectID. The
	 * setId overload is chosen by the SQLite storage class of the value, so an id stored as TEXT
	 * goes through setId(String). A NULL id matches no case and leaves the id unset.
	 */
	public static InvoiceOrder createEmpty(Cursor cur) {

		InvoiceOrder bean = new InvoiceOrder();
		int type = cur.getType(0);
		switch (type) {
			case Cursor.FIELD_TYPE_FLOAT:
				bean.setId(cur.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(cur.getInt(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				bean.setId(cur.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				bean.setId(cur.getBlob(0));
				break;
		}

		return bean;
	}
	/**
	 * Fills a bean from the current cursor row, which must come from a query using `select`. When
	 * a bean is passed in, refresh reuses it and overwrites every field; otherwise a new bean is
	 * created. Each numeric column is checked with isNull first, so a NULL stays null instead of
	 * being read as 0.
	 */
	public static InvoiceOrder createBean(Cursor cur, InvoiceOrder bean, boolean full) {

		if (bean == null) {
			bean = new InvoiceOrder();
		}
		bean.setOrderNo((!cur.isNull(0)) ? cur.getInt(0) : null); 
		bean.setTerminalShortId(cur.getString(1)); 
		bean.setPositionsCount((!cur.isNull(2)) ? cur.getInt(2) : null); 
		bean.setTaxTotal((!cur.isNull(3)) ? cur.getDouble(3) : null); 
		bean.setNetPriceTotal((!cur.isNull(4)) ? cur.getDouble(4) : null); 
		bean.setGrossPriceTotal((!cur.isNull(5)) ? cur.getDouble(5) : null); 
		// With full set, each non-null order_id runs another query through
		// OrderTableWelroRia.getOrder. Otherwise the Order only wraps the UUID. UUID.fromString
		// throws on malformed text, and the caller's catch then logs the error.
		bean.setOrder((cur.getString(6) != null) ? (full?org.welroria.generated.OrderTableWelroRia.getOrder(UUID.fromString(cur.getString(6))):new Order(UUID.fromString(cur.getString(6)))) : null); 
		bean.setInvoice((cur.getString(7) != null) ? (full?org.welroria.generated.InvoiceTableWelroRia.getInvoice(UUID.fromString(cur.getString(7))):new Invoice(UUID.fromString(cur.getString(7)))) : null); 
		// Flags are stored as integers. Any value above 0 reads as true, and 0 or a negative value
		// reads as false.
		bean.setEmail((!cur.isNull(8)) ? (cur.getInt(8) > 0) : null); 
		bean.setId((cur.getString(9) != null) ? UUID.fromString(cur.getString(9)) : null); 
		bean.setInternalID((!cur.isNull(10)) ? cur.getLong(10) : null); 
		// Timestamps are stored as epoch milliseconds, matching getTime() in
		// getInsertInvoiceOrder.
		bean.setCreatedAt((!cur.isNull(11)) ? new Date(cur.getLong(11)) : null); 
		bean.setUpdatedAt((!cur.isNull(12)) ? new Date(cur.getLong(12)) : null); 
		bean.setLastSyncAt((!cur.isNull(13)) ? new Date(cur.getLong(13)) : null); 
		bean.setSyncOrder((!cur.isNull(14)) ? cur.getLong(14) : null); 
		bean.setActive((!cur.isNull(15)) ? (cur.getInt(15) > 0) : null); 
		bean.setSynced((!cur.isNull(16)) ? (cur.getInt(16) > 0) : null); 
		bean.setReadOnly((!cur.isNull(17)) ? (cur.getInt(17) > 0) : null); 
		// source holds the enum constant's name. A name that is not a Source constant makes
		// valueOf throw.
		bean.setSource(cur.getString(18) != null ? PushableAbstractBean.Source.valueOf(cur.getString(18)) : null); 
		return bean;
	}
		
	/**
	 * If limit is 0 or less, or offset is negative, no LIMIT is applied, so every match is loaded
	 * just to return the first one.
	 */
	public static InvoiceOrder getFirst(String where, String sort, int limit, int offset) {
		List<InvoiceOrder> list = get(where, sort, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public static InvoiceOrder getFirst(String where, String sort) {
		List<InvoiceOrder> list = get(where, sort);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Lightweight lookup that returns beans holding only their id, typed as WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String sort, int limit, int offset) {
		Cursor cur = null;
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere(where);
			// The limit string uses SQLite's "offset,count" form. For example, limit 20 and offset
			// 40 give "40,20", which returns rows 41 to 60. If limit is 0 or less, or offset is
			// negative, null is passed and no LIMIT is applied.
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, sort,(limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cur.moveToNext()) {
				list.add(createEmpty(cur));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/**
	 * If a row fails to convert, the exception ends the loop. The list then holds only the beans
	 * added before that row.
	 */
	public static List<InvoiceOrder> get(String where, String sort, int limit, int offset) {
		Cursor cur = null;
		List<InvoiceOrder> list = new ArrayList<InvoiceOrder>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere(where);
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort,(limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cur.moveToNext()) {
				list.add(createBean(cur, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/**
	 * Same as the paged get, but always without a LIMIT clause.
	 */
	public static List<InvoiceOrder> get(String where, String sort) {
		Cursor cur = null;
		List<InvoiceOrder> list = new ArrayList<InvoiceOrder>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere(where);
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);
			while (cur.moveToNext()) {
				list.add(createBean(cur, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/**
	 * Returns the bean from the first matching row with its Order and Invoice fully loaded, or
	 * null when nothing matches. A null id throws inside the try, so the method logs it and
	 * returns null.
	 */
	public static InvoiceOrder getFull(UUID id) {
		Cursor cur = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			// Matches on the text of UUID.toString(), the same form getInsertInvoiceOrder writes
			// into the id column.
			builder.appendWhere("id = \""+id.toString()+"\"");
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// The body returns on its first pass, so the loop acts as a single check for whether a
			// first row exists.
			while (cur.moveToFirst()) {
				return createBean(cur, null, true);
			}
			return null;
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/**
	 * Same lookup as getFull(UUID), but the related Order and Invoice are stubs that hold only
	 * their UUIDs.
	 */
	public static InvoiceOrder getInvoiceOrder(UUID id) {
		Cursor cur = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere("id = \""+id.toString()+"\"");
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			while (cur.moveToFirst()) {
				return createBean(cur, null, false);
			}
			return null;
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/**
	 * Takes the first element from the full paged query. The limit and offset rules of getFull
	 * apply.
	 */
	public static InvoiceOrder getFirstFull(String where, String sort, int limit, int offset) {
		List<InvoiceOrder> list = getFull(where, sort, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Runs the unpaged full query, so every match and its relations are loaded before the first
	 * one is returned.
	 */
	public static InvoiceOrder getFirstFull(String where, String sort) {
		List<InvoiceOrder> list = getFull(where, sort);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Each row with both links costs two extra queries, so 10 rows can take up to 21 queries in
	 * total. A row that fails ends the loop, and the beans added before it are returned.
	 */
	public static List<InvoiceOrder> getFull(String where, String sort, int limit,int offset) {
		Cursor cur = null;
		List<InvoiceOrder> list = new ArrayList<InvoiceOrder>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere(where);
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort,(limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cur.moveToNext()) {
				list.add(createBean(cur, null, true));
			}
			return list;
		} catch (Exception e) {
           		Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	public static List<InvoiceOrder> getFull(String where, String sort) {
		Cursor cur = null;
		List<InvoiceOrder> list = new ArrayList<InvoiceOrder>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			builder.appendWhere(where);
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);
			while (cur.moveToNext()) {
				list.add(createBean(cur, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/**
	 * Like the paged get but without a where clause, so it covers the whole table.
	 */
	public static List<InvoiceOrder> getAll(String sort, int limit,int offset) { 
		Cursor cur = null;
		List<InvoiceOrder> list = new ArrayList<InvoiceOrder>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort,(limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cur.moveToNext()) {
				list.add(createBean(cur, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/**
	 * Whole-table variant of getFull. Row count and the per-row relation queries multiply in the
	 * same way.
	 */
	public static List<InvoiceOrder> getFullAll(String sort, int limit,int offset) { 
		Cursor cur = null;
		List<InvoiceOrder> list = new ArrayList<InvoiceOrder>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("invoice_orders");
			cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort,(limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null);
			while (cur.moveToNext()) {
				list.add(createBean(cur, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/**
	 * Reloads the row with the bean's id into the same instance, so anyone holding that object
	 * sees the new values. Returns null for a null bean, a missing row or any error. In the first
	 * two cases the bean is left as it was.
	 */
	public static InvoiceOrder refresh(InvoiceOrder beanInput) {
		Cursor cur = null;
		try {
			if (beanInput != null) {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("invoice_orders");
				builder.appendWhere("id = \""+beanInput.getId().toString()+"\"");
				cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				while (cur.moveToFirst()) {
					return createBean(cur, beanInput, false);
				}
			}
			return null;
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/**
	 * Same contract as refresh. The returned object is beanInput itself, not a new bean.
	 */
	public static InvoiceOrder refreshFull(InvoiceOrder beanInput) {
		Cursor cur = null;
		try {
			if (beanInput != null) {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("invoice_orders");
				builder.appendWhere("id = \""+beanInput.getId().toString()+"\"");
				cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				while (cur.moveToFirst()) {
					// Related Order and Invoice are loaded in full here, since createBean is
					// called with full true.
					return createBean(cur, beanInput, true);
				}
			}
			return null;
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/**
	 * Builds a bean from a pulled JSON record using the keys listed by getPullableAttributes. The
	 * fields read with getInt, getDouble, getBoolean or getLong throw JSONException when their key
	 * is missing or not convertible, and a date the format cannot read throws ParseException. The
	 * other fields accept JSON null. Order and Invoice are UUID-only stubs. The internal id,
	 * synced flag and read-only flag are not set here.
	 */
	public static InvoiceOrder parseBean(JSONObject json, DateFormat format) throws Exception {

		InvoiceOrder bean = new InvoiceOrder();
		bean.setOrderNo((json.getInt("order_no")));

		bean.setTerminalShortId(( !json.isNull("terminal_short_id")) ? json.getString("terminal_short_id") : null);

		bean.setPositionsCount((json.getInt("positions_count")));

		bean.setTaxTotal((json.getDouble("tax_total")));

		bean.setNetPriceTotal((json.getDouble("net_price_total")));

		bean.setGrossPriceTotal((json.getDouble("gross_price_total")));

		// Only the UUID is kept. Loading the related rows is left to later lookups such as
		// getFull.
		bean.setOrder(( !json.isNull("order_id")) ? new Order(UUID.fromString(json.getString("order_id"))) : null);

		bean.setInvoice(( !json.isNull("invoice_id")) ? new Invoice(UUID.fromString(json.getString("invoice_id"))) : null);

		bean.setEmail((json.getBoolean("email")));

		bean.setId(( !json.isNull("id")) ? UUID.fromString(json.getString("id")) : null);

		// All three timestamps use the caller's DateFormat, which has to match the text format the
		// server sends.
		bean.setCreatedAt(( !json.isNull("created_at")) ? format.parse(json.getString("created_at")) : null);

		bean.setUpdatedAt(( !json.isNull("updated_at")) ? format.parse(json.getString("updated_at")) : null);

		bean.setLastSyncAt(( !json.isNull("sync_record_last_update")) ? format.parse(json.getString("sync_record_last_update")) : null);

		// No null check is needed for the getLong call, because the isNull test before it picks
		// null for a JSON null or a missing key.
		bean.setSyncOrder(( !json.isNull("sync_order_column")) ? json.getLong("sync_order_column") : null);

		bean.setActive((json.getBoolean("active")));

		bean.setSource(( !json.isNull("source")) ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null);
		return bean;
	}
	/**
	 * Builds the push form of a bean using the same 13 keys as getPushableAttributes. The id and
	 * the two sync columns are left out. With org.json, putting a null value removes the key, so
	 * null fields are absent instead of being written as JSON null.
	 */
	public static JSONObject getJSONObject(InvoiceOrder bean, WelroRiaDateInferface dateFormat) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("order_no",bean.getOrderNo());
		json.put("terminal_short_id",(bean.getTerminalShortId()!=null)?bean.getTerminalShortId() : null);
		json.put("positions_count",bean.getPositionsCount());
		json.put("tax_total",bean.getTaxTotal());
		json.put("net_price_total",bean.getNetPriceTotal());
		json.put("gross_price_total",bean.getGrossPriceTotal());
		json.put("order_id",(bean.getOrder()!=null)?bean.getOrder().getId().toString() : null);
		json.put("invoice_id",(bean.getInvoice()!=null)?bean.getInvoice().getId().toString() : null);
		json.put("email",bean.isEmail());
		// Dates are turned into their push form by the caller's WelroRiaDateInferface instead of
		// being stored as milliseconds.
		json.put("created_at",(bean.getCreatedAt()!=null)?dateFormat.parse(bean.getCreatedAt()) : null);
		json.put("updated_at",(bean.getUpdatedAt()!=null)?dateFormat.parse(bean.getUpdatedAt()) : null);
		json.put("active",bean.isActive());
		json.put("source",(bean.getSource()!=null)?bean.getSource().toString() : null);		
		return json;
	}
	/**
	 * Lists the 13 push column names in exactly the order getPushableRow emits values. The two
	 * lists are matched by position, so they must change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray json = new JSONArray();

		json.put("order_no");
		json.put("terminal_short_id");
		json.put("positions_count");
		json.put("tax_total");
		json.put("net_price_total");
		json.put("gross_price_total");
		json.put("order_id");
		json.put("invoice_id");
		json.put("email");
		json.put("created_at");
		json.put("updated_at");
		json.put("active");
		json.put("source");
		return json;
	}
	/**
	 * Lists 16 names: the push set plus id, sync_record_last_update and sync_order_column, which
	 * are the extra keys parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray json = new JSONArray();

		json.put("order_no");
		json.put("terminal_short_id");
		json.put("positions_count");
		json.put("tax_total");
		json.put("net_price_total");
		json.put("gross_price_total");
		json.put("order_id");
		json.put("invoice_id");
		json.put("email");
		json.put("id");
		json.put("created_at");
		json.put("updated_at");
		json.put("sync_record_last_update");
		json.put("sync_order_column");
		json.put("active");
		json.put("source");
		return json;
	}
	/**
	 * Emits one positional row aligned with getPushableAttributes. Unlike JSONObject, JSONArray
	 * keeps a null as an entry, so a missing value still holds its slot and later columns stay
	 * aligned.
	 */
	public static JSONArray getPushableRow(InvoiceOrder bean, WelroRiaDateInferface dateFormat) throws JSONException {
		JSONArray json = new JSONArray();

		json.put(bean.getOrderNo());
		json.put((bean.getTerminalShortId()!=null)?bean.getTerminalShortId() : null);
		json.put(bean.getPositionsCount());
		json.put(bean.getTaxTotal());
		json.put(bean.getNetPriceTotal());
		json.put(bean.getGrossPriceTotal());
		json.put((bean.getOrder()!=null)?bean.getOrder().getId().toString() : null);
		json.put((bean.getInvoice()!=null)?bean.getInvoice().getId().toString() : null);
		json.put(bean.isEmail());
		json.put((bean.getCreatedAt()!=null)?dateFormat.parse(bean.getCreatedAt()) : null);
		json.put((bean.getUpdatedAt()!=null)?dateFormat.parse(bean.getUpdatedAt()) : null);
		json.put(bean.isActive());
		json.put((bean.getSource()!=null)?bean.getSource().toString() : null);
		return json;
	}

	/**
	 * INSERT OR REPLACE deletes any row that conflicts on a unique column and inserts the new one,
	 * so the same call both creates and overwrites. A null bean does nothing. The elapsed
	 * milliseconds are logged at info level.
	 */
	public static void persist(InvoiceOrder bean) throws SQLException {

		if (bean != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase sdb = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = InvoiceOrderTableWelroRia.getInsertInvoiceOrder(bean);
			// The column list and the VALUES list both come from the builder that
			// getInsertInvoiceOrder filled, which keeps the names and values in step.
			sdb.execSQL("INSERT OR REPLACE INTO "+"invoice_orders"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(1)+";");
			long endTime = System.currentTimeMillis();
			Log.i("TableWelroRia", "Persist bean: " + (endTime-startTime));
		}
	}

	/**
	 * An empty list does nothing, and a null list throws NullPointerException at isEmpty. The
	 * statements are all built first and then run one by one without an enclosing transaction. If
	 * one fails, the statements already run stay applied and the exception reaches the caller.
	 */
	public static void persist(List<InvoiceOrder> beans) throws SQLException {

		if (!beans.isEmpty()) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase sdb = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = InvoiceOrderTableWelroRia.getInsertInvoiceOrder(beans);

			ArrayList<String> queries = new ArrayList<String>();
 			// The do-while always builds at least one statement. Each pass requests values for 20
 			// beans and continues while the builder's isNext reports more.
 			do {
				queries.add("INSERT OR REPLACE INTO "+"invoice_orders"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(20)+";");
			} while (builder.isNext());
	                
			for (String query : queries) {
				sdb.execSQL(query);
			}
			long endTime = System.currentTimeMillis();
			Log.i("TableWelroRia", "Persist bean: " + (endTime-startTime));
		}
	}

	/**
	 * A null where does nothing, so this overload never runs an UPDATE without a WHERE clause. The
	 * SET text comes from builder.build() as it is.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		if (where != null) {
			long startTime = System.currentTimeMillis();
			WelroRiaDatabaseHelper.getDB().execSQL("UPDATE "+"invoice_orders"+" SET " + builder.build() + " WHERE " + where  + ";");
			long endTime = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: " + (endTime-startTime)); 
		}
	}

	/**
	 * Targets one row by its UUID text. A null bean does nothing, but a bean with a null id is
	 * still sent and matches the literal text "null".
	 */
	public static void update(WelroRiaUpdateBuilder builder, InvoiceOrder bean) throws SQLException {
		if (bean != null) {
			long startTime = System.currentTimeMillis();
			WelroRiaDatabaseHelper.getDB().execSQL("UPDATE "+"invoice_orders"+" SET " + builder.build() + " WHERE "+"id"+"='"+ bean.getId() + "';");
			long endTime = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: " + (endTime-startTime)); 
		}
	}

	/**
	 * Collects the 19 columns of one bean. Text values are passed already quoted by
	 * sqlEscapeString, which wraps them in single quotes and doubles inner quotes, so ab'c becomes
	 * 'ab''c'. Numbers and flags are passed unquoted, and dates become epoch milliseconds. endBean
	 * closes the row so the builder can form its VALUES group.
	 */
	public static WelroRiaInsertBuilder getInsertInvoiceOrder(InvoiceOrder bean) {
		WelroRiaInsertBuilder finalBuilder = new WelroRiaInsertBuilder();
		
		finalBuilder.put("order_no",bean.getOrderNo());
		finalBuilder.put("terminal_short_id",(bean.getTerminalShortId()!=null)?DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
		finalBuilder.put("positions_count",bean.getPositionsCount());
		finalBuilder.put("tax_total",bean.getTaxTotal());
		finalBuilder.put("net_price_total",bean.getNetPriceTotal());
		finalBuilder.put("gross_price_total",bean.getGrossPriceTotal());
		finalBuilder.put("order_id",(bean.getOrder()!=null)?DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		finalBuilder.put("invoice_id",(bean.getInvoice()!=null)?DatabaseUtils.sqlEscapeString(bean.getInvoice().getId().toString()) : null);
		finalBuilder.put("email",bean.isEmail());
		finalBuilder.put("id",(bean.getId()!=null)?DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		// _id is written with the rest, so the replace keeps the local row id the bean already
		// has.
		finalBuilder.put("_id",bean.getInternalID());
		finalBuilder.put("created_at",(bean.getCreatedAt()!=null)?bean.getCreatedAt().getTime() : null);
		finalBuilder.put("updated_at",(bean.getUpdatedAt()!=null)?bean.getUpdatedAt().getTime() : null);
		finalBuilder.put("sync_record_last_update",(bean.getLastSyncAt()!=null)?bean.getLastSyncAt().getTime() : null);
		finalBuilder.put("sync_order_column",bean.getSyncOrder());
		finalBuilder.put("active",bean.isActive());
		finalBuilder.put("is_synced",bean.isSynced());
		finalBuilder.put("is_read_only",bean.isReadOnly());
		finalBuilder.put("source",(bean.getSource()!=null)?DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
		finalBuilder.endBean();
		
		return finalBuilder;
	}
	/**
	 * Same column mapping as the single-bean overload, with all beans in one builder. Each endBean
	 * marks a row boundary for persist(List) to split into statements. If the mapping changes,
	 * both overloads need the same edit.
	 */
	public static WelroRiaInsertBuilder getInsertInvoiceOrder(List<InvoiceOrder> beans) {
		WelroRiaInsertBuilder finalBuilder = new WelroRiaInsertBuilder();
		for (InvoiceOrder bean : beans) {
			finalBuilder.put("order_no",bean.getOrderNo());
			finalBuilder.put("terminal_short_id",(bean.getTerminalShortId()!=null)?DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
			finalBuilder.put("positions_count",bean.getPositionsCount());
			finalBuilder.put("tax_total",bean.getTaxTotal());
			finalBuilder.put("net_price_total",bean.getNetPriceTotal());
			finalBuilder.put("gross_price_total",bean.getGrossPriceTotal());
			finalBuilder.put("order_id",(bean.getOrder()!=null)?DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
			finalBuilder.put("invoice_id",(bean.getInvoice()!=null)?DatabaseUtils.sqlEscapeString(bean.getInvoice().getId().toString()) : null);
			finalBuilder.put("email",bean.isEmail());
			finalBuilder.put("id",(bean.getId()!=null)?DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			finalBuilder.put("_id",bean.getInternalID());
			finalBuilder.put("created_at",(bean.getCreatedAt()!=null)?bean.getCreatedAt().getTime() : null);
			finalBuilder.put("updated_at",(bean.getUpdatedAt()!=null)?bean.getUpdatedAt().getTime() : null);
			finalBuilder.put("sync_record_last_update",(bean.getLastSyncAt()!=null)?bean.getLastSyncAt().getTime() : null);
			finalBuilder.put("sync_order_column",bean.getSyncOrder());
			finalBuilder.put("active",bean.isActive());
			finalBuilder.put("is_synced",bean.isSynced());
			finalBuilder.put("is_read_only",bean.isReadOnly());
			finalBuilder.put("source",(bean.getSource()!=null)?DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
			finalBuilder.endBean();
			
		}
		return finalBuilder;
	}
}

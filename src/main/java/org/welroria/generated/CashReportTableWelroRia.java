/*
 * Maps CashReport beans to and from the cash_reports SQLite table, and to and from JSON rows and
 * objects. Every read builds a SQLiteQueryBuilder query over the select column list and turns each
 * row into a bean through createBean, whose column indices depend on that list's order. Writes
 * build INSERT OR REPLACE or UPDATE statements from WelroRiaInsertBuilder or WelroRiaUpdateBuilder
 * and run them on the database returned by WelroRiaDatabaseHelper.getDB. parseBean reads a JSON
 * object into a bean. getPushableAttributes and getPushableRow produce a key list and a value row
 * that line up by position, and getJSONObject produces the same fields as a keyed object. Dates
 * are stored as epoch milliseconds, booleans are read back as int > 0, and the read methods log
 * any exception and return an empty or partial list, zero or null instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.CashReport;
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
 * Every member is static and the class holds no per-instance state. Apart from the two column
 * arrays, the only state its methods share is the database handle they each fetch from
 * WelroRiaDatabaseHelper.getDB.
 */
public class CashReportTableWelroRia {
	/**
	 * The position of each name is a contract with createBean, which reads cursor column i as the
	 * field for select[i]. The 43 names fill indices 0 to 42, so adding or reordering a name
	 * shifts every later index in createBean. The insert builders put the same 43 columns in this
	 * same order.
	 */
	public static String[] select = {
			"type",
			"cashier_id",
			"closed_by_user_id",
			"starts_at",
			"ends_at",
			"cashier_name",
			"comment",
			"orders_count",
			"payments_count",
			"paid_in_count",
			"paid_out_count",
			"terminal_short_id",
			"initial_value",
			"income",
			"final_value",
			"finished",
			"counted",
			"final_value_total",
			"paid_in",
			"paid_out",
			"discount_count",
			"discount_total_sum",
			"open_orders_count",
			"discount_increase_count",
			"discount_increase_total_sum",
			"guests_count",
			"average_order_price",
			"average_order_price_per_guest",
			"open_orders_price",
			"credit_card_count",
			"credit_card_value",
			"deliveries_sum",
			"deliveries_count",
			"id",
			"_id",
			"created_at",
			"updated_at", 
			"sync_record_last_update",
			"sync_order_column",
			"active",
			"is_synced",
			"is_read_only",
			"source"
	};
	
	/**
	 * The single-column projection used by getEmpty, which is why createEmpty only ever looks at
	 * cursor column 0.
	 */
	public static String[] selectID = {
		"id"
	}; 
	
	/**
	 * Fills a bean from the current cursor row, laid out in the order of the select array. A null
	 * bean argument makes a new one; otherwise the given bean is overwritten in place. When full
	 * is true, cashier and closer are loaded through UserTableWelroRia.getUser, which runs one
	 * extra query per user. When full is false, they become User stubs that carry only the UUID.
	 */
	public static CashReport createBean(Cursor cursor, CashReport cashReport, boolean full) {
		if (cashReport == null) {
			cashReport = new CashReport();
		}
		
		// valueOf throws IllegalArgumentException when the stored text is not a constant name.
		// Inside the read methods this is caught, and the read stops with the beans collected so
		// far.
		cashReport.setType(cursor.getString(0) != null ? CashReport.CashReportType.valueOf(cursor.getString(0)) : null);
		// The user id is stored as text and parsed with UUID.fromString, which throws on malformed
		// text. With full set, this getUser lookup runs while the outer cursor is still open, once
		// for each non-null user column in each row.
		cashReport.setCashier(cursor.getString(1) != null ? (full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(1))) : new User(UUID.fromString(cursor.getString(1)))) : null);
		cashReport.setClosedByUser(cursor.getString(2) != null ? (full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(2))) : new User(UUID.fromString(cursor.getString(2)))) : null);
		// The isNull test comes first because Android leaves the result of getLong on a NULL
		// column implementation-defined. This way a NULL column becomes a null Date and is never
		// turned into a timestamp. The stored long is the epoch-millisecond value written by
		// getInsertCashReport, so 1000 reads back as new Date(1000).
		cashReport.setStartsAt(!cursor.isNull(3) ? new Date(cursor.getLong(3)) : null);
		cashReport.setEndsAt(!cursor.isNull(4) ? new Date(cursor.getLong(4)) : null);
		cashReport.setCashierName(cursor.getString(5));
		cashReport.setComment(cursor.getString(6));
		// Counts use the same nullable pattern, so a NULL column gives a null Integer and not 0.
		cashReport.setOrdersCount(!cursor.isNull(7) ? cursor.getInt(7) : null);
		cashReport.setPaymentsCount(!cursor.isNull(8) ? cursor.getInt(8) : null);
		cashReport.setPaidInCount(!cursor.isNull(9) ? cursor.getInt(9) : null);
		cashReport.setPaidOutCount(!cursor.isNull(10) ? cursor.getInt(10) : null);
		cashReport.setTerminalId(cursor.getString(11));
		cashReport.setInitialValue(!cursor.isNull(12) ? cursor.getDouble(12) : null);
		cashReport.setIncome(!cursor.isNull(13) ? cursor.getDouble(13) : null);
		cashReport.setFinalValue(!cursor.isNull(14) ? cursor.getDouble(14) : null);
		// Flags are stored as numbers. Any positive value reads as true, 0 or a negative value
		// reads as false, and NULL stays null.
		cashReport.setFinished(!cursor.isNull(15) ? cursor.getInt(15) > 0 : null);
		cashReport.setCounted(!cursor.isNull(16) ? cursor.getDouble(16) : null);
		cashReport.setFinalValueTotal(!cursor.isNull(17) ? cursor.getDouble(17) : null);
		cashReport.setPaidIn(!cursor.isNull(18) ? cursor.getDouble(18) : null);
		cashReport.setPaidOut(!cursor.isNull(19) ? cursor.getDouble(19) : null);
		cashReport.setDiscountCount(!cursor.isNull(20) ? cursor.getInt(20) : null);
		cashReport.setDiscountTotal(!cursor.isNull(21) ? cursor.getDouble(21) : null);
		cashReport.setOpenOrdersCount(!cursor.isNull(22) ? cursor.getInt(22) : null);
		cashReport.setDiscountIncreaseCount(!cursor.isNull(23) ? cursor.getInt(23) : null);
		cashReport.setDiscountIncreaseTotal(!cursor.isNull(24) ? cursor.getDouble(24) : null);
		cashReport.setGuestsCounts(!cursor.isNull(25) ? cursor.getInt(25) : null);
		cashReport.setAveragePrice(!cursor.isNull(26) ? cursor.getDouble(26) : null);
		cashReport.setAveragePricePerGuest(!cursor.isNull(27) ? cursor.getDouble(27) : null);
		cashReport.setOpenOrderPrice(!cursor.isNull(28) ? cursor.getDouble(28) : null);
		cashReport.setCreditCardCount(!cursor.isNull(29) ? cursor.getInt(29) : null);
		cashReport.setCreditCardValue(!cursor.isNull(30) ? cursor.getDouble(30) : null);
		cashReport.setDeliverySum(!cursor.isNull(31) ? cursor.getDouble(31) : null);
		cashReport.setDeliveryCount(!cursor.isNull(32) ? cursor.getInt(32) : null);
		// The id column holds the bare UUID text. The quotes added by sqlEscapeString at insert
		// time belong to the SQL literal and are not stored.
		cashReport.setId(cursor.getString(33) != null ? UUID.fromString(cursor.getString(33)) : null);
		// _id is read as a Long and kept apart from the UUID id.
		cashReport.setInternalID(!cursor.isNull(34) ? cursor.getLong(34) : null);
		cashReport.setCreatedAt(!cursor.isNull(35) ? new Date(cursor.getLong(35)) : null);
		cashReport.setUpdatedAt(!cursor.isNull(36) ? new Date(cursor.getLong(36)) : null);
		cashReport.setLastSyncAt(!cursor.isNull(37) ? new Date(cursor.getLong(37)) : null);
		cashReport.setSyncOrder(!cursor.isNull(38) ? cursor.getLong(38) : null);
		cashReport.setActive(!cursor.isNull(39) ? cursor.getInt(39) > 0 : null);
		cashReport.setSynced(!cursor.isNull(40) ? cursor.getInt(40) > 0 : null);
		cashReport.setReadOnly(!cursor.isNull(41) ? cursor.getInt(41) > 0 : null);
		cashReport.setSource(cursor.getString(42) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(42)) : null);
		return cashReport;
	}
	
	public static CashReport createEmpty(Cursor cursor) {
		CashReport cashReport = new CashReport();
		// getType returns Cursor's FIELD_TYPE codes: 0 NULL, 1 INTEGER, 2 FLOAT, 3 STRING and 4
		// BLOB. A NULL id leaves the new bean's id unset.
		int type = cursor.getType(0);
		switch(type) {
		case 0:
			break;
		case 1:
			// Each branch reads the column with the getter for its stored type, so the bean's id
			// keeps the column's native type and is not parsed as a UUID.
			cashReport.setId(cursor.getInt(0));
			break;
		case 2:
			cashReport.setId(cursor.getFloat(0));
			break;
		case 3:
			// The string id goes to setId(Object); no overload takes a String.
			cashReport.setId(cursor.getString(0));
			break;
		case 4:
			cashReport.setId(cursor.getBlob(0));
			break;
		}
		return cashReport;
	}
	
	public static void persist(List<CashReport> list) throws SQLException {
		// An empty list builds nothing, runs nothing and logs nothing.
		if(!list.isEmpty()) {
			long l = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertCashReport(list);
			ArrayList<String> queries = new ArrayList<String>();
			// The chunk size passed to getNumberOfValues on each pass, so a large list becomes
			// several INSERT statements rather than one.
			int max = 20;
			// The do-while emits at least one statement and then keeps asking the builder for the
			// next group of value rows until isNext reports that none are left.
			do {
				queries.add("INSERT OR REPLACE INTO " + "cash_reports" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(max) + ";");
			} while(builder.isNext());
			// All statements are built before any of them runs. Each execSQL is separate, so if a
			// later chunk fails, the chunks already run stay written.
			for(String query : queries) {
				db.execSQL(query);
			}
			// Logs the elapsed wall-clock time in milliseconds, measured from before the database
			// was fetched.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - l));
		}
	}
	
	public static void persist(CashReport cashReport) throws SQLException {
		// A null bean is skipped silently.
		if (cashReport != null) {
			long l = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertCashReport(cashReport);
			// The builder holds exactly one row, so it is asked for a single value group.
			db.execSQL("INSERT OR REPLACE INTO " + "cash_reports" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - l));
		}
	}
	
	public static void update(WelroRiaUpdateBuilder builder, CashReport cashReport) throws SQLException {
		if (cashReport != null) {
			long l = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// Matches on the id column with the UUID's text between single quotes. This is the
			// same text that getInsertCashReport stored, so the SET clause from builder.build()
			// applies to that one report.
			db.execSQL("UPDATE " + "cash_reports" + " SET " + builder.build() + " WHERE " + "id" + "='" + cashReport.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - l));
		}
	}
	
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		// A null where clause skips the update completely, so the builder's SET clause is never
		// used to update the whole table.
		if (where != null) {
			long l = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// The caller's where text is spliced into the statement unchanged, so it must already
			// be valid SQL with its own quoting.
			db.execSQL("UPDATE " + "cash_reports" + " SET " + builder.build() + " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - l));
		}
	}
	
	public static List<CashReport> get(String where, String order, int limit, int offset) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			// When limit > 0 and offset ≥ 0, the limit string is "offset,limit", which SQLite
			// reads as LIMIT offset, count. For example, offset 20 with limit 10 gives "20,10" and
			// returns rows 21 to 30. Any other pair means no LIMIT at all.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);
			while(cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static List<CashReport> getFull(String where, String order, int limit, int offset) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);
			while(cursor.moveToNext()) {
				// The same query as the limited get, but each row also loads its cashier and
				// closer through UserTableWelroRia.getUser.
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static CashReport getFirst(String where, String order, int limit, int offset) {
		// The whole limited list is built before element 0 is taken, so passing limit 1 avoids
		// building beans that would be thrown away. A limit of 0 builds every matching bean.
		List<CashReport> list = get(where, order, limit, offset);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static CashReport getFirstFull(String where, String order, int limit, int offset) {
		// Same as getFirst, but each bean built carries fully loaded users.
		List<CashReport> list = getFull(where, order, limit, offset);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static List<CashReport> getAll(String order, int limit, int offset) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			// No appendWhere call is made, so every row of the table is a candidate and only
			// order, limit and offset shape the result.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);
			while(cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static List<CashReport> getFullAll(String order, int limit, int offset) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			// The unfiltered counterpart of getFull, with a user lookup per non-null user column
			// in each row.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);
			while(cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static CashReport getCashReport(UUID id) {
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			// The UUID is wrapped in double quotes. SQLite reads a double-quoted token as a string
			// literal when no column of that name exists, so this compares id with the UUID text.
			builder.appendWhere("id" + " = " + "\"" + id.toString() + "\"");
			// The seven-argument query has no LIMIT clause, and only the first row the cursor
			// returns is turned into a bean.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				CashReport entity = createBean(cursor, null, false);
				return entity;
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return null;
	}
	
	public static CashReport getFull(UUID id) {
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere("id" + " = " + "\"" + id.toString() + "\"");
			// Same lookup as getCashReport, but the bean is built with full set to true.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				CashReport entity = createBean(cursor, null, true);
				return entity;
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return null;
	}
	
	public static CashReport getFirst(String where, String order) {
		// Delegates to the unlimited get, so every matching row becomes a bean before the first is
		// returned.
		List<CashReport> list = get(where, order);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static CashReport getFirstFull(String where, String order) {
		List<CashReport> list = getFull(where, order);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static List<CashReport> get(String where, String order) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			// A null limit string means SQLite applies no LIMIT clause.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while(cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static List<CashReport> getFull(String where, String order) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			// The unlimited counterpart of getFull with a where clause; each row costs up to two
			// extra user queries.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while(cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			// Only the id column is selected, so the result cannot be passed to createBean, which
			// expects the full select layout.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);
			while(cursor.moveToNext()) {
				// The beans hold nothing but their id and are returned typed as WelroRiaInterface.
				list.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static List<CashReport> getOldBean(String where, String order, int limit, int offset) {
		List<CashReport> list = new ArrayList<CashReport>();
		Cursor cursor = null;
		try {					
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			// Seven columns are read here, and the indices in the loop below follow this literal
			// array, not select.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[] {
					"id",
					"updated_at", 
					"sync_order_column",
					"is_synced",
					"active",
					"finished",
					"ends_at",
			}, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);
			while(cursor.moveToNext()) {
				// Only id, updated_at, sync order, synced, active, finished and ends_at are set.
				// Every other field keeps the value that new CashReport() gives it.
				CashReport cashReport = new CashReport();
				cashReport.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				cashReport.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
				cashReport.setSyncOrder(!cursor.isNull(2) ? cursor.getLong(2) : null);
				cashReport.setSynced(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
				cashReport.setActive(!cursor.isNull(4) ? cursor.getInt(4) > 0 : null);
				cashReport.setFinished(!cursor.isNull(5) ? cursor.getInt(5) > 0 : null);
				cashReport.setEndsAt(!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null);
				list.add(cashReport);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return list;
	}
	
	public static long countOf(String where) {
		long size = 0;
		Cursor cursor = null;
		try {							
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("cash_reports");
			builder.appendWhere(where);
			// count(id) counts only rows whose id is not NULL.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[] {
					"count(id) "
			}, null, null, null, null, null, null);
			// The aggregate returns a single row, so the loop reads it once. On any exception size
			// stays 0, which looks the same as an empty match.
			while(cursor.moveToNext()) {
				size = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}	
		return size;
	}
	
	/**
	 * Reloads the given bean from its stored row. It returns that same instance when a row is
	 * found, and null when the bean is null, has no row, or the read fails.
	 */
	public static CashReport refresh(CashReport cashReport) {
		Cursor cursor = null;
		if (cashReport != null) {
			try {			
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("cash_reports");
				// A null getId throws inside the try and is logged, and the method then returns
				// null.
				builder.appendWhere("id" + " = " + "\"" + cashReport.getId().toString() + "\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					// The stored values overwrite the passed bean in place. With full set to
					// false, cashier and closer are replaced by UUID-only stubs even if the bean
					// held fully loaded users before.
					cashReport = createBean(cursor, cashReport, false);
					return cashReport;
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}	
		}
		// When no row matches, the passed bean is left unchanged, but the caller receives null.
		return null;
	}
	
	/**
	 * Has the same shape as refresh but passes true to createBean, so cashier and closer are
	 * loaded in full.
	 */
	public static CashReport refreshFull(CashReport cashReport) {
		Cursor cursor = null;
		if (cashReport != null) {
			try {					
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("cash_reports");
				builder.appendWhere("id" + " = " + "\"" + cashReport.getId().toString() + "\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					// The passed instance is overwritten and returned, so callers holding it see
					// the reloaded values and full users.
					cashReport = createBean(cursor, cashReport, true);
					return cashReport;
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}	
		}
		return null;
	}
	
	public static CashReport parseBean(JSONObject jsonObject, DateFormat dateFormat) throws Exception {
		CashReport cashReport = new CashReport();
		// Keys read through an isNull check may be absent or null. Keys read with getInt,
		// getDouble, getBoolean or getLong alone must be present and convertible, or org.json
		// throws JSONException. An unknown type or source name makes valueOf throw
		// IllegalArgumentException.
		cashReport.setType(!jsonObject.isNull("type") ? CashReport.CashReportType.valueOf(jsonObject.getString("type")) : null);
		// Users are kept as UUID-only stubs. Nothing here loads the user record.
		cashReport.setCashier(!jsonObject.isNull("cashier_id") ? new User(UUID.fromString(jsonObject.getString("cashier_id"))) : null);
		cashReport.setClosedByUser(!jsonObject.isNull("closed_by_user_id") ? new User(UUID.fromString(jsonObject.getString("closed_by_user_id"))) : null);
		// Date text goes through the caller's DateFormat, and a ParseException from it propagates
		// out through the method's throws clause.
		cashReport.setStartsAt(!jsonObject.isNull("starts_at") ? dateFormat.parse(jsonObject.getString("starts_at")) : null);
		cashReport.setEndsAt(!jsonObject.isNull("ends_at") ? dateFormat.parse(jsonObject.getString("ends_at")) : null);
		cashReport.setCashierName(!jsonObject.isNull("cashier_name") ? jsonObject.getString("cashier_name") : null);
		cashReport.setComment(!jsonObject.isNull("comment") ? jsonObject.getString("comment") : null);
		// getInt throws when the key is missing or holds JSON null, so a JSON null count fails the
		// whole parse rather than giving a null count.
		cashReport.setOrdersCount(jsonObject.getInt("orders_count"));
		cashReport.setPaymentsCount(jsonObject.getInt("payments_count"));
		cashReport.setPaidInCount(jsonObject.getInt("paid_in_count"));
		cashReport.setPaidOutCount(jsonObject.getInt("paid_out_count"));
		cashReport.setTerminalId(!jsonObject.isNull("terminal_short_id") ? jsonObject.getString("terminal_short_id") : null);
		cashReport.setInitialValue(jsonObject.getDouble("initial_value"));
		cashReport.setIncome(jsonObject.getDouble("income"));
		cashReport.setFinalValue(jsonObject.getDouble("final_value"));
		// getBoolean needs a boolean, or a value org.json can coerce to one, and throws otherwise.
		cashReport.setFinished(jsonObject.getBoolean("finished"));
		cashReport.setCounted(jsonObject.getDouble("counted"));
		cashReport.setFinalValueTotal(jsonObject.getDouble("final_value_total"));
		cashReport.setPaidIn(jsonObject.getDouble("paid_in"));
		cashReport.setPaidOut(jsonObject.getDouble("paid_out"));
		cashReport.setDiscountCount(jsonObject.getInt("discount_count"));
		cashReport.setDiscountTotal(jsonObject.getDouble("discount_total_sum"));
		// One of the few numeric fields that accepts JSON null. Such a value becomes a null
		// Integer.
		cashReport.setOpenOrdersCount(!jsonObject.isNull("open_orders_count") ? jsonObject.getInt("open_orders_count") : null);
		cashReport.setDiscountIncreaseCount(jsonObject.getInt("discount_increase_count"));
		cashReport.setDiscountIncreaseTotal(jsonObject.getDouble("discount_increase_total_sum"));
		cashReport.setGuestsCounts(jsonObject.getInt("guests_count"));
		cashReport.setAveragePrice(jsonObject.getDouble("average_order_price"));
		cashReport.setAveragePricePerGuest(jsonObject.getDouble("average_order_price_per_guest"));
		cashReport.setOpenOrderPrice(jsonObject.getDouble("open_orders_price"));
		cashReport.setCreditCardCount(jsonObject.getInt("credit_card_count"));
		cashReport.setCreditCardValue(jsonObject.getDouble("credit_card_value"));
		// deliveries_count may be null here as well. deliveries_sum is not read, so it keeps its
		// default.
		cashReport.setDeliveryCount(!jsonObject.isNull("deliveries_count") ? jsonObject.getInt("deliveries_count") : null);
		cashReport.setId(!jsonObject.isNull("id") ? UUID.fromString(jsonObject.getString("id")) : null);
		cashReport.setCreatedAt(!jsonObject.isNull("created_at") ? dateFormat.parse(jsonObject.getString("created_at")) : null);
		cashReport.setUpdatedAt(!jsonObject.isNull("updated_at") ? dateFormat.parse(jsonObject.getString("updated_at")) : null);
		cashReport.setLastSyncAt(!jsonObject.isNull("sync_record_last_update") ? dateFormat.parse(jsonObject.getString("sync_record_last_update")) : null);
		// sync_order_column is read as a long and may be absent.
		cashReport.setSyncOrder(!jsonObject.isNull("sync_order_column") ? jsonObject.getLong("sync_order_column") : null);
		cashReport.setActive(jsonObject.getBoolean("active"));
		cashReport.setSource(!jsonObject.isNull("source") ? PushableAbstractBean.Source.valueOf(jsonObject.getString("source")) : null);
		// The local-only columns _id, is_synced and is_read_only are not read, so they keep the
		// values that new CashReport() gives them.
		return cashReport;
	}
	
	/**
	 * Lists the 39 keys that parseBean reads, in the same order. A key added to parseBean belongs
	 * here too.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.put("type");	
		jsonArray.put("cashier_id");
		jsonArray.put("closed_by_user_id");
		jsonArray.put("starts_at");
		jsonArray.put("ends_at");
		jsonArray.put("cashier_name");
		jsonArray.put("comment");
		jsonArray.put("orders_count");
		jsonArray.put("payments_count");
		jsonArray.put("paid_in_count");
		jsonArray.put("paid_out_count");
		jsonArray.put("terminal_short_id");
		jsonArray.put("initial_value");
		jsonArray.put("income");
		jsonArray.put("final_value");
		jsonArray.put("finished");
		jsonArray.put("counted");
		jsonArray.put("final_value_total");
		jsonArray.put("paid_in");
		jsonArray.put("paid_out");
		jsonArray.put("discount_count");
		jsonArray.put("discount_total_sum");
		jsonArray.put("open_orders_count");
		jsonArray.put("discount_increase_count");
		jsonArray.put("discount_increase_total_sum");
		jsonArray.put("guests_count");
		jsonArray.put("average_order_price");
		jsonArray.put("average_order_price_per_guest");
		jsonArray.put("open_orders_price");
		jsonArray.put("credit_card_count");
		jsonArray.put("credit_card_value");
		jsonArray.put("deliveries_count");
		jsonArray.put("id");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("sync_record_last_update");
		jsonArray.put("sync_order_column");
		jsonArray.put("active");
		jsonArray.put("source");		
		return jsonArray;
	}	
	
	/**
	 * Holds 36 keys: the pull list without id, sync_record_last_update and sync_order_column.
	 * Position i here names value i of getPushableRow, so both lists must change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.put("type");	
		jsonArray.put("cashier_id");
		jsonArray.put("closed_by_user_id");
		jsonArray.put("starts_at");
		jsonArray.put("ends_at");
		jsonArray.put("cashier_name");
		jsonArray.put("comment");
		jsonArray.put("orders_count");
		jsonArray.put("payments_count");
		jsonArray.put("paid_in_count");
		jsonArray.put("paid_out_count");
		jsonArray.put("terminal_short_id");
		jsonArray.put("initial_value");
		jsonArray.put("income");
		jsonArray.put("final_value");
		jsonArray.put("finished");
		jsonArray.put("counted");
		jsonArray.put("final_value_total");
		jsonArray.put("paid_in");
		jsonArray.put("paid_out");
		jsonArray.put("discount_count");
		jsonArray.put("discount_total_sum");
		jsonArray.put("open_orders_count");
		jsonArray.put("discount_increase_count");
		jsonArray.put("discount_increase_total_sum");
		jsonArray.put("guests_count");
		jsonArray.put("average_order_price");
		jsonArray.put("average_order_price_per_guest");
		jsonArray.put("open_orders_price");
		jsonArray.put("credit_card_count");
		jsonArray.put("credit_card_value");
		jsonArray.put("deliveries_count");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("active");
		jsonArray.put("source");		
		return jsonArray;
	}	
	
	/**
	 * Emits the values in exactly the order of getPushableAttributes. Null-checked fields are put
	 * as null rather than skipped, so later positions never shift.
	 */
	public static JSONArray getPushableRow(CashReport cashReport, WelroRiaDateInferface dateInferface) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(cashReport.getType() != null ? cashReport.getType().toString() : null);
		jsonArray.put(cashReport.getCashier() != null ? cashReport.getCashier().getId().toString() : null);
		jsonArray.put(cashReport.getClosedByUser() != null ? cashReport.getClosedByUser().getId().toString() : null);
		// Dates are passed to dateInferface.parse to produce the wire form, not the epoch
		// milliseconds used in the table.
		jsonArray.put(cashReport.getStartsAt() != null ? dateInferface.parse(cashReport.getStartsAt()) : null);
		jsonArray.put(cashReport.getEndsAt() != null ? dateInferface.parse(cashReport.getEndsAt()) : null);
		jsonArray.put(cashReport.getCashierName() != null ? cashReport.getCashierName() : null);
		jsonArray.put(cashReport.getComment() != null ? cashReport.getComment() : null);
		jsonArray.put(cashReport.getOrdersCount());
		jsonArray.put(cashReport.getPaymentsCount());
		jsonArray.put(cashReport.getPaidInCount());
		jsonArray.put(cashReport.getPaidOutCount());
		jsonArray.put(cashReport.getTerminalId() != null ? cashReport.getTerminalId() : null);
		jsonArray.put(cashReport.getInitialValue());
		jsonArray.put(cashReport.getIncome());
		jsonArray.put(cashReport.getFinalValue());
		jsonArray.put(cashReport.isFinished());
		jsonArray.put(cashReport.getCounted());
		jsonArray.put(cashReport.getFinalValueTotal());
		jsonArray.put(cashReport.getPaidIn());
		jsonArray.put(cashReport.getPaidOut());
		jsonArray.put(cashReport.getDiscountCount());
		jsonArray.put(cashReport.getDiscountTotal());
		jsonArray.put(cashReport.getOpenOrdersCount());
		jsonArray.put(cashReport.getDiscountIncreaseCount());
		jsonArray.put(cashReport.getDiscountIncreaseTotal());
		jsonArray.put(cashReport.getGuestsCounts());
		jsonArray.put(cashReport.getAveragePrice());
		jsonArray.put(cashReport.getAveragePricePerGuest());
		jsonArray.put(cashReport.getOpenOrderPrice());
		jsonArray.put(cashReport.getCreditCardCount());
		jsonArray.put(cashReport.getCreditCardValue());
		jsonArray.put(cashReport.getDeliveryCount());
		// created_at and updated_at are pushed, while sync bookkeeping and the local-only flags
		// are not.
		jsonArray.put(cashReport.getCreatedAt() != null ? dateInferface.parse(cashReport.getCreatedAt()) : null);
		jsonArray.put(cashReport.getUpdatedAt() != null ? dateInferface.parse(cashReport.getUpdatedAt()) : null);
		jsonArray.put(cashReport.isActive());
		jsonArray.put(cashReport.getSource() != null ? cashReport.getSource().toString() : null);
		return jsonArray;
	}
	
	/**
	 * Carries the same 36 keys as getPushableAttributes, by name. org.json's JSONObject.put with a
	 * null value removes the key, so null-checked fields that are null are left out of the object,
	 * while getPushableRow keeps a null slot for them.
	 */
	public static JSONObject getJSONObject(CashReport cashReport, WelroRiaDateInferface dateInferface) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", cashReport.getType() != null ? cashReport.getType().toString() : null);
		jsonObject.put("cashier_id", cashReport.getCashier() != null ? cashReport.getCashier().getId().toString() : null);
		jsonObject.put("closed_by_user_id", cashReport.getClosedByUser() != null ? cashReport.getClosedByUser().getId().toString() : null);
		jsonObject.put("starts_at", cashReport.getStartsAt() != null ? dateInferface.parse(cashReport.getStartsAt()) : null);
		jsonObject.put("ends_at", cashReport.getEndsAt() != null ? dateInferface.parse(cashReport.getEndsAt()) : null);
		jsonObject.put("cashier_name", cashReport.getCashierName() != null ? cashReport.getCashierName() : null);
		jsonObject.put("comment", cashReport.getComment() != null ? cashReport.getComment() : null);
		jsonObject.put("orders_count", cashReport.getOrdersCount());
		jsonObject.put("payments_count", cashReport.getPaymentsCount());
		jsonObject.put("paid_in_count", cashReport.getPaidInCount());
		jsonObject.put("paid_out_count", cashReport.getPaidOutCount());
		jsonObject.put("terminal_short_id", cashReport.getTerminalId() != null ? cashReport.getTerminalId() : null);
		jsonObject.put("initial_value", cashReport.getInitialValue());
		jsonObject.put("income", cashReport.getIncome());
		jsonObject.put("final_value", cashReport.getFinalValue());
		jsonObject.put("finished", cashReport.isFinished());
		jsonObject.put("counted", cashReport.getCounted());
		jsonObject.put("final_value_total", cashReport.getFinalValueTotal());
		jsonObject.put("paid_in", cashReport.getPaidIn());
		jsonObject.put("paid_out", cashReport.getPaidOut());
		jsonObject.put("discount_count", cashReport.getDiscountCount());
		jsonObject.put("discount_total_sum", cashReport.getDiscountTotal());
		jsonObject.put("open_orders_count", cashReport.getOpenOrdersCount());
		jsonObject.put("discount_increase_count", cashReport.getDiscountIncreaseCount());
		jsonObject.put("discount_increase_total_sum", cashReport.getDiscountIncreaseTotal());
		jsonObject.put("guests_count", cashReport.getGuestsCounts());
		jsonObject.put("average_order_price", cashReport.getAveragePrice());
		jsonObject.put("average_order_price_per_guest", cashReport.getAveragePricePerGuest());
		jsonObject.put("open_orders_price", cashReport.getOpenOrderPrice());
		jsonObject.put("credit_card_count", cashReport.getCreditCardCount());
		jsonObject.put("credit_card_value", cashReport.getCreditCardValue());
		jsonObject.put("deliveries_count", cashReport.getDeliveryCount());
		jsonObject.put("created_at", cashReport.getCreatedAt() != null ? dateInferface.parse(cashReport.getCreatedAt()) : null);
		jsonObject.put("updated_at", cashReport.getUpdatedAt() != null ? dateInferface.parse(cashReport.getUpdatedAt()) : null);
		jsonObject.put("active", cashReport.isActive());
		jsonObject.put("source", cashReport.getSource() != null ? cashReport.getSource().toString() : null);
		return jsonObject;
	}
	
	/**
	 * Puts all 43 table columns in the order of select, then closes the row with endBean. Text
	 * values are passed through DatabaseUtils.sqlEscapeString, which wraps them in single quotes
	 * and doubles inner quotes, so it's becomes 'it''s'.
	 */
	public static WelroRiaInsertBuilder getInsertCashReport(CashReport cashReport) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		// The enum's toString goes into the table, and createBean later reads it back with
		// valueOf.
		builder.put("type", cashReport.getType() != null ? DatabaseUtils.sqlEscapeString(cashReport.getType().toString()) : null);
		builder.put("cashier_id", cashReport.getCashier() != null ? DatabaseUtils.sqlEscapeString(cashReport.getCashier().getId().toString()) : null);
		builder.put("closed_by_user_id", cashReport.getClosedByUser() != null ? DatabaseUtils.sqlEscapeString(cashReport.getClosedByUser().getId().toString()) : null);
		// Dates are stored as epoch milliseconds through getTime, which is the value createBean
		// turns back into a Date.
		builder.put("starts_at", cashReport.getStartsAt() != null ? cashReport.getStartsAt().getTime() : null);
		builder.put("ends_at", cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : null);
		builder.put("cashier_name", cashReport.getCashierName() != null ? DatabaseUtils.sqlEscapeString(cashReport.getCashierName()) : null);
		builder.put("comment", cashReport.getComment() != null ? DatabaseUtils.sqlEscapeString(cashReport.getComment()) : null);
		builder.put("orders_count", cashReport.getOrdersCount());
		builder.put("payments_count", cashReport.getPaymentsCount());
		builder.put("paid_in_count", cashReport.getPaidInCount());
		builder.put("paid_out_count", cashReport.getPaidOutCount());
		builder.put("terminal_short_id", cashReport.getTerminalId() != null ? DatabaseUtils.sqlEscapeString(cashReport.getTerminalId()) : null);
		builder.put("initial_value", cashReport.getInitialValue());
		builder.put("income", cashReport.getIncome());
		builder.put("final_value", cashReport.getFinalValue());
		// Booleans are handed to the builder as they are, and createBean reads the stored flag
		// back as int > 0.
		builder.put("finished", cashReport.isFinished());
		builder.put("counted", cashReport.getCounted());
		builder.put("final_value_total", cashReport.getFinalValueTotal());
		builder.put("paid_in", cashReport.getPaidIn());
		builder.put("paid_out", cashReport.getPaidOut());
		builder.put("discount_count", cashReport.getDiscountCount());
		builder.put("discount_total_sum", cashReport.getDiscountTotal());
		builder.put("open_orders_count", cashReport.getOpenOrdersCount());
		builder.put("discount_increase_count", cashReport.getDiscountIncreaseCount());
		builder.put("discount_increase_total_sum", cashReport.getDiscountIncreaseTotal());
		builder.put("guests_count", cashReport.getGuestsCounts());
		builder.put("average_order_price", cashReport.getAveragePrice());
		builder.put("average_order_price_per_guest", cashReport.getAveragePricePerGuest());
		builder.put("open_orders_price", cashReport.getOpenOrderPrice());
		builder.put("credit_card_count", cashReport.getCreditCardCount());
		builder.put("credit_card_value", cashReport.getCreditCardValue());
		builder.put("deliveries_sum", cashReport.getDeliverySum());
		builder.put("deliveries_count", cashReport.getDeliveryCount());
		// The UUID is stored as quoted text, which is the form the id lookups compare against.
		builder.put("id", cashReport.getId() != null ? DatabaseUtils.sqlEscapeString(cashReport.getId().toString()) : null);
		builder.put("_id", cashReport.getInternalID());
		builder.put("created_at", cashReport.getCreatedAt() != null ? cashReport.getCreatedAt().getTime() : null);
		builder.put("updated_at", cashReport.getUpdatedAt() != null ? cashReport.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", cashReport.getLastSyncAt() != null ? cashReport.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", cashReport.getSyncOrder());
		builder.put("active", cashReport.isActive());
		builder.put("is_synced", cashReport.isSynced());
		builder.put("is_read_only", cashReport.isReadOnly());
		builder.put("source", cashReport.getSource() != null ? DatabaseUtils.sqlEscapeString(cashReport.getSource().toString()) : null);
		// Marks the end of this bean's values so the builder holds one complete row.
		builder.endBean();
		return builder;
	}
	
	/**
	 * The multi-row form of the method above. Each bean puts the same 43 columns in the same order
	 * and ends with endBean, so persist(List) can split the rows into chunks.
	 */
	public static WelroRiaInsertBuilder getInsertCashReport(List<CashReport> list) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		// An empty list gives a builder with no rows. persist(List) avoids that case by returning
		// before it calls this method.
		for(CashReport cashReport : list) {
			builder.put("type", cashReport.getType() != null ? DatabaseUtils.sqlEscapeString(cashReport.getType().toString()) : null);
			builder.put("cashier_id", cashReport.getCashier() != null ? DatabaseUtils.sqlEscapeString(cashReport.getCashier().getId().toString()) : null);
			builder.put("closed_by_user_id", cashReport.getClosedByUser() != null ? DatabaseUtils.sqlEscapeString(cashReport.getClosedByUser().getId().toString()) : null);
			builder.put("starts_at", cashReport.getStartsAt() != null ? cashReport.getStartsAt().getTime() : null);
			builder.put("ends_at", cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : null);
			builder.put("cashier_name", cashReport.getCashierName() != null ? DatabaseUtils.sqlEscapeString(cashReport.getCashierName()) : null);
			builder.put("comment", cashReport.getComment() != null ? DatabaseUtils.sqlEscapeString(cashReport.getComment()) : null);
			builder.put("orders_count", cashReport.getOrdersCount());
			builder.put("payments_count", cashReport.getPaymentsCount());
			builder.put("paid_in_count", cashReport.getPaidInCount());
			builder.put("paid_out_count", cashReport.getPaidOutCount());
			builder.put("terminal_short_id", cashReport.getTerminalId() != null ? DatabaseUtils.sqlEscapeString(cashReport.getTerminalId()) : null);
			builder.put("initial_value", cashReport.getInitialValue());
			builder.put("income", cashReport.getIncome());
			builder.put("final_value", cashReport.getFinalValue());
			builder.put("finished", cashReport.isFinished());
			builder.put("counted", cashReport.getCounted());
			builder.put("final_value_total", cashReport.getFinalValueTotal());
			builder.put("paid_in", cashReport.getPaidIn());
			builder.put("paid_out", cashReport.getPaidOut());
			builder.put("discount_count", cashReport.getDiscountCount());
			builder.put("discount_total_sum", cashReport.getDiscountTotal());
			builder.put("open_orders_count", cashReport.getOpenOrdersCount());
			builder.put("discount_increase_count", cashReport.getDiscountIncreaseCount());
			builder.put("discount_increase_total_sum", cashReport.getDiscountIncreaseTotal());
			builder.put("guests_count", cashReport.getGuestsCounts());
			builder.put("average_order_price", cashReport.getAveragePrice());
			builder.put("average_order_price_per_guest", cashReport.getAveragePricePerGuest());
			builder.put("open_orders_price", cashReport.getOpenOrderPrice());
			builder.put("credit_card_count", cashReport.getCreditCardCount());
			builder.put("credit_card_value", cashReport.getCreditCardValue());
			builder.put("deliveries_sum", cashReport.getDeliverySum());
			builder.put("deliveries_count", cashReport.getDeliveryCount());
			builder.put("id", cashReport.getId() != null ? DatabaseUtils.sqlEscapeString(cashReport.getId().toString()) : null);
			builder.put("_id", cashReport.getInternalID());
			builder.put("created_at", cashReport.getCreatedAt() != null ? cashReport.getCreatedAt().getTime() : null);
			builder.put("updated_at", cashReport.getUpdatedAt() != null ? cashReport.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", cashReport.getLastSyncAt() != null ? cashReport.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", cashReport.getSyncOrder());
			builder.put("active", cashReport.isActive());
			builder.put("is_synced", cashReport.isSynced());
			builder.put("is_read_only", cashReport.isReadOnly());
			builder.put("source", cashReport.getSource() != null ? DatabaseUtils.sqlEscapeString(cashReport.getSource().toString()) : null);
			builder.endBean();
		}
		return builder;
	}
}

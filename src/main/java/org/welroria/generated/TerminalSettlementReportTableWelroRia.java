/*
 * Maps settlement report beans to and from rows of the terminal_settlements SQLite table, and to
 * and from JSON for sync. Reads go through SQLiteQueryBuilder with the shared column list select,
 * and each full-row read hands the cursor to createBean, which reads columns by position, so
 * select and createBean must change together. Writes fill a WelroRiaInsertBuilder from bean
 * getters, with text values pre-escaped, and run INSERT OR REPLACE on the database from
 * WelroRiaDatabaseHelper; updates take their SET text from a WelroRiaUpdateBuilder. parseBean
 * reads the keys named in getPullableAttributes, while getPushableRow emits values in the order of
 * getPushableAttributes. Query methods catch and log any exception and return what they gathered
 * so far (a list, null or zero); persist and update let exceptions propagate.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;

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
 * Every member is static and the class holds no per-call state; each method fetches the database
 * from WelroRiaDatabaseHelper.getDB() at the moment it runs.
 */
public class TerminalSettlementReportTableWelroRia {
 
	/**
	 * Projection with only the id column, used by getEmpty so createEmpty can read column 0
	 * without loading the other columns.
	 */
	public static String[] selectID = { "id" };
	/**
	 * The order here is a positional contract with createBean: index 0 is pos_id, 4 to 8 are the
	 * sums, 9 to 13 the counts, 14 id, 15 _id, 16 to 18 the timestamps, 19 sync_order_column, 20
	 * to 22 the flags and 23 source. Inserting a name in the middle shifts every later index, so
	 * adding a column after sum would make createBean read sale_count from the new column.
	 */
	public static String[] select = { "pos_id", "terminal_short_id", "transaction_start", "transaction_end", "sale_sum", "sale_void_sum", "refund_sum", "refund_void_sum", "sum", "sale_count", "sale_void_count", "refund_count", "refund_void_count", "sum_count", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source" };
	
	/**
	 * Does nothing for a null bean; otherwise builds a one-bean insert and runs a single INSERT OR
	 * REPLACE, so a row that clashes with an existing one on a unique key replaces it instead of
	 * failing. Errors from execSQL are not caught here, and the elapsed milliseconds are logged
	 * after success.
	 */
	public static void persist(TerminalSettlementReport inTerminalSettlementReport) throws SQLException {
		if (inTerminalSettlementReport != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase DB = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder tmpWelroRiaInsertBuilder = getInsertTerminalSettlementReport(inTerminalSettlementReport);

	        // getNumberOfValues(1) asks the builder for the values text of one bean, matching the
	        // single endBean call made by getInsertTerminalSettlementReport for one bean.
	        DB.execSQL("INSERT OR REPLACE INTO " + "terminal_settlements" + " " + tmpWelroRiaInsertBuilder.getColumns() + " VALUES " + tmpWelroRiaInsertBuilder.getNumberOfValues(1) + ";");
	        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * An empty list does nothing, while a null list throws NullPointerException at isEmpty. All
	 * statements are built first and then executed one after another; nothing in this method opens
	 * a transaction, so if one statement fails the earlier ones stay applied unless a caller's
	 * transaction rolls them back.
	 */
	public static void persist(List<TerminalSettlementReport> lstTerminalSettlementReports) throws SQLException {
		if (!lstTerminalSettlementReports.isEmpty()) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase DB = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder tmpWelroRiaInsertBuilder = getInsertTerminalSettlementReport(lstTerminalSettlementReports);
			ArrayList<String> lstSQLString = new ArrayList<String>();
			// The do-while runs at least once and asks the builder for the next values text with
			// getNumberOfValues(20) on each pass, repeating while isNext() reports more; how many
			// beans each statement carries is decided by the builder from that argument.
			do {
				lstSQLString.add("INSERT OR REPLACE INTO " + "terminal_settlements" + " " + tmpWelroRiaInsertBuilder.getColumns() + " VALUES " + tmpWelroRiaInsertBuilder.getNumberOfValues(20) + ";");
			} while (tmpWelroRiaInsertBuilder.isNext());
			// Statements run in the order they were built, so beans are written in list order.
			for (String strSQL : lstSQLString) {
				DB.execSQL(strSQL);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * Loads every matching row through getFull and keeps only the first; no LIMIT is applied, so
	 * the cost grows with the number of matches. An empty result or a logged query error gives
	 * null.
	 */
	public static TerminalSettlementReport getFirstFull(String joins, String innerOrder) {
		List<TerminalSettlementReport> lst = TerminalSettlementReportTableWelroRia.getFull(joins, innerOrder);
		if (lst.size() > 0) {
			return lst.get(0);
		}
		return null;
	}
	
	/**
	 * Passes limit and page through to the query, so with limit 1 and page 0 only one row is read
	 * before the first is taken.
	 */
	public static TerminalSettlementReport getFirstFull(String joins, String innerOrder, int limit, int page) {
		List<TerminalSettlementReport> lst = TerminalSettlementReportTableWelroRia.getFull(joins, innerOrder, limit, page);
		if (lst.size() > 0) {
			return lst.get(0);
		}
		return null;
	}
	
	/**
	 * Same as getFirstFull with paging, but built on get; null when nothing matches or the query
	 * failed.
	 */
	public static TerminalSettlementReport getFirst(String joins, String innerOrder, int limit, int page) {
		List<TerminalSettlementReport> lst = TerminalSettlementReportTableWelroRia.get(joins, innerOrder, limit, page);
		if (lst.size() > 0) {
			return lst.get(0);
		}
		return null;
	}
	
	/**
	 * innerQuery becomes the WHERE text of get, and all matches are loaded before the first is
	 * returned.
	 */
	public static TerminalSettlementReport getFirst(String innerQuery, String innerOrder) {
		List<TerminalSettlementReport> lst = TerminalSettlementReportTableWelroRia.get(innerQuery, innerOrder);
		if (lst.size() > 0) {
			return lst.get(0);
		}
		return null;
	}
	
	/**
	 * Reloads the row whose id equals the bean's id and writes every column back into that same
	 * object through createBean, returning it. A null bean, no matching row, or a null id (whose
	 * NullPointerException is caught and logged) gives null; when no row matches the bean is left
	 * untouched.
	 */
	public static TerminalSettlementReport refresh(TerminalSettlementReport inTerminalSettlementReport) {
		Cursor c = null;
		if (inTerminalSettlementReport != null) {
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("terminal_settlements");
				// The UUID text is wrapped in double quotes; SQLite treats a double-quoted token
				// that names no column as a string literal, so it is compared with the stored id
				// text.
				queryBuilder.appendWhere("id" + " = \"" + inTerminalSettlementReport.getId().toString() + "\"");
				c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, null);
				// moveToFirst is false on an empty cursor; if several rows share the id only the
				// first is used.
				if (c.moveToFirst()) {
					return TerminalSettlementReportTableWelroRia.createBean(c, inTerminalSettlementReport, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs the same id lookup as refresh and overwrites the given bean in place; returns null for
	 * null input, no match, or any logged exception.
	 */
	public static TerminalSettlementReport refreshFull(TerminalSettlementReport inTerminalSettlementReport) {
		Cursor c = null;
		if (inTerminalSettlementReport != null) {
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("terminal_settlements");
				queryBuilder.appendWhere("id" + " = \"" + inTerminalSettlementReport.getId().toString() + "\"");
				c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, null);
				if (c.moveToFirst()) {
					return TerminalSettlementReportTableWelroRia.createBean(c, inTerminalSettlementReport, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds UPDATE with the SET text from inUpdateBuilder.build() and a WHERE on the bean's id in
	 * single quotes. A null bean skips the update; execSQL errors propagate to the caller.
	 */
	public static void update(WelroRiaUpdateBuilder inUpdateBuilder, TerminalSettlementReport inTerminalSettlementReport) throws SQLException {
		if (inTerminalSettlementReport != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase DB = WelroRiaDatabaseHelper.getDB();
	        DB.execSQL("UPDATE " + "terminal_settlements" + " SET " + inUpdateBuilder.build() + " WHERE " + "id" + "='" + inTerminalSettlementReport.getId() + "'" + ";");
	        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * inWhereConstraints is inserted verbatim after WHERE, so "active = 0" yields "UPDATE
	 * terminal_settlements SET ... WHERE active = 0;". A null constraint skips the call, so this
	 * method never issues an UPDATE without a WHERE.
	 */
	public static void update(WelroRiaUpdateBuilder inUpdateBuilder, String inWhereConstraints) throws SQLException {
		if (inWhereConstraints != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase DB = WelroRiaDatabaseHelper.getDB();
	        DB.execSQL("UPDATE " + "terminal_settlements" + " SET " + inUpdateBuilder.build() + " WHERE " + inWhereConstraints + ";");
	        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * joins is the WHERE text and innerOrder the ORDER BY text, with no row limit. Each row
	 * becomes a new bean via createBean; on any exception the error is logged and the rows mapped
	 * so far are returned.
	 */
	public static List<TerminalSettlementReport> get(String joins, String innerOrder) {
		Cursor c = null;
		List<TerminalSettlementReport> list = new ArrayList<TerminalSettlementReport>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere(joins);
			// In this query overload the arguments after the projection are selection, selection
			// args, group by and having (all null), then order by and limit.
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, innerOrder, null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Paged variant of get; see the limit rule below for how limit and page are turned into SQL.
	 */
	public static List<TerminalSettlementReport> get(String joins, String innerOrder, int limit, int page) {
		Cursor c = null;
		List<TerminalSettlementReport> list = new ArrayList<TerminalSettlementReport>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere(joins);
			// SQLite reads the LIMIT text "a,b" as offset a then count b, so page acts as a row
			// offset: limit 20 and page 40 give "40,20", skipping 40 rows and returning up to 20.
			// A limit of 0 or less, or a negative page, drops the LIMIT and returns all matches.
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, innerOrder, (limit > 0 && page > -1) ? page + "," + limit : null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
	
	/**
	 * joins is passed in the order-by position and no WHERE is set, so it serves as sort text and
	 * every row in the table is a candidate before paging.
	 */
	public static List<TerminalSettlementReport> getAll(String joins, int limit, int page) {
		Cursor c = null;
		List<TerminalSettlementReport> list = new ArrayList<TerminalSettlementReport>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, joins, (limit > 0 && page > -1) ? page + "," + limit : null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Selects only id and turns each row into a bean holding just that id via createEmpty; the
	 * list is typed as WelroRiaInterface, which TerminalSettlementReport must satisfy for the add
	 * to compile.
	 */
	public static List<WelroRiaInterface> getEmpty(String joins, String innerOrder, int limit, int page) {
		Cursor c = null;
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere(joins);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.selectID, null, null, null, null, innerOrder, (limit > 0 && page > -1) ? page + "," + limit : null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Like getAll, with joins as the ORDER BY text over the whole table, but createBean is called
	 * with true.
	 */
	public static List<TerminalSettlementReport> getFullAll(String joins, int limit, int page) {
		Cursor c = null;
		List<TerminalSettlementReport> list = new ArrayList<TerminalSettlementReport>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, joins, (limit > 0 && page > -1) ? page + "," + limit : null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Same query as the unpaged get, with createBean called with true for each row.
	 */
	public static List<TerminalSettlementReport> getFull(String joins, String innerOrder) {
		Cursor c = null;
		List<TerminalSettlementReport> list = new ArrayList<TerminalSettlementReport>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere(joins);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, innerOrder, null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Same query as the paged get, with createBean called with true; page is again a row offset.
	 */
	public static List<TerminalSettlementReport> getFull(String joins, String innerOrder, int limit, int page) {
		Cursor c = null;
		List<TerminalSettlementReport> list = new ArrayList<TerminalSettlementReport>();
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere(joins);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, innerOrder, (limit > 0 && page > -1) ? page + "," + limit : null);
			while (c.moveToNext()) {
				list.add(TerminalSettlementReportTableWelroRia.createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Looks up one row by id and maps it with createBean(..., true); a null id throws inside the
	 * try, is logged, and gives null, as does no match.
	 */
	public static TerminalSettlementReport getFull(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere("id" + " = \"" + id.toString() + "\"");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, null);
			if (c.moveToFirst()) {
				return TerminalSettlementReportTableWelroRia.createBean(c, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}	
	
	/**
	 * Same id lookup as getFull(UUID) but with createBean called with false; null for no match or
	 * a logged error.
	 */
	public static TerminalSettlementReport getTerminalSettlementReport(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere("id" + " = \"" + id.toString() + "\"");
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), TerminalSettlementReportTableWelroRia.select, null, null, null, null, null);
			if (c.moveToFirst()) {
				return TerminalSettlementReportTableWelroRia.createBean(c, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}	
	
	/**
	 * Fills the given bean, or a new one when it is null, reading each column by its index in
	 * select. Numbers, dates and flags are checked with isNull first so a SQL NULL becomes a Java
	 * null rather than a zero or false.
	 */
	public static TerminalSettlementReport createBean(Cursor c, TerminalSettlementReport inTerminalSettlementReport, boolean isFull) {
		TerminalSettlementReport bean = (inTerminalSettlementReport != null) ? inTerminalSettlementReport : new TerminalSettlementReport();
		
		// Cursor.getString returns null for a NULL column, so text columns need no isNull check.
		bean.setPosId(c.getString(0));

		bean.setTerminalShortId(c.getString(1));

		bean.setTransactionStart(c.getString(2));

		bean.setTransactionEnd(c.getString(3));

		// Without the isNull check, getDouble on a NULL column would return 0.0, hiding the
		// difference between a zero sum and a missing one.
		bean.setSaleSum((!c.isNull(4)) ? c.getDouble(4) : null);

		bean.setSaleVoidSum((!c.isNull(5)) ? c.getDouble(5) : null);

		bean.setRefundSum((!c.isNull(6)) ? c.getDouble(6) : null);

		bean.setRefundVoidSum((!c.isNull(7)) ? c.getDouble(7) : null);

		bean.setSum((!c.isNull(8)) ? c.getDouble(8) : null);

		bean.setSaleCount((!c.isNull(9)) ? c.getInt(9) : null);

		bean.setSaleVoidCount((!c.isNull(10)) ? c.getInt(10) : null);

		bean.setRefundCount((!c.isNull(11)) ? c.getInt(11) : null);

		bean.setRefundVoidCount((!c.isNull(12)) ? c.getInt(12) : null);

		bean.setSumCount((!c.isNull(13)) ? c.getInt(13) : null);

		// UUID.fromString throws IllegalArgumentException on malformed text; that surfaces in the
		// calling query's catch, so list readers return only the rows mapped before it.
		bean.setId(c.getString(14) != null ? UUID.fromString(c.getString(14)) : null);

		bean.setInternalID((!c.isNull(15)) ? c.getLong(15) : null);

		// Timestamps are stored as epoch milliseconds, matching the getTime() values written by
		// getInsertTerminalSettlementReport.
		bean.setCreatedAt((!c.isNull(16)) ? new Date(c.getLong(16)) : null);

		bean.setUpdatedAt((!c.isNull(17)) ? new Date(c.getLong(17)) : null);

		bean.setLastSyncAt((!c.isNull(18)) ? new Date(c.getLong(18)) : null);

		bean.setSyncOrder(!c.isNull(19) ? c.getLong(19) : null);

		// Any positive integer reads as true; 0 and negative values read as false.
		bean.setActive((!c.isNull(20)) ? c.getInt(20) > 0 : null);

		bean.setSynced((!c.isNull(21)) ? c.getInt(21) > 0 : null);

		bean.setReadOnly((!c.isNull(22)) ? c.getInt(22) > 0 : null);

		// valueOf needs the exact constant name stored by the insert path; any other text throws
		// IllegalArgumentException.
		bean.setSource(c.getString(23) != null ? PushableAbstractBean.Source.valueOf(c.getString(23)) : null);

		return bean;
	}
	
	/**
	 * Reads the keys named in getPullableAttributes. Text fields, id, dates and sync order accept
	 * JSON null, but the sums, counts and active use getDouble, getInt and getBoolean, which throw
	 * JSONException when the key is missing, null or not convertible; date text that the format
	 * cannot read throws ParseException. _id, is_synced and is_read_only are not read, so they
	 * stay as the new bean has them.
	 */
	public static TerminalSettlementReport parseBean(JSONObject json, DateFormat format) throws Exception {
		TerminalSettlementReport bean = new TerminalSettlementReport();
		
		bean.setPosId(!json.isNull("pos_id") ? json.getString("pos_id") : null);
		bean.setTerminalShortId(!json.isNull("terminal_short_id") ? json.getString("terminal_short_id") : null);
		bean.setTransactionStart(!json.isNull("transaction_start") ? json.getString("transaction_start") : null);
		bean.setTransactionEnd(!json.isNull("transaction_end") ? json.getString("transaction_end") : null);
		// org.json's getDouble also accepts numeric strings, so "12.5" and 12.5 both load as 12.5.
		bean.setSaleSum(json.getDouble("sale_sum"));
		bean.setSaleVoidSum(json.getDouble("sale_void_sum"));
		bean.setRefundSum(json.getDouble("refund_sum"));
		bean.setRefundVoidSum(json.getDouble("refund_void_sum"));
		bean.setSum(json.getDouble("sum"));
		bean.setSaleCount(json.getInt("sale_count"));
		bean.setSaleVoidCount(json.getInt("sale_void_count"));
		bean.setRefundCount(json.getInt("refund_count"));
		bean.setRefundVoidCount(json.getInt("refund_void_count"));
		bean.setSumCount(json.getInt("sum_count"));
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		// Date text is parsed with the caller's DateFormat, so the caller must pass the format the
		// JSON was written with.
		bean.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		bean.setActive(json.getBoolean("active"));
		bean.setSource(!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null);

		return bean;
	}
	
	/**
	 * Builds a keyed object with the same 18 fields as getPushableAttributes; id and the sync
	 * columns are not included. JSONObject.put with a null value removes the key, so absent text,
	 * dates or source are missing from the object rather than present as JSON null. Dates are
	 * converted through inWelroRiaDateInferface.parse.
	 */
	public static JSONObject getJSONObject(TerminalSettlementReport inTerminalSettlementReport, WelroRiaDateInferface inWelroRiaDateInferface) throws JSONException {
		JSONObject jsonBean = new JSONObject();
		jsonBean.put("pos_id", (inTerminalSettlementReport.getPosId() != null) ? inTerminalSettlementReport.getPosId() : null);
		jsonBean.put("terminal_short_id", (inTerminalSettlementReport.getTerminalShortId() != null) ? inTerminalSettlementReport.getTerminalShortId() : null);
		jsonBean.put("transaction_start", (inTerminalSettlementReport.getTransactionStart() != null) ? inTerminalSettlementReport.getTransactionStart() : null);
		jsonBean.put("transaction_end", (inTerminalSettlementReport.getTransactionEnd() != null) ? inTerminalSettlementReport.getTransactionEnd() : null);
		jsonBean.put("sale_sum", inTerminalSettlementReport.getSaleSum());
		jsonBean.put("sale_void_sum", inTerminalSettlementReport.getSaleVoidSum());
		jsonBean.put("refund_sum", inTerminalSettlementReport.getRefundSum());
		jsonBean.put("refund_void_sum", inTerminalSettlementReport.getRefundVoidSum());
		jsonBean.put("sum", inTerminalSettlementReport.getSum());
		jsonBean.put("sale_count", inTerminalSettlementReport.getSaleCount());
		jsonBean.put("sale_void_count", inTerminalSettlementReport.getSaleVoidCount());
		jsonBean.put("refund_count", inTerminalSettlementReport.getRefundCount());
		jsonBean.put("refund_void_count", inTerminalSettlementReport.getRefundVoidCount());
		jsonBean.put("sum_count", inTerminalSettlementReport.getSumCount());
		jsonBean.put("created_at", (inTerminalSettlementReport.getCreatedAt() != null) ? inWelroRiaDateInferface.parse(inTerminalSettlementReport.getCreatedAt()) : null);
		jsonBean.put("updated_at", (inTerminalSettlementReport.getUpdatedAt() != null) ? inWelroRiaDateInferface.parse(inTerminalSettlementReport.getUpdatedAt()) : null);
		jsonBean.put("active", inTerminalSettlementReport.isActive());
		jsonBean.put("source", (inTerminalSettlementReport.getSource() != null) ? inTerminalSettlementReport.getSource().toString() : null);		
		return jsonBean;
	}
	
	/**
	 * The switch uses the Cursor field type codes 1 integer, 2 float, 3 string and 4 blob, reading
	 * column 0 with the matching getter and passing it to the setId overload for that type. A NULL
	 * id has type 0, matches no case, and leaves id unset.
	 */
	public static TerminalSettlementReport createEmpty(Cursor c) {
		TerminalSettlementReport bean = new TerminalSettlementReport();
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
			break;
		}
		return bean;
	}
	
	/**
	 * Puts one value per column under the names used in select. Text values go through
	 * sqlEscapeString, which wraps them in single quotes and doubles inner quotes (O'Neil becomes
	 * 'O''Neil'), so the builder receives ready SQL literals; numbers are passed as they are and
	 * dates as epoch milliseconds; nulls are passed on as null.
	 */
	public static WelroRiaInsertBuilder getInsertTerminalSettlementReport(TerminalSettlementReport inTerminalSettlementReport) {
		WelroRiaInsertBuilder tmpInsertBuilder = new WelroRiaInsertBuilder();
		tmpInsertBuilder.put("pos_id", (inTerminalSettlementReport.getPosId() != null) ? DatabaseUtils.sqlEscapeString(inTerminalSettlementReport.getPosId()) : null);
		tmpInsertBuilder.put("terminal_short_id", (inTerminalSettlementReport.getTerminalShortId() != null) ? DatabaseUtils.sqlEscapeString(inTerminalSettlementReport.getTerminalShortId()) : null);
		tmpInsertBuilder.put("transaction_start", (inTerminalSettlementReport.getTransactionStart() != null) ? DatabaseUtils.sqlEscapeString(inTerminalSettlementReport.getTransactionStart()) : null);
		tmpInsertBuilder.put("transaction_end", (inTerminalSettlementReport.getTransactionEnd() != null) ? DatabaseUtils.sqlEscapeString(inTerminalSettlementReport.getTransactionEnd()) : null);
		tmpInsertBuilder.put("sale_sum", inTerminalSettlementReport.getSaleSum());
		tmpInsertBuilder.put("sale_void_sum", inTerminalSettlementReport.getSaleVoidSum());
		tmpInsertBuilder.put("refund_sum", inTerminalSettlementReport.getRefundSum());
		tmpInsertBuilder.put("refund_void_sum", inTerminalSettlementReport.getRefundVoidSum());
		tmpInsertBuilder.put("sum", inTerminalSettlementReport.getSum());
		tmpInsertBuilder.put("sale_count", inTerminalSettlementReport.getSaleCount());
		tmpInsertBuilder.put("sale_void_count", inTerminalSettlementReport.getSaleVoidCount());
		tmpInsertBuilder.put("refund_count", inTerminalSettlementReport.getRefundCount());
		tmpInsertBuilder.put("refund_void_count", inTerminalSettlementReport.getRefundVoidCount());
		tmpInsertBuilder.put("sum_count", inTerminalSettlementReport.getSumCount());
		tmpInsertBuilder.put("id", (inTerminalSettlementReport.getId() != null) ? DatabaseUtils.sqlEscapeString(inTerminalSettlementReport.getId().toString()) : null);
		tmpInsertBuilder.put("_id", inTerminalSettlementReport.getInternalID());
		tmpInsertBuilder.put("created_at", (inTerminalSettlementReport.getCreatedAt() != null) ? inTerminalSettlementReport.getCreatedAt().getTime() : null);
		tmpInsertBuilder.put("updated_at", (inTerminalSettlementReport.getUpdatedAt() != null) ? inTerminalSettlementReport.getUpdatedAt().getTime() : null);
		tmpInsertBuilder.put("sync_record_last_update", (inTerminalSettlementReport.getLastSyncAt() != null) ? inTerminalSettlementReport.getLastSyncAt().getTime() : null);
		tmpInsertBuilder.put("sync_order_column", inTerminalSettlementReport.getSyncOrder());
		tmpInsertBuilder.put("active", inTerminalSettlementReport.isActive());
		tmpInsertBuilder.put("is_synced", inTerminalSettlementReport.isSynced());
		tmpInsertBuilder.put("is_read_only", inTerminalSettlementReport.isReadOnly());
		tmpInsertBuilder.put("source", (inTerminalSettlementReport.getSource() != null) ? DatabaseUtils.sqlEscapeString(inTerminalSettlementReport.getSource().toString()) : null);
		// endBean closes this bean's set of values; persist asks for exactly one set with
		// getNumberOfValues(1).
		tmpInsertBuilder.endBean();
		return tmpInsertBuilder;
	}
	
	/**
	 * Same column values as the one-bean version, with endBean after each bean so the builder
	 * holds one value set per bean in list order; an empty list yields a builder with no beans.
	 */
	public static WelroRiaInsertBuilder getInsertTerminalSettlementReport(List<TerminalSettlementReport> lstTerminalSettlementReports) {
		WelroRiaInsertBuilder tmpInsertBuilder = new WelroRiaInsertBuilder();
		for (TerminalSettlementReport tmpTerminalSettlementReport : lstTerminalSettlementReports) {
			tmpInsertBuilder.put("pos_id", (tmpTerminalSettlementReport.getPosId() != null) ? DatabaseUtils.sqlEscapeString(tmpTerminalSettlementReport.getPosId()) : null);
			tmpInsertBuilder.put("terminal_short_id", (tmpTerminalSettlementReport.getTerminalShortId() != null) ? DatabaseUtils.sqlEscapeString(tmpTerminalSettlementReport.getTerminalShortId()) : null);
			tmpInsertBuilder.put("transaction_start", (tmpTerminalSettlementReport.getTransactionStart() != null) ? DatabaseUtils.sqlEscapeString(tmpTerminalSettlementReport.getTransactionStart()) : null);
			tmpInsertBuilder.put("transaction_end", (tmpTerminalSettlementReport.getTransactionEnd() != null) ? DatabaseUtils.sqlEscapeString(tmpTerminalSettlementReport.getTransactionEnd()) : null);
			tmpInsertBuilder.put("sale_sum", tmpTerminalSettlementReport.getSaleSum());
			tmpInsertBuilder.put("sale_void_sum", tmpTerminalSettlementReport.getSaleVoidSum());
			tmpInsertBuilder.put("refund_sum", tmpTerminalSettlementReport.getRefundSum());
			tmpInsertBuilder.put("refund_void_sum", tmpTerminalSettlementReport.getRefundVoidSum());
			tmpInsertBuilder.put("sum", tmpTerminalSettlementReport.getSum());
			tmpInsertBuilder.put("sale_count", tmpTerminalSettlementReport.getSaleCount());
			tmpInsertBuilder.put("sale_void_count", tmpTerminalSettlementReport.getSaleVoidCount());
			tmpInsertBuilder.put("refund_count", tmpTerminalSettlementReport.getRefundCount());
			tmpInsertBuilder.put("refund_void_count", tmpTerminalSettlementReport.getRefundVoidCount());
			tmpInsertBuilder.put("sum_count", tmpTerminalSettlementReport.getSumCount());
			tmpInsertBuilder.put("id", (tmpTerminalSettlementReport.getId() != null) ? DatabaseUtils.sqlEscapeString(tmpTerminalSettlementReport.getId().toString()) : null);
			tmpInsertBuilder.put("_id", tmpTerminalSettlementReport.getInternalID());
			tmpInsertBuilder.put("created_at", (tmpTerminalSettlementReport.getCreatedAt() != null) ? tmpTerminalSettlementReport.getCreatedAt().getTime() : null);
			tmpInsertBuilder.put("updated_at", (tmpTerminalSettlementReport.getUpdatedAt() != null) ? tmpTerminalSettlementReport.getUpdatedAt().getTime() : null);
			tmpInsertBuilder.put("sync_record_last_update", (tmpTerminalSettlementReport.getLastSyncAt() != null) ? tmpTerminalSettlementReport.getLastSyncAt().getTime() : null);
			tmpInsertBuilder.put("sync_order_column", tmpTerminalSettlementReport.getSyncOrder());
			tmpInsertBuilder.put("active", tmpTerminalSettlementReport.isActive());
			tmpInsertBuilder.put("is_synced", tmpTerminalSettlementReport.isSynced());
			tmpInsertBuilder.put("is_read_only", tmpTerminalSettlementReport.isReadOnly());
			tmpInsertBuilder.put("source", (tmpTerminalSettlementReport.getSource() != null) ? DatabaseUtils.sqlEscapeString(tmpTerminalSettlementReport.getSource().toString()) : null);
			tmpInsertBuilder.endBean();
		}
		return tmpInsertBuilder;
	}
	
	/**
	 * The 21 keys parseBean reads; unlike the pushable list it includes id,
	 * sync_record_last_update and sync_order_column.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray json = new JSONArray();
		json.put("pos_id");
		json.put("terminal_short_id");
		json.put("transaction_start");
		json.put("transaction_end");
		json.put("sale_sum");
		json.put("sale_void_sum");
		json.put("refund_sum");
		json.put("refund_void_sum");
		json.put("sum");
		json.put("sale_count");
		json.put("sale_void_count");
		json.put("refund_count");
		json.put("refund_void_count");
		json.put("sum_count");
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
	 * The 18 field names sent on push; their order is a contract with getPushableRow, which emits
	 * values at the same positions.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray json = new JSONArray();
		json.put("pos_id");
		json.put("terminal_short_id");
		json.put("transaction_start");
		json.put("transaction_end");
		json.put("sale_sum");
		json.put("sale_void_sum");
		json.put("refund_sum");
		json.put("refund_void_sum");
		json.put("sum");
		json.put("sale_count");
		json.put("sale_void_count");
		json.put("refund_count");
		json.put("refund_void_count");
		json.put("sum_count");
		json.put("created_at");
		json.put("updated_at");
		json.put("active");
		json.put("source");
		return json;
	}
	
	/**
	 * Emits values positioned to match getPushableAttributes. JSONArray.put(null) appends a null
	 * entry, so a missing value keeps its slot: a null transaction_end leaves index 3 null and
	 * sale_sum still at index 4.
	 */
	public static JSONArray getPushableRow(TerminalSettlementReport inTerminalSettlementReport, WelroRiaDateInferface inWelroRiaDateInferface) throws JSONException {
		JSONArray jsonBean = new JSONArray();
		jsonBean.put((inTerminalSettlementReport.getPosId() != null) ? inTerminalSettlementReport.getPosId() : null);
		jsonBean.put((inTerminalSettlementReport.getTerminalShortId() != null) ? inTerminalSettlementReport.getTerminalShortId() : null);
		jsonBean.put((inTerminalSettlementReport.getTransactionStart() != null) ? inTerminalSettlementReport.getTransactionStart() : null);
		jsonBean.put((inTerminalSettlementReport.getTransactionEnd() != null) ? inTerminalSettlementReport.getTransactionEnd() : null);
		jsonBean.put(inTerminalSettlementReport.getSaleSum());
		jsonBean.put(inTerminalSettlementReport.getSaleVoidSum());
		jsonBean.put(inTerminalSettlementReport.getRefundSum());
		jsonBean.put(inTerminalSettlementReport.getRefundVoidSum());
		jsonBean.put(inTerminalSettlementReport.getSum());
		jsonBean.put(inTerminalSettlementReport.getSaleCount());
		jsonBean.put(inTerminalSettlementReport.getSaleVoidCount());
		jsonBean.put(inTerminalSettlementReport.getRefundCount());
		jsonBean.put(inTerminalSettlementReport.getRefundVoidCount());
		jsonBean.put(inTerminalSettlementReport.getSumCount());
		jsonBean.put((inTerminalSettlementReport.getCreatedAt() != null) ? inWelroRiaDateInferface.parse(inTerminalSettlementReport.getCreatedAt()) : null);
		jsonBean.put((inTerminalSettlementReport.getUpdatedAt() != null) ? inWelroRiaDateInferface.parse(inTerminalSettlementReport.getUpdatedAt()) : null);
		jsonBean.put(inTerminalSettlementReport.isActive());
		jsonBean.put((inTerminalSettlementReport.getSource() != null) ? inTerminalSettlementReport.getSource().toString() : null);		
		return jsonBean;
	}
	
	/**
	 * count(id) counts matching rows whose id is not NULL, with joins as the WHERE text. An
	 * aggregate without GROUP BY returns one row, so the loop stores that single value; on any
	 * logged error the result stays 0.
	 */
	public static long countOf(String joins) {
		Cursor c = null;
		String[] columns = { "count(id) " };
		long count = 0;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("terminal_settlements");
			queryBuilder.appendWhere(joins);
			c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
			while (c.moveToNext()) {
				count = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}
}

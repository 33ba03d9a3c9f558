/*
 * Maps fiscal report beans to and from the fiscal_reports SQLite table and to and from JSON for
 * syncing, all through static methods with no state beyond the two projection arrays. Writes turn
 * a bean into column/value pairs in a WelroRiaInsertBuilder or take a WelroRiaUpdateBuilder, then
 * run raw INSERT OR REPLACE or UPDATE text. Reads build a SQLiteQueryBuilder over the table with
 * the select projection and decode each row by column position in createBean, so the projection
 * order and those positions must stay in step. On the JSON side, getPushableAttributes and
 * getPushableRow produce parallel name and value arrays, and getPullableAttributes names the keys
 * that parseBean reads.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.FiscalReport;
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

public class FiscalReportTableWelroRia {
	
	/**
	 * Projection for every full read. createBean reads these columns by index 0 to 15, so
	 * reordering, inserting or removing a name here shifts every value it assigns to the bean.
	 */
	public static String[] select = new String[]{
	"printer_name",
	"report_type",
	"terminal_short_id",
	"started_at",
	"ended_at",
	"content",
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
	 * Projection for getEmpty, which fetches only the id so createEmpty can build beans that carry
	 * nothing but their key.
	 */
	public static String[] selectID = new String[]{"id"};
	
	/**
	 * INSERT OR REPLACE makes this an upsert: a row that collides on a unique key is replaced
	 * rather than rejected. A null bean is ignored, and the log line records the elapsed
	 * milliseconds.
	 */
	public static void persist(FiscalReport fiscalReport) throws SQLException{
		if(fiscalReport != null) {
			long millis = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();			
			// Values arrive already escaped or numeric from getInsertFiscalReport, so the builder
			// text can be placed directly into the SQL statement.
			WelroRiaInsertBuilder builder = getInsertFiscalReport(fiscalReport);
			db.execSQL(
				"INSERT OR REPLACE INTO " + "fiscal_reports" + " " + builder.getColumns() +
				" VALUES " + builder.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - millis));
		}
	}

	/**
	 * An empty list is skipped by the isEmpty check, while a null list throws NullPointerException
	 * on that check. Every statement is built before any runs, so an SQL failure part way leaves
	 * the earlier statements applied, because nothing here opens a transaction.
	 */
	public static void persist(List<FiscalReport> fiscalReports) throws SQLException{
		if(!fiscalReports.isEmpty()) {
			long millis = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertFiscalReport(fiscalReports);
			ArrayList<String> queries = new ArrayList<String>();
			// A do-while always emits at least one statement, then keeps going while the builder
			// reports more rows, asking for up to 20 value tuples per statement.
			do{
				queries.add(
					"INSERT OR REPLACE INTO " + "fiscal_reports" + " " + builder.getColumns() +
					" VALUES " + builder.getNumberOfValues(20) + ";");
			}while(builder.isNext());
			for(String query : queries){
				db.execSQL(query);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - millis));
		}
	}
	
	/**
	 * Targets the single row whose id equals the bean's id, which is quoted as a string literal to
	 * match how getInsertFiscalReport stores it. A null bean is ignored. The SET clause comes
	 * entirely from the caller's builder.
	 */
	public static void update(WelroRiaUpdateBuilder builder, FiscalReport fiscalReport) throws SQLException{
		if(fiscalReport != null) {
			long millis = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL(
				"UPDATE " +	"fiscal_reports" + " SET " + builder.build() + " WHERE " +
				"id" + "=" + "'" + fiscalReport.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - millis));
		}
	}
	
	/**
	 * The where text is placed into the statement as written. A null where skips the update
	 * completely rather than touching every row.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException{
		if(where != null) {
			long millis = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL(
				"UPDATE " +	"fiscal_reports" + " SET " + builder.build() + " WHERE " +
				where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - millis));
		}
	}
	
	/**
	 * Runs the whole unlimited query and keeps only the first row, or returns null when nothing
	 * matches or the read failed, since get returns an empty list in both cases.
	 */
	public static FiscalReport getFirst(String where, String orderBy){
		List<FiscalReport> list = get(where, orderBy);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	public static FiscalReport getFirstFull(String where, String orderBy){
		List<FiscalReport> list = getFull(where, orderBy);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	/**
	 * Same as above, but the limit and offset are applied in SQL first. With limit 1 and offset 5,
	 * only the sixth matching row is fetched and returned.
	 */
	public static FiscalReport getFirst(String where, String orderBy, int limit, int offset){
		List<FiscalReport> list = get(where, orderBy, limit, offset);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	public static FiscalReport getFirstFull(String where, String orderBy, int limit, int offset){
		List<FiscalReport> list = getFull(where, orderBy, limit, offset);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Each matching row is decoded into a new bean. Any exception, including a malformed UUID or
	 * an unknown source name inside createBean, is logged and not rethrown, so the caller gets the
	 * rows decoded before the failure, or an empty list.
	 */
	public static List<FiscalReport> get(String where, String orderBy){
		List<FiscalReport> list = new ArrayList<FiscalReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			// appendWhere adds the caller's text to the WHERE clause as written, with no escaping.
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor, null, false));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns id-only beans, typed to the interface, for cheap listing or counting. The paging
	 * rules match the other limit/offset readers.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset){
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere(where);
			// The limit string uses SQLite's "offset,count" form. limit 10 with offset 20 gives
			// "20,10", which returns matching rows 21 to 30. A limit of 0 or below, or an offset
			// below 0, passes null and returns every row.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit): null);
			while(cursor.moveToNext()){
				list.add(createEmpty(cursor));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	public static List<FiscalReport> get(String where, String orderBy, int limit, int offset){
		List<FiscalReport> list = new ArrayList<FiscalReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit): null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor, null, false));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Reloads the stored row into the caller's bean in place and returns that same instance. The
	 * result is null when the bean is null, no row has its id, or the read throws. A null id
	 * inside a non-null bean throws in toString and is logged, so it also yields null.
	 */
	public static FiscalReport refresh(FiscalReport fiscalReport){
		Cursor cursor = null;
		try {
			if(fiscalReport != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("fiscal_reports");
				// The id is quoted with double quotes here, while update uses single quotes for
				// the same comparison.
				queryBuilder.appendWhere("id = " + "\"" + fiscalReport.getId().toString() + "\"");				
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

				if(cursor.moveToFirst()){
					return createBean(cursor, fiscalReport, false);
				}
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same lookup and in-place fill as refresh: createBean is called with full set to false here
	 * too.
	 */
	public static FiscalReport refreshFull(FiscalReport fiscalReport){
		Cursor cursor = null;
		try {
			if(fiscalReport != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("fiscal_reports");
				queryBuilder.appendWhere("id = " + "\"" + fiscalReport.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if(cursor.moveToFirst()){
					return createBean(cursor, fiscalReport, false);
				}
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Looks up one report by UUID and returns a fresh bean, or null when no row matches or the
	 * read throws. A null parameter throws in toString, which the catch logs, so it also returns
	 * null.
	 */
	public static FiscalReport getFiscalReport(UUID parameter){
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere("id = " + "\"" + parameter.toString() + "\"");			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if(cursor.moveToFirst()){
				FiscalReport fiscalReport = createBean(cursor, null, false);
				return fiscalReport;
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as getFiscalReport, but it decodes with full set to true.
	 */
	public static FiscalReport getFull(UUID parameter){
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere("id = " + "\"" + parameter.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if(cursor.moveToFirst()){
				FiscalReport fiscalReport = createBean(cursor, null, true);
				return fiscalReport;
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * count(id) skips rows whose id is NULL. The aggregate yields one row, so the loop keeps that
	 * single value. A failing query is logged and reported as 0, which looks the same as an empty
	 * result.
	 */
	public static long countOf(String where){
		Cursor cursor = null;
		String[] aggregate = {"count(id) "};
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), aggregate, null, null, null, null, null, null);
			long count = 0;
			while(cursor.moveToNext()){
				count = cursor.getLong(0);
			}
			return count;
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Reads the whole table with no filter, applying the same limit/offset rule as the filtered
	 * readers.
	 */
	public static List<FiscalReport> getAll(String orderBy, int limit, int offset){
		List<FiscalReport> list = new ArrayList<FiscalReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit): null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor, null, false));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Filtered read that decodes each row with full set to true, with no paging.
	 */
	public static List<FiscalReport> getFull(String where, String orderBy){
		List<FiscalReport> list = new ArrayList<FiscalReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor, null, true));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Filtered and paged read that decodes each row with full set to true.
	 */
	public static List<FiscalReport> getFull(String where, String orderBy, int limit, int offset){
		List<FiscalReport> list = new ArrayList<FiscalReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit): null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor, null, true));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Unfiltered, paged read of every report, decoded with full set to true.
	 */
	public static List<FiscalReport> getFullAll(String orderBy, int limit, int offset){
		List<FiscalReport> list = new ArrayList<FiscalReport>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fiscal_reports");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit): null);
			while(cursor.moveToNext()){
				list.add(createBean(cursor, null, true));
			}
		}catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Fills either the given bean, for refresh, or a new one from the current cursor row, using
	 * the positions fixed by the select array. Dates are stored as epoch milliseconds, so 0
	 * becomes 1970-01-01T00:00:00Z. Booleans are stored as integers, and any value above 0 counts
	 * as true. SQL NULL becomes a Java null rather than a default value.
	 */
	public static FiscalReport createBean(Cursor cursor, FiscalReport currentFiscalReport, boolean full){
		FiscalReport fiscalReport = currentFiscalReport == null ? new FiscalReport() : currentFiscalReport;
		
		//insert members
		fiscalReport.setPrinterName(cursor.getString(0));
		fiscalReport.setReportType(cursor.getString(1));
		fiscalReport.setTerminalShortId(cursor.getString(2));
		fiscalReport.setDateStart(!cursor.isNull(3) ? new Date(cursor.getLong(3)) : null);
		fiscalReport.setDateEnd(!cursor.isNull(4) ? new Date(cursor.getLong(4)) : null);
		fiscalReport.setContent(cursor.getString(5));		
		// UUID.fromString throws IllegalArgumentException on a malformed id. The reading methods
		// catch it and stop decoding.
		fiscalReport.setId(cursor.getString(6) != null ? UUID.fromString(cursor.getString(6)) : null);		
		fiscalReport.setInternalID(!cursor.isNull(7) ? cursor.getLong(7) : null);		
		fiscalReport.setCreatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
		fiscalReport.setUpdatedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);		
		fiscalReport.setLastSyncAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null);
		fiscalReport.setSyncOrder(!cursor.isNull(11) ? cursor.getLong(11) : null);		
		fiscalReport.setActive(!cursor.isNull(12) ? cursor.getInt(12) > 0 ? true : false : null);		
		fiscalReport.setSynced(!cursor.isNull(13) ? cursor.getInt(13) > 0 ? true : false : null);		
		fiscalReport.setReadOnly(!cursor.isNull(14) ? cursor.getInt(14) > 0 ? true : false : null);
		
		// Enum valueOf needs the stored text to match a constant name exactly, and throws for
		// anything else. The stored text comes from getSource().toString() in
		// getInsertFiscalReport.
		fiscalReport.setSource(cursor.getString(15) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(15)) : null);
		
		return fiscalReport;
	}
	
	/**
	 * Sets the id using whichever Java type matches the stored SQLite type. The numbers are the
	 * Android Cursor FIELD_TYPE constants: 4 is blob, 3 is string, 2 is float and 1 is integer. A
	 * NULL id (type 0) matches no case, so the bean is returned without an id.
	 */
	public static FiscalReport createEmpty(Cursor cursor){
		FiscalReport fiscalReport = new FiscalReport();
		
		switch(cursor.getType(0)){
			case 4:
				fiscalReport.setId(cursor.getBlob(0));
				break;
			case 3:
				fiscalReport.setId(cursor.getString(0));
				break;
			case 2:
				fiscalReport.setId(cursor.getFloat(0));
				break;
			case 1:
				fiscalReport.setId(cursor.getInt(0));
				break;
		}
		
		return fiscalReport;
	}
		
	/**
	 * Builds one row's column/value pairs in the same column order as select. Each text value goes
	 * through sqlEscapeString, which wraps it in single quotes and doubles any quotes inside,
	 * because persist places these values directly into SQL. Dates become epoch milliseconds and
	 * numeric fields are put as they are. endBean closes the row so the builder can produce its
	 * value tuple.
	 */
	public static WelroRiaInsertBuilder getInsertFiscalReport(FiscalReport fiscalReport){
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("printer_name", fiscalReport.getPrinterName() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getPrinterName()) : null);		
		builder.put("report_type", fiscalReport.getReportType() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getReportType()) : null);		
		builder.put("terminal_short_id", fiscalReport.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getTerminalShortId()) : null);		
		builder.put("started_at", fiscalReport.getDateStart() != null ? fiscalReport.getDateStart().getTime() : null);		
		builder.put("ended_at", fiscalReport.getDateEnd() != null ? fiscalReport.getDateEnd().getTime() : null);		
		builder.put("content", fiscalReport.getContent() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getContent()) : null);		
		// The UUID is stored as quoted text, which is the form UUID.fromString in createBean and
		// the quoted comparisons in update and refresh expect.
		builder.put("id", fiscalReport.getId() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getId().toString()) : null);		
		builder.put("_id", fiscalReport.getInternalID());		
		builder.put("created_at", fiscalReport.getCreatedAt() != null ? fiscalReport.getCreatedAt().getTime() : null);		
		builder.put("updated_at", fiscalReport.getUpdatedAt() != null ? fiscalReport.getUpdatedAt().getTime() : null);		
		builder.put("sync_record_last_update", fiscalReport.getLastSyncAt() != null ? fiscalReport.getLastSyncAt().getTime() : null);		
		builder.put("sync_order_column", fiscalReport.getSyncOrder());		
		builder.put("active", fiscalReport.isActive());		
		builder.put("is_synced", fiscalReport.isSynced());		
		builder.put("is_read_only", fiscalReport.isReadOnly());		
		builder.put("source", fiscalReport.getSource() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getSource().toString()) : null);
		builder.endBean();
		
		return builder;
	}
	
	/**
	 * Same per-row mapping as the single-bean version, repeated for each report and closed with
	 * endBean each time. The list order becomes the order of the value tuples in the statements
	 * persist generates.
	 */
	public static WelroRiaInsertBuilder getInsertFiscalReport(List<FiscalReport> fiscalReports){
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for(FiscalReport fiscalReport : fiscalReports){
			builder.put("printer_name", fiscalReport.getPrinterName() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getPrinterName()) : null);			
			builder.put("report_type", fiscalReport.getReportType() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getReportType()) : null);			
			builder.put("terminal_short_id", fiscalReport.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getTerminalShortId()) : null);			
			builder.put("started_at", fiscalReport.getDateStart() != null ? fiscalReport.getDateStart().getTime() : null);			
			builder.put("ended_at", fiscalReport.getDateEnd() != null ? fiscalReport.getDateEnd().getTime() : null);			
			builder.put("content", fiscalReport.getContent() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getContent()) : null);			
			builder.put("id", fiscalReport.getId() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getId().toString()) : null);			
			builder.put("_id", fiscalReport.getInternalID());			
			builder.put("created_at", fiscalReport.getCreatedAt() != null ? fiscalReport.getCreatedAt().getTime() : null);			
			builder.put("updated_at", fiscalReport.getUpdatedAt() != null ? fiscalReport.getUpdatedAt().getTime() : null);			
			builder.put("sync_record_last_update", fiscalReport.getLastSyncAt() != null ? fiscalReport.getLastSyncAt().getTime() : null);			
			builder.put("sync_order_column", fiscalReport.getSyncOrder());			
			builder.put("active", fiscalReport.isActive());			
			builder.put("is_synced", fiscalReport.isSynced());			
			builder.put("is_read_only", fiscalReport.isReadOnly());			
			builder.put("source", fiscalReport.getSource() != null ? DatabaseUtils.sqlEscapeString(fiscalReport.getSource().toString()) : null);			
			builder.endBean();
		}    
		return builder;
	}

	/**
	 * Builds the push payload as a keyed object: local-only columns (id, _id, sync columns,
	 * is_synced, is_read_only) are left out. Android's JSONObject.put with a null value removes
	 * the key, so null fields are absent rather than present as JSON null. The dateInterface turns
	 * each Date into its wire value.
	 */
	public static JSONObject getJSONObject(FiscalReport fiscalReport, WelroRiaDateInferface dateInterface) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("printer_name", fiscalReport.getPrinterName() != null ? fiscalReport.getPrinterName() : null);		
		jsonObject.put("report_type", fiscalReport.getReportType() != null ? fiscalReport.getReportType() : null);		
		jsonObject.put("terminal_short_id", fiscalReport.getTerminalShortId() != null ? fiscalReport.getTerminalShortId() : null);		
		jsonObject.put("started_at", fiscalReport.getDateStart() != null ? dateInterface.parse(fiscalReport.getDateStart()) : null);		
		jsonObject.put("ended_at", fiscalReport.getDateEnd() != null ? dateInterface.parse(fiscalReport.getDateEnd()) : null);		
		jsonObject.put("content", fiscalReport.getContent() != null ? fiscalReport.getContent() : null);		
		jsonObject.put("created_at", fiscalReport.getCreatedAt() != null ? dateInterface.parse(fiscalReport.getCreatedAt()) : null);		
		jsonObject.put("updated_at", fiscalReport.getUpdatedAt() != null ? dateInterface.parse(fiscalReport.getUpdatedAt()) : null);		
		jsonObject.put("active", fiscalReport.isActive());		
		jsonObject.put("source", fiscalReport.getSource() != null ? fiscalReport.getSource().toString() : null);		
		
		return jsonObject;
	}
	
	/**
	 * Lists the 13 keys a pulled record may carry, which are exactly the keys parseBean reads. It
	 * includes id and the sync columns, which pushes leave out.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray array = new JSONArray();
		array.put("printer_name");
		array.put("report_type");
		array.put("terminal_short_id");
		array.put("started_at");
		array.put("ended_at");
		array.put("content");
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
	 * Column names for a pushed row. Position i here names position i in getPushableRow, so the
	 * two lists must change together; each currently has 10 entries.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		JSONArray array = new JSONArray();
		array.put("printer_name");
		array.put("report_type");
		array.put("terminal_short_id");
		array.put("started_at");
		array.put("ended_at");
		array.put("content");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");
		return array;
	}
	
	/**
	 * Positional counterpart of getPushableAttributes. Null values are still appended, so every
	 * later entry keeps its index; dropping one would shift the values under the wrong column
	 * names.
	 */
	public static JSONArray getPushableRow(FiscalReport fiscalReport, WelroRiaDateInferface dateInterface) throws JSONException{
		JSONArray array = new JSONArray();
		array.put(fiscalReport.getPrinterName() != null ? fiscalReport.getPrinterName() : null);
		array.put(fiscalReport.getReportType() != null ? fiscalReport.getReportType() : null);
		array.put(fiscalReport.getTerminalShortId() != null ? fiscalReport.getTerminalShortId() : null);
		array.put(fiscalReport.getDateStart() != null ? dateInterface.parse(fiscalReport.getDateStart()) : null);
		array.put(fiscalReport.getDateEnd() != null ? dateInterface.parse(fiscalReport.getDateEnd()) : null);
		array.put(fiscalReport.getContent() != null ? fiscalReport.getContent() : null);
		array.put(fiscalReport.getCreatedAt() != null ? dateInterface.parse(fiscalReport.getCreatedAt()) : null);
		array.put(fiscalReport.getUpdatedAt() != null ? dateInterface.parse(fiscalReport.getUpdatedAt()) : null);
		array.put(fiscalReport.isActive());
		array.put(fiscalReport.getSource() != null ? fiscalReport.getSource().toString() : null);
		return array;
	}

	/**
	 * Builds a new bean from a pulled record using dateFormat for timestamps. Missing or null keys
	 * become null fields, except active: getBoolean throws JSONException when that key is absent
	 * or not a boolean. Parse errors from the dates, the UUID or the enum propagate to the caller
	 * instead of being logged.
	 */
	public static FiscalReport parseBean(JSONObject data, DateFormat dateFormat) throws Exception{
		FiscalReport fiscalReport = new FiscalReport();
		fiscalReport.setPrinterName(data.isNull("printer_name") ? null : data.getString("printer_name"));
		fiscalReport.setReportType(data.isNull("report_type") ? null : data.getString("report_type"));
		fiscalReport.setTerminalShortId(data.isNull("terminal_short_id") ? null : data.getString("terminal_short_id"));
		fiscalReport.setDateStart(data.isNull("started_at") ? null : dateFormat.parse(data.getString("started_at")));
		fiscalReport.setDateEnd(data.isNull("ended_at") ? null : dateFormat.parse(data.getString("ended_at")));
		fiscalReport.setContent(data.isNull("content") ? null : data.getString("content"));
		fiscalReport.setId(data.isNull("id") ? null : UUID.fromString(data.getString("id")));
		fiscalReport.setCreatedAt(data.isNull("created_at") ? null : dateFormat.parse(data.getString("created_at")));
		fiscalReport.setUpdatedAt(data.isNull("updated_at") ? null : dateFormat.parse(data.getString("updated_at")));
		fiscalReport.setLastSyncAt(data.isNull("sync_record_last_update") ? null : dateFormat.parse(data.getString("sync_record_last_update")));
		// getLong accepts a JSON number, or a numeric string that Android's JSON coerces. Other
		// text makes it throw JSONException.
		fiscalReport.setSyncOrder(data.isNull("sync_order_column") ? null : data.getLong("sync_order_column"));
		fiscalReport.setActive(data.getBoolean("active"));
		fiscalReport.setSource(data.isNull("source") ? null : PushableAbstractBean.Source.valueOf(data.getString("source")));
		return fiscalReport;
	}

	
}

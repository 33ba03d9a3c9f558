/*
 * Maps rows of the SQLite payments table to Payment beans and back, and converts Payment beans to
 * and from JSON for sync. Most read methods build a SQLiteQueryBuilder over payments, run it on
 * WelroRiaDatabaseHelper.getDB(), and pass each row to createBean, whose column indexes depend on
 * the order of the select array. The full variants also load the order, payment method, loyalty
 * card and cashier through the other table classes, while the plain ones attach stubs that carry
 * only an id. Writes go through getInsertPayment, which fills a WelroRiaInsertBuilder that persist
 * turns into INSERT OR REPLACE statements, and update runs a SET clause built by the caller. The
 * JSON methods use the table's column names as keys: getPushableAttributes names the slots
 * getPushableRow fills, and getPullableAttributes lists the keys parseBean reads.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PaymentType;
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
 * All members are static, and each query method opens its own cursor on the connection from
 * WelroRiaDatabaseHelper.getDB() and closes it in a finally block, so no cursor outlives the call.
 */
public class PaymentTableWelroRia {
	
	/**
	 * Position in this array is the cursor index createBean reads, so "status" is column 0 and
	 * "source" is column 38; adding, removing or reordering a name here means changing
	 * createBean's indexes to match, or every later field is read from the wrong column.
	 */
	public static String[] select = new String[] { 
			"status", 
			"payment_type", 
			"receipt_type", 
			"terminal_short_id", 
			"amount", 
			"subtotal_amount", 
			"change", 
			"tip_amount", 
			"total_price_fraction", 
			"currency_factor", 
			"transaction_created_at", 
			"transaction_code", 
			"transaction_auth_code", 
			"transaction_status", 
			"transaction_description", 
			"merchant_id", 
			"merchant_name", 
			"pan", 
			"pos_id", 
			"authorization_code", 
			"currency", 
			"payment_terminal_transactions_extra_info", 
			"payment_method_name", 
			"depletion_type", 
			"deposit", 
			"order_id", 
			"payment_method_id", 
			"loyalty_card_id", 
			"cashier_id", 
			"id", 
			"_id", 
			"created_at", 
			"updated_at", 
			"sync_record_last_update", 
			"sync_order_column", 
			"active", 
			"is_synced", 
			"is_read_only", 
			"source", 
	};
	
	//Just the id
	public static String[] selectID = new String[] { 
			"id", 
			};

	/**
	 * Copies one cursor row, laid out as the select array, into a Payment; with loadFull the four
	 * foreign keys are resolved through the other table classes, otherwise each becomes a bean
	 * built from its UUID alone.
	 */
	public static Payment createBean(Cursor cursor, Payment object, boolean loadFull) {
		
		// Reusing the passed object lets refresh and refreshFull overwrite the caller's instance
		// in place instead of handing back a new one.
		Payment bean = object == null ? new Payment() : object;
		
		// Status.valueOf needs the stored text to match a constant name exactly; any other text
		// throws IllegalArgumentException, which reaches the caller's catch block and ends reading
		// for that query.
		bean.setStatus(cursor.getString(0) != null ?  Status.valueOf(cursor.getString(0))  : null );
		bean.setPaymentType(cursor.getString(1));
		bean.setReceiptType((cursor.getString(2) != null ?   PaymentType.valueOf(cursor.getString(2))  : null ));
		bean.setTerminalShortId(cursor.getString(3));
		// isNull is checked before getDouble so that a NULL column stays null in the bean rather
		// than taking whatever value getDouble returns for NULL.
		bean.setAmount( !cursor.isNull(4) ?  cursor.getDouble(4) : null );
		bean.setSubtotalAmount( !cursor.isNull(5) ?  cursor.getDouble(5) : null );
		bean.setChange( !cursor.isNull(6) ?  cursor.getDouble(6) : null );
		bean.setTipAmount( !cursor.isNull(7) ?  cursor.getDouble(7) : null );
		bean.setTotalPaymentFraction( !cursor.isNull(8) ?  cursor.getDouble(8) : null );
		bean.setCurrencyFactor( !cursor.isNull(9) ?  cursor.getDouble(9) : null );
		// Timestamps are stored as epoch milliseconds, the same long that getInsertPayment writes
		// from Date.getTime().
		bean.setTransactionCreatedAt(!cursor.isNull(10) ? new Date(  cursor.getLong(10)) : null );
		bean.setTransactionCode(cursor.getString(11));
		bean.setTransactionAuthCode(cursor.getString(12));
		bean.setTransactionStatus(cursor.getString(13));
		// Column 14, transaction_description, is read into setAid; getInsertPayment,
		// getJSONObject, parseBean and getPushableRow use the same pairing.
		bean.setAid(cursor.getString(14));
		bean.setMerchantId(cursor.getString(15));
		bean.setMerchantName(cursor.getString(16));
		bean.setPan(cursor.getString(17));
		bean.setPosId(cursor.getString(18));
		bean.setAuthCode(cursor.getString(19));
		bean.setCurrency(cursor.getString(20));
		bean.setExtraInfo(cursor.getString(21));
		bean.setMethodName(cursor.getString(22));
		bean.setDepletionType(cursor.getString(23));
		// Booleans are stored as integers, so any value above zero reads as true and zero or a
		// negative value reads as false.
		bean.setDeposit( !cursor.isNull(24) ? cursor.getInt(24) > 0  : null );
		
		// Each relation is null when its id column is NULL; otherwise loadFull picks between a
		// lookup in the related table class and a new bean that holds only the UUID, so a full
		// read of one row can trigger up to four more lookups.
		bean.setOrder(cursor.getString(25) != null ? (loadFull ? 
			OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(25)))
			: new Order(UUID.fromString(cursor.getString(25)))) : null);
		bean.setMethod(cursor.getString(26) != null ? (loadFull ? 
			PaymentMethodTableWelroRia.getPaymentMethod(UUID.fromString(cursor.getString(26)))
			: new PaymentMethod(UUID.fromString(cursor.getString(26)))) : null);
		bean.setLoyaltyCard(cursor.getString(27) != null ? (loadFull ? 
			LoyaltyCardTableWelroRia.getLoyaltyCard(UUID.fromString(cursor.getString(27)))
			: new LoyaltyCard(UUID.fromString(cursor.getString(27)))) : null);
		bean.setCashier(cursor.getString(28) != null ? (loadFull ? 
			UserTableWelroRia.getUser(UUID.fromString(cursor.getString(28)))
			: new User(UUID.fromString(cursor.getString(28)))) : null);

		// UUID.fromString throws IllegalArgumentException on text that is not a UUID, and that
		// exception also ends the calling query's loop.
		bean.setId( cursor.getString(29) != null ?  UUID.fromString(cursor.getString(29)) : null );
		// _id is kept apart from the UUID id and is read as a long into the internal id.
		bean.setInternalID( !cursor.isNull(30) ?  cursor.getLong(30) : null );
		bean.setCreatedAt(!cursor.isNull(31) ? new Date(  cursor.getLong(31)) : null );
		bean.setUpdatedAt(!cursor.isNull(32) ? new Date(  cursor.getLong(32)) : null );
		bean.setLastSyncAt(!cursor.isNull(33) ? new Date(  cursor.getLong(33)) : null );
		bean.setSyncOrder( !cursor.isNull(34) ?  Long.valueOf(cursor.getLong(34)) : null );
		bean.setActive( !cursor.isNull(35) ? cursor.getInt(35) > 0  : null );
		bean.setSynced( !cursor.isNull(36) ? cursor.getInt(36) > 0  : null );
		bean.setReadOnly( !cursor.isNull(37) ? cursor.getInt(37) > 0 ?  true : false  : null );
		// The source text must name a PushableAbstractBean.Source constant exactly, as with status
		// and receipt_type.
		bean.setSource((cursor.getString(38) != null ?   PushableAbstractBean.Source.valueOf(cursor.getString(38))  : null ));
		
		return bean;
	}

	
	/**
	 * Builds a Payment that holds only the value in column 0 and no other field, for queries that
	 * select just the id, as getEmpty does with selectID.
	 */
	public static Payment createEmpty(Cursor cursor) {
		
		Payment empty = new Payment();
		
	    // The setId overload is chosen by the column's SQLite storage type, so text, integer,
	    // float and blob ids each reach the bean in their stored form.
	    switch (cursor.getType(0)) {
	        case Cursor.FIELD_TYPE_STRING:
	        	empty.setId(cursor.getString(0));
	            break;
	        case Cursor.FIELD_TYPE_INTEGER:
	        	empty.setId(Integer.valueOf(cursor.getInt(0)));
	            break;
	        case Cursor.FIELD_TYPE_FLOAT:
	        	empty.setId(Float.valueOf(cursor.getFloat(0)));
	            break;
	        case Cursor.FIELD_TYPE_BLOB:
	        	empty.setId(cursor.getBlob(0));
	            break;
	        // A NULL id leaves the new bean's id unset.
	        case Cursor.FIELD_TYPE_NULL:

	            break;
	    }

		return empty;
	}
	
	/**
	 * Every matching row, as the other tables' two-argument get.
	 */
	public static List<Payment> get(String where, String orderBy){
		// A limit of 0 fails the limit > 0 test in the four-argument get, so no LIMIT clause is
		// added and every matching row is returned.
		return get(where, orderBy, 0, 0);
	}

	/**
	 * Loads the matching payments with id-only relations; a row that fails to convert ends the
	 * loop, and the beans read before it are still returned.
	 */
	public static List<Payment> get(String where, String orderBy, int limit, int offset){

		List<Payment> beans = new ArrayList<Payment>();
		
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			// The where text is appended as given, so it must be a complete SQL expression; the
			// builder adds the WHERE keyword itself.
			qb.appendWhere(where);
			
			String limitStr = null;
			
			// SQLite reads "offset,limit" as skip then take, so limit 20 with offset 40 gives
			// "40,20", rows 41 to 60; a limit of 0 or below, or an offset below 0, leaves limitStr
			// null and returns all rows.
			if(limit > 0 && offset > -1 ){
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			}

			// Selection arguments are null because all filtering comes from the text passed to
			// appendWhere.
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);

			while (cursor.moveToNext()) {
				Payment bean = createBean(cursor, null, false);					
				beans.add(bean);
			}
			
		} catch (Exception e) {
			// Any exception, from the query or from createBean, is logged and swallowed, so
			// callers get an empty or partial list rather than an error.
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return beans;
	}
	
	/**
	 * Same filtering and paging as get, but selects only the id and wraps each row with
	 * createEmpty, which is lighter when a caller needs just the ids.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset){

		List<WelroRiaInterface> objects = new ArrayList<WelroRiaInterface>();
		
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			qb.appendWhere(where);
			
			String limitStr = null;
			
			if(limit > 0 && offset > -1 ){
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			}

			// selectID puts id at column 0, which is the column createEmpty reads.
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitStr);

			while (cursor.moveToNext()) {
				
				objects.add(createEmpty(cursor));
				
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return objects;
	}
	

	/**
	 * Same as get with no where clause: loads every payment row, paged by limit and offset, with
	 * id-only relations.
	 */
	public static List<Payment> getAll(String orderBy, int limit, int offset){

		List<Payment> beans = new ArrayList<Payment>();
		
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			
			String limitStr = null;
			
			if(limit > 0 && offset > -1 ){
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			}

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select,  null, null, null, null, orderBy, limitStr);

			while (cursor.moveToNext()) {
				
				Payment bean = createBean(cursor, null, false);					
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
	 * Runs the whole get query and keeps only the first bean, so passing a limit of 1 avoids
	 * building beans that are then dropped.
	 */
	public static Payment getFirst(String where, String orderBy, int limit, int offset){

		List<Payment> list = get(where, orderBy, limit, offset);
		
		// An empty list, from no match or from a logged error, gives null.
		if(list.size() > 0){
			return list.get(0);
		}
		
		return null;
		
	}
	
	/**
	* Does not load the relationships: related beans only carry their id.
	* @param aid id of the payment
	* @return Payment
	*/
	public static Payment getPayment(UUID aid){

		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			
			// Matches the row whose id text equals the UUID string; a null aid throws here, inside
			// the try, so the method logs the error and returns null.
			qb.appendWhere("id"+" = "+"\""+aid.toString()+"\"");

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select,  null, null, null, null, null);

			// Only the first matching row is read; any further row with the same id is ignored.
			if(cursor.moveToFirst()){
				
				Payment bean = createBean(cursor, null, false);

				return bean;

			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Null means either no row has this id or the query failed; the two cases are not told
		// apart.
		return null;
	}

	/**
	 * Writes all the beans with INSERT OR REPLACE, so a row that clashes with an existing key is
	 * replaced rather than rejected.
	 */
	public static void persist(List<Payment> beans) throws SQLException {

		// Returning early means an empty list issues no SQL at all.
		if (beans.isEmpty()){
			return;
		}

		long x = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

		// The builder holds the column list once and one value tuple for each bean, in list order.
		WelroRiaInsertBuilder builder = getInsertPayment(beans);
		
		ArrayList<String> statments = new ArrayList<String>();
		
	    // The do-while asks the builder for value tuples, requesting 20 at a time, and adds one
	    // statement per pass until isNext reports no more, so a non-empty list yields at least one
	    // statement.
	    do{
			statments.add("INSERT OR REPLACE INTO " + "payments" + " " + builder.getColumns()
				+ " VALUES "+builder.getNumberOfValues(20)+";");
	    }while(builder.isNext());
	    
		// Statements run one after another in the order built; an exception from execSQL reaches
		// the caller after the statements before it have already run.
		for(String statment : statments){
			db.execSQL(statment);
		}

		// Logs the time spent in milliseconds, measured from before the builder was filled.
		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - x));
	}

	/**
	 * Single-bean form of persist; a null bean is skipped without touching the database.
	 */
	public static void persist(Payment bean) throws SQLException {

		if (bean == null){
			return;
		}

		long x = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

		WelroRiaInsertBuilder builder = getInsertPayment(bean);

		// One bean gives the builder one value tuple, so one statement is requested with a size of
		// 1.
		db.execSQL("INSERT OR REPLACE INTO " + "payments" + " " + builder.getColumns()
		+ " VALUES "+builder.getNumberOfValues(1)+";");

		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - x));
	}
	
	/**
	 * Runs the caller's SET clause against the one row whose id matches the bean's; a null bean is
	 * skipped.
	 */
	public static void update(WelroRiaUpdateBuilder builder, Payment bean) throws SQLException {

		if (bean == null){
			return;
		}

		long x = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

		// The id is written between single quotes, so the row is matched by its UUID text; a null
		// id is concatenated as the text null.
		db.execSQL("UPDATE " + "payments" + " SET " + builder.build() + 
				" WHERE " + "id" + "='" + bean.getId() + "'" + ";");

		Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - x));
	}
	
	/**
	 * Runs the caller's SET clause against every row matching the where text.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {

		// A null where returns before any SQL is run, so this method never issues an UPDATE
		// without a WHERE clause.
		if (where == null){
			return;
		}

		long x = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

		db.execSQL("UPDATE " + "payments" + " SET " + builder.build() + " WHERE " + where + ";");

		Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - x));
	}
	
	/** Fully Filled Object Methods **/
	

	
	
	public static List<Payment> getFull(String where, String orderBy, int limit, int offset){

		// Same query as the four-argument get, except each row is built with loadFull, so the
		// order, payment method, loyalty card and cashier come from their own tables.
		List<Payment> beans = new ArrayList<Payment>();
		
		Cursor cursor = null;
		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			qb.appendWhere(where);
			
			String limitStr = null;
			
			if(limit > 0 && offset > -1 ){
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			}

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);

			while (cursor.moveToNext()) {
				
				// With loadFull set, each non-null foreign key costs a further lookup, so 50 rows
				// with all four relations set mean up to 200 extra lookups.
				Payment bean = createBean(cursor, null, true);					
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
	 * Every payment row, paged as in getAll, but with each relation loaded through its table
	 * class.
	 */
	public static List<Payment> getFullAll(String orderBy, int limit, int offset){

		List<Payment> beans = new ArrayList<Payment>();
		
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			
			String limitStr = null;
			
			if(limit > 0 && offset > -1 ){
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			}

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select,  null, null, null, null, orderBy, limitStr);

			while (cursor.moveToNext()) {
				
				Payment bean = createBean(cursor, null, true);					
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
	 * Runs getFull and keeps the first bean, or returns null when the list is empty.
	 */
	public static Payment getFirstFull(String where, String orderBy, int limit, int offset){

		List<Payment> list = getFull(where, orderBy, limit, offset);
		
		if(list.size() > 0){
			return list.get(0);
		}
		
		return null;
		
	}
	
	/**
	* Returns a fully filled object.
	* @param aid id of the payment
	* @return Payment
	*/
	public static Payment getFull(UUID aid){

		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			
			// Same id match as getPayment; the only difference is the loadFull flag passed to
			// createBean below.
			qb.appendWhere("id"+" = "+"\""+aid.toString()+"\"");

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select,  null, null, null, null, null);

			if(cursor.moveToFirst()){
				
				Payment bean = createBean(cursor, null, true);

				return bean;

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
	 * Reloads the passed bean from its row and returns that same instance; null comes back for a
	 * null bean, a missing row or a failed query.
	 */
	public static Payment refresh(Payment bean){
		
		Cursor cursor = null;
		
		if(bean != null){
			
			try {
				
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("payments");
				
				// A bean whose id is null throws here; the exception is logged and the method
				// returns null.
				qb.appendWhere("id"+" = "+"\""+bean.getId().toString()+"\"");
			
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select,  null, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					
					// The bean's fields are overwritten in place and its relations are replaced by
					// id-only beans, even if they were fully loaded before.
					return createBean(cursor, bean, false);
				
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
	 * Like refresh, but the relations are reloaded in full from their table classes.
	 */
	public static Payment refreshFull(Payment bean){
		
		Cursor cursor = null;
		
		if(bean != null){
			
			try {
				
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("payments");
				
				qb.appendWhere("id"+" = "+"\""+bean.getId().toString()+"\"");
			
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select,  null, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					
					// Passing the existing bean keeps the caller's reference valid while every
					// column is read again.
					return createBean(cursor, bean, true);
				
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
	
	/** Insert builders **/
	
	public static WelroRiaInsertBuilder getInsertPayment(Payment payment) {

		// Fills one value tuple for one bean, putting the columns in the same order as the select
		// array so the written and read layouts match.
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		
		// Text values go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes
		// and doubles any quote inside, so the text O'Neil becomes 'O''Neil'; a null becomes a
		// null entry instead.
		builder.put("status", payment.getStatus() != null ? DatabaseUtils.sqlEscapeString(payment.getStatus().toString()) : null);
		builder.put("payment_type", payment.getPaymentType() != null ? DatabaseUtils.sqlEscapeString(payment.getPaymentType()) : null);
		builder.put("receipt_type", payment.getReceiptType() != null ? DatabaseUtils.sqlEscapeString(payment.getReceiptType().toString()) : null);
		builder.put("terminal_short_id", payment.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(payment.getTerminalShortId()) : null);
		// Numeric values are passed as objects without quoting.
		builder.put("amount", payment.getAmount());
		builder.put("subtotal_amount", payment.getSubtotalAmount());
		builder.put("change", payment.getChange());
		builder.put("tip_amount", payment.getTipAmount());
		builder.put("total_price_fraction", payment.getTotalPaymentFraction());
		builder.put("currency_factor", payment.getCurrencyFactor());
		// Dates are written as epoch milliseconds, which createBean turns back into Date with new
		// Date(long).
		builder.put("transaction_created_at", payment.getTransactionCreatedAt() != null ? Long.valueOf(payment.getTransactionCreatedAt().getTime()) : null);
		builder.put("transaction_code", payment.getTransactionCode() != null ? DatabaseUtils.sqlEscapeString(payment.getTransactionCode()) : null);
		builder.put("transaction_auth_code", payment.getTransactionAuthCode() != null ? DatabaseUtils.sqlEscapeString(payment.getTransactionAuthCode()) : null);
		builder.put("transaction_status", payment.getTransactionStatus() != null ? DatabaseUtils.sqlEscapeString(payment.getTransactionStatus()) : null);
		builder.put("transaction_description", payment.getAid() != null ? DatabaseUtils.sqlEscapeString(payment.getAid()) : null);
		builder.put("merchant_id", payment.getMerchantId() != null ? DatabaseUtils.sqlEscapeString(payment.getMerchantId()) : null);
		builder.put("merchant_name", payment.getMerchantName() != null ? DatabaseUtils.sqlEscapeString(payment.getMerchantName()) : null);
		builder.put("pan", payment.getPan() != null ? DatabaseUtils.sqlEscapeString(payment.getPan()) : null);
		builder.put("pos_id", payment.getPosId() != null ? DatabaseUtils.sqlEscapeString(payment.getPosId()) : null);
		builder.put("authorization_code", payment.getAuthCode() != null ? DatabaseUtils.sqlEscapeString(payment.getAuthCode()) : null);
		builder.put("currency", payment.getCurrency() != null ? DatabaseUtils.sqlEscapeString(payment.getCurrency()) : null);
		builder.put("payment_terminal_transactions_extra_info", payment.getExtraInfo() != null ? DatabaseUtils.sqlEscapeString(payment.getExtraInfo()) : null);
		builder.put("payment_method_name", payment.getMethodName() != null ? DatabaseUtils.sqlEscapeString(payment.getMethodName()) : null);
		builder.put("depletion_type", payment.getDepletionType() != null ? DatabaseUtils.sqlEscapeString(payment.getDepletionType()) : null);
		builder.put("deposit", payment.isDeposit());
		// For each relation only its UUID is written, quoted like other text; the related bean
		// itself is not written by this class.
		builder.put("order_id", payment.getOrder() != null ? DatabaseUtils.sqlEscapeString(payment.getOrder().getId().toString()) : null);
		builder.put("payment_method_id", payment.getMethod() != null ? DatabaseUtils.sqlEscapeString(payment.getMethod().getId().toString()) : null);
		builder.put("loyalty_card_id", payment.getLoyaltyCard() != null ? DatabaseUtils.sqlEscapeString(payment.getLoyaltyCard().getId().toString()) : null);
		builder.put("cashier_id", payment.getCashier() != null ? DatabaseUtils.sqlEscapeString(payment.getCashier().getId().toString()) : null);
		builder.put("id", payment.getId() != null ? DatabaseUtils.sqlEscapeString(payment.getId().toString()) : null);
		// _id is written from the internal id, next to the UUID id.
		builder.put("_id", payment.getInternalID());
		builder.put("created_at", payment.getCreatedAt() != null ? Long.valueOf(payment.getCreatedAt().getTime()) : null);
		builder.put("updated_at", payment.getUpdatedAt() != null ? Long.valueOf(payment.getUpdatedAt().getTime()) : null);
		builder.put("sync_record_last_update", payment.getLastSyncAt() != null ? Long.valueOf(payment.getLastSyncAt().getTime()) : null);
		builder.put("sync_order_column", payment.getSyncOrder());
		builder.put("active", payment.isActive());
		builder.put("is_synced", payment.isSynced());
		builder.put("is_read_only", payment.isReadOnly());
		builder.put("source", payment.getSource() != null ? DatabaseUtils.sqlEscapeString(payment.getSource().toString()) : null);
		
		// endBean marks the end of this bean's tuple; the list version calls it once per bean so
		// tuples stay apart.
		builder.endBean();

		return builder;
	}
	
	/**
	 * Same puts as the single-bean form, repeated per bean, so each tuple lines up with the column
	 * list the builder reports.
	 */
	public static WelroRiaInsertBuilder getInsertPayment(List<Payment> beans) {

		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		
		for(Payment payment : beans){
			
			builder.put("status", payment.getStatus() != null ? DatabaseUtils.sqlEscapeString(payment.getStatus().toString()) : null);
			builder.put("payment_type", payment.getPaymentType() != null ? DatabaseUtils.sqlEscapeString(payment.getPaymentType()) : null);
			builder.put("receipt_type", payment.getReceiptType() != null ? DatabaseUtils.sqlEscapeString(payment.getReceiptType().toString()) : null);
			builder.put("terminal_short_id", payment.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(payment.getTerminalShortId()) : null);
			builder.put("amount", payment.getAmount());
			builder.put("subtotal_amount", payment.getSubtotalAmount());
			builder.put("change", payment.getChange());
			builder.put("tip_amount", payment.getTipAmount());
			builder.put("total_price_fraction", payment.getTotalPaymentFraction());
			builder.put("currency_factor", payment.getCurrencyFactor());
			builder.put("transaction_created_at", payment.getTransactionCreatedAt() != null ? Long.valueOf(payment.getTransactionCreatedAt().getTime()) : null);
			builder.put("transaction_code", payment.getTransactionCode() != null ? DatabaseUtils.sqlEscapeString(payment.getTransactionCode()) : null);
			builder.put("transaction_auth_code", payment.getTransactionAuthCode() != null ? DatabaseUtils.sqlEscapeString(payment.getTransactionAuthCode()) : null);
			builder.put("transaction_status", payment.getTransactionStatus() != null ? DatabaseUtils.sqlEscapeString(payment.getTransactionStatus()) : null);
			builder.put("transaction_description", payment.getAid() != null ? DatabaseUtils.sqlEscapeString(payment.getAid()) : null);
			builder.put("merchant_id", payment.getMerchantId() != null ? DatabaseUtils.sqlEscapeString(payment.getMerchantId()) : null);
			builder.put("merchant_name", payment.getMerchantName() != null ? DatabaseUtils.sqlEscapeString(payment.getMerchantName()) : null);
			builder.put("pan", payment.getPan() != null ? DatabaseUtils.sqlEscapeString(payment.getPan()) : null);
			builder.put("pos_id", payment.getPosId() != null ? DatabaseUtils.sqlEscapeString(payment.getPosId()) : null);
			builder.put("authorization_code", payment.getAuthCode() != null ? DatabaseUtils.sqlEscapeString(payment.getAuthCode()) : null);
			builder.put("currency", payment.getCurrency() != null ? DatabaseUtils.sqlEscapeString(payment.getCurrency()) : null);
			builder.put("payment_terminal_transactions_extra_info", payment.getExtraInfo() != null ? DatabaseUtils.sqlEscapeString(payment.getExtraInfo()) : null);
			builder.put("payment_method_name", payment.getMethodName() != null ? DatabaseUtils.sqlEscapeString(payment.getMethodName()) : null);
			builder.put("depletion_type", payment.getDepletionType() != null ? DatabaseUtils.sqlEscapeString(payment.getDepletionType()) : null);
			builder.put("deposit", payment.isDeposit());
			builder.put("order_id", payment.getOrder() != null ? DatabaseUtils.sqlEscapeString(payment.getOrder().getId().toString()) : null);
			builder.put("payment_method_id", payment.getMethod() != null ? DatabaseUtils.sqlEscapeString(payment.getMethod().getId().toString()) : null);
			builder.put("loyalty_card_id", payment.getLoyaltyCard() != null ? DatabaseUtils.sqlEscapeString(payment.getLoyaltyCard().getId().toString()) : null);
			builder.put("cashier_id", payment.getCashier() != null ? DatabaseUtils.sqlEscapeString(payment.getCashier().getId().toString()) : null);
			builder.put("id", payment.getId() != null ? DatabaseUtils.sqlEscapeString(payment.getId().toString()) : null);
			builder.put("_id", payment.getInternalID());
			builder.put("created_at", payment.getCreatedAt() != null ? Long.valueOf(payment.getCreatedAt().getTime()) : null);
			builder.put("updated_at", payment.getUpdatedAt() != null ? Long.valueOf(payment.getUpdatedAt().getTime()) : null);
			builder.put("sync_record_last_update", payment.getLastSyncAt() != null ? Long.valueOf(payment.getLastSyncAt().getTime()) : null);
			builder.put("sync_order_column", payment.getSyncOrder());
			builder.put("active", payment.isActive());
			builder.put("is_synced", payment.isSynced());
			builder.put("is_read_only", payment.isReadOnly());
			builder.put("source", payment.getSource() != null ? DatabaseUtils.sqlEscapeString(payment.getSource().toString()) : null);
			
			builder.endBean();
		}

		return builder;
	}
	
	/**
	 * Counts the rows matching the where text, returning 0 when the query fails.
	 */
	public static long countOf(String where) {
		
		// count(id) counts only rows whose id is not NULL.
		String[] columns = { "count(id) " };

		long count = 0l;
		
		Cursor cursor = null;
		
		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");

			qb.appendWhere(where);

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);

			// The aggregate returns one row, so the loop runs once and count takes that value.
			while (cursor.moveToNext()) {

				count = cursor.getLong(0);
				
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		// Zero comes back both for no matching rows and for a query that threw, since errors are
		// only logged.
		return count;
	}
	
	
	/**
	 * Loads only the id, amounts, payment type and method name of the matching payments.
	 */
	public static List<Payment> getPaymentsForDeliverySettlement(String where, String orderBy, int limit, int offset){

		// Selects five columns instead of the full select array, so the other fields of each
		// Payment, relations included, stay at the defaults of a new Payment.
		List<Payment> objects = new ArrayList<Payment>();
		
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("payments");
			qb.appendWhere(where);
			
			String limitStr = null;
			
			if(limit > 0 && offset > -1 ){
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			}

			// These indexes are local to this query: id 0, amount 1, payment_type 2,
			// payment_method_name 3, subtotal_amount 4, matching the reads below.
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[] { 
					"id",
					"amount",
					"payment_type",
					"payment_method_name",
					"subtotal_amount"

			}, null, null, null, null, orderBy, limitStr);

			while (cursor.moveToNext()) {
				
				Payment payment = new Payment();
				
				// A malformed id throws in UUID.fromString, ending the loop with the payments read
				// so far.
				payment.setId( cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null );
				payment.setAmount( !cursor.isNull(1) ? cursor.getDouble(1) : null );
				payment.setPaymentType( cursor.getString(2)  );
				payment.setMethodName( cursor.getString(3)  );
				payment.setSubtotalAmount( !cursor.isNull(4) ? cursor.getDouble(4) : null  );
				
				objects.add(payment);
				
			}
			
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return objects;
	}
	
	
	/**
	 * Builds the JSON object pushed for one payment, using the keys of getPushableAttributes; id,
	 * _id, the sync columns, is_synced and is_read_only are not included.
	 */
	public static JSONObject getJSONObject(Payment bean, WelroRiaDateInferface parser) throws JSONException {
		JSONObject json = new JSONObject();
		// JSONObject.put removes the key when the value is null, so a null field is left out of
		// the object rather than sent as JSON null.
		json.put("status", bean.getStatus() != null ? bean.getStatus().toString() : null);
		json.put("payment_type", bean.getPaymentType() != null ? bean.getPaymentType() : null);
		json.put("receipt_type", bean.getReceiptType() != null ? bean.getReceiptType().toString() : null);
		json.put("terminal_short_id", bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null);
		json.put("amount", bean.getAmount());
		json.put("subtotal_amount", bean.getSubtotalAmount());
		json.put("change", bean.getChange());
		json.put("tip_amount", bean.getTipAmount());
		json.put("total_price_fraction", bean.getTotalPaymentFraction());
		json.put("currency_factor", bean.getCurrencyFactor());
		// Dates are turned into their JSON value by the WelroRiaDateInferface passed in, not
		// written as milliseconds.
		json.put("transaction_created_at", bean.getTransactionCreatedAt() != null ? parser.parse(bean.getTransactionCreatedAt()) : null);
		json.put("transaction_code", bean.getTransactionCode() != null ? bean.getTransactionCode() : null);
		json.put("transaction_auth_code", bean.getTransactionAuthCode() != null ? bean.getTransactionAuthCode() : null);
		json.put("transaction_status", bean.getTransactionStatus() != null ? bean.getTransactionStatus() : null);
		json.put("transaction_description", bean.getAid() != null ? bean.getAid() : null);
		json.put("merchant_id", bean.getMerchantId() != null ? bean.getMerchantId() : null);
		json.put("merchant_name", bean.getMerchantName() != null ? bean.getMerchantName() : null);
		json.put("pan", bean.getPan() != null ? bean.getPan() : null);
		json.put("pos_id", bean.getPosId() != null ? bean.getPosId() : null);
		json.put("authorization_code", bean.getAuthCode() != null ? bean.getAuthCode() : null);
		json.put("currency", bean.getCurrency() != null ? bean.getCurrency() : null);
		json.put("payment_terminal_transactions_extra_info", bean.getExtraInfo() != null ? bean.getExtraInfo() : null);
		json.put("payment_method_name", bean.getMethodName() != null ? bean.getMethodName() : null);
		json.put("depletion_type", bean.getDepletionType() != null ? bean.getDepletionType() : null);
		json.put("deposit", bean.isDeposit());
		// Relations are sent as their UUID text only.
		json.put("order_id", bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
		json.put("payment_method_id", bean.getMethod() != null ? bean.getMethod().getId().toString() : null);
		json.put("loyalty_card_id", bean.getLoyaltyCard() != null ? bean.getLoyaltyCard().getId().toString() : null);
		json.put("cashier_id", bean.getCashier() != null ? bean.getCashier().getId().toString() : null);
		json.put("created_at", bean.getCreatedAt() != null ? parser.parse(bean.getCreatedAt()) : null);
		json.put("updated_at", bean.getUpdatedAt() != null ? parser.parse(bean.getUpdatedAt()) : null);
		json.put("active", bean.isActive());
		json.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
		
		return json;
	}
		
	/**
	 * Builds a Payment from pulled JSON using the keys of getPullableAttributes; relations become
	 * id-only beans and is_synced, is_read_only and the internal id are not read.
	 */
	public static Payment parseBean(JSONObject json, DateFormat parser) throws Exception{
		Payment bean = new Payment();
		
		// isNull is true for both a missing key and a JSON null, so these fields come through as
		// null in either case.
		bean.setStatus(!json.isNull("status") ?  Status.valueOf(json.getString("status"))  : null );
		bean.setPaymentType(!json.isNull("payment_type") ? json.getString("payment_type")  : null );
		bean.setReceiptType((!json.isNull("receipt_type") ?   PaymentType.valueOf(json.getString("receipt_type"))  : null ));
		bean.setTerminalShortId(!json.isNull("terminal_short_id") ? json.getString("terminal_short_id")  : null );
		// getDouble has no null check here, so a missing, null or non-numeric amount, subtotal,
		// change, tip, fraction or currency factor throws JSONException and no bean is returned.
		bean.setAmount(json.getDouble("amount"));
		bean.setSubtotalAmount(json.getDouble("subtotal_amount"));
		bean.setChange(json.getDouble("change"));
		bean.setTipAmount(json.getDouble("tip_amount"));
		bean.setTotalPaymentFraction(json.getDouble("total_price_fraction"));
		bean.setCurrencyFactor(json.getDouble("currency_factor"));
		// Dates are read with DateFormat.parse, which throws ParseException on text the format
		// does not accept; the throws Exception clause passes that to the caller.
		bean.setTransactionCreatedAt(!json.isNull("transaction_created_at") ? parser.parse(json.getString("transaction_created_at")) : null);
		bean.setTransactionCode(!json.isNull("transaction_code") ? json.getString("transaction_code")  : null );
		bean.setTransactionAuthCode(!json.isNull("transaction_auth_code") ? json.getString("transaction_auth_code")  : null );
		bean.setTransactionStatus(!json.isNull("transaction_status") ? json.getString("transaction_status")  : null );
		bean.setAid(!json.isNull("transaction_description") ? json.getString("transaction_description")  : null );
		bean.setMerchantId(!json.isNull("merchant_id") ? json.getString("merchant_id")  : null );
		bean.setMerchantName(!json.isNull("merchant_name") ? json.getString("merchant_name")  : null );
		bean.setPan(!json.isNull("pan") ? json.getString("pan")  : null );
		bean.setPosId(!json.isNull("pos_id") ? json.getString("pos_id")  : null );
		bean.setAuthCode(!json.isNull("authorization_code") ? json.getString("authorization_code")  : null );
		bean.setCurrency(!json.isNull("currency") ? json.getString("currency")  : null );
		bean.setExtraInfo(!json.isNull("payment_terminal_transactions_extra_info") ? json.getString("payment_terminal_transactions_extra_info")  : null );
		bean.setMethodName(!json.isNull("payment_method_name") ? json.getString("payment_method_name")  : null );
		bean.setDepletionType(!json.isNull("depletion_type") ? json.getString("depletion_type")  : null );
		// deposit and active are read with getBoolean and must be present and boolean, or text
		// that getBoolean accepts, else JSONException is thrown.
		bean.setDeposit(json.getBoolean("deposit"));
		// Each relation is built from its UUID alone, as createBean does without loadFull.
		bean.setOrder(!json.isNull("order_id") ? new Order(UUID.fromString(json.getString("order_id"))) : null );
		bean.setMethod(!json.isNull("payment_method_id") ? new PaymentMethod(UUID.fromString(json.getString("payment_method_id"))) : null );
		bean.setLoyaltyCard(!json.isNull("loyalty_card_id") ? new LoyaltyCard(UUID.fromString(json.getString("loyalty_card_id"))) : null );
		bean.setCashier(!json.isNull("cashier_id") ? new User(UUID.fromString(json.getString("cashier_id"))) : null );
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id"))  : null );
		bean.setCreatedAt(!json.isNull("created_at") ? parser.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? parser.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? parser.parse(json.getString("sync_record_last_update")) : null);
		// sync_order_column is read as a long and boxed, so a JSON null gives a null sync order
		// rather than zero.
		bean.setSyncOrder(!json.isNull("sync_order_column") ? Long.valueOf(json.getLong("sync_order_column")) : null);
		bean.setActive(json.getBoolean("active"));
		bean.setSource(!json.isNull("source") ?  PushableAbstractBean.Source.valueOf(json.getString("source"))  : null );
		
		return bean;
	}
	
	/**
	 * Names the slots of getPushableRow in the same order, 33 names; id and the two sync columns
	 * are not listed.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		JSONArray attributes = new JSONArray();
		
		attributes.put("status");
		attributes.put("payment_type");
		attributes.put("receipt_type");
		attributes.put("terminal_short_id");
		attributes.put("amount");
		attributes.put("subtotal_amount");
		attributes.put("change");
		attributes.put("tip_amount");
		attributes.put("total_price_fraction");
		attributes.put("currency_factor");
		attributes.put("transaction_created_at");
		attributes.put("transaction_code");
		attributes.put("transaction_auth_code");
		attributes.put("transaction_status");
		attributes.put("transaction_description");
		attributes.put("merchant_id");
		attributes.put("merchant_name");
		attributes.put("pan");
		attributes.put("pos_id");
		attributes.put("authorization_code");
		attributes.put("currency");
		attributes.put("payment_terminal_transactions_extra_info");
		attributes.put("payment_method_name");
		attributes.put("depletion_type");
		attributes.put("deposit");
		attributes.put("order_id");
		attributes.put("payment_method_id");
		attributes.put("loyalty_card_id");
		attributes.put("cashier_id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");
		attributes.put("source");
		return attributes;
	}	
	
	/**
	 * Lists the 36 keys parseBean reads: the pushable names plus id, sync_record_last_update and
	 * sync_order_column.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray attributes = new JSONArray();
		
		attributes.put("status");
		attributes.put("payment_type");
		attributes.put("receipt_type");
		attributes.put("terminal_short_id");
		attributes.put("amount");
		attributes.put("subtotal_amount");
		attributes.put("change");
		attributes.put("tip_amount");
		attributes.put("total_price_fraction");
		attributes.put("currency_factor");
		attributes.put("transaction_created_at");
		attributes.put("transaction_code");
		attributes.put("transaction_auth_code");
		attributes.put("transaction_status");
		attributes.put("transaction_description");
		attributes.put("merchant_id");
		attributes.put("merchant_name");
		attributes.put("pan");
		attributes.put("pos_id");
		attributes.put("authorization_code");
		attributes.put("currency");
		attributes.put("payment_terminal_transactions_extra_info");
		attributes.put("payment_method_name");
		attributes.put("depletion_type");
		attributes.put("deposit");
		attributes.put("order_id");
		attributes.put("payment_method_id");
		attributes.put("loyalty_card_id");
		attributes.put("cashier_id");
		attributes.put("id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("sync_record_last_update");
		attributes.put("sync_order_column");
		attributes.put("active");
		attributes.put("source");
		return attributes;
	}	
	
	/**
	 * Builds a positional row whose slots follow getPushableAttributes one for one, so a field
	 * added here must also be added there at the same position.
	 */
	public static JSONArray getPushableRow(Payment bean, WelroRiaDateInferface parser) throws JSONException {
		JSONArray json = new JSONArray();
		// JSONArray.put appends a null too, so a missing value keeps its slot and later values do
		// not shift position.
		json.put(bean.getStatus() != null ? bean.getStatus().toString() : null);
		json.put(bean.getPaymentType() != null ? bean.getPaymentType() : null);
		json.put(bean.getReceiptType() != null ? bean.getReceiptType().toString() : null);
		json.put(bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null);
		json.put(bean.getAmount());
		json.put(bean.getSubtotalAmount());
		json.put(bean.getChange());
		json.put(bean.getTipAmount());
		json.put(bean.getTotalPaymentFraction());
		json.put(bean.getCurrencyFactor());
		json.put(bean.getTransactionCreatedAt() != null ? parser.parse(bean.getTransactionCreatedAt()) : null);
		json.put(bean.getTransactionCode() != null ? bean.getTransactionCode() : null);
		json.put(bean.getTransactionAuthCode() != null ? bean.getTransactionAuthCode() : null);
		json.put(bean.getTransactionStatus() != null ? bean.getTransactionStatus() : null);
		json.put(bean.getAid() != null ? bean.getAid() : null);
		json.put(bean.getMerchantId() != null ? bean.getMerchantId() : null);
		json.put(bean.getMerchantName() != null ? bean.getMerchantName() : null);
		json.put(bean.getPan() != null ? bean.getPan() : null);
		json.put(bean.getPosId() != null ? bean.getPosId() : null);
		json.put(bean.getAuthCode() != null ? bean.getAuthCode() : null);
		json.put(bean.getCurrency() != null ? bean.getCurrency() : null);
		json.put(bean.getExtraInfo() != null ? bean.getExtraInfo() : null);
		json.put(bean.getMethodName() != null ? bean.getMethodName() : null);
		json.put(bean.getDepletionType() != null ? bean.getDepletionType() : null);
		json.put(bean.isDeposit());
		json.put(bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
		json.put(bean.getMethod() != null ? bean.getMethod().getId().toString() : null);
		json.put(bean.getLoyaltyCard() != null ? bean.getLoyaltyCard().getId().toString() : null);
		json.put(bean.getCashier() != null ? bean.getCashier().getId().toString() : null);
		// Dates are converted with the same WelroRiaDateInferface as in getJSONObject, so both
		// push forms carry the same date text.
		json.put(bean.getCreatedAt() != null ? parser.parse(bean.getCreatedAt()) : null);
		json.put(bean.getUpdatedAt() != null ? parser.parse(bean.getUpdatedAt()) : null);
		json.put(bean.isActive());
		json.put(bean.getSource() != null ? bean.getSource().toString() : null);
		
		return json;
	}
	
	
}

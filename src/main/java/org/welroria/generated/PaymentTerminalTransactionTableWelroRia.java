/*
 * Maps rows of the SQLite table payment_terminal_transactions to PaymentTerminalTransaction beans
 * and back, and turns beans into JSON for sync. Each read builds a SQLiteQueryBuilder on the
 * database from WelroRiaDatabaseHelper.getDB() and runs it with the column list select. It then
 * hands each cursor row to createBean, which reads columns by position, so select and createBean
 * must keep the same order. Writes render bean values as SQL text through WelroRiaInsertBuilder or
 * WelroRiaUpdateBuilder and run them with execSQL. The query methods catch every exception, log it
 * under the tag TableWelroRia and return what they have so far, while the write methods catch
 * nothing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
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

public class PaymentTerminalTransactionTableWelroRia {

	/**
	 * Position contract for createBean: index 0 is transaction_created_at, 17 to 20 are the order,
	 * payment, cashier and device ids, 21 is id and 22 is _id, 31 columns in all. Adding, removing
	 * or moving a name here needs the matching index change in createBean, and the insert builders
	 * put the same 31 columns in the same order.
	 */
	public static String[] select = {"transaction_created_at","transaction_code","transaction_auth_code","transaction_status","aid","merchant_id","merchant_name","pan","pos_id","auth_code","currency","extra_info","comment","terminal_short_id","type","amount","tip_amount","order_id","payment_id","cashier_id","device_id","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only","source"};

	/**
	 * Single-column projection used by getEmpty, so the id column always sits at index 0 of its
	 * cursor for createEmpty.
	 */
	public static String[] selectID = {"id"};

	/**
	 * Builds a bean holding only the id read from column 0, so it expects a cursor from the
	 * selectID projection. A call with a select cursor would read transaction_created_at instead.
	 */
	public static PaymentTerminalTransaction createEmpty(final Cursor dataRow){
		PaymentTerminalTransaction paymentTerminalTransaction = new PaymentTerminalTransaction();
		// The stored type decides which getter reads the value and which setId overload receives
		// it. For example, a TEXT id goes through getString and an INTEGER id through getInt.
		switch (dataRow.getType(0)) {
			case Cursor.FIELD_TYPE_BLOB:
				paymentTerminalTransaction.setId(dataRow.getBlob(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				paymentTerminalTransaction.setId(dataRow.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				paymentTerminalTransaction.setId(dataRow.getInt(0));
				break;
			// A NULL id leaves the new bean's id unset, and the bean is still returned and added
			// by getEmpty.
			case Cursor.FIELD_TYPE_NULL:
				break;
			case Cursor.FIELD_TYPE_STRING:
				paymentTerminalTransaction.setId(dataRow.getString(0));
				break;
			default:
				break;
		}
		return paymentTerminalTransaction;
	}

	/**
	 * Returns id-only beans for every row matching where, typed as WelroRiaInterface. It pages the
	 * same way as the full reads, with offset and maxRecords turned into a LIMIT string.
	 */
	public static List<WelroRiaInterface> getEmpty(final String where, final String order, final int maxRecords, final int offset){
		final List<WelroRiaInterface> resultArray = new ArrayList<WelroRiaInterface>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			// The where text is appended as it stands into the WHERE clause, so callers pass a
			// complete SQL condition.
			query.appendWhere(where);
			// The limit is "offset,count" in SQLite's skip-then-take form. For example, maxRecords
			// 10 with offset 20 gives "20,10", which returns rows 21 to 30 of the ordered result.
			// A maxRecords of 0 or less, or an offset below 0, passes null and all matching rows
			// come back.
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, (maxRecords > 0 && offset > -1)?String.valueOf(offset)+","+String.valueOf(maxRecords):null);
			while (dataRow.moveToNext()) {
				resultArray.add(createEmpty(dataRow));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;

	}

	/**
	*	@return the count of rows that match where
	*/
	public static long countOf(final String where) {
		// Stays 0 when the query fails, so a failed count and an empty match look the same to the
		// caller.
		long result = 0;
		// count(id) skips rows whose id is NULL, so this counts matching rows with an id, not all
		// matching rows.
		String[] resultColumns = new String[]{"count(id) "};
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			query.appendWhere(where);
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), resultColumns, null, null, null, null, null, null);
			// An aggregate without GROUP BY yields one row, so the loop runs once and keeps that
			// row's value.
			while (dataRow.moveToNext()) {
				result = dataRow.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return result;
	}

	/**
	*	@return the PaymentTerminalTransaction with id
	*/
	public static PaymentTerminalTransaction getPaymentTerminalTransaction(final UUID uuid) {
		// Stays null when no row has this id, or when the lookup throws and the exception is
		// logged.
		PaymentTerminalTransaction resultTerminalBean = null;
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			// Compares id to the UUID's text form; a null uuid throws inside the try and the
			// method returns null.
			query.appendWhere("id = \""+uuid.toString()+"\"");
			// This query overload takes no limit, and only the first row is read even if several
			// share the id.
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (dataRow.moveToFirst()) {
			    // With getSubBean false, the linked order, payment, cashier and device come back
			    // as placeholders that carry only their UUID.
			    resultTerminalBean = createBean(dataRow,null,false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultTerminalBean;
	}

	/**
	*	@return the PaymentTerminalTransaction with id, with its sub beans loaded
	*/
	public static PaymentTerminalTransaction getFull(final UUID uuid) {
		// Same lookup as getPaymentTerminalTransaction, except the linked beans are loaded from
		// their own tables.
		PaymentTerminalTransaction resultTerminalBean = null;
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			query.appendWhere("id = \""+uuid.toString()+"\"");
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (dataRow.moveToFirst()) {
			    // Passing true makes createBean run one extra lookup for each non-null foreign
			    // key, so a row with all four links costs five queries in total.
			    resultTerminalBean = createBean(dataRow,null,true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultTerminalBean;
	}

	/**
	*	@return the PaymentTerminalTransaction ArrayList
	*/
	public static List<PaymentTerminalTransaction> getFullAll(final String order, final int maxRecords, final int offset) {
		final List<PaymentTerminalTransaction> resultArray = new ArrayList<PaymentTerminalTransaction>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			// No WHERE clause is added, so this pages over the whole table with full sub beans for
			// every row.
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (maxRecords > 0 && offset > -1)?String.valueOf(offset)+","+String.valueOf(maxRecords):null);
			while (dataRow.moveToNext()) {
				resultArray.add(createBean(dataRow,null,true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;
	}

	/**
	*	@return the first PaymentTerminalTransaction that matches where
	*/
	public static PaymentTerminalTransaction getFirstFull(final String where, final String order, final int maxRecords, final int offset) {
		// The page settings still apply, so this returns the first bean of the requested page, or
		// null when the page is empty.
		List<PaymentTerminalTransaction> fullArray = getFull(where, order, maxRecords, offset);
		return (fullArray.size() > 0)?fullArray.get(0):null;
	}

	/**
	*	@return the first PaymentTerminalTransaction
	*/
	public static PaymentTerminalTransaction getFirst(final String where, final String order, final int maxRecords, final int offset) {
		// Like getFirstFull but with placeholder sub beans. It returns null both for no match and
		// for a failed query, since get then returns an empty list.
		List<PaymentTerminalTransaction> keysArray = get(where, order, maxRecords, offset);
		return (keysArray.size() > 0)?keysArray.get(0):null;
	}

	/**
	*	@return the PaymentTerminalTransaction ArrayList that match where
	*/
	public static List<PaymentTerminalTransaction> getFull(final String where, final String order,  final int maxRecords, final int offset) {
		// Paged read of matching rows with sub beans loaded, at a cost of up to four extra queries
		// per row.
		final List<PaymentTerminalTransaction> resultArray = new ArrayList<PaymentTerminalTransaction>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			query.appendWhere(where);
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (maxRecords > 0 && offset > -1)?String.valueOf(offset)+","+String.valueOf(maxRecords):null);
			while (dataRow.moveToNext()) {
				// A row whose type or source text matches no enum constant throws here, which ends
				// the loop, leaving only the beans added before it.
				resultArray.add(createBean(dataRow,null,true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;
	}

	/**
	*	@return the first PaymentTerminalTransaction that matches where
	*/
	public static PaymentTerminalTransaction getFirstFull(final String where, final String order) {
		// Reads every matching row with full sub beans and then keeps only the first, so a broad
		// where does all of that work.
		List<PaymentTerminalTransaction> fullArray = getFull(where, order);
		return (fullArray.size() > 0)?fullArray.get(0):null;
	}

	/**
	*	@return the first PaymentTerminalTransaction
	*/
	public static PaymentTerminalTransaction getFirst(final String where, final String order) {
		List<PaymentTerminalTransaction> keysArray = get(where, order);
		return (keysArray.size() > 0)?keysArray.get(0):null;
	}

	/**
	*	@return the PaymentTerminalTransaction ArrayList that match where
	*/
	public static List<PaymentTerminalTransaction> get(final String where, final String order) {
		// Unpaged read of matching rows with placeholder sub beans.
		final List<PaymentTerminalTransaction> resultArray = new ArrayList<PaymentTerminalTransaction>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			query.appendWhere(where);
			// The final null passes no LIMIT, so every matching row is read.
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (dataRow.moveToNext()) {
				resultArray.add(createBean(dataRow,null,false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;
	}

	/**
	*	@return the PaymentTerminalTransaction ArrayList that match where, with their sub beans loaded
	*/
	public static List<PaymentTerminalTransaction> getFull(final String where, final String order) {
		// Unpaged read of matching rows with full sub beans, the costliest read here.
		final List<PaymentTerminalTransaction> resultArray = new ArrayList<PaymentTerminalTransaction>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			query.appendWhere(where);
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (dataRow.moveToNext()) {
				resultArray.add(createBean(dataRow,null,true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;
	}

	/**
	*	@return the PaymentTerminalTransaction ArrayList 
	*/
	public static List<PaymentTerminalTransaction> getAll(final String order, final int maxRecords, final int offset) {
		final List<PaymentTerminalTransaction> resultArray = new ArrayList<PaymentTerminalTransaction>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			// Whole-table paged read with placeholder sub beans; the limit rule matches getEmpty.
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (maxRecords > 0 && offset > -1)?String.valueOf(offset)+","+String.valueOf(maxRecords):null);
			while (dataRow.moveToNext()) {
				resultArray.add(createBean(dataRow,null,false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;
	}

	/**
	*	Refresh the row content of the object bean. 
	*/
	public static PaymentTerminalTransaction refresh(final PaymentTerminalTransaction bean) {
		// Returns null for a null bean, for an id with no row, or when the query fails; the
		// caller's bean is then left unchanged.
		PaymentTerminalTransaction resultTerminalBean = null;
		Cursor dataRow = null;
		if (bean != null) {
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("payment_terminal_transactions");
				// A bean without an id throws here, inside the try, so the failure is only logged
				// and null is returned.
				query.appendWhere("id = \""+bean.getId().toString()+"\"");
				dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (dataRow.moveToFirst()) {
				    // The caller's bean is overwritten in place with the stored values and
				    // returned, so the result is the same object as the argument.
				    resultTerminalBean = createBean(dataRow,bean,false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally { if (dataRow != null) { dataRow.close(); }}
		}
		return resultTerminalBean;
	}

	/**
	*	Refresh the row content of the object bean.
	*/
	public static PaymentTerminalTransaction refreshFull(final PaymentTerminalTransaction bean) {
		// Same contract as refresh, except the linked beans are replaced by full reads from their
		// own tables.
		PaymentTerminalTransaction resultTerminalBean = null;
		Cursor dataRow = null;
		if (bean != null) {
			try {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("payment_terminal_transactions");
				// The id is matched by its text form; a bean with a null id makes this line throw
				// and the method return null.
				query.appendWhere("id = \""+bean.getId().toString()+"\"");
				dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (dataRow.moveToFirst()) {
				    // Sub beans are loaded here, because getSubBean is true, unlike in
				    // refresh.
				    resultTerminalBean = createBean(dataRow,bean,true);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally { if (dataRow != null) { dataRow.close(); }}
		}
		return resultTerminalBean;
	}

	/**
	*	@return the full bean object of the cursor data
	*/
	public static PaymentTerminalTransaction createBean(final Cursor dataRow, PaymentTerminalTransaction bean, final boolean getSubBean) { 
		// Reusing a passed bean lets refresh update an existing object. Only the fields set below
		// are overwritten, and the rest of the bean keeps its values.
		if (bean == null) {
			bean = new PaymentTerminalTransaction();
		}
		// Dates are stored as epoch milliseconds, matching getTime() in the insert builders. An
		// SQL NULL stays a null Date instead of becoming the epoch.
		bean.setTransactionCreatedAt(!dataRow.isNull(0) ? new Date(dataRow.getLong(0)):null);
		// getString returns null for an SQL NULL, so plain text columns need no isNull check.
		bean.setTransactionCode(dataRow.getString(1));
		bean.setTransactionAuthCode(dataRow.getString(2));
		bean.setTransactionStatus(dataRow.getString(3));
		bean.setAid(dataRow.getString(4));
		bean.setMerchantId(dataRow.getString(5));
		bean.setMerchantName(dataRow.getString(6));
		bean.setPan(dataRow.getString(7));
		bean.setPosId(dataRow.getString(8));
		bean.setAuthCode(dataRow.getString(9));
		bean.setCurrency(dataRow.getString(10));
		bean.setExtraInfo(dataRow.getString(11));
		bean.setComment(dataRow.getString(12));
		bean.setTerminalShortId(dataRow.getString(13));
		// valueOf needs the exact constant name. Any other stored text throws
		// IllegalArgumentException, which ends the calling query's loop in its catch.
		bean.setType(dataRow.getString(14) != null ? PaymentTerminalTransaction.TransactionType.valueOf(dataRow.getString(14)) : null);
		// The isNull check keeps SQL NULL as a null amount rather than leaving it to getDouble's
		// handling of NULL.
		bean.setAmount(!dataRow.isNull(15) ? dataRow.getDouble(15):null);
		bean.setTipAmount(!dataRow.isNull(16) ? dataRow.getDouble(16):null);
		// true loads the full linked bean through the other table class, while false wraps only
		// the UUID, which costs no query.
		if (getSubBean) {
			// UUID.fromString throws on text that is not a valid UUID, and the exception reaches
			// the caller's catch.
			bean.setOrder(dataRow.getString(17) != null?OrderTableWelroRia.getOrder(UUID.fromString(dataRow.getString(17))):null);
		}else {
			// A placeholder built from the stored UUID alone, so no other field of the order is
			// read.
			bean.setOrder(dataRow.getString(17) != null?new Order(UUID.fromString(dataRow.getString(17))):null);
		}
		if (getSubBean) {
			bean.setPayment(dataRow.getString(18) != null?PaymentTableWelroRia.getPayment(UUID.fromString(dataRow.getString(18))):null);
		}else {
			bean.setPayment(dataRow.getString(18) != null?new Payment(UUID.fromString(dataRow.getString(18))):null);
		}
		if (getSubBean) {
			bean.setCashier(dataRow.getString(19) != null?UserTableWelroRia.getUser(UUID.fromString(dataRow.getString(19))):null);
		}else {
			bean.setCashier(dataRow.getString(19) != null?new User(UUID.fromString(dataRow.getString(19))):null);
		}
		if (getSubBean) {
			bean.setDevice(dataRow.getString(20) != null?DeviceTableWelroRia.getDevice(UUID.fromString(dataRow.getString(20))):null);
		}else {
			bean.setDevice(dataRow.getString(20) != null?new Device(UUID.fromString(dataRow.getString(20))):null);
		}
		// The public UUID key, distinct from the _id column read next.
		bean.setId(dataRow.getString(21) != null ? UUID.fromString(dataRow.getString(21)):null);
		// _id is the long row key; NULL stays null here.
		bean.setInternalID(!dataRow.isNull(22) ? dataRow.getLong(22):null);
		bean.setCreatedAt(!dataRow.isNull(23) ? new Date(dataRow.getLong(23)):null);
		bean.setUpdatedAt(!dataRow.isNull(24) ? new Date(dataRow.getLong(24)):null);
		// The sync_record_last_update column fills lastSyncAt, and sync_order_column fills
		// syncOrder on the next line.
		bean.setLastSyncAt(!dataRow.isNull(25) ? new Date(dataRow.getLong(25)):null);
		bean.setSyncOrder(!dataRow.isNull(26) ? dataRow.getLong(26):null);
		// Any stored integer above zero reads as true. For example, 1 is true while 0 and -1 are
		// false, and NULL stays null.
		bean.setActive(!dataRow.isNull(27) ? dataRow.getInt(27) > 0:null);
		bean.setSynced(!dataRow.isNull(28) ? dataRow.getInt(28) > 0:null);
		bean.setReadOnly(!dataRow.isNull(29) ? dataRow.getInt(29) > 0:null);
		// As with type, the text must name a Source constant exactly, or valueOf throws.
		bean.setSource(dataRow.getString(30) != null ? PushableAbstractBean.Source.valueOf(dataRow.getString(30)):null);
		return bean;
	}

	/**
	*	Parse JSONObject data into a bean.
	*/
	public static PaymentTerminalTransaction parseBean(final JSONObject data, final DateFormat dateFormat) throws Exception {
		// Builds a fresh bean from one JSON record whose keys are the names in
		// getPullableAttributes. Any parse failure is thrown to the caller, with no partial bean
		// returned.
		PaymentTerminalTransaction bean = new PaymentTerminalTransaction();
		// Dates arrive as text in the caller's DateFormat; unparseable text throws ParseException.
		bean.setTransactionCreatedAt(!data.isNull("transaction_created_at") ? dateFormat.parse(data.getString("transaction_created_at")):null);
		bean.setTransactionCode(!data.isNull("transaction_code") ? data.getString("transaction_code"):null);
		bean.setTransactionAuthCode(!data.isNull("transaction_auth_code") ? data.getString("transaction_auth_code"):null);
		bean.setTransactionStatus(!data.isNull("transaction_status") ? data.getString("transaction_status"):null);
		bean.setAid(!data.isNull("aid") ? data.getString("aid"):null);
		bean.setMerchantId(!data.isNull("merchant_id") ? data.getString("merchant_id"):null);
		bean.setMerchantName(!data.isNull("merchant_name") ? data.getString("merchant_name"):null);
		bean.setPan(!data.isNull("pan") ? data.getString("pan"):null);
		bean.setPosId(!data.isNull("pos_id") ? data.getString("pos_id"):null);
		bean.setAuthCode(!data.isNull("auth_code") ? data.getString("auth_code"):null);
		bean.setCurrency(!data.isNull("currency") ? data.getString("currency"):null);
		bean.setExtraInfo(!data.isNull("extra_info") ? data.getString("extra_info"):null);
		bean.setComment(!data.isNull("comment") ? data.getString("comment"):null);
		bean.setTerminalShortId(!data.isNull("terminal_short_id") ? data.getString("terminal_short_id"):null);
		bean.setType(!data.isNull("type") ? PaymentTerminalTransaction.TransactionType.valueOf(data.getString("type")):null);
		// Unlike the fields above, amount and tip_amount have no isNull guard, so a missing, null
		// or non-numeric value throws JSONException.
		bean.setAmount(data.getDouble("amount"));
		bean.setTipAmount(data.getDouble("tip_amount"));
		// Linked records become UUID-only placeholders; no lookup of the order, payment, cashier
		// or device happens here.
		bean.setOrder(!data.isNull("order_id") ? new Order(UUID.fromString(data.getString("order_id"))):null);
		bean.setPayment(!data.isNull("payment_id") ? new Payment(UUID.fromString(data.getString("payment_id"))):null);
		bean.setCashier(!data.isNull("cashier_id") ? new User(UUID.fromString(data.getString("cashier_id"))):null);
		bean.setDevice(!data.isNull("device_id") ? new Device(UUID.fromString(data.getString("device_id"))):null);
		// _id, is_synced and is_read_only are never read from JSON, so those fields stay as a new
		// bean starts.
		bean.setId(!data.isNull("id") ? UUID.fromString(data.getString("id")):null);
		bean.setCreatedAt(!data.isNull("created_at") ? dateFormat.parse(data.getString("created_at")):null);
		bean.setUpdatedAt(!data.isNull("updated_at") ? dateFormat.parse(data.getString("updated_at")):null);
		bean.setLastSyncAt(!data.isNull("sync_record_last_update") ? dateFormat.parse(data.getString("sync_record_last_update")):null);
		// sync_order_column must be numeric when present, or getLong throws.
		bean.setSyncOrder(!data.isNull("sync_order_column") ? data.getLong("sync_order_column"):null);
		// active has no isNull guard either, so a missing or non-boolean value throws.
		bean.setActive(data.getBoolean("active"));
		bean.setSource(!data.isNull("source") ? PushableAbstractBean.Source.valueOf(data.getString("source")):null);
		return bean;
	}

	/**
	*	@return an insert builder holding the column values of the bean
	*/
	public static WelroRiaInsertBuilder getInsertPaymentTerminalTransaction(final PaymentTerminalTransaction bean){
		// Puts all 31 columns in select order, turning each value into SQL literal text for
		// persist.
		final WelroRiaInsertBuilder globalStatementsArray = new WelroRiaInsertBuilder();

		// Dates go in as epoch milliseconds with no quoting, the same form createBean reads back.
		globalStatementsArray.put("transaction_created_at",bean.getTransactionCreatedAt() != null ? bean.getTransactionCreatedAt().getTime() : null);
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside. For
		// example, it's becomes 'it''s', so the builder receives ready-made SQL string literals.
		globalStatementsArray.put("transaction_code",bean.getTransactionCode() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionCode()) : null);
		globalStatementsArray.put("transaction_auth_code",bean.getTransactionAuthCode() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionAuthCode()) : null);
		globalStatementsArray.put("transaction_status",bean.getTransactionStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionStatus()) : null);
		globalStatementsArray.put("aid",bean.getAid() != null ? DatabaseUtils.sqlEscapeString(bean.getAid()) : null);
		globalStatementsArray.put("merchant_id",bean.getMerchantId() != null ? DatabaseUtils.sqlEscapeString(bean.getMerchantId()) : null);
		globalStatementsArray.put("merchant_name",bean.getMerchantName() != null ? DatabaseUtils.sqlEscapeString(bean.getMerchantName()) : null);
		globalStatementsArray.put("pan",bean.getPan() != null ? DatabaseUtils.sqlEscapeString(bean.getPan()) : null);
		globalStatementsArray.put("pos_id",bean.getPosId() != null ? DatabaseUtils.sqlEscapeString(bean.getPosId()) : null);
		globalStatementsArray.put("auth_code",bean.getAuthCode() != null ? DatabaseUtils.sqlEscapeString(bean.getAuthCode()) : null);
		globalStatementsArray.put("currency",bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);
		globalStatementsArray.put("extra_info",bean.getExtraInfo() != null ? DatabaseUtils.sqlEscapeString(bean.getExtraInfo()) : null);
		globalStatementsArray.put("comment",bean.getComment() != null ? DatabaseUtils.sqlEscapeString(bean.getComment()) : null);
		globalStatementsArray.put("terminal_short_id",bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
		globalStatementsArray.put("type",bean.getType() != null ?DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
		// Numeric values go in as they are, without quoting.
		globalStatementsArray.put("amount",bean.getAmount());
		globalStatementsArray.put("tip_amount",bean.getTipAmount());
		// Linked beans contribute only their UUID text; a linked bean without an id throws here.
		globalStatementsArray.put("order_id",bean.getOrder() != null ?DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		globalStatementsArray.put("payment_id",bean.getPayment() != null ?DatabaseUtils.sqlEscapeString(bean.getPayment().getId().toString()) : null);
		globalStatementsArray.put("cashier_id",bean.getCashier() != null ?DatabaseUtils.sqlEscapeString(bean.getCashier().getId().toString()) : null);
		globalStatementsArray.put("device_id",bean.getDevice() != null ?DatabaseUtils.sqlEscapeString(bean.getDevice().getId().toString()) : null);
		globalStatementsArray.put("id",bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()):null);
		// _id is passed through unchanged, including null.
		globalStatementsArray.put("_id",bean.getInternalID()); 
		globalStatementsArray.put("created_at",bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		globalStatementsArray.put("updated_at",bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		globalStatementsArray.put("sync_record_last_update",bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		globalStatementsArray.put("sync_order_column",bean.getSyncOrder()); 
		// The three flags are passed as Boolean objects, and how they are written out is left to
		// the builder.
		globalStatementsArray.put("active",bean.isActive());
		globalStatementsArray.put("is_synced",bean.isSynced());
		globalStatementsArray.put("is_read_only",bean.isReadOnly());
		globalStatementsArray.put("source",bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()):null);
		// Called once all 31 columns of this bean are put, before the builder is returned.
		globalStatementsArray.endBean();
		return globalStatementsArray;
	}

	/**
	*	@return an insert builder holding the column values of every bean in the list
	*/
	public static WelroRiaInsertBuilder getInsertPaymentTerminalTransaction(final List<PaymentTerminalTransaction> beans){
		// One builder collects every bean's values, so a single call serves the whole list.
		final WelroRiaInsertBuilder globalStatementsArray = new WelroRiaInsertBuilder();
		// The same 31 puts run per bean in select order, each group ending with endBean; an empty
		// list leaves the builder with no beans.
		for (PaymentTerminalTransaction bean : beans) {
			globalStatementsArray.put("transaction_created_at",bean.getTransactionCreatedAt() != null ? bean.getTransactionCreatedAt().getTime() : null);
			globalStatementsArray.put("transaction_code",bean.getTransactionCode() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionCode()) : null);
			globalStatementsArray.put("transaction_auth_code",bean.getTransactionAuthCode() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionAuthCode()) : null);
			globalStatementsArray.put("transaction_status",bean.getTransactionStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getTransactionStatus()) : null);
			globalStatementsArray.put("aid",bean.getAid() != null ? DatabaseUtils.sqlEscapeString(bean.getAid()) : null);
			globalStatementsArray.put("merchant_id",bean.getMerchantId() != null ? DatabaseUtils.sqlEscapeString(bean.getMerchantId()) : null);
			globalStatementsArray.put("merchant_name",bean.getMerchantName() != null ? DatabaseUtils.sqlEscapeString(bean.getMerchantName()) : null);
			globalStatementsArray.put("pan",bean.getPan() != null ? DatabaseUtils.sqlEscapeString(bean.getPan()) : null);
			globalStatementsArray.put("pos_id",bean.getPosId() != null ? DatabaseUtils.sqlEscapeString(bean.getPosId()) : null);
			globalStatementsArray.put("auth_code",bean.getAuthCode() != null ? DatabaseUtils.sqlEscapeString(bean.getAuthCode()) : null);
			globalStatementsArray.put("currency",bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);
			globalStatementsArray.put("extra_info",bean.getExtraInfo() != null ? DatabaseUtils.sqlEscapeString(bean.getExtraInfo()) : null);
			globalStatementsArray.put("comment",bean.getComment() != null ? DatabaseUtils.sqlEscapeString(bean.getComment()) : null);
			globalStatementsArray.put("terminal_short_id",bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
			globalStatementsArray.put("type",bean.getType() != null ?DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
			globalStatementsArray.put("amount",bean.getAmount());
			globalStatementsArray.put("tip_amount",bean.getTipAmount());
			globalStatementsArray.put("order_id",bean.getOrder() != null ?DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
			globalStatementsArray.put("payment_id",bean.getPayment() != null ?DatabaseUtils.sqlEscapeString(bean.getPayment().getId().toString()) : null);
			globalStatementsArray.put("cashier_id",bean.getCashier() != null ?DatabaseUtils.sqlEscapeString(bean.getCashier().getId().toString()) : null);
			globalStatementsArray.put("device_id",bean.getDevice() != null ?DatabaseUtils.sqlEscapeString(bean.getDevice().getId().toString()) : null);
			globalStatementsArray.put("id",bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()):null);
			globalStatementsArray.put("_id",bean.getInternalID()); 
			globalStatementsArray.put("created_at",bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			globalStatementsArray.put("updated_at",bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			globalStatementsArray.put("sync_record_last_update",bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			globalStatementsArray.put("sync_order_column",bean.getSyncOrder()); 
			globalStatementsArray.put("active",bean.isActive());
			globalStatementsArray.put("is_synced",bean.isSynced());
			globalStatementsArray.put("is_read_only",bean.isReadOnly());
			globalStatementsArray.put("source",bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()):null);
			globalStatementsArray.endBean();
		}
		return globalStatementsArray;
	}

	/**
	*	Store the bean ArrayList into the database.
	*/
	public static void persist(final List<PaymentTerminalTransaction> bean) throws SQLException {
		// An empty list returns at once without touching the database; a null list throws.
		if (!bean.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// Every bean's values are gathered before any SQL is built.
			WelroRiaInsertBuilder globalStatementsArray = getInsertPaymentTerminalTransaction(bean);	
			List<String> statementsArray = new ArrayList<String>();
			// The do-while adds at least one statement and keeps adding while isNext() reports
			// more, each pass passing 20 to getNumberOfValues.
			do{
				// INSERT OR REPLACE makes SQLite delete a stored row that collides on a unique key
				// and insert the new one, instead of failing the insert.
				statementsArray.add("INSERT OR REPLACE INTO " + "payment_terminal_transactions" + " "+globalStatementsArray.getColumns()+" VALUES "+ globalStatementsArray.getNumberOfValues(20)+";"); 			
			}while(globalStatementsArray.isNext());
			// Statements run one by one with no transaction opened here, so statements already run
			// stay applied if a later one throws.
			for (String statement : statementsArray) {
				db.execSQL(statement);
			}
			// Logs elapsed milliseconds for the whole list.
			Log.i("TableWelroRia", "Persist bean: "+ (System.currentTimeMillis() - start));
		}
	}

	/**
	*	Store the bean into the database.
	*/
	public static void persist(final PaymentTerminalTransaction bean) throws SQLException {		
		// A null bean is ignored without an error.
		if(bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder globalStatementsArray = getInsertPaymentTerminalTransaction(bean);
			// The single-bean form passes 1 to getNumberOfValues and runs exactly one statement.
			String statements = "INSERT OR REPLACE INTO " + "payment_terminal_transactions" + " "+globalStatementsArray.getColumns()+" VALUES "+ globalStatementsArray.getNumberOfValues(1)+";"; 			
			db.execSQL(statements);
			Log.i("TableWelroRia", "Persist bean: "+ (System.currentTimeMillis() - start));
		}
	}

	/**
	*	Update each row with the given builder and condition value
	*/
	public static void update(final WelroRiaUpdateBuilder builder, final String whereClause) throws SQLException {
		// A null whereClause makes the call do nothing, so it never updates the whole table.
		if (whereClause != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append("payment_terminal_transactions");
			sb.append(" SET ");
			// The builder supplies the complete SET list as SQL text.
			sb.append(builder.build());
			sb.append(" WHERE ");
			// The clause is appended as it stands, so it must be a complete SQL condition.
			sb.append(whereClause);
			sb.append(";");
			db.execSQL(sb.toString());
			Log.i("TableWelroRia", "Update bean: "+ (System.currentTimeMillis() - start));
		}
	}
	
	/**
	*	Update the row of the bean with the given builder.
	*/
	public static void update(final WelroRiaUpdateBuilder builder, final PaymentTerminalTransaction bean) throws SQLException {
		// A null bean is ignored; the row is chosen by the bean's UUID, not by _id.
		if (bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append("payment_terminal_transactions");
			sb.append(" SET ");
			sb.append(builder.build());
			sb.append(" WHERE ");
			// Builds id='<uuid>' with single quotes around the UUID text from getId().
			sb.append("id");
			sb.append("='");
			sb.append(bean.getId());
			sb.append("'");
			sb.append(";");
			db.execSQL(sb.toString());	
			Log.i("TableWelroRia", "Update bean: "+ (System.currentTimeMillis() - start));
		}
	}

	/**
	*	@return a JSONArray containing the bean's info to be sync with the server.
	*/
	public static JSONArray getPushableRow(final PaymentTerminalTransaction bean, WelroRiaDateInferface dateConverter) throws JSONException {
		// Values are positional, in the order of getPushableAttributes, 25 in total. The id, _id,
		// sync columns, is_synced and is_read_only are not sent.
		final JSONArray pullArray = new JSONArray();
		// Dates go through dateConverter.parse rather than the epoch milliseconds stored locally.
		pullArray.put(bean.getTransactionCreatedAt() != null ? dateConverter.parse(bean.getTransactionCreatedAt()):null);
		pullArray.put(bean.getTransactionCode() != null ? bean.getTransactionCode():null);
		pullArray.put(bean.getTransactionAuthCode() != null ? bean.getTransactionAuthCode():null);
		pullArray.put(bean.getTransactionStatus() != null ? bean.getTransactionStatus():null);
		pullArray.put(bean.getAid() != null ? bean.getAid():null);
		pullArray.put(bean.getMerchantId() != null ? bean.getMerchantId():null);
		pullArray.put(bean.getMerchantName() != null ? bean.getMerchantName():null);
		pullArray.put(bean.getPan() != null ? bean.getPan():null);
		pullArray.put(bean.getPosId() != null ? bean.getPosId():null);
		pullArray.put(bean.getAuthCode() != null ? bean.getAuthCode():null);
		pullArray.put(bean.getCurrency() != null ? bean.getCurrency():null);
		pullArray.put(bean.getExtraInfo() != null ? bean.getExtraInfo():null);
		pullArray.put(bean.getComment() != null ? bean.getComment():null);
		pullArray.put(bean.getTerminalShortId() != null ? bean.getTerminalShortId():null);
		pullArray.put(bean.getType() != null ? bean.getType().toString():null);
		// amount and tip_amount are appended as returned by the bean, without conversion.
		pullArray.put(bean.getAmount());
		pullArray.put(bean.getTipAmount());
		// Linked records are sent as UUID text only; a linked bean without an id throws.
		pullArray.put(bean.getOrder() != null ?bean.getOrder().getId().toString():null);
		pullArray.put(bean.getPayment() != null ?bean.getPayment().getId().toString():null);
		pullArray.put(bean.getCashier() != null ?bean.getCashier().getId().toString():null);
		pullArray.put(bean.getDevice() != null ?bean.getDevice().getId().toString():null);
		pullArray.put(bean.getCreatedAt() != null ? dateConverter.parse(bean.getCreatedAt()):null);
		pullArray.put(bean.getUpdatedAt() != null ? dateConverter.parse(bean.getUpdatedAt()):null);
		// active is appended as the bean returns it.
		pullArray.put(bean.isActive());
		pullArray.put(bean.getSource() != null ?bean.getSource().toString():null);
		return pullArray;
	}

	/**
	*	@return the JSONObject of the model object. 
	*/
	public static JSONObject getJSONObject(final PaymentTerminalTransaction bean, WelroRiaDateInferface dateConverter) throws JSONException {
		// Uses the same 25 keys as getPushableAttributes, so id and the sync columns are left out
		// here too.
		JSONObject object = new JSONObject();
		// JSONObject.put with a null value removes the key, so null fields are absent from the
		// object rather than present as null.
		object.put("transaction_created_at",bean.getTransactionCreatedAt() != null ? dateConverter.parse(bean.getTransactionCreatedAt()):null);
		object.put("transaction_code",bean.getTransactionCode() != null ? bean.getTransactionCode():null);
		object.put("transaction_auth_code",bean.getTransactionAuthCode() != null ? bean.getTransactionAuthCode():null);
		object.put("transaction_status",bean.getTransactionStatus() != null ? bean.getTransactionStatus():null);
		object.put("aid",bean.getAid() != null ? bean.getAid():null);
		object.put("merchant_id",bean.getMerchantId() != null ? bean.getMerchantId():null);
		object.put("merchant_name",bean.getMerchantName() != null ? bean.getMerchantName():null);
		object.put("pan",bean.getPan() != null ? bean.getPan():null);
		object.put("pos_id",bean.getPosId() != null ? bean.getPosId():null);
		object.put("auth_code",bean.getAuthCode() != null ? bean.getAuthCode():null);
		object.put("currency",bean.getCurrency() != null ? bean.getCurrency():null);
		object.put("extra_info",bean.getExtraInfo() != null ? bean.getExtraInfo():null);
		object.put("comment",bean.getComment() != null ? bean.getComment():null);
		object.put("terminal_short_id",bean.getTerminalShortId() != null ? bean.getTerminalShortId():null);
		object.put("type",bean.getType() != null ? bean.getType().toString():null);
		// amount and tip_amount are put as the bean returns them, without a guard.
		object.put("amount",bean.getAmount());
		object.put("tip_amount",bean.getTipAmount());
		// Linked beans contribute their UUID text under the *_id keys.
		object.put("order_id",bean.getOrder() != null ? bean.getOrder().getId().toString():null);
		object.put("payment_id",bean.getPayment() != null ? bean.getPayment().getId().toString():null);
		object.put("cashier_id",bean.getCashier() != null ? bean.getCashier().getId().toString():null);
		object.put("device_id",bean.getDevice() != null ? bean.getDevice().getId().toString():null);
		object.put("created_at",bean.getCreatedAt() != null ? dateConverter.parse(bean.getCreatedAt()):null);
		object.put("updated_at",bean.getUpdatedAt() != null ? dateConverter.parse(bean.getUpdatedAt()):null);
		// active is put as the bean returns it, like amount.
		object.put("active",bean.isActive());
		object.put("source",bean.getSource() != null ? bean.getSource().toString():null);
		return object;
	}

	/**
	*	@return the column array of pullable elements.
	*/
	public static JSONArray getPullableAttributes() throws JSONException {
		// The 28 keys parseBean reads. This adds id, sync_record_last_update and sync_order_column
		// to the pushable set, so pulled records carry more than pushed ones.
		final JSONArray pullArray = new JSONArray();
		pullArray.put("transaction_created_at");
		pullArray.put("transaction_code");
		pullArray.put("transaction_auth_code");
		pullArray.put("transaction_status");
		pullArray.put("aid");
		pullArray.put("merchant_id");
		pullArray.put("merchant_name");
		pullArray.put("pan");
		pullArray.put("pos_id");
		pullArray.put("auth_code");
		pullArray.put("currency");
		pullArray.put("extra_info");
		pullArray.put("comment");
		pullArray.put("terminal_short_id");
		pullArray.put("type");
		pullArray.put("amount");
		pullArray.put("tip_amount");
		pullArray.put("order_id");
		pullArray.put("payment_id");
		pullArray.put("cashier_id");
		pullArray.put("device_id");
		// id sits after device_id here, while createBean's column order places it at index 21
		// among extra local columns such as _id.
		pullArray.put("id");
		pullArray.put("created_at");
		pullArray.put("updated_at");
		pullArray.put("sync_record_last_update");
		pullArray.put("sync_order_column");
		pullArray.put("active");
		pullArray.put("source");
		return pullArray;
	}	

	/**
	*	@return the column array of pushable elements.
	*/
	public static JSONArray getPushableAttributes() throws JSONException {
		// Must stay in step with getPushableRow, whose values are matched to these names by
		// position.
		final JSONArray pullArray = new JSONArray();
		pullArray.put("transaction_created_at");
		pullArray.put("transaction_code");
		pullArray.put("transaction_auth_code");
		pullArray.put("transaction_status");
		pullArray.put("aid");
		pullArray.put("merchant_id");
		pullArray.put("merchant_name");
		pullArray.put("pan");
		pullArray.put("pos_id");
		pullArray.put("auth_code");
		pullArray.put("currency");
		pullArray.put("extra_info");
		pullArray.put("comment");
		pullArray.put("terminal_short_id");
		pullArray.put("type");
		pullArray.put("amount");
		pullArray.put("tip_amount");
		pullArray.put("order_id");
		pullArray.put("payment_id");
		pullArray.put("cashier_id");
		pullArray.put("device_id");
		pullArray.put("created_at");
		pullArray.put("updated_at");
		pullArray.put("active");
		pullArray.put("source");
		return pullArray;
	}	

    /**
     * Paged read of matching rows with placeholder sub beans, the paged counterpart of get(where,
     * order). It uses the same limit rule as getEmpty.
     */
    public static List<PaymentTerminalTransaction> get(final String where, final String order,  final int maxRecords, final int offset) {
		final List<PaymentTerminalTransaction> resultArray = new ArrayList<PaymentTerminalTransaction>();
		Cursor dataRow = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("payment_terminal_transactions");
			query.appendWhere(where);
			// For example, maxRecords 0 gives a null limit, so every matching row is read even
			// though an offset was given.
			dataRow = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (maxRecords > 0 && offset > -1)?String.valueOf(offset)+","+String.valueOf(maxRecords):null);
			while (dataRow.moveToNext()) {
				// false keeps the read to this one query, whatever the number of rows.
				resultArray.add(createBean(dataRow,null,false));
			}
		} catch (Exception e) {
			// As in the other reads, a failure mid-loop returns the beans built before it.
			Log.e("TableWelroRia", e.toString());
		} finally { if (dataRow != null) { dataRow.close(); }}
		return resultArray;
	}

}

/*
 * Maps rows of the SQLite table payment_methods to PaymentMethod beans and back, and converts
 * beans to and from JSON for syncing. Reads build a SQLiteQueryBuilder on the database from
 * WelroRiaDatabaseHelper.getDB(), project the columns in select and hand each cursor row to
 * createBean, which reads columns by position, so the order in select and the indexes in
 * createBean must stay in step. Writes render column and value text through WelroRiaInsertBuilder
 * or a caller's WelroRiaUpdateBuilder and run it with execSQL. Read methods catch every exception,
 * log it and return what they hold at that point (an empty or partial list, null or a count),
 * while write methods let errors reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.enums.PaymentType;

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

public class PaymentMethodTableWelroRia {
	/**
	 * Projection for getEmpty: only the id column, so createEmpty always finds it at index 0.
	 */
	public static String[] selectID = new String[] { "id" };

	/**
	 * Column order is the contract with createBean, which reads index 0 as name up to 22 as
	 * active, and with both insert builders, which put columns in this same order; adding or
	 * moving a column needs the matching change in all three places.
	 */
	public static String[] select = new String[] { "name", "type", "depletion_type", "print_receipt",
			"discount_id", "client_required", "receipt_type", "currency_factor", "daily_limit",
			"monthly_limit", "position", "change_allowed", "ask_about_refund_reason",
			"probationary_order", "free_sale", "open_drawer", "id", "_id", "created_at",
			"updated_at", "sync_record_last_update", "sync_order_column", "active" };

	/**
	 * Counts rows matching a raw SQL condition, which appendWhere takes as is, so it must be
	 * complete SQL text. The aggregate returns a single row, so the loop leaves that one value in
	 * count. If the query fails before the row is read, the logged exception leaves count at 0,
	 * which a caller cannot tell apart from no matching rows.
	 */
	public static long countOf(String where) {
		Cursor cursor = null;
		long count = 0;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere(where);
			// count(id) skips rows whose id is NULL, so such rows are never counted even when they
			// match the condition.
			String[] projectionIn = { "count(id) " };
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), projectionIn, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Fills the given bean, or a new one when null is passed, from the cursor's current row; the
	 * caller must already have moved the cursor onto a row. Nullable numeric and flag columns are
	 * checked with isNull first so a SQL NULL becomes a Java null instead of 0 or false. Integer
	 * flags read as true when greater than 0, so 1 and 2 both give true and 0 gives false. Passing
	 * an existing bean overwrites every field in place.
	 */
	public static PaymentMethod createBean(Cursor cursor, PaymentMethod paymentMethod, boolean full) {
		if (paymentMethod == null) {
			paymentMethod = new PaymentMethod();
		}
		// Text columns need no null check, because getString already returns null for a NULL
		// value.
		paymentMethod.setName(cursor.getString(0));
		paymentMethod.setType(cursor.getString(1));
		paymentMethod.setDepletionType(cursor.getString(2));
		paymentMethod.setPrintReceipt(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
		// With full set, the whole Discount row is loaded through
		// DiscountTableWelroRia.getDiscount, one extra query per row; otherwise only a Discount
		// holding the UUID is built. A stored value that is not a UUID string makes
		// UUID.fromString throw, which ends the caller's read at its catch.
		paymentMethod.setDiscount(cursor.getString(4) != null ? full ? DiscountTableWelroRia.getDiscount(UUID.fromString(cursor.getString(4))) : new Discount(UUID.fromString(cursor.getString(4))) : null);
		paymentMethod.setClientRequired(!cursor.isNull(5) ? cursor.getInt(5) > 0 : null);
		// receipt_type holds the enum constant's name, as written by the insert builders with
		// toString; an unknown name makes PaymentType.valueOf throw IllegalArgumentException.
		paymentMethod.setReceiptType(cursor.getString(6) != null ? PaymentType.valueOf(cursor.getString(6)) : null);
		paymentMethod.setCurrencyFactor(!cursor.isNull(7) ? cursor.getDouble(7) : null);
		paymentMethod.setDailyLimit(!cursor.isNull(8) ? cursor.getDouble(8) : null);
		paymentMethod.setMonthlyLimit(!cursor.isNull(9) ? cursor.getDouble(9) : null);
		paymentMethod.setPosition(!cursor.isNull(10) ? cursor.getInt(10) : null);
		paymentMethod.setChangeAllowed(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null);
		paymentMethod.setAskAboutRefundReason(!cursor.isNull(12) ? cursor.getInt(12) > 0 : null);
		paymentMethod.setProbationaryOrder(!cursor.isNull(13) ? cursor.getInt(13) > 0 : null);
		paymentMethod.setFreeSale(!cursor.isNull(14) ? cursor.getInt(14) > 0 : null);
		paymentMethod.setOpenDrawer(!cursor.isNull(15) ? cursor.getInt(15) > 0 : null);
		// id is the UUID kept as text, while _id at index 17 is a separate long internal key.
		paymentMethod.setId(cursor.getString(16) != null ? UUID.fromString(cursor.getString(16)) : null);
		paymentMethod.setInternalID(!cursor.isNull(17) ? cursor.getLong(17) : null);
		// Timestamps are stored as epoch milliseconds, the same value the insert builders take
		// from Date.getTime, so a round trip keeps the exact instant.
		paymentMethod.setCreatedAt(!cursor.isNull(18) ? new Date(cursor.getLong(18)) : null);
		paymentMethod.setUpdatedAt(!cursor.isNull(19) ? new Date(cursor.getLong(19)) : null);
		paymentMethod.setLastSyncAt(!cursor.isNull(20) ? new Date(cursor.getLong(20)) : null);
		paymentMethod.setSyncOrder(!cursor.isNull(21) ? cursor.getLong(21) : null);
		paymentMethod.setActive(!cursor.isNull(22) ? cursor.getInt(22) > 0 : null);
		return paymentMethod;
	}

	/**
	 * Builds a bean carrying only its id from column 0, passing setId a Float, Integer, String or
	 * byte[] according to the storage type SQLite reports for that value. A NULL id matches no
	 * case, so the bean comes back with no id set.
	 */
	public static PaymentMethod createEmpty(Cursor cursor) {
		PaymentMethod paymentMethod = new PaymentMethod();
		switch (cursor.getType(0)) {
		case Cursor.FIELD_TYPE_FLOAT:
			paymentMethod.setId(Float.valueOf(cursor.getFloat(0)));
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			paymentMethod.setId(Integer.valueOf(cursor.getInt(0)));
			break;
		case Cursor.FIELD_TYPE_STRING:
			paymentMethod.setId(cursor.getString(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			paymentMethod.setId(cursor.getBlob(0));
			break;
		}
		return paymentMethod;
	}

	/**
	 * Returns every matching row as a shallow bean, whose discount holds only its UUID. A null
	 * where skips appendWhere and reads the whole table; a null sort leaves the order to SQLite.
	 */
	public static List<PaymentMethod> get(String where, String sort) {
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			if (where != null)
				builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createBean(cursor, null, false));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Paged form of get. The limit text is offset then count, as SQLite reads the comma form:
	 * limit 10 with offset 20 gives "20,10", rows 21 to 30 in sort order. A limit of 0 or less, or
	 * a negative offset, drops paging and returns every match. Here where is passed to appendWhere
	 * without the null check that the two-argument get makes.
	 */
	public static List<PaymentMethod> get(String where, String sort, int limit, int offset) {
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere(where);
			StringBuilder mLimit = null;
			if (limit > 0 && offset > -1) {
				mLimit = new StringBuilder(String.valueOf(offset));
				mLimit.append(",");
				mLimit.append(String.valueOf(limit));
			}
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, (mLimit != null) ? mLimit.toString() : null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createBean(cursor, null, false));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Same paging as the four-argument get, over the whole table with no condition.
	 */
	public static List<PaymentMethod> getAll(String sort, int limit, int offset) {
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			StringBuilder mLimit = null;
			if (limit > 0 && offset > -1) {
				mLimit = new StringBuilder(String.valueOf(offset));
				mLimit.append(",");
				mLimit.append(String.valueOf(limit));
			}
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, (mLimit != null) ? mLimit.toString() : null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createBean(cursor, null, false));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Lists id-only beans for matching rows, typed as WelroRiaInterface; PaymentMethod is added to
	 * that list, so it must be one. Paging follows the same offset,count rule as get.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String sort, int limit, int offset) {
		List<WelroRiaInterface> paymentMethods = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere(where);
			StringBuilder mLimit = null;
			if (limit > 0 && offset > -1) {
				mLimit = new StringBuilder(String.valueOf(offset));
				mLimit.append(",");
				mLimit.append(String.valueOf(limit));
			}
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, sort, (mLimit != null) ? mLimit.toString() : null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createEmpty(cursor));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Runs the unpaged get and keeps the first row, so every match is read and built before the
	 * rest are dropped; null when nothing matches or the query failed.
	 */
	public static PaymentMethod getFirst(String where, String sort) {
		List<PaymentMethod> paymentMethods = get(where, sort);
		return paymentMethods.size() > 0 ? paymentMethods.get(0) : null;
	}

	/**
	 * With limit 1 and offset 0 only a single row is fetched; an invalid limit or offset falls
	 * back to reading all matches.
	 */
	public static PaymentMethod getFirst(String where, String sort, int limit, int offset) {
		List<PaymentMethod> paymentMethods = get(where, sort, limit, offset);
		return paymentMethods.size() > 0 ? paymentMethods.get(0) : null;
	}

	/**
	 * As getFirst, but through getFull, so the discount of the first row is loaded in full.
	 */
	public static PaymentMethod getFirstFull(String where, String sort) {
		List<PaymentMethod> paymentMethods = getFull(where, sort);
		return paymentMethods.size() > 0 ? paymentMethods.get(0) : null;
	}

	public static PaymentMethod getFirstFull(String where, String sort, int limit, int offset) {
		List<PaymentMethod> paymentMethods = getFull(where, sort, limit, offset);
		return paymentMethods.size() > 0 ? paymentMethods.get(0) : null;
	}

	/**
	 * Like get, but each row with a discount_id costs an extra query to load its Discount. where
	 * goes to appendWhere without a null check.
	 */
	public static List<PaymentMethod> getFull(String where, String sort) {
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createBean(cursor, null, true));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Paged form of getFull, using the same offset,count limit text and the same fallback to all
	 * rows.
	 */
	public static List<PaymentMethod> getFull(String where, String sort, int limit, int offset) {
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere(where);
			StringBuilder mLimit = null;
			if (limit > 0 && offset > -1) {
				mLimit = new StringBuilder(String.valueOf(offset));
				mLimit.append(",");
				mLimit.append(String.valueOf(limit));
			}
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, (mLimit != null) ? mLimit.toString() : null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createBean(cursor, null, true));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Paged read of the whole table with discounts loaded in full, one extra query per row that
	 * has a discount_id.
	 */
	public static List<PaymentMethod> getFullAll(String sort, int limit, int offset) {
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			StringBuilder mLimit = null;
			if (limit > 0 && offset > -1) {
				mLimit = new StringBuilder(String.valueOf(offset));
				mLimit.append(",");
				mLimit.append(String.valueOf(limit));
			}
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, sort, (mLimit != null) ? mLimit.toString() : null);
			while (cursor.moveToNext()) {
				paymentMethods.add(createBean(cursor, null, true));
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paymentMethods;
	}

	/**
	 * Puts every bean into one builder, one put per column in the order of select, and closes each
	 * bean with endBean. Text values go through DatabaseUtils.sqlEscapeString, which wraps them in
	 * single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'; this matters
	 * because persist splices the values straight into SQL text. Dates become epoch milliseconds,
	 * and only the discount's UUID is stored, not the discount itself.
	 */
	public static WelroRiaInsertBuilder getInsertPaymentMethod(List<PaymentMethod> paymentMethods) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for (PaymentMethod paymentMethod : paymentMethods) {
			builder.put("name", paymentMethod.getName() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getName()) : null);
			builder.put("type", paymentMethod.getType() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getType()) : null);
			builder.put("depletion_type", paymentMethod.getDepletionType() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getDepletionType()) : null);
			builder.put("print_receipt", paymentMethod.isPrintReceipt());
			builder.put("discount_id", paymentMethod.getDiscount() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getDiscount().getId().toString()) : null);
			builder.put("client_required", paymentMethod.isClientRequired());
			builder.put("receipt_type", paymentMethod.getReceiptType() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getReceiptType().toString()) : null);
			builder.put("currency_factor", paymentMethod.getCurrencyFactor());
			builder.put("daily_limit", paymentMethod.getDailyLimit());
			builder.put("monthly_limit", paymentMethod.getMonthlyLimit());
			builder.put("position", paymentMethod.getPosition());
			builder.put("change_allowed", paymentMethod.isChangeAllowed());
			builder.put("ask_about_refund_reason", paymentMethod.isAskAboutRefundReason());
			builder.put("probationary_order", paymentMethod.isProbationaryOrder());
			builder.put("free_sale", paymentMethod.isFreeSale());
			builder.put("open_drawer", paymentMethod.isOpenDrawer());
			builder.put("id", paymentMethod.getId() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getId().toString()) : null);
			builder.put("_id", paymentMethod.getInternalID());
			builder.put("created_at", paymentMethod.getCreatedAt() != null ? paymentMethod.getCreatedAt().getTime() : null);
			builder.put("updated_at", paymentMethod.getUpdatedAt() != null ? paymentMethod.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", paymentMethod.getLastSyncAt() != null ? paymentMethod.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", paymentMethod.getSyncOrder());
			builder.put("active", paymentMethod.isActive());
			builder.endBean();
		}
		return builder;
	}

	/**
	 * Single-bean form; its puts must stay identical in column and order to the list form, since
	 * both feed the same INSERT shape.
	 */
	public static WelroRiaInsertBuilder getInsertPaymentMethod(PaymentMethod paymentMethod) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("name", paymentMethod.getName() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getName()) : null);
		builder.put("type", paymentMethod.getType() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getType()) : null);
		builder.put("depletion_type", paymentMethod.getDepletionType() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getDepletionType()) : null);
		builder.put("print_receipt", paymentMethod.isPrintReceipt());
		builder.put("discount_id", paymentMethod.getDiscount() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getDiscount().getId().toString()) : null);
		builder.put("client_required", paymentMethod.isClientRequired());
		builder.put("receipt_type", paymentMethod.getReceiptType() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getReceiptType().toString()) : null);
		builder.put("currency_factor", paymentMethod.getCurrencyFactor());
		builder.put("daily_limit", paymentMethod.getDailyLimit());
		builder.put("monthly_limit", paymentMethod.getMonthlyLimit());
		builder.put("position", paymentMethod.getPosition());
		builder.put("change_allowed", paymentMethod.isChangeAllowed());
		builder.put("ask_about_refund_reason", paymentMethod.isAskAboutRefundReason());
		builder.put("probationary_order", paymentMethod.isProbationaryOrder());
		builder.put("free_sale", paymentMethod.isFreeSale());
		builder.put("open_drawer", paymentMethod.isOpenDrawer());
		builder.put("id", paymentMethod.getId() != null ? DatabaseUtils.sqlEscapeString(paymentMethod.getId().toString()) : null);
		builder.put("_id", paymentMethod.getInternalID());
		builder.put("created_at", paymentMethod.getCreatedAt() != null ? paymentMethod.getCreatedAt().getTime() : null);
		builder.put("updated_at", paymentMethod.getUpdatedAt() != null ? paymentMethod.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", paymentMethod.getLastSyncAt() != null ? paymentMethod.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", paymentMethod.getSyncOrder());
		builder.put("active", paymentMethod.isActive());
		builder.endBean();
		return builder;
	}

	/**
	 * Builds the JSON object for one bean keyed by column name, leaving out id, _id,
	 * sync_record_last_update and sync_order_column. Dates pass through dateParser.parse into
	 * their wire form. When a ternary yields null, org.json's put removes that key, so absent
	 * fields are missing from the object rather than JSON null.
	 */
	public static JSONObject getJSONObject(PaymentMethod paymentMethod, WelroRiaDateInferface dateParser) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", paymentMethod.getName() != null ? paymentMethod.getName() : null);
		object.put("type", paymentMethod.getType() != null ? paymentMethod.getType() : null);
		object.put("depletion_type", paymentMethod.getDepletionType() != null ? paymentMethod.getDepletionType() : null);
		object.put("print_receipt", paymentMethod.isPrintReceipt());
		object.put("discount_id", paymentMethod.getDiscount() != null ? paymentMethod.getDiscount().getId().toString() : null);
		object.put("client_required", paymentMethod.isClientRequired());
		object.put("receipt_type", paymentMethod.getReceiptType() != null ? paymentMethod.getReceiptType().toString() : null);
		object.put("currency_factor", paymentMethod.getCurrencyFactor());
		object.put("daily_limit", paymentMethod.getDailyLimit());
		object.put("monthly_limit", paymentMethod.getMonthlyLimit());
		object.put("position", paymentMethod.getPosition());
		object.put("change_allowed", paymentMethod.isChangeAllowed());
		object.put("ask_about_refund_reason", paymentMethod.isAskAboutRefundReason());
		object.put("probationary_order", paymentMethod.isProbationaryOrder());
		object.put("free_sale", paymentMethod.isFreeSale());
		object.put("open_drawer", paymentMethod.isOpenDrawer());
		object.put("created_at", paymentMethod.getCreatedAt() != null ? dateParser.parse(paymentMethod.getCreatedAt()) : null);
		object.put("updated_at", paymentMethod.getUpdatedAt() != null ? dateParser.parse(paymentMethod.getUpdatedAt()) : null);
		object.put("active", paymentMethod.isActive());
		return object;
	}

	/**
	 * Loads one row by id as a shallow bean, or null when no row matches or the query fails. The
	 * condition compares the stored text with UUID.toString, which is lowercase, the same form the
	 * insert builders write. A null id throws inside the try, so it is logged and null is
	 * returned.
	 */
	public static PaymentMethod getPaymentMethod(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere("id = \"" + id.toString() + "\"");
			// Seven-argument query with no limit; moveToFirst takes only the first row if several
			// share the id.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, false);
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getPaymentMethod, but with the row's Discount loaded in full.
	 */
	public static PaymentMethod getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("payment_methods");
			builder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return createBean(cursor, null, true);
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Lists the 22 column names taking part in a pull: the select columns without the local _id,
	 * keeping the id and sync columns that the push lists leave out.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("type");
		array.put("depletion_type");
		array.put("print_receipt");
		array.put("discount_id");
		array.put("client_required");
		array.put("receipt_type");
		array.put("currency_factor");
		array.put("daily_limit");
		array.put("monthly_limit");
		array.put("position");
		array.put("change_allowed");
		array.put("ask_about_refund_reason");
		array.put("probationary_order");
		array.put("free_sale");
		array.put("open_drawer");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		return array;
	}

	/**
	 * Lists the 19 pushed column names; index for index they must match the values getPushableRow
	 * writes, since the row carries no keys.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("type");
		array.put("depletion_type");
		array.put("print_receipt");
		array.put("discount_id");
		array.put("client_required");
		array.put("receipt_type");
		array.put("currency_factor");
		array.put("daily_limit");
		array.put("monthly_limit");
		array.put("position");
		array.put("change_allowed");
		array.put("ask_about_refund_reason");
		array.put("probationary_order");
		array.put("free_sale");
		array.put("open_drawer");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		return array;
	}

	/**
	 * Writes one bean's values by position, in the order of getPushableAttributes. JSONArray.put
	 * appends a null as an entry, so a missing value still takes its slot and later values keep
	 * their positions.
	 */
	public static JSONArray getPushableRow(PaymentMethod paymentMethod, WelroRiaDateInferface dateParser)
			throws JSONException {
		JSONArray rowArray = new JSONArray();
		rowArray.put(paymentMethod.getName() != null ? paymentMethod.getName() : null);
		rowArray.put(paymentMethod.getType() != null ? paymentMethod.getType() : null);
		rowArray.put(paymentMethod.getDepletionType() != null ? paymentMethod.getDepletionType() : null);
		rowArray.put(paymentMethod.isPrintReceipt());
		rowArray.put(paymentMethod.getDiscount() != null ? paymentMethod.getDiscount().getId().toString() : null);
		rowArray.put(paymentMethod.isClientRequired());
		rowArray.put(paymentMethod.getReceiptType() != null ? paymentMethod.getReceiptType().toString() : null);
		rowArray.put(paymentMethod.getCurrencyFactor());
		rowArray.put(paymentMethod.getDailyLimit());
		rowArray.put(paymentMethod.getMonthlyLimit());
		rowArray.put(paymentMethod.getPosition());
		rowArray.put(paymentMethod.isChangeAllowed());
		rowArray.put(paymentMethod.isAskAboutRefundReason());
		rowArray.put(paymentMethod.isProbationaryOrder());
		rowArray.put(paymentMethod.isFreeSale());
		rowArray.put(paymentMethod.isOpenDrawer());
		rowArray.put(paymentMethod.getCreatedAt() != null ? dateParser.parse(paymentMethod.getCreatedAt()) : null);
		rowArray.put(paymentMethod.getUpdatedAt() != null ? dateParser.parse(paymentMethod.getUpdatedAt()) : null);
		rowArray.put(paymentMethod.isActive());
		return rowArray;
	}

	/**
	 * Rebuilds a bean from JSON in the shape sent by the server, reading dates with dateFormat.
	 * Keys read without an isNull check (print_receipt, client_required, currency_factor,
	 * change_allowed, ask_about_refund_reason, probationary_order, active) are required, because
	 * getBoolean and getDouble throw JSONException when a key is missing or null. The discount
	 * becomes a stub holding only its UUID, and _id is never read, so the internal key stays
	 * unset.
	 */
	public static PaymentMethod parseBean(JSONObject object, DateFormat dateFormat) throws Exception {
		PaymentMethod paymentMethod = new PaymentMethod();
		paymentMethod.setName(!object.isNull("name") ? object.getString("name") : null);
		paymentMethod.setType(!object.isNull("type") ? object.getString("type") : null);
		paymentMethod.setDepletionType(!object.isNull("depletion_type") ? object.getString("depletion_type") : null);
		paymentMethod.setPrintReceipt(object.getBoolean("print_receipt"));
		paymentMethod.setDiscount(!object.isNull("discount_id") ? new Discount((UUID.fromString(object.getString("discount_id")))) : null);
		paymentMethod.setClientRequired(object.getBoolean("client_required"));
		paymentMethod.setReceiptType(!object.isNull("receipt_type") ? PaymentType.valueOf(object.getString("receipt_type")) : null);
		paymentMethod.setCurrencyFactor(object.getDouble("currency_factor"));
		paymentMethod.setDailyLimit(!object.isNull("daily_limit") ? object.getDouble("daily_limit") : null);
		paymentMethod.setMonthlyLimit(!object.isNull("monthly_limit") ? object.getDouble("monthly_limit") : null);
		paymentMethod.setPosition(!object.isNull("position") ? object.getInt("position") : null);
		paymentMethod.setChangeAllowed(object.getBoolean("change_allowed"));
		paymentMethod.setAskAboutRefundReason(object.getBoolean("ask_about_refund_reason"));
		paymentMethod.setProbationaryOrder(object.getBoolean("probationary_order"));
		paymentMethod.setFreeSale(!object.isNull("free_sale") ? object.getBoolean("free_sale") : null);
		paymentMethod.setOpenDrawer(!object.isNull("open_drawer") ? object.getBoolean("open_drawer") : null);
		// A malformed id or date value throws here; parse errors reach the caller, since this
		// method declares Exception.
		paymentMethod.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		paymentMethod.setCreatedAt(!object.isNull("created_at") ? dateFormat.parse(object.getString("created_at")) : null);
		paymentMethod.setUpdatedAt(!object.isNull("updated_at") ? dateFormat.parse(object.getString("updated_at")) : null);
		paymentMethod.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateFormat.parse(object.getString("sync_record_last_update")) : null);
		paymentMethod.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		paymentMethod.setActive(object.getBoolean("active"));
		return paymentMethod;
	}

	/**
	 * Re-reads the bean's row by id and overwrites its fields in place, returning that same
	 * object. Returns null when the bean is null, its row is gone, or the query fails, including
	 * when its id is null, since toString then throws inside the try.
	 */
	public static PaymentMethod refresh(PaymentMethod paymentMethod) {
		Cursor cursor = null;
		try {
			if (paymentMethod != null) {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("payment_methods");
				builder.appendWhere("id = \"" + paymentMethod.getId().toString() + "\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, paymentMethod, false);
				}
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same as refresh, but loads the Discount in full through createBean with full set.
	 */
	public static PaymentMethod refreshFull(PaymentMethod paymentMethod) {
		Cursor cursor = null;
		try {
			if (paymentMethod != null) {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("payment_methods");
				builder.appendWhere("id = \"" + paymentMethod.getId().toString() + "\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					return createBean(cursor, paymentMethod, true);
				}
			}
		} catch (Exception exception) {
			Log.e("TableWelroRia", exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Writes all beans with INSERT OR REPLACE, so a row that conflicts on a uniqueness constraint
	 * is deleted and the new one inserted in its place. Every statement is built before any runs,
	 * then each execSQL stands alone, so a failure partway leaves earlier batches written and
	 * throws out of the method. An empty list does nothing.
	 */
	public static void persist(List<PaymentMethod> paymentMethods) throws SQLException {
		if (!paymentMethods.isEmpty()) {
			long timeCounter = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertPaymentMethod(paymentMethods);
			ArrayList<String> sqls = new ArrayList<String>();
			// rows are written in batches of at most 20 per statement
			do {
				StringBuilder sql = new StringBuilder();
				sql.append("INSERT OR REPLACE INTO ");
				sql.append("payment_methods");
				sql.append(" ");
				sql.append(builder.getColumns());
				sql.append(" VALUES ");
				sql.append(builder.getNumberOfValues(20));
				sql.append(";");
				sqls.add(sql.toString());
			} while (builder.isNext());
			for (String sql : sqls) {
				database.execSQL(sql);
			}
			// Logs the elapsed milliseconds for the whole write.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - timeCounter));
		}
	}

	/**
	 * Single-bean write with the same INSERT OR REPLACE rule, asking the builder for one row of
	 * values; a null bean does nothing.
	 */
	public static void persist(PaymentMethod paymentMethod) throws SQLException {
		if (paymentMethod != null) {
			long timeCounter = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertPaymentMethod(paymentMethod);
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT OR REPLACE INTO ");
			sql.append("payment_methods");
			sql.append(" ");
			sql.append(builder.getColumns());
			sql.append(" VALUES ");
			sql.append(builder.getNumberOfValues(1));
			sql.append(";");
			database.execSQL(sql.toString());
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - timeCounter));
		}
	}

	/**
	 * Runs the SET text from builder.build() on rows matching a raw SQL condition. A null where
	 * skips the statement entirely rather than running an UPDATE with no condition.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		if (where != null) {
			long timeCounter = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ");
			sql.append("payment_methods");
			sql.append(" SET ");
			sql.append(builder.build());
			sql.append(" WHERE ");
			sql.append(where);
			sql.append(";");
			database.execSQL(sql.toString());
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - timeCounter));
		}
	}

	/**
	 * Updates the one row whose id equals the bean's UUID, quoted with single quotes.
	 * StringBuilder.append writes a null id as the text null, so the condition becomes id='null'.
	 * A null bean does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder builder, PaymentMethod paymentMethod) throws SQLException {
		if (paymentMethod != null) {
			long timeCounter = System.currentTimeMillis();
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ");
			sql.append("payment_methods");
			sql.append(" SET ");
			sql.append(builder.build());
			sql.append(" WHERE ");
			sql.append("id");
			sql.append("='");
			sql.append(paymentMethod.getId());
			sql.append("'");
			sql.append(";");
			database.execSQL(sql.toString());
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - timeCounter));
		}
	}
}

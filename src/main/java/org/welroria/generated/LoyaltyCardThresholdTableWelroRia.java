/*
 * Maps the loyalty_card_thresholds SQLite table to LoyaltyCardThreshold beans and to JSON for
 * exchange. Read methods query with the fixed select projection, then hand each cursor row to
 * createBean, which decodes columns by position, so select and createBean must stay in the same
 * order. Writes go the other way: getInsertLoyaltyCardThreshold fills a WelroRiaInsertBuilder that
 * persist turns into INSERT OR REPLACE statements, while the update methods splice a
 * WelroRiaUpdateBuilder into UPDATE text. The push, pull and JSON methods mirror the same columns,
 * each attribute list matching the order its row method writes.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.LoyaltyCardThreshold;
import com.galmelor.poslib.db.beans.LoyaltyCardType;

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

public class LoyaltyCardThresholdTableWelroRia {
	/**
	 * Projection used by getEmpty, fetching just the id column so createEmpty finds it at index 0.
	 */
	public static String[] selectID = {"id"};

	/**
	 * Column order is a contract: createBean reads index 0 as type through index 10 as active, so
	 * adding or moving a name here needs the same change there. Both id, the UUID text, and _id, a
	 * long read into the internal ID, are fetched.
	 */
	public static String[] select = {"type","loyalty_card_type_id","threshold_value","discount_percent","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};

	public static List<LoyaltyCardThreshold> get(String where, String orderBy) {
		// Passes limit 0 and offset -1, which fail the limit test in the four-argument overload,
		// so every matching row is returned.
		return get(where, orderBy, 0, -1);
	}

	/** Returns a List of LoyaltyCardThreshold resulting from the where string. **/
	public static List<LoyaltyCardThreshold> get(String where, String orderBy, int limit, int offset) {
		List<LoyaltyCardThreshold> results = new ArrayList<LoyaltyCardThreshold>();

		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");
			// The caller's where text is appended verbatim as SQL, with no bound arguments.
			query.appendWhere(where);

			String limitStr = null;
			// SQLite reads "offset,limit" as skip then take: limit 20 and offset 40 give "40,20",
			// rows 41 to 60. A limit of 0 or below, or a negative offset, leaves limitStr null and
			// the query unbounded.
			if(limit > 0 && offset > -1)
				limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while (c.moveToNext()) {
				// Passing full as false gives each bean a card type holding only its UUID, with no
				// extra query.
				results.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			// Any failure, including one mid-loop, is only logged; the caller receives whatever
			// beans were built before it, possibly an empty list.
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return results;
	}

	public static List<LoyaltyCardThreshold> getFull(String where, String orderBy) {
		return getFull(where, orderBy, 0, -1);
	}

	/** Returns a List of LoyaltyCardThreshold resulting from the where string. **/
	public static List<LoyaltyCardThreshold> getFull(String where, String orderBy, int limit, int offset) {
		List<LoyaltyCardThreshold> results = new ArrayList<LoyaltyCardThreshold>();

		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");
			query.appendWhere(where);

			String limitStr = null;
			if(limit > 0 && offset > -1)
				limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while (c.moveToNext()) {
				// With full true, createBean runs one more card-type query per row, so a page of n
				// rows costs n+1 queries.
				results.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return results;
	}

	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> results = new ArrayList<WelroRiaInterface>();

		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");
			query.appendWhere(where);

			String limitStr = null;
			if(limit > 0 && offset > -1)
				limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
			c = query.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitStr);
			while (c.moveToNext()) {
				// createEmpty fills only the id, so these results carry nothing else from the row.
				results.add((WelroRiaInterface)createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return results;
	}

	/** Returns a List of LoyaltyCardThreshold of the whole table. **/
	public static List<LoyaltyCardThreshold> getAll(String orderBy, int limit, int offset) {
		List<LoyaltyCardThreshold> results = new ArrayList<LoyaltyCardThreshold>();

		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			// No where clause is appended, so the whole table is read, still subject to orderBy
			// and paging.
			query.setTables("loyalty_card_thresholds");

			String limitStr = null;
			if(limit > 0 && offset > -1)
				limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while (c.moveToNext()) {
				results.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return results;
	}

	public static List<LoyaltyCardThreshold> getFullAll(String orderBy, int limit, int offset) {
		List<LoyaltyCardThreshold> results = new ArrayList<LoyaltyCardThreshold>();

		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");

			String limitStr = null;
			if(limit > 0 && offset > -1)
				limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitStr);
			while (c.moveToNext()) {
				results.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return results;
	}

	/** Returns the first LoyaltyCardThreshold of the query corresponding to the where String. **/
	public static LoyaltyCardThreshold getFirst(String where, String orderBy, int limit, int offset) {
		// The whole query runs and the first row is taken; the limit is not forced to 1, so
		// passing limit 1 keeps the read to one row. Null comes back when nothing matched or the
		// query failed.
		List<LoyaltyCardThreshold> res = get(where, orderBy, limit, offset);
		if(res.size() > 0)
			return res.get(0);
		return null;
	}

	public static LoyaltyCardThreshold getFirstFull(String where, String orderBy, int limit, int offset) {
		List<LoyaltyCardThreshold> res = getFull(where, orderBy, limit, offset);
		if(res.size() > 0)
			return res.get(0);
		return null;
	}

	public static LoyaltyCardThreshold getFirst(String where, String orderBy) {
		List<LoyaltyCardThreshold> res = get(where, orderBy);
		if(res.size() > 0)
			return res.get(0);
		return null;
	}

	public static LoyaltyCardThreshold getFirstFull(String where, String orderBy) {
		List<LoyaltyCardThreshold> res = getFull(where, orderBy);
		if(res.size() > 0)
			return res.get(0);
		return null;
	}

	/** Returns the LoyaltyCardThreshold of the given ID. **/
	public static LoyaltyCardThreshold getLoyaltyCardThreshold(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");
			// The UUID string is wrapped in double quotes; SQLite treats a double-quoted token
			// that names no column as a string literal, so it is compared as text against id. A
			// null id throws inside the try and ends as a logged null result.
			query.appendWhere("id = \"" + id.toString() + "\"");

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// Only the first row is read; no match returns null.
			if (c.moveToFirst()) {
				return createBean(c, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return null;
	}

	public static LoyaltyCardThreshold getFull(UUID id) {
		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");
			query.appendWhere("id = \"" + id.toString() + "\"");

			c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
				return createBean(c, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return null;
	}

	/**
	 * Fills bean from the current cursor row, creating one when bean is null; refresh and
	 * refreshFull pass an existing bean so it is overwritten in place. Each nullable column maps
	 * to null rather than a default, and times are stored as epoch milliseconds, so 86400000
	 * becomes one day after the epoch.
	 */
	public static LoyaltyCardThreshold createBean(Cursor c, LoyaltyCardThreshold bean, boolean full) {
		if(bean == null) {
			bean = new LoyaltyCardThreshold();
		}

		// The stored text must be a ThresholdType constant name; valueOf throws otherwise, and the
		// calling read method logs it.
		bean.setType(c.getString(0) != null ? LoyaltyCardThreshold.ThresholdType.valueOf(c.getString(0)) : null);
		// With full, the card type is looked up through LoyaltyCardTypeTableWelroRia by its UUID;
		// otherwise a LoyaltyCardType wrapping only the UUID is built.
		bean.setCardType(c.getString(1) != null ? (full ? LoyaltyCardTypeTableWelroRia.getLoyaltyCardType(UUID.fromString(c.getString(1))) : new LoyaltyCardType(UUID.fromString(c.getString(1)))) : null);
		bean.setThresholdValue(!c.isNull(2) ? c.getDouble(2) : null);
		bean.setDiscountPercent(!c.isNull(3) ? c.getDouble(3) : null);
		bean.setId(c.getString(4) != null ? UUID.fromString(c.getString(4)) : null);
		bean.setInternalID(!c.isNull(5) ? c.getLong(5) : null);
		bean.setCreatedAt(!c.isNull(6) ? new Date(c.getLong(6)) : null);
		bean.setUpdatedAt(!c.isNull(7) ? new Date(c.getLong(7)) : null);
		bean.setLastSyncAt(!c.isNull(8) ? new Date(c.getLong(8)) : null);
		bean.setSyncOrder(!c.isNull(9) ? c.getLong(9) : null);
		// active is stored as an integer; any value above 0 reads as true, so 0 or a negative
		// value reads as false.
		bean.setActive(!c.isNull(10) ? c.getInt(10) > 0 : null);
		return bean;
	}

	/**
	 * Sets the id with the getter matching the column's storage type; a NULL id matches no case
	 * and leaves the bean's id unset.
	 */
	public static LoyaltyCardThreshold createEmpty(Cursor c) {
		LoyaltyCardThreshold bean = new LoyaltyCardThreshold();

		switch(c.getType(0)) {
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(c.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(c.getInt(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(c.getString(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(c.getBlob(0));
			break;
		}
		return bean;
	}

	public static long countOf(String where) {
		long result = 0;
		// count(id) skips rows whose id is NULL, so such rows are not counted.
		String[] projection = {"count(id) "};
		Cursor c = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("loyalty_card_thresholds");
			query.appendWhere(where);

			c = query.query(WelroRiaDatabaseHelper.getDB(), projection, null, null, null, null, null, null);
			while (c.moveToNext()) {
				// The aggregate yields one row; result stays 0 if the query fails.
				result = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return result;
	}
	
	public static void persist(LoyaltyCardThreshold object) throws SQLException {
		// A null object is ignored without touching the database.
		if(object == null) return;

		long start = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertLoyaltyCardThreshold(object);

		// INSERT OR REPLACE deletes any row that conflicts on a unique or primary key before
		// inserting, so persisting an existing bean overwrites the whole row rather than merging
		// fields.
		db.execSQL("INSERT OR REPLACE INTO " + "loyalty_card_thresholds" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");

		// Logs the elapsed milliseconds of the write.
		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-start));
	}
	public static void persist(List<LoyaltyCardThreshold> listObject) throws SQLException {
		// Returns before touching the builder, because the loop below always emits at least one
		// statement.
		if(listObject.isEmpty()) return;

		long start = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertLoyaltyCardThreshold(listObject);

		// One statement per batch of up to 20 rows
		ArrayList<String> statements = new ArrayList<String>();
		// The do-while builds a statement before asking isNext, which is why the empty-list guard
		// has to come first.
		do {
			statements.add("INSERT OR REPLACE INTO " + "loyalty_card_thresholds" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
		} while(builder.isNext());

		// All statements are built before the first executes, and each runs on its own, so a
		// failure partway leaves earlier batches written.
		for(String statement: statements) {
			db.execSQL(statement);
		}

		Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()-start));
	}

	/**
	 * Values are put in the same column order and encoding that createBean decodes: text through
	 * sqlEscapeString, which wraps it in single quotes and doubles any inner quote, numbers as
	 * they are, and dates as getTime milliseconds.
	 */
	public static WelroRiaInsertBuilder getInsertLoyaltyCardThreshold(LoyaltyCardThreshold object) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

		builder.put("type", object.getType() != null ? DatabaseUtils.sqlEscapeString(object.getType().toString()) : null);
		builder.put("loyalty_card_type_id", object.getCardType() != null ? DatabaseUtils.sqlEscapeString(object.getCardType().getId().toString()) : null);
		builder.put("threshold_value", object.getThresholdValue() != null ? object.getThresholdValue() : null);
		builder.put("discount_percent", object.getDiscountPercent() != null ? object.getDiscountPercent() : null);
		builder.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
		builder.put("_id", object.getInternalID() != null ? object.getInternalID() : null);
		builder.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
		builder.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", object.getSyncOrder() != null ? object.getSyncOrder() : null);
		builder.put("active", object.isActive() != null ? object.isActive() : null);
		// endBean closes this bean's row in the builder.
		builder.endBean();

		return builder;
	}

	public static WelroRiaInsertBuilder getInsertLoyaltyCardThreshold(List<LoyaltyCardThreshold> listObject) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

		// Puts each bean's columns in the same order as the single-bean form, closing each with
		// endBean so the builder holds one row per list element.
		for(LoyaltyCardThreshold object: listObject) {			builder.put("type", object.getType() != null ? DatabaseUtils.sqlEscapeString(object.getType().toString()) : null);
			builder.put("loyalty_card_type_id", object.getCardType() != null ? DatabaseUtils.sqlEscapeString(object.getCardType().getId().toString()) : null);
			builder.put("threshold_value", object.getThresholdValue() != null ? object.getThresholdValue() : null);
			builder.put("discount_percent", object.getDiscountPercent() != null ? object.getDiscountPercent() : null);
			builder.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
			builder.put("_id", object.getInternalID() != null ? object.getInternalID() : null);
			builder.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
			builder.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", object.getSyncOrder() != null ? object.getSyncOrder() : null);
			builder.put("active", object.isActive() != null ? object.isActive() : null);
			builder.endBean();

		}

		return builder;
	}

	/**
	 * Reloads object from its row by id and overwrites it in place, returning the same instance; a
	 * null object or a missing row returns null without changing object, and a null id throws
	 * inside the try and also ends in null.
	 */
	public static LoyaltyCardThreshold refresh(LoyaltyCardThreshold object) {
		Cursor c = null;
		try {
			if(object != null) {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("loyalty_card_thresholds");
				query.appendWhere("id = \"" + object.getId().toString() + "\"");

				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (c.moveToFirst()) {
					return createBean(c, object, false);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return null;
	}

	public static LoyaltyCardThreshold refreshFull(LoyaltyCardThreshold object) {
		Cursor c = null;
		try {
			if(object != null) {
				SQLiteQueryBuilder query = new SQLiteQueryBuilder();
				query.setTables("loyalty_card_thresholds");
				query.appendWhere("id = \"" + object.getId().toString() + "\"");

				c = query.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (c.moveToFirst()) {
					// This passes full as true, so the card type is loaded by its own query.
					return createBean(c, object, true);
				}
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if(c != null) c.close();
		}
		return null;
	}

	public static void update(WelroRiaUpdateBuilder builder, String condition) throws SQLException {
		// A null condition skips the update; otherwise condition is used verbatim after WHERE and
		// decides which rows change.
		if(condition == null) return;

		long start = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		// builder.build() supplies the text of the SET list.
		db.execSQL("UPDATE " + "loyalty_card_thresholds" + " SET " + builder.build() + " WHERE " + condition + ";");

		Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-start));
	}

	public static void update(WelroRiaUpdateBuilder builder, LoyaltyCardThreshold object) throws SQLException {
		if(object == null) return;

		long start = System.currentTimeMillis();

		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		// Matches on id in single quotes, using the string form of the bean's id.
		db.execSQL("UPDATE " + "loyalty_card_thresholds" + " SET " + builder.build() + " WHERE " + "id" + "='" + object.getId() + "'" + ";");

		Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()-start));
	}

	public static JSONArray getPushableAttributes() throws JSONException {
		// Lists the columns sent out, in the positions getPushableRow fills; id, _id and the two
		// sync columns are left out.
		JSONArray a = new JSONArray();
		a.put("type");
		a.put("loyalty_card_type_id");
		a.put("threshold_value");
		a.put("discount_percent");
		a.put("created_at");
		a.put("updated_at");
		a.put("active");
		return a;
	}

	public static JSONArray getPushableRow(LoyaltyCardThreshold object, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray a = new JSONArray();
		a.put(object.getType() != null ? object.getType().toString() : null);
		a.put(object.getCardType() != null ? object.getCardType().getId().toString() : null);
		a.put(object.getThresholdValue() != null ? object.getThresholdValue() : null);
		a.put(object.getDiscountPercent() != null ? object.getDiscountPercent() : null);
		// Dates go through dateInterface instead of being sent as raw milliseconds.
		a.put(object.getCreatedAt() != null ? dateInterface.parse(object.getCreatedAt()) : null);
		a.put(object.getUpdatedAt() != null ? dateInterface.parse(object.getUpdatedAt()) : null);
		a.put(object.isActive());

		return a;
	}

	public static JSONArray getPullableAttributes() throws JSONException {
		// Pulled rows carry three more keys than pushed ones, id, sync_record_last_update and
		// sync_order_column, which parseBean reads.
		JSONArray a = new JSONArray();
		a.put("type");
		a.put("loyalty_card_type_id");
		a.put("threshold_value");
		a.put("discount_percent");
		a.put("id");
		a.put("created_at");
		a.put("updated_at");
		a.put("sync_record_last_update");
		a.put("sync_order_column");
		a.put("active");
		return a;
	}

	public static LoyaltyCardThreshold parseBean(JSONObject object, DateFormat dateParser) throws Exception {
		// Nullable keys are checked with isNull first; threshold_value, discount_percent and
		// active are read directly, so a missing or unconvertible value makes org.json throw
		// JSONException. Dates must match dateParser's pattern or parse throws. The card type
		// holds only its UUID, and _id is never set.
		LoyaltyCardThreshold item = new LoyaltyCardThreshold();
		item.setType(!object.isNull("type") ? LoyaltyCardThreshold.ThresholdType.valueOf(object.getString("type")) : null);
		item.setCardType(!object.isNull("loyalty_card_type_id") ? new LoyaltyCardType(UUID.fromString(object.getString("loyalty_card_type_id"))) : null);
		item.setThresholdValue(object.getDouble("threshold_value"));
		item.setDiscountPercent(object.getDouble("discount_percent"));
		item.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		item.setCreatedAt(!object.isNull("created_at") ? dateParser.parse(object.getString("created_at")) : null);
		item.setUpdatedAt(!object.isNull("updated_at") ? dateParser.parse(object.getString("updated_at")) : null);
		item.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateParser.parse(object.getString("sync_record_last_update")) : null);
		item.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		item.setActive(object.getBoolean("active"));
		return item;
	}

	public static JSONObject getJSONObject(LoyaltyCardThreshold item, WelroRiaDateInferface dateInterface) throws JSONException {
		// Same fields as getPushableRow but keyed by name; org.json's put with a null value
		// removes the key, so null type, card type or dates are absent rather than JSON null.
		JSONObject object = new JSONObject();
		object.put("type", item.getType() != null ? item.getType().toString() : null);
		object.put("loyalty_card_type_id", item.getCardType() != null ? item.getCardType().getId().toString() : null);
		object.put("threshold_value", item.getThresholdValue());
		object.put("discount_percent", item.getDiscountPercent());
		object.put("created_at", item.getCreatedAt() != null ? dateInterface.parse(item.getCreatedAt()) : null);
		object.put("updated_at", item.getUpdatedAt() != null ? dateInterface.parse(item.getUpdatedAt()) : null);
		object.put("active", item.isActive());
		return object;
	}
}

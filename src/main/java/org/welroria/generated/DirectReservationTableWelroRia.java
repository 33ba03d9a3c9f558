/*
 * Stores, reads and converts DirectReservation records for the SQLite table public_reservations,
 * and turns them into JSON or out of it. Writes flow from a bean through
 * getInsertDirectReservation into a WelroRiaInsertBuilder and then into INSERT OR REPLACE text, or
 * through a caller-filled WelroRiaUpdateBuilder into an UPDATE. Reads run a SQLiteQueryBuilder
 * over the column array select, and createBean maps each row back by column position. The "Full"
 * readers load the linked User through UserTableWelroRia, while the other readers attach a User
 * that holds only its UUID. The read methods catch any exception and log it, then return what they
 * have: a list, null or zero.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.DirectReservation;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;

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

public class DirectReservationTableWelroRia {

	/**
	 * Only getEmpty uses this array, and createEmpty reads its single column at position 0.
	 */
	public static String[] selectID = new String[] { "id" };
	/**
	 * createBean reads these 17 columns by index 0 to 16 in exactly this order, so adding,
	 * removing or reordering an entry means changing the positions in createBean too.
	 */
	public static String[] select = new String[] { "requested_at", "guests_count", "note", "status", "reject_note", "url", "user_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source" };

	/**
	 * A null bean makes this a no-op. With INSERT OR REPLACE, a row that clashes with the new one
	 * under the table's key constraints is replaced instead of making the statement fail.
	 */
	public static void persist(DirectReservation bean) throws SQLException {
		if (bean != null) {
			long currentTimeMillis = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			WelroRiaInsertBuilder builderDirectReservation = getInsertDirectReservation(bean);
			// The values go straight into the SQL text and are not bound parameters, which is why
			// getInsertDirectReservation has already turned each string into a quoted literal.
			db.execSQL("INSERT OR REPLACE INTO " + "public_reservations" + " " + builderDirectReservation.getColumns() + " VALUES " + builderDirectReservation.getNumberOfValues(1) + ";");

			// Logs the elapsed time in milliseconds.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - currentTimeMillis));
		}
	}

	/**
	 * The list must not be null, because isEmpty is called on it; an empty list does nothing.
	 */
	public static void persist(List<DirectReservation> list) throws SQLException {
		if (!list.isEmpty()) {
			long currentTimeMillis = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			WelroRiaInsertBuilder builderList = getInsertDirectReservation(list);
			ArrayList<String> sqlInsert = new ArrayList<String>();
			// Every statement string is built before any of them runs. The do-while always builds
			// at least one statement, asking the builder for the next group through
			// getNumberOfValues(20), and keeps going while isNext() returns true.
			do {
				sqlInsert.add("INSERT OR REPLACE INTO " + "public_reservations" + " " + builderList.getColumns() + " VALUES " + builderList.getNumberOfValues(20) + ";");
			} while (builderList.isNext());

			for (String sql : sqlInsert) {
				db.execSQL(sql);
			}

			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - currentTimeMillis));
		}
	}

	/**
	 * Fills the given bean, or a new one when it is null, from the cursor's current row. It relies
	 * on the row having the columns of select in that order. A NULL column sets the field to null.
	 * Exceptions from malformed UUIDs or unknown enum names reach the caller.
	 */
	public static DirectReservation createBean(Cursor c, DirectReservation bean, boolean fetchChildrens) {
		// New bean
		if (bean == null) {
			bean = new DirectReservation();
		}

		int positionRequestedAt = 0;
		// Timestamps are stored as epoch milliseconds, the value of getTime() written at insert,
		// so the long is wrapped back into a Date.
		bean.setRequestedAt(!c.isNull(positionRequestedAt) ? new Date(c.getLong(positionRequestedAt)) : null);
		int positionGuestsCount = 1;
		bean.setGuestsCount(!c.isNull(positionGuestsCount) ? c.getInt(positionGuestsCount) : null);
		int positionNote = 2;
		bean.setNote(c.getString(positionNote));
		int positionStatus = 3;
		// CartStatus.valueOf throws IllegalArgumentException when the stored text is not exactly
		// the name of a constant.
		bean.setStatus(c.getString(positionStatus) != null ? CartStatus.valueOf(c.getString(positionStatus)) : null);
		int positionRejectNote = 4;
		bean.setRejectNote(c.getString(positionRejectNote));
		int positionUrl = 5;
		bean.setUrl(c.getString(positionUrl));
		int positionDirectUser = 6;
		// When fetchChildrens is true, the User is loaded in full, one lookup for each row.
		// Otherwise a User holding only the UUID is attached. UUID.fromString throws on malformed
		// text.
		bean.setDirectUser(c.getString(positionDirectUser) != null ? (fetchChildrens ? UserTableWelroRia.getUser(UUID.fromString(c.getString(positionDirectUser))) : new User(UUID.fromString(c.getString(positionDirectUser)))) : null);
		int positionId = 7;
		bean.setId(c.getString(positionId) != null ? UUID.fromString(c.getString(positionId)) : null);
		int positionInternalID = 8;
		bean.setInternalID(!c.isNull(positionInternalID) ? c.getLong(positionInternalID) : null);
		int positionCreatedAt = 9;
		bean.setCreatedAt(!c.isNull(positionCreatedAt) ? new Date(c.getLong(positionCreatedAt)) : null);
		int positionUpdatedAt = 10;
		bean.setUpdatedAt(!c.isNull(positionUpdatedAt) ? new Date(c.getLong(positionUpdatedAt)) : null);
		int positionLastSyncAt = 11;
		bean.setLastSyncAt(!c.isNull(positionLastSyncAt) ? new Date(c.getLong(positionLastSyncAt)) : null);
		int positionSyncOrder = 12;
		bean.setSyncOrder(!c.isNull(positionSyncOrder) ? c.getLong(positionSyncOrder) : null);
		int positionActive = 13;
		// Booleans are kept as integers: any value above 0 reads as true, 0 or a negative value
		// reads as false, and NULL stays null.
		bean.setActive(!c.isNull(positionActive) ? (c.getInt(positionActive) > 0) : null);
		int positionSynced = 14;
		bean.setSynced(!c.isNull(positionSynced) ? (c.getInt(positionSynced) > 0) : null);
		int positionReadOnly = 15;
		bean.setReadOnly(!c.isNull(positionReadOnly) ? (c.getInt(positionReadOnly) > 0) : null);
		int positionSource = 16;
		// The text must match a Source constant name, or valueOf throws.
		bean.setSource(c.getString(positionSource) != null ? PushableAbstractBean.Source.valueOf(c.getString(positionSource)) : null);

		return bean;
	}

	/**
	 * Builds a bean that has only its id set, from column 0 of a selectID query. setId is called
	 * with the value in the Java type that matches its SQLite storage class, for example an
	 * integer-typed cell gives an Integer. A NULL cell leaves the id unset.
	 */
	public static DirectReservation createEmpty(Cursor c) {
		DirectReservation bean = new DirectReservation();

		int positionId = 0;
		switch (c.getType(positionId)) {
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(Integer.valueOf(c.getInt(positionId)));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(Float.valueOf(c.getFloat(positionId)));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(c.getBlob(positionId));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(c.getString(positionId));
			break;
		case Cursor.FIELD_TYPE_NULL:
		default:
			break;
		}

		return bean;
	}

	/**
	 * For each bean it puts the same 17 columns in the same order as select, then calls endBean.
	 * Strings become quoted SQL literals through sqlEscapeString, for example it's becomes
	 * 'it''s'. Dates become epoch milliseconds, numbers and booleans are passed as they are, and
	 * absent values are passed as null.
	 */
	public static WelroRiaInsertBuilder getInsertDirectReservation(List<DirectReservation> list) {
		WelroRiaInsertBuilder b = new WelroRiaInsertBuilder();
		for (DirectReservation bean : list) {

			b.put("requested_at", bean.getRequestedAt() != null ? bean.getRequestedAt().getTime() : null);
			b.put("guests_count", bean.getGuestsCount());
			b.put("note", bean.getNote() != null ? DatabaseUtils.sqlEscapeString(bean.getNote()) : null);
			b.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
			b.put("reject_note", bean.getRejectNote() != null ? DatabaseUtils.sqlEscapeString(bean.getRejectNote()) : null);
			b.put("url", bean.getUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getUrl()) : null);
			// A non-null linked User must have a non-null id, or getId().toString() throws
			// NullPointerException.
			b.put("user_id", bean.getDirectUser() != null ? DatabaseUtils.sqlEscapeString(bean.getDirectUser().getId().toString()) : null);
			b.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			b.put("_id", bean.getInternalID());
			b.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			b.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			b.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			b.put("sync_order_column", bean.getSyncOrder());
			b.put("active", bean.isActive());
			b.put("is_synced", bean.isSynced());
			b.put("is_read_only", bean.isReadOnly());
			b.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);

			// Called once per bean, after all of its puts.
			b.endBean();
		}
		return b;
	}

	/**
	 * Writes the same columns as the list overload, for a single row; both methods must stay in
	 * step with each other and with select.
	 */
	public static WelroRiaInsertBuilder getInsertDirectReservation(DirectReservation bean) {
		WelroRiaInsertBuilder b = new WelroRiaInsertBuilder();

		b.put("requested_at", bean.getRequestedAt() != null ? bean.getRequestedAt().getTime() : null);
		b.put("guests_count", bean.getGuestsCount());
		b.put("note", bean.getNote() != null ? DatabaseUtils.sqlEscapeString(bean.getNote()) : null);
		b.put("status", bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
		b.put("reject_note", bean.getRejectNote() != null ? DatabaseUtils.sqlEscapeString(bean.getRejectNote()) : null);
		b.put("url", bean.getUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getUrl()) : null);
		b.put("user_id", bean.getDirectUser() != null ? DatabaseUtils.sqlEscapeString(bean.getDirectUser().getId().toString()) : null);
		b.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		b.put("_id", bean.getInternalID());
		b.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		b.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		b.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		b.put("sync_order_column", bean.getSyncOrder());
		b.put("active", bean.isActive());
		b.put("is_synced", bean.isSynced());
		b.put("is_read_only", bean.isReadOnly());
		b.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);

		b.endBean();
		return b;
	}

	/**
	 * A null bean makes this a no-op. The SET clause is whatever builder.build() returns.
	 */
	public static void update(WelroRiaUpdateBuilder builder, DirectReservation bean) throws SQLException {
		if (bean != null) {
			long currentTimeMillis = System.currentTimeMillis();

			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			String beanQuery = builder.build();
			// The row is matched on the id text. A bean with a null id turns into id='null', which
			// only matches a row whose id is that literal text.
			db.execSQL("UPDATE " + "public_reservations" + " SET " + beanQuery + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");

			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - currentTimeMillis));
		}
	}

	/**
	 * where is raw SQL condition text, such as active=1, appended without change. A null where
	 * makes this a no-op.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		if (where != null) {
			long currentTimeMillis = System.currentTimeMillis();

			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

			String beanQuery = builder.build();
			db.execSQL("UPDATE " + "public_reservations" + " SET " + beanQuery + " WHERE " + where + ";");

			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - currentTimeMillis));
		}
	}

	/**
	 * Returns rows matching selection, each with a stub User. If an exception is thrown partway
	 * through, it is logged and the rows read before it are still returned.
	 */
	public static List<DirectReservation> get(String selection, String orderBy) {

		List<DirectReservation> list = new ArrayList<DirectReservation>();
		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere(selection);

			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

			// A new cursor sits before the first row, so moveToNext also moves it to the first
			// row.
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reads every matching row and then takes the first, since no LIMIT is applied; it returns
	 * null when nothing matches.
	 */
	public static DirectReservation getFirst(String selection, String orderBy) {
		List<DirectReservation> list = get(selection, orderBy);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Only when qtyPerPage is greater than 0 and start is at least 0 does this build a LIMIT of
	 * "offset,count". For example, start 40 and qtyPerPage 20 give "40,20", which returns rows 41
	 * to 60 in orderBy order. Any other pair returns all matching rows.
	 */
	public static List<DirectReservation> get(String selection, String orderBy, int qtyPerPage, int start) {

		List<DirectReservation> list = new ArrayList<DirectReservation>();
		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere(selection);

			// LIMIT offset,count
			String limit = null;
			if (qtyPerPage > 0 && start > -1) {
				limit = String.valueOf(start) + "," + String.valueOf(qtyPerPage);
			}
			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);

			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the first row of the requested page, or null when the page is empty.
	 */
	public static DirectReservation getFirst(String selection, String orderBy, int qtyPerPage, int start) {
		List<DirectReservation> list = get(selection, orderBy, qtyPerPage, start);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Works like get, but each row's User is loaded in full from its own table.
	 */
	public static List<DirectReservation> getFull(String selection, String orderBy) {

		List<DirectReservation> list = new ArrayList<DirectReservation>();
		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere(selection);

			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reads every matching row with full Users and then keeps only the first; it returns null when
	 * nothing matches.
	 */
	public static DirectReservation getFirstFull(String selection, String orderBy) {
		List<DirectReservation> list = getFull(selection, orderBy);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Uses the same paging rule as get with paging, with full Users.
	 */
	public static List<DirectReservation> getFull(String selection, String orderBy, int qtyPerPage, int start) {

		List<DirectReservation> list = new ArrayList<DirectReservation>();
		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere(selection);

			// LIMIT offset,count
			String limit = null;
			if (qtyPerPage > 0 && start > -1) {
				limit = String.valueOf(start) + "," + String.valueOf(qtyPerPage);
			}
			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);

			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the first row of the page with its full User, or null.
	 */
	public static DirectReservation getFirstFull(String selection, String orderBy, int qtyPerPage, int start) {
		List<DirectReservation> list = getFull(selection, orderBy, qtyPerPage, start);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Reads the whole table with no condition, with stub Users. Paging follows the same rule, so
	 * qtyPerPage of 0 returns every row.
	 */
	public static List<DirectReservation> getAll(String orderBy, int qtyPerPage, int start) {
		List<DirectReservation> list = new ArrayList<DirectReservation>();
		Cursor cursor = null;
		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// LIMIT offset,count
			String limit = null;
			if (qtyPerPage > 0 && start > -1) {
				limit = String.valueOf(start) + "," + String.valueOf(qtyPerPage);
			}

			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);

			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Reads the whole table with full Users, using the same paging rule.
	 */
	public static List<DirectReservation> getFullAll(String orderBy, int qtyPerPage, int start) {
		List<DirectReservation> list = new ArrayList<DirectReservation>();
		Cursor cursor = null;
		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// LIMIT offset,count
			String limit = null;
			if (qtyPerPage > 0 && start > -1) {
				limit = String.valueOf(start) + "," + String.valueOf(qtyPerPage);
			}
			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);

			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * count(id) skips rows whose id is NULL. The aggregate gives a single row, whose value is
	 * kept. On any error the method logs it and returns 0.
	 */
	public static long countOf(String selection) {
		long count = 0;
		Cursor cursor = null;
		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere(selection);

			String[] columns = new String[] { "count(id) " };
			cursor = db.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);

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
	 * Builds a bean from a JSON object, parsing timestamps with dateFormat. It throws on an
	 * unparsable date, a malformed UUID or an unknown enum name. _id, is_synced and is_read_only
	 * are not read here, so those fields keep the bean's defaults.
	 */
	public static DirectReservation parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
		DirectReservation bean = new DirectReservation();

		bean.setRequestedAt(!json.isNull("requested_at") ? dateFormat.parse(json.getString("requested_at")) : null);
		bean.setGuestsCount(!json.isNull("guests_count") ? json.getInt("guests_count") : null);
		bean.setNote(!json.isNull("note") ? json.getString("note") : null);
		bean.setStatus(!json.isNull("status") ? CartStatus.valueOf(json.getString("status")) : null);
		bean.setRejectNote(!json.isNull("reject_note") ? json.getString("reject_note") : null);
		bean.setUrl(!json.isNull("url") ? json.getString("url") : null);
		bean.setDirectUser(!json.isNull("user_id") ? new User(UUID.fromString(json.getString("user_id"))) : null);
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		bean.setCreatedAt(!json.isNull("created_at") ? dateFormat.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? dateFormat.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? dateFormat.parse(json.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		// This key is read without an isNull check, so it must be present and hold a boolean or
		// the text "true" or "false"; otherwise getBoolean throws JSONException.
		bean.setActive(json.getBoolean("active"));
		bean.setSource(!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null);

		return bean;
	}

	/**
	 * Writes only the fields that can be pushed; the id and sync bookkeeping fields are left out.
	 * JSONObject.put with a null value removes the key, so null fields are missing from the output
	 * rather than written as JSON null.
	 */
	public static JSONObject getJSONObject(DirectReservation bean, WelroRiaDateInferface dateFormater) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("requested_at", bean.getRequestedAt() != null ? dateFormater.parse(bean.getRequestedAt()) : null);
		json.put("guests_count", bean.getGuestsCount());
		json.put("note", bean.getNote() != null ? bean.getNote().toString() : null);
		json.put("status", bean.getStatus() != null ? bean.getStatus().toString() : null);
		json.put("reject_note", bean.getRejectNote() != null ? bean.getRejectNote().toString() : null);
		json.put("url", bean.getUrl() != null ? bean.getUrl().toString() : null);
		json.put("user_id", bean.getDirectUser() != null ? bean.getDirectUser().getId().toString() : null);
		json.put("created_at", bean.getCreatedAt() != null ? dateFormater.parse(bean.getCreatedAt()) : null);
		json.put("updated_at", bean.getUpdatedAt() != null ? dateFormater.parse(bean.getUpdatedAt()) : null);
		json.put("active", bean.isActive());
		json.put("source", bean.getSource() != null ? bean.getSource().toString() : null);

		return json;
	}

	/**
	 * Lists 14 names: the pushable ones plus id, sync_record_last_update and sync_order_column. It
	 * leaves out _id, is_synced and is_read_only.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();

		array.put("requested_at");
		array.put("guests_count");
		array.put("note");
		array.put("status");
		array.put("reject_note");
		array.put("url");
		array.put("user_id");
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
	 * The order of these 11 names must match the order of values in getPushableRow, because the
	 * two arrays are paired by index.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();

		array.put("requested_at");
		array.put("guests_count");
		array.put("note");
		array.put("status");
		array.put("reject_note");
		array.put("url");
		array.put("user_id");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");

		return array;
	}

	/**
	 * Puts values at the same positions as getPushableAttributes, so index 0 is requested_at and
	 * index 10 is source. Any reordering must be made in both methods.
	 */
	public static JSONArray getPushableRow(DirectReservation bean, WelroRiaDateInferface dateFormater) throws JSONException {
		JSONArray array = new JSONArray();

		array.put(bean.getRequestedAt() != null ? dateFormater.parse(bean.getRequestedAt()) : null);
		array.put(bean.getGuestsCount());
		array.put(bean.getNote() != null ? bean.getNote() : null);
		array.put(bean.getStatus() != null ? bean.getStatus().toString() : null);
		array.put(bean.getRejectNote() != null ? bean.getRejectNote() : null);
		array.put(bean.getUrl() != null ? bean.getUrl() : null);
		array.put(bean.getDirectUser() != null ? bean.getDirectUser().getId().toString() : null);
		array.put(bean.getCreatedAt() != null ? dateFormater.parse(bean.getCreatedAt()) : null);
		array.put(bean.getUpdatedAt() != null ? dateFormater.parse(bean.getUpdatedAt()) : null);
		array.put(bean.isActive());
		array.put(bean.getSource() != null ? bean.getSource().toString() : null);

		return array;
	}

	/**
	 * Loads the linked User in full from its own table, unlike refresh.
	 */
	public static DirectReservation refreshFull(DirectReservation bean) {
		// Reloads the row with the bean's id into that same bean, overwrites its fields and
		// returns it. A null bean, a missing row or any error returns null; a null id throws
		// NullPointerException inside the try, which is logged.
		Cursor cursor = null;

		if (bean != null) {
			try {
				// table:
				SQLiteQueryBuilder db = new SQLiteQueryBuilder();
				db.setTables("public_reservations");

				// where:
				db.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");

				cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

				// Only the first matching row is used.
				if (cursor.moveToFirst()) {
					return createBean(cursor, bean, true);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Overwrites the given bean from its stored row, as refreshFull does, but the linked User is
	 * replaced by a stub holding only its UUID. It returns null when the bean is null, when no row
	 * is found or when an error occurs.
	 */
	public static DirectReservation refresh(DirectReservation bean) {
		Cursor cursor = null;

		if (bean != null) {
			try {
				// table:
				SQLiteQueryBuilder db = new SQLiteQueryBuilder();
				db.setTables("public_reservations");

				// where:
				db.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");

				cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

				if (cursor.moveToFirst()) {
					return createBean(cursor, bean, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Looks up one row by id into a new bean with its full User. A null id throws
	 * NullPointerException inside the try, which is logged, and the method returns null, as it
	 * also does when no row is found.
	 */
	public static DirectReservation getFull(UUID id) {

		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere("id" + " = \"" + id.toString() + "\"");

			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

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
	 * Works like getFull(UUID), except that the linked User is a stub holding only its UUID.
	 */
	public static DirectReservation getDirectReservation(UUID id) {

		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere("id" + " = \"" + id.toString() + "\"");

			cursor = db.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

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
	 * Fetches only the id column, using the same selection and paging rules as get, and wraps each
	 * id in an otherwise empty bean through createEmpty. This avoids mapping every column.
	 */
	public static List<WelroRiaInterface> getEmpty(String selection, String orderBy, int qtyPerPage, int start) {

		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;

		try {
			// table:
			SQLiteQueryBuilder db = new SQLiteQueryBuilder();
			db.setTables("public_reservations");

			// where:
			db.appendWhere(selection);

			// LIMIT offset,count
			String limit = null;
			if (qtyPerPage > 0 && start > -1) {
				limit = String.valueOf(start) + "," + String.valueOf(qtyPerPage);
			}
			cursor = db.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit);

			while (cursor.moveToNext()) {
				list.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

}

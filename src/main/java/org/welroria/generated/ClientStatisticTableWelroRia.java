/*
 * Maps ClientStatistic beans to and from rows of the SQLite client_statistics table, and to JSON
 * for sync. Read methods run a SQLiteQueryBuilder query over the select column list, walk the
 * cursor and turn each row into a bean through createBean, which reads columns by their position
 * in that list. The Full variants also load each referenced Client through ClientTableWelroRia.
 * Writes go the other way: bean values are collected into a WelroRiaInsertBuilder and sent as
 * INSERT OR REPLACE statements, or a WelroRiaUpdateBuilder supplies the SET clause of an UPDATE.
 * All state is static, and each call fetches the database from WelroRiaDatabaseHelper.getDB().
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientStatistic;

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
 * Has no instance state. Read methods catch every exception, log it under the tag TableWelroRia
 * and return what they have, rather than throwing.
 */
public class ClientStatisticTableWelroRia {

	/**
	 * Projection used by getEmpty; createEmpty reads the key from index 0, so id must stay the
	 * only and first entry.
	 */
	public static String[] selectID = { "id" };
	/**
	 * createBean reads columns by their position in this list: index 0 is
	 * monthly_distinct_orders_count, 4 is client_id, 5 is id and 11 is active. Reordering the list
	 * or inserting a column without changing createBean shifts every later read.
	 */
	public static String[] select = { "monthly_distinct_orders_count",
			"monthly_distinct_orders_total", "distinct_orders_count",
			"distinct_orders_total", "client_id", "id", "_id", "created_at",
			"updated_at", "sync_record_last_update", "sync_order_column",
			"active" };

	/**
	 * Returns every matching row with no limit. condition is appended as raw WHERE text, so it
	 * must be a complete SQL expression with its own quoting. On any exception the error is logged
	 * and the rows read so far are returned, so an empty list can mean either no match or a
	 * failure.
	 */
	public static List<ClientStatistic> get(String condition, String sortargument) {

		List<ClientStatistic> beans = new ArrayList<ClientStatistic>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere(condition);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
					sortargument, null);

			while (cursor.moveToNext()) {
				ClientStatistic bean = createBean(cursor, null, false);
				beans.add(bean);
			}

		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			// Closing in finally releases the cursor whether the loop finished or threw.
			if (cursor != null)
				cursor.close();
		}

		return beans;
	}
	
	/**
	 * Reads only the id column and builds key-only beans through createEmpty, for callers that
	 * need the identities of a page of rows without the other fields.
	 */
	public static List<WelroRiaInterface> getEmpty(String condition, String sortargument, int rows, int offset) {

		List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere(condition);
			// The limit is passed as offset,rows, which SQLite reads as skip offset, then return
			// rows: rows 20 with offset 40 gives "40,20", the 41st to 60th rows of the ordering.
			// rows of 0 or less, or offset below 0, passes null and so returns all matches.
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null,
					sortargument, rows > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(rows) : null);

			while (cursor.moveToNext()) {
				WelroRiaInterface bean = createEmpty(cursor);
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
	 * Paged form of get; the limit rules are the same as in getEmpty.
	 */
	public static List<ClientStatistic> get(String condition, String sortargument, int rows, int offset) {

		List<ClientStatistic> beans = new ArrayList<ClientStatistic>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere(condition);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
					sortargument, rows > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(rows) : null);

			while (cursor.moveToNext()) {
				ClientStatistic bean = createBean(cursor, null, false);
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
	 * Runs the unlimited get and keeps the first element, so every match is read and built before
	 * the rest are dropped. Returns null when nothing matches or the query failed.
	 */
	public static ClientStatistic getFirst(String condition,
			String sortargument) {

		List<ClientStatistic> beans = ClientStatisticTableWelroRia.get(
				condition, sortargument);

		if (beans.size() > 0)
			return beans.get(0);

		return null;
	}

	/**
	 * Like get, but extract is true, so each row also runs a separate ClientTableWelroRia lookup
	 * to load the full client.
	 */
	public static List<ClientStatistic> getFull(String condition,
			String sortargument) {

		List<ClientStatistic> beans = new ArrayList<ClientStatistic>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere(condition);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
					sortargument, null);

			while (cursor.moveToNext()) {
				// extract true makes createBean call ClientTableWelroRia.getClient for each row,
				// which is one more query per statistic.
				ClientStatistic bean = createBean(cursor, null, true);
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
	 * Paged form of getFull; the limit rules are as in getEmpty.
	 */
	public static List<ClientStatistic> getFull(String condition,
			String sortargument, int rows, int offset) {

		List<ClientStatistic> beans = new ArrayList<ClientStatistic>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere(condition);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
					sortargument, rows > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(rows) : null);

			while (cursor.moveToNext()) {
				ClientStatistic bean = createBean(cursor, null, true);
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
	 * No WHERE clause is appended, so the paging applies to the whole table.
	 */
	public static List<ClientStatistic> getAll(String sortargument, int rows, int offset) {

		List<ClientStatistic> beans = new ArrayList<ClientStatistic>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
					sortargument, rows > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(rows) : null);

			while (cursor.moveToNext()) {
				ClientStatistic bean = createBean(cursor, null, false);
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
	 * Whole-table paged read that also loads each full Client.
	 */
	public static List<ClientStatistic> getFullAll(String sortargument, int rows, int offset) {

		List<ClientStatistic> beans = new ArrayList<ClientStatistic>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null,
					sortargument, rows > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(rows) : null);

			while (cursor.moveToNext()) {
				ClientStatistic bean = createBean(cursor, null, true);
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
	 * First element of the unlimited getFull, or null, so every match and its client are loaded
	 * first.
	 */
	public static ClientStatistic getFirstFull(String condition,
			String sortargument) {

		List<ClientStatistic> beans = ClientStatisticTableWelroRia.getFull(
				condition, sortargument);

		if (beans.size() > 0)
			return beans.get(0);

		return null;
	}

	/**
	 * Looks a row up by its UUID text key. A null id throws inside the try, so the error is logged
	 * and null is returned, the same result as no match.
	 */
	public static ClientStatistic getClientStatistic(UUID id) {

		ClientStatistic bean = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere("id = \"" + id.toString() + "\"");

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

			// Only the first row is used; when moveToFirst is false, bean stays null.
			if (cursor.moveToFirst())
				bean = ClientStatisticTableWelroRia.createBean(cursor, null,
						false);

		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return bean;
	}

	/**
	 * Same lookup as getClientStatistic, but with extract true, so the client is fully loaded.
	 */
	public static ClientStatistic getFull(UUID id) {

		ClientStatistic bean = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere("id = \"" + id.toString() + "\"");

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

			if (cursor.moveToFirst())
				bean = ClientStatisticTableWelroRia.createBean(cursor, null,
						true);

		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return bean;
	}

	/**
	 * Re-reads the row with the bean's id and writes the stored values into that same instance,
	 * which is then returned. Returns null when bean is null, when no row has that id, or when the
	 * read fails; in the failure case the passed bean may already be partly overwritten.
	 */
	public static ClientStatistic refresh(ClientStatistic bean) {
		ClientStatistic beanDeprecated = null;
		if (bean != null) {
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("client_statistics");
				qb.appendWhere("id = \"" + bean.getId().toString() + "\"");

				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null,
						null, null);

				if (cursor.moveToFirst())
					beanDeprecated = ClientStatisticTableWelroRia.createBean(
							cursor, bean, false);

			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return beanDeprecated;
	}

	/**
	 * Same as refresh, but the client reference is replaced with a fully loaded Client.
	 */
	public static ClientStatistic refreshFull(ClientStatistic bean) {
		ClientStatistic beanDeprecated = null;
		if (bean != null) {
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("client_statistics");
				qb.appendWhere("id = \"" + bean.getId().toString() + "\"");

				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null,
						null, null);

				if (cursor.moveToFirst())
					beanDeprecated = ClientStatisticTableWelroRia.createBean(
							cursor, bean, true);

			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return beanDeprecated;
	}

	/**
	 * Fills bean from the current cursor row, or fills a new bean when bean is null, reading
	 * columns by their positions in select. SQL NULL columns become null fields.
	 */
	public static ClientStatistic createBean(Cursor cursor,
			ClientStatistic bean, boolean extract) {
		if (bean == null)
			bean = new ClientStatistic();

		bean.setMonthlyOrdersCount(!cursor.isNull(0) ? cursor.getInt(0) : null);
		bean.setMonthlyOrdersTotal(!cursor.isNull(1) ? cursor.getDouble(1)
				: null);
		bean.setOrdersCount(!cursor.isNull(2) ? cursor.getInt(2) : null);
		bean.setOrdersTotal(!cursor.isNull(3) ? cursor.getDouble(3) : null);
		// client_id becomes a Client. With extract it is fetched through
		// ClientTableWelroRia.getClient; otherwise a Client holding only the UUID is built and its
		// other fields are left unloaded. A null column gives no client, and text that is not a
		// UUID makes UUID.fromString throw, which the calling read method logs.
		bean.setClient(cursor.getString(4) != null ? extract ? ClientTableWelroRia
				.getClient(UUID.fromString(cursor.getString(4)))
				: new Client(UUID.fromString(cursor.getString(4)))
				: null);
		bean.setId(cursor.getString(5) != null ? UUID.fromString(cursor
				.getString(5)) : null);
		bean.setInternalID(!cursor.isNull(6) ? cursor.getLong(6) : null);
		// Timestamps are stored as epoch milliseconds, the same getTime values the insert builders
		// write.
		bean.setCreatedAt(!cursor.isNull(7) ? new Date(cursor.getLong(7))
				: null);
		bean.setUpdatedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8))
				: null);
		bean.setLastSyncAt(!cursor.isNull(9) ? new Date(cursor.getLong(9))
				: null);
		bean.setSyncOrder(!cursor.isNull(10) ? cursor.getLong(10) : null);
		// active is stored as an integer, and any value above 0 reads as true, so 1 gives true and
		// 0 gives false.
		bean.setActive(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null);
		return bean;
	}

	/**
	 * Collects one bean's values in column order and closes the row with endBean. Ids pass through
	 * DatabaseUtils.sqlEscapeString, so they arrive as single-quoted SQL literals. Dates become
	 * epoch milliseconds, and absent values become null.
	 */
	public static WelroRiaInsertBuilder getInsertClientStatistic(ClientStatistic bean) {
		WelroRiaInsertBuilder insertBuilders = new WelroRiaInsertBuilder();
		insertBuilders.put("monthly_distinct_orders_count", bean.getMonthlyOrdersCount());
		insertBuilders.put("monthly_distinct_orders_total", bean.getMonthlyOrdersTotal());
		insertBuilders.put("distinct_orders_count", bean.getOrdersCount());
		insertBuilders.put("distinct_orders_total", bean.getOrdersTotal());
		insertBuilders.put("client_id", bean.getClient() != null ? DatabaseUtils
				.sqlEscapeString(bean.getClient().getId().toString())
				: null);
		insertBuilders.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		insertBuilders.put("_id", bean.getInternalID());
		insertBuilders.put("created_at",
				bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()
						: null);
		insertBuilders.put("updated_at",
				bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()
						: null);
		insertBuilders
				.put("sync_record_last_update",
						bean.getLastSyncAt() != null ? bean.getLastSyncAt()
								.getTime() : null);
		insertBuilders.put("sync_order_column", bean.getSyncOrder());
		insertBuilders.put("active", bean.isActive());
		insertBuilders.endBean();
		return insertBuilders;
	}

	/**
	 * Same mapping as the single-bean form. One endBean per bean means the builder holds one row
	 * per list element, in list order.
	 */
	public static WelroRiaInsertBuilder getInsertClientStatistic(List<ClientStatistic> beans) {
		WelroRiaInsertBuilder insertBuilders = new WelroRiaInsertBuilder();
		for (ClientStatistic bean : beans) {
			insertBuilders.put("monthly_distinct_orders_count", bean.getMonthlyOrdersCount());
			insertBuilders.put("monthly_distinct_orders_total", bean.getMonthlyOrdersTotal());
			insertBuilders.put("distinct_orders_count", bean.getOrdersCount());
			insertBuilders.put("distinct_orders_total", bean.getOrdersTotal());
			insertBuilders.put("client_id", bean.getClient() != null ? DatabaseUtils
					.sqlEscapeString(bean.getClient().getId().toString())
					: null);
			insertBuilders.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			insertBuilders.put("_id", bean.getInternalID());
			insertBuilders.put("created_at",
					bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()
							: null);
			insertBuilders.put("updated_at",
					bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()
							: null);
			insertBuilders
					.put("sync_record_last_update",
							bean.getLastSyncAt() != null ? bean.getLastSyncAt()
									.getTime() : null);
			insertBuilders.put("sync_order_column", bean.getSyncOrder());
			insertBuilders.put("active", bean.isActive());
			insertBuilders.endBean();
		}
		return insertBuilders;
	}

	/**
	 * Writes all beans with INSERT OR REPLACE, so a row whose key conflicts with an existing one
	 * is replaced instead of failing. An empty list does nothing. Every statement is built before
	 * any is run, and they then run one by one in order.
	 */
	public static void persist(List<ClientStatistic> beans) throws SQLException {
		if (beans.isEmpty() == false) {
			long timeStart = System.currentTimeMillis();
			long timeFinish;
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertBuilders = ClientStatisticTableWelroRia
					.getInsertClientStatistic(beans);

			ArrayList<String> insertStatements = new ArrayList<String>();

			// one multi-row statement per batch of up to 20 beans
			do {
				// Because this is a do-while, the first statement is built before isNext is
				// checked; the builder supplies the column list and the next group of value
				// tuples.
				String sql = "INSERT OR REPLACE INTO "
						+ "client_statistics" + " "
						+ insertBuilders.getColumns() + " VALUES "
						+ insertBuilders.getNumberOfValues(20) + ";";
				insertStatements.add(sql);
			} while (insertBuilders.isNext());

			for (String insertStatement : insertStatements)
				db.execSQL(insertStatement);

			timeFinish = System.currentTimeMillis();
			// Logs the elapsed milliseconds for the whole list.
			Log.i("TableWelroRia", "Persist bean: " + (timeFinish - timeStart));
		}
	}

	/**
	 * Single-row form of persist; a null bean is ignored.
	 */
	public static void persist(ClientStatistic bean) throws SQLException {
		if (bean != null) {
			long timeStart = System.currentTimeMillis();
			long timeFinish;
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insertBuilders = ClientStatisticTableWelroRia
					.getInsertClientStatistic(bean);
			String insertStatement = "INSERT OR REPLACE INTO "
					+ "client_statistics" + " "
					+ insertBuilders.getColumns() + " VALUES "
					+ insertBuilders.getNumberOfValues(1) + ";";
			db.execSQL(insertStatement);
			timeFinish = System.currentTimeMillis();
			Log.i("TableWelroRia", "Persist bean: " + (timeFinish - timeStart));
		}
	}

	/**
	 * builder.build() supplies the SET clause text, and the row is chosen by bean.getId() in
	 * single quotes. A null bean is ignored.
	 */
	public static void update(WelroRiaUpdateBuilder builder,
			ClientStatistic bean) throws SQLException {
		if (bean != null) {
			long timeStart = System.currentTimeMillis();
			long timeFinish;
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String updateStatement = "UPDATE " + "client_statistics" + " SET "
					+ builder.build() + " WHERE "
					+ "id" + "='"
					+ bean.getId() + "'" + ";";
			db.execSQL(updateStatement);
			timeFinish = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: " + (timeFinish - timeStart));
		}
	}

	/**
	 * where is inserted as raw SQL. A null where makes the call do nothing, rather than update
	 * every row.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		if (where != null) {
			long timeStart = System.currentTimeMillis();
			long timeFinish;
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String updateStatement = "UPDATE " + "client_statistics" + " SET "
					+ builder.build() + " WHERE "
					+ where + ";";
			db.execSQL(updateStatement);
			timeFinish = System.currentTimeMillis();
			Log.i("TableWelroRia", "Update bean: " + (timeFinish - timeStart));
		}
	}
	
	/**
	 * Paged variant of getFirst: with rows set to 1, only one row is read and built.
	 */
	public static ClientStatistic getFirst(String condition, String sortargument, int rows, int offset) {
		List<ClientStatistic> beans = ClientStatisticTableWelroRia
				.get(condition, sortargument, rows, offset);
		if (beans.size() > 0)
			return beans.get(0);
		return null;
	}
	
	public static ClientStatistic getFirstFull(String condition, String sortargument, int rows, int offset) {
		List<ClientStatistic> beans = ClientStatisticTableWelroRia
				.getFull(condition, sortargument, rows, offset);
		if (beans.size() > 0)
			return beans.get(0);
		return null;
	}

	/**
	 * Builds a bean that holds only its key, read from column 0 of the getEmpty projection. The
	 * setId overload is chosen by the column's SQLite storage type, so an integer key goes through
	 * setId(int) and a text key through setId(String). A NULL key leaves the id unset.
	 */
	public static ClientStatistic createEmpty(Cursor cursor) {
		WelroRiaInterface bean = new ClientStatistic();

		int indexPrimaryKey = 0; // id
		switch (cursor.getType(indexPrimaryKey)) {
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(cursor.getInt(indexPrimaryKey));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(cursor.getFloat(indexPrimaryKey));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(cursor.getString(indexPrimaryKey));
			break;
		case Cursor.FIELD_TYPE_NULL:
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(cursor.getBlob(indexPrimaryKey));
			break;
		}

		return (ClientStatistic) bean;
	}

	/**
	 * Counts the matching rows whose id is not NULL, since count(id) skips NULLs. The aggregate
	 * yields one row, which the loop reads. Returns 0 both when nothing matches and when the query
	 * fails, so the two cases look the same.
	 */
	public static long countOf(String condition) {
		long count = 0;
		Cursor cursor = null;
		try {
			String[] theColumns = { "count(id) " };

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("client_statistics");
			qb.appendWhere(condition);

			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), theColumns, null, null, null, null,
					null, null);

			while (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}

		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return count;
	}
	
	
	/**
	 * Names of the fields sent upward, in the order getPushableRow emits their values, so the two
	 * must change together. id, _id and the sync columns are left out.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
				array.put("monthly_distinct_orders_count");
				array.put("monthly_distinct_orders_total");
				array.put("distinct_orders_count");
				array.put("distinct_orders_total");
				array.put("client_id");
				array.put("created_at");
				array.put("updated_at");
				array.put("active");
		return array;
	}
	
	/**
	 * Fields accepted on pull: the pushable set plus id, sync_record_last_update and
	 * sync_order_column. _id is not included.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
				array.put("monthly_distinct_orders_count");
				array.put("monthly_distinct_orders_total");
				array.put("distinct_orders_count");
				array.put("distinct_orders_total");
				array.put("client_id");
				array.put("id");
				array.put("created_at");
				array.put("updated_at");
				array.put("sync_record_last_update");
				array.put("sync_order_column");
				array.put("active");
		return array;
	}
	
	
	/**
	 * Values in the same order as getPushableAttributes, so position 4 holds the client UUID text
	 * and positions 5 and 6 hold the dates converted by dateInterface.
	 */
	public static JSONArray getPushableRow(ClientStatistic model, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray array = new JSONArray();
		array.put(model.getMonthlyOrdersCount());
		array.put(model.getMonthlyOrdersTotal());
		array.put(model.getOrdersCount());
		array.put(model.getOrdersTotal());
		array.put(model.getClient() != null ? model.getClient().getId().toString() : null);
		array.put(model.getCreatedAt() != null ? dateInterface.parse(model.getCreatedAt()): null);
		array.put(model.getUpdatedAt() != null ? dateInterface.parse(model.getUpdatedAt()): null);
		array.put(model.isActive());
		return array;
	}
	
	/**
	 * Same eight fields as getPushableRow, keyed by column name instead of position. In org.json,
	 * putting a null value removes the key, so null fields are missing from the object rather than
	 * written as JSON null.
	 */
	public static JSONObject getJSONObject(ClientStatistic model, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("monthly_distinct_orders_count", model.getMonthlyOrdersCount());
		object.put("monthly_distinct_orders_total", model.getMonthlyOrdersTotal());
		object.put("distinct_orders_count", model.getOrdersCount());
		object.put("distinct_orders_total", model.getOrdersTotal());
		object.put("client_id", model.getClient() != null ? model.getClient().getId().toString() : null);
		object.put("created_at", model.getCreatedAt() != null ? dateInterface.parse(model.getCreatedAt()): null);
		object.put("updated_at", model.getUpdatedAt() != null ? dateInterface.parse(model.getUpdatedAt()): null);
		object.put("active", model.isActive());
		return object;
	}
	
	/**
	 * Builds a bean from a pulled object. isNull is true both for a missing key and for JSON null,
	 * so either gives a null field. Dates are parsed with dateFormat, and a malformed string
	 * throws. The internal _id is not set, and the client is a stub holding only its UUID.
	 */
	public static ClientStatistic parseBean(JSONObject object, DateFormat dateFormat) throws Exception {
		ClientStatistic bean = new ClientStatistic();
		bean.setMonthlyOrdersCount(!object.isNull("monthly_distinct_orders_count") ? object.getInt("monthly_distinct_orders_count") : null);
		bean.setMonthlyOrdersTotal(!object.isNull("monthly_distinct_orders_total") ? object.getDouble("monthly_distinct_orders_total") : null);
		bean.setOrdersCount(!object.isNull("distinct_orders_count") ? object.getInt("distinct_orders_count") : null);
		bean.setOrdersTotal(!object.isNull("distinct_orders_total") ? object.getDouble("distinct_orders_total") : null);
		bean.setClient(!object.isNull("client_id") ? new Client(UUID.fromString(object.getString("client_id"))) : null);
		bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		bean.setCreatedAt(!object.isNull("created_at") ? dateFormat.parse(object.getString("created_at")) : null);
		bean.setUpdatedAt(!object.isNull("updated_at") ? dateFormat.parse(object.getString("updated_at")) : null);
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? dateFormat.parse(object.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
		// active has no null check: getBoolean throws JSONException when the key is missing or
		// holds anything other than a boolean or the strings true or false.
		bean.setActive(object.getBoolean("active"));
		return bean;
	}

}

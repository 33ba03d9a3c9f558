/*
 * Maps rows of the SQLite "slides" table to Slide beans and back, and converts beans to and from
 * JSON for syncing. Read methods build a SQLiteQueryBuilder over the shared database from
 * WelroRiaDatabaseHelper.getDB(), select the columns in select, and pass each cursor row to
 * createBean. That method reads columns by index, so the order of select is a contract between
 * them. Writes build raw SQL text: persist takes its columns and values from
 * WelroRiaInsertBuilder, and update takes its SET clause from a WelroRiaUpdateBuilder. The JSON
 * helpers use the column names as keys.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Presentation;
import com.galmelor.poslib.db.beans.Slide;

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

public class SlideTableWelroRia{
	
		/**
		 * Projection for getEmpty; its single column becomes index 0 in createEmpty.
		 */
		public static String selectID[] = {"id"};
		/**
		 * createBean reads these columns by position (0 is position, 4 is id, 10 is active), so
		 * reordering or inserting a name here shifts every index read there.
		 */
		public static String select[] = {"position", "content", "duration", "presentation_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};

		
		/**
		 * Fills only the id of a new Slide, from column 0 of a cursor built with selectID. It
		 * picks the getter that matches the stored SQLite type. A NULL column matches no case, so
		 * the bean comes back with no id set.
		 */
		public static Slide createEmpty(Cursor cursor) {
			Slide bean = new Slide();
			switch(cursor.getType(0)) {
				case Cursor.FIELD_TYPE_BLOB:
					bean.setId(cursor.getBlob(0));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					bean.setId(cursor.getFloat(0));
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					bean.setId(cursor.getInt(0));
					break;
				case Cursor.FIELD_TYPE_STRING:
					bean.setId(cursor.getString(0));
					break;
			}
			return bean;
		}
		
		/**
		 * Copies one cursor row into bean, or into a new Slide when bean is null, so the refresh
		 * methods can update an existing instance. Nullable numeric columns are checked with
		 * isNull first because the primitive getters return 0 for NULL. Timestamps are epoch
		 * milliseconds turned into Date objects. An active value of 1 gives true, 0 gives false,
		 * and NULL gives null. When full is true, the presentation is loaded with a second query;
		 * otherwise it is a Presentation holding only its UUID.
		 */
		public static Slide createBean(Cursor cursor, Slide bean, boolean full) {
			if (bean==null) bean = new Slide();
			bean.setPosition(!cursor.isNull(0) ? cursor.getInt(0) : null);
			bean.setContent(cursor.getString(1));
			bean.setTimeout(!cursor.isNull(2) ? cursor.getInt(2) : null);
			bean.setPresentation( (cursor.getString(3)!=null) ? (full ? PresentationTableWelroRia.getPresentation(UUID.fromString(cursor.getString(3))) : new Presentation(UUID.fromString(cursor.getString(3)))) : null);
			bean.setId(cursor.getString(4)!=null ? UUID.fromString(cursor.getString(4)) : null);
			bean.setInternalID(!cursor.isNull(5) ? cursor.getLong(5) : null);
			bean.setCreatedAt((!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null));
			bean.setUpdatedAt((!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null));
			bean.setLastSyncAt((!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null));
			bean.setSyncOrder((!cursor.isNull(9) ? cursor.getLong(9) : null));
			bean.setActive((!cursor.isNull(10) ? cursor.getInt(10)>0 : null));
			return bean;
		}
		
		/**
		 * Returns the row whose id matches, with a shallow presentation, or null when no row
		 * matches or any exception is logged. The finally block closes the cursor even on the
		 * early return.
		 */
		public static Slide getSlide(UUID id) {
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere("id = \""+id.toString()+"\"");
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (dbc.moveToFirst()) 
					return createBean(dbc, null, false);
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return null;
		}
		
		/**
		 * Same lookup as getSlide, but createBean is called with full set, so the presentation is
		 * loaded from its own table.
		 */
		public static Slide getFull(UUID id) {
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere("id = \""+id.toString()+"\"");
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (dbc.moveToFirst()) return createBean(dbc, null, true);
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return null;
		}
		
		/**
		 * Reloads an existing bean in place by its id and returns that same instance. It returns
		 * null for a null bean or when no row is found, leaving the bean unchanged. A bean with a
		 * null id throws inside the try, so the error is logged and null returned.
		 */
		public static Slide refresh(Slide bean) {
			Cursor dbc = null;
			try {
				if (bean!=null) {
					SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
					queryBuilder.setTables("slides");
					queryBuilder.appendWhere("id = \""+bean.getId().toString()+"\"");
					dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
					if (dbc.moveToFirst()) 
						return createBean(dbc, bean, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return null;
		}
		
		/**
		 * In-place reload like refresh, but the presentation is resolved through
		 * PresentationTableWelroRia.getPresentation.
		 */
		public static Slide refreshFull(Slide bean) {
			Cursor dbc = null;
			try {
				if (bean!=null) {
					SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
					queryBuilder.setTables("slides");
					queryBuilder.appendWhere("id = \""+bean.getId().toString()+"\"");
					dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
					if (dbc.moveToFirst()) 
						return createBean(dbc, bean, true);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return null;
		}
		
		/**
		 * Runs the full query and keeps only its first element, so every matching row is still
		 * read; null when the list is empty.
		 */
		public static Slide getFirst(String where, String orderBy) {
			List<Slide> list = get(where, orderBy);
			if (list.size()>0)
				return list.get(0);
			return null;
		}
		
		/**
		 * First element of the fully resolved list, or null when nothing matches or the query
		 * failed.
		 */
		public static Slide getFirstFull(String where, String orderBy) {
			List<Slide> list = getFull(where, orderBy);
			if (list.size()>0)
				return list.get(0);
			return null;
		}
		
		/**
		 * First element of one page; with limit 1 only a single row is read from the database.
		 */
		public static Slide getFirst(String where, String orderBy, int limit, int offset) {
			List<Slide> list = get(where, orderBy, limit, offset);
			if (list.size()>0)
				return list.get(0);
			return null;
		}
		
		/**
		 * Fully resolved first element of one page, or null.
		 */
		public static Slide getFirstFull(String where, String orderBy, int limit, int offset) {
			List<Slide> list = getFull(where, orderBy, limit, offset);
			if (list.size()>0)
				return list.get(0);
			return null;
		}
		
		/**
		 * The where text is appended to the query as given, and orderBy is passed straight to
		 * ORDER BY. On any exception the rows collected so far are returned, so a failed query
		 * looks the same as an empty result.
		 */
		public static List<Slide> get(String where, String orderBy) {
			List<Slide> list = new ArrayList<Slide>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere(where);
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
				while(dbc.moveToNext()) list.add(createBean(dbc, null, false));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * Like get, but every row triggers a presentation lookup, so one query becomes one query
		 * plus one per row.
		 */
		public static List<Slide> getFull(String where, String orderBy) {
			List<Slide> list = new ArrayList<Slide>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere(where);
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
				while(dbc.moveToNext()) list.add(createBean(dbc, null, true));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * The LIMIT clause is written as "offset,limit", which SQLite reads as skip offset rows
		 * then return limit rows. For example, limit 20 and offset 40 gives "40,20", which returns
		 * rows 41 to 60. If limit is 0 or less, or offset is below 0, the whole result is
		 * returned.
		 */
		public static List<Slide> get(String where, String orderBy, int limit, int offset) {
			List<Slide> list = new ArrayList<Slide>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere(where);
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, ((limit>0 && offset>-1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
				while(dbc.moveToNext()) list.add(createBean(dbc, null, false));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * Paged form of getFull, with the same "offset,limit" rule as get.
		 */
		public static List<Slide> getFull(String where, String orderBy, int limit, int offset) {
			List<Slide> list = new ArrayList<Slide>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere(where);
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, ((limit>0 && offset>-1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
				while(dbc.moveToNext()) list.add(createBean(dbc, null, true));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * Reads only the id column and returns id-only beans typed as WelroRiaInterface, for
		 * callers that need identities without loading full rows.
		 */
		public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
			List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere(where);
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, ((limit>0 && offset>-1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
				while(dbc.moveToNext()) list.add(createEmpty(dbc));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * The count aggregate yields one row, so the loop assigns once. When the query fails, 0 is
		 * returned and the error is only logged.
		 */
		public static long countOf(String where) {
			long count = 0;
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				queryBuilder.appendWhere(where);
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);
				while(dbc.moveToNext()) count = dbc.getLong(0);
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return count;
		}
		
		/**
		 * Same as the paged get but with no WHERE clause, so it covers the whole table.
		 */
		public static List<Slide> getAll(String orderBy, int limit, int offset) {
			List<Slide> list = new ArrayList<Slide>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, ((limit>0 && offset>-1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
				while(dbc.moveToNext()) list.add(createBean(dbc, null, false));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * Whole-table page with each presentation loaded by its own query.
		 */
		public static List<Slide> getFullAll(String orderBy, int limit, int offset) {
			List<Slide> list = new ArrayList<Slide>();
			Cursor dbc = null;
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("slides");
				dbc = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, ((limit>0 && offset>-1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null));
				while(dbc.moveToNext()) list.add(createBean(dbc, null, true));
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (dbc!=null)dbc.close();
			}
			return list;
		}
		
		/**
		 * Text values are passed through sqlEscapeString, which quotes them, because persist
		 * splices the builder output directly into SQL. Dates become epoch milliseconds, the form
		 * createBean reads back. endBean marks the end of this bean's values in the builder.
		 */
		public static WelroRiaInsertBuilder getInsertSlide(Slide bean) {
			WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
			builder.put("position", bean.getPosition());
			builder.put("content", ((bean.getContent()!=null) ? DatabaseUtils.sqlEscapeString(bean.getContent()) : null));
			builder.put("duration", bean.getTimeout());
			builder.put("presentation_id", ((bean.getPresentation()!=null) ? DatabaseUtils.sqlEscapeString(bean.getPresentation().getId().toString()) : null));
			builder.put("id", ((bean.getId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", ((bean.getCreatedAt()!=null) ? bean.getCreatedAt().getTime() : null));
			builder.put("updated_at", ((bean.getUpdatedAt()!=null) ? bean.getUpdatedAt().getTime() : null));
			builder.put("sync_record_last_update", ((bean.getLastSyncAt()!=null) ? bean.getLastSyncAt().getTime() : null));
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());
			builder.endBean();
			return builder;
		}
		
		/**
		 * Same column mapping as the single-bean form, with endBean after each bean so the builder
		 * keeps one value group per slide.
		 */
		public static WelroRiaInsertBuilder getInsertSlide(List<Slide> list) {
			WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
			for (Slide bean : list) {
				builder.put("position", bean.getPosition());
				builder.put("content", ((bean.getContent()!=null) ? DatabaseUtils.sqlEscapeString(bean.getContent()) : null));
				builder.put("duration", bean.getTimeout());
				builder.put("presentation_id", ((bean.getPresentation()!=null) ? DatabaseUtils.sqlEscapeString(bean.getPresentation().getId().toString()) : null));
				builder.put("id", ((bean.getId()!=null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
				builder.put("_id", bean.getInternalID());
				builder.put("created_at", ((bean.getCreatedAt()!=null) ? bean.getCreatedAt().getTime() : null));
				builder.put("updated_at", ((bean.getUpdatedAt()!=null) ? bean.getUpdatedAt().getTime() : null));
				builder.put("sync_record_last_update", ((bean.getLastSyncAt()!=null) ? bean.getLastSyncAt().getTime() : null));
				builder.put("sync_order_column", bean.getSyncOrder());
				builder.put("active", bean.isActive());
				builder.endBean();
			}
			return builder;
		}
		
		/**
		 * A null where is skipped silently, so no table-wide UPDATE can happen through this
		 * method. The elapsed milliseconds are logged at info level.
		 */
		public static void update(WelroRiaUpdateBuilder toUpdateValues, String where) throws SQLException {
			if (where!=null) {
				long millis = System.currentTimeMillis();
				WelroRiaDatabaseHelper.getDB().execSQL("UPDATE "+"slides"+" SET "+toUpdateValues.build()+" WHERE "+where+";");
				Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - millis));
			}
		}
		
		/**
		 * Targets the row by the string form of the bean's UUID. A null bean does nothing.
		 */
		public static void update(WelroRiaUpdateBuilder toUpdateValues, Slide bean) throws SQLException {
			if (bean!=null) {
				long millis = System.currentTimeMillis();
				WelroRiaDatabaseHelper.getDB().execSQL("UPDATE "+"slides"+" SET "+toUpdateValues.build()+" WHERE "+"id"+"='"+bean.getId()+"'"+";");
				Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - millis));
			}
		}
		
		/**
		 * INSERT OR REPLACE means that a row conflicting on a unique key is replaced rather than
		 * rejected, so this serves both insert and update.
		 */
		public static void persist(Slide bean) throws SQLException {
			if (bean!=null) {
				long millis = System.currentTimeMillis();
				SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
				WelroRiaInsertBuilder builder = getInsertSlide(bean);
				db.execSQL("INSERT OR REPLACE INTO "+"slides"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(1)+";");
				Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - millis));
			}
		}
		
		/**
		 * The list must not be null. An empty list is skipped before any builder is made. All
		 * statements are built before any is executed.
		 */
		public static void persist(List<Slide> list) throws SQLException {
			if (!list.isEmpty()) {
				long millis = System.currentTimeMillis();
				SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
				WelroRiaInsertBuilder builder = getInsertSlide(list);
				ArrayList<String> sql = new ArrayList<String>();
					// Each statement asks the builder for 20 value groups, and the loop repeats
					// while isNext reports more.
					do {
					sql.add("INSERT OR REPLACE INTO "+"slides"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(20)+";");
				} while(builder.isNext());
				for (String string : sql) db.execSQL(string);
				Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - millis));
			}
		}
		
		/**
		 * position, duration and active are read with throwing getters, so a missing key raises a
		 * JSONException. Other fields accept null. Dates are parsed with the given format, and a
		 * parse error propagates. No internal _id is set.
		 */
		public static Slide parseBean(JSONObject json, DateFormat format) throws Exception {
			Slide bean = new Slide(); 
			bean.setPosition(json.getInt("position"));
			bean.setContent(!json.isNull("content") ? json.getString("content") : null);
			bean.setTimeout(json.getInt("duration"));
			bean.setPresentation(!json.isNull("presentation_id") ? new Presentation(UUID.fromString(json.getString("presentation_id"))) : null);
			bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
			bean.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null);
			bean.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null);
			bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null);
			bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
			bean.setActive(json.getBoolean("active"));
			return bean;
		}
		
		/**
		 * Writes only the attributes named by getPushableAttributes, leaving out id and the sync
		 * fields. With org.json, a put with a null value removes the key, so a null content or
		 * date is absent from the object rather than present as null.
		 */
		public static JSONObject getJSONObject(Slide bean, WelroRiaDateInferface dateInferface) throws JSONException {
			JSONObject json = new JSONObject();
			json.put("position", bean.getPosition());
			json.put("content", ((bean.getContent()!=null) ? bean.getContent() : null));
			json.put("duration", bean.getTimeout());
			json.put("presentation_id", ((bean.getPresentation()!=null) ? bean.getPresentation().getId().toString() : null));
			json.put("created_at", ((bean.getCreatedAt()!=null) ? dateInferface.parse(bean.getCreatedAt()) : null));
			json.put("updated_at", ((bean.getUpdatedAt()!=null) ? dateInferface.parse(bean.getUpdatedAt()) : null));
			json.put("active", bean.isActive());
			return json;
		}
		
		/**
		 * Column names sent on push; getPushableRow must emit values in this same order.
		 */
		public static JSONArray getPushableAttributes() throws JSONException {
			JSONArray array = new JSONArray();
			array.put("position");
			array.put("content");
			array.put("duration");
			array.put("presentation_id");
			array.put("created_at");
			array.put("updated_at");
			array.put("active");
			return array;
		}
		
		/**
		 * Names expected on pull; unlike the push list it includes the id and both sync fields,
		 * which parseBean reads.
		 */
		public static JSONArray getPullableAttributes() throws JSONException {
			JSONArray array = new JSONArray();
			array.put("position");
			array.put("content");
			array.put("duration");
			array.put("presentation_id");
			array.put("id");
			array.put("created_at");
			array.put("updated_at");
			array.put("sync_record_last_update");
			array.put("sync_order_column");
			array.put("active");
			return array;
		}
		
		/**
		 * Values are matched to getPushableAttributes by position alone, so the two lists must
		 * stay in the same order. A null is appended as a null element, so later positions keep
		 * their place.
		 */
		public static JSONArray getPushableRow(Slide bean, WelroRiaDateInferface dateInferface) throws JSONException {
			JSONArray array = new JSONArray();
			array.put(bean.getPosition());
			array.put(((bean.getContent()!=null) ? bean.getContent() : null));
			array.put(bean.getTimeout());
			array.put(((bean.getPresentation()!=null) ? bean.getPresentation().getId().toString() : null));
			array.put(((bean.getCreatedAt()!=null) ? dateInferface.parse(bean.getCreatedAt()) : null));
			array.put(((bean.getUpdatedAt()!=null) ? dateInferface.parse(bean.getUpdatedAt()) : null));
			array.put(bean.isActive());
			return array;
		}
	
}

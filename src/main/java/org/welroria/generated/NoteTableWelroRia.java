/*
 * Maps rows of the SQLite table "notes" to Note beans and back, and turns notes into JSON arrays
 * and objects for sync. Reads use SQLiteQueryBuilder with the column order in `select`, which
 * createBean reads by position. The "Full" variants load the linked user, order and order item
 * through the other table classes, while the rest attach stubs that carry only a UUID. Writes
 * build INSERT OR REPLACE text through WelroRiaInsertBuilder, or UPDATE text from a
 * WelroRiaUpdateBuilder, and run it on WelroRiaDatabaseHelper.getDB(). Read methods catch every
 * exception, log it and return an empty list, a partial list, 0 or null rather than throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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
	 * Auto-generated
	 */
	public class NoteTableWelroRia {
		
		/**
		 * Single-column projection used by getEmpty; createEmpty reads its result from index 0.
		 */
		public static String[] selectID = { "id" };
		/**
		 * The position of each name is the index createBean reads, for example "id" at 5 and "_id"
		 * at 6, so reordering or inserting a name means changing every index in createBean.
		 */
		public static String[] select = { "content", "type", "user_id", "order_id", "order_item_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source" };
		
		/**
		 * Fills the given bean in place, or a new Note when bean is null, from the current cursor
		 * row laid out as `select`. With setBelongTo true, user, order and order item come from
		 * UserTableWelroRia.getUser, OrderTableWelroRia.getOrder and
		 * OrderItemTableWelroRia.getOrderItem. With false they are new objects holding only the
		 * stored UUID. A NULL column always yields null for its field.
		 */
		public static Note createBean(Cursor cursor, Note bean, boolean setBelongTo) {
			if (bean == null)  bean = new Note();
			
			bean.setText(cursor.getString(0));
			// Enum names are stored as text, and valueOf throws IllegalArgumentException for a
			// name that matches no constant; the calling read methods catch and log that.
			bean.setType(cursor.getString(1) != null ? Note.NoteType.valueOf(cursor.getString(1)) : null);
			if(setBelongTo) {
				bean.setUser(cursor.getString(2) != null ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(2))) : null);
			} else {
				bean.setUser(cursor.getString(2) != null ? new User(UUID.fromString(cursor.getString(2))) : null);
			}
			if(setBelongTo) {
				bean.setOrder(cursor.getString(3) != null ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(3))) : null);
			} else {
				bean.setOrder(cursor.getString(3) != null ? new Order(UUID.fromString(cursor.getString(3))) : null);
			}
			if(setBelongTo) {
				bean.setOrderItem(cursor.getString(4) != null ? OrderItemTableWelroRia.getOrderItem(UUID.fromString(cursor.getString(4))) : null);
			} else {
				bean.setOrderItem(cursor.getString(4) != null ? new OrderItem(UUID.fromString(cursor.getString(4))) : null);
			}
			bean.setId(cursor.getString(5) != null ? UUID.fromString(cursor.getString(5)) : null);
			// Numeric columns are checked with isNull first, so a NULL stays null instead of being
			// read as a number.
			bean.setInternalID(cursor.isNull(6) == false ? cursor.getLong(6) : null);
			// Timestamps are stored as milliseconds since the epoch, the same long that
			// getInsertNote writes from Date.getTime().
			bean.setCreatedAt(cursor.isNull(7) == false ? new Date(cursor.getLong(7)) : null);
			bean.setUpdatedAt(cursor.isNull(8) == false ? new Date(cursor.getLong(8)) : null);
			bean.setLastSyncAt(cursor.isNull(9) == false ? new Date(cursor.getLong(9)) : null);
			bean.setSyncOrder(cursor.isNull(10) == false ? cursor.getLong(10) : null);
			// Flags are stored as integers: any positive value reads as true, and 0 or a negative
			// value reads as false.
			bean.setActive(cursor.isNull(11) == false ? cursor.getInt(11) > 0 : null);
			bean.setSynced(cursor.isNull(12) == false ? cursor.getInt(12) > 0 : null);
			bean.setReadOnly(cursor.isNull(13) == false ? cursor.getInt(13) > 0 : null);
			bean.setSource(cursor.getString(14) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(14)) : null);
			return bean;
		}
		
		/**
		 * Builds a Note holding only an id from column 0, choosing the setId overload by the
		 * column's storage type. A NULL value matches no case, so the id is left unset.
		 */
		public static Note createEmpty(Cursor cursor) {
			Note bean = new Note();
			int type = cursor.getType(0);
			switch (type)
			{
				case  Cursor.FIELD_TYPE_STRING:
					bean.setId(cursor.getString(0));
					break;
				case  Cursor.FIELD_TYPE_INTEGER:
					bean.setId(cursor.getInt(0));
					break;
				case  Cursor.FIELD_TYPE_FLOAT:
					bean.setId(cursor.getFloat(0));
					break;
				case  Cursor.FIELD_TYPE_BLOB:
					bean.setId(cursor.getBlob(0));
					break;
			}
			return bean;
		}
		
		/**
		 * The limit string is SQLite's "offset,count" form. For example, startElement 20 and
		 * length 10 give "20,10", which skips 20 rows and returns the next 10. A length of 0 or
		 * less, or a startElement below 0, removes the limit.
		 */
		public static List<Note> get(String where, String order, int startElement, int length) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				// The where text is added to the WHERE clause exactly as given, so it must already
				// be valid SQL for this table.
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ( (length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null ));			
				while (cursor.moveToNext()) 
				{
					results.add(createBean(cursor, null, false));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Same query shape as get, but it selects only "id" and returns id-only Notes through
		 * createEmpty.
		 */
		public static List<WelroRiaInterface> getEmpty(String where, String order, int startElement, int length) {
			List<WelroRiaInterface> results = new ArrayList<WelroRiaInterface>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, ( (length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null ));			
				while (cursor.moveToNext()) 
				{
					results.add(createEmpty(cursor));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Same as get without a WHERE clause, returning every row subject to order and paging.
		 */
		public static List<Note> getAll(String order, int startElement, int length) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ( (length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null ));			
				while (cursor.moveToNext()) 
				{
					results.add(createBean(cursor, null, false));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Reads only id, updated_at, sync_order_column, is_synced and active. The other fields of
		 * each returned Note keep whatever a new Note has.
		 */
		public static List<Note> getOldBean(String where, String order, int startElement, int length) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[] {"id", "updated_at", "sync_order_column", "is_synced", "active" }, null, null, null, null, order, ( (length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null ));
				while (cursor.moveToNext()) 
				{
					Note bean = new Note();
					bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					bean.setUpdatedAt(cursor.isNull(1) == false ? new Date(cursor.getLong(1)) : null); 
					bean.setSyncOrder(cursor.isNull(2) == false ? cursor.getLong(2) : null); 
					bean.setSynced(cursor.isNull(3) == false ? cursor.getInt(3) > 0 : null); 
					bean.setActive(cursor.isNull(4) == false ? cursor.getInt(4) > 0 : null); 
					results.add(bean);
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Runs the paged get and returns its first element. It returns null when the page is empty
		 * or the query failed.
		 */
		public static Note getFirst(String where, String order, int startElement, int length) {
			List<Note> result = get(where, order, startElement, length);
			if(result.size() > 0) {
				return result.get(0);
			}
			return null;
		}
		
		/**
		 * Like getFirst but through getFull, so the returned note has its linked entities loaded.
		 */
		public static Note getFirstFull(String where, String order, int startElement, int length) {
			List<Note> result = getFull(where, order, startElement, length);
			if(result.size() > 0) {
				return result.get(0);
			}
			return null;
		}
		
		/**
		 * Identical to the paged get except that createBean gets setBelongTo true, loading the
		 * user, order and order item for each row.
		 */
		public static List<Note> getFull(String where, String order, int startElement, int length) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ( (length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null ));			
				while (cursor.moveToNext()) 
				{
					results.add(createBean(cursor, null, true));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Like getAll, but with setBelongTo true so each row's linked entities are loaded.
		 */
		public static List<Note> getFullAll(String order, int startElement, int length) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ( (length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null ));			
				while (cursor.moveToNext()) 
				{
					results.add(createBean(cursor, null, true));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Overwrites the fields of the passed bean from its stored row and returns that same
		 * object. It returns null when bean is null or no row has its id. A null id makes
		 * getId().toString() throw inside the try, which is logged, and null is returned.
		 */
		public static Note refresh(Note bean) {
			Cursor cursor = null;
			if(bean != null) {
				try {
					SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
					qb.setTables("notes");	
					// SQLite treats double-quoted text that names no column as a string literal,
					// so this compares id to the UUID text.
					qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
					cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);			
					if (cursor.moveToFirst())
					{
						Note result =  createBean(cursor, bean, false);
						cursor.close();
						return result;
					}
					cursor.close();
				}
				catch (Exception e)
				{
					Log.e("TableWelroRia", e.toString());
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
			return null;
		}
		
		/**
		 * Reloads bean's row by id into the same object, loading user, order and order item in
		 * full.
		 */
		public static Note refreshFull(Note bean) {
			Cursor cursor = null;
			if(bean != null) {
				try {
					SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
					qb.setTables("notes");	
					qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
					cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);			
					if (cursor.moveToFirst())
					{
						// With setBelongTo true, the bean's user, order and order item are
						// replaced by objects from the other table classes, not by id stubs.
						Note result =  createBean(cursor, bean, true);
						cursor.close();
						return result;
					}
					cursor.close();
				}
				catch (Exception e)
				{
					Log.e("TableWelroRia", e.toString());
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
			return null;
		}
		
		/**
		 * Runs "UPDATE notes SET <builder.build()> WHERE id='<uuid>'" and logs the elapsed
		 * milliseconds. Does nothing for a null bean. Unlike the read methods, it catches nothing,
		 * so errors from execSQL propagate.
		 */
		public static void update(WelroRiaUpdateBuilder builder, Note bean) throws SQLException {
			if(bean!=null) {	
				long startTime = System.currentTimeMillis();
				SQLiteDatabase mDb = WelroRiaDatabaseHelper.getDB();
				StringBuilder request=new StringBuilder();
				request.append(	"UPDATE ").append("notes").append(" SET ");
				request.append(builder.build());
				request.append(" WHERE ");
				// The id goes in as quoted text; a null id appends the text "null", which matches
				// only a row whose id is that text.
				request.append("id").append("=").append("\'").append(bean.getId()).append("'");
				request.append(";");
				mDb.execSQL(request.toString());
				long endTime = System.currentTimeMillis();
				Log.i("TableWelroRia", "Update bean: " + (endTime-startTime));
			}		
		}
		
		/**
		 * Same UPDATE with a caller-supplied WHERE text. A null where skips the statement
		 * entirely, so this overload never updates without a condition.
		 */
		public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
			if(where != null) {	
				long startTime = System.currentTimeMillis();
				SQLiteDatabase mDb = WelroRiaDatabaseHelper.getDB();
				StringBuilder request=new StringBuilder();
				request.append(	"UPDATE ").append("notes").append(" SET ");
				request.append(builder.build());
				request.append(" WHERE ");
				request.append(where);
				request.append(";");
				mDb.execSQL(request.toString());
				long endTime = System.currentTimeMillis();
				Log.i("TableWelroRia", "Update bean: " + (endTime-startTime));
			}		
		}
		
		/**
		 * count(id) skips rows whose id is NULL, so this counts matching rows that have an id. It
		 * returns 0 when the query fails.
		 */
		public static long countOf(String where) {
			long count = 0;
			Cursor cursor = null;
			String[] countSelect = { "count(" +  "id"  + ") " };
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), countSelect, null, null, null, null, null, null);			
				// The aggregate query returns one row, so the loop stores the single count.
				while (cursor.moveToNext()) 
				{
					count = cursor.getLong(0);
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return count;
		}
		
		/**
		 * Unpaged version of get: the limit argument is always null.
		 */
		public static List<Note> get(String where, String order) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);			
				while (cursor.moveToNext()) 
				{
					results.add(createBean(cursor, null, false));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Returns the first note from the unpaged get, or null when nothing matched or the query
		 * failed.
		 */
		public static Note getFirst(String where, String order) {
			List<Note> result = get(where, order);
			if(result.size() > 0) {
				return result.get(0);
			}
			return null;
		}
		
		/**
		 * Returns the first note from the unpaged getFull, with linked entities loaded, or null.
		 */
		public static Note getFirstFull(String where, String order) {
			List<Note> result = getFull(where, order);
			if(result.size() > 0) {
				return result.get(0);
			}
			return null;
		}
		
		/**
		 * Unpaged query with setBelongTo true, loading each row's linked entities.
		 */
		public static List<Note> getFull(String where, String order) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);			
				while (cursor.moveToNext()) 
				{
					results.add(createBean(cursor, null, true));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());		
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Selects only "content", so each returned Note carries just its text; paging works as in
		 * get.
		 */
		public static List<Note> getLazyNote(String where, String order, int startElement, int length) {
			List<Note> results = new ArrayList<Note>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere(where);	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[] {"content" }, null, null, null, null, order, ((length > 0 && startElement > -1) ? (String.valueOf(startElement) + "," + String.valueOf(length)) : null));
				while (cursor.moveToNext()) 
				{
					Note bean = new Note();
					bean.setText(cursor.getString(0));
					results.add(bean);
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return results;
		}
		
		/**
		 * Does nothing for an empty list. The do-while asks the builder for value groups with
		 * getNumberOfValues(20) until isNext reports no more, so at least one statement is always
		 * built. Statements are collected first, then executed in order; an exception stops the
		 * loop, and later statements do not run. With OR REPLACE, a row that conflicts with an
		 * existing one on a uniqueness constraint replaces that row.
		 */
		public static void persist(List<Note> listBean) throws SQLException {
			if (listBean.isEmpty() == false)
			{
				long startTime = System.currentTimeMillis();
				SQLiteDatabase mDb = WelroRiaDatabaseHelper.getDB();
				WelroRiaInsertBuilder insertBuilder = getInsertNote(listBean);
				ArrayList<String> requests = new ArrayList<String>();
				do {
					StringBuilder request=new StringBuilder();
					request.append("INSERT OR REPLACE INTO ").append("notes").append(" ");
					request.append(insertBuilder.getColumns());
					request.append(" VALUES ").append(insertBuilder.getNumberOfValues(20));
					request.append(";");
					requests.add(request.toString());
				} while (insertBuilder.isNext());
				Iterator<String> it = requests.iterator();
				while (it.hasNext()) {
					mDb.execSQL(it.next());
				}
				long endTime = System.currentTimeMillis();
				Log.i("TableWelroRia", "Persist bean: " + (endTime-startTime));
			}
		}
		
		/**
		 * Single-bean form: one INSERT OR REPLACE with one value group; a null bean writes
		 * nothing.
		 */
		public static void persist(Note bean) throws SQLException {
			if (bean != null)
			{
				long startTime = System.currentTimeMillis();
				SQLiteDatabase mDb = WelroRiaDatabaseHelper.getDB();
				WelroRiaInsertBuilder insertBuilder = getInsertNote(bean);
				StringBuilder request=new StringBuilder();
				request.append("INSERT OR REPLACE INTO ").append("notes").append(" ");
				request.append(insertBuilder.getColumns());
				request.append(" VALUES ").append(insertBuilder.getNumberOfValues(1));
				request.append(";");
				mDb.execSQL(request.toString());
				long endTime = System.currentTimeMillis();
				Log.i("TableWelroRia", "Persist bean: " + (endTime-startTime));
			}
		}
		
		/**
		 * Adds all 15 columns for each bean, then calls endBean to close that bean's value group.
		 * Text values go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes
		 * and doubles inner quotes, because they are pasted into SQL text. Numbers and flags are
		 * passed as they are.
		 */
		public static WelroRiaInsertBuilder getInsertNote(List<Note> listBean) {
			WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
			for (Note bean : listBean) 
			{
				insertBuilder.put("content", bean.getText() != null ? DatabaseUtils.sqlEscapeString(bean.getText()) : null);
				insertBuilder.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
				// Related entities are stored by UUID text only; a linked object with a null id
				// throws NullPointerException here.
				insertBuilder.put("user_id", bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);
				insertBuilder.put("order_id", bean.getOrder() != null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
				insertBuilder.put("order_item_id", bean.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null);
				insertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
				// The internal id is passed as is and may be null.
				insertBuilder.put("_id", bean.getInternalID());
				insertBuilder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
				insertBuilder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
				insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
				insertBuilder.put("sync_order_column", bean.getSyncOrder());
				insertBuilder.put("active", bean.isActive());
				insertBuilder.put("is_synced", bean.isSynced());
				insertBuilder.put("is_read_only", bean.isReadOnly());
				insertBuilder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
				insertBuilder.endBean();
			}	
			return insertBuilder;
		}
		
		/**
		 * Same column mapping as the list version, for one bean, closed with a single endBean.
		 */
		public static WelroRiaInsertBuilder getInsertNote(Note bean) {
			WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
			insertBuilder.put("content", bean.getText() != null ? DatabaseUtils.sqlEscapeString(bean.getText()) : null);
			insertBuilder.put("type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
			insertBuilder.put("user_id", bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);
			insertBuilder.put("order_id", bean.getOrder() != null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
			insertBuilder.put("order_item_id", bean.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null);
			insertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			insertBuilder.put("_id", bean.getInternalID());
			insertBuilder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			insertBuilder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			insertBuilder.put("sync_order_column", bean.getSyncOrder());
			insertBuilder.put("active", bean.isActive());
			insertBuilder.put("is_synced", bean.isSynced());
			insertBuilder.put("is_read_only", bean.isReadOnly());
			insertBuilder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
			insertBuilder.endBean();
			return insertBuilder;
		}
		
		/**
		 * Builds a keyed object with nine fields and leaves out id, _id, the sync columns,
		 * is_synced and is_read_only. With org.json, putting a null value removes the key, so a
		 * null field is absent from the object rather than stored as JSON null.
		 */
		public static JSONObject getJSONObject(Note bean, WelroRiaDateInferface format) throws JSONException {
			JSONObject list = new JSONObject();
			list.put("content", bean.getText() != null ? bean.getText() : null);
			list.put("type", bean.getType() != null ? bean.getType().toString() : null);
			list.put("user_id", bean.getUser() != null ? bean.getUser().getId().toString() : null);
			list.put("order_id", bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
			list.put("order_item_id", bean.getOrderItem() != null ? bean.getOrderItem().getId().toString() : null);
			// Dates are turned into their wire form by format.parse, which is given the Date.
			list.put("created_at", bean.getCreatedAt() != null ? format.parse(bean.getCreatedAt()) : null);
			list.put("updated_at", bean.getUpdatedAt() != null ? format.parse(bean.getUpdatedAt()) : null);
			list.put("active", bean.isActive());
			list.put("source", bean.getSource() != null ? bean.getSource().toString() : null);
			return list;
		}
		
		/**
		 * Loads one note by UUID with linked entities as id-only stubs. A missing row, or a null
		 * uuid that throws inside the try, gives null.
		 */
		public static Note getNote(UUID uuid) {
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere("id = \"" + uuid.toString() + "\"");	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);			
				if (cursor.moveToFirst())
				{
					Note result =  createBean(cursor, null, false);
					cursor.close();
					return result;
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return null;
		}
		
		/**
		 * Like getNote, but linked entities are loaded in full through createBean with setBelongTo
		 * true.
		 */
		public static Note getFull(UUID uuid) {
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("notes");	
				qb.appendWhere("id = \"" + uuid.toString() + "\"");	
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);			
				if (cursor.moveToFirst())
				{
					Note result =  createBean(cursor, null, true);
					cursor.close();
					return result;
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return null;
		}
		
		/**
		 * Values are positional and must stay in the same order as getPushableAttributes: content,
		 * type, user_id, order_id, order_item_id, created_at, updated_at, active, source. Null
		 * values are still appended, so every position stays aligned with its name.
		 */
		public static JSONArray getPushableRow(Note bean, WelroRiaDateInferface format) throws JSONException {
			JSONArray list = new JSONArray();
			list.put(bean.getText() != null ? bean.getText() : null);
			list.put(bean.getType() != null ? bean.getType().toString() : null);
			list.put(bean.getUser() != null ? bean.getUser().getId().toString() : null);
			list.put(bean.getOrder() != null ? bean.getOrder().getId().toString() : null);
			list.put(bean.getOrderItem() != null ? bean.getOrderItem().getId().toString() : null);
			list.put(bean.getCreatedAt() != null ? format.parse(bean.getCreatedAt()) : null);
			list.put(bean.getUpdatedAt() != null ? format.parse(bean.getUpdatedAt()) : null);
			list.put(bean.isActive());
			list.put(bean.getSource() != null ? bean.getSource().toString() : null);
			return list;
		}
		
		/**
		 * Names of the nine positions that getPushableRow fills, in the same order.
		 */
		public static JSONArray getPushableAttributes() throws JSONException {
			JSONArray list = new JSONArray();
			list.put("content");
			list.put("type");
			list.put("user_id");
			list.put("order_id");
			list.put("order_item_id");
			list.put("created_at");
			list.put("updated_at");
			list.put("active");
			list.put("source");
			return list;
		}
		
		/**
		 * Builds a Note from a pulled object. Linked user, order and order item become UUID-only
		 * stubs. isNull is true both for a missing key and for JSON null, so either leaves the
		 * field null. Dates must match format, or parse throws ParseException. _id, is_synced and
		 * is_read_only are never set here.
		 */
		public static Note parseBean(JSONObject json, DateFormat format) throws Exception {	
			Note bean = new Note();
			bean.setText(!json.isNull("content") ? json.getString("content") : null);
			bean.setType(!json.isNull("type") ? Note.NoteType.valueOf(json.getString("type")) : null);
			bean.setUser(!json.isNull("user_id") ? new User(UUID.fromString(json.getString("user_id"))) : null);
			bean.setOrder(!json.isNull("order_id") ? new Order(UUID.fromString(json.getString("order_id"))) : null);
			bean.setOrderItem(!json.isNull("order_item_id") ? new OrderItem(UUID.fromString(json.getString("order_item_id"))) : null);
			bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
			bean.setCreatedAt(!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null);
			bean.setUpdatedAt(!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null);
			bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null);
			bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
			// active is read without a null check: getBoolean throws JSONException when the key is
			// missing or is not a boolean or "true"/"false" text.
			bean.setActive(json.getBoolean("active"));
			bean.setSource(!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null);
			return bean;
		}
		
		/**
		 * The twelve names parseBean reads. Compared with getPushableAttributes, it adds id,
		 * sync_record_last_update and sync_order_column.
		 */
		public static JSONArray getPullableAttributes() throws JSONException {
			JSONArray list = new JSONArray();
			list.put("content");
			list.put("type");
			list.put("user_id");
			list.put("order_id");
			list.put("order_item_id");
			list.put("id");
			list.put("created_at");
			list.put("updated_at");
			list.put("sync_record_last_update");
			list.put("sync_order_column");
			list.put("active");
			list.put("source");
			return list;
		}
	}

/*
 * Maps rows of the presentation_channels_presentations SQLite table to
 * PresentationChannelPresentation beans and back, and to JSON for syncing. Each query method
 * builds a SQLiteQueryBuilder over the database from WelroRiaDatabaseHelper, walks the cursor and
 * turns each row into a bean through createBean, which reads columns by their position in the
 * select array. The plain and Full variants differ only in whether createBean loads the related
 * Presentation and PresentationChannel through their own table classes or leaves them as stubs
 * that carry only a UUID. Writes go the other way, through WelroRiaInsertBuilder into INSERT OR
 * REPLACE statements or through WelroRiaUpdateBuilder into UPDATE statements. Read errors are
 * logged and swallowed, so callers get an empty list, zero or null instead of an exception.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Presentation;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.db.beans.PresentationChannelPresentation;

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
 * All members are static and the class keeps no state of its own; every call fetches the database
 * handle again from WelroRiaDatabaseHelper.getDB().
 */
public class PresentationChannelPresentationTableWelroRia {

	/**
	 * The order of this array is a contract with createBean, which reads by index: 0 is
	 * presentation_id, 3 is id, 4 is _id, and so on. Inserting or reordering a name here shifts
	 * every read unless createBean changes with it.
	 */
	public static String[] select = {"presentation_id", "presentation_channel_id", "position", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};
	/**
	 * Single-column projection used by getEmpty, so createEmpty only ever reads index 0.
	 */
	public static String[] selectID = {"id"};
	
	/**
	 * Fills object, or a new bean when object is null, from the cursor's current row and returns
	 * it. refresh passes in the caller's own bean, so that bean is overwritten in place. Each
	 * column is checked for SQL NULL first, so an absent value becomes a null field rather than 0
	 * or false.
	 */
	public static PresentationChannelPresentation createBean(Cursor cursor, PresentationChannelPresentation object, boolean complex){
		if (object == null) {
			object = new PresentationChannelPresentation();
		}
		// With complex true, the related Presentation is fetched by its own query, once per row,
		// and is null if no such row exists. With complex false, only a stub holding the UUID is
		// built. Text that is not a UUID makes UUID.fromString throw, and the calling query
		// methods catch and log that.
		object.setPresentation(cursor.getString(0) != null? complex? PresentationTableWelroRia.getPresentation(UUID.fromString(cursor.getString(0))) : new Presentation(UUID.fromString(cursor.getString(0))) : null);
		object.setChannel(cursor.getString(1) != null? complex? PresentationChannelTableWelroRia.getPresentationChannel(UUID.fromString(cursor.getString(1))) : new PresentationChannel(UUID.fromString(cursor.getString(1))) : null);
		object.setPosition(!cursor.isNull(2) ? cursor.getInt(2) : null);
		object.setId(cursor.getString(3) != null ? UUID.fromString(cursor.getString(3)) : null);
		// _id is the local integer key, kept separate from the UUID in id.
		object.setInternalID(!cursor.isNull(4) ? cursor.getLong(4) : null);
		// Timestamps are stored as epoch milliseconds, the same form the insert methods write with
		// getTime(). A stored 0 therefore gives a Date at the epoch, not null.
		object.setCreatedAt(!cursor.isNull(5) ? new Date(cursor.getLong(5)) : null);
		object.setUpdatedAt(!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null);
		object.setLastSyncAt(!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null);
		object.setSyncOrder(!cursor.isNull(8)? cursor.getLong(8) : null);
		// Any positive integer reads as true and 0 or a negative as false; only SQL NULL gives
		// null.
		object.setActive(!cursor.isNull(9)? cursor.getInt(9) > 0 : null);
		return object;
	}
	
	// Builds a bean holding only the id, read with the column's actual storage type
	public static PresentationChannelPresentation createEmpty(Cursor cursor){
		PresentationChannelPresentation object = new PresentationChannelPresentation();
		// getType reports SQLite's storage class for each value, so the id can come out as an
		// Integer, Float, String or byte[] from one row to the next. A NULL id falls to the
		// default branch and leaves id unset.
		switch (cursor.getType(0)) {
			case Cursor.FIELD_TYPE_INTEGER:
				object.setId(Integer.valueOf(cursor.getInt(0)));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				object.setId(Float.valueOf(cursor.getFloat(0)));
				break;
			case Cursor.FIELD_TYPE_STRING:
				object.setId(cursor.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				object.setId(cursor.getBlob(0));
				break;
			default:
				break;
		}
		return object;
	}
	
/**
 * Reads every row, with related objects left as stubs. Because of the catch, a failure partway
 * through the scan returns the rows read up to that point.
 */
public static List<PresentationChannelPresentation> getAll(String order, int limit, int offset){
		List<PresentationChannelPresentation> list = new ArrayList<PresentationChannelPresentation>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			// The limit argument becomes SQLite's "offset,count" form: limit 20 with offset 40
			// gives "40,20", which skips 40 rows and returns at most 20. A limit of 0 or less, or
			// an offset below 0, sends null, so all rows come back.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, order, limit > 0 && offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				PresentationChannelPresentation bean = PresentationChannelPresentationTableWelroRia.createBean(cursor, null, false);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
		return list;
	}

	/**
	 * Returns beans that hold only an id for the rows matching where, without reading the other
	 * columns.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset){
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			// where is raw SQL appended as given, so it must already be a valid expression, with
			// any literals quoted by the caller.
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.selectID,null,null,null,null, order, limit > 0 && offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				WelroRiaInterface bean = PresentationChannelPresentationTableWelroRia.createEmpty(cursor);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
		return list;
	}

	/**
	 * Same as getAll but filtered by where; related objects stay as UUID stubs.
	 */
	public static List<PresentationChannelPresentation> get(String where, String order, int limit, int offset){
		List<PresentationChannelPresentation> list = new ArrayList<PresentationChannelPresentation>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, order, limit > 0 && offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				PresentationChannelPresentation bean = PresentationChannelPresentationTableWelroRia.createBean(cursor, null, false);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
		return list;
	}
	
	/**
	 * Unpaged variant: the limit argument is null, so every matching row is returned.
	 */
	public static List<PresentationChannelPresentation> get(String where, String order){
		List<PresentationChannelPresentation> list = new ArrayList<PresentationChannelPresentation>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, order, null);
			while (cursor.moveToNext()) {
				PresentationChannelPresentation bean = PresentationChannelPresentationTableWelroRia.createBean(cursor, null, false);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
		return list;
	}

	/**
	 * Passes complex true, so each row triggers one lookup for its presentation and one for its
	 * channel.
	 */
	public static List<PresentationChannelPresentation> getFull(String where, String order, int limit, int offset){
		List<PresentationChannelPresentation> list = new ArrayList<PresentationChannelPresentation>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, order, limit > 0 && offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				PresentationChannelPresentation bean = PresentationChannelPresentationTableWelroRia.createBean(cursor, null, true);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
	
		return list;
	}
	
	/**
	 * Unpaged counterpart of the Full query above, resolving both related objects for every
	 * matching row.
	 */
	public static List<PresentationChannelPresentation> getFull(String where, String order){
		List<PresentationChannelPresentation> list = new ArrayList<PresentationChannelPresentation>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, order, null);
			while (cursor.moveToNext()) {
				PresentationChannelPresentation bean = PresentationChannelPresentationTableWelroRia.createBean(cursor, null, true);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
		
		return list;
	}

	/**
	 * Loads the table's rows with related objects resolved, paged only when limit and offset pass
	 * the check in the query call.
	 */
	public static List<PresentationChannelPresentation> getFullAll(String order, int limit, int offset){
		List<PresentationChannelPresentation> list = new ArrayList<PresentationChannelPresentation>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, order, limit > 0 && offset > -1? String.valueOf(offset) + "," + String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				PresentationChannelPresentation bean = PresentationChannelPresentationTableWelroRia.createBean(cursor, null, true);
				list.add(bean);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}	
		}
		return list;
	}
	
	/**
	 * Loads the whole page into a list and keeps element 0, so pass limit 1 to build only one
	 * bean. Returns null both when nothing matches and when the query failed, because get hides
	 * errors.
	 */
	public static PresentationChannelPresentation getFirst(String where, String order, int limit, int offset){
		List<PresentationChannelPresentation> list = PresentationChannelPresentationTableWelroRia.get(where, order, limit, offset);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
		
	/**
	 * With no limit, every matching row is built before the first is taken, and order decides
	 * which one that is.
	 */
	public static PresentationChannelPresentation getFirst(String where, String order){
		List<PresentationChannelPresentation> list = PresentationChannelPresentationTableWelroRia.get(where, order);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}

	/**
	 * Same as getFirst, but with the presentation and channel fully loaded.
	 */
	public static PresentationChannelPresentation getFirstFull(String where, String order, int limit, int offset){
		List<PresentationChannelPresentation> list = PresentationChannelPresentationTableWelroRia.getFull(where, order, limit, offset);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
		
	public static PresentationChannelPresentation getFirstFull(String where, String order){
		List<PresentationChannelPresentation> list = PresentationChannelPresentationTableWelroRia.getFull(where, order);
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Counts rows matching clause; count(id) skips rows whose id is NULL. The aggregate yields a
	 * single row, so the loop sets rows once, and rows stays 0 on error.
	 */
	public static long countOf(String clause){
		long rows = 0;
		Cursor cursor = null;
		try{
			String[] count = {"count(id) "};
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			queryBuilder.appendWhere(clause);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), count,null,null,null,null, null, null);
			while (cursor.moveToNext()) {
				rows = cursor.getLong(0);
			}
		} catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return rows;
	}
	
	public static PresentationChannelPresentation getPresentationChannelPresentation(UUID id){
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			// Matches on the UUID's text. A null id throws inside the try, so the method returns
			// null.
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			// This overload takes no limit; moveToFirst reads only the first match.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, null);
			if(cursor.moveToFirst()){

				return PresentationChannelPresentationTableWelroRia.createBean(cursor, null, false);
			}
		}
		catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same lookup by id, but createBean also resolves the related presentation and channel.
	 */
	public static PresentationChannelPresentation getFull(UUID id){
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("presentation_channels_presentations");
			queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, null);
			if(cursor.moveToFirst()){
				// LOAD THE RELATED ENTITIES
				return PresentationChannelPresentationTableWelroRia.createBean(cursor, null, true);
			}
		}
		catch(Exception e){
			Log.e("TableWelroRia", e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Reloads the bean's row into the same instance, so anyone holding that reference sees the new
	 * values. Returns that instance, or null when the bean is null, its id is null, no row matches
	 * or the query fails.
	 */
	public static PresentationChannelPresentation refresh(PresentationChannelPresentation beanPresentationChannelPresentation){
		Cursor cursor = null;
		if(beanPresentationChannelPresentation != null){
			try{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("presentation_channels_presentations");
				queryBuilder.appendWhere("id = \"" + beanPresentationChannelPresentation.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, null);
				if(cursor.moveToFirst()){
					return PresentationChannelPresentationTableWelroRia.createBean(cursor, beanPresentationChannelPresentation, false);
				}
			}
			catch(Exception e){
				Log.e("TableWelroRia", e.toString());
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
	
	/**
	 * Same as refresh, but the presentation and channel are also replaced with fully loaded
	 * objects.
	 */
	public static PresentationChannelPresentation refreshFull(PresentationChannelPresentation beanPresentationChannelPresentation){
		Cursor cursor = null;
		if(beanPresentationChannelPresentation != null){
			try{
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("presentation_channels_presentations");
				queryBuilder.appendWhere("id = \"" + beanPresentationChannelPresentation.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), PresentationChannelPresentationTableWelroRia.select,null,null,null,null, null);
				if(cursor.moveToFirst()){
					return PresentationChannelPresentationTableWelroRia.createBean(cursor, beanPresentationChannelPresentation, true);
				}
			}
			catch(Exception e){
				Log.e("TableWelroRia", e.toString());
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
	
	/**
	 * Puts one bean's values under the same column names as select, then calls endBean once, the
	 * same per-bean step the list overload repeats.
	 */
	public static WelroRiaInsertBuilder getInsertPresentationChannelPresentation(PresentationChannelPresentation object){
		WelroRiaInsertBuilder insQuery = new WelroRiaInsertBuilder();
		
			// UUIDs go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes
			// and doubles any quote inside, so they are passed as ready SQL string literals. Dates
			// are put as getTime() milliseconds, which is what createBean reads back.
			insQuery.put("presentation_id", object.getPresentation() != null? DatabaseUtils.sqlEscapeString(object.getPresentation().getId().toString()) : null);
			insQuery.put("presentation_channel_id", object.getChannel() != null? DatabaseUtils.sqlEscapeString(object.getChannel().getId().toString()) : null);
			insQuery.put("position", object.getPosition());
			insQuery.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
			insQuery.put("_id", object.getInternalID());
			insQuery.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
			insQuery.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
			insQuery.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
			insQuery.put("sync_order_column", object.getSyncOrder());
			insQuery.put("active", object.isActive());
			
		insQuery.endBean();
		return insQuery;
	}
	
	/**
	 * Puts the same columns as the single-bean overload for each element, in list order, with
	 * endBean after each. A null list throws NullPointerException in the for loop.
	 */
	public static WelroRiaInsertBuilder getInsertPresentationChannelPresentation(List<PresentationChannelPresentation> list){
		WelroRiaInsertBuilder insQuery = new WelroRiaInsertBuilder();
		for (PresentationChannelPresentation object : list) {
			insQuery.put("presentation_id", object.getPresentation() != null? DatabaseUtils.sqlEscapeString(object.getPresentation().getId().toString()) : null);
			insQuery.put("presentation_channel_id", object.getChannel() != null? DatabaseUtils.sqlEscapeString(object.getChannel().getId().toString()) : null);
			insQuery.put("position", object.getPosition());
			insQuery.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
			insQuery.put("_id", object.getInternalID());
			insQuery.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
			insQuery.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
			insQuery.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
			insQuery.put("sync_order_column", object.getSyncOrder());
			insQuery.put("active", object.isActive());
			
			insQuery.endBean();
		}
		return insQuery;
	}
	
	/**
	 * Writes the bean with one INSERT OR REPLACE. In SQLite, a new row that clashes with an
	 * existing row on a unique or primary key constraint deletes that row and inserts the new one.
	 * A null bean does nothing, and execSQL errors propagate to the caller.
	 */
	public static void persist(PresentationChannelPresentation beanPresentationChannelPresentation)throws SQLException{
		if(beanPresentationChannelPresentation != null){
			long start_time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insQuery = PresentationChannelPresentationTableWelroRia.getInsertPresentationChannelPresentation(beanPresentationChannelPresentation);
			// getNumberOfValues(1) asks the builder for the value text of a single bean.
			String query = "INSERT OR REPLACE INTO " + "presentation_channels_presentations" + " " + insQuery.getColumns() + " VALUES " + insQuery.getNumberOfValues(1)+";";
			db.execSQL(query);
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start_time));
		}
	}
	
	/**
	 * isEmpty is called before anything else, so a null list throws, while an empty list writes
	 * nothing.
	 */
	public static void persist(List<PresentationChannelPresentation> beans)throws SQLException{
		if(!beans.isEmpty()){
			long start_time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder insQuery = PresentationChannelPresentationTableWelroRia.getInsertPresentationChannelPresentation(beans);
			ArrayList<String> querys = new ArrayList<String>();
			do{
				// The do-while builds at least one statement, each asking the builder for 20
				// beans' values, and continues while isNext reports more. All statements are
				// collected before the first one runs.
				String query = "INSERT OR REPLACE INTO " + "presentation_channels_presentations" + " " + insQuery.getColumns() + " VALUES " + insQuery.getNumberOfValues(20)+";";
				querys.add(query);
			}while(insQuery.isNext());
			for (String querysql : querys) {
				db.execSQL(querysql);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start_time));
		}
	}
	
	public static void update(WelroRiaUpdateBuilder builder, PresentationChannelPresentation beanPresentationChannelPresentation) throws SQLException {
		if(beanPresentationChannelPresentation != null){
			long start_time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// The row is picked by the bean's UUID in single quotes, and builder.build() supplies
			// the SET list. A null bean skips the update.
			String query = "UPDATE " + "presentation_channels_presentations" + " SET " + builder.build() + " WHERE " + "id" + "='" + beanPresentationChannelPresentation.getId() + "';";
			db.execSQL(query);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start_time));
		}
	}
	
	/**
	 * where is raw SQL placed after WHERE; a null where skips the statement instead of running it
	 * with no condition.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		if(where != null){
			long start_time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			String query = "UPDATE " + "presentation_channels_presentations" + " SET " + builder.build() + " WHERE " + where + ";";
			db.execSQL(query);
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start_time));
		}
	}

	/**
	 * Builds the push payload from presentation_id, presentation_channel_id, position, created_at,
	 * updated_at and active, the set getPushableAttributes lists; id, _id and the sync columns are
	 * left out. Dates become text through formater.parse. JSONObject.put with a null value removes
	 * the key instead of storing JSON null.
	 */
	public static JSONObject getJSONObject(PresentationChannelPresentation object, WelroRiaDateInferface formater) throws JSONException{
		JSONObject json = new JSONObject();
		
			json.put("presentation_id", object.getPresentation() != null ? object.getPresentation().getId().toString() : null);
			json.put("presentation_channel_id", object.getChannel() != null ? object.getChannel().getId().toString() : null);
			json.put("position", object.getPosition());
			json.put("created_at", object.getCreatedAt() != null ? formater.parse(object.getCreatedAt()) : null);
			json.put("updated_at", object.getUpdatedAt() != null ? formater.parse(object.getUpdatedAt()) : null);
			json.put("active", object.isActive());
			
		return json;
	}

	/**
	 * Names the columns expected in pulled records; they cover every field parseBean reads, and
	 * _id is absent because it stays local.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray cols = new JSONArray();
		
		cols.put("presentation_id");
		cols.put("presentation_channel_id");
		cols.put("position");
		cols.put("id");
		cols.put("created_at");
		cols.put("updated_at");
		cols.put("sync_record_last_update");
		cols.put("sync_order_column");
		cols.put("active");
		
		return cols;
	}
	
	/**
	 * Order must match getPushableRow, which emits values by position: index 0 is presentation_id
	 * through index 5 active.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		JSONArray cols = new JSONArray();
		
		cols.put("presentation_id");
		cols.put("presentation_channel_id");
		cols.put("position");
		cols.put("created_at");
		cols.put("updated_at");
		cols.put("active");
		
		return cols;
	}
	
	/**
	 * Values follow the getPushableAttributes order exactly, so adding a column means changing
	 * both methods. JSONArray.put with null still appends an entry, which keeps later positions
	 * aligned.
	 */
	public static JSONArray getPushableRow(PresentationChannelPresentation object, WelroRiaDateInferface formater) throws JSONException{
		JSONArray cols = new JSONArray();
			
		cols.put(object.getPresentation() != null ? object.getPresentation().getId().toString() : null);
		cols.put(object.getChannel() != null ? object.getChannel().getId().toString() : null);
		cols.put(object.getPosition());
		cols.put(object.getCreatedAt() != null? formater.parse(object.getCreatedAt()) : null);
		cols.put(object.getUpdatedAt() != null? formater.parse(object.getUpdatedAt()) : null);
		cols.put(object.isActive());
			
		return cols;
	}

	/**
	 * Builds a bean from a pulled JSON record, with related objects as UUID stubs; _id is never
	 * set here.
	 */
	public static PresentationChannelPresentation parseBean(JSONObject json, DateFormat dateFormater) throws Exception{
		PresentationChannelPresentation bean = new PresentationChannelPresentation();

		bean.setPresentation(!json.isNull("presentation_id")? new Presentation(UUID.fromString(json.getString("presentation_id"))) : null);
		bean.setChannel(!json.isNull("presentation_channel_id")? new PresentationChannel(UUID.fromString(json.getString("presentation_channel_id"))) : null);
		// position and active are read with no isNull check, so a missing or null value throws
		// JSONException and no bean is returned.
		bean.setPosition(json.getInt("position"));
		bean.setId(!json.isNull("id")?UUID.fromString(json.getString("id")) : null);
		// Date strings must match dateFormater, or parse throws ParseException, which escapes
		// through the throws clause.
		bean.setCreatedAt(!json.isNull("created_at") ? dateFormater.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? dateFormater.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? dateFormater.parse(json.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		bean.setActive(json.getBoolean("active"));
		
		return bean;
	}
}

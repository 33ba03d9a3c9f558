/*
 * Maps the kitchen_alerts SQLite table to KitchenAlert beans, and beans to and from JSON for
 * syncing. The read methods query the table, walk the cursor and turn each row into a bean through
 * createBean, which reads columns by the order of the select array. The "full" variants also load
 * the linked user, order and order item through their own table classes, while the others attach
 * stubs holding only an id. Writes go the other way: getInsertKitchenAlert escapes values into an
 * insert builder, and persist turns it into INSERT OR REPLACE statements. Read failures are
 * logged, not thrown, and give zero, null or the rows read so far.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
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

public class KitchenAlertTableWelroRia {
  
	/**
	 * Counts rows matching pFilter, which is appended to the WHERE clause as raw SQL text. The
	 * aggregate yields a single row, so the loop just leaves its value in count. Any failure is
	 * logged and 0 is returned, so 0 also stands for a failed query.
	 */
	public static long countOf(String pFilter){
		String[] COUNT = {"count(id) "};
		long count = 0;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("kitchen_alerts");
			qb.appendWhere(pFilter);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), COUNT, null, null, null, null, null,null);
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
	 * Fills bean, or a new one when bean is null, from the current cursor row, reading columns by
	 * index 0 to 15. The cursor must therefore have been queried with the select array in its
	 * exact order. refresh passes an existing bean so that it is updated in place. Enum names go
	 * through valueOf and ids through UUID.fromString, and both throw on a value they don't
	 * recognise.
	 */
	public static KitchenAlert createBean(Cursor cursor, KitchenAlert bean, boolean full) {
		if(bean == null)
			bean = new KitchenAlert();
		
		bean.setType(cursor.getString(0) != null ? KitchenAlert.KitchenAlertType.valueOf(cursor.getString(0)) : null);
		
		// With full true, each of the three references costs a further lookup through the related
		// table class. With false, only a new User carrying the id is made, and the linked
		// object's other fields stay unset.
		bean.setUser(cursor.getString(1) != null ? (full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(1))) : new User(UUID.fromString(cursor.getString(1)))) : null);
		
		bean.setOrder(cursor.getString(2) != null ? (full ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(2))) : new Order(UUID.fromString(cursor.getString(2)))) : null);
		
		bean.setOrderItem(cursor.getString(3) != null ? (full ? OrderItemTableWelroRia.getOrderItem(UUID.fromString(cursor.getString(3))) : new OrderItem(UUID.fromString(cursor.getString(3)))) : null);
		
		bean.setContent(cursor.getString(4));
		
		bean.setTerminalShortId(cursor.getString(5));
		
		bean.setId(cursor.getString(6) != null ? UUID.fromString(cursor.getString(6)) : null);
		
		// Nullable numeric columns are checked with isNull first, because getLong would return 0
		// and turn a missing value into a real one. Timestamps are stored as epoch milliseconds: a
		// stored 1500 becomes new Date(1500), 1.5 seconds after the epoch.
		bean.setInternalID((!cursor.isNull(7)) ? cursor.getLong(7)  : null);		
		
		bean.setCreatedAt((!cursor.isNull(8)) ? new Date(cursor.getLong(8))  : null);		
		
		bean.setUpdatedAt((!cursor.isNull(9)) ? new Date(cursor.getLong(9))  : null);		
		
		bean.setLastSyncAt((!cursor.isNull(10)) ? new Date(cursor.getLong(10))  : null);		
		
		bean.setSyncOrder((!cursor.isNull(11)) ? Long.valueOf(cursor.getLong(11))  : null);		
		
		// Flags are stored as integers and read as true for any value above 0, so 1 gives true and
		// 0 gives false. A NULL stays null rather than becoming false.
		bean.setActive((!cursor.isNull(12)) ? Boolean.valueOf(cursor.getInt(12) > 0) : null);	

		bean.setSynced((!cursor.isNull(13)) ? Boolean.valueOf(cursor.getInt(13) > 0)  : null);	
		
		bean.setReadOnly((!cursor.isNull(14)) ? Boolean.valueOf(cursor.getInt(14) > 0) : null);	

		bean.setSource(cursor.getString(15) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(15)) : null);
		
		return bean;
	}
	
	/**
	 * Builds a bean holding only an id from column 0, choosing the setId overload by the column's
	 * storage type. A NULL value matches no case, so the bean comes back with no id set. getEmpty
	 * uses this with the selectID projection.
	 */
	public static KitchenAlert createEmpty(Cursor cursor) {
		KitchenAlert bean = new KitchenAlert();
		switch (cursor.getType(0)) {
			case Cursor.FIELD_TYPE_FLOAT:
				bean.setId(cursor.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(cursor.getInt(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				bean.setId(cursor.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				bean.setId(cursor.getBlob(0));
				break;
		}
		return bean;
	}
	
  /**
   * Single-column projection read by getEmpty.
   */
  public static String[] selectID = 
				{ "id" };
  
	/**
	 * This order is the contract with createBean, which reads by position, so inserting or moving
	 * an entry shifts every index after it. "_id" feeds internalID, "sync_record_last_update"
	 * feeds lastSyncAt and "sync_order_column" feeds syncOrder.
	 */
	public static String[] select = 
				{ "type" , "user_id" , "order_id" , "order_item_id" , "content" , "terminal_short_id" , "id" , "_id" , "created_at" , "updated_at" , "sync_record_last_update" , "sync_order_column" , "active" , "is_synced" , "is_read_only" , "source" } ;
	
  /**
   * Returns shallow beans, whose linked objects are id-only stubs, for rows matching pFilter in
   * pOrderBy order. Paging applies only when pLimit is positive and pOffset is zero or more;
   * otherwise every match is returned.
   */
  public static List<KitchenAlert> get(String pFilter, String pOrderBy , int pLimit, int pOffset) {
			List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere(pFilter);
				String sLimit = null;
				// SQLite reads "offset,limit" as skip then take. For example, pOffset 40 and
				// pLimit 20 give "40,20", which returns rows 41 to 60.
				if(pLimit > 0 && pOffset > -1){
					sLimit = String.valueOf(pOffset)+","+String.valueOf(pLimit);
				}
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, pOrderBy,sLimit);
				while (cursor.moveToNext()) {
					beans.add(createBean(cursor, null,false));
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
   * Runs the whole paged query and keeps only its first element, so passing pLimit 1 avoids
   * building beans that are discarded. Returns null when nothing matches.
   */
  public static KitchenAlert getFirst(String pFilter, String pOrderBy , int pLimit, int pOffset) {
		List<KitchenAlert> beans = get(pFilter,pOrderBy,pLimit,pOffset);
		return beans.size() > 0 ? beans.get(0) : null;
	}
	
  /**
   * Same as getFirst, but the linked user, order and order item are loaded in full.
   */
  public static KitchenAlert getFirstFull(String pFilter, String pOrderBy , int pLimit, int pOffset) {
		List<KitchenAlert> beans = getFull(pFilter,pOrderBy,pLimit,pOffset);
		return beans.size() > 0 ? beans.get(0) : null;
	}

  /**
   * Same as the paged get but with no WHERE clause, so every row of the table is a candidate.
   */
  public static List<KitchenAlert> getAll(String pOrderBy, int pLimit, int pOffset) {
			List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");				
				String sLimit = null;
				if(pLimit > 0 && pOffset > -1){
					sLimit = String.valueOf(pOffset)+","+String.valueOf(pLimit);
				}
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, pOrderBy,sLimit);
				while (cursor.moveToNext()) {
					beans.add(createBean(cursor, null,false));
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
   * Returns id-only beans typed as WelroRiaInterface by reading just the id column. This avoids
   * building whole beans when only the keys of matching rows are needed.
   */
  public static List<WelroRiaInterface> getEmpty(String pFilter, String pOrderBy, int pLimit, int pOffset) {
			List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere(pFilter);
				String sLimit = null;
				if(pLimit > 0 && pOffset > -1){
					sLimit = String.valueOf(pOffset)+","+String.valueOf(pLimit);
				}
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, pOrderBy,sLimit);
				while (cursor.moveToNext()) {
					beans.add(createEmpty(cursor));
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
	 * Reads only id, updated_at, sync order, synced and active for matching rows, and leaves every
	 * other bean field unset. Column indexes in the loop follow the oldFields array, not select.
	 */
	public static List<KitchenAlert> getOldBean(String pFilter, String pOrderBy , int pLimit, int pOffset) {
		List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("kitchen_alerts");
			qb.appendWhere(pFilter);
			String sLimit = null;
			if(pLimit > 0 && pOffset > -1){
				sLimit = String.valueOf(pOffset)+","+String.valueOf(pLimit);
			}
			String[] oldFields = {"id","updated_at","sync_order_column","is_synced","active"};
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), oldFields, null, null, null, null, pOrderBy,sLimit);
			while (cursor.moveToNext()) {
				KitchenAlert bean = new KitchenAlert();
				bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
				bean.setUpdatedAt((!cursor.isNull(1)) ? new Date(cursor.getLong(1))  : null);	
				bean.setSyncOrder((!cursor.isNull(2)) ? Long.valueOf(cursor.getLong(2))  : null);	
				bean.setSynced((!cursor.isNull(3)) ? Boolean.valueOf(cursor.getInt(3) > 0)  : null);	
				bean.setActive((!cursor.isNull(4)) ? Boolean.valueOf(cursor.getInt(4) > 0)  : null);	
				beans.add(bean);
			}
			} catch (Exception e) {
				Log.e("TableWelroRia", e.toString());
			} finally {
				if (cursor != null){
					cursor.close();
				}
			}
			return beans;
	}


  /**
   * Like the paged get, but createBean is called with full true. Each row therefore triggers up to
   * three further queries, for its user, order and order item.
   */
  public static List<KitchenAlert> getFull(String pFilter, String pOrderBy , int pLimit, int pOffset) {
			List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere(pFilter);
				String sLimit = null;
				if(pLimit > 0 && pOffset > -1){
					sLimit = String.valueOf(pOffset)+","+String.valueOf(pLimit);
				}
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, pOrderBy, sLimit);
				while (cursor.moveToNext()) {
					beans.add(createBean(cursor, null,true));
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
   * Full variant of getAll: every row is returned, with its linked objects loaded.
   */
  public static List<KitchenAlert> getFullAll(String pOrderBy, int pLimit, int pOffset) {
			List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				String sLimit = null;
				if(pLimit > 0 && pOffset > -1){
					sLimit = String.valueOf(pOffset)+","+String.valueOf(pLimit);
				}
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, pOrderBy, sLimit);
				while (cursor.moveToNext()) {
					beans.add(createBean(cursor, null,true));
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
   * Unpaged counterpart of getFirst: every matching row is turned into a bean before the first one
   * is kept.
   */
  public static KitchenAlert getFirst(String pFilter, String pOrderBy) {
		List<KitchenAlert> beans = get(pFilter,pOrderBy);
		return beans.size() > 0 ? beans.get(0) : null;
	}
	
  public static KitchenAlert getFirstFull(String pFilter, String pOrderBy) {
		List<KitchenAlert> beans = getFull(pFilter,pOrderBy);
		return beans.size() > 0 ? beans.get(0) : null;
	}

  /**
   * Unpaged query: the limit argument is null, so all rows matching pFilter come back.
   */
  public static List<KitchenAlert> get(String pFilter, String pOrderBy) {
			List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere(pFilter);
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, pOrderBy,null);
				while (cursor.moveToNext()) {
					beans.add(createBean(cursor, null,false));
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
   * Unpaged full query, whose cost grows with both the row count and the three lookups per row.
   */
  public static List<KitchenAlert> getFull(String pFilter, String pOrderBy) {
			List<KitchenAlert> beans = new ArrayList<KitchenAlert>();
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere(pFilter);
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, pOrderBy,null);
				while (cursor.moveToNext()) {
					beans.add(createBean(cursor, null,true));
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
   * Looks up one alert by building the WHERE clause from the UUID text wrapped in double quotes.
   * Only the first matching row is read, and null is returned when none matches. A null ID makes
   * toString throw inside the try, so that case is logged and also returns null.
   */
  public static KitchenAlert getKitchenAlert(UUID ID) {
		KitchenAlert bean = null;
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("kitchen_alerts");
			qb.appendWhere("id = \"" + ID.toString()+"\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), KitchenAlertTableWelroRia.select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				bean = KitchenAlertTableWelroRia.createBean(cursor, null, false);
			}
		}catch(Exception e){
			Log.e("TableWelroRia",e.toString());
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return bean;
	}
  
  /**
   * Same lookup as getKitchenAlert, but with full true, so the linked user, order and order item
   * are loaded.
   */
  public static KitchenAlert getFull(UUID ID) {
		KitchenAlert bean = null;
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("kitchen_alerts");
			qb.appendWhere("id = \"" + ID.toString()+"\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), KitchenAlertTableWelroRia.select, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				bean = KitchenAlertTableWelroRia.createBean(cursor, null, true);
			}
		}catch(Exception e){
			Log.e("TableWelroRia",e.toString());
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return bean;
	}
	 
  /**
   * Collects one row for the insert builder. Text and enum values pass through sqlEscapeString,
   * which wraps them in single quotes and doubles any quote inside them. Timestamps become epoch
   * milliseconds, and numbers and flags are passed as they are. The order of the put calls fixes
   * the column order, and endBean closes the row.
   */
  public static WelroRiaInsertBuilder getInsertKitchenAlert(KitchenAlert bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("type",bean.getType()!= null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
		builder.put("user_id",bean.getUser()!= null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);
		builder.put("order_id",bean.getOrder()!= null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		builder.put("order_item_id",bean.getOrderItem()!= null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null);
		builder.put("content",bean.getContent() != null ? DatabaseUtils.sqlEscapeString(bean.getContent()) : null);
		builder.put("terminal_short_id",bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
		builder.put("id",bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id",bean.getInternalID());
		builder.put("created_at",bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at",bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update",bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column",bean.getSyncOrder());
		builder.put("active",bean.isActive());
		builder.put("is_synced",bean.isSynced());
		builder.put("is_read_only",bean.isReadOnly());
		builder.put("source",bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
		builder.endBean();
		return builder;
	}
	  
  /**
   * Same mapping as the single-bean version, repeated per alert with endBean after each. The
   * builder thus holds one row per list element, in list order.
   */
  public static WelroRiaInsertBuilder getInsertKitchenAlert(List<KitchenAlert> list) {
	  	WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
	  	for(KitchenAlert bean : list){
		  builder.put("type",bean.getType()!= null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);
		  builder.put("user_id",bean.getUser()!= null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);
		  builder.put("order_id",bean.getOrder()!= null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
		  builder.put("order_item_id",bean.getOrderItem()!= null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null);
		  builder.put("content",bean.getContent() != null ? DatabaseUtils.sqlEscapeString(bean.getContent()) : null);
		  builder.put("terminal_short_id",bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
		  builder.put("id",bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		  builder.put("_id",bean.getInternalID());
		  builder.put("created_at",bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		  builder.put("updated_at",bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		  builder.put("sync_record_last_update",bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		  builder.put("sync_order_column",bean.getSyncOrder());
		  builder.put("active",bean.isActive());
		  builder.put("is_synced",bean.isSynced());
		  builder.put("is_read_only",bean.isReadOnly());
		  builder.put("source",bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
		  builder.endBean();
	  	}
	  	return builder;
  }
  
  /**
   * Writes one alert with INSERT OR REPLACE, so a row that clashes with an existing one on a
   * unique key replaces it instead of failing. A null bean is ignored, and the elapsed time in
   * milliseconds is logged.
   */
  public static void persist(KitchenAlert bean) throws SQLException {
	  if (bean != null) {
	  	long t1 = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertKitchenAlert (bean);
	    String sql = "INSERT OR REPLACE INTO kitchen_alerts " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";";
	    db.execSQL(sql);
	    Log.i("TableWelroRia","Persist bean: "+(System.currentTimeMillis()-t1));
	  }
  }

	
  /**
   * An empty list writes nothing. Otherwise all statements are built before any of them runs, and
   * the do-while always produces at least one statement.
   */
  public static void persist(List<KitchenAlert> list) throws SQLException {
	  	if(!list.isEmpty()){
	  		long t1 = System.currentTimeMillis();
	  		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	  		WelroRiaInsertBuilder builder = getInsertKitchenAlert (list);
	  		List<String> sqls = new ArrayList<String>();
	  		// rows are inserted in batches of 20 per statement
	  		do{
	  			String sql = "INSERT OR REPLACE INTO kitchen_alerts " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";";
	  			sqls.add(sql);
			}while(builder.isNext());
	  		// Each statement is executed on its own, and nothing here groups them into a
	  		// transaction. A failing statement therefore leaves earlier batches written unless the
	  		// caller wraps the call in a transaction.
	  		for(String sql : sqls)
	  			db.execSQL(sql);
	  		Log.i("TableWelroRia","Persist bean: "+(System.currentTimeMillis()-t1));
	  	}
	  }
	
	
  /**
   * Applies the SET clause built by pBuilder to the row whose id equals the bean's id, compared as
   * text in single quotes. A null bean does nothing.
   */
  public static void update(WelroRiaUpdateBuilder pBuilder, KitchenAlert bean) throws SQLException {
	  if (bean != null) {
	  	long t1 = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    String sql = "UPDATE kitchen_alerts SET "+pBuilder.build()+" WHERE "+"id"+"='"+bean.getId()+"';";
	    db.execSQL(sql);
	    Log.i("TableWelroRia","Update bean: "+(System.currentTimeMillis()-t1));
	  }
  }
  
  /**
   * Applies pBuilder's SET clause to every row matching pFilter. A null filter skips the update
   * entirely rather than running it without a WHERE clause.
   */
  public static void update(WelroRiaUpdateBuilder pBuilder, String pFilter) throws SQLException {
	  if (pFilter != null) {
	  	long t1 = System.currentTimeMillis();
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    String sql = "UPDATE kitchen_alerts SET "+pBuilder.build()+" WHERE "+pFilter+";";
	    db.execSQL(sql);
	    Log.i("TableWelroRia","Update bean: "+(System.currentTimeMillis()-t1));
	  }
  }
	
  /**
   * Re-reads pBean's row by id and writes the stored values into pBean itself, returning that same
   * instance with linked objects as id-only stubs. When pBean is null or no row matches, null is
   * returned and pBean is left as it was.
   */
  public static KitchenAlert refresh(KitchenAlert pBean) {
		KitchenAlert bean = null;
		Cursor cursor = null;
		try{
			if(pBean != null){
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere("id = \"" + pBean.getId().toString()+"\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), KitchenAlertTableWelroRia.select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					bean = KitchenAlertTableWelroRia.createBean(cursor, pBean, false);
				}
			}
		}catch(Exception e){
			Log.e("TableWelroRia",e.toString());
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return bean;
	}
  
  /**
   * Passes true for full, so each referenced user, order and order item is loaded in full.
   */
  public static KitchenAlert refreshFull(KitchenAlert pBean) {
		// Otherwise behaves like refresh: pBean is updated in place and returned, or null comes
		// back when pBean is null or its row is missing.
		KitchenAlert bean = null;
		Cursor cursor = null;
		try{
			if(pBean != null){
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("kitchen_alerts");
				qb.appendWhere("id = \"" + pBean.getId().toString()+"\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), KitchenAlertTableWelroRia.select, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					bean = KitchenAlertTableWelroRia.createBean(cursor, pBean, true);
				}
			}
		}catch(Exception e){
			Log.e("TableWelroRia",e.toString());
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return bean;
	}
	
  /**
   * Builds the JSON object for an alert from the fields named in getPushableAttributes. Id,
   * internal id, sync columns, and the synced and read-only flags are left out. Dates are rendered
   * through jsonDateFormat. org.json's put removes the key when the value is null, so empty fields
   * are absent from the object rather than present as null.
   */
  public static JSONObject getJSONObject(KitchenAlert bean, WelroRiaDateInferface jsonDateFormat) throws JSONException {
  	JSONObject jOBJ = new JSONObject();
	jOBJ.put("type",bean.getType()!= null ? bean.getType().toString() : null);
	jOBJ.put("user_id",bean.getUser()!= null ? bean.getUser().getId().toString() : null);
	jOBJ.put("order_id",bean.getOrder()!= null ? bean.getOrder().getId().toString() : null);
	jOBJ.put("order_item_id",bean.getOrderItem()!= null ? bean.getOrderItem().getId().toString() : null);
	jOBJ.put("content",bean.getContent() != null ? bean.getContent() : null);
	jOBJ.put("terminal_short_id",bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null);
	jOBJ.put("created_at",bean.getCreatedAt() != null ? jsonDateFormat.parse(bean.getCreatedAt()) : null);
	jOBJ.put("updated_at",bean.getUpdatedAt() != null ? jsonDateFormat.parse(bean.getUpdatedAt()) : null);
	jOBJ.put("active",bean.isActive());
	jOBJ.put("source",bean.getSource() != null ? bean.getSource().toString() : null);
	return jOBJ;
  }	 
	  
  /**
   * Reverse of getJSONObject that also reads id, sync_record_last_update and sync_order_column.
   * The linked user, order and order item become id-only stubs. A missing or non-boolean "active"
   * makes getBoolean throw, and so do an unknown enum name and a malformed UUID.
   */
  public static KitchenAlert parseBean(JSONObject jOBJ, DateFormat dateFormat) throws Exception{
	  KitchenAlert bean = new KitchenAlert();
	  bean.setType(!jOBJ.isNull("type") ? KitchenAlert.KitchenAlertType.valueOf(jOBJ.getString("type")) : null);
	  
	  bean.setUser(!jOBJ.isNull("user_id") ? new User(java.util.UUID.fromString(jOBJ.getString("user_id"))) : null);	
	  
	  bean.setOrder(!jOBJ.isNull("order_id") ? new Order(java.util.UUID.fromString(jOBJ.getString("order_id"))) : null);	
	  
	  bean.setOrderItem(!jOBJ.isNull("order_item_id") ? new OrderItem(java.util.UUID.fromString(jOBJ.getString("order_item_id"))) : null);	
	  bean.setContent(!jOBJ.isNull("content") ? jOBJ.getString("content") : null);
	  bean.setTerminalShortId(!jOBJ.isNull("terminal_short_id") ? jOBJ.getString("terminal_short_id") : null);
	  bean.setId(!jOBJ.isNull("id") ? java.util.UUID.fromString(jOBJ.getString("id")) : null);
	  bean.setCreatedAt(!jOBJ.isNull("created_at") ? dateFormat.parse(jOBJ.getString("created_at")) : null);
	  bean.setUpdatedAt(!jOBJ.isNull("updated_at") ? dateFormat.parse(jOBJ.getString("updated_at")) : null);
	  bean.setLastSyncAt(!jOBJ.isNull("sync_record_last_update") ? dateFormat.parse(jOBJ.getString("sync_record_last_update")) : null);
	  bean.setSyncOrder(!jOBJ.isNull("sync_order_column") ? jOBJ.getLong("sync_order_column") : null);
	  bean.setActive(jOBJ.getBoolean("active"));
	  bean.setSource(!jOBJ.isNull("source") ? PushableAbstractBean.Source.valueOf(jOBJ.getString("source")) : null);
	  return bean;
	}
  
  /**
   * Positional form of the same data as getJSONObject. Values are appended in exactly the order of
   * getPushableAttributes, so the two must change together.
   */
  public static JSONArray getPushableRow(KitchenAlert pBean, WelroRiaDateInferface jsonDateFormat) throws JSONException{
  	JSONArray jArray = new JSONArray();
	jArray.put(pBean.getType()!= null ? pBean.getType().toString() : null);
	jArray.put(pBean.getUser()!= null ? pBean.getUser().getId().toString() : null);
	jArray.put(pBean.getOrder()!= null ? pBean.getOrder().getId().toString() : null);
	jArray.put(pBean.getOrderItem()!= null ? pBean.getOrderItem().getId().toString() : null);
	jArray.put(pBean.getContent() != null ? pBean.getContent() : null);
	jArray.put(pBean.getTerminalShortId() != null ? pBean.getTerminalShortId() : null);
	jArray.put(pBean.getCreatedAt() != null ? jsonDateFormat.parse(pBean.getCreatedAt()) : null);
	jArray.put(pBean.getUpdatedAt() != null ? jsonDateFormat.parse(pBean.getUpdatedAt()) : null);
	jArray.put(pBean.isActive());
	jArray.put(pBean.getSource() != null ? pBean.getSource().toString() : null);
	return jArray;
  }
  
  /**
   * Field names for getPushableRow, matched position by position.
   */
  public static JSONArray getPushableAttributes() throws JSONException{
	  	JSONArray attributes = new JSONArray();
		attributes.put("type");
		attributes.put("user_id");
		attributes.put("order_id");
		attributes.put("order_item_id");
		attributes.put("content");
		attributes.put("terminal_short_id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");
		attributes.put("source");
		return attributes;
	  }
  
  /**
   * Field names expected when pulling. Besides the pushable fields, this list adds id and the two
   * sync columns that parseBean reads, but not is_synced, is_read_only or _id.
   */
  public static JSONArray getPullableAttributes() throws JSONException{
	  JSONArray attributes = new JSONArray();
	  attributes.put("type");
	  attributes.put("user_id");
	  attributes.put("order_id");
	  attributes.put("order_item_id");
	  attributes.put("content");
	  attributes.put("terminal_short_id");
	  attributes.put("id");
	  attributes.put("created_at");
	  attributes.put("updated_at");
	  attributes.put("sync_record_last_update");
	  attributes.put("sync_order_column");
	  attributes.put("active");
	  attributes.put("source");
	  return attributes;
	  }
	  
}

package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.VoucherCode;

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

public class VoucherCodeTableWelroRia {
	
	/**
	 * Used by getEmpty, where createEmpty reads only column 0.
	 */
	public static String[] selectID = {"id"};
	/**
	 * Column order is positional: createBean reads by index (0 = voucher_id ... 22 = source), so
	 * any insert, removal or reordering here must be mirrored in createBean or every field after
	 * the change is read from the wrong column.
	 */
	public static String[] select = {"voucher_id", "discount_id", "loyalty_card_id", "code", "use_per_code", "uses_remaining", "target_type", "target_ids", "enabled", "last_used_at", "available_ends_at", "loyalty_card_expires_at", "name", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};
	
	/**
	* Count rows for a where condition
	* @param where null or where condition string, without "WHERE"
	* @return long number or rows
	*/ 
	public static long countOf(String where) {
		
		Cursor cursor = null;
		long itemCount = 0;
		
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    		queryBuilder.setTables("voucher_codes");
            if (where != null)
                queryBuilder.appendWhere(where);
            
            // count(id) skips rows whose id is NULL, so this can be lower than the total number of
            // rows.
            String[] selectCount = {"count(id) "};

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);

            // The aggregate returns exactly one row; the loop keeps whatever the last row holds.
            while (cursor.moveToNext()) {
            	itemCount = cursor.getLong(0);
            }
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return itemCount;
	}

	/**
	* Used internaly to create beans from database cursor
	* @param cursor Cursor
	* @param bean VoucherCode bean  
	* @param resolveRelated boolean resolve related attributes (true - recursively)
	* @return VoucherCode bean
	*/
	public static VoucherCode createBean(Cursor cursor, VoucherCode bean, boolean resolveRelated) {

		// A passed bean is filled in place, and that instance is returned; refresh relies on this.
		if(bean == null)
			bean = new VoucherCode();

		bean.setVoucherId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null); 
		// With resolveRelated the discount is loaded by a separate query for every row; without it
		// only a Discount carrying the id is created, so its other fields stay unset.
		bean.setDiscount(cursor.getString(1) != null ? (resolveRelated ? org.welroria.generated.DiscountTableWelroRia.getDiscount(UUID.fromString(cursor.getString(1))) : new Discount(UUID.fromString(cursor.getString(1)))) : null); 
		bean.setLoyaltyCard(cursor.getString(2) != null ? (resolveRelated ? org.welroria.generated.LoyaltyCardTableWelroRia.getLoyaltyCard(UUID.fromString(cursor.getString(2))) : new LoyaltyCard(UUID.fromString(cursor.getString(2)))) : null); 
		bean.setCode(cursor.getString(3)); 
		// isNull is checked so a NULL column becomes null rather than the 0 that getInt would
		// return.
		bean.setUsePerCode(!cursor.isNull(4) ? cursor.getInt(4) : null); 
		bean.setUsesRemaining(!cursor.isNull(5) ? cursor.getInt(5) : null); 
		// valueOf throws IllegalArgumentException for a stored name that is not a constant of
		// VoucherCodeTarget; inside the list loaders this ends the loop and only the rows read so
		// far are returned.
		bean.setCodeTarget(cursor.getString(6) != null ? VoucherCode.VoucherCodeTarget.valueOf(cursor.getString(6)) : null); 
		bean.setTargetIds(cursor.getString(7)); 
		// Booleans are stored as integers; any value above 0 reads as true, 0 or below as false.
		bean.setEnabled(!cursor.isNull(8) ? (cursor.getInt(8) > 0) : null); 
		// Dates are stored as epoch milliseconds, matching getTime() in the insert builders.
		bean.setLastUsedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null); 
		bean.setAvailableEndsAt(!cursor.isNull(10) ? new Date(cursor.getLong(10)) : null); 
		bean.setLoyaltyCardExpiredAt(!cursor.isNull(11) ? new Date(cursor.getLong(11)) : null); 
		bean.setName(cursor.getString(12)); 
		bean.setId(cursor.getString(13) != null ? UUID.fromString(cursor.getString(13)) : null); 
		// _id is the internal row id, kept apart from the UUID in id.
		bean.setInternalID(!cursor.isNull(14) ? cursor.getLong(14) : null); 
		bean.setCreatedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null); 
		bean.setUpdatedAt(!cursor.isNull(16) ? new Date(cursor.getLong(16)) : null); 
		bean.setLastSyncAt(!cursor.isNull(17) ? new Date(cursor.getLong(17)) : null); 
		bean.setSyncOrder(!cursor.isNull(18) ? cursor.getLong(18) : null); 
		bean.setActive(!cursor.isNull(19) ?  (cursor.getInt(19) > 0) : null);
		bean.setSynced(!cursor.isNull(20) ?  (cursor.getInt(20) > 0) : null);
		bean.setReadOnly(!cursor.isNull(21) ?  (cursor.getInt(21) > 0) : null);
		bean.setSource(cursor.getString(22) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(22)) : null); 
		
		return bean;
		
	}
	
	/**
	* Used internaly to create empty bean from database cursor with only id
	* @param cursor Cursor
	* @return VoucherCode bean
	*/
	public static VoucherCode createEmpty(Cursor cursor) {

		VoucherCode bean = new VoucherCode();
		
		// A NULL id matches no case and the bean is returned with its id unset.
		switch (cursor.getType(0)) {
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(cursor.getInt(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				bean.setId(cursor.getFloat(0));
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
	* Get list of beans
	* 
	* @param where null or where condition string, without "WHERE"
	* @param order null or order condition string, without "ORDER BY"
	* @param limit limit, used only when greater than 0
	* @param offset offset, used only when not negative
	* @return List<VoucherCode> List or empty list if not found
	*/
	public static List<VoucherCode> get(String where, String order, int limit, int offset) {

		List<VoucherCode> items = new ArrayList<VoucherCode>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
	        if (where != null)
	        	queryBuilder.appendWhere(where);
			
			// The limit clause is SQLite's "offset,limit" form: offset 40 with limit 20 gives
			// "40,20", skipping 40 rows and returning the next 20. When limit is 0 or less, or
			// offset is negative, no limit is applied and every matching row is returned.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset+","+limit : null);
			
			// Related beans are not resolved here; see the getFull variants.
			while (cursor.moveToNext()) {
				items.add(createBean(cursor, null, false));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Get list of beans
	* 
	* @param where null or where condition string, without "WHERE"
	* @param order null or order condition string, without "ORDER BY"
	* @return List<VoucherCode> List or empty list if not found
	*/
	public static List<VoucherCode> get(String where, String order) {

		List<VoucherCode> items = new ArrayList<VoucherCode>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
	        if (where != null)
	        	queryBuilder.appendWhere(where);
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while (cursor.moveToNext()) {
				items.add(createBean(cursor, null, false));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Get list of beans
	* 
	* @param order null or order condition string, without "ORDER BY"
	* @param limit limit, used only when greater than 0
	* @param offset offset, used only when not negative
	* @return List<VoucherCode> List or empty list if not found
	*/
	public static List<VoucherCode> getAll(String order, int limit, int offset) {

		List<VoucherCode> items = new ArrayList<VoucherCode>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset+","+limit : null);
			
			while (cursor.moveToNext()) {
				items.add(createBean(cursor, null, false));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Get list of empty beans (with only Id filed, faster)
	* 
	* @return List<WelroRiaInterface> List or empty list if not found
	*/
	public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {

		List<WelroRiaInterface> items = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    		queryBuilder.setTables("voucher_codes");
            queryBuilder.appendWhere(where);

           	cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limit > 0 && offset > -1 ? offset+","+limit : null);

			while (cursor.moveToNext()) {
				items.add(createEmpty(cursor));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Get first item
	* 
	* @param where null or where condition string, without "WHERE"
	* @param order null or order condition string, without "ORDER BY"
	* @param limit limit
	* @param offset offset
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode getFirst(String where, String order, int limit, int offset) {
		
		// limit and offset are passed to the query, so the first item is the first row after the
		// offset, not of the whole result.
		List<VoucherCode> items = get(where, order, limit, offset);
		
		return items.size() > 0 ? items.get(0) : null;
		
	}
	
	/**
	* Get first item
	* 
	* @param where null or where condition string, without "WHERE"
	* @param order null or order condition string, without "ORDER BY"
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode getFirst(String where, String order) {
		
		List<VoucherCode> items = get(where, order);
		
		return items.size() > 0 ? items.get(0) : null;
		
	}
	
	/**
	* Get first full item
	* @param where null or where condition string, without "WHERE"
	* @param order null or order condition string, without "ORDER BY"
	* @param limit limit
	* @param offset offset
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode getFirstFull(String where, String order, int limit, int offset) {
		
		List<VoucherCode> items = getFull(where, order, limit, offset);
		
		return items.size() > 0 ? items.get(0) : null;
		
	}
	
	/**
	* Get first full item
	* @param where null or where condition string, without "WHERE"
	* @param order null or order condition string, without "ORDER BY"
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode getFirstFull(String where, String order) {
		
		List<VoucherCode> items = getFull(where, order);
		
		return items.size() > 0 ? items.get(0) : null;
		
	}
	
	/**
	* Get voucherCode by id key
	* 
	* @param id UUID
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode getVoucherCode(UUID id) {
		
		VoucherCode item = null;
		Cursor cursor = null;
		
		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
	        // The id is placed in double quotes inside the where text. A null id throws inside the
	        // try and the method returns null.
	        queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
	        
	        cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
	        if(cursor.moveToFirst())
	        	item = createBean(cursor, null, false);
	        
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return item;  
		
	}
	
	/**
	* Get voucherCode by id key with related beans resolved
	* 
	* @param id UUID
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode getFull(UUID id) {
		
		VoucherCode item = null;
		Cursor cursor = null;
		
		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
	        queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
	        
	        cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
	        if(cursor.moveToFirst())
	        	item = createBean(cursor, null, true);
	        
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return item;  
		
	}

	/**
	* Refresh bean
	* 
	* @param bean VoucherCode bean
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode refresh(VoucherCode bean) {
		
		VoucherCode item = null;
		Cursor cursor = null;
		
		// A null bean returns null without touching the database.
		if(bean != null) {
		
			try {
				
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		        queryBuilder.setTables("voucher_codes");
		        // A bean with a null id throws here; the exception is logged and null is returned.
		        queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
		        
		        cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
		        // If the row no longer exists, null is returned and the passed bean is left
		        // unchanged.
		        if(cursor.moveToFirst())
		        	item = createBean(cursor, bean, false);
		        
			}
			catch(Exception e) {
				Log.e("TableWelroRia", e.toString());
			}
			finally{
				if(cursor != null) cursor.close();
			}
			
		}
		
		return item;  
		
	}
	
	/**
	* Refresh bean with related beans resolved
	* 
	* @param bean VoucherCode bean
	* @return VoucherCode bean or null if not found
	*/
	public static VoucherCode refreshFull(VoucherCode bean) {
		
		VoucherCode item = null;
		Cursor cursor = null;
		
		if(bean != null) {
		
			try {
				
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		        queryBuilder.setTables("voucher_codes");
		        queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
		        
		        cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
		        if(cursor.moveToFirst())
		        	item = createBean(cursor, bean, true);
		        
			}
			catch(Exception e) {
				Log.e("TableWelroRia", e.toString());
			}
			finally{
				if(cursor != null) cursor.close();
			}
			
		}
		
		return item;  
		
	}

	/**
	* Create list of voucherCodes from cursor for full load 
	* 
	* @param where where condition String (without "WHERE")
	* @param order order condition String (without "ORDER BY")
	* @return List<VoucherCode> List or empty list if not found
	*/
	public static List<VoucherCode> getFull(String where, String order) {

		List<VoucherCode> items = new ArrayList<VoucherCode>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
	        if (where != null)
	        	queryBuilder.appendWhere(where);
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while (cursor.moveToNext()) {
				items.add(createBean(cursor, null, true));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Create list of voucherCodes from cursor for full load 
	* 
	* @param where where condition String (without "WHERE")
	* @param order order condition String (without "ORDER BY")
	* @param limit limit, used only when greater than 0
	* @param offset offset, used only when not negative
	* @return List<VoucherCode> List or empty list if not found
	*/
	public static List<VoucherCode> getFull(String where, String order, int limit, int offset) {

		List<VoucherCode> items = new ArrayList<VoucherCode>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
	        if (where != null)
	        	queryBuilder.appendWhere(where);
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset+","+limit : null);
			
			while (cursor.moveToNext()) {
				items.add(createBean(cursor, null, true));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Create list of voucherCodes for full load
	* 
	* @param order order condition string (without "ORDER BY")
	* @return List<VoucherCode> List or empty list if not found
	*/
	public static List<VoucherCode> getFullAll(String order, int limit, int offset) {

		List<VoucherCode> items = new ArrayList<VoucherCode>();
		Cursor cursor = null;

		try {
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables("voucher_codes");
			
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limit > 0 && offset > -1 ? offset+","+limit : null);

			while (cursor.moveToNext()) {
				items.add(createBean(cursor, null, true));
			}
			
		}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
		finally{
			if(cursor != null) cursor.close();
		}
		
		return items;

	}
	
	/**
	* Update data into table
	* 
	* @param update WelroRiaUpdateBuilder update builder
	* @param bean VoucherCode bean
	* @throws SQLException
	*/
	public static void update(WelroRiaUpdateBuilder update, VoucherCode bean) throws SQLException {
		
		// A null bean does nothing.
		if(bean != null) {
		
			long timeBegin = System.currentTimeMillis();
			
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
	
			StringBuilder string = new StringBuilder();
			
			string.append("UPDATE ");
			string.append("voucher_codes");
			string.append(" SET ");
			// update.build() supplies the comma-separated assignments that follow SET.
			string.append(update.build());
			string.append(" WHERE ");
			string.append("id");
			string.append("='");
			// The bean's id is written in single quotes; a null id produces the text null in
			// quotes and matches no row.
			string.append(bean.getId());
			string.append("'");
			string.append(";");
			
			database.execSQL(string.toString());
			
			long timeEnd = (System.currentTimeMillis() - timeBegin);
			Log.i("TableWelroRia", "Update bean: " + timeEnd);
		
		}
		
	}
	
	/**
	* Update data into table
	* 
	* @param update WelroRiaUpdateBuilder update builder
	* @param where where condition String
	* @throws SQLException
	*/
	public static void update(WelroRiaUpdateBuilder update, String where) throws SQLException {
		
		// A null where does nothing, so this overload cannot update every row by passing null.
		if(where != null) {
		
			long timeBegin = System.currentTimeMillis();
			
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
	
			StringBuilder string = new StringBuilder();
			
			string.append("UPDATE ");
			string.append("voucher_codes");
			string.append(" SET ");
			string.append(update.build());
			string.append(" WHERE ");
			// The where text is inserted as given, without "WHERE".
			string.append(where);
			string.append(";");
			
			database.execSQL(string.toString());
			
			long timeEnd = (System.currentTimeMillis() - timeBegin);
			Log.i("TableWelroRia", "Update bean: " + timeEnd);
		
		}
		
	}
	
	/**
	* Insert data builder for voucherCodes
	* 
	* @param beans List<VoucherCode>
	* @return WelroRiaInsertBuilder insert builder
	*/
	public static WelroRiaInsertBuilder getInsertVoucherCode(List<VoucherCode> beans) {
		
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

		for(VoucherCode bean : beans) {
			// Text values are wrapped in quotes and escaped by sqlEscapeString before they reach
			// the builder; numbers and booleans go in unquoted.
			builder.put("voucher_id", bean.getVoucherId() != null ? DatabaseUtils.sqlEscapeString(bean.getVoucherId().toString()) : null);
			// A related bean that is set must have a non-null id, or getId().toString() throws.
			builder.put("discount_id", bean.getDiscount() != null ? DatabaseUtils.sqlEscapeString(bean.getDiscount().getId().toString()) : null);
			builder.put("loyalty_card_id", bean.getLoyaltyCard() != null ? DatabaseUtils.sqlEscapeString(bean.getLoyaltyCard().getId().toString()) : null);
			builder.put("code", bean.getCode() != null ? DatabaseUtils.sqlEscapeString(bean.getCode()) : null);
			builder.put("use_per_code", bean.getUsePerCode());
			builder.put("uses_remaining", bean.getUsesRemaining());
			builder.put("target_type", bean.getCodeTarget() != null ? DatabaseUtils.sqlEscapeString(bean.getCodeTarget().toString()) : null);
			builder.put("target_ids", bean.getTargetIds() != null ? DatabaseUtils.sqlEscapeString(bean.getTargetIds()) : null);
			builder.put("enabled", bean.isEnabled());
			// Dates are written as epoch milliseconds so createBean can rebuild them with new
			// Date(long).
			builder.put("last_used_at", bean.getLastUsedAt() != null ? bean.getLastUsedAt().getTime() : null);
			builder.put("available_ends_at", bean.getAvailableEndsAt() != null ? bean.getAvailableEndsAt().getTime() : null);
			builder.put("loyalty_card_expires_at", bean.getLoyaltyCardExpiredAt() != null ? bean.getLoyaltyCardExpiredAt().getTime() : null);
			builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());
			builder.put("is_synced", bean.isSynced());
			builder.put("is_read_only", bean.isReadOnly());
			builder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
			
			// Marks the end of one bean's values; each bean must be closed before the next one is
			// put.
			builder.endBean();
		}
		
		return builder;
		
	}
	
	/**
	* Insert data builder for voucherCode
	* 
	* @param bean VoucherCode bean
	* @return WelroRiaInsertBuilder insert builder
	*/
	public static WelroRiaInsertBuilder getInsertVoucherCode(VoucherCode bean) {
		
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

		builder.put("voucher_id", bean.getVoucherId() != null ? DatabaseUtils.sqlEscapeString(bean.getVoucherId().toString()) : null);
		builder.put("discount_id", bean.getDiscount() != null ? DatabaseUtils.sqlEscapeString(bean.getDiscount().getId().toString()) : null);
		builder.put("loyalty_card_id", bean.getLoyaltyCard() != null ? DatabaseUtils.sqlEscapeString(bean.getLoyaltyCard().getId().toString()) : null);
		builder.put("code", bean.getCode() != null ? DatabaseUtils.sqlEscapeString(bean.getCode()) : null);
		builder.put("use_per_code", bean.getUsePerCode());
		builder.put("uses_remaining", bean.getUsesRemaining());
		builder.put("target_type", bean.getCodeTarget() != null ? DatabaseUtils.sqlEscapeString(bean.getCodeTarget().toString()) : null);
		builder.put("target_ids", bean.getTargetIds() != null ? DatabaseUtils.sqlEscapeString(bean.getTargetIds()) : null);
		builder.put("enabled", bean.isEnabled());
		builder.put("last_used_at", bean.getLastUsedAt() != null ? bean.getLastUsedAt().getTime() : null);
		builder.put("available_ends_at", bean.getAvailableEndsAt() != null ? bean.getAvailableEndsAt().getTime() : null);
		builder.put("loyalty_card_expires_at", bean.getLoyaltyCardExpiredAt() != null ? bean.getLoyaltyCardExpiredAt().getTime() : null);
		builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.put("is_synced", bean.isSynced());
		builder.put("is_read_only", bean.isReadOnly());
		builder.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
		
		builder.endBean();
		
		return builder;
		
	}
	
	/**
	* Insert data into table
	* 
	* @param beans List<VoucherCode>
	* @throws SQLException
	*/
	public static void persist(List<VoucherCode> beans) throws SQLException {
		
		if(!beans.isEmpty()) {
			
			long timeBegin = System.currentTimeMillis();
			
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
	
			// All beans are converted before any statement runs, so a failure while building
			// leaves the table unchanged.
			WelroRiaInsertBuilder builder = getInsertVoucherCode(beans);
			
			ArrayList<String> queries = new ArrayList<String>();
			// Each statement takes at most 20 rows of values, so a large list becomes several
			// statements, repeating while the builder reports more.
			do {
				StringBuilder string = new StringBuilder();
				// INSERT OR REPLACE deletes any row that conflicts on a unique key and writes the
				// new one, so persisting an existing record overwrites all its columns.
				string.append("INSERT OR REPLACE INTO ");
				string.append("voucher_codes");
				string.append(" ");
				string.append(builder.getColumns());
				string.append(" VALUES ");
				string.append(builder.getNumberOfValues(20));
				string.append(";");
				queries.add(string.toString());
			} while(builder.isNext());
	
			// No transaction is opened here; if a later statement fails, the earlier ones stay
			// applied.
			for(String query : queries) {
				database.execSQL(query);
			}
			
			long timeEnd = (System.currentTimeMillis() - timeBegin);
			Log.i("TableWelroRia", "Persist bean: " + timeEnd);
		
		}
		
	}

	/**
	* Insert data into table
	* 
	* @param bean VoucherCode
	* @throws SQLException
	*/
	public static void persist(VoucherCode bean) throws SQLException {

		if(bean != null) {
		
			long timeBegin = System.currentTimeMillis();
			
			SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
			
			WelroRiaInsertBuilder builder = getInsertVoucherCode(bean);
	
			StringBuilder string = new StringBuilder();
			string.append("INSERT OR REPLACE INTO ");
			string.append("voucher_codes");
			string.append(" ");
			string.append(builder.getColumns());
			string.append(" VALUES ");
			string.append(builder.getNumberOfValues(1));
			string.append(";");
			
			database.execSQL(string.toString());
			
			long timeEnd = (System.currentTimeMillis() - timeBegin);
			Log.i("TableWelroRia", "Persist bean: " + timeEnd);
		
		}
		
	}
	
	/**
	* Parse json new voucherCode
	* 
	* @param json JSONObject
	* @param dateFormat DateFormat
	* @return VoucherCode bean
	* @throws Exception
	*/
	public static VoucherCode parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
		
		VoucherCode bean = new VoucherCode();
		
		bean.setVoucherId(!json.isNull("voucher_id") ? UUID.fromString(json.getString("voucher_id")) : null); 
		// Related beans are created with only their id; nothing is loaded from the database.
		bean.setDiscount(!json.isNull("discount_id") ? new Discount(UUID.fromString(json.getString("discount_id"))) : null);
		bean.setLoyaltyCard(!json.isNull("loyalty_card_id") ? new LoyaltyCard(UUID.fromString(json.getString("loyalty_card_id"))) : null);
		bean.setCode(!json.isNull("code") ? json.getString("code") : null); 
		bean.setUsePerCode(json.optInt("use_per_code")); 
		bean.setUsesRemaining(json.optInt("uses_remaining")); 
		bean.setCodeTarget(!json.isNull("target_type") ? VoucherCode.VoucherCodeTarget.valueOf(json.getString("target_type")) : null); 
		bean.setTargetIds(!json.isNull("target_ids") ? json.getString("target_ids") : null);
		bean.setEnabled(json.getBoolean("enabled"));
		// Dates are parsed with the given DateFormat; text it cannot parse throws ParseException.
		bean.setLastUsedAt(!json.isNull("last_used_at") ? dateFormat.parse(json.getString("last_used_at")) : null);
		bean.setAvailableEndsAt(!json.isNull("available_ends_at") ? dateFormat.parse(json.getString("available_ends_at")) : null);
		bean.setLoyaltyCardExpiredAt(!json.isNull("loyalty_card_expires_at") ? dateFormat.parse(json.getString("loyalty_card_expires_at")) : null);
		bean.setName(!json.isNull("name") ? json.getString("name") : null); 
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null); 
		bean.setCreatedAt(!json.isNull("created_at") ? dateFormat.parse(json.getString("created_at")) : null); 
		bean.setUpdatedAt(!json.isNull("updated_at") ? dateFormat.parse(json.getString("updated_at")) : null); 
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? dateFormat.parse(json.getString("sync_record_last_update")) : null); 
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null); 
		bean.setActive(json.getBoolean("active"));
		bean.setSource(!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null); 
		
		return bean;
		
	}
	
	/**
	* Get json object of PushableAttributes
	* 
	* @param bean VoucherCode bean
	* @param dateFormat WelroRiaDateInferface
	* @return JSONObject
	* @throws JSONException
	*/
	public static JSONObject getJSONObject(VoucherCode bean, WelroRiaDateInferface dateFormat) throws JSONException {
		
		JSONObject json = new JSONObject();
		
		json.put("voucher_id", bean.getVoucherId() != null ? bean.getVoucherId().toString() : null);
		json.put("discount_id", bean.getDiscount() != null ? bean.getDiscount().getId().toString() : null);
		json.put("loyalty_card_id", bean.getLoyaltyCard() != null ? bean.getLoyaltyCard().getId().toString() : null);
		json.put("code", bean.getCode() != null ? bean.getCode() : null);
		json.put("use_per_code", bean.getUsePerCode());
		json.put("uses_remaining", bean.getUsesRemaining());
		json.put("target_type", bean.getCodeTarget() != null ? bean.getCodeTarget().toString() : null);
		json.put("target_ids", bean.getTargetIds() != null ? bean.getTargetIds() : null);
		json.put("enabled", bean.isEnabled());
		json.put("last_used_at", bean.getLastUsedAt() != null ? dateFormat.parse(bean.getLastUsedAt()) : null);
		json.put("available_ends_at", bean.getAvailableEndsAt() != null ? dateFormat.parse(bean.getAvailableEndsAt()) : null);
		json.put("loyalty_card_expires_at", bean.getLoyaltyCardExpiredAt() != null ? dateFormat.parse(bean.getLoyaltyCardExpiredAt()) : null);
		json.put("name", bean.getName() != null ? bean.getName() : null);
		json.put("created_at", bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null); 
		json.put("updated_at", bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null); 
		json.put("active", bean.isActive());
		json.put("source", bean.getSource() != null ? bean.getSource().toString() : null); 
		
		return json;
		
	}
	
	/**
	* Get json array for PullableAttributes
	* 
	* @return JSONArray
	* @throws JSONException
	*/
	public static JSONArray getPullableAttributes() throws JSONException {
		
		JSONArray json = new JSONArray();

		json.put("voucher_id");
		json.put("discount_id");
		json.put("loyalty_card_id");
		json.put("code");
		json.put("use_per_code");
		json.put("uses_remaining");
		json.put("target_type");
		json.put("target_ids");
		json.put("enabled");
		json.put("last_used_at");
		json.put("available_ends_at");
		json.put("loyalty_card_expires_at");
		json.put("name");
		json.put("id");
		json.put("created_at"); 
		json.put("updated_at"); 
		json.put("sync_record_last_update"); 
		json.put("sync_order_column"); 
		json.put("active");
		json.put("source"); 
		
		return json;
	
	}
	
	/**
	* Get json array for PushableAttributes
	* 
	* @return JSONArray
	* @throws JSONException
	*/
	public static JSONArray getPushableAttributes() throws JSONException {
		
		JSONArray json = new JSONArray();

		json.put("voucher_id");
		json.put("discount_id");
		json.put("loyalty_card_id");
		json.put("code");
		json.put("use_per_code");
		json.put("uses_remaining");
		json.put("target_type");
		json.put("target_ids");
		json.put("enabled");
		json.put("last_used_at");
		json.put("available_ends_at");
		json.put("loyalty_card_expires_at");
		json.put("name");
		json.put("created_at"); 
		json.put("updated_at"); 
		json.put("active");
		json.put("source"); 
		
		return json;
		
	}
	
	/**
	* Get data for sync array row in order as PushableAttributes
	* 
	* @param bean VoucherCode bean
	* @param dateFormat WelroRiaDateInferface
	* @return JSONArray
	* @throws JSONException
	*/
	public static JSONArray getPushableRow(VoucherCode bean, WelroRiaDateInferface dateFormat) throws JSONException {
		
		JSONArray json = new JSONArray();
		
		json.put(bean.getVoucherId() != null ? bean.getVoucherId().toString() : null);
		json.put(bean.getDiscount() != null ? bean.getDiscount().getId().toString() : null);
		json.put(bean.getLoyaltyCard() != null ? bean.getLoyaltyCard().getId().toString() : null);
		json.put(bean.getCode() != null ? bean.getCode() : null);
		json.put(bean.getUsePerCode());
		json.put(bean.getUsesRemaining());
		json.put(bean.getCodeTarget() != null ? bean.getCodeTarget().toString() : null);
		json.put(bean.getTargetIds() != null ? bean.getTargetIds() : null);
		json.put(bean.isEnabled());
		json.put(bean.getLastUsedAt() != null ? dateFormat.parse(bean.getLastUsedAt()) : null);
		json.put(bean.getAvailableEndsAt() != null ? dateFormat.parse(bean.getAvailableEndsAt()) : null);
		json.put(bean.getLoyaltyCardExpiredAt() != null ? dateFormat.parse(bean.getLoyaltyCardExpiredAt()) : null);
		json.put(bean.getName() != null ? bean.getName() : null);
		json.put(bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null); 
		json.put(bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null); 
		json.put(bean.isActive());
		json.put(bean.getSource() != null ? bean.getSource().toString() : null); 
		
		return json;
		
	}
	
}

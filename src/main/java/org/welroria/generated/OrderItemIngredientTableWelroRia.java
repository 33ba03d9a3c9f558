/*
 * Maps rows of the order_item_ingredients SQLite table to OrderItemIngredient beans and back, and
 * converts those beans to and from JSON for syncing. Every read builds a SQLiteQueryBuilder query
 * on the database from WelroRiaDatabaseHelper.getDB(), using the shared select projection, and
 * hands each cursor row to createBean, which reads columns by position. The Full variants make
 * createBean load each referenced row through the other table classes instead of building id-only
 * stubs. Writes collect escaped values in a WelroRiaInsertBuilder and run them as INSERT OR
 * REPLACE statements, or run an UPDATE built from a WelroRiaUpdateBuilder. Read failures are
 * logged and end in null, an empty or partly filled list, or 0, rather than being thrown.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.Status;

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
 * Holds only static members, so the two projection arrays below are the only state shared between
 * calls.
 */
public class OrderItemIngredientTableWelroRia {
	
	/**
	 * One-column projection used by getEmpty, so createEmpty always finds the id at cursor index
	 * 0.
	 */
	public static String[] selectID=new String[]{"id"};
	
	/**
	 * Column order is a contract with createBean, which reads index 0 as quantity through index 41
	 * as source, 42 columns in all. Inserting, removing or reordering a name here shifts every
	 * later index in createBean, so both must change together.
	 */
	public static String[] select=new String[]{"quantity","ingredient_quantity","net_price","net_price_single","net_price_total","gross_price_single","gross_price","gross_price_total","gross_price_total_with_global_discount","net_price_total_with_global_discount","discount_total","tax_percent","tax_total","ingredient_name","tax_name","tax_code","status","included","changes_price","free","deposit","ingredient_id","ingredient_groups_item_id","grouped_ingredients_items_id","order_item_id","order_id","tax_id","returned","show_on_terminal","paid_at","stock_effect","free_ingredient_count","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only","source"};	

	
	/**
	 * Returns the row with this id as a bean whose references are id-only stubs, or null when no
	 * row matches or the query fails.
	 */
	public 	static OrderItemIngredient getOrderItemIngredient(UUID id){
    	Cursor cursor=null;
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			// The id is quoted into the WHERE text. A UUID's string form holds only hex digits and
			// dashes, so it needs no escaping.
			builder.appendWhere("id = \""+id.toString()+"\"");
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,null);
			// Only the first row is used if several rows share the id.
			if (cursor.moveToFirst()) {
				return createBean(cursor,null,false);			
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			// The cursor is closed on every path, including the early return from inside the try.
			if(cursor!=null){
              cursor.close();
            }
		}
		return null;
    }
	
	/**
	 * Same lookup as getOrderItemIngredient but with reference=true, so each non-null foreign key
	 * costs one more query against its own table.
	 */
	public 	static OrderItemIngredient getFull(UUID id){
    	Cursor cursor=null;
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere("id = \""+id.toString()+"\"");
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,null);
			if (cursor.moveToFirst()) {
				return createBean(cursor,null,true);			
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return null;
    }
		
	/**
	 * Reloads the row with the bean's id into the same bean instance and returns it. It returns
	 * null when the bean is null, when no row matches, or when the query fails, and in those cases
	 * the passed bean is left as it was.
	 */
	public 	static OrderItemIngredient refresh(OrderItemIngredient bean){
    	Cursor cursor=null;
		try{
			if(bean!=null){
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("order_item_ingredients");
				builder.appendWhere("id = \""+bean.getId().toString()+"\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,null);
				if (cursor.moveToFirst()) {
					// Passing the caller's bean makes createBean overwrite each of its 42 mapped
					// fields in place instead of allocating a new bean.
					return createBean(cursor,bean,false);			
				}
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return null;
    }	
    	
	/**
	 * Same as refresh, but this passes reference=true, so each foreign key is loaded as a full
	 * bean.
	 */
	public 	static OrderItemIngredient refreshFull(OrderItemIngredient bean){
    	// Behaves like refresh on null, missing and failing input. Only the reference flag passed
    	// to createBean differs.
    	Cursor cursor=null;
		try{
			if(bean!=null){
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("order_item_ingredients");
				builder.appendWhere("id = \""+bean.getId().toString()+"\"");
				cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,null);
				if (cursor.moveToFirst()) {
					return createBean(cursor,bean,true);			
				}
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return null;
    }	
	
	/**
	 * Returns every row matching the raw SQL where text, sorted by the raw ORDER BY text in order.
	 * A null order leaves the sort to SQLite.
	 */
	public 	static List<OrderItemIngredient> get(String where,String order){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			// A null where adds no filter, so the whole table is read.
			if (where != null)
				builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,order);
			// A new cursor starts before the first row, so moveToNext visits every row, and the
			// loop body never runs on an empty result.
			while(cursor.moveToNext()){
				falbacks.add(createBean(cursor,null,false));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Same as get(where, order) but with full references, so each row can trigger up to six extra
	 * lookups: ingredient, ingredient group item, grouped ingredients item, order item, order and
	 * tax.
	 */
	public 	static List<OrderItemIngredient> getFull(String where,String order){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,order);
			while(cursor.moveToNext()){
				falbacks.add(createBean(cursor,null,true));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Loads every matching row and keeps only the first, so order decides which bean is returned.
	 * It returns null when nothing matches or the read fails.
	 */
	public 	static OrderItemIngredient getFirst(String where,String order){
		 List<OrderItemIngredient> list=get(where,order);
		 if(list.size()>0){
			 return list.get(0);
		 }
		 return null;
	}
	
	/**
	 * Same as getFirst, but the first bean has its references fully loaded, and so does every
	 * other matching row before it is discarded.
	 */
	public 	static OrderItemIngredient getFirstFull(String where,String order){
		 List<OrderItemIngredient> list=getFull(where,order);
		 if(list.size()>0){
			 return list.get(0);
		 }
		 return null;
	}
	
	/**
	 * Paged form of get. number is the maximum row count and start is the number of rows to skip.
	 */
	public 	static List<OrderItemIngredient> get(String where,String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			// SQLite reads a LIMIT of "offset,count". For example, number=20 and start=40 give
			// "40,20", which returns rows 41 to 60. If number is 0 or less, or start is below 0,
			// no limit is sent and every matching row is returned.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				falbacks.add(createBean(cursor,null,false));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Paged form of getFull, with the same LIMIT rules as the paged get.
	 */
	public static List<OrderItemIngredient> getFull(String where,String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				falbacks.add(createBean(cursor,null,true));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Returns the first bean of the requested page. For example, start=5 and number=10 return the
	 * sixth matching row in the given order.
	 */
	public 	static OrderItemIngredient getFirst(String where,String order,int number,int start){
		 List<OrderItemIngredient> list=get(where,order,number,start);
		 if(list.size()>0){
			 return list.get(0);
		 }
		 return null;
	}
	
	/**
	 * Same as the paged getFirst, but every bean on the page is loaded with full references before
	 * the first one is picked.
	 */
	public 	static OrderItemIngredient getFirstFull(String where,String order,int number,int start){
		 List<OrderItemIngredient> list=getFull(where,order,number,start);
		 if(list.size()>0){
			 return list.get(0);
		 }
		 return null;
	}

	/**
	 * Reads the whole table with no WHERE clause, paged and sorted the same way as the paged get.
	 */
	public static List<OrderItemIngredient> getAll(String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				falbacks.add(createBean(cursor,null,false));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Unfiltered, paged read with full references, so it can issue up to six extra queries per
	 * returned row.
	 */
	public static List<OrderItemIngredient> getFullAll(String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				falbacks.add(createBean(cursor,null,true));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Names, in order, the 38 keys parseBean reads from a pulled JSON object. Compared with
	 * select, it leaves out grouped_ingredients_items_id, _id, is_synced and is_read_only.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray array=new JSONArray();
		array.put("quantity");
		array.put("ingredient_quantity");
		array.put("net_price");
		array.put("net_price_single");
		array.put("net_price_total");
		array.put("gross_price_single");
		array.put("gross_price");
		array.put("gross_price_total");
		array.put("gross_price_total_with_global_discount");
		array.put("net_price_total_with_global_discount");
		array.put("discount_total");
		array.put("tax_percent");
		array.put("tax_total");
		array.put("ingredient_name");
		array.put("tax_name");
		array.put("tax_code");
		array.put("status");
		array.put("included");
		array.put("changes_price");
		array.put("free");
		array.put("deposit");
		array.put("ingredient_id");
		array.put("ingredient_groups_item_id");
		array.put("order_item_id");
		array.put("order_id");
		array.put("tax_id");
		array.put("returned");
		array.put("show_on_terminal");
		array.put("paid_at");
	    array.put("stock_effect");
		array.put("free_ingredient_count");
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
	 * Names, in order, the 35 values getPushableRow writes and the keys getJSONObject sets.
	 * Compared with the pullable list, it drops id, sync_record_last_update and sync_order_column.
	 */
	public static JSONArray getPushableAttributes() throws JSONException{
		JSONArray array=new JSONArray();
		array.put("quantity");
		array.put("ingredient_quantity");
		array.put("net_price");
		array.put("net_price_single");
		array.put("net_price_total");
		array.put("gross_price_single");
		array.put("gross_price");
		array.put("gross_price_total");
		array.put("gross_price_total_with_global_discount");
		array.put("net_price_total_with_global_discount");
		array.put("discount_total");
		array.put("tax_percent");
		array.put("tax_total");
		array.put("ingredient_name");
		array.put("tax_name");
		array.put("tax_code");
		array.put("status");
		array.put("included");
		array.put("changes_price");
		array.put("free");
		array.put("deposit");
		array.put("ingredient_id");
		array.put("ingredient_groups_item_id");
		array.put("order_item_id");
		array.put("order_id");
		array.put("tax_id");
		array.put("returned");
		array.put("show_on_terminal");
		array.put("paid_at");
	    array.put("stock_effect");
		array.put("free_ingredient_count");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");
		return array;
	}
	
	/**
	 * One value per name in getPushableAttributes, in the same order. Date fields are formatted
	 * through welroRiaDate. Any ref bean that is set must have a non-null id, or
	 * getId().toString() throws.
	 */
	public static JSONArray getPushableRow(OrderItemIngredient bean,WelroRiaDateInferface welroRiaDate) throws JSONException{
		// Positions line up with getPushableAttributes, so adding a value here means adding its
		// name there at the same index.
		JSONArray array=new JSONArray();
		 array.put(bean.getQuantity());
		 array.put(bean.getIngredientQuantity());
		 array.put(bean.getNetPrice());
		 array.put(bean.getNetPriceSingle());
		 array.put(bean.getNetPriceTotal());
		 array.put(bean.getGrossPriceSingle());
		 array.put(bean.getGrossPrice());
		 array.put(bean.getGrossPriceTotal());
		 array.put(bean.getGrossPriceTotalWithGlobalDiscount());
		 array.put(bean.getNetPriceTotalWithGlobalDiscount());
		 array.put(bean.getLineDiscountsTotal());
		 array.put(bean.getTaxPercent());
		 array.put(bean.getTaxTotal());
		 array.put (bean.getIngredientName() !=null ? bean.getIngredientName(): null);
		 array.put (bean.getTaxName() !=null ? bean.getTaxName(): null);
		 array.put (bean.getTaxCode() !=null ? bean.getTaxCode(): null);
		 // Enum-valued fields are sent as their constant names, which is the form parseBean turns
		 // back into constants with valueOf.
		 array.put (bean.getStatus() !=null ? bean.getStatus().toString(): null);
		 array.put(bean.isIncluded());
		 array.put(bean.isChangesPrice());
		 array.put(bean.isFree());
		 array.put(bean.isDeposit());
		 // References are sent as their id strings only, never as nested objects.
		 array.put (bean.getIngredient() !=null ? bean.getIngredient().getId().toString(): null);
		 array.put (bean.getIngredientsGroup() !=null ? bean.getIngredientsGroup().getId().toString(): null);
		 array.put (bean.getOrderItem() !=null ? bean.getOrderItem().getId().toString(): null);
		 array.put (bean.getOrder() !=null ? bean.getOrder().getId().toString(): null);
		 array.put (bean.getTax() !=null ? bean.getTax().getId().toString(): null);
		 array.put(bean.isReturned());
		 array.put(bean.isShowOnTerminal());
		 // The ternary skips welroRiaDate for a null date, so the formatter is only called with
		 // non-null values.
		 array.put ( bean.getPaidAt()!=null ? welroRiaDate.parse(bean.getPaidAt()): null);
		 array.put (bean.getStockEffect() !=null ? bean.getStockEffect().toString(): null);
		 array.put ( bean.getFreeCount());
		 array.put ( bean.getCreatedAt()!=null ? welroRiaDate.parse(bean.getCreatedAt()): null);
		 array.put ( bean.getUpdatedAt()!=null ? welroRiaDate.parse(bean.getUpdatedAt()): null);
		 array.put(bean.isActive());
		 array.put (bean.getSource() !=null ? bean.getSource().toString(): null);
		return array;
	}
	
	/**
	 * Builds a new bean from one pulled JSON object. Date keys are read as strings and parsed with
	 * format, and references become id-only stubs.
	 */
	public static OrderItemIngredient parseBean(JSONObject obj,DateFormat format) throws Exception{
		OrderItemIngredient bean=new OrderItemIngredient();
	 	 // getDouble and getBoolean throw JSONException when their key is missing or null, so the
	 	 // plain numeric and boolean keys must be present. The fields wrapped in isNull checks may
	 	 // be absent or null.
	 	 bean.setQuantity(obj.getDouble("quantity"));
	 	 bean.setIngredientQuantity(!obj.isNull("ingredient_quantity") ? obj.getDouble("ingredient_quantity"): null);
	 	 bean.setNetPrice(obj.getDouble("net_price"));
	 	 bean.setNetPriceSingle(obj.getDouble("net_price_single"));
	 	 bean.setNetPriceTotal(obj.getDouble("net_price_total"));
	 	 bean.setGrossPriceSingle(obj.getDouble("gross_price_single"));
	 	 bean.setGrossPrice(obj.getDouble("gross_price"));
	 	 bean.setGrossPriceTotal(obj.getDouble("gross_price_total"));
	 	 bean.setGrossPriceTotalWithGlobalDiscount(obj.getDouble("gross_price_total_with_global_discount"));
	 	 bean.setNetPriceTotalWithGlobalDiscount(obj.getDouble("net_price_total_with_global_discount"));
	 	 bean.setLineDiscountsTotal(obj.getDouble("discount_total"));
	 	 bean.setTaxPercent(obj.getDouble("tax_percent"));
	 	 bean.setTaxTotal(obj.getDouble("tax_total"));
	 	 bean.setIngredientName(!obj.isNull("ingredient_name") ? obj.getString("ingredient_name") : null);
	 	 bean.setTaxName(!obj.isNull("tax_name") ? obj.getString("tax_name") : null);
	 	 bean.setTaxCode(!obj.isNull("tax_code") ? obj.getString("tax_code") : null);
	 	 // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
	 	 // That exception, like a bad UUID or an unparsable date, leaves this method through
	 	 // throws Exception.
	 	 bean.setStatus(!obj.isNull("status") ? Status.valueOf(obj.getString("status")) : null);
	 	 bean.setIncluded(obj.getBoolean("included"));
	 	 bean.setChangesPrice(obj.getBoolean("changes_price"));
	 	 bean.setFree(obj.getBoolean("free"));
	 	 bean.setDeposit(obj.getBoolean("deposit"));
	 	 // Only the referenced id is known from the JSON, so a bare stub bean is built around it.
	 	 // No other table is queried.
	 	 bean.setIngredient(!obj.isNull("ingredient_id") ? new Ingredient(UUID.fromString(obj.getString("ingredient_id"))) : null);
	 	 bean.setIngredientsGroup(!obj.isNull("ingredient_groups_item_id") ? new IngredientGroupsItem(UUID.fromString(obj.getString("ingredient_groups_item_id"))) : null);
	 	 bean.setOrderItem(!obj.isNull("order_item_id") ? new OrderItem(UUID.fromString(obj.getString("order_item_id"))) : null);
	 	 bean.setOrder(!obj.isNull("order_id") ? new Order(UUID.fromString(obj.getString("order_id"))) : null);
	 	 bean.setTax(!obj.isNull("tax_id") ? new Tax(UUID.fromString(obj.getString("tax_id"))) : null);
	 	 bean.setReturned(obj.getBoolean("returned"));
	 	 bean.setShowOnTerminal(obj.getBoolean("show_on_terminal"));
	 	 // format.parse throws ParseException when the text does not match the given DateFormat.
	 	 bean.setPaidAt(!obj.isNull("paid_at") ? format.parse(obj.getString("paid_at")) : null);
	 	 bean.setStockEffect(!obj.isNull("stock_effect") ? OrderItem.StockEffect.valueOf(obj.getString("stock_effect")) : null);
	 	 bean.setFreeCount(!obj.isNull("free_ingredient_count") ? obj.getInt("free_ingredient_count") : null);
	 	 // org.json's isNull is true both for a JSON null and for a missing key, so an object
	 	 // without "id" yields a bean with a null id instead of an error.
	 	 bean.setId(!obj.isNull("id") ? UUID.fromString(obj.getString("id")) : null);
	 	 bean.setCreatedAt(!obj.isNull("created_at") ? format.parse(obj.getString("created_at")) : null);
	 	 bean.setUpdatedAt(!obj.isNull("updated_at") ? format.parse(obj.getString("updated_at")) : null);
	 	 bean.setLastSyncAt(!obj.isNull("sync_record_last_update") ? format.parse(obj.getString("sync_record_last_update")) : null);
	 	 bean.setSyncOrder(!obj.isNull("sync_order_column") ? obj.getLong("sync_order_column") : null);
	 	 bean.setActive(obj.getBoolean("active"));
	 	 bean.setSource(!obj.isNull("source") ? PushableAbstractBean.Source.valueOf(obj.getString("source")) : null);
		return bean;
	}
	
	/**
	 * Builds the keyed JSON form of a bean with the 35 pushable keys. Dates are formatted through
	 * welroRiaDate and references are written as id strings.
	 */
	public static JSONObject getJSONObject(OrderItemIngredient bean,WelroRiaDateInferface welroRiaDate) throws JSONException{
		JSONObject json=new JSONObject();
		json.put("quantity",bean.getQuantity());
		json.put("ingredient_quantity", bean.getIngredientQuantity());
		json.put("net_price",bean.getNetPrice());
		json.put("net_price_single",bean.getNetPriceSingle());
		json.put("net_price_total",bean.getNetPriceTotal());
		json.put("gross_price_single",bean.getGrossPriceSingle());
		json.put("gross_price",bean.getGrossPrice());
		json.put("gross_price_total",bean.getGrossPriceTotal());
		json.put("gross_price_total_with_global_discount",bean.getGrossPriceTotalWithGlobalDiscount());
		json.put("net_price_total_with_global_discount",bean.getNetPriceTotalWithGlobalDiscount());
		json.put("discount_total",bean.getLineDiscountsTotal());
		json.put("tax_percent",bean.getTaxPercent());
		json.put("tax_total",bean.getTaxTotal());
		// In org.json, putting a null value removes the key. Null fields are therefore left out of
		// the object, and parseBean reads a missing key back as null through isNull.
		json.put("ingredient_name", bean.getIngredientName()!=null ? bean.getIngredientName() : null);
		json.put("tax_name", bean.getTaxName()!=null ? bean.getTaxName() : null);
		json.put("tax_code", bean.getTaxCode()!=null ? bean.getTaxCode() : null);
		json.put("status", bean.getStatus()!=null ? bean.getStatus().toString() : null);
		json.put("included",bean.isIncluded());
		json.put("changes_price",bean.isChangesPrice());
		json.put("free",bean.isFree());
		json.put("deposit",bean.isDeposit());
		json.put("ingredient_id", bean.getIngredient()!=null ? bean.getIngredient().getId().toString() : null);
		json.put("ingredient_groups_item_id", bean.getIngredientsGroup()!=null ? bean.getIngredientsGroup().getId().toString() : null);
		json.put("order_item_id", bean.getOrderItem()!=null ? bean.getOrderItem().getId().toString() : null);
		json.put("order_id", bean.getOrder()!=null ? bean.getOrder().getId().toString() : null);
		json.put("tax_id", bean.getTax()!=null ? bean.getTax().getId().toString() : null);
		json.put("returned",bean.isReturned());
		json.put("show_on_terminal",bean.isShowOnTerminal());
		// The null check keeps welroRiaDate from ever being called with a null date.
		json.put("paid_at", bean.getPaidAt()!=null ? welroRiaDate.parse(bean.getPaidAt()) : null);
		json.put("stock_effect", bean.getStockEffect()!=null ? bean.getStockEffect().toString() : null);
		json.put("free_ingredient_count",bean.getFreeCount());
		json.put("created_at", bean.getCreatedAt()!=null ? welroRiaDate.parse(bean.getCreatedAt()) : null);
		json.put("updated_at", bean.getUpdatedAt()!=null ? welroRiaDate.parse(bean.getUpdatedAt()) : null);
		json.put("active",bean.isActive());
		json.put("source", bean.getSource()!=null ? bean.getSource().toString() : null);
		return json;
	}
	
	/**
	 * Writes all beans to the table as INSERT OR REPLACE statements. A bean whose row collides on
	 * a unique or primary key replaces that row instead of raising a constraint error.
	 */
	public static void persist(List<OrderItemIngredient> beans) throws SQLException{
		// The do-while below runs at least once, so it needs a builder holding at least one bean.
		// This check makes an empty list do nothing.
		if(!beans.isEmpty()){
			long t=System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder=getInsertOrderItemIngredient(beans);
			ArrayList<String> statestates=new ArrayList<String>();
			// Each pass asks the builder for the next VALUES text via getNumberOfValues(20) and
			// keeps going while isNext() reports more. Every statement shares the same column list
			// from getColumns.
			do{
				statestates.add("INSERT OR REPLACE INTO " + "order_item_ingredients"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(20)+";");
			}while(builder.isNext());
			// All statement strings are built before the first one runs, and they run in the order
			// they were built.
			for(String s : statestates){
				db.execSQL(s);
			}
			// Logs the elapsed wall-clock time in milliseconds for the whole persist.
			Log.i("TableWelroRia", "Persist bean: "+(System.currentTimeMillis()-t));
		}
	}
	
	/**
	 * Single-bean form of persist. A null bean is ignored.
	 */
	public static void persist(OrderItemIngredient bean) throws SQLException{
		if(bean!=null){
			long t=System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder=getInsertOrderItemIngredient(bean);
			// One statement covers the single row, so the builder is asked for one set of values
			// and isNext is not consulted.
			db.execSQL("INSERT OR REPLACE INTO " + "order_item_ingredients"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(1)+";");
			Log.i("TableWelroRia", "Persist bean: "+(System.currentTimeMillis()-t));
		}
	}
	
	/**
	 * Applies the SET text from values to the row whose id equals the bean's id. A null bean does
	 * nothing.
	 */
	public static void update(WelroRiaUpdateBuilder values,OrderItemIngredient bean) throws SQLException{
    	if(bean!=null){
    		long t=System.currentTimeMillis();
    		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
    		// Here the id is written as a single-quoted SQL string, while the read methods use
    		// double quotes around it.
    		db.execSQL("UPDATE " + "order_item_ingredients"+" SET "+ values.build() +" WHERE "+"id"+"=\'"+bean.getId()+"\'"+";");
    		Log.i("TableWelroRia", "Update bean: "+(System.currentTimeMillis()-t));
    	}
    }
	
	/**
	 * Applies the SET text from values to every row matched by the raw where text.
	 */
	public static void update(WelroRiaUpdateBuilder values,String where) throws SQLException{
    	// A null where skips the update entirely rather than updating every row.
    	if(where!=null){
    		long t=System.currentTimeMillis();
    		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
    		db.execSQL("UPDATE " + "order_item_ingredients"+" SET "+ values.build() +" WHERE "+where+";");
    		Log.i("TableWelroRia", "Update bean: "+(System.currentTimeMillis()-t));
    	}
    }
	
	/**
	 * Adds one row of values per bean in list order, with each row closed by endBean. The columns
	 * match select, including the local-only _id, is_synced and is_read_only that the JSON forms
	 * leave out.
	 */
	public static WelroRiaInsertBuilder getInsertOrderItemIngredient(List<OrderItemIngredient> beans){
		WelroRiaInsertBuilder builder =new WelroRiaInsertBuilder();
		for(OrderItemIngredient bean: beans){
			builder.put("quantity",bean.getQuantity());
			builder.put("ingredient_quantity",bean.getIngredientQuantity());
			builder.put("net_price",bean.getNetPrice());
			builder.put("net_price_single",bean.getNetPriceSingle());
			builder.put("net_price_total",bean.getNetPriceTotal());
			builder.put("gross_price_single",bean.getGrossPriceSingle());
			builder.put("gross_price",bean.getGrossPrice());
			builder.put("gross_price_total",bean.getGrossPriceTotal());
			builder.put("gross_price_total_with_global_discount",bean.getGrossPriceTotalWithGlobalDiscount());
			builder.put("net_price_total_with_global_discount",bean.getNetPriceTotalWithGlobalDiscount());
			builder.put("discount_total",bean.getLineDiscountsTotal());
			builder.put("tax_percent",bean.getTaxPercent());
			builder.put("tax_total",bean.getTaxTotal());
			// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
			// the builder receives ready-made SQL literals. A null stays null.
			builder.put("ingredient_name",bean.getIngredientName()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredientName()) : null);
			builder.put("tax_name",bean.getTaxName()!=null ? DatabaseUtils.sqlEscapeString(bean.getTaxName()) : null);
			builder.put("tax_code",bean.getTaxCode()!=null ? DatabaseUtils.sqlEscapeString(bean.getTaxCode()) : null);
			builder.put("status",bean.getStatus()!=null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
			builder.put("included",bean.isIncluded());
			builder.put("changes_price",bean.isChangesPrice());
			builder.put("free",bean.isFree());
			builder.put("deposit",bean.isDeposit());
			// Reference columns store only the referenced bean's UUID string. A reference that is
			// set must therefore have a non-null id, or getId().toString() throws.
			builder.put("ingredient_id", bean.getIngredient()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
			builder.put("ingredient_groups_item_id", bean.getIngredientsGroup()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredientsGroup().getId().toString()) : null);
			builder.put("grouped_ingredients_items_id", bean.getGroupedIngredientsItem()!=null ? DatabaseUtils.sqlEscapeString(bean.getGroupedIngredientsItem().getId().toString()) : null);
			builder.put("order_item_id", bean.getOrderItem()!=null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null);
			builder.put("order_id", bean.getOrder()!=null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
			builder.put("tax_id", bean.getTax()!=null ? DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString()) : null);
			builder.put("returned",bean.isReturned());
			builder.put("show_on_terminal",bean.isShowOnTerminal());
			// Dates are stored as epoch milliseconds via getTime, which createBean turns back into
			// a Date with new Date(getLong).
			builder.put("paid_at",bean.getPaidAt()!=null  ? bean.getPaidAt().getTime() : null);
			builder.put("stock_effect",bean.getStockEffect()!=null ? DatabaseUtils.sqlEscapeString(bean.getStockEffect().toString()) : null);
			builder.put("free_ingredient_count",bean.getFreeCount());
			// The UUID is stored as quoted text, which createBean reads back with getString and
			// UUID.fromString.
			builder.put("id",bean.getId()!=null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			builder.put("_id",bean.getInternalID());
			builder.put("created_at",bean.getCreatedAt()!=null  ? bean.getCreatedAt().getTime() : null);
			builder.put("updated_at",bean.getUpdatedAt()!=null  ? bean.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update",bean.getLastSyncAt()!=null  ? bean.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column",bean.getSyncOrder());
			builder.put("active",bean.isActive());
			builder.put("is_synced",bean.isSynced());
			builder.put("is_read_only",bean.isReadOnly());
			builder.put("source",bean.getSource()!=null ?  DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
			// Closes this bean's row, so the next put calls start a new set of values.
			builder.endBean();
		}
		return builder;
	}
	
	/**
	 * Single-bean copy of the list version. Any column change has to be made in both, and in
	 * select and createBean as well.
	 */
	public static WelroRiaInsertBuilder getInsertOrderItemIngredient(OrderItemIngredient bean){
			WelroRiaInsertBuilder builder =new WelroRiaInsertBuilder();
    			builder.put("quantity",bean.getQuantity());
    			builder.put("ingredient_quantity",bean.getIngredientQuantity());
    			builder.put("net_price",bean.getNetPrice());
    			builder.put("net_price_single",bean.getNetPriceSingle());
    			builder.put("net_price_total",bean.getNetPriceTotal());
    			builder.put("gross_price_single",bean.getGrossPriceSingle());
    			builder.put("gross_price",bean.getGrossPrice());
    			builder.put("gross_price_total",bean.getGrossPriceTotal());
    			builder.put("gross_price_total_with_global_discount",bean.getGrossPriceTotalWithGlobalDiscount());
    			builder.put("net_price_total_with_global_discount",bean.getNetPriceTotalWithGlobalDiscount());
    			builder.put("discount_total",bean.getLineDiscountsTotal());
    			builder.put("tax_percent",bean.getTaxPercent());
    			builder.put("tax_total",bean.getTaxTotal());
    			builder.put("ingredient_name",bean.getIngredientName()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredientName()) : null);
    			builder.put("tax_name",bean.getTaxName()!=null ? DatabaseUtils.sqlEscapeString(bean.getTaxName()) : null);
    			builder.put("tax_code",bean.getTaxCode()!=null ? DatabaseUtils.sqlEscapeString(bean.getTaxCode()) : null);
    			builder.put("status",bean.getStatus()!=null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null);
    			builder.put("included",bean.isIncluded());
    			builder.put("changes_price",bean.isChangesPrice());
    			builder.put("free",bean.isFree());
    			builder.put("deposit",bean.isDeposit());
    			builder.put("ingredient_id", bean.getIngredient()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredient().getId().toString()) : null);
    			builder.put("ingredient_groups_item_id", bean.getIngredientsGroup()!=null ? DatabaseUtils.sqlEscapeString(bean.getIngredientsGroup().getId().toString()) : null);
    			builder.put("grouped_ingredients_items_id", bean.getGroupedIngredientsItem()!=null ? DatabaseUtils.sqlEscapeString(bean.getGroupedIngredientsItem().getId().toString()) : null);
    			builder.put("order_item_id", bean.getOrderItem()!=null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null);
    			builder.put("order_id", bean.getOrder()!=null ? DatabaseUtils.sqlEscapeString(bean.getOrder().getId().toString()) : null);
    			builder.put("tax_id", bean.getTax()!=null ? DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString()) : null);
    			builder.put("returned",bean.isReturned());
    			builder.put("show_on_terminal",bean.isShowOnTerminal());
    			builder.put("paid_at",bean.getPaidAt()!=null  ? bean.getPaidAt().getTime() : null);
    			builder.put("stock_effect",bean.getStockEffect()!=null ? DatabaseUtils.sqlEscapeString(bean.getStockEffect().toString()) : null);
    			builder.put("free_ingredient_count",bean.getFreeCount());
    			builder.put("id",bean.getId()!=null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
    			builder.put("_id",bean.getInternalID());
    			builder.put("created_at",bean.getCreatedAt()!=null  ? bean.getCreatedAt().getTime() : null);
    			builder.put("updated_at",bean.getUpdatedAt()!=null  ? bean.getUpdatedAt().getTime() : null);
    			builder.put("sync_record_last_update",bean.getLastSyncAt()!=null  ? bean.getLastSyncAt().getTime() : null);
    			builder.put("sync_order_column",bean.getSyncOrder());
    			builder.put("active",bean.isActive());
    			builder.put("is_synced",bean.isSynced());
    			builder.put("is_read_only",bean.isReadOnly());
    			builder.put("source",bean.getSource()!=null ?  DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);
    			builder.endBean();
		return builder;
	}
	
	/**
	 * Reads only six columns per row: id, updated_at, sync_order_column, is_synced, active and
	 * status. The returned beans have just those fields set, and every other field keeps whatever
	 * a new OrderItemIngredient starts with.
	 */
	public static List<OrderItemIngredient> getOldBean(String where,String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			// Cursor indices 0 to 5 below follow this inline projection, not select, so the two
			// orders are independent.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id","updated_at","sync_order_column","is_synced","active","status"}, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				OrderItemIngredient falback=new OrderItemIngredient();
				falback.setId(cursor.getString(0)!=null ? UUID.fromString(cursor.getString(0)) : null);
				falback.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
				falback.setSyncOrder(!cursor.isNull(2) ? cursor.getLong(2) : null);
				// Integer flags become booleans with a value above 0 counting as true, so 0 or a
				// negative value reads as false and SQL NULL reads as null.
				falback.setSynced(!cursor.isNull(3) ? cursor.getInt(3)>0 : null);
				falback.setActive(!cursor.isNull(4) ? cursor.getInt(4)>0 : null);
				falback.setStatus(cursor.getString(5)!=null ? Status.valueOf(cursor.getString(5)) : null);
				
				falbacks.add(falback);					
			}
			
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		
		
		return falbacks;
	}
	
	/**
	 * Light read for lists. Each bean gets only id, ingredient_name, ingredient_quantity,
	 * returned, included and an id-only ingredient stub, and no other table is queried.
	 */
	public static List<OrderItemIngredient> getOrderItemIngriedentLazy(String where,String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id","ingredient_name","ingredient_quantity","returned","included","ingredient_id"}, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				OrderItemIngredient falback=new OrderItemIngredient();
				falback.setId(cursor.getString(0)!=null ? UUID.fromString(cursor.getString(0)) : null);
				falback.setIngredientName(cursor.getString(1));
				falback.setIngredientQuantity(!cursor.isNull(2) ? cursor.getDouble(2) : null);
				falback.setReturned(!cursor.isNull(3) ? cursor.getInt(3)>0 : null);
				falback.setIncluded(!cursor.isNull(4) ? cursor.getInt(4)>0 : null);
				// A null ingredient_id leaves the ingredient null. Otherwise only a stub holding
				// the UUID is created.
				falback.setIngredient(cursor.getString(5)!=null ? new Ingredient(UUID.fromString(cursor.getString(5))) : null);
				falbacks.add(falback);					
			}
			
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		
		
		return falbacks;
	}
	
	/**
	 * Same six-column style as getOrderItemIngriedentLazy, but
	 * gross_price_total_with_global_discount takes the place of the ingredient reference.
	 */
	public static List<OrderItemIngredient> getOrderItemIngriedentForHistory(String where,String order,int number,int start){
		Cursor cursor=null;
		List<OrderItemIngredient> falbacks=new ArrayList<OrderItemIngredient>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id","ingredient_name","ingredient_quantity","returned","included","gross_price_total_with_global_discount"}, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				OrderItemIngredient falback=new OrderItemIngredient();
				falback.setId(cursor.getString(0)!=null ? UUID.fromString(cursor.getString(0)) : null);
				falback.setIngredientName(cursor.getString(1));
				falback.setIngredientQuantity(!cursor.isNull(2) ? cursor.getDouble(2) : null);
				falback.setReturned(!cursor.isNull(3) ? cursor.getInt(3)>0 : null);
				falback.setIncluded(!cursor.isNull(4) ? cursor.getInt(4)>0 : null);
				falback.setGrossPriceTotalWithGlobalDiscount(!cursor.isNull(5) ? cursor.getDouble(5) : null);
				falbacks.add(falback);					
			}
			
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		
		
		return falbacks;
	}
	
	/**
	 * Returns beans carrying only their id, using the selectID projection, for matching rows. The
	 * list is typed as WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where,String order,int number,int start){
		Cursor cursor=null;
		List<WelroRiaInterface> falbacks=new ArrayList<WelroRiaInterface>();
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			// Paging uses the same "start,number" LIMIT rule as the paged get.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(),selectID, null, null,null ,null,order,(number>0 && start>-1 ? (String.valueOf(start)+","+String.valueOf(number)) : null));
			while(cursor.moveToNext()){
				falbacks.add(createEmpty(cursor));					
			}
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		return falbacks;
    }
	
	/**
	 * Fills only the id from column 0, choosing the setId overload by the SQLite storage type of
	 * the value in that row.
	 */
	public static OrderItemIngredient createEmpty(Cursor rs){
		OrderItemIngredient bean=new OrderItemIngredient();
		// A NULL value matches none of the cases, so the bean's id is left as the constructor set
		// it.
		switch(rs.getType(0)){
	    	case Cursor.FIELD_TYPE_INTEGER:bean.setId(rs.getInt(0));break;
	    	case Cursor.FIELD_TYPE_FLOAT:bean.setId(rs.getFloat(0));break;
	    	case Cursor.FIELD_TYPE_BLOB:bean.setId(rs.getBlob(0));break;
	    	case Cursor.FIELD_TYPE_STRING:bean.setId(rs.getString(0));break;    	
	    }
		return bean;
	}
	
	/**
	 * Returns how many rows match where, or 0 if the query fails.
	 */
	public static long countOf(String where){
		Cursor cursor=null;
		try{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("order_item_ingredients");
			builder.appendWhere(where);
			// count(id) skips rows whose id is NULL, so such rows are not included in the total.
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(),new String[]{"count(id) "}, null, null,null ,null,null,null);
			long result=0;
			// An aggregate without GROUP BY yields exactly one row, so the loop runs once and
			// keeps that count.
			while(cursor.moveToNext()){
				result=cursor.getLong(0);					
			}
			return result;
		}catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		}
		finally{
			if(cursor!=null){
              cursor.close();
            }
		}
		// Reached only when the try did not return, that is, after an exception was logged.
		return 0;			
	}
	
	//columns
	//quantity,ingredient_quantity,net_price,net_price_single,net_price_total,gross_price_single,gross_price,gross_price_total,gross_price_total_with_global_discount,net_price_total_with_global_discount,discount_total,tax_percent,tax_total,ingredient_name,tax_name,tax_code,status,included,changes_price,free,deposit,ingredient_id,ingredient_groups_item_id,grouped_ingredients_items_id,order_item_id,order_id,tax_id,returned,show_on_terminal,paid_at,stock_effect,free_ingredient_count,id,_id,created_at,updated_at,sync_record_last_update,sync_order_column,active,is_synced,is_read_only,source	
	public static OrderItemIngredient createBean(Cursor rs,OrderItemIngredient bean,boolean reference){
		// When a bean is passed in, as refresh does, it is filled in place. Otherwise a new bean
		// is created for this row.
		if(bean==null){
			bean=new OrderItemIngredient();
		}
		// Each numeric column is checked with isNull first, so SQL NULL becomes a Java null
		// instead of the 0 that getDouble would return.
		bean.setQuantity(!rs.isNull(0) ? rs.getDouble(0) : null);
		bean.setIngredientQuantity(!rs.isNull(1) ? rs.getDouble(1) : null);
		bean.setNetPrice(!rs.isNull(2) ? rs.getDouble(2) : null);
		bean.setNetPriceSingle(!rs.isNull(3) ? rs.getDouble(3) : null);
		bean.setNetPriceTotal(!rs.isNull(4) ? rs.getDouble(4) : null);
		bean.setGrossPriceSingle(!rs.isNull(5) ? rs.getDouble(5) : null);
		bean.setGrossPrice(!rs.isNull(6) ? rs.getDouble(6) : null);
		bean.setGrossPriceTotal(!rs.isNull(7) ? rs.getDouble(7) : null);
		bean.setGrossPriceTotalWithGlobalDiscount(!rs.isNull(8) ? rs.getDouble(8) : null);
		bean.setNetPriceTotalWithGlobalDiscount(!rs.isNull(9) ? rs.getDouble(9) : null);
		bean.setLineDiscountsTotal(!rs.isNull(10) ? rs.getDouble(10) : null);
		bean.setTaxPercent(!rs.isNull(11) ? rs.getDouble(11) : null);
		bean.setTaxTotal(!rs.isNull(12) ? rs.getDouble(12) : null);
		// Text columns are passed through as they are, because getString already returns null for
		// SQL NULL.
		bean.setIngredientName(rs.getString(13));
		bean.setTaxName(rs.getString(14));
		bean.setTaxCode(rs.getString(15));
		// The stored constant name is turned back into a Status. An unknown name throws
		// IllegalArgumentException, which the calling read methods catch and log.
		bean.setStatus(rs.getString(16)!=null ? Status.valueOf(rs.getString(16)) : null);
		// Booleans are stored as integers. For example, 1 reads as true and 0 as false.
		bean.setIncluded(!rs.isNull(17) ? rs.getInt(17)>0 : null);
		bean.setChangesPrice(!rs.isNull(18) ? rs.getInt(18)>0 : null);
		bean.setFree(!rs.isNull(19) ? rs.getInt(19)>0 : null);
		bean.setDeposit(!rs.isNull(20) ? rs.getInt(20)>0 : null);
		// With reference=true, each non-null key runs a lookup in the matching table class. With
		// false, it only wraps the UUID in a stub, so reading a row costs no extra queries.
		bean.setIngredient(rs.getString(21)!=null ? (reference ? IngredientTableWelroRia.getIngredient(UUID.fromString(rs.getString(21))) : new Ingredient(UUID.fromString(rs.getString(21))) ) : null);
		bean.setIngredientsGroup(rs.getString(22)!=null ? (reference ? IngredientGroupsItemTableWelroRia.getIngredientGroupsItem(UUID.fromString(rs.getString(22))) : new IngredientGroupsItem(UUID.fromString(rs.getString(22))) ) : null);
		bean.setGroupedIngredientsItem(rs.getString(23)!=null ? (reference ? GroupedIngredientsItemTableWelroRia.getGroupedIngredientsItem(UUID.fromString(rs.getString(23))) : new GroupedIngredientsItem(UUID.fromString(rs.getString(23))) ) : null);
		bean.setOrderItem(rs.getString(24)!=null ? (reference ? OrderItemTableWelroRia.getOrderItem(UUID.fromString(rs.getString(24))) : new OrderItem(UUID.fromString(rs.getString(24))) ) : null);
		bean.setOrder(rs.getString(25)!=null ? (reference ? OrderTableWelroRia.getOrder(UUID.fromString(rs.getString(25))) : new Order(UUID.fromString(rs.getString(25))) ) : null);
		bean.setTax(rs.getString(26)!=null ? (reference ? TaxTableWelroRia.getTax(UUID.fromString(rs.getString(26))) : new Tax(UUID.fromString(rs.getString(26))) ) : null);
		bean.setReturned(!rs.isNull(27) ? rs.getInt(27)>0 : null);
		bean.setShowOnTerminal(!rs.isNull(28) ? rs.getInt(28)>0 : null);
		// The stored epoch milliseconds, for example 0, become a Date at that instant, which is
		// the inverse of the getTime call in getInsertOrderItemIngredient.
		bean.setPaidAt(!rs.isNull(29) ? new Date(rs.getLong(29)) : null);
		bean.setStockEffect(rs.getString(30)!=null ? OrderItem.StockEffect.valueOf(rs.getString(30)) : null);
		bean.setFreeCount(!rs.isNull(31) ? rs.getInt(31) : null);
		// A malformed UUID string throws IllegalArgumentException here. Since the read methods
		// catch that, a list read stops at that row.
		bean.setId(rs.getString(32)!=null ? UUID.fromString(rs.getString(32)) : null);
		// The local _id is read into the internal ID. The JSON forms never carry it, so only the
		// local table holds it.
		bean.setInternalID(!rs.isNull(33) ? rs.getLong(33) : null);
		bean.setCreatedAt(!rs.isNull(34) ? new Date(rs.getLong(34)) : null);
		bean.setUpdatedAt(!rs.isNull(35) ? new Date(rs.getLong(35)) : null);
		bean.setLastSyncAt(!rs.isNull(36) ? new Date(rs.getLong(36)) : null);
		bean.setSyncOrder(!rs.isNull(37) ? rs.getLong(37) : null);
		bean.setActive(!rs.isNull(38) ? rs.getInt(38)>0 : null);
		bean.setSynced(!rs.isNull(39) ? rs.getInt(39)>0 : null);
		bean.setReadOnly(!rs.isNull(40) ? rs.getInt(40)>0 : null);
		bean.setSource(rs.getString(41)!=null ? PushableAbstractBean.Source.valueOf(rs.getString(41)) : null);
		return bean;
	}
	
}

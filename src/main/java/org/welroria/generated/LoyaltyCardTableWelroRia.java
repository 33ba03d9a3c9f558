/*
 * Maps LoyaltyCard beans to and from rows of the SQLite table loyalty_cards, and to and from the
 * JSON arrays and objects used for syncing. Writes build literal SQL text: one of the two
 * getInsertLoyaltyCard methods fills a WelroRiaInsertBuilder, and persist concatenates its columns
 * and values into INSERT OR REPLACE statements run with execSQL. Reads go through
 * SQLiteQueryBuilder with the select column list, and createBean copies each cursor row into a
 * bean by column position. The "Full" variants also load the linked Client and LoyaltyCardType
 * with extra queries, while the plain ones attach stub objects that carry only the UUID. Write
 * methods let database errors propagate, but read methods catch every Exception, log it and return
 * an empty or partial result, or null.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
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

/**
 * Stateless helper: every member is static and each call gets its database from
 * WelroRiaDatabaseHelper.getDB().
 */
public class LoyaltyCardTableWelroRia {
    /**
     * createBean reads these columns by index, so this order is a contract: number is 0, client_id
     * 6, loyalty_card_type_id 7, id 12, _id 13, created_at 14 and active 18. Adding, removing or
     * reordering a name here means changing every index in createBean to match.
     */
    public static String[] select = {"number","orders_count","expires_at","purchase_value_total","points","discounts_sum","client_id","loyalty_card_type_id","daily_discount_value","month_discount_value","daily_load_value","month_load_value","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};
    /**
     * Single-column projection for getEmpty, so createEmpty always finds the id at index 0.
     */
    public static String[] selectID = {"id"};
    
    /**
     * A null bean is ignored with no query and no log; any execSQL failure propagates to the
     * caller.
     */
    public static void persist(LoyaltyCard bean) throws SQLException {
    	if(bean != null) {
	    	long t = System.currentTimeMillis();
	        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    	WelroRiaInsertBuilder insert = getInsertLoyaltyCard(bean);
	
	        // INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key
	        // constraint and inserts the new one, so this call both creates and overwrites. The
	        // values are already SQL literals made by getInsertLoyaltyCard.
	        db.execSQL("INSERT OR REPLACE INTO " + "loyalty_cards" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(1) + ";");
			// Logs the elapsed milliseconds, measured from before getDB, under the tag
			// TableWelroRia.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()- t));
    	}
    }
    
    /**
     * beans must not be null, because isEmpty is called on it before anything else; an empty list
     * runs no SQL.
     */
    public static void persist(List<LoyaltyCard> beans) throws SQLException {
		if(beans.isEmpty() == false) {
	    	long t = System.currentTimeMillis();
	        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    	WelroRiaInsertBuilder insert = getInsertLoyaltyCard(beans);
	        
	        // Build one INSERT statement per chunk of rows until the builder is exhausted
	        boolean isNext = true;
	        // All statements are built before any of them runs, so a failure while building leaves
	        // the table untouched.
	        ArrayList<String> statements = new ArrayList<>();
			// The first statement is added before isNext is read, so at least one INSERT is built
			// for a non-empty list. The value 20 is what this batch path passes to
			// getNumberOfValues, against 1 in the single-bean persist.
			while(isNext) {
		        statements.add("INSERT OR REPLACE INTO " + "loyalty_cards" + " " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(20) + ";");
		        isNext = insert.isNext();
		    }
	        
		    // Statements run one after another without an explicit transaction here, so if one
		    // throws, the earlier ones stay applied and the rest are skipped.
		    for(String statement : statements) {
		    	db.execSQL(statement);
		    }
	        
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis()- t));
		}
    }
    
    /**
     * The SET text comes from update.build() and is used as given. Only the bean's id is read; the
     * builder, not the bean, decides which columns change.
     */
    public static void update(WelroRiaUpdateBuilder update, LoyaltyCard bean) throws SQLException {
    	if(bean != null) {
	    	long t = System.currentTimeMillis();
	    	SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    	// The id is wrapped in single quotes without escaping. A null id becomes the text
	    	// 'null', which matches only a row whose id is literally that string.
	    	db.execSQL("UPDATE " + "loyalty_cards" + " SET " + update.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
	    	Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()- t));
    	}
    }
    
    /**
     * where is raw SQL placed after WHERE. A null where skips the update entirely, so this method
     * never updates every row.
     */
    public static void update(WelroRiaUpdateBuilder update, String where) throws SQLException {
    	if(where != null) {
	    	long t = System.currentTimeMillis();
	    	SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    	db.execSQL("UPDATE " + "loyalty_cards" + " SET " + update.build() + " WHERE " + where + ";");
	    	Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis()- t));
    	}
    }
    
    /**
     * Returns the number of rows matching where, or 0 if the query fails, because the exception is
     * logged and the initial value is kept.
     */
    public static long countOf(String where) {
        // count(id) skips rows whose id is NULL, so rows without an id are not counted.
        String[] count = {"count(id) "};
        Cursor c = null;
        long number = 0;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("loyalty_cards");
            qb.appendWhere(where);
            c = qb.query(WelroRiaDatabaseHelper.getDB(), count, null, null, null, null, null, null);
            // The aggregate yields a single row, so the loop reads that one value.
            while (c.moveToNext()) {
                number = c.getLong(0);
            }
        }
        catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return number;
    }
    
    /**
     * Returns beans with only the id set, for callers that need identities without the cost of
     * loading every column.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int page_size, int page_number) {
        // SQLite reads "a,b" as offset a and count b, so page_number is a row offset, not a page
        // index. For example, page_size 20 and page_number 2 give LIMIT 2,20: skip two rows and
        // return up to twenty. Setting page_size to 0 or page_number below 0 removes the limit.
        String limit = (page_size > 0 && page_number > -1) ? (page_number + "," + page_size) : null;
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("loyalty_cards");
            qb.appendWhere(where);
            // Because selectID is used, createEmpty sees only the id column.
            c = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit);
            while (c.moveToNext()) {
                // Rows read before an exception stay in the list, so a failed query can return a
                // partial result rather than an empty one.
                beans.add(createEmpty(c));
            }
        }
        catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return beans;
    }

    /**
     * Sets the id through the setter overload that matches the stored SQLite type (int, float,
     * String or byte array). A NULL id matches no case, so the bean is returned with its id unset.
     */
    public static LoyaltyCard createEmpty(Cursor c) {
    	LoyaltyCard bean = new LoyaltyCard();
    	
    	switch(c.getType(0)) {
		    case Cursor.FIELD_TYPE_INTEGER:
		    	bean.setId(c.getInt(0));
		    	break;
		    case Cursor.FIELD_TYPE_FLOAT:
		    	bean.setId(c.getFloat(0));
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

    /**
     * Plain read: each bean gets stub Client and LoyaltyCardType objects carrying only their
     * UUIDs, so no extra queries run per row.
     */
    public static List<LoyaltyCard> get(String where, String orderBy, int page_size, int page_number) {
        String limit = (page_size > 0 && page_number > -1) ? (page_number + "," + page_size) : null;
    	List<LoyaltyCard> beans = new ArrayList<LoyaltyCard>();
		Cursor c = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
			qb.appendWhere(where);
    		// The three null arguments after select are selectionArgs, groupBy and having; all
    		// filtering comes from the appended where text.
    		c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);
    		while (c.moveToNext()) {
    			beans.add(createBean(c, null, false));
			}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return beans;
    }

    /**
     * Same as the paged get but without a LIMIT, so every matching row is loaded.
     */
    public static List<LoyaltyCard> get(String where, String orderBy) {
    	List<LoyaltyCard> beans = new ArrayList<LoyaltyCard>();
		Cursor c = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
			qb.appendWhere(where);
    		c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
    		while (c.moveToNext()) {
    			beans.add(createBean(c, null, false));
			}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return beans;
    }

    /**
     * Full read: for each row, createBean runs one Client lookup and one LoyaltyCardType lookup,
     * so a page of N cards can cost up to 2N extra queries.
     */
    public static List<LoyaltyCard> getFull(String where, String orderBy, int page_size, int page_number) {
    	String limit = (page_size > 0 && page_number > -1) ? (page_number + "," + page_size) : null;
    	List<LoyaltyCard> beans = new ArrayList<LoyaltyCard>();
		Cursor c = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
			qb.appendWhere(where);
    		c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);
    		while (c.moveToNext()) {
    			beans.add(createBean(c, null, true));
			}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return beans;
    }
    
    /**
     * Unpaged full read. Each matching row triggers its own related lookups, so a broad where can
     * be expensive.
     */
    public static List<LoyaltyCard> getFull(String where, String orderBy) {
    	List<LoyaltyCard> beans = new ArrayList<LoyaltyCard>();
		Cursor c = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
			qb.appendWhere(where);
    		c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
    		while (c.moveToNext()) {
    			beans.add(createBean(c, null, true));
			}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return beans;
    }

    /**
     * Loads the whole page and keeps only the first bean. Pass page_size 1 to fetch a single row;
     * orderBy decides which one comes first.
     */
    public static LoyaltyCard getFirst(String where, String orderBy, int page_size, int page_number) {
    	List<LoyaltyCard> beans = get(where, orderBy, page_size, page_number);
    	return (beans != null && beans.size() > 0) ? beans.get(0) : null;
    }
    
    /**
     * Full-loading counterpart of the paged getFirst; related lookups run for every row of the
     * page, even though only index 0 is returned.
     */
    public static LoyaltyCard getFirstFull(String where, String orderBy, int page_size, int page_number) {
    	List<LoyaltyCard> beans = getFull(where, orderBy, page_size, page_number);
    	return (beans != null && beans.size() > 0) ? beans.get(0) : null;
    }

    /**
     * Without a limit, every matching row is read and built just to return the first, or null when
     * none match or the query failed.
     */
    public static LoyaltyCard getFirst(String where, String orderBy) {
    	List<LoyaltyCard> beans = get(where, orderBy);
    	return (beans != null && beans.size() > 0) ? beans.get(0) : null;
    }
    
    /**
     * Unpaged and full, so the relations of all matching rows are loaded before the first bean is
     * picked.
     */
    public static LoyaltyCard getFirstFull(String where, String orderBy) {
    	List<LoyaltyCard> beans = getFull(where, orderBy);
    	return (beans != null && beans.size() > 0) ? beans.get(0) : null;
    }
    
    /**
     * appendWhere is never called here, so the query covers the whole table, with the same
     * offset-and-count paging as get.
     */
    public static List<LoyaltyCard> getAll(String orderBy, int page_size, int page_number) {
        String limit = (page_size > 0 && page_number > -1) ? (page_number + "," + page_size) : null;
    	List<LoyaltyCard> beans = new ArrayList<LoyaltyCard>();
		Cursor c = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
    		c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);
    		while (c.moveToNext()) {
    			beans.add(createBean(c, null, false));
			}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return beans;
    }
    
    /**
     * Whole-table read that also resolves each card's client and card type, using the same paging
     * rule.
     */
    public static List<LoyaltyCard> getFullAll(String orderBy, int page_size, int page_number) {
        String limit = (page_size > 0 && page_number > -1) ? (page_number + "," + page_size) : null;
    	List<LoyaltyCard> beans = new ArrayList<LoyaltyCard>();
		Cursor c = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
    		c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit);
    		while (c.moveToNext()) {
    			beans.add(createBean(c, null, true));
			}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return beans;
    }

    /**
     * Returns null when no row has this id or the query fails. A null id throws inside the try at
     * toString, is caught and logged, and also yields null.
     */
    public static LoyaltyCard getLoyaltyCard(UUID id) {
    	LoyaltyCard bean = null;
		Cursor cursor = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
			// The UUID is wrapped in double quotes. SQLite treats a double-quoted token that does
			// not name a column as a string literal, so this compares id against the UUID text.
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
    		cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

    		// Only the first matching row is used; any further rows with the same id are ignored.
    		if(cursor.moveToFirst()) {
    			bean = createBean(cursor, null, false);
    		}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return bean;
    }
    
    /**
     * Like getLoyaltyCard but loads the related client and card type as well.
     */
    public static LoyaltyCard getFull(UUID id) {
    	LoyaltyCard bean = null;
		Cursor cursor = null;
    	try {
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		qb.setTables("loyalty_cards");
			qb.appendWhere("id" + " = \"" + id.toString() + "\"");
    		cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

    		if(cursor.moveToFirst()) {
    			bean = createBean(cursor, null, true);
    		}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
		}
    	finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return bean;
    }
    
    /**
     * Reloads the given bean from the table, resolving its relations. It returns null when the row
     * is gone, when the bean's id is null (the resulting NullPointerException is caught) or when
     * the query fails, so callers must use the return value, not only the passed reference.
     */
    public static LoyaltyCard refreshFull(LoyaltyCard bean) {
    	Cursor cursor = null;
    	try {
    		if(bean != null) {
	    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    		qb.setTables("loyalty_cards");
				qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
	    		cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
	
	    		if(cursor.moveToFirst()) {
	    			// createBean writes into the passed instance, so on success the caller's
	    			// object is updated in place and returned.
	    			bean = createBean(cursor, bean, true);
	    		} else {
	    			bean = null;
	    		}
    		}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
			bean = null;
		}
    	finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return bean;
    }

    /**
     * Same as refreshFull, but client and card type are replaced by stubs that carry only their
     * UUIDs.
     */
    public static LoyaltyCard refresh(LoyaltyCard bean) {
    	Cursor cursor = null;
    	try {
    		if(bean != null) {
	    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    		qb.setTables("loyalty_cards");
				qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
	    		cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
	
	    		if(cursor.moveToFirst()) {
	    			bean = createBean(cursor, bean, false);
	    		} else {
	    			bean = null;
	    		}
    		}
    	}
		catch(Exception e) {
			Log.e("TableWelroRia", e.toString());
			bean = null;
		}
    	finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return bean;
    }

	/**
	 * Lists the column names sent when pushing, in the order getPushableRow emits values. The two
	 * must stay aligned position for position. id, _id and the two sync columns are not included.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
    	JSONArray jsonArray = new JSONArray();
    	
		jsonArray.put("number");
		jsonArray.put("orders_count");
		jsonArray.put("expires_at");
		jsonArray.put("purchase_value_total");
		jsonArray.put("points");
		jsonArray.put("discounts_sum");
		jsonArray.put("client_id");
		jsonArray.put("loyalty_card_type_id");
		jsonArray.put("daily_discount_value");
		jsonArray.put("month_discount_value");
		jsonArray.put("daily_load_value");
		jsonArray.put("month_load_value");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("active");

    	return jsonArray;
	}

    /**
     * Builds one positional row matching getPushableAttributes: 15 values, with null where a bean
     * field is null. The bean itself must not be null.
     */
    public static JSONArray getPushableRow(LoyaltyCard bean, WelroRiaDateInferface dateFormat) throws JSONException {
    	JSONArray jsonArray = new JSONArray();
    	
		jsonArray.put(bean.getNumber() != null ? bean.getNumber() : null);
		jsonArray.put(bean.getOrderCount() != null ? bean.getOrderCount() : null);
		// Dates are turned into their pushed form by the WelroRiaDateInferface passed in.
		jsonArray.put(bean.getExpiresAt() != null ? dateFormat.parse(bean.getExpiresAt()) : null);
		jsonArray.put(bean.getPurchaseValueTotal() != null ? bean.getPurchaseValueTotal() : null);
		jsonArray.put(bean.getPoints() != null ? bean.getPoints() : null);
		jsonArray.put(bean.getDiscountsSum() != null ? bean.getDiscountsSum() : null);
		// Relations are sent as UUID strings taken from the linked objects, so a stub Client from
		// a plain read is enough.
		jsonArray.put(bean.getClient() != null ? bean.getClient().getId().toString() : null);
		jsonArray.put(bean.getCardType() != null ? bean.getCardType().getId().toString() : null);
		jsonArray.put(bean.getDailyDiscountValue() != null ? bean.getDailyDiscountValue() : null);
		jsonArray.put(bean.getMonthDiscountValue() != null ? bean.getMonthDiscountValue() : null);
		jsonArray.put(bean.getDailyLoadValue() != null ? bean.getDailyLoadValue() : null);
		jsonArray.put(bean.getMonthLoadValue() != null ? bean.getMonthLoadValue() : null);
		jsonArray.put(bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
		jsonArray.put(bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);
		jsonArray.put(bean.isActive() != null ? bean.isActive() : null);

    	return jsonArray;
	}

	/**
	 * Lists the columns expected when pulling: the pushable ones plus id, sync_record_last_update
	 * and sync_order_column, but not the local _id. parseBean reads these same keys.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
    	JSONArray jsonArray = new JSONArray();
    	
		jsonArray.put("number");
		jsonArray.put("orders_count");
		jsonArray.put("expires_at");
		jsonArray.put("purchase_value_total");
		jsonArray.put("points");
		jsonArray.put("discounts_sum");
		jsonArray.put("client_id");
		jsonArray.put("loyalty_card_type_id");
		jsonArray.put("daily_discount_value");
		jsonArray.put("month_discount_value");
		jsonArray.put("daily_load_value");
		jsonArray.put("month_load_value");
		jsonArray.put("id");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("sync_record_last_update");
		jsonArray.put("sync_order_column");
		jsonArray.put("active");

    	return jsonArray;
	}

    /**
     * Keyed form of getPushableRow with the same 15 fields and no id. With Android's JSONObject,
     * putting a null value removes the key, so null bean fields are absent rather than set to JSON
     * null.
     */
    public static JSONObject getJSONObject(LoyaltyCard bean, WelroRiaDateInferface dateFormat) throws JSONException {
    	JSONObject jsonObject = new JSONObject();
    	
		// Each double goes through put(String, Object), which on Android rejects NaN and infinite
		// numbers with a JSONException.
		jsonObject.put("number", bean.getNumber() != null ? bean.getNumber() : null);
		jsonObject.put("orders_count", bean.getOrderCount() != null ? bean.getOrderCount() : null);
		jsonObject.put("expires_at", bean.getExpiresAt() != null ? dateFormat.parse(bean.getExpiresAt()) : null);
		jsonObject.put("purchase_value_total", bean.getPurchaseValueTotal() != null ? bean.getPurchaseValueTotal() : null);
		jsonObject.put("points", bean.getPoints() != null ? bean.getPoints() : null);
		jsonObject.put("discounts_sum", bean.getDiscountsSum() != null ? bean.getDiscountsSum() : null);
		jsonObject.put("client_id", bean.getClient() != null ? bean.getClient().getId().toString() : null);
		jsonObject.put("loyalty_card_type_id", bean.getCardType() != null ? bean.getCardType().getId().toString() : null);
		jsonObject.put("daily_discount_value", bean.getDailyDiscountValue() != null ? bean.getDailyDiscountValue() : null);
		jsonObject.put("month_discount_value", bean.getMonthDiscountValue() != null ? bean.getMonthDiscountValue() : null);
		jsonObject.put("daily_load_value", bean.getDailyLoadValue() != null ? bean.getDailyLoadValue() : null);
		jsonObject.put("month_load_value", bean.getMonthLoadValue() != null ? bean.getMonthLoadValue() : null);
		jsonObject.put("created_at", bean.getCreatedAt() != null ? dateFormat.parse(bean.getCreatedAt()) : null);
		jsonObject.put("updated_at", bean.getUpdatedAt() != null ? dateFormat.parse(bean.getUpdatedAt()) : null);
		jsonObject.put("active", bean.isActive() != null ? bean.isActive() : null);

    	return jsonObject;
	}

    /**
     * Keys checked with isNull may be missing or JSON null and become null fields. The numeric
     * keys and active are read with getInt, getDouble or getBoolean, so a missing or null value
     * there throws. _id is never set, so a parsed bean has no internal id.
     */
    public static LoyaltyCard parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
    	LoyaltyCard bean = new LoyaltyCard();
    	
		bean.setNumber(json.isNull("number") ? null : json.getString("number"));
		// orders_count is required; for example, {"orders_count": null} makes getInt throw instead
		// of leaving the count null.
		bean.setOrderCount(json.getInt("orders_count"));
		bean.setExpiresAt(json.isNull("expires_at") ? null : dateFormat.parse(json.getString("expires_at")));
		bean.setPurchaseValueTotal(json.getDouble("purchase_value_total"));
		bean.setPoints(json.getDouble("points"));
		bean.setDiscountsSum(json.getDouble("discounts_sum"));
		// Creates stub objects holding only the UUID. A badly formed UUID string makes
		// UUID.fromString throw IllegalArgumentException, which passes out through the declared
		// Exception.
		bean.setClient(json.isNull("client_id") ? null : new Client(UUID.fromString(json.getString("client_id"))));
		bean.setCardType(json.isNull("loyalty_card_type_id") ? null : new LoyaltyCardType(UUID.fromString(json.getString("loyalty_card_type_id"))));
		bean.setDailyDiscountValue(json.getDouble("daily_discount_value"));
		bean.setMonthDiscountValue(json.getDouble("month_discount_value"));
		bean.setDailyLoadValue(json.getDouble("daily_load_value"));
		bean.setMonthLoadValue(json.getDouble("month_load_value"));
		// A null or missing id gives a bean with no id, which refresh and update cannot locate
		// later.
		bean.setId(json.isNull("id") ? null : UUID.fromString(json.getString("id")));
		bean.setCreatedAt(json.isNull("created_at") ? null : dateFormat.parse(json.getString("created_at")));
		bean.setUpdatedAt(json.isNull("updated_at") ? null : dateFormat.parse(json.getString("updated_at")));
		// All four dates use the DateFormat passed in; a ParseException from any of them aborts
		// the whole bean.
		bean.setLastSyncAt(json.isNull("sync_record_last_update") ? null : dateFormat.parse(json.getString("sync_record_last_update")));
		bean.setSyncOrder(json.isNull("sync_order_column") ? null : json.getLong("sync_order_column"));
		bean.setActive(json.getBoolean("active"));

    	return bean;
	}

    /**
     * Reads the cursor by column index, so the cursor must use the select projection. A non-null
     * bean is filled in place; null creates a new one. isFull chooses between loading related
     * records and attaching UUID stubs.
     */
    public static LoyaltyCard createBean(Cursor c, LoyaltyCard bean, boolean isFull) {
    	if(bean == null) {
    		bean = new LoyaltyCard();
    	}
		
		// number is read without an isNull check; Android's getString returns null for a NULL
		// column.
		bean.setNumber(c.getString(0));
		bean.setOrderCount(c.isNull(1) ? null : c.getInt(1));
		// Dates are stored as epoch milliseconds; a stored 0 becomes the Date at 1970-01-01 UTC,
		// not null.
		bean.setExpiresAt(c.isNull(2) ? null : new Date(c.getLong(2)));
		bean.setPurchaseValueTotal(c.isNull(3) ? null : c.getDouble(3));
		bean.setPoints(c.isNull(4) ? null : c.getDouble(4));
		bean.setDiscountsSum(c.isNull(5) ? null : c.getDouble(5));
		// In full mode the client comes from ClientTableWelroRia, which adds one query per row.
		// Otherwise only the UUID string is parsed, so column 6 must hold valid UUID text or the
		// read throws.
		bean.setClient(c.getString(6) == null ? null : (isFull ? ClientTableWelroRia.getClient(UUID.fromString(c.getString(6))) : new Client(UUID.fromString(c.getString(6)))));
		bean.setCardType(c.getString(7) == null ? null : (isFull ? LoyaltyCardTypeTableWelroRia.getLoyaltyCardType(UUID.fromString(c.getString(7))) : new LoyaltyCardType(UUID.fromString(c.getString(7)))));
		bean.setDailyDiscountValue(c.isNull(8) ? null : c.getDouble(8));
		bean.setMonthDiscountValue(c.isNull(9) ? null : c.getDouble(9));
		bean.setDailyLoadValue(c.isNull(10) ? null : c.getDouble(10));
		bean.setMonthLoadValue(c.isNull(11) ? null : c.getDouble(11));
		// The text id is parsed to a UUID, while column 13 (_id) is kept separately as the
		// internal numeric id.
		bean.setId(c.getString(12) == null ? null : UUID.fromString(c.getString(12)));
		bean.setInternalID(c.isNull(13) ? null : c.getLong(13));
		bean.setCreatedAt(c.isNull(14) ? null : new Date(c.getLong(14)));
		bean.setUpdatedAt(c.isNull(15) ? null : new Date(c.getLong(15)));
		bean.setLastSyncAt(c.isNull(16) ? null : new Date(c.getLong(16)));
		bean.setSyncOrder(c.isNull(17) ? null : c.getLong(17));
		// Any stored value above 0 reads as true. Zero and negative values read as false, and NULL
		// stays null.
		bean.setActive(c.isNull(18) ? null : (c.getInt(18) > 0) ? true : false);

    	return bean;
    }
    
    /**
     * Produces the values for one row. Text is wrapped in SQL quotes by
     * DatabaseUtils.sqlEscapeString, which doubles embedded single quotes, and numbers and dates
     * (as millisecond longs) are passed unquoted. The columns match select one for one.
     */
    public static WelroRiaInsertBuilder getInsertLoyaltyCard(LoyaltyCard bean) {
    	WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
    	
		// The string must be escaped here because persist splices these values directly into the
		// SQL text.
		insert.put("number", bean.getNumber() == null ? null : DatabaseUtils.sqlEscapeString(bean.getNumber()));
		insert.put("orders_count", bean.getOrderCount() == null ? null : bean.getOrderCount());
		// Storing getTime() keeps createBean's new Date(c.getLong(...)) round trip exact to the
		// millisecond.
		insert.put("expires_at", bean.getExpiresAt() == null ? null : bean.getExpiresAt().getTime());
		insert.put("purchase_value_total", bean.getPurchaseValueTotal() == null ? null : bean.getPurchaseValueTotal());
		insert.put("points", bean.getPoints() == null ? null : bean.getPoints());
		insert.put("discounts_sum", bean.getDiscountsSum() == null ? null : bean.getDiscountsSum());
		insert.put("client_id", bean.getClient() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()));
		insert.put("loyalty_card_type_id", bean.getCardType() == null ? null : DatabaseUtils.sqlEscapeString(bean.getCardType().getId().toString()));
		insert.put("daily_discount_value", bean.getDailyDiscountValue() == null ? null : bean.getDailyDiscountValue());
		insert.put("month_discount_value", bean.getMonthDiscountValue() == null ? null : bean.getMonthDiscountValue());
		insert.put("daily_load_value", bean.getDailyLoadValue() == null ? null : bean.getDailyLoadValue());
		insert.put("month_load_value", bean.getMonthLoadValue() == null ? null : bean.getMonthLoadValue());
		insert.put("id", bean.getId() == null ? null : DatabaseUtils.sqlEscapeString(bean.getId().toString()));
		insert.put("_id", bean.getInternalID() == null ? null : bean.getInternalID());
		insert.put("created_at", bean.getCreatedAt() == null ? null : bean.getCreatedAt().getTime());
		insert.put("updated_at", bean.getUpdatedAt() == null ? null : bean.getUpdatedAt().getTime());
		insert.put("sync_record_last_update", bean.getLastSyncAt() == null ? null : bean.getLastSyncAt().getTime());
		insert.put("sync_order_column", bean.getSyncOrder() == null ? null : bean.getSyncOrder());
		// Receives the Boolean itself; how true and false become SQL text is left to
		// WelroRiaInsertBuilder.
		insert.put("active", bean.isActive() == null ? null : bean.isActive());
		insert.endBean();
    	
    	return insert;
    }
    
    /**
     * Multi-row form: the same 19 puts per bean, each row closed with endBean, so the builder
     * accumulates one row per bean for persist to split into statements.
     */
    public static WelroRiaInsertBuilder getInsertLoyaltyCard(List<LoyaltyCard> beans) {
    	WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
    	
    	for(LoyaltyCard bean : beans) {
    		insert.put("number", bean.getNumber() == null ? null : DatabaseUtils.sqlEscapeString(bean.getNumber()));
    		insert.put("orders_count", bean.getOrderCount() == null ? null : bean.getOrderCount());
    		insert.put("expires_at", bean.getExpiresAt() == null ? null : bean.getExpiresAt().getTime());
    		insert.put("purchase_value_total", bean.getPurchaseValueTotal() == null ? null : bean.getPurchaseValueTotal());
    		insert.put("points", bean.getPoints() == null ? null : bean.getPoints());
    		insert.put("discounts_sum", bean.getDiscountsSum() == null ? null : bean.getDiscountsSum());
    		insert.put("client_id", bean.getClient() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()));
    		insert.put("loyalty_card_type_id", bean.getCardType() == null ? null : DatabaseUtils.sqlEscapeString(bean.getCardType().getId().toString()));
    		insert.put("daily_discount_value", bean.getDailyDiscountValue() == null ? null : bean.getDailyDiscountValue());
    		insert.put("month_discount_value", bean.getMonthDiscountValue() == null ? null : bean.getMonthDiscountValue());
    		insert.put("daily_load_value", bean.getDailyLoadValue() == null ? null : bean.getDailyLoadValue());
    		insert.put("month_load_value", bean.getMonthLoadValue() == null ? null : bean.getMonthLoadValue());
    		insert.put("id", bean.getId() == null ? null : DatabaseUtils.sqlEscapeString(bean.getId().toString()));
    		insert.put("_id", bean.getInternalID() == null ? null : bean.getInternalID());
    		insert.put("created_at", bean.getCreatedAt() == null ? null : bean.getCreatedAt().getTime());
    		insert.put("updated_at", bean.getUpdatedAt() == null ? null : bean.getUpdatedAt().getTime());
    		insert.put("sync_record_last_update", bean.getLastSyncAt() == null ? null : bean.getLastSyncAt().getTime());
    		insert.put("sync_order_column", bean.getSyncOrder() == null ? null : bean.getSyncOrder());
    		insert.put("active", bean.isActive() == null ? null : bean.isActive());
    		// Closes the current bean's row. Skipping it would leave the next bean's puts in the
    		// same row.
    		insert.endBean();
    	}
    	
    	return insert;
    }
}

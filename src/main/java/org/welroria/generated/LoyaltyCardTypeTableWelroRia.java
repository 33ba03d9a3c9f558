/*
 * Maps rows of the SQLite table loyalty_card_types to and from LoyaltyCardType beans, and turns
 * beans into JSON for sync and back. Each read builds a SQLiteQueryBuilder over the table, asks
 * for the columns in select, and hands each cursor row to createBean, which reads by position, so
 * the order of select and the indexes in createBean must move together. Writes turn bean getters
 * into a WelroRiaInsertBuilder and run INSERT OR REPLACE, either as one statement or as a series
 * of batched statements. On the sync side, getPushableAttributes lists field names in the same
 * order that getPushableRow emits values, and parseBean reads a JSON object by key. Every method
 * reaches the database through WelroRiaDatabaseHelper.getDB(). The cursor readers catch every
 * exception, log it and return what they have, which is 0, null or a possibly partial list.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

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
 * Holds only static members and no instance state, so callers use it through the class name and
 * any ordering between calls comes from the database contents alone.
 */
public class LoyaltyCardTypeTableWelroRia {

    /**
     * Projection used only by getEmpty; createEmpty reads its single column at index 0.
     */
    public static String[] selectID = new String[] {
        "id"
    };

    /**
     * Positional contract with createBean: name is index 0, id is index 20, _id is 21 and active
     * is 26, 27 entries in all. Inserting or reordering a name here shifts every later index that
     * createBean reads.
     */
    public static String[] select = new String[] {
    		"name",
			"card_type",
			"order_discount",
			"global_discount",
			"count_points",
			"initial_points",
			"points_threshold",
			"full_points_only",
			"subscription",
			"gift",
			"credit",
			"automatic_invoice",
			"monthly_discount_limit",
			"daily_discount_limit",
			"monthly_load_limit",
			"daily_load_limit",
			"monthly_payment_limit",
			"daily_payment_limit",
			"minimal_points_multiplicity",
			"default_behaviour",
			"id",
			"_id",
			"created_at",
			"updated_at",
			"sync_record_last_update",
			"sync_order_column",
			"active",
    };

    /**
     * Copies the cursor's current row into bean, or into a new LoyaltyCardType when bean is null,
     * and returns that same instance. Passing an existing bean overwrites its fields in place,
     * which refresh relies on. The caller must have positioned the cursor on a row and queried the
     * columns in the order of select. The deep flag is passed in by callers, but the body reads
     * the same 27 columns whatever its value.
     */
    public static LoyaltyCardType createBean(Cursor cursor, LoyaltyCardType bean, boolean deep) {
        if (bean == null) {
            bean = new LoyaltyCardType();
        }

        // Strings are read without an isNull check; for a SQL NULL the cursor gives null, so the
        // bean field becomes null as well.
        bean.setName(cursor.getString(0));
        bean.setCardType(cursor.getString(1));
        // Booleans are stored as integers. Any value above 0 becomes true, 0 or a negative value
        // becomes false, and SQL NULL stays null; for example, a stored 1 gives true and 0 gives
        // false.
        bean.setOrderDiscount(cursor.isNull(2)?null:(cursor.getInt(2) > 0));
        // Column global_discount is read into setGlobalPoints, and getInsertLoyaltyCardType writes
        // it back from isGlobalPoints, so a bean round trip keeps the value in the same column.
        bean.setGlobalPoints(cursor.isNull(3)?null:(cursor.getInt(3) > 0));
        bean.setCountPoints(cursor.isNull(4)?null:(cursor.getInt(4) > 0));
        // Numeric fields are boxed doubles, so a NULL column and a stored 0 stay distinguishable
        // (null versus 0.0).
        bean.setInitialPoints(cursor.isNull(5)?null:cursor.getDouble(5));
        bean.setPointsThreshold(cursor.isNull(6)?null:cursor.getDouble(6));
        bean.setFullPoints(cursor.isNull(7)?null:(cursor.getInt(7) > 0));
        bean.setSubscription(cursor.isNull(8)?null:(cursor.getInt(8) > 0));
        bean.setGift(cursor.isNull(9)?null:(cursor.getInt(9) > 0));
        bean.setCredit(cursor.isNull(10)?null:(cursor.getInt(10) > 0));
        bean.setAutomaticInvoice(cursor.isNull(11)?null:(cursor.getInt(11) > 0));
        bean.setMonthlyDiscountLimit(cursor.isNull(12)?null:cursor.getDouble(12));
        bean.setDailyDiscountLimit(cursor.isNull(13)?null:cursor.getDouble(13));
        bean.setMonthlyLoadLimit(cursor.isNull(14)?null:cursor.getDouble(14));
        bean.setDailyLoadLimit(cursor.isNull(15)?null:cursor.getDouble(15));
        bean.setMonthlyPaymentLimit(cursor.isNull(16)?null:cursor.getDouble(16));
        bean.setDailyPaymentLimit(cursor.isNull(17)?null:cursor.getDouble(17));
        bean.setMinimalPoints(cursor.isNull(18)?null:cursor.getDouble(18));
        // default_behaviour holds the enum constant's name. An unknown name makes valueOf throw
        // IllegalArgumentException, which ends the caller's read loop at that row.
        bean.setDefaultBehavior(cursor.getString(19)==null?null:LoyaltyCardType.DefaultBehavior.valueOf(cursor.getString(19)));
        // id is stored as UUID text, and a malformed value makes UUID.fromString throw.
        // getInsertLoyaltyCardType writes the same toString form, so values written by this class
        // read back cleanly.
        bean.setId(cursor.getString(20)==null?null:UUID.fromString(cursor.getString(20)));
        bean.setInternalID(cursor.isNull(21)?null:cursor.getLong(21));
        // Timestamps are stored as millisecond counts (Date.getTime) and rebuilt with new
        // Date(long), matching the inserts.
        bean.setCreatedAt(cursor.isNull(22)?null:new Date(cursor.getLong(22)));
        bean.setUpdatedAt(cursor.isNull(23)?null:new Date(cursor.getLong(23)));
        bean.setLastSyncAt(cursor.isNull(24)?null:new Date(cursor.getLong(24)));
        bean.setSyncOrder(cursor.isNull(25)?null:cursor.getLong(25));
        bean.setActive(cursor.isNull(26)?null:(cursor.getInt(26) > 0));

        return bean;
    }

    /**
     * Builds a bean that carries only an id taken from column 0. The setId overload is chosen by
     * the value's SQLite storage type: BLOB gives a byte array, FLOAT a Float, INTEGER an Integer
     * and STRING a String. A NULL value matches no case, so the bean comes back with no id set.
     * getEmpty adds the result to a List<WelroRiaInterface>, so LoyaltyCardType has to be
     * assignable to that interface.
     */
    public static LoyaltyCardType createEmpty(Cursor cursor) {
        LoyaltyCardType result = new LoyaltyCardType();
        switch (cursor.getType(0)) {
        case Cursor.FIELD_TYPE_BLOB:
          result.setId(cursor.getBlob(0));
          break;
        case Cursor.FIELD_TYPE_FLOAT:
          result.setId(Float.valueOf(cursor.getFloat(0)));
          break;
        case Cursor.FIELD_TYPE_INTEGER:
          result.setId(Integer.valueOf(cursor.getInt(0)));
          break;
        case Cursor.FIELD_TYPE_STRING:
          // The string id goes to setId(Object); no overload takes a String.
          result.setId(cursor.getString(0));
          break;
        }
        return result;
    }

    /**
     * Returns the number of rows matching whereClauseAddition, which appendWhere adds verbatim.
     * count(id) skips rows whose id is NULL.
     */
    public static long countOf(String whereClauseAddition) {
        final String sql = "count(id) ";
        long size = 0;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            // The clause is raw SQL text with no bound arguments, so callers must quote and escape
            // any literals themselves.
            queryBuilder.appendWhere(whereClauseAddition);  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{sql}, null, null, null, null, null, null);
            // The aggregate yields a single row, so the loop assigns size once; with no cursor at
            // all, size keeps its initial 0.
            while (cursor.moveToNext()) {
                size = cursor.getLong(0);
            }
        } catch (Exception e) {
            // On any failure the method logs and returns 0, so a result of 0 can mean either no
            // rows or an error.
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Loads beans matching the raw clause, with optional ordering and paging. If createBean throws
     * midway, the catch logs the error and the method returns the beans built before the failing
     * row.
     */
    public static List<LoyaltyCardType> get(String whereClauseAddition, String orderBy, int limit, int offset) {
        List<LoyaltyCardType> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            queryBuilder.appendWhere(whereClauseAddition);  
            // The limit string uses SQLite's "offset,count" form and applies only when limit > 0
            // and offset >= 0. For example, limit 10 with offset 20 gives "20,10", which skips 20
            // rows and returns 10. Limit 0 or offset -1 passes null, so every matching row comes
            // back and the offset is ignored.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1)?(offset+("," + limit)):null);
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same paging and filter rules as get, but it queries only id, so it costs less when callers
     * need identities rather than full rows.
     */
    public static List<WelroRiaInterface> getEmpty(String whereClauseAddition, String orderBy, int limit, int offset) {
        List<WelroRiaInterface> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            queryBuilder.appendWhere(whereClauseAddition);  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0 && offset > -1)?(offset+("," + limit)):null);
            while (cursor.moveToNext()) {
                result.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same query and paging as get, with rows built through createBean with deep set to true.
     */
    public static List<LoyaltyCardType> getFull(String whereClauseAddition, String orderBy, int limit, int offset) {
        List<LoyaltyCardType> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            queryBuilder.appendWhere(whereClauseAddition);  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1)?(offset+("," + limit)):null);
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Lists every row with no filter. The builder is created outside the try, but nothing before
     * the query can fail on input, so errors still end in the catch.
     */
    public static List<LoyaltyCardType> getFullAll(String orderBy, int limit, int offset) {
        List<LoyaltyCardType> result = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("loyalty_card_types");
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1)?(offset+("," + limit)):null);
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The unfiltered counterpart of get, with the same paging rule and createBean called with deep
     * false.
     */
    public static List<LoyaltyCardType> getAll(String orderBy, int limit, int offset) {
        List<LoyaltyCardType> result = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("loyalty_card_types");
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1)?(offset+("," + limit)):null);
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Looks up one row by UUID. A null id throws NullPointerException inside the try, which is
     * caught and logged, so the method returns null.
     */
    public static LoyaltyCardType getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            // The UUID is wrapped in double quotes. SQLite first tries such a token as an
            // identifier, and because no column carries UUID text as its name it falls back to a
            // string literal, so this compares id against the UUID string.
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first matching row is used. The return inside the try still runs the
            // finally block, so the cursor is closed before the bean reaches the caller.
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            } else {
                    return null;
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
     * Runs the full paged query and keeps element 0. With limit 0 every matching row is built
     * before all but the first are dropped, so passing limit 1 and offset 0 avoids the extra work.
     */
    public static LoyaltyCardType getFirstFull(String whereClauseAddition, String orderBy, int limit, int offset) {
        List<LoyaltyCardType> beans = getFull(whereClauseAddition, orderBy, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same as getFirstFull but goes through get; it returns null both when nothing matches and
     * when the query failed.
     */
    public static LoyaltyCardType getFirst(String whereClauseAddition, String orderBy, int limit, int offset) {
        List<LoyaltyCardType> beans = get(whereClauseAddition, orderBy, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getFull(UUID), including the null-id behaviour, with createBean called with
     * deep false.
     */
    public static LoyaltyCardType getLoyaltyCardType(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            } else {
                    return null;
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
     * Unpaged form of get: the limit argument to query is null, so all matching rows load.
     */
    public static List<LoyaltyCardType> get(String whereClauseAddition, String orderBy) {
        List<LoyaltyCardType> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            queryBuilder.appendWhere(whereClauseAddition);  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Unpaged form of getFull, with the same error handling and partial-list behaviour as the
     * other list readers.
     */
    public static List<LoyaltyCardType> getFull(String whereClauseAddition, String orderBy) {
        List<LoyaltyCardType> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("loyalty_card_types");
            queryBuilder.appendWhere(whereClauseAddition);  
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                result.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads every row matching the clause and order, then returns the first or null.
     */
    public static LoyaltyCardType getFirstFull(String whereClauseAddition, String orderBy) {
        List<LoyaltyCardType> beans = getFull(whereClauseAddition, orderBy);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unpaged counterpart of getFirst, returning the first bean built by get(whereClauseAddition,
     * orderBy) or null.
     */
    public static LoyaltyCardType getFirst(String whereClauseAddition, String orderBy) {
        List<LoyaltyCardType> beans = get(whereClauseAddition, orderBy);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Writes one bean. A null bean is ignored without error. INSERT OR REPLACE deletes any
     * existing row that conflicts on a unique or primary key and then inserts the new one. Values
     * are spliced into the SQL text by the insert builder, and string values arrive already
     * escaped by getInsertLoyaltyCardType. The log line reports elapsed milliseconds.
     */
    public static void persist(LoyaltyCardType bean) throws SQLException {
        if (bean != null) {
            long timeStart = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertLoyaltyCardType(bean);
            db.execSQL("INSERT OR REPLACE INTO " + "loyalty_card_types" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";");
            long timeEnd = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (timeEnd - timeStart));
        }
    }

    /**
     * Writes a list of beans. An empty list is a no-op, and a null list throws
     * NullPointerException because nothing catches it here. Every statement is built before any is
     * executed, and each execSQL runs on its own, so if a later batch fails, the batches already
     * executed stay written.
     */
    public static void persist(List<LoyaltyCardType> beanList) throws SQLException {
        if (!beanList.isEmpty()) {
            long timeStart = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertLoyaltyCardType(beanList);
            List<String> sqlList = new ArrayList<>();
            // rows are inserted in batches of 20
            do {
                // The do-while emits at least one statement and stops once isNext reports that the
                // builder has no more values to hand out.
                sqlList.add("INSERT OR REPLACE INTO " + "loyalty_card_types" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";");
            } while (insertBuilder.isNext());
            for (String sql : sqlList) {
                db.execSQL(sql);
            }
            long timeEnd = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (timeEnd - timeStart));
        }
    }

    /**
     * Records one bean as column/value pairs in the builder, in the same column order as select.
     * String, enum and UUID values are passed through DatabaseUtils.sqlEscapeString, which wraps
     * them in single quotes and doubles any inner quote, so a name such as O'Hara becomes
     * 'O''Hara'. Numbers, booleans and nulls are handed to put as objects for the builder to
     * render.
     */
    public static WelroRiaInsertBuilder getInsertLoyaltyCardType(LoyaltyCardType bean) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        insertBuilder.put("name", (bean.getName() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getName()));
        insertBuilder.put("card_type", (bean.getCardType() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getCardType()));
        insertBuilder.put("order_discount", bean.isOrderDiscount());
        insertBuilder.put("global_discount", bean.isGlobalPoints());
        insertBuilder.put("count_points", bean.isCountPoints());
        insertBuilder.put("initial_points", bean.getInitialPoints());
        insertBuilder.put("points_threshold", bean.getPointsThreshold());
        insertBuilder.put("full_points_only", bean.isFullPoints());
        insertBuilder.put("subscription", bean.isSubscription());
        insertBuilder.put("gift", bean.isGift());
        insertBuilder.put("credit", bean.isCredit());
        insertBuilder.put("automatic_invoice", bean.isAutomaticInvoice());
        insertBuilder.put("monthly_discount_limit", bean.getMonthlyDiscountLimit());
        insertBuilder.put("daily_discount_limit", bean.getDailyDiscountLimit());
        insertBuilder.put("monthly_load_limit", bean.getMonthlyLoadLimit());
        insertBuilder.put("daily_load_limit", bean.getDailyLoadLimit());
        insertBuilder.put("monthly_payment_limit", bean.getMonthlyPaymentLimit());
        insertBuilder.put("daily_payment_limit", bean.getDailyPaymentLimit());
        insertBuilder.put("minimal_points_multiplicity", bean.getMinimalPoints());
        insertBuilder.put("default_behaviour", (bean.getDefaultBehavior() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getDefaultBehavior().toString()));
        // The UUID is stored as quoted text in the form that createBean's UUID.fromString expects.
        insertBuilder.put("id", (bean.getId() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getId().toString()));
        insertBuilder.put("_id", bean.getInternalID());
        // Dates become millisecond counts, the inverse of createBean's new Date(long).
        insertBuilder.put("created_at", bean.getCreatedAt() == null ? null : bean.getCreatedAt().getTime());
        insertBuilder.put("updated_at", bean.getUpdatedAt() == null ? null : bean.getUpdatedAt().getTime());
        insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() == null ? null : bean.getLastSyncAt().getTime());
        insertBuilder.put("sync_order_column", bean.getSyncOrder());
        insertBuilder.put("active", bean.isActive());
        // endBean closes this bean's row, so the builder can separate rows when one builder
        // carries several beans.
        insertBuilder.endBean();
        return insertBuilder;
    }

    /**
     * Same column mapping as the single-bean form, repeated for each element, with endBean after
     * each so that persist(List) can split the rows into batches. A null element throws
     * NullPointerException.
     */
    public static WelroRiaInsertBuilder getInsertLoyaltyCardType(List<LoyaltyCardType> beans) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        for (LoyaltyCardType bean : beans) {
            insertBuilder.put("name", (bean.getName() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getName()));
            insertBuilder.put("card_type", (bean.getCardType() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getCardType()));
            insertBuilder.put("order_discount", bean.isOrderDiscount());
            insertBuilder.put("global_discount", bean.isGlobalPoints());
            insertBuilder.put("count_points", bean.isCountPoints());
            insertBuilder.put("initial_points", bean.getInitialPoints());
            insertBuilder.put("points_threshold", bean.getPointsThreshold());
            insertBuilder.put("full_points_only", bean.isFullPoints());
            insertBuilder.put("subscription", bean.isSubscription());
            insertBuilder.put("gift", bean.isGift());
            insertBuilder.put("credit", bean.isCredit());
            insertBuilder.put("automatic_invoice", bean.isAutomaticInvoice());
            insertBuilder.put("monthly_discount_limit", bean.getMonthlyDiscountLimit());
            insertBuilder.put("daily_discount_limit", bean.getDailyDiscountLimit());
            insertBuilder.put("monthly_load_limit", bean.getMonthlyLoadLimit());
            insertBuilder.put("daily_load_limit", bean.getDailyLoadLimit());
            insertBuilder.put("monthly_payment_limit", bean.getMonthlyPaymentLimit());
            insertBuilder.put("daily_payment_limit", bean.getDailyPaymentLimit());
            insertBuilder.put("minimal_points_multiplicity", bean.getMinimalPoints());
            insertBuilder.put("default_behaviour", (bean.getDefaultBehavior() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getDefaultBehavior().toString()));
            insertBuilder.put("id", (bean.getId() == null) ? null : DatabaseUtils.sqlEscapeString(bean.getId().toString()));
            insertBuilder.put("_id", bean.getInternalID());
            insertBuilder.put("created_at", bean.getCreatedAt() == null ? null : bean.getCreatedAt().getTime());
            insertBuilder.put("updated_at", bean.getUpdatedAt() == null ? null : bean.getUpdatedAt().getTime());
            insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() == null ? null : bean.getLastSyncAt().getTime());
            insertBuilder.put("sync_order_column", bean.getSyncOrder());
            insertBuilder.put("active", bean.isActive());
            insertBuilder.endBean();
        }
        return insertBuilder;
    }

    /**
     * Updates the row whose id text equals bean.getId(), using the SET text that
     * updateBuilder.build() produces. A null bean does nothing. A null id is concatenated as the
     * text null, so the statement matches only a row whose id literally reads null.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, LoyaltyCardType bean) throws SQLException {
        if (bean != null) {
            long timeStart = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "loyalty_card_types" + " SET " + updateBuilder.build() + " WHERE " + "id" + "='" +  bean.getId() + "'" + ";");
            long timeEnd = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (timeEnd - timeStart));
        }
    }

    /**
     * Runs an UPDATE over whatever rows the raw whereClause selects. A null clause skips the
     * statement entirely, so this method never updates every row by omission.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String whereClause) throws SQLException {
        if (whereClause != null) {
            long timeStart = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "loyalty_card_types" + " SET " + updateBuilder.build() + " WHERE " + whereClause + ";");
            long timeEnd = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (timeEnd - timeStart));
        }
    }

    /**
     * Reloads the bean's row by id into the same instance and returns it. If the row is gone, it
     * returns null and leaves the bean untouched. A bean with a null id throws inside the try, so
     * the method logs and returns null.
     */
    public static LoyaltyCardType refresh(LoyaltyCardType bean) {
        if (bean != null) {
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("loyalty_card_types");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");  
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return createBean(cursor, bean, false);
                } else {
                    return null;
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
     * Reloads the bean exactly as refresh does, calling createBean with the same arguments, and
     * returns null under the same conditions.
     */
    public static LoyaltyCardType refreshFull(LoyaltyCardType bean) {
        if (bean != null) {
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("loyalty_card_types");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");  
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return createBean(cursor, bean, false);
                } else {
                    return null;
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
     * Names the 23 fields sent to the server, in the exact order that getPushableRow writes
     * values. id, _id, sync_record_last_update and sync_order_column are left out.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("name");
jsonArray.put("card_type");
jsonArray.put("order_discount");
jsonArray.put("global_discount");
jsonArray.put("count_points");
jsonArray.put("initial_points");
jsonArray.put("points_threshold");
jsonArray.put("full_points_only");
jsonArray.put("subscription");
jsonArray.put("gift");
jsonArray.put("credit");
jsonArray.put("automatic_invoice");
jsonArray.put("monthly_discount_limit");
jsonArray.put("daily_discount_limit");
jsonArray.put("monthly_load_limit");
jsonArray.put("daily_load_limit");
jsonArray.put("monthly_payment_limit");
jsonArray.put("daily_payment_limit");
jsonArray.put("minimal_points_multiplicity");
jsonArray.put("default_behaviour");
jsonArray.put("created_at");
jsonArray.put("updated_at");
jsonArray.put("active");
        return jsonArray;
    }

    /**
     * Names the 26 fields read from the server: the pushable set plus id, sync_record_last_update
     * and sync_order_column. _id is never pulled.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("name");
jsonArray.put("card_type");
jsonArray.put("order_discount");
jsonArray.put("global_discount");
jsonArray.put("count_points");
jsonArray.put("initial_points");
jsonArray.put("points_threshold");
jsonArray.put("full_points_only");
jsonArray.put("subscription");
jsonArray.put("gift");
jsonArray.put("credit");
jsonArray.put("automatic_invoice");
jsonArray.put("monthly_discount_limit");
jsonArray.put("daily_discount_limit");
jsonArray.put("monthly_load_limit");
jsonArray.put("daily_load_limit");
jsonArray.put("monthly_payment_limit");
jsonArray.put("daily_payment_limit");
jsonArray.put("minimal_points_multiplicity");
jsonArray.put("default_behaviour");
jsonArray.put("id"); 
jsonArray.put("created_at");
jsonArray.put("updated_at");
jsonArray.put("sync_record_last_update");
jsonArray.put("sync_order_column");
jsonArray.put("active");
        return jsonArray;
    }

    /**
     * Builds a new bean from one server JSON object. Keys read through isNull become null when
     * they are missing or JSON null. The boolean fields, initial_points and points_threshold are
     * read without that check, so a missing or null key throws JSONException. Date strings go
     * through dateFormat.parse and throw if the text does not match. _id is not read and stays
     * unset.
     */
    public static LoyaltyCardType parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
        LoyaltyCardType loyaltyCardType = new LoyaltyCardType();
        
        loyaltyCardType.setName(json.isNull("name")?null:json.getString("name"));
        loyaltyCardType.setCardType(json.isNull("card_type")?null:json.getString("card_type"));
        // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
        // anything else throws.
        loyaltyCardType.setOrderDiscount((json.getBoolean("order_discount")));
        loyaltyCardType.setGlobalPoints((json.getBoolean("global_discount")));
        loyaltyCardType.setCountPoints((json.getBoolean("count_points")));
        // getDouble also accepts numeric strings, so "12.5" parses to 12.5.
        loyaltyCardType.setInitialPoints((json.getDouble("initial_points")));
        loyaltyCardType.setPointsThreshold((json.getDouble("points_threshold")));
        loyaltyCardType.setFullPoints((json.getBoolean("full_points_only")));
        loyaltyCardType.setSubscription((json.getBoolean("subscription")));
        loyaltyCardType.setGift((json.getBoolean("gift")));
        loyaltyCardType.setCredit((json.getBoolean("credit")));
        loyaltyCardType.setAutomaticInvoice((json.getBoolean("automatic_invoice")));
        loyaltyCardType.setMonthlyDiscountLimit(json.isNull("monthly_discount_limit")?null:json.getDouble("monthly_discount_limit"));
        loyaltyCardType.setDailyDiscountLimit(json.isNull("daily_discount_limit")?null:json.getDouble("daily_discount_limit"));
        loyaltyCardType.setMonthlyLoadLimit(json.isNull("monthly_load_limit")?null:json.getDouble("monthly_load_limit"));
        loyaltyCardType.setDailyLoadLimit(json.isNull("daily_load_limit")?null:json.getDouble("daily_load_limit"));
        loyaltyCardType.setMonthlyPaymentLimit(json.isNull("monthly_payment_limit")?null:json.getDouble("monthly_payment_limit"));
        loyaltyCardType.setDailyPaymentLimit(json.isNull("daily_payment_limit")?null:json.getDouble("daily_payment_limit"));
        loyaltyCardType.setMinimalPoints(json.isNull("minimal_points_multiplicity")?null:json.getDouble("minimal_points_multiplicity"));
        // The enum is resolved by exact constant name, and any other text throws
        // IllegalArgumentException out of parseBean.
        loyaltyCardType.setDefaultBehavior(json.isNull("default_behaviour")?null:LoyaltyCardType.DefaultBehavior.valueOf(json.getString("default_behaviour")));
        loyaltyCardType.setId(json.isNull("id")?null:UUID.fromString(json.getString("id")));
        loyaltyCardType.setCreatedAt(json.isNull("created_at")?null:dateFormat.parse(json.getString("created_at")));
        loyaltyCardType.setUpdatedAt(json.isNull("updated_at")?null:dateFormat.parse(json.getString("updated_at")));
        loyaltyCardType.setLastSyncAt(json.isNull("sync_record_last_update")?null:dateFormat.parse(json.getString("sync_record_last_update")));
        loyaltyCardType.setSyncOrder(json.isNull("sync_order_column")?null:json.getLong("sync_order_column"));
        loyaltyCardType.setActive((json.getBoolean("active")));
        return loyaltyCardType;
    }

    /**
     * Emits one bean's values as a positional array whose order must stay in step with
     * getPushableAttributes. The server pairs names and values by index, so adding a value here
     * means adding a name there at the same position. Null fields are written as JSON null in
     * their slot, so the positions never shift. Dates are formatted through
     * welroRiaDateInferface.parse.
     */
    public static JSONArray getPushableRow(LoyaltyCardType bean, WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        
        jsonArray.put((bean.getName() == null) ? null : bean.getName());
        jsonArray.put((bean.getCardType() == null) ? null : bean.getCardType());
        jsonArray.put(bean.isOrderDiscount()== null ? null : Boolean.valueOf(bean.isOrderDiscount()));
        jsonArray.put(bean.isGlobalPoints()== null ? null : Boolean.valueOf(bean.isGlobalPoints()));
        jsonArray.put(bean.isCountPoints()== null ? null : Boolean.valueOf(bean.isCountPoints()));
        jsonArray.put(bean.getInitialPoints()== null ? null : Double.valueOf(bean.getInitialPoints()));
        jsonArray.put(bean.getPointsThreshold()== null ? null : Double.valueOf(bean.getPointsThreshold()));
        jsonArray.put(bean.isFullPoints()== null ? null : Boolean.valueOf(bean.isFullPoints()));
        jsonArray.put(bean.isSubscription()== null ? null : Boolean.valueOf(bean.isSubscription()));
        jsonArray.put(bean.isGift()== null ? null : Boolean.valueOf(bean.isGift()));
        jsonArray.put(bean.isCredit()== null ? null : Boolean.valueOf(bean.isCredit()));
        jsonArray.put(bean.isAutomaticInvoice()== null ? null : Boolean.valueOf(bean.isAutomaticInvoice()));
        jsonArray.put(bean.getMonthlyDiscountLimit()== null ? null : Double.valueOf(bean.getMonthlyDiscountLimit()));
        jsonArray.put(bean.getDailyDiscountLimit()== null ? null : Double.valueOf(bean.getDailyDiscountLimit()));
        jsonArray.put(bean.getMonthlyLoadLimit()== null ? null : Double.valueOf(bean.getMonthlyLoadLimit()));
        jsonArray.put(bean.getDailyLoadLimit()== null ? null : Double.valueOf(bean.getDailyLoadLimit()));
        jsonArray.put(bean.getMonthlyPaymentLimit()== null ? null : Double.valueOf(bean.getMonthlyPaymentLimit()));
        jsonArray.put(bean.getDailyPaymentLimit()== null ? null : Double.valueOf(bean.getDailyPaymentLimit()));
        jsonArray.put(bean.getMinimalPoints()== null ? null : Double.valueOf(bean.getMinimalPoints()));
        jsonArray.put((bean.getDefaultBehavior() == null) ? null : bean.getDefaultBehavior().toString());
        jsonArray.put(bean.getCreatedAt() == null ? null : welroRiaDateInferface.parse(bean.getCreatedAt()));
        jsonArray.put(bean.getUpdatedAt() == null ? null : welroRiaDateInferface.parse(bean.getUpdatedAt()));
        jsonArray.put(bean.isActive()== null ? null : Boolean.valueOf(bean.isActive()));
        return jsonArray;
    }

    /**
     * Emits the same 23 fields as a keyed object. org.json's JSONObject.put with a null value
     * removes the key, so null fields are absent from the result rather than present as JSON null,
     * unlike the positional row.
     */
    public static JSONObject getJSONObject(LoyaltyCardType bean, WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        
        jsonObject.put("name", (bean.getName() == null) ? null : bean.getName());
        jsonObject.put("card_type", (bean.getCardType() == null) ? null : bean.getCardType());
        jsonObject.put("order_discount", bean.isOrderDiscount()== null ? null : Boolean.valueOf(bean.isOrderDiscount()));
        jsonObject.put("global_discount", bean.isGlobalPoints()== null ? null : Boolean.valueOf(bean.isGlobalPoints()));
        jsonObject.put("count_points", bean.isCountPoints()== null ? null : Boolean.valueOf(bean.isCountPoints()));
        jsonObject.put("initial_points", bean.getInitialPoints()== null ? null : Double.valueOf(bean.getInitialPoints()));
        jsonObject.put("points_threshold", bean.getPointsThreshold()== null ? null : Double.valueOf(bean.getPointsThreshold()));
        jsonObject.put("full_points_only", bean.isFullPoints()== null ? null : Boolean.valueOf(bean.isFullPoints()));
        jsonObject.put("subscription", bean.isSubscription()== null ? null : Boolean.valueOf(bean.isSubscription()));
        jsonObject.put("gift", bean.isGift()== null ? null : Boolean.valueOf(bean.isGift()));
        jsonObject.put("credit", bean.isCredit()== null ? null : Boolean.valueOf(bean.isCredit()));
        jsonObject.put("automatic_invoice", bean.isAutomaticInvoice()== null ? null : Boolean.valueOf(bean.isAutomaticInvoice()));
        jsonObject.put("monthly_discount_limit", bean.getMonthlyDiscountLimit()== null ? null : Double.valueOf(bean.getMonthlyDiscountLimit()));
        jsonObject.put("daily_discount_limit", bean.getDailyDiscountLimit()== null ? null : Double.valueOf(bean.getDailyDiscountLimit()));
        jsonObject.put("monthly_load_limit", bean.getMonthlyLoadLimit()== null ? null : Double.valueOf(bean.getMonthlyLoadLimit()));
        jsonObject.put("daily_load_limit", bean.getDailyLoadLimit()== null ? null : Double.valueOf(bean.getDailyLoadLimit()));
        jsonObject.put("monthly_payment_limit", bean.getMonthlyPaymentLimit()== null ? null : Double.valueOf(bean.getMonthlyPaymentLimit()));
        jsonObject.put("daily_payment_limit", bean.getDailyPaymentLimit()== null ? null : Double.valueOf(bean.getDailyPaymentLimit()));
        jsonObject.put("minimal_points_multiplicity", bean.getMinimalPoints()== null ? null : Double.valueOf(bean.getMinimalPoints()));
        jsonObject.put("default_behaviour", (bean.getDefaultBehavior() == null) ? null : bean.getDefaultBehavior().toString());
        jsonObject.put("created_at", bean.getCreatedAt() == null ? null : welroRiaDateInferface.parse(bean.getCreatedAt()));
        jsonObject.put("updated_at", bean.getUpdatedAt() == null ? null : welroRiaDateInferface.parse(bean.getUpdatedAt()));
        jsonObject.put("active", bean.isActive()== null ? null : Boolean.valueOf(bean.isActive()));
        return jsonObject;
    }
}

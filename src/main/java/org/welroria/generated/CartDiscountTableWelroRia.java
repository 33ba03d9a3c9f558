/*
 * Maps CartDiscount beans to and from the SQLite table cart_discounts, and to and from JSON for
 * syncing. Writes build INSERT OR REPLACE statements through WelroRiaInsertBuilder, with text
 * values escaped and dates stored as epoch milliseconds. Reads run SQLiteQueryBuilder queries over
 * the select column list and pass each row to createBean. createBean turns cart, cart item and
 * discount either into id-only stubs or into beans loaded through their own table classes. The
 * read methods catch and log exceptions and return what they gathered, and the JSON side lists
 * pullable and pushable columns and builds keyed objects or positional rows.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.PushableAbstractBean;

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
 * All members are static and there is no instance state, so calls need no set-up order; every
 * database call goes through WelroRiaDatabaseHelper.getDB().
 */
public class CartDiscountTableWelroRia {

    /**
     * Projection for every full-row read; position matters because createBean reads by index, so
     * cart_item_id must stay at 0 and source at 20. Adding or moving a name here means shifting
     * every index in createBean; the insert builders put the same columns in the same order.
     */
    public static String[] select = {"cart_item_id",  //0
        "cart_id",  //1
        "name",  //2
        "discount_id",  //3
        "discount_type",  //4
        "discount_source",  //5
        "percent",  //6
        "amount",  //7
        "calculations_base",  //8
        "value",  //9
        "increase",  //10
        "id",  //11
        "_id",  //12
        "created_at",  //13
        "updated_at",  //14
        "sync_record_last_update",  //15
        "sync_order_column",  //16
        "active",  //17
        "is_synced",  //18
        "is_read_only",  //19
        "source"};  //20     

    /**
     * Writes a batch of beans with INSERT OR REPLACE, so a row whose unique key matches an
     * incoming record is replaced rather than duplicated. An empty list does nothing, and a null
     * list throws NullPointerException at isEmpty.
     */
    public static void persist(java.util.List<CartDiscount> manyCartDiscount) throws SQLException {

        if (!manyCartDiscount.isEmpty()) {

            long start = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Every bean is loaded into one builder before any SQL text is taken from it.
            WelroRiaInsertBuilder manyCartDiscountBuilder = getInsertCartDiscount(manyCartDiscount);

            ArrayList<String> manyQuery = new ArrayList<>();
            // Being a do-while, this builds at least one statement even when isNext is false from
            // the start; all statements are collected before any of them runs.
            do {
                manyQuery.add("INSERT OR REPLACE INTO " + "cart_discounts" + " " + manyCartDiscountBuilder.getColumns() + " VALUES " + manyCartDiscountBuilder.getNumberOfValues(20) + ";");
            } while (manyCartDiscountBuilder.isNext());
            // Unless the caller holds a transaction, each statement commits on its own, so a
            // failing later statement leaves the earlier ones applied.
            for (String query : manyQuery) {
                db.execSQL(query);
            }

            // Elapsed wall time in milliseconds, logged on every non-empty call.
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }

    }

    /**
     * Single-bean form of persist; a null bean is ignored here, since getInsertCartDiscount would
     * throw on it.
     */
    public static void persist(CartDiscount OneCartDiscount) throws SQLException {

        if (OneCartDiscount != null) {

            long start = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertCartDiscount(OneCartDiscount);

            // Same INSERT OR REPLACE form as the batch path, issued as a single statement.
            db.execSQL("INSERT OR REPLACE INTO " + "cart_discounts" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");

            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Turns each bean into one builder record. Text, UUIDs and enum names go through
     * DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles inner quotes,
     * because the values end up inside raw SQL. Numbers and booleans are put unchanged, and Dates
     * become epoch milliseconds via getTime, which createBean turns back with new Date(long). A
     * referenced cart, cart item or discount is stored by its id only, and when present it must
     * have a non-null id, or getId().toString() throws.
     */
    public static WelroRiaInsertBuilder getInsertCartDiscount(java.util.List<CartDiscount> manyCartDiscount) {

        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for (CartDiscount cartDiscount : manyCartDiscount) {
            builder.put("cart_item_id", ((cartDiscount.getCartItem() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getCartItem().getId().toString()) : null));
            builder.put("cart_id", ((cartDiscount.getCart() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getCart().getId().toString()) : null));
            builder.put("name", ((cartDiscount.getName() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getName()+"") : null));
            builder.put("discount_id", ((cartDiscount.getDiscount() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getDiscount().getId().toString()) : null));
            builder.put("discount_type", ((cartDiscount.getDiscountType() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getDiscountType()+"") : null));
            builder.put("discount_source", ((cartDiscount.getDiscountSource() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getDiscountSource()+"") : null));
            builder.put("percent", cartDiscount.getPercent());
            builder.put("amount", cartDiscount.getAmount());
            builder.put("calculations_base", ((cartDiscount.getCalcBase() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getCalcBase()+"") : null));
            builder.put("value", cartDiscount.getValue());
            builder.put("increase", cartDiscount.isIncrease());
            builder.put("id", ((cartDiscount.getId() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getId().toString()) : null));
            // getInternalID goes to _id, separately from the UUID written to id; createBean reads
            // it back from index 12.
            builder.put("_id", cartDiscount.getInternalID());
            builder.put("created_at", ((cartDiscount.getCreatedAt()!= null) ? cartDiscount.getCreatedAt().getTime(): null));
            builder.put("updated_at", ((cartDiscount.getUpdatedAt()!= null) ? cartDiscount.getUpdatedAt().getTime(): null));
            builder.put("sync_record_last_update", ((cartDiscount.getLastSyncAt()!= null) ? cartDiscount.getLastSyncAt().getTime(): null));
            builder.put("sync_order_column", cartDiscount.getSyncOrder());
            builder.put("active", cartDiscount.isActive());
            builder.put("is_synced", cartDiscount.isSynced());
            builder.put("is_read_only", cartDiscount.isReadOnly());
            builder.put("source", ((cartDiscount.getSource() != null) ? DatabaseUtils.sqlEscapeString(cartDiscount.getSource()+"") : null));
            // Called once per bean after all its puts, so each bean forms one record in the
            // builder.
            builder.endBean(); 
        }  
        return builder;
    }

    /**
     * Same column mapping as the list form, for one bean. A null bean throws NullPointerException
     * at the first getter, which is why persist checks for null first.
     */
    public static WelroRiaInsertBuilder getInsertCartDiscount(CartDiscount OneCartDiscount) {

        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

            builder.put("cart_item_id", ((OneCartDiscount.getCartItem() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getCartItem().getId().toString()) : null));
            builder.put("cart_id", ((OneCartDiscount.getCart() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getCart().getId().toString()) : null));
            builder.put("name", ((OneCartDiscount.getName() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getName()+"") : null));
            builder.put("discount_id", ((OneCartDiscount.getDiscount() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getDiscount().getId().toString()) : null));
            builder.put("discount_type", ((OneCartDiscount.getDiscountType() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getDiscountType()+"") : null));
            builder.put("discount_source", ((OneCartDiscount.getDiscountSource() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getDiscountSource()+"") : null));
            builder.put("percent", OneCartDiscount.getPercent());
            builder.put("amount", OneCartDiscount.getAmount());
            builder.put("calculations_base", ((OneCartDiscount.getCalcBase() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getCalcBase()+"") : null));
            builder.put("value", OneCartDiscount.getValue());
            builder.put("increase", OneCartDiscount.isIncrease());
            builder.put("id", ((OneCartDiscount.getId() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getId().toString()) : null));
            builder.put("_id", OneCartDiscount.getInternalID());
            builder.put("created_at", ((OneCartDiscount.getCreatedAt()!= null) ? OneCartDiscount.getCreatedAt().getTime(): null));
            builder.put("updated_at", ((OneCartDiscount.getUpdatedAt()!= null) ? OneCartDiscount.getUpdatedAt().getTime(): null));
            builder.put("sync_record_last_update", ((OneCartDiscount.getLastSyncAt()!= null) ? OneCartDiscount.getLastSyncAt().getTime(): null));
            builder.put("sync_order_column", OneCartDiscount.getSyncOrder());
            builder.put("active", OneCartDiscount.isActive());
            builder.put("is_synced", OneCartDiscount.isSynced());
            builder.put("is_read_only", OneCartDiscount.isReadOnly());
            builder.put("source", ((OneCartDiscount.getSource() != null) ? DatabaseUtils.sqlEscapeString(OneCartDiscount.getSource()+"") : null));
            builder.endBean(); 
        return builder;
    }

    /**
     * Runs an UPDATE whose SET clause comes from builder.build(), matched on the bean's UUID
     * quoted as text, as in WHERE id='<uuid>'. A null bean does nothing. If the bean's id is null,
     * the condition compares against the text null and matches no UUID row.
     */
    public static void update(WelroRiaUpdateBuilder builder, CartDiscount OneCartDiscount) throws SQLException {

        if (OneCartDiscount != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "cart_discounts" + " SET " + builder.build() + " WHERE " + "id" + "='" + OneCartDiscount.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Same as above, but with a caller-supplied WHERE text inserted as is. A null condition skips
     * the statement, so this overload never runs an UPDATE without a WHERE clause.
     */
    public static void update(WelroRiaUpdateBuilder builder, String queryCondition) throws SQLException {

        if (queryCondition != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "cart_discounts" + " SET " + builder.build() + " WHERE " + queryCondition + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Reads plain beans matching where, sorted by order, with references as id-only stubs. limit
     * and offset become SQLite's "offset,count" form: limit 10 with offset 20 gives "20,10", which
     * skips 20 rows and returns the next 10. A limit of 0 or less, or a negative offset, drops the
     * limit and returns every match.
     */
    public static List<CartDiscount> get(String where, String order, int limit, int offset) {

        List<CartDiscount> cartDiscounts = new ArrayList<>();
        String limitQuery = (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");
            // The where text is appended as is as the WHERE clause of the query.
            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitQuery);
            while (cursor.moveToNext()) {
                cartDiscounts.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            // The cursor is closed on every path; it is still null when the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscounts;
    }

    /**
     * Unpaged form of get with the same stub references.
     */
    public static List<CartDiscount> get(String where, String order) {

        List<CartDiscount> cartDiscounts = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");
            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                cartDiscounts.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscounts;
    }

    /**
     * Reads rows from the whole table with no WHERE clause, paged as in get.
     */
    public static List<CartDiscount> getAll(String order, int limit, int offset) {

        List<CartDiscount> cartDiscounts = new ArrayList<>();
        String limitQuery = (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitQuery);
            while (cursor.moveToNext()) {
                cartDiscounts.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscounts;
    }

    /**
     * As get, but createBean runs with full set, so each non-null reference is fetched through
     * CartItemTableWelroRia, CartTableWelroRia or DiscountTableWelroRia. Each row then costs extra
     * lookups.
     */
    public static List<CartDiscount> getFull(String where, String order, int limit, int offset) {

        List<CartDiscount> cartDiscounts = new ArrayList<>();
        String limitQuery = (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");
            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitQuery);
            while (cursor.moveToNext()) {
                cartDiscounts.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscounts;
    }

    /**
     * Unpaged form of getFull.
     */
    public static List<CartDiscount> getFull(String where, String order) {

        List<CartDiscount> cartDiscounts = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");
            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null); 
            while (cursor.moveToNext()) {
                cartDiscounts.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscounts;
    }

    /**
     * Whole-table form of getFull, paged as in get.
     */
    public static List<CartDiscount> getFullAll(String order, int limit, int offset) {

        List<CartDiscount> cartDiscounts = new ArrayList<>();
        String limitQuery = (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitQuery);
            while (cursor.moveToNext()) {
                cartDiscounts.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscounts;
    }

    /**
     * Runs the paged get and keeps the first element, or returns null when nothing matches.
     * Passing limit 1 and offset 0 avoids building beans that are then dropped.
     */
    public static CartDiscount getFirst(String where, String order, int limit, int offset) {
        CartDiscount cartDiscount = null;

        List<CartDiscount> cartDiscounts = get(where, order, limit, offset);

        if (cartDiscounts.size() > 0) {
            cartDiscount = cartDiscounts.get(0);;
        }

        return cartDiscount ;
    }

    /**
     * As getFirst, but built through getFull, so references are loaded in full.
     */
    public static CartDiscount getFirstFull(String where, String order, int limit, int offset) {
        CartDiscount cartDiscount = null;

        List<CartDiscount> cartDiscounts = getFull(where, order, limit, offset);

        if (cartDiscounts.size() > 0) {
            cartDiscount = cartDiscounts.get(0);;
        }

        return cartDiscount ;
    }

    /**
     * Unpaged getFirst; every matching row is turned into a bean before the first one is taken.
     */
    public static CartDiscount getFirst(String where, String order) {
        CartDiscount cartDiscount = null;

        List<CartDiscount> cartDiscounts = get(where, order);

        if (cartDiscounts.size() > 0) {
            cartDiscount = cartDiscounts.get(0);;
        }

        return cartDiscount ;
    }

    /**
     * Unpaged getFirstFull, which loads references for every matching row, not only the first.
     */
    public static CartDiscount getFirstFull(String where, String order) {
        CartDiscount cartDiscount = null;

        List<CartDiscount> cartDiscounts = getFull(where, order);

        if (cartDiscounts.size() > 0) {
            cartDiscount = cartDiscounts.get(0);;
        }

        return cartDiscount ;
    }

    /**
     * Counts matching rows with count(id), which skips rows whose id is NULL. The aggregate yields
     * a single row, so the loop assigns once; on any error the result stays 0.
     */
    public static long countOf(String where) {
        long count = 0;     

        Cursor cursor = null;
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");
            qb.appendWhere(where);

            // The trailing space inside the projection text is part of the column expression
            // passed to SQLite.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);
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
     * Looks up one row by UUID, with the id placed in double quotes in the WHERE text, and reads
     * only the first row. A null id throws inside the try, so it is logged and null is returned,
     * the same result as a missing row.
     */
    public static CartDiscount getCartDiscount(java.util.UUID id) {

        CartDiscount cartDiscount = null;

        Cursor cursor = null;

        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("cart_discounts");
            // A UUID contains only hex digits and hyphens, so it cannot break out of the quotes.
            qb.appendWhere("id" + " = \"" + id.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                cartDiscount = createBean(cursor, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscount;
    }

    /**
     * As getCartDiscount, but references are loaded through their own table classes.
     */
    public static CartDiscount getFull(java.util.UUID id) {

        CartDiscount cartDiscount = null;

        Cursor cursor = null;

        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("cart_discounts");
            qb.appendWhere("id" + " = \"" + id.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                cartDiscount = createBean(cursor, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cartDiscount;
    }

    /**
     * Fills a bean from the cursor's current row by the column positions of select. With full
     * false, each reference becomes a new object holding only its UUID; with full true, each
     * reference is fetched by UUID. A malformed UUID or unknown enum name throws, and every caller
     * in this class catches that.
     */
    public static CartDiscount createBean(Cursor cursor, CartDiscount cartDiscount, boolean full) {

        // Passing an existing bean overwrites its fields in place and returns the same object;
        // refresh relies on this to update the caller's bean.
        if (cartDiscount == null) {
            cartDiscount = new CartDiscount();
        }

        // Referenced beans: loaded fully or as id-only stubs
        cartDiscount.setCartItem(((cursor.getString(0) != null) ? ((full) ? CartItemTableWelroRia.getCartItem(UUID.fromString(cursor.getString(0))) : new CartItem(UUID.fromString(cursor.getString(0)))):null));
        // In the columns that follow, booleans come from integer columns where any value above 0
        // counts as true, and dates come from epoch milliseconds. A NULL column is tested with
        // isNull first and gives a null field rather than false or 0.
        cartDiscount.setCart(((cursor.getString(1) != null) ? ((full) ? CartTableWelroRia.getCart(UUID.fromString(cursor.getString(1))) : new Cart(UUID.fromString(cursor.getString(1)))):null));
        // Strings
        cartDiscount.setName(cursor.getString(2));
        // Referenced beans
        cartDiscount.setDiscount(((cursor.getString(3) != null) ? ((full) ? DiscountTableWelroRia.getDiscount(UUID.fromString(cursor.getString(3))) : new Discount(UUID.fromString(cursor.getString(3)))):null));
        // Enums
        cartDiscount.setDiscountType(((cursor.getString(4) != null) ? Discount.Type.valueOf(cursor.getString(4)):null));
        // Enums
        cartDiscount.setDiscountSource(((cursor.getString(5) != null) ? AppliedDiscount.DiscountSource.valueOf(cursor.getString(5)):null));
        // Doubles
        cartDiscount.setPercent(((!cursor.isNull(6)) ? cursor.getDouble(6) : null));
        // Doubles
        cartDiscount.setAmount(((!cursor.isNull(7)) ? cursor.getDouble(7) : null));
        // Enums
        cartDiscount.setCalcBase(((cursor.getString(8) != null) ? Discount.CalcBase.valueOf(cursor.getString(8)):null));
        // Doubles
        cartDiscount.setValue(((!cursor.isNull(9)) ? cursor.getDouble(9) : null));
        // Booleans
        cartDiscount.setIncrease(((!cursor.isNull(10)) ? cursor.getInt(10)>0 : null));
        // UUIDs
        cartDiscount.setId(((cursor.getString(11) != null) ? UUID.fromString(cursor.getString(11)) : null));
        // Inner ID
        cartDiscount.setInternalID(((!cursor.isNull(12)) ? cursor.getLong(12) : null ));
        // Generic
        cartDiscount.setCreatedAt(((!cursor.isNull(13)) ? new Date(cursor.getLong(13)) : null));
        // Generic
        cartDiscount.setUpdatedAt(((!cursor.isNull(14)) ? new Date(cursor.getLong(14)) : null));
        // Generic
        cartDiscount.setLastSyncAt(((!cursor.isNull(15)) ? new Date(cursor.getLong(15)) : null));
        // Generic
        cartDiscount.setSyncOrder(((!cursor.isNull(16)) ? cursor.getLong(16) : null ));
        // Generic
        cartDiscount.setActive(((!cursor.isNull(17)) ? cursor.getInt(17)>0 : null));
        // Generic
        cartDiscount.setSynced(((!cursor.isNull(18)) ? cursor.getInt(18)>0 : null));
        // Generic
        cartDiscount.setReadOnly(((!cursor.isNull(19)) ? cursor.getInt(19)>0 : null));
        // Generic
        cartDiscount.setSource(((cursor.getString(20) != null) ? PushableAbstractBean.Source.valueOf(cursor.getString(20)):null));

        // If any setter above threw, the bean is left partly filled; only the exception reaches
        // the caller.
        return cartDiscount;
    }

    /**
     * Reloads the given bean from its row by UUID and returns that same object with its fields
     * overwritten. Returns null when the bean is null, its id is null, no row exists, or reading
     * fails. In the last case the bean may already be partly overwritten.
     */
    public static CartDiscount refresh(CartDiscount cartDiscount) {
        Cursor cursor = null;
        try {
            if (cartDiscount != null) {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("cart_discounts");
                qb.appendWhere("id" + " = \"" + cartDiscount.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read, and the caller's bean is reused, not
                    // copied.
                    return createBean(cursor, cartDiscount, false);
                }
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
     * As refresh, with references reloaded through their own table classes.
     */
    public static CartDiscount refreshFull(CartDiscount cartDiscount) {
        Cursor cursor = null;
        try {
            if (cartDiscount != null) {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("cart_discounts");
                qb.appendWhere("id" + " = \"" + cartDiscount.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return createBean(cursor, cartDiscount, true);
                }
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
     * Single-column projection used by getEmpty; createEmpty reads its index 0.
     */
    public static String[] selectID = {"id"};

    /**
     * Builds a bean carrying only the id from a selectID cursor. The setId overload is chosen by
     * the column's storage type; a string id goes to setId(Object), as no overload takes a String.
     * A NULL id leaves the bean's id unset.
     */
    public static CartDiscount createEmpty(Cursor cursor) {

        CartDiscount cartDiscount = new CartDiscount();

        // These five cases cover every type Cursor.getType reports, so no default branch is
        // needed.
        switch (cursor.getType(0)) {
            case Cursor.FIELD_TYPE_NULL:
                break; 
            case Cursor.FIELD_TYPE_INTEGER:
                cartDiscount.setId(cursor.getInt(0));
                break; 
            case Cursor.FIELD_TYPE_FLOAT:
                cartDiscount.setId(cursor.getFloat(0));
                break; 
            case Cursor.FIELD_TYPE_STRING:
                cartDiscount.setId(cursor.getString(0));
                break; 
            case Cursor.FIELD_TYPE_BLOB:
                cartDiscount.setId(cursor.getBlob(0));
                break; 
        }

        return cartDiscount;
    }

    /**
     * Returns id-only beans, typed as WelroRiaInterface, for rows matching where, paged the same
     * way as get. Only the id column is fetched, and no reference or enum is parsed.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {

        List<WelroRiaInterface> beans = new ArrayList<>();

        String limitQuery = (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_discounts");
            qb.appendWhere(where);

            // selectID instead of select limits the projection to the one column createEmpty
            // reads.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limitQuery);

            while (cursor.moveToNext()) {
                beans.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Column names for pulling from the remote side. Compared with getPushableAttributes, it adds
     * id, sync_record_last_update and sync_order_column; _id, is_synced and is_read_only appear in
     * neither list.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
    
        JSONArray attributes = new JSONArray();
    
            attributes.put("cart_item_id");
            attributes.put("cart_id");
            attributes.put("name");
            attributes.put("discount_id");
            attributes.put("discount_type");
            attributes.put("discount_source");
            attributes.put("percent");
            attributes.put("amount");
            attributes.put("calculations_base");
            attributes.put("value");
            attributes.put("increase");
            attributes.put("id");
            attributes.put("created_at");
            attributes.put("updated_at");
            attributes.put("sync_record_last_update");
            attributes.put("sync_order_column");
            attributes.put("active");
            attributes.put("source");
    
        return attributes;
    }

    /**
     * Column names for pushing. getPushableRow writes its values in exactly this order, so the two
     * must change together.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
    
        JSONArray attributes = new JSONArray();
    
            attributes.put("cart_item_id");
            attributes.put("cart_id");
            attributes.put("name");
            attributes.put("discount_id");
            attributes.put("discount_type");
            attributes.put("discount_source");
            attributes.put("percent");
            attributes.put("amount");
            attributes.put("calculations_base");
            attributes.put("value");
            attributes.put("increase");
            attributes.put("created_at");
            attributes.put("updated_at");
            attributes.put("active");
            attributes.put("source");
    
        return attributes;
    }

    /**
     * Builds a new bean from one JSON record keyed by column name. References become id-only
     * stubs, enums are looked up by name, and dates are parsed with sdf. _id, is_synced and
     * is_read_only are not read and keep the new bean's defaults.
     */
    public static CartDiscount parseBean(JSONObject record, DateFormat sdf) throws Exception {

        CartDiscount bean = new CartDiscount();

        bean.setCartItem((!record.isNull("cart_item_id") ? new CartItem(java.util.UUID.fromString(record.getString("cart_item_id"))) : null));
        bean.setCart((!record.isNull("cart_id") ? new Cart(java.util.UUID.fromString(record.getString("cart_id"))) : null));
        bean.setName((!record.isNull("name") ? record.getString("name") : null));
        bean.setDiscount((!record.isNull("discount_id") ? new Discount(java.util.UUID.fromString(record.getString("discount_id"))) : null));
        bean.setDiscountType((!record.isNull("discount_type") ? Discount.Type.valueOf(record.getString("discount_type")) : null));
        bean.setDiscountSource((!record.isNull("discount_source") ? AppliedDiscount.DiscountSource.valueOf(record.getString("discount_source")) : null));
        bean.setPercent((!record.isNull("percent") ? record.getDouble("percent") : null));
        bean.setAmount((!record.isNull("amount") ? record.getDouble("amount") : null));
        bean.setCalcBase((!record.isNull("calculations_base") ? Discount.CalcBase.valueOf(record.getString("calculations_base")) : null));
        // value, increase and active are read without an isNull test, so the record must carry
        // them as non-null values; otherwise getDouble or getBoolean throws JSONException.
        bean.setValue(record.getDouble("value"));
        bean.setIncrease(record.getBoolean("increase"));
        bean.setId((!record.isNull("id") ? java.util.UUID.fromString(record.getString("id")) : null));
        // sdf.parse throws ParseException on text it cannot read, and nothing in this method
        // catches it.
        bean.setCreatedAt((!record.isNull("created_at") ? sdf.parse(record.getString("created_at")) : null));
        bean.setUpdatedAt((!record.isNull("updated_at") ? sdf.parse(record.getString("updated_at")) : null));
        bean.setLastSyncAt((!record.isNull("sync_record_last_update") ? sdf.parse(record.getString("sync_record_last_update")) : null));
        bean.setSyncOrder((!record.isNull("sync_order_column") ? record.getLong("sync_order_column") : null));
        bean.setActive(record.getBoolean("active"));
        bean.setSource((!record.isNull("source") ? PushableAbstractBean.Source.valueOf(record.getString("source")) : null));

        return bean;
    }

    /**
     * Keyed JSON for one bean using the pushable columns. A null reference, name, enum or date is
     * passed to put as null, which on Android's JSONObject removes the key, so such fields are
     * missing from the object instead of holding null.
     */
    public static JSONObject getJSONObject(CartDiscount bean, WelroRiaDateInferface si) throws JSONException {
    
        JSONObject json = new JSONObject();
    
            // A reference is sent as its UUID text, matching what parseBean turns back into a
            // stub.
            json.put("cart_item_id", ((bean.getCartItem()!= null) ? bean.getCartItem().getId().toString(): null));
            json.put("cart_id", ((bean.getCart()!= null) ? bean.getCart().getId().toString(): null));
            json.put("name", ((bean.getName()!= null) ? bean.getName(): null));
            json.put("discount_id", ((bean.getDiscount()!= null) ? bean.getDiscount().getId().toString(): null));
            json.put("discount_type", ((bean.getDiscountType()!= null) ? bean.getDiscountType().toString(): null));
            json.put("discount_source", ((bean.getDiscountSource()!= null) ? bean.getDiscountSource().toString(): null));
            json.put("percent", bean.getPercent());
            json.put("amount", bean.getAmount());
            json.put("calculations_base", ((bean.getCalcBase()!= null) ? bean.getCalcBase().toString(): null));
            json.put("value", bean.getValue());
            json.put("increase", bean.isIncrease());
            json.put("created_at", ((bean.getCreatedAt()!= null) ?  si.parse(bean.getCreatedAt()): null));
            json.put("updated_at", ((bean.getUpdatedAt()!= null) ?  si.parse(bean.getUpdatedAt()): null));
            json.put("active", bean.isActive());
            json.put("source", ((bean.getSource()!= null) ? bean.getSource().toString(): null));
    
        return json;
    }

    /**
     * The same values as getJSONObject, as a positional row in getPushableAttributes order.
     * JSONArray.put keeps a null as an entry, so every row has one slot per pushable column and
     * positions never shift when fields are empty.
     */
    public static JSONArray getPushableRow(CartDiscount bean, WelroRiaDateInferface si) throws JSONException {
    
        JSONArray json = new JSONArray();
    
            json.put(((bean.getCartItem()!= null) ? bean.getCartItem().getId().toString(): null));
            json.put(((bean.getCart()!= null) ? bean.getCart().getId().toString(): null));
            json.put(((bean.getName()!= null) ? bean.getName(): null));
            json.put(((bean.getDiscount()!= null) ? bean.getDiscount().getId().toString(): null));
            json.put(((bean.getDiscountType()!= null) ? bean.getDiscountType().toString(): null));
            json.put(((bean.getDiscountSource()!= null) ? bean.getDiscountSource().toString(): null));
            json.put(bean.getPercent());
            json.put(bean.getAmount());
            json.put(((bean.getCalcBase()!= null) ? bean.getCalcBase().toString(): null));
            json.put(bean.getValue());
            json.put(bean.isIncrease());
            json.put(((bean.getCreatedAt()!= null) ?  si.parse(bean.getCreatedAt()): null));
            json.put(((bean.getUpdatedAt()!= null) ?  si.parse(bean.getUpdatedAt()): null));
            json.put(bean.isActive());
            json.put(((bean.getSource()!= null) ? bean.getSource().toString(): null));
    
        return json;
    }
}

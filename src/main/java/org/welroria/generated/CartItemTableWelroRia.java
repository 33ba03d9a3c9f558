/*
 * Maps CartItem beans to and from rows of the cart_items SQLite table, and to and from JSON for
 * syncing. Writes put each bean's column values into a WelroRiaInsertBuilder and run INSERT OR
 * REPLACE statements. Reads build a query over the select column list and pass each cursor row to
 * createBean, which depends on that list's exact order. The "full" read variants replace each
 * referenced id with a record loaded through its own table class; the plain ones make id-only
 * stubs. getPushableAttributes and getPushableRow share one column order, and
 * getPullableAttributes lists the keys parseBean reads.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderItem;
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
 * Every member is static and the class keeps no state besides the two public column arrays, so
 * changing either array changes every query that uses it.
 */
public class CartItemTableWelroRia
{
    /**
     * Single-column projection used by getEmpty, so its rows are read as bare ids through
     * createEmpty.
     */
    public static String[] selectID = new String[]
    {
        "id"
    };

    /**
     * Projection for every full-row query. createBean reads columns by position, so index 0 is
     * net_price_total, 19 is id, 20 is _id and 28 is source; adding, removing or reordering a name
     * here shifts those indexes and must be mirrored in createBean.
     */
    public static String[] select = new String[]
    {
        "net_price_total",
        "gross_price_total",
        "gross_price",
        "tax_total",
        "net_price_single",
        "gross_price_single",
        "tax_percent",
        "item_name",
        "item_set_id",
        "item_id",
        "size_name",
        "item_set_type",
        "size_id",
        "quantity",
        "parent_cart_item_id",
        "cart_id",
        "set_group_id",
        "order_item_id",
        "note",
        "id",
        "_id",
        "created_at",
        "updated_at",
        "sync_record_last_update",
        "sync_order_column",
        "active",
        "is_synced",
        "is_read_only",
        "source"
    };

    /**
     * Writes the whole list as one or more multi-row INSERT OR REPLACE statements; an empty list
     * does nothing and never opens the database.
     */
    public static void persist(List<CartItem> list) throws SQLException
    {
        if(!list.isEmpty())
        {
            long timeBefore = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            // Every bean is added to one builder first, and the loop below then slices the
            // collected values into separate statements.
            WelroRiaInsertBuilder build = getInsertCartItem(list);

            // Loop for requests
            ArrayList<String> requests = new ArrayList<String>();
            // A do-while, so at least one statement is built; each pass asks the builder for a
            // VALUES part with 20 as the argument and continues while isNext reports values left.
            do
            {                              
                requests.add("INSERT OR REPLACE INTO cart_items " + build.getColumns() + " VALUES " + build.getNumberOfValues(20) + ";");
            }
            while(build.isNext());
            
            // All statements are built before any runs. Each runs on its own through execSQL, and
            // this method opens no transaction around them.
            for(String req : requests)
            {
                db.execSQL(req);
            }
            
            long timeAfter = System.currentTimeMillis();

            // Logs elapsed wall-clock milliseconds under the shared tag; a start of 1000 and an
            // end of 1042 logs "Persist bean: 42".
            Log.i("TableWelroRia", "Persist bean: " + (timeAfter - timeBefore));
        }
    }

    /**
     * Single-bean form of persist: a null bean is ignored, otherwise one row is written or
     * replaced.
     */
    public static void persist(CartItem bean) throws SQLException
    {
        if (bean != null)
        {
            long timeBefore = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder build = getInsertCartItem(bean);

            // The argument is 1 because this builder holds exactly one bean's values.
            db.execSQL("INSERT OR REPLACE INTO cart_items " + build.getColumns() + " VALUES " + build.getNumberOfValues(1) + ";");

            long timeAfter = System.currentTimeMillis();

            Log.i("TableWelroRia", "Persist bean: " + (timeAfter - timeBefore));
        }
    }

    /**
     * Puts each bean's 29 column values into one builder and calls endBean after each one so rows
     * stay separate. Text and ids go through DatabaseUtils.sqlEscapeString, which wraps them in
     * single quotes and doubles inner quotes, so a note of it's becomes 'it''s'. Numbers and
     * booleans are put as they are, and a null reference or text becomes null.
     */
    public static WelroRiaInsertBuilder getInsertCartItem(List<CartItem> list)
    {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for (CartItem bean : list)
        {
            builder.put("net_price_total", bean.getNetPriceTotal());
            builder.put("gross_price_total", bean.getGrossPriceTotal());
            builder.put("gross_price", bean.getGrossPrice());
            builder.put("tax_total", bean.getTaxTotal());
            builder.put("net_price_single", bean.getNetPriceSingle());
            builder.put("gross_price_single", bean.getGrossPriceSingle());
            builder.put("tax_percent", bean.getTaxPercent());
            builder.put("item_name", (bean.getItemName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemName()) : null));
            // Referenced beans are stored only by their UUID string. getId is called without a
            // null check, so any referenced bean must carry an id.
            builder.put("item_set_id", (bean.getItemSet() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSet().getId().toString()) : null));
            builder.put("item_id", (bean.getItem() != null ? DatabaseUtils.sqlEscapeString(bean.getItem().getId().toString()) : null));
            builder.put("size_name", (bean.getSizeName() != null ? DatabaseUtils.sqlEscapeString(bean.getSizeName()) : null));
            builder.put("item_set_type", (bean.getItemSetType() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetType()) : null));
            builder.put("size_id", (bean.getSize() != null ? DatabaseUtils.sqlEscapeString(bean.getSize().getId().toString()) : null));
            builder.put("quantity", bean.getQuantity());
            builder.put("parent_cart_item_id", (bean.getParent() != null ? DatabaseUtils.sqlEscapeString(bean.getParent().getId().toString()) : null));
            builder.put("cart_id", (bean.getCart() != null ? DatabaseUtils.sqlEscapeString(bean.getCart().getId().toString()) : null));
            builder.put("set_group_id", (bean.getItemSetGroup() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetGroup().getId().toString()) : null));
            builder.put("order_item_id", (bean.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null));
            builder.put("note", (bean.getNote() != null ? DatabaseUtils.sqlEscapeString(bean.getNote()) : null));
            builder.put("id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
            builder.put("_id", bean.getInternalID());
            // Dates are stored as epoch milliseconds to match createBean, which rebuilds them with
            // new Date(long); a time 1.5 seconds after the epoch is stored as 1500.
            builder.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
            builder.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
            builder.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
            builder.put("sync_order_column", bean.getSyncOrder());
            builder.put("active", bean.isActive());
            builder.put("is_synced", bean.isSynced());
            builder.put("is_read_only", bean.isReadOnly());
            // createBean reverses this with Source.valueOf, so the stored text must be a
            // constant's name.
            builder.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));

            // Closes the current row so the next bean's values start a new one.
            builder.endBean();
        }
        return builder;
    }

    /**
     * Same column mapping as the list form, for one bean, which must not be null here. Any column
     * change has to be made in both overloads and in select.
     */
    public static WelroRiaInsertBuilder getInsertCartItem(CartItem bean)
    {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("net_price_total", bean.getNetPriceTotal());
        builder.put("gross_price_total", bean.getGrossPriceTotal());
        builder.put("gross_price", bean.getGrossPrice());
        builder.put("tax_total", bean.getTaxTotal());
        builder.put("net_price_single", bean.getNetPriceSingle());
        builder.put("gross_price_single", bean.getGrossPriceSingle());
        builder.put("tax_percent", bean.getTaxPercent());
        builder.put("item_name", (bean.getItemName() != null ? DatabaseUtils.sqlEscapeString(bean.getItemName()) : null));
        builder.put("item_set_id", (bean.getItemSet() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSet().getId().toString()) : null));
        builder.put("item_id", (bean.getItem() != null ? DatabaseUtils.sqlEscapeString(bean.getItem().getId().toString()) : null));
        builder.put("size_name", (bean.getSizeName() != null ? DatabaseUtils.sqlEscapeString(bean.getSizeName()) : null));
        builder.put("item_set_type", (bean.getItemSetType() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetType()) : null));
        builder.put("size_id", (bean.getSize() != null ? DatabaseUtils.sqlEscapeString(bean.getSize().getId().toString()) : null));
        builder.put("quantity", bean.getQuantity());
        builder.put("parent_cart_item_id", (bean.getParent() != null ? DatabaseUtils.sqlEscapeString(bean.getParent().getId().toString()) : null));
        builder.put("cart_id", (bean.getCart() != null ? DatabaseUtils.sqlEscapeString(bean.getCart().getId().toString()) : null));
        builder.put("set_group_id", (bean.getItemSetGroup() != null ? DatabaseUtils.sqlEscapeString(bean.getItemSetGroup().getId().toString()) : null));
        builder.put("order_item_id", (bean.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderItem().getId().toString()) : null));
        builder.put("note", (bean.getNote() != null ? DatabaseUtils.sqlEscapeString(bean.getNote()) : null));
        builder.put("id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
        builder.put("_id", bean.getInternalID());
        builder.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
        builder.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
        builder.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
        builder.put("sync_order_column", bean.getSyncOrder());
        builder.put("active", bean.isActive());
        builder.put("is_synced", bean.isSynced());
        builder.put("is_read_only", bean.isReadOnly());
        builder.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));

        builder.endBean();
        return builder;
    }
    
    /**
     * Reloads the row with the bean's id into that same bean object and returns it, with
     * references as id-only stubs. Returns null if bean is null, no row matches, or any exception
     * is thrown, which is only logged. On a miss the passed bean keeps its old values.
     */
    public static CartItem refresh(CartItem bean)
    {
        Cursor cursor = null;

        try
        {
            if(bean != null)
            {                
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                qb.setTables("cart_items");
                // The bean's id must be set; otherwise getId().toString() throws, and through the
                // catch below the method returns null.
                qb.appendWhere("id = \"" + bean.getId().toString() + "\""); 
                
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                                  CartItemTableWelroRia.select,
                                  null,
                                  null,
                                  null,
                                  null,
                                  null);
                
                 // Only the first matching row is used, and createBean overwrites every field of
                 // bean from it.
                 if (cursor.moveToFirst())
                {
                    return createBean(cursor, bean, false);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            // The cursor is closed on every path, including the return inside try, because finally
            // runs before that return completes.
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }
    
    /**
     * Unlike refresh, this passes full as true, so item set, item, size and parent are loaded.
     */
    public static CartItem refreshFull(CartItem bean)
    {
        // Same lookup as refresh, but createBean also loads each referenced record, so one call
        // can issue several further queries.
        Cursor cursor = null;

        try
        {
            if(bean != null)
            {                
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                qb.setTables("cart_items");
                qb.appendWhere("id = \"" + bean.getId().toString() + "\""); 
                
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                                  CartItemTableWelroRia.select,
                                  null,
                                  null,
                                  null,
                                  null,
                                  null);
                
                 if (cursor.moveToFirst())
                {
                    return createBean(cursor, bean, true);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * Looks up a row by UUID and returns a new bean with id-only references, or null when no row
     * matches or an error occurs. A null id throws inside the try and also gives null.
     */
    public static CartItem getCartItem(UUID id)
    {
        Cursor cursor = null;

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");
            // The UUID's string form is compared with the id column, which is how both persist
            // overloads write ids.
            qb.appendWhere("id = \"" + id.toString() + "\""); 

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              null);
            
            if (cursor.moveToFirst())
            {
                return createBean(cursor, null, false);
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }
    
    /**
     * Full counterpart of getCartItem: the item set, item, size, parent, cart, set group and order
     * item are loaded from their own tables.
     */
    public static CartItem getFull(UUID id)
    {
        Cursor cursor = null;

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");
            qb.appendWhere("id = \"" + id.toString() + "\""); 

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              null);
            
            if (cursor.moveToFirst())
            {
                return createBean(cursor, null, true);
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * Applies the SET clause from build to the row whose id equals bean.getId(); a null bean skips
     * the statement. The id is concatenated as it is, so its string form must match the stored id
     * text.
     */
    public static void update(WelroRiaUpdateBuilder build, CartItem bean) throws SQLException
    {
        if (bean != null)
        {
            long timeBefore = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            db.execSQL("UPDATE cart_items SET " + build.build() + " WHERE id='" + bean.getId() + "';");

            long timeAfter = System.currentTimeMillis();

            Log.i("TableWelroRia", "Update bean: " + (timeAfter - timeBefore));
        }
    }

    /**
     * Applies the SET clause to every row matching the raw SQL condition; a null condition skips
     * the update instead of touching all rows.
     */
    public static void update(WelroRiaUpdateBuilder build, String condition) throws SQLException
    {
        if (condition != null)
        {
            long timeBefore = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            db.execSQL("UPDATE cart_items SET " + build.build() + " WHERE " + condition + ";");

            long timeAfter = System.currentTimeMillis();

            Log.i("TableWelroRia", "Update bean: " + (timeAfter - timeBefore));
        }
    }

    /**
     * Pages through the whole table with full references. The limit text is written as offset then
     * count, which SQLite reads as LIMIT offset, count: a limit of 10 with an offset of 20 gives
     * "20,10", meaning rows 21 to 30. A limit of 0 or less, or an offset below 0, drops the limit
     * and returns every row.
     */
    public static List<CartItem> getFullAll(String orderby, int limit, int offset)
    {
        Cursor cursor = null;

        List<CartItem> list = new ArrayList<CartItem>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));

            // The cursor starts before the first row, so an empty result leaves the list empty;
            // after an exception, the rows added so far are still returned.
            while (cursor.moveToNext())
            {
                list.add(createBean(cursor, null, true));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Same paging as getFullAll but with id-only references, so no row costs an extra query.
     */
    public static List<CartItem> getAll(String orderby, int limit, int offset)
    {
        Cursor cursor = null;

        List<CartItem> list = new ArrayList<CartItem>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));

            while (cursor.moveToNext())
            {
                list.add(createBean(cursor, null, false));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }
    
    /**
     * condition is raw SQL used as the WHERE clause and orderby as ORDER BY; no limit is applied,
     * so every match is loaded in full.
     */
    public static List<CartItem> getFull(String condition, String orderby)
    {
        Cursor cursor = null;

        List<CartItem> list = new ArrayList<CartItem>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            qb.appendWhere(condition);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              null);

            while (cursor.moveToNext())
            {
                list.add(createBean(cursor, null, true));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Plain counterpart of getFull(condition, orderby); each bean gets id-only references.
     */
    public static List<CartItem> get(String condition, String orderby)
    {
        Cursor cursor = null;

        List<CartItem> list = new ArrayList<CartItem>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            qb.appendWhere(condition);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              null);

            while (cursor.moveToNext())
            {
                list.add(createBean(cursor, null, false));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }
    
    /**
     * Loads every full match and keeps only the first; the rest are still read along with their
     * references.
     */
    public static CartItem getFirstFull(String condition, String orderby)
    {
        List<CartItem> list = getFull(condition, orderby);
        if(list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Returns the first plain match, or null; without a limit every matching row is still read.
     */
    public static CartItem getFirst(String condition, String orderby)
    {
        List<CartItem> list = get(condition, orderby);
        if(list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Returns beans that hold only an id. The projection is selectID, so createEmpty reads column
     * 0; paging follows the same offset,count rule as getFullAll.
     */
    public static List<WelroRiaInterface> getEmpty(String condition, String orderby, int limit, int offset)
    {
        Cursor cursor = null;

        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            qb.appendWhere(condition);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.selectID,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));

            while (cursor.moveToNext())
            {
                list.add(createEmpty(cursor));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Filtered and paged form of getFull; limit and offset follow the same offset,count rule and
     * are ignored when out of range.
     */
    public static List<CartItem> getFull(String condition, String orderby, int limit, int offset)
    {
        Cursor cursor = null;

        List<CartItem> list = new ArrayList<CartItem>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            qb.appendWhere(condition);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));

            while (cursor.moveToNext())
            {
                list.add(createBean(cursor, null, true));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Filtered and paged plain query; each row becomes a bean with id-only references.
     */
    public static List<CartItem> get(String condition, String orderby, int limit, int offset)
    {
        Cursor cursor = null;

        List<CartItem> list = new ArrayList<CartItem>();

        try
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            qb.appendWhere(condition);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              CartItemTableWelroRia.select,
                              null,
                              null,
                              null,
                              null,
                              orderby,
                              (limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null));

            while (cursor.moveToNext())
            {
                list.add(createBean(cursor, null, false));
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }
    
    /**
     * With a limit of 1 and an offset of 0 only the needed row is loaded; larger limits load the
     * whole page before the first row is taken.
     */
    public static CartItem getFirstFull(String condition, String orderby, int limit, int offset)
    {
        List<CartItem> list = getFull(condition, orderby, limit, offset);
        if(list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Plain counterpart of getFirstFull with paging; returns null when the page is empty.
     */
    public static CartItem getFirst(String condition, String orderby, int limit, int offset)
    {
        List<CartItem> list = get(condition, orderby, limit, offset);
        if(list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Counts rows matching the raw condition with count(id), which skips rows whose id is NULL. An
     * aggregate without GROUP BY yields one row, so the loop reads it once. On any error 0 is
     * returned, which looks the same as no matches.
     */
    public static long countOf(String condition)
    {
        Cursor cursor = null;

        long count = 0;

        try
        {
            String[] columns = new String[]
            {
                "count(id) ",
            };

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("cart_items");

            qb.appendWhere(condition);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                              columns,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null);

            while (cursor.moveToNext())
            {
                count = cursor.getLong(0);
            }
        }
        catch (Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }
    
    /**
     * Names of the columns sent on push, in the order getPushableRow fills its values, so the two
     * must change together. id, _id, the sync columns, is_synced and is_read_only are left out.
     */
    public static JSONArray getPushableAttributes() throws JSONException
    {
        JSONArray array = new JSONArray();
        array.put("net_price_total");
        array.put("gross_price_total");
        array.put("gross_price");
        array.put("tax_total");
        array.put("net_price_single");
        array.put("gross_price_single");
        array.put("tax_percent");
        array.put("item_name");
        array.put("item_set_id");
        array.put("item_id");
        array.put("size_name");
        array.put("item_set_type");
        array.put("size_id");
        array.put("quantity");
        array.put("parent_cart_item_id");
        array.put("cart_id");
        array.put("set_group_id");
        array.put("order_item_id");
        array.put("note");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        array.put("source");
        return array;
    }
    
    /**
     * Names of the columns expected on pull: the push list plus id, sync_record_last_update and
     * sync_order_column, the keys parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException
    {
        JSONArray array = new JSONArray();
        array.put("net_price_total");
        array.put("gross_price_total");
        array.put("gross_price");
        array.put("tax_total");
        array.put("net_price_single");
        array.put("gross_price_single");
        array.put("tax_percent");
        array.put("item_name");
        array.put("item_set_id");
        array.put("item_id");
        array.put("size_name");
        array.put("item_set_type");
        array.put("size_id");
        array.put("quantity");
        array.put("parent_cart_item_id");
        array.put("cart_id");
        array.put("set_group_id");
        array.put("order_item_id");
        array.put("note");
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
     * Fills bean, or a new CartItem when bean is null, from the current cursor row, reading
     * columns by their position in select. Numbers, longs and dates are guarded by isNull so that
     * NULL becomes null; text relies on getString returning null for NULL. With full true each
     * referenced id is loaded from its own table; with full false a stub holding only the UUID is
     * made.
     */
    public static CartItem createBean(Cursor cursor, CartItem bean, boolean full)
    {
        if (bean == null)
        {
            bean = new CartItem();
        }
        // isNull is checked first because getDouble on a NULL column would otherwise report a
        // number such as 0, turning a missing price into a real one.
        bean.setNetPriceTotal((!cursor.isNull(0) ? cursor.getDouble(0) : null));
        bean.setGrossPriceTotal((!cursor.isNull(1) ? cursor.getDouble(1) : null));
        bean.setGrossPrice((!cursor.isNull(2) ? cursor.getDouble(2) : null));
        bean.setTaxTotal((!cursor.isNull(3) ? cursor.getDouble(3) : null));
        bean.setNetPriceSingle((!cursor.isNull(4) ? cursor.getDouble(4) : null));
        bean.setGrossPriceSingle((!cursor.isNull(5) ? cursor.getDouble(5) : null));
        bean.setTaxPercent((!cursor.isNull(6) ? cursor.getDouble(6) : null));
        bean.setItemName(cursor.getString(7));
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID; it reaches
        // the calling query method, which logs it and returns null or the rows read so far.
        bean.setItemSet((cursor.getString(8) != null ? (full ? ItemSetTableWelroRia.getItemSet(UUID.fromString(cursor.getString(8))) : new ItemSet(UUID.fromString(cursor.getString(8)))) : null));
        bean.setItem((cursor.getString(9) != null ? (full ? ItemTableWelroRia.getItem(UUID.fromString(cursor.getString(9))) : new Item(UUID.fromString(cursor.getString(9)))) : null));
        bean.setSizeName(cursor.getString(10));
        bean.setItemSetType(cursor.getString(11));
        bean.setSize((cursor.getString(12) != null ? (full ? MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(12))) : new MealSize(UUID.fromString(cursor.getString(12)))) : null));
        bean.setQuantity((!cursor.isNull(13) ? cursor.getDouble(13) : null));
        // The parent is fetched through getCartItem, which builds it with full false, so a full
        // load goes only one level up the parent chain instead of following it.
        bean.setParent((cursor.getString(14) != null ? (full ? CartItemTableWelroRia.getCartItem(UUID.fromString(cursor.getString(14))) : new CartItem(UUID.fromString(cursor.getString(14)))) : null));
        bean.setCart((cursor.getString(15) != null ? (full ? CartTableWelroRia.getCart(UUID.fromString(cursor.getString(15))) : new Cart(UUID.fromString(cursor.getString(15)))) : null));
        bean.setItemSetGroup((cursor.getString(16) != null ? (full ? ItemSetGroupTableWelroRia.getItemSetGroup(UUID.fromString(cursor.getString(16))) : new ItemSetGroup(UUID.fromString(cursor.getString(16)))) : null));
        bean.setOrderItem((cursor.getString(17) != null ? (full ? OrderItemTableWelroRia.getOrderItem(UUID.fromString(cursor.getString(17))) : new OrderItem(UUID.fromString(cursor.getString(17)))) : null));
        bean.setNote(cursor.getString(18));
        bean.setId((cursor.getString(19) != null ? UUID.fromString(cursor.getString(19)) : null));
        bean.setInternalID((!cursor.isNull(20) ? cursor.getLong(20) : null));
        // Stored epoch milliseconds become a Date again; 86400000 becomes one day after the epoch.
        bean.setCreatedAt((!cursor.isNull(21) ? new Date(cursor.getLong(21)) : null));
        bean.setUpdatedAt((!cursor.isNull(22) ? new Date(cursor.getLong(22)) : null));
        bean.setLastSyncAt((!cursor.isNull(23) ? new Date(cursor.getLong(23)) : null));
        bean.setSyncOrder((!cursor.isNull(24) ? cursor.getLong(24) : null));
        // Booleans are stored as integers, and any value above 0 counts as true, so 1 is true, 0
        // is false, and NULL stays null.
        bean.setActive((!cursor.isNull(25) ? cursor.getInt(25) > 0 : null));
        bean.setSynced((!cursor.isNull(26) ? cursor.getInt(26) > 0 : null));
        bean.setReadOnly((!cursor.isNull(27) ? cursor.getInt(27) > 0 : null));
        // The stored text must exactly match a Source constant name, or valueOf throws.
        bean.setSource((cursor.getString(28) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(28)) : null));
        return bean;
    }
    
    /**
     * Builds a CartItem holding only the id from column 0. It uses the getter that matches the
     * stored type, so an integer, float, text or blob id reaches the matching setId overload; a
     * NULL id matches no case and leaves the id unset.
     */
    public static CartItem createEmpty(Cursor cursor)
    {
        CartItem bean = new CartItem();
        switch(cursor.getType(0))
        {
            case Cursor.FIELD_TYPE_INTEGER: bean.setId(cursor.getInt(0)); break;
            case Cursor.FIELD_TYPE_FLOAT: bean.setId(cursor.getFloat(0)); break;
            case Cursor.FIELD_TYPE_STRING: bean.setId(cursor.getString(0)); break;
            case Cursor.FIELD_TYPE_BLOB: bean.setId(cursor.getBlob(0)); break;
        }
        return bean;
    }

    /**
     * Values for one bean in exactly the order of getPushableAttributes: position 0 is
     * net_price_total and position 22 is source. Referenced beans are sent as UUID strings.
     */
    public static JSONArray getPushableRow(CartItem bean, WelroRiaDateInferface dateInterface) throws JSONException
    {
        JSONArray row = new JSONArray();
        row.put(bean.getNetPriceTotal());
        row.put(bean.getGrossPriceTotal());
        row.put(bean.getGrossPrice());
        row.put(bean.getTaxTotal());
        row.put(bean.getNetPriceSingle());
        row.put(bean.getGrossPriceSingle());
        row.put(bean.getTaxPercent());
        row.put((bean.getItemName() != null ? bean.getItemName() : null));
        row.put((bean.getItemSet() != null ? bean.getItemSet().getId().toString() : null));
        row.put((bean.getItem() != null ? bean.getItem().getId().toString() : null));
        row.put((bean.getSizeName() != null ? bean.getSizeName() : null));
        row.put((bean.getItemSetType() != null ? bean.getItemSetType() : null));
        row.put((bean.getSize() != null ? bean.getSize().getId().toString() : null));
        row.put(bean.getQuantity());
        row.put((bean.getParent() != null ? bean.getParent().getId().toString() : null));
        row.put((bean.getCart() != null ? bean.getCart().getId().toString() : null));
        row.put((bean.getItemSetGroup() != null ? bean.getItemSetGroup().getId().toString() : null));
        row.put((bean.getOrderItem() != null ? bean.getOrderItem().getId().toString() : null));
        row.put((bean.getNote() != null ? bean.getNote() : null));
        // dateInterface converts each Date into its pushed form, and is used only when a date is
        // set.
        row.put((bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null));
        row.put((bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null));
        row.put(bean.isActive());
        row.put((bean.getSource() != null ? bean.getSource().toString() : null));
        return row;
    }
    
    /**
     * Same fields and conversions as getPushableRow, but keyed by column name, so key order does
     * not matter. With Android's org.json, putting null under a key removes that key, so absent
     * references and texts are left out of the object.
     */
    public static JSONObject getJSONObject(CartItem bean, WelroRiaDateInferface dateInterface) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("net_price_total", bean.getNetPriceTotal());
        json.put("gross_price_total", bean.getGrossPriceTotal());
        json.put("gross_price", bean.getGrossPrice());
        json.put("tax_total", bean.getTaxTotal());
        json.put("net_price_single", bean.getNetPriceSingle());
        json.put("gross_price_single", bean.getGrossPriceSingle());
        json.put("tax_percent", bean.getTaxPercent());
        json.put("item_name", (bean.getItemName() != null ? bean.getItemName() : null));
        json.put("item_set_id", (bean.getItemSet() != null ? bean.getItemSet().getId().toString() : null));
        json.put("item_id", (bean.getItem() != null ? bean.getItem().getId().toString() : null));
        json.put("size_name", (bean.getSizeName() != null ? bean.getSizeName() : null));
        json.put("item_set_type", (bean.getItemSetType() != null ? bean.getItemSetType() : null));
        json.put("size_id", (bean.getSize() != null ? bean.getSize().getId().toString() : null));
        json.put("quantity", bean.getQuantity());
        json.put("parent_cart_item_id", (bean.getParent() != null ? bean.getParent().getId().toString() : null));
        json.put("cart_id", (bean.getCart() != null ? bean.getCart().getId().toString() : null));
        json.put("set_group_id", (bean.getItemSetGroup() != null ? bean.getItemSetGroup().getId().toString() : null));
        json.put("order_item_id", (bean.getOrderItem() != null ? bean.getOrderItem().getId().toString() : null));
        json.put("note", (bean.getNote() != null ? bean.getNote() : null));
        json.put("created_at", (bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null));
        json.put("updated_at", (bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null));
        json.put("active", bean.isActive());
        json.put("source", (bean.getSource() != null ? bean.getSource().toString() : null));
        return json;
    }

    /**
     * Builds a new bean from a pulled JSON object. Fields read with a bare getDouble or getBoolean
     * are required: a missing or null value throws JSONException out of this method. Optional keys
     * are checked with isNull, which is true both for a missing key and for an explicit JSON null.
     * References become id-only stubs, and _id, is_synced and is_read_only are not set.
     */
    public static CartItem parseBean(JSONObject json, DateFormat format) throws Exception
    {
        CartItem bean = new CartItem();
        bean.setNetPriceTotal(json.getDouble("net_price_total"));
        bean.setGrossPriceTotal(json.getDouble("gross_price_total"));
        // Of the price fields, only gross_price may be null or absent; the others must hold a
        // number.
        bean.setGrossPrice((!json.isNull("gross_price") ? json.getDouble("gross_price") : null));
        bean.setTaxTotal(json.getDouble("tax_total"));
        bean.setNetPriceSingle(json.getDouble("net_price_single"));
        bean.setGrossPriceSingle(json.getDouble("gross_price_single"));
        bean.setTaxPercent(json.getDouble("tax_percent"));
        bean.setItemName((!json.isNull("item_name") ? json.getString("item_name") : null));
        bean.setItemSet((!json.isNull("item_set_id") ? new ItemSet(UUID.fromString(json.getString("item_set_id"))) : null));
        bean.setItem((!json.isNull("item_id") ? new Item(UUID.fromString(json.getString("item_id"))) : null));
        bean.setSizeName((!json.isNull("size_name") ? json.getString("size_name") : null));
        bean.setItemSetType((!json.isNull("item_set_type") ? json.getString("item_set_type") : null));
        bean.setSize((!json.isNull("size_id") ? new MealSize(UUID.fromString(json.getString("size_id"))) : null));
        // quantity is required here, even though createBean accepts a NULL quantity from the
        // database.
        bean.setQuantity(json.getDouble("quantity"));
        bean.setParent((!json.isNull("parent_cart_item_id") ? new CartItem(UUID.fromString(json.getString("parent_cart_item_id"))) : null));
        bean.setCart((!json.isNull("cart_id") ? new Cart(UUID.fromString(json.getString("cart_id"))) : null));
        bean.setItemSetGroup((!json.isNull("set_group_id") ? new ItemSetGroup(UUID.fromString(json.getString("set_group_id"))) : null));
        bean.setOrderItem((!json.isNull("order_item_id") ? new OrderItem(UUID.fromString(json.getString("order_item_id"))) : null));
        bean.setNote((!json.isNull("note") ? json.getString("note") : null));
        bean.setId((!json.isNull("id") ? UUID.fromString(json.getString("id")) : null));
        // Dates are read in the pattern of the caller's DateFormat; text it cannot read throws
        // ParseException, which the throws Exception clause passes on.
        bean.setCreatedAt((!json.isNull("created_at") ? format.parse(json.getString("created_at")) : null));
        bean.setUpdatedAt((!json.isNull("updated_at") ? format.parse(json.getString("updated_at")) : null));
        bean.setLastSyncAt((!json.isNull("sync_record_last_update") ? format.parse(json.getString("sync_record_last_update")) : null));
        bean.setSyncOrder((!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null));
        // active is required, so a missing or null value throws.
        bean.setActive(json.getBoolean("active"));
        // As in createBean, valueOf needs the exact constant name.
        bean.setSource((!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null));
        return bean;
    }
}

/*
 * Maps rows of the SQLite table meal_sizes to and from MealSize beans, and converts those beans to
 * and from JSON. Most reads go through SQLiteQueryBuilder with a caller-supplied WHERE fragment
 * and the shared select column list. createBean then reads each row by column position, so select
 * and createBean must keep the same order. A fullLoad flag decides whether linked Item, ItemSet,
 * Menu and MealSizeType beans are fetched through their own table classes or left as id-only
 * shells. Writes build INSERT OR REPLACE or UPDATE text and run it with execSQL on the database
 * from WelroRiaDatabaseHelper.getDB(). Read methods catch and log exceptions and return null, zero
 * or the rows gathered so far, while write methods do not catch.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.MealSizeType;
import com.galmelor.poslib.db.beans.Menu;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Holds only static methods; the shared state is the two column arrays below and the database
 * handle fetched from WelroRiaDatabaseHelper.getDB() on each call.
 */
public class MealSizeTableWelroRia
{
    /**
     * Column list for full-row queries; each name's position is the cursor index createBean reads,
     * e.g. price is index 5 and _id is index 30, so inserting a name in the middle shifts every
     * later index and must be mirrored in createBean.
     */
    public static String[] select = {"size","other_name","barcode","supplier_code","service_name","price","service_price","min_price","max_price","stock_quantity","default_quantity","position","smart_schank_plu","sku","free_ingredient_count","loyalty_card_points","regular","hide_on_menu","hide_on_public_menu","item_id","item_set_id","menu_id","meal_size_type_id","points_price","paid_in_advance","optimal_quantity","minimum_quantity","kekemeke_card_id","kekemeke_card_points","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};
	/**
	 * Single-column projection used by getEmpty, so createEmpty only ever sees the id at index 0.
	 */
	public static String[] selectID = {"id"};

    /**
     * Fills outputBean, or a new MealSize when it is null, from the cursor's current row, which
     * must come from a query using select. Nullable numeric and flag columns become null rather
     * than zero. Flag columns count as true only when above zero, so 2 gives true and 0 or -1
     * gives false. A malformed UUID text makes UUID.fromString throw IllegalArgumentException out
     * of this method, and the calling read method catches it.
     */
    public static MealSize createBean(Cursor cursor, MealSize outputBean, boolean fullLoad) 
	{
        if (outputBean == null)
            outputBean = new MealSize();
        // Text columns need no isNull check, since Cursor.getString already returns null for a
        // NULL field.
        outputBean.setSize(cursor.getString(0));
        outputBean.setOtherName(cursor.getString(1));
        outputBean.setBarcode(cursor.getString(2));
        outputBean.setSupplierBarcode(cursor.getString(3));
        outputBean.setServiceName(cursor.getString(4));
        outputBean.setPrice(cursor.isNull(5) ? null : cursor.getDouble(5));
        outputBean.setServicePrice(cursor.isNull(6) ? null : cursor.getDouble(6));
        outputBean.setMinPrice(cursor.isNull(7) ? null : cursor.getDouble(7));
        outputBean.setMaxPrice(cursor.isNull(8) ? null : cursor.getDouble(8));
        outputBean.setStockQuantity(cursor.isNull(9) ? null : cursor.getDouble(9));
        outputBean.setDefaultQuantity(cursor.isNull(10) ? null : cursor.getDouble(10));
        outputBean.setPosition(cursor.isNull(11) ? null : cursor.getInt(11));
        outputBean.setPLU(cursor.isNull(12) ? null : cursor.getInt(12));
        outputBean.setSku(cursor.isNull(13) ? null : cursor.getInt(13));
        outputBean.setFreeIngriedentSize(cursor.isNull(14) ? null : cursor.getInt(14));
        outputBean.setLoyaltyCardPoints(cursor.isNull(15) ? null : cursor.getDouble(15));
        outputBean.setRegular(cursor.isNull(16) ? null : (cursor.getInt(16) > 0 ? true : false));
        outputBean.setHiddenOnMenu(cursor.isNull(17) ? null : (cursor.getInt(17) > 0 ? true : false));
        outputBean.setHiddenOnPublicMenu(cursor.isNull(18) ? null : (cursor.getInt(18) > 0 ? true : false));
        // For each linked bean, fullLoad true calls the matching table class's getter once per
        // non-null link, up to four calls per row. fullLoad false builds an id-only shell without
        // calling another table class.
        outputBean.setItem(cursor.getString(19) == null ? null : (fullLoad ?  ItemTableWelroRia.getItem(UUID.fromString(cursor.getString(19))) : new Item(UUID.fromString(cursor.getString(19)))));
        outputBean.setItemSet(cursor.getString(20) == null ? null : (fullLoad ?  ItemSetTableWelroRia.getItemSet(UUID.fromString(cursor.getString(20))) : new ItemSet(UUID.fromString(cursor.getString(20)))));
        outputBean.setMenu(cursor.getString(21) == null ? null : (fullLoad ?  MenuTableWelroRia.getMenu(UUID.fromString(cursor.getString(21))) : new Menu(UUID.fromString(cursor.getString(21)))));
        outputBean.setMealSizeType(cursor.getString(22) == null ? null : (fullLoad ?  MealSizeTypeTableWelroRia.getMealSizeType(UUID.fromString(cursor.getString(22))) : new MealSizeType(UUID.fromString(cursor.getString(22)))));
        outputBean.setPointsPrice(cursor.isNull(23) ? null : cursor.getDouble(23));
        outputBean.setPaidInAdvance(cursor.isNull(24) ? null : (cursor.getInt(24) > 0 ? true : false));
        outputBean.setOptimalStockQuantity(cursor.isNull(25) ? null : cursor.getDouble(25));
        outputBean.setMinimalStockQuantity(cursor.isNull(26) ? null : cursor.getDouble(26));
        outputBean.setKekemekeCardId(cursor.getString(27));
        outputBean.setKekemekeCardPoints(cursor.isNull(28) ? null : cursor.getInt(28));
        // id holds a UUID as text, while _id at index 30 is a separate numeric internal id kept
        // through setInternalID.
        outputBean.setId(cursor.getString(29) != null ? UUID.fromString(cursor.getString(29)) : null);
        outputBean.setInternalID(cursor.isNull(30) ? null : cursor.getLong(30));
        // created_at, updated_at and sync_record_last_update are stored as epoch milliseconds, the
        // same form getInsertMealSize writes with getTime().
        outputBean.setCreatedAt(cursor.isNull(31) ? null : new Date(cursor.getLong(31)));
        outputBean.setUpdatedAt(cursor.isNull(32) ? null : new Date(cursor.getLong(32)));
        outputBean.setLastSyncAt(cursor.isNull(33) ? null : new Date(cursor.getLong(33)));
        outputBean.setSyncOrder(cursor.isNull(34) ? null : cursor.getLong(34));
        outputBean.setActive(cursor.isNull(35) ? null : (cursor.getInt(35) > 0 ? true : false));
        return outputBean;
    }

    /**
     * Builds a bean holding only an id, taken from column 0 according to its storage type. A NULL
     * column matches no case and leaves the id unset. For the text UUID ids this table stores, the
     * string case is the usual path, and the id stays a String rather than the UUID that
     * createBean sets.
     */
    public static MealSize createEmpty(Cursor cursor) 
	{
        MealSize outputBean = new MealSize();
        // getType reports the storage class SQLite holds in this row, which can differ from row to
        // row because SQLite columns are not strictly typed.
        int type = cursor.getType(0);
        switch (type) {
            case Cursor.FIELD_TYPE_STRING:
                // The string id goes to setId(Object); no overload takes a String.
                outputBean.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                outputBean.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                outputBean.setId(Float.valueOf(cursor.getFloat(0)));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                // Integer ids are read with getInt, not getLong, and boxed as Integer.
                outputBean.setId(Integer.valueOf(cursor.getInt(0)));
                break;
        }
        return outputBean;
    }

    /**
     * Returns lightweight beans holding only the three stock quantity columns, with every other
     * field as a fresh MealSize has it. groupBy is appended as a WHERE condition despite its name.
     * Paging applies only when limit is above zero and offset is zero or more. For example, limit
     * 20 and offset 40 give the LIMIT text 40,20, which SQLite reads as skip 40 rows and return at
     * most 20.
     */
    public static List<MealSize> getSizeForStock(String groupBy, String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        String[] allColumns = {"optimal_quantity","minimum_quantity","stock_quantity"};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            // Null selection and arguments leave the appended WHERE text as the only filter.
            cursor = qb.query(db, allColumns, null, null, null, null, orderBy, limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);
            while(cursor.moveToNext())
            {
                MealSize row = new MealSize();
                row.setOptimalStockQuantity(cursor.isNull(0) ? null : cursor.getDouble(0));
                row.setMinimalStockQuantity(cursor.isNull(1) ? null : cursor.getDouble(1));
                row.setStockQuantity(cursor.isNull(2) ? null : cursor.getDouble(2));
                resultBeans .add(row);
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            // Closing in finally releases the cursor on both paths; after an exception the rows
            // converted before it are still returned.
            if (cursor != null)
                cursor.close(); 
        }
        return resultBeans;
    }

    /**
     * Same query shape and paging rule as getSizeForStock, but keeps only id, size and
     * paid_in_advance. A NULL id stays null instead of reaching UUID.fromString.
     */
    public static List<MealSize> getSizeForTimeItem(String groupBy, String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        String[] allColumns = {"id","size","paid_in_advance"};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            cursor = qb.query(db, allColumns, null, null, null, null, orderBy, limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);
            while(cursor.moveToNext())
            {
                MealSize row = new MealSize();
                row.setId(cursor.getString(0) == null ? null : UUID.fromString(cursor.getString(0)));
                row.setSize(cursor.getString(1));
                row.setPaidInAdvance(cursor.isNull(2) ? null : (cursor.getInt(2) > 0 ? true : false));
                resultBeans .add(row);
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close(); 
        }
        return resultBeans;
    }

    /**
     * Counts the rows matching the WHERE fragment; count(id) skips rows whose id is NULL. The
     * aggregate yields one row, so the loop body runs once. An error is logged and gives 0, the
     * same value as a true count of zero.
     */
    public static long countOf(String groupBy) 
	{
        long totalBeans = 0;
        String[] allColumns = {"count(id) "};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            cursor = qb.query(db, allColumns, null, null, null, null, null, null );
            while(cursor.moveToNext()){
                totalBeans = cursor.getLong(0);
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return totalBeans;
    }

    /**
     * Returns id-only beans built by createEmpty, typed as WelroRiaInterface so callers can treat
     * them generically.
     */
    public static List<WelroRiaInterface> getEmpty(String groupBy, String orderBy, int limit, int offset) 
	{
        // The list is typed to the interface, so callers must cast elements back to MealSize to
        // reach its fields.
        List<WelroRiaInterface> resultBeans = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        MealSize instance;

        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            // Projects only id through selectID, matching createEmpty's read of column 0; paging
            // follows the same limit and offset rule as the other paged reads.
            cursor = qb.query(db, selectID, null, null, null, null, orderBy, limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);
            while(cursor.moveToNext())
            {
                instance  = createEmpty(cursor );
                resultBeans .add(instance );
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }

    /**
     * Loads one row by id with every linked bean fully loaded. A null id throws inside the try, is
     * logged and gives null. No matching row also gives null.
     */
    public static MealSize getFull(UUID id) 
	{
        MealSize instance = null;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            // The condition uses the UUID's canonical lowercase text, so it matches only rows
            // whose id column holds that same form, because = on text is case-sensitive by default
            // in SQLite.
            qb.appendWhere("id = \"" + id.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first row is read; any further rows with the same id are ignored.
            if (cursor.moveToFirst())
                instance = MealSizeTableWelroRia.createBean(cursor,null, true);
        } catch (Exception e) 
		{
            Log.e("TableWelroRia",e.toString());
        }finally 
		{
            if (cursor != null)
                cursor.close();
        }
        return instance;
    }

    /**
     * Same single-row lookup as getFull(UUID) but with fullLoad false, so linked beans are id-only
     * shells and no other table class is called.
     */
    public static MealSize getMealSize(UUID id) 
	{
        MealSize instance = null;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere("id = \"" + id.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst())
                instance =MealSizeTableWelroRia.createBean(cursor, null, false);
        } catch (Exception e) 
		{
            Log.e("TableWelroRia",e.toString());
        }finally 
		{
            if (cursor != null)
                cursor.close();
        }
        return instance;
    }

    /**
     * Reads all rows, with no WHERE, as shallow beans; paging follows the same limit and offset
     * rule as getSizeForStock, and a null orderBy leaves the row order to SQLite.
     */
    public static List<MealSize> getAll(String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        Cursor cursor = null;
        MealSize instance;
        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            cursor = qb.query(db, select, null, null, null, null, orderBy, limit > 0 && offset > -1 ?(String.valueOf(offset) + "," + String.valueOf(limit)) : null);
            while(cursor.moveToNext()){
                instance =MealSizeTableWelroRia.createBean(cursor,null, false);
                resultBeans.add(instance );
            }
        } catch (Exception e) 
		{ Log.e("TableWelroRia",e.toString());
        } finally 
		{
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }

    /**
     * Like getAll, but each row also fetches its linked beans, adding one getter call to another
     * table class per non-null link per row.
     */
    public static List<MealSize> getFullAll(String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        Cursor cursor = null;
        MealSize instance;
        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            cursor = qb.query(db, select, null, null, null, null, orderBy, limit > 0 && offset > -1 ?(String.valueOf(offset) + "," + String.valueOf(limit)) : null);
            while(cursor.moveToNext()){
                instance =MealSizeTableWelroRia.createBean(cursor,null, true);
                resultBeans.add(instance );
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }

    /**
     * Returns all matching rows as shallow beans, without paging. A row that fails to convert ends
     * the loop; the rows built before it are returned and the error is only logged.
     */
    public static List<MealSize> get(String groupBy, String orderBy) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        Cursor cursor = null;
        MealSize instance;
        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            cursor = qb.query(db, select, null, null, null, null, orderBy, null);
            while(cursor.moveToNext())
			{
                instance =MealSizeTableWelroRia.createBean(cursor,null, false);
                resultBeans .add(instance );
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }

    /**
     * Runs the full unpaged query and keeps the first element, so every matching row is converted
     * even though only one is returned. Returns null when nothing matches or the read fails.
     */
    public static MealSize getFirst(String groupBy, String orderBy) 
	{
        List<MealSize> resultBeans = get(groupBy, orderBy);
        if (resultBeans.size() > 0)
            return resultBeans.get(0);
        return null;
    }

    /**
     * Same as getFirst, but goes through getFull, so the linked beans of every matching row are
     * loaded before all but the first are dropped.
     */
    public static MealSize getFirstFull(String groupBy, String orderBy) 
	{
        List<MealSize> resultBeans =getFull(groupBy, orderBy);
        if (resultBeans.size() > 0)
            return resultBeans.get(0);
        return null;
    }

    /**
     * With limit 1 and offset 0 only one row is fetched and converted. With limit 0 the limit is
     * dropped and this behaves like the two-argument getFirst.
     */
    public static MealSize getFirst(String groupBy, String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = get(groupBy, orderBy, limit, offset);
        if (resultBeans.size() > 0)
            return resultBeans.get(0);
        return null;
    }

    /**
     * Paged form of getFirstFull; with limit 1 only one row's linked beans are loaded.
     */
    public static MealSize getFirstFull(String groupBy, String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = getFull(groupBy, orderBy, limit, offset);
        if (resultBeans.size() > 0)
            return resultBeans.get(0);
        return null;
    }

    /**
     * Filtered, unpaged read with linked beans loaded; it shares its name with getFull(UUID),
     * which instead looks up a single id.
     */
    public static List<MealSize> getFull(String groupBy, String orderBy) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        Cursor cursor = null;
        MealSize instance;
        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            cursor = qb.query(db, select, null, null, null, null, orderBy, null);
            while(cursor.moveToNext()){
                instance =MealSizeTableWelroRia.createBean(cursor,null, true);
                resultBeans .add(instance );
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }

    /**
     * Filtered, paged read of shallow beans, used by the four-argument getFirst.
     */
    public static List<MealSize> get(String groupBy, String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        Cursor cursor = null;
        MealSize instance;
        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            cursor = qb.query(db, select, null, null, null, null,orderBy, limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null);

            while(cursor.moveToNext())
            {
                instance =MealSizeTableWelroRia.createBean(cursor,null, false);
                resultBeans .add(instance );
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }

    /**
     * Filtered, paged read with linked beans, used by the four-argument getFirstFull.
     */
    public static List<MealSize> getFull(String groupBy, String orderBy, int limit, int offset) 
	{
        List<MealSize> resultBeans = new ArrayList<MealSize>();
        Cursor cursor = null;
        MealSize instance;
        try {
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("meal_sizes");
            qb.appendWhere(groupBy);
            cursor = qb.query(db, select, null, null, null, null, orderBy, limit > 0 && offset > -1 ?(String.valueOf(offset) + "," + String.valueOf(limit)) : null);
            while(cursor.moveToNext()){
                instance =MealSizeTableWelroRia.createBean(cursor,null, true);
                resultBeans.add(instance);
            }
        } catch (Exception e) { Log.e("TableWelroRia",e.toString());
        } finally
		{
            if (cursor != null)
                cursor.close();
        }
        return resultBeans;
    }
   /**
    * Writes all beans with INSERT OR REPLACE, so a bean that clashes with an existing row on a
    * unique constraint replaces that row. An empty list returns before any database work, and a
    * null list throws NullPointerException. No transaction is opened here, so a failure partway
    * leaves the earlier statements applied and the error passes to the caller.
    */
   public static void persist( List<MealSize> beans) throws SQLException 
	{
        if(beans.isEmpty())
            return;
        long mili = System.currentTimeMillis();

        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder insert = getInsertMealSize(beans);
        ArrayList<String> requests = new ArrayList<String>();
        // All statement texts are built before any of them runs. The do-while emits at least one
        // statement; each pass asks the builder for VALUES text with the argument 20 and repeats
        // while isNext returns true.
        do {
            requests.add("INSERT OR REPLACE INTO " + "meal_sizes" + " " + insert.getColumns() + " VALUES "+insert.getNumberOfValues(20)+";");
        }while(insert.isNext());
        for (String request : requests)
        {
            db.execSQL(request);
        }
        // Logs the elapsed milliseconds for the whole batch, including statement building.
        Log.i("TableWelroRia","Persist bean: " +(System.currentTimeMillis() - mili));
    }

    /**
     * Single-bean form; a null bean is ignored. The argument 1 to getNumberOfValues matches the
     * one row the builder holds.
     */
    public static void persist(MealSize bean) throws SQLException 
	{
        if(bean == null)
            return;
        long mili = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder insert = getInsertMealSize(bean);
        db.execSQL("INSERT OR REPLACE INTO " + "meal_sizes" + " " + insert.getColumns() + " VALUES "+insert.getNumberOfValues(1)+";");
        Log.i("TableWelroRia","Persist bean: " +(System.currentTimeMillis() - mili));
    }

    /**
     * Applies the builder's SET text to the row whose id equals the bean's id. Only the id is read
     * from the bean; the new values come entirely from the builder. A null bean is ignored.
     */
    public static void update(WelroRiaUpdateBuilder update, MealSize bean) throws SQLException 
	{
        if(bean == null)
            return;
        long mili = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        // getId() is joined by string conversion, so a UUID id appears as its canonical text
        // inside single quotes.
        db.execSQL("UPDATE " + "meal_sizes" + " SET " + update.build() + " WHERE " + "id" +"='"+bean.getId()+"'" + ";");
        Log.i("TableWelroRia","Update bean: " +(System.currentTimeMillis() - mili));
    }

    /**
     * Applies the SET text to every row matching the caller's WHERE text, which is inserted as
     * given. A null where skips the statement, so this overload cannot update every row by passing
     * null.
     */
    public static void update(WelroRiaUpdateBuilder updates, String where) throws SQLException 
	{
        if(where == null)
            return;
        long mili = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        db.execSQL("UPDATE " + "meal_sizes" + " SET " + updates.build() + " WHERE " + where + ";");
        Log.i("TableWelroRia","Update bean: " +(System.currentTimeMillis() - mili));
    }

    /**
     * Re-reads the bean's row and writes it into the same object, so callers holding b see the new
     * values. Returns b on success. Returns null when b is null, its id is null, no row matches or
     * reading fails. After a failure b may already be partly overwritten, since createBean sets
     * fields one at a time.
     */
    public static MealSize refresh(MealSize b) 
	{
        MealSize instance = null;
        Cursor cursor = null;
        if(b != null)
		{
            try 
			{
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("meal_sizes");
                qb.appendWhere("id = \"" + b.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst())
                    instance =MealSizeTableWelroRia.createBean(cursor, b, false);
            } 
			catch (Exception e)
			{
                Log.e("TableWelroRia",e.toString());
            }finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return instance;
    }

    /**
     * Works as refresh does, but the linked beans are fetched through their table classes and
     * replace the previous references on b.
     */
    public static MealSize refreshFull(MealSize b) 
	{
        MealSize instance = null;
        Cursor cursor = null;
        if(b != null)
		{
            try 
            {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("meal_sizes");
                qb.appendWhere("id = \"" + b.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst())
                    instance =MealSizeTableWelroRia.createBean(cursor, b, true);
            } catch (Exception e) 
			{
                Log.e("TableWelroRia",e.toString());
            }finally 
			{
                if (cursor != null)
                    cursor.close();
            }
        }
        return instance;
    }

    /**
     * Builds a bean from one JSON object keyed by column name. Most keys map an absent key or JSON
     * null to null. price, service_price, min_price, max_price, free_ingredient_count,
     * kekemeke_card_points and active are read without an isNull check, so a missing or null value
     * there throws JSONException. Linked entities become id-only shells, and _id is never read, so
     * the internal id stays unset.
     */
    public static MealSize parseBean(JSONObject jsonObject,DateFormat parse) throws Exception
	{
        MealSize result = new MealSize();
        result.setSize(jsonObject.isNull("size") ? null : jsonObject.getString("size"));
        result.setOtherName(jsonObject.isNull("other_name") ? null : jsonObject.getString("other_name"));
        result.setBarcode(jsonObject.isNull("barcode") ? null : jsonObject.getString("barcode"));
        result.setSupplierBarcode(jsonObject.isNull("supplier_code") ? null : jsonObject.getString("supplier_code"));
        result.setServiceName(jsonObject.isNull("service_name") ? null : jsonObject.getString("service_name"));
        // The org.json numeric getters also accept numeric strings, so a value sent as "4.50" is
        // read as 4.5.
        result.setPrice(jsonObject.getDouble("price"));
        result.setServicePrice(jsonObject.getDouble("service_price"));
        result.setMinPrice(jsonObject.getDouble("min_price"));
        result.setMaxPrice(jsonObject.getDouble("max_price"));
        result.setStockQuantity(jsonObject.isNull("stock_quantity") ? null : jsonObject.getDouble("stock_quantity"));
        result.setDefaultQuantity(jsonObject.isNull("default_quantity") ? null : jsonObject.getDouble("default_quantity"));
        result.setPosition(jsonObject.isNull("position") ? null : jsonObject.getInt("position"));
        result.setPLU(jsonObject.isNull("smart_schank_plu") ? null : jsonObject.getInt("smart_schank_plu"));
        result.setSku(jsonObject.isNull("sku") ? null : jsonObject.getInt("sku"));
        result.setFreeIngriedentSize(jsonObject.getInt("free_ingredient_count"));
        result.setLoyaltyCardPoints(jsonObject.isNull("loyalty_card_points") ? null : jsonObject.getDouble("loyalty_card_points"));
        result.setRegular(jsonObject.isNull("regular") ? null : jsonObject.getBoolean("regular"));
        result.setHiddenOnMenu(jsonObject.isNull("hide_on_menu") ? null : jsonObject.getBoolean("hide_on_menu"));
        result.setHiddenOnPublicMenu(jsonObject.isNull("hide_on_public_menu") ? null : jsonObject.getBoolean("hide_on_public_menu"));
        result.setItem(jsonObject.isNull("item_id") ? null : new Item(UUID.fromString(jsonObject.getString("item_id"))));
        result.setItemSet(jsonObject.isNull("item_set_id") ? null : new ItemSet(UUID.fromString(jsonObject.getString("item_set_id"))));
        result.setMenu(jsonObject.isNull("menu_id") ? null : new Menu(UUID.fromString(jsonObject.getString("menu_id"))));
        result.setMealSizeType(jsonObject.isNull("meal_size_type_id") ? null : new MealSizeType(UUID.fromString(jsonObject.getString("meal_size_type_id"))));
        result.setPointsPrice(jsonObject.isNull("points_price") ? null : jsonObject.getDouble("points_price"));
        result.setPaidInAdvance(jsonObject.isNull("paid_in_advance") ? null : jsonObject.getBoolean("paid_in_advance"));
        result.setOptimalStockQuantity(jsonObject.isNull("optimal_quantity") ? null : jsonObject.getDouble("optimal_quantity"));
        result.setMinimalStockQuantity(jsonObject.isNull("minimum_quantity") ? null : jsonObject.getDouble("minimum_quantity"));
        result.setKekemekeCardId(jsonObject.isNull("kekemeke_card_id") ? null : jsonObject.getString("kekemeke_card_id"));
        result.setKekemekeCardPoints(jsonObject.getInt("kekemeke_card_points"));
        result.setId(jsonObject.isNull("id") ? null : UUID.fromString(jsonObject.getString("id")));
        // Dates are parsed with the caller's DateFormat; text it cannot parse throws
        // ParseException, which leaves through this method's throws clause.
        result.setCreatedAt(jsonObject.isNull("created_at") ? null : parse.parse(jsonObject.getString("created_at")));
        result.setUpdatedAt(jsonObject.isNull("updated_at") ? null : parse.parse(jsonObject.getString("updated_at")));
        result.setLastSyncAt(jsonObject.isNull("sync_record_last_update") ? null : parse.parse(jsonObject.getString("sync_record_last_update")));
        result.setSyncOrder(jsonObject.isNull("sync_order_column") ? null : jsonObject.getLong("sync_order_column"));
        result.setActive(jsonObject.getBoolean("active"));
        return result;
    }

	/**
	 * Lists the 35 names of select except _id, in the same order, so the numeric internal id is
	 * never part of this list.
	 */
	public static JSONArray getPullableAttributes() throws JSONException
	{
        JSONArray columns = new JSONArray();
        columns.put("size");
        columns.put("other_name");
        columns.put("barcode");
        columns.put("supplier_code");
        columns.put("service_name");
        columns.put("price");
        columns.put("service_price");
        columns.put("min_price");
        columns.put("max_price");
        columns.put("stock_quantity");
        columns.put("default_quantity");
        columns.put("position");
        columns.put("smart_schank_plu");
        columns.put("sku");
        columns.put("free_ingredient_count");
        columns.put("loyalty_card_points");
        columns.put("regular");
        columns.put("hide_on_menu");
        columns.put("hide_on_public_menu");
        columns.put("item_id");
        columns.put("item_set_id");
        columns.put("menu_id");
        columns.put("meal_size_type_id");
        columns.put("points_price");
        columns.put("paid_in_advance");
        columns.put("optimal_quantity");
        columns.put("minimum_quantity");
        columns.put("kekemeke_card_id");
        columns.put("kekemeke_card_points");
        columns.put("id");
        columns.put("created_at");
        columns.put("updated_at");
        columns.put("sync_record_last_update");
        columns.put("sync_order_column");
        columns.put("active");
        return columns;
    }

	/**
	 * Lists 32 names: the first 29 pullable names, then created_at, updated_at and active. id,
	 * _id, sync_record_last_update and sync_order_column are left out. getPushableRow must add its
	 * values in exactly this order, since the two arrays are matched by position.
	 */
	public static JSONArray getPushableAttributes() throws JSONException
	{
        JSONArray columns = new JSONArray();
        columns.put("size");
        columns.put("other_name");
        columns.put("barcode");
        columns.put("supplier_code");
        columns.put("service_name");
        columns.put("price");
        columns.put("service_price");
        columns.put("min_price");
        columns.put("max_price");
        columns.put("stock_quantity");
        columns.put("default_quantity");
        columns.put("position");
        columns.put("smart_schank_plu");
        columns.put("sku");
        columns.put("free_ingredient_count");
        columns.put("loyalty_card_points");
        columns.put("regular");
        columns.put("hide_on_menu");
        columns.put("hide_on_public_menu");
        columns.put("item_id");
        columns.put("item_set_id");
        columns.put("menu_id");
        columns.put("meal_size_type_id");
        columns.put("points_price");
        columns.put("paid_in_advance");
        columns.put("optimal_quantity");
        columns.put("minimum_quantity");
        columns.put("kekemeke_card_id");
        columns.put("kekemeke_card_points");
        columns.put("created_at");
        columns.put("updated_at");
        columns.put("active");
        return columns;
    }

	/**
	 * Produces one value per pushable attribute, position for position. JSONArray.put keeps a null
	 * as its own element, so an absent field still fills its slot and later values do not shift.
	 * Linked beans are sent as their UUID text, and dates go through the supplied formatter.
	 */
	public static JSONArray getPushableRow(MealSize bean,WelroRiaDateInferface parse) throws JSONException
	{
        JSONArray row = new JSONArray();
        row.put(bean.getSize() == null ? null : bean.getSize());
        row.put(bean.getOtherName() == null ? null : bean.getOtherName());
        row.put(bean.getBarcode() == null ? null : bean.getBarcode());
        row.put(bean.getSupplierBarcode() == null ? null : bean.getSupplierBarcode());
        row.put(bean.getServiceName() == null ? null : bean.getServiceName());
        row.put(bean.getPrice());
        row.put(bean.getServicePrice());
        row.put(bean.getMinPrice());
        row.put(bean.getMaxPrice());
        row.put(bean.getStockQuantity());
        row.put(bean.getDefaultQuantity());
        row.put(bean.getPosition());
        row.put(bean.getPLU());
        row.put(bean.getSku());
        row.put(bean.getFreeIngriedentSize());
        row.put(bean.getLoyaltyCardPoints());
        row.put(bean.isRegular());
        row.put(bean.isHiddenOnMenu());
        row.put(bean.isHiddenOnPublicMenu());
        row.put(bean.getItem() == null ? null : bean.getItem().getId().toString());
        row.put(bean.getItemSet() == null ? null : bean.getItemSet().getId().toString());
        row.put(bean.getMenu() == null ? null : bean.getMenu().getId().toString());
        row.put(bean.getMealSizeType() == null ? null : bean.getMealSizeType().getId().toString());
        row.put(bean.getPointsPrice());
        row.put(bean.isPaidInAdvance());
        row.put(bean.getOptimalStockQuantity());
        row.put(bean.getMinimalStockQuantity());
        row.put(bean.getKekemekeCardId() == null ? null : bean.getKekemekeCardId());
        row.put(bean.getKekemekeCardPoints());
        row.put(bean.getCreatedAt() == null ? null : parse.parse(bean.getCreatedAt()));
        row.put(bean.getUpdatedAt() == null ? null : parse.parse(bean.getUpdatedAt()));
        row.put(bean.isActive());
        return row;
    }

	/**
	 * Wraps the single bean in a one-element list so the row loop matches the list overload. data
	 * must be non-null, since a null element would reach row.getSize() and throw. Both overloads
	 * must put the same columns in the same order.
	 */
	public static WelroRiaInsertBuilder getInsertMealSize(MealSize data)
	{
	 	WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
        for(MealSize row : Arrays.asList(data))
		{
            // Text values are quoted by DatabaseUtils.sqlEscapeString, which wraps them in single
            // quotes and doubles any quote inside, so it's becomes 'it''s'. This is needed because
            // persist joins the builder's values into the SQL text.
            insert.put("size", row.getSize() == null ? null : DatabaseUtils.sqlEscapeString(row.getSize()));
            insert.put("other_name", row.getOtherName() == null ? null : DatabaseUtils.sqlEscapeString(row.getOtherName()));
            insert.put("barcode", row.getBarcode() == null ? null : DatabaseUtils.sqlEscapeString(row.getBarcode()));
            insert.put("supplier_code", row.getSupplierBarcode() == null ? null : DatabaseUtils.sqlEscapeString(row.getSupplierBarcode()));
            insert.put("service_name", row.getServiceName() == null ? null : DatabaseUtils.sqlEscapeString(row.getServiceName()));
            // Numbers and flags go in as objects without quoting; WelroRiaInsertBuilder decides
            // how a null is rendered.
            insert.put("price", row.getPrice());
            insert.put("service_price", row.getServicePrice());
            insert.put("min_price", row.getMinPrice());
            insert.put("max_price", row.getMaxPrice());
            insert.put("stock_quantity", row.getStockQuantity());
            insert.put("default_quantity", row.getDefaultQuantity());
            insert.put("position", row.getPosition());
            insert.put("smart_schank_plu", row.getPLU());
            insert.put("sku", row.getSku());
            insert.put("free_ingredient_count", row.getFreeIngriedentSize());
            insert.put("loyalty_card_points", row.getLoyaltyCardPoints());
            insert.put("regular", row.isRegular());
            insert.put("hide_on_menu", row.isHiddenOnMenu());
            insert.put("hide_on_public_menu", row.isHiddenOnPublicMenu());
            // Linked beans are stored only as their UUID text, quoted like other strings.
            insert.put("item_id", row.getItem() == null ? null : DatabaseUtils.sqlEscapeString(row.getItem().getId().toString()));
            insert.put("item_set_id", row.getItemSet() == null ? null : DatabaseUtils.sqlEscapeString(row.getItemSet().getId().toString()));
            insert.put("menu_id", row.getMenu() == null ? null : DatabaseUtils.sqlEscapeString(row.getMenu().getId().toString()));
            insert.put("meal_size_type_id", row.getMealSizeType() == null ? null : DatabaseUtils.sqlEscapeString(row.getMealSizeType().getId().toString()));
            insert.put("points_price", row.getPointsPrice());
            insert.put("paid_in_advance", row.isPaidInAdvance());
            insert.put("optimal_quantity", row.getOptimalStockQuantity());
            insert.put("minimum_quantity", row.getMinimalStockQuantity());
            insert.put("kekemeke_card_id", row.getKekemekeCardId() == null ? null : DatabaseUtils.sqlEscapeString(row.getKekemekeCardId()));
            insert.put("kekemeke_card_points", row.getKekemekeCardPoints());
            // Both the UUID id and the numeric _id are written, so a bean read earlier keeps its
            // _id when it is written back.
            insert.put("id", row.getId() == null ? null : DatabaseUtils.sqlEscapeString(row.getId().toString()));
            insert.put("_id", row.getInternalID());
            // Dates become epoch milliseconds, the form createBean reads back with getLong.
            insert.put("created_at", row.getCreatedAt() == null ? null : row.getCreatedAt().getTime());
            insert.put("updated_at", row.getUpdatedAt() == null ? null : row.getUpdatedAt().getTime());
            insert.put("sync_record_last_update", row.getLastSyncAt() == null ? null : row.getLastSyncAt().getTime());
            insert.put("sync_order_column", row.getSyncOrder());
            insert.put("active", row.isActive());
            // endBean closes one row in the builder; persist later turns the collected rows into
            // VALUES text.
            insert.endBean();
        }
        return insert;
    }

	/**
	 * Repeats the single-bean column sequence for every bean in list order; a null element throws
	 * NullPointerException.
	 */
	public static WelroRiaInsertBuilder getInsertMealSize(List<MealSize> data)
	{
	 	WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
        for(MealSize row : data)
		{
            insert.put("size", row.getSize() == null ? null : DatabaseUtils.sqlEscapeString(row.getSize()));
            insert.put("other_name", row.getOtherName() == null ? null : DatabaseUtils.sqlEscapeString(row.getOtherName()));
            insert.put("barcode", row.getBarcode() == null ? null : DatabaseUtils.sqlEscapeString(row.getBarcode()));
            insert.put("supplier_code", row.getSupplierBarcode() == null ? null : DatabaseUtils.sqlEscapeString(row.getSupplierBarcode()));
            insert.put("service_name", row.getServiceName() == null ? null : DatabaseUtils.sqlEscapeString(row.getServiceName()));
            insert.put("price", row.getPrice());
            insert.put("service_price", row.getServicePrice());
            insert.put("min_price", row.getMinPrice());
            insert.put("max_price", row.getMaxPrice());
            insert.put("stock_quantity", row.getStockQuantity());
            insert.put("default_quantity", row.getDefaultQuantity());
            insert.put("position", row.getPosition());
            insert.put("smart_schank_plu", row.getPLU());
            insert.put("sku", row.getSku());
            insert.put("free_ingredient_count", row.getFreeIngriedentSize());
            insert.put("loyalty_card_points", row.getLoyaltyCardPoints());
            insert.put("regular", row.isRegular());
            insert.put("hide_on_menu", row.isHiddenOnMenu());
            insert.put("hide_on_public_menu", row.isHiddenOnPublicMenu());
            insert.put("item_id", row.getItem() == null ? null : DatabaseUtils.sqlEscapeString(row.getItem().getId().toString()));
            insert.put("item_set_id", row.getItemSet() == null ? null : DatabaseUtils.sqlEscapeString(row.getItemSet().getId().toString()));
            insert.put("menu_id", row.getMenu() == null ? null : DatabaseUtils.sqlEscapeString(row.getMenu().getId().toString()));
            insert.put("meal_size_type_id", row.getMealSizeType() == null ? null : DatabaseUtils.sqlEscapeString(row.getMealSizeType().getId().toString()));
            insert.put("points_price", row.getPointsPrice());
            insert.put("paid_in_advance", row.isPaidInAdvance());
            insert.put("optimal_quantity", row.getOptimalStockQuantity());
            insert.put("minimum_quantity", row.getMinimalStockQuantity());
            insert.put("kekemeke_card_id", row.getKekemekeCardId() == null ? null : DatabaseUtils.sqlEscapeString(row.getKekemekeCardId()));
            insert.put("kekemeke_card_points", row.getKekemekeCardPoints());
            insert.put("id", row.getId() == null ? null : DatabaseUtils.sqlEscapeString(row.getId().toString()));
            insert.put("_id", row.getInternalID());
            insert.put("created_at", row.getCreatedAt() == null ? null : row.getCreatedAt().getTime());
            insert.put("updated_at", row.getUpdatedAt() == null ? null : row.getUpdatedAt().getTime());
            insert.put("sync_record_last_update", row.getLastSyncAt() == null ? null : row.getLastSyncAt().getTime());
            insert.put("sync_order_column", row.getSyncOrder());
            insert.put("active", row.isActive());
            insert.endBean();
        }
        return insert;
    }

    /**
     * Builds the push object keyed by column name, covering the same fields as
     * getPushableAttributes. JSONObject.put with a null value removes the key, so null fields are
     * absent rather than written as JSON null. parseBean reads an absent optional key as null, but
     * an absent key that it requires, such as price or active, makes it throw. A NaN or infinite
     * Double makes put throw JSONException.
     */
    public static JSONObject getJSONObject(MealSize bean,WelroRiaDateInferface parse) throws JSONException
	{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("size", bean.getSize() == null ? null : bean.getSize());
        jsonObject.put("other_name", bean.getOtherName() == null ? null : bean.getOtherName());
        jsonObject.put("barcode", bean.getBarcode() == null ? null : bean.getBarcode());
        jsonObject.put("supplier_code", bean.getSupplierBarcode() == null ? null : bean.getSupplierBarcode());
        jsonObject.put("service_name", bean.getServiceName() == null ? null : bean.getServiceName());
        jsonObject.put("price", bean.getPrice());
        jsonObject.put("service_price", bean.getServicePrice());
        jsonObject.put("min_price", bean.getMinPrice());
        jsonObject.put("max_price", bean.getMaxPrice());
        jsonObject.put("stock_quantity", bean.getStockQuantity());
        jsonObject.put("default_quantity", bean.getDefaultQuantity());
        jsonObject.put("position", bean.getPosition());
        jsonObject.put("smart_schank_plu", bean.getPLU());
        jsonObject.put("sku", bean.getSku());
        jsonObject.put("free_ingredient_count", bean.getFreeIngriedentSize());
        jsonObject.put("loyalty_card_points", bean.getLoyaltyCardPoints());
        jsonObject.put("regular", bean.isRegular());
        jsonObject.put("hide_on_menu", bean.isHiddenOnMenu());
        jsonObject.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
        jsonObject.put("item_id", bean.getItem() == null ? null : bean.getItem().getId().toString());
        jsonObject.put("item_set_id", bean.getItemSet() == null ? null : bean.getItemSet().getId().toString());
        jsonObject.put("menu_id", bean.getMenu() == null ? null : bean.getMenu().getId().toString());
        jsonObject.put("meal_size_type_id", bean.getMealSizeType() == null ? null : bean.getMealSizeType().getId().toString());
        jsonObject.put("points_price", bean.getPointsPrice());
        jsonObject.put("paid_in_advance", bean.isPaidInAdvance());
        jsonObject.put("optimal_quantity", bean.getOptimalStockQuantity());
        jsonObject.put("minimum_quantity", bean.getMinimalStockQuantity());
        jsonObject.put("kekemeke_card_id", bean.getKekemekeCardId() == null ? null : bean.getKekemekeCardId());
        jsonObject.put("kekemeke_card_points", bean.getKekemekeCardPoints());
        // Dates are formatted through the caller's WelroRiaDateInferface, unlike the epoch
        // milliseconds stored in the table.
        jsonObject.put("created_at", bean.getCreatedAt() == null ? null : parse.parse(bean.getCreatedAt()));
        jsonObject.put("updated_at", bean.getUpdatedAt() == null ? null : parse.parse(bean.getUpdatedAt()));
        jsonObject.put("active", bean.isActive());
        return jsonObject;
    }

}

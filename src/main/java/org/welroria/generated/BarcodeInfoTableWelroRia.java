/*
 * Maps rows of the barcode_infos SQLite table to BarcodeInfo beans and back, and converts beans to
 * and from JSON for push and pull. Reads build a SQLiteQueryBuilder over barcode_infos, project
 * the columns in select and pass each cursor row to createBean, which reads by position, so the
 * order of select and the indices in createBean must stay in step. Writes run the other way:
 * getInsertBarcodeInfo loads beans into a WelroRiaInsertBuilder, persist turns it into INSERT OR
 * REPLACE statements, and update wraps a WelroRiaUpdateBuilder's SET clause in an UPDATE. Every
 * method gets its connection from WelroRiaDatabaseHelper.getDB(). Read methods catch and log
 * errors and return 0, null or the rows gathered so far, while write methods leave exceptions from
 * execSQL uncaught.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.BarcodeInfo;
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
 * Holds no instance state; every member is static, and the two projection arrays are the only
 * shared data.
 */
public class BarcodeInfoTableWelroRia {

    /**
     * Projection used by getEmpty; createEmpty reads only its column 0.
     */
    public static String[] selectID = new String[]{"id"};

    /**
     * The position of each name is what createBean reads: index 0 goes to setBarcode, 5 to
     * setInternalID, 13 to setSource, and so on. Inserting, removing or reordering a name here
     * without changing createBean shifts every later field.
     */
    public static String[] select = new String[]{"barcode","used","kekemeke_card_id","points","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only","source"};

    /**
     * Count entities with condition
     *
     */
    public static long countOf(String where){

        // Stays 0 when the query fails or matches nothing, so callers cannot tell an error from an
        // empty result.
        long total = 0;
        Cursor results = null;
        // In SQL, count(column) counts only rows where that column is not NULL, so rows with a
        // NULL id are left out of the total.
        String[] cols = new String[] { "count(id) " };
        try{

            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            // The condition is appended as raw SQL text and is not bound as a parameter, so the
            // caller must pass a complete, correctly quoted expression.
            q.appendWhere(where);
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    cols,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // An aggregate without GROUP BY returns exactly one row, so the loop runs once and
            // total takes that single value.
            while(results.moveToNext()){
                total = results.getLong(0);
            }

        } catch(Exception ex){
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if(results != null)
               results.close();
        }

        return total;
    }

    /**
     * Create BarcodeInfo object
     *
     * @return BarcodeInfo
     */
    public static BarcodeInfo createBean(Cursor cur, BarcodeInfo p, boolean isFull) {
        // Passing an existing bean, as refresh does, overwrites its fields in place; with null a
        // fresh bean is built.
        if(p == null){
            p = new BarcodeInfo();
        }

        // Cursor.getString yields null for a NULL column, so text fields need no isNull check.
        p.setBarcode(cur.getString(0));

        // Booleans are stored as integers and any value above 0 reads as true. isNull is tested
        // first because getInt returns 0 for NULL, which would turn an unknown value into false.
        p.setUsed(cur.isNull(1) ? null : cur.getInt(1) > 0);

        p.setKekemekeCardId(cur.getString(2));

        p.setPoints(cur.isNull(3) ? null : cur.getInt(3));

        // The id is stored as UUID text. A value that is not a valid UUID makes UUID.fromString
        // throw, and the calling read method logs the error and skips the rest of the result.
        p.setId(cur.getString(4) != null ? UUID.fromString(cur.getString(4)) : null );

        p.setInternalID(cur.isNull(5) ? null : cur.getLong(5));

        // Dates are stored as epoch milliseconds, the same getTime() values the insert builder
        // writes; for example 86400000 reads back as one day after 1970-01-01 UTC.
        p.setCreatedAt(cur.isNull(6) ? null : new Date(cur.getLong(6)));

        p.setUpdatedAt(cur.isNull(7) ? null : new Date(cur.getLong(7)));

        p.setLastSyncAt(cur.isNull(8) ? null : new Date(cur.getLong(8)));

        p.setSyncOrder(cur.isNull(9) ? null : cur.getLong(9));

        p.setActive(cur.isNull(10) ? null : cur.getInt(10) > 0);

        p.setSynced(cur.isNull(11) ? null : cur.getInt(11) > 0);

        p.setReadOnly(cur.isNull(12) ? null : cur.getInt(12) > 0);

        // Enum.valueOf needs the exact constant name as written by toString in
        // getInsertBarcodeInfo; any other text throws IllegalArgumentException. All earlier fields
        // of the bean are already set by then.
        p.setSource(cur.getString(13) != null ? PushableAbstractBean.Source.valueOf(cur.getString(13)) : null );
        return p;
    }

    /**
     * Create Empty Instance of BarcodeInfo
     *
     * @return BarcodeInfo
     */
    public static BarcodeInfo createEmpty(Cursor cur) {
        BarcodeInfo p = new BarcodeInfo();

        // The setter is chosen from the storage type of the single id column. A NULL id matches no
        // case, so the bean comes back with no id set.
        switch(cur.getType(0)){
            case Cursor.FIELD_TYPE_INTEGER:
                p.setId(cur.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                p.setId(cur.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                // The string id goes to setId(Object); no overload takes a String.
                p.setId(cur.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                p.setId(cur.getBlob(0));
                break;
        }

        return p;
    }

    /**
     * Fetch one record on database
     * @return BarcodeInfo
     */
    public static BarcodeInfo getBarcodeInfo(UUID id){

        Cursor results = null;
        try
        {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            // A UUID's text holds only hex digits and hyphens, so it cannot contain a quote. A
            // null id throws NullPointerException here, inside the try, so the method logs it and
            // returns null.
            q.appendWhere("id = \""+id.toString()+"\"");
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // This overload takes no limit argument; the method relies on moveToFirst below to use
            // only one row.
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    null);

            // Only the first row is read. If several rows share the id, the rest are ignored.
            if (results.moveToFirst())
            {
                return createBean(results, null, false);
            }
        }

        catch(Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if(results != null)
            {
                results.close();
            }
        }
        // Reached when no row matches or any step above threw.
        return null;
    }

    /**
     * Fetch records on database with conditions
     * @param where String
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return List<BarcodeInfo>
    */
    public static List<BarcodeInfo> get(String where, String orderBy, int limit, int offset){

        List<BarcodeInfo> pList = new ArrayList<BarcodeInfo>();
        Cursor results = null;

        // SQLite reads "offset,count" as LIMIT offset, count. For example, limit 50 and offset 100
        // give "100,50", which returns rows 101 to 150 of the ordered result. A limit of 0 or
        // less, or a negative offset, leaves limitStr null, and then every matching row is
        // returned.
        String limitStr = null;
        if(limit > 0 && offset > -1){
            limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
        }

        try{

            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            // The where text is appended unchanged, as in countOf.
            q.appendWhere(where);
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limitStr);

            // If createBean throws part-way, the catch below keeps the rows already added, so the
            // list can be shorter than the match count.
            while(results.moveToNext()){
                pList.add(createBean(results, null, false));
            }

        } catch(Exception ex){
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if(results != null)
               results.close();
        }

        return pList;
    }

    /**
     * Fetch records on database with conditions and full initialized
     * @param where String
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return List<BarcodeInfo>
     */
    public static List<BarcodeInfo> getFull(String where, String orderBy, int limit, int offset){

        // Uses the same query, paging and error handling as the paged get; only the flag passed to
        // createBean differs.
        List<BarcodeInfo> pList = new ArrayList<BarcodeInfo>();
        Cursor results = null;

        String limitStr = null;
        if(limit > 0 && offset > -1){
            limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
        }

        try{

            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            q.appendWhere(where);
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limitStr);

            while(results.moveToNext()){
                pList.add(createBean(results, null, true));
            }

        } catch(Exception ex){
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if(results != null)
               results.close();
        }

        return pList;
    }

    /**
     * Fetch records on database
     * @param where String
     * @param orderBy String
     * @return List<BarcodeInfo>
     */
    public static List<BarcodeInfo> get(String where, String orderBy){

        // No limit is applied, so every matching row is loaded into memory at once.
        List<BarcodeInfo> pList = new ArrayList<BarcodeInfo>();
        Cursor results = null;
        try
        {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            q.appendWhere(where);
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    null);

            while(results.moveToNext()){
                pList.add(createBean(results, null, false));
            }

        }
        catch(Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if(results != null)
            {
                results.close();
            }
        }

        return pList;
    }

    /**
     * Fetch records on database with full initialized
     * @param where String
     * @param orderBy String
     * @return List<BarcodeInfo>
     */
    public static List<BarcodeInfo> getFull(String where, String orderBy){

        // Has the same unpaged query as get(where, orderBy) and passes true to createBean.
        List<BarcodeInfo> pList = new ArrayList<BarcodeInfo>();
        Cursor results = null;
        try
        {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            q.appendWhere(where);
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    null);

            while(results.moveToNext()){
                pList.add(createBean(results, null, true));
            }

        }
        catch(Exception ex)
        {
            Log.e("TableWelroRia", ex.toString());
        }
        finally
        {
            if(results != null)
            {
                results.close();
            }
        }

        return pList;
    }

    /**
     * Fetch all records on database
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return List<BarcodeInfo>
     */
    public static List<BarcodeInfo> getAll(String orderBy, int limit, int offset){
        // Reads the whole table with no condition and pages it with the same offset,count rule as
        // get.
        List<BarcodeInfo> pList = new ArrayList<BarcodeInfo>();
        Cursor results = null;

        String limitStr = null;
        if(limit > 0 && offset > -1){
            limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
        }

        try{

            // No appendWhere is called, so every row of barcode_infos is read.
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limitStr);

            while(results.moveToNext()){
                pList.add(createBean(results, null, false));

            }

        } catch(Exception ex){
            Log.e("TableWelroRia", ex.toString());

        } finally {
            if(results != null)
                results.close();
        }

        return pList;
    }

    /**
     * Fetch all records on database with full initialized
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return List<BarcodeInfo>
     */
    public static List<BarcodeInfo> getFullAll(String orderBy, int limit, int offset){
        // Has the same query and paging as getAll, passing true to createBean.
        List<BarcodeInfo> pList = new ArrayList<BarcodeInfo>();
        Cursor results = null;

        String limitStr = null;
        if(limit > 0 && offset > -1){
            limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
        }

        try{

            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            results = q.query(
                    db,
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limitStr);

            while(results.moveToNext()){
                pList.add(createBean(results, null, true));

            }

        } catch(Exception ex){
            Log.e("TableWelroRia", ex.toString());

        } finally {
            if(results != null)
                results.close();
        }

        return pList;
    }

    /**
     * Fetch records on database with conditions
     * @param where String
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return List<WelroRiaInterface>
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset){

        // The list is typed WelroRiaInterface; adding createEmpty's results compiles only because
        // BarcodeInfo is assignable to it.
        List<WelroRiaInterface> pList = new ArrayList<WelroRiaInterface>();
        Cursor results = null;

        String limitStr = null;
        if(limit > 0 && offset > -1){
            limitStr = String.valueOf(offset) + "," + String.valueOf(limit);
        }

        try{

            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("barcode_infos");
            q.appendWhere(where);
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Only the id column is fetched, so the beans carry just an id, set through
            // createEmpty.
            results = q.query(
                    db,
                    selectID,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limitStr);

            while(results.moveToNext()){
                pList.add(createEmpty(results));
            }

        } catch(Exception ex){
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if(results != null)
               results.close();
        }

        return pList;
    }

    /**
     * Fetch first record on database with condition
     * @param where String
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return BarcodeInfo
     */
    public static BarcodeInfo getFirst(String where, String orderBy, int limit, int offset){

        // All requested rows are loaded and only the first is kept, so callers should pass limit
        // 1. With limit 0 every matching row is loaded just to return one.
        List<BarcodeInfo> pList = get(where, orderBy, limit, offset);
        BarcodeInfo p = null;
        // An empty list, whether from no match or from a logged error, gives null.
        if(pList.size() > 0){
            p = pList.get(0);
        }

        return p;
    }

    /**
     * Fetch first record on database with condition and full initialized
     * @param where String
     * @param orderBy String
     * @param limit int
     * @param offset int
     * @return BarcodeInfo
     */
    public static BarcodeInfo getFirstFull(String where, String orderBy, int limit, int offset){

        // Behaves like the paged getFirst, but loads the rows through getFull.
        List<BarcodeInfo> pList = getFull(where, orderBy, limit, offset);
        BarcodeInfo p = null;
        if(pList.size() > 0){
            p = pList.get(0);
        }

        return p;
    }

    /**
     * Fetch first record on database with condition
     * @param where String
     * @param orderBy String
     * @return BarcodeInfo
     */
    public static BarcodeInfo getFirst(String where, String orderBy){

        // With no limit, every matching row is built as a bean before the first is taken.
        List<BarcodeInfo> pList = get(where, orderBy);
        BarcodeInfo p = null;
        if(pList.size() > 0){
            p = pList.get(0);
        }

        return p;
    }

    /**
     * Fetch first record on database with conditions and full initialized
     * @param where String
     * @param orderBy String
     * @return BarcodeInfo
     */
    public static BarcodeInfo getFirstFull(String where, String orderBy){

        // Loads every matching row through getFull and returns the first, or null when there is
        // none.
        List<BarcodeInfo> pList = getFull(where, orderBy);
        BarcodeInfo p = null;
        if(pList.size() > 0){
            p = pList.get(0);
        }

        return p;
    }

    /**
     * Assign entities prop into insert builder
     * @param pList List<BarcodeInfo>
     * @return WelroRiaInsertBuilder
     */
    public static WelroRiaInsertBuilder getInsertBarcodeInfo(List<BarcodeInfo> pList){
        // Each bean contributes the same fourteen put calls in the same order, so every row the
        // builder holds has the same column set.
        WelroRiaInsertBuilder ib = new WelroRiaInsertBuilder();

        for(BarcodeInfo p : pList)
        {
            // DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any inner
            // quote. The builder therefore receives ready SQL literals for strings, while numbers
            // and booleans go in as raw values.
            ib.put("barcode", p.getBarcode() != null ? DatabaseUtils.sqlEscapeString(p.getBarcode()) : null);
            ib.put("used", p.isUsed());
            ib.put("kekemeke_card_id", p.getKekemekeCardId() != null ? DatabaseUtils.sqlEscapeString(p.getKekemekeCardId()) : null);
            ib.put("points", p.getPoints());
            // The UUID is written as quoted text, which is the form createBean and getBarcodeInfo
            // expect.
            ib.put("id", p.getId() != null ? DatabaseUtils.sqlEscapeString(p.getId().toString()) : null);
            ib.put("_id", p.getInternalID());
            // Dates become epoch milliseconds, which createBean turns back into Date objects.
            ib.put("created_at", p.getCreatedAt() != null ? p.getCreatedAt().getTime() : null);
            ib.put("updated_at", p.getUpdatedAt() != null ? p.getUpdatedAt().getTime() : null);
            ib.put("sync_record_last_update", p.getLastSyncAt() != null ? p.getLastSyncAt().getTime() : null);
            ib.put("sync_order_column", p.getSyncOrder());
            ib.put("active", p.isActive());
            ib.put("is_synced", p.isSynced());
            ib.put("is_read_only", p.isReadOnly());
            ib.put("source", p.getSource() != null ? DatabaseUtils.sqlEscapeString(p.getSource().toString()) : null);

            // Marks the end of one bean's values; persist relies on this boundary to split values
            // into rows.
            ib.endBean();

        }

        return ib;
    }

    /**
     * Assign entity prop into insert builder
     * @param p BarcodeInfo
     * @return WelroRiaInsertBuilder
     */
    public static WelroRiaInsertBuilder getInsertBarcodeInfo(BarcodeInfo p){

        // Builds a builder holding one row, with the same columns and escaping as the list
        // version.
        WelroRiaInsertBuilder ib = new WelroRiaInsertBuilder();
        ib.put("barcode", p.getBarcode() != null ? DatabaseUtils.sqlEscapeString(p.getBarcode()) : null);
        ib.put("used", p.isUsed());
        ib.put("kekemeke_card_id", p.getKekemekeCardId() != null ? DatabaseUtils.sqlEscapeString(p.getKekemekeCardId()) : null);
        ib.put("points", p.getPoints());
        ib.put("id", p.getId() != null ? DatabaseUtils.sqlEscapeString(p.getId().toString()) : null);
        ib.put("_id", p.getInternalID());
        ib.put("created_at", p.getCreatedAt() != null ? p.getCreatedAt().getTime() : null);
        ib.put("updated_at", p.getUpdatedAt() != null ? p.getUpdatedAt().getTime() : null);
        ib.put("sync_record_last_update", p.getLastSyncAt() != null ? p.getLastSyncAt().getTime() : null);
        ib.put("sync_order_column", p.getSyncOrder());
        ib.put("active", p.isActive());
        ib.put("is_synced", p.isSynced());
        ib.put("is_read_only", p.isReadOnly());
        ib.put("source", p.getSource() != null ? DatabaseUtils.sqlEscapeString(p.getSource().toString()) : null);

        ib.endBean();
        return ib;
    }

    /**
     * Bulk Persist records
     * @param pList List<BarcodeInfo>
     * @throws java.sql.SQLException
     */
    public static void persist(List<BarcodeInfo> pList) throws SQLException {

        // An empty list is skipped entirely, so no INSERT without VALUES is ever built.
        if(!pList.isEmpty()){
            long _st = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder ib = getInsertBarcodeInfo(pList);
            List<String> sqlStatements = new ArrayList<String>();

            // insert in chunks of 20 rows per statement
            do
            {
                // With INSERT OR REPLACE, a row that clashes on a unique or primary key is deleted
                // and the new row is written in its place, so persisting an existing bean
                // overwrites it.
                String sqlBegin = "INSERT OR REPLACE INTO " + "barcode_infos" + " " + ib.getColumns()+ " VALUES ";
                // The do-while runs at least once and keeps taking value groups until isNext
                // reports none remain.
                String values = ib.getNumberOfValues(20);

                String sql = sqlBegin + values + ";";
                sqlStatements.add(sql);
            }
            while(ib.isNext());


            // Statements are all built before any run. No transaction is opened here, so unless
            // the caller holds one, each statement commits on its own, and an exception leaves the
            // earlier chunks written.
            for(String sql : sqlStatements)
            {
                db.execSQL(sql);
            }

            long _end = System.currentTimeMillis();
            // Logs the elapsed time in milliseconds for the whole batch.
            Log.i("TableWelroRia", "Persist bean: " + (_end - _st) );

        }
    }

    /**
     * Persist single entity
     * @param p BarcodeInfo
     * @throws java.sql.SQLException
     */
    public static void persist(BarcodeInfo p) throws SQLException {

        // A null bean does nothing and does not throw.
        if(p != null)
        {
            long _st = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder ib = getInsertBarcodeInfo(p);

            String sqlBegin = "INSERT OR REPLACE INTO " + "barcode_infos" + " " + ib.getColumns()+ " VALUES ";
            // The builder holds exactly one row, so one value group makes up the whole statement.
            String values = ib.getNumberOfValues(1);

            String sql = sqlBegin + values + ";";
            db.execSQL(sql);

            long _end = System.currentTimeMillis();
            Log.i("TableWelroRia", "Persist bean: " + (_end - _st) );

        }
    }

    /**
     * Refresh entity refill its property from the database
     */
    public static BarcodeInfo refresh(BarcodeInfo p){
        Cursor results = null;
        // A null bean skips the query and returns null.
        if(p != null){
            try
            {
                SQLiteQueryBuilder q = new SQLiteQueryBuilder();
                q.setTables("barcode_infos");
                // A bean with a null id throws NullPointerException here, inside the try, so it is
                // logged and null is returned.
                q.appendWhere("id = \""+p.getId().toString()+"\"");
                SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
                results = q.query(
                        db,
                        select,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (results.moveToFirst())
                {
                    // Returns the same instance that was passed in, now filled from the row. When
                    // no row matches, null is returned and p is left unchanged.
                    return createBean(results, p, false);
                }
            }
            catch(Exception ex)
            {
                // If createBean fails part-way, fields of p set before the failure keep their new
                // values even though null is returned.
                Log.e("TableWelroRia", ex.toString());
            }
            finally
            {
                if(results != null)
                {
                    results.close();
                }
            }
        }

        return null;
    }

    /**
     * Refresh entity and refill its property from the database
     */
    public static BarcodeInfo refreshFull(BarcodeInfo p){
        // Runs the same lookup as refresh and also fills p in place.
        Cursor results = null;
        if(p != null){
            try
            {
                SQLiteQueryBuilder q = new SQLiteQueryBuilder();
                q.setTables("barcode_infos");
                q.appendWhere("id = \""+p.getId().toString()+"\"");
                SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
                results = q.query(
                        db,
                        select,
                        null,
                        null,
                        null,
                        null,
                        null);

                if (results.moveToFirst())
                {
                    // Passes false to createBean, exactly as refresh does.
                    return createBean(results, p, false);
                }
            }
            catch(Exception ex)
            {
                Log.e("TableWelroRia", ex.toString());
            }
            finally
            {
                if(results != null)
                {
                    results.close();
                }
            }
        }

        return null;
    }

    /**
     * Bulk Update records
     * @param updBuilder WelroRiaUpdateBuilder
     * @param where String
     * @throws java.sql.SQLException
     */
    public static void update(WelroRiaUpdateBuilder updBuilder, String where) throws SQLException {

        // A null where skips the update, so this overload cannot update every row.
        if(where != null)
        {
            long _st = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            // The SET text from the builder is placed in the statement unchanged, as is where.
            String set = updBuilder.build();
            String sql = "UPDATE " + "barcode_infos" + " SET " + set + " WHERE " + where + ";";

            db.execSQL(sql);

            long _end = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (_end - _st) );
        }
    }

    /**
     * Update single entity
     * @param updBuilder WelroRiaUpdateBuilder
     * @param p BarcodeInfo
     * @throws java.sql.SQLException
     */
    public static void update(WelroRiaUpdateBuilder updBuilder, BarcodeInfo p) throws SQLException
    {
        if(p != null)
        {
            long _st = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            String set = updBuilder.build();
            // The id is written in single quotes. A null id turns into the text 'null', which
            // matches no UUID row, so nothing is updated.
            String sql = "UPDATE " + "barcode_infos" + " SET " + set + " WHERE " + "id" + "='" + p.getId() + "'" + ";";

            db.execSQL(sql);

            long _end = System.currentTimeMillis();
            Log.i("TableWelroRia", "Update bean: " + (_end - _st) );
        }
    }

    /**
     * Create Array of attributes for push
     * @return JSONArray
     * @throws JSONException
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        // Names are listed in the same order as the values in getPushableRow, and a receiver pairs
        // them by position. The push form leaves out id, _id, the sync columns, is_synced and
        // is_read_only.
        JSONArray attrs = new JSONArray();
        attrs.put("barcode");
        attrs.put("used");
        attrs.put("kekemeke_card_id");
        attrs.put("points");
        attrs.put("created_at");
        attrs.put("updated_at");
        attrs.put("active");
        attrs.put("source");
        return attrs;
    }

    /**
     * Create Array of attributes for pull
     * @return JSONArray
     * @throws JSONException
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        // Unlike the push list, this one includes id, sync_record_last_update and
        // sync_order_column, which parseBean reads.
        JSONArray attrs = new JSONArray();
        attrs.put("barcode");
        attrs.put("used");
        attrs.put("kekemeke_card_id");
        attrs.put("points");
        attrs.put("id");
        attrs.put("created_at");
        attrs.put("updated_at");
        attrs.put("sync_record_last_update");
        attrs.put("sync_order_column");
        attrs.put("active");
        attrs.put("source");
        return attrs;
    }

    /**
     * Create Array of values for push
     * @param p BarcodeInfo
     * @return JSONArray
     * @throws JSONException
     */
    public static JSONArray getPushableRow(BarcodeInfo p, WelroRiaDateInferface dt) throws JSONException {
        // Values are positional and must match getPushableAttributes one for one. Adding or
        // removing a field here needs the same change there.
        JSONArray vals = new JSONArray();
        vals.put(p.getBarcode() != null ? p.getBarcode() : null);
        vals.put(p.isUsed());
        vals.put(p.getKekemekeCardId() != null ? p.getKekemekeCardId() : null);
        vals.put(p.getPoints());
        // Dates are converted by the caller-supplied dt; a null date is put as null.
        vals.put(p.getCreatedAt() != null ? dt.parse(p.getCreatedAt()) : null);
        vals.put(p.getUpdatedAt() != null ? dt.parse(p.getUpdatedAt()) : null);
        vals.put(p.isActive());
        vals.put(p.getSource() != null ? p.getSource().toString() : null);
        return vals;
    }

    /**
     * Create JSON object for push
     * @param p BarcodeInfo
     * @return JSONObject
     * @throws JSONException
     */
    public static JSONObject getJSONObject(BarcodeInfo p, WelroRiaDateInferface dt) throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // object rather than sent as JSON null.
        JSONObject obj = new JSONObject();
        obj.put("barcode", p.getBarcode() != null ? p.getBarcode() : null);
        obj.put("used", p.isUsed());
        obj.put("kekemeke_card_id", p.getKekemekeCardId() != null ? p.getKekemekeCardId() : null);
        obj.put("points", p.getPoints());
        obj.put("created_at", p.getCreatedAt() != null ? dt.parse(p.getCreatedAt()) : null);
        obj.put("updated_at", p.getUpdatedAt() != null ? dt.parse(p.getUpdatedAt()) : null);
        obj.put("active", p.isActive());
        obj.put("source", p.getSource() != null ? p.getSource().toString() : null);
        return obj;
    }

    /***
     * Parse JSON and init properties
     * @param obj JSONObject
     * @param df DateFormat
     * @return BarcodeInfo
     * @throws Exception
     */
    public static BarcodeInfo parseBean(JSONObject obj, DateFormat df) throws Exception{

        BarcodeInfo p = new BarcodeInfo();
        p.setBarcode(!obj.isNull("barcode") ? obj.getString("barcode") : null);
        // getBoolean and getInt throw JSONException when the key is missing or null. used, points
        // and active are therefore required, while the text, id, date and sync fields are optional
        // through isNull.
        p.setUsed(obj.getBoolean("used"));
        p.setKekemekeCardId(!obj.isNull("kekemeke_card_id") ? obj.getString("kekemeke_card_id") : null);
        p.setPoints(obj.getInt("points"));
        // A non-null id must be a valid UUID string, or UUID.fromString throws.
        p.setId(!obj.isNull("id") ? UUID.fromString(obj.getString("id")) : null);
        // Dates must match the caller's DateFormat; text in any other form throws ParseException
        // out of this method.
        p.setCreatedAt(!obj.isNull("created_at") ? df.parse(obj.getString("created_at")) : null);
        p.setUpdatedAt(!obj.isNull("updated_at") ? df.parse(obj.getString("updated_at")) : null);
        p.setLastSyncAt(!obj.isNull("sync_record_last_update") ? df.parse(obj.getString("sync_record_last_update")) : null);
        p.setSyncOrder(!obj.isNull("sync_order_column") ? obj.getLong("sync_order_column") : null);
        p.setActive(obj.getBoolean("active"));
        // _id, is_synced and is_read_only are never read from the JSON, so they keep the values a
        // new BarcodeInfo starts with.
        p.setSource(!obj.isNull("source") ? PushableAbstractBean.Source.valueOf(obj.getString("source")) : null);

        return p;
    }
}

/*
 * Maps rows of the invoice_settings SQLite table to and from InvoiceSettings beans, and beans to
 * and from JSON. Reads build a SQLiteQueryBuilder query over WelroRiaDatabaseHelper.getDB() using
 * the select columns, then turn each cursor row into a bean through createBean, which reads cells
 * by position; each getFirst variant takes the head of a list query. Writes go the other way:
 * getInsertInvoiceSettings collects escaped values in a WelroRiaInsertBuilder, persist turns them
 * into INSERT OR REPLACE statements, and update runs a SET clause built elsewhere. Read methods
 * log failures and return empty or partial lists, null or zero, while write methods let execSQL
 * errors reach the caller. The JSON helpers pair attribute name lists with matching value rows and
 * objects, and parseBean builds a bean from a JSON object.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.InvoiceSettings;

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
 * Holds no per-call state; the only fields are the two column arrays, and each read opens its own
 * cursor and closes it before returning.
 */
public class InvoiceSettingsTableWelroRia
{
    /**
     * Column list for every full-row read, shared by each method that passes it. Its order is the
     * contract with createBean, which reads cell 0 as prefix through cell 18 as active, and with
     * the put order in getInsertInvoiceSettings; inserting or moving a name here shifts every
     * index there.
     */
    public static String[] select = new String[] {"prefix", "number_format", "payment_term", "name", "street", "post_code", "city", "nip", "phone", "apartment_number", "house_number", "floor_number", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};
    /**
     * Single-column projection used by getEmpty, so createEmpty always finds the id at cell 0.
     */
    public static String[] selectID = new String[] {"id"};

    /**
     * Fills beanReturn from the cursor's current row, or a new bean when beanReturn is null, and
     * returns it. The cursor must already sit on a row and must have been queried with the select
     * projection, since every cell is read by index.
     */
    public static InvoiceSettings createBean(Cursor cursor, InvoiceSettings beanReturn, boolean full)
    {
        if(beanReturn == null)
        {
            beanReturn = new InvoiceSettings();
        }
        beanReturn.setPrefix(cursor.getString(0));
        beanReturn.setNumberFormat(cursor.getString(1));
        // Numeric cells are checked with isNull first because getInt and getLong return 0 for a
        // NULL cell, which would make an unset payment term look like a term of 0; string cells
        // need no check since getString gives null there.
        beanReturn.setPaymentTerm(!cursor.isNull(2) ? cursor.getInt(2) : null);
        beanReturn.setName(cursor.getString(3));
        beanReturn.setStreet(cursor.getString(4));
        beanReturn.setPostCode(cursor.getString(5));
        beanReturn.setCity(cursor.getString(6));
        beanReturn.setNip(cursor.getString(7));
        beanReturn.setPhone(cursor.getString(8));
        beanReturn.setApartamentNumber(cursor.getString(9));
        beanReturn.setBuildingNumber(cursor.getString(10));
        beanReturn.setFloorNumber(cursor.getString(11));
        // The id column holds UUID text; a value not in UUID form makes UUID.fromString throw
        // IllegalArgumentException, which stops the caller's read at this row, and list callers
        // then return only the beans built before it.
        beanReturn.setId(cursor.getString(12) != null ? UUID.fromString(cursor.getString(12)) : null);
        beanReturn.setInternalID(!cursor.isNull(13) ? cursor.getLong(13) : null);
        // Timestamps are stored as epoch milliseconds, the same getTime() values
        // getInsertInvoiceSettings writes, so a round trip keeps millisecond precision; for
        // example a stored 1000 reads back as one second after the epoch.
        beanReturn.setCreatedAt(!cursor.isNull(14) ? new Date(cursor.getLong(14)) : null);
        beanReturn.setUpdatedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null);
        beanReturn.setLastSyncAt(!cursor.isNull(16) ? new Date(cursor.getLong(16)) : null);
        beanReturn.setSyncOrder(!cursor.isNull(17) ? cursor.getLong(17) : null);
        // Any stored integer above 0 reads as true, while 0 or a negative value reads as false; a
        // NULL cell passes null to setActive.
        beanReturn.setActive(!cursor.isNull(18) ? cursor.getInt(18) > 0 : null);
        return beanReturn;
    }

    /**
     * Builds a bean that carries only its id, taken from cell 0 of a row queried with selectID.
     * The branch follows the cell's storage type, so a row whose id is NULL matches no case and
     * yields a bean with no id set.
     */
    public static InvoiceSettings createEmpty(Cursor cursor)
    {
        InvoiceSettings bean = new InvoiceSettings();
        switch(cursor.getType(0))
        {
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                // The string id goes to setId(Object); no overload takes a String.
                bean.setId(cursor.getString(0));
                break;
        }
        return bean;
    }

    /**
     * Returns every row, or one page of rows when limit and offset allow, ordered by order, which
     * goes straight into ORDER BY; a null order means no ordering.
     */
    public static List<InvoiceSettings> getAll(String order,int limit, int offset)
    {
        Cursor cursor = null;
        List<InvoiceSettings> beans = new ArrayList<InvoiceSettings>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");

            // The limit string uses SQLite's offset,count form: limit 20 and offset 40 give
            // "40,20", which skips 40 rows and returns the next 20. A limit of 0 or less, or an
            // offset below 0, sends null and returns all rows.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? ((offset) + "," +limit ) : null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createBean(cursor, null, false));
            }
        }
        catch (Exception e)
        {
            // A failure is only logged; the list comes back holding whatever rows were converted
            // before it, so an empty result can mean either no rows or an error.
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            // Closing in finally releases the cursor on both the normal and the error path; the
            // beans were already filled, so they stay usable after the close.
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * Same paging and error rules as getAll, restricted by where.
     */
    public static List<InvoiceSettings> get(String where, String order, int limit, int offset)
    {
        Cursor cursor = null;
        List<InvoiceSettings> beans = new ArrayList<InvoiceSettings>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            // where is added to the WHERE clause verbatim, so it must be complete SQL with any
            // string literals already quoted and escaped by the caller; it is not bound as an
            // argument.
            queryBuilder.appendWhere((where));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? ((offset) + "," +limit ) : null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createBean(cursor, null, false));
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * Runs the paged get and returns its first bean, or null when the page is empty or the query
     * failed; limit and offset still shape the page, so limit 1 with offset 5 returns the sixth
     * matching row under order.
     */
    public static InvoiceSettings getFirst(String where, String order, int limit, int offset)
    {
        List<InvoiceSettings> list = InvoiceSettingsTableWelroRia.get(where, order, limit, offset);
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Unpaged form of get: all rows matching where, under the same logging rule on failure.
     */
    public static List<InvoiceSettings> get(String where, String order)
    {
        Cursor cursor = null;
        List<InvoiceSettings> beans = new ArrayList<InvoiceSettings>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere((where));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createBean(cursor, null, false));
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * Returns the first row of the unpaged query, so all matching rows are read and converted
     * before the rest are dropped.
     */
    public static InvoiceSettings getFirst(String where, String order)
    {
        List<InvoiceSettings> list = InvoiceSettingsTableWelroRia.get(where, order);
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Re-reads the row whose id equals beanReturn's id and overwrites beanReturn's fields in
     * place, returning that same object. It returns null when beanReturn is null, when no row
     * matches, or when beanReturn has no id, since getId().toString() then throws
     * NullPointerException and the catch logs it. When no row matches, the bean passed in is left
     * unchanged.
     */
    public static InvoiceSettings refresh(InvoiceSettings beanReturn)
    {
        Cursor cursor = null;
        try
        {
            if(beanReturn != null)
            {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("invoice_settings");
                // The id is written inside double quotes; SQLite takes a double-quoted token as a
                // string literal when it names no column, so this compares id with the UUID text.
                queryBuilder.appendWhere(("id = \""+beanReturn.getId().toString()+"\""));

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                // Only the first row the query yields is copied into the bean; any further matches
                // are ignored.
                if(cursor.moveToFirst()) return InvoiceSettingsTableWelroRia.createBean(cursor, beanReturn, false);
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Performs the same lookup and in-place copy as refresh, with the same null results.
     */
    public static InvoiceSettings refreshFull(InvoiceSettings beanReturn)
    {
        Cursor cursor = null;
        try
        {
            if(beanReturn != null)
            {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("invoice_settings");
                queryBuilder.appendWhere( ("id = \""+beanReturn.getId().toString()+"\""));

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if(cursor.moveToFirst()) return InvoiceSettingsTableWelroRia.createBean(cursor, beanReturn, false);
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Looks up one bean by primary key and returns a new object, or null when no row matches or
     * the read fails; a null key throws NullPointerException inside the try, which is logged and
     * also yields null.
     */
    public static InvoiceSettings getFull(UUID primaryKey)
    {
        Cursor cursor = null;
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere(("id = \""+primaryKey.toString()+"\""));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if(cursor.moveToFirst()) return InvoiceSettingsTableWelroRia.createBean(cursor, null, true);
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Paged read of all rows like getAll, building each bean with full set to true.
     */
    public static List<InvoiceSettings> getFullAll(String order,int limit, int offset)
    {
        Cursor cursor = null;
        List<InvoiceSettings> beans = new ArrayList<InvoiceSettings>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? ((offset) + "," +limit ) : null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createBean(cursor, null, true));
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * Paged, filtered read like the four-argument get, passing full as true to createBean.
     */
    public static List<InvoiceSettings> getFull(String where, String order, int limit, int offset)
    {
        Cursor cursor = null;
        List<InvoiceSettings> beans = new ArrayList<InvoiceSettings>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere((where));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? ((offset) + "," +limit ) : null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createBean(cursor, null, true));
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * First bean of the paged getFull, or null when it returns nothing.
     */
    public static InvoiceSettings getFirstFull(String where, String order, int limit, int offset)
    {
        List<InvoiceSettings> list = InvoiceSettingsTableWelroRia.getFull(where, order, limit, offset);
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Unpaged, filtered read returning all matches under order.
     */
    public static List<InvoiceSettings> getFull(String where, String order)
    {
        Cursor cursor = null;
        List<InvoiceSettings> beans = new ArrayList<InvoiceSettings>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere((where));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createBean(cursor, null, true));
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * First bean of the unpaged getFull, or null when nothing matches or the read fails.
     */
    public static InvoiceSettings getFirstFull(String where, String order)
    {
        List<InvoiceSettings> list = InvoiceSettingsTableWelroRia.getFull(where, order);
        return (list.size() > 0) ? list.get(0) : null;
    }


    /**
     * Returns id-only beans for rows matching where, typed as WelroRiaInterface, which
     * InvoiceSettings must implement for the add to compile. Only the id column is fetched, so no
     * other field is read; paging and error handling follow get.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset)
    {
        Cursor cursor = null;
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere((where));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, (limit > 0 && offset > -1) ? ((offset) + "," +limit ) : null);
            while(cursor.moveToNext())
            {
                beans.add(InvoiceSettingsTableWelroRia.createEmpty(cursor));
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return beans;
    }

    /**
     * Writes every bean in the list with INSERT OR REPLACE, so a bean whose key collides with an
     * existing row replaces that whole row rather than merging into it. An empty list does
     * nothing, and a null list throws NullPointerException at isEmpty. Errors from execSQL are not
     * caught here, and statements that ran before a failure stay applied, since this method opens
     * no transaction.
     */
    public static void persist(List<InvoiceSettings> beans) throws SQLException
    {
        if(!beans.isEmpty())
        {
            long t = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = InvoiceSettingsTableWelroRia.getInsertInvoiceSettings(beans);
            ArrayList<String> sqlRows = new ArrayList<String>();
            do
            {
                // Each pass asks the builder for its column list and for 20 value groups and wraps
                // them in one statement, continuing while isNext reports more; the do-while form
                // builds at least one statement even for a single bean.
                String sql = "INSERT OR REPLACE INTO "+"invoice_settings"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(20)+";";
                sqlRows.add(sql);
            }
            while(builder.isNext());

            // All statements are built before any runs, so a failure while building leaves the
            // table untouched; the log line reports the milliseconds spent building and running
            // together.
            for(String sqlRow: sqlRows) db.execSQL(sqlRow);
            Log.i("TableWelroRia", "Persist bean: " +(System.currentTimeMillis()-t));
        }
    }

    /**
     * Single-bean form of persist with the same replace rule; a null bean is skipped, and the
     * builder is asked for one value group.
     */
    public static void persist(InvoiceSettings bean) throws SQLException
    {
        if(bean != null)
        {
            long t = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = InvoiceSettingsTableWelroRia.getInsertInvoiceSettings(bean);
            String sql = "INSERT OR REPLACE INTO "+"invoice_settings"+" "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(1)+";";
            db.execSQL(sql);
            Log.i("TableWelroRia", "Persist bean: " +(System.currentTimeMillis()-t));
        }
    }

    /**
     * Collects one set of 19 column values per bean, in the order of select, calling endBean after
     * each bean. Text values go through DatabaseUtils.sqlEscapeString, which wraps them in single
     * quotes and doubles any quote inside, so persist can splice them into SQL; numbers and dates
     * are put unquoted, and a null field is put as null.
     */
    public static WelroRiaInsertBuilder getInsertInvoiceSettings(List<InvoiceSettings> beans)
    {
        WelroRiaInsertBuilder builderReturn = new WelroRiaInsertBuilder();
        for(InvoiceSettings bean: beans)
        {
            // For example a prefix of O'K is put as 'O''K', which SQLite reads back as the
            // original text.
            builderReturn.put(("prefix"), bean.getPrefix() != null ? DatabaseUtils.sqlEscapeString(bean.getPrefix()):null);
            builderReturn.put(("number_format"), bean.getNumberFormat() != null ? DatabaseUtils.sqlEscapeString(bean.getNumberFormat()):null);
            builderReturn.put(("payment_term"), bean.getPaymentTerm() != null ? bean.getPaymentTerm():null);
            builderReturn.put(("name"), bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()):null);
            builderReturn.put(("street"), bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()):null);
            builderReturn.put(("post_code"), bean.getPostCode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostCode()):null);
            builderReturn.put(("city"), bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()):null);
            builderReturn.put(("nip"), bean.getNip() != null ? DatabaseUtils.sqlEscapeString(bean.getNip()):null);
            builderReturn.put(("phone"), bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()):null);
            builderReturn.put(("apartment_number"), bean.getApartamentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartamentNumber()):null);
            builderReturn.put(("house_number"), bean.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getBuildingNumber()):null);
            builderReturn.put(("floor_number"), bean.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getFloorNumber()):null);
            // The UUID is escaped as text, matching the text form createBean parses back with
            // UUID.fromString.
            builderReturn.put(("id"), bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()):null);
            builderReturn.put(("_id"), bean.getInternalID() != null ? bean.getInternalID():null);
            // Dates are put as epoch milliseconds from getTime(), the form createBean turns back
            // into Date.
            builderReturn.put(("created_at"), bean.getCreatedAt() != null ? bean.getCreatedAt().getTime():null);
            builderReturn.put(("updated_at"), bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime():null);
            builderReturn.put(("sync_record_last_update"), bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime():null);
            builderReturn.put(("sync_order_column"), bean.getSyncOrder() != null ? bean.getSyncOrder():null);
            builderReturn.put(("active"), bean.isActive());
            builderReturn.endBean();
        }
        return builderReturn;
    }

    /**
     * Same column mapping as the list form for one bean; a null bean throws NullPointerException
     * at its first getter, so persist checks for null before calling this.
     */
    public static WelroRiaInsertBuilder getInsertInvoiceSettings(InvoiceSettings bean)
    {
        WelroRiaInsertBuilder builderReturn = new WelroRiaInsertBuilder();
        builderReturn.put(("prefix"), bean.getPrefix() != null ? DatabaseUtils.sqlEscapeString(bean.getPrefix()):null);
        builderReturn.put(("number_format"), bean.getNumberFormat() != null ? DatabaseUtils.sqlEscapeString(bean.getNumberFormat()):null);
        builderReturn.put(("payment_term"), bean.getPaymentTerm() != null ? bean.getPaymentTerm():null);
        builderReturn.put(("name"), bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()):null);
        builderReturn.put(("street"), bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()):null);
        builderReturn.put(("post_code"), bean.getPostCode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostCode()):null);
        builderReturn.put(("city"), bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()):null);
        builderReturn.put(("nip"), bean.getNip() != null ? DatabaseUtils.sqlEscapeString(bean.getNip()):null);
        builderReturn.put(("phone"), bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()):null);
        builderReturn.put(("apartment_number"), bean.getApartamentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartamentNumber()):null);
        builderReturn.put(("house_number"), bean.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getBuildingNumber()):null);
        builderReturn.put(("floor_number"), bean.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getFloorNumber()):null);
        builderReturn.put(("id"), bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()):null);
        builderReturn.put(("_id"), bean.getInternalID() != null ? bean.getInternalID():null);
        builderReturn.put(("created_at"), bean.getCreatedAt() != null ? bean.getCreatedAt().getTime():null);
        builderReturn.put(("updated_at"), bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime():null);
        builderReturn.put(("sync_record_last_update"), bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime():null);
        builderReturn.put(("sync_order_column"), bean.getSyncOrder() != null ? bean.getSyncOrder():null);
        builderReturn.put(("active"), bean.isActive());
        builderReturn.endBean();
        return builderReturn;
    }

    /**
     * Runs the SET clause from builder.build() on the row whose id matches the bean's id; a null
     * bean does nothing, and errors from execSQL reach the caller.
     */
    public static void update(WelroRiaUpdateBuilder builder, InvoiceSettings bean) throws SQLException
    {
        if(bean != null)
        {
            long t = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Here the id is quoted with single quotes, a standard SQL string literal; a bean
            // whose id is null produces id='null', which matches no row holding UUID text.
            db.execSQL("UPDATE "+"invoice_settings"+" SET "+ builder.build()+ " WHERE "+"id"+ "='"+bean.getId()+"'"+";");
            Log.i("TableWelroRia", "Update bean: " +(System.currentTimeMillis()-t));
        }
    }

    /**
     * Runs the SET clause on every row matching where, which is spliced in verbatim; a null where
     * skips the statement entirely, so passing null cannot update all rows.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException
    {
        if(where != null)
        {
            long t = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE "+"invoice_settings"+" SET "+ builder.build()+ " WHERE "+ where +";");
            Log.i("TableWelroRia", "Update bean: " +(System.currentTimeMillis()-t));
        }
    }

    /**
     * Fetches one bean by id as a new object; returns null when the key is null, no row matches,
     * or the read fails.
     */
    public static InvoiceSettings getInvoiceSettings(UUID params)
    {
        Cursor cursor = null;
        try
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere(("id = \""+params.toString()+"\""));

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if(cursor.moveToFirst()) return InvoiceSettingsTableWelroRia.createBean(cursor, null, false);
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Returns the number of matching rows, or 0 when the query fails; the aggregate yields a
     * single row, so the loop reads one value.
     */
    public static long countOf(String where)
    {
        Cursor cursor = null;
        long value = 0;
        try
        {
            // count(id) counts only rows whose id is not NULL, unlike count(*).
            String[] count = {"count(id) "};
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoice_settings");
            queryBuilder.appendWhere(where);

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), count, null, null, null, null, null, null);
            while(cursor.moveToNext())
            {
                value = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            Log.e("TableWelroRia", e.toString());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }
        return value;
    }

    /**
     * Lists the 15 column names whose values getPushableRow emits, in the same order, so index i
     * of a row pairs with name i here. The id, _id and both sync columns are left out.
     */
    public static JSONArray getPushableAttributes() throws JSONException
    {
        JSONArray result = new JSONArray();
        result.put("prefix");
        result.put("number_format");
        result.put("payment_term");
        result.put("name");
        result.put("street");
        result.put("post_code");
        result.put("city");
        result.put("nip");
        result.put("phone");
        result.put("apartment_number");
        result.put("house_number");
        result.put("floor_number");
        result.put("created_at");
        result.put("updated_at");
        result.put("active");
        return  result;
    }

    /**
     * Lists the 18 keys parseBean reads: the pushable columns plus id, sync_record_last_update and
     * sync_order_column; _id is in neither list and is not part of this JSON mapping.
     */
    public static JSONArray getPullableAttributes() throws JSONException
    {
        JSONArray result = new JSONArray();
        result.put("prefix");
        result.put("number_format");
        result.put("payment_term");
        result.put("name");
        result.put("street");
        result.put("post_code");
        result.put("city");
        result.put("nip");
        result.put("phone");
        result.put("apartment_number");
        result.put("house_number");
        result.put("floor_number");
        result.put("id");
        result.put("created_at");
        result.put("updated_at");
        result.put("sync_record_last_update");
        result.put("sync_order_column");
        result.put("active");
        return  result;
    }

    /**
     * Builds one row of 15 values aligned with getPushableAttributes. A null field is appended as
     * a JSON null rather than skipped, which keeps every later value at its index.
     */
    public static JSONArray getPushableRow(InvoiceSettings bean, WelroRiaDateInferface dateParser) throws  JSONException
    {
        JSONArray result = new JSONArray();
        result.put((bean.getPrefix() != null) ? bean.getPrefix() : null);
        result.put((bean.getNumberFormat() != null) ? bean.getNumberFormat() : null);
        result.put(bean.getPaymentTerm() != null ? bean.getPaymentTerm() : null);
        result.put((bean.getName() != null) ? bean.getName() : null);
        result.put((bean.getStreet() != null) ? bean.getStreet() : null);
        result.put((bean.getPostCode() != null) ? bean.getPostCode() : null);
        result.put((bean.getCity() != null) ? bean.getCity() : null);
        result.put((bean.getNip() != null) ? bean.getNip() : null);
        result.put((bean.getPhone() != null) ? bean.getPhone() : null);
        result.put((bean.getApartamentNumber() != null) ? bean.getApartamentNumber() : null);
        result.put((bean.getBuildingNumber() != null) ? bean.getBuildingNumber() : null);
        result.put((bean.getFloorNumber() != null) ? bean.getFloorNumber() : null);
        // Dates are converted through the supplied dateParser, so dateParser must be non-null
        // whenever a date is set, or the call throws NullPointerException.
        result.put(bean.getCreatedAt() != null ? dateParser.parse(bean.getCreatedAt()) : null);
        result.put(bean.getUpdatedAt() != null ? dateParser.parse(bean.getUpdatedAt()) : null);
        result.put(bean.isActive());
        return  result;
    }

    /**
     * Builds a keyed object holding the same 15 fields as getPushableRow.
     */
    public static JSONObject getJSONObject(InvoiceSettings bean, WelroRiaDateInferface dateParser) throws  JSONException
    {
        JSONObject result = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null field is absent from the
        // result rather than present as null; parseBean's isNull checks treat an absent key the
        // same as a JSON null.
        result.put("prefix", (bean.getPrefix() != null) ? bean.getPrefix() : null);
        result.put("number_format", (bean.getNumberFormat() != null) ? bean.getNumberFormat() : null);
        result.put("payment_term", bean.getPaymentTerm() != null ? bean.getPaymentTerm() : null);
        result.put("name", (bean.getName() != null) ? bean.getName() : null);
        result.put("street", (bean.getStreet() != null) ? bean.getStreet() : null);
        result.put("post_code", (bean.getPostCode() != null) ? bean.getPostCode() : null);
        result.put("city", (bean.getCity() != null) ? bean.getCity() : null);
        result.put("nip", (bean.getNip() != null) ? bean.getNip() : null);
        result.put("phone", (bean.getPhone() != null) ? bean.getPhone() : null);
        result.put("apartment_number", (bean.getApartamentNumber() != null) ? bean.getApartamentNumber() : null);
        result.put("house_number", (bean.getBuildingNumber() != null) ? bean.getBuildingNumber() : null);
        result.put("floor_number", (bean.getFloorNumber() != null) ? bean.getFloorNumber() : null);
        result.put("created_at", bean.getCreatedAt() != null ? dateParser.parse(bean.getCreatedAt()) : null);
        result.put("updated_at", bean.getUpdatedAt() != null ? dateParser.parse(bean.getUpdatedAt()) : null);
        result.put("active", bean.isActive());
        return  result;
    }

    /**
     * active is read with getBoolean and no isNull check, so a missing or
     * null value throws JSONException and the whole parse fails. The date fields must match the
     * given dateFormat or parse throws.
     */
    public static InvoiceSettings parseBean(JSONObject bean, DateFormat dateFormat) throws Exception
    {
        // Builds a new bean from the 18 pullable keys; setInternalID is never called, so no _id
        // value comes from the JSON.
        InvoiceSettings result = new InvoiceSettings();
        result.setPrefix((!bean.isNull("prefix")) ? bean.getString("prefix") : null);
        result.setNumberFormat((!bean.isNull("number_format")) ? bean.getString("number_format") : null);
        // A missing or null payment_term becomes 0 here, whereas createBean passes null for a NULL
        // cell, so the two read paths differ for an absent term.
        result.setPaymentTerm(!bean.isNull("payment_term") ? bean.getInt("payment_term") : 0);
        result.setName((!bean.isNull("name")) ? bean.getString("name") : null);
        result.setStreet((!bean.isNull("street")) ? bean.getString("street") : null);
        result.setPostCode((!bean.isNull("post_code")) ? bean.getString("post_code") : null);
        result.setCity((!bean.isNull("city")) ? bean.getString("city") : null);
        result.setNip((!bean.isNull("nip")) ? bean.getString("nip") : null);
        result.setPhone((!bean.isNull("phone")) ? bean.getString("phone") : null);
        result.setApartamentNumber((!bean.isNull("apartment_number")) ? bean.getString("apartment_number") : null);
        result.setBuildingNumber((!bean.isNull("house_number")) ? bean.getString("house_number") : null);
        result.setFloorNumber((!bean.isNull("floor_number")) ? bean.getString("floor_number") : null);
        // id must be in UUID form or UUID.fromString throws IllegalArgumentException and the whole
        // parse fails.
        result.setId((!bean.isNull("id")) ? UUID.fromString(bean.getString("id")) : null);
        result.setCreatedAt(!bean.isNull("created_at") ? dateFormat.parse(bean.getString("created_at")) : null);
        result.setUpdatedAt(!bean.isNull("updated_at") ? dateFormat.parse(bean.getString("updated_at")) : null);
        result.setLastSyncAt(!bean.isNull("sync_record_last_update") ? dateFormat.parse(bean.getString("sync_record_last_update")) : null);
        // getLong also accepts a number sent as a numeric string, converting it to a long.
        result.setSyncOrder(!bean.isNull("sync_order_column") ? bean.getLong("sync_order_column") : null);
        result.setActive(bean.getBoolean("active"));
        return result;
    }
}

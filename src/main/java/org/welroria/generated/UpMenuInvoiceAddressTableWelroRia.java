/*
 * Maps rows of the SQLite table upmenu_invoice_address to UpMenuInvoiceAddress objects and back,
 * and converts those objects to and from JSON. Read methods set up a SQLiteQueryBuilder over the
 * table with a raw WHERE fragment, an optional ORDER BY and an "offset,limit" string. Each cursor
 * row becomes a bean through createBean, which reads columns by position in the order of the
 * shared select array. Write methods go the other way: getInsertUpMenuInvoiceAddress escapes each
 * field into a WelroRiaInsertBuilder, and persist turns that builder into INSERT OR REPLACE
 * statements run on WelroRiaDatabaseHelper.getDB(). Query methods catch every exception, log it
 * and return 0, null or the list built so far, while persist and update let database errors reach
 * the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.helpers.external.UpMenuInvoiceAddress;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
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
 * All members are static, so the class keeps no per-instance state; the only shared state is the
 * two column arrays at the end.
 */
public class UpMenuInvoiceAddressTableWelroRia {

    /**
     * Runs SELECT count(id) with args appended as raw WHERE text, e.g. args "city = 'Paris'"
     * counts the rows in that city. count(id) skips rows whose id is NULL. The query yields one
     * row, so the loop keeps its single value. Any failure is logged and 0 is returned, which a
     * caller cannot tell apart from no match.
     */
    public static long countOf(String args) {
        long count = 0;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere(args);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);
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
     * Copies the current cursor row into bean, creating a new bean when it is null, and returns
     * it; refresh passes its own bean so the fields are overwritten in place. Columns are read by
     * index, so the cursor must come from a query using select, whose order id, street,
     * apartmentNumber, city, country, postalCode, streetNumber matches indexes 0 to 6.
     */
    public static UpMenuInvoiceAddress createBean(Cursor c, UpMenuInvoiceAddress bean, boolean full) {
        if (bean == null) {
            bean = new UpMenuInvoiceAddress();
        }
        // A NULL id stays null. A non-null id that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException, which the calling query methods catch, ending their row loop
        // early.
        bean.setId(c.getString(0) != null ? UUID.fromString(c.getString(0)) : null);
        bean.setStreet(c.getString(1));
        bean.setApartmentNumber(c.getString(2));
        bean.setCity(c.getString(3));
        bean.setCountry(c.getString(4));
        bean.setPostalCode(c.getString(5));
        bean.setStreetNumber(c.getString(6));
        return bean;
    }

    /**
     * Builds a bean holding only column 0, read with the getter that matches the value's SQLite
     * storage type; meant for cursors queried with selectID. A NULL value matches no case, so the
     * id keeps whatever the constructor set.
     */
    public static UpMenuInvoiceAddress createEmpty(Cursor c) {
        UpMenuInvoiceAddress invoiceBean = new UpMenuInvoiceAddress();
        switch (c.getType(0)) {
            case Cursor.FIELD_TYPE_BLOB:
                invoiceBean.setId(c.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                invoiceBean.setId(Float.valueOf(c.getFloat(0)));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                invoiceBean.setId(Integer.valueOf(c.getInt(0)));
                break;
            case Cursor.FIELD_TYPE_STRING:
                invoiceBean.setId(c.getString(0));
                break;
        }
        return invoiceBean;
    }

    /**
     * Returns the matching rows as beans. args is raw SQL appended to the WHERE clause, and order
     * becomes ORDER BY. Paging applies only when limit is positive and offset is not negative:
     * limit 10 with offset 20 gives the string "20,10", which SQLite reads as skip 20 rows and
     * return at most 10. Limit 0 or offset -1 drops the limit and returns every match.
     */
    public static List<UpMenuInvoiceAddress> get(String args, String order, int limit, int offset) {
        List<UpMenuInvoiceAddress> beans = new ArrayList<UpMenuInvoiceAddress>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere(args);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                // If a row fails to convert, the exception skips the rest of the loop, and the
                // returned list holds only the rows read before that row.
                beans.add(createBean(cursor, null, false));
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
     * Same paging rules as get, but with no WHERE clause, so it pages over the whole table.
     */
    public static List<UpMenuInvoiceAddress> getAll(String order, int limit, int offset) {
        List<UpMenuInvoiceAddress> beans = new ArrayList<UpMenuInvoiceAddress>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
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
     * Fetches only the id column through selectID and wraps each value with createEmpty, giving
     * id-only beans typed as WelroRiaInterface. Filter, order and paging follow get.
     */
    public static List<WelroRiaInterface> getEmpty(String args, String order, int limit, int offset) {
        List<WelroRiaInterface> empty = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere(args);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                empty.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return empty;
    }

    /**
     * Passing limit 1 with offset 0 reads a single row; with limit 0 every match is loaded and all
     * but the first are thrown away. Returns null both when nothing matches and when the query
     * failed.
     */
    public static UpMenuInvoiceAddress getFirst(String args, String order, int limit, int offset) {
        List<UpMenuInvoiceAddress> list = get(args, order, limit, offset);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Same as getFirst above, but the rows come from getFull.
     */
    public static UpMenuInvoiceAddress getFirstFull(String args, String order, int limit, int offset) {
        List<UpMenuInvoiceAddress> list = getFull(args, order, limit, offset);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Looks up one row by id, with the UUID text placed in the WHERE clause. A null id throws
     * NullPointerException inside the try, so it is logged and null is returned, the same result
     * as no matching row. If several rows share the id, only the first is read.
     */
    public static UpMenuInvoiceAddress getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            return (cursor.moveToFirst()) ? createBean(cursor, null, true) : null;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pages over the whole table like getAll, passing true as createBean's full flag.
     */
    public static List<UpMenuInvoiceAddress> getFullAll(String order, int limit, int offset) {
        List<UpMenuInvoiceAddress> beans = new ArrayList<UpMenuInvoiceAddress>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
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
     * Adds one row per address to a fresh builder. Each of the seven values is either already a
     * quoted SQL literal from DatabaseUtils.sqlEscapeString, which wraps the text in single quotes
     * and doubles any inner quote (O'Brien becomes 'O''Brien'), or Java null for a missing field.
     * endBean is called after each bean's seven puts to close that row.
     */
    public static WelroRiaInsertBuilder getInsertUpMenuInvoiceAddress(List<UpMenuInvoiceAddress> invoices) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for (UpMenuInvoiceAddress bean : invoices) {
            builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            builder.put("street", bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
            builder.put("apartmentNumber", bean.getApartmentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartmentNumber()) : null);
            builder.put("city", bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
            builder.put("country", bean.getCountry() != null ? DatabaseUtils.sqlEscapeString(bean.getCountry()) : null);
            builder.put("postalCode", bean.getPostalCode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostalCode()) : null);
            builder.put("streetNumber", bean.getStreetNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getStreetNumber()) : null);
            builder.endBean();
        }
        return builder;
    }

    /**
     * Writes the seven fields under their column names, with the id as its UUID string. With
     * Android's org.json, put with a null value removes the key, so a missing field is absent from
     * the object rather than present as JSON null.
     */
    public static JSONObject getJSONObject(UpMenuInvoiceAddress invoice, WelroRiaDateInferface dateF) throws JSONException {
        JSONObject jsonInvoice = new JSONObject();
        jsonInvoice.put("id", (invoice.getId() != null) ? invoice.getId().toString() : null);
        jsonInvoice.put("street", (invoice.getStreet() != null) ? invoice.getStreet() : null);
        jsonInvoice.put("apartmentNumber", (invoice.getApartmentNumber() != null) ? invoice.getApartmentNumber() : null);
        jsonInvoice.put("city", (invoice.getCity() != null) ? invoice.getCity() : null);
        jsonInvoice.put("country", (invoice.getCountry() != null) ? invoice.getCountry() : null);
        jsonInvoice.put("postalCode", (invoice.getPostalCode() != null) ? invoice.getPostalCode() : null);
        jsonInvoice.put("streetNumber", (invoice.getStreetNumber() != null) ? invoice.getStreetNumber() : null);
        return jsonInvoice;
    }

    /**
     * Returns the seven column names in the same order as select.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray pullableAttributes = new JSONArray();
        pullableAttributes.put("id");
        pullableAttributes.put("street");
        pullableAttributes.put("apartmentNumber");
        pullableAttributes.put("city");
        pullableAttributes.put("country");
        pullableAttributes.put("postalCode");
        pullableAttributes.put("streetNumber");
        return pullableAttributes;
    }

    /**
     * Same list as getPullableAttributes; getPushableRow emits its values in this order, so the
     * two must change together.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray pushableAttributes = new JSONArray();
        pushableAttributes.put("id");
        pushableAttributes.put("street");
        pushableAttributes.put("apartmentNumber");
        pushableAttributes.put("city");
        pushableAttributes.put("country");
        pushableAttributes.put("postalCode");
        pushableAttributes.put("streetNumber");
        return pushableAttributes;
    }

    /**
     * Builds one positional row whose entries line up with getPushableAttributes. Unlike
     * getJSONObject, a null field still keeps its slot, because JSONArray.put appends null instead
     * of skipping it, so the array always has seven entries.
     */
    public static JSONArray getPushableRow(UpMenuInvoiceAddress invoice, WelroRiaDateInferface dateF) throws JSONException {
        JSONArray pushableAttributes = new JSONArray();
        pushableAttributes.put((invoice.getId() != null) ? invoice.getId().toString() : null);
        pushableAttributes.put((invoice.getStreet() != null) ? invoice.getStreet() : null);
        pushableAttributes.put((invoice.getApartmentNumber() != null) ? invoice.getApartmentNumber() : null);
        pushableAttributes.put((invoice.getCity() != null) ? invoice.getCity() : null);
        pushableAttributes.put((invoice.getCountry() != null) ? invoice.getCountry() : null);
        pushableAttributes.put((invoice.getPostalCode() != null) ? invoice.getPostalCode() : null);
        pushableAttributes.put((invoice.getStreetNumber() != null) ? invoice.getStreetNumber() : null);
        return pushableAttributes;
    }

    /**
     * Same lookup by id as getFull(UUID), with false passed as createBean's full flag.
     */
    public static UpMenuInvoiceAddress getUpMenuInvoiceAddress(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            return (cursor.moveToFirst()) ? createBean(cursor, null, false) : null;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reverse of getJSONObject. Each field is read only when isNull is false, which covers both a
     * missing key and an explicit JSON null, so either case yields a null field. getString also
     * accepts non-string values and returns their text, so a numeric postalCode 12345 becomes
     * "12345". A malformed id makes UUID.fromString throw, and the exception goes to the caller.
     */
    public static UpMenuInvoiceAddress parseBean(JSONObject upMenuInvoiceAddress, DateFormat dateF) throws Exception {
        UpMenuInvoiceAddress bean = new UpMenuInvoiceAddress();
        bean.setId(!upMenuInvoiceAddress.isNull("id") ? UUID.fromString(upMenuInvoiceAddress.getString("id")) : null);
        bean.setStreet(!upMenuInvoiceAddress.isNull("street") ? upMenuInvoiceAddress.getString("street") : null);
        bean.setApartmentNumber(!upMenuInvoiceAddress.isNull("apartmentNumber") ? upMenuInvoiceAddress.getString("apartmentNumber") : null);
        bean.setCity(!upMenuInvoiceAddress.isNull("city") ? upMenuInvoiceAddress.getString("city") : null);
        bean.setCountry(!upMenuInvoiceAddress.isNull("country") ? upMenuInvoiceAddress.getString("country") : null);
        bean.setPostalCode(!upMenuInvoiceAddress.isNull("postalCode") ? upMenuInvoiceAddress.getString("postalCode") : null);
        bean.setStreetNumber(!upMenuInvoiceAddress.isNull("streetNumber") ? upMenuInvoiceAddress.getString("streetNumber") : null);
        return bean;
    }

    /**
     * An empty list does nothing. Otherwise all addresses go into one insert builder, which is
     * turned into a list of multi-row statements before any of them is executed. With the chunking
     * noted below, 45 addresses give three statements of 20, 20 and 5 rows.
     */
    public static void persist(List<UpMenuInvoiceAddress> invoices) throws SQLException {
        if (!invoices.isEmpty()) {
            long lt = System.currentTimeMillis();
            SQLiteDatabase writableDB = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertUpMenuInvoiceAddress(invoices);
            ArrayList<String> statements = new ArrayList<String>();
            // rows are inserted in chunks of 20 per statement
            do {
                // A row that collides with a stored row on a uniqueness constraint is deleted and
                // replaced instead of failing the insert. The do-while emits at least one
                // statement before asking builder.isNext() whether more rows remain; the isEmpty
                // check above means the builder has rows for that first statement.
                statements.add("INSERT OR REPLACE INTO "
                        + "upmenu_invoice_address"
                        + " "
                        + builder.getColumns()
                        + " VALUES "
                        + builder.getNumberOfValues(20)
                        + ";");
            } while (builder.isNext());

            // Statements run one by one, and no transaction is opened here. If one fails, the
            // exception propagates and chunks already executed stay in the table unless the caller
            // has its own transaction open.
            for (String statement : statements) {
                writableDB.execSQL(statement);
            }

            // Logs the elapsed milliseconds for the whole batch.
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - lt));
        }
    }

    /**
     * Reloads the bean's row by its id and writes the stored values into that same object, then
     * returns it. If no row matches, null is returned and the bean is left untouched. A null bean
     * returns null without a query; a null id throws inside the try and also yields null.
     */
    public static UpMenuInvoiceAddress refresh(UpMenuInvoiceAddress bean) {
        Cursor cursor = null;
        try {
            if (bean != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("upmenu_invoice_address");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                return (cursor.moveToFirst()) ? createBean(cursor, bean, false) : null;
            }
            return null;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same query and result as refresh, including the false full flag passed to createBean.
     */
    public static UpMenuInvoiceAddress refreshFull(UpMenuInvoiceAddress bean) {
        Cursor cursor = null;
        try {
            if (bean != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("upmenu_invoice_address");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                return (cursor.moveToFirst()) ? createBean(cursor, bean, false) : null;
            }
            return null;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs UPDATE with the SET text from builder.build() on the row whose id equals the bean's id,
     * written in single quotes. A null bean does nothing, and errors from execSQL are not caught.
     */
    public static void update(WelroRiaUpdateBuilder builder, UpMenuInvoiceAddress bean) throws SQLException {
        if (bean != null) {
            long lt = System.currentTimeMillis();
            SQLiteDatabase writableDB = WelroRiaDatabaseHelper.getDB();
            writableDB.execSQL("UPDATE " + "upmenu_invoice_address" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - lt));
        }
    }

    /**
     * Loads every match through get and keeps the first, so order decides which row is returned;
     * returns null when none match or the query failed.
     */
    public static UpMenuInvoiceAddress getFirst(String args, String order) {
        List<UpMenuInvoiceAddress> list = get(args, order);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Same as the two-argument getFirst above, but the rows come from getFull.
     */
    public static UpMenuInvoiceAddress getFirstFull(String args, String order) {
        List<UpMenuInvoiceAddress> list = getFull(args, order);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Like the bean overload, but with raw WHERE text, which can match many rows at once. A null
     * where skips the statement entirely, so this overload never runs an UPDATE without a WHERE
     * clause.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        if (where != null) {
            long lt = System.currentTimeMillis();
            SQLiteDatabase writableDB = WelroRiaDatabaseHelper.getDB();
            writableDB.execSQL("UPDATE " + "upmenu_invoice_address" + " SET " + builder.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - lt));
        }
    }

    /**
     * Single-row form of the list builder above, with the same escaping and column order and one
     * endBean.
     */
    public static WelroRiaInsertBuilder getInsertUpMenuInvoiceAddress(UpMenuInvoiceAddress bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
        builder.put("street", bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
        builder.put("apartmentNumber", bean.getApartmentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartmentNumber()) : null);
        builder.put("city", bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
        builder.put("country", bean.getCountry() != null ? DatabaseUtils.sqlEscapeString(bean.getCountry()) : null);
        builder.put("postalCode", bean.getPostalCode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostalCode()) : null);
        builder.put("streetNumber", bean.getStreetNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getStreetNumber()) : null);
        builder.endBean();
        return builder;
    }

    /**
     * Filtered and paged like get, passing true as createBean's full flag.
     */
    public static List<UpMenuInvoiceAddress> getFull(String args, String order, int limit, int offset) {
        List<UpMenuInvoiceAddress> beans = new ArrayList<UpMenuInvoiceAddress>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere(args);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, (limit > 0 && offset > -1) ? String.valueOf(offset) + "," + String.valueOf(limit) : null);
            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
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
     * Unpaged form of get: it passes null as the limit, so every matching row is loaded.
     */
    public static List<UpMenuInvoiceAddress> get(String args, String order) {
        List<UpMenuInvoiceAddress> beans = new ArrayList<UpMenuInvoiceAddress>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere(args);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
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
     * Writes one address with INSERT OR REPLACE and a one-row VALUES list. A null bean does
     * nothing, and database errors go to the caller.
     */
    public static void persist(UpMenuInvoiceAddress bean) throws SQLException {
        if (bean != null) {
            long lt = System.currentTimeMillis();
            SQLiteDatabase writableDB = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertUpMenuInvoiceAddress(bean);
            writableDB.execSQL("INSERT OR REPLACE INTO "
                    + "upmenu_invoice_address"
                    + " "
                    + builder.getColumns()
                    + " VALUES "
                    + builder.getNumberOfValues(1)
                    + ";");
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - lt));
        }
    }

    /**
     * Unpaged form of getFull: every matching row is loaded, with the full flag passed to
     * createBean.
     */
    public static List<UpMenuInvoiceAddress> getFull(String args, String order) {
        List<UpMenuInvoiceAddress> beans = new ArrayList<UpMenuInvoiceAddress>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("upmenu_invoice_address");
            queryBuilder.appendWhere(args);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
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
     * Projection used by getEmpty; createEmpty reads its only column at index 0.
     */
    public static String[] selectID = new String[]{"id"};
    /**
     * Shared projection for every bean query. createBean reads these columns by index 0 to 6, so
     * any change to this order must be matched there.
     */
    public static String[] select = new String[]{"id", "street", "apartmentNumber", "city", "country", "postalCode", "streetNumber"};
}

/*
 * Maps rows of the invoice_payments SQLite table to InvoicePayment beans and back, and converts
 * those beans to and from JSON for syncing. Every read builds a SQLiteQueryBuilder over the table
 * and runs it on the database from WelroRiaDatabaseHelper.getDB(). Each cursor row then becomes a
 * bean through createBean, whose column indexes depend on the order of the select array. Writes go
 * the other way: getInsertInvoicePayment fills a WelroRiaInsertBuilder and persist turns it into
 * INSERT OR REPLACE statements. The push methods emit a fixed nine-field subset, while parseBean
 * reads the twelve keys named by getPullableAttributes.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoicePayment;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.PaymentType;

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
 * Every member is static, and each reading method opens and closes its own cursor in a finally
 * block, so no cursor outlives a call.
 */
public class InvoicePaymentTableWelroRia {

    /**
     * Projection holding only the id column, used by getEmpty so that createEmpty finds the id at
     * index 0.
     */
    public static String[] selectID = {"id"};
    /**
     * Projection for full reads. createBean reads by position, from invoice_id at index 0 to
     * source at index 14, so adding, removing or reordering entries here must be mirrored in
     * createBean's indexes.
     */
    public static String[] select = {
        "invoice_id",
        "payment_form",
        "account_number",
        "price_paid",
        "total_price_paid_fraction",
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
     * Counts rows matching the raw WHERE text, which is appended to the query as-is. The aggregate
     * yields one row, so the loop ends holding the count. Any exception is logged and 0 is
     * returned, which a caller cannot tell apart from an empty match. count(id) skips rows whose
     * id is NULL.
     */
    public static long countOf(String webSqlWhere) {
        long count = 0l;
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere(webSqlWhere);
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), new String[] {"count(id) "}, null, null, null, null, null, null);
            while (dbCursor.moveToNext()) {
                count = dbCursor.getLong(0);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return count;
    }

    /**
     * Fills a bean from the cursor's current row, which must have been read with the select
     * projection. Passing an existing bean overwrites its fields in place and returns that same
     * instance, which is how refresh updates a caller's object; passing null creates a new one.
     * NULL columns become null fields rather than 0 or false.
     */
    public static InvoicePayment createBean(Cursor c, InvoicePayment bean, boolean full) {
        if (bean == null) {
            bean = new InvoicePayment();
        }
        // With full set, the invoice is loaded by a separate query per row through
        // InvoiceTableWelroRia.getInvoice. Otherwise only a placeholder Invoice carrying the id is
        // attached, and its other fields stay unset.
        if (c.getString(0) != null) {
            if (full) {
                bean.setInvoice(InvoiceTableWelroRia.getInvoice(UUID.fromString(c.getString(0))));
            } else {
                bean.setInvoice(new Invoice(UUID.fromString(c.getString(0))));
            }
        } else {
            bean.setInvoice(null);
        }
        // valueOf throws IllegalArgumentException for a stored name that is not a PaymentType
        // constant. Inside the list readers this ends the loop, and the rows built so far are
        // still returned.
        bean.setPaymentForm(c.getString(1) != null ? PaymentType.valueOf(c.getString(1)) : null);
        bean.setAccountNumber(c.getString(2));
        // Nullable numerics are tested with isNull first because getDouble and getLong return 0
        // for a NULL column, which would look the same as a real zero.
        bean.setPricePaid(!c.isNull(3) ? c.getDouble(3) : null);
        bean.setTotalPricePaid(!c.isNull(4) ? c.getDouble(4) : null);
        bean.setId(c.getString(5) != null ? UUID.fromString(c.getString(5)) : null);
        bean.setInternalID(!c.isNull(6) ? c.getLong(6) : null);
        // Timestamps are stored as epoch milliseconds, the same long values that
        // getInsertInvoicePayment writes with getTime().
        bean.setCreatedAt(!c.isNull(7) ? new Date(c.getLong(7)) : null);
        bean.setUpdatedAt(!c.isNull(8) ? new Date(c.getLong(8)) : null);
        bean.setLastSyncAt(!c.isNull(9) ? new Date(c.getLong(9)) : null);
        bean.setSyncOrder(!c.isNull(10) ? c.getLong(10) : null);
        // Booleans are stored as integers: any value above 0 reads as true, 0 or a negative reads
        // as false, and NULL stays null.
        bean.setActive(!c.isNull(11) ? c.getInt(11) > 0 : null);
        bean.setSynced(!c.isNull(12) ? c.getInt(12) > 0 : null);
        bean.setReadOnly(!c.isNull(13) ? c.getInt(13) > 0 : null);
        bean.setSource(c.getString(14) != null ? PushableAbstractBean.Source.valueOf(c.getString(14)) : null);

        return bean;
    }

    /**
     * Builds a bean carrying only the identifier from column 0, calling the setId overload that
     * matches the value's SQLite storage type. A NULL column matches no case, so the bean is
     * returned with no id set.
     */
    public static InvoicePayment createEmpty(Cursor c) {
        InvoicePayment bean = new InvoicePayment();
        switch (c.getType(0)) {
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(c.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(c.getInt(0));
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
     * Returns beans with placeholder invoices for rows matching the raw WHERE text, sorted by
     * orderBy. Paging applies only when limit > 0 and offset > -1, and the pair is passed as
     * "offset,limit": limit 10 with offset 20 gives "20,10" and returns the 21st through 30th
     * rows. Any other combination, such as limit 0, reads every matching row. Errors are logged
     * and end the read, leaving whatever was collected.
     */
    public static List<InvoicePayment> get(String webSqlWhere, String orderBy, int limit, int offset) {
        List<InvoicePayment> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere(webSqlWhere);
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? offset + "," + limit : null));
            while (dbCursor.moveToNext()) {
                InvoicePayment bean = createBean(dbCursor, null, false);
                beans.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Same query and paging as get, but each row's invoice is loaded in full, which costs one
     * extra lookup per returned row.
     */
    public static List<InvoicePayment> getFull(String webSqlWhere, String orderBy, int limit, int offset) {
        List<InvoicePayment> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere(webSqlWhere);
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? offset + "," + limit : null));
            while (dbCursor.moveToNext()) {
                InvoicePayment bean = createBean(dbCursor, null, true);
                beans.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Reads only the id column under the same filter, order and paging rules. It returns id-only
     * beans from createEmpty, typed as WelroRiaInterface.
     */
    public static List<WelroRiaInterface> getEmpty(String webSqlWhere, String orderBy, int limit, int offset) {
        List<WelroRiaInterface> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere(webSqlWhere);
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? offset + "," + limit : null));
            while (dbCursor.moveToNext()) {
                beans.add(createEmpty(dbCursor));
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Same as get without any WHERE clause, so every row of the table is a candidate before
     * paging.
     */
    public static List<InvoicePayment> getAll(String orderBy, int limit, int offset) {
        List<InvoicePayment> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? offset + "," + limit : null));
            while (dbCursor.moveToNext()) {
                InvoicePayment bean = createBean(dbCursor, null, false);
                beans.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Unfiltered variant of getFull: every row is a candidate and each returned row's invoice is
     * loaded by its own query.
     */
    public static List<InvoicePayment> getFullAll(String orderBy, int limit, int offset) {
        List<InvoicePayment> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? offset + "," + limit : null));
            while (dbCursor.moveToNext()) {
                InvoicePayment bean = createBean(dbCursor, null, true);
                beans.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Writes one bean as a single INSERT OR REPLACE, so a row that collides with an existing one
     * on a unique or primary key replaces it instead of raising an error. A null bean is ignored,
     * and the elapsed milliseconds are logged.
     */
    public static void persist(InvoicePayment bean) throws SQLException {
        if (bean == null) {
            return;
        }
        long start = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder insertBuilder = getInsertInvoicePayment(bean);
        String sql = "INSERT OR REPLACE INTO " + "invoice_payments" + " "
                + insertBuilder.getColumns() + " VALUES "
                + insertBuilder.getNumberOfValues(1) + ";";
        db.execSQL(sql);
        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }

    /**
     * Applies the SET clause produced by the update builder to the row whose id equals the model's
     * id; the model supplies nothing but that id. A null model skips the update.
     */
    public static void update(WelroRiaUpdateBuilder bean, InvoicePayment model) throws SQLException {
        if (model == null) {
            return;
        }
        long start = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        String sql = "UPDATE " + "invoice_payments" + " SET "+ bean.build() + " WHERE id='" + model.getId() +"';";
        db.execSQL(sql);
        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }

    /**
     * Applies the builder's SET clause to rows matching a raw WHERE text. A null condition returns
     * without touching the table, so this overload never runs an unconditioned update.
     */
    public static void update(WelroRiaUpdateBuilder bean, String where) throws SQLException {
        if (where == null) {
            return;
        }
        long start = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        String sql = "UPDATE " + "invoice_payments" + " SET "
                + bean.build() + " WHERE " + where + ";";
        db.execSQL(sql);
        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
    }

    /**
     * The empty check is needed because the do-while below always builds at least one statement
     * before asking the builder whether beans remain. A null list throws NullPointerException
     * here.
     */
    public static void persist(List<InvoicePayment> beans) throws SQLException {
        if (beans.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder insertBuilder = getInsertInvoicePayment(beans);
        List<String> sqls = new ArrayList<>();
        // rows are inserted in batches of up to 20 per statement
        do {
            // Going by the batches of up to 20, a list of 45 beans makes this loop build three
            // statements, holding 20, 20 and 5 rows.
            String sql = "INSERT OR REPLACE INTO " + "invoice_payments" + " "
                    + insertBuilder.getColumns() + " VALUES "
                    + insertBuilder.getNumberOfValues(20) + ";";
            sqls.add(sql);
        } while (insertBuilder.isNext());
        // All statements are built before any runs. Each runs on its own, so if a later one fails,
        // the earlier batches stay written unless the caller wraps the call in a transaction.
        for (String sql : sqls) {
            db.execSQL(sql);
        }
        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
    }

    /**
     * Adds one row to the builder per bean, closing each with endBean. Text values are wrapped by
     * DatabaseUtils.sqlEscapeString, which quotes them and doubles any single quote inside,
     * because the values end up spliced into SQL text. Numbers, booleans and the epoch-millisecond
     * dates are put unquoted, and the invoice is stored only as its id.
     */
    public static WelroRiaInsertBuilder getInsertInvoicePayment(List<InvoicePayment> bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        for (InvoicePayment b : bean) {
            // When an invoice is set, its getId() must be non-null, or toString throws
            // NullPointerException.
            builder.put("invoice_id", b.getInvoice() != null ? DatabaseUtils.sqlEscapeString(b.getInvoice().getId().toString()) : null);
            builder.put("payment_form", b.getPaymentForm() != null ? DatabaseUtils.sqlEscapeString(b.getPaymentForm().toString()) : null);
            builder.put("account_number", b.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(b.getAccountNumber()) : null);
            builder.put("price_paid", b.getPricePaid());
            builder.put("total_price_paid_fraction", b.getTotalPricePaid());
            builder.put("id", b.getId() != null ? DatabaseUtils.sqlEscapeString(b.getId().toString()) : null);
            builder.put("_id", b.getInternalID());
            builder.put("created_at", b.getCreatedAt() != null ? b.getCreatedAt().getTime() : null);
            builder.put("updated_at", b.getUpdatedAt() != null ? b.getUpdatedAt().getTime() : null);
            builder.put("sync_record_last_update", b.getLastSyncAt() != null ? b.getLastSyncAt().getTime() : null);
            builder.put("sync_order_column", b.getSyncOrder());
            builder.put("active", b.isActive());
            builder.put("is_synced", b.isSynced());
            builder.put("is_read_only", b.isReadOnly());
            builder.put("source", b.getSource() != null ? DatabaseUtils.sqlEscapeString(b.getSource().toString()) : null);
            builder.endBean();
        }
        return builder;
    }

    /**
     * Single-bean form of the method above, putting the same fifteen columns in the same order;
     * persist(InvoicePayment) uses this one, so the two must be kept in step.
     */
    public static WelroRiaInsertBuilder getInsertInvoicePayment(InvoicePayment b) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
        builder.put("invoice_id", b.getInvoice() != null ? DatabaseUtils.sqlEscapeString(b.getInvoice().getId().toString()) : null);
        builder.put("payment_form", b.getPaymentForm() != null ? DatabaseUtils.sqlEscapeString(b.getPaymentForm().toString()) : null);
        builder.put("account_number", b.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(b.getAccountNumber()) : null);
        builder.put("price_paid", b.getPricePaid());
        builder.put("total_price_paid_fraction", b.getTotalPricePaid());
        builder.put("id", b.getId() != null ? DatabaseUtils.sqlEscapeString(b.getId().toString()) : null);
        builder.put("_id", b.getInternalID());
        builder.put("created_at", b.getCreatedAt() != null ? b.getCreatedAt().getTime() : null);
        builder.put("updated_at", b.getUpdatedAt() != null ? b.getUpdatedAt().getTime() : null);
        builder.put("sync_record_last_update", b.getLastSyncAt() != null ? b.getLastSyncAt().getTime() : null);
        builder.put("sync_order_column", b.getSyncOrder());
        builder.put("active", b.isActive());
        builder.put("is_synced", b.isSynced());
        builder.put("is_read_only", b.isReadOnly());
        builder.put("source", b.getSource() != null ? DatabaseUtils.sqlEscapeString(b.getSource().toString()) : null);
        builder.endBean();
        return builder;
    }

    /**
     * Builds the push payload as a keyed object of nine fields. The id, internal id, sync
     * bookkeeping, synced and read-only flags are left out, and dates go through
     * welroRiaDateInferface.parse. org.json's put removes the key when the value is null, so an
     * unset field is absent from the object rather than present as null.
     */
    public static JSONObject getJSONObject(InvoicePayment model, WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        JSONObject invoicePayment = new JSONObject();

        invoicePayment.put("invoice_id", (model.getInvoice() != null ? model.getInvoice().getId().toString() : null));
        invoicePayment.put("payment_form", (model.getPaymentForm() != null ? model.getPaymentForm().toString() : null));
        invoicePayment.put("account_number", (model.getAccountNumber() != null ? model.getAccountNumber() : null));
        invoicePayment.put("price_paid", (model.getPricePaid() != null ? model.getPricePaid() : null));
        invoicePayment.put("total_price_paid_fraction", (model.getTotalPricePaid() != null ? model.getTotalPricePaid() : null));

        invoicePayment.put("created_at", (model.getCreatedAt() != null ? welroRiaDateInferface.parse(model.getCreatedAt()) : null));
        invoicePayment.put("updated_at", (model.getUpdatedAt() != null ? welroRiaDateInferface.parse(model.getUpdatedAt()) : null));
        invoicePayment.put("active", (model.isActive() != null ? model.isActive() : null));
        invoicePayment.put("source", (model.getSource() != null ? model.getSource().toString() : null));

        return invoicePayment;
    }

    /**
     * Positional form of the same nine values, in the order of getPushableAttributes, so the name
     * at index i describes the value at index i; changing one list means changing the other.
     * JSONArray.put keeps a null as an element, so positions never shift.
     */
    public static JSONArray getPushableRow(InvoicePayment model, WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
            JSONArray invoicePayment = new JSONArray();
        invoicePayment.put((model.getInvoice() != null ? model.getInvoice().getId().toString() : null));
        invoicePayment.put((model.getPaymentForm() != null ? model.getPaymentForm().toString() : null));
        invoicePayment.put((model.getAccountNumber() != null ? model.getAccountNumber() : null));
        invoicePayment.put((model.getPricePaid() != null ? model.getPricePaid() : null));
        invoicePayment.put((model.getTotalPricePaid() != null ? model.getTotalPricePaid() : null));
        invoicePayment.put((model.getCreatedAt() != null ? welroRiaDateInferface.parse(model.getCreatedAt()) : null));
        invoicePayment.put((model.getUpdatedAt() != null ? welroRiaDateInferface.parse(model.getUpdatedAt()) : null));
        invoicePayment.put((model.isActive() != null ? model.isActive() : null));
        invoicePayment.put((model.getSource() != null ? model.getSource().toString() : null));

        return invoicePayment;
    }

    /**
     * Column names for getPushableRow, in the same order as its values.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();

        array.put("invoice_id");
        array.put("payment_form");
        array.put("account_number");
        array.put("price_paid");
        array.put("total_price_paid_fraction");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        array.put("source");

        return array;
    }

    /**
     * Builds a bean from a pulled JSON object, reading the twelve keys listed by
     * getPullableAttributes. Optional keys are checked with isNull, but price_paid,
     * total_price_paid_fraction and active are read directly, so a missing or null value for any
     * of them throws JSONException and no bean is returned. Dates use the given DateFormat, and a
     * ParseException propagates. The internal id and the synced and read-only fields are left
     * unset.
     */
    public static InvoicePayment parseBean(JSONObject model, DateFormat welroRiaDateFormat) throws Exception {
        InvoicePayment bean = new InvoicePayment();

        // Only the invoice id is kept, as a placeholder Invoice whose other fields stay unset.
        bean.setInvoice(!model.isNull("invoice_id") ? new Invoice(UUID.fromString(model.getString("invoice_id"))) : null);
        bean.setPaymentForm(!model.isNull("payment_form") ? PaymentType.valueOf(model.getString("payment_form")) : null);
        bean.setAccountNumber(!model.isNull("account_number") ? model.getString("account_number") : null);
        bean.setPricePaid(model.getDouble("price_paid"));
        bean.setTotalPricePaid(model.getDouble("total_price_paid_fraction"));
        bean.setId(!model.isNull("id") ? UUID.fromString(model.getString("id")) : null);

        bean.setCreatedAt(!model.isNull("created_at") ? welroRiaDateFormat.parse(model.getString("created_at")) : null);
        bean.setUpdatedAt(!model.isNull("updated_at") ? welroRiaDateFormat.parse(model.getString("updated_at")) : null);
        bean.setLastSyncAt(!model.isNull("sync_record_last_update") ? welroRiaDateFormat.parse(model.getString("sync_record_last_update")) : null);
        bean.setSyncOrder(!model.isNull("sync_order_column") ? model.getLong("sync_order_column") : null);
        bean.setActive(model.getBoolean("active"));
        bean.setSource(!model.isNull("source") ? PushableAbstractBean.Source.valueOf(model.getString("source")) : null);

        return bean;
    }

    /**
     * Keys parseBean reads, in the order it reads them; unlike the push list this includes id and
     * the two sync columns.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();

        array.put("invoice_id");
        array.put("payment_form");
        array.put("account_number");
        array.put("price_paid");
        array.put("total_price_paid_fraction");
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
     * Returns the first bean of an unpaged read, or null when nothing matches or the read failed.
     * Every matching row is still built, so a narrow WHERE, or an orderBy that puts the wanted row
     * first, decides both cost and result.
     */
    public static InvoicePayment getFirst(String webSqlWhere, String orderBy) {
        List<InvoicePayment> beans = get(webSqlWhere, orderBy);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * As getFirst but with the invoice fully loaded, which for an unpaged read means one invoice
     * lookup for every matching row, not just the one returned.
     */
    public static InvoicePayment getFirstFull(String webSqlWhere, String orderBy) {
        List<InvoicePayment> beans = getFull(webSqlWhere, orderBy);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Paged variant: limit 1 with offset 0 reads a single row. The same paging rule as get
     * applies, so limit 0 still reads all matches.
     */
    public static InvoicePayment getFirst(String webSqlWhere, String orderBy, int limit, int offset) {
        List<InvoicePayment> beans = get(webSqlWhere, orderBy, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Paged full variant; as above, limit 1 with offset 0 keeps the invoice lookups down to one.
     */
    public static InvoicePayment getFirstFull(String webSqlWhere, String orderBy, int limit, int offset) {
        List<InvoicePayment> beans = getFull(webSqlWhere, orderBy, limit, offset);
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unpaged form of get: the raw WHERE text is appended as-is and every matching row is read
     * with a placeholder invoice. Errors are logged and leave the rows read so far.
     */
    public static List<InvoicePayment> get(String webSqlWhere, String orderBy) {
        List<InvoicePayment> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere(webSqlWhere);
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (dbCursor.moveToNext()) {
                InvoicePayment bean = createBean(dbCursor, null, false);
                beans.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Unpaged form of getFull, loading each matching row's invoice by its own query.
     */
    public static List<InvoicePayment> getFull(String webSqlWhere, String orderBy) {
        List<InvoicePayment> beans = new ArrayList<>();
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere(webSqlWhere);
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (dbCursor.moveToNext()) {
                InvoicePayment bean = createBean(dbCursor, null, true);
                beans.add(bean);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return beans;
    }

    /**
     * Re-reads the bean's row by id, writes the stored values into that same bean and returns it.
     * It returns null if the bean is null, no row has that id, or the read fails. A bean whose id
     * is null makes toString throw inside the try, so the error is logged and null returned. When
     * no row is found, the passed bean is left unchanged.
     */
    public static InvoicePayment refresh(InvoicePayment bean) {
        InvoicePayment f  = null;
        Cursor dbCursor = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("invoice_payments");
                qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
                dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                // Only the first row is used if several share the id.
                if (dbCursor.moveToFirst()) {
                    f = createBean(dbCursor, bean, false);
                }
            } catch (Exception ex) {
                Log.e("TableWelroRia", ex.toString());
            } finally {
                if (dbCursor != null) {
                    dbCursor.close();
                }
            }
        }
        return f;
    }

    /**
     * Same as refresh, but the invoice is reloaded in full through its own query.
     */
    public static InvoicePayment refreshFull(InvoicePayment bean) {
        InvoicePayment f = null;
        Cursor dbCursor = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("invoice_payments");
                qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
                dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (dbCursor.moveToFirst()) {
                    f = createBean(dbCursor, bean, true);
                }
            } catch (Exception ex) {
                Log.e("TableWelroRia", ex.toString());
            } finally {
                if (dbCursor != null) {
                    dbCursor.close();
                }
            }
        }
        return f;
    }

    /**
     * Looks up one payment by id with a placeholder invoice. It returns null when no row matches,
     * when the query fails, or when id is null, since the resulting NullPointerException is caught
     * and logged.
     */
    public static InvoicePayment getInvoicePayment(UUID id) {
        InvoicePayment f = null;
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere("id" + " = \"" + id.toString() + "\"");
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (dbCursor.moveToFirst()) {
                f = createBean(dbCursor, null, false);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return f;

    }

    /**
     * Looks up one payment by id with its invoice fully loaded; it returns null in the same cases
     * as getInvoicePayment.
     */
    public static InvoicePayment getFull(UUID id) {
        InvoicePayment f = null;
        Cursor dbCursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("invoice_payments");
            qb.appendWhere("id" + " = \"" + id.toString() + "\"");
            dbCursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (dbCursor.moveToFirst()) {
                f = createBean(dbCursor, null, true);
            }
        } catch (Exception ex) {
            Log.e("TableWelroRia", ex.toString());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        return f;

    }

}

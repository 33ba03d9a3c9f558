/*
 * Maps Invoice beans to and from rows of the SQLite table invoices, and to and from JSON for
 * exchange with a sync peer. Reads run through SQLiteQueryBuilder with the 43-column select list,
 * and createBean turns each cursor row into an Invoice by position, so that list and the indexes
 * in createBean must stay in the same order. Writes build INSERT OR REPLACE or UPDATE text with
 * WelroRiaInsertBuilder or WelroRiaUpdateBuilder and run it through execSQL on the database
 * returned by WelroRiaDatabaseHelper.getDB(). On the JSON side, name lists from
 * getPushableAttributes and getPullableAttributes line up with getPushableRow and parseBean. The
 * query methods catch any Exception, log it under the tag TableWelroRia, and return null, zero or
 * the part of the list built so far.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;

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
 * Has only static members and holds no instance state, so every method fetches the database handle
 * afresh from WelroRiaDatabaseHelper.getDB() and its calls can come in any order.
 */
public class InvoiceTableWelroRia {

    /**
     * Projection for getEmpty, so createEmpty finds the id at cursor index 0 and no other column
     * is read.
     */
    public static String[] selectID = {"id"};

    /**
     * This order is the contract with createBean, which reads by index: type is 0, price_total is
     * 17, client_id is 26, id is 33, _id is 34 and source is 42. A column inserted anywhere but
     * the end shifts every later index and must be mirrored in createBean, or values land in the
     * wrong setters or fail to parse.
     */
    public static String[] select = {"type", "currency", "number", "account_number", "note", "delete_comment", "client_name", "client_street", "client_post_code", "client_city", "client_nip", "seller_name", "seller_street", "seller_post_code", "seller_city", "seller_nip", "seller_phone", "price_total", "price_paid", "paid", "assured", "gastronomic_service", "prepared_at", "paid_at", "paid_to_at", "sold_at", "client_id", "user_id", "advances_group", "received_advance_at", "price_total_with_advances", "client_email", "reservation", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};

    /**
     * Builds an Invoice that carries nothing but its id, for callers that only need to know which
     * rows matched. The cursor must already sit on a row; a NULL id has type FIELD_TYPE_NULL,
     * matches no case, and leaves the id unset.
     */
    public static Invoice createEmpty(Cursor cursor) {
        Invoice bean = new Invoice();
        // only the id column is read; its stored type decides how it is set
        switch (cursor.getType(0)) {
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(cursor.getString(0));
                break;
        }
        return bean;
    }

    /**
     * Fills every field of an Invoice from the current cursor row, which must come from a query
     * that used the select projection. If a bean is passed in, its fields are overwritten in place
     * and the same object is returned, which is how refresh updates a caller's copy. When full is
     * true, client and user are loaded through their own table classes; when false, they are stubs
     * holding only their UUID.
     */
    public static Invoice createBean(Cursor cursor, Invoice bean, boolean full) {
        if (bean == null) {
            bean = new Invoice();
        }

        // Enum values are stored by name, so valueOf needs an exact match; an unknown name throws
        // IllegalArgumentException, which the calling query methods catch and turn into null or a
        // shorter list.
        bean.setType(cursor.getString(0) != null? Invoice.Type.valueOf(cursor.getString(0)) : null);

        // Text columns go straight to the setters, so a NULL column yields a null field with no
        // extra check.
        bean.setCurrency(cursor.getString(1));

        bean.setNumber(cursor.getString(2));

        bean.setAccountNumber(cursor.getString(3));

        bean.setNote(cursor.getString(4));

        bean.setDeleteComment(cursor.getString(5));

        bean.setClientName(cursor.getString(6));

        bean.setClientStreet(cursor.getString(7));

        bean.setClientPostCode(cursor.getString(8));

        bean.setClientCity(cursor.getString(9));

        bean.setClientNip(cursor.getString(10));

        bean.setSellerName(cursor.getString(11));

        bean.setSellerStreet(cursor.getString(12));

        bean.setSellerPostCode(cursor.getString(13));

        bean.setSellerCity(cursor.getString(14));

        bean.setSellerNip(cursor.getString(15));

        bean.setSellerPhone(cursor.getString(16));

        // isNull is tested first so a NULL price stays null on the bean instead of being read as a
        // number such as 0.0.
        bean.setPriceTotal(!cursor.isNull(17) ? cursor.getDouble(17) : null);

        bean.setPricePaid(!cursor.isNull(18) ? cursor.getDouble(18) : null);

        // Booleans are stored as integers: any value above 0 reads as true, 0 or a negative value
        // as false, and NULL stays null.
        bean.setPaid(!cursor.isNull(19) ? cursor.getInt(19) > 0 : null);

        bean.setAssured(!cursor.isNull(20) ? cursor.getInt(20) > 0 : null);

        bean.setGastronomicService(!cursor.isNull(21) ? cursor.getInt(21) > 0 : null);

        // Dates are stored as epoch milliseconds, the same form getInsertInvoice writes with
        // getTime(), so 1700000000000 in the column becomes a Date at that instant.
        bean.setPreparedAt(!cursor.isNull(22) ? new Date(cursor.getLong(22)) : null);

        bean.setPaidAt(!cursor.isNull(23) ? new Date(cursor.getLong(23)) : null);

        bean.setPaidToAt(!cursor.isNull(24) ? new Date(cursor.getLong(24)) : null);

        bean.setSoldAt(!cursor.isNull(25) ? new Date(cursor.getLong(25)) : null);

        // With full set, the client comes from ClientTableWelroRia.getClient, one lookup per row;
        // without it, a Client built from just the UUID stands in. A client_id that is not a valid
        // UUID makes UUID.fromString throw IllegalArgumentException.
        bean.setClient(cursor.getString(26) != null? full? ClientTableWelroRia.getClient(UUID.fromString(cursor.getString(26))) : new Client(UUID.fromString(cursor.getString(26))) : null);

        // Same rule as the client: a full read looks the user up through
        // UserTableWelroRia.getUser, and otherwise only the id is kept.
        bean.setUser(cursor.getString(27) != null? full? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(27))) : new User(UUID.fromString(cursor.getString(27))) : null);

        // advances_group holds a UUID in text form; NULL leaves the group unset.
        bean.setAdvancesGroup(cursor.getString(28) != null? UUID.fromString(cursor.getString(28)) : null);

        bean.setReceiveAdvanceAt(!cursor.isNull(29) ? new Date(cursor.getLong(29)) : null);

        bean.setPriceTotalWithAdvances(!cursor.isNull(30) ? cursor.getDouble(30) : null);

        bean.setClientEmail(cursor.getString(31));

        bean.setReservation(!cursor.isNull(32) ? cursor.getInt(32) > 0 : null);

        // The public id at index 33 is a UUID string, and the lookup methods below match rows on
        // this column.
        bean.setId(cursor.getString(33) != null? UUID.fromString(cursor.getString(33)) : null);

        // The _id column at index 34 is read as a long into the internal id, separate from the
        // UUID above.
        bean.setInternalID(!cursor.isNull(34) ? cursor.getLong(34) : null);

        bean.setCreatedAt(!cursor.isNull(35) ? new Date(cursor.getLong(35)) : null);

        bean.setUpdatedAt(!cursor.isNull(36) ? new Date(cursor.getLong(36)) : null);

        // sync_record_last_update is stored as epoch milliseconds and lands in lastSyncAt.
        bean.setLastSyncAt(!cursor.isNull(37) ? new Date(cursor.getLong(37)) : null);

        bean.setSyncOrder(!cursor.isNull(38) ? cursor.getLong(38) : null);

        bean.setActive(!cursor.isNull(39) ? cursor.getInt(39) > 0 : null);

        bean.setSynced(!cursor.isNull(40) ? cursor.getInt(40) > 0 : null);

        bean.setReadOnly(!cursor.isNull(41) ? cursor.getInt(41) > 0 : null);

        // Source is the last index, 42, which matches the length of select, 43 names.
        bean.setSource(cursor.getString(42) != null? PushableAbstractBean.Source.valueOf(cursor.getString(42)) : null);

        return bean;
    }

    /**
     * Builds an Invoice from one JSON object whose keys match getPullableAttributes. Optional keys
     * pass through isNull, which is true both for a missing key and for JSON null, so either gives
     * a null field. Dates are parsed with the given DateFormat, and a ParseException passes up to
     * the caller through throws Exception. reservation, _id, is_synced and is_read_only are not
     * read here, so those fields keep whatever a new Invoice starts with.
     */
    public static Invoice parseBean(JSONObject object, DateFormat dateParser) throws Exception {
        Invoice bean = new Invoice();

        bean.setType(!object.isNull("type")? Invoice.Type.valueOf(object.getString("type")) : null);

        bean.setCurrency(!object.isNull("currency")? object.getString("currency") : null);

        bean.setNumber(!object.isNull("number")? object.getString("number") : null);

        bean.setAccountNumber(!object.isNull("account_number")? object.getString("account_number") : null);

        bean.setNote(!object.isNull("note")? object.getString("note") : null);

        bean.setDeleteComment(!object.isNull("delete_comment")? object.getString("delete_comment") : null);

        bean.setClientName(!object.isNull("client_name")? object.getString("client_name") : null);

        bean.setClientStreet(!object.isNull("client_street")? object.getString("client_street") : null);

        bean.setClientPostCode(!object.isNull("client_post_code")? object.getString("client_post_code") : null);

        bean.setClientCity(!object.isNull("client_city")? object.getString("client_city") : null);

        bean.setClientNip(!object.isNull("client_nip")? object.getString("client_nip") : null);

        bean.setSellerName(!object.isNull("seller_name")? object.getString("seller_name") : null);

        bean.setSellerStreet(!object.isNull("seller_street")? object.getString("seller_street") : null);

        bean.setSellerPostCode(!object.isNull("seller_post_code")? object.getString("seller_post_code") : null);

        bean.setSellerCity(!object.isNull("seller_city")? object.getString("seller_city") : null);

        bean.setSellerNip(!object.isNull("seller_nip")? object.getString("seller_nip") : null);

        bean.setSellerPhone(!object.isNull("seller_phone")? object.getString("seller_phone") : null);

        // No isNull guard: a missing or null price_total throws JSONException. getDouble also
        // accepts a numeric string, so "12.50" and 12.5 both work.
        bean.setPriceTotal(object.getDouble("price_total"));

        bean.setPricePaid(object.getDouble("price_paid"));

        // paid, assured and gastronomic_service must be present; getBoolean takes true or false,
        // or the strings "true" and "false" in any case, and throws JSONException otherwise.
        bean.setPaid(object.getBoolean("paid"));

        bean.setAssured(object.getBoolean("assured"));

        bean.setGastronomicService(object.getBoolean("gastronomic_service"));

        // Every date key goes through the same dateParser, so all of them must share its pattern;
        // a value it cannot parse aborts the whole bean.
        bean.setPreparedAt(!object.isNull("prepared_at")? dateParser.parse(object.getString("prepared_at")) : null);

        bean.setPaidAt(!object.isNull("paid_at")? dateParser.parse(object.getString("paid_at")) : null);

        bean.setPaidToAt(!object.isNull("paid_to_at")? dateParser.parse(object.getString("paid_to_at")) : null);

        bean.setSoldAt(!object.isNull("sold_at")? dateParser.parse(object.getString("sold_at")) : null);

        // Only a Client stub with the UUID is built; nothing is looked up in the local tables
        // here.
        bean.setClient(!object.isNull("client_id")? new Client(UUID.fromString(object.getString("client_id"))) : null);

        bean.setUser(!object.isNull("user_id")? new User(UUID.fromString(object.getString("user_id"))) : null);

        bean.setAdvancesGroup(!object.isNull("advances_group")? UUID.fromString(object.getString("advances_group")) : null);

        bean.setReceiveAdvanceAt(!object.isNull("received_advance_at")? dateParser.parse(object.getString("received_advance_at")) : null);

        bean.setPriceTotalWithAdvances(!object.isNull("price_total_with_advances")? object.getDouble("price_total_with_advances") : null);

        bean.setClientEmail(!object.isNull("client_email")? object.getString("client_email") : null);

        // A missing id gives a bean with a null id, which persist would write with a NULL id
        // column.
        bean.setId(!object.isNull("id")? UUID.fromString(object.getString("id")) : null);

        bean.setCreatedAt(!object.isNull("created_at")? dateParser.parse(object.getString("created_at")) : null);

        bean.setUpdatedAt(!object.isNull("updated_at")? dateParser.parse(object.getString("updated_at")) : null);

        bean.setLastSyncAt(!object.isNull("sync_record_last_update")? dateParser.parse(object.getString("sync_record_last_update")) : null);

        // sync_order_column is optional and read as a long when present.
        bean.setSyncOrder(!object.isNull("sync_order_column")? object.getLong("sync_order_column") : null);

        // active is required like the prices: a missing or null key throws JSONException.
        bean.setActive(object.getBoolean("active"));

        bean.setSource(!object.isNull("source")? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);

        return bean;
    }

    /**
     * Writes all beans with INSERT OR REPLACE, so a bean that collides with an existing row on a
     * uniqueness constraint replaces it instead of failing. The builder splits the rows into
     * several statements, all built before the first one runs.
     */
    public static void persist(List<Invoice> beans) throws SQLException {
        // An empty list returns at once; without this check the do-while below would still build
        // and run one statement with no rows.
        if (!beans.isEmpty()) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertInvoice(beans);
            ArrayList<String> queries = new ArrayList<String>();
            // Each pass asks the builder for the VALUES text of the next batch, passing 20 as the
            // size, and repeats while isNext() reports more; the column list is the same in every
            // statement.
            do {
                queries.add(new StringBuilder()
                        .append("INSERT OR REPLACE INTO ")
                        .append("invoices")
                        .append(" ")
                        .append(insertBuilder.getColumns())
                        .append(" VALUES ")
                        .append(insertBuilder.getNumberOfValues(20))
                        .append(";")
                        .toString());
            } while (insertBuilder.isNext());
            // Statements run one after another with no transaction opened here, so if a later one
            // fails, the rows from earlier statements stay written. Errors from execSQL come as
            // unchecked exceptions from the Android SQLite API.
            for (String queryHelper : queries) {
                db.execSQL(queryHelper);
            }
            // Logs the elapsed wall time in milliseconds for the whole batch.
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }


    /**
     * Single-bean form of persist: a null bean is skipped, and otherwise one INSERT OR REPLACE
     * statement with a single row runs.
     */
    public static void persist(Invoice bean) throws SQLException {
        if (bean != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Uses the one-bean builder, so the single VALUES group asked for below matches what
            // it holds.
            WelroRiaInsertBuilder insertBuilder = InvoiceTableWelroRia.getInsertInvoice(bean);
            db.execSQL(new StringBuilder()
                    .append("INSERT OR REPLACE INTO ")
                    .append("invoices")
                    .append(" ")
                    .append(insertBuilder.getColumns())
                    .append(" VALUES ")
                    .append(insertBuilder.getNumberOfValues(1))
                    .append(";")
                    .toString());
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));

        }
    }


    /**
     * Turns each bean into one row of column/value pairs for the insert builder. Text values are
     * escaped and quoted here because the builder's output is spliced into SQL text by persist;
     * numbers and booleans pass as they are, and dates become epoch milliseconds. The column names
     * must match the table and the select list, and every bean must put them in the same order so
     * each row lines up with the shared column list.
     */
    public static WelroRiaInsertBuilder getInsertInvoice(List<Invoice> beans) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();

        for (Invoice bean : beans) {

            // sqlEscapeString wraps the value in single quotes and doubles any quote inside, so a
            // note such as it's becomes 'it''s' and cannot end the literal early.
            insertBuilder.put("type", bean.getType() != null? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);

            insertBuilder.put("currency", bean.getCurrency() != null? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);

            insertBuilder.put("number", bean.getNumber() != null? DatabaseUtils.sqlEscapeString(bean.getNumber()) : null);

            insertBuilder.put("account_number", bean.getAccountNumber() != null? DatabaseUtils.sqlEscapeString(bean.getAccountNumber()) : null);

            insertBuilder.put("note", bean.getNote() != null? DatabaseUtils.sqlEscapeString(bean.getNote()) : null);

            insertBuilder.put("delete_comment", bean.getDeleteComment() != null? DatabaseUtils.sqlEscapeString(bean.getDeleteComment()) : null);

            insertBuilder.put("client_name", bean.getClientName() != null? DatabaseUtils.sqlEscapeString(bean.getClientName()) : null);

            insertBuilder.put("client_street", bean.getClientStreet() != null? DatabaseUtils.sqlEscapeString(bean.getClientStreet()) : null);

            insertBuilder.put("client_post_code", bean.getClientPostCode() != null? DatabaseUtils.sqlEscapeString(bean.getClientPostCode()) : null);

            insertBuilder.put("client_city", bean.getClientCity() != null? DatabaseUtils.sqlEscapeString(bean.getClientCity()) : null);

            insertBuilder.put("client_nip", bean.getClientNip() != null? DatabaseUtils.sqlEscapeString(bean.getClientNip()) : null);

            insertBuilder.put("seller_name", bean.getSellerName() != null? DatabaseUtils.sqlEscapeString(bean.getSellerName()) : null);

            insertBuilder.put("seller_street", bean.getSellerStreet() != null? DatabaseUtils.sqlEscapeString(bean.getSellerStreet()) : null);

            insertBuilder.put("seller_post_code", bean.getSellerPostCode() != null? DatabaseUtils.sqlEscapeString(bean.getSellerPostCode()) : null);

            insertBuilder.put("seller_city", bean.getSellerCity() != null? DatabaseUtils.sqlEscapeString(bean.getSellerCity()) : null);

            insertBuilder.put("seller_nip", bean.getSellerNip() != null? DatabaseUtils.sqlEscapeString(bean.getSellerNip()) : null);

            insertBuilder.put("seller_phone", bean.getSellerPhone() != null? DatabaseUtils.sqlEscapeString(bean.getSellerPhone()) : null);

            // Numeric values go in unquoted; a null is passed to the builder as is, to be written
            // however the builder writes nulls.
            insertBuilder.put("price_total", bean.getPriceTotal());

            insertBuilder.put("price_paid", bean.getPricePaid());

            // Boolean values go to the builder as they are; createBean reads them back as integers
            // greater than 0.
            insertBuilder.put("paid", bean.isPaid());

            insertBuilder.put("assured", bean.isAssured());

            insertBuilder.put("gastronomic_service", bean.isGastronomicService());

            // Dates are written as getTime() milliseconds, the same form createBean turns back
            // into Date.
            insertBuilder.put("prepared_at", bean.getPreparedAt() != null? bean.getPreparedAt().getTime() : null);

            insertBuilder.put("paid_at", bean.getPaidAt() != null? bean.getPaidAt().getTime() : null);

            insertBuilder.put("paid_to_at", bean.getPaidToAt() != null? bean.getPaidToAt().getTime() : null);

            insertBuilder.put("sold_at", bean.getSoldAt() != null? bean.getSoldAt().getTime() : null);

            // A Client set on the bean must carry an id, since getId().toString() is called on it;
            // a null client stores a null client_id.
            insertBuilder.put("client_id", bean.getClient() != null? DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()) : null);

            insertBuilder.put("user_id", bean.getUser() != null? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);

            insertBuilder.put("advances_group", bean.getAdvancesGroup() != null? DatabaseUtils.sqlEscapeString(bean.getAdvancesGroup().toString()) : null);

            insertBuilder.put("received_advance_at", bean.getReceiveAdvanceAt() != null? bean.getReceiveAdvanceAt().getTime() : null);

            insertBuilder.put("price_total_with_advances", bean.getPriceTotalWithAdvances());

            insertBuilder.put("client_email", bean.getClientEmail() != null? DatabaseUtils.sqlEscapeString(bean.getClientEmail()) : null);

            insertBuilder.put("reservation", bean.isReservation());

            // The UUID is escaped like any other text, so the stored value is the plain UUID
            // string that the lookups below compare against.
            insertBuilder.put("id", bean.getId() != null? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

            // The internal _id is passed as is, so a bean read earlier keeps its row number when
            // it is written back.
            insertBuilder.put("_id", bean.getInternalID());

            insertBuilder.put("created_at", bean.getCreatedAt() != null? bean.getCreatedAt().getTime() : null);

            insertBuilder.put("updated_at", bean.getUpdatedAt() != null? bean.getUpdatedAt().getTime() : null);

            insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null? bean.getLastSyncAt().getTime() : null);

            insertBuilder.put("sync_order_column", bean.getSyncOrder());

            insertBuilder.put("active", bean.isActive());

            insertBuilder.put("is_synced", bean.isSynced());

            insertBuilder.put("is_read_only", bean.isReadOnly());

            // Source is stored by enum name, which createBean turns back with valueOf.
            insertBuilder.put("source", bean.getSource() != null? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);

            // endBean is called once per bean, after its last put, to close that row before the
            // next bean starts.
            insertBuilder.endBean();
        }
        return insertBuilder;
    }


    /**
     * One-bean form of the mapping above, with the same columns in the same order; a change to one
     * overload must be made in the other, or single and batch writes store different columns.
     */
    public static WelroRiaInsertBuilder getInsertInvoice(Invoice bean) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();

        insertBuilder.put("type", bean.getType() != null? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);

        insertBuilder.put("currency", bean.getCurrency() != null? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);

        insertBuilder.put("number", bean.getNumber() != null? DatabaseUtils.sqlEscapeString(bean.getNumber()) : null);

        insertBuilder.put("account_number", bean.getAccountNumber() != null? DatabaseUtils.sqlEscapeString(bean.getAccountNumber()) : null);

        insertBuilder.put("note", bean.getNote() != null? DatabaseUtils.sqlEscapeString(bean.getNote()) : null);

        insertBuilder.put("delete_comment", bean.getDeleteComment() != null? DatabaseUtils.sqlEscapeString(bean.getDeleteComment()) : null);

        insertBuilder.put("client_name", bean.getClientName() != null? DatabaseUtils.sqlEscapeString(bean.getClientName()) : null);

        insertBuilder.put("client_street", bean.getClientStreet() != null? DatabaseUtils.sqlEscapeString(bean.getClientStreet()) : null);

        insertBuilder.put("client_post_code", bean.getClientPostCode() != null? DatabaseUtils.sqlEscapeString(bean.getClientPostCode()) : null);

        insertBuilder.put("client_city", bean.getClientCity() != null? DatabaseUtils.sqlEscapeString(bean.getClientCity()) : null);

        insertBuilder.put("client_nip", bean.getClientNip() != null? DatabaseUtils.sqlEscapeString(bean.getClientNip()) : null);

        insertBuilder.put("seller_name", bean.getSellerName() != null? DatabaseUtils.sqlEscapeString(bean.getSellerName()) : null);

        insertBuilder.put("seller_street", bean.getSellerStreet() != null? DatabaseUtils.sqlEscapeString(bean.getSellerStreet()) : null);

        insertBuilder.put("seller_post_code", bean.getSellerPostCode() != null? DatabaseUtils.sqlEscapeString(bean.getSellerPostCode()) : null);

        insertBuilder.put("seller_city", bean.getSellerCity() != null? DatabaseUtils.sqlEscapeString(bean.getSellerCity()) : null);

        insertBuilder.put("seller_nip", bean.getSellerNip() != null? DatabaseUtils.sqlEscapeString(bean.getSellerNip()) : null);

        insertBuilder.put("seller_phone", bean.getSellerPhone() != null? DatabaseUtils.sqlEscapeString(bean.getSellerPhone()) : null);

        insertBuilder.put("price_total", bean.getPriceTotal());

        insertBuilder.put("price_paid", bean.getPricePaid());

        insertBuilder.put("paid", bean.isPaid());

        insertBuilder.put("assured", bean.isAssured());

        insertBuilder.put("gastronomic_service", bean.isGastronomicService());

        insertBuilder.put("prepared_at", bean.getPreparedAt() != null? bean.getPreparedAt().getTime() : null);

        insertBuilder.put("paid_at", bean.getPaidAt() != null? bean.getPaidAt().getTime() : null);

        insertBuilder.put("paid_to_at", bean.getPaidToAt() != null? bean.getPaidToAt().getTime() : null);

        insertBuilder.put("sold_at", bean.getSoldAt() != null? bean.getSoldAt().getTime() : null);

        insertBuilder.put("client_id", bean.getClient() != null? DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()) : null);

        insertBuilder.put("user_id", bean.getUser() != null? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null);

        insertBuilder.put("advances_group", bean.getAdvancesGroup() != null? DatabaseUtils.sqlEscapeString(bean.getAdvancesGroup().toString()) : null);

        insertBuilder.put("received_advance_at", bean.getReceiveAdvanceAt() != null? bean.getReceiveAdvanceAt().getTime() : null);

        insertBuilder.put("price_total_with_advances", bean.getPriceTotalWithAdvances());

        insertBuilder.put("client_email", bean.getClientEmail() != null? DatabaseUtils.sqlEscapeString(bean.getClientEmail()) : null);

        insertBuilder.put("reservation", bean.isReservation());

        insertBuilder.put("id", bean.getId() != null? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

        insertBuilder.put("_id", bean.getInternalID());

        insertBuilder.put("created_at", bean.getCreatedAt() != null? bean.getCreatedAt().getTime() : null);

        insertBuilder.put("updated_at", bean.getUpdatedAt() != null? bean.getUpdatedAt().getTime() : null);

        insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null? bean.getLastSyncAt().getTime() : null);

        insertBuilder.put("sync_order_column", bean.getSyncOrder());

        insertBuilder.put("active", bean.isActive());

        insertBuilder.put("is_synced", bean.isSynced());

        insertBuilder.put("is_read_only", bean.isReadOnly());

        insertBuilder.put("source", bean.getSource() != null? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);

        // The lone row is closed with endBean here too, so persist can ask for exactly one VALUES
        // group.
        insertBuilder.endBean();
        return insertBuilder;
    }


    /**
     * Runs one UPDATE on the row whose id equals the bean's UUID; the SET text comes entirely from
     * updateBuilder.build(), and no bean field other than the id is used. A null bean is skipped
     * without touching the database.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, Invoice bean) throws SQLException {
        if (bean != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // For a bean with id 123e4567-e89b-12d3-a456-426614174000 this runs UPDATE invoices
            // SET <build()> WHERE id='123e4567-e89b-12d3-a456-426614174000';
            db.execSQL(new StringBuilder().append("UPDATE ").append("invoices").append(" SET ").append(updateBuilder.build()).append(" WHERE ").append("id").append("='").append(bean.getId()).append("'").append(";").toString());
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));

        }
    }

    /**
     * Runs one UPDATE with the caller's condition pasted in as SQL text, so it can touch any
     * number of rows; the condition must be complete, valid SQL for the invoices table.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String where) throws SQLException {
        // A null condition skips the update entirely, so this method never updates every row for
        // want of a WHERE.
        if (where != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL(new StringBuilder().append("UPDATE ").append("invoices").append(" SET ").append(updateBuilder.build()).append(" WHERE ").append(where).append(";").toString());
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));

        }
    }

    /**
     * Loads one invoice by UUID with client and user as id-only stubs. Returns null both when no
     * row matches and when anything fails, including a null id or a row that cannot be parsed, so
     * null alone does not tell the two apart.
     */
    public static Invoice getInvoice(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            // The UUID sits in double quotes; SQLite reads a double-quoted token that names no
            // column as a string literal, so this compares id with the UUID text.
            String whereClause = "id = \"" + id.toString() + "\"";
            queryBuilder.appendWhere(whereClause);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            // Only the first matching row is used; if several rows shared an id, the rest are
            // ignored.
            if (cursor.moveToFirst()) {
                Invoice bean = createBean(cursor, null, false);
                cursor.close();
                return bean;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Runs the paged get and returns its first bean or null. With limit 0 or a negative offset,
     * get applies no LIMIT, so every match is read and the rest thrown away.
     */
    public static Invoice getFirst(String where, String orderBy, int limit, int offset) {
        List<Invoice> beans = get(where, orderBy, limit, offset);
        if (beans.size() > 0) {
            Invoice bean = beans.get(0);
            return bean;
        }
        return null;
    }


    /**
     * Unpaged form: reads all matching rows through get and keeps only the first in orderBy order,
     * or null when none match or the query failed.
     */
    public static Invoice getFirst(String where, String orderBy) {
        List<Invoice> beans = get(where, orderBy);
        if (beans.size() > 0) {
            Invoice bean = beans.get(0);
            return bean;
        }
        return null;
    }


    /**
     * Same lookup as getInvoice but with full set, so client and user are also loaded from their
     * tables; null means not found or failed.
     */
    public static Invoice getFull(UUID id) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            String whereClause = "id = \"" + id.toString() + "\"";
            queryBuilder.appendWhere(whereClause);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                Invoice bean = createBean(cursor, null, true);
                cursor.close();
                return bean;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Paged full read that returns only the first bean; each bean it built also cost a client
     * lookup and a user lookup.
     */
    public static Invoice getFirstFull(String where, String orderBy, int limit, int offset) {
        List<Invoice> beans = getFull(where, orderBy, limit, offset);
        if (beans.size() > 0) {
            Invoice bean = beans.get(0);
            return bean;
        }
        return null;
    }


    /**
     * Unpaged full read that keeps the first bean; each matching row is still built in full before
     * the rest are discarded.
     */
    public static Invoice getFirstFull(String where, String orderBy) {
        List<Invoice> beans = getFull(where, orderBy);
        if (beans.size() > 0) {
            Invoice bean = beans.get(0);
            return bean;
        }
        return null;
    }


    /**
     * Counts rows matching the raw where text and returns 0 both when none match and when the
     * query fails.
     */
    public static long countOf(String where) {
        long cnt = 0;
        Cursor cursor = null;
        // count(id) counts only rows whose id is not NULL, so rows stored without an id are left
        // out of the total.
        String[] countQuery = {"count(id) "};
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), countQuery, null, null, null, null, null, null);
            // An aggregate without GROUP BY yields one row, so the loop reads the count once.
            while (cursor.moveToNext()) {
                cnt = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cnt;
    }


    /**
     * Returns id-only beans for the matching rows, typed as WelroRiaInterface, which Invoice must
     * implement for the add below to compile. On failure the rows already read are still returned.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            String limitString = null;
            // SQLite takes the LIMIT text as offset,limit: offset 40 with limit 20 gives "40,20",
            // the 41st to 60th rows. A limit of 0 or less, or an offset below 0, leaves the LIMIT
            // out and returns every match.
            if (limit > 0 && offset > -1) {
                StringBuilder limitB = new StringBuilder();
                limitB.append(String.valueOf(offset));
                limitB.append(",");
                limitB.append(String.valueOf(limit));
                limitString = limitB.toString();
            }
            // Only the id column is fetched, which is what createEmpty expects at index 0.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                WelroRiaInterface bean = createEmpty(cursor);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reloads a bean from its row by its UUID and writes the stored values into that same object.
     * Returns the bean on success; returns null if the bean or its id is null, the row is gone, or
     * reading fails.
     */
    public static Invoice refresh(Invoice bean) {
        Cursor cursor = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("invoices");
                String whereClause = "id = \"" + bean.getId().toString() + "\"";
                queryBuilder.appendWhere(whereClause);
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    // createBean writes into the passed bean, so the caller's object changes even
                    // though a reference is also returned. If parsing throws partway through, the
                    // fields set before the failing column stay overwritten while null is
                    // returned.
                    Invoice currentBean = createBean(cursor, bean, false);
                    cursor.close();
                    return currentBean;
                } else {
                    cursor.close();
                    return null;
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
                if (cursor != null)
                    cursor.close();
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Same as refresh but with full set, so the bean's client and user are replaced by objects
     * loaded from their own tables.
     */
    public static Invoice refreshFull(Invoice bean) {
        Cursor cursor = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("invoices");
                String whereClause = "id = \"" + bean.getId().toString() + "\"";
                queryBuilder.appendWhere(whereClause);
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    Invoice currentBean = createBean(cursor, bean, true);
                    cursor.close();
                    return currentBean;
                } else {
                    cursor.close();
                    return null;
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
                if (cursor != null)
                    cursor.close();
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Names, in order, the 36 fields sent when pushing an invoice; getPushableRow must emit its
     * values in exactly this order. id, reservation, _id, the two sync columns, is_synced and
     * is_read_only are not among them.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();

        array.put("type");

        array.put("currency");

        array.put("number");

        array.put("account_number");

        array.put("note");

        array.put("delete_comment");

        array.put("client_name");

        array.put("client_street");

        array.put("client_post_code");

        array.put("client_city");

        array.put("client_nip");

        array.put("seller_name");

        array.put("seller_street");

        array.put("seller_post_code");

        array.put("seller_city");

        array.put("seller_nip");

        array.put("seller_phone");

        array.put("price_total");

        array.put("price_paid");

        array.put("paid");

        array.put("assured");

        array.put("gastronomic_service");

        array.put("prepared_at");

        array.put("paid_at");

        array.put("paid_to_at");

        array.put("sold_at");

        array.put("client_id");

        array.put("user_id");

        array.put("advances_group");

        array.put("received_advance_at");

        array.put("price_total_with_advances");

        array.put("client_email");

        array.put("created_at");

        array.put("updated_at");

        array.put("active");

        array.put("source");

        return array;
    }

    /**
     * Emits one invoice's values as a positional array aligned with getPushableAttributes: index 0
     * is type, 17 is price_total, 26 is client_id and 35 is source. JSONArray.put appends null
     * entries too, so an unset field keeps its slot and later positions do not shift.
     */
    public static JSONArray getPushableRow(Invoice bean, WelroRiaDateInferface sormDateInferface) throws JSONException {
        JSONArray array = new JSONArray();

        array.put(bean.getType() != null? bean.getType().toString() : null);

        array.put(bean.getCurrency() != null? bean.getCurrency() : null);

        array.put(bean.getNumber() != null? bean.getNumber() : null);

        array.put(bean.getAccountNumber() != null? bean.getAccountNumber() : null);

        array.put(bean.getNote() != null? bean.getNote() : null);

        array.put(bean.getDeleteComment() != null? bean.getDeleteComment() : null);

        array.put(bean.getClientName() != null? bean.getClientName() : null);

        array.put(bean.getClientStreet() != null? bean.getClientStreet() : null);

        array.put(bean.getClientPostCode() != null? bean.getClientPostCode() : null);

        array.put(bean.getClientCity() != null? bean.getClientCity() : null);

        array.put(bean.getClientNip() != null? bean.getClientNip() : null);

        array.put(bean.getSellerName() != null? bean.getSellerName() : null);

        array.put(bean.getSellerStreet() != null? bean.getSellerStreet() : null);

        array.put(bean.getSellerPostCode() != null? bean.getSellerPostCode() : null);

        array.put(bean.getSellerCity() != null? bean.getSellerCity() : null);

        array.put(bean.getSellerNip() != null? bean.getSellerNip() : null);

        array.put(bean.getSellerPhone() != null? bean.getSellerPhone() : null);

        array.put(bean.getPriceTotal());

        array.put(bean.getPricePaid());

        array.put(bean.isPaid());

        array.put(bean.isAssured());

        array.put(bean.isGastronomicService());

        // Each date is handed to the supplied WelroRiaDateInferface.parse, which turns the Date
        // into the value placed in the array; a null date becomes a null entry.
        array.put(bean.getPreparedAt() != null? sormDateInferface.parse(bean.getPreparedAt()) : null);

        array.put(bean.getPaidAt() != null? sormDateInferface.parse(bean.getPaidAt()) : null);

        array.put(bean.getPaidToAt() != null? sormDateInferface.parse(bean.getPaidToAt()) : null);

        array.put(bean.getSoldAt() != null? sormDateInferface.parse(bean.getSoldAt()) : null);

        // Relations are sent as UUID strings; a set client or user must have a non-null id or
        // toString throws NullPointerException.
        array.put(bean.getClient() != null? bean.getClient().getId().toString() : null);

        array.put(bean.getUser() != null? bean.getUser().getId().toString() : null);

        array.put(bean.getAdvancesGroup() != null? bean.getAdvancesGroup().toString() : null);

        array.put(bean.getReceiveAdvanceAt() != null? sormDateInferface.parse(bean.getReceiveAdvanceAt()) : null);

        array.put(bean.getPriceTotalWithAdvances());

        array.put(bean.getClientEmail() != null? bean.getClientEmail() : null);

        array.put(bean.getCreatedAt() != null? sormDateInferface.parse(bean.getCreatedAt()) : null);

        array.put(bean.getUpdatedAt() != null? sormDateInferface.parse(bean.getUpdatedAt()) : null);

        array.put(bean.isActive());

        array.put(bean.getSource() != null? bean.getSource().toString() : null);

        return array;
    }

    /**
     * Loads only id, updated_at, sync_order_column, is_synced and active for the matching rows,
     * leaving every other field of the beans unset. Paging follows the same offset,limit rule as
     * get, and on failure the beans read so far are returned.
     */
    public static List<Invoice> getOldBean(String where, String orderBy, int limit, int offset) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            // The indexes read below follow this local order, not the select list: id is 0 here,
            // while it is 33 there.
            String[] selectJSON = {"id", "updated_at", "sync_order_column", "is_synced", "active"};
            String limitString = null;
            if (limit > 0 && offset > -1) {
                StringBuilder limitB = new StringBuilder();
                limitB.append(String.valueOf(offset));
                limitB.append(",");
                limitB.append(String.valueOf(limit));
                limitString = limitB.toString();
            }
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectJSON, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                Invoice bean = new Invoice();
                // A malformed UUID throws here, and the catch returns the beans read before that
                // row.
                bean.setId(cursor.getString(0) != null? UUID.fromString(cursor.getString(0)) : null);
                bean.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
                bean.setSyncOrder(!cursor.isNull(2) ? cursor.getLong(2) : null);
                bean.setSynced(!cursor.isNull(3) ? cursor.getInt(3) > 0 : null);
                bean.setActive(!cursor.isNull(4) ? cursor.getInt(4) > 0 : null);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds a keyed JSON object for one invoice, using the same 36 names as
     * getPushableAttributes. Unlike the array form, org.json's JSONObject.put removes the key when
     * the value is null, so an unset field is absent from the object rather than present as null.
     */
    public static JSONObject getJSONObject(Invoice bean, WelroRiaDateInferface dateFormat) throws JSONException {
        JSONObject object = new JSONObject();

        // Enums are written by name, the form parseBean reads back with valueOf.
        object.put("type", bean.getType() != null? bean.getType().toString() : null);

        object.put("currency", bean.getCurrency() != null? bean.getCurrency() : null);

        object.put("number", bean.getNumber() != null? bean.getNumber() : null);

        object.put("account_number", bean.getAccountNumber() != null? bean.getAccountNumber() : null);

        object.put("note", bean.getNote() != null? bean.getNote() : null);

        object.put("delete_comment", bean.getDeleteComment() != null? bean.getDeleteComment() : null);

        object.put("client_name", bean.getClientName() != null? bean.getClientName() : null);

        object.put("client_street", bean.getClientStreet() != null? bean.getClientStreet() : null);

        object.put("client_post_code", bean.getClientPostCode() != null? bean.getClientPostCode() : null);

        object.put("client_city", bean.getClientCity() != null? bean.getClientCity() : null);

        object.put("client_nip", bean.getClientNip() != null? bean.getClientNip() : null);

        object.put("seller_name", bean.getSellerName() != null? bean.getSellerName() : null);

        object.put("seller_street", bean.getSellerStreet() != null? bean.getSellerStreet() : null);

        object.put("seller_post_code", bean.getSellerPostCode() != null? bean.getSellerPostCode() : null);

        object.put("seller_city", bean.getSellerCity() != null? bean.getSellerCity() : null);

        object.put("seller_nip", bean.getSellerNip() != null? bean.getSellerNip() : null);

        object.put("seller_phone", bean.getSellerPhone() != null? bean.getSellerPhone() : null);

        // Prices go in as they are; a null price drops the key, which parseBean would then reject,
        // since it reads price_total without a null check.
        object.put("price_total", bean.getPriceTotal());

        object.put("price_paid", bean.getPricePaid());

        object.put("paid", bean.isPaid());

        object.put("assured", bean.isAssured());

        object.put("gastronomic_service", bean.isGastronomicService());

        // Dates use the supplied WelroRiaDateInferface, so the receiving side must parse its
        // output; parseBean takes a DateFormat for that.
        object.put("prepared_at", bean.getPreparedAt() != null? dateFormat.parse(bean.getPreparedAt()) : null);

        object.put("paid_at", bean.getPaidAt() != null? dateFormat.parse(bean.getPaidAt()) : null);

        object.put("paid_to_at", bean.getPaidToAt() != null? dateFormat.parse(bean.getPaidToAt()) : null);

        object.put("sold_at", bean.getSoldAt() != null? dateFormat.parse(bean.getSoldAt()) : null);

        // client_id and user_id carry only UUIDs, so a receiver rebuilds relations as id stubs, as
        // parseBean does.
        object.put("client_id", bean.getClient() != null? bean.getClient().getId().toString() : null);

        object.put("user_id", bean.getUser() != null? bean.getUser().getId().toString() : null);

        object.put("advances_group", bean.getAdvancesGroup() != null? bean.getAdvancesGroup().toString() : null);

        object.put("received_advance_at", bean.getReceiveAdvanceAt() != null? dateFormat.parse(bean.getReceiveAdvanceAt()) : null);

        object.put("price_total_with_advances", bean.getPriceTotalWithAdvances());

        object.put("client_email", bean.getClientEmail() != null? bean.getClientEmail() : null);

        object.put("created_at", bean.getCreatedAt() != null? dateFormat.parse(bean.getCreatedAt()) : null);

        object.put("updated_at", bean.getUpdatedAt() != null? dateFormat.parse(bean.getUpdatedAt()) : null);

        // active is always written when set; parseBean requires this key.
        object.put("active", bean.isActive());

        object.put("source", bean.getSource() != null? bean.getSource().toString() : null);

        return object;
    }

    /**
     * Names, in order, the 39 fields expected when pulling; they are the keys parseBean reads. It
     * adds id and the two sync columns to the pushable set and drops no pushable field.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();

        array.put("type");

        array.put("currency");

        array.put("number");

        array.put("account_number");

        array.put("note");

        array.put("delete_comment");

        array.put("client_name");

        array.put("client_street");

        array.put("client_post_code");

        array.put("client_city");

        array.put("client_nip");

        array.put("seller_name");

        array.put("seller_street");

        array.put("seller_post_code");

        array.put("seller_city");

        array.put("seller_nip");

        array.put("seller_phone");

        array.put("price_total");

        array.put("price_paid");

        array.put("paid");

        array.put("assured");

        array.put("gastronomic_service");

        array.put("prepared_at");

        array.put("paid_at");

        array.put("paid_to_at");

        array.put("sold_at");

        array.put("client_id");

        array.put("user_id");

        array.put("advances_group");

        array.put("received_advance_at");

        array.put("price_total_with_advances");

        array.put("client_email");

        // id appears here but not in the push lists, so the UUID is accepted from the peer but not
        // sent as a field.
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
     * Returns beans with id-only client and user for rows matching the raw where text, in orderBy
     * order, paged by offset and limit. On failure the beans built before the error are returned,
     * so a short list can mean either fewer matches or a failure.
     */
    public static List<Invoice> get(String where, String orderBy, int limit, int offset) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            String limitString = null;
            // Same paging rule as getEmpty: limit 10 with offset 0 gives "0,10", the first ten
            // rows, while limit 0 returns all rows.
            if (limit > 0 && offset > -1) {
                StringBuilder limitB = new StringBuilder();
                limitB.append(String.valueOf(offset));
                limitB.append(",");
                limitB.append(String.valueOf(limit));
                limitString = limitB.toString();
            }
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                Invoice bean = createBean(cursor, null, false);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Unpaged read: passing null as the limit makes the query return every matching row.
     */
    public static List<Invoice> get(String where, String orderBy) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                Invoice bean = createBean(cursor, null, false);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads from the whole table with no where text, paged like get.
     */
    public static List<Invoice> getAll(String orderBy, int limit, int offset) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            String limitString = null;
            if (limit > 0 && offset > -1) {
                StringBuilder limitB = new StringBuilder();
                limitB.append(String.valueOf(offset));
                limitB.append(",");
                limitB.append(String.valueOf(limit));
                limitString = limitB.toString();
            }
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                Invoice bean = createBean(cursor, null, false);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Paged read with full set, so each row adds a client lookup and a user lookup; 50 rows mean
     * up to 100 extra reads.
     */
    public static List<Invoice> getFull(String where, String orderBy, int limit, int offset) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            String limitString = null;
            if (limit > 0 && offset > -1) {
                StringBuilder limitB = new StringBuilder();
                limitB.append(String.valueOf(offset));
                limitB.append(",");
                limitB.append(String.valueOf(limit));
                limitString = limitB.toString();
            }
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                Invoice bean = createBean(cursor, null, true);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Unpaged full read of every matching row, each with its client and user loaded; on failure
     * the beans built so far are returned.
     */
    public static List<Invoice> getFull(String where, String orderBy) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                Invoice bean = createBean(cursor, null, true);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Full read of the whole table with optional paging; without a positive limit every row is
     * loaded along with its client and user.
     */
    public static List<Invoice> getFullAll(String orderBy, int limit, int offset) {
        List<Invoice> beans = new ArrayList<Invoice>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("invoices");
            String limitString = null;
            if (limit > 0 && offset > -1) {
                StringBuilder limitB = new StringBuilder();
                limitB.append(String.valueOf(offset));
                limitB.append(",");
                limitB.append(String.valueOf(limit));
                limitString = limitB.toString();
            }
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                Invoice bean = createBean(cursor, null, true);
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
            if (cursor != null)
                cursor.close();
            return beans;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

}

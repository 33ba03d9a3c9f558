/*
 * Maps Printer beans to and from rows of the SQLite table printers, and to and from JSON objects
 * and positional JSON arrays. Reads run a SQLiteQueryBuilder over the columns in select and pass
 * each row to createBean, which reads columns by position, so select and createBean must keep the
 * same order. Writes go through getInsertPrinter, whose WelroRiaInsertBuilder collects escaped
 * values per bean, and persist turns those into INSERT OR REPLACE statements; update splices the
 * SET text of a WelroRiaUpdateBuilder into an UPDATE. The Full variants differ only in loading
 * each referenced User with its own query instead of an id-only stub. Every query method catches
 * and logs exceptions, so a failure looks like an empty result.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;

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

public class PrinterTableWelroRia {

    /**
     * Single-column projection used by getEmpty, so createEmpty always finds the id at index 0.
     */
    public static String[] selectID = new String[]{"id"};
    /**
     * Projection for every full read. createBean reads these 38 columns by index, from protocol at
     * 0 to last_time_seen_at at 37, so inserting, removing or reordering a name here shifts every
     * later index and must be matched in createBean; for example id is index 20 and _id is index
     * 21.
     */
    public static String[] select = new String[]{"protocol","printer_name","obdera_credentials","organization_id","admin_id","target_printer_id","selected_modes","selected_room_ids","selected_places","selected_targets","receipt_number_reset","selected","paper_width","deleted_at","deleted_by_user_id","created_by_user_id","checked_by_user_id","unchecked_by_user_id","checked_at","unchecked_at","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only","source", "type", "device_vendor_id", "device_product_id", "device_name", "device_serial_number", "device_address", "terminal_short_id", "last_time_seen_at"};


    /**
     * Looks up one printer by its UUID and maps the first matching row without loading users.
     * Returns null when no row matches and also when anything fails, including a null id, whose
     * toString call throws inside the try and is only logged.
     */
    public static Printer getPrinter(UUID id) {
        Cursor cursor = null;
        Printer bean = null;

        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            // The UUID text is placed directly in the WHERE clause, which is why query below gets
            // no selection arguments.
            qb.appendWhere("id" + " = \"" + id.toString() + "\"");

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first row is mapped; moveToFirst returns false on an empty cursor, which
            // leaves bean null.
            if (cursor.moveToFirst()) {
                bean = PrinterTableWelroRia.createBean(cursor, null, false);
            }

        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            // Closing in finally releases the cursor on both the success path and the
            // logged-failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Same lookup as getPrinter, but createBean runs with forceJoin, so each non-null user column
     * costs one extra query through UserTableWelroRia.getUser.
     */
    public static Printer getFull(UUID id) {
        Cursor cursor = null;
        Printer bean = null;

        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere("id" + " = \"" + id.toString() + "\"");

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                bean = PrinterTableWelroRia.createBean(cursor, null, true);
            }

        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Copies the cursor's current row, positioned by the caller, into bean, and creates a new
     * Printer when bean is null, so refresh can overwrite an existing instance in place. When
     * forceJoin is true each non-null user column is resolved through UserTableWelroRia.getUser;
     * otherwise a User holding only that id is created. Enum and UUID parsing throws on text that
     * does not match, and every caller in this class catches and logs that.
     */
    public static Printer createBean(Cursor cursor, Printer bean, boolean forceJoin){

        if (bean == null){ bean = new Printer(); }


        // Enum columns hold the constant name; valueOf throws IllegalArgumentException for any
        // other text, such as a different letter case.
        bean.setProtocol(cursor.getString(0) != null ? Printer.Protocol.valueOf(cursor.getString(0)) : null);
        bean.setPrinterName(cursor.getString(1));
        bean.setObderaCredentials(cursor.getString(2));
        bean.setOrganizationId(cursor.getString(3) != null ? UUID.fromString(cursor.getString(3)) : null);
        bean.setAdminId(cursor.getString(4) != null ? UUID.fromString(cursor.getString(4)) : null);
        bean.setPrinter(cursor.getString(5) != null ? UUID.fromString(cursor.getString(5)) : null);
        bean.setSupportedModeJSON(cursor.getString(6));
        bean.setSelectedRoomJSON(cursor.getString(7));
        bean.setSelectedPlacesJSON(cursor.getString(8));
        bean.setSelectedTargetJSON(cursor.getString(9));
        // Numeric, boolean and date columns check isNull first because getInt and getLong return 0
        // for SQL NULL, which would otherwise turn a missing value into 0, false or the epoch.
        bean.setReceiptNumberReset(!cursor.isNull(10) ? cursor.getInt(10) : null);
        // Booleans are stored as integers: any value above zero reads as true, so 1 is true, 0 or
        // a negative is false, and NULL stays null.
        bean.setSelected(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null);
        bean.setWidth(cursor.getString(12) != null ? Printer.PaperWidth.valueOf(cursor.getString(12)) : null);
        // Timestamps are stored as epoch milliseconds, the same getTime values getInsertPrinter
        // writes.
        bean.setDeletedAt(!cursor.isNull(13) ? new Date(cursor.getLong(13)) : null);
        // Columns 14 to 17 are the four user references, so a full load can need up to four user
        // lookups per row; the stub User built without forceJoin carries only the id.
        bean.setDeletedBy((cursor.getString(14) != null ? (forceJoin ? org.welroria.generated.UserTableWelroRia.getUser(UUID.fromString(cursor.getString(14))) : new User(UUID.fromString(cursor.getString(14)))) : null));
        bean.setCreatedBy((cursor.getString(15) != null ? (forceJoin ? org.welroria.generated.UserTableWelroRia.getUser(UUID.fromString(cursor.getString(15))) : new User(UUID.fromString(cursor.getString(15)))) : null));
        bean.setCheckedBy((cursor.getString(16) != null ? (forceJoin ? org.welroria.generated.UserTableWelroRia.getUser(UUID.fromString(cursor.getString(16))) : new User(UUID.fromString(cursor.getString(16)))) : null));
        bean.setUncheckedBy((cursor.getString(17) != null ? (forceJoin ? org.welroria.generated.UserTableWelroRia.getUser(UUID.fromString(cursor.getString(17))) : new User(UUID.fromString(cursor.getString(17)))) : null));
        bean.setCheckedAt(!cursor.isNull(18) ? new Date(cursor.getLong(18)) : null);
        bean.setUncheckedAt(!cursor.isNull(19) ? new Date(cursor.getLong(19)) : null);
        // The id column is parsed with UUID.fromString, so stored text that is not a UUID makes
        // createBean throw.
        bean.setId(cursor.getString(20) != null ? UUID.fromString(cursor.getString(20)) : null);
        // _id is read as a long into the internal ID, kept apart from the UUID in column 20.
        bean.setInternalID(!cursor.isNull(21) ? cursor.getLong(21) : null);
        bean.setCreatedAt(!cursor.isNull(22) ? new Date(cursor.getLong(22)) : null);
        bean.setUpdatedAt(!cursor.isNull(23) ? new Date(cursor.getLong(23)) : null);
        bean.setLastSyncAt(!cursor.isNull(24) ? new Date(cursor.getLong(24)) : null);

        bean.setSyncOrder((!cursor.isNull(25) ? cursor.getLong(25) : null));
        bean.setActive((!cursor.isNull(26) ? cursor.getInt(26) > 0 : null));
        bean.setSynced((!cursor.isNull(27) ? cursor.getInt(27) > 0 : null));
        bean.setReadOnly((!cursor.isNull(28) ? cursor.getInt(28) > 0 : null));

        // source and type map to PushableAbstractBean.Source and DeviceConnectionType by constant
        // name, with the same throw-on-unknown rule as protocol.
        bean.setSource((cursor.getString(29) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(29)) : null));
        bean.setConnectionType((cursor.getString(30) != null ? DeviceConnectionType.valueOf(cursor.getString(30)) : null));
        bean.setVendorId((!cursor.isNull(31) ? cursor.getInt(31) : null));
        bean.setProductId((!cursor.isNull(32) ? cursor.getInt(32) : null));
        bean.setDeviceName(cursor.getString(33));
        bean.setDeviceSerialNumber(cursor.getString(34));
        bean.setDeviceAddress(cursor.getString(35));
        bean.setTerminalShortId(cursor.getString(36));
        bean.setLastTimeSeenAt(!cursor.isNull(37) ? new Date(cursor.getLong(37)) : null);

        return bean;
    }

    /**
     * Builds a new Printer from a JSON object keyed by column names. Nullable fields are read only
     * when isNull is false, and isNull is also true for an absent key, so a missing key yields
     * null. Dates go through df, so text df cannot parse throws ParseException; every failure
     * propagates to the caller. _id, is_synced and is_read_only are not read and keep whatever a
     * new Printer starts with.
     */
    public static Printer parseBean(JSONObject jsonObject, DateFormat df) throws Exception{
        Printer bean = new Printer();

        bean.setProtocol((!jsonObject.isNull("protocol") ? Printer.Protocol.valueOf(jsonObject.getString("protocol")) : null));
        bean.setPrinterName((!jsonObject.isNull("printer_name") ? jsonObject.getString("printer_name") : null));
        bean.setObderaCredentials((!jsonObject.isNull("obdera_credentials") ? jsonObject.getString("obdera_credentials") : null));
        bean.setOrganizationId((!jsonObject.isNull("organization_id") ? UUID.fromString(jsonObject.getString("organization_id")) : null));
        bean.setAdminId((!jsonObject.isNull("admin_id") ? UUID.fromString(jsonObject.getString("admin_id")) : null));
        bean.setPrinter((!jsonObject.isNull("target_printer_id") ? UUID.fromString(jsonObject.getString("target_printer_id")) : null));
        bean.setSupportedModeJSON((!jsonObject.isNull("selected_modes") ? jsonObject.getString("selected_modes") : null));
        bean.setSelectedRoomJSON((!jsonObject.isNull("selected_room_ids") ? jsonObject.getString("selected_room_ids") : null));
        bean.setSelectedPlacesJSON((!jsonObject.isNull("selected_places") ? jsonObject.getString("selected_places") : null));
        bean.setSelectedTargetJSON((!jsonObject.isNull("selected_targets") ? jsonObject.getString("selected_targets") : null));
        // receipt_number_reset, selected, active, device_vendor_id and device_product_id are read
        // with no isNull check, so a missing key or a JSON null throws JSONException instead of
        // giving null.
        bean.setReceiptNumberReset(jsonObject.getInt("receipt_number_reset"));
        bean.setSelected(jsonObject.getBoolean("selected"));
        bean.setWidth((!jsonObject.isNull("paper_width") ? Printer.PaperWidth.valueOf(jsonObject.getString("paper_width")) : null));
        bean.setDeletedAt((!jsonObject.isNull("deleted_at") ? df.parse(jsonObject.getString("deleted_at")) : null));
        // User references become id-only User objects; parsing performs no user lookup.
        bean.setDeletedBy((!jsonObject.isNull("deleted_by_user_id") ? new User(UUID.fromString(jsonObject.getString("deleted_by_user_id"))) : null));
        bean.setCreatedBy((!jsonObject.isNull("created_by_user_id") ? new User(UUID.fromString(jsonObject.getString("created_by_user_id"))) : null));
        bean.setCheckedBy((!jsonObject.isNull("checked_by_user_id") ? new User(UUID.fromString(jsonObject.getString("checked_by_user_id"))) : null));
        bean.setUncheckedBy((!jsonObject.isNull("unchecked_by_user_id") ? new User(UUID.fromString(jsonObject.getString("unchecked_by_user_id"))) : null));
        bean.setCheckedAt((!jsonObject.isNull("checked_at") ? df.parse(jsonObject.getString("checked_at")) : null));
        bean.setUncheckedAt((!jsonObject.isNull("unchecked_at") ? df.parse(jsonObject.getString("unchecked_at")) : null));
        bean.setId((!jsonObject.isNull("id") ? UUID.fromString(jsonObject.getString("id")) : null));
        bean.setCreatedAt((!jsonObject.isNull("created_at") ? df.parse(jsonObject.getString("created_at")) : null));
        bean.setUpdatedAt((!jsonObject.isNull("updated_at") ? df.parse(jsonObject.getString("updated_at")) : null));
        bean.setLastSyncAt((!jsonObject.isNull("sync_record_last_update") ? df.parse(jsonObject.getString("sync_record_last_update")) : null));

        bean.setSyncOrder((!jsonObject.isNull("sync_order_column") ? jsonObject.getLong("sync_order_column") : null));
        bean.setActive(jsonObject.getBoolean("active"));
        // Enum text must match the constant name exactly, the same rule createBean applies to the
        // stored column.
        bean.setSource( (!jsonObject.isNull("source") ? PushableAbstractBean.Source.valueOf(jsonObject.getString("source")) : null));
        bean.setConnectionType( (!jsonObject.isNull("type") ? DeviceConnectionType.valueOf(jsonObject.getString("type")) : null));
        bean.setVendorId( jsonObject.getInt("device_vendor_id"));
        bean.setProductId( jsonObject.getInt("device_product_id"));
        bean.setDeviceName( (!jsonObject.isNull("device_name") ? jsonObject.getString("device_name") : null));
        bean.setDeviceSerialNumber(  (!jsonObject.isNull("device_serial_number") ? jsonObject.getString("device_serial_number") : null));
        bean.setDeviceAddress(  (!jsonObject.isNull("device_address") ? jsonObject.getString("device_address") : null));
        bean.setTerminalShortId(  (!jsonObject.isNull("terminal_short_id") ? jsonObject.getString("terminal_short_id") : null));
        bean.setLastTimeSeenAt( (!jsonObject.isNull("last_time_seen_at") ? df.parse(jsonObject.getString("last_time_seen_at")) : null));

        return bean;
    }

    /**
     * Serializes a Printer into a JSON object keyed by column names, mostly the reverse of
     * parseBean. Enums and UUIDs become their toString text, users become their id text, and dates
     * become whatever df.parse returns for the Date. id, _id, sync_record_last_update,
     * sync_order_column, is_synced and is_read_only are not written. JSONObject.put with a null
     * value removes the key, so null fields are left out rather than stored as JSON null.
     */
    public static JSONObject getJSONObject(Printer printer, WelroRiaDateInferface df) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("protocol", (printer.getProtocol() != null ? printer.getProtocol().toString() : null));
        obj.put("printer_name", (printer.getPrinterName() != null ? printer.getPrinterName() : null));
        obj.put("obdera_credentials", (printer.getObderaCredentials() != null ? printer.getObderaCredentials() : null));
        obj.put("organization_id", (printer.getOrganizationId() != null ? printer.getOrganizationId().toString() : null));
        obj.put("admin_id", (printer.getAdminId() != null ? printer.getAdminId().toString() : null));
        obj.put("target_printer_id", (printer.getPrinter() != null ? printer.getPrinter().toString() : null));
        obj.put("selected_modes", (printer.getSupportedModeJSON() != null ? printer.getSupportedModeJSON() : null));
        obj.put("selected_room_ids", (printer.getSelectedRoomJSON() != null ? printer.getSelectedRoomJSON() : null));
        obj.put("selected_places", (printer.getSelectedPlacesJSON() != null ? printer.getSelectedPlacesJSON() : null));
        obj.put("selected_targets", (printer.getSelectedTargetJSON() != null ? printer.getSelectedTargetJSON() : null));
        obj.put("receipt_number_reset", printer.getReceiptNumberReset());
        obj.put("selected", printer.isSelected());
        obj.put("paper_width", (printer.getWidth() != null ? printer.getWidth().toString() : null));
        obj.put("deleted_at", (printer.getDeletedAt() != null ? df.parse(printer.getDeletedAt()) : null));
        // A user reference that is present but has a null id throws NullPointerException at
        // getId().toString().
        obj.put("deleted_by_user_id", (printer.getDeletedBy() != null ? printer.getDeletedBy().getId().toString() : null));
        obj.put("created_by_user_id", (printer.getCreatedBy() != null ? printer.getCreatedBy().getId().toString() : null));
        obj.put("checked_by_user_id", (printer.getCheckedBy() != null ? printer.getCheckedBy().getId().toString() : null));
        obj.put("unchecked_by_user_id", (printer.getUncheckedBy() != null ? printer.getUncheckedBy().getId().toString() : null));
        obj.put("checked_at", (printer.getCheckedAt() != null ? df.parse(printer.getCheckedAt()) : null));
        obj.put("unchecked_at", (printer.getUncheckedAt() != null ? df.parse(printer.getUncheckedAt()) : null));
        obj.put("created_at", (printer.getCreatedAt() != null ? df.parse(printer.getCreatedAt()) : null));
        obj.put("updated_at", (printer.getUpdatedAt() != null ? df.parse(printer.getUpdatedAt()) : null));
        obj.put("active", printer.isActive());
        obj.put("source", (printer.getSource() != null ? printer.getSource().toString() : null));
        obj.put("type", (printer.getConnectionType() != null ? printer.getConnectionType().toString() : null));
        obj.put("device_vendor_id", printer.getVendorId());
        obj.put("device_product_id", printer.getProductId());
        obj.put("device_name", (printer.getDeviceName() != null ? printer.getDeviceName() : null));
        obj.put("device_serial_number", (printer.getDeviceSerialNumber() != null ? printer.getDeviceSerialNumber() : null));
        obj.put("device_address", (printer.getDeviceAddress() != null ? printer.getDeviceAddress() : null));
        obj.put("terminal_short_id", (printer.getTerminalShortId() != null ? printer.getTerminalShortId() : null));
        obj.put("last_time_seen_at", (printer.getLastTimeSeenAt() != null ? df.parse(printer.getLastTimeSeenAt()) : null));
        return obj;

    }

    /**
     * Writes every bean in the list with INSERT OR REPLACE, so a row that collides on a unique or
     * primary key of the table is replaced as a whole rather than merged. An empty list does
     * nothing, and a null list throws NullPointerException at isEmpty. Elapsed milliseconds are
     * logged.
     */
    public static void persist(List<Printer> beans) throws SQLException{

        if (!beans.isEmpty()){
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder b = PrinterTableWelroRia.getInsertPrinter(beans);

            ArrayList<String> insertQueries = new ArrayList<String>();
            // All statements are built before any of them runs. The do-while always emits at least
            // one statement, passing 20 to getNumberOfValues on each pass and continuing while
            // isNext returns true.
            do {
                String sql = "INSERT OR REPLACE INTO printers " + b.getColumns() + " VALUES " + b.getNumberOfValues(20) + ";";
                insertQueries.add(sql);
            } while (b.isNext());


            // Statements run one after another and no transaction is opened here, so an exception
            // part way through leaves the earlier statements applied unless the caller holds a
            // transaction.
            for (String query : insertQueries) {
                db.execSQL(query);
            }

            long end = System.currentTimeMillis();

            Log.i("TableWelroRia", "Persist bean: " + (end - start));
        }

    }

    /**
     * Single-bean form of persist: one INSERT OR REPLACE built with getNumberOfValues(1). A null
     * bean is ignored.
     */
    public static void persist(Printer bean) throws SQLException{

        if (bean != null){
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder b = PrinterTableWelroRia.getInsertPrinter(bean);

            final String sql = "INSERT OR REPLACE INTO printers " + b.getColumns() + " VALUES " + b.getNumberOfValues(1) + ";";
            db.execSQL(sql);

            long end = System.currentTimeMillis();

            Log.i("TableWelroRia", "Persist bean: " + (end - start));
        }

    }


    /**
     * Applies the SET text built by b to the row whose id equals the bean's UUID. The id is placed
     * between single quotes as is; a null id becomes the text null, giving WHERE id='null', which
     * matches only a row with that literal id. A null bean is ignored.
     */
    public static void update(WelroRiaUpdateBuilder b, Printer bean) throws SQLException{

        if (bean != null){
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            final String sql = "UPDATE printers SET " + b.build() + " WHERE " + "id" + "='" + bean.getId() + "'" +";";

            db.execSQL(sql);

            long end = System.currentTimeMillis();

            Log.i("TableWelroRia", "Update bean: " + (end - start));
        }

    }

    /**
     * Same as the bean form but the caller's WHERE text is inserted verbatim, so it must be
     * complete SQL with any values already quoted and escaped. A null WHERE does nothing.
     */
    public static void update(WelroRiaUpdateBuilder b, String WHERE) throws SQLException{

        if (WHERE != null){
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            final String sql = "UPDATE printers SET " + b.build() + " WHERE " + WHERE + ";";

            db.execSQL(sql);

            long end = System.currentTimeMillis();

            Log.i("TableWelroRia", "Update bean: " + (end - start));
        }

    }

    /**
     * Fills one WelroRiaInsertBuilder with a value row per bean, calling endBean after each to
     * close that row. Text, enum and UUID values pass through DatabaseUtils.sqlEscapeString, which
     * wraps them in single quotes and doubles inner quotes, so it's becomes 'it''s'. Every row
     * puts the same columns in the same order, which keeps each row aligned with the column list
     * the builder reports.
     */
    public static WelroRiaInsertBuilder getInsertPrinter(List<Printer> beans){

        WelroRiaInsertBuilder b = new WelroRiaInsertBuilder();

        // A null element in the list throws NullPointerException at its first getter call.
        for (Printer bean : beans){

            b.put( "protocol", (bean.getProtocol() != null ? DatabaseUtils.sqlEscapeString(bean.getProtocol().toString()) : null));
            b.put( "printer_name", (bean.getPrinterName() != null ? DatabaseUtils.sqlEscapeString(bean.getPrinterName()) : null));
            b.put( "obdera_credentials", (bean.getObderaCredentials() != null ? DatabaseUtils.sqlEscapeString(bean.getObderaCredentials()) : null));
            b.put( "organization_id", (bean.getOrganizationId() != null ? DatabaseUtils.sqlEscapeString(bean.getOrganizationId().toString()) : null));
            b.put( "admin_id", (bean.getAdminId() != null ? DatabaseUtils.sqlEscapeString(bean.getAdminId().toString()) : null));
            b.put( "target_printer_id", (bean.getPrinter() != null ? DatabaseUtils.sqlEscapeString(bean.getPrinter().toString()) : null));
            b.put( "selected_modes", (bean.getSupportedModeJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSupportedModeJSON()) : null));
            b.put( "selected_room_ids", (bean.getSelectedRoomJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSelectedRoomJSON()) : null));
            b.put( "selected_places", (bean.getSelectedPlacesJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSelectedPlacesJSON()) : null));
            b.put( "selected_targets", (bean.getSelectedTargetJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSelectedTargetJSON()) : null));
            b.put( "receipt_number_reset", bean.getReceiptNumberReset());
            // Booleans and boxed numbers go to the builder as objects, unescaped; how they and
            // nulls are rendered into SQL is decided by WelroRiaInsertBuilder.
            b.put( "selected", bean.isSelected());
            b.put( "paper_width", (bean.getWidth() != null ? DatabaseUtils.sqlEscapeString(bean.getWidth().toString()) : null));
            // Dates are stored as getTime milliseconds, which createBean turns back into a Date
            // with new Date(long); a Date one second after the epoch is stored as 1000.
            b.put( "deleted_at", (bean.getDeletedAt() != null ? bean.getDeletedAt().getTime() : null));
            b.put( "deleted_by_user_id", (bean.getDeletedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedBy().getId().toString()) : null));
            b.put( "created_by_user_id", (bean.getCreatedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getCreatedBy().getId().toString()) : null));
            b.put( "checked_by_user_id", (bean.getCheckedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getCheckedBy().getId().toString()) : null));
            b.put( "unchecked_by_user_id", (bean.getUncheckedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getUncheckedBy().getId().toString()) : null));
            b.put( "checked_at", (bean.getCheckedAt() != null ? bean.getCheckedAt().getTime() : null));
            b.put( "unchecked_at", (bean.getUncheckedAt() != null ? bean.getUncheckedAt().getTime() : null));
            b.put( "id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
            // _id is written too, so a bean carrying an internal ID keeps it when INSERT OR
            // REPLACE rewrites the row.
            b.put( "_id", bean.getInternalID());
            b.put( "created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
            b.put( "updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
            b.put( "sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));


            b.put("sync_order_column", bean.getSyncOrder());
            b.put("active", bean.isActive());
            b.put("is_synced", bean.isSynced());
            b.put("is_read_only", bean.isReadOnly());
            b.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));
            b.put("type", (bean.getConnectionType() != null ? DatabaseUtils.sqlEscapeString(bean.getConnectionType().toString()) : null));
            b.put("device_vendor_id", bean.getVendorId());
            b.put("device_product_id", bean.getProductId());
            b.put("device_name", (bean.getDeviceName() != null ? DatabaseUtils.sqlEscapeString(bean.getDeviceName()) : null));
            b.put("device_serial_number", (bean.getDeviceSerialNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getDeviceSerialNumber()) : null));
            b.put("device_address", (bean.getDeviceAddress() != null ? DatabaseUtils.sqlEscapeString(bean.getDeviceAddress()) : null));
            b.put("terminal_short_id", (bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null));
            b.put("last_time_seen_at", (bean.getLastTimeSeenAt() != null ? bean.getLastTimeSeenAt().getTime() : null));

            b.endBean();
        }


        return b;
    }


    /**
     * Same column mapping as the list form, for one bean and one endBean call. A null bean throws
     * NullPointerException at the first getter; persist(Printer) checks for null before calling
     * this.
     */
    public static WelroRiaInsertBuilder getInsertPrinter(Printer bean){

        WelroRiaInsertBuilder b = new WelroRiaInsertBuilder();



            b.put( "protocol", (bean.getProtocol() != null ? DatabaseUtils.sqlEscapeString(bean.getProtocol().toString()) : null));
            b.put( "printer_name", (bean.getPrinterName() != null ? DatabaseUtils.sqlEscapeString(bean.getPrinterName()) : null));
            b.put( "obdera_credentials", (bean.getObderaCredentials() != null ? DatabaseUtils.sqlEscapeString(bean.getObderaCredentials()) : null));
            b.put( "organization_id", (bean.getOrganizationId() != null ? DatabaseUtils.sqlEscapeString(bean.getOrganizationId().toString()) : null));
            b.put( "admin_id", (bean.getAdminId() != null ? DatabaseUtils.sqlEscapeString(bean.getAdminId().toString()) : null));
            b.put( "target_printer_id", (bean.getPrinter() != null ? DatabaseUtils.sqlEscapeString(bean.getPrinter().toString()) : null));
            b.put( "selected_modes", (bean.getSupportedModeJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSupportedModeJSON()) : null));
            b.put( "selected_room_ids", (bean.getSelectedRoomJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSelectedRoomJSON()) : null));
            b.put( "selected_places", (bean.getSelectedPlacesJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSelectedPlacesJSON()) : null));
            b.put( "selected_targets", (bean.getSelectedTargetJSON() != null ? DatabaseUtils.sqlEscapeString(bean.getSelectedTargetJSON()) : null));
            b.put( "receipt_number_reset", bean.getReceiptNumberReset());
            b.put( "selected", bean.isSelected());
            b.put( "paper_width", (bean.getWidth() != null ? DatabaseUtils.sqlEscapeString(bean.getWidth().toString()) : null));
            b.put( "deleted_at", (bean.getDeletedAt() != null ? bean.getDeletedAt().getTime() : null));
            b.put( "deleted_by_user_id", (bean.getDeletedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedBy().getId().toString()) : null));
            b.put( "created_by_user_id", (bean.getCreatedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getCreatedBy().getId().toString()) : null));
            b.put( "checked_by_user_id", (bean.getCheckedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getCheckedBy().getId().toString()) : null));
            b.put( "unchecked_by_user_id", (bean.getUncheckedBy() != null ? DatabaseUtils.sqlEscapeString(bean.getUncheckedBy().getId().toString()) : null));
            b.put( "checked_at", (bean.getCheckedAt() != null ? bean.getCheckedAt().getTime() : null));
            b.put( "unchecked_at", (bean.getUncheckedAt() != null ? bean.getUncheckedAt().getTime() : null));
            b.put( "id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
            b.put( "_id", bean.getInternalID());
            b.put( "created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
            b.put( "updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
            b.put( "sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));


            b.put("sync_order_column", bean.getSyncOrder());
            b.put("active", bean.isActive());
            b.put("is_synced", bean.isSynced());
            b.put("is_read_only", bean.isReadOnly());

        b.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));
        b.put("type", (bean.getConnectionType() != null ? DatabaseUtils.sqlEscapeString(bean.getConnectionType().toString()) : null));
        b.put("device_vendor_id", (bean.getVendorId() != null ? bean.getVendorId() : null));
        b.put("device_product_id", (bean.getProductId() != null ? bean.getProductId() : null));
        b.put("device_name", (bean.getDeviceName() != null ? DatabaseUtils.sqlEscapeString(bean.getDeviceName()) : null));
        b.put("device_serial_number", (bean.getDeviceSerialNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getDeviceSerialNumber()) : null));
        b.put("device_address", (bean.getDeviceAddress() != null ? DatabaseUtils.sqlEscapeString(bean.getDeviceAddress()) : null));
        b.put("terminal_short_id", (bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null));
        b.put("last_time_seen_at", (bean.getLastTimeSeenAt() != null ? bean.getLastTimeSeenAt().getTime() : null));

            b.endBean();



        return b;
    }

    /**
     * Reloads the bean's row by its id, writes the stored values into that same instance and
     * returns it. Returns null, with the bean untouched, when bean is null, no row matches or the
     * query fails; a null id throws inside the try and is only logged. If parsing fails midway
     * through createBean, the fields set before the failure are already overwritten.
     */
    public static Printer refresh(Printer bean) {
        Cursor cursor = null;

        if (bean != null){
            try {


                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("printers");
                // Matching is by UUID only, so the bean ends up with whatever persist or update
                // last stored for that id.
                qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");

                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return PrinterTableWelroRia.createBean(cursor, bean, false);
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
     * Same as refresh, except user columns are loaded through UserTableWelroRia.getUser instead of
     * becoming id-only stubs.
     */
    public static Printer refreshFull(Printer bean) {
        Cursor cursor = null;

        if (bean != null){
            try {


                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("printers");
                qb.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");

                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return PrinterTableWelroRia.createBean(cursor, bean, true);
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
     * Column names sent on push, 32 entries, in exactly the order getPushableRow appends values.
     * Compared with getPullableAttributes it leaves out id, sync_record_last_update and
     * sync_order_column; neither list includes _id, is_synced or is_read_only.
     */
    public static JSONArray getPushableAttributes() throws JSONException{
        JSONArray arr = new JSONArray();

        arr.put("protocol");
        arr.put("printer_name");
        arr.put("obdera_credentials");
        arr.put("organization_id");
        arr.put("admin_id");
        arr.put("target_printer_id");
        arr.put("selected_modes");
        arr.put("selected_room_ids");
        arr.put("selected_places");
        arr.put("selected_targets");
        arr.put("receipt_number_reset");
        arr.put("selected");
        arr.put("paper_width");
        arr.put("deleted_at");
        arr.put("deleted_by_user_id");
        arr.put("created_by_user_id");
        arr.put("checked_by_user_id");
        arr.put("unchecked_by_user_id");
        arr.put("checked_at");
        arr.put("unchecked_at");
        arr.put("created_at");
        arr.put("updated_at");
        arr.put("active");
        arr.put("source");
        arr.put("type");
        arr.put("device_vendor_id");
        arr.put("device_product_id");
        arr.put("device_name");
        arr.put("device_serial_number");
        arr.put("device_address");
        arr.put("terminal_short_id");
        arr.put("last_time_seen_at");
        return arr;
    }

    /**
     * Column names accepted on pull, 35 entries; the three beyond the push list are id,
     * sync_record_last_update and sync_order_column, all of which parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException{
        JSONArray arr = new JSONArray();

        arr.put("protocol");
        arr.put("printer_name");
        arr.put("obdera_credentials");
        arr.put("organization_id");
        arr.put("admin_id");
        arr.put("target_printer_id");
        arr.put("selected_modes");
        arr.put("selected_room_ids");
        arr.put("selected_places");
        arr.put("selected_targets");
        arr.put("receipt_number_reset");
        arr.put("selected");
        arr.put("paper_width");
        arr.put("deleted_at");
        arr.put("deleted_by_user_id");
        arr.put("created_by_user_id");
        arr.put("checked_by_user_id");
        arr.put("unchecked_by_user_id");
        arr.put("checked_at");
        arr.put("unchecked_at");
        arr.put("id");
        arr.put("created_at");
        arr.put("updated_at");
        arr.put("sync_record_last_update");
        arr.put("sync_order_column");
        arr.put("active");
        arr.put("source");
        arr.put("type");
        arr.put("device_vendor_id");
        arr.put("device_product_id");
        arr.put("device_name");
        arr.put("device_serial_number");
        arr.put("device_address");
        arr.put("terminal_short_id");
        arr.put("last_time_seen_at");
        return arr;
    }


    // Values are appended in the order of getPushableAttributes()
    public static JSONArray getPushableRow(Printer bean, WelroRiaDateInferface df) throws JSONException {
        // Index n of this array pairs with name n of getPushableAttributes; index 10, for example,
        // is receipt_number_reset. A new column must be added at the same position in both
        // methods.
        JSONArray arr = new JSONArray();

        arr.put((bean.getProtocol() != null ? bean.getProtocol().toString() : null));
        arr.put((bean.getPrinterName() != null ? bean.getPrinterName() : null));
        arr.put((bean.getObderaCredentials() != null ? bean.getObderaCredentials() : null));
        arr.put((bean.getOrganizationId() != null ? bean.getOrganizationId().toString() : null));
        arr.put((bean.getAdminId() != null ? bean.getAdminId().toString() : null));
        arr.put((bean.getPrinter() != null ? bean.getPrinter().toString() : null));
        arr.put((bean.getSupportedModeJSON() != null ? bean.getSupportedModeJSON() : null));
        arr.put((bean.getSelectedRoomJSON() != null ? bean.getSelectedRoomJSON() : null));
        arr.put((bean.getSelectedPlacesJSON() != null ? bean.getSelectedPlacesJSON() : null));
        arr.put((bean.getSelectedTargetJSON() != null ? bean.getSelectedTargetJSON() : null));
        arr.put(bean.getReceiptNumberReset());
        arr.put(bean.isSelected());
        arr.put((bean.getWidth() != null ? bean.getWidth().toString() : null));
        // Dates use df.parse just as getJSONObject does, so both outputs render dates the same
        // way.
        arr.put((bean.getDeletedAt() != null ? df.parse(bean.getDeletedAt()) : null));
        arr.put((bean.getDeletedBy() != null ? bean.getDeletedBy().getId().toString() : null));
        arr.put((bean.getCreatedBy() != null ? bean.getCreatedBy().getId().toString() : null));
        arr.put((bean.getCheckedBy() != null ? bean.getCheckedBy().getId().toString() : null));
        arr.put((bean.getUncheckedBy() != null ? bean.getUncheckedBy().getId().toString() : null));
        arr.put((bean.getCheckedAt() != null ? df.parse(bean.getCheckedAt()) : null));
        arr.put((bean.getUncheckedAt() != null ? df.parse(bean.getUncheckedAt()) : null));
        arr.put((bean.getCreatedAt() != null ? df.parse(bean.getCreatedAt()) : null));
        arr.put((bean.getUpdatedAt() != null ? df.parse(bean.getUpdatedAt()) : null));

        arr.put(bean.isActive());
        arr.put((bean.getSource() != null ? bean.getSource().toString() : null));
        arr.put((bean.getConnectionType() != null ? bean.getConnectionType().toString() : null));
        arr.put(bean.getVendorId());
        arr.put(bean.getProductId());
        arr.put((bean.getDeviceName() != null ? bean.getDeviceName() : null));
        arr.put((bean.getDeviceSerialNumber() != null ? bean.getDeviceSerialNumber() : null));
        arr.put((bean.getDeviceAddress() != null ? bean.getDeviceAddress() : null));
        arr.put((bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null));
        arr.put((bean.getLastTimeSeenAt() != null ? df.parse(bean.getLastTimeSeenAt()) : null));
        return arr;
    }

    /**
     * Returns the first row of get(WHERE, Order), or null when nothing matches or the query fails.
     * Every matching row is read and mapped before the first is taken; the Limit overload can
     * restrict the query to one row.
     */
    public static Printer getFirst(String WHERE, String Order) {
        List<Printer> list = get(WHERE, Order);
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }

    }

    /**
     * Same as getFirst but through getFull, so the returned printer has its users loaded.
     */
    public static Printer getFirstFull(String WHERE, String Order) {
        List<Printer> list = getFull(WHERE, Order);
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }

    }

    /**
     * Maps every row matching WHERE, sorted by Order, without loading users. WHERE and Order are
     * raw SQL fragments used as given, and a null Order means no ORDER BY. An exception is logged
     * and the rows mapped before it are returned, so a failure part way yields a partial list.
     */
    public static List<Printer> get(String WHERE, String Order) {
        Cursor cursor = null;
        List<Printer> beans = new ArrayList<Printer>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere(WHERE);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, Order);
            while (cursor.moveToNext()) {
                Printer bean = PrinterTableWelroRia.createBean(cursor, null, false);
                beans.add(bean);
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
     * Paged form of get(WHERE, Order); a failure part way returns a partial list in the same way.
     */
    public static List<Printer> get(String WHERE, String Order, int Limit, int Offset) {
        Cursor cursor = null;
        List<Printer> beans = new ArrayList<Printer>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere(WHERE);
            String limitQuery = null;
            // SQLite reads LIMIT a,b as offset a and count b, so Limit 10 with Offset 20 produces
            // "20,10" and returns rows 21 to 30. With Limit 0 or below, or Offset below 0,
            // limitQuery stays null and every matching row is returned.
            if (Limit > 0 && Offset > -1){
                limitQuery = String.valueOf(Offset) + "," + String.valueOf(Limit);
            }
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, Order, limitQuery);
            while (cursor.moveToNext()) {
                Printer bean = PrinterTableWelroRia.createBean(cursor, null, false);
                beans.add(bean);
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
     * Paged form of getFull(WHERE, Order), using the same Limit and Offset rule as get.
     */
    public static List<Printer> getFull(String WHERE, String Order, int Limit, int Offset) {
        Cursor cursor = null;
        List<Printer> beans = new ArrayList<Printer>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere(WHERE);
            String limitQuery = null;
            if (Limit > 0 && Offset > -1){
                limitQuery = String.valueOf(Offset) + "," + String.valueOf(Limit);
            }
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, Order, limitQuery);
            while (cursor.moveToNext()) {
                Printer bean = PrinterTableWelroRia.createBean(cursor, null, true);
                beans.add(bean);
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
     * Like get(WHERE, Order), but each row's user columns are loaded through
     * UserTableWelroRia.getUser.
     */
    public static List<Printer> getFull(String WHERE, String Order) {
        Cursor cursor = null;
        List<Printer> beans = new ArrayList<Printer>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere(WHERE);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, Order);
            while (cursor.moveToNext()) {
                Printer bean = PrinterTableWelroRia.createBean(cursor, null, true);
                beans.add(bean);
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
     * Fetches only the id column of matching rows and wraps each value in a Printer with just its
     * id set, returned as WelroRiaInterface. Paging follows the same Limit and Offset rule as get,
     * and errors are logged with the rows collected so far returned.
     */
    public static List<WelroRiaInterface> getEmpty(String WHERE, String Order, int Limit, int Offset) {
        Cursor cursor = null;
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere(WHERE);
            String limitQuery = null;
            if (Limit > 0 && Offset > -1){
                limitQuery = String.valueOf(Offset) + "," + String.valueOf(Limit);
            }
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, Order, limitQuery);
            while (cursor.moveToNext()) {
                WelroRiaInterface bean = PrinterTableWelroRia.createEmpty(cursor);
                beans.add(bean);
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
     * Sets the id from column 0 using the getter that matches the value's SQLite storage type, so
     * a text id goes through getString and an integer through getInt. For NULL, and for any other
     * type code, which falls from the default label into the NULL case, the id is left unset.
     */
    public static Printer createEmpty(Cursor cursor){
        Printer bean = new Printer();


        switch (cursor.getType(0))
        {
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
            default:
            case Cursor.FIELD_TYPE_NULL:
                break;
        }



        return bean;
    }

    /**
     * Paged form of getFirst; Limit 1 with Offset 0 produces "0,1", so only one row is read and
     * mapped.
     */
    public static Printer getFirst(String WHERE, String Order, int Limit, int Offset) {
        List<Printer> list = get(WHERE, Order, Limit, Offset);
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }

    }

    /**
     * Paged form of getFirstFull with the same Limit and Offset rule, returning null when no row
     * falls in the page.
     */
    public static Printer getFirstFull(String WHERE, String Order, int Limit, int Offset) {
        List<Printer> list = getFull(WHERE, Order, Limit, Offset);
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }

    }

    /**
     * Reads rows without any WHERE clause, optionally paged by the same rule as get; limit 5 with
     * offset 0 gives the first five rows in Order, and limit 0 returns every row.
     */
    public static List<Printer> getAll(String Order,int limit, int offset) {
        Cursor cursor = null;
        List<Printer> beans = new ArrayList<Printer>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            String limitQuery = null;
            if (limit > 0 && offset > -1){
                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, Order, limitQuery);
            while (cursor.moveToNext()) {
                Printer bean = PrinterTableWelroRia.createBean(cursor, null, false);
                beans.add(bean);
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
     * Same as getAll, with each row's user columns loaded through UserTableWelroRia.getUser.
     */
    public static List<Printer> getFullAll(String Order,int limit, int offset) {
        Cursor cursor = null;
        List<Printer> beans = new ArrayList<Printer>();
        try {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            String limitQuery = null;
            if (limit > 0 && offset > -1){
                limitQuery = String.valueOf(offset) + "," + String.valueOf(limit);
            }
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, Order, limitQuery);
            while (cursor.moveToNext()) {
                Printer bean = PrinterTableWelroRia.createBean(cursor, null, true);
                beans.add(bean);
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
     * Counts rows matching WHERE with count(id), which skips rows whose id is NULL. The aggregate
     * yields a single row, so the loop reads one value; on any error 0 is returned, the same as
     * when nothing matches.
     */
    public static long countOf(String WHERE) {
        Cursor cursor = null;
        long count = 0;
        try {
            String[] selectCount = new String[]{"count(id) "};

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("printers");
            qb.appendWhere(WHERE);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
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
}

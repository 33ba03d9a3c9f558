/*
 * Maps Reservation beans to and from rows of the order_reservations SQLite table, and to and from
 * JSON. Read methods run a query over the shared select column list and turn each row into a bean
 * through createBean, which reads columns by position, so select and createBean must keep the same
 * order. Writes use INSERT OR REPLACE statements built by getInsertReservation, or UPDATE
 * statements whose SET text comes from a WelroRiaUpdateBuilder. parseBean, getJSONObject,
 * getPushableRow and the two attribute lists handle JSON, where a pushed row lines up by position
 * with getPushableAttributes.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Priority;
import com.galmelor.poslib.enums.ReservationStatus;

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

public class ReservationTableWelroRia {

    /**
     * Single-column projection used by getEmpty, so createEmpty can read the id at position 0
     * without loading or decoding the other thirty columns.
     */
    public static String[] selectID = {"id"};
    /**
     * Shared projection for every full-row read. createBean reads these 31 columns by index, from
     * 0 for people_count up to 30 for source. Inserting, removing or reordering a name here shifts
     * every later index there, so any change must be mirrored in createBean and in the put order
     * of getInsertReservation.
     */
    public static String[] select = {"people_count", "starts_at", "ends_at", "table_id", "table_name", "table_number", "room_id", "room_code", "room_name", "priority", "status", "client_id", "client_name", "comment", "created_by_user_id", "edited_by_user_id", "deleted_by_user_id", "closed_by_user_id", "closed_at", "edited_at", "deleted_at", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};

    /**
     * Returns the rows that match filter, which appendWhere puts into the WHERE clause as raw SQL
     * text; referenced objects come back as id-only stubs. Any exception is logged and swallowed,
     * so a failed query returns the rows read before the failure, often an empty list, and never
     * throws.
     */
    public static List<Reservation> get(String filter, String orderBy, int limit, int skip) {
        List<Reservation> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere(filter);
            String limitString = null;
            // Paging uses SQLite's "offset,count" LIMIT form. For example, limit 20 and skip 40
            // give "40,20", which is rows 41 to 60 in orderBy order. A limit of zero or less, or a
            // negative skip, leaves limitString null, and every matching row is returned.
            if (limit > 0 && skip > -1) {
                limitString = String.valueOf(skip) + "," + String.valueOf(limit);
            }

            // The four nulls are selection, selectionArgs, groupBy and having, since the filter
            // was already appended. A null orderBy leaves the row order to SQLite.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                // Passing null as the bean makes createBean build a fresh Reservation for each
                // row, and false keeps the table, room, client and user references as stubs.
                result.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            // Closing in finally releases the cursor on the success path and on the
            // caught-exception path. The null check covers a failure before query returned.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The same as the paged get but with no LIMIT, so every matching row is decoded into memory in
     * one list.
     */
    public static List<Reservation> get(String filter, String orderBy) {
        List<Reservation> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere(filter);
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
     * Paged like get, but passes full = true, so createBean makes one further lookup call for each
     * non-null table, room, client and user reference on each row. A page of 20 rows with all
     * seven references set costs up to 140 extra lookups on top of this query.
     */
    public static List<Reservation> getFull(String filter, String orderBy, int limit, int skip) {
        List<Reservation> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere(filter);
            String limitString = null;
            if (limit > 0 && skip > -1) {
                limitString = String.valueOf(skip) + "," + String.valueOf(limit);
            }

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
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
     * The unpaged form of getFull: every matching row, with references loaded through the other
     * table classes.
     */
    public static List<Reservation> getFull(String filter, String orderBy) {
        List<Reservation> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere(filter);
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
     * No WHERE clause is appended, so this reads every row of order_reservations, limited only by
     * the optional paging that get describes. References stay as stubs.
     */
    public static List<Reservation> getAll(String orderBy, int limit, int skip) {
        List<Reservation> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            String limitString = null;
            if (limit > 0 && skip > -1) {
                limitString = String.valueOf(skip) + "," + String.valueOf(limit);
            }

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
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
     * Looks up one row by the UUID's string form, placed between double quotes in the WHERE text,
     * and returns it with references loaded. Returns null when no row matches or the query fails.
     * A null id throws inside the try, so it also ends as a logged null.
     */
    public static Reservation getFull(UUID id) {
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            // This seven-argument query overload takes no limit. When several rows share the id,
            // only the first row the cursor yields is used.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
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
     * Re-reads the row with the bean's id and writes every column back into that same instance,
     * keeping references as stubs. On a match the returned object is the argument itself. Null
     * comes back when the bean is null, when no row matches (the bean is then left unchanged), or
     * when the query fails. A null id ends in the catch.
     */
    public static Reservation refresh(Reservation reservation) {
        Cursor cursor = null;

        if (reservation != null) {
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("order_reservations");
                queryBuilder.appendWhere("id = \"" + reservation.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                // moveToFirst is false for an empty result, so control falls through to the final
                // return null.
                if (cursor.moveToFirst()) {
                    return createBean(cursor, reservation, false);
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
     * refreshFull passes full = true to createBean, unlike refresh, so the referenced objects
     * come back as loaded beans and not as id-only stubs.
     */
    public static Reservation refreshFull(Reservation reservation) {
        Cursor cursor = null;

        if (reservation != null) {
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("order_reservations");
                queryBuilder.appendWhere("id = \"" + reservation.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // Same as refresh except for the full flag. The passed instance is filled in
                    // place and returned, so other holders of that reference see the reloaded
                    // fields as well.
                    return createBean(cursor, reservation, true);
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
     * count(id) counts only rows whose id column is not NULL, so rows stored without an id are
     * left out of the total. The aggregate yields a single row, which the loop reads. On any
     * failure the exception is logged and the initial 0 is returned, so 0 can mean either no
     * matching rows or a failed query.
     */
    public static long countOf(String filter) {
        String[] selectCount = {"count(id) "};
        long count = 0;
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere(filter);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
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
     * Reads only the id column of matching rows, paged as in get, and wraps each one in a bean
     * that carries nothing but that id. This suits callers that need identities without decoding
     * every column. Each bean is added as a WelroRiaInterface element.
     */
    public static List<WelroRiaInterface> getEmpty(String filter, String orderBy, int limit, int skip) {
        List<WelroRiaInterface> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere(filter);
            String limitString = null;
            if (limit > 0 && skip > -1) {
                limitString = String.valueOf(skip) + "," + String.valueOf(limit);
            }

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitString);
            while (cursor.moveToNext()) {
                // createEmpty reads column 0, which is the only column that selectID projects.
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
     * Like getFull(UUID), but references stay as id-only stubs. It returns null when the id is
     * missing from the table or the query fails.
     */
    public static Reservation getReservation(UUID reservationID) {
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            queryBuilder.appendWhere("id = \"" + reservationID.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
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
     * Runs one UPDATE whose SET text comes verbatim from updateBuilder.build() and whose WHERE
     * clause matches the bean's id in single quotes. Only the id is read from the bean, so changes
     * to its other fields are written only if the builder carries them. A null bean makes the call
     * a no-op. Elapsed milliseconds are logged at info level.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, Reservation reservation) throws SQLException {
        if (reservation != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            database.execSQL("UPDATE " + "order_reservations" + " SET " + updateBuilder.build() + " WHERE " + "id" + "='" + reservation.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * filter is raw WHERE text. A null filter skips the statement entirely, so nothing is updated.
     * To touch every row, the caller must pass a condition that is always true.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String filter) throws SQLException {
        if (filter != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            database.execSQL("UPDATE " + "order_reservations" + " SET " + updateBuilder.build() + " WHERE " + filter + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Every row of the table with references loaded, paged as in get. This is the full counterpart
     * of getAll.
     */
    public static List<Reservation> getFullAll(String orderBy, int limit, int skip) {
        List<Reservation> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("order_reservations");
            String limitString = null;
            if (limit > 0 && skip > -1) {
                limitString = String.valueOf(skip) + "," + String.valueOf(limit);
            }

            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitString);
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
     * Runs the whole paged get and keeps the first element, so every row on the page is still read
     * and decoded; pass limit 1 when only one row is wanted. It returns null when nothing matches
     * or when the query failed, because get swallows errors.
     */
    public static Reservation getFirst(String filter, String orderBy, int limit, int skip) {
        List<Reservation> result = get(filter, orderBy, limit, skip);
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * The full-reference variant of getFirst. With limit 1 it makes only the lookups for that
     * single row.
     */
    public static Reservation getFirstFull(String filter, String orderBy, int limit, int skip) {
        List<Reservation> result = getFull(filter, orderBy, limit, skip);
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unpaged getFirst: every matching row is decoded before the first one is taken, so an
     * ordering plus a narrow filter keeps this cheap.
     */
    public static Reservation getFirst(String filter, String orderBy) {
        List<Reservation> result = get(filter, orderBy);
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unpaged and full: every match is decoded with all references loaded, and then only the first
     * is kept.
     */
    public static Reservation getFirstFull(String filter, String orderBy) {
        List<Reservation> result = getFull(filter, orderBy);
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds a new bean from a JSON object using the keys listed by getPullableAttributes, in the
     * same order. org.json's isNull is also true for an absent key, so a missing key gives null
     * just as an explicit JSON null does. References become id-only stubs. A malformed UUID, an
     * unknown enum name or a date that dateFormat cannot parse throws, and the exception leaves
     * the method.
     */
    public static Reservation parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
        Reservation reservation = new Reservation();
        reservation.setPeopleCount(json.isNull("people_count") ? null : json.getInt("people_count"));
        reservation.setStartsAt(json.isNull("starts_at") ? null : dateFormat.parse(json.getString("starts_at")));
        reservation.setEndsAt(json.isNull("ends_at") ? null : dateFormat.parse(json.getString("ends_at")));
        reservation.setTable(json.isNull("table_id") ? null : new Table(UUID.fromString(json.getString("table_id"))));
        reservation.setTableName(json.isNull("table_name") ? null : json.getString("table_name"));
        reservation.setTableNumber(json.isNull("table_number") ? null : json.getInt("table_number"));
        reservation.setRoom(json.isNull("room_id") ? null : new Room(UUID.fromString(json.getString("room_id"))));
        reservation.setRoomCode(json.isNull("room_code") ? null : json.getString("room_code"));
        reservation.setRoomName(json.isNull("room_name") ? null : json.getString("room_name"));
        // Enum fields hold the constant's exact name. valueOf is case-sensitive and throws
        // IllegalArgumentException for anything else.
        reservation.setPriority(json.isNull("priority") ? null : Priority.valueOf(json.getString("priority")));
        reservation.setStatus(json.isNull("status") ? null : ReservationStatus.valueOf(json.getString("status")));
        reservation.setClient(json.isNull("client_id") ? null : new Client(UUID.fromString(json.getString("client_id"))));
        reservation.setClientName(json.isNull("client_name") ? null : json.getString("client_name"));
        reservation.setComment(json.isNull("comment") ? null : json.getString("comment"));
        reservation.setCreatedBy(json.isNull("created_by_user_id") ? null : new User(UUID.fromString(json.getString("created_by_user_id"))));
        reservation.setEditedBy(json.isNull("edited_by_user_id") ? null : new User(UUID.fromString(json.getString("edited_by_user_id"))));
        reservation.setDeletedBy(json.isNull("deleted_by_user_id") ? null : new User(UUID.fromString(json.getString("deleted_by_user_id"))));
        reservation.setClosedBy(json.isNull("closed_by_user_id") ? null : new User(UUID.fromString(json.getString("closed_by_user_id"))));
        reservation.setClosedAt(json.isNull("closed_at") ? null : dateFormat.parse(json.getString("closed_at")));
        reservation.setEditedAt(json.isNull("edited_at") ? null : dateFormat.parse(json.getString("edited_at")));
        reservation.setDeletedAt(json.isNull("deleted_at") ? null : dateFormat.parse(json.getString("deleted_at")));
        // A JSON null or missing id leaves the bean without an id. persist would then write a NULL
        // id, and countOf would not count that row.
        reservation.setId(json.isNull("id") ? null : UUID.fromString(json.getString("id")));
        reservation.setCreatedAt(json.isNull("created_at") ? null : dateFormat.parse(json.getString("created_at")));
        reservation.setUpdatedAt(json.isNull("updated_at") ? null : dateFormat.parse(json.getString("updated_at")));
        reservation.setLastSyncAt(json.isNull("sync_record_last_update") ? null : dateFormat.parse(json.getString("sync_record_last_update")));
        reservation.setSyncOrder(json.isNull("sync_order_column") ? null : json.getLong("sync_order_column"));
        // active is read without an isNull check. getBoolean throws JSONException when the key is
        // missing, null or not boolean-like; it accepts true and false, or those words as strings.
        reservation.setActive(json.getBoolean("active"));
        // The _id, is_synced and is_read_only columns are never read here, so those fields keep
        // whatever a new Reservation holds.
        reservation.setSource(json.isNull("source") ? null : PushableAbstractBean.Source.valueOf(json.getString("source")));
        return reservation;
    }

    /**
     * Writes the whole bean as one row with INSERT OR REPLACE, so a row that clashes on a unique
     * or primary key is replaced rather than rejected. Every column is rewritten, null ones
     * included, so a partly filled bean clears the fields it lacks. A null bean does nothing.
     */
    public static void persist(Reservation reservation) throws SQLException {
        if (reservation != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertReservation(reservation);

            // The builder supplies the parenthesised column list and a VALUES group for its single
            // bean, already quoted by getInsertReservation.
            db.execSQL("INSERT OR REPLACE INTO " + "order_reservations" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";");
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * An empty list returns before the database is opened. All statements are built first and
     * executed afterwards.
     */
    public static void persist(List<Reservation> reservations) throws SQLException {
        if (!reservations.isEmpty()) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertReservation(reservations);
            List<String> listOfSql = new ArrayList<>();

            // The do-while runs at least once, which the non-empty check guarantees is valid. Each
            // pass asks the builder for its next VALUES group, with 20 as the count argument, and
            // the loop repeats while isNext reports more beans.
            do {
                listOfSql.add("INSERT OR REPLACE INTO " + "order_reservations" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";");
            } while (insertBuilder.isNext());

            // Statements run one by one, and no transaction is opened here. If a later batch
            // fails, the earlier batches stay written unless the caller wraps the call in a
            // transaction.
            for (String sql : listOfSql) {
                db.execSQL(sql);
            }
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Serialises the pushable fields to a keyed object. org.json's put removes the key when the
     * value is null, so a null field is absent from the result rather than present as a JSON null.
     * id, _id, the sync columns and the local flags are not written. Dates go through
     * format.parse, which here turns a Date into the outgoing value.
     */
    public static JSONObject getJSONObject(Reservation reservation, WelroRiaDateInferface format) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("people_count", reservation.getPeopleCount());
        json.put("starts_at", reservation.getStartsAt() == null ? null : format.parse(reservation.getStartsAt()));
        json.put("ends_at", reservation.getEndsAt() == null ? null : format.parse(reservation.getEndsAt()));
        json.put("table_id", reservation.getTable() == null ? null : reservation.getTable().getId().toString());
        json.put("table_name", reservation.getTableName() == null ? null : reservation.getTableName());
        json.put("table_number", reservation.getTableNumber());
        json.put("room_id", reservation.getRoom() == null ? null : reservation.getRoom().getId().toString());
        json.put("room_code", reservation.getRoomCode() == null ? null : reservation.getRoomCode());
        json.put("room_name", reservation.getRoomName() == null ? null : reservation.getRoomName());
        json.put("priority", reservation.getPriority() == null ? null : reservation.getPriority().toString());
        json.put("status", reservation.getStatus() == null ? null : reservation.getStatus().toString());
        json.put("client_id", reservation.getClient() == null ? null : reservation.getClient().getId().toString());
        json.put("client_name", reservation.getClientName() == null ? null : reservation.getClientName());
        json.put("comment", reservation.getComment() == null ? null : reservation.getComment());
        json.put("created_by_user_id", reservation.getCreatedBy() == null ? null : reservation.getCreatedBy().getId().toString());
        json.put("edited_by_user_id", reservation.getEditedBy() == null ? null : reservation.getEditedBy().getId().toString());
        json.put("deleted_by_user_id", reservation.getDeletedBy() == null ? null : reservation.getDeletedBy().getId().toString());
        json.put("closed_by_user_id", reservation.getClosedBy() == null ? null : reservation.getClosedBy().getId().toString());
        json.put("closed_at", reservation.getClosedAt() == null ? null : format.parse(reservation.getClosedAt()));
        json.put("edited_at", reservation.getEditedAt() == null ? null : format.parse(reservation.getEditedAt()));
        json.put("deleted_at", reservation.getDeletedAt() == null ? null : format.parse(reservation.getDeletedAt()));
        json.put("created_at", reservation.getCreatedAt() == null ? null : format.parse(reservation.getCreatedAt()));
        json.put("updated_at", reservation.getUpdatedAt() == null ? null : format.parse(reservation.getUpdatedAt()));
        json.put("active", reservation.isActive());
        json.put("source", reservation.getSource() == null ? null : reservation.getSource().toString());
        return json;
    }
    /**
     * Decodes the cursor's current row, which must follow select's column order. A given bean is
     * filled in place and returned; otherwise a new one is made. Every field is set, so values
     * already in a reused bean are overwritten, including with null.
     */
    public static Reservation createBean(Cursor cursor, Reservation bean, boolean full) {
        if (bean == null) { bean = new Reservation(); }
        // Numeric columns are checked with isNull first, so SQL NULL maps to a Java null rather
        // than to whatever getInt or getLong returns for it. Text columns instead test getString
        // for null.
        bean.setPeopleCount(cursor.isNull(0) ? null : cursor.getInt(0));
        // Dates are stored as epoch milliseconds. For example, a stored 86400000 becomes a Date
        // one day after the epoch.
        bean.setStartsAt(cursor.isNull(1) ? null : new Date(cursor.getLong(1)));
        bean.setEndsAt(cursor.isNull(2) ? null : new Date(cursor.getLong(2)));
        // With full, the id is resolved through the matching table class's lookup and the bean
        // holds whatever that returns. Otherwise a stub carrying only the id is built. A malformed
        // id makes UUID.fromString throw, which ends the calling read in its catch.
        bean.setTable(cursor.getString(3) == null ? null : full ? TableTableWelroRia.getTable(UUID.fromString(cursor.getString(3))) : new Table(UUID.fromString(cursor.getString(3))));
        bean.setTableName(cursor.getString(4));
        bean.setTableNumber(cursor.isNull(5) ? null : cursor.getInt(5));
        bean.setRoom(cursor.getString(6) == null ? null : full ? RoomTableWelroRia.getRoom(UUID.fromString(cursor.getString(6))) : new Room(UUID.fromString(cursor.getString(6))));
        bean.setRoomCode(cursor.getString(7));
        bean.setRoomName(cursor.getString(8));
        // Enum columns hold the constant name, as written by getInsertReservation. An unknown
        // stored name makes valueOf throw.
        bean.setPriority(cursor.getString(9) == null ? null : Priority.valueOf(cursor.getString(9)));
        bean.setStatus(cursor.getString(10) == null ? null : ReservationStatus.valueOf(cursor.getString(10)));
        bean.setClient(cursor.getString(11) == null ? null : full ? ClientTableWelroRia.getClient(UUID.fromString(cursor.getString(11))) : new Client(UUID.fromString(cursor.getString(11))));
        bean.setClientName(cursor.getString(12));
        bean.setComment(cursor.getString(13));
        // The four user columns each resolve separately, so with full the same user in created_by
        // and edited_by costs two lookups and yields two distinct objects.
        bean.setCreatedBy(cursor.getString(14) == null ? null : full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(14))) : new User(UUID.fromString(cursor.getString(14))));
        bean.setEditedBy(cursor.getString(15) == null ? null : full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(15))) : new User(UUID.fromString(cursor.getString(15))));
        bean.setDeletedBy(cursor.getString(16) == null ? null : full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(16))) : new User(UUID.fromString(cursor.getString(16))));
        bean.setClosedBy(cursor.getString(17) == null ? null : full ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(17))) : new User(UUID.fromString(cursor.getString(17))));
        bean.setClosedAt(cursor.isNull(18) ? null : new Date(cursor.getLong(18)));
        bean.setEditedAt(cursor.isNull(19) ? null : new Date(cursor.getLong(19)));
        bean.setDeletedAt(cursor.isNull(20) ? null : new Date(cursor.getLong(20)));
        bean.setId(cursor.getString(21) == null ? null : UUID.fromString(cursor.getString(21)));
        // _id goes to setInternalID and is separate from the UUID read from column 21.
        bean.setInternalID(cursor.isNull(22) ? null : cursor.getLong(22));
        bean.setCreatedAt(cursor.isNull(23) ? null : new Date(cursor.getLong(23)));
        bean.setUpdatedAt(cursor.isNull(24) ? null : new Date(cursor.getLong(24)));
        bean.setLastSyncAt(cursor.isNull(25) ? null : new Date(cursor.getLong(25)));
        bean.setSyncOrder(cursor.isNull(26) ? null : cursor.getLong(26));
        // Flags are stored as integers: any value above 0 reads as true, 0 or below as false, and
        // NULL as null. For example, a stored 1 gives true.
        bean.setActive(cursor.isNull(27) ? null : (cursor.getInt(27) > 0));
        bean.setSynced(cursor.isNull(28) ? null : (cursor.getInt(28) > 0));
        bean.setReadOnly(cursor.isNull(29) ? null : (cursor.getInt(29) > 0));
        bean.setSource(cursor.getString(30) == null ? null : PushableAbstractBean.Source.valueOf(cursor.getString(30)));
        return bean;
    }

    /**
     * Builds a bean from column 0 alone, dispatching on the stored type so the id reaches setId as
     * a String, int, float or byte array. A NULL id matches no case, so the bean comes back with
     * no id set.
     */
    public static Reservation createEmpty(Cursor cursor) {
        Reservation bean = new Reservation();
        switch (cursor.getType(0)) {
            case Cursor.FIELD_TYPE_STRING:
                // The string id goes to setId(Object); no overload takes a String.
                bean.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cursor.getBlob(0));
                break;
        }
        return bean;
    }

    /**
     * Puts all 31 columns of each bean in select's order, and endBean closes each bean, so the
     * builder holds one value row per bean. Text and UUIDs are quoted here with sqlEscapeString,
     * which wraps the value in single quotes and doubles any inside, so it's becomes 'it''s'.
     * Dates go in as epoch milliseconds, and numbers go in unquoted.
     */
    public static WelroRiaInsertBuilder getInsertReservation(List<Reservation> reservation) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        for (Reservation bean : reservation) {
            insertBuilder.put("people_count", bean.getPeopleCount());
            insertBuilder.put("starts_at", bean.getStartsAt() == null ? null : bean.getStartsAt().getTime());
            insertBuilder.put("ends_at", bean.getEndsAt() == null ? null : bean.getEndsAt().getTime());
            insertBuilder.put("table_id", bean.getTable() == null ? null : DatabaseUtils.sqlEscapeString(bean.getTable().getId().toString()));
            insertBuilder.put("table_name", bean.getTableName() == null ? null : DatabaseUtils.sqlEscapeString(bean.getTableName()));
            insertBuilder.put("table_number", bean.getTableNumber());
            insertBuilder.put("room_id", bean.getRoom() == null ? null : DatabaseUtils.sqlEscapeString(bean.getRoom().getId().toString()));
            insertBuilder.put("room_code", bean.getRoomCode() == null ? null : DatabaseUtils.sqlEscapeString(bean.getRoomCode()));
            insertBuilder.put("room_name", bean.getRoomName() == null ? null : DatabaseUtils.sqlEscapeString(bean.getRoomName()));
            insertBuilder.put("priority", bean.getPriority() == null ? null : DatabaseUtils.sqlEscapeString(bean.getPriority().toString()));
            insertBuilder.put("status", bean.getStatus() == null ? null : DatabaseUtils.sqlEscapeString(bean.getStatus().toString()));
            insertBuilder.put("client_id", bean.getClient() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()));
            insertBuilder.put("client_name", bean.getClientName() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClientName()));
            insertBuilder.put("comment", bean.getComment() == null ? null : DatabaseUtils.sqlEscapeString(bean.getComment()));
            insertBuilder.put("created_by_user_id", bean.getCreatedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getCreatedBy().getId().toString()));
            insertBuilder.put("edited_by_user_id", bean.getEditedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getEditedBy().getId().toString()));
            insertBuilder.put("deleted_by_user_id", bean.getDeletedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getDeletedBy().getId().toString()));
            insertBuilder.put("closed_by_user_id", bean.getClosedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClosedBy().getId().toString()));
            insertBuilder.put("closed_at", bean.getClosedAt() == null ? null : bean.getClosedAt().getTime());
            insertBuilder.put("edited_at", bean.getEditedAt() == null ? null : bean.getEditedAt().getTime());
            insertBuilder.put("deleted_at", bean.getDeletedAt() == null ? null : bean.getDeletedAt().getTime());
            // The id is written as a quoted literal, the same single-quoted form that
            // update(builder, reservation) matches in its WHERE clause.
            insertBuilder.put("id", bean.getId() == null ? null : DatabaseUtils.sqlEscapeString(bean.getId().toString()));
            insertBuilder.put("_id", bean.getInternalID());
            insertBuilder.put("created_at", bean.getCreatedAt() == null ? null : bean.getCreatedAt().getTime());
            insertBuilder.put("updated_at", bean.getUpdatedAt() == null ? null : bean.getUpdatedAt().getTime());
            insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() == null ? null : bean.getLastSyncAt().getTime());
            insertBuilder.put("sync_order_column", bean.getSyncOrder());
            // The three flags are passed as booleans. createBean reads them back as integers and
            // treats any value above 0 as true.
            insertBuilder.put("active", bean.isActive());
            insertBuilder.put("is_synced", bean.isSynced());
            insertBuilder.put("is_read_only", bean.isReadOnly());
            insertBuilder.put("source", bean.getSource() == null ? null : DatabaseUtils.sqlEscapeString(bean.getSource().toString()));
            insertBuilder.endBean();
        }
        return insertBuilder;
    }

    /**
     * The single-bean form, with the same columns, order and quoting. The builder holds exactly
     * one bean, which matches the getNumberOfValues(1) call in persist.
     */
    public static WelroRiaInsertBuilder getInsertReservation(Reservation bean) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        insertBuilder.put("people_count", bean.getPeopleCount());
        insertBuilder.put("starts_at", bean.getStartsAt() == null ? null : bean.getStartsAt().getTime());
        insertBuilder.put("ends_at", bean.getEndsAt() == null ? null : bean.getEndsAt().getTime());
        insertBuilder.put("table_id", bean.getTable() == null ? null : DatabaseUtils.sqlEscapeString(bean.getTable().getId().toString()));
        insertBuilder.put("table_name", bean.getTableName() == null ? null : DatabaseUtils.sqlEscapeString(bean.getTableName()));
        insertBuilder.put("table_number", bean.getTableNumber());
        insertBuilder.put("room_id", bean.getRoom() == null ? null : DatabaseUtils.sqlEscapeString(bean.getRoom().getId().toString()));
        insertBuilder.put("room_code", bean.getRoomCode() == null ? null : DatabaseUtils.sqlEscapeString(bean.getRoomCode()));
        insertBuilder.put("room_name", bean.getRoomName() == null ? null : DatabaseUtils.sqlEscapeString(bean.getRoomName()));
        insertBuilder.put("priority", bean.getPriority() == null ? null : DatabaseUtils.sqlEscapeString(bean.getPriority().toString()));
        insertBuilder.put("status", bean.getStatus() == null ? null : DatabaseUtils.sqlEscapeString(bean.getStatus().toString()));
        insertBuilder.put("client_id", bean.getClient() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClient().getId().toString()));
        insertBuilder.put("client_name", bean.getClientName() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClientName()));
        insertBuilder.put("comment", bean.getComment() == null ? null : DatabaseUtils.sqlEscapeString(bean.getComment()));
        insertBuilder.put("created_by_user_id", bean.getCreatedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getCreatedBy().getId().toString()));
        insertBuilder.put("edited_by_user_id", bean.getEditedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getEditedBy().getId().toString()));
        insertBuilder.put("deleted_by_user_id", bean.getDeletedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getDeletedBy().getId().toString()));
        insertBuilder.put("closed_by_user_id", bean.getClosedBy() == null ? null : DatabaseUtils.sqlEscapeString(bean.getClosedBy().getId().toString()));
        insertBuilder.put("closed_at", bean.getClosedAt() == null ? null : bean.getClosedAt().getTime());
        insertBuilder.put("edited_at", bean.getEditedAt() == null ? null : bean.getEditedAt().getTime());
        insertBuilder.put("deleted_at", bean.getDeletedAt() == null ? null : bean.getDeletedAt().getTime());
        insertBuilder.put("id", bean.getId() == null ? null : DatabaseUtils.sqlEscapeString(bean.getId().toString()));
        insertBuilder.put("_id", bean.getInternalID());
        insertBuilder.put("created_at", bean.getCreatedAt() == null ? null : bean.getCreatedAt().getTime());
        insertBuilder.put("updated_at", bean.getUpdatedAt() == null ? null : bean.getUpdatedAt().getTime());
        insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() == null ? null : bean.getLastSyncAt().getTime());
        insertBuilder.put("sync_order_column", bean.getSyncOrder());
        insertBuilder.put("active", bean.isActive());
        insertBuilder.put("is_synced", bean.isSynced());
        insertBuilder.put("is_read_only", bean.isReadOnly());
        insertBuilder.put("source", bean.getSource() == null ? null : DatabaseUtils.sqlEscapeString(bean.getSource().toString()));
        insertBuilder.endBean();
        return insertBuilder;
    }
	/**
	 * Builds a positional array with one entry per name in getPushableAttributes, in the same
	 * order, 25 entries in all. JSONArray.put(null) appends a null entry, so an absent value still
	 * holds its slot and later positions do not shift, unlike the keys that getJSONObject drops.
	 * Any field added here needs the same position in getPushableAttributes.
	 */
	public static JSONArray getPushableRow(Reservation reservation, WelroRiaDateInferface format) throws JSONException {
		JSONArray json = new JSONArray();
		json.put(reservation.getPeopleCount());
		json.put(reservation.getStartsAt() == null ? null : format.parse(reservation.getStartsAt()));
		json.put(reservation.getEndsAt() == null ? null : format.parse(reservation.getEndsAt()));
		json.put(reservation.getTable() == null ? null : reservation.getTable().getId().toString());
		json.put(reservation.getTableName() == null ? null : reservation.getTableName());
		json.put(reservation.getTableNumber());
		json.put(reservation.getRoom() == null ? null : reservation.getRoom().getId().toString());
		json.put(reservation.getRoomCode() == null ? null : reservation.getRoomCode());
		json.put(reservation.getRoomName() == null ? null : reservation.getRoomName());
		json.put(reservation.getPriority() == null ? null : reservation.getPriority().toString());
		json.put(reservation.getStatus() == null ? null : reservation.getStatus().toString());
		json.put(reservation.getClient() == null ? null : reservation.getClient().getId().toString());
		json.put(reservation.getClientName() == null ? null : reservation.getClientName());
		json.put(reservation.getComment() == null ? null : reservation.getComment());
		json.put(reservation.getCreatedBy() == null ? null : reservation.getCreatedBy().getId().toString());
		json.put(reservation.getEditedBy() == null ? null : reservation.getEditedBy().getId().toString());
		json.put(reservation.getDeletedBy() == null ? null : reservation.getDeletedBy().getId().toString());
		json.put(reservation.getClosedBy() == null ? null : reservation.getClosedBy().getId().toString());
		json.put(reservation.getClosedAt() == null ? null : format.parse(reservation.getClosedAt()));
		json.put(reservation.getEditedAt() == null ? null : format.parse(reservation.getEditedAt()));
		json.put(reservation.getDeletedAt() == null ? null : format.parse(reservation.getDeletedAt()));
		json.put(reservation.getCreatedAt() == null ? null : format.parse(reservation.getCreatedAt()));
		json.put(reservation.getUpdatedAt() == null ? null : format.parse(reservation.getUpdatedAt()));
		// active is written as it stands, with no null mapping. parseBean requires this key when
		// the data is read back.
		json.put(reservation.isActive());
		json.put(reservation.getSource() == null ? null : reservation.getSource().toString());
		return json;
	}

	/**
	 * Lists the 25 column names in the exact order that getPushableRow writes values. id, _id, the
	 * sync columns and the local flags are left out, as in getJSONObject.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray attributes = new JSONArray();
		attributes.put("people_count");
		attributes.put("starts_at");
		attributes.put("ends_at");
		attributes.put("table_id");
		attributes.put("table_name");
		attributes.put("table_number");
		attributes.put("room_id");
		attributes.put("room_code");
		attributes.put("room_name");
		attributes.put("priority");
		attributes.put("status");
		attributes.put("client_id");
		attributes.put("client_name");
		attributes.put("comment");
		attributes.put("created_by_user_id");
		attributes.put("edited_by_user_id");
		attributes.put("deleted_by_user_id");
		attributes.put("closed_by_user_id");
		attributes.put("closed_at");
		attributes.put("edited_at");
		attributes.put("deleted_at");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("active");
		attributes.put("source");
		return attributes;
	}

	/**
	 * Lists 28 names: the pushable set plus id, sync_record_last_update and sync_order_column, in
	 * the order parseBean reads them. _id, is_synced and is_read_only appear in neither list,
	 * which matches the fields parseBean leaves unset.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray attributes = new JSONArray();
		attributes.put("people_count");
		attributes.put("starts_at");
		attributes.put("ends_at");
		attributes.put("table_id");
		attributes.put("table_name");
		attributes.put("table_number");
		attributes.put("room_id");
		attributes.put("room_code");
		attributes.put("room_name");
		attributes.put("priority");
		attributes.put("status");
		attributes.put("client_id");
		attributes.put("client_name");
		attributes.put("comment");
		attributes.put("created_by_user_id");
		attributes.put("edited_by_user_id");
		attributes.put("deleted_by_user_id");
		attributes.put("closed_by_user_id");
		attributes.put("closed_at");
		attributes.put("edited_at");
		attributes.put("deleted_at");
		attributes.put("id");
		attributes.put("created_at");
		attributes.put("updated_at");
		attributes.put("sync_record_last_update");
		attributes.put("sync_order_column");
		attributes.put("active");
		attributes.put("source");
		return attributes;
	}

}

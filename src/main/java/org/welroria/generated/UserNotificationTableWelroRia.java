/*
 * Moves UserNotification beans between the user_notifications SQLite table and JSON used for
 * syncing. Each read builds a SQLiteQueryBuilder over the table, appends the caller's raw WHERE
 * text and runs it with a fixed column array. It turns each cursor row into a bean through
 * createBean or createEmpty and closes the cursor in a finally block. Read errors are logged and
 * swallowed, so callers get an empty or partial list, or null. Writes turn beans into a
 * WelroRiaInsertBuilder and run INSERT OR REPLACE or UPDATE text through execSQL, while the JSON
 * methods map the same fields to and from arrays and objects.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;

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

public class UserNotificationTableWelroRia {


    /**
     * Column list for id-only reads; createEmpty reads its single value at cursor index 0.
     */
    public static String[] selectID =           {"id"};
    /**
     * createBean reads this array by position, index 0 message through 17 source, so reordering or
     * inserting a name here means shifting every index in createBean. Index 8 is the UUID id and
     * index 9 is the numeric _id stored as the internal ID.
     */
    public static String[] select =             {"message", "sender_user_id", "channel", "payload", "notification_type", "displayed", "receiver_user_id", "content_id", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};

    /**
     * Loads only the id column for matching rows and returns beans with nothing but the id set.
     * The limit text follows SQLite's "offset,limit" form: limit 10 and offset 20 give "20,10",
     * skipping 20 rows and taking 10. A limit of 0 or less, or an offset below 0, sends null, so
     * no LIMIT is applied at all.
     */
    public static List<WelroRiaInterface> getEmpty(String query, String order, int limit, int offset) {
        Cursor c = null;
        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            // The where text is spliced in as given, so it must be a valid SQL expression over
            // this table's columns.
            qb.appendWhere(query);
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.selectID, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);

            while (c.moveToNext()) {
                WelroRiaInterface bean = createEmpty(c);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Switches on the storage class of column 0, because SQLite typing is per value. It then calls
     * the setId overload that matches the Java type read, and a NULL cell leaves the id unset.
     */
    public static UserNotification createEmpty(Cursor c) {
        UserNotification bean = new UserNotification();

        int colType = c.getType(0);
        switch (colType) {
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(c.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_NULL:
                break;
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(c.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(c.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(c.getString(0));
                break;
        }

        return bean;
    }

    /**
     * Shallow read: a row's sender becomes a User holding only its UUID, so no extra query is made
     * per row.
     */
    public static List<UserNotification> get(String query, String order, int limit, int offset) {
        Cursor c = null;
        List<UserNotification> list = new ArrayList<UserNotification>();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            qb.appendWhere(query);
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);

            while (c.moveToNext()) {
                UserNotification bean = createBean(c, null, false);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public static List<UserNotification> get(String query, String order) {
        // Passing -1 for both values fails the limit > 0 test, so every matching row is returned.
        return UserNotificationTableWelroRia.get(query, order, -1, -1);
    }

    public static UserNotification getFirst(String query, String order) {
        return UserNotificationTableWelroRia.getFirst(query, order, -1, -1);
    }

    /**
     * Loads the whole filtered list and then keeps only its first element, so passing limit 1 and
     * offset 0 avoids reading every match. Returns null both when nothing matches and when the
     * query failed.
     */
    public static UserNotification getFirst(String query, String order, int limit, int offset) {
        List<UserNotification> list = UserNotificationTableWelroRia.get(query, order, limit, offset);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static UserNotification getFirstFull(String query, String order) {
        return UserNotificationTableWelroRia.getFirstFull(query, order, -1, -1);
    }

    /**
     * Same as getFirst, except that the row is read deep, so the sender comes back as a full User
     * loaded by its own lookup.
     */
    public static UserNotification getFirstFull(String query, String order, int limit, int offset) {
        List<UserNotification> list = UserNotificationTableWelroRia.getFull(query, order, limit, offset);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same as get, but with no WHERE clause, so it reads every row of the table.
     */
    public static List<UserNotification> getAll(String order, int limit, int offset) {
        Cursor c = null;
        List<UserNotification> list = new ArrayList<UserNotification>();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);

            while (c.moveToNext()) {
                UserNotification bean = createBean(c, null, false);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Deep read: each row with a sender costs one extra lookup through UserTableWelroRia.
     */
    public static List<UserNotification> getFull(String query, String order, int limit, int offset) {
        Cursor c = null;
        List<UserNotification> list = new ArrayList<UserNotification>();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            qb.appendWhere(query);
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);

            while (c.moveToNext()) {
                // Passing true makes createBean fetch the sender through UserTableWelroRia for
                // each row that has one.
                UserNotification bean = createBean(c, null, true);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public static List<UserNotification> getFull(String query, String order) {
        return UserNotificationTableWelroRia.getFull(query, order, -1, -1);
    }

    /**
     * Deep read of the whole table with no WHERE clause; the cost grows with one sender lookup per
     * row that has a sender.
     */
    public static List<UserNotification> getFullAll(String order, int limit, int offset) {
        Cursor c = null;
        List<UserNotification> list = new ArrayList<UserNotification>();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, order, (limit > 0 && offset > -1) ? offset + "," + limit : null);

            while (c.moveToNext()) {
                UserNotification bean = createBean(c, null, true);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * When a bean is passed in, its fields are overwritten in place and the same instance is
     * returned; refresh relies on this. Nullable columns map to Java null instead of 0 or false.
     */
    public static UserNotification createBean(Cursor c, UserNotification bean, boolean deep) {

        if (bean == null) {
            bean = new UserNotification();
        }
        bean.setMessage(c.getString(0));
        // A null sender column gives a null sender. Otherwise, deep mode loads the User row by
        // UUID, while shallow mode wraps only the UUID. UUID.fromString throws on malformed text,
        // and the calling read method catches that and stops reading.
        bean.setSenderUser(c.getString(1) != null ? (deep ? UserTableWelroRia.getUser(UUID.fromString(c.getString(1))) : new User(UUID.fromString(c.getString(1)))) : null);
        bean.setChannel(c.getString(2));
        bean.setPayload(c.getString(3));
        // valueOf needs the exact enum constant name, so an unknown stored type throws instead of
        // becoming null.
        bean.setType(c.getString(4) != null ? UserNotification.UserAlertType.valueOf(c.getString(4)) : null);
        // Flags are stored as integers: 0 reads as false, any positive value as true, and NULL
        // stays null.
        bean.setDisplayed(c.isNull(5) ? null : c.getInt(5) > 0);
        bean.setReceiverUserId(c.getString(6) != null ? UUID.fromString(c.getString(6)) : null);
        bean.setContentId(c.getString(7) != null ? UUID.fromString(c.getString(7)) : null);
        bean.setId(c.getString(8) != null ? UUID.fromString(c.getString(8)) : null);
        bean.setInternalID(c.isNull(9) ? null : c.getLong(9));
        // Timestamps are epoch milliseconds, matching what getInsertUserNotification writes with
        // getTime().
        bean.setCreatedAt(c.isNull(10) ? null : new Date(c.getLong(10)));
        bean.setUpdatedAt(c.isNull(11) ? null : new Date(c.getLong(11)));
        bean.setLastSyncAt(c.isNull(12) ? null : new Date(c.getLong(12)));
        bean.setSyncOrder(c.isNull(13) ? null : c.getLong(13));
        bean.setActive(c.isNull(14) ? null : c.getInt(14) > 0);
        bean.setSynced(c.isNull(15) ? null : c.getInt(15) > 0);
        bean.setReadOnly(c.isNull(16) ? null : c.getInt(16) > 0);
        bean.setSource(c.getString(17) != null ? PushableAbstractBean.Source.valueOf(c.getString(17)) : null);

        return bean;
    }

    public static void persist(List<UserNotification> list) throws SQLException {
        // An empty list returns before touching the database; the do-while below would otherwise
        // still emit one statement.
        if (list.isEmpty()) return;
        // Start time for the elapsed-milliseconds log line written after the inserts.
        Long v = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        // All beans go into one builder, with one row per bean, before any SQL is generated.
        WelroRiaInsertBuilder ib = getInsertUserNotification(list);
        ArrayList<String> queries = new ArrayList<String>();
        // Each pass asks the builder for a chunk of value tuples through getNumberOfValues(20),
        // looping until isNext reports none left. Every statement is built before the first one
        // runs. INSERT OR REPLACE deletes a row that conflicts on a unique key and inserts the new
        // values in its place.
        do {
            queries.add("INSERT OR REPLACE INTO " + "user_notifications" + " " + ib.getColumns() + " VALUES " + ib.getNumberOfValues(20) + ";");
        } while (ib.isNext());
        for (String query : queries) {
            db.execSQL(query);
        }
        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - v));
    }

    public static void persist(UserNotification bean) throws SQLException {
        // A null bean is ignored without error.
        if (bean == null) return;
        Long v = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        WelroRiaInsertBuilder ib = getInsertUserNotification(bean);
        db.execSQL("INSERT OR REPLACE INTO " + "user_notifications" + " " + ib.getColumns() + " VALUES " + ib.getNumberOfValues(1) + ";");
        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - v));
    }

    public static void update(WelroRiaUpdateBuilder ub, UserNotification bean) throws SQLException {
        if (bean == null) return;
        Long v = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        // The SET text comes entirely from the caller's builder. The row is matched by its UUID in
        // single quotes; a null id concatenates as the text 'null' and so matches no UUID row.
        db.execSQL("UPDATE " + "user_notifications" + " SET " + ub.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - v));
    }



    /**
     * Reloads the stored row that has this bean's id and copies it into the same bean instance. It
     * returns that bean, or null when no row matches or the read fails; on a miss, the passed bean
     * is left unchanged.
     */
    public static UserNotification refresh(UserNotification bean) {
        Cursor c = null;
        UserNotification item = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("user_notifications");
                // A null id throws here inside the try block, so the call logs the error and
                // returns null.
                qb.appendWhere("id" + " = " + "\"" + bean.getId().toString() + "\"");
                c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    item = createBean(c, bean, false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return item;
    }

    /**
     * Same as refresh, but the sender is loaded as a full User through UserTableWelroRia.
     */
    public static UserNotification refreshFull(UserNotification bean) {
        Cursor c = null;
        UserNotification item = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("user_notifications");
                qb.appendWhere("id" + " = " + "\"" + bean.getId().toString() + "\"");
                c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    item = createBean(c, bean, true);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return item;
    }

    public static void update(WelroRiaUpdateBuilder ub, String query) throws SQLException {
        // A null condition returns without running anything, so this overload can never update the
        // whole table by accident.
        if (query == null) return;
        Long v = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        // The condition is used verbatim as the WHERE clause; the caller must supply valid SQL.
        db.execSQL("UPDATE " + "user_notifications" + " SET " + ub.build() + " WHERE " + query + ";");
        Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - v));
    }

    /**
     * count(id) skips rows whose id is NULL. The method returns 0 both when nothing matches and
     * when the query fails.
     */
    public static long countOf(String where) {
        long value = 0;
        Cursor c = null;
        String[] as = {"count(id) "};
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            qb.appendWhere(where);
            c = qb.query(WelroRiaDatabaseHelper.getDB(), as, null, null, null, null, null, null);
            // The aggregate yields one row, so the loop runs once and stores that count.
            while (c.moveToNext()) {
                value = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return value;
    }

    /**
     * Shallow lookup by UUID; it returns null when there is no such row. A null uuid fails on
     * toString, and that error is caught and logged, so the result is also null.
     */
    public static UserNotification getUserNotification(UUID uuid) {
        Cursor c = null;
        UserNotification bean = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            qb.appendWhere("id" + " = " + "\"" + uuid.toString() + "\"");
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, null);
            if (c.moveToFirst()) {
                bean = createBean(c, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bean;
    }

    // Same as getUserNotification, but also loads the referenced sender user
    public static UserNotification getFull(UUID uuid) {
        Cursor c = null;
        UserNotification bean = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("user_notifications");
            qb.appendWhere("id" + " = " + "\"" + uuid.toString() + "\"");
            c = qb.query(WelroRiaDatabaseHelper.getDB(), UserNotificationTableWelroRia.select, null, null, null, null, null);
            if (c.moveToFirst()) {
                // The true flag is the only difference from getUserNotification: the sender row is
                // fetched too.
                bean = createBean(c, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bean;
    }

    /**
     * Builds one insert row whose columns follow the same order in both overloads. Text, UUID and
     * enum values are quoted with DatabaseUtils.sqlEscapeString, which wraps them in single quotes
     * and doubles any quote inside, so they can be spliced into SQL text. Dates become epoch
     * milliseconds, and numbers and flags are passed as they are.
     */
    public static WelroRiaInsertBuilder getInsertUserNotification(UserNotification bean) {
        WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();
        
        sb.put("message", bean.getMessage() != null ? DatabaseUtils.sqlEscapeString(bean.getMessage()) : null);

        // Only the sender's UUID is stored; the User row itself is never written from here.
        sb.put("sender_user_id", bean.getSenderUser() != null ? DatabaseUtils.sqlEscapeString(bean.getSenderUser().getId().toString()) : null);

        sb.put("channel", bean.getChannel() != null ? DatabaseUtils.sqlEscapeString(bean.getChannel()) : null);

        sb.put("payload", bean.getPayload() != null ? DatabaseUtils.sqlEscapeString(bean.getPayload()) : null);

        sb.put("notification_type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);

        sb.put("displayed", bean.isDisplayed());

        sb.put("receiver_user_id", bean.getReceiverUserId() != null ? DatabaseUtils.sqlEscapeString(bean.getReceiverUserId().toString()) : null);

        sb.put("content_id", bean.getContentId() != null ? DatabaseUtils.sqlEscapeString(bean.getContentId().toString()) : null);

        sb.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

        sb.put("_id", bean.getInternalID());

        sb.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);

        sb.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);

        sb.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);

        sb.put("sync_order_column", bean.getSyncOrder());

        sb.put("active", bean.isActive());

        sb.put("is_synced", bean.isSynced());

        sb.put("is_read_only", bean.isReadOnly());

        sb.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);

        // Closes the current row so that the builder can emit it as one value tuple.
        sb.endBean();
        return sb;
    }

    /**
     * Same column mapping as the single-bean overload, applied once per bean with endBean after
     * each. The builder therefore holds exactly one row per list element.
     */
    public static WelroRiaInsertBuilder getInsertUserNotification(List<UserNotification> list) {
        WelroRiaInsertBuilder sb = new WelroRiaInsertBuilder();
        for (UserNotification bean : list) {
            
            sb.put("message", bean.getMessage() != null ? DatabaseUtils.sqlEscapeString(bean.getMessage()) : null);

            sb.put("sender_user_id", bean.getSenderUser() != null ? DatabaseUtils.sqlEscapeString(bean.getSenderUser().getId().toString()) : null);

            sb.put("channel", bean.getChannel() != null ? DatabaseUtils.sqlEscapeString(bean.getChannel()) : null);

            sb.put("payload", bean.getPayload() != null ? DatabaseUtils.sqlEscapeString(bean.getPayload()) : null);

            sb.put("notification_type", bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType().toString()) : null);

            sb.put("displayed", bean.isDisplayed());

            sb.put("receiver_user_id", bean.getReceiverUserId() != null ? DatabaseUtils.sqlEscapeString(bean.getReceiverUserId().toString()) : null);

            sb.put("content_id", bean.getContentId() != null ? DatabaseUtils.sqlEscapeString(bean.getContentId().toString()) : null);

            sb.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

            sb.put("_id", bean.getInternalID());

            sb.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);

            sb.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);

            sb.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);

            sb.put("sync_order_column", bean.getSyncOrder());

            sb.put("active", bean.isActive());

            sb.put("is_synced", bean.isSynced());

            sb.put("is_read_only", bean.isReadOnly());

            sb.put("source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null);

            sb.endBean();
        }
        return sb;
    }

    /**
     * Names of the fields sent upstream, in the same order as the values from getPushableRow; the
     * two methods must stay aligned position by position. The id, displayed, receiver, content and
     * sync columns are not pushed.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        
        array.put("message");

        array.put("sender_user_id");

        array.put("channel");

        array.put("payload");

        array.put("notification_type");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        array.put("source");
        return array;
    }

    /**
     * Values are matched to getPushableAttributes purely by position. Dates are turned into their
     * wire form by the caller's WelroRiaDateInferface, and the sender is reduced to its UUID
     * string.
     */
    public static JSONArray getPushableRow(UserNotification bean, WelroRiaDateInferface df) throws JSONException {
        JSONArray array = new JSONArray();
        
        array.put(bean.getMessage() != null ? (bean.getMessage()) : null);

        array.put(bean.getSenderUser() != null ? (bean.getSenderUser().getId().toString()) : null);

        array.put(bean.getChannel() != null ? (bean.getChannel()) : null);

        array.put(bean.getPayload() != null ? (bean.getPayload()) : null);

        array.put(bean.getType() != null ? (bean.getType().toString()) : null);
        array.put(bean.getCreatedAt() != null ? (df.parse(bean.getCreatedAt())) : null);
        array.put(bean.getUpdatedAt() != null ? (df.parse(bean.getUpdatedAt())) : null);
        array.put(bean.isActive());
        array.put(bean.getSource() != null ? (bean.getSource().toString()) : null);
        return array;
    }

    /**
     * Fields expected from the server. Besides the pushed fields, this list includes id,
     * sync_record_last_update and sync_order_column, and parseBean reads each of them back.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        
        array.put("message");

        array.put("sender_user_id");

        array.put("channel");

        array.put("payload");

        array.put("notification_type");

        array.put("id");

        array.put("created_at");

        array.put("updated_at");

        array.put("sync_record_last_update");

        array.put("sync_order_column");

        array.put("active");

        array.put("source");

        return array;
    }

    public static JSONObject getJSONObject(UserNotification bean, WelroRiaDateInferface df) throws JSONException {
        JSONObject object = new JSONObject();
        // With org.json, putting a null value removes the key, so null fields are simply absent
        // from the object instead of appearing as JSON null.
        object.put("message", bean.getMessage() != null ? (bean.getMessage()) : null);
        object.put("sender_user_id", bean.getSenderUser() != null ? (bean.getSenderUser().getId().toString()) : null);
        object.put("channel", bean.getChannel() != null ? (bean.getChannel()) : null);
        object.put("payload", bean.getPayload() != null ? (bean.getPayload()) : null);
        object.put("notification_type", bean.getType() != null ? (bean.getType().toString()) : null);
        object.put("created_at", bean.getCreatedAt() != null ? (df.parse(bean.getCreatedAt())) : null);
        object.put("updated_at", bean.getUpdatedAt() != null ? (df.parse(bean.getUpdatedAt())) : null);
        object.put("active", bean.isActive());
        object.put("source", bean.getSource() != null ? (bean.getSource().toString()) : null);
        return object;
    }

    /**
     * A missing key or a JSON null gives a null field. The sender becomes a User holding only its
     * UUID, and dates are parsed with the given DateFormat. Displayed, receiver, content, internal
     * ID, synced and read-only are never set here.
     */
    public static UserNotification parseBean(JSONObject object, DateFormat df) throws Exception {
        UserNotification bean = new UserNotification();
        bean.setMessage(!object.isNull("message") ? object.getString("message") : null);
        bean.setSenderUser(!object.isNull("sender_user_id") ? new User(UUID.fromString(object.getString("sender_user_id"))) : null);
        bean.setChannel(!object.isNull("channel") ? object.getString("channel") : null);
        bean.setPayload(!object.isNull("payload") ? object.getString("payload") : null);
        bean.setType(!object.isNull("notification_type") ? UserNotification.UserAlertType.valueOf(object.getString("notification_type")) : null);
        bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
        bean.setCreatedAt(!object.isNull("created_at") ? df.parse(object.getString("created_at")) : null);
        bean.setUpdatedAt(!object.isNull("updated_at") ? df.parse(object.getString("updated_at")) : null);
        bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? df.parse(object.getString("sync_record_last_update")) : null);
        // getLong accepts a number or numeric text; any other value throws, and the whole parse
        // fails.
        bean.setSyncOrder(!object.isNull("sync_order_column") ? object.getLong("sync_order_column") : null);
        // Unlike the other fields, active has no null check, so an object without an active key or
        // with a non-boolean value makes getBoolean throw.
        bean.setActive(object.getBoolean("active"));
        bean.setSource(!object.isNull("source") ? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);
        return bean;
    }

}

/*
 * Maps the preferences table of the local SQLite database to Preferences beans and to JSON. Reads
 * build a SQLiteQueryBuilder over the table, run it on the database from
 * WelroRiaDatabaseHelper.getDB(), and turn each cursor row into a bean through createBean, which
 * reads columns by position in the order of select. The full variants also load the related
 * Location and Menu through their own table classes. Writes turn beans into SQL literals with
 * WelroRiaInsertBuilder and run INSERT OR REPLACE, or run UPDATE with a SET clause from
 * WelroRiaUpdateBuilder. parseBean, getJSONObject and getPushableRow convert between beans and
 * JSON using the same column names. Read errors are logged and swallowed, so callers see null, an
 * empty list or zero rather than an exception.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Preferences;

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
 * Generated table class
 * 
 * Table name: preferences
 */
public class PreferencesTableWelroRia {

    /**
     * Projection for id-only reads, as in getEmpty; createEmpty reads its single column at index
     * 0.
     */
    public static String selectID[] = { "id" };
    /**
     * The order here is a contract: createBean reads by position, so index 0 is id, 7 is location,
     * 16 is menu_id, 19 is logged and 20 is module. Adding, removing or reordering a name needs
     * the same change to the indexes in createBean.
     */
    public static String select[]  = { "id", "created_at", "logged_user", "user_id", "grant_key", "client_id", "client_secret", "location", "terminal_short_id", "table_number", "assets_url", "private_token", "access_token", "server_url", "upmenu_url", "email", "menu_id", "min_time", "pusher_options", "logged", "module" };

    /**
     * Get bean with given id
     * @param id UUID
     * @return bean
     */
    public static Preferences getPreferences(UUID id) {
        // Returns the row with the given id as a bean whose Location and Menu hold only their ids,
        // or null when no row matches.
        Cursor c = null;
        Preferences p = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            // The UUID text is put in double quotes and appended to the WHERE clause. A null id
            // throws here inside the try, so the error is logged and null is returned.
            builder.appendWhere("id = " + "\"" + id.toString()+ "\"");
            // No limit is passed, so the cursor may hold several rows, but only the first becomes
            // a bean.
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if(c.moveToFirst()) {
                p = createBean(c, null, false);
            }
        } catch (Exception e) {
            // Any failure, from the query to a malformed UUID in a stored row, ends here, and the
            // method returns whatever p holds, usually null.
            Log.e("TableWelroRia", e.toString());
        } finally {
            // The cursor is closed on every path, including when createBean throws.
            if (c != null)
                c.close();
        }
        return p;
    }

    /**
     * Get full bean (expand all related beans)
     * @param id UUID bean
     * @return full bean with all related beans
     */
    public static Preferences getFull(UUID id) {
        // Same lookup as getPreferences, but createBean runs with loadRelations true, so the
        // location and menu columns each trigger one more query through LocationTableWelroRia and
        // MenuTableWelroRia.
        Cursor c = null;
        Preferences p = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            builder.appendWhere("id = " + "\"" + id.toString()+ "\"");
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if(c.moveToFirst()) {
                p = createBean(c, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return p;
    }

    /**
     * Get only ids
     * @param where string
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return list of beans holding only their ids
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
        // Collects beans that carry only their id, for callers that need row identities without
        // the other columns.
        List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            // where is raw SQL appended to the WHERE clause; the caller must quote and escape any
            // values inside it.
            builder.appendWhere(where);
            // The limit string is "offset,limit", which SQLite reads as skip offset rows, then
            // return limit rows. For example, limit 10 and offset 20 give "20,10", which returns
            // rows 21 to 30. If limit is 0 or less, or offset is below 0, null is passed and every
            // matching row comes back.
            c = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null));
            while (c.moveToNext()) {
                // createEmpty returns a Preferences, which is cast here to WelroRiaInterface.
                list.add((WelroRiaInterface) createEmpty(c));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get all beans
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return list of beans
     */
    public static List<Preferences> getAll(String orderBy, int limit, int offset) {
        // Reads every row with no WHERE clause, each as a bean with id-only Location and Menu.
        List<Preferences> list = new ArrayList<Preferences>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            // orderBy is raw SQL for the ORDER BY clause, or null for none; limit and offset
            // follow the same rule as in getEmpty.
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null));
            while (c.moveToNext()) {
                list.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            // On failure, the beans already added stay in the list, so a partial result can be
            // returned.
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get full beans of all stored beans (expand all related beans)
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return list of beans
     */
    public static List<Preferences> getFullAll(String orderBy, int limit, int offset) {
        // Like getAll, but each row also loads its Location and Menu, costing up to two extra
        // queries per row.
        List<Preferences> list = new ArrayList<Preferences>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null));
            while (c.moveToNext()) {
                list.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get beans matching the condition and expand all relations
     * @param where condition
     * @param orderBy string
     * @return list of beans
     */
    public static List<Preferences> getFull(String where, String orderBy) {
        // Matching rows with relations loaded and no paging, so every matching row is read and
        // expanded.
        List<Preferences> list = new ArrayList<Preferences>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (c.moveToNext()) {
                list.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get beans matching the condition
     * @param where condition
     * @param orderBy string
     * @return list of beans
     */
    public static List<Preferences> get(String where, String orderBy) {
        // Matching rows without relation loading and without a limit.
        List<Preferences> list = new ArrayList<Preferences>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (c.moveToNext()) {
                list.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get first bean matching the condition
     * @param where condition
     * @param orderBy string
     * @return bean or null
     */
    public static Preferences getFirst(String where, String orderBy) {
        // The whole matching result is read before the first bean is taken, so the where clause
        // and orderBy decide both the cost and which bean comes first.
        List<Preferences> list = get(where, orderBy);
        if(list.size() > 0) {
            return list.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Get first bean matching the condition and expand all relations
     * @param where condition
     * @param orderBy string
     * @return bean or null
     */
    public static Preferences getFirstFull(String where, String orderBy) {
        // Returns the first bean from getFull with its Location and Menu loaded, or null when
        // nothing matches or the query failed.
        List<Preferences> list = getFull(where, orderBy);
        if(list.size() > 0) {
            return list.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Get beans matching the condition
     * @param where condition
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return list of beans
     */
    public static List<Preferences> get(String where, String orderBy, int limit, int offset) {
        // Paged form of get; with limit 0 or a negative offset it returns the same rows as the
        // two-argument get.
        List<Preferences> list = new ArrayList<Preferences>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null));
            while (c.moveToNext()) {
                list.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get beans matching the condition and expand all relations
     * @param where condition
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return list of beans
     */
    public static List<Preferences> getFull(String where, String orderBy, int limit, int offset) {
        // Paged form of getFull: the page is chosen by the query first, then relations are loaded
        // for each bean on it.
        List<Preferences> list = new ArrayList<Preferences>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? (String.valueOf(offset) + "," + String.valueOf(limit)) : null));
            while (c.moveToNext()) {
                list.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Get first bean matching the condition
     * @param where condition
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return bean or null
     */
    public static Preferences getFirst(String where, String orderBy, int limit, int offset) {
        // Takes the first bean of the requested page, so offset picks which matching row is
        // returned. For example, offset 2 with any positive limit returns the third row in orderBy
        // order.
        List<Preferences> list = get(where, orderBy, limit, offset);
        if(list.size() > 0) {
            return list.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Get first bean matching the condition and expand all relations
     * @param where condition
     * @param orderBy string
     * @param limit int
     * @param offset int
     * @return bean or null
     */
    public static Preferences getFirstFull(String where, String orderBy, int limit, int offset) {
        // Same as the paged getFirst, but with the related Location and Menu loaded.
        List<Preferences> list = getFull(where, orderBy, limit, offset);
        if(list.size() > 0) {
            return list.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Persist passed beans
     * @param beans to persist
     */
    public static void persist(List<Preferences> beans) throws SQLException {
        // An empty list does nothing. Unlike the read methods, nothing here is caught, so a null
        // list or a database error reaches the caller.
        if(!beans.isEmpty()) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // Every bean is converted into the builder before any SQL text is built.
            WelroRiaInsertBuilder builder = PreferencesTableWelroRia.getInsertPreferences(beans);
            ArrayList<String> inserts = new ArrayList<String>();
            // Each pass asks the builder for the next group of value tuples through
            // getNumberOfValues(20) and continues while isNext reports more. The do-while form
            // builds at least one statement.
            do {
                // INSERT OR REPLACE means a row that conflicts on a key is replaced by the new
                // values instead of raising an error.
                String sql = "INSERT OR REPLACE INTO " + "preferences" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";";
                inserts.add(sql);
            } while(builder.isNext());
            // The statements run one by one with no transaction here, so if one fails, those
            // before it stay applied and the exception propagates.
            for(String insert : inserts) {
                db.execSQL(insert);
            }
            // Only the elapsed milliseconds are logged, at info level.
            long elapsed = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Persist bean: " + elapsed);
        }
    }

    /**
     * Persist passed beans
     * @param bean to persist
     */
    public static void persist(Preferences bean) throws SQLException {
        // A null bean is ignored; otherwise a single-row INSERT OR REPLACE runs and any database
        // error propagates.
        if(bean != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = PreferencesTableWelroRia.getInsertPreferences(bean);
            // getNumberOfValues(1) asks for one tuple, matching the single bean put into the
            // builder.
            String sql = "INSERT OR REPLACE INTO " + "preferences" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";";
            db.execSQL(sql);
            long elapsed = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Persist bean: " + elapsed);
        }
    }

    /**
     * Get Insert bean instance
     * @param beans beans
     * @return WelroRiaInsertBuilder
     */
    public static WelroRiaInsertBuilder getInsertPreferences(List<Preferences> beans) {

        // Builds one set of column values per bean, calling endBean after each so the builder can
        // separate rows.
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for (Object o : beans) {
            // A null element in the list throws NullPointerException at its first getter.
            Preferences bean = (Preferences) o;
            // Text values go through DatabaseUtils.sqlEscapeString, which wraps them in single
            // quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'; a null field is put
            // as null.
            builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            // Dates are stored as epoch milliseconds from Date.getTime, which createBean turns
            // back into a Date.
            builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
            builder.put("logged_user", bean.getLoggedUser() != null ? DatabaseUtils.sqlEscapeString(bean.getLoggedUser()) : null);
            builder.put("user_id", bean.getUserId() != null ? DatabaseUtils.sqlEscapeString(bean.getUserId().toString()) : null);
            builder.put("grant_key", bean.getGrantKey() != null ? DatabaseUtils.sqlEscapeString(bean.getGrantKey()) : null);
            builder.put("client_id", bean.getClientID() != null ? DatabaseUtils.sqlEscapeString(bean.getClientID()) : null);
            builder.put("client_secret", bean.getClientSecret() != null ? DatabaseUtils.sqlEscapeString(bean.getClientSecret()) : null);
            // Only the related Location's id is stored; the Location bean itself is not written.
            builder.put("location", bean.getLocation() != null ? DatabaseUtils.sqlEscapeString(bean.getLocation().getId().toString()) : null);
            builder.put("terminal_short_id", bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
            // Numbers are put unquoted.
            builder.put("table_number", bean.getTableNumber() != null ? bean.getTableNumber() : null);
            builder.put("assets_url", bean.getAssetsUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getAssetsUrl()) : null);
            builder.put("private_token", bean.getPrivateToken() != null ? DatabaseUtils.sqlEscapeString(bean.getPrivateToken()) : null);
            builder.put("access_token", bean.getAccessToken() != null ? DatabaseUtils.sqlEscapeString(bean.getAccessToken()) : null);
            builder.put("server_url", bean.getServerUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getServerUrl()) : null);
            builder.put("upmenu_url", bean.getUpMenuUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getUpMenuUrl()) : null);
            builder.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
            // The Menu relation is stored by id in the menu_id column.
            builder.put("menu_id", bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean.getMenu().getId().toString()) : null);
            builder.put("min_time", bean.getMinTime() != null ? bean.getMinTime() : null);
            builder.put("pusher_options", bean.getPusherOptions() != null ? DatabaseUtils.sqlEscapeString(bean.getPusherOptions()) : null);
            // Put as the bean's boolean value; createBean reads this column back as an integer
            // where anything above 0 is true.
            builder.put("logged", bean.isLogged()); // INTEGER BOOL
            builder.put("module", bean.getModule() != null ? bean.getModule() : null);

            // Closes this bean's row before the next bean's values are put.
            builder.endBean();
        }

        return builder;

    }

    /**
     * Get insert bean for one
     * @param bean object
     * @return WelroRiaInsertBuilder
     */
    public static WelroRiaInsertBuilder getInsertPreferences(Preferences bean) {

        // Single-bean form of the list version with the same column mapping; both must stay in
        // step with select and createBean.
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
        builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
        builder.put("logged_user", bean.getLoggedUser() != null ? DatabaseUtils.sqlEscapeString(bean.getLoggedUser()) : null);
        builder.put("user_id", bean.getUserId() != null ? DatabaseUtils.sqlEscapeString(bean.getUserId().toString()) : null);
        builder.put("grant_key", bean.getGrantKey() != null ? DatabaseUtils.sqlEscapeString(bean.getGrantKey()) : null);
        builder.put("client_id", bean.getClientID() != null ? DatabaseUtils.sqlEscapeString(bean.getClientID()) : null);
        builder.put("client_secret", bean.getClientSecret() != null ? DatabaseUtils.sqlEscapeString(bean.getClientSecret()) : null);
        builder.put("location", bean.getLocation() != null ? DatabaseUtils.sqlEscapeString(bean.getLocation().getId().toString()) : null);
        builder.put("terminal_short_id", bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null);
        builder.put("table_number", bean.getTableNumber() != null ? bean.getTableNumber() : null);
        builder.put("assets_url", bean.getAssetsUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getAssetsUrl()) : null);
        builder.put("private_token", bean.getPrivateToken() != null ? DatabaseUtils.sqlEscapeString(bean.getPrivateToken()) : null);
        builder.put("access_token", bean.getAccessToken() != null ? DatabaseUtils.sqlEscapeString(bean.getAccessToken()) : null);
        builder.put("server_url", bean.getServerUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getServerUrl()) : null);
        builder.put("upmenu_url", bean.getUpMenuUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getUpMenuUrl()) : null);
        builder.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
        builder.put("menu_id", bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean.getMenu().getId().toString()) : null);
        builder.put("min_time", bean.getMinTime() != null ? bean.getMinTime() : null);
        builder.put("pusher_options", bean.getPusherOptions() != null ? DatabaseUtils.sqlEscapeString(bean.getPusherOptions()) : null);
        builder.put("logged", bean.isLogged()); // INTEGER BOOL
        builder.put("module", bean.getModule() != null ? bean.getModule() : null);

        builder.endBean();

        return builder;

    }

    /**
     * Parse JSON format, expects JSONObject bean values with JSONObjects
     * @param creator JSONObject
     * @param format date format
     * @return bean
     * @throws Exception on parse error
     */
    public static Preferences parseBean(JSONObject creator, DateFormat format) throws Exception {
        // Builds a bean from a JSON object keyed by column names, the shape that getJSONObject
        // writes.
        Preferences p = new Preferences();
        // isNull is true both for an absent key and for JSON null, so missing optional fields
        // become null. A malformed UUID throws IllegalArgumentException.
        p.setId(!creator.isNull("id") ? UUID.fromString(creator.getString("id")) : null);
        // The date text must match format, otherwise ParseException propagates.
        p.setCreatedAt(!creator.isNull("created_at") ? format.parse(creator.getString("created_at")) : null);
        p.setLoggedUser(!creator.isNull("logged_user") ? creator.getString("logged_user") : null);
        p.setUserId(!creator.isNull("user_id") ? UUID.fromString(creator.getString("user_id")) : null);
        p.setGrantKey(!creator.isNull("grant_key") ? creator.getString("grant_key") : null);
        p.setClientID(!creator.isNull("client_id") ? creator.getString("client_id") : null);
        p.setClientSecret(!creator.isNull("client_secret") ? creator.getString("client_secret") : null);
        // The Location is created from its id only; no other location fields are loaded.
        p.setLocation(!creator.isNull("location") ? new Location(UUID.fromString(creator.getString("location"))) : null);
        p.setTerminalShortId(!creator.isNull("terminal_short_id") ? creator.getString("terminal_short_id") : null);
        // Unlike the text fields, table_number, min_time, logged and module are read without an
        // isNull check, so each must be present and convertible, otherwise JSONException
        // propagates.
        p.setTableNumber(creator.getInt("table_number"));
        p.setAssetsUrl(!creator.isNull("assets_url") ? creator.getString("assets_url") : null);
        p.setPrivateToken(!creator.isNull("private_token") ? creator.getString("private_token") : null);
        p.setAccessToken(!creator.isNull("access_token") ? creator.getString("access_token") : null);
        p.setServerUrl(!creator.isNull("server_url") ? creator.getString("server_url") : null);
        p.setUpMenuUrl(!creator.isNull("upmenu_url") ? creator.getString("upmenu_url") : null);
        p.setEmail(!creator.isNull("email") ? creator.getString("email") : null);
        // The Menu likewise holds only the id read from menu_id.
        p.setMenu(!creator.isNull("menu_id") ? new Menu(UUID.fromString(creator.getString("menu_id"))) : null);
        p.setMinTime(creator.getLong("min_time"));
        p.setPusherOptions(!creator.isNull("pusher_options") ? creator.getString("pusher_options") : null);
        // getBoolean accepts a JSON boolean or the strings true and false in any case.
        p.setLogged(creator.getBoolean("logged"));
        p.setModule(creator.getInt("module"));
        return p;
    }

    /**
     * Create bean holding only its id from cursor
     * @param c cursor
     * @return bean
     */
    public static Preferences createEmpty(Cursor c) {
        // Fills only the id from column 0, choosing the setter by the column's storage type.
        Preferences p = new Preferences();
        // A NULL id column matches no case, so the bean is returned without an id.
        switch (c.getType(0)) {
        case Cursor.FIELD_TYPE_STRING:
            p.setId(c.getString(0) != null ? c.getString(0) : null);
            break;
        case Cursor.FIELD_TYPE_FLOAT:
            p.setId(c.getFloat(0));
            break;
        case Cursor.FIELD_TYPE_INTEGER:
            p.setId(c.getInt(0));
            break;
        case Cursor.FIELD_TYPE_BLOB:
            p.setId(c.getBlob(0));
            break;
        }
        return p;
    }

    /**
     * Create bean from cursor
     * @param c cursor
     * @param lookup bean to fill, or null for a new one
     * @param loadRelations whether related beans are loaded
     * @return bean
     */
    public static Preferences createBean(Cursor c, Preferences lookup, boolean loadRelations) {
        // When lookup is given, its fields are overwritten in place and the same object is
        // returned; refresh relies on this to update a caller's bean.
        Preferences p = (lookup != null ? lookup : new Preferences());
        // A stored id that is not a valid UUID throws IllegalArgumentException, which the calling
        // read method logs.
        p.setId(c.getString(0) != null ? UUID.fromString(c.getString(0)) : null);
        // created_at holds epoch milliseconds, so a stored 0 becomes the epoch instant.
        p.setCreatedAt(!c.isNull(1) ? new Date(c.getLong(1)) : null);
        p.setLoggedUser(c.getString(2) != null ? c.getString(2) : null);
        p.setUserId(c.getString(3) != null ? UUID.fromString(c.getString(3)) : null);
        p.setGrantKey(c.getString(4) != null ? c.getString(4) : null);
        p.setClientID(c.getString(5) != null ? c.getString(5) : null);
        p.setClientSecret(c.getString(6) != null ? c.getString(6) : null);
        // With loadRelations true, the location is fetched with LocationTableWelroRia.getLocation,
        // one query per row, and is null if that lookup finds nothing. Otherwise a Location
        // holding only the id is set.
        p.setLocation(c.getString(7) != null ? (loadRelations ? LocationTableWelroRia.getLocation(UUID.fromString(c.getString(7))) : new Location(UUID.fromString(c.getString(7)))) : null);
        p.setTerminalShortId(c.getString(8) != null ? c.getString(8) : null);
        // isNull is checked first because getInt cannot return null, so a NULL column would
        // otherwise not map to a null field.
        p.setTableNumber(!c.isNull(9) ? c.getInt(9) : null);
        p.setAssetsUrl(c.getString(10) != null ? c.getString(10) : null);
        p.setPrivateToken(c.getString(11) != null ? c.getString(11) : null);
        p.setAccessToken(c.getString(12) != null ? c.getString(12) : null);
        p.setServerUrl(c.getString(13) != null ? c.getString(13) : null);
        p.setUpMenuUrl(c.getString(14) != null ? c.getString(14) : null);
        p.setEmail(c.getString(15) != null ? c.getString(15) : null);
        // Same choice as for location: a loaded Menu from MenuTableWelroRia, or a Menu holding
        // only the id.
        p.setMenu(c.getString(16) != null ? (loadRelations ? MenuTableWelroRia.getMenu(UUID.fromString(c.getString(16))) : new Menu(UUID.fromString(c.getString(16)))) : null);
        p.setMinTime(!c.isNull(17) ? c.getLong(17) : null);
        p.setPusherOptions(c.getString(18) != null ? c.getString(18) : null);
        // Any positive stored integer means true, so 1 gives true and 0 gives false, while NULL
        // gives null.
        p.setLogged(!c.isNull(19) ? c.getInt(19) > 0 ? true : false : null);
        p.setModule(!c.isNull(20) ? c.getInt(20) : null);
        return p;
    }

    /**
     * Counts rows matching where, which is appended raw to the WHERE clause.
     */
    public static long countOf(String where) {
        Cursor c = null;
        // count(id) skips rows whose id is NULL.
        String[] sel = new String[] { "count(" + "id" + ") " };
        long count = 0;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("preferences");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), sel, null, null, null, null, null, null);
            // The aggregate yields one row, so the loop reads a single value.
            while (c.moveToNext()) {
                count = c.getLong(0);
            }
        } catch (Exception e) {
            // On failure 0 is returned, the same value as for no matches.
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return count;
    }

    /**
     * Reloads the bean's row and writes the columns into the bean itself through createBean's
     * lookup argument. It returns that same object, or null when bean is null, the row is gone, or
     * the query fails.
     */
    public static Preferences refresh(Preferences bean) {
        Cursor c = null;
        Preferences p = null;
        if(bean != null) {
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("preferences");
                // A bean with a null id throws here inside the try, so the error is logged and
                // null is returned.
                builder.appendWhere("id = " + "\"" + bean.getId().toString()+ "\"");
                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if(c.moveToFirst()) {
                    // If the row is missing, bean keeps its old values but null is returned, so
                    // the return value shows whether the row still exists.
                    p = createBean(c, bean, false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return p;
    }

    /**
     * Same as refresh, but the Location and Menu are also reloaded through their table classes.
     */
    public static Preferences refreshFull(Preferences bean) {
        Cursor c = null;
        Preferences p = null;
        if(bean != null) {
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("preferences");
                builder.appendWhere("id = " + "\"" + bean.getId().toString()+ "\"");
                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if(c.moveToFirst()) {
                    p = createBean(c, bean, true);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return p;
    }

    /**
     * Update passed bean in table preferences
     * @param builder WelroRiaUpdateBuilder context for grouping updates
     * @param bean bean
     * @throws SQLException on parse error
     */
    public static void update(WelroRiaUpdateBuilder builder, Preferences bean) throws SQLException {
        // The SET clause comes from builder.build(), and the row is chosen by the bean's id as
        // text inside single quotes. A null bean is ignored, and database errors propagate.
        if(bean != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            String sql = "UPDATE " + "preferences" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";";
            db.execSQL(sql);
            long elapsed = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Update bean: " + elapsed);
        }
    }

    /**
     * Update rows
     * @param builder WelroRiaUpdateBuilder context for grouping updates
     * @param where condition
     * @throws SQLException on parse error
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        // Same as the bean form, but rows are chosen by a raw where clause; a null where runs
        // nothing rather than updating every row.
        if(where != null) {
            long start = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            String sql = "UPDATE " + "preferences" + " SET " + builder.build() + " WHERE " + where + ";";
            db.execSQL(sql);
            long elapsed = System.currentTimeMillis() - start;
            Log.i("TableWelroRia", "Update bean: " + elapsed);
        }
    }

    /**
     * Get pushable attributes
     * @return JSONArray
     * @throws JSONException on parse error
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        // Names are listed in the same order as select and as the values of getPushableRow, so
        // positions in a row array line up with these names.
        JSONArray attr = new JSONArray();
        attr.put("id");
        attr.put("created_at");
        attr.put("logged_user");
        attr.put("user_id");
        attr.put("grant_key");
        attr.put("client_id");
        attr.put("client_secret");
        attr.put("location");
        attr.put("terminal_short_id");
        attr.put("table_number");
        attr.put("assets_url");
        attr.put("private_token");
        attr.put("access_token");
        attr.put("server_url");
        attr.put("upmenu_url");
        attr.put("email");
        attr.put("menu_id");
        attr.put("min_time");
        attr.put("pusher_options");
        attr.put("logged");
        attr.put("module");
        return attr;
    }

    /**
     * Get pullable attributes
     * @return JSONArray
     * @throws JSONException on parse error
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        // Same names and order as getPushableAttributes.
        JSONArray attr = new JSONArray();
        attr.put("id");
        attr.put("created_at");
        attr.put("logged_user");
        attr.put("user_id");
        attr.put("grant_key");
        attr.put("client_id");
        attr.put("client_secret");
        attr.put("location");
        attr.put("terminal_short_id");
        attr.put("table_number");
        attr.put("assets_url");
        attr.put("private_token");
        attr.put("access_token");
        attr.put("server_url");
        attr.put("upmenu_url");
        attr.put("email");
        attr.put("menu_id");
        attr.put("min_time");
        attr.put("pusher_options");
        attr.put("logged");
        attr.put("module");
        return attr;
    }

    /**
     * Map bean
     * @param bean object
     * @return JSONArray of simple values to publish
     * @throws JSONException on parse error
     */
    public static JSONArray getPushableRow(Preferences bean, WelroRiaDateInferface mapper) throws JSONException {
        // Values are added in select column order without names; position alone identifies each
        // value, so this order must match getPushableAttributes.
        JSONArray o = new JSONArray();
        // Null entries are still appended, so every later value keeps its position.
        o.put(bean.getId() != null ? bean.getId().toString() : null); // UUID
        // The date text comes from mapper.parse, so its format is whatever the given
        // WelroRiaDateInferface produces.
        o.put(bean.getCreatedAt() != null ? mapper.parse(bean.getCreatedAt()) : null); // DATETIME
        o.put(bean.getLoggedUser() != null ? bean.getLoggedUser() : null); // TEXT
        o.put(bean.getUserId() != null ? bean.getUserId().toString() : null); // UUID
        o.put(bean.getGrantKey() != null ? bean.getGrantKey() : null); // TEXT
        o.put(bean.getClientID() != null ? bean.getClientID() : null); // TEXT
        o.put(bean.getClientSecret() != null ? bean.getClientSecret() : null); // TEXT
        // Relations are sent as their id strings.
        o.put(bean.getLocation() != null ? bean.getLocation().getId().toString() : null); // location
        o.put(bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null); // TEXT
        o.put(bean.getTableNumber() != null ? bean.getTableNumber() : null); // INTEGER
        o.put(bean.getAssetsUrl() != null ? bean.getAssetsUrl() : null); // TEXT
        o.put(bean.getPrivateToken() != null ? bean.getPrivateToken() : null); // TEXT
        o.put(bean.getAccessToken() != null ? bean.getAccessToken() : null); // TEXT
        o.put(bean.getServerUrl() != null ? bean.getServerUrl() : null); // TEXT
        o.put(bean.getUpMenuUrl() != null ? bean.getUpMenuUrl() : null); // TEXT
        o.put(bean.getEmail() != null ? bean.getEmail() : null); // TEXT
        o.put(bean.getMenu() != null ? bean.getMenu().getId().toString() : null); // menu
        o.put(bean.getMinTime() != null ? bean.getMinTime() : null); // INTEGER
        o.put(bean.getPusherOptions() != null ? bean.getPusherOptions() : null); // TEXT
        o.put(bean.isLogged()); // INTEGER BOOL
        o.put(bean.getModule() != null ? bean.getModule() : null); // INTEGER
        return o;
    }

    /**
     * Map bean into JSON format serialized
     * @param bean object
     * @return JSONObject of simple beans (ONE DEPTH)
     * @throws JSONException on parse error
     */
    public static JSONObject getJSONObject(Preferences bean, WelroRiaDateInferface mapper) throws JSONException {
        // Keys are the column names read by parseBean, so the result can be read back there when
        // the mapper's date text matches the DateFormat given to parseBean.
        JSONObject o = new JSONObject();
        // JSONObject.put with a null value removes the key instead of storing JSON null, so null
        // fields are absent from the result; parseBean's isNull treats absent keys as null.
        o.put("id", bean.getId() != null ? bean.getId().toString() : null); // UUID
        o.put("created_at", bean.getCreatedAt() != null ? mapper.parse(bean.getCreatedAt()) : null); // DATETIME
        o.put("logged_user", bean.getLoggedUser() != null ? bean.getLoggedUser() : null); // TEXT
        o.put("user_id", bean.getUserId() != null ? bean.getUserId().toString() : null); // UUID
        o.put("grant_key", bean.getGrantKey() != null ? bean.getGrantKey() : null); // TEXT
        o.put("client_id", bean.getClientID() != null ? bean.getClientID() : null); // TEXT
        o.put("client_secret", bean.getClientSecret() != null ? bean.getClientSecret() : null); // TEXT
        o.put("location", bean.getLocation() != null ? bean.getLocation().getId().toString() : null); // location
        o.put("terminal_short_id", bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null); // TEXT
        o.put("table_number", bean.getTableNumber() != null ? bean.getTableNumber() : null); // INTEGER
        o.put("assets_url", bean.getAssetsUrl() != null ? bean.getAssetsUrl() : null); // TEXT
        o.put("private_token", bean.getPrivateToken() != null ? bean.getPrivateToken() : null); // TEXT
        o.put("access_token", bean.getAccessToken() != null ? bean.getAccessToken() : null); // TEXT
        o.put("server_url", bean.getServerUrl() != null ? bean.getServerUrl() : null); // TEXT
        o.put("upmenu_url", bean.getUpMenuUrl() != null ? bean.getUpMenuUrl() : null); // TEXT
        o.put("email", bean.getEmail() != null ? bean.getEmail() : null); // TEXT
        // The Menu relation goes under the key menu_id, which is the key parseBean reads.
        o.put("menu_id", bean.getMenu() != null ? bean.getMenu().getId().toString() : null); // menu
        o.put("min_time", bean.getMinTime() != null ? bean.getMinTime() : null); // INTEGER
        o.put("pusher_options", bean.getPusherOptions() != null ? bean.getPusherOptions() : null); // TEXT
        o.put("logged", bean.isLogged()); // INTEGER BOOL
        o.put("module", bean.getModule() != null ? bean.getModule() : null); // INTEGER
        return o;
    }
}

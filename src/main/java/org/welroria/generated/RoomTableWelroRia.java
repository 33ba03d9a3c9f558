/*
 * Maps Room beans to and from the SQLite table rooms and to JSON. Cursor readers build a
 * SQLiteQueryBuilder over rooms. They add an optional WHERE text and an optional "offset,limit"
 * string, then turn each row into a Room through createBean, whose column indexes follow the
 * select array. Writers turn beans into an insert builder, escaping text and storing dates as
 * epoch milliseconds, and run INSERT OR REPLACE statements. Updates take their SET text from an
 * update builder. Cursor readers catch and log every exception and return null or the rows read so
 * far, while writers let database errors propagate.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Room;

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
 * Holds only static members. Every database call goes to the handle returned by
 * WelroRiaDatabaseHelper.getDB(), and the only shared state is the two projection arrays.
 */
public class RoomTableWelroRia {
    /**
     * Projection with only the id column, used by getEmpty so each row yields a bean carrying just
     * its id.
     */
    public static String[] selectID = { "id" };
    /**
     * Projection shared by every full-row reader. Its order is the contract with createBean, which
     * reads tables_count at index 0 through active at index 12, so inserting or reordering a name
     * here shifts every mapped field.
     */
    public static String[] select = { "tables_count", "name", "code","smart_schank",  "smart_schank_ip",  "smart_schank_port",  "id",  "_id",  "created_at",  "updated_at",  "sync_record_last_update",  "sync_order_column",  "active" };

    /**
     * Fills dest, or a new Room when dest is null, from the current cursor row. The cursor must
     * have been queried with the select projection, because every field is read by fixed index.
     */
    public static Room createBean(Cursor cursor, Room dest, boolean loadRelations) {
        if (dest == null) {
            dest = new Room();
        }
        // Numeric and boolean columns check isNull first, because the result of getInt for SQL
        // NULL is implementation-defined and could not be told apart from a stored zero.
        dest.setTablesCount(cursor.isNull(0) ? null : cursor.getInt(0));
        dest.setName(cursor.getString(1));
        dest.setCode(cursor.getString(2));
        // Booleans are stored as integers, and any value above zero maps to true, so 1 gives true
        // while 0 or a negative gives false.
        dest.setSmartSchank(cursor.isNull(3) ? null : (cursor.getInt(3) > 0));
        dest.setSmartSchankIP(cursor.getString(4));
        dest.setSmartSchankPort(cursor.isNull(5) ? null : cursor.getInt(5));
        // The id text is parsed as a UUID. A malformed string makes UUID.fromString throw
        // IllegalArgumentException, which the readers in this class catch and log.
        dest.setId(cursor.getString(6) != null ? UUID.fromString(cursor.getString(6)) : null);
        dest.setInternalID(cursor.isNull(7) ? null : cursor.getLong(7));
        // Dates are stored as epoch milliseconds, mirroring getTime() in getInsertRoom, so a
        // stored 1000 becomes one second after the epoch.
        dest.setCreatedAt(cursor.isNull(8) ? null : new Date(cursor.getLong(8)));
        dest.setUpdatedAt(cursor.isNull(9) ? null : new Date(cursor.getLong(9)));
        dest.setLastSyncAt(cursor.isNull(10) ? null : new Date(cursor.getLong(10)));
        dest.setSyncOrder(cursor.isNull(11) ? null : cursor.getLong(11));
        dest.setActive(cursor.isNull(12) ? null : (cursor.getInt(12) > 0));

        return dest;
    }

    /**
     * Counts rows whose id is not NULL, since count(id) skips NULL values. It returns 0 both when
     * nothing matches and when the query fails.
     */
    public static long countOf(String where) {
        long result = 0;
        String[] selectCount = {"count(id) "};
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            // The where text is appended as given, and null means no filter.
            if (where != null)
                queryBuilder.appendWhere(where);

            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    selectCount,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // An aggregate without GROUP BY yields exactly one row, so the loop assigns once.
            while (cursor.moveToNext()) {
                result = cursor.getLong(0);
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
     * Writes every bean in the list with INSERT OR REPLACE, so a row that conflicts on a unique
     * key is replaced. An empty list does nothing, and a null list throws NullPointerException at
     * isEmpty.
     */
    public static void persist(List<Room> listToSave) throws SQLException {
        if (!listToSave.isEmpty()) {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertRoom(listToSave);
            List<String> inserts = new ArrayList<>();

            // Each pass asks the builder for a VALUES part with the argument 20 and stops once
            // isNext returns false. The do-while builds at least one statement before testing, so
            // it relies on the empty-list check above.
            do {
                String sql = "INSERT OR REPLACE INTO rooms "
                        + builder.getColumns() + " VALUES "
                        + builder.getNumberOfValues(20) +  ";";
                inserts.add(sql);
            } while (builder.isNext());

            // All statements are built before any is executed, and each execSQL call runs on its
            // own.
            for (String sqlInsertItem : inserts) {
              db.execSQL(sqlInsertItem);
            }

            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Single-bean form: a null bean is ignored, otherwise one INSERT OR REPLACE with a single
     * value group is executed.
     */
    public static void persist(Room bean) throws SQLException {
        if (bean != null) {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertRoom(bean);
            db.execSQL("INSERT OR REPLACE INTO rooms "
                    + builder.getColumns() + " VALUES "
                    + builder.getNumberOfValues(1) +  ";");
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Looks up one row by id and maps it with loadRelations true. It returns null when no row
     * matches, when reading fails, or when key is null, because key.toString() then throws inside
     * the try.
     */
    public static Room getFull(UUID key){
        Cursor cursor = null;
        		
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            queryBuilder.appendWhere("id = \""+key.toString()+"\"");

            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    select,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // Only the first row is used, and any further rows with the same id are ignored.
            if (cursor.moveToFirst()) {
                Room bean = createBean(cursor, null, true);
                return(bean);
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
     * Returns matching rows mapped by createBean, in orderBy order when given. The list is never
     * null, and an error yields the beans read before it.
     */
    public static List<Room> get(String where, String orderBy, int limit, int offset) {
        ArrayList<Room> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            if (where != null)
                queryBuilder.appendWhere(where);

            // The limit string uses SQLite's offset,count form: limit 20 with offset 40 gives
            // "40,20", which is rows 41 to 60. A limit of 0 or less, or a negative offset, passes
            // null and returns every match.
            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    (limit > 0) && (offset > (-1)) ? String.valueOf(offset) + ","
                            + String.valueOf(limit) : null
            );

            while (cursor.moveToNext()) {
                Room bean = createBean(cursor, null, false);
                result.add(bean);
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
     * Same query and paging as the paged get, but it passes true for loadRelations to createBean.
     */
    public static List<Room> getFull( String where, String orderBy, int limit, int offset) {
        ArrayList<Room> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            if (where != null)
                queryBuilder.appendWhere(where);

            cursor =
                    queryBuilder.query(
                            WelroRiaDatabaseHelper.getDB(),
                            select,
                            null,
                            null,
                            null,
                            null,
                            orderBy,
                            (limit > 0) && (offset > (-1)) ? String.valueOf(offset) + ","
                                    + String.valueOf(limit) : null
                    );

            while (cursor.moveToNext()) {
                Room bean = createBean(cursor, null, true);
                result.add(bean);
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
     * Applies the builder's SET text to the row whose id equals the bean's id, compared as quoted
     * text. A null bean does nothing, and database errors are not caught here.
     */
    public static void update(WelroRiaUpdateBuilder builder, Room bean) throws SQLException {
        if (bean != null) {
        	long startTime = System.currentTimeMillis();
        	
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL(
                    "UPDATE " + "rooms" + " SET " + builder.build() + " WHERE " + "id" + "='"+bean.getId()+"';");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * A null where skips the statement entirely, so this overload never runs an UPDATE without a
     * condition.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        if (where != null) {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL(
                    "UPDATE " + "rooms" + " SET " + builder.build() + " WHERE " + where  +  ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    
    /**
     * Reloads the stored row for the bean's id into the same object, overwriting every mapped
     * field, and returns it. It returns null when bean is null, when no row matches (the bean is
     * then untouched) or when reading fails.
     */
    public static Room refreshFull(Room bean) {
        Cursor cursor = null;        	
        try {
        	if(bean != null){
	            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	            queryBuilder.setTables("rooms");
	            queryBuilder.appendWhere("id = \""+bean.getId().toString()+"\"");
	
	            cursor = queryBuilder.query(
	                    WelroRiaDatabaseHelper.getDB(),
	                    select,
	                    null,
	                    null,
	                    null,
	                    null,
	                    null
	            );
	
	            if (cursor.moveToFirst()) {
	                // Passing bean as dest makes createBean fill it in place rather than allocate,
	                // so other holders of the reference see the reloaded values.
	                bean = createBean(cursor, bean, false);
	                return(bean);
	            }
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
     * Reloads the bean in place by id, as refreshFull does. Callers must check the return value to
     * tell a missing row from a refreshed one, because the argument is left as it was when nothing
     * matches.
     */
    public static Room refresh(Room bean) {
        Cursor cursor = null;        	
        try {
        	if(bean != null){
	            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	            queryBuilder.setTables("rooms");
	            queryBuilder.appendWhere("id = \""+bean.getId().toString()+"\"");
	
	            cursor = queryBuilder.query(
	                    WelroRiaDatabaseHelper.getDB(),
	                    select,
	                    null,
	                    null,
	                    null,
	                    null,
	                    null
	            );
	
	            if (cursor.moveToFirst()) {
	                bean = createBean(cursor, bean, false);
	                return(bean);
	            }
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
     * Reads every matching row without a LIMIT and keeps only the first, so a broad where still
     * maps the whole result. It returns null on no match or on a failed query.
     */
    public static Room getFirst( String where, String orderBy) {
        List<Room> list = get(where,orderBy);

        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Same as getFirst, but goes through getFull so createBean receives loadRelations true.
     */
    public static Room getFirstFull( String where, String orderBy) {
        List<Room> list = getFull(where,orderBy);

        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Pages first, then takes the first bean, so limit 1 with offset 5 returns the sixth match in
     * orderBy order.
     */
    public static Room getFirst( String where, String orderBy, int limit, int offset) {
        List<Room> list = get(where,orderBy,limit,offset);

        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Paged form that maps with loadRelations true before taking the first bean.
     */
    public static Room getFirstFull( String where, String orderBy, int limit, int offset) {
        List<Room> list = getFull(where,orderBy,limit,offset);

        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Returns one id-only Room per matching row, typed as WelroRiaInterface, to which Room is
     * assignable. Paging follows the same offset,count rule as get.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset){

        List<WelroRiaInterface> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            if (where != null)
                queryBuilder.appendWhere(where);

            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    selectID,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    (limit > 0) && (offset > (-1)) ? String.valueOf(offset) + ","
                            + String.valueOf(limit) : null
            );
            while (cursor.moveToNext()) {
                WelroRiaInterface bean = createEmpty(cursor);
                result.add(bean);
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
     * Builds a Room holding only the value of column 0, choosing the cursor getter from the
     * column's storage type so the matching setId overload receives it. A NULL column matches no
     * case, leaving the id as a new Room has it.
     */
    public static Room createEmpty(Cursor cursor){
         Room dest = new Room();
         int level = cursor.getType(0);
         switch(level) {
            case Cursor.FIELD_TYPE_FLOAT:
                dest.setId(cursor.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                dest.setId(cursor.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                dest.setId(cursor.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                dest.setId(cursor.getBlob(0));
                break;
        }
        return dest;
	}


    /**
     * Builds a Room from a JSON object keyed as in getPullableAttributes, parsing date strings
     * with the given format. tables_count, smart_schank, smart_schank_port and active are read
     * with getInt or getBoolean, which throw JSONException when the key is missing or null. The
     * other keys may be absent or null, and _id is not read.
     */
    public static Room parseBean(JSONObject in, DateFormat format) throws Exception {
        Room dest = new Room();

        dest.setTablesCount(in.getInt("tables_count"));
		dest.setName(in.isNull("name") ? null : in.getString("name"));
		dest.setCode(in.isNull("code") ? null : in.getString("code"));
		dest.setSmartSchank(in.getBoolean("smart_schank"));
		dest.setSmartSchankIP(in.isNull("smart_schank_ip") ? null : in.getString("smart_schank_ip"));
		dest.setSmartSchankPort(in.getInt("smart_schank_port"));
		// A malformed id throws IllegalArgumentException, and a date string the format cannot read
		// throws ParseException. Either way, no bean is returned.
		dest.setId(in.isNull("id") ? null : UUID.fromString(in.getString("id")));
		dest.setCreatedAt(in.isNull("created_at") ? null : format.parse(in.getString("created_at")));
		dest.setUpdatedAt(in.isNull("updated_at") ? null : format.parse(in.getString("updated_at")));
		dest.setLastSyncAt(in.isNull("sync_record_last_update") ? null : format.parse(in.getString("sync_record_last_update")));
		dest.setSyncOrder(in.isNull("sync_order_column") ? null : in.getLong("sync_order_column"));
		dest.setActive(in.getBoolean("active"));

        return dest;
    }

    /**
     * Turns one bean into a single value group in the insert builder, in the same column order as
     * select. Text is quoted with DatabaseUtils.sqlEscapeString, so a name Bar's becomes 'Bar''s'.
     * Null text stays null, and dates become epoch milliseconds.
     */
    public static WelroRiaInsertBuilder getInsertRoom(Room bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        builder.put( "tables_count",  bean.getTablesCount());
		builder.put( "name", bean.getName() != null ? (DatabaseUtils.sqlEscapeString(bean.getName())) : null);
		builder.put( "code", bean.getCode() != null ? (DatabaseUtils.sqlEscapeString(bean.getCode())) : null);
		builder.put( "smart_schank",  bean.isSmartSchank());
		builder.put( "smart_schank_ip", bean.getSmartSchankIP() != null ? (DatabaseUtils.sqlEscapeString(bean.getSmartSchankIP())) : null);
		builder.put( "smart_schank_port",  bean.getSmartSchankPort());
		builder.put( "id", bean.getId() != null ? (DatabaseUtils.sqlEscapeString(bean.getId().toString())) : null);
		builder.put( "_id",  bean.getInternalID());
		builder.put( "created_at",  bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put( "updated_at",  bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put( "sync_record_last_update",  bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put( "sync_order_column",  bean.getSyncOrder());
		builder.put( "active",  bean.isActive());

        // endBean closes the value group, and persist(Room) then asks the builder for exactly one
        // group.
        builder.endBean();

        return builder;
    }

    /**
     * Adds one value group per list element with the same mapping, in list order. A null element
     * throws NullPointerException.
     */
    public static WelroRiaInsertBuilder getInsertRoom(List<Room> bean) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for(Room dsb : bean) {
            builder.put( "tables_count",  dsb.getTablesCount());
            builder.put( "name", dsb.getName() != null ? (DatabaseUtils.sqlEscapeString(dsb.getName())) : null);
            builder.put( "code", dsb.getCode() != null ? (DatabaseUtils.sqlEscapeString(dsb.getCode())) : null);
            builder.put( "smart_schank",  dsb.isSmartSchank());
            builder.put( "smart_schank_ip", dsb.getSmartSchankIP() != null ? (DatabaseUtils.sqlEscapeString(dsb.getSmartSchankIP())) : null);
            builder.put( "smart_schank_port",  dsb.getSmartSchankPort());
            builder.put( "id", dsb.getId() != null ? (DatabaseUtils.sqlEscapeString(dsb.getId().toString())) : null);
            builder.put( "_id",  dsb.getInternalID());
            builder.put( "created_at",  dsb.getCreatedAt() != null ? dsb.getCreatedAt().getTime() : null);
            builder.put( "updated_at",  dsb.getUpdatedAt() != null ? dsb.getUpdatedAt().getTime() : null);
            builder.put( "sync_record_last_update",  dsb.getLastSyncAt() != null ? dsb.getLastSyncAt().getTime() : null);
            builder.put( "sync_order_column",  dsb.getSyncOrder());
            builder.put( "active",  dsb.isActive());

            builder.endBean();
        }
        return builder;
    }

    /**
     * Produces one bean's values in exactly the order of getPushableAttributes, nine entries in
     * all, so the two methods must change together. id, _id and the sync columns are left out, and
     * dates are converted through the passed date interface.
     */
    public static JSONArray getPushableRow(Room bean, WelroRiaDateInferface iWelroRiaDate) throws JSONException{
        JSONArray dest = new JSONArray();
        dest.put(bean.getTablesCount());
		// A null value is appended as a JSON null entry, so the later positions do not shift.
		dest.put(bean.getName() != null ? (bean.getName()) : null);
		dest.put(bean.getCode() != null ? (bean.getCode()) : null);
		dest.put(bean.isSmartSchank());
		dest.put(bean.getSmartSchankIP() != null ? (bean.getSmartSchankIP()) : null);
		dest.put(bean.getSmartSchankPort());
		dest.put(bean.getCreatedAt() != null ? iWelroRiaDate.parse(bean.getCreatedAt()) : null);
		dest.put(bean.getUpdatedAt() != null ? iWelroRiaDate.parse(bean.getUpdatedAt()) : null);
		dest.put(bean.isActive());
        return dest;
    }

    /**
     * Column names sent outward, in the order getPushableRow and getJSONObject use.
     */
    public static JSONArray getPushableAttributes() throws JSONException {

        JSONArray dest = new JSONArray();
		dest.put("tables_count");
		dest.put("name");
		dest.put("code");
		dest.put("smart_schank");
		dest.put("smart_schank_ip");
		dest.put("smart_schank_port");
		dest.put("created_at");
		dest.put("updated_at");
		dest.put("active");
        return dest;
    }

    /**
     * Twelve names, which add id, sync_record_last_update and sync_order_column to the pushed set.
     * These are the keys parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException {

        JSONArray dest = new JSONArray();
		dest.put("tables_count");
		dest.put("name");
		dest.put("code");
		dest.put("smart_schank");
		dest.put("smart_schank_ip");
		dest.put("smart_schank_port");
		dest.put("id");
		dest.put("created_at");
		dest.put("updated_at");
		dest.put("sync_record_last_update");
		dest.put("sync_order_column");
		dest.put("active");
        return dest;
    }

    /**
     * Keyed counterpart of getPushableRow with the same nine fields. JSONObject.put with a null
     * value removes the key, so a null name, code, smart_schank_ip or date is left out of the
     * object rather than stored as JSON null.
     */
    public static JSONObject getJSONObject(Room bean, WelroRiaDateInferface iWelroRiaDate) throws JSONException {
        JSONObject dest = new JSONObject();

        dest.put("tables_count",  bean.getTablesCount());
		dest.put("name", bean.getName() != null ? (bean.getName()) : null);
		dest.put("code", bean.getCode() != null ? (bean.getCode()) : null);
		dest.put("smart_schank",  bean.isSmartSchank());
		dest.put("smart_schank_ip", bean.getSmartSchankIP() != null ? (bean.getSmartSchankIP()) : null);
		dest.put("smart_schank_port",  bean.getSmartSchankPort());
		dest.put("created_at",  bean.getCreatedAt() != null ? iWelroRiaDate.parse(bean.getCreatedAt()) : null);
		dest.put("updated_at",  bean.getUpdatedAt() != null ? iWelroRiaDate.parse(bean.getUpdatedAt()) : null);
		dest.put("active",  bean.isActive());
        return dest;
    }

    /**
     * Same lookup as getFull(UUID), but maps with loadRelations false. A null key, no match or a
     * read error all return null.
     */
    public static Room getRoom(UUID key){
        Cursor cursor = null;
        		
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            queryBuilder.appendWhere("id = \""+key.toString()+"\"");

            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    select,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                Room bean = createBean(cursor, null, false);
                return(bean);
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
     * Unpaged variant that returns every matching row in orderBy order, mapped with loadRelations
     * true.
     */
    public static List<Room> getFull(String where, String orderBy) {
        ArrayList<Room> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            if (where != null)
                queryBuilder.appendWhere(where);

            cursor =
                    queryBuilder.query(
                            WelroRiaDatabaseHelper.getDB(),
                            select,
                            null,
                            null,
                            null,
                            null,
                            orderBy,
                            null
                    );

            while (cursor.moveToNext()) {
                Room bean = createBean(cursor, null, true);
                result.add(bean);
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
     * Unpaged reader behind getFirst(where, orderBy). A null where reads the whole table.
     */
    public static List<Room> get(String where, String orderBy) {
        ArrayList<Room> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            if (where != null)
                queryBuilder.appendWhere(where);

            cursor =
                    queryBuilder.query(
                            WelroRiaDatabaseHelper.getDB(),
                            select,
                            null,
                            null,
                            null,
                            null,
                            orderBy,
                            null
                    );

            while (cursor.moveToNext()) {
                Room bean = createBean(cursor, null, false);
                result.add(bean);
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
     * Reads the whole table with no WHERE clause, paged by the same offset,count rule.
     */
    public static List<Room> getAll(String orderBy, int limit, int offset) {
        ArrayList<Room> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");

            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    select,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    (limit > 0) && (offset > (-1)) ? String.valueOf(offset) + ","
                            + String.valueOf(limit) : null
            );

            while (cursor.moveToNext()) {
                Room bean = createBean(cursor, null, false);
                result.add(bean);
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
     * Whole-table paged read mapped with loadRelations true.
     */
    public static List<Room> getFullAll(String orderBy, int limit, int offset) {
        ArrayList<Room> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");

            cursor =
                    queryBuilder.query(
                            WelroRiaDatabaseHelper.getDB(),
                            select,
                            null,
                            null,
                            null,
                            null,
                            orderBy,
                            (limit > 0) && (offset > (-1)) ? String.valueOf(offset) + ","
                                    + String.valueOf(limit) : null
                    );

            while (cursor.moveToNext()) {
                Room bean = createBean(cursor, null, true);
                result.add(bean);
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
     * Lightweight read that projects only id, code and name and fills new beans by hand at indexes
     * 0 to 2, so every other field stays as a new Room has it. It cannot use createBean, whose
     * indexes assume the full select projection.
     */
    public static List<Room> getRoomForKitchen(String where, String orderBy, int limit, int offset){

        List<Room> result = new ArrayList<>();
        Cursor cursor = null;
        String[] selectRoom = {"id", "code", "name"};

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("rooms");
            if (where != null)
                queryBuilder.appendWhere(where);

            cursor = queryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    selectRoom,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    (limit > 0) && (offset > (-1)) ? String.valueOf(offset) + ","
                            + String.valueOf(limit) : null
            );
            Room bean = null;
            while (cursor.moveToNext()) {
                bean = new Room();
                // Same UUID parsing as createBean: a malformed id ends the loop through the catch,
                // and the method returns the beans read before it.
                bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
                bean.setCode(cursor.getString(1));
                bean.setName(cursor.getString(2));
                result.add(bean);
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
}

/*
 * Maps rows of the terminal_permissions SQLite table to TerminalPermission beans, and maps beans
 * to and from JSON. Each read builds a query, walks the cursor through createBean, and closes the
 * cursor in a finally block. On an exception a read logs it and returns null, an empty list or 0.
 * Writes assemble SQL through WelroRiaInsertBuilder (INSERT OR REPLACE) or WelroRiaUpdateBuilder
 * (UPDATE) and let exceptions reach the caller. The only shared state is the static column arrays,
 * and every call fetches the database from WelroRiaDatabaseHelper.getDB().
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.TerminalPermission;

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

public class TerminalPermissionTableWelroRia {

    /**
     * Loads the row whose id equals the given UUID's text and maps the first match with
     * createBean. A null id throws inside the try, so it is logged and null is returned, just as
     * when no row matches.
     */
    public static TerminalPermission getFull(UUID id) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            // The UUID text goes into the WHERE clause inside double quotes, so it must match the
            // stored id string exactly.
            builder.appendWhere("id = \""+id.toString()+"\"");
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst())
                return createBean(c, null, true);
        } catch (Exception e) {
        	Log.e("TableWelroRia", e.toString());
        } finally {
            // Closing in finally releases the cursor whether the method returns a bean, finds
            // nothing, or hits an exception.
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * A single-column projection used by getEmpty, so createEmpty can read the id at index 0.
     */
    public static String [] selectID = {"id"};
    /**
     * createBean reads these columns by position, so this order is a contract: action is 0,
     * role_name 1, and so on up to active at 10. Inserting, removing or reordering a name here
     * shifts every index createBean uses.
     */
    public static String [] select = {	"action",
    									"role_name",
    									"subject",
    									"always_confirm",
    									"id",
    									"_id",
    									"created_at",
    									"updated_at",
    									"sync_record_last_update",
    									"sync_order_column",
    									"active"};

    /**
     * Returns the number of rows matching the raw where fragment with a non-null id, because
     * count(id) skips NULL ids. Any error yields 0, so a failed query cannot be told apart from an
     * empty result.
     */
    public static long countOf(String where) {
        long count = 0;
        // The aggregate returns exactly one row, so the loop below runs once and leaves count
        // holding that value.
        String [] countOfClause = {"count(id) "};
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            // The fragment is appended as raw SQL, so the caller must supply valid, already
            // escaped SQLite syntax.
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), countOfClause, null, null, null, null, null, null);
            while (c.moveToNext())
                count = c.getLong(0);
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return count;
    }

    /**
     * Fills the given bean, or a new one when bean is null, from the cursor's current row. It
     * assumes the projection is the select array. Passing an existing bean overwrites its fields
     * in place and returns that same instance, which is how refresh and refreshFull update
     * caller-held objects.
     */
    public static TerminalPermission createBean(Cursor cursor, TerminalPermission bean, boolean full) {
    	
        if (bean == null)
            bean = new TerminalPermission();

        bean.setAction(cursor.getString(0));
        // valueOf needs the stored text to equal an enum constant name exactly. Any other value
        // throws IllegalArgumentException, which the calling read methods catch and log.
        bean.setRoleName((cursor.getString(1) != null) ? TerminalPermission.RoleName.valueOf(cursor.getString(1)) : null);
        bean.setSubject(cursor.getString(2));
        // Booleans are stored as integers: any value above 0 maps to true, while 0 or a negative
        // value maps to false. SQL NULL stays null rather than false.
        bean.setAlwaysConfirm((cursor.isNull(3)) ? null : cursor.getInt(3) > 0  ? true : false);
        bean.setId((cursor.getString(4) != null) ? UUID.fromString(cursor.getString(4)) : null);

        // _id is kept separately from the UUID id as the bean's internal ID, and NULL leaves it
        // null.
        bean.setInternalID((cursor.isNull(5)) ? null : cursor.getLong(5));

        // Timestamps are stored as epoch milliseconds, mirroring getTime() in the insert builders.
        // A stored 0 becomes the epoch instant, and NULL becomes null.
        bean.setCreatedAt((cursor.isNull(6)) ? null :  new java.util.Date(cursor.getLong(6)));

        bean.setUpdatedAt((cursor.isNull(7)) ? null :  new java.util.Date(cursor.getLong(7)));

        bean.setLastSyncAt((cursor.isNull(8)) ? null :  new java.util.Date(cursor.getLong(8)));

        bean.setSyncOrder((cursor.isNull(9)) ? null : cursor.getLong(9));

        bean.setActive((cursor.isNull(10)) ? null : cursor.getInt(10) > 0  ? true : false);
        
        return bean;
    }


    /**
     * Returns rows from the whole table in the given order, optionally paged, with no filter.
     */
    public static List<TerminalPermission> getAll(String order, int limit, int offset) {
        List<TerminalPermission> listTerminalPermission = new ArrayList<TerminalPermission>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            String limitStr = null;
            // A page is applied only when limit is positive and offset is 0 or more; otherwise the
            // whole result comes back. For example, limit 20 and offset 40 give "40,20", which
            // SQLite reads as skip 40 rows and return the next 20.
            if (limit > 0 && offset > -1)
            	limitStr = String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitStr);
            while (c.moveToNext())
                listTerminalPermission.add(createBean(c, null, false));
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return listTerminalPermission;
    }

    /**
     * Same query and paging rules as getAll; each row is mapped with the full flag set to true.
     */
    public static List<TerminalPermission> getFullAll(String order, int limit, int offset) {
        List<TerminalPermission> listTerminalPermission = new ArrayList<TerminalPermission>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            String limitStr = null;
            if (limit > 0 && offset > -1)
            	limitStr = String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitStr);
            while (c.moveToNext())
                listTerminalPermission.add(createBean(c, null, true));
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return listTerminalPermission;
    }


    /**
     * Fetches only the id column for matching rows and wraps each in an id-only bean via
     * createEmpty, which avoids mapping the other ten columns. The paging rules are the same as
     * getAll.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String order, int limit, int offset) {

    	List<WelroRiaInterface> listTerminalPermission = new ArrayList<WelroRiaInterface>();
    	Cursor c = null;
    	try {

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("terminal_permissions");
			builder.appendWhere(where);
			String limitStr = null;
			if (limit > 0 && offset > -1)
				limitStr = String.valueOf(offset)+","+String.valueOf(limit);
			c = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limitStr);
			while (c.moveToNext())
				listTerminalPermission.add(createEmpty(c));
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if (c != null) c.close();
		}
		return listTerminalPermission;
    }

    /**
     * Fetches the requested page through getFull and returns its first element. It returns null
     * when the page is empty or the query failed, because getFull returns an empty list in both
     * cases.
     */
    public static TerminalPermission getFirstFull(String where, String order, int limit, int offset) {
        List<TerminalPermission> list = getFull(where, order, limit, offset);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Same as getFirstFull, but it goes through get, so rows are mapped with the full flag false.
     */
    public static TerminalPermission getFirst(String where, String order, int limit, int offset) {
        List<TerminalPermission> list = get(where, order, limit, offset);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    // Builds a bean holding only the id, read according to the column's storage type.
    public static TerminalPermission createEmpty(Cursor c) {
        TerminalPermission empty = new TerminalPermission();
        // getType reports the stored type of column 0. A NULL id reports FIELD_TYPE_NULL, falls to
        // default and leaves the bean's id unset.
        switch (c.getType(0)) {
            case Cursor.FIELD_TYPE_BLOB:
                empty.setId(c.getBlob(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                empty.setId(c.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                empty.setId(c.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
                // The string id goes to setId(Object); no overload takes a String.
                empty.setId(c.getString(0));
                break;
            default:
                break;
        }
        return empty;
    }

    /**
     * Writes one bean with INSERT OR REPLACE, so a row that collides on a unique key is replaced
     * rather than rejected. A null bean is ignored. Errors from execSQL are not caught here, and
     * the elapsed milliseconds are logged.
     */
    @SuppressWarnings("unchecked")
	public static void persist(TerminalPermission bean) throws SQLException {

        if (bean == null)
            return;
    	long tt0 = System.currentTimeMillis();

        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertTerminalPermission(bean);
        // The column list and the value part both come from the builder produced by
        // getInsertTerminalPermission(bean), so both stay in that method's column order.
        db.execSQL("INSERT OR REPLACE INTO "+"terminal_permissions" + " "+builder.getColumns()+" VALUES "+ builder.getNumberOfValues(1)+";");
		long tt1 = System.currentTimeMillis();

		Log.i("TableWelroRia", "Persist bean: "+(tt1-tt0));
    }

    /**
     * Writes many beans through INSERT OR REPLACE statements built from one multi-bean builder. An
     * empty list returns at once, and a null list throws NullPointerException at isEmpty.
     */
    @SuppressWarnings("unchecked")
	public static void persist(List<TerminalPermission> listTerminalPermission) throws SQLException {

        // Returning early avoids issuing an INSERT with no value groups.
        if (listTerminalPermission.isEmpty())
            return;

    	long tt0 = System.currentTimeMillis();

        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		WelroRiaInsertBuilder builder = getInsertTerminalPermission(listTerminalPermission);
		// Every statement is assembled before any is executed. An exception while building
		// therefore leaves the table untouched, while a failure during execution leaves earlier
		// statements applied.
		List<String> batch = new ArrayList<String>();
		// The do-while emits at least one statement, then keeps going while the builder's isNext
		// reports more values to consume, asking for 20 value groups per statement.
		do {
	        batch.add("INSERT OR REPLACE INTO "+"terminal_permissions" + " "+builder.getColumns()+" VALUES "+builder.getNumberOfValues(20)+";");
		} while(builder.isNext());

        for (String sql : batch)
            db.execSQL(sql);
		long tt1 = System.currentTimeMillis();

		Log.i("TableWelroRia", "Persist bean: "+(tt1-tt0));
    }

    /**
     * Collects every bean's values into one builder in a fixed column sequence, and endBean closes
     * each bean's group. The sequence must match getInsertTerminalPermission(bean) so both persist
     * paths write the same columns.
     */
    public static WelroRiaInsertBuilder getInsertTerminalPermission(List<TerminalPermission> listTerminalPermission) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

		for (TerminalPermission bean : listTerminalPermission) {
            // sqlEscapeString wraps the text in single quotes and doubles any single quote inside
            // it; for example, it's becomes 'it''s'. This is needed because the values are spliced
            // directly into SQL text.
            builder.put("action", (bean.getAction() != null) ? DatabaseUtils.sqlEscapeString(bean.getAction()) : null);
            builder.put("role_name", (bean.getRoleName() != null) ? DatabaseUtils.sqlEscapeString(bean.getRoleName().toString()) : null);
            builder.put("subject", (bean.getSubject() != null) ? DatabaseUtils.sqlEscapeString(bean.getSubject()) : null);
            builder.put("always_confirm", bean.isAlwaysConfirm());
            builder.put("id", (bean.getId() != null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            builder.put("_id", bean.getInternalID());
            // Dates are written as epoch milliseconds, the same form createBean reads back with
            // getLong.
            builder.put("created_at", (bean.getCreatedAt() != null) ? bean.getCreatedAt().getTime() : null);
            builder.put("updated_at", (bean.getUpdatedAt() != null) ? bean.getUpdatedAt().getTime() : null);
            builder.put("sync_record_last_update", (bean.getLastSyncAt() != null) ? bean.getLastSyncAt().getTime() : null);
            builder.put("sync_order_column", bean.getSyncOrder());
            builder.put("active", bean.isActive());
			builder.endBean();
		}
		return builder;
    }

    /**
     * Reloads the bean's row by id into the same instance via createBean, and returns that
     * instance. It returns null when bean is null, when no row matches, or on any error. A null id
     * throws inside the try and so also yields null.
     */
    public static TerminalPermission refreshFull(TerminalPermission bean) {
		if (bean != null) {
            Cursor c = null;
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("terminal_permissions");
                // The id comparison uses a double-quoted string literal, like getFull(UUID).
                builder.appendWhere("id" + " = \""+bean.getId().toString()+"\"");
                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst())
                    return createBean(c, bean, false);
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null) c.close();
            }
		}
		return null;
	}

    /**
     * Same behaviour as refreshFull: it looks up by id, overwrites the passed bean in place and
     * returns it, or returns null.
     */
    public static TerminalPermission refresh(TerminalPermission bean) {
		if (bean != null) {
            Cursor c = null;
            try {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("terminal_permissions");
                builder.appendWhere("id" + " = \""+bean.getId().toString()+"\"");
                c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst())
                    return createBean(c, bean, false);
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (c != null) c.close();
            }
		}
		return null;
	}

	/**
	 * Applies the builder's SET clause to the row with the bean's id, and does nothing for a null
	 * bean. Unlike the reads, execution errors propagate to the caller.
	 */
	@SuppressWarnings("unchecked")
	public static void update(WelroRiaUpdateBuilder builder, TerminalPermission bean) throws SQLException {
        if (bean != null) {
        	long t0 = System.currentTimeMillis();
        	SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // The id is concatenated inside single quotes. getId() is converted through string
            // concatenation, so a UUID yields its standard hyphenated text.
            db.execSQL("UPDATE "+ "terminal_permissions" +" SET "+
            		builder.build() +
            		" WHERE " + "id" + "='"+bean.getId()+"'" +
            		";");
        	long t1 = System.currentTimeMillis();
        	Log.i("TableWelroRia", "Update bean: "+(t1 - t0));
        }
    }

	/**
	 * Applies the builder's SET clause to every row matching the raw where fragment.
	 */
	@SuppressWarnings("unchecked")
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        // A null where skips the update entirely, so this method never issues an UPDATE without a
        // WHERE clause.
        if (where != null) {
        	long t0 = System.currentTimeMillis();
        	SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE "+ "terminal_permissions" +" SET "+
            		builder.build() +
            		" WHERE " + where +
            		";");
        	long t1 = System.currentTimeMillis();
        	Log.i("TableWelroRia", "Update bean: "+(t1 - t0));
        }
    }

    /**
     * Same lookup as getFull(UUID), but the row is mapped with the full flag false. A null id or
     * no match returns null.
     */
    public static TerminalPermission getTerminalPermission(UUID id) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            builder.appendWhere("id" + " = \""+id.toString()+"\"");
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst())
                return createBean(c, null, false);
        } catch (Exception e) {
        	Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * Runs the unpaged getFull and returns its first bean, or null when nothing matches or the
     * query failed.
     */
    public static TerminalPermission getFirstFull(String where, String order) {
        List<TerminalPermission> list = getFull(where, order);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Runs the unpaged get and returns its first bean, or null.
     */
    public static TerminalPermission getFirst(String where, String order) {
        List<TerminalPermission> list = get(where, order);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Filters with the raw where fragment and orders by order, with no limit. Errors are logged
     * and yield whatever was collected before them, usually an empty list.
     */
    public static List<TerminalPermission> get(String where, String order) {
        List<TerminalPermission> listTerminalPermission = new ArrayList<TerminalPermission>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (c.moveToNext())
                listTerminalPermission.add(createBean(c, null, false));
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return listTerminalPermission;
    }

    /**
     * Same query as get(where, order); each row is mapped with the full flag set to true.
     */
    public static List<TerminalPermission> getFull(String where, String order) {
        List<TerminalPermission> listTerminalPermission = new ArrayList<TerminalPermission>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            builder.appendWhere(where);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
            while (c.moveToNext())
                listTerminalPermission.add(createBean(c, null, true));
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return listTerminalPermission;
    }

    /**
     * Filtered, ordered and optionally paged variant. The page string is built only for a positive
     * limit and a non-negative offset, as in getAll.
     */
    public static List<TerminalPermission> getFull(String where, String order, int limit, int offset) {
        List<TerminalPermission> listTerminalPermission = new ArrayList<TerminalPermission>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            builder.appendWhere(where);
            String limitStr = null;
            if (limit > 0 && offset > -1)
            	limitStr = String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitStr);
            while (c.moveToNext())
                listTerminalPermission.add(createBean(c, null, true));
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return listTerminalPermission;
    }


    /**
     * Same as the paged getFull, but rows are mapped with the full flag false. getFirst relies on
     * this method.
     */
    public static List<TerminalPermission> get(String where, String order, int limit, int offset) {
        List<TerminalPermission> listTerminalPermission = new ArrayList<TerminalPermission>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("terminal_permissions");
            builder.appendWhere(where);
            String limitStr = null;
            if (limit > 0 && offset > -1)
            	limitStr = String.valueOf(offset)+","+String.valueOf(limit);
            c = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitStr);
            while (c.moveToNext())
                listTerminalPermission.add(createBean(c, null, false));
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) c.close();
        }
        return listTerminalPermission;
    }
    
    /**
     * Builds a bean from a pulled JSON object whose keys match the ten names in
     * getPullableAttributes. Parse failures are not caught: a bad UUID, an unknown role name or an
     * unparsable date throws to the caller. _id is not read, so the internal ID stays unset.
     */
    public static TerminalPermission parseBean(JSONObject json, DateFormat df) throws Exception {
        TerminalPermission bean = new TerminalPermission();

        bean.setAction((!json.isNull("action")) ? json.getString("action") : null);
        // An explicit JSON null or a missing key gives a null role, while a present value must be
        // an exact enum constant name.
        bean.setRoleName((!json.isNull("role_name")) ? TerminalPermission.RoleName.valueOf(json.getString("role_name")) : null);
        bean.setSubject((!json.isNull("subject")) ? json.getString("subject") : null);
        // getBoolean has no null fallback: a missing or null key, or a value that is neither a
        // boolean nor the text true or false, throws JSONException.
        bean.setAlwaysConfirm(json.getBoolean("always_confirm"));
        bean.setId((!json.isNull("id")) ? UUID.fromString(json.getString("id")) : null);
        // Dates arrive as formatted strings and are parsed with the caller's DateFormat, unlike
        // the epoch milliseconds stored in the database.
        bean.setCreatedAt((!json.isNull("created_at")) ? df.parse(json.getString("created_at")) : null);
        bean.setUpdatedAt((!json.isNull("updated_at")) ? df.parse(json.getString("updated_at")) : null);
        bean.setLastSyncAt((!json.isNull("sync_record_last_update")) ? df.parse(json.getString("sync_record_last_update")) : null);
        bean.setSyncOrder((!json.isNull("sync_order_column")) ? json.getLong("sync_order_column") : null);
        bean.setActive(json.getBoolean("active"));
        
        return bean;
    }
    
    /**
     * Serialises the pushable subset of fields; id, _id and the sync fields are left out. Dates
     * are turned into values by the caller's WelroRiaDateInferface.
     */
    public static JSONObject getJSONObject(TerminalPermission bean, WelroRiaDateInferface df) throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, putting a null value removes the key instead of storing JSON null, so null
        // fields are absent from the resulting object.
        json.put("action", (bean.getAction() != null) ? bean.getAction() : null);
        json.put("role_name", (bean.getRoleName() != null) ? bean.getRoleName().toString() : null);
        json.put("subject", (bean.getSubject() != null) ? bean.getSubject() : null);
        json.put("always_confirm", bean.isAlwaysConfirm());
        json.put("created_at", (bean.getCreatedAt() != null) ? df.parse(bean.getCreatedAt()) : null);
        json.put("updated_at", (bean.getUpdatedAt() != null) ? df.parse(bean.getUpdatedAt()) : null);
        json.put("active", bean.isActive());
        return json;
    }
    
    /**
     * Lists the seven pushed field names in the same order as getPushableRow emits its values. The
     * two methods must change together, or values will pair with the wrong names.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("action");
        array.put("role_name");
        array.put("subject");
        array.put("always_confirm");
        array.put("created_at");
        array.put("updated_at");
        array.put("active");
        return array;
    }
    
    /**
     * Emits the pushable values positionally, one slot per name in getPushableAttributes. A null
     * field is still appended as a slot, so the positions stay aligned with the names.
     */
    public static JSONArray getPushableRow(TerminalPermission bean, WelroRiaDateInferface df) throws JSONException {
        JSONArray array = new JSONArray();
        array.put((bean.getAction() != null) ? bean.getAction() : null);
        array.put((bean.getRoleName() != null) ? bean.getRoleName().toString() : null);
        array.put((bean.getSubject() != null) ? bean.getSubject() : null);
        array.put(bean.isAlwaysConfirm());
        array.put((bean.getCreatedAt() != null) ? df.parse(bean.getCreatedAt()) : null);
        array.put((bean.getUpdatedAt() != null) ? df.parse(bean.getUpdatedAt()) : null);
        array.put(bean.isActive());
        return array;
    }
    
    /**
     * Names the ten fields expected from a pull. These are exactly the keys parseBean reads, so
     * adding a pulled field means updating both methods.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();
        array.put("action");
        array.put("role_name");
        array.put("subject");
        array.put("always_confirm");
        array.put("id");
        array.put("created_at");
        array.put("updated_at");
        array.put("sync_record_last_update");
        array.put("sync_order_column");
        array.put("active");
        return array;
    }

    
    /**
     * Single-bean counterpart of the list builder, used by persist(bean). It puts the same columns
     * in the same order with the same escaping, then closes the one bean's group with endBean.
     */
    public static WelroRiaInsertBuilder getInsertTerminalPermission(TerminalPermission bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

		builder.put("action", (bean.getAction() != null) ? DatabaseUtils.sqlEscapeString(bean.getAction()) : null);
		builder.put("role_name", (bean.getRoleName() != null) ? DatabaseUtils.sqlEscapeString(bean.getRoleName().toString()) : null);
		builder.put("subject", (bean.getSubject() != null) ? DatabaseUtils.sqlEscapeString(bean.getSubject()) : null);
		builder.put("always_confirm", bean.isAlwaysConfirm());
		builder.put("id", (bean.getId() != null) ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", (bean.getCreatedAt() != null) ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", (bean.getUpdatedAt() != null) ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", (bean.getLastSyncAt() != null) ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.endBean();

        return builder;
    }


}

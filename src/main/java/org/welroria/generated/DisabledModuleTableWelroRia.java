/*
 * Maps rows of the disabled_modules SQLite table to DisabledModule beans and back, and converts
 * beans to and from JSON field lists. Each read method builds a SQLiteQueryBuilder on that table,
 * runs it against WelroRiaDatabaseHelper.getDB() and turns each cursor row into a bean through
 * createBean or createEmpty. createBean reads columns by position, so their order must match the
 * select array. Write methods render INSERT OR REPLACE or UPDATE text through
 * WelroRiaInsertBuilder or WelroRiaUpdateBuilder and run it with execSQL. Read methods catch any
 * Exception, log it and return an empty list, null or zero, so a failed query looks like no match;
 * writers let exceptions reach the caller.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.PushableAbstractBean;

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
 * This class manages CRUD operations related to offline access.
 * In this class you will find data fetching from offline and converting between offline data and POJO objects.
 */
public class DisabledModuleTableWelroRia {

    /**
     * Log tag used by every read error and by the timing messages of the writers.
     */
    private static final String TAG = "TableWelroRia";

    // Columns selected when only the id is needed
    public static String[] selectID = {"id"};

    // Fields which you want select
    public static String[] select = {"name", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active", "is_synced", "is_read_only", "source"};

    /**
     * This method fills a bean object from the current cursor row.
     * If no bean is given, a new one is created.
     * @param cur Cursor that as a parameter takes results of query from offline DB.
     * @return The filled object with all its attributes.
     */
    public static DisabledModule createBean(Cursor cur, DisabledModule bean, boolean beanObjectsFields) {
        if(bean == null) {
            bean = new DisabledModule();
        }
        // Indexes 0 to 10 follow the order of the select array. The name is stored as an enum
        // constant name, so an unknown value makes valueOf throw, and the caller's catch then
        // stops reading further rows.
        bean.setName(cur.getString(0) != null ? DisabledModule.ModuleType.valueOf(cur.getString(0)) : null);
        // A malformed id string makes UUID.fromString throw IllegalArgumentException, with the
        // same effect as an unknown enum name.
        bean.setId(cur.getString(1) != null ? UUID.fromString(cur.getString(1)) : null);
        // isNull is checked first so that a NULL column stays null in the bean rather than being
        // read as a number.
        bean.setInternalID(!cur.isNull(2) ? cur.getLong(2) : null);
        // Dates are stored as epoch milliseconds, so a stored 1000 becomes one second after the
        // epoch.
        bean.setCreatedAt(!cur.isNull(3) ? new Date(cur.getLong(3)): null);
        bean.setUpdatedAt(!cur.isNull(4) ? new Date(cur.getLong(4)): null);
        bean.setLastSyncAt(!cur.isNull(5) ? new Date(cur.getLong(5)): null);
        bean.setSyncOrder(!cur.isNull(6) ? cur.getLong(6): null);
        // Booleans are stored as integers; any value above zero reads as true, while zero or a
        // negative value reads as false.
        bean.setActive(!cur.isNull(7) ? cur.getInt(7) > 0 : null);
        bean.setSynced(!cur.isNull(8) ? cur.getInt(8) > 0 : null);
        bean.setReadOnly(!cur.isNull(9) ? cur.getInt(9) > 0 : null);
        bean.setSource(cur.getString(10) != null ? PushableAbstractBean.Source.valueOf(cur.getString(10)) : null);

        return bean;
    }

    /**
     * Creates a bean holding only the id column of the current cursor row.
     * @param cur Cursor that as a parameter takes results of query from offline DB.
     * @return New object with only its id set.
     */
    public static DisabledModule createEmpty(Cursor cur) {
        DisabledModule bean = new DisabledModule();
        // Reads column 0 in its stored SQLite type and passes that value to setId. A NULL column
        // matches no case, so the id stays unset.
        switch (cur.getType(0))
        {
            case Cursor.FIELD_TYPE_STRING:
                bean.setId(cur.getString(0));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(cur.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(cur.getInt(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                bean.setId(cur.getBlob(0));
                break;
        }
        return bean;
    }

    /**
     * Returns the number of matching rows whose id is not NULL, since count(id) skips NULL ids.
     * Returns 0 when no row matches or when the query throws.
     */
    public static long countOf(String where) {

        long result = 0;

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            // where is raw SQL text and is appended to the WHERE clause as given.
            builder.appendWhere(where);

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);

            // A count query yields one row, so the loop runs once.
            while (cur.moveToNext()) {
                result = cur.getLong(0);
            }
        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /*
        Getters
    */

    public static List<DisabledModule> get(String where, String orderBy, int limit, int offset) {
    	// Returns matching rows as beans. A query that throws midway returns the beans that were
    	// read before the failure.
    	List<DisabledModule> result = new ArrayList<DisabledModule>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere(where);

            // SQLite's "offset,limit" form: limit 10 with offset 20 gives "20,10", which skips 20
            // rows and returns the next 10. A limit of 0 or below, or an offset below 0, drops
            // paging and returns every matching row.
            String limitQuery = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQuery);

            while (cur.moveToNext()) {
                // A fresh bean is created per row, so the list never shares instances.
                DisabledModule item = createBean(cur, null, false);
                result.add(item);
            }

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return result;
    }
    
    public static DisabledModule getFirst(String where, String orderBy, int limit, int offset) {
    	// Returns null both when nothing matches and when the query failed. The paging arguments
    	// apply before the first element is taken.
    	List<DisabledModule> list = get(where, orderBy, limit, offset);
    	if (list.size() > 0) {
    		return list.get(0);
    	} else {
    		return null;
    	}
    }

    /**
     * Runs the same query as the paged get and differs only by passing true as createBean's third
     * argument.
     */
    public static List<DisabledModule> getFull(String where, String orderBy, int limit, int offset) {
        List<DisabledModule> result = new ArrayList<DisabledModule>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere(where);

            String limitQuery = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQuery);

            while (cur.moveToNext()) {
                DisabledModule item = createBean(cur, null, true);
                result.add(item);
            }

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    public static DisabledModule getFirstFull(String where, String orderBy, int limit, int offset) {
        // Returns the first bean of getFull, or null if the list is empty.
        List<DisabledModule> list = getFull(where, orderBy, limit, offset);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Lightweight listing that selects only the id column and builds beans holding just that id,
     * typed as WelroRiaInterface.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset)
    {
        List<WelroRiaInterface> result = new ArrayList<WelroRiaInterface>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere(where);

            String limitQuery = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

            // selectID makes id the only column, at index 0, which is the column createEmpty
            // reads.
            cur = builder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limitQuery);

            while (cur.moveToNext()) {
                DisabledModule item = createEmpty(cur);
                result.add(item);
            }
        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * This method executes query based on specified arguments..
     * @param where where clause
     * @param orderBy order by clause
     * @return Returns list of DisabledModule objects.
     */
    public static List<DisabledModule> get(String where, String orderBy) {
    	// The unpaged form: every matching row is loaded.
    	List<DisabledModule> result = new ArrayList<DisabledModule>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere(where);

            // The final null means no LIMIT clause.
            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

            while (cur.moveToNext()) {
                DisabledModule item = createBean(cur, null, false);
                result.add(item);
            }

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return result;
    }
    
    /**
     * Loads every matching row before keeping the first; the paged overload with limit 1 reads
     * less.
     */
    public static DisabledModule getFirst(String where, String orderBy) {
    	List<DisabledModule> list = get(where, orderBy);
    	if (list.size() > 0) {
    		return list.get(0);
    	} else {
    		return null;
    	}
    }

    /**
     * This method executes query based on specified arguments..
     * Returns full DisabledModule objects.
     * @param where where clause
     * @param orderBy order by clause
     * @return Returns list of DisabledModule objects.
     */
    public static List<DisabledModule> getFull(String where, String orderBy) {
        // Same query as the unpaged get, passing true to createBean.
        List<DisabledModule> result = new ArrayList<DisabledModule>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere(where);

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);

            while (cur.moveToNext()) {
                DisabledModule item = createBean(cur, null, true);
                result.add(item);
            }

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Returns the first bean of the unpaged getFull, or null if the list is empty.
     */
    public static DisabledModule getFirstFull(String where, String orderBy) {
        List<DisabledModule> list = getFull(where, orderBy);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * No WHERE clause is added, so this pages over the whole table.
     */
    public static List<DisabledModule> getAll(String orderBy, int limit, int offset) {
    	List<DisabledModule> result = new ArrayList<DisabledModule>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            String limitQuery = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQuery);

            while (cur.moveToNext()) {
                DisabledModule item = createBean(cur, null, false);
                result.add(item);
            }

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return result;
    }

    /**
     * Whole-table paging like getAll, passing true to createBean.
     */
    public static List<DisabledModule> getFullAll(String orderBy, int limit, int offset) {
        List<DisabledModule> result = new ArrayList<DisabledModule>();

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            String limitQuery = limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null;

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limitQuery);

            while (cur.moveToNext()) {
                DisabledModule item = createBean(cur, null, true);
                result.add(item);
            }

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

	/**
	 * Overwrites the given bean's fields in place from the row with the same id and returns that
	 * same instance. Returns null for a null bean, a missing row or any error; the bean then keeps
	 * its old values.
	 */
	public static DisabledModule refresh(DisabledModule bean) {

		Cursor cur = null;

        try {
        	if (bean != null) {
	            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	            builder.setTables( "disabled_modules" );

	            // The id is compared as a double-quoted literal. A null id throws
	            // NullPointerException here, which is caught, so the method returns null.
	            builder.appendWhere( "id" + " = \"" + bean.getId().toString() + "\"" );

	            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

		        // With no LIMIT, only the first row is used if several share the id.
		        if (cur.moveToFirst()) {
		            DisabledModule item = createBean(cur, bean, false);
		            return item;
		        }
        	}
        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return null;
	}

    /**
     * Loads one bean by id. A null argument throws NullPointerException inside the try, so it is
     * logged and null is returned.
     */
    public static DisabledModule getFull(UUID DisabledModuleId) {

        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere( "id" + " = \"" + DisabledModuleId.toString() + "\"" );

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cur.moveToFirst()) {
                DisabledModule item = createBean(cur, null, true);
                return item;
            }
        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Reloads the bean's values from the local database.
     * Reads only the DisabledModule table.
     * @param bean object to refresh
     * @return refreshed local object of DisabledModule.
     */
    public static DisabledModule refreshFull(DisabledModule bean) {

        // Runs the same query and in-place fill as refresh.
        Cursor cur = null;

        try {
            if (bean != null) {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables( "disabled_modules" );

                builder.appendWhere( "id" + " = \"" + bean.getId().toString() + "\"" );

                cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cur.moveToFirst()) {
                    DisabledModule item = createBean(cur, bean, false);
                    return item;
                }
            }
        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Find DisabledModule by unique id.
     * @return local DisabledModule object.
     */
    public static DisabledModule getDisabledModule(UUID id) {

        // Returns a new bean for the row with this id, or null if no row exists or the lookup
        // failed.
        Cursor cur = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables( "disabled_modules" );

            builder.appendWhere( "id" + " = \"" + id.toString() + "\"" );

            cur = builder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cur.moveToFirst()) {
                DisabledModule item = createBean(cur, null,false);
                return item;
            }
        } catch (Exception err) {
            Log.e(TAG, err.toString());
        } finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return null;
    }

    /*
        UPDATERS & INSERTERS
    */

    public static WelroRiaInsertBuilder getInsertDisabledModule(DisabledModule bean) {
        // Builds an insert builder for one bean. Name, id and source go through
        // DatabaseUtils.sqlEscapeString, which wraps the text in single quotes and doubles any
        // embedded quote, so abc becomes 'abc'. Dates go in as epoch milliseconds, the form
        // createBean reads back.
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        builder.put( "name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName().toString()) : null );
        builder.put( "id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null );
        builder.put( "_id", bean.getInternalID() );
        builder.put( "created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null );
        builder.put( "updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null );
        builder.put( "sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null );
        builder.put( "sync_order_column", bean.getSyncOrder() );
        builder.put( "active", bean.isActive() );
        builder.put( "is_synced", bean.isSynced() );
        builder.put( "is_read_only", bean.isReadOnly() );
        builder.put( "source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null );

        builder.endBean();

        return builder;
    }

    /**
     * Puts the same eleven columns, in the same order, for each bean of the list, calling endBean
     * after each bean. The list must not be null.
     */
    public static WelroRiaInsertBuilder getInsertDisabledModule(List<DisabledModule> beanList) {
        WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();

        for (DisabledModule bean : beanList) {
            builder.put( "name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName().toString()) : null );
            builder.put( "id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null );
            builder.put( "_id", bean.getInternalID() );
            builder.put( "created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null );
            builder.put( "updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null );
            builder.put( "sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null );
            builder.put( "sync_order_column", bean.getSyncOrder() );
            builder.put( "active", bean.isActive() );
            builder.put( "is_synced", bean.isSynced() );
            builder.put( "is_read_only", bean.isReadOnly() );
            builder.put( "source", bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null );


            builder.endBean();
        }

        return builder;
    }

    /*
        PERSISTERS
    */

    public static void persist(DisabledModule disabledmodule) throws SQLException {
        // A null bean is skipped without error. INSERT OR REPLACE replaces an existing row that
        // conflicts with a new one on a unique constraint of the table.
        if(disabledmodule != null)
        {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertDisabledModule(disabledmodule);
            db.execSQL("INSERT OR REPLACE INTO " + "disabled_modules" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
            // Logs how many milliseconds the insert took.
            Log.i(TAG, "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    public static void persist(List<DisabledModule> disabledmodule) throws SQLException {
        // An empty list does nothing; a null list throws NullPointerException here.
        if(!disabledmodule.isEmpty())
        {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertDisabledModule(disabledmodule);

            // Rows are inserted in batches of 20 per statement
            ArrayList<String> queries = new ArrayList<String>();
            // The do-while builds at least one statement and keeps asking the builder for up to 20
            // rows' values while isNext reports more. Every statement is built before any is run.
            do {
                queries.add("INSERT OR REPLACE INTO " + "disabled_modules" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
            } while (builder.isNext());

            // Statements run one by one, and no transaction is begun here, so a failure partway
            // leaves earlier batches written.
            for (String query : queries) {
                db.execSQL(query);
            }

            Log.i(TAG, "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }


    /**
     * Applies the SET clause from the builder to the row matched by the bean's id in single
     * quotes. A bean with a null id produces id='null'.
     */
    public static void update(WelroRiaUpdateBuilder builder, DisabledModule disabledmodule) throws SQLException {
        if(disabledmodule != null)
        {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "disabled_modules" + " SET " + builder.build() + " WHERE " + "id" + "='" + disabledmodule.getId() + "'" + ";");
            Log.i(TAG, "Update bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * A null where skips the update. Otherwise where is raw SQL and can match any number of rows.
     */
    public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
        if(where != null)
        {
            long startTime = System.currentTimeMillis();

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            db.execSQL("UPDATE " + "disabled_modules" + " SET " + builder.build() + " WHERE " + where + ";");
            Log.i(TAG, "Update bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /*
        JSON Functions
    */

    public static DisabledModule parseBean(JSONObject json, DateFormat df) throws Exception {

        // Builds a new bean from a JSON object holding the keys listed by getPullableAttributes.
        // Dates are parsed with df, and enums by constant name. The internal id, synced and
        // read-only flags are not read from JSON and stay unset.
        DisabledModule bean = new DisabledModule();
        bean.setName( (!json.isNull("name") ? DisabledModule.ModuleType.valueOf(json.getString("name")) : null) );
        bean.setId( (!json.isNull("id") ? UUID.fromString(json.getString("id")) : null) );
        bean.setCreatedAt( (!json.isNull("created_at") ? df.parse(json.getString("created_at")) : null) );
        bean.setUpdatedAt( (!json.isNull("updated_at") ? df.parse(json.getString("updated_at")) : null) );
        bean.setLastSyncAt( (!json.isNull("sync_record_last_update") ? df.parse(json.getString("sync_record_last_update")) : null) );
        bean.setSyncOrder( (!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null) );
        // Unlike the other keys, active has no isNull check, so a missing or non-boolean active
        // throws JSONException and fails the whole parse.
        bean.setActive( json.getBoolean("active") );
        bean.setSource( (!json.isNull("source") ? PushableAbstractBean.Source.valueOf(json.getString("source")) : null) );

        return bean;
    }

    /**
     * Serializes the five pushable fields and leaves out the id. JSONObject.put with a null value
     * removes the key, so null fields are absent from the result rather than present as null.
     */
    public static JSONObject getJSONObject(DisabledModule bean, WelroRiaDateInferface inferface) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put( "name", bean.getName() != null ? bean.getName().toString() : null );
        obj.put( "created_at", bean.getCreatedAt() != null ? inferface.parse(bean.getCreatedAt()) : null );
        obj.put( "updated_at", bean.getUpdatedAt() != null ? inferface.parse(bean.getUpdatedAt()) : null );
        obj.put( "active", bean.isActive() );
        obj.put( "source", bean.getSource() != null ? bean.getSource().toString() : null );

        return obj;
    }

    /**
     * Lists the same eight keys that parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray array = new JSONArray();

        array.put( "name" );
        array.put( "id" );
        array.put( "created_at" );
        array.put( "updated_at" );
        array.put( "sync_record_last_update" );
        array.put( "sync_order_column" );
        array.put( "active" );
        array.put( "source" );

        return array;
    }

    /**
     * The key order must match the value order of getPushableRow, because that row is positional.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray array = new JSONArray();

        array.put( "name" );
        array.put( "created_at" );
        array.put( "updated_at" );
        array.put( "active" );
        array.put( "source" );

        return array;
    }

    /**
     * Values follow getPushableAttributes: name, created_at, updated_at, active, source.
     * JSONArray.put appends null values too, so positions stay aligned when a field is empty.
     */
    public static JSONArray getPushableRow(DisabledModule bean, WelroRiaDateInferface inferface) throws JSONException {
        JSONArray row = new JSONArray();

        row.put( bean.getName() != null ? bean.getName().toString() : null );
        row.put( bean.getCreatedAt() != null ? inferface.parse(bean.getCreatedAt()) : null );
        row.put( bean.getUpdatedAt() != null ? inferface.parse(bean.getUpdatedAt()) : null );
        row.put( bean.isActive() );
        row.put( bean.getSource() != null ? bean.getSource().toString() : null );

        return row;
    }
}

/*
 * Maps rows of the SQLite table driver_schedules to DriverSchedule beans and back, and turns beans
 * into JSON for sync. Every read builds a SQLiteQueryBuilder on the handle from
 * WelroRiaDatabaseHelper.getDB(), selects the columns in select, and hands each cursor row to
 * createBean, which reads them by position. The "Full" variants also load the linked User and
 * Client records. Writes go the other way: getInsertDriverSchedule turns beans into escaped SQL
 * literals that persist sends as INSERT OR REPLACE statements, while update takes a ready SET
 * clause from a WelroRiaUpdateBuilder. The JSON helpers build keyed objects or positional rows for
 * pushing and list the column names for pull and push, and parseBean rebuilds a bean from a
 * received record.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.VisitFrequency;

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

public class DriverScheduleTableWelroRia {

    /**
     * Column list for every full read. createBean reads the cursor by index, so the position of
     * each name here is fixed: user_id is 0, client_id 1, id 12, _id 13 and active 18. Reordering
     * or inserting a name shifts every later index and makes createBean fill the wrong fields.
     */
    public static String[] select = new String[]{
        "user_id","client_id","available_weekday","available_weekdays_in_month","available_from","available_to","last_task_at","last_status","last_task_created_at","visit_on","position","visit_frequency","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"
    };
    /**
     * Holds only the id column, used by getEmpty so that createEmpty finds the id at index 0
     * without reading the rest of the row.
     */
    public static String[] selectID = new String[]{
        "id"
    };

    /**
     * Runs the unbounded get and keeps only its first bean, so every matching row is still read
     * and converted. Returns null when nothing matches, and also when the query failed, because
     * get logs errors and yields an empty list.
     */
    public static DriverSchedule getFirst(String where, String orderBy){
    	List<DriverSchedule> result = DriverScheduleTableWelroRia.get(where, orderBy);
    	if(result.size() > 0){
    		return result.get(0);
    	}
    	return null;
    }

    /**
     * Works like getFirst but goes through getFull, so the User and Client of every matched row
     * are looked up even though only the first bean is returned.
     */
    public static DriverSchedule getFirstFull(String where, String orderBy){
    	List<DriverSchedule> result = DriverScheduleTableWelroRia.getFull(where, orderBy);
    	if(result.size() > 0){
    		return result.get(0);
    	}
    	return null;
    }    

    /**
     * Passes limit and offset down to get; with limit 1 only one row is read and converted. With a
     * limit of 0 or a negative offset no LIMIT is applied, and this behaves like the two-argument
     * getFirst.
     */
    public static DriverSchedule getFirst(String where, String orderBy, int limit, int offset){
    	List<DriverSchedule> result = DriverScheduleTableWelroRia.get(where, orderBy,limit,offset);
    	if(result.size() > 0){
    		return result.get(0);
    	}
    	return null;
    }

    /**
     * Paged form of getFirstFull. The limit and offset rules of get apply, and null comes back
     * when there is no row or the error was logged.
     */
    public static DriverSchedule getFirstFull(String where, String orderBy, int limit, int offset){
    	List<DriverSchedule> result = DriverScheduleTableWelroRia.getFull(where, orderBy,limit,offset);
    	if(result.size() > 0){
    		return result.get(0);
    	}
    	return null;
    }
    
    /**
     * Counts rows matching where with count(id), which skips rows whose id is NULL. Any failure is
     * logged and 0 is returned, so a caller cannot tell an error from an empty match.
     */
    public static long countOf(String where){
    	
    	
		String[] selectCount = new String[]{
	        "count(id) "
	    };

    	long n = 0;
    	Cursor c = null;
    	
        try {
        	
            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            
            // The where text goes into the query exactly as given, so the caller supplies its
            // syntax and quoting.
            myDB.appendWhere(where);
            

            c = myDB.query(WelroRiaDatabaseHelper.getDB(), selectCount, null, null, null, null, null, null);
            
            // An aggregate count yields a single row, so the loop reads it once; n stays 0 if the
            // cursor had no row.
            while (c.moveToNext()) {
                n = c.getLong(0);
            }
            
    	} catch (Exception e) {
    		Log.e("TableWelroRia",e.toString());
    	} finally {
            if(c != null){
            	c.close();
            }
        }
        return n;
    } 

    /**
     * Returns beans for rows matching where, ordered by orderBy, with relations left as id-only
     * stubs. Errors are logged and end the read, including a row that createBean cannot parse.
     * Rows added before the error are still returned, so a partial list is possible.
     */
    public static List<DriverSchedule> get(String where, String orderBy, int limit, int offset) {

        List<DriverSchedule> data = new ArrayList<DriverSchedule>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            
            myDB.appendWhere(where);

            String limits = null;

            // SQLite reads "offset,count" after LIMIT. With limit 20 and offset 40 the string is
            // "40,20", which returns rows 41 to 60 of the ordered result. A limit of 0 or less, or
            // an offset below 0, leaves limits null, and every matching row is returned.
            if(limit > 0 && offset > -1){
            	limits = String.valueOf(offset)+","+String.valueOf(limit);
            }


            // Selection is null because the appended where already filters the rows. The null
            // group and having arguments mean no aggregation.
            c = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limits);
            
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false at once on an empty result.
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createBean(c, null, false));
            }

		} catch (Exception e) {
        	Log.e("TableWelroRia",e.toString());
        } finally {
            	if(c != null){
                	c.close();
                }
        }

        return data;
    }  

    /**
     * Same as the paged get, except createBean is called with getRelations true. Each row then
     * triggers a lookup of its User through UserTableWelroRia and of its Client through
     * ClientTableWelroRia on top of this query.
     */
    public static List<DriverSchedule> getFull(String where, String orderBy, int limit, int offset) {

        List<DriverSchedule> data = new ArrayList<DriverSchedule>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            
            myDB.appendWhere(where);

            String limits = null;

            if(limit > 0 && offset > -1){
            	limits = String.valueOf(offset)+","+String.valueOf(limit);
            }


            c = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limits);
            
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createBean(c, null, true));
            }

		} catch (Exception e) {
        	Log.e("TableWelroRia",e.toString());
        } finally {
            	if(c != null){
                	c.close();
                }
        }

        return data;
    }     

    /**
     * Reads rows of the table without any filter, with relations as id-only stubs. Limit and
     * offset follow the rules of get, so getAll(null, 0, 0) loads the whole table.
     */
    public static List<DriverSchedule> getAll(String orderBy, int limit, int offset) {

        List<DriverSchedule> data = new ArrayList<DriverSchedule>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            

            String limits = null;

            if(limit > 0 && offset > -1){
            	limits = String.valueOf(offset)+","+String.valueOf(limit);
            }


            c = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limits);
            
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createBean(c, null, false));
            }

		} catch (Exception e) {
        	Log.e("TableWelroRia",e.toString());
        } finally {
            	if(c != null){
                	c.close();
                }
        }

        return data;
    }     

    /**
     * Unfiltered form of getFull: each row comes with its User and Client loaded, paged by the
     * same limit and offset rules.
     */
    public static List<DriverSchedule> getFullAll(String orderBy, int limit, int offset) {

        List<DriverSchedule> data = new ArrayList<DriverSchedule>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            

            String limits = null;

            if(limit > 0 && offset > -1){
            	limits = String.valueOf(offset)+","+String.valueOf(limit);
            }


            c = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limits);
            
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createBean(c, null, true));
            }

		} catch (Exception e) {
        	Log.e("TableWelroRia",e.toString());
        } finally {
            	if(c != null){
                	c.close();
                }
        }

        return data;
    }     

    /**
     * Unpaged get: there is no LIMIT clause, so every matching row is read into memory at once.
     */
    public static List<DriverSchedule> get(String where, String orderBy) {

        List<DriverSchedule> data = new ArrayList<DriverSchedule>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            
            myDB.appendWhere(where);

            c = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createBean(c, null, false));
            }

		} catch (Exception e) {
        	Log.e("TableWelroRia",e.toString());
        } finally {
            	if(c != null){
                	c.close();
                }
        }

        return data;
    }

    /**
     * Unpaged getFull. With a broad where, the relation lookups run for every matching row.
     */
    public static List<DriverSchedule> getFull(String where, String orderBy) {

        List<DriverSchedule> data = new ArrayList<DriverSchedule>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            
            myDB.appendWhere(where);

            c = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createBean(c, null, true));
            }

		} catch (Exception e) {
        	Log.e("TableWelroRia",e.toString());
        } finally {
            	if(c != null){
                	c.close();
                }
        }

        return data;
    }

    /**
     * Applies the SET clause from build to the row whose id equals the bean's id; a null bean
     * makes this a no-op. The id is wrapped in single quotes as a text literal, the form in which
     * getInsertDriverSchedule stores it. Nothing is read back, so the bean keeps its old values
     * until refresh is called.
     */
    public static void update(WelroRiaUpdateBuilder build, DriverSchedule bean) throws java.sql.SQLException {
        if (bean != null) {

            long time = System.currentTimeMillis();

            SQLiteDatabase myDB = WelroRiaDatabaseHelper.getDB();


            String builder = "UPDATE " + "driver_schedules" + " SET " +
                    		 build.build() +
                             " WHERE " + "id" + "='" + bean.getId() + "'" + ";";

            // execSQL runs the statement directly. SQLite errors come out of here as exceptions
            // instead of being logged and swallowed as in the read methods.
            myDB.execSQL(builder);

            Log.i("TableWelroRia","Update bean: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Applies the SET clause to every row matching the raw where text. A null where skips the
     * statement entirely, so this overload never runs an UPDATE without a WHERE.
     */
    public static void update(WelroRiaUpdateBuilder build, String where) throws java.sql.SQLException {
        if (where != null) {

            long time = System.currentTimeMillis();

            SQLiteDatabase myDB = WelroRiaDatabaseHelper.getDB();


            String builder = "UPDATE " + "driver_schedules" + " SET " +
                    		 build.build() +
                             " WHERE " + where + ";";

            myDB.execSQL(builder);

            Log.i("TableWelroRia","Update bean: " + (System.currentTimeMillis() - time));
        }
    }  

    /**
     * Writes all beans in the list, and INSERT OR REPLACE replaces any stored row that collides on
     * a unique key. An empty list does nothing, and a null list throws before any work.
     */
    public static void persist(List<DriverSchedule> bean) throws java.sql.SQLException {
        if (!bean.isEmpty()) {

            long time = System.currentTimeMillis();

            SQLiteDatabase myDB = WelroRiaDatabaseHelper.getDB();

            // The builder is filled from every bean before any SQL text is produced.
            WelroRiaInsertBuilder build = DriverScheduleTableWelroRia.getInsertDriverSchedule(bean);

            ArrayList<String> builds = new ArrayList<String>();            

            // Each call to getNumberOfValues(20) supplies the VALUES part of one statement, and
            // the loop repeats while isNext is true; the body always runs at least once. If each
            // call takes 20 rows, 45 beans produce three statements.
            do{
                String builder = "INSERT OR REPLACE INTO " + "driver_schedules" + " " +
                                 build.getColumns() + " VALUES " +
                                 build.getNumberOfValues(20) + 
                                 ";";
                builds.add(builder);

            }while(build.isNext());

            // The statements are all built first and then run one by one. Outside a caller's
            // transaction each one commits on its own, so a failure part way leaves earlier
            // batches written and the exception reaches the caller.
            for(String s:builds){
            	myDB.execSQL(s);
            }

            Log.i("TableWelroRia","Persist bean: " + (System.currentTimeMillis() - time));
        }
    }    

    /**
     * Single-bean insert-or-replace: a null bean is skipped, otherwise one statement with one
     * value tuple is built and run. Replacing removes the conflicting old row, so no stored column
     * value is merged into the new one.
     */
    public static void persist(DriverSchedule bean) throws java.sql.SQLException {
        if (bean != null) {

            long time = System.currentTimeMillis();

            SQLiteDatabase myDB = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder build = DriverScheduleTableWelroRia.getInsertDriverSchedule(bean);            


            String builder = "INSERT OR REPLACE INTO " + "driver_schedules" + " " +
                             build.getColumns() + " VALUES " +
                             build.getNumberOfValues(1) + 
                             ";";

            myDB.execSQL(builder);

            Log.i("TableWelroRia","Persist bean: " + (System.currentTimeMillis() - time));
        }
    }    

    /**
     * Re-reads the bean's row by id and writes the stored values into that same object, which is
     * also returned. Null is returned in four cases: the bean is null, its id is null (the
     * exception is caught), no row matches, or the read fails. When no row matches, the passed
     * bean is untouched. If createBean throws part way, the bean keeps the fields it had already
     * overwritten.
     */
    public static DriverSchedule refresh(DriverSchedule bean) {
    	Cursor cursor  = null;
    	DriverSchedule updatedBean = null;
        try {
        	
            if (bean != null) {

                SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
                myDB.setTables("driver_schedules");
                myDB.appendWhere("id = \"" + bean.getId().toString() + "\"");

                cursor = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                // Only the first matching row is used; any further matches are ignored.
                if (cursor.moveToFirst()) {
                    updatedBean =  DriverScheduleTableWelroRia.createBean(cursor, bean, false);
                }
            }
            
    	} catch (Exception e) {
    		Log.e("TableWelroRia",e.toString());
		} finally {
    		if(cursor != null){
	        	cursor.close();
	        }
    	}
    	return updatedBean;
    }

    /**
     * Same as refresh, but the User and Client come from their own tables instead of id-only
     * stubs.
     */
    public static DriverSchedule refreshFull(DriverSchedule bean) {
    	Cursor cursor  = null;
    	DriverSchedule updatedBean = null;
        try {
        	
            if (bean != null) {

                SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
                myDB.setTables("driver_schedules");
                myDB.appendWhere("id = \"" + bean.getId().toString() + "\"");

                cursor = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

                if (cursor.moveToFirst()) {
                    updatedBean =  DriverScheduleTableWelroRia.createBean(cursor, bean, true);
                }
            }
            
    	} catch (Exception e) {
    		Log.e("TableWelroRia",e.toString());
		} finally {
    		if(cursor != null){
	        	cursor.close();
	        }
    	}
    	return updatedBean;
    }

    /**
     * Looks up one row by its UUID and builds a new bean with id-only relations. A null id throws
     * inside the try and, like a missing row or a read error, leads to null.
     */
    public static DriverSchedule getDriverSchedule(UUID id) {
    	Cursor cursor  = null;
        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            myDB.appendWhere("id = \"" + id.toString() + "\"");

            cursor = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                // The finally block still runs after this return, so the cursor is closed before
                // the bean reaches the caller.
                return DriverScheduleTableWelroRia.createBean(cursor, null, false);
            }
            
    	} catch (Exception e) {
    		Log.e("TableWelroRia",e.toString());
		} finally {
    		if(cursor != null){
	        	cursor.close();
	        }
    	}
        return null;
    }    

    /**
     * Same lookup as getDriverSchedule, but it fills the User and Client from their own tables.
     */
    public static DriverSchedule getFull(UUID id) {
    	Cursor cursor  = null;
        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            myDB.appendWhere("id = \"" + id.toString() + "\"");

            cursor = myDB.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                return DriverScheduleTableWelroRia.createBean(cursor, null, true);
            }
            
    	} catch (Exception e) {
    		Log.e("TableWelroRia",e.toString());
		} finally {
    		if(cursor != null){
	        	cursor.close();
	        }
    	}
        return null;
    }

    /**
     * Fills bean, or a new one when null is passed, from the current cursor row. The cursor must
     * have been queried with the select column list, because every field is read by index. Returns
     * the same instance it filled, which lets refresh update a caller's bean in place. A parsing
     * error, such as a non-UUID id or an unknown enum name, throws after the earlier fields are
     * already set.
     */
    public static DriverSchedule createBean(Cursor c, DriverSchedule bean, boolean getRelations) {
        if(bean == null){
            bean = new DriverSchedule();
        }
        
        
        // user_id becomes a User. With getRelations it is loaded through UserTableWelroRia, which
        // may give null if no such user row exists. Without it, a bare User holding only the id is
        // built. A value that is not a UUID string throws here.
        if(c.getString(0) == null){
        	bean.setUser(null);	
        } else {
        	if(getRelations){
        		bean.setUser(UserTableWelroRia.getUser(UUID.fromString(c.getString(0))));
        	} else {
        		bean.setUser(new User(UUID.fromString(c.getString(0))));
        	}
        }



        
        
        // client_id follows the same scheme as user_id: a loaded record with getRelations, and a
        // bare Client holding only the id without it.
        if(c.getString(1) == null){
        	bean.setClient(null);	
        } else {
        	if(getRelations){
        		bean.setClient(ClientTableWelroRia.getClient(UUID.fromString(c.getString(1))));
        	} else {
        		bean.setClient(new Client(UUID.fromString(c.getString(1))));
        	}
        }



        
        
        // Numeric columns are checked with isNull, so a stored NULL stays null instead of being
        // read as a number.
        if(c.isNull(2)){
        	bean.setAvailableWeekday(null);	
        } else {
        	bean.setAvailableWeekday(c.getInt(2));
        }


        
        
        // The weekdays-in-month text is copied as-is, with no parsing.
        bean.setAvailableWeekdaysInMonth(c.getString(3));


        
        
        if(c.isNull(4)){
        	bean.setAvailableFrom(null);	
        } else {
        	bean.setAvailableFrom(c.getInt(4));
        }


        
        
        if(c.isNull(5)){
        	bean.setAvailableTo(null);	
        } else {
        	bean.setAvailableTo(c.getInt(5));
        }


        
        
        // Date columns hold epoch milliseconds, as written by getInsertDriverSchedule with
        // getTime(). A stored 86400000 becomes the instant one day after the epoch.
        if(c.isNull(6)){
        	bean.setLastTaskAt(null);	
        } else {
        	bean.setLastTaskAt(new Date(c.getLong(6)));
        }


        
        
        if(c.getString(7) == null){
        	bean.setLastStatus(null);	
        } else {
        	// valueOf needs the exact name of a DriverTaskStatus constant and throws
        	// IllegalArgumentException for any other text, which ends the read loop of the calling
        	// method.
        	bean.setLastStatus(DriverTaskStatus.valueOf(c.getString(7)));
        }


        
        
        if(c.isNull(8)){
        	bean.setLastTaskCreatedAt(null);	
        } else {
        	bean.setLastTaskCreatedAt(new Date(c.getLong(8)));
        }


        
        
        if(c.isNull(9)){
        	bean.setVisitOn(null);	
        } else {
        	bean.setVisitOn(new Date(c.getLong(9)));
        }


        
        
        if(c.isNull(10)){
        	bean.setPosition(null);	
        } else {
        	bean.setPosition(c.getInt(10));
        }


        
        
        // visit_frequency likewise needs the exact name of a VisitFrequency constant.
        if(c.getString(11) == null){
        	bean.setVisitFrequency(null);	
        } else {
        	bean.setVisitFrequency(VisitFrequency.valueOf(c.getString(11)));
        }


        
        
        // The text id becomes the bean's UUID, and a malformed value throws.
        if(c.getString(12) == null){
        	bean.setId(null);	
        } else {
        	bean.setId(UUID.fromString(c.getString(12)));
        }


        
        
        // _id is kept as internalID, separate from the UUID in id.
        if(c.isNull(13)){
        	bean.setInternalID(null);	
        } else {
        	bean.setInternalID(c.getLong(13));
        }


        
        
        if(c.isNull(14)){
        	bean.setCreatedAt(null);	
        } else {
        	bean.setCreatedAt(new Date(c.getLong(14)));
        }


        
        
        if(c.isNull(15)){
        	bean.setUpdatedAt(null);	
        } else {
        	bean.setUpdatedAt(new Date(c.getLong(15)));
        }


        
        
        // sync_record_last_update maps to lastSyncAt, and sync_order_column, read next, maps to
        // syncOrder.
        if(c.isNull(16)){
        	bean.setLastSyncAt(null);	
        } else {
        	bean.setLastSyncAt(new Date(c.getLong(16)));
        }


        
        
        if(c.isNull(17)){
        	bean.setSyncOrder(null);	
        } else {
        	bean.setSyncOrder(c.getLong(17));
        }


        
        
        // active is stored as an integer. Any value above 0 reads as true, so 1 is true while 0
        // and negative numbers are false; NULL stays null.
        if(c.isNull(18)){
        	bean.setActive(null);	
        } else {
        	bean.setActive(c.getInt(18) > 0 ? true: false);
        }



        return bean;
    }

    /**
     * Lists the 18 column names used when pulling records, in the same order as select but without
     * _id.
     */
    public static JSONArray getPullableAttributes() throws JSONException
    {
        JSONArray data  = new JSONArray();
        
        
        
        
        
        
        data.put("user_id");
        
        
        
        
        
        
        data.put("client_id");
        
        
        
        
        
        
        data.put("available_weekday");
        
        
        
        
        
        
        data.put("available_weekdays_in_month");
        
        
        
        
        
        
        data.put("available_from");
        
        
        
        
        
        
        data.put("available_to");
        
        
        
        
        
        
        data.put("last_task_at");
        
        
        
        
        
        
        data.put("last_status");
        
        
        
        
        
        
        data.put("last_task_created_at");
        
        
        
        
        
        
        data.put("visit_on");
        
        
        
        
        
        
        data.put("position");
        
        
        
        
        
        
        data.put("visit_frequency");
        
        
        
        
        
        
        // The pull list includes id and the two sync columns, which the push list leaves out.
        data.put("id");
        
        
        
        
        

        
        
        
        data.put("created_at");
        
        
        
        
        
        
        data.put("updated_at");
        
        
        
        
        
        
        data.put("sync_record_last_update");
        
        

        
        
        
        data.put("sync_order_column");
        
        
        
        
        
        
        data.put("active");
        
        


        return data;
    }

    /**
     * Lists the 15 column names sent when pushing. It drops id, _id, sync_record_last_update and
     * sync_order_column from the pull list. The order must match the values appended by
     * getPushableRow, because those rows carry no names.
     */
    public static JSONArray getPushableAttributes() throws JSONException
    {
        JSONArray data  = new JSONArray();
        
        
        
        
        
        
        data.put("user_id");
        
        
        
        
        
        
        data.put("client_id");
        
        
        
        
        
        
        data.put("available_weekday");
        
        
        
        
        
        
        data.put("available_weekdays_in_month");
        
        
        
        
        
        
        data.put("available_from");
        
        
        
        
        
        
        data.put("available_to");
        
        
        
        
        
        
        data.put("last_task_at");
        
        
        
        
        
        
        data.put("last_status");
        
        
        
        
        
        
        data.put("last_task_created_at");
        
        
        
        
        
        
        data.put("visit_on");
        
        
        
        
        
        
        data.put("position");
        
        
        
        
        
        
        data.put("visit_frequency");
        
        
        
        
        

        
        
        
        data.put("created_at");
        
        
        
        
        
        
        data.put("updated_at");
        
        

        
        
        
        data.put("active");
        
        


        return data;
    }

    /**
     * Builds a keyed JSON object with the same 15 fields as the push list. Relations become their
     * UUID strings, enums their toString text, and dates go through dateInterface.parse. In
     * Android's org.json, putting a null value removes the key, so empty fields are missing from
     * the object rather than present as JSON null. A User or Client whose id is null throws
     * NullPointerException here.
     */
    public static JSONObject getJSONObject(DriverSchedule bean, WelroRiaDateInferface dateInterface) throws JSONException
    {
        JSONObject data  = new JSONObject();

        
    	data.put("user_id", bean.getUser() != null ? bean.getUser().getId().toString() :  null);
    	data.put("client_id", bean.getClient() != null ? bean.getClient().getId().toString() :  null);
    	data.put("available_weekday", bean.getAvailableWeekday());
    	data.put("available_weekdays_in_month", bean.getAvailableWeekdaysInMonth() != null ? bean.getAvailableWeekdaysInMonth() : null );
    	data.put("available_from", bean.getAvailableFrom());
    	data.put("available_to", bean.getAvailableTo());
    	data.put("last_task_at", bean.getLastTaskAt() != null ? dateInterface.parse(bean.getLastTaskAt()) : null );
    	data.put("last_status", bean.getLastStatus() != null ? bean.getLastStatus().toString() : null );
    	data.put("last_task_created_at", bean.getLastTaskCreatedAt() != null ? dateInterface.parse(bean.getLastTaskCreatedAt()) : null );
    	data.put("visit_on", bean.getVisitOn() != null ? dateInterface.parse(bean.getVisitOn()) : null );
    	data.put("position", bean.getPosition());
    	data.put("visit_frequency", bean.getVisitFrequency() != null ? bean.getVisitFrequency().toString() : null );
        
        
        
        
         data.put("created_at", bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null );        

        
            
    	data.put("updated_at", bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null );          
    	data.put("active", bean.isActive());

        return data;
    }

    /**
     * Positional counterpart of getJSONObject: it appends the 15 push values in the order of
     * getPushableAttributes, so a receiver pairs them by index. Each field appends exactly one
     * element, null included, which keeps positions aligned. A field added here needs its name at
     * the same place in getPushableAttributes.
     */
    public static JSONArray getPushableRow(DriverSchedule bean, WelroRiaDateInferface dateInterface) throws JSONException
    {
        JSONArray data  = new JSONArray();

        
      
    	data.put(bean.getUser() != null ? bean.getUser().getId().toString() :  null);
        
    	data.put(bean.getClient() != null ? bean.getClient().getId().toString() :  null);
        
    	data.put(bean.getAvailableWeekday());
        
    	data.put(bean.getAvailableWeekdaysInMonth() != null ? bean.getAvailableWeekdaysInMonth() : null );
        
    	data.put(bean.getAvailableFrom());
        
    	data.put(bean.getAvailableTo());
        
    	data.put(bean.getLastTaskAt() != null ? dateInterface.parse(bean.getLastTaskAt()) : null );
        
    	data.put(bean.getLastStatus() != null ? bean.getLastStatus().toString() : null );
        
    	data.put(bean.getLastTaskCreatedAt() != null ? dateInterface.parse(bean.getLastTaskCreatedAt()) : null );
        
    	data.put(bean.getVisitOn() != null ? dateInterface.parse(bean.getVisitOn()) : null );
        
    	data.put(bean.getPosition());
        
    	data.put(bean.getVisitFrequency() != null ? bean.getVisitFrequency().toString() : null );
        

        
    	data.put(bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null );
        
    	data.put(bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null );
        

        
         
    	data.put(bean.isActive());
        
        


        return data;
    }


    /**
     * Collects insert values for every bean, one row per bean, closed by endBean. Text values such
     * as UUIDs, enum names and the weekdays text go through DatabaseUtils.sqlEscapeString, which
     * adds surrounding single quotes and doubles inner ones, so ab'c becomes 'ab''c', because
     * persist pastes them straight into SQL. Dates go in as getTime() milliseconds, the form
     * createBean turns back into Date.
     */
    public static WelroRiaInsertBuilder getInsertDriverSchedule(List<DriverSchedule> bean){

        WelroRiaInsertBuilder ib = new WelroRiaInsertBuilder();
        
        for(DriverSchedule b :bean){
                            

        
    		ib.put("user_id", b.getUser() != null ? DatabaseUtils.sqlEscapeString(b.getUser().getId().toString()) :  null );
        
    		ib.put("client_id", b.getClient() != null ? DatabaseUtils.sqlEscapeString(b.getClient().getId().toString()) :  null );
        
    		ib.put("available_weekday", b.getAvailableWeekday());
        
    		ib.put("available_weekdays_in_month", b.getAvailableWeekdaysInMonth() != null ? DatabaseUtils.sqlEscapeString(b.getAvailableWeekdaysInMonth()) : null );
        
    		ib.put("available_from", b.getAvailableFrom());
        
    		ib.put("available_to", b.getAvailableTo());
        
    		ib.put("last_task_at", b.getLastTaskAt() != null ? b.getLastTaskAt().getTime() : null );
        
    		ib.put("last_status", b.getLastStatus() != null ? DatabaseUtils.sqlEscapeString(b.getLastStatus().toString()) : null );
        
    		ib.put("last_task_created_at", b.getLastTaskCreatedAt() != null ? b.getLastTaskCreatedAt().getTime() : null );
        
    		ib.put("visit_on", b.getVisitOn() != null ? b.getVisitOn().getTime() : null );
        
    		ib.put("position", b.getPosition());
        
    		ib.put("visit_frequency", b.getVisitFrequency() != null ? DatabaseUtils.sqlEscapeString(b.getVisitFrequency().toString()) : null );
        
    		ib.put("id", b.getId() != null ? DatabaseUtils.sqlEscapeString(b.getId().toString()) : null );
        
    		// _id is written as well, from internalID, the value createBean reads back at index
    		// 13.
    		ib.put("_id", b.getInternalID());
        
    		ib.put("created_at", b.getCreatedAt() != null ? b.getCreatedAt().getTime() : null );
        
    		ib.put("updated_at", b.getUpdatedAt() != null ? b.getUpdatedAt().getTime() : null );
        
    		ib.put("sync_record_last_update", b.getLastSyncAt() != null ? b.getLastSyncAt().getTime() : null );
        
    		ib.put("sync_order_column", b.getSyncOrder());
        
    		// Every bean puts the same columns in the same order, which keeps the rows of one
    		// batch lined up with build.getColumns().
    		ib.put("active", b.isActive());
        
            ib.endBean();
        }

        return ib;
    }

    /**
     * Single-bean version with the same column mapping as the list form, used by
     * persist(DriverSchedule). A new column has to be added to both mappings alike.
     */
    public static WelroRiaInsertBuilder getInsertDriverSchedule(DriverSchedule b){

        WelroRiaInsertBuilder ib = new WelroRiaInsertBuilder();
        
                            

        
    	ib.put("user_id", b.getUser() != null ? DatabaseUtils.sqlEscapeString(b.getUser().getId().toString()) :  null );
        
    	ib.put("client_id", b.getClient() != null ? DatabaseUtils.sqlEscapeString(b.getClient().getId().toString()) :  null );
        
    	ib.put("available_weekday", b.getAvailableWeekday());
        
    	ib.put("available_weekdays_in_month", b.getAvailableWeekdaysInMonth() != null ? DatabaseUtils.sqlEscapeString(b.getAvailableWeekdaysInMonth()) : null );
        
    	ib.put("available_from", b.getAvailableFrom());
        
    	ib.put("available_to", b.getAvailableTo());
        
    	ib.put("last_task_at", b.getLastTaskAt() != null ? b.getLastTaskAt().getTime() : null );
        
    	ib.put("last_status", b.getLastStatus() != null ? DatabaseUtils.sqlEscapeString(b.getLastStatus().toString()) : null );
        
    	ib.put("last_task_created_at", b.getLastTaskCreatedAt() != null ? b.getLastTaskCreatedAt().getTime() : null );
        
    	ib.put("visit_on", b.getVisitOn() != null ? b.getVisitOn().getTime() : null );
        
    	ib.put("position", b.getPosition());
        
    	ib.put("visit_frequency", b.getVisitFrequency() != null ? DatabaseUtils.sqlEscapeString(b.getVisitFrequency().toString()) : null );
        
    	ib.put("id", b.getId() != null ? DatabaseUtils.sqlEscapeString(b.getId().toString()) : null );
        
    	ib.put("_id", b.getInternalID());
        
    	ib.put("created_at", b.getCreatedAt() != null ? b.getCreatedAt().getTime() : null );
        
    	ib.put("updated_at", b.getUpdatedAt() != null ? b.getUpdatedAt().getTime() : null );
        
    	ib.put("sync_record_last_update", b.getLastSyncAt() != null ? b.getLastSyncAt().getTime() : null );
        
    	ib.put("sync_order_column", b.getSyncOrder());
        
    	ib.put("active", b.isActive());
        
        ib.endBean();

        return ib;
    }

    /**
     * Builds a new bean from a pulled JSON record, with User and Client as id-only stubs and dates
     * parsed by df. Nullable keys are checked with isNull, but available_weekday, position and
     * active are read with getInt and getBoolean, which throw JSONException when the key is
     * missing or null. internalID is never set, so the result has no local _id.
     */
    public static DriverSchedule parseBean(JSONObject record, DateFormat df) throws Exception
    {
        DriverSchedule bean  = new DriverSchedule();

        
        
        
        
        
        bean.setUser(!record.isNull("user_id") ? new User(UUID.fromString(record.getString("user_id"))) : null );        

        
        
        
        
        
        bean.setClient(!record.isNull("client_id") ? new Client(UUID.fromString(record.getString("client_id"))) : null );        

        
        
        
        
        
        // getInt also accepts numeric text such as "3" and coerces it, but it fails on JSON null.
        bean.setAvailableWeekday(record.getInt("available_weekday"));        

        
        
        
        
        
        bean.setAvailableWeekdaysInMonth(!record.isNull("available_weekdays_in_month") ? record.getString("available_weekdays_in_month") : null);        

        
        
        
        
        
        bean.setAvailableFrom(!record.isNull("available_from") ? record.getInt("available_from") : null);        

        
        
        
        
        
        bean.setAvailableTo(!record.isNull("available_to") ? record.getInt("available_to") : null);        

        
        
        
        
        
        // df.parse throws ParseException for text not in df's format, and that exception leaves
        // this method.
        bean.setLastTaskAt(!record.isNull("last_task_at") ? df.parse(record.getString("last_task_at")) : null);        

        
        
        
        
        
        bean.setLastStatus(!record.isNull("last_status") ? DriverTaskStatus.valueOf(record.getString("last_status")) : null);        

        
        
        
        
        
        bean.setLastTaskCreatedAt(!record.isNull("last_task_created_at") ? df.parse(record.getString("last_task_created_at")) : null);        

        
        
        
        
        
        bean.setVisitOn(!record.isNull("visit_on") ? df.parse(record.getString("visit_on")) : null);        

        
        
        
        
        
        bean.setPosition(record.getInt("position"));        

        
        
        
        
        
        bean.setVisitFrequency(!record.isNull("visit_frequency") ? VisitFrequency.valueOf(record.getString("visit_frequency")) : null);        

        
        
        
        
        
        bean.setId(!record.isNull("id") ? UUID.fromString(record.getString("id")) : null);        

        
        
        
        
        
        bean.setCreatedAt(!record.isNull("created_at") ? df.parse(record.getString("created_at")) : null);        

        
        
        
        
        
        bean.setUpdatedAt(!record.isNull("updated_at") ? df.parse(record.getString("updated_at")) : null);        

        
        
        
        
        
        bean.setLastSyncAt(!record.isNull("sync_record_last_update") ? df.parse(record.getString("sync_record_last_update")) : null);        

        
        
        
        
        
        bean.setSyncOrder(!record.isNull("sync_order_column") ? record.getLong("sync_order_column") : null);        

        
        
        
        
        
        // getBoolean accepts true and false, or the strings "true" and "false"; a number such as 1
        // throws JSONException.
        bean.setActive(record.getBoolean("active"));        

        

        return bean;
    }    

    /**
     * Builds a bean carrying only the value in column 0. With selectID that value is the id.
     */
    public static DriverSchedule createEmpty(Cursor c) {
        DriverSchedule bean = new DriverSchedule();
        
        // getType reports the SQLite storage class of this row's value, which can differ from row
        // to row in the same column. The switch passes the value to the setId overload for that
        // type, and a NULL leaves the id unset.
        switch (c.getType(0)) {
            case Cursor.FIELD_TYPE_NULL:
		        break;
            case Cursor.FIELD_TYPE_INTEGER:
                bean.setId(c.getInt(0));
		        break;
            case Cursor.FIELD_TYPE_FLOAT:
                bean.setId(c.getFloat(0));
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
     * Lightweight query that reads only the id of each matching row and returns beans typed as
     * WelroRiaInterface. Paging follows the rules of get, so limit 10 with offset 0 gives "0,10".
     * Errors are logged, and the ids read so far are returned.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {

        List<WelroRiaInterface> data = new ArrayList<WelroRiaInterface>();

        Cursor c = null;

        try {

            SQLiteQueryBuilder myDB = new SQLiteQueryBuilder();
            myDB.setTables("driver_schedules");
            
            
            myDB.appendWhere(where);

            String limits = null;

            if(limit > 0 && offset > -1){
            	limits = String.valueOf(offset)+","+String.valueOf(limit);
            }


            // selectID replaces select here, so createEmpty finds the id at index 0.
            c = myDB.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limits);
            
            while (c.moveToNext()) {
                data.add(DriverScheduleTableWelroRia.createEmpty(c));
            }
            
    	} catch (Exception e) {
    		Log.e("TableWelroRia",e.toString());
    	} finally {
            if(c != null){
            	c.close();
            }
        }
        return data;
    }
}

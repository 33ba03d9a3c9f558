/*
 * Maps rows of the bank_accounts SQLite table to and from BankAccount beans, and converts beans to
 * and from JSON. Each read builds a SQLiteQueryBuilder query on the database from
 * WelroRiaDatabaseHelper.getDB(), turns every cursor row into a bean through createBean (or
 * createEmpty for id-only reads) and closes the cursor in a finally block. On read errors the
 * exception is logged and the caller gets an empty or partial list, null or zero instead of an
 * exception. Writes go the other way: getInsertBankAccount renders beans into a
 * WelroRiaInsertBuilder whose text is spliced into INSERT OR REPLACE statements, and update runs a
 * caller-built SET clause. The "full" reads also load each account's invoice settings with a
 * separate query, while plain reads attach a placeholder that holds only its id.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.BankAccount;
import com.galmelor.poslib.db.beans.InvoiceSettings;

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

public class BankAccountTableWelroRia {
    /**
     * Projection for id-only reads; createEmpty reads its single column at index 0.
     */
    public static String[] selectID = {"id"};
    /**
     * Column order is a contract with createBean, which reads by position: index 0 is name and
     * index 12 is active, so inserting, removing or reordering an entry here shifts every later
     * field unless createBean changes with it.
     */
    public static String[] select = {"name","number","source","default","use_as_default","invoice_setting_id","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};

    /**
     * Fills the given bean, or a new one when it is null, from the current cursor row laid out as
     * in select. With isFull true the invoice setting is fetched by its own query for each row,
     * and with isFull false only a placeholder carrying the id is set. Every nullable column is
     * tested with isNull first, so a NULL column gives a null field instead of 0 or false.
     */
    public static BankAccount createBean(Cursor cursor,BankAccount bankAccount,boolean isFull) {
        if(bankAccount ==null){
            bankAccount = new BankAccount();
        }
        bankAccount.setName(cursor.getString(0));
        bankAccount.setNumber(cursor.getString(1));
        bankAccount.setSource(cursor.getString(2));

        // Booleans are stored as integers: any value above zero reads as true, 0 or a negative
        // value reads as false, and NULL stays null.
        bankAccount.setDefaultAccount(cursor.isNull(3)?null:cursor.getInt(3)>0);
        bankAccount.setUseAsDefault(cursor.isNull(4)?null:cursor.getInt(4)>0);
        // A non-null invoice_setting_id must be valid UUID text, or UUID.fromString throws and the
        // calling query method logs it and stops reading rows.
        bankAccount.setInvoiceSetting(cursor.getString(5)!=null ? isFull?InvoiceSettingsTableWelroRia.getInvoiceSettings(UUID.fromString(cursor.getString(5))) : new InvoiceSettings(UUID.fromString(cursor.getString(5))) : null);

        // The id column holds UUID text; the same parse rule as the invoice setting applies.
        bankAccount.setId(cursor.getString(6)!=null?UUID.fromString(cursor.getString(6)) : null);

        // _id is the local integer key, kept separately from the UUID id.
        bankAccount.setInternalID(cursor.isNull(7)?null:cursor.getLong(7));

        // Timestamps are stored as epoch milliseconds, the same form getInsertBankAccount writes
        // with getTime().
        bankAccount.setCreatedAt(cursor.isNull(8)?null:new Date(cursor.getLong(8)));
        bankAccount.setUpdatedAt(cursor.isNull(9)?null:new Date(cursor.getLong(9)));
        bankAccount.setLastSyncAt(cursor.isNull(10)?null:new Date(cursor.getLong(10)));

        bankAccount.setSyncOrder(cursor.isNull(11)?null:cursor.getLong(11));
        bankAccount.setActive(cursor.isNull(12)?null:cursor.getInt(12)>0);

        return bankAccount;
    }

    /**
     * Builds a bean that carries only the value of column 0, picking the read call from the
     * cursor's storage type so the value is not coerced. With Android's Cursor constants, 1 is
     * integer, 2 is float, 3 is string and 4 is blob.
     */
    public static BankAccount createEmpty(Cursor cursor) {
        BankAccount customer = new BankAccount();
        switch (cursor.getType(0)){
            case 1:
                customer.setId(cursor.getInt(0));
                return customer;
            case 3:
                customer.setId(cursor.getString(0));
                return customer;
            case 4:
                customer.setId(cursor.getBlob(0));
                return customer;
            case 2:
                customer.setId(cursor.getFloat(0));
                return customer;
        }
        // Type 0, a NULL column, matches no case, so the bean is returned without an id.
        return customer;
    }

    /**
     * Returns plain beans (invoice setting as id placeholder) for rows matching where, paged by
     * limit and offset.
     */
    public static List<BankAccount> get(String where,String orderBy,int limit,int offset) {
        List<BankAccount> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            // The where text is appended as is, so the caller must supply a complete,
            // already-quoted SQL condition.
            queryBuilder.appendWhere(where);
            // SQLite reads "offset,count" in a LIMIT clause, so limit 20 with offset 40 gives
            // "40,20": skip 40 rows, return up to 20. If limit is 0 or less, or offset is below 0,
            // no limit is applied and all matching rows come back.
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),select,null,null,null,null,orderBy,limit>0&&offset>-1?String.valueOf(offset)+","+String.valueOf(limit):null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createBean(cursor,null,false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }

    /**
     * Same as the paged get but with no limit, returning every matching row.
     */
    public static List<BankAccount> get(String where,String orderBy) {
        List<BankAccount> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),select,null,null,null,null,orderBy,null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createBean(cursor,null,false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }

    /**
     * Reads the whole table without a condition; paging follows the same limit and offset rule as
     * get.
     */
    public static List<BankAccount> getAll(String orderBy, int limit, int offset) {
        List<BankAccount> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),select,null,null,null,null,orderBy,limit>0&&offset>-1?String.valueOf(offset)+","+String.valueOf(limit):null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createBean(cursor,null,false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }


    /**
     * Like getAll but with isFull true, so each row costs one extra query to load its invoice
     * settings.
     */
    public static List<BankAccount> getFullAll(String orderBy, int limit, int offset) {
        List<BankAccount> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),select,null,null,null,null,orderBy,limit>0&&offset>-1?String.valueOf(offset)+","+String.valueOf(limit):null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createBean(cursor,null,true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }

    /**
     * Filtered and paged read that also loads each row's invoice settings through a separate
     * query.
     */
    public static List<BankAccount> getFull(String where,String orderBy,int limit,int offset) {
        List<BankAccount> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),select,null,null,null,null,orderBy,limit>0&&offset>-1?String.valueOf(offset)+","+String.valueOf(limit):null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createBean(cursor,null,true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }

    /**
     * Unpaged version of getFull; all matching rows, each with its invoice settings loaded.
     */
    public static List<BankAccount> getFull(String where,String orderBy) {
        List<BankAccount> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),select,null,null,null,null,orderBy,null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createBean(cursor,null,true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }

    /**
     * Reads only the id column of matching rows and wraps each value in a bean through
     * createEmpty, returned as WelroRiaInterface so callers see just the ids.
     */
    public static List<WelroRiaInterface> getEmpty(String where,String orderBy,int limit,int offset) {
        List<WelroRiaInterface> bankAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),selectID,null,null,null,null,orderBy,limit>0&&offset>-1?String.valueOf(offset)+","+String.valueOf(limit):null);
            while (cursor.moveToNext()) {
                bankAccounts.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return bankAccounts;
    }
    /**
     * Reads only the number column; each returned bean has its number set and every other field
     * left at its default.
     */
    public static List<BankAccount> getBankAccountNumber(String where,String orderBy,int limit,int offset){
        List<BankAccount> bankAccounts = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(),new String[]{"number"},null,null,null,null,orderBy,limit>0&&offset>-1?String.valueOf(offset)+","+String.valueOf(limit):null);
            while (cursor.moveToNext()) {
                BankAccount bankAccount = new BankAccount();
                bankAccount.setNumber(cursor.getString(0));
                bankAccounts.add(bankAccount);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }

        }
        return bankAccounts;
    }

    /**
     * Looks up one account by its UUID and returns a plain bean, or null when no row matches or
     * the query fails. A null accountID throws inside the try, so it is logged and null is
     * returned.
     */
    public static BankAccount getBankAccount(UUID accountID) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            // The UUID text is compared against the id column, the same form getInsertBankAccount
            // writes.
            queryBuilder.appendWhere("id" + " = \"" + accountID.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first row is used; any further rows with the same id are ignored.
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Same lookup as getBankAccount but with the invoice settings loaded by their own query.
     */
    public static BankAccount getFull(UUID accountID) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere("id" + " = \"" + accountID.toString() + "\"");
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return createBean(cursor, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs the paged getFull and keeps only its first element, so limit 1 avoids reading and
     * discarding extra rows.
     */
    public static BankAccount getFirstFull(String where, String orderBy, int limit, int offset) {
        List<BankAccount> result = getFull(where, orderBy, limit, offset);
        if(result.size()>0){
            return result.get(0);
        }
        return null;
    }

    /**
     * Returns the first plain bean from the paged get, or null when the list is empty, which also
     * covers a logged error.
     */
    public static BankAccount getFirst(String where, String orderBy, int limit, int offset) {
        List<BankAccount> result = get(where, orderBy, limit, offset);
        if(result.size()>0){
            return result.get(0);
        }
        return null;
    }

    /**
     * Unpaged counterpart; every matching row is read even though only the first is returned.
     */
    public static BankAccount getFirst(String where, String orderBy) {
        List<BankAccount> result = get(where, orderBy);
        if(result.size()>0){
            return result.get(0);
        }
        return null;
    }


    /**
     * Unpaged full read that returns its first element or null.
     */
    public static BankAccount getFirstFull(String where, String orderBy) {
        List<BankAccount> result = getFull(where, orderBy);
        if(result.size()>0){
            return result.get(0);
        }
        return null;
    }

    /**
     * Counts rows matching where. count(id) skips rows whose id is NULL, and the result is 0 both
     * for no match and for a logged error.
     */
    public static long countOf(String where) {
        // The single projected expression is read back by position as column 0.
        String[] countProjection  = {
                "count(" + "id" + ") "
        };
        long count = 0;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("bank_accounts");
            queryBuilder.appendWhere(where);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), countProjection, null, null, null, null, null,null);
            // An aggregate without GROUP BY yields one row, so the loop sets count once.
            while (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia",e.toString());
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reloads the passed bean from its row in place and returns that same object, or null when the
     * bean is null, has a null id, has no row, or the query fails. Fields are overwritten, so
     * unsaved changes on the bean are lost.
     */
    public static BankAccount refresh(BankAccount bankAccount) {
        if (bankAccount != null) {
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("bank_accounts");
                // A null id throws here inside the try; the exception is logged and null is
                // returned.
                queryBuilder.appendWhere("id" + " = \"" + bankAccount.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // Passing the existing bean makes createBean overwrite it rather than build a
                    // new one.
                    return createBean(cursor, bankAccount, false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia",e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Like refresh, but the invoice setting on the bean is replaced with a freshly loaded one.
     */
    public static BankAccount refreshFull(BankAccount bankAccount) {
        if (bankAccount != null) {
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("bank_accounts");
                queryBuilder.appendWhere("id" + " = \"" + bankAccount.getId().toString() + "\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // isFull is true here, so the invoice setting is loaded by its own query,
                    // unlike in refresh.
                    return createBean(cursor, bankAccount, true);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia",e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Writes one bean as a single INSERT OR REPLACE row; a null bean does nothing. The elapsed
     * time in milliseconds is logged at info level.
     */
    public static void persist(BankAccount bankAccount) throws SQLException {
        if(bankAccount!=null){
            long start = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertBankAccount(bankAccount);
            // The builder supplies both the column list and the value text, so the statement
            // depends on getInsertBankAccount having ended the bean with endBean.
            database.execSQL("INSERT OR REPLACE INTO " + "bank_accounts" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1)+";");
            Log.i("TableWelroRia","Persist bean: "+String.valueOf(System.currentTimeMillis()-start));
        }
    }
    /**
     * Writes many beans as multi-row INSERT OR REPLACE statements; an empty list does nothing.
     */
    public static void persist(List<BankAccount> bankAccounts) throws SQLException {
        if(!bankAccounts.isEmpty()){
            long start = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertBankAccount(bankAccounts);
            // Every statement is built before any is run, so a builder failure happens before the
            // database is touched.
            List<String> sqlQueries = new ArrayList<>();
            // Rows are inserted in batches of 20 per statement
            do{
                sqlQueries.add("INSERT OR REPLACE INTO " + "bank_accounts" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20)+";");
            }while (insertBuilder.isNext());
            // Statements run one at a time with no transaction opened in this method, so an
            // exception from execSQL leaves earlier batches already written.
            for(String sqlQuery:sqlQueries){
                database.execSQL(sqlQuery);
            }
            Log.i("TableWelroRia","Persist bean: "+String.valueOf(System.currentTimeMillis()-start));
        }
    }
    /**
     * Applies the caller's SET clause to the row whose id matches the bean's UUID; a null bean
     * does nothing.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder,BankAccount bankAccount) throws SQLException {
        if(bankAccount!=null){
            long start = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            database.execSQL("UPDATE " + "bank_accounts" + " SET " + updateBuilder.build() + " WHERE " + "id" + "="+"'" + bankAccount.getId() + "'" + ";");
            Log.i("TableWelroRia","Update bean: "+String.valueOf(System.currentTimeMillis()-start));
        }
    }

    /**
     * Applies the SET clause to every row matched by the raw where text; a null where skips the
     * update, so the whole table is never updated by accident through this path.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder,String where) throws SQLException {
        if(where!=null){
            long start = System.currentTimeMillis();
            SQLiteDatabase database = WelroRiaDatabaseHelper.getDB();
            database.execSQL("UPDATE " + "bank_accounts" + " SET " + updateBuilder.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia","Update bean: "+String.valueOf(System.currentTimeMillis()-start));
        }
    }

    /**
     * Renders one bean into an insert builder in the same column order as select, minus nothing:
     * all 13 columns are written. Text values are escaped and quoted here, and numbers and
     * booleans are handed over unquoted.
     */
    public static WelroRiaInsertBuilder getInsertBankAccount(BankAccount bankAccount) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();

        // DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any quote
        // inside it, so a name such as O'Neil is stored intact.
        insertBuilder.put("name", (bankAccount.getName() != null ? DatabaseUtils.sqlEscapeString(bankAccount.getName()) : null));
        insertBuilder.put("number", (bankAccount.getNumber() != null ? DatabaseUtils.sqlEscapeString(bankAccount.getNumber()) : null));
        insertBuilder.put("source", (bankAccount.getSource() != null ? DatabaseUtils.sqlEscapeString(bankAccount.getSource()) : null));

        // The boolean fields are passed as is; how the builder renders them is left to
        // WelroRiaInsertBuilder.
        insertBuilder.put("default", bankAccount.isDefaultAccount());

        insertBuilder.put("use_as_default", bankAccount.isUseAsDefault());

        // Only the invoice setting's id is stored, so it must have a non-null id or
        // getId().toString() throws.
        insertBuilder.put("invoice_setting_id", (bankAccount.getInvoiceSetting()!=null ? DatabaseUtils.sqlEscapeString(bankAccount.getInvoiceSetting().getId().toString()) : null));



        insertBuilder.put("id", (bankAccount.getId() != null ? (DatabaseUtils.sqlEscapeString(bankAccount.getId().toString())) : null));
        // A null internal id is passed as null.
        insertBuilder.put("_id", (bankAccount.getInternalID() != null ? (bankAccount.getInternalID()) : null));

        // Dates are reduced to epoch milliseconds, the form createBean turns back into a Date.
        insertBuilder.put("created_at", (bankAccount.getCreatedAt()!=null?bankAccount.getCreatedAt().getTime():null));
        insertBuilder.put("updated_at", (bankAccount.getUpdatedAt()!=null?bankAccount.getUpdatedAt().getTime():null));
        insertBuilder.put("sync_record_last_update", (bankAccount.getLastSyncAt()!=null?bankAccount.getLastSyncAt().getTime():null));

        insertBuilder.put("sync_order_column", (bankAccount.getSyncOrder()));
        insertBuilder.put("active", (bankAccount.isActive()));

        // Closes the current row in the builder; persist relies on this to know where each row
        // ends.
        insertBuilder.endBean();
        return insertBuilder;
    }
    /**
     * Same per-bean rendering as the single-bean overload, repeated for each bean with an endBean
     * after each one. The two overloads must list columns identically or batched and single
     * inserts would write different fields.
     */
    public static WelroRiaInsertBuilder getInsertBankAccount(List<BankAccount> bankAccounts) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        for (BankAccount bankAccount:bankAccounts){
            insertBuilder.put("name", (bankAccount.getName() != null ? DatabaseUtils.sqlEscapeString(bankAccount.getName()) : null));
            insertBuilder.put("number", (bankAccount.getNumber() != null ? DatabaseUtils.sqlEscapeString(bankAccount.getNumber()) : null));
            insertBuilder.put("source", (bankAccount.getSource() != null ? DatabaseUtils.sqlEscapeString(bankAccount.getSource()) : null));

            insertBuilder.put("default", bankAccount.isDefaultAccount());

            insertBuilder.put("use_as_default", bankAccount.isUseAsDefault());

            insertBuilder.put("invoice_setting_id", (bankAccount.getInvoiceSetting()!=null ? DatabaseUtils.sqlEscapeString(bankAccount.getInvoiceSetting().getId().toString()) : null));



            insertBuilder.put("id", (bankAccount.getId() != null ? (DatabaseUtils.sqlEscapeString(bankAccount.getId().toString())) : null));
            insertBuilder.put("_id", (bankAccount.getInternalID() != null ? (bankAccount.getInternalID()) : null));

            insertBuilder.put("created_at", (bankAccount.getCreatedAt()!=null?bankAccount.getCreatedAt().getTime():null));
            insertBuilder.put("updated_at", (bankAccount.getUpdatedAt()!=null?bankAccount.getUpdatedAt().getTime():null));
            insertBuilder.put("sync_record_last_update", (bankAccount.getLastSyncAt()!=null?bankAccount.getLastSyncAt().getTime():null));

            insertBuilder.put("sync_order_column", (bankAccount.getSyncOrder()));
            insertBuilder.put("active", (bankAccount.isActive()));

            insertBuilder.endBean();
        }
        return insertBuilder;
    }

    /**
     * Builds a bean from a JSON object using the keys listed by getPullableAttributes. _id is not
     * read, so the internal id stays null.
     */
    public static BankAccount parseBean(JSONObject object, DateFormat dateFormat) throws Exception {
        BankAccount bankAccount = new BankAccount();
        bankAccount.setName((!object.isNull("name")?object.getString("name"):null));
        bankAccount.setNumber((!object.isNull("number")?object.getString("number"):null));
        bankAccount.setSource((!object.isNull("source")?object.getString("source"):null));

        // getBoolean throws when the key is missing or not a boolean, unlike the text fields,
        // which accept null.
        bankAccount.setDefaultAccount(object.getBoolean("default"));

        bankAccount.setUseAsDefault(object.getBoolean("use_as_default"));

        // Only a placeholder holding the id is created; its other fields are not loaded.
        bankAccount.setInvoiceSetting((!object.isNull("invoice_setting_id")?new InvoiceSettings(UUID.fromString(object.getString("invoice_setting_id"))):null ));



        // A non-null id must be valid UUID text or UUID.fromString throws, and the exception
        // propagates to the caller.
        bankAccount.setId((!object.isNull("id")?UUID.fromString(object.getString("id")):null));

        // Date text is parsed with the caller's DateFormat, and a ParseException propagates.
        bankAccount.setCreatedAt((!object.isNull("created_at")?dateFormat.parse(object.getString("created_at")):null));
        bankAccount.setUpdatedAt((!object.isNull("updated_at")?dateFormat.parse(object.getString("updated_at")):null));
        bankAccount.setLastSyncAt((!object.isNull("sync_record_last_update")?dateFormat.parse(object.getString("sync_record_last_update")):null));

        // sync_order_column may be null; getLong accepts a number or numeric text.
        bankAccount.setSyncOrder(!object.isNull("sync_order_column")?object.getLong("sync_order_column"):null);
        bankAccount.setActive(object.getBoolean("active"));

        return bankAccount;
    }
    /**
     * Builds the JSON for sending a bean. It carries the same 9 fields as getPushableAttributes,
     * leaving out id, _id and the sync columns. With org.json, putting a null value removes the
     * key, so null fields are left out rather than sent as null.
     */
    public static JSONObject getJSONObject(BankAccount bankAccount, WelroRiaDateInferface dateInferface) throws JSONException {
        JSONObject object = new JSONObject();

        // The null check passes the value through unchanged; a null name just means no name key.
        object.put("name", bankAccount.getName()!=null?bankAccount.getName():null);
        object.put("number", bankAccount.getNumber()!=null?bankAccount.getNumber():null);
        object.put("source", bankAccount.getSource()!=null?bankAccount.getSource():null);

        object.put("default", bankAccount.isDefaultAccount());

        object.put("use_as_default", bankAccount.isUseAsDefault());

        object.put("invoice_setting_id", bankAccount.getInvoiceSetting()!=null?bankAccount.getInvoiceSetting().getId().toString():null);



        // Dates are turned into wire form by the caller's dateInferface.
        object.put("created_at", (bankAccount.getCreatedAt()!=null?dateInferface.parse(bankAccount.getCreatedAt()):null));
        object.put("updated_at", (bankAccount.getUpdatedAt()!=null?dateInferface.parse(bankAccount.getUpdatedAt()):null));

        object.put("active", (bankAccount.isActive()));

        return object;
    }
    /**
     * The 12 keys accepted when reading JSON: every column in select except the local _id,
     * matching the keys parseBean reads.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        jsonArray.put("name");
        jsonArray.put("number");
        jsonArray.put("source");

        jsonArray.put("default");

        jsonArray.put("use_as_default");

        jsonArray.put("invoice_setting_id");


        jsonArray.put("id");

        jsonArray.put("created_at");
        jsonArray.put("updated_at");
        jsonArray.put("sync_record_last_update");

        jsonArray.put("sync_order_column");
        jsonArray.put("active");


        return jsonArray;
    }
    /**
     * Column names for pushing, in positional order; getPushableRow must emit its 9 values in
     * exactly this order, so both lists change together.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        jsonArray.put("name");
        jsonArray.put("number");
        jsonArray.put("source");

        jsonArray.put("default");

        jsonArray.put("use_as_default");

        jsonArray.put("invoice_setting_id");


        jsonArray.put("created_at");
        jsonArray.put("updated_at");

        jsonArray.put("active");


        return jsonArray;
    }
    /**
     * Emits one bean's values as a positional array aligned with getPushableAttributes: name at
     * index 0 through active at index 8.
     */
    public static JSONArray getPushableRow(BankAccount bankAccount, WelroRiaDateInferface dateInferface) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        // Unlike JSONObject, JSONArray appends a null entry instead of skipping it, which keeps
        // the later values in their positions.
        jsonArray.put(bankAccount.getName()!=null?bankAccount.getName():null);
        jsonArray.put(bankAccount.getNumber()!=null?bankAccount.getNumber():null);
        jsonArray.put(bankAccount.getSource()!=null?bankAccount.getSource():null);

        jsonArray.put(bankAccount.isDefaultAccount());

        jsonArray.put( bankAccount.isUseAsDefault());

        jsonArray.put(bankAccount.getInvoiceSetting()!=null?bankAccount.getInvoiceSetting().getId().toString():null);



        jsonArray.put(bankAccount.getCreatedAt()!=null?dateInferface.parse(bankAccount.getCreatedAt()):null);
        jsonArray.put(bankAccount.getUpdatedAt()!=null?dateInferface.parse(bankAccount.getUpdatedAt()):null);

        jsonArray.put(bankAccount.isActive());


        return jsonArray;
    }
}

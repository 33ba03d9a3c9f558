/*
 * Keeps the app's settings, downloaded files and queued offline transactions in one
 * SQLCipher-encrypted SQLite database, shared through the static instance. initialise only checks
 * that a password opens the file, while reinitialise first moves any older unencrypted database
 * into the encrypted file, then opens it and keeps it for getInstance callers until closeInstance.
 * Settings are name/value rows written with REPLACE into a caller-named table, with lists, pairs
 * and currencies flattened to delimited strings and other objects stored as Java-serialised blobs.
 * Offline records are filtered by the current live-mode flag and by scope, and are counted or
 * summed per state and request type. Files are stored as blobs and read back in chunks of one
 * million bytes.
 */
package com.tellalix.cardeasemobile;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.StorageErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileProperties.FileCategory;
import com.tellalix.cardeasemobile.CardEaseMobileProperties.PinPadType;
import com.tellalix.cardeasemobile.OfflineRequest.CEMOfflineRequestState;
import com.tellalix.cardeasemobile.OfflineTransactionRecord.AuthType;
import com.tellalix.cardeasemobile.OfflineTransactionRecord.Scope;

class OfflineStorage extends SQLiteOpenHelper
{
	/**
	 * Shared handle that getInstance returns; reinitialise assigns it and closeInstance clears it,
	 * and initialise assigns it only for the length of its check.
	 */
	public static OfflineStorage instance;
	/**
	 * Encrypted file opened by the constructor; old_database_name is the unencrypted source that
	 * migrateDatabase copies from, and update_database_name is only ever deleted here.
	 */
	private static final String database_name = "CardEaseMobilePropertiesE.db";
	private static final String old_database_name = "CardEaseMobileProperties.db";
	private static final String update_database_name = "TmsUpdateProperty.db";
	/**
	 * Schema version handed to the helper; when it differs from the version stored in the file,
	 * opening runs onUpgrade, which drops and recreates every table.
	 */
	private static final int database_version = 13;
	
	/**
	 * Writable handle opened in the constructor with the password; every instance method below
	 * reads and writes through it.
	 */
	public SQLiteDatabase database;
	
	/**
	 * getWritableDatabase runs onCreate for a new file or onUpgrade when the stored version
	 * differs, and any SQLException while opening is reported as FailedToOpen.
	 */
	public OfflineStorage(String password, Context context) throws StorageException
	{
		super(context, database_name, null, database_version);

		try
		{
			database = getWritableDatabase(password);
		}
		catch (SQLException e)
		{
			throw new StorageException(StorageErrorCode.FailedToOpen);
		}
	}
	
	/**
	 * Returns true when the encrypted file is absent and false when it is present; initialise
	 * relies on this result to decide whether to try opening.
	 */
	public static boolean dbExists(Context context){
		File database = context.getDatabasePath(database_name);
		if(!database.exists()){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Synchronized like getInstance and closeInstance, so it sees the latest assignment made by
	 * reinitialise or closeInstance.
	 */
	public static synchronized boolean isInitialised(){
		return (instance != null);
	}
	
	public boolean rekey(String password){
		if (password == null){
			throw new IllegalArgumentException("Password cannot be null");
		}

		if (password.length() == 0){
			throw new IllegalArgumentException("Password cannot be empty");
		}
		
		// double any quotes so the password stays inside the quoted value
		database.rawExecSQL(String.format("PRAGMA rekey = \"%s\"", password.replace("\"", "\"\"")));
		
		return true;
	}
	
	/**
	 * Does nothing unless the old unencrypted file exists; otherwise it copies that file into the
	 * encrypted one, copies its schema version across and then deletes the old files.
	 */
	public static void migrateDatabase(String password, Context context) throws StorageException {
		File database = context.getDatabasePath(old_database_name);
		if(database.exists()){
			Log.d("CardEaseMobile", "Migrating database");
			// open the database
			SQLiteDatabase unencryptedDatabase = SQLiteDatabase.openOrCreateDatabase(database, "", null);
			
			// run the migration - attach the new database then run sqlcipher_export
			int version;
			try
			{
				// The old schema version is captured before the copy so it can be set on the
				// encrypted file below, which keeps the version check in the main helper working
				// on the migrated data.
				version = unencryptedDatabase.getVersion();
				// Attaches the target file under the new key; sqlEscapeString quotes the password
				// so it stays one SQL literal, while the path sits inside single quotes.
				unencryptedDatabase.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY %s", context.getDatabasePath(database_name).getAbsolutePath(), DatabaseUtils.sqlEscapeString(password)));
				// sqlcipher_export copies the tables and rows of the main database into the
				// attached encrypted one.
				unencryptedDatabase.rawExecSQL(String.format("SELECT sqlcipher_export('encrypted')"));
				unencryptedDatabase.rawExecSQL(String.format("DETACH DATABASE encrypted"));
			}
			finally
			{
				// Closing in finally releases the old file even when the export throws, and
				// because the deletes come later, a failed run leaves the old file in place for
				// the next attempt.
				unencryptedDatabase.close();
			}
			
			// set the encrypted version and get rid of the old database
			SQLiteOpenHelper helper = new SQLiteOpenHelper(context, database_name, null, version){
				@Override
				public void onCreate(SQLiteDatabase database) {
					
				}

				@Override
				public void onUpgrade(SQLiteDatabase database, int oldversion, int newversion) {

				}
			};

			try
			{
				// Must use the same password as the ATTACH above; a failure here becomes
				// FailedToMigrate and the old files are kept.
				SQLiteDatabase encryptedDatabase = helper.getWritableDatabase(password);
				encryptedDatabase.setVersion(version);
				encryptedDatabase.close();
			}
			catch (SQLException e)
			{
				throw new StorageException(StorageErrorCode.FailedToMigrate);
			}
			
			// The old files are removed only after the encrypted copy has been opened and
			// versioned.
			context.deleteDatabase(update_database_name);
			context.deleteDatabase(old_database_name);
		}
	}
	
	/**
	 * Rejects a null or empty password, then returns true without opening anything when dbExists
	 * reports the file absent; otherwise it opens the file to see whether the password works and
	 * returns false on StorageException.
	 */
	public static boolean initialise(String password, Context context)
	{		
		if (password == null){
			throw new IllegalArgumentException("Password cannot be null");
		}

		if (password.length() == 0){
			throw new IllegalArgumentException("Password cannot be empty");
		}
		
		if (dbExists(context)){
			return true;
		}

		try
		{
			instance = new OfflineStorage(password, context);
		}
		catch (StorageException e)
		{
			// If the constructor throws, instance keeps whatever value it had before, and that
			// value is closed here.
			if (instance != null)
			{
				closeInstance();
			}

			return false;
		}
		finally
		{
			// Runs on success too, so a successful check leaves the database closed and instance
			// null; callers then need reinitialise to get a usable instance.
			if (instance != null)
			{
				closeInstance();
			}
		}

		return true;
	}
	
	/**
	 * Migration is a no-op when no old file exists; the new instance stays open and shared until
	 * closeInstance is called.
	 */
	public static synchronized void reinitialise(String password, Context context) throws StorageException {
		// migrate and re-open the database
		migrateDatabase(password, context);
		
		instance = new OfflineStorage(password, context);
	}
	
	public static void deleteEncryptedDatabase(Context context) {
		context.deleteDatabase(database_name);
	}
	
	/**
	 * Removes the old, encrypted and update files; Context.deleteDatabase simply returns false for
	 * a file that is missing.
	 */
	public static void deleteAllDatabases(Context context) {
		context.deleteDatabase(old_database_name);
		deleteEncryptedDatabase(context);
		context.deleteDatabase(update_database_name);
	}

	/**
	 * Throws rather than returning null, so callers can use the result directly once reinitialise
	 * has succeeded.
	 */
	public static synchronized OfflineStorage getInstance()
	{
		if (isInitialised())
		{
			return instance;
		}

		throw new CardEaseMobileInitialisationException("CardEaseMobile hasn't been initialised");
	}

	/**
	 * Closes the handle before dropping the reference; a second call finds null and does nothing.
	 */
	public static synchronized void closeInstance()
	{
		if (instance != null)
		{
			instance.database.close();
			instance = null;
		}
	}

	/**
	 * Returns the Java-serialised bytes of the object, or null after logging when writing fails.
	 */
	public static byte[] serialize(Serializable object)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try
		{
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
		}
		catch (IOException e)
		{
			Log.e("serializeObject", "error", e);
			return null;
		}
		finally
		{
			try
			{
				// The stream is closed before toByteArray runs, which flushes its buffered data
				// into baos so the returned bytes are complete.
				oos.close();
			}
			catch (IOException e)
			{
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Any exception while reading, such as a missing class or corrupt bytes, gives null, so
	 * callers cannot tell a bad blob from a stored null.
	 */
	public static Object deserialize(byte[] byteArray)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(bais);
			return ois.readObject();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (ois != null) ois.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Gathers date_and_time of every pending record in the current live mode and scope, then
	 * returns the smallest by text sort, or null when there are none.
	 */
	public String getOldestPendingDate(Scope scope) throws StorageException
	{
		// live_mode is stored as the text YES or NO, so the current mode is turned into that same
		// text before it is compared.
		Cursor cursor = database.query("offline_records", new String[] { "date_and_time" }, String.format("%s=? AND %s=? AND %s=?", "state", "live_mode", "scope"),
				new String[] { CEMOfflineRequestState.Pending.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO", scope.name() }, null, null, null);

		if (cursor == null)
		{
			throw new StorageException(StorageErrorCode.FailedToRead);
		}

		ArrayList dates = new ArrayList();

		if (cursor.moveToFirst())
		{
			do
			{
				dates.add(cursor.getString(cursor.getColumnIndex("date_and_time")));
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		if (dates.size() > 0)
		{
			// The sort is a plain string comparison, so the first entry is the oldest only if the
			// stored date text sorts in time order.
			Collections.sort(dates);
			return (String)dates.get(0);
		}

		return null;
	}
	
	/**
	 * Moves the record with this guid to Failed and saves its current error codes.
	 */
	public void markFailed(OfflineTransactionRecord transactionRecord) throws StorageException {
		try
		{
			ContentValues vals = new ContentValues();
			vals.put("state", CEMOfflineRequestState.Failed.toString());
			vals.put("error_codes", transactionRecord.errorCodesAsString());

			// The guid is bound as text; because the column is an INTEGER key, SQLite compares it
			// as a number.
			long result = database.update("offline_records", vals, "guid=?", new String[] { "" + transactionRecord.getId() });

			// update returns the number of rows changed, so a guid that matches nothing gives 0
			// and no exception.
			if (result == -1)
			{
				throw new StorageException(StorageErrorCode.FailedToWrite);
			}
		}
		finally
		{
		}
	}
	
	/**
	 * Saves the record's key as its last retry time together with its error codes; getRecords and
	 * getRecord load that column back into the key.
	 */
	public void updateRetry(OfflineTransactionRecord transactionRecord) throws StorageException {
		try
		{
			ContentValues vals = new ContentValues();
			vals.put("last_retry_date_and_time", transactionRecord.getKey());
			vals.put("error_codes", transactionRecord.errorCodesAsString());

			long result = database.update("offline_records", vals, "guid=?", new String[] { "" + transactionRecord.getId() });

			if (result == -1)
			{
				throw new StorageException(StorageErrorCode.FailedToWrite);
			}
		}
		finally
		{
		}
	}
	
	public List getFailedRecords(Scope scope) throws StorageException {
		return getRecords(CEMOfflineRequestState.Failed, scope);
	}
	
	public List getPendingRecords(Scope scope) throws StorageException {
		return getRecords(CEMOfflineRequestState.Pending, scope);
	}
	
	/**
	 * Loads every record in the given state, scope and current live mode into
	 * OfflineTransactionRecord objects; with no matches the list is empty, not null.
	 */
	public final List getRecords(CEMOfflineRequestState state, Scope scope) throws StorageException
	{
		List transactionList = null;

		try
		{
			Cursor cursor = database.query("offline_records",
					new String[] {"guid", "date_and_time", "last_retry_date_and_time", "server_url", "server_timeout", "request_xml", "amount", "gratuity", "reference", "type", "auth_type", "error_codes", "scope", "linked_card_ease_ref"},
                    "state=? AND live_mode=? AND scope=?",
                    new String[] { state.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO", scope.name() },
					null, null, null);

			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			transactionList = new ArrayList();

			if (cursor.moveToFirst())
			{
				do
				{
					int guid = cursor.getInt(cursor.getColumnIndex("guid"));
					String dateandtime = cursor.getString(cursor.getColumnIndex("date_and_time"));
					String last_retry_dateandtime = cursor.getString(cursor.getColumnIndex("last_retry_date_and_time"));
					
					// Columns are reused for other record fields: server_url holds the token,
					// server_timeout the attempt count and request_xml the status text.
					String token = cursor.getString(cursor.getColumnIndex("server_url"));
					// server_timeout is read as text and parsed, so a NULL in that column throws
					// NumberFormatException.
					int attempts = Integer.parseInt(cursor.getString(cursor.getColumnIndex("server_timeout")));
					String statusText = cursor.getString(cursor.getColumnIndex("request_xml"));
					String amount = cursor.getString(cursor.getColumnIndex("amount"));
					String gratuity = cursor.getString(cursor.getColumnIndex("gratuity"));
					String userRef = cursor.getString(cursor.getColumnIndex("reference"));
					String offReqType = cursor.getString(cursor.getColumnIndex("type"));
					AuthType auth_type = AuthType.valueOf(cursor.getString(cursor.getColumnIndex("auth_type")));
					String errorCodes = cursor.getString(cursor.getColumnIndex("error_codes"));
					Scope scope_s = Scope.valueOf(cursor.getString(cursor.getColumnIndex("scope")));
					String additional_data = cursor.getString(cursor.getColumnIndex("linked_card_ease_ref"));
					
					CEMInternalOfflineRequestType type = CEMInternalOfflineRequestType.valueOf(offReqType);
					
					// The state is taken from the argument rather than the row, since the query
					// already limits rows to that state.
					OfflineTransactionRecord transactionRecord = new OfflineTransactionRecord(dateandtime, amount, gratuity, userRef, token, attempts, type, state, statusText, auth_type, scope_s, additional_data);
					transactionRecord.setId(guid);
					transactionRecord.setKey(last_retry_dateandtime);
					transactionRecord.setErrorCodesFromString(errorCodes);

					transactionList.add(transactionRecord);
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		finally
		{
		}

		return transactionList;
	}
	
	public int getPendingCount(Scope scope) throws StorageException {
		return countRecords(CEMOfflineRequestState.Pending, scope);
	}

	public int getFailedCount(Scope scope) throws StorageException {
		return countRecords(CEMOfflineRequestState.Failed, scope);
	}

	/**
	 * Counts rows for one state, scope and live mode in SQL rather than loading them.
	 */
	public final int countRecords(CEMOfflineRequestState state, Scope scope) throws StorageException {
		int count = 0;
		
		try{
			Cursor cursor = database.rawQuery("SELECT Count(*) FROM offline_records WHERE state=? AND live_mode=? AND scope=?",
					new String[] { state.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO", scope.name() });

			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			if (cursor.moveToFirst())
			{
				// COUNT(*) gives one row even when nothing matches, so zero comes back from the
				// database rather than from the initial value.
				count = cursor.getInt(0);
			}

			cursor.close();
		}finally {
			
		}
		
		return count;
	}
	
	public HashMap getPendingCounts(Scope scope) throws StorageException {
		return countByType(CEMOfflineRequestState.Pending, scope);
	}
	
	public HashMap getFailedCounts(Scope scope) throws StorageException {
		return countByType(CEMOfflineRequestState.Failed, scope);
	}
	
	/**
	 * Counts records for one state, scope and live mode, grouped by request type.
	 */
	public HashMap countByType(CEMOfflineRequestState state, Scope scope) throws StorageException {
		HashMap types;
		try
		{
			Cursor cursor = database.rawQuery("SELECT type,Count(*) FROM offline_records WHERE state=? AND live_mode=? AND scope=? GROUP BY type",
					new String[] { state.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO", scope.name() });

			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			// The six types are seeded with 0 so every one of them has an entry even when no rows
			// of that type exist; a stored type outside these six is added as an extra key.
			types = new HashMap();
			types.put(CEMInternalOfflineRequestType.Sale, 0);
			types.put(CEMInternalOfflineRequestType.SaleConf, 0);
			types.put(CEMInternalOfflineRequestType.SaleVoid, 0);
			types.put(CEMInternalOfflineRequestType.Refund, 0);
			types.put(CEMInternalOfflineRequestType.RefundConf, 0);
			types.put(CEMInternalOfflineRequestType.RefundVoid, 0);

			if (cursor.moveToFirst())
			{
				do
				{
					CEMInternalOfflineRequestType type = CEMInternalOfflineRequestType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
					// Column 1 is the COUNT(*) result, read as a string and parsed.
					int sum = Integer.parseInt(cursor.getString(1));
					types.put(type, sum);
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		finally
		{
		}
		
		return types;
	}

	public int getPendingTotal(Scope scope) throws StorageException {
		return sumAmounts(CEMOfflineRequestState.Pending, scope);
	}
	
	public int getFailedTotal(Scope scope) throws StorageException {
		return sumAmounts(CEMOfflineRequestState.Failed, scope);
	}
	
	/**
	 * Adds up the amount text of every matching row in Java; for example amounts "500" and "250"
	 * give 750.
	 */
	public int sumAmounts(CEMOfflineRequestState state, Scope scope) throws StorageException {
		int sum = 0;
		
		try
		{
			Cursor cursor = database.query("offline_records", new String[] { "amount" }, String.format("%s=? AND %s=? AND %s=?", "state", "live_mode", "scope"), new String[] { state.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO", scope.name() }, null,
					null, null);

			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			if (cursor.moveToFirst())
			{
				do
				{
					// Each amount must parse as an int, and the total is an int as well.
					sum += Integer.parseInt(cursor.getString(cursor.getColumnIndex("amount")));
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		finally
		{
		}

		return sum;
	}
	
	public HashMap getFailedAmounts(Scope scope) throws StorageException {
		return sumAmountsByType(CEMOfflineRequestState.Failed, scope);
	}
	
	public HashMap getPendingAmounts(Scope scope) throws StorageException {
		return sumAmountsByType(CEMOfflineRequestState.Pending, scope);
	}
	
	/**
	 * Same shape as countByType, but SQL sums the amount text per type; the six types are seeded
	 * with 0 so types with no rows still appear.
	 */
	public HashMap sumAmountsByType(CEMOfflineRequestState state, Scope scope) throws StorageException {
		HashMap types;
		try
		{
			final Cursor cursor = database.rawQuery("SELECT type,sum(amount) FROM offline_records WHERE state=? AND live_mode=? AND scope=? GROUP BY type",
					new String[] { state.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO", scope.name() });

			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			types = new HashMap();
			types.put(CEMInternalOfflineRequestType.Sale, 0);
			types.put(CEMInternalOfflineRequestType.SaleConf, 0);
			types.put(CEMInternalOfflineRequestType.SaleVoid, 0);
			types.put(CEMInternalOfflineRequestType.Refund, 0);
			types.put(CEMInternalOfflineRequestType.RefundConf, 0);
			types.put(CEMInternalOfflineRequestType.RefundVoid, 0);

			if (cursor.moveToFirst())
			{
				do
				{
					CEMInternalOfflineRequestType type = CEMInternalOfflineRequestType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
					// The SQL sum comes back as text and is parsed as an int.
					int sum = Integer.parseInt(cursor.getString(1));
					types.put(type, sum);
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		finally
		{
			
		}

		return types;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// database helpers

	public void beginTransaction()
	{
		// Standard Android transaction order: beginTransaction, the writes,
		// setTransactionSuccessful, then endTransaction; ending without marking success rolls the
		// writes back.
		database.beginTransaction();
	}

	public void endTransaction()
	{
		database.endTransaction();
	}

	public void setTransactionSuccessful()
	{
		database.setTransactionSuccessful();
	}
	
	/**
	 * Takes the database explicitly so values can be written through a handle other than
	 * this.database; setInt passes the shared one.
	 */
	public void writeInt(SQLiteDatabase database, String table, String variable, int value) throws StorageException {
		try
		{
			// The table name is pasted into the SQL text and only name and value are bound, so
			// table must be a plain table name; REPLACE overwrites an existing row because name is
			// the primary key in amp.
			database.execSQL("REPLACE INTO " + table + " (name,value) VALUES (?,?);", new Object[] { variable, value });
		}
		catch (SQLException e)
		{
			throw new StorageException(StorageErrorCode.FailedToWrite);
		}
	}

	public void setInt(String table, String variable, int value) throws StorageException
	{
		writeInt(database, table, variable, value);
	}

	/**
	 * Same REPLACE pattern as writeInt, with a long value.
	 */
	public void setLong(String table, String variable, long value) throws StorageException
	{
		try
		{
			database.execSQL("REPLACE INTO " + table + " (name,value) VALUES (?,?);", new Object[] { variable, value });
		}
		catch (SQLException e)
		{
			throw new StorageException(StorageErrorCode.FailedToWrite);
		}
	}

	/**
	 * The default is passed to getStringFrom as text, so a missing row parses back to the default;
	 * a stored NULL or a value that is not a number also gives the default.
	 */
	public int getIntFrom(String table, String variable, int default_value, SQLiteDatabase database)
	{
		String value = getStringFrom(database, table, variable, Integer.toString(default_value));
		
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				return default_value;
			}
		}
		else
		{
			return default_value;
		}
	}
	
	public int getInt(String table, String variable, int default_value)
	{
		return getIntFrom(table, variable, default_value, database);
	}

	/**
	 * Same rules as getIntFrom, for long values read through getString.
	 */
	public long getLong(String table, String variable, long default_value)
	{
		String value = getString(table, variable, Long.valueOf(default_value).toString());
		
		if (value != null)
		{
			try
			{
				return Long.parseLong(value);
			}
			catch (NumberFormatException e)
			{
				return default_value;
			}
		}
		
		return default_value;
	}
	
	/**
	 * The getter counts only the text "1" as true, so the stored value has to read back as "1" for
	 * true to survive a round trip.
	 */
	public void setBoolean(String table, String variable, boolean value) throws StorageException {
		try
		{
			database.execSQL("REPLACE INTO " + table + " (name,value) VALUES (?,?);", new Object[] { variable, value });
		}
		catch (SQLException e)
		{
			throw new StorageException(StorageErrorCode.FailedToWrite);
		}
	}
	
	/**
	 * The default is turned into "1" or "0" so that a missing row goes through the same
	 * comparison; a stored NULL gives false whatever the default.
	 */
	public boolean getBooleanFrom(SQLiteDatabase database, String table, String variable, boolean default_value) {
		String value = getStringFrom(database, table, variable, default_value ? "1" : "0");
		
		return "1".equals(value);
	}
	
	public boolean getBoolean(String table, String variable, boolean default_value) {
		return getBooleanFrom(database, table, variable, default_value);
	}

	/**
	 * A null value stores NULL, and a later getString then returns null rather than the default,
	 * because the row exists.
	 */
	public void setString(String table, String variable, String value) throws StorageException
	{
		try
		{
			database.execSQL("REPLACE INTO " + table + " (name,value) VALUES (?,?);", new Object[] { variable, value });
			
		}
		catch (SQLException e)
		{
			throw new StorageException(StorageErrorCode.FailedToWrite);
		}
	}

	public String getString(String table, String variable, String default_value)
	{
		return getStringFrom(database, table, variable, default_value);
	}
	
	/**
	 * Returns the first value whose name matches, or default_value when no row matches; for
	 * example a missing "currency" row returns whatever default the caller passed.
	 */
	public String getStringFrom(SQLiteDatabase database, String table, String variable, String default_value) {
		String value = default_value;

		// The table name is pasted into the SQL text and only the name is bound.
		Cursor cursor = database.rawQuery("SELECT value FROM " + table + " WHERE name=?", new String[] { variable });

		if (cursor != null && cursor.moveToFirst())
		{
			value = cursor.getString(0);
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return value;
	}
	
	/**
	 * Maps identifier to version for one category and pinpad type; when an identifier appears on
	 * more than one row, the last row read wins.
	 */
	public HashMap getIdentifierVersions(FileCategory fileCategory, PinPadType pinPadType)
	{
		Cursor cursor = database.query("files", new String[] { "identifier", "version" }, String.format("%s=? AND %s=?", "fileCategory", "pinpadType"), new String[] { fileCategory.toString(), pinPadType.toString() }, null, null, null, null);

		HashMap versions = new HashMap();

		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				versions.put(identifier, version);
			}
			while (cursor.moveToNext());
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return versions;
	}

	/**
	 * Same as getIdentifierVersions but keyed by filename.
	 */
	public HashMap getFilenameVersions(FileCategory fileCategory, PinPadType pinPadType)
	{
		Cursor cursor = database.query("files", new String[] { "filename", "version" }, String.format("%s=? AND %s=?", "fileCategory", "pinpadType"), new String[] { fileCategory.toString(), pinPadType.toString() }, null, null, null, null);

		HashMap versions = new HashMap();

		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				versions.put(filename, version);
			}
			while (cursor.moveToNext());
		}
		
		if (cursor != null)
		{
			cursor.close();
		}

		return versions;
	}
	
	/**
	 * Writes one files row holding the blob and its labels, reporting any SQLException as
	 * FailedToWrite.
	 */
	public void storeFile(String identifier, FileCategory fileCategory,
			byte[] data, String version, String filename, PinPadType pinPadType) throws StorageException
	{
		try
		{
			ContentValues vals = new ContentValues();
			vals.put("identifier", identifier);
			vals.put("version", version);
			vals.put("data", data);
			vals.put("filename", filename);
			vals.put("fileCategory", fileCategory.toString());
			vals.put("pinpadType", pinPadType.toString());
			
			try
			{
				// The files table has no unique key, so the replace never finds a conflicting row
				// and adds a new row each time.
				database.replaceOrThrow("files", null, vals);
			}
			catch (SQLException e)
			{
				throw new StorageException(StorageErrorCode.FailedToWrite);
			}
		}
		finally
		{
		}
	}
	
	/**
	 * Deletes every row with this identifier, category and pinpad type.
	 */
	public void deleteFile(String identifier, FileCategory fileCategory,
			PinPadType pinPadType) throws StorageException
	{
		try
		{
			long deleteCount = database.delete("files", String.format("%s=? AND %s=? AND %s=?", "identifier", "fileCategory", "pinpadType"), new String[] { identifier, fileCategory.toString(), pinPadType.toString() });

			// Anything other than exactly one deleted row counts as failure, so a missing file
			// throws, and so do duplicates even though they have already been removed.
			if (deleteCount != 1)
			{
				throw new StorageException(StorageErrorCode.FailedToWrite);
			}
		}
		finally
		{
		}
	}
		
	public boolean hasFile(String identifier, FileCategory fileCategory, PinPadType pinPadType)
	{
		// The numbered placeholders fill in table, column and filters, giving SELECT
		// COUNT(identifier) FROM files WHERE identifier=? AND pinpadType=? AND fileCategory=?,
		// with the arguments in that same order.
		long count = DatabaseUtils.longForQuery(database, String.format("SELECT COUNT(%2$s) FROM %1$s WHERE %2$s=? AND %3$s=? AND %4$s=?", "files", "identifier", "pinpadType", "fileCategory"), new String[] { identifier, pinPadType.toString(), fileCategory.toString() });

		return count > 0;
	}
	
	/**
	 * Looks up the filename for a file, adding a version filter only when a version is given; the
	 * argument order matches the placeholders.
	 */
	public String getFilename(String identifier, FileCategory fileCategory, PinPadType pinPadType, String version) {
		StringBuilder where = new StringBuilder();
		where.append(String.format("SELECT %1$s FROM %2$s WHERE %3$s=? AND  %4$s=? AND %5$s=?", "filename", "files", "identifier", "pinpadType", "fileCategory"));

		String[] args;

		if (version != null)
		{
			where.append(String.format(" AND %s=?", "version"));
			args = new String[] { identifier, pinPadType.toString(), fileCategory.toString(), version };
		}
		else
		{
			args = new String[] { identifier, pinPadType.toString(), fileCategory.toString() };
		}

		return DatabaseUtils.stringForQuery(database, where.toString(), args);
	}
	
	/**
	 * Reads the blob in pieces with SQL substr so no single row read has to carry the whole file,
	 * then joins them; a null version matches any version.
	 */
	public byte[] readFile(String identifier, FileCategory fileCategory, String version, PinPadType pinPadType)
	{
		StringBuilder where = new StringBuilder();
		where.append(String.format(" %s=? AND %s=? AND %s=?", "identifier", "pinpadType", "fileCategory"));

		String[] args;

		if (version != null)
		{
			where.append(String.format(" AND %s=? ", "version"));
			args = new String[] { identifier, pinPadType.toString(), fileCategory.toString(), version };
		}
		else
		{
			args = new String[] { identifier, pinPadType.toString(), fileCategory.toString() };
		}

		long total_length = 0;
		// Chunk size in bytes: a 2,500,000-byte blob is read from offsets 1, 1,000,001 and
		// 2,000,001, and the third chunk ends at 2,500,000.
		int block_size = 1000000;
		TlvBuffer block = new TlvBuffer();

		String length = String.format("SELECT length(%1$s) FROM %2$s WHERE %3$s", "data", "files", where.toString());
		// The length is read first so the loop knows where the last chunk ends; a length of 0
		// skips the loop.
		total_length = DatabaseUtils.longForQuery(database, length, args);

		// read in blocks and reconstruct them
		for (long offset = 1, last_offset = Math.min(block_size, total_length); offset <= last_offset; offset = last_offset + 1, last_offset = ((total_length - last_offset) > block_size) ? (last_offset + block_size) : total_length)
		{
			// substr positions start at 1, so the loop starts at offset 1; the last chunk may be
			// shorter than block_size.
			String substr = "substr(data," + offset + "," + block_size + ")";

			String[] columns = new String[] { substr + " as data" };

			// Each chunk reads only the first matching row, so if several rows match, the chunks
			// could come from different rows.
			Cursor cursor = database.query("files", columns, where.toString(), args, null, null, null, null);

			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
					{
						byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
						block.append(bytes, 0, bytes.length);
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}

		// An empty result, such as a zero-length blob, returns null rather than an empty array.
		if (block.length() == 0)
		{
			return null;
		}

		return block.toByteArray();
	}
	
	/**
	 * Checks for a record with this guid in the current live mode only, so a record stored in the
	 * other mode reports false.
	 */
	public boolean recordExists(int id) throws StorageException {
		boolean exists = false;
		
		try
		{
			String field = "guid";

			Cursor cursor = database.query("offline_records", new String[] { field }, String.format("%s=? AND %s=?", field, "live_mode"), 
					new String[] { "" + id, CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO" }, null, null, null);
			
			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			exists = cursor.moveToFirst();
			cursor.close();
		}
		finally
		{
		}
		
		return exists;
	}
	
	/**
	 * Writes a new row with an autoincrement guid, tagged with the current live mode so that the
	 * filtered reads find it.
	 */
	public void insertRecord(OfflineTransactionRecord transactionRecord) throws StorageException {
		try{
			ContentValues vals = new ContentValues();
			
			vals.put("date_and_time", transactionRecord.getDateAndTime());
			
			vals.put("server_url", transactionRecord.getToken());
			// The attempt count goes into server_timeout, and the token and status text into
			// server_url and request_xml, matching how the readers map these columns back.
			vals.put("server_timeout", transactionRecord.getAttempts());
			vals.put("request_xml", transactionRecord.getStatusText());
			vals.put("state", transactionRecord.getState().toString());
			vals.put("type", transactionRecord.getType().toString());
			vals.put("auth_type", transactionRecord.getAuthType().name());
			vals.put("error_codes", transactionRecord.errorCodesAsString());
			vals.put("amount", transactionRecord.getAmount());
			vals.put("gratuity", transactionRecord.getReference());
			vals.put("reference", transactionRecord.getUserReference());
			vals.put("live_mode", CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO");
			vals.put("scope", transactionRecord.getScope().name());
			vals.put("linked_card_ease_ref", transactionRecord.getAdditionalData());

			// insert returns -1 when the row could not be written, and that is reported as
			// FailedToWrite.
			long result = database.insert("offline_records", null, vals);

			if (result == -1)
			{
				throw new StorageException(StorageErrorCode.FailedToWrite);
			}
		}
		finally
		{
		}
	}
	
	/**
	 * Deletes by guid without any live-mode filter; deleting a guid that does not exist removes 0
	 * rows and does not throw.
	 */
	public void deleteRecordById(int id) throws StorageException {
		try{
			long result = database.delete("offline_records", "guid=?", new String[] { id + "" });

			if (result == -1)
			{
				throw new StorageException(StorageErrorCode.FailedToWrite);
			}
		}
		finally
		{
		}	
	}

	public void deleteRecord(OfflineTransactionRecord transactionRecord) throws StorageException {
		deleteRecordById(transactionRecord.getId());
	}
	
	/**
	 * Loads one record by guid in the current live mode, reading its state from the row; returns
	 * null when no row matches.
	 */
	public OfflineTransactionRecord getRecord(int id) throws StorageException
	{
		OfflineTransactionRecord record = null;
		
		try{
			Cursor cursor = database.query("offline_records", 
					new String[] {"guid", "date_and_time", "last_retry_date_and_time", "server_url", "server_timeout", "request_xml", "amount", 
					"gratuity", "reference", "type", "auth_type", "state", "error_codes", "scope", "linked_card_ease_ref"},
					String.format("%s=? AND %s=?", "guid", "live_mode"),
					new String[] { "" + id, CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO" }, null, null, null);
			
			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			if (cursor.moveToFirst())
			{
				int guid = cursor.getInt(cursor.getColumnIndex("guid"));
				String dateandtime = cursor.getString(cursor.getColumnIndex("date_and_time"));
				String last_retry_dateandtime = cursor.getString(cursor.getColumnIndex("last_retry_date_and_time"));
				
				String token = cursor.getString(cursor.getColumnIndex("server_url"));
				int attempts = Integer.parseInt(cursor.getString(cursor.getColumnIndex("server_timeout")));
				String statusText = cursor.getString(cursor.getColumnIndex("request_xml"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				String gratuity = cursor.getString(cursor.getColumnIndex("gratuity"));
				String userRef = cursor.getString(cursor.getColumnIndex("reference"));
				String offReqType = cursor.getString(cursor.getColumnIndex("type"));
				String authtype = cursor.getString(cursor.getColumnIndex("auth_type"));
				AuthType auth_type_s = Enum.valueOf(AuthType.class, authtype);
				CEMInternalOfflineRequestType type = CEMInternalOfflineRequestType.valueOf(offReqType);
				String state = cursor.getString(cursor.getColumnIndex("state"));
				CEMOfflineRequestState state_s = Enum.valueOf(CEMOfflineRequestState.class, state);
				String errorCodes = cursor.getString(cursor.getColumnIndex("error_codes"));
				Scope scope_s = Scope.valueOf(cursor.getString(cursor.getColumnIndex("scope")));
				String additional_data = cursor.getString(cursor.getColumnIndex("linked_card_ease_ref"));
				
				record = new OfflineTransactionRecord(dateandtime, amount, gratuity, userRef, token, attempts, type, state_s, statusText, auth_type_s, scope_s, additional_data);
				
				record.setId(guid);
				record.setKey(last_retry_dateandtime);
				record.setErrorCodesFromString(errorCodes);
			}

			cursor.close();
		}
		
		finally
		{
		}
		
		return record;
	}
	
	/**
	 * Loads records that share a linked reference and a request type in the current live mode,
	 * reading each row's state; with no matches the list is empty.
	 */
	public List getRecordsByLinkedRef(String linked_ref, CEMInternalOfflineRequestType type) throws StorageException {
		List list = null;
		
		try{
			Cursor cursor = database.query("offline_records", 
					new String[] {"guid", "date_and_time", "last_retry_date_and_time", "server_url", "server_timeout", "request_xml", "amount", 
					"gratuity", "reference", "type", "auth_type", "state", "error_codes", "scope", "linked_card_ease_ref"},
					String.format("%s=? AND %s=? AND %s=?", "linked_card_ease_ref", "type", "live_mode"),
					new String[] { "" + linked_ref, "" + type.toString(), CardEaseMobileProperties.fetch().isLiveMode() ? "YES" : "NO" }, null, null, null);
			
			if (cursor == null)
			{
				throw new StorageException(StorageErrorCode.FailedToRead);
			}

			list = new ArrayList();
			if (cursor.moveToFirst())
			{
				do{
					int guid = cursor.getInt(cursor.getColumnIndex("guid"));
					String dateandtime = cursor.getString(cursor.getColumnIndex("date_and_time"));
					String last_retry_dateandtime = cursor.getString(cursor.getColumnIndex("last_retry_date_and_time"));
					
					String token = cursor.getString(cursor.getColumnIndex("server_url"));
					int attempts = Integer.parseInt(cursor.getString(cursor.getColumnIndex("server_timeout")));
					String statusText = cursor.getString(cursor.getColumnIndex("request_xml"));
					String amount = cursor.getString(cursor.getColumnIndex("amount"));
					String gratuity = cursor.getString(cursor.getColumnIndex("gratuity"));
					String userRef = cursor.getString(cursor.getColumnIndex("reference"));
					String offReqType = cursor.getString(cursor.getColumnIndex("type"));
					String authtype = cursor.getString(cursor.getColumnIndex("auth_type"));
					AuthType auth_type_s = Enum.valueOf(AuthType.class, authtype);
					String state = cursor.getString(cursor.getColumnIndex("state"));
					CEMOfflineRequestState state_s = Enum.valueOf(CEMOfflineRequestState.class, state);
					CEMInternalOfflineRequestType type_s = CEMInternalOfflineRequestType.valueOf(offReqType);
					String errorCodes = cursor.getString(cursor.getColumnIndex("error_codes"));
					Scope scope_s = Scope.valueOf(cursor.getString(cursor.getColumnIndex("scope")));
					String additional_data = cursor.getString(cursor.getColumnIndex("linked_card_ease_ref"));
					
					OfflineTransactionRecord record = new OfflineTransactionRecord(dateandtime, amount, gratuity, userRef, token, attempts, type_s, state_s, statusText, auth_type_s, scope_s, additional_data);
					
					record.setId(guid);
					record.setKey(last_retry_dateandtime);
					record.setErrorCodesFromString(errorCodes);

					list.add(record);
				}while (cursor.moveToNext());
			}

			cursor.close();
		}
		
		finally
		{
		}
		
		return list;
	}
	
	/**
	 * Stores the serialised bytes as the value; if serialize fails it returns null and the row is
	 * written with NULL.
	 */
	public void setObject(String table, String variable, Serializable serializable) throws StorageException
	{
		try
		{
			database.execSQL("REPLACE INTO " + table + " (name,value) VALUES (?,?);", new Object[] { variable, serialize(serializable) });
		}
		catch (SQLException e)
		{
			throw new StorageException(StorageErrorCode.FailedToWrite);
		}
	}

	public Object getObject(String table, String variable)
	{
		return getObjectFrom(table, variable, database);
	}
	
	/**
	 * Reads the value as a blob and deserialises it; a missing row or a NULL value gives null
	 * without attempting to deserialise.
	 */
	public Object getObjectFrom(String table, String variable, SQLiteDatabase source) {
		byte[] data = null;

		Cursor cursor = source.rawQuery("SELECT value FROM " + table + " WHERE name=?", new String[] { variable });

		if (cursor != null && cursor.moveToFirst())
		{
			data = cursor.getBlob(0);
		}

		if (cursor != null)
		{
			cursor.close();
		}

		if (data != null)
		{
			return deserialize(data);
		}

		return null;
	}

	/**
	 * Encodes a currency as numeric code, char code, exponent and symbol joined by commas, for
	 * example "978,EUR,2,€"; null gives null.
	 */
	public static String encodeCurrency(Currency currency)
	{
		if (currency != null)
		{
			return new StringBuffer().append(currency.getNumericCode()).append(',').append(currency.getCharCode()).append(',').append(currency.getExponent()).append(',').append(currency.getSymbol()).toString();
		}

		return null;
	}
	
	public void setCurrency(String table, Currency currency) throws StorageException
	{
		setString(table, "currency", encodeCurrency(currency));
	}
	
	/**
	 * Splits on the first three commas and keeps the rest as the symbol, so only the symbol may
	 * contain a comma; null or empty input gives null.
	 */
	public static Currency parseCurrency(String encoded)
	{
		if (encoded != null && encoded.length() > 0)
		{
			int offset0 = 0;
			int offset1 = encoded.indexOf(',', offset0);
			String numeric_code = encoded.substring(offset0, offset1);

			offset0 = offset1 + 1;
			offset1 = encoded.indexOf(',', offset0);
			String char_code = encoded.substring(offset0, offset1);

			offset0 = offset1 + 1;
			offset1 = encoded.indexOf(',', offset0);
			String exponent = encoded.substring(offset0, offset1);

			offset0 = offset1 + 1;
			String symbol = encoded.substring(offset0);

			// The constructor takes the symbol second and the char code third, which is not the
			// order they appear in the encoded text.
			return new Currency(numeric_code, symbol, char_code, Integer.parseInt(exponent));
		}

		return null;
	}
	
	/**
	 * The default is encoded so that a missing row parses back into an equal currency; a null
	 * default and no stored row gives null.
	 */
	public Currency getCurrency(String table, Currency default_value)
	{
		String encoded = getString(table, "currency", encodeCurrency(default_value));

		return parseCurrency(encoded);
	}

	/**
	 * Joins entries as "aid,version,defaultTac,denialTac,onlineTac" separated by "|"; an empty
	 * vector gives an empty string and null gives null.
	 */
	public static String encodeEntries(Vector entries)
	{
		if (entries != null)
		{
			StringBuffer buffer = new StringBuffer();
			boolean is_first = true;
			Enumeration en = entries.elements();

			while (en.hasMoreElements())
			{
				CardEaseMobileProperties.IccTacEntry entry = (CardEaseMobileProperties.IccTacEntry)en.nextElement();

				if (is_first)
				{
					is_first = false;
				}
				else
				{
					buffer.append('|');
				}

				buffer.append(entry.aid).append(',');
				buffer.append(entry.applicationVersion).append(',');
				buffer.append(entry.defaultTac).append(',');
				buffer.append(entry.denialTac).append(',');
				buffer.append(entry.onlineTac);
			}

			return buffer.toString();
		}

		return null;
	}
	
	/**
	 * Pairs are stored through encodePairs and read back through decodePairs, with the defaults
	 * encoded the same way.
	 */
	public void setPairs(String table, String variable, Vector pairs) throws StorageException
	{
		setString(table, variable, encodePairs(pairs));
	}

	public Vector getPairs(String table, String variable, Vector default_pairs)
	{
		String encoded_pairs = getString(table, variable, encodePairs(default_pairs));

		return decodePairs(encoded_pairs);
	}
	
	/**
	 * Stores a list of strings joined by "|"; getPipeList splits on the same character, so no item
	 * may contain "|".
	 */
	public void setPipePairs(String table, String variable, Vector pairs) throws StorageException
	{
		setString(table, variable, join(pairs, '|'));
	}

	public Vector getPipeList(String table, String variable, Vector default_pairs)
	{
		String list = getString(table, variable, join(default_pairs, '|'));

		return split(list, '|');
	}
	
	/**
	 * Round-trips entries through encodeEntries and decodeEntries under the fixed name
	 * applicationData.
	 */
	public void setApplicationData(String table, Vector entries) throws StorageException
	{
		setString(table, "applicationData", encodeEntries(entries));
	}
		
	public Vector getApplicationData(String table, Vector default_entries)
	{
		String encoded_pairs = getString(table, "applicationData", encodeEntries(default_entries));

		return decodeEntries(encoded_pairs);
	}

	/**
	 * Addresses are joined with commas, so an address containing a comma would split into two
	 * items when read back.
	 */
	public void setReceiptCopyToEmailAddresses(String table, Vector emailAddresses) throws StorageException
	{
		setString(table, "receiptCopyToEmailAddresses", join(emailAddresses, ','));
	}
	
	public Vector getReceiptCopyToEmailAddresses(String table, Vector defaultEmailAddresses)
	{
		String list = getString(table, "receiptCopyToEmailAddresses", join(defaultEmailAddresses, ','));

		return split(list, ',');
	}
	
	/**
	 * Splits on "|" and then on the first comma of each pair, so a value may contain commas but a
	 * key may not; a pair with no comma throws StringIndexOutOfBoundsException.
	 */
	public static Vector decodePairs(String encoded_pairs)
	{
		if (encoded_pairs != null)
		{
			Vector pairs = new Vector();

			int offset0 = 0;
			int offset1 = encoded_pairs.indexOf('|');

			while (offset1 != -1)
			{
				String encoded_pair = encoded_pairs.substring(offset0, offset1);
				int offset = encoded_pair.indexOf(',');
				String key = encoded_pair.substring(0, offset);
				String value = encoded_pair.substring(offset + 1);

				pairs.addElement(new CardEaseMobileProperties.KeyValue(key, value));

				offset0 = offset1 + 1;
				offset1 = encoded_pairs.indexOf('|', offset0);
			}

			// Handles the text after the last "|"; a trailing "|" adds nothing, and an empty
			// string gives an empty vector.
			if (offset0 < encoded_pairs.length())
			{
				String encoded_pair = encoded_pairs.substring(offset0);
				int offset = encoded_pair.indexOf(',');
				String key = encoded_pair.substring(0, offset);
				String value = encoded_pair.substring(offset + 1);

				pairs.addElement(new CardEaseMobileProperties.KeyValue(key, value));
			}

			return pairs;
		}

		return null;
	}
	
	/**
	 * Writes "key,value" pairs separated by "|", for example "a,1|b,2"; null gives null.
	 */
	public static String encodePairs(Vector pairs)
	{
		if (pairs != null)
		{
			StringBuilder buffer = new StringBuilder();
			boolean is_first = true;
			Enumeration en = pairs.elements();

			while (en.hasMoreElements())
			{
				CardEaseMobileProperties.KeyValue pair = (CardEaseMobileProperties.KeyValue)en.nextElement();

				if (is_first)
				{
					is_first = false;
				}
				else
				{
					buffer.append('|');
				}

				buffer.append(pair.key).append(',');
				buffer.append(pair.value);
			}

			return buffer.toString();
		}

		return null;
	}
	
	/**
	 * Joins strings with the separator, for example ["x","y"] with "|" gives "x|y"; an empty
	 * vector gives "" and null gives null.
	 */
	public static String join(Vector pipe_list, char pipe)
	{
		if (pipe_list != null)
		{
			StringBuffer buffer = new StringBuffer();
			boolean is_first = true;
			Enumeration en = pipe_list.elements();

			while (en.hasMoreElements())
			{
				String item = (String)en.nextElement();

				if (is_first)
				{
					is_first = false;
				}
				else
				{
					buffer.append(pipe);
				}

				buffer.append(item);
			}

			return buffer.toString();
		}

		return null;
	}
	
	/**
	 * Splits on "|" and decodes each piece with decodeEntry; an empty string gives an empty
	 * vector.
	 */
	public static Vector decodeEntries(String encoded_entries)
	{
		if (encoded_entries != null)
		{
			Vector entries = new Vector();

			int offset0 = 0;
			int offset1 = encoded_entries.indexOf('|');

			while (offset1 != -1)
			{
				String encoded_entry = encoded_entries.substring(offset0, offset1);
				entries.addElement(decodeEntry(encoded_entry));

				offset0 = offset1 + 1;
				offset1 = encoded_entries.indexOf('|', offset0);
			}

			if (offset0 < encoded_entries.length())
			{
				String encoded_entry = encoded_entries.substring(offset0);
				entries.addElement(decodeEntry(encoded_entry));
			}

			return entries;
		}

		return null;
	}
	
	/**
	 * Takes the text between the first four commas as the first four fields and everything after
	 * them as onlineTac; fewer than four commas throws StringIndexOutOfBoundsException.
	 */
	public static CardEaseMobileProperties.IccTacEntry decodeEntry(String encoded_entry)
	{
		int offset0 = 0;
		int offset1 = encoded_entry.indexOf(',', offset0);
		String aid = encoded_entry.substring(offset0, offset1);

		offset0 = offset1 + 1;
		offset1 = encoded_entry.indexOf(',', offset0);
		String applicationVersion = encoded_entry.substring(offset0, offset1);

		offset0 = offset1 + 1;
		offset1 = encoded_entry.indexOf(',', offset0);
		String defaultTac = encoded_entry.substring(offset0, offset1);

		offset0 = offset1 + 1;
		offset1 = encoded_entry.indexOf(',', offset0);
		String denialTac = encoded_entry.substring(offset0, offset1);

		offset0 = offset1 + 1;
		String onlineTac = encoded_entry.substring(offset0);

		return new CardEaseMobileProperties.IccTacEntry(aid, applicationVersion, defaultTac, denialTac, onlineTac);
	}
	
	/**
	 * Empty items between separators are kept but a trailing empty item is dropped: "a||b" gives
	 * [a, "", b], while "a|" gives [a].
	 */
	public static Vector split(String list, char pipe)
	{
		if (list != null)
		{
			Vector output = new Vector();

			int offset0 = 0;
			int offset1 = list.indexOf(pipe);

			while (offset1 != -1)
			{
				String item = list.substring(offset0, offset1);
				output.addElement(item);

				offset0 = offset1 + 1;
				offset1 = list.indexOf(pipe, offset0);
			}

			if (offset0 < list.length())
			{
				String item = list.substring(offset0);
				output.addElement(item);
			}

			return output;
		}

		return null;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// name is the primary key, which is what lets the REPLACE-based setters overwrite a
		// setting in place.
		database.execSQL("CREATE TABLE amp (name TEXT PRIMARY KEY, value TEXT)");

		// No key or unique constraint, so several rows may share the same identifier, category and
		// pinpad type.
		database.execSQL("CREATE TABLE files (identifier TEXT, fileCategory TEXT, filename TEXT, version TEXT, pinpadType TEXT, data BLOB)");

		// guid is the autoincrement key used by the record methods; state, live_mode and scope are
		// the text filters that every record query uses.
		database.execSQL("CREATE TABLE offline_records ("+
			"guid INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"date_and_time TEXT," +
			"last_retry_date_and_time TEXT," +
			"server_url TEXT," +
			"server_timeout INTEGER," +
			"request_xml TEXT," +
			"state TEXT," +
			"type TEXT," +
			"auth_type TEXT," +
			"error_codes TEXT," +
			"amount TEXT," +
			"gratuity TEXT," +
			"reference TEXT," +
			"live_mode TEXT," +
			"scope TEXT," +
			"linked_card_ease_ref TEXT)");		
	}

	/**
	 * Any version change is handled by dropping all three tables and recreating them, so stored
	 * settings, files and offline records are lost, including those copied in by a migration from
	 * an older version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d("CardEaseMobile", String.format("Attempting upgrade from %d to %d", oldVersion, newVersion));
		database.execSQL("DROP TABLE IF EXISTS amp");
		database.execSQL("DROP TABLE IF EXISTS files");
		database.execSQL("DROP TABLE IF EXISTS offline_records");

		onCreate(database);
	}
}

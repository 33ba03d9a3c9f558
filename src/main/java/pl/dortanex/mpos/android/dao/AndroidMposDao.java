/*
 * Stores and reads the mobile payment terminal's data in SQLite: transactions with their
 * currencies and preauthorization info, card reader devices, users, merchants and per-device
 * permissions. Each public method gets the shared database from DatabaseHelper, does its work
 * through private helpers that take the SQLiteDatabase, and releases it in a finally block. Writes
 * that touch several tables run inside one SQLite transaction, which is committed only if every
 * step finishes without throwing. RowMapper implementations convert between cursor rows,
 * ContentValues and model objects, and DatabaseQueryStrategy objects describe each query. The
 * default device is looked up in the user table first, and entries in the older default-device
 * store are moved into that table when they are read.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.android.dao.compatibility.DefaultDeviceBackwardCompatibility;
import pl.dortanex.mpos.android.dao.query.DatabaseQueryComplex;
import pl.dortanex.mpos.android.dao.query.DatabaseQueryRaw;
import pl.dortanex.mpos.android.dao.query.DatabaseQueryStrategy;
import pl.dortanex.mpos.dao.MposDao;
import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.TerminalPermissions;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.TransactionType;

public class AndroidMposDao implements MposDao {

    private static final Logger log = LoggerFactory.getLogger(AndroidMposDao.class);

    /**
     * Shared helper from DatabaseHelper.getInstance; each public method pairs openDatabase with
     * closeDatabase in a finally block, either directly or through a self-opening helper.
     */
    @NonNull
    public DatabaseHelper dbHelper;

    /**
     * Older store of a default device TID per user and merchant; only getDefaultDeviceOld reads it
     * and clears it.
     */
    private DefaultDeviceBackwardCompatibility defaultDeviceBackwardCompatibility;

    /**
     * The same context is used to get the shared helper and to build the backward-compatibility
     * reader.
     */
    public AndroidMposDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        defaultDeviceBackwardCompatibility = new DefaultDeviceBackwardCompatibility(context);
    }

    /**
     * Self-opening form of queryList, for callers that do not already hold the database; the
     * database is released even when mapping throws.
     */
    private <T> List<T> queryList(RowMapper<T> rowMapper, DatabaseQueryStrategy queryStrategy) {
        SQLiteDatabase database = dbHelper.openDatabase();
        List<T> list = new ArrayList<>();
        try {
            return queryList(rowMapper, queryStrategy, database);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Runs the query on a database the caller already opened and does not close it, so methods
     * that do several reads or work inside a transaction use this form. For three matching rows,
     * moveToFirst succeeds, the loop maps three objects, and the third moveToNext leaves the
     * cursor after the last row.
     */
    private <T> List<T> queryList(RowMapper<T> rowMapper, DatabaseQueryStrategy queryStrategy, SQLiteDatabase database) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryStrategy.performDBQuery(database);
            // moveToFirst is false when there are no rows, so an empty result gives an empty list,
            // not null.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(rowMapper.createObjectFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Self-opening form of queryObject; the database is released in finally before the mapped
     * object is returned.
     */
    private <T> T queryObject(RowMapper<T> rowMapper, DatabaseQueryStrategy queryStrategy) {
        T object;
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            object = queryObject(rowMapper, queryStrategy, database);
        } finally {
            dbHelper.closeDatabase();
        }
        return object;
    }

    /**
     * Maps only the first row and ignores any later rows; returns null when the query matches
     * nothing.
     */
    private <T> T queryObject(RowMapper<T> rowMapper, DatabaseQueryStrategy queryStrategy, SQLiteDatabase database) {
        T object = null;
        Cursor cursor = null;
        try {
            cursor = queryStrategy.performDBQuery(database);
            if (cursor.moveToFirst()) {
                object = rowMapper.createObjectFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    /**
     * Reads the given column from the first row that matches the where clause and returns it as a
     * long, or absent if no row matches. Only whereArgs are bound as parameters; tableName,
     * columnName and where are pasted into the SQL text.
     */
    private Optional<Long> getTableKeyValue(SQLiteDatabase database, String tableName, String columnName, String where, String[] whereArgs) {
        Cursor cursor = null;
        Long value = null;
        // With a null column the query becomes SELECT 1 FROM ..., so the result column is named 1
        // and getColumnIndex finds it; any matching row then makes the result present, which turns
        // the lookup into an existence check.
        columnName = MoreObjects.firstNonNull(columnName, "1");
        try {
            cursor = database.rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE " + where, whereArgs);
            if (cursor.moveToFirst()) {
                value = cursor.getLong(cursor.getColumnIndex(columnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Optional.fromNullable(value);
    }

    /**
     * Update-or-insert that also returns the row id. If a user with login a already exists with id
     * 7, that row is updated and 7 is returned. Otherwise the new rowid from the insert is
     * returned. The existence check and the write use the same database object, so callers that
     * hold a transaction keep both inside it.
     */
    private long insertOrUpdateRecordForAutoincrement(SQLiteDatabase database, String tableName, String idColumn, ContentValues values, String where, String[] whereArgs) throws SQLException {
        Optional<Long> value = getTableKeyValue(database, tableName, idColumn, where, whereArgs);
        long id;
        if (value.isPresent()) {
            // The update uses the same where clause as the check, so every matching row is
            // changed, while the returned id is the one read from the first row.
            database.update(tableName, values, where, whereArgs);
            id = value.get();
        } else {
            // insertOrThrow raises SQLException instead of returning -1, so an enclosing
            // transaction never reaches setTransactionSuccessful and is rolled back.
            id = database.insertOrThrow(tableName, null, values);
        }
        return id;
    }

    /**
     * Update-or-insert without returning an id; the existence check selects the constant 1, so no
     * key column is needed.
     */
    private void insertOrUpdateRecord(SQLiteDatabase database, String tableName, ContentValues values, String where, String[] whereArgs) throws SQLException {
        if (getTableKeyValue(database, tableName, null, where, whereArgs).isPresent()) {
            database.update(tableName, values, where, whereArgs);
        } else {
            database.insertOrThrow(tableName, null, values);
        }
    }

    private long insertOrUpdateRecordForAutoincrement(String tableName, String idColumn, ContentValues values, String where, String[] whereArgs) {
        long id;
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            id = insertOrUpdateRecordForAutoincrement(database, tableName, idColumn, values, where, whereArgs);
        } finally {
            dbHelper.closeDatabase();
        }
        return id;
    }

    /**
     * Self-opening form, used for devices and merchants; the check and the write are not wrapped
     * in a transaction.
     */
    private void insertOrUpdateRecord(String tableName, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            insertOrUpdateRecord(database, tableName, values, where, whereArgs);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * RowMapperPaymentData converts the payment data, and the row is keyed by its local id, so
     * saving the same payment again updates it instead of adding a second row.
     */
    @Override
    public void saveFinancialTransaction(PaymentData paymentData) {
        RowMapperPaymentData rowMapper = new RowMapperPaymentData();
        insertOrUpdateTransactionRecord(rowMapper.createContentValuesFromObject(paymentData), paymentData);
    }

    @Override
    public void saveFinancialTransaction(MPOSTransaction transaction) {
        insertOrUpdateTransactionRecord(transaction);
    }

    /**
     * Currency rows and the transaction_history row are written in one transaction. endTransaction
     * commits only if setTransactionSuccessful was reached, so a currency failure also leaves the
     * transaction row unwritten.
     */
    private void insertOrUpdateTransactionRecord(ContentValues values, PaymentData data) {
        SQLiteDatabase database = dbHelper.openDatabase();
        database.beginTransaction();
        try {
            insertTransactionCurrencies(data, database);
            insertOrUpdateRecord(database, "transaction_history", values,
                    "transactionId = ?",
                    new String[]{data.getLocalId()});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            dbHelper.closeDatabase();
        }
    }

    /**
     * Same as the PaymentData version, plus the preauthorization row, all in one SQLite
     * transaction keyed by the transaction's local id.
     */
    private void insertOrUpdateTransactionRecord(MPOSTransaction transaction) {
        SQLiteDatabase database = dbHelper.openDatabase();
        database.beginTransaction();
        try {
            insertTransactionCurrencies(transaction, database);
            insertOrUpdateRecord(database, "transaction_history",
                    new RowMapperMPOSTransaction().createContentValuesFromObject(transaction),
                    "transactionId = ?",
                    new String[]{transaction.getLocalId()});
            // With no preauthorization info nothing is written to transactionPreauthInfo, and any
            // row saved earlier for this transaction is left as it is.
            if (transaction.getPreauthorizationInfo() != null) {
                savePreauthorizationInfo(database, transaction);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            dbHelper.closeDatabase();
        }
    }

    /**
     * The preauthorization row is keyed by transactionFkId equal to the transaction's local id, so
     * there is at most one such row per transaction from this path. The key is put into values so
     * that the insert case also sets it.
     */
    private void savePreauthorizationInfo(SQLiteDatabase database, MPOSTransaction transaction) {
        ContentValues values = new RowMapperPreauthorizationInfo().createContentValuesFromObject(transaction.getPreauthorizationInfo());
        values.put("transactionFkId", transaction.getLocalId());
        insertOrUpdateRecord(database, "transactionPreauthInfo",
                values,
                "transactionFkId = ?",
                new String[]{transaction.getLocalId()});

    }

    /**
     * Stores the transaction currency and, only when DCC info is present, the card currency as
     * well.
     */
    private void insertTransactionCurrencies(PaymentData data, SQLiteDatabase database) {
        insertCurrency(data.getCurrency(), database);
        DCCInfo dccInfo = data.getDccInfo();
        if (dccInfo != null) {
            insertCurrency(dccInfo.getCardCurrency(), database);
        }
    }

    private void insertTransactionCurrencies(MPOSTransaction transaction, SQLiteDatabase database) {
        insertCurrency(transaction.getCurrency(), database);
        DCCInfo dccInfo = transaction.getDccInfo();
        if (dccInfo != null) {
            insertCurrency(dccInfo.getCardCurrency(), database);
        }
    }

    /**
     * replace inserts the row or replaces one that clashes with a unique constraint, and returns
     * -1 on error. A non-positive id is turned into an SQLException so that the enclosing
     * transaction is rolled back.
     */
    private void insertCurrency(POSCurrency currency, SQLiteDatabase database) {
        long insertId = database.replace("currency", null,
                new RowMapperPOSCurrency(null).createContentValuesFromObject(currency));
        if (insertId <= 0) {
            throw new SQLException("Currency inserting failed");
        }
    }

    /**
     * Returns the first currency row with this code, or null when none is stored.
     */
    public POSCurrency getCurrencyByCode(String currencyCode) {
        RowMapperPOSCurrency rowMapper = new RowMapperPOSCurrency(null);
        return queryObject(rowMapper, DatabaseQueryComplex.builder()
                .tableName("currency")
                .where("code = ?")
                .args(new String[]{currencyCode})
                .build());
    }

    /**
     * Keyed by serial number plus merchant id, so the same serial under two merchants is stored as
     * two rows.
     */
    public void insertOrUpdateDevice(StoredDevice device) {
        ContentValues values = new RowMapperStoredDevice().createContentValuesFromObject(device);
        insertOrUpdateRecord("pinpad", values,
                "serialNumber = ? AND merchantId = ?",
                new String[]{device.getSerialNumber(), device.getMerchantId()});
    }

    /**
     * Inserts without checking for an existing row, unlike insertOrUpdateDevice; an SQLException
     * that reaches the catch is rethrown as IllegalStateException.
     */
    @Override
    public void insertDevice(StoredDevice device) {
        ContentValues values = new RowMapperStoredDevice().createContentValuesFromObject(device);
        SQLiteDatabase database = dbHelper.openDatabase();

        try {
            database.insert("pinpad", null, values);
        } catch (SQLException e) {
            throw new IllegalStateException("Specific device could not be added", e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Never creates a row: if no row matches the serial and merchant pair, it throws
     * IllegalStateException.
     */
    @Override
    public void updateDevice(StoredDevice device) {
        ContentValues values = new RowMapperStoredDevice().createContentValuesFromObject(device);
        SQLiteDatabase database = dbHelper.openDatabase();

        try {
            int updatedRows = database.update("pinpad",
                    values,
                    "serialNumber = ? AND merchantId = ?",
                    new String[]{device.getSerialNumber(), device.getMerchantId()});
            if (updatedRows <= 0) {
                throw new IllegalStateException("Specific device does not exist in database");
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Deletes the row for the serial and merchant pair; nothing is thrown when no row matches.
     */
    @Override
    public void removeDevice(StoredDevice device) {
        SQLiteDatabase database = dbHelper.openDatabase();

        try {
            database.delete("pinpad",
                    "serialNumber = ? AND merchantId = ?",
                    new String[]{device.getSerialNumber(), device.getMerchantId()});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * All devices stored for the merchant; an empty list when there are none.
     */
    @Override
    public List<StoredDevice> getDevicesByMerchant(String merchantId) {
        RowMapperStoredDevice rowMapper = new RowMapperStoredDevice();
        return queryList(rowMapper, DatabaseQueryComplex.builder()
                .tableName("pinpad")
                .where("merchantId = ?")
                .args(new String[]{merchantId})
                .build());
    }

    /**
     * First device matching both serial and merchant, or null.
     */
    @Override
    public StoredDevice getDeviceBySerial(String serialNumber, String merchantId) {
        return queryObject(new RowMapperStoredDevice(), DatabaseQueryComplex.builder()
                .tableName("pinpad")
                .where("serialNumber = ? AND merchantId = ?")
                .args(new String[]{serialNumber, merchantId})
                .build());
    }

    /**
     * Same as getDeviceBySerial, but matched by MAC address and merchant.
     */
    @Override
    public StoredDevice getDeviceByAddress(String macAddress, String merchantId) {
        return queryObject(new RowMapperStoredDevice(), DatabaseQueryComplex.builder()
                .tableName("pinpad")
                .where("macAddress = ? AND merchantId = ?")
                .args(new String[]{macAddress, merchantId})
                .build());
    }

    /**
     * Transactions of the user where either startedAt or hostTransactionTime is later than after,
     * newest host time first. The bound is passed twice because the where clause has two
     * placeholders for it. With after 1000, a row with startedAt 900 and hostTransactionTime 1200
     * is included. The merchant is only handed to the row mapper, not used in the filter.
     */
    @Override
    public List<MPOSTransaction> getFinancialTransactionsByUserAndDate(long after, MobileUser mobileUser, MobileMerchant merchant) {
        return getFinancialTransactions(
                "(user_login = ?) AND (startedAt > ? OR hostTransactionTime > ?)",
                new String[]{mobileUser.getUserLogin(), String.valueOf(after), String.valueOf(after)},
                "hostTransactionTime DESC",
                new RowMapperMPOSTransaction(mobileUser, merchant));
    }

    /**
     * All transactions for the login, newest host time first; the merchant is used only by the
     * mapper.
     */
    @Override
    public List<MPOSTransaction> getFinancialTransactionsByUser(MobileUser user, MobileMerchant merchant) {
        return getFinancialTransactions("(user_login = ?)",
                new String[]{user.getUserLogin()},
                "hostTransactionTime DESC",
                new RowMapperMPOSTransaction(user, merchant));
    }

    /**
     * The SELECT text comes from RowMapperMPOSTransaction with the caller's where clause and sort
     * order, and the args are bound to the placeholders in order.
     */
    private List<MPOSTransaction> getFinancialTransactions(String forWhere, String[] forWhereArgs, String forSortOrder, RowMapperMPOSTransaction rowMapper) {
        return queryList(rowMapper, DatabaseQueryRaw.builder()
                .rawQuery(RowMapperMPOSTransaction.getTransactionSelectSyntaxWithCurrenciesAndPreauthorizationInfo(forWhere, forSortOrder))
                .args(forWhereArgs)
                .build());
    }

    /**
     * Same query with no sort order; only the first matching row is mapped.
     */
    private MPOSTransaction getFinancialTransaction(String forWhere, String[] forWhereArgs, RowMapperMPOSTransaction rowMapper) {
        return queryObject(rowMapper, DatabaseQueryRaw.builder()
                .rawQuery(RowMapperMPOSTransaction.getTransactionSelectSyntaxWithCurrenciesAndPreauthorizationInfo(forWhere, null))
                .args(forWhereArgs)
                .build());
    }

    /**
     * Filters only on transactionId; mobileUser and merchant go to the row mapper and do not
     * restrict which row is found.
     */
    @Override
    public MPOSTransaction getFinancialTransactionsById(String transactionId, MobileUser mobileUser, MobileMerchant merchant) {
        return getFinancialTransaction("transactionId = ?",
                new String[]{transactionId},
                new RowMapperMPOSTransaction(mobileUser, merchant));
    }

    /**
     * Upserts the user by login to get its id (existing or new), then replaces its
     * transaction-type rows, all in one transaction. If the user had A and B and now has B and C,
     * both old rows are deleted and B and C are inserted, so a failure at any step keeps the old
     * set.
     */
    @Override
    public void insertOrUpdateUser(MobileUser user) {
        SQLiteDatabase database = dbHelper.openDatabase();
        database.beginTransaction();
        try {
            long id = insertOrUpdateRecordForAutoincrement(database, "user",
                    "id",
                    new RowMapperMobileUser().createContentValuesFromObject(user),
                    "login = ?",
                    new String[]{user.getUserLogin()});
            // The delete must come before the add, so the stored set is replaced instead of merged
            // with old rows.
            removeUserTransactionTypes(id, database);
            addUserTransactionTypes(id, user.getAvailableTransactionTypes(), database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            dbHelper.closeDatabase();
        }
    }

    private void removeUserTransactionTypes(long userId, SQLiteDatabase database) {
        database.delete("userTransactionTypes",
                "userId = ?",
                new String[]{String.valueOf(userId)});
    }

    /**
     * One bound INSERT per type. An empty set leaves the user with no type rows, and a null set
     * throws in the loop after the delete, which rolls back the whole transaction.
     */
    private void addUserTransactionTypes(long userId, Set<TransactionType> transactionTypes, SQLiteDatabase database) {
        for (TransactionType transactionType : transactionTypes) {
            database.execSQL(RowMapperTransactionType.getSqlInsertStatementForUserTransactionTypes(),
                    new String[]{String.valueOf(userId), transactionType.name()});
        }
    }

    /**
     * Clears the type rows for one user and device pair, before new ones are added.
     */
    private void removeTerminalTransactionTypes(int userId, int deviceId, SQLiteDatabase database) {
        database.delete("userTerminalTransactionTypes",
                "userId = ? and deviceId = ?",
                new String[]{String.valueOf(userId), String.valueOf(deviceId)});
    }

    /**
     * One bound INSERT per transaction type for the user and device pair.
     */
    private void addTerminalTransactionTypes(int userId, int deviceId, Set<TransactionType> transactionTypes, SQLiteDatabase database) {
        for (TransactionType transactionType : transactionTypes) {
            database.execSQL(RowMapperTransactionType.getSqlInsertStatementForUserTerminalTransactionTypes(),
                    new String[]{String.valueOf(userId), String.valueOf(deviceId), transactionType.name()});
        }
    }

    /**
     * Clears the entry-mode rows for one user and device pair.
     */
    private void removeTerminalEntryModes(int userId, int deviceId, SQLiteDatabase database) {
        database.delete("userTerminalEntryModes",
                "userId = ? and deviceId = ?",
                new String[]{String.valueOf(userId), String.valueOf(deviceId)});
    }

    /**
     * One bound INSERT per entry mode for the user and device pair.
     */
    private void addTerminalEntryModes(int userId, int deviceId, Set<EntryMode> entryModes, SQLiteDatabase database) {
        for (EntryMode entryMode : entryModes) {
            database.execSQL(RowMapperEntryMode.getSqlInsertStatementForUserTerminalEntryMode(),
                    new String[]{String.valueOf(userId), String.valueOf(deviceId), entryMode.name()});
        }
    }

    /**
     * One open database serves both the user lookup and the type lookup. The types are read by the
     * user's table id and attached with withAvailableTransactionTypes.
     */
    @Override
    public MobileUser getUserByName(String userName) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            RowMapperMobileUser rowMapper = new RowMapperMobileUser();
            MobileUser user = queryObject(rowMapper, DatabaseQueryComplex.builder()
                    .tableName("user")
                    .where("login = ?")
                    .args(new String[]{userName}).build(), database);

            // user is null for an unknown login, so null is returned.
            if (user == null) {
                return null;
            }
            List<TransactionType> userTransactionsTypes = getAvailableTransactionTypesForUser(user, database);
            return user.withAvailableTransactionTypes(new HashSet<>(userTransactionsTypes));
        } finally {
            dbHelper.closeDatabase();
        }

    }

    /**
     * Looks the types up by user.getId(), the table id, not by login.
     */
    private List<TransactionType> getAvailableTransactionTypesForUser(MobileUser user, SQLiteDatabase database) {
        return queryList(new RowMapperTransactionType(), DatabaseQueryComplex.builder()
                .tableName("userTransactionTypes")
                .where("userId = ?")
                .args(new String[]{String.valueOf(user.getId())}).build(), database);
    }

    /**
     * Upserts the merchant keyed by merchantId.
     */
    @Override
    public void insertOrUpdateMerchant(MobileMerchant merchant) {
        RowMapperMobileMerchant rowMapper = new RowMapperMobileMerchant();
        insertOrUpdateRecord("merchant", rowMapper.createContentValuesFromObject(merchant),
                "merchantId = ?",
                new String[]{merchant.getMerchantId()});
    }

    /**
     * First merchant with this id, or null.
     */
    @Override
    public MobileMerchant getMerchantById(String merchantId) {
        RowMapperMobileMerchant rowMapper = new RowMapperMobileMerchant();
        return queryObject(rowMapper, DatabaseQueryComplex.builder()
                .tableName("merchant")
                .where("merchantId = ?")
                .args(new String[]{merchantId})
                .build());
    }

    /**
     * Resolves the user's merchantId and then loads that merchant; a user whose merchant row is
     * missing also yields null. The two lookups open and close the database separately.
     */
    @Override
    public MobileMerchant getMerchantForUser(String login) {
        // Null for an unknown login, as getUserByName.
        MobileUser user = getUserByName(login);
        return user == null ? null : getMerchantById(user.getMerchantId());
    }

    /**
     * Finds the pinpad table id by serial and merchant and stores that id on the user row. It
     * throws if the device is not stored. If no user has the given id, the update changes nothing
     * and raises no error.
     */
    @Override
    public void setDefaultDevice(StoredDevice device, int userId) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            Optional<Long> deviceTableId = getTableKeyValue(database, "pinpad", "id",
                    "serialNumber = ? AND merchantId = ?",
                    new String[]{device.getSerialNumber(), device.getMerchantId()});

            if (!deviceTableId.isPresent()) {
                throw new IllegalStateException("Device cannot be set as default because it does not exist in database");
            }

            database.update("user",
                    RowMapperMobileUser.createContentValuesForDefaultDevice(deviceTableId.get()),
                    "id = ?", new String[]{String.valueOf(userId)});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Clears the default by writing the null default-device value to the user row.
     */
    @Override
    public void removeDefaultDevice(int userId) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            database.update("user",
                    RowMapperMobileUser.createContentValuesForDefaultDevice(null),
                    "id = ?", new String[]{String.valueOf(userId)});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * First tries the default device referenced from the user row, matched by userId only.
     * merchantId is used only when that finds nothing and the older store is consulted.
     */
    @Override
    public StoredDevice getDefaultDevice(int userId, String merchantId) {
        RowMapperStoredDevice rowMapper = new RowMapperStoredDevice();
        StoredDevice device = queryObject(rowMapper, DatabaseQueryRaw.builder()
                .rawQuery(RowMapperStoredDevice.getDefaultDeviceSelectSyntaxByUserId())
                .args(new String[]{String.valueOf(userId)}).build());
        return device != null ? device : getDefaultDeviceOld(userId, merchantId);
    }

    /**
     * Reads the older default TID for the user and merchant, searches the merchant's devices for
     * it, and saves a match as the new default. The old entry is then removed, so later calls for
     * this user and merchant no longer reach the older store.
     */
    @Deprecated
    private StoredDevice getDefaultDeviceOld(int userId, String merchantId) {
        Optional<String> defaultTID = defaultDeviceBackwardCompatibility.getDefaultDeviceTID(userId, merchantId);

        StoredDevice defaultDevice = null;
        if (defaultTID.isPresent()) {
            for (StoredDevice device : getDevicesByMerchant(merchantId)) {
                // The loop does not stop at a match, so when several devices share the TID, the
                // last one in list order wins.
                if (device.getTID().equals(defaultTID.get())) {
                    defaultDevice = device;
                }
            }
        }

        if (defaultDevice != null) {
            setDefaultDevice(defaultDevice, userId);
        }
        // Removed even when no device matched, so an old TID with no stored device is discarded.
        defaultDeviceBackwardCompatibility.removeDefaultDevice(userId, merchantId);

        return defaultDevice;
    }

    /**
     * Goes through getDefaultDevice, so this check can also carry out the migration from the older
     * store.
     */
    @Override
    public boolean isDefaultDevice(StoredDevice device, int userId, String merchantId) {
        StoredDevice defaultDevice = getDefaultDevice(userId, merchantId);
        return defaultDevice != null && defaultDevice.isSameMerchantDevice(device);
    }

    /**
     * Runs in one transaction. It finds the device id by serial and the merchantId argument,
     * upserts the permissions row keyed by user and device, then replaces the device's
     * transaction-type and entry-mode sets. The table id is narrowed with intValue, so these keys
     * assume ids fit in an int.
     */
    @Override
    public void saveTerminalPermissions(TerminalPermissions terminalPermissions, int userId, StoredDevice storedDevice, String merchantId) {
        SQLiteDatabase database = dbHelper.openDatabase();
        database.beginTransaction();
        try {
            Optional<Long> deviceId = getTableKeyValue(database, "pinpad",
                    "id",
                    "serialNumber = ? and merchantId = ?",
                    new String[]{storedDevice.getSerialNumber(), merchantId});
            // Throwing here skips setTransactionSuccessful, so nothing is committed.
            if (!deviceId.isPresent()) {
                throw new IllegalStateException("Cannot save terminal permissions for device because device does not exist in database");
            }
            ContentValues values = new RowMapperTerminalPermissions(userId, deviceId.get().intValue()).createContentValuesFromObject(terminalPermissions);
            insertOrUpdateRecord(database, "userTerminalPermissions", values,
                    "userId = ? and deviceId = ?",
                    new String[]{String.valueOf(userId), String.valueOf(deviceId.get().intValue())});

            // Each delete runs before its add, so the stored sets are replaced, not merged.
            removeTerminalTransactionTypes(userId, deviceId.get().intValue(), database);
            addTerminalTransactionTypes(userId, deviceId.get().intValue(), terminalPermissions.getAvailableTransactionTypes(), database);
            removeTerminalEntryModes(userId, deviceId.get().intValue(), database);
            addTerminalEntryModes(userId, deviceId.get().intValue(), terminalPermissions.getAvailableEntryModes(), database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            dbHelper.closeDatabase();
        }
    }

    /**
     * Wrapping the list in a HashSet collapses duplicate rows into one entry.
     */
    private Set<TransactionType> getAvailableTransactionTypeForUserAndDevice(int userId, int deviceId, SQLiteDatabase database) {
        return new HashSet<>(queryList(new RowMapperTransactionType(), DatabaseQueryComplex.builder()
                .tableName("userTerminalTransactionTypes")
                .where("userId = ? and deviceId = ?")
                .args(new String[]{String.valueOf(userId), String.valueOf(deviceId)})
                .build(), database));
    }

    /**
     * Same pattern as the transaction-type lookup, for entry modes.
     */
    private Set<EntryMode> getAvailableEntryModesForUserAndDevice(int userId, int deviceId, SQLiteDatabase database) {
        return new HashSet<>(queryList(new RowMapperEntryMode(), DatabaseQueryComplex.builder()
                .tableName("userTerminalEntryModes")
                .where("userId = ? and deviceId = ?")
                .args(new String[]{String.valueOf(userId), String.valueOf(deviceId)})
                .build(), database));
    }

    /**
     * Uses one open database for the device lookup, the permissions row and both set queries. It
     * throws when the device is not stored.
     */
    @Override
    public TerminalPermissions getTerminalPermissions(int userId, String serialNumber, String merchantId) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            Optional<Long> deviceId = getTableKeyValue(database, "pinpad",
                    "id",
                    "serialNumber = ? and merchantId = ?",
                    new String[]{serialNumber, merchantId});
            if (!deviceId.isPresent()) {
                throw new IllegalStateException("Cannot save terminal permissions for device because device does not exist in database");
            }
            TerminalPermissions terminalPermissions = queryObject(new RowMapperTerminalPermissions(userId, deviceId.get().intValue()), DatabaseQueryComplex.builder()
                            .tableName("userTerminalPermissions")
                            .where("userId = ? and deviceId = ?")
                            .args(new String[]{String.valueOf(userId), String.valueOf(deviceId.get().intValue())})
                            .build(),
                    database);
            // With no permissions row stored, it returns null and skips the two set queries.
            if (terminalPermissions == null) {
                return null;
            }

            Set<TransactionType> availableTransactionTypes = getAvailableTransactionTypeForUserAndDevice(userId, deviceId.get().intValue(), database);
            Set<EntryMode> availableEntryModes = getAvailableEntryModesForUserAndDevice(userId, deviceId.get().intValue(), database);
            return terminalPermissions.withAvailableTransactionTypes(availableTransactionTypes)
                    .withAvailableEntryModes(availableEntryModes);
        } finally {
            dbHelper.closeDatabase();
        }
    }
}

/*
 * Defines the local SQLite schema for users, merchants, pinpads, currencies, transaction history
 * and per-user terminal permissions as SQL strings built from column-name constants, and creates,
 * upgrades or downgrades it through the SQLiteOpenHelper callbacks. One shared helper is obtained
 * through getInstance, and callers pair openDatabase with closeDatabase so that one writable
 * connection is shared and closed only when the last holder releases it. onConfigure turns on
 * foreign-key enforcement on each connection before onCreate or onUpgrade run, so the REFERENCES
 * and ON DELETE CASCADE clauses in the schema take effect. Upgrades run one asset script per
 * version step, while very old or downgraded databases are wiped by a destroy script and rebuilt
 * from the create statements.
 */
package pl.dortanex.mpos.android.dao;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Throwables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.TransactionType;

public class DatabaseHelper extends SQLiteOpenHelper {
    //database settings
    public static final String TAG = "DatabaseHelper";
    public static final String DATABASE_NAME = "MposDatabase";
    /**
     * Raising this makes onUpgrade run on existing installs, and each step from N to N+1 needs an
     * asset named from_N_to_N+1.sql, so moving to 28 needs from_27_to_28.sql; a fresh install only
     * runs onCreate, so the create statements must also describe the newest schema.
     */
    public static final int DATABASE_VERSION = 27;
    /**
     * Process-wide helper, created lazily by getInstance and dropped by clearInstance.
     */
    private static DatabaseHelper instance = null;

    //tables names

    public static final String USER_TABLE_NAME = "user";
    public static final String MERCHANT_TABLE_NAME = "merchant";
    public static final String TRANSACTION_TYPE_TABLE_NAME = "transactionTypes";
    public static final String USER_TRANSACTION_TYPES_TABLE_NAME = "userTransactionTypes";
    public static final String ENTRY_MODE_TABLE_NAME = "entryModes";
    public static final String USER_TERMINAL_PERMISSIONS_TABLE_NAME = "userTerminalPermissions";
    public static final String USER_TERMINAL_TRANSACTION_TYPE_TABLE_NAME = "userTerminalTransactionTypes";
    public static final String USER_TERMINAL_ENTRY_MODE_TABLE_NAME = "userTerminalEntryModes";
    public static final String PINPAD_TABLE_NAME = "pinpad";
    public static final String CURRENCY_TABLE_NAME = "currency";
    public static final String FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME = "transaction_history";
    public static final String TRANSACTION_PREAUTH_INFO_TABLE_NAME = "transactionPreauthInfo";

    //TABLE USER
    public static final String USER_TABLE_ID = "id";
    public static final String USER_TABLE_LOGIN = "login";
    public static final String USER_TABLE_MERCHANT_ID = "merchantId";
    public static final String USER_TABLE_DEFAULT_PINPAD_ID = "defaultPinpadId";
    public static final String USER_TABLE_PARAM_VERSION = "paramVersion";
    public static final String USER_TABLE_CAN_USE_SCANNER = "canUseScanner";
    /**
     * login is UNIQUE, which is what allows transaction history rows to reference it as a parent
     * key; canUseScanner defaults to 0, so inserts that omit it store false as an integer.
     */
    private final String TABLE_USER_CREATE_SQL =
            "CREATE TABLE " + USER_TABLE_NAME + " (" +
                    USER_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    USER_TABLE_LOGIN + " TEXT NOT NULL," +
                    USER_TABLE_MERCHANT_ID + " TEXT," +
                    USER_TABLE_DEFAULT_PINPAD_ID + " INTEGER," +
                    USER_TABLE_PARAM_VERSION + " TEXT," +
                    USER_TABLE_CAN_USE_SCANNER + " INTEGER DEFAULT 0," +
                    "UNIQUE (" + USER_TABLE_LOGIN + ")" +
                    ");";

    //TABLE FINANCIAL_TRANSACTION_HISTORY
    public static final String FINANCIAL_TRANSACTION_HISTORY_ID = "transactionId";
    public static final String FINANCIAL_TRANSACTION_HISTORY_USER_LOGIN = "user_login";
    public static final String FINANCIAL_TRANSACTION_HISTORY_TERMINAL_SERIAL_NUMBER = "terminal_serial_number";
    public static final String FINANCIAL_TRANSACTION_HISTORY_AMOUNT = "amount";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CURRENCY_CODE = "currencyCode";
    public static final String FINANCIAL_TRANSACTION_HISTORY_PAN = "PAN";
    public static final String FINANCIAL_TRANSACTION_HISTORY_AUTHORIZATION_CODE = "authorizationCode";
    public static final String FINANCIAL_TRANSACTION_HISTORY_HOST_TRANSACTION_ID = "hostTransactionId";
    public static final String FINANCIAL_TRANSACTION_HISTORY_RECEIPT_TRANSACTION_ID = "receiptTransactionId";
    public static final String FINANCIAL_TRANSACTION_HISTORY_STARTED_AT = "startedAt";
    public static final String FINANCIAL_TRANSACTION_HISTORY_COMPLETED_AT = "completedAt";
    public static final String FINANCIAL_TRANSACTION_HISTORY_HOST_TRANSACTION_TIME = "hostTransactionTime";
    public static final String FINANCIAL_TRANSACTION_HISTORY_USER_VISIBLE_STATUS = "userVisibleStatus";
    public static final String FINANCIAL_TRANSACTION_HISTORY_HOST_STATUS_AUTHORIZATION = "hostAuthorizationStatus";
    public static final String FINANCIAL_TRANSACTION_HISTORY_HOST_STATUS_CANCELLATION = "hostCancellationStatus";
    public static final String FINANCIAL_TRANSACTION_HISTORY_HOST_STATUS_CONFIRMATION = "hostConfirmationStatus";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DECLINE_ABORT_REASON = "declineAbortReason";
    public static final String FINANCIAL_TRANSACTION_HISTORY_AID = "AID";
    public static final String FINANCIAL_TRANSACTION_HISTORY_APPLICATION_LABEL = "ApplicationLabel";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CARD_SCHEME = "CardScheme";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CARD_TYPE = "CardType";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CARDHOLDER_ID_METHOD = "CardholderIDMethod";
    public static final String FINANCIAL_TRANSACTION_HISTORY_IS_SIGNATURE_REQUIRED = "IsSignatureRequired";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CVM_SIGNATURE_RESULT = "cvm_signature_result";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DESCRIPTION = "description";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CANCEL_REASON = "cancelReason";
    public static final String FINANCIAL_TRANSACTION_HISTORY_PREVIOUS_STATE = "previousState";
    public static final String FINANCIAL_TRANSACTION_HISTORY_STATE_TRANSITION = "stateTransition";
    public static final String FINANCIAL_TRANSACTION_HISTORY_LAST_STATE = "lastState";
    public static final String FINANCIAL_TRANSACTION_HISTORY_AUTHORIZATION_MODE = "authorizationMode";
    public static final String FINANCIAL_TRANSACTION_HISTORY_ENTRY_MODE = "entryMode";
    public static final String FINANCIAL_TRANSACTION_HISTORY_MANUAL_MODE = "manualMode";
    public static final String FINANCIAL_TRANSACTION_HISTORY_CVV2_ABSENCE_REASON = "cvv2AbsenceReason";
    public static final String FINANCIAL_TRANSACTION_HISTORY_TRANSACTION_TYPE = "transactionType";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DCC_STATUS = "dccStatus";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_CARD_AMOUNT = "dccInfoCardAmount";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_CARD_CURRENCY = "dccInfoCardCurrency";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_CONVERSION_RATE = "dccInfoConversionRate";
    public static final String FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_MARGIN = "dccInfoMargin";
    public static final String FINANCIAL_TRANSACTION_HISTORY_VOID_TIME = "voidTime";
    /**
     * Keyed by a text transaction id; with foreign keys enforced, a row can only be inserted when
     * user_login matches an existing user login, otherwise the insert fails with a constraint
     * error. Amounts and timestamps are INTEGER columns, while the DCC conversion rate and margin
     * are REAL.
     */
    private final String TABLE_HISTORY_CREATE_SQL =
            "CREATE TABLE " + FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME + " (" +
                    FINANCIAL_TRANSACTION_HISTORY_ID + " TEXT NOT NULL UNIQUE PRIMARY KEY," +
                    FINANCIAL_TRANSACTION_HISTORY_USER_LOGIN + " TEXT NOT NULL REFERENCES " + USER_TABLE_NAME + "(" + USER_TABLE_LOGIN + ")," +
                    FINANCIAL_TRANSACTION_HISTORY_TERMINAL_SERIAL_NUMBER + " INTEGER, " +
                    FINANCIAL_TRANSACTION_HISTORY_AMOUNT + " INTEGER," +
                    FINANCIAL_TRANSACTION_HISTORY_CURRENCY_CODE + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_PAN + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_AUTHORIZATION_CODE + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_HOST_TRANSACTION_ID + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_RECEIPT_TRANSACTION_ID + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_DESCRIPTION + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_STARTED_AT + " INTEGER," +
                    FINANCIAL_TRANSACTION_HISTORY_COMPLETED_AT + " INTEGER," +
                    FINANCIAL_TRANSACTION_HISTORY_HOST_TRANSACTION_TIME + " INTEGER," +
                    FINANCIAL_TRANSACTION_HISTORY_USER_VISIBLE_STATUS + " INTEGER, " +
                    FINANCIAL_TRANSACTION_HISTORY_HOST_STATUS_AUTHORIZATION + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_HOST_STATUS_CANCELLATION + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_HOST_STATUS_CONFIRMATION + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_DECLINE_ABORT_REASON + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_CANCEL_REASON + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_PREVIOUS_STATE + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_STATE_TRANSITION + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_LAST_STATE + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_AID + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_APPLICATION_LABEL + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_CARD_SCHEME + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_CARD_TYPE + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_CARDHOLDER_ID_METHOD + " TEXT," +
                    FINANCIAL_TRANSACTION_HISTORY_IS_SIGNATURE_REQUIRED + " INTEGER," +
                    FINANCIAL_TRANSACTION_HISTORY_CVM_SIGNATURE_RESULT + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_AUTHORIZATION_MODE + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_ENTRY_MODE + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_MANUAL_MODE + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_CVV2_ABSENCE_REASON + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_TRANSACTION_TYPE + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_DCC_STATUS + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_CARD_AMOUNT + " INTEGER, " +
                    FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_CARD_CURRENCY + " TEXT, " +
                    FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_CONVERSION_RATE + " REAL, " +
                    FINANCIAL_TRANSACTION_HISTORY_DCC_INFO_MARGIN + " REAL," +
                    FINANCIAL_TRANSACTION_HISTORY_VOID_TIME + " INTEGER" +
                    ");";


    //TABLE merchant
    public static final String MERCHANT_TABLE_ID = "id";
    public static final String MERCHANT_TABLE_MERCHANT_ID = "merchantId";
    public static final String MERCHANT_TABLE_MERCHANT_NAME = "merchantName";
    public static final String MERCHANT_TABLE_MERCHANT_CITY = "merchantCity";
    public static final String MERCHANT_TABLE_MERCHANT_DBA = "merchantDBA";
    public static final String MERCHANT_TABLE_MERCHANT_COUNTRY_CODE_ALPHA = "merchantCountryCodeAlpha";
    public static final String MERCHANT_TABLE_MERCHANT_COUNTRY_CODE_NUM = "merchantCountryCodeNum";
    public static final String MERCHANT_TABLE_PARAMETERS = "parameters";
    public static final String MERCHANT_TABLE_PARAM_VERSION = "paramVersion";
    /**
     * Only the autoincrement id is unique here, so nothing in this schema stops two rows with the
     * same merchantId.
     */
    private final String TABLE_MERCHANT_CREATE_SQL =
            "CREATE TABLE " + MERCHANT_TABLE_NAME + " (" +
                    MERCHANT_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MERCHANT_TABLE_MERCHANT_ID + " TEXT," +
                    MERCHANT_TABLE_MERCHANT_NAME + " TEXT," +
                    MERCHANT_TABLE_MERCHANT_CITY + " TEXT," +
                    MERCHANT_TABLE_MERCHANT_DBA + " TEXT," +
                    MERCHANT_TABLE_MERCHANT_COUNTRY_CODE_ALPHA + " TEXT," +
                    MERCHANT_TABLE_MERCHANT_COUNTRY_CODE_NUM + " TEXT," +
                    MERCHANT_TABLE_PARAMETERS + " TEXT," +
                    MERCHANT_TABLE_PARAM_VERSION + " TEXT" +
                    ");";

    //TABLE PINPAD
    public static final String PINPAD_TABLE_ID = "id";
    public static final String PINPAD_TABLE_DEVICE_NAME = "terminalName";
    public static final String PINPAD_TABlE_MAC_ADDRESS = "macAddress";
    public static final String PINPAD_TABLE_SERIAL_NUMBER = "serialNumber";
    public static final String PINPAD_TABlE_MERCHANT_ID = "merchantId";
    public static final String PINPAD_TABlE_MID = "MID";
    public static final String PINPAD_TABLE_TERMINAL_ID = "terminalId";
    public static final String PINPAD_TABLE_CURRENCIES = "currencies";
    public static final String PINPAD_TABLE_PARAMETERS = "parameters";
    public static final String PINPAD_TABLE_PARAM_VERSION = "paramVersion";
    public static final String PINPAD_TABLE_CA_KEY_VERSION = "caKeyVersion";
    public static final String PINPAD_TABLE_DEVICE_TYPE = "deviceType";
    public static final String PINPAD_TABLE_PARAM_REFRESH_TIME = "paramRefreshTime";
    /**
     * The pinpad id is the parent of the three per-user-terminal tables below, all declared ON
     * DELETE CASCADE, so deleting a pinpad row also removes its permission, transaction-type and
     * entry-mode rows.
     */
    private final String TABLE_PINPAD_CREATE_SQL =
            "CREATE TABLE " + PINPAD_TABLE_NAME + " (" +
                    PINPAD_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    PINPAD_TABLE_DEVICE_NAME + " TEXT," +
                    PINPAD_TABlE_MAC_ADDRESS + " TEXT," +
                    PINPAD_TABLE_SERIAL_NUMBER + " TEXT," +
                    PINPAD_TABlE_MERCHANT_ID + " TEXT, " +
                    PINPAD_TABlE_MID + " TEXT, " +
                    PINPAD_TABLE_TERMINAL_ID + " TEXT, " +
                    PINPAD_TABLE_CURRENCIES + " TEXT," +
                    PINPAD_TABLE_PARAMETERS + " TEXT," +
                    PINPAD_TABLE_CA_KEY_VERSION + " TEXT," +
                    PINPAD_TABLE_DEVICE_TYPE + " TEXT," +
                    PINPAD_TABLE_PARAM_REFRESH_TIME + " INTEGER" +
                    ");";

    //TABLE currency
    public static final String CURRENCY_CODE = "code";
    public static final String CURRENCY_CODE_ALPHA = "codeAlpha";
    public static final String CURRENCY_MINOR_UNIT = "minorUnit";
    public static final String CURRENCY_SYMBOL = "symbol";
    /**
     * The currency code is a TEXT primary key, so inserting a second row with the same code fails
     * rather than adding a duplicate.
     */
    private final String TABLE_CURRENCY_CREATE_SQL =
            "CREATE TABLE " + CURRENCY_TABLE_NAME + " (" +
                    CURRENCY_CODE + " TEXT NOT NULL UNIQUE PRIMARY KEY ," +
                    CURRENCY_CODE_ALPHA + " TEXT," +
                    CURRENCY_MINOR_UNIT + " INTEGER," +
                    CURRENCY_SYMBOL + " TEXT" +
                    ");";

    // TABLE transactionPreauthInfo
    public static final String TRANSACTION_PREAUTH_INFO_TRANSACTION_FK_ID = "transactionFkId";
    public static final String TRANSACTION_PREAUTH_INFO_CURRENT_AMOUNT = "currentAmount";
    public static final String TRANSACTION_PREAUTH_INFO_CURRENT_AMOUNT_IN_CARD_CURRENCY = "currentAmountInCardCurrency";
    public static final String TRANSACTION_PREAUTH_INFO_LAST_INCREMENTAL_DATE = "lastIncrementalDate";
    public static final String TRANSACTION_PREAUTH_INFO_COMPLETION_TIME = "completionTime";
    /**
     * The primary key is itself the foreign key, so there is at most one row per history
     * transaction; the reference has no ON DELETE action, so while foreign keys are on, deleting a
     * history row that still has a row here fails until this row is removed first.
     */
    private final String TABLE_DERIVED_TRANSACTION_INFO_CREATE_SQL =
            "CREATE TABLE " + TRANSACTION_PREAUTH_INFO_TABLE_NAME + " (" +
                    TRANSACTION_PREAUTH_INFO_TRANSACTION_FK_ID + " TEXT UNIQUE PRIMARY KEY NOT NULL," +
                    TRANSACTION_PREAUTH_INFO_CURRENT_AMOUNT + " INTEGER," +
                    TRANSACTION_PREAUTH_INFO_CURRENT_AMOUNT_IN_CARD_CURRENCY + " INTEGER," +
                    TRANSACTION_PREAUTH_INFO_LAST_INCREMENTAL_DATE + " INTEGER," +
                    TRANSACTION_PREAUTH_INFO_COMPLETION_TIME + " INTEGER," +
                    "FOREIGN KEY(" + TRANSACTION_PREAUTH_INFO_TRANSACTION_FK_ID + ") REFERENCES " + FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME + "(" + FINANCIAL_TRANSACTION_HISTORY_ID + ")" +
                    ");";


    // INDICES
    private final String CREATE_TABLE_TRANSACTION_HISTORY_INDEXES =
            "CREATE INDEX IF NOT EXISTS idx_transaction_id ON " + FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME + " (" + FINANCIAL_TRANSACTION_HISTORY_ID + " ASC); " +
                    "CREATE INDEX IF NOT EXISTS idx_transaction_completed_time ON " + FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME + " (" + FINANCIAL_TRANSACTION_HISTORY_COMPLETED_AT + " ASC); " +
                    "CREATE INDEX IF NOT EXISTS idx_transaction_host_time ON " + FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME + " (" + FINANCIAL_TRANSACTION_HISTORY_HOST_TRANSACTION_TIME + " ASC); " +
                    "CREATE INDEX IF NOT EXISTS idx_user_login ON " + FINANCIAL_TRANSACTION_HISTORY_TABLE_NAME + " (" + FINANCIAL_TRANSACTION_HISTORY_USER_LOGIN + " ASC); " +
                    "CREATE INDEX IF NOT EXISTS idx_currencies ON " + CURRENCY_TABLE_NAME + " (" + CURRENCY_CODE + " ASC); ";


    // Table TransactionTypes
    public static final String TRANSACTION_TYPE_NAME = "transactionType";
    /**
     * Lookup table whose rows are the only values the user and user-terminal transaction-type
     * tables may reference.
     */
    private final String TABLE_TRANSACTION_TYPE_CREATE_SQL =
            "CREATE TABLE " + TRANSACTION_TYPE_TABLE_NAME + " (" +
                    TRANSACTION_TYPE_NAME + " TEXT NOT NULL PRIMARY KEY" +
                    ");";

    /**
     * Seeds the lookup with seven TransactionType enum names, so referencing rows must store
     * name() strings; a new enum constant has to be added here for fresh installs and through an
     * upgrade script for existing databases, or rows using it fail the foreign-key check.
     */
    private final String TABLE_TRANSACTION_TYPE_FILL_UP = "INSERT INTO " + TRANSACTION_TYPE_TABLE_NAME +
            " (" + TRANSACTION_TYPE_NAME + ") VALUES " +
            "('" + TransactionType.VOID.name() + "')," +
            "('" + TransactionType.REFUND.name() + "')," +
            "('" + TransactionType.PREAUTH_VOID.name() + "')," +
            "('" + TransactionType.COMPLETION.name() + "')," +
            "('" + TransactionType.INCREMENTAL.name() + "')," +
            "('" + TransactionType.PREAUTH.name() + "')," +
            "('" + TransactionType.SALE.name() + "');";


    // Table User transaction types
    public static final String USER_TRANSACTION_TYPES_USER_ID = "userId";
    public static final String USER_TRANSACTION_TYPES_TRANSACTION_TYPE = "transactionType";
    /**
     * The composite primary key rejects a second row for the same user and transaction type; the
     * user side references user.id, not the login used by the history table.
     */
    private final String TABLE_USERS_TO_TRANSACTION_TYPES_CREATE_SQL =
            "CREATE TABLE " + USER_TRANSACTION_TYPES_TABLE_NAME + " (" +
                    USER_TRANSACTION_TYPES_USER_ID + " INTEGER NOT NULL, " +
                    USER_TRANSACTION_TYPES_TRANSACTION_TYPE + " TEXT NOT NULL, " +
                    "FOREIGN KEY(" + USER_TRANSACTION_TYPES_USER_ID + ") REFERENCES " + USER_TABLE_NAME + "(" + USER_TABLE_ID + "), " +
                    "FOREIGN KEY(" + USER_TRANSACTION_TYPES_TRANSACTION_TYPE + ") REFERENCES " + TRANSACTION_TYPE_TABLE_NAME + "(" + TRANSACTION_TYPE_NAME + ")," +
                    "PRIMARY KEY (" + USER_TRANSACTION_TYPES_USER_ID + "," +
                    USER_TRANSACTION_TYPES_TRANSACTION_TYPE + ")" +
                    ");";


    //TABLE EntryModes
    public static final String ENTRY_MODE_NAME = "entryMode";
    private final String TABLE_ENTRY_MODE_CREATE_SQL =
            "CREATE TABLE " + ENTRY_MODE_TABLE_NAME + " (" +
                    ENTRY_MODE_NAME + " TEXT NOT NULL PRIMARY KEY" +
                    ");";

    /**
     * Seeds the entry-mode lookup with seven EntryMode enum names; as with transaction types, only
     * these strings can appear in the per-user-terminal entry-mode rows.
     */
    private final String TABLE_ENTRY_MODE_FILL_UP = "INSERT INTO " + ENTRY_MODE_TABLE_NAME +
            " (" + ENTRY_MODE_NAME + ") VALUES " +
            "('" + EntryMode.ICC.name() + "')," +
            "('" + EntryMode.MAGSTRIPE.name() + "')," +
            "('" + EntryMode.MAGSTRIPE_FALLBACK.name() + "')," +
            "('" + EntryMode.CONTACTLESS_ICC.name() + "')," +
            "('" + EntryMode.KEY_ENTERED.name() + "')," +
            "('" + EntryMode.CONTACTLESS_MSD.name() + "')," +
            "('" + EntryMode.TERMINAL_NOT_USED.name() + "');";


    // Table User terminal permissions
    public static final String USER_TERMINAL_PERMISSIONS_DEVICE_ID = "deviceId";
    public static final String USER_TERMINAL_PERMISSIONS_USER_ID = "userId";
    public static final String USER_TERMINAL_PERMISSIONS_DCC_ELIGIBLE = "dccEligible";
    public static final String USER_TERMINAL_PERMISSIONS_LAST_REFRESH_TIME = "lastRefreshTime";

    /**
     * One row per user and pinpad pair; dccEligible is NOT NULL, so every insert has to supply it.
     */
    private final String TABLE_USER_DEVICE_PERMISSIONS_CREATE_SQL =
            "CREATE TABLE " + USER_TERMINAL_PERMISSIONS_TABLE_NAME + " (" +
                    USER_TERMINAL_PERMISSIONS_USER_ID + " INTEGER NOT NULL," +
                    USER_TERMINAL_PERMISSIONS_DEVICE_ID + " INTEGER NOT NULL," +
                    USER_TERMINAL_PERMISSIONS_DCC_ELIGIBLE + " INTEGER NOT NULL," +
                    USER_TERMINAL_PERMISSIONS_LAST_REFRESH_TIME + " INTEGER," +
                    "FOREIGN KEY(" + USER_TERMINAL_PERMISSIONS_USER_ID + ") REFERENCES " + USER_TABLE_NAME + "(" + USER_TABLE_ID + ")," +
                    "FOREIGN KEY(" + USER_TERMINAL_PERMISSIONS_DEVICE_ID + ") REFERENCES " + PINPAD_TABLE_NAME + "(" + PINPAD_TABLE_ID + ") ON DELETE CASCADE," +
                    "PRIMARY KEY (" + USER_TERMINAL_PERMISSIONS_USER_ID + "," +
                    USER_TERMINAL_PERMISSIONS_DEVICE_ID + ")" +
                    ");";

    // Table User deviceId transaction types
    public static final String USER_TERMINAL_TRANSACTION_TYPE_DEVICE_ID = "deviceId";
    public static final String USER_TERMINAL_TRANSACTION_TYPE_USER_ID = "userId";
    public static final String USER_TERMINAL_TRANSACTION_TYPE_TRANSACTION_TYPE = "transactionType";
    /**
     * The three-column primary key lets a user hold several transaction types on one pinpad, but
     * each combination only once.
     */
    private final String TABLE_USER_DEVICE_TO_TRANSACTION_TYPES_CREATE_SQL =
            "CREATE TABLE " + USER_TERMINAL_TRANSACTION_TYPE_TABLE_NAME + " (" +
                    USER_TERMINAL_TRANSACTION_TYPE_USER_ID + " INTEGER NOT NULL, " +
                    USER_TERMINAL_TRANSACTION_TYPE_DEVICE_ID + " INTEGER NOT NULL, " +
                    USER_TERMINAL_TRANSACTION_TYPE_TRANSACTION_TYPE + " TEXT NOT NULL, " +
                    "FOREIGN KEY(" + USER_TERMINAL_TRANSACTION_TYPE_USER_ID + ") REFERENCES " + USER_TABLE_NAME + "(" + USER_TABLE_ID + ")," +
                    "FOREIGN KEY(" + USER_TERMINAL_TRANSACTION_TYPE_DEVICE_ID + ") REFERENCES " + PINPAD_TABLE_NAME + "(" + PINPAD_TABLE_ID + ") ON DELETE CASCADE," +
                    "FOREIGN KEY(" + USER_TERMINAL_TRANSACTION_TYPE_TRANSACTION_TYPE + ") REFERENCES " + TRANSACTION_TYPE_TABLE_NAME + "(" + TRANSACTION_TYPE_NAME + ")," +
                    "PRIMARY KEY (" + USER_TERMINAL_TRANSACTION_TYPE_USER_ID + "," +
                    USER_TERMINAL_TRANSACTION_TYPE_DEVICE_ID + "," +
                    USER_TERMINAL_TRANSACTION_TYPE_TRANSACTION_TYPE + ")" +
                    ");";


    // Table User deviceId entry Mode
    public static final String USER_TERMINAL_ENTRY_MODE_DEVICE_ID = "deviceId";
    public static final String USER_TERMINAL_ENTRY_MODE_USER_ID = "userId";
    public static final String USER_TERMINAL_ENTRY_MODE_ENTRY_MODE_NAME = "entryMode";
    /**
     * Same layout as the transaction-type table above, with the entry mode checked against the
     * entryModes lookup.
     */
    private final String TABLE_USER_DEVICE_TO_ENTRY_MODE_CREATE_SQL =
            "CREATE TABLE " + USER_TERMINAL_ENTRY_MODE_TABLE_NAME + " (" +
                    USER_TERMINAL_ENTRY_MODE_USER_ID + " INTEGER NOT NULL, " +
                    USER_TERMINAL_ENTRY_MODE_DEVICE_ID + " INTEGER NOT NULL, " +
                    USER_TERMINAL_ENTRY_MODE_ENTRY_MODE_NAME + " TEXT NOT NULL, " +
                    "FOREIGN KEY(" + USER_TERMINAL_ENTRY_MODE_USER_ID + ") REFERENCES " + USER_TABLE_NAME + "(" + USER_TABLE_ID + ")," +
                    "FOREIGN KEY(" + USER_TERMINAL_ENTRY_MODE_DEVICE_ID + ") REFERENCES " + PINPAD_TABLE_NAME + "(" + PINPAD_TABLE_ID + ") ON DELETE CASCADE," +
                    "FOREIGN KEY(" + USER_TERMINAL_ENTRY_MODE_ENTRY_MODE_NAME + ") REFERENCES " + ENTRY_MODE_TABLE_NAME + "(" + ENTRY_MODE_NAME + ")," +
                    "PRIMARY KEY (" + USER_TERMINAL_ENTRY_MODE_USER_ID + "," +
                    USER_TERMINAL_ENTRY_MODE_DEVICE_ID + "," +
                    USER_TERMINAL_ENTRY_MODE_ENTRY_MODE_NAME + ")" +
                    ");";


    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it decides when the shared
     * connection is opened and closed.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Set only while the counter is above zero; otherwise null.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Kept so that upgrade and destroy scripts can be read from the application assets.
     */
    private Context context;

    /**
     * Private so instances come only from getInstance; the null factory gives the default cursors.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot each build a helper; the context passed on the first call
     * is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Only drops the static reference, without touching the old helper or its connection; the next
     * getInstance builds a fresh helper.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * getWritableDatabase creates or upgrades the file on first use, which invokes onConfigure and
     * then onCreate or onUpgrade. Example: open, open, close leaves the counter at 1 and the
     * connection open; the next close takes it to 0 and closes it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Calls must balance openDatabase: an extra close drives the counter below zero without
     * closing anything, after which the next openDatabase reaches 0 instead of 1 and returns the
     * null field.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.setForeignKeyConstraintsEnabled(true);
        } else {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }

    /**
     * The currency table is created before the index statements because one index is built on it;
     * each lookup table is seeded right after its CREATE, so the enum values exist before any
     * referencing row can be inserted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_USER_CREATE_SQL);
        db.execSQL(TABLE_HISTORY_CREATE_SQL);
        db.execSQL(TABLE_MERCHANT_CREATE_SQL);
        db.execSQL(TABLE_PINPAD_CREATE_SQL);
        db.execSQL(TABLE_CURRENCY_CREATE_SQL);
        db.execSQL(TABLE_DERIVED_TRANSACTION_INFO_CREATE_SQL);
        // execSQL runs a single statement, so the index string is split on semicolons. The string
        // ends with "; ", so the last piece is a lone space that trims to empty and is skipped.
        for (String statement : CREATE_TABLE_TRANSACTION_HISTORY_INDEXES.split(";")) {
            if (!TextUtils.isEmpty(statement.trim())) {
                db.execSQL(statement);
            }
        }
        db.execSQL(TABLE_TRANSACTION_TYPE_CREATE_SQL);
        db.execSQL(TABLE_TRANSACTION_TYPE_FILL_UP);
        db.execSQL(TABLE_USERS_TO_TRANSACTION_TYPES_CREATE_SQL);
        db.execSQL(TABLE_ENTRY_MODE_CREATE_SQL);
        db.execSQL(TABLE_ENTRY_MODE_FILL_UP);
        db.execSQL(TABLE_USER_DEVICE_PERMISSIONS_CREATE_SQL);
        db.execSQL(TABLE_USER_DEVICE_TO_TRANSACTION_TYPES_CREATE_SQL);
        db.execSQL(TABLE_USER_DEVICE_TO_ENTRY_MODE_CREATE_SQL);
    }

    /**
     * Versions below 11 are wiped and rebuilt, then the loop still runs the scripts from 11
     * upward. Example: old 25, new 27 runs from_25_to_26.sql then from_26_to_27.sql; old 9
     * rebuilds and then runs the sixteen scripts from_11_to_12 through from_26_to_27. A missing
     * script makes readAndExecuteSQLScript throw, which aborts the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 11) {
            cleanDatabase(db);
            onCreate(db);
            oldVersion = 11;
        }
        for (int i = oldVersion; i < newVersion; i++) {
            loadAndExecuteUpgradeScript(db, i, i + 1);
        }
    }

    /**
     * Any downgrade discards all stored data and rebuilds the schema from the create statements,
     * without running any script.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cleanDatabase(db);
        onCreate(db);
    }

    /**
     * A null or empty name is rejected up front. An IOException while opening or reading the
     * asset, including a missing file, is rethrown unchecked through Throwables.propagate. The
     * reader is closed in finally, and a failure to close is only logged. The reader decodes with
     * the platform default charset.
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName) {
        // To check if the filename is correct
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name cannot be null");
        }

        AssetManager assetManager = ctx.getAssets();
        BufferedReader inSql = null;
        try {
            InputStream inputStream = assetManager.open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            inSql = new BufferedReader(inputStreamReader);
            executeSQLScript(db, inSql);
        } catch (IOException e) {
            Throwables.propagate(e);
        } finally {
            if (null != inSql) {
                try {
                    inSql.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException:", e);
                }
            }
        }
    }

    /**
     * Lines are collected until one ends with ";", then the collected text runs as one statement.
     * The newline kept after each line ends any "--" comment before the next line. Example: "ALTER
     * TABLE x" followed by "ADD COLUMN y INTEGER;" runs as one statement. A line whose ";" is
     * followed by spaces or a comment does not end the statement, so it is merged with the
     * following lines, and any text after the last ";" is never executed.
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader inSql) throws IOException {
        String line;
        StringBuilder sqlStatement = new StringBuilder();

        while ((line = inSql.readLine()) != null) {
            sqlStatement.append(line).append("\n");

            // SQL statement finished -> execute it now
            if (line.endsWith(";")) {
                db.execSQL(sqlStatement.toString());
                sqlStatement = new StringBuilder();
            }
        }
    }

    private void loadAndExecuteUpgradeScript(SQLiteDatabase db, int fromVersion, int toVersion) {
        // Locale.US keeps the version numbers as ASCII digits whatever the device locale, so the
        // name always matches the asset file.
        String fileName = String.format(Locale.US, "from_%d_to_%d.sql", fromVersion, toVersion);
        readAndExecuteSQLScript(db, context, fileName);
    }

    /**
     * Callers run onCreate right after this, and the create statements have no IF NOT EXISTS, so
     * destroy_database.sql has to drop every table onCreate creates or the rebuild fails.
     */
    private void cleanDatabase(SQLiteDatabase db) {
        readAndExecuteSQLScript(db, context, "destroy_database.sql");
    }
}

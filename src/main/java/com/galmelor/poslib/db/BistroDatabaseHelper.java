/*
 * Owns the app's single SQLite database. It picks or creates the database file name, hands out one
 * shared helper instance, builds the schema on first run and migrates schema versions 463 to 480
 * up to 481. On creation, the generated tables come first, then the order triggers that move
 * finished orders into history, then the indexes. Upgrades chain small migration steps whose order
 * matters, because later steps copy columns that earlier steps add. The static accessors share the
 * inherited instance and db fields, so release or deleteDatabase must run before getInstance can
 * open a differently named file.
 */
package com.galmelor.poslib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.sql.SQLException;
import java.util.UUID;

import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.TableUtils;

/**
 * Migration helpers work on the database handed to onCreate or onUpgrade as a parameter. Only
 * getDatebase, getLastSyncOrder and setUpPragma reach the database through the shared static side.
 */
public class BistroDatabaseHelper extends WelroRiaDatabaseHelper implements Constants {

    public static final String TAG = BistroDatabaseHelper.class.getName();

    /**
     * After an order row is inserted, flags that same row (matched on new.id) as history when it
     * is both taken and paid. The enum constants are spliced into the SQL as quoted text, so the
     * stored column values must match their string form.
     */
    public static final String INSERT_OPEN_ORDER_TAKEN_TRIGGER = "CREATE TRIGGER insert_open_order_1 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND progress_status = '" + ProgressStatus.taken + "' AND status = '" + Status.paid + "'; END;";

    /**
     * Applies the taken-and-paid rule after every update of an order row, so an order that becomes
     * taken and paid later is flagged too. No trigger here ever sets is_history back to 0.
     */
    public static final String UPDATE_OPEN_ORDER_TAKEN_TRIGGER = "CREATE TRIGGER update_open_order_1 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND progress_status = '" + ProgressStatus.taken + "' AND status = '" + Status.paid + "'; END;";

    /**
     * Rejected orders go to history whatever their payment status.
     */
    public static final String INSERT_OPEN_ORDER_REJECTED_TRIGGER = "CREATE TRIGGER insert_open_order_2 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND progress_status = '" + ProgressStatus.rejected + "'; END;";

    /**
     * Update twin of the rejected rule, so an order rejected after it was inserted is flagged too.
     */
    public static final String UPDATE_OPEN_ORDER_REJECTED_TRIGGER = "CREATE TRIGGER update_open_order_2 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND progress_status = '" + ProgressStatus.rejected + "'; END;";

    /**
     * Refunded orders go to history whatever their progress status.
     */
    public static final String INSERT_OPEN_ORDER_REFUNDED_TRIGGER = "CREATE TRIGGER insert_open_order_3 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.refunded + "'; END;";

    public static final String UPDATE_OPEN_ORDER_REFUNDED_TRIGGER = "CREATE TRIGGER update_open_order_3 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.refunded + "'; END;";

    /**
     * Orders with status deposit go to history on insert, whatever their progress status.
     */
    public static final String INSERT_OPEN_ORDER_DEPOSIT_TRIGGER = "CREATE TRIGGER insert_open_order_4 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.deposit + "'; END;";

    public static final String UPDATE_OPEN_ORDER_DEPOSIT_TRIGGER = "CREATE TRIGGER update_open_order_4 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.deposit + "'; END;";

    /**
     * Deposit-cancelled orders go to history on insert.
     */
    public static final String INSERT_OPEN_ORDER_DEPOSIT_CANCELLED_TRIGGER = "CREATE TRIGGER insert_open_order_6 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.deposit_cancelled + "'; END;";

    public static final String UPDATE_OPEN_ORDER_DEPOSIT_CANCELLED_TRIGGER = "CREATE TRIGGER update_open_order_6 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.deposit_cancelled + "'; END;";

    /**
     * Orders with the paid-refundable-deposit status go to history on insert.
     */
    public static final String INSERT_OPEN_ORDER_PAID_REFUNDABLE_DEPOSIT_TRIGGER = "CREATE TRIGGER insert_open_order_7 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.paid_refundable_deposit + "'; END;";

    public static final String UPDATE_OPEN_ORDER_PAID_REFUNDABLE_DEPOSIT_TRIGGER = "CREATE TRIGGER update_open_order_7 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.paid_refundable_deposit + "'; END;";

    /**
     * Orders with the refunded-refundable-deposit status go to history on insert.
     */
    public static final String INSERT_OPEN_ORDER_REFUNDED_REFUNDABLE_DEPOSIT_TRIGGER = "CREATE TRIGGER insert_open_order_8 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.refunded_refundable_deposit + "'; END;";

    public static final String UPDATE_OPEN_ORDER_REFUNDED_REFUNDABLE_DEPOSIT_TRIGGER = "CREATE TRIGGER update_open_order_8 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND status = '" + Status.refunded_refundable_deposit + "'; END;";

    /**
     * 481 is the schema version. onUpgrade migrates only when newVersion is 481, so changing this
     * number without adding matching branches sends every upgrade to recreateDatabase.
     */
    public BistroDatabaseHelper(Context context, String name) {
        super(context, name, null, 481);
    }

    /**
     * Clears the stored database name and the preferences first, so the next
     * getOrCreateDatabaseName makes a fresh name. The file itself is deleted only while an
     * instance is held, because its name is taken from that instance; release then closes and
     * drops both handles.
     */
    public static void deleteDatabase(POSlibApp app) {
        PBLPreferencesUtils.removeCurrentDBName();
        Preferences.removePreferences();

        if (instance != null) {
            app.deleteDatabase(instance.getDatabaseName());
            release();
        }
    }

    /**
     * Returns the shared database only when a helper instance exists and its connection is open. A
     * released or closed database gives null, which callers such as getLastSyncOrder must check.
     */
    public static SQLiteDatabase getDatebase() {
        if (instance != null) {
            SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {
                return db;
            }
        }
        return null;
    }

    /**
     * Creates the helper on the first call, naming its file through getOrCreateDatabaseName. Later
     * calls return the same object and ignore their context, so the file name stays fixed until
     * release clears the instance.
     */
    public static BistroDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BistroDatabaseHelper(context, getOrCreateDatabaseName());
        }
        return (BistroDatabaseHelper) instance;
    }

    /**
     * True before the first getInstance call and again after release or deleteDatabase has cleared
     * the instance.
     */
    public static boolean isReleased() {
        return instance == null;
    }

    /**
     * Reuses the name saved in preferences. When none is saved, it builds a 36-character random
     * UUID followed by .db, saves it and returns it, so later calls keep opening the same file
     * until deleteDatabase removes the saved name.
     */
    public static String getOrCreateDatabaseName() {
        String currentDBName = PBLPreferencesUtils.getCurrentDBName();
        if (currentDBName == null) {
            currentDBName = UUID.randomUUID() + ".db";
            PBLPreferencesUtils.putCurrentDBName(currentDBName);
        }
        return currentDBName;
    }

    /**
     * Closes the database handle before the helper, then nulls both static fields, so isReleased
     * reports true and the next getInstance builds a new helper.
     */
    public static void release() {
        if (instance != null) {
            db.close();
            instance.close();
            db = null;
            instance = null;
        }
    }

    /**
     * Creates deligoo_orders without IF NOT EXISTS, so it needs a schema that lacks this table.
     * Only the 464 and 463 upgrade paths call it.
     */
    public final void createDeligooOrdersTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE deligoo_orders ('order_status' TEXT ,'external_deligoo_order_id' TEXT ,'order_id' TEXT ,'pickup_at' TEXT ,'canceled' INTEGER ,'canceled_reason' TEXT ,'returned' INTEGER ,'returned_reason' TEXT ,'kind' TEXT ,'secret' TEXT ,'state' TEXT ,'id' TEXT  PRIMARY KEY  NOT NULL ,'_id' INTEGER  NOT NULL  DEFAULT 1,'created_at' INTEGER  NOT NULL ,'updated_at' INTEGER  NOT NULL ,'sync_record_last_update' INTEGER ,'sync_order_column' INTEGER ,'active' INTEGER );");
    }

    /**
     * Adds hide_on_public_menu, defaulting to 0, to five menu tables, then zeroes
     * sync_order_column in each, so getLastSyncOrder reports 0 for them. Each ALTER fails if the
     * column already exists. This step must run before recreateMealSizesTable, whose copy reads
     * meal_sizes.hide_on_public_menu.
     */
    public final void addHideOnPublicMenuColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE categories ADD COLUMN hide_on_public_menu INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE items ADD COLUMN hide_on_public_menu INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE item_sets ADD COLUMN hide_on_public_menu INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE meal_sizes ADD COLUMN hide_on_public_menu INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE ingredients ADD COLUMN hide_on_public_menu INTEGER DEFAULT 0;");
        db.execSQL("UPDATE categories SET sync_order_column=0;");
        db.execSQL("UPDATE items SET sync_order_column=0;");
        db.execSQL("UPDATE item_sets SET sync_order_column=0;");
        db.execSQL("UPDATE meal_sizes SET sync_order_column=0;");
        db.execSQL("UPDATE ingredients SET sync_order_column=0;");
    }

    /**
     * Adds included_in_price, defaulting to 0. The watermark of item_recommendations is reset
     * separately by resetItemRecommendationsSyncOrder, which the upgrade paths run right after
     * this step.
     */
    public final void addIncludedInPriceColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE item_recommendations ADD COLUMN included_in_price INTEGER DEFAULT 0;");
    }

    /**
     * Adds two nullable REAL limits with no default, so existing card types read NULL for both.
     * The table's sync_order_column is then zeroed.
     */
    public final void addLoyaltyCardPaymentLimitColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE loyalty_card_types ADD COLUMN monthly_payment_limit REAL;");
        db.execSQL("ALTER TABLE loyalty_card_types ADD COLUMN daily_payment_limit REAL;");
        db.execSQL("UPDATE loyalty_card_types SET sync_order_column=0;");
    }

    /**
     * Adds a nullable INTEGER to orders. This is the last step of every upgrade branch and the
     * only step for version 480.
     */
    public final void addProgressStatusUpdatedAtColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE orders ADD COLUMN progress_status_updated_at INTEGER;");
    }

    /**
     * Adds skip_closed_price_items, defaulting to 0, to both discounts and applied_discounts, then
     * resets the sync watermark of both tables to 0.
     */
    public final void addSkipClosedPriceItemsColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE discounts ADD COLUMN skip_closed_price_items INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE applied_discounts ADD COLUMN skip_closed_price_items INTEGER DEFAULT 0;");
        db.execSQL("UPDATE discounts SET sync_order_column=0;");
        db.execSQL("UPDATE applied_discounts SET sync_order_column=0;");
    }

    /**
     * Same pattern as the closed-price step for skip_other_discount. It fails if either table
     * already has the column.
     */
    public final void addSkipOtherDiscountColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE discounts ADD COLUMN skip_other_discount INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE applied_discounts ADD COLUMN skip_other_discount INTEGER DEFAULT 0;");
        db.execSQL("UPDATE discounts SET sync_order_column=0;");
        db.execSQL("UPDATE applied_discounts SET sync_order_column=0;");
    }

    /**
     * Returns the highest sync_order_column in tableName, optionally counting only rows with
     * is_read_only = 0. The table name is concatenated into the SQL, so it must be a real table
     * name. A table whose rows were all zeroed by a migration yields 0, and with no open database
     * the default of 0 is returned without a query.
     */
    public long getLastSyncOrder(String tableName, boolean isExcludeReadOnly) {
        long lastSyncOrder = 0;

        String selectMaxSyncOrderColumnQuery = "SELECT MAX(sync_order_column) AS max_sync FROM " + tableName;
        if (isExcludeReadOnly) {
            selectMaxSyncOrderColumnQuery += " WHERE is_read_only = 0";
        }
        SQLiteDatabase db = BistroDatabaseHelper.getDatebase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectMaxSyncOrderColumnQuery, null);
            // MAX is an aggregate, so the query yields one row even for an empty table, where the
            // value read is NULL.
            if (cursor.moveToFirst()) {
                lastSyncOrder = cursor.getLong(0);
            }
            cursor.close();
        }
        return lastSyncOrder;
    }

    // Adds the voucher_name column when selecting it fails
    public final void ensureVoucherNameColumn(SQLiteDatabase db) {
        // Probes by selecting the column. Try-with-resources closes the cursor on success, and any
        // exception, not only a missing column, leads to addVoucherNameColumn. Only the 476 path
        // uses this probe; 475 and older add the column outright.
        try (Cursor ignored = db.rawQuery("SELECT voucher_name FROM applied_discounts", null)) {
            Log.d(TAG, "checkVoucherCode success");
        } catch (Exception e) {
            Log.e(TAG, "Migrating missing field", e);
            addVoucherNameColumn(db);
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a schema that already has these
     * indexes changes nothing. Each index pairs a lookup key with active.
     */
    public final void createCartIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS carts_index_status_active ON carts(status, active);");

        db.execSQL("CREATE INDEX IF NOT EXISTS cart_items_index_cart_id_active ON cart_items(cart_id, active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS cart_items_ingredients_index_cart_item_id_active ON cart_items_ingredients(cart_item_id, active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS cart_discounts_index_cart_id_active ON cart_discounts(cart_id, active);");
    }

    /**
     * Only onCreate calls this. The first statement has no IF NOT EXISTS, so it fails if
     * load_user_alert_task already exists, while the other indexes are skipped when present.
     */
    public final void createOrderIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX load_user_alert_task ON user_notifications ( channel, sender_user_id, notification_type, receiver_user_id, active);");

        db.execSQL("CREATE INDEX IF NOT EXISTS  order_items_index_notes_item ON order_items(item_id, active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS  order_items_index_notes_item_set ON order_items(item_set_id, active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS  order_items_index_kitchen ON order_items(order_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS  driver_schedule_index ON driver_schedules(active, client_id);");
    }

    /**
     * Installs sixteen triggers, an insert twin and an update twin for each of eight rules, and
     * every one marks the touched order row as history. The triggers are created without IF NOT
     * EXISTS, so orders must have none of these names yet, as on a freshly created schema.
     */
    public final void createOpenOrderTriggers(SQLiteDatabase db) {
        db.execSQL(INSERT_OPEN_ORDER_TAKEN_TRIGGER);
        db.execSQL(UPDATE_OPEN_ORDER_TAKEN_TRIGGER);

        db.execSQL(INSERT_OPEN_ORDER_REJECTED_TRIGGER);
        db.execSQL(UPDATE_OPEN_ORDER_REJECTED_TRIGGER);

        db.execSQL(INSERT_OPEN_ORDER_REFUNDED_TRIGGER);
        db.execSQL(UPDATE_OPEN_ORDER_REFUNDED_TRIGGER);

        db.execSQL(INSERT_OPEN_ORDER_DEPOSIT_TRIGGER);
        db.execSQL(UPDATE_OPEN_ORDER_DEPOSIT_TRIGGER);

        // Rule 5 has no constant: any order row saved with active = 0 goes to history whatever its
        // status.
        db.execSQL("CREATE TRIGGER update_open_order_5 AFTER UPDATE ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND active =0; END;");
        db.execSQL("CREATE TRIGGER insert_open_order_5 AFTER INSERT ON orders BEGIN UPDATE orders SET is_history =1 WHERE id=new.id AND active =0; END;");

        // Rules 5 to 8 create the update trigger before the insert trigger, unlike rules 1 to 4.
        // Each CREATE TRIGGER is independent, so this order has no effect.
        db.execSQL(UPDATE_OPEN_ORDER_DEPOSIT_CANCELLED_TRIGGER);
        db.execSQL(INSERT_OPEN_ORDER_DEPOSIT_CANCELLED_TRIGGER);

        db.execSQL(UPDATE_OPEN_ORDER_PAID_REFUNDABLE_DEPOSIT_TRIGGER);
        db.execSQL(INSERT_OPEN_ORDER_PAID_REFUNDABLE_DEPOSIT_TRIGGER);

        db.execSQL(UPDATE_OPEN_ORDER_REFUNDED_REFUNDABLE_DEPOSIT_TRIGGER);
        db.execSQL(INSERT_OPEN_ORDER_REFUNDED_REFUNDABLE_DEPOSIT_TRIGGER);
    }

    /**
     * Adds ask_for_client_card, defaulting to 0, to items and item_sets, then zeroes both
     * watermarks.
     */
    public final void addAskForClientCardColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE items ADD COLUMN ask_for_client_card INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE item_sets ADD COLUMN ask_for_client_card INTEGER DEFAULT 0;");
        db.execSQL("UPDATE items SET sync_order_column=0;");
        db.execSQL("UPDATE item_sets SET sync_order_column=0;");
    }

    /**
     * Adds is_card_remind, defaulting to 0, to orders. Paths from 472 and older run it.
     */
    public final void addIsCardRemindColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE orders ADD COLUMN is_card_remind INTEGER DEFAULT 0;");
    }

    /**
     * Renames the existing table first because the new table needs the name. The new
     * cart_discounts starts empty, and the previous rows remain under cart_discounts_old. Only the
     * 463 path runs this step.
     */
    public final void recreateCartDiscountsTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE cart_discounts RENAME TO cart_discounts_old;");

        db.execSQL(
                "CREATE TABLE cart_discounts ('cart_item_id' TEXT ,'cart_id' TEXT  NOT NULL ,'name' TEXT  NOT NULL ,'discount_id' TEXT ,'discount_type' TEXT ,'discount_source' TEXT  NOT NULL ,'percent' REAL ,'amount' REAL ,'calculations_base' TEXT  NOT NULL ,'value' REAL  NOT NULL ,'increase' INTEGER  NOT NULL  DEFAULT 0,'is_synced' INTEGER  NOT NULL  DEFAULT 0,'is_read_only' INTEGER  NOT NULL  DEFAULT 0,'source' TEXT  DEFAULT 'terminal','id' TEXT  PRIMARY KEY  NOT NULL ,'_id' INTEGER  NOT NULL  DEFAULT 1,'created_at' INTEGER  NOT NULL ,'updated_at' INTEGER  NOT NULL ,'sync_record_last_update' INTEGER ,'sync_order_column' INTEGER ,'active' INTEGER );");

    }

    /**
     * Creates every generated table first, then the triggers and indexes that need orders,
     * order_items and the other tables to exist. A checked SQLException from the table generator
     * is logged and rethrown unchecked, so opening the database fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "creating new database schema");
        try {
            TableUtils.createTables(db);
            createOpenOrderTriggers(db);
            createOrderIndexes(db);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Each branch handles one starting version and runs, in order, every step between it and 481.
     * Most branches repeat the branch above with one step added, but 476 probes for voucher_name
     * while 475 and older add it unconditionally. From 477, for example, the path creates the
     * stava tables, the cart indexes, the skip_other_discount columns and
     * progress_status_updated_at.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "OldVersion: " + oldVersion + ", newVersion: " + newVersion);
        if (oldVersion == 480 && newVersion == 481) {
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 479 && newVersion == 481) {
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 478 && newVersion == 481) {
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 477 && newVersion == 481) {
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 476 && newVersion == 481) {
            // The voucher_name column may or may not exist at 476, so this path probes before
            // adding it.
            ensureVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 475 && newVersion == 481) {
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 474 && newVersion == 481) {
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 473 && newVersion == 481) {
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 472 && newVersion == 481) {
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 471 && newVersion == 481) {
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 470 && newVersion == 481) {
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 469 && newVersion == 481) {
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 468 && newVersion == 481) {
            resetItemRecommendationsSyncOrder(db);
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 467 && newVersion == 481) {
            addIncludedInPriceColumn(db);
            resetItemRecommendationsSyncOrder(db);
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 466 && newVersion == 481) {
            addIncludedInPriceColumn(db);
            addLoyaltyCardPaymentLimitColumns(db);
            resetItemRecommendationsSyncOrder(db);
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 465 && newVersion == 481) {
            addIncludedInPriceColumn(db);
            addLoyaltyCardPaymentLimitColumns(db);
            // Must precede recreateMealSizesTable: its copy selects hide_on_public_menu from the
            // old meal_sizes table, and the copy fails if that column is missing.
            addHideOnPublicMenuColumns(db);
            resetItemRecommendationsSyncOrder(db);
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 464 && newVersion == 481) {
            addIncludedInPriceColumn(db);
            addLoyaltyCardPaymentLimitColumns(db);
            addHideOnPublicMenuColumns(db);
            createDeligooOrdersTable(db);
            resetItemRecommendationsSyncOrder(db);
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else if (oldVersion == 463 && newVersion == 481) {
            addIncludedInPriceColumn(db);
            addLoyaltyCardPaymentLimitColumns(db);
            addHideOnPublicMenuColumns(db);
            createDeligooOrdersTable(db);
            // Unique to the 463 path, and placed after deligoo_orders is created.
            recreateCartDiscountsTable(db);
            resetItemRecommendationsSyncOrder(db);
            addSkipClosedPriceItemsColumns(db);
            recreateMealSizesTable(db);
            addAskForClientCardColumns(db);
            addIsCardRemindColumn(db);
            addVoucherCodeColumns(db);
            resetDisabledModulesSyncOrder(db);
            addVoucherNameColumn(db);
            createStavaTables(db);
            createCartIndexes(db);
            addSkipOtherDiscountColumns(db);
            addProgressStatusUpdatedAtColumn(db);
        } else {
            // Any starting version not listed, including anything below 463, or any newVersion
            // other than 481, rebuilds the schema from scratch and loses all stored rows.
            recreateDatabase(db);
        }
    }

    /**
     * Rebuilds meal_sizes and barcode_infos by renaming, creating, copying and dropping. Paths
     * from 470 and older run this step after the migrations that add columns it copies.
     */
    public final void recreateMealSizesTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE meal_sizes RENAME TO meal_sizes_old;");

        db.execSQL(
                "CREATE TABLE meal_sizes ('size' TEXT ,'other_name' TEXT ,'barcode' TEXT ,'supplier_code' TEXT ,'service_name' TEXT ,'price' REAL ,'service_price' REAL ,'min_price' REAL ,'max_price' REAL ,'stock_quantity' REAL ,'default_quantity' REAL ,'position' INTEGER ,'smart_schank_plu' INTEGER ,'sku' INTEGER ,'free_ingredient_count' INTEGER ,'loyalty_card_points' REAL ,'regular' INTEGER  DEFAULT 0,'hide_on_menu' INTEGER  DEFAULT 0,'hide_on_public_menu' INTEGER  DEFAULT 0,'item_id' TEXT ,'item_set_id' TEXT ,'menu_id' TEXT ,'meal_size_type_id' TEXT ,'points_price' REAL ,'paid_in_advance' INTEGER  DEFAULT 0,'optimal_quantity' REAL ,'minimum_quantity' REAL ,'kekemeke_card_id' TEXT ,'kekemeke_card_points' INTEGER ,'id' TEXT  PRIMARY KEY  NOT NULL ,'_id' INTEGER  NOT NULL  DEFAULT 1,'created_at' INTEGER  NOT NULL ,'updated_at' INTEGER  NOT NULL ,'sync_record_last_update' INTEGER ,'sync_order_column' INTEGER ,'active' INTEGER );");


        // INSERT without a column list fills columns by position, so this select list must follow
        // the new table's column order exactly. Every listed column must exist in meal_sizes_old.
        db.execSQL("INSERT INTO meal_sizes SELECT size, other_name, barcode, supplier_code, service_name, price, service_price, min_price, max_price, stock_quantity, default_quantity, position, smart_schank_plu, sku, free_ingredient_count, loyalty_card_points, regular, hide_on_menu, hide_on_public_menu, item_id, item_set_id, menu_id, meal_size_type_id, points_price, paid_in_advance, optimal_quantity, minimum_quantity, kekemeke_card_id, kekemeke_card_points, id, _id, created_at, updated_at, sync_record_last_update, sync_order_column, active FROM meal_sizes_old;");
        db.execSQL("DROP TABLE meal_sizes_old;");


        db.execSQL("ALTER TABLE barcode_infos RENAME TO barcode_infos_old;");

        db.execSQL(
                "CREATE TABLE barcode_infos ('barcode' TEXT ,'used' INTEGER ,'kekemeke_card_id' TEXT ,'points' INTEGER ,'is_synced' INTEGER  NOT NULL  DEFAULT 0,'is_read_only' INTEGER  NOT NULL  DEFAULT 0,'source' TEXT  DEFAULT 'terminal','id' TEXT  PRIMARY KEY  NOT NULL ,'_id' INTEGER  NOT NULL  DEFAULT 1,'created_at' INTEGER  NOT NULL ,'updated_at' INTEGER  NOT NULL ,'sync_record_last_update' INTEGER ,'sync_order_column' INTEGER ,'active' INTEGER );");

        // Same positional copy for barcode_infos; its copied sync_order_column values are kept.
        db.execSQL("INSERT INTO barcode_infos SELECT barcode, used, kekemeke_card_id, points, is_synced, is_read_only, source, id, _id, created_at, updated_at, sync_record_last_update, sync_order_column, active FROM barcode_infos_old;");
        db.execSQL("DROP TABLE barcode_infos_old;");
        // Only meal_sizes has its watermark zeroed, so getLastSyncOrder reports 0 for it but not
        // for barcode_infos.
        db.execSQL("UPDATE meal_sizes SET sync_order_column=0;");
    }

    /**
     * Drops both stava tables if present and recreates them empty. The step can therefore run
     * again safely, but it discards any rows those tables held.
     */
    public final void createStavaTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS stava_webhooks");
        db.execSQL("DROP TABLE IF EXISTS stava_orders");

        db.execSQL("CREATE TABLE stava_webhooks ('external_stava_order_id' TEXT ,'stava_order_id' TEXT ,'order_id' TEXT ,'status' TEXT ,'predicted_delivery_finish' INTEGER ,'predicted_at_pickup' INTEGER ,'delivery_took' INTEGER ,'transport_took' INTEGER ,'delivery_finished' INTEGER ,'finish_comment' TEXT ,'failure' TEXT ,'failure_reason' TEXT ,'id' TEXT  PRIMARY KEY  NOT NULL ,'_id' INTEGER  NOT NULL  DEFAULT 1,'created_at' INTEGER  NOT NULL ,'updated_at' INTEGER  NOT NULL ,'sync_record_last_update' INTEGER ,'sync_order_column' INTEGER ,'active' INTEGER );");
        db.execSQL("CREATE TABLE stava_orders ('external_stava_order_id' TEXT ,'order_id' TEXT ,'venue_uuid' TEXT ,'predicted_delivery_finish' INTEGER ,'predicted_at_pickup' INTEGER ,'canceled' INTEGER ,'finish_comment' TEXT ,'status' TEXT ,'id' TEXT  PRIMARY KEY  NOT NULL ,'_id' INTEGER  NOT NULL  DEFAULT 1,'created_at' INTEGER  NOT NULL ,'updated_at' INTEGER  NOT NULL ,'sync_record_last_update' INTEGER ,'sync_order_column' INTEGER ,'active' INTEGER );");
    }

    /**
     * Plain ALTERs that fail if either column already exists. Paths from 473 and older run this
     * step once, before addVoucherNameColumn.
     */
    public final void addVoucherCodeColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE applied_discounts ADD COLUMN voucher_code TEXT;");
        db.execSQL("ALTER TABLE applied_discounts ADD COLUMN voucher_code_id TEXT;");
    }

    /**
     * Drops the generated tables and reruns onCreate, so all stored rows are lost. onCreate
     * already turns its own SQLException into a RuntimeException, so this catch sees only failures
     * from dropTables.
     */
    public void recreateDatabase(SQLiteDatabase db) {
        try {
            Log.i(TAG, "dropping database schema");
            TableUtils.dropTables(db);
            onCreate(db);
        } catch (SQLException e) {
            Log.e(TAG, "Can't drop database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Fails if the column already exists. ensureVoucherNameColumn wraps this step for the 476
     * path.
     */
    public final void addVoucherNameColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE applied_discounts ADD COLUMN voucher_name TEXT;");
    }

    /**
     * Applies connection settings to the shared database from getDB, which must return an open
     * database.
     */
    public void setUpPragma() {
        SQLiteDatabase db = getDB();


        // SQLite applies page_size only to a file not yet written or rebuilt by VACUUM. On an
        // existing file, the current page size stays in effect.
        db.execSQL("PRAGMA page_size = 4096;");

        // A negative cache_size is a limit in kibibytes, so -8000 caps the page cache near 8000
        // KiB rather than at 8000 pages.
        db.execSQL("PRAGMA cache_size=-8000;");

        // NORMAL flushes to disk less often than FULL. The most recent commits can be lost on a
        // power failure, in exchange for fewer flushes.
        db.execSQL("PRAGMA synchronous=NORMAL;");

        // Lets SQLite build temporary indexes for queries that no stored index covers.
        db.execSQL("PRAGMA automatic_index = true;");

        // journal_mode and locking_mode report their new value as a row, so they are issued
        // through rawQuery, and each cursor is closed straight away.
        db.rawQuery("PRAGMA journal_mode=WAL;", null).close();

        // In EXCLUSIVE mode, SQLite keeps file locks once it takes them instead of releasing them
        // at the end of each transaction.
        db.rawQuery("PRAGMA locking_mode=EXCLUSIVE;", null).close();
    }

    /**
     * Zeroes every row's sync_order_column, so getLastSyncOrder reports 0 for
     * item_recommendations. Upgrades from 468 and older run this step.
     */
    public final void resetItemRecommendationsSyncOrder(SQLiteDatabase db) {
        db.execSQL("UPDATE item_recommendations SET sync_order_column=0;");
    }

    /**
     * Same watermark reset for disabled_modules, run by upgrades from 474 and older.
     */
    public final void resetDisabledModulesSyncOrder(SQLiteDatabase db) {
        db.execSQL("UPDATE disabled_modules SET sync_order_column=0;");
    }
}

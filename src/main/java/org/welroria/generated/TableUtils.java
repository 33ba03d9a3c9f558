/*
 * Keeps the SQLite schema of the generated tables in one place and routes work on that schema by
 * SQL table name. The clearTable methods empty one table each through SQLiteDatabase.delete, while
 * dropTables and createTables remove and rebuild the whole set. getEmptyTable,
 * getPullableAttributes, getPushableAttributes and parseBean turn a table name into a call on the
 * matching *TableWelroRia class in this package, using exact string equality. Several tables map
 * to classes whose names do not follow the table name, so callers must pass the name used in the
 * CREATE statements. Nothing here opens a transaction, so callers decide how calls are grouped.
 */
package org.welroria.generated;

import android.database.sqlite.SQLiteDatabase;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.WelroRiaInterface;

/**
 * The class declares no fields and only static methods, so each call works on the SQLiteDatabase
 * or values its caller passes and keeps nothing between calls.
 */
public class TableUtils {

    /**
     * Passes a null where clause and null arguments to SQLiteDatabase.delete, which removes all
     * rows of android_versions while keeping the table and its columns, unlike dropTables. The int
     * returned is whatever delete reports; this method adds no check of its own.
     */
    public static int clearTableAndroidVersion(SQLiteDatabase db) {
        return db.delete("android_versions", null, null);
    }

    /**
     * Empties applied_discounts, including rows whose is_synced column is still 0, because no
     * where clause filters on it. Its order_id, order_item_id and discount_id are plain TEXT
     * columns with no foreign key, so orders and discounts keep their rows.
     */
    public static int clearTableAppliedDiscount(SQLiteDatabase db) {
        return db.delete("applied_discounts", null, null);
    }

    /**
     * Empties bank_accounts. Its rows carry an invoice_setting_id, but invoice_settings is left
     * alone; clearTableInvoiceSettings is a separate call and neither one cascades into the other.
     */
    public static int clearTableBankAccount(SQLiteDatabase db) {
        return db.delete("bank_accounts", null, null);
    }

    /**
     * Empties barcode_infos. createTables gives it is_synced, is_read_only and source columns, and
     * delete ignores all three, so local rows not yet marked synced go as well.
     */
    public static int clearTableBarcodeInfo(SQLiteDatabase db) {
        return db.delete("barcode_infos", null, null);
    }

    /**
     * Empties businesses. locations rows keep their business_id values afterwards, because
     * createTables declares no foreign keys for SQLite to enforce or cascade.
     */
    public static int clearTableBusiness(SQLiteDatabase db) {
        return db.delete("businesses", null, null);
    }

    /**
     * Empties carts only. cart_items and cart_discounts each keep a cart_id column, and their rows
     * stay until their own clear methods run.
     */
    public static int clearTableCart(SQLiteDatabase db) {
        return db.delete("carts", null, null);
    }

    /**
     * The method name and the table differ: this clears user_addresses, the same table the lookups
     * below send to CartClientTableWelroRia. A table name built from the method name is not one
     * that createTables makes, and delete on a missing table fails with a no-such-table error.
     */
    public static int clearTableCartClient(SQLiteDatabase db) {
        return db.delete("user_addresses", null, null);
    }

    /**
     * Empties cart_discounts, whose rows point at carts and cart items through cart_id and
     * cart_item_id; those two tables keep their rows.
     */
    public static int clearTableCartDiscount(SQLiteDatabase db) {
        return db.delete("cart_discounts", null, null);
    }

    /**
     * Empties cart_items. Rows there may point at each other through parent_cart_item_id, which
     * does not matter here because every row goes in the same statement.
     */
    public static int clearTableCartItem(SQLiteDatabase db) {
        return db.delete("cart_items", null, null);
    }

    /**
     * The table string is cart_items_ingredients, with items in the plural, which the method name
     * does not show. It has to match the CREATE statement in createTables character for character.
     */
    public static int clearTableCartItemIngredient(SQLiteDatabase db) {
        return db.delete("cart_items_ingredients", null, null);
    }

    /**
     * Empties cash_reports. The rows in cash_report_entries carry a cash_report_id and are removed
     * only by clearTableCashReportEntries.
     */
    public static int clearTableCashReport(SQLiteDatabase db) {
        return db.delete("cash_reports", null, null);
    }

    /**
     * Empties cash_report_entries whatever cash_report_id each row holds, so entries of all
     * reports go together.
     */
    public static int clearTableCashReportEntries(SQLiteDatabase db) {
        return db.delete("cash_report_entries", null, null);
    }

    /**
     * Empties categories. items, item_sets and discounts keep their category_id values, which then
     * refer to ids that are no longer present in categories.
     */
    public static int clearTableCategory(SQLiteDatabase db) {
        return db.delete("categories", null, null);
    }

    /**
     * Empties clients. client_statistics, loyalty_cards, order_clients and driver_schedules have
     * client_id columns of their own and are not touched.
     */
    public static int clearTableClient(SQLiteDatabase db) {
        return db.delete("clients", null, null);
    }

    /**
     * Empties client_groups; clients rows keep their client_group_id values.
     */
    public static int clearTableClientGroup(SQLiteDatabase db) {
        return db.delete("client_groups", null, null);
    }

    /**
     * Empties client_statistics, the rows of monthly and overall order counts and totals keyed by
     * client_id; clients itself is untouched.
     */
    public static int clearTableClientStatistic(SQLiteDatabase db) {
        return db.delete("client_statistics", null, null);
    }

    /**
     * Empties the orders table of this integration as named in the call. Its order_id column links
     * to orders, and orders rows are left in place.
     */
    public static int clearTableDeligooOrder(SQLiteDatabase db) {
        return db.delete("deligoo_orders", null, null);
    }

    /**
     * Empties the webhook table named in the call. Its rows refer to the table cleared just above
     * through a TEXT id column, and neither clear affects the other.
     */
    public static int clearTableDeligooOrderWebhooks(SQLiteDatabase db) {
        return db.delete("deligoo_order_webhooks", null, null);
    }

    /**
     * Empties the settings table named in the call, which createTables gives only an exceptions
     * column besides the shared id, timestamp and ordering columns.
     */
    public static int clearTableDeligooSettings(SQLiteDatabase db) {
        return db.delete("deligoo_settings", null, null);
    }

    /**
     * Empties deliveries. orders and driver_tasks hold delivery_id columns, and those rows are not
     * cleared with it.
     */
    public static int clearTableDelivery(SQLiteDatabase db) {
        return db.delete("deliveries", null, null);
    }

    /**
     * Empties devices. printers is created with the same trailing block of device columns but is a
     * different table, emptied only by clearTablePrinter.
     */
    public static int clearTableDevice(SQLiteDatabase db) {
        return db.delete("devices", null, null);
    }

    /**
     * Clears public_reservations, not a table named after the method. The separate
     * order_reservations table is what clearTableReservation empties.
     */
    public static int clearTableDirectReservation(SQLiteDatabase db) {
        return db.delete("public_reservations", null, null);
    }

    /**
     * Empties disabled_modules, whose only column beside the shared ones is name.
     */
    public static int clearTableDisabledModule(SQLiteDatabase db) {
        return db.delete("disabled_modules", null, null);
    }

    /**
     * Empties discounts. applied_discounts and cart_discounts store discount_id values plus their
     * own name, percent and amount columns, and they are not cleared here.
     */
    public static int clearTableDiscount(SQLiteDatabase db) {
        return db.delete("discounts", null, null);
    }

    /**
     * Empties driver_schedules; driver_tasks rows keep their driver_schedule_id values.
     */
    public static int clearTableDriverSchedule(SQLiteDatabase db) {
        return db.delete("driver_schedules", null, null);
    }

    /**
     * Empties driver_tasks, including rows whose is_synced is still 0, since delete applies no
     * filter on that column.
     */
    public static int clearTableDriverTask(SQLiteDatabase db) {
        return db.delete("driver_tasks", null, null);
    }

    /**
     * The table string is e_menu_settings, with an underscore after the e that the method name
     * does not show. The lookups below use the same string as their key.
     */
    public static int clearTableEmenuSettings(SQLiteDatabase db) {
        return db.delete("e_menu_settings", null, null);
    }

    /**
     * Empties fiscal_reports whatever the report_type or printer_name of each row.
     */
    public static int clearTableFiscalReport(SQLiteDatabase db) {
        return db.delete("fiscal_reports", null, null);
    }

    /**
     * Empties grouped_ingredients_items. Though the names share words, ingredient_groups_items and
     * ingredients_items are different tables, each with its own clear method.
     */
    public static int clearTableGroupedIngredientsItem(SQLiteDatabase db) {
        return db.delete("grouped_ingredients_items", null, null);
    }

    /**
     * Empties ingredients. The link tables ingredient_groups_ingredients,
     * grouped_ingredients_items and ingredients_items keep ingredient_id values of their own.
     */
    public static int clearTableIngredient(SQLiteDatabase db) {
        return db.delete("ingredients", null, null);
    }

    /**
     * Empties ingredient_groups; ingredient_groups_items and ingredient_groups_ingredients still
     * carry ingredient_group_id values afterwards.
     */
    public static int clearTableIngredientGroup(SQLiteDatabase db) {
        return db.delete("ingredient_groups", null, null);
    }

    /**
     * Empties ingredient_groups_ingredients, the rows that pair an ingredient_group_id with an
     * ingredient_id along with a price and a quantity.
     */
    public static int clearTableIngredientGroupsIngredient(SQLiteDatabase db) {
        return db.delete("ingredient_groups_ingredients", null, null);
    }

    /**
     * Empties ingredient_groups_items, rows keyed by item_id, meal_size_id and
     * ingredient_group_id. grouped_ingredients_items refers to them through
     * ingredient_groups_item_id and keeps its rows.
     */
    public static int clearTableIngredientGroupsItem(SQLiteDatabase db) {
        return db.delete("ingredient_groups_items", null, null);
    }

    /**
     * Empties invoices. invoice_orders, invoice_payments and invoice_positions carry invoice_id
     * columns and are emptied by their own methods.
     */
    public static int clearTableInvoice(SQLiteDatabase db) {
        return db.delete("invoices", null, null);
    }

    /**
     * Empties invoice_orders; invoice_positions rows keep their invoice_order_id values.
     */
    public static int clearTableInvoiceOrder(SQLiteDatabase db) {
        return db.delete("invoice_orders", null, null);
    }

    /**
     * Empties invoice_payments whatever invoice_id each row holds.
     */
    public static int clearTableInvoicePayment(SQLiteDatabase db) {
        return db.delete("invoice_payments", null, null);
    }

    /**
     * Empties invoice_positions, the rows with ordinal_number, quantity, price and tax columns per
     * invoice.
     */
    public static int clearTableInvoicePosition(SQLiteDatabase db) {
        return db.delete("invoice_positions", null, null);
    }

    /**
     * Empties invoice_settings; bank_accounts rows keep their invoice_setting_id.
     */
    public static int clearTableInvoiceSettings(SQLiteDatabase db) {
        return db.delete("invoice_settings", null, null);
    }

    /**
     * Empties items. meal_sizes, ingredients_items, item_recommendations, ingredient_groups_items
     * and item_set_groups_items all hold item_id columns and are left untouched.
     */
    public static int clearTableItem(SQLiteDatabase db) {
        return db.delete("items", null, null);
    }

    /**
     * Empties item_recommendations; items and meal_sizes keep their rows.
     */
    public static int clearTableItemRecommendation(SQLiteDatabase db) {
        return db.delete("item_recommendations", null, null);
    }

    /**
     * Empties item_sets. item_set_groups, meal_sizes and discounts keep their item_set_id values.
     */
    public static int clearTableItemSet(SQLiteDatabase db) {
        return db.delete("item_sets", null, null);
    }

    /**
     * Empties item_set_groups; rows in item_set_groups_items keep an item_set_group_id.
     */
    public static int clearTableItemSetGroup(SQLiteDatabase db) {
        return db.delete("item_set_groups", null, null);
    }

    /**
     * The table is item_set_groups_items, with groups in the plural, while the method name reads
     * ItemSetGroupItem; the string must stay as createTables spells it.
     */
    public static int clearTableItemSetGroupItem(SQLiteDatabase db) {
        return db.delete("item_set_groups_items", null, null);
    }

    /**
     * Clears ingredients_items, the link table with item_id, ingredient_id, position and
     * meal_size_id. The method name puts the two words in the opposite order from the table name.
     */
    public static int clearTableItemsToIngredients(SQLiteDatabase db) {
        return db.delete("ingredients_items", null, null);
    }

    /**
     * Empties kitchen_alerts, rows tied to an order_id and an order_item_id; the orders and order
     * items stay.
     */
    public static int clearTableKitchenAlert(SQLiteDatabase db) {
        return db.delete("kitchen_alerts", null, null);
    }

    /**
     * Empties locations. clients rows hold a location_id and are not touched.
     */
    public static int clearTableLocation(SQLiteDatabase db) {
        return db.delete("locations", null, null);
    }

    /**
     * Empties loyalty_cards. applied_discounts, order_clients, payments and voucher_codes hold
     * loyalty_card_id columns of their own and keep them.
     */
    public static int clearTableLoyaltyCard(SQLiteDatabase db) {
        return db.delete("loyalty_cards", null, null);
    }

    /**
     * Empties loyalty_card_thresholds. Each row links to a card type through loyalty_card_type_id,
     * and loyalty_card_types is not cleared here.
     */
    public static int clearTableLoyaltyCardThreshold(SQLiteDatabase db) {
        return db.delete("loyalty_card_thresholds", null, null);
    }

    /**
     * Empties loyalty_card_types. loyalty_cards, loyalty_card_thresholds and discounts keep their
     * loyalty_card_type_id values.
     */
    public static int clearTableLoyaltyCardType(SQLiteDatabase db) {
        return db.delete("loyalty_card_types", null, null);
    }

    /**
     * Empties meal_sizes. meal_size_types is a separate table that this call does not empty.
     */
    public static int clearTableMealSize(SQLiteDatabase db) {
        return db.delete("meal_sizes", null, null);
    }

    /**
     * Empties meal_size_types, which holds only a name beside the shared columns; meal_sizes rows
     * keep meal_size_type_id.
     */
    public static int clearTableMealSizeType(SQLiteDatabase db) {
        return db.delete("meal_size_types", null, null);
    }

    /**
     * Empties menus. categories, items, item_sets and meal_sizes keep their menu_id values.
     */
    public static int clearTableMenu(SQLiteDatabase db) {
        return db.delete("menus", null, null);
    }

    /**
     * Empties merchant_credentials, all rows at once whatever their vendor or enabled value.
     */
    public static int clearTableMerchantCredential(SQLiteDatabase db) {
        return db.delete("merchant_credentials", null, null);
    }

    /**
     * Empties module_changes, including rows whose is_synced is still 0.
     */
    public static int clearTableModuleChanges(SQLiteDatabase db) {
        return db.delete("module_changes", null, null);
    }

    /**
     * Empties network_infos, the rows with ip_address, net_mask and net_type columns; no other
     * method in this class reads them.
     */
    public static int clearTableNetworkInfo(SQLiteDatabase db) {
        return db.delete("network_infos", null, null);
    }

    /**
     * Empties notes. A note can refer to an order and an order item through order_id and
     * order_item_id, and those rows stay.
     */
    public static int clearTableNote(SQLiteDatabase db) {
        return db.delete("notes", null, null);
    }

    /**
     * Empties orders only. order_items, payments, order_clients, order_tax_totalizers and other
     * tables keep order_id columns, and each needs its own clear call to be emptied.
     */
    public static int clearTableOrder(SQLiteDatabase db) {
        return db.delete("orders", null, null);
    }

    /**
     * Empties order_clients, rows with their own name and address columns alongside an order_id
     * and a client_id; clients is a different table.
     */
    public static int clearTableOrderClient(SQLiteDatabase db) {
        return db.delete("order_clients", null, null);
    }

    /**
     * Empties order_items. order_item_ingredients rows keep their order_item_id and are cleared
     * separately.
     */
    public static int clearTableOrderItem(SQLiteDatabase db) {
        return db.delete("order_items", null, null);
    }

    /**
     * Empties order_item_ingredients whatever order or order item each row belongs to.
     */
    public static int clearTableOrderItemIngredient(SQLiteDatabase db) {
        return db.delete("order_item_ingredients", null, null);
    }

    /**
     * Empties order_preferences, which is not the same table as preferences; clearTablePreferences
     * empties that one.
     */
    public static int clearTableOrderPreferences(SQLiteDatabase db) {
        return db.delete("order_preferences", null, null);
    }

    /**
     * Empties order_print_events for all printers and orders at once.
     */
    public static int clearTableOrderPrintEvent(SQLiteDatabase db) {
        return db.delete("order_print_events", null, null);
    }

    /**
     * Empties order_tax_totalizers; taxes keeps its rows.
     */
    public static int clearTableOrderTaxTotalizer(SQLiteDatabase db) {
        return db.delete("order_tax_totalizers", null, null);
    }

    /**
     * Empties payments. payment_terminal_transactions and order_items both keep payment_id columns
     * and are not touched.
     */
    public static int clearTablePayment(SQLiteDatabase db) {
        return db.delete("payments", null, null);
    }

    /**
     * Empties payment_methods. payments keep payment_method_id and orders keep
     * requested_payment_method_id.
     */
    public static int clearTablePaymentMethod(SQLiteDatabase db) {
        return db.delete("payment_methods", null, null);
    }

    /**
     * Empties payment_terminal_transactions whatever their type or status.
     */
    public static int clearTablePaymentTerminalTransaction(SQLiteDatabase db) {
        return db.delete("payment_terminal_transactions", null, null);
    }

    /**
     * Empties preferences, a table that createTables builds without the _id, updated_at and sync
     * columns the other tables share; delete needs none of them.
     */
    public static int clearTablePreferences(SQLiteDatabase db) {
        return db.delete("preferences", null, null);
    }

    /**
     * Empties presentations. slides keep their presentation_id, and the link rows in
     * presentation_channels_presentations stay.
     */
    public static int clearTablePresentation(SQLiteDatabase db) {
        return db.delete("presentations", null, null);
    }

    /**
     * Empties presentation_channels; its link table is a separate table with its own clear method.
     */
    public static int clearTablePresentationChannel(SQLiteDatabase db) {
        return db.delete("presentation_channels", null, null);
    }

    /**
     * Empties presentation_channels_presentations, the link rows that hold a presentation_id, a
     * presentation_channel_id and a position.
     */
    public static int clearTablePresentationChannelPresentation(SQLiteDatabase db) {
        return db.delete("presentation_channels_presentations", null, null);
    }

    /**
     * Empties printers, including rows where is_read_only is 1, because delete applies no filter
     * on that column.
     */
    public static int clearTablePrinter(SQLiteDatabase db) {
        return db.delete("printers", null, null);
    }

    /**
     * Empties refund_reasons; refund_settings keeps its rows.
     */
    public static int clearTableRefundReason(SQLiteDatabase db) {
        return db.delete("refund_reasons", null, null);
    }

    /**
     * Empties refund_settings; refund_reasons rows keep their refund_setting_id.
     */
    public static int clearTableRefundSettings(SQLiteDatabase db) {
        return db.delete("refund_settings", null, null);
    }

    /**
     * Clears order_reservations, not public_reservations. orders rows keep their
     * order_reservation_id values.
     */
    public static int clearTableReservation(SQLiteDatabase db) {
        return db.delete("order_reservations", null, null);
    }

    /**
     * Empties rooms. tables, carts, orders and order_reservations keep their room_id columns.
     */
    public static int clearTableRoom(SQLiteDatabase db) {
        return db.delete("rooms", null, null);
    }

    /**
     * Empties route_nodes; driver_tasks rows keep their route_node_id.
     */
    public static int clearTableRouteNode(SQLiteDatabase db) {
        return db.delete("route_nodes", null, null);
    }

    /**
     * Empties slides of all presentations at once.
     */
    public static int clearTableSlide(SQLiteDatabase db) {
        return db.delete("slides", null, null);
    }

    /**
     * Empties the orders table of this integration as named in the call. The webhook table emptied
     * by clearTableStavaWebhook keeps rows that point here through an order id column.
     */
    public static int clearTableStavaOrder(SQLiteDatabase db) {
        return db.delete("stava_orders", null, null);
    }

    /**
     * Empties the settings table named in the call, whose own columns besides the shared ones are
     * exceptions and a second id column.
     */
    public static int clearTableStavaSettings(SQLiteDatabase db) {
        return db.delete("stava_settings", null, null);
    }

    /**
     * Empties the webhook table named in the call, all rows regardless of status or failure
     * columns.
     */
    public static int clearTableStavaWebhook(SQLiteDatabase db) {
        return db.delete("stava_webhooks", null, null);
    }

    /**
     * The table is literally named tables; its rows carry a room_id, and rooms is left alone.
     */
    public static int clearTableTable(SQLiteDatabase db) {
        return db.delete("tables", null, null);
    }

    /**
     * Empties taxes. items, item_sets, ingredients and order_items keep tax_id columns, and
     * order_items also keeps its own tax_name and tax_code columns.
     */
    public static int clearTableTax(SQLiteDatabase db) {
        return db.delete("taxes", null, null);
    }

    /**
     * Empties terminal_permissions for all role_name and subject values.
     */
    public static int clearTableTerminalPermission(SQLiteDatabase db) {
        return db.delete("terminal_permissions", null, null);
    }

    /**
     * Clears terminal_settlements; the method name adds Report, the table name does not.
     */
    public static int clearTableTerminalSettlementReport(SQLiteDatabase db) {
        return db.delete("terminal_settlements", null, null);
    }

    /**
     * The table name here is singular, unlike most tables in this class. It must match
     * createTables exactly, or delete fails with a no-such-table error.
     */
    public static int clearTableUpMenuCart(SQLiteDatabase db) {
        return db.delete("upmenu_cart", null, null);
    }

    /**
     * Empties the cart item table named in the call, again singular. createTables gives its rows
     * no column naming a cart, so nothing links them to the cart table cleared just above.
     */
    public static int clearTableUpMenuCartItem(SQLiteDatabase db) {
        return db.delete("upmenu_cart_item", null, null);
    }

    /**
     * Empties the invoice address table named in the call, one of the tables createTables builds
     * with camelCase column names and no timestamp columns.
     */
    public static int clearTableUpMenuInvoiceAddress(SQLiteDatabase db) {
        return db.delete("upmenu_invoice_address", null, null);
    }

    /**
     * Empties the settings table named in the call. Unlike the three tables just above, it has the
     * shared _id, timestamp and ordering columns.
     */
    public static int clearTableUpMenuSettings(SQLiteDatabase db) {
        return db.delete("upmenu_settings", null, null);
    }

    /**
     * Empties users. Many tables keep user_id and *_by_user_id columns, and none of them is
     * cleared here.
     */
    public static int clearTableUser(SQLiteDatabase db) {
        return db.delete("users", null, null);
    }

    /**
     * Empties user_notifications for all senders and receivers.
     */
    public static int clearTableUserNotification(SQLiteDatabase db) {
        return db.delete("user_notifications", null, null);
    }

    /**
     * Empties user_notification_timestamps, the rows that pair a user_id and a channel with a
     * read_at time.
     */
    public static int clearTableUserNotificationTimestamp(SQLiteDatabase db) {
        return db.delete("user_notification_timestamps", null, null);
    }

    /**
     * Empties user_permissions, rows with user_id, permissible_id and permissible_type; user_roles
     * and user_role_permissions are separate tables.
     */
    public static int clearTableUserPermission(SQLiteDatabase db) {
        return db.delete("user_permissions", null, null);
    }

    /**
     * Empties user_role_permissions; terminal_permissions is a different table, emptied by
     * clearTableTerminalPermission.
     */
    public static int clearTableUserRolePermission(SQLiteDatabase db) {
        return db.delete("user_role_permissions", null, null);
    }

    /**
     * Empties user_roles, rows keyed by role_name and user_id; users keeps its rows.
     */
    public static int clearTableUserRoles(SQLiteDatabase db) {
        return db.delete("user_roles", null, null);
    }

    /**
     * Empties voucher_codes. applied_discounts rows keep their voucher_code_id and voucher_code
     * text.
     */
    public static int clearTableVoucherCode(SQLiteDatabase db) {
        return db.delete("voucher_codes", null, null);
    }

    /**
     * Empties work_times for all users and terminals at once.
     */
    public static int clearTableWorkTime(SQLiteDatabase db) {
        return db.delete("work_times", null, null);
    }

    /**
     * Helpers that work over the whole set of generated tables: dropping all of them, and routing a
     * call by table name to that table's own WelroRia class. Both methods list the same 96 tables in
     * the same order. A table added to the schema has to be added to both, or it will be left behind
     * on drop and return an empty list on lookup.
     */

    public static void dropTables(SQLiteDatabase database) throws SQLException {
        // Runs one DROP TABLE IF EXISTS per table. IF EXISTS turns a missing table into a no-op,
        // so calling this twice or on a fresh database does not fail. Nothing here opens a
        // transaction, so outside a caller's transaction each drop commits on its own.
        database.execSQL("DROP TABLE IF EXISTS invoices");
        // execSQL reports a failure by throwing android.database.SQLException, which is unchecked;
        // it leaves this method at once, so tables listed after the failing statement stay in
        // place while those before it are already gone.
        database.execSQL("DROP TABLE IF EXISTS ingredient_groups_items");
        database.execSQL("DROP TABLE IF EXISTS e_menu_settings");
        // createTables declares no foreign keys, so dropping items before the tables that hold
        // item_id raises no constraint error, and the order of these statements can change without
        // effect on the result.
        database.execSQL("DROP TABLE IF EXISTS items");
        database.execSQL("DROP TABLE IF EXISTS loyalty_cards");
        database.execSQL("DROP TABLE IF EXISTS applied_discounts");
        // user_addresses is the table that clearTableCartClient empties and that the lookups below
        // send to CartClientTableWelroRia.
        database.execSQL("DROP TABLE IF EXISTS user_addresses");
        database.execSQL("DROP TABLE IF EXISTS cash_report_entries");
        database.execSQL("DROP TABLE IF EXISTS cart_items_ingredients");
        database.execSQL("DROP TABLE IF EXISTS merchant_credentials");
        database.execSQL("DROP TABLE IF EXISTS stava_settings");
        database.execSQL("DROP TABLE IF EXISTS upmenu_settings");
        database.execSQL("DROP TABLE IF EXISTS stava_orders");
        database.execSQL("DROP TABLE IF EXISTS notes");
        database.execSQL("DROP TABLE IF EXISTS deligoo_orders");
        database.execSQL("DROP TABLE IF EXISTS grouped_ingredients_items");
        database.execSQL("DROP TABLE IF EXISTS presentation_channels_presentations");
        database.execSQL("DROP TABLE IF EXISTS terminal_settlements");
        database.execSQL("DROP TABLE IF EXISTS discounts");
        database.execSQL("DROP TABLE IF EXISTS cart_items");
        database.execSQL("DROP TABLE IF EXISTS fiscal_reports");
        database.execSQL("DROP TABLE IF EXISTS item_recommendations");
        database.execSQL("DROP TABLE IF EXISTS order_clients");
        database.execSQL("DROP TABLE IF EXISTS user_role_permissions");
        database.execSQL("DROP TABLE IF EXISTS stava_webhooks");
        database.execSQL("DROP TABLE IF EXISTS slides");
        database.execSQL("DROP TABLE IF EXISTS kitchen_alerts");
        database.execSQL("DROP TABLE IF EXISTS menus");
        database.execSQL("DROP TABLE IF EXISTS cart_discounts");
        database.execSQL("DROP TABLE IF EXISTS carts");
        database.execSQL("DROP TABLE IF EXISTS invoice_payments");
        database.execSQL("DROP TABLE IF EXISTS tables");
        database.execSQL("DROP TABLE IF EXISTS network_infos");
        database.execSQL("DROP TABLE IF EXISTS client_statistics");
        database.execSQL("DROP TABLE IF EXISTS user_roles");
        database.execSQL("DROP TABLE IF EXISTS user_notifications");
        database.execSQL("DROP TABLE IF EXISTS bank_accounts");
        database.execSQL("DROP TABLE IF EXISTS refund_settings");
        database.execSQL("DROP TABLE IF EXISTS presentations");
        database.execSQL("DROP TABLE IF EXISTS android_versions");
        database.execSQL("DROP TABLE IF EXISTS meal_size_types");
        database.execSQL("DROP TABLE IF EXISTS work_times");
        database.execSQL("DROP TABLE IF EXISTS item_sets");
        database.execSQL("DROP TABLE IF EXISTS ingredients");
        database.execSQL("DROP TABLE IF EXISTS order_items");
        database.execSQL("DROP TABLE IF EXISTS user_permissions");
        database.execSQL("DROP TABLE IF EXISTS user_notification_timestamps");
        database.execSQL("DROP TABLE IF EXISTS upmenu_cart_item");
        database.execSQL("DROP TABLE IF EXISTS invoice_settings");
        database.execSQL("DROP TABLE IF EXISTS taxes");
        database.execSQL("DROP TABLE IF EXISTS printers");
        database.execSQL("DROP TABLE IF EXISTS ingredient_groups");
        // The two reservation tables are dropped one after the other; public_reservations is the
        // one behind the DirectReservation names, order_reservations the one behind the
        // Reservation names.
        database.execSQL("DROP TABLE IF EXISTS public_reservations");
        database.execSQL("DROP TABLE IF EXISTS order_reservations");
        database.execSQL("DROP TABLE IF EXISTS upmenu_invoice_address");
        database.execSQL("DROP TABLE IF EXISTS clients");
        database.execSQL("DROP TABLE IF EXISTS businesses");
        database.execSQL("DROP TABLE IF EXISTS orders");
        database.execSQL("DROP TABLE IF EXISTS deligoo_order_webhooks");
        database.execSQL("DROP TABLE IF EXISTS order_tax_totalizers");
        database.execSQL("DROP TABLE IF EXISTS devices");
        database.execSQL("DROP TABLE IF EXISTS disabled_modules");
        database.execSQL("DROP TABLE IF EXISTS route_nodes");
        database.execSQL("DROP TABLE IF EXISTS meal_sizes");
        database.execSQL("DROP TABLE IF EXISTS barcode_infos");
        database.execSQL("DROP TABLE IF EXISTS order_item_ingredients");
        // ingredients_items is the link table behind the ItemsToIngredients names, distinct from
        // grouped_ingredients_items and ingredient_groups_items dropped elsewhere in this list.
        database.execSQL("DROP TABLE IF EXISTS ingredients_items");
        database.execSQL("DROP TABLE IF EXISTS payments");
        database.execSQL("DROP TABLE IF EXISTS item_set_groups_items");
        database.execSQL("DROP TABLE IF EXISTS loyalty_card_types");
        database.execSQL("DROP TABLE IF EXISTS ingredient_groups_ingredients");
        database.execSQL("DROP TABLE IF EXISTS payment_methods");
        database.execSQL("DROP TABLE IF EXISTS invoice_positions");
        database.execSQL("DROP TABLE IF EXISTS terminal_permissions");
        database.execSQL("DROP TABLE IF EXISTS driver_schedules");
        database.execSQL("DROP TABLE IF EXISTS categories");
        database.execSQL("DROP TABLE IF EXISTS users");
        database.execSQL("DROP TABLE IF EXISTS order_preferences");
        database.execSQL("DROP TABLE IF EXISTS loyalty_card_thresholds");
        database.execSQL("DROP TABLE IF EXISTS driver_tasks");
        database.execSQL("DROP TABLE IF EXISTS upmenu_cart");
        database.execSQL("DROP TABLE IF EXISTS voucher_codes");
        database.execSQL("DROP TABLE IF EXISTS presentation_channels");
        database.execSQL("DROP TABLE IF EXISTS module_changes");
        // preferences goes with the rest, so the logged_user, server_url and other values held in
        // its rows are gone after this call too.
        database.execSQL("DROP TABLE IF EXISTS preferences");
        database.execSQL("DROP TABLE IF EXISTS item_set_groups");
        database.execSQL("DROP TABLE IF EXISTS rooms");
        database.execSQL("DROP TABLE IF EXISTS cash_reports");
        database.execSQL("DROP TABLE IF EXISTS client_groups");
        database.execSQL("DROP TABLE IF EXISTS payment_terminal_transactions");
        database.execSQL("DROP TABLE IF EXISTS refund_reasons");
        database.execSQL("DROP TABLE IF EXISTS order_print_events");
        database.execSQL("DROP TABLE IF EXISTS deliveries");
        database.execSQL("DROP TABLE IF EXISTS deligoo_settings");
        database.execSQL("DROP TABLE IF EXISTS invoice_orders");
        // After the last drop, the clear methods fail with a missing-table error for these tables
        // until createTables runs again.
        database.execSQL("DROP TABLE IF EXISTS locations");
    }

    /**
     * Looks up the WelroRia class for tableName and returns whatever its getEmpty gives for the
     * same sql, params, cmd and others. All four are forwarded unchanged and are not read here.
     * The key is the SQL table name, not the class name, so several keys lead to classes whose
     * names differ from the table's.
     */
    public static List<WelroRiaInterface> getEmptyTable(String tableName, String sql, String params,
            int cmd, int others) throws SQLException {
        // The literal is the receiver of equals, so a null tableName matches no branch and falls
        // through to the empty list instead of throwing. Matching is exact and case-sensitive: a
        // capital letter or trailing space also ends in the empty list. The first equal literal
        // returns at once.
        if ("invoices".equals(tableName)) {
            // Any exception from the table class's getEmpty leaves this method unchanged, since
            // nothing here catches it.
            return InvoiceTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("ingredient_groups_items".equals(tableName)) {
            return IngredientGroupsItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("e_menu_settings".equals(tableName)) {
            return EmenuSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("items".equals(tableName)) {
            // Only the exact string items picks this class; item_sets, item_set_groups and
            // item_set_groups_items have their own branches further down.
            return ItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("loyalty_cards".equals(tableName)) {
            return LoyaltyCardTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("applied_discounts".equals(tableName)) {
            return AppliedDiscountTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_addresses".equals(tableName)) {
            // The key is "user_addresses" but the class used is CartClientTableWelroRia. Callers
            // must pass the table name, not a name derived from the class.
            return CartClientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("cash_report_entries".equals(tableName)) {
            return CashReportEntriesTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("cart_items_ingredients".equals(tableName)) {
            // cart_items_ingredients goes to CartItemIngredientTableWelroRia, where the class name
            // uses the singular for both words.
            return CartItemIngredientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("merchant_credentials".equals(tableName)) {
            return MerchantCredentialTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("stava_settings".equals(tableName)) {
            return StavaSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("upmenu_settings".equals(tableName)) {
            return UpMenuSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("stava_orders".equals(tableName)) {
            return StavaOrderTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("notes".equals(tableName)) {
            return NoteTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("deligoo_orders".equals(tableName)) {
            return DeligooOrderTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("grouped_ingredients_items".equals(tableName)) {
            return GroupedIngredientsItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("presentation_channels_presentations".equals(tableName)) {
            return PresentationChannelPresentationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("terminal_settlements".equals(tableName)) {
            // The table "terminal_settlements" is handled by
            // TerminalSettlementReportTableWelroRia.
            return TerminalSettlementReportTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("discounts".equals(tableName)) {
            return DiscountTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("cart_items".equals(tableName)) {
            return CartItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("fiscal_reports".equals(tableName)) {
            return FiscalReportTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("item_recommendations".equals(tableName)) {
            return ItemRecommendationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_clients".equals(tableName)) {
            // order_clients and clients are separate keys with separate classes, and
            // user_addresses above is a third one with client-like columns.
            return OrderClientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_role_permissions".equals(tableName)) {
            return UserRolePermissionTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("stava_webhooks".equals(tableName)) {
            return StavaWebhookTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("slides".equals(tableName)) {
            return SlideTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("kitchen_alerts".equals(tableName)) {
            return KitchenAlertTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("menus".equals(tableName)) {
            return MenuTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("cart_discounts".equals(tableName)) {
            return CartDiscountTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("carts".equals(tableName)) {
            return CartTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("invoice_payments".equals(tableName)) {
            return InvoicePaymentTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("tables".equals(tableName)) {
            // The SQL table literally named tables maps to TableTableWelroRia, with Table doubled
            // in the class name.
            return TableTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("network_infos".equals(tableName)) {
            return NetworkInfoTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("client_statistics".equals(tableName)) {
            return ClientStatisticTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_roles".equals(tableName)) {
            // user_roles keeps the plural in its class name, UserRolesTableWelroRia, while most
            // classes here use the singular.
            return UserRolesTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_notifications".equals(tableName)) {
            return UserNotificationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("bank_accounts".equals(tableName)) {
            return BankAccountTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("refund_settings".equals(tableName)) {
            return RefundSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("presentations".equals(tableName)) {
            return PresentationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("android_versions".equals(tableName)) {
            return AndroidVersionTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("meal_size_types".equals(tableName)) {
            return MealSizeTypeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("work_times".equals(tableName)) {
            return WorkTimeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("item_sets".equals(tableName)) {
            return ItemSetTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("ingredients".equals(tableName)) {
            return IngredientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_items".equals(tableName)) {
            return OrderItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_permissions".equals(tableName)) {
            return UserPermissionTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_notification_timestamps".equals(tableName)) {
            return UserNotificationTimestampTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("upmenu_cart_item".equals(tableName)) {
            // This key is singular, like the table in createTables; a plural spelling falls
            // through to the empty list.
            return UpMenuCartItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("invoice_settings".equals(tableName)) {
            return InvoiceSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("taxes".equals(tableName)) {
            return TaxTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("printers".equals(tableName)) {
            return PrinterTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("ingredient_groups".equals(tableName)) {
            return IngredientGroupTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("public_reservations".equals(tableName)) {
            // "public_reservations" goes to DirectReservationTableWelroRia, while
            // "order_reservations" below goes to ReservationTableWelroRia. Swapping the two keys
            // would send queries to the other table's class.
            return DirectReservationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_reservations".equals(tableName)) {
            return ReservationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("upmenu_invoice_address".equals(tableName)) {
            return UpMenuInvoiceAddressTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("clients".equals(tableName)) {
            return ClientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("businesses".equals(tableName)) {
            return BusinessTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("orders".equals(tableName)) {
            // equals compares whole strings, so orders does not catch order_items, order_clients
            // or the other names that start with order_.
            return OrderTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("deligoo_order_webhooks".equals(tableName)) {
            return DeligooOrderWebhooksTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_tax_totalizers".equals(tableName)) {
            return OrderTaxTotalizerTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("devices".equals(tableName)) {
            return DeviceTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("disabled_modules".equals(tableName)) {
            return DisabledModuleTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("route_nodes".equals(tableName)) {
            return RouteNodeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("meal_sizes".equals(tableName)) {
            return MealSizeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("barcode_infos".equals(tableName)) {
            return BarcodeInfoTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_item_ingredients".equals(tableName)) {
            return OrderItemIngredientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("ingredients_items".equals(tableName)) {
            // The table "ingredients_items" maps to ItemsToIngredientsTableWelroRia. This is a
            // different table from "grouped_ingredients_items" and "ingredient_groups_items"
            // above, which have their own classes.
            return ItemsToIngredientsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("payments".equals(tableName)) {
            return PaymentTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("item_set_groups_items".equals(tableName)) {
            return ItemSetGroupItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("loyalty_card_types".equals(tableName)) {
            return LoyaltyCardTypeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("ingredient_groups_ingredients".equals(tableName)) {
            return IngredientGroupsIngredientTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("payment_methods".equals(tableName)) {
            return PaymentMethodTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("invoice_positions".equals(tableName)) {
            return InvoicePositionTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("terminal_permissions".equals(tableName)) {
            return TerminalPermissionTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("driver_schedules".equals(tableName)) {
            return DriverScheduleTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("categories".equals(tableName)) {
            return CategoryTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("users".equals(tableName)) {
            return UserTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_preferences".equals(tableName)) {
            return OrderPreferencesTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("loyalty_card_thresholds".equals(tableName)) {
            return LoyaltyCardThresholdTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("driver_tasks".equals(tableName)) {
            return DriverTaskTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("upmenu_cart".equals(tableName)) {
            // Singular key again, matching the CREATE statement; the cart item key above is a
            // different table.
            return UpMenuCartTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("voucher_codes".equals(tableName)) {
            return VoucherCodeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("presentation_channels".equals(tableName)) {
            return PresentationChannelTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("module_changes".equals(tableName)) {
            return ModuleChangesTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("preferences".equals(tableName)) {
            // preferences and order_preferences are separate keys, sent to
            // PreferencesTableWelroRia and OrderPreferencesTableWelroRia.
            return PreferencesTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("item_set_groups".equals(tableName)) {
            return ItemSetGroupTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("rooms".equals(tableName)) {
            return RoomTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("cash_reports".equals(tableName)) {
            return CashReportTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("client_groups".equals(tableName)) {
            return ClientGroupTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("payment_terminal_transactions".equals(tableName)) {
            return PaymentTerminalTransactionTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("refund_reasons".equals(tableName)) {
            return RefundReasonTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("order_print_events".equals(tableName)) {
            return OrderPrintEventTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("deliveries".equals(tableName)) {
            return DeliveryTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("deligoo_settings".equals(tableName)) {
            return DeligooSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("invoice_orders".equals(tableName)) {
            return InvoiceOrderTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("locations".equals(tableName)) {
            // locations is the last key tested; a new table key must come before the final else,
            // or that else answers for it with the empty list.
            return LocationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else {
            // Unknown or null names get Collections.EMPTY_LIST, a shared immutable list; adding to
            // it throws UnsupportedOperationException, so a caller that fills the result must copy
            // it first. The raw list is returned through an unchecked conversion to
            // List<WelroRiaInterface>.
            return Collections.EMPTY_LIST;
        }
    }

    // Lookups that map a table name to the attribute list of its matching table class,
    // for pullable and pushable attributes. Unknown table names give null.

    public static JSONArray getPullableAttributes(String name) throws Exception {
        // Tests the name against each table literal in turn and returns the first match's
        // getPullableAttributes result. A null or unmatched name skips all tests and ends at
        // return null, not an empty JSONArray, so callers must check for null before iterating.
        if ("invoices".equals(name)) {
            // The JSONArray comes straight from the table class; this method adds no copying or
            // filtering of its own, and any exception from the class leaves through the throws
            // Exception clause.
            return InvoiceTableWelroRia.getPullableAttributes();
        }
        if ("ingredient_groups_items".equals(name)) {
            return IngredientGroupsItemTableWelroRia.getPullableAttributes();
        }
        if ("e_menu_settings".equals(name)) {
            return EmenuSettingsTableWelroRia.getPullableAttributes();
        }
        if ("items".equals(name)) {
            return ItemTableWelroRia.getPullableAttributes();
        }
        if ("loyalty_cards".equals(name)) {
            return LoyaltyCardTableWelroRia.getPullableAttributes();
        }
        if ("applied_discounts".equals(name)) {
            return AppliedDiscountTableWelroRia.getPullableAttributes();
        }
        // The table name "user_addresses" maps to CartClientTableWelroRia. The class here cannot
        // be derived from the table name, so renaming entries by pattern would send this table to
        // a different class or to null.
        if ("user_addresses".equals(name)) {
            return CartClientTableWelroRia.getPullableAttributes();
        }
        if ("cash_report_entries".equals(name)) {
            // The class keeps Entries in the plural, CashReportEntriesTableWelroRia, unlike the
            // singular CashReportTableWelroRia used for cash_reports.
            return CashReportEntriesTableWelroRia.getPullableAttributes();
        }
        if ("cart_items_ingredients".equals(name)) {
            return CartItemIngredientTableWelroRia.getPullableAttributes();
        }
        if ("merchant_credentials".equals(name)) {
            return MerchantCredentialTableWelroRia.getPullableAttributes();
        }
        if ("stava_settings".equals(name)) {
            return StavaSettingsTableWelroRia.getPullableAttributes();
        }
        if ("upmenu_settings".equals(name)) {
            return UpMenuSettingsTableWelroRia.getPullableAttributes();
        }
        if ("stava_orders".equals(name)) {
            return StavaOrderTableWelroRia.getPullableAttributes();
        }
        if ("notes".equals(name)) {
            return NoteTableWelroRia.getPullableAttributes();
        }
        if ("deligoo_orders".equals(name)) {
            return DeligooOrderTableWelroRia.getPullableAttributes();
        }
        if ("grouped_ingredients_items".equals(name)) {
            return GroupedIngredientsItemTableWelroRia.getPullableAttributes();
        }
        if ("presentation_channels_presentations".equals(name)) {
            return PresentationChannelPresentationTableWelroRia.getPullableAttributes();
        }
        if ("terminal_settlements".equals(name)) {
            // terminal_settlements is read through TerminalSettlementReportTableWelroRia, whose
            // name adds Report.
            return TerminalSettlementReportTableWelroRia.getPullableAttributes();
        }
        if ("discounts".equals(name)) {
            return DiscountTableWelroRia.getPullableAttributes();
        }
        if ("cart_items".equals(name)) {
            return CartItemTableWelroRia.getPullableAttributes();
        }
        if ("fiscal_reports".equals(name)) {
            return FiscalReportTableWelroRia.getPullableAttributes();
        }
        if ("item_recommendations".equals(name)) {
            return ItemRecommendationTableWelroRia.getPullableAttributes();
        }
        if ("order_clients".equals(name)) {
            return OrderClientTableWelroRia.getPullableAttributes();
        }
        if ("user_role_permissions".equals(name)) {
            return UserRolePermissionTableWelroRia.getPullableAttributes();
        }
        if ("stava_webhooks".equals(name)) {
            return StavaWebhookTableWelroRia.getPullableAttributes();
        }
        if ("slides".equals(name)) {
            return SlideTableWelroRia.getPullableAttributes();
        }
        if ("kitchen_alerts".equals(name)) {
            return KitchenAlertTableWelroRia.getPullableAttributes();
        }
        if ("menus".equals(name)) {
            return MenuTableWelroRia.getPullableAttributes();
        }
        if ("cart_discounts".equals(name)) {
            return CartDiscountTableWelroRia.getPullableAttributes();
        }
        if ("carts".equals(name)) {
            return CartTableWelroRia.getPullableAttributes();
        }
        if ("invoice_payments".equals(name)) {
            return InvoicePaymentTableWelroRia.getPullableAttributes();
        }
        if ("tables".equals(name)) {
            // The table named tables goes to TableTableWelroRia here as well.
            return TableTableWelroRia.getPullableAttributes();
        }
        if ("network_infos".equals(name)) {
            return NetworkInfoTableWelroRia.getPullableAttributes();
        }
        if ("client_statistics".equals(name)) {
            return ClientStatisticTableWelroRia.getPullableAttributes();
        }
        // user_roles maps to the plural-named UserRolesTableWelroRia.
        if ("user_roles".equals(name)) {
            return UserRolesTableWelroRia.getPullableAttributes();
        }
        if ("user_notifications".equals(name)) {
            return UserNotificationTableWelroRia.getPullableAttributes();
        }
        if ("bank_accounts".equals(name)) {
            return BankAccountTableWelroRia.getPullableAttributes();
        }
        if ("refund_settings".equals(name)) {
            return RefundSettingsTableWelroRia.getPullableAttributes();
        }
        if ("presentations".equals(name)) {
            return PresentationTableWelroRia.getPullableAttributes();
        }
        if ("android_versions".equals(name)) {
            return AndroidVersionTableWelroRia.getPullableAttributes();
        }
        if ("meal_size_types".equals(name)) {
            return MealSizeTypeTableWelroRia.getPullableAttributes();
        }
        if ("work_times".equals(name)) {
            return WorkTimeTableWelroRia.getPullableAttributes();
        }
        if ("item_sets".equals(name)) {
            return ItemSetTableWelroRia.getPullableAttributes();
        }
        if ("ingredients".equals(name)) {
            return IngredientTableWelroRia.getPullableAttributes();
        }
        if ("order_items".equals(name)) {
            return OrderItemTableWelroRia.getPullableAttributes();
        }
        if ("user_permissions".equals(name)) {
            return UserPermissionTableWelroRia.getPullableAttributes();
        }
        if ("user_notification_timestamps".equals(name)) {
            return UserNotificationTimestampTableWelroRia.getPullableAttributes();
        }
        if ("upmenu_cart_item".equals(name)) {
            return UpMenuCartItemTableWelroRia.getPullableAttributes();
        }
        if ("invoice_settings".equals(name)) {
            return InvoiceSettingsTableWelroRia.getPullableAttributes();
        }
        if ("taxes".equals(name)) {
            return TaxTableWelroRia.getPullableAttributes();
        }
        if ("printers".equals(name)) {
            return PrinterTableWelroRia.getPullableAttributes();
        }
        // ingredient_groups is tested apart from ingredient_groups_items and
        // ingredient_groups_ingredients; equals needs the whole name, so the shorter key cannot
        // catch the longer ones.
        if ("ingredient_groups".equals(name)) {
            return IngredientGroupTableWelroRia.getPullableAttributes();
        }
        // "public_reservations" maps to DirectReservationTableWelroRia and "order_reservations" to
        // ReservationTableWelroRia. The class names follow neither table name, so keep the pairing
        // as written when editing either one.
        if ("public_reservations".equals(name)) {
            return DirectReservationTableWelroRia.getPullableAttributes();
        }
        if ("order_reservations".equals(name)) {
            return ReservationTableWelroRia.getPullableAttributes();
        }
        if ("upmenu_invoice_address".equals(name)) {
            return UpMenuInvoiceAddressTableWelroRia.getPullableAttributes();
        }
        if ("clients".equals(name)) {
            return ClientTableWelroRia.getPullableAttributes();
        }
        if ("businesses".equals(name)) {
            return BusinessTableWelroRia.getPullableAttributes();
        }
        if ("orders".equals(name)) {
            return OrderTableWelroRia.getPullableAttributes();
        }
        if ("deligoo_order_webhooks".equals(name)) {
            return DeligooOrderWebhooksTableWelroRia.getPullableAttributes();
        }
        if ("order_tax_totalizers".equals(name)) {
            return OrderTaxTotalizerTableWelroRia.getPullableAttributes();
        }
        if ("devices".equals(name)) {
            return DeviceTableWelroRia.getPullableAttributes();
        }
        if ("disabled_modules".equals(name)) {
            return DisabledModuleTableWelroRia.getPullableAttributes();
        }
        if ("route_nodes".equals(name)) {
            return RouteNodeTableWelroRia.getPullableAttributes();
        }
        if ("meal_sizes".equals(name)) {
            return MealSizeTableWelroRia.getPullableAttributes();
        }
        if ("barcode_infos".equals(name)) {
            return BarcodeInfoTableWelroRia.getPullableAttributes();
        }
        if ("order_item_ingredients".equals(name)) {
            return OrderItemIngredientTableWelroRia.getPullableAttributes();
        }
        if ("ingredients_items".equals(name)) {
            // ingredients_items is read through ItemsToIngredientsTableWelroRia, whose name puts
            // the words in the other order.
            return ItemsToIngredientsTableWelroRia.getPullableAttributes();
        }
        if ("payments".equals(name)) {
            return PaymentTableWelroRia.getPullableAttributes();
        }
        if ("item_set_groups_items".equals(name)) {
            return ItemSetGroupItemTableWelroRia.getPullableAttributes();
        }
        if ("loyalty_card_types".equals(name)) {
            return LoyaltyCardTypeTableWelroRia.getPullableAttributes();
        }
        if ("ingredient_groups_ingredients".equals(name)) {
            return IngredientGroupsIngredientTableWelroRia.getPullableAttributes();
        }
        if ("payment_methods".equals(name)) {
            return PaymentMethodTableWelroRia.getPullableAttributes();
        }
        if ("invoice_positions".equals(name)) {
            return InvoicePositionTableWelroRia.getPullableAttributes();
        }
        if ("terminal_permissions".equals(name)) {
            return TerminalPermissionTableWelroRia.getPullableAttributes();
        }
        if ("driver_schedules".equals(name)) {
            return DriverScheduleTableWelroRia.getPullableAttributes();
        }
        if ("categories".equals(name)) {
            return CategoryTableWelroRia.getPullableAttributes();
        }
        if ("users".equals(name)) {
            return UserTableWelroRia.getPullableAttributes();
        }
        if ("order_preferences".equals(name)) {
            return OrderPreferencesTableWelroRia.getPullableAttributes();
        }
        if ("loyalty_card_thresholds".equals(name)) {
            return LoyaltyCardThresholdTableWelroRia.getPullableAttributes();
        }
        if ("driver_tasks".equals(name)) {
            return DriverTaskTableWelroRia.getPullableAttributes();
        }
        if ("upmenu_cart".equals(name)) {
            return UpMenuCartTableWelroRia.getPullableAttributes();
        }
        if ("voucher_codes".equals(name)) {
            return VoucherCodeTableWelroRia.getPullableAttributes();
        }
        if ("presentation_channels".equals(name)) {
            return PresentationChannelTableWelroRia.getPullableAttributes();
        }
        if ("module_changes".equals(name)) {
            return ModuleChangesTableWelroRia.getPullableAttributes();
        }
        if ("preferences".equals(name)) {
            // preferences here and order_preferences above are separate keys with separate
            // classes.
            return PreferencesTableWelroRia.getPullableAttributes();
        }
        if ("item_set_groups".equals(name)) {
            return ItemSetGroupTableWelroRia.getPullableAttributes();
        }
        if ("rooms".equals(name)) {
            return RoomTableWelroRia.getPullableAttributes();
        }
        if ("cash_reports".equals(name)) {
            return CashReportTableWelroRia.getPullableAttributes();
        }
        if ("client_groups".equals(name)) {
            return ClientGroupTableWelroRia.getPullableAttributes();
        }
        if ("payment_terminal_transactions".equals(name)) {
            return PaymentTerminalTransactionTableWelroRia.getPullableAttributes();
        }
        if ("refund_reasons".equals(name)) {
            return RefundReasonTableWelroRia.getPullableAttributes();
        }
        if ("order_print_events".equals(name)) {
            return OrderPrintEventTableWelroRia.getPullableAttributes();
        }
        if ("deliveries".equals(name)) {
            return DeliveryTableWelroRia.getPullableAttributes();
        }
        if ("deligoo_settings".equals(name)) {
            return DeligooSettingsTableWelroRia.getPullableAttributes();
        }
        if ("invoice_orders".equals(name)) {
            return InvoiceOrderTableWelroRia.getPullableAttributes();
        }
        if ("locations".equals(name)) {
            return LocationTableWelroRia.getPullableAttributes();
        }
        // Reached for null, for any name not listed above and for names that differ only in case;
        // it returns null here, while getEmptyTable answers the same names with an empty list.
        return null;
    }

    public static JSONArray getPushableAttributes(String name) throws Exception {
        // Runs the same tests in the same order as getPullableAttributes, but each branch calls
        // getPushableAttributes on the class. A table added to one lookup and not the other gives
        // an array in one direction and null in the other.
        if ("invoices".equals(name)) {
            return InvoiceTableWelroRia.getPushableAttributes();
        }
        if ("ingredient_groups_items".equals(name)) {
            return IngredientGroupsItemTableWelroRia.getPushableAttributes();
        }
        if ("e_menu_settings".equals(name)) {
            return EmenuSettingsTableWelroRia.getPushableAttributes();
        }
        if ("items".equals(name)) {
            return ItemTableWelroRia.getPushableAttributes();
        }
        if ("loyalty_cards".equals(name)) {
            return LoyaltyCardTableWelroRia.getPushableAttributes();
        }
        if ("applied_discounts".equals(name)) {
            return AppliedDiscountTableWelroRia.getPushableAttributes();
        }
        if ("user_addresses".equals(name)) {
            // Pairs user_addresses with CartClientTableWelroRia just as the pullable lookup does,
            // so both lookups read attributes from one class for this table.
            return CartClientTableWelroRia.getPushableAttributes();
        }
        if ("cash_report_entries".equals(name)) {
            return CashReportEntriesTableWelroRia.getPushableAttributes();
        }
        if ("cart_items_ingredients".equals(name)) {
            return CartItemIngredientTableWelroRia.getPushableAttributes();
        }
        if ("merchant_credentials".equals(name)) {
            return MerchantCredentialTableWelroRia.getPushableAttributes();
        }
        if ("stava_settings".equals(name)) {
            return StavaSettingsTableWelroRia.getPushableAttributes();
        }
        if ("upmenu_settings".equals(name)) {
            return UpMenuSettingsTableWelroRia.getPushableAttributes();
        }
        if ("stava_orders".equals(name)) {
            return StavaOrderTableWelroRia.getPushableAttributes();
        }
        if ("notes".equals(name)) {
            return NoteTableWelroRia.getPushableAttributes();
        }
        if ("deligoo_orders".equals(name)) {
            return DeligooOrderTableWelroRia.getPushableAttributes();
        }
        if ("grouped_ingredients_items".equals(name)) {
            return GroupedIngredientsItemTableWelroRia.getPushableAttributes();
        }
        if ("presentation_channels_presentations".equals(name)) {
            return PresentationChannelPresentationTableWelroRia.getPushableAttributes();
        }
        if ("terminal_settlements".equals(name)) {
            // terminal_settlements goes to TerminalSettlementReportTableWelroRia, the same class
            // the pullable lookup uses.
            return TerminalSettlementReportTableWelroRia.getPushableAttributes();
        }
        if ("discounts".equals(name)) {
            return DiscountTableWelroRia.getPushableAttributes();
        }
        if ("cart_items".equals(name)) {
            return CartItemTableWelroRia.getPushableAttributes();
        }
        if ("fiscal_reports".equals(name)) {
            return FiscalReportTableWelroRia.getPushableAttributes();
        }
        if ("item_recommendations".equals(name)) {
            return ItemRecommendationTableWelroRia.getPushableAttributes();
        }
        if ("order_clients".equals(name)) {
            return OrderClientTableWelroRia.getPushableAttributes();
        }
        if ("user_role_permissions".equals(name)) {
            return UserRolePermissionTableWelroRia.getPushableAttributes();
        }
        if ("stava_webhooks".equals(name)) {
            return StavaWebhookTableWelroRia.getPushableAttributes();
        }
        if ("slides".equals(name)) {
            return SlideTableWelroRia.getPushableAttributes();
        }
        if ("kitchen_alerts".equals(name)) {
            return KitchenAlertTableWelroRia.getPushableAttributes();
        }
        if ("menus".equals(name)) {
            return MenuTableWelroRia.getPushableAttributes();
        }
        if ("cart_discounts".equals(name)) {
            return CartDiscountTableWelroRia.getPushableAttributes();
        }
        if ("carts".equals(name)) {
            return CartTableWelroRia.getPushableAttributes();
        }
        if ("invoice_payments".equals(name)) {
            return InvoicePaymentTableWelroRia.getPushableAttributes();
        }
        if ("tables".equals(name)) {
            // The table named tables goes to TableTableWelroRia in this lookup too.
            return TableTableWelroRia.getPushableAttributes();
        }
        if ("network_infos".equals(name)) {
            return NetworkInfoTableWelroRia.getPushableAttributes();
        }
        if ("client_statistics".equals(name)) {
            return ClientStatisticTableWelroRia.getPushableAttributes();
        }
        if ("user_roles".equals(name)) {
            return UserRolesTableWelroRia.getPushableAttributes();
        }
        if ("user_notifications".equals(name)) {
            return UserNotificationTableWelroRia.getPushableAttributes();
        }
        if ("bank_accounts".equals(name)) {
            return BankAccountTableWelroRia.getPushableAttributes();
        }
        if ("refund_settings".equals(name)) {
            return RefundSettingsTableWelroRia.getPushableAttributes();
        }
        if ("presentations".equals(name)) {
            return PresentationTableWelroRia.getPushableAttributes();
        }
        if ("android_versions".equals(name)) {
            return AndroidVersionTableWelroRia.getPushableAttributes();
        }
        if ("meal_size_types".equals(name)) {
            return MealSizeTypeTableWelroRia.getPushableAttributes();
        }
        if ("work_times".equals(name)) {
            return WorkTimeTableWelroRia.getPushableAttributes();
        }
        if ("item_sets".equals(name)) {
            return ItemSetTableWelroRia.getPushableAttributes();
        }
        if ("ingredients".equals(name)) {
            return IngredientTableWelroRia.getPushableAttributes();
        }
        if ("order_items".equals(name)) {
            return OrderItemTableWelroRia.getPushableAttributes();
        }
        if ("user_permissions".equals(name)) {
            return UserPermissionTableWelroRia.getPushableAttributes();
        }
        if ("user_notification_timestamps".equals(name)) {
            return UserNotificationTimestampTableWelroRia.getPushableAttributes();
        }
        if ("upmenu_cart_item".equals(name)) {
            return UpMenuCartItemTableWelroRia.getPushableAttributes();
        }
        if ("invoice_settings".equals(name)) {
            return InvoiceSettingsTableWelroRia.getPushableAttributes();
        }
        if ("taxes".equals(name)) {
            return TaxTableWelroRia.getPushableAttributes();
        }
        if ("printers".equals(name)) {
            return PrinterTableWelroRia.getPushableAttributes();
        }
        if ("ingredient_groups".equals(name)) {
            return IngredientGroupTableWelroRia.getPushableAttributes();
        }
        if ("public_reservations".equals(name)) {
            // public_reservations goes to DirectReservationTableWelroRia and order_reservations,
            // next, to ReservationTableWelroRia, the same pairing as the pullable lookup.
            return DirectReservationTableWelroRia.getPushableAttributes();
        }
        if ("order_reservations".equals(name)) {
            return ReservationTableWelroRia.getPushableAttributes();
        }
        if ("upmenu_invoice_address".equals(name)) {
            return UpMenuInvoiceAddressTableWelroRia.getPushableAttributes();
        }
        if ("clients".equals(name)) {
            return ClientTableWelroRia.getPushableAttributes();
        }
        if ("businesses".equals(name)) {
            return BusinessTableWelroRia.getPushableAttributes();
        }
        if ("orders".equals(name)) {
            return OrderTableWelroRia.getPushableAttributes();
        }
        if ("deligoo_order_webhooks".equals(name)) {
            return DeligooOrderWebhooksTableWelroRia.getPushableAttributes();
        }
        if ("order_tax_totalizers".equals(name)) {
            return OrderTaxTotalizerTableWelroRia.getPushableAttributes();
        }
        if ("devices".equals(name)) {
            return DeviceTableWelroRia.getPushableAttributes();
        }
        if ("disabled_modules".equals(name)) {
            return DisabledModuleTableWelroRia.getPushableAttributes();
        }
        if ("route_nodes".equals(name)) {
            return RouteNodeTableWelroRia.getPushableAttributes();
        }
        if ("meal_sizes".equals(name)) {
            return MealSizeTableWelroRia.getPushableAttributes();
        }
        if ("barcode_infos".equals(name)) {
            return BarcodeInfoTableWelroRia.getPushableAttributes();
        }
        if ("order_item_ingredients".equals(name)) {
            return OrderItemIngredientTableWelroRia.getPushableAttributes();
        }
        if ("ingredients_items".equals(name)) {
            // ingredients_items goes to ItemsToIngredientsTableWelroRia, matching the pullable
            // lookup.
            return ItemsToIngredientsTableWelroRia.getPushableAttributes();
        }
        if ("payments".equals(name)) {
            return PaymentTableWelroRia.getPushableAttributes();
        }
        if ("item_set_groups_items".equals(name)) {
            return ItemSetGroupItemTableWelroRia.getPushableAttributes();
        }
        if ("loyalty_card_types".equals(name)) {
            return LoyaltyCardTypeTableWelroRia.getPushableAttributes();
        }
        if ("ingredient_groups_ingredients".equals(name)) {
            return IngredientGroupsIngredientTableWelroRia.getPushableAttributes();
        }
        if ("payment_methods".equals(name)) {
            return PaymentMethodTableWelroRia.getPushableAttributes();
        }
        if ("invoice_positions".equals(name)) {
            return InvoicePositionTableWelroRia.getPushableAttributes();
        }
        if ("terminal_permissions".equals(name)) {
            return TerminalPermissionTableWelroRia.getPushableAttributes();
        }
        if ("driver_schedules".equals(name)) {
            return DriverScheduleTableWelroRia.getPushableAttributes();
        }
        if ("categories".equals(name)) {
            return CategoryTableWelroRia.getPushableAttributes();
        }
        if ("users".equals(name)) {
            return UserTableWelroRia.getPushableAttributes();
        }
        if ("order_preferences".equals(name)) {
            return OrderPreferencesTableWelroRia.getPushableAttributes();
        }
        if ("loyalty_card_thresholds".equals(name)) {
            return LoyaltyCardThresholdTableWelroRia.getPushableAttributes();
        }
        if ("driver_tasks".equals(name)) {
            return DriverTaskTableWelroRia.getPushableAttributes();
        }
        if ("upmenu_cart".equals(name)) {
            return UpMenuCartTableWelroRia.getPushableAttributes();
        }
        if ("voucher_codes".equals(name)) {
            return VoucherCodeTableWelroRia.getPushableAttributes();
        }
        if ("presentation_channels".equals(name)) {
            return PresentationChannelTableWelroRia.getPushableAttributes();
        }
        if ("module_changes".equals(name)) {
            return ModuleChangesTableWelroRia.getPushableAttributes();
        }
        if ("preferences".equals(name)) {
            return PreferencesTableWelroRia.getPushableAttributes();
        }
        if ("item_set_groups".equals(name)) {
            return ItemSetGroupTableWelroRia.getPushableAttributes();
        }
        if ("rooms".equals(name)) {
            return RoomTableWelroRia.getPushableAttributes();
        }
        if ("cash_reports".equals(name)) {
            return CashReportTableWelroRia.getPushableAttributes();
        }
        if ("client_groups".equals(name)) {
            return ClientGroupTableWelroRia.getPushableAttributes();
        }
        if ("payment_terminal_transactions".equals(name)) {
            return PaymentTerminalTransactionTableWelroRia.getPushableAttributes();
        }
        if ("refund_reasons".equals(name)) {
            return RefundReasonTableWelroRia.getPushableAttributes();
        }
        if ("order_print_events".equals(name)) {
            return OrderPrintEventTableWelroRia.getPushableAttributes();
        }
        if ("deliveries".equals(name)) {
            return DeliveryTableWelroRia.getPushableAttributes();
        }
        if ("deligoo_settings".equals(name)) {
            return DeligooSettingsTableWelroRia.getPushableAttributes();
        }
        if ("invoice_orders".equals(name)) {
            return InvoiceOrderTableWelroRia.getPushableAttributes();
        }
        if ("locations".equals(name)) {
            return LocationTableWelroRia.getPushableAttributes();
        }
        // null for unknown or null names, the same answer getPullableAttributes gives.
        return null;
    }


    /**
     * Dispatches a table name to the generated per-table WelroRia class that builds the bean, and
     * forwards persist and refresh to the bean itself. Holds no state and every method is static. Any
     * exception thrown by a table's parseBean reaches the caller unchanged, because nothing here
     * catches or wraps it.
     */

    /**
     * Parses JSONObject into WelroRiaInterface bean
     * @param tableName tableName
     * @param jsonObject jsonObject
     * @param mDateFormat DateFormat
     * @return WelroRiaInterface bean, or null for an unknown table name
     * @throws Exception any exception occurred
     */
    public static WelroRiaInterface parseBean(String tableName, JSONObject jsonObject, DateFormat mDateFormat) throws Exception {
        // This branch names the class without its package, while the others spell out
        // org.welroria.generated; TableUtils sits in that package, so both spellings call the same
        // classes. A null tableName never matches, since the literal is the receiver of equals.
        if("invoices".equals(tableName)){
            // jsonObject and mDateFormat go to the table's parser as given; this method checks
            // neither for null, and whatever the parser throws leaves here through throws
            // Exception.
            return InvoiceTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("ingredient_groups_items".equals(tableName)){
            return org.welroria.generated.IngredientGroupsItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("e_menu_settings".equals(tableName)){
            return org.welroria.generated.EmenuSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("items".equals(tableName)){
            // Only the exact string items reaches ItemTableWelroRia; item_sets and the
            // item_set_groups keys have their own parsers below.
            return org.welroria.generated.ItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("loyalty_cards".equals(tableName)){
            return org.welroria.generated.LoyaltyCardTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("applied_discounts".equals(tableName)){
            return org.welroria.generated.AppliedDiscountTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_addresses".equals(tableName)){
            // The key is the table name, not the class name. Rows of "user_addresses" are parsed
            // by CartClientTableWelroRia, so renaming either side alone changes which parser a row
            // reaches.
            return org.welroria.generated.CartClientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("cash_report_entries".equals(tableName)){
            return org.welroria.generated.CashReportEntriesTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("cart_items_ingredients".equals(tableName)){
            // cart_items_ingredients is parsed by CartItemIngredientTableWelroRia, a class name
            // that does not follow the table name word for word.
            return org.welroria.generated.CartItemIngredientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("merchant_credentials".equals(tableName)){
            return org.welroria.generated.MerchantCredentialTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("stava_settings".equals(tableName)){
            return org.welroria.generated.StavaSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("upmenu_settings".equals(tableName)){
            return org.welroria.generated.UpMenuSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("stava_orders".equals(tableName)){
            return org.welroria.generated.StavaOrderTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("notes".equals(tableName)){
            return org.welroria.generated.NoteTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("deligoo_orders".equals(tableName)){
            return org.welroria.generated.DeligooOrderTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("grouped_ingredients_items".equals(tableName)){
            return org.welroria.generated.GroupedIngredientsItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("presentation_channels_presentations".equals(tableName)){
            return org.welroria.generated.PresentationChannelPresentationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("terminal_settlements".equals(tableName)){
            // Another key whose class name differs from the table name. "terminal_settlements" is
            // parsed by TerminalSettlementReportTableWelroRia.
            return org.welroria.generated.TerminalSettlementReportTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("discounts".equals(tableName)){
            return org.welroria.generated.DiscountTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("cart_items".equals(tableName)){
            return org.welroria.generated.CartItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("fiscal_reports".equals(tableName)){
            return org.welroria.generated.FiscalReportTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("item_recommendations".equals(tableName)){
            return org.welroria.generated.ItemRecommendationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_clients".equals(tableName)){
            return org.welroria.generated.OrderClientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_role_permissions".equals(tableName)){
            return org.welroria.generated.UserRolePermissionTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("stava_webhooks".equals(tableName)){
            return org.welroria.generated.StavaWebhookTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("slides".equals(tableName)){
            return org.welroria.generated.SlideTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("kitchen_alerts".equals(tableName)){
            return org.welroria.generated.KitchenAlertTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("menus".equals(tableName)){
            return org.welroria.generated.MenuTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("cart_discounts".equals(tableName)){
            return org.welroria.generated.CartDiscountTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("carts".equals(tableName)){
            return org.welroria.generated.CartTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("invoice_payments".equals(tableName)){
            return org.welroria.generated.InvoicePaymentTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("tables".equals(tableName)){
            // Rows of the table named tables are parsed by TableTableWelroRia.
            return org.welroria.generated.TableTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("network_infos".equals(tableName)){
            return org.welroria.generated.NetworkInfoTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("client_statistics".equals(tableName)){
            return org.welroria.generated.ClientStatisticTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_roles".equals(tableName)){
            // user_roles is parsed by the plural-named UserRolesTableWelroRia.
            return org.welroria.generated.UserRolesTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_notifications".equals(tableName)){
            return org.welroria.generated.UserNotificationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("bank_accounts".equals(tableName)){
            return org.welroria.generated.BankAccountTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("refund_settings".equals(tableName)){
            return org.welroria.generated.RefundSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("presentations".equals(tableName)){
            return org.welroria.generated.PresentationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("android_versions".equals(tableName)){
            return org.welroria.generated.AndroidVersionTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("meal_size_types".equals(tableName)){
            return org.welroria.generated.MealSizeTypeTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("work_times".equals(tableName)){
            return org.welroria.generated.WorkTimeTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("item_sets".equals(tableName)){
            return org.welroria.generated.ItemSetTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("ingredients".equals(tableName)){
            return org.welroria.generated.IngredientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_items".equals(tableName)){
            return org.welroria.generated.OrderItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_permissions".equals(tableName)){
            return org.welroria.generated.UserPermissionTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_notification_timestamps".equals(tableName)){
            return org.welroria.generated.UserNotificationTimestampTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("upmenu_cart_item".equals(tableName)){
            return org.welroria.generated.UpMenuCartItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("invoice_settings".equals(tableName)){
            return org.welroria.generated.InvoiceSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("taxes".equals(tableName)){
            return org.welroria.generated.TaxTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("printers".equals(tableName)){
            return org.welroria.generated.PrinterTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("ingredient_groups".equals(tableName)){
            return org.welroria.generated.IngredientGroupTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("public_reservations".equals(tableName)){
            // "public_reservations" and "order_reservations" go to two different parsers,
            // DirectReservationTableWelroRia and ReservationTableWelroRia. Only the full table
            // name decides which one runs.
            return org.welroria.generated.DirectReservationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_reservations".equals(tableName)){
            return org.welroria.generated.ReservationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("upmenu_invoice_address".equals(tableName)){
            return org.welroria.generated.UpMenuInvoiceAddressTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("clients".equals(tableName)){
            return org.welroria.generated.ClientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("businesses".equals(tableName)){
            return org.welroria.generated.BusinessTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("orders".equals(tableName)){
            return org.welroria.generated.OrderTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("deligoo_order_webhooks".equals(tableName)){
            return org.welroria.generated.DeligooOrderWebhooksTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_tax_totalizers".equals(tableName)){
            return org.welroria.generated.OrderTaxTotalizerTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("devices".equals(tableName)){
            return org.welroria.generated.DeviceTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("disabled_modules".equals(tableName)){
            return org.welroria.generated.DisabledModuleTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("route_nodes".equals(tableName)){
            return org.welroria.generated.RouteNodeTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("meal_sizes".equals(tableName)){
            return org.welroria.generated.MealSizeTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("barcode_infos".equals(tableName)){
            return org.welroria.generated.BarcodeInfoTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_item_ingredients".equals(tableName)){
            return org.welroria.generated.OrderItemIngredientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("ingredients_items".equals(tableName)){
            // ingredients_items rows are parsed by ItemsToIngredientsTableWelroRia, not by the
            // classes of grouped_ingredients_items or ingredient_groups_items.
            return org.welroria.generated.ItemsToIngredientsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("payments".equals(tableName)){
            return org.welroria.generated.PaymentTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("item_set_groups_items".equals(tableName)){
            return org.welroria.generated.ItemSetGroupItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("loyalty_card_types".equals(tableName)){
            return org.welroria.generated.LoyaltyCardTypeTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("ingredient_groups_ingredients".equals(tableName)){
            return org.welroria.generated.IngredientGroupsIngredientTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("payment_methods".equals(tableName)){
            return org.welroria.generated.PaymentMethodTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("invoice_positions".equals(tableName)){
            return org.welroria.generated.InvoicePositionTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("terminal_permissions".equals(tableName)){
            return org.welroria.generated.TerminalPermissionTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("driver_schedules".equals(tableName)){
            return org.welroria.generated.DriverScheduleTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("categories".equals(tableName)){
            return org.welroria.generated.CategoryTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("users".equals(tableName)){
            return org.welroria.generated.UserTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_preferences".equals(tableName)){
            return org.welroria.generated.OrderPreferencesTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("loyalty_card_thresholds".equals(tableName)){
            return org.welroria.generated.LoyaltyCardThresholdTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("driver_tasks".equals(tableName)){
            return org.welroria.generated.DriverTaskTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("upmenu_cart".equals(tableName)){
            return org.welroria.generated.UpMenuCartTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("voucher_codes".equals(tableName)){
            return org.welroria.generated.VoucherCodeTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("presentation_channels".equals(tableName)){
            return org.welroria.generated.PresentationChannelTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("module_changes".equals(tableName)){
            return org.welroria.generated.ModuleChangesTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("preferences".equals(tableName)){
            // preferences rows go to PreferencesTableWelroRia; order_preferences, above, goes to
            // OrderPreferencesTableWelroRia.
            return org.welroria.generated.PreferencesTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("item_set_groups".equals(tableName)){
            return org.welroria.generated.ItemSetGroupTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("rooms".equals(tableName)){
            return org.welroria.generated.RoomTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("cash_reports".equals(tableName)){
            return org.welroria.generated.CashReportTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("client_groups".equals(tableName)){
            return org.welroria.generated.ClientGroupTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("payment_terminal_transactions".equals(tableName)){
            return org.welroria.generated.PaymentTerminalTransactionTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("refund_reasons".equals(tableName)){
            return org.welroria.generated.RefundReasonTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("order_print_events".equals(tableName)){
            return org.welroria.generated.OrderPrintEventTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("deliveries".equals(tableName)){
            return org.welroria.generated.DeliveryTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("deligoo_settings".equals(tableName)){
            return org.welroria.generated.DeligooSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("invoice_orders".equals(tableName)){
            return org.welroria.generated.InvoiceOrderTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("locations".equals(tableName)){
            // locations is the last key; a new table must be added before the final return null,
            // or its rows are never parsed.
            return org.welroria.generated.LocationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        // null for an unknown or null name, so a caller that hands this result to persist or
        // refresh below gets a NullPointerException there.
        return null;
    }

    /**
     * Calls the bean's own persist. A null bean, such as parseBean's result for an unknown table,
     * throws NullPointerException here. No database handle is passed, so whatever storage persist
     * uses is the bean's own.
     */
    public static void persist(WelroRiaInterface bean){
        bean.persist();
    }

    /**
     * Calls the bean's own refresh with no arguments; a null bean throws NullPointerException, and
     * what refresh reads from is up to the bean's class.
     */
    public static void refresh(WelroRiaInterface bean){
        bean.refresh();
    }

    /**
     * Creates every table that a generated *TableWelroRia class maps, with the columns of its select
     * array and the types its createBean reads; ids, timestamps and the sync columns follow the layout
     * of the other synced tables. Tables that already exist are left as they are.
     */
    public static void createTables(SQLiteDatabase database) throws SQLException {
        // Each statement is CREATE TABLE IF NOT EXISTS, so a table already present keeps its old
        // columns: a column added to one of these strings reaches only databases where the table
        // does not exist yet. Column names are single-quoted, which SQLite reads as identifiers in
        // a column definition.
        database.execSQL("CREATE TABLE IF NOT EXISTS android_versions ('application_number' INTEGER,'application_type' TEXT,'version' TEXT,'download_url' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // The shared tail here recurs in many tables: a TEXT id primary key, an _id that defaults
        // to 1 and is not unique, created_at and updated_at that are NOT NULL with no default so
        // an insert must supply them, then is_synced and is_read_only defaulting to 0 and source
        // defaulting to 'terminal'.
        database.execSQL("CREATE TABLE IF NOT EXISTS applied_discounts ('status' TEXT,'discount_type' TEXT,'calculations_base' TEXT,'discount_source' TEXT,'name' TEXT,'amount' REAL,'percent' REAL,'value' REAL,'increase' INTEGER,'deposit' INTEGER,'order_item_id' TEXT,'discount_id' TEXT,'order_id' TEXT,'user_id' TEXT,'paid_at' INTEGER,'authorized_by_user_id' TEXT,'authorized_by' TEXT,'loyalty_card_id' TEXT,'skip_closed_price_items' INTEGER,'skip_other_discount' INTEGER,'voucher_code' TEXT,'voucher_code_id' TEXT,'voucher_name' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // This table has source with its 'terminal' default but no is_synced or is_read_only
        // column. One column is named default, an SQLite keyword; the quotes let it be a column
        // name, and raw SQL that names it needs quotes too.
        database.execSQL("CREATE TABLE IF NOT EXISTS bank_accounts ('name' TEXT,'number' TEXT,'source' TEXT DEFAULT 'terminal','default' INTEGER,'use_as_default' INTEGER,'invoice_setting_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // points is INTEGER here while loyalty_cards declares points as REAL; readers follow the
        // type of the table they query.
        database.execSQL("CREATE TABLE IF NOT EXISTS barcode_infos ('barcode' TEXT,'used' INTEGER,'kekemeke_card_id' TEXT,'points' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // timezone is declared REAL, so a fractional value is stored as given rather than rounded.
        database.execSQL("CREATE TABLE IF NOT EXISTS businesses ('name' TEXT,'user_id' TEXT,'country' TEXT,'mode' TEXT,'currency' TEXT,'average_pizza_price' INTEGER,'timezone' REAL,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // This is the table the CartClient names in this class map to; besides address and company
        // fields it stores latitude and longitude as REAL.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_addresses ('type' TEXT,'name' TEXT,'street' TEXT,'city' TEXT,'post_code' TEXT,'post_office' TEXT,'nip' TEXT,'phone' TEXT,'regon_number' TEXT,'krs_number' TEXT,'email' TEXT,'account_number' TEXT,'apartment_number' TEXT,'building_number' TEXT,'floor_number' TEXT,'latitude' REAL,'longitude' REAL,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS cart_discounts ('cart_item_id' TEXT,'cart_id' TEXT,'name' TEXT,'discount_id' TEXT,'discount_type' TEXT,'discount_source' TEXT,'percent' REAL,'amount' REAL,'calculations_base' TEXT,'value' REAL,'increase' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS cart_items_ingredients ('cart_item_id' TEXT,'ingredient_name' TEXT,'ingredient_id' TEXT,'ingredient_group_id' TEXT,'quantity' REAL,'net_price_total' REAL,'gross_price_total' REAL,'tax_total' REAL,'net_price_single' REAL,'gross_price_single' REAL,'tax_percent' REAL,'returned' INTEGER,'included' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // cart_items carries its own price columns and a parent_cart_item_id, so nested cart items
        // sit in this one table.
        database.execSQL("CREATE TABLE IF NOT EXISTS cart_items ('net_price_total' REAL,'gross_price_total' REAL,'gross_price' REAL,'tax_total' REAL,'net_price_single' REAL,'gross_price_single' REAL,'tax_percent' REAL,'item_name' TEXT,'item_set_id' TEXT,'item_id' TEXT,'size_name' TEXT,'item_set_type' TEXT,'size_id' TEXT,'quantity' REAL,'parent_cart_item_id' TEXT,'cart_id' TEXT,'set_group_id' TEXT,'order_item_id' TEXT,'note' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // invoice_address, delivery_address and payment_settings are each held as a single TEXT
        // value in the cart row.
        database.execSQL("CREATE TABLE IF NOT EXISTS carts ('net_price_total' REAL,'gross_price_total' REAL,'gross_price' REAL,'tax_total' REAL,'status' TEXT,'table_id' TEXT,'room_id' TEXT,'requested_payment_type' TEXT,'target' TEXT,'guests_count' INTEGER,'requested_at' INTEGER,'note' TEXT,'reject_note' TEXT,'cart_no' INTEGER,'user_id' TEXT,'client_id' TEXT,'invoice_address' TEXT,'delivery_address' TEXT,'short_address' TEXT,'url' TEXT,'order_id' TEXT,'payment_settings' TEXT,'checkouted_at' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS cash_report_entries ('receipt_type' TEXT,'cash_report_id' TEXT,'type' TEXT,'cashier_id' TEXT,'terminal_short_id' TEXT,'deleted_by_user_id' TEXT,'name' TEXT,'cashier_name' TEXT,'payment_count' INTEGER,'value' REAL,'deposit' INTEGER,'row_number' INTEGER,'number' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // Money amounts here are REAL and counts INTEGER, and starts_at and ends_at are INTEGER
        // like most *_at columns in this method.
        database.execSQL("CREATE TABLE IF NOT EXISTS cash_reports ('type' TEXT,'cashier_id' TEXT,'closed_by_user_id' TEXT,'starts_at' INTEGER,'ends_at' INTEGER,'cashier_name' TEXT,'comment' TEXT,'orders_count' INTEGER,'payments_count' INTEGER,'paid_in_count' INTEGER,'paid_out_count' INTEGER,'terminal_short_id' TEXT,'initial_value' REAL,'income' REAL,'final_value' REAL,'finished' INTEGER,'counted' REAL,'final_value_total' REAL,'paid_in' REAL,'paid_out' REAL,'discount_count' INTEGER,'discount_total_sum' REAL,'open_orders_count' INTEGER,'discount_increase_count' INTEGER,'discount_increase_total_sum' REAL,'guests_count' INTEGER,'average_order_price' REAL,'average_order_price_per_guest' REAL,'open_orders_price' REAL,'credit_card_count' INTEGER,'credit_card_value' REAL,'deliveries_sum' REAL,'deliveries_count' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS categories ('name' TEXT,'image_content_type' TEXT,'image_file_size' INTEGER,'position' INTEGER,'image_updated_at' INTEGER,'menu_id' TEXT,'used_in_menu' INTEGER,'image_medium_path' TEXT,'image_big_path' TEXT,'color' INTEGER,'kitchen_color' INTEGER,'hide_on_menu' INTEGER,'hide_on_public_menu' INTEGER,'description' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS client_groups ('name' TEXT,'default_group' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS client_statistics ('monthly_distinct_orders_count' INTEGER,'monthly_distinct_orders_total' REAL,'distinct_orders_count' INTEGER,'distinct_orders_total' REAL,'client_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // clients has its own address columns alongside client_group_id and location_id; payload
        // is a single TEXT column.
        database.execSQL("CREATE TABLE IF NOT EXISTS clients ('name' TEXT,'street' TEXT,'city' TEXT,'post_code' TEXT,'post_office' TEXT,'nip' TEXT,'phone' TEXT,'regon_number' TEXT,'krs_number' TEXT,'email' TEXT,'apartment_number' TEXT,'building_number' TEXT,'floor_number' TEXT,'account_number' TEXT,'updated_by' TEXT,'note' TEXT,'car_number' TEXT,'car_name' TEXT,'distance' REAL,'deleted_by_user_id' TEXT,'user_id' TEXT,'discount_id' TEXT,'blocked' INTEGER,'available_ends_at' INTEGER,'available_starts_at' INTEGER,'payload' TEXT,'latitude' REAL,'longitude' REAL,'rotation' REAL,'client_group_id' TEXT,'location_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // pickup_at is TEXT in this table, unlike the INTEGER timestamps most tables here use, so
        // comparisons on it follow SQLite text ordering.
        database.execSQL("CREATE TABLE IF NOT EXISTS deligoo_orders ('order_status' TEXT,'external_deligoo_order_id' TEXT,'order_id' TEXT,'pickup_at' TEXT,'canceled' INTEGER,'canceled_reason' TEXT,'returned' INTEGER,'returned_reason' TEXT,'kind' TEXT,'secret' TEXT,'state' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // pickup_at and pickup_in are TEXT while pickup_time and delivery_time are INTEGER, and
        // driver_id is INTEGER here though deliveries and orders declare driver_id as TEXT.
        database.execSQL("CREATE TABLE IF NOT EXISTS deligoo_order_webhooks ('order_status' TEXT,'order_type' TEXT,'team_uuid' TEXT,'uid' TEXT,'external_deligoo_order_id' TEXT,'deligoo_order_id' TEXT,'returned_order_id' TEXT,'pickup_at' TEXT,'pickup_in' TEXT,'pickup_time' INTEGER,'pickup_estimated_time' INTEGER,'delivery_time' INTEGER,'delivery_estimated_time' INTEGER,'pos_text' TEXT,'support_text' TEXT,'text' TEXT,'driver_name' TEXT,'driver_id' INTEGER,'visible_late' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS deligoo_settings ('exceptions' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS deliveries ('starts_at' INTEGER,'ends_at' INTEGER,'driver_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // devices puts its own columns first and then, after source, a block from type to
        // last_time_seen_at that printers repeats. Column order matters only to code that reads
        // columns by position.
        database.execSQL("CREATE TABLE IF NOT EXISTS devices ('device_type' TEXT,'device_profile' INTEGER,'protocol' TEXT,'connected' INTEGER,'selected' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal','type' TEXT,'device_vendor_id' INTEGER,'device_product_id' INTEGER,'device_name' TEXT,'device_serial_number' TEXT,'device_address' TEXT,'terminal_short_id' TEXT,'last_time_seen_at' INTEGER);");
        // This is the table behind the DirectReservation names; it has no table or room columns,
        // unlike order_reservations.
        database.execSQL("CREATE TABLE IF NOT EXISTS public_reservations ('requested_at' INTEGER,'guests_count' INTEGER,'note' TEXT,'status' TEXT,'reject_note' TEXT,'url' TEXT,'user_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS disabled_modules ('name' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // Availability is held in INTEGER mask columns plus available_starts_at and
        // available_ends_at, while available_from and available_to are TEXT in this table.
        database.execSQL("CREATE TABLE IF NOT EXISTS discounts ('type' TEXT,'calculations_base' TEXT,'availability_type' TEXT,'name' TEXT,'percent' REAL,'amount' REAL,'global' INTEGER,'quantity' INTEGER,'position' INTEGER,'barcode' TEXT,'starts_at' INTEGER,'ends_at' INTEGER,'item_id' TEXT,'second_item_id' TEXT,'meal_size_id' TEXT,'second_meal_size_id' TEXT,'item_set_id' TEXT,'automatic' INTEGER,'use_on_public_menu' INTEGER,'loyalty_card_required' INTEGER,'availability_type_mask' INTEGER,'available_date_mask' INTEGER,'available_weekday_mask' INTEGER,'available_starts_at' INTEGER,'available_ends_at' INTEGER,'available_from' TEXT,'available_to' TEXT,'available' INTEGER,'skip_closed_price_items' INTEGER,'skip_other_discount' INTEGER,'loyalty_card_type_id' TEXT,'category_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // available_from and available_to are INTEGER here, unlike the TEXT columns of the same
        // names in discounts, items and item_sets.
        database.execSQL("CREATE TABLE IF NOT EXISTS driver_schedules ('user_id' TEXT,'client_id' TEXT,'available_weekday' INTEGER,'available_weekdays_in_month' TEXT,'available_from' INTEGER,'available_to' INTEGER,'last_task_at' INTEGER,'last_status' TEXT,'last_task_created_at' INTEGER,'visit_on' INTEGER,'position' INTEGER,'visit_frequency' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS driver_tasks ('driver_schedule_id' TEXT,'user_id' TEXT,'client_id' TEXT,'order_id' TEXT,'terminal_short_id' TEXT,'order_no' INTEGER,'task_at' INTEGER,'status' TEXT,'delivery_id' TEXT,'status_info' TEXT,'route_node_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // Colours are INTEGER columns and fonts and image paths TEXT; this table has no is_synced,
        // is_read_only or source columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS e_menu_settings ('title_font_family' TEXT,'font_family' TEXT,'label_font_family' TEXT,'secondary_font_family' TEXT,'category_font_family' TEXT,'button_font_family' TEXT,'tile_name_font_family' TEXT,'tile_price_font_family' TEXT,'meal_name_font_family' TEXT,'meal_price_font_family' TEXT,'title_color' INTEGER,'label_color' INTEGER,'font_color' INTEGER,'secondary_font_color' INTEGER,'side_panel_background_color' INTEGER,'side_panel_icon_color' INTEGER,'side_panel_active_icon_color' INTEGER,'side_panel_active_tab_background_color' INTEGER,'category_font_color' INTEGER,'category_background_color' INTEGER,'cta_button_font_color' INTEGER,'cta_button_background_color' INTEGER,'active_cta_button_background_color' INTEGER,'button_font_color' INTEGER,'button_background_color' INTEGER,'tile_name_font_color' INTEGER,'tile_price_font_color' INTEGER,'meal_name_font_color' INTEGER,'meal_price_font_color' INTEGER,'logo_image_path' TEXT,'background_image_path' TEXT,'background_color' INTEGER,'cover_image_path' TEXT,'border_color' INTEGER,'cover_background_color' INTEGER,'category_active_tab_color' INTEGER,'active_button_background_color' INTEGER,'tile_style' TEXT,'tile_color' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS fiscal_reports ('printer_name' TEXT,'report_type' TEXT,'terminal_short_id' TEXT,'started_at' INTEGER,'ended_at' INTEGER,'content' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS grouped_ingredients_items ('position' INTEGER,'included' INTEGER,'changes_price' INTEGER,'show_on_terminal' INTEGER,'ingredient_id' TEXT,'ingredient_groups_item_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS ingredient_groups ('name' TEXT,'min_ingredients_count' INTEGER,'max_ingredients_count' INTEGER,'max_single_ingredient_quantity' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS ingredient_groups_ingredients ('quantity_unit' TEXT,'ingredient_name' TEXT,'price' REAL,'quantity' REAL,'ingredient_id' TEXT,'ingredient_group_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS ingredient_groups_items ('position' INTEGER,'min_ingredients_count' INTEGER,'max_ingredients_count' INTEGER,'max_single_ingredient_quantity' INTEGER,'expanded' INTEGER,'item_id' TEXT,'meal_size_id' TEXT,'ingredient_group_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS ingredients ('name' TEXT,'price' REAL,'tax_id' TEXT,'sku' TEXT,'image_medium_path' TEXT,'image_big_path' TEXT,'color' INTEGER,'hide_on_menu' INTEGER,'hide_on_public_menu' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS invoice_orders ('order_no' INTEGER,'terminal_short_id' TEXT,'positions_count' INTEGER,'tax_total' REAL,'net_price_total' REAL,'gross_price_total' REAL,'order_id' TEXT,'invoice_id' TEXT,'email' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS invoice_payments ('invoice_id' TEXT,'payment_form' TEXT,'account_number' TEXT,'price_paid' REAL,'total_price_paid_fraction' REAL,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS invoice_positions ('name' TEXT,'pkwiu' TEXT,'gtu_code' TEXT,'quantity_unit' TEXT,'ordinal_number' INTEGER,'quantity' REAL,'net_price' REAL,'net_price_total' REAL,'tax_rate' REAL,'tax_total' REAL,'gross_price' REAL,'gross_price_total' REAL,'order_id' TEXT,'order_item_id' TEXT,'invoice_order_id' TEXT,'tax_id' TEXT,'invoice_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS invoice_settings ('prefix' TEXT,'number_format' TEXT,'payment_term' INTEGER,'name' TEXT,'street' TEXT,'post_code' TEXT,'city' TEXT,'nip' TEXT,'phone' TEXT,'apartment_number' TEXT,'house_number' TEXT,'floor_number' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // paid, assured, gastronomic_service and reservation are INTEGER flags, since SQLite has
        // no boolean type; amounts are REAL.
        database.execSQL("CREATE TABLE IF NOT EXISTS invoices ('type' TEXT,'currency' TEXT,'number' TEXT,'account_number' TEXT,'note' TEXT,'delete_comment' TEXT,'client_name' TEXT,'client_street' TEXT,'client_post_code' TEXT,'client_city' TEXT,'client_nip' TEXT,'seller_name' TEXT,'seller_street' TEXT,'seller_post_code' TEXT,'seller_city' TEXT,'seller_nip' TEXT,'seller_phone' TEXT,'price_total' REAL,'price_paid' REAL,'paid' INTEGER,'assured' INTEGER,'gastronomic_service' INTEGER,'prepared_at' INTEGER,'paid_at' INTEGER,'paid_to_at' INTEGER,'sold_at' INTEGER,'client_id' TEXT,'user_id' TEXT,'advances_group' TEXT,'received_advance_at' INTEGER,'price_total_with_advances' REAL,'client_email' TEXT,'reservation' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS item_recommendations ('item_id' TEXT,'category_id' TEXT,'meal_size_id' TEXT,'recommended_meal_size_id' TEXT,'position' INTEGER,'automatic' INTEGER,'order_target' TEXT,'recommended_category_id' TEXT,'included_in_price' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS item_set_groups_items ('position' INTEGER,'price_change' REAL,'used_in_menu' INTEGER,'hide_on_terminal' INTEGER,'item_id' TEXT,'meal_size_id' TEXT,'item_set_group_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS item_set_groups ('name' TEXT,'price' REAL,'used_in_menu' INTEGER,'item_set_id' TEXT,'position' INTEGER,'valued_by_item' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS item_sets ('name' TEXT,'tax_name' TEXT,'tax_code' TEXT,'quantity_type' TEXT,'tax_rate' REAL,'mapped' INTEGER,'position' INTEGER,'color' INTEGER,'kitchen_color' INTEGER,'used_in_menu' INTEGER,'promoted' INTEGER,'type' TEXT,'category_id' TEXT,'tax_id' TEXT,'menu_id' TEXT,'hide_on_menu' INTEGER,'hide_on_public_menu' INTEGER,'description' TEXT,'image_medium_path' TEXT,'image_big_path' TEXT,'barcode' TEXT,'supplier_code' TEXT,'availability_type_mask' INTEGER,'available_date_mask' INTEGER,'available_weekday_mask' INTEGER,'available_starts_at' INTEGER,'available_ends_at' INTEGER,'available_from' TEXT,'available_to' TEXT,'price_type' TEXT,'available' INTEGER,'use_points_price' INTEGER,'add_kekemeke_points' INTEGER,'kekemeke_point_value' INTEGER,'not_fiscal_receipt_print_as' TEXT,'gtu_code' TEXT,'item_type_id' TEXT,'ask_for_client_card' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // available_to is declared last rather than beside available_from; code that reads columns
        // by name is unaffected by that order.
        database.execSQL("CREATE TABLE IF NOT EXISTS items ('name' TEXT,'description' TEXT,'item_type_name' TEXT,'item_type_id' TEXT,'type' TEXT,'image_file_size' INTEGER,'image_updated_at' INTEGER,'icon_file_size' INTEGER,'icon_updated_at' INTEGER,'pizza' INTEGER,'delivery' INTEGER,'smart_schank' INTEGER,'quantity_type' TEXT,'is_unit' INTEGER,'prompt_price' INTEGER,'position' INTEGER,'recipe' TEXT,'image_medium_path' TEXT,'image_big_path' TEXT,'include_service' INTEGER,'late_weighted' INTEGER,'barcode' TEXT,'supplier_code' TEXT,'main_type' TEXT,'sub_type' TEXT,'gtu_code' TEXT,'color' INTEGER,'kitchen_color' INTEGER,'ask_about_side_dish' INTEGER,'menu_id' TEXT,'category_id' TEXT,'tax_id' TEXT,'place' TEXT,'price_type' TEXT,'used_in_menu' INTEGER,'hide_on_menu' INTEGER,'hide_on_public_menu' INTEGER,'weighable' INTEGER,'add_loyalty_points' INTEGER,'give_different_name' INTEGER,'free_ingredients' INTEGER,'promoted' INTEGER,'mapped' INTEGER,'disable_virtual_debt' INTEGER,'removable_included_ingredients' INTEGER,'availability_type_mask' INTEGER,'available_date_mask' INTEGER,'available_weekday_mask' INTEGER,'available_starts_at' INTEGER,'available_ends_at' INTEGER,'available_from' TEXT,'use_points_price' INTEGER,'add_kekemeke_points' INTEGER,'time_item' INTEGER,'settle_time' INTEGER,'ask_for_client_card' INTEGER,'available' INTEGER,'available_to' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // The table behind the ItemsToIngredients names; it has item_id, ingredient_id, position
        // and meal_size_id and no sync flag columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS ingredients_items ('item_id' TEXT,'ingredient_id' TEXT,'position' INTEGER,'meal_size_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS kitchen_alerts ('type' TEXT,'user_id' TEXT,'order_id' TEXT,'order_item_id' TEXT,'content' TEXT,'terminal_short_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // Column names such as prefered_network_mask and prefered_network_names are spelled as
        // shown, and any query on them must use the same spelling.
        database.execSQL("CREATE TABLE IF NOT EXISTS locations ('name' TEXT,'street' TEXT,'building_no' TEXT,'apartment_no' TEXT,'city' TEXT,'postcode' TEXT,'phone_no' TEXT,'email' TEXT,'nip' TEXT,'tables_count' INTEGER,'end_of_day_offset' INTEGER,'currency' TEXT,'smart_schank' INTEGER,'average_pizza_price' INTEGER,'smart_schank_ip' TEXT,'smart_schank_port' INTEGER,'organization_id' TEXT,'admin_id' TEXT,'notification_at' INTEGER,'block_at' INTEGER,'paid_until' INTEGER,'additional_information' TEXT,'description' TEXT,'id_number' TEXT,'prefered_network_mask' TEXT,'prefered_network_names' TEXT,'rooms_notification_busy_time' INTEGER,'force_blocked' INTEGER,'avatar_medium_path' TEXT,'avatar_big_path' TEXT,'show_avatar' INTEGER,'terminal_blocked' INTEGER,'terminal_blocked_through_subscription' INTEGER,'already_unlocked' INTEGER,'account_status' TEXT,'kekemeke_printout' TEXT,'directbistro_printout' TEXT,'business_id' TEXT,'owner_id' TEXT,'latitude' REAL,'longitude' REAL,'cash_in_prefix' TEXT,'cash_out_prefix' TEXT,'auto_order_put_off' INTEGER,'cashier_includes_driver' INTEGER,'automatically_pay_online_order' INTEGER,'qr_link' TEXT,'qr_description' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS loyalty_cards ('number' TEXT,'orders_count' INTEGER,'expires_at' INTEGER,'purchase_value_total' REAL,'points' REAL,'discounts_sum' REAL,'client_id' TEXT,'loyalty_card_type_id' TEXT,'daily_discount_value' REAL,'month_discount_value' REAL,'daily_load_value' REAL,'month_load_value' REAL,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS loyalty_card_thresholds ('type' TEXT,'loyalty_card_type_id' TEXT,'threshold_value' REAL,'discount_percent' REAL,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // The discount, load and payment limits are REAL columns; flags such as subscription, gift
        // and credit are INTEGER.
        database.execSQL("CREATE TABLE IF NOT EXISTS loyalty_card_types ('name' TEXT,'card_type' TEXT,'order_discount' INTEGER,'global_discount' INTEGER,'count_points' INTEGER,'initial_points' REAL,'points_threshold' REAL,'full_points_only' INTEGER,'subscription' INTEGER,'gift' INTEGER,'credit' INTEGER,'automatic_invoice' INTEGER,'monthly_discount_limit' REAL,'daily_discount_limit' REAL,'monthly_load_limit' REAL,'daily_load_limit' REAL,'monthly_payment_limit' REAL,'daily_payment_limit' REAL,'minimal_points_multiplicity' REAL,'default_behaviour' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // sku is INTEGER here but TEXT in ingredients, so values from the two tables do not share
        // one type.
        database.execSQL("CREATE TABLE IF NOT EXISTS meal_sizes ('size' TEXT,'other_name' TEXT,'barcode' TEXT,'supplier_code' TEXT,'service_name' TEXT,'price' REAL,'service_price' REAL,'min_price' REAL,'max_price' REAL,'stock_quantity' REAL,'default_quantity' REAL,'position' INTEGER,'smart_schank_plu' INTEGER,'sku' INTEGER,'free_ingredient_count' INTEGER,'loyalty_card_points' REAL,'regular' INTEGER,'hide_on_menu' INTEGER,'hide_on_public_menu' INTEGER,'item_id' TEXT,'item_set_id' TEXT,'menu_id' TEXT,'meal_size_type_id' TEXT,'points_price' REAL,'paid_in_advance' INTEGER,'optimal_quantity' REAL,'minimum_quantity' REAL,'kekemeke_card_id' TEXT,'kekemeke_card_points' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS meal_size_types ('name' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // public and template are INTEGER flags; available_from is TEXT.
        database.execSQL("CREATE TABLE IF NOT EXISTS menus ('name' TEXT,'is_default' INTEGER,'template' INTEGER,'available_from' TEXT,'default_for_language' TEXT,'public' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS merchant_credentials ('currency' TEXT,'enabled' INTEGER,'merchant_register_response' TEXT,'vendor' TEXT,'email' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS module_changes ('duration' INTEGER,'terminal_short_id' TEXT,'changed_at' INTEGER,'version' TEXT,'module' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS network_infos ('ip_address' TEXT,'net_mask' TEXT,'net_type' TEXT,'connection_closed_at' INTEGER,'extra_info' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS notes ('content' TEXT,'type' TEXT,'user_id' TEXT,'order_id' TEXT,'order_item_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS order_clients ('type' TEXT,'name' TEXT,'street' TEXT,'city' TEXT,'post_code' TEXT,'post_office' TEXT,'nip' TEXT,'phone' TEXT,'regon_number' TEXT,'krs_number' TEXT,'email' TEXT,'apartment_number' TEXT,'building_number' TEXT,'floor_number' TEXT,'account_number' TEXT,'note' TEXT,'car_number' TEXT,'car_name' TEXT,'distance' REAL,'delivery_settlement' INTEGER,'latitude' REAL,'longitude' REAL,'client_id' TEXT,'order_id' TEXT,'user_id' TEXT,'loyalty_card_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS order_item_ingredients ('quantity' REAL,'ingredient_quantity' REAL,'net_price' REAL,'net_price_single' REAL,'net_price_total' REAL,'gross_price_single' REAL,'gross_price' REAL,'gross_price_total' REAL,'gross_price_total_with_global_discount' REAL,'net_price_total_with_global_discount' REAL,'discount_total' REAL,'tax_percent' REAL,'tax_total' REAL,'ingredient_name' TEXT,'tax_name' TEXT,'tax_code' TEXT,'status' TEXT,'included' INTEGER,'changes_price' INTEGER,'free' INTEGER,'deposit' INTEGER,'ingredient_id' TEXT,'ingredient_groups_item_id' TEXT,'grouped_ingredients_items_id' TEXT,'order_item_id' TEXT,'order_id' TEXT,'tax_id' TEXT,'returned' INTEGER,'show_on_terminal' INTEGER,'paid_at' INTEGER,'stock_effect' TEXT,'free_ingredient_count' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // order_items keeps price columns in several forms, single, total, pure and with global
        // discount, each REAL, and its links to other rows as TEXT *_id columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS order_items ('status' TEXT,'progress_status' TEXT,'item_name' TEXT,'meal_size_name' TEXT,'category_name' TEXT,'quantity_type' TEXT,'tax_name' TEXT,'tax_code' TEXT,'item_type_name' TEXT,'main_type' TEXT,'sub_type' TEXT,'assigned_code' TEXT,'item_type_id' TEXT,'type' TEXT,'gtu_code' TEXT,'include_service' INTEGER,'transformed' INTEGER,'service' INTEGER,'quantity' REAL,'net_price' REAL,'net_price_pure' REAL,'net_price_single' REAL,'net_price_ingredients' REAL,'net_price_ingredients_total' REAL,'net_price_total' REAL,'gross_price' REAL,'gross_price_pure' REAL,'gross_price_total' REAL,'gross_price_single' REAL,'gross_price_ingredients' REAL,'gross_price_ingredients_total' REAL,'discount_item' REAL,'discount_ingredients' REAL,'discount_total' REAL,'global_discount_portion' REAL,'tax_percent' REAL,'tax_item' REAL,'tax_ingredients' REAL,'tax_total' REAL,'gross_price_total_with_global_discount' REAL,'net_price_total_with_global_discount' REAL,'tax_total_with_global_discount' REAL,'gross_price_with_global_discount' REAL,'net_price_with_global_discount' REAL,'single_service_price' REAL,'min_price' REAL,'max_price' REAL,'price_change' REAL,'gross_price_total_pure' REAL,'net_price_total_pure' REAL,'tax_total_pure' REAL,'serve_order' INTEGER,'pizza_slices' INTEGER,'plates_count' INTEGER,'guest_no' INTEGER,'pizza' INTEGER,'delivery' INTEGER,'price_type' TEXT,'place' TEXT,'previous_place' TEXT,'item_set_type' TEXT,'smart_schank_released' INTEGER,'weighable' INTEGER,'late_weighted' INTEGER,'settle_time' INTEGER,'time_item' INTEGER,'paid_with_loyalty_card' INTEGER,'kitchen_notified_at' INTEGER,'completed_at' INTEGER,'started_at' INTEGER,'stopped_at' INTEGER,'entry' INTEGER,'deposit' INTEGER,'category_id' TEXT,'tax_id' TEXT,'item_id' TEXT,'item_set_group_id' TEXT,'order_id' TEXT,'meal_size_id' TEXT,'deleted_by_user_id' TEXT,'refunded_by_user_id' TEXT,'created_by_user_id' TEXT,'item_set_id' TEXT,'order_item_parent_id' TEXT,'order_item_service_id' TEXT,'start_order_item_id' TEXT,'moved_to_order_item_id' TEXT,'refunded_to_order_item_id' TEXT,'push_type' TEXT,'menu_id' TEXT,'payment_id' TEXT,'stock_effect' TEXT,'paid_at' INTEGER,'progress_status_updated_at' INTEGER,'refunded_at' INTEGER,'disable_virtual_debt' INTEGER,'removable_included_ingredients' INTEGER,'transaction_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS order_preferences ('order_id' TEXT,'order_item_id' TEXT,'progress_status' TEXT,'target' TEXT,'table_no' INTEGER,'table_id' TEXT,'table_name' TEXT,'room_id' TEXT,'room_code' TEXT,'room_name' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS order_print_events ('receipt_status' TEXT,'user_id' TEXT,'type' TEXT,'printer_id' TEXT,'printer_name' TEXT,'order_id' TEXT,'order_item_id' TEXT,'creator' TEXT,'bundle' TEXT,'terminal_short_id' TEXT,'transaction_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // orders keeps its own table_name, room_code and room_name columns next to table_id and
        // room_id, so those values stay in the order row.
        database.execSQL("CREATE TABLE IF NOT EXISTS orders ('prediction_type' TEXT,'status' TEXT,'push_type' TEXT,'order_no' INTEGER,'secondary_order_no' INTEGER,'terminal_short_id' TEXT,'tax_item' REAL,'tax_total' REAL,'gross_price' REAL,'gross_price_total' REAL,'net_price' REAL,'net_price_total' REAL,'discount_global' REAL,'discount_item' REAL,'discount_total' REAL,'discount_increase_total' REAL,'discount_decrease_total' REAL,'non_loyalty_card_fraction' REAL,'printed_receipt_fraction' REAL,'active_order_items_count' INTEGER,'table_no' INTEGER,'pager_no' INTEGER,'pager_details' TEXT,'table_id' TEXT,'table_name' TEXT,'currency' TEXT,'guests_count' INTEGER,'duration' INTEGER,'kitchen_duration' INTEGER,'predicted_duration' INTEGER,'driver_id' TEXT,'completed_at' INTEGER,'predicted_at' INTEGER,'kitchen_started_at' INTEGER,'kitchen_last_stopped_at' INTEGER,'kitchen_notified_at' INTEGER,'requested_at' INTEGER,'progress_status_updated_at' INTEGER,'reject_reason' TEXT,'last_snapshot_hash' TEXT,'barcode' TEXT,'code' TEXT,'max_price' REAL,'deposit' INTEGER,'is_deposit' INTEGER,'deposit_to_settle' TEXT,'driver_took_at' INTEGER,'driver_delivered_at' INTEGER,'deleted_by_user_id' TEXT,'user_id' TEXT,'cashier_id' TEXT,'creator_user_id' TEXT,'room_id' TEXT,'requested_payment_method_id' TEXT,'changed_payment_type_by_user_id' TEXT,'changed_payment_type_at' INTEGER,'order_reservation_id' TEXT,'room_code' TEXT,'room_name' TEXT,'delivery_id' TEXT,'collective' INTEGER,'paid_at' INTEGER,'is_history' INTEGER,'is_table_remind' INTEGER,'is_card_remind' INTEGER,'is_invoice_copy' INTEGER,'is_deposit_copy' INTEGER,'current_order' INTEGER,'kind' TEXT,'progress_status' TEXT,'target' TEXT,'receipt_status' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS order_tax_totalizers ('tax_name' TEXT,'tax_code' TEXT,'tax_rate' REAL,'total_tax' REAL,'total_price' REAL,'deposit' INTEGER,'tax_id' TEXT,'order_id' TEXT,'status' TEXT,'paid_at' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS payment_methods ('name' TEXT,'type' TEXT,'depletion_type' TEXT,'print_receipt' INTEGER,'discount_id' TEXT,'client_required' INTEGER,'receipt_type' TEXT,'currency_factor' REAL,'daily_limit' REAL,'monthly_limit' REAL,'position' INTEGER,'change_allowed' INTEGER,'ask_about_refund_reason' INTEGER,'probationary_order' INTEGER,'free_sale' INTEGER,'open_drawer' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // payments keeps payment_method_name and depletion_type in its own columns beside
        // payment_method_id.
        database.execSQL("CREATE TABLE IF NOT EXISTS payments ('status' TEXT,'payment_type' TEXT,'receipt_type' TEXT,'terminal_short_id' TEXT,'amount' REAL,'subtotal_amount' REAL,'change' REAL,'tip_amount' REAL,'total_price_fraction' REAL,'currency_factor' REAL,'transaction_created_at' INTEGER,'transaction_code' TEXT,'transaction_auth_code' TEXT,'transaction_status' TEXT,'transaction_description' TEXT,'merchant_id' TEXT,'merchant_name' TEXT,'pan' TEXT,'pos_id' TEXT,'authorization_code' TEXT,'currency' TEXT,'payment_terminal_transactions_extra_info' TEXT,'payment_method_name' TEXT,'depletion_type' TEXT,'deposit' INTEGER,'order_id' TEXT,'payment_method_id' TEXT,'loyalty_card_id' TEXT,'cashier_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS payment_terminal_transactions ('transaction_created_at' INTEGER,'transaction_code' TEXT,'transaction_auth_code' TEXT,'transaction_status' TEXT,'aid' TEXT,'merchant_id' TEXT,'merchant_name' TEXT,'pan' TEXT,'pos_id' TEXT,'auth_code' TEXT,'currency' TEXT,'extra_info' TEXT,'comment' TEXT,'terminal_short_id' TEXT,'type' TEXT,'amount' REAL,'tip_amount' REAL,'order_id' TEXT,'payment_id' TEXT,'cashier_id' TEXT,'device_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // preferences lists id first and has no _id, updated_at, active or sync columns, so code
        // that writes those shared columns to all tables would fail on this one.
        database.execSQL("CREATE TABLE IF NOT EXISTS preferences ('id' TEXT PRIMARY KEY NOT NULL,'created_at' INTEGER NOT NULL,'logged_user' TEXT,'user_id' TEXT,'grant_key' TEXT,'client_id' TEXT,'client_secret' TEXT,'location' TEXT,'terminal_short_id' TEXT,'table_number' INTEGER,'assets_url' TEXT,'private_token' TEXT,'access_token' TEXT,'server_url' TEXT,'upmenu_url' TEXT,'email' TEXT,'menu_id' TEXT,'min_time' INTEGER,'pusher_options' TEXT,'logged' INTEGER,'module' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS presentation_channels_presentations ('presentation_id' TEXT,'presentation_channel_id' TEXT,'position' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS presentation_channels ('name' TEXT,'number' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS presentations ('name' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // printers ends with the same device block as devices, starting at type; a reader shared
        // between the two needs those columns in both tables.
        database.execSQL("CREATE TABLE IF NOT EXISTS printers ('protocol' TEXT,'printer_name' TEXT,'obdera_credentials' TEXT,'organization_id' TEXT,'admin_id' TEXT,'target_printer_id' TEXT,'selected_modes' TEXT,'selected_room_ids' TEXT,'selected_places' TEXT,'selected_targets' TEXT,'receipt_number_reset' INTEGER,'selected' INTEGER,'paper_width' TEXT,'deleted_at' INTEGER,'deleted_by_user_id' TEXT,'created_by_user_id' TEXT,'checked_by_user_id' TEXT,'unchecked_by_user_id' TEXT,'checked_at' INTEGER,'unchecked_at' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal','type' TEXT,'device_vendor_id' INTEGER,'device_product_id' INTEGER,'device_name' TEXT,'device_serial_number' TEXT,'device_address' TEXT,'terminal_short_id' TEXT,'last_time_seen_at' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS refund_reasons ('name' TEXT,'code' TEXT,'refund_setting_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS refund_settings ('refund_open_order' INTEGER,'refund_paid_order' INTEGER,'refund_payment_rw' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // order_reservations is the table behind the Reservation names; it holds table and room
        // details and several *_by_user_id columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS order_reservations ('people_count' INTEGER,'starts_at' INTEGER,'ends_at' INTEGER,'table_id' TEXT,'table_name' TEXT,'table_number' INTEGER,'room_id' TEXT,'room_code' TEXT,'room_name' TEXT,'priority' TEXT,'status' TEXT,'client_id' TEXT,'client_name' TEXT,'comment' TEXT,'created_by_user_id' TEXT,'edited_by_user_id' TEXT,'deleted_by_user_id' TEXT,'closed_by_user_id' TEXT,'closed_at' INTEGER,'edited_at' INTEGER,'deleted_at' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS rooms ('tables_count' INTEGER,'name' TEXT,'code' TEXT,'smart_schank' INTEGER,'smart_schank_ip' TEXT,'smart_schank_port' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS route_nodes ('user_id' TEXT,'terminal_short_id' TEXT,'latitude' REAL,'longitude' REAL,'velocity' REAL,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS slides ('position' INTEGER,'content' TEXT,'duration' INTEGER,'presentation_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS stava_orders ('external_stava_order_id' TEXT,'order_id' TEXT,'venue_uuid' TEXT,'predicted_delivery_finish' INTEGER,'predicted_at_pickup' INTEGER,'canceled' INTEGER,'finish_comment' TEXT,'status' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS stava_settings ('exceptions' TEXT,'stava_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS stava_webhooks ('external_stava_order_id' TEXT,'stava_order_id' TEXT,'order_id' TEXT,'status' TEXT,'predicted_delivery_finish' INTEGER,'predicted_at_pickup' INTEGER,'delivery_took' INTEGER,'transport_took' INTEGER,'delivery_finished' INTEGER,'finish_comment' TEXT,'failure' TEXT,'failure_reason' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS tables ('room_id' TEXT,'number' INTEGER,'code' TEXT,'qr_code' TEXT,'name' TEXT,'beacon_id' TEXT,'settings' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS taxes ('name' TEXT,'code' TEXT,'rate' REAL,'status' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // action is an SQLite keyword; the single quotes let it name a column here.
        database.execSQL("CREATE TABLE IF NOT EXISTS terminal_permissions ('action' TEXT,'role_name' TEXT,'subject' TEXT,'always_confirm' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // transaction_start and transaction_end are TEXT; the sums are REAL and the counts
        // INTEGER.
        database.execSQL("CREATE TABLE IF NOT EXISTS terminal_settlements ('pos_id' TEXT,'terminal_short_id' TEXT,'transaction_start' TEXT,'transaction_end' TEXT,'sale_sum' REAL,'sale_void_sum' REAL,'refund_sum' REAL,'refund_void_sum' REAL,'sum' REAL,'sale_count' INTEGER,'sale_void_count' INTEGER,'refund_count' INTEGER,'refund_void_count' INTEGER,'sum_count' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // This table and the next two use camelCase column names and lack created_at, updated_at
        // and the sync columns; the primary key on id is their only constraint.
        database.execSQL("CREATE TABLE IF NOT EXISTS upmenu_cart_item ('id' TEXT PRIMARY KEY NOT NULL,'price' REAL,'quantity' REAL,'productName' TEXT,'code' TEXT,'oldPrice' REAL,'defaultQuantity' REAL,'promotionNames' TEXT,'comment' TEXT);");
        // invoice and createdDate are INTEGER while deliveryDate is TEXT, so the two date-like
        // columns hold different types.
        database.execSQL("CREATE TABLE IF NOT EXISTS upmenu_cart ('id' TEXT PRIMARY KEY NOT NULL,'status' TEXT,'firstName' TEXT,'lastName' TEXT,'email' TEXT,'phoneNumberFormatted' TEXT,'street' TEXT,'streetNumber' TEXT,'apartmentNumber' TEXT,'floorNumber' TEXT,'city' TEXT,'cost' REAL,'oldCost' REAL,'url' TEXT,'deliveryType' TEXT,'deliveryCost' REAL,'packageCost' REAL,'tipCost' REAL,'processingFee' REAL,'latitude' REAL,'longitude' REAL,'paymentType' TEXT,'companyName' TEXT,'deliveryDate' TEXT,'orderNumber' TEXT,'comment' TEXT,'people' TEXT,'type' TEXT,'invoice' INTEGER,'invoiceAddress' TEXT,'invoiceCompanyName' TEXT,'invoiceTaxId' TEXT,'createdDate' INTEGER,'tableNumber' TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS upmenu_invoice_address ('id' TEXT PRIMARY KEY NOT NULL,'street' TEXT,'apartmentNumber' TEXT,'city' TEXT,'country' TEXT,'postalCode' TEXT,'streetNumber' TEXT);");
        // Unlike the three tables just above, this settings table has the shared _id, timestamp,
        // ordering and active columns, but no is_synced flag.
        database.execSQL("CREATE TABLE IF NOT EXISTS upmenu_settings ('api_key' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS user_notifications ('message' TEXT,'sender_user_id' TEXT,'channel' TEXT,'payload' TEXT,'notification_type' TEXT,'displayed' INTEGER,'receiver_user_id' TEXT,'content_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS user_notification_timestamps ('user_id' TEXT,'channel' TEXT,'read_at' INTEGER,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS user_permissions ('user_name' TEXT,'user_id' TEXT,'permissible_id' TEXT,'permissible_type' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS user_role_permissions ('permissible_role_id' TEXT,'user_role_name' TEXT,'permissible_role_type' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER);");
        // terminal_short_ids and available_terminals are each one TEXT value per role row.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_roles ('role_name' TEXT,'barcode' TEXT,'position' INTEGER,'hide_on_terminal' INTEGER,'user_id' TEXT,'terminal_short_ids' TEXT,'all_terminals_available' INTEGER,'available_terminals' TEXT,'default_work_type' TEXT,'default_stock_id' TEXT,'default_module' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS users ('name' TEXT,'surname' TEXT,'email' TEXT,'unlock_pattern' TEXT,'unlock_type' TEXT,'avatar_medium_path' TEXT,'avatar_big_path' TEXT,'phone' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        database.execSQL("CREATE TABLE IF NOT EXISTS voucher_codes ('voucher_id' TEXT,'discount_id' TEXT,'loyalty_card_id' TEXT,'code' TEXT,'use_per_code' INTEGER,'uses_remaining' INTEGER,'target_type' TEXT,'target_ids' TEXT,'enabled' INTEGER,'last_used_at' INTEGER,'available_ends_at' INTEGER,'loyalty_card_expires_at' INTEGER,'name' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
        // Last CREATE in the method. Each statement runs on its own with no transaction here, so a
        // failure on an earlier one leaves the tables before it created and the later ones, this
        // one included, not created.
        database.execSQL("CREATE TABLE IF NOT EXISTS work_times ('starts_at' INTEGER,'ends_at' INTEGER,'duration' INTEGER,'type' TEXT,'start_terminal_short_id' TEXT,'end_terminal_short_id' TEXT,'user_id' TEXT,'id' TEXT PRIMARY KEY NOT NULL,'_id' INTEGER NOT NULL DEFAULT 1,'created_at' INTEGER NOT NULL,'updated_at' INTEGER NOT NULL,'sync_record_last_update' INTEGER,'sync_order_column' INTEGER,'active' INTEGER,'is_synced' INTEGER NOT NULL DEFAULT 0,'is_read_only' INTEGER NOT NULL DEFAULT 0,'source' TEXT DEFAULT 'terminal');");
    }
}

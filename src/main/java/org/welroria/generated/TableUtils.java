package org.welroria.generated;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each method empties one table by deleting every row through SQLiteDatabase.delete with no where
 * clause. The table and its schema stay in place. Each call stands alone, so clearing several
 * tables is atomic only if the caller wraps the calls in one transaction. If foreign keys are
 * enforced on the connection, child tables have to be cleared before the tables they point to.
 * Otherwise the delete fails with an SQLiteException, as it does when the named table does not
 * exist.
 */
public class TableUtils {

    /**
     * The returned int is whatever SQLiteDatabase.delete reports for a delete with a null where
     * clause. SQLiteDatabase.delete does not promise this is the number of rows removed, so
     * callers should not rely on it as an exact count. Passing "1" as the where clause is the
     * usual way to get one. An already empty table gives 0. The db must be open and writable, and
     * a null db throws NullPointerException.
     */
    public static int clearTableAndroidVersion(SQLiteDatabase db) {
        return db.delete("android_versions", null, null);
    }

    public static int clearTableAppliedDiscount(SQLiteDatabase db) {
        return db.delete("applied_discounts", null, null);
    }

    public static int clearTableBankAccount(SQLiteDatabase db) {
        return db.delete("bank_accounts", null, null);
    }

    public static int clearTableBarcodeInfo(SQLiteDatabase db) {
        return db.delete("barcode_infos", null, null);
    }

    public static int clearTableBusiness(SQLiteDatabase db) {
        return db.delete("businesses", null, null);
    }

    public static int clearTableCart(SQLiteDatabase db) {
        return db.delete("carts", null, null);
    }

    /**
     * This empties user_addresses, which is not a table named after CartClient. Searching by the
     * method name will not lead to this table, so keep the string in step with the table this type
     * is stored in.
     */
    public static int clearTableCartClient(SQLiteDatabase db) {
        return db.delete("user_addresses", null, null);
    }

    public static int clearTableCartDiscount(SQLiteDatabase db) {
        return db.delete("cart_discounts", null, null);
    }

    public static int clearTableCartItem(SQLiteDatabase db) {
        return db.delete("cart_items", null, null);
    }

    public static int clearTableCartItemIngredient(SQLiteDatabase db) {
        return db.delete("cart_items_ingredients", null, null);
    }

    public static int clearTableCashReport(SQLiteDatabase db) {
        return db.delete("cash_reports", null, null);
    }

    public static int clearTableCashReportEntries(SQLiteDatabase db) {
        return db.delete("cash_report_entries", null, null);
    }

    public static int clearTableCategory(SQLiteDatabase db) {
        return db.delete("categories", null, null);
    }

    public static int clearTableClient(SQLiteDatabase db) {
        return db.delete("clients", null, null);
    }

    public static int clearTableClientGroup(SQLiteDatabase db) {
        return db.delete("client_groups", null, null);
    }

    public static int clearTableClientStatistic(SQLiteDatabase db) {
        return db.delete("client_statistics", null, null);
    }

    public static int clearTableDeligooOrder(SQLiteDatabase db) {
        return db.delete("deligoo_orders", null, null);
    }

    public static int clearTableDeligooOrderWebhooks(SQLiteDatabase db) {
        return db.delete("deligoo_order_webhooks", null, null);
    }

    public static int clearTableDeligooSettings(SQLiteDatabase db) {
        return db.delete("deligoo_settings", null, null);
    }

    public static int clearTableDelivery(SQLiteDatabase db) {
        return db.delete("deliveries", null, null);
    }

    public static int clearTableDevice(SQLiteDatabase db) {
        return db.delete("devices", null, null);
    }

    /**
     * Here the table is public_reservations. clearTableReservation empties order_reservations
     * instead, so the two methods never touch the same table.
     */
    public static int clearTableDirectReservation(SQLiteDatabase db) {
        return db.delete("public_reservations", null, null);
    }

    public static int clearTableDisabledModule(SQLiteDatabase db) {
        return db.delete("disabled_modules", null, null);
    }

    public static int clearTableDiscount(SQLiteDatabase db) {
        return db.delete("discounts", null, null);
    }

    public static int clearTableDriverSchedule(SQLiteDatabase db) {
        return db.delete("driver_schedules", null, null);
    }

    public static int clearTableDriverTask(SQLiteDatabase db) {
        return db.delete("driver_tasks", null, null);
    }

    public static int clearTableEmenuSettings(SQLiteDatabase db) {
        return db.delete("e_menu_settings", null, null);
    }

    public static int clearTableFiscalReport(SQLiteDatabase db) {
        return db.delete("fiscal_reports", null, null);
    }

    public static int clearTableGroupedIngredientsItem(SQLiteDatabase db) {
        return db.delete("grouped_ingredients_items", null, null);
    }

    public static int clearTableIngredient(SQLiteDatabase db) {
        return db.delete("ingredients", null, null);
    }

    public static int clearTableIngredientGroup(SQLiteDatabase db) {
        return db.delete("ingredient_groups", null, null);
    }

    public static int clearTableIngredientGroupsIngredient(SQLiteDatabase db) {
        return db.delete("ingredient_groups_ingredients", null, null);
    }

    public static int clearTableIngredientGroupsItem(SQLiteDatabase db) {
        return db.delete("ingredient_groups_items", null, null);
    }

    public static int clearTableInvoice(SQLiteDatabase db) {
        return db.delete("invoices", null, null);
    }

    public static int clearTableInvoiceOrder(SQLiteDatabase db) {
        return db.delete("invoice_orders", null, null);
    }

    public static int clearTableInvoicePayment(SQLiteDatabase db) {
        return db.delete("invoice_payments", null, null);
    }

    public static int clearTableInvoicePosition(SQLiteDatabase db) {
        return db.delete("invoice_positions", null, null);
    }

    public static int clearTableInvoiceSettings(SQLiteDatabase db) {
        return db.delete("invoice_settings", null, null);
    }

    public static int clearTableItem(SQLiteDatabase db) {
        return db.delete("items", null, null);
    }

    public static int clearTableItemRecommendation(SQLiteDatabase db) {
        return db.delete("item_recommendations", null, null);
    }

    public static int clearTableItemSet(SQLiteDatabase db) {
        return db.delete("item_sets", null, null);
    }

    public static int clearTableItemSetGroup(SQLiteDatabase db) {
        return db.delete("item_set_groups", null, null);
    }

    public static int clearTableItemSetGroupItem(SQLiteDatabase db) {
        return db.delete("item_set_groups_items", null, null);
    }

    /**
     * The table name is ingredients_items, the reverse of the word order in the method name.
     */
    public static int clearTableItemsToIngredients(SQLiteDatabase db) {
        return db.delete("ingredients_items", null, null);
    }

    public static int clearTableKitchenAlert(SQLiteDatabase db) {
        return db.delete("kitchen_alerts", null, null);
    }

    public static int clearTableLocation(SQLiteDatabase db) {
        return db.delete("locations", null, null);
    }

    public static int clearTableLoyaltyCard(SQLiteDatabase db) {
        return db.delete("loyalty_cards", null, null);
    }

    public static int clearTableLoyaltyCardThreshold(SQLiteDatabase db) {
        return db.delete("loyalty_card_thresholds", null, null);
    }

    public static int clearTableLoyaltyCardType(SQLiteDatabase db) {
        return db.delete("loyalty_card_types", null, null);
    }

    public static int clearTableMealSize(SQLiteDatabase db) {
        return db.delete("meal_sizes", null, null);
    }

    public static int clearTableMealSizeType(SQLiteDatabase db) {
        return db.delete("meal_size_types", null, null);
    }

    public static int clearTableMenu(SQLiteDatabase db) {
        return db.delete("menus", null, null);
    }

    public static int clearTableMerchantCredential(SQLiteDatabase db) {
        return db.delete("merchant_credentials", null, null);
    }

    public static int clearTableModuleChanges(SQLiteDatabase db) {
        return db.delete("module_changes", null, null);
    }

    public static int clearTableNetworkInfo(SQLiteDatabase db) {
        return db.delete("network_infos", null, null);
    }

    public static int clearTableNote(SQLiteDatabase db) {
        return db.delete("notes", null, null);
    }

    public static int clearTableOrder(SQLiteDatabase db) {
        return db.delete("orders", null, null);
    }

    public static int clearTableOrderClient(SQLiteDatabase db) {
        return db.delete("order_clients", null, null);
    }

    public static int clearTableOrderItem(SQLiteDatabase db) {
        return db.delete("order_items", null, null);
    }

    public static int clearTableOrderItemIngredient(SQLiteDatabase db) {
        return db.delete("order_item_ingredients", null, null);
    }

    public static int clearTableOrderPreferences(SQLiteDatabase db) {
        return db.delete("order_preferences", null, null);
    }

    public static int clearTableOrderPrintEvent(SQLiteDatabase db) {
        return db.delete("order_print_events", null, null);
    }

    public static int clearTableOrderTaxTotalizer(SQLiteDatabase db) {
        return db.delete("order_tax_totalizers", null, null);
    }

    public static int clearTablePayment(SQLiteDatabase db) {
        return db.delete("payments", null, null);
    }

    public static int clearTablePaymentMethod(SQLiteDatabase db) {
        return db.delete("payment_methods", null, null);
    }

    public static int clearTablePaymentTerminalTransaction(SQLiteDatabase db) {
        return db.delete("payment_terminal_transactions", null, null);
    }

    public static int clearTablePreferences(SQLiteDatabase db) {
        return db.delete("preferences", null, null);
    }

    public static int clearTablePresentation(SQLiteDatabase db) {
        return db.delete("presentations", null, null);
    }

    public static int clearTablePresentationChannel(SQLiteDatabase db) {
        return db.delete("presentation_channels", null, null);
    }

    public static int clearTablePresentationChannelPresentation(SQLiteDatabase db) {
        return db.delete("presentation_channels_presentations", null, null);
    }

    public static int clearTablePrinter(SQLiteDatabase db) {
        return db.delete("printers", null, null);
    }

    public static int clearTableRefundReason(SQLiteDatabase db) {
        return db.delete("refund_reasons", null, null);
    }

    public static int clearTableRefundSettings(SQLiteDatabase db) {
        return db.delete("refund_settings", null, null);
    }

    /**
     * This clears order_reservations only. Rows in public_reservations are left alone and need
     * clearTableDirectReservation.
     */
    public static int clearTableReservation(SQLiteDatabase db) {
        return db.delete("order_reservations", null, null);
    }

    public static int clearTableRoom(SQLiteDatabase db) {
        return db.delete("rooms", null, null);
    }

    public static int clearTableRouteNode(SQLiteDatabase db) {
        return db.delete("route_nodes", null, null);
    }

    public static int clearTableSlide(SQLiteDatabase db) {
        return db.delete("slides", null, null);
    }

    public static int clearTableStavaOrder(SQLiteDatabase db) {
        return db.delete("stava_orders", null, null);
    }

    public static int clearTableStavaSettings(SQLiteDatabase db) {
        return db.delete("stava_settings", null, null);
    }

    public static int clearTableStavaWebhook(SQLiteDatabase db) {
        return db.delete("stava_webhooks", null, null);
    }

    public static int clearTableTable(SQLiteDatabase db) {
        return db.delete("tables", null, null);
    }

    public static int clearTableTax(SQLiteDatabase db) {
        return db.delete("taxes", null, null);
    }

    public static int clearTableTerminalPermission(SQLiteDatabase db) {
        return db.delete("terminal_permissions", null, null);
    }

    /**
     * The table name is terminal_settlements, without the report part of the method name.
     */
    public static int clearTableTerminalSettlementReport(SQLiteDatabase db) {
        return db.delete("terminal_settlements", null, null);
    }

    /**
     * The upmenu tables use singular names (upmenu_cart, upmenu_cart_item), unlike most tables
     * here. Check the exact string before reusing the pattern.
     */
    public static int clearTableUpMenuCart(SQLiteDatabase db) {
        return db.delete("upmenu_cart", null, null);
    }

    public static int clearTableUpMenuCartItem(SQLiteDatabase db) {
        return db.delete("upmenu_cart_item", null, null);
    }

    public static int clearTableUpMenuInvoiceAddress(SQLiteDatabase db) {
        return db.delete("upmenu_invoice_address", null, null);
    }

    public static int clearTableUpMenuSettings(SQLiteDatabase db) {
        return db.delete("upmenu_settings", null, null);
    }

    public static int clearTableUser(SQLiteDatabase db) {
        return db.delete("users", null, null);
    }

    public static int clearTableUserNotification(SQLiteDatabase db) {
        return db.delete("user_notifications", null, null);
    }

    public static int clearTableUserNotificationTimestamp(SQLiteDatabase db) {
        return db.delete("user_notification_timestamps", null, null);
    }

    public static int clearTableUserPermission(SQLiteDatabase db) {
        return db.delete("user_permissions", null, null);
    }

    public static int clearTableUserRolePermission(SQLiteDatabase db) {
        return db.delete("user_role_permissions", null, null);
    }

    public static int clearTableUserRoles(SQLiteDatabase db) {
        return db.delete("user_roles", null, null);
    }

    public static int clearTableVoucherCode(SQLiteDatabase db) {
        return db.delete("voucher_codes", null, null);
    }

    public static int clearTableWorkTime(SQLiteDatabase db) {
        return db.delete("work_times", null, null);
    }
}

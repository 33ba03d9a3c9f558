package org.welroria.generated;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import org.welroria.WelroRiaInterface;

/**
 * Helpers that work over the whole set of generated tables: dropping all of them, and routing a
 * call by table name to that table's own WelroRia class. Both methods list the same 96 tables in
 * the same order. A table added to the schema has to be added to both, or it will be left behind
 * on drop and return an empty list on lookup.
 */
public class TableUtils {

    /**
     * Drops every table this class knows of, one statement per table. A table not listed here
     * survives the call. Re-creating the schema afterwards is left to the caller.
     */
    public static void dropTables(SQLiteDatabase database) throws SQLException {
        // IF EXISTS lets this run on a database where some or all of these tables were never
        // created, and makes a second call a no-op rather than an error. The method opens no
        // transaction of its own. If one statement throws, the tables above it are already dropped
        // and those below it are untouched. A caller that needs all-or-nothing has to wrap this
        // call in a transaction on the same database.
        database.execSQL("DROP TABLE IF EXISTS invoices");
        database.execSQL("DROP TABLE IF EXISTS ingredient_groups_items");
        database.execSQL("DROP TABLE IF EXISTS e_menu_settings");
        database.execSQL("DROP TABLE IF EXISTS items");
        database.execSQL("DROP TABLE IF EXISTS loyalty_cards");
        database.execSQL("DROP TABLE IF EXISTS applied_discounts");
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
        // String.equals on the literal makes matching exact and case-sensitive, so "Invoices" or "
        // invoices" find no table. A null tableName matches no branch, because equals(null) is
        // false, and ends in the empty-list case instead of throwing. Branches are tried top to
        // bottom, so a name near the end such as "locations" is compared against every earlier
        // literal first.
        if ("invoices".equals(tableName)) {
            return InvoiceTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("ingredient_groups_items".equals(tableName)) {
            return IngredientGroupsItemTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("e_menu_settings".equals(tableName)) {
            return EmenuSettingsTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("items".equals(tableName)) {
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
            return TableTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("network_infos".equals(tableName)) {
            return NetworkInfoTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("client_statistics".equals(tableName)) {
            return ClientStatisticTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("user_roles".equals(tableName)) {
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
            return UpMenuCartTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("voucher_codes".equals(tableName)) {
            return VoucherCodeTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("presentation_channels".equals(tableName)) {
            return PresentationChannelTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("module_changes".equals(tableName)) {
            return ModuleChangesTableWelroRia.getEmpty(sql, params, cmd, others);
        } else if ("preferences".equals(tableName)) {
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
            return LocationTableWelroRia.getEmpty(sql, params, cmd, others);
        } else {
            // An unknown or null table name does not fail. It yields an empty list, the same
            // result a known table may give when nothing matches, so a misspelt name cannot be
            // told apart from an empty result. Collections.EMPTY_LIST is a shared immutable raw
            // list, so a caller that calls add or remove on the result gets
            // UnsupportedOperationException.
            return Collections.EMPTY_LIST;
        }
    }
}

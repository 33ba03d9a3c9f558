package org.welroria.generated;

import java.text.DateFormat;
import org.json.JSONObject;
import org.welroria.WelroRiaInterface;

/**
 * Dispatches a table name to the generated per-table WelroRia class that builds the bean, and
 * forwards persist and refresh to the bean itself. Holds no state and every method is static. Any
 * exception thrown by a table's parseBean reaches the caller unchanged, because nothing here
 * catches or wraps it.
 */
public class TableUtils {

    /**
     * Parses JSONObject into WelroRiaInterface bean
     * @param tableName tableName
     * @param jsonObject jsonObject
     * @param mDateFormat DateFormat
     * @return WelroRiaInterface bean, or null for an unknown table name
     * @throws Exception any exception occurred
     */
    public static WelroRiaInterface parseBean(String tableName, JSONObject jsonObject, DateFormat mDateFormat) throws Exception {
        // Each check is an exact, case-sensitive equals on a literal, so the branch order only
        // changes how many comparisons run, not which parser is picked. The literal is the
        // receiver, so a null tableName matches nothing and falls through to the final null
        // instead of throwing.
        if("invoices".equals(tableName)){
            // This is the only branch that uses the simple class name. It resolves to the same
            // package as the fully qualified names below. The same DateFormat instance is passed
            // to whichever parser runs. java.text.DateFormat is not synchronized, so one instance
            // must not be used by threads parsing at the same time.
            return InvoiceTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("ingredient_groups_items".equals(tableName)){
            return org.welroria.generated.IngredientGroupsItemTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("e_menu_settings".equals(tableName)){
            return org.welroria.generated.EmenuSettingsTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("items".equals(tableName)){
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
            return org.welroria.generated.TableTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("network_infos".equals(tableName)){
            return org.welroria.generated.NetworkInfoTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("client_statistics".equals(tableName)){
            return org.welroria.generated.ClientStatisticTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        if("user_roles".equals(tableName)){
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
        // "upmenu_cart_item" is checked before "upmenu_cart", but equals never matches on a
        // prefix. The two branches can be reordered without one capturing the other's rows.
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
            // "ingredients_items", "ingredient_groups_items", "grouped_ingredients_items" and
            // "ingredient_groups_ingredients" are four separate keys with four separate parsers.
            // Only the exact string picks one, so none of them can be merged or shortened without
            // checking all four.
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
            return org.welroria.generated.LocationTableWelroRia.parseBean(jsonObject, mDateFormat);
        }
        // Reached for any name not listed above, including null and names that differ only in
        // case. An unknown name costs 96 comparisons before getting here. Callers must treat null
        // as an unsupported table rather than a parse failure. A new table needs its own branch
        // here, or its rows come back as null.
        return null;
    }

    /**
     * Forwards to the bean's own persist, so the storage behaviour is whatever that bean's class
     * implements. A null bean throws NullPointerException here.
     */
    public static void persist(WelroRiaInterface bean){
        bean.persist();
    }

    /**
     * Reloads through the bean's own refresh. As with persist, a null bean throws
     * NullPointerException.
     */
    public static void refresh(WelroRiaInterface bean){
        bean.refresh();
    }
}

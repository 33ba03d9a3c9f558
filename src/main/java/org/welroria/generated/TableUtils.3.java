package org.welroria.generated;

import org.json.JSONArray;

// Lookups that map a table name to the attribute list of its matching table class,
// for pullable and pushable attributes. Unknown table names give null.
public class TableUtils {

    /**
     * Returns the pullable attribute list of the table class mapped to name, or null when no entry
     * matches. The match is exact and case-sensitive, so "Invoices" or " invoices" give null.
     * Anything the table class throws passes through unchanged and is never turned into null, so a
     * null result here only means the name had no entry.
     */
    public static JSONArray getPullableAttributes(String name) throws Exception {
        // Each check puts the literal first, so a null name falls through every check and ends in
        // null rather than a NullPointerException. Each name appears once, so the order of the
        // checks never changes which class answers.
        if ("invoices".equals(name)) {
            return InvoiceTableWelroRia.getPullableAttributes();
        }
        // This entry, "grouped_ingredients_items" and "ingredients_items" are three different
        // tables mapped to three different classes. Their names differ by only a word or its
        // order, so an entry added or edited near them must keep the exact string.
        if ("ingredient_groups_items".equals(name)) {
            return IngredientGroupsItemTableWelroRia.getPullableAttributes();
        }
        // The table name splits "e_menu" with an underscore, but the class name has no break
        // there. The string must stay as written for the lookup to hit.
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
        // The class name carries "Report" while the table name does not. This is another entry
        // where the class cannot be derived from the name.
        if ("terminal_settlements".equals(name)) {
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
            return TableTableWelroRia.getPullableAttributes();
        }
        if ("network_infos".equals(name)) {
            return NetworkInfoTableWelroRia.getPullableAttributes();
        }
        if ("client_statistics".equals(name)) {
            return ClientStatisticTableWelroRia.getPullableAttributes();
        }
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
        // Here and for "upmenu_cart" and "upmenu_invoice_address" the table names are singular,
        // unlike most names in this list. A plural spelling from a caller gives null.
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
        // The table name reads ingredients-then-items, while the class name reads
        // items-to-ingredients. This table is distinct from "ingredient_groups_items" and
        // "grouped_ingredients_items".
        if ("ingredients_items".equals(name)) {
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
        // Reached for null, empty and unrecognised names alike after all 96 comparisons fail. A
        // caller that uses the result without a null check fails here for any table not listed
        // above.
        return null;
    }

    /**
     * Returns the pushable attribute list for the same table names as getPullableAttributes, with
     * the same rules: an exact, case-sensitive match, null for an unknown or null name, and
     * exceptions from the table class passed through. Both methods list the same 96 names mapped
     * to the same classes in the same order. A table added to only one of them gets a list from
     * that lookup and null from the other.
     */
    public static JSONArray getPushableAttributes(String name) throws Exception {
        // The literal comes first, so a null name reaches the final return instead of throwing.
        // Each name occurs once, so the first match is the only match.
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
        // Null here covers a missing entry only. With names checked one by one, a miss costs 96
        // string comparisons, and each new table adds one more to every miss in both methods.
        return null;
    }

}

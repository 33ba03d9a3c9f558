/*
 * Builds process-wide table registries once, when the class is first initialized. registerTable
 * appends each name to an ordered list of all registered tables and, if flagged, to an ordered
 * push subset. Through cacheTableColumns it also stores the table's pullable-attribute JSON text
 * in a lookup map. The static block calls registerTable in a fixed sequence, then fills an
 * insertion-ordered map of root tables to their pushable-attribute JSON text. These four public
 * collections are filled only by the static block, which must come after the field declarations.
 */
package com.galmelor.poslib;

import android.util.Log;

import com.galmelor.poslib.db.Contract;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.welroria.generated.BarcodeInfoTableWelroRia;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.DeliveryTableWelroRia;
import org.welroria.generated.DeviceTableWelroRia;
import org.welroria.generated.DriverTaskTableWelroRia;
import org.welroria.generated.FiscalReportTableWelroRia;
import org.welroria.generated.InvoiceTableWelroRia;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.ModuleChangesTableWelroRia;
import org.welroria.generated.NetworkInfoTableWelroRia;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.PaymentTerminalTransactionTableWelroRia;
import org.welroria.generated.PrinterTableWelroRia;
import org.welroria.generated.ReservationTableWelroRia;
import org.welroria.generated.RouteNodeTableWelroRia;
import org.welroria.generated.TableTableWelroRia;
import org.welroria.generated.TableUtils;
import org.welroria.generated.UserNotificationTableWelroRia;
import org.welroria.generated.UserNotificationTimestampTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;
import org.welroria.generated.WorkTimeTableWelroRia;

@SuppressWarnings("WeakerAccess")
public final class Configuration implements Contract {

    /**
     * A compile-time constant, so classes compiled against it inline the value 5; changing it
     * means recompiling those callers too.
     */
    public static final int PUSH_BATCH_SIZE = 5;

    /**
     * Holds every name passed to registerTable, in call order; LinkedList keeps that order, and a
     * name registered twice would appear twice since nothing checks for duplicates.
     */
    public static final List<String> PULLABLE_TABLES = new LinkedList<>();
    /**
     * Ordered subset of PULLABLE_TABLES, holding only names registered with isPushable true, in
     * the same relative order.
     */
    public static final List<String> PUSHABLE_TABLES = new LinkedList<>();

    /**
     * LinkedHashMap so iteration follows the put order in the static block; values are JSON array
     * text, not parsed arrays.
     */
    public static final Map<String, String> NESTED_PUSH_ROOT_TABLES = new LinkedHashMap<>();

    /**
     * Plain HashMap, so iteration order is unspecified; a table has an entry only if its pullable
     * attributes came back non-null.
     */
    public static final Map<String, String> MAP_TABLENAMES_TO_JSON_COLUMNS = new HashMap<>();

    /**
     * Stores the JSON text of the table's pullable attributes under its name; any exception from
     * TableUtils propagates to the caller.
     */
    public static void cacheTableColumns(String name) throws Exception {
        JSONArray jsonArray = TableUtils.getPullableAttributes(name);
        // A null result adds nothing, so lookups for that table return null; an entry left by an
        // earlier call for the same name is kept unchanged.
        if (jsonArray != null) {
            MAP_TABLENAMES_TO_JSON_COLUMNS.put(name, jsonArray.toString());
        }
    }

    /**
     * Registration never throws: the lists are updated first and column caching failures are only
     * logged.
     */
    public static void registerTable(String name, boolean isPushable) {
        // Every table goes into the pull list regardless of isPushable, so PUSHABLE_TABLES is
        // always a subset of it.
        PULLABLE_TABLES.add(name);
        if (isPushable) {
            PUSHABLE_TABLES.add(name);
        }

        // Because the lists were already updated, a failure here leaves the table registered for
        // pull and push but with no entry in MAP_TABLENAMES_TO_JSON_COLUMNS.
        try {
            cacheTableColumns(name);
        } catch (Exception e) {
            // Logs with the class name as tag and the exception's text as message, then continues
            // with the next registration.
            Log.e(Configuration.class.getName(), e.toString(), e);
        }
    }

    static {
        // tables are registered in pull order
        Configuration.registerTable("businesses", false);
        // This static block must stay below the field declarations: initializers run in source
        // order, and placing it above them would make registerTable touch null lists and throw.
        Configuration.registerTable("locations", false);
        // Pushable tables are interleaved with pull-only ones; only the true flag decides
        // membership in PUSHABLE_TABLES, for example "disabled_modules" goes into both lists while
        // "locations" goes into the pull list only.
        Configuration.registerTable("disabled_modules", true);
        Configuration.registerTable("bank_accounts", false);
        Configuration.registerTable("terminal_permissions", false);
        Configuration.registerTable("work_times", true);
        Configuration.registerTable("users", false);
        Configuration.registerTable("user_roles", true);
        Configuration.registerTable("user_permissions", false);
        Configuration.registerTable("user_role_permissions", false);
        Configuration.registerTable("clients", false);
        Configuration.registerTable("client_groups", false);
        Configuration.registerTable("tables", true);
        Configuration.registerTable("rooms", false);
        Configuration.registerTable("taxes", false);
        Configuration.registerTable("item_recommendations", false);
        Configuration.registerTable("discounts", false);
        Configuration.registerTable("ingredient_groups", false);
        Configuration.registerTable("ingredient_groups_items", false);
        Configuration.registerTable("ingredient_groups_ingredients", false);
        Configuration.registerTable("grouped_ingredients_items", false);
        Configuration.registerTable("ingredients_items", false);
        Configuration.registerTable("ingredients", false);
        Configuration.registerTable("item_set_groups_items", false);
        Configuration.registerTable("item_set_groups", false);
        Configuration.registerTable("item_sets", false);
        Configuration.registerTable("meal_size_types", false);
        Configuration.registerTable("meal_sizes", false);
        Configuration.registerTable("items", false);
        Configuration.registerTable("categories", false);
        Configuration.registerTable("menus", false);
        Configuration.registerTable("payment_methods", false);
        Configuration.registerTable("deliveries", true);
        Configuration.registerTable("order_clients", true);
        Configuration.registerTable("applied_discounts", true);
        Configuration.registerTable("order_item_ingredients", true);
        Configuration.registerTable("order_tax_totalizers", true);
        Configuration.registerTable("order_items", true);
        Configuration.registerTable("payments", true);
        Configuration.registerTable("notes", true);
        Configuration.registerTable("orders", true);
        Configuration.registerTable("order_print_events", true);
        Configuration.registerTable("cash_report_entries", true);
        Configuration.registerTable("cash_reports", true);
        Configuration.registerTable("fiscal_reports", true);
        Configuration.registerTable("invoice_settings", false);
        Configuration.registerTable("invoices", true);
        Configuration.registerTable("invoice_orders", false);
        Configuration.registerTable("order_reservations", true);
        Configuration.registerTable("printers", true);
        Configuration.registerTable("android_versions", false);
        Configuration.registerTable("devices", true);
        Configuration.registerTable("loyalty_card_types", false);
        Configuration.registerTable("loyalty_card_thresholds", false);
        Configuration.registerTable("kitchen_alerts", true);
        Configuration.registerTable("refund_settings", false);
        Configuration.registerTable("refund_reasons", false);
        Configuration.registerTable("user_notifications", true);
        Configuration.registerTable("user_notification_timestamps", true);
        Configuration.registerTable("slides", false);
        Configuration.registerTable("presentations", false);
        Configuration.registerTable("presentation_channels", false);
        Configuration.registerTable("presentation_channels_presentations", false);
        Configuration.registerTable("upmenu_settings", false);
        Configuration.registerTable("driver_schedules", false);
        Configuration.registerTable("driver_tasks", true);
        Configuration.registerTable("e_menu_settings", false);
        Configuration.registerTable("merchant_credentials", false);
        Configuration.registerTable("client_statistics", false);
        Configuration.registerTable("stava_settings", false);
        Configuration.registerTable("stava_orders", false);
        Configuration.registerTable("deligoo_settings", false);
        Configuration.registerTable("deligoo_orders", false);

        // root tables for nested push, mapped to their pushable attributes
        try {
            // One try block covers all puts, so an exception from any getPushableAttributes call
            // or its toString stops the remaining puts while entries already added stay in the
            // map.
            NESTED_PUSH_ROOT_TABLES.put("clients", ClientTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("order_reservations", ReservationTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("deliveries", DeliveryTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("orders", OrderTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("invoices", InvoiceTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("notes", NoteTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("work_times", WorkTimeTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("fiscal_reports", FiscalReportTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("cash_reports", CashReportTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("printers", PrinterTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("kitchen_alerts", KitchenAlertTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("order_print_events", OrderPrintEventTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("user_roles", UserRolesTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("user_notifications", UserNotificationTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("user_notification_timestamps", UserNotificationTimestampTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("devices", DeviceTableWelroRia.getPushableAttributes().toString());
            // "payment_terminal_transactions" is not passed to registerTable above, so it is a key
            // here but appears in neither PULLABLE_TABLES nor PUSHABLE_TABLES.
            NESTED_PUSH_ROOT_TABLES.put("payment_terminal_transactions", PaymentTerminalTransactionTableWelroRia.getPushableAttributes().toString());
            // Likewise "module_changes", "route_nodes", "network_infos" and "barcode_infos" below
            // exist only in this map.
            NESTED_PUSH_ROOT_TABLES.put("module_changes", ModuleChangesTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("route_nodes", RouteNodeTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("driver_tasks", DriverTaskTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("network_infos", NetworkInfoTableWelroRia.getPushableAttributes().toString());
            NESTED_PUSH_ROOT_TABLES.put("barcode_infos", BarcodeInfoTableWelroRia.getPushableAttributes().toString());
            // "tables" is also registered above as pushable, so it appears both in the lists and,
            // as the last key, in this map.
            NESTED_PUSH_ROOT_TABLES.put("tables", TableTableWelroRia.getPushableAttributes().toString());
        } catch (Exception e) {
            // The exception is logged and swallowed, so class initialization still completes with
            // a possibly partial NESTED_PUSH_ROOT_TABLES.
            Log.e(Configuration.class.getName(), e.toString(), e);
        }
    }
}

/*
 * Holds, as Java compile-time String constants, the text of table names and of the column and
 * field keys for the kinds of records this library handles, so other code can name each key by a
 * symbol instead of retyping it. The top-level TABLE_ constants name tables, and each nested
 * interface or abstract class gathers the keys for one kind of record or payload. There are no
 * methods, no mutable state and no call order to keep: every member is read-only text fixed at
 * compile time. Many groups repeat the same key text, and several constant names differ from the
 * text they hold, so the string value, not the identifier, decides what a key matches.
 */
package com.galmelor.poslib.db;

/**
 * Every field declared directly in an interface is implicitly public, static and final, so each
 * TABLE_ constant is read as Contract.TABLE_ITEMS, or by its simple name inside any class that
 * implements Contract. Member types declared here are implicitly public and static, so groups such
 * as Contract.Order need no enclosing instance. Each value is a String literal and so a constant
 * expression that the compiler copies into every class that reads it; after changing a value,
 * recompile all dependent classes or they keep using the old text.
 */
public interface Contract {
    // Contract objects to use to access database
    
    String TABLE_ANDROID_VERSIONS = "android_versions";
    /**
     * The table texts do not follow one rule from the constant names: some are plural, some
     * singular, and a few use other words entirely. Always reference the constant rather than
     * building a table name from its identifier, or the built name may point at a table that does
     * not exist.
     */
    String TABLE_APPLIED_DISCOUNTS = "applied_discounts";
    String TABLE_BANK_ACCOUNTS = "bank_accounts";
    String TABLE_BARCODE_INFOS = "barcode_infos";
    String TABLE_BUSINESSES = "businesses";
    String TABLE_CARTS = "carts";
    /**
     * The stored text, user_addresses, shares no words with the constant name, so a search of the
     * schema for cart_clients will not find this table; code reaching it must go through this
     * constant or the exact text.
     */
    String TABLE_CART_CLIENTS = "user_addresses";
    String TABLE_CART_DISCOUNTS = "cart_discounts";
    String TABLE_CART_ITEMS = "cart_items";
    /**
     * The text is cart_items_ingredients, with items in the plural; CartItem.CART_ITEM_INGREDIENTS
     * further down holds cart_item_ingredients, so the two strings differ by one letter and cannot
     * stand in for each other.
     */
    String TABLE_CART_ITEM_INGREDIENTS = "cart_items_ingredients";
    String TABLE_CASH_REPORTS = "cash_reports";
    /**
     * The text uses the singular report, cash_report_entries, although the constant name says
     * REPORTS, and it is a different string from TABLE_CASH_REPORTS.
     */
    String TABLE_CASH_REPORTS_ENTRIES = "cash_report_entries";
    String TABLE_CATEGORIES = "categories";
    String TABLE_CLIENTS = "clients";
    String TABLE_CLIENT_GROUPS = "client_groups";
    String TABLE_CLIENT_STATISTIC = "client_statistics";
    String TABLE_DELIGOO_ORDERS = "deligoo_orders";
    String TABLE_DELIGOO_ORDER_WEBHOOKS = "deligoo_order_webhooks";
    String TABLE_DELIGOO_SETTINGS = "deligoo_settings";
    String TABLE_DELIVERIES = "deliveries";
    String TABLE_DEVICES = "devices";
    /**
     * Reservations live in two separately named tables: this one holds public_reservations and
     * TABLE_RESERVATIONS holds order_reservations, so rows written through one constant are not
     * found through the other.
     */
    String TABLE_DIRECT_RESERVATION = "public_reservations";
    String TABLE_DIRECT_SETTINGS = "direct_settings";
    String TABLE_DISABLED_MODULES = "disabled_modules";
    String TABLE_DISCOUNTS = "discounts";
    String TABLE_DRIVER_SCHEDULES = "driver_schedules";
    String TABLE_DRIVER_TASKS = "driver_tasks";
    String TABLE_EMENU_SETTINGS = "e_menu_settings";
    String TABLE_FISCAL_REPORTS = "fiscal_reports";
    String TABLE_GROUPED_INGREDIENTS_ITEMS = "grouped_ingredients_items";
    String TABLE_INGREDIENTS = "ingredients";
    /**
     * The text is ingredients_items, ingredients first, which follows neither the constant name
     * nor the ItemsToIngredients key group below; lookups must use the text exactly as written.
     */
    String TABLE_INGREDIENTS_TO_ITEMS = "ingredients_items";
    String TABLE_INGREDIENT_GROUPS = "ingredient_groups";
    String TABLE_INGREDIENT_GROUPS_INGREDIENTS = "ingredient_groups_ingredients";
    String TABLE_INGREDIENT_GROUPS_ITEMS = "ingredient_groups_items";
    String TABLE_INVOICES = "invoices";
    String TABLE_INVOICE_ORDERS = "invoice_orders";
    String TABLE_INVOICE_PAYMENTS = "invoice_payments";
    String TABLE_INVOICE_POSITIONS = "invoice_positions";
    String TABLE_INVOICE_SETTINGS = "invoice_settings";
    String TABLE_ITEMS = "items";
    String TABLE_ITEM_RECOMMENDATIONS = "item_recommendations";
    String TABLE_ITEM_SETS = "item_sets";
    String TABLE_ITEM_SET_GROUPS = "item_set_groups";
    String TABLE_ITEM_SET_GROUPS_ITEMS = "item_set_groups_items";
    String TABLE_KITCHEN_ALERTS = "kitchen_alerts";
    String TABLE_LOCATIONS = "locations";
    String TABLE_LOYALTY_CARDS = "loyalty_cards";
    String TABLE_LOYALTY_CARDS_THRESHOLDS = "loyalty_card_thresholds";
    String TABLE_LOYALTY_CARDS_TYPES = "loyalty_card_types";
    String TABLE_MEAL_SIZES = "meal_sizes";
    String TABLE_MEAL_SIZE_TYPES = "meal_size_types";
    String TABLE_MENUS = "menus";
    String TABLE_MERCHANT_CREDENTIALS = "merchant_credentials";
    String TABLE_MODULE_CHANGES = "module_changes";
    /**
     * Plural infos in the text, network_infos, while the matching key group below is named
     * NetworkInfo in the singular.
     */
    String TABLE_NETWORK_INFO = "network_infos";
    String TABLE_NOTES = "notes";
    String TABLE_ORDERS = "orders";
    /**
     * Holds orders_backups, a separate table from TABLE_ORDERS; sharing the orders prefix does not
     * make the names interchangeable.
     */
    String TABLE_ORDERS_BACKUPS = "orders_backups";
    String TABLE_ORDER_CLIENTS = "order_clients";
    String TABLE_ORDER_ITEMS = "order_items";
    String TABLE_ORDER_ITEM_INGREDIENTS = "order_item_ingredients";
    String TABLE_ORDER_PREFERENCES = "order_preferences";
    String TABLE_ORDER_PRINT_EVENTS = "order_print_events";
    String TABLE_ORDER_SNAPSHOTS = "order_snapshots";
    String TABLE_ORDER_TAX_TOTALIZERS = "order_tax_totalizers";
    String TABLE_PAYMENTS = "payments";
    String TABLE_PAYMENT_METHODS = "payment_methods";
    String TABLE_PAYMENT_TERMINAL_TRANSACTION = "payment_terminal_transactions";
    String TABLE_PREFERENCES = "preferences";
    String TABLE_PRESENTATION = "presentations";
    String TABLE_PRESENTATION_CHANNEL = "presentation_channels";
    /**
     * Rows in this table can carry both a presentation key and a channel key:
     * PresentationChannelPresentation below holds presentation_id, presentation_channel_id and
     * position for them.
     */
    String TABLE_PRESENTATION_CHANNEL_PRESENTATION = "presentation_channels_presentations";
    String TABLE_PRINTERS = "printers";
    String TABLE_REFUND_REASONS = "refund_reasons";
    String TABLE_REFUND_SETTINGS = "refund_settings";
    /**
     * Holds order_reservations; see TABLE_DIRECT_RESERVATION for the other reservation table,
     * public_reservations.
     */
    String TABLE_RESERVATIONS = "order_reservations";
    String TABLE_ROOMS = "rooms";
    String TABLE_ROUTE_NODES = "route_nodes";
    String TABLE_SLIDES = "slides";
    String TABLE_STAVA_ORDERS = "stava_orders";
    String TABLE_STAVA_SETTINGS = "stava_settings";
    String TABLE_STAVA_WEBHOOKS = "stava_webhooks";
    String TABLE_TABLES = "tables";
    String TABLE_TAXES = "taxes";
    String TABLE_TERMINAL_PERMISSIONS = "terminal_permissions";
    String TABLE_TERMINAL_SETTLEMENTS = "terminal_settlements";
    String TABLE_UPMENU_CART = "upmenu_cart";
    String TABLE_UPMENU_CART_ITEM = "upmenu_cart_item";
    String TABLE_UPMENU_INVOICE_ADDRESS = "upmenu_invoice_address";
    String TABLE_UPMENU_SETTINGS = "upmenu_settings";
    String TABLE_USERS = "users";
    String TABLE_USER_NOTIFICATIONS = "user_notifications";
    String TABLE_USER_NOTIFICATION_TIMESTAMPS = "user_notification_timestamps";
    String TABLE_USER_PERMISSIONS = "user_permissions";
    String TABLE_USER_ROLES = "user_roles";
    String TABLE_USER_ROLE_PERMISSIONS = "user_role_permissions";
    String TABLE_VOUCHER_CODES = "voucher_codes";
    String TABLE_WORK_TIMES = "work_times";
    

    /**
     * Like every nested interface in Contract, its fields are implicitly public static final, so
     * AndroidVersion.VERSION is a compile-time constant that can be used in switch labels and
     * annotations as well as in lookups.
     */
    interface AndroidVersion {
        /**
         * The same text, version, is also held by ModuleChanges.VERSION, so the two constants
         * compare equal both with equals and with ==, since constant strings are interned.
         */
        String VERSION = "version";
        String APPLICATION_TYPE = "application_type";
        String APPLICATION_NUMBER = "application_number";
        String DOWNLOAD_URL = "download_url";
    }
    
    /**
     * Nine key texts here (discount_source, discount_id, discount_type, name, percent,
     * calculations_base, amount, increase, value) are identical to those in CartDiscount, so code
     * moving discount fields between the two groups keeps the same key text for each of them.
     */
    interface AppliedDiscount {
        String DISCOUNT_ID = "discount_id";
        String DISCOUNT_TYPE = "discount_type";
        /**
         * VOUCHER_CODE_ID, VOUCHER_CODE and VOUCHER_NAME are three distinct keys; the id key ends
         * in _id while the other two hold code and name text.
         */
        String VOUCHER_CODE_ID = "voucher_code_id";
        String VOUCHER_CODE = "voucher_code";
        String VOUCHER_NAME = "voucher_name";
        String DISCOUNT_SOURCE = "discount_source";
        String NAME = "name";
        String PERCENT = "percent";
        /**
         * Discount.CALCULATIONS_BASE and CartDiscount.CALCULATIONS_BASE hold this same text,
         * calculations_base.
         */
        String CALCULATIONS_BASE = "calculations_base";
        String AMOUNT = "amount";
        String INCREASE = "increase";
        /**
         * SKIP_OTHER_DISCOUNT and SKIP_CLOSED_PRICE_ITEMS carry the same texts as the Discount
         * constants of the same names.
         */
        String SKIP_OTHER_DISCOUNT = "skip_other_discount";
        String SKIP_CLOSED_PRICE_ITEMS = "skip_closed_price_items";
        String VALUE = "value";
        /**
         * ORDER_ID and ORDER_ITEM_ID take the place that CartDiscount fills with CART_ID and
         * CART_ITEM_ID.
         */
        String ORDER_ID = "order_id";
        String DEPOSIT = "deposit";
        String ORDER_ITEM_ID = "order_item_id";
        String PAID_AT = "paid_at";
        String STATUS = "status";
        String LOYALTY_CARD_ID = "loyalty_card_id";
        String USER_ID = "user_id";
        /**
         * Two distinct keys sit side by side: authorized_by here and authorized_by_user_id in
         * AUTHORIZED_BY_USER; swapping them reads or writes a different field.
         */
        String AUTHORIZED_BY = "authorized_by";
        String AUTHORIZED_BY_USER = "authorized_by_user_id";
    }
    
    /**
     * Business keys; NAME and USER_ID repeat texts used in many other groups, so the group a
     * constant belongs to says nothing about which record a bare key applies to.
     */
    interface Business {
        String NAME = "name";
        /**
         * Location.AVERAGE_PIZZA_PRICE holds this same text, average_pizza_price, so both
         * constants reach one key name.
         */
        String AVERAGE_PIZZA_PRICE = "average_pizza_price";
        String USER_ID = "user_id";
        String CURRENCY = "currency";
        String COUNTRY = "country";
        String TIMEZONE = "timezone";
        String MODE = "mode";
    }
    
    /**
     * Reservation keys; like all interface fields they are implicitly public static final even
     * though no modifiers are written.
     */
    interface Reservation {    
        String CLIENT_ID = "client_id";
        String TABLE_ID = "table_id";
        String ROOM_ID = "room_id";
        String PEOPLE_COUNT = "people_count";
        String COMMENT = "comment";
        String STATUS = "status";
        /**
         * User references in this group carry the _by_user_id suffix: CREATED_BY holds
         * created_by_user_id, and CLOSED_BY, DELETED_BY and EDITED_BY follow the same pattern, so
         * the short constant names are not the stored keys.
         */
        String CREATED_BY = "created_by_user_id";
        String CLOSED_BY = "closed_by_user_id";
        String DELETED_BY = "deleted_by_user_id";
        String EDITED_BY = "edited_by_user_id";
        /**
         * CLOSED_AT, EDITED_AT and DELETED_AT are the time keys paired with CLOSED_BY, EDITED_BY
         * and DELETED_BY above.
         */
        String CLOSED_AT = "closed_at";
        String EDITED_AT = "edited_at";
        String DELETED_AT = "deleted_at";
        String CLIENT_NAME = "client_name";
        String TABLE_NAME = "table_name";
        /**
         * TABLE_NUMBER holds table_number, whereas Order.TABLE_NO and OrderPreferences.TABLE_NO
         * hold table_no; the two texts are different keys.
         */
        String TABLE_NUMBER = "table_number";
        String ROOM_CODE = "room_code";
        String ROOM_NAME = "room_name";
        /**
         * STARTS_AT and ENDS_AT hold the same starts_at and ends_at texts used by
         * CashReportColumns, Discount, WorkTime and Delivery.
         */
        String STARTS_AT = "starts_at";
        String ENDS_AT = "ends_at";
        String PRIORITY = "priority";        
    }

    /**
     * An abstract class nested in an interface is implicitly public and static; being abstract it
     * cannot be instantiated, so it serves only as a holder for its explicitly public static final
     * constants, which behave exactly like the fields of the interface-style groups.
     */
    abstract class CartClient {
        /**
         * Holds id, the same text as Common.ID, so either constant addresses one key.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String NIP = "nip";     
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String KRS_NUMBER = "krs_number";
        public static final String REGON_NUMBER = "regon_number";
        public static final String ACCOUNT_NUMBER = "account_number";        
        public static final String STREET = "street";
        public static final String BUILDING_NUMBER = "building_number";       
        /**
         * The constant is spelled APARTAMENT_NUMBER but its text is apartment_number; code must
         * use the identifier as spelled while the key carries the common spelling. Client,
         * InvoiceSettings and OrderClient use the same identifier spelling.
         */
        public static final String APARTAMENT_NUMBER = "apartment_number";     
        public static final String POST_CODE = "post_code";         
        public static final String POST_OFFICE = "post_office";        
        public static final String CITY = "city";
        public static final String LATITUDE = "latitude";       
        public static final String LONGITUDE = "longitude";
        /**
         * LATITUDE, LONGITUDE and FLOOR_NUMBER carry the same texts as in Client and OrderClient.
         */
        public static final String FLOOR_NUMBER = "floor_number";
    }

    /**
     * Cart-side discount keys, with CART_ID and CART_ITEM_ID where AppliedDiscount has ORDER_ID
     * and ORDER_ITEM_ID; its other nine keys share their text with AppliedDiscount.
     */
    abstract class CartDiscount {
        public static final String DISCOUNT_SOURCE = "discount_source";
        public static final String DISCOUNT_ID = "discount_id";        
        public static final String DISCOUNT_TYPE = "discount_type";
        public static final String NAME = "name";
        public static final String PERCENT = "percent";
        public static final String CALCULATIONS_BASE = "calculations_base";
        public static final String AMOUNT = "amount";
        public static final String INCREASE = "increase";
        public static final String VALUE = "value";
        /**
         * CART_ID and CART_ITEM_ID hold the same texts as CartItemIngredient.CART_ID and
         * CartItemIngredient.CART_ITEM_ID.
         */
        public static final String CART_ID = "cart_id";
        public static final String CART_ITEM_ID = "cart_item_id";
    }

    /**
     * The six price and tax keys here (net_price_single, net_price_total, gross_price_single,
     * gross_price_total, tax_percent, tax_total) carry the same text as the CartItem constants of
     * the same names, so one key text names these fields at both item and ingredient level.
     */
    abstract class CartItemIngredient {
        public static final String CART_ID = "cart_id";
        public static final String CART_ITEM_ID = "cart_item_id";
        public static final String INGREDIENT_GROUP_ID = "ingredient_group_id";
        public static final String INGREDIENT_ID = "ingredient_id";
        public static final String INGREDIENT_NAME = "ingredient_name";
        /**
         * The same text, free_ingredient_count, is held by MealSize.FREE_INGREDIENT_COUNT and
         * OrderItemIngredient.FREE_INGREDIENT_COUNT.
         */
        public static final String FREE_INGREDIENT_COUNT = "free_ingredient_count";
        public static final String NET_PRICE_SINGLE = "net_price_single";
        public static final String NET_PRICE_TOTAL = "net_price_total";
        public static final String GROSS_PRICE_SINGLE = "gross_price_single";
        public static final String GROSS_PRICE_TOTAL = "gross_price_total";
        public static final String QUANTITY = "quantity";
        /**
         * INCLUDED and RETURNED carry the same texts as the OrderItemIngredient constants of the
         * same names.
         */
        public static final String INCLUDED = "included";
        public static final String RETURNED = "returned";
        public static final String TAX_PERCENT = "tax_percent";
        public static final String TAX_TOTAL = "tax_total";        
    }

    /**
     * ACTIVE and ID hold the same text as Common.ACTIVE and Common.ID, so these constants and the
     * Common ones are interchangeable.
     */
    abstract class CartItem {
        public static final String ACTIVE = "active";
        public static final String ID = "id";
        public static final String CART_ID = "cart_id";
        public static final String SIZE_ID = "size_id";
        public static final String SIZE_NAME = "size_name";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String QUANTITY = "quantity";
        public static final String ITEM_SET_ID = "item_set_id";
        public static final String SET_GROUP_ID = "set_group_id";
        public static final String ITEM_SET_TYPE = "item_set_type";
        /**
         * Holds parent_cart_item_id, with parent first, while OrderItem.ORDER_ITEM_PARENT_ID holds
         * order_item_parent_id, with parent last; the two orders of words give different keys.
         */
        public static final String PARENT_CART_ITEM_ID = "parent_cart_item_id";
        public static final String ORDER_ITEM_ID = "order_item_id";
        public static final String NOTE = "note";
        public static final String NET_PRICE_SINGLE = "net_price_single";
        public static final String NET_PRICE_TOTAL = "net_price_total";
        public static final String TAX_PERCENT = "tax_percent";
        public static final String TAX_TOTAL = "tax_total";
        /**
         * GROSS_PRICE, GROSS_PRICE_SINGLE and GROSS_PRICE_TOTAL are three distinct keys; nothing
         * in this interface relates their values to one another.
         */
        public static final String GROSS_PRICE = "gross_price";
        public static final String GROSS_PRICE_SINGLE = "gross_price_single";
        public static final String GROSS_PRICE_TOTAL = "gross_price_total";
        /**
         * Its text, cart_item_ingredients, differs by one letter from TABLE_CART_ITEM_INGREDIENTS
         * (cart_items_ingredients), so it cannot be used as that table name.
         */
        public static final String CART_ITEM_INGREDIENTS = "cart_item_ingredients";
    }
    
    /**
     * Ten of its key texts (url, status, guests_count, reject_note, requested_at, created_at,
     * user, note, direct_user, user_id) also appear in DirectReservation, so code handling both
     * kinds of record can read those fields with either group's constants.
     */
    abstract class Cart {
        public static final String CART_NO = "cart_no";
        /**
         * CART_ITEMS and CART_DISCOUNTS hold cart_items and cart_discounts, the same texts as
         * TABLE_CART_ITEMS and TABLE_CART_DISCOUNTS, so comparing the constants with equals will
         * not tell a key from a table name.
         */
        public static final String CART_ITEMS = "cart_items";
        public static final String CART_DISCOUNTS = "cart_discounts";
        public static final String STATUS = "status";
        /**
         * USER holds user and USER_ID holds user_id; they are two separate keys.
         */
        public static final String USER = "user"; 
        public static final String USER_ID = "user_id";
        /**
         * The text is requested_payment_type, not payment_type, so a lookup with the bare constant
         * name as text will miss this key.
         */
        public static final String PAYMENT_TYPE = "requested_payment_type";
        public static final String DELIVERY_ADDRESS = "delivery_address";
        public static final String INVOICE_ADDRESS = "invoice_address";
        /**
         * CLIENT_ID and ORDER_ID carry the same text as Order, Reservation and other groups use
         * for their client and order references.
         */
        public static final String CLIENT_ID = "client_id";
        public static final String ORDER_ID = "order_id";
        public static final String CREATED_AT = "created_at";
        public static final String REQUESTED_AT = "requested_at";
        public static final String CHECKOUTED_AT = "checkouted_at";
        public static final String NOTE = "note";
        public static final String REJECT_NOTE = "reject_note";
        public static final String NET_PRICE_TOTAL = "net_price_total";
        public static final String TAX_TOTAL = "tax_total";
        public static final String SHORT_ADDRESS = "short_address";
        public static final String GROSS_PRICE = "gross_price";
        public static final String GROSS_PRICE_TOTAL = "gross_price_total";
        public static final String DIRECT_USER = "direct_user";
        /**
         * guests_count is also the text of CashReportColumns.GUESTS_NUMBER and
         * Order.GUESTS_NUMBER, whose identifiers say NUMBER but reach this same key.
         */
        public static final String GUESTS_COUNT = "guests_count";
        public static final String TARGET = "target";
        public static final String URL = "url";
        public static final String PAYMENT_SETTINGS = "payment_settings";
        /**
         * ROOM and TABLE hold the id texts room_id and table_id, the same strings as Order.ROOM_ID
         * and Order.TABLE_ID, although their identifiers drop the _ID suffix.
         */
        public static final String ROOM = "room_id";
        public static final String TABLE = "table_id";
    }
    
    /**
     * Keys for cash report entries; TYPE, CASHIER_ID, CASHIER_NAME and TERMINAL_ID carry the same
     * texts as the constants of those names in CashReportColumns.
     */
    interface CashReportEntries {
        String CASH_REPORT_ID = "cash_report_id";
        /**
         * Holds row_number, distinct from NUMBER below, which holds number.
         */
        String ROW_NUMBER = "row_number";
        String TYPE = "type";
        String NAME = "name";        
        String CASHIER_ID = "cashier_id";
        String CASHIER_NAME = "cashier_name";
        String PAYMENT_COUNT = "payment_count";
        String VALUE = "value";
        String NUMBER = "number";
        /**
         * The text is terminal_short_id, the same string many other groups expose as
         * TERMINAL_SHORT_ID, so both identifiers reach one key.
         */
        String TERMINAL_ID = "terminal_short_id";
        String DEPOSIT = "deposit";
        /**
         * DELETED_BY holds deleted_by_user_id, the same text as Client.DELETED_BY_USER_ID and
         * Order.DELETED_BY_USER_ID.
         */
        String DELETED_BY = "deleted_by_user_id";
        String RECEIPT_TYPE = "receipt_type";
    }

    /**
     * Cash report keys; the identifier ends in Columns, unlike most groups here, but its fields
     * follow the same implicit public static final rules.
     */
    interface CashReportColumns {
        String TYPE = "type";
        String COMMENT = "comment";
        String STARTS_AT = "starts_at";
        String ENDS_AT = "ends_at";
        String CASHIER_ID = "cashier_id";
        String CASHIER_NAME = "cashier_name";
        String TERMINAL_ID = "terminal_short_id";
        String INITIAL_VALUE = "initial_value";
        String FINAL_VALUE = "final_value";
        /**
         * FINAL_VALUE and FINAL_VALUE_TOTAL are separate keys, final_value and final_value_total.
         */
        String FINAL_VALUE_TOTAL = "final_value_total";
        String INCOME = "income";
        String FINISHED = "finished";
        String CLOSED_BY_USER_ID = "closed_by_user_id";
        String COUNTED = "counted";
        String ORDERS_COUNT = "orders_count";
        String OPEN_ORDERS_COUNT = "open_orders_count";
        /**
         * The text is open_orders_price with orders in the plural, matching OPEN_ORDERS_COUNT
         * above rather than the singular identifier.
         */
        String OPEN_ORDER_PRICE = "open_orders_price";
        String CREDIT_CARD_VALUE = "credit_card_value";
        String CREDIT_CARD_COUNT = "credit_card_count";
        String AVERAGE_ORDER_PRICE_PER_GUEST = "average_order_price_per_guest";
        String AVERAGE_ORDER_PRICE = "average_order_price";
        /**
         * DELIVERY_COUNT and DELIVERY_SUM hold deliveries_count and deliveries_sum, plural in the
         * text though singular in the names.
         */
        String DELIVERY_COUNT = "deliveries_count";
        String DELIVERY_SUM = "deliveries_sum";
        String DISCOUNT_TOTAL_SUM = "discount_total_sum";
        String DISCOUNT_COUNT = "discount_count";
        String PAYMENTS_COUNT = "payments_count";
        /**
         * PAID_IN and PAID_OUT each pair with a _count key, so an amount key and a count key exist
         * for each direction.
         */
        String PAID_IN = "paid_in";
        String PAID_IN_COUNT = "paid_in_count";
        String PAID_OUT = "paid_out";
        String PAID_OUT_COUNT = "paid_out_count";
        /**
         * The increase keys, discount_increase_count and discount_increase_total_sum, are separate
         * from DISCOUNT_COUNT and DISCOUNT_TOTAL_SUM above.
         */
        String DISCOUNT_INCREASE_COUNT = "discount_increase_count";
        String DISCOUNT_INCREASE_TOTAL_SUM = "discount_increase_total_sum";
        /**
         * GUESTS_NUMBER holds guests_count, the same text as Cart.GUESTS_COUNT and
         * Order.GUESTS_NUMBER.
         */
        String GUESTS_NUMBER = "guests_count";
    }
    
    /**
     * IMAGE_BIG_PATH and IMAGE_MEDIUM_PATH carry the same texts as in Ingredient, Item and
     * ItemSet, while User and Location point their IMAGE_ constants at avatar_ texts instead.
     */
    interface Category {
        String NAME = "name";
        String MENU_ID = "menu_id";
        String POSITION = "position";
        /**
         * Item, ItemSet, ItemSetGroup and ItemSetGroupItem also hold used_in_menu under
         * USED_IN_MENU.
         */
        String USED_IN_MENU = "used_in_menu";
        String COLOR = "color";
        String KITCHEN_COLOR = "kitchen_color";
        String DESCRIPTION = "description";
        /**
         * HIDE_ON_MENU and HIDE_ON_PUBLIC_MENU are two distinct keys; the same pair of texts
         * recurs in Ingredient, Item, ItemSet and MealSize.
         */
        String HIDE_ON_MENU = "hide_on_menu";
        String HIDE_ON_PUBLIC_MENU = "hide_on_public_menu";

        String IMAGE_BIG_PATH = "image_big_path";
        String IMAGE_MEDIUM_PATH = "image_medium_path";
        String IMAGE_CONTENT_TYPE = "image_content_type";
        String IMAGE_FILE_NAME = "image_file_name";
        String IMAGE_FILE_SIZE = "image_file_size";
        String IMAGE_UPDATED_AT = "image_updated_at";
    }
    
    /**
     * CLIENTS_COUNT holds clients_count, in the plural, while Client.CLIENTS_GROUP_ID holds
     * client_group_id, in the singular.
     */
    interface ClientGroup {
        String NAME = "name";
        String CLIENTS_COUNT = "clients_count";
        String DEFAULT_GROUP = "default_group";       
    }

    /**
     * Each key holds text distinct from the Client group's keys except CLIENT_ID, which shares
     * client_id with many groups.
     */
    interface ClientStatistic {
        String CLIENT_ID = "client_id";
        String DISTINCT_ORDERS_COUNT = "distinct_orders_count";
        String DISTINCT_ORDERS_TOTAL = "distinct_orders_total";
        /**
         * The monthly identifiers put DISTINCT first, but their texts put monthly first:
         * monthly_distinct_orders_count and monthly_distinct_orders_total; lookups must use that
         * word order.
         */
        String DISTINCT_MONTHLY_ORDERS_COUNT = "monthly_distinct_orders_count";
        String DISTINCT_MONTHLY_ORDERS_TOTAL = "monthly_distinct_orders_total";
    }    
    
    /**
     * Client keys, which share address texts (street, building_number, apartment_number,
     * post_code, post_office, city, latitude, longitude, floor_number) with CartClient and
     * OrderClient.
     */
    interface Client {
        String USER_ID = "user_id";
        String NAME = "name";       
        String EMAIL = "email";
        String PHONE = "phone";
        String NIP = "nip";     
        String DISCOUNT_ID = "discount_id";
        /**
         * The identifier says CLIENTS but the text is client_group_id, in the singular.
         */
        String CLIENTS_GROUP_ID = "client_group_id";
        String NOTE = "note";
        String LOCATION_ID = "location_id";
        /**
         * UPDATED_BY holds updated_by with no _user_id suffix, unlike DELETED_BY_USER_ID below, so
         * the two user references follow different key patterns.
         */
        String UPDATED_BY = "updated_by";
        String PAYLOAD = "payload";
        String KRS_NUMBER = "krs_number";        
        String REGON_NUMBER = "regon_number";
        String ACCOUNT_NUMBER = "account_number";
        /**
         * Table.ROTATION holds the same text, rotation.
         */
        String ROTATION = "rotation";
        String STREET = "street";
        String BUILDING_NUMBER = "building_number";
        String APARTAMENT_NUMBER = "apartment_number";
        String POST_CODE = "post_code";
        String POST_OFFICE = "post_office";         
        String CITY = "city";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String FLOOR_NUMBER = "floor_number";
        String DELETED_BY_USER_ID = "deleted_by_user_id";
        String DISTANCE = "distance";
        String CAR_NUMBER = "car_name";
        String CAR_NAME = "car_number";
        /**
         * AVAILABLE_STARTS_AT and AVAILABLE_ENDS_AT carry the same texts as in Discount, Item and
         * ItemSet.
         */
        String AVAILABLE_STARTS_AT = "available_starts_at";
        String AVAILABLE_ENDS_AT = "available_ends_at";
        String BLOCKED = "blocked";
    }    

    /**
     * Keys with no record-specific prefix; the same texts recur inside many groups (for example
     * CartItem.ID and CartItem.ACTIVE hold id and active), and since constant String expressions
     * are interned, Common.ID == CartClient.ID is true as well as equals.
     */
    interface Common {
        /**
         * SYNC_ORDER holds sync_order_column and LAST_SYNC_AT holds sync_record_last_update;
         * neither text follows its identifier, so use the constants, not names guessed from them.
         */
        String SYNC_ORDER = "sync_order_column";
        /**
         * ID_INTERNAL holds _id and ID holds id; the leading underscore makes them two separate
         * keys.
         */
        String ID_INTERNAL = "_id";
        String ID = "id";
        String LAST_SYNC_AT = "sync_record_last_update";
        String LOCATION_ID = "location_id";
        String BUSINESS_ID = "business_id";
        /**
         * IS_SYNCED and IS_READ_ONLY keep their is_ prefix in the text, while ACTIVE below has
         * none.
         */
        String IS_SYNCED = "is_synced";
        String IS_READ_ONLY = "is_read_only";
        String ACTIVE = "active";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";
        String SOURCE = "source";
        /**
         * Holds id, the same text as ID above; the two constants are interchangeable wherever a
         * key is matched by its text.
         */
        String ID_JSON = "id";
    }
    
    /**
     * Its two texts, order_discounts and order_item_discounts, are held by no TABLE_ constant, so
     * they cannot be used as table names with the existing TABLE_ set.
     */
    interface DiscountType {
        String ORDER_DISCOUNTS = "order_discounts";
        String ORDER_ITEM_DISCOUNTS = "order_item_discounts";
    }

    /**
     * Discount keys; Item and ItemSet hold the same three mask texts, availability_type_mask,
     * available_date_mask and available_weekday_mask, under the same identifiers.
     */
    interface Discount {
        String TYPE = "type";
        String NAME = "name";
        /**
         * STARTS_AT/ENDS_AT, AVAILABLE_STARTS_AT/AVAILABLE_ENDS_AT and AVAILABLE_FROM/AVAILABLE_TO
         * are six separate keys; a value stored under one pair is not found under another.
         */
        String STARTS_AT = "starts_at";
        String ENDS_AT = "ends_at";
        String AVAILABLE = "available";
        String POSITION = "position";
        /**
         * SECOND_ITEM_ID pairs with ITEM_ID, and SECOND_MEAL_SIZE_ID with MEAL_SIZE_ID; each
         * second key is distinct from its first.
         */
        String SECOND_ITEM_ID = "second_item_id";
        String QUANTITY = "quantity";
        String AMOUNT = "amount";
        String ITEM_ID = "item_id";
        String GLOBAL = "global";
        String CALCULATIONS_BASE = "calculations_base";
        String PERCENT = "percent";
        String AVAILABILITY_TYPE = "availability_type";
        String AVAILABLE_STARTS_AT = "available_starts_at";
        String AVAILABLE_ENDS_AT = "available_ends_at";
        String AVAILABLE_FROM = "available_from";
        String AVAILABLE_TO = "available_to";
        String BARCODE = "barcode";
        String CATEGORY_ID = "category_id";
        String MEAL_SIZE_ID = "meal_size_id";
        String SECOND_MEAL_SIZE_ID = "second_meal_size_id";
        /**
         * ITEM_SET_ID holds item_set_id, the same text as MealSize.ITEM_SET_ID,
         * OrderItem.ITEM_SET_ID and ItemSetGroup.ITEM_SET_ID.
         */
        String ITEM_SET_ID = "item_set_id";
        String USE_ON_PUBLIC_MENU = "use_on_public_menu";
        String SKIP_OTHER_DISCOUNT = "skip_other_discount";
        String AUTOMATIC = "automatic";
        String SKIP_CLOSED_PRICE_ITEMS = "skip_closed_price_items";
        String LOYALTY_CARD_REQUIRED = "loyalty_card_required";
        /**
         * The text carries an _id suffix, loyalty_card_type_id, the same string as
         * LoyaltyCard.LOYALTY_CARD_TYPE and LoyaltyCardThreshold.LOYALTY_CARD_TYPE.
         */
        String LOYALTY_CARD_TYPE = "loyalty_card_type_id";
        String AVAILABILITY_TYPE_MASK = "availability_type_mask";
        String AVAILABLE_DATE_MASK = "available_date_mask";
        String AVAILABLE_WEEKDAY_MASK = "available_weekday_mask";
    }

    /**
     * CATEGORY_ID and MEAL_SIZE_ID are separate keys from their RECOMMENDED_ counterparts, so each
     * record carries two category and two meal size references.
     */
    interface ItemRecommendation {
        String ITEM_ID = "item_id";
        String ORDER_TARGET = "order_target";
        String CATEGORY_ID = "category_id";
        String MEAL_SIZE_ID = "meal_size_id";
        String RECOMMENDED_CATEGORY_ID = "recommended_category_id";
        String RECOMMENDED_MEAL_SIZE_ID = "recommended_meal_size_id";
        String POSITION = "position";
        String AUTOMATIC = "automatic";
        /**
         * AUTOMATIC also appears in Discount with the same text, automatic.
         */
        String INCLUDED_IN_PRICE = "included_in_price";
    }
    
    /**
     * Fiscal report keys; CONTENT holds content, the same text as KitchenAlert.CONTENT, Note.TEXT
     * and Slide.CONTENT.
     */
    interface FiscalReport {
        /**
         * DATE_START and DATE_END hold started_at and ended_at, past-tense texts that differ from
         * the starts_at and ends_at keys of other groups.
         */
        String DATE_START = "started_at";
        String DATE_END = "ended_at";
        String PRINTER_NAME = "printer_name";
        /**
         * TERMINAL_SHORT_ID holds the same terminal_short_id text used by most groups that refer
         * to a terminal.
         */
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String REPORT_TYPE = "report_type";
        String CONTENT = "content";        
    }

    /**
     * INGREDIENT_GROUPS_ITEM_ID, INCLUDED, CHANGES_PRICE and SHOW_ON_TERMINAL carry the same texts
     * as the OrderItemIngredient constants of those names.
     */
    interface GroupedIngredientsItem {
        String INGREDIENT_GROUPS_ITEM_ID = "ingredient_groups_item_id";
        String INGREDIENT_ID = "ingredient_id";
        String POSITION = "position";
        String INCLUDED = "included";
        String CHANGES_PRICE = "changes_price";
        String SHOW_ON_TERMINAL = "show_on_terminal";
    }
    
    /**
     * Ingredient keys; TAX_ID and SKU carry the same texts as in Item and MealSize respectively.
     */
    interface Ingredient {
        String NAME = "name";
        String PRICE = "price";
        String TAX_ID = "tax_id";
        String COLOR = "color";
        String SKU = "sku";
        String IMAGE_BIG_PATH = "image_big_path";
        String IMAGE_MEDIUM_PATH = "image_medium_path";
        String HIDE_ON_MENU = "hide_on_menu";
        String HIDE_ON_PUBLIC_MENU = "hide_on_public_menu";
    }

    /**
     * The three limit keys here carry the same texts as those of IngredientGroupsItem.
     */
    interface IngredientGroup {
        String NAME = "name";
        String MAX_INGREDIENTS_COUNT = "max_ingredients_count";
        /**
         * The identifier ends in COUNT but the text is max_single_ingredient_quantity, singular
         * ingredient and quantity rather than count.
         */
        String MAX_SINGLE_INGREDIENTS_COUNT = "max_single_ingredient_quantity";
        String MIN_INGREDIENTS_COUNT = "min_ingredients_count";
    }

    /**
     * QUANTITY_UNIT holds quantity_unit, the same text as InvoicePosition.QUANTITY_UNIT;
     * INGREDIENT_NAME matches the CartItemIngredient and OrderItemIngredient keys of that name.
     */
    interface IngredientGroupsIngredient {
        String INGREDIENT_GROUP_ID = "ingredient_group_id";        
        String INGREDIENT_ID = "ingredient_id";
        String INGREDIENT_NAME = "ingredient_name";
        String POSITION = "position";
        String QUANTITY = "quantity";
        String QUANTITY_UNIT = "quantity_unit";
        String PRICE = "price";
    }    

    /**
     * MEAL_SIZE_ID holds meal_size_id, the same text as ItemsToIngredients.MEAL_SIZE, whose
     * identifier lacks the _ID suffix.
     */
    interface IngredientGroupsItem {
        String INGREDIENT_GROUP_ID = "ingredient_group_id";
        String ITEM_ID = "item_id";
        String MAX_INGREDIENTS_COUNT = "max_ingredients_count";
        String MIN_INGREDIENTS_COUNT = "min_ingredients_count";        
        String MAX_SINGLE_INGREDIENTS_COUNT = "max_single_ingredient_quantity";
        String POSITION = "position";
        String MEAL_SIZE_ID = "meal_size_id";
        /**
         * EXPANDED is a key only this group declares.
         */
        String EXPANDED = "expanded";
    }
    
    /**
     * NET_PRICE_TOTAL, GROSS_PRICE_TOTAL and TAX_TOTAL carry the same texts as in Order and
     * InvoicePosition.
     */
    interface InvoiceOrder {
        String INVOICE_ID = "invoice_id";
        String ORDER_ID = "order_id";
        String NET_PRICE_TOTAL = "net_price_total";
        String GROSS_PRICE_TOTAL = "gross_price_total";
        String TAX_TOTAL = "tax_total";
        String POSITIONS_COUNT = "positions_count";
        String EMAIL = "email";
        String ORDER_NO = "order_no";
        String TERMINAL_SHORT_ID = "terminal_short_id";
    }
    
    /**
     * TAX_RATE here holds tax_rate, whereas OrderItem.TAX_RATE holds tax_percent; the same
     * identifier stands for different keys in the two groups.
     */
    interface InvoicePosition {
        String ORDER_ITEM_ID = "order_item_id";
        String NAME = "name";
        String QUANTITY = "quantity";
        String QUANTITY_UNIT = "quantity_unit";
        String GROSS_PRICE_TOTAL = "gross_price_total";
        String NET_PRICE_TOTAL = "net_price_total";
        String TAX_TOTAL = "tax_total";
        String GROSS_PRICE = "gross_price";
        String NET_PRICE = "net_price";
        String TAX_ID = "tax_id";
        String TAX_RATE = "tax_rate";
        String PKWIU = "pkwiu";
        String GTU_CODE = "gtu_code";
        /**
         * ORDER_ID, INVOICE_ORDER_ID and INVOICE_ID are three separate references;
         * INVOICE_ORDER_ID holds invoice_order_id, not order_id.
         */
        String ORDER_ID = "order_id";
        String INVOICE_ORDER_ID = "invoice_order_id";
        String INVOICE_ID = "invoice_id";
        String ORDINAL_NUMBER = "ordinal_number";
    }
    
    /**
     * Invoice settings keys, which use the same address texts as other groups except for the
     * building number.
     */
    interface InvoiceSettings {
        String NAME = "name";
        String PHONE = "phone";
        String NIP = "nip";
        String STREET = "street";
        String CITY = "city";
        /**
         * BUILDING_NUMBER holds house_number here, while the identically named constants of
         * CartClient, Client and OrderClient hold building_number.
         */
        String BUILDING_NUMBER = "house_number";
        String APARTAMENT_NUMBER = "apartment_number";
        String FLOOR_NUMBER = "floor_number";
        String POST_CODE = "post_code";
        String PAYMENT_TERM = "payment_term";
        String PREFIX = "prefix";
        String NUMBER_FORMAT = "number_format";
        /**
         * AVAILABLE_NUMBER_YEAR and AVAILABLE_NUMBER_MONTH are two keys beside NUMBER_FORMAT and
         * PREFIX.
         */
        String AVAILABLE_NUMBER_YEAR = "available_number_year";
        String AVAILABLE_NUMBER_MONTH = "available_number_month";
    }

    /**
     * PAYMENT_FORM and ACCOUNT_NUMBER carry the same texts as the Invoice constants of those
     * names, and PRICE_PAID matches Invoice.PRICE_PAID.
     */
    interface InvoicePayments {
        String INVOICE_ID = "invoice_id";
        String PAYMENT_FORM = "payment_form";
        String ACCOUNT_NUMBER = "account_number";
        /**
         * Holds total_price_paid_fraction, a different key from Payment.TOTAL_PRICE_FRACTION,
         * which holds total_price_fraction.
         */
        String TOTAL_PRICE_PAID_FRACTION = "total_price_paid_fraction";
        String PRICE_PAID = "price_paid";
    }
    
    /**
     * Invoice keys; the buyer fields carry a client_ prefix and the issuer fields a seller_
     * prefix, so each address part exists twice under different texts.
     */
    interface Invoice {
        String TYPE = "type";
        String USER_ID = "user_id";
        String SOLD_AT = "sold_at";
        String PREPARED_AT = "prepared_at";
        String NUMBER = "number";
        String PRICE_PAID = "price_paid";
        /**
         * PRICE_TOTAL_WITH_ADVANCES, PRICE_TOTAL and PRICE_PAID are three separate amount keys.
         */
        String PRICE_TOTAL_WITH_ADVANCES = "price_total_with_advances";
        String ASSURED = "assured";
        String PAID = "paid";
        /**
         * PAID_TO_AT and PAID_AT are separate keys, paid_to_at and paid_at.
         */
        String PAID_TO_AT = "paid_to_at";
        String PAID_AT = "paid_at";
        String PAYMENT_FORM = "payment_form";
        String ACCOUNT_NUMBER = "account_number";
        String CURRENCY = "currency";        
        String CLIENT_ID = "client_id";
        String CLIENT_NAME = "client_name";
        String CLIENT_CITY = "client_city";
        String CLIENT_EMAIL = "client_email";
        String CLIENT_NIP = "client_nip";        
        String CLIENT_POST_CODE = "client_post_code";
        String CLIENT_STREET = "client_street";
        String DELETE_COMMENT = "delete_comment";

        String SELLER_CITY = "seller_city";
        String SELLER_POST_CODE = "seller_post_code";        
        String SELLER_NIP = "seller_nip";        
        String SELLER_NAME = "seller_name";
        String SELLER_PHONE = "seller_phone";
        String SELLER_STREET = "seller_street";
        String  PRICE_TOTAL = "price_total";
        String RESERVATION = "reservation";
        String GASTRONOMIC_SERVICE = "gastronomic_service";
        String NOTE = "note";
        /**
         * ADVANCES_GROUP and RECEIVED_ADVANCE_AT sit beside RESERVATION and GASTRONOMIC_SERVICE as
         * further keys specific to this group.
         */
        String ADVANCES_GROUP = "advances_group";
        String RECEIVED_ADVANCE_AT = "received_advance_at";        
    }
    
    /**
     * USER_ID, ORDER_ID, ORDER_ITEM_ID and TERMINAL_SHORT_ID carry the same texts used for those
     * references elsewhere in Contract.
     */
    interface KitchenAlert {
        String TYPE = "type";
        String USER_ID = "user_id";
        String ORDER_ID = "order_id";
        String ORDER_ITEM_ID = "order_item_id";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String CONTENT = "content";
    }

    /**
     * Constants are kept in alphabetical order of their identifiers, so a new key slots into its
     * sorted place. The nested ItemType interface is reached as Contract.Item.ItemType, and any
     * class implementing Item inherits it as a member type.
     */
    interface Item {
        String ADD_KEKEMEKE_POINTS = "add_kekemeke_points";
        String ADD_LOYALTY_POINTS = "add_loyalty_points";
        String ASK_ABOUT_SIDE_DISH = "ask_about_side_dish";
        String ASK_FOR_CLIENT_CARD = "ask_for_client_card";
        /**
         * The three mask keys here carry the same texts as in Discount and ItemSet.
         */
        String AVAILABILITY_TYPE_MASK = "availability_type_mask";
        String AVAILABLE = "available";
        String AVAILABLE_DATE_MASK = "available_date_mask";
        String AVAILABLE_ENDS_AT = "available_ends_at";
        String AVAILABLE_FROM = "available_from";
        String AVAILABLE_STARTS_AT = "available_starts_at";
        String AVAILABLE_TO = "available_to";
        String AVAILABLE_WEEKDAY_MASK = "available_weekday_mask";
        String BARCODE = "barcode";
        String CATEGORY_ID = "category_id";
        String COLOR = "color";
        /**
         * DELIVERY, MAPPED, PIZZA and TIME_ITEM hold the same texts as the ItemType constants of
         * those names, so, for example, Item.PIZZA equals Item.ItemType.PIZZA.
         */
        String DELIVERY = "delivery";
        String DESCRIPTION = "description";
        String DISABLE_VIRTUAL_DEBT = "disable_virtual_debt";
        String FREE_INGREDIENTS = "free_ingredients";
        String GIFT_CARD = "gift_card";
        String GIVE_DIFFERENT_NAME = "give_different_name";
        String GTU_CODE = "gtu_code";
        String HIDE_ON_MENU = "hide_on_menu";
        String HIDE_ON_PUBLIC_MENU = "hide_on_public_menu";
        /**
         * The icon keys mirror the image keys below with an icon_ prefix; ICON_FILE_NAME and
         * IMAGE_FILE_NAME are distinct.
         */
        String ICON_FILE_NAME = "icon_file_name";
        String ICON_FILE_SIZE = "icon_file_size";
        String ICON_UPDATED_AT = "icon_updated_at";
        String IMAGE_BIG_PATH = "image_big_path";
        String IMAGE_FILE_NAME = "image_file_name";
        String IMAGE_FILE_SIZE = "image_file_size";
        String IMAGE_MEDIUM_PATH = "image_medium_path";
        String IMAGE_UPDATED_AT = "image_updated_at";
        String INCLUDE_SERVICE = "include_service";
        String IS_UNIT = "is_unit";
        /**
         * ITEM_TYPE_ID and ITEM_TYPE_NAME carry the same texts as the OrderItem constants of those
         * names.
         */
        String ITEM_TYPE_ID = "item_type_id";
        String ITEM_TYPE_NAME = "item_type_name";
        String KITCHEN_COLOR = "kitchen_color";
        /**
         * LATE_WEIGHTED and WEIGHABLE carry the same texts as in OrderItem.
         */
        String LATE_WEIGHTED = "late_weighted";
        String MAIN_TYPE = "main_type";
        String MAPPED = "mapped";
        String MENU_ID = "menu_id";
        String NAME = "name";
        String PIZZA = "pizza";
        String PLACE = "place";
        String POSITION = "position";
        String PRICE_TYPE = "price_type";
        String PROMOTED = "promoted";
        String PROMPT_PRICE = "prompt_price";
        String QUANTITY_TYPE = "quantity_type";
        String RECIPE = "recipe";
        String REMOVABLE_INCLUDED_INGREDIENTS = "removable_included_ingredients";
        String SETTLE_TIME = "settle_time";
        /**
         * SMART_SCHANK holds smart_schank, the same text as Room.SMART_SCHANK and
         * Location.SMART_SCHANK.
         */
        String SMART_SCHANK = "smart_schank";
        String SUB_TYPE = "sub_type";
        String SUPPLIER_CODE = "supplier_code";
        String TAX_ID = "tax_id";
        String TIME_ITEM = "time_item";
        String TYPE = "type";
        String USED_IN_MENU = "used_in_menu";
        /**
         * USE_POINTS_PRICE holds use_points_price, the same text as ItemSet.USE_POINTS_PRICE.
         */
        String USE_POINTS_PRICE = "use_points_price";
        String WEIGHABLE = "weighable";

        /**
         * A nested interface is implicitly static, so its constants are read as
         * Item.ItemType.PIZZA from any code that can see Contract; its entries are kept in
         * alphabetical order.
         */
        interface ItemType {
            String DELIVERY = "delivery";
            String ITEM = "item";
            String MAPPED = "mapped";
            String MULTIPLE_INGREDIENTS_ITEM = "multiple_ingredients_item";
            String PACKAGE = "package";
            String PIZZA = "pizza";
            String REFUNDABLE_DEPOSIT = "refundable_deposit";
            String TIME_ITEM = "time_item";
        }
    }

    /**
     * ItemSet shares most key texts with Item, including the availability, mask, image and menu
     * keys, so the same text addresses the same field name on items and item sets.
     */
    interface ItemSet {
        String NAME = "name";
        String POSITION = "position";
        String DESCRIPTION = "description";
        String IMAGE_BIG_PATH = "image_big_path";
        String COLOR = "color";
        String KITCHEN_COLOR = "kitchen_color";
        String HIDE_ON_MENU = "hide_on_menu";
        String HIDE_ON_PUBLIC_MENU = "hide_on_public_menu";
        String AVAILABLE = "available";
        String AVAILABLE_FROM = "available_from";
        String AVAILABLE_TO = "available_to";
        String AVAILABILITY_TYPE_MASK = "availability_type_mask";
        String AVAILABLE_DATE_MASK = "available_date_mask";
        String AVAILABLE_WEEKDAY_MASK = "available_weekday_mask";
        String AVAILABLE_STARTS_AT = "available_starts_at";
        String AVAILABLE_ENDS_AT = "available_ends_at";
        String CATEGORY_ID = "category_id";
        String PRICE_TYPE = "price_type";
        String MENU_ID = "menu_id";
        String QUANTITY_TYPE = "quantity_type";
        String TYPE = "type";
        String USED_IN_MENU = "used_in_menu";
        String TAX_ID = "tax_id";
        String MAPPED = "mapped";
        String GTU_CODE = "gtu_code";
        /**
         * TAX_CODE, TAX_NAME and TAX_RATE carry the same texts as in OrderTaxTotalizer.
         */
        String TAX_CODE = "tax_code";
        String TAX_NAME = "tax_name";
        String TAX_RATE = "tax_rate";
        String PROMOTED = "promoted";
        String SUPPLIER_CODE = "supplier_code";
        String ITEM_TYPE_ID = "item_type_id";
        String NOT_FISCAL_RECEIPT_PRINT_AS = "not_fiscal_receipt_print_as";
        String ASK_FOR_CLIENT_CARD = "ask_for_client_card";
        String BARCODE = "barcode";
        String USE_POINTS_PRICE = "use_points_price";
        String ADD_KEKEMEKE_POINTS = "add_kekemeke_points";
        /**
         * The identifier says POINTS but the text is kekemeke_point_value, singular point.
         */
        String KEKEMEKE_POINTS_VALUE = "kekemeke_point_value";
        String IMAGE_MEDIUM_PATH = "image_medium_path";
    }

    /**
     * ITEM_SET_ID holds the same text as Discount.ITEM_SET_ID and MealSize.ITEM_SET_ID; PRICE
     * holds plain price.
     */
    interface ItemSetGroup {
        String NAME = "name";
        String ITEM_SET_ID = "item_set_id";
        String PRICE = "price";
        String POSITION = "position";
        String USED_IN_MENU = "used_in_menu";
        /**
         * VALUED_BY_ITEM is a key only this group declares.
         */
        String VALUED_BY_ITEM = "valued_by_item";
    }

    interface ItemSetGroupItem {
        String ITEM_SET_GROUP_ID = "item_set_group_id";
        String ITEM_ID = "item_id";
        String MEAL_SIZE_ID = "meal_size_id";
        /**
         * PRICE_CHANGE holds price_change, the same text as OrderItem.PRICE_CHANGE.
         */
        String PRICE_CHANGE = "price_change";
        /**
         * HIDE_ON_TERMINAL holds hide_on_terminal, the same text as UserRoles.HIDE_ON_TERMINAL.
         */
        String HIDE_ON_TERMINAL = "hide_on_terminal";
        String POSITION = "position";
        String USED_IN_MENU = "used_in_menu";
    }

    interface ItemsToIngredients {
        String ITEM_ID = "item_id";
        String INGREDIENT_ID = "ingredient_id";
        String POSITION = "position";
        /**
         * The identifier has no _ID suffix but the text is meal_size_id, the same string as
         * MEAL_SIZE_ID in other groups.
         */
        String MEAL_SIZE = "meal_size_id";
    }    

    /**
     * Constants are in alphabetical order. The value keys here start with month_ while the
     * LoyaltyCardType limit keys start with monthly_, so the two prefixes must not be mixed up.
     */
    interface LoyaltyCard {
        String CLIENT_ID = "client_id";
        String DAILY_DISCOUNT_VALUE = "daily_discount_value";
        String DAILY_LOAD_VALUE = "daily_load_value";
        String DISCOUNTS_SUM = "discounts_sum";
        String EXPIRES_AT = "expires_at";
        String LOYALTY_CARD_TYPE = "loyalty_card_type_id";
        String MONTH_DISCOUNT_VALUE = "month_discount_value";
        String MONTH_LOAD_VALUE = "month_load_value";
        String NUMBER = "number";
        String ORDERS_COUNT = "orders_count";
        String POINTS = "points";
        String PURCHASE_VALUE_TOTAL = "purchase_value_total";
    }

    /**
     * Constants are in alphabetical order of their identifiers; the daily and monthly limits each
     * come as discount, load and payment keys.
     */
    interface LoyaltyCardType {
        String AUTOMATIC_INVOICE = "automatic_invoice";
        String CARD_TYPE = "card_type";
        String COUNT_POINTS = "count_points";
        String CREDIT = "credit";
        String DAILY_DISCOUNT_LIMIT = "daily_discount_limit";
        String DAILY_LOAD_LIMIT = "daily_load_limit";
        String DAILY_PAYMENT_LIMIT = "daily_payment_limit";
        String DEFAULT_BEHAVIOUR = "default_behaviour";
        String FULL_POINTS_ONLY = "full_points_only";
        String GIFT = "gift";
        /**
         * The identifier says POINTS but the text is global_discount.
         */
        String GLOBAL_POINTS = "global_discount";
        String INITIAL_POINTS = "initial_points";
        /**
         * The text is minimal_points_multiplicity, longer than the identifier suggests.
         */
        String MINIMAL_POINTS = "minimal_points_multiplicity";
        String MONTHLY_DISCOUNT_LIMIT = "monthly_discount_limit";
        String MONTHLY_LOAD_LIMIT = "monthly_load_limit";
        String MONTHLY_PAYMENT_LIMIT = "monthly_payment_limit";
        String NAME = "name";
        String ORDER_DISCOUNT = "order_discount";
        String POINTS_THRESHOLD = "points_threshold";
        String SUBSCRIPTION = "subscription";
    }

    /**
     * Keys are in alphabetical order; LOYALTY_CARD_TYPE holds loyalty_card_type_id like the
     * matching keys in LoyaltyCard and Discount.
     */
    interface LoyaltyCardThreshold {
        String DISCOUNT_PERCENT = "discount_percent";
        String LOYALTY_CARD_TYPE = "loyalty_card_type_id";
        String THRESHOLD_VALUE = "threshold_value";
        String TYPE = "type";
    }

    interface MealSizeType {
        String NAME = "name";
    }

    /**
     * MealSize keys; ITEM_ID and ITEM_SET_ID are separate references held side by side.
     */
    interface MealSize {
        String MEAL_SIZE_TYPE = "meal_size_type_id";
        String SIZE = "size";
        String POSITION = "position";
        String PRICE = "price";
        String ITEM_ID = "item_id";
        String OTHER_NAME = "other_name";
        String REGULAR = "regular";
        String ITEM_SET_ID = "item_set_id";
        String BARCODE = "barcode";
        /**
         * STOCK_QUANTITY, OPTIMAL_QUANTITY and MINIMUM_QUANTITY are three distinct keys.
         */
        String STOCK_QUANTITY = "stock_quantity";
        String OPTIMAL_QUANTITY = "optimal_quantity";
        String MINIMUM_QUANTITY = "minimum_quantity";
        String SUPPLIER_CODE = "supplier_code";
        String SKU = "sku";
        /**
         * SERVICE_NAME and SERVICE_PRICE are separate from OrderItem.SINGLE_SERVICE_PRICE, which
         * holds single_service_price.
         */
        String SERVICE_NAME = "service_name";
        String SERVICE_PRICE = "service_price";
        String MENU_ID = "menu_id";
        String DEFAULT_QUANTITY = "default_quantity";
        String FREE_INGREDIENT_COUNT = "free_ingredient_count";
        String LOYALTY_CARD_POINTS = "loyalty_card_points";
        String PAID_IN_ADVANCE = "paid_in_advance";
        String HIDE_ON_MENU = "hide_on_menu";
        String HIDE_ON_PUBLIC_MENU = "hide_on_public_menu";
        String SMART_SCHANK_PLU = "smart_schank_plu";
        /**
         * KEKEMEKE_CARD_ID holds kekemeke_card_id, the same text as BarcodeInfo.KEKEMEKE_CARD_ID.
         */
        String KEKEMEKE_CARD_ID = "kekemeke_card_id";
        String KEKEMEKE_CARD_POINTS = "kekemeke_card_points";
        String POINTS_PRICE = "points_price";
        /**
         * MIN_PRICE and MAX_PRICE hold the same texts as OrderItem.MIN_PRICE and
         * OrderItem.MAX_PRICE, and Order.MAX_PRICE shares max_price too.
         */
        String MIN_PRICE = "min_price";
        String MAX_PRICE = "max_price";
    }

    
    /**
     * DEFAULT_FOR_LANGUAGE and IS_DEFAULT are separate keys, so a menu record can carry both.
     */
    interface Menu {
        String NAME = "name";
        String PUBLIC = "public";
        String TEMPLATE = "template";
        String DEFAULT_FOR_LANGUAGE = "default_for_language";
        String IS_DEFAULT = "is_default";
        String AVAILABLE_FROM = "available_from";
    }

    /**
     * ENABLED holds enabled, the same text as VoucherCode.ENABLED; EMAIL and CURRENCY match the
     * keys of those names in many groups.
     */
    interface MerchantCredential {
        String VENDOR = "vendor";
        String EMAIL = "email";
        String CURRENCY = "currency";
        String ENABLED = "enabled";
        String MERCHANT_REGISTER_RESPONSE = "merchant_register_response";
    }

    /**
     * TERMINAL_SHORT_ID and VERSION carry the same texts as in Printer and AndroidVersion
     * respectively.
     */
    interface ModuleChanges {
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String CHANGED_AT = "changed_at";
        String MODULE = "module";
        String VERSION = "version";
        String DURATION = "duration";
    }    
    
    /**
     * TEXT holds content, not text, so a lookup by the identifier as text misses this key.
     */
    interface Note {
        String TEXT = "content";
        String USER_ID = "user_id";
        String ORDER_ID = "order_id";
        String TYPE = "type";
        String ORDER_ITEM_ID = "order_item_id";
    } 

    /**
     * Order keys; several texts differ from their identifiers, and PUSH_TYPE and PUSHTYPE at the
     * end of the group address two different keys.
     */
    interface Order {
        String CODE = "code";
        String ORDER_NO = "order_no";
        String SECONDARY_ORDER_NO = "secondary_order_no";
        String TABLE_ID = "table_id";
        String ROOM_ID = "room_id";
        String STATUS = "status";
        String PROGRESS_STATUS = "progress_status";
        String PROGRESS_STATUS_UPDATED_AT = "progress_status_updated_at";
        String TARGET = "target";
        String DELIVERY_ID = "delivery_id";
        String DURATION = "duration";
        String PRINTED_RECEIPT_FRACTION = "printed_receipt_fraction";
        String NON_LOYALTY_CARD_FRACTION = "non_loyalty_card_fraction";
        /**
         * The text has an _id suffix, requested_payment_method_id, which the identifier lacks.
         */
        String REQUESTED_PAYMENT_METHOD = "requested_payment_method_id";
        String NET_PRICE_TOTAL = "net_price_total";
        String GROSS_PRICE_TOTAL = "gross_price_total";
        String NET_PRICE = "net_price";
        /**
         * DISCOUNT_TOTAL, DISCOUNT_GLOBAL, DISCOUNT_ITEM, DISCOUNT_INCREASE_TOTAL and
         * DISCOUNT_DECREASE_TOTAL are five separate keys.
         */
        String DISCOUNT_TOTAL = "discount_total";
        String DISCOUNT_GLOBAL = "discount_global";
        String DISCOUNT_ITEM = "discount_item";
        String DISCOUNT_INCREASE_TOTAL = "discount_increase_total";
        String DISCOUNT_DECREASE_TOTAL = "discount_decrease_total";
        /**
         * DEPOSIT, DEPOSIT_TO_SETTLE, IS_DEPOSIT and IS_DEPOSIT_COPY are four distinct keys.
         */
        String DEPOSIT = "deposit";
        String DEPOSIT_TO_SETTLE = "deposit_to_settle";
        String IS_DEPOSIT = "is_deposit";
        String IS_DEPOSIT_COPY = "is_deposit_copy";
        String GROSS_PRICE = "gross_price";
        String IS_CARD_REMIND = "is_card_remind";
        String IS_TABLE_REMIND = "is_table_remind";
        String IS_HISTORY = "is_history";
        String COMPLETED_AT = "completed_at";
        String CASHIER_ID = "cashier_id";        
        String KIND = "kind";
        String USER_ID = "user_id";
        String CURRENCY = "currency";
        String COLLECTIVE = "collective";
        String CURRENT_ORDER = "current_order";
        String LEFT_TO_PAY = "left_to_pay";
        String MAX_PRICE = "max_price";
        String PAGER_NO = "pager_no";
        String PAGER_DETAILS = "pager_details";
        String PREDICTED_DURATION = "predicted_duration";
        /**
         * DURATION_KITCHEN holds kitchen_duration, in the reverse word order.
         */
        String DURATION_KITCHEN = "kitchen_duration";
        String PREDICTED_AT = "predicted_at";
        String BARCODE = "barcode";
        String TAX_ITEM = "tax_item";
        String TAX_TOTAL = "tax_total";
        String KITCHEN_STARTED_AT = "kitchen_started_at";
        String KITCHEN_LAST_STOPPED_AT = "kitchen_last_stopped_at";
        String CREATOR_USER_ID = "creator_user_id";
        String KITCHEN_NOTIFIED_AT = "kitchen_notified_at";
        String REQUESTED_AT = "requested_at";
        String PAID_AT = "paid_at";
        String LAST_SNAPSHOT_HASH = "last_snapshot_hash";
        /**
         * ROOM_NAME, ROOM_CODE, TABLE_NAME and TABLE_NO carry the same texts as the
         * OrderPreferences constants of those names.
         */
        String ROOM_NAME = "room_name";
        String ROOM_CODE = "room_code";
        String TABLE_NAME = "table_name";
        String TABLE_NO = "table_no";
        String REJECT_REASON = "reject_reason";
        /**
         * The text is order_reservation_id, with an order_ prefix the identifier lacks.
         */
        String RESERVATION_ID = "order_reservation_id";
        String RECEIPT_STATUS = "receipt_status";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String ACTIVE_ORDER_ITEMS_COUNT = "active_order_items_count";
        String CHANGED_PAYMENT_TYPE_AT = "changed_payment_type_at";
        String CHANGED_PAYMENT_TYPE_BY_USER_ID = "changed_payment_type_by_user_id";
        String DRIVER_ID = "driver_id";
        String IS_INVOICE_COPY = "is_invoice_copy";
        /**
         * GUESTS_NUMBER holds guests_count, like Cart.GUESTS_COUNT and
         * CashReportColumns.GUESTS_NUMBER.
         */
        String GUESTS_NUMBER = "guests_count";
        String DRIVER_DELIVERED_AT = "driver_delivered_at";
        String DRIVER_TOOK_AT = "driver_took_at";
        String DELETED_BY_USER_ID = "deleted_by_user_id";

        String PREDICTION_TYPE = "prediction_type";
        String PREDICTION_INACCURACY = "prediction_inaccuracy";
        /**
         * PUSH_TYPE holds push_type while PUSHTYPE holds plain type, the same text as many TYPE
         * constants; the identifiers differ only by an underscore but address different keys.
         */
        String PUSH_TYPE = "push_type";
        String PUSHTYPE = "type";
    }    

    /**
     * Order client keys; address, contact and company texts match CartClient and Client, so a
     * record can be copied across with unchanged key text for those fields.
     */
    interface OrderClient {
        String ORDER_ID = "order_id";
        String TYPE = "type";
        String USER_ID = "user_id";
        String CLIENT_ID = "client_id";
        String NAME = "name";
        String EMAIL = "email";
        String PHONE = "phone";
        String NIP = "nip";
        String KRS_NUMBER = "krs_number";
        String REGON_NUMBER = "regon_number";
        String ACCOUNT_NUMBER = "account_number";
        String STREET = "street";
        String BUILDING_NUMBER = "building_number";
        String APARTAMENT_NUMBER = "apartment_number";
        String POST_CODE = "post_code";
        String POST_OFFICE = "post_office";
        String CITY = "city";
        String NOTE = "note";
        /**
         * The identifier has no _ID suffix but the text is loyalty_card_id, the same as
         * Payment.LOYALTY_CARD_ID and VoucherCode.LOYALTY_CARD_ID.
         */
        String LOYALTY_CARD = "loyalty_card_id";
        String DISTANCE = "distance";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String FLOOR_NUMBER = "floor_number";
        String CAR_NAME = "car_number";
        String CAR_NUMBER = "car_name";
        String DELIVERY_SETTLEMENT = "delivery_settlement";
    }

    /**
     * Order item keys; many price variants coexist, and each text is a separate key, so for
     * example gross_price, gross_price_pure and gross_price_with_global_discount are three fields.
     */
    interface OrderItem {
        String ORDER_ID = "order_id";
        String ITEM_ID = "item_id";
        String ITEM_NAME = "item_name";
        String CATEGORY_ID = "category_id";
        String CATEGORY_NAME = "category_name";
        String ITEM_TYPE_ID = "item_type_id";
        String ITEM_TYPE_NAME = "item_type_name";        
        String QUANTITY = "quantity";
         String QUANTITY_TYPE = "quantity_type";
        String ITEM_SET_ID = "item_set_id";
        String MEAL_SIZE_ID = "meal_size_id";
        /**
         * ITEM_SIZE_NAME holds meal_size_name, not item_size_name.
         */
        String ITEM_SIZE_NAME = "meal_size_name";
        String STATUS = "status";
        String SMART_SCHANK_RELEASED = "smart_schank_released";
        String CREATED_BY_USER_ID = "created_by_user_id";
        String DELETED_BY_USER_ID = "deleted_by_user_id";
        String NET_PRICE = "net_price";
        String NET_PRICE_SINGLE = "net_price_single";
        String NET_PRICE_TOTAL = "net_price_total";
        String NET_PRICE_TOTAL_PURE = "net_price_total_pure";
        String TAX_NAME = "tax_name";
        /**
         * The identifier says RATE but the text is tax_percent; InvoicePosition.TAX_RATE and
         * OrderTaxTotalizer.TAX_RATE hold tax_rate instead.
         */
        String TAX_RATE = "tax_percent";
        String TAX_TOTAL = "tax_total";
        /**
         * TAX_TOTAL, TAX_TOTAL_PURE, TAX_TOTAL_WITH_GLOBAL_DISCOUNT, TAX_INGREDIENTS and TAX_ITEM
         * are five separate tax keys.
         */
        String TAX_TOTAL_PURE = "tax_total_pure";
        String TAX_TOTAL_WITH_GLOBAL_DISCOUNT = "tax_total_with_global_discount";
        String TAX_INGREDIENTS = "tax_ingredients";
        String TAX_ITEM = "tax_item";
        String TAX_CODE = "tax_code";
        String TAX_ID = "tax_id";
        String GROSS_PRICE = "gross_price";
        String GROSS_PRICE_SINGLE = "gross_price_single";
        String GROSS_PRICE_TOTAL = "gross_price_total";
        String DISCOUNT_ITEM = "discount_item";
        String DISCOUNT_INGREDIENTS = "discount_ingredients";
        String DISCOUNT_TOTAL = "discount_total";
        String PLACE = "place";
        String SETTLE_TIME = "settle_time";
        String GUEST_NO = "guest_no";
        String PAID_WITH_LOYALTY_CARD = "paid_with_loyalty_card";
        String PAYMENT_ID = "payment_id";
        String TIME_ITEM = "time_item";
        String ASSIGNED_CODE = "assigned_code";
        String ITEM_SET_GROUP_ID = "item_set_group_id";
        String MOVED_TO_ORDER_ITEM_ID = "moved_to_order_item_id";
        /**
         * The text puts parent last, order_item_parent_id, unlike CartItem.PARENT_CART_ITEM_ID.
         */
        String ORDER_ITEM_PARENT_ID = "order_item_parent_id";
        String START_ORDER_ITEM_ID = "start_order_item_id";
        String PROGRESS_STATUS = "progress_status";
        String PROGRESS_STATUS_UPDATED_AT = "progress_status_updated_at";
        String INCLUDE_SERVICE = "include_service";
        String COMPLETED_AT = "completed_at";
        String MAX_PRICE = "max_price";
        String MIN_PRICE = "min_price";
        /**
         * STARTED_AT and STOPPED_AT hold started_at and stopped_at, past-tense texts distinct from
         * the starts_at keys of other groups.
         */
        String STARTED_AT = "started_at";
        String STOPPED_AT = "stopped_at";
        String PRICE_TYPE = "price_type";
        String TAKEOUT = "takeout";
        String STOCK_EFFECT = "stock_effect";
        String PAID_AT = "paid_at";
        String DELIVERY = "delivery";
        String DEPOSIT = "deposit";
        String DISABLE_VIRTUAL_DEBT = "disable_virtual_debt";
        String SUB_TYPE = "sub_type";
        String PIZZA = "pizza";        
        String KITCHEN_NOTIFIED = "kitchen_notified";
        String KITCHEN_NOTIFIED_AT = "kitchen_notified_at";
        String MENU_ID = "menu_id";
        String SERVICE = "service";
        String GLOBAL_DISCOUNT_PORTION = "global_discount_portion";
        /**
         * SERVING_ORDER holds serve_order.
         */
        String SERVING_ORDER = "serve_order";
        String PIZZA_SLICES = "pizza_slices";
        String TRANSFORMED = "transformed";
        String TRANSACTION_ID = "transaction_id";
        String TYPE = "type";
        /**
         * The four WITH_GLOBAL_DISCOUNT keys are separate from the plain gross and net keys above,
         * so each price exists both with and without that suffix.
         */
        String GROSS_PRICE_TOTAL_WITH_GLOBAL_DISCOUNT = "gross_price_total_with_global_discount";
        String NET_PRICE_TOTAL_WITH_GLOBAL_DISCOUNT = "net_price_total_with_global_discount";
        String NET_PRICE_WITH_GLOBAL_DISCOUNT = "net_price_with_global_discount";
        String GROSS_PRICE_WITH_GLOBAL_DISCOUNT = "gross_price_with_global_discount";
        String GTU_CODE = "gtu_code";
        String GROSS_PRICE_PURE = "gross_price_pure";
        String GROSS_PRICE_TOTAL_PURE = "gross_price_total_pure";
        String GROSS_PRICE_INGREDIENTS = "gross_price_ingredients";
        String GROSS_PRICE_INGREDIENTS_TOTAL = "gross_price_ingredients_total";
        String NET_PRICE_PURE = "net_price_pure";
        String NET_PRICE_INGREDIENTS = "net_price_ingredients";
        String NET_PRICE_INGREDIENTS_TOTAL = "net_price_ingredients_total";
        String ITEM_SET_TYPE = "item_set_type";
        /**
         * The text is refund_note_id, without the order_item prefix the identifier carries.
         */
        String ORDER_ITEM_REFUND_NOTE_ID = "refund_note_id";
        String REFUNDED_TO_ORDER_ITEM_ID = "refunded_to_order_item_id";
        String REFUNDED_AT = "refunded_at";
        String REFUNDED_BY_USER_ID = "refunded_by_user_id";
        String REMOVABLE_INCLUDED_INGREDIENTS = "removable_included_ingredients";
        String SINGLE_SERVICE_PRICE = "single_service_price";
        String LATE_WEIGHTED = "late_weighted";
        String WEIGHABLE = "weighable";
        String PRICE_CHANGE = "price_change";
        /**
         * PUSH_TYPE holds push_type, the same text as Order.PUSH_TYPE.
         */
        String PUSH_TYPE = "push_type";
        String ORDER_ITEM_SERVICE_ID = "order_item_service_id";
        String MAIN_TYPE = "main_type";
        String ENTRY = "entry";
        String PLATES_COUNT = "plates_count";
        String PREVIOUS_PLACE = "previous_place";
    }
    
    /**
     * Order item ingredient keys; ORDER_ID and ORDER_ITEM_ID carry the same texts as in OrderItem
     * and Payment.
     */
    interface OrderItemIngredient {
        String ORDER_ID = "order_id";
        String ORDER_ITEM_ID = "order_item_id";
        String INGREDIENT_ID = "ingredient_id";
        String INGREDIENT_NAME = "ingredient_name";
        String QUANTITY = "quantity";
        String FREE = "free";
        String NET_PRICE_SINGLE = "net_price_single";
        /**
         * NET_PRICE_TOTAL_WITH_GLOBAL_DISCOUNT and GROSS_PRICE_TOTAL_WITH_GLOBAL_DISCOUNT carry
         * the same texts as the OrderItem constants of those names.
         */
        String NET_PRICE_TOTAL_WITH_GLOBAL_DISCOUNT = "net_price_total_with_global_discount";
        String NET_PRICE_TOTAL = "net_price_total";
        String NET_PRICE = "net_price";
        String GROSS_PRICE_SINGLE = "gross_price_single";
        String GROSS_PRICE_TOTAL_WITH_GLOBAL_DISCOUNT = "gross_price_total_with_global_discount";
        String GROSS_PRICE_TOTAL = "gross_price_total";
        String GROSS_PRICE = "gross_price";
        String TAX_TOTAL = "tax_total";
        String TAX_PERCENT = "tax_percent";
        String TAX_ID = "tax_id";
        /**
         * The identifier says LINE_DISCOUNTS_TOTAL but the text is discount_total, the same as
         * OrderItem.DISCOUNT_TOTAL and Order.DISCOUNT_TOTAL.
         */
        String LINE_DISCOUNTS_TOTAL = "discount_total";
        String TAX_NAME = "tax_name";
        String INCLUDED = "included";
        String RETURNED = "returned";
        String PAID_AT = "paid_at";
        String INGREDIENT_GROUPS_ITEM_ID = "ingredient_groups_item_id";
        /**
         * INGREDIENT_QUANTITY is a separate key from QUANTITY above.
         */
        String INGREDIENT_QUANTITY = "ingredient_quantity";
        /**
         * grouped_ingredients_items_id, with items in the plural, is separate from
         * INGREDIENT_GROUPS_ITEM_ID above.
         */
        String GROUPED_INGREDIENTS_ITEMS_ID = "grouped_ingredients_items_id";
        String DEPOSIT = "deposit";
        String TAX_CODE = "tax_code";
        String STATUS = "status";        
        String CHANGES_PRICE = "changes_price";
        String FREE_INGREDIENT_COUNT = "free_ingredient_count";
        String STOCK_EFFECT = "stock_effect";
        String SHOW_ON_TERMINAL = "show_on_terminal";
    }
    
    /**
     * Eight of its texts (progress_status, table_name, table_no, room_name, room_code, target,
     * table_id, room_id) also appear in Order under the same identifiers.
     */
    interface OrderPreferences {
        String PROGRESS_STATUS = "progress_status";
        String ORDER_ID = "order_id";
        String TABLE_NAME = "table_name";
        String TABLE_NO = "table_no";
        String ROOM_NAME = "room_name";
        String ROOM_CODE = "room_code";        
        String TARGET = "target";
        String TABLE_ID = "table_id";
        String ROOM_ID = "room_id";
        String ORDER_ITEM_ID = "order_item_id";        
    }

    /**
     * Keys are in alphabetical order of identifier; RECEIPT_STATUS matches Order.RECEIPT_STATUS
     * and TRANSACTION_ID matches OrderItem.TRANSACTION_ID.
     */
    interface OrderPrintEvent {
        String BUNDLE = "bundle";
        String CREATOR = "creator";
        String ORDER_ID = "order_id";
        String ORDER_ITEM_ID = "order_item_id";
        /**
         * ORDER_PRINT_TYPE holds plain type, the same text as many TYPE constants.
         */
        String ORDER_PRINT_TYPE = "type";
        String PRINTER_ID = "printer_id";
        String PRINTER_NAME = "printer_name";
        String RECEIPT_STATUS = "receipt_status";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String TRANSACTION_ID = "transaction_id";
        String USER_ID = "user_id";
    }
    
    /**
     * PRINTER_PROTOCOL and PRINTER_TYPE hold printer_protocol and printer_type, distinct from
     * AbstractDevice.PROTOCOL and AbstractDevice.TYPE, which hold protocol and type.
     */
    interface OrderSnapshot {
        String CASHIER_ID = "cashier_id";
        String ORDER_ID = "order_id";
        String ORDER_NO = "order_no";
        String TYPE = "type";
        String COLLECTIVE = "collective";
        String GROSS_PRICE_TOTAL = "gross_price_total";
        String SNAPSHOT = "snapshot";
        String PRINTER_NAME = "printer_name";
        String PRINTER_PROTOCOL = "printer_protocol";
        String PRINTER_TYPE = "printer_type";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        /**
         * DESTINATION_SERVER is a key only this group declares.
         */
        String DESTINATION_SERVER = "destination_server";
    }
    
    /**
     * TAX_ID, TAX_CODE, TAX_NAME and TAX_RATE carry the same texts as in ItemSet, and PAID_AT and
     * DEPOSIT match OrderItem.
     */
    interface OrderTaxTotalizer {
        String ORDER_ID = "order_id";
        String TAX_ID = "tax_id";
        String TAX_CODE = "tax_code";
        String TAX_NAME = "tax_name";
        String TAX_RATE = "tax_rate";
        String STATUS = "status";
        /**
         * TOTAL_PRICE and TOTAL_TAX hold total_price and total_tax.
         */
        String TOTAL_PRICE = "total_price";
        String TOTAL_TAX = "total_tax";
        String PAID_AT = "paid_at";
        String DEPOSIT = "deposit";
    }
    
    /**
     * Payment keys; most card-terminal texts here also appear in PaymentTerminalTrasaction, among
     * them pos_id, merchant_id, pan, transaction_code and transaction_status.
     */
    interface Payment {
        String ORDER_ID = "order_id";
        String ORDER_ITEM_ID = "order_item_id";
        String PAYMENT_METHOD_NAME = "payment_method_name";
        String PAYMENT_METHOD_ID = "payment_method_id";
        String PAYMENT_TYPE = "payment_type";
        String AMOUNT = "amount";
        String TIP_AMOUNT = "tip_amount";
        String CASHIER_ID = "cashier_id";
        String STATUS = "status";
        String DEPLETION_TYPE = "depletion_type";
        String RECEIPT_TYPE = "receipt_type";
        String POS_ID = "pos_id";
        String MERCHANT_ID = "merchant_id";
        String MERCHANT_NAME = "merchant_name";
        /**
         * PAN holds lowercase pan while PaymentInfoTerminal.PAN holds uppercase PAN; String.equals
         * is case-sensitive, so the two never match each other.
         */
        String PAN = "pan";
        /**
         * AUTH_CODE here holds authorization_code, while PaymentTerminalTrasaction.AUTH_CODE holds
         * auth_code; the same identifier stands for different keys.
         */
        String AUTH_CODE = "authorization_code";
        String CURRENCY_FACTOR = "currency_factor";
        String CHANGE  = "change";
        String CURRENCY  = "currency";
        /**
         * The text is payment_terminal_transactions_extra_info, a different key from
         * PaymentTerminalTrasaction.EXTRA_INFO, which holds extra_info.
         */
        String PAYMENT_TERMINAL_EXTRA_INFO  = "payment_terminal_transactions_extra_info";
        String DEPOSIT  = "deposit";
        String SUBTOTAL_AMOUNT = "subtotal_amount";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String LOYALTY_CARD_ID = "loyalty_card_id";
        String TRANSACTION_CODE = "transaction_code";
        String TRANSACTION_AUTH_CODE = "transaction_auth_code";
        String TRANSACTION_CREATED_AT = "transaction_created_at";
        String TRANSACTION_DESCRIPTION = "transaction_description";
        String TRANSACTION_STATUS = "transaction_status";
        /**
         * Holds total_price_fraction, separate from InvoicePayments.TOTAL_PRICE_PAID_FRACTION.
         */
        String TOTAL_PRICE_FRACTION = "total_price_fraction";
    }
    
    /**
     * Payment method keys; CURRENCY_FACTOR, DEPLETION_TYPE and RECEIPT_TYPE carry the same texts
     * as in Payment.
     */
    interface PaymentMethod {
        String NAME = "name";
        String FREE_SALE = "free_sale";
        String OPEN_DRAWER = "open_drawer";
        String RECEIPT_TYPE = "receipt_type";
        String PRINT_RECEIPT = "print_receipt";
        /**
         * DAILY_LIMIT and MONTHLY_LIMIT are two separate limit keys.
         */
        String DAILY_LIMIT = "daily_limit";
        String ASK_ABOUT_REFUND_REASON = "ask_about_refund_reason";
        String POSITION = "position";
        String DISCOUNT_ID = "discount_id";
        String CHANGE_ALLOWED = "change_allowed";
        String TYPE = "type";
        String CLIENT_REQUIRED = "client_required";
        String PROBATIONARY_ORDER = "probationary_order";
        String CURRENCY_FACTOR = "currency_factor";
        String DEPLETION_TYPE = "depletion_type";
        String MONTHLY_LIMIT = "monthly_limit";
    }

    /**
     * Identifier used as spelled; keys for card terminal transactions that share most texts with
     * Payment.
     */
    interface PaymentTerminalTrasaction {
        String POS_ID = "pos_id";
        String MERCHANT_ID = "merchant_id";
        String ORDER_ID = "order_id";
        String PAYMENT_ID = "payment_id";
        String TRANSACTION_STATUS = "transaction_status";
        String TRANSACTION_CREATED_AT = "transaction_created_at";
        String AMOUNT = "amount";
        String TIP_AMOUNT = "tip_amount";
        String CURRENCY = "currency";
        String TYPE = "type";
        /**
         * AUTH_CODE holds auth_code here; the TRANSACTION_AUTH_CODE key, transaction_auth_code, is
         * separate.
         */
        String AUTH_CODE = "auth_code";        
        String CASHIER_ID = "cashier_id";
        String TRANSACTION_AUTH_CODE = "transaction_auth_code";
        String AID = "aid";
        String PAN = "pan";
        String COMMENT = "comment";
        String MERCHANT_NAME = "merchant_name";
        String DEVICE_ID = "device_id";
        String TRANSACTION_CODE = "transaction_code";
        /**
         * EXTRA_INFO holds extra_info, the same text as NetworkInfo.EXTRA_INFO.
         */
        String EXTRA_INFO = "extra_info";
        String TERMINAL_SHORT_ID = "terminal_short_id";
    }

    /**
     * These constants hold only key names; ACCESS_TOKEN, GRANT_KEY, CLIENT_SECRET and
     * PRIVATE_TOKEN carry no credential values themselves.
     */
    interface Preferences {
        String ACCESS_TOKEN = "access_token";
        String GRANT_KEY = "grant_key";
        String CLIENT_ID = "client_id";
        String CLIENT_SECRET = "client_secret";
        String SERVER_URL = "server_url";
        String ASSETS_URL = "assets_url";
        String LOGGED = "logged";
        /**
         * LOCATION holds location, while Common.LOCATION_ID holds location_id; they are separate
         * keys.
         */
        String LOCATION = "location";
        /**
         * The identifier is MENU but the text is menu_id.
         */
        String MENU = "menu_id";
        String MIN_TIME = "min_time";
        String TABLE_NUMBER = "table_number";
        String EMAIL = "email";
        String MODULE = "module";
        String UPMENU_URL = "upmenu_url";
        String PRIVATE_TOKEN = "private_token";
        String USER_ID = "user_id";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        /**
         * LOGGED_USER and LOGGED hold logged_user and logged, two separate keys.
         */
        String LOGGED_USER = "logged_user";
        String PUSHER_OPTIONS = "pusher_options";
    }

    /**
     * Printer keys; the check, uncheck and delete actions each pair an _at key with a _by_user_id
     * key.
     */
    interface Printer {
        String ORGANIZATION_ID = "organization_id";
        String ADMIN_ID = "admin_id";
        String PRINTER_NAME = "printer_name";
        String PAPER_WIDTH = "paper_width";
        /**
         * APP_PRINTER holds target_printer_id, text that does not follow the identifier.
         */
        String APP_PRINTER = "target_printer_id";
        String SELECTED_TARGETS = "selected_targets";
        String SELECTED_PLACES = "selected_places";
        String SELECTED_MODES = "selected_modes";
        String RECEIPT_NUMBER_RESET = "receipt_number_reset";
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String SELECTED = "selected";
        String OBDERA_CREDENTIALS = "obdera_credentials";
        /**
         * SELECTED_ROOMS holds selected_room_ids; it and the other SELECTED_ keys are distinct
         * from plain SELECTED.
         */
        String SELECTED_ROOMS = "selected_room_ids";
        String DELETED_AT = "deleted_at";
        String DELETED_BY_USER_ID = "deleted_by_user_id";
        String CHECKED_AT = "checked_at";
        String CHECKED_BY_USER_ID = "checked_by_user_id";
        String UNCHECKED_AT = "unchecked_at";
        String UNCHECKED_BY_USER_ID = "unchecked_by_user_id";
        String CREATED_BY_USER_ID = "created_by_user_id";
    }

    /**
     * Declared as an interface, like Device further down, which is separate and does not extend
     * it; its fields are implicitly public static final.
     */
    interface AbstractDevice {
        String DEVICE_SERIAL_NUMBER = "device_serial_number";
        String DEVICE_VENDOR_ID = "device_vendor_id";
        String DEVICE_PRODUCT_ID = "device_product_id";
        String DEVICE_NAME = "device_name";
        String DEVICE_ADDRESS = "device_address";
        String TYPE = "type";
        String PROTOCOL = "protocol";
        /**
         * TERMINAL_SHORT_ID and LAST_TIME_SEEN_AT are the only keys here without the device_
         * prefix besides TYPE and PROTOCOL.
         */
        String TERMINAL_SHORT_ID = "terminal_short_id";
        String LAST_TIME_SEEN_AT = "last_time_seen_at";
    }
    
    /**
     * The presentation groups are abstract classes, so their fields are public static final only
     * because they say so; the effect matches the interface groups.
     */
    abstract class Slide {
        public static final String CONTENT = "content";
        /**
         * PRESENTATION holds presentation_id, the same text as
         * PresentationChannelPresentation.PRESENTATION.
         */
        public static final String PRESENTATION = "presentation_id";
        public static final String POSITION = "position";
        public static final String DURATION = "duration";        
    }

    abstract class PresentationChannelPresentation {
        public static final String PRESENTATION = "presentation_id";
        /**
         * CHANNEL holds presentation_channel_id, a key text longer than its identifier.
         */
        public static final String CHANNEL = "presentation_channel_id";
        public static final String POSITION = "position";
    }

    abstract class PresentationChannel {
        public static final String NUMBER = "number";
        public static final String NAME = "name";
    }
    
    abstract class Presentation {
        public static final String NAME  = "name";
    }

    /**
     * ENGLISH_LANG and POLISH_LANG hold ISO 639-1 two-letter language codes, unlike the snake_case
     * keys around them.
     */
    abstract class PagerDetails {
        public static final String EMAIL = "email";
        public static final String PHONE_NO = "phone_no";
        public static final String CARD_ID = "card_id";
        public static final String EMAIL_LANG = "email_lang";
        public static final String SMS_LANG = "sms_lang";
        /**
         * PAGER_NO holds pager_no, the same text as Order.PAGER_NO.
         */
        public static final String PAGER_NO = "pager_no";
        public static final String ENGLISH_LANG = "en";
        public static final String POLISH_LANG = "pl";
        public static final String USER_ID = "user_id";
        public static final String DEVICE_ID = "device_id";
    }

    /**
     * ROTATION holds rotation, the same text as Client.ROTATION.
     */
    interface Table {
        String CODE = "code";
        String NUMBER = "number";
        String NAME = "name";
        String POSITION_X = "position_x";
        String POSITION_Y = "position_y";
        String WIDTH = "width";
        String HEIGHT = "height";
        String ROOM_ID = "room_id";
        String TYPE = "type";
        String CHAIRS_COUNT = "chairs_count";
        /**
         * BEACON holds beacon_id, with an _id suffix the identifier lacks.
         */
        String BEACON = "beacon_id";
        String QR_CODE = "qr_code";
        String SETTINGS = "settings";
        String ROTATION = "rotation";
        String HIDE = "hide";
    }

    /**
     * SMART_SCHANK, SMART_SCHANK_IP and SMART_SCHANK_PORT carry the same texts as in Location.
     */
    interface Room {
        String CODE = "code";
        String NAME = "name";
        String SMART_SCHANK_IP = "smart_schank_ip";
        String SMART_SCHANK_PORT = "smart_schank_port";
        String SMART_SCHANK = "smart_schank";
        /**
         * TABLES_COUNT holds tables_count, the same text as Location.TABLES_NUMBER.
         */
        String TABLES_COUNT = "tables_count";        
    }

    /**
     * RATE holds rate, while other groups store the rate under tax_rate or tax_percent.
     */
    interface Tax {
        String NAME = "name";
        String CODE = "code";
        String RATE = "rate";
        String STATUS = "status";
    }
    
    /**
     * Holds four snake_case keys followed by SUBJECT_ constants in PascalCase and ACTION_
     * constants in snake_case; since String.equals is case-sensitive, for example order does not
     * equal SUBJECT_ORDER.
     */
    interface TerminalPermission {
        String ROLE_NAME = "role_name";
        String ALWAYS_CONFIRM = "always_confirm";
        String SUBJECT = "subject";
        String ACTION = "action";
        String SUBJECT_WORK_TIME = "WorkTime";
        String SUBJECT_PAYMENT_TERMINAL_TRANSACTION = "PaymentTerminalTransaction";
        String SUBJECT_ORDER = "Order";
        String SUBJECT_DELIVERY = "Delivery";
        String SUBJECT_ITEM = "Item";
        String SUBJECT_ORDER_PRINT_EVENT = "OrderPrintEvent";
        String SUBJECT_LOYALTY_CARD = "LoyaltyCard";
        String SUBJECT_USER = "User";
        String SUBJECT_CLIENT = "Client";
        String SUBJECT_TABLE = "Table";
        String SUBJECT_ROOM = "Room";
        String SUBJECT_CASH_REPORT_ENTRY = "CashReportEntry";
        String SUBJECT_CASH_REPORT = "CashReport";
        String SUBJECT_USER_NOTIFICATION = "UserNotification";
        String SUBJECT_EMENU = "Emenu";
        String SUBJECT_ORDER_ITEM = "OrderItem";
        String SUBJECT_KIOSK_MODE = "KioskMode";
        String SUBJECT_USER_ROLE = "UserRole";
        /**
         * SUBJECT_RESERVATION holds OrderReservation, not Reservation.
         */
        String SUBJECT_RESERVATION = "OrderReservation";
        String SUBJECT_STOCK_DEPLETION = "StockDepletion";
        String ACTION_SHOW = "show";
        String ACTION_UPDATE = "update";
        String ACTION_DESTROY = "destroy";
        String ACTION_MANAGE = "manage";
        String ACTION_EXIT = "exit";
        String ACTION_LOGIN = "login";
        /**
         * ACTION_LOGOUT_WITHOUT_SYNC holds the full word, logout_without_synchronization.
         */
        String ACTION_LOGOUT_WITHOUT_SYNC = "logout_without_synchronization";
        String ACTION_OPEN_DRAWER = "open_drawer";
        String ACTION_DISCOUNT = "discount";
        String ACTION_CHANGE_ORDER_ITEM_PRICE = "change_order_item_price";
        String ACTION_CHANGE_ORDER_PRICE = "change_order_price";
        String ACTION_CHANGE_ORDER_PRINT_TYPE = "change_order_print_type";
        String ACTION_ADD_LOYALTY_CARD_TO_ORDER = "add_loyalty_card_to_order";
        String ACTION_REMOVE_LOYALTY_CARD = "remove_loyalty_card";
        String ACTION_REMOVE_LOYALTY_CARD_POINTS = "remove_loyalty_card_points";
        String ACTION_OVERLOAD_LOYALTY_CARD = "overload_loyalty_card";
        String ACTION_EDIT_LOYALTY_CARD = "edit_loyalty_card";
        String ACTION_ASSIGN_LOYALTY_CARD = "assign_loyalty_card";
        String ACTION_ACCESS_SHIFT_REPORT = "access_shift_report";
        String ACTION_OPEN_SHIFT_REPORT = "open_shift_report";
        String ACTION_ACCESS_CASH_REPORT = "access_cash_report";
        String ACTION_CLOSE_CASH_REPORT = "close_cash_report";
        String ACTION_START_USER_WORKTIME = "start_user_worktime";
        String ACTION_STOP_USER_WORKTIME = "stop_user_worktime";
        String ACTION_START_CASHIER_WORKTIME = "start_cashier_worktime";
        String ACTION_STOP_CASHIER_WORKTIME = "stop_cashier_worktime";
        String ACTION_CHANGE_FILTER = "change_filter";
        String ACTION_MOVE = "move";
        String ACTION_MAKE_PAYMENT_BY_CARD = "make_payment_by_card";
        String ACTION_ASSIGN_CODE = "assign_code";
        String ACTION_SPLIT_ORDER = "split_order";
        String ACTION_REMOVE_POSITION_BEFORE_PERSIST = "remove_position_before_persist";
        String ACTION_ACCESS_ALL_CASHIER_REPORTS = "access_all_cashier_reports";
        String ACTION_CHANGE_STATUS = "change_status";
        String ACTION_CHANGE_GROUP_ORDER_STATUS = "change_group_order_status";
        String ACTION_CHANGE_MODULE = "change_module";
        /**
         * Identifiers and texts diverge here: ACTION_REPRINT holds reprint_receipt,
         * ACTION_PRINT_COPY_KITCHEN holds reprint_kitchen and ACTION_PRINT_COPY_RECIPE holds
         * print_receipt_copy.
         */
        String ACTION_REPRINT = "reprint_receipt";
        String ACTION_PRINT_COPY_KITCHEN = "reprint_kitchen";
        String ACTION_PRINT_COPY_RECIPE = "print_receipt_copy";
        String ACTION_PRINT_INVOICE = "print_invoice";
        String ACTION_REFUND = "refund";
        String ACTION_CHANGE_ORDER_PAYMENT = "change_order_payment";
        /**
         * The identifier says RECIPE but the text is print_test_receipt.
         */
        String ACTION_PRINT_TEST_RECIPE = "print_test_receipt";
        String ACTION_SET_MAX_PRICE = "set_max_price";
        /**
         * ACTION_TAKEOVER holds takeover_order.
         */
        String ACTION_TAKEOVER = "takeover_order";
        String ACTION_ASSIGN_REQUESTED_PAYMENT_METHOD = "assign_requested_payment_method";
        String ACTION_SKIP_CARD_PAYMENT = "skip_card_payment";
        String ACTION_CHANGE_AUTHORIZATION_SETTINGS = "change_authorization_settings";
        String ACTION_SETTLE_DEPOSIT = "settle_deposit";
        String ACTION_PAYMENT_TYPE_STOCK_DEPLETION = "payment_type_stock_depletion";
        /**
         * ACTION_PAYMENT_METHODS holds select_payment_method, singular, with a select_ prefix.
         */
        String ACTION_PAYMENT_METHODS = "select_payment_method";
        String ACTION_CLOSE_WITH_OPEN_ORDERS = "close_with_open_orders";
        String ACTION_CLOSE_PAID = "close_paid";
        String ACTION_SETTINGS_TAB_ACCESS = "settings_tab_access";
        String ACTION_OPEN_OFFLINE = "open_offline";
        String ACTION_PRINTERS_TAB = "printers_tab";
    }

    /**
     * MID holds merchant_id; the sale, refund and void keys each come as a _count and _sum pair.
     */
    abstract class TerminalSettlement {
        public static final String TERMINAL_SHORT_ID = "terminal_short_id";
        public static final String POS_ID = "pos_id";
        public static final String MID = "merchant_id";
        public static final String SALE_VOID_COUNT = "sale_void_count";
        public static final String SALE_VOID_SUM = "sale_void_sum";
        public static final String REFUND_COUNT = "refund_count";
        public static final String REFUND_SUM = "refund_sum";
        public static final String SALE_COUNT = "sale_count";
        public static final String SALE_SUM = "sale_sum";
        public static final String REFUND_VOID_COUNT = "refund_void_count";
        public static final String REFUND_VOID_SUM = "refund_void_sum";
        public static final String SUM_COUNT = "sum_count";
        public static final String SUM = "sum";
        /**
         * TRANSACTION_END and TRANSACTION_START hold transaction_end and transaction_start,
         * without the _at suffix of other time keys.
         */
        public static final String TRANSACTION_END = "transaction_end";
        public static final String TRANSACTION_START = "transaction_start";
    }

    /**
     * Keys mix letter case: AID, AC, PAN, TVR, TSI and ATC hold uppercase text while TC holds
     * lowercase tc and the rest are snake_case; matches must use the exact case.
     */
    abstract class PaymentInfoTerminal {
        // basic
        public static final String POS_ID = "pos_id";
        public static final String MERCHANT_ID = "merchant_id";
        public static final String TRANSACTION_NUMBER = "transaction_number";
        public static final String EMV_TYPE = "emv_type";
        public static final String AID = "AID";
        public static final String AC = "AC";
        public static final String TC = "tc";
        public static final String TRANSACTION_TITLE = "transaction_title";
        public static final String CARD_EXPIRY = "card_expiry";
        public static final String BRAND_NAME = "brand_name";
        public static final String BRAND_NAME_EXTRA = "brand_name_extra";
        public static final String READER_USED = "reader_used";
        public static final String PAN = "PAN";
        public static final String CARD_AUTHORIZATION_TYPE = "card_authorization_type";
        /**
         * SUBJECT_CARD_TYPE holds subject_authorization_type.
         */
        public static final String SUBJECT_CARD_TYPE = "subject_authorization_type";
        public static final String AUTHORIZATION_TYPE = "authorization_type";
        public static final String TERMINAL_PRINTING = "terminal_printing";
        public static final String TRANSACTION_TYPE = "transaction_type";
        public static final String TRANSACTION_AMOUNT = "transaction_amount";
        public static final String TRANSACTION_CURRENCY = "transaction_currency";
        public static final String CASH_AMOUNT_IN_CASHBACK_TRANSACTION = "cash_amount_in_cashback_transaction";
        public static final String SPENDING_AMOUNT = "spending_amount";
        public static final String TIP = "tip";
        public static final String BLIK_REF = "blik_ref";
        public static final String BLIK_OTC_TYPE = "blik_otc_type";
        public static final String BLIK_OTC = "blik_otc";
        public static final String TRANSACTION_VOIDED_NO = "transaction_voided_no";
        public static final String AUTHORIZATION_CODE = "authorization_code";
        /**
         * PROTOCOL holds terminal_protocol here, whereas AbstractDevice.PROTOCOL holds plain
         * protocol.
         */
        public static final String PROTOCOL = "terminal_protocol";
        public static final String CARDHOLDER_AUTHORIZATION = "cardholder_authorization";
        /**
         * CARDHOLDER_AUTHORIZATION and CARDHOLDER_AUTHORIZATION_ENUM are two separate keys.
         */
        public static final String CARDHOLDER_AUTHORIZATION_ENUM = "cardholder_authorization_enum";
        public static final String TRANSACTION_AMOUNT_IN_TERMINAL_CURRENCY = "transaction_amount_in_terminal_currency";
        public static final String TERMINAL_CURRENCY = "terminal_currency";
        public static final String CURRENCY_EXCHANGE_RATE_LABEL = "currency_exchange_rate_label";
        public static final String MARK_UP_TEXT = "mark_up_text";
        public static final String MARK_UP_VALUE = "mark_up_value";
        public static final String EXCHANGE_INFO = "exchange_info";
        public static final String MARK_UP_INFO = "mark_up_info";
        public static final String CURRENCY_EXCHANGE_RATE = "currency_exchange_rate";
        /**
         * The DCC keys are separate from CURRENCY_EXCHANGE_RATE and CURRENCY_EXCHANGE_RATE_LABEL
         * above.
         */
        public static final String DCC_CURRENCY_EXPONENT = "dcc_currency_exponent";
        public static final String DCC_TRANSACTION = "dcc_transaction";
        public static final String DCC_TEXT_2 = "dcc_text_2";
        public static final String DCC_TEXT_1 = "dcc_text_1";

        //tlv
        public static final String ADDITIONAL_AS_TLV = "additional_as_tlv";

        public static final String TVR = "TVR";
        public static final String TSI = "TSI";
        public static final String ATC = "ATC";
    }

    /**
     * Texts mix camelCase (voucherCodes, redeemVouchers, clientCode) with snake_case
     * (voucher_code, client_code), so CLIENT_CODE and CLIENT_CODE_REQ are different keys.
     */
    abstract class OrderProcessing {
        public static final String ORDER = "order";
        public static final String CLIENT = "client";
        public static final String ADDED_VOUCHER_CODES = "voucherCodes";
        public static final String REDEEM_VOUCHERS = "redeemVouchers";
        public static final String CONTENT = "content";
        public static final String VOUCHER_CODE_REQ = "voucher_code";
        public static final String CLIENT_CODE_REQ = "client_code";
        public static final String CLIENT_CODE = "clientCode";
        public static final String VOUCHER = "voucher";
    }

    /**
     * camelCase texts whose identifiers use other words: the DISCOUNT_ constants hold promotion
     * texts, MEAL_SIZE_ID holds variationId and SKU holds variationSku.
     */
    abstract class OrderProcessingVoucher {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String STATUS = "status";
        public static final String REDEEM_QUANTITY = "redeemQuantity";
        /**
         * DISCOUNT_TYPE and DISCOUNT_VALUE hold promotionType and promotionValue, the same texts
         * as OrderProcessingDiscount.PROMOTION_TYPE and PROMOTION_VALUE.
         */
        public static final String DISCOUNT_TYPE = "promotionType";
        public static final String DISCOUNT_VALUE = "promotionValue";
        public static final String DISCOUNT_SCOPE = "promotionScope";
        public static final String USES_REMAINING = "usesRemaining";
        public static final String MEAL_SIZE_ID = "variationId";
        public static final String SKU = "variationSku";
        public static final String CODE = "code";
        public static final String EXPIRATION_DATE = "expirationDate";
        public static final String VARIATIONS_LIST = "variationList";
    }

    /**
     * TERMINAL_ID holds posId, GROSS_PRICE_TOTAL holds price, ORDER_ITEMS holds products and
     * CREATED_AT holds dateTime; lookups must use these camelCase texts.
     */
    abstract class OrderProcessingOrder {
        public static final String TERMINAL_ID = "posId";
        public static final String LOCATION_ID = "locationId";
        public static final String GROSS_PRICE_TOTAL  = "price";
        public static final String ID  = "id";
        public static final String ORDER_ITEMS = "products";
        public static final String CREATED_AT = "dateTime";
        public static final String ORDER_TYPE = "orderType";
    }

    /**
     * ITEM_SKU holds setSku and SKU holds variationSku, two separate keys; MEMBERS holds
     * setProducts and INGREDIENTS holds addons.
     */
    abstract class OrderProcessingProduct {
        public static final String PRODUCT_TYPE =  "productType";
        public static final String ITEM_SET_GROUP_ID =  "groupId";
        public static final String ITEM_SET_ID =  "setId";
        public static final String ITEM_SKU =  "setSku";
        public static final String MEMBERS =  "setProducts";
        public static final String GROSS_PRICE_TOTAL  = "price";
        public static final String SKU = "variationSku";
        public static final String SIZE_NAME = "variationName";
        /**
         * MEAL_SIZE_ID holds variationId, the same text as OrderProcessingVoucher.MEAL_SIZE_ID.
         */
        public static final String MEAL_SIZE_ID = "variationId";
        public static final String ID  = "id";
        public static final String NAME  = "name";
        public static final String INGREDIENTS  = "addons";
        public static final String QUANTITY  = "quantity";
    }

    /**
     * ID and INGREDIENT_ID are separate keys, id and addonId; INGREDIENT_GROUP_ID holds
     * addonGroupId.
     */
    abstract class OrderProcessingAddon {
        public static final String ID =  "id";
        public static final String NAME =  "name";
        public static final String PRICE =  "price";
        public static final String QUANTITY =  "quantity";
        public static final String INGREDIENT_ID = "addonId";
        public static final String INGREDIENT_GROUP_ID = "addonGroupId";
        public static final String SKU = "addonSku";
    }

    abstract class OrderProcessingDiscount {
        public static final String PROMOTION_ID = "promotionId";
        public static final String PROMOTION_NAME = "promotionName";
        public static final String PROMOTION_TYPE = "promotionType";
        public static final String PROMOTION_VALUE = "promotionValue";
        public static final String BEFORE_PROMOTION_PRICE = "beforePromotionPrice";
        /**
         * VOUCHER_CODES holds voucherCodes, the same text as OrderProcessing.ADDED_VOUCHER_CODES.
         */
        public static final String VOUCHER_CODES = "voucherCodes";
    }

    /**
     * NIP holds taxNumber; CLIENT_CODE holds clientCode, the same text as
     * OrderProcessing.CLIENT_CODE.
     */
    abstract class OrderProcessingClient {
        public static final String CLIENT_ID = "clientId";
        public static final String NIP = "taxNumber";
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String TOTAL_POINTS = "totalPoints";
        public static final String CARD_TYPE = "cardType";
        public static final String CLIENT_CODE = "clientCode";
    }

    /**
     * AMOUNT and CURRENCY hold the same texts as the Payment constants of those names.
     */
    abstract class OrderProcessingPayment {
        public static final String STATUS  = "status";
        public static final String MESSAGE  = "message";
        public static final String CURRENCY  = "currency";
        public static final String PAYMENT  = "payment";
        public static final String AMOUNT  = "amount";
        public static final String PIN  = "pin";
    }

    /**
     * Voucher code keys; USES_REMAING is used as spelled while its text is uses_remaining.
     */
    abstract class VoucherCode {
        public static final String DISCOUNT_ID = "discount_id";
        public static final String CODE = "code";
        public static final String VOUCHER_ID = "voucher_id";
        public static final String ENABLED = "enabled";
        public static final String USES_REMAING = "uses_remaining";
        public static final String USE_PER_CODE = "use_per_code";
        public static final String AVAILABLE_ENDS_AT = "available_ends_at";
        public static final String LAST_USED_AT = "last_used_at";
        /**
         * The identifier says EXPIRED but the text is loyalty_card_expires_at.
         */
        public static final String LOYALTY_CARD_EXPIRED_AT = "loyalty_card_expires_at";
        public static final String NAME = "name";
        public static final String LOYALTY_CARD_ID = "loyalty_card_id";
        /**
         * TARGET_TYPE and TARGET_IDS are separate keys, target_type and target_ids.
         */
        public static final String TARGET_TYPE = "target_type";
        public static final String TARGET_IDS = "target_ids";
    }

    /**
     * CHANNEL holds channel, the same text as UserNotificationTimestamp.CHANNEL; PAYLOAD matches
     * Client.PAYLOAD.
     */
    interface UserNotification {
        String NOTIFICATION_TYPE = "notification_type";
        String SENDER_USER_ID = "sender_user_id";
        String RECEIVER_USER_ID = "receiver_user_id";
        String CHANNEL = "channel";
        String PAYLOAD = "payload";
        String CONTENT_ID = "content_id";
        String MESSAGE = "message";
        String DISPLAYED = "displayed";
    }

    /**
     * IMAGE_BIG_PATH and IMAGE_MEDIUM_PATH hold avatar_big_path and avatar_medium_path, as
     * Location's IMAGE_ constants do, not the image_ texts of Category and Item.
     */
    interface User {
        String EMAIL = "email";
        String NAME = "name";
        String SURNAME = "surname";
        String PHONE = "phone";
        String IMAGE_BIG_PATH = "avatar_big_path";
        String IMAGE_MEDIUM_PATH = "avatar_medium_path";
        /**
         * UNLOCK_PATTERN and UNLOCK_TYPE are two separate keys.
         */
        String UNLOCK_PATTERN = "unlock_pattern";
        String UNLOCK_TYPE = "unlock_type";
    }

    interface UserNotificationTimestamp {
        String USER_ID = "user_id";
        String CHANNEL = "channel";
        String READ_AT = "read_at";
    }

    /**
     * PERMISSIBLE_TYPE holds permissible_type here, while UserRolePermission.PERMISSIBLE_TYPE
     * holds permissible_role_type; the same identifier stands for different keys.
     */
    interface UserPermission {
        String USER_ID = "user_id";
        String USER_NAME = "user_name";
        String PERMISSIBLE_TYPE = "permissible_type";
        String PERMISSIBLE_ID = "permissible_id";
    }
    
    /**
     * PERMISSIBLE_ROLE_ID holds permissible_role_id, parallel to UserPermission.PERMISSIBLE_ID.
     */
    interface UserRolePermission {
        String USER_ROLE_NAME = "user_role_name";
        String PERMISSIBLE_TYPE = "permissible_role_type";
        String PERMISSIBLE_ROLE_ID = "permissible_role_id";
    }
    
    /**
     * TERMINAL_SHORT_IDS, ALL_TERMINALS_AVAILABLE and AVAILABLE_TERMINALS are three separate
     * terminal keys.
     */
    interface UserRoles {
        String USER_ID = "user_id";
        String ROLE_NAME = "role_name";
        String BARCODE = "barcode";
        String POSITION = "position";
        String DEFAULT_MODULE = "default_module";
        String DEFAULT_STOCK_ID = "default_stock_id";
        String DEFAULT_WORK_TYPE = "default_work_type";
        String TERMINAL_SHORT_IDS = "terminal_short_ids";
        String ALL_TERMINALS_AVAILABLE = "all_terminals_available";
        String HIDE_ON_TERMINAL = "hide_on_terminal";
        String AVAILABLE_TERMINALS = "available_terminals";
    }

    /**
     * START_TERMINAL_SHORT_ID and END_TERMINAL_SHORT_ID are two keys, one per end of the work
     * time.
     */
    interface WorkTime {
        String USER_ID = "user_id";
        String STARTS_AT = "starts_at";
        String ENDS_AT = "ends_at";
        String DURATION = "duration";
        String START_TERMINAL_SHORT_ID = "start_terminal_short_id";
        String END_TERMINAL_SHORT_ID = "end_terminal_short_id";
        String TYPE = "type";
    }
    
    /**
     * Separate from AbstractDevice; SELECTED holds selected, the same text as Printer.SELECTED.
     */
    interface Device {
        String DEVICE_PROFILE = "device_profile";
        String DEVICE_TYPE = "device_type";
        String CONNECTED = "connected";
        String SELECTED = "selected";
    }
    
    interface DisabledModule {
        String NAME = "name";
    }

    /**
     * DEFAULT_ACCOUNT holds default and USE_AS_DEFAULT holds use_as_default, two separate keys;
     * SOURCE matches Common.SOURCE.
     */
    interface BankAccount {
        String DEFAULT_ACCOUNT = "default";
        String INVOICE_SETTING_ID = "invoice_setting_id";
        String NAME = "name";
        String NUMBER = "number";
        String SOURCE = "source";
        String USE_AS_DEFAULT = "use_as_default";
    }

    /**
     * KEKEMEKE_CARD_ID holds the same text as MealSize.KEKEMEKE_CARD_ID; POINTS matches
     * LoyaltyCard.POINTS.
     */
    interface BarcodeInfo {
        String BARCODE = "barcode";
        String USED = "used";
        String POINTS = "points";
        String KEKEMEKE_CARD_ID = "kekemeke_card_id";
    }

    /**
     * Several address texts differ from other groups: BUILDING holds building_no, APARTMENT holds
     * apartment_no, PHONE holds phone_no and POSTCODE holds postcode, without the underscore of
     * post_code.
     */
    interface Location {
        String NAME = "name";
        String STREET = "street";
        String BUILDING = "building_no";
        String APARTMENT = "apartment_no";
        String NIP = "nip";
        String ID_NUMBER = "id_number";
        String CITY = "city";
        String POSTCODE = "postcode";
        String PHONE = "phone_no";
        String EMAIL = "email";
        String ADMIN_ID = "admin_id";
        String OWNER_ID = "owner_id";
        /**
         * BUSINESS_ID holds business_id, the same text as Common.BUSINESS_ID.
         */
        String BUSINESS_ID = "business_id";
        String PAID_UNTIL = "paid_until";
        String BLOCK_AT = "block_at";
        String SHOW_AVATAR = "show_avatar";
        String CURRENCY = "currency";
        String DESCRIPTION = "description";
        String IMAGE_MEDIUM_PATH = "avatar_medium_path";
        /**
         * IMAGE_MEDIUM_PATH and IMAGE_BIG_PATH hold avatar_ texts, the same as User's.
         */
        String IMAGE_BIG_PATH = "avatar_big_path";
        String QR_LINK = "qr_link";
        String QR_DESCRIPTION = "qr_description";
        String FORCE_BLOCKED = "force_blocked";
        String ORGANIZATION_ID = "organization_id";
        String LONGITUDE = "longitude";
        String LATITUDE = "latitude";
        String DIRECTBISTRO_PRINTOUT = "directbistro_printout";
        String KEKEMEKE_PRINTOUT = "kekemeke_printout";
        String ADDITIONAL_INFORMATION = "additional_information";
        String PREFERED_NETWORK_NAMES = "prefered_network_names";
        String PREFERED_NETWORK_MASK = "prefered_network_mask";
        String ACCOUNT_STATUS = "account_status";
        String NOTIFICATION_AT = "notification_at";
        String ROOMS_NOTIFICATION_BUSY_TIME = "rooms_notification_busy_time";
        String AUTO_ORDER_PUT_OFF = "auto_order_put_off";
        /**
         * AUTO_PAY_ONLINE_ORDER holds automatically_pay_online_order.
         */
        String AUTO_PAY_ONLINE_ORDER = "automatically_pay_online_order";
        String SMART_SCHANK = "smart_schank";
        String SMART_SCHANK_IP = "smart_schank_ip";
        String SMART_SCHANK_PORT = "smart_schank_port";
        /**
         * TABLES_NUMBER holds tables_count, the same text as Room.TABLES_COUNT.
         */
        String TABLES_NUMBER = "tables_count";
        String CASHIER_INCLUDES_DRIVER = "cashier_includes_driver";
        String TERMINAL_BLOCKED = "terminal_blocked";
        String TERMINAL_BLOCKED_THROUGH_SUBSCRIPTION = "terminal_blocked_through_subscription";

        /**
         * static final is already implied for interface fields, so these five constants are
         * public, static and final exactly like the ones above.
         */
        static final String ALREADY_UNLOCKED = "already_unlocked";
        static final String AVERAGE_PIZZA_PRICE = "average_pizza_price";
        static final String CASH_OUT_PREFIX = "cash_out_prefix";
        static final String CASH_IN_PREFIX = "cash_in_prefix";
        static final String END_OF_DAY_OFFSET = "end_of_day_offset";

    }

    /**
     * Texts are mostly snake_case, but MAC_ADDRESS holds macAddress and IS_5GHZ holds is5GHz, in
     * camelCase.
     */
    abstract class NetworkInfo {
        public static final String SSID = "ssid";
        public static final String NET_MASK = "net_mask";
        public static final String IP_ADDRESS = "ip_address";
        public static final String GATEWAY = "gateway";
        public static final String NET_TYPE = "net_type";
        public static final String CONNECTION_CLOSED_AT = "connection_closed_at";
        /**
         * EXTRA_INFO holds extra_info, the same text as PaymentTerminalTrasaction.EXTRA_INFO.
         */
        public static final String EXTRA_INFO = "extra_info";
        public static final String MAC_ADDRESS = "macAddress";
        public static final String IS_5GHZ = "is5GHz";
        public static final String INFO = "info";
        public static final String MOBILE_OPERATOR = "mobile_operator";
    }

    /**
     * LATITUDE, LONGITUDE and VELOCITY carry the same texts as in RouteNode; COORDINATES is a key
     * only this group declares.
     */
    abstract class Coordinates {
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String VELOCITY = "velocity";
        public static final String COORDINATES = "coordinates";
    }

    /**
     * TERMINAL_SHORT_ID and USER_ID match the keys of those names in many groups.
     */
    abstract class RouteNode {
        public static final String TERMINAL_SHORT_ID = "terminal_short_id";
        public static final String USER_ID = "user_id";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String VELOCITY = "velocity";
    }
    
    /**
     * ROUTE_NODE holds route_node_id; DRIVER_SCHEDULE_ID and DELIVERY_ID carry _id texts that
     * match their identifiers.
     */
    abstract class DriverTask {
        public static final String CLIENT_ID = "client_id";
        public static final String DRIVER_SCHEDULE_ID = "driver_schedule_id";
        public static final String TASK_AT = "task_at";
        public static final String USER_ID = "user_id";
        public static final String ROUTE_NODE = "route_node_id";
        public static final String STATUS = "status";
        public static final String STATUS_INFO = "status_info";
        public static final String DELIVERY_ID = "delivery_id";
        public static final String TERMINAL_SHORT_ID = "terminal_short_id";
        public static final String ORDER_NO = "order_no";
        public static final String ORDER_ID = "order_id";
    }
    
    /**
     * LAST_TASK_AT, LAST_STATUS and LAST_TASK_CREATED_AT are three separate keys; AVAILABLE_FROM
     * and AVAILABLE_TO match the texts in Discount and Item.
     */
    abstract class DriverSchedule {
        public static final String USER_ID = "user_id";
        public static final String CLIENT_ID = "client_id";
        public static final String POSITION = "position";
        public static final String AVAILABLE_FROM = "available_from";
        public static final String AVAILABLE_TO = "available_to";
        public static final String LAST_TASK_AT = "last_task_at";
        public static final String LAST_STATUS = "last_status";
        public static final String LAST_TASK_CREATED_AT = "last_task_created_at";
        public static final String VISIT_ON = "visit_on";
        public static final String VISIT_FREQUENCY = "visit_frequency";
        public static final String AVAILABLE_WEEKDAY = "available_weekday";
        public static final String AVAILABLE_WEEKDAYS_IN_MONTH = "available_weekdays_in_month";
    }    
    
    /**
     * DRIVER_ID holds driver_id, the same text as Order.DRIVER_ID and
     * DeligooOrderWebhooks.DRIVER_ID.
     */
    abstract class Delivery {
        public static final String STARTS_AT = "starts_at";
        public static final String ENDS_AT = "ends_at";
        public static final String DRIVER_ID = "driver_id";
    }   

    /**
     * The three texts match their identifiers in lower case.
     */
    interface RefundSettings {
        String REFUND_PAID_ORDER = "refund_paid_order";
        String REFUND_OPEN_ORDER = "refund_open_order";
        String REFUND_PAYMENT_RW = "refund_payment_rw";
    }

    /**
     * REFUND_SETTING_ID holds refund_setting_id, in the singular.
     */
    interface RefundReason {
        String NAME = "name";
        String CODE = "code";
        String REFUND_SETTING_ID = "refund_setting_id";
    }

    /**
     * camelCase texts, unlike most groups; STREET_NUMBER and APARTMENT_NUMBER match UpMenuCart's
     * constants of those names.
     */
    abstract class UpMenuInvoiceAddress {
        public static final String STREET = "street";
        public static final String STREET_NUMBER = "streetNumber";
        public static final String APARTMENT_NUMBER = "apartmentNumber";
        public static final String POSTAL_CODE = "postalCode";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String ID = "id";
    }
    
    /**
     * Unlike the other UpMenu groups its texts are snake_case; the constants hold key names only,
     * not key values.
     */
    abstract class UpMenuSettings {
        public static final String API_SECRET = "api_secret";
        public static final String API_KEY = "api_key";
    }

    abstract class UpMenuCartItem {
        public static final String ID = "id";
        public static final String CODE = "code";
        public static final String PRODUCT_NAME = "productName";
        public static final String COMMENT = "comment";
        public static final String OLD_PRICE = "oldPrice";
        public static final String PRICE = "price";
        public static final String DEFAULT_QUANTITY = "defaultQuantity";
        public static final String QUANTITY = "quantity";
        public static final String ADDONS = "addons";
        /**
         * PROMOTION_NAME holds promotionNames, in the plural.
         */
        public static final String PROMOTION_NAME = "promotionNames";
    }

    /**
     * camelCase keys; PHONE holds phoneNumberFormatted, INVOICE_TAX holds invoiceTaxId and
     * INVOICE_NAME holds invoiceCompanyName, and INVOICE_ADDRESS_OBJECT and INVOICE_ADDRESS are
     * separate keys.
     */
    abstract class UpMenuCart {
        public static final String COST = "cost";
        public static final String OLD_COST = "oldCost";
        public static final String DELIVERY_COST = "deliveryCost";
        public static final String PACKAGE_COST = "packageCost";
        public static final String TIP_COST = "tipCost";
        public static final String PROCESSING_FEE = "processingFee";
        public static final String CREATED_DATE = "createdDate";
        public static final String DELIVERY_DATE = "deliveryDate";
        public static final String DELIVERY_TYPE = "deliveryType";
        public static final String INVOICE = "invoice";
        public static final String INVOICE_ADDRESS_OBJECT = "invoiceAddressObject";
        public static final String INVOICE_ADDRESS = "invoiceAddress";
        public static final String INVOICE_TAX = "invoiceTaxId";
        public static final String INVOICE_NAME = "invoiceCompanyName";
        public static final String ITEMS = "items";
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String EMAIL = "email";
        public static final String PHONE = "phoneNumberFormatted";
        public static final String STREET = "street";
        public static final String STREET_NUMBER = "streetNumber";
        public static final String PEOPLE = "people";
        public static final String TABLE_NUMBER = "tableNumber";
        public static final String FLOOR_NUMBER = "floorNumber";
        public static final String APARTMENT_NUMBER = "apartmentNumber";
        public static final String CITY = "city";
        public static final String COMMENT = "comment";
        public static final String STATUS = "status";
        public static final String ORDER_NUMBER = "orderNumber";
        public static final String TYPE = "type";
        public static final String PAYMENT_TYPE = "paymentType";
        public static final String URL = "url";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String COMPANY_NAME = "companyName";
        public static final String ID = "id";        
    }
    
    /**
     * Ten of its texts also appear in Cart; SOURCE matches Common.SOURCE and ID matches Common.ID.
     */
    abstract class DirectReservation {
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String STATUS = "status";
        public static final String GUESTS_COUNT = "guests_count";
        public static final String REJECT_NOTE = "reject_note";
        public static final String REQUESTED_AT = "requested_at";
        public static final String CREATED_AT = "created_at";
        public static final String USER = "user";
        public static final String NOTE = "note";
        public static final String DIRECT_USER = "direct_user";
        public static final String USER_ID = "user_id";
        public static final String SOURCE = "source"; 
    }

    /**
     * DELIGOO_ORDER_ID and EXTERNAL_DELIGOO_ORDER_ID are separate keys; PICKUP_AT, PICKUP_TIME,
     * PICKUP_ESTIMATED_TIME and PICKUP_IN are four more.
     */
    abstract class DeligooOrderWebhooks {
        public static final String UID = "uid";
        public static final String DELIVERY_TIME = "delivery_time";
        public static final String DELIVERY_ESTIMATED_TIME = "delivery_estimated_time";
        public static final String TEXT = "text";
        public static final String DRIVER_ID = "driver_id";
        public static final String DRIVER_NAME = "driver_name";
        public static final String TEAM_UUID = "team_uuid";
        public static final String PICKUP_AT = "pickup_at";
        public static final String DELIGOO_ORDER_ID = "deligoo_order_id";
        public static final String ORDER_TYPE = "order_type";
        public static final String ORDER_STATUS  = "order_status";
        public static final String RETURNED_ORDER_ID = "returned_order_id";
        public static final String PICKUP_TIME = "pickup_time";
        public static final String PICKUP_ESTIMATED_TIME = "pickup_estimated_time";
        public static final String EXTERNAL_DELIGOO_ORDER_ID = "external_deligoo_order_id";
        public static final String POS_TEXT = "pos_text";
        public static final String SUPPORT_TEXT = "support_text";
        public static final String VISIBLE_LATE = "visible_late";
        public static final String PICKUP_IN = "pickup_in";
    }

    /**
     * EXTERNAL_DELIGOO_ORDER_ID, ORDER_STATUS and PICKUP_AT carry the same texts as in
     * DeligooOrderWebhooks; STATE is a separate key from ORDER_STATUS.
     */
    abstract class DeligooOrders {
        public static final String ORDER_ID = "order_id";
        public static final String EXTERNAL_DELIGOO_ORDER_ID = "external_deligoo_order_id";
        public static final String STATE = "state";
        /**
         * SECRET holds the key name secret, not a secret value.
         */
        public static final String SECRET = "secret";
        public static final String CANCELED_REASON = "canceled_reason";
        public static final String KIND = "kind";
        public static final String RETURNED = "returned";
        public static final String RETURNED_REASON = "returned_reason";
        public static final String ORDER_STATUS = "order_status";
        public static final String PICKUP_AT = "pickup_at";
        public static final String CANCELED = "canceled";
    }

    /**
     * EXCEPTIONS holds exceptions, the same text as StavaSettings.EXCEPTIONS.
     */
    abstract class DeligooSettings {
        public static final String EXCEPTIONS = "exceptions";
    }

    abstract class StavaSettings {
        public static final String STAVA_ID = "stava_id";
        public static final String EXCEPTIONS = "exceptions";
    }

    /**
     * Six texts (status, finish_comment, predicted_at_pickup, predicted_delivery_finish,
     * external_stava_order_id, order_id) also appear in StavaWebhooks.
     */
    abstract class StavaOrders {
        public static final String VENUE_UUID = "venue_uuid";
        public static final String PREDICTED_AT_PICKUP = "predicted_at_pickup";
        public static final String PREDICTED_DELIVERY_FINISH = "predicted_delivery_finish";
        public static final String EXTERNAL_STAVA_ORDER_ID = "external_stava_order_id";
        public static final String STATUS = "status";
        public static final String FINISH_COMMENT = "finish_comment";
        public static final String CANCELED = "canceled";
        public static final String ORDER_ID  = "order_id";
    }

    /**
     * STAVA_ORDER_ID and EXTERNAL_STAVA_ORDER_ID are separate keys; FAILURE and FAILURE_REASON are
     * two more.
     */
    abstract class StavaWebhooks {
        public static final String STATUS = "status";
        public static final String FINISH_COMMENT = "finish_comment";
        public static final String PREDICTED_AT_PICKUP = "predicted_at_pickup";
        public static final String PREDICTED_DELIVERY_FINISH = "predicted_delivery_finish";
        public static final String TRANSPORT_TOOK = "transport_took";
        public static final String DELIVERY_FINISHED = "delivery_finished";
        public static final String DELIVERY_TOOK = "delivery_took";
        public static final String FAILURE = "failure";
        public static final String FAILURE_REASON = "failure_reason";
        public static final String STAVA_ORDER_ID = "stava_order_id";
        public static final String EXTERNAL_STAVA_ORDER_ID = "external_stava_order_id";
        public static final String ORDER_ID  = "order_id";
    }

    /**
     * TILE_COLOR and TITLE_COLOR differ by one letter and are separate keys, as are the TILE_ and
     * TITLE_ font keys.
     */
    abstract class EmenuSettings {
        public static final String TILE_STYLE = "tile_style";
        public static final String SIDE_PANEL_BACKGROUND_COLOR = "side_panel_background_color";
        public static final String COVER_BACKGROUND_COLOR = "cover_background_color";
        public static final String CATEGORY_BACKGROUND_COLOR = "category_background_color";
        public static final String CATEGORY_FONT_FAMILY = "category_font_family";
        public static final String CATEGORY_FONT_COLOR = "category_font_color";
        public static final String CTA_BUTTON_FONT_COLOR = "cta_button_font_color";
        public static final String CTA_BUTTON_BACKGROUND_COLOR = "cta_button_background_color";
        public static final String BUTTON_FONT_FAMILY = "button_font_family";
        public static final String BUTTON_FONT_COLOR = "button_font_color";
        public static final String BUTTON_BACKGROUND_COLOR = "button_background_color";
        public static final String BORDER_COLOR = "border_color";
        public static final String FONT_FAMILY = "font_family";
        public static final String FONT_COLOR = "font_color";
        public static final String BACKGROUND_COLOR = "background_color";
        /**
         * The ACTIVE_ background keys are separate from CTA_BUTTON_BACKGROUND_COLOR and
         * BUTTON_BACKGROUND_COLOR above.
         */
        public static final String ACTIVE_CTA_BUTTON_BACKGROUND_COLOR = "active_cta_button_background_color";
        public static final String ACTIVE_BUTTON_BACKGROUND_COLOR = "active_button_background_color";
        public static final String TILE_COLOR = "tile_color";
        /**
         * LOGO_IMAGE_PATH, COVER_IMAGE_PATH and BACKGROUND_IMAGE_PATH are three separate image
         * keys.
         */
        public static final String LOGO_IMAGE_PATH = "logo_image_path";
        public static final String COVER_IMAGE_PATH = "cover_image_path";
        public static final String BACKGROUND_IMAGE_PATH = "background_image_path";
        public static final String LABEL_COLOR = "label_color";
        public static final String CATEGORY_ACTIVE_TAB_COLOR = "category_active_tab_color";
        public static final String TILE_PRICE_FONT_FAMILY = "tile_price_font_family";
        public static final String TILE_PRICE_FONT_COLOR = "tile_price_font_color";
        public static final String TILE_NAME_FONT_FAMILY = "tile_name_font_family";
        public static final String TILE_NAME_FONT_COLOR = "tile_name_font_color";
        public static final String TITLE_COLOR = "title_color";
        public static final String TITLE_FONT_FAMILY = "title_font_family";
        public static final String SECONDARY_FONT_FAMILY = "secondary_font_family";
        public static final String SECONDARY_FONT_COLOR = "secondary_font_color";
        public static final String SIDE_PANEL_ICON_COLOR = "side_panel_icon_color";
        public static final String SIDE_PANEL_ACTIVE_TAB_BACKGROUND_COLOR = "side_panel_active_tab_background_color";
        public static final String SIDE_PANEL_ACTIVE_ICON_COLOR = "side_panel_active_icon_color";
        public static final String MEAL_PRICE_FONT_FAMILY = "meal_price_font_family";
        public static final String MEAL_PRICE_FONT_COLOR = "meal_price_font_color";
        public static final String MEAL_NAME_FONT_FAMILY = "meal_name_font_family";
        public static final String MEAL_NAME_FONT_COLOR = "meal_name_font_color";
        public static final String LABEL_FONT_FAMILY = "label_font_family";
    }     

}

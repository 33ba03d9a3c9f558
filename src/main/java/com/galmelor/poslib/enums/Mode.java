/*
 * Names printer modes and options: the station a printer serves, such as the bar, the kitchens,
 * pizza or stock, and the print features it can have switched on. fromPlaceType converts a place
 * type into the matching station mode, all() lists every constant, and toStringId gives the string
 * resource for a constant's label. Each method is a stateless switch or array build.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

/**
 * No constant carries an explicit index, so ordinal() shifts if constants are inserted or
 * reordered.
 */
public enum Mode {
    FISCAL,
    BAR,
    COLD_KITCHEN,
    HOT_KITCHEN,
    CONFECTIONERY,
    ICE_CREAM_STAND,
    KITCHEN2,
    BAR2,
    DELIVERY,
    INVOICE,
    TRIAL,
    REFUND,
    DRAWER,
    PAYMAX,
    RECEIPT,
    LARGE_FONT,
    SHORT_RECEIPT_NO,
    GET_PRINTER_DATA,
    PRINT_MODIFY_STATUSES,
    SOUND,
    PRINTER_RESPONSE,
    DEPOSIT_CONFIRMATION,
    PRINT_REPORTS,
    PRINT_LOGO,
    DISCOUNT_LINE,
    PRINT_NON_FISCAL_OLD_FORMAT,
    KITCHEN_GROUP_PRINT,
    UNAVAILABLE_FOR_NOTIFICATIONS,
    PIZZA,
    STOCK,
    PRINT_CASH_REPORT_ENTRY,
    BARCODE,
    AUTO_DELIVERY,
    PRINT_TIP,
    PRINT_TAX,
    INGREDIENTS_NEW_LINE,
    NOTE_ON_RECEIPT,
    PRINT_POINTS,
    HOTEL_RECEIPT,
    CASHIER_NAME,
    COMPLETED,
    DIRECTBISTRO,
    KEKEMEKE,
    LINES,
    CALL_ORDER,
    NAME,
    DISABLE_TAX_ID,
    QR_PROMO;

    /**
     * Maps a place type to its station mode, for example bar to BAR, hot_kitchen2 to KITCHEN2 and
     * bar2 to BAR2. Returns null for a null place type and for any place type not listed here, so
     * callers must handle null before using the result.
     */
    public static Mode fromPlaceType(PlaceType placeType) {
        if (placeType == null) return null;
        switch (placeType) {
            // Only nine place types have a mode; FISCAL, DELIVERY and the feature options are
            // never returned by this method.
            case bar:
                return BAR;
            case cold_kitchen:
                return COLD_KITCHEN;
            case confectionery:
                return CONFECTIONERY;
            case hot_kitchen:
                return HOT_KITCHEN;
            case ice_cream_stand:
                return ICE_CREAM_STAND;
            case hot_kitchen2:
                return KITCHEN2;
            case bar2:
                return BAR2;
            case pizza:
                return PIZZA;
            case stock:
                return STOCK;
            default:
                return null;
        }
    }

    /**
     * Returns a new array of all 48 constants in declaration order on each call.
     */
    public static Mode[] all() {
        return new Mode[]{
                FISCAL,
                BAR,
                COLD_KITCHEN,
                HOT_KITCHEN,
                CONFECTIONERY,
                ICE_CREAM_STAND,
                KITCHEN2,
                BAR2,
                DELIVERY,
                INVOICE,
                TRIAL,
                REFUND,
                DRAWER,
                PAYMAX,
                RECEIPT,
                LARGE_FONT,
                SHORT_RECEIPT_NO,
                GET_PRINTER_DATA,
                PRINT_MODIFY_STATUSES,
                SOUND,
                PRINTER_RESPONSE,
                DEPOSIT_CONFIRMATION,
                PRINT_REPORTS,
                PRINT_LOGO,
                DISCOUNT_LINE,
                PRINT_NON_FISCAL_OLD_FORMAT,
                KITCHEN_GROUP_PRINT,
                UNAVAILABLE_FOR_NOTIFICATIONS,
                PIZZA,
                STOCK,
                PRINT_CASH_REPORT_ENTRY,
                BARCODE,
                AUTO_DELIVERY,
                PRINT_TIP,
                PRINT_TAX,
                INGREDIENTS_NEW_LINE,
                NOTE_ON_RECEIPT,
                PRINT_POINTS,
                HOTEL_RECEIPT,
                CASHIER_NAME,
                COMPLETED,
                DIRECTBISTRO,
                KEKEMEKE,
                LINES,
                CALL_ORDER,
                NAME,
                DISABLE_TAX_ID,
                QR_PROMO
        };
    }

    /**
     * Returns the string resource ID for the constant's label. PAYMAX, GET_PRINTER_DATA and
     * PRINT_MODIFY_STATUSES have no case and fall to the default of -1, which is not a resource
     * ID, so callers must check for -1 before resolving text.
     */
    public int toStringId() {
        switch (this) {
            case FISCAL:
                return R.string.printer_mode_fiscal;
            case BAR:
                return R.string.printer_mode_bar;
            case COLD_KITCHEN:
                return R.string.printer_mode_cold_kitchen;
            case HOT_KITCHEN:
                return R.string.printer_mode_hot_kitchen;
            case CONFECTIONERY:
                return R.string.printer_mode_confectionery;
            case ICE_CREAM_STAND:
                return R.string.printer_mode_ice_cream_stand;
            case KITCHEN2:
                return R.string.printer_mode_kitchen2;
            case BAR2:
                return R.string.printer_mode_bar2;
            case DELIVERY:
                return R.string.printer_mode_delivery;
            case INVOICE:
                return R.string.printer_mode_invoice;
            case TRIAL:
                return R.string.printer_mode_trial;
            case REFUND:
                return R.string.printer_mode_refund;
            case DRAWER:
                return R.string.printer_mode_drawer;
            case RECEIPT:
                return R.string.printer_mode_receipt;
            case LARGE_FONT:
                return R.string.printer_mode_large_font;
            case SHORT_RECEIPT_NO:
                return R.string.printer_mode_short_receipt_no;
            case SOUND:
                return R.string.printer_mode_sound;
            case PRINTER_RESPONSE:
                return R.string.printer_get_printer_response;
            case DEPOSIT_CONFIRMATION:
                return R.string.printing_get_printer_deposit_confirmation;
            case PRINT_REPORTS:
                return R.string.printer_print_reports;
            case PRINT_LOGO:
                return R.string.printing_logo;
            case DISCOUNT_LINE:
                return R.string.printer_discount_line;
            case PRINT_NON_FISCAL_OLD_FORMAT:
                return R.string.printing_non_fiscal_old_format;
            case KITCHEN_GROUP_PRINT:
                return R.string.printer_group_kitchen_print;
            case UNAVAILABLE_FOR_NOTIFICATIONS:
                return R.string.printer_mode_unavailable_for_notifications;
            case PIZZA:
                return R.string.printer_mode_pizza;
            case STOCK:
                return R.string.printer_mode_stock;
            case PRINT_CASH_REPORT_ENTRY:
                return R.string.printer_cash_report_entry;
            case BARCODE:
                return R.string.barcode;
            case AUTO_DELIVERY:
                return R.string.printer_mode_delivery_auto;
            case PRINT_TIP:
                return R.string.printer_tip_print;
            case PRINT_TAX:
                return R.string.printer_tax_print;
            case INGREDIENTS_NEW_LINE:
                return R.string.printer_settings_ingredient_new_line;
            case NOTE_ON_RECEIPT:
                return R.string.printer_settings_note_on_receipt;
            case PRINT_POINTS:
                return R.string.settings_printer_loyalty_card_points;
            case HOTEL_RECEIPT:
                return R.string.settings_printer_hotel_receipt;
            case CASHIER_NAME:
                return R.string.settings_printer_cashier_name;
            case COMPLETED:
                return R.string.printer_completed;
            case DIRECTBISTRO:
                return R.string.printer_directbistro;
            case KEKEMEKE:
                return R.string.printer_kekemeke;
            case LINES:
                return R.string.printer_settings_lines_between;
            case CALL_ORDER:
                return R.string.printer_settings_food_alert;
            case NAME:
                return R.string.printer_settings_food_alert;
            case DISABLE_TAX_ID:
                return R.string.printer_settings_disable_tax_id;
            case QR_PROMO:
                return R.string.printer_settings_qr_promo;
            // Reached by the three constants without a case and by any constant added later
            // without one.
            default:
                return -1;
        }
    }
}

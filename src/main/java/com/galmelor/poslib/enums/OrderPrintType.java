/*
 * Names the kinds of print an order can produce, lists them through all(), and sorts them into
 * fiscal and non-fiscal prints with isFiscalPrint().
 */
package com.galmelor.poslib.enums;

public enum OrderPrintType {
    invoice,
    receipt,
    not_fiscal_receipt,
    kitchen_notification,
    daily_report,
    trial,
    monthly_report,
    delivery,
    item_return,
    custom_report,
    credit_card_confirmation,
    credit_card_canceled,
    app,
    kitchen_status,
    kitchen_notified,
    deposit_confirmation,
    other,
    cash_report,
    card_points,
    completed,
    short_no,
    history_print,
    user_mark_print_status,
    barcode,
    client_card_code,
    refundable_deposit;

    /**
     * Returns a new array of all 26 constants in declaration order.
     */
    public static OrderPrintType[] all() {
        return new OrderPrintType[]{
                invoice,
                receipt,
                not_fiscal_receipt,
                kitchen_notification,
                daily_report,
                trial,
                monthly_report,
                delivery,
                item_return,
                custom_report,
                credit_card_confirmation,
                credit_card_canceled,
                app,
                kitchen_status,
                kitchen_notified,
                deposit_confirmation,
                other,
                cash_report,
                card_points,
                completed,
                short_no,
                history_print,
                user_mark_print_status,
                barcode,
                client_card_code,
                refundable_deposit
        };
    }

    /**
     * The ten types listed below return false; every other type returns true, including the
     * reports, trial, app, delivery and other, and so would any constant added later unless it is
     * listed here. For example receipt counts as fiscal and barcode does not.
     */
    public boolean isFiscalPrint() {
        switch (this) {
            case kitchen_notification:
            case deposit_confirmation:
            case cash_report:
            case completed:
            case short_no:
            case history_print:
            case user_mark_print_status:
            case barcode:
            case client_card_code:
            case refundable_deposit:
                return false;
            default:
                return true;
        }
    }
}

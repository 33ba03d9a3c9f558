/*
 * Lists error codes that arrive in an error JSON object holding an "errorCode" and an optional
 * "message", and turns such an object into text for the user. translateError resolves the code to
 * a constant with valueOf. For some codes it then picks a localized string resource, often with
 * the raw message appended in parentheses, and otherwise it falls back to the raw message.
 * getErrorMessage wraps that result together with the quoted code. Both methods log any exception
 * and return null instead of throwing, so callers must handle null.
 */
package com.galmelor.poslib.enums;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.R;

import org.json.JSONObject;

/**
 * Constant names must match the errorCode strings exactly, because translateError resolves them
 * with valueOf, which is case-sensitive; renaming a constant stops that code from being recognized
 * and sends it down the exception path.
 */
public enum ObdeRaError {
    Unknown,
    IncorrectDeviceStatus,
    IncorrectRequest,
    IncorrectJson,
    IncorrectId,
    IncorrectItems,
    IncorrectMonth,
    IncorrectLines,
    IncorrectText,
    IncorrectFontSize,
    IncorrectAlignment,
    IncorrectTypeface,
    IncorrectQrCode,
    IncorrectDescription,
    IncorrectBarcode,
    IncorrectStartsAt,
    IncorrectEndsAt,
    IncorrectName,
    IncorrectQuantity,
    IncorrectPrice,
    IncorrectProductType,
    IncorrectTaxCode,
    IncorrectAppName,
    IncorrectTerminalId,
    IncorrectDiscount,
    IncorrectDiscountType,
    IncorrectTaxIdNumber,
    IncorrectTransactionNo,
    IncorrectCashierName,
    IncorrectExtraInfo,
    IncorrectPayments,
    IncorrectExchangeRate,
    IncorrectExchangeCurrency,
    IncorrectAmount,
    IncorrectEReceipt,
    IncorrectPaymentType,
    IncorrectLimits,
    IllegalTaxCode,
    InvalidSharedKey,
    TooManyReceiptItemsLimit,
    TooManyReceiptsOnRFDLimit,
    TotalizersValueTooHighOnRFDLimit;

    /**
     * JSON key read for the code; its value must equal a constant name for translation to happen.
     */
    public static final String ERROR_CODE = "errorCode";
    /**
     * Optional JSON key holding the free-text detail; when it is absent, translateError works with
     * an empty message.
     */
    public static final String MESSAGE = "message";

    /**
     * Builds a display line from the code and its translation. For example,
     * {"errorCode":"IncorrectPrice","message":"x"} gives 'IncorrectPrice' - '<price text> (x)'.
     * When translateError yields null but the key exists, only the quoted code is returned; when
     * neither holds, the result is null. A null errorJson also ends in null.
     */
    public static String getErrorMessage(Context context, JSONObject errorJson) {
        try {
            // translateError runs twice on this path, once for the test and once for the text, so
            // the JSON reads and the resource lookups are repeated.
            if (translateError(context, errorJson) != null) {
                return "'" + errorJson.getString(ERROR_CODE) + "' - '" + translateError(context, errorJson) + "'";
            } else if (errorJson.has(ERROR_CODE)) {
                return "'" + errorJson.getString(ERROR_CODE) + "'";
            }
        } catch (Exception e) {
            // Failures are logged with the class name as tag and swallowed, and the method then
            // falls through to null.
            Log.e(ObdeRaError.class.getSimpleName(), e.toString(), e);
        }
        return null;
    }

    /**
     * Each call allocates a new array holding the constants in declaration order, the same content
     * as values().
     */
    public static ObdeRaError[] getAll() {
        return new ObdeRaError[]{
                Unknown,
                IncorrectDeviceStatus,
                IncorrectRequest,
                IncorrectJson,
                IncorrectId,
                IncorrectItems,
                IncorrectMonth,
                IncorrectLines,
                IncorrectText,
                IncorrectFontSize,
                IncorrectAlignment,
                IncorrectTypeface,
                IncorrectQrCode,
                IncorrectDescription,
                IncorrectBarcode,
                IncorrectStartsAt,
                IncorrectEndsAt,
                IncorrectName,
                IncorrectQuantity,
                IncorrectPrice,
                IncorrectProductType,
                IncorrectTaxCode,
                IncorrectAppName,
                IncorrectTerminalId,
                IncorrectDiscount,
                IncorrectDiscountType,
                IncorrectTaxIdNumber,
                IncorrectTransactionNo,
                IncorrectCashierName,
                IncorrectExtraInfo,
                IncorrectPayments,
                IncorrectExchangeRate,
                IncorrectExchangeCurrency,
                IncorrectAmount,
                IncorrectEReceipt,
                IncorrectPaymentType,
                IncorrectLimits,
                IllegalTaxCode,
                InvalidSharedKey,
                TooManyReceiptItemsLimit,
                TooManyReceiptsOnRFDLimit,
                TotalizersValueTooHighOnRFDLimit,
        };
    }

    /**
     * Returns the user text for an error object, or null. The result is null for null input, a
     * missing errorCode, a code that is not a constant name (valueOf throws, caught below), or a
     * recognized code with no case text and an empty message. Codes with a case use a localized
     * string, most with the raw message in parentheses. The rest return the raw message when it is
     * non-empty.
     */
    public static String translateError(Context context, JSONObject errorJson) {
        if (errorJson == null) return null;
        try {
            if (errorJson.has(ERROR_CODE)) {
                final String errorCode = errorJson.getString(ERROR_CODE);
                // Defaults to empty so that the contains checks and the isEmpty test below never
                // see null.
                String errorMessage = "";
                if (errorJson.has(MESSAGE)) {
                    errorMessage = errorJson.getString(MESSAGE);
                }
                // valueOf matches the exact constant name; for example, "incorrectPrice" with a
                // lower-case first letter throws and ends in null.
                switch (valueOf(errorCode)) {
                    // Picks among four texts by substring of the message, tested in this order, so
                    // a message containing both "transaction" and "blocked" gets the
                    // open-transaction text. With no match there is no return or break here, so
                    // control falls into the next case's break and the raw message is returned
                    // below.
                    case IncorrectDeviceStatus:
                        if (errorMessage.contains("transaction")) {
                            return context.getString(R.string.obdera_error_incorrect_device_status_open_transaction) + " (" + errorMessage + ")";
                        } else if (errorMessage.contains("Device not")) {
                            return context.getString(R.string.obdera_error_incorrect_device_status_device_inactive) + " (" + errorMessage + ")";
                        } else if (errorMessage.contains("blocked")) {
                            return context.getString(R.string.error_terminal_blocked) + " (" + errorMessage + ")";
                        } else if (errorMessage.contains("not fiscal")) {
                            return context.getString(R.string.obdera_error_incorrect_device_status_device_not_fiscal) + " (" + errorMessage + ")";
                        }
                    // This case and the others that only break leave the switch, so the raw
                    // message, if any, becomes the result.
                    case IncorrectRequest:
                        break;
                    case IncorrectJson:
                        break;
                    case IncorrectId:
                        break;
                    case IncorrectItems:
                        break;
                    case IncorrectMonth:
                        break;
                    case IncorrectLines:
                        break;
                    case IncorrectText:
                        break;
                    case IncorrectFontSize:
                        break;
                    case IncorrectAlignment:
                        break;
                    case IncorrectTypeface:
                        break;
                    case IncorrectQrCode:
                        break;
                    case IncorrectDescription:
                        break;
                    case IncorrectBarcode:
                        break;
                    case IncorrectStartsAt:
                        break;
                    case IncorrectEndsAt:
                        break;
                    case IncorrectName:
                        // Localized text followed by the server message, e.g. "<text> (qty)"; when
                        // there is no message key this gives "<text> ()".
                        return context.getString(R.string.obdera_error_incorrect_name) + " (" + errorMessage + ")";
                    case IncorrectQuantity:
                        return context.getString(R.string.obdera_error_incorrect_quantity) + " (" + errorMessage + ")";
                    case IncorrectPrice:
                        return context.getString(R.string.obdera_error_incorrect_price) + " (" + errorMessage + ")";
                    case IncorrectProductType:
                        break;
                    case IncorrectTaxCode:
                        return context.getString(R.string.obdera_error_incorrect_tax_code) + " (" + errorMessage + ")";
                    case IncorrectAppName:
                        break;
                    case IncorrectTerminalId:
                        break;
                    case IncorrectDiscount:
                        return context.getString(R.string.obdera_error_incorrect_discount) + " (" + errorMessage + ")";
                    case IncorrectDiscountType:
                        break;
                    case IncorrectTaxIdNumber:
                        // This case and those from IncorrectLimits onward return only the
                        // localized text and drop the message.
                        return context.getString(R.string.obdera_error_incorrect_tax_id_number);
                    case IncorrectTransactionNo:
                        break;
                    case IncorrectCashierName:
                        break;
                    case IncorrectExtraInfo:
                        break;
                    case IncorrectPayments:
                        break;
                    case IncorrectExchangeRate:
                        break;
                    case IncorrectExchangeCurrency:
                        break;
                    case IncorrectAmount:
                        break;
                    case IncorrectEReceipt:
                        return context.getString(R.string.obdera_error_incorrect_ereceipt) + " (" + errorMessage + ")";
                    case IncorrectPaymentType:
                        return context.getString(R.string.obdera_error_incorrect_payment_type) + " (" + errorMessage + ")";
                    case IncorrectLimits:
                        return context.getString(R.string.obdera_error_incorrect_limits);
                    case IllegalTaxCode:
                        return context.getString(R.string.obdera_error_illegal_tax_code);
                    case InvalidSharedKey:
                        return context.getString(R.string.obdera_error_invalid_shared_key);
                    case TooManyReceiptItemsLimit:
                        return context.getString(R.string.obdera_error_too_many_receipt_items_limit);
                    case TooManyReceiptsOnRFDLimit:
                        return context.getString(R.string.obdera_error_too_many_receipts_on_rfd_limit);
                    case TotalizersValueTooHighOnRFDLimit:
                        return context.getString(R.string.obdera_error_totalizers_value_too_high_on_rfd_limit);
                }
                // Fallback for codes without their own text: the server's message is returned as
                // is, and an empty one yields null.
                if (!errorMessage.isEmpty()) {
                    return errorMessage;
                }
            }
        } catch (Exception e) {
            // Covers JSON access errors, the valueOf failure for unknown codes and resource lookup
            // failures; each ends in null after logging.
            Log.e(ObdeRaError.class.getSimpleName(), e.toString(), e);
        }
        return null;
    }
}

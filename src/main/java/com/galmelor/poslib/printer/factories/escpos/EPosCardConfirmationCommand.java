/*
 * Builds the text of a card-payment confirmation slip for an ESC/POS printer from a Location, an
 * Order and the payment terminal's result. The constructor stores its inputs and then calls
 * initMessage, which parses the terminal's JSON extra info once and passes it to a fixed sequence
 * of append methods that each write one section into a shared StringBuilder. A DCC flag read from
 * that JSON is passed to every section and makes each label print in English instead of the
 * localized resource. initMessage also resolves the terminalProtocol field before the sections
 * that read it run, and the finished string is sanitized and stored as the command's message.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Print command for a card confirmation slip; it is also a printer response listener, so a failed
 * read can raise a non-fiscalization alert for the order.
 */
public class EPosCardConfirmationCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    /**
     * Terminal result; most sections fall back to its getters when the JSON extra info is missing
     * or unparsable, and skip their lines when it is null.
     */
    public PaymentTerminalInfo terminalInfo;
    /**
     * Used to resolve string resources for the non-DCC (localized) text.
     */
    public Context context;
    public Location location;
    /**
     * True for the customer's copy: the slip is labelled COPY and a SIGNATURE authorization prints
     * the no-signature text instead of a signature line.
     */
    public boolean clientCopy;
    /**
     * Not a constructor input; initMessage fills it from the JSON or the terminal info, and the
     * provider, PIN and exchange-rate sections read it afterwards.
     */
    public Device.TerminalProtocol terminalProtocol;
    public PaymentTerminalTransactionType transactionType;

    /**
     * Shared formatters for the transaction date: time as 24-hour HH:mm and date as day-month-year
     * with dashes, both with English locale rules.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * Returns the order field inherited from the base command, which the main constructor sets.
     */
    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Leaves every field null and builds no message, so initMessage must not be called on such an
     * instance until the fields are filled.
     */
    public EPosCardConfirmationCommand() {
    }

    /**
     * All fields are assigned before initMessage runs, because initMessage and its helpers read
     * them; moving the message build above the assignments would dereference nulls.
     */
    public EPosCardConfirmationCommand(Printer printer,
                                       Context context,
                                       PaymentTerminalTransactionType transactionType,
                                       Location location,
                                       Order order,
                                       PaymentTerminalInfo terminalInfo,
                                       boolean clientCopy) {
        // The base command is created with the credit-card-confirmation print type.
        super(printer, OrderPrintType.credit_card_confirmation);
        this.printer = printer;
        this.terminalInfo = terminalInfo;
        this.location = location;
        this.context = context;
        this.clientCopy = clientCopy;
        this.order = order;
        this.transactionType = transactionType;
        message = initMessage();
    }

    /**
     * Walks the slip top to bottom: store header, title, terminal IDs, card, amount, DCC currency
     * block, signature text, DCC exchange note, authorization, order number, date and time,
     * provider, thank-you and copy label. The blank line appended after each section separates
     * sections on paper.
     */
    @Override
    public String initMessage() {
        StringBuilder stringBuilder = new StringBuilder();
        //Initialize
        stringBuilder.append("\u001b@");

        // The header is centered: store name, street line, then postcode and city.
        stringBuilder.append(ALIGN_CENTER);
        stringBuilder.append(location.getName());
        stringBuilder.append("\n");
        // The street line prints only when both street and building are present; for example
        // street "Main", building "5" and apartment "12" print "Main 5/12". The newline after it
        // is always written, so an incomplete address leaves an empty line.
        if (location.hasStreet() && location.hasBuilding()) {
            stringBuilder.append(location.getStreet());
            stringBuilder.append(" ");
            stringBuilder.append(location.getBuilding());
            if (location.hasApartment()) {
                stringBuilder.append("/");
                stringBuilder.append(location.getApartment());
            }
        }
        stringBuilder.append("\n");
        // Null postcode or city prints as an empty string, so the line can reduce to a single
        // space.
        stringBuilder.append(location.getPostcode() == null ? "" : location.getPostcode());
        stringBuilder.append(" ");
        stringBuilder.append(location.getCity() == null ? "" : location.getCity());
        stringBuilder.append("\n");

        // Parsed once here and passed to every section; it stays null when the terminal info or
        // its extra info is absent or the JSON fails to parse, which sends each section to its
        // terminalInfo fallback.
        JSONObject extraInfo = null;
        if (terminalInfo != null && terminalInfo.getExtraInfo() != null) {
            try {
                extraInfo = new JSONObject(terminalInfo.getExtraInfo());
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        }

        // DCC transactions print every label in English; the flag stays false when the key is
        // missing or not a boolean.
        boolean dccTransaction = false;
        if (extraInfo != null ) {
            try {
                if (extraInfo.has("dcc_transaction")) {
                    dccTransaction = extraInfo.getBoolean("dcc_transaction");
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        }

        // An explicit terminal_protocol in the JSON overrides the terminal's own protocol; a name
        // that is not a TerminalProtocol constant makes valueOf throw, which is logged and leaves
        // the field as it was.
        if (extraInfo != null ) {
            try {
                if (extraInfo.has("terminal_protocol")) {
                    terminalProtocol = Device.TerminalProtocol.valueOf(extraInfo.getString("terminal_protocol"));
                } else {
                    terminalProtocol = terminalInfo.getProtocol();
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        } else if (terminalInfo != null) {
            terminalProtocol = terminalInfo.getProtocol();
        }

        stringBuilder.append("\n");

        stringBuilder.append(resolveTitle(dccTransaction));

        stringBuilder.append("\n");
        stringBuilder.append("\n");

        appendTerminalIds(extraInfo, dccTransaction, stringBuilder);
        stringBuilder.append("\n");
        appendCardInfo(extraInfo, dccTransaction, stringBuilder);
        stringBuilder.append("\n");
        appendAmount(extraInfo, dccTransaction, stringBuilder);
        stringBuilder.append("\n");
        // The currency block and exchange-rate note appear only on DCC slips, one placed before
        // the signature text and one after it.
        if (dccTransaction) {
            appendCurrencyInfo(extraInfo, stringBuilder);
            stringBuilder.append("\n");
        }
        appendSignatureInfo(extraInfo, dccTransaction, stringBuilder);
        stringBuilder.append("\n");
        if (dccTransaction) {
            appendExchangeRateNote(extraInfo, stringBuilder);
            stringBuilder.append("\n");
        }
        appendAuthorization(extraInfo, dccTransaction, stringBuilder);
        appendOrderNumber(dccTransaction, stringBuilder);
        appendDateTime(dccTransaction, stringBuilder);
        appendProvider(dccTransaction, stringBuilder);
        stringBuilder.append("\n");
        appendThankYou(dccTransaction, stringBuilder);
        stringBuilder.append("\n");
        appendCopyLabel(dccTransaction, stringBuilder);
        stringBuilder.append("\n");

        // The whole slip goes through the base class's sanitize before it is stored as the
        // message.
        return sanitize(stringBuilder.toString());
    }

    /**
     * Switching on transactionType throws NullPointerException when it is null, so it must be set
     * before initMessage runs. VOID and CANCEL share the cancellation title, and REFUND has its
     * own resource but the same English text as SALE.
     */
    public final String resolveTitle(boolean dccTransaction) {
        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title, dccTransaction, "Transaction confirmation");
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_void, dccTransaction, "Cancellation confirmation");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_void, dccTransaction, "Cancellation confirmation");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_refund, dccTransaction, "Transaction confirmation");
            default:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title, dccTransaction, "Transaction confirmation");
        }
    }

    /**
     * Each line here is optional and appears only when its value exists, in the order TID,
     * transaction number, MID, AID.
     */
    public final void appendTerminalIds(JSONObject extraInfo, boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_LEFT);
        // TID comes from the terminal's POS id and is skipped when that id is null or empty.
        if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPosid())) {
            stringBuilder.append("TID: ");
            stringBuilder.append(terminalInfo.getPosid());
            stringBuilder.append("\n");
        }

        // The transaction number has its own try, so a bad value there does not stop the MID and
        // AID lines from printing.
        try {
            if (extraInfo != null && extraInfo.has("transaction_number")) {
                stringBuilder.append(getStringInCorrectLanguage(R.string.paymax_slip_no, dccTransaction, "TRANSACTION NO:"));
                stringBuilder.append(" ");
                stringBuilder.append(extraInfo.getString("transaction_number"));
                stringBuilder.append("\n");
            }
        } catch (Exception ex) {
            Log.e("EPosCardConfirmation", ex.toString(), ex);
        }

        if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getMid())) {
            stringBuilder.append("MID: ");
            stringBuilder.append(terminalInfo.getMid());
            stringBuilder.append("\n");
        }

        // When JSON extra info exists, AID comes only from its "AID" key and the terminal's getAid
        // value is not used, even if the key is absent.
        if (extraInfo != null) {
            try {
                if (extraInfo.has("AID")) {
                    stringBuilder.append("AID: ");
                    stringBuilder.append(extraInfo.getString("AID"));
                    stringBuilder.append("\n");
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        } else if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getAid())) {
            stringBuilder.append("AID: ");
            stringBuilder.append(" ");
            stringBuilder.append(terminalInfo.getAid());
            stringBuilder.append("\n");
        }
    }

    /**
     * Prints nothing unless the terminal reports a transaction date; otherwise two lines, the date
     * as dd-MM-yyyy and the time as HH:mm, both from the same timestamp.
     */
    public final void appendDateTime(boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_LEFT);

        if (terminalInfo != null && terminalInfo.getTransactionDate() != null) {
            stringBuilder.append(String.format("%s: %s",
                    getStringInCorrectLanguage(R.string.paymax_confirmation_date, dccTransaction, "DATE"),
                    dateFormat.format(terminalInfo.getTransactionDate())));
            stringBuilder.append("\n");

            stringBuilder.append(String.format("%s: %s",
                    getStringInCorrectLanguage(R.string.paymax_confirmation_hour, dccTransaction, "HOUR"),
                    timeFormat.format(terminalInfo.getTransactionDate())));
            stringBuilder.append("\n");
        }
    }

    /**
     * Prints the label followed by "#" and the order's transaction id, for example "ORDER NO: #"
     * plus the id in DCC mode; nothing when there is no order.
     */
    public final void appendOrderNumber(boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_LEFT);
        if (order != null) {
            stringBuilder.append(String.format("%s #%s",
                    getStringInCorrectLanguage(R.string.paymax_order_no, dccTransaction, "ORDER NO:"),
                    order.getTransactionId()));
            stringBuilder.append("\n");
        }
    }

    /**
     * Prints the provider's company name from the resolved terminalProtocol; skipped when no
     * protocol could be resolved.
     */
    public final void appendProvider(boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_LEFT);
        if (terminalProtocol != null) {
            stringBuilder.append(String.format("%s: %s",
                    getStringInCorrectLanguage(R.string.paymax_confirmation_provider, dccTransaction, "PAYMENT SERVICE PROVIDER"),
                    terminalProtocol.getCompanyName()));
            stringBuilder.append("\n");
        }
    }

    /**
     * The bold, centered transaction description is printed even when terminal info is null; the
     * amount lines that follow need terminal info.
     */
    public final void appendAmount(JSONObject extraInfo, boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_BOLD);
        stringBuilder.append(ALIGN_CENTER);
        stringBuilder.append(getTransactionDescription(dccTransaction));
        stringBuilder.append("\n");

        if (terminalInfo == null) {
            return;
        }

        if (extraInfo != null) {
            try {
                // The voided transaction number prints only for a VOID whose JSON carries it.
                if (extraInfo.has("transaction_voided_no") && transactionType == PaymentTerminalTransactionType.VOID) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%s %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_voided_no, dccTransaction, "VOIDED TRANSACTION NO:"),
                            extraInfo.getString("transaction_voided_no")));
                    stringBuilder.append("\n");
                }
                // The amount currency is chosen in this order: transaction_currency, then
                // terminal_currency, then the location's currency with the terminal's own amount.
                // For example, amount 12.5 with transaction_currency "EUR" prints "AMOUNT: 12.50
                // EUR"; %.2f uses the device locale, so some locales print "12,50".
                if (extraInfo.has("transaction_currency") && extraInfo.has("transaction_amount")) {
                    double amount = extraInfo.getDouble("transaction_amount");
                    stringBuilder.append(String.format(Locale.getDefault(), "%s: %.2f %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccTransaction, "AMOUNT"),
                            amount, extraInfo.getString("transaction_currency")));
                    stringBuilder.append("\n");
                } else if (extraInfo.has("terminal_currency") && extraInfo.has("transaction_amount")) {
                    double amount = extraInfo.getDouble("transaction_amount");
                    stringBuilder.append(String.format(Locale.getDefault(), "%s: %.2f %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccTransaction, "AMOUNT"),
                            amount, extraInfo.getString("terminal_currency")));
                    stringBuilder.append("\n");
                } else {
                    stringBuilder.append(String.format(Locale.getDefault(), "%s: %.2f %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccTransaction, "AMOUNT"),
                            terminalInfo.getAmount(), location.getCurrency()));
                    stringBuilder.append("\n");
                }
            } catch (JSONException ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
                stringBuilder.append(String.format(Locale.getDefault(), "%s: %.2f %s",
                        getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccTransaction, "AMOUNT"),
                        terminalInfo.getAmount(), location.getCurrency()));
                stringBuilder.append("\n");
            }
        } else {
            stringBuilder.append(String.format(Locale.getDefault(), "%s: %.2f %s",
                    getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccTransaction, "AMOUNT"),
                    terminalInfo.getAmount(), location.getCurrency()));
            stringBuilder.append("\n");
        }
    }

    /**
     * CANCEL prints the rejected-transaction text rather than a cancellation text. Enum constants
     * not listed here fall through to the SALE text after the switch.
     */
    private String getTransactionDescription(boolean dccTransaction) {
        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, dccTransaction, "SALE");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_refund, dccTransaction, "REFUND");
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_canceled, dccTransaction, "SALE VOIDED");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_error, dccTransaction, "TRANSACTION REJECTED");
        }

        return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, dccTransaction, "SALE");
    }

    /**
     * In JSON mode the lines are authorization code, application cryptogram, reference and
     * one-time code, all inside one try, so the first unreadable value stops the lines after it.
     */
    public final void appendAuthorization(JSONObject extraInfo, boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_LEFT);
        if (extraInfo != null) {
            try {
                JSONObject baseTransactionObj = extraInfo;
                // With all four keys present, the code prints as "AUTHORIZATION CODE: 123456 (C)
                // (AB)" for card type C, authorization type A and subject type B; the last two
                // types are joined with no separator. With only type and code, the type goes first
                // in parentheses.
                if (baseTransactionObj.has("authorization_type") && baseTransactionObj.has("authorization_code")
                        && baseTransactionObj.has("card_authorization_type") && baseTransactionObj.has("subject_authorization_type")) {
                    stringBuilder.append(String.format("%s: %s (%s) (%s%s)",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dccTransaction, "AUTHORIZATION CODE"),
                            baseTransactionObj.getString("authorization_code"),
                            baseTransactionObj.getString("card_authorization_type"),
                            baseTransactionObj.getString("authorization_type"),
                            baseTransactionObj.getString("subject_authorization_type")));
                    stringBuilder.append("\n");
                } else if (baseTransactionObj.has("authorization_type") && baseTransactionObj.has("authorization_code")) {
                    stringBuilder.append(String.format("%s: (%s) %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dccTransaction, "AUTHORIZATION CODE"),
                            baseTransactionObj.getString("authorization_type"),
                            baseTransactionObj.getString("authorization_code")));
                    stringBuilder.append("\n");
                } else if (baseTransactionObj.has("authorization_code")) {
                    stringBuilder.append(String.format("%s: %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dccTransaction, "AUTHORIZATION CODE"),
                            baseTransactionObj.getString("authorization_code")));
                    stringBuilder.append("\n");
                }

                // The "AC" value is labelled with emv_type when present, otherwise with "TC".
                if (baseTransactionObj.has("AC")) {
                    if (baseTransactionObj.has("emv_type")) {
                        stringBuilder.append(String.format("%s: %s", baseTransactionObj.getString("emv_type"), baseTransactionObj.getString("AC")));
                        stringBuilder.append("\n");
                    } else {
                        stringBuilder.append(String.format("%s: %s", "TC", baseTransactionObj.getString("AC")));
                        stringBuilder.append("\n");
                    }
                }

                if (baseTransactionObj.has("blik_ref")) {
                    stringBuilder.append(String.format("%s: %s", "RC", baseTransactionObj.getString("blik_ref")));
                    stringBuilder.append("\n");
                }

                // The one-time code gets its type in parentheses only when blik_otc_type is also
                // present.
                if (baseTransactionObj.has("blik_otc") && baseTransactionObj.has("blik_otc_type")) {
                    stringBuilder.append(String.format("%s: %s (%s)", "OTC", baseTransactionObj.getString("blik_otc"), baseTransactionObj.getString("blik_otc_type")));
                    stringBuilder.append("\n");
                } else if (baseTransactionObj.has("blik_otc")) {
                    stringBuilder.append(String.format("%s: %s", "OTC", baseTransactionObj.getString("blik_otc")));
                    stringBuilder.append("\n");
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }

        } else if (terminalInfo != null) {
            if (!TextUtils.isEmpty(terminalInfo.getAuthCode())) {
                stringBuilder.append(String.format("%s: %s",
                        getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dccTransaction, "AUTHORIZATION CODE"),
                        terminalInfo.getAuthCode()));
                stringBuilder.append("\n");
            }

            if (!TextUtils.isEmpty(terminalInfo.getTransactionCode())) {
                stringBuilder.append(String.format("%s: %s", "TC", terminalInfo.getTransactionCode()));
                stringBuilder.append("\n");
            }
        }
    }

    public final void appendCardInfo(JSONObject extraInfo, boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_LEFT);
        if (extraInfo != null) {
            try {
                // The reader type follows the brand in parentheses, and brand_name_extra prints on
                // its own line only in this branch, not when the reader key is missing.
                if (extraInfo.has("reader_used") && extraInfo.has("brand_name")) {
                    stringBuilder.append(String.format("%s (%s)",
                            extraInfo.getString("brand_name"),
                            extraInfo.getString("reader_used")));
                    stringBuilder.append("\n");
                    if (extraInfo.has("brand_name_extra")) {
                        stringBuilder.append(extraInfo.getString("brand_name_extra"));
                        stringBuilder.append("\n");
                    }
                } else if (extraInfo.has("brand_name")) {
                    stringBuilder.append(extraInfo.getString("brand_name"));
                    stringBuilder.append("\n");
                }

                if (extraInfo.has("PAN")) {
                    stringBuilder.append(String.format("%s   %s  **/**",
                            extraInfo.getString("PAN"),
                            getStringInCorrectLanguage(R.string.paymax_valid_to, dccTransaction, "Valid to")));
                    stringBuilder.append("\n");
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        } else if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPan())) {
            stringBuilder.append(String.format("%s   %s  **/**",
                    terminalInfo.getPan(),
                    getStringInCorrectLanguage(R.string.paymax_valid_to, dccTransaction, "Valid to")));
            stringBuilder.append("\n");
        }
    }

    /**
     * Only SALE and REFUND slips get cardholder verification text; VOID and CANCEL write just the
     * formatting codes. These texts come from already-resolved resource strings and are split into
     * lines so multi-line resources print line by line.
     */
    public final void appendSignatureInfo(JSONObject extraInfo, boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_CENTER);

        if (transactionType == PaymentTerminalTransactionType.SALE) {
            // A missing JSON or missing verification key prints the no-signature text.
            if (extraInfo == null) {
                appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dccTransaction, "Please charge my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                return;
            }
            try {
                if (!extraInfo.has("cardholder_authorization_enum")) {
                    appendLines(getStringInCorrectLanguage(
                            context.getString(R.string.paymax_not_signature), dccTransaction, "Please charge my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                    return;
                }
                // The key must hold a PaymentTerminalAuthorizationText constant name; an unknown
                // name makes valueOf throw, which is logged and prints no verification text.
                PaymentTerminalAuthorizationText cardholderAuthorization = PaymentTerminalAuthorizationText.valueOf(extraInfo.getString("cardholder_authorization_enum"));

                switch (cardholderAuthorization) {
                    case PIN_VERIFIED:
                        // Only the PeP protocol uses the "charge my account / PIN IS CORRECT"
                        // wording; other protocols print a plain PIN-verified line.
                        if (terminalProtocol == Device.TerminalProtocol.PeP) {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct), dccTransaction, "Please charge my account\nPIN IS CORRECT"), stringBuilder);
                        } else {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), dccTransaction, "PIN CODE VERIFIED"), stringBuilder);
                        }
                        break;
                    case SIGNATURE_NOT_REQUIRED:
                        appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dccTransaction, "Please charge my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                        break;

                    case SIGNATURE:
                        // The customer copy never carries a signature line; the merchant original
                        // gets blank lines and a rule for the cardholder to sign on.
                        if (clientCopy) {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature),
                                    dccTransaction, "Please charge my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                        } else {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_signature),
                                    dccTransaction, "Please charge my account\n\n\n------------\nSIGNATURE"), stringBuilder);
                        }
                        break;
                    case PASSWORD_VERIFIED:
                        appendLines(getStringInCorrectLanguage(
                                context.getString(R.string.paymax_password_correct), dccTransaction, "Please charge my account\nPASSWORD IS CORRECT"), stringBuilder);
                        break;
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        } else if (transactionType == PaymentTerminalTransactionType.REFUND) {
            if (extraInfo == null) {
                appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dccTransaction, "Please charge my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                return;
            }
            try {
                if (!extraInfo.has("cardholder_authorization_enum")) {
                    appendLines(getStringInCorrectLanguage(
                            context.getString(R.string.paymax_not_signature_refund), dccTransaction, "Please credit my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                    return;
                }
                PaymentTerminalAuthorizationText cardholderAuthorization = PaymentTerminalAuthorizationText.valueOf(extraInfo.getString("cardholder_authorization_enum"));

                // The refund switch has no PASSWORD_VERIFIED case, so that value prints no
                // verification text on a refund slip.
                switch (cardholderAuthorization) {
                    case PIN_VERIFIED:
                        if (terminalProtocol == Device.TerminalProtocol.PeP) {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct_refund), dccTransaction, "Please credit my account\nPIN IS CORRECT"), stringBuilder);
                        } else {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), dccTransaction, "PIN CODE VERIFIED"), stringBuilder);
                        }
                        break;
                    case SIGNATURE_NOT_REQUIRED:
                        appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dccTransaction, "Please credit my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                        break;

                    case SIGNATURE:
                        if (clientCopy) {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund),
                                    dccTransaction, "Please credit my account\nSIGNATURE NOT REQUIRED"), stringBuilder);
                        } else {
                            appendLines(getStringInCorrectLanguage(context.getString(R.string.paymax_signature_refund),
                                    dccTransaction, "Please credit my account\n\n\n------------\nSIGNATURE"), stringBuilder);
                        }
                        break;

                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        }
    }

    /**
     * Writes each line of text followed by a newline, so text with or without a trailing newline
     * ends with exactly one. String.split drops trailing empty pieces but keeps interior ones, so
     * "A\n\n\n------------\nSIGNATURE" prints A, two empty lines, the rule and SIGNATURE.
     */
    public final void appendLines(String text, StringBuilder stringBuilder) {
        String [] lines = text.split("\n");
        for (String line : lines) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
    }

    public final void appendThankYou(boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_CENTER);

        // The thank-you resource is formatted with an empty string as its single argument before
        // the English choice is made.
        stringBuilder.append(getStringInCorrectLanguage(
                String.format(context.getString(R.string.printing_print_epos_thank_you), ""),
                dccTransaction, "Thank you and we invite you again"));
        stringBuilder.append("\n");
    }

    /**
     * A bold, centered COPY or ORIGINAL line chosen by clientCopy, so the two printouts of a
     * transaction can be told apart.
     */
    public final void appendCopyLabel(boolean dccTransaction, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_BOLD);
        stringBuilder.append(ALIGN_CENTER);
        int labelResId;
        String englishLabel;
        if (clientCopy) {
            labelResId = R.string.paymax_confirmation_client_copy;
            englishLabel = "COPY";
        } else {
            labelResId = R.string.paymax_confirmation_original;
            englishLabel = "ORIGINAL";
        }
        stringBuilder.append(getStringInCorrectLanguage(labelResId, dccTransaction, englishLabel));
        stringBuilder.append("\n");
    }

    /**
     * Called only for DCC slips, and everything after the null check shares one try, so an
     * unreadable value stops the lines after it. Amounts here are in the terminal currency, which
     * is taken to be the location's currency.
     */
    public final void appendCurrencyInfo(JSONObject extraInfo, StringBuilder stringBuilder) {
        stringBuilder.append(WEIGHT_NORMAL);
        stringBuilder.append(ALIGN_CENTER);

        if (extraInfo == null) {
            return;
        }

        try {
            if (extraInfo.has("transaction_currency")) {
                if (extraInfo.has("transaction_amount_in_terminal_currency")) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%s: %.2f %s",
                            "TRANSACTION AMOUNT",
                            extraInfo.getDouble("transaction_amount_in_terminal_currency"), location.getCurrency()));
                    stringBuilder.append("\n");
                }

                // The rate line reads one unit of the location currency in the transaction
                // currency, for example "EXCHANGE RATE: 1 EUR = 1.08 USD"; the JSON label replaces
                // "EXCHANGE RATE" when present. No rate line prints unless transaction_currency is
                // present.
                if (extraInfo.has("currency_exchange_rate_label") && extraInfo.has("currency_exchange_rate")) {
                    stringBuilder.append(String.format("%s: 1 %s = %s %s",
                            extraInfo.getString("currency_exchange_rate_label"),
                            location.getCurrency(), extraInfo.getString("currency_exchange_rate"), extraInfo.getString("transaction_currency")));
                    stringBuilder.append("\n");
                } else if (extraInfo.has("currency_exchange_rate")) {
                    stringBuilder.append(String.format("%s: 1 %s = %s %s",
                            "EXCHANGE RATE",
                            location.getCurrency(), extraInfo.getString("currency_exchange_rate"), extraInfo.getString("transaction_currency")));
                    stringBuilder.append("\n");
                }
            }

            if (extraInfo.has("mark_up_value") && extraInfo.has("mark_up_text")) {
                stringBuilder.append(String.format("%s %s",
                        extraInfo.getString("mark_up_text"), extraInfo.getString("mark_up_value")));
                stringBuilder.append("\n");
            }

            // The mark-up info is followed by an extra blank line to set it off from the DCC
            // texts.
            if (extraInfo.has("mark_up_info")) {
                stringBuilder.append(extraInfo.getString("mark_up_info"));
                stringBuilder.append("\n");
                stringBuilder.append("\n");
            }


            // Each non-empty DCC text gets a blank line before it and is split into printed lines;
            // an empty string is skipped.
            if (extraInfo.has("dcc_text_1") && !TextUtils.isEmpty(extraInfo.getString("dcc_text_1"))) {
                stringBuilder.append("\n");
                appendLines(extraInfo.getString("dcc_text_1"), stringBuilder);
            }

            if (extraInfo.has("dcc_text_2") && !TextUtils.isEmpty(extraInfo.getString("dcc_text_2"))) {
                stringBuilder.append("\n");
                appendLines(extraInfo.getString("dcc_text_2"), stringBuilder);
            }
        } catch (Exception ex) {
            Log.e("EPosCardConfirmation", ex.toString(), ex);
        }
    }

    /**
     * Formatting codes are written only when a note is printed. An exchange_info text from the
     * terminal is printed centered; otherwise a generic left-aligned note names the provider and
     * the transaction date.
     */
    public final void appendExchangeRateNote(JSONObject extraInfo, StringBuilder stringBuilder) {
        if (extraInfo != null) {
            try {
                if (extraInfo.has("exchange_info")) {
                    stringBuilder.append(WEIGHT_NORMAL);
                    stringBuilder.append(ALIGN_CENTER);
                    stringBuilder.append(extraInfo.getString("exchange_info"));
                    stringBuilder.append("\n");
                } else if (terminalProtocol != null) {
                    stringBuilder.append(WEIGHT_NORMAL);
                    stringBuilder.append(ALIGN_LEFT);

                    stringBuilder.append(String.format("Exchange rate is based on %s as at date: %s",
                            terminalProtocol.getCompanyName(), dateFormat.format(terminalInfo.getTransactionDate())));
                    stringBuilder.append("\n");
                }
            } catch (Exception ex) {
                Log.e("EPosCardConfirmation", ex.toString(), ex);
            }
        } else if (terminalProtocol != null) {
            stringBuilder.append(WEIGHT_NORMAL);
            stringBuilder.append(ALIGN_LEFT);

            stringBuilder.append(String.format("Exchange rate is based on %s as at date: %s",
                    terminalProtocol.getCompanyName(), dateFormat.format(terminalInfo.getTransactionDate())));
            stringBuilder.append("\n");
        }
    }

    /**
     * DCC slips pass forceEnglish true. With this overload the caller has already resolved the
     * localized text, even when it is then discarded.
     */
    private String getStringInCorrectLanguage(String localizedText, boolean forceEnglish, String englishText) {
        if (forceEnglish) {
            return englishText;
        }
        return localizedText;
    }

    /**
     * Resolves the resource only when English is not forced, so DCC slips do not read resources
     * through this overload.
     */
    private String getStringInCorrectLanguage(int resId, boolean forceEnglish, String englishText) {
        if (forceEnglish) {
            return englishText;
        } else return context.getString(resId);
    }

    /**
     * The base handling runs first; a non-fiscalization alert for the order follows only when an
     * order is attached.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp posbApp, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(posbApp, transaction, printer);
        if (order != null)  {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, posbApp, AlertType.nonFiscalizationAlert);
        }
    }
}

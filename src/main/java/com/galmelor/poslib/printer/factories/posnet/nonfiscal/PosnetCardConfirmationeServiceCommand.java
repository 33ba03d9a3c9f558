/*
 * Builds a non-fiscal card payment confirmation printout for a Posnet printer as an ordered queue
 * of printer commands. initMessage first picks the form number and line width from the printer's
 * protocol and mode. It then parses the terminal's extra-info JSON and reads the DCC flag and
 * terminal protocol from it. After that it calls the add* methods in a fixed order. Each of those
 * methods appends PosnetSuperFormLine entries to the shared commands list, using the formNumber,
 * maxLength and protocol fields that initMessage set beforehand. Missing or unreadable JSON data
 * is logged, and the affected section is skipped or falls back to values from info and location.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields it inherits from PosnetCardConfirmationCommand (commands, formNumber,
 * maxLength, protocol, info, copy, printer, type, location). The add* methods only produce correct
 * lines after initMessage has filled them.
 */
public class PosnetCardConfirmationeServiceCommand extends PosnetCardConfirmationCommand implements OnAppPrinterResponse {

    /**
     * The copy flag later decides between client and merchant receipt headings, the signature
     * wording, and whether PosnetCardConfirmPrint is queued.
     */
    public PosnetCardConfirmationeServiceCommand(Printer printer, POSlibApp application, PaymentTerminalTransactionType transactionType, Location location, Order order, PaymentTerminalInfo info, boolean copy) {
        super(printer, application, transactionType, location, order, info, copy);
    }

    @Override
    public String initMessage() {
        // Printers using POSNET_P get form 711 with 38 characters per line, and old-format
        // non-fiscal printers get form 183 with 28. Any other printer keeps whatever values the
        // fields already hold. These must be set before any line is queued, because every
        // PosnetSuperFormLine and every padding call reads them.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            formNumber = 711;
            maxLength = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            formNumber = 183;
            maxLength = 28;
        }

        // extraJson stays null when info or its extra info is missing or the text does not parse.
        // Every section method treats null as "no extra data" and uses its fallback path.
        JSONObject extraJson = null;
        boolean dccTransaction = false;
        if (info != null && info.getExtraInfo() != null) {
            try {
                extraJson = new JSONObject(info.getExtraInfo());
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }
        }
        if (extraJson != null) {
            try {
                // DCC mode is on only when the key is present and getBoolean accepts its value.
                // Any other value throws, is logged, and leaves dccTransaction false, which drops
                // all DCC-only sections.
                if (extraJson.has("dcc_transaction")) {
                    dccTransaction = extraJson.getBoolean("dcc_transaction");
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }
        }

        if (extraJson != null) {
            try {
                // The string must exactly match a Device.TerminalProtocol constant name, otherwise
                // valueOf throws and protocol keeps its previous value. info cannot be null on the
                // else branch, because extraJson only exists when info was non-null.
                if (extraJson.has("terminal_protocol")) {
                    protocol = Device.TerminalProtocol.valueOf(extraJson.getString("terminal_protocol"));
                } else {
                    protocol = info.getProtocol();
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }
        } else if (info != null) {
            protocol = info.getProtocol();
        }


        // The list is rebuilt on every call, and the order of the add calls below is the print
        // order.
        commands = new LinkedList<>();
        // A status check is always queued first. Only printers not using POSNET_P also get a
        // transaction cancel and an explicit form start, and later an explicit form end.
        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetTransactionCancelCommand(printer, type));
        }
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetSuperFormStart(printer, getTitle(dccTransaction)));
        }
        addMerchantInfo(extraJson, dccTransaction);
        // Lines holding only "\n" are blank separator lines between sections.
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        addCardInfo(extraJson, dccTransaction);
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        addTransactionAmount(extraJson, dccTransaction);
        // In DCC mode the exchange rate and markup lines sit between the transaction amount and
        // the total.
        if (dccTransaction) {
            addDCCText(extraJson);
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }
        addTotalAmount(extraJson, dccTransaction);
        addCopyOrOriginalText(dccTransaction);
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        // In DCC mode the DCC description text follows the receipt heading.
        if (dccTransaction) {
            addDCCDescription(extraJson);
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }
        addSignature(extraJson, dccTransaction);
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        addAuthorizationCode(extraJson, dccTransaction);
        addOrderNo(dccTransaction);
        // In DCC mode the exchange rate source and date follow the authorization code and order
        // number.
        if (dccTransaction) {
            addExchangeInfo(extraJson);
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }
        addDateAndHour(dccTransaction);
        addProvider(dccTransaction);
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        addThankYouLine(dccTransaction);
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetSuperFormEndLine(printer));
        } else {
            // extra blank lines at the end of the printout
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }

        // Only the original printout queues PosnetCardConfirmPrint. PosnetAppConfirmPrint is
        // always the last command.
        if (!copy) {
            commands.add(new PosnetCardConfirmPrint(printer, info, order, type));
        }
        commands.add(new PosnetAppConfirmPrint(printer, order, type));
        // The printout is carried by the commands list, not by the return value.
        return null;
    }

    /**
     * Picks the centred heading used by addTransactionAmount. VOID shares the sale wording, CANCEL
     * uses the error text, and any other type falls back to sale. Each call passes the resource,
     * the DCC flag and an English wording to getStringInCorrectLanguage.
     */
    @Override
    public String getTransactionDescription(boolean dccMode) {
        switch (transactionType) {
            case SALE:
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, dccMode, "SALE");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_refund, dccMode, "REFUND");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_error, dccMode, "TRANSACTION REJECTED");
            default:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, dccMode, "SALE");
        }
    }

    /**
     * Only called in DCC mode. Each block is preceded by a blank line and is queued only when its
     * key holds a non-empty string.
     */
    public void addDCCDescription(JSONObject extraInfo) {
        if (extraInfo != null) {
            try {
                // A non-empty dcc_text_1 prints a fixed two-line text rather than the key's value.
                // dcc_text_2 is printed as received.
                if (extraInfo.has("dcc_text_1") && !TextUtils.isEmpty(extraInfo.getString("dcc_text_1"))) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
                    splitText("THIS CURRENCY CONVERSION SERVICE IS\nPROVIDED BY ESERVICE");
                }
                if (extraInfo.has("dcc_text_2") && !TextUtils.isEmpty(extraInfo.getString("dcc_text_2"))) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
                    splitText(extraInfo.getString("dcc_text_2"));
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }
        }
    }

    @Override
    public void addCopyOrOriginalText(boolean dccMode) {
        // copy true prints the client receipt heading and false prints the merchant receipt
        // heading. Both are padded to maxLength by PBLStringUtils.addSpacesAroundStrings.
        commands.add(new PosnetSuperFormLine(printer, formNumber, copy ? PBLStringUtils.addSpacesAroundStrings(getStringInCorrectLanguage(R.string.terminal_eservice_copy, dccMode, "CLIENT RECEIPT"), maxLength, true) : PBLStringUtils.addSpacesAroundStrings(getStringInCorrectLanguage(R.string.terminal_eservice_original, dccMode, "MERCHANT RECEIPT"), maxLength, true), type, true));
    }

    @Override
    public void addCardInfo(JSONObject extraInfo, boolean dccMode) {
        if (extraInfo != null) {
            try {
                if (extraInfo.has("PAN")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s   %s  **/**", extraInfo.getString("PAN"), getStringInCorrectLanguage(R.string.paymax_valid_to, dccMode, "Valid to")), type));
                }
                // Example: brand_name "VISA" with reader_used "CHIP" prints "VISA (CHIP)".
                // brand_name_extra is printed only on this branch, so it needs reader_used as
                // well.
                if (extraInfo.has("reader_used") && extraInfo.has("brand_name")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s (%s)", extraInfo.getString("brand_name"), extraInfo.getString("reader_used")), type));
                    if (extraInfo.has("brand_name_extra")) {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, extraInfo.getString("brand_name_extra"), type));
                    }
                } else if (extraInfo.has("brand_name")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, extraInfo.getString("brand_name"), type));
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }
        } else {
            // Without JSON only the PAN from info is printed, and no brand line is added.
            if (info != null && !TextUtils.isEmpty(info.getPan())) {
                commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s   %s  **/**", info.getPan(), getStringInCorrectLanguage(R.string.paymax_valid_to, dccMode, "Valid to")), type));
            }
        }
    }

    @Override
    public void addExchangeInfo(JSONObject extraInfo) {
        if (extraInfo != null) {
            try {
                if (extraInfo.has("exchange_info")) {
                    splitText(extraInfo.getString("exchange_info"), true);
                } else {
                    if (protocol != null) {
                        splitText(String.format("Exchange rate is based on eService\nRate as at Date: %s", DATE_FORMAT_DATE.format(info.getTransactionDate())), false);
                    }
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }
        } else {
            if (protocol != null) {
                splitText(String.format("Exchange rate is based on eService\nRate as at Date: %s", DATE_FORMAT_DATE.format(info.getTransactionDate())), false);
            }
        }
    }

    @Override
    public void addDCCText(JSONObject extraInfo) {
        try {
            if (extraInfo != null) {
                // The rate line reads "LABEL: 1 <location currency> =" followed by "<rate>
                // <transaction currency>". For example, location PLN, rate "0.2300" and
                // transaction currency EUR print "EXCHANGE RATE: 1 PLN =" and then "0.2300 EUR"
                // when no label is supplied.
                if (extraInfo.has("transaction_currency")) {
                    if (extraInfo.has("currency_exchange_rate_label") && extraInfo.has("currency_exchange_rate")) {
                        splitText(String.format("%s: 1 %s =\n%s %s", extraInfo.getString("currency_exchange_rate_label"), location.getCurrency(), extraInfo.getString("currency_exchange_rate"), extraInfo.getString("transaction_currency")), false);
                    } else if (extraInfo.has("currency_exchange_rate")) {
                        splitText(String.format("%s: 1 %s =\n%s %s", "EXCHANGE RATE", location.getCurrency(), extraInfo.getString("currency_exchange_rate"), extraInfo.getString("transaction_currency")), false);
                    }
                }
                // The markup text and its value go on separate lines. The presence of mark_up_info
                // alone adds the fixed disclaimer, whatever its value.
                if (extraInfo.has("mark_up_value") && extraInfo.has("mark_up_text")) {
                    splitText(String.format("%s\n%s", extraInfo.getString("mark_up_text"), extraInfo.getString("mark_up_value")), false);
                }
                if (extraInfo.has("mark_up_info")) {
                    splitText("*MARKUP IS SHOWN AS A % AGAINST THE\nEXCHANGE RATE PUBLISHED BY THE\nEUROPEAN CENTRAL BANK FOR REFERENCE\nONLY.", false);
                }
            }
        } catch (Exception ex) {
            Log.e("PosnetCardeService", ex.toString(), ex);
        }
    }

    @Override
    public void addSignature(JSONObject extraInfo, boolean dccMode) {
        if (transactionType == PaymentTerminalTransactionType.SALE) {
            // With no JSON, or no cardholder_authorization_enum, the receipt says no signature is
            // required.
            if (extraInfo == null) {
                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dccMode, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                return;
            }
            try {
                if (!extraInfo.has("cardholder_authorization_enum")) {
                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dccMode, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                } else {
                    // An enum name that PaymentTerminalAuthorizationText does not contain makes
                    // valueOf throw, which is logged, and no signature text is printed.
                    PaymentTerminalAuthorizationText authorizationText = PaymentTerminalAuthorizationText.valueOf(extraInfo.getString("cardholder_authorization_enum"));
                    switch (authorizationText) {
                        case PIN_VERIFIED:
                            // Only the PeP terminal protocol gets the longer "PIN IS CORRECT" text
                            // with the account line. Other protocols print just "PIN CODE
                            // VERIFIED".
                            if (protocol == Device.TerminalProtocol.PeP) {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct), dccMode, "Please charge my account\nPIN IS CORRECT"));
                            } else {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), dccMode, "PIN CODE VERIFIED"));
                            }
                            break;
                        case PASSWORD_VERIFIED:
                            splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_password_correct), dccMode, "Please charge my account\nPASSWORD IS CORRECT"));
                            break;
                        case SIGNATURE:
                            // Only the original printout gets the blank signature area. The copy
                            // states that no signature is required.
                            if (copy) {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dccMode, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                            } else {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_signature), dccMode, "Please charge my account\n\n\n------------\nSIGNATURE"));
                            }
                            break;
                        case SIGNATURE_NOT_REQUIRED:
                            splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dccMode, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }

        } else if (transactionType == PaymentTerminalTransactionType.REFUND) {
            if (extraInfo == null) {
                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dccMode, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                return;
            }
            try {
                if (!extraInfo.has("cardholder_authorization_enum")) {
                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dccMode, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                } else {
                    PaymentTerminalAuthorizationText authorizationText = PaymentTerminalAuthorizationText.valueOf(extraInfo.getString("cardholder_authorization_enum"));
                    // The refund switch has no PASSWORD_VERIFIED case, so that value prints no
                    // signature text on refunds.
                    switch (authorizationText) {
                        case PIN_VERIFIED:
                            if (protocol == Device.TerminalProtocol.PeP) {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct_refund), dccMode, "Please credit my account\nPIN IS CORRECT"));
                            } else {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), dccMode, "PIN CODE VERIFIED"));
                            }
                            break;
                        case SIGNATURE:
                            if (copy) {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dccMode, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                            } else {
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_signature_refund), dccMode, "Please credit my account\n\n\n------------\nSIGNATURE"));
                            }
                            break;
                        case SIGNATURE_NOT_REQUIRED:
                            splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dccMode, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
            }

        } else if (transactionType == PaymentTerminalTransactionType.VOID) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, getStringInCorrectLanguage(R.string.terminal_eservice_sale_void_transaction, dccMode, "TRANSACTION VOIDED"), type));
        }
    }

    @Override
    public void addTransactionAmount(JSONObject extraInfo, boolean dccMode) {
        if (info == null || extraInfo == null)
            return;

        try {
            // The VOID heading and the voided receipt number are printed only for VOID
            // transactions whose JSON carries transaction_voided_no.
            if (extraInfo.has("transaction_voided_no") && transactionType == PaymentTerminalTransactionType.VOID) {
                commands.add(new PosnetSuperFormLine(printer, formNumber, getStringInCorrectLanguage(R.string.terminal_eservice_sale_void, dccMode, "VOID"), type, true));
                commands.add(new PosnetSuperFormLine(printer, formNumber, String.format(Locale.getDefault(), "%s %s", getStringInCorrectLanguage(R.string.terminal_eservice_sale_void_transaction_no, dccMode, "FOR RECEIPT NO.:"), extraInfo.getString("transaction_voided_no")), type));
            }
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(getTransactionDescription(dccMode), maxLength, true), type, true));
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
            // The amount in the location currency is shown only in DCC mode and only when both
            // keys exist. It uses two decimals in the default locale, for example 12.5 becomes
            // "12.50 PLN", or "12,50 PLN" under a comma-decimal locale.
            if (extraInfo.has("transaction_currency") && dccMode && extraInfo.has("transaction_amount_in_terminal_currency")) {
                commands.add(new PosnetSuperFormLine(printer, formNumber, String.format(Locale.getDefault(), "%s: %.2f %s", "TRANSACTION AMOUNT", extraInfo.getDouble("transaction_amount_in_terminal_currency"), location.getCurrency()), type));
            }
        } catch (JSONException e) {
            Log.e("PosnetCardeService", e.toString(), e);
        }
    }

    @Override
    public void addProvider(boolean dccMode) {
        // Prints the provider label with the protocol's company name on the next line, and nothing
        // when no protocol is known.
        if (protocol != null) {
            splitText(String.format("%s:\n%s", getStringInCorrectLanguage(R.string.paymax_confirmation_provider, dccMode, "PAYMENT SERVICE PROVIDER"), protocol.getCompanyName()), false);
        }
    }

    /**
     * Declared final so subclasses keep this selection order. The first match wins:
     * transaction_currency with transaction_amount, then terminal_currency with
     * transaction_amount, then info.getAmount() with the location currency. For example, amount
     * 10.5 in EUR prints "TOTAL TRANSACTION AMOUNT: 10.50 EUR", padded to maxLength.
     */
    public final void addTotalAmount(JSONObject extrainfo, boolean dccMode) {
        // Without info there is no amount source at all, so no total line is printed.
        if (info == null)
            return;

        if (extrainfo != null) {
            try {
                if (extrainfo.has("transaction_currency") && extrainfo.has("transaction_amount")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccMode, "TOTAL TRANSACTION AMOUNT"), extrainfo.getDouble("transaction_amount"), extrainfo.getString("transaction_currency")), maxLength, true), type, true));
                } else if (extrainfo.has("terminal_currency") && extrainfo.has("transaction_amount")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccMode, "TOTAL TRANSACTION AMOUNT"), extrainfo.getDouble("transaction_amount"), extrainfo.getString("terminal_currency")), maxLength, true), type, true));
                } else {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccMode, "TOTAL TRANSACTION AMOUNT"), info.getAmount(), location.getCurrency()), maxLength, true), type, true));
                }
            } catch (JSONException ex) {
                Log.e("PosnetCardeService", ex.toString(), ex);
                commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccMode, "TOTAL TRANSACTION AMOUNT"), info.getAmount(), location.getCurrency()), maxLength, true), type, true));
            }
        } else {
            commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dccMode, "TOTAL TRANSACTION AMOUNT"), info.getAmount(), location.getCurrency()), maxLength, true), type, true));
        }
    }
}

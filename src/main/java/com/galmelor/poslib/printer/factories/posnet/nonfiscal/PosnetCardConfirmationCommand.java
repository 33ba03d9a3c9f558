/*
 * Builds the command sequence for a card payment slip printed on a non-fiscal form. The
 * constructor stores its inputs and calls initMessage. That method picks the form number and line
 * width from the printer, parses the terminal's extra-info JSON, and derives the English flag and
 * terminal protocol from it. It then appends status, form-start, content and closing commands to
 * the shared commands list in slip order. Each add* helper appends zero or more lines to that
 * list, reading JSON keys when JSON exists and falling back to PaymentTerminalInfo fields when it
 * is null, while splitText wraps long text to maxLength.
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
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetSetCutterCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A print command whose content is built once, in the constructor, into the commands list that
 * getCommands hands out; initMessage itself returns null as the message.
 */
public class PosnetCardConfirmationCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

    // Data

    protected List<AbstractCommand> commands;
    /**
     * Resolved in initMessage, from the JSON key terminal_protocol or else from info. It stays
     * null when neither yields one, which suppresses the provider and generated exchange-rate
     * lines and sends the PIN-verified cases to their short branch.
     */
    protected Device.TerminalProtocol protocol;

    protected final POSlibApp context;
    protected final Location location;

    protected final PaymentTerminalInfo info;
    protected final PaymentTerminalTransactionType transactionType;
    /**
     * True for the cardholder copy. The copy prints COPY instead of ORIGINAL, shows the
     * no-signature text instead of a signature area for SIGNATURE transactions, and skips the
     * PosnetCardConfirmPrint command at the end.
     */
    protected final boolean copy;

    /**
     * Shared by the date, hour and exchange-rate lines; the fixed patterns and English locale keep
     * the output independent of the device locale.
     */
    protected static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    protected static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    // Parameters

    protected int formNumber = 711;
    /**
     * Characters per printed line; every centered, padded or wrapped line is sized to this width.
     * Together with formNumber it starts at 711 and 38. initMessage keeps those values for
     * POSNET_P printers and for others without the old-format mode, and switches to 183 and 28
     * only when that mode is supported, before any line is built.
     */
    protected int maxLength = 38;

    /**
     * Every field is assigned before initMessage runs, because initMessage and its helpers read
     * printer, info, location, context, copy, order and transactionType; calling it earlier would
     * build the slip from unset fields.
     */
    public PosnetCardConfirmationCommand(Printer printer, POSlibApp context,
                                         PaymentTerminalTransactionType transactionType, Location location,
                                         Order order, PaymentTerminalInfo info, boolean copy) {
        // Only SALE maps to the confirmation print type; REFUND, VOID, CANCEL and any other type
        // are tagged as canceled, and this type is passed on to every line built later.
        super(printer, transactionType == PaymentTerminalTransactionType.SALE ? OrderPrintType.credit_card_confirmation : OrderPrintType.credit_card_canceled);

        this.printer = printer;
        this.info = info;
        this.location = location;
        this.context = context;
        this.copy = copy;
        this.order = order;
        this.transactionType = transactionType;

        // The returned value is null; what matters is the side effect of filling commands.
        message = initMessage();
    }

    /**
     * Picks the richest authorization format the JSON allows. With all four keys, e.g. code
     * 123456, card type C, authorization type A and subject type S, it prints "AUTHORIZATION CODE:
     * 123456 (C) (AS)". Then it may add the cryptogram line and the reference and one-time-code
     * lines. Without JSON it falls back to the auth and transaction codes in info.
     */
    public void addAuthorizationCode(JSONObject jsonObject, boolean forceEnglish) {
        if (jsonObject != null) {
            try {

                if (jsonObject.has("authorization_type") && jsonObject.has("authorization_code")
                        && jsonObject.has("card_authorization_type") && jsonObject.has("subject_authorization_type")) {

                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s (%s) (%s%s)", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, forceEnglish, "AUTHORIZATION CODE"), jsonObject.getString("authorization_code"), jsonObject.getString("card_authorization_type"), jsonObject.getString("authorization_type"), jsonObject.getString("subject_authorization_type")), type));

                } else if (jsonObject.has("authorization_type") && jsonObject.has("authorization_code")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: (%s) %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, forceEnglish, "AUTHORIZATION CODE"), jsonObject.getString("authorization_type"), jsonObject.getString("authorization_code")), type));
                } else if (jsonObject.has("authorization_code")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, forceEnglish, "AUTHORIZATION CODE"), jsonObject.getString("authorization_code")), type));
                }

                // The cryptogram value is labelled by emv_type when present, otherwise by the
                // fixed label TC.
                if (jsonObject.has("AC")) {
                    if (jsonObject.has("emv_type")) {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", jsonObject.getString("emv_type"), jsonObject.getString("AC")), type));
                    } else {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", "TC", jsonObject.getString("AC")), type));
                    }
                }

                if (jsonObject.has("blik_ref")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", "RC", jsonObject.getString("blik_ref")), type));
                }

                // The code type is appended in parentheses only when both keys are present.
                if (jsonObject.has("blik_otc") && jsonObject.has("blik_otc_type")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s (%s)", "OTC", jsonObject.getString("blik_otc"), jsonObject.getString("blik_otc_type")), type));
                } else if (jsonObject.has("blik_otc")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", "OTC", jsonObject.getString("blik_otc")), type));
                }

            } catch (Exception exc) {
                // A JSON read error stops the rest of this block, but lines already appended stay
                // in commands.
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        } else {
            // With neither JSON nor info nothing is printed; blank codes are skipped one by one.
            if (info != null) {
                if (!TextUtils.isEmpty(info.getAuthCode())) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, forceEnglish, "AUTHORIZATION CODE"), info.getAuthCode()), type));
                }
                if (!TextUtils.isEmpty(info.getTransactionCode())) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", "TC", info.getTransactionCode()), type));
                }
            }
        }
    }

    public void addCardInfo(JSONObject jsonObject, boolean forceEnglish) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("reader_used") && jsonObject.has("brand_name")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s (%s)", jsonObject.getString("brand_name"), jsonObject.getString("reader_used")), type));

                    if (jsonObject.has("brand_name_extra")) {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, jsonObject.getString("brand_name_extra"), type));
                    }
                } else if (jsonObject.has("brand_name")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, jsonObject.getString("brand_name"), type));
                }

                if (jsonObject.has("PAN")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s   %s  **/**", jsonObject.getString("PAN"), getStringInCorrectLanguage(R.string.paymax_valid_to, forceEnglish, "Valid to")), type));
                }

            } catch (Exception exc) {
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        } else {
            // The fallback path has no brand data, so only the PAN line from info can appear.
            if (info != null && !TextUtils.isEmpty(info.getPan())) {
                commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s   %s  **/**", info.getPan(), getStringInCorrectLanguage(R.string.paymax_valid_to, forceEnglish, "Valid to")), type));
            }
        }
    }

    /**
     * The label is centered to maxLength and passed with the extra true flag that the transaction
     * description and amount lines also use.
     */
    public void addCopyOrOriginalText(boolean forceEnglish) {
        if (copy) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(getStringInCorrectLanguage(R.string.paymax_confirmation_client_copy, forceEnglish, "COPY"), maxLength, true), type, true));
        } else {
            commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(getStringInCorrectLanguage(R.string.paymax_confirmation_original, forceEnglish, "ORIGINAL"), maxLength, true), type, true));
        }
    }

    /**
     * Adds the currency-conversion block; initMessage calls it only when English is forced, so its
     * labels come from JSON or fixed English text. The amount and rate lines need
     * transaction_currency, and the amount is printed with two decimals in the device locale next
     * to the location currency.
     */
    public void addDCCText(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("transaction_currency")) {
                    if (jsonObject.has("transaction_amount_in_terminal_currency")) {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, String.format(Locale.getDefault(), "%s: %.2f %s", "TRANSACTION AMOUNT", jsonObject.getDouble("transaction_amount_in_terminal_currency"), location.getCurrency()), type));
                    }

                    if (jsonObject.has("currency_exchange_rate_label") && jsonObject.has("currency_exchange_rate")) {
                        // Reads as one unit of the location currency equals the rate in the
                        // transaction currency. E.g. location PLN, rate 0.2315 and currency EUR
                        // give "EXCHANGE RATE: 1 PLN = 0.2315 EUR", wrapped without padding.
                        splitText(String.format("%s: 1 %s = %s %s", jsonObject.getString("currency_exchange_rate_label"), location.getCurrency(), jsonObject.getString("currency_exchange_rate"), jsonObject.getString("transaction_currency")), false);
                    } else if (jsonObject.has("currency_exchange_rate")) {
                        splitText(String.format("%s: 1 %s = %s %s", "EXCHANGE RATE", location.getCurrency(), jsonObject.getString("currency_exchange_rate"), jsonObject.getString("transaction_currency")), false);
                    }
                }

                if (jsonObject.has("mark_up_value") && jsonObject.has("mark_up_text")) {
                    splitText(String.format("%s %s", jsonObject.getString("mark_up_text"), jsonObject.getString("mark_up_value")), false);
                }

                if (jsonObject.has("mark_up_info")) {
                    // Uses the one-argument splitText, so each wrapped line is centered, unlike
                    // the rate and mark-up lines.
                    splitText(jsonObject.getString("mark_up_info"));
                }

                // Each non-empty DCC text gets a blank line before it; an empty string is skipped
                // so no stray gap appears.
                if (jsonObject.has("dcc_text_1") && !TextUtils.isEmpty(jsonObject.getString("dcc_text_1"))) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
                    splitText(jsonObject.getString("dcc_text_1"));
                }

                if (jsonObject.has("dcc_text_2") && !TextUtils.isEmpty(jsonObject.getString("dcc_text_2"))) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
                    splitText(jsonObject.getString("dcc_text_2"));
                }
            } catch (Exception exc) {
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        }
    }

    /**
     * Skipped entirely when no transaction date is known; otherwise the same date feeds both the
     * date and the hour formatter.
     */
    public void addDateAndHour(boolean forceEnglish) {
        if (info != null && info.getTransactionDate() != null) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_date, forceEnglish, "DATE"), DATE_FORMAT_DATE.format(info.getTransactionDate())), type));
            commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_hour, forceEnglish, "HOUR"), DATE_FORMAT_TIME.format(info.getTransactionDate())), type));
        }
    }

    /**
     * A supplied exchange_info text wins and is centered. Otherwise, only when a protocol is
     * known, a sentence naming the protocol's company and the transaction date from info is built
     * and wrapped without padding.
     */
    public void addExchangeInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("exchange_info")) {
                    splitText(jsonObject.getString("exchange_info"), true);
                } else if (protocol != null) {
                    splitText(String.format("Exchange rate is based on %s as at date: %s", protocol.getCompanyName(), DATE_FORMAT_DATE.format(info.getTransactionDate())), false);
                }
            } catch (Exception exc) {
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        } else {
            if (protocol != null) {
                splitText(String.format("Exchange rate is based on %s as at date: %s", protocol.getCompanyName(), DATE_FORMAT_DATE.format(info.getTransactionDate())), false);
            }
        }
    }

    /**
     * Prints TID, transaction number, MID and AID in that order. TID and MID come from info, and
     * the transaction number only from JSON. The AID comes from JSON when JSON exists and
     * otherwise from info, so a JSON without AID prints no AID even if info has one.
     */
    public void addMerchantInfo(JSONObject jsonObject, boolean forceEnglish) {
        if (info != null && !TextUtils.isEmpty(info.getPosid())) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, "TID: " + info.getPosid(), type));
        }

        try {
            if (jsonObject != null && jsonObject.has("transaction_number")) {
                commands.add(new PosnetSuperFormLine(printer, formNumber, getStringInCorrectLanguage(R.string.paymax_slip_no, forceEnglish, "TRANSACTION NO:") + " " + jsonObject.getString("transaction_number"), type));
            }
        } catch (Exception exc) {
            Log.e("PosnetCardConfirmation", exc.toString(), exc);
        }

        if (info != null && !TextUtils.isEmpty(info.getMid())) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, "MID: " + info.getMid(), type));
        }

        if (jsonObject != null) {
            try {
                if (jsonObject.has("AID")) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, "AID: " + jsonObject.getString("AID"), type));
                }
            } catch (Exception exc) {
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        } else {
            if (info != null && !TextUtils.isEmpty(info.getAid())) {
                commands.add(new PosnetSuperFormLine(printer, formNumber, "AID: " + info.getAid(), type));
            }
        }
    }

    /**
     * The order's transaction id is prefixed with "#"; without an order nothing is printed.
     */
    public void addOrderNo(boolean forceEnglish) {
        if (order != null) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, String.format("%s #%s", getStringInCorrectLanguage(R.string.paymax_order_no, forceEnglish, "ORDER NO:"), order.getTransactionId()), type));
        }
    }

    /**
     * Wrapped without centering, since the label plus company name can be longer than one line.
     */
    public void addProvider(boolean forceEnglish) {
        if (protocol != null) {
            splitText(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_provider, forceEnglish, "PAYMENT SERVICE PROVIDER"), protocol.getCompanyName()), false);
        }
    }

    /**
     * Chooses the cardholder-verification text from cardholder_authorization_enum, with charge
     * wording for SALE and credit wording for REFUND; other types print nothing here. A missing
     * key or missing JSON gives the no-signature text. An unknown enum name makes valueOf throw,
     * which is logged, and then no verification text is printed.
     */
    public void addSignature(JSONObject jsonObject, boolean forceEnglish) {
        if (transactionType == PaymentTerminalTransactionType.SALE) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("cardholder_authorization_enum")) {

                        PaymentTerminalAuthorizationText paymentTerminalAuthorizationText = PaymentTerminalAuthorizationText.valueOf(jsonObject.getString("cardholder_authorization_enum"));

                        switch (paymentTerminalAuthorizationText) {
                            case SIGNATURE:
                                if (!copy) {
                                    // Only the original gets the signature area, whose blank lines
                                    // come from splitText keeping the empty lines between
                                    // newlines; the copy gets the no-signature text.
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_signature), forceEnglish, "Please charge my account\n\n\n------------\nSIGNATURE"));
                                } else {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), forceEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                                }
                                break;
                            case SIGNATURE_NOT_REQUIRED:
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), forceEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                                break;
                            case PIN_VERIFIED:
                                // The charge sentence is used only when protocol equals the
                                // compared constant; any other protocol, including null, gets the
                                // short verified line.
                                if (protocol == Device.TerminalProtocol.PeP) {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct), forceEnglish, "Please charge my account\nPIN IS CORRECT"));
                                } else {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), forceEnglish, "PIN CODE VERIFIED"));
                                }
                                break;
                            case PASSWORD_VERIFIED:
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_password_correct), forceEnglish, "Please charge my account\nPASSWORD IS CORRECT"));
                                break;
                            default:
                                break;
                        }
                    } else {
                        splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), forceEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                    }
                } catch (Exception exc) {
                    Log.e("PosnetCardConfirmation", exc.toString(), exc);
                }
            } else {
                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), forceEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"));
            }
        } else if (transactionType == PaymentTerminalTransactionType.REFUND) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("cardholder_authorization_enum")) {

                        PaymentTerminalAuthorizationText paymentTerminalAuthorizationText = PaymentTerminalAuthorizationText.valueOf(jsonObject.getString("cardholder_authorization_enum"));

                        // This switch has no PASSWORD_VERIFIED case, so that value reaches default
                        // and prints nothing.
                        switch (paymentTerminalAuthorizationText) {
                            case SIGNATURE:
                                if (!copy) {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_signature_refund), forceEnglish, "Please credit my account\n\n\n------------\nSIGNATURE"));
                                } else {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), forceEnglish, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                                }
                                break;
                            case SIGNATURE_NOT_REQUIRED:
                                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), forceEnglish, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                                break;
                            case PIN_VERIFIED:
                                if (protocol == Device.TerminalProtocol.PeP) {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct_refund), forceEnglish, "Please credit my account\nPIN IS CORRECT"));
                                } else {
                                    splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), forceEnglish, "PIN CODE VERIFIED"));
                                }

                                break;
                            default:
                                break;
                        }
                    } else {
                        splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), forceEnglish, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                    }
                } catch (Exception exc) {
                    Log.e("PosnetCardConfirmation", exc.toString(), exc);
                }
            } else {
                splitText(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), forceEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"));
            }
        }
    }

    public void addThankYouLine(boolean forceEnglish) {
        // The resource is formatted with an empty string as its argument. The English text
        // replaces it only when English is forced.
        String thankYou = getStringInCorrectLanguage(String.format(context.getString(R.string.printing_print_epos_thank_you), ""), forceEnglish, "Thank you and we invite you again");

        // Text longer than maxLength is dropped rather than wrapped. Centering uses the base class
        // helper, which takes formNumber, instead of PBLStringUtils.
        if (thankYou.length() <= maxLength) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, PosnetAbstractCommand.addSpacesAroundStrings(thankYou, maxLength, formNumber), type));
        }
    }

    /**
     * Prints nothing when info is null. Amount and currency come from JSON when it has
     * transaction_amount with transaction_currency, or else with terminal_currency; otherwise
     * info's amount and the location currency are used. E.g. 12.5 and EUR give "AMOUNT: 12.50 EUR"
     * in an English-style locale, centered to maxLength.
     */
    public void addTransactionAmount(JSONObject jsonObject, boolean forceEnglish) {
        if (info != null) {
            if (jsonObject != null) {
                try {
                    // The voided-number line is printed only for VOID transactions and comes
                    // before the amount.
                    if (jsonObject.has("transaction_voided_no") && transactionType == PaymentTerminalTransactionType.VOID) {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s %s", getStringInCorrectLanguage(R.string.paymax_confirmation_voided_no, forceEnglish, "VOIDED TRANSACTION NO:"), jsonObject.getString("transaction_voided_no")), maxLength, true), type, true));
                    }
                    if (jsonObject.has("transaction_currency") && jsonObject.has("transaction_amount")) {
                        double amount = jsonObject.getDouble("transaction_amount");

                        commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, forceEnglish, "AMOUNT"), amount, jsonObject.getString("transaction_currency")), maxLength, true), type, true));
                    } else if (jsonObject.has("terminal_currency") && jsonObject.has("transaction_amount")) {
                        double amount = jsonObject.getDouble("transaction_amount");

                        commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, forceEnglish, "AMOUNT"), amount, jsonObject.getString("terminal_currency")), maxLength, true), type, true));
                    } else {
                        commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, forceEnglish, "AMOUNT"), info.getAmount(), location.getCurrency()), maxLength, true), type, true));
                    }
                } catch (JSONException exc) {
                    // Only JSONException is caught here. After logging, info's amount is printed
                    // so the slip still gets an amount line, and a voided-number line added before
                    // the failure stays.
                    Log.e("PosnetCardConfirmation", exc.toString(), exc);

                    commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, forceEnglish, "AMOUNT"), info.getAmount(), location.getCurrency()), maxLength, true), type, true));
                }
            } else {
                commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, forceEnglish, "AMOUNT"), info.getAmount(), location.getCurrency()), maxLength, true), type, true));
            }
        }
    }

    /**
     * Returns the field itself, so changes made by a caller alter the command sequence.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }

    /**
     * The caller has already resolved the localized text, so only the choice between the two is
     * made.
     */
    public String getStringInCorrectLanguage(String localeString, boolean forceEnglish, String englishString) {
        return forceEnglish ? englishString : localeString;
    }

    /**
     * The resource lookup happens only when English is not forced.
     */
    public String getStringInCorrectLanguage(int localeRId, boolean forceEnglish, String englishString) {
        return forceEnglish ? englishString : context.getString(localeRId);
    }

    /**
     * Gives the title number passed to PosnetSuperFormStart. Each listed type has one value for
     * English and one for localized slips, and unlisted types get the localized SALE value.
     */
    public int getTitle(boolean forceEnglish) {
        switch (transactionType) {
            case SALE:
                return forceEnglish ? 37 : 29;
            case REFUND:
                return forceEnglish ? 37 : 32;
            case VOID:
                return forceEnglish ? 38 : 33;
            case CANCEL:
                return forceEnglish ? 38 : 36;
            default:
                return 29;
        }
    }

    /**
     * The heading printed centered under the card info; unlisted types fall back to SALE.
     */
    public String getTransactionDescription(boolean forceEnglish) {
        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, forceEnglish, "SALE");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_refund, forceEnglish, "REFUND");
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_canceled, forceEnglish, "SALE VOIDED");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_error, forceEnglish, "TRANSACTION REJECTED");
            default:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, forceEnglish, "SALE");
        }
    }

    /**
     * The steps run in a fixed order: form size, JSON parse, English flag, protocol, then the
     * commands. Every add* helper reads formNumber, maxLength, protocol and commands, so these
     * must be set first.
     */
    @Override
    public String initMessage() {
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            formNumber = 711;
            maxLength = 38;
        } else {
            // Other protocols keep the defaults unless the printer supports the old non-fiscal
            // format, which switches to the narrower pair.
            if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
                formNumber = 183;
                maxLength = 28;
            }
        }
        JSONObject jsonObject = null;

        if (info != null) {
            if (info.getExtraInfo() != null) {
                try {
                    // A malformed extra-info string is logged and leaves jsonObject null, so every
                    // helper takes its info-only fallback.
                    jsonObject = new JSONObject(info.getExtraInfo());
                } catch (Exception exc) {
                    Log.e("PosnetCardConfirmation", exc.toString(), exc);
                }
            }
        }

        boolean forceEnglish = false;
        if (jsonObject != null) {
            try {
                if (jsonObject.has("dcc_transaction")) {
                    // A DCC transaction forces English text and also turns on the DCC and
                    // exchange-info blocks further down.
                    forceEnglish = jsonObject.getBoolean("dcc_transaction");
                }
            } catch (Exception exc) {
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        }

        if (jsonObject != null) {
            try {
                if (jsonObject.has("terminal_protocol")) {
                    // An unknown protocol name makes valueOf throw, and the catch leaves protocol
                    // null without consulting info.
                    protocol = Device.TerminalProtocol.valueOf(jsonObject.getString("terminal_protocol"));
                } else {
                    protocol = info.getProtocol();
                }
            } catch (Exception exc) {
                Log.e("PosnetCardConfirmation", exc.toString(), exc);
            }
        } else {
            if (info != null) {
                protocol = info.getProtocol();
            }
        }

        // A fresh list is created here, so calling initMessage again rebuilds the slip rather than
        // appending to it.
        commands = new LinkedList<>();

        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

        // Printers not using POSNET_P get a transaction cancel command and, further down, the form
        // start and end commands. POSNET_P prints bare lines and ends with three blank lines
        // instead.
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetTransactionCancelCommand(printer, type));
        }

        // Only SALE slips on a kiosk whose printer supports SHORT_RECEIPT_NO get a cutter command
        // with argument 0, queued before the form.
        if (transactionType == PaymentTerminalTransactionType.SALE && context.isPOSkiosk() && printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
            commands.add(new PosnetSetCutterCommand(printer, 0));
        }

        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetSuperFormStart(printer, getTitle(forceEnglish)));
        }

        addMerchantInfo(jsonObject, forceEnglish);

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        addCardInfo(jsonObject, forceEnglish);

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        commands.add(new PosnetSuperFormLine(printer, formNumber, PBLStringUtils.addSpacesAroundStrings(getTransactionDescription(forceEnglish), maxLength, true), type, true));

        addTransactionAmount(jsonObject, forceEnglish);

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        // The DCC block appears only on English-forced slips, between the amount and the signature
        // text.
        if (forceEnglish) {
            addDCCText(jsonObject);

            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }

        addSignature(jsonObject, forceEnglish);

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        // The exchange-info block is also limited to English-forced slips and sits between the
        // signature text and the authorization lines.
        if (forceEnglish) {
            addExchangeInfo(jsonObject);

            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }

        addAuthorizationCode(jsonObject, forceEnglish);

        addOrderNo(forceEnglish);

        addDateAndHour(forceEnglish);

        addProvider(forceEnglish);

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        addThankYouLine(forceEnglish);

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        addCopyOrOriginalText(forceEnglish);

        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetSuperFormEndLine(printer));
        } else {
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
            commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        }

        // The card confirmation print is queued only for the original; the app confirmation
        // command then closes every slip.
        if (!copy) {
            commands.add(new PosnetCardConfirmPrint(printer, info, order, type));
        }

        commands.add(new PosnetAppConfirmPrint(printer, order, type));

        return null;
    }

    /**
     * The default wrapping centers every resulting line.
     */
    public void splitText(String text) {
        splitText(text, true);
    }

    /**
     * Splits on newlines first; String.split keeps empty lines between newlines but drops trailing
     * empty ones. A line longer than maxLength prints its first maxLength characters, and the rest
     * goes to splitStringByNumbers, each returned piece becoming a line. E.g. with maxLength 28, a
     * 60-character line prints 28 characters, and the remaining 32 are passed on.
     */
    public void splitText(String text, boolean fillSpaces) {
        String[] lines = text.split("\n");
        for (String line : lines) {
            if (line.length() > maxLength) {
                // Pierwsza linia z napisem
                commands.add(new PosnetSuperFormLine(printer, formNumber, fillSpaces ? PBLStringUtils.addSpacesAroundStrings(line.substring(0, maxLength), maxLength, true) : line.substring(0, maxLength), type));

                // Rozbijam kolejne na pelna szerokosc
                for (String tempLine : PBLStringUtils.splitStringByNumbers(line.substring(maxLength), maxLength)) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, fillSpaces ? PBLStringUtils.addSpacesAroundStrings(tempLine, maxLength, true) : tempLine, type));
                }
            } else {
                // Short lines are printed as they are or centered, depending on fillSpaces; an
                // empty line still produces a line, which gives blank space on the slip.
                commands.add(new PosnetSuperFormLine(printer, formNumber, fillSpaces ? PBLStringUtils.addSpacesAroundStrings(line, maxLength, true) : line, type));
            }
        }
    }
}

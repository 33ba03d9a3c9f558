/*
 * Builds the list of Novitus printer commands that print a non-fiscal card payment confirmation
 * slip for a sale, refund, void or cancellation. The constructor stores the transaction data and
 * then calls initMessage. initMessage picks the layout, parses the terminal's extra JSON and
 * resolves the terminal protocol. It then appends the status, form-start, body-line, form-end and
 * confirmation commands to the shared commands list in print order. The add* helpers each append
 * their own lines to that list, using values from the JSON when it parsed and PaymentTerminalInfo
 * getters otherwise. A DCC transaction swaps the localized labels for fixed English text and adds
 * exchange-rate sections, and callers read the result through getCommands.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusCardConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusSetCutterCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusSetEmptyPaperCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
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

public class NovitusCardConfirmationCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {

    /**
     * Both formatters take the transaction date in addDateAndHour and addExchangeInfo, and they
     * use a fixed English locale. For example, a transaction at 14:05 on 3 March 2024 prints as
     * "14:05" and "03-03-2024".
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * location supplies the currency printed after fallback amounts and in the DCC exchange-rate
     * lines.
     */
    public Location location;
    /**
     * app resolves the localized string resources and tells initMessage whether the device runs as
     * a kiosk.
     */
    public POSlibApp app;
    public PaymentTerminalTransactionType transactionType;
    /**
     * When isCopy is true the slip says COPY, the signature box is replaced by the "signature not
     * required" text, and no NovitusCardConfirmPrint command is queued.
     */
    public boolean isCopy;
    public PaymentTerminalInfo terminalInfo;

    /**
     * Commands are appended in the exact order they must reach the printer. The list stays null
     * until initMessage runs.
     */
    public List commands;
    /**
     * These layout defaults apply to the standard form. initMessage replaces all four values for
     * the old non-fiscal format or for thermal printers, before any command is built from them.
     */
    public int marginLeft = 200;
    public int marginTop = 0;
    public int lineOffset = 0;
    /**
     * The terminal protocol is resolved in initMessage. It selects the PeP wording of the PIN
     * text, and it supplies the company name for the provider and exchange-rate lines. When it
     * cannot be resolved it stays null.
     */
    public Device.TerminalProtocol terminalProtocol;
    public int lineWidth = 38;

    /**
     * The no-argument constructor sets no fields and never calls initMessage, so getCommands
     * returns null on an instance built this way.
     */
    public NovitusCardConfirmationCommand() {

    }

    public NovitusCardConfirmationCommand(Printer printer, POSlibApp app, PaymentTerminalTransactionType transactionType,
                                          Location location, Order order, PaymentTerminalInfo terminalInfo, boolean isCopy) {

        // The print type is chosen from the transaction type before any field is set. SALE maps to
        // credit_card_confirmation, and every other type, REFUND included, maps to
        // credit_card_canceled. The inherited type field is then passed to each command that
        // initMessage creates.
        super(printer, transactionType == PaymentTerminalTransactionType.SALE ?
                OrderPrintType.credit_card_confirmation : OrderPrintType.credit_card_canceled);

        // Every field that initMessage reads must be assigned before the call below, because it
        // reads them immediately.
        this.printer = printer;
        this.terminalInfo = terminalInfo;

        this.location = location;
        this.app = app;
        this.isCopy = isCopy;
        this.order = order;
        this.transactionType = transactionType;
        // initMessage returns null, so message ends up null. The real output of construction is
        // the commands list that initMessage fills.
        message = initMessage();
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    @Override
    public String initMessage() {

        // The layout must be set before the first command is constructed, because each command
        // copies marginLeft, marginTop and lineOffset when it is built. Under either condition the
        // slip uses a 31-character line instead of 38.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            this.marginLeft = 22;
            this.marginTop = 2;
            this.lineOffset = 14;
            this.lineWidth = 31;
        }

        boolean isEnglishInfo = false;
        JSONObject jTemp = null;

        // If extraInfo is missing or is not valid JSON, jTemp stays null. Every add* helper then
        // takes its fallback branch and reads from terminalInfo instead.
        if (terminalInfo != null && terminalInfo.getExtraInfo() != null) {
            try {
                jTemp = new JSONObject(terminalInfo.getExtraInfo());
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }
        }

        if (jTemp != null) {
            try {
                // DCC mode is on only when the "dcc_transaction" key exists and holds true. If the
                // value is not a boolean, getBoolean throws, the error is logged, and the slip
                // stays in the local language.
                isEnglishInfo = jTemp.has("dcc_transaction") && jTemp.getBoolean("dcc_transaction");
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }
        }

        if (jTemp != null) {
            try {
                // A "terminal_protocol" key in the JSON overrides the protocol reported by
                // terminalInfo. A name with no matching enum constant makes valueOf throw, the
                // error is logged, and terminalProtocol stays unset, which suppresses the provider
                // line and the PeP wording.
                if (jTemp.has("terminal_protocol")) {
                    terminalProtocol = Device.TerminalProtocol.valueOf(jTemp.getString("terminal_protocol"));
                } else {
                    terminalProtocol = terminalInfo.getProtocol();
                }
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }

        } else {
            if (this.terminalInfo != null) {
                terminalProtocol = terminalInfo.getProtocol();
            }
        }

        commands = new LinkedList<>();
        // The totalizers status command is always queued first, ahead of any form content.
        commands.add(new NovitusStatusTotalizersCommand(printer, order));

        // This applies only to a kiosk sale on a printer that supports SHORT_RECEIPT_NO. The
        // cutter and empty-paper settings are sent with false before the form starts.
        if (transactionType == PaymentTerminalTransactionType.SALE && app.isPOSkiosk() && printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
            commands.add(new NovitusSetCutterCommand(printer, false));
            commands.add(new NovitusSetEmptyPaperCommand(printer, false));
        }

        commands.add(new NovitusStartFormCommand(printer, marginLeft, marginTop, order, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        // The title line is passed through addSpacesAroundStrings at the full line width. This
        // constructor overload takes the text after the type, while the description line below
        // uses the overload with the text first and a trailing true.
        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, type, PBLStringUtils.addSpacesAroundStrings(getTransactionTitle(isEnglishInfo), lineWidth, false)));
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));

        // From here down, the slip order is fixed by the call sequence: merchant block, card
        // block, description and amount, optional DCC text, signature, optional exchange info,
        // then the codes, order number, date, provider, thank-you line and copy marker. Each block
        // is separated by an empty line.
        addMerchantInfo(jTemp, isEnglishInfo);

        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        addCardInfo(jTemp, isEnglishInfo);
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, PBLStringUtils.addSpacesAroundStrings(getTransactionDescription(isEnglishInfo), lineWidth, true), type, true));
        addTransactionAmount(jTemp, isEnglishInfo);
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));

        if (isEnglishInfo) {
            addDCCText(jTemp);
            commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        }

        addSignature(jTemp, isEnglishInfo);
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));

        if (isEnglishInfo) {
            addExchangeInfo(jTemp);
            commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        }

        addAuthorizationCode(jTemp, isEnglishInfo);
        addOrderNo(isEnglishInfo);
        addDateAndHour(isEnglishInfo);
        addProvider(isEnglishInfo);
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        addThankYouLine(isEnglishInfo);
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        addCopyOrOriginalText(isEnglishInfo);
        commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
        // The form is closed before the two confirmation commands. Those two follow the printed
        // form rather than adding lines to it.
        commands.add(new NovitusEndFormCommand(printer, order, marginLeft, type, AlertType.nonFiscalizationAlert));

        if (!isCopy) {
            // NovitusCardConfirmPrint, which receives terminalInfo, is queued only for the
            // original slip. NovitusAppConfirmPrint is queued for both the original and the copy.
            commands.add(new NovitusCardConfirmPrint(printer, terminalInfo, order, type));
        }

        commands.add(new NovitusAppConfirmPrint(printer, order, type));
        return null;
    }

    /**
     * Nothing is printed when terminalInfo is null. Otherwise the amount line follows this
     * priority: a JSON amount with "transaction_currency", then a JSON amount with
     * "terminal_currency", then terminalInfo.getAmount() with the location currency.
     */
    private void addTransactionAmount(JSONObject jTemp, boolean isEnglishInfo) {

        if (terminalInfo != null) {
            if (jTemp != null) {
                try {
                    // The voided-transaction number is printed only for a VOID and only when the
                    // JSON carries it. This label is joined with a space rather than a colon.
                    if (jTemp.has("transaction_voided_no") && transactionType == PaymentTerminalTransactionType.VOID) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s %s", getStringInCorrectLanguage(R.string.paymax_confirmation_voided_no, isEnglishInfo, "VOIDED TRANSACTION NO:"), jTemp.getString("transaction_voided_no")), lineWidth, true), type, true));
                    }

                    if (jTemp.has("transaction_currency") && jTemp.has("transaction_amount")) {
                        // getDouble throws JSONException when the value is not numeric. In that
                        // case the catch below prints the terminalInfo fallback instead. For
                        // example, an amount of 12.5 in EUR prints "AMOUNT: 12.50 EUR", and the
                        // default locale decides the decimal separator.
                        double transactionAmount = jTemp.getDouble("transaction_amount");
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglishInfo, "AMOUNT"), transactionAmount, jTemp.getString("transaction_currency")), lineWidth, true), type, true));
                    } else if (jTemp.has("terminal_currency") && jTemp.has("transaction_amount")) {
                        double transactionAmount = jTemp.getDouble("transaction_amount");
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglishInfo, "AMOUNT"), transactionAmount, jTemp.getString("terminal_currency")), lineWidth, true), type, true));
                    } else {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglishInfo, "AMOUNT"), terminalInfo.getAmount(), location.getCurrency()), lineWidth, true), type, true));
                    }

                } catch (JSONException e) {
                    Log.e("NovitusCardConfirmation", e.toString(), e);
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglishInfo, "AMOUNT"), terminalInfo.getAmount(), location.getCurrency()), lineWidth, true), type, true));
                }

            } else {
                commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                        PBLStringUtils.addSpacesAroundStrings(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglishInfo, "AMOUNT"), terminalInfo.getAmount(), location.getCurrency()), lineWidth, true), type, true));
            }
        }
    }

    /**
     * The order number comes from order.getTransactionId() after a '#' sign. It is skipped when no
     * order was passed.
     */
    private void addOrderNo(boolean isEnglishInfo) {
        if (order != null) {
            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                    String.format("%s #%s", getStringInCorrectLanguage(R.string.paymax_order_no, isEnglishInfo, "ORDER NO:"), order.getTransactionId()), type));
        }
    }

    private void addDateAndHour(boolean isEnglishInfo) {
        // Date and hour are printed as two separate lines from the same transaction timestamp.
        // Both lines are skipped when the date is null.
        if (terminalInfo != null && terminalInfo.getTransactionDate() != null) {
            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                    String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_date, isEnglishInfo, "DATE"), dateFormat.format(terminalInfo.getTransactionDate())), type));
            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                    String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_hour, isEnglishInfo, "HOUR"), timeFormat.format(terminalInfo.getTransactionDate())), type));
        }
    }

    /**
     * The cardholder-verification text is printed only for SALE and REFUND, so VOID and CANCEL
     * slips get no signature block. The switch reads the JSON "cardholder_authorization_enum", and
     * when that key is absent the "not required" text is used.
     */
    private void addSignature(JSONObject jTemp, boolean isEnglishInfo) {
        if (transactionType == PaymentTerminalTransactionType.SALE) {
            if (jTemp != null) {
                try {
                    if (jTemp.has("cardholder_authorization_enum")) {
                        // An enum name the code does not recognize makes valueOf throw. The catch
                        // below only logs it, so the slip then carries no verification text at
                        // all.
                        PaymentTerminalAuthorizationText enumCount = PaymentTerminalAuthorizationText.valueOf(jTemp.getString("cardholder_authorization_enum"));
                        switch (enumCount) {
                            case PIN_VERIFIED:
                                // For a verified PIN, PeP terminals print the two-line "charge my
                                // account / PIN is correct" text, and all other protocols print a
                                // single "PIN code verified" line.
                                if (terminalProtocol == Device.TerminalProtocol.PeP)
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_correct), isEnglishInfo, "Please charge my account\nPIN IS CORRECT"));
                                else
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_verified), isEnglishInfo, "PIN CODE VERIFIED"));
                                break;
                            case PASSWORD_VERIFIED:
                                splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_password_correct), isEnglishInfo, "Please charge my account\nPASSWORD IS CORRECT"));
                                break;
                            case SIGNATURE:
                                // A copy never shows the signature box. For example, the English
                                // SIGNATURE text splits on "\n" into five lines, two of them
                                // empty, which leaves blank space above the dashed rule for
                                // signing.
                                if (isCopy) {
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglishInfo, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                                } else {
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_signature), isEnglishInfo, "Please charge my account\n\n\n------------\nSIGNATURE"));
                                }

                                break;
                            case SIGNATURE_NOT_REQUIRED:
                                splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglishInfo, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                                break;
                        }
                    } else {
                        splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglishInfo, "Please charge my account\nSIGNATURE NOT REQUIRED"));
                    }
                } catch (Exception e) {
                    Log.e("NovitusCardConfirmation", e.toString(), e);
                }

            } else {
                splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglishInfo, "Please charge my account\nSIGNATURE NOT REQUIRED"));
            }
        } else if (transactionType == PaymentTerminalTransactionType.REFUND) {
            if (jTemp != null) {
                try {
                    if (jTemp.has("cardholder_authorization_enum")) {
                        PaymentTerminalAuthorizationText enumCount = PaymentTerminalAuthorizationText.valueOf(jTemp.getString("cardholder_authorization_enum"));
                        switch (enumCount) {
                            case PIN_VERIFIED:
                                if (terminalProtocol == Device.TerminalProtocol.PeP)
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_correct_refund), isEnglishInfo, "Please credit my account\nPIN IS CORRECT"));
                                else
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_verified), isEnglishInfo, "PIN CODE VERIFIED"));
                                break;
                            case SIGNATURE:
                                if (isCopy) {
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglishInfo, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                                } else {
                                    splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_signature_refund), isEnglishInfo, "Please credit my account\n\n\n------------\nSIGNATURE"));
                                }
                                break;
                            case SIGNATURE_NOT_REQUIRED:
                                splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglishInfo, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                                break;
                        }
                    } else {
                        splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglishInfo, "Please credit my account\nSIGNATURE NOT REQUIRED"));
                    }
                } catch (Exception e) {
                    Log.e("NovitusCardConfirmation", e.toString(), e);
                }

            } else {
                splitText(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglishInfo, "Please charge my account\nSIGNATURE NOT REQUIRED"));
            }
        }
    }

    /**
     * The provider line is printed only when a protocol was resolved. It goes through splitText
     * with false, so long company names wrap but are not passed through addSpacesAroundStrings.
     */
    private void addProvider(boolean isEnglishInfo) {

        if (terminalProtocol != null) {
            splitText(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_provider, isEnglishInfo, "PAYMENT SERVICE PROVIDER"), terminalProtocol.getCompanyName()), false);
        }

    }

    /**
     * When JSON exists, the authorization code is printed in the most detailed form whose keys are
     * all present. With codes "123", "X", "Y" and "Z" in card, authorization and subject order,
     * the full form prints "AUTHORIZATION CODE: 123 (X) (YZ)".
     */
    private void addAuthorizationCode(JSONObject jTemp, boolean isEnglishInfo) {

        if (jTemp != null) {
            try {
                if (jTemp.has("authorization_type") && jTemp.has("authorization_code") &&
                        jTemp.has("card_authorization_type") && jTemp.has("subject_authorization_type")) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            String.format("%s: %s (%s) (%s%s)", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglishInfo, "AUTHORIZATION CODE"),
                                    jTemp.getString("authorization_code"), jTemp.getString("card_authorization_type"), jTemp.getString("authorization_type"),
                                    jTemp.getString("subject_authorization_type")), type));
                } else {
                    if (jTemp.has("authorization_type") && jTemp.has("authorization_code")) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                String.format("%s: (%s) %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglishInfo, "AUTHORIZATION CODE"),
                                        jTemp.getString("authorization_type"), jTemp.getString("authorization_code")), type));
                    } else {
                        if (jTemp.has("authorization_code")) {
                            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                    String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglishInfo, "AUTHORIZATION CODE"),
                                            jTemp.getString("authorization_code")), type));
                        }
                    }
                }

                // The "AC" value is labelled with "emv_type" when that key is present, and with
                // "TC" otherwise.
                if (jTemp.has("AC")) {
                    if (jTemp.has("emv_type")) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                String.format("%s: %s", jTemp.getString("emv_type"), jTemp.getString("AC")), type));
                    }
                    else
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                String.format("%s: %s", "TC", jTemp.getString("AC")), type));
                }

                // These fixed labels are printed as-is and are not localized. "blik_otc_type" is
                // shown in parentheses only when present alongside "blik_otc".
                if (jTemp.has("blik_ref")) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            String.format("%s: %s", "RC", jTemp.getString("blik_ref")), type));
                }

                if (jTemp.has("blik_otc") && jTemp.has("blik_otc_type")) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            String.format("%s: %s (%s)", "OTC", jTemp.getString("blik_otc"), jTemp.getString("blik_otc_type")), type));
                } else {
                    if (jTemp.has("blik_otc")) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                String.format("%s: %s", "OTC", jTemp.getString("blik_otc")), type));
                    }
                }
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }

        } else {
            // Only this fallback path inserts an empty line before the codes. Each code is printed
            // only when TextUtils.isEmpty reports it as non-empty.
            if (terminalInfo != null) {
                commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));

                if (!TextUtils.isEmpty(terminalInfo.getAuthCode())) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglishInfo, "AUTHORIZATION CODE"), terminalInfo.getAuthCode()), type));
                }

                if (!TextUtils.isEmpty(terminalInfo.getTransactionCode())) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            String.format("%s: %s", "TC", terminalInfo.getTransactionCode()), type));
                }

            }
        }
    }

    private void addCardInfo(JSONObject jTemp, boolean isEnglishInfo) {
        if (jTemp != null) {
            try {
                // The reader is shown in parentheses after the brand only when both keys exist.
                // "brand_name_extra" is printed only in that case.
                if (jTemp.has("reader_used") && jTemp.has("brand_name")) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                            String.format("%s (%s)", jTemp.getString("brand_name"), jTemp.getString("reader_used")), type));

                    if (jTemp.has("brand_name_extra")) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                jTemp.getString("brand_name_extra"), type));
                    }
                } else {
                    if (jTemp.has("brand_name")) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset,
                                jTemp.getString("brand_name"), type));
                    }
                }

                if (jTemp.has("PAN")) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, String.format("%s   %s  **/**", jTemp.getString("PAN"),
                            getStringInCorrectLanguage(R.string.paymax_valid_to, isEnglishInfo, "Valid to")), type));
                }
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }
        } else {
            if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPan())) {
                commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, String.format("%s   %s  **/**", terminalInfo.getPan(),
                        getStringInCorrectLanguage(R.string.paymax_valid_to, isEnglishInfo, "Valid to")), type));
            }
        }
    }

    /**
     * Lines print in the order TID, transaction number, MID, AID. TID and MID always come from
     * terminalInfo. The AID comes from the JSON when one was parsed and from terminalInfo only
     * when it was not.
     */
    private void addMerchantInfo(JSONObject jTemp, boolean isEnglishInfo) {
        if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPosid())) {
            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, "TID: " + terminalInfo.getPosid(), type));
        }

        try {
            if (jTemp != null && jTemp.has("transaction_number")) {
                commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, getStringInCorrectLanguage(R.string.paymax_slip_no, isEnglishInfo, "TRANSACTION NO:") + " " + jTemp.getString("transaction_number"), type));
            }
        } catch (Exception e) {
            Log.e("NovitusCardConfirmation", e.toString(), e);
        }

        if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getMid())) {
            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, "MID: " + terminalInfo.getMid(), type));
        }

        if (jTemp != null) {
            try {
                if (jTemp.has("AID")) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, "AID: " + jTemp.getString("AID"), type));
                }
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }
        } else {
            if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getAid())) {
                commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, "AID: " + terminalInfo.getAid(), type));
            }
        }
    }

    /**
     * VOID and CANCEL share one title resource. REFUND has its own resource even though its
     * English text matches the sale title. Any other type falls back to the sale title.
     */
    private String getTransactionTitle(boolean isEnglishInfo) {

        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title, isEnglishInfo, "Transaction confirmation");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_refund, isEnglishInfo, "Transaction confirmation");
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_void, isEnglishInfo, "Cancellation confirmation");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_void, isEnglishInfo, "Cancellation confirmation");
            default:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title, isEnglishInfo, "Transaction confirmation");
        }
    }

    /**
     * CANCEL maps to the error resource, so a cancelled transaction is described as rejected
     * rather than as voided.
     */
    private String getTransactionDescription(boolean isEnglishInfo) {
        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, isEnglishInfo, "SALE");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_refund, isEnglishInfo, "REFUND");
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_canceled, isEnglishInfo, "SALE VOIDED");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_error, isEnglishInfo, "TRANSACTION REJECTED");
            default:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, isEnglishInfo, "SALE");
        }
    }

    /**
     * In DCC mode the English literal is returned and the resource is never read. Otherwise the
     * localized resource is returned and the literal is ignored.
     */
    private String getStringInCorrectLanguage(int resource, boolean isEnglishInfo, String textInEnglish) {

        if (isEnglishInfo) {
            return textInEnglish;
        } else {
            return app.getString(resource);
        }
    }

    /**
     * This overload takes text that has already been resolved, so callers such as addSignature and
     * addThankYouLine can call app.getString or format first and still get the same English
     * switch.
     */
    private String getStringInCorrectLanguage(String resource, boolean isEnglishInfo, String textInEnglish) {

        if (isEnglishInfo) {
            return textInEnglish;
        } else {
            return resource;
        }
    }

    private void addThankYouLine(boolean isEnglishInfo) {
        // The thank-you resource is formatted with an empty argument before the language choice is
        // made.
        String text = String.format(app.getString(R.string.printing_print_epos_thank_you), "");
        text = getStringInCorrectLanguage(text, isEnglishInfo, "Thank you and we invite you again");
        // The line is dropped entirely, not wrapped, when it exceeds the line width. For example,
        // the 33-character English text fits the 38-character layout but is omitted on the
        // 31-character one.
        if (text.length() <= lineWidth) {
            commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, PBLStringUtils.addSpacesAroundStrings(text, lineWidth, true), type));
        }
    }

    private void addCopyOrOriginalText(boolean isEnglishInfo) {

        String someText;

        if (isCopy) {
            someText = PBLStringUtils.addSpacesAroundStrings(getStringInCorrectLanguage(R.string.paymax_confirmation_client_copy, isEnglishInfo, "COPY"), lineWidth, true);
        } else {
            someText = PBLStringUtils.addSpacesAroundStrings(getStringInCorrectLanguage(R.string.paymax_confirmation_original, isEnglishInfo, "ORIGINAL"), lineWidth, true);
        }

        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, someText, type, true));
    }

    /**
     * This is called only in DCC mode. The exchange-rate lines need "transaction_currency", and
     * they are written as one unit of the location currency expressed in the transaction currency.
     * For example, rate "0.23" gives "EXCHANGE RATE: 1 PLN = 0.23 EUR".
     */
    private void addDCCText(JSONObject jTemp) {

        if (jTemp != null) {
            try {
                if (jTemp.has("transaction_currency")) {

                    if (jTemp.has("transaction_amount_in_terminal_currency")) {
                        commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, String.format(Locale.getDefault(), "%s: %.2f %s", "TRANSACTION AMOUNT", jTemp.getDouble("transaction_amount_in_terminal_currency"), location.getCurrency()), type));
                    }

                    if (jTemp.has("currency_exchange_rate_label") && jTemp.has("currency_exchange_rate")) {
                        splitText(String.format("%s: 1 %s = %s %s", jTemp.getString("currency_exchange_rate_label"), location.getCurrency(), jTemp.getString("currency_exchange_rate"), jTemp.getString("transaction_currency")), false);
                    } else {
                        if (jTemp.has("currency_exchange_rate")) {
                            splitText(String.format("%s: 1 %s = %s %s", "EXCHANGE RATE", location.getCurrency(), jTemp.getString("currency_exchange_rate"), jTemp.getString("transaction_currency")), false);
                        }
                    }
                }


                // The mark-up value and text print on one uncentered line. "mark_up_info" goes
                // through splitText with its default true flag.
                if (jTemp.has("mark_up_value") && jTemp.has("mark_up_text")) {
                    splitText(String.format("%s %s", jTemp.getString("mark_up_text"), jTemp.getString("mark_up_value")), false);
                }

                if (jTemp.has("mark_up_info")) {
                    splitText(jTemp.getString("mark_up_info"));

                }

                // Each extra DCC text gets a leading empty line and is printed only when
                // non-empty.
                if (jTemp.has("dcc_text_1") && !TextUtils.isEmpty(jTemp.getString("dcc_text_1"))) {
                    commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
                    splitText(jTemp.getString("dcc_text_1"));
                }

                if (jTemp.has("dcc_text_2") && !TextUtils.isEmpty(jTemp.getString("dcc_text_2"))) {
                    commands.add(new NovitusEmptyLineFormCommand(printer, marginLeft, type));
                    splitText(jTemp.getString("dcc_text_2"));
                }
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }

        }

    }

    /**
     * Verbatim "exchange_info" from the JSON takes precedence. Otherwise a sentence is built from
     * the protocol's company name and the transaction date, and it is printed only when a protocol
     * was resolved.
     */
    private void addExchangeInfo(JSONObject jTemp) {
        if (jTemp != null) {
            try {
                if (jTemp.has("exchange_info")) {
                    splitText(jTemp.getString("exchange_info"));
                } else {
                    if (terminalProtocol != null) {
                        splitText(String.format("Exchange rate is based on %s as at date: %s", terminalProtocol.getCompanyName(), dateFormat.format(terminalInfo.getTransactionDate())), false);
                    }
                }
            } catch (Exception e) {
                Log.e("NovitusCardConfirmation", e.toString(), e);
            }


        } else {
            if (terminalProtocol != null) {
                splitText(String.format("Exchange rate is based on %s as at date: %s", terminalProtocol.getCompanyName(), dateFormat.format(terminalInfo.getTransactionDate())), false);
            }
        }
    }

    /**
     * Most multi-line labels use this overload, which passes true so every line goes through
     * addSpacesAroundStrings.
     */
    private void splitText(String text) {
        splitText(text, true);
    }

    // Breaks text into printer lines of at most lineWidth characters, optionally centering each one
    private void splitText(String text, boolean upperCase) {

        // Splitting on "\n" gives one printer line per segment. Empty segments stay in the array
        // as empty lines, except trailing ones, which String.split drops.
        String[] texts = text.split("\n");

        for (String newText : texts) {

            // An over-long segment is cut at exactly lineWidth characters, and the remainder is
            // handed to splitStringByNumbers. For example, a 45-character segment at width 38
            // prints its first 38 characters, and the remaining 7 become the following line or
            // lines.
            if (newText.length() > lineWidth) {

                commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, upperCase ? PBLStringUtils.addSpacesAroundStrings(newText.substring(0, lineWidth), lineWidth, true) : newText.substring(0, lineWidth), type));

                for (String textAfterSpace : PBLStringUtils.splitStringByNumbers(newText.substring(lineWidth), lineWidth)) {
                    commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, upperCase ? PBLStringUtils.addSpacesAroundStrings(textAfterSpace, lineWidth, true) : textAfterSpace, type));
                }

            } else {
                commands.add(new NovitusFormLineCommand(printer, marginLeft, lineOffset, upperCase ? PBLStringUtils.addSpacesAroundStrings(newText, lineWidth, true) : newText, type));
            }
        }
    }


    /**
     * This returns the same list that initMessage filled. It is null when the no-argument
     * constructor was used.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }

}

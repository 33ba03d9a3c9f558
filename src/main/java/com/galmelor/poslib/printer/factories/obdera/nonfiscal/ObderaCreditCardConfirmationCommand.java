/*
 * Turns a card-terminal result into the text of a non-fiscal confirmation slip. The constructor
 * builds the text once and stores it in message, which is sent to the printer's /printNonFiscal
 * endpoint. initMessage parses the terminal's extra info as JSON, reads the dcc flag and the
 * terminal protocol from it, then calls the print helpers in a fixed order, each appending lines
 * to one ObdeRaNonFiscalPrintout. Most helpers prefer JSON fields and fall back to
 * PaymentTerminalInfo getters when there is no JSON; a dcc slip uses fixed English labels and
 * gains currency and exchange-rate blocks. If the printer's response can't be read and an order is
 * present, a non-fiscalization alert is shown.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.content.Context;
import android.text.Layout;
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
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the card-payment confirmation slip sent to the ObdeRa printer as a non-fiscal
 * printout. All fields are public and filled by the constructor, so initMessage depends on them
 * being set before it runs.
 */
public class ObderaCreditCardConfirmationCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {

    /**
     * Source of the amount, terminal IDs, PAN, transaction date and the raw extra-info JSON
     * string. If it is null, data is also null, so every block that reads it is skipped.
     */
    public PaymentTerminalInfo paymentTerminalInfo;
    /**
     * Read only for its currency: the fallback currency of the amount line and the home currency
     * in the DCC exchange-rate lines. It must be non-null whenever the amount falls back to
     * getAmount.
     */
    public Location location;
    /**
     * Resolves string resources. printThankYou and printSignature call getString even for dcc
     * slips, so a slip that reaches them needs a context.
     */
    public Context context;
    /**
     * Chooses the COPY or ORIGINAL footer, and for SIGNATURE authorization it replaces the
     * signature line with the not-required text.
     */
    public boolean clientCopy;
    public PaymentTerminalTransactionType transactionType;
    /**
     * Not set by the constructor; initMessage resolves it before any helper runs. printProvider,
     * the PIN wording and the exchange-rate line read it.
     */
    public Device.TerminalProtocol terminalProtocol;

    /**
     * 24-hour hour and minute for the HOUR line, for example 14:05.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * Two-digit day and month and a four-digit year, joined by hyphens. Used for the DATE line and
     * the exchange-rate date.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * Assigns every field that initMessage reads before calling it on the last line, so this
     * assignment order must stay ahead of the build.
     */
    public ObderaCreditCardConfirmationCommand(Printer printer, Context c, PaymentTerminalTransactionType transactionType,
                                                  Location currentLocation, Order o,
                                                  PaymentTerminalInfo transactionInfo, boolean copy) {
        super(printer, OrderPrintType.credit_card_confirmation);
        paymentTerminalInfo = transactionInfo;
        location = currentLocation;
        context = c;
        clientCopy = copy;
        this.transactionType = transactionType;
        // order is inherited from the base command; printOrderNumber and getOrder read it, so it
        // has to be set before initMessage runs.
        order = o;
        // The slip is built once. Changing fields later does not change message unless initMessage
        // is called and assigned again.
        message = initMessage();
    }

    /**
     * Leaves every field at its default and builds no message. A caller has to assign the fields
     * and call initMessage itself.
     */
    public ObderaCreditCardConfirmationCommand() {}

    /**
     * Returns the slip text, or an empty string if an exception escapes from any helper.
     */
    @Override
    public String initMessage() {

        try {

            // Stays null when there is no extra info or it isn't valid JSON. A null here sends
            // every helper to its PaymentTerminalInfo fallback.
            JSONObject data = null;
            
            if (paymentTerminalInfo != null && paymentTerminalInfo.getExtraInfo() != null) {
                try {
                    // A malformed extra-info string is logged and treated the same as having none.
                    data = new JSONObject(paymentTerminalInfo.getExtraInfo());
                } catch (Exception e) {
                    Log.e("ObderaCreditCard", e.toString(), e);
                }
            }


            // Starts false, and only a dcc_transaction value of true in the JSON changes it. As a
            // result dcc can be true only when data is non-null.
            boolean dcc = false;

            if (data != null) {
                try {
                    if (data.has("dcc_transaction"))
                        dcc = data.getBoolean("dcc_transaction");
                } catch (Exception e) {
                    Log.e("ObderaCreditCard", e.toString(), e);
                }
            }




            // The protocol name in the JSON wins over the terminal info's own protocol. An unknown
            // name makes valueOf throw, which is logged and leaves terminalProtocol unchanged
            // (null on a first build).
            if (data != null) {
                try {
                    if (data.has("terminal_protocol"))
                        terminalProtocol = Device.TerminalProtocol.valueOf(data.getString("terminal_protocol"));
                    else
                        terminalProtocol = paymentTerminalInfo.getProtocol();
                } catch (Exception e) {
                    Log.e("ObderaCreditCard", e.toString(), e);
                }

            } else if (paymentTerminalInfo != null) {
                terminalProtocol = paymentTerminalInfo.getProtocol();
            }


            // Each build gets a fresh random identifier, so rebuilding the same transaction
            // produces a printout with a different id.
            ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());

            // Normal-weight centered header. printAmount repeats the same description later as a
            // bold big title.
            printout.addLine( new ObdeRaNonFiscalLine(getTransactionDescription(dcc),
                    ObdeRaNonFiscalLine.Typeface.NORMAL,
                    Layout.Alignment.ALIGN_CENTER,
                    ObdeRaNonFiscalLine.FontSize.NORMAL));

            // Lines are appended in call order, so this sequence is the printed layout. Empty text
            // lines separate the blocks.
            printTerminalIds(data, dcc, printout);
            printout.addText("");
            printCardInfo(data, dcc, printout);
            printout.addText("");
            printAmount(data, dcc, printout);
            printout.addText("");

            // The converted amount, the exchange rate and the markup texts appear only on DCC
            // slips, between the amount and the signature.
            if (dcc) {
                printCurrencyInfo(data, printout);
                printout.addText("");
            }

            printSignature(data, dcc, printout);
            printout.addText("");

            if (dcc) {
                printExchangeRate(printout, data);
                printout.addText("");
            }

            // No empty lines are added between authorization, order number, date and time, and
            // provider, so they print as one block.
            printAuthorization(data, dcc, printout);

            printOrderNumber(dcc, printout);

            printDateTime(dcc, printout);

            printProvider(dcc, printout);

            printout.addText("");

            printThankYou(dcc, printout);

            printout.addText("");

            printCopyLabel(dcc, printout);

            // The built printout, turned into a string, becomes the message body the constructor
            // stores.
            return printout.build().toString();

        } catch (Exception e) {
            // An exception that reaches this point, such as a null transactionType hitting the
            // description switch, discards the whole slip rather than printing part of it.
            Log.e("ObdeRaCreditCard", e.toString(), e);
            return "";
        }
    }

    // DCC receipts are printed in English
    private String getStringInCorrectLanguage(String s, boolean dcc, String english) {
        if (dcc)
            return english;
        else
            return s;
    }

    /**
     * Touches context only on non-dcc slips. A dcc slip that goes through this overload never
     * resolves a resource.
     */
    private String getStringInCorrectLanguage(int s, boolean dcc, String english) {
        if (dcc)
            return english;
        else
            return context.getString(s);
    }

    /**
     * Prints the label, then # and the transaction id. On a dcc slip with id 123 this gives "ORDER
     * NO: #123". Nothing is printed without an order.
     */
    public final void printOrderNumber(boolean dcc, ObdeRaNonFiscalPrintout printout) {
        if (order != null) {
            printout.addText(String.format("%s #%s", getStringInCorrectLanguage(R.string.paymax_order_no, dcc, "ORDER NO:"), order.getTransactionId()));
        }
    }

    /**
     * With JSON, it prints one authorization-code line, the form chosen by which keys exist, then
     * the AC, RC and OTC lines. Without JSON, it prints the terminal info's auth and transaction
     * codes.
     */
    public final void printAuthorization(JSONObject data, boolean dcc, ObdeRaNonFiscalPrintout printout) {
        if (data != null) {
            try {

                // The fullest form needs all four keys. authorization_type and
                // subject_authorization_type are joined with no separator. Example on a dcc slip:
                // code 123456, card type C, types O and N give "AUTHORIZATION CODE: 123456 (C)
                // (ON)".
                if (data.has("authorization_type") && data.has("authorization_code")
                        && data.has("card_authorization_type") && data.has("subject_authorization_type")) {

                    printout.addText(String.format("%s: %s (%s) (%s%s)",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dcc, "AUTHORIZATION CODE"),
                            data.getString("authorization_code"),
                            data.getString("card_authorization_type"),
                            data.getString("authorization_type"),
                            data.getString("subject_authorization_type")));

                } else if (data.has("authorization_type") && data.has("authorization_code")) {
                    // With only a type and a code, the type comes first: "AUTHORIZATION CODE: (O)
                    // 123456".
                    printout.addText(String.format("%s: (%s) %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dcc, "AUTHORIZATION CODE"),
                            data.getString("authorization_type"),
                            data.getString("authorization_code")));
                } else if (data.has("authorization_code")) {
                    printout.addText(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dcc, "AUTHORIZATION CODE"),
                            data.getString("authorization_code")));
                }

                // The AC value is labelled with emv_type when the JSON has one, otherwise with the
                // fixed label TC.
                if (data.has("AC")) {
                    if (data.has("emv_type")) {
                        printout.addText(String.format("%s: %s", data.getString("emv_type"), data.getString("AC")));
                    }
                    else {
                        printout.addText(String.format("%s: %s", "TC", data.getString("AC")));
                    }
                }

                if (data.has("blik_ref")) {
                    printout.addText(String.format("%s: %s", "RC", data.getString("blik_ref")));
                }

                // The OTC type, when present, follows the code in parentheses, for example "OTC:
                // 777 (X)".
                if (data.has("blik_otc") && data.has("blik_otc_type")) {
                    printout.addText(String.format("%s: %s (%s)", "OTC", data.getString("blik_otc"),
                            data.getString("blik_otc_type")));
                } else if (data.has("blik_otc")) {
                    printout.addText(String.format("%s: %s", "OTC", data.getString("blik_otc")));
                }

            } catch (Exception e) {
                // The first failing key stops the remaining lines of this method, but lines
                // already added stay on the slip.
                Log.e("ObderaCreditCard", e.toString(), e);
            }
        }
        else if (paymentTerminalInfo != null) {
            if (!TextUtils.isEmpty(paymentTerminalInfo.getAuthCode())) {
                printout.addText(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, dcc, "AUTHORIZATION CODE"), paymentTerminalInfo.getAuthCode()));
            }

            // Printed under the same TC label that the JSON branch uses for AC when there is no
            // emv_type.
            if (!TextUtils.isEmpty(paymentTerminalInfo.getTransactionCode()))
                printout.addText(String.format("%s: %s",
                    "TC", paymentTerminalInfo.getTransactionCode()));
        }
    }

    /**
     * The footer is bold and centered. The label depends only on clientCopy and is English on dcc
     * slips.
     */
    public final void printCopyLabel(boolean dcc, ObdeRaNonFiscalPrintout printout) {
        String itemText = "";
        int res;
        String englishText ="";
        if (clientCopy) {
            res = R.string.paymax_confirmation_client_copy;
            englishText = "COPY";
        }
        else {
            res = R.string.paymax_confirmation_original;
            englishText = "ORIGINAL";
        }

        itemText = getStringInCorrectLanguage(res, dcc, englishText);

        printout.addStyledText(itemText, ObdeRaNonFiscalLine.Typeface.BOLD,
                    Layout.Alignment.ALIGN_CENTER,
                    ObdeRaNonFiscalLine.FontSize.NORMAL);
    }

    public final void printThankYou(boolean dcc, ObdeRaNonFiscalPrintout printout) {
        // Formats the resource with an empty argument, so its placeholder becomes empty text. This
        // is resolved even when dcc then discards it.
        String mesg =  String.format(context.getString(R.string.printing_print_epos_thank_you), "");
        printout.addText(getStringInCorrectLanguage(mesg, dcc, "Thank you and we invite you again"));
    }

    /**
     * Omitted entirely while the protocol is unresolved.
     */
    public final void printProvider(boolean dcc, ObdeRaNonFiscalPrintout printout) {
        if (terminalProtocol != null) {
            printout.addText(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_provider, dcc, "PAYMENT SERVICE PROVIDER"),
                    terminalProtocol.getCompanyName()));
        }
    }

    /**
     * The text depends on the transaction type, the cardholder_authorization_enum value and
     * clientCopy. VOID and CANCEL slips get no block. Multi-line texts go through printLines, so
     * embedded newlines become separate slip lines.
     */
    public final void printSignature(JSONObject data, boolean dcc, ObdeRaNonFiscalPrintout printout) {
        PaymentTerminalAuthorizationText content = null;

        if (transactionType == PaymentTerminalTransactionType.SALE) {
            // A sale with no JSON, or with JSON lacking the enum, is treated as signature not
            // required.
            if (data == null) {
                printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dcc, 
                        "Please charge my account\n" +
                                "SIGNATURE NOT REQUIRED"), printout);

                return;
            }
            else {
                try {
                    if (!data.has("cardholder_authorization_enum")) {
                        printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dcc, 
                                "Please charge my account\n" +
                                        "SIGNATURE NOT REQUIRED"), printout);

                        return;
                    }
                    else {
                        // An unrecognised enum name makes valueOf throw. The catch below logs it
                        // and the slip prints no authorization text.
                        content = PaymentTerminalAuthorizationText.valueOf(data.getString("cardholder_authorization_enum"));

                        switch (content) {
                            case SIGNATURE:
                                // The client copy never carries a signature line; only the
                                // merchant's original does.
                                if (clientCopy) {
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dcc, 
                                            "Please charge my account\n" +
                                                    "SIGNATURE NOT REQUIRED"), printout);
                                } else {
                                    // The run of three newlines becomes two empty lines above the
                                    // dashes, which leaves room for a handwritten signature.
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_signature), dcc, 
                                            "Please charge my account\n\n\n" +
                                                    "------------\n" +
                                                    "SIGNATURE"), printout);
                                }

                                break;
                            case SIGNATURE_NOT_REQUIRED:
                                printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature), dcc,
                                        "Please charge my account\n" +
                                                "SIGNATURE NOT REQUIRED"), printout);

                                break;
                            case PIN_VERIFIED:
                                // PeP terminals get the charge wording plus PIN IS CORRECT; other
                                // protocols print only PIN CODE VERIFIED.
                                if (terminalProtocol == Device.TerminalProtocol.PeP) {
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct), dcc, 
                                            "Please charge my account\nPIN IS CORRECT"), printout);
                                }
                                else {
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), dcc, "PIN CODE VERIFIED"), printout);
                                }

                                break;
                            // Handled only for sales. The refund switch has no case for this
                            // value, so a refund with PASSWORD_VERIFIED prints no authorization
                            // text.
                            case PASSWORD_VERIFIED:
                                printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_password_correct), dcc, 
                                        "Please charge my account\n" +
                                                "PASSWORD IS CORRECT"), printout);

                                break;
                        }

                    }

                } catch (Exception e) {
                    Log.e("ObderaCreditCard", e.toString(), e);
                }
            }
        }
        else if (transactionType == PaymentTerminalTransactionType.REFUND) {
            if (data != null) {
                try {
                    if (!data.has("cardholder_authorization_enum")) {
                        printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dcc,
                                "Please credit my account\n" +
                                "SIGNATURE NOT REQUIRED"), printout);

                        return;
                    }
                    else {

                        content = PaymentTerminalAuthorizationText.valueOf(data.getString("cardholder_authorization_enum"));

                        switch (content) {
                            case SIGNATURE:
                                if (clientCopy) {
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dcc,
                                            "Please credit my account\nSIGNATURE NOT REQUIRED"), printout);
                                } else {
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_signature_refund), dcc,
                                            "Please credit my account\n\n\n" +
                                                    "------------\n" +
                                                    "SIGNATURE"), printout);
                                }

                                break;
                            case SIGNATURE_NOT_REQUIRED:
                                printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dcc,
                                        "Please credit my account\n" +
                                        "SIGNATURE NOT REQUIRED"), printout);

                                break;
                            case PIN_VERIFIED:
                                if (terminalProtocol == Device.TerminalProtocol.PeP) {
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_correct_refund), dcc,
                                            "Please credit my account\nPIN IS CORRECT"), printout);
                                }
                                else {
                                    // Non-PeP refunds share the sale's PIN-verified resource.
                                    printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_pin_verified), dcc, "PIN CODE VERIFIED"), printout);
                                }

                                break;
                        }

                    }

                } catch (Exception e) {
                    Log.e("ObderaCreditCard", e.toString(), e);
                }
            } else {
                printLines(getStringInCorrectLanguage(context.getString(R.string.paymax_not_signature_refund), dcc, 
                        "Please charge my account\n" +
                                "SIGNATURE NOT REQUIRED"), printout);
            }
        }

    }

    /**
     * Splits on newlines and adds one line per piece. String.split keeps inner empty pieces but
     * drops trailing ones, so "x\n\n\n---" gives x, two empty lines and ---, while "x\n\n" gives
     * only x.
     */
    public final void printLines(String text, ObdeRaNonFiscalPrintout printout) {
        String[] lines = text.split("\n");

        for (String line : lines)
            printout.addText(line);
    }

    /**
     * Maps the transaction type to the header and title text. Types without their own case print
     * as SALE. A null type throws, and that failure surfaces in initMessage.
     */
    private String getTransactionDescription(boolean dcc) {

        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, dcc, "SALE");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_refund, dcc, "REFUND");
            case VOID:
                // VOID reads the canceled resource and CANCEL reads the error resource, so their
                // English forms are SALE VOIDED and TRANSACTION REJECTED.
                return getStringInCorrectLanguage(R.string.paymax_canceled, dcc, "SALE VOIDED");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_error, dcc, "TRANSACTION REJECTED");
            default:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, dcc, "SALE");
        }
    }

    /**
     * Always prints the description as a bold, big, centered title. After that, only when terminal
     * info exists, it prints an optional voided-transaction number and then one amount line.
     */
    public final void printAmount(JSONObject data, boolean dcc, ObdeRaNonFiscalPrintout printout) {

        String title = getTransactionDescription(dcc);

        printout.addStyledText(title, ObdeRaNonFiscalLine.Typeface.BOLD,
                Layout.Alignment.ALIGN_CENTER,
                ObdeRaNonFiscalLine.FontSize.BIG);

        if (paymentTerminalInfo != null) {
            if (data != null) {
                try {



                    // Printed only for VOID transactions, even if the JSON carries the key for
                    // other types.
                    if (data.has("transaction_voided_no") &&
                            transactionType == PaymentTerminalTransactionType.VOID) {
                        printout.addStyledText(String.format(Locale.getDefault(), "%s %s",
                                getStringInCorrectLanguage(R.string.paymax_confirmation_voided_no, dcc, "VOIDED TRANSACTION NO:"),
                                data.getString("transaction_voided_no")), ObdeRaNonFiscalLine.Typeface.BOLD,
                                Layout.Alignment.ALIGN_CENTER,
                                ObdeRaNonFiscalLine.FontSize.BIG);
                    }

                    // transaction_currency is preferred over terminal_currency, and both need
                    // transaction_amount. The amount uses two decimals in the default locale: 12.5
                    // with EUR gives "AMOUNT: 12.50 EUR", or "12,50" where the locale uses a
                    // comma.
                    if (data.has("transaction_currency") && data.has("transaction_amount")) {
                        double amount = data.getDouble("transaction_amount");

                        printout.addStyledText(String.format(Locale.getDefault(), "%s: %.2f %s",
                                getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dcc, "AMOUNT"),
                                amount, data.getString("transaction_currency")), ObdeRaNonFiscalLine.Typeface.BOLD,
                                Layout.Alignment.ALIGN_CENTER,
                                ObdeRaNonFiscalLine.FontSize.BIG);
                    }
                    else if (data.has("terminal_currency") && data.has("transaction_amount")) {
                        double amount = data.getDouble("transaction_amount");

                        printout.addStyledText(String.format(Locale.getDefault(), "%s: %.2f %s",
                                getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dcc, "AMOUNT"),
                                amount, data.getString("terminal_currency")), ObdeRaNonFiscalLine.Typeface.BOLD,
                                Layout.Alignment.ALIGN_CENTER,
                                ObdeRaNonFiscalLine.FontSize.BIG);
                    }
                    else {
                        // With no JSON currency, it falls back to the terminal info's amount and
                        // the location's currency.
                        printout.addStyledText(String.format(Locale.getDefault(), "%s: %.2f %s",
                                getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dcc, "AMOUNT"),
                                paymentTerminalInfo.getAmount(), location.getCurrency()), ObdeRaNonFiscalLine.Typeface.BOLD,
                                Layout.Alignment.ALIGN_CENTER,
                                ObdeRaNonFiscalLine.FontSize.BIG);
                    }
                } catch (JSONException e) {
                    // A JSONException, such as a non-numeric transaction_amount, still yields an
                    // amount line from the terminal info. Other exception types are not caught
                    // here and reach initMessage.
                    Log.e("ObderaCreditCard", e.toString(), e);

                    printout.addStyledText(String.format(Locale.getDefault(), "%s: %.2f %s",
                            getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dcc, "AMOUNT"),
                            paymentTerminalInfo.getAmount(), location.getCurrency()), ObdeRaNonFiscalLine.Typeface.BOLD,
                            Layout.Alignment.ALIGN_CENTER,
                            ObdeRaNonFiscalLine.FontSize.BIG);
                }
            }
            else {
                printout.addStyledText(String.format(Locale.getDefault(), "%s: %.2f %s",
                        getStringInCorrectLanguage(R.string.paymax_confirmation_amount, dcc, "AMOUNT"),
                        paymentTerminalInfo.getAmount(), location.getCurrency()), ObdeRaNonFiscalLine.Typeface.BOLD,
                        Layout.Alignment.ALIGN_CENTER,
                        ObdeRaNonFiscalLine.FontSize.BIG);
            }
        }
    }

    /**
     * Prints TID, transaction number, MID and AID in that order. The TID and MID always come from
     * the terminal info and are skipped when empty.
     */
    public final void printTerminalIds(JSONObject data, boolean dcc, ObdeRaNonFiscalPrintout printout) {
        if (paymentTerminalInfo != null) {
            if (!TextUtils.isEmpty(paymentTerminalInfo.getPosid())) {
                printout.addText(String.format("%s: %s", "TID", paymentTerminalInfo.getPosid()));
            }
        }

        try {
            if (data != null && data.has("transaction_number")) {
                // No colon is inserted here, because the label (for example "TRANSACTION NO:")
                // carries its own.
                printout.addText(String.format("%s %s",
                        getStringInCorrectLanguage(R.string.paymax_slip_no, dcc, "TRANSACTION NO:"), data.getString("transaction_number")));
            }
        } catch (Exception e) {
            Log.e("ObderaCreditCard", e.toString(), e);
        }

        if (paymentTerminalInfo != null) {
            if (!TextUtils.isEmpty(paymentTerminalInfo.getMid())) {
                printout.addText(String.format("%s: %s", "MID", paymentTerminalInfo.getMid()));
            }
        }

        // When JSON is present, AID comes only from it. The terminal info's AID is ignored then,
        // even if the JSON has no AID key.
        if (data != null) {
            try {
                if (data.has("AID")) {
                    printout.addText(String.format("%s: %s",
                            "AID", data.getString("AID")));
                }
            } catch (Exception e) {
                Log.e("ObderaCreditCard", e.toString(), e);
            }
        } else if (paymentTerminalInfo != null) {
            if (!TextUtils.isEmpty(paymentTerminalInfo.getAid())) {
                printout.addText(String.format("%s: %s", "AID", paymentTerminalInfo.getAid()));
            }
        }
    }

    /**
     * Takes its parameters in the reverse order of the other helpers. A JSON exchange_info text is
     * printed verbatim and centered; otherwise a line is built from the provider name and the
     * transaction date.
     */
    public final void printExchangeRate(ObdeRaNonFiscalPrintout printout, JSONObject data) {
        if (data != null) {
            try {
                if (data.has("exchange_info")) {
                    printout.addStyledText(data.getString("exchange_info"), ObdeRaNonFiscalLine.Typeface.NORMAL,
                            Layout.Alignment.ALIGN_CENTER,
                            ObdeRaNonFiscalLine.FontSize.NORMAL);
                }
                else if (terminalProtocol != null){

                    // The wording is fixed English, consistent with this method running only on
                    // dcc slips. A null transaction date makes format throw, which is logged
                    // below.
                    printout.addText(String.format("Exchange rate is based on %s as at date: %s", terminalProtocol.getCompanyName(),
                            dateFormat.format(paymentTerminalInfo.getTransactionDate())));
                }
            } catch (Exception e) {
                Log.e("ObderaCreditCard", e.toString(), e);
            }
        }
        else if (terminalProtocol != null){

            printout.addText(String.format("Exchange rate is based on %s as at date: %s", terminalProtocol.getCompanyName(),
                    dateFormat.format(paymentTerminalInfo.getTransactionDate())));
        }
    }

    /**
     * Date and hour come from the same transaction date, and both lines are skipped when that date
     * is missing.
     */
    public final void printDateTime(boolean dcc, ObdeRaNonFiscalPrintout printout) {
        if (paymentTerminalInfo != null && paymentTerminalInfo.getTransactionDate() != null) {
            printout.addText(String.format("%s: %s",
                    getStringInCorrectLanguage(R.string.paymax_confirmation_date, dcc, "DATE"), dateFormat.format(paymentTerminalInfo.getTransactionDate())));

            printout.addText(String.format("%s: %s",
                    getStringInCorrectLanguage(R.string.paymax_confirmation_hour, dcc, "HOUR"), timeFormat.format(paymentTerminalInfo.getTransactionDate())));
        }
    }

    /**
     * Called only on dcc slips, where data is always non-null. It prints the amount in the
     * location's currency, the rate, the markup and the free DCC texts.
     */
    public final void printCurrencyInfo(JSONObject data, ObdeRaNonFiscalPrintout printout) {
        if (data != null) {
            try {

                // The converted-amount and rate lines need transaction_currency; the markup and
                // DCC text lines below do not.
                if (data.has("transaction_currency")) {

                    if (data.has("transaction_amount_in_terminal_currency")) {
                        printout.addText(String.format(Locale.getDefault(), "%s: %.2f %s",
                                "TRANSACTION AMOUNT", data.getDouble("transaction_amount_in_terminal_currency"),
                                location.getCurrency()));
                    }

                    // A JSON label replaces "EXCHANGE RATE", and the rate is printed as the raw
                    // string. Location currency PLN, rate 4.3 and EUR give "EXCHANGE RATE: 1 PLN =
                    // 4.3 EUR".
                    if (data.has("currency_exchange_rate_label") && data.has("currency_exchange_rate")) {
                        printout.addText(String.format("%s: 1 %s = %s %s",
                                data.getString("currency_exchange_rate_label"),
                                location.getCurrency(), data.getString("currency_exchange_rate"), data.getString("transaction_currency")));
                    } else if (data.has("currency_exchange_rate")) {
                        printout.addText(String.format("%s: 1 %s = %s %s",
                                "EXCHANGE RATE",
                                location.getCurrency(), data.getString("currency_exchange_rate"), data.getString("transaction_currency")));
                    }


                }

                // Prints the markup text, a space, then the value, and only when both keys exist.
                if (data.has("mark_up_value") && data.has("mark_up_text")) {
                    printout.addText(String.format("%s %s", data.getString("mark_up_text"), data.getString("mark_up_value")));
                }

                if (data.has("mark_up_info")) {
                    printout.addText(data.getString("mark_up_info"));
                }

                // Each non-empty free text is preceded by an empty line and split on its newlines.
                if (data.has("dcc_text_1") && !TextUtils.isEmpty(data.getString("dcc_text_1"))) {
                    printout.addText("");
                    printLines(data.getString("dcc_text_1"), printout);
                }

                if (data.has("dcc_text_2") && !TextUtils.isEmpty(data.getString("dcc_text_2"))) {
                    printout.addText("");
                    printLines(data.getString("dcc_text_2"), printout);
                }

            } catch (Exception e) {
                Log.e("ObderaCreditCard", e.toString(), e);
            }
        }

    }

    /**
     * Brand and reader print as "BRAND (READER)", and brand_name_extra is printed only in that
     * case. A brand without a reader prints alone.
     */
    public final void printCardInfo(JSONObject data, boolean dcc, ObdeRaNonFiscalPrintout printout) {
        if (data != null) {
            try {

                if (data.has("reader_used") && data.has("brand_name")) {
                    printout.addText(String.format("%s (%s)",
                            data.getString("brand_name"), data.getString("reader_used")));

                    if (data.has("brand_name_extra")) {
                        printout.addText(data.getString("brand_name_extra"));
                    }

                } else if (data.has("brand_name")) {
                    printout.addText(data.getString("brand_name"));
                }

                if (data.has("PAN")) {
                    printout.addText(String.format("%s   %s  **/**",
                            data.getString("PAN"), getStringInCorrectLanguage(R.string.paymax_valid_to, dcc, "Valid to")));
                }

            } catch (Exception e) {
                Log.e("ObderaCreditCard", e.toString(), e);
            }
        }
        else if (paymentTerminalInfo != null && !TextUtils.isEmpty(paymentTerminalInfo.getPan())) {
            printout.addText(String.format("%s   %s  **/**",
                    paymentTerminalInfo.getPan(), getStringInCorrectLanguage(R.string.paymax_valid_to, dcc, "Valid to")));
        }
    }

    @Override
    public String getURL() {
        // Endpoint path that this command's message is posted to.
        return "/printNonFiscal";
    }

    @Override
    public Order getOrder() {
        // May be null when the slip was built without an order; onUnableToReadResponse checks for
        // that.
        return order;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        // Base handling runs first; the non-fiscalization alert is only added on top of it, and
        // only when an order exists.
        super.onUnableToReadResponse(app, transaction, printer);

        if (order != null) {

            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }
}

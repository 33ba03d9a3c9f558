/*
 * Builds the print job for a card-terminal payment confirmation slip on a Star raster printer, as
 * a series of raster commands in the inherited list, with the document begin and end commands at
 * either end. The constructor runs initMessage once; it parses the terminal's extra-info JSON one
 * time and passes it to a chain of append helpers. Each helper writes lines into one shared
 * StringBuilder, and initMessage turns the builder into a raster block and then clears it. When
 * the JSON is absent or cannot be parsed, the helpers fall back to the PaymentTerminalInfo
 * getters. The DCC flag read from the JSON is passed to every helper as isEnglish, which switches
 * labels from app resources to built-in English text.
 */
package com.galmelor.poslib.printer.factories.star.raster;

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
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, message, order and printer fields used here are inherited, not declared in this class;
 * initMessage fills list, and the constructor writes the other three.
 */
public class StarRasterCardConfirmationCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {
    /**
     * Both formats use a fixed English locale, so the printed layout does not depend on the device
     * locale: the time uses a 24-hour clock with minutes, and the date is day, month and
     * four-digit year separated by hyphens.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    public final POSlibApp app;
    public final Location location;
    public final PaymentTerminalInfo terminalInfo;
    public final boolean clientCopy;
    public final PaymentTerminalTransactionType transactionType;
    /**
     * Not final, because it is set inside initMessage from the JSON or from terminalInfo. The
     * provider, exchange-rate and signature helpers read it, so it must be resolved before they
     * run. It stays null when neither source yields a protocol or the JSON value is not an enum
     * constant name.
     */
    public Device.TerminalProtocol terminalProtocol;

    /**
     * Every field that initMessage reads is assigned before the last statement, so the slip
     * content is built once, here at construction.
     */
    public StarRasterCardConfirmationCommand(Printer printer, POSlibApp app, PaymentTerminalTransactionType type, Location location, Order order, PaymentTerminalInfo terminalInfo, boolean clientCopy) {
        super(printer, app, OrderPrintType.credit_card_confirmation);
        this.printer = printer;
        this.terminalInfo = terminalInfo;
        this.location = location;
        this.app = app;
        this.clientCopy = clientCopy;
        this.order = order;
        this.transactionType = type;
        message = initMessage();
    }

    @Override
    public String initMessage() {
        // Both page-end modes feed and fully cut. The begin command added next and the end command
        // added at the bottom of this method surround every block in between.
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDoc.BeginDocumentCommandData());
        addGalmeLorLogo();
        StringBuilder sb = new StringBuilder();
        sb.append(location.getName());
        sb.append("\r\n");
        // The street line is printed only when both street and building exist, and the apartment
        // is joined with a slash: street "Main", building "5" and apartment "2" give "Main 5/2".
        // Otherwise only the line break below is written, which leaves a blank line.
        if (location.hasStreet() && location.hasBuilding()) {
            sb.append(location.getStreet());
            sb.append(" ");
            sb.append(location.getBuilding());
            if (location.hasApartment()) {
                sb.append("/");
                sb.append(location.getApartment());
            }
        }
        sb.append("\r\n");
        sb.append(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity())).append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        // The builder is reused for every block, so it is cleared after each raster command is
        // created; without this, earlier text would repeat in the next block.
        sb.setLength(0);

        JSONObject jsonObject = null;
        // A parse failure is only logged and leaves jsonObject null, which sends every helper
        // below to the terminalInfo fallbacks instead of the JSON keys.
        if (terminalInfo != null && terminalInfo.getExtraInfo() != null) {
            try {
                jsonObject = new JSONObject(terminalInfo.getExtraInfo());
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        // DCC receipts are printed with the built-in English texts
        boolean isDccTransaction = false;
        // A value that getBoolean cannot read as a boolean is logged, and the flag stays false, so
        // the slip uses localized labels.
        if (jsonObject != null) {
            try {
                if (jsonObject.has("dcc_transaction")) {
                    isDccTransaction = jsonObject.getBoolean("dcc_transaction");
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        // A terminal_protocol value must match an enum constant name exactly. An unknown name
        // makes valueOf throw; the exception is logged, and terminalProtocol stays null with no
        // fallback to terminalInfo.
        if (jsonObject != null) {
            try {
                if (jsonObject.has("terminal_protocol")) {
                    terminalProtocol = Device.TerminalProtocol.valueOf(jsonObject.getString("terminal_protocol"));
                }
                else {
                    // terminalInfo cannot be null here, because jsonObject is only non-null after
                    // terminalInfo was checked above.
                    terminalProtocol = terminalInfo.getProtocol();
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        else if (terminalInfo != null) {
            terminalProtocol = terminalInfo.getProtocol();
        }
        sb.append("\r\n");
        // The title is its own centered block between blank lines, and it is drawn with font type
        // 1 instead of the fontType field.
        sb.append(getTitle(isDccTransaction));
        sb.append("\r\n");
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        // isDccTransaction is passed as the isEnglish argument of every helper, so a DCC slip uses
        // only the built-in English strings.
        appendTerminalIds(jsonObject, isDccTransaction, sb);
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);
        appendCardInfo(jsonObject, isDccTransaction, sb);
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);
        appendAmount(jsonObject, isDccTransaction, sb);
        // The amount block is drawn at one and a half times the text size, and the int cast
        // truncates it: a textSize of 25 gives 37.
        list.add(createRasterCommand(sb.toString(), (int)(textSize * 1.5), 1, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);
        // This line break is written after the clear, so it becomes the leading blank line of the
        // next block: the currency info on DCC slips, or the signature text otherwise.
        sb.append("\r\n");

        if (isDccTransaction) {
            appendCurrencyInfo(jsonObject, sb);
            sb.append("\r\n");
            list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
            sb.setLength(0);
        }
        appendSignatureText(jsonObject, isDccTransaction, sb);
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        // appendExchangeRate creates its own raster command and clears the builder, so the
        // authorization block below starts empty.
        if (isDccTransaction) {
            appendExchangeRate(sb, jsonObject);
        }

        // The authorization, order number, date and provider lines share one left-aligned block,
        // and each helper appends nothing when its data is missing.
        appendAuthorization(jsonObject, isDccTransaction, sb);
        appendOrderNumber(isDccTransaction, sb);
        appendDateTime(isDccTransaction, sb);
        appendProvider(isDccTransaction, sb);
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);
        appendThankYou(isDccTransaction, sb);
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);
        appendCopyLabel(isDccTransaction, sb);
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);
        list.add(rasterDoc.EndDocumentCommandData());

        // Runs only after the list holds the full document, from the begin command to the end
        // command; its result is what the constructor stores in message.
        return super.initMessage();
    }

    /**
     * The localized resource is used as a format string and filled with an empty argument. It is
     * looked up even for English slips, because Java evaluates it before
     * getStringInCorrectLanguage makes its choice.
     */
    private void appendThankYou(boolean isEnglish, StringBuilder sb) {
        sb.append(getStringInCorrectLanguage(String.format(app.getString(R.string.printing_print_epos_thank_you), ""), isEnglish, "Thank you and we invite you again")).append("\r\n");
    }

    /**
     * Printed only when a protocol was resolved, as "PAYMENT SERVICE PROVIDER: " followed by the
     * protocol's company name.
     */
    private void appendProvider(boolean isEnglish, StringBuilder sb) {
        if (terminalProtocol != null) {
            sb.append(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_provider, isEnglish, "PAYMENT SERVICE PROVIDER"), terminalProtocol.getCompanyName())).append("\r\n");
        }
    }

    /**
     * The transaction id gets a hash prefix, so id 1042 prints as "ORDER NO: #1042" on an English
     * slip.
     */
    private void appendOrderNumber(boolean isEnglish, StringBuilder sb) {
        if (order != null) {
            sb.append(String.format("%s #%s", getStringInCorrectLanguage(R.string.paymax_order_no, isEnglish, "ORDER NO:"), order.getTransactionId())).append("\r\n");
        }
    }

    /**
     * The date and the hour come from the same timestamp and go on two lines; without a
     * transaction date, neither is printed.
     */
    private void appendDateTime(boolean isEnglish, StringBuilder sb) {
        if (terminalInfo != null && terminalInfo.getTransactionDate() != null) {
            sb.append(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_date, isEnglish, "DATE"), dateFormat.format(terminalInfo.getTransactionDate()))).append("\r\n");
            sb.append(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_hour, isEnglish, "HOUR"), timeFormat.format(terminalInfo.getTransactionDate()))).append("\r\n");
        }
    }

    /**
     * Unlike the other helpers, this one adds its raster command to list itself and clears the
     * builder. A JSON exchange_info text is printed as received and centered; otherwise a
     * generated sentence naming the protocol's company and the transaction date is printed
     * left-aligned. With neither exchange_info nor a resolved protocol, nothing is added.
     */
    public final void appendExchangeRate(StringBuilder sb, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("exchange_info")) {
                    sb.append(jsonObject.getString("exchange_info")).append("\r\n");
                    list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
                    sb.setLength(0);
                }
                else if (terminalProtocol != null) {
                    sb.append(String.format("Exchange rate is based on %s as at date: %s", terminalProtocol.getCompanyName(), dateFormat.format(terminalInfo.getTransactionDate()))).append("\r\n");
                    list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
                    sb.setLength(0);
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        else if (terminalProtocol != null) {
            sb.append(String.format("Exchange rate is based on %s as at date: %s", terminalProtocol.getCompanyName(), dateFormat.format(terminalInfo.getTransactionDate()))).append("\r\n");
            list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
            sb.setLength(0);
        }
    }

    /**
     * Picks one authorization line by key precedence. With all four keys, code A1, card type X,
     * authorization type Y and subject type Z print as "AUTHORIZATION CODE: A1 (X) (YZ)". With
     * only the type and the code it is "AUTHORIZATION CODE: (Y) A1", and with only the code it is
     * "AUTHORIZATION CODE: A1".
     */
    private void appendAuthorization(JSONObject jsonObject, boolean isEnglish, StringBuilder sb) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("authorization_type") && jsonObject.has("authorization_code") && jsonObject.has("card_authorization_type") && jsonObject.has("subject_authorization_type")) {
                    sb.append(String.format("%s: %s (%s) (%s%s)", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglish, "AUTHORIZATION CODE"), jsonObject.getString("authorization_code"), jsonObject.getString("card_authorization_type"), jsonObject.getString("authorization_type"), jsonObject.getString("subject_authorization_type")));
                    sb.append("\r\n");
                }
                else if (jsonObject.has("authorization_type") && jsonObject.has("authorization_code")) {
                    sb.append(String.format("%s: (%s) %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglish, "AUTHORIZATION CODE"), jsonObject.getString("authorization_type"), jsonObject.getString("authorization_code")));
                    sb.append("\r\n");
                }
                else if (jsonObject.has("authorization_code")) {
                    sb.append(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglish, "AUTHORIZATION CODE"), jsonObject.getString("authorization_code")));
                    sb.append("\r\n");
                }
                // The AC value is labeled with emv_type when that key is present, and with "TC"
                // otherwise.
                if (jsonObject.has("AC")) {
                    if (jsonObject.has("emv_type")) {
                        sb.append(String.format("%s: %s", jsonObject.getString("emv_type"), jsonObject.getString("AC")));
                        sb.append("\r\n");
                    }
                    else {
                        sb.append(String.format("%s: %s", "TC", jsonObject.getString("AC")));
                        sb.append("\r\n");
                    }
                }
                // The blik_ref and blik_otc lines do not depend on the authorization line above;
                // the OTC type is added in parentheses only when both OTC keys exist.
                if (jsonObject.has("blik_ref")) {
                    sb.append(String.format("%s: %s", "RC", jsonObject.getString("blik_ref")));
                    sb.append("\r\n");
                }
                if (jsonObject.has("blik_otc") && jsonObject.has("blik_otc_type")) {
                    sb.append(String.format("%s: %s (%s)", "OTC", jsonObject.getString("blik_otc"), jsonObject.getString("blik_otc_type")));
                    sb.append("\r\n");
                }
                else if (jsonObject.has("blik_otc")) {
                    sb.append(String.format("%s: %s", "OTC", jsonObject.getString("blik_otc")));
                    sb.append("\r\n");
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        else if (terminalInfo != null) {
            if (!TextUtils.isEmpty(terminalInfo.getAuthCode())) {
                sb.append(String.format("%s: %s", getStringInCorrectLanguage(R.string.paymax_confirmation_auth_code, isEnglish, "AUTHORIZATION CODE"), terminalInfo.getAuthCode()));
                sb.append("\r\n");
            }
            if (!TextUtils.isEmpty(terminalInfo.getTransactionCode())) {
                sb.append(String.format("%s: %s", "TC", terminalInfo.getTransactionCode()));
                sb.append("\r\n");
            }
        }
    }

    /**
     * The description line is always written, but the amount lines need terminalInfo. Currency
     * precedence is transaction_currency, then terminal_currency, each paired with
     * transaction_amount, and finally terminalInfo's amount with the location currency. The amount
     * has two decimals in the device locale, so 12.5 prints as "12.50" or "12,50".
     */
    private void appendAmount(JSONObject jsonObject, boolean isEnglish, StringBuilder sb) {
        sb.append(getTransactionDescription(isEnglish)).append("\r\n");
        if (terminalInfo != null) {
            if (jsonObject != null) {
                boolean isAmountAppended = false;
                try {
                    // The voided transaction number appears only on VOID slips whose JSON has
                    // transaction_voided_no.
                    if (jsonObject.has("transaction_voided_no") && transactionType == PaymentTerminalTransactionType.VOID) {
                        sb.append(String.format(Locale.getDefault(), "%s %s", getStringInCorrectLanguage(R.string.paymax_confirmation_voided_no, isEnglish, "VOIDED TRANSACTION NO:"), jsonObject.getString("transaction_voided_no"))).append("\r\n");
                    }
                    if (jsonObject.has("transaction_currency") && jsonObject.has("transaction_amount")) {
                        double amount = jsonObject.getDouble("transaction_amount");
                        sb.append(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglish, "AMOUNT"), amount, jsonObject.getString("transaction_currency"))).append("\r\n");
                        isAmountAppended = true;
                    }
                    // isAmountAppended keeps the amount to one line, even when both currency keys
                    // are present.
                    if (!isAmountAppended && jsonObject.has("terminal_currency") && jsonObject.has("transaction_amount")) {
                        double amount = jsonObject.getDouble("transaction_amount");
                        sb.append(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglish, "AMOUNT"), amount, jsonObject.getString("terminal_currency"))).append("\r\n");
                        isAmountAppended = true;
                    }
                    if (!isAmountAppended) {
                        sb.append(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglish, "AMOUNT"), terminalInfo.getAmount(), location.getCurrency())).append("\r\n");
                    }
                }
                catch (JSONException e) {
                    Log.e("StarRasterCard", e.toString(), e);
                    sb.append(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglish, "AMOUNT"), terminalInfo.getAmount(), location.getCurrency())).append("\r\n");
                }
            }
            else {
                sb.append(String.format(Locale.getDefault(), "%s: %.2f %s", getStringInCorrectLanguage(R.string.paymax_confirmation_amount, isEnglish, "AMOUNT"), terminalInfo.getAmount(), location.getCurrency())).append("\r\n");
            }
        }
    }

    /**
     * Only SALE and REFUND slips get a cardholder verification text; VOID and CANCEL slips get
     * none. The JSON's cardholder_authorization_enum picks the text, and a missing key, an unknown
     * enum name or a value with no matching case appends nothing. Without JSON, the slip says no
     * signature is required.
     */
    private void appendSignatureText(JSONObject jsonObject, boolean isEnglish, StringBuilder sb) {
        if (transactionType == PaymentTerminalTransactionType.SALE) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("cardholder_authorization_enum")) {
                        PaymentTerminalAuthorizationText auth = PaymentTerminalAuthorizationText.valueOf(jsonObject.getString("cardholder_authorization_enum"));
                        switch (auth) {
                            case PIN_VERIFIED:
                                // The PeP protocol gets the two-line "PIN IS CORRECT" wording;
                                // other protocols get a single verified line.
                                if (terminalProtocol == Device.TerminalProtocol.PeP) {
                                    appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_correct), isEnglish, "Please charge my account\nPIN IS CORRECT"), sb);
                                    return;
                                }
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_verified), isEnglish, "PIN CODE VERIFIED"), sb);
                                return;
                            case PASSWORD_VERIFIED:
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_password_correct), isEnglish, "Please charge my account\nPASSWORD IS CORRECT"), sb);
                                return;
                            case SIGNATURE:
                                // The client copy never asks for a signature. The other copy gets
                                // the charge line, two blank lines, a rule and the SIGNATURE
                                // caption, split into lines by appendLines.
                                if (clientCopy) {
                                    appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"), sb);
                                    return;
                                }
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_signature), isEnglish, "Please charge my account\n\n\n------------\nSIGNATURE"), sb);
                                return;
                            case SIGNATURE_NOT_REQUIRED:
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"), sb);
                                return;
                        }
                    }
                }
                catch (Exception ex) {
                    Log.e("StarRasterCard", ex.toString(), ex);
                }
            }
            else {
                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature), isEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"), sb);
            }
        }
        else if (transactionType == PaymentTerminalTransactionType.REFUND) {
            // Follows the SALE branch with the refund texts; this switch has no PASSWORD_VERIFIED
            // case, so that value prints nothing on a refund.
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("cardholder_authorization_enum")) {
                        PaymentTerminalAuthorizationText auth = PaymentTerminalAuthorizationText.valueOf(jsonObject.getString("cardholder_authorization_enum"));
                        switch (auth) {
                            case PIN_VERIFIED:
                                if (terminalProtocol == Device.TerminalProtocol.PeP) {
                                    appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_correct_refund), isEnglish, "Please credit my account\nPIN IS CORRECT"), sb);
                                    return;
                                }
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_pin_verified), isEnglish, "PIN CODE VERIFIED"), sb);
                                return;
                            case SIGNATURE:
                                if (clientCopy) {
                                    appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglish, "Please credit my account\nSIGNATURE NOT REQUIRED"), sb);
                                    return;
                                }
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_signature_refund), isEnglish, "Please credit my account\n\n\n------------\nSIGNATURE"), sb);
                                return;
                            case SIGNATURE_NOT_REQUIRED:
                                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglish, "Please credit my account\nSIGNATURE NOT REQUIRED"), sb);
                                return;
                        }
                    }
                }
                catch (Exception ex) {
                    Log.e("StarRasterCard", ex.toString(), ex);
                }
            }
            else {
                appendLines(getStringInCorrectLanguage(app.getString(R.string.paymax_not_signature_refund), isEnglish, "Please charge my account\nSIGNATURE NOT REQUIRED"), sb);
            }
        }
    }

    /**
     * Writes the DCC currency details, using fixed English labels or labels taken from the JSON.
     * The amount and rate lines need transaction_currency, and the rate is printed as the raw
     * string: a rate of 4.5 reads "EXCHANGE RATE: 1 ", then the location currency, " = 4.5 ", then
     * the transaction currency. The mark-up lines and the two extra DCC texts are printed whether
     * or not transaction_currency exists.
     */
    private void appendCurrencyInfo(JSONObject jsonObject, StringBuilder sb) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("transaction_currency")) {
                    if (jsonObject.has("transaction_amount_in_terminal_currency")) {
                        double textValue = jsonObject.getDouble("transaction_amount_in_terminal_currency");
                        sb.append(String.format(Locale.getDefault(), "%s: %.2f %s", "TRANSACTION AMOUNT", textValue, location.getCurrency()));
                        sb.append("\r\n");
                    }
                    if (jsonObject.has("currency_exchange_rate_label") && jsonObject.has("currency_exchange_rate")) {
                        sb.append(String.format("%s: 1 %s = %s %s", jsonObject.getString("currency_exchange_rate_label"), location.getCurrency(), jsonObject.getString("currency_exchange_rate"), jsonObject.getString("transaction_currency")));
                        sb.append("\r\n");
                    }
                    else if (jsonObject.has("currency_exchange_rate")) {
                        sb.append(String.format("%s: 1 %s = %s %s", "EXCHANGE RATE", location.getCurrency(), jsonObject.getString("currency_exchange_rate"), jsonObject.getString("transaction_currency")));
                        sb.append("\r\n");
                    }
                }
                if (jsonObject.has("mark_up_value") && jsonObject.has("mark_up_text")) {
                    sb.append(String.format("%s %s", jsonObject.getString("mark_up_text"), jsonObject.getString("mark_up_value")));
                    sb.append("\r\n");
                }
                if (jsonObject.has("mark_up_info")) {
                    sb.append(jsonObject.getString("mark_up_info"));
                    sb.append("\r\n");
                }
                // Each non-empty DCC text is preceded by a blank line and split on newlines, so
                // that every printed line ends with CRLF.
                if (jsonObject.has("dcc_text_1") && !TextUtils.isEmpty(jsonObject.getString("dcc_text_1"))){
                    sb.append("\r\n");
                    appendLines(jsonObject.getString("dcc_text_1"), sb);
                }
                if (jsonObject.has("dcc_text_2") && !TextUtils.isEmpty(jsonObject.getString("dcc_text_2"))){
                    sb.append("\r\n");
                    appendLines(jsonObject.getString("dcc_text_2"), sb);
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
    }

    private void appendCardInfo(JSONObject jsonObject, boolean isEnglish, StringBuilder sb) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("reader_used") && jsonObject.has("brand_name")) {
                    sb.append(String.format("%s (%s)", jsonObject.getString("brand_name"), jsonObject.getString("reader_used")));
                    sb.append("\r\n");
                    if (jsonObject.has("brand_name_extra")) {
                        sb.append(jsonObject.getString("brand_name_extra"));
                        sb.append("\r\n");
                    }
                }
                else if (jsonObject.has("brand_name")) {
                    sb.append(jsonObject.getString("brand_name"));
                    sb.append("\r\n");
                }
                if (jsonObject.has("PAN")) {
                    sb.append(String.format("%s   %s  **/**", jsonObject.getString("PAN"), getStringInCorrectLanguage(R.string.paymax_valid_to, isEnglish, "Valid to")));
                    sb.append("\r\n");
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        else if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPan())) {
            sb.append(String.format("%s   %s  **/**", terminalInfo.getPan(), getStringInCorrectLanguage(R.string.paymax_valid_to, isEnglish, "Valid to")));
            sb.append("\r\n");
        }
    }

    /**
     * TID and MID always come from terminalInfo, whatever the JSON holds. AID comes from the JSON
     * when it exists, and from terminalInfo only when the JSON is null, never from both. The
     * transaction number needs the JSON.
     */
    private void appendTerminalIds(JSONObject jsonObject, boolean isEnglish, StringBuilder sb) {
        if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPosid())) {
            sb.append("TID: ");
            sb.append(terminalInfo.getPosid());
            sb.append("\r\n");
        }
        try {
            if (jsonObject != null && jsonObject.has("transaction_number")) {
                sb.append(getStringInCorrectLanguage(R.string.paymax_slip_no, isEnglish, "TRANSACTION NO:"));
                sb.append(" ");
                sb.append(jsonObject.getString("transaction_number"));
                sb.append("\r\n");
            }
        }
        catch (Exception ex) {
            Log.e("StarRasterCard", ex.toString(), ex);
        }
        if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getMid())) {
            sb.append("MID: ");
            sb.append(terminalInfo.getMid());
            sb.append("\r\n");
        }
        if (jsonObject != null) {
            try {
                if (jsonObject.has("AID")) {
                    sb.append("AID: ");
                    sb.append(jsonObject.getString("AID"));
                    sb.append("\r\n");
                }
            }
            catch (Exception ex) {
                Log.e("StarRasterCard", ex.toString(), ex);
            }
        }
        else if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getAid())) {
            sb.append("AID: ");
            sb.append(terminalInfo.getAid());
            sb.append("\r\n");
        }
    }

    /**
     * Turns newline-separated text into CRLF-terminated printer lines. Inner empty segments become
     * blank lines, so "A\n\n\nB" yields A, two blank lines and B; String.split drops trailing
     * empty segments.
     */
    private void appendLines(String text, StringBuilder sb) {
        String[] lines = text.split("\n");
        for (String line : lines) {
            sb.append(line).append("\r\n");
        }
    }

    /**
     * The resource is looked up only for non-English slips; English slips use the literal text.
     */
    private String getStringInCorrectLanguage(int resId, boolean isEnglish, String text) {
        return isEnglish ? text : app.getString(resId);
    }

    /**
     * Unlike the resource-id overload, the localized text has already been resolved by the caller
     * before this choice.
     */
    private String getStringInCorrectLanguage(String localized, boolean isEnglish, String text) {
        return isEnglish ? text : localized;
    }

    private void appendCopyLabel(boolean isEnglish, StringBuilder sb) {
        // The client copy is labeled COPY and the other copy ORIGINAL, or their resource texts on
        // non-DCC slips.
        int resId = clientCopy ? R.string.paymax_confirmation_client_copy : R.string.paymax_confirmation_original;
        String text = clientCopy ? "COPY" : "ORIGINAL";
        sb.append(getStringInCorrectLanguage(resId, isEnglish, text)).append("\r\n");
    }

    /**
     * REFUND uses its own resource but the same English text as SALE. VOID and CANCEL share the
     * cancellation title, and any other type falls back to the sale title.
     */
    private String getTitle(boolean isEnglish) {
        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title, isEnglish, "Transaction confirmation");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_refund, isEnglish, "Transaction confirmation");
            case VOID:
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_title_void, isEnglish, "Cancellation confirmation");
        }
        return getStringInCorrectLanguage(R.string.paymax_confirmation_title, isEnglish, "Transaction confirmation");
    }

    /**
     * CANCEL maps to the error resource, printed in English as "TRANSACTION REJECTED"; types
     * without a case fall back to SALE.
     */
    private String getTransactionDescription(boolean isEnglish) {
        switch (transactionType) {
            case SALE:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, isEnglish, "SALE");
            case REFUND:
                return getStringInCorrectLanguage(R.string.paymax_confirmation_refund, isEnglish, "REFUND");
            case VOID:
                return getStringInCorrectLanguage(R.string.paymax_canceled, isEnglish, "SALE VOIDED");
            case CANCEL:
                return getStringInCorrectLanguage(R.string.paymax_error, isEnglish, "TRANSACTION REJECTED");
        }
        return getStringInCorrectLanguage(R.string.paymax_confirmation_sale, isEnglish, "SALE");
    }

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Runs the superclass handling first, then shows a non-fiscalization alert for this slip's
     * order when one was given.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }
}

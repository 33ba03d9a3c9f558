/*
 * Sends the eService function "22" request with body "1" and 0x1C, and turns the split reply into
 * a PaymentTerminalInfo. The caller tests the fields with isSuccess or isFailure. parseResult then
 * takes the status from field 3, the transaction number from field 4 and a comma-separated
 * authorization record from field 5. putResultField copies record entries into one shared JSON
 * object, converting amounts and expanding a TLV entry into tip, mark-up and EMV values;
 * parseResult then reads the amount and tip back from it. Because that object is shared, the order
 * of putResultField calls matters.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.holders.TLVString;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class EServiceEndCommand extends EServiceAbstractCommand {

    /**
     * Read only at the end of parseResult, for the merchant name of the current location.
     */
    public final POSlibApp application;

    public EServiceEndCommand(final POSlibApp application) {
        this.application = application;
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();

            message.write("1".getBytes());

            message.write(0x1C);


            return message.toString();

        } catch (Exception e) {
            Log.e(EServiceEndCommand.class.getName(), e.toString(), e);
        }

        return null;
    }

    @Override
    public String getFunctionIdentifier() {
        return "22";
    }


    @Override
    public boolean isSuccess(List result) {
        // Needs at least four fields, where the inherited check needs two.
        return result != null && result.size() > 3 && Integer.valueOf((String) result.get(1), 16) == 0;
    }

    /**
     * Not the negation of isSuccess: a null list, or one with three or fewer fields, makes both
     * return false.
     */
    public boolean isFailure(List result) {
        return result != null && result.size() > 3 && Integer.valueOf((String) result.get(1), 16) != 0;
    }

    public PaymentTerminalInfo parseResult(final List<String> result, final boolean checkTransaction) {

        // Fewer than six fields makes the method return null, so callers must handle null.
        if (result != null && result.size() > 5) {
            final PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.eService);
            // This default stays unless both the date and time entries parse below.
            paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
            // Status is ok only when field 3 is hex zero and checkTransaction is true; non-hex
            // text in field 3 throws NumberFormatException out of this method.
            paymentTerminalInfo.setTransactionStatus(Integer.valueOf(result.get(3), 16) == 0 && checkTransaction ? TerminalStatus.ok.name() : TerminalStatus.error.name());

            // String.split drops trailing empty strings, so a record ending in empty entries gives
            // a shorter list, and the later size checks then skip those positions.
            final List authInfo = new ArrayList(Arrays.asList(result.get(5).split(",")));
            final JSONObject extraInfo = new JSONObject();

            // Fields at index 8 and below are read directly; field 14 is read only when present.
            // The size check guarantees ten.
            if (authInfo.size() > 9) { // parse authorization data
                paymentTerminalInfo.setAuthCode((String) authInfo.get(0));
                paymentTerminalInfo.setMid((String) authInfo.get(2));
                // The PAN is set only for a non-empty entry 3, and is trimmed.
                if (!TextUtils.isEmpty((String) authInfo.get(3))) {
                    paymentTerminalInfo.setPan(((String) authInfo.get(3)).trim());
                }
                try {
                    // Entry 5 holds the time and entry 4 the date. Only hour, minute and second
                    // are copied from the parsed time onto the parsed date. If either parse fails,
                    // the default date is kept.
                    Calendar time = Calendar.getInstance();
                    time.setTime(TIME_FORMAT.parse((String) authInfo.get(5)));

                    Calendar date = Calendar.getInstance();
                    date.setTime(DATE_FORMAT.parse((String) authInfo.get(4)));

                    date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                    date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                    date.set(Calendar.SECOND, time.get(Calendar.SECOND));

                    paymentTerminalInfo.setTransactionDate(date.getTime());
                } catch (Exception e) {
                    Log.e(EServiceEndCommand.class.getSimpleName(), e.toString(), e);
                }

                paymentTerminalInfo.setPosid((String) authInfo.get(8));

                // The transaction code comes from top-level field 4, not from the authorization
                // record.
                paymentTerminalInfo.setTransactionCode(result.get(4));

                // AID, currency and transaction auth code are set only when split left enough
                // entries.
                if (authInfo.size() > 15) {
                    paymentTerminalInfo.setAid((String) authInfo.get(15));
                }
                if (authInfo.size() > 24) {
                    paymentTerminalInfo.setCurrencyCode((String) authInfo.get(24));
                }

                if (authInfo.size() > 14) {
                    paymentTerminalInfo.setTransactionAuthCode((String) authInfo.get(14));
                }
                // reader_used at index 7 is stored before additional_as_tlv is expanded, which
                // lets DF1E handling see it. The amount keys are already numbers when the amount
                // is chosen below.
                putResultField(authInfo, extraInfo, "authorization_code", 0);
                putResultField(authInfo, extraInfo, "merchant_id", 2);
                putResultField(authInfo, extraInfo, "PAN", 3);
                putResultField(authInfo, extraInfo, "pos_id", 8);
                putResultField(authInfo, extraInfo, "tc", 9);
                putResultField(authInfo, extraInfo, "brand_name", 6);
                putResultField(authInfo, extraInfo, "reader_used", 7);
                putResultField(authInfo, extraInfo, "authorization_type", 10);
                putResultField(authInfo, extraInfo, "transaction_amount", 11);
                putResultField(authInfo, extraInfo, "cardholder_authorization", 12);
                putResultField(authInfo, extraInfo, "ATC", 13);
                putResultField(authInfo, extraInfo, "AC", 14);
                putResultField(authInfo, extraInfo, "AID", 15);
                putResultField(authInfo, extraInfo, "TVR", 20);
                putResultField(authInfo, extraInfo, "TSI", 21);
                putResultField(authInfo, extraInfo, "transaction_title", 22);
                putResultField(authInfo, extraInfo, "terminal_printing", 23);
                putResultField(authInfo, extraInfo, "transaction_currency", 24);
                putResultField(authInfo, extraInfo, "terminal_currency", 25);
                putResultField(authInfo, extraInfo, "transaction_amount_in_terminal_currency", 26);
                putResultField(authInfo, extraInfo, "currency_exchange_rate", 27);
                putResultField(authInfo, extraInfo, "dcc_text_1", 28);
                putResultField(authInfo, extraInfo, "dcc_text_2", 29);
                putResultField(authInfo, extraInfo, "cash_amount_in_cashback_transaction", 30);
                putResultField(authInfo, extraInfo, "spending_amount", 31);
                putResultField(authInfo, extraInfo, "dcc_currency_exponent", 32);
                putResultField(authInfo, extraInfo, "additional_as_tlv", 33);

                // Reads the top-level reply list, not the authorization record.
                putResultField(result, extraInfo, "transaction_number", 4);

                // The terminal-currency amount wins over transaction_amount. putResultField stores
                // only non-empty values, so dcc_transaction is true whenever this branch runs. If
                // getDouble fails on a value left as text, the error is logged and the amount
                // stays unset.
                if (extraInfo.has("transaction_amount_in_terminal_currency")) {
                    try {
                        extraInfo.put("dcc_transaction", !TextUtils.isEmpty(extraInfo.getString("transaction_amount_in_terminal_currency")));
                        paymentTerminalInfo.setAmount(extraInfo.getDouble("transaction_amount_in_terminal_currency"));
                    } catch (Exception ex) {
                        Log.e(EServiceEndCommand.class.getSimpleName(), ex.toString(), ex);
                    }
                } else if (extraInfo.has("transaction_amount")) {
                    try {
                        paymentTerminalInfo.setAmount(extraInfo.getDouble("transaction_amount"));
                    } catch (Exception ex) {
                        Log.e(EServiceEndCommand.class.getSimpleName(), ex.toString(), ex);
                    }
                }
            }

            // The tip key comes only from a DF12 TLV item, so it exists only when the record had
            // at least ten entries and entry 33 carried that tag.
            if (extraInfo.has("tip")) {
                try {
                    paymentTerminalInfo.setTip(extraInfo.getDouble("tip"));
                } catch (JSONException ex) {
                    Log.e(EServiceEndCommand.class.getSimpleName(), ex.toString(), ex);
                }
            }

            paymentTerminalInfo.setExtraInfo(extraInfo.toString());
            Log.e(EServiceEndCommand.class.getSimpleName(), "ExtraInfo: " + extraInfo);
            paymentTerminalInfo.setMerchantName(this.application.getCurrentLocation().getName());
            return paymentTerminalInfo;
        }
        return null;
    }

    /**
     * Entries past the end of the list, and empty ones, are skipped, so a missing entry leaves no
     * key. Otherwise the trimmed value is stored and then post-processed for the keys handled
     * below.
     */
    public final void putResultField(final List array, JSONObject extraInfo, final String key, final int index) {
        try {
            if (array.size() > index) {
                final String value = (String) array.get(index);
                if (!TextUtils.isEmpty(value)) {
                    extraInfo.put(key, value.trim());
                    switch (key) {
                        // Amounts arrive in hundredths, so "1250" is replaced by the number 12.5.
                        case "transaction_amount_in_terminal_currency":
                        case "transaction_amount":
                            try {
                                // Parses the trimmed value; a failure leaves the trimmed string in place.
                                extraInfo.put(key, Integer.parseInt(value.trim()) / 100.00);
                            } catch (Exception ex) {
                                Log.e(EServiceEndCommand.class.getSimpleName(), ex.toString(), ex);
                            }
                            break;
                        case "cardholder_authorization":
                            // Compared against the value before trimming. "A" maps to PIN
                            // verified, "B" and "@" to signature, "?" to signature not required;
                            // anything else adds no enum key.
                            switch (value) {
                                case "A":
                                    extraInfo.put("cardholder_authorization_enum", PaymentTerminalAuthorizationText.PIN_VERIFIED);
                                    break;
                                case "B":
                                case "@":
                                    extraInfo.put("cardholder_authorization_enum", PaymentTerminalAuthorizationText.SIGNATURE);
                                    break;
                                case "?":
                                    extraInfo.put("cardholder_authorization_enum", PaymentTerminalAuthorizationText.SIGNATURE_NOT_REQUIRED);
                                    break;
                            }
                            break;
                        case "currency_exchange_rate":
                            // Adds a fixed label; the rate itself stays as the trimmed string.
                            extraInfo.put("currency_exchange_rate_label", "ESERVICE EXCHANGE RATE");
                            break;
                        case "additional_as_tlv":
                            try {
                                // parseTlv gets the untrimmed value. An exception from parsing or
                                // from one item ends the loop, but keys already added are kept.
                                final List<TLVString> tlvContent = parseTlv(value);
                                for (final TLVString item : tlvContent) {
                                    Log.e(EServiceEndCommand.class.getSimpleName(), "TLV: " + item.getName() + ", value: " + item.getValue());
                                    switch (item.getName()) {
                                        case "DF12":
                                            // The value is hex-encoded text in hundredths:
                                            // "313030" decodes to "100", giving a tip of 1.0.
                                            final String tipTlv = new String(Hex.decodeHex(item.getValue().toCharArray()), "UTF-8");
                                            extraInfo.put("tip", Integer.parseInt(tipTlv) / 100.00);
                                            break;
                                        case "DF14":
                                            // DF14, DF15 and DF16 are stored as decoded text
                                            // without further parsing.
                                            final String markUpTlv = new String(Hex.decodeHex(item.getValue().toCharArray()), "UTF-8");
                                            extraInfo.put("mark_up_value", markUpTlv);
                                            break;
                                        case "DF15":
                                            final String markUpTextTlv = new String(Hex.decodeHex(item.getValue().toCharArray()), "UTF-8");
                                            extraInfo.put("mark_up_text", markUpTextTlv);
                                            break;
                                        case "DF16":
                                            final String markUpInfoTlv = new String(Hex.decodeHex(item.getValue().toCharArray()), "UTF-8");
                                            extraInfo.put("mark_up_info", markUpInfoTlv);
                                            break;
                                        case "DF04":
                                            // Compared as raw hex text, not decoded: "80" maps to
                                            // ARQC, "40" to TC and "00" to AAC; other values add
                                            // nothing.
                                            switch (item.getValue()) {
                                                case "80":
                                                    extraInfo.put("emv_type", "ARQC");
                                                    break;
                                                case "40":
                                                    extraInfo.put("emv_type", "TC");
                                                    break;
                                                case "00":
                                                    extraInfo.put("emv_type", "AAC");
                                                    break;
                                            }
                                            break;
                                        case "DF1E":
                                            // Relies on reader_used having been stored by an
                                            // earlier putResultField call.
                                            if (extraInfo.has("reader_used") && extraInfo.getString("reader_used").equals("B")) {
                                                extraInfo.put("brand_name_extra", "Contactless");
                                            }
                                            break;

                                    }
                                }
                            } catch (Exception ex) {
                                Log.e(EServiceEndCommand.class.getSimpleName(), ex.toString(), ex);
                            }
                            break;
                        case "dcc_text_1":
                        case "dcc_text_2":
                            // Turns literal backslash-n pairs into real newlines, overwriting the
                            // trimmed copy with the untrimmed text.
                            extraInfo.put(key, value.replace("\\n", "\n"));
                            break;
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(EServiceEndCommand.class.getSimpleName(), ex.toString(), ex);
        }
    }

    /**
     * Reads records made of a 4-character tag, a 2-hex-digit length counted in bytes, and a value
     * of twice that many hex characters. For "DF1203313030", the tag is DF12, length "03" gives 6
     * characters, and the value is "313030".
     */
    public List<TLVString> parseTlv(String content) throws Exception {
        List<TLVString> result = new ArrayList<>();
        ByteArrayInputStream bytes = new ByteArrayInputStream(content.getBytes());
        // The loop runs only while more than six characters remain, so a trailing fragment of six
        // or fewer is ignored. A non-hex length throws NumberFormatException to the caller.
        while (bytes.available() > 0 && bytes.available() > 6) {
            byte[] key = new byte[4];
            bytes.read(key);
            byte[] length = new byte[2];
            bytes.read(length);
            int len = Integer.parseInt(new String(length), 16) * 2;
            byte[] value = new byte[len];
            bytes.read(value);
            String valueStr = new String(value);
            result.add(new TLVString(new String(key), len, new String(valueStr.toCharArray())));
        }
        return result;
    }
}

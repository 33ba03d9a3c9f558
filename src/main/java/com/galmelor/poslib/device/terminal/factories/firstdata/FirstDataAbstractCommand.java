/*
 * Base class for commands that talk to a First Data payment terminal. It supplies the protocol,
 * port and timeout, builds the extended hello frame, and turns a raw terminal response into a
 * PaymentTerminalInfo. The hello frame is built in three steps: createTLV text records are joined,
 * wrapped in a pipe-delimited header carrying the data length, and prefixed with a two-byte
 * length. parseResult reads a four-byte status at offset 15 and tag/length/value records from
 * offset 25. It then maps recognised tags onto PaymentTerminalInfo setters and a JSON extra-info
 * string, adding the requested amount when the command is a FirstDataSaleCommand.
 */
package com.galmelor.poslib.device.terminal.factories.firstdata;

import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.holders.TLV;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalAuthorizationText;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Abstract command for First Data terminal
 */
public abstract class FirstDataAbstractCommand extends TerminalAbstractCommand {

    /**
     * Nine-byte frame markers for subclasses to match; each starts and ends with the same
     * delimiter byte that also opens END.
     */
    protected static final byte[] RESP_POS_HELLO = {0x7C, 0x32, 0x38, 0x34, 0x30, 0x30, 0x30, 0x30, 0x7C};
    protected static final byte[] RESP_POS_ERROR = {0x7C, 0x32, 0x38, 0x33, 0x30, 0x30, 0x31, 0x30, 0x7C};
    protected static final byte[] RESP_PINPAD_WAIT = {0x7C, 0x32, 0x38, 0x33, 0x30, 0x31, 0x31, 0x30, 0x7C};
    protected static final byte[] RESP_ECR_ERROR = {0x7C, 0x32, 0x38, 0x33, 0x31, 0x30, 0x31, 0x30, 0x7C};
    protected static final byte[] RESP_POS_FINISH = {0x7C, 0x32, 0x38, 0x31, 0x30, 0x30, 0x30, 0x30, 0x7C};
    protected static final byte[] RESP_PINPAD_CUTOFF_FINISH_EXTENDED = {0x7C, 0x32, 0x38, 0x38, 0x30, 0x33, 0x30, 0x30, 0x7C};
    protected static final byte[] RESP_POS_REPORT = {0x7C, 0x32, 0x38, 0x38, 0x30, 0x35, 0x30, 0x30, 0x7C};
    protected static final byte[] RESP_PINPAD_DISPLAY = {0x7C, 0x32, 0x38, 0x32, 0x30, 0x30, 0x31, 0x30, 0x7C};
    protected static final byte[] RESP_AUTHORIZATION_OK = {0x7C, 0x31, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x7C};
    protected static final byte[] RESP_AUTHORIZATION_ERROR = {0x7C, 0x31, 0x31, 0x31, 0x31, 0x32, 0x30, 0x30, 0x7C};
    protected static final byte[] RESP_AUTHORIZATION_WAIT = {0x7C, 0x31, 0x31, 0x31, 0x31, 0x33, 0x30, 0x30, 0x7C};
    /**
     * parseResult stops reading records as soon as the next two bytes equal this pair.
     */
    protected static final byte[] END = {0x7C, 0x00};

    /**
     * Compared in parseResult against the four status bytes at offsets 15 to 18 of a response; any
     * other value makes parseResult return null.
     */
    protected static final byte[] STATUS_APPROVAL = {0x30, 0x30, 0x30, 0x30};
    protected static final byte[] STATUS_REFUSAL = {0x31, 0x30, 0x30, 0x30};

    /**
     * Tags are matched byte-for-byte with Arrays.equals; the six two-byte tags are told apart from
     * four-byte ones before the length field is read.
     */
    protected static final byte[] TAG_DATE = {0x39, 0x41};
    protected static final byte[] TAG_AID = {0x34, 0x46};
    protected static final byte[] TAG_APPLICATION_LABEL_NAME = {0x35, 0x30};
    protected static final byte[] TAG_AUTHORIZATION_RESPONSE_CODE = {0x38, 0x41};
    protected static final byte[] TAG_TRANSACTION_TYPE = {0x39, 0x43};
    protected static final byte[] TAG_DF_NAME_AID = {0x38, 0x34};
    protected static final byte[] TAG_TIME = {0x39, 0x46, 0x32, 0x31};
    protected static final byte[] TAG_CARD_BRAND = {0x31, 0x41, 0x30, 0x34};
    protected static final byte[] TAG_PAN_SEQ = {0x35, 0x46, 0x33, 0x34};
    protected static final byte[] TAG_PAN = {0x31, 0x41, 0x30, 0x35};
    protected static final byte[] TAG_OTHER_AMOUNT = {0x39, 0x46, 0x30, 0x33};
    protected static final byte[] TAG_APPLICATION_CRYPTOGRAM = {0x39, 0x46, 0x32, 0x36};
    protected static final byte[] TAG_APPLICATION_PREFFERED_NAME = {0x39, 0x46, 0x31, 0x32};
    protected static final byte[] TAG_TRANSACTION_AMOUNT = {0x39, 0x46, 0x30, 0x32};
    protected static final byte[] TAG_APPLICATION_TRANSACTION_COUNTER = {0x39, 0x46, 0x33, 0x36};
    protected static final byte[] TAG_APPLICATION_CRYPTO = {0x39, 0x46, 0x32, 0x37};

    protected static final byte[] TAG_AMOUNT_DCC = {0x31, 0x41, 0x30, 0x43};
    protected static final byte[] TAG_FACTOR_DCC = {0x31, 0x43, 0x31, 0x41};
    protected static final byte[] TAG_EXCHANGE_RATE_DCC = {0x31, 0x41, 0x30, 0x41};
    protected static final byte[] TAG_EXTRA_INFO_DCC = {0x31, 0x41, 0x31, 0x35};

    protected static final byte[] TAG_TIP = {0x31, 0x41, 0x31, 0x30};
    protected static final byte[] TAG_TRANSACTION_CURRENCY_CODE = {0x31, 0x41, 0x31, 0x42};
    protected static final byte[] TAG_TRANSACTION_CURRENCY_CODE_DCC = {0x31, 0x41, 0x30, 0x42};
    protected static final byte[] TAG_MID = {0x31, 0x41, 0x31, 0x46};
    protected static final byte[] TAG_TID = {0x31, 0x41, 0x32, 0x30};
    protected static final byte[] TAG_AUTHORIZATION_CODE = {0x31, 0x41, 0x30, 0x38};
    protected static final byte[] TAG_ACCEPTOR_TRANSACTION_IDENTIFIER = {0x31, 0x42, 0x30, 0x31};
    protected static final byte[] TAG_READ_TYPE = {0x31, 0x41, 0x30, 0x36};
    protected static final byte[] TAG_AUTHORIZATION_TYPE = {0x31, 0x42, 0x30, 0x38};

    protected static final byte[] TAG_BLIK_REF = {0x31, 0x42, 0x30, 0x39};
    protected static final byte[] TAG_BLIK_OTG = {0x31, 0x42, 0x31, 0x30};
    protected static final byte[] TAG_BLIK_OTG_TYPE = {0x31, 0x42, 0x31, 0x31};

    protected static final byte[] TAG_REPORT = {0x31, 0x43, 0x31, 0x33};
    protected static final byte[] TAG_REPORT_DCC = {0x31, 0x43, 0x31, 0x38};
    protected static final byte[] TAG_REPORT_TOTAL = {0x31, 0x43, 0x31, 0x37};

    /**
     * Used by parseResult: TAG_TIME values are parsed with TIME_FORMAT and TAG_DATE values with
     * DATE_FORMAT, and the two results are merged into one timestamp.
     */
    protected final DateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
    protected final DateFormat DATE_FORMAT = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);

    /**
     * Abstract command for First Data terminal.
     */
    public FirstDataAbstractCommand() {
        // Each command instance gets a fresh random UUID alongside the FirstData protocol.
        super(Device.TerminalProtocol.FirstData, UUID.randomUUID());
    }

    @Override
    public int getPort() {
        // The port comes from the protocol enum, so all First Data commands share it.
        return Device.TerminalProtocol.FirstData.getNetworkPort();
    }

    /**
     * Get Ecr Hello request body.
     *
     * @param appVersion application version
     */
    public static byte[] getEcrHelloExtended(String appVersion) throws IOException {
        //0x1C10 producent
        //0x1C11 wersja
        //0x1C12 data
        //0x1C19 wersja FTS

        String tlv4 = createTLV("1C10", "GalmeLor");
        // String.replace removes every "v", not just a leading one, so "v1.4" becomes "1.4".
        String tlv5 = createTLV("1C11", appVersion.replace("v", ""));
        String tlv6 = createTLV("1C12", "2023/02/06 12:00:00");
        String tlv7 = createTLV("1C19", "0046010");

        String data = tlv4 + tlv5 + tlv6 + tlv7;

        // The length field counts characters of the joined records in decimal, padded to four
        // digits: 52 characters give "0052"; more than 9999 would widen the field past four
        // digits.
        String header = "|2841111|0||||||" + String.format(Locale.ENGLISH, "%04d", data.length()) + "|";

        String req = header + data  + "|";

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // two-byte length prefix followed by the request
        outputStream.write(ByteBuffer.allocate(2).putShort((short) req.length()).array());
        // The prefix above is big-endian, ByteBuffer's default order, and counts characters of
        // req: a 300-character request starts with 0x01 0x2C.
        outputStream.write(req.getBytes());
        return outputStream.toByteArray();
    }

    public static String createTLV(String tag, String value) {
        // The length is the value's character count as four uppercase hex digits, so tag "1C11"
        // with value "1.4" yields "1C11" + "0003" followed by the hexified value bytes.
        return tag + String.format(Locale.ENGLISH, "%04X", value.length()) + HexUtils.hexify(value.getBytes(), false);
    }

    @Override
    public int getTimeout() {
        // 600000, ten minutes in milliseconds.
        return 10 * 60 * 1000;
    }

    @Override
    public PaymentTerminalInfo parseResult(byte[] respBuff) {

        Log.e(FirstDataAbstractCommand.class.getSimpleName(), "Response:");
        // The whole raw response is logged in hex at error level before any parsing.
        Log.e(FirstDataAbstractCommand.class.getSimpleName(), HexUtils.hexify(respBuff, true));

        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.FirstData);
        // Default timestamp; it is replaced only when a TAG_DATE record parses successfully.
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());

        double tip = 0;
        // For sale commands the requested amount plus tip is kept here; for every other command it
        // stays 0, which skips the amount block after the loop.
        if (this instanceof FirstDataSaleCommand) {
            FirstDataSaleCommand sale = (FirstDataSaleCommand) this;
            tip = sale.getAmount() + sale.getTip();
        }

        // Responses of 25 bytes or fewer carry no records and are reported as errors without
        // reading the status.
        if (respBuff.length > 25) {
            try {
                List<TLV> tlvList = new ArrayList<>();
                byte[] status = new byte[4];
                // Status bytes sit at offsets 15 to 18; they decide the final status and the
                // AAC/TC choice for the cryptogram.
                System.arraycopy(respBuff, 15, status, 0, 4);

                // Everything from offset 25 to the end is treated as the record area.
                byte[] tlvData = new byte[respBuff.length - 25];

                System.arraycopy(respBuff, 25, tlvData, 0, tlvData.length);

                ByteArrayInputStream inputStream = new ByteArrayInputStream(tlvData);

                // Reads records until the stream is exhausted or the END pair is met.
                while (inputStream.available() > 0) {

                    byte[] tmpTlvName = new byte[2];
                    inputStream.read(tmpTlvName);

                    if (Arrays.equals(END, tmpTlvName)) {
                        break;
                    }

                    byte[] tmpTlName;

                    // These six tags are two bytes long and use a two-digit length field, so no
                    // further tag bytes are read.
                    if (Arrays.equals(TAG_DATE, tmpTlvName) || Arrays.equals(TAG_AID, tmpTlvName) ||
                            Arrays.equals(TAG_APPLICATION_LABEL_NAME, tmpTlvName) || Arrays.equals(TAG_AUTHORIZATION_RESPONSE_CODE, tmpTlvName) ||
                            Arrays.equals(TAG_TRANSACTION_TYPE, tmpTlvName) || Arrays.equals(TAG_DF_NAME_AID, tmpTlvName)) {
                        tmpTlName = new byte[2];
                    } else {
                        byte[] tmpTlvName2 = new byte[2];
                        // Any other tag is four bytes: the next two bytes are read and appended to
                        // the first two.
                        inputStream.read(tmpTlvName2);
                        byte[] tmpTlvName3 = new byte[4];
                        System.arraycopy(tmpTlvName, 0, tmpTlvName3, 0, 2);
                        System.arraycopy(tmpTlvName2, 0, tmpTlvName3, 2, 2);
                        tmpTlvName = tmpTlvName3;

                        // These eight four-byte tags still use a two-digit length field.
                        if (Arrays.equals(TAG_TIME, tmpTlvName) || Arrays.equals(TAG_PAN_SEQ, tmpTlvName) || Arrays.equals(TAG_OTHER_AMOUNT, tmpTlvName)
                                || Arrays.equals(TAG_APPLICATION_CRYPTOGRAM, tmpTlvName) || Arrays.equals(TAG_APPLICATION_PREFFERED_NAME, tmpTlvName) ||
                                Arrays.equals(TAG_TRANSACTION_AMOUNT, tmpTlvName) || Arrays.equals(TAG_APPLICATION_TRANSACTION_COUNTER, tmpTlvName) || Arrays.equals(TAG_APPLICATION_CRYPTO, tmpTlvName)) {
                            tmpTlName = new byte[2];
                        } else if (Arrays.equals(TAG_DF_NAME_AID, tmpTlvName)) {
                            tmpTlName = new byte[2];
                        } else {
                            // Every remaining four-byte tag uses a four-digit length field.
                            tmpTlName = new byte[4];
                        }
                    }

                    // Reads the hex length field whose width was chosen above.
                    inputStream.read(tmpTlName);

                    int tmpLength = 0;

                    if (tmpTlName.length == 4) {
                        // Each digit is an ASCII hex character (above 64 means a letter, minus 55;
                        // otherwise minus 48), and the sum is doubled because the value arrives as
                        // two characters per byte: "0014" gives 20 * 2 = 40 bytes.
                        tmpLength = (int) (((tmpTlName[0] > 64) ? (tmpTlName[0] - 55) : (tmpTlName[0] - 48)) * Math.pow(16, 3) +
                                ((tmpTlName[1] > 64) ? (tmpTlName[1] - 55) : (tmpTlName[1] - 48)) * Math.pow(16, 2) +
                                ((tmpTlName[2] > 64) ? (tmpTlName[2] - 55) : (tmpTlName[2] - 48)) * Math.pow(16, 1) +
                                ((tmpTlName[3] > 64) ? (tmpTlName[3] - 55) : (tmpTlName[3] - 48)) * Math.pow(16, 0)) * 2;
                    } else {

                        // Same decoding with two digits: "0A" gives 10 * 2 = 20 bytes.
                        tmpLength = (int) (((tmpTlName[0] > 64) ? (tmpTlName[0] - 55) : (tmpTlName[0] - 48)) * Math.pow(16, 1) +
                                ((tmpTlName[1] > 64) ? (tmpTlName[1] - 55) : (tmpTlName[1] - 48)) * Math.pow(16, 0)) * 2;
                    }

                    Log.e("LEN", tmpLength + " " + HexUtils.hexify(tmpTlvName, true));

                    // Zero-length records are dropped and no value bytes are consumed for them.
                    if (tmpLength > 0) {
                        byte[] tmpData = new byte[tmpLength];
                        inputStream.read(tmpData);
                        tlvList.add(new TLV(tmpTlvName, tmpLength, tmpData));
                    }
                }

                JSONObject object = new JSONObject();

                // Time of day defaults to now and is overwritten by a TAG_TIME record that appears
                // earlier in the list.
                Date time = PBLDateUtils.getDate();

                // Records are handled in arrival order, so a TAG_TIME record must come before
                // TAG_DATE for its time to be used.
                for (TLV tlv : tlvList) {
                    Log.e(FirstDataAbstractCommand.class.getSimpleName(), tlv.getNameString() + ": " + tlv.getValueParsedString() + " ; " + tlv.getValueString());

                    if (Arrays.equals(TAG_CARD_BRAND, tlv.getName())) {
                        //brand_name
                        object.put("brand_name", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_TIP, tlv.getName())) {
                        // Amounts arrive as integer minor units: "1250" becomes 12.5. A
                        // non-numeric value throws, which abandons parsing and returns the info
                        // without a status.
                        double in = (double) Integer.parseInt(tlv.getValueParsedString());
                        paymentTerminalInfo.setTip(in / 100.0);
                    } else if (Arrays.equals(TAG_TRANSACTION_CURRENCY_CODE, tlv.getName())) {
                        //terminal_currency
                        object.put("terminal_currency", tlv.getValueParsedString());
                        paymentTerminalInfo.setCurrencyCode(tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_TRANSACTION_CURRENCY_CODE_DCC, tlv.getName())) {
                        //transaction_currency
                        object.put("transaction_currency", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_READ_TYPE, tlv.getName())) {
                        object.put("reader_used", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_AUTHORIZATION_TYPE, tlv.getName())) {
                        String pt = tlv.getValueParsedString();
                        // Codes not listed here leave cardholder_authorization_enum absent from
                        // the JSON.
                        switch (pt) {
                            case "0000001":
                            case "0000000":
                            case "0000010":
                                object.put("cardholder_authorization_enum", PaymentTerminalAuthorizationText.SIGNATURE_NOT_REQUIRED);
                                break;
                            case "0001000":
                            case "0001100":
                                object.put("cardholder_authorization_enum", PaymentTerminalAuthorizationText.SIGNATURE);
                                break;
                            case "0010000":
                            case "0100000":
                            case "1000000":
                                object.put("cardholder_authorization_enum", PaymentTerminalAuthorizationText.PIN_VERIFIED);
                                break;
                        }
                    } else if (Arrays.equals(TAG_AMOUNT_DCC, tlv.getName())) {
                        double in = (double) Integer.parseInt(tlv.getValueParsedString());
                        // Setting transaction_amount here keeps the sale amount from overwriting
                        // it after the loop.
                        object.put("transaction_amount", in / 100.0);
                    } else if (Arrays.equals(TAG_EXCHANGE_RATE_DCC, tlv.getName())) {
                        object.put("currency_exchange_rate", tlv.getValueParsedString());
                        // dcc_transaction is set only when an exchange-rate record is present, not
                        // by the other DCC tags.
                        object.put("dcc_transaction", true);
                    } else if (Arrays.equals(TAG_FACTOR_DCC, tlv.getName())) {
                        Integer.parseInt(tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_EXTRA_INFO_DCC, tlv.getName())) {
                        object.put("dcc_text_1", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_MID, tlv.getName())) {
                        paymentTerminalInfo.setMid(tlv.getValueParsedString());
                        object.put("merchant_id", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_TID, tlv.getName())) {
                        paymentTerminalInfo.setPosid(tlv.getValueParsedString());
                        object.put("pos_id", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_PAN, tlv.getName())) {
                        paymentTerminalInfo.setPan(tlv.getValueParsedString());
                        object.put("PAN", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_AUTHORIZATION_CODE, tlv.getName())) {
                        paymentTerminalInfo.setAuthCode(tlv.getValueParsedString());
                        object.put("authorization_code", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_ACCEPTOR_TRANSACTION_IDENTIFIER, tlv.getName())) {
                        paymentTerminalInfo.setTransactionCode(tlv.getValueParsedString());
                        object.put("tc", tlv.getValueParsedString());
                        // The same identifier is stored under both tc and transaction_number.
                        object.put("transaction_number", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_AID, tlv.getName())) {
                        // AID uses getValueString, unlike most tags, which use
                        // getValueParsedString.
                        paymentTerminalInfo.setAid(tlv.getValueString());
                        object.put("AID", tlv.getValueString());
                    } else if (Arrays.equals(TAG_BLIK_REF, tlv.getName())) {
                        object.put("blik_ref", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_BLIK_OTG, tlv.getName())) {
                        object.put("blik_otc", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_BLIK_OTG_TYPE, tlv.getName())) {
                        object.put("blik_otc_type", tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_APPLICATION_CRYPTOGRAM, tlv.getName())) {
                        object.put("AC", tlv.getValueString());

                        //AAC or TC
                        if (Arrays.equals(STATUS_REFUSAL, status)) {
                            //emv_type
                            object.put("emv_type", "AAC");
                        } else {
                            object.put("emv_type", "TC");
                        }
                    } else if (Arrays.equals(TAG_TIME, tlv.getName())) {
                        try {
                            // Parsing "HHmmss" yields only a time of day; just its hour, minute
                            // and second are used later.
                            time = TIME_FORMAT.parse(tlv.getValueString());
                        } catch (Exception e) {
                            Log.e(FirstDataAbstractCommand.class.getSimpleName(), e.toString(), e);
                        }
                    } else if (Arrays.equals(TAG_DATE, tlv.getName())) {
                        try {
                            // A parse failure in either format is logged and leaves the default
                            // transaction date in place.
                            Date date = DATE_FORMAT.parse(tlv.getValueString());

                            Calendar timeCal = Calendar.getInstance();
                            timeCal.setTime(time);

                            Calendar dateCal = Calendar.getInstance();
                            dateCal.setTime(date);

                            // Copies the time of day onto the parsed date, so the transaction
                            // timestamp combines both records.
                            dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
                            dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
                            dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));

                            paymentTerminalInfo.setTransactionDate(dateCal.getTime());
                        } catch (Exception e) {
                            Log.e(FirstDataAbstractCommand.class.getSimpleName(), e.toString(), e);
                        }
                    }

                    for (byte b : tlv.getName()) {

                    }
                }

                // When the sale amount is positive it becomes the info's amount. If a DCC amount
                // already filled transaction_amount, the sale amount is stored only as the
                // terminal-currency amount; otherwise it fills both keys.
                if (tip > 0) {
                    if (object.has("transaction_amount")) {
                        object.put("transaction_amount_in_terminal_currency", tip);
                    } else {
                        object.put("transaction_amount", tip);
                        object.put("transaction_amount_in_terminal_currency", tip);
                    }
                    paymentTerminalInfo.setAmount(tip);
                }

                // The JSON is serialised once, after all records and the sale amount are applied.
                paymentTerminalInfo.setExtraInfo(object.toString());

                // STATUS_APPROVAL maps to ok and STATUS_REFUSAL to error; any other status returns
                // null instead of an info object.
                if (Arrays.equals(STATUS_APPROVAL, status)) {
                    paymentTerminalInfo.setTransactionStatus(TerminalStatus.ok.name());
                    return paymentTerminalInfo;
                } else if (Arrays.equals(STATUS_REFUSAL, status)) {
                    paymentTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
                    return paymentTerminalInfo;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // After an exception the info is returned with whatever fields were set before the
                // failure and no status set by this method.
                Log.e(FirstDataAbstractCommand.class.getName(), e.toString(), e);
            }

            return paymentTerminalInfo;
        } else {
            // Short responses get an error status and keep only the default transaction date.
            paymentTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
            return paymentTerminalInfo;
        }

    }
}

/*
 * Asks a FirstData terminal for its settlement (end-of-day) data and turns the reply into a
 * settlement report. getBytes builds a short fixed request whose body is picked by the
 * alternateFormat flag. parseResult skips a 30-byte header and splits the rest into TLV entries.
 * It then walks those entries in order to fill merchant and terminal ids, sale, refund and total
 * figures, and one transaction entry per sale or refund record. The finished report goes to
 * PBLPrinterUtils, and a PaymentTerminalInfo with an ok status is returned to the caller.
 */
package com.galmelor.poslib.device.terminal.factories.firstdata;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.holders.TLV;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FirstDataDoSettlementCommand extends FirstDataAbstractCommand {

    /**
     * Request body used when alternateFormat is false. Both bodies are 13 bytes long and differ
     * only in the second-to-last character, so the prefix written before them in getBytes fits
     * either one.
     */
    public static final byte[] settlementBodyFlagOne = {
            '|', '2', '8', '8', '1', '3', '1', '1', '|', '1', '|', '1', '|'
    };

    /**
     * Request body used when alternateFormat is true.
     */
    public static final byte[] settlementBodyFlagZero = {
            '|', '2', '8', '8', '1', '3', '1', '1', '|', '1', '|', '0', '|'
    };

    /**
     * Supplies the terminal short id for the report and is passed on to the printer utilities.
     */
    public final POSlibApp app;
    public final boolean alternateFormat;

    public FirstDataDoSettlementCommand(final POSlibApp app, boolean alternateFormat) {
        this.app = app;
        this.alternateFormat = alternateFormat;
    }

    /**
     * This command sends no init message, so callers get null here.
     */
    @Override
    public String initMessage() {
        return null;
    }

    @Override
    public byte[] getBytes() {

        // The request is the two prefix bytes 0 and 13 followed by one of the two 13-byte bodies,
        // giving 15 bytes in total.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( );
        baos.write(0);
        baos.write(13);
        if(this.alternateFormat) {
            baos.write(settlementBodyFlagZero, 0, settlementBodyFlagZero.length);
        } else {
            baos.write(settlementBodyFlagOne, 0, settlementBodyFlagOne.length);
        }

        return baos.toByteArray();
    }

    @Override
    public PaymentTerminalInfo parseResult(final byte[] byteArray) {
        // Returned in every case, even when the reply is too short to parse or parsing throws.
        final PaymentTerminalInfo info = new PaymentTerminalInfo(Device.TerminalProtocol.FirstData);

        // Replies of 30 bytes or fewer hold no TLV data after the header and are not parsed at
        // all.
        if (byteArray.length > 30) {
            try {
                final TerminalSettlementReport settlementReport = new TerminalSettlementReport();

                // transactionDate, acceptorTransactionId and transactionAmount carry state across
                // TLVs in the second loop, so one transaction is built from several consecutive
                // entries.
                Date transactionDate = null;
                String acceptorTransactionId = null;
                double transactionAmount = 0.0;

                final List<TLV> tlvList = new ArrayList<TLV>();
                final byte[] buffer = new byte[byteArray.length - 30];

                //  Here we skip message header (30 bytes length)
                System.arraycopy(byteArray, 30, buffer, 0, buffer.length);

                final ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

                // Each entry is a name of 2 or 4 bytes, an ASCII hex length field of 2 or 4
                // characters, and a value; reading stops at the END name or when the buffer runs
                // out.
                while (bais.available() > 0) {

                    byte[] name = new byte[2];
                    bais.read(name);


                    if (Arrays.equals(END, name)) {
                        break;
                    }

                    byte[] len;

                    // These tags use a 2-byte name and a 2-character length field.
                    if (Arrays.equals(TAG_DATE, name) || Arrays.equals(TAG_AID, name) || Arrays.equals(TAG_APPLICATION_LABEL_NAME, name) || Arrays.equals(TAG_AUTHORIZATION_RESPONSE_CODE, name) || Arrays.equals(TAG_TRANSACTION_TYPE, name)) {
                        len = new byte[2];
                    } else if (Arrays.equals(TAG_DF_NAME_AID, name)) {
                        len = new byte[2];
                    } else {

                        // Any other name is 4 bytes long, so two more bytes are read and joined to
                        // the first two before the tag is checked again.
                        byte[] name2 = new byte[2];

                        bais.read(name2);

                        byte[] tmpName = new byte[name.length + name2.length];

                        System.arraycopy(name, 0, tmpName, 0, name.length);
                        System.arraycopy(name2, 0, tmpName, name.length, name2.length);

                        name = tmpName;

                        if (Arrays.equals(TAG_TIME, name) || Arrays.equals(TAG_PAN_SEQ, name) || Arrays.equals(TAG_OTHER_AMOUNT, name) || Arrays.equals(TAG_APPLICATION_CRYPTOGRAM, name) || Arrays.equals(TAG_APPLICATION_PREFFERED_NAME, name)
                                || Arrays.equals(TAG_TRANSACTION_AMOUNT, name) || Arrays.equals(TAG_APPLICATION_TRANSACTION_COUNTER, name) || Arrays.equals(TAG_APPLICATION_CRYPTO, name) || Arrays.equals(TAG_DF_NAME_AID, name)) {
                            len = new byte[2];
                        } else {
                            // Four-byte names not listed above use a 4-character length field.
                            len = new byte[4];
                        }
                    }



                    bais.read(len);

                    int length;

                    // Length is sent as ASCII hex digits; the value holds two characters per counted byte
                    if (len.length==4) {

                        // A digit above '@' is a letter A to F, so subtracting 55 maps 'A' to 10;
                        // otherwise subtracting 48 maps '0' to 0. For example "0012" gives 18,
                        // doubled to 36 value bytes.
                        length = (len[0] > '@' ? len[0] - 55 : len[0] - 48 ) * (16 * 16 * 16)
                                + (len[1] > '@' ? len[1] - 55 : len[1] - 48) * (16 * 16)
                                + (len[2] > '@' ? len[2] - 55 : len[2] - 48) * (16)
                                + (len[3] > '@' ? len[3] - 55 : len[3] - 48);
                        length *= 2;
                    } else {
                        // Two-digit form, for example "1A" gives 1*16 + 10 = 26, doubled to 52
                        // value bytes.
                        length = (len[0] > '@' ? len[0] - 55 : len[0] - 48) * 16
                                + (len[1] > '@' ? len[1] - 55 : len[1] - 48);
                        length *= 2;
                    }

                    Log.e("LEN", length + " " + HexUtils.hexify(name, true));

                    // Entries with a zero length are read past but not added to the list.
                    if (length > 0) {
                        final byte[] value = new byte[length];
                        bais.read(value);

                        final TLV tlv = new TLV(name, length, value);

                        tlvList.add(tlv);
                    }
                }

                // Defaults to the current date, so a DATE entry that comes before any TIME entry
                // takes its time of day from now.
                transactionDate = PBLDateUtils.getDate();

                for (final TLV tlv : tlvList) {

                    Log.e(FirstDataDoSettlementCommand.class.getSimpleName(), tlv.getNameString() + ": " + tlv.getValueParsedString() + " ; " + tlv.getValueString());

                    if (Arrays.equals(TAG_MID, tlv.getName())) {
                        info.setMid(tlv.getValueParsedString());
                        settlementReport.setTerminalShortId(app.getTerminalShortId());
                        settlementReport.setMerchantId(tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_TID, tlv.getName())) {
                        info.setPosid(tlv.getValueParsedString());
                        settlementReport.setPosId(tlv.getValueParsedString());
                    } else if (Arrays.equals(TAG_REPORT, tlv.getName())) {

                        // The value holds a sale part and a refund part split by '$', each as
                        // fields split by ';' with the count at index 1 and the sum in hundredths
                        // at index 2. For example "A;3;1250$B;1;500" adds 3 sales totalling 12.5
                        // and 1 refund of 5.0.
                        final String[] paymentTypeMessages = tlv.getValueParsedString().split("\\$");
                        final String[] saleValues = paymentTypeMessages[0].split(";");

                        settlementReport.setSaleCount(settlementReport.getSaleCount() + Integer.parseInt(saleValues[1]));
                        settlementReport.setSaleSum(settlementReport.getSaleSum() + Integer.parseInt(saleValues[2]) / 100.0);

                        final String[] refundValues = paymentTypeMessages[1].split(";");

                        settlementReport.setRefundCount(settlementReport.getRefundCount() + Integer.parseInt(refundValues[1]));
                        settlementReport.setRefundSum(settlementReport.getRefundSum() + Integer.parseInt(refundValues[2]) / 100.0);

                    } else if (Arrays.equals(TAG_REPORT_DCC, tlv.getName())) {


                        // DCC figures are added into the same sale and refund totals as the plain
                        // report, not kept apart.
                        final String[] paymentTypeMessages = tlv.getValueParsedString().split("\\$");
                        final String[] saleValues = paymentTypeMessages[0].split(";");

                        settlementReport.setSaleCount(settlementReport.getSaleCount() + Integer.parseInt(saleValues[1]));
                        settlementReport.setSaleSum(settlementReport.getSaleSum() + Integer.parseInt(saleValues[2]) / 100.0);

                        final String[] refundValues = paymentTypeMessages[1].split(";");

                        settlementReport.setRefundCount(settlementReport.getRefundCount() + Integer.parseInt(refundValues[1]));
                        settlementReport.setRefundSum(settlementReport.getRefundSum() + Integer.parseInt(refundValues[2]) / 100.0);

                    } else if (Arrays.equals(TAG_REPORT_TOTAL, tlv.getName())) {

                        // The total overwrites rather than adds: '$' is stripped, then index 0 is
                        // the count and index 1 the sum in hundredths, so "7;4500$" gives a count
                        // of 7 and a sum of 45.0.
                        final String[] totalMessages = tlv.getValueParsedString().replace("$", "").split(";");

                        settlementReport.setSumCount(Integer.parseInt(totalMessages[0]));
                        settlementReport.setSum(Integer.parseInt(totalMessages[1]) / 100.0);

                    } else if (Arrays.equals(TAG_TIME, tlv.getName())) {
                        // A TIME entry starts a new transaction record, so the id and amount from
                        // the record before are cleared.
                        transactionDate = TIME_FORMAT.parse(tlv.getValueString());

                        acceptorTransactionId = null;
                        transactionAmount = 0.0;

                    } else if (Arrays.equals(TAG_DATE, tlv.getName())) {
                        // Keeps the calendar day from this entry and takes hour, minute and second
                        // from the last TIME entry, so the TIME entry has to come before DATE for
                        // the merged value to be right.
                        final Date tlvDate = DATE_FORMAT.parse(tlv.getValueString());

                        final Calendar timeCal = Calendar.getInstance();
                        timeCal.setTime(transactionDate);

                        final Calendar dateCal = Calendar.getInstance();
                        dateCal.setTime(tlvDate);
                        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
                        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
                        dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));

                        transactionDate = dateCal.getTime();

                    } else if (Arrays.equals(TAG_ACCEPTOR_TRANSACTION_IDENTIFIER, tlv.getName())) {
                        acceptorTransactionId = tlv.getValueParsedString();
                    } else if (Arrays.equals(TAG_TRANSACTION_AMOUNT, tlv.getName())) {
                        // The amount is in hundredths, so "000000001250" becomes 12.5.
                        transactionAmount = Integer.parseInt(tlv.getValueString()) / 100.0;
                    } else if (Arrays.equals(TAG_TRANSACTION_TYPE, tlv.getName())) {

                        // The type entry closes a record: "00" is added as a sale and "20" as a
                        // refund, and only if an acceptor id was seen since the last TIME entry.
                        // Other codes add nothing.
                        switch (tlv.getValueString()) {

                            case "00":

                                if (acceptorTransactionId != null) {
                                    settlementReport.addTransactionContainers(acceptorTransactionId, transactionAmount, transactionDate, PaymentTerminalTransactionType.SALE);
                                }

                                break;

                            case "20":
                                if (acceptorTransactionId != null) {
                                    settlementReport.addTransactionContainers(acceptorTransactionId, transactionAmount, transactionDate, PaymentTerminalTransactionType.REFUND);
                                }

                                break;
                        }
                    }

                    for (final byte b : tlv.getName()) {

                    }
                }

                // The report is sent only when the whole reply parsed without throwing; any
                // exception skips printing.
                PBLPrinterUtils.sendTerminalSettlementReport(app, settlementReport, info);

            } catch (Exception e) {
                // Parse errors are logged and swallowed, so the caller still gets an ok status.
                Log.e(FirstDataAbstractCommand.class.getName(), e.toString(), e);
            }
        }

        // The status is set to ok and the date to now whether or not the reply was parsed.
        info.setTransactionStatus(TerminalStatus.ok.name());
        info.setTransactionDate(PBLDateUtils.getDate());

        return info;
    }


}

/*
 * Reads one batch from an eService payment terminal. initMessage builds the request that names the
 * batch, and parseResult turns the terminal's answer into a sale entry on a
 * TerminalSettlementReport. The answer is a list whose sixth element is a comma-separated record,
 * and each value is picked from that record by a fixed position.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EServiceSingleBatchReadCommand extends EServiceTransactionCommand {
    /**
     * Batch number sent in the request; parseResult takes the batch number it records from the
     * response instead, through a local variable of the same name.
     */
    public final int batchNumber;

    public EServiceSingleBatchReadCommand(int batchNumber) {
        // The amount is zero because this command reads a batch rather than charging anything.
        super(0);
        this.batchNumber = batchNumber;
    }

    @Override
    public String getFunctionIdentifier() {
        // Replaces the "21" that EServiceTransactionCommand returns.
        return "24";
    }

    @Override
    public String initMessage() {
        try  {
            // For batch 7 the message is '1' (byte 49 is ASCII '1'), FS (byte 28), "7", FS.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            //Function index
            out.write(49);
            out.write(28);

            //BatchNo
            out.write(("" + batchNumber).getBytes());

            //Separator
            out.write(28);

            // The bytes are decoded with the platform default charset.
            return out.toString();
        } catch (Exception e) {
            Log.e(EServiceSingleBatchReadCommand.class.getName(), e.toString(), e);
        }
        return null;
    }

    public void parseResult(List<String> results, TerminalSettlementReport terminalSettlementReport) {
        try {
            // The answer needs at least six elements; a shorter answer leaves the report
            // untouched.
            if (results != null && results.size() > 5) {
                List<String> parameters = new ArrayList<>(Arrays.asList(results.get(5).split(",")));

                for (String parameter : parameters) {
                    Log.e(EServiceSingleBatchReadCommand.class.getSimpleName(), parameter);
                }
                // Values up to index 11 are read below, so the record needs at least twelve
                // comma-separated values.
                if (parameters.size() > 11) {
                    terminalSettlementReport.setMerchantId(parameters.get(2));
                    terminalSettlementReport.setPosId(parameters.get(8));

                    // Converting through int drops leading zeros, so "0042" becomes "42". A
                    // non-numeric value throws here, after the merchant and POS ids have already
                    // been set.
                    String batchNumber = String.valueOf(Integer.parseInt(parameters.get(9)));

                    // Date and time arrive in separate values (index 4 and index 5), so the time
                    // of day is copied onto the parsed date to give the entry one full timestamp.
                    Calendar transactionTime = Calendar.getInstance();
                    transactionTime.setTime(TIME_FORMAT.parse(parameters.get(5)));

                    Calendar transactionDate = Calendar.getInstance();
                    transactionDate.setTime(DATE_FORMAT.parse(parameters.get(4)));
                    transactionDate.set(Calendar.HOUR_OF_DAY, transactionTime.get(Calendar.HOUR_OF_DAY));
                    transactionDate.set(Calendar.MINUTE, transactionTime.get(Calendar.MINUTE));
                    transactionDate.set(Calendar.SECOND, transactionTime.get(Calendar.SECOND));

                    // Amounts come in hundredths, so "1250" gives 12.5. When value 26 is present
                    // and non-empty, it replaces value 11.
                    double total = Integer.parseInt(parameters.get(11))/100.0;
                    if (parameters.size() > 26) {
                        if (!TextUtils.isEmpty(parameters.get(26))) {
                            total = Integer.parseInt(parameters.get(26))/100.0;
                        }
                    }

                    if (batchNumber != null) {
                        terminalSettlementReport.addTransactionContainers(batchNumber, total, transactionDate.getTime(), PaymentTerminalTransactionType.SALE);
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the report keeps whatever was set before it.
            Log.e(EServiceSingleBatchReadCommand.class.getSimpleName(), e.toString(), e);
        }
    }
}

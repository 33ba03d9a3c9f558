/*
 * Requests an eService batch read with function "25" and body "1", 0x1C, "6", 0x1C, and fills one
 * TerminalSettlementReport from the reply. parseResult reads the totals and a pos id from the
 * top-level fields. parseTransactionResult reads the merchant id and a pos id from the
 * comma-separated field 5, so whichever runs last sets the pos id.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Batch read
 */
public class EServiceBatchReadCommand extends EServiceTransactionCommand {

    public final TerminalSettlementReport settlementReport = new TerminalSettlementReport();

    public EServiceBatchReadCommand() {
        super(0);
    }

    @Override
    public String getFunctionIdentifier() {
        return "25";
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();

            message.write("1".getBytes());

            message.write(0x1C);
            message.write("6".getBytes());
            message.write(0x1C);

            return message.toString();

        } catch (Exception e) {
            Log.e(EServiceBatchReadCommand.class.getName(), e.toString(), e);
        }

        return null;
    }

    public void parseResult(List<String> result, final POSlibApp application) {
        if (result != null && result.size() > 10) {

            // Field 2 is in hundredths, so "12345" becomes 123.45; non-numeric text throws
            // NumberFormatException out of this method.
            final double sum = Integer.parseInt(result.get(2)) / 100.00;
            settlementReport.setSum(sum);

            // The single count from field 3 fills both counts, and the sale sum copies the total.
            final int count = Integer.parseInt(result.get(3));
            settlementReport.setSumCount(count);
            settlementReport.setSaleCount(count);
            settlementReport.setSaleSum(settlementReport.getSum());
            settlementReport.setTerminalShortId(application.getTerminalShortId());

            settlementReport.setPosId(result.get(10));
        }
    }

    public void parseTransactionResult(final List<String> result) {
        if (result != null && result.size() > 5) {
            // Needs at least ten comma-separated entries; entry 2 is the merchant id and entry 8
            // the pos id.
            final List authInfo = new ArrayList(Arrays.asList(result.get(5).split(",")));
            if (authInfo.size() > 9) {

                settlementReport.setMerchantId((String) authInfo.get(2));
                settlementReport.setPosId((String) authInfo.get(8));
            }
        }
    }

    public TerminalSettlementReport getSettlementReport() {
        return settlementReport;
    }
}

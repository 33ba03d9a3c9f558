/*
 * Builds the fixed message for a receipt-cancel command on a fiscal thermal printer and, when the
 * printer reports failure, records that failure on the bound order. The constructor fills message
 * from initMessage before the order is stored, which works because the message does not read the
 * order.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

/**
 * Thermal cancel receipt print command (only for fiscal print)
 *
 */
public class ThermalCancelReceiptCommand extends ThermalAbstractCommand {

    /**
     * The order may be null, in which case post-execution skips the fiscal update.
     */
    public ThermalCancelReceiptCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.receipt);
        this.message = initMessage();
        this.order = order;
    }

    public ThermalCancelReceiptCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$eth_trcancel";
    }

    @Override
    public String initMessage() {
        // Always yields "0;0;0$e", whatever the order holds; getCommand's string is not part of
        // it.
        return "0;" + "0;0" + "$e";
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        // Only a FAILED status with a non-null order reaches updateFiscalInfo, passing false as
        // its last argument.
        if (responseStatus == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, application, printer, type, transaction, false);
        }
    }
}

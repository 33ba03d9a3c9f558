/*
 * Turns one tax totalizer of an order into a numbered fiscal line with quantity 1, sending its
 * service name and its total price as both the unit price and the line total. initMessage runs in
 * the constructor and reads totalizer and app, so both are set before it. When the printer reports
 * failure, the totalizer's order receives the fiscal update.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

/**
 * Print command for single totalizer line (only for fiscal print)
 *
 */
public class ThermalInvoiceLineTotalizerCommand extends ThermalAbstractCommand {
    public OrderTaxTotalizer totalizer;
    public POSlibApp app;
    public int lineNumber;

    public ThermalInvoiceLineTotalizerCommand(Printer printer, OrderTaxTotalizer totalizer,
                                              int lineNumber, POSlibApp app) {
        super(printer, OrderPrintType.invoice);
        this.totalizer = totalizer;
        this.lineNumber = lineNumber;
        this.app = app;
        this.message = initMessage();
    }

    public ThermalInvoiceLineTotalizerCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$l";
    }

    @Override
    public String initMessage() {
        // The name is sent exactly as returned, with no length cut.
        String name = totalizer.getServiceName(app);
        double price = totalizer.getTotalPrice();
        char taxCode = AbstractCommandFactory.getTaxCodeAsChar(totalizer.getTaxCode());
        double quantity = 1;
        String cross = "" + lineNumber
                + getCommand()
                + name + '\r'
                + quantity + '\r'
                + taxCode + "/" + price + "/" + price + "/";
        return cross;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        // Unlike the order-item line, this has no null check, so totalizer must be set whenever
        // this runs.
        if (responseStatus == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, totalizer.getOrder(), responseStatus, application, printer, type, transaction, false);
        }
    }

}

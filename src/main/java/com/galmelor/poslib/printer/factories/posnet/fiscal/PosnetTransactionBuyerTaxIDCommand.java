/*
 * Builds the Posnet "trnipset" command that attaches a buyer tax ID to the current receipt
 * transaction. A FAILED answer is recorded against the order through
 * PBLPrinterUtils.updateFiscalInfo, and an unreadable response raises a fiscalization alert after
 * the inherited handling.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetTransactionBuyerTaxIDCommand extends PosnetAbstractCommand {
    public String taxId;

    public PosnetTransactionBuyerTaxIDCommand(Printer printer, Order order, String taxId) {
        // The print type is receipt, since the tax ID is attached to a receipt transaction.
        super(printer, OrderPrintType.receipt);

        this.order = order;
        // taxId must be non-null, because initMessage calls trim on it during construction.
        this.taxId = taxId;

        this.message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // Whitespace around the ID is removed, so " 1234567890 " gives "trnipset\tni1234567890\t".
        return String.format(Locale.ENGLISH, "trnipset\tni%s\t", taxId.trim());
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Fiscal info is updated only on FAILED.
        if(status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, context, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp context, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(context, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, context, AlertType.fiscalizationAlert);
    }

    public PosnetTransactionBuyerTaxIDCommand() {}
}

/*
 * Opens a fiscal transaction with a single bm flag and reports a failed reply against the source
 * order. The first constructor leaves fiscalDisabled false and sends bm1. The second sets no
 * source order and sends bm0 when fiscalDisabled is true.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetTransactionStartCommand extends PosnetAbstractCommand {

    public Order sourceOrder;
    /**
     * Must be set before initMessage runs, and the second constructor does this by assigning it
     * first.
     */
    public boolean fiscalDisabled = false;

    public PosnetTransactionStartCommand(Printer printer, Order sourceOrder) {
        super(printer, OrderPrintType.receipt);
        this.sourceOrder = sourceOrder;
        this.message = initMessage();
    }

    public PosnetTransactionStartCommand(Printer printer, boolean fiscalDisabled) {
        super(printer, OrderPrintType.receipt);
        this.fiscalDisabled = fiscalDisabled;
        this.message = initMessage();
    }

    public PosnetTransactionStartCommand() {}

    @Override
    public String initMessage() {
        return String.format(
                Locale.ENGLISH,
                "trinit\t" +
                        "bm%d" +
                        "\t",
                fiscalDisabled ? 0 : 1);
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, result, app, transaction);

        if(responseStatus == ResponseStatus.FAILED) {
            // With the second constructor sourceOrder is null, so updateFiscalInfo receives a null
            // order here; the error flag passed is always false.
            PBLPrinterUtils.updateFiscalInfo(result, sourceOrder, responseStatus, app, printer, type, transaction, false);
        }
    }
}

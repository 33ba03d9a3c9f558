/*
 * Sends one invoice line for a tax totalizer: the totalizer's service name, its tax code and its
 * total price, with the quantity fixed at 1. app is assigned before initMessage because
 * getServiceName needs it. Replies containing ?2106 set error2106. Failed replies are forwarded to
 * updateFiscalInfo along with that flag.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetInvoiceLineTotalizerCommand extends PosnetAbstractCommand {
    public POSlibApp app;
    public OrderTaxTotalizer totalizer;
    public boolean error2106 = false;

    public PosnetInvoiceLineTotalizerCommand(Printer printer, OrderTaxTotalizer totalizer, POSlibApp app) {
        super(printer, OrderPrintType.invoice);
        this.totalizer = totalizer;
        this.app = app;

        message = initMessage();
    }

    @Override
    public String initMessage() {

        char taxCode = AbstractCommandFactory.getTaxCodeAsInt(totalizer.getTaxCode());

        // The total is sent in hundredths, so 12.50 becomes pr1250, and the quantity always prints
        // as il1.000.
        return String.format(Locale.ENGLISH, "trline" + TAB + "na%s" + TAB + "vt%d" + TAB + "pr%d" + TAB + "il%.3f" + TAB,
                totalizer.getServiceName(app),
                (int) taxCode,
                (int) Math.round(totalizer.getTotalPrice() * 100),
                1.0000);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // Only FAILED is handled, and no superclass post-execution step is invoked here.
        if (status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, app, printer, type, transaction, error2106);
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // The null check guards contains. Null and empty replies then reach the base class, which
        // returns UNKNOWN for them.
        if (response != null && response.contains("?2106")) {
            error2106 = true;
            return ResponseStatus.FAILED;
        }

        return super.processResponse(response,app);
    }

    public PosnetInvoiceLineTotalizerCommand() {}
}

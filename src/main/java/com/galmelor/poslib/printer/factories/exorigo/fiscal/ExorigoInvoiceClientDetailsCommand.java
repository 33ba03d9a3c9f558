/*
 * Prints the client block of an invoice receipt on an Exorigo fiscal printer: name, street, city
 * with post code, and a localized payment-date line. Each part goes through the Cyrillic-aware
 * fiscal sanitizer and is limited to 40 characters per line. The constructor stores order, invoice
 * and app before building the message, because initMessage reads invoice and app. After execution,
 * a failed status is written to the order's fiscal info. An unreadable response raises a
 * fiscalization alert after the base handling.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class ExorigoInvoiceClientDetailsCommand extends ExorigoAbstractCommand {

    public Invoice invoice;
    public POSlibApp app;

    public ExorigoInvoiceClientDetailsCommand(Printer printer, Order order, Invoice invoice, POSlibApp app) {
        super(printer, OrderPrintType.receipt);
        this.order = order;
        this.app = app;
        this.invoice = invoice;
        this.message = initMessage();
    }

    public ExorigoInvoiceClientDetailsCommand() {
    }

    @Override
    public String getCommand() {
        return "i";
    }

    @Override
    public String initMessage() {
        // Name and payment date are wrapped across as many 40-character lines as they need, joined
        // by newlines. The two address lines are each shortened to a single line.
        final String clientNameSegment = PBLStringUtils.fitInLines(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName()), 40, '\n');
        final String clientAddressLineSegment = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet()), 40);
        // City and post code are joined with one space before sanitizing, so the 40-character
        // limit applies to the pair.
        final String clientAddressLine2Segment = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientCity() + " " + invoice.getClientPostCode()), 40);
        final String paymentDateSegment = PBLStringUtils.fitInLines(app.getString(R.string.printing_print_epos_payment_date) + ": " + PBLUtils.formatDate(invoice.getPaidToAt()), 40, '\n');

        // The name follows the command letter directly with no separator; the remaining segments
        // are joined by newlines.
        return getCommand() + clientNameSegment + "\n" + clientAddressLineSegment + "\n" + clientAddressLine2Segment + "\n" + paymentDateSegment;
    }

    @Override
    public void onPostExecute(final ResponseStatus status, final String uniqueFiscalPrintNumber, final POSlibApp actionListener, final Transaction transaction) {
        super.onPostExecute(status, uniqueFiscalPrintNumber, actionListener, transaction);
        // Unlike the deposit command, order is not null-checked here, so this command expects an
        // order to be set whenever it fails.
        if (status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(uniqueFiscalPrintNumber, order, status, actionListener, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}

/*
 * Builds the opening message of a fiscal invoice for a Novitus printer from an invoice, its order
 * and a document number, and handles the printer's reply. The constructor stores its inputs and
 * builds the message right away. The message therefore reflects the invoice as it was at
 * construction, and a later setInvoice changes only what getInvoice returns.
 * PBLUtils.isNovitusNext() picks one of two layouts. On a failed reply the order's fiscal info is
 * updated, after the parent's own handling.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class NovitusInvoiceStartCommand extends NovitusAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {

    public Invoice invoice;
    public int documentNumber;
    public Context context;

    public NovitusInvoiceStartCommand(Printer printer,
                                      int documentNumber,
                                      Invoice invoice,
                                      Order order,
                                      Context context) {
        super(printer, OrderPrintType.invoice);
        this.documentNumber = documentNumber;
        this.invoice = invoice;
        this.order = order;
        this.context = context;

        // This must stay after the field assignments above, because initMessage reads
        // documentNumber, invoice, order and context. The no-argument constructor never calls
        // initMessage.
        message = initMessage();
    }

    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        if (PBLUtils.isNovitusNext()) {
            // In the Next layout the client name may take up to 256 characters in one field,
            // placed last after three empty fields.
            String clientName = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName()), 256);
            String clientStreet = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet()), 44);
            String cityWithPost = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientCity() + " " + invoice.getClientPostCode()), 44);
            String paidToAt = PBLUtils.formatDate(invoice.getPaidToAt());

            String resourcePaymentType;
            // Exactly one active payment names its own receipt type; zero or several payments both
            // fall back to the multi-payment string.
            if (order.getActivePayments().size() == 1) {
                resourcePaymentType = order.getActivePayments().get(0).getReceiptType().getLocalizedString(context);
            } else {
                resourcePaymentType = context.getString(R.string.payment_type_multi);
            }

            // The invoice number is cut to 15 characters in both layouts.
            String resourceInvoiceNumberClient = PBLStringUtils.shorten(invoice.getNumber(), 15);
            // Locale.ENGLISH keeps the %d digits plain. The second number is fixed at 3 here, and
            // the fourth text field is always empty. The assembled string is sanitized once more
            // as a whole.
            return PBLStringUtils.sanitize(String.format(Locale.ENGLISH, "%d;%d;1;1;1;0;0;0;0;1;$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r\r\r\r%s\r",
                    documentNumber,
                    3,
                    resourceInvoiceNumberClient,
                    clientStreet,
                    cityWithPost,
                    "",
                    PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientNip()),
                    paidToAt,
                    resourcePaymentType,
                    clientName)
            );
        } else {
            // In the older layout the client name is wrapped into lines of at most 44 characters
            // joined by carriage returns, so it can fill several fields.
            String clientName = PBLStringUtils.fitInLines(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName()), 44, '\r');
            String clientStreet = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet()), 44);
            String cityWithPost = PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientCity() + " " + invoice.getClientPostCode()), 44);
            String paidToAt = PBLUtils.formatDate(invoice.getPaidToAt());

            String resourcePaymentType;
            if (order.getActivePayments().size() == 1) {
                resourcePaymentType = order.getActivePayments().get(0).getReceiptType().getLocalizedString(context);
            } else {
                resourcePaymentType = context.getString(R.string.payment_type_multi);
            }

            String resourceInvoiceNumberClient = PBLStringUtils.shorten(invoice.getNumber(), 15);
            // The second number is the count of client-name lines plus 2, taken from the raw name
            // length before sanitizing. A 100-character name gives ceil(100/44.0) = 3, so 5 is
            // sent.
            return PBLStringUtils.sanitize(String.format(Locale.ENGLISH, "%d;%d;1;1;1;0;0;0;0;1;$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r",
                    documentNumber,
                    ((int) Math.ceil(invoice.getClientName().length() / 44.0)) + 2,
                    resourceInvoiceNumberClient,
                    clientName,
                    clientStreet,
                    cityWithPost,
                    PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientNip()),
                    paidToAt,
                    resourcePaymentType)
            );
        }
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Only failures update fiscal info here, with the last flag false; a success leaves the
        // order untouched.
        if (status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    /**
     * Leaves every field null and builds no message.
     */
    public NovitusInvoiceStartCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

}

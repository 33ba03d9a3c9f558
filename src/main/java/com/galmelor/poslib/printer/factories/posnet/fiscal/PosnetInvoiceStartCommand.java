/*
 * Builds the Posnet "trfvinit" command that opens an invoice and carries the invoice number, a
 * buyer block, the paid-to date and a payment-type label. The constructor stores order, invoice
 * and an Android Context before initMessage runs, because the message reads all three.
 * buildClientInfo assembles the buyer block from the invoice's client fields, one line per
 * non-empty field. A FAILED answer from the printer is recorded through
 * PBLPrinterUtils.updateFiscalInfo.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PosnetInvoiceStartCommand  extends PosnetAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {
    public Invoice invoice;
    public Context context;
    /**
     * One static formatter is shared by every instance and turns the paid-to date into yyyy-MM-dd.
     */
    public static final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    public Invoice getInvoice() {
        return invoice;
    }
    
    /**
     * The context is needed both for the localized payment-type name and for the multi-payment
     * string resource.
     */
    public PosnetInvoiceStartCommand(Printer printer, Order order, Invoice invoice, Context context) {
        super(printer, OrderPrintType.invoice);

        this.order = order;
        this.invoice = invoice;
        this.context = context;

        this.message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // The invoice number is limited to 23 by PBLStringUtils.shorten here, which is tighter
        // than the 40 used by the invoice-number command.
        String invoiceNumber = PBLStringUtils.shorten(invoice.getNumber(), 23);
        // The ni field is always sent empty; the client's tax number goes into the na buyer block
        // instead, as its last line.
        String nip = "";
        // The whole buyer block is passed through sanitizeFiscalWithCyrillic, after the per-line
        // limits and line breaks are applied.
        String clientInfo = PBLStringUtils.sanitizeFiscalWithCyrillic(buildClientInfo());
        String paidAt = dateFormat.format(invoice.getPaidToAt());
        // Only exactly one active payment gives that payment's localized receipt type; zero or
        // several active payments both give the payment_type_multi string.
        String paymentTypes = order.getActivePayments().size() == 1 ? ((Payment) order.getActivePayments().get(0)).getReceiptType().getLocalizedString(context) : context.getString(R.string.payment_type_multi);
        // The payment-type label is then limited to 20 by PBLStringUtils.shorten.
        paymentTypes = PBLStringUtils.shorten(paymentTypes, 20);

        // Fields are joined in the order nb, ni, na, pd, pt, each followed by a tab, so the na
        // value can itself hold newline-separated lines.
        return String.format(Locale.ENGLISH, "trfvinit\tnb%s\tni%s\tna%s\tpd%s\tpt%s\t",
                invoiceNumber, nip, clientInfo, paidAt, paymentTypes);
    }

    /**
     * Appends name, street, post code with city, and tax number in that order, each ending with
     * '\n'. Empty fields are skipped, and with every field empty the result is "".
     */
    private String buildClientInfo() {
        StringBuilder stringBuilder = new StringBuilder();

        if( ! TextUtils.isEmpty(invoice.getClientName())) {
            // The name goes through fitInLines with width 40 and '\n' as the break, so it can take
            // several lines where the other fields take one.
            stringBuilder.append(PBLStringUtils.fitInLines(invoice.getClientName(), 40, '\n'));
            stringBuilder.append('\n');
        }
        if( ! TextUtils.isEmpty(invoice.getClientStreet())) {
            String clientStreet = PBLStringUtils.shorten(invoice.getClientStreet(), 40);
            stringBuilder.append(clientStreet);
            stringBuilder.append('\n');
        }
        // If only one of post code and city is set, the other is left out of the line.
        if( ! TextUtils.isEmpty(invoice.getClientPostCode()) || ! TextUtils.isEmpty(invoice.getClientCity())) {
            // Null parts become "" and trim drops the joining space, so post code "00-950" with no
            // city gives "00-950", not "00-950 ".
            String postCodeAndCity = String.format("%s %s", invoice.getClientPostCode() == null ? "" : invoice.getClientPostCode(), invoice.getClientCity() == null ? "" : invoice.getClientCity()).trim();
            postCodeAndCity = PBLStringUtils.shorten(postCodeAndCity, 40);

            stringBuilder.append(postCodeAndCity);
            stringBuilder.append('\n');
        }
        // The tax number comes last and is limited to 40 like the street.
        if( ! TextUtils.isEmpty(invoice.getClientNip())) {
            String clientInfo3 = PBLStringUtils.shorten(invoice.getClientNip(), 40);
            stringBuilder.append(clientInfo3);
            stringBuilder.append('\n');
        }

        return stringBuilder.toString();
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Fiscal info is updated only on FAILED.
        if(status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, context, printer, type, transaction, false);
        }
    }

    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public PosnetInvoiceStartCommand() {}
}

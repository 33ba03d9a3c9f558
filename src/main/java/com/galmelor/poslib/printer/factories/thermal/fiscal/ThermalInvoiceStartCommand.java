/*
 * Builds the opening message of a fiscal invoice on a thermal printer: the invoice number, a
 * three-line client address block, the client tax number or a zero default, the paid-to date and a
 * payment description. The constructor stores order, invoice and context before initMessage, which
 * reads all three. The command exposes its invoice and order through the listener interfaces, and
 * setInvoice swaps the invoice without rebuilding the stored message. On failure the order's
 * fiscal info is updated.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.content.Context;
import android.text.TextUtils;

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
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Print command for opening invoice (only for fiscal print)
 *
 */
public class ThermalInvoiceStartCommand extends ThermalAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {

    /**
     * One formatter shared by every instance, giving year-month-day with English-locale digits.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public Invoice invoice;
    public Context context;

    public ThermalInvoiceStartCommand(Printer printer, Order order, Invoice invoice, Context context) {
        super(printer, OrderPrintType.invoice);
        this.order = order;
        this.invoice = invoice;
        this.context = context;
        this.message = initMessage();
    }

    public ThermalInvoiceStartCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$h";
    }

    private String getClientAddress() {
        final int LINE_SIZE = 40;
        final int LINES_TOTAL = 3;

        // Parts are joined by single spaces. An empty name or street is skipped, and the post code
        // and city part is added when either of the two is present.
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(invoice.getClientName())) {
            builder.append(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName())).append(" ");
        }

        if (!TextUtils.isEmpty(invoice.getClientStreet())) {
            builder.append(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet())).append(" ");
        }

        if (!TextUtils.isEmpty(invoice.getClientPostCode()) || !TextUtils.isEmpty(invoice.getClientCity())) {
            builder.append(PBLStringUtils.sanitizeFiscalWithCyrillic(PBLStringUtils.joinPostCodeAndCity(invoice.getClientPostCode(), invoice.getClientCity())));
        }

        String whole = builder.toString();
        // The address text is capped at 84 characters before it is split into lines.
        String cut = whole.substring(0, whole.length() < 84 ? whole.length() : 84);

        // Counts 40-character lines: 50 characters need 2, 84 need 3, and an empty address still
        // counts as 1.
        int linesNeeded = Math.max(1, (int) Math.ceil(cut.length() / (double) LINE_SIZE));

        String formated = PBLStringUtils.fitInLines(cut, LINE_SIZE, '\r');

        // Appends LINES_TOTAL minus linesNeeded carriage returns, so 50 characters get one extra
        // '\r' and an empty address gets two.
        for (int i = 0; i < LINES_TOTAL - linesNeeded; i++) {
            formated += "\r";
        }

        return formated;
    }

    private String getClientNipOrDefault() {
        // Used when the invoice has no client tax number; a present number is sanitized and cut to
        // 40 characters.
        String clientNip = "000-000-00-00";
        if (!TextUtils.isEmpty(invoice.getClientNip())) {
            clientNip = "" + PBLStringUtils.shorten(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientNip()), 40);
        }
        return clientNip;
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
        String clientNip = getClientNipOrDefault();

        String date = DATE_FORMAT.format(invoice.getPaidToAt());

        String payment;

        // Exactly one active payment gives its localized receipt type, while zero or several
        // payments give the multi-payment string.
        if (order.getActivePayments().size() == 1) {
            payment = order.getActivePayments().get(0).getReceiptType().getLocalizedString(context);
        } else {
            payment = context.getString(R.string.payment_type_multi);
        }

        // The invoice number is cut to 15 characters.
        String invoiceNumber = PBLStringUtils.shorten(invoice.getNumber(), 15);

        // Every field after the command ends in '\r', and one more '\r' follows any trailing
        // separators already returned by getClientAddress.
        String cross = "1;0;0;0;0;0;0;"
                        + getCommand() + invoiceNumber + '\r'
                        + getClientAddress() + '\r'
                        + clientNip + '\r'
                        + date + '\r'
                        + payment + '\r';
        return cross;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        if (responseStatus == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, application, printer, type, transaction, false);
        }
    }

    @Override
    public void setInvoice(Invoice invoice) {
        // The stored message is left as it is; it reflects the new invoice only if initMessage is
        // called again and its result assigned to message.
        this.invoice = invoice;
    }
}

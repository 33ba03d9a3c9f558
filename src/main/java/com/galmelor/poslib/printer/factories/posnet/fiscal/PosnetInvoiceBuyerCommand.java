/*
 * Sends the buyer block of a Posnet invoice. This holds the client's name, street and
 * postcode/city as separate lines, plus the tax number. The constructor sets order and invoice
 * before initMessage, which reads the invoice. getInvoice, getOrder and setInvoice expose these
 * objects to invoice and response listeners. Only FAILED replies are passed on to
 * updateFiscalInfo.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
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

public class PosnetInvoiceBuyerCommand extends PosnetAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public Invoice invoice;

    public PosnetInvoiceBuyerCommand(Printer printer, Order order, Invoice invoice) {
        super(printer, OrderPrintType.invoice);
        this.order = order;
        this.invoice = invoice;
        message = initMessage();
    }

    private String buildClientAddress() {
        // Each present part becomes its own line ending in '\n'. With no client data at all, the
        // result is the empty string.
        StringBuilder clientAddress = new StringBuilder();
        if (!TextUtils.isEmpty(invoice.getClientName())) {
            // The name may wrap over several 40-character lines, separated by '\n'. The street and
            // city lines are cut to 40 characters instead.
            clientAddress.append(PBLStringUtils.fitInLines(invoice.getClientName(),40,'\n'));
            clientAddress.append('\n');
        }
        if (!TextUtils.isEmpty(invoice.getClientStreet())) {
            clientAddress.append(PBLStringUtils.shorten(invoice.getClientStreet(),40));
            clientAddress.append('\n');
        }
        if (!TextUtils.isEmpty(invoice.getClientPostCode()) || !TextUtils.isEmpty(invoice.getClientCity())) {
            // If only one of the postcode and city is set, the other is left out of the line.
            String postCode = invoice.getClientPostCode() == null ? "" : invoice.getClientPostCode();
            String city = invoice.getClientCity() == null ? "" : invoice.getClientCity();
            // For example, an empty postcode with the city "Town" formats as " Town", which trim
            // reduces to "Town" before it is shortened.
            clientAddress.append(PBLStringUtils.shorten(String.format("%s %s", postCode, city).trim(),40));
            clientAddress.append('\n');
        }
        return clientAddress.toString();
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
        // The tax number is cut to 20 characters.
        String clientNip = PBLStringUtils.shorten(invoice.getClientNip(), 20);
        String address = PBLStringUtils.sanitizeFiscalWithCyrillic(buildClientAddress());
        // The address keeps its '\n' separators inside the na field, and sc is always 0, giving
        // trfvbuyer, na, ni and sc0 with each field ending in a tab.
        return String.format(Locale.ENGLISH, "trfvbuyer" + TAB + "na%s" + TAB + "ni%s" + TAB + "sc%s" + TAB,
                address, clientNip, 0);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED) {
            // The final false argument is passed as updateFiscalInfo's last flag.
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void setInvoice(Invoice invoice) {
        // Only the field changes. message was built in the constructor and keeps the old buyer
        // data unless initMessage is run again.
        this.invoice = invoice;
    }

    public PosnetInvoiceBuyerCommand() {}
}

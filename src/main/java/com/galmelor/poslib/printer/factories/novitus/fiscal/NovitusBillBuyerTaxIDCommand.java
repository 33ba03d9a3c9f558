/*
 * Builds the fiscal command that attaches the buyer's tax number to the receipt. It is sent with a
 * checksum and checked by DLE status only, and a failed or unreadable reply is reported through
 * the fiscal helpers.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class NovitusBillBuyerTaxIDCommand extends NovitusAbstractCommand {

    public String taxId;

    public NovitusBillBuyerTaxIDCommand(Printer printer, Order order, String taxId) {

        super(printer,OrderPrintType.receipt);

        // taxId is assigned before initMessage runs because the message is built from it. order is
        // kept for the response callbacks.
        this.taxId = taxId;
        this.order = order;

        message = initMessage();
    }

    @Override
    public String initMessage() {

        String messageContent = null;

        // Trimmed numbers of 14 or more characters leave the message null, so getBytes sends an
        // empty frame. A null taxId throws here. For example, " 1234567890 " gives
        // "100;1$z1234567890" followed by CR.
        if (taxId.trim().length() < 14) {
            /*
            Seq: 100;<Type>$z<NIP>
            <NIP> - buyer VAT number, sent only when shorter than 14 characters
             */


            messageContent = String.format(Locale.ENGLISH, "100;1$z%s%s", taxId.trim(), CR);
        }

        return messageContent;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);
        // Only a FAILED status updates the fiscal info here, with the final flag false. Success
        // leaves it untouched.
        if (responseStatus == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    public NovitusBillBuyerTaxIDCommand()
    {
        super();
    }

    @Override
    public boolean hasChecksum()
    {
        return true;
    }
}

package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.ASPACommandFactory;

/**
 * Opens the printing service's link to the printer; on success the factory stops prefixing print jobs with this command (ASPACommandFactory.CONNECTED).
 */
public class ASPAConnectCommand extends ASPAAbstractCommand {

    public ASPAConnectCommand() {}

    public ASPAConnectCommand(Printer printer, OrderPrintType orderPrintType) {
        this(printer, orderPrintType, null);
    }

    public ASPAConnectCommand(Printer printer, OrderPrintType orderPrintType, Order order) {
        super(printer, orderPrintType);
        this.endpoint = "connect";
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(0, "");
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);
        if (responseStatus == ResponseStatus.SUCCESS) {
            ASPACommandFactory.CONNECTED = true;
        }
    }
}

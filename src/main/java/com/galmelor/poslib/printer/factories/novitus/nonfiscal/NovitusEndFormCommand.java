package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class NovitusEndFormCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {
    public NovitusEndFormCommand(Printer printer, int line, OrderPrintType type, AlertType alertType) {
        // A null order means onUnableToReadResponse never shows the alert for commands built
        // through this constructor.
        this(printer, null, line, type, alertType);
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String initMessage() {
        return "1;" + line + ";0;0" + "$w";
    }

    public int line;
    public AlertType alertType;
    public NovitusEndFormCommand(){}

    public NovitusEndFormCommand(Printer printer, Order order, int line, OrderPrintType type, AlertType alertType) {
        super(printer, type);
        this.line = line;
        this.alertType = alertType;
        this.order = order;
        message = initMessage();
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        if (type.isFiscalPrint() && order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, alertType);
        }
    }
}

/*
 * Sends the bare command C with no arguments. When the printer reports FAILED for a non-null
 * order, the failure is passed to updateFiscalInfo with a false flag.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class ExorigoBillStartCommand extends ExorigoAbstractCommand {

    /**
     * The order is stored only for failure reporting; initMessage does not read it, so a null
     * order still builds the message.
     */
    public ExorigoBillStartCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.receipt);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String getCommand() {
        return "C";
    }

    @Override
    public String initMessage() {
        return getCommand();
    }

	@Override
	public void onPostExecute(ResponseStatus status, String response,
		POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}

    /**
     * Leaves message unbuilt.
     */
    public ExorigoBillStartCommand() {}

}

/*
 * Builds the printer message that applies a money discount to the receipt, using the amount given
 * at construction. Fiscal information is recorded only when the printer reports FAILED, and an
 * unreadable response raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExorigoBillDiscountCommand extends ExorigoAbstractCommand {

    /**
     * Amount formatted into message by initMessage; changing it afterwards does not rebuild
     * message.
     */
    public double discount;

    public ExorigoBillDiscountCommand(Printer printer, Order order, double discount) {
        super(printer, OrderPrintType.receipt);
        this.order = order;
        this.discount = discount;
        this.message = initMessage();
    }

    @Override
    public String getCommand() {
        return "f";
    }

    @Override
    public String initMessage() {
        // Byte layout: command letter f, the letter a, the two-byte marker 27 129, then a followed
        // by the discount as a money string without currency. On IOException the error is logged
        // and an empty message is returned.
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(getCommand().getBytes(CHARSET));
            os.write(97); //a
            os.write(27);
            os.write(129);
            os.write(("a" + PBLStringUtils.getMoneyStringWithoutCurrency(discount)).getBytes(CHARSET));
            return new String(os.toByteArray(), CHARSET);
        } catch (IOException e) {
            Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
            return "";
        }
    }

	@Override
	public void onPostExecute(ResponseStatus status, String response,
		POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);	
		}	
	}
	
	@Override
	public void onUnableToReadResponse(POSlibApp baseApp, Transaction t, Printer sentToPrinter) {
		super.onUnableToReadResponse(baseApp, t, sentToPrinter);
		PBLPrinterUtils.showFiscalizationAlert(order, t, sentToPrinter, baseApp, AlertType.fiscalizationAlert);
	}

    /**
     * Leaves order, discount and message unset, since initMessage is not called.
     */
    public ExorigoBillDiscountCommand() {}

}

package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

/**
 * End form command. Closes the current form.
 */
public class ThermalEndFormCommand extends ThermalAbstractCommand implements OnAppPrinterResponse {

	// ------------------------------------ Variables

	/**
	 * Form number
	 */
	public int formNumber;

	/**
	 * Used when alert popup should be displayed.
	 */
	public AlertType alerType;

	/**
	 * Terminal info for copy transaction.
	 */
	public PaymentTerminalInfo info;

	/**
	 * Bill payment amount.
	 */
	public double amount;

	// ------------------------------------ Constructors

	/**
	 * Basic constructor.
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param formNumber
	 *            form number parameter
	 */
	public ThermalEndFormCommand(Printer printer, int formNumber, OrderPrintType type, AlertType alerType) {
		// This constructor has no terminal info, order or amount, so the copy-confirmation
		// broadcast and the fiscal alert never fire for it.
		this(printer, formNumber, null, null, type, alerType, 0);
	}

	/**
	 * Basic constructor.
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param formNumber
	 *            form number parameter
	 */
	public ThermalEndFormCommand(Printer printer, int formNumber, PaymentTerminalInfo info, Order order, OrderPrintType type, AlertType alerType, double amount) {
		super(printer, type);
		this.formNumber = formNumber;
		this.alerType = alerType;
		this.order = order;
		this.info = info;
		this.amount = amount;
		this.message = initMessage();
	}

	/**
	 * Empty constructor.
	 */
	public ThermalEndFormCommand() {
		super();
	}

	// ------------------------------------ Methods

	@Override
	public String initMessage() {
		// For example formNumber 42 produces "1;42;0;0$w".
		StringBuilder message = new StringBuilder();
		// commands params
		message.append(1);
		message.append(";");
		message.append(formNumber);
		message.append(";");
		message.append(0);
		message.append(";");
		message.append(0);
		message.append(getCommand());
		return message.toString();
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction trans, Printer printer) {
		super.onUnableToReadResponse(app, trans, printer);
		// The fiscalization alert is shown only for fiscal print types that have an order set.
		if (type.isFiscalPrint() && order != null) {
			PBLPrinterUtils.showFiscalizationAlert(order, trans, printer, app, alerType);
		}
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction trans) {
		super.onPostExecute(status, response, app, trans);
		// check if transaction was executed from app
		if (trans.isAppTransaction()) {
			// For app transactions, only credit card confirmations are sent back to the app; an
			// IOException is logged and otherwise ignored.
			if (type == OrderPrintType.credit_card_confirmation) {
				try {
					AppSendConnectionUtils.sendPrintIntent(app, status, trans.getDevice(), trans, getId(), response);
				} catch (IOException e) {
					Log.e("GalmeLor", e.toString(), e);
				}
			}
		} else {
			// The repeated app-transaction check is always true in this branch. The broadcast
			// needs terminal info, and the info is passed by a generated key instead of being put
			// into the intent itself.
			if (!trans.isAppTransaction() && type == OrderPrintType.credit_card_confirmation && info != null) {
				// check if transaction was executed from direct printer
				Intent intent = new Intent("action_copy_card_confirmation");
				String key = PBLCommunicationUtils.getObject();
				intent.putExtra("bundle_payment_terminal_info", key);
				app.addPassableObject(key, info);

				if (order != null) {
					app.prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenFragmentsKey(order.getId()));
				}

				intent.putExtra("bundle_amount", amount);
				app.sendBroadcast(intent);
			}
		}
	}

	@Override
	public ResponseStatus processResponse(String response, POSlibApp app) {
		// wait before processing the response
		try {
			// This blocks the calling thread for 2 seconds on every response before the base
			// processing runs; an interrupt is only logged.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Log.e("GalmeLor", e.toString(), e);
		}
		return super.processResponse(response, app);
	}

	@Override
	public String getCommand() {
		return "$w";
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}

}

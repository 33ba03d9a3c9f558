/*
 * Checks printer readiness for an order: it sends an empty message to /info and is flagged as a
 * test command. For a local printer without printer-response mode, processResponse also queries
 * the PrinterX status.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.Status;

public class ObdeRaPrinterOrderStatusCommand extends ObdeRaAbstractCommand {
	
	public ObdeRaPrinterOrderStatusCommand(Printer p, Order order, OrderPrintType type) {
		super(p, type);
		this.order = order;
		this.message = initMessage();
	}

	public ObdeRaPrinterOrderStatusCommand() {
	}
	
	public ResponseStatus processResponse(String responseMessage, POSlibApp app) {
		// Remote printers, printers with response mode, and apps without a PrinterX instance skip
		// the query and succeed.
		if (printer.isLocalhost() && !printer.supportsMode(Mode.PRINTER_RESPONSE) && app.getSunmiPrinterX() != null) {
			try {
				QueryApi queryApi = app.getSunmiPrinterX().queryApi();
				if (queryApi != null) {
					Status status = queryApi.getStatus();
					Log.d("ObdeRaStatusCommand", "PrinterX status: " + status);
					// READY, OFFLINE and COMM count as usable; any other status fails the check.
					// If the query API is null or throws, the result stays SUCCESS.
					if (status != Status.READY && status != Status.OFFLINE && status != Status.COMM) return ResponseStatus.FAILED;
				}
			} catch (Exception e) {
				Log.e("ObdeRaStatusCommand", e.toString(), e);
			}
		}

		return ResponseStatus.SUCCESS;
	}

	@Override
	public String getURL() {
		return "/info";
	}
	
	@Override
	public String initMessage() {
		return "";
	}

	@Override
	public boolean isTestCommand() {
		return true;
	}
	
	public boolean isAppConfirmCommand() {
		return true;
	}
	
}

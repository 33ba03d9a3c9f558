/*
 * Drives the cash drawer with an empty JSON request whose endpoint depends on drawerOpen:
 * /openDrawer when true, /info when false. In the false case the command also counts as a test
 * command. processResponse then opens the drawer through the app's PrinterX cash drawer API when
 * one exists.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.sunmi.printerx.api.PrintResult;

import org.json.JSONObject;

public class ObdeRaOpenDrawerCommand extends ObdeRaAbstractCommand {

	public boolean drawerOpen = true;

	public ObdeRaOpenDrawerCommand(Printer p, boolean drawerOpen) {
		super(p, OrderPrintType.other);
		this.drawerOpen = drawerOpen;
		this.message = initMessage();
	}

	public ObdeRaOpenDrawerCommand() {
	}
	
	public boolean isTestCommand() {
		return !drawerOpen;
	}
	
	public boolean isAppConfirmCommand() {
		return true;
	}

	@Override
	public String getURL() {
		if (drawerOpen) {
			return "/openDrawer";
		} else {
			return "/info";
		}
	}

	@Override
	public String initMessage() {
		JSONObject root = new JSONObject();
		return root.toString();
	}

	@Override
	public ResponseStatus processResponse(String responseMessage, POSlibApp app) {
		try {
			if (!drawerOpen && app.getSunmiPrinterX() != null) {
				// The result callback only logs the code and message. Any exception is logged too,
				// and the method returns SUCCESS in every case.
				app.getSunmiPrinterX().cashDrawerApi().open(new PrintResult() {
                    @Override
                    public void onResult(int code, String msg) {
						Log.d("CashDrawerApi", "Result code: " + code + ", message: " + msg);
                    }
                });
			}
		} catch (Exception e) {
			Log.e("ObdeRaDrawerCommand", e.toString(), e);
		}

		return ResponseStatus.SUCCESS;
	}
	
}

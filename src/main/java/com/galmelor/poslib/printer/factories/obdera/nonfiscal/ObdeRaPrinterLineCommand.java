/*
 * Prints a caller-supplied list of strings as a non-fiscal printout through /printNonFiscal, one
 * normal-weight, normally aligned line per string. The message is built once in the constructor.
 * It is not tied to an order, so getOrder returns null.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnAppPrinterResponseWithoutOrder;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;

import java.util.List;
import java.util.UUID;

public class ObdeRaPrinterLineCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {

	public POSlibApp app;
	/**
	 * Declared as a raw list and read back as List<String> in initMessage. The no-arg constructor
	 * leaves it null.
	 */
	public List lines;
	
	public ObdeRaPrinterLineCommand(Printer p, POSlibApp app, List<String> lines) {
		super(p, OrderPrintType.other);
		this.app = app;
		this.lines = lines;
		this.message = initMessage();
	}

	public ObdeRaPrinterLineCommand() {
	}

	@Override
	public String getURL() {
		return "/printNonFiscal";
	}

	@Override
	public String initMessage() {
		try {
			ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());
			for (String line : (List<String>) lines) {
				printout.addStyledLine(line, ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_NORMAL, ObdeRaNonFiscalLine.FontSize.NORMAL);
			}
			
			return printout.toJson().toString();
		} catch (Exception e) {
			Log.e("ObdeRaPeriodicReport", e.toString(), e);
		}
		return "";
	}

	@Override
	public Order getOrder() {
		return null;
	}

}

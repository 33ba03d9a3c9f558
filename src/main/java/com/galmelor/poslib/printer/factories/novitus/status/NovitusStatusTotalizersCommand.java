/*
 * Sends a status query either on its own (printer only, with user notification) or tied to an
 * order. processResponse reports SUCCESS only when the third digit of the reply is 0, and UNKNOWN
 * in every other case; it never calls the parent. onPostExecute compares the reply's receipt
 * counter with the transaction's count. On a mismatch it marks the transaction as unable to
 * respond and records the fiscal info as FAILED. App transactions then get the result forwarded. A
 * reply that cannot be read raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusStatusTotalizersCommand extends NovitusAbstractCommand {

	/**
	 * Stays false unless the printer-only constructor sets it.
	 */
	public boolean notifyUser = false;

	public NovitusStatusTotalizersCommand(Printer printer) {
		super(printer, OrderPrintType.other);
		this.message = initMessage();
		notifyUser = true;
	}
	
	public NovitusStatusTotalizersCommand(Printer printer, Order order) {
		super(printer, OrderPrintType.other);
		// Assigns the inherited order field, which the fiscal-info update and the alert read
		// later.
		this.order = order;
		this.message = initMessage();
	}

	@Override
	public boolean hasEnqStatus() {
		return true;
	}
	
	@Override
	public String initMessage() {
		return "21#s";
	}
	
	@Override
	public boolean hasChecksum() {
		return false;
	}
	
	@Override
	public long getResponseTimeout() {
		return 600L;
	};
	
	@Override
	public void onUnableToReadResponse(POSlibApp posApp, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(posApp, transaction, printer);
		// The alert runs after the parent's handling and receives the order, which is null when
		// the printer-only constructor was used.
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, posApp, AlertType.fiscalizationAlert);
	};
	
	@Override
	public ResponseStatus processResponse(String responseMessage, POSlibApp posApp) {
	    Matcher matcher = getMatcher(responseMessage);
	    if (matcher.find()) {
	    	// For example, "0;1;0;a/37/x" gives a third digit of 0 and so SUCCESS, while "0;1;2;…"
	    	// gives UNKNOWN.
	    	if (Integer.valueOf(matcher.group(3)) == 0) {
	    		return ResponseStatus.SUCCESS;
	    	} 
	    	return ResponseStatus.UNKNOWN;
	    }	
	    return ResponseStatus.UNKNOWN;
	}
	
	@Override
	public void onPostExecute(ResponseStatus responseStatus, String responseMessage,
			POSlibApp application, final Transaction transaction) {
		Matcher m = getMatcher(responseMessage);
	    if (m.find()) {
	    	// Group 5 is the receipt counter. When checkReceiptCount returns false, the
	    	// transaction is flagged and the fiscal info is saved as FAILED.
	    	if (!transaction.checkReceiptCount(Integer.valueOf(m.group(5)))) {
	    		transaction.setUnableResponse(true);
	    		PBLPrinterUtils.updateFiscalInfo(responseMessage, order, ResponseStatus.FAILED, 
	    				application, printer, type, transaction, false);
	    	}
	    	// The counter toast appears only in standalone use, with no order and notifyUser set.
	    	if (order == null && notifyUser) {				
		    	application.showToast(application.getString(R.string.printing_status_receipt_counter) 
		    			+ " " + m.group(5), 0);	
	    	}                
	    }
	    // This runs even when the pattern does not match, so app clients always receive the raw
	    // reply and the status.
	    if (transaction.isAppTransaction()) {
	    	try {
				AppSendConnectionUtils.sendPrintIntent(application,responseStatus, 
						transaction.getDevice(), transaction, getId(), responseMessage);
			} catch (IOException e) {
				// An IOException is only logged. onPostExecute still completes normally.
				Log.e("GalmeLor", e.toString(), e);
			}
	    }	
	}
	
	private Matcher getMatcher(String responseMessage) {
		return Pattern.compile("(\\d;)(\\d;)(\\d)(.*/)(\\d+)(/.*)").matcher(responseMessage);
	}
	
    public NovitusStatusTotalizersCommand() {}
}

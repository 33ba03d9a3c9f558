/*
 * Single callback delivering a print result with no order attached: status, message, app and
 * transaction.
 */
package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;

public interface OnAppPrinterResponseWithoutOrder {
	public void onPostExecute(ResponseStatus result, String msg, POSlibApp app,
			Transaction transaction);
}

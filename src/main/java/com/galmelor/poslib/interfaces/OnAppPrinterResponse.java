package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;

/**
 * A printer command whose order travels with it when the transaction is sent to another device
 * running the app (AppPrinterConnection), so the result can be saved with that order.
 */
public interface OnAppPrinterResponse {

	Order getOrder();
}

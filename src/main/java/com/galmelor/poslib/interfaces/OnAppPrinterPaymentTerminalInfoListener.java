package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.utils.PaymentTerminalInfo;

/**
 * A printer command that prints a card payment confirmation; the terminal's data travels with an
 * app transaction and is set again on the receiving device.
 */
public interface OnAppPrinterPaymentTerminalInfoListener {

	PaymentTerminalInfo getPaymentTerminalInfo();

	void setPaymentTerminalInfo(PaymentTerminalInfo paymentTerminalInfo);
}

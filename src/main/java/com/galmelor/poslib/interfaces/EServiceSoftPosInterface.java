/*
 * Callback pair for a soft POS payment, reporting either terminal status and info with the card
 * and cash amounts paid, or a failure that still carries both amounts.
 */
package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;

public interface EServiceSoftPosInterface {
	void onEServiceSoftResponse(TerminalStatus terminalStatus, PaymentTerminalInfo paymentTerminalInfo, java.math.BigDecimal payedCardAmount, java.math.BigDecimal payedCashAmount);

	void onEServiceSoftFailure(java.math.BigDecimal payedCardAmount, java.math.BigDecimal payedCashAmount);
}

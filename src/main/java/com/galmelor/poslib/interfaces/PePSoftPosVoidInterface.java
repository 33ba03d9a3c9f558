package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;

/**
 * Results of voids and refunds on the PeP SoftPOS terminal.
 */
public interface PePSoftPosVoidInterface {
    void onPepSoftPosVoid(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount);

    void onPepSoftPosRefund(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount);
}

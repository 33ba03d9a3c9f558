package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;

/**
 * Results of payments on the PeP SoftPOS terminal.
 */
public interface PePSoftPosInterface {
    void onPepSoftPosPay(TerminalStatus status, PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip);
}

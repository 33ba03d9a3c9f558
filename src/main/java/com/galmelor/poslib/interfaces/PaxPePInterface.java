package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.utils.PaymentTerminalInfo;
import java.math.BigDecimal;

/**
 * Results of payments on the PeP terminal.
 */
public interface PaxPePInterface {
    void onPaxPepPay(PaymentTerminalInfo paymentTerminalInfo, BigDecimal amount, BigDecimal tip);
}

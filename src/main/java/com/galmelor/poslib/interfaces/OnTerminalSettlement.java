package com.galmelor.poslib.interfaces;

/**
 * Result of a payment terminal's settlement.
 */
public interface OnTerminalSettlement {
    void onTerminalSettlementSuccess();

    void onTerminalSettlementFailure();

    void onTerminalNotSupported();
}

package com.galmelor.poslib.interfaces;

/**
 * Result of a payment terminal's settlement.
 */
public interface OnTerminalSettlement extends OnTerminalInfo {
    void onTerminalSettlementSuccess();

    void onTerminalSettlementFailure();

    void onTerminalNotSupported();
}

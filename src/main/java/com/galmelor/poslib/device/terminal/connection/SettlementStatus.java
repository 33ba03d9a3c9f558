/*
 * Result kinds that a terminal factory's parseSettlementStatus returns.
 */
package com.galmelor.poslib.device.terminal.connection;

public enum SettlementStatus {
    ok, error, unknown;

    public static SettlementStatus[] allValues() {
        return new SettlementStatus[]{ok, error, unknown};
    }
}

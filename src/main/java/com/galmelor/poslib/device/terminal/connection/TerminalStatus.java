/*
 * Result kinds that a terminal factory's parseTerminalStatus derives from a terminal reply.
 */
package com.galmelor.poslib.device.terminal.connection;

public enum TerminalStatus {
    ok, error, do_completion, unknown, skipped;

    public static TerminalStatus[] allValues() {
        return new TerminalStatus[]{ok, error, do_completion, unknown, skipped};
    }

}

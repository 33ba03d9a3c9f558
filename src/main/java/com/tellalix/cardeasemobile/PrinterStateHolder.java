package com.tellalix.cardeasemobile;

/** The state of the printer connection; a new connection waits for Idle. */
final class PrinterStateHolder {

    private static volatile PrinterState state = PrinterState.Idle;

    private PrinterStateHolder() {
    }

    public static PrinterState getState() {
        return state;
    }

    public static void setState(PrinterState newState) {
        state = newState;
    }
}

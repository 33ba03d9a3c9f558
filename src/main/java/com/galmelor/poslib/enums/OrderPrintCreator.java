/*
 * Who started a print, a user or the printer service; all() lists both.
 */
package com.galmelor.poslib.enums;

public enum OrderPrintCreator {
    user,
    printer_service;

    public static OrderPrintCreator[] all() {
        return new OrderPrintCreator[]{user, printer_service};
    }
}

package com.tellalix.cardeasemobile;

/** The receipt printers the library drives, by Bluetooth name (as connectToPrinter picks them). */
final class PrinterNameMatcher {

    private PrinterNameMatcher() {
    }

    public static boolean isPrinterName(String name) {
        return "DPP-250".equals(name) || "DPP-250C".equals(name) || "SPP-R200".equals(name) || "SPP-R200II".equals(name);
    }
}

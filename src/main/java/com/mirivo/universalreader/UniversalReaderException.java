/*
 * Defines an IOException subtype that carries a numeric reader error code. When built from a code,
 * its message comes from getDescription. Non-negative codes cover command and barcode reader
 * failures, and -1 to -14 map to Mifare errors.
 */
package com.mirivo.universalreader;

import java.io.IOException;

public final class UniversalReaderException extends IOException {
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 unless the int constructor sets it, so an exception built from a message alone
     * reports code 0, the same value as success.
     */
    public int mErrorCode = 0x00;

    public UniversalReaderException() {
        super();
    }

    public UniversalReaderException(String msg) {
        super(msg);
    }

    public UniversalReaderException(int errorCode) {
        // The message is computed from the code before the field is assigned, because the call to
        // super must come first.
        super(getDescription(errorCode));
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public static String getDescription(int errorCode) {
        // Mifare errors are reported as negative (signed byte) codes
        switch (errorCode) {
        case 0x00:
            return "Operation sucessful";
        case 0x01:
            return "Invalid command code";
        case 0x02:
            return "Command not permitted";
        case 0x03:
            return "Card error";
        case 0x04:
            return "Syntax error";
        case 0x05:
            return "No response from device";
        case 0x06:
            return "No data available";
        case 0x10:
            return "Barcode reader communication error";
        case 0x11:
            return "No barcode read";
        case 0x12:
            return "Barcode reader invalid command";
        case 0x13:
            return "Barcode reader not present";
        case -1:
            return "Mifare timeout error";
        case -2:
            return "Mifare collision error";
        case -3:
            return "Mifare parity error";
        case -4:
            return "Mifare frame error";
        case -5:
            return "Mifare CRC error";
        case -6:
            return "Mifare FIFO overflow";
        case -7:
            return "Mifare EEPROM error";
        case -8:
            return "Mifare invalid key";
        case -9:
            return "Mifare generic error";
        case -10:
            return "Mifare authentication error";
        case -11:
            return "Mifare code error";
        case -12:
            return "Mifare bit count error";
        case -13:
            return "Mifare access error";
        case -14:
            return "Mifare value error";
        // An unknown code, such as 0x07 or -15, still yields a message that embeds the numeric
        // code.
        default:
            return "Unspecify error code " + errorCode;
        }
    }
}

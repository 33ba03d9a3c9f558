/*
 * Sends a status query to an Exorigo fiscal printer and decides from the reply whether the current
 * transaction should be closed. getBytes frames the sanitized message between an ESC byte (27) and
 * a trailing byte 1. processResponse hands the reply to parseStatus, and callers read the outcome
 * through isCloseTransaction once the response has been processed.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;

/**
 * attempts to get status of printer
 */
public class ExorigoPrintStatusCommand extends ExorigoAbstractCommand {
    /**
     * This class only ever sets the flag to true. Once a reply sets it, it stays set for the life
     * of the instance.
     */
    public boolean closeTransaction = false;

    public ExorigoPrintStatusCommand(Printer printer, Order order, OrderPrintType type) {
        super(printer, type);
        this.order = order;
        this.message = initMessage();
    }

    public ExorigoPrintStatusCommand() {
    }

    public final ResponseStatus parseStatus(final String response) {
        // A missing or empty reply yields UNKNOWN. Any other reply yields SUCCESS, because the
        // status bytes only steer closeTransaction.
        if (response == null || response.length() == 0) return ResponseStatus.UNKNOWN;

        Log.w(ExorigoPrintStatusCommand.class.getName(), "Response byte: " + HexUtils.hexify(response.getBytes(CHARSET), true));

        // The length and the bytes indexed below both come from CHARSET.
        if (response.getBytes(CHARSET).length > 7) {
            // any non-zero status byte from index 4 to 7 closes the transaction
            if (response.getBytes(CHARSET)[4] != 0) {
                closeTransaction = true;
            } else if (response.getBytes(CHARSET)[5] != 0) {
                // For example, an 8-byte reply with byte 4 equal to 0 and byte 5 equal to 1
                // reaches this branch and sets the flag. A reply of 7 bytes or fewer never sets
                // it.
                closeTransaction = true;
            } else if (response.getBytes(CHARSET)[6] != 0) {
                closeTransaction = true;
            } else if (response.getBytes(CHARSET)[7] != 0) {
                closeTransaction = true;
            }
        }

        return ResponseStatus.SUCCESS;

    }

    @Override
    public byte[] getBytes() {
        final byte[] lineBytes = PBLStringUtils.sanitize(message).getBytes(CHARSET);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(27);
        baos.write(lineBytes, 0, lineBytes.length);
        baos.write(1);
        return baos.toByteArray();
    }

    @Override
    public String getCommand() {
        return "+";
    }

    @Override
    public String initMessage() {
        return getCommand();
    }

    public boolean isCloseTransaction() {
        return closeTransaction;
    }

    @Override
    public ResponseStatus processResponse(final String response, final POSlibApp actionListener) {
        return parseStatus(response);
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }
}

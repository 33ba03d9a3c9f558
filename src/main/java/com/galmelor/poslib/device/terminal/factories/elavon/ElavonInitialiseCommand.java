/*
 * Builds the command that switches receipt printing on the terminal on or off, sent to port 5191.
 * One tag holding the print state forms the payload, and a header with the payload size and the
 * INITIALISE_TRANSACTION_RECEIPT_PRINT code goes in front of it. ElavonTerminalFactory.sendCommand
 * sends it before other commands and then records enablePrint as its static PrintType.
 */
package com.galmelor.poslib.device.terminal.factories.elavon;

import android.util.Log;

import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;

import java.io.ByteArrayOutputStream;

public class ElavonInitialiseCommand extends ElavonAbstractCommand {

    public final boolean enablePrint;

    public ElavonInitialiseCommand(boolean enablePrint) {
        this.enablePrint = enablePrint;
    }

    @Override
    public byte[] getBytes() {
        try {

            ByteArrayOutputStream payload = new ByteArrayOutputStream();

            // The tag value is the inverse of enablePrint: true writes 1 byte of 0, and false
            // writes 1 byte of 1.
            addTag(TAG_ECR_RECEIPT_PRINT_ENABLEMENT_STATE, new byte[]{(byte)(!enablePrint ? 1 : 0)})
                    .writeTo(payload);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(getHeader(payload.size(), INITIALISE_TRANSACTION_RECEIPT_PRINT));
            payload.writeTo(outputStream);


            Log.d(ElavonInitialiseCommand.class.getName(),
                    HexUtils.hexify(outputStream.toByteArray(), true));

            return outputStream.toByteArray();

        } catch (Exception e) {
            Log.e(ElavonInitialiseCommand.class.getName(), e.toString(), e);
        }

        return new byte[]{};

    }

    public boolean isEnablePrint() {
        return enablePrint;
    }

    @Override
    public int getPort() {
        return 5191;
    }

    @Override
    public String initMessage() {
        return null;
    }
}

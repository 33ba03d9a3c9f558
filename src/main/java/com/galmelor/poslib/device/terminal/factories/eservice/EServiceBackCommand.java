/*
 * Builds the eService function "23" request carrying a stored transaction reference. The body is
 * "1", 0x1C, the reference, 0x1C, then the two characters backslash and b.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;

public class EServiceBackCommand extends EServiceAbstractCommand {

    public String transactionRef;

    public EServiceBackCommand(final String transactionRef) {
        this.transactionRef = transactionRef;
    }

    @Override
    public String getFunctionIdentifier() {
        return "23";
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();


            message.write("1".getBytes());

            message.write(0x1C);
            // A null transactionRef throws here; initMessage then returns null, and getBytes sends
            // an empty array.
            message.write(transactionRef.getBytes());
            message.write(0x1C);
            message.write("\\b".getBytes()); // \b - back


            return message.toString();

        } catch (Exception e) {
            Log.e(EServiceBatchReadCommand.class.getName(), e.toString(), e);
        }

        return null;
    }

}

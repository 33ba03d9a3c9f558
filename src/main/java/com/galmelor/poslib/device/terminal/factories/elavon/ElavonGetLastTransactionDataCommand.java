/*
 * Builds the request that asks the Elavon terminal for its last transaction data. The request is
 * only a header carrying the GET_LAST_TRANSACTION_DATA code and a zero payload length, and it goes
 * to port 5191. If building the bytes throws, the exception is logged and an empty array is
 * returned instead.
 */
package com.galmelor.poslib.device.terminal.factories.elavon;

import android.util.Log;

import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;

import java.io.ByteArrayOutputStream;

public class ElavonGetLastTransactionDataCommand extends ElavonAbstractCommand {
    public ElavonGetLastTransactionDataCommand() {
        super();
    }

    @Override
    public byte[] getBytes() {

        try {

            // Nothing is ever written to this payload, so the header below always declares a
            // length of 0.
            ByteArrayOutputStream payload = new ByteArrayOutputStream();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(getHeader(payload.size(), GET_LAST_TRANSACTION_DATA));
            payload.writeTo(outputStream);


            Log.d(ElavonGetLastTransactionDataCommand.class.getName(),
                    HexUtils.hexify(outputStream.toByteArray(), true));

            return outputStream.toByteArray();

        } catch (Exception e) {
            Log.e(ElavonGetLastTransactionDataCommand.class.getName(), e.toString(), e);
        }

        return new byte[]{};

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

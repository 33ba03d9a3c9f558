package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;

/**
 * Void of an earlier transaction, sent like a sale with transaction type 2 and the number of the
 * transaction it cancels.
 */
public class EServiceVoidCommand extends EServiceTransactionCommand {

    public final String transactionId;

    public EServiceVoidCommand(final String transactionId, final double amount) {
        super(amount);
        this.transactionId = transactionId;
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write("1".getBytes());
            message.write(0x1C);
            message.write("2".getBytes());
            message.write(0x1C);
            message.write(String.valueOf((int) PBLUtils.round(this.amount * 100)).getBytes());
            message.write(0x1C);
            if (this.transactionId != null) {
                message.write(this.transactionId.getBytes());
            }
            message.write(0x1C);
            return message.toString();
        } catch (Exception e) {
            Log.e(EServiceVoidCommand.class.getName(), e.toString(), e);
        }
        return null;
    }
}

package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;

/**
 * Refund of an amount, sent like a sale with transaction type 3; the amount is in hundredths.
 */
public class EServiceRefundCommand extends EServiceTransactionCommand {

    public EServiceRefundCommand(final double amount) {
        super(amount);
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write("1".getBytes());
            message.write(0x1C);
            message.write("3".getBytes());
            message.write(0x1C);
            message.write(String.valueOf((int) PBLUtils.round(this.amount * 100)).getBytes());
            message.write(0x1C);
            message.write(0x1C);
            return message.toString();
        } catch (Exception e) {
            Log.e(EServiceRefundCommand.class.getName(), e.toString(), e);
        }
        return null;
    }
}

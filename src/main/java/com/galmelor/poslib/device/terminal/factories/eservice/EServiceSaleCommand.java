/*
 * Builds an eService sale request whose body is "1", 0x1C, "1", 0x1C, the amount plus tip in
 * hundredths, 0x1C, the optional note and 0x1C. The function identifier is inherited, and the
 * timeout is cut to 5000 from the 10000 set in EServiceAbstractCommand.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;

public class EServiceSaleCommand extends EServiceTransactionCommand {

    public final String note;
    public final double tip;


    public EServiceSaleCommand(final double amount, final String note, final double tip) {
        super(amount);
        this.note = note;
        this.tip = tip;
    }

    /**
     * Splits the length into four bytes, least significant first: 300 gives 0x2C, 0x01, 0x00,
     * 0x00.
     */
    public byte[] getLength(final int length) {
        byte[] result = new byte[4];

        result[0] = (byte) (length);
        result[1] = (byte) (length >>> 8);
        result[2] = (byte) (length >>> 16);
        result[3] = (byte) (length >>> 24);

        return result;
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();


            message.write("1".getBytes());

            message.write(0x1C);
            message.write("1".getBytes());
            message.write(0x1C);
            // The tip is added before scaling: (10.50 + 1.25) * 100 gives 1175 after
            // PBLUtils.round and the int cast.
            message.write(String.valueOf((int) PBLUtils.round((this.amount + tip) * 100)).getBytes());
            message.write(0x1C);
            // A null note leaves the field empty, but both separators are still written so field
            // positions stay fixed.
            if (this.note != null) {
                message.write(this.note.getBytes());
            }

            message.write(0x1C);


            return message.toString();

        } catch (Exception e) {
            Log.e(EServiceSaleCommand.class.getName(), e.toString(), e);
        }

        return null;
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

}

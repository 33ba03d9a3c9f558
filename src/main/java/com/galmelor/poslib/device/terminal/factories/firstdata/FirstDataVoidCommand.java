/*
 * Builds the byte frame that asks the terminal to void a transaction. The amount and the reference
 * number are written as fixed-width text fields between runs of separator bytes, and the factory's
 * sendCommand writes this frame after the hello exchange.
 */
package com.galmelor.poslib.device.terminal.factories.firstdata;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.device.terminal.factories.elavon.ElavonAbstractCommand;

import java.io.ByteArrayOutputStream;

public class FirstDataVoidCommand extends FirstDataAbstractCommand {

    protected static final byte[] ECR_START_EXTENDED_MESSAGE_ID = new byte[]{0x7C, 0x32, 0x38, 0x31, 0x31, 0x31, 0x31, 0x31, 0x7C};
    protected static final byte[] TRANSACTION_CURRENCY_PLN = new byte[]{0x50, 0x4C, 0x4E};
    protected static final byte[] MESSAGE_PART_NUMBER = new byte[]{0x30, 0x30, 0x30};
    public POSlibApp posLibApp;
    public double amount;
    public String referenceNumber;

    public FirstDataVoidCommand(POSlibApp posLibApp, double amount, String referenceNumber) {
        super();
        this.amount = amount;
        this.referenceNumber = referenceNumber;
        this.posLibApp = posLibApp;
    }

    /**
     * Left-pads with zeros to exactly 10 characters, so "123" becomes "0000000123". Values of 10
     * or more characters are cut to their first 10, so "12345678901" becomes "1234567890". A null
     * value throws.
     */
    public final String padLeftTo10(String value) {
        int size = 10 - value.length();
        if (size <= 0) {
            return value.substring(0, 10);
        }
        String field = "";
        for (int i = 0; i < size; i++) {
            field = field + "0";
        }

        return field + value;
    }

    /**
     * Frame layout, in order: bytes 0x00 and 0x70, the message id, the sale transaction type taken
     * from FirstDataSaleCommand, a separator, the part number, a separator, 12 bytes of price
     * text, 12 separators, byte 0x31, 19 separators, the 10-character reference and 42 trailing
     * separators.
     */
    @Override
    public byte[] getBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(0);

        stream.write(0x70);

        stream.write(ECR_START_EXTENDED_MESSAGE_ID, 0, ECR_START_EXTENDED_MESSAGE_ID.length);

        stream.write(FirstDataSaleCommand.TRANSACTION_TYPE_SALE, 0, FirstDataSaleCommand.TRANSACTION_TYPE_SALE.length);

        // separator char
        stream.write(0x7C);

        stream.write(MESSAGE_PART_NUMBER, 0, MESSAGE_PART_NUMBER.length);

        stream.write(0x7C);

        // Writes exactly 12 bytes of the price string, so that string must be at least 12 bytes
        // long or write throws IndexOutOfBoundsException.
        stream.write(ElavonAbstractCommand.getPriceString(amount).getBytes(), 0, 12);

        for (int i = 0; i < 12; i++) {
            stream.write(0x7C);
        }

        stream.write(0x31);

        for (int i = 0; i < 19; i++) {
            stream.write(0x7C);
        }

        stream.write(padLeftTo10(referenceNumber).getBytes(), 0, 10);

        for (int i = 0; i < 42; i++) {
            stream.write(0x7C);
        }

        return stream.toByteArray();
    }

    @Override
    public String initMessage() {
        return null;
    }
}

package com.galmelor.poslib.device.terminal.factories.firstdata;

import com.galmelor.poslib.device.terminal.factories.elavon.ElavonAbstractCommand;

import java.io.ByteArrayOutputStream;

/**
 * Sale of an amount with its tip: the message of a void without the void flag and the reference,
 * with the total (amount plus tip) in hundredths.
 */
public class FirstDataSaleCommand extends FirstDataAbstractCommand {

    protected static final byte[] ECR_START_EXTENDED_MESSAGE_ID = new byte[]{0x7C, 0x32, 0x38, 0x31, 0x31, 0x31, 0x31, 0x31, 0x7C};
    public static final byte[] TRANSACTION_TYPE_SALE = new byte[]{0x30, 0x30};
    protected static final byte[] MESSAGE_PART_NUMBER = new byte[]{0x30, 0x30, 0x30};

    public final double amount;
    public final double tip;

    public FirstDataSaleCommand(double amount, double tip) {
        super();
        this.amount = amount;
        this.tip = tip;
    }

    public double getAmount() {
        return amount;
    }

    public double getTip() {
        return tip;
    }

    protected byte[] getTransactionType() {
        return TRANSACTION_TYPE_SALE;
    }

    @Override
    public byte[] getBytes() {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(ECR_START_EXTENDED_MESSAGE_ID, 0, ECR_START_EXTENDED_MESSAGE_ID.length);
        message.write(getTransactionType(), 0, 2);
        message.write(0x7C);
        message.write(MESSAGE_PART_NUMBER, 0, MESSAGE_PART_NUMBER.length);
        message.write(0x7C);
        message.write(ElavonAbstractCommand.getPriceString(amount + tip).getBytes(), 0, 12);
        for (int i = 0; i < 12 + 19 + 42; i++) {
            message.write(0x7C);
        }

        // Two-byte big-endian length first, as every request to the terminal.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(message.size() >> 8);
        stream.write(message.size() & 0xff);
        stream.write(message.toByteArray(), 0, message.size());
        return stream.toByteArray();
    }

    @Override
    public String initMessage() {
        return null;
    }
}

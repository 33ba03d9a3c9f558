package com.galmelor.poslib.device.terminal.factories.firstdata;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.User;

/**
 * Refund of an amount: the sale message with the refund transaction type.
 */
public class FirstDataRefundCommand extends FirstDataSaleCommand {

    public static final byte[] TRANSACTION_TYPE_REFUND = new byte[]{0x32, 0x30};

    public final POSlibApp app;

    public FirstDataRefundCommand(POSlibApp app, double amount, User user, int clientId) {
        super(amount, 0);
        this.app = app;
    }

    @Override
    protected byte[] getTransactionType() {
        return TRANSACTION_TYPE_REFUND;
    }
}

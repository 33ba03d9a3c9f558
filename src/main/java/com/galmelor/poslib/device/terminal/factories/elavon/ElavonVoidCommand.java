package com.galmelor.poslib.device.terminal.factories.elavon;

import com.galmelor.poslib.POSlibApp;

/**
 * Void of an earlier transaction, named by its transaction number.
 */
public class ElavonVoidCommand extends ElavonAbstractCommand {

    public final POSlibApp app;
    public final double amount;
    public final String transactionId;

    public ElavonVoidCommand(POSlibApp app, double amount, String transactionId) {
        super();
        this.app = app;
        this.amount = amount;
        this.transactionId = transactionId;
    }

    @Override
    public byte[] getBytes() {
        return message(VOID, addTag(TAG_AMOUNT, getPriceString(amount).getBytes()),
                addTag(TAG_TRANSACTION_ID, transactionId != null ? transactionId.getBytes() : new byte[0]));
    }

    @Override
    public String initMessage() {
        return null;
    }
}

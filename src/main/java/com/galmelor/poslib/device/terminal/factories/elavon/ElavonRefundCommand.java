package com.galmelor.poslib.device.terminal.factories.elavon;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.User;

/**
 * Refund of an amount.
 */
public class ElavonRefundCommand extends ElavonAbstractCommand {

    public final POSlibApp app;
    public final double amount;
    public final User user;
    public final int level;

    public ElavonRefundCommand(POSlibApp app, double amount, User user, int level) {
        super();
        this.app = app;
        this.amount = amount;
        this.user = user;
        this.level = level;
    }

    @Override
    public byte[] getBytes() {
        return message(REFUND, addTag(TAG_AMOUNT, getPriceString(amount).getBytes()));
    }

    @Override
    public String initMessage() {
        return null;
    }
}

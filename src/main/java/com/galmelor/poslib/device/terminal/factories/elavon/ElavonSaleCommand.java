package com.galmelor.poslib.device.terminal.factories.elavon;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.User;

/**
 * Sale of an amount with a gratuity.
 */
public class ElavonSaleCommand extends ElavonAbstractCommand {

    public final POSlibApp app;
    public final double amount;
    public final User user;
    public final int level;
    public final double gratuity;

    public ElavonSaleCommand(POSlibApp app, double amount, User user, int level, double gratuity) {
        super();
        this.app = app;
        this.amount = amount;
        this.user = user;
        this.level = level;
        this.gratuity = gratuity;
    }

    @Override
    public byte[] getBytes() {
        return message(SALE, addTag(TAG_AMOUNT, getPriceString(amount).getBytes()), addTag(TAG_GRATUITY, getPriceString(gratuity).getBytes()));
    }

    @Override
    public String initMessage() {
        return null;
    }
}

/*
 * Builds the refund request sent to the terminal. The shared base class frames the text from
 * initMessage with STX, ETX and an LRC byte, and this class supplies the field values. The
 * currency is PLN when the constructor without a currency is used.
 */
package com.galmelor.poslib.device.terminal.factories.frob;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLUtils;

public class FrobRefundCommand extends FrobAbstractCommand {

    public final POSlibApp app;
    public final String reference;
    public final String currency;
    protected final double amount;

    public FrobRefundCommand(POSlibApp app, double amount, String reference, int port) {
        super(port);
        this.amount = amount;
        this.app = app;
        this.reference = reference;
        currency = "PLN";
    }

    public FrobRefundCommand(POSlibApp app, double amount, String reference, String currency, int port) {
        super(port);
        this.amount = amount;
        this.app = app;
        this.reference = reference;
        this.currency = currency;
    }

    @Override
    public String initMessage() {
        // The amount is scaled by 100 and rounded with PBLUtils.round before the int cast, so
        // 12.34 gives 1234 minor units.
        int _amount = (int) PBLUtils.round(amount * 100);
        // Unlike a sale, the base amount and cashback positions are both sent as 0.
        return getToken() + FS +
                getFROBType() + FS +
                getType() + FS +
                app.getTerminalShortId() + FS +
                reference + FS +
                _amount + FS +
                "0" + FS +
                "0" + FS +
                currency + FS +
                "0" + FS;
    }

    public String getType() {
        return "Z";
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.S1;
    }

    public double getAmount() {
        return amount;
    }
}

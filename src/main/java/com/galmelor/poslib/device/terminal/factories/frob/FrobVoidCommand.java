/*
 * Builds the void request sent to the Frob terminal: the constructors store amount, reference and
 * currency, and initMessage joins them with the inherited token into one separator-delimited text
 * message.
 */
package com.galmelor.poslib.device.terminal.factories.frob;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLUtils;

public class FrobVoidCommand extends FrobAbstractCommand {
    protected final double amount;
    public final String reference;
    public final POSlibApp app;
    public final String currency;

    public FrobVoidCommand(POSlibApp application, double amount, String reference, String currency, int port) {
        super(port);
        this.amount = amount;
        this.app = application;
        this.reference = reference;
        this.currency = currency;
    }

    public FrobVoidCommand(POSlibApp application, double amount, String reference, int port) {
        super(port);
        this.amount = amount;
        this.app = application;
        this.reference = reference;
        this.currency = "PLN";
    }

    public String getType() {
        return "U";
    }

    @Override
    public FrobResponseType getFROBType() {
        // S1 is neither M1 nor SA, so the factory sends this command when D5 arrives, then waits
        // for S2, and its reader NAKs unreadable frames.
        return FrobResponseType.S1;
    }

    @Override
    public String initMessage() {
        // Converts to minor units, e.g. 12.34 becomes 1234.
        int amount = (int) PBLUtils.round(this.amount * 100);
        // Fields are separated by the 0x1C character, and the message also ends with one.
        String message = getToken() + "\u001c" + getFROBType() + "\u001c" + getType() + "\u001c" + app.getTerminalShortId()
                + "\u001c" + reference + "\u001c" + amount + "\u001c0\u001c0\u001c" + currency + "\u001c0\u001c";
        return message;
    }

    public double getAmount() {
        return amount;
    }
}

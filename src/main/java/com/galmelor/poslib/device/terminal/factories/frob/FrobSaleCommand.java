/*
 * Builds the sale request sent to the terminal, supplying the field text that the base class
 * frames with STX, ETX and an LRC byte. The charged total includes the tip, while the base amount
 * and cashback are sent as separate fields.
 */
package com.galmelor.poslib.device.terminal.factories.frob;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLUtils;

public class FrobSaleCommand extends FrobAbstractCommand {

    public final POSlibApp app;
    public final String reference;
    public final double cashback;
    public final String currency;
    public final double baseAmount;
    public final double tip;

    /**
     * Short form with no cashback, a base amount equal to the amount without tip, and currency
     * PLN.
     */
    public FrobSaleCommand(POSlibApp app, double amount, double tip, String reference, int port) {
        super(port);
        this.amount = amount;
        this.app = app;
        this.reference = reference;
        this.cashback = 0.0;
        this.baseAmount = amount;
        this.currency = "PLN";
        this.tip = tip;
    }

    public FrobSaleCommand(POSlibApp app, double amount, double baseAmount, double cashback, double tip, String reference, String currency, int port) {
        super(port);
        this.amount = amount;
        this.app = app;
        this.reference = reference;
        this.cashback = cashback;
        this.currency = currency;
        this.baseAmount = baseAmount;
        this.tip = tip;
    }

    @Override
    public String initMessage() {
        // The tip is added before conversion to minor units, so amount 10.00 and tip 1.50 give
        // 1150.
        int _amount = (int) PBLUtils.round((amount + tip) * 100);
        int _cashback = (int) PBLUtils.round(cashback * 100);
        // The base amount excludes the tip, so it can differ from the total field even when
        // cashback is 0.
        int _baseAmount = (int) PBLUtils.round(baseAmount * 100);
        return getToken() + FS +
                getFROBType() + FS +
                getType() + FS +
                app.getTerminalShortId() + FS +
                reference + FS +
                _amount + FS +
                _baseAmount + FS +
                _cashback + FS +
                currency + FS +
                "0" + FS;
    }

    /**
     * Sale type code, sent in the same position where the refund command sends Z.
     */
    public String getType() {
        return "S";
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.S1;
    }

    public double getAmount() {
        return amount;
    }

    public final double amount;

    public double getTip() {
        return tip;
    }
}

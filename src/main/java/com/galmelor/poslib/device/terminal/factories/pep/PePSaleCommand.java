/*
 * Sends a sale for the amount plus the tip as a single total in cents. The body holds type field
 * 0001, the DF02 amount field and the POS version tag. The tip is not sent as its own tag.
 */
package com.galmelor.poslib.device.terminal.factories.pep;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLUtils;

public class PePSaleCommand extends PePAbstractCommand {

    public final double amount;
    public final double tip;
    public final POSlibApp app;

    public PePSaleCommand(POSlibApp app, double amount, double tip) {
        this.amount = amount;
        this.tip = tip;
        this.app = app;
    }

    public double getAmount() {
        return amount;
    }

    public double getTip() {
        return tip;
    }

    @Override
    public String getType() {
        return "01";
    }

    @Override
    public String initMessage() {
        // Amount and tip are summed before conversion to cents. For example, 12.00 + 0.50 gives
        // 1250, an even-length string. That yields "DF02" + "03" + "21" + "1250".
        String lAmount = String.valueOf((int) PBLUtils.round((amount + tip) * 100));
        if (lAmount.length() % 2 == 1) {
            lAmount = "0" + lAmount;
        }
        // Capping at 8 digits keeps the computed length at 5 or below, so prefixing "0" always
        // makes a valid two-digit length.
        if (lAmount.length() > 8) {
            lAmount = lAmount.substring(0, 8);
        }

        return
                TAG_TYPE + "02" + "0001" +
                        TAG_AMOUNT + "0" + (lAmount.length() / 2 + 1) + "21" + lAmount
                         + getPosVersionTag(app);
    }
}

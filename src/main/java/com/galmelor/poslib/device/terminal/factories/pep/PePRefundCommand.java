/*
 * Sends a refund for one amount. The body carries type field 0003, the amount in cents as the DF02
 * value, and the POS version tag.
 */
package com.galmelor.poslib.device.terminal.factories.pep;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLUtils;

public class PePRefundCommand extends PePAbstractCommand {

    public final double amount;
    public final POSlibApp app;


    public PePRefundCommand(double amount, POSlibApp app) {
        this.amount = amount;
        this.app = app;
    }

    @Override
    public String getType() {
        return "01";
    }

    @Override
    public String initMessage() {
        // The cents string is left-padded to an even length and capped at 8 digits. For example,
        // 5.00 becomes 500, which becomes "0500". The field then becomes "DF02" + "03" + "21" +
        // "0500", since the length is 4/2 digit bytes plus one byte for "21".
        String lAmount = String.valueOf((int) PBLUtils.round(amount * 100));
        if (lAmount.length() % 2 == 1) {
            lAmount = "0" + lAmount;
        }
        if (lAmount.length() > 8) {
            lAmount = lAmount.substring(0, 8);
        }

        return
                TAG_TYPE + "02" + "0003" +
                        TAG_AMOUNT + "0" + (lAmount.length() / 2 + 1) + "21" + lAmount
                         + getPosVersionTag(app);
    }

}

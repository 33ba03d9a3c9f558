/*
 * Sends a void of an earlier transaction. The body puts the DF03 reference first, then type field
 * 0002, the amount in cents as DF02, and the POS version tag.
 */
package com.galmelor.poslib.device.terminal.factories.pep;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLUtils;

public class PePVoidCommand extends PePAbstractCommand {

    public final double amount;
    public final POSlibApp app;
    public final String originalReference;

    public PePVoidCommand(double amount, String originalReference, POSlibApp app) {
        this.amount = amount;
        this.app = app;
        this.originalReference = originalReference;
    }

    @Override
    public String getType() {
        return "01";
    }

    @Override
    public String initMessage() {
        // Built the same way as in sale and refund: the cents value is left-padded to an even
        // number of digits and capped at 8 digits, which is 4 bytes.
        String lAmount = String.valueOf((int) PBLUtils.round(amount * 100));
        if (lAmount.length() % 2 == 1) {
            lAmount = "0" + lAmount;
        }
        if (lAmount.length() > 8) {
            lAmount = lAmount.substring(0, 8);
        }
        // The DF03 length is fixed at 03, so originalReference must be exactly six hex characters
        // for the declared length to match. No length check is made here.
        return
                TAG_STATE + "03" + originalReference +
                        TAG_TYPE + "02" + "0002" +
                        TAG_AMOUNT + "0" + (lAmount.length() / 2 + 1) + "21" + lAmount
                         + getPosVersionTag(app);
    }
}

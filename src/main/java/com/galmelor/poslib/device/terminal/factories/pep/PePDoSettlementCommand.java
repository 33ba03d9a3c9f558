/*
 * Requests a settlement with a fixed body under frame type 01. It is the same body as the
 * close-day command except that the type field is 0070 instead of 0072.
 */
package com.galmelor.poslib.device.terminal.factories.pep;

import com.galmelor.poslib.POSlibApp;

public class PePDoSettlementCommand extends PePAbstractCommand {

    public final POSlibApp app;

    public PePDoSettlementCommand(POSlibApp app) {
        this.app = app;
    }

    @Override
    public String getType() {
        return "01";
    }

    @Override
    public String initMessage() {
        return
                TAG_TYPE + "02" + "0070" +
                        TAG_AMOUNT + "03" + "000000" +
                        "DF0B08" + "0000000000000100"
                       + getPosVersionTag(app);
    }

}

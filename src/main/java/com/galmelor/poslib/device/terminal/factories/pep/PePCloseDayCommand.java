/*
 * Requests a close-day operation with a fixed body: type field 0072, a zero three-byte DF02
 * amount, a fixed eight-byte DF0B value and the POS version tag. All of this is sent under frame
 * type 01.
 */
package com.galmelor.poslib.device.terminal.factories.pep;

import com.galmelor.poslib.POSlibApp;

public class PePCloseDayCommand extends PePAbstractCommand {

    public final POSlibApp app;
    public PePCloseDayCommand(POSlibApp app) {
        this.app = app;
    }

    @Override
    public String getType() {
        return "01";
    }

    @Override
    public String initMessage() {
        return
                TAG_TYPE + "02" + "0072" +
                        TAG_AMOUNT + "03" + "000000" +
                        "DF0B08" + "0000000000000100"
                        + getPosVersionTag(app);
    }
}

/*
 * Reuses the parent sale command with zero as its fourth constructor argument, but reports the
 * type code "U" instead.
 */
package com.galmelor.poslib.device.terminal.factories.itcard;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.device.terminal.factories.frob.FrobSaleCommand;

public class ITCardVoidCommand extends FrobSaleCommand {

    public ITCardVoidCommand(POSlibApp app, double amount, String orderId, int posId) {
        super(app, amount, 0, orderId, posId);
    }

    @Override
    public String getType() {
        return "U";
    }
}

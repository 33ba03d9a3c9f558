package com.galmelor.poslib.device.terminal.factories.firstdata;

import com.galmelor.poslib.POSlibApp;

/**
 * Reads the settlement totals before the settlement itself: the settlement request with its flag
 * at zero.
 */
public class FirstDataGetSettlementCommand extends FirstDataDoSettlementCommand {

    public FirstDataGetSettlementCommand(POSlibApp app) {
        super(app, true);
    }
}

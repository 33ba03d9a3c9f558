/*
 * Requests an eService daily report with function "21" and body "1", 0x1C, "31", 0x1C, passing
 * zero to the EServiceTransactionCommand constructor.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Daily report
 */
public class EServiceDailyReportCommand extends EServiceTransactionCommand {
    @Override
    public String getFunctionIdentifier() {
        return "21";
    }

    public EServiceDailyReportCommand() {
        super(0);
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();

            message.write("1".getBytes());

            message.write(0x1C);
            message.write("31".getBytes());
            message.write(0x1C);

            return message.toString();

        } catch (Exception e) {
            Log.e(EServiceDailyReportCommand.class.getName(), e.toString(), e);
        }

        // Reached only after a write failed; getBytes then returns an empty array.
        return null;
    }



}

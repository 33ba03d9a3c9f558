package org.velterix.galmelor.utils;

import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import org.velterix.galmelor.activities.SettingsActivity;

public class PBPrinterUtils extends PBLPrinterUtils implements PrinterCommands {
    public static void addPrinterDev(SettingsActivity settingsActivity, Printer.Protocol protocol) {
        // The settings screen's cashier is preferred, with the current cashier as the fallback.
        User cashier;
        if (settingsActivity.getCashier() != null) {
            cashier = settingsActivity.getCashier();
        } else {
            cashier = settingsActivity.getCurrentCashier();
        }
        Printer printer = new Printer("Printer DEV " + protocol.name(), null, DeviceConnectionType.app,
                protocol, settingsActivity.getApp().getCurrentLocation().getOrganizationId(),
                settingsActivity.getApp().getTerminalShortId(), cashier);

        // Only ESCPOS printers get a paper width here; other protocols keep the default.
        if (protocol == Printer.Protocol.ESCPOS) {
            printer.setWidth(Printer.PaperWidth.medium);

        }
        printer.setDeviceAddress("127.0.0.1");
        settingsActivity.onDeviceSerialIdRetrieveListener(printer);
        // Runs after the activity's serial-id listener and before persistence, so the saved row
        // refers to its own id.
        printer.setPrinter(printer.getId());
        printer.persistWithTime(PBLDateUtils.getDate());
    }
}

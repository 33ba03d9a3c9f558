/*
 * Builds the command that loads a location's name, street line, city line and additional
 * information into an Exorigo printer header. Each value is sanitized, padded by
 * addSpacesAroundStrings to a width of 42 and wrapped into 42-character lines. The parts are then
 * joined with newlines behind the command letter.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

public class ExorigoSetHeaderCommand extends ExorigoAbstractCommand {

    public Location location;

    public ExorigoSetHeaderCommand(Printer printer, Location location, OrderPrintType type) {
        super(printer, type);
        this.location = location;
        this.message = initMessage();
    }

    public ExorigoSetHeaderCommand() {
    }

    @Override
    public String getCommand() {
        return "h";
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }

    @Override
    public String initMessage() {
        final String name = sanitize(location.getName());
        final String address = sanitize(location.formatAddressLineStreet());
        final String zipCity = sanitize(location.formatAddressLineCity());
        final String additionalInfo = sanitize(location.getAdditionalInformation());

        // The name is always included without a null check, so location and its name are expected
        // to be present. The other three parts are appended only when their sanitized value is not
        // null, and each starts on a new line.
        String result = getCommand() + PBLStringUtils.fitInLines(PBLStringUtils.addSpacesAroundStrings(name, 42, true), 42, '\n');
        if (address != null)
            result += '\n' + PBLStringUtils.fitInLines(PBLStringUtils.addSpacesAroundStrings(address, 42, true), 42, '\n');
        if (zipCity != null)
            result += '\n' + PBLStringUtils.fitInLines(PBLStringUtils.addSpacesAroundStrings(zipCity, 42, true), 42, '\n');
        if (additionalInfo != null)
            result += '\n' + PBLStringUtils.fitInLines(PBLStringUtils.addSpacesAroundStrings(additionalInfo, 42, true), 42, '\n');
        return result;
    }
}

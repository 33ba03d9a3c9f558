package com.galmelor.poslib.printer.factories.thermal.status;

import android.util.Log;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.Mazovia;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ThermalSetHeaderCommand extends ThermalAbstractCommand {

    public Location location;

    public ThermalSetHeaderCommand(Printer printer, final Location location) {
        super(printer, OrderPrintType.other);
        this.location = location;
        this.message = initMessage();
    }

    public ThermalSetHeaderCommand() {}

    // message is encoded in Mazovia and terminated with 0xFF before framing
    @Override
    public byte[] getBytes() {
        String message = this.message;

        Log.i(getTag(), "prepping: " + message);

        byte[] msg = message.getBytes(new Mazovia("mazovia", Mazovia.MAZOVIA_ALIASES));

        msg = Arrays.copyOf(msg, msg.length + 1);
        msg[msg.length - 1] = (byte) 0xFF;

        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

        outputBuffer.write(NovitusAbstractCommand.HEADER, 0, NovitusAbstractCommand.HEADER.length);

        for (byte aMsg : msg) {
            outputBuffer.write(aMsg);
        }

        byte[] checksum = checksum(msg);
        outputBuffer.write(checksum, 0, checksum.length);
        outputBuffer.write(NovitusAbstractCommand.FOOTER, 0, NovitusAbstractCommand.FOOTER.length);
        outputBuffer.write(16);
        if (this.hasEnqStatus()) {
            outputBuffer.write(5);
        }

        return outputBuffer.toByteArray();
    }

    @Override
    public String getCommand() {
        return "$f";
    }

    @Override
    public String initMessage() {

        final String companyName = location.getName();
        final String companyStreet = location.formatAddressLineStreet();
        final String companyCity = location.formatAddressLineCity();
        final String companyAdditionalInformation = location.getAdditionalInformation();

        final String name = (companyName != null && companyName.length() < 20) ? PBLStringUtils.addSpacesAroundStrings(companyName, 20, true) : companyName;
        final String street = (companyStreet != null && companyStreet.length() < 40) ? PBLStringUtils.addSpacesAroundStrings(companyStreet, 40, true) : companyStreet;
        final String city = (companyCity != null && companyCity.length() < 40) ? PBLStringUtils.addSpacesAroundStrings(companyCity, 40, true) : companyCity;
        final String additionalInformation = (companyAdditionalInformation != null && companyAdditionalInformation.length() < 40) ? PBLStringUtils.addSpacesAroundStrings(companyAdditionalInformation, 40, true) : companyAdditionalInformation;

        return "0" + getCommand() +
                "\u000e" +
                PBLStringUtils.splitStringByNumberOfChars(name, Character.toString('\r') + "\u000e", 20) + '\r' +
                PBLStringUtils.splitStringByNumberOfChars(street, Character.toString('\r'), 40) + '\r' +
                PBLStringUtils.splitStringByNumberOfChars(city, Character.toString('\r'), 40) + '\r' +
                PBLStringUtils.splitStringByNumberOfChars(additionalInformation, Character.toString('\r'), 40);
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }
}

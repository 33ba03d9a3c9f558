/*
 * Builds and frames the receipt header text for a location, choosing one of two layouts by the
 * printer's protocol. The online protocol gets a structured message: a prefix of line counts
 * followed by name, street, city and note fields, each split into fixed-width pieces separated by
 * carriage returns. Other protocols get the sanitized name, address lines and additional
 * information split into 50-character rows, each padded to 50 and ended with a newline. getBytes
 * encodes the message in the Mazovia charset and wraps it in the inherited header, checksum and
 * footer.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.Mazovia;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class NovitusSetHeaderCommand extends NovitusAbstractCommand {
    /**
     * selectedLocation must be non-null, because the constructor calls initMessage, which reads it
     * along with printer, right after assigning it.
     */
    public Location location;

    @Override
    public String initMessage() {
        if (printer.getProtocol() == Printer.Protocol.NOVITUS_ONLINE) {
            return buildOnlineHeader();
        } else {
            // name is not null-checked, unlike the other three lines.
            String name = sanitize(location.getName());
            String street = sanitize(location.formatAddressLineStreet());
            String city = sanitize(location.formatAddressLineCity());
            String additionalInformation = sanitize(location.getAdditionalInformation());
            String lines = "";
            lines += PBLStringUtils.splitStringByNumberOfChars(name, "\n", 50);
            // Street, city and additional information are skipped when null, each starting on a
            // new line after the name.
            if (street != null) {
                lines += "\n" + PBLStringUtils.splitStringByNumberOfChars(street, "\n", 50);
            }
            if (city != null) {
                lines += "\n" + PBLStringUtils.splitStringByNumberOfChars(city, "\n", 50);
            }
            if (additionalInformation != null) {
                lines += "\n" + PBLStringUtils.splitStringByNumberOfChars(additionalInformation, "\n", 50);
            }
            // Splitting again on newlines turns every 50-character piece into its own row, so each
            // row is padded separately.
            String[] splitLines = lines.split("\n");
            StringBuilder tempLine;
            tempLine = new StringBuilder("0$f");
            for (String line : splitLines) {
                tempLine.append(PBLStringUtils.addSpacesAroundStrings(line, 50, true));
                tempLine.append("\n");
            }
            return tempLine.toString();
        }
    }

    private String buildOnlineHeader() {
        // Line counts are derived from the raw, unsanitized values, with 25 characters per name
        // line and 50 per note line.
        int companyNameLineNumber = countChunks(location.getName(), 25);
        int locationNoteLineNumber = countChunks(location.getAdditionalInformation(), 50);
        String companyNameLines = buildNameLine(sanitize(location.getName()));
        String locationStreetLines = buildStreetLine(sanitize(location.getStreet()), sanitize(location.getBuilding()),
                sanitize(location.getApartment()));
        String locationCityLines = buildCityLine(sanitize(location.getCity()), sanitize(location.getPostcode()));
        // A null note becomes an empty string, giving a note field with no text.
        String locationNoteLines = buildNoteLine(location.getAdditionalInformation() == null ? ""
                : sanitize(location.getAdditionalInformation()));
        return "4;" + companyNameLineNumber + ";" + // company name number of lines
                "4;" + // lines of city or postcode
                "2;" + locationNoteLineNumber + // note for receipt number of lines
                "#a"// the text #a which means start of the data
                + companyNameLines
                + locationStreetLines
                + locationCityLines
                + locationNoteLines;
    }

    public final String buildNoteLine(String additionalInformation) {
        return "1/0/8/" + PBLStringUtils.splitStringByNumberOfChars(additionalInformation, String.valueOf('\r'), 50) + "\r";
    }

    public final String buildCityLine(String locationCity, String locationPostcode) {
        // The postcode is written before the city.
        return "1/0/2/3/" + locationPostcode + "\r" + locationCity + "\r";
    }

    public final String buildStreetLine(String locationStreet, String locationBuilding, String locationApartment) {
        StringBuilder temp = new StringBuilder();
        temp.append("1/0/7/4/0/5/");
        temp.append(locationStreet)
                .append('\r');
        temp.append(TextUtils.isEmpty(locationBuilding) ? "" : locationBuilding)
                .append('\r');
        // The slash and apartment fields are written empty when there is no apartment, so the
        // output always ends with four carriage-return-terminated fields after the prefix.
        temp.append(TextUtils.isEmpty(locationApartment) ? "" : "/")
                .append('\r');
        temp.append(TextUtils.isEmpty(locationApartment) ? "" : locationApartment)
                .append('\r');
        return temp.toString();
    }

    // Number of chunks of at most maxChunkSize characters needed for the word
    public final int countChunks(String clearWord, int maxChunkSize) {
        // Ceiling division: 50 characters at 25 per chunk gives 2, 51 gives 3, and null or empty
        // gives 0.
        int clearWordLength = clearWord == null ? 0 : clearWord.length();
        if (clearWordLength % maxChunkSize == 0) {
            return clearWordLength / maxChunkSize;
        } else {
            return (clearWordLength / maxChunkSize) + 1;
        }
    }

    public final String buildNameLine(String locationName) {
        return "1/0/1/" + PBLStringUtils.splitStringByNumberOfChars(locationName, String.valueOf('\r'), 25) + "\r";
    }

    @Override
    public byte[] getBytes() {
        String message = this.message;
        Log.i(getTag(), "prepping: " + message);
        // Requires message to be set, which only the argument constructor does.
        byte[] requestBytes = message.getBytes(new Mazovia("mazovia", Mazovia.MAZOVIA_ALIASES));
        // One extra byte 0xff is appended to the encoded text, and the checksum is computed over
        // the bytes including it.
        requestBytes = Arrays.copyOf(requestBytes, requestBytes.length + 1);
        requestBytes[requestBytes.length - 1] = (byte) 0xff;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // Order on the wire: inherited header, payload, checksum, footer, a byte 16, then a byte 5
        // only when hasEnqStatus is true.
        os.write(HEADER, 0, HEADER.length);
        for (byte b : requestBytes) {
            os.write(b);
        }

        byte[] checksum = checksum(requestBytes);
        os.write(checksum, 0, checksum.length);
        os.write(FOOTER, 0, FOOTER.length);
        os.write(16);
        if (hasEnqStatus()) {
            os.write(5);
        }
        return os.toByteArray();
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    public NovitusSetHeaderCommand() {
    }

    public NovitusSetHeaderCommand(Printer printer, Location selectedLocation, OrderPrintType printerCommandType) {
        super(printer, printerCommandType);
        this.location = selectedLocation;
        this.message = initMessage();
    }
}

/*
 * Base for messages that serialize into fixed-layout byte buffers: it holds the common random
 * value, timestamp and terminal serial, and gives subclasses fixed-width ASCII string encoding and
 * zero padding up to a multiple of eight bytes.
 */
package pl.dortanex.mpos.tms.api.mac;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class AbstractMACMessage {
    private static final Charset CHARSET = Charset.forName("ASCII");

    private long random;
    private int timestamp;
    private String terminalSerial;

    {
        random = -1;
        timestamp = -1;
    }

    public long getRandom() {
        return random;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTerminalSerial() {
        return terminalSerial;
    }

    public void setRandom(long random) {
        this.random = random;
    }

    public void setTimestamp(int timestamp) {
        if (timestamp > 0) {
            this.timestamp = timestamp;
        } else {
            throw new IllegalArgumentException("Timestamp must greater than zero");
        }
    }

    public void setTerminalSerial(String terminalSerial) {
        // Length is counted in characters; a null serial throws NullPointerException here.
        if (terminalSerial.length() <= 0 || terminalSerial.length() > 16) {
            throw new IllegalArgumentException("Terminal serial length must be between 1-16 bytes");
        }
        this.terminalSerial = terminalSerial;
    }


    public abstract byte[] build() throws IOException;

    /**
     * Left-pads with '0' or keeps the last requiredSize characters, so an ASCII string comes out
     * exactly requiredSize bytes long: "AB12" with 6 gives "00AB12", and "123456789" with 4 drops
     * five characters to give "6789".
     */
    public byte[] normalizeString(String normalizedString, int requiredSize) {
        int missing = normalizedString.length() - requiredSize;
        StringBuilder normalizedSB = new StringBuilder();

        if (missing < 0) {
            for (int i = 0; i < -missing; i++) {
                normalizedSB.append('0');
            }

            normalizedSB.append(normalizedString);
            normalizedString = normalizedSB.toString();
            return normalizedString.getBytes(CHARSET);
        }

        return normalizedString.substring(missing).getBytes(CHARSET);
    }

    public void addPadding(DataOutputStream dos) throws IOException {
        // Adds 1 to 8 zero bytes: a 59-byte stream gets 5, while a stream already at 64 bytes
        // still gets a full 8.
        dos.write(new byte[8 - (dos.size() % 8)]);
    }
}

/*
 * Builds the byte layout of an authorization response: the common header, a 6-character auth code,
 * a 2-character response code, then a length byte and the message, zero padded to a multiple of
 * eight.
 */
package pl.dortanex.mpos.tms.api.mac;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AuthorizationResponseMACMessage extends AbstractMACMessage {
    private String authCode;
    private String responseCode;
    private String message;

    public void setAuthCode(String authCode) {
        if (authCode.length() == 6) {
            this.authCode = authCode;
        } else {
            throw new IllegalArgumentException("authCode length must be 6");
        }
    }

    public void setResponseCode(String responseCode) {
        if (responseCode.length() == 2) {
            this.responseCode = responseCode;
        } else {
            throw new IllegalArgumentException("responseCode length must be 2");
        }
    }

    public void setMessage(String message) {
        // The limit keeps the length within the single byte written in build; an empty message is
        // accepted and a null one throws NullPointerException.
        if (message.length() <= 255) {
            this.message = message;
        } else {
            throw new IllegalArgumentException("message length must be at most 255");
        }
    }

    public byte[] build() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(this.getRandom());
        dos.writeInt(this.getTimestamp());
        dos.write(this.normalizeString(this.getTerminalSerial(), 16));
        dos.write(this.normalizeString(this.authCode, 6));
        dos.write(this.normalizeString(this.responseCode, 2));
        // writeByte keeps the low eight bits, so any length from 0 to 255 fits; 200 is written as
        // 0xC8.
        dos.writeByte(this.message.length());
        // With requiredSize equal to the length, normalizeString neither pads nor trims, it only
        // encodes the text as ASCII.
        dos.write(this.normalizeString(this.message, this.message.length()));
        // The fixed part is 37 bytes, so an empty message gets 3 padding bytes and a 3-character
        // message (40 bytes) gets a full 8.
        this.addPadding(dos);
        return baos.toByteArray();
    }
}

/*
 * Builds the byte layout of an authorization request: the common header, amount, currency, last
 * twelve PAN characters, optional authorization mode, an 8-byte PIN block and zero padding.
 * Setters validate and store values; build reads the stored fields and needs currency and PAN to
 * have been set first.
 */
package pl.dortanex.mpos.tms.api.mac;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import pl.dortanex.mpos.tms.api.AuthorizationMode;

public class AuthorizationRequestMACMessage extends AbstractMACMessage {
    private long amount;
    private String currencyCode;
    private String pan;
    private byte[] pinBlock;
    private AuthorizationMode authorizationMode;

    {
        // -1 marks an unset amount and is written as is, since build does not check it.
        amount = -1;
    }

    public AuthorizationRequestMACMessage setAmount(long amount) {
        if (amount >= 0) {
            this.amount = amount;
            return this;
        } else {
            throw new IllegalArgumentException("Amount must be >= 0");
        }
    }

    public AuthorizationRequestMACMessage setCurrencyCode(String currencyCode) {
        if (currencyCode.length() == 3) {
            this.currencyCode = currencyCode;
            return this;
        } else {
            throw new IllegalArgumentException("Currency code length must be 3 digits");
        }
    }

    public AuthorizationRequestMACMessage setPAN(String pan) {
        int length = pan.length();
        if (length < 12) {
            throw new IllegalArgumentException("PAN must not be null be at least 12 characters long");
        }

        // Keeps only the last twelve characters, so a 16-digit PAN loses its first four; a null
        // PAN throws NullPointerException at length.
        this.pan = pan.substring(length - 12, length);
        return this;
    }

    public AuthorizationRequestMACMessage setPinBlock(byte[] pinBlock) {
        // Null is allowed and becomes eight zero bytes in build.
        if (pinBlock == null || pinBlock.length == 8) {
            this.pinBlock = pinBlock;
            return this;
        } else {
            throw new IllegalArgumentException("Pinblock must be 8 bytes long");
        }
    }

    public void setAuthorizationMode(AuthorizationMode authorizationMode) {
        if (authorizationMode != null) {
            this.authorizationMode = authorizationMode;
        } else {
            throw new IllegalArgumentException("Authorization mode cannot be empty");
        }
    }

    public byte[] build() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Layout so far: 8 bytes random, 4 timestamp, 16 serial, 8 amount, 3 currency and 12 PAN;
        // a null currency or PAN throws NullPointerException inside normalizeString.
        dos.writeLong(this.getRandom());
        dos.writeInt(this.getTimestamp());
        dos.write(this.normalizeString(this.getTerminalSerial(), 16));
        dos.writeLong(this.amount);
        dos.write(this.normalizeString(this.currencyCode, 3));
        dos.write(this.normalizeString(this.pan, 12));
        if (authorizationMode != null) {
            // The 4-byte ordinal is present only when a mode was set, which moves the PIN block by
            // four bytes; reordering the AuthorizationMode constants changes the bytes written.
            dos.writeInt(this.authorizationMode.ordinal());
        }

        if (this.pinBlock != null) {
            dos.write(this.pinBlock);
        } else {
            dos.write(new byte[8]);
        }

        // With a mode the body is 63 bytes and gets 1 padding byte, without one it is 59 bytes and
        // gets 5, so both come to 64.
        this.addPadding(dos);
        return baos.toByteArray();
    }
}

package com.galmelor.poslib.printer.factories.pegas;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLLog;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for commands sent to a Pegas fiscal printer. Subclasses build the payload in initMessage()
 * and store it in message. getBytes() adds the framing and the optional checksum.
 */
public abstract class PegasAbstractCommand extends AbstractCommand {
    // code page for Polish characters
    protected final String CHARSET = "CP852";

    public PegasAbstractCommand(Printer printer, OrderPrintType type) {
        super(printer, type);
    }

    public PegasAbstractCommand() {
    }

    public abstract boolean hasCheckSum();

    /**
     * XOR of every byte in data, so an empty array gives 0.
     */
    public byte checksum(byte[] data) {
        byte tmp = 0;
        for (byte byt : data) {
            tmp ^= byt;
        }
        return tmp;
    }

    @Override
    public byte[] getBytes() {
        if (TextUtils.isEmpty(message))
            return new byte[0];
        // The message holds the payload bytes one char each (ISO-8859-1), so encoding it back the
        // same way gives the CP852 bytes written through writeSegment unchanged.
        byte[] msgBytes = message.getBytes(StandardCharsets.ISO_8859_1);
        Log.i(getTag(), "prepping: " + message);
        ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
        // add start byte
        resultBytes.write(0x1c);
        // add cmd
        resultBytes.write(0x01);
        // add message
        resultBytes.write(msgBytes, 0, msgBytes.length);
        // add stop byte
        resultBytes.write(0x04);
        // The checksum covers the whole frame so far, including the 0x1c start byte, the 0x01
        // command byte and the 0x04 stop byte. It is appended after the stop byte.
        if (hasCheckSum()) {
            // calculate checksum if needed
            resultBytes.write(checksum(resultBytes.toByteArray()));
        }
        return resultBytes.toByteArray();
    }

    /**
     * Returns the error byte that follows NAK (0x15) in the response, or -1 if there is none.
     */
    public int getErrorCode(String response) {
        // Responses shorter than two characters cannot carry an error byte, so they report -1.
        if (StringUtils.isEmpty(response) || response.length() < 2) return -1;
        byte[] bytes = response.getBytes();
        if (bytes[0] != 0x15) return -1;
        // Bytes are signed, so an error byte of 0x80 or above comes back negative.
        return bytes[1];
    }

    /**
     * status is shown both in the text and as hex. For example, 0x61 gives "24 hours without
     * closing (61h)".
     */
    public String getErrorMessage(int status) {
        String statusStr = String.format(Locale.ENGLISH, "(%Xh)", status);
        switch (status) {
            case 0x61:
                return "24 hours without closing " + statusStr;
            case 0x52:
                return "FM limit reached " + statusStr;
            case 0x21:
                return "invalid character count " + statusStr;
            case 0x33:
                return "opening day locked " + statusStr;
            case 0x34:
                return "incorrect state " + statusStr;
            default:
                return String.format(Locale.ENGLISH, "unrecognized (%1$Xh / %1$dd)", status);
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        if (response == null || response.length() == 0) {
            return ResponseStatus.UNKNOWN;
        } else {
            // The response is treated as ACK (0x06), NAK (0x15) or anything else. Only the first
            // byte is checked, and a NAK's second byte is logged.
            byte[] bytes = response.getBytes();
            if (bytes[0] == 0x06) {
                return ResponseStatus.SUCCESS;
            } else if (bytes[0] == 0x15) {
                PBLLog.e(this, "Pegas error: %s", (bytes.length > 1) ? getErrorMessage(bytes[1]) : "unknown");
                return ResponseStatus.FAILED;
            } else {
                PBLLog.dev("non-conforming Pegas response, returning UNKNOWN: ", PBLStringUtils.toHex(bytes));
                return ResponseStatus.UNKNOWN;
            }
        }
    }

    /**
     * Writes text in CP852 and then a 0x00 terminator, which ends each field of a command. If CP852
     * is unsupported, the default charset is used instead.
     */
    public void writeSegment(String text, ByteArrayOutputStream bos) {
        try {
            byte[] bytes = text.getBytes(CHARSET);
            bos.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            byte[] bytes = text.getBytes();
            bos.write(bytes, 0, bytes.length);
        }
        bos.write(0x00);
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.PEGAS;
    }
}

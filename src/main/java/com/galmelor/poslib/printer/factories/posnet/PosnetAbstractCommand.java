/*
 * Base class for Posnet text-protocol commands. Subclasses put a tab-separated command string into
 * message. getBytes frames it as STX, message, '#', the hex CRC-16 of the message, then ETX,
 * encoded in the shared charset. processResponse classifies replies with two regexes, one for
 * command errors and one for ERR syntax errors. charset is static, so setCharset changes both the
 * encoding and the checksum input for every command built afterwards.
 */
package com.galmelor.poslib.printer.factories.posnet;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PosnetAbstractCommand extends AbstractCommand {
    protected static final int lineSize = 42;
    public static final String LF = "\n";
    protected static final String SEPARATOR_LIGHT = "----------------------------";
    protected static final String TAB = "\t";
    public static final String STX = String.valueOf((char) 0x02);
    public static final String ETX = String.valueOf((char) 0x03);
    public static Charset charset = Charset.forName("windows-1250");

    public PosnetAbstractCommand(Printer printer, OrderPrintType type) {
        super(printer, type);
    }

    // the left padding depends on the alignment code
    public static String addSpacesAroundStrings(String enterpriseName, int lineWidth, int align) {
        // Only left padding is added, using integer division. For lineWidth 42 and a 10-character
        // name, align 183 gives (42-6-10)/2 = 13 spaces, 711 gives 16 and any other value gives
        // 19. When the computed count is zero or negative, the name is returned unpadded.
        StringBuilder enterpriseNameBuilder = new StringBuilder();
        int len;
        if (align == 183) {
            len = enterpriseName.length();
            for (int i = 0; i < (lineWidth - 6 - len) / 2; i++) {
                enterpriseNameBuilder.append(" ");
            }
            enterpriseNameBuilder.append(enterpriseName);
        } else if (align == 711) {
            len = enterpriseName.length();
            for (int i = 0; i < (lineWidth - len) / 2; i++) {
                enterpriseNameBuilder.append(" ");
            }
            enterpriseNameBuilder.append(enterpriseName);
        } else {
            len = enterpriseName.length();
            for (int i = 0; i < (lineWidth + 6 - len) / 2; i++) {
                enterpriseNameBuilder.append(" ");
            }
            enterpriseNameBuilder.append(enterpriseName);
        }
        return enterpriseNameBuilder.toString();
    }

    public static void setCharset(Charset charset) {
        PosnetAbstractCommand.charset = charset;
    }

    public final int crc16(String data) {
        // Bits are fed most significant first, with no reflection and no final XOR.
        int crc = 0x0000;         // initial value
        int polynomial = 0x1021; // 0001 0000 0010 0001  (0, 5, 12)
        // The checksum is taken over the bytes of the same charset that getBytes sends, so it
        // covers exactly the transmitted payload.
        for (byte b : data.getBytes(charset)) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // crc isn't masked inside the loop. Bits above 15 pile up but never affect the
                // lower 16 bits or the bit-15 test, so masking once at the end gives the same
                // result.
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }

        crc &= 0xffff;
        return crc;
    }

    @Override
    public byte[] getBytes() {
        // An empty or null message yields zero bytes rather than an empty frame.
        if (TextUtils.isEmpty(message))
            return new byte[0];
        Log.i(getTag(), "prepping: " + message);
        // toHexString writes lowercase hex with no leading zeros; for example, a CRC of 0x0A3F is
        // sent as "a3f".
        return (STX + message + '#' + Integer.toHexString(crc16(message)) + ETX).getBytes(charset);
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.POSNET;
    }

    public boolean isCommandError(final String data) {
        // Matches a reply frame in which the field after the command name starts with '?' and
        // digits, followed by '#', a checksum and ETX.
        final Pattern p = Pattern.compile("\\x02\\w+\t\\?(\\d+)(\\s)*#\\w+\\x03");
        Matcher m = p.matcher(data);
        return m.find();
    }

    public boolean isSuccess(final String data, String command) {
        // command is used as regex text without quoting. The pattern matches a frame holding only
        // the command name, a tab and the checksum.
        final Pattern p = Pattern.compile("\\x02" + command + "\t#\\w+\\x03");
        Matcher m = p.matcher(data);
        return m.find();
    }

    public boolean isSyntaxError(final String data) {
        final Pattern p = Pattern.compile("\\x02ERR\\t.*\\?(\\d+)(\\s)*.*\\x03");
        Matcher m = p.matcher(data);
        return m.find();
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // An empty reply is UNKNOWN. Any non-empty reply that matches neither error pattern counts
        // as SUCCESS; isSuccess is not consulted here.
        if (TextUtils.isEmpty(response))
            return ResponseStatus.UNKNOWN;
        if (!isCommandError(response) && !isSyntaxError(response)){
            return  ResponseStatus.SUCCESS;
        }
        return ResponseStatus.FAILED;
    }

    public PosnetAbstractCommand() {}
}

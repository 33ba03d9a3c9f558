/*
 * Frames a command's text message for a Novitus fiscal printer and judges the printer's reply.
 * getBytes encodes the sanitized message in the shared charset and wraps it in ESC P and ESC \. It
 * inserts a checksum when hasChecksum is true, then appends status requests. processResponse reads
 * the status characters back through verifyDle and, when hasEnqStatus is true, through verifyEnq
 * as well. Subclasses build message in their constructors through initMessage.
 */
package com.galmelor.poslib.printer.factories.novitus;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public abstract class NovitusAbstractCommand extends AbstractCommand {

    /**
     * Static, so setCharset changes the encoding used by getBytes for every Novitus command at
     * once, not for one instance.
     */
    protected static Charset CHARSET = Charset.forName("windows-1250");
    protected int lineSize;


    public static final byte[] HEADER = {0x1B, 0x50};
    protected static final byte[] FOOTER = {0x1B, 0x5C};

    /**
     * Declared as char so that formatting it with %s puts a carriage return into the message text.
     */
    protected final char CR = (byte) 0x0D;
    protected final byte STATUS_ENQ = 0x05;
    protected final byte STATUS_DLE = 0x10;
    protected final char SO = 0x0e;

    protected int commandType;
    protected int commandMode;

    public NovitusAbstractCommand(Printer printer, OrderPrintType type)
    {
        super(printer, type);
        lineSize = 0;
    }

    public abstract boolean hasChecksum();

    /**
     * Defaults to a DLE-only reply check. Subclasses that return true make getBytes also send ENQ,
     * and make processResponse combine both verdicts.
     */
    public boolean hasEnqStatus() {
        return false;
    }

    @Override
    public long getResponseTimeout()
    {
        return 100L;
    }

    public static void setCharset(Charset charset)
    {
        CHARSET = charset;
    }

    public NovitusAbstractCommand() {

    }

    // DLE status: bits 0 and 1 clear, bit 2 set
    public final boolean isDleSuccess(int status)
    {
        // For example, 0x74 (binary 0111 0100) passes. 0x75 has bit 0 set and 0x70 lacks bit 2, so
        // both count as failures.
        return !testBit(status,0) && !testBit(status,1) && testBit(status,2);
    }

    public final boolean isEnqSuccess(int status)
    {
        return testBit(status,2);
    }

    public byte[] checksum(byte[] data)
    {

        // PBLUtils.isNovitusNext picks the algorithm, not the subclass. Next printers get the
        // four-digit checksum instead of the two-digit one.
        if(PBLUtils.isNovitusNext())
            return nextChecksum(data);

        // XOR of all bytes, sent as two hex digits
        int s = 0xFF;

        // Starting from 0xFF, a single byte 0x41 gives 0xBE, which is sent as the ASCII characters
        // 'B' and 'E'.
        for (byte b : data) {
            if (b == -1)
                s ^= 255;
            else
                s ^= b & 0xFF;
        }

        StringBuilder hexS = new StringBuilder(Integer.toHexString(s).toUpperCase(Locale.ENGLISH));

        while (hexS.length() < 2)
               hexS.insert(0, '0');

        return new byte[]{(byte) hexS.charAt(0), (byte) hexS.charAt(1)};
    }

    public final boolean testBit(int n, int k) {
        return ((n >> k) & 1) == 1;

    }

    // Checksum used by Novitus Next printers, sent as four hex digits
    public final byte[] nextChecksum(byte[] data)
    {
        int crc = 0xFFFF;

        for (int i = 0; i < data.length; i++)
        {
            // The shift distance is (i+170)%9, so it cycles 8, 0, 1, ..., 7 from the first byte. A
            // lone byte 0x41 becomes 0x4100, and the result 0xFFFF ^ 0x4100 = 0xBEFF is sent as
            // "BEFF".
            long bit = (data[i] & 0xFF) << (i+170)%9;

            bit &= 0xFFFF;

            crc ^= bit;
        }

        String hexS = String.format("%04X",crc);

        return new byte[]{(byte) hexS.charAt(0), (byte) hexS.charAt(1), (byte) hexS.charAt(2), (byte) hexS.charAt(3)};
    }

    /**
     * DLE status characters lie in 0x70..0x77 and ENQ ones in 0x60..0x6F. verifyDle and verifyEnq
     * rely on these separate ranges to tell the two kinds apart.
     */
    public final boolean isDleChar (int c)
    {
        return 0x70 <= c && c <= 0x77;
    }

    public final boolean isEnqChar (int c)
    {
        return 0x60 <= c && c <= 0x6f;
    }


    @Override
    public byte[] getBytes() {
        // A null or empty message, which a subclass may leave, yields an empty frame with no
        // header, footer or status request.
        if (TextUtils.isEmpty(message)) {
            return new byte[0];
        }

        byte[] content = PBLStringUtils.sanitize(message).getBytes(CHARSET);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(HEADER, 0, HEADER.length);
        baos.write(content, 0, content.length);

        if(hasChecksum())
        {
            byte[] checksum = checksum(content);
            baos.write(checksum,0,checksum.length);
        }

        baos.write(FOOTER, 0, FOOTER.length);
        baos.write(STATUS_DLE);

        if(hasEnqStatus()) {
            baos.write(STATUS_ENQ);
        }

        return baos.toByteArray();
    }

    public int getCommandMode() {
        return commandMode;
    }

    public int getCommandType() {
        return commandType;
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.NOVITUS;
    }


    public final ResponseStatus verifyDle(String response) {

        if(response == null || response.length() == 0)
            return ResponseStatus.UNKNOWN;

        // Whole ESC P ... ESC \ framed replies are removed first, so characters inside returned
        // data cannot be taken for a status byte.
        response = response.replaceAll("\\x1b\\x50[^\\x1b]+\\x1b\\x5c","");

        Log.w("DEON","verifyDLE response: " +  response);

        // Scans backwards so the last status character in the reply decides. A reply with none
        // yields UNKNOWN.
        for(int i = (response.length() - 1); i >= 0; i--)
        {
            char c = response.charAt(i);
            Log.w("DEON","verifyDLE char: " +  c);
            if (isDleChar(c))
            {
                Log.w("DEON","verifyDLE char is DLE");
                return isDleSuccess(c) ? ResponseStatus.SUCCESS : ResponseStatus.FAILED;
            }
        }

        return ResponseStatus.UNKNOWN;
    }

    public final ResponseStatus verifyEnq(String response) {

        if(response == null || response.length() == 0)
            return ResponseStatus.UNKNOWN;

        response = response.replaceAll("\\x1b\\x50[^\\x1b]+\\x1b\\x5c","");

        Log.w("DEON","verifyENQ response: " +  response);

        for(int i = (response.length() - 1); i >= 0; i--)
        {
            char c = response.charAt(i);

            Log.e("DEON","verifyENQ char: " + c);

            if (isEnqChar(c))
            {
                Log.w("DEON","verifyENQ char is ENQ");
                return isEnqSuccess(c) ? ResponseStatus.SUCCESS : ResponseStatus.FAILED;
            }
        }

        return ResponseStatus.UNKNOWN;
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app)
    {
        if(hasEnqStatus()) {

            Log.w("NOVITUS","processResponse: " + response);

            ResponseStatus dleStatus = verifyDle(response);

            ResponseStatus enqStatus = verifyEnq(response);

            // On Next printers, a reply containing this sequence fails the command even when both
            // status bytes report success.
            if(PBLUtils.isNovitusNext() && response != null && response.contains("P@s0;"))
                return ResponseStatus.FAILED;


            // DLE success is required and an unread ENQ is tolerated. DLE UNKNOWN with ENQ SUCCESS
            // still gives UNKNOWN, and any FAILED gives FAILED.
            if( (dleStatus == ResponseStatus.SUCCESS && enqStatus == ResponseStatus.SUCCESS) ||
                    (dleStatus == ResponseStatus.SUCCESS && enqStatus == ResponseStatus.UNKNOWN) )
                return ResponseStatus.SUCCESS;
            else if (dleStatus == ResponseStatus.FAILED || enqStatus == ResponseStatus.FAILED)
                return ResponseStatus.FAILED;
            else
                return ResponseStatus.UNKNOWN;
        }
        else {
            return verifyDle(response);
        }
    }

    public void setCommandMode(int commandMode) {
        this.commandMode = commandMode;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

}

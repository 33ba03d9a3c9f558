/*
 * Builds the framed byte messages sent to a PeP payment terminal and reads the first byte of its
 * reply. Subclasses supply a type code through getType() and a tag-length-value body through
 * initMessage(). getBytes() wraps them as 0x02, the header, "01", the type, two 0x1C separators,
 * the body, 0x03, and then an XOR checksum. Each tag is four hex characters, then a two-hex-digit
 * byte count, then the value written as hex text. Every command uses port 5010 and gets a fresh
 * random UUID.
 */
package com.galmelor.poslib.device.terminal.factories.pep;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.UUID;

abstract class PePAbstractCommand extends TerminalAbstractCommand {

    /**
     * Written as ASCII bytes at the very start of the checksummed part of every frame.
     */
    protected static final String HEADER = "UP0";

    protected static final String TAG_TYPE = "DF01";
    protected static final String TAG_AMOUNT = "DF02";
    protected static final String TAG_STATE = "DF03";
    protected static final String TAG_AUTHORIZATION = "DF04";
    protected static final String TAG_CODE_CASHIER = "DF05";
    protected static final String TAG_DATE = "DF07";
    protected static final String TAG_TERMINAL_ID = "DF08";
    protected static final String TAG_PAN = "DF09";
    protected static final String TAG_POS_VERSION = "DF11";
    protected static final String TAG_TIP = "DF0C";

    protected static final String TAG_AUTHORIZATION_TYPE = "DF50";
    protected static final String TAG_CARD_TYPE = "DF51";
    protected static final String TAG_CARD_SUBJECT = "DF52";
    protected static final String TAG_CARD_PROCESS_TYPE = "DF53";
    protected static final String TAG_BALANCE = "DF54";
    protected static final String TAG_CARD_NAME = "DF55";
    protected static final String TAG_MERCHANT = "DF56";

    protected static final String TAG_DCC_VALUE = "DF90";
    protected static final String TAG_DCC_VALUE_COMMA = "DF91";
    protected static final String TAG_CURRENCY_CODE = "DF92";
    protected static final String TAG_EXCHANGE_RATE = "DF93";
    protected static final String TAG_EXCHANGE_VALUE = "DF94";
    protected static final String TAG_EXCHANGE_DATE = "DF95";


    /**
     * The ASCII ACK control code. parseResult treats a reply that starts with this byte as
     * success.
     */
    protected static final char ACK = 6;

    public PePAbstractCommand() {
        // Each command instance gets its own random UUID, so two commands with equal content still
        // differ in identity.
        super(Device.TerminalProtocol.PeP, UUID.randomUUID());
    }

    @Override
    public int getPort() {
        return 5010;
    }

    /**
     * XORs every byte, so byte order does not change the result and an empty stream gives 0. For
     * example, 'U' (0x55) XOR 'P' (0x50) gives 0x05.
     */
    private byte computeChecksum(ByteArrayOutputStream outputStream) {
        byte crc = 0;
        byte[] array = outputStream.toByteArray();
        for (byte anArray : array) {
            crc ^= anArray;
        }
        return (byte) (crc & 0xff);
    }

    /**
     * The length field counts encoded bytes, not hex characters. For example, if the info text
     * encodes to 20 bytes, the result is "DF11" + "14" + 40 hex characters. It is static, so each
     * subclass appends it to the end of its body.
     */
    public static String getPosVersionTag(POSlibApp app) {
        String info = String.format("POSbistro;%s;%s", app.getString(R.string.app_name), app.getAppVersionNumber());
        byte[] data = info.getBytes();
        String hex = HexUtils.hexify(data, false);
        // Length byte is the count of encoded bytes, matching the value, which is the hex of
        // those bytes.
        String version = TAG_POS_VERSION + String.format(Locale.ENGLISH, "%02X", data.length) + hex;
        Log.d(PePAbstractCommand.class.getName(), "Version tag: " + version + ", version: " + info);
        return version;
    }

    public abstract String getType();

    @Override
    public byte[] getBytes() {
        try {
            ByteArrayOutputStream resultOutputStream = new ByteArrayOutputStream();
            ByteArrayOutputStream crcOutputStream = new ByteArrayOutputStream();

            // The leading 0x02 goes only into the result stream, so it is left out of the
            // checksum.
            resultOutputStream.write(0x02);
            crcOutputStream.write(HEADER.getBytes());
            crcOutputStream.write("01".getBytes());
            crcOutputStream.write(getType().getBytes());
            crcOutputStream.write(0x1c);
            crcOutputStream.write(0x1c);
            crcOutputStream.write(initMessage().getBytes());
            // The closing 0x03 is written into the checksummed stream, so the checksum covers
            // everything from the header through this byte.
            crcOutputStream.write(0x03);
            // The checksum must be computed before the checksummed bytes are copied into the
            // result, and it is appended as the final byte.
            byte crc = computeChecksum(crcOutputStream);
            crcOutputStream.writeTo(resultOutputStream);
            resultOutputStream.write(crc);

            // These logs call initMessage() again, so the body is built a second time and the
            // version tag is logged twice per send.
            Log.d(getClass().getSimpleName(), "Send message: " + initMessage());
            Log.d(getClass().getSimpleName(), "Send package: " + HexUtils.hexify(resultOutputStream.toByteArray(), true));

            return resultOutputStream.toByteArray();
        } catch (Exception e) {
            Log.e(PePAbstractCommand.class.getName(), e.toString(), e);
        }
        return new byte[0];
    }

    @Override
    public PaymentTerminalInfo parseResult(byte[] result) {
        PaymentTerminalInfo paymentResult = new PaymentTerminalInfo(Device.TerminalProtocol.PeP);
        // A null reply is reported as error. Any non-null reply is judged by its first byte alone.
        if (result != null) {
            // A reply that starts a new frame (0x02) counts as ok, the same as an ACK. Any other
            // leading byte gives unknown.
            if (result[0] == 2) {
                paymentResult.setTransactionStatus(TerminalStatus.ok.name());
                return paymentResult;
            }
            if (result[0] == ACK) {
                paymentResult.setTransactionStatus(TerminalStatus.ok.name());
                return paymentResult;
            }
            paymentResult.setTransactionStatus(TerminalStatus.unknown.name());
            return paymentResult;
        }
        paymentResult.setTransactionStatus(TerminalStatus.error.name());
        return paymentResult;
    }
}

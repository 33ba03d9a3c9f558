/*
 * Frames eService terminal requests and reads their replies for the commands in this package.
 * getBytes wraps the subclass's function identifier and initMessage body as 0x02, identifier,
 * 0x1C, body, 0x03, then an XOR checksum of everything after the 0x02. Replies are read either
 * from raw bytes by parseResult, or split by parseFields into strings that subclasses test with
 * isSuccess and read by position. Each instance gets a random UUID and its own pair of date and
 * time formatters.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

abstract class EServiceAbstractCommand extends TerminalAbstractCommand {

    protected static final String HEADER = "UP0";
    protected final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    protected final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

    protected static final char OK = 0x00;
    protected static final char ERROR = 0x01;

    public abstract String getFunctionIdentifier();

    @Override
    public int getPort() {
        return 3000;
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    public EServiceAbstractCommand() {
        super(Device.TerminalProtocol.eService, UUID.randomUUID());
    }

    @Override
    public byte[] getBytes() {
        // Any exception is logged and an empty array is returned instead of a frame. This includes
        // the NullPointerException raised when initMessage has already failed and returned null.
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            final ByteArrayOutputStream raw = new ByteArrayOutputStream();

            message.write(0x02);
            raw.write(getFunctionIdentifier().getBytes());
            raw.write(0x1C);
            raw.write(initMessage().getBytes());
            raw.write(0x03);

            // Only raw is summed, so the leading 0x02 is left out while the separator and 0x03 are
            // included. For identifier "22" with body "1" plus 0x1C, the XOR is
            // 0x32^0x32^0x1C^0x31^0x1C^0x03 = 0x32.
            final byte checksum = calculateChecksum(raw);
            raw.writeTo(message);
            message.write(checksum);

            return message.toByteArray();
        } catch (Exception e) {
            Log.e(EServiceAbstractCommand.class.getName(), e.toString(), e);
        }

        return new byte[0];
    }

    @Override
    public PaymentTerminalInfo parseResult(final byte[] response) {
        final PaymentTerminalInfo result = new PaymentTerminalInfo(Device.TerminalProtocol.eService);


        // Only the raw byte at index 4 decides the status: zero gives ok. Any other value, or a
        // reply of five bytes or fewer, gives error.
        if (response != null && response.length > 4) {
            if (response[4] == 0) {
                result.setTransactionStatus(TerminalStatus.ok.name());
            } else {
                result.setTransactionStatus(TerminalStatus.error.name());
            }
        } else {
            result.setTransactionStatus(TerminalStatus.error.name());
        }
        return result;
    }

    public boolean isSuccess(List result) {
        // Field 1 is read as hexadecimal, so "00" passes and "1A" (26) fails; non-hex text throws
        // NumberFormatException.
        return result != null && result.size() > 1 && Integer.valueOf((String) result.get(1), 16) == 0;
    }

    public List parseFields(final byte[] data) {

        // Six bytes or fewer yield null, not an empty list.
        if (data.length > 6) {
            final List fields = new ArrayList();

            final Charset charset = Charset.forName("Windows-1250");
            boolean data_start = false;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // Bytes before the first 0x02 are ignored, 0x1C closes a field, and 0x03 closes the
            // last one and stops; without a 0x03 the partly read last field is dropped. For 0x02
            // "22" 0x1C "00" 0x03 the list is ["22", "00"].
            for (byte b : data) {
                if (b == 0x03) {
                    fields.add(new String(buffer.toByteArray(), charset));
                    break;
                }
                if (data_start) {
                    if (b == 0x1C) {
                        fields.add(new String(buffer.toByteArray(), charset));
                        buffer = new ByteArrayOutputStream();
                    } else {
                        buffer.write(b);
                    }
                }
                if (!data_start && b == 0x02) {
                    data_start = true;
                }
            }

            Log.d(EServiceAbstractCommand.class.getName(), fields.toString());

            return fields;
        }
        return null;
    }


    public final byte calculateChecksum(ByteArrayOutputStream raw) {

        byte[] rawBytes = raw.toByteArray();

        int crc = 0;

        for (byte rawByte : rawBytes) {
            crc ^= rawByte;
        }
        // Sign extension of negative bytes affects only the high bits, which the mask removes.
        return (byte) (crc & 0xff);
    }

}

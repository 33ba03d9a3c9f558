package com.galmelor.poslib.device.terminal.factories.elavon;

import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base of the Elavon requests. A request is a header (payload length as a little-endian int, the
 * protocol version 2 and the message type as big-endian shorts) and a payload of tags (tag and
 * value length as big-endian shorts, then the value). An answer carries the version, the type and
 * its tags; the result tag holds the terminal's result code as text ("0" approved, "15" waiting
 * for completion).
 */
public abstract class ElavonAbstractCommand extends TerminalAbstractCommand {

    protected static final short PROTOCOL_VERSION = 2;

    protected static final short SALE = 0x0001;
    protected static final short REFUND = 0x0002;
    protected static final short VOID = 0x0003;
    protected static final short CANCEL = 0x0004;
    protected static final short COMPLETION = 0x0005;
    protected static final short SETTLEMENT = 0x0006;
    protected static final short GET_LAST_TRANSACTION_DATA = 0x0007;
    protected static final short INITIALISE_TRANSACTION_RECEIPT_PRINT = 0x0008;

    protected static final short TAG_AMOUNT = 0x0001;
    protected static final short TAG_GRATUITY = 0x0002;
    protected static final short TAG_TRANSACTION_ID = 0x0004;
    protected static final short TAG_RESULT = 0x0010;
    protected static final short TAG_AUTHORIZATION_CODE = 0x0011;
    protected static final short TAG_TERMINAL_ID = 0x0012;
    protected static final short TAG_PAN = 0x0013;
    protected static final short TAG_TRANSACTION_NUMBER = 0x0014;
    protected static final short TAG_ECR_RECEIPT_PRINT_ENABLEMENT_STATE = 0x0020;

    public ElavonAbstractCommand() {
        super(Device.TerminalProtocol.ELAVON, UUID.randomUUID());
    }

    /**
     * Amount in hundredths as twelve digits, so 12.5 gives "000000001250".
     */
    public static String getPriceString(double amount) {
        return String.format(Locale.ENGLISH, "%012d", (long) PBLUtils.round(amount * 100));
    }

    public static byte[] getHeader(int payloadLength, short messageType) {
        ByteBuffer header = ByteBuffer.allocate(8);
        header.order(ByteOrder.LITTLE_ENDIAN).putInt(payloadLength);
        header.order(ByteOrder.BIG_ENDIAN).putShort(PROTOCOL_VERSION).putShort(messageType);
        return header.array();
    }

    public static ByteArrayOutputStream addTag(short tag, byte[] value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ByteBuffer.allocate(4).putShort(tag).putShort((short) value.length).array(), 0, 4);
        stream.write(value, 0, value.length);
        return stream;
    }

    /**
     * Header and tags of a request of the given type.
     */
    protected final byte[] message(short messageType, ByteArrayOutputStream... tags) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (ByteArrayOutputStream tag : tags) {
            payload.write(tag.toByteArray(), 0, tag.size());
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(getHeader(payload.size(), messageType), 0, 8);
        outputStream.write(payload.toByteArray(), 0, payload.size());
        Log.d(getClass().getName(), HexUtils.hexify(outputStream.toByteArray(), true));
        return outputStream.toByteArray();
    }

    @Override
    public int getPort() {
        return Device.TerminalProtocol.ELAVON.getNetworkPort();
    }

    /**
     * Ten minutes, for card entry and authorization.
     */
    @Override
    public int getTimeout() {
        return 10 * 60 * 1000;
    }

    /**
     * Reads the tags after version and type; the transaction status is the result code as sent.
     */
    @Override
    public PaymentTerminalInfo parseResult(byte[] response) {
        PaymentTerminalInfo info = new PaymentTerminalInfo(Device.TerminalProtocol.ELAVON);
        info.setTransactionDate(PBLDateUtils.getDate());
        JSONObject extraInfo = new JSONObject();
        try {
            ByteBuffer buffer = ByteBuffer.wrap(response);
            buffer.position(4);
            while (buffer.remaining() >= 4) {
                short tag = buffer.getShort();
                byte[] value = new byte[Math.min(buffer.getShort(), buffer.remaining())];
                buffer.get(value);
                String text = new String(value, StandardCharsets.ISO_8859_1);
                switch (tag) {
                    case TAG_RESULT:
                        info.setTransactionStatus(text);
                        break;
                    case TAG_AMOUNT:
                        info.setAmount(Long.parseLong(text) / 100.0);
                        extraInfo.put("transaction_amount", info.getAmount());
                        break;
                    case TAG_AUTHORIZATION_CODE:
                        info.setAuthCode(text);
                        extraInfo.put("authorization_code", text);
                        break;
                    case TAG_TERMINAL_ID:
                        info.setPosid(text);
                        extraInfo.put("pos_id", text);
                        break;
                    case TAG_PAN:
                        info.setPan(text);
                        extraInfo.put("PAN", text);
                        break;
                    case TAG_TRANSACTION_NUMBER:
                        info.setTransactionCode(text);
                        extraInfo.put("transaction_number", text);
                        break;
                    default:
                        break;
                }
            }
            extraInfo.put("terminal_protocol", Device.TerminalProtocol.ELAVON.name());
        } catch (Exception e) {
            Log.e(ElavonAbstractCommand.class.getName(), e.toString(), e);
        }
        info.setExtraInfo(extraInfo.toString());
        return info;
    }
}

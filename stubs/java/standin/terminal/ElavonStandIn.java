// Stand-in for an Elavon payment terminal (a device, not rebuilt): a TCP listener on 127.0.0.1
// speaking the messages the Elavon commands of com.galmelor.poslib write: a little-endian payload
// length, version and message type as big-endian shorts, then tags (tag, length, value). The
// terminal listens on three ports (transactions, status, initialisation); open one stand-in on
// each. A sale, refund or void gets the result "0" (approved) or "1" (declined), decided from the
// amount tag (see TerminalStandIn.approves), with authorization code, terminal id, card number,
// transaction number and amount; the status request gets the 17-byte status with "idle"; any other
// request gets the result "0" alone.
package standin.terminal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ElavonStandIn extends TerminalStandIn {

    private static final short STATUS = 0x001c;
    private static int transactionNumber = 0;

    public ElavonStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected void converse(InputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        while (true) {
            byte[] header = new byte[8];
            try {
                data.readFully(header);
            } catch (IOException e) {
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(header);
            int length = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
            buffer.order(ByteOrder.BIG_ENDIAN).getShort();
            short type = buffer.getShort();
            byte[] payload = new byte[length];
            data.readFully(payload);
            Map<Short, String> tags = new HashMap<>();
            ByteBuffer tagBuffer = ByteBuffer.wrap(payload);
            while (tagBuffer.remaining() >= 4) {
                short tag = tagBuffer.getShort();
                byte[] value = new byte[tagBuffer.getShort()];
                tagBuffer.get(value);
                tags.put(tag, new String(value, StandardCharsets.ISO_8859_1));
            }
            if (type == STATUS) {
                ByteBuffer status = ByteBuffer.allocate(17);
                status.order(ByteOrder.LITTLE_ENDIAN).putInt(13);
                status.order(ByteOrder.BIG_ENDIAN).putShort((short) 2).putShort(STATUS);
                status.position(15);
                status.putShort((short) 1);
                out.write(status.array());
                out.flush();
            } else if (type >= 1 && type <= 3) {
                long amount = Long.parseLong(tags.getOrDefault((short) 1, "0"));
                boolean approved = approves(amount);
                int number;
                synchronized (ElavonStandIn.class) {
                    number = ++transactionNumber;
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                tag(answer, 0x0010, approved ? "0" : "1");
                tag(answer, 0x0001, String.format(Locale.ENGLISH, "%012d", amount));
                if (approved) {
                    tag(answer, 0x0011, String.format(Locale.ENGLISH, "A%05d", number));
                }
                tag(answer, 0x0012, "EL000001");
                tag(answer, 0x0013, "************0119");
                tag(answer, 0x0014, String.valueOf(number));
                send(out, type, answer.toByteArray());
            } else {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                tag(answer, 0x0010, "0");
                tag(answer, 0x0012, "EL000001");
                send(out, type, type == 0x0008 ? new byte[0] : answer.toByteArray());
            }
        }
    }

    private static void tag(ByteArrayOutputStream out, int tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        out.write(ByteBuffer.allocate(4).putShort((short) tag).putShort((short) bytes.length).array(), 0, 4);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Length (version, type and tags) little-endian, then version, type and tags.
     */
    private static void send(OutputStream out, short type, byte[] tags) throws IOException {
        ByteBuffer answer = ByteBuffer.allocate(8 + tags.length);
        answer.order(ByteOrder.LITTLE_ENDIAN).putInt(4 + tags.length);
        answer.order(ByteOrder.BIG_ENDIAN).putShort((short) 2).putShort(type).put(tags);
        out.write(answer.array());
        out.flush();
    }
}

// Stand-in for a PeP payment terminal (a device, not rebuilt): a TCP listener on 127.0.0.1
// speaking the frames the PeP commands of com.galmelor.poslib write: STX, "UP0", "01", message
// type, FS, FS, tags as hex text (tag, length in bytes, value), ETX, XOR check byte. Each request
// gets ACK and then an answer frame of the same type holding the request's type tag (DF01) and
// amount (DF02), the transaction reference (DF03, three bytes, the value a void sends back), an
// authorization code (DF04) only when approved (decided from the amount, see
// TerminalStandIn.approves), the terminal id (DF08) and a masked card number (DF09).
package standin.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PePStandIn extends TerminalStandIn {

    private int transactionNumber = 0;

    public PePStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected void converse(InputStream in, OutputStream out) throws IOException {
        String frame;
        while ((frame = readFrame(in)) != null) {
            out.write(0x06);
            out.flush();
            // "UP0" + "01" + type, then FS FS and the tags.
            int separator = frame.indexOf('\u001c');
            if (separator < 7) {
                continue;
            }
            String type = frame.substring(5, 7);
            Map<String, String> tags = parseTags(frame.substring(separator).replace("\u001c", ""));
            String amountTag = tags.getOrDefault("DF02", "");
            // The amount's value is "21" followed by its digits.
            long amount = amountTag.length() > 2 ? Long.parseLong(amountTag.substring(2)) : 0;
            boolean approved = approves(amount);
            int number;
            synchronized (this) {
                number = ++transactionNumber;
            }
            StringBuilder answer = new StringBuilder();
            answer.append(tag("DF01", tags.getOrDefault("DF01", "0001")));
            answer.append(tag("DF02", amountTag));
            answer.append(tag("DF03", String.format(Locale.ENGLISH, "%06X", number)));
            if (approved) {
                answer.append(tag("DF04", hex(String.format(Locale.ENGLISH, "A%05d", number))));
            }
            answer.append(tag("DF08", hex("PEP00001")));
            answer.append(tag("DF09", hex("************0119")));
            send(out, type, answer.toString());
        }
    }

    static String tag(String name, String hexValue) {
        return name + String.format(Locale.ENGLISH, "%02X", hexValue.length() / 2) + hexValue;
    }

    static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b));
        }
        return sb.toString();
    }

    /**
     * Four-character tags, two-character lengths in bytes, values as hex text.
     */
    static Map<String, String> parseTags(String text) {
        Map<String, String> tags = new LinkedHashMap<>();
        int i = 0;
        while (i + 6 <= text.length()) {
            String name = text.substring(i, i + 4);
            int length = Integer.parseInt(text.substring(i + 4, i + 6), 16) * 2;
            int end = Math.min(text.length(), i + 6 + length);
            tags.put(name, text.substring(i + 6, end));
            i = end;
        }
        return tags;
    }

    /**
     * Text between STX and ETX of the next frame; null at the end of the stream.
     */
    private static String readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b == -1) {
                return null;
            }
        } while (b != 0x02);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        while ((b = in.read()) != 0x03) {
            if (b == -1) {
                return null;
            }
            raw.write(b);
        }
        in.read();
        return new String(raw.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void send(OutputStream out, String type, String tags) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(("UP001" + type).getBytes(StandardCharsets.ISO_8859_1));
        raw.write(0x1c);
        raw.write(0x1c);
        raw.write(tags.getBytes(StandardCharsets.ISO_8859_1));
        raw.write(0x03);
        byte[] body = raw.toByteArray();
        out.write(0x02);
        out.write(body);
        out.write(xor(body, 0, body.length));
        out.flush();
    }
}

// Stand-in for a First Data payment terminal (a device, not rebuilt): a TCP listener on 127.0.0.1
// speaking the messages the First Data commands of com.galmelor.poslib write and read, each led by
// a two-byte big-endian length: the ECR hello (|2841111|) gets the POS hello (|2840000|); a
// transaction (|2811111|, amount in hundredths in its fourth field) gets the POS finish
// (|2810000|) with status 0000 (approved) or 1000 (declined), decided from the amount (see
// TerminalStandIn.approves), and its tags (authorization code, terminal id, transaction id, card
// number), then a zero length; a settlement (|28813..|) gets the finish with status 0000 alone.
package standin.terminal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FirstDataStandIn extends TerminalStandIn {

    private int transactionNumber = 0;

    public FirstDataStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected void converse(InputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        while (true) {
            int length;
            try {
                length = data.readUnsignedShort();
            } catch (IOException e) {
                return;
            }
            if (length == 0) {
                continue;
            }
            byte[] message = new byte[length];
            data.readFully(message);
            String text = new String(message, StandardCharsets.ISO_8859_1);
            if (text.startsWith("|2841111|")) {
                send(out, "|2840000|0|||||||");
            } else if (text.startsWith("|2811111|")) {
                String[] fields = text.split("\\|", -1);
                long amount = fields.length > 4 && !fields[4].trim().isEmpty() ? Long.parseLong(fields[4].trim()) : 0;
                boolean approved = approves(amount);
                int number;
                synchronized (this) {
                    number = ++transactionNumber;
                }
                StringBuilder tags = new StringBuilder();
                if (approved) {
                    tags.append(tag("1A08", String.format(Locale.ENGLISH, "A%05d", number)));
                }
                tags.append(tag("1A20", "FD000001"));
                tags.append(tag("1B01", String.format(Locale.ENGLISH, "%06d", number)));
                tags.append(tag("1A05", "************0119"));
                finish(out, approved ? "0000" : "1000", tags.toString());
            } else {
                finish(out, "0000", "");
            }
        }
    }

    /**
     * A four-character tag with a four-character length in bytes and the value as hex text.
     */
    private static String tag(String name, String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.ISO_8859_1)) {
            hex.append(String.format(Locale.ENGLISH, "%02X", b));
        }
        return name + String.format(Locale.ENGLISH, "%04X", value.length()) + hex;
    }

    /**
     * Status at offset 15 and the tags from offset 25, ended by a pipe and a zero byte; a zero
     * length follows.
     */
    private static void finish(OutputStream out, String status, String tags) throws IOException {
        send(out, "|2810000|000000" + status + "|0000|" + tags + "|\u0000");
        out.write(0);
        out.write(0);
        out.flush();
    }

    private static void send(OutputStream out, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(bytes.length >> 8);
        frame.write(bytes.length & 0xff);
        frame.write(bytes, 0, bytes.length);
        out.write(frame.toByteArray());
        out.flush();
    }
}

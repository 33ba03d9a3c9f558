// Stand-in for an eService payment terminal (a device, not rebuilt): a TCP listener on 127.0.0.1
// speaking the frames the eService commands of com.galmelor.poslib write and read: STX, function
// identifier, FS, fields split by FS, ETX, XOR check byte. Status (20) answers ready, or "payment
// processing" once a transaction (21) was sent; end (22) answers the result with the authorization
// fields, approved or declined from the amount (see TerminalStandIn.approves); a single batch
// entry (24) answers "none"; 23, 25 and 26 answer OK.
package standin.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EServiceStandIn extends TerminalStandIn {

    private static final Charset CHARSET = Charset.forName("Windows-1250");
    private static final int FS = 0x1C;

    private volatile long pendingAmount = -1;
    private int transactionNumber = 0;

    public EServiceStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected void converse(InputStream in, OutputStream out) throws IOException {
        List<String> fields;
        while ((fields = readFrame(in)) != null) {
            String id = fields.get(0);
            switch (id) {
                case "20":
                    reply(out, "20", "0", pendingAmount >= 0 ? "6" : "0", "", "");
                    break;
                case "21":
                    // Body: mode, type, amount in hundredths, note.
                    pendingAmount = fields.size() > 3 && !fields.get(3).isEmpty() ? Long.parseLong(fields.get(3)) : 0;
                    reply(out, "21", "0");
                    break;
                case "22":
                    reply(out, end());
                    break;
                case "24":
                    // No single batch entries are kept, which ends a settlement's batch reading.
                    reply(out, "24", "1");
                    break;
                default:
                    reply(out, id, "0", "0", "", "");
                    break;
            }
        }
    }

    private synchronized String[] end() {
        long amount = pendingAmount < 0 ? 0 : pendingAmount;
        pendingAmount = -1;
        transactionNumber++;
        boolean approved = approves(amount);
        Date now = new Date();
        String[] auth = new String[26];
        java.util.Arrays.fill(auth, "");
        auth[0] = approved ? String.format(Locale.ENGLISH, "A%05d", transactionNumber) : "";
        auth[2] = "MID0001";
        auth[3] = "************0119";
        auth[4] = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(now);
        auth[5] = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(now);
        auth[6] = "VISA";
        auth[7] = "C";
        auth[8] = "TID00001";
        auth[9] = "00";
        auth[10] = "1";
        auth[11] = String.valueOf(amount);
        auth[12] = "A";
        auth[14] = "AC01";
        auth[15] = "A0000000031010";
        auth[24] = "PLN";
        return new String[]{"22", "0", "0", approved ? "0" : "5",
                String.valueOf(transactionNumber), String.join(",", auth)};
    }

    /**
     * Fields of the next frame, the function identifier first; null at the end of the stream.
     */
    static List<String> readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b == -1) {
                return null;
            }
        } while (b != 0x02);
        List<String> fields = new ArrayList<>();
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        while ((b = in.read()) != 0x03) {
            if (b == -1) {
                return null;
            }
            if (b == FS) {
                fields.add(new String(field.toByteArray(), CHARSET));
                field.reset();
            } else {
                field.write(b);
            }
        }
        fields.add(new String(field.toByteArray(), CHARSET));
        in.read();
        return fields;
    }

    private static void reply(OutputStream out, String... fields) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                raw.write(FS);
            }
            raw.write(fields[i].getBytes(CHARSET));
        }
        raw.write(0x03);
        byte[] body = raw.toByteArray();
        out.write(0x02);
        out.write(body);
        out.write(xor(body, 0, body.length));
        out.flush();
    }
}

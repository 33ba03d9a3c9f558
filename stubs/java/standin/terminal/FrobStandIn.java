// Stand-in for a FROB payment terminal, also used for the ITCard and KarTel (voucher) factories
// that share its framing (a device, not rebuilt): a TCP listener on 127.0.0.1 speaking the frames
// the FROB commands of com.galmelor.poslib write and read: STX, token FS type FS fields ..., ETX,
// XOR check byte, each frame acknowledged with ACK. The first request of a connection gets D5
// (ready for the transaction); a transaction (S1: sale S, refund Z, void U) gets S2 with the same
// token, approved or declined from the amount (see TerminalStandIn.approves); a daily report (M1)
// gets M1. In an S1 request the amount in hundredths is the fourth field after the type. (The PAX
// NVP link has its own stand-in, standin.sdks.NvpTerminal.)
package standin.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FrobStandIn extends TerminalStandIn {

    private static final Charset CHARSET = Charset.forName("ISO-8859-2");
    private static final String FS = "\u001c";

    private int transactionNumber = 0;

    public FrobStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected void converse(InputStream in, OutputStream out) throws IOException {
        String[] fields;
        while ((fields = readFrame(in)) != null) {
            out.write(0x06);
            out.flush();
            if (fields.length < 2) {
                continue;
            }
            String token = fields[0];
            switch (fields[1]) {
                case "S1":
                    long amount = fields.length > 5 && !fields[5].isEmpty() ? Long.parseLong(fields[5]) : 0;
                    boolean approved = approves(amount);
                    int number;
                    synchronized (this) {
                        number = ++transactionNumber;
                    }
                    send(out, token, "S2", approved ? "0" : "1", approved ? String.format("A%05d", number) : "",
                            "Stand-in merchant", "POS00001", String.valueOf(number), String.valueOf(amount));
                    break;
                case "M1":
                    send(out, token, "M1");
                    break;
                default:
                    send(out, "000000", "D5");
                    break;
            }
        }
    }

    /**
     * Fields of the next STX..ETX frame; bytes outside frames (ACK, NAK) are skipped. Null at the
     * end of the stream.
     */
    private static String[] readFrame(InputStream in) throws IOException {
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
        return new String(raw.toByteArray(), CHARSET).split(FS);
    }

    private static void send(OutputStream out, String... fields) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(String.join(FS, fields).getBytes(CHARSET));
        raw.write(FS.getBytes(CHARSET));
        raw.write(0x03);
        byte[] body = raw.toByteArray();
        out.write(0x02);
        out.write(body);
        out.write(xor(body, 0, body.length) & 0xff);
        out.flush();
    }
}

// Stand-in for a card payment terminal speaking the NVP (ECR) protocol over TCP, for tests and
// local runs: not the vendor's terminal. It checks each frame's xor sum (NAK when wrong), answers
// ACK, reports one I1 state and ends a sale (S1 "S") with S2: approved when the amount fits the
// card balance, declined otherwise. It stops by itself when closed or after its first client leaves.
package standin.sdks;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NvpTerminal implements Closeable {
    static final Charset CHARSET = Charset.forName("ISO-8859-2");
    static final int STX = 2, ETX = 3, FS = 28, ACK = 6, NAK = 21;

    private final ServerSocket server;
    private final long balance;
    private final Thread thread;
    public volatile int framesRejected;

    /** @param balance the largest amount (in minor units) the stand-in card can pay */
    public NvpTerminal(long balance) throws IOException {
        this.balance = balance;
        this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        this.thread = new Thread(this::serve, "nvp-terminal");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(30_000);
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] fields;
            while ((fields = readFrame(in, out)) != null) {
                out.write(ACK);
                out.flush();
                answer(fields, in, out);
            }
        } catch (IOException ignored) {
            // client gone or closed: the stand-in stops
        } finally {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads one frame (skipping bare ACKs); returns its fields: token, type, values. */
    private String[] readFrame(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b != STX) {
                continue;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != ETX) {
                if (c < 0) {
                    return null;
                }
                body.write(c);
            }
            body.write(ETX);
            int sum = in.read();
            byte[] bytes = body.toByteArray();
            int xor = 0;
            for (byte x : bytes) {
                xor ^= x;
            }
            if ((xor & 0xff) != sum) {
                framesRejected++;
                out.write(NAK);
                out.flush();
                continue;
            }
            String text = new String(bytes, 0, bytes.length - 1, CHARSET);
            return text.split(String.valueOf((char) FS), -1);
        }
    }

    private void answer(String[] fields, InputStream in, OutputStream out) throws IOException {
        String token = fields[0];
        String type = fields[1];
        if ("T1".equals(type)) {
            send(out, token, "T2", "1", "standin", "nvp-terminal", "0001");
            awaitAck(in);
        } else if ("S1".equals(type) && "S".equals(fields[2])) {
            long amount = Long.parseLong(fields[5]);
            send(out, token, "I1", "20", "present card");
            awaitAck(in);
            boolean approved = amount <= balance;
            String extra = approved
                ? "[{\"PURCHASE_PAN\":\"************0019\"},{\"PURCHASE_APPROVAL_CODE\":\"" + (100000 + amount % 900000)
                  + "\"},{\"PURCHASE_DBC\":\"" + fields[8] + "\"},{\"PURCHASE_IS_DCC\":\"0\"}]"
                : "";
            send(out, token, "S2", approved ? "0" : "1", "", "", "", "", "", "", "", "", extra);
            awaitAck(in);
        } else {
            send(out, token, "S2", "3");
            awaitAck(in);
        }
    }

    private void awaitAck(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != ACK && b != NAK) {
            if (b < 0) {
                throw new IOException("client left");
            }
        }
    }

    private void send(OutputStream out, String token, String type, String... values) throws IOException {
        StringBuilder message = new StringBuilder(token).append((char) FS).append(type).append((char) FS);
        for (String v : values) {
            message.append(v).append((char) FS);
        }
        message.append((char) ETX);
        byte[] bytes = message.toString().getBytes(CHARSET);
        int xor = 0;
        for (byte x : bytes) {
            xor ^= x;
        }
        // one write per frame, as a terminal sends it
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.write(bytes);
        frame.write(xor);
        out.write(frame.toByteArray());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

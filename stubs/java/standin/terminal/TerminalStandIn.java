// Stand-in for a payment terminal on the LAN (a device, not rebuilt): base of the per-protocol
// TCP listeners on 127.0.0.1 in this package. It accepts connections, hands each to the protocol's
// conversation, and stops when closed. Every
// protocol decides alike from the amount it is sent: an amount whose hundredths are 99 (12.99) is
// declined, any other is approved.
package standin.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class TerminalStandIn implements AutoCloseable {

    private final ServerSocket server;
    protected volatile boolean running = true;

    protected TerminalStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Approved unless the hundredths of the amount are 99; minorUnits is the amount times 100.
     */
    public static boolean approves(long minorUnits) {
        return minorUnits % 100 != 99;
    }

    /**
     * One connection, from its first byte until the client closes it.
     */
    protected abstract void converse(InputStream in, OutputStream out) throws IOException;

    private void serve() {
        try {
            while (running) {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> {
                    try (Socket s = socket) {
                        converse(s.getInputStream(), s.getOutputStream());
                    } catch (IOException e) {
                        // the client went away
                    }
                }, getClass().getSimpleName() + "-connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        } finally {
            close();
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void close() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * XOR of the bytes, the check byte the STX/ETX framed protocols put after ETX.
     */
    public static byte xor(byte[] bytes, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= bytes[i];
        }
        return (byte) crc;
    }

    /**
     * Runs the named stand-in until it stops: args are protocol (eService, FROB, ITCARD, PeP,
     * FirstData, ELAVON) and port.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        TerminalStandIn standIn;
        switch (args.length > 0 ? args[0] : "eService") {
            case "FROB":
            case "ITCARD":
                standIn = new FrobStandIn(port);
                break;
            case "PeP":
                standIn = new PePStandIn(port);
                break;
            case "FirstData":
                standIn = new FirstDataStandIn(port);
                break;
            case "ELAVON":
                standIn = new ElavonStandIn(port);
                break;
            default:
                standIn = new EServiceStandIn(port);
                break;
        }
        System.out.println(standIn.getClass().getSimpleName() + " on 127.0.0.1:" + standIn.getPort());
        while (standIn.isRunning()) {
            Thread.sleep(1000);
        }
    }
}

// Stand-in for a Bluetooth barcode scanner (a device, not rebuilt): a TCP listener on 127.0.0.1 that
// stands for the scanner's serial (SPP) link. Each scan sends the code as plain text ending in LF,
// as com.galmelor.poslib.device.BluetoothBarcodeScannerConnection reads the plain-text protocol;
// what the app writes on the link (its one-byte probe) is read and dropped. It stops when closed.
package standin.scanner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScannerStandIn implements AutoCloseable {

    private final ServerSocket server;
    private final CountDownLatch linked = new CountDownLatch(1);
    private volatile Socket link;

    public ScannerStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "scanner-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        try {
            link = server.accept();
            linked.countDown();
            InputStream in = link.getInputStream();
            byte[] dropped = new byte[64];
            while (in.read(dropped) != -1) {
                // the app's probes
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The code read off a label, sent over the link as the scanner sends it. */
    public void scan(String code) throws IOException, InterruptedException {
        if (!linked.await(30, TimeUnit.SECONDS)) {
            throw new IOException("no link to the scanner");
        }
        link.getOutputStream().write((code + "\n").getBytes(StandardCharsets.US_ASCII));
        link.getOutputStream().flush();
    }

    @Override
    public void close() {
        try {
            server.close();
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}

// Stand-in for a weighing scale (a device, not rebuilt): a TCP listener on 127.0.0.1 that answers
// each weight request with the weight it was given, in the framing the scale commands of
// com.galmelor.poslib.device.scale read: ENQ (CAS AP1 / Digi) gets "S" sign, six characters of
// weight and "kg" ending in LF; ESC 'M' ... 'r' LF (Elzab) gets the weight with three decimals and
// LF. It stops when closed.
package standin.scale;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ScaleStandIn implements AutoCloseable {

    private final ServerSocket server;
    private volatile double weight;
    private volatile boolean running = true;

    public ScaleStandIn(int port, double weight) throws IOException {
        this.weight = weight;
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "scale-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    private void serve() {
        try {
            while (running) {
                try (Socket socket = server.accept()) {
                    answer(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    if (!running) {
                        return;
                    }
                }
            }
        } finally {
            close();
        }
    }

    private void answer(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int b;
        while (running && (b = in.read()) != -1) {
            if (b == 0x05) {
                out.write(digi().getBytes(StandardCharsets.US_ASCII));
                out.flush();
                request.reset();
            } else if (b == 0x0A) {
                if (request.toString(StandardCharsets.US_ASCII.name()).startsWith("\u001bM")) {
                    out.write(String.format(Locale.ENGLISH, "%.3f\n", weight).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                request.reset();
            } else {
                request.write(b);
            }
        }
    }

    /**
     * "S 01.250kg" for 1.25 kg, "S-00.100kg" for a negative reading.
     */
    private String digi() {
        String sign = weight < 0 ? "-" : " ";
        return "S" + sign + String.format(Locale.ENGLISH, "%06.3f", Math.abs(weight)) + "kg\n";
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
     * mvn exec:java -Dexec.mainClass=standin.scale.ScaleStandIn -Dexec.args="port weight"
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        double weight = args.length > 1 ? Double.parseDouble(args[1]) : 1.25;
        try (ScaleStandIn scale = new ScaleStandIn(port, weight)) {
            System.out.println("scale stand-in on 127.0.0.1:" + scale.getPort());
            while (scale.running) {
                Thread.sleep(1000);
            }
        }
    }
}

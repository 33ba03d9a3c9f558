// Stand-in for a POS caller (a phone app, not rebuilt, that tells the terminal the number of an
// incoming call), speaking what com.galmelor.poslib.sync.SyncDevicesUtils reads. It announces itself
// with a hello_caller JSON datagram to the terminal's discovery port (UDP 5003) every half second;
// it listens on TCP 5002, where the terminal that adds it sends a "reponse" object (an int length and
// part count before each part of the JSON), whose hash sum (SHA-256 hex of "<time ms>:<serial>") it
// checks, then stops announcing and keeps the terminal's port. A call connects to that port with a
// new_call object (its own time and hash sum), reads the terminal's RSA key (modulus, then exponent,
// each an int length and the bytes; a length 0 means the terminal refuses this caller), and sends the
// number encrypted with it. Everything on 127.0.0.1.
package standin.caller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

public class PosCallerStandIn implements AutoCloseable {

    private static final String HOST = "127.0.0.1";
    private static final int DISCOVERY_PORT = 5003;
    private static final int RESPONSE_PORT = 5002;
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private final String serial;
    private final String name;
    private final ServerSocket server;
    private final DatagramSocket udp;
    private volatile boolean open = true;
    private volatile int terminalPort = -1;

    /** A caller with its serial number and the name it shows; listens for the terminal's answer. */
    public PosCallerStandIn(String serial, String name) throws IOException {
        this.serial = serial;
        this.name = name;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, RESPONSE_PORT));
        udp = new DatagramSocket();
        Thread listener = new Thread(this::listen, "PosCallerStandIn-5002");
        listener.setDaemon(true);
        listener.start();
        Thread announcer = new Thread(this::announce, "PosCallerStandIn-hello");
        announcer.setDaemon(true);
        announcer.start();
    }

    /** True once a terminal has added this caller (its answer came with this caller's hash sum). */
    public boolean isPaired() {
        return terminalPort > 0;
    }

    /**
     * A call from {@code number}: true when the terminal took the encrypted number, false when it
     * refused this caller.
     */
    public boolean call(String number) throws IOException, GeneralSecurityException {
        if (!isPaired()) {
            throw new IllegalStateException("no terminal has added this caller");
        }
        try (Socket socket = new Socket()) {
            socket.setSoTimeout(20_000);
            socket.connect(new InetSocketAddress(HOST, terminalPort), 3000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            writeObject(out, message("new_call"));
            int modulusLength = in.readInt();
            if (modulusLength <= 0) {
                return false;
            }
            byte[] modulus = new byte[modulusLength];
            in.readFully(modulus);
            byte[] exponent = new byte[in.readInt()];
            in.readFully(exponent);
            // the terminal decrypts with Cipher.getInstance("RSA") and its private key
            Cipher rsa = Cipher.getInstance("RSA");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent))));
            byte[] encrypted = rsa.doFinal(number.getBytes(StandardCharsets.UTF_8));
            out.writeInt(encrypted.length);
            out.write(encrypted);
            out.flush();
            // the terminal closes the connection once it has read the number
            return in.read() == -1;
        }
    }

    private JsonObject message(String type) {
        Date now = new Date();
        JsonObject message = new JsonObject();
        message.addProperty("ip", HOST);
        message.addProperty("terminalShortId", name);
        message.addProperty("messageType", type);
        message.addProperty("id", serial);
        message.addProperty("posCaller", true);
        message.add("timestamp", GSON.toJsonTree(now));
        message.addProperty("hashSum", hash(now.getTime() + ":" + serial));
        return message;
    }

    private void announce() {
        while (open && !isPaired()) {
            try {
                byte[] hello = GSON.toJson(message("hello_caller")).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(HOST), DISCOVERY_PORT));
                Thread.sleep(500);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private void listen() {
        while (open) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(20_000);
                JsonObject answer = readObject(new DataInputStream(socket.getInputStream()));
                Date sent = GSON.fromJson(answer.get("timestamp"), Date.class);
                if ("reponse".equals(answer.get("messageType").getAsString())
                        && hash(sent.getTime() + ":" + serial).equals(answer.get("hashSum").getAsString())) {
                    terminalPort = Integer.parseInt(answer.get("serverSocket").getAsString());
                }
            } catch (IOException | RuntimeException e) {
                if (!open) {
                    return;
                }
            }
        }
    }

    private static void writeObject(DataOutputStream out, JsonObject object) throws IOException {
        byte[] bytes = GSON.toJson(object).getBytes(StandardCharsets.UTF_8);
        int parts = bytes.length / 1024;
        for (int i = 0; i <= parts; i++) {
            int length = i == parts ? bytes.length % 1024 : 1024;
            out.writeInt(length);
            out.writeInt(parts);
            out.write(bytes, i * 1024, length);
        }
        out.flush();
    }

    private static JsonObject readObject(DataInputStream in) throws IOException {
        StringBuilder json = new StringBuilder();
        int length = in.readInt();
        int parts = in.readInt();
        for (int i = 0; i <= parts; i++) {
            byte[] part = new byte[length];
            in.readFully(part);
            json.append(new String(part, StandardCharsets.UTF_8));
            if (i < parts) {
                length = in.readInt();
                in.readInt();
            }
        }
        return GSON.fromJson(json.toString(), JsonObject.class);
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        open = false;
        udp.close();
        server.close();
    }
}

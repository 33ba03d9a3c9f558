// Stand-in for the P24 online-transfer server (its trnRegister call only), for tests and local
// runs on 127.0.0.1: not the real service. It knows merchants by id and CRC key, checks the
// required fields and the MD5 sign of a registration, and answers "error=0&token=..." with a new
// token, or "error=err00&errorMessage=field:reason". It serves a bounded number of requests, then stops.
package standin.sdks;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class P24Server implements Closeable {
    private final ServerSocket server;
    private final Map<String, String> crcByMerchant = new HashMap<>();
    public final Map<String, String> registered = new HashMap<>();

    public P24Server(int maxRequests) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(maxRequests), "p24-server");
        thread.setDaemon(true);
        thread.start();
    }

    public P24Server merchant(int merchantId, String crc) {
        crcByMerchant.put(String.valueOf(merchantId), crc);
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    private void serve(int maxRequests) {
        try {
            for (int i = 0; i < maxRequests; i++) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                }
            }
        } catch (IOException ignored) {
            // closed or timed out: the stand-in stops
        } finally {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        socket.setSoTimeout(10_000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        int length = 0;
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        char[] body = new char[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String answer;
        int status = 200;
        if (requestLine == null || !requestLine.startsWith("POST /trnRegister ")) {
            status = 404;
            answer = "error=err00&errorMessage=unknown call";
        } else {
            answer = register(parse(new String(body, 0, read)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
            + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private String register(Map<String, String> form) {
        for (String field : new String[]{"p24_merchant_id", "p24_pos_id", "p24_session_id", "p24_amount", "p24_currency",
            "p24_description", "p24_email", "p24_country", "p24_api_version", "p24_sign"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return "error=err00&errorMessage=" + field + ":Missing";
            }
        }
        String crc = crcByMerchant.get(form.get("p24_merchant_id"));
        if (crc == null) {
            return "error=err00&errorMessage=p24_merchant_id:Unknown";
        }
        String expected = md5(form.get("p24_session_id") + "|" + form.get("p24_merchant_id") + "|" + form.get("p24_amount")
            + "|" + form.get("p24_currency") + "|" + crc);
        if (!expected.equals(form.get("p24_sign"))) {
            return "error=err00&errorMessage=p24_sign:Incorrect";
        }
        String token = UUID.randomUUID().toString().toUpperCase();
        registered.put(token, form.get("p24_session_id"));
        return "error=0&token=" + token;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

// Stand-in for the card payment gateway that takes CardEaseXML requests over HTTPS, for tests and
// local runs on 127.0.0.1 (the caller hands it the TLS server socket factory): not the real gateway. It knows terminals by id and transaction key and
// answers a Test request with result 99 (test OK) when the key is right, otherwise with result 1
// and error 2002 (unknown terminal) or 2023 (wrong key). Payments of a known terminal are
// processed for real: an Auth, PreAuth, Offline or Refund with a positive amount is approved (result
// 0) with an auth code and a new CardEaseReference, a missing or non-positive amount declined (1240,
// 1241); a Conf or Void must name an approved reference (2100, 2101), a voided one cannot be voided
// again (2202). It serves a bounded number of requests, then stops.
package standin.sdks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ServerSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class CardEaseGateway implements Closeable {
    private final ServerSocket server;
    private final Map<String, String> keyByTerminal = new HashMap<>();
    /** Approved payments by CardEaseReference: "approved" or "voided". */
    private final Map<String, String> stateByReference = new HashMap<>();
    private int authCodes = 100000;

    public CardEaseGateway(ServerSocketFactory serverSockets, int maxRequests) throws IOException {
        server = serverSockets.createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(maxRequests), "cardease-gateway");
        thread.setDaemon(true);
        thread.start();
    }

    public CardEaseGateway terminal(String terminalId, String transactionKey) {
        keyByTerminal.put(terminalId, transactionKey);
        return this;
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getLocalPort() + "/generic.cex";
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
        InputStream in = socket.getInputStream();
        String head = readHead(in);
        int length = 0;
        boolean chunked = false;
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                chunked = true;
            }
        }
        byte[] body = chunked ? readChunked(in) : in.readNBytes(length);
        byte[] answer = answer(body).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + answer.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    private String answer(byte[] body) {
        String type;
        String terminalId;
        String key;
        String amount;
        String reference;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            type = text(request, "MessageType");
            terminalId = text(request, "TerminalID");
            key = text(request, "TransactionKey");
            amount = text(request, "Amount");
            reference = text(request, "CardEaseReference");
        } catch (Exception e) {
            return response("1", "1000", "Request cannot be read");
        }
        if (!keyByTerminal.containsKey(terminalId)) {
            return response("1", "2002", "Terminal unknown");
        }
        if (!keyByTerminal.get(terminalId).equals(key)) {
            return response("1", "2023", "Transaction key incorrect");
        }
        switch (type == null ? "" : type) {
            case "Test":
                return response("99", null, null);
            case "Auth":
            case "PreAuth":
            case "Offline":
            case "Refund":
                if (amount == null || amount.trim().isEmpty()) {
                    return response("1", "1240", "Amount missing");
                }
                try {
                    if (Long.parseLong(amount.trim()) <= 0) {
                        return response("1", "1241", "Amount invalid");
                    }
                } catch (NumberFormatException e) {
                    return response("1", "1241", "Amount invalid");
                }
                String newReference = UUID.randomUUID().toString();
                stateByReference.put(newReference, "approved");
                return approved(String.valueOf(authCodes++), newReference);
            case "Conf":
            case "Void":
                if (reference == null || reference.isEmpty()) {
                    return response("1", "2100", "CardEaseReference missing");
                }
                if (!stateByReference.containsKey(reference)) {
                    return response("1", "2101", "CardEaseReference invalid");
                }
                if ("voided".equals(stateByReference.get(reference))) {
                    return response("1", "2202", "Transaction already voided");
                }
                if ("Void".equals(type)) {
                    stateByReference.put(reference, "voided");
                }
                return approved(null, reference);
            default:
                return response("1", "1000", "Message type not served here");
        }
    }

    private static String text(Document document, String tag) {
        return document.getElementsByTagName(tag).getLength() == 0 ? null
            : document.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static String approved(String authCode, String cardEaseReference) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response type=\"CardEaseXML\">");
        xml.append("<Result><LocalResult>0</LocalResult>");
        if (authCode != null) {
            xml.append("<AuthCode>").append(authCode).append("</AuthCode>");
        }
        xml.append("</Result><TransactionDetails><CardEaseReference>").append(cardEaseReference)
            .append("</CardEaseReference></TransactionDetails></Response>");
        return xml.toString();
    }

    private static String response(String localResult, String errorCode, String errorText) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response type=\"CardEaseXML\">");
        xml.append("<Result><LocalResult>").append(localResult).append("</LocalResult>");
        if (errorCode != null) {
            xml.append("<Errors><Error code=\"").append(errorCode).append("\">").append(errorText).append("</Error></Errors>");
        }
        xml.append("</Result></Response>");
        return xml.toString();
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0 && b != '\n') {
                if (b != '\r') {
                    line.append((char) b);
                }
            }
            int size = Integer.parseInt(line.toString().trim(), 16);
            if (size == 0) {
                while ((b = in.read()) >= 0 && b != '\n') {
                    // the blank line that ends the body
                }
                return body.toByteArray();
            }
            body.write(in.readNBytes(size));
            in.read();
            in.read();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

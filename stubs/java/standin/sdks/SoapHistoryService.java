// Stand-in for the card gateway's SOAP transaction history service (CallNameValue calls), for
// tests and local runs on 127.0.0.1 over plain HTTP: not the real service. It knows merchants by
// e-mail address and password; LogOn opens a session (a cookie), IsLoggedOn reports it, and
// GetTransactions returns, inside the session, the stored transactions whose DateTimeUtc lies in
// the asked range. A refused logon or a call outside a session is a SOAP fault (LogOnDenied). It
// serves a bounded number of requests, then stops.
package standin.sdks;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SoapHistoryService implements Closeable {
    private final ServerSocket server;
    private final Map<String, String> passwordByEmail = new HashMap<>();
    private final List<Map<String, String>> transactions = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();

    public SoapHistoryService(int maxRequests) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(maxRequests), "soap-history");
        thread.setDaemon(true);
        thread.start();
    }

    public SoapHistoryService merchant(String email, String password) {
        passwordByEmail.put(email, password);
        return this;
    }

    /** A transaction: its fields in order; DateTimeUtc is yyyy-MM-dd-HH-mm-ss. */
    public SoapHistoryService transaction(String... namesAndValues) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        transactions.add(fields);
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/SOAP.asmx";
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
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        int length = 0;
        String session = null;
        for (String line : head.toString().split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            } else if (lower.startsWith("cookie:")) {
                for (String cookie : line.substring(7).split(";")) {
                    if (cookie.trim().startsWith("session=")) {
                        session = cookie.trim().substring(8);
                    }
                }
            }
        }
        byte[] body = in.readNBytes(length);
        String[] answer = answer(body, session);
        byte[] text = answer[1].getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + text.length
            + (answer[2] != null ? "\r\nSet-Cookie: session=" + answer[2] + "; path=/" : "")
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(text);
        out.flush();
    }

    /** Status line, envelope and a new session id (or null). */
    private String[] answer(byte[] body, String session) {
        String method;
        Map<String, String> args = new HashMap<>();
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            method = request.getElementsByTagName("methodName").item(0).getTextContent();
            NodeList items = request.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element pair = (Element) items.item(i);
                NodeList inner = pair.getElementsByTagName("item");
                if (inner.getLength() == 2) {
                    args.put(inner.item(0).getTextContent(), inner.item(1).getTextContent());
                }
            }
        } catch (Exception e) {
            return fault("SOAPError");
        }
        boolean inSession = session != null && sessions.contains(session);
        switch (method) {
            case "LogOn": {
                String password = passwordByEmail.get(args.get("EmailAddress"));
                if (password == null || !password.equals(args.get("Password"))) {
                    return fault("LogOnDenied");
                }
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                return new String[] { "200 OK", result(""), id };
            }
            case "IsLoggedOn":
                return new String[] { "200 OK", result(Boolean.toString(inSession)), null };
            case "GetTransactions": {
                if (!inSession) {
                    return fault("LogOnDenied");
                }
                String from = args.get("FromUtc");
                String to = args.get("ToUtc");
                StringBuilder records = new StringBuilder();
                for (Map<String, String> transaction : transactions) {
                    String at = transaction.get("DateTimeUtc");
                    if (at != null && at.compareTo(from) >= 0 && at.compareTo(to) <= 0) {
                        records.append("<Transaction>");
                        for (Map.Entry<String, String> field : transaction.entrySet()) {
                            records.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                                .append("</").append(field.getKey()).append('>');
                        }
                        records.append("</Transaction>");
                    }
                }
                return new String[] { "200 OK", result(records.length() == 0 ? "" : "<Transactions>" + records + "</Transactions>"), null };
            }
            default:
                return fault("SOAPError");
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String result(String value) {
        return envelope("<CallNameValueResponse xmlns=\"http://soap.tellalix.com\"><CallNameValueResult>" + escape(value)
            + "</CallNameValueResult></CallNameValueResponse>");
    }

    private static String[] fault(String code) {
        return new String[] { "500 Internal Server Error",
            envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + code + "</faultstring></soap:Fault>"), null };
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

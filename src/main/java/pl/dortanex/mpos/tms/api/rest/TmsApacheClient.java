/*
 * Retrofit Client that runs each request through an Apache HttpClient. It adds a Date header, a
 * Content-MD5 header computed from the body, and an Authorization header built from the stored
 * token or username and password. execute turns the Retrofit request into a GenericHttpRequest,
 * logs its headers except Authorization, sends it, and converts the Apache response back into a
 * Retrofit Response with the body fully buffered. The credentials are read each time a request is
 * created, so changes apply to the next call.
 */
package pl.dortanex.mpos.tms.api.rest;

import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * A {@link Client} which is based upon Apache's {@link HttpClient}
 * implementation.
 */
public class TmsApacheClient implements Client {
    private static final Logger LOG = LoggerFactory.getLogger(TmsApacheClient.class);
    /**
     * Used to encode the token and the username:password text before they go into the
     * Authorization header.
     */
    private static final Charset DEFAULT_ENCODING = Charset.forName("UTF-8");

    private final HttpClient client;
    private String username;
    private String password;
    private String token;

    public TmsApacheClient(HttpClient client) {
        this.client = client;
    }

    /**
     * Builds the Apache request with the current credentials, sends it, and buffers the reply;
     * IOExceptions from the send or the read propagate to Retrofit.
     */
    @Override
    public Response execute(Request request) throws IOException {
        HttpUriRequest apacheRequest = createRequest(request);

        return parseResponse(execute(client, apacheRequest), request.getUrl());
    }

    /**
     * Logs every header at info level, skipping Authorization in any letter case.
     */
    public HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        final Header[] allHeaders = request.getAllHeaders();
        for (Header header :
                allHeaders) {
            // credentials are not written to the log
            if ("Authorization".equalsIgnoreCase(header.getName())) {
                continue;
            }
            LOG.info("execute: header=" + header);
        }

        return client.execute(request);
    }

    public HttpUriRequest createRequest(Request request) {
        return new GenericHttpRequest(request, getUsername(), getPassword(), getToken());
    }

    /**
     * Hex-encodes the MD5 digest with two lowercase digits per byte, giving 32 characters for the
     * 16-byte digest. For example, the byte 0x0A gives "a" from toHexString and is padded to "0a",
     * and the byte -1 is masked to 255 and gives "ff". If MD5 is unavailable, the empty string is
     * returned.
     */
    public static final String calculateMd5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String hexNumber = Integer.toHexString(0xff & digest[i]);
                while (hexNumber.length() < 2) {
                    hexNumber = "0" + hexNumber;
                }
                hexString.append(hexNumber);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the status, reason phrase and every header. The MIME type comes from the last
     * Content-Type header, or is application/octet-stream if there is none. The body is null when
     * the response has no entity.
     */
    public static Response parseResponse(HttpResponse resp, String url) throws IOException {
        StatusLine statusLine = resp.getStatusLine();
        int status = statusLine.getStatusCode();
        String reason = statusLine.getReasonPhrase();

        List<retrofit.client.Header> headers = new ArrayList<retrofit.client.Header>();
        Header[] responseHeaders = resp.getAllHeaders();
        String mimeType = "application/octet-stream";

        for (Header header : responseHeaders) {
            String name = header.getName();
            String value = header.getValue();

            if ("Content-Type".equalsIgnoreCase(name)) {
                mimeType = value;
            }

            headers.add(new retrofit.client.Header(name, value));
        }

        TypedByteArray body = null;
        HttpEntity entity = resp.getEntity();
        if (entity != null) {
            // Reads the whole entity into memory, which also consumes its stream.
            byte[] bytes = EntityUtils.toByteArray(entity);
            body = new TypedByteArray(mimeType, bytes);
        }

        return new Response(url, status, reason, headers, body);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Adapts a Retrofit body to an Apache entity. It is reported as repeatable and not streaming
     * because each writeTo writes the body out again; getContent buffers the whole body in memory
     * first.
     */
    public static class TypedOutputEntity extends AbstractHttpEntity {
        public final TypedOutput typedOutput;

        public TypedOutputEntity(TypedOutput typedOutput) {
            this.typedOutput = typedOutput;
            setContentType(this.typedOutput.mimeType());
        }

        @Override
        public long getContentLength() {
            return typedOutput.length();
        }

        @Override
        public InputStream getContent() throws IOException {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            typedOutput.writeTo(outputStream);
            return new ByteArrayInputStream(outputStream.toByteArray());
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            typedOutput.writeTo(outstream);
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }

    /**
     * Mutable holder through which calculateMd5AndReplaceRequest hands the digest back to the
     * constructor; md5 stays null when the request has no body.
     */
    public static class Md5Reference {
        public String md5;

        private Md5Reference() {
        }
    }

    /**
     * Apache request whose method and URL are taken from the Retrofit request at runtime. The
     * headers are added in this order: the copied Retrofit headers, then Date, Content-MD5 and
     * Authorization.
     */
    public static class GenericHttpRequest extends HttpEntityEnclosingRequestBase {
        private static final Logger LOG = LoggerFactory.getLogger(GenericHttpRequest.class);

        private final String method;

        public GenericHttpRequest(Request request, String username, String password, String token) {
            LOG.info("creating request ....");
            this.method = request.getMethod();
            setURI(URI.create(request.getUrl()));

            for (retrofit.client.Header header : request.getHeaders()) {
                BasicHeader basicHeader = new BasicHeader(header.getName(), header.getValue());
                addHeader(basicHeader);
            }
            // DateUtils.formatDate writes the current time in the RFC 1123 form in GMT, as HTTP
            // Date headers expect.
            final Date date = new Date(System.currentTimeMillis());
            String dateHeader = DateUtils.formatDate(date);
            BasicHeader basicHeader = new BasicHeader("Date", dateHeader);
            addHeader(basicHeader);
            Md5Reference md5Ref = new Md5Reference();
            try {
                // If serializing the body for the digest throws, the exception is logged and the
                // request is still built without a Content-MD5 header.
                request = calculateMd5AndReplaceRequest(request, md5Ref);
                basicHeader = new BasicHeader("Content-MD5", md5Ref.md5);
                addHeader(basicHeader);
            } catch (IOException exc) {
                exc.printStackTrace();
                LOG.info("exc=" + exc);
            }

            basicHeader = new BasicHeader("Authorization", authorizationHeader(username, password, token));
            addHeader(basicHeader);

            // The body is written again through TypedOutputEntity when the request is sent,
            // separate from the copy made for the digest.
            TypedOutput body = request.getBody();
            if (body != null) {
                this.setEntity(new TypedOutputEntity(body));
            }
        }

        /**
         * A non-empty token yields "Bearer <token>". Otherwise username and password are joined by
         * a colon and Base64-encoded; for example, "a" and "b" give "a:b", which becomes "Basic
         * YTpi".
         */
        private String authorizationHeader(String username, String password, String token) {
            String header;
            if (!Strings.isNullOrEmpty(token)) {
                String tokenString = new String(token.getBytes(DEFAULT_ENCODING));
                header = String.format("Bearer %s", tokenString);
            } else {
                String creds = username + ":" + password;
                byte[] creadBytes = Base64.encodeBase64(creds.getBytes(DEFAULT_ENCODING));
                String basicPart = new String(creadBytes);
                header = String.format("Basic %s", basicPart);
            }
            return header;
        }


        /**
         * Returns the HTTP method captured from the Retrofit request, which Apache uses for the
         * request line, so one class serves GET, POST and the rest.
         */
        @Override
        public String getMethod() {
            return this.method;
        }

        // creates md5-code from body and returns request 'reconstructed' from input request with the same body
        private Request calculateMd5AndReplaceRequest(Request request, Md5Reference r) throws IOException {

            TypedOutput typedOutput = request.getBody();

            // The body is written to memory once just to hash it; the digest is stored in the
            // holder rather than returned, because the return value carries the request.
            if (typedOutput != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                typedOutput.writeTo(byteArrayOutputStream);

                byte byteArray[] = byteArrayOutputStream.toByteArray();

                r.md5 = calculateMd5(byteArray);

            }

            return new Request(request.getMethod(), request.getUrl(), request.getHeaders(), typedOutput);

        }
    }


}

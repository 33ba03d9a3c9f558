package com.tellalix.cardeasemobile;

import android.util.Log;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConnectionErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts SOAP 1.1 envelopes to the transaction history service and hands the answer to a callback
 * on a worker thread. The session the service keeps after a logon travels as its cookie.
 */
class SoapConnection {

    /** Gets the response text, or null and the connection error. */
    public interface ResponseCallback {
        void onResponse(String responseText, CardEaseMobileErrorCode errorCode);
    }

    public final String serverURL;
    public final String appName;
    public final String version;
    private volatile String sessionCookie;

    public SoapConnection(String serverURL, String appName, String version) {
        this.serverURL = serverURL;
        this.appName = appName;
        this.version = version;
    }

    /** True once the service has handed out a session. */
    public boolean isConnected() {
        return sessionCookie != null;
    }

    public void disconnect() {
        sessionCookie = null;
    }

    public void send(final String envelope, final ResponseCallback callback) {
        new Thread() {
            public void run() {
                String text;
                try {
                    text = post(envelope);
                } catch (java.net.MalformedURLException e) {
                    callback.onResponse(null, ConnectionErrorCode.SpecifiedUrlMalformed);
                    return;
                } catch (java.io.IOException e) {
                    Log.e("SoapConnection", "SOAP request failed", e);
                    callback.onResponse(null, ConnectionErrorCode.UnableToSendRequest);
                    return;
                }
                callback.onResponse(text, null);
            }
        }.start();
    }

    private String post(String envelope) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverURL).openConnection();
        try {
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(45 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("User-Agent", appName + "/" + version);
            if (sessionCookie != null) {
                conn.setRequestProperty("Cookie", sessionCookie);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
            if (cookies != null && !cookies.isEmpty()) {
                sessionCookie = cookies.get(0).split(";", 2)[0];
            }
            // A SOAP fault comes with status 500 and its envelope in the error stream.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}

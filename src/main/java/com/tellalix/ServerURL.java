package com.tellalix;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A gateway address and the time allowed for a request to it (ms).
 */
public class ServerURL {
    private final URL url;
    private final int timeout;

    public ServerURL(URL url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public ServerURL(String url, int timeout) throws CardEaseXMLCommunicationException {
        this(toURL(url), timeout);
    }

    private static URL toURL(String url) throws CardEaseXMLCommunicationException {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new CardEaseXMLCommunicationException("Invalid server URL: " + url, e);
        }
    }

    public URL getURL() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }
}

/*
 * Wraps a second HttpURLConnection that does the real work. Settings made on this object are
 * copied onto the inner one when it is first opened: method, timeouts, request headers and body.
 * The response side reads from the inner connection. getResponseCode and getInputStream call
 * connect themselves, so callers may skip it. Before a connection exists, the error stream is null
 * and header fields come from the base class.
 */
package com.drabenia.pann.common.debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A debugging connection: the request goes through the proxy named by the system properties
 * debug.proxyHost / debug.proxyPort (directly when they are unset), with the body given by setBody.
 */
public class ProxyHttpURLConnection extends HttpURLConnection {

    /**
     * Null until connect; once set, the request has been sent, and later connect calls return
     * early.
     */
    private HttpURLConnection inner;
    private String body;

    public ProxyHttpURLConnection(URL url) {
        super(url);
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void connect() throws IOException {
        // Makes connect run once, so the getters can call it on every use.
        if (inner != null) {
            return;
        }
        String host = System.getProperty("debug.proxyHost");
        // The port falls back to 8080 when debug.proxyPort is unset or not a number, as
        // Integer.getInteger does.
        Proxy proxy = host == null ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.getInteger("debug.proxyPort", 8080)));
        // url is the base class field set by the constructor.
        inner = (HttpURLConnection) url.openConnection(proxy);
        inner.setRequestMethod(getRequestMethod());
        inner.setConnectTimeout(getConnectTimeout());
        inner.setReadTimeout(getReadTimeout());
        // Headers set on this object live only in the base class, so each value is copied; a
        // header with several values gets several addRequestProperty calls.
        for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
            for (String value : header.getValue()) {
                inner.addRequestProperty(header.getKey(), value);
            }
        }
        // The body is sent as UTF-8. getOutputStream already opens the inner connection, so the
        // connect below has no further effect then.
        if (body != null) {
            inner.setDoOutput(true);
            try (OutputStream out = inner.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        inner.connect();
        // connected is the base class flag; setting it makes this object report itself as
        // connected.
        connected = true;
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return inner.getResponseCode();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return inner.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return inner == null ? null : inner.getErrorStream();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return inner == null ? super.getHeaderFields() : inner.getHeaderFields();
    }

    @Override
    public void disconnect() {
        if (inner != null) {
            inner.disconnect();
        }
    }

    /**
     * Answers from the property alone, not from the inner connection.
     */
    @Override
    public boolean usingProxy() {
        return System.getProperty("debug.proxyHost") != null;
    }
}

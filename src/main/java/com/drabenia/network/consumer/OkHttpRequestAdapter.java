/*
 * Presents an okhttp3.Request to signpost through its HttpRequest interface, so the OAuth consumer
 * can read the request and add its signature. OkHttp requests cannot be changed in place, so each
 * setter builds a modified copy and replaces the field. unwrap then returns the latest copy, which
 * holds any header or URL set during signing.
 */
package com.drabenia.network.consumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import okhttp3.Request;

import okio.Buffer;

public class OkHttpRequestAdapter implements HttpRequest {

    /**
     * Not final because setHeader and setRequestUrl replace it with rebuilt copies.
     */
    private Request request;

    public OkHttpRequestAdapter(Request request) {
        this.request = request;
    }

    @Override
    public String getHeader(String name) {
        return request.header(name);
    }

    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // request.header(name) gives the last value for a name, so a header sent several times
        // becomes a single entry in this map.
        for (String name : request.headers().names()) {
            headers.put(name, request.header(name));
        }
        return headers;
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        if (request.body() == null) {
            return null;
        }
        // Writes the whole body into an in-memory Okio buffer and returns a stream over that copy,
        // so the full payload is held in memory.
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.inputStream();
    }

    @Override
    public String getContentType() {
        return request.body() != null && request.body().contentType() != null ? request.body().contentType().toString() : null;
    }

    @Override
    public String getMethod() {
        return request.method();
    }

    @Override
    public String getRequestUrl() {
        return request.url().toString();
    }

    @Override
    public void setHeader(String name, String value) {
        // Builder.header replaces any existing value for this name instead of adding a second
        // header line.
        request = request.newBuilder().header(name, value).build();
    }

    @Override
    public void setRequestUrl(String url) {
        request = request.newBuilder().url(url).build();
    }

    @Override
    public Object unwrap() {
        return request;
    }
}

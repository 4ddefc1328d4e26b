/*
 * Holds one HTTP reply as a status code, the raw body bytes and the headers flattened into a
 * single string, as built by ApiRequester. Its constructors accept a status alone, as used for the
 * -8000 failure code, or a status together with a byte or string body, with or without headers.
 */
package com.drabenia.pann.common.http;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.drabenia.pann.common.DataUtil;

public class ApiResponse {
    private int statusCode;
    private byte[] body;
    private String headers;

    public String getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public ByteArrayInputStream getBodyStream() {
        return new ByteArrayInputStream(body);
    }

    /**
     * Decodes with the platform default charset.
     */
    public String getBodyString() {
        return new String(body);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Headers are joined as key=value pairs separated by &, with each value URL-encoded and the
     * key repeated for each of its values. For example, {X=[a, b], Y=[c]} gives X=a&X=b&Y=c when
     * no value needs encoding. A null key, as HttpURLConnection reports for the status line, is
     * written as the text null.
     */
    public ApiResponse(int statusCode, byte[] body, Map<String, List<String>> headers) {
        this(statusCode, body);


        if (headers != null) {
            Iterator<String> it = null;
            StringBuilder builder = new StringBuilder();
            Set<Entry<String, List<String>>> entrySet = headers.entrySet();
            Iterator<Entry<String, List<String>>> entryIterator = entrySet.iterator();
            while (entryIterator.hasNext()) {
                Entry<String, List<String>> entry = entryIterator.next();
                it = entry.getValue().iterator();
                while (it.hasNext()) {
                    builder.append(entry.getKey()).append("=").append(DataUtil.urlEncodeUtf8(it.next()));
                    if (it.hasNext()) {
                        builder.append("&");
                    }
                }
                if (entryIterator.hasNext()) {
                    builder.append("&");
                }
            }
            this.headers = builder.toString();
        }
    }

    public ApiResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * A string body is stored as bytes in the platform default charset, and a null body stays
     * null.
     */
    public ApiResponse(int statusCode, String body) {
        this.statusCode = statusCode;

        if (body != null) {
            this.body = body.getBytes();
        } else {
            this.body = null;
        }
    }

    public ApiResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}

/*
 * Lets java.net.HttpCookie, which is not Serializable, go through Java serialization. writeObject
 * writes the cookie's fields one at a time, and readObject builds a new cookie from them in the
 * same order. Both fields are transient, so the default serialized form holds none of their state.
 * After deserialization only decodedCookie is set, and getCookie prefers it, so one accessor
 * serves both the writing side and the reading side.
 */
package com.drabenia.network.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class HttpCookieSerializable implements Serializable {

    /**
     * On an instance created by deserialization this stays null, because that path does not run
     * the constructor.
     */
    private final transient HttpCookie cookie;
    private transient HttpCookie decodedCookie;

    public HttpCookieSerializable(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Reads must follow writeObject's order and types exactly, with objects, long, int and
     * booleans in the same positions; a change to either method makes previously stored data
     * unreadable.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        String name = (String) inputStream.readObject();
        String value = (String) inputStream.readObject();
        decodedCookie = new HttpCookie(name, value);
        decodedCookie.setComment((String) inputStream.readObject());
        decodedCookie.setCommentURL((String) inputStream.readObject());
        decodedCookie.setDomain((String) inputStream.readObject());
        decodedCookie.setMaxAge(inputStream.readLong());
        decodedCookie.setPath((String) inputStream.readObject());
        decodedCookie.setPortlist((String) inputStream.readObject());
        decodedCookie.setVersion(inputStream.readInt());
        decodedCookie.setSecure(inputStream.readBoolean());
        decodedCookie.setDiscard(inputStream.readBoolean());
    }

    /**
     * Strings are written as objects so null fields, such as a missing comment, come back as null.
     * Max age, version and the two flags use primitive writes.
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(cookie.getName());
        outputStream.writeObject(cookie.getValue());
        outputStream.writeObject(cookie.getComment());
        outputStream.writeObject(cookie.getCommentURL());
        outputStream.writeObject(cookie.getDomain());
        outputStream.writeLong(cookie.getMaxAge());
        outputStream.writeObject(cookie.getPath());
        outputStream.writeObject(cookie.getPortlist());
        outputStream.writeInt(cookie.getVersion());
        outputStream.writeBoolean(cookie.getSecure());
        outputStream.writeBoolean(cookie.getDiscard());
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }
}

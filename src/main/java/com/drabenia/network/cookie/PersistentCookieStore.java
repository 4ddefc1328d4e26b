/*
 * Implements java.net.CookieStore as an in-memory map from host to cookies, copied into a private
 * SharedPreferences file so the cookies outlive the process. The file holds two kinds of entry. A
 * host entry's value is a comma-separated list of cookie keys. A cookie entry is stored under
 * "http_cookie_" plus the cookie key and holds the serialized HttpCookieSerializable as uppercase
 * hex. The constructor rebuilds the map from these entries. add and remove change the map first
 * and then rewrite the affected entries with apply, and every public method is synchronized on the
 * store.
 */
package com.drabenia.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCookieStore implements CookieStore {

    private static final String LOG_TAG = "PersistentCookieStore";
    private static final String COOKIE_KEY_PREFIX = "http_cookie_";
    private static final String PREFS_NAME = "cookie_preferences";
    private static final String NAME_SEPARATOR = ",";

    /**
     * Maps host to (cookie key to cookie), where the cookie key comes from cookieKey.
     */
    private final HashMap<String, ConcurrentHashMap<String, HttpCookie>> cookiesByHost;
    private final SharedPreferences preferences;

    /**
     * Treats any stored value that does not start with the cookie prefix as a host entry and
     * splits it into cookie keys. Each key's cookie entry is then decoded. Keys whose entry is
     * missing or fails to decode are skipped, so a host gets a map only if at least one of its
     * cookies loads.
     */
    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cookiesByHost = new HashMap<>();

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The cast assumes each stored value is a String, as add and remove write them.
            if (entry.getValue() != null && !((String) entry.getValue()).startsWith(COOKIE_KEY_PREFIX)) {
                String[] cookieNames = TextUtils.split((String) entry.getValue(), NAME_SEPARATOR);
                for (String name : cookieNames) {
                    String encodedCookie = preferences.getString(COOKIE_KEY_PREFIX + name, null);
                    HttpCookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        String host = entry.getKey();
                        if (!cookiesByHost.containsKey(host)) {
                            cookiesByHost.put(host, new ConcurrentHashMap<>());
                        }
                        cookiesByHost.get(host).put(name, decodedCookie);
                    }
                }
            }
        }
    }

    /**
     * Joins name and domain with no separator: "sid" with ".example.com" gives "sid.example.com",
     * and a null domain gives "sidnull".
     */
    private String cookieKey(HttpCookie cookie) {
        return cookie.getName() + cookie.getDomain();
    }

    /**
     * Reverses bytesToHex by turning each pair of hex digits into one byte, so "1F" gives (1 << 4)
     * + 15 = 31. The input needs an even length, because charAt(i + 1) is read for every even i.
     */
    private byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String name = cookieKey(cookie);
        String host = getHostOf(uri);
        ConcurrentHashMap<String, HttpCookie> cookies = null;

        if (!cookie.hasExpired()) {
            if (!cookiesByHost.containsKey(host)) {
                cookiesByHost.put(host, new ConcurrentHashMap<>());
            }
            cookies = cookiesByHost.get(host);
            cookies.put(name, cookie);
        } else {
            if (cookiesByHost.containsKey(host)) {
                cookies = cookiesByHost.get(host);
                cookies.remove(name);
            }
        }

        SharedPreferences.Editor prefsWriter = preferences.edit();
        // cookies is still null only when an expired cookie arrives for a host with no map, and
        // then the host entry is left as it is.
        if (cookies != null) {
            // Copies the map's current keys so the stored list matches the map after the put or
            // remove above.
            Enumeration<String> keys = cookies.keys();
            Set<String> cookieNames = new HashSet<>();
            while (keys.hasMoreElements()) {
                cookieNames.add(keys.nextElement());
            }
            prefsWriter.putString(host, TextUtils.join(",", cookieNames));
        }

        prefsWriter.putString(COOKIE_KEY_PREFIX + name, encodeCookie(new HttpCookieSerializable(cookie)));
        // apply writes to disk in the background, but the map has already changed, so reads in
        // this process see the new state at once.
        prefsWriter.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        String host = getHostOf(uri);

        if (cookiesByHost.containsKey(host)) {
            cookies.addAll(cookiesByHost.get(host).values());
        }
        return cookies;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        for (String host : cookiesByHost.keySet()) {
            cookies.addAll(cookiesByHost.get(host).values());
        }
        return cookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        ArrayList<URI> uris = new ArrayList<>();
        for (String host : cookiesByHost.keySet()) {
            try {
                uris.add(new URI(host));
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "getURIs exception ", e);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String name = cookieKey(cookie);
        String host = getHostOf(uri);
        if (cookiesByHost.containsKey(host) && cookiesByHost.get(host).containsKey(name)) {
            cookiesByHost.get(host).remove(name);
            SharedPreferences.Editor prefsWriter = preferences.edit();
            if (preferences.contains(COOKIE_KEY_PREFIX + name)) {
                prefsWriter.remove(COOKIE_KEY_PREFIX + name);
            }
            // keySet() through AbstractMap to avoid the ConcurrentHashMap.KeySetView signature
            prefsWriter.putString(host, TextUtils.join(",",
                    ((AbstractMap<String, HttpCookie>) cookiesByHost.get(host)).keySet()));
            prefsWriter.apply();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean removeAll() {
        SharedPreferences.Editor prefsWriter = preferences.edit();
        prefsWriter.clear();
        prefsWriter.apply();
        cookiesByHost.clear();

        return true;
    }

    private String getHostOf(URI uri) {
        String host = uri.getHost();
        if (host != null) {
            return host;
        }

        String shemePlusAuthority = uri.toString();
        int startPos = shemePlusAuthority.indexOf("://");
        // A "://" at index 0 is handled as if there were no scheme, and the search starts at 0.
        startPos = startPos > 0 ? startPos + 3 : 0;
        int portidx = shemePlusAuthority.indexOf(":", startPos);

        if (portidx == -1) {
            host = shemePlusAuthority.substring(startPos);
        } else {
            host = shemePlusAuthority.substring(startPos, portidx);
        }
        return host;
    }

    /**
     * Serializes the wrapper, whose writeObject writes the cookie's fields, then hex-encodes the
     * bytes so they fit in a string preference. Returns null if the write fails.
     */
    private String encodeCookie(HttpCookieSerializable cookie) {
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.e(LOG_TAG, "encodeCookie exception ", e);
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    /**
     * Reverses encodeCookie. It returns null for a null input or when deserialization throws
     * IOException or ClassNotFoundException, and the constructor skips null results.
     */
    private HttpCookie decodeCookie(String cookieBytes) {
        if (cookieBytes == null) {
            return null;
        }

        byte[] bytes = hexToBytes(cookieBytes);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(bis);
            cookie = ((HttpCookieSerializable) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            Log.e(LOG_TAG, "decodeCookie IOException ", e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "decodeCookie ClassNotFoundException ", e);
        }

        return cookie;
    }

    /**
     * Masks each byte to 0..255 and pads values below 16 with a zero, so every byte takes two
     * characters: byte -1 gives 255, then "ff", then "FF", and 10 gives "0a", then "0A".
     */
    private String bytesToHex(byte[] bytes) {
        final StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            int i = (b) & 0xFF;
            if (i < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(i));
        }
        return hex.toString().toUpperCase(Locale.US);
    }
}

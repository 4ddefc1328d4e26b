package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the app's servers (not the real ones): one in-process HTTP proxy on 127.0.0.1 for
 * the whole JVM. https:// goes through CONNECT tunnels and TLS with its own certificate for
 * *.portal.example and *.pann.example; http:// arrives in absolute form. Requests are routed by
 * host to the sign-in server stand-in ({@link SignInServer}).
 *
 * Key material is kept in files named by a system property, so a second copy of this class (loaded
 * again by Robolectric's sandbox) reuses the CA that the JVM's default SSLContext already trusts.
 */
public final class StandIn {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String DIR_PROP = "standin.dir";

    private static StandIn instance;

    private final MockWebServer server = new MockWebServer();
    public final SignInServer signIn = new SignInServer();
    public final ContentServer content;
    /** Every request routed so far, oldest first. */
    public final List<Request> seen = new CopyOnWriteArrayList<>();

    /** A request as the stand-in saw it. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final RecordedRequest raw;

        Request(String host, String path, String method, Map<String, String> query, Map<String, String> form,
                RecordedRequest raw) {
            this.host = host;
            this.path = path;
            this.method = method;
            this.query = query;
            this.form = form;
            this.raw = raw;
        }

        public String header(String name) {
            return raw.getHeader(name);
        }
    }

    public static synchronized StandIn get() throws Exception {
        if (instance == null) {
            instance = new StandIn();
            instance.start();
        }
        instance.installProxyProperties();
        return instance;
    }

    private StandIn() throws IOException {
        content = new ContentServer(signIn);
    }

    private void start() throws Exception {
        server.useHttps(serverCertificates().sslSocketFactory(), true);
        // HTTP/1.1 keeps the Host header on every request.
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Router());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** How many requests for this path the stand-in has seen. */
    public long count(String path) {
        return seen.stream().filter(r -> r.path.equals(path)).count();
    }

    /** Points the JVM's default ProxySelector at this stand-in. */
    private void installProxyProperties() {
        String port = String.valueOf(server.getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
    }

    private final class Router extends Dispatcher {
        /** Until CONNECT is answered, every socket may turn into a TLS tunnel. */
        @Override public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override public MockResponse dispatch(RecordedRequest recorded) {
            // getPath() turns "host:443" and "http://host/path" into "/": read the request line.
            String target = recorded.getRequestLine().split(" ")[1];
            if ("CONNECT".equals(recorded.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            boolean tls = recorded.getTlsVersion() != null;
            String host;
            String pathAndQuery = target;
            if (target.startsWith("http://") || target.startsWith("https://")) {
                HttpUrl url = HttpUrl.get(target);
                host = url.host();
                pathAndQuery = url.encodedPath() + (url.encodedQuery() != null ? "?" + url.encodedQuery() : "");
            } else {
                host = recorded.getHeader("Host").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            }
            int q = pathAndQuery.indexOf('?');
            String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
            Map<String, String> query = parseForm(q < 0 ? "" : pathAndQuery.substring(q + 1));
            String contentType = recorded.getHeader("Content-Type");
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(recorded.getBody().readUtf8()) : new HashMap<>();
            Request request = new Request(host, path, recorded.getMethod(), query, form, recorded);
            seen.add(request);

            MockResponse response;
            try {
                response = route(request);
            } catch (Exception e) {
                response = new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
            if (!tls) {
                // A plain request on a tunnel-capable server: the socket is not reused.
                response.setHeader("Connection", "close");
            }
            return response;
        }
    }

    private MockResponse route(Request request) throws Exception {
        if (request.host.equals("oauth.portal.example") || request.host.equals("oauthdev.portal.example")
                || request.host.equals("xo.portal.example")) {
            return signIn.handle(request);
        }
        if (request.host.equals("openapi.portal.example") || request.host.equals("openapidev.portal.example")
                || request.host.equals("m.pann.example")) {
            return content.handle(request);
        }
        if (request.host.equals("upload.pann.example") || request.host.equals("uploaddev.pann.example")) {
            return content.upload(request);
        }
        return new MockResponse().setResponseCode(404).setBody("no route for " + request.host + request.path);
    }

    /** A parameter of an OAuth Authorization header (the last one when it is there twice). */
    static String oauthParam(String header, String name) {
        String value = null;
        if (header != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                value = m.group(1);
            }
        }
        return value == null ? null : java.net.URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static HandshakeCertificates serverCertificates() throws Exception {
        String dir = System.getProperty(DIR_PROP);
        File serverP12;
        if (dir == null) {
            File d = Files.createTempDirectory("standin").toFile();
            serverP12 = new File(d, "server.p12");
            File trustP12 = new File(d, "truststore.p12");
            d.deleteOnExit();
            serverP12.deleteOnExit();
            trustP12.deleteOnExit();

            HeldCertificate root = new HeldCertificate.Builder()
                    .certificateAuthority(0).commonName("Stand-in Root CA").duration(1, TimeUnit.DAYS).build();
            HeldCertificate serverCert = new HeldCertificate.Builder()
                    .signedBy(root).commonName("stand-in")
                    .addSubjectAlternativeName("*.portal.example").addSubjectAlternativeName("portal.example")
                    .addSubjectAlternativeName("*.pann.example").addSubjectAlternativeName("pann.example")
                    .duration(1, TimeUnit.DAYS).build();

            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("standin-root", root.certificate());
            try (OutputStream out = new FileOutputStream(trustP12)) {
                trust.store(out, PASSWORD);
            }
            KeyStore key = KeyStore.getInstance("PKCS12");
            key.load(null, null);
            key.setKeyEntry("standin-server", serverCert.keyPair().getPrivate(), PASSWORD,
                    new Certificate[] {serverCert.certificate(), root.certificate()});
            try (OutputStream out = new FileOutputStream(serverP12)) {
                key.store(out, PASSWORD);
            }
            // JVM-wide trust; must precede the first use of the default SSLContext.
            System.setProperty("javax.net.ssl.trustStore", trustP12.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty(DIR_PROP, d.getAbsolutePath());
        } else {
            serverP12 = new File(dir, "server.p12");
        }
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(serverP12)) {
            key.load(in, PASSWORD);
        }
        PrivateKey privateKey = (PrivateKey) key.getKey("standin-server", PASSWORD);
        Certificate[] chain = key.getCertificateChain("standin-server");
        X509Certificate leaf = (X509Certificate) chain[0];
        HeldCertificate held = new HeldCertificate(new KeyPair(leaf.getPublicKey(), privateKey), leaf);
        return new HandshakeCertificates.Builder().heldCertificate(held, (X509Certificate) chain[1]).build();
    }

    static byte[] readResource(String name) throws IOException {
        try (InputStream in = StandIn.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the portal's OAuth sign-in server (not the real one). It holds the accounts in
 * accounts.txt, makes its own RSA key pairs, checks passwords sent RSA-encrypted with its public
 * key, issues and revokes its own tokens, asks for a captcha after repeated wrong passwords, and
 * hands out web login cookies for a valid token.
 */
public final class SignInServer {

    /** Consumer key the app is configured with (res/values/strings.xml). */
    static final String CONSUMER_KEY = "pann-android-consumer";
    static final int FAILURES_BEFORE_CAPTCHA = 3;
    private static final String KEY_VERSION = "1";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class Account {
        final String id, password, name, userType, dormant;

        Account(String[] f) {
            id = f[0]; password = f[1]; name = f[2]; userType = f[3]; dormant = f[4];
        }
    }

    static final class Session {
        final String token, secret;
        final Account account;
        boolean revoked;

        Session(String token, String secret, Account account) {
            this.token = token; this.secret = secret; this.account = account;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final KeyPair passwordKey;
    private final KeyPair commonKey;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    /** captcha key -> answer */
    private final Map<String, String> captchas = new HashMap<>();
    /** account id -> captcha key the next login must answer */
    private final Map<String, String> pendingCaptcha = new HashMap<>();

    SignInServer() {
        try {
            for (String line : StandIn.utf8(StandIn.readResource("/standin/accounts.txt")).split("\n")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    Account account = new Account(line.trim().split("\\|"));
                    accounts.put(account.id, account);
                }
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            passwordKey = generator.generateKeyPair();
            commonKey = generator.generateKeyPair();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer of a captcha the server handed out: what a person reads off the image. */
    public synchronized String captchaAnswer(String key) {
        return captchas.get(key);
    }

    /** Whether the server still accepts the token (issued by it and not revoked). */
    public synchronized boolean isValid(String token) {
        Session session = sessions.get(token);
        return session != null && !session.revoked;
    }

    /** The account id a live token belongs to, or null. */
    public synchronized String accountOf(String token) {
        Session session = session(token);
        return session == null ? null : session.account.id;
    }

    synchronized MockResponse handle(StandIn.Request request) throws Exception {
        switch (request.path) {
            case "/OAuth/GetPubKey/V1a":
                return text("OK|^|" + modulus(commonKey) + "|^|" + modulus(passwordKey) + "|^|65537|^|" + KEY_VERSION);
            case "/XAuth/GetAccessToken/V1a":
                return login(request.form);
            case "/XAuth/ChkAccessToken/V1a": {
                Session session = session(request.form.get("token"));
                if (session == null || !session.secret.equals(request.form.get("token_secret"))) {
                    return invalidToken();
                }
                return text("oauth_token=" + session.token + "&return=true");
            }
            case "/OAuth/RemoveAccessToken/V1a": {
                Session session = session(request.form.get("token"));
                if (session == null) { // revoked or never issued
                    return invalidToken();
                }
                boolean removed = session.secret.equals(request.form.get("token_secret"));
                if (removed) {
                    session.revoked = true;
                }
                return text("oauth_token=" + request.form.get("token") + "&return=" + removed);
            }
            case "/XAuth/ReproduceAccessToken/V1":
                return reuse(request.form);
            case "/XAuth/ChkTicket/V1a":
                return ticket(request);
            case "/captchar/Captchar.sk":
                return captchaImage(request.query.get("q"));
            default:
                return new MockResponse().setResponseCode(404).setBody("no route for " + request.path);
        }
    }

    private MockResponse login(Map<String, String> form) throws Exception {
        if (!CONSUMER_KEY.equals(consumerKeyOf(form.get("x_auth_ua")))) {
            return failure("OAuth Failed: Invalid consumer key");
        }
        if (!KEY_VERSION.equals(form.get("x_auth_kv"))) {
            return failure("OAuth Failed: INVALID Key Version");
        }
        String id = form.get("x_auth_userid");
        // "<date>|^|<id>|^|<password>", RSA-encrypted with the password key, in Base64
        String[] plain = decryptRsa(passwordKey.getPrivate(), form.get("x_auth_password")).split("\\|\\^\\|", 3);
        if (plain.length != 3 || !plain[1].equals(id)) {
            return failure("OAuth Failed: [AUTH]WRONG_PARAM");
        }
        String captchaKey = pendingCaptcha.get(id);
        if (captchaKey != null) {
            String typed = form.get("x_auth_captchar");
            if (typed == null || !typed.equalsIgnoreCase(captchas.get(captchaKey))) {
                return captchaRequired(id);
            }
            pendingCaptcha.remove(id);
        }
        Account account = accounts.get(id);
        if (account == null || !account.password.equals(plain[2])) {
            int count = failures.merge(id, 1, Integer::sum);
            return count >= FAILURES_BEFORE_CAPTCHA ? captchaRequired(id) : failure("OAuth Failed: [AUTH]WRONG_ID_PWD");
        }
        failures.remove(id);
        return issue(account);
    }

    private MockResponse reuse(Map<String, String> form) throws Exception {
        // KV: "<md5 key>|^|<time>" with the common key; TV: "<token>|^|<consumer key>|^|<time>" in AES with the md5 key
        String[] kv = decryptRsa(commonKey.getPrivate(), form.get("KV")).split("\\|\\^\\|");
        String[] tv = decryptAes(kv[0], form.get("TV")).split("\\|\\^\\|");
        Session session = session(tv[0]);
        if (kv.length != 2 || tv.length != 3 || !tv[2].equals(kv[1]) || !CONSUMER_KEY.equals(tv[1]) || session == null) {
            return invalidToken();
        }
        return issue(session.account);
    }

    private MockResponse ticket(StandIn.Request request) {
        Session session = session(StandIn.oauthParam(request.header("Authorization"), "oauth_token"));
        if (session == null) {
            return invalidToken();
        }
        String expire = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 3600_000L));
        StringBuilder xml = new StringBuilder("<response><rcode>0</rcode><expire_time>").append(expire)
                .append("</expire_time><cookies>");
        cookie(xml, "SFN", "sfn" + session.token.substring(0, 16));
        cookie(xml, "CFN", session.account.id);
        xml.append("</cookies></response>");
        return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(xml.toString());
    }

    private static void cookie(StringBuilder xml, String name, String value) {
        xml.append("<cookie><domain>.portal.example</domain><name>").append(name).append("</name><value>")
                .append(value).append("</value><maxAge>3600</maxAge><path>/</path></cookie>");
    }

    private MockResponse issue(Account account) {
        Session session = new Session(hex(16), hex(16), account);
        sessions.put(session.token, session);
        return text("oauth_token=" + session.token + "&oauth_token_secret=" + session.secret
                + "&CustNM=" + encode(account.name) + "&USER_STAT=" + account.dormant
                + "&USER_TYPE=" + account.userType + "&LOGIN_ID=" + encode(account.id));
    }

    private MockResponse captchaRequired(String id) {
        String key = hex(8);
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            answer.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        captchas.put(key, answer.toString());
        pendingCaptcha.put(id, key);
        return text("oauth_token=" + encode("OAuth Failed: [AUTH]BFA_USER")
                + "&oauth_token_secret=" + encode("https://xo.portal.example/captchar;" + key)
                + "&oauth_captchakey=" + key);
    }

    private MockResponse captchaImage(String key) throws IOException {
        String answer = captchas.get(key);
        if (answer == null) {
            return new MockResponse().setResponseCode(404).setBody("unknown captcha");
        }
        BufferedImage image = new BufferedImage(160, 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 56);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(answer, 16, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(out.toByteArray()));
    }

    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session == null || session.revoked ? null : session;
    }

    private static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    private static MockResponse failure(String message) {
        return text("oauth_token=" + encode(message));
    }

    private static MockResponse invalidToken() {
        return new MockResponse().setResponseCode(401).setBody("Invalid access token");
    }

    /** x_auth_ua is "Android;SDK;md5(device);consumerKey;versionName". */
    private static String consumerKeyOf(String userAgent) {
        String[] fields = userAgent == null ? new String[0] : userAgent.split(";");
        return fields.length > 3 ? fields[3] : null;
    }

    private static String modulus(KeyPair pair) {
        return ((RSAPublicKey) pair.getPublic()).getModulus().toString(16);
    }

    private static String decryptRsa(PrivateKey key, String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** The app's AES: ECB, the plain text zero-padded to the block and then PKCS#7-padded, sent as hex. */
    private static String decryptAes(String key, String hex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] padded = cipher.doFinal(data);
        int end = padded.length;
        while (end > 0 && padded[end - 1] == 0) end--;
        return new String(padded, 0, end, StandardCharsets.UTF_8);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

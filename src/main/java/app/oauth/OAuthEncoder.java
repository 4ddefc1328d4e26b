/*
 * Supplies the string pieces of an OAuth 1.0 HMAC-SHA1 signature: percent-encoding, the sorted
 * parameter string, the signature base string and the keyed digest. A caller encodes parameters
 * with buildParameterString, passes the result with method and URL to buildBaseString, and signs
 * that with computeHmacSha1; joinEncoded is the base-string form without parameters. All methods
 * are static and keep no state.
 */
package app.oauth;

import android.text.TextUtils;

import app.crypto.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthEncoder {

	private static final String PLUS = "+";
	private static final String SPACE_ENCODED = "%20";
	private static final String STAR_ENCODED = "%2A";
	private static final String STAR = "*";
	private static final String TILDE = "~";
	private static final String TILDE_ENCODED = "%7E";
	private static final char AMPERSAND = '&';
	private static final String HMAC_ALGORITHM = "HmacSHA1";
	private static final String ENCODING = "UTF-8";

	public static String buildParameterString(HashMap<String, String> p) throws UnsupportedEncodingException {

		// TreeMap orders the pairs by key in natural String order; keys and values are encoded one
		// by one, and a null value becomes the text "null" in its pair.
		Map<String, String> sorted = new TreeMap<String, String>(p);
		List<String> params = new ArrayList<String>();

		for (Map.Entry<String, String> param : sorted.entrySet()) {
			String key = param.getKey();
			key = (key != null) ? percentEncode(key) : key;
			String val = param.getValue();
			val = (val != null) ? percentEncode(val) : val;
			String fmt = key + "=" + val;
			params.add(fmt);
		}
		return TextUtils.join("&", params);
	}

	public static String buildBaseString(String method, String url, String encodedParameters) throws UnsupportedEncodingException {

		// The parameter string is percent-encoded a second time here, so "a=b&c=d" enters the base
		// string as "a%3Db%26c%3Dd".
		return percentEncode(method) + AMPERSAND + percentEncode(url) + AMPERSAND + percentEncode(encodedParameters);
	}

	/**
	 * Turns URLEncoder's form encoding into strict percent-encoding: "a b*~" first becomes
	 * "a+b*%7E", then "a%20b%2A~"; a literal '+' is already %2B, so only spaces are affected. Null
	 * or empty input is returned unchanged.
	 */
	public static String percentEncode(String src) throws UnsupportedEncodingException {
		if (TextUtils.isEmpty(src)) {
			return src;
		}
		return URLEncoder.encode(src, ENCODING).replace(PLUS, SPACE_ENCODED).replace(STAR, STAR_ENCODED).replace(TILDE_ENCODED, TILDE);

	}

	public static String joinEncoded(String method, String url) throws UnsupportedEncodingException {

		return percentEncode(method) + AMPERSAND + percentEncode(url);
	}

	public static String computeHmacSha1(String baseString, String consumerSecret,
	        String tokenSecret) throws UnsupportedEncodingException {

		// The HMAC key is both encoded secrets joined by '&', and the '&' stays even with an empty
		// token secret: secrets "cs" and "" give "cs&".
		String keyString = percentEncode(consumerSecret) + "&"
		        + percentEncode(tokenSecret);
		SecretKeySpec key = new SecretKeySpec(keyString.getBytes(),
		        HMAC_ALGORITHM);
		Mac mac;
		try {
			mac = Mac.getInstance(HMAC_ALGORITHM);
			mac.init(key);
			byte[] bytes = mac.doFinal(baseString.getBytes());

			// The 20-byte HMAC-SHA1 digest encodes to 28 Base64 characters ending in one '='.
			return new String(Base64.encode(bytes));

		} catch (NoSuchAlgorithmException nsae) {

		} catch (InvalidKeyException ike) {

		}

		// A missing algorithm or rejected key yields an empty signature rather than an exception.
		return "";
	}

}

/*
 * Assembles an OAuth 1.0 Authorization header for one request. The constructor does all the work
 * in a fixed order: it draws a nonce and timestamp, sets signature method and version, then
 * computes the signature through OAuthEncoder, so every field the signature reads is set before
 * computeSignature runs. buildAuthorizationHeader only formats the stored fields and can be called
 * repeatedly; a fresh nonce or signature needs a new instance.
 */
package app.oauth;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

public class OAuthHeaderBuilder {
	private String nonce;
	private String timestamp;
	private Random random = new SecureRandom();
	/**
	 * Filled by collectParameters with the six oauth_ fields; a later call overwrites the same
	 * keys.
	 */
	private HashMap<String, String> parameters = new HashMap<String, String>();

	private final String DEFAULT_SIGNATURE_METHOD = "HMAC-SHA1";
	private final String DEFAULT_VERSION = "1.0";
	private final String DEFAULT_HTTP_METHOD = "POST";

	/**
	 * The constructor always replaces this default with its httpMethod argument.
	 */
	private String httpMethod = DEFAULT_HTTP_METHOD;
	private String consumerKey;
	private String consumerSecret;
	private String token;
	private String tokenSecret;

	private String signatureMethod;
	private String version;
	private String signature;

	/**
	 * includeMethod selects whether the signed base string carries the sorted oauth parameters
	 * (true) or only the encoded method and URL (false).
	 */
	public OAuthHeaderBuilder(String consumer_key, String consumer_secret, String token, String tokenSecret, String callUrl, String httpMethod, boolean includeMethod) {
		this.consumerKey = consumer_key;
		this.consumerSecret = consumer_secret;
		this.token = token;
		this.tokenSecret = tokenSecret;

		this.initNonceAndTimestamp();

		this.signatureMethod = DEFAULT_SIGNATURE_METHOD;
		this.version = DEFAULT_VERSION;
		this.httpMethod = httpMethod;

		this.signature = this.computeSignature(callUrl, includeMethod);
	}

	/**
	 * Signum 1 keeps the digest non-negative so no minus sign appears, and padding to 32 digits
	 * restores leading zeros that toString(16) drops; without MD5 the input comes back unhashed.
	 */
	private String md5Hex(String md5) {
		if (md5 != null) {
			java.security.MessageDigest md;
			try {
				md = java.security.MessageDigest.getInstance("MD5");

			} catch (NoSuchAlgorithmException e) {
				return md5;
			}
			md.update(md5.getBytes());
			BigInteger hash = new BigInteger(1, md.digest());
			md5 = hash.toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
		}
		return md5;

	}

	private void initNonceAndTimestamp() {
		long unixTimestamp = System.currentTimeMillis() / 1000;
		// The nonce hashes the seconds value plus a random int, summed as a long: seconds 1000 and
		// random -5 hash the text "995".
		nonce = md5Hex(String.valueOf(unixTimestamp + random.nextInt()));
		timestamp = String.valueOf(unixTimestamp);
	}

	private String encodedParameters() {
		String encodedParameters = "";
		try {
			encodedParameters = OAuthEncoder.buildParameterString(this.collectParameters());
		} catch (UnsupportedEncodingException ex) {

		}

		return encodedParameters;
	}

	/**
	 * oauth_signature is absent because it is computed from these values.
	 */
	private HashMap<String, String> collectParameters() {

		parameters.put("oauth_consumer_key", this.consumerKey);
		parameters.put("oauth_nonce", this.nonce);
		parameters.put("oauth_signature_method", this.signatureMethod);
		parameters.put("oauth_timestamp", this.timestamp);
		parameters.put("oauth_token", this.token);
		parameters.put("oauth_version", this.version);

		return parameters;
	}

	/**
	 * Encoding exceptions are swallowed, which leaves the signature as the empty string.
	 */
	private String computeSignature(String callUrl, boolean includeMethod) {
		String signature = "";
		if (includeMethod) {
			try {

				String baseString = OAuthEncoder.buildBaseString(this.httpMethod, callUrl, this.encodedParameters());
				signature = OAuthEncoder.computeHmacSha1(baseString, this.consumerSecret, this.tokenSecret);
			} catch (UnsupportedEncodingException ex) {

			}
		} else {
			try {
				signature = OAuthEncoder.computeHmacSha1(OAuthEncoder.joinEncoded(this.httpMethod, callUrl), this.consumerSecret, this.tokenSecret);
			} catch (UnsupportedEncodingException ex) {

			}
		}
		return signature;

	}

	/**
	 * Emits seven key="value" pairs separated by commas with no spaces, version first and
	 * signature last; values are percent-encoded, so a '=' in the Base64 signature appears as %3D.
	 */
	public String buildAuthorizationHeader() {

		StringBuilder builder = new StringBuilder();
		builder.append("OAuth ");

		try {
			builder.append(OAuthEncoder.percentEncode("oauth_version"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.version));
			builder.append("\",");

			builder.append(OAuthEncoder.percentEncode("oauth_nonce"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.nonce));
			builder.append("\",");

			builder.append(OAuthEncoder.percentEncode("oauth_timestamp"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.timestamp));
			builder.append("\",");

			builder.append(OAuthEncoder.percentEncode("oauth_consumer_key"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.consumerKey));
			builder.append("\",");

			builder.append(OAuthEncoder.percentEncode("oauth_token"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.token));
			builder.append("\",");

			builder.append(OAuthEncoder.percentEncode("oauth_signature_method"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.signatureMethod));
			builder.append("\",");

			builder.append(OAuthEncoder.percentEncode("oauth_signature"));
			builder.append("=\"");
			builder.append(OAuthEncoder.percentEncode(this.signature));
			builder.append("\"");

		} catch (UnsupportedEncodingException ex) {

		}

		return builder.toString();
	}

}

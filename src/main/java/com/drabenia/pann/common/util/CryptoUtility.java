/*
 * Wraps standard JCA operations: HMAC-SHA1 with a Base64 result via Base64Encoder, MD5 as hex, AES
 * in CBC or ECB mode with PKCS7 padding, RSA key building and generation, and RSA/ECB/PKCS1Padding
 * encryption. The class holds no state. Every method catches its failures, logs them with Log.e
 * and returns null instead of throwing, so callers must check for null. The String overloads
 * convert with getBytes(), which uses the platform default charset.
 */
package com.drabenia.pann.common.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtility {

	/**
	 * HMAC SHA1 暗号化
	 * @param message
	 * @param key
	 * @return String BASE64
	 */
	public static String hmacSha1(String message, String key) {
		return hmacSha1(message.getBytes(), key.getBytes());
	}
	
	/**
	 * HMAC SHA1 暗号化
	 * @param message
	 * @param key
	 * @return String BASE64
	 */
	public static String hmacSha1(byte[] message, byte[] key) {
		
		String str = null;
		try {
		    // SHA-1 ハッシュアルゴリズムでMACを生成
		    Mac sha1 = Mac.getInstance("HmacSHA1");
	
		    // シークレットキーを指定
		    SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
	
		    // MACにキーを設定
		    sha1.init(keySpec);
	
		    // データのハッシュ値を算出
		    byte[] result = sha1.doFinal(message);
	
		    // The HMAC-SHA1 result is 20 bytes, so Base64Encoder produces 28 characters ending in
		    // one '='.
		    str = new String(Base64Encoder.encode(result));
		} catch(Exception e){
			Log.e( "CryptoUtility.hmacSha1Digest", e.toString());
		}
		
		return str;
	}	
	
	public static String md5(String message) {
		return md5(message.getBytes());
	}

	public static String md5(byte[] message) {
		
		String str = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(message, 0, message.length);
			// Signum 1 makes the digest read as a positive number. toString(16) drops leading
			// zeros, so the loop below pads the lowercase hex back to 32 characters, which is 16
			// bytes.
			str = new BigInteger(1, md.digest()).toString(16);
			StringBuffer sbStr = new StringBuffer(str);
			while (sbStr.length() < 32) sbStr.insert(0,"0"); 
			str = sbStr.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e( "CryptoUtility.md5sum", e.toString());
		}
		
		return str;
	}

	/**
	 * 暗号アルゴリズム:AES、モード:CBC、パディング:PKCS7Padding
	 * 暗号化する bit 文字が足りない場合はPKCS7のルールで 1 ～ 16バイトのいずれかのPKCS7ブロックを追加する。(そのときのパディングの値はすべてそのパディングの長さと同じ)
	 * iv を null にすると ECB モードになる
	 */
	public static byte[] aesEncrypt(byte[] value, byte[] key, byte[] iv) {
		// AES固定の 128、192、256 bit の場合に絞り込む
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			Log.e( "CryptoUtility.aesEncrypt", "key's bit length is not 128/192/256");
			return null;
		}
		// The IV must match the 16-byte AES block size.
		if (iv != null && iv.length != 16) {
			Log.e( "CryptoUtility.aesEncrypt", "iv's bit length is not 16");
			return null;
		}

		try {
			Cipher cipher = null;
			if (iv != null) { // CBC
				SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, new IvParameterSpec(iv));
			} else { // ECB
				SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
			}
			// PKCS7 always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes and a 16-byte
			// input also yields 32.
			return cipher.doFinal(value);
		} catch(Exception e){
			Log.e( "CryptoUtility.aesEncrypt", e.toString());
			return null;
		}
	}
	
	/**
	 * 暗号アルゴリズム:AES、モード:CBC、パディング:PKCS7Padding
	 * iv を null にすると ECB モードになる
	 */
	public static byte[] aesDecrypt(byte[] value, byte[] key, byte[] iv) {
		// AES固定の 128、192、256 bit の場合に絞り込む
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			Log.e( "CryptoUtility.aesDecrypt", "key's bit length is not 128/192/256");
			return null;
		}
		if (iv != null && iv.length != 16) {
			Log.e( "CryptoUtility.aesDecrypt", "iv's bit length is not 16");
			return null;
		}

		try {
			Cipher cipher = null;
			if (iv != null) { // CBC
				SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(iv));
			} else { // ECB
				SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
			}
			// A padding failure or another cipher error thrown here is caught below, and null is
			// returned.
			return cipher.doFinal(value);
		} catch(Exception e){
			Log.e( "CryptoUtility.aesDecrypt", e.toString());
			return null;
		}
	}

	
	/**
	 * RSA公開鍵生成
	 * @param mod
	 * @param exp
	 * @return
	 */
	public static PublicKey generateRsaPublicKey(BigInteger mod, BigInteger exp) {
		
		PublicKey publicKey = null;
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			// mod is the RSA modulus and exp is the public exponent.
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);
			publicKey = kf.generatePublic(keySpec);
		} catch(Exception e){
			Log.e( "CryptoUtility.generateRsaPublicKey", e.toString());
		}
		
		return publicKey;
	}
	
	
	/**
	 * RSA秘密鍵生成
	 * @param mod
	 * @param exp
	 * @return
	 */
	public static PrivateKey generateRsaPrivateKey(BigInteger mod, BigInteger exp) {
		
		PrivateKey privateKey = null;
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(mod, exp);
			privateKey = kf.generatePrivate(keySpec);
		} catch(Exception e){
			Log.e( "CryptoUtility.generateRsaPrivateKey", e.toString());
		}
		
		return privateKey;
	}
	
	/**
	 * RSAキーペア生成
	 * @return
	 */
	public static KeyPair generateRsaKeyPair(int bitLength, BigInteger PublicExponent) {

		KeyPair keyPair = null;
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			// bitLength sets the modulus size; the exponent is commonly RSAKeyGenParameterSpec.F4
			// (65537).
			RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(bitLength, PublicExponent);
			kpg.initialize(spec);
			keyPair = kpg.generateKeyPair();
		} catch(Exception e){
			Log.e( "CryptoUtility.generateRsaKeyPair", e.toString());
		}
		
		return keyPair;
	}
	
	public static byte[] rsaEncrypt(byte[] value, PublicKey publicKey) {
		byte[] encrypted = null;
		try {
			// With PKCS1 padding the input can be at most the key size in bytes minus 11, for
			// example 245 bytes for a 2048-bit key; longer input makes doFinal throw, and null is
			// returned.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encrypted = cipher.doFinal(value);
		} catch(Exception e){
			Log.e( "CryptoUtility.rsaEncrypt", e.toString());
		}
		
		return encrypted;
	}
	
	public static byte[] rsaDecrypt(byte[] value, PrivateKey privateKey) {
		byte[] encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			encrypted = cipher.doFinal(value);
		} catch(Exception e){
			Log.e( "CryptoUtility.rsaDecrypt", e.toString());
		}
		
		return encrypted;
	}	
}

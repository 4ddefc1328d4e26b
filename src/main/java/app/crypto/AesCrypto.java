/*
 * Encrypts strings with AES and decrypts hex-encoded ciphertext, using CBC when a 16-byte IV is
 * given and ECB when the IV is null, with PKCS7 padding requested from the provider in both modes.
 * A key that is not 16, 24 or 32 bytes, an IV that is not 16 bytes, or any cipher failure yields
 * null rather than an exception, and cipher failures are logged under TAG. On the ECB path encrypt
 * first extends the plaintext to a multiple of 16 with padWithZeros, and decrypt returns those
 * extra bytes as part of its result. decrypt expects its input as hex text, the form bytesToHex
 * produces.
 */
package app.crypto;

import android.util.Log;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static final String TAG = "CryptoAES";

    /**
     * Source of the pad bytes copied by padWithZeros; only its first padBytesLen entries, at most
     * 15, are ever read.
     */
    private final byte[] ZERO_IV = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

    /**
     * Converts src with the platform default charset and extends the result to a multiple of 16
     * bytes with bytes from ZERO_IV; an empty string stays empty.
     */
    private byte[] padWithZeros(String src) {
        byte[] srcBytes = src.getBytes();
        int rawLength = srcBytes.length;

        // Rounds up to the next multiple of 16: a 20-byte string gives 20 % 16 = 4, so 12 pad
        // bytes and a 32-byte array; a 32-byte string gets no padding.
        int padBytesLen = srcBytes.length % 16;
        if (padBytesLen != 0) {
            padBytesLen = 16 - padBytesLen;
        } else {
            padBytesLen = 0;

        }
        int padLength = rawLength + padBytesLen;
        byte[] padded = new byte[padLength];
        System.arraycopy(srcBytes, 0, padded, 0, rawLength);
        if (padBytesLen != 0) {
            System.arraycopy(ZERO_IV, 0, padded, rawLength, padBytesLen);
        }
        return padded;
    }

    /**
     * Returns the raw bytes of a fresh random AES key of keyLength bits, or null when no AES
     * KeyGenerator exists; a length the provider rejects throws from init instead.
     */
    public byte[] generateKey(final int keyLength) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(keyLength);
            SecretKey skey = kgen.generateKey();
            byte[] aesKey = skey.getEncoded();
            return aesKey;

        } catch (NoSuchAlgorithmException ex) {

        }

        return null;
    }

    public byte[] encrypt(String src, byte[] key, byte[] iv) {

        // && binds tighter than ||, so this rejects a null key or a length that is none of 16, 24
        // or 32 bytes.
        if (key == null || (key.length != 16) && (key.length != 24) && (key.length != 32)) {

            return null;
        }

        // A null IV is allowed and selects ECB below; any non-null IV must be exactly one 16-byte
        // block.
        if (iv != null && iv.length != 16) {

            return null;
        }

        try {

            if (iv != null) {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                IvParameterSpec spec = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, spec);
                // The plaintext is encoded with the platform default charset, so the same string
                // can give different ciphertext under a different default.
                return cipher.doFinal(src.getBytes());
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                // Pre-padding to a block multiple makes the cipher append a whole extra padding
                // block: a 20-byte string becomes 32 bytes and encrypts to 48.
                return cipher.doFinal(padWithZeros(src));

            }
        } catch (Exception ex) {
            // Any provider or cipher failure, including an unknown transformation name, ends here
            // as a logged null.
            Log.e(TAG, ex.toString());
            return null;
        }

    }

    /**
     * Decrypts hex text under the same key and IV rules as encrypt and returns raw plaintext
     * bytes.
     */
    public byte[] decrypt(String src, byte[] key, byte[] iv) {
        if (key == null || (key.length != 16) && (key.length != 24) && (key.length != 32)) {

            return null;
        }

        if (iv != null && iv.length != 16) {

            return null;
        }
        try {
            byte[] bres = null;
            if (iv != null) {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                IvParameterSpec spec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);
                // Surrounding whitespace is trimmed before hex decoding; a non-hex character
                // throws IllegalArgumentException from hexDigitValue, which the catch turns into
                // null.
                bres = cipher.doFinal(decodeHex(src.trim()));
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                bres = cipher.doFinal(decodeHex(src.trim()));
            }

            return bres;
        } catch (Exception ex) {
            // The failing input is logged next to the exception text.
            Log.e(TAG, "src[" + src + "]" + ex.toString());
            return null;

        }

    }

    /**
     * Parses hex text two digits per byte, in either case; an odd-length string puts its first
     * digit alone in the first byte, so "abc" gives {0x0a, 0xbc}.
     */
    public byte[] decodeHex(String hexString) {
        int numberChars = hexString.length();
        byte[] bytes = new byte[(numberChars + 1) / 2];
        int stringOffset = 0;
        int byteOffset = 0;
        if (numberChars % 2 == 1) {
            bytes[byteOffset++] = (byte) hexDigitValue(hexString.charAt(stringOffset++));
        }
        while (stringOffset < numberChars) {
            // Each pass consumes two characters, high nibble shifted left 4 then OR'd with the low
            // one: "7f" gives 7 << 4 | 15 = 0x7f.
            bytes[byteOffset++] = (byte) (hexDigitValue(hexString.charAt(stringOffset++)) << 4 | hexDigitValue(hexString.charAt(stringOffset++)));
        }
        return bytes;
    }

    /**
     * Writes two lowercase hex digits per byte; masking with 0xff turns -1 into 255 ("ff"), and
     * values below 16 get a leading '0', so 10 becomes "0a".
     */
    public String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xff;
            if (v < 16)
                sb.append('0');
            sb.append(Long.toString(v, 16));
        }
        return sb.toString();
    }

    /**
     * Same parsing as decodeHex, including the odd-length rule and the exception on a non-hex
     * character.
     */
    public byte[] hexToBytes(String hexString) {
        int numberChars = hexString.length();
        byte[] bytes = new byte[(numberChars + 1) / 2];
        int stringOffset = 0;
        int byteOffset = 0;
        if (numberChars % 2 == 1) {
            bytes[byteOffset++] = (byte) hexDigitValue(hexString.charAt(stringOffset++));
        }
        while (stringOffset < numberChars) {
            bytes[byteOffset++] = (byte) (hexDigitValue(hexString.charAt(stringOffset++)) << 4 | hexDigitValue(hexString.charAt(stringOffset++)));
        }
        return bytes;
    }

    /**
     * Maps one hex digit of either case to 0 to 15; any other character throws
     * IllegalArgumentException.
     */
    private static int hexDigitValue(char hex) {
        if (hex >= '0' && hex <= '9') {
            return hex - '0';
        } else if (hex >= 'A' && hex <= 'F') {
            return hex - 'A' + 10;
        } else if (hex >= 'a' && hex <= 'f') {
            return hex - 'a' + 10;
        } else {
            throw new IllegalArgumentException("invalid hex digit '" + hex + "'");
        }
    }
}

/*
 * Builds an RSA public key from a modulus and exponent and encrypts byte arrays under it with
 * PKCS#1 v1.5 padding; both methods print the stack trace and return null on failure instead of
 * throwing.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
    public static final String TAG = "CryptoRSA";
    /**
     * The standard public exponents 3 (F0) and 65537 (F4), available as the exponent argument to
     * buildPublicKey.
     */
    public final BigInteger SMALL_EXPONENT = RSAKeyGenParameterSpec.F0;
    public final BigInteger DEFAULT_EXPONENT = RSAKeyGenParameterSpec.F4;

    public PublicKey buildPublicKey(BigInteger modulus, BigInteger exponent) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public byte[] encrypt( byte[] data, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,key);
            // With PKCS#1 v1.5 padding the data can be at most the modulus size in bytes minus 11,
            // so 245 bytes for a 2048-bit key; longer input makes doFinal throw and the method
            // return null.
            return cipher.doFinal(data);
       } catch (Exception e) {
            e.printStackTrace();
       }
      return null;
}

}

/*
 * Computes the MD5 digest of a string's platform-default-charset bytes as 32 lowercase hex
 * characters, returning null for null input or when no MD5 provider exists.
 */
package app.crypto;

import java.security.NoSuchAlgorithmException;

public class Md5Hash {

    public static String md5Hex(String md5) {
        if (md5 != null) {
            java.security.MessageDigest md;
            try {
                md = java.security.MessageDigest.getInstance("MD5");

            } catch (NoSuchAlgorithmException e) {

                return null;
            }

            StringBuffer hexString = new StringBuffer();
            byte[] digest = md.digest(md5.getBytes());
            for (int i = 0; i < digest.length; i++) {
                // Each byte is masked to 0 to 255 and padded to two digits, so 0x0a becomes "0a";
                // the parameter is reused as scratch space.
                md5 = "" + Integer.toHexString(0xFF & digest[i]);
                if (md5.length() < 2) {
                    md5 = "0" + md5;
                }
                hexString.append(md5);

            }

            return hexString.toString();

        }
        return null;
    }

    public Md5Hash() {

    }

}

// Stand-in for the base-service application's encryption helper: a value's encrypted text is the MD5 hex of its text.
package kd.tsc.tsrbs.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionDecryptUtil {

    /** The MD5 hex of the text ("" for null). */
    public static String getEncryptStr(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(value == null ? "" : value)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 hex of the number's text. */
    public static String getEncryptStr(long value) {
        return getEncryptStr(String.valueOf(value));
    }
}

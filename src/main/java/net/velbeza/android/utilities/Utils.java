/*
 * Computes the MD5 hash of a byte array as a lowercase hexadecimal string.
 */
package net.velbeza.android.utilities;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {

    public static String md5Digest(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(data);

            // Signum 1 reads the hash as unsigned, and %032x restores leading zeros that the
            // number drops, so the text is always 32 characters.
            return String.format("%032x", new BigInteger(1, result));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}

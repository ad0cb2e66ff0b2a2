package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits; null or empty input gives "".
 */
public final class StringHasher {

    private StringHasher() {
    }

    public static String hash(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first, then low. The 0xF mask drops the sign bits a negative byte
                // carries, so 0xAB gives 'a' then 'b'.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

package unnamed;

import android.util.Base64;

/**
 * Base64 for key material: decode accepts line breaks, encode writes one line.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /**
     * Uses the DEFAULT flag, so line breaks inside the text are accepted.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

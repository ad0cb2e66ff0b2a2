package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of the SDK's line-based cache files.
 */
final class CharsetUtil {

    /**
     * Only ASCII characters survive a write and read through this charset.
     */
    static final Charset CHARSET = StandardCharsets.US_ASCII;

    private CharsetUtil() {
    }
}

package com.xm.ark.support.commonsdk.aliapi.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * The server sends long values (the Alipay login sign) gzip-compressed and Base64-encoded.
 */
public class CompressorUtils {

    /**
     * Base64-decodes the text and gunzips it into a UTF-8 string. Text that is not a Base64 gzip
     * stream is returned unchanged.
     */
    public static String decompress(String compressed) {
        // Null and empty input come back as they are.
        if (compressed == null || compressed.isEmpty()) {
            return compressed;
        }
        try {
            byte[] data = Base64.decode(compressed, Base64.DEFAULT);
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in chunks until -1, since the unzipped length is not known up front.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return compressed;
        }
    }
}

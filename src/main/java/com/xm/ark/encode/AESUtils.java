package com.xm.ark.encode;

/**
 * AES (CBC, PKCS5 padding, Base64 text) with the SDK's own key and iv, over AesProxy.
 */
public class AESUtils {

    /** The project's own 16-char key and iv (AES-128). */
    static final String KEY = "XmWcgRvvUjyEjg59";
    static final String IV = "XmArkSdkAesIv016";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";

    /**
     * Throws on any cipher error. EncodeUtils.aesEncrypt and aesDecrypt turn that into null.
     */
    public static String encrypt(String content) throws Exception {
        return AesProxy.encrypt(content, KEY, IV, TRANSFORMATION, KEY_ALGORITHM);
    }

    public static String decrypt(String content) throws Exception {
        return AesProxy.decrypt(content, KEY, IV, TRANSFORMATION, KEY_ALGORITHM);
    }
}

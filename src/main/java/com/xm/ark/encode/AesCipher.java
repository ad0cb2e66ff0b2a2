/*
 * Encrypts and decrypts strings with a caller-chosen cipher transformation and key algorithm. Key
 * and IV are the raw bytes of the given strings, and ciphertext travels as Base64. Empty input
 * gives "" in both directions. Decryption catches every failure, reports it to
 * IModuleSceneAdService when that service is registered, and returns null. Encryption lets
 * exceptions reach the caller.
 */
package com.xm.ark.encode;

import android.text.TextUtils;
import android.util.Base64;

import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能：aes加密
 */
public class AesCipher {

    /**
     * Lazily created shared instance; the class keeps no other state, so each result depends only
     * on the arguments.
     */
    private static AesCipher instance;

    private AesCipher() {

    }

    public static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    /**
     * 解密
     *
     * @param content   解密的文本
     * @param privateKey private key
     * @param newIv      iv
     * @return 解密后的文本
     * @throws Exception 抛出异常
     */
    public String decryptString(String content, String privateKey, String newIv, String transformation, String keyAlgorithm) throws Exception {

        // Null or empty content returns "" before the key or IV is touched.
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        try {
            // ASCII encoding gives one byte per character, so a 16-character key yields a 16-byte
            // key.
            byte[] raw = privateKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, keyAlgorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec iv = new IvParameterSpec(newIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // DEFAULT decoding also accepts the single-line NO_WRAP output of encryptString.
            byte[] encrypted1 = Base64.decode(content, Base64.DEFAULT);
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, StandardCharsets.UTF_8.name());

        } catch (Exception e) {
            // Bad key or IV length, padding and Base64 errors all land here; the message and the
            // input text are reported.
            IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
            if (service != null) {
                try {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("errorMessage", e.getMessage());
                    errorObject.put("errorSrc", content);
                    service.trackError(errorObject);
                } catch (JSONException exception) {
                    // ignore exception
                }
            }
            return null;
        }
    }

    /**
     * 加密
     */
    public String encryptString(String str, String privateKey, String iv, String transformation, String keyAlgorithm) throws Exception {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Unlike decryptString, failures here are not caught.
        Cipher cipher = Cipher.getInstance(transformation);
        // Uses the default charset rather than ASCII; for ASCII-only keys both give the same bytes
        // as in decryptString.
        SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), keyAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes()));
        byte[] encryptedByte = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8.name()));
        // NO_WRAP keeps the Base64 on one line, with no line breaks to strip.
        return new String(Base64.encode(encryptedByte, Base64.NO_WRAP), StandardCharsets.UTF_8.name()).trim();

    }
}

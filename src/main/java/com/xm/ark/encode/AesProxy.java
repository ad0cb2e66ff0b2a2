/*
 * Static pass-throughs to the shared AesCipher, kept under @Keep; the arguments map in order to
 * text, key, IV, transformation and key algorithm.
 */
package com.xm.ark.encode;

import androidx.annotation.Keep;

@Keep
public class AesProxy {

    @Keep
    protected static String decrypt(String str1, String str2,
                             String str3, String str4, String str5)
            throws Exception {
        return AesCipher.getInstance().decryptString(str1, str2,
                str3, str4, str5);
    }

    @Keep
    protected static String encrypt(String str1, String str2,
                             String str3, String str4, String str5)
            throws Exception {
        return AesCipher.getInstance().encryptString(str1, str2,
                str3, str4, str5);
    }
}

/*
 * Holds two RSA key strings as interface constants, readable without an instance, in the Base64
 * string form that RsaUtil's getPublicKey and getPrivateKey take as input.
 */
package com.xm.ark.antiaddictionsdk.net.decode;

public interface RsaKeyStrings {
    String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY_BASE64";
    String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkCMZC8bvqvkhNkDVWiQwyuPerZ16GnuiZ3KE0doWGZhG16qA6BueGpYqNzzekzJjAcAhAjuUmcBKxHiFTB6Y3jJHTCzmibQHd/e9lNrWgfM5GaGzN3KaQHZirsCy9zmj0Aw0QTKNJ9Q9Zq63XsJoFFQ0icb8Nqf4oFIIgAjBck79gKW/WDYIMzTyYDPutmLARf4pSHOCUXunOVRieLn9LR4lAUFNJAaPFHzPLETXeLF2S2HyQTHKutvYvRX7BTjdOum2GI2fWROm/npMVZl/xxjk7aR/nYYEVF+cRM2PAnyBvcgHFRrTG6s+ho0s0ebcSCBPTo7RqlBrzS0xVbTksQIDAQAB";
}

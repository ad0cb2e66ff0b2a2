/*
 * RSA helpers that pass strings through RSA/ECB/PKCS1Padding in chunks. encryptByPublicKey turns
 * text into platform-default bytes, cuts them into blocks that fit one RSA operation, encrypts
 * each block and joins the hex. decryptByPrivateKey reverses this: it hex-decodes, cuts the bytes
 * into modulus-sized blocks and joins the plaintexts. Keys are rebuilt from Base64 X.509 or PKCS#8
 * strings, such as the ones generateAndPrintKeys prints. Caught cipher exceptions print a stack
 * trace and give an empty string; a rejected key spec is logged and gives null.
 */
package com.xm.ark.antiaddictionsdk.net.decode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import unnamed.Base64Util;
import unnamed.LogUtil;

/**
 * RSA 加解密工具类
 */
public class RsaUtil {

    public static final String logTag = "b";
    /**
     * With RSA, ECB means each doFinal handles a single block, which is why the data is split with
     * splitBytes first.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private final static String CHARSET_NAME = "UTF-8";
    private int keySizeBytes = 128;
    private int bufferSize = 256;

    /**
     * Each byte becomes exactly two lowercase hex digits, so the output is twice the input length.
     * Example: -3 masks to 253 and gives "fd", and 10 gives "a", padded to "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length);
        //把每个字节转成两位十六进制并拼接
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(digital);
            if (hexString.length() < 2) {
                //补零
                md5str.append(0);
            }
            md5str.append(hexString);
        }
        return md5str.toString();
    }


    public static String decryptByPrivateKey(String data, String privateKey) {
        RSAPrivateKey priKey = getPrivateKey(privateKey);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            //模长
            int blockSize = priKey.getModulus().bitLength() / 8;
            byte[] data1 = hexToBytes(data);
            byte[][] arrays = splitBytes(data1, blockSize);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (byte[] array : arrays) {
                // doFinal resets the cipher to its initialized state, so the same instance
                // decrypts each block in turn.
                byte[] plain = cipher.doFinal(array);
                output.write(plain, 0, plain.length);
            }
            return new String(output.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String encryptByPublicKey(String data, String publicKey) {
        RSAPublicKey pubKey = getPublicKey(publicKey);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            // PKCS#1 v1.5 padding takes 11 bytes per block, so a 2048-bit key carries at most 256
            // - 11 = 245 plaintext bytes per block. Each block encrypts to 256 bytes, or 512 hex
            // characters.
            int blockSize = pubKey.getModulus().bitLength() / 8 - 11;
            byte[][] arrays = splitBytes(data.getBytes(), blockSize);
            StringBuffer stringBuffer = new StringBuffer();
            for (byte[] array : arrays) {
                stringBuffer.append(bytesToHex(cipher.doFinal(array)));
            }
            return stringBuffer.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static RSAPrivateKey getPrivateKey(String key) {
        // The string is Base64-decoded and parsed as a PKCS#8 private key.
        PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Util.decode(key));
        KeyFactory keyf = null;
        RSAPrivateKey priKey = null;
        try {
            keyf = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            priKey = (RSAPrivateKey) keyf.generatePrivate(priPKCS8);
        } catch (InvalidKeySpecException e) {
            // A rejected spec is logged together with the input string, and null is returned.
            LogUtil.log(logTag, "base64编码= " + key + " 转RSA私钥失败 " + e);
        }
        return priKey;
    }

    public static RSAPublicKey getPublicKey(String key) {
        // Base64-decoded and parsed as an X.509 public key.
        X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(Base64Util.decode(key));
        KeyFactory keyFactory = null;
        RSAPublicKey pubKey = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            pubKey = (RSAPublicKey) keyFactory.generatePublic(bobPubKeySpec);
        } catch (InvalidKeySpecException e) {
            LogUtil.log(logTag, "base64编码= " + key + " 转RSA公钥失败 " + e);
        }
        return pubKey;
    }


    public static byte[] hexToBytes(String hex) {
        // Hex pairs are read in either case, since the input is upper-cased, and an odd trailing
        // character is ignored. Example: "0a" becomes (0 << 4) | 10 = 10.
        int cnt = hex.length() / 2;
        hex = hex.toUpperCase();
        byte[] bs = new byte[cnt];

        char[] cs = hex.toCharArray();
        int n = 0;
        while (n < cnt) {
            bs[n] = (byte) ((hexCharToValue(cs[n * 2]) << 4) | hexCharToValue(cs[n
                    * 2 + 1]));
            n++;
        }
        return bs;
    }


    private static byte hexCharToValue(char ch) {
        // A character's position in the digit table is its nibble value, 0 to 15; a character not
        // in the table yields -1.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }


    /**
     * 生成并打印 RSA 密钥对
     */
    public static void generateAndPrintKeys(String[] args) {
        try {
            KeyPairGenerator mKeyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // Makes 2048-bit keys. getEncoded gives X.509 for the public key and PKCS#8 for the
            // private key, the forms that getPublicKey and getPrivateKey parse back.
            mKeyPairGenerator.initialize(2048);
            KeyPair mKeyPair = mKeyPairGenerator.generateKeyPair();
            RSAPublicKey mRSAPublicKey = (RSAPublicKey) mKeyPair.getPublic();
            RSAPrivateKey mRSAPrivateKey = (RSAPrivateKey) mKeyPair.getPrivate();
            String publicKeyString = Base64Util.encode(mRSAPublicKey.getEncoded());
            String privateKeyString = Base64Util.encode(mRSAPrivateKey.getEncoded());
            System.out.println("生成的公钥 ： " + publicKeyString);
            System.out.println("生成的私钥 ： " + privateKeyString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the string's default-charset bytes and returns true on success, or false after any
     * open or write error; the finally block closes the stream.
     */
    private boolean writeStringToFile(File file, String context) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(context.getBytes());
            outputStream.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static byte[][] splitBytes(byte[] data, int len) {
        // Cuts data into len-sized chunks, with a shorter last chunk for any remainder. Example:
        // 300 bytes with len 245 gives len1 55, so two chunks of 245 and 55 bytes; 490 bytes gives
        // two full chunks. Empty data gives an empty array.
        int len1 = data.length % len;
        int len2 = 0;
        if (len1 > 0) {
            len2 = data.length / len + 1;
        } else {
            len2 = data.length / len;
        }
        byte[][] bytes = new byte[len2][];
        for (int i = 0; i < len2; i++) {
            byte[] data1 = null;
            if (i == len2 - 1 && len1 != 0) {
                data1 = new byte[len1];
                System.arraycopy(data, i * len, data1, 0, len1);
            } else {
                data1 = new byte[len];
                System.arraycopy(data, i * len, data1, 0, len);
            }
            bytes[i] = data1;
        }
        return bytes;
    }

}

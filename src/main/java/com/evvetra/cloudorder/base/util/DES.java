/*
 * Encrypts and decrypts strings with Triple DES and Base64, returning null instead of throwing on
 * any failure, including null input or a key whose UTF-8 bytes are not a length DESede accepts.
 */
package com.evvetra.cloudorder.base.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求报文的3DES加解密：DESede/ECB/PKCS5Padding，24位密钥，密文Base64
 */
public class DES {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
        return c;
    }

    public static String encryptDES(String text, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line; decryptDES trims its input and decodes with
            // DEFAULT, which also accepts wrapped text.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptDES(String text, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}

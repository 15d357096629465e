// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's crypto contract: Md5Util.md5 = lower-case hex MD5 of UTF-8; key = TokenUtil.tokenDesSecretKey(tok);
 * DESede/ECB/PKCS5Padding over the 24 ASCII key bytes, UTF-8 plaintext, Base64 (basic, no line breaks) ciphertext.
 */
public final class Crypto {
    private Crypto() {}

    public static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** TokenUtil.tokenDesSecretKey: the 24-character slice of the MD5, taken twice. "" gives d33051607fdb009a4301225a. */
    public static String key(String tok) {
        return slice(slice(tok == null ? "" : tok));
    }

    private static String slice(String k) {
        String h = md5(k);
        return h.substring(1, 4) + h.substring(5, 9) + h.substring(11, 14) + h.substring(15, 20)
                + h.substring(21, 26) + h.substring(27, 30) + h.substring(31, 32);
    }

    public static String encrypt(String plain, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] raw = Base64.getMimeDecoder().decode(text.trim());
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(raw), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "DESede"));
        return c;
    }
}

package ct0000.ct0001.ct0000.crypto;

import app.crash.StatUtils;

import ct0000.ct0001.ct0000.encoding.Utf8Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-character key. Cipher text is carried as single-line Base64, so it fits the
 * "|" and "!@!" record layouts and form posts.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final AesCipher INSTANCE = new AesCipher();

    public static AesCipher getInstance() {
        return INSTANCE;
    }

    public String encryptString(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(Utf8Charset.charset), "AES"));
        return StatUtils.encodeBase64(cipher.doFinal(plain.getBytes(Utf8Charset.charset)));
    }

    /**
     * Throws when the text is not Base64 or was not encrypted with this key.
     */
    public String decryptString(String encrypted, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(Utf8Charset.charset), "AES"));
        return new String(cipher.doFinal(StatUtils.decodeBase64(encrypted)), Utf8Charset.charset);
    }
}

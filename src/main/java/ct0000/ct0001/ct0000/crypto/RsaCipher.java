package ct0000.ct0001.ct0000.crypto;

import app.crash.StatUtils;

import ct0000.ct0001.ct0000.encoding.Utf8Charset;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a Base64 X.509 public key, used to wrap the random AES key of an upload.
 */
public class RsaCipher {
    private static final RsaCipher INSTANCE = new RsaCipher();

    public static RsaCipher getInstance() {
        return INSTANCE;
    }

    public String encryptString(String plain, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(StatUtils.decodeBase64(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return StatUtils.encodeBase64(cipher.doFinal(plain.getBytes(Utf8Charset.charset)));
    }
}

/*
 * Produces request signatures by joining parameters into a key-sorted query string, hashing it
 * with MD5, encrypting the digest with RSA PKCS#1 padding under a caller-supplied key and
 * Base64-encoding the result. getPublicKey lazily parses a public key from an embedded Base64
 * X.509 blob and caches it.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class RequestSigner {

    /**
     * Written once under the class lock in getPublicKey; volatile makes the fully built key
     * visible to threads that skip the lock.
     */
    private static volatile PublicKey publicKey = null;
    private static volatile PublicKey publicKeyAlt = null;

    private static final byte[] salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0
    };

    private static PublicKey parsePublicKey() throws NoSuchAlgorithmException,
    InvalidKeySpecException {
        byte[] keyBytes = Base64.decode("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAK26F0+yIWMxpW4WW7vsrwLl8kp8isCarBGv54xOK468ZD6FbOMZAOSj8JBr0IpUzv5w+hURR6W4oINsI4o5CEMCAwEAAQ==", Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey ent = keyFactory.generatePublic(keySpec);
        return ent;
    }

    /**
     * Double-checked lazy initialisation. If parsing throws, the stack trace is printed and null
     * is returned. Because the field stays null, the next call tries to parse again.
     */
    public static PublicKey getPublicKey() {
        if (publicKey == null) {
            synchronized (RequestSigner.class) {
                if (publicKey == null) {
                    try {
                        publicKey = parsePublicKey();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        return publicKey;
    }

    public static String signMd5(String clearText,Key key){
        // On failure the input text is returned unchanged
        String encryptString = clearText;
        try {
            Cipher enCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            enCipher.init(Cipher.ENCRYPT_MODE, key);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on it. Only the 16-byte digest is encrypted, never the text itself.
            byte [] digestByte = md.digest(clearText.getBytes());
            byte[] signDeByte = enCipher.doFinal(digestByte);
            // NO_WRAP keeps the whole signature on one line with no line breaks.
            encryptString = Base64.encodeToString(signDeByte, Base64.NO_WRAP);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return encryptString;
    }

    /**
     * Signs request parameters
     *
     * @param parameters
     *            request parameters
     * @param key
     *            key used for signing
     */
    public static String signParams(Map<String, String> parameters,Key key) {
        // Stays null when parameters is null or empty, or when key is null. Otherwise it holds
        // whatever signMd5 returns, which is the unsigned query string if encryption fails.
        String signature = null;
        if (parameters != null && !parameters.isEmpty() && key != null) {

            Map<String, String> tmpParams = new HashMap<String, String>();

            tmpParams.putAll(parameters);

            // 按照键对参数列表进行字典排序
            String strToSign = buildSortedQuery(tmpParams);

            try {
                signature = signMd5(strToSign, key);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return signature;
    }

    /**
     * Builds key=value pairs joined by '&', with keys in String natural order. That order is
     * case-sensitive, so "B" sorts before "a". Entries whose value is null or empty are skipped,
     * and values are appended without encoding. For example {b=2, a=1, c=""} gives "a=1&b=2", and
     * an empty map gives an empty string.
     */
    public static String buildSortedQuery(Map<String, String> param) {
        StringBuffer sb = new StringBuffer();

        List<String> keyList = new ArrayList<String>(param.keySet());
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = param.get(key);
            if (!TextUtils.isEmpty(value)) {
                sb.append("&" + key + "=" + value);
            }
        }

        String result = sb.toString();
        // Every pair is written with a leading '&', so only the first one is dropped. replaceFirst
        // treats "&" as a regex, which matches the literal character.
        if (result.startsWith("&")) {
            result = result.replaceFirst("&", "");
        }

        return result;
    }
}

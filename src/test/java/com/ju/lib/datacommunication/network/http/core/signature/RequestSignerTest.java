/*
 * Checks RequestSigner against a freshly generated RSA pair and against its built-in public key,
 * then covers the cases where it gives no signature.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "7.4");
        // appKey is empty, so it does not appear in the signed text.
        params.put("appKey", "");
        params.put("deviceId", "d1");
        return params;
    }

    @Test
    public void signsTheMd5OfTheSortedQuerySoTheKeyOwnerCanCheckIt() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();

        String signature = RequestSigner.signParams(params(), pair.getPublic());

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] digest = cipher.doFinal(Base64.decode(signature, Base64.NO_WRAP));
        // The signed text is the non-empty parameters sorted by key and joined as key=value with
        // "&". appKey drops out and deviceId comes before version, giving
        // "deviceId=d1&version=7.4", and the decrypted RSA/PKCS1 block must be the MD5 of that
        // text.
        byte[] expected = MessageDigest.getInstance("MD5").digest("deviceId=d1&version=7.4".getBytes());
        assertArrayEquals(expected, digest);
    }

    @Test
    public void signsWithTheEmbedded512BitKey() {
        String signature = RequestSigner.signParams(params(), RequestSigner.getPublicKey());
        // An RSA block is as long as the key's modulus, so 64 bytes after Base64 decoding means a
        // 512-bit key.
        assertEquals(64, Base64.decode(signature, Base64.NO_WRAP).length);
    }

    @Test
    public void givesNoSignatureWithoutParamsOrKeyAndTheTextWhenTheKeyCannotSign() {
        // An empty parameter map and a null key both give null, while signMd5 with an AES key
        // instead of an RSA one hands back the input text unchanged.
        assertNull(RequestSigner.signParams(Collections.<String, String>emptyMap(), RequestSigner.getPublicKey()));
        assertNull(RequestSigner.signParams(params(), null));
        assertEquals("a=1", RequestSigner.signMd5("a=1", new SecretKeySpec(new byte[16], "AES")));
    }
}

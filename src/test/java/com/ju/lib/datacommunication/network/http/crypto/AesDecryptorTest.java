/*
 * Encrypts a URL on the test's server side with AES/CBC and PKCS5 padding, then hex-encodes the
 * result. AesDecryptor, set up with the same 16-byte key and IV, must get the text back after
 * HexUtils decodes the hex.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import static org.junit.Assert.assertEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesDecryptorTest {

    @Test
    public void decryptsTheHexPayloadTheServerSent() throws Exception {
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        byte[] iv = "fedcba9876543210".getBytes("UTF-8");
        Cipher server = Cipher.getInstance("AES/CBC/PKCS5Padding");
        server.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        StringBuilder hex = new StringBuilder();
        for (byte b : server.doFinal("http://10.0.0.1:8080/api".getBytes("UTF-8"))) {
            // "%02X" keeps the leading zero, so each byte gives exactly two hex digits, e.g. 0x0A
            // becomes "0A", which the pairwise decoder needs.
            hex.append(String.format("%02X", b));
        }

        AesDecryptor decryptor = new AesDecryptor();
        decryptor.init(key, iv);

        byte[] clear = decryptor.decrypt(HexUtils.hexToBytes(hex.toString()));
        assertEquals("http://10.0.0.1:8080/api", new String(clear, "UTF-8"));
    }
}

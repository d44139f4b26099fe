/*
 * Decrypts AES in CBC mode with PKCS5 padding, using the key and IV given to init(). The Cipher is
 * created and initialised lazily on the first decrypt() and then reused, so init() must come
 * before the first decrypt(); a later init() does not change an already created cipher.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private SecretKeySpec key;
    private IvParameterSpec iv;
    private Cipher cipher;

    public AesDecryptor() {
    }

    public void init(byte[] key, byte[] iv) {
        // The key must be 16, 24 or 32 bytes, otherwise cipher initialisation throws
        // InvalidKeyException.
        this.key = new SecretKeySpec(key, "AES");
        this.iv = new IvParameterSpec(iv);
    }

    protected byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        ensureCipher();
        // doFinal resets the cipher to its initialised state, so each call decrypts a separate
        // message with the same IV; wrong padding throws BadPaddingException.
        return cipher.doFinal(data);
    }

    private void ensureCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipher != null) {
            return;
        }
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
    }
}

/*
 * Checks that a response was signed with the private half of an embedded RSA public key. The
 * signature is either embedded in the text between signatureServer tags or supplied separately.
 * Both paths take an MD5 digest of the unsigned text, decrypt the Base64 signature with the public
 * key using PKCS#1 padding, render both byte arrays as signed decimal digits with bytesToDigits
 * and compare the strings. Any failure, including a mismatch, surfaces as SignatureException.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaSignatureVerifier implements SignatureVerifier {

    /**
     * Decoded once at class load; loadPublicKey rebuilds a PublicKey from these bytes on every
     * verification.
     */
    private static final byte[] publicKeyBytes = Base64.decode("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAK26F0+yIWMxpW4WW7vsrwLl8kp8isCarBGv54xOK468ZD6FbOMZAOSj8JBr0IpUzv5w+hURR6W4oINsI4o5CEMCAwEAAQ==", Base64.DEFAULT);

    @Override
    public String verifyAndExtract(String src) throws SignatureException {
        String ori;
        String signatureLabel = null;
        String signature = null;
        // The reluctant group stops at the first closing tag. Since a dot does not match line
        // terminators by default, a tag whose content spans lines is not found.
        Pattern pattern = Pattern.compile("<signatureServer>(.*?)</signatureServer>");
        Matcher matcher = pattern.matcher(src);
        // Only the last tagged signature in src is kept; with no tag, signature stays null.
        while (matcher.find()) {
            signatureLabel = matcher.group();
            signature = matcher.group(1);
        }

        if (signature == null) {
            throw new SignatureException("Signature is empty! ");
        }

        // The mismatch SignatureException thrown inside this try is caught by the catch below and
        // rethrown as a new SignatureException wrapping it, so callers see the same message either
        // way.
        try {
            PublicKey publicKey = loadPublicKey();
            boolean result = verifyEmbedded(publicKey, src, signatureLabel, signature);
            if (result) {
                // Every occurrence of the full tag text is removed, the same way verifyEmbedded
                // rebuilt the content it hashed.
                ori = src.replace(signatureLabel, "");
                return ori;
            } else {
                throw new SignatureException("Signature verify error! ");
            }
        } catch (Exception e) {
            throw new SignatureException("Signature verify error! ", e);
        }
    }

    @Override
    public String verify(String src, String signature) throws SignatureException {
        // Unlike verifyAndExtract, src is returned unchanged on success.
        if (src == null) {
            throw new SignatureException("src is empty! ");
        }

        if (signature == null) {
            throw new SignatureException("Signature is empty! ");
        }

        try {
            PublicKey publicKey = loadPublicKey();
            boolean result = verifyDetached(publicKey, src, signature);
            if (result) {
                return src;
            } else {
                throw new SignatureException("Signature verify error! ");
            }
        } catch (Exception e) {
            throw new SignatureException("Signature verify error! ", e);
        }
    }

    private PublicKey loadPublicKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
        return pubKey;

    }

    private boolean verifyEmbedded(PublicKey publicKey, String src, String signatureLabel, String signature) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The digest covers src with the tag removed, so the signature must be over the text
        // without its tag.
        String updateSrc = src.replace(signatureLabel, "");
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        byte[] digestByte = md.digest(updateSrc.getBytes());
        String md5 = bytesToDigits(digestByte);
        String decryptStr = decryptRsa(signature, publicKey);
        return decryptStr.equals(md5);
    }

    private boolean verifyDetached(PublicKey publicKey, String src, String signature) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        byte[] digestByte = md.digest(src.getBytes());
        String md5 = bytesToDigits(digestByte);
        String decryptStr = decryptRsa(signature, publicKey);
        return decryptStr.equals(md5);
    }

    /**
     * Appends each byte as a signed decimal number with no separator or padding, so {0x0A, 0xFF}
     * gives "10-1". Both sides of the comparison go through this same rendering.
     */
    private String bytesToDigits(byte[] bytes) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            digits.append(bytes[i]);
        }
        return digits.toString();
    }

    /**
     * Decrypting with the public key and PKCS#1 padding recovers the bytes that were encrypted
     * with the matching private key. A signature made with another key normally fails here with
     * BadPaddingException.
     */
    private String decryptRsa(String source, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] signatureByte = Base64.decode(source, Base64.DEFAULT);
        byte[] digestByte = cipher.doFinal(signatureByte);
        String digest = bytesToDigits(digestByte);
        return digest;
    }


}

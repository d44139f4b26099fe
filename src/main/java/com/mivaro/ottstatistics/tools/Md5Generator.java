/*
 * Produces tokens by MD5-hashing the current millisecond time, a random number and an optional
 * suffix, returning 32 lowercase hex characters.
 */
package com.mivaro.ottstatistics.tools;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class Md5Generator {
    public static String generateToken(String paramString){
        if (TextUtils.isEmpty(paramString))
            paramString = "";
        // nextInt(899999) yields 0 to 899998, so the number spans 100000 to 999998 and always has
        // six digits.
        int randomNumber = new Random().nextInt(899999) + 100000;
        // 时间戳 + (100000 - 999999)随机数
        paramString = String.valueOf(System.currentTimeMillis()) + String.valueOf(randomNumber) + paramString;
        return md5(paramString);
    }

    // 计算md5
    private static String md5(String paramString){
        String result = null;
        byte[] arrayOfByte;
        try {
            arrayOfByte = MessageDigest.getInstance("MD5").digest(paramString.getBytes("UTF-8"));
        }catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

            // Returns null if MD5 or UTF-8 is unavailable.
            return result;
        }
        StringBuilder localStringBuilder = new StringBuilder(2 * arrayOfByte.length);
        for (byte b : arrayOfByte) {
            int i = b & 0xFF;
            // Pads values below 16 so each byte takes two hex digits, e.g. 0x0A becomes "0a".
            if (i < 16)
                localStringBuilder.append("0");
            localStringBuilder.append(Integer.toHexString(i));
        }
        result = localStringBuilder.toString();

        return result;
    }
}

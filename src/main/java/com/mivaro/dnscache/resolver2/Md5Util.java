/*
 * Computes an MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex characters. If MD5 is unavailable, the input comes back unchanged.
 */
package com.mivaro.dnscache.resolver2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	
    public static String md5(String str) {
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest sha = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            byte[] md5Bytes = null;
            md5Bytes = sha.digest(str.getBytes());
            // 将得到的字节数组变成十六进制字符串返回
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < md5Bytes.length; i++) {
                // Moves the signed byte into 0 to 255, e.g. -1 becomes 255 ("ff"). Values below
                // 16, such as 10, are padded to "0a" so every byte gives two digits.
                int t = md5Bytes[i];
                if (t < 0) {
                    t += 256;
                }
                if (t < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(t));
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return str;
    }
}

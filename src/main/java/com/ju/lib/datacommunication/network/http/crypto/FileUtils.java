/*
 * Helpers for dynamic-address data: decrypt() turns a hex string into bytes, decrypts them with
 * AesDecryptor using fixed UTF-8 key and IV strings, and returns UTF-8 text. saveToFile() and
 * readFromFile2() write and read whole files as strings, log their duration and report failures by
 * logging instead of throwing.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ju.lib.datacommunication.network.http.log.HttpLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Decrypts a hex-encoded AES/CBC payload; returns null when decryption fails.
     */
    public static String decrypt(String dynamicAddressResponse) {
        // Any exception, including malformed hex, bad key length or bad padding, is caught below
        // and leaves this null.
        String data = null;
        try {
            AesDecryptor decryptor = new AesDecryptor();
            String key = "YOUR_AES_KEY_16B";
            String iv = "YOUR_AES_IV__16B";
            decryptor.init(key.getBytes("UTF-8"), iv.getBytes("UTF-8"));
            byte[] encrypted = HexUtils.hexToBytes(dynamicAddressResponse);
            byte[] originData = decryptor.decrypt(encrypted);
            data = new String(originData, "UTF-8");
        } catch (Exception e) {
        }
        return data;
    }

    public static void saveToFile(String data, String filePath) {
        long startTimeMillis = System.currentTimeMillis();
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Missing parent directories and the file are created before writing.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so old content is replaced rather than
            // appended.
            fos = new FileOutputStream(file);
            // getBytes() with no argument uses the platform default charset, while reading below
            // uses the default charset of InputStreamReader.
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            HttpLogger.warn("DynamicAddressTools", "saveObjectToFile()  exception : ", e.toString());
        } finally {
            // Runs after the close in the try as well; closing a FileOutputStream that is already
            // closed has no effect, and this close still runs when the write throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        long endTimeMillis = System.currentTimeMillis();
        // Logged on success and failure alike, since exceptions are caught above.
        HttpLogger.debug("DynamicAddressTools", "saveObjectToFile()  duration : ", (endTimeMillis - startTimeMillis));
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static String readFromFile2(String filePath) {
        String data = null;
        HttpLogger.debug("DynamicAddressTools", "readFromFile()  enter");
        long startTimeMillis = System.currentTimeMillis();

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            // readLine strips line terminators and lines are appended without separators, so a
            // file holding "ab\ncd" reads back as "abcd".
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // Stays null when the file is missing or reading fails; an empty file gives "".
            data = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                // Stream and reader are closed in separate try blocks so a failure closing one
                // still lets the other be closed.
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        long endTimeMillis = System.currentTimeMillis();
        HttpLogger.debug("DynamicAddressTools", "readFromFile()  duration : ", (endTimeMillis - startTimeMillis));
        return data;
    }
}

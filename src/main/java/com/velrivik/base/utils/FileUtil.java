/*
 * Computes a file's MD5 as lowercase hex, reading the file in 8 KB blocks so a large file is never
 * held in memory whole.
 */
package com.velrivik.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * 获取文件的MD5值: 32 lowercase hex characters, or null when the file is missing or cannot be
     * read.
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths fail isFile and return null.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest.digest()) {
                // The mask drops the sign extension: byte 0xA3 is negative, yet (b >> 4) & 0xF
                // gives 10, written 'a', and b & 0xF gives 3, so the byte becomes "a3".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}

/*
 * Computes MD5 digests of a string or of a file's or stream's bytes and formats them with toHex,
 * each call using its own MessageDigest.
 */
package com.melsatra.insta360.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * A new digest per call means concurrent callers share no MessageDigest state; a missing MD5
     * provider becomes an unchecked exception.
     */
    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two characters, high nibble first; the mask removes the sign bits
            // that the shift carries over from a negative byte.
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Digest of the string's UTF-8 bytes.
     */
    public static String getMD5String(String s) {
        // A null s throws NullPointerException.
        return toHex(newDigest().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A missing or unreadable file surfaces as the IOException of the FileInputStream constructor.
     */
    public static String getFileMD5String(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return getFileMD5String(in);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String getFileMD5String(InputStream in) throws IOException {
        MessageDigest digest = newDigest();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read fails, so callers must not use it afterwards.
            in.close();
        }
        return toHex(digest.digest());
    }
}

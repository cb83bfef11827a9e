/*
 * Computes MD5 digests as hex strings through HexDump.toHex, for a string's UTF-8 bytes, a byte
 * array, or a file read in 4 KB chunks.
 */
package com.melsatra.insta360.nim.uikit.common.util.string;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {

    public static String getStringMD5(String str) {
        // Null, empty or whitespace-only strings give null instead of a digest.
        if (str == null || str.trim().length() < 1) {
            return null;
        }

        try {
            return getMD5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Any failure, such as the algorithm being unavailable, is rethrown unchecked.
     */
    public static String getMD5(byte[] input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexDump.toHex(md5.digest(input));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Unlike the methods above, failures such as a missing file are printed and give null instead
     * of throwing.
     */
    public static String getStreamMD5(String path){
        byte[] buffer = new byte[1024 * 4];
        MessageDigest digest;
        int len;

        BufferedInputStream in = null;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(path));
            // Reads until read returns -1 at end of stream, feeding only the bytes actually read;
            // the finally block also closes the stream when an exception skips the close below.
            while ((len = in.read(buffer)) > 0)
            {
                digest.update(buffer, 0, len);
            }
            in.close();
            return HexDump.toHex(digest.digest());
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        finally{
            if(in != null){
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Converts text to GZip bytes and back. compress encodes the string as UTF-8 first, while
 * decompress returns raw bytes that the caller decodes.
 */
package com.melsatra.insta360one2.player.newPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip of the player's saved records (RecordUtils).
 */
public class GZipUtils {

    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream writes the GZip trailer, so the bytes are read only after
        // the try block ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Data that is not GZip, or is cut short, makes the constructor or read throw an
        // IOException, which goes to the caller.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}

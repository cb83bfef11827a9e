package com.melsatra.insta360.frameworks.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Creates the directory and its parents when missing, and returns the same path.
     */
    public static String createDirectoryIfNeeded(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Deletes a file, or a directory with everything below it. True when nothing is left.
     */
    public static boolean fullDelete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    fullDelete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Size in bytes of a file, or of every file below a directory; 0 when absent.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Moves src to dst, renaming when possible and copying otherwise. With overwrite false an
     * existing dst is kept and false is returned.
     */
    public static boolean move(File src, File dst, boolean overwrite) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return false;
            }
            fullDelete(dst);
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return src.delete();
    }

    /**
     * "a.b.mp4" gives "a.b"; a name without a dot is returned unchanged.
     */
    public static String removeFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 ? fileName : fileName.substring(0, index);
    }

    /**
     * "a.b.mp4" gives "mp4"; "" when there is no dot.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1);
    }

    /**
     * Scales the bitmap so that its longer side is maxSize pixels, keeping the aspect ratio. The
     * source is left untouched.
     */
    public static Bitmap saleImage(int maxSize, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = maxSize / (float) Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bytes to the file, replacing its content and creating parent directories.
     */
    public static boolean saveToFile(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the text as UTF-8.
     */
    public static boolean saveToFile(File file, String content) {
        return content != null && saveToFile(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Whole file as UTF-8 text; null when it cannot be read.
     */
    public static String readFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

/*
 * Stand-in for the image helpers of Realtek's DFU SDK (not served): checks that an image file can be read and reads
 * the version from its header, the first line, which ends in the dotted version (as the server replacement's images
 * do): "1.0.0.3" is version 1003.
 */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DfuUtils {

    public static BinInfo loadFileInfo(String path) throws DfuException {
        if (path == null) {
            throw new DfuException("no image file", DfuException.ERROR_FILE_NOT_FOUND);
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new DfuException("image file not found: " + path, DfuException.ERROR_FILE_NOT_FOUND);
        }
        if (!file.canRead() || file.length() == 0) {
            throw new DfuException("image file unreadable or empty: " + path, DfuException.ERROR_FILE_READ);
        }
        return new BinInfo(path, file.length(), readVersion(file));
    }

    private static int readVersion(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String header = in.readLine();
            return Integer.parseInt(header.substring(header.lastIndexOf(' ') + 1).replace(".", ""));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}

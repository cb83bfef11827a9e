/*
 * Stand-in for the image helpers of Realtek's DFU SDK (not served): checks that an image file can be read.
 */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;

import java.io.File;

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
        return new BinInfo(path, file.length());
    }
}

/*
 * Stand-in for the image description of Realtek's DFU SDK (not served): the image file and its size.
 */
package com.realsil.sdk.dfu.model;

public class BinInfo {

    public final String path;
    public final long fileSize;

    public BinInfo(String path, long fileSize) {
        this.path = path;
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "BinInfo{path=" + path + ", fileSize=" + fileSize + "}";
    }
}

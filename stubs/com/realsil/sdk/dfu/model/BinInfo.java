/*
 * Stand-in for the image description of Realtek's DFU SDK (not served): the image file, its size and the version of
 * the application it holds (0 when its header gives none).
 */
package com.realsil.sdk.dfu.model;

public class BinInfo {

    public final String path;
    public final long fileSize;
    public final int version;

    public BinInfo(String path, long fileSize, int version) {
        this.path = path;
        this.fileSize = fileSize;
        this.version = version;
    }

    @Override
    public String toString() {
        return "BinInfo{path=" + path + ", fileSize=" + fileSize + ", version=" + version + "}";
    }
}

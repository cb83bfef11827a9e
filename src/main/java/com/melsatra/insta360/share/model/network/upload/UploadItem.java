/*
 * Serializable holder of one upload entry: an md5 string, an exist flag, an identifier and its
 * UploadKeys, all stored as passed to the constructor and left public.
 */
package com.melsatra.insta360.share.model.network.upload;

import java.io.Serializable;

public class UploadItem implements Serializable {

    public String md5;
    public boolean exist;
    public String identifier;
    public UploadKeys uploadKeys;

    public UploadItem(String md5, boolean exist, String identifier, UploadKeys uploadKeys) {
        this.md5 = md5;
        this.exist = exist;
        this.identifier = identifier;
        this.uploadKeys = uploadKeys;
    }

}

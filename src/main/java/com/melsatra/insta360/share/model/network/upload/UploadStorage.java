/*
 * Serializable bag of storage location and credential settings with no logic; callers fill its
 * public fields directly.
 */
package com.melsatra.insta360.share.model.network.upload;

import java.io.Serializable;

public class UploadStorage implements Serializable {

    public String region;
    public String storageType;
    public String storageName;
    public String appKey;
    public String secretKey;
    public String securityToken;
    public String baseUrl;
    public String bucket;
}

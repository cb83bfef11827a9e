package com.melsatra.insta360.frameworks.model.manager.params;

/**
 * Where and how UploadManager sends a file to object storage: bucket/region/object key (mUploadUrl)
 * and credentials (key, secret and, for temporary ones, a security token). For an append upload
 * mNextPosition is the offset to continue from, mUploadSizePerTime the slice size and
 * mEstimatedSize the expected final size that progress is measured against.
 */
public class UploadParams {

    public String mFilePath;
    public String mUploadUrl;
    public String mBucket;
    public String mRegion;
    public String mAppKey;
    public String mSecretKey;
    public String mSecurityToken;
    public long mNextPosition;
    public int mUploadSizePerTime;
    public long mEstimatedSize;
}

/*
 * Upload event that carries an upload item and its storage details to receivers. It extends
 * BaseUploadEvent, not ShareEvent, so it has no ShareEvent error code, and both fields stay null
 * until set.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.frameworks.event.BaseUploadEvent;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

/**
 * 代表分享过程中阿里云验证完成事件
 */
public class ShareCheckAliyunResultEvent extends BaseUploadEvent {

    /**
     * Package-private, so classes in this package can also reach these fields without the
     * accessors.
     */
    UploadItem mUploadItem;
    UploadStorage mUploadStorage;

    public ShareCheckAliyunResultEvent(int eventType) {
        super(eventType);
    }

    public void setUploadStorage(UploadStorage uploadStorage){
        mUploadStorage = uploadStorage;
    }

    public void setUploadItem(UploadItem uploadItem){
        mUploadItem = uploadItem;
    }

    public UploadStorage getUploadStorage(){
        return mUploadStorage;
    }

    public UploadItem getUploadItem(){
        return mUploadItem;
    }
}

/*
 * Upload event that bundles the results of the upload-key request: storage details, the upload
 * item and a cover. It extends BaseUploadEvent, not ShareEvent, so it carries no ShareEvent error
 * code. Each value is set separately through its own setter and stays null until then, so a
 * receiver may see any subset of them.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.frameworks.event.BaseUploadEvent;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

/**
 * 代表分享过程中 uploadKey 请求完成事件
 */
public class ShareRequestUploadKeyResultEvent extends BaseUploadEvent {

    private UploadStorage mUploadStorage;
    private UploadItem    mUploadItem;
    /**
     * Null unless setApiCover was called before the event was delivered.
     */
    private ApiCover      mApiCover;

    public ShareRequestUploadKeyResultEvent(int eventType) {
        super(eventType);
    }

    public void setUploadStorage(UploadStorage bean) {
        mUploadStorage = bean;
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public void setUploadItem(UploadItem uploadItem) {
        mUploadItem = uploadItem;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }

    public ApiCover getApiCover() {
        return mApiCover;
    }

    public void setApiCover(ApiCover apiCover) {
        mApiCover = apiCover;
    }
}

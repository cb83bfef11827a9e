/*
 * Holds the state of one work as ShareAlbumController moves it through export and upload: per-item
 * export and upload cursors, the server's upload-key reply, overall status and displayed progress.
 * The constructor fixes the item order as circle thumbnail, original, square thumbnail, so the
 * circle thumbnail is the item exported in the controller's thumbnail phase, and its result
 * becomes mThumbnailPath.
 */
package com.melsatra.insta360.share.ui.album;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbum;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumOriginal;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailCircle;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailSquare;
import com.melsatra.insta360.share.model.network.upload.UploadKeys;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for camera files upload/export/cancel
 */
public class ShareAlbumElement {

    /**
     * mStatus starts null, which the controller processes like Working; retry() sets Working, full
     * completion sets Success, and any export, key or upload error sets Fail, which makes the
     * controller skip the element.
     */
    public enum Status {
        Working,
        Success,
        Fail,
    }

    public IWork   mWork;
    public String  mHintText;
    public String  mEditText;
    public String  mMd5;
    public Status  mStatus;
    public String  mThumbnailPath;
    /** 进度，由{@link ShareAlbumController}更新 */
    public int     mProgress;
    /** 导出的index */
    public int     mExportIndex;
    /** 上传的identifier */
    public String  mIdentifier;
    /** 上传用的key */
    public UploadKeys mUploadKeys;
    /** 上传到什么地方 */
    public UploadStorage mUploadStorage;
    /** 是否存在副本 */
    public boolean mIsExist;
    /** 上传的index */
    public int     mUploadIndex;
    // multiple type of albums
    public List<ShareItemAlbum> mShareItemAlbumsList = new ArrayList<>();

    public ShareAlbumElement(IWork work) {
        mWork = work;
        mHintText = FrameworksStringUtils.getInstance().getString(R.string.album_item_hint);

        // Index 0 must stay the cover item, because the controller exports it first and stores its
        // result as the thumbnail.
        mShareItemAlbumsList = new ArrayList<>();
        mShareItemAlbumsList.add(new ShareItemAlbumThumbnailCircle(mWork));
        mShareItemAlbumsList.add(new ShareItemAlbumOriginal(mWork));
        mShareItemAlbumsList.add(new ShareItemAlbumThumbnailSquare(mWork));

        // Sent as the only file name when the controller requests upload keys.
        mMd5 = ShareAlbumUtils.getAlbumFileNameMd5(mWork);
    }

    public String getDescription() {
        return mEditText == null || mEditText.length() == 0 ? "" : mEditText;
    }

}

/*
 * Holds one process-wide selection setup: the upper and lower bounds on how many works may be
 * picked, the album types offered, whether selection order numbers are shown, the picked works and
 * the callback for the result. getInstance creates the single instance on first use, and every
 * setter returns that instance, so settings can be chained after it. Nothing is checked or reset
 * here; each value stays until a setter overwrites it.
 */
package com.melsatra.insta360.album.mvp.model;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.List;

public class AlbumSelectManager {

    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static AlbumSelectManager sInstance;

    /**
     * Both bounds stay 0 until set, since int fields start at 0.
     */
    private int mMaxSelectSize;
    private int mMinSelectedSize;
    private List<IAlbumDependency.AlbumType> mSupportAlbumTypes;
    private IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;
    /**
     * Kept by reference, so the caller and every reader share one list object.
     */
    private List<IWork> mSelectedWorkList;
    private boolean mIsShowSelectedIndex;

    private AlbumSelectManager() {
    }

    public static AlbumSelectManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumSelectManager();
        }

        return sInstance;
    }

    public List<IWork> getSelectedWorkList() {
        return mSelectedWorkList;
    }

    public AlbumSelectManager setSelectedWorkList(List<IWork> selectedWorkList) {
        mSelectedWorkList = selectedWorkList;
        return sInstance;
    }

    public int getMaxSelectSize() {
        return mMaxSelectSize;
    }

    public AlbumSelectManager setMaxSelectSize(int maxSelectedSize) {
        mMaxSelectSize = maxSelectedSize;
        return sInstance;
    }

    public int getMinSelectedSize() {
        return mMinSelectedSize;
    }

    public AlbumSelectManager setMinSelectedSize(int minSelectedSize) {
        mMinSelectedSize = minSelectedSize;
        return sInstance;
    }

    public List<IAlbumDependency.AlbumType> getSupportAlbumTypes() {
        return mSupportAlbumTypes;
    }

    public AlbumSelectManager setSupportAlbumTypes(List<IAlbumDependency.AlbumType> supportAlbumTypes) {
        mSupportAlbumTypes = supportAlbumTypes;
        return sInstance;
    }

    public IAlbumApi.IAlbumSelectedCallback getAlbumSelectedCallback() {
        return mAlbumSelectedCallback;
    }

    public AlbumSelectManager setAlbumSelectedCallback(IAlbumApi.IAlbumSelectedCallback callback) {
        mAlbumSelectedCallback = callback;
        return sInstance;
    }

    public boolean isShowSelectedIndex() {
        return mIsShowSelectedIndex;
    }

    public AlbumSelectManager setShowSelectedIndex(boolean isShowSelectedIndex) {
        mIsShowSelectedIndex = isShowSelectedIndex;

        return this;
    }
}

/*
 * Holds one tutorial entry as a plain mutable object that is both the stored record and the list
 * view model. The presenter fills it from a server response through the setters and hands the same
 * instance to the adapter. getUrl and getVideoPath both return the one stored url. The like flag
 * is shared by both roles, so a toggle made through the view is what the record then reports.
 */
package com.melsatra.insta360.tutorial.mvp.model.impl;

import android.text.TextUtils;

import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;

public class TutorialItem implements ITutorialViewModel, ITutorialItem {

    /**
     * The presenter sets this each time it builds the adapter list, so a later build replaces it.
     */
    private ActionListener mActionListener;

    private String mCoverImageUrl;
    private String mTitle;
    private String mSubTitle;
    private boolean mNew;
    private boolean mLike;
    private long id;

    private String mWebView;
    private String mUrl;
    private String mType;

    @Override
    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSubTitle() {
        return mSubTitle;
    }

    @Override
    public boolean isNew() {
        return mNew;
    }

    @Override
    public boolean isLike() {
        return mLike;
    }

    @Override
    public boolean isVideo() {
        // A null or empty type, or any type other than video (photo included), counts as not a
        // video.
        return !TextUtils.isEmpty(mType) && mType.equals(TYPE_VIDEO);
    }

    @Override
    public String getVideoPath() {
        return mUrl;
    }

    @Override
    public ActionListener getActionListener() {
        return mActionListener;
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getWebView() {
        return mWebView;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public void setNew(boolean aNew) {
        mNew = aNew;
    }

    @Override
    public void setLike(boolean like) {
        mLike = like;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWebView(String webView) {
        mWebView = webView;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setType(String type) {
        mType = type;
    }
}

/*
 * Collects a tag, the user who started it and its campaign details from one search result, each
 * converted from its API form. Each part is optional and stays null when the result lacks it, so
 * callers must check every getter. The setters let the holder replace a part later.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetSearchTagInfoResultData;
import com.melsatra.insta360.community.model.struct.CampaignTag;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.model.struct.User;

public class TagInfoBean {
    private Tag mTag;
    private User mInitiator;
    private CampaignTag mCampaignTag;
    public TagInfoBean(GetSearchTagInfoResultData data) {
        if (data.apiTag != null) {
            mTag = new Tag(data.apiTag);
        }
        if (data.apiInitiator != null) {
            mInitiator = new User(data.apiInitiator);
        }
        if (data.apiCampaignTag != null) {
            mCampaignTag = new CampaignTag(data.apiCampaignTag);
        }
    }

    public Tag getTag() {
        return mTag;
    }

    public void setTag(Tag tag) {
        mTag = tag;
    }

    public CampaignTag getCampaignTag() {
        return mCampaignTag;
    }

    public void setCampaignTag(CampaignTag campaignTag) {
        this.mCampaignTag = campaignTag;
    }

    public User getInitiator() {
        return mInitiator;
    }

    public void setInitiator(User initiator) {
        mInitiator = initiator;
    }
}

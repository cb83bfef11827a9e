package com.melsatra.insta360.community.event;

import java.util.List;

/**
 * The locally kept tag search history, newest first as stored.
 */
public class CommunityGetSearchHistoryEvent extends CommunityEvent {

    private List<String> mTagList;

    public CommunityGetSearchHistoryEvent(int type) {
        super(type);
    }

    public List<String> getTagList() {
        return mTagList;
    }

    public void setTagList(List<String> tagList) {
        mTagList = tagList;
    }
}

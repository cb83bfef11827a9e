/*
 * Wraps each tag from a search-tags response in a Tag, keeping response order. getTagList hands
 * out the internal list itself, so changes a caller makes show up here.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetSearchTagsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.struct.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagsBean {

    private List<Tag> tagList = new ArrayList<>();

    public TagsBean(GetSearchTagsResultData getSearchTagsResultData) {
        for (ApiTag apiTag : getSearchTagsResultData.tagList) {
            tagList.add(new Tag(apiTag));
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}

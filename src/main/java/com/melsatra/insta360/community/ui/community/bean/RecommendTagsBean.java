/*
 * Converts the recommended tags from a search result into Tag objects, keeping the result's order,
 * and exposes them through getTagList; an empty result gives an empty list.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetSearchRecommendTagsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.struct.Tag;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagsBean {

    private List<Tag> tagList;

    public RecommendTagsBean(GetSearchRecommendTagsResultData data) {
        tagList = new ArrayList<>();
        for (ApiTag apiTag : data.tagList) {
            tagList.add(new Tag(apiTag));
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }

}

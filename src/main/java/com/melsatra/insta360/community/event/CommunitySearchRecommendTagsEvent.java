/*
 * Carries one RecommendTagsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getRecommendTagsBean returns null until setRecommendTagsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.RecommendTagsBean;

public class CommunitySearchRecommendTagsEvent extends CommunityEvent {

    private RecommendTagsBean mRecommendTagsBean;

    public CommunitySearchRecommendTagsEvent(int type) {
        super(type);
    }

    public RecommendTagsBean getRecommendTagsBean() {
        return mRecommendTagsBean;
    }

    public void setRecommendTagsBean(RecommendTagsBean postsBeans) {
        mRecommendTagsBean = postsBeans;
    }

}

/*
 * Carries one BannersBean alongside the inherited CommunityEvent fields; getBannersBean returns
 * null until setBannersBean stores a value.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.BannersBean;

public class CommunityGetBannersBeanEvent extends CommunityEvent {

    private BannersBean mBannersBean;

    public CommunityGetBannersBeanEvent(int type) {
        super(type);
    }

    public BannersBean getBannersBean() {
        return mBannersBean;
    }

    public void setBannersBean(BannersBean bannersBean) {
        this.mBannersBean = bannersBean;
    }

}

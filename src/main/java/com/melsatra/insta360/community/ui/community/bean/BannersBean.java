/*
 * Turns banner data from either a network result or stored Realm records into a list of Banner
 * objects, kept in source order and read back through getBanners.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.network.result.BannerResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.struct.Banner;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class BannersBean {

    private List<Banner> mBanners;

    public BannersBean(BannerResultData data) {
        mBanners = new ArrayList<>();
        for (ApiBanner banner : data.banners) {
            mBanners.add(new Banner(banner));
        }
    }

    /**
     * Does the same conversion for cached records; an empty list gives an empty result.
     */
    public BannersBean(RealmList<DBBanner> dbBanners) {
        mBanners = new ArrayList<>();
        for (DBBanner dbBanner : dbBanners) {
            mBanners.add(new Banner(dbBanner));
        }
    }

    public List<Banner> getBanners() {
        return mBanners;
    }
}

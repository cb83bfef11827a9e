/*
 * Holds at most one tag-info row. size is 1 once setTagDataInfo has stored a non-null TagDataInfo,
 * and 0 before that or after storing null. setVisible and remove do nothing and isVisible always
 * returns true, so that setter alone controls whether the row is present. TagDataInfo is a static
 * nested class, so callers can build one without a TagData instance and then hand it in.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;

public class TagData implements ICommunityData {

    private TagDataInfo mTagDataInfo;

    @Override
    public int size() {
        return mTagDataInfo == null ? 0 : 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mTagDataInfo;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public void setTagDataInfo(TagDataInfo tagDataInfo) {
        this.mTagDataInfo = tagDataInfo;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_TAG_INFO;
    }

    public static class TagDataInfo implements ICommunityDataInfo {
        private TagInfoBean mTagInfoBean;

        public TagDataInfo(TagInfoBean tagInfoBean) {
            mTagInfoBean = tagInfoBean;
        }

        public TagInfoBean getTagInfoBean() {
            return mTagInfoBean;
        }
    }
}

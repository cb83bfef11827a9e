/*
 * A single profile row whose UserInfo starts with no UserHomeInfoBean and a fixed height. Callers
 * fill in the bean later through setUserHomeInfoBean on the instance returned by get, which is the
 * same object for any position. size is 1 while visible and 0 otherwise, and remove does nothing.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class UserData implements ICommunityData {

    private boolean mIsVisible;
    private UserInfo mData;

    public UserData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new UserInfo();
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public UserInfo get(int position) {
        return mData;
    }

    @Override
    public void remove(int position) {
        // do nothing
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_USER;
    }

    public class UserInfo implements ICommunityDataInfo {
        private UserHomeInfoBean mUserHomeInfoBean;
        private int mHeight;
        UserInfo() {
            // The bean is null until it is set, so readers of getUserHomeInfoBean must handle
            // null.
            mUserHomeInfoBean = null;
            // The height is computed once here by converting 176 dp to pixels with dp2px, and it
            // has no setter.
            mHeight = FrameworksSystemUtils.dp2px(176.0F);
        }
        public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
            mUserHomeInfoBean = userHomeInfoBean;
        }
        public UserHomeInfoBean getUserHomeInfoBean() {
            return mUserHomeInfoBean;
        }
        public int getHeight() {
            return mHeight;
        }
    }
}

/*
 * Wraps a list of users as follow rows for a list adapter that reads them through the shared data
 * interface. set replaces the rows and add appends them, each user wrapped in a FollowInfo, and
 * getFollowList unwraps them back in order. size reports the row count only while visible, so
 * hiding the section keeps its users while the adapter sees no rows.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class FollowData implements ICommunityData {

    private boolean mIsVisible;
    private List<FollowInfo> mData;

    public FollowData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int size() {
        // A hidden section still holds its entries, so setting it visible again restores the same
        // count without reloading.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public FollowInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    public void set(List<User> userList) {
        mData.clear();
        add(userList);
    }

    public void add(List<User> userList) {
        // A null list is treated as empty, so set(null) just clears the section.
        userList = userList == null ? new ArrayList<>() : userList;
        for(int i = 0; i < userList.size(); i++) {
            mData.add(new FollowInfo(userList.get(i)));
        }
    }

    public List<User> getFollowList() {
        List<User> userList = new ArrayList<>();
        for(int i = 0; i < mData.size(); i++) {
            userList.add(mData.get(i).getUser());
        }
        return userList;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_FOLLOW;
    }

    public class FollowInfo implements ICommunityDataInfo {
        private User mUser;
        FollowInfo(User user) {
            mUser = user;
        }
        public User getUser() {
            return mUser;
        }
        public void setUser(User user) {
            mUser = user;
        }
    }
}

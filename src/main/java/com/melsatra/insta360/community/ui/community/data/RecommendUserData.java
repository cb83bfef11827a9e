/*
 * Wraps a list of recommended users as a single row. The row exists only after setUsers stores a
 * non-empty list; before that, or with a null or empty list, size is 0. Visibility is not tracked:
 * setVisible does nothing and isVisible returns false, so the row count depends only on the stored
 * list.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.User;

import java.util.List;

public class RecommendUserData implements ICommunityData {

    private RecommendUser mRecommendUser;

    public void setUsers(List<User> users) {
        // Each call replaces the wrapper, and the given list is kept by reference.
        mRecommendUser = new RecommendUser(users);
    }

    @Override
    public int size() {
        return mRecommendUser == null
                || mRecommendUser.getUsers() == null
                || mRecommendUser.getUsers().size() == 0 ? 0 : 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mRecommendUser;
    }

    @Override
    public void remove(int position) {
        // do nothing
    }

    @Override
    public void setVisible(boolean isVisible) {
        // do nothing
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_RECOMMEND_USERS;
    }

    public class RecommendUser implements ICommunityDataInfo {
        private List<User> mUsers;

        public RecommendUser(List<User> mUsers) {
            this.mUsers = mUsers;
        }

        public List<User> getUsers() {
            return mUsers;
        }
    }
}

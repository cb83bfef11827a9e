/*
 * Converts a page of follow records into User objects, taking each record's account and the page
 * number reported with it. The four constructors accept the four result types: the current user's
 * followers and follows, and another user's followers and follows. Each runs the same loop, so the
 * bean looks the same whichever list it came from.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetMyFollowerResultData;
import com.melsatra.insta360.community.model.network.result.GetMyFollowsResultData;
import com.melsatra.insta360.community.model.network.result.GetUserFollowerResultData;
import com.melsatra.insta360.community.model.network.result.GetUserFollowsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiFollow;
import com.melsatra.insta360.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class FollowBean {

    private List<User> mUsers;
    private int mPage;

    /**
     * Each record yields exactly one User, so the list length matches the page's record count.
     */
    public FollowBean(GetMyFollowerResultData data) {
        mUsers = new ArrayList<>();
        for (ApiFollow follow : data.list) {
            mUsers.add(new User(follow.account));
        }
        mPage = data.page_number;
    }

    public FollowBean(GetMyFollowsResultData data) {
        mUsers = new ArrayList<>();
        for (ApiFollow follow : data.list) {
            mUsers.add(new User(follow.account));
        }
        mPage = data.page_number;
    }

    public FollowBean(GetUserFollowsResultData data) {
        mUsers = new ArrayList<>();
        for (ApiFollow follow : data.list) {
            mUsers.add(new User(follow.account));
        }
        mPage = data.page_number;
    }

    public FollowBean(GetUserFollowerResultData data) {
        mUsers = new ArrayList<>();
        for (ApiFollow follow : data.list) {
            mUsers.add(new User(follow.account));
        }
        mPage = data.page_number;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    public int getPage() {
        return mPage;
    }
}

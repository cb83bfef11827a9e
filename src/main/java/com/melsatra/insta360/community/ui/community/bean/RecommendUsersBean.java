/*
 * Converts the recommended accounts from a search result into User objects, keeping the result's
 * order, and exposes them through getUserList; an empty result gives an empty list.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetSearchRecommendUsersResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class RecommendUsersBean {

    private List<User> userList;

    public RecommendUsersBean(GetSearchRecommendUsersResultData data) {
        userList = new ArrayList<>();
        for (ApiAccount apiAccount : data.accountsList) {
            userList.add(new User(apiAccount));
        }
    }

    public List<User> getUserList() {
        return userList;
    }

}

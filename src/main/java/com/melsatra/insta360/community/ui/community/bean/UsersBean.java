/*
 * Wraps each account from a user-search response in a User, keeping response order. getUserList
 * hands out the internal list, so changes a caller makes affect this bean.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetSearchUsersResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class UsersBean {
    private List<User> userList = new ArrayList<>();

    public UsersBean(GetSearchUsersResultData getSearchUsersResultData) {
        for (ApiAccount apiAccount : getSearchUsersResultData.accountsList) {
            userList.add(new User(apiAccount));
        }
    }

    public List<User> getUserList() {
        return userList;
    }
}

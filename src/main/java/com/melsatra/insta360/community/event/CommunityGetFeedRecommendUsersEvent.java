/*
 * Turns recommended users from either stored DBUser records or ApiAccount records into one List of
 * User, so receivers read a single type whatever the source.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.struct.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class CommunityGetFeedRecommendUsersEvent extends CommunityEvent {

    private List<User> mUsers;

    public CommunityGetFeedRecommendUsersEvent(int type) {
        super(type);
    }

    /**
     * Replaces any earlier list with a new one holding one User per DBUser, in iteration order; a
     * null argument throws NullPointerException in the loop.
     */
    public void setRecommendUsers(RealmList<DBUser> users) {
        mUsers = new ArrayList<>();
        for (DBUser dbUser : users) {
            User user = new User(dbUser);
            mUsers.add(user);
        }
    }

    /**
     * Same conversion for ApiAccount records: three accounts give a three-element list in the same
     * order, and an empty list gives an empty list.
     */
    public void setRecommendUsers(List<ApiAccount> apiUsers) {
        mUsers = new ArrayList<>();
        for (ApiAccount apiUser : apiUsers) {
            User user = new User(apiUser);
            mUsers.add(user);
        }
    }

    /**
     * Returns the internal list itself, or null if neither setter has run.
     */
    public List<User> getRecommendUsers() {
        return mUsers;
    }

}

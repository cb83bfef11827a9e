package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBind;
import com.melsatra.insta360.community.model.network.result.struct.ApiCounts;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm row for one user. userId is the primary key, so each user has exactly one row.
 */
public class DBUserInfo extends RealmObject {

    @PrimaryKey
    public int userId;
    @Required
    public String userName;
    @Required
    public String nickName;
    public String avatarUrl;
    public int sex;
    public String description;
    public String email;
    public boolean isOfficial;
    public int follow_state;
    public long postCount;
    public long favoritePost;
    public long follow;
    public long follower;
    public long likes;
    public String fbPage;
    public String type;
    public String platform;
    public String bindName;

    public DBUserInfo() {
    }

    public DBUserInfo(int userId) {
        this.userId = userId;
    }

    /**
     * apiAccount must be non-null. Only account fields change; counts and bind fields keep their
     * values.
     */
    public void setApiAccount(ApiAccount apiAccount) {
        isOfficial = apiAccount.is_official;
        userName = apiAccount.username;
        nickName = apiAccount.nickname;
        description = apiAccount.description;
        avatarUrl = apiAccount.avatar;
        sex = apiAccount.gender;
        email = apiAccount.username;
        follow_state = apiAccount.follow_state;
        fbPage = apiAccount.fb_page;
        type = apiAccount.type;
    }
    /**
     * likes takes got_like while favoritePost takes like. apiCounts must be non-null.
     */
    public void setApiCounts(ApiCounts apiCounts) {
        likes = apiCounts.got_like;
        follow = apiCounts.follows;
        follower = apiCounts.follower;
        favoritePost = apiCounts.like;
        postCount = apiCounts.post;
    }
    /**
     * A null bind leaves the previous bindName and platform in place.
     */
    public void setApiBind(ApiBind apiBind) {
        if(apiBind!=null) {
            bindName = apiBind.bind_name;
            platform = apiBind.platform;
        }
    }
    @Override
    public String toString() {
        return "";
    }
}

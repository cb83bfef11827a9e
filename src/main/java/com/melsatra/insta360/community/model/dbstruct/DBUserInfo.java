/*
 * Holds a locally stored community user profile as a Realm object, one per userId, built from
 * three network result structs. A caller sets the key through the int constructor or the field,
 * then fills profile text from ApiAccount, counters from ApiCounts and linked-account data from
 * ApiBind. Each of these setters overwrites only its own group of fields, so they can be applied
 * separately as results arrive. The realmGet$/realmSet$ methods read and write the public fields
 * directly and do nothing else.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBind;
import com.melsatra.insta360.community.model.network.result.struct.ApiCounts;

import io.realm.DBUserInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class DBUserInfo extends RealmObject implements DBUserInfoRealmProxyInterface {

    /**
     * Realm primary key, so no two stored records share a userId.
     */
    @PrimaryKey
    public int userId;
    @Required
    public String userName;
    /**
     * Like userName, this must be non-null when written to Realm; it comes from
     * ApiAccount.nickname.
     */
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
     * apiAccount is dereferenced without a null check, so it must be non-null. Gender arrives as
     * an int and is stored in sex unchanged.
     */
    public void setApiAccount(ApiAccount apiAccount) {
        isOfficial = apiAccount.is_official;
        userName = apiAccount.username;
        nickName = apiAccount.nickname;
        description = apiAccount.description;
        avatarUrl = apiAccount.avatar;
        sex = apiAccount.gender;
        // email takes the account username rather than a separate field, so after this call both
        // fields hold the same value.
        email = apiAccount.username;
        follow_state = apiAccount.follow_state;
        fbPage = apiAccount.fb_page;
        type = apiAccount.type;
    }
    /**
     * apiCounts is also dereferenced without a null check. The names do not line up one to one:
     * got_like goes into likes, like goes into favoritePost, and post goes into postCount.
     */
    public void setApiCounts(ApiCounts apiCounts) {
        likes = apiCounts.got_like;
        follow = apiCounts.follows;
        follower = apiCounts.follower;
        favoritePost = apiCounts.like;
        postCount = apiCounts.post;
    }
    public void setApiBind(ApiBind apiBind) {
        // A null bind leaves bindName and platform as they were, which is null on a freshly built
        // object.
        if(apiBind!=null) {
            bindName = apiBind.bind_name;
            platform = apiBind.platform;
        }
    }
    @Override
    public String toString() {
        // Returns an empty string whatever the field values, so logging an instance shows none of
        // its data.
        return "";
    }

    /**
     * Each persisted field has a getter and setter pair required by DBUserInfoRealmProxyInterface;
     * each reads or writes the matching public field with no checks.
     */
    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$bindName() {
        return bindName;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public long realmGet$favoritePost() {
        return favoritePost;
    }

    @Override
    public String realmGet$fbPage() {
        return fbPage;
    }

    @Override
    public long realmGet$follow() {
        return follow;
    }

    @Override
    public int realmGet$follow_state() {
        return follow_state;
    }

    @Override
    public long realmGet$follower() {
        return follower;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public String realmGet$platform() {
        return platform;
    }

    @Override
    public long realmGet$postCount() {
        return postCount;
    }

    @Override
    public int realmGet$sex() {
        return sex;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$avatarUrl(String value) {
        avatarUrl = value;
    }

    @Override
    public void realmSet$bindName(String value) {
        bindName = value;
    }

    @Override
    public void realmSet$description(String value) {
        description = value;
    }

    @Override
    public void realmSet$email(String value) {
        email = value;
    }

    @Override
    public void realmSet$favoritePost(long value) {
        favoritePost = value;
    }

    @Override
    public void realmSet$fbPage(String value) {
        fbPage = value;
    }

    @Override
    public void realmSet$follow(long value) {
        follow = value;
    }

    @Override
    public void realmSet$follow_state(int value) {
        follow_state = value;
    }

    @Override
    public void realmSet$follower(long value) {
        follower = value;
    }

    @Override
    public void realmSet$isOfficial(boolean value) {
        isOfficial = value;
    }

    @Override
    public void realmSet$likes(long value) {
        likes = value;
    }

    @Override
    public void realmSet$nickName(String value) {
        nickName = value;
    }

    @Override
    public void realmSet$platform(String value) {
        platform = value;
    }

    @Override
    public void realmSet$postCount(long value) {
        postCount = value;
    }

    @Override
    public void realmSet$sex(int value) {
        sex = value;
    }

    @Override
    public void realmSet$type(String value) {
        type = value;
    }

    @Override
    public void realmSet$userId(int value) {
        userId = value;
    }

    @Override
    public void realmSet$userName(String value) {
        userName = value;
    }
}

/*
 * Realm-persisted account record built from a network ApiAccount; DBPost uses it for a post's
 * author. The constructor copies eight account values into the fields, renaming nickname to
 * userName, avatar to avatarUrl and fb_page to fbPage. The accessor pairs are what a Realm proxy
 * subclass overrides for managed copies.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;

import io.realm.DBUserRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBUser extends RealmObject implements RealmModel, DBUserRealmProxyInterface {


    /**
     * Primary key taken from ApiAccount.id, so building a DBUser twice for the same account yields
     * objects with equal keys.
     */
    @PrimaryKey
    public int userId;
    public String userName;
    public String avatarUrl;

    /**
     * Copied as-is from follow_state; its codes are not interpreted here.
     */
    public int followState;

    public boolean isOfficial;
    public String description;
    public String type;
    public String fbPage;

    /**
     * apiAccount must be non-null; DBPost only calls this constructor when the post's account is
     * present.
     */
    public DBUser(ApiAccount apiAccount) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userId(apiAccount.id);
        realmSet$userName(apiAccount.nickname);
        realmSet$avatarUrl(apiAccount.avatar);
        realmSet$followState(apiAccount.follow_state);
        realmSet$isOfficial(apiAccount.is_official);
        realmSet$description(apiAccount.description);
        realmSet$fbPage(apiAccount.fb_page);
        realmSet$type(apiAccount.type);
    }

    /**
     * No-argument constructor that Realm needs; every field stays at its default until set.
     */
    public DBUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$fbPage() {
        return fbPage;
    }

    @Override
    public int realmGet$followState() {
        return followState;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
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
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$fbPage(String fbPage) {
        this.fbPage = fbPage;
    }

    @Override
    public void realmSet$followState(int followState) {
        this.followState = followState;
    }

    @Override
    public void realmSet$isOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    /**
     * userName is filled from the API nickname field by the ApiAccount constructor.
     */
    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}

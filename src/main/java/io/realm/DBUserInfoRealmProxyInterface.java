/*
 * Realm accessor pairs for a full user profile: int userId, sex and follow_state; long follow,
 * follower, postCount, likes and favoritePost; an isOfficial flag; and strings for names,
 * avatarUrl, description, type, fbPage, bindName, platform and email.
 */
package io.realm;

public interface DBUserInfoRealmProxyInterface {
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public int realmGet$sex();
    public void realmSet$sex(int value);
    public long realmGet$follow();
    public void realmSet$follow(long value);
    public long realmGet$follower();
    public void realmSet$follower(long value);
    public long realmGet$postCount();
    public void realmSet$postCount(long value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    /**
     * follow_state uses snake case, while DBUserRealmProxyInterface declares followState; these
     * are separate fields in separate models.
     */
    public int realmGet$follow_state();
    public void realmSet$follow_state(int value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public long realmGet$likes();
    public void realmSet$likes(long value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public boolean realmGet$isOfficial();
    public void realmSet$isOfficial(boolean value);
    public String realmGet$fbPage();
    public void realmSet$fbPage(String value);
    public long realmGet$favoritePost();
    public void realmSet$favoritePost(long value);
    public String realmGet$bindName();
    public void realmSet$bindName(String value);
    public String realmGet$platform();
    public void realmSet$platform(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
}

/*
 * Models one activity-feed entry: an action string, the users who performed it, and an optional
 * target that is either a Post or a User. One constructor builds it from a network ApiFeed and the
 * other from a stored DBFeed, and each converts the nested accounts and posts into User and Post
 * objects. Two entries count as equal when their feedId values match.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;


import java.util.ArrayList;
import java.util.List;

public class Feed {
    /**
     * Action values that action may hold.
     */
    public static final String PUBLISH_POST = "publish_post";
    public static final String COMMENT_POST = "comment_post";
    public static final String LIKE_POST = "like_post";
    public static final String FOLLOW_USER = "follow_user";

    private String action;
    private String feedId;
    private List<User> subjects;
    /**
     * Holds a Post, a User or null, so readers must check the target with instanceof before
     * casting it.
     */
    private Object target;
    private long createTime;

    public Feed(ApiFeed apiFeed) {
        this.action = apiFeed.action;
        subjects = new ArrayList<>();
        User user;
        // An empty subject list gives an empty subjects list. A null list throws
        // NullPointerException in this loop.
        for (ApiAccount apiUser : apiFeed.subject) {
            user = new User(apiUser);
            subjects.add(user);
        }
        this.feedId = apiFeed.key;
        this.createTime = apiFeed.feed_time;
        // A target of any class other than ApiPost or ApiAccount, or a missing target, leaves
        // target null.
        if (apiFeed.target != null && apiFeed.target instanceof ApiPost) {
            target = new Post((ApiPost) apiFeed.target);
        } else if (apiFeed.target != null && apiFeed.target instanceof ApiAccount) {
            target = new User((ApiAccount) apiFeed.target);
        }
    }

    public Feed(DBFeed dbFeed) {
        // The stored record keeps the action in its "type" column.
        this.action = dbFeed.realmGet$type();
        subjects = new ArrayList<>();
        User user;
        for (DBUser dbUser : dbFeed.realmGet$subjects()) {
            user = new User(dbUser);
            subjects.add(user);
        }
        this.feedId = dbFeed.realmGet$feedId();
        this.createTime = dbFeed.realmGet$createdTime();
        // A post target wins: if a stored feed has both targetPost and targetUser, only the post
        // is used.
        if (dbFeed.realmGet$targetPost() != null) {
            target = new Post(dbFeed.realmGet$targetPost());
        } else if (dbFeed.realmGet$targetUser() != null) {
            target = new User(dbFeed.realmGet$targetUser());
        }
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public List<User> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<User> subjects) {
        this.subjects = subjects;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Only feedId is compared, so two entries with different contents but the same key are equal.
     * The other feed's feedId must be non-null, or this call throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Feed) {
            Feed feed = (Feed) obj;
            return feed.feedId.equals(this.feedId);
        } else {
            return false;
        }
    }
}

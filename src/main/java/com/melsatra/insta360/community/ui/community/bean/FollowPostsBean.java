/*
 * Builds the follow-feed list from either a network result or cached Realm records, leaves out
 * follow-user entries, and records a feed time for the next request. getPostsInFeed then pulls out
 * only the targets that are posts and skips other target types.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.network.result.FeedResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FollowPostsBean {

    private static final Logger sLogger = Logger.getLogger(FollowPostsBean.class);

    private List<Feed> mFeeds;
    /**
     * From the network it is the feeds_time the server sent. From the cache it is the create time
     * of the last kept feed, or 0 when none is kept.
     */
    private long mFeedTime;

    public FollowPostsBean(FeedResultData data) {
        mFeeds = new ArrayList<>();

        for (ApiFeed feed : data.list) {
            // 过滤不要的 Feed
            if (!feed.action.equals("follow_user")) {
                // Feeds with no target are also dropped on this path.
                if (feed.target != null) {
                    mFeeds.add(new Feed(feed));
                }
            }
        }

        mFeedTime = data.feeds_time;
    }

    public FollowPostsBean(RealmList<DBFeed> dbFeeds) {
        mFeeds = new ArrayList<>();

        for (DBFeed dbFeed : dbFeeds) {
            // 过滤不要的 Feed
            if (dbFeed != null && !dbFeed.realmGet$type().equals("follow_user")) {
                Feed feed = new Feed(dbFeed);
                mFeeds.add(feed);
                mFeedTime = feed.getCreateTime();
            }
        }
    }

    public List<Feed> getFeeds() {
        return mFeeds;
    }

    public long getFeedTime() {
        return mFeedTime;
    }

    public List<Post> getPostsInFeed(){
        List<Post> posts = new ArrayList<>();
        for(Feed feed : mFeeds){
            // Example: feeds whose targets are a post, a user and a post yield a list of two posts
            // in feed order.
            if(feed.getTarget() != null && feed.getTarget() instanceof Post){
              posts.add((Post) feed.getTarget());
            }
        }
        return posts;
    }
}

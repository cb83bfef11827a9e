/*
 * Carries the string id of one post alongside the inherited CommunityEvent fields; the id is null
 * until setPostId runs.
 */
package com.melsatra.insta360.community.event;

public class CommunityPostUpdateEvent extends CommunityEvent {


    private String mPostId;


    public CommunityPostUpdateEvent(int type) {
        super(type);
    }


    public String getPostId() {
        return mPostId;
    }


    public void setPostId(String postId) {
        mPostId = postId;
    }

}

/*
 * Holds one Post so it can be passed around as a single value.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Post;

public class PostBean {

    private Post mPost;

    public PostBean(Post post) {
        mPost = post;
    }

    public Post getPost() {
        return mPost;
    }

}

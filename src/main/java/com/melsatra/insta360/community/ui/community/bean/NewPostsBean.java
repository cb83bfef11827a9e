/*
 * Converts recent posts from a network result or from cached Realm records into Post objects and
 * remembers the id of the last one, which marks where the loaded list ends.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.network.result.RecentResultData;
import com.melsatra.insta360.community.model.struct.Post;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NewPostsBean {

    private List<Post> mPosts;
    private String lastId;

    public NewPostsBean(RecentResultData data) {
        mPosts = new ArrayList<>();
        for (int index = 0; index < data.shares.size(); ++index) {
            Post post = new Post(data.shares.get(index));
            mPosts.add(post);
            if (index == data.shares.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public NewPostsBean(RealmList<DBPost> dbPosts) {
        mPosts = new ArrayList<>();
        for (int i = 0; i < dbPosts.size(); ++i) {
            Post post = new Post(dbPosts.get(i));
            mPosts.add(post);
            // Only the final iteration sets lastId; with three records it is set at index 2, and
            // with none it stays null.
            if (i == dbPosts.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getLastId() {
        return lastId;
    }
}

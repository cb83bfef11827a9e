/*
 * Parses one activity-feed entry whose "action" string decides how the other keys are read. For
 * the three post actions, "target" becomes an ApiPost, and "subject" is read either as a single
 * account or as an array of accounts. The action step must run first, because the subject step
 * branches on the value it stores.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiFeed {
    public List<ApiAccount> subject;
    public String action;
    public String key;
    /**
     * Holds an ApiPost for comment_post, like_post and publish_post, and stays null for any other
     * action.
     */
    public Object target;
    public long feed_time;

    private ApiFeed() {
    }

    public static ApiFeed getApiFeed(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiFeed apiFeed = new ApiFeed();
            if (jsonObject.containsKey("action")) {
                apiFeed.action = jsonObject.getString("action");
                // A "target" key whose value is a JSON null passes the containsKey test, and
                // getJSONObject then hands null to ApiPost.getApiPost, which returns null.
                if (apiFeed.action.equals("comment_post") || apiFeed.action.equals("like_post") || apiFeed.action.equals("publish_post")) {
                    if (jsonObject.containsKey("target")) {
                        apiFeed.target = ApiPost.getApiPost(jsonObject.getJSONObject("target"));
                    }
                } else if (apiFeed.action.equals("follow_user")) {
                    // follow_user feeds carry no parsed target
                }
            }
            // This step reads apiFeed.action, so a feed that has a "subject" key but no "action"
            // key throws NullPointerException here.
            if (jsonObject.containsKey("subject")) {
                apiFeed.subject = new ArrayList<>();
                // publish_post carries one account object, which is wrapped in a one-element list.
                // comment_post and like_post carry an array, so two account objects give a
                // two-element list. Any other action, such as follow_user, leaves the list empty
                // but not null.
                if (apiFeed.action.equals("publish_post")) {
                    ApiAccount account = ApiAccount.getApiAccount(jsonObject.getJSONObject("subject"));
                    apiFeed.subject.add(account);
                } else if (apiFeed.action.equals("comment_post") || apiFeed.action.equals("like_post")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("subject");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ApiAccount account = ApiAccount.getApiAccount(jsonArray.getJSONObject(i));
                        apiFeed.subject.add(account);
                    }
                }
            }
            if (jsonObject.containsKey("key")) {
                apiFeed.key = jsonObject.getString("key");
            }
            if (jsonObject.containsKey("feed_time")) {
                apiFeed.feed_time = jsonObject.getLong("feed_time");
            }
            return apiFeed;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiFeed{" +
                "subject=" + subject +
                ", action='" + action + '\'' +
                ", key='" + key + '\'' +
                ", target=" + target +
                ", feed_time=" + feed_time +
                '}';
    }
}

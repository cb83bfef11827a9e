/*
 * Builds an account object from a fastjson JSONObject by copying each known key into a public
 * field, and prints most of those fields through toString. getApiAccount is the only entry point,
 * and ApiComment and ApiPost call it for their nested account objects. Each key is copied only
 * when present, so absent keys leave Java defaults of 0, false or null. The follower and post
 * counts come from a nested counts object, not from the top level.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiAccount {

    public boolean is_official;

    public long create_time;

    public int gender;

    public String nickname;

    public String description;

    public int id;

    /**
     * 用户头像
     */
    public String avatar;

    public String source;

    public String username;

    public String password_tag;

    public boolean followed;

    public String email;

    public int follower;

    public int post;

    public int public_post;

    public int follow_state;

    /**
     * Returns null for a null input, so a missing nested account becomes a null field rather than
     * an exception. Integer, long and boolean keys are unboxed straight into primitives, so each
     * such key, when present, needs a non-null value; gender is the only one that handles null.
     */
    public static ApiAccount getApiAccount(JSONObject jsonObject) {
        if(jsonObject == null){
            return null;
        }

        ApiAccount apiAccount = new ApiAccount();

        if(jsonObject.containsKey("is_official")) {
            apiAccount.is_official = jsonObject.getBoolean("is_official");
        }

        if(jsonObject.containsKey("create_time")) {
            apiAccount.create_time = jsonObject.getLong("create_time");
        }

        // A gender that is present but null becomes -1, while an absent one stays 0: {"gender":
        // null} gives -1 and {} gives 0.
        if(jsonObject.containsKey("gender")) {
            if (jsonObject.getInteger("gender") == null) {
                apiAccount.gender = -1;
            }else{
                apiAccount.gender = jsonObject.getInteger("gender");
            }
        }

        if(jsonObject.containsKey("nickname")) {
            apiAccount.nickname = jsonObject.getString("nickname");
        }

        if(jsonObject.containsKey("description")) {
            apiAccount.description = jsonObject.getString("description");
        }

        if(jsonObject.containsKey("id")) {
            apiAccount.id = jsonObject.getInteger("id");
        }

        if(jsonObject.containsKey("avatar")) {
            apiAccount.avatar = jsonObject.getString("avatar");
        }

        if(jsonObject.containsKey("source")) {
            apiAccount.source = jsonObject.getString("source");
        }

        if(jsonObject.containsKey("username")) {
            apiAccount.username = jsonObject.getString("username");
        }

        if(jsonObject.containsKey("password_tag")) {
            apiAccount.password_tag = jsonObject.getString("password_tag");
        }

        if(jsonObject.containsKey("followed")) {
            apiAccount.followed = jsonObject.getBoolean("followed");
        }

        if(jsonObject.containsKey("email")) {
            apiAccount.email = jsonObject.getString("email");
        }

        if(jsonObject.containsKey("follow_state")) {
            apiAccount.follow_state = jsonObject.getInteger("follow_state");
        }

        // The three counts are read from the nested object, so {"counts": {"follower": 12}} sets
        // follower to 12 and leaves post and public_post at 0. When present, counts must hold an
        // object.
        if(jsonObject.containsKey("counts")) {
            JSONObject countsJson = jsonObject.getJSONObject("counts");
            if(countsJson.containsKey("follower")) {
                apiAccount.follower = countsJson.getInteger("follower");
            }
            if(countsJson.containsKey("post")) {
                apiAccount.post = countsJson.getInteger("post");
            }
            if(countsJson.containsKey("public_post")) {
                apiAccount.public_post = countsJson.getInteger("public_post");
            }
        }

        return apiAccount;
    }

    @Override
    public String toString() {
        return "ApiAccount{" +
                "create_time=" + create_time +
                ", gender=" + gender +
                ", nickname='" + nickname + '\'' +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", source='" + source + '\'' +
                ", username='" + username + '\'' +
                ", password_tag='" + password_tag + '\'' +
                ", followed=" + followed +
                ", email='" + email + '\'' +
                '}';
    }
}

/*
 * Holds a user account record built from a fastjson object, with one public field per JSON key.
 * getApiAccount copies each key only when it is present, so absent keys keep the Java defaults of
 * 0, false or null. The follower and post counts come from a nested "counts" object rather than
 * the top level. toString renders only a subset of the fields.
 */
package com.melsatra.insta360.account.model;

import com.alibaba.fastjson.JSONObject;

public class ApiAccount {

    /**
     * Fields are named after the JSON keys they are filled from, except follower, post and
     * public_post, which are read from "counts".
     */
    public boolean is_official;
    public int post;
    public int public_post;
    public long create_time;
    public int gender;
    public String nickname;
    public String description;
    public int id;
    public String avatar;
    public String source;
    public String username;
    public String password_tag;
    public int follower;
    public int follow_state;
    public boolean followed;
    public String email;
    public String fb_page;

    @Override
    public String toString() {
        // Leaves out is_official, post, public_post, follower and follow_state, so those values
        // never appear in the returned string.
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
                ", fb_page='" + fb_page + '\'' +
                '}';
    }

    /**
     * Returns null for a null input; otherwise returns a new account whose fields mirror the keys
     * found, so {"id":7} yields id 7, gender 0 and nickname null.
     */
    public static ApiAccount getApiAccount(JSONObject jsonObject){
        if (jsonObject == null)
            return null;

        ApiAccount account = new ApiAccount();
        if (jsonObject.containsKey("is_official")){
            account.is_official = jsonObject.getBoolean("is_official");
        }
        if (jsonObject.containsKey("create_time")){
            account.create_time = jsonObject.getLong("create_time");
        }
        // Gender separates three cases: an absent key leaves 0, a key present with a null value
        // gives -1, and a number is copied as is.
        if (jsonObject.containsKey("gender")){
            if(jsonObject.getInteger("gender")==null){
                account.gender = -1;
            } else {
                account.gender = jsonObject.getInteger("gender");
            }
        }
        if (jsonObject.containsKey("nickname")){
            account.nickname = jsonObject.getString("nickname");
        }
        if (jsonObject.containsKey("description")){
            account.description = jsonObject.getString("description");
        }
        if (jsonObject.containsKey("id")){
            account.id = jsonObject.getInteger("id");
        }
        if (jsonObject.containsKey("avatar")){
            account.avatar = jsonObject.getString("avatar");
        }
        if (jsonObject.containsKey("source")){
            account.source = jsonObject.getString("source");
        }
        if (jsonObject.containsKey("username")){
            account.username = jsonObject.getString("username");
        }
        if (jsonObject.containsKey("password_tag")){
            account.password_tag = jsonObject.getString("password_tag");
        }
        if (jsonObject.containsKey("followed")){
            account.followed = jsonObject.getBoolean("followed");
        }
        if (jsonObject.containsKey("email")){
            account.email = jsonObject.getString("email");
        }
        if (jsonObject.containsKey("follow_state")){
            account.follow_state = jsonObject.getInteger("follow_state");
        }
        // Follower, post and public post counts are read only from the nested "counts" object, so
        // top-level keys with those names are ignored.
        if (jsonObject.containsKey("counts")){
            JSONObject jsonObject1 = jsonObject.getJSONObject("counts");
            if (jsonObject1.containsKey("follower")){
                account.follower = jsonObject1.getInteger("follower");
            }
            if (jsonObject1.containsKey("post")){
                account.post = jsonObject1.getInteger("post");
            }
            if (jsonObject1.containsKey("public_post")){
                account.public_post = jsonObject1.getInteger("public_post");
            }
        }
        if (jsonObject.containsKey("fb_page")){
            account.fb_page = jsonObject.getString("fb_page");
        }
        return account;
    }
}
